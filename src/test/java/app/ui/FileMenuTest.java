/*
 * Tests the File menu end to end: Save and Open of the settings as XML, and Export and Import of a
 * slave's registers as CSV. It shares the front end and Edit Settings dialog that EditSettingsTest
 * opens. Before each test it uses that class's helpers to rebuild slave 1 with two registers at 10
 * and 11. choose clicks a menu item and answers the file chooser it opens; the tests then check
 * the file on disk, the model and the main status bar.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.calc.ConnectionSettings;
import app.calc.CycleControl;
import app.calc.Register;
import app.calc.SlaveSettings;
import app.licence.LicenceFlowTest;

/**
 * File menu: Open/Save Settings as XML, Import/Export CSV of registers.
 */
class FileMenuTest
{
    static FrontEnd frame;
    static File dir;

    @BeforeAll
    static void open() throws Exception
    {
        frame = BehindCheck.open();
        dir = Files.createTempDirectory("files").toFile();
        // Sets the shared tree in EditSettingsTest, which its page helper needs.
        EditSettingsTest.openDialog();
    }

    @BeforeEach
    void slaveWithRegisters() throws Exception
    {
        // slaveOne is an instance method, hence the throwaway instance.
        new EditSettingsTest().slaveOne();
        // Type index 1 shows as int32. Register 10 gets radix 16 before its value, so ffff is
        // entered in base 16 and later reads back as 65535; register 11 is then changed to int16.
        EditSettingsTest.addRegisters("2", "10", 1, "0", "$10 + 1");
        EditSettingsTest.edt(() -> {
            FrontEnd.getRegisterModel((short) 1).setValueAt("16", 0, 4);
            FrontEnd.getRegisterModel((short) 1).setValueAt("ffff", 0, 2);
            FrontEnd.getRegisterModel((short) 1).setValueAt("int16", 1, 3);
        });
    }

    /** Chooses the File menu item, then the file (null: cancels the chooser). */
    static void choose(int item, File file) throws Exception
    {
        // Item 0 opens settings, 1 saves them, 2 imports CSV and 3 exports it, as the tests use
        // them.
        JMenuItem menuItem = frame.getJMenuBar().getMenu(0).getItem(item);
        // Uses invokeLater because the chooser is modal, and a doClick waited on from here would
        // not return until the chooser closed.
        SwingUtilities.invokeLater(menuItem::doClick);
        // Polls up to 200 times at 25 ms, about five seconds, for the chooser's dialog to show.
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    JFileChooser chooser = (JFileChooser) LicenceFlowTest.components((Container) w, JFileChooser.class).get(0);
                    // The modal dialog keeps dispatching events, so this runs while the chooser is
                    // open.
                    EditSettingsTest.edt(() -> {
                        if (file == null)
                            chooser.cancelSelection();
                        else
                        {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                        }
                    });
                    // One more pass lets the menu action finish with the chosen file before the
                    // test checks its effect.
                    EditSettingsTest.edt(() -> {});
                    return;
                }
            Thread.sleep(25);
        }
        fail("no file chooser");
    }

    static String status()
    {
        return EditSettingsTest.status(frame.statusBar);
    }

    @Test
    void savedSettingsComeBackWhenOpened() throws Exception
    {
        ConnectionSettings cs = AppState.getConfigStore();
        cs.setSocketPort(1502);
        cs.setRunInterval(0.25);
        SlaveSettings.getSlave(0).setHbase(5);
        SlaveSettings.getSlave(0).setLittleEndian(true);
        EditSettingsTest.addRegisters("1", "12", 1, "40000", "");
        EditSettingsTest.addRegisters("1", "13", 2, "3e9", "");
        // These names equal type names, and they must come back as names, not as types.
        CycleControl.getRegisterAt(2).setName("int16");
        CycleControl.getRegisterAt(3).setName("int32");
        File file = new File(dir, "settings.xml");
        choose(1, file);
        // The saved XML declares its DTD.
        assertTrue(Files.readString(file.toPath()).contains("<!DOCTYPE configuration SYSTEM \"dalberex.dtd\">"));

        // The slave, port and interval are changed after saving, so that opening the file must
        // restore them.
        EditSettingsTest.edt(() -> AppState.getEventRegistry().deleteSlave("delete", (short) 1));
        cs.setSocketPort(502);
        cs.setRunInterval(1.0);
        choose(0, file);
        assertEquals(1, SlaveSettings.getSlaveCount());
        assertEquals(5, SlaveSettings.getSlave(0).getHbase());
        assertTrue(SlaveSettings.getSlaveObject(0).getDevice().getLayout().isWordSwapped());
        assertEquals(1502, cs.getSocketPort());
        assertEquals(0.25, cs.getRunInterval());
        RegisterTableModel table = FrontEnd.getRegisterModel((short) 1);
        assertEquals(4, table.getRowCount());
        assertEquals("ffff", table.getValueAt(0, 2));
        assertEquals("int32", table.getValueAt(0, 3));
        assertEquals("16", table.getValueAt(0, 4));
        assertEquals("int16", table.getValueAt(1, 3));
        assertEquals(Boolean.TRUE, table.getValueAt(1, 5));
        assertEquals("$10 + 1", CycleControl.getRegisterAt(1).getExpression());
        assertTrue(CycleControl.getRegisterAt(1).isExpression());
        assertEquals("int16", CycleControl.getRegisterAt(2).getName());
        // 40000 (type index 1, int32) and 3e9 (type index 2) both come back as saved.
        assertEquals(40000.0, CycleControl.getRegisterAt(2).getValue());
        assertEquals("int32", CycleControl.getRegisterAt(3).getName());
        assertEquals(3e9, CycleControl.getRegisterAt(3).getValue());
    }

    @Test
    void badFilesAreRefusedAndTheSettingsStay() throws Exception
    {
        File file = new File(dir, "good.xml");
        choose(1, file);
        String good = Files.readString(file.toPath());
        File broken = new File(dir, "broken.xml");
        // Removing the enabletrace element makes the file unreadable, and the status names the
        // file and a line.
        Files.writeString(broken.toPath(), good.replace("<enabletrace>false</enabletrace>", ""));
        choose(0, broken);
        assertTrue(status().contains("broken.xml line"), status());
        File badValue = new File(dir, "badvalue.xml");
        // A slave ID of 300 is outside 1 to 255 and is reported as an invalid value.
        Files.writeString(badValue.toPath(), good.replace("<slaveid>1</slaveid>", "<slaveid>300</slaveid>"));
        choose(0, badValue);
        assertTrue(status().contains("Invalid value [300]"), status());
        // Neither bad file changes the slave or its two registers.
        assertEquals(1, SlaveSettings.getSlaveCount());
        assertEquals(2, FrontEnd.getRegisterModel((short) 1).getRowCount());
    }

    @Test
    void csvExportedRegistersImportBack() throws Exception
    {
        File csv = new File(dir, "regs.csv");
        choose(3, csv);
        List lines = Files.readAllLines(csv.toPath());
        // One header row comes first, then one row per register in table order.
        assertEquals("Address,Name,Value,Type,Radix,RW,Statement", lines.get(0));
        assertEquals("10,Speed,ffff,int32,16,true,$10 + 1", lines.get(1));

        EditSettingsTest.edt(CycleControl::deleteAllRegisters);
        choose(2, csv);
        RegisterTableModel table = FrontEnd.getRegisterModel((short) 1);
        assertEquals(2, table.getRowCount());
        Register first = CycleControl.getRegisterAt(0);
        // ffff in radix 16 imports as 65535.
        assertEquals(65535.0, first.getValue());
        assertEquals("Speed", first.getName());
        assertTrue(first.isWriteable());
        assertEquals("$10 + 1", first.getExpression());

        Files.writeString(csv.toPath(), lines.get(0) + "\n12,Bad,99999,int16,10,true,\n");
        choose(2, csv);
        assertTrue(status().contains("regs.csv line 2"), status());
        assertEquals(2, table.getRowCount());
    }

    @Test
    void cancelInAChooserDoesNothing() throws Exception
    {
        // A null file cancels the chooser, here for both Open and Import.
        choose(0, null);
        choose(2, null);
        assertEquals(1, SlaveSettings.getSlaveCount());
        assertEquals(2, FrontEnd.getRegisterModel((short) 1).getRowCount());
    }
}

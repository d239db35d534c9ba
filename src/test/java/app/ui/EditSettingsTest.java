/*
 * Drives the Edit Settings dialog as a user would, through its tree pages, text fields and
 * buttons, and checks the slave settings, registers and register table that result. Every test
 * shares one front end and one open dialog through the static frame and tree. page selects a tree
 * row and returns its panel, and edt runs each step on the Swing event thread and waits for it.
 * Before each test slaveOne removes every slave and adds slave 1, so each test starts with one
 * slave and no registers. FileMenuTest reuses openDialog, slaveOne, addRegisters, edt and status.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.calc.ConnectionSettings;
import app.calc.CycleControl;
import app.calc.Register;
import app.calc.SlaveSettings;
import app.licence.LicenceFlowTest;
import app.listeners.AddSlaveListener;
import app.listeners.ComboBoxListListener;
import app.modbus.codec.AddressMap;

/**
 * Each page of Edit Settings, driven by its own controls, changes the
 * model and the register table.
 */
class EditSettingsTest
{
    /**
     * Set once by openDialog and shared by every test here and in FileMenuTest.
     */
    static FrontEnd frame;
    static JTree tree;

    interface Action
    {
        void run() throws Exception;
    }

    /**
     * Runs the action on the event thread and rethrows any Exception it threw. The second
     * invokeAndWait waits until events the action queued, such as invokeLater calls, have run.
     * Errors such as failed assertions are not caught here; invokeAndWait reports them wrapped in
     * an InvocationTargetException.
     */
    static void edt(Action a) throws Exception
    {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                a.run();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        SwingUtilities.invokeAndWait(() -> {});
        if (failure[0] != null)
            throw failure[0];
    }

    @BeforeAll
    static void openDialog() throws Exception
    {
        frame = BehindCheck.open();
        edt(() -> {
            frame.app.getPreferencesDialog().showDialog(true);
            // The tree is the first JTree in the dialog. Its rows select the pages used below: for
            // example 1 adds a slave, 8 adds registers and 13 sets the run interval.
            tree = (JTree) LicenceFlowTest.components((Container) PreferencesDialog.getDialog(), JTree.class).get(0);
        });
    }

    /** Selects the tree row and returns its page. */
    static BasePanel page(int row) throws Exception
    {
        edt(() -> tree.setSelectionRow(row));
        // The page is the user object of the row's tree node.
        return (BasePanel) ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
    }

    static void click(BasePanel page, String text) throws Exception
    {
        edt(() -> LicenceFlowTest.button(page, text).doClick());
    }

    static String status(BasePanel page)
    {
        return status(page.toolbar);
    }

    static String status(StatusBar bar)
    {
        // The message is the text of the bar's first component, a JLabel.
        return ((JLabel) bar.getComponent(0)).getText();
    }

    static RegisterTableModel table()
    {
        // Slave 1 is the only slave the tests set up.
        return FrontEnd.getRegisterModel((short) 1);
    }

    /** Starts each test with slave 1 and no registers. */
    @BeforeEach
    void slaveOne() throws Exception
    {
        edt(() -> {
            // Deletes the first slave until none remain, then adds slave 1 through its own page,
            // so its tab and register table exist as a user would see them.
            while (SlaveSettings.getSlaveCount() > 0)
                AppState.getEventRegistry().deleteSlave("delete", SlaveSettings.getSlave(0).getSlaveId());
        });
        AddSlavePanel add = (AddSlavePanel) page(1);
        edt(() -> add.slaveIdField.setText("1"));
        click(add, "Add");
    }

    static void addRegisters(String qty, String address, int type, String value, String statement) throws Exception
    {
        // Adds qty registers from the given address on; the type is chosen by its index in the
        // type list. Every register is named Speed and is marked writable by the master.
        RegisterEditPanel add = (RegisterEditPanel) page(8);
        edt(() -> {
            add.qtyField.setText(qty);
            add.addressField.setText(address);
            add.nameField.setText("Speed");
            add.typeCombo.setSelectedIndex(type);
            add.valueField.setText(value);
            add.bymasterBox.setSelected(true);
            add.exprArea.setText(statement);
        });
        click(add, "Add");
    }

    @Test
    void addSlaveRefusesBadIdsThenDisablesWithTheSlaveShown() throws Exception
    {
        assertEquals(1, SlaveSettings.getSlaveCount());
        assertEquals("1", TabbedEntryPane.getTabs().getTitleAt(0));
        AddSlavePanel add = (AddSlavePanel) page(1);
        assertEquals("1", add.slaveIdField.getText());
        // Once slave 1 exists, the ID field shows it and is disabled.
        assertFalse(add.slaveIdField.isEnabled());
        // A second slave 1 is refused, with a message in the page's status bar.
        edt(() -> assertFalse(InputValidator.applySlaveId("1", add.toolbar)));
        assertTrue(status(add).contains("Slave [1] already exists"), status(add));

        edt(() -> AppState.getEventRegistry().deleteSlave("delete", (short) 1));
        // 0 and 256 fall just outside 1 to 255, and x is not a number; each gives the same range
        // message and adds no slave.
        for (String bad : new String[] {"0", "256", "x"})
        {
            edt(() -> add.slaveIdField.setText(bad));
            click(add, "Add");
            assertTrue(status(add).contains("Value must be in range 1 - 255"), bad + ": " + status(add));
            assertEquals(0, SlaveSettings.getSlaveCount());
        }
    }

    @Test
    void deleteSlaveRemovesItsRegistersAndTab() throws Exception
    {
        addRegisters("2", "10", 0, "5", "");
        DeleteSlavePanel delete = (DeleteSlavePanel) page(2);
        assertEquals("1", delete.slaveCombo.getSelectedItem());
        click(delete, "Delete");
        assertEquals(0, SlaveSettings.getSlaveCount());
        assertEquals(0, CycleControl.getSlaveCount());
        // With no slave left, one tab remains, with an empty title.
        assertEquals("", TabbedEntryPane.getTabs().getTitleAt(0));
        assertEquals(1, TabbedEntryPane.getTabs().getTabCount());
    }

    @Test
    void mapAddressesStoresTheMapAndRefusesBadCells() throws Exception
    {
        SlaveEditor map = (SlaveEditor) page(3);
        CommonTableModel model = (CommonTableModel) ((EntryTable) LicenceFlowTest.components(map, EntryTable.class).get(0)).getModel();
        edt(() -> {
            // Row 0 is slave 1. As the checks after Apply show, columns 1 and 2 hold the
            // holding-register base and size, 7 and 8 the coil base and size, and 9 the byte-swap
            // flag.
            model.setValueAt("100", 0, 1);
            model.setValueAt("20", 0, 2);
            model.setValueAt("100", 0, 7);
            model.setValueAt("16", 0, 8);
            model.setValueAt(Boolean.FALSE, 0, 9);
        });
        click(map, "Apply");
        ConnectionSettings cs = SlaveSettings.getSlave(0);
        assertEquals(100, cs.getHbase());
        assertEquals(20, cs.getHsize());
        assertEquals(16, cs.getCsize());
        assertFalse(cs.isByteSwap());
        AddressMap am = SlaveSettings.getSlaveObject(0).getDevice().getRegisterMap();
        // The address map prints each range as base, then size.
        assertEquals("[100 20]", am.getHoldingRegisters().toString());
        assertEquals("[100 16]", am.getCoils().toString());

        // 70000 is refused: the status names slave 1 and the cell goes back to 20.
        edt(() -> model.setValueAt("70000", 0, 2));
        assertTrue(status(map).contains("Slave [1]"), status(map));
        assertEquals("20", model.getValueAt(0, 2).toString());

        EntryTable slaves = (EntryTable) LicenceFlowTest.components(map, EntryTable.class).get(0);
        // With the rows emptied, reset must reload a row for slave 1.
        edt(() -> {
            model.setRows(new ArrayList());
            model.fireTableDataChanged();
            map.reset();
        });
        assertEquals(1, model.getRowCount(), "a reset reloads an empty table");
        // Navigating with an empty string selects no row.
        edt(() -> slaves.navigate(new String("")));
        assertEquals(-1, slaves.getSelectedRow());
    }

    @Test
    void variableTableAnnouncesEachDeletedRowOnce() throws Exception
    {
        VariableTableModel vars = new VariableTableModel(frame, frame.app);
        List<Integer> deleted = new ArrayList<>();
        // Each event covers lastRow - firstRow + 1 rows, so a count of 1 means a one-row event.
        vars.addTableModelListener(e -> deleted.add(e.getLastRow() - e.getFirstRow() + 1));
        // Deleting rows 0 to 2 must give three one-row events rather than one event for all three.
        edt(() -> vars.fireRowsChanged(false, 0, 2));
        assertEquals(List.of(1, 1, 1), deleted);
    }

    @Test
    void settingsAnnounceEachSizeUnderItsOwnNameAlsoWhenReadBack() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A copy that was serialized and read back must still fire property changes.
        new ObjectOutputStream(bytes).writeObject(new ConnectionSettings());
        ConnectionSettings cs = (ConnectionSettings) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        List<String> seen = new ArrayList<>();
        cs.addPropertyChangeListener("hsize", e -> seen.add(e.getPropertyName() + "=" + e.getNewValue()));
        edt(() -> cs.setHsize(20));
        // Exactly one event is expected, named hsize and carrying 20.
        assertEquals(List.of("hsize=20"), seen);
    }

    @Test
    void listListenersUpdateTheControlTheyAreGivenByItsOwnOrder() throws Exception
    {
        JButton button = new JButton();
        button.setEnabled(false);
        // An additem event must enable the button it was given.
        new AddSlaveListener(null, button, 1, AppState.getEventRegistry(), frame.app)
            .propertyChange(new PropertyChangeEvent(this, "additem", null, "1"));
        assertTrue(button.isEnabled());

        JComboBox names = new JComboBox(new String[] {"b", "d"});
        BasePanel host = page(13);
        // Adding a and c to a combo box that holds b and d must merge them into a, b, c, d.
        edt(() -> new ComboBoxListListener(host, names, frame.app, AppState.getSettings(), 1)
            .propertyChange(new PropertyChangeEvent(this, "addall1", null, new ArrayList<>(List.of("a", "c")))));
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < names.getItemCount(); i++)
            items.add(names.getItemAt(i));
        assertEquals(Arrays.asList("a", "b", "c", "d"), items);
    }

    @Test
    void wideValuesSetTheWordOrder() throws Exception
    {
        SlaveEditor wide = (SlaveEditor) page(4);
        CommonTableModel model = (CommonTableModel) ((EntryTable) LicenceFlowTest.components(wide, EntryTable.class).get(0)).getModel();
        edt(() -> {
            // Columns 1 and 2 of row 0 are set to true; after Apply the slave is little-endian and
            // its layout swaps words.
            model.setValueAt(Boolean.TRUE, 0, 1);
            model.setValueAt(Boolean.TRUE, 0, 2);
        });
        click(wide, "Apply");
        assertTrue(SlaveSettings.getSlave(0).isLittleEndian());
        assertTrue(SlaveSettings.getSlaveObject(0).getDevice().getLayout().isWordSwapped());
        // A 4 passed to registerSpan gives a span of 2 registers.
        assertEquals(2, SlaveSettings.getSlaveObject(0).getDevice().getLayout().registerSpan(4));
    }

    @Test
    void addRegisterPutsRowsInTheTableAndRefusesBadValues() throws Exception
    {
        // Three registers from 10 get addresses 10, 11 and 12. Type index 3 shows as float64, and
        // the statement sets the flag in column 6.
        addRegisters("3", "10", 3, "1.5", "$10 + 1");
        assertEquals(3, table().getRowCount());
        assertEquals(Integer.valueOf(12), table().getValueAt(2, 0));
        assertEquals("1.5", table().getValueAt(2, 2));
        assertEquals("float64", table().getValueAt(2, 3));
        assertEquals(Boolean.TRUE, table().getValueAt(2, 5));
        assertEquals(Boolean.TRUE, table().getValueAt(2, 6));
        assertEquals("$10 + 1", CycleControl.getRegisterAt(2).getExpression());

        // A non-numeric address is refused. So is 40000, which is above the int16 maximum of 32767
        // for type index 0. The table keeps its three rows.
        addRegisters("1", "x", 0, "1", "");
        assertTrue(status(page(8)).contains("Address"), status(page(8)));
        addRegisters("1", "20", 0, "40000", "");
        assertTrue(status(page(8)).contains("int16"), status(page(8)));
        assertEquals(3, table().getRowCount());
    }

    @Test
    void deleteRegisterAndDeleteAllEmptyTheTable() throws Exception
    {
        addRegisters("3", "10", 0, "7", "");
        SlaveRegisterPanel delete = (SlaveRegisterPanel) page(9);
        // Removing 11 leaves 10 and 12, so 12 moves up to row 1.
        edt(() -> delete.regCombo.setSelectedItem("11"));
        click(delete, "Delete");
        assertEquals(2, table().getRowCount());
        assertEquals(Integer.valueOf(12), table().getValueAt(1, 0));

        SlaveSelectPanel all = (SlaveSelectPanel) page(10);
        // The Delete button on page 10 removes every register of the slave.
        click(all, "Delete");
        assertEquals(0, table().getRowCount());
    }

    @Test
    void editStatementChangesTheRegisterAndItsTableCell() throws Exception
    {
        // With no statement, column 6 shows false until the statement page gives register 11 one.
        addRegisters("2", "10", 1, "7", "");
        assertEquals(Boolean.FALSE, table().getValueAt(1, 6));
        RegexEditPanel statement = (RegexEditPanel) page(11);
        // The second combo box on the statement page picks the register.
        JComboBox regs = (JComboBox) LicenceFlowTest.components(statement, JComboBox.class).get(1);
        edt(() -> regs.setSelectedItem("11"));
        edt(() -> statement.exprText.setText("$10 * 2"));
        click(statement, "Apply");
        assertEquals("$10 * 2", CycleControl.getRegisterAt(1).getExpression());
        assertEquals(Boolean.TRUE, table().getValueAt(1, 6));
    }

    @Test
    void runIntervalAcceptsItsRangeOnly() throws Exception
    {
        RunIntervalPanel run = (RunIntervalPanel) page(13);
        edt(() -> run.intervalField.setText("0.5"));
        click(run, "Apply");
        assertEquals(0.5, AppState.getConfigStore().getRunInterval());
        // 0 and 61 are outside 0.001 to 60.0, and x is not a number; each is refused and the
        // interval stays 0.5.
        for (String bad : new String[] {"0", "61", "x"})
        {
            edt(() -> run.intervalField.setText(bad));
            click(run, "Apply");
            assertTrue(status(run).contains("0.001 - 60.0"), status(run));
            assertEquals(0.5, AppState.getConfigStore().getRunInterval());
        }
    }

    @Test
    void mainTableEditsTheRegisterAndItsStatementCellOpensTheStatementPage() throws Exception
    {
        addRegisters("1", "10", 0, "7", "");
        edt(() -> {
            // Columns 2 to 5 hold value, type, radix and writable. The value 42 is entered first,
            // then radix 16, so the cell shows it as 2a.
            table().setValueAt("42", 0, 2);
            table().setValueAt("int32", 0, 3);
            table().setValueAt("16", 0, 4);
            table().setValueAt(Boolean.FALSE, 0, 5);
        });
        Register reg = CycleControl.getRegisterAt(0);
        assertEquals(42.0, reg.getValue());
        assertEquals("int32", reg.getType());
        assertEquals("2a", table().getValueAt(0, 2));
        assertFalse(reg.isWriteable());
        // A value that cannot be parsed leaves 42 in place and reports register 10 in the main
        // status bar.
        edt(() -> table().setValueAt("xyz", 0, 2));
        assertEquals(42.0, reg.getValue());
        assertTrue(status(frame.statusBar).contains("Register [10]"), status(frame.statusBar));

        // The dialog is hidden first, so the check below shows that the statement cell's button
        // reopens it.
        edt(() -> PreferencesDialog.getDialog().setVisible(false));
        RegisterTable registers = (RegisterTable) FrontEnd.getSlaveTable((short) 1);
        edt(() -> {
            // Selecting and editing the cell puts its button editor in place, so doClick can press
            // it.
            registers.changeSelection(0, 6, false, false);
            registers.editCellAt(0, 6);
            ((javax.swing.JButton) registers.getEditorComponent()).doClick();
        });
        assertTrue(PreferencesDialog.isDialogVisible());
        // Row 11 is the statement page.
        assertEquals(11, tree.getSelectionRows()[0]);
    }

    @Test
    void pagesAreDisabledWhileTheSlavesRun() throws Exception
    {
        addRegisters("1", "10", 0, "7", "");
        RegisterEditPanel add = (RegisterEditPanel) page(8);
        // While the slaves run, the add-register page and the type column are locked, but the
        // value column stays editable.
        edt(() -> AppState.getNotifier().setRunning(true));
        assertFalse(add.addressField.isEnabled());
        assertFalse(table().isCellEditable(0, 3));
        assertTrue(table().isCellEditable(0, 2));
        edt(() -> AppState.getNotifier().setRunning(false));
        assertTrue(add.addressField.isEnabled());
        assertTrue(table().isCellEditable(0, 3));
    }

    @Test
    void closeHidesTheDialogAndResetsItsPages() throws Exception
    {
        RegisterEditPanel add = (RegisterEditPanel) page(8);
        edt(() -> add.addressField.setText("99"));
        edt(() -> LicenceFlowTest.button((Container) PreferencesDialog.getDialog(), "Close").doClick());
        assertFalse(PreferencesDialog.isDialogVisible());
        assertEquals("", add.addressField.getText());
        // Reopens the dialog, because later tests still use the shared tree and pages.
        edt(() -> frame.app.getPreferencesDialog().showDialog(true));
    }

    @Test
    void serialWithoutPortsIsRefusedForSocket() throws Exception
    {
        SerialSettingsPanel page = (SerialSettingsPanel) page(6);
        edt(() -> page.interfaceCombo.setSelectedItem("Serial"));
        // Choosing Serial when no serial port is found gives this message (with HTML tags
        // stripped) and sets the combo box back to Socket.
        assertEquals("No serial ports are available", status(page).replaceAll("<[^>]*>", "").trim());
        assertEquals("Socket", page.interfaceCombo.getSelectedItem());
    }
}

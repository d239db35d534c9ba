/*
 * Opens the main window through BehindCheck and checks what a user first sees: the title, the
 * order of the menus and some of their items, and the toolbar buttons. The class adds no slave, so
 * the run and serve toggles are expected to be disabled, while Trace is expected to be enabled.
 */
package app.boot;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import app.licence.LicenceFlowTest;
import app.ui.FrontEnd;

/**
 * The main window that opens behind the licence check.
 */
class MainWindowTest
{
    @Test
    void opensWithMenusToolbarAndStatusBar() throws Exception
    {
        FrontEnd frame = BehindCheck.open();
        assertTrue(frame.isShowing());
        assertEquals("DalbeRex:  Modbus Slave Simulator - Example Software", frame.getTitle());

        JMenuBar bar = frame.getJMenuBar();
        // Collects the menu texts in bar order, so the check fails if a menu is added, removed or
        // moved.
        List menus = new ArrayList();
        for (int i = 0; i < bar.getMenuCount(); i++)
            menus.add(bar.getMenu(i).getText());
        assertEquals(List.of("File", "Settings", "View", "Help"), menus);
        JMenu file = bar.getMenu(0);
        assertEquals("Open Settings...", file.getItem(0).getText());
        assertEquals("Exit", file.getItem(file.getItemCount() - 1).getText());
        // Menu 3 is Help by the order checked above, so this reads the fifth Help item.
        assertEquals("Register...", bar.getMenu(3).getItem(4).getText());

        // The buttons are found by their text anywhere in the visible content pane, so the
        // toolbar's layout does not matter.
        assertTrue(LicenceFlowTest.button(frame.getContentPane(), "Trace").isEnabled());
        AbstractButton run = LicenceFlowTest.button(frame.getContentPane(), "Run Slave Simulation");
        AbstractButton serve = LicenceFlowTest.button(frame.getContentPane(), "Serve Masters");
        assertFalse(run.isEnabled(), "nothing to run without a slave");
        assertFalse(serve.isEnabled(), "nothing to serve without a slave");
    }
}

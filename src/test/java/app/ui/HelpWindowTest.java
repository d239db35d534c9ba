/*
 * Drives the help window through its Swing components. It opens the manual from the first item of
 * the fourth menu, follows a link by firing a hyperlink event, steps Back and Forward, and closes
 * the window. It then clicks Help on each settings page and collects the editsets.html anchors
 * those pages open. Every check compares the part of the page URL after /doc/.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.licence.LicenceFlowTest;

/**
 * The help window: a page from the Help menu, a link, Back, Forward, Close;
 * and the Help button of every Edit Settings page.
 */
class HelpWindowTest
{
    /**
     * Greedy .* cuts up to the last /doc/, so file:/x/doc/howto.html#serve gives howto.html#serve.
     */
    static String shown(HelpNavigator help)
    {
        return help.helpPane.getPage().toString().replaceAll(".*/doc/", "");
    }

    @Test
    void menuPageLinkBackForwardAndClose() throws Exception
    {
        FrontEnd frame = BehindCheck.open();
        HelpNavigator help = AppState.getHelpWindow();
        EditSettingsTest.edt(() -> frame.getJMenuBar().getMenu(3).getItem(0).doClick());
        assertTrue(HelpNavigator.helpWindow.isVisible());
        assertEquals("dalberex.html", shown(help));
        assertTrue(help.helpPane.getText().contains("DalbeRex Manual"));

        // Resolved against the page now shown, so the link points into the same doc folder; the
        // event is fired on the pane rather than by clicking text.
        URL link = new URL(help.helpPane.getPage(), "howto.html#serve");
        EditSettingsTest.edt(() -> help.helpPane.fireHyperlinkUpdate(
            new HyperlinkEvent(help.helpPane, HyperlinkEvent.EventType.ACTIVATED, link)));
        assertEquals("howto.html#serve", shown(help));
        assertTrue(help.backButton.isEnabled());

        EditSettingsTest.edt(help.backButton::doClick);
        assertEquals("dalberex.html", shown(help));
        assertTrue(help.forwardButton.isEnabled());
        EditSettingsTest.edt(help.forwardButton::doClick);
        assertEquals("howto.html#serve", shown(help));
        EditSettingsTest.edt(() -> new HelpAction().actionPerformed(null));
        assertEquals("mainwindow.html", shown(help), "a help action without an owner shows the main window's page");

        EditSettingsTest.edt(() -> LicenceFlowTest.button(((javax.swing.JFrame) HelpNavigator.helpWindow).getContentPane(),
            "Close").doClick());
        assertFalse(HelpNavigator.helpWindow.isVisible());

        EditSettingsTest.openDialog();
        StringBuilder anchors = new StringBuilder();
        // getRowCount counts only the rows the tree shows now, so pages under collapsed nodes are
        // not visited; rows not holding a BasePanel are skipped, and the anchors collect in row
        // order, each followed by a space.
        for (int row = 0; row < EditSettingsTest.tree.getRowCount(); row++)
        {
            Object page = ((DefaultMutableTreeNode) EditSettingsTest.tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (!(page instanceof BasePanel))
                continue;
            EditSettingsTest.click(EditSettingsTest.page(row), "Help");
            anchors.append(shown(help).replace("editsets.html#", "")).append(' ');
        }
        assertEquals("addslave delslave mapaddr 32-64bit editinterf addreg delreg delallreg editregexpr editruninterv ",
            anchors.toString());
    }
}

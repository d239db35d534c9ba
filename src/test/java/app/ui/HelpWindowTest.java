package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.licence.LicenceFlowTest;

/**
 * The help window: a page from the Help menu, a link, Back, Forward, Close;
 * and the Help button of an Edit Settings page.
 */
class HelpWindowTest
{
    static String shown(HelpNavigator help)
    {
        return help.helpPane.getPage().toString().replaceAll(".*/doc/", "");
    }

    @Test
    void menuPageLinkBackForwardAndClose() throws Exception
    {
        FrontEnd frame = BehindCheck.open();
        HelpNavigator help = AppState.getMainWindow();
        EditSettingsTest.edt(() -> frame.getJMenuBar().getMenu(3).getItem(0).doClick());
        assertTrue(HelpNavigator.helpWindow.isVisible());
        assertEquals("dalberex.html", shown(help));
        assertTrue(help.helpPane.getText().contains("DalbeRex Manual"));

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

        EditSettingsTest.edt(() -> LicenceFlowTest.button(((javax.swing.JFrame) HelpNavigator.helpWindow).getContentPane(),
            "Close").doClick());
        assertFalse(HelpNavigator.helpWindow.isVisible());

        EditSettingsTest.openDialog();
        BasePanel map = EditSettingsTest.page(3);
        EditSettingsTest.edt(() -> LicenceFlowTest.button(map, "Help").doClick());
        assertEquals("editsets.html#mapaddr", shown(help));
    }
}

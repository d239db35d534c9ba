package app.ui;

import java.io.IOException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Follows a link of a help page, keeping the page left for Back.
 */
final class HyperlinkHandler implements HyperlinkListener {
    private HelpNavigator navigator;

    HyperlinkHandler(HelpNavigator navigator) {
        this.navigator = navigator;
    }

    public final void hyperlinkUpdate(HyperlinkEvent e) {
        // Only a click follows the link; hovering fires ENTERED and EXITED events, which must
        // leave the history alone.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;

        // Back pops the page left and its scroll position from these stacks
        navigator.backStack.push(navigator.currentPage);
        navigator.backPositions.push(Integer.valueOf(navigator.scrollBar.getValue()));
        // Following a new link drops the Forward history, as a browser does.
        navigator.forwardStack.clear();
        navigator.forwardPositions.clear();
        navigator.backButton.setEnabled(true);
        navigator.forwardButton.setEnabled(false);

        String url = e.getURL().toString();
        // The page is the part after the last slash, e.g. file:/x/doc/faq.html gives faq.html; a
        // URL with no slash is kept whole.
        navigator.currentPage = url.substring(url.lastIndexOf('/') + 1);
        navigator.scrollPosition = 0;
        try {
            navigator.loadPage(navigator.currentPage, -1);
        } catch (IOException ie) {
            // reported by loadPage
        }
    }
}

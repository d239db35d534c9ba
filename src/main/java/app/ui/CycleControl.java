package app.ui;

/**
 * Restores the scroll position of the help window once a page has been
 * laid out; -1 leaves it at the top or at the page's anchor.
 */
final class CycleControl implements Runnable {
    private HelpNavigator navigator;
    private int position;

    CycleControl(HelpNavigator navigator, int position) {
        this.navigator = navigator;
        this.position = position;
    }

    public final void run() {
        if (position >= 0)
            navigator.scrollBar.setValue(position);
    }
}

package app.ui;

/**
 * Clears the status bar on the event thread.
 */
final class ClearStatusRunnable implements Runnable {
    private StatusBar bar;

    ClearStatusRunnable(StatusBar bar) {
        this.bar = bar;
    }

    public final void run() {
        bar.clearNow();
    }
}

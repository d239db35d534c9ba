package app.ui;

/**
 * Shows an information message on the event thread.
 */
final class ShowInfoRunnable implements Runnable {
    private StatusBar bar;
    private String message;

    ShowInfoRunnable(StatusBar bar, String message) {
        this.bar = bar;
        this.message = message;
    }

    public final void run() {
        bar.showInfo(message);
    }
}

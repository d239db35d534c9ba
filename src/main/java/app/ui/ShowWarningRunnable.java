package app.ui;

/**
 * Shows a warning on the event thread.
 */
final class ShowWarningRunnable implements Runnable {
    private StatusBar bar;
    private String message;

    ShowWarningRunnable(StatusBar bar, String message) {
        this.bar = bar;
        this.message = message;
    }

    public final void run() {
        bar.showWarning(message);
    }
}

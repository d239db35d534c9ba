package app.ui;

/**
 * Shows an error message on the event thread.
 */
final class ShowMessageRunnable implements Runnable {
    private StatusBar bar;
    private String message;

    ShowMessageRunnable(StatusBar bar, String message) {
        this.bar = bar;
        this.message = message;
    }

    public final void run() {
        bar.showMessage(message);
    }
}

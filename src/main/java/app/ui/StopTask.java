package app.ui;

/**
 * <p>StopTask is a Runnable task which calls the menu bar's pushSelection.</p>
 */
final class StopTask implements Runnable
{
    private MainMenuBar owner;

    StopTask(MainMenuBar owner) {
        this.owner = owner;
    }

    public final void run() {
        // pushSelection runs on whichever thread executes this task; nothing here switches
        // threads.
        owner.pushSelection();
    }
}

package app.boot;

import app.licence.Registration;
import app.ui.AppState;

/**
 * Runs the licence check on the event thread; the main window opens when
 * it passes.
 */
final class LaunchTask implements Runnable {

    public void run() {
        Registration.checkLicence(Integer.parseInt(AppState.getAppVersion()),
                (int) Float.parseFloat(AppState.getMainTitle()), AppState.getAppName(),
                new SlaveFrameLauncher(this));
    }
}

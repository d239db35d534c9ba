/*
 * On finish, this callback records whether slaves are running, then builds and shows the slave
 * FrontEnd frame and makes it the main frame. It then creates an Application, which sets up the
 * SAX reader.
 */
package app.boot;

import app.licence.Callback;

import app.ui.AppState;
import app.ui.FrontEnd;

import app.validate.ShutdownHandler;

final class SlaveFrameLauncher implements Callback {

    SlaveFrameLauncher(LaunchTask task) {

    }

    public void finish(boolean slavesRunning) {
        FrontEnd.setSlavesRunning(slavesRunning);
        Thread.currentThread().setUncaughtExceptionHandler(new ShutdownHandler(Application.appInfo));
        Application.slaveFrame = new FrontEnd("Slave", Application.appInfo);
        Application.slaveFrame.addWindowListener(new SlaveWindowListener(this));
        Application.slaveFrame.setVisible(true);
        AppState.setMainFrame(Application.slaveFrame);
        new Application();
    }
}

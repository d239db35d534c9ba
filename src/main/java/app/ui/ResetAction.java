/*
 * On an action event, deletes every environment property and then clears the status bar
 * asynchronously.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.DataControl;

/**
 * Deletes all environment properties.
 */
final class ResetAction implements ActionListener {
    ResetAction(DelAllRegsPanel panel, AppState context) {
    }

    public final void actionPerformed(ActionEvent e) {
        DataControl.clearEnvs();
        AppState.getStatusBar().clearAsync();
    }
}

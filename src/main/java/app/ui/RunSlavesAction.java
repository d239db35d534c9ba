/*
 * Toggle action that runs slave cycling while its button is selected. Selecting marks the settings
 * as running and starts a daemon CycleThread only if they were not running already, then clears
 * the status bar; deselecting disables this action and interrupts the thread.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

import app.calc.CycleThread;

final class RunSlavesAction extends ButtonAction {
    private CycleThread slaveRunner = null;
    private FrontEnd owner;

    RunSlavesAction(FrontEnd f, String name, String tooltip, Integer mnemonic, KeyStroke keystroke, AbstractButton[] abstractbuttons, Boolean initialState) {
        // The mnemonic argument is not passed on; the superclass receives null instead.
        super(name, tooltip, null, keystroke, abstractbuttons, initialState);
        owner = f;
    }

    @Override
    public final String toString() {
        return "\n>>>>FrontEnd.RunSlavesAction listener<<<<<<";
    }

    public final void actionPerformed(ActionEvent actionevent) {
        boolean selected = ((AbstractButton) actionevent.getSource()).isSelected();
        setButtonsSelected(selected);

        if (selected) {
            if (owner.settings.isRunningSlaves() != selected) {
                owner.settings.setRunning(selected);
                slaveRunner = new CycleThread(owner, owner.app);
                slaveRunner.setDaemon(true);
                slaveRunner.start();
            }

            FrontEnd.instance.statusBar.clearAsync();
        } else {
            setEnabled(selected);
            slaveRunner.interrupt();
        }
    }
}

/*
 * Trims the slave ID field and passes it to applySlaveId, which adds the slave or shows an error.
 * The panel resets only on success, and empty input counts as success.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValueEntryListener implements ActionListener {
    private AddSlavePanel owner;
    private AppState context;

    ValueEntryListener(AddSlavePanel owner, AppState context) {
        this.owner = owner;
        this.context = context;
    }

    public final void actionPerformed(ActionEvent ae) {
        String slaveIdText = owner.slaveIdField.getText().trim();

        if (InputValidator.applySlaveId(slaveIdText, owner.toolbar)) {
            owner.reset();
        }
        AppState.getStatusBar().clearAsync();
     }
}

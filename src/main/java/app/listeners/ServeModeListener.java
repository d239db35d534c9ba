/*
 * Switches a BasePanel between a locked and an active state as slaves start or stop running and as
 * masters start or stop being served. Starting either one calls setEnabledState(false, 2) and
 * disableAll. Stopping re-enables the panel with enableAction only when the other activity is idle
 * and the DataSource holds items, or when the panel is an AddSlavePanel or a RegisterPanel.
 */
package app.listeners;

import app.ui.AddSlavePanel;
import app.ui.AppState;
import app.ui.BasePanel;
import app.ui.RegisterPanel;
import app.ui.SerialSettingsPanel;

import app.calc.DataSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Enables or disables a panel when slaves are run or masters are served. */
public final class ServeModeListener implements PropertyChangeListener {

	private BasePanel slave;
	private DataSource counter;
    private AppState info;

    public ServeModeListener(BasePanel slave, DataSource counter, AppState info) {
        this.slave = slave;
        this.counter = counter;
        this.info = info;
    }

    public final void propertyChange(PropertyChangeEvent e) {

        String key = e.getPropertyName();
        Object newValue = e.getNewValue();
        // Stays -1 without a counter, so in that case only AddSlavePanel and RegisterPanel panels
        // are re-enabled.
        int slavesCount = -1;

        if (counter != null) {
            slavesCount = counter.count();
        }

        if (key.equals("runslaves")) {
            if (newValue == Boolean.TRUE) {
                slave.setEnabledState(!((Boolean)newValue).booleanValue(), 2);
                slave.disableAll();
            } else if (newValue == Boolean.FALSE) {
                if (!info.getNotifier().isServingMasters()) {

                   // Example: an AddSlavePanel with zero slaves is re-enabled, while another panel
                   // type with zero slaves stays disabled.
                   if (slavesCount > 0 || slave instanceof AddSlavePanel ||
                            slave instanceof RegisterPanel) {
                        slave.setEnabledState(!((Boolean)newValue).booleanValue(), 2);
                        slave.enableAction();
                   }
                }
            }
        } else if (key.equals("servemasters")) {
            if (newValue == Boolean.TRUE) {
                slave.setEnabledState(!((Boolean)newValue).booleanValue(), 2);
                slave.disableAll();
            } else if (newValue == Boolean.FALSE) {

               // A SerialSettingsPanel is re-enabled as soon as serving stops, whether or not
               // slaves are running and whatever the item count.
               if (slave instanceof SerialSettingsPanel) {
                    slave.setEnabledState(!((Boolean)newValue).booleanValue(), 2);
                    slave.enableAction();
               } else if (!info.getNotifier().isRunningSlaves()) {
                   if (slavesCount > 0 || slave instanceof AddSlavePanel ||
                           slave instanceof RegisterPanel) {
                       slave.setEnabledState(!((Boolean)newValue).booleanValue(), 2);
                       slave.enableAction();
                   }
               }
            }            
        }
    }
}

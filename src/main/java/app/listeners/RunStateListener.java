/*
 * Re-enables the run buttons of a ToggleTarget when slaves stop running or masters stop being
 * served. Start events and other properties are ignored. For each stop event it first calls
 * setEnabledFor with the property name and false, then enables the button named after that same
 * property.
 */
package app.listeners;

import app.ui.AppState;
import app.ui.ToggleTarget;

import app.calc.DataSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Listens for changes to the run state buttons and then
 *  synchronizes the rest of the GUI with the current state.
 */
public class RunStateListener implements PropertyChangeListener {

    private ToggleTarget master;

    private DataSource counter;

    @SuppressWarnings("unused")
	private AppState info;

    @Override
    public  String toString() {
        return "(DDRunPropertyChangeListener)";
    }

    public RunStateListener(ToggleTarget master,
    		ToggleTarget sec,
                          DataSource counter,
                          AppState info) {

        this.master = master;
        this.counter = counter;
        this.info = info;
    }

    public void propertyChange(PropertyChangeEvent e) {

        String key = e.getPropertyName();
        Object newValue = e.getNewValue();
        int rawSize = -1;

        if (counter != null) {
            rawSize = counter.count();
        }

        if (key.equals("runslaves")) {

            if (newValue == Boolean.FALSE) {

                master.setEnabledFor(key, false);
               
                // Expects items in the DataSource or in the stored settings when slaves stop. With
                // no counter rawSize is -1, so only the settings count can satisfy it.
                assert(rawSize > 0 || AppState.getSettings().count() > 0);
                master.setEnabledNamed("runslaves",
                        !((Boolean)newValue).booleanValue());
            }
        } else if (key.equals("servemasters")) {

            if (newValue == Boolean.FALSE) {
                master.setEnabledFor(key, false);
                // Checked only when assertions are enabled, and it does not fall back on the
                // settings count.
                assert(rawSize > 0);
                master.setEnabledNamed("servemasters",
                        !((Boolean)newValue).booleanValue());
            }
        }
    }
}

/*
 * Enables or disables a whole ToggleTarget when slaves start or stop running, or when masters
 * start or stop being served. Starting either one disables the target. Stopping one re-enables it
 * only if the other is not still active, and then only when the target is a MainMenuBar or the
 * DataSource still holds items.
 */
package app.listeners;

import app.ui.AppState;
import app.ui.ToggleTarget;
import app.ui.MainMenuBar;

import app.calc.DataSource;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Listens for changes to the run state buttons and then
 *  synchronizes the rest of the GUI with the current state.
 */
public final class RunPropertyListener implements PropertyChangeListener {

    private ToggleTarget master;

    private DataSource counter;

    private AppState info;

    @Override
    public final String toString() {
        return "(DRunPropertyChangeListener)";
    }

    public RunPropertyListener(Window tabs,
                          ToggleTarget master,
                          DataSource counter,
                          AppState info) {

        this.master = master;       
        this.counter = counter;
        this.info = info;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        
    	String key = e.getPropertyName();
        Object newValue = e.getNewValue();
        // Stays -1 without a counter, which fails the rawSize > 0 test, so in that case only a
        // MainMenuBar is re-enabled.
        int rawSize = -1;

        if (counter != null) {
            rawSize = counter.count();
        }

        if (key.equals("runslaves")) {
       
            // The negated value is passed, so a running state disables the target.
            if (newValue == Boolean.TRUE) {
                master.setAllEnabled(!((Boolean)newValue).booleanValue());
            }
            else if (newValue == Boolean.FALSE && !info.getNotifier().isServingMasters()) {
                if (master instanceof MainMenuBar) {
                    master.setAllEnabled(!((Boolean)newValue).booleanValue());
                } else if (rawSize > 0) {
                	master.setAllEnabled(!((Boolean)newValue).booleanValue());
		        }
            }
        } 
        else if (key.equals("servemasters")) {
        	
            if (newValue == Boolean.TRUE) {
            	master.setAllEnabled(!((Boolean)newValue).booleanValue());
            }
            else if (newValue == Boolean.FALSE && !info.getNotifier().isRunningSlaves()) {
                if (master instanceof MainMenuBar) {
                	master.setAllEnabled(!((Boolean)newValue).booleanValue());
                } else if (rawSize > 0) {
                	master.setAllEnabled(!((Boolean)newValue).booleanValue());
                }
            }
        }
    }
}

/*
 * Turns one component on or off from item events. Adding an item or loading an environment always
 * enables it. Deleting one item or all items keeps it enabled only if the DataSource still holds
 * items, or, in mode 1, if any environments exist.
 */
package app.listeners;

import app.ui.AppState;

import app.calc.DataSource;
import app.calc.DataControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/** Enables or disables a GUI component when items are added or deleted. */
public class ItemEnableListener implements PropertyChangeListener {

    /** The GUI component that this listener enables or disables. */
    private JComponent control;
    
    /** When 1, loaded environments also keep the component enabled. */
    private int mode;
    
    private DataSource counter;

    private AppState info;

    public ItemEnableListener(JComponent cont,
                         int mode,
                         DataSource counter,
                         AppState info) {

        this.control = cont;
        this.mode = mode;
        this.counter = counter;

        this.info = info;
    }

    public void propertyChange(PropertyChangeEvent e) {

        String key = e.getPropertyName();

        // Stays -1 when there is no counter, so the enable test below then depends only on mode 1
        // and the environment count.
        int rawSize = -1;

        if (counter != null) {
            rawSize = counter.count();
        }

        if (key.equals("additem") || key.equals("loadenv")) {
        	control.setEnabled(true);
        } else if (key.equals("deleteitem") || key.equals("deleteall1")){
        	
        	// Example: after the last item is deleted rawSize is 0, so in mode 1 with two
        	// environments the component stays enabled, but in mode 0 it is disabled.
        	int  enviroments = DataControl.countEnvs();
            // true => enable
            if (rawSize > 0 ||
                    (mode == 1
                        && enviroments > 0)) {
            	assert(!info.getNotifier().isServingMasters());
            	assert(!info.getNotifier().isRunningSlaves());
            	
                control.setEnabled(true);
            } else {
                control.setEnabled(false);
            }
        }
    }
}

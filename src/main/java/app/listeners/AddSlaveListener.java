package app.listeners;

import app.ui.AppState;
import app.ui.ToggleTarget;

import app.calc.DataSource;
import app.calc.DataControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/** Disables or enables a panel or a GUI component when items are
 *  added or deleted.
 */
public class AddSlaveListener implements PropertyChangeListener {

    /** The panel whose components are enabled or disabled. */
    private ToggleTarget master;
    
    /** The GUI component that this listener enables or disables. */
    private JComponent control;
    
    /** Selects whether the panel or the component is updated. */
    private int mode;
     
    private DataSource counter;

    /** The program information object. */
    private AppState info;
    
    /**
     * Fails with IllegalStateException in multi-sim mode. Mode 2 toggles the whole master target;
     * any other mode toggles only the single control.
     */
    public AddSlaveListener(ToggleTarget master,
                         JComponent cont,
                         int mode,
                         DataSource counter,
                         AppState info) {

        this.master = master;
        this.control = cont;
        this.mode = mode;

        if (AppState.isModMultiSim()) {
            throw new IllegalStateException("AddSlave: Multiflag:[" + AppState.isModMultiSim() + "]");
        }

        this.counter = counter;
        this.info = info;
    }

    public void propertyChange(PropertyChangeEvent e) {

        String key = e.getPropertyName();
        Object newValue = e.getNewValue();
        // Stays -1 without a counter, so a delete then keeps the enabled state only for mode 1
        // with loaded environments.
        int rawSize = -1;

        if (counter != null) {
            rawSize = counter.count();
        }

        // The sense is inverted between modes: an add or load disables the master in mode 2 but
        // enables the control otherwise.
        if (key.equals("additem") || key.equals("loadenv")) {

            if (mode == 2) {
                master.setAllEnabled(false);
            } else {
                control.setEnabled(true);
            }

        } else if (key.equals("deleteitem") || key.equals("deleteall1")){
        	int enviroments = DataControl.countEnvs();
            // Items remain, or mode 1 still has environments: same state as after an add.
            if (rawSize > 0 || (mode == 1 &&
            		enviroments > 0)) {
            	
            	assert(!info.getNotifier().isServingMasters());
            	assert(!info.getNotifier().isRunningSlaves());
            	
            	if (mode == 2) {
            		master.setAllEnabled(false);
                } else {
                    control.setEnabled(true);
                }
            } else {
			// Nothing left: the reverse state, so the master is enabled and the control disabled.
			if (mode == 2) {
				master.setAllEnabled(true);
			} else {
				control.setEnabled(false);
			}
            }
        }
    }
}

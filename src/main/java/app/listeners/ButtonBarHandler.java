package app.listeners;

import app.ui.AppState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

/** Keeps the Trace toggle and the packet logger in step with the
 *  trace setting.
 */
public class ButtonBarHandler implements PropertyChangeListener {

    private JToggleButton button;

    public ButtonBarHandler(JToggleButton button) {
        this.button = button;
    }

    public void propertyChange(PropertyChangeEvent e) {
        // The new value arrives as a String. Boolean.valueOf gives false for null or anything but
        // "true" (case ignored), so a missing value turns trace off.
        boolean enabled = Boolean.valueOf((String) e.getNewValue()).booleanValue();
        button.setSelected(enabled);
        AppState.getPacketLogger().setEnabled(enabled);
    }
}

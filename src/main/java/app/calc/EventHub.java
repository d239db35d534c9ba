package app.calc;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Holds whether the slaves are running and whether masters are served,
 * and fires "runslaves" and "servemasters" with Boolean.TRUE or
 * Boolean.FALSE when they change.
 */
public final class EventHub implements DataSource {
    private static PropertyChangeSupport listeners;
    private boolean runningSlaves = false;
    private boolean servingMasters = false;

    public EventHub() {
        if (listeners == null)
            listeners = new PropertyChangeSupport(this);
    }

    public static void addListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public static void register(String propertyName, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(propertyName, listener);
    }

    public final boolean isRunningSlaves() {
        return runningSlaves;
    }

    public final boolean isServingMasters() {
        return servingMasters;
    }

    public final void setRunning(boolean running) {
        runningSlaves = running;
        fire("runslaves", running);
    }

    public final void setConnected(boolean connected) {
        servingMasters = connected;
        fire("servemasters", connected);
    }

    /**
     * Sets "runslaves" or "servemasters".
     *
     * @param key the state
     * @param value Boolean.TRUE or Boolean.FALSE
     */
    public final void setValue(String key, Object value) {
        if (key.equals("runslaves"))
            setRunning(((Boolean) value).booleanValue());
        else if (key.equals("servemasters"))
            setConnected(((Boolean) value).booleanValue());
        else
            throw new IllegalArgumentException("property [" + key + "]");
    }

    public final int count() {
        return 0;
    }

    public final Object getItem(String key) {
        return null;
    }

    public final ArrayList getAllItems() {
        return null;
    }

    public final String getSelected() {
        return "";
    }

    public final void select(String key) {
    }

    /** Fires on the event thread, where the states are set. */
    private void fire(String property, boolean state) {
        listeners.firePropertyChange(property, null, Boolean.valueOf(state));
    }
}

/*
 * Holds one property change from construction and replays it through DataControl's shared static
 * listener list each time it is run.
 */
package app.calc;

/**
 * Fires a property list event on the event thread.
 */
final class EnvEventTask implements Runnable {
    private String propertyName;
    private Object oldValue;
    private Object newValue;

    EnvEventTask(DataControl source, String property, Object oldV, Object newV) {
        propertyName = property;
        oldValue = oldV;
        newValue = newV;
    }

    public final void run() {
        DataControl.listeners.firePropertyChange(propertyName, oldValue, newValue);
    }
}

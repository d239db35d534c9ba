/*
 * Holds one property change from construction and replays it through CycleControl's shared static
 * listener list each time it is run.
 */
package app.calc;

/**
 * Fires a register list event on the event thread.
 */
final class SlaveEventTask implements Runnable {
    private String propertyName;
    private Object oldValue;
    private Object newValue;

    SlaveEventTask(CycleControl source, String property, Object oldV, Object newV) {
        propertyName = property;
        oldValue = oldV;
        newValue = newV;
    }

    public final void run() {
        CycleControl.listeners.firePropertyChange(propertyName, oldValue, newValue);
    }
}

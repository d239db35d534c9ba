/*
 * Carries one property change made off the event thread. ConnectionSettings.fireChange queues it,
 * and when the Swing event queue runs it, it fires the change through the settings' change
 * support.
 */
package app.calc;

final class PropertyFireTask implements Runnable {
    private String prop;
    private Object oldVal;
    private Object newVal;
    private ConnectionSettings settings;
    
    PropertyFireTask(ConnectionSettings settings, String prop, Object oldVal, Object newVal) {
        this.settings = settings;
        this.prop = prop;
        this.oldVal = oldVal;
        this.newVal = newVal;
    }
    
    public final void run() { 
        this.settings.changeSupport.firePropertyChange(prop, oldVal, newVal);
    }
}

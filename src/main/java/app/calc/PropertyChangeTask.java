/*
 * Carries one property change so it can be fired later, on the event thread, through the shared
 * change support of SlaveSettings.
 */
package app.calc;

final class PropertyChangeTask implements Runnable {

   private String propertyName;
   private Object oldValue;
   private Object newValue;
   
   PropertyChangeTask(SlaveSettings settings, String property, Object oldV, Object newV) {
      propertyName = property;
      oldValue = oldV;
      newValue = newV;
   }
   
   public final void run() {
      SlaveSettings.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
   }

}

/*
 * Keeps an EnvTable's row selection in step with a property whose new value names a register,
 * redrawing the table on every change.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class EnvTablePropertyListener implements PropertyChangeListener
{

   private EnvTable obj;

   EnvTablePropertyListener(EnvTable env)
   {
      obj = env;
   }

   @Override
   public final String toString()
   {
      return "EnvTable.MyPropertyChListen";
   }

   public final void propertyChange(PropertyChangeEvent evt)
   {
      Object newVal = evt.getNewValue();

      obj.table.revalidate();
      obj.table.repaint();
      // This is an identity test, so only the "" literal (or that same instance) clears the
      // selection. An empty string built at runtime goes on to the register lookup instead.
      if(newVal == "")
      {
         obj.table.clearSelection();

         return;
      }
      // Selects the register only when it is not already the selected row, so an unchanged
      // selection is not set again.
      if(obj.getSelectedIndex() != obj.indexOfRegister((String)newVal))
      {
         obj.selectRegister((String)newVal);
      }
   }
}

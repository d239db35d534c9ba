/*
 * Opens the preferences dialog at row 17 when the selected table column is index 4, and ignores
 * actions in every other column.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegisterTableListener implements ActionListener
{

   private EnvTable obj;

   RegisterTableListener(EnvTable name)
   {
      obj = name;
   }

   public final void actionPerformed(ActionEvent e)
   {
      int j;

      j = obj.getSelectedColumn();
      if(j != 4)
      {
         return;
      }
      // The dialog comes from the table's context, so setPreferencesDialog must have been called
      // on it first.
      PreferencesDialog wm = obj.context.getPreferencesDialog();

      // Either way the dialog ends on row 17; showDialog runs only when the dialog is not already
      // visible.
      if(PreferencesDialog.isDialogVisible())
      {
         wm.selectRow(17);
      }
      else
      {
         wm.showDialog(true);
         wm.selectRow(17);
      }
   }
}

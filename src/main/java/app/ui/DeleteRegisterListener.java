/*
 * Deletes the register selected in a SlaveRegisterPanel's register combo, then reports the
 * deletion on the panel's toolbar and clears the shared status bar.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.CycleControl;

final class DeleteRegisterListener
   implements ActionListener
{

   private SlaveRegisterPanel dialog;

   DeleteRegisterListener(SlaveRegisterPanel panel)
   {
      dialog = panel;
   }

   public final void actionPerformed(ActionEvent e)
   {
      String key;
      int i;

      key = (String)dialog.regCombo.getSelectedItem();
      // The placeholder entry means nothing is selected, so no delete happens.
      if(key.equals("Select Register"))
      {
         return;
      }
      // Any other entry must be a decimal number string, or NumberFormatException is thrown before
      // anything is deleted.
      i = Integer.parseInt(key);
      // The report is the confirmation text, the slave, "$", the index and "]". For example, slave
      // "2" and register 7 give the confirmation text followed by "2$7]".
      key = dialog.messages.getString("confirm_delreg") +
            dialog.slaveCombo.getSelectedItem() + "$" + i + "]";
      assert(CycleControl.countActiveRegisters() > 0);

      CycleControl.deleteRegister(i);
      dialog.toolbar.showInfo(key);
      AppState.getStatusBar().clearAsync();
   }
}

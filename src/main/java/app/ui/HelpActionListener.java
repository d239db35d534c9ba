package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpActionListener implements ActionListener
{

   private ExportHandler obj;

   HelpActionListener(ExportHandler handler)
   {
      obj = handler;
   }

   public final void actionPerformed(ActionEvent ev)
   {
      DataControl fee = AppState.getMainWindow();

      fee.showHelp(AppState.getAppName().toLowerCase() + ".html");
   }
}

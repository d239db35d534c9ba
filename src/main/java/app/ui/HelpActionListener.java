/*
 * Opens the help page named after the application's short name in lower case plus ".html", so a
 * name "Sim" opens "sim.html". The help window must already be set in AppState.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpActionListener implements ActionListener
{

   private MainMenuBar obj;

   HelpActionListener(MainMenuBar handler)
   {
      obj = handler;
   }

   public final void actionPerformed(ActionEvent ev)
   {
      AppState.getHelpWindow().showPage(AppState.getAppName().toLowerCase() + ".html");
   }
}

/*
 * Ends the JVM with status 0 when the action fires; the menu bar passed in is not kept.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitActionListener implements ActionListener
{

   ExitActionListener(MainMenuBar handler)
   {
   }

   public final void actionPerformed(ActionEvent e)
   {

      System.exit(0);
   }
}

/*
 * Shows a modal error dialog over the main frame with the given message, titled with the
 * application name and ": System Error". Because showMessageDialog blocks until the dialog is
 * closed, the JVM exits with status 1 only after the user dismisses it.
 */
package app.ui;

import javax.swing.JOptionPane;

final class SystemErrorRunnable implements Runnable
{

   private String message;
   private ExceptionHandler owner;

   SystemErrorRunnable(ExceptionHandler obj, String name)
   {
      owner = obj;
      message = name;
   }

   public final void run()
   {
      JOptionPane.showMessageDialog(FrontEnd.frame, message,
                                    AppState.getAppName() + ": System Error",
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(1);
   }
}

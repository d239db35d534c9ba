/*
 * Shows the fixed page faq.html in the application's shared help window whenever this menu action
 * fires.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FaqHelpListener implements ActionListener
  {
  private MainMenuBar owner;

  FaqHelpListener(MainMenuBar mainMenuBar)
    {
    owner = mainMenuBar;
    }

  public final void actionPerformed(ActionEvent e)
    {
    AppState.getHelpWindow().showPage("faq.html");
    }
  }

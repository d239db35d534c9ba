/*
 * Shows the fixed page howto.html in the application's shared help window whenever this menu
 * action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HowToHelpListener implements ActionListener
  {
  private MainMenuBar owner;

  HowToHelpListener(MainMenuBar mainMenuBar)
    {
    owner = mainMenuBar;
    }

  public final void actionPerformed(ActionEvent e)
    {
    AppState.getHelpWindow().showPage("howto.html");
    }
  }

/*
 * Shows the fixed page examples.html in the application's shared help window whenever this menu
 * action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExamplesHelpListener implements ActionListener
  {
  private MainMenuBar owner;

  ExamplesHelpListener(MainMenuBar mainMenuBar)
    {
    owner = mainMenuBar;
    }

  public final void actionPerformed(ActionEvent e)
    {
    AppState.getHelpWindow().showPage("examples.html");
    }
  }

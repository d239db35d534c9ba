/*
 * Handles the submit button of the licence-details page. It stores the trimmed user and company
 * names in the shared licence state and shows an error dialog if either is empty. Otherwise it
 * saves both registration files and moves to the "full2" page.
 */
package app.licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DetailsSubmitListener implements ActionListener
{
  private LicenceStep panel;

  DetailsSubmitListener(LicenceStep panel, RegistrationWindow window)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    // Accept the user and company strings and go on
    panel.host.state.enteredUser = panel.userField.getText().trim();
    panel.host.state.enteredCompany = panel.companyField.getText().trim();
    // Both names are checked after trimming, so input made only of spaces counts as empty and the
    // dialog appears.
    if (panel.host.state.enteredUser.equals("")  ||
        panel.host.state.enteredCompany.equals("")) {
      JOptionPane.showMessageDialog(panel.host.frame,
          "You must enter a user name and a company name",
          "Error", JOptionPane.ERROR_MESSAGE);
    } else {
      Registration.saveRegistration(panel.host.state);
      panel.host.showPanel("full2");
    }
  }
}

/*
 * Handles the button on the key entry page. An empty field shows an error, and a key that fails to
 * parse or match shows "Invalid key". Any matching key is stored in the shared LicenceState and
 * saved at once, with no check of the current status or expiry day. The resulting status then
 * decides whether the window closes through the callback or returns to the "full1" page.
 */
package app.licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Listener for the button on the 'Enter Key' page.
 */

final class ValidateKeyListener
    implements ActionListener
{
    /**
     * KeyEntryPanel supplies keyField and owner.
     */
    private KeyEntryPanel page;

    /**
     * Constructor.
     *
     * @param page key entry page
     * @param window registration window
     */

    ValidateKeyListener(KeyEntryPanel page, RegistrationWindow window)
    {
        this.page = page;
    }

    /**
     * Event handler.
     *
     * @param event event
     */

    public final void actionPerformed(ActionEvent event)
    {
        String keyText = page.keyField.getText().trim();

        if (keyText.equals(""))
        {
            JOptionPane.showMessageDialog(page.owner.frame, "You must enter a registration key", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // parse can return null, so the null test below must come before matches is called.
        LicenceKey key = LicenceKey.parse(keyText);

        if ((key != null) && (key.matches(page.owner.state, page.owner.state.enteredUser, page.owner.state.enteredCompany)))
        {
            page.owner.state.registeredUser = page.owner.state.enteredUser;
            page.owner.state.registeredCompany = page.owner.state.enteredCompany;
            page.owner.state.licence = key;
            // updateStatus must follow the assignment of licence because it reads it; clockSeed is
            // then set to the key's clock for later matches calls.
            page.owner.state.updateStatus();
            page.owner.state.clockSeed = key.clock;
            Registration.saveRegistration(page.owner.state);

            switch (page.owner.state.status)
            {
                case 2:

                    // VALID

                    page.owner.frame.setVisible(false);
                    page.owner.callback.finish(false);
                    break;

                // Revoked keys close the window like valid ones but pass true to finish.
                case 4:

                    // REVOKED

                    page.owner.frame.setVisible(false);
                    page.owner.callback.finish(true);
                    break;

                // Reached for status 3 or 5, since licence was just set to a non-null key.
                default:

                    JOptionPane.showMessageDialog(page.owner.frame, "Your evaluation period for\n"+page.owner.title+
                                                  " has expired.",
                                                  "Error", JOptionPane.ERROR_MESSAGE);
                    page.owner.showPanel("full1");
                    break;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(page.owner.frame, "Invalid key", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}

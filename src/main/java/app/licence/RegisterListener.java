/*
 * Handles the Register button. It reads the typed key and rejects empty text or a key that does
 * not match. For a matching key, it either stores the key in the shared LicenceState, saves it and
 * closes the window through the callback, or shows an error and returns to the "full1" page. Keys
 * that are neither revoked nor flagged first get extra checks against the current licence.
 */
package app.licence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Listener for the button on the 'Register now' page.
 */

final class RegisterListener
    implements ActionListener
{
    /**
     * Source of the key field and of owner, the window that holds frame, state, callback and
     * title.
     */
    private RegisterPage page;

    /**
     * Constructor.
     *
     * @param page register page
     */

    RegisterListener(RegisterPage page, RegistrationWindow window)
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
        // Surrounding spaces are removed, so a pasted key with stray whitespace still parses.
        String keyText = page.keyField.getText().trim();

        if (keyText.equals(""))
        {
            JOptionPane.showMessageDialog(page.owner.frame, "You must enter a registration key", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        LicenceKey key = LicenceKey.parse(keyText);

        // matches checks product, version, a checksum of the typed user and company, and that the
        // key's clock lies within 2 of one of the state's clock values.
        if ((key != null) && (key.matches(page.owner.state, page.owner.state.enteredUser, page.owner.state.enteredCompany)))
        {
            // A non-zero reserved field is handled like a revocation, so such a key skips the
            // checks below.
            boolean revoked = key.isRevoked() || key.hasFlag();

            // Keys that are neither revocations nor flagged are only
            // accepted while the current licence is valid.

            if (!revoked)
            {
                // Status 2 ensures that state.licence is non-null, which the expiry comparison
                // below needs.
                if (page.owner.state.status != 2)
                {
                    JOptionPane.showMessageDialog(page.owner.frame, "Your evaluation period for\nthis product has expired.",
                                                  "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Example: if the current licence expires on day 20000 and the key says 20030, the
                // window closes with finish(false) and the state is left untouched.
                if (key.expiryDay != page.owner.state.licence.expiryDay)
                {
                    // Expiry day differs from the current licence: close
                    // the window without storing the key.

                    page.owner.frame.setVisible(false);
                    page.owner.callback.finish(false);
                    return;
                }
            }

            // Store and save the registration details.

            page.owner.state.registeredUser = page.owner.state.enteredUser;
            page.owner.state.registeredCompany = page.owner.state.enteredCompany;
            page.owner.state.licence = key;
            // updateStatus must run after licence is assigned because it reads it; clockSeed is
            // then set to the key's clock so that later matches calls compare against it.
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

                // Unlike the valid case, a revoked key closes the window with finish(true).
                case 4:

                    // REVOKED

                    page.owner.frame.setVisible(false);
                    page.owner.callback.finish(true);
                    break;

                // Reached for status 3 or 5; status 0 cannot occur here because licence was just
                // set to a non-null key.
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

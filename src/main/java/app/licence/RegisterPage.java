/*
 * Builds the "full2" page: a form that shows the typed user and company plus a request code, an
 * instruction text, a key field, and Register and Cancel buttons. refresh recomputes the request
 * code from the current state each time the page is shown. RegisterListener reads keyField and
 * owner from this page to validate what the user enters.
 */
package app.licence;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 'Register now' page.
 */

final class RegisterPage
    implements Page
{
    private JPanel panel;
    private JButton registerButton;
    private JTextField userField;
    private JTextField companyField;
    private JTextField productField;
    /**
     * Package-visible so that RegisterListener can read the typed key.
     */
    JTextField keyField;
    final RegistrationWindow owner;

    /**
     * Constructor.
     *
     * @param window registration window
     */

    RegisterPage(RegistrationWindow window)
    {
        owner = window;

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // ButtonPanel right-aligns its buttons, and each button added later appears to the right
        // of the previous one.
        ButtonPanel buttonPanel = new ButtonPanel(window);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel middlePanel = new JPanel();
        panel.add(middlePanel, BorderLayout.CENTER);
        middlePanel.setLayout(new GridBagLayout());

        // row is incremented after each use, giving consecutive grid rows 0 to 4 in the order
        // added.
        int row = 0;

        userField = window.addField("User", middlePanel, row++, false);
        companyField = window.addField("Company", middlePanel, row++, false);
        // Shows the "ab" request code from buildRequestCode, not the bare product number.
        productField = window.addField("Product ID", middlePanel, row++, false);

        window.addLabel(middlePanel, row++, "Please go to the 'Register' page of the vendor<br>"+
                                            "web site (www.vendor.example/full_register) and use<br>"+
                                            "the details displayed above, together with your<br>"+
                                            "licence number, to obtain a registration key.<br>"+
                                            "<br>"+
                                            "Enter the key below and then click 'Register'.<br>");

        keyField = window.addField("Key", middlePanel, row++, true);

        // The returned Register button is kept so that getButton can offer it as the default
        // button.
        registerButton = buttonPanel.addButton("Register", new RegisterListener(this, window));
        buttonPanel.addButton("Cancel", window.cancelAction);
    }

    /**
     * Refresh contents.
     */

    public final void refresh()
    {
        userField.setText(owner.state.enteredUser);
        companyField.setText(owner.state.enteredCompany);
        // Recomputed on each refresh, so the code reflects the latest typed names, status and
        // licence variant.
        productField.setText(owner.state.buildRequestCode(owner.previousState));

        // Focus moves to the key field so the user can type the key straight away.
        keyField.requestFocusInWindow();
    }

    /**
     * Get the panel containing the page contents.
     *
     * @return panel
     */

    public final JPanel getPanel()
    {
        return panel;
    }

    /**
     * Return the name of the page.
     *
     * @return name
     */

    public final String getPageName()
    {
        // Name by which the window switches pages, as ProceedListener does with "full1".
        return "full2";
    }

    /**
     * Return the default button.
     *
     * @return button
     */

    public final JButton getButton()
    {
        return registerButton;
    }
}

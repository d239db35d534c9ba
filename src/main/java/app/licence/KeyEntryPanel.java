/*
 * Builds the page where the user enters an evaluation key. The constructor lays out a grid of
 * User, Company and Product ID fields, an instruction label and a Key field. OK is wired to a
 * ValidateKeyListener built from this panel, and Cancel to the window's shared cancel action. Each
 * refresh reloads the fields from the window's state. The page is named "eval2", the name
 * UserDetailsPanel passes to showPanel after a valid Next.
 */
package app.licence;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 'Enter Key' page for an evaluation key.
 */

final class KeyEntryPanel
    implements Page
{
    private JPanel panel;
    private JButton okButton;
    private JTextField userField;
    private JTextField companyField;
    private JTextField productField;
    /**
     * Unlike the other fields this one is not private, so code in the package that is handed this
     * panel, such as ValidateKeyListener, can reach it.
     */
    JTextField keyField;
    final RegistrationWindow owner;

    /**
     * Constructor.
     *
     * @param window registration window
     */

    KeyEntryPanel(RegistrationWindow window)
    {
        owner = window;

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        ButtonPanel buttonPanel = new ButtonPanel(window);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel middlePanel = new JPanel();
        panel.add(middlePanel, BorderLayout.CENTER);
        middlePanel.setLayout(new GridBagLayout());

        // Each add call uses the current row and then increments it, so the rows are: user 0,
        // company 1, product ID 2, label 3, key 4.
        int row = 0;

        userField = window.addField("User", middlePanel, row++, false);
        companyField = window.addField("Company", middlePanel, row++, false);
        productField = window.addField("Product ID", middlePanel, row++, false);

        window.addLabel(middlePanel, row++, "Please go to the 'Evaluate' page of the vendor<br>"+
                                            "web site (www.vendor.example/eval_register) and use<br>"+
                                            "the details displayed above to obtain an<br>"+
                                            "evaluation key.<br>"+
                                            "<br>"+
                                            "Enter the key below and then click 'OK'.<br>");

        keyField = window.addField("Key", middlePanel, row++, true);

        okButton = buttonPanel.addButton("OK", new ValidateKeyListener(this, window));
        buttonPanel.addButton("Cancel", window.cancelAction);
    }

    /**
     * Refresh contents.
     */

    public final void refresh()
    {
        userField.setText(owner.state.enteredUser);
        companyField.setText(owner.state.enteredCompany);
        // The product ID is not stored. It is rebuilt from both the current and the previous state
        // on every refresh.
        productField.setText(owner.state.buildRequestCode(owner.previousState));

        // The other fields are filled from state, so focus goes straight to the key.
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
        return "eval2";
    }

    /**
     * Return the default button.
     *
     * @return button
     */

    public final JButton getButton()
    {
        return okButton;
    }
}

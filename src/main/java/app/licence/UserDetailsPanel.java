package app.licence;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * First page on a machine with no licence: the user and company that
 * the evaluation key is requested for. Next keeps them and shows the
 * key entry page.
 */

final class UserDetailsPanel
    implements Page, ActionListener
{
    private JPanel panel;
    private JButton nextButton;
    private JTextField userField;
    private JTextField companyField;
    final RegistrationWindow owner;

    /**
     * Constructor.
     *
     * @param window registration window
     */

    UserDetailsPanel(RegistrationWindow window)
    {
        owner = window;

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        ButtonPanel buttonPanel = new ButtonPanel(window);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel middlePanel = new JPanel();
        panel.add(middlePanel, BorderLayout.CENTER);
        middlePanel.setLayout(new GridBagLayout());

        int row = 0;

        window.addLabel(middlePanel, row++, "To evaluate "+window.title+" you need an evaluation key.<br>"+
                                            "Enter your name and the name of your company,<br>"+
                                            "then click 'Next'.<br>");

        userField = window.addField("User", middlePanel, row++, true);
        companyField = window.addField("Company", middlePanel, row++, true);

        nextButton = buttonPanel.addButton("Next", this);
        buttonPanel.addButton("Cancel", window.cancelAction);
    }

    /**
     * Event handler for the Next button.
     *
     * @param event event
     */

    public final void actionPerformed(ActionEvent event)
    {
        owner.state.enteredUser = userField.getText().trim();
        owner.state.enteredCompany = companyField.getText().trim();

        if (owner.state.enteredUser.equals("") || owner.state.enteredCompany.equals(""))
        {
            JOptionPane.showMessageDialog(owner.frame, "You must enter a user name and a company name",
                                          "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Registration.saveRegistration(owner.state);
        owner.showPanel("eval2");
    }

    /**
     * Refresh contents.
     */

    public final void refresh()
    {
        userField.setText(owner.state.enteredUser);
        companyField.setText(owner.state.enteredCompany);

        userField.requestFocusInWindow();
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
        return "eval1";
    }

    /**
     * Return the default button.
     *
     * @return button
     */

    public final JButton getButton()
    {
        return nextButton;
    }
}

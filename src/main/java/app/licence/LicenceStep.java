package app.licence;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * First page of full registration: the user and company the licence is
 * for.
 */

final class LicenceStep
    implements Page
{
    private JPanel panel;
    private JButton nextButton;
    JTextField userField;
    JTextField companyField;
    final RegistrationWindow host;

    /**
     * Constructor.
     *
     * @param window registration window
     */

    LicenceStep(RegistrationWindow window)
    {
        host = window;

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        ButtonPanel buttonPanel = new ButtonPanel(window);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel middlePanel = new JPanel();
        panel.add(middlePanel, BorderLayout.CENTER);
        middlePanel.setLayout(new GridBagLayout());

        int row = 0;

        window.addLabel(middlePanel, row++, "To register "+window.title+" you need a licence.<br>"+
                                            "Enter the name of the licensed user and of the<br>"+
                                            "company, then click 'Next'.<br>");

        userField = window.addField("User", middlePanel, row++, true);
        companyField = window.addField("Company", middlePanel, row++, true);

        nextButton = buttonPanel.addButton("Next", new DetailsSubmitListener(this, window));
        buttonPanel.addButton("Cancel", window.cancelAction);
    }

    /**
     * Refresh contents.
     */

    public final void refresh()
    {
        userField.setText(host.state.enteredUser);
        companyField.setText(host.state.enteredCompany);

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
        return "full1";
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

/*
 * Builds the "remind" page, which tells the user how many evaluation days remain and asks whether
 * to buy a licence. Yes switches the window to the "full1" page through ProceedListener, and No
 * runs the window's cancel action. refresh does nothing, so the day count fixed at construction is
 * what stays on screen.
 */
package app.licence;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 'Reminder' page shown during the evaluation period.
 */

final class RemindPage
    implements Page
{
    private JPanel panel;
    private JButton yesButton;
    /**
     * Read by ProceedListener to reach showPanel.
     */
    final RegistrationWindow owner;

    /**
     * Constructor.
     *
     * @param window registration window
     */

    RemindPage(RegistrationWindow window)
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
        // Computed once from the licence's daysLeft, or 3 when there is no licence. A value of 1
        // or less prints "today.", and 5 prints "in 5 days.".
        int expiryDays = owner.state.licence == null ? 3 : owner.state.licence.daysLeft();

        owner.addLabel(middlePanel, row++, "Your evaluation period for "+window.title+"<br>"+
                                           "will expire "+(expiryDays <= 1 ? "today." : "in "+expiryDays+" days.<br>")+
                                           "<br>"+
                                           "To continue using "+window.title+" after the<br>"+
                                           " evaluation period, you need to purchase<br>"+
                                           " a product licence.<br>"+
                                           "<br>"+
                                           "Do you want to purchase a licence now?<br>");

        // Yes is kept as the default button that getButton returns.
        yesButton = buttonPanel.addButton("Yes", new ProceedListener(this));
        buttonPanel.addButton("No", window.cancelAction);
    }

    /**
     * Refresh contents.
     */

    public final void refresh()
    {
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
        // Name by which the window shows this page.
        return "remind";
    }

    /**
     * Return the default button.
     *
     * @return button
     */

    public final JButton getButton()
    {
        return yesButton;
    }
}

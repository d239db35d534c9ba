package app.licence;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Button panel.
 */

final class ButtonPanel
    extends JPanel
{
    /**
     * Constructor.
     *
     * @param window registration window
     */

    ButtonPanel(RegistrationWindow window)
    {
        // Buttons sit at the right edge, in the order addButton is called.
        setLayout(new FlowLayout(FlowLayout.RIGHT));
    }

    /**
     * Add a button.
     *
     * @param label button label
     * @param listener listener
     * @return button
     */

    final JButton addButton(String label, ActionListener listener)
    {
        JButton button = new JButton(label);

        // Clicking a button does not take focus from the field being edited, such as the key
        // field. The button is returned so a page can keep it as its default.
        button.setRequestFocusEnabled(false);
        button.addActionListener(listener);
        add(button);

        return button;
    }
}

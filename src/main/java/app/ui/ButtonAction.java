package app.ui;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * Action of a toggle of the tool bar, shared by its buttons.
 */
abstract class ButtonAction extends AbstractAction {
    private AbstractButton[] buttons;

    /**
     * @param name action text
     * @param tooltip tool tip text
     * @param mnemonic mnemonic key, or null
     * @param accelerator key stroke that toggles the buttons
     * @param buttons buttons that perform this action
     * @param selected initial state of the buttons
     */
    ButtonAction(String name, String tooltip, Integer mnemonic, KeyStroke accelerator,
                 AbstractButton[] buttons, Boolean selected) {
        super(name);
        putValue(SHORT_DESCRIPTION, tooltip);
        putValue(ACCELERATOR_KEY, accelerator);
        if (mnemonic != null)
            putValue(MNEMONIC_KEY, mnemonic);
        this.buttons = buttons;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setAction(this);
            buttons[i].setSelected(selected.booleanValue());
        }
    }

    /** Sets the selected state of all the buttons. */
    final void setButtonsSelected(boolean selected) {
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setSelected(selected);
    }
}

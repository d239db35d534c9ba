package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Close the owning window.
 */
final class ButtonCloseAction extends AbstractAction {
    private final Integer closeMnemonic = new Integer(KeyEvent.VK_C);
    private ButtonBarPanel owner;

    /**
     * Build the close button.
     *
     * @param p the panel owning the window
     */
    ButtonCloseAction(ButtonBarPanel p) {
        super("Close");
        owner = p;
        putValue(AbstractAction.MNEMONIC_KEY,
                closeMnemonic);
    }

    public final void actionPerformed(ActionEvent e) {
        // The window is hidden before the handler runs, as CloseHandler.handleClose expects.
        owner.window.setVisible(false);
        owner.handler.handleClose();
    }
}

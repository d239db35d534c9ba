package app.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hides a window; bound to its Close button and to Esc.
 */
final class CloseAction extends AbstractAction {
    private Window window;

    CloseAction(String name, Window window) {
        super(name);
        this.window = window;
    }

    public final void actionPerformed(ActionEvent e) {
        window.setVisible(false);
    }
}

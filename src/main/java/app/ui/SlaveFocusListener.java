package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Checks a page against its model whenever one of its controls acts.
 */
final class SlaveFocusListener implements ActionListener {
    private BasePanel panel;

    SlaveFocusListener(BasePanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.updateState();
    }
}

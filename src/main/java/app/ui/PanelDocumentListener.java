package app.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks a page against its model whenever one of its texts is edited.
 */
final class PanelDocumentListener implements DocumentListener {
    private BasePanel panel;

    PanelDocumentListener(BasePanel panel) {
        this.panel = panel;
    }

    public final void insertUpdate(DocumentEvent e) {
        panel.updateState();
    }

    public final void removeUpdate(DocumentEvent e) {
        panel.updateState();
    }

    public final void changedUpdate(DocumentEvent e) {
        panel.updateState();
    }
}

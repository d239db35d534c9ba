/*
 * Toggle action for packet tracing: each click saves the button's selected state as the trace
 * setting, marks all bound buttons to match, and switches the packet logger on or off accordingly.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

final class TraceToggleAction extends ButtonAction {
    private FrontEnd owner;

    TraceToggleAction(FrontEnd f, String name, String tooltip, Integer mnemonic, KeyStroke keystroke, AbstractButton[] abstractbuttons, Boolean initialState) {
        super(name, tooltip, mnemonic, keystroke, abstractbuttons, initialState);
        owner = f;
    }

    @Override
    public final String toString() {
        return "TraceAction";
    }

    public final void actionPerformed(ActionEvent actionevent) {
        boolean selected = ((AbstractButton) actionevent.getSource()).isSelected();
        // The setting is saved first, so the config store is updated before the buttons and logger
        // change.
        AppState.getConfigStore().setEnableTrace(selected);
        setButtonsSelected(selected);

        if (selected) {
        	AppState.getPacketLogger().setEnabled(true);
        } else {
        	AppState.getPacketLogger().setEnabled(false);
        }
    }
}

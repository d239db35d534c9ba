/*
 * Applies the slave editor's changes when its button fires. On success the editor is reset, and
 * the status bar is cleared in either case.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditActionListener implements ActionListener {
	private SlaveEditor editor;

	EditActionListener(SlaveEditor dialog) {
		this.editor = dialog;
	}

	@Override
	public final String toString() {
		return "EditActionListener";
	}

	public final void actionPerformed(ActionEvent e) {

		if (editor.applySlaves(0)) {
			editor.reset();
			editor.toolbar.clearAsync();
		}

		// Clear the message once done.
		AppState.getStatusBar().clearAsync();
	}
}

package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <P>ShowWindowListener shows the About box of the main menu bar.</p>
 */
final class ShowWindowListener implements ActionListener
{
	private MainMenuBar owner;

	ShowWindowListener(MainMenuBar owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		// The dialog is created on first use and then reused, so it keeps its state between
		// showings.
		if (owner.aboutDialog == null)
			owner.aboutDialog = new AboutDialog(owner.frame, owner.settings);
		owner.aboutDialog.setVisible(true);
	}
}

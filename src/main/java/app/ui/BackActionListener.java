package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * <p>Handler for when the back button is pressed.</p>
 */
final class BackActionListener implements ActionListener {
	private HelpNavigator navigator;
	BackActionListener(HelpNavigator helpPanel) {
		this.navigator = helpPanel;
	}

	public final void actionPerformed(ActionEvent e) {
		if (navigator.forwardStack.size() <= 0) {
			return;
		}

		if (navigator.forwardStack.size() == 1) {
			navigator.backButton.setEnabled(false);
		}

		navigator.backStack.push(navigator.currentPage);
		navigator.homeStack.push(navigator.scrollPosition);
		navigator.forwardButton.setEnabled(true);

		navigator.currentPage = (String)navigator.forwardStack.pop();
		navigator.scrollPosition = (Integer)navigator.historyStack.pop();
		try {
			navigator.loadPage(navigator.currentPage, navigator.scrollPosition);
		} catch (IOException ie) {

		}
	}
}

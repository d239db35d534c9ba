/*
 * Moves the help navigator back one page. The current page and scroll position are pushed onto the
 * forward stacks, then the top of the back stacks is popped and loaded.
 */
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
		if (navigator.backStack.size() <= 0) {
			return;
		}

		// With one entry left, this press empties the back stack, so Back is disabled first.
		if (navigator.backStack.size() == 1) {
			navigator.backButton.setEnabled(false);
		}

		// Pages and positions are kept on parallel stacks and must be pushed and popped together
		// to stay paired.
		navigator.forwardStack.push(navigator.currentPage);
		navigator.forwardPositions.push(navigator.scrollPosition);
		navigator.forwardButton.setEnabled(true);

		navigator.currentPage = (String)navigator.backStack.pop();
		navigator.scrollPosition = (Integer)navigator.backPositions.pop();
		try {
			navigator.loadPage(navigator.currentPage, navigator.scrollPosition);
		} catch (IOException ie) {

		}
	}
}

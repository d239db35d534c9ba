package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Help button action showing the help page of the panel's handler.
 */
final class ButtonHelpAction extends AbstractAction {

	/**
	 * MNEMONIC_KEY expects the key code as an Integer; 'H' gives the Alt+H shortcut.
	 */
	private final Integer mnemonic = new Integer('H');
	private ButtonBarPanel owner;

	/**
	 * Construct button action.
	 *
	 * @param pane callback
	 */
	ButtonHelpAction(ButtonBarPanel pane){
		super("Help");
		owner = pane;
		putValue(Action.MNEMONIC_KEY, mnemonic);
	}

	/**
	 * Display current help page.
	 *
	 * @param e action trigger
	 */
	public final void actionPerformed(ActionEvent e) {
	    // The page is looked up on each click, so it follows whatever handler the owner holds at
	    // that moment.
	    AppState.getHelpWindow().
		showPage(owner.handler.getHelpPage());
	}
}

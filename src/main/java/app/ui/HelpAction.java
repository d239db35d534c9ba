package app.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action that shows the help page of its owner frame.
 */
public final class HelpAction extends AbstractAction
	{

  private final Integer mnemonic = new Integer('H');
	private Window owner;
	private AppState manager;

	/**
	 * Construct help menu action.
	 *
	 */
	HelpAction()
		{
		super("HelpManual");
		putValue(Action.MNEMONIC_KEY, mnemonic);
		}

	/**
	 * Construct action for user interface artifact.
	 *
	 * @param owner frame whose help page is shown
	 * @param manager app context
	 * @param name label for menu or button
	 */
	HelpAction(String name, Window owner,
			AppState manager)
		{
		super(name);
		this.owner = owner;
		this.manager = manager;
		}

	/**
	 * Show the owner frame's help page.
	 *
	 * @param event action trigger
	 */
	public final void actionPerformed(ActionEvent event)
		{
		// With no owner the main frame's page is used. A non-null owner must be a FrontEnd, or the
		// cast throws ClassCastException.
		AppState.getHelpWindow().
				showPage((owner != null ? (FrontEnd)owner : AppState.getMainFrame()).getHelpPage());
		}
	}

package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/** Listener for raising existing auxiliary window */
final class WindowRaiseListener implements ActionListener
{
	/** parent register table */
	private RegisterTable parent;

	/**
	  * Create listener
	  * @param what register table
	  */
	WindowRaiseListener(RegisterTable what)
	{
		this.parent = what;
	}

	/**
	  * Implement ActionListener
	  * @param ae action event to process
	  */
	public final void actionPerformed(ActionEvent ae)
	{
		// row is read but does not affect what is shown.
		int row = parent.getSelectedRow();
		int col = parent.getSelectedColumn();
		// only the window column raises the window
		if (col != 6)
		{
			return;
		}

		// getDialog must return a JFrame. Setting NORMAL restores it from iconified or maximized
		// before raising.
		PreferencesDialog manager = parent.context.getPreferencesDialog();
		((JFrame)PreferencesDialog.getDialog()).setExtendedState(JFrame.NORMAL);
		// A visible dialog only gets its default row selected. A hidden one is shown first, then
		// selected.
		if (PreferencesDialog.isDialogVisible())
		{
			manager.selectRow(manager.getDefaultRow());
		}
		else
		{
			manager.showDialog(true);
			manager.selectRow(manager.getDefaultRow());
		}
		// Raised last, so the window comes forward after it has been shown.
		PreferencesDialog.getDialog().toFront();
	}
}

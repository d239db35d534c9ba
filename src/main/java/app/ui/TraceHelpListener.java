/*
 * Opens the help page of the trace that owns the dialog, reading its helpUrl each time Help is
 * pressed.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TraceHelpListener implements ActionListener
	{
	private TraceDialog dialog;

	TraceHelpListener(TraceDialog m, AutoScrollTrace owner)
		{
		dialog = m;
		}

	public final void actionPerformed(ActionEvent e)
		{
		AppState.getHelpWindow().showPage(dialog.owner.helpUrl);
		}
	}

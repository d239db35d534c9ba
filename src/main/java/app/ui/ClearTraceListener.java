/*
 * Empties the text area of the trace that owns the dialog, then calls trimLines on that trace with
 * zero.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearTraceListener implements ActionListener
	{
	private TraceDialog dialog;

	ClearTraceListener(TraceDialog m, AutoScrollTrace owner)
		{
		dialog = m;
		}

	public final void actionPerformed(ActionEvent e)
		{
		dialog.owner.textArea.setText("");
		AutoScrollTrace.trimLines(dialog.owner, 0);
		}
	}

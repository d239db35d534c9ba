/*
 * Hides the trace dialog when Close is pressed; it is not disposed, so its text remains.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseTraceListener implements ActionListener
	{
	private TraceDialog dialog;

	CloseTraceListener(TraceDialog m, AutoScrollTrace owner)
		{
		dialog = m;
		}

	public final void actionPerformed(ActionEvent e)
		{
		dialog.setVisible(false);
		}
	}

/*
 * Makes the trace dialog visible when its menu item fires, reaching it through the trace object
 * kept by the application state.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowTraceListener implements ActionListener
	{
	private MainMenuBar owner;

	ShowTraceListener(MainMenuBar m)
		{
		owner = m;
		}

	public final void actionPerformed(ActionEvent e)
		{
		AutoScrollTrace trace = AppState.getTrace();
		trace.traceListener.setVisible(true);
		}
	}

package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Listener for Close button
  */
final class DialogCloseListener implements ActionListener
{
	/**
	  * Create object
	  */
	DialogCloseListener(HelpNavigator browser)
	{
	}

	/**
	  * Implement ActionListener
	  * @param ae action event
	  */
	public final void actionPerformed(ActionEvent ae)
	{
		// Hides rather than disposes the shared help window, so it can be shown again. The browser
		// argument is not kept.
		HelpNavigator.helpWindow.setVisible(false);
	}
}

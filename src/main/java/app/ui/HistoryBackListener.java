package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
  * Load previous page.
  */
final class HistoryBackListener implements ActionListener
{
	/** controlling browser */
	private HelpNavigator parent;

	/**
	  * Create object
	  * @param parent parent
	  */
	HistoryBackListener(HelpNavigator parent)
	{
		this.parent = parent;
	}

	/**
	  * Implement ActionListener interface
	  * @param ae action
	  */
	public final void actionPerformed(ActionEvent ae)
	{
		String target;
		int place;

		// An empty forward stack means there is nowhere to go.
		if (parent.forwardStack.size() <= 0)
		{
			return;
		}

		// disable the forward stack button
		if (parent.forwardStack.size() == 1)
		{
			parent.forwardButton.setEnabled(false);
		}

		// update the forward button
		parent.backStack.push(parent.currentPage);
		parent.backButton.setEnabled(true);

		// update the forward stacks for URL and scrolling position
		parent.backPositions.push(parent.scrollPosition);
		target = (String)parent.forwardStack.pop();

		// update the current for URL and scrolling position
		parent.currentPage = target;
		place = ((Integer)parent.forwardPositions.pop()).intValue();
		parent.scrollPosition = place;

		// now load the page
		try
		{
			// A load failure is ignored, but history has already moved to target.
			parent.loadPage(target, place);
		}
		catch (IOException ie)
		{
			// ignored
		}
	}
}

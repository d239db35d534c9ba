package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.CycleControl;

/**
  * Listener for OK button
  */
final class SlaveSelectListener implements ActionListener
{
	/** parent */
	private SlaveSelectPanel panel;
	/** top level data store */
	private AppState context;

	/**
	  * Create object
	  */
	SlaveSelectListener(SlaveSelectPanel panel, AppState context)
	{
		this.panel = panel;
		this.context = context;
	}

	/**
	  * Implement ActionListener
	  * @param ae action event
	  */
	public final void actionPerformed(ActionEvent ae)
	{
		String thisSlave = (String)panel.slaveCombo.getSelectedItem();
		// null when the combo has no entries; nothing is deleted.
		if (thisSlave == null)
		{
			return;
		}

		// Checked only when assertions are enabled.
		assert(CycleControl.countActiveRegisters() > 0);
		// Deletes every register. The selected slave only decides whether this runs.
		CycleControl.deleteAllRegisters();
		AppState.getStatusBar().clearAsync();
	}
}

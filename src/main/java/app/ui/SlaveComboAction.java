package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.calc.DataSource;

/**
  * Action for combo box changes.
  */
final class SlaveComboAction extends ComboListener
{
	/**
	  * Create action listener.
	  * @param parent owning panel
	  * @param action panel to update
	  * @param combo combo box
	  * @param registry initial data model
	  * @param bar status bar
	  */
	SlaveComboAction(
		BasePanel parent, BasePanel action, JComboBox combo,
		DataSource registry, StatusBar bar)
	{
		// parent is not stored or passed on; ComboListener gets only action, combo, registry and
		// bar.
		super(action, combo, registry, bar);
	}

	/**
	  * Implement ActionListener interface
	  * @param ae action event
	  */
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		// Behaves exactly like ComboListener.
		super.actionPerformed(ae);
	}
}

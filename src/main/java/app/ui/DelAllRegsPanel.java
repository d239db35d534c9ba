package app.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.calc.EventHub;
import app.calc.DataControl;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

/**
  * UI panel for deleting all registers
  */
class DelAllRegsPanel extends BasePanel
{
	/** label describing the action */
	private JLabel label;
	/** action listener for ok button */
	private ActionListener actionListener;
	/** URL for help system */
	private String helpUrl = "editsets.html#delallereg";

	/**
	  * Create panel.
	  */
	DelAllRegsPanel(
		JFrame parent, String name, String topic, Window window, AppState c)
	{
		super(name, topic, window, c);
		label = new JLabel(messages.getString("delalleregs_lab"));
		actionListener = new ResetAction(this, c);
		buttons.addActionListener(actionListener);
		// OK stays disabled until listeners enable it.
		buttons.setOkEnabled(1, false);
		setName("panel");
		// Both calls only toggle the label, so the label starts disabled.
		setEnabledState(false, 1);
		setComponentEnabled(false, null);
		
		JPanel panel = GuiFactory.createPaddedPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		panel.setLayout(layout);
		GuiFactory.setFilledCellConstraints(constraints, 0, 0, 0, 1, 1,
			0.5, 0.5, 5, 5, 19);
		layout.setConstraints(label, constraints);
		panel.add(label);

		add(panel, "North");
		add(buttons, "Center");
		add(toolbar, "South");

		// Listen for deletions and changes to the model
		DataControl.addListener(
			new ComboBoxListListener(this, null, c, AppState.getSettings()));
		EventHub.addListener(new ServeModeListener(this, AppState.getSettings(), c));
	}

	/**
	  * Return URL for help system
	  */
	@Override
	public final String getHelpPage()
	{
		return helpUrl;
	}

	/**
	  * Enable/disable panel subcomponents
	  */
	@Override
	public final void setEnabledState(boolean set, int action)
	{
		// action is not used; only the label is affected.
		label.setEnabled(set);
	}

	/**
	  * Enable/disable selected panel subcomponent
	  */
	@Override
	public final void setComponentEnabled(boolean set, JComponent c)
	{
		// c is not used; the label is the only subcomponent toggled.
		label.setEnabled(set);
	}
}

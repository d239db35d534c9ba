/*
 * Panel with a slave combo and an OK button whose listener deletes all registers. The constructor
 * builds a one-row grid of label and combo, starts both disabled, and registers listeners with
 * SlaveSettings, CycleControl and EventHub. The overridden methods decide the enabled state.
 * setEnabledState and setComponentEnabled touch the combo and label only in multi-slave
 * simulation. enableAction and updateSlaveState call enableAll or disableAll from the slave count,
 * the active register count and whether slaves are running or masters are being served.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.calc.EventHub;
import app.calc.CycleControl;
import app.calc.SlaveSettings;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

/**
  * Containing panel for slave selection.
  */
public class SlaveSelectPanel extends BasePanel
{
	/** label for selection combo */
	private JLabel slaveLabel;
	/** combo for selecting a slave in simulation mode */
	JComboBox slaveCombo;
	/** action listener for ok button */
	private ActionListener actionListener;
	/** URL for help system */
	private String helpUrl = "editsets.html#delallreg";
	/** size of combo box */
	private Dimension comboSize = new Dimension(140, 18);

	// ===========================================================
	//                     Constructor
	// -----------------------------------------------------------

	/**
	  * Construct panel.
	  */
	SlaveSelectPanel(JFrame parent, String name, String topic, Window window, AppState c)
	{
		super(name, topic, window, c);
		slaveLabel = new JLabel(messages.getString("slaveid_lab"));
		// setComponentEnabled and attachComponent recognise this combo by the component name
		// "slaves".
		slaveCombo = GuiFactory.createComboBox(
			"slaves",
			null,
			-1,
			null,
			slaveLabel,
			messages.getString("seldelreg_tp"),
			83,
			null);
		slaveCombo.setPreferredSize(comboSize);
		slaveCombo.addActionListener(new SlaveComboAction(
			this, this, slaveCombo, AppState.getEventRegistry(), toolbar));
		// The OK listener deletes all registers when a slave is selected. The button starts
		// disabled.
		actionListener = new SlaveSelectListener(this, c);
		buttons.addActionListener(actionListener);
		buttons.setOkEnabled(1, false);

		JPanel namePanel = GuiFactory.createPaddedPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		namePanel.setLayout(layout);
		// The same constraints object is reused for both cells, which works because
		// GridBagLayout.setConstraints stores a copy. The label goes in column 0 and the combo in
		// column 1.
		GuiFactory.setFilledCellConstraints(constraints, 0, 0, 0, 1, 1,
			0.5, 0.5, 5, 5, 19);
		layout.setConstraints(slaveLabel, constraints);
		GuiFactory.setFilledCellConstraints(constraints, 1, 0, 0, 1, 1,
			0.5, 0.5, 5, 5, 19);
		layout.setConstraints(slaveCombo, constraints);

		namePanel.add(slaveLabel);
		namePanel.add(slaveCombo);
		add(namePanel, "North");
		add(buttons, "Center");
		add(toolbar, "South");
		// Combo and label stay disabled until an enable call in multi-slave simulation turns them
		// on.
		slaveCombo.setEnabled(false);
		slaveLabel.setEnabled(false);
		// "panel" is the other component name setComponentEnabled accepts.
		setName("panel");
		
		// Listen for deletions and changes to the model
		SlaveSettings.addChangeListener(
			new ComboBoxListListener(this, slaveCombo, c, AppState.getEventRegistry()));
		// With a null combo, this listener reacts to register changes against the register store
		// rather than updating a list.
		CycleControl.addListener(
			new ComboBoxListListener(this, null, c, AppState.getRegisters()));
		EventHub.addListener(new ServeModeListener(this, AppState.getEventRegistry(), c));
	}

	// ===========================================================
	//                 Override parent's protected methods
	// -----------------------------------------------------------

	/**
	  * Return URL for help system
	  */
	@Override
	public final String getHelpPage()
	{
		return helpUrl;
	}

	/**
	 * @see app.ui.BasePanel#enableAllButtons()
	 */
	@Override
	public final void enableAllButtons()
	{
	}

	/**
	 * @see app.ui.BasePanel#enableAction()
	 */
	@Override
	public final void enableAction()
	{
		// No active registers means nothing on the panel should be usable.
		if (CycleControl.countActiveRegisters() == 0)
		{
			disableAll();
			return;
		}
		enableAll();
	}

	/**
	 * @see app.ui.BasePanel#setEnabledState(boolean, int)
	 */
	@Override
	public final void setEnabledState(boolean set, int action)
	{
		// Only action codes 0 and 2 are handled. Outside multi-slave simulation even these change
		// nothing.
		if (!(action == 0 || action == 2))
		{
			return;
		}
		if (AppState.isModMultiSim())
		{
			slaveCombo.setEnabled(set);
			slaveLabel.setEnabled(set);
			return;
		}
	}

	/**
	  * Enable/disable components.
	  */
	@Override
	public final void setComponentEnabled(boolean set, JComponent c)
	{
		if (c == null)
		{
			return;
		}
		// The component must have a name, or getName().equals throws a NullPointerException. Any
		// name other than "slaves" or "panel" is rejected.
		if (!(c.getName().equals("slaves") || c.getName().equals("panel")))
		{
			throw new IllegalArgumentException("Unknown component in this panel");
		}
		if (AppState.isModMultiSim())
		{
			slaveCombo.setEnabled(set);
			slaveLabel.setEnabled(set);
			return;
		}
	}

	/**
	  * Update state for specified component
	  */
	@Override
	public final void attachComponent(JComponent c)
	{
		// A null component means a general refresh and is treated like the slave combo.
		if (c == null)
		{
			updateSlaveState();
			return;
		}
		if (c.getName().equals("slaves"))
		{
			updateSlaveState();
			return;
		}
		throw new IllegalArgumentException("unknown :" + c.getName());
	}

	private void updateSlaveState()
	{
		// Both stores must report the same slave count; this is checked only when assertions are
		// enabled.
		assert(CycleControl.getSlaveCount() ==
			SlaveSettings.getSlaveCount());

		// check whether any slaves present
		if (CycleControl.getSlaveCount() == 0)
		{
			// if no slaves, don't show
			disableAll();
			// Execution continues. With no active registers the else branch below calls disableAll
			// a second time.
			assert(CycleControl.countActiveRegisters() == 0);
		}

		// check whether any registers are active
		if (CycleControl.countActiveRegisters() > 0)
		{
			// if there are registers, show if not running or connected
			if ((!AppState.getNotifier().isRunningSlaves()) &&
					(!AppState.getNotifier().isServingMasters()))
			{
				// Enabled only with active registers while neither running slaves nor serving
				// masters. For example, 3 active registers while serving masters gives disableAll.
				enableAll();
			}
			else
			{
				disableAll();
			}
		}
		else
		{
			disableAll();
		}
	}
}

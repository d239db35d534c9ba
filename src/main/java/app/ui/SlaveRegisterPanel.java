package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.calc.EventHub;
import app.calc.Register;
import app.calc.CycleControl;
import app.calc.SlaveSettings;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

/**
 * Panel for selecting a slave and a register address.
 * <ul>
 * <li> SlaveID: combo box for selecting a SlaveID, to make it the current SlaveID. </li>
 * <li> Register address: combo box for selecting a register address. </li>
 * </ul>
 *
 */
public class SlaveRegisterPanel extends BasePanel
{
    private JLabel slaveLabel; 		  // label for slave combo box.
    JComboBox slaveCombo;    // combobox containing available slave id values.
    private JLabel regLabel;        // label for register address combo.
    JComboBox regCombo;      // combobox containing available register address values.

    private ActionListener listener5; // listener for the button.

    private String helpTopic = "editsets.html#delreg";
    private Dimension fieldSize = new Dimension(140, 18);

    private SlaveSettings slaveTable;

    /**
     * Panel for deleting registers from a slave.
     * @param frame  manages edit panels
     * @param title  panel title
     * @param description  panel description
     * @param helpBar  display tooltips about buttons in the panel.
     * @param app  parent application
     */
    SlaveRegisterPanel(JFrame frame, String title, String description, Window helpBar, AppState app)
    {
        super(title, description, helpBar, app);
        this.slaveTable = AppState.getEventRegistry();

        // slave id selection
        slaveLabel = new JLabel(messages.getString("slaveid_lab"));
        slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, slaveLabel, messages.getString("seledit_tp"), KeyEvent.VK_S, null);
        slaveCombo.setPreferredSize(fieldSize);

        // handle the select button action.
        listener5 = new DeleteRegisterListener(this);
        buttons.addActionListener(listener5);
        // The OK button starts disabled; enableAction and enableAllButtons turn it on once there
        // is something to act on.
        buttons.setOkEnabled(1, false);

        // register address selection
        regLabel = new JLabel(messages.getString("regaddr_lab"));
        regCombo = GuiFactory.createComboBox("regs", null, -1, null, regLabel, messages.getString("selregdel_tp"), KeyEvent.VK_R, null);
        regCombo.setPreferredSize(fieldSize);

        // set a selection handler for the slave combo
        slaveCombo.addActionListener(new SlaveComboAction(this, this, slaveCombo, AppState.getEventRegistry(), toolbar));

        // set a selection handler for the register combo
        regCombo.addActionListener(new ListComboAction(this, this, regCombo, AppState.getRegisters(), toolbar));

        // lay labels and combo boxes out in an overall panel
        JPanel panel = GuiFactory.createPaddedPanel();

        GridBagLayout layout  = new GridBagLayout();
        GridBagConstraints  gbc = new GridBagConstraints();

        panel.setLayout(layout);
        GuiFactory.setFilledCellConstraints(gbc, 0, 0, 0, 1, 1, 0.0D, 0.0D, 5, 5, 19);
        layout.setConstraints(slaveLabel, gbc);
        GuiFactory.setFilledCellConstraints(gbc, 1, 0, 0, 1, 1, 0.0D, 0.0D, 5, 5, 19);
        layout.setConstraints(slaveCombo, gbc);
        GuiFactory.setFilledCellConstraints(gbc, 0, 1, 0, 1, 1, 0.0D, 0.9D, 5, 5, 19);
        layout.setConstraints(regLabel, gbc);
        GuiFactory.setFilledCellConstraints(gbc, 1, 1, 0, 1, 1, 0.0D, 0.9D, 5, 5, 19);
        layout.setConstraints(regCombo, gbc);

        panel.add(slaveLabel);
        panel.add(slaveCombo);
        panel.add(regLabel);
        panel.add(regCombo);

        add(panel, BorderLayout.NORTH);
        add(buttons, BorderLayout.CENTER);

        // disable after adding to the layout.
        add(toolbar, BorderLayout.SOUTH);
        // The slave combo starts disabled; setEnabledState and setComponentEnabled enable it only
        // in multi-sim mode.
        slaveCombo.setEnabled(false);
        slaveLabel.setEnabled(false);

        // Register controls start disabled because regCombo is still empty and setControlsEnabled
        // asserts that it has items when enabling.
        setControlsEnabled(false);

        // add listener so the combo is updated when a select was made on the menu
        SlaveSettings.addChangeListener(
                new ComboBoxListListener(this, this.slaveCombo, this.app, this.slaveTable));

        CycleControl.addListener(
                new ComboBoxListListener(this, this.regCombo, this.app, AppState.getRegisters()));

        EventHub.addListener(
                new ServeModeListener(this, AppState.getEventRegistry(), this.app));
    }


    /**
     * Return the help URL for this panel.
     * @return the help URL for this panel.
     */
    @Override
    public final String getHelpPage() {
        return helpTopic;
    }


    /**
     * Enable this panels selection button.
     * This occurs if there are active registers.
     */
    @Override
    public final void enableAction()
    {
        boolean enabled = true;
        // Based on the active register count, while enableAllButtons uses the combo's item count;
        // the two can differ until attachComponent reloads the combo.
        if (CycleControl.countActiveRegisters() == 0) {
            enabled = false;
        }
        buttons.setOkEnabled(1, enabled);
    }


    /**
     * Enable the panels selection button or disable it depending on the register combo.
     * The button is enabled only if the register combo box has entries.
     */
    @Override
    public final void enableAllButtons()
    {
        boolean enabled = true;
        if (regCombo.getItemCount() == 0) {
            enabled = false;
        }
        buttons.setOkEnabled(1, enabled);
    }


    /**
     * Enable or disable controls on the panel.
     * @param enabled  true to enable, false to disable.
     * @param ttable  target mode.
     */
    @Override
    public final void setEnabledState(boolean enabled, int ttable)
    {
        // Mode 0 touches only the slave controls, mode 1 only the register controls, mode 2 both;
        // other values change nothing.
        switch (ttable)
        {
        case 0:
        	if (AppState.isModMultiSim()) {
        		slaveCombo.setEnabled(enabled);
        		slaveLabel.setEnabled(enabled);
        	}
        	break;
        case 1:
        case 2:
            if (ttable == 2)
            {
                if (AppState.isModMultiSim()) {
                    slaveCombo.setEnabled(enabled);
                    slaveLabel.setEnabled(enabled);
                }

                // no registers to select.
                if (regCombo.getItemCount() == 0) {
                    // Forced off even when enabling, since setControlsEnabled must not enable an
                    // empty combo.
                    setControlsEnabled(false);
                    break;
                }
            }
            setControlsEnabled(enabled);
            break;
        }
    }


    /**
     * Enable or disable controls for the given component type.
     * @param enabled  true to enable, false to disable.
     * @param comp  component type.
     */
    @Override
    public final void setComponentEnabled(boolean enabled, JComponent comp)
    {
        // Dispatches on the component name: "panel" affects both combos, "regs" only the register
        // controls, and other names are ignored here, while attachComponent throws for them.
        if (comp.getName().equals("slaves")) {
        	if (AppState.isModMultiSim()) {
	            this.slaveCombo.setEnabled(enabled);
	            slaveLabel.setEnabled(enabled);
        	}
        	return;
        }

        if (comp.getName().equals("regs") || comp.getName().equals("panel")) {
        	if (comp.getName().equals("panel") && AppState.isModMultiSim()) {
	            slaveCombo.setEnabled(enabled);
	            slaveLabel.setEnabled(enabled);
        	}
            setControlsEnabled(enabled);
            return;
        }
    }


    /**
     * Update combo box from shared data model.
     * @param comp  the component type to update.
     */
    @Override
    public final void attachComponent(javax.swing.JComponent comp)
    {
        if (comp.getName().equals("slaves"))
        {
            // start with an empty combo box.
            regCombo.removeAllItems();

            // Clearing first means loadRegisters fills an empty list, so repeated calls don't
            // duplicate addresses.
            this.repaint();
            this.revalidate();

            assert(CycleControl.getSlaveCount() == SlaveSettings.getSlaveCount());

            // no slave id's = nothing in registers.
            if (CycleControl.getSlaveCount() == 0) {
                // There is no return here; loadRegisters then finds nothing, and the check below
                // disables the controls again.
                assert(slaveCombo.getItemCount() == 0);
                assert(CycleControl.countActiveRegisters() == 0);

                this.setControlsEnabled(false);
                this.disableAll();
            }

            // if there are register entries to add setup stuff else get out
            if (!loadRegisters() || AppState.getNotifier().isServingMasters() || AppState.getNotifier().isRunningSlaves()) {
                // Controls also stay disabled while serving masters or running slaves, even if
                // registers were loaded into the combo.
                this.setControlsEnabled(false);
                this.disableAll();
                return;
            }

            this.setControlsEnabled(true);
            this.enableAll();
        }
        else if (!comp.getName().equals("regs")) {
            // "regs" needs no reload and passes silently; any other name throws.
            throw new IllegalArgumentException("unknown :" + comp.getName());
        }
    }


    /**
     * Enable or disable combo boxes and associated labels for register address.
     * @param enabled  true to enable, false to disable.
     */
    private void setControlsEnabled(boolean enabled)
    {
        // Callers must make sure regCombo has items before enabling; with assertions on, enabling
        // an empty combo fails here.
        assert(!enabled || regCombo.getItemCount() > 0);
        regCombo.setEnabled(enabled);
        regLabel.setEnabled(enabled);
    }


    /**
     * Load registers from shared data model and attach it to combo box.
     * @return True if there's at least 1 register entry, false otherwise.
     */
    private boolean loadRegisters()
    {
        // Adds one entry per active register, in CycleControl index order, as the decimal address;
        // haveregs is true exactly when the count is positive.
        int len = CycleControl.countActiveRegisters();
        boolean haveregs = false;
        Register reg;

        // add the register address of each active register.
        for (int i = 0; i < len; i++) {
            reg = CycleControl.getRegisterAt(i);
            String register = String.valueOf(reg.getAddress());
            regCombo.addItem(register);
            haveregs = true;
        }

        this.repaint();
        this.revalidate();
        return haveregs;
    }
}

/*
 * Builds a Swing panel where the user picks a slave id from a combo box and deletes that slave.
 * The constructor lays out the label and combo above the shared button bar and toolbar, and
 * registers listeners on the combo, the buttons, the slave settings and the event hub. The combo
 * and label start disabled; the two enabling methods turn them on or off only while AppState
 * reports multi-sim mode. deleteSlave parses the chosen id, passes it to the event registry and
 * reports it on the toolbar.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.calc.EventHub;
import app.calc.SlaveSettings;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

/**
 * Panel for choosing a slave id and deleting that slave.
 */
public class DeleteSlavePanel extends BasePanel {
    private JLabel slaveLabel;
    JComboBox slaveCombo;
    private ActionListener slaveListener;
    private String helpPage = "editsets.html#delslave";
    private Dimension comboSize = new Dimension(140, 18);
    private ResourceBundle bundle = AppState.getSecondaryBundle();

    DeleteSlavePanel(JFrame frame, String name, String title, Window window, AppState context) {
        super(name, title, window, context);
        this.slaveLabel = new JLabel(this.bundle.getString("slaveid_lab"));
        // Created with the label and a tooltip from the secondary bundle, with S as its key
        // mnemonic.
        this.slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, this.slaveLabel, this.bundle.getString("delslave_tp"), KeyEvent.VK_S, null);
        this.slaveCombo.setPreferredSize(this.comboSize);
        this.slaveCombo.addActionListener(new ComboListener(this, this.slaveCombo, AppState.getEventRegistry(), this.toolbar));
        this.slaveListener = new PortSelectListener(this, context);
        this.buttons.addActionListener(this.slaveListener);
        // The OK action starts disabled, so nothing can be deleted before a selection exists.
        this.buttons.setOkEnabled(1, false);
        JPanel panel = GuiFactory.createPaddedPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout(layout);
        // Label goes in column 0 and combo in column 1 of row 0, with equal weights.
        GuiFactory.setFilledCellConstraints(constraints, 0, 0, 0, 1, 1, 0.5, 0.5, 5, 5, 19);
        layout.setConstraints(this.slaveLabel, constraints);
        GuiFactory.setFilledCellConstraints(constraints, 1, 0, 0, 1, 1, 0.5, 0.5, 5, 5, 19);
        layout.setConstraints(this.slaveCombo, constraints);
        panel.add(this.slaveLabel);
        panel.add(this.slaveCombo);
        this.add(panel, "North");
        this.add(this.buttons, "Center");
        this.add(this.toolbar, "South");
        // Disabled until the mode allows editing
        this.slaveCombo.setEnabled(false);
        this.slaveLabel.setEnabled(false);
        // Listens for slave settings changes and is given the combo, so the list can follow them.
        SlaveSettings.addChangeListener(new ComboBoxListListener(this, this.slaveCombo, context, AppState.getEventRegistry()));
        EventHub.addListener(new ServeModeListener(this, AppState.getEventRegistry(), context));
    }

    @Override
    public final String getHelpPage() {
        return this.helpPage;
    }

    @Override
    public final void setEnabledState(boolean enabled, int index) {
        // Both arguments are ignored; combo and label always switch together, and only in
        // multi-sim mode.
        if (AppState.isModMultiSim()) {
            this.slaveCombo.setEnabled(enabled);
            this.slaveLabel.setEnabled(enabled);
        }

    }

    @Override
    public final void setComponentEnabled(boolean enabled, JComponent component) {
        if (AppState.isModMultiSim()) {
            this.slaveCombo.setEnabled(enabled);
            this.slaveLabel.setEnabled(enabled);
        }

    }

    public final void deleteSlave(String slaveId) {
        // Throws NumberFormatException for non-numeric text or values outside -32768..32767, e.g.
        // "300" parses but "40000" does not.
        short id = Short.parseShort(slaveId);
        AppState.getEventRegistry().deleteSlave("delete", id);
        this.toolbar.showInfo(this.bundle.getString("delslave_i") + "[" + slaveId + "]");
    }
}

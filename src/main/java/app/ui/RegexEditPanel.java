/*
 * Lets the user pick a slave and one of its registers from two combo boxes and edit that
 * register's expression in a text area. Button 1 of the inherited button panel is enabled only
 * when the trimmed text differs from the stored expression. reset loads the selected register into
 * currentEntry, and enableAction and updateState compare against it. The constructor registers
 * listeners for the slave list, the register list and serve mode, and changes come back through
 * attachComponent, setEnabledState and setComponentEnabled. All selection and editing controls
 * start disabled.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.calc.EventHub;
import app.calc.Register;
import app.calc.CycleControl;
import app.calc.SlaveSettings;
import app.convert.RegexSyntaxException;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

/**
 * Edit regex for registers
 */
public class RegexEditPanel extends BasePanel {
    private JLabel slaveLabel;
    JComboBox slaves;
    private JLabel regLabel;
    JComboBox regs;
    private ActionListener slaveListener;
    private String helpPage = "editsets.html#editregexpr";
    /**
     * Set by reset from the selected slave and register. The comparisons treat a null entry, or
     * one without an expression, as the empty string.
     */
    Register currentEntry;
    JTextArea exprText;
    private javax.swing.JLabel statusLabel;
    private Dimension textSize = new Dimension(300, 80);
    private Dimension comboSize = new Dimension(140, 18);
    private javax.swing.JScrollPane textScroll;
    private ResourceBundle messages3;
    private SlaveSettings slaveStore = AppState.getEventRegistry();

    /**
     * Constructor.
     *
     * @param frame the owning frame
     * @param title the title of the window
     * @param helpLabel the help label
     * @param window the control window
     * @param state application state
     */
    RegexEditPanel(JFrame frame, String title, String helpLabel, Window window, AppState state)  {
        super(title, helpLabel, window, state);
        messages3 = AppState.getSecondaryBundle();

        statusLabel = new javax.swing.JLabel(messages3.getString("reg_stat"));
        statusLabel.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_E);
        exprText = new JTextArea("", 5, 30);
        exprText.setLineWrap(true);
        exprText.setWrapStyleWord(true);
        // Edits to the expression go to the inherited documentListener, so typing can re-evaluate
        // the button state.
        exprText.getDocument().addDocumentListener(documentListener);
        exprText.setToolTipText(messages3.getString("exprreg_tp"));
        textScroll = new javax.swing.JScrollPane(exprText);
        textScroll.setPreferredSize(new Dimension(textSize));
        textScroll.setVerticalScrollBarPolicy(JScrollPane
                .VERTICAL_SCROLLBAR_ALWAYS);
        // Ties the label's E mnemonic to the text area, so the mnemonic moves focus into exprText.
        statusLabel.setLabelFor(exprText);

        slaveLabel = new JLabel(messages3.getString("slaveid_lab"));
        slaves = GuiFactory.createComboBox("slaves",
                null, -1, null, slaveLabel,
                messages3.getString("seledit_tp"), KeyEvent.VK_S, null);
        slaves.setPreferredSize(comboSize);

        slaveListener = new RefreshListener(this);
        // Button 1 starts disabled and is enabled only once the text differs from a stored
        // expression.
        buttons.addActionListener(slaveListener);
        buttons.setOkEnabled(1, false);

        regLabel = new JLabel(messages3.getString("regaddr_lab"));
        regs = GuiFactory.createComboBox("regs", null, -1,
                null, regLabel, messages3.getString("selregedit_tp"), KeyEvent.VK_R, null);
        regs.setPreferredSize(comboSize);

        slaves.addActionListener(new ComboActionListener(this, this,
                slaves, AppState.getEventRegistry(), toolbar));
        regs.addActionListener(new ComboActionListener(this, this,
                regs, AppState.getRegisters(), toolbar));

        JPanel panel = GuiFactory.createPaddedPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        /* layout */
        panel.setLayout(layout);
        // insets2 leaves 20 pixels below the register row, and insets3 indents the status label 20
        // pixels from the left.
        Insets insets = new java.awt.Insets(3, 0, 5, 0);
        Insets insets2 = new java.awt.Insets(0, 0, 20, 0);
        Insets insets3 = new java.awt.Insets(0, 20, 5, 0);
        Insets insets4 = new java.awt.Insets(0, 0, 5, 0);

        GuiFactory.setCellConstraintsWithInsets(constraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5,
                5, insets);
        layout.setConstraints(slaveLabel, constraints);

        GuiFactory.setCellConstraintsWithInsets(constraints, 1, 0, 0, 1, 1, 0.0, 0.0, 5,
                5, insets);
        layout.setConstraints(slaves, constraints);

        GuiFactory.setCellConstraintsWithInsets(constraints, 0, 1, 0, 1, 1, 0.0, 0.0, 5,
                5, insets2);
        layout.setConstraints(regLabel, constraints);

        GuiFactory.setCellConstraintsWithInsets(constraints, 1, 1, 0, 1, 1, 0.0, 0.0, 5,
                5, insets2);
        layout.setConstraints(regs, constraints);

        GuiFactory.setCellConstraintsWithInsets(constraints, 0, 2, 0, 1, 1, 0.0, 0.9, 5,
                5, insets3);
        layout.setConstraints(statusLabel, constraints);

        GuiFactory.setCellConstraintsWithInsets(constraints, 1, 2, 0, 3, 1, 0.0, 0.9, 5,
                5, insets4);
        layout.setConstraints(textScroll, constraints);

        panel.add(slaveLabel);
        panel.add(slaves);

        panel.add(regLabel);
        panel.add(regs);

        panel.add(statusLabel);
        panel.add(textScroll);

        add(panel, java.awt.BorderLayout.NORTH);
        add(buttons, java.awt.BorderLayout.CENTER);
        add(toolbar, java.awt.BorderLayout.SOUTH);

        // disable until we know how many slaves we have
        slaves.setEnabled(false);
        slaveLabel.setEnabled(false);
        // The register combo, its label, the status label and the text area are disabled together
        // with the slave controls.
        setRegisterControlsEnabled(false);

        // add listeners for slave list
        SlaveSettings.addChangeListener(new ComboBoxListListener(this, slaves,
                app, slaveStore));

        // add listeners for register list
        CycleControl.addListener(new ComboBoxListListener(this, regs, app,
                AppState.getRegisters()));

        // add listener for changes in serve mode
        EventHub.addListener(new ServeModeListener(
                this,
                AppState.getEventRegistry(), app));
    }

    /**
     * Get the help page name for this panel.
     * @return the help page name.
     */
    @Override
    public final String getHelpPage() {
        return helpPage;
    }

    /**
     * Populate the fields in this panel.
     */
    @Override
    public final void reset() {
        // Both selections are strings holding numbers, such as register addresses added by
        // populateRegisters, and are parsed back before the lookup.
        String slave = (String) slaves.getSelectedItem();
        String register = (String) regs.getSelectedItem();
        int regIndex = regs.getSelectedIndex();

        // A lookup happens only when a register is selected; otherwise the text is cleared.
        if (register != null && regIndex != -1) {
            try {
                // With register "12" and slave "3" selected, this asks CycleControl for register
                // 12 of slave 3.
                currentEntry = CycleControl.getRegisterOfSlave(Integer.
                    parseInt(register), Short.parseShort(slave));
            } catch (RegexSyntaxException rse) {
                assert false;
            }
            // A register without an expression shows an empty text area rather than a stale one.
            if (!currentEntry.isExpression()) {
                exprText.setText("");
            } else {
                exprText.setText(currentEntry.getExpression());
            }
        } else {
            exprText.setText("");
        }
        disableAll();
    }

    /**
     * Disable button 1 of the button panel.
     */
    @Override
    public final void enableAllButtons() {
        buttons.setOkEnabled(1, false);
    }

    /**
     * Enable button 1 only when registers exist and the expression text
     * differs from the stored one.
     */
    @Override
    public final void enableAction() {
        String textValue = "";

        String altText = exprText.getText().trim();

        // With no active registers the button stays off whatever has been typed.
        if (CycleControl.countActiveRegisters() == 0) {
            buttons.setOkEnabled(1, false);
        } else {
            // With stored expression "x*2", typing " x*2 " trims to an equal string and disables
            // the button, while "x*3" enables it. Empty text against a register with no expression
            // also disables it.
            if (currentEntry != null && currentEntry.isExpression()) {
                textValue = currentEntry.getExpression();
            }

            if (!altText.equals(textValue)) {
                buttons.setOkEnabled(1, true);
            } else {
                buttons.setOkEnabled(1, false);
            }
        }
    }

    /**
     * Reset the toolbar, then enable button 1 only when the register list is
     * not empty and the expression text differs from the stored one.
     */
    @Override
    public final void updateState() {
        String comp = "";
        String textValue = exprText.getText().trim();

        // The toolbar is cleared before the button state is recomputed.
        toolbar.clearAsync();

        // Unlike enableAction, this tests how many entries the register combo holds rather than
        // how many registers CycleControl reports as active.
        if (regs.getItemCount() == 0) {
            buttons.setOkEnabled(1, false);
        } else {
            if (currentEntry != null && currentEntry.isExpression()) {
                comp = currentEntry.getExpression();
            }

            if (!textValue.equals(comp)) {
                buttons.setOkEnabled(1, true);
            } else {
                buttons.setOkEnabled(1, false);
            }
        }
    }

    /**
     * Change the enabled state of the UI widgets.
     * @param enabled true if enabled
     * @param source value indicating source
     */
    @Override
    public final void setEnabledState(boolean enabled, int source) {
        // Source 0 affects the slave controls, 1 the register controls and 2 both; any other value
        // changes nothing.
        switch (source) {
            case 0: {
                // Slave controls change state only in multi-sim mode; otherwise they keep whatever
                // state they already have.
                if (AppState.isModMultiSim()) {
                    slaves.setEnabled(enabled);
                    slaveLabel.setEnabled(enabled);
                }
                break;
            }
            case 1: {
                setRegisterControlsEnabled(enabled);
                break;
            }
            case 2: {
                if (AppState.isModMultiSim()) {
                    slaves.setEnabled(enabled);
                    slaveLabel.setEnabled(enabled);
                }
                // An empty register list keeps the register controls disabled even when enabled is
                // true.
                if (regs.getItemCount() == 0) {
                    setRegisterControlsEnabled(false);
                } else {
                    setRegisterControlsEnabled(enabled);
                 }
                break;
            }
        }
    }

    /**
     * Change the enabled state of the UI elements.
     *
     * @param enabled is true if enabled
     * @param source the source of the call
     */
    @Override
    public final void setComponentEnabled(boolean enabled,
        JComponent source) {
        // Dispatches on the component's name, and names other than these three are ignored. Unlike
        // source 2 in setEnabledState, "panel" enables the register controls even when the
        // register list is empty.
        if (source.getName().equals("slaves")) {
            if (AppState.isModMultiSim()) {
                slaves.setEnabled(enabled);
                slaveLabel.setEnabled(enabled);
            }
        } else if (source.getName().equals("regs")) {
            setRegisterControlsEnabled(enabled);
        } else if (source.getName().equals("panel")) {
            if (AppState.isModMultiSim()) {
                slaves.setEnabled(enabled);
                slaveLabel.setEnabled(enabled);
            }
            setRegisterControlsEnabled(enabled);
        }
    }

    /**
     * When UI contents change this call is triggered.
     *
     * @param component to attach to
     */
    @Override
    public final void attachComponent(JComponent component) {
        // A slave-list change rebuilds the register list from scratch, so old addresses and text
        // never survive it.
        if (component.getName().equals("slaves")) {
            regs.removeAllItems();
            exprText.setText("");
            repaint();
            revalidate();

            // Checks that both components agree on the slave count.
            assert CycleControl.getSlaveCount() == SlaveSettings.getSlaveCount();

            // With no slaves, the controls are disabled here. populateRegisters then adds nothing
            // and returns false, so they stay disabled below.
            if (CycleControl.getSlaveCount() == 0) {
                assert slaves.getItemCount() == 0;

                assert CycleControl.countActiveRegisters() == 0;

                setRegisterControlsEnabled(false);
                disableAll();
            }

            // Register controls are enabled only when at least one register was added and the
            // application is neither running slaves nor serving masters.
            if (populateRegisters() && !AppState.getNotifier().isRunningSlaves()
                                && !AppState.getNotifier().isServingMasters()) {
                setRegisterControlsEnabled(true);
            } else {
                setRegisterControlsEnabled(false);
            }

            disableAll();
        } else if (component.getName().equals("regs")) {
            // nothing to do
        } else {
            // Any name other than "slaves" or "regs" is rejected with an exception.
            throw new IllegalArgumentException("unknown :" + component.getName());
        }
    }

    /**
     * Enable or disable all register controls.
     *
     * @param enabled determines enabled state
     */
    private void setRegisterControlsEnabled(boolean enabled) {
        // The status label and the text area follow the register combo, so nothing can be edited
        // without a selectable register.
        regs.setEnabled(enabled);
        regLabel.setEnabled(enabled);
        statusLabel.setEnabled(enabled);
        exprText.setEnabled(enabled);
    }

    /**
     * Populate the register list.
     *
     * @return whether any register was added
     */
    private boolean populateRegisters() {
        boolean changed = false;
        // Adds one entry per active register, for indices 0 to count minus 1, without clearing
        // first. attachComponent clears the list before calling this.
        int count = CycleControl.countActiveRegisters();

        for (int i = 0; i < count; i++) {
            Register reg = CycleControl.getRegisterAt(i);
            // An address of 100 is stored as "100", which reset later turns back into a number
            // with Integer.parseInt.
            regs.addItem(String.valueOf(reg.getAddress()));
            changed = true;
        }

        repaint();
        revalidate();
        // Returns true exactly when count was greater than zero.
        return changed;
    }

    /**
     * Test an expression against the one stored in a register.
     *
     * @param text the string to compare
     * @param reg the register holding the stored expression
     * @return true if the strings are different
     */
    static boolean differs(String text, Register reg) {
        // Compares the text exactly, with no trimming, unlike enableAction and updateState, and
        // returns the negation of equals.
        if (text.equals(reg.getExpression())) {
            return false;
        }

        return true;
    }
}

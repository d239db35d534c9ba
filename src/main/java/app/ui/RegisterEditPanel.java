/*
 * Swing panel for entering a register definition: slave id, quantity, address, name, initial
 * value, data type, radix, a write flag and an expression. The constructor builds each control,
 * lays them out in a GridBagLayout grid above the inherited button row and toolbar, and starts
 * with the inputs disabled. Edits reach the inherited listeners, and updateState then calls
 * enableAction, which enables the OK button only when some field differs from its default.
 * writeRegister checks a register's address range against the selected model, and cloneRegisters
 * expands one pattern register into a run of evenly spaced copies.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.calc.EventHub;
import app.calc.Register;
import app.calc.SlaveSettings;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;
import app.modbus.error.ExtractionException;

/**
 * Panel for register editing.
 */
public final class RegisterEditPanel extends BasePanel {

    ResourceBundle bundle;
    private ResourceBundle strings;
    Register slave = null;
    JComboBox slaveCombo;
    JTextField qtyField;
    JTextField addressField;
    JTextField nameField;
    JTextField valueField;
    JComboBox typeCombo;
    JComboBox radixCombo;
    JCheckBox bymasterBox;
    JTextArea exprArea;
    private JLabel slaveLabel;
    private JLabel qtyLabel;
    private JLabel addressLabel;
    private JLabel nameLabel;
    private JLabel valueLabel;
    private JLabel typeLabel;
    private JLabel radixLabel;
    private JLabel writeLabel;
    private JLabel statusLabel;
    /**
     * Preferred size for the narrow inputs (slave, quantity, address, value, radix); longDim gives
     * the name field and type combo 40 more pixels of width at the same 18-pixel height.
     */
    private Dimension shortDim = new Dimension(100, 18);
    private Dimension longDim = new Dimension(140, 18);

    RegisterEditPanel(JFrame m, String string, String h, Window w, AppState context) {
        super(string, h, w, context);
        // Both bundles are read before any control is built, since every label, tooltip and combo
        // entry below is looked up from strings.
        bundle = AppState.getPrimaryBundle();
        strings = AppState.getSecondaryBundle();

        // Clicks on the button row go to a SaveActionListener that holds this panel.
        buttons.addActionListener(new SaveActionListener(this));
        JPanel all = GuiFactory.createPaddedPanel();
        all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));

            JPanel grid = new JPanel();
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            grid.setLayout(gridbag);

                slaveLabel = new JLabel(strings.getString("slaveid_lab"));
                slaveCombo = GuiFactory.createComboBox("slaves", null, -1, null, slaveLabel, strings.getString("seladdreg_tp"), KeyEvent.VK_S, null);
                slaveCombo.setPreferredSize(shortDim);
                // Slave selection changes are forwarded through DelegatingActionListener, which is
                // given this panel twice, the combo, the event registry and the toolbar.
                slaveCombo.addActionListener(new DelegatingActionListener(this, this, slaveCombo, AppState.getEventRegistry(), toolbar));
                qtyLabel = new JLabel(strings.getString("reg_qty"));
                // Each text field shares the inherited document listener, so any keystroke reaches
                // the change handling; quantity starts at 1 and value at 0, the same defaults
                // resetFields restores and enableAction tests for.
                qtyField = GuiFactory.createTextField(-1, "1", qtyLabel, strings.getString("qtyreg_tp"), 81, new EventListener[] {documentListener});
                qtyField.setPreferredSize(shortDim);
                addressLabel = new JLabel(strings.getString("reg_addr"));
                addressField = GuiFactory.createTextField(-1, "", addressLabel, strings.getString("addreg_tp"), 65, new EventListener[] {documentListener});
                addressField.setPreferredSize(shortDim);
                nameLabel = new JLabel(strings.getString("reg_name"));
                nameField = GuiFactory.createTextField(-1, "", nameLabel, strings.getString("namereg_tp"), 78, new EventListener[] {documentListener});
                nameField.setPreferredSize(longDim);
                valueLabel = new JLabel(strings.getString("reg_val"));
                valueField = GuiFactory.createTextField(-1, "0", valueLabel, strings.getString("valreg_tp"), 86, new EventListener[] {documentListener});
                valueField.setPreferredSize(shortDim);
                typeLabel = new JLabel(strings.getString("reg_type"));
                // Entries are 16- and 32-bit integer and 32- and 64-bit float with index 0
                // preselected; resetFields returns to index 0.
                typeCombo = GuiFactory.createComboBox("types",
                                                            new String[] {
                                                                strings.getString("reg_int16"),
                                                                strings.getString("reg_int32"),
                                                                strings.getString("reg_float32"),
                                                                strings.getString("reg_float64")
                                                            }, 0, null, typeLabel, strings.getString("typereg_tp"), 84, new EventListener[] {listener});
                typeCombo.setPreferredSize(longDim);
                radixLabel = new JLabel(strings.getString("reg_radix"));
                // Entries are radix 2, 8, 10 and 16 with index 2 (radix 10) preselected, which
                // resetFields restores.
                radixCombo = GuiFactory.createComboBox("radixes",
                                                             new String[] {
                                                                strings.getString("radix2"),
                                                                strings.getString("radix8"),
                                                                strings.getString("radix10"),
                                                                strings.getString("radix16")
                                                            }, 2, Boolean.FALSE, radixLabel, strings.getString("radixreg_tp"), 82, new EventListener[] {listener});
                radixCombo .setPreferredSize(shortDim);

                {
                    // The write checkbox is built inline: the listener array must hold exactly one
                    // ActionListener, otherwise IllegalArgumentException is thrown; with a second
                    // element the first listener is already attached when the exception is raised.
                    writeLabel = new JLabel(strings.getString("reg_write"));
                    String tooltip = strings.getString("writereg_tp");
                    EventListener[] listeners = new EventListener[] {listener};
                    String text = "By Master";
                    if (text == null) {
                        throw new IllegalArgumentException("Need text for label");
                    }
                    JCheckBox jcheckbox = new JCheckBox(text);
                    if (writeLabel == null) {
                        throw new IllegalArgumentException("Need text for label");
                    }
                    writeLabel.setLabelFor(jcheckbox);
                    jcheckbox.setToolTipText(tooltip);
                    writeLabel.setDisplayedMnemonic(87);
                    if (listeners != null) {
                        if (!(listeners[0] instanceof ActionListener)) {
                            throw new IllegalArgumentException("Need ActionListener");
                        }
                        jcheckbox.addActionListener((ActionListener) listeners[0]);
                        if (listeners.length > 1) {
                            throw new IllegalArgumentException("More than 1 listener");
                        }
                    }
                    bymasterBox = jcheckbox;
                }

                statusLabel = new JLabel(strings.getString("reg_stat"));
                statusLabel.setDisplayedMnemonic(KeyEvent.VK_E);
                // Five rows by thirty columns, wrapping at word boundaries; its document also
                // reports edits to the shared document listener.
                exprArea = new JTextArea("", 5, 30);
                exprArea.setLineWrap(true);
                exprArea.setWrapStyleWord(true);
                exprArea.getDocument().addDocumentListener(documentListener);
                exprArea.setToolTipText(strings.getString("exprreg_tp"));
                statusLabel.setLabelFor(exprArea);
                JScrollPane areaScrollPane = new JScrollPane(exprArea);
                // Keeping the vertical bar always shown stops the viewport width from changing
                // when the text grows past five lines.
                areaScrollPane
                    .setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

                // Insets are top, left, bottom, right: labels get a 20-pixel left indent, value
                // cells a 5-pixel top gap, the quantity row a 5-pixel bottom gap, and the title
                // row a 10-pixel bottom gap.
                Insets labelInsets = new Insets(5, 20, 1, 1);
                Insets insets = new Insets(5, 0, 1, 1);
                Insets qtyInsets = new Insets(0, 10, 5, 0);
                Insets addrInsets = new Insets(0, 0, 5, 0);
                Insets titleInsets = new Insets(3, 0, 10, 0);

                // One GridBagConstraints object is refilled for each component;
                // GridBagLayout.setConstraints stores a copy, so refilling c does not move
                // components already configured.
                GuiFactory.setCellConstraintsWithInsets(c, 0, 0, 0, 1, 1, 0.0D, 0.0D, 5, 5, titleInsets);
                gridbag.setConstraints(slaveLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 0, 0, 1, 1, 0.0D, 0.0D, 5, 5, titleInsets);
                gridbag.setConstraints(slaveCombo, c);
                GuiFactory.setCellConstraintsWithInsets(c, 0, 1, 0, 1, 1, 0.0D, 0.1D, 5, 5, qtyInsets);
                gridbag.setConstraints(qtyLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 1, 0, 1, 1, 0.0D, 0.1D, 5, 5, addrInsets);
                gridbag.setConstraints(qtyField, c);
                GuiFactory.setCellConstraintsWithInsets(c, 0, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, labelInsets);
                gridbag.setConstraints(addressLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, insets);
                gridbag.setConstraints(addressField, c);
                GuiFactory.setCellConstraintsWithInsets(c, 2, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, labelInsets);
                gridbag.setConstraints(nameLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 3, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, insets);
                gridbag.setConstraints(nameField, c);
                GuiFactory.setCellConstraintsWithInsets(c, 0, 3, 0, 1, 1, 0.0D, 0.0D, 5, 5, labelInsets);
                gridbag.setConstraints(valueLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 3, 0, 1, 1, 0.0D, 0.0D, 5, 5, insets);
                gridbag.setConstraints(valueField, c);
                GuiFactory.setCellConstraintsWithInsets(c, 2, 3, 0, 1, 1, 0.0D, 0.0D, 5, 5, labelInsets);
                gridbag.setConstraints(typeLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 3, 3, 0, 1, 1, 0.0D, 0.0D, 5, 5, insets);
                gridbag.setConstraints(typeCombo, c);
                GuiFactory.setCellConstraintsWithInsets(c, 0, 4, 0, 1, 1, 0.0D, 0.0D, 5, 5, labelInsets);
                gridbag.setConstraints(radixLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 4, 0, 1, 1, 0.0D, 0.0D, 5, 5, insets);
                gridbag.setConstraints(radixCombo, c);
                GuiFactory.setCellConstraintsWithInsets(c, 0, 5, 0, 1, 1, 0.0D, 0.0D, 5, 5, labelInsets);
                gridbag.setConstraints(writeLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 5, 0, 1, 1, 0.0D, 0.0D, 5, 5, insets);
                gridbag.setConstraints(bymasterBox, c);
                GuiFactory.setCellConstraintsWithInsets(c, 0, 6, 0, 1, 1, 0.0D, 0.5D, 5, 5, labelInsets);
                gridbag.setConstraints(statusLabel, c);
                GuiFactory.setCellConstraintsWithInsets(c, 1, 6, 0, 3, 1, 0.0D, 0.5D, 5, 5, insets);
                gridbag.setConstraints(areaScrollPane, c);

            // The order of add calls does not decide placement; each component lands where its
            // stored constraints put it.
            grid.add(slaveLabel);
            grid.add(qtyLabel);
            grid.add(addressLabel);
            grid.add(nameLabel);
            grid.add(valueLabel);
            grid.add(typeLabel);
            grid.add(radixLabel);
            grid.add(writeLabel);
            grid.add(statusLabel);
            grid.add(slaveCombo);
            grid.add(qtyField);
            grid.add(addressField);
            grid.add(nameField);
            grid.add(valueField);
            grid.add(typeCombo);
            grid.add(radixCombo);
            grid.add(bymasterBox);
            grid.add(areaScrollPane);

        all.add(grid);

        // The form goes to NORTH, the inherited button row to CENTER and the toolbar to SOUTH.
        add(all, BorderLayout.NORTH);
        add(buttons, BorderLayout.CENTER);
        add(toolbar, BorderLayout.SOUTH);

        // The slave selector starts disabled; setFieldsEnabled only changes it in multi-sim mode,
        // so in other modes it stays off.
        slaveLabel.setEnabled(false);
        slaveCombo.setEnabled(false);
        setName("panel");
        // The remaining inputs also start disabled until setEnabledState or setComponentEnabled
        // passes true.
        boolean flag = false;
        setFieldsEnabled(flag);
        // A ComboBoxListListener holding slaveCombo is registered for SlaveSettings changes, and a
        // ServeModeListener is added to EventHub; both keep references to this panel.
        SlaveSettings.addChangeListener(new ComboBoxListListener(this, slaveCombo, context, AppState.getEventRegistry()));
        EventHub.addListener(new ServeModeListener(this, AppState.getEventRegistry(), context));
    }

    @Override
public final String getHelpPage() {
        return "editsets.html#addreg";
    }

    @Override
public final void reset() {
        if (!window.isVisible() || slaveCombo.getItemCount() <= 0) {
            resetFields();
        }
    }

    /**
     * Restores the defaults the constructor sets, then disables button 1, because a form left at
     * its defaults has nothing to save.
     */
    public final void resetFields() {
        qtyField.setText("1");
        addressField.setText("");
        nameField.setText("");
        valueField.setText("0");
        typeCombo.setSelectedIndex(0);
        radixCombo.setSelectedIndex(2);
        bymasterBox.setSelected(false);
        exprArea.setText("");
        buttons.setOkEnabled(1, false);
    }

    @Override
public final void setEnabledState(boolean isEnabled, int key) {
        setFieldsEnabled(isEnabled);
    }

    @Override
public final void setComponentEnabled(boolean isEnabled, JComponent cmpnt) {
        setFieldsEnabled(isEnabled);
    }

    /**
     * Each label is toggled with its input so its greyed look matches the field; the slave pair is
     * touched only in multi-sim mode and otherwise keeps its state.
     */
    private void setFieldsEnabled(boolean status) {
        if (AppState.isModMultiSim()) {
            slaveLabel.setEnabled(status);
            slaveCombo.setEnabled(status);
        }

        qtyLabel.setEnabled(status);
        addressLabel.setEnabled(status);
        nameLabel.setEnabled(status);
        valueLabel.setEnabled(status);
        typeLabel.setEnabled(status);
        radixLabel.setEnabled(status);
        writeLabel.setEnabled(status);
        statusLabel.setEnabled(status);
        qtyField.setEnabled(status);
        addressField.setEnabled(status);
        nameField.setEnabled(status);
        valueField.setEnabled(status);
        typeCombo.setEnabled(status);
        radixCombo.setEnabled(status);
        bymasterBox.setEnabled(status);
        exprArea.setEnabled(status);
    }

    @Override
public final void enableAllButtons() {
        buttons.setOkEnabled(1, false);
    }

    @Override
public final void enableAction() {
        // Defaults are quantity 1, empty address and name, value 0, unchecked write box and empty
        // expression; type and radix count as default only when their selected items equal the
        // literal texts "Integer 16-bit" and "10". Example: typing 40 into the address makes
        // changed true, and clearing it with everything else at default makes it false.
        boolean changed =
            !(qtyField.getText().equals("1")
	    && addressField.getText().equals("")
	    && nameField.getText().equals("")
	    && valueField.getText().equals("0")
	    && typeCombo.getSelectedItem().equals("Integer 16-bit")
	    && radixCombo.getSelectedItem().equals("10")
	    && !bymasterBox.isSelected()
	    && exprArea.getText().equals(""));
        if (changed) {
            buttons.setOkEnabled(1, true);
        } else {
            buttons.setOkEnabled(1, false);
        }
    }

    @Override
public final void updateState() {
        // Runs after an edit: recomputes the OK button from the fields, then asks the toolbar to
        // clear its message.
        enableAction();
        toolbar.clearAsync();
    }

    /**
     * Returns 0 when the selected model accepts the range for slaveId, or -1 after showing the
     * ExtractionException message in the toolbar; other exceptions propagate, and the register
     * itself is not sent anywhere here.
     */
    final int writeRegister(Register reg, int slaveId) {
        int result = 0;
        try {
            int offset = reg.getAddress();
            // The register's type, converted by Register.toRegisterType, is what validateRange
            // receives as its count argument.
            int count = Register.toRegisterType(reg.getType());
            AppState.getEventRegistry().getSelectedModel().validateRange(offset, count, slaveId);
        } catch (ExtractionException ex) {
            for (int i = 0; i < SlaveSettings.getSlaveCount(); i++) {
                SlaveSettings.getSlave(i);
            }

            toolbar.showMessage(ex.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * Returns an array of qty registers beginning with pattern itself, or null once any copy's
     * address is rejected. qty must be at least 1: with 0 the regs[0] store throws
     * ArrayIndexOutOfBoundsException, and with 1 the loop is skipped and only pattern is returned.
     */
    final Register[] cloneRegisters(int qty, Register pattern, int step) {
        Register[] regs = new Register[qty];
        regs[0] = pattern;

        // each copy is placed step addresses after the previous one
        for (int i = 1; i < qty; i++) {
            // Since pattern is reassigned to the latest copy, offsets accumulate: pattern address
            // 100, step 2, qty 3 gives 100, 102, 104.
            int offset = pattern.getAddress() + step;
            Register nextreg = new Register();
            String wart = String.valueOf(offset);

            // The address is checked as text by InputValidator, which is also given the toolbar;
            // on success the other properties are copied from the previous register, and the
            // expression is resolved to a register by name through AppState while the name itself
            // is kept too.
            if (InputValidator.applyAddressLabel(wart, toolbar, nextreg)) {
                nextreg.setAddress(offset);
                nextreg.setName(pattern.getName());
                nextreg.setType(pattern.getType());
                nextreg.setRadix(pattern.getRadix());
                nextreg.setValue(pattern.getValue());
                nextreg.setExpression(AppState.getRegisterByName(pattern.getExpression()));
                nextreg.setExpressionName(pattern.getExpression());
                nextreg.setWriteable(pattern.isWriteable());
                nextreg.setSlaveId(pattern.getSlaveId());
            } else {
                nextreg = null;
            }

            // One rejected address discards the whole batch rather than returning a partially
            // filled array.
            if (nextreg == null) {
                regs = null;
                break;
            }

            regs[i] = nextreg;
            pattern = nextreg;
        }

        return regs;
    }
}

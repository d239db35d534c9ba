/*
 * Form page that adds a register: name and value text fields, type and radix combo boxes and a
 * multi-line status area, plus the base panel's buttons and toolbar. Edits reach the inherited
 * documentListener and listener, and enableAction turns the OK button (index 1) on only while some
 * input differs from its default. A SaveRegisterListener is attached to the buttons, and
 * addRegister passes a Register to DataControl.addEnv, showing any RegexSyntaxException on the
 * toolbar. The defaults (empty name, value "0", first type, third radix, empty status) are set in
 * the constructor, restored by reset and tested by enableAction, so all three places must agree.
 */
package app.ui;

import app.calc.DataControl;
import app.calc.EventHub;
import app.calc.Register;
import app.convert.RegexSyntaxException;
import app.listeners.ServeModeListener;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.EventListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class RegisterPanel extends BasePanel {
  JTextArea statusArea;

  Register settings;

  private JLabel statusLabel;

  private JLabel nameLabel;

  private JLabel valueLabel;

  private JLabel typeLabel;

  private JLabel radixLabel;

  private Dimension narrowSize;

  private Dimension wideSize;

  JComboBox typeCombo;

  JComboBox radixCombo;

  JTextField valueField;

  JTextField nameField;

  private String helpUrl;

  RegisterPanel(final JFrame parent, final String title, final String caption,
      final Window target, final AppState context) {
    super(title, caption, target, context);
    this.settings = null;
    this.nameLabel = new JLabel();
    this.narrowSize = new Dimension(100, 18);
    this.wideSize = new Dimension(140, 18);
    new Dimension(50, 18);
    new Dimension(300, 80);
    this.helpUrl = "editsets.html#addereg";
    // The save listener goes onto the button bar before the fields exist, so it may only read them
    // once an action fires.
    this.buttons.addActionListener(new SaveRegisterListener(this));
    // Entry order fixes the combo indices; index 0, the first entry, is the type that reset and
    // enableAction treat as the default.
    String[] types = {
        this.messages.getString("reg_int16"), this.messages.getString("reg_int32"),
        this.messages.getString("reg_float32"), this.messages.getString("reg_float64")
    };
    // Index 2, the radix10 entry, is the default selected in the constructor, restored by reset
    // and tested by enableAction.
    String[] radices = {
        this.messages.getString("radix2"), this.messages.getString("radix8"),
        this.messages.getString("radix10"), this.messages.getString("radix16")
    };
    final JPanel panel = GuiFactory.createPaddedPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    final JPanel fieldsPanel = new JPanel();
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    fieldsPanel.setLayout(layout);
    this.nameLabel = new JLabel(this.messages.getString("reg_name"));
    this.nameField = GuiFactory.createTextField(-1, null, this.nameLabel, this.messages
        .getString("nameprop_tp"), 78, new EventListener[] {
      this.documentListener
    });
    this.nameField.setPreferredSize(this.wideSize);
    this.valueLabel = new JLabel(this.messages.getString("reg_val"));
    // Starts at "0", the same text reset restores and enableAction treats as unchanged.
    this.valueField = GuiFactory.createTextField(-1, "0", this.valueLabel, this.messages
        .getString("valprop_tp"), 86, new EventListener[] {
      this.documentListener
    });
    this.valueField.setPreferredSize(this.narrowSize);
    this.typeLabel = new JLabel(this.messages.getString("reg_type"));
    this.typeCombo = GuiFactory.createComboBox("types", types, 0, null, this.typeLabel, this.messages
        .getString("typereg_tp"), 84, new EventListener[] {
      this.listener
    });
    this.typeCombo.setPreferredSize(this.wideSize);
    this.radixLabel = new JLabel(this.messages.getString("reg_radix"));
    this.radixCombo = GuiFactory.createComboBox("radixes", radices, 2, Boolean.FALSE, this.radixLabel,
        this.messages.getString("radixreg_tp"), 82, new EventListener[] {
          this.listener
        });
    this.radixCombo.setPreferredSize(this.narrowSize);
    this.statusLabel = new JLabel(this.messages.getString("reg_stat"));
    this.statusLabel.setDisplayedMnemonic(69);
    // Five rows by thirty columns, wrapping at word boundaries; its document also reports to
    // documentListener, so edits here reach the same listener as the text fields.
    this.statusArea = new JTextArea("", 5, 30);
    this.statusArea.setLineWrap(true);
    this.statusArea.setWrapStyleWord(true);
    this.statusArea.getDocument().addDocumentListener(this.documentListener);
    this.statusLabel.setLabelFor(this.statusArea);
    this.statusArea.setToolTipText(this.messages.getString("exprereg_tp"));
    final JScrollPane scroll = new JScrollPane(this.statusArea);
    scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    new Insets(0, 0, 10, 0);
    new Insets(0, 10, 5, 0);
    new Insets(0, 0, 5, 0);
    final Insets labelInsets = new Insets(5, 20, 1, 1);
    final Insets fieldInsets = new Insets(5, 0, 1, 1);
    // The argument pairs from (0,0) to (3,1) lay labels and fields out in four columns, name and
    // value on the first row and type and radix on the second; labelInsets give labels a 20-pixel
    // left gap that fieldInsets do not.
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 0, 0, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
    layout.setConstraints(this.nameLabel, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 1, 0, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets);
    layout.setConstraints(this.nameField, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 2, 0, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
    layout.setConstraints(this.valueLabel, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 3, 0, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets);
    layout.setConstraints(this.valueField, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 0, 1, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
    layout.setConstraints(this.typeLabel, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 1, 1, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets);
    layout.setConstraints(this.typeCombo, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 2, 1, 0, 1, 1, 0.0, 0.0, 5, 5, labelInsets);
    layout.setConstraints(this.radixLabel, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 3, 1, 0, 1, 1, 0.0, 0.0, 5, 5, fieldInsets);
    layout.setConstraints(this.radixCombo, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 0, 2, 0, 1, 1, 0.0, 0.5, 5, 5, labelInsets);
    layout.setConstraints(this.statusLabel, gridBagConstraints);
    GuiFactory.setCellConstraintsWithInsets(gridBagConstraints, 1, 2, 0, 3, 1, 0.0, 0.5, 5, 5, fieldInsets);
    layout.setConstraints(scroll, gridBagConstraints);
    // Constraints are stored before the components are added, and GridBagLayout places each by
    // those stored constraints, so the add order does not set the layout.
    fieldsPanel.add(this.nameLabel);
    fieldsPanel.add(this.valueLabel);
    fieldsPanel.add(this.typeLabel);
    fieldsPanel.add(this.radixLabel);
    fieldsPanel.add(this.statusLabel);
    fieldsPanel.add(this.nameField);
    fieldsPanel.add(this.valueField);
    fieldsPanel.add(this.typeCombo);
    fieldsPanel.add(this.radixCombo);
    fieldsPanel.add(scroll);
    panel.add(fieldsPanel);
    this.add(panel, "North");
    this.add(this.buttons, "Center");
    this.add(this.toolbar, "South");
    this.setName("panel");
    // Each construction registers a new ServeModeListener for this panel with the EventHub, along
    // with the app settings and context.
    EventHub.addListener(new ServeModeListener(this, AppState.getSettings(), context));
  }

  @Override
  public final String getHelpPage() {
    return this.helpUrl;
  }

  /**
   * Restores the constructor's defaults and disables the OK button, so a reopened page starts with
   * nothing to save.
   */
  @Override
  public final void reset() {
    this.nameField.setText("");
    this.valueField.setText("0");
    this.statusArea.setText("");
    this.typeCombo.setSelectedIndex(0);
    this.radixCombo.setSelectedIndex(2);
    this.buttons.setOkEnabled(1, false);
  }

  /**
   * Both enable hooks ignore their second argument and switch all ten labels and inputs together.
   */
  @Override
  public final void setEnabledState(final boolean enabled, final int index) {
    this.setControlsEnabled(enabled);
  }

  @Override
  public final void setComponentEnabled(final boolean enabled, final JComponent component) {
    this.setControlsEnabled(enabled);
  }

  /**
   * Only the form's labels and inputs change; the button bar and toolbar are left as they are.
   */
  private void setControlsEnabled(final boolean enabled) {
    this.nameLabel.setEnabled(enabled);
    this.valueLabel.setEnabled(enabled);
    this.typeLabel.setEnabled(enabled);
    this.radixLabel.setEnabled(enabled);
    this.statusLabel.setEnabled(enabled);
    this.nameField.setEnabled(enabled);
    this.valueField.setEnabled(enabled);
    this.typeCombo.setEnabled(enabled);
    this.radixCombo.setEnabled(enabled);
    this.statusArea.setEnabled(enabled);
  }

  @Override
  public final void enableAllButtons() {
    this.buttons.setOkEnabled(1, false);
  }

  @Override
  public final void updateState() {
    // The OK state is recomputed first, then the toolbar message is cleared asynchronously.
    this.enableAction();
    this.toolbar.clearAsync();
  }

  @Override
  public final void enableAction() {
    // The button is enabled only when some field differs from its default value
    boolean enabled = false;
    // Example: typing "5" in the value field makes it differ from "0" and enables the button;
    // setting it back to "0" disables it again, even though the field was edited.
    if (!this.nameField.getText().equals("") || !this.valueField.getText().equals("0")
        || this.typeCombo.getSelectedIndex() != 0
        || this.radixCombo.getSelectedIndex() != 2
        || !this.statusArea.getText().equals("")) {
      enabled = true;
    }
    if (enabled) {
      this.buttons.setOkEnabled(1, true);
    } else {
      this.buttons.setOkEnabled(1, false);
    }
  }

  /**
   * Returns 0 on success, and -1 after showing the regex error on the toolbar; exceptions other
   * than RegexSyntaxException pass to the caller. The second argument to addEnv is always false
   * here.
   */
  final int addRegister(final Register register) {
    try {
      DataControl.addEnv(register, false);
      return 0;
    } catch (RegexSyntaxException ex) {
      this.toolbar.showMessage(ex.getMessage());
      return -1;
    }
  }
}

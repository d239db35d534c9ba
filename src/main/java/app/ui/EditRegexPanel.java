/*
 * Builds the panel that edits the expression statement attached to a register, with a combo of
 * register names, a text area for the expression, and Apply buttons. reset loads the selected
 * register's expression into the text area. updateState and enableAction turn Apply on only when
 * the trimmed text differs from that stored expression, and the Apply listener writes the text
 * back. The expression field holds the register last looked up and is shared with that listener.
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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.calc.DataControl;
import app.calc.EventHub;
import app.calc.Register;
import app.convert.RegexSyntaxException;
import app.listeners.ComboBoxListListener;
import app.listeners.ServeModeListener;

/**
 * <p>EditRegexPanel: panel for editing the expression statement of the selected register.</p>
 */
public class EditRegexPanel extends BasePanel {
	private JLabel propertyLabel;
	JComboBox regCombo;
	private ActionListener comboListener;
	private String helpUrl = "editsets.html#editeregexpr";

	/**
	 * This is the register last looked up by name. It stays null until reset or the Apply listener
	 * sets it, which the null checks below allow for.
	 */
	Register expression;
	JTextArea expressionArea;
	private JLabel statusLabel;
	private Dimension areaSize = new Dimension(300,80);
	private Dimension comboSize = new Dimension(140,18);
	private JScrollPane scrollPane;

	EditRegexPanel(JFrame parent, String windowTitle, String helpURL, Window window, AppState settings) {
		super(windowTitle, helpURL, window, settings);

		statusLabel = new JLabel(messages.getString("reg_stat"));
		statusLabel.setDisplayedMnemonic(KeyEvent.VK_E);
		expressionArea = new JTextArea("", 5, 30);
		expressionArea.setLineWrap(true);
		expressionArea.setWrapStyleWord(true);
		// Edits in the area are reported to the document listener inherited from the base panel.
		expressionArea.getDocument().addDocumentListener(documentListener);
		expressionArea.setToolTipText(messages.getString("exprereg_tp"));
		statusLabel.setLabelFor(expressionArea);

		scrollPane = new JScrollPane(expressionArea);
		scrollPane.setPreferredSize(new Dimension(areaSize));
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		propertyLabel = new JLabel("Property Name:");
		regCombo = GuiFactory.createComboBox("regs", null, -1, null,
											 propertyLabel, messages.getString("seleregedit_tp"), 80, null);
		regCombo.setPreferredSize(comboSize);

		// Register listeners
		comboListener = new ApplyRegexListener(this);
		buttons.addActionListener(comboListener);
		// Apply starts disabled because nothing has been edited yet.
		buttons.setOkEnabled(1, false);

		regCombo.addActionListener(new RegisterComboAction(this, this, regCombo, AppState.getSettings(), toolbar));

		// Create layout
		JPanel inputPanel = GuiFactory.createPaddedPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		inputPanel.setLayout(gridbag);

		Insets inputInsets = new Insets(3, 0, 5, 0);
		Insets wideInsets = new Insets(0, 0, 20, 0);
		Insets narrowInsets = new Insets(0, 20, 5, 0);
		Insets nextLineInsets = new Insets(0, 0, 5, 0);

		GuiFactory.setCellConstraintsWithInsets(c, 0, 0, 0, 1, 1, 0, 0, 5, 5, wideInsets);
		gridbag.setConstraints(propertyLabel, c);
		GuiFactory.setCellConstraintsWithInsets(c, 1, 0, 0, 1, 1, 0, 0, 5, 5, wideInsets);
		gridbag.setConstraints(regCombo, c);
		GuiFactory.setCellConstraintsWithInsets(c, 0, 1, 0, 1, 1, 0, 0.9, 5, 5, narrowInsets);
		gridbag.setConstraints(statusLabel, c);
		GuiFactory.setCellConstraintsWithInsets(c, 1, 1, 0, 3, 1, 0, 0.9, 5, 5, nextLineInsets);
		gridbag.setConstraints(scrollPane, c);

		inputPanel.add(propertyLabel);
		inputPanel.add(regCombo);
		inputPanel.add(statusLabel);
		inputPanel.add(scrollPane);

		this.add(inputPanel, BorderLayout.NORTH);
		this.add(buttons, BorderLayout.CENTER);
		this.add(toolbar, BorderLayout.SOUTH);

		// All controls start disabled.
		setEnabledState(false, 1);
		setComponentEnabled(false, null);

		DataControl.addListener(new ComboBoxListListener(this, regCombo, app, AppState.getSettings(), 1));
		EventHub.addListener(new ServeModeListener(this, AppState.getSettings(), app));
	}

	@Override
	public final String getHelpPage() {
		return helpUrl;
	}

	@Override
	public final void reset() {
		String regName = (String)regCombo.getSelectedItem();
		int selected = regCombo.getSelectedIndex();
		// A null name or an index of -1 means nothing is selected, which leaves the text area
		// empty.
		if (regName != null && selected != -1) {
			try {
				this.expression = DataControl.findEnv(regName);
			} catch (RegexSyntaxException rex) {
				// Name binding error and a programming error.
				assert(false);
			}

			// A register without an expression shows an empty area, so blank text compares equal
			// to it in updateState.
			if (expression.isExpression() == false) {
				expressionArea.setText("");
			} else {
				expressionArea.setText(expression.getExpression());
			}
		} else {
			expressionArea.setText("");
		}
		disableAll();
	}

	@Override
	public final void setEnabledState(boolean enabled, int bypassKey) {
		// The bypass key is not consulted; all four controls follow enabled.
		regCombo.setEnabled(enabled);
		propertyLabel.setEnabled(enabled);
		statusLabel.setEnabled(enabled);
		expressionArea.setEnabled(enabled);
	}

	@Override
	public final void setComponentEnabled(boolean enabled, JComponent bypassComponent) {
		// As above, the bypass component is not consulted.
		regCombo.setEnabled(enabled);
		propertyLabel.setEnabled(enabled);
		statusLabel.setEnabled(enabled);
		expressionArea.setEnabled(enabled);
	}

	@Override
	public final void enableAllButtons() {
		// Apply stays off here; updateState and enableAction turn it on when the text differs.
		buttons.setOkEnabled(1, false);
	}

	@Override
	public final void updateState() {
		String oldValue = "";
		String newValue = expressionArea.getText().trim();
		toolbar.clearAsync();

		// If no registers are defined then disable Apply button and return.
		if (regCombo.getItemCount() == 0) {
			// An empty combo means there is no register to apply the text to.
			buttons.setOkEnabled(1, false);
			toolbar.clearAsync();
			return;
		}

		// A register that carries no expression compares as the empty string, so clearing its text
		// keeps Apply disabled.
		if (expression != null && expression.isExpression()) {
			oldValue = expression.getExpression();
		}

		// The text is trimmed before comparing, so surrounding spaces alone do not enable Apply: "
		// a+b " against "a+b" leaves it off.
		if (newValue.equals(oldValue)) {
			buttons.setOkEnabled(1, false);
		} else {
			buttons.setOkEnabled(1, true);
		}
	}

	@Override
	public final void enableAction() {
		// Repeats the check in updateState and reaches the same Apply state.
		String oldValue = "";
		String newValue = expressionArea.getText().trim();
		toolbar.clearAsync();

		// If no registers are defined then disable Apply button and return.
		if (regCombo.getItemCount() == 0) {
			buttons.setOkEnabled(1, false);
			return;
		}

		if (expression != null && expression.isExpression()) {
			oldValue = expression.getExpression();
		}

		if (newValue.equals(oldValue)) {
			buttons.setOkEnabled(1, false);
			return;
		}

		buttons.setOkEnabled(1, true);
	}

	// Static utilities

	static boolean isDifferent(String newValue, Register reg ) {
		// The stored expression is compared without trimming; both callers pass text that is
		// already trimmed.
		if (newValue.equals(reg.getExpression())) {
			return false;
		} else {
			return true;
		}
	}
}

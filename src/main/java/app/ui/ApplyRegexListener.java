/*
 * Applies the trimmed text of the expression area to the register selected in the combo box. It
 * looks the register up again by name and stops if the text matches the register's current
 * expression or the validator does not apply the statement. Otherwise it refreshes that register's
 * table row, disables Apply and clears the status bar. The panel's expression field is shared
 * state that this listener both reads and writes.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.DataControl;
import app.convert.ExpressionException;
import app.convert.RegexSyntaxException;

/**
 * <p>Applies the edited expression to the selected register.</p>
 */
final class ApplyRegexListener implements ActionListener {
   	private EditRegexPanel panel;
   	ApplyRegexListener(EditRegexPanel panel) {
   		this.panel = panel;
   	}
   	public final void actionPerformed(ActionEvent evt) {

		String newValue = panel.expressionArea.getText().trim();
		String property = (String)panel.regCombo.getSelectedItem();

		try {
			// The register is fetched again by the selected name, so the comparison below uses its
			// current expression.
			panel.expression = DataControl.findEnv(property);
		} catch (RegexSyntaxException rex) {
		}
		if (EditRegexPanel.isDifferent(newValue, panel.expression) == false ) {
			return;
		}

		// Apply the value to the register.
		try {
			// A false result means the statement was not applied, so the table and buttons are
			// left as they are.
			if (InputValidator.applyStatement(newValue, panel.toolbar, (short)0, panel.expression) == false) {
				return;
			}
		} catch (ExpressionException expex) {
		}

		int index = 0;
		try {
			// The register's position is found by name so that only its row is redrawn.
			index = DataControl.findEnvIndex(panel.expression.getName());
		} catch (RegexSyntaxException rex) {
			throw new IllegalStateException(rex.getMessage(), rex);
		}
		FrontEnd.getSlaveModel().fireTableRowsUpdated(index, index);

		panel.buttons.setOkEnabled(1, false);

		AppState.getStatusBar().clearAsync();
	}
}

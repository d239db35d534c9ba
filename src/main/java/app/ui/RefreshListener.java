/*
 * Applies the panel's expression to the register picked by the slave and register combo boxes,
 * then repaints that register's row. The register is looked up on each press and kept as the
 * panel's current entry. If the expression matches the register's own, or applyStatement returns
 * false, nothing is repainted.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.CycleControl;
import app.convert.ExpressionException;
import app.convert.RegexSyntaxException;

/**
 * Apply the edited expression to the selected register of the selected slave
 * and refresh its table row.
 *
 */
final class RefreshListener implements ActionListener
	{
	private RegexEditPanel panel;

	RefreshListener(RegexEditPanel panel)
		{
		this.panel = panel;
		}

	public final void actionPerformed(ActionEvent e)
		{
		final String expr = panel.exprText.getText().trim();

		// Both combo boxes must hold numeric text; otherwise parsing throws NumberFormatException
		// out of this listener.
		final short sid = Short.parseShort((String)panel.slaves.getSelectedItem());

		final int mid = Integer.parseInt((String)panel.regs.getSelectedItem());

		try
			{
			panel.currentEntry = CycleControl.getRegisterOfSlave(mid, sid);
			}
		catch (RegexSyntaxException se)
			{
			}

		// Nothing to do unless the expression differs from the register's.
		//
		if ( !RegexEditPanel.differs( expr , panel.currentEntry ) )
			{
			return;
			}
		try
			{
			if ( !InputValidator.applyStatement(expr, panel.toolbar, sid, panel.currentEntry     ) )
				{
				return;
				}
			}
		catch (ExpressionException ee)
			{
			}
		final int row;
		try
			{
			row = CycleControl.getRegisterPosition(mid, sid);
			}
		catch (RegexSyntaxException pe)
			{
			throw new IllegalArgumentException(pe.getMessage());
			}
		final RegisterTableModel tm = FrontEnd.getRegisterModel(sid);
		// Only this single row is refreshed. The OK button is then disabled and the status bar
		// cleared.
		tm.fireTableRowsUpdated(row, row);
		panel.buttons.setOkEnabled(1, false);
		AppState.getStatusBar().clearAsync();
		}
	}

/*
 * On a property change carrying a register address, repaints the table. If the table shows the
 * selected slave's registers, it then selects that address's row, or clears the selection when the
 * address is empty.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.calc.SlaveSettings;

/**
 * Follows the selected register in the register table of the selected
 * slave.
 */
final class SelectionListener implements PropertyChangeListener {
    private RegisterTable table;

    SelectionListener(RegisterTable table) {
        this.table = table;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        String address = (String) e.getNewValue();
        table.revalidate();
        table.repaint();
        if (table.getRegisterModel() != FrontEnd.getRegisterModel(SlaveSettings.getSelectedId()))
            return;
        if (address.equals("")) {
            table.clearSelection();
            return;
        }
        int row = table.getSelectedRow();
        // Skips a row that already shows this address as selected, so the selection is not reset
        // needlessly.
        if (row == -1 || !table.getValueAt(row, 0).toString().equals(address))
            table.selectRow(Integer.parseInt(address));
    }
}

package app.ui;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import app.calc.CycleControl;
import app.calc.Register;
import app.calc.SortedEntryList;

/**
 * The registers of one slave, a row each: address, name, value, type,
 * radix, RW (written by master) and whether it has a statement.
 */
public final class RegisterTableModel extends AbstractTableModel {

    /** False while the simulation runs or masters are served. */
    boolean enabled = true;
    /**
     * Only the slave id is kept, and the list is looked up on each call, so the table follows
     * lists that a merge replaces.
     */
    private short slaveId;
    private StatusBar statusBar;

    private String[] columnNames;

    /**
     * JTable shows Boolean columns as check boxes and right-aligns Integer columns.
     */
    private Class[] columnClasses = {
        Integer.class, String.class, String.class, String.class,
        String.class, Boolean.class, Boolean.class};

    RegisterTableModel(short slaveId, StatusBar statusBar) {
        this.slaveId = slaveId;
        this.statusBar = statusBar;
        String[] keys = {"reg_addr", "reg_name", "reg_val", "reg_type", "reg_radix", "reg_write", "reg_stat"};
        columnNames = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            columnNames[i] = AppState.getSecondaryBundle().getString(keys[i]);
    }

    /** @return the registers of this model's slave, or null */
    private SortedEntryList registers() {
        ArrayList slaves = CycleControl.getSlaves();
        for (int i = 0; i < slaves.size(); i++) {
            SortedEntryList slave = (SortedEntryList) slaves.get(i);
            if (slave.getSlaveId() == slaveId)
                return slave;
        }
        return null;
    }

    private Register getRegister(int row) {
        // Valid only while this slave is in CycleControl; otherwise registers() returns null.
        return registers().getEntry(row);
    }

    public final int getColumnCount() {
        return columnNames.length;
    }

    public final int getRowCount() {
        SortedEntryList slave = registers();
        // A slave that is not in CycleControl shows no rows.
        return slave == null ? 0 : slave.size();
    }

    public final String getColumnName(int column) {
        return columnNames[column];
    }

    public final Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public final Object getValueAt(int row, int column) {
        Register reg = getRegister(row);
        switch (column) {
            case 0:
                return Integer.valueOf(reg.getAddress());
            case 1:
                return reg.getName();
            case 2:
                return InputValidator.formatValue(reg);
            case 3:
                return reg.getType();
            case 4:
                return reg.getRadix();
            case 5:
                return Boolean.valueOf(reg.isWriteable());
            case 6:
                return Boolean.valueOf(reg.isExpression());
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Address and name are fixed, and the radix of a float. While the
     * simulation runs or masters are served, only the value and the radix
     * of an integer can change.
     */
    public final boolean isCellEditable(int row, int column) {
        String type = getRegister(row).getType();
        if (column == 2)
            return true;
        if (column == 4)
            return type.startsWith("int");
        // This leaves address and name never editable; type, RW and statement are editable only
        // when enabled.
        return enabled && column > 2;
    }

    public final void setValueAt(Object value, int row, int column) {
        // The Boolean of column 5 gives "true" or "false" here, but its case uses the Boolean
        // itself.
        String newVal = value.toString();
        Register reg = getRegister(row);
        // The old message is cleared first, so a failed edit leaves only its own message.
        statusBar.clearAsync();
        switch (column) {
            case 2:
                if (!InputValidator.setValueFromText(newVal, statusBar, reg, false))
                    return;
                break;
            case 3:
                // Choosing the same type does nothing; if applyType fails, the method returns
                // without firing.
                if (newVal.equals(reg.getType()) || !InputValidator.applyType(newVal, statusBar, reg))
                    return;
                // A float is always radix 10, as on import.
                if (newVal.startsWith("float"))
                    reg.setRadix("10");
                break;
            case 4:
                reg.setRadix(newVal);
                break;
            case 5:
                reg.setWriteable(((Boolean) value).booleanValue());
                break;
            case 6:
                // The statement flag is never set from the table.
                return;
            default:
                throw new IllegalArgumentException();
        }
        // Reached only when the edit was taken; every failure returns first.
        fireTableRowsUpdated(row, row);
    }

    /**
     * Tells the table that the values may have changed, on the event thread.
     */
    final void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The row count is read again on the event thread, since rows may have changed
                // since the call; an empty table fires nothing.
                if (getRowCount() > 0)
                    fireTableRowsUpdated(0, getRowCount() - 1);
            }
        });
    }

    /**
     * Tells the table that rows have been added or deleted, on the event
     * thread.
     */
    public final void updateRange(final boolean added, final int from, final int to) {
        // Off the event thread the call posts itself there, so table listeners always run on the
        // event thread.
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateRange(added, from, to);
                }
            });
        } else if (added) {
            fireTableRowsInserted(from, to);
        } else {
            fireTableRowsDeleted(from, to);
        }
    }
}

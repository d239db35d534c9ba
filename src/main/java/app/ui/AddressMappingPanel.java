package app.ui;

import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.table.TableColumnModel;

import app.calc.ConnectionSettings;
import app.calc.DataSource;

/**
 * Table of the address mapping settings of each slave.
 *
 */
final class AddressMappingPanel extends EntryTable
    implements Comparator
    {
    AddressMappingPanel(CommonTableModel model, JFrame frame,
                        DataSource reg, AppState context)
        {
        super(model, frame, context, reg);
        // Assigned after the superclass constructor has run, so these ten headers replace any
        // column names it set.
        columnNames = new String[]
            {
            "Slave id: number representing slave",
            "Holding Register - base address",
            "Holding Register - number of addresses",
            "Input Register - base address",
            "Input Register - number of addresses",
            "Discrete Input - base address",
            "Discrete input - number of addresses",
            "Coil - base address",
            "Coil - number of addresses",
            "Coil/Discrete input: swap bytes"
            };
        final TableColumnModel tcm = getColumnModel();
        // Every column gets the same preferred width of 50, however many columns the model
        // reports.
        for (int i = 0; i < tcm.getColumnCount(); ++i)
            {
            tcm.getColumn(i).setPreferredWidth(50);
            }
        }

    /**
     * Title of the table.
     *
     * @see EntryTable
     * @return title
     */
    public final String toString()
        {
        return "Address Mapping";
        }

    /**
     * Sort slaves by id.
     *
     * @param obj, obj1 elements to compare
     * @return comparison of the slave ids
     */
    public final int compare(Object obj, Object obj1)
        {
        // Both arguments must be ConnectionSettings or the cast throws ClassCastException. Slaves
        // are ordered by id alone.
        return compareInts(((ConnectionSettings)obj).getSlaveId(),
            ((ConnectionSettings)obj1).getSlaveId());
        }
    }

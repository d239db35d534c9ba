package app.ui;

import java.util.Comparator;

import javax.swing.JFrame;

import app.calc.ConnectionSettings;
import app.calc.DataSource;

/**
 * Table of the 32/64-bit value settings of each slave.
 *
 */
final class WideValuesPanel extends EntryTable
    implements Comparator
    {
    WideValuesPanel(CommonTableModel model, JFrame frame,
                    DataSource reg, AppState context)
        {
        super(model, frame, context, reg);

        // These four headers replace any set by the superclass. Unlike the address mapping panel,
        // the default column widths are kept.
        columnNames = new String[]
            {
            "Slave id: number representing slave",
            "Little Endian: the order of words within 2-word and 4-word values",
            "Holding/Input: Word Registers:",
            "Holding/Input: Word Count: "
            };
        }

    /**
     * Title of the table.
     *
     * @see EntryTable
     * @return title
     */
    public final String toString()
        {
        return "32/64-bit Values";
        }

    /**
     * Sort slaves by id.
     *
     * @param obj, obj1 elements to compare
     * @return comparison of the slave ids
     */
    public final int compare(Object obj, Object obj1)
        {
        // Slaves are ordered by id alone; both arguments must be ConnectionSettings, or the cast
        // throws ClassCastException.
        return compareInts(((ConnectionSettings)obj).getSlaveId(),
            ((ConnectionSettings)obj1).getSlaveId());
        }
    }

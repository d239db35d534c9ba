package app.ui;

import java.awt.EventQueue;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import app.calc.DataControl;
import app.calc.Register;

public final class VariableTableModel extends AbstractTableModel
{

	boolean editable = true;
	private FrontEnd frame;
	private StatusBar settings;
	/**
	 * SimpleDateFormat keeps internal state between calls, so this instance must be used from one
	 * thread at a time.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm:ss.SSS");

	private String[] columnNames = {
    	"Name",
    	"Value",
    	"Type",
    	"Radix",
    	"Statement",
    	"Updated"};

    private Class[] columnClasses = {
    	String.class,
    	String.class,
    	String.class,
    	String.class,
    	Boolean.class,
    	String.class};

    public VariableTableModel(JFrame frame, AppState settings)
    {
        this.frame = (FrontEnd)frame;
        this.settings = this.frame.getStatusBar();
    }

    public final int getColumnCount()
    {
        // This must match the length of columnNames and columnClasses.
        return 6;
    }

    public final int getRowCount()
    {
    	return DataControl.countEnvs() ;
    }

    @Override
    public final String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    @Override
    public final Class getColumnClass(int columnIndex)
    {
        return columnClasses[columnIndex];
    }

    public final Object getValueAt(int rowIndex, int columnIndex)
    {
    	Register env = DataControl.getEnv(rowIndex);
    	switch (columnIndex) {
    		case 0:
    			return env.getName();
    		case 1:
    			return InputValidator.formatValue(env);
    		case 2:
    			return env.getType();
    		case 3:
    			return env.getRadix();
    		case 4:
    			Boolean b = new Boolean(env.isExpression());
    			return Boolean.valueOf(b.toString());
    		case 5:
    			// Only the time of day is shown, with milliseconds, for example 14:03:07.250; the
    			// date is dropped.
    			return timeFormat.format(new Date(env.getUpdated().longValue()));
    		default:
    			throw new IllegalArgumentException();
    	}
    }

	/**
	 * <p>isCellEditable defines which cells can be edited.
	 * Name and update time are fixed, and the radix of a float cannot be changed.</p>
	 *
	 * @param rowIndex		The row being edited.
	 * @param columnIndex	The column being edited.
	 *
	 * @return				The boolean indicating whether the cell is editable.
	 */
   	@Override
   	public final boolean isCellEditable(int rowIndex, int columnIndex) {
 		// The type is read through column 2, so that column must keep returning the type string.
 		String type = (String)getValueAt(rowIndex, 2);

 		// Name and updated are not editable
 		if (editable) {
 			// When editable, every column except name, updated and the radix of float32 or float64
 			// can be edited.
 			if (columnIndex == 0 || columnIndex == 5)
 				return false;
 			else if (columnIndex == 3 && (type.equals("float32") || type.equals("float64") ))
 				return false;
 		} else {
 			// When not editable only the value, and the radix of an integer, can change.
 			if (columnIndex == 1) {
 				return true;
 			} else if (columnIndex == 3 && (type.equals("int16") || type.equals("int32"))) {
 				return true;
			} else {
 				return false;
 			}
		}
 		return true;
   	}

   	/**
   	 * <p>setValueAt accepts a new value, type or radix for a register.</p>
   	 *
   	 * @param value			The new value.
   	 * @param rowIndex		The row being edited.
   	 * @param columnIndex	The column being edited.
   	 */
   	@Override
   	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
   		String newVal = value.toString();
		Register env = DataControl.getEnv(rowIndex);
		settings.clearAsync();
    	switch (columnIndex) {

    		case 1:
   				double oldValue = env.getValue();
   				if (InputValidator.setValueFromText(newVal, settings, env, false) == false) {
   					return;
   				}
   				// An unchanged number fires no update; the comparison is exact on the double.
   				if (oldValue == env.getValue()) {
   					return;
   				}
   				break;

   			case 2:
   				// If type is unchanged then get out
    			if (newVal.equals(env.getType())) {
    				return;

    			// Otherwise test if the value will fit the new type
    			} else if (InputValidator.applyType(newVal, settings, env) == false) {
    				return;
    			}
    			// Float types always get radix 10, matching isCellEditable, which locks their
    			// radix.
    			if (newVal.equals("float32") || newVal.equals("float64")) {
    				env.setRadix("10");
    			}
				break;

    		case 3:
    			if (env.getRadix().equals(value.toString())) {
    				return;
    			}
    			env.setRadix(value.toString());
				break;

    		case 4:
    			// Column 4 stores nothing here, but its row is still refreshed.
    			break;

    		default:
    			throw new IllegalArgumentException();
    	}
    	fireTableRowsUpdated (rowIndex, rowIndex);
   	}

    public final synchronized void fireRowsChanged( boolean added, int row, int endRow)
    {

	   	// Small risk that it is already executing on the event thread
		if (EventQueue.isDispatchThread() == false) {
			// Table events must be fired on the event thread, so calls from other threads are
			// deferred.
			SwingUtilities.invokeLater(new DeferredUpdate(this, added, row, endRow));
		} else {
			fireRowRange(added, row, endRow);
		}
    }

	// Manipulating the table must be done on the event thread
	final void fireRowRange(boolean added, int row, int endRow) {

		if (added) {
			fireTableRowsInserted (row, endRow);
		} else {
			// Every pass deletes at index row because the rows below move up after each deletion;
			// rows 3 to 5 fire three deletions of row 3.
			for (int i = row; i <= endRow; i++) {
    			fireTableRowsDeleted (row, row);
   			}
   		}

	}

	public final void fireDataChanged() {
    	// Call the method of the parent class
		if (EventQueue.isDispatchThread() == false) {
			// Same rule as fireRowsChanged: off the event thread, the refresh is deferred.
			SwingUtilities.invokeLater(new TableRefresher(this));
		} else {
			fireTableDataChanged();
		}
	}
}

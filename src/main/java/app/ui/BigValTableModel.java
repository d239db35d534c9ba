/*
 * Table model over per-slave connection settings, one row per slave, showing the slave id and
 * three boolean flags. An edit in columns 1 to 3 writes the named setting on that row's settings
 * object. hasChanges then compares every row with the stored slave settings to choose which table
 * event to fire. copyDiffs copies only the differing flags from one settings object to another.
 */
package app.ui;

import javax.swing.JFrame;

import app.calc.ConnectionSettings;
import app.calc.SlaveSettings;

public final class BigValTableModel extends CommonTableModel
{

	@Override
	public final String toString() {
		return "(BigValTableModel)";
	}
	BigValTableModel(JFrame frame, AppState settings) {
		super(frame, settings);

        columnNames = new String[]{
        		"<html>Slave<br>Id</html>",
        		"<html>Little<br>Endian</html>",
        		"<html>Holding/Input :<br>Word Registers</html>",
        		"<html>Holding/Input :<br>Word Count</html>"};

        columnClasses = new Class[] {
        		String.class,
        		Boolean.class,
        		Boolean.class,
        		Boolean.class };

	}

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
        ConnectionSettings c = (ConnectionSettings)rows.get(rowIndex);

    	switch (columnIndex) {
    		case 0:
    			// The id is turned into text and back, so the cell holds a Short: id 7 becomes "7"
    			// and then 7.
    			return Short.valueOf(Short.toString(c.getSlaveId()));

    		case 1:
    			Boolean b = new Boolean(c.isLittleEndian());
    			return Boolean.valueOf(b.toString());

    		case 2:
    			b = new Boolean(c.isWordRegs());
    			return Boolean.valueOf(b.toString());

     		case 3:
    			b = new Boolean(c.isWordCount());
    			return Boolean.valueOf(b.toString());

   			default:
    			throw new IllegalArgumentException("Col["+columnIndex+"]");
    	}
    }

   	@Override
   	public final void setValueAt(Object value, int row, int column) {
   		// Handle a change to an editable cell
   		ConnectionSettings slave = (ConnectionSettings)rows.get(row);

   		String newVal = value.toString().trim();
   		String message = " ["+newVal+"] old [";

    	switch (column) {

   			case 1: {
   				String setting = "littleendian";
   				String oldVal = slave.getSetting(setting);

   				// Settings are compared as text, so a value whose string equals the stored one,
   				// such as "true" against "true", returns early and fires no event.
   				if (oldVal.equals(newVal) == false) {
   					slave.setSetting(setting, value);
   				} else {
   					return;
   				}
   				break;
   			}
    		case 2: {
   				String setting = "wordregs";
   				String oldVal = slave.getSetting(setting);
   				if (oldVal.equals(newVal) == false) {
   					slave.setSetting(setting, value);
   				} else {
   					return;
   				}
    			break;
    		}
    		case 3: {
   				String setting = "wordcount";
   				String oldVal = slave.getSetting(setting);
   				if (oldVal.equals(newVal) == false) {
   					slave.setSetting(setting, value);
   				} else {
   					return;
   				}
    			break;
    		}
   			default:
    			throw new IllegalArgumentException("Col ["+column+"]");
    	}

		// While any row still differs from the stored slaves, only this cell is redrawn. Once
		// every row matches again, a TableChangeEvent with code 2 is sent instead.
		if (hasChanges()) {
			fireTableCellUpdated (row, column);
		} else {
			fireTableChanged(new TableChangeEvent(this, this, 2));
		}
   	}

	/**
	 * <p>copyDiffs copies the flags that differ from src to dest.</p>
	 *
	 * @param dest	The settings element to be updated with the changes.
	 * @param src	The settings element with source of the changes.
	 */
	@Override
	final void copyDiffs(ConnectionSettings dest, ConnectionSettings src) {
		int i;
        // The loop starts at 1 because column 0, the slave id, is never copied; each later column
        // maps to one flag.
        for (i = 1; i < columnNames.length; i++) {
        	switch (i) {
				case 1:
					if (dest.isLittleEndian() != src.isLittleEndian()) {
						dest.setLittleEndian(src.isLittleEndian());
					}
					break;

				case 2:
					if (dest.isWordRegs() != src.isWordRegs()) {
						dest.setWordRegs(src.isWordRegs());
					}
					break;

				case 3:
					if (dest.isWordCount() != src.isWordCount()) {
						dest.setWordCount(src.isWordCount());
					}
					break;

				default:
					throw new IllegalArgumentException("Col [" +i + "]");
			}
		}
	}

	@Override
	final boolean hasChanges()
	{
		// Row w is matched with stored slave w, so the rows must stay in the same order as the
		// stored slaves. The first differing row ends the scan with true.
		for (int w = 0; w < rows.size(); w++) {
			ConnectionSettings slave = SlaveSettings.getSlave(w);
			ConnectionSettings newVal = (ConnectionSettings)rows.get(w);
			boolean revert = ((ConnectionSettings)newVal).isLittleEndian() != slave.isLittleEndian();
			revert |= newVal.isWordRegs() != slave.isWordRegs();
			revert |= newVal.isWordCount() != slave.isWordCount();

			if (revert) { return true; }
		}
		return false;
	}
}

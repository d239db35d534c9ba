package app.ui;

import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.calc.EventHub;
import app.calc.CycleControl;
import app.calc.SlaveSettings;
import app.listeners.RunPropertyListener;

/**
 * Main data table listing the registers of a slave. Column 6 is edited
 * through a ButtonEditor whose button is created by this table.
 *
 */
class RegisterTable extends JTable implements ToggleTarget
	{
	/**
	 * Static, so all tables share one field, and each new table replaces the editor stored by the
	 * previous one.
	 */
	private static ButtonEditor buttonEditor;
	private JComboBox radixBox;
	private JComboBox typeBox;
	private AbstractTableModel model;
	private FrontEnd mainFrame;
	RegisterTable table;
	AppState context;
	private ResourceBundle messages;
	private SlaveSettings registerStore;
	private CycleControl listStore;


	/**
	 * Construct a table of slave registers. Listeners follow the
	 *   selected list item and run state events.
	 *
	 * @param model data model (one per modbus slave)
	 * @param frame main application frame
	 * @param context app context
	 */
	RegisterTable(AbstractTableModel model, JFrame frame, AppState context)
		{
		super(model);
		this.model = model;
		this.context = context;
		messages = AppState.getSecondaryBundle();
		registerStore = AppState.getEventRegistry();
		listStore = AppState.getRegisters();
		buttonEditor = null;
		mainFrame = (FrontEnd)frame;
		table = this;
		// With single selection, getSelectedRow describes the whole selection, which valueChanged
		// relies on.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  // single item only

// right justify column 2, center columns 3 and 4

    final TableColumnModel columnModel = getColumnModel();
    // The model needs at least seven columns. Column 6 gets the button editor below, and a missing
    // column throws ArrayIndexOutOfBoundsException.
    final TableColumn averageColumn = columnModel.getColumn(2);
    final TableColumn masterAgreeColumn = columnModel.getColumn(3);
    final TableColumn masterOwnsColumn = columnModel.getColumn(4);
    DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
    rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    averageColumn.setCellRenderer(rightRenderer);
    DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
    centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    masterAgreeColumn.setCellRenderer(centerRenderer);
    masterOwnsColumn.setCellRenderer(centerRenderer);

		
		// type editor
		RegisterTable table = this;
		// Labels come from the secondary bundle; a missing key throws MissingResourceException.
		table.typeBox = new JComboBox();
		table.typeBox.addItem(table.messages.getString("int16"));
		table.typeBox.addItem(table.messages.getString("int32"));
		table.typeBox.addItem(table.messages.getString("float32"));
		table.typeBox.addItem(table.messages.getString("float64"));
		// Columns 3 and 4 get both the centered renderer above and a combo editor here.
		TableColumn column = table.getColumnModel().getColumn(3);
		column.setCellEditor(new DefaultCellEditor(table.typeBox));
		
		// radix editor
		table = this;
		table.radixBox = new JComboBox();
		table.radixBox.addItem(table.messages.getString("radix2"));
		table.radixBox.addItem(table.messages.getString("radix8"));
		table.radixBox.addItem(table.messages.getString("radix10"));
		table.radixBox.addItem(table.messages.getString("radix16"));
		column = table.getColumnModel().getColumn(4);
		column.setCellEditor(new DefaultCellEditor(table.radixBox));
		
		// button editor
		table = this;
		final JButton b = new JButton();
		// Stored in the shared static field, replacing the editor of any table built earlier.
		buttonEditor = new ButtonEditor(b);
		column = table.getColumnModel().getColumn(6);
		column.setCellEditor(buttonEditor);
		// Clicks on the editor button act on this table instance.
		b.addActionListener(new WindowRaiseListener(table));
		

		// Follow changes of the selected list item.
		CycleControl.addPropertyListener(
				"selectedlistitem", new SelectionListener(this));

		// Listen for run state events.
		EventHub.addListener(new RunPropertyListener(mainFrame, this,
				AppState.getRegisters(), context));
		
		}

	/**
	 * Returns the table's name.
	 * @return table name
	 */
	public String toString()
		{
		return "ATable";
		}


	/**
	 * Returns this table's data model.
	 *
	 * @return register table model
	 */
	final RegisterTableModel getRegisterModel()
		{
		// Throws ClassCastException if the table was built with a different AbstractTableModel
		// subclass.
		return (RegisterTableModel)model;
		}


	/**
	 * Cancels any cell edit and sets the enabled flag of the selected
	 * slave's register model. Does nothing when there are no slaves.
	 *
	 * @see FrontEnd
	 * @param enabled set edit mode
	 */
	public final void setAllEnabled(boolean enabled)
		{
		// Returns before any model lookup when no slave exists.
		if(SlaveSettings.getSlaveCount() == 0)
			{
			return;
			}
		// This is the selected slave's model, which need not be the model shown by this table.
		AbstractTableModel m = FrontEnd.getRegisterModel(SlaveSettings.getSelectedId());
		// Any pending edit is dropped before the flag changes, so no half-edited value is
		// committed under the new mode.
		stopEditing();		
		 ((RegisterTableModel)m).enabled = enabled;
		}

	/**
	 * Does nothing for this table.
	 *
	 * @param name component name
	 * @param enabled set edit mode
	 *
	 */
	public final void setEnabledFor(String name, boolean enabled)
		{
		}


	/**
	 * Does nothing for this table.
	 *
	 * @param name component name
	 * @param enabled set edit mode
	 *
	 */
	public final void setEnabledNamed(String name, boolean enabled)
		{
		}

	/**
	 * Cancel a cell edit in progress,
	 *   throwing away the edited value.
	 */
	final void stopEditing()
		{
		if (isEditing())
			{
			int col = getEditingColumn();
			int row = getEditingRow();
			TableCellEditor cellEditor = getCellEditor();
			// Cancel, not stop: the edited value is discarded and never written to the model.
			cellEditor.cancelCellEditing();
			}
		}


	/**
	 * Select the row of a register and scroll it into view.
	 * @see #findRowIndex(int index)
	 * @param index register address to place in viewable part of table's scroll pane
	 */
	final void selectRow(int index)
		{
		// the incoming value to select a row is the Register Modbus address
		// we must find the corresponding row, which may have different meaning.
		// For example, if the 1st register in the slave is modbus address #13345,
		// its row number is 0:
		//   0 <--> 13345
		//
		int row;
		// Clear any previous selection, then select the row.
		table.clearSelection();
		// Throws IllegalArgumentException when no row holds this address; the selection stays
		// cleared in that case.
		row = findRowIndex(index);
		
		// single row select:
		table.setRowSelectionInterval(row,row);

		// be sure the table is scrolled into view with this row selected
		Rectangle rect = getCellRect(row, 0, true);
		// Uses column 0 with spacing included, so the full row height scrolls into view.
		scrollRectToVisible(rect);
		}


	/**
	 * Return the selected row.
	 * @return index of selected row, or -1
	 */
	final int getSelectedIndex()
		{
		String lead = "";
		// get all the selected rows
		final int[] rows = getSelectedRows();
		final ListSelectionModel model = getSelectionModel();

		// Describe the selection state.
		if(model.isSelectionEmpty())
			lead += "[no selection]";
		else
			{
			final int index0 = model.getMinSelectionIndex();
			final int index1 = model.getMaxSelectionIndex();
			// Walks every index from the lowest to the highest selected one, noting which are
			// actually selected.
			for(int ndx = index0;ndx <= index1; ++ndx)
				{
				if(model.isSelectedIndex(ndx))
					lead += " index newi [" + ndx + "]";
				else
					lead += " index old [" + ndx + "]";
				}
			}
		// -1 when nothing is selected.
		return table.getSelectedRow();
		}

	// Converts modbus address to tabular view.
	// Throws exception if the address cannot be found
	//


	/**
	 * Registers have individual modbus address numbers, but their place
	 * in display (row) is where they appear among sequential register entries.
	 *
	 * @param index register's modbus address
	 * @return table row
	 */
	final int findRowIndex(int index)
		{
		// Linear scan of column 0, which must hold Integer addresses. If an address repeats, the
		// first row holding it wins.
		for(int i = 0;i < table.getRowCount();i++)
			{
			if(((Integer)getValueAt(i,0)).intValue() == index)
				return i;
			}
		throw new IllegalArgumentException(
				"No register at that index");
		}

	// Catch selection changes. Update the selected list item and notify listeners.
	//


	/**
	 * Handle selection changes of the table.
	 *
	 * @param event selection change
	 */
	public void valueChanged(ListSelectionEvent event)
		{
		// JTable's own handling runs first, so the selection is repainted before the shared item
		// is updated.
		super.valueChanged(event);
		String temp = "first-index [" +
				event.getFirstIndex() +
				"]last-index[" + event.getLastIndex() + "] val-is-adjusting[" +
				event.getValueIsAdjusting() +
				"]\n\tevent source: [" + event.getSource() + "]";

		// Do not process the event while it is still adjusting,
		// or when no list item is selected.
		//
		if(event.getValueIsAdjusting())
			return;
		// -1 when the selection was cleared.
		int selIndex = getSelectedIndex();
		String item = CycleControl.getSelectedItem();
		// getSelectedItem must not return null, or the equals call below throws
		// NullPointerException.
		if(item.equals(""))
			return;

		// Checked only when assertions are enabled; -1 always passes both checks.
		assert selIndex < CycleControl.countActiveRegisters();

		assert selIndex < model.getRowCount();

		if(selIndex != -1)
			{

			// Make a modbus address from the selected row
			//
			int ndx = selIndex;

			// Convert the row into a modbus address
			//
			String sel = (ndx == -1) ? null : String.valueOf(
					((Integer)getValueAt(ndx,0)).intValue());

			// If the values are different, update the selection then
			// notify the listeners
			//
			if(sel.equals(item))
				return;

			// The address is stored before the event is fired, so listeners that read the selected
			// item see the new value.
			listStore.setSelectedItem(sel);
			listStore.firePropertyChange("selectedlistitem",null,sel);
			}
		}
	}

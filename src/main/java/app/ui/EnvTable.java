package app.ui;

import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.calc.DataControl;
import app.calc.EventHub;
import app.listeners.RunPropertyListener;

/** table of environments and associated info */
class EnvTable extends JTable implements ToggleTarget
{
	/** references to the data model for this table */
	private VariableTableModel model;
	/** reference to this table */
	EnvTable table;
	/** combo box for the type cell editors */
	private JComboBox typeCombo;
	/** combo box for the radix cell editors */
	private JComboBox radixCombo;
	/** top level of application */
	private FrontEnd frontEnd;
	/** button renderer/editor for table */
	private static ButtonEditor buttonEditor;
	/** top level data object */
	AppState context;
	/** bundle for messages */
	private ResourceBundle bundle;
	/** environment data store */
	private DataControl registry;

	/**
	 * Create instance.
	 * @param dm table data model.
	 * @param top top level object.
	 */
	EnvTable(AbstractTableModel dm, JFrame top, AppState context)
	{
		// dm must be a VariableTableModel. The cast below throws ClassCastException otherwise.
		super(dm);

		this.context = context;
		this.registry = AppState.getSettings();
		bundle = AppState.getSecondaryBundle();
		// save parms
		model = (VariableTableModel)dm;
		// With single selection, getSelectedRow returns the one selected row or -1.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// buttonEditor is static and shared by every EnvTable. Each new table replaces it.
		buttonEditor = null;
		frontEnd = (FrontEnd)top;
		
		table = this;
		// set up the column renderers
		TableColumnModel cm = getColumnModel();
		// The model needs at least five columns, or getColumn throws. Column 0 holds the
		// environment name that indexOfRegister and valueChanged read.
		TableColumn nameColumn = cm.getColumn(1);
		TableColumn typeColumn = cm.getColumn(2);
		TableColumn radixColumn = cm.getColumn(3);
		
		// this column is right aligned
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.setHorizontalAlignment(JLabel.RIGHT);
		nameColumn.setCellRenderer(rend);
		
		// these columns are centred
		rend = new DefaultTableCellRenderer();
		// One renderer instance serves both centred columns.
		rend.setHorizontalAlignment(JLabel.CENTER);
		typeColumn.setCellRenderer(rend);
		radixColumn.setCellRenderer(rend);
		
		// set up the combos for type editors
		typeCombo =  new JComboBox();
		// DefaultCellEditor stores the selected item, so the model receives these bundle strings,
		// not fixed keys.
		typeCombo.addItem(bundle.getString("int16"));
		typeCombo.addItem(bundle.getString("int32"));
		typeCombo.addItem(bundle.getString("float32"));
		typeCombo.addItem(bundle.getString("float64"));

		TableColumn tableColumn =
			getColumnModel().getColumn(2);
		tableColumn.setCellEditor(new
		  DefaultCellEditor(typeCombo));
		
		// set up the combos in the table for radix editors
		radixCombo = new JComboBox();
		radixCombo.addItem(bundle.getString("radix2"));
		radixCombo.addItem(bundle.getString("radix8"));
		radixCombo.addItem(bundle.getString("radix10"));
		radixCombo.addItem(bundle.getString("radix16"));
		tableColumn =
			getColumnModel().getColumn(3);
		tableColumn.setCellEditor(new
		  DefaultCellEditor(radixCombo));
		
		// Clicks on the column 4 button go to RegisterTableListener.
		JButton b = new JButton();
		buttonEditor = new ButtonEditor(b);
		tableColumn = getColumnModel().getColumn(4);
		tableColumn.setCellEditor(buttonEditor);
		b.addActionListener(new RegisterTableListener(this));

		// set up listener to highlight selected row
		DataControl.addPropertyListener(
			"selectedlistitem", new EnvTablePropertyListener(this));

		// register as handler for menu enabling/disabling
		EventHub.addListener(
			new RunPropertyListener(frontEnd, this, AppState.getSettings(), this.context));
	}

	/**
	  * Return name of table
	  */
	@Override
	public String toString()
	{
		return "EnvTable";
	}

	/**
	 * @see app.ui.ToggleTarget#setAllEnabled(boolean)
	 */
	public final void setAllEnabled(boolean set)
	{
		// turn editing off
		cancelEdit();

		// set editability of the model
		model.editable = set;
	}

	/**
	 * @see app.ui.ToggleTarget#setEnabledFor(java.lang.String, boolean)
	 */
	public final void setEnabledFor(String name, boolean set)
	{
		// ignored as panel doesn't handle specific items
	}

	/**
	 * @see app.ui.ToggleTarget#setEnabledNamed(java.lang.String, boolean)
	 */
	public final void setEnabledNamed(String name, boolean set)
	{
		// ignored as panel doesn't handle specific items
	}

	/**
	 * Shut off the editor.
	 */
	final void cancelEdit()
	{
		// cancelCellEditing discards the typed value; nothing is committed to the model.
		TableCellEditor ed;
		int col, row;

		if (!isEditing())
		{
			return;
		}
		col = getEditingColumn();
		row = getEditingRow();
		ed = getCellEditor();
		ed.cancelCellEditing();
	}

	/**
	  * Set the selection to the specified item.
	  */
	final void selectRegister(String item)
	{
		// The selection is cleared before the lookup. If item is absent, IllegalArgumentException
		// leaves the table with no selection.
		table.clearSelection();
		int index = indexOfRegister(item);
		table.setRowSelectionInterval(index, index);
		scrollRectToVisible(getCellRect(index, 0, true));
	}

	/**
	  * Return index of selected row.
	  * @return index of selected row or -1 if none selected
	  */
	final int getSelectedIndex()
	{
		// Only the returned row matters: the selected row, or -1 when none.
		String msg = "";
		int[] tester = null;
		tester = getSelectedRows();

		ListSelectionModel lsm = getSelectionModel();
		if (lsm.isSelectionEmpty())
		{
			msg += "[no selection]";
		}
		else
		{
			int minIndex = lsm.getMinSelectionIndex();
			int maxIndex = lsm.getMaxSelectionIndex();
			for (int i = minIndex; i <= maxIndex; i++)
			{
				if (lsm.isSelectedIndex(i))
				{
					msg += "index newi [" + i + "]";
				}
				else
				{
					msg += "index old [" + i + "]";
				}
			}
		}

		return table.getSelectedRow();
	}

	/**
	  * Return row number for a specified environment.
	  * @param name environment name
	  * @return index of environment
	  * @throws IllegalArgumentException if not found
	  */
	final int indexOfRegister(String name)
	{
		// Linear scan of column 0, returning the first match. A null cell throws
		// NullPointerException.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			String entry = (String)(getValueAt(i, 0));
			if (entry.equals(name))
			{
				return i;
			}
		}
		throw new IllegalArgumentException("No register at that index");
	}

	/**
	  * Listen to selection changes
	  * @param e event to process
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		String msg = "first-index [" + e.getFirstIndex() + "]" +
		  "last-index[" + e.getLastIndex() + "]val-is-adjusting[" +
		  e.getValueIsAdjusting() + "]\n\tevent source: [" +
		  e.getSource() +
		  "]\n\t Indexes: ";
		// Intermediate events during a drag are skipped. Only the final selection is synchronised.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		// update environment selection where differing
		int newIndex = getSelectedIndex();
		String oldEnvName = DataControl.getSelectedEnvName();
		// With no environment selected in the store, the table does not push its selection.
		if (oldEnvName.equals(""))
		{
			return;
		}
		assert(newIndex < DataControl.countEnvs());
		assert(newIndex < this.model.getRowCount());

		// -1 means the selection was cleared. The store keeps its previous selection.
		if (newIndex != -1)
		{
			// in case nothing gets selected
			String newEnvName = null;
			if (newIndex != -1)
			{
				newEnvName = (String)(getValueAt(newIndex, 0));
			}
			// Firing only on a real change stops the round trip: the selectedlistitem listener
			// selecting this row, and that selection firing again.
			if (!newEnvName.equals(oldEnvName))
			{
				registry.setSelectedItem(newEnvName);
				// register data store may have changed
				registry.firePropertyChange(
					"selectedlistitem", null, newEnvName);
			}
		}
	}
}

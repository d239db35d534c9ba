package app.ui;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import app.calc.ConnectionSettings;

/**
 * Table model for tab panels that show data from the SlaveSettings class.
 */
public abstract class CommonTableModel extends AbstractTableModel
{
  protected String[] columnNames;

  /**
   * Used only through the two-argument constructor. parent is ignored.
   */
  private CommonTableModel(
    final JFrame          parent)
  {}

  public int
  getColumnCount()
  {
    // Subclass constructors must set columnNames, or this throws NullPointerException.
    return this.columnNames.length;
  }

  public int
  getRowCount()
  {
    return this.rows.size();
  }


  public String
  getColumnName(int i)
  {
      return this.columnNames[i];
  }


  /**
   * Returns the most specific superclass for all the cell values in the
   * column.
   *
   * @param column  the index of the column
   * @return the common ancestor class of the objact values in the model
   */
  public Class<?>
  getColumnClass(int column)
  {
    // columnClasses must have the same length and order as columnNames.
    return columnClasses[column];
  }


  /**
   * Returns false for the first column and true for all others.
   *
   * @param rowIndex  the row whose value is to be queried
   * @param columnIndex  the column whose value is to be queried
   * @return false for column 0, true otherwise
   */

  @Override
  public boolean
  isCellEditable( int rowIndex, int columnIndex)
  {
    // Column 0 holds the slave id, which is the row key and is read-only.
    if (columnIndex == 0 ) return false;

      return true;
  }

  public String
  toString()
  {
    return "(CommonTableModel)";
  }

  public final Object
  getRow(
    final int                 row)
  {
    return rows.get( row );
  }

  /**
   * Keeps the caller's list itself, so later changes to that list show in the table.
   */
  public final void
  setRows( final ArrayList      list )
  {
    this.rows = null;

    this.rows = list;
  }

  public abstract Object
  getValueAt(
    final int                 rowIndex,
    final int                 columnIndex);

  abstract void
  copyDiffs(
         final ConnectionSettings          row,
         final ConnectionSettings          row2);

  abstract boolean
  hasChanges();

  CommonTableModel(
    final JFrame      parent,
    final AppState    mediator)
  {
    this( parent );

    this.app = mediator;
  }

  protected Class[] columnClasses;


  /**
   * Public because EntryTable mutates rows directly and fires the table events itself.
   */
  public ArrayList rows = new ArrayList();

  StatusBar  editorHelper;

  AppState app;
}

/*
 * JTable over a CommonTableModel whose rows are keyed by the Short slave id in column 0. As a
 * HistoryNavigator it inserts rows in comparator order, removes rows by id string, replaces or
 * clears the row list, and selects a row by id. It fires the matching model event after each
 * change. Selection is single-row: valueChanged pushes a newly selected row's id into the
 * DataSource selector, while navigate moves the table to the id it is given. In its Comparator
 * role it compares boxed Integers.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

import app.calc.ConnectionSettings;
import app.calc.DataSource;

class EntryTable
 extends JTable
  implements
  HistoryNavigator,
  Comparator
{
  /**
   * JTable calls this from its own constructor, before EntryTable sets model or selector, so it
   * may rely only on the column model.
   */
  protected JTableHeader
  createDefaultTableHeader()
  {
    return new EntryTableHeader( this , this.getColumnModel() );
  }

  public final void
  cancelEdit()
  {
    // for stopping active editor without firing change event
    if ( this.isEditing() )
    {
      this.getEditingColumn();
      this.getEditingRow();

      final TableCellEditor           editor = this.getCellEditor();

      // Cancelling drops the editor's value, so no setValueAt call is made for it.
      editor.cancelCellEditing();
    }
  }

  public final void
  remove(
    final Object                obj)
  {
    final int                 index;


    // obj must be an id string present in column 0; otherwise findRowIndex throws
    // IllegalArgumentException.
    index = findRowIndex( (String)obj );

    model.rows.remove( index );

    model.fireTableRowsDeleted( index , index );
  }

  public final void
  clear()
  {
    model.rows.clear();

    model.fireTableDataChanged();
  }


  /**
   * Rows must already be sorted by o's comparator. With row ids 1, 5 and 9, adding 7 passes 1 and
   * 5 and is inserted at index 2. Adding 12 leaves the loop with index 3 and is appended, and
   * adding 5 throws. Each successful insert fires one rows-inserted event at the final index.
   */
  public final void
  pushTo(
    final Object                obj_in,
    final HistoryNavigator      o)
  {
    Object                      nSlave;

    String                      message;

    boolean                     wasAdded;

    int                         index;


    final int                   selectedRow;

    message = "insertEntry " + this.toString();// for setting breakpoint

    wasAdded = false;

    nSlave = obj_in;

    selectedRow = getSelectedRow();

    // Checked only when assertions are enabled.
    assert o != null && obj_in != null;

    index = 0;

    while ( index < getRowCount() )
    {
      Object        entry = model.getRow( index );;

      // entry < key
      if ( ((Comparator)o).compare( entry , nSlave) < 0 )
      {
        ++index;
      }
      // entry > key
      else if ( ((Comparator)o).compare( entry , nSlave) > 0 )
      {
        wasAdded = true;

        model.rows.add( index , nSlave );

        break;
      }
      //
      else // ==
      {
        // dupl
        throw new IllegalArgumentException(
                "newval -duplicate [" +
                ((ConnectionSettings)nSlave).getSlaveId() +
                        "]" );
      }
    }

    if ( wasAdded == false )
    {
      model.rows.add( nSlave );
    }

    model.fireTableRowsInserted( index , index );
  }

  public final void
  push(
    final Object            obj)
  {
    // The given list becomes the model's rows directly, without a copy.
    model.setRows( (ArrayList)obj );

    model.fireTableDataChanged();
  }

  public final void
  navigate(
    final String                message)
  {
    // we need to know which if any is selected in the selection list
    final int                 index;

    String                id;


    // An empty id clears the selection. Otherwise the table moves only when the selected row's id
    // differs, so with row id 4 selected, the message "4" does nothing.
    if ( message.equals( "" ) )
    {
      clearSelection();

      return;
    }

    id = null;

    if ( ( index = this.getSelectedRow() ) != -1 )
    {
      id = ( (Short)this.getValueAt( index , 0 ) ).toString();
    }

    if ( id == null || ! id.equals( message ) )
    {
      // Throws IllegalArgumentException when no row has this id.
      scrollToRow( message );
    }
  }

  /**
   * Both arguments must be Integer; other types raise ClassCastException.
   */
  public int
  compare(
    Object        xObj,
    Object        yObj)
  {
    int                         x;

    int                         y;


    x = ( (Integer)xObj ).intValue();

    y = ( (Integer)yObj ).intValue();

    return EntryTable.compareInts( x , y );
  }

  public static int
  compareInts( final int            x, final int            y)
  {
      int                     gt; int lt;

      gt = 1;
      lt = -1;
      // Maps to -1, 0 or 1, so (3, 8) gives -1; there is no subtraction, so large values cannot
      // overflow.
      return ( x < y )? lt: ( (x > y )? gt: 0);
  }

  public final void
  scrollToRow(
           String               key)
  {
    final int                   rowIndex;

    rowIndex = findRowIndex( key );

    this.setRowSelectionInterval( rowIndex , rowIndex );

    this.scrollRectToVisible(
            this.getCellRect( rowIndex , 0 , true ) );
  }

  EntryTable(
    final CommonTableModel    model,
    final JFrame              parent,
    final AppState            mediator,
    final DataSource          selector_in)
  {
    this( model , parent , selector_in );
  }

  /*
   * these are set during init
   */
  private CommonTableModel  model;

  /**
   * selection source
   */
  private DataSource        selector;

  protected String[]        columnNames;

  /**
   * Sets single-row selection, so getSelectedRow names the one chosen row that navigate and
   * valueChanged use.
   */
  private
  EntryTable(
    final CommonTableModel    model_in,
    final JFrame              parent,
    final DataSource          selector_in)
  {
    super( model_in);

    this.model = model_in;

    this.selector = selector_in;

    this.selfRef = this;

    // see selection listener func
    this.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  }

  // used to display the stack state during breakpoints
  private EntryTable            selfRef;

  /**
   * does a linear search of the first column for the selected key
   *
   * @param selectedKey   the slave id to look for
   *
   * @return              the index of the row holding the key
   *
   * @throws IllegalArgumentException if no row holds the key
   */
  private int
  findRowIndex(
    final String              selectedKey)
  {
    // Compares the Short in column 0 as text, so the key "07" does not match id 7.
    for ( int i = 0 ; i < this.getRowCount(); i++ )
    {
      if ( ( (Short)this.getValueAt( i , 0 ) ).toString().equals( selectedKey ) )
      {
        return i;
      }
    }

    throw new IllegalArgumentException( "No reg [" + selectedKey + "]" );
  }

  /**
   * Overrides JTable's own selection callback; calling super first keeps the table's repaint on
   * selection change.
   */
  public void
  valueChanged(
    final ListSelectionEvent    e)
  {
    final int                 row;

    String                    key2;

    String                    key;


    final String              dbgMsg;


    dbgMsg = "COMMONTABLE" + " valueChanged" + " " + "MyListSelectionListener" +
             " " + selfRef.toString();

    super.valueChanged( e );

    // Ignore extra messages.
    if ( e.getValueIsAdjusting() )
    {
      return;
    }

    // for selecting row in JTable
    row = getSelectedRow();

    assert row < this.selector.count();
    assert row < this.model.getRowCount();

    // No selected row gives -1, leaving nothing to sync.
    if ( row == -1 )
    {
      return;
    }

    key2 = ((Short)this.model.getValueAt( row, 0 ) ).toString();

    key = this.selector.getSelected();

    // While the selector has no selection, the table does not push one. A different non-empty
    // selection is replaced by this row's id: selector "3" with row id 5 gives select("5").
    if ( key.equals( "" ) == true )
    {
      return;
    }

    if ( ! key2.equals( key ) )
    {
      this.selector.select( key2 );
    }
  }
}

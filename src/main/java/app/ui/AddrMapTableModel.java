/*
 * Table model with one ConnectionSettings per row: the slave id, the base and count of the hold,
 * input, disc and coil ranges, and the byte-swap flag in column 9. Rows come from the inherited
 * rows list. Edits to columns 1–8 are validated and stored through InputValidator, which gets
 * editorHelper; column 9 is stored with setSetting. hasChanges compares each row with the
 * SlaveSettings slave at the same position, and setValueAt uses that result to choose which table
 * event to fire. copyDiffs copies differing fields from one settings object into another.
 */
package app.ui;

import java.util.ArrayList;

import javax.swing.JFrame;

import app.calc.ConnectionSettings;
import app.calc.SlaveSettings;

public final class AddrMapTableModel extends CommonTableModel
{
  public final String
  toString()
  {
    return "(AddrMapTableModel)";
  }

  /**
   * Column 0 yields a Short and the register columns yield Integer, built by formatting and
   * reparsing each getter value. EntryTable casts column 0 to Short, so that type must stay. Any
   * column outside 0–9 throws IllegalArgumentException.
   */
  public final Object
  getValueAt(
    final int                 rowIndex,
    final int                 columnIndex)
  {
    Object                      retval;

    final ConnectionSettings    reg;

    final ArrayList             data;


    data = this.rows;
    // rowIndex must lie within rows; an out-of-range index fails in ArrayList.get.
    reg  = (ConnectionSettings)data.get( rowIndex );

    switch ( columnIndex )
    {
    case 0:
      retval = Short.valueOf( Short.toString( reg.getSlaveId() ) );
      break;

    case 1:
      retval = Integer.valueOf( Integer.toString( reg.getHbase() ) );
      break;

    case 2:
      retval = Integer.valueOf( Integer.toString( reg.getHsize() ) );
      break;

    case 3:
      retval = Integer.valueOf( Integer.toString( reg.getIbase() ) );
      break;

    case 4:
      retval = Integer.valueOf( Integer.toString( reg.getIsize() ) );
      break;

    case 5:
      retval = Integer.valueOf( Integer.toString( reg.getDbase() ) );
      break;

    case 6:
      retval = Integer.valueOf( Integer.toString( reg.getDsize() ) );
      break;

    case 7:
      retval = Integer.valueOf( Integer.toString( reg.getCbase() ) );
      break;

    case 8:
      retval = Integer.valueOf( Integer.toString( reg.getCsize() ) );
      break;

    case 9:
      Boolean bool;

      // Boxes isByteSwap() as a Boolean, matching the Boolean column class, for which JTable's
      // default renderer draws a check box.
      retval = Boolean.valueOf( ( bool = new Boolean( reg.isByteSwap() ) ).toString() );
      break;

    default:
      throw new IllegalArgumentException( "Col [" + columnIndex + "]" );
    }

    return retval;
  }

  /**
   * Column 0 has no case here and throws; isCellEditable in CommonTableModel already keeps it
   * read-only. A stored edit ends in one table event, while a refused or unchanged value returns
   * without firing.
   */
  public final void
  setValueAt(
    final Object              aValue,
    final int                 rowIndex,
    final int                 columnIndex)
  {
    String    text;

    ConnectionSettings    reg;


    final short           id;

    {
      reg = (ConnectionSettings)this.rows.get( rowIndex );

      id = reg.getSlaveId();

      // aValue must be non-null; its trimmed string form is what the validators and the byte-swap
      // comparison receive.
      text = aValue.toString().trim();
    }

    switch ( columnIndex )
    {
      case 9:
        final String    key;

      // only change if different
      {
        key = "byteswap";

        // Skips the write and the event when the stored byteswap setting already equals the
        // trimmed text.
        if ( reg.getSetting(key).equals( text ) )
        {
          return;
        }

        // Stores the original aValue, not the trimmed text.
        reg.setSetting( key , aValue );
      }

      break;

    case 1:
      // Base columns go through storeRegisterIntValue and count columns through
      // storeRegisterValue; a false result means the text was refused, so nothing is fired.
      if ( InputValidator.storeRegisterIntValue(
               text, columnIndex, "hbase", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 2:
      if ( InputValidator.storeRegisterValue(
               text, columnIndex, "hsize", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 3:
      if ( InputValidator.storeRegisterIntValue(
               text, columnIndex, "ibase", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 4:
      if ( InputValidator.storeRegisterValue(
               text, columnIndex, "isize", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 5:
      if ( InputValidator.storeRegisterIntValue(
               text, columnIndex, "dbase", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 6:
      if ( InputValidator.storeRegisterValue(
               text, columnIndex, "dsize", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 7:
      if ( InputValidator.storeRegisterIntValue(
               text, columnIndex, "cbase", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    case 8:
      if ( InputValidator.storeRegisterValue(
               text, columnIndex, "csize", id, reg, editorHelper) == false )
      {
        return;
      }
      break;

    default:
      throw new IllegalArgumentException( "Col [" + columnIndex + "]" );
    }

    // While rows still differ from SlaveSettings, only the edited cell is refreshed. When the edit
    // leaves every row equal to SlaveSettings again, a TableChangeEvent with code 2 is fired
    // instead.
    if ( this.hasChanges() )
    {
      this.fireTableCellUpdated( rowIndex, columnIndex );
    }
    else
    {
      this.fireTableChanged(
        new TableChangeEvent( this, this, 2 ) );
    }
  }

  /**
   * Starts at 1 because column 0 is the slave id, which is not copied. With ten column names the
   * loop visits 1 to 9, one case each; a longer columnNames array would reach default and throw.
   * Only differing fields are set: master hbase 0 and slave hbase 100 sets master to 100, while
   * equal values are left alone.
   */
  final void
  copyDiffs(
    final ConnectionSettings            master,
    final ConnectionSettings            slave)
  {
    for ( int i = 1 ; i < columnNames.length ; i++ )
    {
      switch ( i )
      {
        case 1:
          if ( master.getHbase() != slave.getHbase() )
          {
            master.setHbase( slave.getHbase() );
          }
          break;

        case 2:
          if ( master.getHsize() != slave.getHsize() )
          {
            master.setHsize( slave.getHsize() );
          }
          break;

        case 3:
          if ( master.getIbase() != slave.getIbase() )
          {
            master.setIbase( slave.getIbase() );
          }
          break;

        case 4:
          if ( master.getIsize() != slave.getIsize() )
          {
            master.setIsize( slave.getIsize() );
          }
          break;

        case 5:
          if ( master.getDbase() != slave.getDbase() )
          {
            master.setDbase( slave.getDbase() );
          }
          break;

        case 6:
          if ( master.getDsize() != slave.getDsize() )
          {
            master.setDsize( slave.getDsize() );
          }
          break;

        case 7:
          if ( master.getCbase() != slave.getCbase() )
          {
            master.setCbase( slave.getCbase() );
          }
          break;

        case 8:
          if ( master.getCsize() != slave.getCsize() )
          {
            master.setCsize( slave.getCsize() );
          }
          break;

        case 9:
          if ( master.isByteSwap() != slave.isByteSwap() )
          {
            master.setByteSwap( slave.isByteSwap() );
          }
          break;

        default:
          throw new IllegalArgumentException( "Col [" + i + "]" );
      }
    }

    return;
  }

  /**
   * Pairs rows by position with SlaveSettings.getSlave(i), so the model's row order must match the
   * settings' order. Returns true at the first row with any differing base, count or byte-swap
   * value; the slave id is not compared.
   */
  final boolean
  hasChanges()
  {
    ConnectionSettings    master;

    ConnectionSettings    slave;


    for ( int i = 0 ; i < rows.size() ; i++ )
    {
      slave = SlaveSettings.getSlave( i );

      master = (ConnectionSettings)rows.get( i );

      slave = (ConnectionSettings)slave;

      master = (ConnectionSettings)master;

      if ( master.getHbase()     != slave.getHbase() ||
           master.getHsize()     != slave.getHsize() ||

           master.getIbase()     != slave.getIbase() ||
           master.getIsize()     != slave.getIsize() ||

           master.getDbase()     != slave.getDbase() ||
           master.getDsize()     != slave.getDsize() ||

           master.getCbase()     != slave.getCbase() ||
           master.getCsize()     != slave.getCsize() ||

           master.isByteSwap() != slave.isByteSwap() )
      {
        return true;
      }
    }

    return false;
  }

  /*-------------------- Non-public Constructors --------------------*/

  AddrMapTableModel(
    final JFrame              parent,
    final AppState            mediator)
  {
    super( parent , mediator );

    // HTML labels let each header wrap onto two or three lines.
    this.columnNames =
      new String[]
          {
              "<html>Slave<br>Id<br></html>",
              "<html>Hold:<br>Base</html>",
              "<html>Hold:<br>No.</html>",
              "<html>Input:<br>Base</html>",
              "<html>Input:<br>No.</html>",
              "<html>Disc:<br>Base</html>",
              "<html>Disc:<br>No</html>",
              "<html>Coil:<br>Base</html>",
              "<html>Coil:<br>No</html>",
              "<html>C/D:<br>Swap</html>"
          };

    // same size and order as column names
    this.columnClasses =
        new Class[]
            {
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                Boolean.class
            };

    final String[]    plainNames =
      new String[]
          {
              "SlaveId",
              "Hold: Base",
              "Hold: No. ",
              "Input: Base",
              "Input: No.",
              "Disc: Base",
              "Disc: No.",
              "Coil: Base",
              "Coil: No.",
              "C/D: Swap: "
          };
  }

}

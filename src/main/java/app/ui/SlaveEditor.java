package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import app.calc.ConnectionSettings;
import app.calc.EventHub;
import app.calc.SlaveSettings;
import app.listeners.ServeModeListener;
import app.listeners.TableListListener;
import app.model.SlaveModel;
import app.modbus.codec.AddressMap;
import app.modbus.codec.WordOrder;
import app.modbus.error.ExtractionException;

/**
 * Panel editing slave settings in a table. The table sits at
 * the top, the buttons in the center and the status bar
 * at the bottom.
 *
 */
public class SlaveEditor extends BasePanel
                         implements TableModelListener
  {

  /**
   * Null means there is no help page; getHelpPage then throws.
   */
  private String helpUrl = null;
  private EntryTable table;

  private CommonTableModel model;
  private SlaveSettings registerStore;

  /**
   * Construct an editor for the table, connecting the table data
   * model with the GUI components. Without a helpUrl
   * the help page lookup throws an exception.
   *
   * @param parent parent frame
   * @param title module name
   * @param helpCommand help command
   * @param wnd external window manager
   * @param table slave table
   * @param helpUrl link to html help doc
   * @param context app
   *
   */
  SlaveEditor(JFrame parent, String title, String helpCommand,
              Window wnd, EntryTable table, String helpUrl, AppState context)
    {
    super(title, helpCommand, wnd, context);
    final Dimension minsize = new Dimension(500, 250);
    registerStore = AppState.getEventRegistry();
    this.table = table;
    model = (CommonTableModel)table.getModel();
    this.helpUrl = helpUrl;

    // Give the model the status bar to
    // inform user of problems and progress.
    //
    model.editorHelper = toolbar;
    buttons.addActionListener(new EditActionListener(this));
    final SlaveEditor panel = this;
    JPanel child = GuiFactory.createPanel(10);

    // Scroll pane holding the table
    //
    child.setLayout(new BoxLayout(child, BoxLayout.Y_AXIS));
    child.add(new JScrollPane(panel.table));
    add(child, BorderLayout.NORTH);
    add(buttons, BorderLayout.CENTER);

    add(toolbar, BorderLayout.SOUTH);

    // No changes initially
    buttons.setOkEnabled(1, false);
    // From here on, every model event updates the OK button through tableChanged.
    model.addTableModelListener(this);

    // Registered on each construction, so a second editor adds a second set of listeners.
    ServeModeListener vl = new ServeModeListener( this, AppState.getEventRegistry(), context);
    EventHub.addListener(vl);
    
    // When the slave list changes,
    // catch notice here.
    //
    TableListListener tll = new TableListListener(this, 
    this.table, AppState.getEventRegistry());
    SlaveSettings.addChangeListener(tll);
    }

  /**
   * Path to help documentation. If not set,
   * an exception is thrown.
   * @return help address
   */
  final public String getHelpPage()
    {
    if (helpUrl == null)
      throw new IllegalArgumentException("No help url provided");
    return helpUrl;
    }

  /**
   * Apply user changes to shared slave list.
   *
   */
  final public void reset()
    {
    // With slaves present, any edit is cancelled and applySlaves(1) reloads the table from the
    // stored slaves. With none, only the OK button is disabled.
    final boolean skip = SlaveSettings.getSlaveCount() == 0;
    if (!skip)
      {
      // Stop any cell edit still in progress before applying.
      //
      table.cancelEdit();

      // handle slaves
      applySlaves(1);
      }
      
    buttons.setOkEnabled(1, false);
    }

  /**
   * Interrupt user's edit mode on the table.
   *
   */
  final void refreshTable()
    {
    table.cancelEdit();
    }

  /**
   * Disable the OK button.
   *
   */
  final public void enableAllButtons()
    {
    buttons.setOkEnabled(1, false);
    }

  /**
   * Set action button enabled if table is dirty
   * meaning there has been a change.
   */
  final public void enableAction()
    {
    // The OK button follows whether the model reports changes.
    if (model.hasChanges())
      buttons.setOkEnabled(1, true);
    else
      buttons.setOkEnabled(1, false);
    }

  /**
   * Enable or disable the table.
   *
   * @param enabled set edit mode
   * @param which unused
   */
  final public void setEnabledState(boolean enabled, int which)
    {
    table.setEnabled(enabled);
    }

  // A change has been made to the table.
  // Update the panel's buttons.
  //


  /**
   * Table model listener.
   *
   * @see CommonTableModel
   * @param e single change signal
   */
  public void tableChanged(TableModelEvent e)
    {
    // Any update event enables OK. The status bar is cleared for every event type.
    if (e.getType() == TableModelEvent.UPDATE)
      buttons.setOkEnabled(1, true);
    else if (e.getType() == 2)
      buttons.setOkEnabled(1, false);
    toolbar.clearAsync();
    }


  /**
   * Apply table edits to the stored slaves and their models, or
   *   reload the table from the stored slaves.
   *
   * @see CommonTableModel
   * @see AddressMap
   * @param which 0 applies the edits, any other value reloads the table
   * @return success of the job
   */
  final boolean applySlaves(int which)
    {
    boolean success;
    // Rows are worked on in these lists; the stored slaves and models are replaced only through
    // setSlaves and setModels below.
    ArrayList work = SlaveSettings.copySlaves(),
            aux = SlaveSettings.copyModels();

    // If either list is null, everything is skipped and control reaches the assertion at the end.
    if (work != null && aux != null)
      {
      // reload the table contents from the stored slaves
      if (which != 0)
        {
        ((CommonTableModel)table.getModel()).setRows(work);
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        // Keeps the selected slave in view after the reload.
        table.scrollToRow(SlaveSettings.getSelectedValue());
        return true;
        }
      boolean save = false;
      ConnectionSettings settings, copy;
      SlaveModel addresses;
      // Table rows, slaves and models are matched by index. Both lists need at least getRowCount
      // entries, or get throws IndexOutOfBoundsException.
      for (int i = 0; i < table.getRowCount(); i++)
        {
        settings = (ConnectionSettings)work.get(i);
        addresses = (SlaveModel)aux.get(i);
        copy = (ConnectionSettings)model.getRow(i);

        // Otherwise, move the GUI contents one by one into the backing store
        //
        model.copyDiffs(settings, copy);

        // copy the settings into the slave model
        if (!copySlave(settings, addresses, toolbar))
          return false;

        // Reached only when this row copied cleanly. On a failing row the method returns before
        // setSlaves and setModels are called.
        save = true;
        }
      // save is true whenever the table has at least one row; with an empty table nothing is
      // stored.
      if (save)
        {
        SlaveSettings.setSlaves(work);
        SlaveSettings.setModels(aux);
        }
      success = true;
      return success;
      }
    // Reached only when a list is null; with assertions off it still reports success.
    assert false;
    return true;
    }

  /**
   * Copy slave settings into its model, showing an error
   *   on the status bar.
   *
   * @param s slave settings
   * @param aux destination model
   * @param toolbar status bar for errors
   * @return success or failure
   */
  static boolean copySlave(ConnectionSettings s, SlaveModel aux, StatusBar toolbar)
    {
    try
      {

      // address ranges of the slave
      AddressMap tempModel;

      // Any ExtractionException from building, setting or validating is caught below.
      tempModel = new AddressMap();
      tempModel.getCoils().setBase(s.getCbase());
      tempModel.getCoils().setCount(s.getCsize());
      tempModel.getDiscreteInputs().setBase(s.getDbase());
      tempModel.getDiscreteInputs().setCount(s.getDsize());
      tempModel.getInputRegisters().setBase(s.getIbase());
      tempModel.getInputRegisters().setCount(s.getIsize());
      tempModel.getHoldingRegisters().setBase(s.getHbase());
      tempModel.getHoldingRegisters().setCount(s.getHsize());
      tempModel.setByteSwap(s.isByteSwap());

      // The map and layout are set before they are validated, so a failed check leaves the
      // rejected values on the model.
      aux.setRegisterMap(tempModel);

      // word order of the slave
      final WordOrder order = new WordOrder(s.isLittleEndian(),
              s.isWordRegs(),
              s.isWordCount());
      aux.setLayout(order);
      aux.validateLayout(order);
      aux.validateRegisterMap(tempModel);
      }
    catch (ExtractionException err)
      {
      // The slave id comes first, e.g. "Slave [3]" followed by the error text.
      toolbar.showMessage("Slave [" + s.getSlaveId() + "]" + err.getMessage());
      return false;
      }
    return true;
    }
  }

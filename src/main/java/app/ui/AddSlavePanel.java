/*
 * Builds a small dialog page with one slave-id text field above the shared button bar and status
 * bar. It keeps the field and the OK button (button index 1) in step with the slave settings. The
 * constructor wires a ValueEntryListener to the buttons and the base panel's document listener to
 * the field. It also registers a listener on EventHub and, outside multi-sim mode, one on
 * SlaveSettings. reset and enableAction lock the field while a slave is selected outside multi-sim
 * mode; otherwise OK follows whether the trimmed field text is empty.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.calc.ConnectionSettings;
import app.calc.EventHub;
import app.calc.SlaveSettings;
import app.listeners.AddSlaveListener;
import app.listeners.ServeModeListener;

public final class AddSlavePanel extends BasePanel
implements
  ToggleTarget
{
  /*-------------------- Non-public Constructors --------------------*/ // NON
  AddSlavePanel(
    final JFrame              owner,
    final String              title,
    final String              btnLabel,
    final Window              dlog,
    final AppState            app)
  {
    super( title , btnLabel , dlog , app );

    // messages2 has a field initializer, which Java runs after super() returns and before this
    // line, so the bundle is already loaded here.
    this.slaveIdLabel = new JLabel ( this.messages2.getString( "slaveid_lab" ) );

    // Empty ten-column field linked to slaveIdLabel, with its tooltip text taken from the
    // addslave_tp bundle entry.
    this.slaveIdField =
        GuiFactory.createTextField(
            10,
            "",
            this.slaveIdLabel,
            this.messages2.getString( "addslave_tp" ),
            'S',
            null);

    this.listener6 = new ValueEntryListener( this , app );

      this.buttons.addActionListener( listener6 );

      // Edits to the field reach the PanelDocumentListener that the BasePanel constructor created,
      // so it already exists at this point.
      this.slaveIdField.getDocument().addDocumentListener( this.documentListener );

    final JPanel                p = GuiFactory.createPanel( 10 );

    final GridBagLayout         gridbag2 = new GridBagLayout();

    final GridBagConstraints    c = new GridBagConstraints();


    p.setLayout( gridbag2 );

    // The label goes in grid column 0 and the field in column 1 of the same row.
    GuiFactory.setFilledCellConstraints(
        c , 0, 0 , 0 , 1 , 1 , 0.5D, 0.5D, 5, 5, 19 );

    gridbag2.setConstraints( this.slaveIdLabel, c );

    GuiFactory.setFilledCellConstraints(
        c, 1, 0 , 0, 1, 1, 0.5D, 0.5D, 5, 5, 19 );
    gridbag2.setConstraints( this.slaveIdField, c );

    p.add( this.slaveIdLabel );
    p.add( this.slaveIdField );

    // Parts are added top to bottom: entry grid, then button bar, then status bar.
    add( p , BorderLayout.NORTH );

    add( buttons, BorderLayout.CENTER );

    // status bar
    add( toolbar, BorderLayout.SOUTH );

    setEnabledState( true , 0 );

    setComponentEnabled( true , null );

    EventHub.addListener( new ServeModeListener( this , app.getEventRegistry() , app ) );

    // Only outside multi-sim mode does this constructor register a listener for SlaveSettings
    // changes.
    if ( AppState.isModMultiSim() == false )
    {
      SlaveSettings.addChangeListener( new AddSlaveListener(
          this, null, 2, app.getEventRegistry(), app ) );
    }
  }

  /**
   * Per-area and per-key toggling are accepted as no-ops.
   */
  public final void
  setEnabledFor(
    String                          tabArea,
    boolean                         state)
  {}

  public final void
  setEnabledNamed(
    final String                  key,
    final boolean                 enabled)
  {}

  /**
   * true clears the field for new input; false shows the id of the first copied slave, so false
   * needs at least one slave. Either way OK ends up disabled: with state true the expression
   * yields !true, and with false it yields false.
   */
  public final void
  setAllEnabled(
      final boolean                state)
  {
    Object                      var;


    if ( state == true )
    {
      this.slaveIdField.setText( "" );
    }
    else
    {
      var = SlaveSettings.copySlaves().get(0);

      this.slaveIdField.setText( String.valueOf( ((ConnectionSettings)var).getSlaveId() ) );
    }

    setEnabledState( state , 0 );

    buttons.setOkEnabled( 1 , ( ( state == true ) ? ! state : state ) );
  }

  public final String
  getHelpPage()
  {
    return this.helpTopic;
  }

  public final void
  reset()
  {
    // Outside multi-sim mode, a non-empty selected slave locks the page: field and label disabled,
    // OK off. Otherwise the field is emptied and OK stays off until text is typed.
    if ( AppState.isModMultiSim() == false && ! SlaveSettings.getSelectedValue().equals( "" ) )
    {
      setEnabledState( false , 0 );

      buttons.setOkEnabled( 1, false );

      return;
    }
    // else

    this.slaveIdField.setText( "" );

    buttons.setOkEnabled( 1, false );
  }

  /*-------------------- Non-public Variables     --------------------*/ // NON

  JTextField slaveIdField;
  //-----------------
  private JLabel slaveIdLabel;
  private String helpTopic = "editsets.html#addslave";

  private ActionListener listener6;

  private ResourceBundle messages2 = AppState.getSecondaryBundle();

  /**
   * Ignores flags and toggles only the field and its label, leaving the buttons as they are.
   */
  public final void
  setEnabledState(
         final boolean              enable_in,
         int                        flags)
  {
    slaveIdField.setEnabled(enable_in);

    slaveIdLabel.setEnabled(enable_in);
  }

  /**
   * Same effect as setEnabledState; source_in is ignored.
   */
  public final void
  setComponentEnabled(
         final boolean          enabled_in,
         final JComponent       source_in)
  {
    slaveIdField.setEnabled(enabled_in);

    slaveIdLabel.setEnabled(enabled_in);
  }

  public final void
  updateState()
  {
    // The trimmed text decides OK: "  " trims to "" and disables it, while " 12 " enables it. The
    // status bar is cleared in both cases.
    if(  ! slaveIdField.getText().trim().equals("") )
    {
      toolbar.clearAsync();
      // assume second button is OK
      buttons.setOkEnabled( 1 , true );
    }
    else
    {
      toolbar.clearAsync();
      buttons.setOkEnabled( 1 , false );
    }

    return;
  }

  public final void
  enableAction()
  {
    // Same lock check as reset, so a selected slave keeps the page disabled even while text is
    // present.
    if ( AppState.isModMultiSim() == false && ! SlaveSettings.getSelectedValue().equals( "" ) )
    {
      setEnabledState( false , 0 );

      buttons.setOkEnabled( 1 , false );

      return;
    }

    if(  ! slaveIdField.getText().trim().equals("") )
    {
      toolbar.clearAsync();

      buttons.setOkEnabled( 1 , true );
    }
    else
    {
      // Unlike updateState, the empty case leaves the status bar untouched.
      buttons.setOkEnabled( 1 , false );
    }
  }
}

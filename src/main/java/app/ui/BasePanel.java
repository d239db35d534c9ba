/*
 * Common base for the settings dialog pages. It builds the status bar, the button bar and the
 * focus and document listeners that pages share, and it supplies empty hooks for pages to
 * override. Button index 1 is treated as OK by enableAction, enableAllButtons, enableAll and
 * disableAll. Closing the window calls reset, so each page's own reset decides what the page shows
 * next time.
 */
package app.ui;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

/**
 *   base class for dialog panel for any object.
 */
public class BasePanel extends JPanel
 implements
  CloseHandler
{
  /**
   * Null means no help page; subclasses return their own page anchor.
   */
  public String
  getHelpPage()
  {
    return null;
  }

  /**
   * Reload the page from the model when its window is closed.
   */
  public void
  handleClose()
  {
    reset();
  }

  final void
  applyDefaults()
  {
    buttons.makeDefault( 1 );
  }

  /*-------------------- Non-public Constructors --------------------*/

  BasePanel(
    final String            txt,
    final String            ok_in,
    final Window            box,
    final AppState          mediator)
  {
    super();

    this.app = mediator;


    // Set before any subclass constructor body runs, so subclasses can read messages in their
    // constructors.
    this.messages = AppState.getSecondaryBundle();


    this.title = txt;

    this.toolbar = new StatusBar( this.app );

    toolbar.setName( "editsets" );

    this.window = box;

    this.setName( "panel" );

    this.setBorder( BorderFactory.createRaisedBevelBorder() );

    this.setLayout( new BoxLayout( this , BoxLayout.Y_AXIS ) );

    // The bar is created with the dialog and this panel, and its OK text is then replaced by
    // ok_in.
    this.buttons = ButtonBarPanel.createHelpBar( box , this , true );

    this.buttons.setButtonText( ok_in );

    // Created here so every page has a focus and a document listener ready; each page chooses
    // which components to attach them to.
    this.listener = new SlaveFocusListener( this );

    this.documentListener = new PanelDocumentListener( this );
  }

  /**
   * The default hooks do nothing; enableAction alone turns OK on.
   */
  public void
  updateState()
  {}

  public void
  enableAction()
  {
    buttons.setOkEnabled( 1 , true );
  }

  public void
  enableAllButtons()
  {
    buttons.setOkEnabled( 1 , true );
  }

  public void
  setComponentEnabled(
    final boolean                   state,
    final JComponent                source)
  {}

  public void
  setEnabledState(
    final boolean                     enable,
    final int                         flags)
  {}

  public void
  reset()
  {}

  public void
  attachComponent(
    final JComponent              component)
  {}

  /**
   * Returns the title given to the constructor.
   */
  public String
  toString()
  {
    return this.title;
  }

  public final void
  enableAll()
  {
    buttons.setOkEnabled( 1 , true );
  }

  public final void
  disableAll()
  {
    buttons.setOkEnabled( 1 , false );
  }

  /*-------------------- Non-public Variables     --------------------*/

  protected final AppState                   app;

  /**
   * the dialog this panel is sized to be used at
   */
  protected Window                  window;

  protected DocumentListener        documentListener;

  protected final ResourceBundle    messages;

  protected ActionListener          listener;

  protected StatusBar               toolbar;

  /**
   * the ok and help buttons
   */
  protected ButtonBarPanel buttons;


  /**
   * titles (name) of this object
   */
  private String          title;
}

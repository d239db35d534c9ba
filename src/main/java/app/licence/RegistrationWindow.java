/*
 * Builds one frame whose content pane is a CardLayout holding five pages, each kept in a map under
 * its page name so showPanel can switch between them by tag. Pages reach the window's title,
 * licence state, previous state, callback and frame through its package fields. Window closing
 * goes to a WindowCloser listener, and Escape fires the shared cancel action. addLabel and
 * addField lay out page content on a two-column GridBag grid.
 */
package app.licence;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A window in which licence details of various types can be displayed
 * and entered.
 */
class RegistrationWindow
{
  String title;
  LicenceState state, previousState;
  Callback callback;
  JFrame frame;
  private Container contentPane;
  private CardLayout cardLayout;
  /**
   * Maps page name to Page, and the same name is the card name in the layout. HashMap.put replaces
   * an entry, so pages with duplicate names would leave only the last one reachable by tag.
   */
  private Map panels;
  Action cancelAction;

  RegistrationWindow
      (String appName, LicenceState state,
       LicenceState previousState, Callback callback)
  {
    this.title = appName;
    this.state = state;
    this.previousState = previousState;
    this.callback = callback;
    frame = new JFrame();
    URL res = RegistrationWindow.class.getClassLoader().getResource("image/wings.png");
    Image img = new ImageIcon(res).getImage();
    frame.setIconImage(img);
    frame.setTitle(appName + " Registration - Fernhollow");
    contentPane = frame.getContentPane();
    cardLayout = new CardLayout();
    contentPane.setLayout(cardLayout);
    cancelAction = new CancelAction(this, state, callback);
    // Closing is not handled by the frame itself; the WindowCloser added next gets the event
    // instead.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowCloser(this));
    JRootPane rootPane = frame.getRootPane();
    // This map is used while focus is anywhere inside the frame, so Escape cancels whichever text
    // field has focus.
    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    rootPane.getActionMap().put("cancel", cancelAction);
    panels = new HashMap();
    addPanel(new UserDetailsPanel(this));
    addPanel(new KeyEntryPanel(this));
    addPanel(new LicenceStep(this));
    addPanel(new RegisterPage(this));
    addPanel(new RemindPage(this));
    // Packing after every page is added sizes the frame to the largest card, because CardLayout's
    // preferred size is the biggest of its cards.
    frame.pack();
    frame.setLocationRelativeTo(null);
  }

  private void addPanel(Page page)
  {
    contentPane.add(page.getPanel(), page.getPageName());
    panels.put(page.getPageName(), page);
  }

  final void showPanel(String tag)
  {
    // An unknown tag gives null here and fails with IllegalArgumentException.
    Page page = (Page) panels.get(tag);
    if (page == null)
      throw new IllegalArgumentException("Bad tag: " + tag);
    cardLayout.show(contentPane, page.getPageName());
    // Refreshing before the frame is shown lets the page show the current licence state. Resetting
    // the default button makes Enter press this page's button and not the one from the previous
    // page.
    page.refresh();
    frame.getRootPane().setDefaultButton(page.getButton());
    frame.setVisible(true);
  }

  private static GridBagConstraints gridConstraints(int y)
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = y;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.insets = new Insets(5, 5, 5, 5);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.NONE;
    return constraints;
  }

  /**
   * Adds a text label spanning both columns at the given row.
   */
  void addLabel(JPanel panel, int y, String text)
  {
    // The leading "<html>" makes the JLabel render HTML, so long text wraps and "<br>" adds a
    // blank line above it.
    JLabel label = new JLabel("<html><br>" + text);
    GridBagConstraints constraints = gridConstraints(y);
    constraints.gridwidth = 2;
    panel.add(label, constraints);
  }

  /**
   * Adds a labelled text field at the given row and returns the field.
   */
  JTextField addField
      (String labelText, JPanel panel, int y, boolean editable)
  {
    JLabel label = new JLabel(labelText);
    JTextField field = new JTextField(24);
    field.setEditable(editable);
    label.setLabelFor(field);
    GridBagConstraints constraints = gridConstraints(y);
    panel.add(label, constraints);
    // GridBagLayout copies the constraints when a component is added, so the same object can then
    // be moved to column 1 for the field.
    constraints.gridx = 1;
    panel.add(field, constraints);
    return field;
  }
}

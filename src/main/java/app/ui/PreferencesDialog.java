/*
 * Builds the preferences window: a tree on the left whose nodes hold section and page panels, and
 * a page area on the right that shows the selected panel. The constructor fills five page arrays,
 * the environment one only in multi-sim mode, each led by a SectionPanel, and addPages turns each
 * array into one branch under a hidden root. A TreeSelectionHandler, given this dialog, the tree
 * and the page area, handles selection, and showPage swaps one panel for another. The window sits
 * in a static field, so getDialog and isDialogVisible refer to the most recently built dialog and
 * need one to exist. Closing resets every non-section page through resetPages.
 */
package app.ui;

import app.calc.SlaveSettings;
import java.awt.BorderLayout;
import java.awt.Window;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public final class PreferencesDialog implements CloseHandler {
  /**
   * Shared by all instances: each constructor call overwrites it, so the static accessors need a
   * dialog to have been built first.
   */
  private static Window dialogWindow;

  private JFrame frame;

  private ResourceBundle bundle;

  private JTree tree;

  private JComponent treeComponent;

  private ButtonBarPanel buttonPanel;

  private AppState context;

  /**
   * Each page array holds its SectionPanel first and the pages under it after; addPages and
   * resetPages depend on that order.
   */
  private Object[] runPages;

  private Object[] interfacePages;

  private Object[] slavePages;

  /**
   * Only generalPages begins with two SectionPanels: index 0 becomes the hidden root's object and
   * index 1 opens the slaves branch, which is why addPages skips its first entry and resetPages
   * starts it at index 2.
   */
  private Object[] generalPages;

  private Object[] envPages;

  private JPanel contentPanel;

  private String helpUrl;

  PreferencesDialog(final JFrame frame, final AppState context) {
    this.helpUrl = "editsets.html#editsets";
    this.frame = frame;
    this.context = context;
    this.bundle = AppState.getSecondaryBundle();
    final JFrame dialog = FrameFactory.createFrame(this, this.bundle.getString("epreftitle"),
        null, this.context);
    // Stored before any page is built, because every page constructor below receives dialogWindow
    // as its window.
    dialogWindow = dialog;
    final URL resource = ClassLoader.getSystemClassLoader().getResource(AppState.getImagePath()
        + "wings.png");
    dialog.setIconImage(new ImageIcon(resource).getImage());
    (this.contentPanel = GuiFactory.createPaddedPanel()).setLayout(new BoxLayout(
        this.contentPanel, 1));
    this.buttonPanel = ButtonBarPanel.createCloseBar(dialogWindow, this, false);
    final JPanel panel = new JPanel();
    final JPanel treePanel = new JPanel();
    final JPanel pagePanel = new JPanel();
    pagePanel.setLayout(new BorderLayout());
    final String slavesIntro = "<html><p>" + this.bundle.getString("slavesintro") + "</p></html>";
    final AddSlavePanel addSlavePanel = new AddSlavePanel(this.frame,
        this.bundle.getString("leaf_addslave"), "Add", dialogWindow, this.context);
    final DeleteSlavePanel deleteSlavePanel = new DeleteSlavePanel(this.frame,
        this.bundle.getString("leaf_delslave"), "Delete", dialogWindow, this.context);
    // Stays null outside multi-sim mode, where it is left out of generalPages, so the null never
    // reaches addPages or resetPages.
    DeleteAllSlavesPanel deleteAllSlavesPanel = null;
    if (AppState.isModMultiSim()) deleteAllSlavesPanel = new DeleteAllSlavesPanel(this.frame,
        this.bundle.getString("leaf_delallslave"), "Delete", dialogWindow, this.context);
    // The mapping and wide-value panels below share this one registry object.
    final SlaveSettings registry = AppState.getEventRegistry();
    final AddrMapTableModel mapModel = new AddrMapTableModel(this.frame, this.context);
    final AddressMappingPanel mappingPanel = new AddressMappingPanel(mapModel, this.frame,
        registry, this.context);
    final SlaveEditor mappingEditor = new SlaveEditor(this.frame,
        this.bundle.getString("leaf_addmap"), "Apply", dialogWindow, mappingPanel,
        "editsets.html#mapaddr", this.context);
    final BigValTableModel bigValModel = new BigValTableModel(this.frame, this.context);
    final WideValuesPanel wideValuesPanel = new WideValuesPanel(bigValModel, this.frame,
        registry, this.context);
    final SlaveEditor wideValuesEditor = new SlaveEditor(this.frame,
        this.bundle.getString("leaf_bigval"), "Apply", dialogWindow, wideValuesPanel,
        "editsets.html#32-64bit", this.context);
    if (AppState.isModMultiSim()) {
      this.generalPages = new Object[] {
          new SectionPanel(this, "Edit", ""),
          new SectionPanel(this, this.bundle.getString("branch_slaves"), slavesIntro),
          addSlavePanel, deleteSlavePanel, deleteAllSlavesPanel, mappingEditor, wideValuesEditor
      };
    } else {
      this.generalPages = new Object[] {
          new SectionPanel(this, "Edit", ""),
          new SectionPanel(this, this.bundle.getString("branch_slaves"), slavesIntro),
          addSlavePanel, deleteSlavePanel, mappingEditor, wideValuesEditor
      };
    }
    this.interfacePages = new Object[2];
    this.interfacePages[0] = new SectionPanel(this, this.bundle.getString("branch_interface"),
        "<html><p>" + this.bundle.getString("interfaceintro") + "</p></html> ");
    this.interfacePages[1] = new SerialSettingsPanel(this.frame, this.bundle
        .getString("leaf_interface"), "Apply", dialogWindow, this.context);
    this.slavePages = new Object[5];
    this.slavePages[0] = new SectionPanel(this, this.bundle.getString("branch_aslave"),
        "<html><p>" + this.bundle.getString("aslaveintro") + "</p></html> ");
    this.slavePages[1] = new RegisterEditPanel(this.frame, this.bundle.getString("leaf_addreg"),
        "Add", dialogWindow, this.context);
    this.slavePages[2] = new SlaveRegisterPanel(this.frame, this.bundle.getString("leaf_delreg"),
        "Delete", dialogWindow, this.context);
    this.slavePages[3] = new SlaveSelectPanel(this.frame,
        this.bundle.getString("leaf_delallreg"), "Delete", dialogWindow, this.context);
    this.slavePages[4] = new RegexEditPanel(this.frame, this.bundle.getString("leaf_editregexpr"),
        "Apply", dialogWindow, this.context);
    // envPages stays null when multi-sim is off, so every later use of it is guarded by the same
    // mode check.
    if (AppState.isModMultiSim()) {
      this.envPages = new Object[5];
      this.envPages[0] = new SectionPanel(this, this.bundle.getString("branch_env"),
          "<html><p>" + this.bundle.getString("envintro") + "</p></html> ");
      this.envPages[1] = new RegisterPanel(this.frame, this.bundle.getString("leaf_addereg"),
          "Add", dialogWindow, this.context);
      this.envPages[2] = new DeleteRegisterPanel(this.frame, this.bundle
          .getString("leaf_delereg"), "Delete", dialogWindow, this.context);
      this.envPages[3] = new DelAllRegsPanel(this.frame, this.bundle.getString("leaf_delallereg"),
          "Delete", dialogWindow, this.context);
      this.envPages[4] = new EditRegexPanel(this.frame, this.bundle.getString("leaf_editeregexpr"),
          "Apply", dialogWindow, this.context);
    }
    this.runPages = new Object[2];
    String runIntro;
    if (AppState.isModMultiSim()) {
      runIntro = "<html><p>" + this.bundle.getString("runintro_multi") + "</p></html> ";
    } else {
      runIntro = "<html><p>" + this.bundle.getString("runintro") + "</p></html> ";
    }
    final RunIntervalPanel runPanel = new RunIntervalPanel(this.frame,
        this.bundle.getString("leaf_run"), "Apply", dialogWindow, this.context);
    this.runPages[0] = new SectionPanel(this, this.bundle.getString("branch_run"), runIntro);
    this.runPages[1] = runPanel;
    final DefaultMutableTreeNode root;
    // The first general page becomes the root's user object; with the root hidden further down, it
    // never shows as a row.
    addPages(root = new DefaultMutableTreeNode(this.generalPages[0]),
        this.generalPages, true);
    addPages(root, this.interfacePages, false);
    addPages(root, this.slavePages, false);
    if (AppState.isModMultiSim()) addPages(root, this.envPages, false);
    addPages(root, this.runPages, false);
    final JTree tree = new JTree(root);
    this.tree = tree;
    expandAll(tree);
    tree.setScrollsOnExpand(false);
    tree.setBorder(BorderFactory.createEtchedBorder());
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(new TreeSelectionHandler(this, tree, pagePanel));
    // With the root hidden, the first branch is row 0, so the row numbers used by selectRow,
    // showDialog and getDefaultRow count from there.
    tree.setRootVisible(false);
    // The starting row differs by mode because multi-sim mode adds rows, such as the environment
    // branch, ahead of the run branch.
    tree.setSelectionRow(AppState.isModMultiSim() ? 9 : 8);
    // Refers to the same JTree as the tree field; selectRow and showDialog reach it through a
    // cast.
    this.treeComponent = tree;
    treePanel.add(tree);
    panel.setLayout(new BorderLayout());
    panel.add(treePanel, "West");
    panel.add(pagePanel, "Center");
    this.contentPanel.add(panel);
    this.contentPanel.add(this.buttonPanel);
    dialog.getContentPane().add(this.contentPanel);
    // pack runs after all content is added so the window is sized to it, and setLocationRelativeTo
    // then places it over the main frame.
    dialogWindow.pack();
    dialogWindow.setLocationRelativeTo(this.frame);
  }

  static Window getDialog() {
    return dialogWindow;
  }

  /**
   * getRowCount is read again on each pass, so rows revealed by one expansion are reached later in
   * the same loop and nested branches open too. Example: two collapsed branches give a count of 2;
   * expanding row 0 with three children raises it to 5, and the second branch, now row 4, is
   * expanded as well.
   */
  private static void expandAll(final JTree tree) {
    for (int i = 0; i < tree.getRowCount(); ++i) {
      tree.expandRow(i);
    }
  }

  final void selectRow(final int selectionRow) {
    this.tree.setSelectionRow(selectionRow);
    ((JTree) this.treeComponent).setSelectionPath(((JTree) this.treeComponent)
        .getPathForRow(selectionRow));
  }

  /**
   * The contentPanel parameter is the page area passed in and hides the field of the same name;
   * the old page o is removed from it (o is null on the first display), o2 goes into its centre,
   * and the outer field panel is revalidated and repainted so the new layout shows. Both objects
   * must be JPanels or the casts throw.
   */
  final void showPage(final JPanel contentPanel, final Object o, final Object o2) {
    if (o != null) contentPanel.remove((JPanel) o);
    contentPanel.add((JPanel) o2, "Center");
    this.contentPanel.revalidate();
    this.contentPanel.repaint();
    this.contentPanel.setVisible(true);
  }

  /**
   * A SectionPanel opens a new branch node and later BasePanel entries become its leaves; entries
   * of other types are dropped. Only the last branch opened is attached to root, so each array
   * needs exactly one SectionPanel after any skipped entry, placed before any BasePanel, or
   * branch.add hits null. If no SectionPanel is seen, root.add gets null and rejects it.
   */
  private static void addPages(final DefaultMutableTreeNode root,
      final Object[] pages, final boolean skipFirst) {
    DefaultMutableTreeNode branch = null;
    for (int i = skipFirst ? 1 : 0; i < pages.length; ++i) {
      if (pages[i] instanceof SectionPanel) {
        branch = new DefaultMutableTreeNode(pages[i]);
      } else if (pages[i] instanceof BasePanel) {
        branch.add(new DefaultMutableTreeNode(pages[i]));
      }
    }
    root.add(branch);
  }

  public final String getHelpPage() {
    return this.helpUrl;
  }

  public final void handleClose() {
    resetPages();
  }

  /**
   * Each entry past the section headers is cast to BasePanel, so a page of another type there
   * would throw ClassCastException; generalPages starts at 2 to pass its two headers, the other
   * arrays at 1.
   */
  public final void resetPages() {
    for (int i = 2; i < this.generalPages.length; ++i) ((BasePanel) this.generalPages[i]).reset();
    for (int j = 1; j < this.interfacePages.length; ++j) ((BasePanel) this.interfacePages[j]).reset();
    for (int k = 1; k < this.slavePages.length; ++k) ((BasePanel) this.slavePages[k]).reset();
    if (AppState.isModMultiSim()) for (int l = 1; l < this.envPages.length; ++l)
      ((BasePanel) this.envPages[l]).reset();
    for (int n = 1; n < this.runPages.length; ++n)
      ((BasePanel) this.runPages[n]).reset();
  }

  /**
   * Only SlaveEditor pages, here the mapping and wide-value editors, have their tables refreshed;
   * other general pages are left as they are.
   */
  final void applyPages() {
    for (int i = 0; i < this.generalPages.length; ++i)
      if (this.generalPages[i] instanceof SlaveEditor) ((SlaveEditor) this.generalPages[i])
          .refreshTable();
  }

  public static boolean isDialogVisible() {
    return dialogWindow.isVisible();
  }

  public final int getDefaultRow() {
    if (!AppState.isModMultiSim()) return 11;
    return 12;
  }

  /**
   * Row 1 is selected before showing, so the dialog always opens on the page at that row; the
   * argument is not read.
   */
  final void showDialog(final boolean b) {
    ((JTree) this.treeComponent).setSelectionPath(((JTree) this.treeComponent).getPathForRow(1));
    dialogWindow.setVisible(true);
  }
}

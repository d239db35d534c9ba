package app.ui;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>Handle the selection events from the tree selector to install the appropriate
 * panel in Edit Preferences dialog.</p>
 *
 */

final class TreeSelectionHandler implements TreeSelectionListener {
	private Object selected;
	private JTree tree;
	private JPanel panel;
	private PreferencesDialog owner;

   	TreeSelectionHandler(PreferencesDialog owner, JTree tree, JPanel panel) {
   		this.owner = owner;
   		this.tree = tree;
   		this.panel = panel;
   		selected = null;
   	}

	// If user navigates to a leaf of the tree then its panel is refreshed before it is shown.
	public final void valueChanged(TreeSelectionEvent e) {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
				tree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		Object nodeInfo = node.getUserObject();
		// Leaf nodes must hold a BasePanel, since another kind of object throws
		// ClassCastException; its defaults are applied before the page is shown.
		if (node.isLeaf()) {
			BasePanel editPanel = (BasePanel)nodeInfo;
			editPanel.applyDefaults();
		}

		// The panel shown before is passed along with the new one, then remembered for the next
		// selection.
		owner.showPage(panel, selected, nodeInfo);
		selected = nodeInfo;
	}
}

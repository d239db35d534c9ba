package app.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;

/**
 * Creates Swing components, key bindings and gridbag constraints.
 */
public final class GuiFactory {

	/**
	 * Positions a dialog horizontally centred on the screen at the given vertical location.
	 * If the dialog would run off the bottom of the screen it is placed relative to its parent instead.
	 *
	 * @param parent frame the dialog belongs to
	 * @param dlg dialog to position
	 * @param loc vertical location of the dialog
	 */
	static void positionWindow(final JFrame parent,
	                           final Window dlg,
	                           final double loc) {
		// The dialog is centred horizontally only. For example, a 1920-pixel-wide screen and a
		// 400-pixel dialog give x = (1920 - 400) / 2 = 760. A dialog wider than the screen gets a
		// negative x.
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension screenSize = toolkit.getScreenSize();
		final int screenWidth = (int) screenSize.getWidth();
		final int dialogWidth = dlg.getWidth();
		final int xsize = (screenWidth - dialogWidth) / 2;
		final int ysize = (int) loc;
		//check that the dialog is not off the bottom of the screen
		final int ydlgLoc = ysize + dlg.getHeight();

		final double screenHeight = screenSize.getHeight();
		// The bottom edge (loc plus dialog height) is tested against the full screen height. If it
		// runs past the screen, the requested y is dropped and the dialog is centred on the parent
		// frame.
		if (ydlgLoc > screenHeight) {
			//set dialog's location relative to parent
			dlg.setLocationRelativeTo(parent);
			return;
		}
		dlg.setLocation(xsize,
		                ysize);
	}

	/**
	 * Selection rules: a null or empty item list requires index -1, which means no selection. A
	 * non-empty list requires an index from 0 to length - 1. A label is always required.
	 */
	@SuppressWarnings("unchecked")
	static JComboBox createComboBox(final String name,
	                                final String[] alt,
	                                final int selectedItemIndex,
	                                final Boolean editable,
	                                final JLabel label,
	                                final String ttip,
	                                final int mnem,
	                                final EventListener[] listeners) {
		JComboBox combo;
		if ((alt != null) && (alt.length != 0)) {
			combo = new JComboBox(alt);
		}
		else {
			combo = new JComboBox();
			// Without items, any index other than -1 is rejected before the combo is configured
			// further.
			if (selectedItemIndex != -1) {
				throw new IllegalArgumentException("No items on list to be selected");
			}
		}
		if (name != null) {
			combo.setName(name);
		}
		// Indices at or past the end are rejected here. An index below -1 on a non-empty list is
		// left to setSelectedIndex, which throws IllegalArgumentException.
		if (alt != null && selectedItemIndex >= alt.length) {
			throw new IllegalArgumentException("no item at index [" +
			                                   selectedItemIndex +
			                                   "]in list for selection ");
		}

		if (alt != null) {
			if (alt.length > 0 && selectedItemIndex == -1) {
				throw new IllegalArgumentException("No index for selected item ");
			}
		}

		// Index -1 leaves the combo with no selected item.
		combo.setSelectedIndex(selectedItemIndex);

		//set editable if necessary
		if (editable != null) {
			combo.setEditable(editable);
		}

		// The label check runs after the combo is built and selected, so those argument errors are
		// reported first.
		if (label == null) {
			throw new IllegalArgumentException("Need text for label");
		}
		// Linking the label lets the label's mnemonic move focus to the combo.
		label.setLabelFor(combo);
		combo.setToolTipText(ttip);

		if (mnem != -1) {
			label.setDisplayedMnemonic(mnem);
		}

		//add the listener
		if (listeners != null) {
			//assumes a single listener
			if (!(listeners[0] instanceof ActionListener)) {
				// Only element 0 is type-checked. An empty array fails on listeners[0] with
				// ArrayIndexOutOfBoundsException.
				throw new IllegalArgumentException("Need ActionListener");
			}
			combo.addActionListener((ActionListener) listeners[0]);

			// The first listener is already attached when this throws, but the combo is never
			// returned.
			if (listeners.length > 1) {
				throw new IllegalArgumentException("More than 1 listener");
			}
		}
		return combo;
	}

	static JTextField createTextField(final int nbChars,
	                                  final String defaultVal,
	                                  final JLabel label,
	                                  final String ttip,
	                                  final int mnem,
	                                  final EventListener[] listeners) {
		JTextField text;

		// Passing -1 keeps JTextField's default column count, so the preferred width then follows
		// the text.
		if (nbChars != -1) {
			text = new JTextField(nbChars);
		}
		else {
			text = new JTextField();
		}
		if (defaultVal != null) {
			text.setText(defaultVal);
		}
		if (label == null) {
			throw new IllegalArgumentException("Need text for label");
		}
		label.setLabelFor(text);
		text.setToolTipText(ttip);
		if (mnem != -1) {
			label.setDisplayedMnemonic(mnem);
		}

		//add the listeners
		if (listeners != null) {
			// Any number of listeners is accepted, each routed by type. Listeners before an
			// unsupported one are already attached when the exception is thrown.
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] instanceof ActionListener) {
					text.addActionListener((ActionListener) listeners[i]);
				}
				else if (listeners[i] instanceof DocumentListener) {
					// Document listeners go on the field's current document. Replacing the
					// document later drops them.
					text.getDocument().addDocumentListener((DocumentListener) listeners[i]);
				}
				else {
					throw new RuntimeException(
						"GuiFactory.createTextField: Illegal " + " listener");
				}
			}
		}
		return text;
	}

	static JButton createButton(final String label,
	                            final String ttip,
	                            final int mnem,
	                            final EventListener[] listeners) {
		if (label == null) {
			throw new IllegalArgumentException("Need text for label");
		}
		JButton butt = new JButton(label);
		butt.setToolTipText(ttip);
		if (mnem != -1) {
			// The mnemonic goes on the button itself. Field and combo mnemonics go on their label.
			butt.setMnemonic(mnem);
		}
		//add the listener
		if (listeners != null) {
			//assumes a single listener
			if (!(listeners[0] instanceof ActionListener)) {
				// Same single-listener rule as createComboBox: exactly one ActionListener, and an
				// empty array fails on index 0.
				throw new IllegalArgumentException("Need ActionListener");
			}
			butt.addActionListener((ActionListener) listeners[0]);

			if (listeners.length > 1) {
				throw new IllegalArgumentException("More than 1 listener");
			}
		}
		return butt;
	}

	static JRadioButton createRadioButton(final String label,
	                                      final Boolean select,
	                                      final JLabel group,
	                                      final String ttip,
	                                      final int mnem,
	                                      final EventListener[] listeners) {
		if (label == null) {
			throw new IllegalArgumentException("Need text for label");
		}
		JRadioButton radio = new JRadioButton(label);
		if (select != null) {
			radio.setSelected(select);
		}
		// The group label is optional. When given, it points at this radio button, and a later
		// call repoints it.
		if (group != null) {
			group.setLabelFor(radio);
		}
		radio.setToolTipText(ttip);

		//add the listener
		if (listeners != null) {
			//assumes a single listener
			if (!(listeners[0] instanceof ActionListener)) {
				throw new IllegalArgumentException("Need ActionListener");
			}
			radio.addActionListener((ActionListener) listeners[0]);

			if (listeners.length > 1) {
				throw new IllegalArgumentException("More than 1 listener");
			}
		}
		return radio;
	}

	static JLabel createLabel(final String label,
	                          final String ttip,
	                          final int mnem) {
		if (label == null) {
			throw new IllegalArgumentException("Need text for label");
		}
		JLabel tag = new JLabel(label);
		tag.setToolTipText(ttip);
		if (mnem != -1) {
			tag.setDisplayedMnemonic(mnem);
		}
		return tag;
	}

	static JMenu createMenu(final String label,
	                        final int mnem) {
		if (label == null) {

			throw new IllegalArgumentException("Need text for menu");
		}
		JMenu menu = new JMenu(label);
		if (mnem != -1) {
			menu.setMnemonic(mnem);
		}
		return menu;
	}

	static JMenuItem createMenuItem(final String label,
	                                final String ttip,
	                                final int mnem,
	                                final KeyStroke accelerator,
	                                final EventListener[] listeners) {
		if (label == null) {
			throw new IllegalArgumentException("Need text for label");
		}
		JMenuItem item = new JMenuItem(label);
		item.setToolTipText(ttip);
		if (mnem != -1) {
			item.setMnemonic(mnem);
		}
		if (accelerator != null) {
			item.setAccelerator(accelerator);
		}

		//add the listener
		if (listeners != null) {
			//assumes a single listener
			if (!(listeners[0] instanceof ActionListener)) {
				throw new IllegalArgumentException("Need ActionListener");
			}
			item.addActionListener((ActionListener) listeners[0]);

			if (listeners.length > 1) {
				throw new IllegalArgumentException("More than 1 listener");
			}
		}

		return item;
	}

	static JToggleButton createToggleButton() {
		JToggleButton button = new JToggleButton();
		// Not focusable, so clicking the toggle leaves keyboard focus where it was.
		button.setFocusable(false);
		return button;
	}

	/**
	 * Binds a keyboard key to an action on the root pane and attaches the action to the component.
	 *
	 * @param root root pane holding the key binding
	 * @param win window closed by the default action
	 * @param keyCode key code of the bound key
	 * @param comp component the action is set on
	 * @param bindName name of the key binding
	 * @param keyAction action to bind; when null a close action for the window is used
	 */
	static void bindKeyAction(final JRootPane root,
	                          final Window win,
	                          final int keyCode,
	                          final JComponent comp,
	                          final String bindName,
	                          final Action keyAction) {
		String oName = bindName;
		// This input map makes the key fire whenever focus is anywhere inside the root pane, not
		// only on comp.
		InputMap imap = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Modifier 0 and onKeyRelease false bind the bare key on press.
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode,
		                                          0,
		                                          false);

		Action act = keyAction;
		//without an action object the key closes the window
		if (act == null) {
			act = new CloseAction("Close", win);
		}

		// The input map and action map are joined by bindName. Reusing a name replaces the earlier
		// action for every key bound to it.
		imap.put(stroke,
		         oName);
		root.getActionMap().put(oName,
		                        act);

		//Add the action to the various components
		if (comp instanceof AbstractButton) {
			((AbstractButton) comp).setAction(act);
		}
		else if (comp instanceof JTextField) {
			((JTextField) comp).setAction(act);
		}
		else if (comp instanceof JComboBox) {
			((JComboBox) comp).setAction(act);
		}
	}

	/**
	 * Sets the layout constraints on the specified gridbag object.
	 *
	 * @param gridbag target gridbag constraints
	 * @param col the column for the cell
	 * @param row the row for the cell
	 * @param colCt not used
	 * @param rowCt not used
	 * @param EXPAND_TO_FILL not used
	 * @param hw not used
	 * @param ht vertical weight
	 * @param xpad x padding
	 * @param ypad y padding
	 */
	static void setCellConstraints(final GridBagConstraints gridbag,
	                               final int col,
	                               final int row,
	                               final int colCt,
	                               final int rowCt,
	                               final int EXPAND_TO_FILL,
	                               final double hw,
	                               final double ht,
	                               final int xpad,
	                               final int ypad) {
		// weightx is fixed at 0.5 regardless of the arguments. Every cell set this way shares
		// spare width equally.
		gridbag.weightx = 0.5;
		gridbag.weighty = ht;
		gridbag.insets = new Insets(2, 2, 2, 2);
		gridbag.fill = GridBagConstraints.NONE;
		// Every listed field is overwritten on each call, so one constraints object can be reused
		// between add calls.
		gridbag.gridx = col;
		gridbag.gridy = row;
		gridbag.gridheight = 1;
		gridbag.gridwidth = 1;

		// Places the component at the cell's leading top corner, which is top-left in
		// left-to-right layouts.
		gridbag.anchor = GridBagConstraints.FIRST_LINE_START;
		gridbag.ipadx = xpad;
		gridbag.ipady = ypad;
	}

	/**
	 * Sets west-anchored constraints spanning the given number of columns with the given insets.
	 */
	static void setCellConstraintsWithInsets(final GridBagConstraints gridbag,
	                                         final int col,
	                                         final int row,
	                                         final int rowCt,
	                                         final int colCt,
	                                         final int EXPAND_TO_FILL,
	                                         final double hw,
	                                         final double ht,
	                                         final int xpad,
	                                         final int ypad,
	                                         final Insets insets) {
		// A zero weight means this column takes no share of extra width.
		gridbag.weightx = 0.0;

		gridbag.weighty = ht;

		// The caller's Insets object is stored as given, not copied here.
		gridbag.insets = insets;
		gridbag.fill = GridBagConstraints.NONE;
		gridbag.gridx = col;
		gridbag.gridy = row;
		gridbag.gridheight = 1;
		gridbag.gridwidth = colCt;

		gridbag.anchor = GridBagConstraints.WEST;
		gridbag.ipadx = xpad;
		gridbag.ipady = ypad;
	}

	/**
	 * Sets constraints for a cell to be filled.
	 *
	 * @param constraints target constraints
	 * @param column column
	 * @param row row
	 * @param cellEFillStyle fill style
	 * @param cellFillWidth not used
	 * @param cellFillHeight cell height
	 * @param HSW horizontal weight
	 * @param VSW vertical weight
	 * @param hgap not used
	 * @param wgap not used
	 * @param labRelWidth not used
	 */
	static void setFilledCellConstraints(final GridBagConstraints constraints,
	                                     final int column,
	                                     final int row,
	                                     final int cellEFillStyle,
	                                     final int cellFillWidth,
	                                     final int cellFillHeight,
	                                     final double HSW,
	                                     final double VSW,
	                                     final int hgap,
	                                     final int wgap,
	                                     final int labRelWidth) {
		constraints.weightx = HSW;
		constraints.weighty = VSW;
		constraints.insets = new Insets(2, 2, 2, 2);
		// cellEFillStyle must be a GridBagConstraints fill constant such as BOTH or HORIZONTAL.
		constraints.fill = cellEFillStyle;
		constraints.gridx = column;
		constraints.gridy = row;

		// cellFillHeight is the number of rows spanned. The width is always one column.
		constraints.gridheight = cellFillHeight;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.PAGE_START;
		constraints.ipadx = 5;
		constraints.ipady = 5;
	}

	static JPanel createPaddedPanel() {
		JPanel panel = new JPanel();
		// The 10-pixel empty border on all sides only adds spacing and draws nothing.
		panel.setBorder(BorderFactory.createEmptyBorder(10,
		                                                10,
		                                                10,
		                                                10));
		return panel;
	}

	/**
	 * Creates a panel with an empty border of 10 pixels on each side.
	 *
	 * @param gap not used
	 * @return JPanel
	 */
	static JPanel createPanel(final int gap) {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10,
		                                                10,
		                                                10,
		                                                10));
		return panel;
	}
}

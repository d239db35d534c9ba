package app.ui;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
  * A button bar panel
  */
final class ButtonBarPanel extends JPanel
{
	/**
	 * okButton and helpButton exist only on bars from createHelpBar, and closeButton only on bars
	 * from createCloseBar. Calls to a button the bar lacks throw NullPointerException.
	 */
	private JButton okButton;
	private JButton closeButton;
	private JButton helpButton;
	private ButtonHelpAction helpAction;
	private ButtonCloseAction closeAction;
	Window window;
	CloseHandler handler;
	private JRootPane rootPane;

	/** do not instantiate instances using this constructor */
	private ButtonBarPanel()
	{
		// ignored
	}

	/**
	 * Construct instance with specified JFrame owner.
	 * @param owner dialog owner
	 * @param handler handler for window events
	 */
	private ButtonBarPanel(JFrame owner, CloseHandler handler)
	{
		// The owner is kept as a Window so bindKey can cast it back to RootPaneContainer. Both
		// JFrame and JDialog implement that interface.
		window = owner;
		rootPane = owner.getRootPane();
		this.handler = handler;
		// Buttons sit right-aligned, with a 5 pixel top and bottom and a 10 pixel left and right
		// empty border.
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
	}

	/**
	 * Construct instance with specified JDialog owner.
	 * @param owner dialog owner
	 * @param handler handler for window events
	 */
	private ButtonBarPanel(JDialog owner, CloseHandler handler)
	{
		window = owner;
		rootPane = owner.getRootPane();
		this.handler = handler;
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
	}

	/**
	 * Create panel with ok and help buttons
	 * @param window dialog or frame that uses this bar
	 * @param handler handler for window events
	 * @return panel with ok and help buttons
	 */
	public static ButtonBarPanel createHelpBar(
		Window window, CloseHandler handler, boolean okEnabled)
	{
		ButtonBarPanel panel = null;

		// window must be a JFrame or JDialog. Any other Window leaves panel null, and the next
		// statement throws NullPointerException.
		if (window instanceof JFrame)
		{
			panel = new ButtonBarPanel((JFrame)window, handler);
		}
		else if (window instanceof JDialog)
		{
			panel = new ButtonBarPanel((JDialog)window, handler);
		}
		
		// create, add, disable ok button
		panel.okButton = new JButton();
		// OK always starts disabled, whatever okEnabled says. Callers turn it on through
		// setOkEnabled.
		panel.okButton.setEnabled(false);
		// Clicking OK does not take focus away from the field being edited.
		panel.okButton.setRequestFocusEnabled(false);
		panel.add(panel.okButton);
		// Enter anywhere in the window presses OK. While OK is disabled, Enter does nothing.
		panel.rootPane.setDefaultButton(panel.okButton);

		// create, add, enable help button and binding
		panel.helpButton = new JButton();
		panel.helpButton.setRequestFocusEnabled(false);
		panel.helpAction = new ButtonHelpAction(panel);
		panel.helpButton.setAction(panel.helpAction);
		// F1 is bound on the root pane, so help opens while any child component has focus.
		bindKey((RootPaneContainer)panel.window, KeyEvent.VK_F1,
			panel.helpAction, "HELP_ACTION_KEY", -1);
		panel.add(panel.helpButton);

		return panel;
	}
	
	/**
	  * Create panel with close button.
	  * @param window dialog or frame that uses this bar
	  * @param handler handler for window events
	  */
	static ButtonBarPanel createCloseBar(
		Window window, CloseHandler handler, boolean okEnabled)
	{
		ButtonBarPanel panel = null;

		if (window instanceof JFrame)
		{
			panel = new ButtonBarPanel((JFrame)window, handler);
		}
		else if (window instanceof JDialog)
		{
			panel = new ButtonBarPanel((JDialog)window, handler);
		}
		
		panel.closeButton = new JButton();
		panel.closeAction = new ButtonCloseAction(panel);
		panel.closeButton.setAction(panel.closeAction);
		// Escape runs the same close action as the button.
		bindKey((RootPaneContainer)panel.window, KeyEvent.VK_ESCAPE,
			panel.closeAction, "CLOSE_ACTION_KEY", -1);
		panel.add(panel.closeButton);

		return panel;
	}

	/**
	 * Add ok button listener.
	 * @param handler action listener
	 */
	final void addActionListener(ActionListener handler)
	{
		// Only valid on a help bar. A close bar has no OK button.
		okButton.addActionListener(handler);
	}
	
	/**
	 * Set text of OK button.
	 */
	final void setButtonText(String text)
	{
		okButton.setText(text);
	}

	/**
	  * Make this the default button
	  */
	final void makeDefault(int index)
	{
		// index is not used; OK is always the default button.
		rootPane.setDefaultButton(okButton);
	}

	/**
	 * Enable or disable ok button.
	 * @param enable if true enabled otherwise disabled
	 */
	final void setOkEnabled(int action, boolean enable)
	{
		// action is not used; only enable matters.
		okButton.setEnabled(enable);
	}
	
	/**
	  * Register key with the input/action maps of specified component.
	  * @param container input/action map holder
	  * @param code virtual key code to bind
	  * @param act action to map
	  * @param key name of action
	  * @param condition binding condition (not used)
	  */
	private static void bindKey(
		RootPaneContainer container, int code, Action act,
		String key, int condition)
	{
		// condition is not used; bindings always apply when any descendant of the root pane has
		// focus.
		InputMap inputMap =
			container.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap =
			container.getRootPane().getActionMap();
		// Plain key with no modifiers, fired on press. Reusing a key name replaces the earlier
		// action.
		inputMap.put(KeyStroke.getKeyStroke(code, 0, false), key);
		actionMap.put(key, act);
	}
}

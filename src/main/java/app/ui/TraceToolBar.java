/*
 * Builds a rollover toolbar with a trace toggle, a separator, then capture and pause toggles, and
 * wires each toggle to change listeners. The trace button follows the config store's "trace"
 * property. Pause listens to SlaveSettings changes. Capture listens to both SlaveSettings and
 * DataControl changes through its own ItemEnableListener instances.
 */
package app.ui;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import app.calc.DataControl;
import app.calc.SlaveSettings;
import app.listeners.ButtonBarHandler;
import app.listeners.ItemEnableListener;

/** Toolbar for trace controls */
final class TraceToolBar
{
	/** UI toolbar */
	JToolBar toolBar;
	/** UI button */
	JToggleButton captureButton;
	/** UI button */
	JToggleButton pauseButton;
	/** UI button */
	JToggleButton traceButton;
	/** top level data store */
	private AppState context;

	/**
	  * Create toolbar.
	  */
	TraceToolBar(AppState c)
	{
		context = c;
		toolBar = new JToolBar();
		toolBar.setRollover(true);
		captureButton = GuiFactory.createToggleButton();
		pauseButton = GuiFactory.createToggleButton();
		traceButton = GuiFactory.createToggleButton();
		toolBar.add(traceButton);
		toolBar.addSeparator();
		toolBar.add(captureButton);
		toolBar.add(pauseButton);

		AppState.getConfigStore().addPropertyChangeListener(
			"trace", new ButtonBarHandler(traceButton));
		SlaveSettings.addChangeListener(
			new ItemEnableListener(pauseButton, 0, AppState.getEventRegistry(), context));
		// Capture gets two listeners with code 1, so both slave setting changes and data control
		// changes update it.
		SlaveSettings.addChangeListener(
			new ItemEnableListener(captureButton, 1, AppState.getEventRegistry(), context));
		DataControl.addListener(
			new ItemEnableListener(captureButton, 1, AppState.getEventRegistry(), context));
	}
}

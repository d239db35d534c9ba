package app.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import app.calc.ConnectionSettings;
import app.calc.EventHub;
import app.calc.SlaveSettings;
import app.comm.SerialConnection;
import app.comm.SocketServer;
import app.listeners.RunStateListener;
import app.listeners.TabPaneListListener;
import app.modbus.codec.DebugLogger;
import app.serial.SerialCommsIn;
import app.serial.SerialPortHandle;

/**
 * The main window: menus, the tool bar toggles (Trace, Run Slave
 * Simulation, Serve Masters), a tab of registers per slave and the status
 * bar. It also creates the trace, the help window and the Edit Settings
 * dialog.
 */
public final class FrontEnd extends JFrame implements ComponentRegistry, ToggleTarget {

    /**
     * Set by the constructor. The static methods reach the status bar through it, so they rely on
     * the window being built first.
     */
    static FrontEnd instance;
    static JFrame frame;
    static ResourceBundle messages;

    /** True once a full licence is held. */
    private static boolean fullLicence;

    /**
     * Both maps are keyed by Short slave id and filled together in findComponent, so every model
     * has a pane.
     */
    private static HashMap registerModels = new HashMap();
    private static HashMap registerPanes = new HashMap();
    private static VariableTableModel envModel;
    private static EnvTable envTable;
    private static SerialPortHandle masterServer;
    private static SerialCommsIn serveHandler;
    private static SocketServer socketServer;

    StatusBar statusBar;
    AppState app;
    EventHub settings;
    private MainMenuBar menuBar;
    private JPanel placeholder = new JPanel();
    private ButtonAction runAction;
    private ButtonAction serveAction;

    /**
     * Builds the main window.
     *
     * @param name name of the simulated device, "Slave"
     * @param app the application state
     */
    public FrontEnd(String name, AppState app) {
        // The statics are set before anything else, so objects built later in this constructor can
        // reach the window.
        instance = this;
        frame = this;
        messages = AppState.getPrimaryBundle();
        this.app = app;
        settings = AppState.getNotifier();
        ResourceBundle gui = AppState.getSecondaryBundle();
        AppState.setMainFrame(this);
        setTitle(AppState.getAppName() + gui.getString("frontendtitle"));
        setIconImage(new ImageIcon(ClassLoader.getSystemClassLoader().getResource(
                AppState.getImagePath() + "wings.png")).getImage());
        // The close box does nothing by itself; the window is closed only by code that handles
        // closing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        statusBar = new StatusBar("", new Dimension(800, 60), app);
        statusBar.setName("maindialog");
        AppState.setStatusBar(statusBar);

        AutoScrollTrace trace = new AutoScrollTrace(this, app);
        AppState.setTrace(trace);
        DebugLogger logger = new DebugLogger(trace);
        // The logger starts from the same setting as the Trace toggle below, so the two agree at
        // start-up.
        logger.setEnabled(AppState.getConfigStore().isEnableTrace());
        AppState.setPacketLogger(logger);
        AppState.setHelpWindow(new HelpNavigator(this, app));

        menuBar = new MainMenuBar(this, app);
        setJMenuBar(menuBar);

        TraceToolBar toolBar = new TraceToolBar(app);
        // Shortcuts: Ctrl+T for Trace, Ctrl+R for Run Slave Simulation, Ctrl+G for Serve Masters.
        new TraceToggleAction(this, gui.getString("trace"), gui.getString("enabletrace_tp"), null,
                bindKey(KeyEvent.VK_T, toolBar.traceButton), new AbstractButton[] {toolBar.traceButton},
                Boolean.valueOf(AppState.getConfigStore().isEnableTrace()));
        runAction = new RunSlavesAction(this, gui.getString("runsim"), gui.getString("runsim_tp"), null,
                bindKey(KeyEvent.VK_R, toolBar.captureButton), new AbstractButton[] {toolBar.captureButton},
                Boolean.FALSE);
        serveAction = new ServerToggleAction(this, gui.getString("servem"), gui.getString("servem_tp"), null,
                bindKey(KeyEvent.VK_G, toolBar.pauseButton), new AbstractButton[] {toolBar.pauseButton},
                Boolean.FALSE);
        // Run and Serve start disabled when there are no slaves.
        toolBar.captureButton.setEnabled(SlaveSettings.getSlaveCount() > 0);
        toolBar.pauseButton.setEnabled(SlaveSettings.getSlaveCount() > 0);

        TabbedEntryPane tabs = new TabbedEntryPane(this, app, AppState.getEventRegistry());
        SlaveSettings.addChangeListener(new TabPaneListListener(this, tabs));
        JPanel center = new JPanel(new BorderLayout());
        JPanel slavePanel = new JPanel(new BorderLayout());
        slavePanel.setBorder(BorderFactory.createTitledBorder(gui.getString("slavetable")));
        slavePanel.add(TabbedEntryPane.getTabs(), BorderLayout.CENTER);
        slavePanel.setPreferredSize(new Dimension(800, 350));
        center.add(slavePanel, BorderLayout.CENTER);
        // The environment table exists only in multi-sim mode. Otherwise envModel and envTable
        // stay null, which refreshSlaveTable checks.
        if (AppState.isModMultiSim()) {
            envModel = new VariableTableModel(this, app);
            envTable = new EnvTable(envModel, this, app);
            JPanel envPanel = new JPanel(new BorderLayout());
            envPanel.setBorder(BorderFactory.createTitledBorder(gui.getString("envtable")));
            envPanel.add(new JScrollPane(envTable), BorderLayout.CENTER);
            center.add(envPanel, BorderLayout.SOUTH);
        }

        getContentPane().add(toolBar.toolBar, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        EventHub.addListener(new RunStateListener(this, menuBar, AppState.getRegisters(), app));
        // F1 opens help wherever the focus is in the window.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                "HELP_ACTION_KEY");
        getRootPane().getActionMap().put("HELP_ACTION_KEY", new HelpAction("Help", this, app));
        // Queued on the event thread, so the installer runs only after this constructor has
        // finished.
        SwingUtilities.invokeLater(new ExceptionHandlerInstaller(this));
        // pack comes before setLocationRelativeTo so that centring uses the final size.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Binds Ctrl and the key to a click of the button.
     *
     * @return the key stroke
     */
    private KeyStroke bindKey(int key, final AbstractButton button) {
        // The stroke's text serves as its action-map key, one per stroke.
        KeyStroke stroke = KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, stroke.toString());
        getRootPane().getActionMap().put(stroke.toString(), new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // A disabled toggle ignores its shortcut. doClick fires the same action as a mouse
                // click.
                if (button.isEnabled())
                    button.doClick();
            }
        });
        return stroke;
    }

    /**
     * Records whether a full licence is held; the Register... menu item is
     * disabled once it is.
     */
    public static void setSlavesRunning(boolean full) {
        // Despite the method name, this records only the licence state.
        fullLicence = full;
    }

    static boolean isFullLicence() {
        return fullLicence;
    }

    public static RegisterTableModel getRegisterModel(short slaveId) {
        // The key must be a Short, as in findComponent. Gives null until the slave's table has
        // been made.
        return (RegisterTableModel) registerModels.get(Short.valueOf(slaveId));
    }

    static JTable getSlaveTable(short slaveId) {
        // The slave's table must have been made by findComponent first.
        return (JTable) ((JScrollPane) registerPanes.get(Short.valueOf(slaveId))).getViewport().getView();
    }

    /** @return the table model of the environment properties */
    public static VariableTableModel getSlaveModel() {
        return envModel;
    }

    static EnvTable getEnvModel() {
        return envTable;
    }

    /** Refreshes the environment table after a cycle. */
    public static void refreshSlaveTable() {
        if (envModel != null)
            envModel.fireDataChanged();
    }

    public static SerialPortHandle getMasterServer() {
        return masterServer;
    }

    static void setMasterServer(SerialPortHandle server) {
        masterServer = server;
    }

    public static SerialCommsIn getServeHandler() {
        return serveHandler;
    }

    static void setServeHandler(SerialCommsIn handler) {
        serveHandler = handler;
    }

    /** @return the connection of the serial port being served, or null */
    static SerialConnection getSerialConnection() {
        return masterServer == null ? null : masterServer.getPort();
    }

    /**
     * Stops serving masters and tells the listeners.
     *
     * @param serial true to close the serial port, false the listening socket
     */
    static void stopServing(boolean serial) {
        // Only one kind of server is closed per call. Listeners are told of the disconnect either
        // way, even when nothing was open.
        if (serial && masterServer != null) {
            try {
                masterServer.stop();
            } catch (IOException e) {
                // A failed stop is shown, and the port is forgotten all the same.
                instance.statusBar.showMessage(e.getMessage());
            }
            masterServer = null;
        } else if (!serial && socketServer != null) {
            socketServer.close();
            socketServer = null;
        }
        AppState.getNotifier().setConnected(false);
    }

    /**
     * Starts or stops serving masters over a TCP socket on the host and
     * port of the settings.
     */
    final void toggleServing(boolean connect) {
        if (!connect) {
            stopServing(false);
            return;
        }
        ConnectionSettings cs = AppState.getConfigStore();
        try {
            socketServer = new SocketServer(cs.getSocketHost(), cs.getSocketPort(), this, app);
        } catch (IOException e) {
            statusBar.showMessage("Cannot listen on " + cs.getSocketHost() + ":" + cs.getSocketPort()
                    + (e.getMessage() == null ? "" : ": " + e.getMessage()));
            // On failure the Serve toggle is deselected, so it does not show a server that is not
            // running.
            serveAction.setButtonsSelected(false);
            return;
        }
        // A daemon thread, so listening does not keep the program alive at exit.
        socketServer.setDaemon(true);
        socketServer.start();
        // Listeners are told only once the listening thread has started.
        AppState.getNotifier().setConnected(true);
    }

    final StatusBar getStatusBar() {
        return statusBar;
    }

    final String getHelpPage() {
        return "mainwindow.html";
    }

    /** Refreshes the values of the register tables after a cycle. */
    public final void refreshRegisters() {
        // Also called from the thread serving masters after each request.
        for (Iterator i = registerModels.values().iterator(); i.hasNext();)
            ((RegisterTableModel) i.next()).refresh();
    }

    /** Paints the window at once, before a long task is run. */
    final void repaintFrame() {
        JComponent root = getRootPane();
        // paintImmediately paints before returning, unlike repaint, which only queues a paint.
        root.paintImmediately(0, 0, root.getWidth(), root.getHeight());
    }

    /** Clears the selections of the register tables before a load. */
    final void clearPage() {
        for (Iterator i = registerModels.keySet().iterator(); i.hasNext();)
            getSlaveTable(((Short) i.next()).shortValue()).clearSelection();
    }

    /**
     * @param slaveId slave id, or "0" for the placeholder shown without
     *            slaves
     * @return the scrolled register table of the slave
     */
    public final Component findComponent(String slaveId) {
        // No table is made for "0".
        if (slaveId.equals("0"))
            return placeholder;
        // A non-numeric id throws NumberFormatException.
        Short id = Short.valueOf(slaveId);
        // A table is made once per slave; later calls return the same pane.
        if (!registerModels.containsKey(id)) {
            RegisterTableModel model = new RegisterTableModel(id.shortValue(), statusBar);
            registerModels.put(id, model);
            registerPanes.put(id, new JScrollPane(new RegisterTable(model, this, app)));
        }
        return (Component) registerPanes.get(id);
    }

    public final void addComponent(Component c) {
        c.repaint();
    }

    /** Nothing: the tool bar follows the run state by its actions. */
    public final void setAllEnabled(boolean enabled) {
    }

    /** Deselects the toggle of "runslaves" or "servemasters". */
    public final void setEnabledFor(String name, boolean selected) {
        (name.equals("runslaves") ? runAction : serveAction).setButtonsSelected(selected);
    }

    /** Enables the toggle of "runslaves" or "servemasters". */
    public final void setEnabledNamed(String name, boolean enabled) {
        (name.equals("runslaves") ? runAction : serveAction).setEnabled(enabled);
    }
}

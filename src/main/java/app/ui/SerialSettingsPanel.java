/*
 * Builds and drives the connection settings form. A top grid holds packet type and interface
 * combos, above a slot showing either a socket panel (host, port) or a serial panel (port, speed,
 * data bits, stop bits, parity, flow control). Values come from the ConnectionSettings store
 * returned by AppState.getConfigStore(). reset() reloads them and swaps the visible panel,
 * hasChanges() compares form against store to drive OK, and ApplyListener writes the form back.
 * Radio groups are read and set by button text, so stored strings must match the shown labels or
 * the lookup helpers throw.
 */
package app.ui;

import app.calc.ConnectionSettings;
import app.calc.EventHub;
import app.listeners.ServeModeListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class SerialSettingsPanel extends BasePanel
{
	/**
	 * The constructor's helpTopic parameter goes to the superclass and shadows this field. The
	 * field is never reassigned, so getHelpPage() returns this literal.
	 */
	private String                      helpTopic = "editsets.html#editinterf";
	ResourceBundle                      resources;
	private ResourceBundle              labels;
	private FrontEnd                    mainFrame;
	/**
	 * Package-private so ApplyListener can replace it with the current store before writing
	 * values.
	 */
	ConnectionSettings                  settings;
	/**
	 * This field and packetTypeLabelAlias point at the same objects as packetTypeCombo and
	 * packetTypeLabel, and are used only to place them in the top grid.
	 */
	private JComponent                  packetTypeView;
	private JLabel                      packetTypeLabelAlias;
	
	/**
	 * One Dimension instance is given as preferred size to the packet type, interface, port and
	 * speed combos.
	 */
	private Dimension                   fieldSize = new Dimension(100, 20);

	private JLabel                      hostLabel;
	private JLabel                      portLabel;
	JTextField                          hostField;
	JTextField                          portField;
	JPanel                              connectionPanel;
	JPanel                              socketPanel;
	JPanel                              serialPanel;
	JComboBox                           packetTypeCombo;
	JComboBox                           interfaceCombo;
	private JLabel                      packetTypeLabel;
	private JLabel                      interfaceLabel;
	JComboBox                           portCombo;
	JComboBox                           speedCombo;
    ButtonGroup                         parityGroup;
    ButtonGroup                         dataBitsGroup;
    ButtonGroup                         stopBitsGroup;
    ButtonGroup                         flowControlGroup;
	private ActionListener              changeListener;

    /**
     * Every initial value is read from the store here. A stored value missing from its label list
     * makes indexOfItem throw, and a missing bundle key throws MissingResourceException, either of
     * which aborts construction.
     */
    SerialSettingsPanel(JFrame mainWindow, String helpTopic, String subHelp, Window editFrame, AppState config)
    {
        super(helpTopic, subHelp, editFrame, config);

        Dimension editDimension = new Dimension(450, 250);
        Dimension minimumDimension = new Dimension(200, 200);
        mainFrame =  (FrontEnd)mainWindow;
        resources = AppState.getPrimaryBundle();
        labels    = AppState.getSecondaryBundle();
        settings  = AppState.getConfigStore();
        // listener comes from the base class. It must be copied before the combos and radio
        // buttons below are built, because each receives changeListener when created.
        changeListener = listener;
		
        packetTypeLabel = new JLabel(labels.getString("pkttype_lab"));
        final String  packets[] = new String[] { labels.getString("tcp"), labels.getString("rtu"), labels.getString("ascii") };
        // indexOfItem throws IllegalArgumentException when the stored packet type is none of the
        // three labels. If the store holds the rtu label, the combo starts at index 1.
        int             index = indexOfItem(packets, settings.getPacketType());
        packetTypeCombo = GuiFactory.createComboBox("packets", packets, index, null, packetTypeLabel, labels.getString("pkttype_tp"), KeyEvent.VK_K, new EventListener[]{ changeListener });
        packetTypeCombo.setPreferredSize(fieldSize);
        packetTypeView = packetTypeCombo;
        packetTypeLabelAlias = packetTypeLabel;
		      
        // Buttons panel
        buttons.addActionListener(new ApplyListener(this));

        JPanel      radioButtonGrid = new JPanel();

        GridBagLayout                           radioGrid = new GridBagLayout();
        GridBagConstraints                      radioCellConstraints = new GridBagConstraints();
        radioButtonGrid.setLayout(radioGrid);

        interfaceLabel = new JLabel(labels.getString("interface_lab"));
        final String interfaces[] = new String[] { labels.getString("socket"), labels.getString("serial") };
        int          index2 = indexOfItem(interfaces, settings.getInterfaceType());
        interfaceCombo = GuiFactory.createComboBox("interfaces", interfaces, index2, null, interfaceLabel, labels.getString("intfctype_tp"), KeyEvent.VK_I, null);
        // setSelectedItem fires an action event, which ConnectionTypeListener does not receive
        // because it is added afterwards.
        interfaceCombo.setSelectedItem(AppState.getConfigStore().getInterfaceType());
        interfaceCombo.setPreferredSize(fieldSize);
        interfaceCombo.addActionListener(new ConnectionTypeListener(this));
        // Reusing one constraints object is sound because GridBagLayout.setConstraints stores a
        // copy per component.
        GuiFactory.setCellConstraints(radioCellConstraints, 0, 0, 0, 1, 1, 0.5, 0, 5, 5);
        radioGrid.setConstraints(packetTypeLabelAlias, radioCellConstraints);
            
        GuiFactory.setCellConstraints(radioCellConstraints, 1, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        radioGrid.setConstraints(packetTypeView, radioCellConstraints);
		
        // Four empty labels take positions 2 and 3 beside each label/combo pair of the top grid,
        // so those cells hold blank components.
        JLabel              dummy1 = new JLabel("");
        JLabel              dummy2 = new JLabel("");
        JLabel              dummy3 = new JLabel("");
        JLabel              dummy4 = new JLabel("");
        GuiFactory.setCellConstraints(radioCellConstraints, 2, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        radioGrid.setConstraints(dummy1, radioCellConstraints);
		
        GuiFactory.setCellConstraints(radioCellConstraints, 3, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        radioGrid.setConstraints(dummy2, radioCellConstraints);

        GuiFactory.setCellConstraints(radioCellConstraints, 0, 1, 0, 1, 1, 0.5, 0, 5, 5);
        radioGrid.setConstraints(interfaceLabel, radioCellConstraints);
		
        GuiFactory.setCellConstraints(radioCellConstraints, 1, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        radioGrid.setConstraints(interfaceCombo, radioCellConstraints);
		
        GuiFactory.setCellConstraints(radioCellConstraints, 2, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        radioGrid.setConstraints(dummy3, radioCellConstraints);

        GuiFactory.setCellConstraints(radioCellConstraints, 3, 1, 0, 1, 1, 0.5, 0.5, 5, 5);
        radioGrid.setConstraints(dummy4, radioCellConstraints);
		
        // The constraints registered above take effect as each component is added to the container
        // using radioGrid.
        radioButtonGrid.add(packetTypeLabelAlias);
        radioButtonGrid.add(packetTypeView);
        radioButtonGrid.add(dummy1);
        radioButtonGrid.add(dummy2);
        radioButtonGrid.add(interfaceLabel);
        radioButtonGrid.add(interfaceCombo);
        radioButtonGrid.add(dummy3);
        radioButtonGrid.add(dummy4);

        // Socket panel
        ConnectionSettings socketSettings = AppState.getConfigStore();
        socketPanel = GuiFactory.createPaddedPanel();
        GridBagLayout          gridbag = new GridBagLayout();
        GridBagConstraints cellConstraints = new GridBagConstraints();
        socketPanel.setLayout(gridbag);

        hostLabel = new JLabel(labels.getString("host_lab"));
        // Both text fields report edits through the base-class documentListener. The port is shown
        // via String.valueOf, the same form hasChanges() compares against.
        hostField = GuiFactory.createTextField(20, socketSettings.getSocketHost(), hostLabel, labels.getString("host_tp"), KeyEvent.VK_O, new EventListener[]{ documentListener });
        portLabel = new JLabel("Port:");
        portField = GuiFactory.createTextField(20, String.valueOf(socketSettings.getSocketPort()), portLabel, labels.getString("port_tp"), KeyEvent.VK_P, new EventListener[]{ documentListener });
        GuiFactory.setCellConstraints(cellConstraints, 0, 2, 0, 1, 1, 0.5, 0.0, 5, 5);
        gridbag.setConstraints(portLabel, cellConstraints);

        GuiFactory.setCellConstraints(cellConstraints, 1, 2, 0, 1, 1, 0.5, 0.5, 5, 5);
        gridbag.setConstraints(portField, cellConstraints);

        GuiFactory.setCellConstraints(cellConstraints, 0, 0, 0, 1, 1, 0.5, 0.0, 5, 5);
        gridbag.setConstraints(hostLabel, cellConstraints);

        GuiFactory.setCellConstraints(cellConstraints, 1, 0, 0, 1, 1, 0.5, 0.5, 5, 5);
        gridbag.setConstraints(hostField, cellConstraints);

        socketPanel.add(portLabel);
        socketPanel.add(portField);
        socketPanel.add(hostLabel);
        socketPanel.add(hostField);

        // Serial panel
        serialPanel = GuiFactory.createPaddedPanel();
        // gridbag2 is also set on the four radio sub-panels below; constraints are registered per
        // component.
        GridBagLayout          gridbag2 = new GridBagLayout();
        GridBagConstraints cellConstraints2 = new GridBagConstraints();
        serialPanel.setLayout(gridbag2);

        JLabel                      serialPortLabel = GuiFactory.createLabel(labels.getString("port_lab"), labels.getString("serport_tp"), -1);
        JLabel                      speedLabel = GuiFactory.createLabel(labels.getString("speed_lab"), labels.getString("speed_tp"), -1);
        JLabel                      parityLabel = GuiFactory.createLabel(labels.getString("parity_lab"), labels.getString("parity_tp"), KeyEvent.VK_A);
        JLabel                      dataBitsLabel = GuiFactory.createLabel(labels.getString("datab_lab"), labels.getString("datab_tp"), KeyEvent.VK_D);
        JLabel                      stopBitsLabel = GuiFactory.createLabel(labels.getString("stopb_lab"), labels.getString("stopb_tp"), KeyEvent.VK_T);
        JLabel                      rtsLabel = GuiFactory.createLabel(labels.getString("rts_lab"), labels.getString("rts_tp"), KeyEvent.VK_R);

        // Serial communications port
        final String    ports[]       = AppState.getSerialPorts();
        // With no serial ports the combo starts with no selection (-1). Otherwise the first port
        // is chosen rather than the stored one, until reset() selects the stored port.
        int                          index3 = (ports.length == 0 ? -1 : 0);
        portCombo = GuiFactory.createComboBox("ports", ports, index3, Boolean.FALSE, serialPortLabel, labels.getString("serport_tp"), KeyEvent.VK_P, new EventListener[]{ changeListener });
        // Port speed
        final String    speeds[] = new String[]
        {
            labels.getString("spd_12"),      labels.getString("spd_24"),      labels.getString("spd_48"),  labels.getString("spd_96"),
            labels.getString("spd_192"),     labels.getString("spd_384"),     labels.getString("spd_576"), labels.getString("spd_1152"), 
        };
		
        // indexOfItem throws if the stored speed is not exactly one of these eight labels.
        index3 = indexOfItem(speeds, settings.getSpeed());
        speedCombo = GuiFactory.createComboBox("speeds", speeds, index3, Boolean.FALSE, speedLabel, labels.getString("speed_tp"), KeyEvent.VK_S, new EventListener[]{ changeListener });
		
        portCombo.setPreferredSize(fieldSize);
        speedCombo.setPreferredSize(fieldSize);
		
        // Parity
        parityGroup     = new ButtonGroup();
        // A button starts selected only when the stored parity equals its literal, and ButtonGroup
        // keeps at most one selected. If none matches, the group has no selection and
        // getSelectedRadio() throws when called.
        String          parity = settings.getParity();
        JRadioButton parityNone = GuiFactory.createRadioButton(
            labels.getString("par_none"), new Boolean(parity.equals("None")), parityLabel, null, -1, new EventListener[]{ changeListener });
        JRadioButton parityOdd  = GuiFactory.createRadioButton(
            labels.getString("par_odd"), new Boolean(parity.equals("Odd")), null, null, -1, new EventListener[]{ changeListener });
        JRadioButton parityEven  = GuiFactory.createRadioButton(
            labels.getString("par_even"), new Boolean(parity.equals("Even")), null, null, -1, new EventListener[]{ changeListener });
        parityGroup.add(parityNone);
        parityGroup.add(parityOdd);
        parityGroup.add(parityEven);
        JPanel                  parityPanel = new JPanel();
        parityPanel.setLayout(gridbag2);
        GuiFactory.setCellConstraints(cellConstraints2, 0, 0, 0, 1, 1, 0.5, 0, 10, 2);
        gridbag2.setConstraints(parityNone, cellConstraints2);
        GuiFactory.setCellConstraints(cellConstraints2, 1, 0, 0, 1, 1, 0.5, 0, 10, 2);
        gridbag2.setConstraints(parityOdd, cellConstraints2);
        GuiFactory.setCellConstraints(cellConstraints2, 2, 0, 0, 1, 1, 0.5, 0, 10, 2);
        gridbag2.setConstraints(parityEven, cellConstraints2);
        parityPanel.add(parityNone);
        parityPanel.add(parityOdd);
        parityPanel.add(parityEven);
		
        // Data Bits
        String dataBits  = settings.getDataBits();
        dataBitsGroup = new ButtonGroup();
        JRadioButton dataBits8 = GuiFactory.createRadioButton(
            labels.getString("datab_8"), new Boolean(dataBits.equals("8")), null, null, -1, new EventListener[]{ changeListener });
        JRadioButton dataBits7 = GuiFactory.createRadioButton(
            labels.getString("datab_7"), new Boolean(dataBits.equals("7")), dataBitsLabel, null, -1, new EventListener[]{ changeListener });
        // 7 is added before 8, so getElements() and the lookup helpers visit it first, and the
        // panel shows it in the first cell.
        dataBitsGroup.add(dataBits7);
        dataBitsGroup.add(dataBits8);
        JPanel dataBitsPanel = new JPanel();
        dataBitsPanel.setLayout(gridbag2);
        GuiFactory.setCellConstraints(cellConstraints2, 0, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(dataBits7, cellConstraints2);
        GuiFactory.setCellConstraints(cellConstraints2, 1, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(dataBits8, cellConstraints2);
        dataBitsPanel.add(dataBits7);
        dataBitsPanel.add(dataBits8);

        // Stop Bits
        String stopBits  = settings.getStopBits();
        stopBitsGroup = new ButtonGroup();
        JRadioButton stopBits1 = GuiFactory.createRadioButton(
            labels.getString("stopb_1"), new Boolean(stopBits.equals("1")), stopBitsLabel, null, -1, new EventListener[]{ changeListener });
        JRadioButton stopBits2 = GuiFactory.createRadioButton(
            labels.getString("stopb_2"), new Boolean(stopBits.equals("2")), null, null, -1, new EventListener[]{ changeListener });
        stopBitsGroup.add(stopBits1);
        stopBitsGroup.add(stopBits2);
        JPanel stopBitsPanel = new JPanel();
        stopBitsPanel.setLayout(gridbag2);
        GuiFactory.setCellConstraints(cellConstraints2, 0, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(stopBits1, cellConstraints2);
        GuiFactory.setCellConstraints(cellConstraints2, 1, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(stopBits2, cellConstraints2);
        stopBitsPanel.add(stopBits1);
        stopBitsPanel.add(stopBits2);

        // Flow Control
        String flowControl = settings.getRts();
        flowControlGroup = new ButtonGroup();
        JRadioButton rtsHigh = GuiFactory.createRadioButton(
            labels.getString("rts_high"), new Boolean(flowControl.equals("High")), rtsLabel, null, -1, new EventListener[]{ changeListener });
        JRadioButton rtsFlow = GuiFactory.createRadioButton(
            labels.getString("rts_flow"), new Boolean(flowControl.equals("Flow Control")), null, null, -1, new EventListener[]{ changeListener });
        JRadioButton rts485 = GuiFactory.createRadioButton(
            labels.getString("rts_rs485"), new Boolean(flowControl.equals("RS485")), null, null, -1, new EventListener[]{ changeListener });
        JRadioButton[] rtsButtons   = new JRadioButton[] { rtsHigh, rtsFlow, rts485 };
        flowControlGroup.add(rtsHigh);
        flowControlGroup.add(rtsFlow);
        flowControlGroup.add(rts485);
        JPanel rtsPanel = new JPanel();
        rtsPanel.setLayout(gridbag2);
        GuiFactory.setCellConstraints(cellConstraints2, 0, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(rtsHigh, cellConstraints2);
        GuiFactory.setCellConstraints(cellConstraints2, 1, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(rtsFlow, cellConstraints2);
        GuiFactory.setCellConstraints(cellConstraints2, 2, 0, 0, 1, 1, 0.5,  0, 10, 2);
        gridbag2.setConstraints(rts485, cellConstraints2);
        rtsPanel.add(rtsHigh);
        rtsPanel.add(rtsFlow);
        rtsPanel.add(rts485);

        // Insets are top, left, bottom, right; the larger top values of the later tiers space the
        // radio rows apart.
        Insets panelMargins1 = new Insets(0, 20, 1, 0);
        Insets panelMargins2 = new Insets(5, 5, 5, 0);
        Insets panelMargins3 = new Insets(10, 20, 1, 0);
        Insets panelMargins4 = new Insets(10, 0, 1, 0);
        Insets panelMargins5 = new Insets(5, 20, 1, 0);
        Insets panelMargins6 = new Insets(5, 0, 1, 0);
        Insets panelMargins7 = new Insets(15, 20, 1, 0);
        Insets panelMargins8 = new Insets(20, 0, 1, 0);
		
        // tier 1
        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 0, 0, 0, 1, 1, 0.0, 0, 5, 5, panelMargins1);
        gridbag2.setConstraints(serialPortLabel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 1, 0, 0, 1, 1, 0.0, 0, 10, 5, panelMargins2);
        gridbag2.setConstraints(portCombo, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 2, 0, 0, 1, 1, 0.0, 0, 5, 5, panelMargins1);
        gridbag2.setConstraints(speedLabel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 3, 0, 0, 1, 1, 0.0, 0, 10, 5, panelMargins2);
        gridbag2.setConstraints(speedCombo, cellConstraints2);

        // tier 2
        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 0, 2, 0, 1, 1, 0.0, 0, 5, 5, panelMargins3);
        gridbag2.setConstraints(dataBitsLabel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 1, 2, 0, 1, 1, 0.0, 0, 5, 5, panelMargins4);
        gridbag2.setConstraints(dataBitsPanel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 2, 2, 0, 1, 1, 0.0, 0, 5, 5, panelMargins3);
        gridbag2.setConstraints(stopBitsLabel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 3, 2, 0, 1, 1, 0.0, 0, 5, 5, panelMargins4);
        gridbag2.setConstraints(stopBitsPanel, cellConstraints2);

        // tier 3
        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 0, 3, 0, 1, 1, 0.0, 0, 5, 5, panelMargins7);
        gridbag2.setConstraints(parityLabel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 1, 3, 0, 3, 1, 0.0, 0, 5, 5, panelMargins8);
        gridbag2.setConstraints(parityPanel, cellConstraints2);

        // tier 4
        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 0, 4, 0, 1, 1, 0.0, 0, 5, 5, panelMargins5);
        gridbag2.setConstraints(rtsLabel, cellConstraints2);

        GuiFactory.setCellConstraintsWithInsets(cellConstraints2, 1, 4, 0, 3, 1, 0.0, 0, 5, 5, panelMargins6);
        gridbag2.setConstraints(rtsPanel, cellConstraints2);
		
        serialPanel.add(serialPortLabel);
        serialPanel.add(portCombo);
        serialPanel.add(speedLabel);
        serialPanel.add(speedCombo);
        serialPanel.add(parityLabel);
        serialPanel.add(parityPanel);
        serialPanel.add(dataBitsLabel);
        serialPanel.add(dataBitsPanel);
        serialPanel.add(stopBitsLabel);
        serialPanel.add(stopBitsPanel);
        serialPanel.add(rtsLabel);
        serialPanel.add(rtsPanel);

        // The slot always starts with the socket panel. reset() swaps in the serial panel when the
        // stored interface is not "Socket".
        connectionPanel = GuiFactory.createPaddedPanel();
        connectionPanel.add(socketPanel);
		
        JPanel                      masterGrid = GuiFactory.createPaddedPanel();
        masterGrid.setLayout(new BoxLayout(masterGrid, BoxLayout.Y_AXIS));
        masterGrid.add(radioButtonGrid);
        masterGrid.add(connectionPanel);
        
        add(masterGrid, BorderLayout.NORTH);
        add(buttons, BorderLayout.CENTER);
        add(toolbar, BorderLayout.SOUTH);
        
        // Add listeners
        EventHub.register("servemasters", new ServeModeListener(this, null, config));
        // Listeners are attached last, once every field a callback could read has been built. This
        // one ties the panel to later changes in the store.
        AppState.getConfigStore().addPropertyChangeListener(new SettingsChangeListener(this));
    }
	
    @Override
    public final String getHelpPage()
    {
        return helpTopic;
    }
	
    @Override
    public final void reset()
    {
        // Reloads every control from the store, which discards unapplied edits. selectRadioButton
        // throws if a stored radio value matches no button text.
        ConnectionSettings  settings = AppState.getConfigStore();
        packetTypeCombo.setSelectedItem(settings.getPacketType());
        String interfaceType = settings.getInterfaceType();
        interfaceCombo.setSelectedItem(interfaceType);
        ConnectionSettings  socketSettings = AppState.getConfigStore();
        hostField.setText(socketSettings.getSocketHost());
        portField.setText(String.valueOf(socketSettings.getSocketPort()));

        ConnectionSettings  connectionSettings = AppState.getConfigStore();
        portCombo.setSelectedItem(connectionSettings.getSerialPort());
        speedCombo.setSelectedItem(connectionSettings.getSpeed());
        selectRadioButton(connectionSettings.getDataBits(), dataBitsGroup);
        selectRadioButton(connectionSettings.getStopBits(), stopBitsGroup);
        selectRadioButton(connectionSettings.getParity(),   parityGroup);
        selectRadioButton(connectionSettings.getRts(),     flowControlGroup);

        // Set the visible field
        connectionPanel.removeAll();
        // Only the exact string "Socket" shows the socket panel; any other interface value shows
        // the serial one.
        if (interfaceType.equals("Socket"))
            connectionPanel.add(socketPanel);
        else
            connectionPanel.add(serialPanel);

        // The form now mirrors the store, so there is nothing to apply.
        buttons.setOkEnabled(1, false);
    } // loadFromSettings
	
    /**
     * Selects the first button, in group order, whose text equals text, and the ButtonGroup
     * deselects the rest. No match throws RuntimeException and leaves the selection unchanged.
     */
    static void selectRadioButton(String text, ButtonGroup group)
    {
        for (Enumeration e = group.getElements() ; e.hasMoreElements() ; )
        {
            JRadioButton    button;
				
            button = (JRadioButton)e.nextElement();
            if (button.getText().equals(text))
            {
                button.setSelected(true);
                return;
            }
        }
        throw new RuntimeException("One radio button MUST be selected");
    }

    @Override
    public final void setEnabledState(boolean state, int viewMode)
    {
        packetTypeCombo.setEnabled(state);
        packetTypeLabel.setEnabled(state);

        interfaceCombo.setEnabled(state);
        interfaceLabel.setEnabled(state);
        // In socket mode only the socket fields follow state. In serial mode the call throws if
        // the comm API is missing or no ports exist; otherwise only the port combo follows state,
        // and speed and radio buttons are left as they are.
        if (interfaceCombo.getSelectedItem().equals("Socket"))
        {
            hostField.setEnabled(state);
            portField.setEnabled(state);
            hostLabel.setEnabled(state);
            portLabel.setEnabled(state);
            return;
        }
        else if (!AppState.isCommApiPresent() || AppState.getSerialPorts().length == 0)
            throw new IllegalArgumentException("Serial should not be selected");

        portCombo.setEnabled(state);    // Serial interface
    }
	
    /**
     * Linear search returning the first index whose label equals s, e.g. s equal to items[2] gives
     * 2. No match throws IllegalArgumentException.
     */
    private static int indexOfItem(String items[], String s)
    {
        for (int i = 0 ; i < items.length ; i++)
            if (s.equals(items[i]))
                return i;
		
        throw new IllegalArgumentException("Inconsistent list item label");
    } // indexOfItem
	
    @Override
    public final void enableAction()
    {
        // OK is enabled exactly when hasChanges() finds a difference between form and store.
        boolean alreadyChanged = hasChanges();
        buttons.setOkEnabled(1, alreadyChanged);
    } // enableAction
	
    @Override
    public final void updateState()
    {
		
        // Same rule as enableAction(), plus clearing the toolbar message.
        boolean alreadyChanged = hasChanges();
        buttons.setOkEnabled(1, alreadyChanged);
        toolbar.clearAsync();
    }
	
    /**
     * Returns true as soon as packet type or interface differ from the store. Only when both match
     * are the fields of the selected interface compared; the hidden panel's fields are ignored.
     */
    private boolean hasChanges()
    {
        ConnectionSettings settings = AppState.getConfigStore();

        String selectedInterface = (String)interfaceCombo.getSelectedItem();
		
        if (settings.getPacketType().equals( (String)packetTypeCombo.getSelectedItem()) &&
            settings.getInterfaceType().equals( (String)interfaceCombo.getSelectedItem()))
		{
            // Any interface value other than "Serial" is compared as a socket.
            if (selectedInterface.equals("Serial"))
			{
                if (settings.getSerialPort().equals( (String)portCombo.getSelectedItem()) &&
                    settings.getSpeed().equals( (String)speedCombo.getSelectedItem()) &&
                    settings.getDataBits().equals(getSelectedRadio(dataBitsGroup)) &&
                    settings.getStopBits().equals(getSelectedRadio(stopBitsGroup)) &&
                    settings.getParity().equals(getSelectedRadio(parityGroup)) &&
                    settings.getRts().equals(getSelectedRadio(flowControlGroup)))
                    return false;
				else
                    return true;
			}
            else
			{
                // The port comparison is textual. A stored 502 against a field holding "0502"
                // counts as a change, though both give the same number.
                if (settings.getSocketHost().equals( hostField.getText().trim())  &&
                    String.valueOf(settings.getSocketPort()).equals(portField.getText().trim()))
                    return false;
				else
                    return true;
			}
		}
        else
            return true;
	}

    /**
     * Returns the selected button's text, the form in which radio values are stored. Throws if the
     * group has no selection, as when no stored value matched a button at construction.
     */
    static String getSelectedRadio(ButtonGroup group)
    {
        for (Enumeration e = group.getElements() ; e.hasMoreElements() ; )
        {
            JRadioButton    radio = (JRadioButton)e.nextElement();
            if (radio.isSelected())
                return radio.getText();
        }
        throw new RuntimeException("One radio button MUST be selected");
    }

    static String messageOf(Exception e)
    {
        // Gives showMessage a non-null string when the exception carries no message.
        if (e.getMessage() == null)
            return "";
		else
            return e.getMessage();
    }
} // SerialSettingsPanel

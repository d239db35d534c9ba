/*
 * Copies the connection form's values from SerialSettingsPanel into the shared ConnectionSettings
 * store when Apply fires. Packet type and interface are handled first. The socket branch then
 * validates the port and stores the host. The serial branch stores port, speed and the four radio
 * choices, may stop the master server, and pushes the chosen flow-control mode to the serial
 * connection. It finishes by disabling OK and clearing the status bar.
 */
package app.ui;

import app.comm.SerialConnection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class ApplyListener implements ActionListener
{
    private SerialSettingsPanel     panel;

    ApplyListener(SerialSettingsPanel owner)
    {
        panel = owner;
    }
	
    @Override
    public final String toString()
    {
        return "Apply listener";
    }
	
    public final void actionPerformed(ActionEvent e)
    {	
        // Re-reads the store into the panel's shared field, so the comparisons below and the
        // panel's later reads use the current object.
        panel.settings = AppState.getConfigStore();
	
        String selectedInterface = (String)panel.interfaceCombo.getSelectedItem();
        // Each setter runs only when the form differs from the stored value, so untouched settings
        // are left as they are.
        if (!selectedInterface.equals(panel.settings.getInterfaceType()))
            panel.settings.setInterfaceType(selectedInterface);
        String selectedPacket = (String)panel.packetTypeCombo.getSelectedItem();
        if (!selectedPacket.equals(panel.settings.getPacketType()))
            panel.settings.setPacketType(selectedPacket);

        if (selectedInterface.equals("Socket"))
        {
            String port = panel.portField.getText().trim();
            // A rejected port returns at once. Packet type and interface are already stored, but
            // the host is not, and OK and the status bar keep their state.
            if (!InputValidator.applyPortNumber(port, panel.toolbar))
               return; 
            String host = panel.hostField.getText().trim();
            if (!panel.settings.getSocketHost().equals(host))
                panel.settings.setSocketHost(host);
        } 
        else 
		{
            String serialPort = (String)panel.portCombo.getSelectedItem();
            if (!serialPort.equals(panel.settings.getSerialPort()))
                panel.settings.setSerialPort(serialPort);

            String speed = (String)panel.speedCombo.getSelectedItem();
            if (!speed.equals(panel.settings.getSpeed()))
                panel.settings.setSpeed(speed);

            String radioLabel = panel.getSelectedRadio(panel.dataBitsGroup);
            if (!radioLabel.equals(panel.settings.getDataBits()))
                panel.settings.setDataBits(radioLabel);

            radioLabel = panel.getSelectedRadio(panel.stopBitsGroup);
            if (!radioLabel.equals(panel.settings.getStopBits()))
                panel.settings.setStopBits(radioLabel);

            radioLabel = panel.getSelectedRadio(panel.parityGroup);
            if (!radioLabel.equals(panel.settings.getParity()))
                panel.settings.setParity(radioLabel);

            radioLabel = panel.getSelectedRadio(panel.flowControlGroup);
            if (!radioLabel.equals(panel.settings.getRts()))
                panel.settings.setRts(radioLabel);

            // The server is stopped only when masters are being served and a server with a thread
            // exists. A stop failure is shown on the toolbar, and the flow-control step still
            // runs.
            if (AppState.getNotifier().isServingMasters() &&
                FrontEnd.getMasterServer() != null &&
                FrontEnd.getMasterServer().getThread() != null)
                try
                {
                    FrontEnd.getMasterServer().stop();
                } 
                catch (IOException ex)
                {
                    panel.toolbar.showMessage(SerialSettingsPanel.messageOf(ex));
                }

            // Change RTS line state, if enabled
            String                      flowControl = panel.getSelectedRadio(panel.flowControlGroup); 
            if (AppState.getNotifier().isServingMasters())
            {
                SerialConnection    serial = FrontEnd.getSerialConnection();
                try
                {
                    // Maps the radio label to the connection's mode word, e.g. "Flow Control"
                    // becomes "flow". An unknown label throws IllegalArgumentException, which the
                    // IOException handler does not catch.
                    if (flowControl.equals("High"))
                        serial.setFlowControl("high");
                    else if (flowControl.equals("Flow Control"))
                        serial.setFlowControl("flow");
                    else if (flowControl.equals("RS485"))
                        serial.setFlowControl("rs485");
                    else
                        throw new IllegalArgumentException();
                } 
                catch (IOException ex)
                {
                    panel.toolbar.showMessage(SerialSettingsPanel.messageOf(ex));
                }
            }
        } // ifSerial

        panel.buttons.setOkEnabled(1, false);   
			
        AppState.getStatusBar().clearAsync();
    } // actionPerformed
}

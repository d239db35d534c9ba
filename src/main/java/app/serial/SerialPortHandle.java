package app.serial;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import app.calc.ConnectionSettings;
import app.comm.SerialConnection;
import app.ui.AppState;

/**
 * The serial port named in the settings, opened with their speed, data
 * bits, stop bits, parity and RTS control.
 */
public class SerialPortHandle
{
    private final SerialConnection connection;

    /**
     * @param owner name the port is opened under
     * @param context the application state
     * @throws IOException with a message for the user if the port cannot
     *             be opened or set up
     */
    public SerialPortHandle(String owner, AppState context) throws IOException
    {
        ConnectionSettings cs = AppState.getConfigStore();
        SerialPort port;
        try
        {
            port = CommPortIdentifier.getPortIdentifier(cs.getSerialPort()).open(owner, 2000);
        }
        catch (NoSuchPortException e)
        {
            throw new IOException("No such serial port: " + cs.getSerialPort());
        }
        catch (PortInUseException e)
        {
            throw new IOException("Serial port " + cs.getSerialPort() + " is in use");
        }
        try
        {
            port.setSerialPortParams(Integer.parseInt(cs.getSpeed()), Integer.parseInt(cs.getDataBits()),
                Integer.parseInt(cs.getStopBits()), cs.getParity().equals("Odd") ? SerialPort.PARITY_ODD
                    : cs.getParity().equals("Even") ? SerialPort.PARITY_EVEN : SerialPort.PARITY_NONE);
        }
        catch (UnsupportedCommOperationException e)
        {
            port.close();
            throw new IOException("Serial port " + cs.getSerialPort() + ": " + e.getMessage());
        }
        connection = new SerialConnection(port);
        connection.setFlowControl(flowControl(cs.getRts()));
    }

    /**
     * @param rts RTS setting: "High", "Flow Control" or "RS485"
     * @return the flow control mode of SerialConnection
     */
    public static String flowControl(String rts)
    {
        return rts.equals("Flow Control") ? "flow" : rts.equals("RS485") ? "rs485" : "high";
    }

    public final SerialConnection getPort()
    {
        return connection;
    }

    /**
     * @return the thread the handle runs for the port: none, for the port
     *         is served by a SerialCommsIn and stays open while its RTS mode
     *         is changed
     */
    public final Thread getThread()
    {
        return null;
    }

    /**
     * Closes the port, which ends the serving of it.
     */
    public final void stop() throws IOException
    {
        connection.close();
    }
}

/*
 * Adapts an open serial port to Connection. Writes flush at once, and each read waits up to its
 * own time-out. setFlowControl chooses among RTS/CTS handshaking, RTS held high, and RTS raised
 * only while sending. The rs485 flag it sets is volatile, so write sees a mode set from another
 * thread.
 */
package app.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * A connection over an open serial port.
 */
public class SerialConnection implements Connection
{
    private final SerialPort port;
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean rs485;

    public SerialConnection(SerialPort port)
    {
        this.port = port;
        in = port.getInputStream();
        out = port.getOutputStream();
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        // In rs485 mode RTS is raised before the bytes go out. It is lowered only after the flush,
        // while it is still high, so it never drops mid-frame.
        if (rs485)
            port.setRTS(true);
        out.write(b, off, len);
        out.flush();
        if (rs485)
            port.setRTS(false);
    }

    public int read(byte[] b, int off, int len, int timeout) throws IOException
    {
        try
        {
            // The receive time-out is a setting of the port, not of one read, so every call sets
            // it again.
            port.enableReceiveTimeout(timeout);
        }
        catch (UnsupportedCommOperationException e)
        {
            throw new IOException(e.getMessage());
        }
        int n = in.read(b, off, len);
        // A read that returns zero or a negative count is turned into ReadTimeoutException, so the
        // framers handle it as a time-out.
        if (n <= 0)
            throw new ReadTimeoutException("I101", "No data received");
        return n;
    }

    public byte[] readAvailable() throws IOException
    {
        int n = in.available();
        if (n == 0)
            return null;
        byte[] b = new byte[n];
        // If fewer bytes arrive than available() reported, the bytes already read are dropped and
        // null is returned.
        return read(b, 0, n, 0) == n ? b : null;
    }

    /**
     * Sets how RTS is driven.
     *
     * @param mode "high" (RTS held high), "flow" (RTS/CTS flow control) or
     *            "rs485" (RTS high only while sending)
     * @throws IOException if the port does not support the mode
     */
    public void setFlowControl(String mode) throws IOException
    {
        try
        {
            port.setFlowControlMode(mode.equals("flow")
                ? SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT
                : SerialPort.FLOWCONTROL_NONE);
        }
        catch (UnsupportedCommOperationException e)
        {
            throw new IOException(e.getMessage());
        }
        // The flag changes only after the port accepts the mode, so a failing mode leaves the old
        // behaviour in place.
        rs485 = mode.equals("rs485");
        // Under RTS/CTS the handshake owns RTS, so it is left alone. Otherwise RTS is held high,
        // or in rs485 mode held low until write raises it.
        if (!mode.equals("flow"))
            port.setRTS(!rs485);
    }

    public void close()
    {
        port.close();
    }
}

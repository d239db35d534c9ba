/*
 * Stand-in for the Java Communications API (javax.comm); see
 * CommPortIdentifier. A port reads and writes its device file; the line
 * parameters are checked and RTS is kept, but a pseudo-terminal has no use
 * for them.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial port.
 */
public class SerialPort
{
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;

    private final String name;
    private final FileInputStream in;
    private final FileOutputStream out;
    private volatile int receiveTimeout = -1;
    private boolean rts;

    SerialPort(String name) throws PortInUseException
    {
        this.name = name;
        try
        {
            in = new FileInputStream(name);
            out = new FileOutputStream(name);
        }
        catch (IOException e)
        {
            throw new PortInUseException("Cannot open " + name + ": " + e.getMessage());
        }
    }

    public String getName()
    {
        return name;
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
        throws UnsupportedCommOperationException
    {
        // Rejects 1.5 stop bits and mark or space parity, which javax.comm defines as
        // STOPBITS_1_5, PARITY_MARK and PARITY_SPACE; accepted values are neither stored nor
        // applied in this stub.
        if (baudRate <= 0 || dataBits < DATABITS_7 || dataBits > DATABITS_8 || stopBits < STOPBITS_1
            || stopBits > STOPBITS_2 || parity < PARITY_NONE || parity > PARITY_EVEN)
            throw new UnsupportedCommOperationException("Unsupported port parameters");
    }

    /**
     * A pseudo-terminal has no flow control lines: any mode is accepted.
     */
    public void setFlowControlMode(int mode) throws UnsupportedCommOperationException
    {
    }

    public void setRTS(boolean rts)
    {
        // Only stores the flag in this stub, while javax.comm sets the port's RTS signal.
        this.rts = rts;
    }

    public boolean isRTS()
    {
        return rts;
    }

    /**
     * Makes reads return 0 when no byte arrives within the time-out.
     */
    public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException
    {
        receiveTimeout = ms;
    }

    public InputStream getInputStream()
    {
        return new InputStream()
        {
            public int read() throws IOException
            {
                byte[] b = new byte[1];
                return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                long end = System.currentTimeMillis() + receiveTimeout;
                while (receiveTimeout >= 0 && in.available() == 0)
                {
                    if (System.currentTimeMillis() >= end)
                        return 0;
                    try
                    {
                        Thread.sleep(2);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        return 0;
                    }
                }
                return in.read(b, off, Math.min(len, Math.max(in.available(), 1)));
            }

            public int available() throws IOException
            {
                return in.available();
            }
        };
    }

    public OutputStream getOutputStream()
    {
        return out;
    }

    public void close()
    {
        try
        {
            in.close();
            out.close();
        }
        catch (IOException e)
        {
            // nothing left to close
        }
    }
}

package app.serial;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JFrame;

import app.calc.SlaveSettings;
import app.comm.Connection;
import app.comm.SerialConnection;
import app.modbus.codec.AsciiFrameCodec;
import app.modbus.codec.AsciiTransaction;
import app.modbus.codec.ExceptionResponse;
import app.modbus.codec.FrameProtocol;
import app.modbus.codec.FrameTransport;
import app.modbus.codec.MbapFrameCodec;
import app.modbus.codec.ModbusException;
import app.modbus.codec.RawResponse;
import app.modbus.codec.Response;
import app.ui.AppState;
import app.ui.FrontEnd;

/**
 * Serves the masters on one connection, a serial line or an accepted
 * socket: reads each request in the packet type of the settings, has the
 * slave it is for perform it, sends the response and refreshes the register
 * tables, until interrupted or the connection closes.
 */
public class SerialCommsIn extends Thread
{
    private final Connection connection;
    private final AsciiTransaction transaction;
    private final FrontEnd parent;

    /**
     * @param connection the connection to serve
     * @param parent the main window
     * @param context the application state
     * @throws IOException if the packet type is unknown
     */
    public SerialCommsIn(Connection connection, JFrame parent, AppState context) throws IOException
    {
        super("SerialCommsIn");
        this.connection = connection;
        this.parent = (FrontEnd) parent;
        String packetType = AppState.getConfigStore().getPacketType();
        FrameProtocol framer;
        // The framer is chosen once from the settings. An unknown packet type throws here, so no
        // thread is started for it.
        if (packetType.equals("TCP"))
            framer = new MbapFrameCodec();
        else if (packetType.equals("RTU"))
            framer = new FrameTransport();
        else if (packetType.equals("ASCII"))
            framer = new AsciiFrameCodec();
        else
            throw new IOException("Unknown packet type: " + packetType);

        // A serial line sends no response to a broadcast or to exception 10/11
        transaction = new AsciiTransaction(connection, framer, !(connection instanceof SerialConnection), null);
        // Every frame sent or received on this connection goes to the trace.
        transaction.setListener(AppState.getPacketLogger());
    }

    public void run()
    {
        try
        {
            // The interrupt is checked only between requests and after each read time-out.
            while (!isInterrupted())
            {
                RawResponse request;
                try
                {
                    request = transaction.receive();
                }
                catch (InterruptedIOException e)
                {
                    // No request has arrived yet; loop round so an interrupt is noticed.
                    continue;
                }
                Response response;
                try
                {
                    // Routing holds the SlaveSettings class lock, so it never overlaps other code
                    // that takes the same lock to change the slaves.
                    synchronized (SlaveSettings.class)
                    {
                        response = SlaveSettings.getRegistry().route(request);
                    }
                }
                catch (ModbusException e)
                {
                    // The exception response sets bit 7 of the function code: 0x03 becomes 0x83.
                    response = new ExceptionResponse(request.getUnitId(), request.getFunctionCode() | 0x80,
                        request.getTransactionId(), e.getExceptionCode());
                }
                // A null response is sent as nothing, so the master gets no reply.
                if (response != null)
                    transaction.send(response);
                // Tables are refreshed after every request, answered or not.
                parent.refreshRegisters();
            }
        }
        catch (IOException e)
        {
            // the connection has closed
        }
        catch (InterruptedException e)
        {
            // stopped
        }
        finally
        {
            // Runs on every exit, whether closed, interrupted or stopped by an unchecked
            // exception.
            connection.close();
        }
    }
}

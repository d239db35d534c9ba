/*
 * Frames Modbus TCP messages. writeFrame puts the MBAP header, function code and data into one
 * buffer and writes it in a single call. readFrame reads the 7-byte header, checks the protocol id
 * and length, then reads the rest and returns it as a RawResponse. A bad header or a frame cut
 * short is written to the trace and thrown as ReadTimeoutException. A time-out before the first
 * byte of a frame is passed on unchanged.
 */
package app.modbus.codec;

import java.io.IOException;
import java.io.InterruptedIOException;

import app.comm.Connection;
import app.comm.ReadTimeoutException;
import app.modbus.error.ErrorHandler;

/**
 * Modbus TCP framing: a 7-byte MBAP header (transaction id, protocol id 0,
 * length of what follows, unit id), then the function code and data.
 */
public class MbapFrameCodec implements FrameProtocol
{
    /** Time-out for each read, in milliseconds. */
    private volatile int readTimeout = 1000;

    /**
     * Upper bound on length - 1, the function code plus data, checked on every read.
     */
    private int maxPduSize = 65534;

    public final void writeFrame(Connection connection, DebugLogger log, AsciiMessage message) throws IOException
    {
        byte[] data = message.getData();
        // 7 header bytes plus the function code. Bytes 2 and 3 stay zero, which is protocol id 0.
        byte[] frame = new byte[data.length + 8];
        // The length field counts the unit id, function code and data. For example, 4 data bytes
        // give 6.
        int length = data.length + 2;
        frame[0] = (byte) (message.getTransactionId() >> 8);
        frame[1] = (byte) message.getTransactionId();
        frame[4] = (byte) (length >> 8);
        frame[5] = (byte) length;
        frame[6] = (byte) message.getUnitId();
        frame[7] = (byte) message.getFunctionCode();
        System.arraycopy(data, 0, frame, 8, data.length);
        connection.write(frame, 0, frame.length);
    }

    public final AsciiMessage readFrame(Connection connection, DebugLogger log, boolean direct, ErrorHandler errHandler)
        throws IOException, InterruptedException
    {
        byte[] header = new byte[7];
        readFully(connection, log, header, true);
        int protocol = (header[2] & 0xff) << 8 | header[3] & 0xff;
        int length = (header[4] & 0xff) << 8 | header[5] & 0xff;
        if (protocol != 0)
        {
            AsciiMessage.report(log, "S201", "Invalid protocol identifier (" + protocol + ")", header, 0, 7);
            throw new ReadTimeoutException("S201", "Invalid protocol identifier");
        }
        // The length must cover at least the unit id and function code. The unit id already sits
        // in the header, so the rest is length - 1 bytes. For example, length 6 gives a 5-byte pdu
        // and 4 data bytes.
        if (length < 2 || length - 1 > maxPduSize)
        {
            AsciiMessage.report(log, "S202", "Invalid length (" + length + ")", header, 0, 7);
            throw new ReadTimeoutException("S202", "Invalid length");
        }
        byte[] pdu = new byte[length - 1];
        readFully(connection, log, pdu, false);
        byte[] data = new byte[pdu.length - 1];
        System.arraycopy(pdu, 1, data, 0, data.length);
        return new RawResponse(header[6] & 0xff, pdu[0] & 0xff, (header[0] & 0xff) << 8 | header[1] & 0xff, data);
    }

    /**
     * Fills the buffer. At the start of a frame a time-out before the first
     * byte is passed on; any other is reported as an incomplete message.
     */
    private void readFully(Connection connection, DebugLogger log, byte[] buffer, boolean start)
        throws IOException
    {
        int n = 0;
        while (n < buffer.length)
        {
            try
            {
                n += connection.read(buffer, n, buffer.length - n, readTimeout);
            }
            catch (InterruptedIOException e)
            {
                // Only an idle wait before a frame starts is passed on as a plain time-out, not
                // logged as a fault.
                if (n == 0 && start)
                    throw e;
                AsciiMessage.report(log, "S203", "Incomplete message", buffer, 0, n);
                throw new ReadTimeoutException("S203", "Incomplete message");
            }
        }
    }

    public final boolean allowsQueuedRequests()
    {
        // TCP allows queued requests, so no data is discarded as unexpected before a response is
        // sent.
        return true;
    }
}

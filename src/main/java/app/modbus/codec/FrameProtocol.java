package app.modbus.codec;

import java.io.IOException;

import app.comm.Connection;
import app.modbus.error.ErrorHandler;

/**
 * Framing of messages for one packet type (TCP, RTU or ASCII).
 */
public interface FrameProtocol
{
    /**
     * Writes a message as one frame.
     */
    void writeFrame(Connection connection, DebugLogger log, AsciiMessage message) throws IOException;

    /**
     * Reads one frame; bad frames are logged and thrown as time-outs.
     *
     * @param direct
     *            true to decode the frame as a request
     * @throws java.io.InterruptedIOException
     *             if no valid frame arrives in time
     */
    AsciiMessage readFrame(Connection connection, DebugLogger log, boolean direct, ErrorHandler errHandler)
        throws IOException, InterruptedException;

    /**
     * @return true if requests may be queued on the connection, so that
     *         no data is discarded as unexpected before a response is sent
     */
    boolean allowsQueuedRequests();
}

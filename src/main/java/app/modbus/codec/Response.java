package app.modbus.codec;

/**
 * A response to be sent to a master.
 */
public class Response extends AsciiMessage
{
    public Response(int unitId, int functionCode, int transactionId, byte[] data)
    {
        // Pass -1 as the transaction id for packet types without one; the TCP framer writes it as
        // FFFF.
        super(unitId, functionCode, transactionId, data);
    }

    /**
     * Writes this response, as sent, to the trace.
     *
     * @param listener
     *            the trace, or null
     */
    public final void logSent(DebugLogger listener)
    {
        log(listener, "Tx");
    }
}

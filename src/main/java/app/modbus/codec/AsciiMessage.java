package app.modbus.codec;

/**
 * A Modbus message without its framing: unit id, function code,
 * transaction id and data. The framers of every packet type build and
 * write these, and the statics write frames and faults to the trace.
 */
public abstract class AsciiMessage
{
    private final int unitId;
    private final int functionCode;
    private final int transactionId;
    private final byte[] data;

    /**
     * @param unitId
     *            unit (slave) id; 0 for a broadcast
     * @param functionCode
     *            function code
     * @param transactionId
     *            MBAP transaction id, or -1 where the packet type has none
     * @param data
     *            the data after the function code
     */
    AsciiMessage(int unitId, int functionCode, int transactionId, byte[] data)
    {
        this.unitId = unitId;
        this.functionCode = functionCode;
        this.transactionId = transactionId;
        this.data = data;
    }

    public final byte[] getData()
    {
        return data;
    }

    public final int getUnitId()
    {
        return unitId;
    }

    public final int getFunctionCode()
    {
        return functionCode;
    }

    public final int getTransactionId()
    {
        return transactionId;
    }

    /**
     * Checks that the message is well formed. Unknown function codes pass,
     * so that they are answered with exception 1.
     *
     * @param strict
     *            not used
     * @throws ModbusException
     *             if the function code is 0
     */
    public void validate(boolean strict) throws ModbusException
    {
        // Only code 0 is refused here, with exception code 1 and message id S007.
        if (functionCode == 0)
            throw new ModbusException(1, "S007", "Invalid function code 0");
    }

    /**
     * Writes this message, as received, to the trace.
     *
     * @param logger
     *            the trace, or null
     */
    public final void logReceived(DebugLogger logger)
    {
        log(logger, "Rx");
    }

    /**
     * Writes this message to the trace.
     */
    final void log(DebugLogger logger, String direction)
    {
        // Unit id and function code are cast to byte, so only their low 8 bits show. Unit 1,
        // function 3, data {0x00, 0x0A} gives "Rx: 01 03 00 0A". The data must not be null.
        if (logger != null)
            logger.log(direction, direction + ": " + toHex(new byte[] {(byte) unitId, (byte) functionCode}, 0, 2)
                + (data.length > 0 ? " " + toHex(data, 0, data.length) : ""));
    }

    /**
     * Writes a bad frame to the trace.
     */
    static void logBadFrame(DebugLogger log, String code, String reason, byte[] buf, int off, int len)
    {
        report(log, code, reason, buf, off, len);
    }

    /**
     * Writes a fault and the bytes it concerns to the trace.
     */
    static void report(DebugLogger log, String code, String reason, byte[] buf, int off, int len)
    {
        report(log, code, reason + ": " + toHex(buf, off, len));
    }

    /**
     * Writes a fault to the trace.
     */
    static void report(DebugLogger log, String code, String reason)
    {
        // With no trace the fault is dropped without notice.
        if (log != null)
            log.log("Err", code + " " + reason);
    }

    private static String toHex(byte[] buf, int off, int len)
    {
        // Two digits and a separator per byte: at most len * 3 characters.
        StringBuffer sb = new StringBuffer(len * 3);
        for (int i = off; i < off + len; i++)
        {
            // The separator goes before every byte but the first, so there is no trailing space.
            if (i > off)
                sb.append(' ');
            // A negative byte sign-extends on >> 4, so & 15 is needed to keep only the high
            // nibble: (byte) 0xA5 gives 'a' then '5'.
            sb.append(Character.forDigit(buf[i] >> 4 & 15, 16));
            sb.append(Character.forDigit(buf[i] & 15, 16));
        }
        // forDigit yields lowercase letters; upper-casing gives "0A" rather than "0a".
        return sb.toString().toUpperCase();
    }
}

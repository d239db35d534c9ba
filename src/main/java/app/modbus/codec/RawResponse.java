package app.modbus.codec;

/**
 * A request received from a master, with readers for its data.
 */
public class RawResponse extends AsciiMessage
{
    public RawResponse(int unitId, int functionCode, int transactionId, byte[] data)
    {
        super(unitId, functionCode, transactionId, data);
    }

    /**
     * Requires the data to hold at least n bytes.
     *
     * @throws ModbusException
     *             (illegal data value) if the data is shorter
     */
    final void seek(int n) throws ModbusException
    {
        if (getData().length < n)
            ErrorReporter.error("M004", "Not enough data in message: " + getData().length + " bytes when expecting " + n);
    }

    /**
     * @return the unsigned big-endian word at off in the data
     */
    final int readWord(int off)
    {
        return (getData()[off] & 0xff) << 8 | getData()[off + 1] & 0xff;
    }

    final int readByte(int off)
    {
        return getData()[off] & 0xff;
    }

    final byte[] readBytes(int off, int len)
    {
        byte[] b = new byte[len];
        System.arraycopy(getData(), off, b, 0, len);
        return b;
    }

    final int remaining()
    {
        return getData().length;
    }

    final byte[] getPayload()
    {
        return getData();
    }

    /**
     * @return a response to this request carrying the given data
     */
    final Response respond(byte[] pdu)
    {
        return new Response(getUnitId(), getFunctionCode(), getTransactionId(), pdu);
    }

    /**
     * @return the response to this request as a broadcast, which every
     *         slave has performed: an echo of the request
     */
    final Response process() throws ModbusException
    {
        return respond(getData());
    }
}

package app.modbus.codec;

/**
 * An exception response: the function code with bit 7 set, and the
 * exception code as its only data byte.
 */
public class ExceptionResponse extends Response
{
    /**
     * @param functionCode
     *            the function code of the request with 0x80 added
     * @param exceptionCode
     *            the Modbus exception code
     */
    public ExceptionResponse(int unitId, int functionCode, int transactionId, int exceptionCode)
    {
        super(unitId, functionCode, transactionId, new byte[] {(byte) exceptionCode});
    }

    public final int getExceptionCode()
    {
        return getData()[0] & 0xff;
    }

    /**
     * Writes the exception to the trace.
     *
     * @param listener
     *            the trace, or null
     */
    public final void reportException(DebugLogger listener)
    {
        report(listener, "S400", "Exception " + getExceptionCode() + " for function " + (getFunctionCode() & 0x7f)
            + " of unit " + getUnitId());
    }
}

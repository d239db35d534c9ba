package app.modbus.codec;

/**
 * A fault in a request, answered with a Modbus exception response.
 */
public class ModbusException extends Exception
{
    private final int exceptionCode;
    private final String code;

    /**
     * @param exceptionCode
     *            the Modbus exception code sent to the master
     * @param code
     *            message id, such as "S001"
     * @param text
     *            description of the fault
     */
    public ModbusException(int exceptionCode, String code, String text)
    {
        super(text);
        this.exceptionCode = exceptionCode;
        this.code = code;
    }

    public final int getExceptionCode()
    {
        return exceptionCode;
    }

    public final String getCode()
    {
        return code;
    }

    public final String getDescription()
    {
        return getMessage();
    }
}

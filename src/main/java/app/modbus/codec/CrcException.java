package app.modbus.codec;

/**
 * Thrown when a frame is too short, fails its checksum or does not
 * validate.
 */
public class CrcException extends Exception
{
    private final String code;

    /**
     * @param source
     *            the framer that found the fault
     * @param code
     *            message id, such as "S501"
     * @param text
     *            description of the fault
     */
    public CrcException(Object source, String code, String text)
    {
        super(text);
        this.code = code;
    }

    public final String getCode()
    {
        return code;
    }
}

package app.modbus.error;

/**
 * Thrown when the registers of a slave do not fit its address map or
 * word order, so that its Modbus view cannot be built.
 */
public class ExtractionException extends Exception
{
    /**
     * @param code
     *            message id, such as "M010"
     * @param text
     *            description of the fault
     */
    public ExtractionException(String code, String text)
    {
        // The code is not kept; only the text is available through getMessage.
        super(text);
    }

    /**
     * @param text
     *            description of the fault
     */
    public ExtractionException(String text)
    {
        super(text);
    }
}

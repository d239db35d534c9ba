package app.modbus.error;

/**
 * Thrown when an address range of a map is not valid in itself.
 */
public class ConfigurationException extends ExtractionException
{
    /**
     * @param text
     *            description of the fault
     */
    public ConfigurationException(String text)
    {
        super(text);
    }
}

package app.convert;

/**
 * A failure to produce or convert a value.
 */
public class ConversionException extends Exception
{
    public ConversionException(String message)
    {
        super(message);
    }
}

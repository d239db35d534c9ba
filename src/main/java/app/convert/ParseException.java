package app.convert;

/**
 * A text that cannot be converted to a number or a selection.
 */
public class ParseException extends Exception
{
    public ParseException(String message)
    {
        super(message);
    }
}

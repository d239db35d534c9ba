package app.convert;

/**
 * A statement that cannot be parsed.
 */
public class ExpressionException extends Exception
{
    public ExpressionException(String message)
    {
        super(message);
    }
}

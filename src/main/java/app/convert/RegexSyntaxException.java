package app.convert;

/**
 * A lookup that fails in the register or property store.
 */
public class RegexSyntaxException extends Exception
{
    public RegexSyntaxException(String message)
    {
        super(message);
    }
}

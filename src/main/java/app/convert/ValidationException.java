package app.convert;

/**
 * An invalid value entered by the user or read from a settings file. It
 * is unchecked, so that the @SneakyThrows methods of Validator throw it.
 */
public class ValidationException extends RuntimeException
{
    public ValidationException(String message)
    {
        super(message);
    }

    public ValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

package app.convert;

/**
 * A failure to evaluate a statement while the simulation runs.
 */
public class CycleException extends Exception
{
    public CycleException(String message)
    {
        super(message);
    }

    public CycleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

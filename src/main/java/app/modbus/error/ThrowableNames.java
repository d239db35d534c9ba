package app.modbus.error;

/**
 * Names and descriptions of throwables for messages.
 */
public final class ThrowableNames
{
    private ThrowableNames()
    {
    }

    /**
     * @param t
     *            the throwable
     * @return the class name of the throwable, without its package
     */
    public static String simpleName(Throwable t)
    {
        return t.getClass().getSimpleName();
    }

    /**
     * @param t
     *            the throwable
     * @return its message, or its class name if it has none
     */
    public static String describe(Throwable t)
    {
        String message = t.getMessage();
        return message != null ? message : simpleName(t);
    }
}

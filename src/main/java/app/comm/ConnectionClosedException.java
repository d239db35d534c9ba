package app.comm;

import java.io.IOException;

/**
 * Thrown when the connection has been closed, by either end.
 */
public class ConnectionClosedException extends IOException
{
    /**
     * @param code
     *            message id (the framers log it with the frame), such as "I100"
     * @param text
     *            description of the fault
     */
    public ConnectionClosedException(String code, String text)
    {
        super(text);
    }
}

package app.comm;

import java.io.InterruptedIOException;

/**
 * Thrown when no complete, valid frame arrives in time. It is an
 * InterruptedIOException, so the framers treat it as a time-out.
 */
public class ReadTimeoutException extends InterruptedIOException
{
    /**
     * @param code
     *            message id (the framers log it with the frame), such as "S501"
     * @param text
     *            description of the fault
     */
    public ReadTimeoutException(String code, String text)
    {
        super(text);
    }
}

/*
 * Stand-in for the Java Communications API (javax.comm); see
 * CommPortIdentifier.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
    /**
     * Only the message constructor here; javax.comm also offers a no-argument one.
     */
    public UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}

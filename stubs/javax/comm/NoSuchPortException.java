/*
 * Stand-in for the Java Communications API (javax.comm); see
 * CommPortIdentifier.
 */
package javax.comm;

public class NoSuchPortException extends Exception
{
    public NoSuchPortException(String message)
    {
        super(message);
    }
}

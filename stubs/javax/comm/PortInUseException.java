/*
 * Stand-in for the Java Communications API (javax.comm); see
 * CommPortIdentifier.
 */
package javax.comm;

public class PortInUseException extends Exception
{
    public PortInUseException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for the Java Communications API (javax.comm), which no package
 * registry serves. Only the members DalbeRex calls. The serial ports are
 * the device files named, separated by commas, in the system property
 * "javax.comm.ports" (e.g. one end of a pseudo-terminal pair made with
 * socat); with no such property there are no ports.
 */
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Identifies a serial port by the path of its device file.
 */
public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    private final String name;

    private CommPortIdentifier(String name)
    {
        this.name = name;
    }

    /**
     * @return the identifiers of the ports named in "javax.comm.ports"
     */
    public static Enumeration getPortIdentifiers()
    {
        Vector ports = new Vector();
        String list = System.getProperty("javax.comm.ports", "");
        String[] names = list.split(",");
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].trim().length() > 0)
                ports.add(new CommPortIdentifier(names[i].trim()));
        }
        return ports.elements();
    }

    /**
     * @param name port name
     * @return the identifier of that port
     * @throws NoSuchPortException if the port is not one of "javax.comm.ports"
     */
    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException
    {
        for (Enumeration e = getPortIdentifiers(); e.hasMoreElements();)
        {
            CommPortIdentifier id = (CommPortIdentifier) e.nextElement();
            if (id.getName().equals(name))
                return id;
        }
        throw new NoSuchPortException("No such port: " + name);
    }

    public String getName()
    {
        return name;
    }

    public int getPortType()
    {
        return PORT_SERIAL;
    }

    /**
     * Opens the port's device file for reading and writing.
     *
     * @param owner name of the program that opens it
     * @param timeout not used
     * @return the open port
     * @throws PortInUseException if the device file cannot be opened
     */
    public SerialPort open(String owner, int timeout) throws PortInUseException
    {
        if (!new File(name).canWrite())
            throw new PortInUseException("Cannot open " + name);
        return new SerialPort(name);
    }
}

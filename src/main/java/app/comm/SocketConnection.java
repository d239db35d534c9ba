package app.comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * A connection over a socket accepted from a master.
 */
public class SocketConnection implements Connection
{
    private final Socket socket;
    private final InputStream in;

    public SocketConnection(Socket socket) throws IOException
    {
        this.socket = socket;
        in = socket.getInputStream();
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        socket.getOutputStream().write(b, off, len);
    }

    /**
     * @throws java.net.SocketTimeoutException if no byte arrives in time
     * @throws ConnectionClosedException if the master has closed the socket
     */
    public int read(byte[] b, int off, int len, int timeout) throws IOException
    {
        socket.setSoTimeout(Math.max(timeout, 1));
        int n = in.read(b, off, len);
        if (n < 0)
            throw new ConnectionClosedException("I102", "Connection closed by master");
        return n;
    }

    public byte[] readAvailable() throws IOException
    {
        int n = in.available();
        if (n == 0)
            return null;
        byte[] b = new byte[n];
        return in.read(b) == n ? b : null;
    }

    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // already closed
        }
    }
}

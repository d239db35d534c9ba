package app.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JFrame;

import app.serial.SerialCommsIn;
import app.ui.AppState;

/**
 * Listens on the socket host and port of the settings and serves each
 * master that connects on a connection of its own.
 */
public class SocketServer extends Thread
{
    private final ServerSocket serverSocket;
    private final JFrame parent;
    private final AppState context;
    private final ArrayList clients = new ArrayList();

    /**
     * Opens the listening socket.
     *
     * @throws IOException if the host is unknown or the port cannot be had
     */
    public SocketServer(String host, int port, JFrame parent, AppState context) throws IOException
    {
        super("SocketServer");
        this.parent = parent;
        this.context = context;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
    }

    public void run()
    {
        try
        {
            for (;;)
            {
                Socket socket = serverSocket.accept();
                SerialCommsIn client = new SerialCommsIn(new SocketConnection(socket), parent, context);
                client.setDaemon(true);
                synchronized (clients)
                {
                    for (int i = clients.size() - 1; i >= 0; i--)
                        if (!((Thread) clients.get(i)).isAlive())
                            clients.remove(i);
                    clients.add(client);
                }
                client.start();
            }
        }
        catch (IOException e)
        {
            // the listening socket has been closed
        }
    }

    /**
     * Closes the listening socket and ends the serving of every master.
     */
    public void close()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            // already closed
        }
        synchronized (clients)
        {
            for (int i = 0; i < clients.size(); i++)
                ((Thread) clients.get(i)).interrupt();
            clients.clear();
        }
    }
}

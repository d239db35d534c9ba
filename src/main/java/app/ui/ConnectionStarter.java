package app.ui;

import java.io.IOException;

import javax.swing.JFrame;

import app.serial.SerialCommsIn;
import app.serial.SerialPortHandle;

/**
  * A class to set connection status
  */
public final class ConnectionStarter
{
	/** status bar reference */
	private StatusBar statusBar;
	/** parent frame */
	private FrontEnd instance;
	/** parent */
	private JFrame parent;
	/** top level data object */
	private AppState context;

	/**
	 * Set up initial conditions for this object.
	 * @param parent parent
	 */
	ConnectionStarter(JFrame parent, AppState context)
	{
		this.parent = parent;
		// parent must be a FrontEnd, or this cast throws ClassCastException.
		instance = (FrontEnd)parent;
		statusBar = instance.getStatusBar();
		this.context = context;
	}

	/**
	  * Configure UI component states for connection status.
	  * @param status new status
	  * @exception IOException if error occurs
	  */
	public final synchronized void setConnected(boolean status)
		throws IOException
	{
		if (status == true)
		{
			try
			{
				// The port handle comes first because SerialCommsIn is built from its port.
				FrontEnd.setMasterServer(
					new SerialPortHandle("Slave", context));
			}
			catch (IOException ie)
			{
				// Shows the message and marks the notifier not connected, then rethrows so the
				// caller also sees the failure.
				reportError(ie);
				throw ie;
			}

			try
			{
				FrontEnd.setServeHandler(
					new SerialCommsIn(
						FrontEnd.getMasterServer().getPort(),
						parent, context));
			}
			catch (IOException ie)
			{
				reportError(ie);
				throw ie;
			}

			AppState.getNotifier().setConnected(true);

			// setDaemon must come before start, or it throws IllegalThreadStateException. As a
			// daemon, the reader thread does not keep the JVM alive.
			FrontEnd.getServeHandler().setDaemon(true);
			FrontEnd.getServeHandler().start();
		}
		else
		{

			FrontEnd.stopServing(true);
			FrontEnd.getServeHandler().interrupt();
		}
	}

	/**
	  * Report specified error.
	  */
	private void reportError(IOException ie)
	{
		String msg = "Unable to set up connection";
		// Exceptions without a message fall back to the fixed text.
		if (ie.getMessage() != null)
		{
			msg = ie.getMessage();
		}
		statusBar.showMessage(msg);
		AppState.getNotifier().setConnected(false);
	}
}

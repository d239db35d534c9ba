package app.ui;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

import app.calc.SlaveSettings;
import app.modbus.error.ExtractionException;

/**
  * Menu action for server toggling
 */
final class ServerToggleAction extends ButtonAction
{
	/** parent frame */
	private FrontEnd parent;

	/**
	 * Create action.
	 * 
	 * @param parent parent application
	 * @param title action name
	 * @param desc action description
	 * @param mnemonic mnemonic key
	 * @param accel accelerator key stroke
	 * @param group button group to add to
	 */
	ServerToggleAction(
		FrontEnd parent, String title, String desc, Integer mnemonic,
		KeyStroke accel, AbstractButton group[], Boolean initialState)
	{
		super (title, desc, mnemonic, accel, group, initialState);
		this.parent = parent;
	}

	/**
	  * Return action name.
	  */
	@Override
	public final String toString()
	{
		return ">>>>FrontEnd.ServemastersAction listener<<<<<<";
	}

	/**
	  * Execute action
	  */
	public final void actionPerformed(ActionEvent ae)
	{
		// The event source must be an AbstractButton, whose selection says whether to connect.
		AbstractButton button = (AbstractButton)ae.getSource();
		boolean connect = button.isSelected();
		
		// set buttons
		setButtonsSelected(connect);
		if (connect == true) 
		{
			try 
			{
				// Models are committed before connecting. A conversion failure deselects the
				// buttons and refuses to connect.
				SlaveSettings.commitModels();
			} 
			catch (ExtractionException e) 
			{
				parent.statusBar.showMessage(e.getMessage());
				// value conversion problem, reset and refuse to connect
				setButtonsSelected(false);
				return;
			}
		}

		if (connect == false)
		{
			// Disconnecting also disables this action.
			setEnabled(connect);
		}

		// Already in the requested state, so nothing is started or stopped twice.
		if (AppState.getNotifier().isServingMasters() == connect)
		{
			// duplicate status
			return;
		}

		if (connect)
		{
			FrontEnd.instance.statusBar.clearAsync();
		}

		String type = AppState.getConfigStore().getInterfaceType();
		// "Socket" goes through FrontEnd.toggleServing. Every other interface type uses the serial
		// ConnectionStarter.
		if (type.equals("Socket"))
		{
			parent.toggleServing(connect);
		}
		else
		{
			ConnectionStarter con =
				new ConnectionStarter(FrontEnd.instance, parent.app);
   	
			// ConnectionStarter has already shown the error and marked the notifier not connected.
			try
			{
				con.setConnected(connect);
			}
			catch (IOException ie)
			{
				// ignored because other code reports errors
			}
		}
	}
}

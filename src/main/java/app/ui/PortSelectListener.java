package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PortSelectListener implements ActionListener
{
    private static boolean       assertionsDisabled = !app.ui.DeleteSlavePanel.class.desiredAssertionStatus();
    private AppState             settings;
    private DeleteSlavePanel     owner;
	
    PortSelectListener(DeleteSlavePanel owner, AppState config)
    {
        this.owner = owner;
        this.settings = config;
    }
   
    public final void actionPerformed(ActionEvent e)
    {
        String port   = (String)owner.slaveCombo.getSelectedItem();
        int index     = owner.slaveCombo.getSelectedIndex();
		
        if (!assertionsDisabled && index == -1)
            throw new AssertionError();
        if (!assertionsDisabled && port.equals(null))
            throw new AssertionError();
				
        owner.deleteSlave(port);
        AppState.getStatusBar().clearAsync();
	}
}

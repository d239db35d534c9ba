/*
 * Deletes the slave chosen in DeleteSlavePanel's combo box, then clears the status bar.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PortSelectListener implements ActionListener
{
    private AppState             settings;
    private DeleteSlavePanel     owner;
	
    PortSelectListener(DeleteSlavePanel owner, AppState config)
    {
        this.owner = owner;
        this.settings = config;
    }
   
    public final void actionPerformed(ActionEvent e)
    {
        String slaveId = (String)owner.slaveCombo.getSelectedItem();
        int index     = owner.slaveCombo.getSelectedIndex();
		
        // Both assertions require a selection, but they are checked only when assertions are
        // enabled.
        assert index != -1;
        assert !slaveId.equals(null);
				
        owner.deleteSlave(slaveId);
        AppState.getStatusBar().clearAsync();
	}
}

package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import app.calc.DataSource;

/**
 * <p>Action Listener for combo box. The work is done by ComboListener.</p>
 */
final class ComboActionListener extends ComboListener
{
    /**
     * The panel argument is neither stored nor passed on; only the other four reach ComboListener.
     */
    ComboActionListener(RegexEditPanel panel, BasePanel basePanel,
    					JComboBox regCombo, DataSource app, StatusBar toolbar)
    {
		super(basePanel, regCombo, app, toolbar);
	}

    @Override
    public final void actionPerformed(ActionEvent event)
    {
    	super.actionPerformed(event);
   	}
}

/*
 * Handles the Save button of a register form. It builds a fresh Register in the panel's shared
 * settings field from the name, type, radix, value and expression fields, checking each in turn.
 * Any failed check ends the action. On success the register is added, the form is reset and the
 * status bar is cleared.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.Register;
import app.convert.ExpressionException;

/**
  * Listener for Save register button.
  */
final class SaveRegisterListener implements ActionListener
{
	/** event handler */
	private RegisterPanel parent;

	/**
	  * Create object
	  */
	SaveRegisterListener(RegisterPanel panel)
	{
		this.parent = panel;
	}

	/**
	  * Implement ActionListener
	  * @param ae action event
	  */
	public final void actionPerformed(ActionEvent ae)
	{
		parent.settings = new Register();
		String msg = "";
		String text = parent.nameField.getText().trim();
		// Each validator is handed the toolbar and the Register being filled. A false return
		// simply ends the action, leaving parent.settings partly filled.
		if (!InputValidator.applyName(text, parent.toolbar, parent.settings))
		{
			return;
		}	
		
		String type = (String)parent.typeCombo.getSelectedItem();
		parent.settings.setType(type);
		String radix = (String)parent.radixCombo.getSelectedItem();
		
		// For float32 or float64 the radix combo is ignored and radix 10 is stored; an int16 entry
		// keeps the combo's radix.
		if (parent.settings.getType().equals("float32") ||
			type.equals("float64"))
		{
			parent.settings.setRadix("10");
		}
		else
		{
			parent.settings.setRadix(radix);
		}
		
		text = parent.valueField.getText().trim();
		if (!InputValidator.setValueFromText(text,
		  parent.toolbar, parent.settings, true))
		{
			return;
		}

		// check the expression
		text = parent.statusArea.getText().trim();

		try
		{
			if (!InputValidator.applyStatement(text,
				parent.toolbar, (short)0, parent.settings))
			{
				return;
			}
		}
		catch (ExpressionException ee)
		{
			// A bad expression does not block the save. Its message is kept and shown as a warning
			// only after the register is added and the form reset.
			msg = ee.getMessage();
		}
		// ok to add new register
  
		int result = parent.addRegister(parent.settings);
		// A negative result leaves the form as entered and skips the status-bar clear.
		if (result < 0)
		{
			return;
		}
		
		// clear the form
		parent.reset();
		if (!msg.equals(""))
		{
			parent.toolbar.showWarning(msg);
		}
		AppState.getStatusBar().clearAsync();
	}
}

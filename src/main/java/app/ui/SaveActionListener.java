package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.Register;
import app.calc.CycleControl;
import app.convert.ExpressionException;
import app.convert.RegexSyntaxException;

/**
 * Add registers built from the edit panel fields to the selected slave.
 *
 */

final class SaveActionListener implements ActionListener
  {

  private RegisterEditPanel panel;

  SaveActionListener(RegisterEditPanel edited)
    {
    panel = edited;
    }

  /**
   * Fill a new register from the panel fields and add it to the slave data.
   *
   * @param event signal to add current user edits to table (if valid)
   * @see InputValidator
   */
  public final void actionPerformed(final ActionEvent event)
    {
    // Each click starts from a fresh register, so nothing carries over from an earlier attempt.
    panel.slave = new Register();

    String where = "";

    // A slave must be selected
    //
    final int sindex = panel.slaveCombo.getSelectedIndex();
    final String sid = (String)panel.slaveCombo.getSelectedItem();
    // Both checks are needed: -1 means no selection, and the selected item may still be null.
    if (sindex == -1 || sid == null)
      throw new IllegalStateException(panel.bundle.getString("illgnosel"));

    // Verify integer quantity
    //
    String qtysrc = panel.qtyField.getText().trim();
    // A negative result means the quantity was rejected; nothing is added.
    int qty = InputValidator.parseQuantity(qtysrc, panel.toolbar);
    if (qty < 0)
      return;
    // Check the address label
    String addr = panel.addressField.getText().trim();
    if ( !InputValidator.applyAddressLabel(addr, panel.toolbar, panel.slave ) )
      {
      return;
      }
    
    String name = panel.nameField.getText().trim();
    panel.slave.setName(name);
    // Indexed by position, so the list must stay in the combo's item order. With no selection, -1
    // throws ArrayIndexOutOfBoundsException.
    String type = new String[] {"int16", "int32", "float32", "float64"}[panel.typeCombo.getSelectedIndex()];
    panel.slave.setType(type);
    String radix = (String)panel.radixCombo.getSelectedItem();

    // Floating point types always use radix 10
    //
    if (panel.slave.getType().equals("float32") ||
          type.equals("float64"))
      radix = "10";

    panel.slave.setRadix(radix);

    // Parse the value text into the register
    //
    String data = panel.valueField.getText().trim();
    if (!InputValidator.setValueFromText(data,panel.toolbar,panel.slave,true))
      return;

    panel.slave.setWriteable(panel.bymasterBox.isSelected());

    // Apply the expression; its error message is shown as a warning at the end
    //
        String val = (String)panel.exprArea.getText().trim();
        // Parsed again from the combo; a non-numeric item throws NumberFormatException.
        short slaveid = Short.parseShort
                     ( (String)panel.slaveCombo.getSelectedItem() );

        // An expression error does not stop the save. Its message is kept in where and shown after
        // the registers are added.
        try
          {
          if (!InputValidator.applyStatement(val,panel.toolbar,slaveid, panel.slave))
            return;
          }
        catch (ExpressionException e)
          {
          where = e.getMessage();
          }

      // In multiple simulation mode a value spans as many registers
      // as its type needs.
      //
      int width = 1;

      // Only word-register layouts widen a value; otherwise width stays 1. For example, int32 and
      // float32 span 2 and float64 spans 4. Any other type throws IllegalStateException.
      if (AppState.getEventRegistry().getSelectedModel().getLayout().isWordRegisters())
        if (panel.slave.getType().equals("int16"))
          width = 1;
        else if (panel.slave.getType().equals("int32"))
          width = 2;
        else if (panel.slave.getType().equals("float32"))
          width = 2;
        else
          if (panel.slave.getType().equals("float64"))
            width = 4;
          else
            throw new IllegalStateException();

      final Register entry = panel.slave;
      // A negative end means the write was rejected.
      int end = panel.writeRegister(entry, qty);
      if (end < 0)
        {
        return;
        }
      // Null means no copies could be built from entry with this qty and width; nothing is added.
      Register[] decodedRegisters = panel.cloneRegisters(qty, entry, width);
      if (decodedRegisters == null)
        {
        return;
        }

      try
        {
        CycleControl.addRegisters(decodedRegisters);
        }
      catch (RegexSyntaxException sex)
        {
        // On failure the fields are not reset, so the user's input stays in place.
        panel.toolbar.showMessage(sex.getMessage());
        return;
        }
      // Reached only after a successful add.
      panel.resetFields();
      if (!where.equals(""))
        panel.toolbar.showWarning(where);
      AppState.getStatusBar().clearAsync();
      }
  }

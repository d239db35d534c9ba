/*
 * Deletes the register chosen in a DeleteRegisterPanel's combo and reports the deletion on that
 * panel's status bar.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.calc.DataControl;
import app.calc.Register;
import app.convert.RegexSyntaxException;

final class DeleteEntryListener
  implements ActionListener
{
  /*-------------------- Non-public Constructors --------------------*/ // NON
  DeleteEntryListener(
      final DeleteRegisterPanel       comboHolder_in)
  {
    super();

    this.comboHolder = comboHolder_in;
  }

  public final void
  actionPerformed(
         final ActionEvent        e)
  {
    Register    data;

    String      regName;

    String      text;

    // No selection means there is nothing to delete.
    if ( ( regName = (String) comboHolder.regCombo.getSelectedItem() ) == null )
    {
      return;
    }

    data = null;

    try
    {
      // A RegexSyntaxException from the lookup is shown on the panel's bar, and nothing is
      // removed.
      data = DataControl.findEnv(regName);
    }
    catch ( RegexSyntaxException r )
    {
      comboHolder.toolbar.showMessage( r.getMessage() );
      return;
    }

    // Built from the found register's name before removal: the bundle text, then the name, then a
    // closing bracket.
    text = comboHolder.messages.getString( "confirm_delereg" ) + data.getName() + "]";

    DataControl.removeEnv( data.getName() );

    comboHolder.toolbar.showInfo( text );

    AppState.getStatusBar().clearAsync();
  }

  /*-------------------- Non-public Variables     --------------------*/ // NON
  private DeleteRegisterPanel comboHolder;
}

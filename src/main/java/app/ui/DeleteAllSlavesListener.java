/*
 * Button action that asks the shared event registry to delete every slave and then clears the
 * status bar.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteAllSlavesListener
  implements ActionListener
{
  /*-------------------- Non-public Constructors --------------------*/ // NON
  DeleteAllSlavesListener(
      final DeleteAllSlavesPanel      panel_in)
  {
    super();

    this.owner = panel_in;
  }

  public final void
  actionPerformed(
         final ActionEvent        e)
  {
    // Deletion runs first; the status bar is cleared only after deleteAllSlaves returns.
    AppState.getEventRegistry().deleteAllSlaves();

    AppState.getStatusBar().clearAsync();
  }

  /*-------------------- Non-public Variables     --------------------*/ // NON
  private DeleteAllSlavesPanel    owner;
}

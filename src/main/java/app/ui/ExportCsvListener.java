/*
 * Menu action that asks for a target file and then queues a FileLoadTask for it on the event
 * thread.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

final class ExportCsvListener
  implements ActionListener
{
  /*-------------------- Non-public Constructors --------------------*/ // NON

  ExportCsvListener(
      final MainMenuBar owner) {
    super();

    this.owner = owner;
  }

  public final void
  actionPerformed(
         final ActionEvent        e)
  {
    File                file;


    owner.host.getStatusBar().clearAsync();

    // A null file ends the action with nothing queued.
    if ( ( file = owner.chooseFile( owner.exportChooser, true ) ) == null )
    {
      return;
    }

    owner.host.getStatusBar().showInfo( "Exporting slave registers to CSV file ... " );

    owner.host.repaintFrame();

    // invokeLater runs the task after this handler returns, once the message and the frame repaint
    // have been requested.
    SwingUtilities.invokeLater( new FileLoadTask( this , file ) );
  }

  /*-------------------- Non-public Variables     --------------------*/ // NON

  final MainMenuBar owner;
}

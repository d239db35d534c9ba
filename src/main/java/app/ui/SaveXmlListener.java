/*
 * Menu action that asks for a file, shows a save message and queues a SaveTask for that file on
 * the event thread; a null choice stops it.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

final class SaveXmlListener
  implements ActionListener
{
  final MainMenuBar owner;


  SaveXmlListener(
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

    if ( ( file = owner.chooseFile( owner.saveChooser, true ) ) == null ) return;

    // The message goes to owner.messages, not to the status bar cleared above.
    owner.messages.showInfo( "Saving data to XML file ..." );

    owner.host.repaintFrame();

    SwingUtilities.invokeLater( new SaveTask( this , file ) );
  }
}

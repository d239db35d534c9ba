/*
 * Runs when the CSV import action fires: it stops any cell edit in the selected slave's table,
 * clears earlier error pages and status text, and asks for a file. It then shows a progress
 * message and queues a task for that file on the event-dispatching thread.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import app.calc.SlaveSettings;

final class CsvImportListener implements ActionListener
{
    final MainMenuBar owner;

    CsvImportListener(MainMenuBar menubar) {
        this.owner = menubar;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        if (SlaveSettings.getSlaveCount() != 0) {
            JTable table = FrontEnd.getSlaveTable(SlaveSettings.getSelectedId());
            ((RegisterTable) table).stopEditing();
        }

        // clear the error notification list
        owner.settings.getPreferencesDialog().resetPages();
        owner.host.getStatusBar().clearAsync();

        File file = owner.chooseFile(owner.importChooser, false);
        // With no file chosen, it returns before showing any message or queueing a task.
        if (file == null) {
            return;
        }

        // show progress before the import starts.
        owner.host.getStatusBar().showInfo("Importing CSV file ... ");
        owner.host.repaintFrame();

        // queue the import on the event-dispatching thread.
        SwingUtilities.invokeLater (new FileDeleteTask(this, file));
   }
}

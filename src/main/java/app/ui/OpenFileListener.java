/*
 * Handles the open-file action by ending pending table edits and resetting the preferences pages
 * before asking for a file. Only a chosen file clears the page, shows a loading message and queues
 * a task, given this listener and the file, on the event dispatch thread.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import app.calc.SlaveSettings;

final class OpenFileListener implements ActionListener {
    final MainMenuBar owner;

    OpenFileListener(MainMenuBar owner) {
        this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent event) {
        //stop editor in case user does not press field changes
        if (SlaveSettings.getSlaveCount() != 0) {
            final short cId = SlaveSettings.getSelectedId();
            JTable slaveTable = FrontEnd.getSlaveTable(cId);
            ((RegisterTable) slaveTable).stopEditing();

        }
        if (AppState.isModMultiSim()) {
            EnvTable m = FrontEnd.getEnvModel();
            m.cancelEdit();

        }
        //clear the preferences
        final PreferencesDialog prefs = owner.settings.getPreferencesDialog();
        prefs.resetPages();

        final File file = owner.chooseFile(owner.openChooser, false);
        // A null result means no file was chosen; the preferences were already reset by then, but
        // the page is left as is.
        if (file == null) {
            return;
        }
        else {
            //clear the page
            owner.host.clearPage();
            owner.messages.showInfo("Loading XML file ...");

        }

        //load the file later on the event dispatch thread
        SwingUtilities.invokeLater(new FileDeleteAndGcTask(this, file));
    }


}

package app.boot;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main window ends the program.
 */
final class SlaveWindowListener extends WindowAdapter {

    SlaveWindowListener(SlaveFrameLauncher launcher) {
    }

    public void windowClosing(WindowEvent e) {
        System.exit(0);
    }
}

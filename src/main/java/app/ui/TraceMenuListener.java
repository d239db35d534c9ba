/*
 * Opens the full registration prompt when the menu item is chosen. It passes numbers read from
 * AppState and an EnableWatcher built on this listener.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import app.licence.Registration;

/**
 * <p>Shows the registration prompt with the application's version details.</p>
 */
final class TraceMenuListener implements ActionListener {
    final JMenuItem menuItem;
    final MainMenuBar owner;

    TraceMenuListener(MainMenuBar owner, JMenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    public final void actionPerformed(ActionEvent e) {
        // The title is parsed as a float and cut to an int, so "2.5" gives 2. The version must
        // parse as a plain integer.
        Registration.promptFullRegistration(Integer.parseInt(AppState.getAppVersion()),
                        (int)Float.parseFloat(AppState.getMainTitle()), AppState.getAppName(), new EnableWatcher(this));
    }
}

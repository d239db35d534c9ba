/*
 * Reopens the preferences dialog just below the main window, un-minimizing it before showing it.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class WindowRestoreListener implements ActionListener {
    private PreferencesDialog manager;
    private MainMenuBar outer;

    WindowRestoreListener(MainMenuBar outer, PreferencesDialog manager) {
        this.outer = outer;
        this.manager = manager;
    }

    public final void actionPerformed(final ActionEvent event) {
        final PreferencesDialog prefs = outer.settings.getPreferencesDialog();
        final Point loc = outer.frame.getLocation();
        final Dimension siz = outer.host.getSize();
        final double yl = loc.getY();
        final JFrame parent = outer.frame;
        final Window dlg = PreferencesDialog.getDialog();
        final int gap = 20;
        double h = siz.getHeight();
        // Target y is frame top plus host height plus the gap: frame y 100 and height 600 give
        // 720; a 300-pixel-high dialog on a 900-pixel screen ends at 1020, so it is placed
        // relative to the frame instead.
        GuiFactory.positionWindow(parent, dlg, yl + h + gap);
        //reverse minimization
        ((JFrame) PreferencesDialog.getDialog()).setExtendedState(Frame.NORMAL);
        prefs.showDialog(true);
    }


}

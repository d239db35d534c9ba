/*
 * Builds a JFrame titled with the application name followed by the given title; closing the window
 * only notifies a FrameCloseListener holding the handler.
 */
package app.ui;

import javax.swing.JComponent;
import javax.swing.JFrame;

public final class FrameFactory {
    static JFrame createFrame(CloseHandler closeHandler, String title, JComponent parent, AppState context) {
        JFrame m = new JFrame();
        m.setTitle(AppState.getAppName() + title);
        m.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        m.addWindowListener(new FrameCloseListener(m, closeHandler));
        return m;
    }
}

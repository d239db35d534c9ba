package app.ui;

import javax.swing.JComponent;
import javax.swing.JFrame;

public final class FrameFactory {
    static JFrame createFrame(CloseHandler closeHandler, String title, JComponent parent, AppState context) {
        JFrame m = new JFrame();
        m.setTitle(new StringBuilder().append(AppState.getAppName()).append(title).toString());
        m.setDefaultCloseOperation(0);
        m.addWindowListener(new FrameCloseListener(m, closeHandler));
        return m;
    }
}

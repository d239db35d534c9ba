package app.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A branch of the Edit Settings tree: its title, and an introduction
 * shown when the branch is selected.
 */
final class SectionPanel extends JPanel {
    private String title;

    SectionPanel(PreferencesDialog owner, String title, String htmlIntro) {
        super(new BorderLayout());
        this.title = title;
        add(new JLabel(htmlIntro), BorderLayout.NORTH);
    }

    public final String toString() {
        return title;
    }
}

/*
 * When the selected tab changes, selects the slave named by that tab's title, unless that slave is
 * already selected.
 */
package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.calc.SlaveSettings;

/**
 * Selects the slave of the tab that the user selects.
 */
final class TabChangeListener implements ChangeListener {
    private TabbedEntryPane pane;

    TabChangeListener(TabbedEntryPane pane) {
        this.pane = pane;
    }

    public final void stateChanged(ChangeEvent e) {
        int index = TabbedEntryPane.getTabs().getSelectedIndex();
        // The index is -1 when no tab is selected, such as when the pane has no tabs.
        if (index == -1)
            return;
        String title = TabbedEntryPane.getTabs().getTitleAt(index);
        // Empty titles are skipped, and a slave that is already selected is not selected again.
        if (!title.equals("") && !title.equals(SlaveSettings.getSelectedValue()))
            pane.registry.select(title);
    }
}

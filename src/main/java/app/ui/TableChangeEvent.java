package app.ui;

import javax.swing.event.TableModelEvent;

/**
 * A table change of its own type: type 2 tells that the edits of the
 * table now equal the stored settings.
 */
final class TableChangeEvent extends TableModelEvent {
    TableChangeEvent(CommonTableModel source, CommonTableModel origin, int type) {
        super(source);
        this.type = type;
    }
}

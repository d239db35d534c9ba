package app.ui;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header that shows the description of a column as its tool tip.
 */
final class EntryTableHeader extends JTableHeader {
    private EntryTable table;

    EntryTableHeader(EntryTable table, TableColumnModel model) {
        super(model);
        this.table = table;
    }

    public final String getToolTipText(MouseEvent e) {
        int column = columnAtPoint(e.getPoint());
        if (column < 0 || table.columnNames == null)
            return null;
        return table.columnNames[getColumnModel().getColumn(column).getModelIndex()];
    }
}

package app.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor that is a button: a click on the cell presses it, and the
 * cell's value is left as it is.
 */
final class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private JButton button;
    private Object value;

    ButtonEditor(JButton button) {
        this.button = button;
        button.addActionListener(this);
    }

    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                       int row, int column) {
        this.value = value;
        return button;
    }

    public final Object getCellEditorValue() {
        return value;
    }

    /** The button has been pressed: editing ends. */
    public final void actionPerformed(ActionEvent e) {
        fireEditingStopped();
    }
}

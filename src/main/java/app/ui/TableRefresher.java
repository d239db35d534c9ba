/*
 * Runnable that makes the wrapped table model announce that all of its data changed.
 */
package app.ui;

final class TableRefresher implements Runnable {
    private VariableTableModel model;

    TableRefresher(VariableTableModel variableTableModel) {
        model = variableTableModel;
    }

    public final void run() {
        model.fireTableDataChanged();
    }
}

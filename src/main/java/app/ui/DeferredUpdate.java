/*
 * Holds a row range and flag for VariableTableModel.fireRowRange, so the call runs only when
 * whatever holds this Runnable executes it.
 */
package app.ui;

final class DeferredUpdate implements Runnable
{
    private boolean                     enabled;
    private int                         index;
    private int                         count;
    private VariableTableModel          owner;

    DeferredUpdate(VariableTableModel owner, boolean enabled, int index, int count)
    {
        this.owner   = owner;
        this.enabled = enabled;
        this.index   = index;
        this.count   = count;
    }

    public final void run()
    {
        owner.fireRowRange(enabled, index, count);
    }
}

/*
 * Callback that, when finish reports true, marks slaves as running and disables the owner's menu
 * item; false does nothing.
 */
package app.ui;

import app.licence.Callback;

final class EnableWatcher implements Callback {
    private TraceMenuListener owner;

    EnableWatcher(TraceMenuListener traceMenuListener) {
        owner = traceMenuListener;
    }

    public final void finish(boolean enabled) {
        if (enabled) {
            FrontEnd.setSlavesRunning(enabled);
            owner.menuItem.setEnabled(false);
        }
    }
}

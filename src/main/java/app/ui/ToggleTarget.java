/*
 * Declares enabling or disabling of everything, of one named item, or per action.
 */
package app.ui;

public interface ToggleTarget {
    void setAllEnabled(boolean enabled);
    void setEnabledNamed(String name, boolean enabled);
    void setEnabledFor(String action, boolean enabled);
}

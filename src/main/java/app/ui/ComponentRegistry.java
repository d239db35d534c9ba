/*
 * Declares lookup of AWT components by name and their registration.
 */
package app.ui;

import java.awt.Component;

public interface ComponentRegistry {
    Component findComponent(String name);
    void addComponent(Component c);
}

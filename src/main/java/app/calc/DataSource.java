package app.calc;

import java.util.ArrayList;

/**
 * A list of items with a current selection, to which the lists and combo
 * boxes of the GUI are bound.
 */
public interface DataSource {
    /** @return the number of items */
    int count();

    /** @return the item of the given key */
    Object getItem(String key);

    /** @return all items */
    ArrayList getAllItems();

    /** @return the key of the selected item, or "" */
    String getSelected();

    /** Selects the item of the given key. */
    void select(String key);

    /** Sets a value of the source and tells its listeners. */
    void setValue(String key, Object value);
}

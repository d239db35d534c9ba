package app.listeners;

import app.ui.AppState;
import app.ui.BasePanel;

import app.calc.DataSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A JComboBox listener that keeps the combo box in step with the items of
 * a DataSource.
 *
 * New items are inserted in sorted order. The comparison mode selects how
 * list items are compared: as integer values, or lexicographically.
 *
 * Usage: If the four-argument constructor is called then list items are
 * compared as integer values.
 */
public class ComboBoxListListener implements PropertyChangeListener {
   
	/** The JComboBox that is updated by this listener. */
    private JComponent control;
    /** The panel that this JComboBox and this listener is part of. */
    private BasePanel panel;
    /** The application information object. */
    @SuppressWarnings("unused")
	private AppState info;
    /** The DataSource object that keeps track of the item count. */
    private DataSource counter;

    /** The comparison mode, how different combo box objects are compared. */
    private int comparisonMode = 0;

    /**
     * Creates an instance that compares list items as integer values.
     *
     * @param panel : the panel that the JComboBox is a part of
     * @param cont : the JComboBox that this listener updates
     * @param info : the AppState info object
     * @param counter : a DataSource object that keeps track of the size
     * of the list.
     */
    public ComboBoxListListener(BasePanel panel,
                             JComponent cont,
                             AppState info,
                             DataSource counter) {
        // The control may be null; every branch that touches it checks for that. The counter is
        // required: null throws IllegalArgumentException.
        this.panel = panel;
        this.control = cont;
        this.info = info;
        if (counter == null) {
            throw new IllegalArgumentException();
        }
        this.counter = counter;
    }

    /**
     * Like the four-argument constructor, but list items are compared as
     * strings. The comparisonMode argument is not used.
     *
     * @param panel
     * @param cont
     * @param info
     * @param counter
     * @param comparisonMode
     */
    public ComboBoxListListener(BasePanel panel,
                             JComponent cont,
                             AppState info,
                             DataSource counter,
                             int comparisonMode) {

        this(panel, cont, info, counter);
        // Any comparisonMode argument selects string comparison (mode 1).
        this.comparisonMode = 1;
    }

    /** Returns a fixed label for this listener. Handy primarily for debugging.
     * @return : the label
     */
    @Override
    public String toString() {
        return "MyListPropertyChangeListener";
    }

    /**
     * Keeps the combo box in step with changes to the DataSource.
     *
     * @param e : the <code>PropertyChangeEvent</code>
     */
    public void propertyChange(PropertyChangeEvent e) {

        String key = e.getPropertyName();
        Object newValue = e.getNewValue();

        // Every event except a selection is expected only while neither slaves run nor masters are
        // served.
        if (!(key.equals("selectedlistitem"))) {
            assert(!info.getNotifier().isRunningSlaves());
            assert(!info.getNotifier().isServingMasters());
        }

        // Read after the change, so 1 after an add means the first item, and 0 after a delete
        // means the list is now empty.
        int size = counter.count();

        if (key.equals("addall1")) {
            // Merges all given items into the JComboBox.

            if (control != null) {
                // Items must be sorted by the same comparison and absent from the box; an equal
                // item throws.
                insertAllSorted((JComboBox)control, (ArrayList)newValue);
            }
            panel.setComponentEnabled(true, control);
            panel.enableAllButtons();

        } else if (key.equals("additem")) {

            if (control != null) {
                insertSorted(newValue, control);
            }

            // There could be more than 1 item in the JComboBox in which case
            // you do not want to repeat the non-mutually exclusive actions
            // below.
            if (size ==1) {
                panel.setComponentEnabled(true, control);
                panel.enableAllButtons();
            }
        } else if (e.getPropertyName().equals("deleteitem")) {

            if (control != null) {

                String valueToDelete = (String)newValue;
                JComboBox jcbox = (JComboBox)control;
                // Assumes that the method getSelectedItem has been updated
                // before the property change reflects the deletion.
                int selectedIndex = jcbox.getSelectedIndex();
                // Only the selected item can be deleted; any other value throws and leaves the box
                // unchanged.
                if (!(((String)jcbox.getItemAt(selectedIndex)).equals(valueToDelete))) {
                    throw new IllegalArgumentException("Selected item is not the item being deleted");
                }
                jcbox.removeItemAt(selectedIndex);
            }
            if (size == 0) {
                panel.setComponentEnabled(false, control);
                panel.disableAll();
            }
        } else if (key.equals("deleteall1")) {
            if (control != null) {
                ((JComboBox)control).removeAllItems();
            }
            panel.setComponentEnabled(false, control);
            panel.disableAll();

        } else if (key.equals("loadenv")) {

            if (control != null) {
                // Replaces the contents in the given order, without sorting or a duplicate check.
                replaceItems((ArrayList)newValue, (JComboBox)control);
            }

            panel.setComponentEnabled(true, control);
            panel.enableAllButtons();
        } else if (key.equals("selectedlistitem")) {

            if (control != null) {
                String obj = (String)newValue;
                JComboBox jcbox = (JComboBox)control;
                // You have to allow for null items
                String selectedItem = (String)jcbox.getSelectedItem();
                boolean shouldSelect = false;

                // A null selection or a different item triggers selection. An empty string clears
                // the selection instead of selecting "".
                if (selectedItem == null) {
                    shouldSelect = true;
                } else if (!selectedItem.equals(obj)) {
                    shouldSelect = true;
                }

                if (shouldSelect) {
                    if (obj.equals("")) {
                        jcbox.setSelectedItem(null);
                    } else {
                        jcbox.setSelectedItem(obj);
                    }
                }
            }
            // The panel is updated even when there is no control.
            panel.attachComponent(control);
            panel.reset();
        }        
    }

    /**
     * Mode 0 parses both items as int, so non-numeric text throws NumberFormatException. For "9"
     * vs "10", mode 0 gives -1 but mode 1 gives a positive value, since '9' sorts after '1'.
     */
    private int compareItems(String o1, String o2) {

       	if (comparisonMode == 1) {
            return o1.compareTo(o2);
        }
        else if (comparisonMode == 0) {
            // 0 => entered integer values
            int value2 = Integer.parseInt(o2);
            int value1 = Integer.parseInt(o1);

            if (value1 < value2) {
                return -1;
            } else if (value1 > value2) {
                return 1;
            }
            return 0;
        }
        throw new IllegalArgumentException("Unknown comparison arg :[" + comparisonMode + "]");
    }

    /**
     * Linear scan that inserts before the first greater item, or appends when none is greater. The
     * box must already be sorted; an equal item throws.
     */
    private void insertSorted(Object o, JComponent control) {

        boolean b = false;
        JComboBox jcb = (JComboBox)control;
        String o1 = (String)o;
        int i = 0;

        for (; i < jcb.getItemCount(); ++i) {
            String o2 = (String)jcb.getItemAt(i);

            if (compareItems(o2, o1) < 0) {
                continue;
            } else if(compareItems(o2, o1) > 0) {
                jcb.insertItemAt(o1, i);
                b = true;
                break;
            } else {
                throw new RuntimeException("Cannot insert same item");
            }
        }

        if (!b) {
            jcb.addItem(o1);
        }
    }

    /**
     * Merges the given items into the combo box, comparing them by the
     * comparison mode.
     *
     * @param jcb
     * @param items
     */
    private void insertAllSorted(JComboBox jcb,
    		ArrayList items) {

    	boolean b = false;
        int i = 0;

        for (int l = 0; l < items.size(); ++l) {
        	b = false;
        	String o1 = (String)items.get(l);
        	// i is not reset between items, so each search resumes after the previous insertion.
        	// The incoming list must therefore be ascending. Example: box [2,5], items [3,7]. 3
        	// goes to index 1 giving [2,3,5] with i=2, then 7 passes 5 and is appended.
        	for (; i < jcb.getItemCount(); ++i) {
        		int c = compareItems((String)jcb.getItemAt(i), o1);
        		
            if (c < 0) {
                continue;
            } else if(c > 0){
                jcb.insertItemAt(o1, i);
                b = true;
                // Steps past the item just inserted so the next search starts after it.
                i++;
                break;
            } else {
                throw new RuntimeException("Cannot insert same reg");
            }
        }
        	
            if (!b) {
                jcb.addItem(o1);
            }
        }
    }
    
    private static void replaceItems(ArrayList items, JComboBox jcbox) {
        jcbox.removeAllItems();
        for (int i=0; i < items.size(); ++i) {

            jcbox.addItem(items.get(i));
        }
    }
}

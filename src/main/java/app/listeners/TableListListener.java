package app.listeners;

import app.ui.HistoryNavigator;
import app.ui.BasePanel;

import app.calc.DataSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/** Responds to modifications in the data source of this app and then
 *  synchronizes the viewer with the backend data source.
 */
public class TableListListener implements PropertyChangeListener {

    /** The panel that shows the table. */
    private BasePanel panel;
    
	/** The model data source for the table. */
    private HistoryNavigator table;

    /** Counts the number of items currently in the data source. */
    private DataSource counter;

    /** Creates a new TableListListener for the table.
     * @param panel : The panel on which the table is a part of
     * @param table : The model data source for the table
     * @param counter : The counter object that counts items
     */
    public TableListListener(BasePanel panel,
                             HistoryNavigator table,
                             DataSource counter) {
    	
        // Checked only with assertions enabled. Otherwise a null is accepted here and fails later
        // in propertyChange.
        assert(panel != null);
        assert(table != null);
        assert(counter != null);

        this.panel = panel;
        this.table = table;
        this.counter = counter;
    }

    /** Returns a fixed label for this listener. Handy primarily for debugging.
     * @return : the label
     */
    @Override
    public String toString() {
        return "(MyListPropertyChangeListener_Tables)";
    }

    public void propertyChange(PropertyChangeEvent e) {
        
    	// Finds out what are the properties that this
        // PropertyChangeListener is listening for.
        String key = e.getPropertyName();
        
        // Gets the new value that have triggered this listener to
        // respond to.
        Object newValue = e.getNewValue();

        // Counts the number of items in the data source.
        int cnt = counter.count();

        // The event carries the item name; the full item is looked up in the counter, so the item
        // must already be stored there.
        if (key.equals("additem")) {

        	// Gets the item for the added name from the data source.
        	Object lastValue = counter.getItem((String)newValue);
            table.pushTo(lastValue, table);
            
            // The count is read after the add, so 1 means the first item. The panel is enabled
            // once rather than on every add.
            if (cnt ==1) {
            	panel.setEnabledState(true, 0);
                panel.enableAllButtons();    
            }
        } 
        else if (key.equals("loadallitems")) {
            // Reloads all items into the table.
        	
        	ArrayList items = counter.getAllItems();
        	// A full reload enables the panel whatever the count, even for an empty list.
        	table.push(items);
            panel.setEnabledState(true, 0);                
            panel.enableAllButtons();
        }
        else if (e.getPropertyName().equals("deleteitem")) {

            table.remove(newValue);

            // The count is read after the delete, so 0 means the last item is gone.
            if (cnt == 0) {
                panel.setEnabledState(false, 0);
                panel.disableAll();	
            }
        } 
        else if (key.equals("deleteall1")) {
        	// The table is cleared first, then the panel is disabled regardless of the count.
        	table.clear();
            panel.setEnabledState(false, 0);
            panel.disableAll();
        }
        else if (key.equals("selectedlistitem")) {
        	// Selection events must carry a String.
        	table.navigate((String)newValue);
        }
    }
}

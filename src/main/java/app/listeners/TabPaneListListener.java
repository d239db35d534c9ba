package app.listeners;

import app.ui.HistoryNavigator;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Responds to modifications in the data source of this app and then
 *  synchronizes the viewer with the backend data source.
 */
public class TabPaneListListener implements PropertyChangeListener {

	private HistoryNavigator table;
	
    /**
     * The window is only asserted non-null and is not kept. Both checks run only with assertions
     * enabled.
     */
    public TabPaneListListener(Window list,
                             HistoryNavigator table) {
    	
        assert(list != null);
        assert(table != null);
        this.table = table;
    }

    /** Returns a fixed label for this listener. Handy primarily for debugging.
     * @return : the label
     */
    @Override
    public String toString() {
        return "(DMyListPropertyChangeListener_TabPanes)";
    }

    public void propertyChange(PropertyChangeEvent e) {
        
        String key = e.getPropertyName();
        Object obj = e.getNewValue();

        if (key.equals("additem")) {
        	// Pushes the event value itself, not an item looked up from a data source.
        	table.pushTo(obj, table);
        } 
        else if (key.equals("loadallitems")) {
        	// Nothing to reload for the tab panes.
	    }
	    else if (e.getPropertyName().equals("deleteitem")) {
            // Removes by the event value, so it must match what was pushed.
            table.remove(obj);
        } 
        else if (key.equals("deleteall1")) {
        	table.clear();
        }
        else if (key.equals("selectedlistitem")) {
        	// Selection events must carry a String.
        	table.navigate((String)obj);
        }
    }
}

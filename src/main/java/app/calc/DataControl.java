/*
 * Keeps the environment registers in one static list sorted by name and offers lookup, add,
 * remove, merge and evaluation over it. Each change updates the slave table model through
 * fireEnvChange and then fires property events through the shared PropertyChangeSupport. That
 * support is created by the first instance, and events are delivered on the Swing event thread.
 * Changes and evaluations set the dirty flag held by CycleControl.
 */
package app.calc;

import app.ui.AppState;
import app.ui.FrontEnd;
import app.convert.CycleException;
import app.convert.RegexSyntaxException;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

public class DataControl implements DataSource, Serializable, Comparator {
    static transient PropertyChangeSupport listeners = null;
    /**
     * Register objects in ascending name order, as compare defines it; the duplicate check in
     * addEnv depends on that order.
     */
    private static ArrayList envs = new ArrayList();
    /**
     * Name of the selected environment, or empty for none.
     */
    private static String selectedEnvName = "";

    public final void setSelectedItem(String selectedEnvName)
    {
        DataControl.selectedEnvName = selectedEnvName;
    }
    public static String getSelectedEnvName()
    {
        return selectedEnvName;
    }
    /**
     * Unlike setSelectedItem, also announces the selection to listeners.
     */
    public final void select(String item)
    {
        selectedEnvName = item;
        AppState.getSettings().firePropertyChange( "selectedlistitem",  
            null, selectedEnvName );
    }
   public final String getSelected() { return selectedEnvName; }
    public final int count()
    {
        return countEnvs();
    }
    public final void setValue(String what, Object val)
    {
    }
    public final ArrayList getAllItems()
    {
        return null;
    }
    public final Object getItem(String name)
    {
        return null;
    }
    
    public static ArrayList getEnvList()
    {
        return envs;
    }
    /**
     * Names in list order, sent as the value of loadenv events.
     */
    private static ArrayList getEnvNames() {
        ArrayList l = new ArrayList(DataControl.envs.size());
        for (int i = 0; i < DataControl.envs.size(); i++) {
            l.add(((Register)DataControl.envs.get(i)).getName());
        }
        return l;
    }
    
    public static Register getEnv(final int i) {
        return (Register)DataControl.envs.get(i);
    }
    /**
     * Linear search by exact name; a missing name throws RegexSyntaxException.
     */
    public static Register findEnv(final String envName)
        throws RegexSyntaxException
    {
        ListIterator i = DataControl.envs.listIterator();
        Register reg;
        while (i.hasNext()) {
            reg = (Register)i.next();
            if (reg.getName().equals(envName))
                return reg;
        }
        throw new RegexSyntaxException(AppState.getPrimaryBundle().getString("noenvname") + envName + ']');
    }
    
    
    /**
     * Same search as findEnv, but returns the position instead of the register.
     */
    public static int findEnvIndex(final String envName) throws RegexSyntaxException {
        ListIterator i = DataControl.envs.listIterator();
        Register reg;
        int r = 0;
        while (i.hasNext()) {
            reg = (Register)i.next();
            if (reg.getName().equals(envName))
                return r;
            r++;
        }
        throw new RegexSyntaxException(AppState.getPrimaryBundle().getString("noenvname") + envName + ']');
    }
    
    public static int countEnvs() {
        assert DataControl.envs != null;
        return DataControl.envs.size();
    }
    /**
     * Orders by String.compareTo on names, which compares UTF-16 code units, so case matters: "B"
     * sorts before "a".
     */
    public int compare(Object a, Object b) {
        if ((a instanceof Register) && (b instanceof Register))
            return ((Register)a).getName().compareTo(((Register)b).getName());
        else throw new ClassCastException();
    }
    /**
     * Clears the selection, updates the table row at pos (or all rows when add is null), fires the
     * action event, then restores selected unless the list is empty, and announces it.
     */
    private static void fireEnvChange(final String action, final Object val,
        final String selected, final Boolean add, final int pos)
    {
        assert(add == null || (pos != -1));
        selectedEnvName = "";
        if (add != null) {
            FrontEnd.getSlaveModel().fireRowsChanged(add.booleanValue(), pos, pos);
        } else FrontEnd.getSlaveModel().fireDataChanged();
        AppState.getSettings().firePropertyChange(action, null, val);
        if (DataControl.envs.size() > 0) {
            assert(!action.equals("deleteall1"));
            selectedEnvName = selected;
        }
        AppState.getSettings().firePropertyChange("selectedlistitem", null, selectedEnvName);
    }
    /**
     * Rejects an existing name, appends, re-sorts, and then finds the new position by linear scan
     * to report the inserted row.
     */
    public static void addEnv(final Register env, boolean addToIndices) throws RegexSyntaxException {
        int p = 0;
        final DataControl comp = AppState.getSettings();
        if (Collections.binarySearch(DataControl.envs, env, comp) >= 0)
            throw new RegexSyntaxException(AppState.getPrimaryBundle().getString("dupname") + env.getName() + ']');
        DataControl.envs.add(env);
        Collections.sort(DataControl.envs, comp);
        CycleControl.setDirty(true);
        // Position after sorting; for example, adding "b" to "a", "c" yields 1.
        p = indexOfEnv(env.getName());
        fireEnvChange("additem", env.getName(), env.getName(), new Boolean(true), p);
    }
    private static int indexOfEnv(final String envName)
    {
        for (ListIterator it = DataControl.envs.listIterator(); it.hasNext(); )
            if (((Register)it.next()).getName().equals(envName))
                return it.previousIndex();
        throw new IllegalStateException(AppState.getPrimaryBundle().getString("noenvname") + envName + ']');
    }
    
    /**
     * Removes the first env with the given name, moves the selection to the first remaining env,
     * and reports the removed row index.
     */
    public static void removeEnv(final String envNamePar) {
        ListIterator it = DataControl.envs.listIterator();
        int i = -1;
        Register reg = null;
        boolean found = false;
        while (it.hasNext()) {
            i = it.nextIndex();
            reg = (Register)it.next();
            if (reg.getName().equals(envNamePar)) {
                it.remove(); found = true;
                CycleControl.setDirty(true);
                break;
            }
        }
        assert(i != -1 && found);
        String selected = "";
        if (DataControl.envs.size() > 0) selected = ((Register)DataControl.envs.get(0)).getName();
        fireEnvChange("deleteitem", reg.getName(), selected, new Boolean(false), i);
    }
    
    public static void clearEnvs() {
        DataControl.envs.clear();
        fireEnvChange("deleteall1", null, "", null, -1);
    }
    
    /**
     * Handles three cases. No incoming envs only reselects the first existing one, and an empty
     * store adopts s as the list. Otherwise each incoming env replaces one of equal name in place,
     * or goes before the first larger name, or else at the end. In that last case the order of s
     * does not matter, since each scan starts from the front. Example: existing a, c with incoming
     * c, b give a, b, c, with c replaced.
     */
    public static void mergeEnvs(final ArrayList s) {
        int i = 0, j;
        Register a, b;
        boolean inserted = false;
        selectedEnvName = "";
        if (s.size() == 0) {
            if (DataControl.envs.size() > 0) {
                selectedEnvName = ((Register)DataControl.envs.get(0)).getName();
                AppState.getSettings().firePropertyChange("selectedlistitem", null, selectedEnvName);
            }
            return;
        }
        if (DataControl.envs.size() == 0) {
            // The incoming list object itself becomes the store, so later edits act on it.
            DataControl.envs = s;
            fireEnvChange("loadenv", DataControl.getEnvNames(), ((Register)DataControl.envs.get(0)).getName(), null, -1); 
            return;
        }
        for (; i < s.size(); i++) {
            a = (Register)s.get(i);
            inserted = false;
            for (j = 0; j < DataControl.envs.size(); j++) {
                b = (Register)DataControl.envs.get(j);
                if (a.getName().equals(b.getName())) {
                    // Inserting at j and then removing j+1 puts the new env into the old one's
                    // slot.
                    DataControl.envs.add(j, a);
                    DataControl.envs.remove(j+1);
                    inserted = true;
                    break;
                } else if (a.getName().compareTo(b.getName()) < 0) {
                    DataControl.envs.add(j, a);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                DataControl.envs.add(a);
            }
        }
        fireEnvChange("loadenv", DataControl.getEnvNames(), ((Register)DataControl.envs.get(0)).getName(), null, -1); 
    }
    
   /**
    * Evaluates each expression env in list order; a failure is rethrown with the env name
    * prefixed.
    */
   public static void evaluateEnvs() throws CycleException {
        Register reg;
        ListIterator it = DataControl.envs.listIterator();
        if (DataControl.envs.size() == 0) return;
            while (it.hasNext()) {
                if ((reg = (Register)it.next()).isExpression()) {
                    try {
                        reg.evaluate();
                    } catch (CycleException ex) {
                        throw new CycleException(AppState.getPrimaryBundle().getString("exprforereg")+
                            reg.getName() + "]: " +
                            ex.getMessage(), ex);
                    }
                    CycleControl.setDirty(true);
                }
            }

    }
    
    public static void refreshEnvs() {
        ListIterator it = DataControl.envs.listIterator();
        if (DataControl.envs.size() == 0) return;
        while (it.hasNext()) {
            ((Register)it.next()).update();
        }
    }
    
   public DataControl() {
       if (listeners == null)
            listeners = new PropertyChangeSupport(this);
    }
    @Override
    public String toString() {
        return "EnvData";
    }
   
    public static void addListener(final PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(listener);
    }
    public static void addPropertyListener(final String propertyName, final PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(propertyName, listener);
    }
    /**
     * As in the register store, the old value is dropped so every event is delivered; off the
     * event thread the event is queued as an EnvEventTask.
     */
    public final void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        if (!EventQueue.isDispatchThread())
            SwingUtilities.invokeLater(new EnvEventTask(this, propertyName, null, newValue));
        else
            listeners.firePropertyChange(propertyName, null, newValue);
    }
}

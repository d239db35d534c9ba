/*
 * Holds all slaves, each a SortedEntryList of registers, in one static list sorted by slave id,
 * and serves lookups, edits, merges and per-cycle evaluation over it. Most register operations act
 * on the slave chosen by SlaveSettings.getSelectedId(), which is found by binary search using
 * compare(). During evaluateRegisters, the slave being evaluated is used instead. Each edit ends
 * in fireRegisterChange, which updates that slave's table model and then fires property events
 * through the shared PropertyChangeSupport on the Swing event thread.
 */
package app.calc;

import app.ui.AppState;
import app.ui.FrontEnd;
import app.convert.CycleException;
import app.convert.RegexSyntaxException;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

public class CycleControl implements DataSource, Comparator {
    /**
     * Shared by every instance and created by the first constructor call, so addListener and
     * addPropertyListener need an instance to exist first.
     */
    static transient PropertyChangeSupport listeners = null;
    /**
     * Holds SortedEntryList objects in ascending slaveId order, which the binary search in
     * findSlaveIndex relies on; addSlave inserts at the caller's index, so the caller must keep
     * that order.
     */
    private static ArrayList slaves = new ArrayList();
    /**
     * Address of the selected register as a string, or empty for none; fireRegisterChange and
     * mergeSlaves clear it before refreshing.
     */
    private static String selectedItem = "";
    /**
     * Set true when registers are inserted, merged or evaluated, and reset only through setDirty.
     */
    private static boolean dirty = false;
    static AppState context;
    /**
     * The slave whose registers evaluateRegisters is working on, or null at the start and end of
     * that method; getActiveRegister reads it while slaves are running.
     */
    private static SortedEntryList activeSlave = null;
    
    /** Timestamp, when last cycle started. */
    private static double startTime;
    /** Duration of last cycle, in seconds. */
    private static double elapsedTime;
    /** Run interval, in seconds. */
    private static double cycleInterval;
    /** Time of the last table refresh, in milliseconds. */
    private static long lastRefresh;
    /**
     * Stores the selection without firing an event; select also announces it to listeners as
     * selectedlistitem.
     */
    public final void setSelectedItem(String selectedItem)
    {
        CycleControl.selectedItem = selectedItem;
    }
    public static String getSelectedItem()
    {
        return selectedItem;
    }
    public final void select(String item)
    {
        selectedItem = item;
        AppState.getRegisters().firePropertyChange("selectedlistitem", null, selectedItem);
    }
   public final String getSelected() { return selectedItem; }
    public final void setValue(String what, Object val)
    {
    }
    public final int count()
    {
        return countActiveRegisters();
    }
    public final ArrayList getAllItems()
    {
        return null;
    }
    public final Object getItem(String name)
    {
        return null;
    }
    public static void setDirty(boolean dirty)
    {
        CycleControl.dirty = dirty;
    }
    public static boolean isDirty()
    {
        return CycleControl.dirty;
    }
    public static int getSlaveCount() {
        return slaves.size();
    }
    
    public static ArrayList getSlaves() {
        return slaves;
    }
    
    /**
     * Only checks that a slave with this id exists: findSlaveIndex throws if it does not, so false
     * is never returned.
     */
    public static boolean selectSlave(short slaveIdPar) {   // throws RegexSyntaxException
        findSlaveIndex(slaveIdPar);
        return true;
    }
    
    /**
     * Returns null when there are no slaves or the selected id is 0; an id matching no slave
     * surfaces as an IllegalStateException carrying the lookup's message.
     */
    private static SortedEntryList getActiveSlave() {
        assert slaves != null;
        if (slaves.size() == 0) return null;
        int i;
        short slaveIdPar;
        if ((slaveIdPar = SlaveSettings.getSelectedId()) == 0)
            return null;
        try {
            i = findSlaveIndex(slaveIdPar);
            return (SortedEntryList)slaves.get(i);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // findSlaveIndex throws its RegexSyntaxException undeclared
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        
    }
    
    /**
     * Gives each register's width in bytes, in entry order, so the result runs parallel to
     * getRegisterAddresses: int16 is 2, int32 and float32 are 4, float64 is 8, and any other type
     * throws IllegalStateException.
     */
    public static int[] getRegisterSizes(final short slaveIdPar) {
        SortedEntryList slave = null;
        for (int p = 0; p < slaves.size(); p++) {
            slave = (SortedEntryList)slaves.get(p);
            if (slave.slaveId == slaveIdPar) break;
        }
        ListIterator it = slave.entries.listIterator();
        int[] res = new int[slave.entries.size()];
        int i = 0;
        Register reg;
        String type;
        while (it.hasNext()) {
            reg = (Register)it.next();
            type = reg.getType();
            if (type.equals("int16"))
                res[i] = 2;
            else if (type.equals("int32"))
                res[i] = 4;
            else if (type.equals("float32"))
                res[i] = 4;
            else if (type.equals("float64"))
                res[i] = 8;
            else throw new IllegalStateException("Unknown type ["+type+"]");
            i++;
        }
        return res;
    }
    
    /**
     * Addresses come out in the slave's stored entry order.
     */
    public static int[] getRegisterAddresses(final short slaveIdPar) {
        SortedEntryList slave = null;
        for (int p = 0; p < slaves.size(); p++) {
            slave = (SortedEntryList)slaves.get(p);
            if (slave.slaveId == slaveIdPar) break;
        }
        ListIterator it = slave.entries.listIterator();
        int[] res = new int[slave.entries.size()];
        int i = 0;
        while (it.hasNext()) {
            res[i] = ((Register)it.next()).getAddress();
            i++;
        }
        return res;
    }
    
    public static int countActiveRegisters() {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) return 0;
        return slave.entries.size();
    }
    
    /**
     * Returns the addresses, as strings, at positions from through to inclusive in the active
     * slave; for example, entries at 10, 20 and 30 with from 1 and to 2 give "20" and "30".
     */
    private static ArrayList listValues(final int from, final int to) {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves");
        ArrayList m = slave.entries;
        ArrayList result = new ArrayList(m.size());
        assert (to < m.size());
        for (int i = from; i <= to && i < m.size(); i++)
            result.add(String.valueOf(((Register)m.get(i)).getAddress()));
        return result;
    }
    
    public static int getRegisterPosition(final int registerAddressPar,
    final short slaveIdPar) throws RegexSyntaxException {
        SortedEntryList slave;
        int i = findSlaveIndex(slaveIdPar);
        slave = (SortedEntryList)slaves.get(i);
        return findRegisterIndex(slave, registerAddressPar);    // will throw if not found!
    }

    
    /** Throws RegexSyntaxException (undeclared) if no slave has the given id. */
    private static int findSlaveIndex(final short slaveIdPar) {
        // The key carries only the id, since compare looks at nothing else.
        SortedEntryList key = new SortedEntryList(slaveIdPar);
        int pos;
        // The CycleControl instance held by AppState supplies compare(); a negative search result
        // means no slave has this id.
        CycleControl comp = AppState.getRegisters();
        if ((pos = Collections.binarySearch(slaves, key, comp)) < 0)
            throw sneakyThrow(new RegexSyntaxException(AppState.getPrimaryBundle().getString("noslaveid") + slaveIdPar + "]"));
        return pos;
    }
    
    public static Register getRegister(final int index)
    {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves");
        return (Register)slave.entries.get(index);
    }

    public static Register getRegisterAt(final int position)
    {
            SortedEntryList slave;
            if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves");
            return (Register)slave.entries.get(position);
    }
    
    /**
     * While the notifier reports slaves running, expressions are resolved against the slave
     * evaluateRegisters is on, not the one selected in the UI.
     */
    public static Register getActiveRegister(final int registerAddressPar) {// throws RegexSyntaxException
        SortedEntryList slave;
        if (!AppState.getNotifier().isRunningSlaves())
            slave = getActiveSlave();
        else slave = activeSlave;
        if (slave == null) throw new IllegalStateException("No slaves");
        int i;
        i = findRegisterIndex(slave, registerAddressPar);
        return (Register)slave.entries.get(i);
    }
    
    /** Throws RegexSyntaxException (undeclared) if the slave has no register at the address. */
    private static int findRegisterIndex(final SortedEntryList slave,
                                        final int registerAddressPar)
    {
        Register key;
        (key = new Register()).setAddress(registerAddressPar);
        int r = Collections.binarySearch(slave.entries, key, slave);
        if (r < 0)
            throw sneakyThrow(new RegexSyntaxException(AppState.getPrimaryBundle().getString("noregatadd") + '$' + slave.slaveId + '$' + registerAddressPar + ']'));
        return r;
    }
    
    public static Register getRegisterOfSlave(final int registerAddressPar,
        final  short slaveIdPar) throws RegexSyntaxException {
        SortedEntryList slave;
        int i = findSlaveIndex(slaveIdPar);
        slave = (SortedEntryList)slaves.get(i);
        int r;
        r = findRegisterIndex(slave, registerAddressPar);
        return (Register)slave.entries.get(r);
    }
    
    /**
     * Orders slave lists by ascending slaveId; any other argument type throws ClassCastException.
     */
    public int compare(Object a, Object b) {
        if ((a instanceof SortedEntryList) && (b instanceof SortedEntryList)) {
            final short s1 = ((SortedEntryList)a).slaveId;
            final short s2 = ((SortedEntryList)b).slaveId;
            if (s1 == s2) return 0;
            else if (s1 < s2)
                return -1;
            else return 1;
        }
        throw new ClassCastException();
    }
    public static void addSlave(final int i, final short primaryStationAddressPar) {
        slaves.add(i, new SortedEntryList(primaryStationAddressPar));
    }
    
    public static void removeSlave(final int i) {
        slaves.remove(i);
    }
    public static void clearSlaves() {
        slaves.clear();
    }
    
    /**
     * Merges incoming slave lists, which must be sorted by slaveId, in one pass. A new id is
     * inserted before the first larger one, and an existing id has its registers merged by
     * mergeList. Once an incoming id exceeds every existing one, the rest are appended. Example:
     * slaves 1, 5 with incoming 3, 5, 7 give 1, 3, 5 (3 announced as added, 5's registers merged),
     * then 7 is appended by the second loop.
     */
    public static void mergeSlaves(final ArrayList s) {
        int i = 0, j;
        SortedEntryList a, b;
        out: for (; i < s.size(); ) {
            selectedItem = "";
            for (j = 0, a = (SortedEntryList)(s.get(i)); j < slaves.size(); j++) {
                b = (SortedEntryList)slaves.get(j);
                if (a.slaveId < b.slaveId) {
                    slaves.add(j, a);
                    AppState.getEventRegistry().addSlave(a.slaveId, true);
                    i++;
                    continue out;
                } else if (a.slaveId == b.slaveId) {
                    AppState.getEventRegistry().setSelected(String.valueOf(a.slaveId));
                    mergeList(a, b);
                    i++;
                    AppState.getEventRegistry().setSelected(String.valueOf(a.slaveId));
                    continue out;
                }
            }
            // Reached only when a is larger than every existing id; since the input is sorted, all
            // remaining entries are too, so they go to the tail loop.
            break;
        }
        for (; i < s.size(); i++) {
            a = (SortedEntryList)s.get(i);
            slaves.add(a);
            AppState.getEventRegistry().addSlave(a.slaveId, true);
        }
    }
    
    /**
     * The order matters. The selection is cleared, then the slave's table model is updated and the
     * action event fired. Only then is the new selection restored and announced. With add null the
     * whole table is refreshed; otherwise rows from through to are inserted or removed according
     * to add.
     */
    private static void fireRegisterChange(final String action, final Object val,
                                    final String selected, final Boolean add,
                                    final int from, final int to)
    {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves");
        assert(add == null || (from != -1 && to != -1));
        selectedItem = "";
        short slaveId = SlaveSettings.getSelectedId();
        assert(slaveId != 0);
        if (add != null)
            FrontEnd.getRegisterModel(slaveId).updateRange(add.booleanValue(), from, to);
        else FrontEnd.getRegisterModel(slaveId).fireTableDataChanged();
        AppState.getRegisters().firePropertyChange(action, null, val);
        if (slave.entries.size() > 0) {
            assert(!action.equals("deleteall1"));
            selectedItem = selected;
        }
        AppState.getRegisters().firePropertyChange("selectedlistitem", null, selectedItem);
    }
    
    /**
     * Removes one register by address and moves the selection to the first remaining register, or
     * to empty if none remain; the removed position is reported as a one-row range.
     */
    public static void deleteRegister(final int registerAddress)
    {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves, and no registers");
        int r;
        Register reg;
        try {
                r = findRegisterIndex(slave, registerAddress);
                assert(r >= 0);
                reg = (Register)slave.entries.get(r);
                slave.entries.remove(r);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // findRegisterIndex throws its RegexSyntaxException undeclared
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        String selected = "";
        if (slave.entries.size() > 0) selected = String.valueOf(((Register)slave.entries.get(0)).getAddress());
        fireRegisterChange("deleteitem", String.valueOf(reg.getAddress()),
                            selected, new Boolean(false), r, r);
    }
    
    public static void deleteAllRegisters() {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves, and no registers");
        slave.entries.clear();
        // With no range given, fireRegisterChange refreshes the whole table, and since the list is
        // now empty the selection stays empty.
        fireRegisterChange("deleteall1", null, "", null, -1, -1);
    }
    
    
    /**
     * Any register whose address already exists in the active slave rejects the whole batch before
     * anything is inserted.
     */
    public static void addRegisters(Register[] regs) throws RegexSyntaxException
    {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves");
        for (int i = 0; i < regs.length; i++) {
            if (Collections.binarySearch(slave.entries, regs[i], slave) >= 0)
                throw new RegexSyntaxException(AppState.getPrimaryBundle().getString("dupadd") + regs[i] + ']');
        }
        insertRegisters(regs);
    }
    
    
    /**
     * regs must be non-empty, since regs[0] gives the start of the reported range.
     */
    private static void insertRegisters(final Register[] regs) throws RegexSyntaxException
    {
        SortedEntryList slave;
        if ((slave = getActiveSlave()) == null) throw new IllegalStateException("No slaves");
        for (int i = 0; i < regs.length; i++) {
            slave.entries.add(regs[i]);
        }
        // Sorting with the slave as comparator restores the order the binary searches need.
        Collections.sort(slave.entries, slave);
        CycleControl.dirty = true;
        int addr = regs[0].getAddress();
        int b = 0;
        // The reported range starts at the first new register's position and spans regs.length
        // rows. For example, existing 10, 30 plus new 20 sorts to 10, 20, 30, so b and e are both
        // 1 and listValues yields "20".
        int e = (b = getRegisterPosition(addr, slave.slaveId)) + (regs.length - 1);
        fireRegisterChange("addall1", listValues(b,e), String.valueOf(addr),
                new Boolean(true), b, e);
    }
    /**
     * Merges the incoming list a into the existing list b, both ordered by address, and stores the
     * result in b; at an equal address the register from a replaces b's. Example: a at 2, 4 and b
     * at 1, 2, 5 give 1, 2 (from a), 4, 5. An empty a leaves b and the dirty flag untouched, and
     * an empty b simply takes a's list.
     */
    private static void mergeList(final SortedEntryList a, final SortedEntryList b) {
        ArrayList la = a.entries;
        ArrayList lb = b.entries;
        ArrayList m = new ArrayList();
        if (la.size() == 0)
            return;
        else if (lb.size() == 0) {
            b.entries = la;
        } else {
            int j = 0;
            Register reg1, reg2;
            for (int i = 0; i < a.entries.size(); i++) {
                reg1 = (Register)la.get(i);
                if (j < lb.size()) {
                    for (; j < lb.size(); j++) {
                        reg2 = (Register)lb.get(j);
                        if (reg1.getAddress() < reg2.getAddress())
                            break;
                        else if (reg1.getAddress() == reg2.getAddress()) {
                            // Steps past b's register at the same address so only a's copy is
                            // added.
                            j++;
                            break; // overwrite
                        }
                        m.add(reg2);
                    }
                    m.add(reg1);
                } else m.add(reg1);
            }
            for (; j < lb.size(); j++)
                m.add(lb.get(j));
            b.entries = m;
        }
        dirty = true;
    }

    /**
     * Evaluates every expression register slave by slave, exposing each slave as activeSlave while
     * its registers run so their lookups resolve within it; a failure is rethrown with the slave
     * id and register address added.
     */
    public static void evaluateRegisters() throws CycleException {
        activeSlave = null;
        if (slaves.size() <= 0) return;
        SortedEntryList rs;
        for (int j = 0; j < CycleControl.slaves.size(); j++) {
            rs = (SortedEntryList)CycleControl.slaves.get(j);
            activeSlave = rs;
            ListIterator it = rs.entries.listIterator();
            if (rs.entries.size() == 0) continue;
            while (it.hasNext()) {
                Register reg;
                if ((reg = (Register)it.next()).isExpression()) {
                    try {
                        reg.evaluate();
                    } catch (CycleException ex) {
                        throw new CycleException("Slave ["+rs.slaveId+"]: " +
                            AppState.getPrimaryBundle().getString("exprforreg") +
                                reg.getAddress() + "]:\n " + ex.getMessage(), ex);
                    }
                    dirty = true;
                }
            }
        }
        activeSlave = null;
    }
    
    public static void refreshRegisters() {
        SortedEntryList rs;
        for (int j = 0; j < CycleControl.slaves.size(); j++) {
            rs = (SortedEntryList)CycleControl.slaves.get(j);
            ListIterator it = rs.entries.listIterator();
            if (rs.entries.size() == 0) continue;
            while (it.hasNext()) {
                ((Register)it.next()).update();
            }
        }
    }
    
    
    /**
     * With start false, first stores the time since the previous start in seconds; for example, a
     * start at 10000 ms and a call at 12500 ms give 2.5. The start time is then reset in either
     * case.
     */
    public static void setFirstCycle(final boolean start) {
        if (!start) {
            elapsedTime = 1.0d * (System.currentTimeMillis() - startTime) / 1000.0d;
        }
        startTime = System.currentTimeMillis();
    }
    public static double getStartTime() {
        return startTime;
    }
    public static double getElapsedTime() {
        return elapsedTime;
    }
    public static void setElapsedTime(final double d) {
        elapsedTime = d;
    }
    /** Sets the run interval, in seconds, that the cycles start at. */
    public static void setCycleInterval(final double seconds) {
        cycleInterval = seconds;
    }
    /**
     * Tells whether the tables are to be refreshed after this cycle: after
     * every cycle, but no more often than every 100 ms.
     */
    public static boolean isCycleDue() {
        final long now = System.currentTimeMillis();
        // Throttling applies only to intervals under 0.1 s. With 0.05 s and a refresh at 1000 ms,
        // a call at 1050 returns false, while one at 1100 returns true and records 1100. Longer
        // intervals refresh every time.
        if (cycleInterval < 0.1 && now - lastRefresh < 100) return false;
        lastRefresh = now;
        return true;
    }
   
   public CycleControl() {
       if (listeners == null)
            listeners = new PropertyChangeSupport(this);
    }
    public CycleControl(AppState context) {
        this();
        CycleControl.context = context;
    }
    @Override
    public String toString() {
        return "Data";
    }
   
    public static void addListener(final PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(listener);
    }
    public static void addPropertyListener(final String propertyName, final PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(propertyName, listener);
    }
    
    /**
     * oldValue is ignored and null passed instead, so PropertyChangeSupport delivers every event
     * even if the value is unchanged; off the event thread the event is queued as a SlaveEventTask
     * to run there later.
     */
    public final void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        if (!EventQueue.isDispatchThread())
            SwingUtilities.invokeLater(new SlaveEventTask(this, propertyName, null, newValue));
        else
            listeners.firePropertyChange(propertyName, null, newValue);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception leaves without the
        // compiler requiring a declaration; the RuntimeException return type lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}

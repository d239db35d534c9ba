/*
 * Keeps the configured slaves in static lists that move in step: connection settings, models and
 * request processors share one index, ordered by slave id so that binary search can find entries.
 * Adding or deleting a slave updates every list, the request router and the cycle control at that
 * index, then fires property changes and moves the selection. The selection is held as a slave-id
 * string that is empty when nothing is selected. Changes reach listeners through one shared
 * PropertyChangeSupport and are delivered on the event dispatch thread.
 */
package app.calc;

import app.convert.ParseException;
import app.model.SlaveModel;
import app.modbus.codec.AddressMap;
import app.modbus.codec.RequestRouter;
import app.modbus.codec.SlaveProcessor;
import app.modbus.codec.WordOrder;
import app.modbus.error.ExtractionException;
import app.ui.AppState;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

public class SlaveSettings implements SlaveCollection, Comparator {

   /**
    * Kept in ascending slave-id order, because every binary search here uses this class's compare.
    */
   private static ArrayList slaves = new ArrayList();

   /**
    * Index-aligned with slaves and models: position i in each of the three lists belongs to the
    * same slave.
    */
   private static ArrayList slaveObjects;
   private static ArrayList models;

   private static RequestRouter registry;
   /**
    * Empty means no selection; otherwise it holds the decimal slave id.
    */
   private static String selectedId;
   private AppState host;
   /**
    * Created by the first instance and kept afterwards, so listeners added earlier stay attached
    * and PropertyChangeTask can reach it statically.
    */
   static PropertyChangeSupport changeSupport;

   /**
    * Each construction installs a new router, empty model and processor lists and a cleared
    * selection, while the slave list carries over.
    */
   public SlaveSettings(AppState app) {
      host = app;
      if (changeSupport == null) {
         changeSupport = new PropertyChangeSupport(this);
      }
      registry = new RequestRouter();
      slaveObjects = new ArrayList();
      models = new ArrayList();
      selectedId = "";

   }

   public String toString() {
      return "SlaveSettings";
   }

   public static int getSlaveCount() {
      return slaves.size();
   }

   public final boolean containsSlave(String sid) {
      // Short.parseShort throws NumberFormatException for text that is not numeric or lies outside
      // the short range.
      return containsSlave(Short.parseShort(sid));
   }

   public final boolean containsSlave(short id) {
      // A probe that carries only the id is enough, because compare reads nothing else.
      ConnectionSettings cs = new ConnectionSettings();
      cs.setSlaveId(id);
      int index;
      if ((index = Collections.binarySearch(slaves, cs, this)) >= 0) {
         return true;
      }
      return false;
   }

   public static ConnectionSettings getSlave(int index) {
      assert index < slaves.size();
      return (ConnectionSettings) slaves.get(index);
   }

   public static List getSlaves() {
      return Collections.unmodifiableList(slaves);
   }

   public static ArrayList copySlaves() {
      // Returns null rather than an empty list when no slaves exist.
      if (slaves.size() == 0) {
         return null;
      }
      ArrayList copy = new ArrayList(slaves.size());
      for (int i = 0; i < slaves.size(); i++) {
         copy.add(((ConnectionSettings) slaves.get(i)).exportTo(new ConnectionSettings()));
      }
      return copy;

   }

   // replaces each entry with the object of the same slave id, in place
   public static void reorderSlaves(ArrayList objs) {
      ArrayList list = slaves;
      int i, j;
      boolean valid = false;

      // j is never reset, so objs must list ids in the same order as slaves. An id that sits
      // before position j is not found, and the assertion fails when assertions are enabled.
      for (i = 0, j = 0; i < objs.size(); i++) {
         ConnectionSettings cs = (ConnectionSettings) objs.get(i);
         for (; j < list.size(); j++) {
            ConnectionSettings cs2 = (ConnectionSettings) list.get(j);
            if (cs.getSlaveId() == cs2.getSlaveId()) {
               // Inserting at j and then removing j + 1 swaps in the new object, leaving the size
               // and order unchanged.
               list.add(j, cs);
               list.remove(j + 1);
               valid = true;
               break;
            }
         }
         assert valid;
         valid = false;
      }
   }

   public static void setSlaves(ArrayList copy) {
      // The list is replaced outright, so the caller must supply it sorted by id and aligned with
      // models and processors.
      slaves = copy;

   }

   public final void addSlave(short id, boolean isRestore) {
      ConnectionSettings cs = new ConnectionSettings();
      cs.setSlaveId(id);
      int index;
      // The id must be absent, so the search returns -(insertion point) - 1 and this line recovers
      // the point. For example, ids 3 and 7 with new id 5 give -2, which becomes index 1.
      int i = Collections.binarySearch(slaves, cs, this);
      index = -(i + 1);

      ConnectionSettings con;
      con = new ConnectionSettings();
      con.setSlaveId(id);
      WordOrder type = new WordOrder();

      AddressMap am = new AddressMap();
      SlaveModel slaveModel = new SlaveModel(type, am, id);
      SlaveProcessor sp = new SlaveProcessor(slaveModel, con.getSlaveId());
      registry.addHandler(sp);

      // All three lists insert at the same index so they stay aligned.
      slaves.add(index, con);
      models.add(index, slaveModel);

      slaveObjects.add(index, sp);

      // During a restore the cycle control is not told about the new slave.
      if (!isRestore) {
         CycleControl.addSlave(index, id);
      }

      // The selection is cleared before the add event is fired, and only afterwards is the new
      // slave selected.
      selectedId = "";
      fireSlaveEvent("add", con);
      selectedId = Short.toString(id);
      setSelected(selectedId);
      CycleControl.setDirty(true);

   }

   public final void deleteAllSlaves() {
      // Deleting from an empty set is treated as an error, not as a no-op.
      if (slaves.size() == 0) {
         throw new IllegalStateException("No slaves to delete");
      }

      slaves.clear();
      models.clear();
      slaveObjects.clear();
      registry.clearHandlers();
      CycleControl.clearSlaves();
      selectedId = "";

      // fireSlaveEvent turns this command into the property name "deleteall1".
      fireSlaveEvent("deleteall", null);
      setSelected(selectedId);
      CycleControl.setDirty(true);

   }

   public final void deleteSlave(String command, short sid) {
      ConnectionSettings cs = new ConnectionSettings();
      cs.setSlaveId(sid);

      int index;
      if ((index = Collections.binarySearch(slaves, cs, this)) >= 0) {
         ConnectionSettings cs2;
         cs2 = (ConnectionSettings) slaves.get(index);
         slaves.remove(index);

         // IMPORTANT, or else they'll be out of sync
         models.remove(index);
         CycleControl.removeSlave(index);

         // The processor is read before its list entry is removed, so the router drops that same
         // object.
         registry.removeHandler((SlaveProcessor) slaveObjects.get(index));
         slaveObjects.remove(index);

         selectedId = "";
         // fireSlaveEvent throws IllegalArgumentException for any command other than "add",
         // "delete" or "deleteall", and by this point the slave is already gone from every list.
         fireSlaveEvent(command, cs2);

         String id = "";

         if (slaves.size() > 0) {
            // A neighbour becomes the new selection. For example, deleting index 2 from ids 1, 4
            // and 9 selects 4, while deleting index 0 selects the new first entry.
            if (index == 0) {
               id = String.valueOf(((ConnectionSettings) slaves.get(index))
                     .getSlaveId());

            } else {
               // select the entry before the deleted one
               id = String
                     .valueOf(((ConnectionSettings) slaves.get(index - 1))
                           .getSlaveId());

            }
         } else if (slaves.size() == 0) {
            id = "";

         }

         selectedId = id;

         setSelected(selectedId);
         CycleControl.setDirty(true);

      } else {
         // no slave with this id
         throw new IllegalStateException("No slave [" + sid + "] to delete");
      }
   }

   /**
    * Maps a command to the property name that fireChange forwards, such as "add" to "additem", and
    * sends the slave id as text for the new value.
    */
   private void fireSlaveEvent(String command, ConnectionSettings cs) {
      if (command.equals("add")) {
         fireChange(command + "item", null, Short.toString(cs.getSlaveId()));
      }

      else if (command.equals("delete")) {
         fireChange(command + "item", null, String.valueOf(cs.getSlaveId()));
      }

      else if (command.equals("deleteall")) {
         fireChange(command + "1", null, null);
      }

      else {
         throw new IllegalArgumentException("property [" + command + "]");
      }
   }

   public final int count() {
      return slaves.size();
   }

   public final ArrayList getAllItems() {
      // Returns null, like copySlaves, when no slaves exist.
      return SlaveSettings.copySlaves();

   }

   public final Object getItem(String sid) {
      ConnectionSettings cs = new ConnectionSettings();
      cs.setSlaveId(Short.parseShort(sid));
      int index;
      // The probe is reused: the found entry is exported into it, and the probe is returned in
      // place of the stored entry.
      if ((index = Collections.binarySearch(slaves, cs, this)) >= 0) {
         ConnectionSettings cs2;
         cs2 = (ConnectionSettings) slaves.get(index);
         cs2.exportTo(cs);
         return cs;

      } else {
         throw new IllegalStateException("No slave [" + sid + "]");
      }
   }

   public final String getSelected() {
      return selectedId;
   }

   public final void setValue(String action, Object key) {

   }

   public final void select(String sid) {
      setSelected(sid);
   }

   public static short getSelectedId() {
      short id;
      // An empty selection maps to 0.
      if (selectedId.equals("")) {
         id = 0;
      } else {
         id = Short.parseShort(selectedId);
      }
      return id;
   }

   public static String getSelectedValue() {
      return selectedId;
   }

   public static short requireSelectedId() throws ParseException {
      short id;
      // Unlike getSelectedId, an empty selection throws here instead of yielding 0.
      if (selectedId.equals("")) {
         throw new ParseException("");
      } else {
         id = Short.parseShort(selectedId);
      }
      return id;
   }

   public final void setSelected(String sid) {
      String prevSelected = selectedId;
      selectedId = sid;
      // The register selection is cleared first. It is set again below to the first active
      // register's address, or stays empty when there is none.
      AppState.getRegisters().setSelectedItem("");
      // a null old value makes the event fire even if the selection is unchanged
      if (prevSelected.equals(selectedId)) {
         prevSelected = null;
      }

      fireChange("selectedlistitem", prevSelected, selectedId);
      String newId = "";
      if (CycleControl.countActiveRegisters() > 0) {
         newId = String.valueOf(CycleControl.getRegister(0).getAddress());
         AppState.getRegisters().setSelectedItem(newId);
      }
      // The null old value makes this event fire every time.
      AppState.getRegisters().firePropertyChange("selectedlistitem", null, newId);
   }

   public static RequestRouter getRegistry() {
      return registry;
   }

   public static SlaveModel getModel(int index) {
      return (SlaveModel) models.get(index);
   }

   public static SlaveProcessor getSlaveObject(int index) {
      return (SlaveProcessor) slaveObjects.get(index);
   }

   public static void commitModels() throws ExtractionException{
      // An exception from any model's validate stops the loop, so the later models are not
      // checked.
      for (int i = 0; i < models.size(); i++) {
         ((SlaveModel) models.get(i)).validate();
      }
   }

   public final SlaveModel getSelectedModel() {
      // With no selection the id is 0, so this throws unless a model for slave 0 exists.
      short slave = getSelectedId();
      SlaveModel key = new SlaveModel(null, null, slave);
      int index;
      if ((index = Collections.binarySearch(models, key, this)) >= 0) {
         return (SlaveModel) models.get(index);
      } else {
         throw new IllegalStateException("No model for slave [" + slave + "]");
      }
   }

   public static ArrayList copyModels() {
      if (models.size() == 0) {
         // Returns null when there are no models. Each copy keeps only the slave id and has null
         // for the other two constructor arguments.
         return null;
      }
      ArrayList copy = new ArrayList(models.size());
      for (int i = 0; i < models.size(); i++) {
         copy.add(new SlaveModel(null, null, ((SlaveModel) models.get(i))
               .getSlaveId()));
      }
      return copy;

   }

   public static void setModels(ArrayList copy) {
      // copy must align by index with slaveObjects. Each processor's model is updated in place, so
      // the processor registered with the router sees the new layout and register map.
      for (int i = 0; i < copy.size(); i++) {
         SlaveProcessor sp = (SlaveProcessor) slaveObjects.get(i);
         SlaveModel o = (SlaveModel) sp.getDevice();
         // the processor's model takes over the settings of the copy
         SlaveModel sm = (SlaveModel) copy.get(i);
         o.setLayout(sm.getLayout());
         o.setRegisterMap(sm.getRegisterMap());
      }

      models = copy;

   }

   /**
    * Orders by slave id, so ids 3 and 8 give -1. Both arguments must be ConnectionSettings or both
    * SlaveModel; any other pair throws ClassCastException.
    */
   public int compare(Object prev, Object next) {
      short prevId;
      short nextId;

      if (prev instanceof ConnectionSettings
            && next instanceof ConnectionSettings) {
         prevId = ((ConnectionSettings) prev).getSlaveId();
         nextId = ((ConnectionSettings) next).getSlaveId();
      } else if (prev instanceof SlaveModel && next instanceof SlaveModel) {
         prevId = ((SlaveModel) prev).getSlaveId();
         nextId = ((SlaveModel) next).getSlaveId();
      } else {
         throw new ClassCastException();
      }

      if (prevId == nextId) {
         return 0;
      } else if (prevId < nextId) {
         return -1;
      } else {
         return 1;
      }
   }

   static public void addChangeListener(PropertyChangeListener l) {
      // changeSupport exists only after an instance has been constructed.
      changeSupport.addPropertyChangeListener(l);
   }

   public final void fireChange(String property, Object oldValue,
         Object newValue) {
      // only these properties are forwarded to listeners, on the event thread
      if (property.equals("additem") || property.equals("deleteitem")
            || property.equals("deleteall1")
            || property.equals("selectedlistitem")
            || property.equals("loadallitems")) {
         // Off the event thread the event is queued and fires after this method returns; on the
         // thread it fires at once.
         if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new PropertyChangeTask(this, property,
                  oldValue, newValue));
         } else {
            changeSupport.firePropertyChange(property, oldValue, newValue);
         }
      }
   }

}

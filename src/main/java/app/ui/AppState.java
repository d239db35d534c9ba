/*
 * Holds the application's shared state in static fields: resource bundles, the calc-layer control
 * objects, the connection settings store, paths, UI singletons such as the main frame, status bar
 * and help window, and two weak register maps. The constructor fills the bundles, names and calc
 * objects and probes for serial ports, so it must run before the static getters are used. The
 * other static fields stay null until their setters are called. Only the preferences dialog is
 * held per instance; constructing a second AppState replaces every static field.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import javax.comm.CommPortIdentifier;

import org.xml.sax.XMLReader;

import app.calc.ConnectionSettings;
import app.calc.DataControl;
import app.calc.EventHub;
import app.calc.Expression;
import app.calc.CycleControl;
import app.calc.SlaveSettings;
import app.convert.ConversionException;
import app.modbus.codec.DebugLogger;
import app.validate.Validator;

public class AppState
{

   /**
    * Stays null if the bundle named in the constructor cannot be found.
    */
   private static ResourceBundle primaryBundle;
   private static ResourceBundle secondaryBundle;
   private static DataControl settings;
   private static CycleControl registers;
   private static SlaveSettings eventRegistry;
   private static EventHub notifier;
   private static ConnectionSettings configStore;
   private static FrontEnd mainFrame;
   private static XMLReader xmlReader;
   private static String dtdPath;
   private static String docPath;
   private static String imagePath;
   private static boolean commApiPresent;
   /**
    * Starts empty and stays empty unless the port probe succeeds, so callers can test for length
    * zero instead of null.
    */
   private static String[] serialPorts = new String[0];
   private static String appName;
   private static String appVersion;
   private static boolean isModMultiSim;
   private static StatusBar statusBar;
   private static String mainTitle;
   private static HelpNavigator helpWindow;
   private static AutoScrollTrace trace;
   /**
    * An instance field, unlike the rest, so each AppState holds its own dialog reference.
    */
   private PreferencesDialog preferencesDialog;
   private static Validator validator;
   private static DebugLogger packetLogger;
   /**
    * Keys are held weakly, so an entry can disappear once nothing else refers to its key string. A
    * lookup can therefore return null for a register that was put earlier.
    */
   private static WeakHashMap registersByName = new WeakHashMap();
   private static WeakHashMap registersByKey = new WeakHashMap();

   public AppState(String shortname, String version, String msgsSecondary,
                   String msgsPrimary)
   {
      try
      {
         // A missing bundle is ignored and the field stays null, so later getString calls on it
         // would fail.
         primaryBundle = ResourceBundle.getBundle(msgsPrimary);
      }
      catch(MissingResourceException e)
      {
      }
      try
      {
         secondaryBundle = ResourceBundle.getBundle(msgsSecondary);
      }
      catch(MissingResourceException e)
      {
      }
      appName = shortname;
      appVersion = version;
      // shortname must be non-null. The flag is set only for this one exact name.
      if(appName.equals("ModMultiSim"))
      {
         isModMultiSim = true;
      }
      settings = new DataControl();
      // CycleControl and SlaveSettings are given this instance, by which point the bundles and
      // names above are already set.
      registers = new CycleControl(this);
      eventRegistry = new SlaveSettings(this);
      configStore = new ConnectionSettings();
      notifier = new EventHub();
      // Ports are listed only when the API class loads. The first port found becomes the default
      // "serport" setting; if no port is found the array stays empty.
      if(checkCommApi())
      {
         try
         {
            serialPorts = listSerialPorts();
            configStore.setSetting("serport", serialPorts[0]);
         }
         catch(ConversionException ex)
         {
            serialPorts = new String[0];
         }
      }
      validator = new Validator();
   }

   /**
    * Sets commApiPresent as a side effect. Nothing in this class ever clears it again.
    */
   private static boolean checkCommApi()
   {
      try
      {
         Class.forName("javax.comm.SerialPort");
         commApiPresent = true;
         return true;
      }
      catch(ClassNotFoundException ex)
      {
      }
      return false;
   }

   /**
    * Collects the trimmed names of serial-type ports only, in enumeration order. It throws when
    * the enumeration is null or holds no serial port, so a returned array always has at least one
    * element, which is what lets the constructor read index 0.
    */
   private static String[] listSerialPorts() throws ConversionException
   {
      ArrayList portlist = new ArrayList(0);
      Enumeration enumedip;

      if((enumedip = CommPortIdentifier.getPortIdentifiers()) == null)
      {
         throw new ConversionException("No serial ports listed");
      }
      while(enumedip.hasMoreElements())
      {
         CommPortIdentifier cpi;

         if((cpi = (CommPortIdentifier)enumedip.nextElement()).getPortType() ==
            CommPortIdentifier.PORT_SERIAL)
         {
            portlist.add(cpi.getName());
         }
      }
      if(portlist.size() == 0)
      {
         throw new ConversionException("");
      }
      else
      {
         String[] ports = new String[portlist.size()];

         for(int i = 0; i < portlist.size(); i++)
         {
            ports[i] = ((String)portlist.get(i)).trim();
         }
         return ports;
      }
   }

   public static boolean isCommApiPresent()
   {
      return commApiPresent;
   }

   public static String[] getSerialPorts()
   {
      return serialPorts;
   }

   public static ResourceBundle getPrimaryBundle()
   {
      return primaryBundle;
   }

   public static ResourceBundle getSecondaryBundle()
   {
      return secondaryBundle;
   }

   public static String getAppName()
   {
      return appName;
   }

   public static String getAppVersion()
   {
      return appVersion;
   }

   public static DataControl getSettings()
   {
      return settings;
   }

   public static CycleControl getRegisters()
   {
      return registers;
   }

   public static EventHub getNotifier()
   {
      return notifier;
   }

   public static SlaveSettings getEventRegistry()
   {
      return eventRegistry;
   }

   public static ConnectionSettings getConfigStore()
   {
      return configStore;
   }

   /**
    * Copies the given settings into the existing store instead of replacing it, so objects already
    * holding the store see the new values. config must be non-null.
    */
   public static void attachConfig(ConnectionSettings config)
   {
      assert(configStore != null);
      if(configStore != null)
      {
         config.copyTo(configStore);
      }
   }

   public static void setXmlReader(XMLReader r)
   {
      xmlReader = r;
   }

   public static XMLReader getXmlReader()
   {
      return xmlReader;
   }

   public static void setDtdPath(String path)
   {
      dtdPath = path;
   }

   public static String getDtdPath()
   {
      return dtdPath;
   }

   public static void setDocPath(String path)
   {
      docPath = path;
   }

   public static String getDocPath()
   {
      return docPath;
   }

   public static void setImagePath(String path)
   {
      imagePath = path;
   }

   public static String getImagePath()
   {
      return imagePath;
   }

   public static AutoScrollTrace getTrace()
   {
      return trace;
   }

   public static void setTrace(AutoScrollTrace trace)
   {
      AppState.trace = trace;
   }

   public static DebugLogger getPacketLogger()
   {
      return packetLogger;
   }

   public static void setPacketLogger(DebugLogger logger)
   {
      packetLogger = logger;
   }

   public static Expression getRegisterByName(String key)
   {
      return(Expression)registersByName.get(key);
   }

   public static void putRegisterByName(String key, Expression reg)
   {
      registersByName.put(key, reg);
   }

   /**
    * Scans the keys for one equal to the label and returns that key, which equals the argument
    * when found. When it is absent, the assertion fails if assertions are enabled; otherwise an
    * empty string is returned.
    */
   public static String findRegisterKey(String label)
   {
      Set entries = registersByName.entrySet();
      Iterator i = entries.iterator();

      while(i.hasNext())
      {
         Map.Entry e = (Map.Entry)i.next();
         String name;

         name = (String)e.getKey();
         if(name.equals(label))
         {
            return name;
         }
      }
      assert(false);
      return "";
   }

   public static Expression getRegisterByKey(String key)
   {

      return(Expression)registersByKey.get(key);
   }

   public static void putRegisterByKey(String key, Expression reg)
   {
      registersByKey.put(key, reg);
   }

   /**
    * Same scan as findRegisterKey, but over the by-key map, with the same assertion and
    * empty-string result when nothing matches.
    */
   public static String findRegisterName(String label)
   {
      Set entries = registersByKey.entrySet();
      Iterator i = entries.iterator();

      while(i.hasNext())
      {
         Map.Entry e = (Map.Entry)i.next();
         String name;

         name = (String)e.getKey();
         if(name.equals(label))
         {
            return name;
         }
      }
      assert(false);
      return "";
   }

   public static HelpNavigator getHelpWindow()
   {
      return helpWindow;
   }

   public static void setHelpWindow(HelpNavigator window)
   {
      helpWindow = window;
   }

   final void setPreferencesDialog(PreferencesDialog dialog)
   {
      preferencesDialog = dialog;
   }

   final PreferencesDialog getPreferencesDialog()
   {
      return preferencesDialog;
   }

   public static StatusBar getStatusBar()
   {
      return statusBar;
   }

   public static void setStatusBar(StatusBar status)
   {
      statusBar = status;
   }

   public static void setMainTitle(String title)
   {
      mainTitle = title;
   }

   public static String getMainTitle()
   {
      return mainTitle;
   }

   public static boolean isModMultiSim()
   {
      return isModMultiSim;
   }

   public static FrontEnd getMainFrame()
   {
      return mainFrame;
   }

   public static void setMainFrame(FrontEnd frame)
   {
      mainFrame = frame;
   }
}

package app.licence;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;

import javax.swing.JOptionPane;

/**
 * Provides methods for checking registration status and prompting for
 * licence details.
 */
public class Registration
{
  // Time in seconds at which the trial timer was armed; the shutdown
  // hook uses it to work out the elapsed time.
  static int nowSeconds;

  static {
    DateFormat.getDateTimeInstance();
  }

  private static int checkCount = 0, cachedVersion = -1;
  private static File cachedRegFile = null, cachedDatFile = null;

  /**
   * Returns the registration file. The cached file objects are
   * dropped unless product is 0 and the version is the cached one.
   */
  private static synchronized File regFile
      (int product, int productVersion)
  {
    if (product != 0  ||  productVersion != cachedVersion) {
      cachedRegFile = null;
      cachedDatFile = null;
    }
    if (cachedRegFile == null) {
      File home = new File(System.getProperty("user.home"));
      if (!home.canWrite()) {
        JOptionPane.showMessageDialog(null,
            "Cannot register or check registration.\n" +
            "You do not have permission to write to\n" +
            "the directory " + home,
            "Error", JOptionPane.ERROR_MESSAGE);
        // Exits with status 9 instead of returning, so callers never get a file inside a home
        // directory they cannot write.
        System.exit(9);
      }
      // Example: product 3, version 2 gives (2 - 1) * 50 + 3 = 53, so the file is
      // ".wingpath53.reg".
      cachedRegFile = new File
          (home,
           ".wingpath" +
           ((productVersion - 1) * 50 + product) +
           ".reg");
    }
    return cachedRegFile;
  }

  /**
   * Returns the data file. The cached file objects are dropped unless
   * product is 0 and the version is the cached one.
   */
  private static synchronized File datFile
      (int product, int productVersion)
  {
    assert product != 0;
    if (product != 0  ||  productVersion != cachedVersion) {
      cachedRegFile = null;
      cachedDatFile = null;
    }
    if (cachedDatFile == null) {
      File home = new File(System.getProperty("user.home"));
      if (!home.canWrite()) {
        JOptionPane.showMessageDialog(null,
            "Cannot register or check registration.\n" +
            "You do not have permission to write to\n" +
            "the directory " + home,
            "Error", JOptionPane.ERROR_MESSAGE);
        System.exit(9);
      }
      // Windows and other systems use different file name formats.
      String osName = System.getProperty("os.name");
      String fName;
      // Example: product 3, version 2 gives 53 * 309 + 21973 = 38350, so "Nfa38350.dat" on Windows
      // and ".nfa38350" elsewhere.
      if (osName.indexOf("Windows") != -1) {
        fName = "Nfa" +
            ((   (productVersion - 1) * 50
              + product)
                 * 309 + 21973) +
            "." + "dat";
        cachedDatFile = new File(home, fName);
      } else {
        fName = ".nfa" +
            ((   (productVersion - 1) * 50
              + product)
                 * 309 + 21973);
        cachedDatFile = new File(home, fName);
      }
    }
    return cachedDatFile;
  }

  /**
   * For an evaluation licence, check the system clock, the last saved
   * time and the expiry date. If the time has run out or the values
   * cannot be handled, return <CODE>false</CODE>. Otherwise save the
   * relevant values and return <CODE>true</CODE>.
   */
  private static boolean armTrialTimer(LicenceState state)
  {
    // Only status 2, the evaluation status, is timed. Any other status, or a key with the flag
    // set, passes without touching the store.
    if (state.status != 2)
      return true;
    if (state.licence.hasFlag())
      return true;
    // This value is also the start time that ShutdownTimeSaver subtracts from on exit.
    nowSeconds = (int) (System.currentTimeMillis() / 1000);
    // Example: expiryDay 10 gives 11 * 86400 = 950400 seconds.
    int licExpTime =
        (state.licence.expiryDay + 1) * 24 * 60 * 60;
    try {
      ResourceStore.load();
      int lastSeconds;
      // offsetOne holds the latest time seen. If the clock now reads earlier, that stored time is
      // used, so setting the clock back does not add remaining time.
      if (ResourceStore.offsetOne > nowSeconds) {
        lastSeconds = ResourceStore.offsetOne;
      } else {
        lastSeconds = nowSeconds;
        ResourceStore.offsetOne = nowSeconds;
      }
      // offsetTwo only shrinks here. It becomes the smaller of its stored value and the seconds
      // left before expiry.
      if (licExpTime - lastSeconds < ResourceStore.offsetTwo)
        ResourceStore.offsetTwo = licExpTime - lastSeconds;
      ResourceStore.save();
      ResourceStore.close();
      // Zero or fewer remaining seconds ends the trial. The store has already been saved by this
      // point.
      if (ResourceStore.offsetTwo <= 0)
        return false;
      // Add the hook if possible
      try {
        Runtime.getRuntime().addShutdownHook(
            new Thread(new ShutdownTimeSaver()));
      } catch (IllegalStateException exc) {
        // Presumably already shutting down; nothing we can do.
      }
      return true;
    } catch (Exception exc) {
      // Any failure counts as an expired timer
    }
    // Reached when the store cannot be loaded or saved, which is treated like an expired trial.
    return false;
  }

  /**
   * Loads any available licence data for the given product and
   * selects one of the statuses. The third parameter says whether the
   * evaluation timer is to be checked.
   */
  private static synchronized LicenceState loadRegistration
      (int product, int productVersion, boolean start)
  {
    checkProductRange(product, productVersion);
    LicenceState stateReg = readRegFile(product, productVersion);
    LicenceState stateDat = readDatFile(product, productVersion);
    // An invalid file, a licence in one file but not the other, or differing keys all activate the
    // data-file state.
    if (stateReg.status == 1
        ||  stateDat.status == 1
        ||  stateReg.status == 0
            &&  stateDat.status != 0
        ||  stateReg.status != 0
            &&  stateDat.status == 0
        ||  stateReg.licence != null
        &&  !stateReg.licence.equals(stateDat.licence)) {
      // The two files disagree
      stateReg.activateLicence(stateDat);
    } else if (stateReg.status == 3) {
      stateReg.activateLicence(stateReg);
    } else if (start  &&  !armTrialTimer(stateReg)) {
      stateReg.activateLicence(stateReg);
    }
    return stateReg;
  }

  /**
   * Returns a more useful message string for the given throwable.
   */
  private static String errorMessage(Throwable t)
  {
    // Joins the message and the first cause's message with ": ". A null message becomes empty, and
    // deeper causes are ignored.
    String message = t.getMessage();
    if (message == null)
      message = "";
    t = t.getCause();
    if (t != null) {
      String causeMessage = t.getMessage();
      if (causeMessage != null)
        message += ": " + causeMessage;
    }
    return message;
  }

  private static synchronized LicenceState readRegFile
      (int product, int productVersion)
  {
    LicenceState state = new LicenceState
        (product, productVersion);
    File file = regFile(product, productVersion);
    // With no file, the state keeps the status the LicenceState constructor gives it.
    if (!file.exists())
      return state;
    BufferedReader in = null;
    try {
      // Generate key values based on item timestamp
      long fileSecond = file.lastModified() / 1000;
      // The seeds are the modification second mod 67 and the same one hour either side. Example:
      // second 1000000 gives 25, 43 and 7. writeRegFile stamps the file so that the first one
      // equals clockSeed.
      state.clockSeed = (int) (fileSecond % 67);
      state.initialClock = (int) ((fileSecond - 3600) % 67);
      state.baseClock = (int) ((fileSecond + 3600) % 67);
      in = new BufferedReader(new FileReader(file));
      String line;
      while ((line = in.readLine()) != null) {
        // Only the first line with three or more fields is used. Blank and '#' lines are skipped,
        // and later lines are ignored.
        if (line.equals("")  ||  line.charAt(0) == '#')
          continue;
        // Break the line at the tabs and process the fields
        int numFields = 1;
        // Counting tabs first keeps trailing empty fields. For example, "a\tb\t" gives three
        // fields, the last one empty.
        for (int i = 0;  i < line.length();  i++) {
          if (line.charAt(i) == '\t')
            numFields++;
        }
        String[] fields = new String[numFields];
        int fieldStart = 0, nextField = 0;
        for (int i = 0;  i < line.length();  i++) {
          if (line.charAt(i) == '\t') {
            fields[nextField++] = line.substring(fieldStart, i);
            fieldStart = i + 1;
          }
        }
        fields[nextField] = line.substring(fieldStart);
        if (fields.length >= 3) {
          if (!fields[0].equals(""))
            state.licence = LicenceKey.parse(fields[0]);
          state.registeredUser = fields[1];
          state.registeredCompany = fields[2];
          // A three-field line has no entered names, so the registered names are copied.
          if (fields.length >= 5) {
            state.enteredUser = fields[3];
            state.enteredCompany = fields[4];
          } else {
            state.enteredUser = state.registeredUser;
            state.enteredCompany = state.registeredCompany;
          }
          // Validate product and version; user and company names must
          // match the hash in the key; and the clock in the key must
          // be near one of the values from the file timestamp.
          if (state.licence == null)
            state.status = 0;
          else if (state.licence.product != state.product
              ||  state.licence.version != state.version
              ||  state.licence.userHash !=
                      Checksum.checksum
                          (state.registeredUser + state.registeredCompany)
              ||  !state.licence.needsAttention()
              ||  Math.abs(state.licence.clock - state.clockSeed) > 2
                  &&  Math.abs(state.licence.clock - state.initialClock) > 2
                  &&  Math.abs(state.licence.clock - state.baseClock) > 2)
            state.status = 1;
          else {
            state.updateStatus();
            // The key's own clock becomes clockSeed, so the next write stamps the file with it.
            state.clockSeed = state.licence.clock;
          }
          return state;
        }
      }
    } catch (IOException exc) {
      JOptionPane.showMessageDialog(null,
          "Cannot read registration file:\n" + errorMessage(exc),
          "Registration error", JOptionPane.ERROR_MESSAGE);
      System.exit(9);
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (IOException exc) {
        // No recourse
      }
    }
    // No licence line found
    state.status = 1;
    return state;
  }

  private static synchronized LicenceState readDatFile
      (int product, int productVersion)
  {
    LicenceState state = new LicenceState
        (product, productVersion);
    File file = datFile(product, productVersion);
    if (!file.exists())
      return state;
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      byte[] buffer = new byte[100];
      // A single read of at most 100 bytes. An empty file reads -1 and is marked invalid.
      int numBytes = in.read(buffer);
      if (numBytes < 0) {
        state.status = 1;
        return state;
      }
      // Minute-based seeds, one hour either side. Example: minute 1000000 gives 25, 18 and 32.
      // Here the key's clock must match exactly, not within 2.
      long fileMinute = file.lastModified() / 60000;
      state.clockSeed = (int) (fileMinute % 67);
      state.initialClock = (int) ((fileMinute + 60) % 67);
      state.baseClock = (int) ((fileMinute - 60) % 67);
      byte[] buffer2 = new byte[numBytes];
      for (int i = 0;  i < numBytes;  i++)
        buffer2[i] = buffer[i];
      state.licence = LicenceKey.fromBytes(buffer2);
      // We do not validate the user and company names.
      state.registeredUser = "";
      state.registeredCompany = "";
      state.enteredUser = "";
      state.enteredCompany = "";
      if (state.licence == null)
        state.status = 0;
      // Validate product, version and clock
      else if (state.licence.product != state.product
                ||  state.licence.version != state.version
                ||  !state.licence.needsAttention()
                ||  state.licence.clock != state.clockSeed
                    &&  state.licence.clock != state.initialClock
                    &&  state.licence.clock != state.baseClock)
        state.status = 1;
      else {
        state.updateStatus();
        state.clockSeed = state.licence.clock;
      }
    } catch (IOException exc) {
      // A read error marks the file invalid silently, unlike the registration file, which exits.
      state.status = 1;
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (IOException exc) {
        // No recourse
      }
    }
    return state;
  }

  /**
   * Writes the licence state to both the registration and the data
   * file.
   */
  static synchronized void saveRegistration(LicenceState state)
  {
    // The registration file is written first. If that fails the program exits, so the data file is
    // never left newer than it.
    writeRegFile(state);
    writeDatFile(state);
  }

  private static synchronized void writeDatFile(LicenceState state)
  {
    // Without a licence nothing is written, and any existing data file is left unchanged.
    if (state.licence == null)
      return;
    FileOutputStream out = null;
    try {
      File file = datFile(state.product, state.version);
      // Calculate proposed date and time
      long oldTime;
      if (file.exists())
        oldTime = file.lastModified();
      else // Back up a little over 100 days
        oldTime = System.currentTimeMillis() - 8665980000L;
      // The stamp becomes a 67-minute boundary plus clockSeed minutes plus 17 seconds. Its minute
      // mod 67 then equals clockSeed, which readDatFile checks.
      long timeChunk = oldTime / (60 * 67L * 1000); // 67-minute chunks
      long newMinute = timeChunk * 67 + state.clockSeed;
      long newTime = (newMinute * 60 + 17) * 1000;
      out = new FileOutputStream(file);
      out.write(state.licence.toBytes());
      out.close();
      // Set after closing, because writing the bytes changes the modification time.
      file.setLastModified(newTime);
    } catch (IOException exc) {
      // No recourse
    } finally {
      try {
        if (out != null)
          out.close();
      } catch (IOException exc) {
        // No recourse
      }
    }
  }

  private static synchronized void writeRegFile(LicenceState state)
  {
    try {
      File file = regFile(state.product, state.version);
      // One line of five tab-separated fields, with an empty first field when there is no licence.
      // Names must hold no tabs or line breaks, or the fields shift when read back.
      PrintWriter out = new PrintWriter(new FileOutputStream(file));
      out.println((state.licence == null ? "" : state.licence.encode()) +
                  "\t" + state.registeredUser +
                  "\t" + state.registeredCompany +
                  "\t" + state.enteredUser +
                  "\t" + state.enteredCompany);
      out.close();
      // Read after closing so the write's own time is used. Rounding down to 67 seconds and adding
      // clockSeed makes the second mod 67 equal clockSeed.
      long time = file.lastModified();
      // Backup to last multiple of 67 seconds
      time -= time % 67000;
      // Increment appropriately
      time += state.clockSeed * 1000;
      file.setLastModified(time);
    } catch (IOException exc) {
      JOptionPane.showMessageDialog(null,
          "Cannot write registration file:\n" + errorMessage(exc),
          "Registration error", JOptionPane.ERROR_MESSAGE);
      System.exit(9);
    }
  }

  /**
   * Checks for a normal registration of an earlier product version.
   */
  private static LicenceState findPreviousRegistration
      (int product, int productVersion)
  {
    // Tries the newest earlier version first, down to 1, and returns the first with status 4, or
    // null if none has it.
    for (int i = productVersion - 1;  i > 0;  i--) {
      LicenceState state = loadRegistration(product, i, false);
      if (state.status == 4)
        return state;
    }
    return null;
  }

  private static void checkProductRange(int product, int productVersion)
  {
    // Products are limited to 1..49, so (version - 1) * 50 + product is distinct for each product
    // and version pair.
    if (product <= 0  ||  product >= 50) {
      throw new IllegalArgumentException
          ("product " + product + " out of range 1.." +
           49);
    }
    if (productVersion <= 0  ||  productVersion >= 10){
      throw new IllegalArgumentException
          ("productVersion " + productVersion + " out of range 1.." +
           9);
    }
  }

  /**
   * Makes sure that we are in the event thread, loads the
   * registration and either shows the registration window or, for a
   * full licence, calls the callback.
   */
  public static void checkLicence
      (int product, int productVersion, String appName, Callback callback)
  {
    checkProductRange(product, productVersion);

    // Off the event thread this posts itself and returns at once, so the callback later runs on
    // the event thread.
    if (!EventQueue.isDispatchThread()) {
      EventQueue.invokeLater
          (new CheckRunnable
              (product, productVersion, appName, callback));
      return;
    }
    assert EventQueue.isDispatchThread();
    try {
      // The store is opened before loadRegistration, whose trial check reads it. A missing file
      // exits with status 9.
      ResourceStore.openFile();
    } catch (FileNotFoundException exc) {
      JOptionPane.showMessageDialog(null,
          exc.getMessage(),
          "File not found", JOptionPane.ERROR_MESSAGE);
      System.exit(9);
    }
    LicenceState thisState = loadRegistration
        (product, productVersion, true);
    LicenceState prevState = findPreviousRegistration
        (product, productVersion);
    // Bring up the first page as required
    RegistrationWindow window = new RegistrationWindow
        (appName, thisState, prevState, callback);
    switch (thisState.status) {
      case 2:
        // Evaluation licence
        window.showPanel("remind");
        break;
      case 0:
        // No licence
        window.showPanel("eval1");
        break;
      case 3:
      case 5:
        window.showPanel("full1");
        break;
      case 4:
        // Full licence
        callback.finish(true);
        break;
      // Status 1 and any unknown status exit with status 9 and no message.
      default:
        System.exit(9);
    }
  }

  /**
   * Shows the full registration page for an evaluation licence, or
   * calls the callback at once when already fully registered.
   */
  public static void promptFullRegistration
      (int product, int productVersion, String appName, Callback callback)
  {
    checkProductRange(product, productVersion);

    if (!EventQueue.isDispatchThread()) {
      EventQueue.invokeLater
          (new DeferredCall
              (product, productVersion, appName, callback));
      return;
    }
    assert EventQueue.isDispatchThread();
    LicenceState thisState = loadRegistration
        (product, productVersion, true);
    if (thisState.status == 4) {
      callback.finish(true);
      return;
    } else if (thisState.status != 2) {
      System.exit(9);
    }
    LicenceState prevState = findPreviousRegistration
        (product, productVersion);
    RegistrationWindow window = new RegistrationWindow
        (appName, thisState, prevState, callback);
    window.showPanel("full1");
  }

  /**
   * Returns the registration details as lines of text.
   */
  public static String[] getRegistrationDetails
      (int product, int productVersion)
  {
    checkProductRange(product, productVersion);

    // This runs on the calling thread. With start true, an evaluation licence re-arms the trial
    // timer and adds another shutdown hook.
    LicenceState thisState = loadRegistration
        (product, productVersion, true);
    LicenceKey key = thisState.licence;
    if (thisState.status != 2  &&  thisState.status != 4)
      System.exit(9);
    String[] array =
        new String[thisState.status == 2
            ? 6 : 5];
    int k = 0;
    array[k++] = "Registration details:";
    array[k++] = "   Licence type: " +
        (thisState.status == 4 ?
             "Full" : "Evaluation");
    array[k++] = "   Reference: " + key.variant;
    array[k++] = "   User: " + thisState.registeredUser;
    array[k++] = "   Company: " + thisState.registeredCompany;
    if (thisState.status == 2) {
      array[k++] = "Registration will expire " +
          (key.daysLeft() <= 1 ?
               "today" : "in " + key.daysLeft() + " days");
    }
    assert k == array.length;
    return array;
  }
}

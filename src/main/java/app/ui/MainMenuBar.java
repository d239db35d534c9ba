/*
 * Builds the main window's menus and carries out the file jobs they start: opening and saving
 * settings as XML, and importing and exporting registers as CSV. chooseFile asks the user for a
 * file, and static methods here read or write it. Loading and importing parse and check everything
 * first, and report any fault in the status bar before anything is merged. Only then are results
 * merged through CycleControl and the tables, preference pages and status bar refreshed. CSV rows
 * follow the seven columns of CSV_HEADER, with fields quoted by quoteCsv and split by splitCsv.
 */
package app.ui;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import app.calc.CycleControl;
import app.calc.DataControl;
import app.calc.EventHub;
import app.calc.Register;
import app.calc.SlaveSettings;
import app.calc.SortedEntryList;
import app.config.ConfigHandler;
import app.config.XmlConfigWriter;
import app.convert.ConversionException;
import app.convert.ExpressionException;
import app.convert.RegexSyntaxException;
import app.convert.ValidationException;
import app.listeners.RunPropertyListener;
import app.model.SlaveModel;
import app.validate.Validator;

/**
 * The menus of the main window, and the file jobs they start: open and
 * save the settings as XML, import and export the registers of the
 * selected slave as CSV.
 */
public final class MainMenuBar extends JMenuBar implements ToggleTarget {

    /** The columns of a CSV file of registers. */
    private static final String CSV_HEADER = "Address,Name,Value,Type,Radix,RW,Statement";

    /**
     * The main window; frame below refers to the same object, typed as a JFrame for dialogs.
     */
    final FrontEnd host;
    final JFrame frame;
    final AppState settings;
    /**
     * The status bar, where every file job reports its faults and warnings.
     */
    final StatusBar messages;
    final ResourceBundle bundle;
    /**
     * There is a separate chooser per job, so each one keeps its own last directory.
     */
    final JFileChooser openChooser;
    final JFileChooser saveChooser;
    final JFileChooser importChooser;
    final JFileChooser exportChooser;
    /** The About box, built when it is asked for. */
    Window aboutDialog;
    /**
     * Kept so that setAllEnabled can switch open and import on and off.
     */
    private JMenuItem openItem;
    private JMenuItem importItem;

    MainMenuBar(FrontEnd host, AppState settings) {
        this.host = host;
        this.frame = host;
        this.settings = settings;
        this.messages = host.getStatusBar();
        this.bundle = AppState.getPrimaryBundle();
        ResourceBundle gui = AppState.getSecondaryBundle();
        String title = AppState.getAppName() + gui.getString("opensavetitle");
        openChooser = createChooser(title);
        saveChooser = createChooser(title);
        importChooser = createChooser(title);
        exportChooser = createChooser(title);

        // The dialog is registered with the application state here, because loadSettings and
        // importCsv later fetch it from there to reset its pages.
        PreferencesDialog prefs = new PreferencesDialog(frame, settings);
        settings.setPreferencesDialog(prefs);

        JMenu file = GuiFactory.createMenu(gui.getString("filemenu"), 'F');
        openItem = item(file, "fileopen_mi", "fileopen_tp", new OpenFileListener(this));
        item(file, "filesave_mi", "filesave_tp", new SaveXmlListener(this));
        importItem = item(file, "fileimportcsv_mi", "fileimportcsv_tp", new CsvImportListener(this));
        item(file, "fileexportcsv_mi", "fileexportcsv_tp", new ExportCsvListener(this));
        item(file, "fileexit_mi", "fileexit_tp", new ExitActionListener(this));
        add(file);

        JMenu sets = GuiFactory.createMenu(gui.getString("setsmenu"), 'S');
        item(sets, "setsedit_mi", "editpref_tp", new WindowRestoreListener(this, prefs));
        add(sets);

        JMenu view = GuiFactory.createMenu(gui.getString("viewmenu"), 'V');
        item(view, "viewtrace_mi", "viewtrace_tp", new ShowTraceListener(this));
        add(view);

        JMenu help = GuiFactory.createMenu(gui.getString("helpmenu"), 'H');
        item(help, "helpman_mi", null, new HelpActionListener(this));
        item(help, "helphowto_mi", null, new HowToHelpListener(this));
        item(help, "helpfaq_mi", null, new FaqHelpListener(this));
        item(help, "helpsim_mi", null, new ExamplesHelpListener(this));
        // The licence state is read only once, here, so the item does not change if the licence
        // changes later.
        JMenuItem register = GuiFactory.createMenuItem(gui.getString("helpreg_mi"), null, -1, null, null);
        register.addActionListener(new TraceMenuListener(this, register));
        register.setEnabled(!FrontEnd.isFullLicence());
        help.add(register);
        item(help, "helpabout_mi", null, new ShowWindowListener(this));
        add(help);

        EventHub.addListener(new RunPropertyListener(frame, this, AppState.getEventRegistry(), settings));
    }

    private static JFileChooser createChooser(String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        return chooser;
    }

    /**
     * A null tipKey gives the item no tool tip; each item gets exactly one listener.
     */
    private static JMenuItem item(JMenu menu, String key, String tipKey, EventListener listener) {
        ResourceBundle gui = AppState.getSecondaryBundle();
        JMenuItem item = GuiFactory.createMenuItem(gui.getString(key),
                tipKey == null ? null : gui.getString(tipKey), -1, null, new EventListener[] {listener});
        menu.add(item);
        return item;
    }

    /**
     * Asks the user for a file.
     *
     * @param chooser the chooser to show
     * @param save true to save to the file, false to read it
     * @return the file chosen, or null on cancel
     */
    final File chooseFile(JFileChooser chooser, boolean save) {
        // Cancel, close and error all give a result other than APPROVE_OPTION, and so return null.
        int result = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * Saves the settings, slaves and registers to an XML file.
     *
     * @throws ConversionException if the file cannot be written
     */
    final void saveTo(File file) throws ConversionException {
        String dtd = AppState.getDtdPath();
        try {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                // Only the DTD's file name is passed on. For "a/b/x.dtd" it is "x.dtd"; with no
                // '/', lastIndexOf gives -1 and the whole path is kept.
                new XmlConfigWriter(dtd.substring(dtd.lastIndexOf('/') + 1), out, settings).write();
            } finally {
                // Closing in finally releases the file even when writing fails.
                out.close();
            }
        } catch (IOException e) {
            // IO and SAX faults both become a ConversionException that carries only the message.
            throw new ConversionException(e.getMessage());
        } catch (SAXException e) {
            throw new ConversionException(e.getMessage());
        }
    }

    /**
     * Loads an XML settings file and merges it into the current settings;
     * on any fault the current settings stay and the fault is shown.
     */
    static void loadSettings(MainMenuBar owner, File file) {
        ConfigHandler handler = new ConfigHandler(owner.settings);
        XMLReader reader = AppState.getXmlReader();
        // The handler is also the error handler, so parse errors reach it as well as content.
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
        ArrayList slaveRegisters;
        try {
            InputSource source = new InputSource(new FileInputStream(file));
            // Setting the system id to the file's URI lets relative references in the XML, such as
            // its DTD, resolve against the file's own folder.
            source.setSystemId(file.toURI().toString());
            reader.parse(source);
            slaveRegisters = handler.getSlaveRegisters();
            // Each slave's list is sorted, then checked for duplicates, all before any state is
            // changed. A RegexSyntaxException here therefore aborts the load with the current
            // settings kept.
            for (int i = 0; i < slaveRegisters.size(); i++) {
                ((SortedEntryList) slaveRegisters.get(i)).sort();
                ((SortedEntryList) slaveRegisters.get(i)).checkDuplicates();
            }
        } catch (SAXParseException e) {
            // Parse errors give the line within the XML file; other faults give only the file
            // name.
            owner.messages.showMessage(file.getName() + " line " + e.getLineNumber() + ": " + e.getMessage());
            return;
        } catch (SAXException e) {
            owner.messages.showMessage(file.getName() + ": " + e.getMessage());
            return;
        } catch (IOException e) {
            owner.messages.showMessage(file.getName() + ": " + e.getMessage());
            return;
        } catch (RegexSyntaxException e) {
            owner.messages.showMessage(file.getName() + ": " + e.getMessage());
            return;
        }

        // Application order: common settings, then registers, then slave order, environment
        // registers and slave models. Only after that are the listeners and tables told.
        AppState.attachConfig(handler.getCommonSettings());
        CycleControl.mergeSlaves(slaveRegisters);
        SlaveSettings.reorderSlaves(handler.getSlaveSettings());
        if (AppState.isModMultiSim() && handler.getEnvRegisters() != null)
            DataControl.mergeEnvs(handler.getEnvRegisters());
        applyModels(owner.messages);
        AppState.getEventRegistry().fireChange("loadallitems", null, null);
        // Each loaded slave's table model is refreshed by its id, in slave order.
        for (int i = 0; i < SlaveSettings.getSlaveCount(); i++)
            FrontEnd.getRegisterModel(SlaveSettings.getSlave(i).getSlaveId()).fireTableDataChanged();
        owner.settings.getPreferencesDialog().resetPages();
        owner.messages.clearAsync();
        // Queued to run on the event thread after the events already pending.
        SwingUtilities.invokeLater(new StopTask(owner));
    }

    /**
     * Sets the address maps and word orders of the slave settings into the
     * slave models.
     */
    private static void applyModels(StatusBar status) {
        ArrayList models = SlaveSettings.copyModels();
        // A null copy leaves the current models in place.
        if (models == null)
            return;
        // Stops at the first slave that copySlave refuses. setModels is then not called, so either
        // all models change or none do.
        for (int i = 0; i < models.size(); i++)
            if (!SlaveEditor.copySlave(SlaveSettings.getSlave(i), (SlaveModel) models.get(i), status))
                return;
        SlaveSettings.setModels(models);
    }

    /**
     * Imports registers from a CSV file into the selected slave. A line
     * that does not hold a valid register refuses the whole file.
     */
    static void importCsv(MainMenuBar owner, File file) {
        short slaveId = SlaveSettings.getSelectedId();
        // An id of 0 is taken as no slave selected.
        if (slaveId == 0) {
            owner.messages.showMessage(owner.bundle.getString("illgnosel"));
            return;
        }
        SortedEntryList list = new SortedEntryList();
        list.setSlaveId(slaveId);
        // Only the last statement warning is kept and shown when the import ends.
        String warning = "";
        int lineNo = 1;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line = in.readLine();
                // The header must match exactly: there is no trimming, and case counts.
                if (line == null || !line.equals(CSV_HEADER))
                    throw new ValidationException("the first line must be " + CSV_HEADER);
                while ((line = in.readLine()) != null) {
                    lineNo++;
                    if (line.trim().equals(""))
                        continue;
                    String[] fields = splitCsv(line);
                    // Exactly seven fields. "1,a,2,int,10,true,x," splits into eight and is
                    // refused.
                    if (fields.length != 7)
                        throw new ValidationException("7 fields expected");
                    Register reg = new Register();
                    reg.setAddress(InputValidator.parseAddressWithPrefix(fields[0].trim()));
                    reg.setName(fields[1]);
                    // The type is set before radix and value, because both depend on it.
                    reg.setType(Validator.checkType(fields[3].trim()));
                    // Float registers ignore the Radix column and always use radix 10.
                    reg.setRadix(Validator.checkRadix(reg.getType().startsWith("float") ? "10" : fields[4].trim()));
                    reg.setValue(InputValidator.parseValue(fields[2].trim(), reg, reg.getRadix()));
                    reg.setWriteable(Validator.parseBoolean(fields[5].trim()));
                    reg.setSlaveId(slaveId);
                    try {
                        // A false result abandons the whole import, and nothing is merged.
                        if (!InputValidator.applyStatement(fields[6].trim(), owner.messages, slaveId, reg))
                            return;
                    } catch (ExpressionException e) {
                        // A faulty statement does not refuse the line: the register is still
                        // added, and only a warning is kept.
                        warning = "Line " + lineNo + ": " + e.getMessage();
                    }
                    list.addEntry(reg);
                }
            } finally {
                in.close();
            }
            // Sorting and the duplicate check run after the file is read. Their faults are
            // reported without a line number.
            list.sort();
            list.checkDuplicates();
        } catch (ValidationException e) {
            owner.messages.showMessage(file.getName() + " line " + lineNo + ": " + e.getMessage());
            return;
        } catch (RegexSyntaxException e) {
            owner.messages.showMessage(file.getName() + ": " + e.getMessage());
            return;
        } catch (IOException e) {
            owner.messages.showMessage(file.getName() + ": " + e.getMessage());
            return;
        }
        ArrayList slaves = new ArrayList();
        slaves.add(list);
        // The single list goes through the same merge as a settings load.
        CycleControl.mergeSlaves(slaves);
        FrontEnd.getRegisterModel(slaveId).fireTableDataChanged();
        owner.settings.getPreferencesDialog().resetPages();
        SwingUtilities.invokeLater(new StopTask(owner));
        // A warning replaces the usual clearing of the status bar.
        if (warning.equals(""))
            owner.messages.clearAsync();
        else
            owner.messages.showWarning(warning);
    }

    /**
     * Exports the registers of the selected slave to a CSV file.
     */
    static void exportCsv(MainMenuBar owner, File file) {
        try {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                out.println(CSV_HEADER);
                // The loop exports whatever registers CycleControl counts as active, and it
                // recounts them on every pass.
                for (int i = 0; i < CycleControl.countActiveRegisters(); i++) {
                    Register reg = CycleControl.getRegisterAt(i);
                    // Columns follow CSV_HEADER. Only name and statement can hold commas or
                    // quotes, so only they are quoted.
                    out.println(reg.getAddress() + "," + quoteCsv(reg.getName()) + ","
                            + InputValidator.formatValue(reg) + "," + reg.getType() + "," + reg.getRadix() + ","
                            + reg.isWriteable() + "," + quoteCsv(reg.getExpression()));
                }
            } finally {
                out.close();
            }
            // The status bar is cleared only when nothing threw.
            owner.messages.clearAsync();
        } catch (IOException e) {
            owner.messages.showMessage(file.getName() + ": " + e.getMessage());
        }
    }

    /** Quotes a CSV field that holds a comma, a quote or a line break. */
    private static String quoteCsv(String field) {
        // For example, a"b,c becomes "a""b,c": the field is wrapped in quotes and each quote
        // inside it is doubled.
        if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0)
            return field;
        return '"' + field.replace("\"", "\"\"") + '"';
    }

    /** Splits a CSV line into its fields, unquoting quoted ones. */
    private static String[] splitCsv(String line) {
        ArrayList fields = new ArrayList();
        StringBuffer field = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Inside quotes, a doubled quote yields one quote. The line "a""b",c splits into a"b
            // and c.
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append('"');
                i++;
            } else if (c == '"') {
                // Quotes only switch the quoted state and are never kept, so a"b" reads as ab.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added, so an empty line gives one empty field and a trailing
        // comma gives an empty last field.
        fields.add(field.toString());
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    /**
     * Fires the selected slave again, so that the tabs, tables and pages
     * follow it after a load.
     */
    final void pushSelection() {
        AppState.getEventRegistry().setSelected(SlaveSettings.getSelectedValue());
    }

    /** Enables the items that change the data: open and import. */
    public final void setAllEnabled(boolean enabled) {
        // Save and export stay enabled; only the items that replace data are switched.
        openItem.setEnabled(enabled);
        importItem.setEnabled(enabled);
    }

    /**
     * Nothing here is enabled by name.
     */
    public final void setEnabledNamed(String name, boolean enabled) {
    }

    public final void setEnabledFor(String action, boolean enabled) {
    }
}

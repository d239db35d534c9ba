package app.config;

import app.calc.ConnectionSettings;
import app.calc.Expression;
import app.calc.Register;
import app.calc.SortedEntryList;
import app.convert.ExpressionException;
import app.convert.ValidationException;
import app.convert.ValueParser;
import app.expr.ExpressionDefaults;
import app.ui.AppState;
import app.ui.InputValidator;
import app.validate.Validator;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds the connection and register configuration from XML. The layout it
 * expects is configuration, then commonsets (misc, socket, serial), slavesettings (slavesets with
 * slaveid, addmaps and bigvals), slaveregisters (slaveregs with slaveid and regs of reg) and
 * envregisters (envreg). Results are read through the getters after parsing.
 */
public final class ConfigHandler extends DefaultHandler {

    private String currentElement;

    /**
     * Text of the element being read. It is reset at each start and after each end, so a leaf's
     * value never includes text from siblings or the container.
     */
    private StringBuffer text = new StringBuffer();

    /**
     * Names of the open elements, root at the bottom. endElement reads the top two entries after
     * popping to find the parent and grandparent.
     */
    private Stack elementStack = new Stack();

    private AppState settings;

    private ConnectionSettings commonSettings, slaveSettings;

    private SortedEntryList slaveRegisters;

    private ArrayList slaveRegisterList;

    private ArrayList slaveSettingsList;

    private Register register, envRegister;

    private ArrayList envRegisterList;

    /**
     * Set by the parser. Used so each SAXParseException raised here reports the document position.
     */
    private Locator locator;

    public ConfigHandler(AppState settings) {
        super();

        this.settings = settings;

    } // End constructor

    /**
     * Rethrowing makes every warning abort the parse, just like an error.
     */
    @Override
    public final void warning(SAXParseException se)
            throws SAXParseException {

        throw se;

    } // End warning

    /**
     * Drops partial results so the getters return null after a failed parse, then aborts.
     */
    @Override
    public final void error(SAXParseException se)
            throws SAXParseException {

        // Clear all temporary resources
        this.text.replace(0, this.text.length(), "");
        this.commonSettings = null;
        this.slaveSettingsList = null;
        this.slaveRegisterList = null;
        this.envRegisterList = null;

        throw se;

    } // End error

    @Override
    public final void setDocumentLocator(Locator l) {

        this.locator = l;

    } // End setDocumentLocator

    @Override
    public final void startElement(String uri, String locName, String qName,
            Attributes attrs) {

        // Get the current element name
        String element = locName;
        // The local name is empty when the parser is not namespace aware, so the qualified name is
        // used instead.
        if ("".equals(locName)) {
            element = qName;
        } // End if

        // Clear text buffer
        this.text.replace(0, this.text.length(), "");

        // Save the current element name
        // and push onto the stack
        this.elementStack.push(element);

        if (element.equals("commonsets")) {
            this.commonSettings = new ConnectionSettings();
        } // End if
        else if (element.equals("slavesettings")) {
            this.slaveSettingsList = new ArrayList();
        } // End else if
        else if (element.equals("slaveregisters")) {
            this.slaveRegisterList = new ArrayList();
        } // End else if
        else if (element.equals("envregisters")) {
            // Environment registers are collected only in multi-sim mode. Otherwise the list stays
            // null and the envreg branches below do nothing.
            if (AppState.isModMultiSim()) {
                this.envRegisterList = new ArrayList();
            } // End if
        } // End else if

        else if (element.equals("misc")) {
            this.currentElement = element;
        } // End else if
        else if (element.equals("socket")) {
            this.currentElement = element;
        } // End else if
        else if (element.equals("serial")) {
            this.currentElement = element;
        } // End else if

        else if (element.equals("slavesets")) {
            this.slaveSettings = new ConnectionSettings();
            this.currentElement = element;
        } // End else if
        else if (element.equals("slaveregs")) {
            this.slaveRegisters = new SortedEntryList();
            this.currentElement = element;
        } // End else if

        else if (element.equals("envreg")) {
            // Outside multi-sim mode no Register is made, and the end-side code is guarded by the
            // same check, so the null is never touched.
            if (AppState.isModMultiSim()) {
                this.envRegister = new Register();
                this.currentElement = element;
            } // End if
        } // End else if
        else if (element.equals("addmaps")) {
            this.currentElement = element;
        } // End else if
        else if (element.equals("bigvals")) {
            this.currentElement = element;
        } // End else if

        else if (element.equals("regs")) {
            this.currentElement = element;
        } // End else if
        else if (element.equals("reg")) {
            this.register = new Register();
            this.currentElement = element;
        } // End else if

    } // End startElement

    /**
     * Runs once the element's text is complete. After the pop, currentElement becomes the ended
     * element's parent and parentElement its grandparent, so every case below is keyed on
     * grandparent, then parent, then the ended element. For example, ending sockport inside socket
     * inside commonsets gives parent "socket" and grandparent "commonsets", which routes to
     * setSocketSetting.
     */
    @Override
    public final void endElement(String uri, String locName, String qName)
            throws SAXParseException {

        // Get the current element name
        String element = locName;
        if ("".equals(locName)) {
            element = qName;
        } // End if

        // Get the most recent element
        // and pop from the stack since
        // we're done with this element
        this.elementStack.pop();

        // Get the parent element
        String parentElement = "";

        // Quietly replace current element
        // with previous element for later use
        try {
            // This overwrites whatever startElement stored, so currentElement always names the
            // parent of the element just closed.
            this.currentElement = (String) this.elementStack.peek();
        } // End try
        catch (EmptyStackException ese) {
            // Only the root's end leaves the stack empty. Returning here skips the buffer reset,
            // which is harmless because nothing follows the root.
            return;
        } // End catch

        // Get the "grandparent" as well
        if (this.elementStack.size() > 1) {
            parentElement = (String) this.elementStack.get(
                    this.elementStack.size() - 2);
        } // End if

        // Trim extraneous blank space
        String value = this.text.toString().trim();

        // An empty grandparent means the ended element sat directly under the root, so there is
        // nothing to store.
        if (parentElement.equals("")) {
            // Root element
        } // End if
        else if (parentElement.equals("configuration")) {
            // Top level; i.e. parent of parent is root
            if (this.currentElement.equals("slavesettings")) {
                if (element.equals("slavesets")) {
                    // A slavesets block is added when it closes, after its slaveid, addmaps and
                    // bigvals children have filled it.
                    this.slaveSettingsList.add(this.slaveSettings);
                } // End if
            } // End if
            else if (this.currentElement.equals("slaveregisters")) {
                if (element.equals("slaveregs")) {
                    // A slaveregs block is added when it closes, with all its regs already added.
                    this.slaveRegisterList.add(this.slaveRegisters);
                } // End if
            } // End else if
            else if (this.currentElement.equals("envregisters")) {
                if (AppState.isModMultiSim()) {
                    if (element.equals("envreg")) {
                        this.envRegisterList.add(this.envRegister);
                    } // End if
                } // End if
            } // End else if
            else if (this.currentElement.equals("commonsets")) {
            } // End else if
        } // End else if
        else if (parentElement.equals("commonsets")) {
            if (this.currentElement.equals("misc")) {
                this.setCommonSetting(element, value);
            } // End if
            else if (this.currentElement.equals("socket")) {
                this.setSocketSetting(element, value);
            } // End else if
            else if (this.currentElement.equals("serial")) {
                this.setSerialSetting(element, value);
            } // End else if
        } // End else if
        else if (parentElement.equals("envregisters")) {
            if (AppState.isModMultiSim()) {
                if (this.currentElement.equals("envreg")) {
                    this.setEnvRegisterField(element, value);
                } // End if
            } // End if
        } // End else if
        else if (parentElement.equals("slavesettings")) {
            if (this.currentElement.equals("slavesets")) {
                if (element.equals("slaveid")) {
                    this.setSlaveId(value, this.slaveSettings);
                } // End if
                else if (element.equals("addmaps")) {
                } // End else if
                else if (element.equals("bigvals")) {
                } // End else if
            } // End if
        } // End else if

        else if (parentElement.equals("slaveregisters")) {
            if (this.currentElement.equals("slaveregs")) {
                if (element.equals("slaveid")) {
                    this.setSlaveId(value, this.slaveRegisters);
                } // End if
                else if (element.equals("regs")) {
                } // End else if
            } // End if
        } // End else if
        else if (parentElement.equals("slavesets")) {
            if (this.currentElement.equals("addmaps")) {
                this.setSlaveMemoryMap(element, value);
            } // End if
            else if (this.currentElement.equals("bigvals")) {
                this.setSlaveFlags(element, value);
            } // End else if
        } // End else if
        else if (parentElement.equals("slaveregs")) {
            if (this.currentElement.equals("regs")) {
                // Each reg is added when it closes, after all its fields were set through the regs
                // case below, so a field must not follow its closing tag.
                this.slaveRegisters.addEntry(this.register);
            } // End if
        } // End else if
        else if (parentElement.equals("regs")) {
            if (this.currentElement.equals("reg")) {
                this.setRegisterField(element, value);
            } // End if
        } // End else if

        // Quietly empty buffer
        this.text.replace(0, this.text.length(), "");

    } // End endElement

    /**
     * The parser may split one text node across several calls, so text is appended rather than
     * replaced.
     */
    @Override
    public final void characters(char[] ch, int start, int length) {

        // Get text placed between tags
        this.text.append(ch, start, length);

    } // End characters

    /**
     * Fields of one envreg, only called in multi-sim mode. Any ValidationException becomes a
     * SAXParseException at the current position. Unknown field names are ignored.
     */
    private void setEnvRegisterField(String fieldName, String fieldValue)
            throws SAXParseException {

        // Trim extraneous blank space from both sides
        fieldValue = fieldValue.trim();

        try {
            if (fieldName.equals("name")) {
                InputValidator.validateName(fieldValue);
                this.envRegister.setName(fieldValue);
            } // End if
            else if (fieldName.equals("type")) {
                Validator.checkType(fieldValue);
                this.envRegister.setType(fieldValue.intern());
            } // End else if
            else if (fieldName.equals("radix")) {
                Validator.checkRadix(fieldValue);
                this.envRegister.setRadix(fieldValue.intern());
            } // End else if
            else if (fieldName.equals("val")) {
                // The type and radix read earlier for this envreg are used here, so type and radix
                // must come before val. The register holds the raw double during the checks, and
                // the stored value is the one re-parsed by parseValue with "10".
                double value = Validator.parseDoubleStrict(fieldValue);

                this.envRegister.setValue(value);
                InputValidator.validateType(this.envRegister.getType(),
                        this.envRegister);

                int radix = Integer.parseInt(this.envRegister.getRadix());
                ValueParser.checkSignedRange(value, this.envRegister.getType(),
                        radix);

                InputValidator.formatValue(this.envRegister);

                value = InputValidator.parseValue(fieldValue,
                        this.envRegister, "10");

                // Finally set our value
                this.envRegister.setValue(value);
            } // End else if
            else if (fieldName.equals("expr")) {
                // An empty expr gives a null expression. A lookup that throws ExpressionException
                // falls back to the default expression instead of failing the parse. Environment
                // registers look up with slave id 0.
                Expression e;

                try {
                    if (fieldValue.equals("")) {
                        e = null;
                    } else {
                        e = InputValidator.lookupStatement(fieldValue, (short) 0);
                    }
                } // End try
                catch (ExpressionException ee) {
                    e = ExpressionDefaults.defaultExpression();
                } // End catch

                // Finally set our expression
                if (fieldValue.equals("")) {
                    this.envRegister.setExpressionName(fieldValue.intern());
                } // End if
                else {
                    this.envRegister.setExpressionName(
                            AppState.findRegisterName(fieldValue));
                } // End else

                this.envRegister.setExpression(e);
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + fieldValue + "]",
                    this.locator);
        } // End catch

    } // End setEnvRegisterField

    /**
     * Fields of one reg inside regs. Any ValidationException becomes a SAXParseException at the
     * current position. Unknown field names are ignored.
     */
    private void setRegisterField(String fieldName, String fieldValue)
            throws SAXParseException {

        // Trim extraneous blank space from both sides
        fieldValue = fieldValue.trim();

        try {
            if (fieldName.equals("addr")) {
                int address =
                        InputValidator.parseAddressWithPrefix(fieldValue);
                this.register.setAddress(address);
            } // End if
            else if (fieldName.equals("name")) {
                if (fieldValue.equals("")) {
                    this.register.setName(fieldValue.intern());
                } // End if
                else {
                    this.register.setName(fieldValue);
                } // End else
            } // End else if
            else if (fieldName.equals("type")) {
                Validator.checkType(fieldValue);
                this.register.setType(fieldValue.intern());
            } // End else if
            else if (fieldName.equals("radix")) {
                Validator.checkRadix(fieldValue);
                this.register.setRadix(fieldValue.intern());
            } // End else if
            else if (fieldName.equals("val")) {
                // The type and radix read earlier for this reg are used here, so type and radix
                // must come before val. The register holds the raw double during the checks, and
                // the stored value is the one re-parsed by parseValue with "10".
                double value = Validator.parseDoubleStrict(fieldValue);

                this.register.setValue(value);
                InputValidator.validateType(this.register.getType(),
                        this.register);

                int radix = Integer.parseInt(this.register.getRadix());
                ValueParser.checkSignedRange(value, this.register.getType(),
                        radix);

                InputValidator.formatValue(this.register);

                value = InputValidator.parseValue(fieldValue,
                        this.register, "10");

                // Finally set our value
                this.register.setValue(value);
            } // End else if
            else if (fieldName.equals("writeable")) {
                boolean value = Validator.parseBoolean(fieldValue);

                this.register.setWriteable(value);
            } // End else if
            else if (fieldName.equals("expr")) {
                // An empty expr gives a null expression. A lookup that throws ExpressionException
                // falls back to the default expression instead of failing the parse.
                Expression e;
                try {
                    if (fieldValue.equals("")) {
                        e = null;
                    } // End if
                    else {
                        // Uses the slave id of the enclosing slaveregs, so slaveid must come
                        // before regs in the document for this to be that block's id.
                        e = InputValidator.lookupStatement(fieldValue,
                                this.slaveRegisters.getSlaveId());
                    } // End else

                } // End try
                catch (ExpressionException ee) {
                    e = ExpressionDefaults.defaultExpression();
                } // End catch

                // Finally set our expression
                if (fieldValue.equals("")) {
                    this.register.setExpressionName(fieldValue.intern());
                } // End if
                else {
                    this.register.setExpressionName(
                            AppState.findRegisterKey(fieldValue));
                } // End else

                this.register.setExpression(e);
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + fieldValue + "]",
                    this.locator);
        } // End catch

    } // End setRegisterField

    /**
     * object is either a ConnectionSettings or a SortedEntryList. Any other type fails the cast.
     * The id must parse within the range parseOneTo255 accepts, otherwise parsing stops with the
     * position and the ValidationException as cause.
     */
    private void setSlaveId(String slaveId, Object object)
            throws SAXParseException {

        try {
            short value = InputValidator.parseOneTo255(slaveId);

            if (object instanceof ConnectionSettings) {
                ((ConnectionSettings) object).setSlaveId(value);
            } // End if
            else {
                ((SortedEntryList) object).setSlaveId(value);
            } // End else

        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + slaveId + "]",
                    this.locator, ve);
        } // End catch

    } // End setSlaveId

    /**
     * All three flags are stored as Boolean under their own element name. Unknown names are
     * ignored.
     */
    private void setSlaveFlags(String flagName, String flagValue)
            throws SAXParseException {

        try {
            if (flagName.equals("littleendian")) {
                boolean value = Validator.parseBoolean(flagValue);
                this.slaveSettings.setSetting(flagName, new Boolean(value));
            } // End if
            else if (flagName.equals("wordregs")) {
                boolean value = Validator.parseBoolean(flagValue);
                this.slaveSettings.setSetting(flagName, new Boolean(value));
            } // End else if
            else if (flagName.equals("wordcount")) {
                boolean value = Validator.parseBoolean(flagValue);
                this.slaveSettings.setSetting(flagName, new Boolean(value));
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + flagValue + "]",
                    this.locator);
        } // End catch

    } // End setSlaveFlags

    /**
     * Base entries are parsed with parseIntAddress and size entries with parseAddress. Unknown
     * names are ignored.
     */
    private void setSlaveMemoryMap(String mapName, String mapValue)
            throws SAXParseException {

        try {
            if (mapName.equals("byteswap")) {
                boolean value = Validator.parseBoolean(mapValue);
                this.slaveSettings.setSetting(mapName, new Boolean(value));
            } // End if
            else if (mapName.equals("hbase")) {
                int value = InputValidator.parseIntAddress(mapValue);
                this.slaveSettings.setSetting("hbase", new Integer(value));
            } // End else if
            else if (mapName.equals("hsize")) {
                int value = InputValidator.parseAddress(mapValue);
                this.slaveSettings.setSetting("hsize", new Integer(value));
            } // End else if
            else if (mapName.equals("ibase")) {
                int value = InputValidator.parseIntAddress(mapValue);
                this.slaveSettings.setSetting("ibase", new Integer(value));
            } // End else if
            else if (mapName.equals("isize")) {
                int value = InputValidator.parseAddress(mapValue);
                this.slaveSettings.setSetting("isize", new Integer(value));
            } // End else if
            else if (mapName.equals("cbase")) {
                int value = InputValidator.parseIntAddress(mapValue);
                this.slaveSettings.setSetting("cbase", new Integer(value));
            } // End else if
            else if (mapName.equals("csize")) {
                int value = InputValidator.parseAddress(mapValue);
                this.slaveSettings.setSetting("csize", new Integer(value));
            } // End else if
            else if (mapName.equals("dbase")) {
                int value = InputValidator.parseIntAddress(mapValue);
                this.slaveSettings.setSetting("dbase", new Integer(value));
            } // End else if
            else if (mapName.equals("dsize")) {
                int value = InputValidator.parseAddress(mapValue);
                this.slaveSettings.setSetting("dsize", new Integer(value));
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + mapValue + "]",
                    this.locator);
        } // End catch

    } // End setSlaveMemoryMap

    /**
     * Interface and packet types must match exactly, case included, and are stored as strings. Any
     * other value, or a bad run interval or trace flag, stops parsing at the current position.
     */
    private void setCommonSetting(String settingName, String settingValue)
            throws SAXParseException {

        try {
            if (settingName.equals("interfacetype")) {
                boolean valid = false;

                if (settingValue.equals("Socket")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("Serial")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid interface type: [" + settingValue + "]");
                } // End else
            } // End if
            else if (settingName.equals("packettype")) {
                boolean valid = false;

                if (settingValue.equals("TCP")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("RTU")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("ASCII")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid packet type: [" + settingValue + "]");
                } // End else
            } // End else if
            else if (settingName.equals("runinterval")) {
                double value = InputValidator.parseRunInterval(settingValue);
                this.commonSettings.setSetting(settingName, new Double(value));
            } // End else if
            else if (settingName.equals("enabletrace")) {
                boolean value = Validator.parseBoolean(settingValue);
                this.commonSettings.setSetting(settingName, new Boolean(value));
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + settingValue + "]",
                    this.locator);
        } // End catch

    } // End setCommonSetting

    /**
     * The host is stored as given. The port must pass parsePort.
     */
    private void setSocketSetting(String settingName, String settingValue)
            throws SAXParseException {

        try {
            if (settingName.equals("sockhost")) {
                this.commonSettings.setSetting(settingName, settingValue);
            } // End if
            else if (settingName.equals("sockport")) {
                int value = InputValidator.parsePort(settingValue);
                this.commonSettings.setSetting(settingName, new Integer(value));
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + settingValue + "]",
                    this.locator);
        } // End catch

    } // End setSocketSetting

    /**
     * Speed, parity, data bits, stop bits and RTS are checked against fixed exact-match lists and
     * stored as the original strings, not numbers. For example, "9600" passes, but "9600.0" or
     * "9601" stops parsing.
     */
    private void setSerialSetting(String settingName, String settingValue)
            throws SAXParseException {

        try {
            if (settingName.equals("serport")) {
                this.commonSettings.setSetting(settingName, settingValue);
            } // End if
            else if (settingName.equals("speed")) {
                boolean valid = false;

                if (settingValue.equals("1200")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("2400")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("4800")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("9600")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("19200")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("38400")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("57600")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("115200")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid speed: [" + settingValue + "]");
                } // End else
            } // End else if
            else if (settingName.equals("parity")) {
                boolean valid = false;

                if (settingValue.equals("None")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("Odd")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("Even")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid parity value: [" + settingValue + "]");
                } // End else
            } // End else if
            else if (settingName.equals("data")) {
                boolean valid = false;

                if (settingValue.equals("7")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("8")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid data bit value: [" + settingValue + "]");
                } // End else
            } // End else if
            else if (settingName.equals("stop")) {
                boolean valid = false;

                if (settingValue.equals("1")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("2")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid stop bit value : [" + settingValue + "]");
                } // End else
            } // End else if
            else if (settingName.equals("rts")) {
                boolean valid = false;

                if (settingValue.equals("High")) {
                    valid = true;
                } // End if
                else if (settingValue.equals("Flow Control")) {
                    valid = true;
                } // End else if
                else if (settingValue.equals("RS485")) {
                    valid = true;
                } // End else if

                if (valid) {
                    this.commonSettings.setSetting(settingName, settingValue);
                } // End if
                else {
                    throw new ValidationException(
                            "Invalid RTS value: [" + settingValue + "]");
                } // End else
            } // End else if
        } // End try
        catch (ValidationException ve) {
            throw new SAXParseException("Invalid value [" + settingValue + "]",
                    this.locator);
        } // End catch

    } // End setSerialSetting

    /////////////////////////////////////////////////////
    /////               Get Methods                 /////
    /////////////////////////////////////////////////////

    public final ConnectionSettings getCommonSettings() {
        // Null until a commonsets element was read, or after a parse error.
        return this.commonSettings;
    } // End getCommonSettings

    /**
     * Null if no slaveregisters element was read.
     */
    public final ArrayList getSlaveRegisters() {
        return this.slaveRegisterList;
    } // End getSlaveRegisters

    /**
     * Null if no slavesettings element was read.
     */
    public final ArrayList getSlaveSettings() {
        return this.slaveSettingsList;
    } // End getSlaveSettings

    /**
     * Null outside multi-sim mode or without an envregisters element.
     */
    public final ArrayList getEnvRegisters() {
        return this.envRegisterList;
    } // End getEnvRegisters

} // End ConfigHandler

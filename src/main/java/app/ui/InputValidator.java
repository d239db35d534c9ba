package app.ui;

import java.util.ResourceBundle;

import app.calc.Expression;
import app.calc.ConnectionSettings;
import app.calc.Register;
import app.convert.ConversionException;
import app.convert.ExpressionException;
import app.convert.ParseException;
import app.convert.ValidationException;
import app.convert.ValueParser;
import app.expr.ExpressionDefaults;
import app.modbus.error.ExtractionException;
import app.validate.Validator;

/**
 * Helper class for validating user input.
 * Detect invalid input and report this to the {@code StatusBar}.
 * Validate user input which is passed on to {@code ConnectionSettings}, {@code Register}, {@code SlaveSettings} and the configuration store.
 * <ul>
 * <li>{@code applyAddressLabel} &nbsp;&nbsp; Set the register value from the given address text.</li>
 * <li>{@code applyName} &nbsp;&nbsp; Apply a register name to the current register.</li>
 * <li>{@code applyPortNumber} &nbsp;&nbsp; Apply the given port to preferences.</li>
 * <li>{@code applyStatement} &nbsp;&nbsp; Set the statement of the current register from the given text.</li>
 * <li>{@code applySlaveId} &nbsp;&nbsp; Add a slave with the given SlaveID to the simulation.</li>
 * <li>{@code applyRunInterval} &nbsp;&nbsp; Apply changes to the run interval.</li>
 * <li>{@code applyType} &nbsp;&nbsp; Convert this register to a float or an integer.</li>
 * <li>{@code parseValue} &nbsp;&nbsp; Parse a value of the current register.</li>
 * <li>{@code formatValue} &nbsp;&nbsp; Convert values to strings and pad based on radix.</li>
 * <li>{@code lookupStatement} &nbsp;&nbsp; Retrieve or parse a statement.</li>
 * <li>{@code parseAddress} &nbsp;&nbsp; Validate the given persistent register address.</li>
 * <li>{@code parseAddressWithPrefix} &nbsp;&nbsp; Validate integer address values.</li>
 * <li>{@code parseIntAddress} &nbsp;&nbsp; Validate the given integer address.</li>
 * <li>{@code parsePort} &nbsp;&nbsp; Validate a socket port.</li>
 * <li>{@code parseOneTo255} &nbsp;&nbsp; Validate the given Slave ID.</li>
 * <li>{@code parseQuantity} &nbsp;&nbsp; Parse a quantity for the current register.</li>
 * <li>{@code parseRunInterval} &nbsp;&nbsp; Validate the given run interval.</li>
 * <li>{@code setValueFromText} &nbsp;&nbsp; Set the value from the given input box.</li>
 * <li>{@code storeRegisterValue, storeRegisterIntValue} &nbsp;&nbsp; Validate and store given register settings.</li>
 * <li>{@code validateName} &nbsp;&nbsp; Validate a register name.</li>
 * <li>{@code validateType} &nbsp;&nbsp; Validate changes to a register type field.</li>
 * </ul>
 *
 */
public class InputValidator {
    private static ResourceBundle bundle = AppState.getPrimaryBundle();
    /**
     * Indexed by the fieldNum argument of storeRegisterValue and storeRegisterIntValue, so valid
     * indices are 0 to 9 and this order must match the callers' field numbers. A missing key makes
     * ResourceBundle throw while this class initializes.
     */
    private static String[] fieldLabels = new String[] {
        AppState.getSecondaryBundle().getString("slaveid_t"),
        AppState.getSecondaryBundle().getString("holdb_t"),
        AppState.getSecondaryBundle().getString("holdn_t"),
        AppState.getSecondaryBundle().getString("inputb_t"),
        AppState.getSecondaryBundle().getString("inputn_t"),
        AppState.getSecondaryBundle().getString("discb_t"),
        AppState.getSecondaryBundle().getString("discn_t"),
        AppState.getSecondaryBundle().getString("coilb_t"),
        AppState.getSecondaryBundle().getString("coiln_t"),
        AppState.getSecondaryBundle().getString("cdswap_t")
    };


    /**
     * Validate the given persistent register address.
     * This function is used to validate settings that will be stored persistently.
     * @param input  address represented as a string.
     * @return the address value parsed from the given text.
     * @throws ValidationException if the parsing or range checking fails.
     */
    public static int parseAddress(String input) throws ValidationException {
        // A parse failure is replaced by the generic range message, so the strict parser's own
        // text never reaches the caller.
        int addr;
        try {
            addr = Validator.parseIntStrict(input);
        } catch (ValidationException ve) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 0 + " - " + 65536);
        }

        // Out-of-range values fail here with checkIntRange's own message, not the one built above.
        Validator.checkIntRange(addr, 0, 65536);
        return addr;
    }

    /**
     * Validate the given integer address.
     * This function is used to validate settings that will be stored persistently.
     * @param input   address represented as a string.
     * @return the address value parsed from the given text.
     * @throws ValidationException if the parsing or range checking fails.
     */
    public static int parseIntAddress(String input) throws ValidationException {
        int addrInt;
        try {
            addrInt = Validator.parseIntStrict(input);
        } catch (ValidationException ve) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 0 + " - " + Integer.MAX_VALUE);
        }

        Validator.checkIntRange(addrInt, 0, Integer.MAX_VALUE);
        return addrInt;
    }


    /**
     * Validate a socket port, 1 - 65535.
     * This function is used to validate settings that will be stored persistently.
     * @param input  port represented as a string.
     * @return the port parsed from the given text.
     * @throws ValidationException if the parsing or range checking fails.
     */
    public static int parsePort(String input) throws ValidationException {
        // Zero is rejected, so only ports 1 to 65535 pass.
        int addrInt;
        try {
            addrInt = Validator.parseIntStrict(input);
        } catch (ValidationException ve) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 1 + " - " + 65535);
        }

        Validator.checkIntRange(addrInt, 1, 65535);
        return addrInt;
    }


    /**
     * Validate a one-based value in the range 1 - 65536.
     * @param input  value represented as a string.
     * @return the value parsed from the given text.
     * @throws ValidationException if the parsing or range checking fails.
     */
    private static int parseOneBasedAddress65536(String input) throws ValidationException {
        // Used by parseQuantity; being one-based, a quantity of zero is rejected.
        int addr;
        try {
            addr = Validator.parseIntStrict(input);
        } catch (ValidationException ve) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 1 + " - " + 65536);
        }

        Validator.checkIntRange(addr, 1, 65536);
        return addr;
    }

    
    /**
     * Parse a value of the current {@code Register}.
     * @param input  value to parse.
     * @param reg  register whose type the value has
     * @param radix radix of value
     * @return the value parsed from the given text.
     * @throws ValidationException if parsing fails.
     */
    public static double parseValue(String input, Register reg, String radix) throws ValidationException {
        double val = 0;
            
        try {
            // ParseException is turned into ValidationException with only its message, so callers
            // handle one exception type.
            val = ValueParser.parseValue(reg, input, radix);
        } catch (ParseException pe) {
            throw new ValidationException(pe.getMessage());
        }
        return val;
    }


    /**
     * Validate integer address values.
     * This function is used for validating settings that will not be stored persistently.
     * Error messages are prefixed with "Address: ".
     * @param input  address represented as a string.
     * @return the address value parsed from the given text.
     * @throws ValidationException if the parsing or range checking fails.
     */
    public static int parseAddressWithPrefix(String input) throws ValidationException {
        // Unlike parseIntAddress, range failures are caught too, so both error paths carry the
        // "Address: " prefix.
        int addr;
        try {
            addr = Validator.parseIntStrict(input);
        } catch (ValidationException ve) {
            throw new ValidationException("Address: " + AppState.getPrimaryBundle().getString("num_range") + 0 + " - " + Integer.MAX_VALUE);
        }

        try {
            Validator.checkIntRange(addr, 0, Integer.MAX_VALUE);
        } catch (ValidationException ve) {
            throw new ValidationException("Address: " + ve.getMessage());
        }

        return addr;
    }


    /**
     * Retrieve or parse a statement.
     * Retrieve an existing {@code Expression} or create a new {@code Expression} for this statement.
     * @param value  text of the statement.
     * @param masterID  non-zero if this is not the server.
     * @return the register for this SlaveID.
     * @throws ValidationException if invalid expression found.
     * @throws ExpressionException when a register expression can't be parsed.
     */
    public static Expression lookupStatement(String value, short masterID) throws ValidationException, ExpressionException {
        // Callers must filter out empty text first; applyStatement does.
        assert(!value.equals(""));
        Expression regValue;

        // SLAVE MODE.
        // look it up in the global registry.
        if (masterID == 0) {
            // masterID zero treats the text as a key, any other value as a name; storeSlaveValue
            // uses the same split, so later calls find what was cached.
            regValue = AppState.getRegisterByKey(value);
        }
        else {
            regValue = AppState.getRegisterByName(value);
        }

        // A cached expression is returned without parsing again.
        if (regValue != null) {
            return regValue;
        }

        try {
            // first check for known default registers.
            // SLAVE MODE = look it up by key.
            regValue = ExpressionDefaults.parseStatement(value, (masterID == 0), masterID);
            // Cached under the exact text, so a second call with identical text returns this same
            // instance.
            storeSlaveValue((masterID == 0), value, regValue);
        }
        catch (ConversionException ce) {
            // Conversion errors are not cached, so the next call with the same text parses again.
            throw new ValidationException(ce.getMessage(), ce);
        }
        catch (ExpressionException ee) {
            // if this error happens, the register expression has to be set
            // to the default expression.
            storeSlaveValue((masterID == 0), value, ExpressionDefaults.defaultExpression());

            // The default is cached under the failing text, so a repeat call with that text
            // returns the default and does not throw.
            throw ee;
        }

        return regValue;
    }


    /**
     * Add the given register to the appropriate register table based on mode.
     * @param master  true if it's a register key, false if it's a register name.
     * @param value  text under which the register is stored.
     * @param regValue  register expression to store.
     */
    private static void storeSlaveValue(boolean master, String value, Expression regValue) {
        if (master) {
            AppState.putRegisterByKey(value, regValue);
        } else {
            AppState.putRegisterByName(value, regValue);
        }
    }


    /**
     * Validate the given {@code SlaveID}.
     * @param input  {@code SlaveID} as a string
     * @return the SlaveID as a {@code Short}.
     * @throws ValidationException if the Slave ID is out of range.
     */
    public static short parseOneTo255(String input) throws ValidationException {
        short   addrInt;
        try {
            // Text outside the short range fails in the parser and gets the 1 - 255 message; a
            // short such as 0 or 300 fails in checkIntRange with that method's message.
            addrInt = Validator.parseShortStrict(input);
        } catch (ValidationException ve) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 1 + " - " + 255);
        }

        Validator.checkIntRange(addrInt, 1, 255);
        return addrInt;
    }


    /**
     * Validate the given run interval.
     * Run intervals are between 1 millisecond and 60 seconds.
     * @param text  new run interval as a string.
     * @return the given string as a double.
     * @throws ValidationException if the parsing or range checking fails.
     */
    public static double parseRunInterval(String text) throws ValidationException
    {
        // The unit is seconds: 0.001 is one millisecond and 60.0 one minute.
        double interval;
        try {
            interval = Validator.parseDoubleStrict(text);
        } catch (ValidationException ve) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 0.001 + " - " + 60.0);
        }

        // Checked here directly because checkIntRange takes ints; both ends are inclusive, so
        // 0.001 and 60.0 pass.
        if (interval < 0.001 || interval > 60.0) {
            throw new ValidationException(AppState.getPrimaryBundle().getString("num_range") + 0.001 + " - " + 60.0);
        }

        return interval;
    }


    /**
     * Validate changes to a register type field.
     * Check that the current value of the {@code Register} fits a 16-bit or 32-bit integer type.
     * @param value  type to change to as a string.
     * @param reg  register whose value is checked.
     * @throws ValidationException if the {@code Register} is not a valid target.
     * @return the given type string.
     */
    public static String validateType(String value, Register reg) throws ValidationException
    {
        boolean error = false;

        try {
          double oldval = reg.getValue();

          // int16 accepts the union of the signed and unsigned ranges, -32768 to 65535, so a value
          // held in either form is kept. For example, 70000 fails here but passes int32.
          if (value.equals("int16")) {
              if (oldval < (double)Short.MIN_VALUE || oldval > 65535.0 || Double.isNaN(oldval)) {
                error = true;
              }
          }
          else if (value.equals("int32")) {
            // Likewise -2147483648 to 4294967295 for int32. NaN compares false with every bound,
            // hence its separate test.
            if (oldval < (double)Integer.MIN_VALUE || oldval > 4294967295.0 || Double.isNaN(oldval)) {
                error = true;
              }
          }
          // float32 and float64 values are not range checked

          if (error) {
              // Thrown and caught within this method only to become a ValidationException. Type
              // strings other than int16 and int32 are never range checked.
              throw new ParseException(AppState.getPrimaryBundle().getString("typeval"));
          }
        }
        catch (ParseException pe) {
            throw new ValidationException(pe.getMessage());
        }

        return value;
      }


    /**
     * Validate a register name.
     * @param value  register name.
     * @return the input string if it's a valid value.
     * @throws ValidationException if validation fails.
     */
     public static String validateName(String value) throws ValidationException {
          // An empty name gets its own message before checkLetters runs.
          if (value.equals("")) {
              throw new ValidationException(AppState.getPrimaryBundle().getString("str_name"));
          }

          Validator.checkLetters(value);

          return value;
     }


    /**
     * Apply changes to the selected register type value.
     * Change a {@code Register} to a 16-bit or 32-bit integer or a float type.
     * @param value  type of the register: int16, int32, float32 or float64.
     * @param statbar  StatusBar handle.
     * @param reg  register to change the type of.
     * @return true if the assignment was successful.
     */
    public static boolean applyType(String value, StatusBar statbar, Register reg) {
        // The old type and value are captured before any change so the catch block can put both
        // back.
        String err = "";
        String oldtype = reg.getType();
        double oldval = reg.getValue();

        try {
            // validate arg
            validateType(value, reg);

            // switch float abstractions
            if (value.equals("float32") && reg.getType().equals("float64")) {
                 // round the value to float precision.
                 reg.setValue((float)reg.getValue());
            }

            // The type is changed before the model check; if that check fails, the catch block
            // restores the old type.
            reg.setType(value);

            // Address -1 means the register has no model entry, so the model check is skipped and
            // errors name the register instead.
            if (reg.getAddress() != -1) {
                try {
                    AppState.getEventRegistry().getSelectedModel().validateSingleRegister(reg.getAddress(), Register.toRegisterType(value));
                }
                catch (ExtractionException ie) {
                    throw new ValidationException(ie.getMessage());
                }
            }
        } catch (ValidationException ve) {
            if (reg.getAddress() == -1) {
                err = bundle.getString("property[") + reg.getName() + "] " + ve.getMessage() + AppState.getPrimaryBundle().getString("restoretype");
            }
            else {
               err = bundle.getString("register[") + reg.getAddress() + "] " + ve.getMessage() + AppState.getPrimaryBundle().getString("restoretype");
            }

            statbar.showMessage(err);

            // restore the previous type
            reg.setType(oldtype);

            // After the restore getType() returns the old type, so this holds exactly when a
            // float64 was narrowed to float32 above; the unrounded value comes back. For example,
            // 0.10000000149011612 is reset to 0.1.
            if (value.equals("float32") && reg.getType().equals("float64")) {
                reg.setValue(oldval);
            }
            return false;
        }
        return true;
    }


    /**
     * Add a slave with the given SlaveID to the simulation.
     * @param strval  user input for the Slave ID.
     * @param statbar  for showing error messages.
     * @return true if the slave was added to the simulation.
     */
    public static boolean applySlaveId(String strval, StatusBar statbar) {
        // Blank input counts as success with nothing added, so an empty field shows no error.
        if (strval.equals("")) {
            return true;
        }

        short slaveId;
        try {
            slaveId = parseOneTo255(strval);
            // The duplicate check runs before addSlave, so an existing ID is reported and not
            // added again.
            if (AppState.getEventRegistry().containsSlave(slaveId)) {
                throw new ValidationException(bundle.getString("slave[") + slaveId + bundle.getString("dup"));
            }

            AppState.getEventRegistry().addSlave(slaveId, false);
        }
        catch (ValidationException ve) {
            statbar.showMessage(ve.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Apply the given port to preferences.
     * @param strval  new port as a string.
     * @param statbar StatusBar for showing error messages.
     * @return true if the string value was a valid port.
     */
    public static boolean applyPortNumber(String strval, StatusBar statbar) {
        // The comparison is on text, so input equal to the stored port's decimal form returns
        // early without parsing or writing; any other text is parsed and stored.
        if (strval.equals(String.valueOf(AppState.getConfigStore().getSocketPort()))) {
            return true;
        }

        try {
            int port = parsePort(strval);
            AppState.getConfigStore().setSocketPort(port);
        }
        catch (ValidationException ve) {
           statbar.showMessage(AppState.getSecondaryBundle().getString("port_lab") + ve.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Parse a quantity for the current register.
     * @param strval  quantity of registers to act on represented as a string.
     * @param statbar  displays any error messages.
     * @return the quantity of registers.
     */
    public static int parseQuantity(String strval, StatusBar statbar) {
        int qty;
        try {
            // On failure the message is shown and -1 returned; valid quantities are 1 to 65536, so
            // callers can test for -1.
            qty = parseOneBasedAddress65536(strval);
        } catch (ValidationException ve) {
            statbar.showMessage(bundle.getString("qty:") + ve.getMessage());
            return -1;
        }
        return qty;
    }


    /**
     * Validate changes to the register value field.
     * The text is evaluated in the register's current radix and stored as the register value.
     * Error messages are displayed in the status bar.
     * @param value  new text to change the field to.
     * @param statbar for showing error messages.
     * @param reg  The current {@code Register}.
     * @param parse  true to show the error without the restore notice.
     * @return true if the given field is a valid value.
     */
    public static boolean setValueFromText(String value, StatusBar statbar, Register reg, boolean parse) {
        ResourceBundle bundle = AppState.getPrimaryBundle();

        try {
            reg.setValue(parseValue(value, reg, reg.getRadix()));
        } catch (ValidationException ve) {
            String errstr;

            // Address -1 reports the register by name, otherwise by address; in both cases
            // parse=true leaves out the "restoreval" notice.
            if (reg.getAddress() == -1) {
                errstr = bundle.getString("property[") + reg.getName() + "] " + ve.getMessage();

                if (parse) {
                    statbar.showMessage(errstr);
                }
                else {
                    statbar.showMessage(errstr + bundle.getString("restoreval"));
                }
            }
            else {
                errstr = bundle.getString("register[") + reg.getAddress() + "] " + ve.getMessage();

                if (parse) {
                    statbar.showMessage(errstr);
                }
                else {
                    statbar.showMessage(errstr + bundle.getString("restoreval"));
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Validate the given address and store it in the register.
     * @param strval  address represented as a string.
     * @param statbar StatusBar for showing errors.
     * @param reg  the {@code Register} corresponding to this address value.
     * @return true if the value is in the valid range.
     */
    public static boolean applyAddressLabel(String strval, StatusBar statbar, Register reg) {
        try {
            // Error messages carry two prefixes: the "addrlabel" text, then "Address: " from
            // parseAddressWithPrefix.
            reg.setAddress(parseAddressWithPrefix(strval));
        }
        catch (ValidationException ve) {
            statbar.showMessage(AppState.getPrimaryBundle().getString("addrlabel") + ve.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Set the statement of the current register from the given text.
     * If the statement cannot be parsed, the default expression is used and the error is rethrown.
     * @param strval  user input for the register.
     * @param statbar  display errors when applying values.
     * @param masterID  Slave ID of the source we're reading from. Zero if the server.
     * @param reg  The {@code Register} to set the value of.
     * @throws ExpressionException when a register expression can't be parsed.
     * @return true if a value was successfully applied to the register expression.
     */
    public static boolean applyStatement(String strval, StatusBar statbar, short masterID, Register reg) throws ExpressionException {
        String expressionErrorMessage = "";
        Expression regValue = null;

        try {
            // Empty text skips the lookup and leaves regValue null, which is then set as the
            // expression.
            if (!strval.equals("")) {
                regValue = lookupStatement(strval, masterID);
            }
        }
        // an invalid setting is reported and not applied.
        catch (ValidationException ve) {
            String warnMsg1 =  bundle.getString("register[") + reg.getAddress() + "] " + ve.getMessage();
            String warnMsg2 =  bundle.getString("property[") + reg.getName() + "]" + ve.getMessage();

            // if the slave id is zero its the server and the warning id refers to the property names.
            if (masterID != 0) {
                statbar.showMessage(warnMsg1);
            }
            else {
                statbar.showMessage(warnMsg2);
            }
            return false;
        }
        catch (ExpressionException ee) {
            // on an expression parse problem fall back to the default expression
            regValue = ExpressionDefaults.defaultExpression();
            expressionErrorMessage = ee.getMessage();
            statbar.showWarning(expressionErrorMessage);
        }

        // Reached on success, on empty text, or after the fallback; in the fallback case the
        // default is stored before the exception is rethrown below.
        reg.setExpression(regValue);

        // With masterID zero the text is a key, so its name is recorded; otherwise the text is a
        // name and its key is recorded.
        if (masterID == 0) {
            reg.setExpressionName(AppState.findRegisterName(strval));
        } else {
            reg.setExpressionName(AppState.findRegisterKey(strval));
        }

        // The exception is rethrown only after the register holds the default, so a caller
        // catching it sees a fully set register.
        if (!expressionErrorMessage.equals("")) {
            throw new ExpressionException(expressionErrorMessage);
        }
        return true;
    }


    /**
     * Apply changes to the run interval.
     * @param strval  new run interval as a string.
     * @param statbar StatusBar for showing errors.
     * @return true if the run interval is in the valid range.
     */
    public static boolean applyRunInterval(String strval, StatusBar statbar) {
        try {
            double interval = parseRunInterval(strval);
            // Stored only after the range check passes; invalid input leaves the current interval.
            AppState.getConfigStore().setRunInterval(interval);
        } catch (ValidationException ve) {
            statbar.showMessage(ve.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Apply a register name to the current register.
     * @param strval  register name.
     * @param statbar StatusBar for showing errors.
     * @param reg  the {@code Register} to name.
     * @return true if the name is valid.
     */
    public static boolean applyName(String strval, StatusBar statbar, Register reg) {
        try {
            validateName(strval);
            // Runs only after validation, so a rejected name leaves the old one.
            reg.setName(strval);
        } catch (ValidationException ve) {
            statbar.showMessage(ve.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Validate and store the given register setting.
     * @param strval  setting value to apply.
     * @param statbar StatusBar for showing errors.
     * @param fieldNum index of the field label used in error messages.
     * @param regName  name of the setting.
     * @param masterID  Slave ID corresponding to this field value.
     * @param settings  ConnectionSettings that stores the current register address.
     * @return true if the value was changed and is in the valid range.
     */
    public static boolean storeRegisterValue(String strval, int fieldNum, String regName, short masterID, ConnectionSettings settings, StatusBar statbar) {
        // A fieldNum outside 0 to 9 throws ArrayIndexOutOfBoundsException before any check.
        String errorLabel = InputValidator.fieldLabels[fieldNum];
        int value;

        // False is returned both for an unchanged value and for invalid input, so false alone does
        // not mean an error was shown.
        if (!strval.equals(settings.getSetting(regName))) {
            try {
                value = parseAddress(strval);
                settings.setSetting(regName, new Integer(value));
            }
            catch (ValidationException ve) {
                // The fixed "num_unshortrange" text is shown here in place of the validator's
                // message.
                statbar.showMessage(bundle.getString("slave[") + masterID + "] " + errorLabel + " - " + bundle.getString("num_unshortrange"));
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }


    /**
     * Validate and store the given integer register setting.
     * @param strval  setting value to apply.
     * @param statbar StatusBar for showing errors.
     * @param fieldNum index of the field label used in error messages.
     * @param regName  name of the setting.
     * @param masterID  Slave ID corresponding to this field value.
     * @param settings  ConnectionSettings that stores the current register address.
     * @return true if the value was changed and is in the valid range.
     */
    public static boolean storeRegisterIntValue(String strval, int fieldNum, String regName, short masterID, ConnectionSettings settings, StatusBar statbar) {
        String errorLabel = InputValidator.fieldLabels[fieldNum];
        int value;

        // Same contract as storeRegisterValue, but with the range 0 to Integer.MAX_VALUE.
        if (!strval.equals(settings.getSetting(regName))) {
            try {
                value = parseIntAddress(strval);
                settings.setSetting(regName, new Integer(value));
            }
            catch (ValidationException allve) {
                // generate a more specific error
                ResourceBundle bundle = AppState.getPrimaryBundle();
                statbar.showMessage(bundle.getString("slave[") + masterID + "] " + errorLabel + " - " + bundle.getString("num_unintrange"));
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }


    /**
     * Convert values to strings and pad based on radix.
     * Interpret and format values based on the type and radix.
     * @param reg  The {@code Register} to be formatted.
     * @return the {@code Register} as a formatted string.
     */
    public static String formatValue(Register reg) {
        String type;
        String radix = reg.getRadix();
        String strval = null;
        int intval;
        long longval;

         // Switch on Model type
        type = reg.getType();
        // For int16 -1 the mask gives 65535, shown as "ffff" in hex, "177777" in octal and sixteen
        // 1s in binary, but as "-1" in decimal.
        if (type.equals("int16")) {
          // cast to int while retaining the lower 16 bits.
          intval = (int)reg.getValue() & 0x0000ffff;

          if (radix.equals("2")) {
              strval = Integer.toBinaryString(intval);

              // Only binary is padded for int16; 5 gives "101" with 13 leading zeros. Hex and
              // octal stay unpadded.
              int pad = 16 - strval.length();

              // pad to 16 digits
              if (pad > 0) {
                  String zeros = "";
                  for (int j = 0; j < pad; j++) {
                      zeros += '0';
                  }
                  strval = zeros + strval;
              }
          } else if (radix.equals("8")) {
              strval = Integer.toOctalString(intval);
          } else if (radix.equals("16")) {
              strval = Integer.toHexString(intval);
          } else if (radix.equals("10")) {
              // The short cast makes 32768 to 65535 negative; 65535 shows as "-1".
              short result = (short)reg.getValue();
              strval = Short.toString(result);
          }
          else {
              throw new IllegalArgumentException();
          }
        } else if (type.equals("int32")) {
            // The long cast keeps values up to 4294967295 intact, but negatives produce 64-bit
            // text that padIntegerText cuts down.
            longval = (long)reg.getValue();

            if (radix.equals("2")) {
                strval = Long.toBinaryString(longval);
            } else if (radix.equals("8")) {
                strval = Long.toOctalString(longval);
            } else if (radix.equals("16")) {
                strval = Long.toHexString(longval);
            } else if (radix.equals("10")) {
                // The int cast makes 4294967295 show as "-1".
                strval = Integer.toString((int)longval);
            } else {
                throw new IllegalArgumentException();
            }

            // now pad it out if necessary
            strval = padIntegerText(strval, radix, longval);
        }
        else if (type.equals("float32") || type.equals("float64")) {
           // Formatting a float register sets its radix to "10" as a side effect.
           reg.setRadix("10");

          if (type.equals("float32")) {
              // Narrowed first so the text shows float precision; 0.1 prints as "0.1".
              float val2 = (float)reg.getValue();
              strval = Float.toString(val2);
          } else /* Float64 */ {
              strval = Double.toString(reg.getValue());
          }
        }
        else {
          throw new IllegalArgumentException();
        }
        return strval;
    }

    
    /**
     * Pad or truncate the text of a 32-bit integer value for the given radix.
     * Binary text is padded or truncated to 32 digits, decimal text is truncated to 32 characters,
     * octal text is regenerated from the int value and hex text is truncated to 8 digits.
     * @param strval String representation of the {@code Integer} value.
     * @param radix Radix the value is displayed in.
     * @param longval Integer value used for the octal text.
     * @return  a padded and properly formatted {@code String} representation of the {@code Integer} value.
     */
    private static String padIntegerText(String strval, String radix, long longval) {
        if (radix.equals("2")) {
            int len = strval.length();

            // A negative value arrives as 64 binary digits; keeping the last 32 gives the int
            // form, so -1 becomes 32 ones. Shorter text is zero-padded to 32.
            if (len > 32) {
              strval = strval.substring(len - 32);
            } else if (len < 32) {
                int pad = 32 - len;

                String zeros = "";
                for (int j = 0; j < pad; j++) {
                    zeros += '0';
                }
                strval = zeros + strval;
            }

        } else if (radix.equals("10")) {
            // truncate to 32 characters
            if (strval.length() > 32) {
                strval = strval.substring(strval.length() - 32);
            }
        } else if (radix.equals("8")) {
            // Regenerated rather than truncated: 32 bits is not a whole number of octal digits, so
            // the tail of the 64-bit text differs. -1 gives "37777777777", while the last 11
            // digits of the long text are all 7s.
            strval = Integer.toOctalString((int) longval);
        } else if (radix.equals("16")) {
            // truncate to 8 hex digits.
            if (strval.length() > 8) {
               // A negative long gives 16 hex digits whose last 8 match the int form;
               // "ffffffffffffffff" becomes "ffffffff". Short text is not padded.
               strval = strval.substring(strval.length() - 8);
            }
        }
        else {
            throw new IllegalArgumentException();
        }

        return strval;
    }
}

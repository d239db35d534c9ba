/*
 * Maps message keys to English text for error reports through the standard ListResourceBundle
 * lookup. getContents supplies the key and value pairs, and getString or getObject finds one by
 * key, throwing MissingResourceException for an unknown key. Many values are fragments rather than
 * whole sentences: several end in an open bracket, a colon or a space, and "dup" starts with a
 * closing bracket, so callers join them with the values they report. The range texts give their
 * bounds as plain decimal strings.
 */
package resources;

import java.util.ListResourceBundle;

/**
 * The error message resources
 */
public class ExceptionResources extends ListResourceBundle
{
    /**
     * The Object Array
     *
     */
    private Object contents[][] = {
			{ "num_range", "Value must be in range " },
			{ "num_intrange", "-2147483648 - 2147483647" },
			{ "num_dblrange", "-1.7976931348623157E308 - 1.7976931348623157E308" },
			{ "num_fltrange", "-3.4028235E38 - 3.4028235E38" },
			{ "num_shrtrange", "-32768 - 32767" },
			{ "num_unshrtrange", "0 - 65535" },
			{ "num_unirange", "0 - 4294967295" },
			{ "num_unshortrange", "value must be in range 0 - 65536" },
			{ "num_unintrange", "value must be in range 0 - 2147483647" },
			{ "valval", "Invalid value " },
			{ "typeval", "The value does not fit the type" },
			{ "str_name", "A name must consist of letters only" },
			{ "addrlabel", "Register address - " },
			{ "qty:", "Quantity: " },
			{ "slave[", "Slave [" },
			{ "dup", "] already exists" },
			{ "register[", "Register [" },
			{ "property[", "Property [" },
			{ "restoreval", " - the previous value is kept" },
			{ "restoretype", " - the previous type is kept" },
			{ "illgnosel", "No slave is selected" },
			{ "noslaveid", "No slave with id [" },
			{ "noregatadd", "No register at address [" },
			{ "dupadd", "A register already exists at address [" },
			{ "regid_dup[", "Register address used twice [" },
			{ "exprforreg", "Statement of register [" },
			{ "noenvname", "No property named [" },
			{ "dupname", "A property already exists named [" },
			{ "exprforereg", "Statement of property [" },
			{ "nocomms", "The Communications API is not installed: no serial interface" },
			{ "noavports", "No serial ports are available" },
			{ "saveabort", "Settings not saved: " },
			{ "sax", "Cannot create the XML parser [" },
			{ "saxconf", "Cannot configure the XML parser [" },
			{ "shutdown", "Shutting down after an internal error: " },
			{ "outofmem", "[Out of memory (maximum heap " }
	     };

    /**
     * Called by parent ListResourceBundle when table lookup is performed
     */
    protected Object[][] getContents() {
        // The parent reads this array into its own lookup table once, on first use, so later
        // changes to contents are not seen.
        return contents;
    }

}

/*
 * Serializes the application configuration as indented XML to the given PrintWriter. `write` emits
 * the XML header, an optional warning comment, an optional DOCTYPE and the root element. Inside
 * the root it writes the common connection settings, one block per slave's settings, one block per
 * slave's register list, and environment registers only in multi-sim mode. Every element passes
 * through `writeStartTag`/`writeEndTag`, which check the writer's error state and turn a failed
 * write into a SAXException, so output stops at the first I/O error.
 */
package app.config;

import app.ui.AppState;

import app.calc.ConnectionSettings;
import app.calc.DataControl;
import app.calc.Register;
import app.calc.CycleControl;
import app.calc.SlaveSettings;
import app.calc.SortedEntryList;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * XML Configuration file writer.
 * This class writes the application configuration file.
*/
public final class XmlConfigWriter {
	private PrintWriter writer;	// Stream for writing
	private String rootName = "configuration"; // Name of the root element
	private String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; // Contents of the XML header
	private String warningText = "Warning: this document should not be modified directly"; // This is written out to a comment line at the beginning of the file after the XML header - if this is set to an empty string, then the comment line is not written out at all
	/**
	 * A null doctype means no DOCTYPE line is written; only the public constructor assigns it.
	 */
	private String doctype = null;
	private AppState context;

	// Constructor - a DOCTYPE line will be added to the header
	public XmlConfigWriter(String configFilePath, PrintWriter writer, AppState context) {
		// Field initializers run inside the delegated constructor, so `rootName` is already
		// "configuration" when the DOCTYPE is built; for a path "cfg.dtd" it becomes <!DOCTYPE
		// configuration SYSTEM "cfg.dtd">.
		this(writer);

		// Set the DOCTYPE
		doctype = "<!DOCTYPE " + rootName + " SYSTEM " + '"' + configFilePath + '"' + '>';

		this.context = context;
	}

	// Constructor
	private XmlConfigWriter(PrintWriter writer) {
		this.writer = writer;
	}

	// Returns a String consisting of n tab characters
	private static String indent(int n) {
		// Builds the indentation by repeated appends: indent(3) gives three tabs and indent(0) an
		// empty string.
		String s = new String();

		for (int i = 0; i < n; i++) {
			s += '\t';
		}

		return s;
	}

	// Write a starting tag at the given indent level
	private void writeStartTag(String tag, int depth) throws SAXException {
		String prefix = indent(depth);
		// The newline comes before the tag, so each start tag begins its own line. Because the
		// root line already ends in a newline, an empty line follows it.
		writer.println();
		writer.print(prefix + '<' + tag + '>');

		// PrintWriter never throws on write failure; `checkError` flushes and reports the sticky
		// error flag. Once it is set, every later check also fails, so the first failing write
		// aborts the whole document.
		if (writer.checkError()) {
			throw new SAXException("I/O error");
		}
	}

	// Write an ending tag; it follows the content on the same line
	private void writeEndTag(String tag, int depth) throws SAXException {
		// No newline and no indent here, so closing tags run on after the last content: a misc
		// block ends as "...</enabletrace></misc>" on one line.
		writer.print("</" + tag + '>');

		if (writer.checkError()) {
			throw new SAXException("I/O error");
		}
	}

	private void writeLine(String line) throws SAXException {
		writer.println(line);

		if (writer.checkError()) {
			throw new SAXException("I/O error");
		}
	}

	// Write the XML document to the output stream.
	public final void write() throws SAXException {
		writeLine(xmlHeader);

		if (!warningText.equals("")) {
			writeLine("<!-- " + warningText + " -->");
		}

		if (doctype != null) {
			writeLine(doctype);
		}

		writeLine('<' + rootName + '>');

		// Common settings are read through the static accessor on AppState, not through the stored
		// context.
		ConnectionSettings m = AppState.getConfigStore();
		String misc = "misc";
		String ser = "serial";
		String sock = "socket";
		String comSets = "commonsets";

		/* Common settings */
		writeStartTag(comSets, 1);
		/*	misc	*/
		writeStartTag(misc, 2);
		writeSimpleElement("interfacetype", m.getInterfaceType(), 3);
		writeSimpleElement("packettype", m.getPacketType(), 3);
		writeSimpleElement("runinterval", String.valueOf(m.getRunInterval()), 3);
		writeSimpleElement("enabletrace", String.valueOf(m.isEnableTrace()), 3);
		writeEndTag(misc, 2);
		/*	serial	*/
		writeStartTag(ser, 2);
		writeSimpleElement("serport", m.getSerialPort(), 3);
		writeSimpleElement("speed", m.getSpeed(), 3);
		writeSimpleElement("parity", m.getParity(), 3);
		writeSimpleElement("data", m.getDataBits(), 3);
		writeSimpleElement("stop", m.getStopBits(), 3);
		writeSimpleElement("rts", m.getRts(), 3);
		writeEndTag(ser, 2);
		/*	socket	*/
		writeStartTag(sock, 2);
		writeSimpleElement("sockport", String.valueOf(m.getSocketPort()), 3);
		writeSimpleElement("sockhost", m.getSocketHost(), 3);
		writeEndTag(sock, 2);
		writeEndTag(comSets, 1);

		/* Slave settings */
		List<ConnectionSettings> ss = SlaveSettings.getSlaves();
		writeSlaveSettings(ss, "slavesettings", 1);

		/* Slave data */
		ArrayList<SortedEntryList> mm = CycleControl.getSlaves();
		writeSlaveRegisters(mm, "slaveregisters", 1);

		// In any other mode the file gets no envregisters element at all.
		if (AppState.isModMultiSim()) {
			final ArrayList<Register> dd = DataControl.getEnvList();
			writeEnvRegisters(dd,"envregisters", 1);
		}

		// The root closing tag lands on the same line as the last section's end tag, and its
		// trailing newline ends the file.
		writeLine("</" + rootName + '>');
	}

	// Write a simple XML element
	private void writeSimpleElement(String tag, String content, int depth) throws SAXException {
		writeStartTag(tag, depth);
		writer.print(content);
		writer.flush();

		if (writer.checkError()) {
			throw new SAXException("I/O error");
		}

		writeEndTag(tag, depth);
	}

	private void writeSlaveSettings(List<ConnectionSettings> ss, String locTag, int depth) throws SAXException {
		writeStartTag(locTag, 1);
		final String topTag = "slavesets";

		// One slavesets element per list entry, in list order. An empty list still produces an
		// empty slavesettings element.
		for (ConnectionSettings m : ss) {
			writeStartTag(topTag, 2);
			writeSimpleElement("slaveid", String.valueOf(m.getSlaveId()), 3);
			writeStartTag("addmaps", 3);
			writeSimpleElement("hbase", String.valueOf(m.getHbase()), 4);
			writeSimpleElement("hsize", String.valueOf(m.getHsize()), 4);
			writeSimpleElement("ibase", String.valueOf(m.getIbase()), 4);
			writeSimpleElement("isize", String.valueOf(m.getIsize()), 4);
			writeSimpleElement("cbase", String.valueOf(m.getCbase()), 4);
			writeSimpleElement("csize", String.valueOf(m.getCsize()), 4);
			writeSimpleElement("dbase", String.valueOf(m.getDbase()), 4);
			writeSimpleElement("dsize", String.valueOf(m.getDsize()), 4);
			writeSimpleElement("byteswap", String.valueOf(m.isByteSwap()), 4);
			writeEndTag("addmaps", 3);
			writeStartTag("bigvals", 3);
			writeSimpleElement("littleendian", String.valueOf(m.isLittleEndian()), 4);
			writeSimpleElement("wordregs", String.valueOf(m.isWordRegs()), 4);
			writeSimpleElement("wordcount", String.valueOf(m.isWordCount()), 4);
			writeEndTag("bigvals", 3);
			writeEndTag(topTag, 2);
		}

		writeEndTag(locTag, 1);
	}

	private void writeSlaveRegisters(ArrayList<SortedEntryList> regs, String locTag, int depth) throws SAXException {
		writeStartTag(locTag, 1);
		String topTag = "slaveregs";
		String regTag = "regs";
		String regElm = "reg";

		// Each list yields one slaveregs element with its slave id, and its registers in index
		// order from 0 to size-1.
		for (SortedEntryList entry : regs) {
			writeStartTag(topTag, 2);
			writeSimpleElement("slaveid", String.valueOf(entry.getSlaveId()), 3);
			writeStartTag(regTag, 3);

			for (int j = 0; j < entry.size(); j++) {
				Register m = entry.getEntry(j);
				writeStartTag(regElm, 4);
				writeSimpleElement("addr", String.valueOf(m.getAddress()), 5);
				writeSimpleElement("name", escapeXml(m.getName()), 5);
				writeSimpleElement("type", String.valueOf(m.getType()), 5);
				writeSimpleElement("radix", String.valueOf(m.getRadix()), 5);

				// Integer values are narrowed to their signed width before printing. For an int16
				// register, 65535 becomes the short -1. For an int32 register, 4294967295 passes
				// through long to the int -1. Other types are printed as returned.
				if (m.getType().equals("int16")) {
					writeSimpleElement("val", String.valueOf((short) (int) m.getValue()), 5);
				} else if (m.getType().equals("int32")) {
					writeSimpleElement("val", String.valueOf((int) (long) m.getValue()), 5);
				} else {
					writeSimpleElement("val", String.valueOf(m.getValue()), 5);
				}

				writeSimpleElement("writeable", String.valueOf(m.isWriteable()), 5);
				writeSimpleElement("expr", escapeXml(m.getExpression()), 5);
				writeEndTag(regElm, 4);
			}

			writeEndTag(regTag, 3);
			writeEndTag(topTag, 2);
		}

		writeEndTag(locTag, 1);
	}

	private void writeEnvRegisters(ArrayList<Register> regs, String locTag, int depth) throws SAXException {
		writeStartTag(locTag, 1);
		String topTag = "envreg";

		for (Register m : regs) {
			writeStartTag(topTag, 2);
			writeSimpleElement("name", escapeXml(m.getName()), 3);
			writeSimpleElement("type", String.valueOf(m.getType()), 3);
			writeSimpleElement("radix", String.valueOf(m.getRadix()), 3);

			// Both integer types are cast only to int here, so an int16 value of 65535 is written
			// as 65535. The slave register path would write it as -1.
			if (m.getType().equals("int16") || m.getType().equals("int32")) {
				writeSimpleElement("val", String.valueOf((int) m.getValue()), 3);
			} else {
				writeSimpleElement("val", String.valueOf(m.getValue()), 3);
			}

			writeSimpleElement("expr", escapeXml(m.getExpression()), 3);
			writeEndTag(topTag, 2);
		}

		writeEndTag(locTag, 1);
	}

	/** String escapeXml
	 * Sanitize the string for xml.
	 *
	 * @param string1    string to replace characters
	 * @return	xml escaped string
	 */
	private static String escapeXml(String string1) {
		StringBuilder strb = new StringBuilder();

		// Replaces the five XML special characters with entities and copies everything else
		// unchanged, so "a<b & c" becomes "a&lt;b &amp; c". Only names and expressions pass
		// through it.
		for (int j = 0; j < string1.length(); j++) {
			if (string1.charAt(j) == '<') {
				strb.append("&lt;");
			} else if (string1.charAt(j) == '>') {
				strb.append("&gt;");
			} else if (string1.charAt(j) == '&') {
				strb.append("&amp;");
			} else if (string1.charAt(j) == '"') {
				strb.append("&quot;");
			} else if (string1.charAt(j) == '\'') {
				strb.append("&apos;");
			} else {
				strb.append(string1.charAt(j)); // normal, unescaped character
			}
		}

		return strb.toString();
	}
}

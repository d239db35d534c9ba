/*
 * Holds connection settings (interface and packet type, run interval, trace flag, serial line
 * parameters, socket host and port) plus a slave id and register layout values (bases, sizes, byte
 * order and word flags), starting from the constructor's defaults. Typed setters store a value and
 * announce it through a PropertyChangeSupport on the Swing event thread. setSetting and getSetting
 * give string-keyed access that fires no events. copyTo pushes only the connection fields through
 * the target's setters, while exportTo pushes the slave id and layout values through setSetting;
 * serialization keeps values but not listeners.
 */
package app.calc;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.SwingUtilities;

/**
* Store communication settings.
*/
public final class ConnectionSettings implements Serializable {

    /**
     * Transient, so neither it nor its listeners are written out. The constructor and readObject
     * each create a fresh one, so it is non-null on either path.
     */
    transient PropertyChangeSupport changeSupport = null;
    
    /**
     * Changed only by setSlaveId or setSetting, and neither fires an event.
     */
    private short slaveId;
    private String interfaceType;
    private String packetType;
    private double runInterval;
    private boolean enableTrace;
    private String serialPort;
    private String speed;
    private String parity;
    private String dataBits;
    private String stopBits;
    private String rts;
    private int socketPort;
    private String socketHost;
    private int hbase;
    private int hsize;
    private int ibase;
    private int isize;
    private int cbase;
    private int csize;
    private int dbase;
    private int dsize;
    private boolean byteSwap;
    private boolean littleEndian;
    private boolean wordRegs;
    private boolean wordCount;
    
    public final String getInterfaceType() { return interfaceType; }
    /**
     * Passes null as the old value. PropertyChangeSupport skips an event only when old and new are
     * equal and non-null, so this fires on every call, even for an unchanged value. The event name
     * "interface" differs from the setSetting key "interfacetype".
     */
    public final void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
        fireChange("interface", null, interfaceType);
    }

    public final String getPacketType() { return packetType; }
    public final void setPacketType(String packetType) {
        this.packetType = packetType;
        fireChange("packet", null, packetType);        
    }

    public final double getRunInterval() { return runInterval; }
    /**
     * Sent as text under "cycleinterval", e.g. 1.5 becomes "1.5", so listeners must parse it back.
     */
    public final void setRunInterval(double runInterval) {
        this.runInterval = runInterval;
        fireChange("cycleinterval", null, String.valueOf(runInterval));
    }

    public final boolean isEnableTrace() { return enableTrace; }
    public final void setEnableTrace(boolean enableTrace) {
        this.enableTrace = enableTrace;
        fireChange("trace", null, String.valueOf(enableTrace));
    }

    public final String getSerialPort() { return serialPort; }
    /**
     * Listeners see the previous port when it changed. An equal old value is replaced by null,
     * which still forces an event. oldVal.equals needs the stored port non-null; the constructor
     * starts it as an empty string.
     */
    public final void setSerialPort(String serialPort) {
        String oldVal = this.serialPort;
        this.serialPort = serialPort;
        if(oldVal.equals(serialPort)) oldVal = null;
        fireChange("serialport", oldVal, serialPort);
    }

    public final String getParity() { return parity; }
    /**
     * Same old-value rule as setSerialPort: a change reports the previous parity, a repeat reports
     * null.
     */
    public final void setParity(String parity) {
        String oldVal = this.parity;
        this.parity = parity;
        if(oldVal.equals(parity)) oldVal = null;
        fireChange("parity", oldVal, parity);
    }

    public final String getSpeed() { return speed; }
    public final void setSpeed(String speed) {
        String oldVal = this.speed;
        this.speed = speed;
        if(oldVal.equals(speed)) oldVal = null;
        fireChange("speed", oldVal, speed);
    }

    public final String getDataBits() { return dataBits; }
    public final void setDataBits(String dataBits) {
        String oldVal = this.dataBits;
        this.dataBits = dataBits;
        if(oldVal.equals(dataBits)) oldVal = null;
        fireChange("databits", oldVal, dataBits);
    }

    public final String getStopBits() { return stopBits; }
    public final void setStopBits(String stopBits) {
        String oldVal = this.stopBits;
        this.stopBits = stopBits;
        if(oldVal.equals(stopBits)) oldVal = null;
        fireChange("stopbits", oldVal, stopBits);
    }

    public final String getRts() { return rts; }
    public final void setRts(String rts) {
        String oldVal = this.rts;
        this.rts = rts;
        if(oldVal.equals(rts)) oldVal = null;
        fireChange("rts", oldVal, rts);
    }

    public final int getSocketPort() { return socketPort; }
    public final void setSocketPort(int socketPort) {
        // Compared as strings, so 502 against 502 yields a null old value. Both values reach
        // listeners as strings, not Integers.
        int oldVal1 = this.socketPort;
        this.socketPort = socketPort;
        String oldVal = String.valueOf(oldVal1);
        String newVal = String.valueOf(socketPort);
        if(oldVal.equals(newVal)) oldVal = null;
        fireChange("socketport", oldVal, newVal);
    }

    public final String getSocketHost() { return socketHost; }
    public final void setSocketHost(String socketHost) {
        String oldVal = this.socketHost;
        this.socketHost = socketHost;
        if(oldVal.equals(socketHost)) oldVal = null;
        fireChange("sockethost", oldVal, socketHost);
    }

    public final short getSlaveId() { return slaveId; }
    /**
     * Unlike the other setters this fires no event, so listeners never hear of slave id changes
     * made here.
     */
    public final void setSlaveId(short slaveId) {
        this.slaveId = slaveId;
    }

    public final int getHbase() { return hbase; }
    /**
     * Like the other layout setters, this fires with a null old value and the number as text, e.g.
     * 65536 becomes "65536", under the same name as its setSetting key.
     */
    public final void setHbase(int hbase) {
        this.hbase = hbase;
        fireChange("hbase", null, String.valueOf(hbase));
    }

    public final int getHsize() { return hsize; }
    public final void setHsize(int hsize) {
        this.hsize = hsize;
        fireChange("hsize", null, String.valueOf(hsize));
    }

    public final int getIbase() { return ibase; }
    public final void setIbase(int ibase) {
        this.ibase = ibase;
        fireChange("ibase", null, String.valueOf(ibase));
    }

    public final int getIsize() { return isize; }
    public final void setIsize(int isize) {
        this.isize = isize;
        fireChange("isize", null, String.valueOf(isize));
    }

    public final int getCbase() { return cbase; }
    public final void setCbase(int cbase) {
        this.cbase = cbase;
        fireChange("cbase", null, String.valueOf(cbase));
    }

    public final int getCsize() { return csize; }
    public final void setCsize(int csize) {
        this.csize = csize;
        fireChange("csize", null, String.valueOf(csize));
    }

    public final int getDbase() { return dbase; }
    public final void setDbase(int dbase) {
        this.dbase = dbase;
        fireChange("dbase", null, String.valueOf(dbase));
    }

    public final int getDsize() { return dsize; }
    public final void setDsize(int dsize) {
        this.dsize = dsize;
        fireChange("dsize", null, String.valueOf(dsize));
    }

    public final boolean isByteSwap() { return byteSwap; }
    public final void setByteSwap(boolean byteSwap) {
        this.byteSwap = byteSwap;
        fireChange("byteswap", null, String.valueOf(byteSwap));
    }

    public final boolean isLittleEndian() { return littleEndian; }
    public final void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
        fireChange("littleendian", null, String.valueOf(littleEndian));
    }

    public final boolean isWordRegs() { return wordRegs; }
    public final void setWordRegs(boolean wordRegs) {
        this.wordRegs = wordRegs;
        fireChange("wordregs", null, String.valueOf(wordRegs));
    }

    public final boolean isWordCount() { return wordCount; }
    public final void setWordCount(boolean wordCount) {
        this.wordCount = wordCount;
        fireChange("wordcount", null, String.valueOf(wordCount));
    }
    
    /**
     * Copies only the twelve connection fields, not the slave id or layout values. It goes through
     * the target's setters, so the target fires one event per field in this order, twelve in all.
     * The target's comparing setters need its current strings non-null. Returns the target so
     * calls can chain.
     */
    public final ConnectionSettings copyTo(ConnectionSettings settings) {
        settings.setRunInterval(this.runInterval);
        settings.setEnableTrace(this.enableTrace);
        settings.setInterfaceType(this.interfaceType);
        settings.setPacketType(this.packetType);
        settings.setSerialPort(this.serialPort);
        settings.setSpeed(this.speed);
        settings.setParity(this.parity);
        settings.setDataBits(this.dataBits);
        settings.setStopBits(this.stopBits);
        settings.setRts(this.rts);
        settings.setSocketPort(this.socketPort);
        settings.setSocketHost(this.socketHost);
        return settings;
    }
    
    /**
     * Complements copyTo by copying the slave id and the twelve layout values through setSetting,
     * so the target fires no events. Each value is boxed as the type setSetting casts to: Short
     * for slaveid, Integer for bases and sizes, Boolean for flags.
     */
    public final ConnectionSettings exportTo(ConnectionSettings settings) {
        settings.setSetting("slaveid", new Short(slaveId));
        settings.setSetting("hbase", new Integer(hbase));
        settings.setSetting("hsize", new Integer(hsize));
        settings.setSetting("ibase", new Integer(ibase));
        settings.setSetting("isize", new Integer(isize));
        settings.setSetting("cbase", new Integer(cbase));
        settings.setSetting("csize", new Integer(csize));
        settings.setSetting("dbase", new Integer(dbase));
        settings.setSetting("dsize", new Integer(dsize));
        settings.setSetting("byteswap", new Boolean(byteSwap));
        settings.setSetting("littleendian", new Boolean(littleEndian));
        settings.setSetting("wordregs", new Boolean(wordRegs));
        settings.setSetting("wordcount", new Boolean(wordCount));
        return settings;
    }
    
    /**
     * Assigns fields directly, bypassing the setters, so no change event fires and listeners are
     * not told. Keys match exactly and case-sensitively, and val must be the boxed type cast
     * below, else ClassCastException. A null val throws NullPointerException for numeric and
     * boolean keys. An unknown key, such as "serialport" instead of "serport", throws
     * IllegalArgumentException naming it.
     */
    public final void setSetting(String key, Object val) {
        if (key.equals("slaveid")) {
            this.slaveId = ((Short) val).shortValue();
        }
        else if (key.equals("interfacetype")) {
            this.interfaceType = (String) val;
        }
        else if (key.equals("packettype")) {
            this.packetType = (String) val;
        }
        else if (key.equals("runinterval")) {
            this.runInterval = ((Double) val).doubleValue();
        }
        else if (key.equals("enabletrace")) {
            this.enableTrace = ((Boolean) val).booleanValue();
        }
        else if (key.equals("sockhost")) {
            this.socketHost = (String) val;
        }
        else if (key.equals("sockport")) {
            this.socketPort = ((Integer) val).intValue();
        }
        else if (key.equals("serport")) {
            this.serialPort = (String) val;
        }
        else if (key.equals("speed")) {
            this.speed = (String) val;
        }
        else if (key.equals("parity")) {
            this.parity = (String) val;
        }
        else if (key.equals("data")) {
            this.dataBits = (String) val;
        }
        else if (key.equals("stop")) {
            this.stopBits = (String) val;
        }
        else if (key.equals("rts")) {
            this.rts = (String) val;
        }
        else if (key.equals("littleendian")) {
            this.littleEndian = ((Boolean) val).booleanValue();
        }
        else if (key.equals("wordregs")) {
            this.wordRegs = ((Boolean) val).booleanValue();
        }
        else if (key.equals("wordcount")) {
            this.wordCount = ((Boolean) val).booleanValue();
        }
        else if (key.equals("hbase")) {
            this.hbase = ((Integer) val).intValue();
        }
        else if (key.equals("hsize")) {
            this.hsize = ((Integer) val).intValue();
        }
        else if (key.equals("ibase")) {
            this.ibase = ((Integer) val).intValue();
        }
        else if (key.equals("isize")) {
            this.isize = ((Integer) val).intValue();
        }
        else if (key.equals("cbase")) {
            this.cbase = ((Integer) val).intValue();
        }
        else if (key.equals("csize")) {
            this.csize = ((Integer) val).intValue();
        }
        else if (key.equals("dbase")) {
            this.dbase = ((Integer) val).intValue();
        }
        else if (key.equals("dsize")) {
            this.dsize = ((Integer) val).intValue();
        }
        else if (key.equals("byteswap")) {
            this.byteSwap = ((Boolean) val).booleanValue();
        }
        else {
            throw new IllegalArgumentException("No Settings property: [" + key + "]");
        }
    }
    
    /**
     * Uses the same keys as setSetting and returns text. Numbers and flags go through
     * String.valueOf, e.g. runinterval gives "1.0" and byteswap "true" by default, while string
     * fields are returned as stored. Unknown keys throw IllegalArgumentException.
     */
    public final String getSetting(String key) {
        String out = "";
        if (key.equals("slaveid")) {
            out = String.valueOf(slaveId);
        }
        else if (key.equals("interfacetype")) {
            out = this.interfaceType;
        }
        else if (key.equals("packettype")) {
            out = this.packetType;
        }
        else if (key.equals("runinterval")) {
            out = String.valueOf(runInterval);
        }
        else if (key.equals("enabletrace")) {
            out = String.valueOf(enableTrace);
        }
        else if (key.equals("sockhost")) {
            out = this.socketHost;
        }
        else if (key.equals("sockport")) {
            out = String.valueOf(socketPort);
        }
        else if (key.equals("serport")) {
            out = String.valueOf(serialPort);
        }
        else if (key.equals("speed")) {
            out = this.speed;
        }
        else if (key.equals("parity")) {
            out = this.parity;
        }
        else if (key.equals("data")) {
            out = this.dataBits;
        }
        else if (key.equals("stop")) {
            out = this.stopBits;
        }
        else if (key.equals("rts")) {
            out = this.rts;
        }
        else if (key.equals("littleendian")) {
            out = String.valueOf(littleEndian);
        }
        else if (key.equals("wordregs")) {
            out = String.valueOf(wordRegs);
        }
        else if (key.equals("wordcount")) {
            out = String.valueOf(wordCount);
        }
        else if (key.equals("hbase")) {
            out = String.valueOf(hbase);
        }
        else if (key.equals("hsize")) {
            out = String.valueOf(hsize);
        }
        else if (key.equals("ibase")) {
            out = String.valueOf(ibase);
        }
        else if (key.equals("isize")) {
            out = String.valueOf(isize);
        }
        else if (key.equals("cbase")) {
            out = String.valueOf(cbase);
        }
        else if (key.equals("csize")) {
            out = String.valueOf(csize);
        }
        else if (key.equals("dbase")) {
            out = String.valueOf(dbase);
        }
        else if (key.equals("dsize")) {
            out = String.valueOf(dsize);
        }
        else if (key.equals("byteswap")) {
            out = String.valueOf(byteSwap);
        }
        else {
            throw new IllegalArgumentException("No Settings property: [" + key + "]");
        }
        return out;
    }
    
    /**
     * Gives every setting a default, and every string field starts non-null, which the comparing
     * setters rely on. hsize and isize start at 65536, while the other bases and sizes start at
     * zero.
     */
    public ConnectionSettings() {
        slaveId = 1;
        interfaceType = "Socket";
        packetType = "TCP";
        runInterval = 1.0;
        enableTrace = false;
        serialPort = "";
        speed = "19200";
        parity = "Even";
        dataBits = "8";
        stopBits = "1";
        rts = "High";
        socketPort = 502;
        socketHost = "localhost";
        hbase = 0;
        hsize = 65536;
        ibase = 0;
        isize = 65536;
        cbase = 0;
        csize = 0;
        dbase = 0;
        dsize = 0;
        byteSwap = true;
        littleEndian = false;
        wordRegs = false;
        wordCount = false;
        // The field initializer has already set changeSupport to null, so this check always passes
        // and the support is created here.
        if(changeSupport == null) changeSupport = new PropertyChangeSupport(this);
    }
    
    /**
     * The listener is registered on the support made by the constructor or readObject, and
     * fireChange runs it on the Swing event thread.
     */
    public final void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }
    
    /**
     * Filters by event name, which must be the name fireChange uses, such as "serialport" or
     * "cycleinterval", not the setSetting key.
     */
    public final void addPropertyChangeListener(String prop, PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(prop, pcl);
    }

    /** Restores the change support, which is not serialized. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Listeners registered before serialization are not restored, so callers must attach them
        // again to a deserialized object.
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * From any thread but the event thread, the change is wrapped in a PropertyFireTask and
     * queued. The setter then returns before listeners run, and they receive the values captured
     * at the call even if the field has changed since. On the event thread, listeners run
     * synchronously.
     */
    private void fireChange(String prop, Object oldVal, Object newVal) {
        if(!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new PropertyFireTask(this, prop, oldVal, newVal));
        }
        else {
            this.changeSupport.firePropertyChange(prop, oldVal, newVal);
        }
    }

}

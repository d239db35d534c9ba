package app.modbus.codec;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.modbus.util.ByteCodec;
import app.modbus.error.ExtractionException;
import app.modbus.error.ThrowableNames;

/**
 * This class is used to get or set register values.
 * This class must be extended by the application to support the desired
 * registers in the target device.
 * <P>
 *
 * The getRegisterSize(), getAddresses(), and getValueSizes() methods must all be
 * overriden.
 * <P>
 *
 * Validation can generally be done by calling the validate() method.  This
 * method will verify that the address ranges and coil and discrete input
 * registers match the values returned by the getAddresses() and
 * getValueSizes() methods.
 * <P>
 *
 * The other methods are basically glue between the Modbus protocol code and
 * the application register code.  You should understand how they work before
 * overriding them.
 */
public abstract class RegisterAccessor
{
    // This object is used to layout the register data bits
    WordOrder layout;
    private AddressMap registerMap;
    private DebugLogger logger;

    public RegisterAccessor(WordOrder layout, AddressMap map)
    {
        // Null arguments fall back to default instances, so layout and registerMap are both
        // non-null when construction ends.
        if (layout == null)
            layout = new WordOrder();
        if (map == null)
            map = new AddressMap();
        this.layout = layout;
        this.registerMap = map;
        logger = null;
    }

    // The following method can (and must) be overriden when supporting floats

    public boolean isFloatRegister(int address) throws ModbusException
    {
        return false;
    }

    // The following methods can (and usually are) overriden

    public void setLongValue(int address, long value) throws ModbusException
    {
        // By default, integer writes go through setDoubleValue, so a subclass that overrides only
        // that setter receives them too. Magnitudes above 2^53 may be rounded by the conversion.
        setDoubleValue(address, (double) value);
    }

    public void setDoubleValue(int address, double value) throws ModbusException
    {
        throw new IllegalStateException("Method setValue not implemented");
    }

    public long getLongValue(int address) throws ModbusException
    {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and values
        // out of range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        return (long) getDoubleValue(address);
    }

    public double getDoubleValue(int address) throws ModbusException
    {
        // Subclasses must override this or getLongValue, because this default throws.
        throw new IllegalStateException("Method getDoubleValue not implemented");
    }

    public abstract int getRegisterSize(int address) throws ModbusException;
    public int[] getAddresses()
    {
        throw new IllegalStateException("Method getAddresses not implemented");
    }

    public int[] getValueSizes()
    {
        throw new IllegalStateException("Method getValueSizes not implemented");
    }

    public boolean isWritable(int address) throws ModbusException
    {
        return true;
    }

    /**
     * Returns the first address past the register, which is an exclusive end. validateGaps and
     * validateRange compare against it on that basis.
     */
    final int getEndAddress(int address, int size)
    {
        return address + layout.registerSpan(size);
    }

    final public int skipRegisters(int address, int skip, AddressRange range) throws ModbusException
    {
        // Returns the cursor offset after skip registers, and encodeRegisters uses it as the byte
        // length of the data. A skip of zero or less returns the starting offset.
        RegisterCursor cursor = new RegisterCursor(this, address, range);
        for (; skip > 0; --skip)
        {
            cursor.advance();
        }
        return cursor.getOffset();
    }

    final public int countRegisters(int address, int size, AddressRange range) throws ModbusException
    {
        int count = 0;
        RegisterCursor cursor = new RegisterCursor(this, address, range);
        // The loop stops once the register index reaches or passes size. A register that straddles
        // the end is still counted and only produces the M003 warning.
        for (; cursor.getRegisterIndex() < size; ++count)
        {
            cursor.advance();
        }
        if (cursor.getRegisterIndex() != size)
        {
            int a = cursor.getAddress();
            ErrorReporter.warn("M003", "Transfer ends in middle of register " + a + " (message address " + range.toLinear(new Location(a, 0)) + ")");
        }
        return count;
    }

    /*
     * Default readout methods from raw bytes
     */

    final long readValue(int size, byte[] in, int offset, int bit)
    {
        // Size 0 is a single bit: this returns 1 if that bit is set in in[offset], else 0. It is
        // handled first because readBytesInOrder rejects size 0.
        if (size == 0)
        {
            if ((in[offset] & (1 << bit)) != 0)
                return 1;
            return 0;
        }
        // The bytes are first put back into plain order from the word layout, then decoded.
        byte[] v = readBytesInOrder(in, offset, size);
        switch (size)
        {
        case 1:
            // The mask makes a single byte read as 0 to 255.
            return v[0] & 0xff;
        case 2:
            return ByteCodec.in16bits(v, 0);
        case 4:
            return ByteCodec.in32bits(v, 0);
        case 8:
            return ByteCodec.in64bits(v, 0);
        default:
            throw new IllegalStateException("Bad size: " + size);
        }
    }

    /*
     * Default setup methods for raw bytes
     */

    final byte[] encodeRegisters(int address, int size, AddressRange range, boolean set) throws ModbusException
    {
        // Allocate the data array
        int datasize = skipRegisters(address, size, range);
        // The array starts zero-filled, and the bit packing below relies on that because it only
        // ever sets bits.
        byte[] data = new byte[datasize];

        RegisterCursor cursor = new RegisterCursor(this, address, range);
        for (int i = 0; i < size; ++i)
        {
            int rtype = cursor.getValueSize();
            address = cursor.getAddress();
            // Float registers must be 4 or 8 bytes. A 4-byte register is written as a float, so
            // the double is rounded and values beyond float range become infinity.
            if (isFloatRegister(address))
            {
                double val = getDoubleValue(address);
                int off = cursor.byteOffset;
                byte[] v = new byte[rtype];

                switch (rtype)
                {
                case 4:
                    ByteCodec.writeFloat((float) val, v, 0);
                    break;
                case 8:
                    ByteCodec.writeDouble(val, v, 0);
                    break;
                default:
                    throw new IllegalStateException("Bad size: " + rtype);
                }
                writeBytesInOrder(v, data, off);
            }
            else
            {
                long val = getLongValue(address);
                int off = cursor.byteOffset;
                int bit = cursor.bitOffset;
                // Size 0 is a packed bit: any nonzero value sets it, and zero leaves it clear.
                if (rtype == 0)
                {
                    if (val != 0)
                        data[off] |= (1 << bit);
                }
                else
                {
                    byte[] v = new byte[rtype];
                    // Narrowing keeps only the low bytes; e.g. 300 written to a 1-byte register
                    // becomes 44.
                    switch (rtype)
                    {
                    case 1:
                        v[0] = (byte) val;
                        break;
                    case 2:
                        ByteCodec.writeShort((short) val, v, 0);
                        break;
                    case 4:
                        ByteCodec.writeInt((int) val, v, 0);
                        break;
                    case 8:
                        ByteCodec.writeLong(val, v, 0);
                        break;
                    default:
                        throw new IllegalStateException("Bad size: " + rtype);
                    }
                    writeBytesInOrder(v, data, off);
                }
            }
            // Advancing after each register moves byteOffset and bitOffset on to the next one.
            cursor.advance();
        }
        return data;
    }

    /*
     * Default decoding methods for raw bytes
     */

    final void decodeRegisters(byte[] data, int address, int size, AddressRange range, boolean strict) throws ModbusException
    {
        // Check that the size is consistent
        RegisterCursor cursor = new RegisterCursor(this, address, range);
        // This pass reads no data. It walks the same registers as the decode loop to find the byte
        // count, so the length checks run before any setter is called.
        for (int i = 0; i < size; ++i)
        {
            cursor.getValueSize();
            cursor.advance();
        }
        if (cursor.getOffset() > data.length)
        {
            ErrorReporter.error("M004", "Not enough data in message: " + data.length + " bytes when expecting " + cursor.getOffset());
        }
        // Short data is always reported, but trailing bytes are reported only when strict is set.
        if (strict && cursor.getOffset() < data.length)
        {
            ErrorReporter.error("M005", "Excess data in message: " + data.length + " bytes when expecting " + cursor.getOffset());
        }

        // Decode the data into registers
        cursor = new RegisterCursor(this, address, range);
        // A fresh cursor restarts at address for the actual decode.
        for (int i = 0; i < size; ++i)
        {
            int rtype = cursor.getValueSize();
            address = cursor.getAddress();
            if (isFloatRegister(address))
            {
                int off = cursor.byteOffset;
                byte[] v = readBytesInOrder(data, off, rtype);
                double dval;

                switch (rtype)
                {
                case 4:
                    dval = ByteCodec.inFloat(v, 0);
                    break;
                case 8:
                    dval = ByteCodec.inDouble(v, 0);
                    break;
                default:
                    throw new IllegalStateException("Bad size: " + rtype);
                }
                setDoubleValue(address, dval);
            }
            else
            {
                // Non-float values, bits included, go through readValue and setLongValue.
                long val = readValue(rtype, data, cursor.byteOffset, cursor.bitOffset);
                setLongValue(address, val);
            }
            cursor.advance();
        }
    }

    /**
     * Invert the layout for the given register type
     */
    private byte[] readBytesInOrder(byte[] in, int offset, int rtype)
    {
        // Sizes 1 and 2 are copied unchanged. For 4 and 8 bytes, a word swap reverses the order of
        // the 16-bit words but keeps the two bytes inside each word; e.g. message bytes A B C D
        // give C D A B. Size 0 throws.
        byte[] out = new byte[rtype];
        switch (rtype)
        {
        default:
            throw new IllegalStateException("Bad size: " + rtype);
        case 1:
            out[0] = in[offset];
            break;
        case 2:
            out[0] = in[offset + 0];
            out[1] = in[offset + 1];
            break;
        case 4:
            if (layout.isWordSwapped())     // SWAPPED
            {
                out[0] = in[offset + 2];
                out[1] = in[offset + 3];
                out[2] = in[offset];
                out[3] = in[offset + 1];
            }
            else                            // LEFT AS-IS
            {
                out[0] = in[offset];
                out[1] = in[offset + 1];
                out[2] = in[offset + 2];
                out[3] = in[offset + 3];
            }
            break;
        case 8:
            if (layout.isWordSwapped())     // SWAPPED
            {
                out[0] = in[offset + 6];
                out[1] = in[offset + 7];
                out[2] = in[offset + 4];
                out[3] = in[offset + 5];
                out[4] = in[offset + 2];
                out[5] = in[offset + 3];
                out[6] = in[offset];
                out[7] = in[offset + 1];
            }
            else                            // LEFT AS-IS
            {
                out[0] = in[offset];
                out[1] = in[offset + 1];
                out[2] = in[offset + 2];
                out[3] = in[offset + 3];
                out[4] = in[offset + 4];
                out[5] = in[offset + 5];
                out[6] = in[offset + 6];
                out[7] = in[offset + 7];
            }
            break;
        }
        return out;
    }

    private void writeBytesInOrder(byte[] in, byte[] out, int offset)
    {
        // This is the exact inverse of readBytesInOrder, so a value encoded and then decoded with
        // the same layout comes back unchanged. When swapped, 8-byte words W0 W1 W2 W3 are stored
        // as W3 W2 W1 W0.
        switch (in.length)
        {
        default:
            throw new IllegalStateException("Bad size: " + in.length);
        case 1:
            out[offset] = in[0];
            break;
        case 2:
            out[offset + 0] = in[0];
            out[offset + 1] = in[1];
            break;
        case 4:
            if (layout.isWordSwapped())     // SWAPPED
            {
                out[offset + 2] = in[0];
                out[offset + 3] = in[1];
                out[offset + 0] = in[2];
                out[offset + 1] = in[3];
            }
            else                            // LEFT AS-IS
            {
                out[offset + 0] = in[0];
                out[offset + 1] = in[1];
                out[offset + 2] = in[2];
                out[offset + 3] = in[3];
            }
            break;
        case 8:
            if (layout.isWordSwapped())     // SWAPPED
            {
                out[offset + 6] = in[0];
                out[offset + 7] = in[1];
                out[offset + 4] = in[2];
                out[offset + 5] = in[3];
                out[offset + 2] = in[4];
                out[offset + 3] = in[5];
                out[offset + 0] = in[6];
                out[offset + 1] = in[7];
            }
            else                            // LEFT AS-IS
            {
                out[offset + 0] = in[0];
                out[offset + 1] = in[1];
                out[offset + 2] = in[2];
                out[offset + 3] = in[3];
                out[offset + 4] = in[4];
                out[offset + 5] = in[5];
                out[offset + 6] = in[6];
                out[offset + 7] = in[7];
            }
            break;
        }
    }

    final void clearRegisters(int address, int size, AddressRange range) throws ModbusException
    {
        RegisterCursor cursor = new RegisterCursor(this, address, range);
        // Clears size registers starting at address, one cursor step at a time. A size of 0 or
        // less clears nothing.
        for (; size > 0; --size)
        {
            cursor.clear();
            cursor.advance();
        }
    }

    final int getHoldingAddress(int address) throws ModbusException
    {
        return registerMap.getHoldingRegisters().locate(address).getOffset();
    }

    final int getInputAddress(int address) throws ModbusException
    {
        return registerMap.getInputRegisters().locate(address).getOffset();
    }

    final Location locateDiscreteInput(int address) throws ModbusException
    {
        return registerMap.getDiscreteInputs().locate(address);
    }

    final Location locateCoil(int address) throws ModbusException
    {
        return registerMap.getCoils().locate(address);
    }

    final int getExceptionStatusAddress()
    {
        return registerMap.getExceptionStatusAddress();
    }

    final int getDiagnosticAddress()
    {
        return registerMap.getDiagnosticAddress();
    }

    /**
     * The range first gets multiplier mult. The first listed address inside the range then
     * overrides it with that register's width in bits: 8 per byte, or 1 for a size-0 bit register.
     * E.g. a 2-byte coil gives 16. A ModbusException here becomes an IllegalStateException.
     */
    private void checkRange(AddressRange range, int[] addrs, int mult)
    {
        try
        {
            range.setMultiplier(mult);
            for (int i = 0; i < addrs.length; ++i)
            {
                int addr = addrs[i];
                if (range.contains(addr))
                {
                    int count = getRegisterSize(addr);
                    range.setMultiplier(count == 0 ? 1 : 8 * count);
                    break;
                }
            }
        }
        catch (ModbusException ex)
        {
            throw new IllegalStateException("Unexpected " + ThrowableNames.simpleName(ex) + ": " + ThrowableNames.describe(ex));
        }
    }

    /**
     * Coil and discrete ranges take their multiplier from mult or from their first register. The
     * exception status and diagnostic sizes fall back to 1 and 2 when getRegisterSize throws for
     * their addresses.
     */
    private void setRegisterSizes(AddressMap map, int[] addrs, int mult)
    {
        checkRange(map.getCoils(), addrs, mult);
        checkRange(map.getDiscreteInputs(), addrs, mult);
        try
        {
            map.setExceptionStatusSize(getRegisterSize(map.getExceptionStatusAddress()));
        }
        catch (ModbusException ex)
        {
            map.setExceptionStatusSize(1);
        }
        try
        {
            map.setDiagnosticSize(getRegisterSize(map.getDiagnosticAddress()));
        }
        catch (ModbusException ex)
        {
            map.setDiagnosticSize(2);
        }
    }

    private static int coilByteSize(AddressMap map)
    {
        // Gives the bytes per coil register: multiplier 16 gives 2, while bit coils with
        // multiplier 1 give 0, which matches their value size of 0.
        return map.getCoils().getMultiplier() / 8;
    }

    final public int getCoilByteSize()
    {
        return coilByteSize(registerMap);
    }

    private static int inputByteSize(AddressMap map)
    {
        return map.getDiscreteInputs().getMultiplier() / 8;
    }

    final public int getInputByteSize()
    {
        return inputByteSize(registerMap);
    }

    final boolean hasReversedCoilBits()
    {
        // Byte swapping counts only for coils wider than one byte.
        return registerMap.isByteSwap() && coilByteSize(registerMap) > 1;
    }

    final boolean hasReversedInputBits()
    {
        return registerMap.isByteSwap() && inputByteSize(registerMap) > 1;
    }

    final boolean hasReversedBits()
    {
        return registerMap.isByteSwap();
    }

    final boolean hasInvertedCoilBits()
    {
        return registerMap.isReadOnly() && coilByteSize(registerMap) > 1;
    }

    final boolean hasInvertedInputBits()
    {
        return registerMap.isReadOnly() && inputByteSize(registerMap) > 1;
    }

    final boolean hasInvertedBits()
    {
        return registerMap.isReadOnly();
    }

    final public WordOrder getLayout()
    {
        return layout;
    }

    final public AddressMap getRegisterMap()
    {
        return registerMap;
    }

    /**
     * Addresses that lie outside every range, other than the exception status and diagnostic
     * registers, are grouped into runs. An address joins the current run when the previous one's
     * exclusive end reaches it. Runs merge only between neighbours in array order, so addresses
     * are expected in ascending order.
     */
    private void validateGaps(AddressMap map, int[] addrs, int[] sizes) throws ExtractionException
    {
        List extraList = new LinkedList();

        // Collect runs of consecutive addresses that are not in any range
        int a0 = (-1), a1 = (-1);
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            if (map.isExceptionStatus(addr))
                continue;
            if (map.isDiagnostic(addr))
                continue;
            if (map.findRange(addr) != null)
                continue;

            if (a0 < 0)
            {
                a0 = i;
                a1 = i;
                continue;
            }
            if (getEndAddress(addrs[a1], sizes[a1]) >= addr)
            {
                a1 = i;
                continue;
            }
            AddressRun r = new AddressRun(this, addrs[a0], addrs[a1]);
            extraList.add(r);
            a0 = i;
            a1 = i;
        }
        if (a0 >= 0)
        {
            AddressRun r = new AddressRun(this, addrs[a0], addrs[a1]);
            extraList.add(r);
        }

        if (extraList.size() != 0)
        {
            // The listed text stops growing once it passes 20 characters and then ends in "...".
            // Runs 5 and 7-9 give "5, 7-9" with errcount 4.
            String extra = "";
            int errcount = 0;
            for (Iterator iter = extraList.iterator(); iter.hasNext();)
            {
                AddressRun r = (AddressRun) iter.next();
                if (errcount != 0)
                    extra += ", ";
                errcount += (r.end - r.start + 1);
                if (extra.length() > 20)
                {
                    extra += "...";
                    break;
                }
                extra += r.start;
                if (r.end != r.start)
                    extra += "-" + r.end;
            }
            // A single run of one address uses the singular M010 wording, and anything more uses
            // M011.
            if (errcount > 1)
            {
                throw new ExtractionException("M011", "Addresses " + extra + " are not in any address range");
            }
            else
            {
                throw new ExtractionException("M010", "Address " + extra + " is not in any address range");
            }
        }
    }

    /**
     * Only neighbours are compared, so addresses must be in ascending order. E.g. a register at 10
     * spanning 2 addresses occupies 10 and 11, so the next one may start at 12 at the earliest.
     */
    private void validateOverlap(WordOrder layout, int[] addrs, int[] sizes) throws ExtractionException
    {
        for (int i = 0; i < addrs.length - 1; ++i)
        {
            int aaddr = addrs[i];
            int asize = sizes[i];
            int baddr = addrs[i + 1];
            int alen = layout.registerSpan(asize);
            if (aaddr + alen > baddr)
            {
                throw new ExtractionException("Registers " + aaddr + " and " + baddr + " overlap");
            }
        }
    }

    /**
     * Every register inside the coil ranges must have the size that coilByteSize reports.
     * checkRange took that size from the first coil register, so all coils must match the first
     * one.
     */
    private void validateCoilSizes(AddressMap map, int[] addrs, int[] sizes) throws ExtractionException
    {
        int size = coilByteSize(map);
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            int asize = sizes[i];
            if (map.containsCoil(addr))
            {
                if (asize != size)
                {
                    throw new ExtractionException("M006", "Inconsistent sizes for coils");
                }
            }
        }
    }

    /**
     * The same rule applies to discrete inputs, using inputByteSize.
     */
    private void validateDiscreteSizes(AddressMap map, int[] addrs, int[] sizes) throws ExtractionException
    {
        int size = inputByteSize(map);
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            int asize = sizes[i];
            if (map.containsDiscreteInput(addr))
            {
                if (asize != size)
                {
                    throw new ExtractionException("M007", "Inconsistent sizes for discrete inputs");
                }
            }
        }
    }

    /**
     * The exception status register must match the size that setRegisterSizes stored for it.
     */
    private static void validateExceptionSizes(AddressMap map, int[] addrs, int[] sizes) throws ExtractionException
    {
        int size = map.getExceptionStatusSize();
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            int asize = sizes[i];
            if (map.isExceptionStatus(addr))
            {
                if (asize != size)
                {
                    throw new ExtractionException("Inconsistent sizes for exception status register");
                }
            }
        }
    }

    private static void validateDiagnosticSizes(AddressMap map, int[] addrs, int[] sizes) throws ExtractionException
    {
        int size = map.getDiagnosticSize();
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            int asize = sizes[i];
            if (map.isDiagnostic(addr))
            {
                if (asize != size)
                {
                    throw new ExtractionException("Inconsistent sizes for diagnostic register");
                }
            }
        }
    }

    /**
     * Validates that the registers returned by the getAddresses() and
     * getValueSizes() methods do not overlap with the given register layout.
     *
     * @param layout
     *            The data layout in use.
     */
    final public void validateLayout(WordOrder layout) throws ExtractionException
    {
        // Get the list of valid addresses
        int[] addrs = getAddresses();
        // The overlap check uses the layout argument, not the stored layout, and does not keep it;
        // setLayout does that. Register sizes are still written into the accessor's own map.
        int[] sizes = getValueSizes();

        // Set our register map to the default sizes
        setRegisterSizes(registerMap, addrs, 1);

        // See if any registers exceed their slot
        validateOverlap(layout, addrs, sizes);
    }

    final public void setLayout(WordOrder layout)
    {
        this.layout = layout;
    }

    /**
     * Validates that the getAddresses() and getValueSizes() methods are
     * internally consistent with the given register map.
     *
     * @param registerMap
     *            registerMap to use for self verification
     */
    final public void validateRegisterMap(AddressMap registerMap) throws ExtractionException
    {
        // Get the list of valid addresses
        int[] addrs = getAddresses();
        // The checks run against the registerMap argument, which shadows the field. Its sizes are
        // overwritten and the stored map stays as it is. Overlap between registers is left to
        // validate and validateLayout.
        int[] sizes = getValueSizes();

        // Check that the address map is reasonable
        registerMap.verify();

        // Set map register sizes
        setRegisterSizes(registerMap, addrs, 1);

        // See if any registers are bogus
        validateCoilSizes(registerMap, addrs, sizes);
        validateDiscreteSizes(registerMap, addrs, sizes);
        validateExceptionSizes(registerMap, addrs, sizes);
        validateDiagnosticSizes(registerMap, addrs, sizes);

        // See if any address ranges are out of range or have holes
        validateGaps(registerMap, addrs, sizes);
    }

    final public void setRegisterMap(AddressMap registerMap)
    {
        this.registerMap = registerMap;
    }

    /**
     * Validates that the getAddresses() and getValueSizes() methods are
     * internally consistent with our register map and with our register
     * layout; that it covers all address ranges and has no address overlaps.
     *
     * Throws an ExtractionException exception if there are any errors.
     */
    final public void validate() throws ExtractionException
    {
        // Get the list of valid addresses
        int[] addrs = getAddresses();
        // Sizes must be set before the size checks, because those checks compare against the
        // multipliers derived here.
        int[] sizes = getValueSizes();

        // Check that the address map is reasonable
        registerMap.verify();

        // Set map register sizes
        setRegisterSizes(registerMap, addrs, 1);

        // See if any registers are bogus
        validateCoilSizes(registerMap, addrs, sizes);
        validateDiscreteSizes(registerMap, addrs, sizes);
        validateExceptionSizes(registerMap, addrs, sizes);
        validateDiagnosticSizes(registerMap, addrs, sizes);

        // See if any address ranges are out of range or have holes
        validateGaps(registerMap, addrs, sizes);

        // See if any registers exceed their slot
        validateOverlap(layout, addrs, sizes);
    }

    /**
     * Checks to see if a register of the given size can be added at the given
     * address.
     *
     * @param proposedAddr
     *            address of the proposed register
     * @param size
     *            value size of the proposed register
     */
    final public void validateSingleRegister(int proposedAddr, int size) throws ExtractionException
    {
        // Get the list of valid addresses
        int[] addrs = getAddresses();
        // The proposed size seeds the coil and discrete multipliers, and an existing register in a
        // range replaces that with its own size.
        int[] sizes = getValueSizes();

        // Set the mode to the size of the register asked for
        setRegisterSizes(registerMap, addrs, size == 0 ? 1 : 8 * size);

        // Check that the given ranges don't overlap with each other
        int proposedEnd = getEndAddress(proposedAddr, size);
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            // Only registers that start after proposedAddr and before its exclusive end are
            // rejected here.
            if (proposedAddr < addr && proposedEnd > addr)
                throw new ExtractionException("Registers " + proposedAddr + " and " + addr + " overlap");
        }

        // Check that coil and discrete input sizes are consistent
        if (registerMap.containsCoil(proposedAddr))
        {
            // When the proposed address is a coil, its size must equal the size of the first
            // existing coil. With no existing coil, any size passes.
            for (int i = 0; i < addrs.length; ++i)
            {
                int addr = addrs[i];
                if (registerMap.containsCoil(addr))
                {
                    if (sizes[i] != size)
                    {
                        throw new ExtractionException("M008", "Inconsistent size for coil");
                    }
                    break;
                }
            }
        }
        if (registerMap.containsDiscreteInput(proposedAddr))
        {
            for (int i = 0; i < addrs.length; ++i)
            {
                int addr = addrs[i];
                if (registerMap.containsDiscreteInput(addr))
                {
                    if (sizes[i] != size)
                    {
                        throw new ExtractionException("M009", "Inconsistent size for discrete input register");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Checks to see if a sequence of registers can be added starting at the
     * given address.
     *
     * @param proposedAddr
     *            start address of the sequence
     * @param size
     *            value size of each register
     * @param nreg
     *            number of registers
     */
    final public void validateRange(int proposedAddr, int size, int nreg) throws ExtractionException
    {
        // Compute absolute end address
        int regsize = layout.registerSpan(size);
        // This is the inclusive last address; e.g. start 100, span 2 and 3 registers give 100 + 6
        // - 1 = 105. If the int sum overflows, it wraps below the start and is rejected next.
        int proposedEnd = proposedAddr + regsize * nreg - 1;
        if (proposedEnd < proposedAddr)
        {
            throw new ExtractionException("Address must be in range " + 0 + " to " + Integer.MAX_VALUE);
        }

        // Get the list of valid addresses
        int[] addrs = getAddresses();
        int[] sizes = getValueSizes();

        // Set the mode to the size of the register asked for
        setRegisterSizes(registerMap, addrs, size == 0 ? 1 : 8 * size);

        // Check that the given range doesn't overlap with any existing addresses
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            if (addr < proposedAddr || addr > proposedEnd)
                continue;
            // An existing address on the proposed stride is a duplicate. Otherwise it lies inside
            // the proposed register that starts at addr minus the remainder; e.g. 103 with start
            // 100 and span 2 overlaps the register at 102.
            if ((addr - proposedAddr) % regsize == 0)
            {
                throw new ExtractionException("Address " + addr + " is already used");
            }
            throw new ExtractionException("Registers " + (addr - (addr - proposedAddr) % regsize) + " and " + addr + " overlap");
        }

        // Check that the given range is entirely in the legal map region
        for (int addr = proposedAddr; addr <= proposedEnd && addr >= 0; addr += regsize)
        {
            // Each proposed register start must fall in some range. The loop's addr >= 0 test ends
            // the loop if stepping overflows.
            AddressRange range = registerMap.findRange(addr);
            if (range == null)
            {
                throw new ExtractionException("M010", "Address " + addr + " is not in any address range");
            }
        }

        // Check that no existing register extends into the start of the given range
        for (int i = 0; i < addrs.length; ++i)
        {
            int addr = addrs[i];
            if (addr >= proposedAddr)
                continue;
            // An earlier register whose exclusive end passes proposedAddr runs into the new range.
            int end = getEndAddress(addr, sizes[i]);
            if (end <= proposedAddr)
                continue;
            throw new ExtractionException("M012", "Registers " + addr + " and " + proposedAddr + " overlap");
        }

        // Check that coil and discrete input sizes are consistent
        for (int addr = proposedAddr; addr <= proposedEnd && addr >= 0; addr += regsize)
        {
            // Only the first proposed address found in a coil range is checked, against the first
            // existing coil, because all proposed registers share one size.
            if (registerMap.containsCoil(addr))
            {
                for (int i = 0; i < addrs.length; ++i)
                {
                    int addr0 = addrs[i];
                    if (registerMap.containsCoil(addr0))
                    {
                        if (sizes[i] != size)
                        {
                            throw new ExtractionException("M008", "Inconsistent size for coil");
                        }
                        break;
                    }
                }
                break;
            }
        }
        for (int addr = proposedAddr; addr <= proposedEnd && addr >= 0; addr += regsize)
        {
            if (registerMap.containsDiscreteInput(addr))
            {
                for (int i = 0; i < addrs.length; ++i)
                {
                    int addr0 = addrs[i];
                    if (registerMap.containsDiscreteInput(addr0))
                    {
                        if (sizes[i] != size)
                        {
                            throw new ExtractionException("M009", "Inconsistent size for discrete input");
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}

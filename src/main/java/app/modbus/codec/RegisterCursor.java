package app.modbus.codec;

/**
 * Walks the consecutive registers of an address range, keeping the
 * offset of each register's value in the message data.
 */
final class RegisterCursor
{
    private final RegisterAccessor accessor;
    private final AddressRange range;
    private int address;
    private int index;

    /** Offset in the message data of the current register's value. */
    int byteOffset;

    /** Bit offset in that byte, for a bit register. */
    int bitOffset;

    RegisterCursor(RegisterAccessor accessor, int address, AddressRange range)
    {
        this.accessor = accessor;
        this.address = address;
        this.range = range;
    }

    /**
     * Moves past the current register.
     */
    void advance() throws ModbusException
    {
        int size = getValueSize();
        if (size == 0)
        {
            if (++bitOffset == 8)
            {
                bitOffset = 0;
                byteOffset++;
            }
        }
        else
            byteOffset += size;
        index += accessor.layout.registerCount(size);
        address += accessor.layout.registerSpan(size);
    }

    /**
     * @return the number of data bytes the registers passed take
     */
    int getOffset()
    {
        return byteOffset + (bitOffset != 0 ? 1 : 0);
    }

    /**
     * @return the number of message units (registers, words or bits)
     *         passed
     */
    int getRegisterIndex()
    {
        return index;
    }

    int getAddress()
    {
        return address;
    }

    /**
     * @return the value size in bytes of the current register, 0 for a bit
     * @throws ModbusException
     *             if the address is outside the range or holds no register
     */
    int getValueSize() throws ModbusException
    {
        if (!range.contains(address))
            ErrorReporter.raise("M002", "Register " + address + " is not in the " + range.getName() + " range");
        return accessor.getRegisterSize(address);
    }

    /**
     * Checks that the current register may be written by a master.
     *
     * @throws ModbusException
     *             if it may not
     */
    void clear() throws ModbusException
    {
        getValueSize();
        if (!accessor.isWritable(address))
            ErrorReporter.raise("M013", "Register " + address + " is read-only");
    }
}

package app.modbus.codec;

/**
 * A register address and a bit offset in it.
 */
final class Location implements Vertex
{
    private final int address;
    private final int bit;

    Location(int address, int bit)
    {
        this.address = address;
        this.bit = bit;
    }

    public int getOffset()
    {
        // The register address, not a byte offset; the bit position is kept apart.
        return address;
    }

    public int getBitOffset()
    {
        return bit;
    }
}

package app.modbus.error;

/**
 * Operations on byte arrays of packed bits, as used for coils and
 * discrete inputs held in registers.
 */
public final class BitOps
{
    private BitOps()
    {
    }

    /**
     * Sets a to a AND b, byte by byte.
     */
    public static void andInto(byte[] a, byte[] b)
    {
        // Only as many bytes as the shorter array are combined. Extra bytes of a stay as they
        // were.
        for (int i = 0; i < a.length && i < b.length; i++)
            a[i] &= b[i];
    }

    /**
     * Sets a to a OR b, byte by byte.
     */
    public static void orInto(byte[] a, byte[] b)
    {
        for (int i = 0; i < a.length && i < b.length; i++)
            a[i] |= b[i];
    }

    /**
     * Clears in a the bits that are set in b (a AND NOT b), byte by byte.
     */
    public static void clearBits(byte[] a, byte[] b)
    {
        for (int i = 0; i < a.length && i < b.length; i++)
            a[i] &= ~b[i];
    }

    /**
     * Inverts every bit.
     */
    public static void invertBits(byte[] a)
    {
        for (int i = 0; i < a.length; i++)
            a[i] = (byte) ~a[i];
    }

    /**
     * Swaps the two bytes of each 16-bit word, so that the bits of a
     * register are numbered from its least significant bit.
     */
    public static void reverseBits(byte[] a)
    {
        // {0x12, 0x34} becomes {0x34, 0x12}. An odd last byte stays in place.
        for (int i = 0; i + 1 < a.length; i += 2)
        {
            byte b = a[i];
            a[i] = a[i + 1];
            a[i + 1] = b;
        }
    }

    /**
     * @return the unsigned big-endian 16-bit word at off
     */
    public static int readWord(byte[] a, int off)
    {
        // & 0xff keeps both bytes unsigned: {0xFF, 0xFE} gives 65534, not a negative number.
        return (a[off] & 0xff) << 8 | a[off + 1] & 0xff;
    }
}

/*
 * Converts between big-endian bytes in an array and Java numbers. Each reader joins two halves
 * read by the next narrower reader, and each writer splits its value into two narrower writes,
 * high half first at off. Callers must keep 2, 4 or 8 bytes from off inside the array.
 */
package app.modbus.util;

/**
 * Reads and writes values in big-endian byte order. Integers are read
 * signed and widened to long.
 */
public final class ByteCodec
{
    private ByteCodec()
    {
    }

    public static long in16bits(byte[] b, int off)
    {
        // The short cast sign-extends: bytes 0xFF 0xFE give -2, not 65534.
        return (short) ((b[off] & 0xff) << 8 | b[off + 1] & 0xff);
    }

    public static long in32bits(byte[] b, int off)
    {
        return (int) (in16bits(b, off) << 16 | in16bits(b, off + 2) & 0xffff);
    }

    public static long in64bits(byte[] b, int off)
    {
        // Only the high half keeps its sign; masking the low half stops its sign bits from
        // overwriting the high half.
        return in32bits(b, off) << 32 | in32bits(b, off + 4) & 0xffffffffL;
    }

    public static float inFloat(byte[] b, int off)
    {
        return Float.intBitsToFloat((int) in32bits(b, off));
    }

    public static double inDouble(byte[] b, int off)
    {
        return Double.longBitsToDouble(in64bits(b, off));
    }

    public static void writeShort(short v, byte[] b, int off)
    {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    public static void writeInt(int v, byte[] b, int off)
    {
        writeShort((short) (v >> 16), b, off);
        writeShort((short) v, b, off + 2);
    }

    public static void writeLong(long v, byte[] b, int off)
    {
        writeInt((int) (v >> 32), b, off);
        writeInt((int) v, b, off + 4);
    }

    public static void writeFloat(float v, byte[] b, int off)
    {
        writeInt(Float.floatToIntBits(v), b, off);
    }

    public static void writeDouble(double v, byte[] b, int off)
    {
        writeLong(Double.doubleToLongBits(v), b, off);
    }
}

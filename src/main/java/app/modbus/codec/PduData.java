package app.modbus.codec;

import java.io.ByteArrayOutputStream;

/**
 * Builds the data of a message.
 */
public class PduData extends ByteArrayOutputStream
{
    public final void writeByte(int b)
    {
        write(b);
    }

    /**
     * Writes a big-endian 16-bit word.
     */
    public final void writeWord(int w)
    {
        // write keeps only the low 8 bits of its argument: 0x1234 gives 0x12 then 0x34, and any
        // bits above 16 are lost.
        write(w >> 8);
        write(w);
    }

    public final void writeBytes(byte[] b, int off, int len)
    {
        write(b, off, len);
    }
}

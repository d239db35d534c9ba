package app.licence;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/**
 * A stored entry of a JAR file (or a whole file), read and rewritten in
 * place. Rewriting keeps the length and updates the CRC of the entry.
 */

final class JarEntry
{
    private RandomAccessFile file;
    private long offset;
    private int length;
    private long localCrc;
    private long centralCrc;

    /**
     * Constructor.
     *
     * @param file the open file
     * @param offset offset of the entry data
     * @param length length of the entry data
     * @param localCrc offset of the CRC in the local header, or -1
     * @param centralCrc offset of the CRC in the central directory, or -1
     */

    JarEntry(RandomAccessFile file, long offset, int length, long localCrc, long centralCrc)
    {
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.localCrc = localCrc;
        this.centralCrc = centralCrc;
    }

    /**
     * Read the entry data.
     *
     * @return the data
     * @exception IOException read error
     */

    byte[] readAll()
        throws IOException
    {
        byte[] data = new byte[length];
        file.seek(offset);
        file.readFully(data);
        return data;
    }

    /**
     * Rewrite the entry data.
     *
     * @param data new data, of the entry's length
     * @exception IOException write error
     */

    void writeAll(byte[] data)
        throws IOException
    {
        if (data.length != length)
            throw new IOException("Entry length cannot change");

        file.seek(offset);
        file.write(data);

        CRC32 crc = new CRC32();
        crc.update(data);

        if (localCrc >= 0)
        {
            writeInt(localCrc, (int)crc.getValue());
            writeInt(centralCrc, (int)crc.getValue());
        }
    }

    private void writeInt(long pos, int n)
        throws IOException
    {
        file.seek(pos);
        file.write(new byte[] {(byte)n, (byte)(n >> 8), (byte)(n >> 16), (byte)(n >> 24)});
    }
}

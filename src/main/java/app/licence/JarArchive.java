package app.licence;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access to the stored entries of the program's JAR file. When
 * the program runs from a folder of classes, the path names the image
 * file itself, which is then its only entry.
 */

final class JarArchive
{
    private RandomAccessFile file;

    /**
     * Constructor.
     *
     * @param path path of the JAR file, or of the image file
     * @param mode "r" or "rw", as for RandomAccessFile
     * @exception FileNotFoundException file not found or not accessible
     */

    JarArchive(String path, String mode)
        throws FileNotFoundException
    {
        file = new RandomAccessFile(path, mode);
    }

    /**
     * Find an entry.
     *
     * @param name entry name
     * @return the entry, or null if there is none of that name
     * @exception IOException read error, or the entry is compressed
     */

    JarEntry getEntry(String name)
        throws IOException
    {
        long length = file.length();

        if (length < 4 || readInt(0) != 0x04034b50)
            return new JarEntry(file, 0, (int)length, -1, -1);

        // Find the end of central directory record, then the entry in the
        // central directory.

        long end = length - 22;

        while (end >= 0 && readInt(end) != 0x06054b50)
            end--;

        if (end < 0)
            throw new IOException("Not a JAR file");

        int count = readShort(end + 10);
        long pos = readInt(end + 16) & 0xffffffffL;

        for (int i = 0; i < count; i++)
        {
            int nameLength = readShort(pos + 28);
            byte[] entryName = new byte[nameLength];
            file.seek(pos + 46);
            file.readFully(entryName);

            if (new String(entryName, "UTF-8").equals(name))
            {
                if (readShort(pos + 10) != 0)
                    throw new IOException("JAR entry " + name + " is compressed");

                long header = readInt(pos + 42) & 0xffffffffL;
                long data = header + 30 + readShort(header + 26) + readShort(header + 28);

                return new JarEntry(file, data, readInt(pos + 24), header + 14, pos + 16);
            }

            pos += 46 + nameLength + readShort(pos + 30) + readShort(pos + 32);
        }

        return null;
    }

    /**
     * Close the file.
     */

    void close()
    {
        try
        {
            file.close();
        }
        catch (IOException exc)
        {
            // No recourse
        }
    }

    private int readInt(long pos)
        throws IOException
    {
        return readShort(pos) | readShort(pos + 2) << 16;
    }

    private int readShort(long pos)
        throws IOException
    {
        file.seek(pos);
        return file.read() | file.read() << 8;
    }
}

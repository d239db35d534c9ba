package app.licence;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Class to handle reading and writing of two scrambled integer values
 * stored in an image entry of the JAR file.
 */

final class ResourceStore
{
    /**
     * These are the decoded values from the image entry. Change them and call save to write them
     * back.
     */
    static int offsetOne;
    static int offsetTwo;

    private static JarArchive file = null;
    private static JarEntry entry = null;
    private static byte[] buffer = null;

    /**
     * Constructor (private, so this can't be instantiated).
     */

    private ResourceStore()
    {
    }

    /**
     * Open the JAR file if it's not already open.
     *
     * @exception FileNotFoundException file not found or unreadable
     */

    static void openFile()
        throws FileNotFoundException
    {
        if (file == null)
        {
            // The JAR is found through one of its own entries. The URL path takes the form
            // 'file:/dir/app.jar!/image/down.png'.
            URL url = Registration.class.getClassLoader().getResource("image/down.png");

            if (url == null)
                throw new FileNotFoundException("JAR file");

            // Escaped spaces are restored, and the 'file:' prefix and everything from '!' are
            // dropped, leaving '/dir/app.jar'.
            String path = url.getPath().replace("%20", " ");

            if (path.startsWith("file:"))
                path = path.substring(5);

            int index = path.indexOf("!");

            if (index >= 0)
                path = path.substring(0, index);

            file = new JarArchive(path, "rw");
        }
    }

    /**
     * Load the image file contents.
     *
     * @exception IOException file not found or unreadable
     */

    static void load()
        throws IOException
    {
        openFile();

        // The entry is read once and cached until close.
        if (entry == null)
        {
            entry = file.getEntry("image/down.png");

            if (entry == null)
                throw new IOException();

            buffer = entry.readAll();

            // The two values use bytes 33-36 and 37-40, which sit next to each other without
            // overlapping.
            offsetOne = readScrambledInt(33);
            offsetTwo = readScrambledInt(37);
        }
    }

    /**
     * Write a scrambled integer value to the buffer.
     *
     * @param offset storage offset
     * @param n integer to write
     */

    private static void writeScrambledInt(int offset, int n)
    {
        // Byte order is shuffled: the lowest byte goes at offset+3, then offset+1, then offset,
        // and the highest at offset+2. readScrambledInt must use the same order.
        buffer[offset+3] = (byte)(n ^ 0x4A);
        buffer[offset+1] = (byte)((n >> 8) ^ 0xB2);
        buffer[offset] = (byte)((n >> 16) ^ 0x31);
        buffer[offset+2] = (byte)((n >> 24) ^ 0x78);
    }

    /**
     * Read a scrambled integer value from the buffer.
     *
     * @param offset storage offset
     * @return decoded value
     */

    private static int readScrambledInt(int offset)
    {
        // Masking with 0xFF stops sign extension of negative bytes from setting higher bits.
        return (buffer[offset+3] ^ 0x4A) & 0xFF |
               ((buffer[offset+1] ^ 0xB2) & 0xFF) << 8 |
               ((buffer[offset] ^ 0x31) & 0xFF) << 16 |
               ((buffer[offset+2] ^ 0x78) & 0xFF) << 24;
    }

    /**
     * Save the file if it's open.
     *
     * @exception IOException write error
     */

    static void save()
        throws IOException
    {
        // Nothing is written unless load has run.
        if (entry != null)
        {
            writeScrambledInt(33, offsetOne);
            writeScrambledInt(37, offsetTwo);
            entry.writeAll(buffer);
        }
    }

    /**
     * Close the image file.
     */

    static void close()
    {
        if (file != null)
        {
            file.close();
            file = null;
            // buffer is kept, but the next load reads it again because entry is null.
            entry = null;
        }
    }
}

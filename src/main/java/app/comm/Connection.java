package app.comm;

import java.io.IOException;

/**
 * A byte stream to a Modbus master: a socket or a serial line.
 * The framers read and write whole frames through it.
 */
public interface Connection
{
    /**
     * Writes bytes to the connection.
     *
     * @param b
     *            buffer holding the bytes
     * @param off
     *            offset of the first byte
     * @param len
     *            number of bytes to write
     * @throws IOException
     *             if the connection fails or is closed
     */
    void write(byte[] b, int off, int len) throws IOException;

    /**
     * Reads at least one byte, waiting no longer than the time-out.
     *
     * @param b
     *            buffer to read into
     * @param off
     *            offset in the buffer
     * @param len
     *            largest number of bytes to read
     * @param timeout
     *            time-out in milliseconds
     * @return the number of bytes read, at least 1
     * @throws java.io.InterruptedIOException
     *             if no byte arrives in time
     * @throws IOException
     *             if the connection fails or is closed
     */
    int read(byte[] b, int off, int len, int timeout) throws IOException;

    /**
     * Reads whatever bytes have already arrived, without waiting.
     *
     * @return the bytes, or null if there are none
     * @throws IOException
     *             if the connection fails or is closed
     */
    byte[] readAvailable() throws IOException;

    /**
     * Closes the connection.
     */
    void close();
}

/*
 * Checks the RTU, ASCII and MBAP framers on in-memory bytes. Each framer reads a
 * read-holding-registers request for unit 1 and writes the answer made by RawResponse.respond.
 * Each must also reject a frame whose check value or header is wrong. MemoryConnection feeds fixed
 * input and records every write, and bytes builds byte arrays from int literals for these tests
 * and for CodecRulesTest.
 */
package app.modbus.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import org.junit.jupiter.api.Test;

import app.comm.Connection;

/**
 * Each framer reads a request frame and writes a response frame.
 */
public class FramingTest
{
    /** A connection that reads from fixed bytes and keeps what is written. */
    static final class MemoryConnection implements Connection
    {
        private final byte[] in;
        private int pos;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        MemoryConnection(byte[] in)
        {
            this.in = in;
        }

        public void write(byte[] b, int off, int len)
        {
            out.write(b, off, len);
        }

        public int read(byte[] b, int off, int len, int timeout) throws IOException
        {
            // Once every byte is consumed, the next read throws as a time-out would, so a framer
            // that waits for more input ends instead of blocking.
            if (pos == in.length)
                throw new InterruptedIOException("time-out");
            // Hands out at most len bytes per call, carrying on from where the last read stopped.
            int n = Math.min(len, in.length - pos);
            System.arraycopy(in, pos, b, off, n);
            pos += n;
            return n;
        }

        public byte[] readAvailable()
        {
            return null;
        }

        public void close()
        {
        }
    }

    /**
     * Each value is cut to its low eight bits, so 0xFF becomes the byte -1.
     */
    public static byte[] bytes(int... v)
    {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            b[i] = (byte) v[i];
        return b;
    }

    private static void assertRequest(AsciiMessage m, int unit, int fc, byte[] data)
    {
        assertInstanceOf(RawResponse.class, m);
        assertEquals(unit, m.getUnitId());
        assertEquals(fc, m.getFunctionCode());
        assertArrayEquals(data, m.getData());
    }

    @Test
    void rtuReadsRequestWritesResponseAndRefusesBadCrc() throws Exception
    {
        // read holding registers 0..1 of unit 1, with its CRC
        byte[] frame = bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x02, 0xC4, 0x0B);
        AsciiMessage m = new FrameTransport().readFrame(new MemoryConnection(frame), null, true, null);
        assertRequest(m, 1, 3, bytes(0, 0, 0, 2));

        MemoryConnection c = new MemoryConnection(new byte[0]);
        // respond keeps the request's unit and function code, so the written frame starts 01 03,
        // then carries the given data and ends with its CRC.
        new FrameTransport().writeFrame(c, null, ((RawResponse) m).respond(bytes(4, 0, 0x0A, 0, 0x0B)));
        assertArrayEquals(bytes(0x01, 0x03, 0x04, 0x00, 0x0A, 0x00, 0x0B, 0x9B, 0xF6), c.out.toByteArray());

        // Flipping one bit of the CRC must make the read fail.
        frame[7] ^= 1;
        assertThrows(InterruptedIOException.class,
            () -> new FrameTransport().readFrame(new MemoryConnection(frame), null, true, null));
    }

    @Test
    void asciiReadsRequestWritesResponseAndRefusesBadLrc() throws Exception
    {
        // The LRC FA is the two's complement of the byte sum: 01+03+02 = 6, and 0x100 - 6 = 0xFA.
        byte[] frame = ":010300000002FA\r\n".getBytes("US-ASCII");
        AsciiMessage m = new AsciiFrameCodec().readFrame(new MemoryConnection(frame), null, true, null);
        assertRequest(m, 1, 3, bytes(0, 0, 0, 2));

        MemoryConnection c = new MemoryConnection(new byte[0]);
        new AsciiFrameCodec().writeFrame(c, null, ((RawResponse) m).respond(bytes(2, 0x12, 0x34)));
        // Worked LRC: 01+03+02+12+34 = 0x4C, and 0x100 - 0x4C = 0xB4.
        assertEquals(":0103021234B4\r\n", c.out.toString("US-ASCII"));

        byte[] bad = ":010300000002FB\r\n".getBytes("US-ASCII");
        assertThrows(InterruptedIOException.class,
            () -> new AsciiFrameCodec().readFrame(new MemoryConnection(bad), null, true, null));
    }

    @Test
    void mbapReadsRequestWritesResponseWithItsTransactionId() throws Exception
    {
        // MBAP header: transaction id 0x1234, protocol id 0, then a length of 6 that counts the
        // unit byte, the function code and four data bytes.
        byte[] frame = bytes(0x12, 0x34, 0, 0, 0, 6, 0x01, 0x03, 0x00, 0x00, 0x00, 0x02);
        AsciiMessage m = new MbapFrameCodec().readFrame(new MemoryConnection(frame), null, true, null);
        assertRequest(m, 1, 3, bytes(0, 0, 0, 2));
        assertEquals(0x1234, m.getTransactionId());

        MemoryConnection c = new MemoryConnection(new byte[0]);
        new MbapFrameCodec().writeFrame(c, null, ((RawResponse) m).respond(bytes(2, 0, 7)));
        // The reply reuses transaction id 0x1234; its length 5 counts the unit, the function code
        // and three data bytes.
        assertArrayEquals(bytes(0x12, 0x34, 0, 0, 0, 5, 0x01, 0x03, 2, 0, 7), c.out.toByteArray());

        // A non-zero protocol id must be rejected.
        byte[] badProtocol = bytes(0x12, 0x34, 0, 1, 0, 6, 0x01, 0x03, 0x00, 0x00, 0x00, 0x02);
        assertThrows(InterruptedIOException.class,
            () -> new MbapFrameCodec().readFrame(new MemoryConnection(badProtocol), null, true, null));
        // The header promises six bytes but only two follow, so reading runs past the input and
        // fails with the connection's time-out.
        byte[] truncated = bytes(0x12, 0x34, 0, 0, 0, 6, 0x01, 0x03);
        assertThrows(InterruptedIOException.class,
            () -> new MbapFrameCodec().readFrame(new MemoryConnection(truncated), null, true, null));
    }
}

/*
 * Checks the byte-level helpers and a slave's request handling against a four-register fake.
 * FourRegisters keeps its values in a plain array, so tests can seed and inspect them directly.
 * slaveOne sizes the fake's address map, validates it and routes unit 1 through a SlaveProcessor.
 * Requests go in as RawResponse objects through RequestRouter.route, and bad ones must come back
 * as a ModbusException carrying a standard Modbus exception code.
 */
package app.modbus.codec;

import static org.junit.jupiter.api.Assertions.*;
import static app.modbus.codec.FramingTest.bytes;

import org.junit.jupiter.api.Test;

import app.modbus.error.BitOps;
import app.modbus.util.ByteCodec;

/**
 * The bit and byte rules that requests rest on, and the exception
 * responses a slave gives.
 */
class CodecRulesTest
{
    /** Four int16 registers at addresses 0 to 3; register 3 is read-only. */
    static final class FourRegisters extends RegisterAccessor
    {
        /**
         * Seeded and read directly by the tests, with no Modbus request in between.
         */
        final long[] values = new long[4];

        FourRegisters(AddressMap map)
        {
            super(null, map);
        }

        public int getRegisterSize(int address) throws ModbusException
        {
            // Addresses outside 0 to 3 raise code 2, the Modbus illegal-data-address code, which
            // the routing checks below rely on.
            if (address < 0 || address >= values.length)
                throw new ModbusException(2, "T001", "No register at " + address);
            return 2;
        }

        public int[] getAddresses()
        {
            return new int[] {0, 1, 2, 3};
        }

        public int[] getValueSizes()
        {
            return new int[] {2, 2, 2, 2};
        }

        public long getLongValue(int address)
        {
            return values[address];
        }

        public void setLongValue(int address, long value)
        {
            values[address] = value;
        }

        public boolean isWritable(int address)
        {
            // Only register 3 refuses writes, so a function 6 write to address 3 fails with code
            // 2.
            return address != 3;
        }
    }

    @Test
    void bitOpsClearSetMaskAndSwap()
    {
        // Traced: FF 0F with bits 01 01 cleared gives FE 0E, OR with 01 00 gives FF 0E, and AND
        // with 0F FF gives 0F 0E. reverseBits then swaps the two bytes to 0E 0F rather than
        // mirroring the bits of each byte, and readWord reads that pair big-endian as 0x0E0F.
        byte[] a = bytes(0xFF, 0x0F);
        BitOps.clearBits(a, bytes(0x01, 0x01));
        assertArrayEquals(bytes(0xFE, 0x0E), a);
        BitOps.orInto(a, bytes(0x01, 0x00));
        assertArrayEquals(bytes(0xFF, 0x0E), a);
        BitOps.andInto(a, bytes(0x0F, 0xFF));
        assertArrayEquals(bytes(0x0F, 0x0E), a);
        BitOps.reverseBits(a);
        assertArrayEquals(bytes(0x0E, 0x0F), a);
        assertEquals(0x0E0F, BitOps.readWord(a, 0));
    }

    @Test
    void byteCodecIsBigEndianAndSigned()
    {
        byte[] b = new byte[8];
        // -2 as a short is 0xFFFE, written high byte first; reading it back must sign-extend to
        // -2, not give 65534.
        ByteCodec.writeShort((short) -2, b, 0);
        assertArrayEquals(bytes(0xFF, 0xFE), new byte[] {b[0], b[1]});
        assertEquals(-2, ByteCodec.in16bits(b, 0));
        ByteCodec.writeInt(0x80000001, b, 0);
        assertEquals(0x80000001, ByteCodec.in32bits(b, 0));
        ByteCodec.writeLong(-5L, b, 0);
        assertEquals(-5L, ByteCodec.in64bits(b, 0));
        ByteCodec.writeFloat(1.5f, b, 0);
        // 1.5f has IEEE 754 bits 0x3FC00000 (exponent 127, fraction one half), so the float uses
        // the same big-endian layout as an int.
        assertEquals(0x3FC00000, ByteCodec.in32bits(b, 0));
        assertEquals(1.5f, ByteCodec.inFloat(b, 0));
        ByteCodec.writeDouble(-0.25, b, 0);
        assertEquals(-0.25, ByteCodec.inDouble(b, 0));
    }

    private static RequestRouter slaveOne(FourRegisters regs) throws Exception
    {
        // Four holding registers and sixteen coils; the coil test reads and writes these coils as
        // the bits of register 0.
        regs.getRegisterMap().getHoldingRegisters().setCount(4);
        regs.getRegisterMap().getCoils().setCount(16);
        regs.validate();
        RequestRouter router = new RequestRouter();
        router.addHandler(new SlaveProcessor(regs, 1));
        return router;
    }

    private static int exceptionCode(RequestRouter router, int unit, int fc, byte[] data)
    {
        // Fails the test unless routing throws, then returns the exception code the slave chose.
        return assertThrows(ModbusException.class,
            () -> router.route(new RawResponse(unit, fc, -1, data))).getExceptionCode();
    }

    @Test
    void exceptionResponsesForBadRequests() throws Exception
    {
        RequestRouter router = slaveOne(new FourRegisters(new AddressMap()));
        // Unit 2 has no handler, giving code 10, and function 0x18 is not handled, giving 1. A
        // read at 4, a read of three registers from 2 that runs past register 3, and a write to
        // read-only register 3 each give 2. A read with two data bytes instead of four gives 3.
        assertEquals(10, exceptionCode(router, 2, 3, bytes(0, 0, 0, 1)));
        assertEquals(1, exceptionCode(router, 1, 0x18, bytes(0, 0)));
        assertEquals(2, exceptionCode(router, 1, 3, bytes(0, 4, 0, 1)));
        assertEquals(2, exceptionCode(router, 1, 3, bytes(0, 2, 0, 3)));
        assertEquals(2, exceptionCode(router, 1, 6, bytes(0, 3, 0, 1)));
        assertEquals(3, exceptionCode(router, 1, 3, bytes(0, 0)));

        // 0x83 is function 3 with its high bit set, the Modbus exception form, and the data is the
        // exception code alone.
        Response r = new ExceptionResponse(1, 0x83, 7, 2);
        assertArrayEquals(bytes(2), r.getData());
        assertEquals(2, ((ExceptionResponse) r).getExceptionCode());
    }

    @Test
    void coilsAreBitsOfTheirRegisterSetAndCleared() throws Exception
    {
        FourRegisters regs = new FourRegisters(new AddressMap());
        RequestRouter router = slaveOne(regs);
        // Traced: setting coil 1 (value FF 00) turns 0x00F0 into 0x00F2. Clearing coil 4 drops
        // 0x10 to give 0x00E2, and clearing coil 3 changes nothing, since bit 3 is already 0.
        regs.values[0] = 0x00F0;
        router.route(new RawResponse(1, 5, -1, bytes(0, 1, 0xFF, 0)));
        router.route(new RawResponse(1, 5, -1, bytes(0, 4, 0, 0)));
        router.route(new RawResponse(1, 5, -1, bytes(0, 3, 0, 0)));
        assertEquals(0x00E2, regs.values[0]);
        // Reading ten coils from 0 needs two data bytes after the count 2: coils 0 to 7 as 0xE2,
        // then coils 8 and 9 as 0x00.
        Response read = router.route(new RawResponse(1, 1, -1, bytes(0, 0, 0, 10)));
        assertArrayEquals(bytes(2, 0xE2, 0x00), read.getData());
    }
}

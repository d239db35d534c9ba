/*
 * Executes Modbus server requests against a RegisterAccessor. processRequest checks the unit id,
 * updates the message counters, then dispatches on the function code. It reads or writes coils,
 * discrete inputs, holding and input registers, or hands off to readExceptionStatus and
 * diagnostics, and wraps each result with rawResponse.respond. Bit functions find the storage unit
 * and bit offset of the first address, fetch whole units through encodeRegisters, align them with
 * shiftBitsLeft, shiftBitsRight and fillMask masks, and write changes back with decodeRegisters.
 * The counters and listenOnlyMode are instance state shared by processRequest and diagnostics, and
 * they are updated without synchronization.
 */
package app.modbus.codec;

import app.modbus.error.BitOps;
import java.io.UnsupportedEncodingException;

public class SlaveProcessor {

    /**
     * Device model that every request works on: it supplies the register map, address lookup and
     * the encoding and decoding of register bytes.
     */
    private final RegisterAccessor accessor;
    /**
     * Unit id this processor answers to; a value of 0 makes validateSlaveId accept any unit id.
     */
    private int slaveId;
    /**
     * When true, write functions skip clearRegisters, function 0x17 returns null instead of
     * reading back, and the user-defined functions 0x41 and 0x42 are enabled.
     */
    private final boolean readOnly;
    /**
     * A read response must satisfy byteCount + 2 <= this value, the 2 being the function byte and
     * the byte-count byte; function 0x11 cuts the server id to maxPduSize - 2 bytes.
     */
    private int maxPduSize = 0xFFFE;  // maximum PDU size, limits number of registers in one response
    private boolean debugMode = false;
    private boolean ignoreErrors = false;
    private boolean strictMode = false;
    private ExceptionHandler handler = null;
    private FrameProtocol frameSink = null;
    /**
     * Bytes returned by Report Server ID (0x11) after a one-byte length.
     */
    private byte[] serverId;
    /**
     * Counted for every request, before the unit id is checked.
     */
    private int busMessageCount = 0;
    private int busCommErrorCount = 0;
    /**
     * Incremented when a request ends in a ModbusException outside listen-only mode; reported by
     * diagnostics sub-function 0x0D.
     */
    private int exceptionErrorCount = 0;
    /**
     * Counted only after the unit id check has passed.
     */
    private int slaveMessageCount = 0;
    /**
     * Counts broadcast requests (unit id 0); reported by diagnostics sub-function 0x0F.
     */
    private int slaveNoResponseCount = 0;
    /**
     * Incremented for each request that passes the unit id check, and decremented again when the
     * dispatch throws and for a 0x0B request itself.
     */
    private int eventCount = 0;
    /**
     * Set by diagnostics sub-function 0x04 and cleared only by sub-function 0x01; while it is set,
     * requests fail with S002.
     */
    private boolean listenOnlyMode = false;

    /**
     * Builds the fixed server id bytes; UTF-8 is a charset every JVM must support, so the empty-id
     * fallback only satisfies the checked exception.
     */
    private SlaveProcessor(RegisterAccessor accessor, int slaveId, boolean readOnly) {
        this.accessor = accessor;
        this.slaveId = slaveId;
        this.readOnly = false;
        try {
            this.serverId = "Examplesoft".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.serverId = new byte[0];
        }
    }

    public SlaveProcessor(RegisterAccessor accessor, int slaveId) {
        this(accessor, slaveId, false);
    }

    /*
     * Accessors
     */

    public final RegisterAccessor getDevice() {
        return accessor;
    }

    public final void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }

    public final int getSlaveId() {
        return slaveId;
    }

    /**
     * Throws S001 when the request's unit id differs from slaveId, unless slaveId is 0. Example:
     * slaveId 5 and unit id 7 fail, while slaveId 0 accepts unit id 7.
     */
    private void validateSlaveId(RawResponse rawResponse) throws ModbusException {
        int unitId;

        unitId = rawResponse.getUnitId();
        if (unitId != slaveId && slaveId != 0) {
            throw new ModbusException(10, "S001", "Wrong slave ID: " + unitId + " instead of " + slaveId);
        }
    }

    /**
     * Moves the request's read position to offset + length and returns length unchanged, so a
     * caller can position the request and keep the byte count in one assignment. Example: (5, 2)
     * seeks to 7 and returns 2.
     */
    private int advancePosition(RawResponse rawResponse, int offset, int length) throws ModbusException {

        rawResponse.seek(offset + length);
        return length;
    }

    /**
     * Interpret a Modbus request and perform it against the given device.
     *
     * @param rawResponse the Modbus request to be performed
     * @return response the Modbus response, or null if not an error and no response is needed
     * @throws ModbusException
     */
    public final Response processRequest(RawResponse rawResponse) throws ModbusException {
        final AddressRange coilRange;
        final AddressRange discreteRange;
        final AddressRange holdingRange;
        final AddressRange inputRange;
        final Vertex coilVertex;
        final Vertex discreteVertex;

        final int address;
        final int value;
        final int count;
        final int flag;
        final int index;
        int unitCount;
        final int sourceSize;
        final int slice;
        final int step;
        final byte[] bits;
        final byte[] dst;
        final byte[] bytes;
        final byte[] mask;
        byte[] data;

        int subFunction;
        int address0;
        int address1;
        int count0;
        int count1;
        int offset;
        int offset0;
        int offset1;
        int byteCount;

        long value1;
        long value2;
        long value3;

        Response response;
        PduData pduData;

        /*
         * Check the slave ID of non-broadcast requests and update the counters
         */

        int function;

        // The bus count comes first, so requests for another unit are still counted;
        // validateSlaveId then throws for a foreign unit id before slaveMessageCount is reached.
        busMessageCount++;
        int unitId = rawResponse.getUnitId();
        if (unitId != 0) {
            validateSlaveId(rawResponse);
        }
        slaveMessageCount++;
        // Broadcast requests (unit id 0) bypass the up-front id check and are tallied as
        // no-response messages.
        if (unitId == 0) {
            slaveNoResponseCount++;
        }
        // Counted up front and taken back in the catch block if the dispatch throws.
        eventCount++;

        /*
         * Process based on the function code
         */

        function = rawResponse.getFunctionCode();
        // Only diagnostics (0x08) may run in listen-only mode, because its sub-function 0x01 is
        // the way out. This rejection sits outside the try block, so it does not touch
        // exceptionErrorCount.
        if (listenOnlyMode && function != 0x08) {
            throw new ModbusException(11, "S002", "In listen-only mode");
        }
        try {
            switch (function) {
            // Read Coils returns count bits starting at address, lowest bit first, after a
            // byte-count byte. Example: count 10 gives byteCount 2, while count 2041 would need
            // 256 bytes and fails with S009.
            case 0x01:
                validateSlaveId(rawResponse);
                // The request data is the 4-byte address and count.
                advancePosition(rawResponse, 4, 0);
                address = rawResponse.readWord(0);
                count = rawResponse.readWord(2);
                byteCount = (count + 7) / 8;
                if (byteCount > 0xFF) {
                    ErrorReporter.fail("S009", "Invalid count (" + count + ") - response byte count (" + byteCount + ") would not fit in a byte");
                }
                if (byteCount + 2 > maxPduSize) {
                    ErrorReporter.fail("S010", "Invalid count (" + count + ") - response would exceed max PDU size (" + maxPduSize + " bytes)");
                }
                coilRange = accessor.getRegisterMap().getCoils();
                coilRange.checkRange(address, count);
                sourceSize = accessor.getCoilByteSize();
                coilVertex = accessor.locateCoil(address);
                offset = coilVertex.getOffset();
                slice = coilVertex.getBitOffset();
                // Number of storage units covering the bits from slice to slice + count, rounded
                // up. A unit holds sourceSize * 8 bits, or one bit when sourceSize is 0. Example:
                // count 10, slice 3 and sourceSize 2 give (10 + 3 + 15) / 16 = 1 unit; with
                // sourceSize 0 the result is 13 units.
                unitCount = (count + slice + (sourceSize == 0 ? 1 : sourceSize << 3) - 1) / (sourceSize == 0 ? 1 : sourceSize << 3);
                bits = accessor.encodeRegisters(offset, unitCount, coilRange, true);
                // The device's coil inversion and bit-order settings are applied to the raw units
                // before alignment.
                if (accessor.hasInvertedCoilBits()) {
                    BitOps.invertBits(bits);
                }
                if (accessor.hasReversedCoilBits()) {
                    BitOps.reverseBits(bits);
                }
                // dst holds exactly byteCount bytes. Shifting left by slice drops the bits that
                // precede address in the first unit, so bit 0 of dst is the coil at address.
                dst = new byte[byteCount];
                shiftBitsLeft(dst, bits, slice);  // remove left offset if any
                data = new byte[byteCount];
                // Mask with the count low bits set; ANDing it clears bits past count that came
                // from neighbouring coils in the last unit. Example: count 10 gives the mask bytes
                // FF 03.
                fillMask(data, count);
                BitOps.andInto(dst, data);  // clear right padding
                pduData = new PduData();
                pduData.writeByte(byteCount > 0xFF ? 0 : byteCount);
                pduData.writeBytes(dst);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Read Discrete Inputs follows the same steps as 0x01, but uses the discrete-input
            // range, the input byte size and the input inversion and reversal flags.
            case 0x02:
                validateSlaveId(rawResponse);
                advancePosition(rawResponse, 4, 0);
                address = rawResponse.readWord(0);
                count = rawResponse.readWord(2);
                byteCount = (count + 7) / 8;
                if (byteCount > 0xFF) {
                    ErrorReporter.fail("S009", "Invalid count (" + count + ") - response byte count (" + byteCount + ") would not fit in a byte");
                }
                if (byteCount + 2 > maxPduSize) {
                    ErrorReporter.fail("S010", "Invalid count (" + count + ") - response would exceed max PDU size (" + maxPduSize + " bytes)");
                }
                discreteRange = accessor.getRegisterMap().getDiscreteInputs();
                discreteRange.checkRange(address, count);
                sourceSize = accessor.getInputByteSize();
                discreteVertex = accessor.locateDiscreteInput(address);
                offset = discreteVertex.getOffset();
                slice = discreteVertex.getBitOffset();
                unitCount = (count + slice + (sourceSize == 0 ? 1 : sourceSize << 3) - 1) / (sourceSize == 0 ? 1 : sourceSize << 3);
                bits = accessor.encodeRegisters(offset, unitCount, discreteRange, true);
                if (accessor.hasInvertedInputBits()) {
                    BitOps.invertBits(bits);
                }
                if (accessor.hasReversedInputBits()) {
                    BitOps.reverseBits(bits);
                }
                dst = new byte[byteCount];
                shiftBitsLeft(dst, bits, slice);  // remove left offset if any
                data = new byte[byteCount];
                fillMask(data, count);
                BitOps.andInto(dst, data);  // clear right padding
                pduData = new PduData();
                pduData.writeByte(byteCount > 0xFF ? 0 : byteCount);
                pduData.writeBytes(dst);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Read Holding Registers: countRegisters turns the requested count into accessor units
            // starting at index. The length of the encoded bytes is checked against the byte-count
            // field and maxPduSize only after encoding.
            case 0x03:
                validateSlaveId(rawResponse);
                advancePosition(rawResponse, 4, 0);
                address = rawResponse.readWord(0);
                count = rawResponse.readWord(2);
                holdingRange = accessor.getRegisterMap().getHoldingRegisters();
                index = accessor.getHoldingAddress(address);
                unitCount = accessor.countRegisters(index, count, holdingRange);
                bytes = accessor.encodeRegisters(index, unitCount, holdingRange, true);
                if (bytes.length > 0xFF) {
                    ErrorReporter.fail("S009", "Invalid count (" + count + ") - response byte count (" + bytes.length + ") would not fit in a byte");
                }
                if (bytes.length + 2 > maxPduSize) {
                    ErrorReporter.fail("S010", "Invalid count (" + count + ") - response would exceed max PDU size (" + maxPduSize + " bytes)");
                }
                pduData = new PduData();
                pduData.writeByte(bytes.length > 0xFF ? 0 : bytes.length);
                pduData.writeBytes(bytes);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Read Input Registers uses the same steps as 0x03 over the input register range.
            case 0x04:
                validateSlaveId(rawResponse);
                advancePosition(rawResponse, 4, 0);
                address = rawResponse.readWord(0);
                count = rawResponse.readWord(2);
                inputRange = accessor.getRegisterMap().getInputRegisters();
                index = accessor.getInputAddress(address);
                unitCount = accessor.countRegisters(index, count, inputRange);
                bytes = accessor.encodeRegisters(index, unitCount, inputRange, true);
                if (bytes.length > 0xFF) {
                    ErrorReporter.fail("S009", "Invalid count (" + count + ") - response byte count (" + bytes.length + ") would not fit in a byte");
                }
                if (bytes.length + 2 > maxPduSize) {
                    ErrorReporter.fail("S010", "Invalid count (" + count + ") - response would exceed max PDU size (" + maxPduSize + " bytes)");
                }
                pduData = new PduData();
                pduData.writeByte(bytes.length > 0xFF ? 0 : bytes.length);
                pduData.writeBytes(bytes);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Write Single Coil turns the coil on for any non-zero value, not only 0xFF00; the
            // response echoes the address and the value.
            case 0x05:
                advancePosition(rawResponse, 4, 0);
                address = rawResponse.readWord(0);
                value = rawResponse.readWord(2);
                flag = value != 0 ? 1 : 0;
                coilRange = accessor.getRegisterMap().getCoils();
                coilRange.checkRange(address, 1);
                sourceSize = accessor.getCoilByteSize();
                coilVertex = accessor.locateCoil(address);
                offset = coilVertex.getOffset();
                step = coilVertex.getBitOffset();
                if (!readOnly) {
                    accessor.clearRegisters(offset, 1, coilRange);
                }
                // A single 1 bit shifted right by step lands on the coil's position inside one
                // storage unit, giving a one-bit mask as wide as that unit.
                data = new byte[1];
                data[0] = 1;
                dst = new byte[sourceSize == 0 ? 1 : sourceSize];
                shiftBitsRight(dst, data, step);  // apply left offset if any
                // The mask is transformed with the same inversion and bit-order settings used for
                // stored coil units.
                if (accessor.hasInvertedCoilBits()) {
                    BitOps.invertBits(dst);
                }
                if (accessor.hasReversedCoilBits()) {
                    BitOps.reverseBits(dst);
                }
                // Read-modify-write: the current unit is fetched, the masked bit is set or
                // cleared, and the whole unit is written back so the other coils in it keep their
                // values.
                bytes = accessor.encodeRegisters(offset, 1, coilRange, false);
                assert (bytes.length == dst.length);
                if (flag != 0) {
                    BitOps.orInto(bytes, dst);
                } else {
                    BitOps.clearBits(bytes, dst);
                }
                accessor.decodeRegisters(bytes, offset, 1, coilRange, false);
                pduData = new PduData();
                pduData.writeWord(address);
                pduData.writeWord(value);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Write Single Register takes everything after the 2-byte address as the value, so the
            // value's width follows the request; the response echoes the address and value bytes.
            case 0x06:
                rawResponse.seek(3);
                address = rawResponse.readWord(0);
                bytes = rawResponse.readBytes(2, rawResponse.remaining() - 2);
                holdingRange = accessor.getRegisterMap().getHoldingRegisters();
                index = accessor.getHoldingAddress(address);
                if (!readOnly) {
                    accessor.clearRegisters(index, 1, holdingRange);
                }
                accessor.decodeRegisters(bytes, index, 1, holdingRange, false);
                pduData = new PduData();
                pduData.writeWord(address);
                pduData.writeBytes(bytes);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            case 0x07:
                response = readExceptionStatus(rawResponse);
                break;
            case 0x08:
                response = diagnostics(rawResponse);
                break;
            // Get Comm Event Counter replies with a zero status word followed by eventCount.
            case 0x0B:
                validateSlaveId(rawResponse);
                advancePosition(rawResponse, 0, 0);
                eventCount--;  // the get event counters request itself does not get counted
                pduData = new PduData();
                pduData.writeWord(0);
                pduData.writeWord(eventCount);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Write Multiple Coils derives the byte count from count rather than reading it from
            // the request; the bit data starts at position 5, after the address, the count and the
            // byte-count field.
            case 0x0F:
                rawResponse.seek(5);
                address = rawResponse.readWord(0);
                count = rawResponse.readWord(2);
                byteCount = (count + 7) / 8;
                byteCount = advancePosition(rawResponse, 5, byteCount);
                bits = rawResponse.readBytes(5, byteCount);
                coilRange = accessor.getRegisterMap().getCoils();
                coilRange.checkRange(address, count);
                sourceSize = accessor.getCoilByteSize();
                coilVertex = accessor.locateCoil(address);
                offset = coilVertex.getOffset();
                step = coilVertex.getBitOffset();
                // Units spanned by the write, rounded the same way as in 0x01.
                unitCount = (count + step + (sourceSize == 0 ? 1 : sourceSize << 3) - 1) / (sourceSize == 0 ? 1 : sourceSize << 3);
                if (!readOnly) {
                    accessor.clearRegisters(offset, unitCount, coilRange);
                }
                // Buffer for the whole span: one bit per unit when sourceSize is 0, otherwise
                // sourceSize bytes per unit. Example: sourceSize 0 and 13 units give 2 bytes.
                dst = new byte[sourceSize == 0 ? (unitCount + 7) / 8 : unitCount * sourceSize];
                shiftBitsRight(dst, bits, step);  // apply left offset if any
                // The mask marks exactly the count target bits, shifted to the same bit offset as
                // dst.
                data = new byte[bits.length];
                fillMask(data, count);
                mask = new byte[dst.length];
                shiftBitsRight(mask, data, step);  // apply left offset if any
                if (accessor.hasInvertedCoilBits()) {
                    BitOps.invertBits(dst);
                    BitOps.invertBits(mask);
                }
                if (accessor.hasReversedCoilBits()) {
                    BitOps.reverseBits(dst);
                    BitOps.reverseBits(mask);
                }
                // Merge step: existing bits under the mask are cleared, the remaining bits are
                // ORed into the new ones, and all units are written back. Example: step 3 and
                // count 2 change only bits 3 and 4 of the first unit.
                bytes = accessor.encodeRegisters(offset, unitCount, coilRange, false);
                assert (bytes.length == dst.length);
                BitOps.clearBits(bytes, mask);
                BitOps.orInto(dst, bytes);
                accessor.decodeRegisters(dst, offset, unitCount, coilRange, false);
                pduData = new PduData();
                pduData.writeWord(address);
                pduData.writeWord(count);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Write Multiple Registers sizes its data by the request's own byte-count field at
            // position 4.
            case 0x10:
                rawResponse.seek(5);
                address = rawResponse.readWord(0);
                count = rawResponse.readWord(2);
                byteCount = rawResponse.readByte(4);
                byteCount = advancePosition(rawResponse, 5, byteCount);
                data = rawResponse.readBytes(5, byteCount);
                holdingRange = accessor.getRegisterMap().getHoldingRegisters();
                index = accessor.getHoldingAddress(address);
                unitCount = accessor.countRegisters(index, count, holdingRange);
                if (!readOnly) {
                    accessor.clearRegisters(index, unitCount, holdingRange);
                }
                accessor.decodeRegisters(data, index, unitCount, holdingRange, false);
                pduData = new PduData();
                pduData.writeWord(address);
                pduData.writeWord(count);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Report Server ID sends a length byte and then the server id, cut to maxPduSize - 2
            // bytes so the PDU fits.
            case 0x11:
                validateSlaveId(rawResponse);
                advancePosition(rawResponse, 0, 0);
                pduData = new PduData();
                if ((byteCount = serverId.length) > maxPduSize - 2) {
                    byteCount = maxPduSize - 2;
                }
                pduData.writeByte(byteCount);
                pduData.writeBytes(serverId, 0, byteCount);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Mask Write Register stores (current AND andMask) OR (orMask AND NOT andMask).
            // Example: current 0x12, AND 0xF2 and OR 0x25 give 0x12 | 0x05 = 0x17.
            case 0x16:
                rawResponse.seek(4);
                address = rawResponse.readWord(0);
                holdingRange = accessor.getRegisterMap().getHoldingRegisters();
                index = accessor.getHoldingAddress(address);
                if (!readOnly) {
                    accessor.clearRegisters(index, 1, holdingRange);
                }
                if (accessor.isFloatRegister(index)) {
                    ErrorReporter.warn("S005", "Can't mask float value (register " + index + ")");
                }
                // The register size in units decides how many mask bytes are read: unitCount << 1
                // bytes, and the read position moves past them.
                unitCount = accessor.getRegisterSize(index);
                if (unitCount == 0) {
                    ErrorReporter.warn("S006", "Can't mask discrete value (register " + index + ")");
                }
                advancePosition(rawResponse, 2 + (unitCount << 1), 0);
                data = rawResponse.readBytes(2, unitCount << 1);
                // The AND mask is read at position 0 of data and the OR mask at position
                // unitCount.
                value1 = accessor.readValue(unitCount, data, 0, 0);  // AND mask
                value2 = accessor.readValue(unitCount, data, unitCount, 0);  // OR mask
                value3 = accessor.getLongValue(index);
                accessor.setLongValue(index, (value3 & value1) | (value2 & ~value1));
                pduData = new PduData();
                pduData.writeWord(address);
                pduData.writeBytes(data);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Read/Write Multiple Registers validates the read size first, then applies the write,
            // then encodes the read range, so a read range that overlaps the write returns the new
            // values.
            case 0x17:
                validateSlaveId(rawResponse);
                // The fixed header holds the read address, read count, write address, write count
                // and write byte count, 9 bytes in all.
                rawResponse.seek(9);
                address0 = rawResponse.readWord(0);
                count0 = rawResponse.readWord(2);
                address1 = rawResponse.readWord(4);
                count1 = rawResponse.readWord(6);
                byteCount = rawResponse.readByte(8);
                byteCount = advancePosition(rawResponse, 9, byteCount);
                data = rawResponse.readBytes(9, byteCount);
                holdingRange = accessor.getRegisterMap().getHoldingRegisters();
                offset0 = accessor.getHoldingAddress(address0);
                unitCount = accessor.countRegisters(offset0, count0, holdingRange);
                // skipRegisters gives the byte length of the read range without encoding it, so an
                // oversized read is rejected before anything is written.
                if ((byteCount = accessor.skipRegisters(offset0, unitCount, holdingRange)) > 0xFF) {
                    ErrorReporter.fail("S019", "Invalid read count (" + count0 + ") - response byte count (" + byteCount + ") would not fit in a byte");
                }
                if (byteCount + 2 > maxPduSize) {
                    ErrorReporter.fail("S020", "Invalid read count (" + count0 + ") - response would exceed max PDU size (" + maxPduSize + " bytes)");
                }
                offset1 = accessor.getHoldingAddress(address1);
                unitCount = accessor.countRegisters(offset1, count1, holdingRange);
                if (!readOnly) {
                    accessor.clearRegisters(offset1, unitCount, holdingRange);
                }
                accessor.decodeRegisters(data, offset1, unitCount, holdingRange, false);
                if (readOnly) {
                    response = null;
                    break;
                }
                // Recomputed because unitCount was reused for the write range.
                unitCount = accessor.countRegisters(offset0, count0, holdingRange);
                data = accessor.encodeRegisters(offset0, unitCount, holdingRange, true);
                pduData = new PduData();
                pduData.writeByte(data.length > 0xFF ? 0 : data.length);
                pduData.writeBytes(data);
                response = rawResponse.respond(pduData.toByteArray());
                break;
            // Encapsulated interface transport: no MEI type is handled, and type 0x0E (device
            // identification) gets its own message.
            case 0x2B:
                validateSlaveId(rawResponse);
                rawResponse.seek(1);
                subFunction = rawResponse.readByte(0);
                switch (subFunction) {
                case 0x0E:
                    validateSlaveId(rawResponse);
                    throw new ModbusException(1, "S003", "Function 43/14 not supported");
                default:
                    throw new ModbusException(1, "S003", "Function 43/" + rawResponse.readByte(0) + " not supported");
                }
            // User-defined function accepted only in read-only mode; it writes input registers
            // using the 0x10 request layout.
            case 0x41:
                if (readOnly) {
                    rawResponse.seek(5);
                    address = rawResponse.readWord(0);
                    count = rawResponse.readWord(2);
                    byteCount = rawResponse.readByte(4);
                    byteCount = advancePosition(rawResponse, 5, byteCount);
                    data = rawResponse.readBytes(5, byteCount);
                    inputRange = accessor.getRegisterMap().getInputRegisters();
                    index = accessor.getInputAddress(address);
                    unitCount = accessor.countRegisters(index, count, inputRange);
                    accessor.decodeRegisters(data, index, unitCount, inputRange, false);
                    pduData = new PduData();
                    pduData.writeWord(address);
                    pduData.writeWord(count);
                    response = rawResponse.respond(pduData.toByteArray());
                    break;
                }
                throw new ModbusException(1, "S003", "Function " + function + " not supported");
            // User-defined function accepted only in read-only mode; it writes discrete inputs
            // using the 0x0F bit merge.
            case 0x42:
                if (readOnly) {
                    rawResponse.seek(5);
                    address = rawResponse.readWord(0);
                    count = rawResponse.readWord(2);
                    byteCount = (count + 7) / 8;
                    byteCount = advancePosition(rawResponse, 5, byteCount);
                    bits = rawResponse.readBytes(5, byteCount);
                    discreteRange = accessor.getRegisterMap().getDiscreteInputs();
                    discreteRange.checkRange(address, count);
                    sourceSize = accessor.getInputByteSize();
                    discreteVertex = accessor.locateDiscreteInput(address);
                    offset = discreteVertex.getOffset();
                    step = discreteVertex.getBitOffset();
                    unitCount = (count + step + (sourceSize == 0 ? 1 : sourceSize << 3) - 1) / (sourceSize == 0 ? 1 : sourceSize << 3);
                    dst = new byte[sourceSize == 0 ? (unitCount + 7) / 8 : unitCount * sourceSize];
                    shiftBitsRight(dst, bits, step);  // apply left offset if any
                    data = new byte[bits.length];
                    fillMask(data, count);
                    mask = new byte[dst.length];
                    shiftBitsRight(mask, data, step);  // apply left offset if any
                    if (accessor.hasInvertedCoilBits()) {
                        BitOps.invertBits(dst);
                        BitOps.invertBits(mask);
                    }
                    if (accessor.hasReversedCoilBits()) {
                        BitOps.reverseBits(dst);
                        BitOps.reverseBits(mask);
                    }
                    bytes = accessor.encodeRegisters(offset, unitCount, discreteRange, false);
                    assert (bytes.length == dst.length);
                    BitOps.clearBits(bytes, mask);
                    BitOps.orInto(dst, bytes);
                    accessor.decodeRegisters(dst, offset, unitCount, discreteRange, false);
                    pduData = new PduData();
                    pduData.writeWord(address);
                    pduData.writeWord(count);
                    response = rawResponse.respond(pduData.toByteArray());
                    break;
                }
                throw new ModbusException(1, "S003", "Function " + function + " not supported");
            default:
                throw new ModbusException(1, "S003", "Function " + function + " not supported");
            }
        } catch (ModbusException e) {
            eventCount--;
            if (listenOnlyMode) {
                throw new ModbusException(11, "S002", "In listen-only mode");
            }
            exceptionErrorCount++;
            throw e;
        }
        // Null only for 0x17 in read-only mode; every other case either assigns a response or
        // throws.
        return response;
    }

    /**
     * Read Exception Status encodes the register at getExceptionStatusAddress. A bit-sized
     * register (size 0) is encoded as 8 units with bit inversion applied; any other size encodes
     * one unit.
     */
    private Response readExceptionStatus(RawResponse rawResponse) throws ModbusException {
        final Response response;
        final int index;
        final AddressRange range;
        final int size;
        final byte[] data;

        validateSlaveId(rawResponse);
        advancePosition(rawResponse, 0, 0);
        index = accessor.getExceptionStatusAddress();
        range = accessor.getRegisterMap().findRange(index);
        if (range == null) {
            ErrorReporter.warn("S025", "No exception status register");
        }
        PduData pduData = new PduData();
        try {
            size = accessor.getRegisterSize(index);
        } catch (ModbusException e) {
            ErrorReporter.warn("S025", "No exception status register");
            throw new AssertionError("Unreachable");
        }
        data = accessor.encodeRegisters(index, size == 0 ? 8 : 1, range, true);
        if (size == 0 && accessor.hasInvertedBits()) {
            BitOps.invertBits(data);
        }
        // Only the last encoded byte is sent, as the single status byte of the reply.
        pduData.writeByte(data[data.length - 1]);
        response = rawResponse.respond(pduData.toByteArray());
        return response;
    }

    /**
     * Zeroes every counter, including eventCount; used by diagnostics restart (0x01) and clear
     * (0x0A).
     */
    private void resetCounters() {
        busMessageCount = 0;
        busCommErrorCount = 0;
        exceptionErrorCount = 0;
        slaveMessageCount = 0;
        slaveNoResponseCount = 0;
        eventCount = 0;
    }

    /**
     * Diagnostics (0x08) reads a 2-byte sub-function. Sub-function 0 echoes the whole payload; the
     * others read one data word and reply with the sub-function and a result word that defaults to
     * that data.
     */
    private Response diagnostics(RawResponse rawResponse) throws ModbusException {
        final Response response;
        int subFunction;
        int index;
        int size;
        int result;
        int data;
        byte[] bytes;
        AddressRange range;
        PduData pduData;

        /*
         * Always check the slave ID automatically
         */

        validateSlaveId(rawResponse);

        /*
         * Extract the sub-function code
         */

        rawResponse.seek(2);
        subFunction = rawResponse.readWord(0);

        /*
         * In listen-only mode only restart communications (sub-function 0x01) takes effect, and every
         * request is rejected
         */

        if (listenOnlyMode) {
            // Restart resets the counters and leaves listen-only mode, but the request still
            // throws S002. processRequest's catch then sees listenOnlyMode as false and counts it
            // as an exception error.
            if (subFunction == 0x01) {
                resetCounters();
                listenOnlyMode = false;
            }
            throw new ModbusException(11, "S002", "In listen-only mode");
        }
        if (subFunction == 0x00) {
            // Return Query Data echoes the payload unchanged, with no data length check.
            response = rawResponse.respond(rawResponse.getPayload());
            return response;
        }

        /*
         * Process other less-common request types with a sub-function other than 0
         */

        advancePosition(rawResponse, 4, 0);

        // Data word that follows the sub-function; it is echoed unless a case replaces it.
        data = rawResponse.readWord(2);
        result = data;
        switch (subFunction) {
        case 0x03:
        case 0x14:
            /* echo the request data */
            break;
        // Entering listen-only throws at once, so no reply is built; the catch in processRequest
        // reports it as S002 without counting it.
        case 0x04:
            /*
             * The only way out of listen-only is restart-communications.
             */
            listenOnlyMode = true;
            throw new ModbusException(11, "S002", "In listen-only mode");
        case 0x0A:
            /* error counters and diagnostic register */
            resetCounters();
            // Also clears the diagnostic register, written as a long value at its address.
            accessor.setLongValue(accessor.getDiagnosticAddress(), 0L);
            break;
        case 0x0B:
            /* bus message count */
            result = busMessageCount;
            break;
        case 0x0C:
            /* bus comm error count */
            result = 0;
            break;
        case 0x0D:
            /* exception error count */
            result = exceptionErrorCount;
            break;
        case 0x0E:
            /* slave message count */
            result = slaveMessageCount;
            break;
        case 0x0F:
            /* slave no response count */
            result = slaveNoResponseCount;
            break;
        case 0x10:
            /* slave no ACK count */
            result = 0;
            break;
        case 0x11:
            /* slave busy count */
            result = 0;
            break;
        case 0x12:
            /* bus character overrun count */
            result = 0;
            break;
        case 0x13:
            result = 0;
            break;
        case 0x01:
            /* restart communication */
            resetCounters();
            break;
        case 0x02:
            /* diagnostic register */
            index = accessor.getDiagnosticAddress();
            range = accessor.getRegisterMap().findRange(index);
            if (range == null) {
                ErrorReporter.warn("S026", "No diagnostic register");
            }
            try {
                size = accessor.getRegisterSize(index);
            } catch (ModbusException e) {
                ErrorReporter.warn("S026", "No diagnostic register");
                throw new AssertionError("Unreachable");
            }
            // Units to encode: 16 for a bit-sized register (size 0), 2 for size 1, otherwise 1.
            // Inversion applies only to size 0 and bit reversal only to sizes 0 and 1.
            bytes = accessor.encodeRegisters(index, size == 0 ? 16 : size == 1 ? 2 : 1, range, true);
            if (size == 0 && accessor.hasInvertedBits()) {
                BitOps.invertBits(bytes);
            }
            if (size <= 1 && accessor.hasReversedBits()) {
                BitOps.reverseBits(bytes);
            }
            // The result is the last two encoded bytes read as a word. Example: 16 bits encode to
            // 2 bytes, so the word is read at offset 0.
            result = BitOps.readWord(bytes, bytes.length - 2);
            break;
        default:
            throw new ModbusException(1, "S004", "Unknown sub-function (" + subFunction + ")");
        }
        pduData = new PduData();
        pduData.writeWord(subFunction);
        pduData.writeWord(result);
        response = rawResponse.respond(pduData.toByteArray());
        return response;
    }

    /*
     * Fill the given byte array with a bit mask covering the given number of bits
     */

    private static void fillMask(byte[] dst, int count) {
        // Sets the first count bits of dst, low bits first within each byte, and clears the rest.
        // Example: count 10 and length 2 give fullBytes 1 and partialBits 2, so FF then 0xFF >> 6
        // = 03. When count is a multiple of 8, the byte at fullBytes gets 0xFF >> 8 = 0.
        final int fullBytes = count / 8;
        final int partialBits = count % 8;

        for (int i = 0; i < dst.length; ++i) {
            if (i < fullBytes) {
                dst[i] = (byte)0xFF;
            } else if (i == fullBytes) {
                // Minus binds tighter than the shift, so this is 0xFF >> (8 - partialBits).
                dst[i] = (byte)(0xFF >> 8 - partialBits);
            } else {
                dst[i] = (byte)0x00;
            }
        }
    }

    /*
     * Shift a byte array of bits right by a given amount.  If bits is negative, the result is a left shift.
     */

    private static void shiftBitsRight(byte[] dst, byte[] src, int bits) {
        final int bytes;
        int to;
        byte b0;
        byte b1;

        if (bits < 0) {
            shiftBitsLeft(dst, src, -bits);
            return;
        }
        // The shift is split into whole bytes and leftover bits. Each output byte joins the high
        // bits of the previous source byte with the current byte shifted up. Example: src {81},
        // shift 3 and dst length 2 give dst[0] = 08 after truncation and dst[1] = 81 >> 5 = 04, so
        // bit 0 moves to bit 3 and bit 7 to bit 10.
        bytes = bits / 8;
        bits %= 8;
        b0 = 0x00;
        for (int i = 0; i < dst.length; ++i) {
            to = i - bytes;
            // Source indexes outside src read as zero, so dst may be longer than src and is
            // zero-filled.
            b1 = to < 0 || to >= src.length ? (byte)0x00 : src[to];
            // With a shift of 0, (b0 & 0xFF) >> 8 is 0, so the byte is copied unchanged.
            dst[i] = (byte)((b0 & 0x00FF) >> 8 - bits | b1 << bits);
            b0 = b1;
        }
    }

    /*
     * Shift a byte array of bits left by a given amount.  If bits is negative, the result is a right shift.
     */

    private static void shiftBitsLeft(byte[] dst, byte[] src, int bits) {
        final int bytes;
        int from;
        byte b0;
        byte b1;

        if (bits < 0) {
            shiftBitsRight(dst, src, -bits);
            return;
        }
        // Reverse of shiftBitsRight: drops the first bits of src. Example: src {08, 04} and shift
        // 3 give dst[0] = 08 >> 3 | 04 << 5 = 81 and dst[1] = 04 >> 3 = 00, undoing the
        // shiftBitsRight example.
        bytes = bits / 8;
        bits %= 8;
        // Requires bits / 8 to be below src.length; otherwise this read throws
        // ArrayIndexOutOfBoundsException.
        b0 = src[bytes];
        for (int i = 0; i < dst.length; ++i) {
            from = i + bytes + 1;
            b1 = from < 0 || from >= src.length ? (byte)0x00 : src[from];
            // With a shift of 0, b1 << 8 falls outside the byte after the cast, so b0 is copied
            // unchanged.
            dst[i] = (byte)((b0 & 0x00FF) >> bits | b1 << 8 - bits);
            b0 = b1;
        }
    }
}

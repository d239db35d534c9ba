package app.ui;

import static org.junit.jupiter.api.Assertions.*;
import static app.modbus.codec.FramingTest.bytes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.calc.ConnectionSettings;
import app.calc.CycleControl;
import app.calc.Register;
import app.calc.SlaveSettings;
import app.licence.LicenceFlowTest;
import app.modbus.codec.AddressMap;

/**
 * Serve Masters over a TCP socket: a master reads and writes the slave's
 * registers, coils and discrete inputs, and the trace shows the packets.
 */
class ServeMastersTest
{
    static final int PORT = 15020;
    static FrontEnd frame;
    static AbstractButton serve;
    static Register[] regs = new Register[4];

    @BeforeAll
    static void slaveWithRegisters() throws Exception
    {
        frame = BehindCheck.open();
        serve = LicenceFlowTest.button(frame.getContentPane(), "Serve Masters");
        ConnectionSettings cs = AppState.getConfigStore();
        cs.setSocketHost("127.0.0.1");
        cs.setSocketPort(PORT);
        int[] address = {0, 1, 10, 20};
        String[] type = {"int16", "int32", "int16", "int16"};
        double[] value = {100, 70000, 5, 3};
        EditSettingsTest.edt(() -> {
            AppState.getEventRegistry().addSlave((short) 1, false);
            for (int i = 0; i < regs.length; i++)
            {
                regs[i] = new Register();
                regs[i].setAddress(address[i]);
                regs[i].setType(type[i]);
                regs[i].setValue(value[i]);
                regs[i].setWriteable(i != 3);
            }
            CycleControl.addRegisters(regs);
            // coils are the bits of register 10, discrete inputs those of 20
            AddressMap map = SlaveSettings.getSlaveObject(0).getDevice().getRegisterMap();
            map.getCoils().setBase(10);
            map.getCoils().setCount(16);
            map.getDiscreteInputs().setBase(20);
            map.getDiscreteInputs().setCount(16);
        });
    }

    @BeforeEach
    void serving() throws Exception
    {
        // The button toggles, so it is clicked only when serving is off; tests that switch serving
        // off rely on this.
        if (!AppState.getNotifier().isServingMasters())
            EditSettingsTest.edt(serve::doClick);
        assertTrue(AppState.getNotifier().isServingMasters());
    }

    /** Sends a Modbus TCP request and returns the PDU of the response. */
    static byte[] request(Socket socket, int unit, int... pdu) throws IOException
    {
        // Builds the MBAP header: transaction id 1 in bytes 0-1, protocol 0 in bytes 2-3, the
        // length (PDU plus the unit byte) in bytes 4-5 and the unit in byte 6; a 5-byte PDU gives
        // length 6 and a 12-byte frame.
        byte[] frame = new byte[pdu.length + 7];
        frame[1] = 1;
        frame[5] = (byte) (pdu.length + 1);
        frame[6] = (byte) unit;
        System.arraycopy(bytes(pdu), 0, frame, 7, pdu.length);
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[7];
        in.readFully(header);
        assertEquals(1, header[1]);
        assertEquals(unit, header[6] & 0xff);
        byte[] response = new byte[((header[4] & 0xff) << 8 | header[5] & 0xff) - 1];
        in.readFully(response);
        return response;
    }

    @Test
    void masterReadsAndWritesRegistersCoilsAndInputs() throws Exception
    {
        try (Socket s = new Socket("127.0.0.1", PORT))
        {
            s.setSoTimeout(3000);
            // Two registers from 0 give six data bytes: 100, then 70000 as 0x0001 0x1170, because
            // the int32 at 1 comes back as both its words.
            assertArrayEquals(bytes(3, 6, 0, 100, 0, 1, 0x11, 0x70), request(s, 1, 3, 0, 0, 0, 2));
            assertArrayEquals(bytes(4, 4, 0, 1, 0x11, 0x70), request(s, 1, 4, 0, 1, 0, 1));
            // Coils 0 to 2 are the low bits of register 10, value 5 = 101 in binary, giving 5;
            // discrete inputs 0 to 7 come from register 20, value 3, giving 3.
            assertArrayEquals(bytes(1, 1, 5), request(s, 1, 1, 0, 0, 0, 3));
            assertArrayEquals(bytes(2, 1, 3), request(s, 1, 2, 0, 0, 0, 8));

            assertArrayEquals(bytes(6, 0, 0, 0x12, 0x34), request(s, 1, 6, 0, 0, 0x12, 0x34));
            assertEquals(0x1234, regs[0].getValue());
            assertArrayEquals(bytes(16, 0, 1, 0, 1), request(s, 1, 16, 0, 1, 0, 1, 4, 0, 1, 0, 0));
            assertEquals(65536, regs[1].getValue());
            assertArrayEquals(bytes(5, 0, 1, 0xFF, 0), request(s, 1, 5, 0, 1, 0xFF, 0));
            // Coil 1 set above makes register 10 equal 5 | 2 = 7; setting coils 8 and 9 from the
            // byte 3 adds 0x0300, giving 0x0307.
            assertArrayEquals(bytes(15, 0, 8, 0, 2), request(s, 1, 15, 0, 8, 0, 2, 1, 3));
            assertEquals(0x0307, regs[2].getValue());

            // Mask write: (0x1234 AND 0x00F0) OR (0x0005 AND NOT 0x00F0) = 0x30 | 0x05 = 0x35.
            assertArrayEquals(bytes(22, 0, 0, 0, 0xF0, 0, 5), request(s, 1, 22, 0, 0, 0, 0xF0, 0, 5));
            assertEquals(0x35, regs[0].getValue());
            assertArrayEquals(bytes(23, 2, 0, 0x22), request(s, 1, 23, 0, 0, 0, 1, 0, 0, 0, 1, 2, 0, 0x22));
            assertArrayEquals(bytes(8, 0, 0, 0xAB, 0xCD), request(s, 1, 8, 0, 0, 0xAB, 0xCD));
            byte[] id = request(s, 1, 17);
            assertEquals("Examplesoft", new String(id, 2, id[1], "US-ASCII"));
            assertEquals(0, request(s, 1, 11)[1]);
        }
        EditSettingsTest.edt(() -> {});
        // Register 0 ends as 0x22 from the function 23 write, which the table shows as 34.
        assertEquals("34", FrontEnd.getRegisterModel((short) 1).getValueAt(0, 2), "the table shows a master's write");
    }

    @Test
    void faultsGetTheExceptionResponseTheSlaveGives() throws Exception
    {
        try (Socket s = new Socket("127.0.0.1", PORT))
        {
            s.setSoTimeout(3000);
            // Unit 2 has no slave and gets code 10. Register 5 is not defined and gets code 2, as
            // does discrete input 16, since the inputs cover only 0 to 15.
            assertArrayEquals(bytes(0x83, 10), request(s, 2, 3, 0, 0, 0, 1));
            assertArrayEquals(bytes(0x83, 2), request(s, 1, 3, 0, 5, 0, 1));
            assertArrayEquals(bytes(0x82, 2), request(s, 1, 2, 0, 16, 0, 1));
            // Function 0x18 gets code 1, a write to the read-only register 20 gets 2, and a read
            // missing its count gets 3.
            assertArrayEquals(bytes(0x98, 1), request(s, 1, 0x18, 0, 0));
            assertArrayEquals(bytes(0x86, 2), request(s, 1, 6, 0, 20, 0, 1));
            assertArrayEquals(bytes(0x83, 3), request(s, 1, 3, 0, 0));
        }
    }

    @Test
    void rtuAndAsciiPacketsOverTheSocketAndServeOffClosesIt() throws Exception
    {
        EditSettingsTest.edt(serve::doClick);
        assertFalse(AppState.getNotifier().isServingMasters());
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", PORT).close());

        // The packet type is changed only while serving is off and is used by the next serve; it
        // is set back to TCP at the end for the other tests.
        AppState.getConfigStore().setPacketType("RTU");
        EditSettingsTest.edt(serve::doClick);
        try (Socket s = new Socket("127.0.0.1", PORT))
        {
            s.setSoTimeout(3000);
            s.getOutputStream().write(bytes(1, 3, 0, 20, 0, 1, 0xC4, 0x0E));
            byte[] response = new byte[7];
            new DataInputStream(s.getInputStream()).readFully(response);
            // Only the first five bytes are checked: slave 1, function 3, byte count 2 and value 3
            // of register 20; the last two are the CRC.
            assertArrayEquals(bytes(1, 3, 2, 0, 3), Arrays.copyOf(response, 5));
        }
        EditSettingsTest.edt(serve::doClick);
        AppState.getConfigStore().setPacketType("ASCII");
        EditSettingsTest.edt(serve::doClick);
        try (Socket s = new Socket("127.0.0.1", PORT))
        {
            s.setSoTimeout(3000);
            // The LRC E7 is the two's complement of 01+03+00+14+00+01 = 0x19; the reply's F7 is
            // that of 01+03+02+00+03 = 0x09.
            s.getOutputStream().write(":010300140001E7\r\n".getBytes("US-ASCII"));
            byte[] response = new byte[15];
            new DataInputStream(s.getInputStream()).readFully(response);
            assertEquals(":0103020003F7\r\n", new String(response, "US-ASCII"));
        }
        EditSettingsTest.edt(serve::doClick);
        AppState.getConfigStore().setPacketType("TCP");
    }

    @Test
    void traceShowsEachPacketWithItsTime() throws Exception
    {
        AutoScrollTrace trace = AppState.getTrace();
        EditSettingsTest.edt(() -> LicenceFlowTest.button(frame.getContentPane(), "Trace").doClick());
        assertTrue(AppState.getConfigStore().isEnableTrace());
        try (Socket s = new Socket("127.0.0.1", PORT))
        {
            s.setSoTimeout(3000);
            request(s, 1, 3, 0, 0, 0, 1);
        }
        EditSettingsTest.edt(() -> {});
        String text = trace.textArea.getText();
        // Each line holds a time to the millisecond, then Rx or Tx and the unit and PDU in hex,
        // without the MBAP header; (?s) lets .* run to the end.
        assertTrue(text.matches("(?s)\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d: Rx: 01 03 00 00 00 01\\R"
            + "\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d: Tx: 01 03 02 .*"), text);
        EditSettingsTest.edt(() -> LicenceFlowTest.button(trace.traceListener.getContentPane(), "Clear").doClick());
        assertEquals("", trace.textArea.getText());
        EditSettingsTest.edt(() -> LicenceFlowTest.button(frame.getContentPane(), "Trace").doClick());
    }

    @Test
    void registersOutsideTheMapAreRefusedAndNothingIsServed() throws Exception
    {
        EditSettingsTest.edt(serve::doClick);
        AddressMap map = SlaveSettings.getSlaveObject(0).getDevice().getRegisterMap();
        // With one holding and one input register mapped, the registers at 1, 10 and 20 fall
        // outside, so switching serving on is refused and the button stays off.
        map.getHoldingRegisters().setCount(1);
        map.getInputRegisters().setCount(1);
        EditSettingsTest.edt(serve::doClick);
        assertFalse(AppState.getNotifier().isServingMasters());
        assertFalse(serve.isSelected());
        assertTrue(EditSettingsTest.status(frame.statusBar).contains("not in any address range"),
            EditSettingsTest.status(frame.statusBar));
        map.getHoldingRegisters().setCount(65536);
        map.getInputRegisters().setCount(65536);
    }
}

/*
 * Serves Modbus masters from the slave over a socat pseudo-terminal pair, and the test reads and
 * writes one end of that pair as the master. The slave end is the only port the javax.comm stub
 * lists. BeforeAll starts socat, opens the master end and the front end, adds slave 1 with
 * writable registers at 0 and 1, and keeps the serial settings page. Each test that serves sets
 * that page, clicks Serve Masters once to start and once more to stop, and exchanges RTU or ASCII
 * frames in between.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;
import static app.modbus.codec.FramingTest.bytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.comm.SerialPort;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.calc.ConnectionSettings;
import app.calc.CycleControl;
import app.calc.Register;
import app.comm.SerialConnection;
import app.licence.LicenceFlowTest;

/**
 * Edit Interface and Serve Masters on a serial line: the slave's port is one
 * end of a pseudo-terminal pair made with socat, the test is the master on
 * the other end.
 */
class SerialServeTest
{
    static Process socat;
    static String slavePort;
    static FileOutputStream toSlave;
    static InputStream fromSlave;
    static FrontEnd frame;
    static AbstractButton serve;
    static SerialSettingsPanel page;
    static Register[] regs = new Register[2];

    @BeforeAll
    static void ptyPairAndSlave() throws Exception
    {
        File dir = Files.createTempDirectory("pty").toFile();
        slavePort = dir + "/ttyS";
        String masterPort = dir + "/ttyM";
        // raw and echo=0 make each pty pass bytes unchanged and not echo what is written; link=
        // gives each end a fixed path in the temporary folder.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + slavePort, "pty,raw,echo=0,link=" + masterPort)
            .start();
        // Waits at most 100 × 20 ms, about 2 s, for socat to create both links, ending early once
        // both exist.
        for (int i = 0; i < 100 && !(new File(slavePort).exists() && new File(masterPort).exists()); i++)
            Thread.sleep(20);
        toSlave = new FileOutputStream(masterPort);
        fromSlave = new FileInputStream(masterPort);
        // The stub builds its port list from this property, so the slave end is the only port the
        // program can see, which is why the first test finds it stored without choosing it.
        System.setProperty("javax.comm.ports", slavePort);

        frame = BehindCheck.open();
        serve = LicenceFlowTest.button(frame.getContentPane(), "Serve Masters");
        EditSettingsTest.edt(() -> {
            // Slave 1 gets registers at addresses 0 and 1 with values 5 and 6, all writable so
            // masters may change them.
            AppState.getEventRegistry().addSlave((short) 1, false);
            for (int i = 0; i < regs.length; i++)
            {
                regs[i] = new Register();
                regs[i].setAddress(i);
                regs[i].setValue(5 + i);
                regs[i].setWriteable(true);
            }
            CycleControl.addRegisters(regs);
        });
        EditSettingsTest.openDialog();
        page = (SerialSettingsPanel) EditSettingsTest.page(6);
    }

    @AfterAll
    static void stopSocat()
    {
        socat.destroy();
    }

    /** Writes a request frame and returns what the slave sends back within the time. */
    static byte[] exchange(byte[] request, int expected) throws Exception
    {
        // Polls every 20 ms up to 75 times, about 1.5 s, appending whatever has arrived, and stops
        // early once expected bytes are in; a shorter result is returned as it is, so a request
        // with no reply comes back empty after the full wait.
        toSlave.write(request);
        byte[] response = new byte[0];
        for (int i = 0; i < 75 && response.length < expected; i++)
        {
            Thread.sleep(20);
            int n = fromSlave.available();
            if (n > 0)
            {
                byte[] chunk = new byte[n];
                fromSlave.read(chunk);
                response = Arrays.copyOf(response, response.length + n);
                System.arraycopy(chunk, 0, response, response.length - n, n);
            }
        }
        return response;
    }

    /**
     * Sets the packet type and the RTS mode with the interface fixed to Serial, then applies; rts
     * is the label of an RTS mode button, such as High or RS485.
     */
    static void applySerial(String packetType, String rts) throws Exception
    {
        EditSettingsTest.edt(() -> {
            page.packetTypeCombo.setSelectedItem(packetType);
            page.interfaceCombo.setSelectedItem("Serial");
            LicenceFlowTest.button(page, rts).doClick();
            LicenceFlowTest.button(page, "Apply").doClick();
        });
    }

    @Test
    void editInterfaceStoresSerialAndSocketSettings() throws Exception
    {
        EditSettingsTest.edt(() -> {
            page.interfaceCombo.setSelectedItem("Serial");
            page.speedCombo.setSelectedItem("9600");
            LicenceFlowTest.button(page, "Odd").doClick();
            LicenceFlowTest.button(page, "7").doClick();
            LicenceFlowTest.button(page, "2").doClick();
            LicenceFlowTest.button(page, "Flow Control").doClick();
            LicenceFlowTest.button(page, "Apply").doClick();
        });
        ConnectionSettings cs = AppState.getConfigStore();
        assertEquals("Serial", cs.getInterfaceType());
        assertEquals(slavePort, cs.getSerialPort());
        assertEquals("9600", cs.getSpeed());
        assertEquals("Odd", cs.getParity());
        assertEquals("7", cs.getDataBits());
        assertEquals("2", cs.getStopBits());
        assertEquals("Flow Control", cs.getRts());

        EditSettingsTest.edt(() -> page.interfaceCombo.setSelectedItem("Socket"));
        for (String bad : new String[] {"0", "70000"})
        {
            EditSettingsTest.edt(() -> {
                page.portField.setText(bad);
                LicenceFlowTest.button(page, "Apply").doClick();
            });
            assertTrue(EditSettingsTest.status(page).contains("Port: Value must be in range 1 - 65535"));
        }
        EditSettingsTest.edt(() -> {
            page.portField.setText("1502");
            page.hostField.setText("127.0.0.1");
            LicenceFlowTest.button(page, "Apply").doClick();
        });
        assertEquals(1502, cs.getSocketPort());
        assertEquals("127.0.0.1", cs.getSocketHost());
        assertEquals("Socket", cs.getInterfaceType());
    }

    @Test
    void rtuMasterReadsAndWritesAndABroadcastGetsNoReply() throws Exception
    {
        regs[0].setValue(5);
        regs[1].setValue(6);
        applySerial("RTU", "High");
        EditSettingsTest.edt(serve::doClick);
        assertTrue(AppState.getNotifier().isServingMasters());
        // Reads two holding registers from 0 on slave 1; the 9-byte reply carries byte count 4 and
        // the values 5 and 6, followed by the CRC.
        assertArrayEquals(bytes(1, 3, 4, 0, 5, 0, 6, 0x6A, 0x30), exchange(bytes(1, 3, 0, 0, 0, 2, 0xC4, 0x0B), 9));
        // Unit 0 is the broadcast address: the write of 9 to register 1 takes effect although
        // nothing comes back, and exchange waits its full time for the one byte it asks for.
        assertEquals(0, exchange(bytes(0, 6, 0, 1, 0, 9, 0x19, 0xDD), 1).length, "no reply to a broadcast");
        assertEquals(9, regs[1].getValue());
        EditSettingsTest.edt(serve::doClick);
    }

    @Test
    void asciiMasterReadsAndWrites() throws Exception
    {
        applySerial("ASCII", "High");
        EditSettingsTest.edt(serve::doClick);
        // Writes value 7 to register 0 in ASCII framing: the LRC F2 is the two's complement of
        // 01+06+00+00+00+07 = 0x0E, and the 17-character reply echoes the request.
        assertEquals(":010600000007F2\r\n", new String(exchange(":010600000007F2\r\n".getBytes("US-ASCII"), 17), "US-ASCII"));
        assertEquals(7, regs[0].getValue());
        // Reads register 0 back; 01+03+02+00+07 = 0x0D gives the LRC F3 of the 15-character reply.
        assertEquals(":0103020007F3\r\n", new String(exchange(":010300000001FB\r\n".getBytes("US-ASCII"), 15), "US-ASCII"));
        EditSettingsTest.edt(serve::doClick);
    }

    @Test
    void rtsModeReachesTheOpenPortAndServeOffClosesIt() throws Exception
    {
        applySerial("RTU", "High");
        EditSettingsTest.edt(serve::doClick);
        // The open SerialPort sits in a private field of the program's SerialConnection and is
        // read by reflection to see the RTS flag the stub keeps.
        Field port = SerialConnection.class.getDeclaredField("port");
        port.setAccessible(true);
        SerialPort open = (SerialPort) port.get(FrontEnd.getSerialConnection());
        assertTrue(open.isRTS());
        assertFalse(page.interfaceCombo.isEnabled(), "the page is disabled while serving");
        EditSettingsTest.edt(() -> {
            LicenceFlowTest.button(page, "RS485").doClick();
            LicenceFlowTest.button(page, "Apply").doClick();
        });
        assertFalse(open.isRTS(), "RTS low but while sending");
        assertEquals(9, exchange(bytes(1, 3, 0, 0, 0, 2, 0xC4, 0x0B), 9).length);

        EditSettingsTest.edt(serve::doClick);
        assertFalse(AppState.getNotifier().isServingMasters());
        // The stub's close closes its file streams, so available() on the port's stream throws
        // once serving stops.
        assertThrows(IOException.class, () -> open.getInputStream().available(), "the port is closed");
        assertTrue(page.interfaceCombo.isEnabled());
    }
}

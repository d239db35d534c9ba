/*
 * Tests the registration window's pages and the licence check's refusals, without ever making a
 * valid key. Each test points user.home at a new temporary folder and restores it afterwards. Each
 * test also disposes every window, so finding the registration window by its title sees only the
 * current test's window. The static helpers find components on the showing page by kind or text,
 * and other test classes reuse them.
 */
package app.licence;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The registration window's page flow and the refusals of the licence
 * check. No key is made: only refusals, the request code and the pages
 * are checked. The home folder is a fresh temporary one.
 */
public class LicenceFlowTest
{
    private String home;
    private final List finished = new ArrayList();

    @BeforeEach
    void freshHome() throws Exception
    {
        home = System.getProperty("user.home");
        // The old home is kept so closeWindows can restore it. Setting the property before each
        // test gives every test an empty home folder.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        System.setProperty("user.home", home);
        SwingUtilities.invokeAndWait(() -> {
            // Disposes every window, including any dialog left open, so none remains showing for
            // the next test.
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /** The components of a kind on the page that is showing, in order. */
    public static List components(Container c, Class kind)
    {
        List found = new ArrayList();
        for (Component child : c.getComponents())
        {
            // Invisible children are skipped along with everything inside them. This keeps hidden
            // pages out, so indexes in field() count only the page that is showing. Children are
            // listed depth-first, in component order.
            if (!child.isVisible())
                continue;
            if (kind.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(components((Container) child, kind));
        }
        return found;
    }

    public static AbstractButton button(Container c, String text)
    {
        for (Object b : components(c, AbstractButton.class))
            if (text.equals(((AbstractButton) b).getText()))
                return (AbstractButton) b;
        // Fails the test rather than returning null, so a missing button is reported by its text.
        throw new AssertionError("no button " + text);
    }

    static JTextField field(Container c, int index)
    {
        return (JTextField) components(c, JTextField.class).get(index);
    }

    /** Clicks the button and returns the message of the dialog it opens. */
    static String clickForMessage(AbstractButton b) throws Exception
    {
        // invokeLater is used because the click opens a modal dialog, and invokeAndWait would
        // block until the dialog closed. The loop then polls up to 100 times at 50 ms for a
        // showing JDialog.
        SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    JOptionPane pane = (JOptionPane) components((Container) w, JOptionPane.class).get(0);
                    // Disposing the dialog ends the modal wait, which lets the click return on the
                    // event thread.
                    SwingUtilities.invokeAndWait(w::dispose);
                    return String.valueOf(pane.getMessage());
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no message dialog");
    }

    static void click(AbstractButton b) throws Exception
    {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    private JFrame registrationWindow()
    {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals("DalbeRex Registration - Fernhollow"))
                return (JFrame) f;
        throw new AssertionError("no registration window");
    }

    private final Callback callback = new Callback()
    {
        public void finish(boolean fullLicence)
        {
            // Records each finish call, so a test can tell whether the check ended and with which
            // licence flag.
            finished.add(Boolean.valueOf(fullLicence));
        }
    };

    @Test
    void freshMachineAsksForDetailsThenRefusesEmptyAndWrongKeys() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> Registration.checkLicence(27, 2, "DalbeRex", callback));
        Container page = registrationWindow().getContentPane();
        // On a fresh home, the check opens on the details page, whose second label reads User.
        assertEquals("User", ((javax.swing.JLabel) components(page, javax.swing.JLabel.class).get(1)).getText());

        SwingUtilities.invokeAndWait(() -> {
            field(page, 0).setText("Ann Smith");
            field(page, 1).setText("Acme Ltd");
        });
        click(button(page, "Next"));

        assertEquals("Ann Smith", field(page, 0).getText());
        assertEquals("Acme Ltd", field(page, 1).getText());
        // After Next, the third field holds the request code. After its two-letter prefix, the
        // code must parse as checksum text.
        String requestCode = field(page, 2).getText();
        assertTrue(requestCode.startsWith("ab"), requestCode);
        assertNotNull(Checksum.parseText(requestCode.substring(2)));

        // An empty key and an unknown key are each refused with a message. The callback is not
        // called and the window stays open.
        assertEquals("You must enter a registration key", clickForMessage(button(page, "OK")));
        SwingUtilities.invokeAndWait(() -> field(page, 3).setText("aa23456789"));
        assertEquals("Invalid key", clickForMessage(button(page, "OK")));
        assertTrue(finished.isEmpty());
        assertTrue(registrationWindow().isShowing());
    }

    @Test
    void fullRegistrationNeedsUserAndCompanyThenShowsRequestCode() throws Exception
    {
        LicenceState state = new LicenceState(27, 2);
        // Status is set directly so the window can be opened straight at the full1 page, without
        // going through the check.
        state.status = 3;
        SwingUtilities.invokeAndWait(() -> new RegistrationWindow("DalbeRex", state, null, callback).showPanel("full1"));
        Container page = registrationWindow().getContentPane();

        SwingUtilities.invokeAndWait(() -> field(page, 0).setText("Ann Smith"));
        assertEquals("You must enter a user name and a company name", clickForMessage(button(page, "Next")));

        SwingUtilities.invokeAndWait(() -> field(page, 1).setText("Acme Ltd"));
        click(button(page, "Next"));
        // The request code shown must match the one the state builds from itself.
        assertEquals(state.buildRequestCode(null), field(page, 2).getText());
        assertEquals("Register", button(page, "Register").getText());
    }

    @Test
    void evaluationReminderGoesOnOrToFullRegistration() throws Exception
    {
        LicenceState state = new LicenceState(27, 2);
        state.status = 2;
        SwingUtilities.invokeAndWait(() -> new RegistrationWindow("DalbeRex", state, null, callback).showPanel("remind"));
        JFrame window = registrationWindow();
        Container page = window.getContentPane();
        click(button(page, "Yes"));
        // The full1 page is recognised by its Next button.
        assertEquals("Next", button(page, "Next").getText(), "the full1 page");
        click(button(page, "Cancel"));
        // Cancel ends the flow with finish(false) exactly once and closes the window.
        assertEquals(List.of(Boolean.FALSE), finished, "Cancel goes on with the evaluation");
        assertFalse(window.isShowing());
    }

    @Test
    void malformedKeysAreNotLicences()
    {
        assertNull(LicenceKey.parse("aa"));
        assertNull(LicenceKey.parse("aaI0O1"));
        // Text with a valid checksum still fails if it does not decode to a key.
        assertNull(LicenceKey.parse("aa" + Checksum.toText(BigInteger.valueOf(123456789L))));
        assertNull(LicenceKey.parse("1234-5678"));
        assertNull(LicenceKey.parse("not a key"));
        // A byte array too short for a key gives null, not an exception.
        assertNull(LicenceKey.fromBytes(new byte[] {1, 2, 3}));
    }

    @Test
    void checksumTextRoundTripsAndRefusesAlteredText()
    {
        BigInteger code = new BigInteger("987654321987654321");
        String text = Checksum.toText(code);
        assertEquals(code, Checksum.parseText(text));
        assertEquals(code, Checksum.parseText(text.toLowerCase()));
        // Changes the fourth character to A or B, whichever differs from it, so the text always
        // changes.
        char c = text.charAt(3) == 'A' ? 'B' : 'A';
        assertNull(Checksum.parseText(text.substring(0, 3) + c + text.substring(4)));
        // Adding one to a scrambled value must make it fail to unscramble. A round trip without
        // that change must give back the original.
        assertEquals(code, Checksum.unscramble(Checksum.scramble(code)));
        assertNull(Checksum.unscramble(Checksum.scramble(code).add(BigInteger.ONE)));
    }

    @Test
    void evaluationTimerStartsUnusedAndIsRewrittenInTheJarEntry() throws Exception
    {
        // With a fresh home, the stored offsets start at their unused values.
        ResourceStore.load();
        assertEquals(0, ResourceStore.offsetOne, "no time seen yet");
        assertEquals(Integer.MAX_VALUE, ResourceStore.offsetTwo, "no limit beyond the key's expiry");
        ResourceStore.close();

        File jar = File.createTempFile("program", ".jar");
        byte[] image = Files.readAllBytes(new File(getClass().getClassLoader().getResource("image/down.png").toURI()).toPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar)))
        {
            ZipEntry entry = new ZipEntry("image/down.png");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // throws.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(image.length);
            CRC32 crc = new CRC32();
            crc.update(image);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(image);
        }
        JarArchive archive = new JarArchive(jar.getPath(), "rw");
        JarEntry entry = archive.getEntry("image/down.png");
        assertArrayEquals(image, entry.readAll());
        // Flips some bits of one byte so the rewritten content differs from the first write.
        image[33] ^= 0x55;
        entry.writeAll(image);
        archive.close();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar)))
        {
            in.getNextEntry();
            // ZipInputStream checks a STORED entry's CRC while reading it and throws on a
            // mismatch. A clean read therefore shows that writeAll also updated the CRC.
            assertArrayEquals(image, in.readAllBytes(), "read back with its new CRC");
        }
    }
}

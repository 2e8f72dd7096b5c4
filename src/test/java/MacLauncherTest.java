/*
 * Tests the default-package Main launcher, in name order so that job02a runs before any main
 * window exists. job02a runs Main with the real os.name and expects the message on standard error
 * and exit status -1. job02b fakes Mac OS X and checks the screen menu bar property, the menu
 * without Quit, the About dialog and an exit status of 0 from handleQuit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.Gui;
import jp.quadevex.gtibuilder.main.MainWindow;

/** Job 2: the Mac launcher, Main of the default package. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MacLauncherTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Gui.home("mac");
        Gui.prefs();
        Gui.trapExit();
        Toolkit.getDefaultToolkit();
    }

    @Test
    public void job02a_elsewherePrintsItsMessageAndExitsMinusOne() {
        PrintStream err = System.err;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Standard error is captured here and put back in finally, even if Main throws.
        System.setErr(new PrintStream(text));
        try {
            // Main ends by exiting, which surfaces here as a SecurityException; it is swallowed so
            // the assertions can run on the recorded status.
            Main.main(new String[0]);
        } catch (SecurityException e) {
        } finally {
            System.setErr(err);
        }
        assertEquals(-1, Gui.exitStatus.intValue());
        assertTrue(text.toString().contains("please run jp.quadevex.gtibuilder.main.Main"));
        assertTrue(MainWindow.getMainWindow() == null);
    }

    @Test
    public void job02b_onMacOsXStartsGtiBuilderWithQuitAndAboutHandlers() {
        String os = System.getProperty("os.name");
        // os.name is faked only while Main starts, and it is restored in finally.
        System.setProperty("os.name", "Mac OS X");
        try {
            new Thread(() -> Main.main(new String[0])).start();
            Gui.waitFor(() -> MainWindow.getMainWindow() != null && MainWindow.getMainWindow().isShowing());
        } finally {
            System.setProperty("os.name", os);
        }
        assertEquals("true", System.getProperty("apple.laf.useScreenMenuBar"));
        assertFalse(Gui.texts(MainWindow.getMainWindow().getJMenuBar()).contains("Quit"));

        Main main = new Main();
        Gui.later(() -> main.handleAbout());
        Gui.click(Gui.window("Copyright(C)2004 Kestrel"), "OK");

        // Cleared so that the wait sees only the exit that handleQuit causes.
        Gui.exitStatus = null;
        try {
            // An IllegalStateException from handleQuit is ignored; the exit status decides the
            // test.
            main.handleQuit();
        } catch (IllegalStateException pending) {
        }
        Gui.waitFor(() -> Gui.exitStatus != null);
        assertEquals(0, Gui.exitStatus.intValue());
    }
}

/*
 * Starts the application through Main.main in its own home folder and walks through its start-up
 * choices in name order. A first start shows the licence and Agree opens the main window, while a
 * later start skips the licence. Disagree exits with status 0. Preferences from another version
 * raise a question whose Cancel exits and whose Yes empties the preference folder. The last test
 * uses the Help menu of the window left showing.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuBar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.main.Main;
import jp.quadevex.gtibuilder.main.MainWindow;

/** Job 1 (Start GTI Builder) and job 21 (Help). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void setUp() {
        // Unlike the other classes, setUp writes no preferences, so job01a sees a first start.
        Gui.home("start");
        Gui.trapExit();
    }

    @Test
    public void job01a_freshHomeShowsLicenceAndAgreeOpensMainWindow() {
        Main.main(new String[0]);
        Window licence = Gui.window("modified BSD License");
        Gui.click(licence, "Agree");
        Gui.waitFor(() -> MainWindow.getMainWindow() != null && MainWindow.getMainWindow().isShowing());

        JMenuBar bar = MainWindow.getMainWindow().getJMenuBar();
        String menus = Gui.edt(() -> {
            String s = "";
            // Each menu title is followed by a space, which is why the expected string ends with
            // one.
            for (int i = 0; i < bar.getMenuCount(); i++) s += bar.getMenu(i).getText() + " ";
            return s;
        });
        assertEquals("File Edit Project Tools Window Build Help ", menus);
        JButton newButton = Gui.find(MainWindow.getMainWindow(), JButton.class, b -> "New".equals(b.getToolTipText()));
        assertNotNull(newButton.getIcon());
        // The version is found in the system preferences once the licence has been agreed to.
        assertEquals("0.1RC1", UserPreferences.getSystemPreferences().getData("VERSION"));
    }

    @Test
    public void job01b_laterStartGoesStraightToMainWindow() {
        MainWindow first = MainWindow.getMainWindow();
        // A new window object from a second start, with no licence showing, shows that the
        // agreement was kept.
        MainWindow second = Gui.start();
        assertTrue(first != second);
        assertFalse(Gui.showing("modified BSD License"));
    }

    @Test
    public void job01c_disagreeExits() {
        // Both the loaded system preferences and the preference folder are cleared, so the next
        // start is a first start again.
        UserPreferences.clearSystem();
        jp.quadevex.gtibuilder.util.FileUtil.removeDirectory(UserPreferences.getPreferenceDirectory());
        Gui.exitStatus = null;
        Main.main(new String[0]);
        Window licence = Gui.window("modified BSD License");
        Gui.click(licence, "Disagree");
        Gui.waitFor(() -> Gui.exitStatus != null);
        assertEquals(0, Gui.exitStatus.intValue());
        // Disposed here so it is not still showing when job01d waits for the licence window again.
        Gui.edt(() -> licence.dispose());
    }

    @Test
    public void job01d_preferencesOfAnotherVersionAreAskedAbout() throws Exception {
        UserPreferences.clearSystem();
        // Preferences marked with another version, 0.0, make the start ask the version question.
        Gui.prefs("VERSION=0.0");
        Gui.exitStatus = null;
        // Main.main runs on its own thread while this thread answers the dialogs it raises.
        new Thread(() -> Main.main(new String[0])).start();
        Gui.click(Gui.window("YOU ARE NOT USING THIS VERSION'S PREFERENCE FILES."), "Cancel");
        Gui.waitFor(() -> Gui.exitStatus != null);
        assertEquals(0, Gui.exitStatus.intValue());

        UserPreferences.clearSystem();
        // The marker shows, by vanishing, that Yes emptied the folder; the licence then comes up
        // again and VERSION is rewritten as 0.1RC1.
        File marker = new File(UserPreferences.getPreferenceDirectory(), "Old.txt");
        marker.createNewFile();
        new Thread(() -> Main.main(new String[0])).start();
        Gui.click(Gui.window("YOU ARE NOT USING THIS VERSION'S PREFERENCE FILES."), "Yes");
        Gui.click(Gui.window("modified BSD License"), "Agree");
        Gui.waitFor(() -> !Gui.showing("modified BSD License"));
        assertFalse(marker.exists());
        assertEquals("0.1RC1", UserPreferences.getSystemPreferences().getData("VERSION"));
    }

    @Test
    public void job21_helpShowsAboutAndLicense() {
        Gui.waitFor(() -> MainWindow.getMainWindow().isShowing());
        MainWindow w = MainWindow.getMainWindow();
        Gui.click(w, "About GTI Builder");
        Window about = Gui.window("Copyright(C)2004 Kestrel");
        // About must show the same version string that job01a found stored.
        assertTrue(Gui.texts(about).contains("0.1RC1"));
        Gui.click(about, "OK");
        Gui.click(w, "License");
        Window license = Gui.window("modified BSD License");
        Gui.click(license, "OK");
        Gui.waitFor(() -> !license.isShowing());
    }
}

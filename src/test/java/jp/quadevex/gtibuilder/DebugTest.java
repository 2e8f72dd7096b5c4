/*
 * Tests debug mode, the DebugWindow and error reporting against one running application, in name
 * order, since each test leans on the state left before it. t1 runs with debug off, t2 switches it
 * on through Preference, t3 and t4 use the window it opened, and t5 to t7 check Restart and
 * start-up.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.DebugWindow;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.FileSystemView;

/** Jobs 12, 23 and 24: debug mode, the Debug Window and errors. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DebugTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Gui.home("debug");
        Gui.prefs();
        Gui.start();
    }

    /**
     * Polls the open AWT windows until one is a showing DebugWindow and returns it; the
     * one-element array lets the lambda hand out its result.
     */
    static DebugWindow debugWindow() {
        DebugWindow[] d = new DebugWindow[1];
        Gui.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof DebugWindow && w.isShowing()) d[0] = (DebugWindow) w;
            }
            return d[0] != null;
        });
        return d[0];
    }

    /**
     * Selects the tab by title and then looks for the showing Add button, so only the selected
     * tab's Add matches; its first listener is called directly with SHIFT_MASK, as a Shift-click
     * would.
     */
    static void shiftAdd(Dialog pref, String tab) {
        JTabbedPane tabs = Gui.find(pref, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        JButton add = Gui.find(pref, JButton.class, x -> x.isShowing() && "Add".equals(x.getText()));
        Gui.edt(() -> add.getActionListeners()[0].actionPerformed(
            new ActionEvent(add, ActionEvent.ACTION_PERFORMED, "Add", ActionEvent.SHIFT_MASK)));
    }

    @Test
    public void t1_job24a_withoutDebugAnErrorIsOnlyPrinted() {
        ErrorDialog.showError(new IllegalStateException("quiet"));
        // Waits 300 ms so a dialog would have time to appear; this "quiet" error is looked for
        // again in t3.
        Gui.sleep(300);
        assertFalse(Gui.showing("Error!"));
    }

    @Test
    public void t2_job23a_shiftAddTurnsDebugOnAndOff() {
        MainWindow w = MainWindow.getMainWindow();
        Gui.click(w, "Preference...");
        Dialog pref = Gui.dialog("Preference");
        // After Shift+Add on Plugins the stored DEBUG is "false"; after Shift+Add on File Types it
        // is "true" and debug is on.
        shiftAdd(pref, "Plugins");
        assertEquals("false", UserPreferences.getSystemPreferences().getData("DEBUG"));
        shiftAdd(pref, "File Types");
        assertEquals("true", UserPreferences.getSystemPreferences().getData("DEBUG"));
        assertTrue(Debug.isDebuging());
        assertTrue(Gui.texts(w.getJMenuBar()).contains("Restart"));
        debugWindow();
        Gui.click(pref, "Cancel");
    }

    @Test
    public void t3_job24b_inDebugModeOutputAndErrorsReachTheDebugWindow() {
        DebugWindow d = debugWindow();
        Debug.print("hello output");
        assertTrue(Gui.edt(() -> Gui.find(d, JTextArea.class, x -> true).getText()).contains("hello output"));
        // With debug on, the error now opens a dialog titled with the exception text.
        ErrorDialog.showError(new IllegalStateException("loud"));
        Gui.click(Gui.window("java.lang.IllegalStateException: loud"), "OK");
        // The error list whose first entry holds "quiet" has 2 entries, t1's error and this one,
        // so an error reported while debug was off is still listed.
        JList errors = Gui.find(d, JList.class, x -> x.getModel().getSize() > 0
                                && x.getModel().getElementAt(0).toString().contains("quiet"));
        assertEquals(2, errors.getModel().getSize());
    }

    @Test
    public void t4_job12_debugWindowProjectsShowsTheFileSystemAndOpensAFile() {
        Project p = Gui.newProject("Seen");
        GBFile file = GBFile.getGBFile("/src/s.txt", p);
        // Also makes the missing /src directory, so the file tree has two levels.
        file.createNewFile();
        DebugWindow d = debugWindow();
        JTabbedPane tabs = Gui.find(d, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Projects")));
        Gui.click(d, "Reload");
        JList list = Gui.find(d, JList.class, x -> x.isShowing());
        Gui.waitFor(() -> list.getModel().getSize() == 1);
        Gui.edt(() -> {
            list.setSelectedIndex(0);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        });
        FileSystemView view = Gui.find(d, FileSystemView.class, x -> true);
        Gui.click(view, "Reload");
        JTree tree = Gui.find(view, JTree.class, x -> true);
        Gui.waitFor(() -> tree.getRowCount() > 0);
        Rectangle r = Gui.edt(() -> {
            // Rows are counted afresh on each pass, so rows revealed by an expansion are expanded
            // too.
            for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (tree.getPathForRow(i).getLastPathComponent().toString().equals("s.txt(FILE)")) {
                    tree.setSelectionRow(i);
                    return tree.getRowBounds(i);
                }
            }
            throw new AssertionError("no s.txt");
        });
        // A click count of 2 inside the row's bounds acts as a double click, after which the test
        // waits for the file to be marked opened.
        Gui.edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false)));
        Gui.waitFor(() -> file.isOpened());
    }

    @Test
    public void t5_job23b_restartRelaunchesInTheSameProcess() {
        MainWindow old = MainWindow.getMainWindow();
        Gui.click(old, "Restart");
        Gui.waitFor(() -> MainWindow.getMainWindow() != old && MainWindow.getMainWindow().isShowing());
        assertFalse(old.isDisplayable());
    }

    @Test
    public void t6_job23c_theDebugPreferenceWritesDebugOutput() {
        // The flag is cleared directly and only the preference says true, so any debug output
        // after this start comes from the preference.
        Debug.setDebug(false);
        UserPreferences.getSystemPreferences().setData("DEBUG", "true");
        Gui.start();
        Debug.print("from the preference");
        Gui.waitFor(() -> Gui.all(debugWindow(), JTextArea.class, x -> x.getText().contains("from the preference")).size() == 1);
    }

    @Test
    public void t7_job23d_debugArgumentAddsTheMenuMonitorAndWindow() {
        Debug.setDebug(false);
        // Flag and preference are both off, so only the -debug argument can turn debug on.
        UserPreferences.getSystemPreferences().setData("DEBUG", "false");
        MainWindow w = Gui.start("-debug");
        assertTrue(Gui.texts(w.getJMenuBar()).contains("Restart"));
        JProgressBar monitor = Gui.find(w, JProgressBar.class, x -> x.isStringPainted());
        // Waits for the string-painted progress bar's text to end in "kB".
        Gui.waitFor(() -> monitor.getString().endsWith("kB"));
        debugWindow();
    }
}

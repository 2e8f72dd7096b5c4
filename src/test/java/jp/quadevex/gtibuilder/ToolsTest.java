/*
 * Exercises the Preference dialog, the Build and Run items and the Export plugin against one
 * project, "Tools", made in setUp. Plugins are built at run time: pluginZip writes a Java source,
 * compiles it with the system compiler against the test class path, and zips the class with an
 * info.txt of key=value lines. typeZip and toolZip fill that in for a file-type editor or for a
 * Tools-menu plugin. The tests run in name order and share w, p and home, so later tests rely on
 * what earlier ones changed. job18c expects the rows that job18b added, job19 expects the project
 * left with no editors, and job20 expects the Hello.java that job19 made.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.build.Build;
import jp.quadevex.gtibuilder.build.Export;
import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;

/** Jobs 18 (Preference), 19 (Build plugin) and 20 (Export). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolsTest {

    /**
     * Main window from the first start; job19 starts a second one, but job20 still works through
     * this one.
     */
    static MainWindow w;
    /**
     * The only project of the first window; source waits for its editor list to be empty, so no
     * other editor may be open when source is called.
     */
    static Project p;
    static File home;

    @BeforeClass
    public static void setUp() throws Exception {
        home = Gui.home("tools");
        Gui.prefs();
        w = Gui.start();
        p = Gui.newProject("Tools");
    }

    /** Compiles the source of class name into a zip with the info.txt lines. */
    static File pluginZip(String name, String source, String... info) throws Exception {
        // Files for a name go under home/src-<name>, for example
        // src-SampleEditor/sample/SampleEditor.java, and -d makes javac put the class in the same
        // folder tree.
        File dir = new File(home, "src-" + name);
        File java = new File(dir, "sample/" + name + ".java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), source.getBytes());
        // The test class path is passed so the source can use the builder's own types, such as
        // TextEditor or Plugin, and a non-zero result fails the test at once.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), java.getPath());
        assertEquals(0, rc);
        // For the name SampleEditor the zip is home/SampleEditor.zip, holding sample/,
        // sample/SampleEditor.class and info.txt in that order.
        File zip = new File(home, name + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // a folder entry, as zip -r writes it: every sample zip holds the same one
        out.putNextEntry(new ZipEntry("sample/"));
        out.putNextEntry(new ZipEntry("sample/" + name + ".class"));
        out.write(Files.readAllBytes(new File(dir, "sample/" + name + ".class").toPath()));
        out.putNextEntry(new ZipEntry("info.txt"));
        // The info lines are joined with \n, with no newline after the last.
        out.write(String.join("\n", info).getBytes());
        out.close();
        return zip;
    }

    /** A file-type zip of editor sample.<name>Editor, a TextEditor, with the comment "<name> File". */
    static File typeZip(String name, String mime, String ext) throws Exception {
        // typeZip("Sample", "text/x-sample", "smp") compiles sample.SampleEditor into
        // SampleEditor.zip with MimeType=text/x-sample, Extension=smp, Comment=Sample File and
        // NewComment=New Sample File, the last being the menu text job18b picks to make x.smp.
        return pluginZip(name + "Editor",
            "package sample; public class " + name + "Editor extends jp.quadevex.gtibuilder.editor.TextEditor"
            + " implements jp.quadevex.gtibuilder.editor.EditorComponent {}",
            "ClassName=sample." + name + "Editor", "MimeType=" + mime, "Extension=" + ext, "CanNew=true",
            "Comment=" + name + " File", "NewComment=New " + name + " File");
    }

    /** A zip of plugin sample.<name>Plugin, named name, with the item "<name> Tool" in the Tools menu. */
    static File toolZip(String name) throws Exception {
        // getPluginName returns name, so toolZip("Sample") gives a plugin stored under the key
        // "Sample", as the PluginDataBase.txt line checked in job18b shows.
        return pluginZip(name + "Plugin",
            "package sample; import javax.swing.*; import jp.quadevex.gtibuilder.project.*;"
            + " public class " + name + "Plugin implements jp.quadevex.gtibuilder.plugin.Plugin {"
            + " JMenuItem item = new JMenuItem(\"" + name + " Tool\");"
            + " public void setProjectManager(ProjectManager m) {}"
            + " public JMenuItem[] getJMenuItem() { return new JMenuItem[] { item }; }"
            + " public int getMenuAddPoint() { return TOOLS_MENU; }"
            + " public JMenu getJMenu() { return null; }"
            + " public String getPluginName() { return \"" + name + "\"; }"
            + " public String getPluginVersion() { return \"1\"; }"
            + " public void closeProject(Project p) {}"
            + " public void exit() {} }",
            "ClassName=sample." + name + "Plugin");
    }

    static Dialog preference() {
        // The dialog is opened through the main window's Preference... item and returned once
        // found.
        Gui.click(w, "Preference...");
        return Gui.dialog("Preference");
    }

    static void add(Dialog pref, String tab, File zip) {
        // Adds the zip with the plugin put to use at once.
        add(pref, tab, zip, true);
    }

    static void add(Dialog pref, String tab, File zip, boolean useNow) {
        JTabbedPane tabs = Gui.find(pref, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        // The Add button is looked for in the visible panel whose texts begin with Add, which is
        // the panel of the tab just selected.
        Gui.click(Gui.find(pref, javax.swing.JPanel.class, x -> x.isShowing() && Gui.texts(x).startsWith("Add")), "Add");
        Window add = Gui.window("Use this plugin now");
        Gui.type(add, zip.getPath());
        // The path is typed into the window that mentions "Use this plugin now", and its check box
        // is set to useNow before OK.
        Gui.edt(() -> Gui.find(add, JCheckBox.class, x -> true).setSelected(useNow));
        Gui.click(add, "OK");
    }

    static void removeRow(Dialog pref, String tab, String refusal) {
        JTabbedPane tabs = Gui.find(pref, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        JTable table = Gui.find(pref, JTable.class, x -> x.isShowing());
        // Row 1 is the second row; in both tabs it is one the dialog refuses to remove, so the
        // refusal message is expected and closed with OK.
        Gui.edt(() -> table.setRowSelectionInterval(1, 1));
        Gui.click(Gui.find(pref, javax.swing.JPanel.class, x -> x.isShowing() && Gui.texts(x).startsWith("Add")), "Remove");
        Gui.click(Gui.window(refusal), "OK");
    }

    @Test
    public void job18a_preferenceSavesTheUiChoices() {
        Dialog pref = preference();
        Gui.edt(() -> {
            // Every check box of the dialog is cleared before OK.
            for (JCheckBox box : Gui.all(pref, JCheckBox.class, x -> true)) box.setSelected(false);
        });
        Gui.click(pref, "OK");
        Gui.waitFor(() -> !pref.isShowing());
        // The two choices are stored in different forms: AUTO_OPEN_PROJECT as "false" and
        // SHOW_TOOL_BAR as "0".
        assertEquals("false", UserPreferences.getSystemPreferences().getData("AUTO_OPEN_PROJECT"));
        assertEquals("0", UserPreferences.getSystemPreferences().getData("SHOW_TOOL_BAR"));
    }

    @Test
    public void job18b_addAFileTypeAndAPluginAndRefuseRemovingBuiltInOnes() throws Exception {
        File type = typeZip("Sample", "text/x-sample", "smp");
        File plugin = toolZip("Sample");

        Dialog pref = preference();
        add(pref, "File Types", type);
        add(pref, "Plugins", plugin);
        // With useNow true, the plugin's "Sample Tool" item must reach the menu bar without a
        // restart.
        Gui.waitFor(() -> Gui.texts(w.getJMenuBar()).contains("Sample Tool"));
        removeRow(pref, "File Types", "This file type can not be removed.");
        removeRow(pref, "Plugins", "This plugin can not be removed.");
        Gui.click(pref, "OK");
        Gui.click(Gui.window("The changes take effect after a restart."), "OK");

        // the type is loaded from Plugins.zip, not from the zip that was picked
        type.delete();
        // With the picked zip deleted, the reload can find SampleEditor only in the merged
        // archive, which must also hold the plugin class.
        FileDataBase.init();
        ZipFile merged = new ZipFile(new File(UserPreferences.getPreferenceDirectory(), "Plugins.zip"));
        assertNotNull(merged.getEntry("sample/SampleEditor.class"));
        assertNotNull(merged.getEntry("sample/SamplePlugin.class"));
        GBFile file = Gui.newFile("New Sample File", "x.smp", "");
        assertEquals("sample.SampleEditor", p.getEditors()[0].getEditorComponent().getClass().getName());
        String saved = new String(Files.readAllBytes(new File(UserPreferences.getPreferenceDirectory(), "PluginDataBase.txt").toPath()));
        // The stored line is the class name, two flags and %pluginzip% as the source; compare it
        // with the Export line that job19 writes with false false and %default%.
        assertTrue(saved.contains("Sample=sample.SamplePlugin true true %pluginzip%"));
        // Closing the editor leaves p with none open, which source in job19 needs.
        Gui.edt(() -> p.getEditors()[0].doDefaultCloseAction());
    }

    /** Only the enabled flags can be edited, and an add that fails leaves no row: OK then saves the right types and plugins. */
    @Test
    public void job18c_rowsStayMatchedToTheirTypesAndPlugins() throws Exception {
        File type = typeZip("Other", "text/x-other", "oth");
        File plugin = toolZip("Other");
        // Plugins.zip can't be written: a folder stands in its place
        File zips = new File(UserPreferences.getPreferenceDirectory(), "Plugins.zip");
        File kept = new File(home, "Plugins.zip.kept");
        // The real archive is kept aside so that a folder can take its name, and it is put back
        // right after both adds so later reads find it again.
        assertTrue(zips.renameTo(kept));
        zips.mkdir();

        Dialog pref = preference();
        // useNow false, so a failed add has no plugin put to use.
        add(pref, "File Types", type, false);
        add(pref, "Plugins", plugin, false);
        zips.delete();
        assertTrue(kept.renameTo(zips));

        // the html row's MIME type and the Export row's name typed over, if the tables let them;
        // the html row's box cleared
        JTable types = Gui.find(pref, JTable.class, x -> x.getColumnCount() == 5);
        JTable plugins = Gui.find(pref, JTable.class, x -> x.getColumnCount() == 4);
        // These counts include the rows job18b added, and the two failed adds must have left none.
        assertEquals(7, (int) Gui.edt(() -> types.getRowCount()));
        assertEquals(3, (int) Gui.edt(() -> plugins.getRowCount()));
        Gui.edt(() -> {
            // editCellAt returns false for a cell that can't be edited, so typed text is applied
            // only where the table allows it; row 2 column 1 is the html row's MIME type, and
            // column 4 its enabled box.
            if (types.editCellAt(2, 1)) {
                ((JTextField) types.getEditorComponent()).setText("text/htm");
                types.getCellEditor().stopCellEditing();
            }
            types.setValueAt(Boolean.FALSE, 2, 4);
            // Row 1 column 0 is the Export row's name, and column 3 its enabled box.
            if (plugins.editCellAt(1, 0)) {
                ((JTextField) plugins.getEditorComponent()).setText("Exporter");
                plugins.getCellEditor().stopCellEditing();
            }
            plugins.setValueAt(Boolean.TRUE, 1, 3);
        });
        Gui.click(pref, "OK");
        Gui.click(Gui.window("The changes take effect after a restart."), "OK");
        // html ends disabled while the first type stays enabled, so OK applied each row's flag to
        // its own type.
        assertFalse(FileDataBase.getWithMimeFormAll("text/html").getEnabled());
        assertTrue(FileDataBase.getAllTypes()[0].getEnabled());
    }

    static JTextArea frameText(String title) {
        // A one-element array lets the lambda store the frame; when several frames share the
        // title, the last one found is kept, and its text area is returned.
        JInternalFrame[] f = new JInternalFrame[1];
        Gui.waitFor(() -> {
            for (JInternalFrame x : Gui.all(p, JInternalFrame.class, x -> title.equals(x.getTitle()))) f[0] = x;
            return f[0] != null;
        });
        return Gui.find(f[0], JTextArea.class, x -> true);
    }

    /** A new Java source with this text, closed again. */
    static GBFile source(String name, String text) {
        // The editor made here is read at index 0, its text set, and then closed, so the file
        // stays in the project with that text.
        GBFile file = Gui.newFile("New Java Source", name, "app");
        Editor e = p.getEditors()[0];
        Gui.edt(() -> Gui.find(e, JTextPane.class, x -> true).setText(text));
        Gui.edt(() -> e.doDefaultCloseAction());
        // This wait ends only if no other editor was open before.
        Gui.waitFor(() -> p.getEditors().length == 0);
        return file;
    }

    /** The class path folder's name holds a space; the Run frame's close ends the program; javac's many long error lines reach the frame; Build works with Export disabled. */
    @Test
    public void job19_buildAndRunEveryFileWithTheClassPath() throws Exception {
        // Shout is compiled without -d, so javac puts Shout.class beside its source in my
        // libs/lib, which makes "my libs", a name with a space, the class-path root.
        File shout = new File(home, "my libs/lib/Shout.java");
        shout.getParentFile().mkdirs();
        Files.write(shout.toPath(), "package lib; public class Shout { public static String up(String s) { return s.toUpperCase(); } }".getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, shout.getPath()));
        String libs = new File(home, "my libs").getPath();
        // Hello calls Greeter, so the build must compile every project file and not only the main
        // class.
        source("Greeter.java", "package app; class Greeter { static String greet(String s) { return \"got \" + s; } }");
        GBFile hello = source("Hello.java", "package app; public class Hello { public static void main(String[] a) throws Exception {"
            + " System.out.println(lib.Shout.up(\"hi there\")); System.out.println(Greeter.greet("
            + "new java.io.BufferedReader(new java.io.InputStreamReader(System.in)).readLine())); } }");
        Gui.click(w, "Build & Run Preference...");
        Dialog d = Gui.dialog("Build Preference");
        // The fields are the main class, app.Hello, and then the class path folder; the wait ends
        // once the project has stored that path.
        Gui.type(d, "app.Hello", libs);
        Gui.click(d, "OK");
        Gui.waitFor(() -> !d.isShowing() && libs.equals(p.getInfomation(Build.CLASS_PATH)));
        // opened again it shows the stored class path, and OK keeps it
        Gui.click(w, "Build & Run Preference...");
        Dialog again = Gui.dialog("Build Preference");
        assertTrue(Gui.texts(again).contains(libs));
        Gui.click(again, "OK");
        Gui.waitFor(() -> !again.isShowing());

        // no editor is open
        Gui.click(w, "Run");
        JOptionPane message = Gui.internalMessage();
        // Run before any build is refused with this message, shown in an internal option pane.
        assertEquals("This project is not compiled.", message.getMessage());
        Gui.click(message, "OK");

        Gui.click(w, "Build & Run");
        JTextArea run = frameText("Run");
        // Shout.up turns "hi there" into HI THERE, which proves the class path reached the run.
        Gui.waitFor(() -> run.getText().contains("HI THERE"));
        Gui.edt(() -> {
            for (char c : "vivian\n".toCharArray()) {
                // Each character, the newline included, is sent as a KEY_PRESSED event to the text
                // area, giving the program's readLine the line "vivian".
                run.dispatchEvent(new KeyEvent(run, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
            }
        });
        // Greeter prefixes "got ", and the frame then ends with "Done. " and the exit status 0.
        Gui.waitFor(() -> run.getText().endsWith("got vivian\nDone. 0"));
        assertTrue(frameText("Build").getText().endsWith("Done. 0"));

        // closing the Run frame of a program that waits for input ends it
        for (JInternalFrame f : Gui.all(p, JInternalFrame.class, x -> "Run".equals(x.getTitle()))) Gui.edt(() -> f.dispose());
        Gui.click(w, "Run");
        JTextArea waiting = frameText("Run");
        Gui.waitFor(() -> waiting.getText().contains("HI THERE"));
        JInternalFrame runFrame = Gui.find(p, JInternalFrame.class, x -> "Run".equals(x.getTitle()));
        Gui.edt(() -> runFrame.doDefaultCloseAction());
        // Passes only once no child process of this JVM is still alive.
        Gui.waitFor(() -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));

        StringBuffer broken = new StringBuffer("package app; class Hello {\n");
        // 100 lines, each 2000 spaces and then "Missing mN;", make javac report many errors on
        // very long lines; the first reads 2000 spaces and then "Missing m0;".
        for (int i = 0; i < 100; i++) broken.append(" ".repeat(2000)).append("Missing m" + i + ";\n");
        // Written straight to the file, since its editor was closed by source.
        hello.setData((broken + "}").getBytes());
        // Old Build frames are disposed so that the wait reads the new one.
        for (JInternalFrame f : Gui.all(p, JInternalFrame.class, x -> "Build".equals(x.getTitle()))) Gui.edt(() -> f.dispose());
        Gui.click(w, "Build");
        JTextArea failed = frameText("Build");
        Gui.waitFor(() -> failed.getText().contains("Done. "));
        // Any status other than 0 after "Done. " passes.
        assertFalse(failed.getText().endsWith("Done. 0"));

        // Export unticked in the plugin database: after a restart it has no menu item, and Build still compiles
        UserPreferences db = UserPreferences.loadPreferences("PluginDataBase");
        // Both of Export's flags are set false, with %default% kept as the source, and the line is
        // saved before Gui.start so that the new window reads it.
        db.setData("Export", "jp.quadevex.gtibuilder.build.Export false false %default%");
        db.saveData();
        MainWindow off = Gui.start();
        assertFalse(Gui.texts(off.getJMenuBar()).contains("Export..."));
        Project q = Gui.newProject("Off");
        Gui.newFile("New Java Source", "Hi.java", "");
        Gui.edt(() -> Gui.find(q.getEditors()[0], JTextPane.class, x -> true).setText("class Hi {}"));
        Gui.click(off, "Build");
        // Exactly one text area in q must end with "Done. 0".
        Gui.waitFor(() -> Gui.all(q, JTextArea.class, x -> x.getText().endsWith("Done. 0")).size() == 1);
        // Hi.java was made at the project root, so its class lands at Build/Off/Hi.class under the
        // preference folder.
        assertTrue(new File(UserPreferences.getPreferenceDirectory(), "Build/Off/Hi.class").exists());
    }

    @Test
    public void job20_exportWritesEveryFileAndRefusesANameThatLeavesTheFolder() throws Exception {
        // With out as home/out/export, "/../x.txt" would name home/out/x.txt, which must not be
        // written.
        GBFile outside = GBFile.getGBFile("/../x.txt", p);
        outside.createNewFile();
        Gui.edt(() -> p.addEditor(new Editor(outside.getEditorComponent(), p)));
        File out = new File(home, "out/export");
        // Export is fetched by its plugin name from the plugin manager of w, the window started
        // before job19 disabled it.
        Export export = (Export) w.getProjectManager().getPluginManager().getPlugin("Export");
        export.export(out);
        // Hello.java is not open
        assertTrue(new String(Files.readAllBytes(new File(out, "app/Hello.java").toPath())).contains("class Hello"));
        assertFalse(new File(home, "out/x.txt").exists());
        assertTrue(Gui.texts(w.getJMenuBar()).contains("Export..."));
    }
}

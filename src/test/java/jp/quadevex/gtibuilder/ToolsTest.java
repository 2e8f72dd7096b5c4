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

    static MainWindow w;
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
        File dir = new File(home, "src-" + name);
        File java = new File(dir, "sample/" + name + ".java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), source.getBytes());
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), java.getPath());
        assertEquals(0, rc);
        File zip = new File(home, name + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // a folder entry, as zip -r writes it: every sample zip holds the same one
        out.putNextEntry(new ZipEntry("sample/"));
        out.putNextEntry(new ZipEntry("sample/" + name + ".class"));
        out.write(Files.readAllBytes(new File(dir, "sample/" + name + ".class").toPath()));
        out.putNextEntry(new ZipEntry("info.txt"));
        out.write(String.join("\n", info).getBytes());
        out.close();
        return zip;
    }

    static Dialog preference() {
        Gui.click(w, "Preference...");
        return Gui.dialog("Preference");
    }

    static void add(Dialog pref, String tab, File zip) {
        JTabbedPane tabs = Gui.find(pref, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        Gui.click(Gui.find(pref, javax.swing.JPanel.class, x -> x.isShowing() && Gui.texts(x).startsWith("Add")), "Add");
        Window add = Gui.window("Use this plugin now");
        Gui.type(add, zip.getPath());
        Gui.click(add, "OK");
    }

    static void removeRow(Dialog pref, String tab, String refusal) {
        JTabbedPane tabs = Gui.find(pref, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        JTable table = Gui.find(pref, JTable.class, x -> x.isShowing());
        Gui.edt(() -> table.setRowSelectionInterval(1, 1));
        Gui.click(Gui.find(pref, javax.swing.JPanel.class, x -> x.isShowing() && Gui.texts(x).startsWith("Add")), "Remove");
        Gui.click(Gui.window(refusal), "OK");
    }

    @Test
    public void job18a_preferenceSavesTheUiChoices() {
        Dialog pref = preference();
        Gui.edt(() -> {
            for (JCheckBox box : Gui.all(pref, JCheckBox.class, x -> true)) box.setSelected(false);
        });
        Gui.click(pref, "OK");
        Gui.waitFor(() -> !pref.isShowing());
        assertEquals("false", UserPreferences.getSystemPreferences().getData("AUTO_OPEN_PROJECT"));
        assertEquals("0", UserPreferences.getSystemPreferences().getData("SHOW_TOOL_BAR"));
    }

    @Test
    public void job18b_addAFileTypeAndAPluginAndRefuseRemovingBuiltInOnes() throws Exception {
        File type = pluginZip("SampleEditor",
            "package sample; public class SampleEditor extends jp.quadevex.gtibuilder.editor.TextEditor"
            + " implements jp.quadevex.gtibuilder.editor.EditorComponent {}",
            "ClassName=sample.SampleEditor", "MimeType=text/x-sample", "Extension=smp", "CanNew=true",
            "Comment=Sample File", "NewComment=New Sample File");
        File plugin = pluginZip("SamplePlugin",
            "package sample; import javax.swing.*; import jp.quadevex.gtibuilder.project.*;"
            + " public class SamplePlugin implements jp.quadevex.gtibuilder.plugin.Plugin {"
            + " JMenuItem item = new JMenuItem(\"Sample Tool\");"
            + " public void setProjectManager(ProjectManager m) {}"
            + " public JMenuItem[] getJMenuItem() { return new JMenuItem[] { item }; }"
            + " public int getMenuAddPoint() { return TOOLS_MENU; }"
            + " public JMenu getJMenu() { return null; }"
            + " public String getPluginName() { return \"Sample\"; }"
            + " public String getPluginVersion() { return \"1\"; }"
            + " public void closeProject(Project p) {}"
            + " public void exit() {} }",
            "ClassName=sample.SamplePlugin");

        Dialog pref = preference();
        add(pref, "File Types", type);
        add(pref, "Plugins", plugin);
        Gui.waitFor(() -> Gui.texts(w.getJMenuBar()).contains("Sample Tool"));
        removeRow(pref, "File Types", "This file type can not be removed.");
        removeRow(pref, "Plugins", "This plugin can not be removed.");
        Gui.click(pref, "OK");
        Gui.click(Gui.window("The changes take effect after a restart."), "OK");

        // the type is loaded from Plugins.zip, not from the zip that was picked
        type.delete();
        FileDataBase.init();
        ZipFile merged = new ZipFile(new File(UserPreferences.getPreferenceDirectory(), "Plugins.zip"));
        assertNotNull(merged.getEntry("sample/SampleEditor.class"));
        assertNotNull(merged.getEntry("sample/SamplePlugin.class"));
        GBFile file = Gui.newFile("New Sample File", "x.smp", "");
        assertEquals("sample.SampleEditor", p.getEditors()[0].getEditorComponent().getClass().getName());
        String saved = new String(Files.readAllBytes(new File(UserPreferences.getPreferenceDirectory(), "PluginDataBase.txt").toPath()));
        assertTrue(saved.contains("Sample=sample.SamplePlugin true true %pluginzip%"));
        Gui.edt(() -> p.getEditors()[0].doDefaultCloseAction());
    }

    static JTextArea frameText(String title) {
        JInternalFrame[] f = new JInternalFrame[1];
        Gui.waitFor(() -> {
            for (JInternalFrame x : Gui.all(p, JInternalFrame.class, x -> title.equals(x.getTitle()))) f[0] = x;
            return f[0] != null;
        });
        return Gui.find(f[0], JTextArea.class, x -> true);
    }

    /** A new Java source with this text, closed again. */
    static GBFile source(String name, String text) {
        GBFile file = Gui.newFile("New Java Source", name, "app");
        Editor e = p.getEditors()[0];
        Gui.edt(() -> Gui.find(e, JTextPane.class, x -> true).setText(text));
        Gui.edt(() -> e.doDefaultCloseAction());
        Gui.waitFor(() -> p.getEditors().length == 0);
        return file;
    }

    @Test
    public void job19_buildAndRunEveryFileWithTheClassPath() throws Exception {
        File shout = new File(home, "libs/lib/Shout.java");
        shout.getParentFile().mkdirs();
        Files.write(shout.toPath(), "package lib; public class Shout { public static String up(String s) { return s.toUpperCase(); } }".getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, shout.getPath()));
        String libs = new File(home, "libs").getPath();
        source("Greeter.java", "package app; class Greeter { static String greet(String s) { return \"got \" + s; } }");
        GBFile hello = source("Hello.java", "package app; public class Hello { public static void main(String[] a) throws Exception {"
            + " System.out.println(lib.Shout.up(\"hi there\")); System.out.println(Greeter.greet("
            + "new java.io.BufferedReader(new java.io.InputStreamReader(System.in)).readLine())); } }");
        Gui.click(w, "Build & Run Preference...");
        Dialog d = Gui.dialog("Build Preference");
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
        assertEquals("This project is not compiled.", message.getMessage());
        Gui.click(message, "OK");

        Gui.click(w, "Build & Run");
        JTextArea run = frameText("Run");
        Gui.waitFor(() -> run.getText().contains("HI THERE"));
        Gui.edt(() -> {
            for (char c : "vivian\n".toCharArray()) {
                run.dispatchEvent(new KeyEvent(run, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
            }
        });
        Gui.waitFor(() -> run.getText().endsWith("got vivian\nDone. 0"));
        assertTrue(frameText("Build").getText().endsWith("Done. 0"));

        hello.setData("package app; class Hello { broken }".getBytes());
        for (JInternalFrame f : Gui.all(p, JInternalFrame.class, x -> "Build".equals(x.getTitle()))) Gui.edt(() -> f.dispose());
        Gui.click(w, "Build");
        JTextArea failed = frameText("Build");
        Gui.waitFor(() -> failed.getText().contains("Done. "));
        assertFalse(failed.getText().endsWith("Done. 0"));
    }

    @Test
    public void job20_exportWritesEveryFileAndRefusesANameThatLeavesTheFolder() throws Exception {
        GBFile outside = GBFile.getGBFile("/../x.txt", p);
        outside.createNewFile();
        Gui.edt(() -> p.addEditor(new Editor(outside.getEditorComponent(), p)));
        File out = new File(home, "out/export");
        Export export = (Export) w.getProjectManager().getPluginManager().getPlugin("Export");
        export.export(out);
        // Hello.java is not open
        assertTrue(new String(Files.readAllBytes(new File(out, "app/Hello.java").toPath())).contains("class Hello"));
        assertFalse(new File(home, "out/x.txt").exists());
        assertTrue(Gui.texts(w.getJMenuBar()).contains("Export..."));
    }
}

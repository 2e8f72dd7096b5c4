/*
 * Checks, without opening the main window, the helpers the GUI jobs rest on: key=value tables,
 * text splitting and search, a two-slot layout, folder copy and removal, a zip class loader,
 * preference files, the file type database, the plugin manager, and a project's file tree with its
 * tree model. setUp points user.home at an empty folder and loads the system preferences and the
 * file type database. The preference, file type and plugin tests read and write preference files
 * in that shared home, each under its own name.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.plugin.DynamicZipClassLoader;
import jp.quadevex.gtibuilder.plugin.Plugin;
import jp.quadevex.gtibuilder.plugin.PluginManager;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileModel;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileNode;
import jp.quadevex.gtibuilder.util.FieldLayout;
import jp.quadevex.gtibuilder.util.FileUtil;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;
import jp.quadevex.gtibuilder.util.TextManager;

/** The rules of the helpers the jobs rest on, and of the project's file tree. */
public class HelpersTest {

    static File home;

    @BeforeClass
    public static void setUp() {
        // Every preference file and temporary file below goes into this empty home.
        home = Gui.home("helpers");
        UserPreferences.getSystemPreferences();
        FileDataBase.init();
    }

    @Test
    public void stringArrayParsesKeyValueLinesAndKeepsTheFirstValue() throws Exception {
        // Keys and values are trimmed and split at the first '=', the line without '=' is skipped,
        // and the repeated key a keeps its first value, "b=c".
        StringArray a = new StringArray(new ByteArrayInputStream(" a = b=c \nno line\na=second\nn=1\n".getBytes()));
        assertArrayEquals(new String[] {"a", "n"}, a.getKeys());
        assertEquals("b=c", a.getContent("a"));
        // add refuses a key already present, while change succeeds only for a key that exists.
        assertFalse(a.add("a", "x"));
        assertTrue(a.change("a", "x"));
        assertFalse(a.change("missing", "x"));
        a.add("object", new Object());
        // Removes by content: the entry whose value is "1", key n.
        assertTrue(a.remove("1", StringArray.CONTENT));
        // Only a is written: n is gone and the object entry is left out of the data.
        assertEquals("a=x\n", new String(a.getData()));
        // a table with entries can be serialized, as it says it can
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new StringArray(new ByteArrayInputStream("k=v\n".getBytes())));
    }

    /** An empty search text once searched forever. */
    @Test(timeout = 10000)
    public void textBufferCutsReplacesAndSearches() {
        // Adjacent separators give an empty piece; in "a---b" the match at index 1 leaves "-b".
        assertArrayEquals(new String[] {"a", "", "b"}, TextBuffer.cutString("a  b", " "));
        assertArrayEquals(new String[] {"a", "b", "c"}, TextBuffer.cutString("a--b--c", "--"));
        assertArrayEquals(new String[] {"a", "-b"}, TextBuffer.cutString("a---b", "--"));
        // An empty separator or search text returns the input unchanged; the timeout catches an
        // endless search.
        assertArrayEquals(new String[] {"abc"}, TextBuffer.cutString("abc", ""));
        assertEquals("abc", TextBuffer.replace("abc", "", "-"));
        assertEquals(0, TextBuffer.cutString("", " ").length);
        // searchTextAll reports overlapping matches at 0 and 1, yet replace works left to right
        // without overlap, so "aaa" becomes "ba".
        assertArrayEquals(new int[] {0, 1}, TextBuffer.searchTextAll("aaa", "aa"));
        assertEquals("ba", TextBuffer.replace("aaa", "aa", "b"));
        assertEquals("x-y-z", TextBuffer.replace("x y z", " ", "-"));
        assertEquals("", TextBuffer.replace(null, " ", "-"));
        assertArrayEquals(new String[] {"a", "b", "", "c"}, TextManager.split("a,b,,c", ","));
        assertArrayEquals(new String[] {"a", "b", "c"}, TextManager.split("a::b::c", "::"));
        // Unlike cutString, split returns null for an empty separator.
        assertNull(TextManager.split("a", ""));
        assertArrayEquals(new int[] {0, 1}, TextManager.search("aaa", "aa"));
    }

    @Test
    public void fieldLayoutPutsTheContentBesideTheHeadline() {
        JPanel panel = new JPanel(new FieldLayout());
        JPanel head = new JPanel();
        head.setPreferredSize(new Dimension(50, 20));
        JPanel content = new JPanel();
        content.setPreferredSize(new Dimension(100, 30));
        panel.add(head, FieldLayout.HEADLINE);
        // With only the headline added the preferred size is 0 by 0.
        assertEquals(new Dimension(0, 0), panel.getPreferredSize());
        panel.add(FieldLayout.CONTENT, content);
        // Widths add, 50 + 100 = 150, and the height is the taller child's, 30.
        assertEquals(new Dimension(150, 30), panel.getPreferredSize());
        panel.setSize(300, 40);
        panel.doLayout();
        // The headline keeps 50 by 20 and is centred vertically: (40 - 20) / 2 = 10.
        assertEquals(new java.awt.Rectangle(0, 10, 50, 20), head.getBounds());
        // The content starts at 50, takes the other 250 of the 300 width, and is centred: (40 -
        // 30) / 2 = 5.
        assertEquals(new java.awt.Rectangle(50, 5, 250, 30), content.getBounds());
    }

    @Test
    public void fileUtilCopiesAndRemovesFolders() throws Exception {
        File in = new File(home, "in/deep/f.txt");
        in.getParentFile().mkdirs();
        Files.write(in.toPath(), "data".getBytes());
        File out = new File(home, "out");
        out.mkdirs();
        // Copies into the folder under the same name and returns the new file.
        File copy = FileUtil.fileCopy(in, out);
        assertEquals(new File(out, "f.txt"), copy);
        assertEquals("data", new String(Files.readAllBytes(copy.toPath())));
        // Removes a folder that still holds nested folders and files.
        FileUtil.removeDirectory(new File(home, "in"));
        assertFalse(new File(home, "in").exists());
    }

    @Test
    public void dynamicZipClassLoaderLoadsFromTheZipAndSharesTheProgramsClasses() throws Exception {
        File src = new File(home, "zipsrc/z/Z.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), "package z; public class Z implements jp.quadevex.gtibuilder.plugin.Plugin { public void setProjectManager(jp.quadevex.gtibuilder.project.ProjectManager m) {} public javax.swing.JMenuItem[] getJMenuItem() { return null; } public int getMenuAddPoint() { return 0; } public javax.swing.JMenu getJMenu() { return null; } public String getPluginName() { return \"Z\"; } public String getPluginVersion() { return \"\"; } public void closeProject(jp.quadevex.gtibuilder.project.Project p) {} public void exit() {} }".getBytes());
        // Compiles a Plugin against the test class path, which needs a JDK's compiler; 0 means
        // success, leaving Z.class beside the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), src.getPath()));
        File zip = new File(home, "z.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("z/Z.class"));
        out.write(Files.readAllBytes(new File(home, "zipsrc/z/Z.class").toPath()));
        out.close();

        DynamicZipClassLoader loader = new DynamicZipClassLoader(new ZipFile(zip));
        Class c = loader.loadClass("z.Z");
        // The class is defined by the zip loader itself, not found on the class path.
        assertSame(loader, c.getClassLoader());
        // The cast to Plugin works only because the loader resolves Plugin to the program's own
        // class.
        assertEquals("Z", ((Plugin) c.newInstance()).getPluginName());
        // Classes outside the zip come from the parent, the same String class.
        assertSame(String.class, loader.loadClass("java.lang.String"));
        try {
            loader.loadClass("z.Missing");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void userPreferencesSetChangeSaveAndLoad() {
        UserPreferences prefs = UserPreferences.loadPreferences("Rules");
        // In the fresh home the named preferences start empty.
        assertEquals(0, prefs.getStringArray().size());
        assertTrue(prefs.setData("k", "1"));
        // setData returns true both for a new key and for a changed one.
        assertTrue(prefs.setData("k", "2"));
        prefs.saveData();
        // A new load reads the saved value back from disk.
        assertEquals("2", UserPreferences.loadPreferences("Rules").getData("k"));
        assertNull(UserPreferences.getSystemPreferences().getStringArray());
        assertEquals(new File(home, ".gtibuilder/0.3"), UserPreferences.getPreferenceDirectory());
    }

    @Test
    public void fileDataBaseFallsBackToPlainTextAndSavesRemovals() {
        // Entry 0 is text/plain, the fallback for an unknown extension.
        assertEquals("text/plain", FileDataBase.getAllTypes()[0].getMimeType());
        assertEquals("text/html", FileDataBase.getWithExtension("html").getMimeType());
        assertSame(FileDataBase.getAllTypes()[0], FileDataBase.getWithExtension("unknown"));
        assertEquals(3, FileDataBase.getAllCanNewTypes().length);
        assertFalse(FileDataBase.isRemovable(FileDataBase.getWithMime("image/gif")));

        FileDataBase.getWithMime("image/gif").setEnabled(false);
        // Once disabled, a lookup of image/gif falls back to plain text.
        assertSame(FileDataBase.getAllTypes()[0], FileDataBase.getWithMime("image/gif"));
        // getWithMimeFormAll finds the type to remove by its MIME name.
        FileDataBase.removeFileType(FileDataBase.getWithMimeFormAll("image/jpeg"));
        FileDataBase.saveFileTypeInfo();
        String saved = new String(UserPreferences.loadPreferences("FileDataBase").getStringArray().getData());
        // The saved line keeps the disabled gif entry with its enabled flag false; the removed
        // jpeg is gone.
        assertTrue(saved.contains("image/gif=gif jp.quadevex.gtibuilder.editor.ImageViewer false false %default% false"));
        assertFalse(saved.contains("image/jpeg"));
    }

    /** An entry whose class is gone is left out, and its entry is kept. */
    @Test
    public void pluginManagerLoadsTheBuiltInPluginsIntoTheirMenus() {
        UserPreferences db = UserPreferences.loadPreferences("PluginDataBase");
        // Seeds the plugin database with the bundled entries plus one, Gone, whose class does not
        // exist.
        db.setStringArray(new StringArray(HelpersTest.class.getResourceAsStream("/jp/quadevex/gtibuilder/plugin/PluginDataBase.properties")));
        db.setData("Gone", "gone.Plugin true true %default%");
        db.saveData();
        ProjectManager pm = new ProjectManager();
        JMenuBar bar = new JMenuBar();
        JMenu tools = new JMenu("Tools");
        bar.add(tools);
        bar.add(new JMenu("Help"));
        StringArray keys = new StringArray();
        // Maps the TOOLS key to the menu that plugin items are added to.
        keys.add(ProjectManager.TOOLS, tools);
        pm.setJMenuBar(bar);
        pm.setKeyMenuItems(keys);
        PluginManager plugins = pm.getPluginManager();

        // Loading inserted a Build menu at index 1, pushing Help to index 2.
        assertEquals("Build", bar.getMenu(1).getText());
        assertEquals("Help", bar.getMenu(2).getText());
        assertEquals("Export...", tools.getItem(0).getText());
        assertEquals(-1, plugins.getPluginIndex("None"));
        int export = plugins.getPluginIndex("Export");
        plugins.removedPlugin(export);
        // A built-in plugin is not marked removed by removedPlugin.
        assertFalse(plugins.isRemoved(export));
        plugins.setEnablePlugin(export, false);
        plugins.closeProject(new Project());
        plugins.exit();
        // After disabling, exit saves the Export entry with false in place of its flags.
        assertEquals("jp.quadevex.gtibuilder.build.Export false false %default%",
                     UserPreferences.loadPreferences("PluginDataBase").getData("Export"));
        // The Gone entry is saved back unchanged although its plugin never loaded.
        assertEquals("gone.Plugin true true %default%", UserPreferences.loadPreferences("PluginDataBase").getData("Gone"));
    }

    @Test
    public void theProjectsFileTreeRules() {
        Project p = new Project();
        // "" and "/" both give the root instance.
        assertSame(p.getRoot(), GBFile.getGBFile("", p));
        assertSame(p.getRoot(), GBFile.getGBFile("/", p));
        // A missing leading slash and a doubled slash are normalised, so this is the same file as
        // "/src/a/A.java".
        GBFile a = GBFile.getGBFile("src//a/A.java", p);
        assertFalse(a.exists());
        assertTrue(a.createNewFile());
        // createNewFile returns false when the file already exists.
        assertFalse(a.createNewFile());
        assertSame(a, GBFile.getGBFile("/src/a/A.java", p));
        assertEquals("/src/a", a.getParent());
        // The type follows the .java extension.
        assertEquals("text/x-java-source", a.getFileType().getMimeType());
        // No file can be made below a file.
        assertFalse(GBFile.getGBFile("/src/a/A.java/x", p).createNewFile());

        GBFile src = GBFile.getGBFile("/src", p);
        GBFile b = GBFile.getGBFile("/src/B.java", p);
        b.createNewFile();
        // "a" is the name of the folder /src/a, so renaming to it fails.
        assertFalse(b.setName("a"));
        assertTrue(b.setName("C.java"));
        assertEquals("/src/C.java", b.getPath());
        // A folder cannot move into its own descendant, nor any file into a file.
        assertFalse(src.setParentFile(GBFile.getGBFile("/src/a", p)));
        assertFalse(b.setParentFile(a));
        assertTrue(b.setParentFile(p.getRoot()));
        assertEquals("/C.java", b.getPath());

        // Deleting /src removes its subtree; the root cannot be deleted, and only /C.java is left
        // in it.
        assertTrue(src.delete());
        assertFalse(a.exists());
        assertFalse(p.getRoot().delete());
        assertEquals(1, p.getRoot().listFile().length);

        // the file view's model sees a file added after it read the folder
        GBFileModel model = new GBFileModel(p.getRoot());
        assertEquals("/C.java", ((GBFileNode) model.getChild(model.getRoot(), 0)).getGBFile().getPath());
        GBFile.getGBFile("/D.java", p).createNewFile();
        // The model read the root's children before /D.java existed and still counts it, listing
        // it second.
        assertEquals(2, model.getChildCount(model.getRoot()));
        assertEquals("/D.java", ((GBFileNode) model.getChild(model.getRoot(), 1)).getGBFile().getPath());
    }
}

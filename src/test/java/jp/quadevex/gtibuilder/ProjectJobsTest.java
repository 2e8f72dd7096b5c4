/*
 * Drives the running builder through the life of one project, "Demo": creating it and its files,
 * adding a file from disk, saving it to a .gtb and reading that back, closing, quitting and
 * restarting, then renaming the project and a file. The test methods run in name order, and each
 * builds on what the earlier ones left behind. job04 expects the project from job03, job06 saves
 * the files made in job04 and job05, and job09 and job17 use the project reopened at the end of
 * job08c. The static saved is the one .gtb path that the save, restart and reopen checks all
 * share.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.ProjectReader;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.desktop.FileSystemTree;

/** Jobs 3 to 9 and 17: projects, their files, saving, opening, closing and preferences. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProjectJobsTest {

    /**
     * Path of Demo.gtb in this class's home folder: job06 writes it, job08b expects it to be
     * recorded as the opened project, and job08c reads it back.
     */
    static File saved;

    @BeforeClass
    public static void setUp() throws Exception {
        // The home folder returned here is also where the project file is kept, so saved is
        // derived from it only after the window has started.
        File home = Gui.home("projects");
        Gui.prefs();
        Gui.trapExit();
        Gui.start();
        saved = new File(home, "Demo.gtb");
    }

    @Test
    public void job03_newProjectOpensATabAndEnablesSaving() {
        Project p = Gui.newProject("Demo");
        // The tabbed pane is picked by whether it holds p, and its title is read on the event
        // thread through Gui.edt.
        JTabbedPane tabs = Gui.find(MainWindow.getMainWindow(), JTabbedPane.class, t -> t.indexOfComponent(p) != -1);
        assertEquals("Demo", Gui.edt(() -> tabs.getTitleAt(tabs.indexOfComponent(p))));
        assertEquals("Master", p.getMaster());
        assertTrue(Gui.find(MainWindow.getMainWindow(), javax.swing.JMenuItem.class, m -> "Save".equals(m.getText())).isEnabled());
    }

    @Test
    public void job04_newFileShowsInTheFileViewAndOpensInItsEditor() {
        // The arguments are the New menu text, the file name and the folder, so the file must
        // appear in the tree at /app/Hello.java and in the project's first editor.
        GBFile file = Gui.newFile("New Java Source", "Hello.java", "app");
        assertTrue(file.isFile());
        assertEquals("text/x-java-source", file.getFileType().getMimeType());
        FileSystemTree tree = Gui.find(Gui.project(), FileSystemTree.class, t -> true);
        assertTrue(Gui.paths(tree).contains("/app/Hello.java"));
        assertEquals(file, Gui.project().getEditors()[0].getFile());
    }

    @Test
    public void job05_addFileFromDiskTurnsCrlfIntoLf() throws Exception {
        // The file is written with CRLF endings into the user's home folder, outside the project:
        // "one\r\ntwo\r\n" is 10 bytes and must come in as "one\ntwo\n", 8 bytes.
        File disk = new File(System.getProperty("user.home"), "notes.txt");
        FileOutputStream out = new FileOutputStream(disk);
        out.write("one\r\ntwo\r\n".getBytes());
        out.close();
        Project p = Gui.project();
        // Cancel adds nothing
        Gui.later(() -> p.addFile(disk));
        Dialog cancelled = Gui.dialog("Add File");
        Gui.click(cancelled, "Cancel");
        Gui.waitFor(() -> !cancelled.isShowing());
        // Without this pause the check could run before an add that Cancel failed to stop.
        Gui.sleep(300);
        assertFalse(GBFile.getGBFile("/notes.txt", p).exists());

        Gui.later(() -> p.addFile(disk));
        Dialog d = Gui.dialog("Add File");
        // Only the second field gets text, "docs", so the file is expected at /docs/notes.txt.
        Gui.type(d, null, "docs");
        Gui.click(d, "OK");
        GBFile added = GBFile.getGBFile("/docs/notes.txt", p);
        // The data is read only once the file reports itself opened.
        Gui.waitFor(() -> added.isOpened());
        assertEquals("one\ntwo\n", new String(added.getData()));
    }

    @Test
    public void job06_saveWritesTheGtbAndJob07_openReadsItBack() throws Exception {
        Project p = Gui.project();
        // page.dat is given the text/html type despite its .dat name, so the reread type shows
        // that the stored type, not the extension, comes back.
        GBFile typed = GBFile.getGBFile("/docs/page.dat", p);
        typed.createNewFile();
        typed.setData("<b>x</b>".getBytes());
        typed.setFileType(FileDataBase.getWithMime("text/html"));
        // An empty folder is made so the reread can show that a folder with no files survives the
        // round trip.
        GBFile.getGBFile("/empty", p).mkdir();
        Gui.edt(() -> p.reloadFileView());
        Editor hello = p.getEditors()[0];
        // Hello's new text exists only in its editor, so the reread content proves that the save
        // takes the editor's text.
        Gui.edt(() -> ((JTextPane) Gui.find(hello, JTextPane.class, x -> true)).setText("class Hello {}"));

        p.setSaveFile(saved);
        Gui.edt(() -> p.save());
        // The save counts as finished only when the file exists, the editor is no longer marked
        // edited and the progress bar is gone, and a short sleep follows.
        Gui.waitFor(() -> saved.exists() && !p.getEditors()[0].isEdited() && !MainWindow.getMainWindow().getProgressBar().isShowing());
        Gui.sleep(500);

        // The file is read into a second Project beside p, so every value checked below comes from
        // the file and not from memory.
        Project read = ProjectReader.read(saved, MainWindow.getMainWindow().getProjectManager(), true);
        assertNotNull(read);
        assertEquals("Demo", read.getProjectName());
        assertEquals("Org", read.getOrg());
        assertEquals("class Hello {}", new String(GBFile.getGBFile("/app/Hello.java", read).getData()));
        assertEquals("one\ntwo\n", new String(GBFile.getGBFile("/docs/notes.txt", read).getData()));
        assertEquals("text/html", GBFile.getGBFile("/docs/page.dat", read).getFileType().getMimeType());
        assertTrue(GBFile.getGBFile("/empty", read).isDirectory());
    }

    @Test
    public void job08a_closeAsksAboutAnEditedProject() {
        // A second project with an edited file that was never saved makes closing ask its
        // question.
        Project other = Gui.newProject("Scratch");
        GBFile file = Gui.newFile("New Text File", "a.txt", "");
        Gui.edt(() -> ((JTextPane) Gui.find(other, JTextPane.class, x -> true)).setText("changed"));
        Gui.later(() -> MainWindow.getMainWindow().getProjectManager().closeProject());
        // Answering No closes Scratch without saving, and the wait ends once the current project
        // is no longer Scratch, which leaves Demo current for job08b.
        Gui.click(Gui.window("This project is not saved."), "No");
        Gui.waitFor(() -> Gui.project() != other);
    }

    @Test
    public void job08b_quitRecordsSavedProjectsAndTheNextStartReopensThem() {
        Gui.waitFor(() -> "Demo".equals(Gui.project().getProjectName()));
        // Cleared first, so the wait below ends only on a status from this exit.
        Gui.exitStatus = null;
        Gui.later(() -> MainWindow.getMainWindow().exit());
        Gui.waitFor(() -> Gui.exitStatus != null);
        // Only Demo has a save file, so the record holds just its path followed by one separator,
        // for example ".../Demo.gtb:" where File.pathSeparator is a colon.
        assertEquals(saved.getAbsolutePath() + File.pathSeparator,
                     UserPreferences.getSystemPreferences().getData("OPENED_PROJECT"));

        // A fresh start must reopen Demo from that record, and Hello's text proves that the saved
        // content came back with it.
        Gui.start();
        Project p = Gui.project();
        assertEquals("Demo", p.getProjectName());
        assertEquals("class Hello {}", new String(GBFile.getGBFile("/app/Hello.java", p).getData()));
    }

    @Test
    public void job08c_closingTheLastProjectDisablesSaving() {
        MainWindow w = MainWindow.getMainWindow();
        Gui.later(() -> w.getProjectManager().closeProject());
        // With no project left, Save and the Project menu are both expected to be disabled.
        Gui.waitFor(() -> !Gui.find(w, JMenuItem.class, m -> "Save".equals(m.getText())).isEnabled());
        assertFalse(Gui.find(w, JMenu.class, m -> "Project".equals(m.getText())).isEnabled());
        // opened again, as File > Open does
        Gui.edt(() -> w.getProjectManager().add(ProjectReader.read(saved, w.getProjectManager(), true)));
    }

    @Test
    public void job09_projectPreferenceRenamesTheTab() {
        Project p = Gui.project();
        Gui.later(() -> p.showProjectPreference());
        Dialog d = Gui.dialog("Project Preference");
        // Fields are filled in order and null leaves a field untouched: the first gets the new
        // name and the fifth the description, which the tab must show as its title and tool tip.
        Gui.type(d, "Renamed", null, null, null, "About it");
        Gui.click(d, "OK");
        Gui.waitFor(() -> !d.isShowing());
        JTabbedPane tabs = Gui.find(MainWindow.getMainWindow(), JTabbedPane.class, t -> t.indexOfComponent(p) != -1);
        assertEquals("Renamed", Gui.edt(() -> tabs.getTitleAt(tabs.indexOfComponent(p))));
        assertEquals("About it", Gui.edt(() -> tabs.getToolTipTextAt(tabs.indexOfComponent(p))));
    }

    @Test
    public void job17_removeFileAndFilePreference() {
        Project p = Gui.project();
        // with no editor selected Remove File does nothing
        Gui.edt(() -> p.removeEditor());
        GBFile notes = GBFile.getGBFile("/docs/notes.txt", p);
        GBFile hello = GBFile.getGBFile("/app/Hello.java", p);
        // notes from job05 and hello from job04 are each opened in a new editor so that each can
        // be selected below.
        Gui.edt(() -> p.addEditor(new Editor(notes.getEditorComponent(), p)));
        Gui.edt(() -> p.addEditor(new Editor(hello.getEditorComponent(), p)));
        FileSystemTree tree = Gui.find(p, FileSystemTree.class, t -> true);
        Gui.paths(tree);

        selectEditorOf(p, notes);
        Gui.later(() -> p.removeEditor());
        // Removing asks in a window naming notes.txt, and Yes must delete the file and drop it
        // from the tree.
        Gui.click(Gui.window("notes.txt"), "Yes");
        Gui.waitFor(() -> !notes.exists());
        assertFalse(Gui.paths(tree).contains("notes.txt"));

        selectEditorOf(p, hello);
        Gui.later(() -> p.showFilePreference());
        Dialog d = (Dialog) Gui.window("File Name :");
        // The name becomes Main.java, and the path is expected to stay under /app even though
        // "/src" is typed into the second field.
        Gui.type(d, "Main.java", "/src");
        Gui.click(d, "OK");
        Gui.waitFor(() -> "/app/Main.java".equals(hello.getPath()));
        assertTrue(Gui.paths(tree).contains("/app/Main.java"));
        // The editor title and the Window menu must both follow the rename.
        assertEquals("Main.java", p.getEditors()[0].getTitle());
        assertTrue(Gui.texts(Gui.find(MainWindow.getMainWindow(), JMenu.class, m -> "Window".equals(m.getText()))).contains("Main.java"));
    }

    /**
     * Selects, on the event thread, each editor of p whose file is the same GBFile object,
     * compared with == rather than equals. A vetoed selection is ignored, so the steps that follow
     * would then act on whichever editor was already selected.
     */
    private static void selectEditorOf(Project p, GBFile file) {
        Gui.edt(() -> {
            for (Editor e : p.getEditors()) {
                if (e.getFile() == file) {
                    try {
                        e.setSelected(true);
                    } catch (java.beans.PropertyVetoException ex) {
                    }
                }
            }
        });
    }
}

/*
 * Drives the running program through a project's file tree to check double-click opening, the
 * folder browser's back and forward history, the popup's New Folder, Information, Clone, Rename
 * and Delete, in-place renaming and dragging. setUp starts the program in a fresh home with one
 * project holding /a/b/a.txt, and every test shares that static project and tree. NAME_ASCENDING
 * order matters because the tests build on files left by earlier ones: job11c clones /a made in
 * job10, job11d renames files of that clone, and job11e drags the file job11d moved. The helpers
 * select, doubleClick and popup turn a project path into a tree row and send mouse events to it.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.FileViewPanel;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.desktop.FileBrowser;
import jp.quadevex.gtibuilder.project.desktop.FileSystemTree;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileNode;

/** Jobs 10 and 11: the file view of a project. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileViewTest {

    /**
     * Set once in setUp and used by every test.
     */
    static Project p;
    /**
     * The first FileSystemTree found below the project, which is the project's own file view.
     */
    static FileSystemTree tree;

    @BeforeClass
    public static void setUp() throws Exception {
        // Empties target/homes/fileview and points user.home at it, so preferences and projects
        // start from nothing.
        Gui.home("fileview");
        // Writes the preference file as an earlier start would leave it, before Gui.start reads
        // it.
        Gui.prefs();
        Gui.start();
        p = Gui.newProject("Files");
        // Makes a/b/a.txt and waits until it is open in an editor; job10 closes that editor first.
        Gui.newFile("New Text File", "a.txt", "a/b");
        tree = Gui.find(p, FileSystemTree.class, t -> true);
    }

    /** Selects the node of path, expanding what lies above it, and returns its row bounds. */
    static Rectangle select(FileSystemTree t, String path) {
        return Gui.edt(() -> {
            // Expanding inserts rows below i, so getRowCount grows during the loop and nested
            // folders are reached and expanded in the same pass.
            for (int i = 0; i < t.getRowCount(); i++) t.expandRow(i);
            for (int i = 0; i < t.getRowCount(); i++) {
                TreePath row = t.getPathForRow(i);
                // Matches the node's GBFile path, so path must be the full project path such as
                // "/a/b/a.txt".
                if (((GBFileNode) row.getLastPathComponent()).getGBFile().getPath().equals(path)) {
                    t.setSelectionPath(row);
                    // The bounds are in tree coordinates; callers aim 2 px inside them.
                    return t.getPathBounds(row);
                }
            }
            // Fails the calling test when no row, even after full expansion, has this path.
            throw new AssertionError("no row " + path);
        });
    }

    static void doubleClick(FileSystemTree t, String path) {
        Rectangle r = select(t, path);
        // Only a MOUSE_CLICKED with click count 2 is dispatched, straight to the tree, with no
        // press or release before it.
        Gui.edt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false)));
    }

    /** Right-clicks the row of path, or empty space for null, and picks item from the popup. */
    static void popup(String path, String item) {
        // For null the rectangle puts the press at (7, height - 3), near the tree's bottom-left
        // corner, below the last row.
        Rectangle r = path == null ? new Rectangle(5, tree.getHeight() - 5, 1, 1) : select(tree, path);
        // A button-3 press flagged as a popup trigger, which is what opens the tree's popup menu.
        Gui.edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                                        r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3)));
        // A one-slot array lets the waitFor lambda hand the found item back.
        AbstractButton[] b = new AbstractButton[1];
        Gui.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Every window is searched because the popup may show in a window of its own; the
                // last showing match wins.
                for (AbstractButton x : Gui.all(w, AbstractButton.class, x -> item.equals(x.getText()) && x.isShowing())) b[0] = x;
            }
            return b[0] != null;
        });
        // Clicked later rather than through edt, since items such as Rename and Delete open modal
        // dialogs that would block invokeAndWait.
        Gui.later(() -> b[0].doClick());
    }

    @Test
    public void job10_doubleClickOpensAFileOrAFolderBrowser() {
        // Closes the editor newFile opened, so the double-click below has a closed file to open.
        Gui.edt(() -> p.getEditors()[0].doDefaultCloseAction());
        GBFile a = GBFile.getGBFile("/a/b/a.txt", p);
        Gui.waitFor(() -> !a.isOpened());
        // The result is dropped; only the call's reading of the model matters here.
        Gui.paths(tree);
        doubleClick(tree, "/a/b/a.txt");
        Gui.waitFor(() -> a.isOpened());
        // A second double-click on the open file must not open it again: the editor count stays 1.
        doubleClick(tree, "/a/b/a.txt");
        assertEquals(1, p.getEditors().length);

        // Double-clicking a folder opens a FileBrowser inside the project instead of an editor.
        doubleClick(tree, "/a");
        FileBrowser browser = Gui.find(p, FileBrowser.class, x -> true);
        FileSystemTree inner = Gui.find(browser, FileSystemTree.class, x -> true);
        // The browser's tree is rooted at /a and lists its descendants depth-first, each path
        // followed by a space.
        assertEquals("/a/b /a/b/a.txt ", Gui.paths(inner));
        GBFile.getGBFile("/a/c.txt", p).createNewFile();
        // Reloading the project's file view must also reach the browser already open.
        Gui.edt(() -> p.reloadFileView());
        assertTrue(Gui.paths(inner).contains("/a/c.txt"));

        // folders open in place; after back, opening another one forgets the way forward
        GBFile x = GBFile.getGBFile("/a/x", p);
        x.mkdir();
        Gui.edt(() -> p.reloadFileView());
        // The browser's panel holds the shown folder and its back and forward history.
        FileViewPanel view = Gui.find(browser, FileViewPanel.class, v -> true);
        doubleClick(inner, "/a/b");
        Gui.waitFor(() -> view.getShowRoot().getPath().equals("/a/b"));
        Gui.edt(() -> view.back());
        doubleClick(inner, "/a/x");
        // Identity works because getGBFile hands out one instance per path.
        Gui.waitFor(() -> view.getShowRoot() == x);
        Gui.edt(() -> view.back());
        // Opening /a/x after back dropped /a/b from the forward history, so next leads to /a/x and
        // a further next stays there.
        Gui.edt(() -> view.next());
        assertTrue(view.getShowRoot() == x);
        Gui.edt(() -> view.next());
        assertTrue(view.getShowRoot() == x);
        // Closes the browser and removes /a/x so later path lists do not show it.
        Gui.edt(() -> browser.doDefaultCloseAction());
        x.delete();
        Gui.edt(() -> p.reloadFileView());
    }

    @Test
    public void job11a_newFolderNumbersTakenNamesAndGoesIntoTheSelectedFolder() {
        Gui.paths(tree);
        // With no row under the press, the folder goes into the project root.
        popup(null, "New Folder");
        Gui.waitFor(() -> GBFile.getGBFile("/New Folder", p).isDirectory());
        popup(null, "New Folder");
        // "New Folder" is taken, so the second one is numbered "New Folder1".
        Gui.waitFor(() -> GBFile.getGBFile("/New Folder1", p).isDirectory());
        popup("/a/b", "New Folder");
        Gui.waitFor(() -> GBFile.getGBFile("/a/b/New Folder", p).isDirectory());
        // The trailing space checks the exact path, not just a prefix of a longer one.
        assertTrue(Gui.paths(tree).contains("/a/b/New Folder "));
    }

    @Test
    public void job11b_informationShowsNameTypeAndSize() {
        // Five bytes of data, so the Information window is found by its "5 bytes" text.
        GBFile.getGBFile("/a/b/a.txt", p).setData("12345".getBytes());
        popup("/a/b/a.txt", "Information");
        Window info = Gui.window("5 bytes");
        assertTrue(Gui.texts(info).contains("Text File"));
        Gui.click(info, "OK");
    }

    @Test
    public void job11c_cloneCopiesAFileOrAFolderBeside() {
        GBFile a = GBFile.getGBFile("/a/b/a.txt", p);
        // A type the .txt extension would not give, so the check below shows the type is copied
        // and not derived from the name.
        a.setFileType(FileDataBase.getWithMime("text/html"));
        Gui.paths(tree);
        popup("/a/b/a.txt", "Clone");
        // The clone sits beside the original, with "1" appended to the whole name: a.txt gives
        // a.txt1.
        Gui.waitFor(() -> GBFile.getGBFile("/a/b/a.txt1", p).isFile());
        GBFile copy = GBFile.getGBFile("/a/b/a.txt1", p);
        assertEquals("12345", new String(copy.getData()));
        assertEquals("text/html", copy.getFileType().getMimeType());
        assertTrue(Gui.paths(tree).contains("/a/b/a.txt1"));

        // Cloning the folder /a makes /a1 with the whole subtree, including c.txt from job10.
        popup("/a", "Clone");
        Gui.waitFor(() -> GBFile.getGBFile("/a1/b/a.txt", p).isFile());
        assertTrue(GBFile.getGBFile("/a1/c.txt", p).isFile());
        // The clone holds its own data array rather than sharing the original's.
        assertTrue(a.getData() != GBFile.getGBFile("/a1/b/a.txt", p).getData());
    }

    @Test
    public void job11d_renameDeleteAndRenameInPlace() {
        Gui.paths(tree);
        // Kept to show that renaming gives the tree a new model.
        javax.swing.tree.TreeModel shown = tree.getModel();
        GBFile c = GBFile.getGBFile("/a1/c.txt", p);
        // Opens c.txt in an editor so the rename can be seen reaching it.
        Gui.edt(() -> p.addEditor(new Editor(c.getEditorComponent(), p)));
        popup("/a1/c.txt", "Rename");
        Window ask = Gui.window("New name");
        // The dialog's first text field takes the new name.
        Gui.edt(() -> Gui.all(ask, JTextField.class, x -> true).get(0).setText("d.txt"));
        Gui.click(ask, "OK");
        Gui.waitFor(() -> Gui.paths(tree).contains("/a1/d.txt"));
        assertTrue(shown != tree.getModel());
        // the open file's editor and Window menu item follow
        Editor open = p.getEditors()[p.getEditors().length - 1];
        assertEquals("d.txt", open.getTitle());
        assertTrue(Gui.texts(Gui.find(MainWindow.getMainWindow(), JMenu.class, m -> "Window".equals(m.getText()))).contains("d.txt"));
        Gui.edt(() -> open.doDefaultCloseAction());

        popup("/a1/d.txt", "Delete");
        // Delete asks for confirmation first; the file goes only after "Yes".
        Gui.click(Gui.window("Do you delete this file?"), "Yes");
        Gui.waitFor(() -> !Gui.paths(tree).contains("/a1/d.txt"));
        assertFalse(GBFile.getGBFile("/a1/d.txt", p).exists());

        // In-place renaming uses the tree's cell editor; its text field exists only while editing,
        // so start, type and stop run in one event-thread call.
        select(tree, "/a1/b");
        javax.swing.tree.TreeModel before = tree.getModel();
        Gui.edt(() -> {
            tree.startEditingAtPath(tree.getSelectionPath());
            ((JTextField) Gui.all(tree, JTextField.class, x -> true).get(0)).setText("e");
            tree.stopEditing();
        });
        // a.txt moves with its renamed folder, to the path job11e drags from.
        Gui.waitFor(() -> Gui.paths(tree).contains("/a1/e/a.txt"));
        assertTrue(before != tree.getModel());
    }

    @Test
    public void job11e_dragANodeOntoAFolder() throws Exception {
        Rectangle from = select(tree, "/a1/e/a.txt");
        Rectangle to = select(tree, "/New Folder");
        // Robot works in screen coordinates, so row bounds are offset by the tree's position on
        // screen.
        Point base = Gui.edt(() -> tree.getLocationOnScreen());
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        // Starts 10 px into the source row, halfway down it.
        robot.mouseMove(base.x + from.x + 10, base.y + from.y + from.height / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Moving in 20 steps lets the drag gesture be recognised; step 20 ends at to.y plus half
        // the source row's height, the target row's middle when rows share a height.
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(base.x + from.x + 10, base.y + from.y + from.height / 2 + (to.y - from.y) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The target is the root folder made in job11a.
        Gui.waitFor(() -> GBFile.getGBFile("/New Folder/a.txt", p).isFile());
        assertTrue(Gui.paths(tree).contains("/New Folder/a.txt"));
    }
}

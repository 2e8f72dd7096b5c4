/*
 * Tests the editors and the Window menu against one application and one project, "Editors", set up
 * once and run in name order. job22 relies on the editors the earlier tests left open, with
 * A.java's first. The tests cover a coloured Java file, find and replace, the HTML source and view
 * tabs, a PNG viewer, and switching projects from the Window menu.
 */
package jp.quadevex.gtibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.editor.ImageViewer;
import jp.quadevex.gtibuilder.editor.TextFind;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;

/** Jobs 13 to 16 and 22: the editors and the Window menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorTest {

    static Project p;
    static MainWindow w;

    @BeforeClass
    public static void setUp() throws Exception {
        Gui.home("editors");
        Gui.prefs();
        w = Gui.start();
        p = Gui.newProject("Editors");
    }

    /**
     * Matches by identity, which works because getGBFile returns the same object for a file in the
     * tree.
     */
    static Editor editorOf(GBFile file) {
        for (Editor e : p.getEditors()) {
            if (e.getFile() == file) return e;
        }
        throw new AssertionError("no editor");
    }

    static void select(Editor e) {
        Gui.edt(() -> {
            try {
                e.setSelected(true);
            } catch (java.beans.PropertyVetoException ex) {
            }
        });
    }

    /**
     * Takes the first text pane; job15 finds the HTML view's pane separately by its content type.
     */
    static JTextPane pane(Editor e) {
        return Gui.find(e, JTextPane.class, x -> true);
    }

    /** Opens a project file with these contents, as a file read from a .gtb is opened. */
    static JTextPane open(String path, String data) {
        GBFile file = GBFile.getGBFile(path, p);
        file.createNewFile();
        // The data must be set before getEditorComponent, which reads the file's bytes into the
        // new editor at that point.
        file.setData(data.getBytes());
        Gui.edt(() -> p.addEditor(new Editor(file.getEditorComponent(), p)));
        Editor e = editorOf(file);
        select(e);
        return pane(e);
    }

    static boolean bold(JTextPane t, int offset) {
        return Gui.edt(() -> StyleConstants.isBold(t.getStyledDocument().getCharacterElement(offset).getAttributes()));
    }

    /** Types text into the empty pane a key at a time, undoes every key, redoes every key, and checks the screen. */
    static void typeUndoRedoAll(JTextPane t, String text) {
        // Each character is its own insert, so each makes one content edit with its colouring
        // joined to it, and one Undo per character takes them all back.
        for (char c : text.toCharArray()) Gui.edt(() -> t.replaceSelection(String.valueOf(c)));
        Gui.sleep(300);
        for (int i = 0; i < text.length(); i++) Gui.click(w, "Undo");
        Gui.waitFor(() -> t.getText().equals(""));
        for (int i = 0; i < text.length(); i++) Gui.click(w, "Redo");
        Gui.waitFor(() -> t.getText().equals(text));
        Gui.sleep(300);
        Gui.edt(() -> {
            // the leaves run end to end, and every offset has its place on the screen
            Element root = t.getDocument().getDefaultRootElement();
            int at = 0;
            for (int i = 0; i < root.getElementCount(); i++) {
                for (int j = 0; j < root.getElement(i).getElementCount(); j++) {
                    Element leaf = root.getElement(i).getElement(j);
                    assertEquals(at, leaf.getStartOffset());
                    assertTrue(leaf.getEndOffset() > at);
                    at = leaf.getEndOffset();
                }
            }
            // A Swing document ends with an implicit newline, so the last leaf ends at length plus
            // one: "int a;\nint b;" has 13 characters and its leaves end at 14.
            assertEquals(t.getDocument().getLength() + 1, at);
            for (int i = 0; i <= t.getDocument().getLength(); i++) assertTrue(t.modelToView2D(i) != null);
            return null;
        });
    }

    /** Coloring edits made off the event thread could hang its layout for seconds; undo past them could leave the screen apart from the text. */
    @Test(timeout = 10000)
    public void job13_typingUndoRedoAndClipboardInAColouredJavaFile() throws Exception {
        Editor e = editorOf(Gui.newFile("New Java Source", "A.java", ""));
        select(e);
        JTextPane t = pane(e);
        typeUndoRedoAll(t, "int a;\nint b;");
        Gui.edt(() -> t.setText(""));
        // A single insert, so the following Undo must empty the pane in one step.
        Gui.edt(() -> t.replaceSelection("public class A"));
        StyledDocument doc = t.getStyledDocument();
        Gui.waitFor(() -> StyleConstants.isBold(doc.getCharacterElement(0).getAttributes()));
        Gui.sleep(300);

        Gui.click(w, "Undo");
        Gui.waitFor(() -> t.getText().equals(""));
        Gui.click(w, "Redo");
        Gui.waitFor(() -> t.getText().equals("public class A"));

        // Selects "public " and cuts it, leaving "class A"; pasting at the end gives "class
        // Apublic ".
        Gui.edt(() -> t.select(0, 7));
        Gui.click(w, "Cut");
        Gui.waitFor(() -> t.getText().equals("class A"));
        Gui.edt(() -> t.setCaretPosition(t.getText().length()));
        Gui.click(w, "Paste");
        Gui.waitFor(() -> t.getText().equals("class Apublic "));
        // Copies "class " and deletes it, leaving "Apublic "; Undo brings it back, and the second
        // Paste appends the copied "class ".
        Gui.edt(() -> t.select(0, 6));
        Gui.click(w, "Copy");
        Gui.click(w, "Delete");
        Gui.waitFor(() -> t.getText().equals("Apublic "));
        Gui.click(w, "Undo");
        Gui.waitFor(() -> t.getText().equals("class Apublic "));
        Gui.edt(() -> t.setCaretPosition(t.getText().length()));
        Gui.click(w, "Paste");
        Gui.waitFor(() -> t.getText().equals("class Apublic class "));

        // a loaded file keeps its colours, and the load is no step for Undo to take back
        File source = new File(System.getProperty("user.home"), "L.java");
        java.nio.file.Files.write(source.toPath(), "int x;".getBytes("UTF-8"));
        Gui.later(() -> p.addFile(source));
        Gui.click(Gui.dialog("Add File"), "OK");
        GBFile file = GBFile.getGBFile("/L.java", p);
        Gui.waitFor(() -> file.isOpened());
        Editor loaded = editorOf(file);
        select(loaded);
        JTextPane l = pane(loaded);
        Gui.waitFor(() -> StyleConstants.isBold(l.getStyledDocument().getCharacterElement(0).getAttributes()));
        // Undo on a freshly loaded file has nothing to take back, so the text and the bold keyword
        // from loading must both stay.
        Gui.click(w, "Undo");
        Gui.sleep(300);
        assertEquals("int x;", Gui.edt(() -> l.getText()));
        assertTrue(Gui.edt(() -> StyleConstants.isBold(l.getStyledDocument().getCharacterElement(0).getAttributes())));

        // CRLF line ends: the keyword of the second line is coloured, not the text beside it
        JTextPane crlf = open("/W.java", "int a;\r\nint b;");
        Gui.waitFor(() -> bold(crlf, 0));
        Gui.sleep(300);
        assertTrue(bold(crlf, 7));
        assertFalse(bold(crlf, 10));
    }

    @Test
    public void job14_findFindNextReplaceAndReplaceAll() {
        Editor e = editorOf(Gui.newFile("New Text File", "f.txt", ""));
        select(e);
        JTextPane t = pane(e);
        Gui.edt(() -> t.setText("one two one two"));
        Gui.click(w, "Find...");
        TextFind find = Gui.find(p, TextFind.class, x -> x.isShowing());
        Gui.type(find, "two");
        Gui.click(find, "Next");
        // "two" first occurs at 4 to 7 in "one two one two"; Find Next moves on to the second one
        // at 12.
        Gui.waitFor(() -> t.getSelectionStart() == 4 && t.getSelectionEnd() == 7);
        Gui.click(w, "Find Next");
        Gui.waitFor(() -> t.getSelectionStart() == 12);

        Gui.type(find, "three");
        Gui.click(find, "Next");
        Window message = Gui.window("Not found: \"three\".");
        Gui.click(message, "OK");

        Gui.click(w, "Replace...");
        Gui.type(find, "one", "1");
        Gui.click(find, "Find");
        Gui.waitFor(() -> "one".equals(t.getSelectedText()));
        Gui.click(find, "Replace & Find");
        // Accepts a replacement at either end, whichever "one" was selected.
        Gui.waitFor(() -> t.getText().startsWith("1 two") || t.getText().endsWith("1 two"));
        Gui.type(find, "two", "2");
        Gui.click(find, "Replace All");
        Gui.waitFor(() -> !t.getText().contains("two"));
        // split with -1 keeps trailing empty parts, so the part count minus one is the number of
        // "2"s: exactly two after Replace All.
        assertEquals(2, t.getText().split("2", -1).length - 1);

        // Replace & Find finds a match right after the replacement
        Gui.edt(() -> t.setText("aaba"));
        Gui.type(find, "a", "c");
        Gui.click(find, "Find");
        // "a" is found at 0; replacing it gives "caba", and the next match selected starts at 1,
        // right after the replacement rather than past it.
        Gui.waitFor(() -> t.getSelectionStart() == 0 && t.getSelectionEnd() == 1);
        Gui.click(find, "Replace & Find");
        Gui.waitFor(() -> t.getText().equals("caba"));
        assertEquals(1, (int) Gui.edt(() -> t.getSelectionStart()));

        // in a file with CRLF line ends the found text is selected
        JTextPane crlf = open("/w.txt", "one\r\ntwo");
        Gui.click(w, "Find...");
        TextFind second = Gui.find(p, TextFind.class, x -> x.isShowing());
        Gui.type(second, "two");
        Gui.click(second, "Next");
        // The selection must be exactly "two", so the search's offsets agree with the document's
        // despite the CRLF end.
        Gui.waitFor(() -> "two".equals(crlf.getSelectedText()));
    }

    @Test(timeout = 120000)
    public void job15_htmlViewLeavesOutMetaAndShowsAClickedLinksAddress() throws Exception {
        // CRLF line ends: the tag name of the second line is coloured, not the text beside it
        JTextPane crlf = open("/w.html", "<b>a</b>\r\n<i>b</i>");
        Gui.waitFor(() -> bold(crlf, 1));
        Gui.sleep(300);
        assertTrue(bold(crlf, 10));
        assertFalse(bold(crlf, 11));

        Editor e = editorOf(Gui.newFile("New HTML File", "p.html", ""));
        select(e);
        JTextPane source = pane(e);
        typeUndoRedoAll(source, "<b>a</b>\n<i>b</i>");
        Gui.edt(() -> source.setText("<html><head><title>T</title><meta name=\"k\" content=\"secret\"><meta charset=\"x\"></head>"
                                      + "<body><a href=\"http://example.com/x\">go</a></body></html>"));
        JTabbedPane tabs = Gui.find(e, JTabbedPane.class, x -> true);
        Gui.edt(() -> tabs.setSelectedIndex(1));
        JTextPane view = Gui.find(e, JTextPane.class, x -> x.getContentType().equals("text/html"));
        String shown = Gui.edt(() -> view.getText());
        assertTrue(shown.contains("go"));
        // The rendered page keeps no meta tag, and its plain text has no ">", so no tag shows up
        // as literal text.
        assertFalse(shown.contains("meta"));
        assertFalse(Gui.edt(() -> view.getDocument().getText(0, view.getDocument().getLength())).contains(">"));

        // Delete in the Source tab, and one Undo
        Gui.edt(() -> tabs.setSelectedIndex(0));
        String page = Gui.edt(() -> source.getText());
        // Deletes "<html>", the first 6 characters; a single Undo must restore the whole page.
        Gui.edt(() -> source.select(0, 6));
        Gui.click(w, "Delete");
        Gui.waitFor(() -> source.getText().equals(page.substring(6)));
        Gui.click(w, "Undo");
        Gui.waitFor(() -> source.getText().equals(page));

        // a <meta typed halfway
        Gui.edt(() -> source.setText("<html><body>half<meta"));
        Gui.edt(() -> tabs.setSelectedIndex(1));
        Gui.waitFor(() -> view.getText().contains("half"));
        Gui.edt(() -> source.setText(page));
        Gui.edt(() -> tabs.setSelectedIndex(0));
        Gui.edt(() -> tabs.setSelectedIndex(1));

        // Fired through Gui.later, so the message it opens can then be read and closed from the
        // test thread.
        Gui.later(() -> view.fireHyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.ACTIVATED,
                                                                    newUrl("http://example.com/x"))));
        JOptionPane message = Gui.internalMessage();
        assertEquals("This hyperlink's URI is http://example.com/x", message.getMessage());
        Gui.click(message, "OK");
    }

    static URL newUrl(String s) {
        try {
            return new URL(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void job16_imageViewerShowsAPng() throws Exception {
        // A 20 by 10 image with one red pixel, so the viewer's preferred size must match it
        // exactly.
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, Color.RED.getRGB());
        File png = new File(System.getProperty("user.home"), "dot.png");
        ImageIO.write(image, "png", png);
        Gui.later(() -> p.addFile(png));
        Dialog d = Gui.dialog("Add File");
        Gui.click(d, "OK");
        GBFile file = GBFile.getGBFile("/dot.png", p);
        Gui.waitFor(() -> file.isOpened());
        ImageViewer viewer = Gui.find(editorOf(file), ImageViewer.class, x -> true);
        Gui.waitFor(() -> viewer.getPreferredSize().width == 20);
        assertEquals(new Dimension(20, 10), viewer.getPreferredSize());
    }

    @Test
    public void job22_windowMenuBringsAnEditorForwardFromAnotherProject() {
        // The first editor is A.java's, made by job13, which runs first in name order.
        Editor first = p.getEditors()[0];
        Editor last = p.getEditors()[p.getEditors().length - 1];
        select(last);
        Project other = Gui.newProject("Beta");
        JMenu windowMenu = Gui.find(w, JMenu.class, m -> "Window".equals(m.getText()));
        assertTrue(Gui.texts(windowMenu).contains("A.java"));
        assertTrue(Gui.texts(windowMenu).contains("GTI Builder"));
        Gui.click(windowMenu, "A.java");
        // Choosing A.java must switch back to p and select that editor.
        Gui.waitFor(() -> Gui.project() == p && p.getSelectedEditor() == first);
    }
}

package jp.quadevex.gtibuilder;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.Main;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileNode;
import jp.quadevex.gtibuilder.util.FileUtil;

/**
 * Drives the real program under Xvfb: a home of its own below target/, the start, the event
 * thread, windows, buttons and the texts they show.
 */
public final class Gui {

    /** The status of the last System.exit the program asked for, once trapExit ran. */
    public static volatile Integer exitStatus = null;

    private Gui() {
    }

    /** Points user.home at an empty folder below target/; call before the program runs. */
    public static File home(String name) {
        File home = new File("target/homes/" + name).getAbsoluteFile();
        FileUtil.removeDirectory(home);
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** Writes the system preferences of an earlier start of this version, plus the given lines. */
    public static void prefs(String... lines) throws Exception {
        File dir = new File(System.getProperty("user.home"), ".gtibuilder/0.3");
        dir.mkdirs();
        // The first line of a key wins, so the given lines go before the defaults.
        StringBuffer sb = new StringBuffer();
        for (String line : lines) sb.append(line).append('\n');
        sb.append("VERSION=0.1RC1\nLOOK_AND_FEEL=0\nSHOW_TOOL_BAR=1\nAUTO_OPEN_PROJECT=true\n");
        FileOutputStream out = new FileOutputStream(new File(dir, "GTI_Builder_Info.txt"));
        out.write(sb.toString().getBytes());
        out.close();
    }

    /** System.exit records its status and throws instead of ending the tests. */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkPermission(Permission p, Object context) {
            }

            public void checkExit(int status) {
                // surefire's own exit at the end of the run is let through
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    String name = e.getClassName();
                    if (name.startsWith("java.") || name.startsWith(Gui.class.getName())) continue;
                    if (name.startsWith("org.apache.maven.surefire")) return;
                    break;
                }
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Starts GTI Builder as its jar does and waits for a new main window. */
    public static MainWindow start(String... args) {
        final MainWindow old = MainWindow.getMainWindow();
        Main.main(args);
        waitFor(() -> MainWindow.getMainWindow() != old && MainWindow.getMainWindow().isShowing());
        return MainWindow.getMainWindow();
    }

    public static void edt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T edt(Callable<T> c) {
        Object[] result = new Object[1];
        edt(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return (T) result[0];
    }

    /** Runs r later on the event thread, for calls that block on a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!edt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) fail("timed out");
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Waits for a showing window other than the main window whose texts contain text. */
    public static Window window(String text) {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !(w instanceof MainWindow) && texts(w).contains(text)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static boolean showing(String text) {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && texts(w).contains(text)) return true;
            }
            return false;
        });
    }

    /** Every component of type c below root that p accepts, in depth-first order. */
    public static <T extends Component> List<T> all(Component root, Class<T> c, Predicate<T> p) {
        List<T> list = new ArrayList<T>();
        collect(root, c, p, list);
        return list;
    }

    private static <T extends Component> void collect(Component comp, Class<T> c, Predicate<T> p, List<T> list) {
        if (c.isInstance(comp) && p.test(c.cast(comp))) list.add(c.cast(comp));
        if (comp instanceof JMenu) {
            for (Component item : ((JMenu) comp).getMenuComponents()) collect(item, c, p, list);
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) collect(child, c, p, list);
        }
    }

    public static <T extends Component> T find(Component root, Class<T> c, Predicate<T> p) {
        List<T> list = edt(() -> all(root, c, p));
        if (list.isEmpty()) fail("not found: " + c.getSimpleName());
        return list.get(0);
    }

    /** Clicks the button or menu item (not a menu) labelled text below root. */
    public static void click(Component root, String text) {
        AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()) && !(x instanceof JMenu));
        later(() -> b.doClick());
        sleep(100);
    }

    /** The texts of labels, text components and buttons below root, one a line. */
    public static String texts(Component root) {
        StringBuffer sb = new StringBuffer();
        if (root instanceof java.awt.Dialog) sb.append(((java.awt.Dialog) root).getTitle()).append('\n');
        for (Component c : all(root, Component.class, x -> true)) {
            if (c instanceof JLabel) sb.append(((JLabel) c).getText()).append('\n');
            if (c instanceof JTextComponent) sb.append(((JTextComponent) c).getText()).append('\n');
            if (c instanceof AbstractButton) sb.append(((AbstractButton) c).getText()).append('\n');
        }
        return sb.toString();
    }

    /** Waits for a showing dialog with this title. */
    public static java.awt.Dialog dialog(String title) {
        java.awt.Dialog[] found = new java.awt.Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing() && title.equals(((java.awt.Dialog) w).getTitle())) {
                    found[0] = (java.awt.Dialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Types the texts into the text fields below root, in their order. */
    public static void type(Component root, String... texts) {
        waitFor(() -> all(root, JTextField.class, x -> true).size() >= texts.length);
        edt(() -> {
            List<JTextField> fields = all(root, JTextField.class, x -> true);
            for (int i = 0; i < texts.length; i++) {
                if (texts[i] != null) fields.get(i).setText(texts[i]);
            }
        });
    }

    /** File > New: picks the entry and hands the texts to the panel that follows. */
    public static void newItem(String entry, String... texts) {
        later(() -> MainWindow.getMainWindow().getProjectManager().newFile());
        java.awt.Dialog d = dialog("New");
        JTree tree = find(d, JTree.class, x -> true);
        edt(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (tree.getPathForRow(i).getLastPathComponent().toString().equals(entry)) tree.setSelectionRow(i);
            }
        });
        click(d, "Next");
        if (!entry.equals("New Project")) {
            // the base name of the offered file name is selected, ready to be typed over
            waitFor(() -> all(d, JTextField.class, x -> x.isFocusOwner() && "DefaltName".equals(x.getSelectedText())).size() == 1);
        }
        type(d, texts);
        click(d, "Next");
        waitFor(() -> !d.isShowing());
    }

    public static Project newProject(String name) {
        newItem("New Project", name, "Master", "(C)", "Org", "Comment");
        Project[] p = new Project[1];
        waitFor(() -> {
            Project[] all = MainWindow.getMainWindow().getProjectManager().getProjects();
            for (int i = 0; all != null && i < all.length; i++) {
                if (name.equals(all[i].getProjectName())) p[0] = all[i];
            }
            return p[0] != null;
        });
        // a new tab is not selected by itself: the user clicks it
        edt(() -> ((javax.swing.JTabbedPane) p[0].getParent()).setSelectedComponent(p[0]));
        return p[0];
    }

    public static GBFile newFile(String entry, String name, String dir) {
        newItem(entry, name, dir);
        GBFile file = GBFile.getGBFile(dir + "/" + name, project());
        waitFor(() -> file.isOpened());
        return file;
    }

    public static Project project() {
        return MainWindow.getMainWindow().getProjectManager().getProject();
    }

    /** The paths the tree's model holds; the nodes it has read are cached, as on screen. */
    public static String paths(JTree tree) {
        return edt(() -> {
            StringBuffer sb = new StringBuffer();
            TreeModel model = tree.getModel();
            if (model != null) paths(model, model.getRoot(), sb);
            return sb.toString();
        });
    }

    private static void paths(TreeModel model, Object node, StringBuffer sb) {
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            sb.append(((GBFileNode) child).getGBFile().getPath()).append(' ');
            paths(model, child, sb);
        }
    }

    /** Waits for a message shown inside the main window, as an internal dialog is. */
    public static javax.swing.JOptionPane internalMessage() {
        javax.swing.JOptionPane[] message = new javax.swing.JOptionPane[1];
        waitFor(() -> {
            for (javax.swing.JOptionPane o : all(MainWindow.getMainWindow(), javax.swing.JOptionPane.class, x -> x.isShowing())) message[0] = o;
            return message[0] != null;
        });
        return message[0];
    }
}

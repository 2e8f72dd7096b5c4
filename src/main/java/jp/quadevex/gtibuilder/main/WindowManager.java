/*
 * Keeps a Window menu that lists the application frames and internal frames registered with it,
 * and brings one of them to the front when its item is chosen. Each addWindow call stores the
 * window in one of two lists and adds a WindowMenu item to the current menu. The item then listens
 * to its window and keeps itself in step: it drops out when the window closes, returns when an
 * internal frame is activated again, and takes the new name when a ProjectFile frame reports a
 * rename. restart hides and disposes every registered window, internal frames first.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;
import jp.quadevex.gtibuilder.project.Project;

/**
 * WindowManagerクラス WindowMenuページに配置するメニュー
 */
public class WindowManager implements NewWindowListener
{

    /**
     * Application frames added through addWindow(Frame), in the order they were added.
     */
    private List windows;

    /**
     * Internal frames added through addWindow(JInternalFrame, Project), in the order they were
     * added.
     */
    private List frames;

    private JMenu menu;

    public WindowManager()
    {
        windows = new Vector();
        frames = new Vector();
        // setWindowMenu can replace this menu; items already created keep a reference to the menu
        // they were first added to.
        menu = new JMenu("Window");
    }

    /**
     * メニューにウィンドウを追加します
     *
     * @param window ウィンドウ(アプリケーションフレーム)
     */
    public void addWindow(Frame window)
    {
        windows.add(window);
        menu.add(new WindowMenu(window, menu));
    }

    /**
     * メニューにウィンドウを追加します
     *
     * @param frame ウィンドウ(内部フレーム)
     * @param project プロジェクト
     */
    public void addWindow(JInternalFrame frame, Project project)
    {
        frames.add(frame);
        menu.add(new WindowMenu(frame, menu, project));
    }

    /**
     * 追加されたウィンドウ(アプリケーションフレーム)リストを返します
     *
     * @return 追加されたウィンドウリスト
     */
    public Frame[] getFrames()
    {
        // The result is a new array, so writing into it does not change the list.
        Frame array[] = new Frame[windows.size()];
        for (int i = 0; i < windows.size(); i++)
            array[i] = (Frame) windows.get(i);

        return array;
    }

    /**
     * 追加されたウィンドウ(内部フレーム)リストを返します
     *
     * @return 追加されたウィンドウリスト
     */
    public JInternalFrame[] getInternalFrames()
    {
        JInternalFrame array[] = new JInternalFrame[frames.size()];
        for (int i = 0; i < frames.size(); i++)
            array[i] = (JInternalFrame) frames.get(i);

        return array;
    }

    /**
     * メニューを設定します
     *
     * @param menu 設定するメニュー
     */
    public void setWindowMenu(JMenu menu)
    {
        // Only items added after this call go into the new menu; existing items stay in the old
        // one and also remove themselves from it.
        this.menu = menu;
    }

    /**
     * ウィンドウメニューを返します
     *
     * @return ウィンドウメニュー
     */
    public JMenu getWindowMenu()
    {
        return menu;
    }

    /**
     * すべてのウィンドウの見栄えをアップデートします
     */
    public void updataLookAndFeel()
    {
        // Only the application frames in windows are refreshed, each together with its whole
        // component tree.
        for (int i = 0; i < windows.size(); i++)
            SwingUtilities.updateComponentTreeUI((Window) windows.get(i));

    }

    public void restart()
    {
        for (int i = 0; i < frames.size(); i++)
        {
            ((JInternalFrame) frames.get(i)).setVisible(false);
            ((JInternalFrame) frames.get(i)).dispose();
        }
        for (int i = 0; i < windows.size(); i++)
        {
            ((Window) windows.get(i)).setVisible(false);
            ((Window) windows.get(i)).dispose();
        }
    }

    /**
     * このメニューから指定したウィンドウを前面に移動するためのクラスです
     */
    static class WindowMenu extends JMenuItem implements ActionListener,
            WindowListener, InternalFrameListener, EditorUpdataListener
    {

        /**
         * window is set only when isWindow is true and frame only when it is false; the other one
         * stays null.
         */
        Window window;

        JInternalFrame frame;

        boolean isWindow;

        /**
         * Tells whether the item is currently in menu, so that activating an internal frame adds
         * the item back only once after a close.
         */
        boolean isAdded;

        JMenu menu;

        Project project;

        /**
         * クラス生成
         *
         * @param menu このメニューに追加します
         */
        public WindowMenu(Frame window, JMenu menu)
        {
            isWindow = true;
            this.window = window;
            setText(window.getTitle());
            window.addWindowListener(this);
            init(menu);
        }

        /**
         * クラス生成
         *
         * @param menu このメニューに追加します
         */
        public WindowMenu(JInternalFrame frame, JMenu menu, Project project)
        {
            this.frame = frame;
            setText(frame.getTitle());
            frame.addInternalFrameListener(this);
            isWindow = false;
            this.project = project;
            init(menu);

            // Only frames that implement ProjectFile report renames; the items of other internal
            // frames keep the title they had when added.
            if (frame instanceof ProjectFile)
            {
                ProjectFile pfile = (ProjectFile) frame;
                pfile.addEditorUpdataListener(this);
            }
        }

        /**
         * 共通の設定をします
         */
        private void init(JMenu menu)
        {
            addActionListener(this);
            this.menu = menu;
            isAdded = true;
        }

        /**
         * クリックされると
         */
        public void actionPerformed(ActionEvent actionevent)
        {
            if (isWindow)
                window.show();
            else
            {
                // The frame's project tab is selected first, so a frame of another project comes
                // into view.
                ((JTabbedPane) project.getParent()).setSelectedComponent(project);
                frame.hide();
                frame.show();
                frame.toFront();
            }
        }

        public void internalFrameActivated(InternalFrameEvent internalframeevent)
        {
            // An item removed by a close is appended at the end of the menu, not at its former
            // place.
            if (!isAdded)
            {
                menu.add(this);
                isAdded = true;
            }
        }

        public void internalFrameClosed(InternalFrameEvent internalframeevent)
        {
            // Both closing and closed remove the item and clear isAdded, so the next activation of
            // the same frame puts it back.
            menu.remove(this);
            isAdded = false;
        }

        public void internalFrameClosing(InternalFrameEvent internalframeevent)
        {
            menu.remove(this);
            isAdded = false;
        }

        public void internalFrameDeactivated(
                InternalFrameEvent internalframeevent)
        {
        }

        public void internalFrameDeiconified(
                InternalFrameEvent internalframeevent)
        {
        }

        public void internalFrameIconified(InternalFrameEvent internalframeevent)
        {
        }

        public void internalFrameOpened(InternalFrameEvent internalframeevent)
        {
        }

        public void windowActivated(WindowEvent windowevent)
        {
        }

        public void windowClosed(WindowEvent windowevent)
        {
            // Application frame items do not return after closing, because no window event adds
            // them to the menu again.
            menu.remove(this);
        }

        public void windowClosing(WindowEvent windowevent)
        {
        }

        public void windowDeactivated(WindowEvent windowevent)
        {
        }

        public void windowDeiconified(WindowEvent windowevent)
        {
        }

        public void windowIconified(WindowEvent windowevent)
        {
        }

        public void windowOpened(WindowEvent windowevent)
        {
        }

        public void updataEditor(EditorUpdataEvent editorupdataevent)
        {
            // Keeps the menu text equal to the file's new name after a rename.
            setText(editorupdataevent.getNewName());
        }
    }

}

/*
 * A modal two-step wizard for creating either a project or a file in the open project. At step 0 a
 * tree lists a "new project" node and, only when a project is open, one node per creatable file
 * type. Pressing Next hands the selected node to showConfig, which swaps the tree for a NewPanel
 * and moves to step 1. At step 1 Next lets the panel validate and then builds the project or file
 * from its properties, while Back restores the tree. The fields step, sproject and newPanel carry
 * this state between the two button presses.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.editor.EditorComponent;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.project.ProjectNewPanel;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * <p>新しいファイルまたはプロジェクトを作成するダイアログです。</p>
 */
public class NewDialog extends JDialog
    implements ActionListener, TreeSelectionListener {

    private JTree jt = new JTree();
    private JScrollPane jsp = new JScrollPane(jt);
    /**
     * Root and project labels are placeholders that init replaces with bundle strings.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode("New File...");
    private DefaultMutableTreeNode project = new DefaultMutableTreeNode("New Project");
    /**
     * Stays null when no project is open, because init then creates no file-type nodes.
     */
    private NodeAndFile[] nodes = null;
    private JButton
        next = new JButton(),
        back = new JButton(),
        cancel = new JButton();
    private JPanel mother = new JPanel();
    /* プロジェクトマネージャー */
    private ProjectManager pm = null;
    private Hashtable map = new Hashtable();
    /* 初期状態では 0、ファイルの種類を選択した後は 1 */
    private int step = 0;
    /* プロジェクトを作成する場合には 1 */
    private int sproject = 0;

    /* 最初に表示される JTree または JScrollPane */
    private JComponent startup = null;
    /* データの種類を選択した後、そのデータを作成、入力するための JPanel */
    private NewPanel newPanel = null;

    /**
     * <p>プロジェクトと関連づけてこのオブジェクトを作成します。</p>
     *
     * @param pm プロジェクトマネージャー
     */
    public NewDialog(ProjectManager pm) {
        // The main window is the owner, and true makes the dialog modal.
        super(MainWindow.getMainWindow(), true);

        this.pm = pm;

        // init sets the 300x200 size before centering, so the centering below uses that size.
        init();
        Toolkit tool = getToolkit();
        // Centers the dialog on screen: on a 1920x1080 screen a 300x200 dialog is placed at (810,
        // 440).
        setLocation((tool.getScreenSize().width - getSize().width) / 2,
                    (tool.getScreenSize().height - getSize().height) / 2);
    }

    /**
     * <p>変数の初期化やデフォルトの動作を設定します。</p>
     */
    protected void init() {
        ResourceBundle rb = null;

        // If either bundle is missing, the error is shown and init returns, leaving no title,
        // buttons or tree.
        try {
            rb = ResourceBundle.getBundle("jp.quadevex.gtibuilder.main.Bundle");
            ResourceBundle.getBundle("jp.quadevex.gtibuilder.io.FileStrings");
        } catch (MissingResourceException mre) {
            ErrorDialog.showError(mre);
            return;
        }

        setTitle(rb.getString("New.title"));
        root.setUserObject(rb.getString("New.root"));
        project.setUserObject(rb.getString("New.project"));
        next.setText(rb.getString("New.next"));
        back.setText(rb.getString("New.back"));
        cancel.setText(rb.getString("All.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                hide();
                dispose();
            }
        });
        back.addActionListener(this);
        // Both buttons start disabled: Back has no earlier step, and Next waits for a tree
        // selection in valueChanged.
        back.setEnabled(false);
        next.setEnabled(false);
        next.addActionListener(this);

        setSize(300, 200);

        root.add(project);

        // File types are offered only with an open project, since a new file is created inside
        // that project.
        if (pm.getProject() != null) {
            FileType[] fts = FileDataBase.getAllCanNewTypes();
            int i = 0, mx = fts.length;
            nodes = new NodeAndFile[mx];
            while (mx > i) {
                // Each tree node is labeled with the type's new-file comment and paired with its
                // FileType, so showConfig can map a selection back to a type.
                nodes[i] = new NodeAndFile(new DefaultMutableTreeNode(fts[i].getNewComment()),
                                           fts[i]);
                root.add(nodes[i].getTreeNode());
                i++;
            }
        }

        DefaultTreeModel tm = new DefaultTreeModel(root);
        jt.setModel(tm);
        getContentPane().setLayout(new BorderLayout());

        startup = jsp;

        getContentPane().add(jsp, BorderLayout.CENTER);
        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout());
        jp.add(next);
        jp.add(back);
        jp.add(cancel);
        next.setDefaultCapable(true);
        // Enter triggers Next, so it drives the same step logic as a click.
        getRootPane().setDefaultButton(next);
        getContentPane().add(jp, BorderLayout.SOUTH);

        jt.addTreeSelectionListener(this);
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == next) {
            if (step == 0) {
                showConfig();
            } else if (step == 1) {
                // The panel's next decides whether its input is complete; on false the dialog
                // stays at step 1.
                if (newPanel.next()) {
                    dispose();
                    if (sproject == 1) {
                        StringArray sa = newPanel.getProperties();
                        // The project manager is added to the panel's properties under
                        // WINDOW_MANAGER before the Project is built from them.
                        sa.add("WINDOW_MANAGER", pm);
                        Project p = new Project(sa);
                        pm.add(p);
                    } else {
                        Project project = pm.getProject();

                        StringArray sa = newPanel.getProperties();
                        String name = (String) sa.getContent("NAME");
                        String parent = (String) sa.getContent("DIRECTORY");
                        // The path joins DIRECTORY and NAME with a slash, so "src" and "a.txt"
                        // give "src/a.txt" inside the current project.
                        GBFile child = GBFile.getGBFile(parent + "/" + name, project);
                        child.createNewFile();
                        // The new file starts with zero bytes, then opens in an editor, and the
                        // project's file view is reloaded to show it.
                        child.setData(new byte[0]);
                        project.addEditor(new Editor(child.getEditorComponent(), project));
                        project.reloadFileView();
                    }
                }
            }
        } else if (ae.getSource() == back) {
            if (step == 1) {
                // The panel may refuse going back; only on true is it dropped and the tree put
                // back in the center.
                if (newPanel.back()) {
                    getContentPane().remove(newPanel);
                    newPanel = null;
                    getContentPane().add(jsp, BorderLayout.CENTER);
                    back.setEnabled(false);
                    getContentPane().repaint();
                    step = 0;
                    sproject = 1;
                }
            }
        }
    }

    protected void showConfig() {
        // Selecting the root gives no match below, so Next does nothing for it even though
        // valueChanged enabled it.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) jt.getLastSelectedPathComponent();

        if (selectedNode == null) {
            return;
        }

        if (selectedNode == project) {
            showNewProject();
            return;
        }

        // プロジェクトが開かれていない場合はファイル形式のノードがない
        int i = 0, mx = nodes == null ? 0 : nodes.length;

        while (i < mx) {
            // Matches by node, and stops at the first match whether or not creating its panel
            // succeeds.
            if (nodes[i].checkTreeNode(selectedNode)) {
                FileType type = nodes[i].getFileType();
                try {
                    // The file type creates an EditorComponent instance, and its property pane is
                    // used. If it supplies none, DefaultNewPanel is used instead.
                    newPanel = ((EditorComponent)type.getInstance()).getNewFilePropertyPane();
                    if (newPanel == null) {
                        newPanel = new DefaultNewPanel();
                    }
                    newPanel.setFileType(type);
                    getContentPane().remove(jsp);
                    getContentPane().add(newPanel, BorderLayout.CENTER);
                    back.setEnabled(true);
                    newPanel.showed();
                    ((JPanel) getContentPane()).revalidate();
                    // Step and kind are set only after the panel is installed, so a reflection
                    // failure leaves the dialog at step 0.
                    step = 1;
                    sproject = 0;
                } catch (IllegalAccessException iae) {
                    ErrorDialog.showError(iae);
                } catch (InstantiationException ie) {
                    ErrorDialog.showError(ie);
                } catch (SecurityException se) {
                    ErrorDialog.showError(se);
                }
                break;
            }
            i++;
        }
    }

    protected void showNewProject() {
        // The project panel receives this dialog as its argument.
        newPanel = new ProjectNewPanel(this);
        getContentPane().remove(jsp);
        getContentPane().add(newPanel, BorderLayout.CENTER);
        back.setEnabled(true);
        newPanel.showed();
        ((JPanel) getContentPane()).revalidate();
        step = 1;
        sproject = 1;
    }

    public void valueChanged(TreeSelectionEvent tse) {
        // Next is enabled for any selection, including the root, and disabled when nothing is
        // selected.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) jt.getLastSelectedPathComponent();

        if (selectedNode == null) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }
    }

    /**
     * <p>JTree のノードと FileType を対応させるクラスです。</p>
     */
    private class NodeAndFile {
        /**
         * <p>ノード</p>
         */
        protected MutableTreeNode node = null;
        /**
         * <p>対応するファイル形式</p>
         */ 
        protected FileType ft = null;

        /**
         * <p>ノードと対応するファイル形式を指定して NodeAndFile を作成します。</p>
         *
         * @param node ノード
         * @param ft ノードと対応するファイル形式
         */
        public NodeAndFile(MutableTreeNode node, FileType ft) {
            this.node = node;
            this.ft = ft;
        }

        /**
         * <p>ノードを返します。</p>
         *
         * @return ノード
         */
        public MutableTreeNode getTreeNode() {
            return node;
        }

        /**
         * <p>ファイル形式を返します。</p>
         *
         * @return ファイル形式
         */
        public FileType getFileType() {
            return ft;
        }

        /**
         * <p>このクラスが、指定したノードと対応しているかを返します。</p>
         *
         * @return 対応していれば true、していなければ false
         */
        public boolean checkTreeNode(MutableTreeNode node) {
            // DefaultMutableTreeNode does not override equals, so this is a reference comparison
            // with the node created in init.
            return this.node.equals(node);
        }

        /**
         * <p>このクラスが、指定したファイル形式と対応しているかを返します。</p>
         *
         * @return 対応していれば true、していなければ false
         */
        public boolean checkFileType(FileType ft) {
            // Compares with FileType's own equals.
            return this.ft.equals(ft);
        }
    }
}

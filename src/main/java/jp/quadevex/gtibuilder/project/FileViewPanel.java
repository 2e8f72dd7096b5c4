/*
 * Shows a project directory as a tree and reacts to double-clicks by opening files in editors or
 * opening directories, either as a new browser frame or in place. The panel keeps a history list
 * of shown roots and a focus index into it. setShowRoot truncates the entries after the focus and
 * appends the new root, while back and next only move the focus. Every root change goes through
 * the tree's setRoot followed by reload.
 */
package jp.quadevex.gtibuilder.project;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.project.desktop.FileBrowser;
import jp.quadevex.gtibuilder.project.desktop.FileSystemTree;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileNode;

/**
 *  ファイルビューパネル。
 *
 */
public class FileViewPanel extends JPanel{
    
    /** プロジェクト。 */
    private Project project = null;
    
    /** 表示のルートディレクトリ。 */
    private GBFile viewRoot = null;
    
    /** ディレクトリを開く時に新しいウィンドウを使うか。 */
    private boolean useNewWindow = true;
    
    /** ルートディレクトリの移動履歴。 */
    private ArrayList history = new ArrayList();
    
    /** フォーカスがhistoryの中で、どこにあるかを保持する変数。 */
    private int focus = 0;
    
    /** ファイルシステムの木表示を持つスクロールパネル。 */
    private JScrollPane scrollPane;
    
    /** ファイルシステムの木表示。 */
    private FileSystemTree tree;
    
    /**
     *  コンストラクタ。
     *  @param project プロジェクト。
     */
    public FileViewPanel(Project project){
        // Shows the whole project from its root; useNewWindow keeps its default of true.
        this.project = project;
        this.viewRoot = this.project.getRoot();
        init();
    }
    
    /**
     *  コンテナのルートでないディレクトリからファイルビューを作成する。
     *  @param project プロジェクトのオブジェクト。
     *  @param viewRoot 内部表示でのルートファイル。
     */
    public FileViewPanel(Project project, GBFile viewRoot){
        this.project = project;
        this.viewRoot = viewRoot;
        init();
    }
    
    /**
     *  コンテナのルートでないディレクトリからファイルビューを作成する。
     *  @param project プロジェクトのオブジェクト。
     *  @param viewRoot 内部表示でのルートファイル。
     *  @param useNewWindow ディレクトリを開く時に独立したウィンドウを開く場合はtrue,
     *  このパネル内で開く場合はfalse。
     */
    public FileViewPanel(Project project, GBFile viewRoot, boolean useNewWindow){
        this.project = project;
        this.viewRoot = viewRoot;
        // The flag must be assigned before init, since init hands it to the FileSystemTree it
        // builds.
        this.useNewWindow = useNewWindow;
        init();
    }
    
    /**
     *  表示のルートとなるファイルを設定する。
     *  @param f 表示のルートとなるファイル。
     */
    public void setShowRoot(GBFile f){
        // Shows f and appends it to the history after the focus, moving focus forward so that
        // back can step to earlier roots. Entries that back had left behind are dropped.
        this.viewRoot = f;
        tree.setRoot(f);
        // With history [A, B, C] and focus 1 after one back, showing D clears C and gives [A, B,
        // D] with focus 2.
        history.subList(focus + 1, history.size()).clear();
        history.add(f);
        focus++;
        reload();
    }
    
    /**
     *  表示のルートとなるファイルを取得する。
     *  @return 表示のルートとなるファイル。
     */
    public GBFile getShowRoot(){
        return viewRoot;
    }
    
    /**
     *  初期化を行う。
     */
    private void init(){
        // The starting root becomes history entry 0, matching focus 0, so history.get(focus) is
        // always the root on display.
        history.add(viewRoot);
        scrollPane = new JScrollPane();
        tree = new FileSystemTree(project, viewRoot, useNewWindow);
        setLayout(new BorderLayout());
        
        // Every click on the tree is routed to clicked, which acts only on double-clicks.
        tree.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                clicked(e);
            }
        });
        
        scrollPane.setViewportView(tree);
        
        this.add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     *  ファイルシステムツリーの要素がクリックされた。
     *  @param e イベントの情報。
     */
    final void clicked(MouseEvent e){
        if(e.getClickCount() == 2){
            // Only file nodes count; any other selected path component is ignored.
            if(tree.getLastSelectedPathComponent() instanceof GBFileNode){
                
                GBFile file = ((GBFileNode)tree.getLastSelectedPathComponent()).getGBFile();
                
                if(file.isFile()){
                    if(file.isOpened()){
                        // An already opened file is found by identity among the project's editors;
                        // hide then show brings that editor to the front instead of opening a
                        // second one.
                        Editor editors[] = project.getEditors();
                        
                        for(int i = 0; i < editors.length; i++){
                            if(editors[i].getFile() == file){
                                editors[i].hide();
                                editors[i].show();
                                break;
                            }
                        }
                        
                    }else{
                        // An unopened file gets a new Editor around its editor component, and
                        // Project.addEditor places and shows it.
                        Editor editor = new Editor(file.getEditorComponent(), project);
                        project.addEditor(editor);
                    }
                }else if(file.isDirectory()){
                    if(useNewWindow){
                        // In new-window mode each double-clicked directory opens its own
                        // FileBrowser frame at the desktop's top-left corner, 300 by 200 pixels.
                        FileBrowser browser = new FileBrowser(project, file);
                        project.addInternalFrame(browser);
                        browser.setBounds(0, 0, 300, 200);
                        browser.show();
                    }else{
                        // Otherwise the directory becomes this panel's root and is appended to the
                        // history.
                        setShowRoot(file);
                        reload();
                    }
                }
            }
        }
    }
    
    /**
     *  戻る。
     */
    public void back(){
        // Moves the focus one step toward the start and does nothing at entry 0; the later entries
        // stay so next can return to them.
        if(focus > 0){
            focus--;
            viewRoot = (GBFile)history.get(focus);
            tree.setRoot(viewRoot);
            reload();
        }
    }
    
    /**
     *  進む。
     */
    public void next(){
        // Steps forward only when back has left later entries; right after setShowRoot the focus
        // is on the last entry, so next does nothing.
        if(focus < history.size() - 1){
            focus++;
            viewRoot = (GBFile)history.get(focus);
            tree.setRoot(viewRoot);
            reload();
        }
    }
    
    /**
     *  ツリーを再読み込みさせる。
     */
    public void reload(){
        tree.reload();
    }
}

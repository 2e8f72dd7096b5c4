/*
 * Holds one open project: its descriptive strings in a StringArray, a file view and a desktop
 * inside a horizontal split pane, the editors open on that desktop, and the save location. An
 * instance becomes ready either through the StringArray constructor or through init with
 * project-file bytes; the no-argument constructor needs a later init call, and inited makes init
 * run once. Editors enter through addEditor, which attaches the shared listener that updates the
 * main window's menus on activation. save writes each editor's component and then the project file
 * on a background thread, and close offers to save when anything is edited.
 */
package jp.quadevex.gtibuilder.project;

import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.ProjectWriter;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.io.filesystem.Root;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.main.NewWindowListener;
import jp.quadevex.gtibuilder.main.ProjectFile;
import jp.quadevex.gtibuilder.main.WindowManager;
import jp.quadevex.gtibuilder.project.desktop.Desktop;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 *  プロジェクトを扱うクラス。
 *
 */
public class Project extends JPanel{
    
    /** プロジェクトの情報を表すMapへのキー。オーナー。 */
    public static final String MASTER = "MASTER";
    
    /** プロジェクトの情報を表すMapへのキー。プロジェクト名称。 */
    public static final String NAME = "NAME";
    
    /** プロジェクトの情報を表すMapへのキー。著作権。 */
    public static final String COPYRIGHT = "COPYRIGHT";
    
    /** プロジェクトの情報を表すMapへのキー。組織。 */
    public static final String ORGANIZATION = "ORGANIZATION";
    
    /** プロジェクトの情報を表すMapへのキー。備考。 */
    public static final String COMMENT = "COMMENT";
    
    /** プロジェクトの情報を表すMapへのキー。ウィンドウマネージャーの実装型。*/
    public static final String WINDOW_MANAGER = "WINDOW_MANAGER";
    
    /** プロジェクトの情報を表すMapへのキー。クラスファイルからアプリケーションが起動するときのメインクラス。 */
    public static final String MAIN_CLASS = "MAIN_CLASS";
    
    /** メインとなるJSplitPane。 */
    private JSplitPane splitPane = null;
    
    /** セカンドとなるJSplitPane。 */
    private JSplitPane sheetSplitPane = null;
    
    /** ディスクトップ。 */
    private Desktop desktop = null;
    
    /** エディタークラスを表す。 */
    private Vector editors = new Vector();
    
    /** ファイル位置を表す。 */
    private File file = null;
    
    /** 何か編集されたか。 */
    boolean edited = false;
    
    /** Internal Frameのリスナー。 */
    private WindowListener listener = null;
    
    /** 色々な情報。 */
    private StringArray infomation = new StringArray();
    
    /** タイマー。 */
    private Timer timer = null;
    
    /** 子ウィンドウを作成するときには、このリスナーに通知を行う。 */
    private NewWindowListener newListener = null;
    
    /** プロジェクト名が更新された時に通知を行う。 */
    private Vector listeners = new Vector();
    
    /** ファイルビューワーのVector。 */
    private Vector fileBrowser = new Vector();
    
    /** 新規ウィンドウのX座標。 */
    private int newx = 0;
    
    /** 新規ウィンドウのY座標。 */
    private int newy = 0;
    
    /** ルートインスタンス。 */
    private Root root = new Root(this);
    
    /** このクラスが初期化されたか。 */
    private boolean inited = false;
    
    /** ファイルビューワー。 */
    private FileViewPanel fileView = new FileViewPanel(this);
    
    /**
     *  プロジェクトの情報セットからインスタンスを作成する。
     *  @param arr プロジェクトの情報とウィンドウマネージャーを持つ情報セット。
     */
    public Project(StringArray arr){
        // Field initializers have already run: root is built before fileView because the
        // FileViewPanel constructor reads getRoot, so those two declarations must keep their
        // order. Only the five descriptive keys are copied here; MAIN_CLASS stays unset until
        // setMainClass.
        infomation.add(NAME, (String)arr.getContent(NAME));
        infomation.add(COPYRIGHT, (String)arr.getContent(COPYRIGHT));
        infomation.add(ORGANIZATION, (String)arr.getContent(ORGANIZATION));
        infomation.add(MASTER, (String)arr.getContent(MASTER));
        infomation.add(COMMENT, (String)arr.getContent(COMMENT));
        
        // The desktop must exist before the split pane is built, since it becomes the right-hand
        // component.
        desktop = new Desktop(this);
        JScrollPane scroll = new JScrollPane(fileView);
        splitPane = new JSplitPane(
            JSplitPane.HORIZONTAL_SPLIT,
            false,
            scroll,
            desktop
        );
        // The file view starts 200 pixels wide; the false argument above turns off continuous
        // layout while the divider is dragged.
        splitPane.setDividerLocation(200);
        setLayout(new GridLayout(1, 1));
        add(splitPane);
        
        // The WINDOW_MANAGER entry holds an object, not a string, and this cast throws
        // ClassCastException unless it implements NewWindowListener; addEditor relies on it.
        newListener = (NewWindowListener)arr.getContent(WINDOW_MANAGER);
        // The listener is attached to each editor in addEditor, and the main file view joins the
        // list that reloadFileView walks.
        listener = new WindowListener();
        fileBrowser.add(fileView);
        inited = true;
        
        splitPane.setOneTouchExpandable(true);
    }
    
    /**
     *  プロジェクトファイルの内容からインスタンスを作成する。
     *  @param data プロジェクトファイルの内容。
     *  @param wm ウィンドウマネージャーの実装オブジェクト。
     */
    public Project(byte data[], WindowManager wm){
        // Unlike the no-argument form, this one is ready after construction because init runs at
        // once.
        desktop = new Desktop(this);
        setLayout(new GridLayout(1, 1));
        init(data, wm);
    }
    
    /**
     *  プロジェクトファイルを開かずインスタンスを作成する。
     *  この場合、initメソッドを使用してインスタンスを初期化する必要がある。
     */
    public Project(){
        // Only the desktop and layout are set; splitPane, newListener and listener stay null until
        // init, so addEditor or addSheet must wait for it.
        desktop = new Desktop(this);
        setLayout(new GridLayout(1, 1));
    }
    
    /**
     *  プロジェクトファイルの内容からインスタンスを初期化する。
     *  @param data プロジェクトファイルの内容。
     *  @param wm ウィンドウマネージャーの実装オブジェクト。
     */
    public final Project init(byte data[], WindowManager wm){
        // A second call returns without reading data, so the information set cannot be replaced
        // through init once the project is set up.
        if(inited){
            return this;
        }
        
        // The bytes are parsed into the information set before the user interface is built.
        setProjectInfo(data);
        
        JScrollPane scroll = new JScrollPane(fileView);
        splitPane = new JSplitPane(
            JSplitPane.HORIZONTAL_SPLIT,
            false,
            scroll,
            desktop
        );
        
        splitPane.setDividerLocation(200);
        add(splitPane);
        
        newListener = wm;
        fileBrowser.add(fileView);
        listener = new WindowListener();
        inited = true;
        // The StringArray constructor does not call reloadImage; here it runs after the
        // information has been parsed.
        desktop.reloadImage();
        
        splitPane.setOneTouchExpandable(true);
        
        return this;
    }
    
    /**
     *  全てのファイルビューを再読み込みさせる。
     */
    public void reloadFileView(){
        // Reloads the main view and each panel registered through addFileBrowser, in registration
        // order.
        for(int i = 0; i < fileBrowser.size(); i++){
            ((FileViewPanel)fileBrowser.get(i)).reload();
        }
    }
    
    /**
     *  メインクラスの名前を取得する。
     */
    public String getMainClass(){
        return (String)infomation.getContent(MAIN_CLASS);
    }
    
    /**
     *  著作権を取得する。
     *  @return 著作権の文字列。
     */
    public String getCopyright(){
        return (String)infomation.getContent(COPYRIGHT);
    }
    
    /**
     *  プロジェクト名称を取得する。
     *  @return プロジェクト名称の文字列。
     */
    public String getProjectName(){
        return (String)infomation.getContent(NAME);
    }
    
    /**
     *  組織を取得する。
     *  @return 組織の文字列。
     */
    public String getOrg(){
        return (String)infomation.getContent(ORGANIZATION);
    }
    
    /**
     *  備考を取得する。
     *  @return 備考の文字列。
     */
    public String getComment(){
        return (String)infomation.getContent(COMMENT);
    }
    
    /**
     *  オーナーを取得する。
     *  @return オーナーの文字列。
     */
    public String getMaster(){
        return (String)infomation.getContent(MASTER);
    }
    
    /**
     *  ファイル位置を取得する。
     *  @return 保存されたファイルの位置。
     */
    public File getSaveFile(){
        return file;
    }
    
    /**
     *  プロジェクトファイルにより識別されるプロジェクトの情報セットを取得する。
     *  @return プロジェクトファイルに記録されるデータ。
     */
    public byte[] getProjectInfo(){
        return infomation.getData();
    }
    
    /**
     *  プロジェクトの情報セットをプロジェクトファイルデータから設定する。
     *  @param data プロジェクトファイルのバイトデータ。
     *  @return 常にtrue。
     */
    public boolean setProjectInfo(byte[] data){
        // The bytes are parsed into a temporary StringArray and copied into the existing set, so
        // the infomation object itself is kept; the result is true whatever the data held.
        StringArray dummy = new StringArray(new ByteArrayInputStream(data));
        infomation.copyArray(dummy);
        return true;
    }
    
    /**
     *  メインクラスを設定する。
     *  @param c メインクラスの文字列。
     */
    public void setMainClass(String c){
        setInfomation(MAIN_CLASS, c);
    }
    
    /**
     *  著作権を設定する。
     *  @param c 著作権の文字列。
     */
    public void setCopyright(String c){
        setInfomation(COPYRIGHT, c);
    }
    
    /**
     *  プロジェクト名称を設定する。
     *  @param c プロジェクト名称の文字列。
     */
    public void setProjectName(String c){
        setInfomation(NAME, c);
        
        // Listeners are told after the new name is stored, so getProjectName inside a handler
        // already returns it.
        Enumeration en = listeners.elements();
        while(en.hasMoreElements()){
            ((NameUpdataListener)en.nextElement()).updataName(new NameUpdataEvent(this, c));
        }
    }
    
    /**
     *  組織を設定する。
     *  @param c 組織の文字列。
     */
    public void setOrg(String c){
        setInfomation(ORGANIZATION, c);
    }
    
    /**
     *  オーナーを設定する。
     *  @param c オーナーの文字列。
     */
    public void setMaster(String c){
        setInfomation(MASTER, c);
    }
    
    /**
     *  備考を設定する。
     *  @param c 備考の文字列。
     */
    public void setComment(String c){
        setInfomation(COMMENT, c);
    }
    
    /**
     *  プロジェクトの{@link StringArray}にキーと値をセットする。
     *  @param key キー。
     *  @param value 値。
     */
    public void setInfomation(String key, String value){
        // All the named setters funnel through here; add is tried first, and change is used only
        // when add returns false.
        if(!infomation.add(key, value)){
            infomation.change(key, value);
        }
    }
    
    /**
     *  指定されたキーに応じた情報を取得する。
     *  @param key キー。
     *  @return 取得された情報。
     */
    public String getInfomation(String key){
        return (String)infomation.getContent(key);
    }
    
    /**
     *  プロジェクトファイルの位置を保存する。
     *  @param file プロジェクトファイル。
     */
    public void setSaveFile(File file){
        this.file = file;
    }
    
    /**
     *  一応編集されたことを設定する。
     */
    public void setEdited(){
        edited = true;
    }
    
    /**
     *  エディターを登録する。
     *  @param editor 登録するエディター。
     */
    public void addEditor(Editor editor){
        // The window manager is notified before the frame is placed. Each editor opens 30 pixels
        // right of and below the previous one, starting at (0, 0), so the third opens at (60, 60);
        // the offsets are never reset.
        newListener.addWindow(editor, this);
        editor.setBounds(newx, newy, 400, 300);
        editor.addInternalFrameListener(listener);
        newx += 30;
        newy += 30;
        editors.add(editor);
        desktop.add(editor);
        editor.setVisible(true);
    }
    
    /**
     *  JInternalFrameをファイルビューの下部に登録する。
     *  @param frame 登録するJInternalFrame。
     */
    public void addSheet(JInternalFrame frame){
        
        // The vertical split is created on first use and reused afterwards.
        if(sheetSplitPane == null){
            sheetSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        }
        
        // pack gives the frame its preferred size, which sets both dividers: with a 600-pixel-high
        // project, a 10-pixel divider and a 150-pixel frame, the vertical divider goes to 440,
        // leaving the frame its full height at the bottom, and the left column becomes the frame's
        // width plus the divider.
        frame.pack();
        int position = getSize().height - sheetSplitPane.getDividerSize() - frame.getSize().height;
        sheetSplitPane.setDividerLocation(position);
        splitPane.setDividerLocation(frame.getSize().width + splitPane.getDividerSize());
        
        // コンポーネントの配置
        sheetSplitPane.add(fileView, JSplitPane.TOP);
        // Adding fileView above takes it out of its current parent, and adding the vertical split
        // as LEFT replaces the main split's left component.
        sheetSplitPane.add(frame, JSplitPane.BOTTOM);
        splitPane.add(sheetSplitPane, JSplitPane.LEFT);
    }
    
    /**
     *  ファイルビューの下部に設置されたシートを削除する。
     */
    public void removeSheet(){
        // Does nothing unless a sheet is in place, which also covers a call before any addSheet;
        // fileView then goes back directly as the left component.
        if(splitPane.isAncestorOf(sheetSplitPane)){
            splitPane.remove(sheetSplitPane);
            splitPane.add(fileView, JSplitPane.LEFT);
        }
    }
    
    /**
     *  選択中のエディターを消去する。
     */
    public void removeEditor(){
        // With no editor selected, nothing is removed.
        if(getSelectedEditor() != null)
            removeEditor(getSelectedEditor());
    }
    
    /**
     *  エディターとそのファイルを消去する。
     *  @param editor 消去したいエディター。
     */
    public void removeEditor(Editor editor){
        // Only a Yes answer proceeds; the message puts the file name between two bundle strings
        // and the title ends with the project name.
        if(JOptionPane.showConfirmDialog(
            MainWindow.getMainWindow(),
            ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.deleteFile1")
            + editor.getFile().getName()
            + ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.deleteFile2"),
            ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.deleteFileTitle")
            + getProjectName(),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE
        ) != JOptionPane.YES_OPTION)return;
        
        // The file is deleted through the editor component before the editor leaves the list and
        // the views reload to show its absence.
        editor.getEditorComponent().getFile().delete();
        
        removeEditorList(editor);
        reloadFileView();
        edited = true;
    }
    
    /**
     *  エディターのリストからエディターを消去する。
     *  @param editor 消去したいエディター。
     */
    public void removeEditorList(Editor editor){
        // Detaches the shared listener, disposes the frame and forgets it; unlike
        // removeEditor(Editor), the underlying file is left alone.
        editor.removeInternalFrameListener(listener);
        editor.dispose();
        editors.remove(editor);
    }
    
    /**
     *  JInternalFrameをデスクトップに登録する。
     *  @param frame 登録するJInternalFrame。
     */
    public void addInternalFrame(JInternalFrame frame){
        desktop.add(frame);
    }
    
    /**
     *  JInternalFrameをデスクトップの指定されたレイヤーに設置する。
     *  @param frame 登録するJInternalFrame。
     *  @param layer レイヤー番号。
     */
    public void addInternalFrame(JInternalFrame frame, int layer){
        desktop.add(frame);
        desktop.setLayer(frame, layer, 0);
    }
    
    /**
     *  JInternalFrameをデスクトップから削除する。
     *  @param frame 削除するJInternalFrame。
     */
    public void removeIntarnalFrame(JInternalFrame frame){
        desktop.remove(frame);
    }
    
    /**
     *  プロジェクト内にファイルを追加する。
     */
    public void addFile(){
        // An AWT file dialog is used; a null directory after show means the user cancelled.
        FileDialog dialog = new FileDialog(
            MainWindow.getMainWindow(),
            ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.addFile"),
            FileDialog.LOAD
        );
        dialog.show();
        
        if(dialog.getDirectory() == null){
            return;
        }else{
            addFile(new File(dialog.getDirectory() + dialog.getFile()));
        }
    }
    
    /**
     *  プロジェクト内にファイルを追加する。
     */
    public void addFile(File f){
        InputStream in = null;
        try{
            // The type comes from the text after the last '.', so /src/Main.java yields java; a
            // path without any '.' hands the whole path over as the extension.
            FileType type = FileDataBase.getWithExtension(
                f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf('.') + 1)
            );
            in = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole file is copied into memory one byte at a time until read returns -1.
            int i = in.read();
            while(i != -1){
                baos.write(i);
                i = in.read();
            }
            
            byte data[] = baos.toByteArray();
            // Text types are normalized: CRLF becomes LF, and the string, decoded with the
            // platform charset, is re-encoded as UTF-8. If encoding fails, the unconverted bytes
            // are kept.
            if(type.getMimeType().startsWith("text")){
                String result = TextBuffer.replace(new String(data), "\r\n", "\n");
                
                try{
                    data = result.getBytes("UTF-8");
                }catch(Exception ex){}
            }
            
            // A final copy is needed so the anonymous listener below can use the bytes.
            final byte contents[] = data;
            
            
            // Types without an editor are read but not added. Otherwise the dialog is prefilled
            // with the part of the path after the last '/' and, being modal, its show returns once
            // it is closed.
            if(type.getEditor() != null){
                final AddFileDialog dialog = new AddFileDialog(
                    f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf('/') + 1)
                );
                dialog.show();
                
                dialog.addWindowListener(new WindowAdapter(){
                    public void windowClosed(WindowEvent e){
                        // Cancel adds nothing.
                        if(!dialog.isOkPushed())return;
                        StringArray arr = dialog.getMap();
                        String name = (String)arr.getContent(AddFileDialog.NAME);
                        String dir = (String)arr.getContent(AddFileDialog.DIRECTORY);
                        // The file is created at dir + '/' + name, so directory src and name
                        // Main.java give src/Main.java; it receives the read bytes and opens in a
                        // new editor.
                        GBFile file = GBFile.getGBFile(
                            dir + '/' + name,
                            Project.this
                        );
                        file.createNewFile();
                        file.setData(contents);
                        
                        // フレームにGBFileのデータを反映。
                        Editor editor = new Editor(file.getEditorComponent(), Project.this);
                        addEditor(editor);
                        reloadFileView();
                    }
                });
            }
        }catch(IOException ex){
            // Read errors are shown to the user; the finally block closes the stream only if it
            // was opened.
            ErrorDialog.showError(ex);
        }finally{
            try{
                if(in != null){
                    in.close();
                }
            }catch(Exception ex){
                ErrorDialog.showError(ex);
            }
        }
        
        // Also reached after a cancelled dialog or a caught IOException, so the project is marked
        // edited in those cases as well.
        edited = true;
    }
    
    /**
     *  ファイルビューワーを追加する。
     *  @param browser ファイルビューワー。
     */
    public void addFileBrowser(FileViewPanel browser){
        fileBrowser.add(browser);
    }
    
    /**
     *  ファイルビューワーを削除する。
     *  @param browser ファイルビューワー。
     *  @return 削除されればtrue、失敗すればfalse。
     */
    public boolean removeFileBrowser(FileViewPanel browser){
        // Returns false when the panel was not registered.
        return fileBrowser.remove(browser);
    }
    
    /**
     *  リストに登録されたエディターを取得する。
     *  @return リストに登録されたエディター。
     */
    public Editor[] getEditors(){
        // Returns a snapshot array; changing it leaves the editor list untouched.
        Editor result[] = new Editor[editors.size()];
        int len = result.length;
        
        for(int i = 0; i < len; i++){
            result[i] = (Editor)editors.get(i);
        }
        
        return result;
    }
    
    /**
     *  ビルドや書き出しの対象となるファイル、つまりプロジェクトの全てのファイルを取得する。
     *  開いているファイルはそのエディター、開いていないファイルはそのファイルのエディターコンポーネント。
     *  @return プロジェクトのファイル。
     */
    public ProjectFile[] getProjectFiles(){
        Vector result = new Vector();
        // Walks the whole tree from the project root, passing one editor snapshot down to every
        // level.
        addProjectFiles(root, getEditors(), result);
        ProjectFile files[] = new ProjectFile[result.size()];
        result.toArray(files);
        return files;
    }
    
    /**
     *  ディレクトリの中のファイルを、サブディレクトリの中まで加える。
     */
    private void addProjectFiles(GBFile dir, Editor editors[], Vector result){
        // Depth first: each subdirectory is fully walked before the entries after it. For a plain
        // file, the open editor matched by identity stands in for it, otherwise its editor
        // component; if several editors match, the last one wins.
        GBFile list[] = dir.listFile();
        for(int i = 0; i < list.length; i++){
            if(list[i].isDirectory()){
                addProjectFiles(list[i], editors, result);
                continue;
            }
            ProjectFile pfile = null;
            for(int j = 0; j < editors.length; j++){
                if(editors[j].getFile() == list[i])pfile = editors[j];
            }
            result.add(pfile != null ? pfile : list[i].getEditorComponent());
        }
    }
    
    /**
     *  デスクトップを取得する。
     *  @return エディターやウィンドウを置くデスクトップ。
     */
    public Desktop getDesktop(){
        return desktop;
    }
    
    /**
     *  選択されているエディターを取得する。
     *  @return 選択されているエディター。
     */
    public Editor getSelectedEditor(){
        // Null when no frame is selected or the selected frame is not an Editor, such as a
        // FileBrowser.
        JInternalFrame frame = desktop.getSelectedFrame();
        if(frame == null)return null;
        
        if(frame instanceof Editor){
            return (Editor)frame;
        }else{
            return null;
        }
    }
    
    /**
     *  ファイルのプリファレンスを表示する。
     */
    public void showFilePreference(){
        // The project is marked edited even when no editor is selected.
        if(getSelectedEditor() != null)
            getSelectedEditor().showFilePreference();
        
        edited = true;
    }
    
    /**
     *  プロジェクトのプリファレンスを表示する。
     */
    public void showProjectPreference(){
        // The desktop image is reloaded after the preference dialog's show returns, and the
        // project is then marked edited.
        new ProjectPreference(this).show();
        desktop.reloadImage();
        edited = true;
    }
    
    /**
     *  データをコピーする。
     */
    public void copy(){
        // Each edit command below goes to the selected editor and does nothing when none is
        // selected.
        if(getSelectedEditor() != null)
            getSelectedEditor().copy();
    }
    
    /**
     *  データをカットする。
     */
    public void cut(){
        if(getSelectedEditor() != null)
            getSelectedEditor().cut();
    }
    
    /**
     *  データをペーストする。
     */
    public void paste(){
        if(getSelectedEditor() != null)
            getSelectedEditor().paste();
    }
    
    /**
     *  データを削除する。
     */
    public void delete(){
        if(getSelectedEditor() != null)
            getSelectedEditor().delete();
    }
    
    /**
     *  アンドゥを行う。
     */
    public void undo(){
        if(getSelectedEditor() != null)
            getSelectedEditor().undo();
    }
    
    /**
     *  リドゥを行う。
     */
    public void redo(){
        if(getSelectedEditor() != null)
            getSelectedEditor().redo();
    }
    
    /**
     *  ファイルを保存する。
     */
    public void save(){
        // Without a save location the user picks one first; if that choice is cancelled nothing is
        // saved.
        if(file == null){
            // saveAs はファイルが選ばれると自らsaveを呼ぶ
            saveAs();
            return;
        }
        
        Editor editors[] = getEditors();
        // Editor contents are written on the calling thread before the project file, and each
        // editor is then marked as saved.
        for(int i = 0; i < editors.length; i++){
            editors[i].getEditorComponent().save();
            editors[i].saved();
        }
        
        // The project file is written on a separate thread, and edited is cleared only once that
        // write returns.
        Thread saveThread = new Thread(){
            public void run(){
                ProjectWriter.save(file, Project.this);
                edited = false;
            }
        };
        
        MainWindow.getMainWindow().addBlockExitThread(saveThread);
        saveThread.start();
    }
    
    /**
     *  名前を付けて保存する。
     */
    public void saveAs(){
        FileDialog dialog = new FileDialog(
            MainWindow.getMainWindow(),
            ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.saveProject"),
            FileDialog.SAVE
        );
        // The file name defaults to the project name plus .gtb; a null file after show means
        // cancel.
        dialog.setFile(this.getProjectName() + ".gtb");
        dialog.show();
        
        if(dialog.getFile() == null){
            return;
        }else{
            // The chosen location is stored before save, so save takes the write path instead of
            // coming back here.
            file = new File(dialog.getDirectory() + dialog.getFile());
            save();
        }
    }
    
    /**
     *  プロジェクトを閉じる。
     */
    public void close(){
        Editor editors[] = getEditors();
        // Any editor with unsaved changes, or the project's own flag, triggers the question.
        boolean ed = false;
        for(int i = 0; i < editors.length; i++){
            if(editors[i].isEdited())ed = true;
        }
        
        if(ed || edited){
            if(JOptionPane.showConfirmDialog(
                MainWindow.getMainWindow(),
                ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.notSaved"),
                ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project.closing")
                + getProjectName(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE
            ) == JOptionPane.YES_OPTION){
                // The project file write may still be running on its thread when close returns.
                save();
            }
        }
        
        // Editors are disposed whatever the answer was.
        for(int i = 0; i < editors.length; i++){
            editors[i].dispose();
        }
    }
    
    /**
     *  プロジェクトのルートを取得する。
     */
    public Root getRoot(){
        return root;
    }
    
    /**
     *  プリントを行う。
     */
    public void print(){
        
    }
    
    /**
     *  プロジェクト名が更新された時に通知を受け取るリスナーを登録する。
     *  @param listener プロジェクト名が更新された時に動くリスナー。
     */
    public void addNameUpdataListener(NameUpdataListener listener){
        // Registering the same listener twice has no effect; indexOf compares with equals.
        if(listeners.indexOf(listener) != -1)return;
        
        listeners.add(listener);
    }
    
    /**
     *  GB内部ウィンドウの操作に合わせて、メニューや表示の変更をするリスナー。
     */
    class WindowListener implements InternalFrameListener{
        
        /**
         *  ウィンドウがアクティブになった時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameActivated(InternalFrameEvent event){
            // The source is cast to Editor, which holds because this listener is attached only in
            // addEditor.
            JInternalFrame frame = (JInternalFrame)event.getSource();
            
            // Activation enables or disables the main window's edit menu for this editor and
            // installs the editor's own menu, or removes the editor menu when it has none.
            MainWindow.getMainWindow().setEditMenuEnabled(((Editor)frame).usingEditMenu());
            
            if(((Editor)frame).usingMenu() != null){
                MainWindow.getMainWindow().addEditorMenuItem(((Editor)frame).usingMenu());
            }else{
                MainWindow.getMainWindow().removeEditorMenuItem();
            }
        }
        
        /**
         *  ウィンドウがクローズした時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameClosed(InternalFrameEvent event){
        }
        
        /**
         *  ウィンドウがクローズされる時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameClosing(InternalFrameEvent event){
        }
        
        /**
         *  ウィンドウが非アクティブになった時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameDeactivated(InternalFrameEvent event){
        }
        
        /**
         *  ウィンドウが元の大きさに戻される時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameDeiconified(InternalFrameEvent event){
        }
        
        /**
         *  ウィンドウが小さくされる時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameIconified(InternalFrameEvent event){
        }
        
        /**
         *  ウィンドウが開かれた時に呼ばれる。
         *  @param event ウィンドウに関する情報。
         */
        public void internalFrameOpened(InternalFrameEvent event){
        }
        
    }
}

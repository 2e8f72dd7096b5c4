/*
 * A plugin that adds an Export item to the tools menu and writes every project file into a folder.
 * The menu action asks for a location with a save FileDialog and uses the chosen name as the
 * target folder. export() is also called directly by Build, which gives it a ProjectManager first.
 * Each file goes to the target plus the file's own subdirectory; a path that resolves outside the
 * target is refused and reported. A failure on one file is shown, and the remaining files are
 * still written.
 */
package jp.quadevex.gtibuilder.build;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.main.ProjectFile;
import jp.quadevex.gtibuilder.plugin.Plugin;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**************************************************************
    Export
        public
        
 **************************************************************
    Project書き出しサービス

 *************************************************************/
 
public class Export implements Plugin,ActionListener{
    /**
     * The single item returned by getJMenuItem; this object handles its clicks.
     */
    JMenuItem export = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Export.export"));
    private ProjectManager manager = null;

    /*************************************************
        Exportコンストラクタ
        
     ************************************************/    
    public Export(){
        this.export.addActionListener(this);
    }

    /*************************************************
        JMenuを返す
        
        @return JMenu
        
     ************************************************/    
    public JMenu getJMenu(){
        // No menu of its own; only the item from getJMenuItem is offered.
        return null;
    }

    /*************************************************
        JMenuItemを返す
        
        @return JMenuItem
        
     ************************************************/    
    public JMenuItem[] getJMenuItem(){
        // A new one-element array on each call, always holding the same item.
        JMenuItem[] item = new JMenuItem[1];
        item[0] = this.export;
        return item;
    }

    /*************************************************
        JMenuItemを追加するポイントを返す
        
        @return 追加するポイント
        
     ************************************************/    
    public int getMenuAddPoint(){
        return TOOLS_MENU;
    }

    /*************************************************
        プラグインの名前を返す
        
        @return プラグインの名前
        
     ************************************************/
    public String getPluginName(){
        return "Export";
    }

    /*************************************************
        プラグインのバージョンを返す
        
        @return プラグインのバージョン
        
     ************************************************/
    public String getPluginVersion(){
        return "Final";
    }
    
    /*************************************************
        ProjectManagerをProjectManagerからセットされる
        
        @param manager ProjectManager
        
     ************************************************/    
    public void setProjectManager(final ProjectManager manager){
        this.manager = manager;
    }
    
    /*************************************************
        イベント
        
        @param evt イベント
        
     ************************************************/    
    public void actionPerformed(final ActionEvent evt){
        FileDialog dialog = new FileDialog(MainWindow.getMainWindow(),"Export",FileDialog.SAVE);
        dialog.show();

        // The FileDialog is modal, and getFile() is null when the user cancels.
        if(dialog.getFile() == null){    //キャンセル
            return;
        }

        // The chosen file name becomes the folder that export() creates.
        File file = new File(dialog.getDirectory()+dialog.getFile());
        this.export(file);
    }

    /*************************************************
        ファイル群をディレクトリに書き込む。
        
        @param directory 出力先ディレクトリ
        
     ************************************************/    
    public void export(final File directory){
        // Creates the target and any missing parents; the result is not checked.
        directory.mkdirs();

        ProjectFile[] projectFiles = manager.getProject().getProjectFiles();
        for(int i = 0;projectFiles.length > i;i++){
            // Example: directory "com/foo" gives "/com/foo" on a '/' system; an empty directory
            // gives just the separator, so the file lands in the target root.
            String dir = File.separator+TextBuffer.replace(projectFiles[i].getDirectory(),"/",File.separator);
            File path = new File(directory.getAbsolutePath()+dir);
            
            File file = new File(path.getAbsolutePath()+File.separator+projectFiles[i].getFileName());

            try{
                // Checked before any folder or file is made, so a name that resolves outside the
                // target writes nothing and only reports an error.
                if(!isInsideDirectory(directory,file)){
                    throw new IOException("Invalid file path: "+file.getPath());
                }
                path.mkdirs();
                FileOutputStream os = new FileOutputStream(file);
                // closed also when the write fails
                try{
                    os.write(projectFiles[i].getData());
                }finally{
                    os.close();
                }
            }catch(IOException e){
                // Reported per file; the loop goes on with the next file.
                ErrorDialog.showError(e);
            }
        }
    }

    /*************************************************
        ファイルが出力先ディレクトリの中にあるかを返す。
        
     ************************************************/
    private static boolean isInsideDirectory(final File base,final File target) throws IOException{
        // Canonical paths resolve ".." and links before the comparison.
        String basePath = base.getCanonicalPath();
        if(!basePath.endsWith(File.separator)){
            // The trailing separator stops a sibling such as /out/App2/x from counting as inside
            // /out/App.
            basePath = basePath+File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /*************************************************
        ソースを閉じる
        
     ************************************************/
    public void closeProject(final Project project){
    }

    /*************************************************
        アプリケーションを終了する。
        
     ************************************************/
    public void exit(){
    }
}

/*
 * Adds a Build menu plugin whose four items build the open project, run it, build and then run it,
 * or edit its main class and extra class path. Each menu action runs on a new thread. build() asks
 * the Export plugin to copy every project file into <preference directory>/Build/<project name
 * with _ for spaces>. It then runs javac on the .java files not yet compiled and waits for the
 * OutputFrame's reader thread before marking the files compiled. exec() runs java on the main
 * class from that same folder without waiting. closeProject() and exit() delete one project's
 * folder or the whole Build folder. OutputFrame polls the process, shows its output, echoes keys
 * and sends a typed line to the process's standard input on Enter.
 */
package jp.quadevex.gtibuilder.build;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.main.ProjectFile;
import jp.quadevex.gtibuilder.plugin.Plugin;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**************************************************************
    Build
        public
        
 **************************************************************
    Buildサービス

 *************************************************************/

public class Build implements Plugin,ActionListener{
    /**
     * The order is fixed: 0 Build, 1 Run, 2 Build&Run, 3 preference dialog; actionPerformed
     * compares the event source against these slots.
     */
    JMenuItem[] menus = new JMenuItem[4];
    private JMenu menu = null;
    /**
     * Stays null until setProjectManager is called; build, exec and OutputFrame all read through
     * it.
     */
    ProjectManager manager = null;
    /**
     * Key in the project's information under which the extra class path is stored; BuildPreference
     * reads the same key to prefill its field.
     */
    public static final String CLASS_PATH = "CLASS_PATH";

    /*************************************************
        Buildコンストラクタ
        
     ************************************************/
    public Build(){
        menus[0] = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.Build"));
        menus[1] = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.Run"));
        menus[2] = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.Build&Run"));
        menus[3] = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.Build&Run_Preference"));

        // The menu title reuses the "Build.Build" text of the first item.
        menu = new JMenu(ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.Build"));
        menu.add(menus[0]);
        menu.add(menus[1]);
        menu.add(menus[2]);
        menu.add(menus[3]);

        menus[0].addActionListener(this);
        menus[1].addActionListener(this);
        menus[2].addActionListener(this);
        menus[3].addActionListener(this);
    }
    
    /*************************************************
        JMenuItemを返す
        
        @return JMenuItem
        
     ************************************************/    
    public JMenuItem[] getJMenuItem(){
        return menus;
    }

    /*************************************************
        JMenuItemを追加するポイントを返す
        
        @return 追加するポイント
        
     ************************************************/     
    public int getMenuAddPoint(){
        return NEW_MENU;
    }

    /*************************************************
        プラグインのメニューを返す
        
        @return プラグインのメニュー
        
     ************************************************/     
    public JMenu getJMenu(){
        return menu;
    }

    /*************************************************
        プラグインの名前を返す
        
        @return プラグインの名前
        
     ************************************************/
    public String getPluginName(){
        return "Build";
    }

    /*************************************************
        プラグインのバージョンを返す
        
        @return プラグインのバージョン
        
     ************************************************/
    public String getPluginVersion(){
        return "0.0";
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
        
        @param event イベント
        
     ************************************************/
    public void actionPerformed(final ActionEvent event){
        // build() blocks on join() until the compiler ends; doing that on the event dispatch
        // thread would freeze the Swing UI that shows its output.
        new Thread(){
            public void run(){
                if(event.getSource().equals(menus[0])){
                    build();
                }else if(event.getSource().equals(menus[1])){
                    exec();
                }else if(event.getSource().equals(menus[2])){
                    // Run follows only a true result, which also covers a build with nothing left
                    // to compile.
                    if(build()){
                        exec();
                    }
                }else if(event.getSource().equals(menus[3])){
                    // The dialog is modal, so show() returns only after it closes; closing it
                    // without OK still stores whatever the fields hold.
                    BuildPreference preference = new BuildPreference(manager.getProject());
                    preference.show();

                    manager.getProject().setMainClass(preference.getMainClass());
                    // The class path field starts with the stored value, so saving here keeps it
                    // unless the user changed it.
                    manager.getProject().setInfomation(CLASS_PATH,preference.getClassPath());
                }
            }
        }.start();
    }

    /*************************************************
        Project をbuildする。
        
     ************************************************/    
    public boolean build(){
        // No open project gives false, so Build&Run does not go on to run.
        if(manager.getProject() == null){
            return false;
        }

        // The plugin registered as "Export" must be an Export, or this cast throws. A disabled
        // Export got no ProjectManager from PluginManager, so it is handed this one.
        Export plugin = (Export)manager.getPluginManager().getPlugin("Export");
        plugin.setProjectManager(manager);

        // Example: project "My App" builds in <preference directory>/Build/My_App, the folder that
        // exec() runs from and closeProject() removes.
        File file = new File(
            UserPreferences.getPreferenceDirectory()
            +File.separator
            +"Build"
            +File.separator
            +TextBuffer.replace(manager.getProject().getProjectName()," ","_")
        );

        // Every project file is written, not just sources, and an earlier copy in the folder is
        // overwritten.
        plugin.export(file);

        ProjectFile[] files = manager.getProject().getProjectFiles();
        // javac is given its arguments as a list, one path each, so a path with a space in it
        // stays one argument; the output frame shows them joined with spaces.
        List<String> command = new Vector<String>(Arrays.asList(new String[]{"javac", "-encoding", "UTF-8", "-classpath", getClassPath(file)}));
        // Counts the sources handed to javac; zero means there is nothing to do.
        int compiling = 0;
        for(int i = 0;files.length > i;i++){
            // Only files whose type extension is exactly "java" go to the compiler.
            if(!files[i].getFileType().getExtension().equals("java")){
                continue;
            }

            // Sources compiled earlier are left out; their class files stay in the build folder
            // from the previous build.
            if(files[i].isCompiled()){
                continue;
            }
            
            // An empty or null directory puts the file in the folder root; otherwise, for example,
            // "com/foo" with Main.java becomes <build>/com/foo/Main.java with the platform
            // separator.
            if("".equals(files[i].getDirectory()) || files[i].getDirectory() == null){
                command.add(
                    file.getAbsolutePath()
                    +File.separator
                    +files[i].getFileName()
                );
            }else{
                command.add(
                    file.getAbsolutePath()
                    +File.separator
                    +TextBuffer.replace(files[i].getDirectory(),"/",File.separator)
                    +File.separator
                    +files[i].getFileName()
                );
            }

            compiling++;
        }

        // Returns true without starting javac, so Build&Run runs the existing classes.
        if(compiling == 0){
            return true;
        }
        
        try{
            // With no -d option javac writes each class next to its source, so the build folder is
            // also the class path root for exec(). Its errors come in the output stream, so
            // many error lines cannot fill a pipe that nobody reads yet.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The frame starts its reader thread and registers itself with the window manager in
            // its constructor.
            OutputFrame frame = new OutputFrame(
                this,
                process,
                ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.Build"),
                String.join(" ", command)
            );
            manager.getProject().addInternalFrame(frame);
            frame.setVisible(true);

            // Waiting for the reader thread guarantees stop is set, so isSucceed below does not
            // throw.
            frame.getThread().join();
                
            if(frame.isSucceed()){
                // On success every project file is marked compiled, including the skipped and
                // non-Java ones.
                for(int i = 0;files.length > i;i++){
                    files[i].compiled();
                }
            }
            
            // True only when javac exited with 0.
            return frame.isSucceed();
        }catch(IOException e){
            ErrorDialog.showError(e);
        }catch(Exception e){
            ErrorDialog.showError(e);
        }

        // Reached after any exception, such as a failed process start or an interrupted join, once
        // it has been shown.
        return false;
    }

    /*************************************************
        ビルドフォルダのクラスパスを返す。
        
        @param file ビルドフォルダ
        @return クラスパス
        
     ************************************************/
    private String getClassPath(final File file){
        // Example: folder /p/Build/My_App with stored "lib/a.jar" gives
        // "/p/Build/My_App:lib/a.jar" where the path separator is ':'; a null or empty value gives
        // the folder alone.
        if(manager.getProject().getInfomation(CLASS_PATH) != null
            && !manager.getProject().getInfomation(CLASS_PATH).equals("")){
            return file.getAbsolutePath()+File.pathSeparator+manager.getProject().getInfomation(CLASS_PATH);
        }
        return file.getAbsolutePath();
    }

    /*************************************************
        buildしたソースを実行
        
     ************************************************/
    public void exec(){
        if(manager.getProject() == null){
            return;
        }

        // Must match the path built in build() and closeProject(), or Run looks in a folder the
        // build never wrote.
        File file = new File(
            UserPreferences.getPreferenceDirectory()
            +File.separator
            +"Build"
            +File.separator
            +TextBuffer.replace(manager.getProject().getProjectName()," ","_")
        );

        // Runs only after a build has created the folder; the message is anchored on the
        // project's desktop.
        if(!file.exists()){
            JOptionPane.showInternalMessageDialog(//buildしてない
                manager.getProject().getDesktop(),
                ResourceBundle.getBundle("jp/quadevex/gtibuilder/build/Bundle").getString("Build.This_project_is_not_compiled.")
            );
            return;
        }

        // Example: java -classpath /home/u/.gtibuilder/0.3/Build/My_App com.foo.Main. The
        // stored extra class path is added as build() adds it.
        String[] command = {"java", "-classpath", getClassPath(file), manager.getProject().getMainClass()};
        try{
            // As in build(), the arguments go as a list and the errors come with the output.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // exec() does not wait; the frame's thread keeps showing output after this method
            // returns.
            OutputFrame frame = new OutputFrame(
                this,
                process,
                "Run",
                String.join(" ", command)
            );
            manager.getProject().addInternalFrame(frame);
            frame.setVisible(true);
        }catch(IOException e){
            ErrorDialog.showError(e);
        }catch(Exception e){
            ErrorDialog.showError(e);
        }
    }

    /*************************************************
        ソースを閉じる
        
     ************************************************/
    public void closeProject(final Project project){
        // Deletes only this project's build output; other projects' folders stay.
        deleteDirectory(
            new File(
                UserPreferences.getPreferenceDirectory()
                +File.separator
                +"Build"
                +File.separator
                +TextBuffer.replace(project.getProjectName()," ","_")
            )
        );
    }

    /*************************************************
        アプリケーションを終了する。
        
     ************************************************/
    public void exit(){
        // Deletes the whole Build folder, the output of every project.
        deleteDirectory(
            new File(
                UserPreferences.getPreferenceDirectory()
                +File.separator
                +"Build"
            )
        );
    }

    /*************************************************
        ディレクトリを削除する。
        
        @param dir
        
     ************************************************/
    protected void deleteDirectory(final File dir){
        // Depth first, because File.delete removes a directory only once it is empty; results of
        // delete are not checked.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                deleteDirectory(new File(dir, children[i]));
            }
        }

        dir.delete();
    }

    /**
     * 出力用フレームクラス。
     */
    static class OutputFrame extends JInternalFrame implements Runnable,KeyListener,InternalFrameListener{
        /**
         * sbr reads the process's standard output, ebr its standard error and out writes to its
         * standard input. build() and exec() send the errors into the output, so ebr stays empty.
         */
        BufferedReader sbr;
        BufferedReader ebr;
        PrintWriter out;
        JTextArea ta;
        /**
         * Set by run() once the process has exited; after that keyPressed ignores keys and
         * isSucceed may be called.
         */
        boolean stop;
        /**
         * Stays false unless the exit value is 0.
         */
        boolean succeed;
        Process process;
        Thread thread;
        /**
         * Characters typed since the frame opened; Enter writes the whole buffer to the process.
         */
        StringBuffer buff;
        private final Build build;

        /*************************************************
            出力用フレームコンストラクタ
            
            @param build
            @param process
            @param title
            @param commandLine
            
         ************************************************/
        public OutputFrame(final Build build,final Process process,final String title,final String commandLine){
            // Title, then resizable, closable, maximizable and iconifiable all enabled.
            super(title,true,true,true,true);
            this.build = build;

            buff = new StringBuffer();
            
            sbr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            ebr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            out = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
            // The output area opens with the command line shown.
            ta = new JTextArea(commandLine+"\n");
            this.getContentPane().add(new JScrollPane(ta));
            this.thread = new Thread(this);
            this.process = process;
            setBounds(0,0,300,200);
            // Not editable, so keys never change the text directly; keyPressed adds the accepted
            // characters itself.
            ta.setEditable(false);
            ta.addKeyListener(this);
            // internalFrameClosed ends a process that still runs
            this.addInternalFrameListener(this);
            // The reader thread starts before the frame is added, so early output is not missed.
            thread.start();
            build.manager.getWindowManager().addWindow(this,build.manager.getProject());
        }
        
        /*************************************************
            Threadを返す
            
         ************************************************/
        public Thread getThread(){
            return thread;
        }

        /*************************************************
            成功したかどうかを返す。
            
            @return buildが成功したかどうか
            
         ************************************************/
        public boolean isSucceed() throws IllegalThreadStateException{
            // Callers must first wait for the thread from getThread(), as build() does, or this
            // throws.
            if(!stop){
                throw new IllegalThreadStateException();
            }
            return succeed;
        }

        /*************************************************
            runメソッド
            
         ************************************************/
        public void run(){
            // Each pass polls exitValue(), which throws IllegalThreadStateException while the
            // process still runs.
            while(!stop){
                try{
                    boolean fin = false;
                    try{process.exitValue();fin = true;}catch(IllegalThreadStateException e){fin = false;}
                    if(!fin){
                        String s = "";
                        // readLine() blocks until a line or end of stream. build() and exec()
                        // send standard error into standard output, so ebr ends at once. append
                        // adds to the text in one step, so lines typed meanwhile are kept.
                        while(((s = sbr.readLine()) != null)){
                            ta.append(s+"\n");
                        }
                        
                        String e = "";
                        while(((e = ebr.readLine()) != null)){
                            ta.append(e+"\n");
                        }
                    }else{
                        // Once the process has ended, all three streams are closed and stop ends
                        // the loop.
                        sbr.close();
                        ebr.close();
                        out.close();
                        stop = true;
                    }
                }catch(IOException e){
                    // Closing the frame destroys the process and closes its streams, so a read
                    // that fails then is no error.
                    if(!isClosed())ErrorDialog.showError(e);
                }
                // A 100 ms pause between polls keeps the loop from spinning.
                try{
                    Thread.sleep(100);
                    Thread.yield();Thread.yield();Thread.yield();Thread.yield();
                }catch(InterruptedException e){
                }
            }

            // Example: javac reporting errors usually exits with 1, so the text ends "Done. 1" and
            // succeed stays false.
            if(process.exitValue() == 0){    //正常
                ta.setText(ta.getText()+"Done. "+process.exitValue());
                succeed = true;
            }else{
                ta.setText(ta.getText()+"Done. "+process.exitValue());
            }
        }

        /*************************************************
            キーが押された。
         ************************************************/
        public void keyPressed(KeyEvent e){
            if(stop){
                return;
            }

            // Backspace removes one character from the buffer and from the end of the text, and
            // only while the buffer is non-empty, so process output before it cannot be erased.
            if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE && buff.length() != 0){
                buff = new StringBuffer(buff.substring(0,buff.length()-1));
                ta.setText(ta.getText().substring(0,ta.getText().length()-1));
            }

            // The key code decides whether a key counts; the character added is getKeyChar, so
            // Shift with A adds 'A'; keys outside this list add nothing.
            if(e.getKeyCode() == KeyEvent.VK_0
                || e.getKeyCode() == KeyEvent.VK_1
                || e.getKeyCode() == KeyEvent.VK_2
                || e.getKeyCode() == KeyEvent.VK_3
                || e.getKeyCode() == KeyEvent.VK_4
                || e.getKeyCode() == KeyEvent.VK_5
                || e.getKeyCode() == KeyEvent.VK_6
                || e.getKeyCode() == KeyEvent.VK_7
                || e.getKeyCode() == KeyEvent.VK_8
                || e.getKeyCode() == KeyEvent.VK_9
                
                || e.getKeyCode() == KeyEvent.VK_A
                || e.getKeyCode() == KeyEvent.VK_B
                || e.getKeyCode() == KeyEvent.VK_C
                || e.getKeyCode() == KeyEvent.VK_D
                || e.getKeyCode() == KeyEvent.VK_E
                || e.getKeyCode() == KeyEvent.VK_F
                || e.getKeyCode() == KeyEvent.VK_G
                || e.getKeyCode() == KeyEvent.VK_H
                || e.getKeyCode() == KeyEvent.VK_I
                || e.getKeyCode() == KeyEvent.VK_J
                || e.getKeyCode() == KeyEvent.VK_K
                || e.getKeyCode() == KeyEvent.VK_L
                || e.getKeyCode() == KeyEvent.VK_M
                || e.getKeyCode() == KeyEvent.VK_N
                || e.getKeyCode() == KeyEvent.VK_O
                || e.getKeyCode() == KeyEvent.VK_P
                || e.getKeyCode() == KeyEvent.VK_Q
                || e.getKeyCode() == KeyEvent.VK_R
                || e.getKeyCode() == KeyEvent.VK_S
                || e.getKeyCode() == KeyEvent.VK_T
                || e.getKeyCode() == KeyEvent.VK_U
                || e.getKeyCode() == KeyEvent.VK_V
                || e.getKeyCode() == KeyEvent.VK_W
                || e.getKeyCode() == KeyEvent.VK_X
                || e.getKeyCode() == KeyEvent.VK_Y
                || e.getKeyCode() == KeyEvent.VK_Z
                
                || e.getKeyCode() == KeyEvent.VK_NUMPAD0
                || e.getKeyCode() == KeyEvent.VK_NUMPAD1
                || e.getKeyCode() == KeyEvent.VK_NUMPAD2
                || e.getKeyCode() == KeyEvent.VK_NUMPAD3
                || e.getKeyCode() == KeyEvent.VK_NUMPAD4
                || e.getKeyCode() == KeyEvent.VK_NUMPAD5
                || e.getKeyCode() == KeyEvent.VK_NUMPAD6
                || e.getKeyCode() == KeyEvent.VK_NUMPAD7
                || e.getKeyCode() == KeyEvent.VK_NUMPAD8
                || e.getKeyCode() == KeyEvent.VK_NUMPAD9
                
                ||  e.getKeyCode() == KeyEvent.VK_EQUALS            //イコール=
                ||  e.getKeyCode() == KeyEvent.VK_MINUS             //マイナス-
                ||  e.getKeyCode() == KeyEvent.VK_AT                /*アットマーク@*/
                ||  e.getKeyCode() == KeyEvent.VK_COLON             /*コロン:*/
                ||  e.getKeyCode() == KeyEvent.VK_COMMA             //カンマ,
                ||  e.getKeyCode() == KeyEvent.VK_CIRCUMFLEX        //^
                ||  e.getKeyCode() == KeyEvent.VK_DOLLAR            //$
                ||  e.getKeyCode() == KeyEvent.VK_ENTER             //改行
                ||  e.getKeyCode() == KeyEvent.VK_EURO_SIGN
                ||  e.getKeyCode() == KeyEvent.VK_EXCLAMATION_MARK  //!
                ||  e.getKeyCode() == KeyEvent.VK_NUMBER_SIGN       //#
                ||  e.getKeyCode() == KeyEvent.VK_PERIOD            /*ドット.*/
                ||  e.getKeyCode() == KeyEvent.VK_PLUS              //+
                ||  e.getKeyCode() == KeyEvent.VK_RIGHT_PARENTHESIS //)
                ||  e.getKeyCode() == KeyEvent.VK_SEMICOLON         /*セミコロン;*/
                ||  e.getKeyCode() == KeyEvent.VK_SLASH             //スラッシュ/
                
                || e.getKeyCode() == KeyEvent.VK_SPACE
                || e.getKeyCode() == KeyEvent.VK_TAB
                || e.getKeyCode() == KeyEvent.VK_UNDERSCORE
            ){
                buff.append(e.getKeyChar());
                ta.append(String.valueOf(e.getKeyChar()));

                // Enter's key character is '\n', so the buffer is written ending in a newline and
                // flushed so the process reads it at once.
                if(e.getKeyChar() == '\n'){
                    out.print(buff.toString());
                    out.flush();
                }
            }
        }

        /*************************************************
            キーがリリースされた。
         ************************************************/
        public void keyReleased(KeyEvent e){
        }

        /*************************************************
            キーがタイプされた。
            
         ************************************************/
        public void keyTyped(KeyEvent e){
        }

        /*************************************************
            フレームがアクティブになった。
         ************************************************/
        public void internalFrameActivated(InternalFrameEvent e){}

        /*************************************************
            フレームが閉じた。
         ************************************************/
        public void internalFrameClosed(InternalFrameEvent e){
            // An already finished process has nothing left to destroy.
            if(!stop){
                process.destroy();
            }
        }

        /*************************************************
            フレームを閉じようとした。
         ************************************************/
        public void internalFrameClosing(InternalFrameEvent e){}

        /*************************************************
            フレームが非アクティブ化された。
         ************************************************/
        public void internalFrameDeactivated(InternalFrameEvent e){}

        /*************************************************
            フレームのアイコン化を解除した。
         ************************************************/
        public void internalFrameDeiconified(InternalFrameEvent e){}

        /*************************************************
            フレームをアイコン化した。
         ************************************************/
        public void internalFrameIconified(InternalFrameEvent e){}

        /*************************************************
            フレームを開いた。
         ************************************************/
        public void internalFrameOpened(InternalFrameEvent e){}
    }
}

/*
 * Starts the application only on Mac OS X or classic Mac OS and exits with status -1 on any other
 * system. On a Mac it sets the menu-bar and about-name system properties, then runs
 * jp.quadevex.gtibuilder.main.Main.main on a thread in a Group, so uncaught exceptions from that
 * thread end up in ErrorDialog. After that call returns, the same thread registers a Main instance
 * as the MRJ quit and about handler. A quit request runs the project manager's exit check on the
 * event thread and exits only when that check passes.
 */
import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import javax.swing.SwingUtilities;

import jp.quadevex.gtibuilder.main.Help;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.util.ErrorDialog;

public class Main implements MRJQuitHandler, MRJAboutHandler{
    /**
     * メインメソッド
     */
    public static void main(final java.lang.String[] args) {
        // "Mac OS X" is tested first because "Mac OS" is a prefix of it and would also match.
        if(System.getProperty("os.name").startsWith("Mac OS X")){
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.showGrowBox","true");
            System.setProperty("com.apple.mrj.application.live-resize","true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name","GTI Builder");
            System.out.println("GTI Builder for Mac OS X\nJava Version "+System.getProperty("java.vm.version"));
            System.out.println("This software is made for Mac OS X.If you use other system,please run jp.quadevex.gtibuilder.main.Main");
        }else
        if(System.getProperty("os.name").startsWith("Mac OS")){
            System.out.println("GTI Builder for "+System.getProperty("os.name")+"\nUser Home Path "+System.getProperty("user.home"));
            System.out.println("This software is made for Mac OS Classic.If you use other system,please run jp.quadevex.gtibuilder.main.Main");
        }else{
            System.err.println("This software is made for Mac OS X/Classic.If you use other system,please run jp.quadevex.gtibuilder.main.Main");
            System.exit(-1);
        }
        
        new Thread(
            new Group("Main Threads"),
            "Main"
        ){
            public void run(){
                jp.quadevex.gtibuilder.main.Main.main(args);
                
                Main main = new Main();
                // Registration happens after the application's own main returns, so the window
                // that handleQuit and handleAbout use already exists.
                MRJApplicationUtils.registerQuitHandler(main);
                MRJApplicationUtils.registerAboutHandler(main);
            }
        }.start();
                
        try{Thread.sleep(10000);}catch(Exception e){};
    }
    
    /**
     * MRJQuitHandler
     */
    public void handleQuit() throws IllegalStateException{
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                // exit() on the project manager decides; compelToExit runs only when it returns
                // true.
                if(MainWindow.getMainWindow().getProjectManager().exit()){
                    MainWindow.getMainWindow().compelToExit();
                }
            }
        });
        
        // Throwing tells MRJ that the quit is not done here; the application ends only through
        // compelToExit above.
        throw new IllegalStateException("Quit Pending User Confirmation");
    }

    /**
     * MRJAboutHandler
     */
    public void handleAbout(){
        new Help(MainWindow.getMainWindow(),true).show();
    }
    
    /**
     * Threads created without a group join their creator's group, so threads started from Main
     * report here too.
     */
    static class Group extends ThreadGroup{
        public Group(String name){
            super(name);
        }
        
        public void uncaughtException(Thread thread, Throwable t){
            ErrorDialog.showError(t);
        }
    }
}

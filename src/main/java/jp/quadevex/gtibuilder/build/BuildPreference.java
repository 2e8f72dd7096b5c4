/*
 * A modal dialog that edits a project's main class and extra class path. The constructor fills
 * both text fields from the project, using Build.CLASS_PATH for the class path, then sizes and
 * centres the dialog. OK or the window close button hides and disposes it, which ends the modal
 * show(). The caller then reads the field text through getMainClass and getClassPath.
 */
package jp.quadevex.gtibuilder.build;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;

/************************************************************
    BuildPreference
        public class
    
 ***********************************************************
    Build&Run Preference

 ***********************************************************/

public class BuildPreference extends JDialog {

    /******************************************************
        コンポーネント
    
     *****************************************************/
    private JPanel Main;
    /**
     * Main stacks the mainClass row above the classPath row; each row is a label to the west and a
     * field in the centre.
     */
    private JPanel buttons;
    private JPanel classPath;
    private JPanel mainClass;
    private JLabel lMainClass;
    private JTextField fMainClass;
    private JLabel lClassPath;
    private JTextField fClassPath;
    private JButton ok;

    /******************************************************
        BuildPreferenceコンストラクタ
    
        
     *****************************************************/
    public BuildPreference(final Project project) {
        // Modal, so show() blocks its caller until the dialog closes; Build reads the fields only
        // after that.
        super(MainWindow.getMainWindow(),true);
        
        setTitle("Build Preference");
        initComponents();
        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);
        
        // The stored main class and class path are prefilled.
        if(project.getMainClass() != null){
            this.fMainClass.setText(project.getMainClass());
        }
        // The same key Build uses in getClassPath, so the prefilled text is what the next build
        // adds to the class path.
        if(project.getInfomation(Build.CLASS_PATH) != null){
            this.fClassPath.setText(project.getInfomation(Build.CLASS_PATH));
        }
        
        // Width is fixed at 300 while the height from pack() in initComponents is kept.
        this.setSize(300,this.getSize().height);
        Toolkit kit = this.getToolkit();
        // Centred on screen; for example a 1280x800 screen and a 300x120 dialog give (490,340).
        this.setLocation((kit.getScreenSize().width - this.getSize().width)/2,(kit.getScreenSize().height - this.getSize().height)/2);
    }

    /*************************************************************
        コンポーネントの初期化
        MainClassとClassPathのパネルを生成。
        OKのボタンのみ。
        
     ************************************************************/
    private void initComponents() {//GEN-BEGIN:initComponents
        this.Main = new JPanel();
        this.mainClass = new JPanel();
        this.lMainClass = new JLabel();
        this.fMainClass = new JTextField();
        this.classPath = new JPanel();
        this.lClassPath = new JLabel();
        this.fClassPath = new JTextField();
        this.buttons = new JPanel();
        this.ok = new JButton();

        // Closing the window also disposes it and ends show(); the fields keep their text for the
        // getters.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        this.Main.setLayout(new BoxLayout(this.Main,BoxLayout.Y_AXIS));

        this.mainClass.setLayout(new BorderLayout());
        this.mainClass.add(this.lMainClass,BorderLayout.WEST);
        this.lMainClass.setText("Main Class");
        // Minimum size keeps the main class field from shrinking below 90x22.
        this.fMainClass.setMinimumSize(new Dimension(90,22));
        this.mainClass.add(this.fMainClass, BorderLayout.CENTER);
        this.Main.add(this.mainClass);

        this.classPath.setLayout(new BorderLayout());
        this.classPath.add(this.lClassPath,BorderLayout.WEST);
        this.lClassPath.setText("Class Path");
        this.fClassPath.setBackground(UIManager.getDefaults().getColor("TextField.background"));
        this.classPath.add(this.fClassPath,BorderLayout.CENTER);
        this.Main.add(this.classPath);

        this.getContentPane().add(this.Main,BorderLayout.CENTER);
        
        // The OK label comes from the main bundle, not the build bundle.
        this.ok.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.ok"));
        this.ok.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    close(evt);
                }
            }
        );
        buttons.add(this.ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack() sizes the dialog from its contents; the constructor then overrides only the
        // width.
        this.pack();
    }//GEN-END:initComponents

    /*************************************************
        ダイアログを閉じる
        
        @param evt
        
     ************************************************/
    private void close(ActionEvent evt) {
        this.hide();
        this.dispose();
    }
    
    /*************************************************
        メインクラスを返す。
        
        @return MainClass
        
     ************************************************/
    public String getMainClass(){
        // Returned as typed, without trimming; Build stores it and passes it to java as the class
        // to run.
        return this.fMainClass.getText();
    }

    /*************************************************
        ClassPathを返す。
        
     ************************************************/    
    public String getClassPath(){
        // Also returned as typed; an empty string means Build adds no extra class path.
        return this.fClassPath.getText();
    }
    
}

/*
 * Asks for a file name and a repository directory in a modal dialog over the main window. The
 * constructor lays out two labelled text fields above an OK/Cancel row, prefills the name from its
 * argument and centers the window on the screen. The entered text is gathered into a StringArray
 * under the NAME and DIRECTORY keys only when getMap is called.
 */
package jp.quadevex.gtibuilder.project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.FieldLayout;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 *  ファイル追加ダイアログ。
 *
 */
public class AddFileDialog extends JDialog{
    
    /** ファイル追加ダイアログのMapキー。ファイル名。 */
    public static final String NAME = "NAME";
    
    /** ファイル追加ダイアログのMapキー。リポジトリ上でのディレクトリ。 */
    public static final String DIRECTORY = "DIRECTORY";
    
    /** StringArray オブジェクト。 */
    StringArray map = new StringArray();
    
    /** 親ダイアログ。 */
    Component owner;
    
    /** Box オブジェクト。 */
    Box contentBox = new Box(BoxLayout.Y_AXIS);
    
    /** ファイル名を入力するパネル。 */
    JPanel nameBox = new JPanel();
    
    /** ディレクトリを入力するパネル。 */
    JPanel directoryBox = new JPanel();
    
    /** Box オブジェクト。 */
    Box buttonBox = new Box(BoxLayout.X_AXIS);
    
    /** ファイル名。 */
    JTextField name = new JTextField();
    
    /** ディレクトリ名。 */
    JTextField pack = new JTextField();
    
    /** OKボタン。 */
    JButton ok = new JButton();
    
    /** キャンセルボタン。 */
    JButton cancel = new JButton();
    
    /** パネル。 */
    JPanel mother = new JPanel();
    
    /** OKボタンで閉じられたか。 */
    boolean okPushed = false;
    
    /**
     *  コンストラクタ。
     *  @param fileName 追加するファイルの名前。
     */
    public AddFileDialog(String fileName){
        // The second argument makes the dialog modal, so a caller's show() blocks until OK or
        // Cancel hides the window.
        super(MainWindow.getMainWindow(), true);
        
        super.setTitle("Add File");
        ResourceBundle bundle = null;
        
        // If the bundle cannot be found, the error is shown and the constructor returns here,
        // before any field, button or listener has been added.
        try{
            bundle = ResourceBundle.getBundle(
                "jp.quadevex.gtibuilder.main.Bundle");
        }catch(MissingResourceException ex){
            ErrorDialog.showError(ex);
            return;
        }
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentBox, BorderLayout.CENTER);
        contentBox.add(nameBox);
        contentBox.add(directoryBox);
        // Each row gives its label the HEADLINE constraint and its text field the CONTENT
        // constraint of FieldLayout.
        nameBox.setLayout(new FieldLayout());
        nameBox.add("HEADLINE", new JLabel("Name : "));
        nameBox.add("CONTENT", name);
        directoryBox.setLayout(new FieldLayout());
        directoryBox.add("HEADLINE", new JLabel("Directory : "));
        directoryBox.add("CONTENT", pack);
        getContentPane().add(mother, BorderLayout.SOUTH);
        mother.setLayout(new FlowLayout());
        
        ok.setText(bundle.getString("All.ok"));
        cancel.setText(bundle.getString("All.cancel"));
        
        mother.add(ok);
        mother.add(cancel);
        
        name.setText(fileName);
        
        // With OK as the root pane's default button, pressing Enter in either text field acts as
        // OK.
        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);
        
        // OK and Cancel hide and dispose the dialog. The caller reads the entered values
        // afterwards through getMap, when isOkPushed says OK closed it.
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The flag is set before dispose, so a window-closed handler already reads it as
                // true.
                okPushed = true;
                setVisible(false);
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setVisible(false);
                dispose();
            }
        });
        
        // 画面のサイズをスクリーンから取得し、その中央に設定する
        Toolkit tool =   this.getToolkit();
        // pack computes the preferred height, then the width is fixed at 300 and the window
        // centered; on a 1920×1080 screen a 300×120 dialog lands at (810, 480).
        pack();
        setSize(300, getSize().height);
        setLocation(
            (tool.getScreenSize().width - this.getSize().width)/2,
            (tool.getScreenSize().height - this.getSize().height)/2
        );
    }
    
    /**
     *  OKボタンで閉じられたかを取得する。
     *  @return OKならtrue、キャンセルならfalse。
     */
    public boolean isOkPushed(){
        return okPushed;
    }
    
    /**
     *  Mapデータを取得する。
     *  @return Mapデータ。
     */
    public StringArray getMap(){
        // The text fields are read at call time, so their values are still available after
        // dispose; each call adds both entries to the same map field again.
        map.add(NAME, name.getText());
        map.add(DIRECTORY, pack.getText());
        
        return map;
    }
}

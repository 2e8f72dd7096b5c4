/*
 * Shows a small palette-style internal frame that searches a shared text pane forwards or
 * backwards and replaces matches, switching between a find layout and a replace layout.
 * initComponents builds both layouts once; the constructor and setType attach one pair to the
 * content pane and pick its default button. The offset of the last match lives in index: each
 * button handler seeds it from the selection start, and nextFind and previousFind search past it,
 * select the match and wrap around once before reporting that nothing was found. Update events
 * from the editor keep the file name in the title, and closing removes the project's sheet and
 * hides the frame.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.util.TextBuffer;

public class TextFind extends javax.swing.JInternalFrame implements EditorUpdataListener{

    /**
     * Any other value given to the constructor or setType selects the FIND layout.
     */
    public static final int FIND = 1;
    public static final int REPLACE = 2;

    /**
     * -1 only until the constructor stores FIND or REPLACE.
     */
    private int type_ = -1;

    private JTextPane tpane = null;
    private JScrollPane scroll = null;
    private JInternalFrame iframe = null;

    private Project project = null;
    private EditorComponent ecomp = null;
    /**
     * Offset of the last match, or the point a search starts from; each search reads and
     * overwrites it, and -1 means no match.
     */
    private int index = -1;

    public TextFind(int type, JTextPane tpane, JScrollPane scroll, EditorComponent ecomp, Project project) {
        // Arguments after the title: not resizable, closable, not maximizable, not iconifiable.
        super(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find_Panel"), false, true, false, false);
        this.putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
        this.tpane = tpane;
        this.scroll = scroll;
        // The buttons are created here, so marking them default-capable must come after this call.
        initComponents();
        rNext.setDefaultCapable(true);
        bNext.setDefaultCapable(true);
        
        this.project = project;
        this.ecomp = ecomp;
        // Listening to the editor lets updataEditor keep the title in step with the file's name.
        this.ecomp.addEditorUpdataListener(this);
        // ecomp.getFile() must already be non-null, because its name goes into the title.
        this.setTitle(ecomp.getFile().getName()+" "+ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find_Panel"));
        if(type == REPLACE){
            this.getContentPane().add(replace, BorderLayout.CENTER);
            this.getContentPane().add(replaceButtons, BorderLayout.SOUTH);
            this.getRootPane().setDefaultButton(rNext);
            type_ = REPLACE;
        }else{
            this.getContentPane().add(find, BorderLayout.CENTER);
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            this.getRootPane().setDefaultButton(bNext);
            type_ = FIND;
        }
        
        // Sizes the frame to whichever layout was just attached.
        this.pack();
        // Closing hides rather than disposes, so TextEditor can show this same instance again.
        this.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    }   

    public void setType(int type){
        // Asking for the current mode returns at once, leaving the attached panels as they are.
        if(type == type_)return;
        if(type_ == REPLACE){
            // JInternalFrame.remove forwards to the content pane, where these panels were added.
            this.remove(replace);
            this.remove(replaceButtons);
        }else{
            this.remove(find);
            this.remove(buttonPanel);
        }
        if(type == REPLACE){
            this.getContentPane().add(replace, BorderLayout.CENTER);
            this.getContentPane().add(replaceButtons, BorderLayout.SOUTH);
            this.getRootPane().setDefaultButton(rNext);
            type_ = REPLACE;
        }else{
            this.getContentPane().add(find, BorderLayout.CENTER);
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);            
            this.getRootPane().setDefaultButton(bNext);
            type_ = FIND;
        }
    }

    public int getType(){
        return type_;
    }

    public void nextFind(){
        // Offsets found in this string are used directly as selection offsets in tpane.
        String before = TextBuffer.replace(tpane.getText(),"\r","");//検索前の文字列
        String find = null;
        if(type_ == REPLACE){
            find = pfFind.getText();
        }else{
            find = fFind.getText();
        }

        // Empty search text returns with no dialog and index untouched.
        if(find.length() == 0)return;
        // The search begins one past index: from 0 when index is -1, or just past the previous
        // match when index holds it.
        index = before.indexOf(find, index+1);

        if(index != -1){
            tpane.setSelectionStart(index);
            tpane.setSelectionEnd(index + find.length());
            tpane.requestFocus();
        }else{
            // After a miss index is -1, so the second search starts at 0 and wraps around to the
            // top. For "abcab" and "ab" with index 3, the first search from 4 misses and the retry
            // finds 0.
            String retry = null;
            
            if(type_ == REPLACE){
                retry = pfFind.getText();
            }else{
                retry = fFind.getText();
            }
            
            index = before.indexOf(retry, index+1);

            if(index != -1){
                tpane.setSelectionStart(index);
                tpane.setSelectionEnd(index + retry.length());
                tpane.requestFocus();
            }else{
                // The message puts the search text between two bundle strings and shows it under
                // the Find title.
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Not_Found1")+retry+ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Not_Found2"), ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    public void previousFind(){
        String before = TextBuffer.replace(tpane.getText(),"\r","");//検索前の文字列
        String find = null;
        if(type_ == REPLACE){
            find = pfFind.getText();
        }else{
            find = fFind.getText();
        }
        
        // Searching back from index-1 skips a match starting exactly at index. For "abcab" and
        // "ab" with index 3 this finds 0.
        index = before.lastIndexOf(find, index-1);

        if(index != -1){
            tpane.setSelectionStart(index);
            tpane.setSelectionEnd(index + find.length());
            tpane.requestFocus();
        }else{
            // Wraps to the end: with index at the text length, the retry searches back from the
            // last character. For "abcab" and "ab" with index 0 the first search misses and the
            // retry finds 3.
            index = before.length();
            String retry = null;
            
            if(type_ == REPLACE){
                retry = pfFind.getText();
            }else{
                retry = fFind.getText();
            }
            
            index = before.lastIndexOf(retry, index-1);

            if(index != -1){
                tpane.setSelectionStart(index);
                tpane.setSelectionEnd(index + retry.length());
                tpane.requestFocus();
            }else{
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Not_Found_\"")+retry+ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("\"."), ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    public void setInternalFrame(JInternalFrame iframe){
        this.iframe = iframe;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds both layouts once; the constructor and setType only choose which pair is
        // attached.
        find = new JPanel();
        lFind = new JLabel();
        fFind = new JTextField();
        replace = new JPanel();
        prFind = new JPanel();
        plFind = new JLabel();
        pfFind = new JTextField();
        prReplace = new JPanel();
        plReplace = new JLabel();
        pfReplace = new JTextField();
        replaceButtons = new JPanel();
        rFind = new JButton();
        rNext = new JButton();
        rAll = new JButton();
        buttonPanel = new JPanel();
        bNext = new JButton();
        bPrevious = new JButton();

        find.setLayout(new FlowLayout(FlowLayout.LEFT));

        lFind.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find_Text"));
        find.add(lFind);

        fFind.setColumns(10);
        find.add(fFind);

        // The replace panel stacks its find row above its replace row.
        replace.setLayout(new BoxLayout(replace, BoxLayout.Y_AXIS));

        prFind.setLayout(new FlowLayout(FlowLayout.LEFT));

        plFind.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find_Text"));
        prFind.add(plFind);

        pfFind.setColumns(10);
        prFind.add(pfFind);

        replace.add(prFind);

        prReplace.setLayout(new FlowLayout(FlowLayout.LEFT));

        plReplace.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Replace"));
        prReplace.add(plReplace);

        pfReplace.setColumns(10);
        prReplace.add(pfReplace);

        replace.add(prReplace);

        rFind.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find"));
        // Find in the replace layout seeds from the selection and searches forward without
        // replacing anything.
        rFind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceFindNext(evt);
            }
        });

        replaceButtons.add(rFind);

        rNext.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Replace&Find"));
        rNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceNext(evt);
            }
        });

        replaceButtons.add(rNext);

        rAll.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Replace_All"));
        rAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceAll(evt);
            }
        });

        replaceButtons.add(rAll);

        bNext.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Next"));
        bNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findNext(evt);
            }
        });

        buttonPanel.add(bNext);

        bPrevious.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Previous"));
        bPrevious.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findPrevious(evt);
            }
        });

        buttonPanel.add(bPrevious);

        // Each move of the frame lays out its parent container again.
        addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent evt) {
                setVisible(false);
            }
            public void componentMoved(ComponentEvent evt) {
                moved(evt);
            }
            public void componentResized(ComponentEvent evt) {
            }
            public void componentShown(ComponentEvent evt) {
            }
        });

        // Closing removes the project's sheet, and HIDE_ON_CLOSE then hides the frame.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameOpened(InternalFrameEvent evt) { 
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
                close(evt);
            }
            public void internalFrameClosed(InternalFrameEvent evt) { 
            }
            public void internalFrameIconified(InternalFrameEvent evt) { 
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) { 
            }
            public void internalFrameActivated(InternalFrameEvent evt) { 
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) { 
            }
        });

    }//GEN-END:initComponents

    final void moved(ComponentEvent evt) {//GEN-FIRST:event_moved
        getParent().doLayout();
    }//GEN-LAST:event_moved

    private void replaceAll(ActionEvent evt) {//GEN-FIRST:event_replaceAll
        // Rebuilds the whole text and sets it at once; in TextEditor that fires document updates,
        // so the file is marked edited and not compiled.
        String str = TextBuffer.replace(tpane.getText(), pfFind.getText(), pfReplace.getText());
        tpane.setText(str);
    }//GEN-LAST:event_replaceAll

    private void close(InternalFrameEvent evt) {//GEN-FIRST:event_close
        project.removeSheet();
    }//GEN-LAST:event_close

    private void replaceNext(ActionEvent evt) {//GEN-FIRST:event_replaceNext
        // After replaceSelection the caret sits after the inserted text. nextFind adds one, so
        // the next search resumes at the caret and a match right after the replacement is found.
        tpane.replaceSelection(pfReplace.getText());
        index = tpane.getSelectionStart() - 1;
        nextFind();
    }//GEN-LAST:event_replaceNext

    private void replaceFindNext(ActionEvent evt) {//GEN-FIRST:event_replaceFindNext
        // Seeding index with the selection start makes nextFind begin one past it, so the match
        // already selected is skipped. With "ab" selected at 3, the search starts at 4.
        index = tpane.getSelectionStart();
        nextFind();
    }//GEN-LAST:event_replaceFindNext

    private void findPrevious(ActionEvent evt) {//GEN-FIRST:event_findPrevious
        // The selection start becomes index, so previousFind searches from one before it and the
        // selected match is skipped.
        index = tpane.getSelectionStart();
        previousFind();
    }//GEN-LAST:event_findPrevious

    private void findNext(ActionEvent evt) {//GEN-FIRST:event_findNext
        // bNext sits only in the find layout, so here nextFind reads fFind; the seeding works as
        // in replaceFindNext.
        index = tpane.getSelectionStart();
        nextFind();
    }//GEN-LAST:event_findNext


    /**
     * JInternalFrame's constructor calls updateUI before this class's fields are set, when the
     * panels are still null and type_ is still 0, so the null checks return early. Later calls
     * update the pair of panels not attached, which a look-and-feel change walking the component
     * tree would not reach.
     */
    public void updateUI(){
        super.updateUI();
        if(type_ == REPLACE){
            if(find == null || buttonPanel == null)return;
            find.updateUI();
            buttonPanel.updateUI();
        }else{
            if(replace == null || replaceButtons == null)return;
            replace.updateUI();
            replaceButtons.updateUI();
        }
    }

    // Variables declaration
    private javax.swing.JButton bNext;
    private javax.swing.JButton bPrevious;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField fFind;
    /**
     * find and buttonPanel form the FIND layout; replace, replaceButtons and the p-prefixed fields
     * form the REPLACE layout.
     */
    private javax.swing.JPanel find;
    private javax.swing.JLabel lFind;
    private javax.swing.JTextField pfFind;
    private javax.swing.JTextField pfReplace;
    private javax.swing.JLabel plFind;
    private javax.swing.JLabel plReplace;
    private javax.swing.JPanel prFind;
    private javax.swing.JPanel prReplace;
    private javax.swing.JButton rAll;
    private javax.swing.JButton rFind;
    private javax.swing.JButton rNext;
    private javax.swing.JPanel replace;
    private javax.swing.JPanel replaceButtons;
    // End of variables declaration

    public void updataEditor(EditorUpdataEvent e){
        // Rebuilt from the file's current name on every editor update event, so a renamed file
        // shows its new name.
        this.setTitle(ecomp.getFile().getName()+" "+ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/FindPanel").getString("Find_Panel"));
    }
    
}

/*
 * Presents a text pane inside a scroll pane as an editor for text-type files, tracking whether the
 * text changed since it was loaded or saved and whether it has been compiled since the last
 * change. Callers must call init first: it registers listeners, takes the project and file from
 * the arguments and builds the find window, and most other methods throw IllegalStateException
 * through isInited before that. readData decodes UTF-8 bytes into the pane and resets the edited
 * flag and undo history; getData and save encode the text back to UTF-8. Every insert or removal
 * sets edited and clears compiled, and the find menu items hand work to a TextFind shown as a
 * project sheet.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.DefaultNewPanel;
import jp.quadevex.gtibuilder.main.NewPanel;
import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;

public class TextEditor implements EditorComponent, DocumentListener{

    /**
     * Uses TextPane so the pane stops following the viewport width once it is wider than the
     * viewport.
     */
    TextPane jtp = new TextPane();
    private JScrollPane sp = new JScrollPane(jtp);

    private boolean inited = false;
    /**
     * Nothing shown assigns it, so isAutoCheckProperty returns false.
     */
    private boolean autoCheck = false;

    private FileType ft = null;
    /**
     * Starts true, so a new editor reports changes until readData or saved clears it.
     */
    private boolean edited = true;
    /**
     * Set by compiled() and cleared by each insert or removal, so true means no edit since the
     * last compile.
     */
    private boolean compiled = false;
    private EditorUpdataManager eumanager = new EditorUpdataManager();

    /**
     * Stays null unless init sees the extension "java".
     */
    private TextColoring tc = null;
    private UndoManager um = new ColoringUndoManager();
    private PrivateListener pl = new PrivateListener();

    /**
     * Created in init; setEditor calls through it, so setEditor must follow init.
     */
    private TextFind textFind = null;
    private Project project = null;
    private Editor editor = null;
    private GBFile gfile = null;

    /**
     * Labels come from the TextEditor bundle here; icons and the shared action listener are added
     * only in init.
     */
    private JMenuItem mFind = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/TextEditor").getString("Find"));
    private JMenuItem mFindNext = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/TextEditor").getString("Find_Next"));
    private JMenuItem mReplace = new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/TextEditor").getString("Replace"));


//DocumentListener//----------------------------------------------------------------------------------------------------------
    public void insertUpdate(final DocumentEvent de){
        // Coloring is done by tc, which listens to the same document itself. init creates it for
        // the java extension.

        edited = true;
        compiled = false;
    }

    /**
     * Deletions count as edits just like insertions, so a removed character also invalidates the
     * last compile.
     */
    public void removeUpdate(DocumentEvent de){
        edited = true;
        compiled = false;
    }

    /**
     * Attribute-only changes arrive here and leave both flags alone, so restyling text does not
     * mark the file changed.
     */
    public void changedUpdate( DocumentEvent de ){}

//EditorComponent//-----------------------------------------------------------------------------------------------------------
    public boolean readData( byte[] bin ){
        // UTF-8 is supported on every Java platform, so the catch branch that returns false and
        // keeps the old text is not expected to run.
        try{
            String str = new String(bin, "UTF-8");
            jtp.setText(str);
        }catch(UnsupportedEncodingException ex){
            ErrorDialog.showError(ex);
            return false;
        }

        // setText has just fired insertUpdate and set edited to true. Clearing it afterwards means
        // freshly loaded text does not count as a change. die() ends the undo history, and the
        // step the load opened, so the load itself cannot be undone.
        edited = false;
        um.die();
        return true;
    }

    /**
     * For the text "aé" this returns three bytes, since é takes two in UTF-8; it returns null only
     * if encoding fails.
     */
    public byte[] getData(){
        String str = jtp.getText();
        try{
            return str.getBytes("UTF-8");
        }catch(UnsupportedEncodingException ex){
            ErrorDialog.showError(ex);
            return null;
        }
    }

    public FileType getFileType(){
        isInited();
        return ft;
    }

    /**
     * A type is kept only if isSupportedType accepts it; otherwise the old type stays and false is
     * returned.
     */
    public boolean setFileType(FileType ft){
        isInited();
        if(this.isSupportedType(ft)){
            this.ft = ft;
            return true;
        }
        return false;
    }

    public boolean isAutoCheckProperty(){
        isInited();
        return autoCheck;
    }

    /**
     * Returns a fresh array each call, but always the same three items, which init has wired to
     * pl.
     */
    public JMenuItem[] usingMenu(){
        JMenuItem[] ret = {mFind, mFindNext, mReplace};
        return ret;
    }

    public boolean usingEditMenu(){
        return true;
    }

    public void copy(){
        isInited();
        jtp.copy();
    }

    public void cut(){
        isInited();
        jtp.cut();
    }

    public void delete(){
        isInited();
        // Removes the selection as one undoable edit. For "abcdef" with selection 2..4 this
        // gives "abef". An empty selection leaves the text as it was.
        jtp.replaceSelection("");
    }

    public void paste(){
        isInited();
        jtp.paste();
    }

    /**
     * With nothing to undo the exception is swallowed, so the call does nothing; redo behaves the
     * same way.
     */
    public void undo(){
        isInited();
        try{
            um.undo();
        }catch(CannotUndoException ex){
        }
    }

    public void redo(){
        isInited();
        try{
            um.redo();
        }catch(CannotRedoException ex){
        }
    }

    /**
     * Clears only edited; compiled keeps its value.
     */
    public void saved(){
        this.edited = false;
    }

    public NewPanel getNewFilePropertyPane(){
        return new DefaultNewPanel();
    }

    public JPanel getFilePropertyPane(){
        isInited();
        return null;
    }

    /**
     * Lists two MIME types, while isSupportedType accepts more: any MIME beginning with "text".
     */
    public FileType[] getSupportedTypes(){
        isInited();
        FileType[] ret = {FileDataBase.getWithMime("text/plain"), FileDataBase.getWithMime("text/x-java-source")};
        return ret;
    }

    public boolean isSupportedType(FileType ft){
        isInited();
        // For example "text/plain" and "text/x-java-source" pass, "image/png" does not.
        if(ft.getMimeType().startsWith("text"))
            return true;
        return false;
    }

    public Component getComponent(){
        isInited();
        return sp;
    }

    /**
     * The casts throw ClassCastException on values of another type. Project and file are stored
     * before init() because the TextFind built there reads the file's name and keeps the project.
     */
    public void init(StringArray args, FileType ft){
        jtp.getDocument().addDocumentListener(this);
        project = (Project)args.getContent("PROJECT");
        gfile = (GBFile)args.getContent("GBFILE");
        this.ft = ft;
        init();
    }

    /**
     * ft must be non-null here, since its extension is read at once.
     */
    private void init(){
        inited = true;

        if(ft.getExtension().equals("java"))
            tc = new TextColoring(jtp);

        // Starts the pane at the full screen size; TextPane compares this width with its viewport
        // to decide whether to track the viewport width.
        jtp.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        jtp.getDocument().addUndoableEditListener(
            new UndoableEditListener(){
                public void undoableEditHappened(UndoableEditEvent ev){
                    // Only content edits become undo steps. Style edits from coloring join the step
                    // before them; ColoringUndoManager says how.
                    um.undoableEditHappened(ev);
                }
            });

        // The find window starts in FIND mode and shares this pane and scroll pane; its
        // constructor registers it for this editor's update events.
        textFind = new TextFind(TextFind.FIND, jtp, sp, this, project);

        mFind.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Find16.gif")));
        mFindNext.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/FindAgain16.gif")));
        mReplace.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Replace16.gif")));
        mFind.addActionListener(pl);
        mFindNext.addActionListener(pl);
        mReplace.addActionListener(pl);
    }

    private void isInited(){
        // Thrown without a message for any call that needs init before init has run.
        if(!inited)throw new IllegalStateException();
    }

    public Dialog getFilePreference(){
        return null;
    }

    public void compiled(){
        // Holds until the next insert or removal clears it.
        compiled = true;
    }

    public boolean isCompiled(){
        return compiled;
    }

    public boolean isEdited(){
        return edited;
    }

    public Component getPrintComponent(){
        return jtp;
    }

    public void addEditorUpdataListener(EditorUpdataListener listener){
        eumanager.addEditorUpdataListener(listener);
    }

    public void removeEditorUpdataListener(EditorUpdataListener listener){
        eumanager.removeEditorUpdataListener(listener);
    }

    public void updataEditor(EditorUpdataEvent event){
        eumanager.updataEditor(event);
    }

    public void setEditor(Editor editor){
        this.editor = editor;
        // Passes the frame on to the find window, which exists only after init.
        textFind.setInternalFrame(this.editor);
    }

    public GBFile getFile(){
        return gfile;
    }

    public void setFile(GBFile gfile){
        this.gfile = gfile;
    }

    public String getFileName(){
        return gfile.getName();
    }

    public String getDirectory(){
        // Drops the first character of the parent path, so a parent of "/src/pkg" gives "src/pkg".
        return gfile.getParent().substring(1);
    }

    /**
     * Writes the pane text as UTF-8 into the file, then marks the editor saved; if encoding fails
     * the error is shown, setData is skipped, and edited is still cleared.
     */
    public void save(){
        String str = jtp.getText();
        try{
            byte[] bin = str.getBytes("UTF-8");
            gfile.setData(bin);
        }catch(UnsupportedEncodingException ex){
            ErrorDialog.showError(ex);
        }
        this.saved();
    }

    private class PrivateListener implements ActionListener{
        /**
         * Find and Replace switch the one TextFind into their mode, add it to the project as a
         * sheet and show it; Find Next searches only while that window is in FIND mode and does
         * nothing in REPLACE mode.
         */
        public void actionPerformed(ActionEvent e){
            Object source = e.getSource();
            if(source.equals(mFind)){
                textFind.setType(TextFind.FIND);
                project.addSheet(textFind);
                textFind.show();
            }else if(source.equals(mFindNext)){
                if(textFind.getType() == TextFind.FIND)
                    textFind.nextFind();
            }else if(source.equals(mReplace)){
                textFind.setType(TextFind.REPLACE);
                project.addSheet(textFind);
                textFind.show();
            }
        }
    }

    //JTextPane がスクロールバーと連携するために、
    //getScrollableTracksViewportWidth を override してる
    static class TextPane extends JTextPane{
        /**
         * With a viewport 400 pixels wide and a pane 600 wide this returns false and the
         * horizontal scroll bar can appear; when the viewport is at least as wide, the pane
         * follows its width.
         */
        public boolean getScrollableTracksViewportWidth(){
            if(this.getParent().getSize().width < this.getSize().width)
                return false;
            return true;
        }
    }
}

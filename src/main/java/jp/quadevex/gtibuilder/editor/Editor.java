/*
 * Hosts one EditorComponent inside an internal frame and passes most file, edit and status calls
 * straight through to it. init attaches the component, titles the frame from the file name, opens
 * the file and registers two listeners on the component. One is an EditorUpdataManager that relays
 * update events to listeners added to this frame. The other is an inner listener that retitles the
 * frame with the event's new name. Closing the frame saves through the component, closes the file
 * and removes the frame from its project.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.Dialog;
import java.awt.GridLayout;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.main.ProjectFile;
import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.util.StringArray;

public class Editor extends JInternalFrame implements ProjectFile{
    EditorComponent ecomp = null;
    
    private Timer timer = null;
    private EditorUpdataManager eumanager = null;
    Project project = null;

    private StringArray infomation = null;
    
    public Editor(EditorComponent ecomp,Project project){
        // The four flags make the frame resizable, closable, maximizable and iconifiable.
        super("",true,true,true,true);
        init(ecomp);
	// Setting this after init is early enough, because the closing handler reads project only when
	// the frame is closed.
	this.project = project;
    }
    
    /**
     * A null component throws NullPointerException before the frame is touched. The component gets
     * its editor reference before it is asked for its widget.
     */
    protected final void init(EditorComponent ecomp) {
        if (ecomp == null) {
            throw new NullPointerException();
        }
        getContentPane().setLayout(new GridLayout(1,1));
        this.ecomp = ecomp;
        this.ecomp.setEditor(this);
        getContentPane().add(this.ecomp.getComponent());
        setTitle(this.ecomp.getFile().getName());
	// The close button does nothing by itself, so the listener below does all of the closing, in
	// its own order.
	setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
	
	addInternalFrameListener(new InternalFrameAdapter() {
		public void internalFrameClosing(InternalFrameEvent e) {
		    dispose();
		    Editor.this.ecomp.save();
		    Editor.this.ecomp.getFile().close();
		    project.removeEditorList(Editor.this);
		}
	    });

	infomation = new StringArray();

	eumanager = new EditorUpdataManager();
	// Listeners added to this frame are kept by eumanager, which hears the component's events
	// through this registration.
	this.ecomp.addEditorUpdataListener(eumanager);

	this.ecomp.addEditorUpdataListener(new Listener());

	this.ecomp.getFile().open();
    }
    
    public boolean readData(byte[] b){
        return ecomp.readData(b);
    }
    
    public FileType getFileType(){
        return ecomp.getFileType();
    }
    
    public boolean setFileType(FileType type){
        // An unsupported type leaves the component untouched and returns false.
        if(ecomp.isSupportedType(type)){
            return ecomp.setFileType(type);
        }
        return false;
    }
    
    public boolean isAutoCheckProperty(){
        return ecomp.isAutoCheckProperty();
    }

    public void setInfomation(String key,String info){
	// When add returns false, change is used for the same key instead, so callers need not know
	// whether the key is already stored.
	if(!infomation.add(key,info)){
	    infomation.change(key,info);
	}
    }
    public String getInfomation(String key){
	return (String)infomation.getContent(key);
    }

    public EditorComponent getEditorComponent(){
	return ecomp;
    }

    public JMenuItem[] usingMenu(){
	return ecomp.usingMenu();
    }
    
    public boolean usingEditMenu(){
	return ecomp.usingEditMenu();
    }

    public void copy(){
	ecomp.copy();
    }
    
    public void cut(){
	ecomp.cut();
    }

    public void delete(){
	ecomp.delete();
    }
    
    public void paste(){
	ecomp.paste();
    }

    public void undo(){
      ecomp.undo();
    }

    public void redo(){
      ecomp.redo();
    }
    
    public void saved(){
	ecomp.saved();
    }

    public void showFilePreference(){
	Dialog d;
	// A component may supply its own preference dialog. A null answer falls back to
	// DefaultFilePreference.
	if((d = ecomp.getFilePreference()) != null){
	    d.show();
	}else{
	    d = new DefaultFilePreference(MainWindow.getMainWindow(),true,ecomp);
	    d.show();
	}
    }

    public void compiled(){
	ecomp.compiled();
    }

    public boolean isCompiled(){
	return ecomp.isCompiled();
    }

    public boolean isEdited(){
	return ecomp.isEdited();
    }

    public void addEditorUpdataListener(EditorUpdataListener listener){
      eumanager.addEditorUpdataListener(listener);
    }
    
    public void removeEditorUpdataListener(EditorUpdataListener listener){
      eumanager.removeEditorUpdataListener(listener);
    }
    
    public GBFile getFile(){
      return ecomp.getFile();
    }
    
    public void setFile(GBFile file){
    }

    public String getFileName(){
      return ecomp.getFileName();
    }

    public String getDirectory(){
      return ecomp.getDirectory();
    }

    public byte[] getData(){
      return ecomp.getData();
    }

    private class Listener implements EditorUpdataListener{
	public void updataEditor(EditorUpdataEvent event){
	    setTitle(event.getNewName());
	}
    }
}

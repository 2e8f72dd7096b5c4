/*
 * Declares what an editing widget must provide for Editor to host it: its Swing and print
 * components, an optional preference dialog, the file types it supports, and setup, saving and
 * data loading.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.Component;
import java.awt.Dialog;

import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.main.NewPanel;
import jp.quadevex.gtibuilder.main.ProjectFile;
import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.util.StringArray;

public interface EditorComponent extends ProjectFile{
    public NewPanel getNewFilePropertyPane();
    public FileType[] getSupportedTypes();
    
    public boolean isSupportedType(FileType type);
    
    public  Component getComponent();
    
    public Component getPrintComponent();

    /**
     * Null makes Editor.showFilePreference open DefaultFilePreference instead.
     */
    public Dialog getFilePreference();

    public void init(StringArray infomation,FileType type);
	
    public void setEditor(Editor editor);
    
    public void save();
    
    public boolean readData(byte[] b);

    /**
     * Sends the event to the listeners added through addEditorUpdataListener, when the file has
     * been renamed.
     */
    public void updataEditor(EditorUpdataEvent event);
}

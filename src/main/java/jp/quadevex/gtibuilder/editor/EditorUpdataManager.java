/*
 * Fans one update event out to a list of listeners, calling them in the order they were added.
 */
package jp.quadevex.gtibuilder.editor;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;

public class EditorUpdataManager implements EditorUpdataListener{
    private List list = null;

    public EditorUpdataManager(){
	list = new Vector();
    }

    public void addEditorUpdataListener(EditorUpdataListener e){
	list.add(e);
    }

    public void removeEditorUpdataListener(EditorUpdataListener e){
	// Removes only the first matching entry, so a listener added twice stays registered once.
	list.remove(e);
    }

    public void updataEditor(EditorUpdataEvent event){
	for(int i = 0;i < list.size();i++){
	    ((EditorUpdataListener)list.get(i)).updataEditor(event);
	}
    }
}

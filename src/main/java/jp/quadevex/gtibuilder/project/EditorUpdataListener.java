/*
 * Callback for objects notified of an EditorUpdataEvent carrying a new name and package.
 */
package jp.quadevex.gtibuilder.project;

import java.util.EventListener;

public interface EditorUpdataListener extends EventListener{
	public void updataEditor(EditorUpdataEvent ev);
}

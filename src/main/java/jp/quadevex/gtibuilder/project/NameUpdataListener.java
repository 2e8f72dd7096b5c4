/*
 * Callback for objects notified of a NameUpdataEvent carrying a new name.
 */
package jp.quadevex.gtibuilder.project;

import java.util.EventListener;

public interface NameUpdataListener extends EventListener{
	public void updataName(NameUpdataEvent ev);
}

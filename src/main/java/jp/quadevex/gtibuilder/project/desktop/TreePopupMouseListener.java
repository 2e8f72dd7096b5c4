/*
 * Passes every mouse press and release to FileSystemTree.showPopupMenu, which itself checks for
 * the popup trigger.
 */
package jp.quadevex.gtibuilder.project.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreePopupMouseListener extends MouseAdapter {
	private final FileSystemTree tree;
	TreePopupMouseListener(FileSystemTree tree){
	   this.tree=tree;
	}
	public void mousePressed(MouseEvent ev){
		tree.showPopupMenu(ev);
	}
	public void mouseReleased(MouseEvent ev){
		tree.showPopupMenu(ev);
	}
}

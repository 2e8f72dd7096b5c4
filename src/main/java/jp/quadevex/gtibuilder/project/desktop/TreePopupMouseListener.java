package jp.quadevex.gtibuilder.project.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreePopupMouseListener extends MouseAdapter {
	private final FileSystemTree ths;
	TreePopupMouseListener(FileSystemTree tree){
	   ths=tree;
	}
	/**
	 * Press and release are both forwarded because platforms differ on which one is the popup
	 * trigger.
	 */
	public void mousePressed(MouseEvent ev){
		ths.showPopupMenu(ev);
	}
	public void mouseReleased(MouseEvent ev){
		ths.showPopupMenu(ev);
	}
}

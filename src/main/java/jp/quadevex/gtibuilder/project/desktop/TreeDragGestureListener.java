/*
 * Starts a move drag of the file under the pointer when the recognizer that FileSystemTree
 * registers in init reports a gesture; a gesture off any row starts nothing. The transferable
 * wraps that row's GBFile, and FileSystemTree.drop casts the transferred data to GBFilePointer.
 */
package jp.quadevex.gtibuilder.project.desktop;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;

import jp.quadevex.gtibuilder.project.desktop.tree.FileNodeTransferable;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileNode;

class TreeDragGestureListener implements DragGestureListener {
	private final FileSystemTree tree;
	TreeDragGestureListener(FileSystemTree tree){
		this.tree=tree;
	}
	public void dragGestureRecognized(DragGestureEvent ev){
		if(tree.getPathForLocation(ev.getDragOrigin().x,ev.getDragOrigin().y)!=null){
			Transferable transferable=new FileNodeTransferable(((GBFileNode)tree.getPathForLocation(ev.getDragOrigin().x,ev.getDragOrigin().y).getLastPathComponent()).getGBFile());
			DragSourceListener dsl=new TreeDragSourceAdapter();
			ev.startDrag(DragSource.DefaultMoveDrop,transferable,dsl);
		}
	}
}

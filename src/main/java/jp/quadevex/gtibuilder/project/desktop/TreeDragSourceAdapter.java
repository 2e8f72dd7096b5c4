package jp.quadevex.gtibuilder.project.desktop;

import java.awt.dnd.DragSourceAdapter;

/**
 * Keeps the gesture listener but overrides no callback, so every drag source event does nothing.
 */
class TreeDragSourceAdapter extends DragSourceAdapter {
	private final TreeDragGestureListener ths;
	TreeDragSourceAdapter(TreeDragGestureListener listener){
		this.ths=listener;
	}
}

package jp.quadevex.gtibuilder.project.desktop;

import java.awt.dnd.DragSourceAdapter;

/**
 * Overrides no callback, so every drag source event does nothing.
 */
class TreeDragSourceAdapter extends DragSourceAdapter {
}

package jp.quadevex.gtibuilder.editor;

import java.util.ResourceBundle;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Undo history of a coloured document. Colouring is no undo step of its own: a style change (its
 * undo name holds the Editor.style bundle text) joins the content edit before it, so one Undo
 * takes back a step and its colouring together, and the document's elements are put back in the
 * order they were changed. A style change that comes after an Undo or Redo is taken back at once,
 * because the text already has the colours it had at that step. With nothing to undo or redo, as
 * after a load, it stays.
 */
class ColoringUndoManager extends UndoManager {

    /**
     * The last content edit and the style changes after it. It is closed by the next content edit,
     * Undo, Redo or die.
     */
    private Step step = null;

    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        UndoableEdit edit = e.getEdit();
        if (edit.getUndoPresentationName().indexOf(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Editor.style")) == -1) {
            step = new Step(edit);
            addEdit(step);
        } else if (step != null) {
            step.take(edit);
        } else if (canUndo() || canRedo()) {
            edit.undo();
        }
    }

    public synchronized void undo() {
        step = null;
        super.undo();
    }

    public synchronized void redo() {
        step = null;
        super.redo();
    }

    public synchronized void die() {
        step = null;
        super.die();
    }

    private static class Step extends CompoundEdit {
        private Step(UndoableEdit edit) {
            addEdit(edit);
            end();
        }

        private void take(UndoableEdit edit) {
            edits.addElement(edit);
        }
    }
}

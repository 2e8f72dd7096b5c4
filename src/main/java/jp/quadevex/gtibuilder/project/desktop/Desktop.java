/*
 * Desktop pane for a project's internal windows; it keeps the project reference, and reloadImage
 * only repaints it.
 */
package jp.quadevex.gtibuilder.project.desktop;

import javax.swing.JDesktopPane;

import jp.quadevex.gtibuilder.project.Project;

/**
 * プロジェクトのエディターやウィンドウを置くデスクトップです。
 */
public class Desktop extends JDesktopPane {

    private Project project = null;

    public Desktop(Project project) {
        this.project = project;
    }

    /**
     * プロジェクトの情報が変わった時に描き直します。
     */
    public void reloadImage() {
        repaint();
    }
}

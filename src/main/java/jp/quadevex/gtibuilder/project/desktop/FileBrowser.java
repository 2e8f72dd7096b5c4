/*
 * Internal frame that shows one folder through a FileViewPanel, which the project holds from
 * construction until the frame closes.
 */
package jp.quadevex.gtibuilder.project.desktop;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.project.FileViewPanel;
import jp.quadevex.gtibuilder.project.Project;

/**
 * ディレクトリの中身を表示するウィンドウです。
 */
public class FileBrowser extends JInternalFrame {

    public FileBrowser(final Project project, GBFile folder) {
        // Titled with the folder name; resizable, closable, maximizable and iconifiable.
        super(folder.getName(), true, true, true, true);
        final FileViewPanel view = new FileViewPanel(project, folder, false);
        getContentPane().add(view);
        // プロジェクトの再読み込みがこのビューにも届くように登録する
        project.addFileBrowser(view);
        view.reload();
        // Disposing on close makes internalFrameClosed fire, which takes the view back out of the
        // project.
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                project.removeFileBrowser(view);
            }
        });
    }
}

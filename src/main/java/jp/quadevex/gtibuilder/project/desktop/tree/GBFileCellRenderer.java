/*
 * Draws each tree row through the default Swing renderer, then sets the icon of leaf rows by the
 * file's MIME type. The constructor sets the folder image for both expanded and collapsed branches
 * and the unknown image as the default leaf icon. getTreeCellRendererComponent then replaces a
 * leaf's icon with the text, JPEG, PNG or Java image when the MIME type matches one exactly, or
 * with the unknown image otherwise. All images are loaded as classpath resources from the desktop
 * icons folder.
 */
package jp.quadevex.gtibuilder.project.desktop.tree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * ファイルツリーのセルレンダリングを担当します.<br>
 * このクラスのレンダリングにより、ファイルツリーではアイコン付きの
 * ファイル一覧表示を行います.
 * <p>
 * 現在の実装では対応するアイコンはJava, JPEG, PNG, PlainText と、
 * それ以外のその他ファイルとして一旦分類、同種のファイルでは同一の
 * アイコンイメージを表示する動作となります:<br>
 * 例えばTypeA, TypeBと分類される異なる種類のファイルが含まれていた
 * としても、同一のその他ファイルをあらわすイメージが両方で利用される.
 * </p>
 * <p>
 * なお各アイコンイメージは予め
 * /jp/quadevex/gtibuilder/project/desktop/icons/
 * 内に格納されている必要がある.<br>
 * ファイル名とそれに対応するファイル形式：
 * unknow16.png（その他ファイル、未分類）<br>
 * folder16.png（フォルダ）java16.png（Javaソース）<br>
 * jpg16.png（JPEG画像）png16.png（PNG画像）<br>
 * text16.png（プレーンテキスト）<br>
 * </p>
 */
public class GBFileCellRenderer extends DefaultTreeCellRenderer {

    /**
     * JTreeセルに表示するアイコンイメージを読み込んで、ファイルツリー
     * セルレンダリングクラスを構築します.
     */
    public GBFileCellRenderer() {

        // This default leaf icon is replaced on every leaf render below, so it only shows if that
        // step is skipped.
        setLeafIcon(
                new ImageIcon(
        GBFileCellRenderer.class.getResource(
        "/jp/quadevex/gtibuilder/project/desktop/icons/unknow16.png")));
        // Open and closed branches share one image, so a folder looks the same whether it is
        // expanded or collapsed.
        setOpenIcon(
                new ImageIcon(
        GBFileCellRenderer.class.getResource(
        "/jp/quadevex/gtibuilder/project/desktop/icons/folder16.png")));
        setClosedIcon(
                new ImageIcon(
        GBFileCellRenderer.class.getResource(
        "/jp/quadevex/gtibuilder/project/desktop/icons/folder16.png")));
    }

    /* ファイルツリーへのレンダリング処理 */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {

        Component c;

        // The superclass sets the text from the node's toString (the file name), the selection
        // colours and the branch icon from the expanded flag. It returns this renderer, which is a
        // JLabel, and that is why the casts below succeed.
        c = super.getTreeCellRendererComponent(tree,
                                               value,
                                               selected,
                                               expanded,
                                               leaf,
                                               row,
                                               hasFocus);
        // The cast requires every row value to be a GBFileNode, as GBFileModel supplies; any other
        // node type fails here.
        GBFileNode node = (GBFileNode) value;
        // The leaf flag comes from the model's isLeaf, which for GBFileNode is file.isFile().
        // Directories therefore keep the folder icon chosen by the superclass.
        if (leaf) {
            // The match is an exact, case-sensitive string comparison. For example, "text/plain;
            // charset=UTF-8" does not match and gets the unknown icon. Each match loads a new
            // ImageIcon from the resource every time the row is drawn.
            if (node.getGBFile().getFileType().getMimeType().
                    equals("text/plain")) {

                ((JLabel) c).setIcon(
                        new ImageIcon(
                GBFileCellRenderer.class.getResource(
                "/jp/quadevex/gtibuilder/project/desktop/icons/text16.png")));
            } else if (node.getGBFile().getFileType().getMimeType().
                    equals("image/jpeg")) {

                ((JLabel) c).setIcon(
                        new ImageIcon(
                GBFileCellRenderer.class.getResource(
                "/jp/quadevex/gtibuilder/project/desktop/icons/jpg16.png")));
            } else if (node.getGBFile().getFileType().getMimeType().
                    equals("image/png")) {

                ((JLabel) c).setIcon(
                        new ImageIcon(
                GBFileCellRenderer.class.getResource(
                "/jp/quadevex/gtibuilder/project/desktop/icons/png16.png")));
            } else if (node.getGBFile().getFileType().getMimeType().
                    equals("text/x-java-source")) {

                ((JLabel) c).setIcon(
                        new ImageIcon(
                GBFileCellRenderer.class.getResource(
                "/jp/quadevex/gtibuilder/project/desktop/icons/java16.png")));
            } else {

                ((JLabel) c).setIcon(
                        new ImageIcon(
                GBFileCellRenderer.class.getResource(
                "/jp/quadevex/gtibuilder/project/desktop/icons/unknow16.png")));
            }

        }
        return c;
    }
}

/* EOF */

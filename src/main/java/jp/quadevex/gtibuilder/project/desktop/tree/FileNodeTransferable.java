/*
 * Packages one project file for Swing drag-and-drop or clipboard transfer. The constructor builds
 * a single DataFlavor whose representation class is GBFileNode and takes the file's pointer once.
 * The flavor check and the data lookup both compare the requested flavor against that one flavor,
 * and a match yields the stored pointer.
 */
package jp.quadevex.gtibuilder.project.desktop.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.io.filesystem.GBFilePointer;

/**
 * ファイルツリーノードを扱うTransferable実装クラスです.<br>
 * 転送データとして対象ファイルのGBFilePointerを返します.
 */
public class FileNodeTransferable  implements Transferable {

    /** 対応するDataFlavor配列 */
    private DataFlavor[] supported = null;

    /** 転送対象ファイルのファイルポインタ */
    private GBFilePointer trans = null;

    /**
     * ファイルツリーノードのTransferable実装クラスを構築します.
     * <p>
     * 対象ファイルオブジェクトよりファイルポインタ情報を保持し、
     * 対応する{@link java.awt.datatransfer.DataFlavor}を生成します.<br>
     * DataFlavorの表現クラスには{@link GBFileNode}を使用し、
     * ヒューマンリーダブルな名前は"GTI Builder File Tree Node"となります.
     * </p>
     * @param file 転送対象ファイルオブジェクト
     */
    public FileNodeTransferable(GBFile file) {

        // Index 0 is the only flavor that the check and the lookup below ever compare against.
        supported = new DataFlavor[1];
        supported[0] = new DataFlavor(GBFileNode.class,
                                      "GTI Builder File Tree Node");
        // The pointer is taken once here, and every later getTransferData call returns this same
        // object.
        trans = file.getPointer();
    }

    /* DataFlavor情報の参照 */
    public DataFlavor[] getTransferDataFlavors() {

        // The field itself is returned, not a copy, so a caller that writes into the array changes
        // the flavor used by the two checks below.
        return supported;
    }

    /* DataFlavor対応チェック */
    public boolean isDataFlavorSupported(DataFlavor flavor) {

        if (flavor.equals(supported[0])) {
            return true;
        } else {
            return false;
        }
    }

    /* 指定DataFlavorに応じた転送情報を返す */
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException,
               IOException
    {
        // A flavor that does not match gives null here rather than an UnsupportedFlavorException.
        if (flavor.equals(supported[0])) {
            return trans;
        } else {
            return null;
        }
    }
}

/* EOF */

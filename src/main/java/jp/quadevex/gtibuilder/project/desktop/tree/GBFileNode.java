package jp.quadevex.gtibuilder.project.desktop.tree;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;

/**
 * GTI Builder Project File's node object.<br>
 */
public class GBFileNode implements Serializable, MutableTreeNode {
    
    /** Reference file object */
    private GBFile file = null;
    
    /** Parent node */
    private GBFileNode parent = null;
    
    /** Child nodes */
    private GBFileNode[] children = null;
    
    /**
     * ノードツリーを構築します.<br>
     *
     * @param file 参照GBFileオブジェクト
     * @param parent 親となるノードオブジェクト
     */
    public GBFileNode(GBFile file, GBFileNode parent) {
        
        this.file = file;
        this.parent = parent;
    }

    /* 子ノードのEnumeration参照 */
    public Enumeration children() {

        // Each call rebuilds the children array, replacing the cached nodes; for a file that is
        // not a directory it returns null.
        if (makeChildren()) {
            return new GBFileEnumeration(children);
        } else {
            return null;
        }
    }

    /* 子ノードのリスト取得の許可 */
    public boolean getAllowsChildren() {
        
        return file.isDirectory();
    }

    /** {@inheritDoc} */
    public TreeNode getChildAt(int index) {
        
        // Children are built on first access and then cached; they are built again when the
        // directory's count has changed since, so every index below getChildCount is found.
        if (file.isDirectory()) {
            if (children == null || children.length != getChildCount()) {
                makeChildren();
            }
            return children[index];
        } else {
            return null;
        }
    }

    /** {@inheritDoc} */
    public int getChildCount() {
        
        if (file.isDirectory()) {
            // The count comes from a fresh listing on every call and includes only entries that
            // exist. For example, 5 listed entries with 1 missing give 4.
            GBFile[] files = file.listFile();
            int count = 0;
            for (int cnt=0; cnt < files.length; cnt++) {
                if (files[cnt].exists()) {
                    count++;
                }
            }
            return count;
        } else {
            return -1;
        }
    }

    /** {@inheritDoc} */
    public int getIndex(TreeNode node) {
        
        if (file.isDirectory()) {
            if (children == null) {
                makeChildren();
            }
            for (int cnt=0; cnt < children.length; cnt++) {
                // GBFileNode does not override equals, so this matches by identity, and only nodes
                // in the current cached array are found.
                if (children[cnt].equals(node)) {
                    return cnt;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /** {@inheritDoc} */
    public TreeNode getParent() {
        
        return parent;
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        
        // Leaf status comes from isFile, while children depend on isDirectory.
        return file.isFile();
    }
    
    /**
     * このノードが参照するGBFileオブジェクトを返します.
     *
     * @return 参照GBFileオブジェクト
     */
    public GBFile getGBFile() {
        
        return file;
    }

    /** {@inheritDoc} */
    public String toString() {
        
        // JTree shows this name as the node label.
        return file.getName();
    }
    
    /*
     * ディレクトリ内のファイルから子ノード配列を生成する.
     * 生成した場合はtrueを返す.
     */
    private boolean makeChildren() {
        
        if (file.isDirectory()) {
            GBFile[] files = file.listFile();
            
            // Only entries that exist get a node, as getChildCount counts them. For example, 5
            // listed with 1 missing give 4 nodes.
            children = new GBFileNode[getChildCount()];
            
            for (int cnt=0, index=0; cnt < files.length; cnt++) {
                if (files[cnt].exists()) {
                    children[index++] = new GBFileNode(files[cnt], this);
                }
            }
            return true;        // file is directory
        } else {
            return false;       // file is not directory
        }
    }

    /**
     * This enumerates the array passed in at construction and returns null once past the end.
     */
    private class GBFileEnumeration implements Enumeration {

        private int point = 0;
        private Object[] elements = null;

        public GBFileEnumeration(Object[] elements) {

            this.elements = elements;
        }

        public boolean hasMoreElements() {

            if (elements.length > point) {
                return true;
            } else {
                return false;
            }
        }

        public Object nextElement() {

            Object obj = null;

            if (elements.length > point) {
                obj = elements[point];
                point++;
                return obj;
            } else {
                return null;
            }
        }
    }


    /**
     * Structural edits are ignored, so the tree's layout comes only from the file system listing.
     */
    public void insert(MutableTreeNode child, int index) {
        //NOOP
    }

    public void remove(int index) {
        //NOOP
    }

    public void remove(MutableTreeNode node) {
        //NOOP
    }

    public void setUserObject(Object object) {
        // The referenced file is renamed with the value's text; a null value throws
        // NullPointerException.
        this.file.setName(object.toString());
    }

    /**
     * このノードを親ノードから除去します.<br>
     * ただし、現在の実装では何も行われません.
     *
     * @see javax.swing.tree.MutableTreeNode#removeFromParent()
     */
    public void removeFromParent() {
        //NOOP
    }

    /**
     * 指定ツリーノードをこのノードの親として設定します.
     * ただし、現在の実装では何も行われません.
     *
     * @param newParent 新しい親となるノード
     *
     * @see javax.swing.tree.MutableTreeNode#setParent(
     *          javax.swing.tree.MutableTreeNode)
     */
    public void setParent(MutableTreeNode newParent) {
        //NOOP
    }
}

/* EOF */

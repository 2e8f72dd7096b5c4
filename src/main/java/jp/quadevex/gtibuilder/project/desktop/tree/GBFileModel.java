/*
 * Presents a GBFile directory tree to Swing's JTree through the TreeModel interface. The
 * constructor wraps the root file in a GBFileNode with no parent. Every structural query is handed
 * to the GBFileNode passed in, and that node lists its file's directory when asked. Arguments that
 * are not GBFileNode objects get neutral answers: null, 0, -1 or false. Listeners are held by the
 * inner ListenerCaller, which itself implements TreeModelListener, so one event given to it
 * reaches every registered listener.
 */
package jp.quadevex.gtibuilder.project.desktop.tree;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;

/**
 * ファイルツリーのモデルを実現します.<br>
 * このクラスでは引渡されたGBFileオブジェクトをルートノードとして、
 * ノードツリーを実体化、参照することができます.
 */
public class GBFileModel implements TreeModel {
    
    /** System root directory */
    private GBFile root = null;
    
    /** Listener caller object */
    private ListenerCaller caller = null;
    
    /** Root node object */
    private GBFileNode rootNode = null;
    
    /**
     * ツリーのルートオブジェクトを引数にツリーモデルを構築します.
     *
     * @param root ルートオブジェクト
     */
    public GBFileModel(GBFile root) {
        
        this.root = root;
        // The root node is created once, so getRoot returns the same object each time and tree
        // paths that start from it keep matching.
        rootNode = new GBFileNode(this.root, null);
        caller = new ListenerCaller();
    }
   
    /* treeモデルリスナの登録 */
    public void addTreeModelListener(TreeModelListener l) {
        
        // Adding the same listener twice registers it twice, so it is notified twice. Removing it
        // drops only the first entry.
        caller.addListener(l);
    }

    /* 子ノードの参照 */
    public Object getChild(Object parent, int index) {
        
        if (parent instanceof GBFileNode) {
            // GBFileNode builds its children on first access and rebuilds them when the
            // directory's count of existing entries changes. A plain-file node answers null.
            return ((GBFileNode) parent).getChildAt(index);
        } else {
            return null;
        }
    }

    /* 子ノード数の参照 */
    public int getChildCount(Object parent) {
        
        if (parent instanceof GBFileNode) {
            // A plain-file GBFileNode answers -1 here, not 0. A directory counts only the listed
            // entries that exist.
            return ((GBFileNode) parent).getChildCount();
        } else {
            return 0;
        }
    }

    /* 子ノードIndexの参照 */
    public int getIndexOfChild(Object parent, Object child) {
        
        if (parent instanceof GBFileNode) {
            // The child must be a GBFileNode. It is matched with equals, which GBFileNode does not
            // override, so only node objects from this parent's current children array are found.
            // A node from an earlier build gives -1.
            return ((GBFileNode) parent).getIndex((GBFileNode) child);
        } else {
            return -1;
        }
    }

    /* ルートノードの参照 */
    public Object getRoot() {
        
        return rootNode;
    }

    /* 葉ノードかどうかの参照 */
    public boolean isLeaf(Object node) {
        
        if (node instanceof GBFileNode) {
            // Only an existing regular file counts as a leaf. An entry that is neither a file nor
            // a directory is treated as a branch.
            return ((GBFileNode) node).isLeaf();
        } else {
            return false;
        }
    }

    /* treeモデルリスナの除去 */
    public void removeTreeModelListener(TreeModelListener l) {
        
        caller.removeListener(l);
    }

    /* ユーザによる値の変更通知（何も行わない） */
    public void valueForPathChanged(TreePath path, Object newValue) {
        
        //NOOP
    }

    /**
     * ルートとなるGBFileオブジェクトを返します.
     *
     * @return ルートのGBFileオブジェクト
     */
    public GBFile getGBFile() {
        
        return root;
    }
    
    /**
     * TreeModelListenerインタフェースからのイベント通知を一括して
     * 登録リスナに対して通知するためのヘルパクラスです. 
     */
    private class ListenerCaller implements TreeModelListener {
    
        /**
         * The raw Vector keeps listeners in the order they were registered, duplicates included.
         */
        Vector list = null;
    
        /**
         * リスナコールを構築します.
         */
        public ListenerCaller() {
            
            list = new Vector();
        }
        
        /**
         * TreeModelListenerを登録します.
         *
         * @param listener 登録対象リスナオブジェクト
         */
        public void addListener(TreeModelListener listener) {
            
            list.add(listener);
        }
        
        /**
         * TreeModelListenerを除去します.
         *
         * @param listener 除去対象となるリスナオブジェクト
         */
        public void removeListener(TreeModelListener listener) {
            
            list.remove(listener);
        }
        
        /**
         *　ツリーモデルに変更が加われた場合のイベント通知に対する
         * 各登録TreeModelListenerへの一括通知を行います.
         */
        public void treeNodesChanged(TreeModelEvent event) {
            
            // toArray takes a snapshot, so a listener that adds or removes listeners during the
            // call does not disturb this loop. Each of the four notify methods works the same way,
            // calling listeners in registration order.
            Object[] items = list.toArray();
            
            for (int cnt = 0; cnt < items.length; cnt++) {
                ((TreeModelListener) items[cnt]).treeNodesChanged(event);
            }
        }

        /** ツリーモデルにノードが加えられた際の各リスナへの通知 */
        public void treeNodesInserted(TreeModelEvent event) {
            
            Object[] items = list.toArray();
            
            for (int cnt = 0; cnt < items.length; cnt++) {
                ((TreeModelListener) items[cnt]).treeNodesInserted(event);
            }
        }

        /** ツリーモデルからノードが除去された際の各リスナへの通知 */
        public void treeNodesRemoved(TreeModelEvent event) {
            
            Object[] items = list.toArray();
            
            for (int cnt = 0; cnt < items.length; cnt++) {
                ((TreeModelListener) items[cnt]).treeNodesRemoved(event);
            }
        }

        /** ツリー構成に変更があった際の各リスナへの通知 */
        public void treeStructureChanged(TreeModelEvent event) {

            Object[] items = list.toArray();
            
            for (int cnt = 0; cnt < items.length; cnt++) {
                ((TreeModelListener) items[cnt]).treeStructureChanged(event);
            }
        }
    }
}

/* EOF */

/*
 * Shows a project's files as an editable Swing tree and lets the user create, inspect, clone,
 * rename, delete and move them. The rows come from a GBFileModel that reload builds from rootFile.
 * A popup raised through TreePopupMouseListener stores the node under the pointer in selectedNode,
 * and the menu actions then act on that node. Drags start in TreeDragGestureListener and end in
 * drop, which moves the dragged file under the drop target. Every change path ends with
 * project.reloadFileView instead of editing the model.
 */
package jp.quadevex.gtibuilder.project.desktop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.io.filesystem.GBFilePointer;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileCellRenderer;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileModel;
import jp.quadevex.gtibuilder.project.desktop.tree.GBFileNode;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.ErrorDialog;

/**
 * ファイルシステムを表示するツリーです。
 */
public class FileSystemTree extends JTree implements DropTargetListener,CellEditorListener {
	private JPopupMenu popupMenu=null;
	private JMenuItem newFolder,viewInfomation,open,clone, rename,delete;
	/**
	 * Node that the current popup or drop points at, set by showPopupMenu and drop and read by the
	 * menu actions; null when the pointer was over no row.
	 */
	private GBFileNode selectedNode=null;
	private Project project=null;
	private GBFile rootFile=null;
	private boolean showWindow=false;
	/**
	 * Stays null until reload builds a GBFileModel.
	 */
	private TreeModel model=null;
	private DropTarget dropTarget=null;
	private DragSource ds=new DragSource();
	public FileSystemTree (Project project,GBFile rootFile,boolean showWindow){
		this.project=project;
		this.rootFile=rootFile;
		this.showWindow=showWindow;
		// model is still null here, so the tree has no rows until reload is called.
		setModel(model);
		init();
	}
	/**
	 * Only stores the root; the model is rebuilt from it on the next reload.
	 */
	public void setRoot(GBFile root) {
	    this.rootFile = root;
	}
	
	public void reload(){
		GBFile root=rootFile;   
	    model = new GBFileModel(root);
		setModel(model);
	}
	private void init(){
		 DragGestureListener dgl=new TreeDragGestureListener(this);
	     // Gestures are recognised for copy or move, but TreeDragGestureListener starts every drag
	     // with the move cursor.
	     ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dgl);
	     setCellRenderer(new GBFileCellRenderer());
		 // The editor draws with the renderer, so this cast needs GBFileCellRenderer to be a
		 // DefaultTreeCellRenderer; each finished edit reaches editingStopped.
		 setCellEditor(new DefaultTreeCellEditor(this,(DefaultTreeCellRenderer)(getCellRenderer())));
		 getCellEditor().addCellEditorListener(this);
		 
		 // The tree is its own drop target, so every drop lands in drop below.
		 dropTarget=new DropTarget(this,this);
	     setDropTarget(dropTarget);
	      
	    addMouseListener(new TreePopupMouseListener(this));
		
		popupMenu=new JPopupMenu();
		newFolder=new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("FileSystemTree.newFolder"));
		viewInfomation=new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("FileSystemTree.viewInfomation"));
		clone=new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("FileSystemTree.clone"));
		rename=new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("FileSystemTree.rename"));
		delete=new JMenuItem(ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("FileSystemTree.delete"));
		// Only these two items stay in the menu; showPopupMenu adds clone, rename and delete only
		// when the pointer is over a row.
		popupMenu.add(newFolder);
		popupMenu.add(viewInfomation);
		
		
		
		this.setEditable(true);
		// The root row is hidden and its children get expand handles, so the top level shows the
		// root's contents.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.setAutoscrolls(true);
		
		newFolder.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				GBFile newFolderFile=null;
				// Target folder is the clicked folder itself, a clicked file's parent, or the root
				// when the popup opened over no row.
				if(selectedNode!=null&&selectedNode.getGBFile().isDirectory()){
					newFolderFile=GBFile.getGBFile(selectedNode.getGBFile().toString()+"/"+ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("NewFolder.name"),project);
				}else if(selectedNode!=null&&selectedNode.getGBFile().isFile()){
					newFolderFile=GBFile.getGBFile(selectedNode.getGBFile().getParentFile().toString()+"/"+ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("NewFolder.name"),project);
				}else{
					newFolderFile=GBFile.getGBFile(rootFile.toString()+"/"+ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("NewFolder.name"),project);
				}
				// append a number until the folder name is unused
				if(newFolderFile.exists()){
					GBFile retryFile=null;
					int index=0;
					// Appends 1, 2 and so on to the whole path until unused: if N and N1 both
					// exist, the folder becomes N2.
					do{
						index++;
						retryFile=GBFile.getGBFile(newFolderFile.getPath()+index,project);
					}while(retryFile.exists());
					newFolderFile=retryFile;
				}
				newFolderFile.mkdir();
				project.reloadFileView();
			}
		});
		
		viewInfomation.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				if(selectedNode!=null){
					FileInfomationDialog dialog=new FileInfomationDialog(selectedNode.getGBFile());
					dialog.show();
				}
			}
		});
		
		clone.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				// The copy is placed beside the original, named as New Folder names a taken one.
				GBFile file=selectedNode.getGBFile();
				GBFile copyFile=null;
				// The number always follows the full name, extension included: a file x.dat with
				// no x.dat1 beside it is copied to x.dat1.
				int index=0;
				do{
					index++;
					copyFile=GBFile.getGBFile(file.getPath()+index,project);
				}while(copyFile.exists());
				copy(file,copyFile);
				project.reloadFileView();
			}
		});
		delete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				int opt=JOptionPane.showConfirmDialog(FileSystemTree.this,ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("Delete.message"),ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("Delete.title"),JOptionPane.YES_NO_OPTION);
				// Any answer but Yes, including closing the dialog, leaves the file in place.
				if(opt==JOptionPane.YES_OPTION){
					GBFile file=selectedNode.getGBFile();
					Debug.print(file);
					file.delete();
					project.reloadFileView();
				}
				
			}
		});
		rename.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				if(selectedNode!=null){
					String oldName=selectedNode.getGBFile().getName();
					String newName=JOptionPane.showInputDialog(FileSystemTree.this,ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/desktop/Bundle").getString("Rename.message"),oldName);
					// null means the dialog was cancelled; any other answer, even an empty or
					// unchanged one, is passed to setName.
					if(newName!=null){
						selectedNode.getGBFile().setName(newName);
						project.reloadFileView();
					}
				}
			}
		});
		 
	}
	
		
	
	/**
	 * Copies a file's data and type, or a folder with everything in it, to the unused file to.
	 */
	private static void copy(GBFile from,GBFile to){
		if(from.isDirectory()){
			to.mkdir();
			// The folder is created before its children are copied into it, each child landing at
			// to/childName through recursion.
			GBFile[] list=from.listFile();
			for(int i=0;i<list.length;i++){
				copy(list[i],to.getGBFile(to.getPath()+"/"+list[i].getName()));
			}
		}else{
			// The target is created empty first, then given a clone of the source data and the
			// same file type.
			to.createNewFile();
			to.setData(from.getData().clone());
			to.setFileType(from.getFileType());
		}
	}
	
	final void showPopupMenu(MouseEvent ev){
		// Both press and release call this because the popup trigger comes on press on some
		// platforms and on release on others.
		if(ev.isPopupTrigger()){
			// Removing the row items first keeps repeated popups from holding them twice and
			// leaves them out of a popup over empty space.
			popupMenu.remove(clone);
			popupMenu.remove(rename);
			popupMenu.remove(delete);
			if(this.getPathForLocation(ev.getX(),ev.getY())!=null){
				popupMenu.add(clone);
				popupMenu.add(rename);
				popupMenu.add(delete);
				selectedNode=(GBFileNode)this.getPathForLocation(ev.getX(),ev.getY()).getLastPathComponent();
			}else{
				selectedNode=null;
			}
			popupMenu.show(this,ev.getPoint().x,ev.getPoint().y);
		}
	}
	

	
	/**
	 * These three give no drag feedback; the flavor is checked only once drop runs.
	 */
	public void dragEnter(DropTargetDragEvent ev){}
	public void dragExit(DropTargetEvent ev){}
	public void dragOver(DropTargetDragEvent ev){}
	
	public void drop(DropTargetDropEvent ev){
		
		// Target node from the drop point, null over empty space, by the same rule as
		// showPopupMenu.
		if(this.getPathForLocation(ev.getLocation().x,ev.getLocation().y)!=null){
			selectedNode=(GBFileNode)this.getPathForLocation(ev.getLocation().x,ev.getLocation().y).getLastPathComponent();
		}else{
			selectedNode=null;
		}
			
			
		
		
		// Only the first offered flavor is compared, so data that does not lead with the tree-node
		// flavor, such as a file list from another program, is rejected.
		if(ev.getCurrentDataFlavors()[0].equals(new DataFlavor(GBFileNode.class,"GTI Builder File Tree Node"))){
			try{
				// The drop is accepted before its data is read, as a drop from outside this
				// program needs.
				ev.acceptDrop(DnDConstants.ACTION_MOVE);
				GBFilePointer transferData=(GBFilePointer)ev.getTransferable().getTransferData(ev.getCurrentDataFlavors()[0]);
				// The dragged file is found again by path from the root, then moved: no node means
				// the root, a file means that file's folder, a folder means inside it.
				if(selectedNode==null){
	            	rootFile.getGBFile(transferData.getPath()).setParentFile(rootFile);
				}else if(selectedNode.getGBFile().isFile()){
					rootFile.getGBFile(transferData.getPath()).setParentFile(selectedNode.getGBFile().getParentFile());
				}else if(selectedNode.getGBFile().isDirectory()){
					rootFile.getGBFile(transferData.getPath()).setParentFile(selectedNode.getGBFile());
				}
				ev.dropComplete(true);
				project.reloadFileView();
			}catch(UnsupportedFlavorException ex){
				ev.dropComplete(false);
				ErrorDialog.showError(ex);
			}catch(IOException ex){
				ev.dropComplete(false);
				ErrorDialog.showError(ex);
			}
		}else{
			ev.rejectDrop();
		}
	}

	public void dropActionChanged(DropTargetDragEvent ev){}
	
	public void editingStopped(ChangeEvent ev){
		Debug.print(ev.getSource());
		// The file renamed is taken from the selection, so this relies on the edited row being the
		// last selected one; the editor's value is used as plain text.
		TreeCellEditor editor=(TreeCellEditor)ev.getSource();
		String newName=editor.getCellEditorValue().toString();
		GBFileNode node=(GBFileNode)getLastSelectedPathComponent();
		GBFile file=node.getGBFile();
		file.setName(newName);
		project.reloadFileView();
		
	}
	/**
	 * A cancelled edit leaves the file name unchanged.
	 */
	public void editingCanceled(ChangeEvent ev){
	}
}

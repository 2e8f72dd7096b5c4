/*
 * Edits HTML source in a text pane on one tab and shows it rendered in a read-only pane on a
 * second tab. init builds the tabs and registers one inner listener on the source document, the
 * tab model and the preview. That listener tracks the edited flag, feeds the undo manager,
 * refreshes the preview with meta tags removed when its tab is chosen, and reports clicked links
 * in a dialog. Text moves in and out as UTF-8 through readData, getData and save. The bound GBFile
 * comes from the init options, so init must run before save or the name and directory accessors.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.Component;
import java.awt.Dialog;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.NewPanel;
import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 * HTMLを編集するためのエディタです。
 *
 */
public class HTMLEditor implements EditorComponent {

	/**
	 * Source pane, shown on the first tab; all editing, clipboard actions, undo and the saved
	 * bytes work on its text.
	 */
	private JTextPane tag = new JTextPane();
	private JScrollPane stag = new JScrollPane(tag);
	/**
	 * Read-only preview, shown on the second tab; it is refilled from the source each time that
	 * tab is selected, and it is also what getPrintComponent hands out for printing.
	 */
	private JTextPane view = new JTextPane();
	private JScrollPane sview = new JScrollPane(view);

	private JTabbedPane tabPane = new JTabbedPane();

	private FileType ft = null;



	/**
	 * Receives every undoable edit of the source document through ChangeUpdate; readData discards
	 * its history.
	 */
	private UndoManager undo = new ColoringUndoManager();

	/**
	 * Constructed with the source pane; this class keeps the reference but makes no further call
	 * on it.
	 */
	private HTMLColoring htmlc = new HTMLColoring(tag);

	/**
	 * Set by any insert or removal in the source, cleared by readData and saved; save alone leaves
	 * it set.
	 */
	private boolean edited = false;

	/**
	 * One listener object serving the source document, the tab model and the preview's hyperlinks;
	 * it is registered in init.
	 */
	private ChangeUpdate cu = new ChangeUpdate();




	/**
	 * Target of save and source of the name and directory accessors; null until init or setFile
	 * supplies it.
	 */
	private GBFile gfile = null;


	public HTMLEditor() {}


	/*
	 * リスナーメソッド
	 */


	public void addEditorUpdataListener(EditorUpdataListener eul) {
		eum.addEditorUpdataListener(eul);
	}

	public void compiled() {}


	/*
	 * コンポーネントレベルでのコントロール
	 */


	public void copy() {
		tag.copy();
	}


	public void cut() {
		tag.cut();
	}

	public void delete() {
		tag.replaceSelection("");
	}

	public Component getComponent() {
		return tabPane;
	}


	/**
	 * Encodes the current source as UTF-8; UTF-8 is a charset every JVM must support, so the null
	 * return after the error dialog is not reached in practice.
	 */
	public byte[] getData() {
		String text = tag.getText();
		byte[] ret = null;
		try {
			ret = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee) {
			ErrorDialog.showError(uee);
			return null;
		}
		return ret;
	}


	/**
	 * Writes the same UTF-8 bytes as getData straight into the bound file; it does not clear the
	 * edited flag, which saved does.
	 */
	public void save() {
		String text = tag.getText();
		byte[] ret = null;
		try {
			ret = text.getBytes("UTF-8");
			gfile.setData(ret);
		}
		catch (UnsupportedEncodingException uee) {
			ErrorDialog.showError(uee);
			return;
		}
	}



	public Dialog getFilePreference() {return null;}

	public FileType getFileType() {
		return ft;
	}

	public NewPanel getNewFilePropertyPane() {return null;}


	public Component getPrintComponent() {
		return view;
	}



	/**
	 * Returns the HTML type only when the text/html lookup gives a different object than the txt
	 * lookup; if both lookups give the same object the array is empty, so its length is always 0
	 * or 1.
	 */
	public FileType[] getSupportedTypes() {
		FileType plainText = FileDataBase.getWithExtension("txt");
		boolean html = false;
		FileType testType = FileDataBase.getWithMime("text/html");
		if (testType != plainText) {
			html = true;
		}
		int count = 0;
		if (html) count++;
		FileType[] ret = new FileType[count];
		int position = 0;
		if (html) {
			ret[position] = testType;
			position++;
		}
		return ret;
	}

	public void init(StringArray option,FileType ft) {
		// The preview must not be editable, because a JEditorPane fires hyperlink events only in
		// that state.
		view.setEditable(false);
		// Tab order matters: the source tab gets index 0 and the preview index 1, which
		// stateChanged tests.
		tabPane.add(stag,ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/HTMLEditor").getString("TAG_EDIT"));
		tabPane.add(sview,ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/HTMLEditor").getString("HTML_VIEW"));
		// With this content type, setText on the preview parses the string as HTML instead of
		// showing it as plain text.
		view.setContentType("text/html");
		tag.getDocument().addDocumentListener(cu);
		tag.getDocument().addUndoableEditListener(cu);
		tabPane.getModel().addChangeListener(cu);
		view.addHyperlinkListener(cu);

		setFileType(ft);
		// The option entry GBFILE must hold a GBFile, or the cast fails.
		setFile((GBFile)option.getContent("GBFILE"));
	}



	public boolean isAutoCheckProperty() {
		return false;
	}


	public boolean isCompiled() {
		return false;
	}


	public boolean isEdited() {
		return edited;
	}


	public boolean isSupportedType(FileType ft) {
		if (ft.getMimeType().equals("text/html")) return true;
		return false;
	}


	public void paste() {
		tag.paste();
	}



	public boolean readData(byte[] data) {
		String text = null;
		try {
			text = new String(data,"UTF-8");
			// setText fires document events that set edited and add undo entries; both are reset
			// below, so a freshly loaded file reads as unchanged and loading cannot be undone.
			tag.setText(text);
		}
		catch (UnsupportedEncodingException uee) {
			ErrorDialog.showError(uee);
			return false;
		}
		edited = false;
		undo.die();
		return true;
	}

	public void redo() {
		// The canRedo guard avoids the CannotRedoException that UndoManager throws when there is
		// nothing to redo; undo is guarded the same way.
		if (undo.canRedo()) undo.redo();
	}

	public void removeEditorUpdataListener(EditorUpdataListener eul) {
		eum.removeEditorUpdataListener(eul);

	}

	public void saved() {
		edited = false;
	}

	/** このエディターはsetFileTypeのパラメータを無条件で受け入れ、
	 *  trueを返します。
	 */

	public boolean setFileType(FileType type) {
		ft = type;
		return true;
	}

	public void setEditor(Editor e) {}



	public void undo() {
		if (undo.canUndo())
			undo.undo();
	}

	public boolean usingEditMenu() {
		return true;
	}



	// カスタム設定は無し
	public JMenuItem[] usingMenu() {
		return null;
	}


	/*
	 * リスナークラス
	 */



	private class ChangeUpdate implements	DocumentListener,
											UndoableEditListener,
											ChangeListener,
											HyperlinkListener {

		/*
		 * 属性が変更されたときは何もしません
		 */

		public void changedUpdate(DocumentEvent e) {

		}


		/*
		 * ドキュメントが変更されたとき、このフラグをtrueにします。
		 *
		 */
		public void insertUpdate(DocumentEvent e) {
			edited = true;
		}



		/*
		 * ドキュメントが変更されたとき、このフラグをtrueにします。
		 *
		 */

		public void removeUpdate(DocumentEvent e) {
			edited = true;
		}


		/**
		 * スタイル変更は直前の編集と一緒にアンドゥされるようにします<br>
		 * 
		 *
		 *
		 */
		public void undoableEditHappened(UndoableEditEvent e) {
			// Edits whose undo name contains the localized "Editor.style" text are attribute
			// changes from coloring. They are no undo step of their own, so that undo only
			// reverts typing; ColoringUndoManager keeps them with the step before them.
			undo.undoableEditHappened(e);

		}

		/**
		 * HTML表示のタブが選択されたとき、タグ編集のテキストから
		 * メタ情報を取り除いて表示します。<br>
		 * (アンドゥリストは変更しません。)<br>
		 *
		 */
		public void stateChanged(ChangeEvent e) {
			// Only selecting the preview tab (index 1) refreshes it; switching back to the source
			// does nothing, and the source text is never changed here.
			if (tabPane.getSelectedIndex() != 1) return;
			String text = tag.getText();
			// Each meta tag, from its start to the first following '>', is cut out of the copy
			// before display; for example <head><meta charset=x><title>t</title> becomes
			// <head><title>t</title>. The search resumes at the same position because the text
			// after the cut has moved up to it.
			int pt = text.indexOf("<meta");
			while (pt != -1) {
				int end = text.indexOf(">",pt);
				// A tag without its ">" yet is left as it is.
				if (end == -1) break;

				String add = "";
				text = TextBuffer.replace(text,pt,end + 1,add);
				pt = text.indexOf("<meta",pt);
			}


			// Replaces the whole preview document on every refresh.
			view.setText(text);
		}


		/**
		 * Editorで取得した<code>HyperlinkListener</code>は
		 * 指定したハイパーリンクのURLをダイアログに表示します。
		 *
		 *
		 */
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only clicks are handled; entering or leaving a link does nothing. When the link
			// could not be resolved to a URL, its raw description text is shown instead.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				if (e.getURL() != null) {
					JOptionPane.showInternalMessageDialog(tabPane,
					ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/HTMLEditor").getString("This_hyperlink's_URI_is_")+e.getURL().toString());
					
				}
				else {
					JOptionPane.showInternalMessageDialog(tabPane,
					ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/HTMLEditor").getString("This_hyperlink_is_")+e.getDescription());
				}
			}
		}



	}




	/**
	 * Keeps the registered EditorUpdataListeners; add, remove and updataEditor all delegate to it.
	 */
	private EditorUpdataManager eum = new EditorUpdataManager();

	public void updataEditor(EditorUpdataEvent event) {
		eum.updataEditor(event);
	}
	public GBFile getFile() {return gfile;}
	public void setFile(GBFile gfile) {this.gfile = gfile;}
	public String getFileName() {return gfile.getName();}
	/**
	 * Drops the first character of the parent path, so a parent of /docs gives docs.
	 */
	public String getDirectory() {return gfile.getParent().substring(1);}
}

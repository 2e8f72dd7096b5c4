package jp.quadevex.gtibuilder.io;

import java.io.Serializable;
import java.util.MissingResourceException;

import jp.quadevex.gtibuilder.editor.EditorComponent;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * This class represent one file type datas.<br>
 * 一つのファイルの種類を表すクラスです。
 */
public class FileType implements Serializable {

	private String mimetype = null;

	private String extension = null;

	private String comment = null;

	private String newComment = null;

	private Class clazz = null;

	private boolean canNew = false;

	private boolean enabled = false;

	private String file = null;

	public FileType(String mime, String ext, String file, Class c,
			boolean canNew, boolean enabled) {
		// mime, ext, c and file must not be null; comment and newComment may end up null when no
		// string exists for ext.
		if (mime == null) {
			throw new IllegalArgumentException();
		}
		if (ext == null) {
			throw new IllegalArgumentException();
		}
		if (c == null) {
			throw new IllegalArgumentException();
		}
		if (file == null) {
			throw new IllegalArgumentException();
		}

		StringArray prop = null;
		try {
			// Menu strings come from the "FileString" preferences, seeded from the bundled
			// FileStrings.properties on first use; for ext "html" the keys are "Comment.html" and
			// "New.html".
			UserPreferences prefs = UserPreferences.loadPreferences("FileString");
			if (prefs.getStringArray().getKeys().length != 0) {
				prop = prefs.getStringArray();
			}else{
				prop = new StringArray(this.getClass().getResourceAsStream("FileStrings.properties"));
				prefs.setStringArray(prop);
				prefs.saveData();
			}
			this.comment = (String) prop.getContent("Comment." + ext);
			this.newComment = (String) prop.getContent("New." + ext);


		} catch (MissingResourceException e) {
			ErrorDialog.showError(e);
			// Returns before any field is set, so mimetype, extension, clazz and file stay null
			// and canNew and enabled stay false.
			return;
		}
		this.mimetype = mime;
		this.extension = ext;
		this.clazz = c;
		this.canNew = canNew;
		this.enabled = enabled;
		this.file = file;
	}

	 /**
	  * MIME Type
	  * @return MIME Type
	  */
	public String getMimeType() {
		return mimetype;
	}

	/**
	 * extension like "html" 
	 * @return extension
	 */
	public String getExtension() {
		return extension;
	}
    
	/**
	 * A Comment for this type of file.<br>
	 * Menuなどに表示されるコメント
	 * @return Comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	  * A Comment for New File Item
	  * @return New Item Comment
	  */
	 public String getNewComment() {
		 return newComment;
	 }
	
	/**
	 * execute this file.<br>
	 * ファイルを開くのに使うパッケージ化
	 * @return Class
	 */
	public Class getClazz() {
		return clazz;
	}

	/**
	 * このタイプに新規ファイルを追加できるならtrue
	 * @return if it can crate a new File then return true.
	 */
	public boolean getCanNew() {
		return canNew;
	}

	/**
	 * if this type is enabled, return true.
	 * @return return enable.
	 */
	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * return file path or gmd
	 * @return information
	 */
	public String getFile() {
		return file;
	}

	public Object getInstance() throws IllegalAccessException,
			InstantiationException, SecurityException {
		// Creates a fresh instance through the no-argument constructor on every call.
		return clazz.newInstance();
	}

	/**
	 * return EditorComponent
	 * @return
	 */
	public EditorComponent getEditor(){
		try {
			// Returns a new editor each call, or null after showing the error if instantiation
			// fails.
			return (EditorComponent) clazz.newInstance();
		} catch (SecurityException e) {
			ErrorDialog.showError(e);
		} catch (InstantiationException e) {
			ErrorDialog.showError(e);
		} catch (IllegalAccessException e) {
			ErrorDialog.showError(e);
		}
		return null;
	}
	
	public void setMimeType(String mime) {
		this.mimetype = mime;
	}

	public void setExtension(String ext) {
		this.extension = ext;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * This sets a New Item Comment
	 * @param newItem New Item Comment
	 */
	public void setNewComment(String newItem) {
		this.newComment = newItem;
	}
	
	/**
	 * This sets a class Object
	 * @param c class Object
	 */
	public void setClass(Class c) {
		this.clazz = c;
	}

	/**
	 * This sets a class by giving class name
	 * @param className class Name
	 * @throws ClassNotFoundException
	 */
	public void setClazz(String className)
			throws ClassNotFoundException {
		// Class.forName resolves through the loader that defined FileType, not through a zip class
		// loader.
		this.clazz = Class.forName(className);
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String toString() {
		// clazz must be non-null here.
		return "FileType / MIME TYPE:" + mimetype + "/" + "EXTENSION:"
				+ extension + "/" + "CLASS:" + clazz.getName() + "/"
				+ "ENABLED:" + enabled;

	}
}

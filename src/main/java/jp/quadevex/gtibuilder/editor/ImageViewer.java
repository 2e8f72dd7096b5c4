/*
 * Displays an image, read from bytes, at its natural size inside a scroll pane, with no way to
 * change it. The class is both the painted component and the EditorComponent: getComponent hands
 * out the scroll pane wrapping it, while paintComponent and getPreferredSize draw and size the
 * image that readData created. Clipboard, undo and save calls do nothing, isEdited is always
 * false, and getData returns the bound file's own bytes. PNG, JPEG and GIF are accepted by MIME
 * type.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.NewPanel;
import jp.quadevex.gtibuilder.project.EditorUpdataEvent;
import jp.quadevex.gtibuilder.project.EditorUpdataListener;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * イメージビューワです
 *
 *
 */

public class ImageViewer extends JComponent implements EditorComponent {

	/**
	 * Set by readData; while it is null nothing is painted.
	 */
	private Image image = null;
	private String fileName = null;
	private String directory = null;
	/**
	 * Scroll pane with this component as its view; getComponent returns it, so it scrolls over the
	 * image's preferred size.
	 */
	private JScrollPane sp = new JScrollPane(this);

	/**
	 * Only ever holds a supported image type, since setFileType refuses others.
	 */
	private FileType ft = null;

	public ImageViewer() {}

	public void addEditorUpdataListener(EditorUpdataListener listener) {
		eum.addEditorUpdataListener(listener);
	}

    public void compiled() {}
	public void copy() {}
	public void cut() {}
	public void delete() {}

	public Component getComponent() {
		return sp;
	}

	public void save() {
	}

	public Dialog getFilePreference() {return null;}

	public FileType getFileType() {return ft;}

	public NewPanel getNewFilePropertyPane() {return null;}

	public Component getPrintComponent() {return this;}

	/**
	 * Checks PNG, JPEG and GIF in that order, counting each MIME lookup that gives a different
	 * object than the txt lookup, then fills an array of exactly that count in the same order. For
	 * example, if only the GIF lookup differs, the result is a one-element array holding the GIF
	 * type.
	 */
	public FileType[] getSupportedTypes() {

		FileType plainText = FileDataBase.getWithExtension("txt");
		boolean png = false;
		boolean jpeg = false;
		boolean gif = false;
		FileType pngType = FileDataBase.getWithMime("image/png");
		if (pngType != plainText) {
			png = true;
		}
		FileType jpegType = FileDataBase.getWithMime("image/jpeg");
		if (jpegType != plainText) {
			jpeg = true;
		}
		FileType gifType = FileDataBase.getWithMime("image/gif");
		if (gifType != plainText) {
			gif = true;
		}
		int count = 0;
		if (png) count++;
		if (jpeg) count++;
		if (gif) count++;
		FileType[] ret = new FileType[count];
		int position = 0;
		if (png) {
			ret[position] = pngType;
			position++;
		}
		if (jpeg) {
			ret[position] = jpegType;
			position++;
		}
		if (gif) {
			ret[position] = gifType;
			position++;
		}
		return ret;
	}

	public void init(StringArray option,FileType type) {
		setFileType(type);
		// The option entry GBFILE must hold a GBFile; getData, getFileName and getDirectory all
		// read it.
		setFile((GBFile)option.getContent("GBFILE"));
	}
	
	public boolean isAutoCheckProperty() {return false;}
	public boolean isCompiled() {return false;}



	public boolean isEdited() {return false;}

	public boolean isSupportedType(FileType ft) {
		if (ft.getMimeType().equals("image/png")) return true;
		else if (ft.getMimeType().equals("image/jpeg")) return true;
		else if (ft.getMimeType().equals("image/gif")) return true;
		else return false;
	}
	public void paste() {}
	/**
	 * The toolkit returns the Image at once and decodes the bytes in the background, so a true
	 * result does not mean the pixels are ready.
	 */
	public boolean readData(byte[] array) {
		try {
			image = getToolkit().createImage(array);
			return true;
		}
		catch (Exception e) {
			ErrorDialog.showError(e);
			return false;
		}
	}
	public void redo() {}
	public void removeEditorUpdataListener(EditorUpdataListener listener) {
		eum.removeEditorUpdataListener(listener);
	}

	public void updataEditor(EditorUpdataEvent event) {
		eum.updataEditor(event);
	}

	public void saved() {}

	/**
	 * An unsupported type is refused, the previous type is kept and false is returned.
	 */
	public boolean setFileType(FileType type) {
		if (isSupportedType(type)) {
			ft = type;
			return true;
		}
		return false;
	}

	public void setEditor(Editor editor) {}

	public void undo() {}

	public boolean usingEditMenu() {
		return false;
	}


	public JMenuItem[] usingMenu() {return null;}

	/**
	 * drawImage returns false while the image is still loading; because this component is the
	 * observer it is repainted as more data arrives, and the loading text shows meanwhile.
	 * Transparent pixels are drawn over white.
	 */
	public void paintComponent(Graphics g) {
		if (image != null) {
			boolean bl = g.drawImage(image,0,0,new Color(255,255,255),this);
			if (!bl) g.drawString("NOW LOADING......\nPlease wait.....",25,25);
		}
	}


	/**
	 * Sizes the component to the image so the scroll pane shows scroll bars for large images;
	 * readData must have run first. Image width and height are -1 while not yet known.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(image.getWidth(this),image.getHeight(this));
	}





	private EditorUpdataManager eum = new EditorUpdataManager();
	private GBFile gfile = null;
	public GBFile getFile() {return gfile;}
	public void setFile(GBFile gfile) {this.gfile = gfile;}
	public String getFileName() {return gfile.getName();}
	public String getDirectory() {return gfile.getParent().substring(1);}
	/**
	 * The viewer does not change the image, so the file's own bytes are returned.
	 */
	public byte[] getData() {return gfile.getData();}
}

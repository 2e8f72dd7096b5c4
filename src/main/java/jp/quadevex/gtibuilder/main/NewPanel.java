package jp.quadevex.gtibuilder.main;

import javax.swing.JPanel;

import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * Panel that defines the properties of a new file or project.
 */
public abstract class NewPanel extends JPanel{
	/** Current file type. */
	private FileType fileType = null;

	/**
	 * Set current file type.
	 *
	 * @param ft Current file type.
	 * @return FileType
	 */
	public FileType setFileType(FileType ft){
		// Returns the type just stored. NewDialog sets it only for file panels, before showing
		// them, so getFileType can be passed to EditorComponent.init.
		fileType = ft;
		return fileType;
	}

	/**
	 * Get current file type.
	 *
	 * @return FileType
	 */
	public FileType getFileType(){
		return fileType;
	}

	/**
	 * Event if you push next button,
	 * or select a finish button.
	 *
	 * @return boolean : true - correctly input value, false - illegal some value.
	 */
	public abstract boolean next();

	/**
	 * Event if you push back button.
	 *
	 * @return boolean : true - correctly input value, false - illegal some value.
	 */
	public abstract boolean back();

	/**
	 * Return StringArray object what newed file properties.
	 *
	 * @return StringArray
	 */
	public abstract StringArray getProperties();

	/**
	 * Called once the panel is on screen.
	 */
	public void showed(){
	}
}

package jp.quadevex.gtibuilder.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * This class save and read user preferences.<br>
 * ユーザーの設定を読み込み、値の保存、読み出しなどを行います。
 */
public class UserPreferences {

	/**
	 * Path of the system preferences file; getStringArray and setStringArray refuse this file.
	 */
	private static final String dataMap = UserPreferences
			.getPreferenceDirectory()
			+ File.separator + "GTI_Builder_Info.txt";

	private static UserPreferences system = null;

	private StringArray array;

	private boolean inited = false;

	private File file = null;

	private UserPreferences(File file) {
		this.file = file;
		init(file);
	}

	/**
	 * A missing file yields an empty StringArray. On FileNotFoundException, array stays null and
	 * inited stays false.
	 */
	private void init(File file) {
		if (inited != true) {
			try {
				if (file.exists()) {
					array = new StringArray(new FileInputStream(file));
				} else {
					array = new StringArray();
				}
				inited = true;
			} catch (FileNotFoundException e) {
				ErrorDialog.showError(e);
			}
		}
	}

	/**
	 * clear data
	 */
	public void clear() {
		if (inited) {
			array = null;
			inited = false;
		}
	}

	/**
	 * This clears system user preferences.<br>
	 * systemデータをクリアします。 
	 */
	public static void clearSystem() {
		system = null;
	}

	/**
	 * This returns value of the key parametor.<br>
	 * keyを置き換えるパラメータを指定することによって、
	 * その値を読み込みます。
	 * @param key
	 * @return String result
	 */
	public String getData(String key) {
		return (String) array.getContent(key);
	}

	/**
	 * This sets String key and value.<br>
	 * Key と Valueの設定、Keyがすでにある場合、
	 * 内容の変更になります。
	 * @param key
	 * @param value
	 * @return return true if this data set, else return false.
	 */
	public boolean setData(String key, String value) {

		// add is tried first; if it returns false, the existing key's value is changed instead.
		if (array.add(key, value) != true) {
			if (array.change(key, value) != true) {
				return false;
			}
			return true;
		}
		return true;

	}

	/**
	 * this save data
	 *
	 */
	public void saveData() {
		byte[] data = array.getData();

		try {
			FileOutputStream out = null;

			// Rewrites the whole file from array. This fails with an IOException if the preference
			// directory does not exist yet.
			out = new FileOutputStream(file);

			// closed also when the write fails
			try {
				out.write(data);
			} finally {
				out.close();
			}

		} catch (IOException e) {
			ErrorDialog.showError(e);
		}

	}

	/**
	 * This sets StringArray. 
	 * @param sarray StringArray
	 */
	public void setStringArray(StringArray sarray) {
		// For the system preferences file the array cannot be replaced; only getData and setData
		// work on it.
		if (file.getAbsolutePath().equals(dataMap) != true) {
			this.array = sarray;
		}
	}

	/**
	 * This returns StringArray. 
	 * @return StringArray
	 */
	public StringArray getStringArray() {
		if (file.getAbsolutePath().equals(dataMap) != true) {
			return array;
		}
		// Callers reading the system file through this method get null.
		return null;

	}

	/**
	 * This returns System UserPreferences.<br>
	 * システムの設定を含むUserPreferencesを読み込んで返します。
	 * @return UserPreferences
	 */
	public static UserPreferences getSystemPreferences() {
		if (system == null) {
			File pref = UserPreferences.getPreferenceDirectory();

			if (pref.exists() == false) {
				pref.mkdirs();
			}

			// Cached until clearSystem; this is the only place the preference directory is
			// created.
			system = new UserPreferences(new File(dataMap));
		}
		return system;
	}

	/**
	 * This returns selected UserPreferences<br>
	 * 自分が指定したパラメータのファイルを読み込んで返します。
	 * @param file load this file
	 * @return UserPreferences
	 */
	public static UserPreferences loadPreferences(String file) {
		// Returns a new, uncached instance that reads the file again; two instances for the same
		// name overwrite each other on save.
		return new UserPreferences(new File(UserPreferences
				.getPreferenceDirectory()
				+ File.separator + file + ".txt"));

	}

	/**
	 * This returns preference Directory.<br>
	 * 設定が保存されるディレクトリを返します。 
	 * @return Dir
	 */
	public static File getPreferenceDirectory() {
		// Resolves to ~/.gtibuilder/0.3 and does not create it.
		return new File(System.getProperty("user.home") + File.separator
				+ ".gtibuilder" + File.separator + "0.3");
	}
}

package jp.quadevex.gtibuilder.io;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipFile;

import jp.quadevex.gtibuilder.plugin.DynamicZipClassLoader;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 * This-class save&read the database about FileType.<br>
 * FileTypeの情報をため込むデータベースです。
 */
public class FileDataBase {

	/**
	 * database, removed and removable are parallel arrays: index i in each describes the same
	 * FileType, so every change must resize or update all three together.
	 */
	private static boolean inited = false;
	private static FileType[] database = null;
	private static boolean[] removed = null;
	private static boolean[] removable = null;


	/**
	 * This method read Filedatabase.properties.<br>
	 * FileDataBase.propertiesを読み込みます。
	 */
	@SuppressWarnings("unchecked")
	public static void init() {
		// Must run before any other method here, since they all index into database without a null
		// check.
		UserPreferences prefs = UserPreferences.loadPreferences(
				"FileDataBase");
		StringArray array = null;
		// On first run the preference file is empty, so the bundled Filedatabase.properties seeds
		// it and is written out at once.
		if (prefs.getStringArray().getKeys().length == 0) {
			array = new StringArray(FileDataBase.class
					.getResourceAsStream("Filedatabase.properties"));
			prefs.setStringArray(array);
			prefs.saveData();
		} else {
			array = prefs.getStringArray();
		}

		int i = 0;
		int datasize = array.getKeys().length;
		List nlist = new Vector();
		List<Boolean> rlist = new Vector<Boolean>();
		while (i < datasize) {
			// Each key is a MIME type, and its value holds six space-separated fields: extension,
			// class name, canNew, enabled, source and removable. saveFileTypeInfo writes the same
			// layout.
			String[] ds = TextBuffer.cutString((String) array.getContent(array
					.getKeys()[i]), " ");
			Class cl = null;
			// Any entry whose class cannot be loaded is skipped; i must be advanced before each
			// continue or the loop never ends.
			try {
				//DefaultのEditorかな
				if (ds[4].equals("%default%")) {
					cl = Class.forName(ds[1]);
				}

				//まずうちで作ってるPluginZipを読むことにしますか。
				else if (ds[4].equals("%pluginzip%")) {
					File temp = new File(
							UserPreferences.getPreferenceDirectory()
									.getAbsolutePath()
									+ File.separator + "Plugins.zip");
					try {
						DynamicZipClassLoader c = new DynamicZipClassLoader(
								new ZipFile(temp));
						cl = c.loadClass(ds[1]);
					} catch (IOException e) {
						ErrorDialog.showError(e);
						i++;
						continue;
					}
				}

				//あとはこのID一個でいろいろErrorも起こりそうだ。
				else {
					DynamicZipClassLoader zl = new DynamicZipClassLoader(
							new ZipFile(ds[4]));
					// closed also when the class is not in the archive
					try {
						cl = zl.loadClass(ds[1]);
					} finally {
						zl.close();
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				ErrorDialog.showError(e);
				i++;
				continue;
			} catch (IOException e) {
				ErrorDialog.showError(e);
				i++;
				continue;
			}
			Class[] interfaces = cl.getInterfaces();

			// getInterfaces lists only interfaces declared directly on this class, so a class that
			// inherits EditorComponent from a superclass is not registered.
			for (Class element : interfaces) {
				if (element.getName().equals(
						"jp.quadevex.gtibuilder.editor.EditorComponent")) {

					// canNew needs the exact text "true", while enabled is parsed
					// case-insensitively.
					final boolean cn = ds[2].equals("true");
					final boolean en = new Boolean(ds[3]).booleanValue();

					nlist.add(new FileType(array.getKeys()[i], ds[0], ds[4], cl,
							cn, en));
					// Added in the same branch as nlist so the removable flags stay aligned with
					// the types.
					rlist.add(new Boolean(ds[5]));
				}
			}
			i++;
		}
		// Sized by the registered types, not by datasize, because skipped entries leave no slot.
		database = new FileType[nlist.size()];
		removed = new boolean[nlist.size()];
		removable = new boolean[nlist.size()];

		int listsize = nlist.size();

		for (int i_list = 0; i_list < listsize; i_list++) {
			database[i_list] = (FileType) nlist.get(i_list);
			removed[i_list] = false;
			removable[i_list] = rlist.get(i_list).booleanValue();
		}
	}

	/**
	 * This method add new FileType.<br>
	 * FileTypeを追加します。
	 * @param type add FileType
	 */
	public static void addFileType(FileType type) {
		// A new type always starts as not removed and removable.
		FileType[] f = new FileType[database.length + 1];
		boolean[] rd = new boolean[database.length + 1];
		boolean[] rb = new boolean[database.length + 1];

		System.arraycopy(database, 0, f, 0, database.length);
		System.arraycopy(removed, 0, rd, 0, database.length);
		System.arraycopy(removable, 0, rb, 0, database.length);

		f[database.length] = type;
		rd[database.length] = false;
		rb[database.length] = true;

		database = f;
		removed = rd;
		removable = rb;

	}

	/**
	 * This method set removed [FileType] True.<br>
	 * ファイルタイプを削除に変更します。
	 * @param type
	 */
	public static void removeFileType(FileType type) {
		// Only marks the type; it stays in the arrays until saveFileTypeInfo drops its key. type
		// must be in the database, or getIndex gives -1 and the index throws.
		removed[getIndex(type)] = true;
	}

	/**
	 * This method write the database FileType.<br>
	 * ファイルタイプの情報を書き込み保存します。 
	 */
	public static void saveFileTypeInfo() {
		// getAllTypes returns database itself, so allTypes[i] lines up with removed[i] and
		// removable[i].
		FileType[] allTypes = getAllTypes();

		UserPreferences prefs = UserPreferences.loadPreferences(
				"FileDataBase");

		int allTypesLength = allTypes.length;
		for (int i = 0; allTypesLength > i; i++) {

			if (removed[i] != true) {
				prefs.setData(allTypes[i].getMimeType(), allTypes[i]
						.getExtension()
						+ " "
						+ allTypes[i].getClazz().getName() + " "
						+ allTypes[i].getCanNew() + " "
						+ allTypes[i].getEnabled() + " "
						+ allTypes[i].getFile() + " " + removable[i]);

			} else {
				prefs.getStringArray().remove(allTypes[i].getMimeType(), 1);
			}
		}
		prefs.saveData();
	}

	/**
	 * This method return FileType that read MIMEType parameter.<br>
	 * MIMETypeのパラメータからFileTypeを返します。 
	 * @param mime should be MIMEType
	 * @return FileType if mime not matching an enabled FileType, return the first FileType.
	 */
	public static FileType getWithMime(String mime) {
		// Disabled matches are skipped and the search goes on. With no enabled match, index 0 is
		// returned, even if it is disabled.
		int i = 0;
		int dlength = database.length;
		FileType type = null;

		while (i < dlength) {
			if (mime.equals(database[i].getMimeType())) {
				type = getWithID(i);
				if (type.getEnabled() != true) {
					type = null;
				} else {
					break;
				}
			}
			i++;
		}
		if (type == null) {
			type = getWithID(0);
		}

		return type;
	}

	/**
	 * This method return FileType that read MIMEType parameter.<br>
	 * Enabled関係なく、
	 * MIMETypeのパラメータからFileTypeを返します。 
	 * @param mime should be MIMEType
	 * @return FileType if mime not matching FileType, return the first FileType.
	 */
	public static FileType getWithMimeFormAll(String mime) {
		// Same as getWithMime but ignores enabled, so the first MIME match wins.
		int dlength = database.length;
		FileType type = null;

		int i = 0;
		while (i < dlength) {
			if (mime.equals(database[i].getMimeType())) {
				type = getWithID(i);
				break;
			}
			i++;
		}
		if (type == null) {
			type = getWithID(0);
		}

		return type;
	}

	/**
	 * This method return FileType that read Extension parameter.<br>
	 * 拡張子のパラメータからFileTypeを返します。 
	 * @param extension should be Extension. 
	 * @return FileType if extension not matching an enabled FileType, return the first FileType.
	 */
	public static FileType getWithExtension(String extension) {
		// Matches on the exact extension string, without a dot, and falls back to index 0 like
		// getWithMime.
		int i = 0;
		int dlength = database.length;
		FileType type = null;

		while (i < dlength) {
			if (extension.equals(database[i].getExtension())) {
				type = getWithID(i);
				if (type.getEnabled() != true) {
					type = null;
				} else {
					break;
				}
			}
			i++;
		}
		if (type == null) {
			type = getWithID(0);
		}

		return type;

	}

	/**
	 * This method return All FileType that have enable canNew. <br>
	 * canNewがEnabledになっている
	 * FileTypeをすべて返します。
	 * @return FileType[] if not matching, return an empty array.
	 */
	public static FileType[] getAllCanNewTypes() {
		int dlength = database.length;
		List<FileType> ftypelist = new Vector<FileType>();
		for (int i = 0; i < dlength; i++) {
			if (database[i].getCanNew()
					&& database[i].getEnabled()) {
				ftypelist.add(database[i]);
			}
		}
		final int ftypelistsize = ftypelist.size();
		FileType[] element = new FileType[ftypelistsize];
		for (int i = 0; i < ftypelistsize; i++) {
			element[i] = ftypelist.get(i);
		}
		return element;
	}

	/**
	 * @param type return removable status.
	 * @return if type can removable.
	 */
	public static boolean isRemovable(FileType type) {
		// type must be present in the database, as for removeFileType.
		return removable[getIndex(type)];
	}

	/**
	 * @param type return removed status.
	 * @return true if type is removed, else return false.
	 */
	public static boolean isRemoved(FileType type) {
		return removed[getIndex(type)];
	}

	/**
	 * @param type remove this value. 
	 */
	public static void remove(FileType type) {
		removed[getIndex(type)] = true;
	}

	/**
	 * This method is return all FileType data.<br>
	 * 現在、FileDataBaseに読み込まれているすべての
	 * FileTypeのデータを返します。
	 * @return FileType[]
	 */
	public static FileType[] getAllTypes() {
		return database;
	}

	protected static FileType getWithID(int i) {
		return database[i];
	}

	/**
	 * @param type
	 * @return if matching id using FileType else return -1.
	 */
	protected static int getIndex(FileType type) {
		for (int i = 0; i < database.length; i++) {
			// Matches by identity, so an equal but separate FileType object is not found.
			if (type == database[i]) {
				return i;
			}
		}
		return -1;
	}

	public static void clear() {
		// Only database is reset; init must run again before any lookup.
		inited = false;
		database = null;
	}

	
	
}

/*
 * Saves a project as a zip archive in the form ProjectReader reads back. Each file and directory
 * under the project root becomes one entry, written depth-first. The entry holds a UTF-8 header of
 * key=value lines ended by a blank line, and for files the file's bytes after it. The project info
 * is written last as the ".gtibuilder" entry. writeData uses the main window's progress bar, so
 * save shows that bar before calling it.
 */
package jp.quadevex.gtibuilder.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.ErrorDialog;

/**
 * This Class write Project Data<br>
 * Project DataをファイルにZIP形式で保存します。
 */
public class ProjectWriter {

	public static String HEADER_LAST = "END_OF_HEADER";

	private ProjectWriter() {

	}

	/**
	 * This method write information about the File.<br>
	 * ファイルの各情報を書き込みます。
	 * @param out stream.
	 * @param file which write information...
	 * @throws IOException
	 */
	private static void writeData(ZipOutputStream out, GBFile file)
			throws IOException {
		Debug.print(file.getPath());
		// Drops the leading "/" of the project path, so "/src/a.txt" is stored as "src/a.txt"; the
		// reader puts the "/" back.
		String name = file.getPath().substring(1);

		ZipEntry entry = new ZipEntry(name);
		out.putNextEntry(entry);

		MainWindow.getMainWindow().getProgressBar().setString(
				"Writing : " + entry.getName());

		// ヘッダー作ろっか
		byte head[] = null;
		try {
			StringBuffer header = new StringBuffer();
			header.append("File_Name=");
			header.append(file.toString());
			header.append('\n');
			// Files record their MIME type so the reader can pick the same FileType; directories
			// record Directory=true instead.
			if (file.isFile()) {
				header.append("Mime_Type=");
				header.append(file.getFileType().getMimeType());
				header.append('\n');
			} else if (file.isDirectory()) {
				header.append("Directory=true\n");
			}

			// This blank line ends the header: the reader stops reading at it and skips this many
			// UTF-8 bytes to reach the data.
			header.append("\n");

			head = header.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			ErrorDialog.showError(e);
		}

		Debug.print("HEAD=========");
		Debug.print(new String(head));
		Debug.print("==========END");
		if (file.isFile()) {

			byte data[] = file.getData();
			byte ddata[] = new byte[head.length + data.length];
			System.arraycopy(head, 0, ddata, 0, head.length);
			System.arraycopy(data, 0, ddata, head.length, data.length);

			out.write(ddata);
			out.closeEntry();
		} else if (file.isDirectory()) {
			out.write(head);
			out.closeEntry();

			// Children are written after the directory's own entry, recursing into subdirectories.
			GBFile[] list = file.listFile();
			Debug.print("Start Loop " + list.length);
			Debug.print(list);
			for (int i = 0; i < list.length; i++) {
				Debug.print(list[i].getPath());
				writeData(out, list[i]);
			}
		}
		Debug.print("Done. " + file);
	}

	/**
	 * This save Project as ZIP file.<br>
	 * ProjectをZip形式で保存します。
	 * @param file 
	 * @param project
	 */
	public static void save(File file, Project project) {
		FileOutputStream fout = null;
		try {
			GBFile gbfiles[] = project.getRoot().listFile();
			MainWindow.getMainWindow().showProgressBar();
			MainWindow.getMainWindow().setStatus(
					"Saveing : " + file.getAbsolutePath());
			JProgressBar bar = MainWindow.getMainWindow().getProgressBar();
			bar.setMinimum(0);
			// One step for opening the file, one per top-level entry, one for the info entry, and
			// a final jump to the maximum. With 4 entries the maximum is 7.
			bar.setMaximum(gbfiles.length + 3);
			bar.setValue(0);
			bar.setStringPainted(true);
			bar.setString("Opening file");

			fout = new FileOutputStream(file);
			ZipOutputStream out = new ZipOutputStream(fout);
			bar.setValue(1);
			for (int i = 0; i < gbfiles.length; i++) {
				// The bar advances even for entries that are skipped, which keeps the count in
				// step with the maximum.
				if (gbfiles[i].exists() == true) {
					ProjectWriter.writeData(out, gbfiles[i]);
				}
				bar.setValue(bar.getValue() + 1);
			}

			// Write Project INF
			bar.setString("Writing : Project Info");
			// Written after all files, the order the reader expects.
			ZipEntry inf = new ZipEntry(".gtibuilder");
			out.putNextEntry(inf);
			out.write(project.getProjectInfo());
			out.closeEntry();
			bar.setValue(bar.getValue() + 1);
			bar.setString("Closing : Project Info");

			out.close();
			bar.setValue(bar.getMaximum());
			bar.setStringPainted(false);
			bar.setString("");
			MainWindow.getMainWindow().hideProgressBar();
			MainWindow.getMainWindow().setStatus("Done.");
		} catch (IOException e) {
			MainWindow.getMainWindow().getProgressBar().setStringPainted(false);
			MainWindow.getMainWindow().getProgressBar().setString("");
			MainWindow.getMainWindow().hideProgressBar();
			MainWindow.getMainWindow().setStatus("Error.");
			ErrorDialog.showError(e);
		} finally {
			// The file is closed also when writing failed; after out.close() this does nothing.
			try {
				if (fout != null) fout.close();
			} catch (IOException e) {
			}
		}
	}

}

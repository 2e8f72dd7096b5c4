/*
 * Opens a saved project archive and rebuilds a Project from it. Each ordinary zip entry holds a
 * UTF-8 header of key=value lines ended by a blank line, followed by the file's raw bytes, and
 * becomes a file or directory in the project. The entry named ".gtibuilder" holds the project info
 * passed to Project.init. The archive is read twice: once through ZipFile only to count entries
 * for the progress bar, then through a ZipInputStream to read them in order. A project is returned
 * only if the info entry was found; otherwise, or on an I/O error, the result is null.
 */
package jp.quadevex.gtibuilder.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import jp.quadevex.gtibuilder.editor.Editor;
import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.main.Welcome;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 * Reader for Project file.<br>
 * Project Fileを読み込みます。
 */
public class ProjectReader {

	private ProjectReader() {

	}

	/**
	 * plot the progress bar if progressbar is true.
	 * @param showProgress plot the progress bar if progressbar is true.
	 * @param file from read project file. 
	 * @return Project 
	 */
	public static Project read(File file,ProjectManager manager, boolean showProgress) {
		ZipInputStream in = null;
		try {
			ZipFile zip = new ZipFile(file);
			// Counts entries only to size the bar; the ZipFile is closed before the file is opened
			// again for streaming.
			Enumeration entries = zip.entries();
			int i = 0;
			while (entries.hasMoreElements()) {
				entries.nextElement();
				i++;
			}
			zip.close();

			JProgressBar bar = null;
			if (showProgress) {
				MainWindow.getMainWindow().showProgressBar();
				MainWindow.getMainWindow().setStatus(
						"Reading : " + file.getAbsolutePath());
				bar = MainWindow.getMainWindow().getProgressBar();
				bar.setMinimum(0);
				// One step for opening the stream plus one per entry: with 5 entries the maximum
				// is 6, and it is reached as the last entry finishes.
				bar.setMaximum(i + 1);
				bar.setValue(0);
			}

			in = new ZipInputStream(new FileInputStream(file));
			ZipEntry entry;
			Project project = new Project();
			// Files are read into project before its info entry, which comes last; without that
			// entry no project is returned.
			boolean hasInfo = false;
			List editors = new Vector();
			if (showProgress) {
				bar.setValue(1);
				bar.setStringPainted(true);
			}
			while ((entry = in.getNextEntry()) != null) {
				if (entry.getName().equals(".gtibuilder")) {
					if (showProgress) {
						MainWindow.getMainWindow().getProgressBar().setString(
								"Reading : Project Info");
					}
					ByteArrayOutputStream barr = new ByteArrayOutputStream();
					int read = 0;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((read = in.read()) != -1) {
						barr.write(read);
					}
					//そしてModelにセットしたり
					project = project.init(barr.toByteArray(), manager.getWindowManager());
					hasInfo = true;
					//Model初期化が完了して、また次に進む。
					if (showProgress) {
						bar.setValue(bar.getValue() + 1);
					}
				} else {
					if (showProgress) {
						MainWindow.getMainWindow().getProgressBar().setString(
								"Reading : " + entry.getName());
					}
					ByteArrayOutputStream barr = new ByteArrayOutputStream();
					int read = 0;
					while ((read = in.read()) != -1) {
						barr.write(read);
					}

					byte[] bearr = barr.toByteArray();
					BufferedReader reader = null;
					String line = null;
					String dirname = null;
					String filename = null;
					FileType type = null;
					StringBuffer headerb = new StringBuffer();
					boolean isdir = false;
					try {
						reader = new BufferedReader(new InputStreamReader(
								new ByteArrayInputStream(bearr), "UTF-8"));
						// The header runs up to the first empty line. Each line is split at "=",
						// only the four keys below are used, and empty values are ignored. Every
						// line is kept in headerb so the header's length can be measured.
						while ((line = reader.readLine()).equals("") != true) {
							String ds[] = TextBuffer.cutString(line, "=");
							if (ds[0].equals("Directory_Name") == true) {
								if (ds[1] != null) {
									if (ds[1].equals("") != true) {
										dirname = ds[1];
									}
								}
							}
							if (ds[0].equals("File_Name") == true) {
								if (ds[1] != null) {
									if (ds[1].equals("") != true) {
										filename = ds[1];
									}
								}
							}
							if (ds[0].equals("Mime_Type") == true) {
								if (ds[1] != null) {
									if (ds[1].equals("") != true) {
										// getWithMime falls back to the first registered type when
										// no enabled type matches, so a Mime_Type line always sets
										// type.
										type = FileDataBase
												.getWithMime(ds[1]);
									}
								}
							}
							if (ds[0].equals("Directory") == true) {
								if (ds[1] != null) {
									if (ds[1].equals("") != true) {
										isdir = true;
									}
								}
							}
							headerb.append(line + "\n");
						}

					} catch (Exception e) {
						// An entry whose header cannot be read is left out.
						ErrorDialog.showError(e);
						continue;
					}
					// Adds back the blank line that ended the header, so headerb matches the
					// header as written. For "File_Name=a.txt" and "Mime_Type=text/plain" this is
					// 16 + 21 + 1 = 38 bytes, so the data starts at offset 38.
					headerb.append("\n");
					if (headerb.toString().length() != 0) {
						if (bearr != null) {
							if (bearr.length != 0) {
								// the header was written as UTF-8, so skip it by its byte length
								int headerLength = headerb.toString().getBytes("UTF-8").length;
								byte[] data = new byte[bearr.length
										- headerLength];
								System.arraycopy(bearr, headerLength,
										data, 0, data.length);
								// Takes what follows the last '.', so "page.html" gives "html"; a
								// name without '.' is used whole, because lastIndexOf returns -1.
								String ext = filename.substring(filename
										.lastIndexOf('.') + 1);
								// Reached only without a usable Mime_Type line, as for directory
								// entries.
								if (type == null) {
									type = FileDataBase.getWithExtension(ext);
								}
								GBFile gbFile = GBFile.getGBFile("/" + filename,
										project);
								// Directory entries get neither data nor a type.
								if (isdir != true) {
									gbFile.createNewFile();
									gbFile.setData(data);
									gbFile.setFileType(type);
								} else {
									gbFile.mkdir();
								}
								if (showProgress) {
									bar.setValue(bar.getValue() + 1);
								} else {
									// Without the bar, the welcome screen is repainted after each
									// entry instead.
									Welcome.getWelcome().repaint();
								}
							}
						}
					}
				}
				in.closeEntry();
			}
			if (showProgress) {
				bar.setString("Closing");
			}
			in.close();
			if (hasInfo) {
				for (int j = 0; j < editors.size(); j++) {
					project.addEditor((Editor) editors.get(j));
				}
				project.setSaveFile(file);
				if (showProgress) {
					bar.setValue(bar.getMaximum());
					bar.setString("");
					bar.setStringPainted(false);
					MainWindow.getMainWindow().hideProgressBar();
					MainWindow.getMainWindow().setStatus("Done.");
				}
				project.reloadFileView();
				return project;
			} else {
				if (showProgress) {
					MainWindow.getMainWindow().hideProgressBar();
					MainWindow.getMainWindow().setStatus(
							"Error! Did not found Project Info.");
				}
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(MainWindow
					.getMainWindow(),
					"IO Error happend.so you cannot open this file.",
					"IO Error", JOptionPane.ERROR_MESSAGE);
			ErrorDialog.showError(e);
		} finally {
			// Closed also when reading failed; closing again does nothing.
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

}

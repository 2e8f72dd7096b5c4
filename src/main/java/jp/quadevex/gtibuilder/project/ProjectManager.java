/*
 * Keeps the open projects as tabs of one JTabbedPane, created on the first add, and ties the menu
 * bar, plugin manager and window manager to them. When the AUTO_OPEN_PROJECT preference reads
 * "true", the constructor splits the stored OPENED_PROJECT string on the path separator and
 * reopens each listed file that exists. exit() closes every project and writes that list back for
 * the next start. Plugin initialization waits until both setJMenuBar and setKeyMenuItems have been
 * called, in either order. The Save menu is enabled on each add and disabled once the last tab is
 * removed.
 */
package jp.quadevex.gtibuilder.project;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import jp.quadevex.gtibuilder.io.ProjectReader;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.main.NewDialog;
import jp.quadevex.gtibuilder.main.NewWindowListener;
import jp.quadevex.gtibuilder.main.WindowManager;
import jp.quadevex.gtibuilder.plugin.PluginManager;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

public class ProjectManager
	extends JPanel
	implements NewWindowListener, NameUpdataListener {

	//キーナンバー
	public static final String FILE = "FILE";
	public static final String EDIT = "EDIT";
	public static final String TOOLS = "TOOLS";
	public static final String PROJECT = "PROJECT";
	public static final String HELP = "HELP";

	//関連属性	
	private JTabbedPane tp = null;
	private JMenuBar bar = null;

	/**
	 * Each flag records that its part has arrived, so whichever setter runs second can call
	 * pmanager.init().
	 */
	private boolean barSet = false;
	private boolean keySet = false;

	//ウインドウ管理者	
	private WindowManager wmanager;

	//プラグイン管理者	
	private PluginManager pmanager;

	//キーメニュー	
	private StringArray keyMenuItems;
	//メニュー追加の基準ポイント	
	private int menuAddPoint = 0;

	public ProjectManager() {
		// The 1x1 grid makes the tab pane, added later, fill the whole panel.
		setLayout(new GridLayout(1, 1));
		wmanager = new WindowManager();

		pmanager = new PluginManager(this);

		//以前の自動保存状態を参照	

		String opened = UserPreferences.getSystemPreferences().getData("OPENED_PROJECT");

		// Boolean.valueOf yields true only for "true" in any letter case, so a missing or null
		// setting turns auto-open off.
		boolean check =
			Boolean.valueOf(UserPreferences.getSystemPreferences().getData("AUTO_OPEN_PROJECT")).
				booleanValue();

		//プロジェクト自動展開	
		if (opened != null && check) {
			Debug.print("Auto open system");
			String[] files = TextBuffer.cutString(opened, File.pathSeparator);
			// The loop stops one short of the last element of the split result. exit() appends a
			// separator after every path, so the stored string always ends with one.
			for (int i = 0; files.length - 1 > i; i++) {
				Debug.print("OPEN = " + files[i]);
				File f = new File(files[i]);
				if (f.exists()) {
					Project p = ProjectReader.read(f, this, false);
					if (p != null) {
						add(p);
					}
				}
			}
		}

	}

	//プロジェクトを加える	

	public void add(Project project) {
		//タブが無ければ生成	
		if (tp == null) {
			// The tab pane is created on first use, so getProject and getProjects return null
			// until a project has been added.
			tp = new JTabbedPane();
			add(tp);
		}
		//リスナ登録(タブに対する名前の変更等をすべて登録)	
		project.addNameUpdataListener(this);
		//プロジェクトを追加	
		tp.addTab(project.getProjectName(), project);
		MainWindow.getMainWindow().setSaveMenuEnabled(true);
	}

	//プロジェクトメニューを加える	

	public void addMenuAt(String key, JMenuItem item) {
		((JMenu) keyMenuItems.getContent(key)).add(item);
	}

	//プロジェクトメニューを加える	

	public void addMenuAt(String key, JMenuItem[] item) {
		// Every item goes into the JMenu stored under key, which needs setKeyMenuItems to have run
		// first.
		for (int i = 0; item.length > i; i++) {
			((JMenu) keyMenuItems.getContent(key)).add(item[i]);
		}
	}

	//メニューを加える	

	public void addMenu(JMenu menu) {
		//Helpタブの前に加える	
		JMenu help = bar.getMenu(bar.getMenuCount() - 1);
		// The last menu is taken as Help, removed, and added back after the new menu so that it
		// stays rightmost.
		bar.remove(bar.getMenuCount() - 1);
		bar.add(menu);
		bar.add(help);
	}

	//プロジェクトを返す	

	public Project getProject() {
		if (tp == null)
			return null;
		return (Project) tp.getSelectedComponent();
	}

	//プロジェクトを返す	

	public Project[] getProjects() {
		if (tp == null)
			return null;

		// Two passes over the children: the first counts the Project children so the array gets
		// its exact size, and the second fills it. Any child that is not a Project is skipped.
		Component[] comp = tp.getComponents();
		int num = 0;
		for (int i = 0; i < comp.length; i++) {
			if (comp[i] instanceof Project) {
				num++;
			}
		}
		Project[] p = new Project[num];
		int index = 0;
		for (int i = 0; i < comp.length; i++) {
			if (comp[i] instanceof Project) {
				p[index] = (Project) comp[i];
				index++;
			}
		}
		return p;
	}

	//プロジェクトを開く	

	public void openProject() {
		// The dialog and the read run on a new thread so the caller is not held while
		// FileDialog.show() blocks.
		new Thread() {
			public void run() {
				FileDialog fd =
					new FileDialog(
						MainWindow.getMainWindow(),
						"Open Project",
						FileDialog.LOAD);
				fd.setFilenameFilter(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (new File(dir.getAbsolutePath()
							+ File.separator
							+ name)
							.isDirectory()) {
							return true;
						}
						if (name.endsWith(".gtb")) {
							return true;
						}
						return false;
					}
				});
				fd.show();
				if (fd.getFile() != null) {
					String name = fd.getFile();
					// A typed name without the extension gets one, so "demo" opens "demo.gtb".
					if (!name.endsWith(".gtb")) {
						name += ".gtb";
					}
					File f = new File(fd.getDirectory() + name);
					final Project p = ProjectReader.read(f, ProjectManager.this, true);
					if (p != null) {
						// The tab pane is changed on the event thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								add(p);
							}
						});
					}
				}
			}
		}.start();
	}

	//プロジェクトを閉じる	

	public void remove(Project p) {
		if (tp == null) {
			return;
		}
		tp.remove(p);
		// Saving is enabled only while a project is open.
		if (tp.getTabCount() == 0) {
			MainWindow.getMainWindow().setSaveMenuEnabled(false);
		}
	}

	//プロジェクトを閉じる	

	public void closeProject() {
		// Plugins are told first, then the project closes, then its tab goes away.
		Project project = getProject();
		pmanager.closeProject(project);
		project.close();
		remove(project);
	}

	//ファイルを新規作成する	

	public void newFile() {
		new NewDialog(this).show();
	}

	public boolean exit() {

		if (tp == null) {
			return true;
		}
		// Each project is made the selected tab before its plugins and close() run. Tabs are not
		// removed here.
		Component[] c = tp.getComponents();
		StringBuffer buff = new StringBuffer();
		for (int i = 0; c.length > i; i++) {
			tp.setSelectedComponent(c[i]);
			pmanager.closeProject((Project) c[i]);
			((Project) c[i]).close();
			File f = ((Project) c[i]).getSaveFile();
			if (f != null) {
				// Only projects with a save file are recorded, each followed by a separator,
				// giving for example "/a.gtb:/b.gtb:" on Unix.
				buff.append(f.getAbsolutePath());
				buff.append(File.pathSeparator);
			}
		}
		pmanager.exit();
		UserPreferences.getSystemPreferences().setData("OPENED_PROJECT", buff.toString());
		return true;
	}

	//メニューバーを受け取る	

	public void setJMenuBar(JMenuBar bar) {
		// Only the first bar is kept, but init runs on every call made after the key items are
		// set.
		if (!barSet) {
			this.bar = bar;
			barSet = true;
		}
		if (keySet) {
			pmanager.init();
		}
	}

	//メニューアイテムを受け取る	

	public void setKeyMenuItems(StringArray key) {
		if (!keySet) {
			this.keyMenuItems = key;
			keySet = true;
		}
		if (barSet) {
			pmanager.init();
		}
	}

	//ウインドウをウインドウマネージャに登録する	

	public void addWindow(Frame f) {
		wmanager.addWindow(f);
	}

	public void addWindow(JInternalFrame f, Project p) {
		wmanager.addWindow(f, p);
	}

	//タブに対する名前の更新	

	public void updataName(NameUpdataEvent e) {
		// The tab is found from the project that fired the event. Its title becomes the new name
		// and its tool tip the project's comment.
		tp.setTitleAt(tp.indexOfComponent((Project) e.getSource()), e.getNewName());
		tp.setToolTipTextAt(tp.indexOfComponent((Project) e.getSource()), ((Project) e.getSource()).getComment());
	}

	//ウインドウマネージャを返す	

	public WindowManager getWindowManager() {
		return wmanager;
	}

	//プラグインマネージャを返す	

	public PluginManager getPluginManager() {
		return pmanager;
	}

}

/*
 * Contract a plugin implements to receive the project manager, supply menu items or a whole menu
 * with an add point, report its name and version, and react to a project closing and to exit.
 */
package jp.quadevex.gtibuilder.plugin;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;

public interface Plugin {
  /**
   * Menu position codes: NEW_MENU is the only negative one, and the rest run from 1 to 5.
   */
  public static final int NEW_MENU = -1;
  public static final int FILE_MENU = 1;
  public static final int EDIT_MENU = 2;
  public static final int PROJECT_MENU = 3;
  public static final int TOOLS_MENU = 4;
  public static final int HELP_MENU = 5;

  public void setProjectManager(ProjectManager manager);
  public JMenuItem[] getJMenuItem();
  public int getMenuAddPoint();
  public JMenu getJMenu();
  public String getPluginName();
  public String getPluginVersion();
  public void closeProject(Project project);
  public void exit();
}

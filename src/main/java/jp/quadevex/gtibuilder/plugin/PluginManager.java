/*
 * Loads, tracks and saves the plugins listed in the "PluginDataBase" preference store, where each
 * key maps to four space-separated fields: class name, enabled flag, removable flag and the place
 * the class is loaded from. The constructor reads the key list, copying the bundled properties
 * into the store the first time. init then creates an instance for each key, fills parallel arrays
 * that share one index, and adds menus for enabled plugins. The index-based getters and setters
 * read those arrays, so init must run before them. exit notifies each loaded plugin and writes the
 * arrays back through savePluginDataBase.
 */
package jp.quadevex.gtibuilder.plugin;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipFile;

import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.project.Project;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;
import jp.quadevex.gtibuilder.util.TextBuffer;

/**
 * プラグイン用データベースの管理をします
 */
public class PluginManager
{

    /**
     * Database keys in the order returned by getKeys; this order fixes each plugin's index in all
     * of the arrays below.
     */
    private List plugins;

    private StringArray list;

    private ProjectManager manager;

    /**
     * Set after the first full init, so later calls to init() do nothing.
     */
    private boolean inited;

    /**
     * pluginInstances, enabled, removable, removed and files always have the same length and are
     * read by the same index; a slot here is null when its class failed to load.
     */
    private Plugin pluginInstances[];

    private boolean enabled[];

    private boolean removable[];

    /**
     * Marks plugins to be deleted from the database at the next save; the instance stays in the
     * arrays until then.
     */
    private boolean removed[];

    private String files[];

    private List removedPlugin;

    public PluginManager(ProjectManager manager)
    {
        removedPlugin = new Vector();
        UserPreferences prefs = UserPreferences.loadPreferences("PluginDataBase"); //$NON-NLS-1$
        // Use the bundled database when no preference data exists yet
        if (prefs.getStringArray().getKeys().length == 0)
        {
            list = new StringArray(
                    PluginManager.class
                            .getResourceAsStream("PluginDataBase.properties")); //$NON-NLS-1$
            prefs.setStringArray(list);
            prefs.saveData();
        }
        else
        {
            list = prefs.getStringArray();
        }
        this.manager = manager;
        String keys[] = list.getKeys();
        plugins = new Vector();
        for (int i = 0; i < keys.length; i++)
            plugins.add(keys[i]);

    }

    /**
     * プラグインを初期化します
     */
    public void init()
    {
        if (inited)
            return;
        Plugin plugin[] = getInstances();
        pluginInstances = plugin;
        for (int i = 0; plugin.length > i; i++)
            init(i);

        inited = true;
    }

    /**
     * プラグインを初期化します
     *
     * @param plugin 初期化するプラグイン
     */
    public void init(Plugin plugin)
    {
        // Compares with equals and initialises only the first matching slot; a plugin that is not
        // in the array is ignored.
        for (int i = 0; pluginInstances.length > i; i++)
            if (plugin.equals(pluginInstances[i]))
            {
                init(i);
                break;
            }

    }

    /**
     * プラグインを初期化します
     *
     * @param i 初期化するプラグイン
     */
    public void init(int i)
    {
        Plugin plugin[] = pluginInstances;
        // A plugin whose class could not be loaded is null and is left out here and below.
        if (enabled[i] && plugin[i] != null)
        {
            // An add point other than these five adds the plugin's own JMenu as a top-level menu.
            if (plugin[i].getMenuAddPoint() == Plugin.FILE_MENU)
                manager.addMenuAt("FILE", plugin[i].getJMenuItem());
            else if (plugin[i].getMenuAddPoint() == Plugin.EDIT_MENU)
                manager.addMenuAt("EDIT", plugin[i].getJMenuItem());
            else if (plugin[i].getMenuAddPoint() == Plugin.TOOLS_MENU)
                manager.addMenuAt("TOOLS", plugin[i].getJMenuItem());
            else if (plugin[i].getMenuAddPoint() == Plugin.PROJECT_MENU)
                manager.addMenuAt("PROJECT", plugin[i].getJMenuItem());
            else if (plugin[i].getMenuAddPoint() == Plugin.HELP_MENU)
                manager.addMenuAt("HELP", plugin[i].getJMenuItem());
            else
                manager.addMenu(plugin[i].getJMenu());
            // Disabled plugins get neither a menu nor the ProjectManager here.
            plugin[i].setProjectManager(manager);
        }
    }

    /**
     * 新しくプラグインを追加します
     *
     * @param plugin プラグイン
     * @param eb 有効ならtrue
     * @param remove 削除できるならtrue
     * @param file クラスのロードファイル
     */
    public void addPlugin(Plugin plugin, boolean eb, boolean remove, String file)
    {
        // Grows all five arrays by one and puts the new plugin at the end, so its index is the old
        // length: with 3 plugins it gets index 3. It is not initialised here; init(Plugin) or
        // init(int) can do that afterwards. The current arrays must exist, so init() has to have
        // run first.
        Plugin newPlugins[] = new Plugin[pluginInstances.length + 1];
        boolean newEnabled[] = new boolean[pluginInstances.length + 1];
        boolean newRemovable[] = new boolean[pluginInstances.length + 1];
        boolean newRemoved[] = new boolean[pluginInstances.length + 1];
        String newFiles[] = new String[pluginInstances.length + 1];
        System.arraycopy(pluginInstances, 0, newPlugins, 0, pluginInstances.length);
        System.arraycopy(enabled, 0, newEnabled, 0, pluginInstances.length);
        System.arraycopy(removable, 0, newRemovable, 0, pluginInstances.length);
        System.arraycopy(removed, 0, newRemoved, 0, pluginInstances.length);
        System.arraycopy(files, 0, newFiles, 0, pluginInstances.length);
        newPlugins[newPlugins.length - 1] = plugin;
        newEnabled[newEnabled.length - 1] = eb;
        newRemovable[newRemovable.length - 1] = remove;
        newFiles[newFiles.length - 1] = file;
        newRemoved[newRemoved.length - 1] = false;
        pluginInstances = newPlugins;
        enabled = newEnabled;
        removable = newRemovable;
        files = newFiles;
        removed = newRemoved;
    }

    /**
     * データベースに登録されたクラスのインスタンスを生成します
     *
     * @param name 名前
     * @return その名前で登録されたクラスのインスタンス
     */
    private Plugin getInstance(String name)
    {
        Plugin plugin = null;
        try
        {
            // data[0] is the class name and data[3] the load source; for example "a.Tool true
            // false %pluginzip%" loads class a.Tool from Plugins.zip in the preference directory.
            String data[] = TextBuffer.cutString((String) list
                    .getContent(name), " "); //$NON-NLS-1$
            Class clazz = null;
            // "%default%" loads the class by name through Class.forName.
            if (data[3].equals("%default%")) //$NON-NLS-1$
                // ターゲットVM内のクラスを読み込み
                clazz = Class.forName(data[0]);
            else if (data[3].equals("%pluginzip%")) //$NON-NLS-1$
            {
                // デフォルトフォルダからプラグインを読み込み
                File f = new File(UserPreferences.getPreferenceDirectory()
                        .getAbsolutePath()
                        + File.separator + "Plugins.zip");
                try
                {
                    ZipFile file = new ZipFile(f);
                    try
                    {
                        clazz = new DynamicZipClassLoader(file)
                                .findClass(data[0]);
                    }
                    finally
                    {
                        // The zip stays open for the plugin's classes only when it was found.
                        if (clazz == null)
                            file.close();
                    }
                }
                catch (IOException io)
                {
                    ErrorDialog.showError(io);
                }
            }
            else
            {
                // Any other fourth field is taken as the path of a zip file.
                try
                {
                    // 指定されたファイルを読み込み
                    ZipFile file = new ZipFile(data[3]);
                    try
                    {
                        clazz = new DynamicZipClassLoader(file)
                                .findClass(data[0]);
                    }
                    finally
                    {
                        if (clazz == null)
                            file.close();
                    }
                }
                catch (IOException io)
                {
                    ErrorDialog.showError(io);
                }
            }
            // If no class was obtained, clazz is null and this call throws; the outer catch shows
            // the error and the method returns null, as it does for any other failure.
            plugin = (Plugin) clazz.newInstance();
        }
        catch (Exception e)
        {
            ErrorDialog.showError(e);
        }
        return plugin;
    }

    /**
     * プラグインのインスタンスを配列で返します
     *
     * @return プラグインの配列
     */
    private Plugin[] getInstances()
    {
        // Set Arrays
        Plugin plugin[] = new Plugin[plugins.size()];
        // These arrays are replaced on each call, so every earlier flag and file entry is lost.
        enabled = new boolean[plugin.length];
        removable = new boolean[plugin.length];
        removed = new boolean[plugin.length];
        files = new String[plugin.length];
        for (int i = 0; i < plugins.size(); i++)
        {
            String name = (String) plugins.get(i);
            String data[] = TextBuffer.cutString((String) list
                    .getContent(name), " ");
            // Boolean.valueOf gives true only for the text "true", ignoring case; any other text
            // reads as false.
            enabled[i] = Boolean.valueOf(data[1]).booleanValue();
            removable[i] = Boolean.valueOf(data[2]).booleanValue();
            files[i] = data[3];
            removed[i] = false;
            // A failed load shows an error dialog and leaves this slot null, while its flags still
            // come from the database.
            plugin[i] = getInstance(name);
        }

        return plugin;
    }

    /**
     * プラグインのリストを返します
     *
     * @return プラグインのリスト
     */
    public Plugin[] getPlugins()
    {
        return pluginInstances;
    }

    /**
     * リストからプラグインを返します
     *
     * @return プラグインのリストから指定したプラグイン
     */
    public Plugin getPlugin(int index)
    {
        return pluginInstances[index];
    }

    /**
     * リストからプラグインを返します
     *
     * @return プラグインのリストから指定したプラグイン
     */
    public Plugin getPlugin(String name)
    {
        // null when no plugin has that name
        int index = getPluginIndex(name);
        return index == -1 ? null : pluginInstances[index];
    }

    /**
     * そのプラグインは有効かどうか返します
     *
     * @param i インデクス
     * @return 有効ならtrue
     */
    public boolean isEnablePlugin(int i)
    {
        return enabled[i];
    }

    /**
     * そのプラグインは削除可能かどうか返します
     *
     * @param i インデクス
     * @return 削除可能ならtrue
     */
    public boolean isRemovablePlugin(int i)
    {
        return removable[i];
    }

    /**
     * プラグインを読み込むファイルを返します
     *
     * @param i インデクス
     * @return プラグインを読み込むファイル
     */
    public String getClassLoadFile(int i)
    {
        return files[i];
    }

    /**
     * whether a plugin is available
     *
     * @param index インデクス
     * @param enable 有効ならtrue
     */
    public void setEnablePlugin(int index, boolean enable)
    {
        // Only the flag changes; menus that init already added stay. The new value is written at
        // the next save and is used by a later init(i).
        enabled[index] = enable;
    }

    /**
     * プラグインを除去します
     *
     * @param index インデクス
     */
    public void removedPlugin(int index)
    {
        // A plugin that is not removable is left unmarked, and the call reports nothing.
        if (removable[index])
            removed[index] = true;
    }

    /**
     * プラグインを除去したか返します
     *
     * @param index インデクス
     */
    public boolean isRemoved(int index)
    {
        return removed[index];
    }

    /**
     * 指定した名前のプラグインのインデクスを返します
     *
     * @param name 名前
     * @return 指定した名前のプラグインのインデクス
     */
    public int getPluginIndex(String name)
    {
        // Compares with getPluginName, not with the database key; the first match wins, null slots
        // are skipped and -1 means no match.
        for (int i = 0; pluginInstances.length > i; i++)
        {
            Plugin plugin = pluginInstances[i];
            if (plugin == null)
                continue;
            String pluginName = plugin.getPluginName();
            if (pluginName.equals(name))
                return i;
        }

        return -1;
    }

    /**
     * プラグインリストを保存します
     */
    public void savePluginDataBase()
    {
        // For example, a plugin named "Tool" of class a.Tool that is enabled, removable and loaded
        // from %default% is stored under key "Tool" as "a.Tool true true %default%".
        UserPreferences pre = UserPreferences.loadPreferences("PluginDataBase");
        // Entries marked removed are deleted from the database. The others are rewritten in the
        // same four-field format with their current enabled flag.
        // A plugin that could not be loaded keeps its entry as it is.
        for (int i = 0; pluginInstances.length > i; i++)
            if (pluginInstances[i] == null)
                continue;
            else if (!removed[i])
                pre
                        .setData(pluginInstances[i].getPluginName(),
                                pluginInstances[i].getClass()
                                        .getName()
                                        + " " + isEnablePlugin(i) + " "
                                        + isRemovablePlugin(i) + " "
                                        + getClassLoadFile(i));
            else
                pre.getStringArray().remove(
                        pluginInstances[i].getPluginName(), 1);
        // The store is written once, after every entry has been updated.
        pre.saveData();
    }

    public void closeProject(Project project)
    {
        // Every loaded plugin is told, whether it is enabled or not.
        for (int i = 0; i < pluginInstances.length; i++)
            if (pluginInstances[i] != null)
                pluginInstances[i].closeProject(project);
    }

    public void exit()
    {
        // Plugins are notified before the database is saved; the flags saved are those in the
        // arrays at this point.
        for (int i = 0; i < pluginInstances.length; i++)
            if (pluginInstances[i] != null)
                pluginInstances[i].exit();
        savePluginDataBase();
    }
}

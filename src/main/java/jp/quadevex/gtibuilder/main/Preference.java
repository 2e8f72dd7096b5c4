/*
 * Builds a modal preferences dialog with three tabs: one for look and feel and startup options,
 * one listing file type editors and one listing plugins. The constructor copies the file types and
 * plugins that are not marked removed into row arrays, and initComponents turns those into table
 * models whose listeners raise a change flag for each table. Adding an archive merges it into
 * Plugins.zip in the preference directory and registers it, while removing a row and picking a
 * look and feel take effect at once. OK writes the option checkboxes and, for a flagged table,
 * each row's enabled flag, finding types by MIME type and plugins by name; Cancel and the close
 * box write nothing more.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import jp.quadevex.gtibuilder.editor.EditorComponent;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.plugin.DynamicZipClassLoader;
import jp.quadevex.gtibuilder.plugin.Plugin;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.FileUtil;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * 環境設定用ダイアログ
 */


public class Preference extends javax.swing.JDialog {

    /**
     * Source of the plugin manager used for listing, removing, adding and enabling plugins.
     */
    ProjectManager manager = null;
    /**
     * Rows for the file type table, five columns in the order of the headers in initComponents;
     * filled in the constructor before the table model is built from it.
     */
    Object[][] fileType = null;
    /**
     * Rows for the plugin table, four columns: name, version, class name and enabled flag.
     */
    Object[][] plugins = null;
    /**
     * Set by the file type model's listener on any edit, added row or removed row, and read by
     * okEvent to decide whether enabled flags are written back.
     */
    boolean changeFiletype = false;
    /**
     * Same as changeFiletype, for the plugin table.
     */
    boolean changePlugin = false;

    /**
     * コンストラクタ
     */
    public Preference(Frame parent,boolean modal,ProjectManager manager){
        // The order matters: the row arrays must be filled before initComponents builds the models
        // from them, and the location is computed after initComponents because pack() there gives
        // the size used for centering.
        super(parent,modal);
        super.setTitle(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.Preference"));
        this.manager = manager;

        //ファイルタイプの表示
        Object[][] tableInfo = new Object[FileDataBase.getAllTypes().length][5];
        // tableInfo is sized for every type but filled only up to count, so removed types leave
        // unused rows at the end; for example five types with two removed give count 3, and only
        // those three rows are copied into fileType below.
        int count = 0;
        for(int i = 0; i < FileDataBase.getAllTypes().length; i ++){
            if(FileDataBase.isRemoved(FileDataBase.getAllTypes()[i]) == false){
                tableInfo[count][1] = FileDataBase.getAllTypes()[i].getMimeType();
                tableInfo[count][0] = FileDataBase.getAllTypes()[i].getExtension();
                tableInfo[count][2] = FileDataBase.getAllTypes()[i].getClazz().getName();
                tableInfo[count][3] = FileDataBase.getAllTypes()[i].getComment();
                tableInfo[count][4] = new Boolean(FileDataBase.getAllTypes()[i].getEnabled());
                count ++;
            }
        }
        fileType = new Object[count][5];
        System.arraycopy(tableInfo,0,fileType,0,count);

        //プラグインの表示
        Object[][] plugins2 = new Object[manager.getPluginManager().getPlugins().length][4];
        count = 0;
        // Plugin rows are compacted the same way, so a row's position can differ from the plugin's
        // index in the manager; that is why the remove and OK handlers look plugins up again by
        // name.
        for(int i = 0; i < manager.getPluginManager().getPlugins().length; i ++){
            // A plugin whose class could not be loaded has no instance and no row.
            if(manager.getPluginManager().isRemoved(i) == false && manager.getPluginManager().getPlugins()[i] != null){
                plugins2[count][0] = manager.getPluginManager().getPlugins()[i].getPluginName();
                plugins2[count][1] = manager.getPluginManager().getPlugins()[i].getPluginVersion();
                plugins2[count][2] = manager.getPluginManager().getPlugins()[i].getClass().getName();
                plugins2[count][3] = new Boolean(manager.getPluginManager().isEnablePlugin(i));
                count ++;
            }
        }
        plugins = new Object[count][4];
        System.arraycopy(plugins2,0,plugins,0,count);

        initComponents ();

        // The listeners are attached after the models are built, so filling the tables does not
        // set the flags; from here on, checkbox toggles as well as rows added or removed by the
        // handlers set them.
        tEditorPlugin.getModel().addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent event){
                changeFiletype = true;
            }
        });
        tPlugin.getModel().addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent event){
                changePlugin = true;
            }
        });


        // Column dragging is turned off so the headers stay in the order given in initComponents.
        tEditorPlugin.getTableHeader().setReorderingAllowed(false);
        tPlugin.getTableHeader().setReorderingAllowed(false);

        // Pressing Enter in the dialog fires OK and so runs okEvent.
        getRootPane().setDefaultButton (ok);

        Toolkit toolkit = getToolkit ();
        Dimension size = toolkit.getScreenSize();
        // Centers the packed dialog on the screen; for a 1920 by 1080 screen and a 600 by 400
        // dialog the top left corner lands at 660, 340.
        setLocation ((size.width -  getSize().width )/2,
                (size.height - getSize().height)/2);
    }

    /**
     * Creates the three tabs and the OK and Cancel row, wires every button to its handler, and
     * packs the dialog so the constructor can center it.
     */
    private void initComponents () {//GEN-BEGIN:initComponents 
        tab = new javax.swing.JTabbedPane ();
        uiPane = new javax.swing.JPanel ();
        lookAndFeel = new javax.swing.JPanel ();
        lLookAndFeel = new javax.swing.JLabel ();
        cLookAndFeel = new javax.swing.JComboBox ();
        someOptions1 = new javax.swing.JPanel ();
        autoOpen = new javax.swing.JCheckBox ();
        showToolbar = new javax.swing.JCheckBox ();
        editorPlugin = new javax.swing.JPanel ();
        sTabel1 = new javax.swing.JScrollPane ();
        tEditorPlugin = new javax.swing.JTable ();
        buttons1 = new javax.swing.JPanel ();
        fAdd = new javax.swing.JButton ();
        fRemove = new javax.swing.JButton ();
        plugin = new javax.swing.JPanel ();
        sTable2 = new javax.swing.JScrollPane ();
        tPlugin = new javax.swing.JTable ();
        buttons2 = new javax.swing.JPanel ();
        pAdd = new javax.swing.JButton ();
        pRemove = new javax.swing.JButton ();
        boxLast = new javax.swing.JPanel ();
        ok = new javax.swing.JButton ();
        cancel = new javax.swing.JButton ();

        // Closing the window goes through closeDialog, which disposes without saving, just like
        // Cancel.
        addWindowListener (new java.awt.event.WindowAdapter () {
            public void windowClosing (java.awt.event.WindowEvent evt) {
                closeDialog (evt);
            }
        }
        );

        uiPane.setLayout (new javax.swing.BoxLayout(uiPane, javax.swing.BoxLayout.Y_AXIS));

        lLookAndFeel.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.lookAndFeel"));
        lookAndFeel.add (lLookAndFeel);

        // The item order is the index that changeLookNadFeel maps to a look and feel and stores in
        // LOOK_AND_FEEL.
        cLookAndFeel.setModel (new javax.swing.DefaultComboBoxModel (new String[] {"Cross Platform Look and Feel (Metal)", "Native Platform Look and Feel", "Moritf Look and Feel"}));
        // The stored value must parse as an int that is a valid index, 0 to 2; parseInt throws on
        // text it cannot read and setSelectedIndex throws on an index past the end.
        cLookAndFeel.setSelectedIndex (Integer.parseInt (UserPreferences.getSystemPreferences ().getData ("LOOK_AND_FEEL")));
        // The listener is added after the initial selection, so restoring the saved index does not
        // run changeLookNadFeel.
        cLookAndFeel.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                changeLookNadFeel (evt);
            }
        }
        );

        lookAndFeel.add (cLookAndFeel);

        uiPane.add (lookAndFeel);

        // Boolean.valueOf gives true only for "true" in any case, which is what okEvent writes
        // through String.valueOf.
        autoOpen.setSelected (Boolean.valueOf(UserPreferences.getSystemPreferences ().getData ("AUTO_OPEN_PROJECT")).booleanValue ());
        autoOpen.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.autoOpenProject"));
        someOptions1.add (autoOpen);

        // okEvent stores "1" or "0" for this option, so any other stored value shows as unchecked.
        showToolbar.setSelected ("1".equals(UserPreferences.getSystemPreferences ().getData ("SHOW_TOOL_BAR")));
        showToolbar.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.showToolbar"));
        someOptions1.add (showToolbar);

        uiPane.add (someOptions1);

        tab.addTab (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.ui"), uiPane);

        editorPlugin.setLayout (new java.awt.BorderLayout ());

        // Built from the fileType snapshot; FiletypeTableModel makes column 4 a Boolean so it
        // shows as a checkbox.
        tEditorPlugin.setModel (new Preference.FiletypeTableModel (fileType, new String [] {
            "Extension", "MIME Type", "Class", "Comment", "Enabled"
        }
        ));
        tEditorPlugin.setDoubleBuffered (true);
        sTabel1.setViewportView (tEditorPlugin);

        editorPlugin.add (sTabel1, "Center");

        buttons1.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.RIGHT));

        fAdd.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.add"));
        fAdd.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                ftAdd (evt);
            }
        }
        );

        buttons1.add (fAdd);

        fRemove.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.remove"));
        fRemove.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                removeEditor (evt);
            }
        }
        );

        buttons1.add (fRemove);

        editorPlugin.add (buttons1, "South");

        tab.addTab (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.filetype"), editorPlugin);

        plugin.setLayout (new java.awt.BorderLayout ());

        // Built from the plugins snapshot; PluginTableModel makes column 3 a checkbox.
        tPlugin.setModel (new Preference.PluginTableModel (plugins, new String [] {
            "Plugin Name", "Version", "Class", "Enabled"
        }
        ));
        tPlugin.setDoubleBuffered (true);
        sTable2.setViewportView (tPlugin);

        plugin.add (sTable2, "Center");

        buttons2.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.RIGHT));

        pAdd.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.add"));
        pAdd.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                pAdd (evt);
            }
        }
        );

        buttons2.add (pAdd);

        pRemove.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.remove"));
        pRemove.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                removePlugin (evt);
            }
        }
        );

        buttons2.add (pRemove);

        plugin.add (buttons2, "South");

        tab.addTab (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.plugin"), plugin);

        getContentPane ().add (tab, "Center");

        ok.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.ok"));
        ok.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                okEvent (evt);
            }
        }
        );

        boxLast.add (ok);

        cancel.setText (ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.cancel"));
        cancel.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                cancelEvent (evt);
            }
        }
        );

        boxLast.add (cancel);

        getContentPane ().add (boxLast, "South");

        // pack() sizes the dialog from its contents; the constructor relies on this size for
        // centering.
        pack ();
    }//GEN-END:initComponents


    /**
     * Removes the selected file type from FileDataBase at once, before OK is pressed; nothing in
     * Cancel restores it.
     */
    private void removeEditor (ActionEvent event) {//GEN-FIRST:event_removeEditor
        // getSelectedRow is -1 when nothing is selected, so this test returns both then and for
        // row 0, the row FiletypeTableModel keeps read-only.
        if(tEditorPlugin.getSelectedRow() <= 0)return;

        DefaultTableModel model = (DefaultTableModel)tEditorPlugin.getModel();

        // The row's type is found by the MIME type in column 1, not by its position.
        FileType type = FileDataBase.getWithMimeFormAll((String)model.getValueAt(tEditorPlugin.getSelectedRow(),1));
        if(FileDataBase.isRemovable(type) == false){
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(),ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.This_file_type_can_not_remove."));
            return;
        }
        FileDataBase.removeFileType(type);
        // Removing the row fires the model listener, which sets changeFiletype.
        model.removeRow(tEditorPlugin.getSelectedRow());
    }//GEN-LAST:event_removeEditor


    /**
     * Removes the selected plugin from the manager at once; nothing in Cancel restores it.
     */
    private void removePlugin (ActionEvent event) {//GEN-FIRST:event_removePlugin
        // Returns when nothing is selected (-1) and also for row 0.
        if(tPlugin.getSelectedRow() <= 0)return;

        DefaultTableModel model = (DefaultTableModel)tPlugin.getModel();

        String pString = (String)model.getValueAt(tPlugin.getSelectedRow(),0);
        // The plugin's index is looked up from its name in column 0, since rows are compacted and
        // need not line up with manager indices.
        int index = manager.getPluginManager().getPluginIndex(pString);
        if(manager.getPluginManager().isRemovablePlugin(index) == false){
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(),ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.This_plugin_can_not_remove."));
            return;
        }
        manager.getPluginManager().removedPlugin(index);
        // Removing the row sets changePlugin through the model listener.
        model.removeRow(tPlugin.getSelectedRow());
    }//GEN-LAST:event_removePlugin


    /**
     * Holding Shift while clicking Add only stores DEBUG as "false" and opens nothing; otherwise a
     * plugin archive is chosen, merged into Plugins.zip and registered.
     */
    private void pAdd (ActionEvent event) {//GEN-FIRST:event_pAdd
        if((event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK){
            UserPreferences.getSystemPreferences ().setData ("DEBUG", "false");
            return;
        }
        // The dialog is modal, so show() returns only once it is closed, and its OK state is read
        // after that.
        AddPluginDialog dialog = new AddPluginDialog(this,true);
        dialog.show ();
        if(dialog.isOkPushed()){
            DefaultTableModel model = (DefaultTableModel)tPlugin.getModel();
            try{
                // The chosen archive must hold an info.txt whose ClassName key names the plugin's
                // main class.
                ZipFile zip = new ZipFile(dialog.getPluginFile());
                ZipEntry infoEntry = zip.getEntry("info.txt");

                InputStream info = zip.getInputStream(infoEntry);
                StringArray properties = new StringArray(info);
                String className = (String)properties.getContent("ClassName");

                // The class is loaded from inside the archive by DynamicZipClassLoader.
                DynamicZipClassLoader zipLoader = new DynamicZipClassLoader(zip);
                Class clazz = zipLoader.loadClass(className);
                zipLoader.close();

                // Class.newInstance needs an accessible no-argument constructor; failing that it
                // throws, and the error goes to the last catch.
                Object o = clazz.newInstance();

                boolean enable = dialog.isUseThisPluginNow();
                // A class that does not implement Plugin is instantiated and then dropped; nothing
                // is written and no message is shown.
                if(o instanceof Plugin){
                    Plugin plugin = (Plugin)o;

                    //zipに追加
                    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                    ZipOutputStream zipOut = new ZipOutputStream(outputBuffer);

                    // Plugins.zip is rebuilt in memory rather than written in place, because the
                    // existing file is still being read through pluginsZip while the new content
                    // is assembled. Opening it for output first would truncate it mid-read.
                    File file = new File(UserPreferences.getPreferenceDirectory().getAbsolutePath() + File.separator + "Plugins.zip");
                    ZipFile newZip = new ZipFile(dialog.getPluginFile());
                    if(file.exists()){
                        ZipFile pluginsZip = new ZipFile(file);
                        Enumeration en = pluginsZip.entries();
                        while(en.hasMoreElements()){
                            ZipEntry e = (ZipEntry)en.nextElement();
                            // info.txt is left out of the merged archive. Each plugin archive
                            // carries its own copy, so keeping it would give a duplicate entry
                            // name, and putNextEntry throws ZipException on a name already
                            // written. A name the new archive also holds, such as a folder
                            // entry, is taken from the new archive only.
                            if(e.getName().equals("info.txt") || newZip.getEntry(e.getName()) != null)continue;
                            InputStream in = pluginsZip.getInputStream(e);
                            zipOut.putNextEntry(new ZipEntry(e.getName()));
                            FileUtil.copyStream(in,zipOut);
                            zipOut.closeEntry();
                        }
                        pluginsZip.close();
                    }
                    
                    //新しく追加するzip
                    Enumeration en = newZip.entries();
                    // Entries of the new archive are written after the kept old ones, again
                    // leaving out info.txt; for example an old archive with a/A.class and
                    // b/B.class plus a new one with b/B.class and c/C.class gives a/A.class, then
                    // b/B.class and c/C.class from the new archive.
                    while(en.hasMoreElements()){
                        ZipEntry e = (ZipEntry)en.nextElement();
                        if(e.getName().equals("info.txt"))continue;
                        InputStream in = newZip.getInputStream(e);
                        zipOut.putNextEntry(new ZipEntry(e.getName()));
                        FileUtil.copyStream(in,zipOut);
                        zipOut.closeEntry();
                    }
                    newZip.close();

                    // Closing the zip stream writes the archive's central directory into the
                    // buffer; the bytes are taken only after this, otherwise the saved file would
                    // be an incomplete archive.
                    zipOut.close();

                    // The whole buffer replaces Plugins.zip in one write.
                    FileOutputStream out = new FileOutputStream(UserPreferences.getPreferenceDirectory().getAbsolutePath() + File.separator + "Plugins.zip");
                    out.write(outputBuffer.toByteArray());
                    out.close();

                    manager.getPluginManager().addPlugin(plugin,enable , true , "%pluginzip%");
                    // The row is added only once the plugin is registered, so a failure above
                    // leaves no row that okEvent could not match.
                    model.addRow(new Object[]{plugin.getPluginName(),plugin.getPluginVersion(),plugin.getClass().getName(),new Boolean(enable)});

                    // A plugin added as not in use is registered but not initialized now.
                    if(enable)
                        manager.getPluginManager().init(plugin);
                }
            }catch(java.lang.ClassNotFoundException ee){
                ErrorDialog.showError(ee);
            }catch(Exception e){
                ErrorDialog.showError(e);
            }
        }
    }//GEN-LAST:event_pAdd


    /**
     * Holding Shift while clicking Add turns debug mode on in the main window, refreshes its look
     * and feel, stores DEBUG as "true" and returns; otherwise an editor archive is chosen, merged
     * into Plugins.zip and registered as a file type.
     */
    private void ftAdd (ActionEvent event) {//GEN-FIRST:event_ftAdd
        if((event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK){
            MainWindow.getMainWindow ().startDebug ();
            MainWindow.getMainWindow ().updataLookAndFeel ();
            UserPreferences.getSystemPreferences ().setData ("DEBUG", "true");
            return;
        }
        AddPluginDialog dialog = new AddPluginDialog(this,true);
        dialog.show ();
        if(dialog.isOkPushed()){
            DefaultTableModel model = (DefaultTableModel)tEditorPlugin.getModel();
            try{
                ZipFile zip = new ZipFile(dialog.getPluginFile());
                ZipEntry infoEntry = zip.getEntry("info.txt");

                InputStream info = zip.getInputStream(infoEntry);
                StringArray properties = new StringArray(info);
                String className = (String)properties.getContent("ClassName");
                // Besides ClassName, info.txt supplies the MIME type, the extension, the CanNew
                // flag and the two comment strings for the new type.
                String mimeType = (String)properties.getContent("MimeType");
                String ext = (String)properties.getContent("Extension");
                String canNew = (String)properties.getContent("CanNew");
                String comment = (String)properties.getContent("Comment");
                String newComment = (String)properties.getContent("NewComment");

                DynamicZipClassLoader zipLoader = new DynamicZipClassLoader(zip);
                Class clazz = zipLoader.loadClass(className);
                zipLoader.close();

                Object c = clazz.newInstance();
                // Only a class implementing EditorComponent is registered; any other class is
                // dropped with no message.
                if(c instanceof EditorComponent){
                    StringArray stringArray = null;
                    UserPreferences prefs = UserPreferences.loadPreferences("FileString");
                    // When the FileString preferences hold no keys, they are first filled from
                    // FileStrings.properties beside this class, so the new keys are added to that
                    // set.
                    if(prefs.getStringArray().getKeys().length != 0){
                        stringArray = prefs.getStringArray();
                    }else{
                        prefs.setStringArray(new StringArray(getClass().getResourceAsStream("FileStrings.properties")));
                    }

                    // The keys are built from the extension, so an extension "txt" gives
                    // "Comment.txt" and "New.txt". These are saved before the archive is written
                    // and stay saved if a later step throws.
                    prefs.setData("Comment." + ext,comment);
                    prefs.setData("New." + ext,newComment);
                    prefs.saveData();

                    boolean enable = dialog.isUseThisPluginNow();
                    // new Boolean(String) is true only for "true" in any case, so a CanNew of
                    // "yes" or a missing key gives false.
                    FileType type = new FileType(mimeType,ext,"%pluginzip%",clazz,new Boolean(canNew),enable);

                    //plugin.zipに追加
                    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                    // The merge below follows the same steps as in pAdd: old entries except
                    // info.txt and names the new archive holds, then the new entries, then one
                    // write of the buffer.
                    ZipOutputStream zipOut = new ZipOutputStream(outputBuffer);

                    File file = new File(UserPreferences.getPreferenceDirectory().getAbsolutePath() + File.separator + "Plugins.zip");
                    ZipFile newZip = new ZipFile(dialog.getPluginFile());
                    if(file.exists()){
                        ZipFile pluginsZip = new ZipFile(file);
                        Enumeration en = pluginsZip.entries();
                        while(en.hasMoreElements()){
                            ZipEntry e = (ZipEntry)en.nextElement();
                            if(e.getName().equals("info.txt") || newZip.getEntry(e.getName()) != null)continue;
                            InputStream in = pluginsZip.getInputStream(e);
                            zipOut.putNextEntry(new ZipEntry(e.getName()));
                            FileUtil.copyStream(in,zipOut);
                            zipOut.closeEntry();
                        }
                        pluginsZip.close();
                    }
                    
                    Enumeration en = newZip.entries();
                    while(en.hasMoreElements()){
                        ZipEntry e = (ZipEntry)en.nextElement();
                        if(e.getName().equals("info.txt"))continue;
                        InputStream in = newZip.getInputStream(e);
                        zipOut.putNextEntry(new ZipEntry(e.getName()));
                        FileUtil.copyStream(in,zipOut);
                        zipOut.closeEntry();
                    }
                    newZip.close();

                    zipOut.close();

                    FileOutputStream out = new FileOutputStream(UserPreferences.getPreferenceDirectory().getAbsolutePath() + File.separator + "Plugins.zip");
                    out.write(outputBuffer.toByteArray());
                    out.close();

                    // The type is registered with FileDataBase only after Plugins.zip has been
                    // written, and the row is added after that. A failure earlier leaves the
                    // database and the table unchanged.
                    FileDataBase.addFileType(type);
                    // The row's values come from the registered type in the same column order as
                    // the constructor's rows, and adding it sets changeFiletype.
                    model.addRow(new Object[]{type.getExtension(),type.getMimeType(),type.getClazz().getName(),type.getComment(),new Boolean(enable)});
                }
            }catch(java.lang.ClassNotFoundException e){
                ErrorDialog.showError(e);
            }catch(Exception e){
                ErrorDialog.showError(e);
            }
        }
    }//GEN-LAST:event_ftAdd

    /**
     * Applies the chosen look and feel at once and stores its index, before OK; nothing in Cancel
     * restores the previous one.
     */
    private void changeLookNadFeel (ActionEvent event) {//GEN-FIRST:event_changeLookNadFeel
        int num = cLookAndFeel.getSelectedIndex();
        try{
            if (num == 0) {
                javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
            }
            else if (num == 1) {
                javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            }
            else if (num == 2) {
                // Index 2 names the Motif class directly; where it cannot be loaded setLookAndFeel
                // throws and the catch below discards the exception.
                javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
            }
        }catch(Exception e){
        }
        // Both the main window and this dialog are redrawn with whatever look and feel is now set,
        // since this dialog is a separate window with its own component tree.
        MainWindow.getMainWindow ().updataLookAndFeel ();
        SwingUtilities.updateComponentTreeUI(this);

        // The index is written as text and read back by parseInt when the dialog is next built.
        UserPreferences.getSystemPreferences ().setData ("LOOK_AND_FEEL",Integer.toString(num));
    }//GEN-LAST:event_changeLookNadFeel

    /**
     * Closes without reading the checkboxes or the tables; removals, additions and the look and
     * feel chosen earlier have already been applied.
     */
    private void cancelEvent (ActionEvent event) {//GEN-FIRST:event_cancelEvent
        setVisible (false);
        dispose ();
    }//GEN-LAST:event_cancelEvent

    /**
     * Saves the two options, then writes enabled flags only for a table whose flag was raised, and
     * shows the restart message if either was.
     */
    private void okEvent (ActionEvent event) {//GEN-FIRST:event_okEvent
        UserPreferences.getSystemPreferences ().setData ("AUTO_OPEN_PROJECT",String.valueOf(autoOpen.isSelected()));
        if(showToolbar.isSelected ())
            UserPreferences.getSystemPreferences ().setData ("SHOW_TOOL_BAR","1");
        else
            UserPreferences.getSystemPreferences ().setData ("SHOW_TOOL_BAR","0");
        
        boolean restart = false;
        if(changeFiletype == true){
            // The loop starts at row 1, leaving out the read-only first row that removeEditor also
            // refuses; each row's type is found by its MIME type and given the checkbox value.
            for(int i = 1; i < tEditorPlugin.getModel().getRowCount(); i ++){
                FileDataBase.getWithMimeFormAll((String)tEditorPlugin.getModel().getValueAt(i,1)).setEnabled(((Boolean)tEditorPlugin.getModel().getValueAt(i,4)).booleanValue());
            }
            FileDataBase.saveFileTypeInfo();
            restart = true;
        }
        if(changePlugin == true){
            // Each plugin row is matched back to the manager by its name, since row order and
            // manager indices can differ.
            for(int i = 0; i < tPlugin.getModel().getRowCount(); i ++){
                int index = manager.getPluginManager().getPluginIndex((String)tPlugin.getModel().getValueAt(i,0));
                manager.getPluginManager().setEnablePlugin(index,((Boolean)tPlugin.getModel().getValueAt(i,3)).booleanValue());
            }
            manager.getPluginManager().savePluginDataBase();
            restart = true;
        }
        // The message appears only when at least one table changed, which includes rows added or
        // removed through the buttons.
        if(restart == true){
            JOptionPane.showMessageDialog(this,ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.This_changes_become_effective_after_restart."),ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Preference.Message"),JOptionPane.PLAIN_MESSAGE);
        }
        // Hides and disposes the dialog whether or not the message was shown.
        setVisible (false);
        dispose ();
    }//GEN-LAST:event_okEvent
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTabbedPane tab;
    private javax.swing.JPanel uiPane;
    private javax.swing.JPanel lookAndFeel;
    private javax.swing.JLabel lLookAndFeel;
    private javax.swing.JComboBox cLookAndFeel;
    private javax.swing.JPanel someOptions1;
    private javax.swing.JCheckBox autoOpen;
    private javax.swing.JCheckBox showToolbar;
    private javax.swing.JPanel editorPlugin;
    private javax.swing.JScrollPane sTabel1;
    private javax.swing.JTable tEditorPlugin;
    private javax.swing.JPanel buttons1;
    private javax.swing.JButton fAdd;
    private javax.swing.JButton fRemove;
    private javax.swing.JPanel plugin;
    private javax.swing.JScrollPane sTable2;
    private javax.swing.JTable tPlugin;
    private javax.swing.JPanel buttons2;
    private javax.swing.JButton pAdd;
    private javax.swing.JButton pRemove;
    private javax.swing.JPanel boxLast;
    private javax.swing.JButton ok;
    private javax.swing.JButton cancel;
    // End of variables declaration//GEN-END:variables


    /** Closes the dialog */
    final void closeDialog (java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Runs from the window's close box; like cancelEvent it saves nothing from the checkboxes
        // or tables.
        setVisible (false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * Table model for the plugin tab; the Boolean column lets JTable draw the enabled flag as a
     * checkbox.
     */
    private class PluginTableModel extends DefaultTableModel {
        
        PluginTableModel(final Object[][] data, final String[] names) {
            super(data, names);
        }
        
        /**
         * Column 3 is the enabled flag; columns 0 to 2 are shown as strings.
         */
        public Class getColumnClass(int i) {
            return i == 3 ? Boolean.class : String.class;
        }
        
        public boolean isCellEditable(int row, int col) {
            // Only the enabled flag can be toggled. okEvent finds each row's plugin by the name in
            // column 0, so the other columns stay as the plugin gives them.
            return col == 3;
        }
    }

    /**
     * Table model for the file type tab with the same split as PluginTableModel, but with the flag
     * in column 4 and a read-only first row.
     */
    private class FiletypeTableModel extends DefaultTableModel {
        
        FiletypeTableModel(final Object[][] data, final String[] names) {
            super(data, names);
        }
        
        /**
         * Column 4 is the enabled flag; columns 0 to 3 are shown as strings.
         */
        public Class getColumnClass(int i) {
            return i == 4 ? Boolean.class : String.class;
        }
        
        public boolean isCellEditable(int row, int col) {
            // The first file type row is read-only, which matches removeEditor refusing row 0 and
            // okEvent starting its loop at row 1. In the others only the enabled flag can be
            // toggled, because okEvent and removeEditor find each row's type by its MIME type.
            return row == 0 ? false : col == 4;
        }

    }
}

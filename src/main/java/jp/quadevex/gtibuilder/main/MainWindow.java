/*
 * Builds and runs the application's main frame. The constructor sizes it to the screen and fills
 * the menus, toolbar buttons and status bar from a resource bundle and user preferences. It then
 * hands the menu bar and its key menus to a ProjectManager, which fills the centre. Every menu
 * item and toolbar button reports to actionPerformed, which sends the click on to the
 * ProjectManager, its current project or a dialog. Editors call back through the undo, redo,
 * edit-menu and editor-menu methods to keep the Edit menu in step, and restart and exit both ask
 * the ProjectManager first, then save preferences and join every thread registered with
 * addBlockExitThread.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jp.quadevex.gtibuilder.editor.EditorComponent;
import jp.quadevex.gtibuilder.editor.TextColoring;
import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.project.ProjectManager;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.DebugWindow;
import jp.quadevex.gtibuilder.util.ErrorDialog;
import jp.quadevex.gtibuilder.util.StringArray;

/**
 * The frame is its own WindowListener so that its close button goes through exit(); the other
 * window callbacks are empty.
 */
public class MainWindow extends JFrame implements ActionListener, WindowListener {

    private JMenuBar menuBar = new JMenuBar();
    /**
     * Created only after the bundle loads; if the bundle is missing, the constructor returns first
     * and this stays null.
     */
    private ProjectManager pm = null;

    private JMenu mFile = new JMenu();
    private JMenuItem mNew = new JMenuItem();
    private JMenuItem mOpen = new JMenuItem();
    private JMenuItem mSave = new JMenuItem();
    private JMenuItem mSaveAs = new JMenuItem();
    private JMenuItem mClose = new JMenuItem();
    private JMenuItem mPrint = new JMenuItem();
    private JMenuItem mQuit = new JMenuItem();

    private JMenu mEdit = new JMenu();
    private JMenuItem mUndo = new JMenuItem();
    private JMenuItem mRedo = new JMenuItem();
    private JMenuItem mCut = new JMenuItem();
    private JMenuItem mCopy = new JMenuItem();
    private JMenuItem mPaste = new JMenuItem();
    private JMenuItem mDelete = new JMenuItem();

    private JMenu mProject = new JMenu();
    private JMenuItem mProjectPreference = new JMenuItem();
    private JMenuItem mFilePreference = new JMenuItem();
    private JMenuItem mAddFile = new JMenuItem();
    private JMenuItem mRemoveFile = new JMenuItem();

    private JMenu mTools = new JMenu();
    private JMenuItem mPreference = new JMenuItem();

    /**
     * Replaced in the constructor by the window manager's own menu, so the JMenu built here never
     * appears.
     */
    private JMenu mWindow = new JMenu();

    private JMenu mHelp = new JMenu();
    private JMenuItem mInfomation = new JMenuItem();
    private JMenuItem mLicense = new JMenuItem();

    /**
     * Put on the menu bar only when debugging is on, either in the constructor or later by
     * startDebug.
     */
    private JMenu mDebug = new JMenu("Debug");
    private JMenuItem mRestart = new JMenuItem();
    /**
     * Items an editor placed in the Edit menu, kept so removeEditorMenuItem can take them out
     * again; null while none are present.
     */
    private JMenuItem[] editorMenu = null;

    private JPanel toolbar = new JPanel();
    private JToolBar tFile = new JToolBar();
    private JToolBar tEdit = new JToolBar();
    private JToolBar tHelp = new JToolBar();

    private JButton bNew = new JButton();
    private JButton bOpen = new JButton();
    private JButton bSave = new JButton();
    private JButton bSaveAs = new JButton();
    private JButton bUndo = new JButton();
    private JButton bRedo = new JButton();
    private JButton bCut = new JButton();
    private JButton bCopy = new JButton();
    private JButton bPaste = new JButton();
    private JButton bInfomation = new JButton();

    /**
     * Status panel: the label sta sits in the centre, the memory bar to the west when debugging,
     * and sb to the east while shown.
     */
    private JPanel st = new JPanel();
    private JLabel sta = new JLabel();
    private JProgressBar sb = new JProgressBar();
    /**
     * Set by the constructor, so it refers to the most recently built window.
     */
    private static MainWindow mainFrame = null;
    /**
     * Guards startDebug so the debug menu, memory bar and debug window are added at most once.
     */
    private boolean debug = false;
    /**
     * Threads from addBlockExitThread that restart and compelToExit join one by one; the raw
     * Vector means entries are cast back to Thread.
     */
    private Vector threads = new Vector();

    public MainWindow() {

	super("GTI Builder");

	this.debug = Debug.isDebuging();
	// Set before anything that can fail, so getMainWindow returns this frame even if construction
	// stops early.
	mainFrame = this;
	
	// Mac OS X compatibility
	Dimension d = getToolkit().getScreenSize();
	String os = System.getProperty("os.name");
	boolean isMacOS = false;
	// On Mac OS X the height shrinks by 22 pixels and the Quit item is left out of the File menu;
	// a 1440x900 screen gives a 1440x878 frame.
	if(os.startsWith("Mac OS X")){
	    d.height = d.height - 22;
	    isMacOS = true;
	}
	setSize(d);
	setLocation(0, 0);

	ResourceBundle resource = null;

	try {
	    resource = ResourceBundle.getBundle("jp.quadevex.gtibuilder.main.Bundle");
	}
	catch (MissingResourceException mre) {
	    ErrorDialog.showError(mre);
	    // Construction stops here, so the frame exists but has no menus, toolbar or
	    // ProjectManager.
	    return;
	}

	pm = new ProjectManager();
	// Must run before the Window menu's text is set and it joins the menu bar, because it swaps in
	// the window manager's menu.
	mWindow = pm.getWindowManager().getWindowMenu();

	mFile.setText(resource.getString("Menu.file"));
	mNew.setText(resource.getString("Menu.new"));
	mOpen.setText(resource.getString("Menu.open"));
	mSave.setText(resource.getString("Menu.save"));
	mSaveAs.setText(resource.getString("Menu.saveAs"));
	mClose.setText(resource.getString("Menu.close"));
	mPrint.setText(resource.getString("Menu.print"));
	mQuit.setText(resource.getString("Menu.quit"));

	mEdit.setText(resource.getString("Menu.edit"));
	mUndo.setText(resource.getString("Menu.undo"));
	mRedo.setText(resource.getString("Menu.redo"));
	mCut.setText(resource.getString("Menu.cut"));
	mCopy.setText(resource.getString("Menu.copy"));
	mPaste.setText(resource.getString("Menu.paste"));
	mDelete.setText(resource.getString("Menu.delete"));

	mProject.setText(resource.getString("Menu.project"));
	mProjectPreference.setText(resource.getString("Menu.projectPreference"));
	mFilePreference.setText(resource.getString("Menu.filePreference"));
	mAddFile.setText(resource.getString("Menu.addFile"));
	mRemoveFile.setText(resource.getString("Menu.removeFile"));

	mTools.setText(resource.getString("Menu.tools"));
	mPreference.setText(resource.getString("Menu.preference"));

	mWindow.setText(resource.getString("Menu.window"));

	mHelp.setText(resource.getString("Menu.help"));
	mInfomation.setText(resource.getString("Menu.infomation"));
	mLicense.setText(resource.getString("Menu.license"));

	mDebug.setText(resource.getString("Menu.debug"));
	mRestart.setText(resource.getString("Menu.restart"));

	bNew.setToolTipText(resource.getString("Menu.new"));
	bOpen.setToolTipText(resource.getString("Menu.open"));
	bSave.setToolTipText(resource.getString("Menu.save"));
	bSaveAs.setToolTipText(resource.getString("Menu.saveAs"));
	bUndo.setToolTipText(resource.getString("Menu.undo"));
	bRedo.setToolTipText(resource.getString("Menu.redo"));
	bCut.setToolTipText(resource.getString("Menu.cut"));
	bCopy.setToolTipText(resource.getString("Menu.copy"));
	bPaste.setToolTipText(resource.getString("Menu.paste"));
	bInfomation.setToolTipText(resource.getString("Menu.infomation"));

	// menu
	menuBar.add(mFile);
	menuBar.add(mEdit);
	menuBar.add(mProject);
	menuBar.add(mTools);
	menuBar.add(mWindow);
	menuBar.add(mHelp);
	
	mFile.add(mNew);
	// The platform's menu shortcut modifier is used, so the same accelerator works with Command on
	// a Mac and Ctrl elsewhere.
	mNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
						   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mFile.addSeparator();
	mFile.add(mOpen);
	mOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
						    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mFile.addSeparator();
	mFile.add(mSave);
	mSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
						    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mFile.add(mSaveAs);
	mFile.addSeparator();
	mFile.add(mClose);
	mClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
						     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	if(!isMacOS){
	    mFile.addSeparator();
	    mFile.add(mQuit);
	}
	
	mEdit.add(mUndo);
	mUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
						    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mEdit.add(mRedo);
	mEdit.addSeparator();
	mEdit.add(mCut);
	mCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
						   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mEdit.add(mCopy);
	mCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
						    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mEdit.add(mPaste);
	mPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
						     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	mEdit.addSeparator();
	mEdit.add(mDelete);

	mProject.add(mProjectPreference);
	mProject.addSeparator();
	mProject.add(mAddFile);
	
	mTools.add(mPreference);
	mPreference.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON,
							  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	
	mHelp.add(mInfomation);
 	mHelp.add(mLicense);

	mDebug.add(mRestart);
	
	// menu action
	mNew.addActionListener(this);
	mOpen.addActionListener(this);
	mSave.addActionListener(this);
	mSaveAs.addActionListener(this);
	mClose.addActionListener(this);
	mPrint.addActionListener(this);
	mQuit.addActionListener(this);

	mUndo.addActionListener(this);
	mRedo.addActionListener(this);
	mCut.addActionListener(this);
	mCopy.addActionListener(this);
	mPaste.addActionListener(this);
	mDelete.addActionListener(this);

	mProjectPreference.addActionListener(this);
	mFilePreference.addActionListener(this);
	mAddFile.addActionListener(this);
	mRemoveFile.addActionListener(this);
	
	mPreference.addActionListener(this);
	
	mInfomation.addActionListener(this);
	mLicense.addActionListener(this);

	mRestart.addActionListener(this);

	// set icon
	bNew.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/New16.gif")));
	bOpen.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Open16.gif")));
	bSave.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save16.gif")));
	bSaveAs.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SaveAs16.gif")));
	bUndo.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));
	bRedo.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Redo16.gif")));
	bCut.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Cut16.gif")));
	bCopy.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Copy16.gif")));
	bPaste.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Paste16.gif")));
	bInfomation.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/About16.gif")));

	mNew.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/New16.gif")));
	mOpen.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Open16.gif")));
	mSave.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save16.gif")));
	mSaveAs.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SaveAs16.gif")));
	mDelete.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Delete16.gif")));
	mCut.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Cut16.gif")));
	mCopy.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Copy16.gif")));
	mUndo.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));
	mRedo.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Redo16.gif")));
	mPaste.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Paste16.gif")));
	mAddFile.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Add16.gif")));
	mPreference.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Properties16.gif")));
	mRemoveFile.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Remove16.gif")));
	mInfomation.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/About16.gif")));

	// toolbar action
	bNew.addActionListener(this);
	bOpen.addActionListener(this);
	bSave.addActionListener(this);
	bSaveAs.addActionListener(this);
	bUndo.addActionListener(this);
	bRedo.addActionListener(this);
	bCut.addActionListener(this);
	bCopy.addActionListener(this);
	bPaste.addActionListener(this);
	bInfomation.addActionListener(this);

	// toolbar
	tFile.add(bNew);
	tFile.add(bOpen);
	tFile.add(bSave);
	tFile.add(bSaveAs);
	tEdit.add(bUndo);
	tEdit.add(bRedo);
	tEdit.add(bCopy);
	tEdit.add(bCut);
	tEdit.add(bPaste);
	tHelp.add(bInfomation);
		    
	toolbar.setLayout(new FlowLayout(FlowLayout.LEFT));
	toolbar.add(tFile);
	toolbar.add(tEdit);
	toolbar.add(tHelp);

	getContentPane().setLayout(new BorderLayout());
	// The toolbar is shown only when the stored value is exactly "1"; a missing or different value
	// hides it.
	if("1".equals(UserPreferences.getSystemPreferences().getData("SHOW_TOOL_BAR"))){
	    getContentPane().add(toolbar, BorderLayout.NORTH);
	}

	// This local shadows the field, which is why the field is written as this.debug. Only the
	// exact string "true" turns debugging on, and it never turns off debugging already reported by
	// Debug.
	String debug = UserPreferences.getSystemPreferences().getData("DEBUG");
	if("true".equals(debug)){
	    this.debug = true;
	    Debug.setDebug(true);
	}
	setJMenuBar(menuBar);
	st.setLayout(new BorderLayout());
	st.add(sta);
	getContentPane().add(st, BorderLayout.SOUTH);
	sta.setText("GTI Builder");
	mEdit.setEnabled(false);

	addWindowListener(this);

	// Top-level menus are handed to the ProjectManager under fixed keys; the Window menu is not
	// among them.
	StringArray keyMenuItems = new StringArray();
	keyMenuItems.add("FILE", mFile);
	keyMenuItems.add("EDIT", mEdit);
	keyMenuItems.add("TOOLS", mTools);
	keyMenuItems.add("PROJECT", mProject);
	keyMenuItems.add("HELP", mHelp);

	pm.setKeyMenuItems(keyMenuItems);
	pm.setJMenuBar(menuBar);
	pm.addWindow(this);
	getContentPane().add("Center", pm);

	// Same debug extras that startDebug adds later: the Debug menu, a memory bar on the status
	// panel and a DebugWindow.
	if(this.debug){
	    menuBar.add(mDebug);
	    MemoryMonitor mm = new MemoryMonitor();
	    st.add(mm.getJProgressBar(), "West");
	    pm.addWindow(new DebugWindow());
	}
	// Unlike the line that only disables mEdit, this also disables the five edit toolbar buttons
	// until an editor enables them.
	setEditMenuEnabled(false);
    }
    
    /**
     * Compares the event source with each component in turn; because the sources are distinct
     * objects, at most one branch runs. Any Throwable from a branch is shown in an error dialog
     * instead of escaping to the event thread.
     */
    public void actionPerformed(ActionEvent e) {
	try{
	    Object source = e.getSource();
	    if(source == mNew){
		pm.newFile();
	    }
	    if(source == bNew){
		pm.newFile();
	    }
	    if(source == mQuit){
		exit();
	    }
	    if(source == mClose){
		pm.closeProject();
	    }
	    
	    if(source == mFilePreference){
		pm.getProject().showFilePreference();
	    }
	    if(source == mProjectPreference){
		pm.getProject().showProjectPreference();
	    }

	    if(source == mCopy){
		pm.getProject().copy();
	    }
	    if(source == mCut){
		pm.getProject().cut();
	    }
	    if(source == mPaste){
		pm.getProject().paste();
	    }
	    if(source == bCopy){
		pm.getProject().copy();
	    }
	    if(source == bCut){
		pm.getProject().cut();
	    }
	    if(source == bPaste){
		pm.getProject().paste();
	    }
	    if(source == mDelete){
		pm.getProject().delete();
	    }

	    if(source == mUndo){
		pm.getProject().undo();
	    }
	    if(source == mRedo){
		pm.getProject().redo();
	    }
	    if(source == bUndo){
		pm.getProject().undo();
	    }
	    if(source == bRedo){
		pm.getProject().redo();
	    }
	    
	    if(source == mSave){
		pm.getProject().save();
	    }
	    if(source == bSave){
		pm.getProject().save();
	    }
	    if(source == mSaveAs){
		pm.getProject().saveAs();
	    }
	    if(source == bSaveAs){
		pm.getProject().saveAs();
	    }
	    if(source == mPrint){
		pm.getProject().print();
	    }
	    if(source == mOpen){
		pm.openProject();
	    }
	    if(source == bOpen){
		pm.openProject();
	    }
	    if(source == mAddFile){
		pm.getProject().addFile();
	    }
	    if(source == mRemoveFile){
		pm.getProject().removeEditor();
	    }
	    if(source == mPreference){
		// Preference and Help are opened as modal dialogs owned by this frame, so show() returns
		// only after they close.
		new Preference(this, true, pm).show();
	    }
	    if(source == mRestart){
		restart();
	    }
	    if(source == mInfomation){
		new Help(this, true).show();
	    }
	    if(source == bInfomation){
		new Help(this, true).show();
	    }
	    if(source == mLicense){
		showLicense();
	    }
	}catch(Throwable error){
	    ErrorDialog.showError(error);
	}
    }
    
    /**
     * Shows License.txt from the class path in a modal 800x500 dialog centred on the screen; on a
     * 1920x1080 screen it sits at (560, 290). The file is read one byte at a time and decoded with
     * the platform's default charset, and an IOException leaves the text area empty.
     */
    private void showLicense() {
	Toolkit toolkit = getToolkit();
	JDialog d = new JDialog(this, true);
	d.setTitle("License");
	d.setBounds(
		    (toolkit.getScreenSize().width - 800) / 2,
		    (toolkit.getScreenSize().height - 500) / 2,
		    800,
		    500
		    );
	d.getContentPane().setLayout(new BorderLayout());
	JTextArea license = new JTextArea();
	license.setEditable(false);
	InputStream is;
	try{
	    is = Main.class.getResourceAsStream("/License.txt");
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    int i = 0;
	    while((i = is.read()) != -1){
		baos.write(i);
	    }
	    is.close();
	    baos.close();
	    license.setText(new String(baos.toByteArray()));
	}catch(IOException e){
	}
	JPanel jp = new JPanel();
	jp.setLayout(new FlowLayout());
	JButton button = new JButton("OK");
	jp.add(button);
	button.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    // d is effectively final, which lets the anonymous listener capture it and dispose the
		    // dialog on OK.
		    d.dispose();
		}
	    });
	
	d.getContentPane().add(new JScrollPane(license), BorderLayout.CENTER);
	d.getContentPane().add(jp, BorderLayout.SOUTH);
	// Because the dialog is modal, this call blocks until OK disposes it.
	d.show();
    }

    public void windowOpened(WindowEvent e) {}
    /**
     * The close button is routed through exit so the ProjectManager is asked before anything shuts
     * down.
     */
    public void windowClosing(WindowEvent e) {
	exit();
    }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

    public void setStatus(String status){
	sta.setText(status);
    }

    public void showProgressBar(){
	// Adds sb to the east of the status panel; getProgressBar gives background tasks access to the
	// same bar.
	st.add(sb, "East");
    }

    public void hideProgressBar(){
	st.remove(sb);
    }

    public JProgressBar getProgressBar(){
	return sb;
    }
    
    public static MainWindow getMainWindow(){
	return mainFrame;
    }
    
    public void updataLookAndFeel(){
	pm.getWindowManager().updataLookAndFeel();
	// sb is refreshed separately because hideProgressBar takes it out of the component tree, where
	// a tree-wide update would miss it.
	SwingUtilities.updateComponentTreeUI(sb);
    }
    
    /**
     * Acts only when pm.exit() returns true. It then restarts the window manager, clears the file
     * database, saves and then clears the system preferences, and resets the colouring and debug
     * window. Next it joins each blocking thread and starts a fresh instance through Main.main in
     * the same JVM. An interrupted join is ignored and the loop moves on to the next thread.
     */
    public void restart(){
	if(pm.exit()){
	    pm.getWindowManager().restart();
	    // clear file database
	    FileDataBase.clear();
	    // save preferences
	    UserPreferences.getSystemPreferences().saveData();
	    UserPreferences.clearSystem();
	    TextColoring.reset();
	    DebugWindow.reset();
	    // wait for block exit threads
	    Enumeration enumeration = threads.elements();
	    while(enumeration.hasMoreElements()){
		Thread thread = (Thread)enumeration.nextElement();
		try{
		    thread.join();
		}catch(InterruptedException e){
		}
	    }
	    System.gc();
	    // Main is started again with an empty argument array, whatever arguments the first start
	    // had.
	    Main.main(new String[0]);
	}
    }
    
    /**
     * When you exit the GTI Builder, please use this method.
     */
    public void exit(){
	// When the ProjectManager returns false, nothing else happens and the program keeps running.
	if(pm.exit()){
	    compelToExit();
	}
    }

    /**
     * Ends the program without asking the ProjectManager again, for callers that already did.
     */
    public void compelToExit(){
	    // Same shutdown order as restart, except that TextColoring is not reset and DebugWindow is
	    // reset after the joins. System.exit(0) comes last, so registered threads finish before
	    // the JVM stops.
	    pm.getWindowManager().restart();
	    // clear file database
	    FileDataBase.clear();
	    // save preferences
	    UserPreferences.getSystemPreferences().saveData();
	    UserPreferences.clearSystem();
	    // wait for block exit threads
	    Enumeration enumeration = threads.elements();
	    while(enumeration.hasMoreElements()){
		Thread thread = (Thread)enumeration.nextElement();
		try{
		    thread.join();
		}catch(InterruptedException e){
		}
	    }
	    DebugWindow.reset();
	    System.exit(0);
    }
    
    /**
     * Block the restart method and exit method until this thread is over.<br>
     * Please useed by background-task such as a file operation.
     *
     * @param block blocker thread
     *
     * @see #restart()
     * @see #exit()
     */
    public void addBlockExitThread(Thread block){
	// No duplicate check is made; a thread added twice is joined twice, and the second join
	// returns at once because the thread has already ended.
	threads.add(block);
    }
    
    /**
     * @return ProjectManager
     */
    public ProjectManager getProjectManager(){
	return pm;
    }
    
    public void setUndoMenu(String s, boolean b, EditorComponent ec){
	// Only the editor shown as selected may change the label and state; an update from any other
	// editor component is ignored.
	if(pm.getProject().getSelectedEditor().getEditorComponent() ==  ec){
	    mUndo.setText(s);
	    mUndo.setEnabled(b);
	}
    }
	
    public void setRedoMenu(String s, boolean b, EditorComponent ec){
	// Same rule as setUndoMenu, applied to the Redo item.
	if(pm.getProject().getSelectedEditor().getEditorComponent() ==  ec){
	    mRedo.setText(s);
	    mRedo.setEnabled(b);
	}
    }
    
    /**
     * Changes the Edit menu as a whole and the five edit toolbar buttons; the items inside the
     * menu keep their own enabled state.
     */
    public void setEditMenuEnabled(boolean b){
	mEdit.setEnabled(b);
	bCopy.setEnabled(b);
	bCut.setEnabled(b);
	bPaste.setEnabled(b);
	bUndo.setEnabled(b);
	bRedo.setEnabled(b);
    }

    public void addEditorMenuItem(JMenuItem[] menuitem){
	// Clears the previous editor's items first, so the Edit menu holds at most one editor's set,
	// after its own separator.
	removeEditorMenuItem();
	editorMenu = menuitem;
	mEdit.addSeparator();
	for(int i = 0; i < editorMenu.length; i++){
	    mEdit.add(editorMenu[i]);
	}
    }

    public void removeEditorMenuItem(){
	if(editorMenu == null){
	    return;
	}
	for(int i = 0; i < editorMenu.length; i++){
	    mEdit.remove(editorMenu[i]);
	}
	// Remove separator
	mEdit.remove(mEdit.getMenuComponentCount() - 1);
	editorMenu = null;
    }

    /**
     * Passing false also disables the whole edit group, while passing true leaves the edit group
     * as it was.
     */
    public void setSaveMenuEnabled(boolean b){
	mSave.setEnabled(b);
	bSave.setEnabled(b);
	mSaveAs.setEnabled(b);
	bSaveAs.setEnabled(b);
	mProject.setEnabled(b);
	if(!b){
	    setEditMenuEnabled(false);
	}
    }

    public void startDebug(){
	// A second call does nothing, so the debug menu and memory bar are never added twice.
	if(!debug){
	    menuBar.add(mDebug);
	    MemoryMonitor mm = new MemoryMonitor();
	    st.add(mm.getJProgressBar(), "West");
	    debug = true;
	    Debug.setDebug(debug);
	    pm.addWindow(new DebugWindow());
	}
    }

    /**
     * Status-bar monitor of JVM memory in kilobytes. The swing Timer fires on the event thread
     * every 200 ms until this window is disposed, as restart() and exit do.
     */
    class MemoryMonitor implements ActionListener, MouseListener{

	/**
	 * Fires every 200 ms on the event dispatch thread, so each refresh runs there.
	 */
	private Timer timer = new Timer(200, this);
	private JProgressBar pb = new JProgressBar();
	int count = 0;

	public MemoryMonitor(){
	    // set up timer
	    timer.start();
	    // the timer ends with this window, which restart() disposes
	    addWindowListener(new WindowAdapter(){
		public void windowClosed(WindowEvent we){
		    timer.stop();
		}
	    });

	    // set up progress bar
	    pb.setStringPainted(true);
	    // Starting maximum in kilobytes, replaced on every tick since the total heap can grow.
	    pb.setMaximum((int)(Runtime.getRuntime().totalMemory() / 1024));
	    pb.addMouseListener(this);
	}

	public void actionPerformed(ActionEvent ae){
	    Runtime rt = Runtime.getRuntime();
	    pb.setMaximum((int)(rt.totalMemory() / 1024));
	    // The bar fills with the free share of the heap: with 65536 kB total and 16384 kB free it
	    // shows one quarter.
	    pb.setValue((int)(rt.freeMemory() / 1024));
	    // For the same numbers the text reads "16384kB/65536kB", free before total.
	    pb.setString("" + (int)(rt.freeMemory() / 1024) + "kB/" + (rt.totalMemory() / 1024) + "kB");
	    // give other threads a chance to run
	    Thread.yield();
	    Thread.yield();
	    Thread.yield();
	    Thread.yield();
	    Thread.yield();
	    Thread.yield();
	}

	public JProgressBar getJProgressBar(){
	    return pb;
	}

	public void mouseClicked(MouseEvent me){
	    // A click on the memory bar requests garbage collection, and the next tick shows the
	    // change.
	    System.gc();
	}
	public void mouseEntered(MouseEvent me){}
	public void mouseExited(MouseEvent me){}
	public void mousePressed(MouseEvent me){}
	public void mouseReleased(MouseEvent me){}

    }

}

/*
 * Shows a debugging frame with four tabs: collected output text, recorded throwables with their
 * stack traces, the project list with a file view, and the open frames. Text and throwables
 * collect in static buffers through addText and addThrowable even when no window exists. The
 * constructor stores itself in dw as the live instance and renders whatever has built up, and
 * later additions refresh that instance directly. reset disposes the instance and clears dw, so
 * further additions only accumulate. Project and window data are fetched from the main window's
 * project manager only when a Reload button is pressed.
 */
package jp.quadevex.gtibuilder.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.project.Project;

public class DebugWindow extends javax.swing.JFrame {
	
	/**
	 * Output text shared by every instance; addText appends here before any window exists, and the
	 * Clear button replaces it, so clearing drops the text for all later readers as well.
	 */
	private static StringBuffer sb = new StringBuffer();
	/**
	 * Throwables in arrival order; the Errors list is rebuilt from it in the same order, so a row
	 * index is also an index here, which errorSelect depends on.
	 */
	private static Vector v = new Vector();
	/**
	 * The instance that addText and addThrowable refresh; set by the constructor and cleared by
	 * reset. A second construction overwrites it, and from then on the first window is no longer
	 * refreshed.
	 */
	private static DebugWindow dw = null;
	
	/**
	 * Project names in the order of getProjects() at the last Reload; projectSelect maps a pressed
	 * row back to that array by position.
	 */
	private DefaultListModel pModel  = new DefaultListModel();
	/**
	 * One row per throwable in v, shown by its toString().
	 */
	private DefaultListModel eModel = new DefaultListModel();
	private DefaultListModel wModel = new DefaultListModel();
	
	private DefaultListModel pModel2 = new DefaultListModel();

	/**
	 * Order matters: the components and models must exist before dw is published and before
	 * reloadText and reloadError fill them with what was buffered earlier.
	 */
	public DebugWindow() {
		initComponents();
		dw = this;
		this.setTitle("Debug Window");
		
		reloadText();
		reloadError();
		show();
	}
	
	private void initComponents() {//GEN-BEGIN:initComponents
		toolbar = new JToolBar();
		gcButton = new JButton();
		exitButton = new JButton();
		mainWindow = new JButton();
		locale = new JComboBox();
		tab = new JTabbedPane();
		tOut = new JPanel();
		sOut = new JScrollPane();
		aOut = new JTextArea();
		iOut = new JPanel();
		cOut = new JButton();
		tError = new JPanel();
		spError = new JSplitPane();
		scError = new JScrollPane();
		lError = new JList();
		scError2 = new JScrollPane();
		aError = new JTextArea();
		tProject = new JPanel();
		spProject = new JSplitPane();
		scProject1 = new JScrollPane();
		lProject1 = new JList();
		projectPlaceholder = new JButton();
		pjButtonPanel = new JPanel();
		bProject = new JButton();
		tWindows = new JPanel();
		scWindows = new JScrollPane();
		lWindows = new JList();
		wButtonPanel = new JPanel();
		windowReload = new JButton();

		// Closing the window only iconifies it (see exitForm), so the frame and dw stay valid; the
		// Exit button ends the whole process instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		gcButton.setText("System.gc()");
		gcButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				gcButton(evt);
			}
		});
		
		toolbar.add(gcButton);
		
		exitButton.setText("Exit");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exit(evt);
			}
		});
		
		toolbar.add(exitButton);
		
		mainWindow.setText("Main Window");
		mainWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showMainWindow(evt);
			}
		});
		
		toolbar.add(mainWindow);
		
		// The selected index picks the locale: 0 is English and any other index is Japanese, the
		// same mapping that changeLocale and setLocale both apply.
		locale.setModel(new DefaultComboBoxModel(new String[] { "English", "Japanese" }));
		locale.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeLocale(evt);
			}
		});
		locale.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				setLocale(evt);
			}
		});
		
		toolbar.add(locale);
		
		getContentPane().add(toolbar, java.awt.BorderLayout.NORTH);
		
		tOut.setLayout(new java.awt.BorderLayout());
		
		aOut.setEditable(false);
		sOut.setViewportView(aOut);
		
		tOut.add(sOut, java.awt.BorderLayout.CENTER);
		
		cOut.setText("Clear");
		cOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cOutActionPerformed(evt);
			}
		});
		
		iOut.add(cOut);
		
		tOut.add(iOut, java.awt.BorderLayout.SOUTH);
		
		tab.addTab("Output", tOut);
		
		tError.setLayout(new java.awt.BorderLayout());
		
		spError.setDividerLocation(100);
		lError.setModel(eModel);
		lError.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				errorSelect(evt);
			}
		});
		
		scError.setViewportView(lError);
		
		spError.setLeftComponent(scError);
		
		aError.setEditable(false);
		scError2.setViewportView(aError);
		
		spError.setRightComponent(scError2);
		
		tError.add(spError, java.awt.BorderLayout.CENTER);
		
		tab.addTab("Errors", tError);
		
		tProject.setLayout(new java.awt.BorderLayout());
		
		spProject.setDividerLocation(120);
		lProject1.setModel(pModel);
		// Pressing a row shows that project's file view in the right pane.
		lProject1.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				projectSelect(evt);
			}
			public void mouseClicked(MouseEvent evt) {
				showFileSystem(evt);
			}
		});
		
		scProject1.setViewportView(lProject1);
		
		spProject.setLeftComponent(scProject1);
		
		projectPlaceholder.setText("Please Select Project");
		spProject.setRightComponent(projectPlaceholder);
		
		tProject.add(spProject, java.awt.BorderLayout.CENTER);
		
		bProject.setText("Reload");
		bProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				reloadProjects(evt);
			}
		});
		
		pjButtonPanel.add(bProject);
		
		tProject.add(pjButtonPanel, java.awt.BorderLayout.SOUTH);
		
		tab.addTab("Projects", tProject);
		
		tWindows.setLayout(new java.awt.BorderLayout());
		
		lWindows.setModel(wModel);
		scWindows.setViewportView(lWindows);
		
		tWindows.add(scWindows, java.awt.BorderLayout.CENTER);
		
		windowReload.setText("Reload");
		windowReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				reloadWindow(evt);
			}
		});
		
		wButtonPanel.add(windowReload);
		
		tWindows.add(wButtonPanel, java.awt.BorderLayout.SOUTH);
		
		tab.addTab("Windows", tWindows);
		
		getContentPane().add(tab, java.awt.BorderLayout.CENTER);
		
		pack();
	}//GEN-END:initComponents

	
	final void showFileSystem(MouseEvent evt)//GEN-FIRST:event_showFileSystem
	{
	}//GEN-LAST:event_showFileSystem

	private void changeLocale(ActionEvent evt)//GEN-FIRST:event_changeLocale
	{
		int index = locale.getSelectedIndex();
		Locale l = null;
		if(index == 0) l = Locale.ENGLISH;
		else l = Locale.JAPANESE;
		
		// Locale.setDefault changes the default for the whole JVM, so every later locale-dependent
		// lookup is affected, not only this window.
		Locale.setDefault(l);
		
		
		Debug.print(l);
	}//GEN-LAST:event_changeLocale

	private void setLocale(MouseEvent evt)//GEN-FIRST:event_setLocale
	{
		int index = locale.getSelectedIndex();
		Locale l = null;
		if(index == 0) l = Locale.ENGLISH;
		else l = Locale.JAPANESE;
		
		Locale.setDefault(l);
		
		Debug.print(l);
		
	}//GEN-LAST:event_setLocale
	
	private void cOutActionPerformed(ActionEvent evt)//GEN-FIRST:event_cOutActionPerformed
	{
		// Replacing the static buffer clears the output for every later addText as well, not only
		// the visible text.
		sb = new StringBuffer();
		reloadText();
	}//GEN-LAST:event_cOutActionPerformed
	
	private void showMainWindow(ActionEvent evt)//GEN-FIRST:event_showMainWindow
	{
		MainWindow.getMainWindow().show();
	}//GEN-LAST:event_showMainWindow

	
	/**
	 * Maps the pressed row to the project at the same position in getProjects(), fetched anew
	 * here, so it relies on the list still matching the array from the last Reload.
	 */
	final void projectSelect(MouseEvent evt)//GEN-FIRST:event_projectSelect
	{
		int index = lProject1.getSelectedIndex();
		// getSelectedIndex returns -1 when nothing is selected, and there is then no project to
		// show.
		if(index == -1) return;
		
		Project p = MainWindow.getMainWindow().getProjectManager().getProjects()[index];
		spProject.setRightComponent(new FileSystemView(p));
		// Restores the divider to the 120 px set in initComponents after the right component is
		// replaced.
		spProject.setDividerLocation(120);
		
	}//GEN-LAST:event_projectSelect
	
	/**
	 * Rebuilds the Windows tab from scratch: a header row, one row per Frame from the window
	 * manager, a second header row, then one row per JInternalFrame, each shown by its toString().
	 */
	private void reloadWindow(ActionEvent evt)//GEN-FIRST:event_reloadWindow
	{
		Frame[] ds = MainWindow.getMainWindow().getProjectManager().getWindowManager().getFrames();
		JInternalFrame[] js =MainWindow.getMainWindow().getProjectManager().getWindowManager().getInternalFrames();
		
		wModel.clear();
		wModel.addElement("-------java.awt.Frame");
		
		for(int i=0;i<ds.length;i++) {
			wModel.addElement(ds[i].toString());
		}
		wModel.addElement("-------javax.swing.JInternalFrame");
		for(int i=0;i<js.length;i++) {
			wModel.addElement(js[i].toString());
		}
		
		
	}//GEN-LAST:event_reloadWindow
	
	/**
	 * Prints the selected throwable's stack trace into an in-memory stream and shows the result in
	 * the right-hand pane.
	 */
	final void errorSelect(MouseEvent evt)//GEN-FIRST:event_errorSelect
	{
		int index = lError.getSelectedIndex();
		if(index == -1) return;
		
		
		// The row index equals the position in v because reloadError adds rows in v's order.
		Throwable t = (Throwable)v.get(index) ;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		PrintStream pr = new PrintStream(bo);
		t.printStackTrace(pr);
		pr.close();
		// Decodes with the platform default charset, the same one the PrintStream encoded with.
		String str = new String(bo.toByteArray()); 
		aError.setText(str);
		
	}//GEN-LAST:event_errorSelect
	
	/**
	 * Clears the project list, then refills it with each project's name in array order; a null
	 * array leaves the list empty.
	 */
	private void reloadProjects(ActionEvent evt)//GEN-FIRST:event_firstTest
	{
		Project[] ps = MainWindow.getMainWindow().getProjectManager().getProjects();
		pModel.clear();
		pModel2.clear();
		if(ps == null) return;
		for(int i =0;i<ps.length;i++) {
			pModel.addElement(ps[i].getProjectName());
		}
	}//GEN-LAST:event_firstTest
	
	private void exit(ActionEvent evt)//GEN-FIRST:event_exit
	{
		System.exit(0);
	}//GEN-LAST:event_exit
	
	private void gcButton(ActionEvent evt)//GEN-FIRST:event_gcButton
	{
		System.gc();
	}//GEN-LAST:event_gcButton
	
	/**
	 * Runs on a close request; iconifying keeps the window alive, so it still receives text and
	 * errors.
	 */
	final void exitForm(WindowEvent evt)//GEN-FIRST:event_exitForm
	{
		this.setState(JFrame.ICONIFIED);
	}//GEN-LAST:event_exitForm
	
	/**
	 * Appends to the static buffer and, if a window is live, re-renders the whole buffer. No
	 * separator is added, so callers supply their own line breaks.
	 */
	public static void addText(String s) {
		sb.append(s);
		if(dw != null) {
			dw.reloadText();
		}
	}
	
	/**
	 * Replaces the text area with the full buffer each time, so the cost grows with the buffer's
	 * length.
	 */
	public void reloadText() {
		aOut.setText(sb.toString());
	}
	
	/**
	 * Records t even when no window is open; a window created later lists it through the
	 * reloadError call in its constructor.
	 */
	public static void addThrowable(Throwable t) {
		v.add(t);
		if(dw != null)dw.reloadError();
	}
	
	/**
	 * Rebuilds the Errors list from all of v, so the rows line up with v's indices.
	 */
	public void reloadError() {
		Enumeration enumeration = v.elements();
		eModel.clear();
		if(enumeration == null) return;
		while(enumeration.hasMoreElements()) {
			Object o = enumeration.nextElement();
			eModel.addElement(o.toString());
		}
	}
	/**
	 * Disposes the live window and clears dw. The static text and throwable buffers are kept, so a
	 * new DebugWindow shows everything recorded so far.
	 */
	public static void reset() {
		if(dw != null)dw.dispose();
		dw = null;
		
	}
	
	//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private JButton bProject;
	private JButton cOut;
	private JButton projectPlaceholder;
	private JButton exitButton;
	private JButton gcButton;
	private JButton mainWindow;
	private JButton windowReload;
	private JComboBox locale;
	private JList lError;
	private JList lProject1;
	private JList lWindows;
	private JPanel iOut;
	private JPanel pjButtonPanel;
	private JPanel tError;
	private JPanel tOut;
	private JPanel tProject;
	private JPanel tWindows;
	private JPanel wButtonPanel;
	private JScrollPane scError;
	private JScrollPane scError2;
	private JScrollPane scProject1;
	private JScrollPane scWindows;
	private JScrollPane sOut;
	private JSplitPane spError;
	private JSplitPane spProject;
	private JTabbedPane tab;
	private JTextArea aError;
	private JTextArea aOut;
	private JToolBar toolbar;
	// End of variables declaration//GEN-END:variables
	
}

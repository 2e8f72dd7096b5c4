package jp.quadevex.gtibuilder.main;

import java.awt.Frame;

import javax.swing.JInternalFrame;

import jp.quadevex.gtibuilder.project.Project;

/**
 * Receives windows that are added to the application.
 */
public interface NewWindowListener{
	/**
	 * Add window to application.
	 *
	 * @param frame Frame
	 */
	public void addWindow(Frame frame);

	/**
	 * Add child window to parent window.
	 *
	 * @param child JInternalFrame
	 * @param parent Project
	 */
	public void addWindow(JInternalFrame child, Project parent);
}

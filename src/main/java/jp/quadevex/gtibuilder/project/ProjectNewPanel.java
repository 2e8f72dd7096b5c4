package jp.quadevex.gtibuilder.project;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.quadevex.gtibuilder.main.NewPanel;
import jp.quadevex.gtibuilder.util.FieldLayout;
import jp.quadevex.gtibuilder.util.StringArray;

public class ProjectNewPanel
	extends NewPanel
	implements DocumentListener {
	
	/**
	 * The same instance is filled and returned on every getProperties() call.
	 */
	StringArray map = new StringArray();

	Component owner;
	Box box1 = new Box(BoxLayout.Y_AXIS);
	JPanel box2 = new JPanel();
	JPanel box3 = new JPanel();
	JPanel box4 = new JPanel();
	JPanel box5 = new JPanel();
	JPanel box6 = new JPanel();

	JTextField name = new JTextField();
	JTextField master = new JTextField();
	JTextField copy = new JTextField();
	JTextField org = new JTextField();
	JTextField comment = new JTextField();
	
	public ProjectNewPanel(Component envi) {
		owner = envi;
	
		setLayout( new GridLayout(1,1));
		add(box1);
		box1.add(box2);
		box1.add(box3);
		box1.add(box4);
		box1.add(box5);
		box1.add(box6);

		// FieldLayout places components by the "HEADLINE" and "CONTENT" constraint strings, so
		// every row passes one of each.
		box2.setLayout( new FieldLayout() );
		box2.add(new JLabel(
				ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Project_Name")+" : "), "HEADLINE");
		box2.add(name, "CONTENT");
		box3.setLayout(new FieldLayout());
		box3.add(
			new JLabel(
				ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Master")
					+ ": "
				),
			"HEADLINE");
		box3.add(master, "CONTENT");
		box4.setLayout(new FieldLayout());
		box4.add(
			new JLabel(
				ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Copyright")
					+ " : "
				),
			"HEADLINE");
		box4.add(copy, "CONTENT");
		box5.setLayout(new FieldLayout());
		box5.add(
			new JLabel(
				ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Organization")
					+ " : "
				),
			"HEADLINE");
		box5.add(org, "CONTENT");
		box6.setLayout(new FieldLayout());
		box6.add(
			new JLabel(
				ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle").getString("Comment")
				+ " : "),
		"HEADLINE");
		box6.add(comment, "CONTENT");

	}

	public boolean next() {
		return true;
	}

	public boolean back() {
		return true;
	}

	/**
	 * All three document callbacks only revalidate the panel so its layout is recomputed after a
	 * text change.
	 */
	public void insertUpdate(DocumentEvent e) {
		this.revalidate();
	}

	public void removeUpdate(DocumentEvent e) {
		this.revalidate();
	}

	public void changedUpdate(DocumentEvent e) {
		this.revalidate();
	}
	public StringArray getProperties(){
		String sname = name.getText();
		String smaster = master.getText();
		String scopy = copy.getText();
		String sorg = org.getText();
		String scomment = comment.getText();
		
		// These key strings are what a caller of getProperties() must look up.
		map.add("NAME", sname);	
		map.add("MASTER", smaster);	
		map.add("COPYRIGHT", scopy);	
		map.add("ORGANIZATION", sorg);	
		map.add("COMMENT", scomment);
	
		return map;
	}
}

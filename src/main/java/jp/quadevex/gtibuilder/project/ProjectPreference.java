package jp.quadevex.gtibuilder.project;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.util.FieldLayout;

public class ProjectPreference
	extends JDialog
	implements ActionListener {
	
	/**
	 * Field initializers run in textual order, so this must stay above the buttons and labels that
	 * read from it.
	 */
	private ResourceBundle resource = 
		ResourceBundle.getBundle("jp/quadevex/gtibuilder/project/Bundle");
	
	private JButton ok = new JButton(resource.getString("OK"));
	private JButton cansel = new JButton(resource.getString("Cansel"));

	private JLabel lName =
		new JLabel(resource.getString("Project_Name") + " : ");
	private JLabel lOrg =
		new JLabel(resource.getString("Organization") + " : ");
	private JLabel lCopyright =
		new JLabel(resource.getString("Copyright") + " : ");
	private JLabel lMaster =
		new JLabel(resource.getString("Master") + " : ");
	private JLabel lComment =
		new JLabel(resource.getString("Comment") + " : ");

	private JTextField name = new JTextField();
	private JTextField org = new JTextField();
	private JTextField copyright = new JTextField();
	private JTextField master = new JTextField();
	private JTextField comment = new JTextField();

	private Box box1 = new Box(BoxLayout.Y_AXIS);
	private JPanel box2 = new JPanel();
	private JPanel box3 = new JPanel();
	private JPanel box4 = new JPanel();
	private JPanel box5 = new JPanel();
	private JPanel box6 = new JPanel();
	private JPanel box7 = new JPanel();

	private Project project;

	public ProjectPreference(Project p) {
		// The true argument makes the dialog modal over the main window.
		super(MainWindow.getMainWindow(), true);

		name.setText(p.getProjectName());
		org.setText(p.getOrg());
		copyright.setText(p.getCopyright());
		master.setText(p.getMaster());
		comment.setText(p.getComment());

		setTitle("Project Preference");

		box2.setLayout(new FieldLayout());
		box3.setLayout(new FieldLayout());
		box4.setLayout(new FieldLayout());
		box5.setLayout(new FieldLayout());
		box6.setLayout(new FieldLayout());
		box7.setLayout(new FlowLayout());

		box1.add(box2);
		box1.add(box3);
		box1.add(box4);
		box1.add(box5);
		box1.add(box6);
		box1.add(box7);

		box2.add(lName, "HEADLINE");
		box2.add(name, "CONTENT");
		box3.add(lOrg, "HEADLINE");
		box3.add(org, "CONTENT");
		box4.add(lCopyright, "HEADLINE");
		box4.add(copyright, "CONTENT");
		box5.add(lMaster, "HEADLINE");
		box5.add(master, "CONTENT");
		box6.add(lComment, "HEADLINE");
		box6.add(comment, "CONTENT");
		box7.add(ok);
		box7.add(cansel);

		ok.addActionListener(this);
		cansel.addActionListener(this);

		ok.setDefaultCapable(true);
		// Making OK the default button lets Enter in any field apply the edits.
		getRootPane().setDefaultButton(ok);

		getContentPane().add(box1);

		project = p;

		// pack() sets the height from the rows' preferred sizes. Only the width is then forced to
		// 300.
		pack();
		Toolkit kit = getToolkit();
		setSize(300, getSize().height);
		// Centres on the screen: on a 1920x1080 screen a 300x200 dialog lands at (810, 440).
		setLocation(
			(kit.getScreenSize().width - getSize().width) / 2,
			(kit.getScreenSize().height - getSize().height) / 2);

	}
	public void actionPerformed(ActionEvent e) {
		// Cancel discards the edits simply by not calling any setter.
		if (e.getSource() == cansel) {
			this.hide();
			this.dispose();
		} else if (e.getSource() == ok) {
			// All five values are written back even if unchanged. The comment goes first, because
			// renaming updates the tab and its tool tip, which shows the comment.
			project.setComment(comment.getText());
			project.setProjectName(name.getText());
			project.setOrg(org.getText());
			project.setCopyright(copyright.getText());
			project.setMaster(master.getText());
			this.hide();
			this.dispose();
		}
	}
}

/*
 * Shows a small modal dialog for renaming an editor's file and moving it to another directory. The
 * constructor lays out two labeled text fields, fills them from the component's file, adds OK and
 * Cancel buttons and centers the dialog on screen. The dialog listens to both buttons. OK writes
 * the name and parent back to the file and reloads the project's file view, and either button
 * hides and disposes the dialog.
 */
package jp.quadevex.gtibuilder.editor;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.quadevex.gtibuilder.main.MainWindow;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.FieldLayout;

public class DefaultFilePreference extends JDialog implements ActionListener{
	EditorComponent ecomp = null;
	
	JLabel lName = new JLabel(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/DefualtFilePreference").getString("File_Name"));
	JTextField name = new JTextField();
	JLabel lPack = new JLabel(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/DefualtFilePreference").getString("Directory"));
	JTextField pack = new JTextField();
	Box box1 = new Box(BoxLayout.Y_AXIS);
	JPanel box2 = new JPanel();
	JPanel box3 = new JPanel();
	JPanel box4 = new JPanel();
	JButton ok = new JButton(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/DefualtFilePreference").getString("OK"));
	JButton cansel = new JButton(ResourceBundle.getBundle("jp/quadevex/gtibuilder/editor/DefualtFilePreference").getString("Cansel"));
	
    public DefaultFilePreference(Window parent, boolean modal,EditorComponent ecomp) {
        super(MainWindow.getMainWindow(), true);
		setSize(200,133);
		getContentPane().setLayout(new GridLayout(1,1));
		
	getContentPane().add(box1);
	box1.add(box2);box1.add(box3);box1.add(box4);
	box2.setLayout(new FieldLayout());
	box3.setLayout(new FieldLayout());
	box4.setLayout(new FlowLayout());

	box2.add(lName,"HEADLINE");
	box2.add(name,"CONTENT");
	box3.add(lPack,"HEADLINE");
	box3.add(pack,"CONTENT");
	box4.add(ok);
	box4.add(cansel);

		ok.addActionListener(this);
		cansel.addActionListener(this);
		
	// The fields start with the file's current name and parent path. When the component checks its
	// properties automatically they are disabled, so OK writes back these unchanged values.
	name.setText(ecomp.getFile().getName());
	pack.setText(ecomp.getFile().getParent());
	name.setEnabled(!ecomp.isAutoCheckProperty());
	pack.setEnabled(!ecomp.isAutoCheckProperty());

		ok.setDefaultCapable(true);
		// Enter in a text field presses OK, because it is the root pane's default button.
		getRootPane().setDefaultButton(ok);
	// actionPerformed reads this field rather than the constructor argument.
	this.ecomp = ecomp;

	setSize(200,getSize().height);

	    Toolkit t = getToolkit();
	    // On a 1920×1080 screen a 200×133 dialog goes to (860, 473), with the halves rounded down
	    // by integer division.
	    setLocation((t.getScreenSize().width - getSize().width) /2,
		    (t.getScreenSize().height - getSize().height)/2);

    }
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
    }

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == cansel){
			setVisible(false);
			dispose();
		}else if(e.getSource() == ok){
			Debug.print("Change Name and Parent");
			boolean b = ecomp.getFile().setName(name.getText());
			// getGBFile turns the directory text into a file object before it becomes the new
			// parent. Both results are only logged, and a false from either still closes the
			// dialog.
			boolean c = ecomp.getFile().setParentFile(ecomp.getFile().getGBFile(pack.getText()));
			Debug.print("Change Name:" + b+"/Change Directory:" + c);
			MainWindow.getMainWindow().getProjectManager().getProject().reloadFileView();
			setVisible(false);
			dispose();
		}
	}
}

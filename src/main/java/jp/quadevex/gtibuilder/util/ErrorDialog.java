/*
 * Reports a throwable: showError always records it in the debug window's error list, then opens a
 * dialog with its stack trace in debug mode and otherwise prints the trace to standard error. The
 * dialog builds and shows itself in its constructor, so creating one is enough to display it. OK
 * closes it, and Exit closes it and ends the process.
 */
package jp.quadevex.gtibuilder.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ErrorDialog extends JDialog {
	
	
	public ErrorDialog(Throwable t) {
		super();
		this.setTitle(t.toString());
		// The trace also goes to standard error, so in debug mode it is printed there as well as
		// shown in the dialog.
		t.printStackTrace();
		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(800,600);
		
		
		JTextPane jp = new JTextPane();
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		PrintStream pr = new PrintStream(bo);
		t.printStackTrace(pr);
		String str = new String(bo.toByteArray()); 
		
		
		
		jp.setText("Error!\n\n" + str);
		jp.setEditable(false);
		
		JScrollPane scroll = new JScrollPane(jp);
		
		JPanel buttonPanel = new JPanel();
		JButton ok = new JButton("OK");
		JButton exit = new JButton("Exit");
		
		buttonPanel.add(ok);
		buttonPanel.add(exit);
		
		
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				
				ErrorDialog.this.hide();
				ErrorDialog.this.dispose();
				
			}
		});
		
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				ErrorDialog.this.hide();
				ErrorDialog.this.dispose();
				System.exit(0);
				
			}
		});
		
		
		this.getContentPane().add(scroll,BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		
		ok.setDefaultCapable(true);
		// OK is the root pane's default button, so pressing Enter closes the dialog.
		this.getRootPane().setDefaultButton(ok);
		
		this.setResizable(false);
		this.show();
		
	}
	
	
	
	public static void showError(Throwable t) {
		
		DebugWindow.addThrowable(t);
		if(Debug.isDebuging()) {
			new ErrorDialog(t);
		} else {
			t.printStackTrace();
		}
	}
	
	
	
}

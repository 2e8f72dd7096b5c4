/*
 * Collects a plugin path and an enable-now choice in a modal dialog owned by the main window. The
 * path can be typed or picked with an AWT file chooser. OK and Cancel both dispose the dialog, but
 * only OK sets the flag that callers check through isOkPushed before they read getPluginFile and
 * isUseThisPluginNow. The checkbox starts selected, so enabling the plugin at once is the default.
 */
package jp.quadevex.gtibuilder.main;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a plugin file path and whether to enable it at once. After it closes,
 * callers read the result through isOkPushed, getPluginFile and isUseThisPluginNow.
 */
public class AddPluginDialog extends javax.swing.JDialog {

    /** Creates a new instance of AddPluginDialog */
    public AddPluginDialog(java.awt.Dialog parent, boolean modal) {
        // The owner is always the main window and the dialog is always modal, whatever values
        // parent and modal hold.
        super(MainWindow.getMainWindow(),true);
        initComponents();
        
        // Making OK the root pane's default button lets Enter in the path field confirm the
        // dialog.
        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Widens the packed size by 150 pixels so longer paths fit in the text field; this has to
        // come after pack, which runs in initComponents.
        setSize(getSize().width+150, getSize().height);
        java.awt.Toolkit kit = getToolkit();
        // Centres the dialog on the screen using its final size, e.g. a 1280-pixel-wide screen and
        // a 500-pixel-wide dialog give x = 390.
        setLocation((kit.getScreenSize().width - getSize().width)/2,
                    (kit.getScreenSize().height - getSize().height)/2);
    }
    private void initComponents() {
        pluginFile = new javax.swing.JPanel();
        lName = new JLabel();
        fName = new JTextField();
        fileSelect = new JButton();
        jPanel1 = new javax.swing.JPanel();
        option = new javax.swing.JCheckBox();
        buttons = new javax.swing.JPanel();
        ok = new JButton();
        cancel = new JButton();

        // Stacks the three rows vertically: the path row, the checkbox row and the button row.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        pluginFile.setLayout(new java.awt.BorderLayout());

        lName.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("AddPluginDialog.pluginFile"));
        pluginFile.add(lName, java.awt.BorderLayout.WEST);

        pluginFile.add(fName, java.awt.BorderLayout.CENTER);

        fileSelect.setText("...");
        fileSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FileSelect(evt);
            }
        });

        pluginFile.add(fileSelect, java.awt.BorderLayout.EAST);

        getContentPane().add(pluginFile);

        // Starts checked, so isUseThisPluginNow returns true unless the user clears it.
        option.setSelected(true);
        option.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("AddPluginDialog.useNow"));
        jPanel1.add(option);

        getContentPane().add(jPanel1);

        ok.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.ok"));
        ok.setLabel(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.ok"));
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ok(evt);
            }
        });

        buttons.add(ok);

        cancel.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.cancel"));
        cancel.setLabel(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.cancel"));
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel(evt);
            }
        });

        buttons.add(cancel);

        getContentPane().add(buttons);

        // Sizes the dialog to its preferred size; the constructor reads this size to widen and
        // centre it.
        pack();
    }
    
    private void FileSelect(java.awt.event.ActionEvent evt) {
        java.awt.FileDialog dialog = new java.awt.FileDialog(MainWindow.getMainWindow());
        // Blocks until the chooser closes, because an AWT FileDialog is modal.
        dialog.show();
        // getFile is null when the chooser is cancelled, so in that case the typed path is left as
        // it was.
        if (dialog.getFile() != null) {
            // Joins the directory and file name into one path string.
            fName.setText(dialog.getDirectory()+dialog.getFile());
        }
    }
    
    
    private void ok(java.awt.event.ActionEvent evt) {
        dispose();
        // This is the only place okPushed becomes true, so Cancel and closing the window both
        // leave it false.
        okPushed = true;
    }
    
    private void cancel(java.awt.event.ActionEvent evt) {
        dispose();
    }
    private javax.swing.JPanel buttons;
    private javax.swing.JButton cancel;
    private javax.swing.JPanel pluginFile;
    private javax.swing.JTextField fName;
    private javax.swing.JButton fileSelect;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lName;
    private javax.swing.JButton ok;
    private javax.swing.JCheckBox option;
    
    /**
     * Returns the field text as typed, without checking it; it may be empty or name a file that
     * does not exist.
     */
    public String getPluginFile() {
        return fName.getText();
    }
    
    private boolean okPushed = false;
    public boolean isOkPushed() {
        return okPushed;
    }

    public boolean isUseThisPluginNow() {
        return option.isSelected();
    }
}

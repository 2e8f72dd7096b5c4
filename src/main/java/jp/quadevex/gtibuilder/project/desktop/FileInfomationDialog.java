/*
 * Modal dialog over the main window that lists a file's name, path and type in label pairs.
 * Anything but a directory also gets its type's comment and MIME type and its data length in
 * bytes. OK is the default button and disposes the dialog.
 */
package jp.quadevex.gtibuilder.project.desktop;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.quadevex.gtibuilder.io.filesystem.GBFile;
import jp.quadevex.gtibuilder.main.MainWindow;

/**
 * ファイルの名前、パス、種類、大きさを表示するダイアログです。
 */
public class FileInfomationDialog extends JDialog {

    public FileInfomationDialog(GBFile file) {
        super(MainWindow.getMainWindow(), true);
        setTitle(file.getName());
        // Zero rows with two columns lets the grid grow by one row for each label pair.
        JPanel info = new JPanel(new GridLayout(0, 2));
        info.add(new JLabel("Name : "));
        info.add(new JLabel(file.getName()));
        info.add(new JLabel("Path : "));
        info.add(new JLabel(file.getPath()));
        info.add(new JLabel("Type : "));
        // A file outside the tree is not a directory, so it is shown with a type and a size.
        if (file.isDirectory()) {
            info.add(new JLabel("Folder"));
        } else {
            info.add(new JLabel(file.getFileType().getComment() + " (" + file.getFileType().getMimeType() + ")"));
            info.add(new JLabel("Size : "));
            info.add(new JLabel(file.getData().length + " bytes"));
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(info, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout());
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // Packs before centring, so the dialog's size is known when it is placed.
        pack();
        setLocationRelativeTo(MainWindow.getMainWindow());
    }
}

/*
 * Starts the program. An optional -debug argument turns on debug output, and then the VERSION
 * stored in the preference folder is compared with this build's version. On a mismatch the user
 * can delete the old preferences, keep them or quit. On first run, or after a mismatch, the user
 * must agree to a license dialog; otherwise startup goes straight to next, which shows the Welcome
 * window while it builds the main window.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.FileUtil;

/**
 * @brief This is Main Class for GTIBuilder.
 * 
 */
public final class Main {
  private static Welcome welcome = null;
  private static MainWindow window = null;
  
  private static final String version = "0.1RC1";

  public static void main(String[] args) {
    // Debug is turned on only when -debug is the single argument; any other arguments are ignored.
    if (args.length == 1 && args[0].equals("-debug")) Debug.setDebug(true);
    
    // Owner frame for the dialogs, placed off screen
    Frame hidden = new Frame();
    Toolkit kit = Toolkit.getDefaultToolkit();
    hidden.setBounds(kit.getScreenSize().height,
                     kit.getScreenSize().width,
                     10, 10);
    
    // Set when existing preference files belong to another version
    boolean diff = false;
    if (UserPreferences.getPreferenceDirectory().exists()) {
      // A missing VERSION entry also counts as a mismatch, since equals with null is false.
      if (!version.equals(UserPreferences.getSystemPreferences().getData("VERSION"))) {
        int res = JOptionPane.showConfirmDialog(null,
                                                "YOU ARE NOT USING THIS VERSION'S PREFERENCE FILES.\n" +
                                                "IF YOU WANT TO USE THIS SOFT WARE SAFELY,\n" +
                                                "YOU MAY HAVE TO REMOVE PREFRENCE FILES.\n" +
                                                "ARE YOU SURE TO REMOVE?",
                                                "Preference File",
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
        // Closing the question without choosing returns CLOSED_OPTION, which falls to the final
        // branch, the same as No.
        if (res == JOptionPane.YES_OPTION) {
          // Yes deletes all preference files and records the current version. The cached system
          // preferences go too, so that the folder is made again for the next save.
          FileUtil.removeDirectory(UserPreferences.getPreferenceDirectory());
          UserPreferences.clearSystem();
          UserPreferences.getSystemPreferences().setData("VERSION", version);
        } else if (res == JOptionPane.CANCEL_OPTION) {
          System.exit(0);
        } else {
          // Answering No to showing the message again records the current version, so the next
          // start does not ask; Yes leaves the old version in place, so the question comes back.
          if (JOptionPane.showConfirmDialog(
                                            null,
                                            "You select do not remove prefrence files.\nDo you want to show that message again?",
                                            "Question",
                                            JOptionPane.YES_NO_OPTION
                                            ) == JOptionPane.NO_OPTION) {
            UserPreferences.getSystemPreferences().setData("VERSION", version);
          }
        }
        // Set on every mismatch, so the license is shown again even though the folder already
        // existed.
        diff = true;
      }
    }
    
    
    if (!UserPreferences.getPreferenceDirectory().exists() || diff) {
      final JDialog licenseDialog = new JDialog(hidden);
      licenseDialog.setTitle("Lisence");
      // Centres an 800-by-500 dialog, e.g. at (240, 150) on a 1280-by-800 screen.
      licenseDialog.setBounds((kit.getScreenSize().width - 800) / 2,
                              (kit.getScreenSize().height - 500) / 2,
                              800, 500);
      licenseDialog.getContentPane().setLayout(new BorderLayout());
      
      JTextComponent text = new JTextArea();
      text.setEditable(false);
      
      // A read error leaves the text area empty, and the dialog still opens.
      try {
        InputStream is = Main.class.getResourceAsStream("/License.txt");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int i = 0;
        // Copies the bundled license one byte at a time; the bytes are then decoded with the
        // platform's default charset.
        while ((i = is.read()) != -1) {
          os.write(i);
        }
        is.close();
        os.close();
        text.setText(new String(os.toByteArray()));
      } catch (java.io.IOException e) {
      }
      
      
      JPanel buttons = new JPanel();
      buttons.setLayout(new FlowLayout());
      AbstractButton agree = new JButton("Agree");
      AbstractButton disagree = new JButton("Disagree");
      buttons.add(agree);
      buttons.add(disagree);
      
      agree.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          licenseDialog.dispose();
          // Startup continues only from here, after the user agrees; Disagree quits the program.
          next(hidden);
        }
      });
      
      disagree.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          System.exit(0);
        }
      });
      
      licenseDialog.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
      licenseDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
      
      // The dialog is non-modal, so show returns at once and main runs the lines below while the
      // license is still open.
      licenseDialog.show();
      // When diff is set, the version has already been handled by the mismatch branches above.
      if (!diff) {
        UserPreferences.getSystemPreferences().setData("VERSION", version);
      }
    } else {
      next(hidden);
    }
  }
  
  public static void next(Frame owner) {
    // welcome is shown before init runs, so it stays visible while init works; it is hidden only
    // after the main window is shown.
    welcome = new Welcome(owner);
    welcome.show();
    welcome.init();
    window = welcome.getMainWindow();
    window.show();
    welcome.hide();
    welcome.dispose();
    System.out.println("Done init..");
  }
}

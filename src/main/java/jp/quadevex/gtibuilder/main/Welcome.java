/*
 * Shows a 400 by 300 startup window centred on the screen, whose background is a capture of that
 * same screen area with a packaged image drawn over it. The constructor captures and loads both
 * images and waits for the image before sizing the window. init then applies the saved look and
 * feel, writing default preferences when none is stored, and builds the MainWindow. The last
 * constructed instance is kept in a static field for getWelcome.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.UIManager;

import jp.quadevex.gtibuilder.io.FileDataBase;
import jp.quadevex.gtibuilder.io.UserPreferences;
import jp.quadevex.gtibuilder.util.Debug;
import jp.quadevex.gtibuilder.util.ErrorDialog;

/**
 * 起動時に表示するウィンドウです。 初期化の後にメインウィンドウを生成します。
 */
public class Welcome extends JWindow
{

    private MainWindow window;

    private JPanel panel;

    private Image image;

    private Image bgimage;

    private static Welcome instance;

    public Welcome(Frame owner)
    {
        super(owner);
        instance = this;
        Toolkit toolkit = getToolkit();
        // The region is centred on the screen; on a 1920 by 1080 screen this gives x = 960 - 200 =
        // 760 and y = 540 - 150 = 390.
        Rectangle rectangle = new Rectangle(
                toolkit.getScreenSize().width / 2 - 200,
                toolkit.getScreenSize().height / 2 - 150, 400, 300);
        try
        {
            bgimage = new Robot().createScreenCapture(rectangle);
            image = getToolkit().getImage(getClass().getResource("welcome.png"));
        }
        catch (AWTException e)
        {
        }

        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 1);

        try
        {
            // Blocks until the image has loaded, so the first paint can draw it.
            tracker.waitForAll();
        }
        catch (Exception e)
        {
            ErrorDialog.showError(e);
        }

        setBounds(rectangle);
    }

    public void init()
    {
        // Stays -1 when the stored value cannot be parsed as a number, since the
        // NumberFormatException is ignored; this includes a missing setting.
        int look = -1;
        try
        {
            look = Integer.parseInt(UserPreferences.getSystemPreferences()
                    .getData("LOOK_AND_FEEL"));
        }
        catch (NumberFormatException nfe)
        {
        }

        try
        {
          if (look == 0)
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
          else if (look == 1)
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          else if (look == 2)
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
          else
          {
            // Any other value, including -1, uses the system look and feel and stores default
            // settings, so the next start reads look 1.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UserPreferences.getSystemPreferences().setData("LOOK_AND_FEEL","1"); //$NON-NLS-1$
            UserPreferences.getSystemPreferences().setData("SHOW_TOOL_BAR","1"); //$NON-NLS-1$
            UserPreferences.getSystemPreferences().setData("AUTO_OPEN_PROJECT","true"); //$NON-NLS-1$
            Debug.print("NOT FOUND USER FILE");
            UserPreferences.getSystemPreferences().saveData();
            UserPreferences.clearSystem();
          }
        }
        catch (Exception exception)
        {
        }


        FileDataBase.init();
        window = new MainWindow();
        // The save menu is enabled only when the project manager has at least one project; a null
        // project array counts as none.
        if (MainWindow.getMainWindow().getProjectManager().getProjects() == null
                || MainWindow.getMainWindow().getProjectManager().getProjects().length == 0)
        {
            MainWindow.getMainWindow().setSaveMenuEnabled(false);
        }
        else
        {
            MainWindow.getMainWindow().setSaveMenuEnabled(true);
        }
    }

    public MainWindow getMainWindow()
    {
        return window;
    }

    public void paint(Graphics graphics)
    {
        // bgimage stays null when the screen capture failed; then only the image is drawn.
        if (bgimage != null)
            graphics.drawImage(bgimage, 0, 0, this);
        graphics.drawImage(image, 0, 0, this);
    }

    public static Welcome getWelcome()
    {
        return instance;
    }

}

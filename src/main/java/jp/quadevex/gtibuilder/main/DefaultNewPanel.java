/*
 * Supplies the default page for creating a new file: a name field prefilled from the chosen file
 * type's extension, and a directory field. getProperties returns both values as NAME and DIRECTORY
 * entries. next and back always allow moving on, and showed puts the focus on the name field.
 */
package jp.quadevex.gtibuilder.main;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.quadevex.gtibuilder.io.FileType;
import jp.quadevex.gtibuilder.util.FieldLayout;
import jp.quadevex.gtibuilder.util.StringArray;

public class DefaultNewPanel extends NewPanel {
    
    private StringArray map       = new StringArray();
    
    private Box       box1  = new Box(BoxLayout.Y_AXIS);
    private JPanel     box2  = new JPanel();
    private JPanel     box3  = new JPanel();
    private Box       name  = new Box(BoxLayout.X_AXIS);
    private JTextField dName = new JTextField();
    private JTextField pack  = new JTextField();
    
    public static final String NAME = "NAME";
    public static final String DIRECTORY = "DIRECTORY";
    
    public DefaultNewPanel() {
        this.setLayout(new GridLayout(1, 1));
        add(box1);
        box1.add(box2);
        box1.add(box3);
        box2.setLayout(new FieldLayout());
        box2.add("HEADLINE", new JLabel("Name : "));
        box2.add("CONTENT",  dName);
        box3.setLayout(new FieldLayout());
        box3.add("HEADLINE", new JLabel("Directory : "));
        box3.add("CONTENT",  pack);
        
    }
    
    public FileType setFileType(FileType type) {
        
        FileType ret = super.setFileType(type);
        
        // For a type whose extension is ext, the field reads DefaltName.ext.
        dName.setText("DefaltName." + super.getFileType().getExtension());
        
        // Select the base name so it can be overwritten directly
        dName.setSelectionStart(0);
        // The end index 10 is the length of DefaltName, so the dot and the extension stay
        // unselected.
        dName.setSelectionEnd(10);
        
        return ret;
    }
    
    /**
     * Always accepts, so no field is checked before moving on.
     */
    public boolean next() {
        return true;
    }
    
    public boolean back() {
        return true;
    }
    
    /**
     * Gives the Name field the focus, so the selected base name can be typed over.
     */
    public void showed() {
        dName.requestFocus();
    }
    
    public StringArray getProperties() {
        String name = dName.getText();
        String dir  = pack.getText();
        
        // map is a field, so every call adds to the same StringArray and returns that same object.
        map.add(NAME, name);
        map.add(DIRECTORY, dir);
        
        return map;
    }
}

package jp.quadevex.gtibuilder.main;

import java.util.ResourceBundle;

public class Help extends javax.swing.JDialog {
    /**
     * The constructor of the Help Dialog.
     *
     * @param owner     The owner frame.
     * @param modal     If this dialog is modal window ready.
     */
    public Help(java.awt.Frame owner, boolean modal) {
        super(owner, modal);
        initComponents();
        // Runs after initComponents because centring subtracts the packed size, e.g. a 1024-by-768
        // screen and a 300-by-200 dialog place it at (362, 284).
        java.awt.Toolkit kit = getToolkit();
        setLocation((kit.getScreenSize().width - getSize().width) / 2,
                (kit.getScreenSize().height - getSize().height) / 2);
        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);
    }
    
    private void initComponents() {
        SoftwareName = new javax.swing.JPanel();
        name = new javax.swing.JLabel();
        gver = new javax.swing.JPanel();
        lGver = new javax.swing.JLabel();
        fGver = new javax.swing.JLabel();
        jver = new javax.swing.JPanel();
        lJver = new javax.swing.JLabel();
        info = new javax.swing.JPanel();
        sInfo = new javax.swing.JScrollPane();
        tInfo = new javax.swing.JTextArea();
        button = new javax.swing.JPanel();
        ok = new javax.swing.JButton();
        
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        SoftwareName.setLayout(new java.awt.BorderLayout());        
        // Uses a 48-point Serif font for the product name heading.
        name.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 48));
        name.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        name.setText("GTI Builder");
        SoftwareName.add(name, java.awt.BorderLayout.CENTER);
        getContentPane().add(SoftwareName);
        
        lGver.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 14));
        lGver.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("Help.version"));
        gver.add(lGver);
        
        // The version shown comes from the bundle key version, not from a constant in the code.
        fGver.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("version"));
        gver.add(fGver);
        getContentPane().add(gver);
        
        lJver.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 10));
        lJver.setText("Copyright(C)2004 Kestrel(kestrel@mail.example)");
        jver.add(lJver);
        getContentPane().add(jver);
        
        // Borrows the label background so the text area reads as plain text rather than as an
        // input field.
        tInfo.setBackground(javax.swing.UIManager.getDefaults().getColor("Label.background"));
        tInfo.setText("GTI Builder Version 0.1\nCopyright(C)2004 Kestrel\n\nhttp://project.example/\nkestrel@mail.example\n\nThis software is licensed by a \nmodified BSD License.");
        // Disabling the area makes it read-only, and black disabled text keeps it from being drawn
        // greyed out.
        tInfo.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        tInfo.setEnabled(false);
        sInfo.setViewportView(tInfo);
        
        info.add(sInfo);
        getContentPane().add(info);
        ok.setText(ResourceBundle.getBundle("jp/quadevex/gtibuilder/main/Bundle").getString("All.ok"));
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                close(evt);
            }
        });
        
        button.add(ok);
        getContentPane().add(button);
        // Packs to the preferred sizes, which the constructor's centring depends on.
        pack();
    }
    
    private void close(java.awt.event.ActionEvent evt) {
        // Hides the dialog first, and then dispose releases its native resources.
        hide();
        dispose();
    }
    
    private javax.swing.JPanel button;
    private javax.swing.JLabel fGver;
    private javax.swing.JPanel gver;
    private javax.swing.JPanel info;
    private javax.swing.JPanel jver;
    private javax.swing.JLabel lGver;
    private javax.swing.JLabel lJver;
    private javax.swing.JLabel name;
    private javax.swing.JButton ok;
    private javax.swing.JPanel SoftwareName;
    private javax.swing.JScrollPane sInfo;
    private javax.swing.JTextArea tInfo;
    
    public static void main(String[] args) {
        // Opens the dialog modally with a new JFrame as owner, so it can be viewed without the
        // rest of the program.
        new Help(new javax.swing.JFrame(), true).show();
    }
}

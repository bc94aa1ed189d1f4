/*
 * Builds a modal lobby dialog for a two-player network match in which each side edits only its own
 * half. The host sets map size, map, swap and player-one options. The joining side sets player
 * two's name, unit set and options. Every change is pushed to the peer as a short "[n]"-prefixed
 * message through NetMessage.sendMessage on the shared socket. CRC32 sums of map files and
 * unit-set directories are kept in mapSums and setSums; the host sends them via sendSums, and
 * requestSets compares them when the joiner presses Ready. Start copies all choices into the
 * SingleGameOptions passed in and closes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The transient fields (socket, preview image, file filter and checksum arrays) are skipped by
 * Java serialization if the dialog is ever serialized.
 */
public class NetworkGameWindow extends javax.swing.JDialog implements Serializable {

    private static final long serialVersionUID = -8339095431040864023L;
    String[] foeOptions = {"Player vs. CPU", "Hotseat PVP"};
    /**
     * Order matters here. The selected index is stored as selections.size and the item text names
     * the maps subdirectory, so index 0 is Tiny and index 4 is Huge.
     */
    String[] sizeOptions = {"Tiny", "Small", "Medium", "Large", "Huge",};
    String[] unitSetOptions;
    /**
     * This options object belongs to the caller. The Start handler writes every choice into it, so
     * the caller reads the results from it once the modal dialog has been disposed.
     */
    SingleGameOptions selections;    

    JButton btnCancel;
    JButton btnOK;
    /**
     * Filled by renderPreview as a 165 by 125 image and then shown as the icon of mapPreview.
     */
    transient java.awt.image.BufferedImage miniBuffImage;
    JLabel mapPreview;
    JPanel p1OptionPanel;
    JPanel p1BonusPanel;
    JPanel p1MalusPanel;
    JCheckBox p1buildBonusBox;
    JCheckBox p1buildMalusBox;
    JCheckBox p1atkBonusBox;
    JCheckBox p1atkMalusBox;
    JCheckBox p1strBonusBox;
    JCheckBox p1strMalusBox;
    JCheckBox p1powBonusBox;
    JCheckBox p1powMalusBox;
    JCheckBox p1spdBonusBox;
    JCheckBox p1spdMalusBox;
    JPanel p2OptionPanel;
    JPanel p2BonusPanel;
    JPanel p2MalusPanel;
    JCheckBox p2buildBonusBox;
    JCheckBox p2buildMalusBox;
    JCheckBox p2atkBonusBox;
    JCheckBox p2atkMalusBox;
    JCheckBox p2strBonusBox;
    JCheckBox p2strMalusBox;
    JCheckBox p2powBonusBox;
    JCheckBox p2powMalusBox;
    JCheckBox p2spdBonusBox;
    JCheckBox p2spdMalusBox;
    JComboBox sizeCombo;
    JComboBox climateCombo;
    JComboBox p1SetCombo;
    JComboBox p2SetCombo;
    JPanel topPanel;
    JPanel p2Panel;
    JPanel p1Panel;
    JCheckBox swapSides;
    JLabel sizeLabel;
    JLabel climateLabel;
    JLabel mapLabel;
    JPanel climatePanel;
    JPanel mapPanel;
    JPanel sizePanel;
    JTextField p1name;
    JTextField p2name;
    JLabel p1ready;
    JLabel p2ready;
    String[] climateOptions;
    /**
     * Directory for the currently chosen size. It is reassigned when the host changes size, and
     * the preview listener reads it to open map files, so it must stay in step with sizeCombo.
     */
    File mapdir;
    transient FileFilter mapfileFilter;
    /**
     * Map files in mapdir, in the order listFiles returns them. Both the climateCombo entries from
     * index 3 on and the mapSums entries follow this order.
     */
    File[] mapfiles;
    transient Socket mySocket;

    /**
     * Each entry is "name:crc", and every entry but the last ends in a comma so that sendSums can
     * simply concatenate them. requestSets reads row 1 of serverSets as the host's set sums,
     * indexed like the unit-set combo boxes.
     */
    transient String[] mapSums;
    transient String[] setSums;
    transient String[][] serverSets;

    /**
     * hosting picks which half of the dialog is editable. socket carries every message, and
     * messages are already sent through it during construction (the initial climate selection and
     * the final hello).
     */
    NetworkGameWindow(SingleGameOptions pOptions, boolean hosting, Socket socket) {
        // Modal, so showing the dialog blocks the caller until dispose is called by the Start
        // handler or the close handler.
        setModal(true);
        selections = pOptions;
        // Closing is left to the window listener added at the end, which notifies the peer before
        // disposing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setAlwaysOnTop(true);
        mySocket = socket;
        // Calculate dialog box coordinates 
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The window is 610 by 350, but centring uses a height of 400. For example, on a 1920 by
        // 1080 screen it lands at x = (1920 - 610) / 2 = 655 and y = (1080 - 400) / 2 = 340.
        setBounds(new java.awt.Rectangle(610, 350));
        setLocation(new java.awt.Point(
                (int) (tk.getScreenSize().getWidth() - 610) / 2,
                (int) (tk.getScreenSize().getHeight() - 400) / 2));
        // end calculating coordinates

        topPanel = new JPanel();
        getContentPane().setLayout(new java.awt.FlowLayout());
        // topPanel is a three-column grid, so panels fill row by row: size, map choice and preview
        // first, then the player-one, player-two and control panels.
        topPanel.setLayout(new java.awt.GridLayout(0, 3, 0, 0));
        topPanel.setPreferredSize(new java.awt.Dimension(600, 410));
        getContentPane().add(topPanel);

        topPanel.setVisible(true);
        setTitle("Network Game");

        // This is the panel for the size variables
        sizePanel = new JPanel();
        topPanel.add(sizePanel);
        climatePanel = new JPanel();
        topPanel.add(climatePanel);
        mapPanel = new JPanel();
        topPanel.add(mapPanel);
        // Here is the label for the panel
        sizeLabel = new JLabel("Map Size");
        sizePanel.add(sizeLabel);
        climateLabel = new JLabel("Choose Map");
        climatePanel.add(climateLabel);
        mapLabel = new JLabel("Preview");
        mapPanel.add(mapLabel);
        //this is the drop down menu
        sizeCombo = new JComboBox(sizeOptions);
        sizePanel.add(sizeCombo);
        p1ready = new JLabel();
        sizePanel.add(p1ready);

        // This is the panel for the climate variables
        mapdir = new File(System.getProperty("user.dir") + "/maps/" + sizeCombo.getSelectedItem().toString() + "/");
        mapfiles = mapdir.listFiles();
        mapfileFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.getPath().endsWith(".map");
            }
        };
        mapfiles = mapdir.listFiles(mapfileFilter);
        // Three fixed random-terrain entries come first, so mapfiles[i] appears at combo index i +
        // 3. The Start and preview handlers rely on indices 0 to 2 meaning random terrain.
        climateOptions = new String[3 + mapfiles.length];
        climateOptions[0] = "Random (Wet Terrain)";
        climateOptions[1] = "Random (Normal Terrain)";
        climateOptions[2] = "Random (Dry Terrain)";

        swapSides = new JCheckBox("Swap Locations");
        swapSides.setPreferredSize(new Dimension(160, 25));

        for (int i = 0; i < mapfiles.length; i++) {
            climateOptions[i + 3] = mapfiles[i].getName().substring(0, mapfiles[i].getName().length() - 4);// - 4 is to remove .map from map names
        }

        // Needs mapfiles filled above; it computes the sums for the initial size so the host has
        // them ready for sendSums.
        calcMapSums();
        // This is the drop down menu for climate options
        climateCombo = new JComboBox(climateOptions);
        climatePanel.add(climateCombo);
        p2ready = new JLabel();
        climatePanel.add(p2ready);
        mapPreview = new JLabel();
        mapPreview.setMinimumSize(new Dimension(165, 125));
        mapPanel.add(mapPreview);

        climateCombo.setPreferredSize(new Dimension(175, 25));
        sizeCombo.setPreferredSize(new Dimension(175, 25));

        p1Panel = new JPanel();
        topPanel.add(p1Panel);

        p2Panel = new JPanel();
        topPanel.add(p2Panel);

        JPanel controlPanel = new JPanel();
        topPanel.add(controlPanel);

        // Despite its field name, this is the Ready/Cancel toggle button used on the joining side.
        btnCancel = new JButton("Ready");

        //prepare list of unit set directories
        File dir = new File(System.getProperty("user.dir") + "/data/Units/");
        File[] files = dir.listFiles();
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        };
        files = dir.listFiles(fileFilter);
        unitSetOptions = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            unitSetOptions[i] = files[i].getName();
        }

        // setSums is aligned with unitSetOptions: entry i describes files[i].
        setSums = calcSetSums(files);

        p1OptionPanel = new JPanel();
        // Each player's traits sit in two columns, bonuses on the left and the opposing maluses on
        // the right. They follow the order build, str, spd, pow, atk, which is also the trait
        // index order used in playerOptions.
        p1BonusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1BonusPanel.setPreferredSize(new Dimension(90, 300));
        p1MalusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1MalusPanel.setPreferredSize(new Dimension(90, 300));
        p1buildBonusBox = new JCheckBox("Industrious");
        p1buildMalusBox = new JCheckBox("Inefficient");
        p1atkBonusBox = new JCheckBox("Berserker");
        p1atkMalusBox = new JCheckBox("Timid");
        p1strBonusBox = new JCheckBox("Durable");
        p1strMalusBox = new JCheckBox("Fragile");
        p1powBonusBox = new JCheckBox("Deadly");
        p1powMalusBox = new JCheckBox("Feeble");
        p1spdBonusBox = new JCheckBox("Swift");
        p1spdMalusBox = new JCheckBox("Sluggish");

        p2OptionPanel = new JPanel();
        p2BonusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2BonusPanel.setPreferredSize(new Dimension(90, 300));
        p2MalusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2MalusPanel.setPreferredSize(new Dimension(90, 300));
        p2buildBonusBox = new JCheckBox("Industrious");
        p2buildMalusBox = new JCheckBox("Inefficient");
        p2atkBonusBox = new JCheckBox("Berserker");
        p2atkMalusBox = new JCheckBox("Timid");
        p2strBonusBox = new JCheckBox("Durable");
        p2strMalusBox = new JCheckBox("Fragile");
        p2powBonusBox = new JCheckBox("Deadly");
        p2powMalusBox = new JCheckBox("Feeble");
        p2spdBonusBox = new JCheckBox("Swift");
        p2spdMalusBox = new JCheckBox("Sluggish");

        p1BonusPanel.add(p1buildBonusBox);
        p1BonusPanel.add(p1strBonusBox);
        p1BonusPanel.add(p1spdBonusBox);
        p1BonusPanel.add(p1powBonusBox);
        p1BonusPanel.add(p1atkBonusBox);
        p1MalusPanel.add(p1buildMalusBox);
        p1MalusPanel.add(p1strMalusBox);
        p1MalusPanel.add(p1spdMalusBox);
        p1MalusPanel.add(p1powMalusBox);
        p1MalusPanel.add(p1atkMalusBox);
        p1OptionPanel.add(p1BonusPanel, BorderLayout.WEST);
        p1OptionPanel.add(p1MalusPanel, BorderLayout.EAST);
        p2BonusPanel.add(p2buildBonusBox);
        p2BonusPanel.add(p2strBonusBox);
        p2BonusPanel.add(p2spdBonusBox);
        p2BonusPanel.add(p2powBonusBox);
        p2BonusPanel.add(p2atkBonusBox);
        p2MalusPanel.add(p2buildMalusBox);
        p2MalusPanel.add(p2strMalusBox);
        p2MalusPanel.add(p2spdMalusBox);
        p2MalusPanel.add(p2powMalusBox);
        p2MalusPanel.add(p2atkMalusBox);
        p2OptionPanel.add(p2BonusPanel, BorderLayout.WEST);
        p2OptionPanel.add(p2MalusPanel, BorderLayout.EAST);

        sizePanel.add(p1OptionPanel);
        climatePanel.add(p2OptionPanel);
        JLabel p1SetLabel = new JLabel("P1 Unit Set");
        JLabel p2SetLabel = new JLabel("P2 Unit Set");

        p1SetCombo = new JComboBox(unitSetOptions);
        p2SetCombo = new JComboBox(unitSetOptions);
        p1SetCombo.setPreferredSize(new Dimension(175, 25));
        p2SetCombo.setPreferredSize(new Dimension(175, 25));
        p1name = new JTextField("Player One");
        p1name.setFont(new Font("Sans-Serif", Font.BOLD, 12));
        p2name = new JTextField("Player Two");
        p2name.setFont(new Font("Sans-Serif", Font.BOLD, 12));
        p1name.setPreferredSize(new Dimension(175, 25));
        p2name.setPreferredSize(new Dimension(175, 25));

        p1name.addFocusListener(new FocusAdapter() {

            // selectAll is deferred with invokeLater so it runs after the focus change has been
            // fully processed, which lets the user overwrite the whole name by typing.
            public void focusGained(FocusEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        p1name.selectAll();
                    }
                });
            }

            @Override
            public void focusLost(FocusEvent e) {

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        NetMessage.sendMessage("[n]n" + p1name.getText(), mySocket);
                    }
                });
            }
        });

        p2name.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        p2name.selectAll();
                    }
                });
            }

            @Override
            public void focusLost(FocusEvent e) {

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        NetMessage.sendMessage("[n]n" + p2name.getText(), mySocket);
                    }
                });
            }
        });

        p1Panel.add(p1name);
        p1Panel.add(p1SetLabel);
        p1Panel.add(p1SetCombo);

        p2Panel.add(p2name);
        p2Panel.add(p2SetLabel);
        p2Panel.add(p2SetCombo);

        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only a press while the button reads Ready checks the unit sets against the
                // host's sums and may ask for transfers. A press while it reads Cancel skips this.
                if (btnCancel.getText().equalsIgnoreCase("Ready")) {
                    requestSets(p1SetCombo, p2SetCombo, unitSetOptions, setSums, serverSets, mySocket);
                }

                // Both Ready and Cancel presses resend the name followed by the same "[n]r"
                // message.
                NetMessage.sendMessage("[n]n" + p2name.getText(), mySocket);
                NetMessage.sendMessage("[n]r", mySocket);
                // Remembered in DisplaySettings.lastName, which prefills this side's name field
                // the next time the dialog is built.
                DisplaySettings.lastName = p2name.getText();
                // Every player-two control flips its enabled state. The controls start enabled on
                // the joining side, so Ready locks the joiner's choices and Cancel unlocks them,
                // in step with the button text.
                p2buildBonusBox.setEnabled(!p2buildBonusBox.isEnabled());
                p2buildMalusBox.setEnabled(!p2buildMalusBox.isEnabled());
                p2atkBonusBox.setEnabled(!p2atkBonusBox.isEnabled());
                p2atkMalusBox.setEnabled(!p2atkMalusBox.isEnabled());
                p2strBonusBox.setEnabled(!p2strBonusBox.isEnabled());
                p2strMalusBox.setEnabled(!p2strMalusBox.isEnabled());
                p2powBonusBox.setEnabled(!p2powBonusBox.isEnabled());
                p2powMalusBox.setEnabled(!p2powMalusBox.isEnabled());
                p2spdBonusBox.setEnabled(!p2spdBonusBox.isEnabled());
                p2spdMalusBox.setEnabled(!p2spdMalusBox.isEnabled());
                p2name.setEnabled(!p2name.isEnabled());
                p2SetCombo.setEnabled(!p2SetCombo.isEnabled());
                // Swaps the label after each press so the next press does the opposite action.
                if (btnCancel.getText() == "Ready") {
                    btnCancel.setText("Cancel");
                } else {
                    btnCancel.setText("Ready");
                }
            }
        });

        btnOK = new JButton("Start");

        controlPanel.add(swapSides);
        controlPanel.add(btnOK);
        controlPanel.add(btnCancel);
        btnOK.addActionListener(new ActionListener() {
            //Takes the input data and assigns this to the selection data
            //Closes original window and proceeds with the game

            public void actionPerformed(ActionEvent e) {
                // The final name and "[n]O" are sent to the peer before the settings are stored
                // and the dialog closes.
                NetMessage.sendMessage("[n]n" + p1name.getText(), mySocket);
                NetMessage.sendMessage("[n]O", mySocket);
                DisplaySettings.lastName = p1name.getText();
                // Stores the sizeOptions index, for example 2 for Medium.
                selections.size = sizeCombo.getSelectedIndex();
                // Indices 0 to 2 pick the first three terrainType constants in order; for example,
                // Random (Dry Terrain) at index 2 gives values()[2]. Any higher index names a map
                // file instead. Only one of climate and mapFile is assigned; the other keeps
                // whatever value selections already held.
                if (climateCombo.getSelectedIndex() < 3) {
                    selections.climate = HexMap.terrainType.values()[climateCombo.getSelectedIndex()];
                } else {
                    // The path is relative to the maps directory; for example, size Small with map
                    // Delta gives "Small/Delta.map".
                    selections.mapFile = sizeCombo.getSelectedItem().toString() + "/" + climateCombo.getSelectedItem().toString() + ".map";
                }

                // Assigns player names
                selections.pNames[0] = p1name.getText();
                selections.pNames[1] = p2name.getText();
                selections.pSets[0] = p1SetCombo.getSelectedItem().toString();
                selections.pSets[1] = p2SetCombo.getSelectedItem().toString();

                selections.mode = Game.gameMode.NETPVP;

                // Layout is playerOptions[player][0 for bonus, 1 for malus][trait], with traits
                // build 0, str 1, spd 2, pow 3 and atk 4. For example, player one's Timid box goes
                // to [0][1][4]. A fresh array per player replaces any earlier values.
                selections.playerOptions[0] = new boolean[2][5];
                selections.playerOptions[0][0][0] = p1buildBonusBox.isSelected();
                selections.playerOptions[0][1][0] = p1buildMalusBox.isSelected();
                selections.playerOptions[0][0][1] = p1strBonusBox.isSelected();
                selections.playerOptions[0][1][1] = p1strMalusBox.isSelected();
                selections.playerOptions[0][0][2] = p1spdBonusBox.isSelected();
                selections.playerOptions[0][1][2] = p1spdMalusBox.isSelected();
                selections.playerOptions[0][0][3] = p1powBonusBox.isSelected();
                selections.playerOptions[0][1][3] = p1powMalusBox.isSelected();
                selections.playerOptions[0][0][4] = p1atkBonusBox.isSelected();
                selections.playerOptions[0][1][4] = p1atkMalusBox.isSelected();
                selections.playerOptions[1] = new boolean[2][5];
                selections.playerOptions[1][0][0] = p2buildBonusBox.isSelected();
                selections.playerOptions[1][1][0] = p2buildMalusBox.isSelected();
                selections.playerOptions[1][0][1] = p2strBonusBox.isSelected();
                selections.playerOptions[1][1][1] = p2strMalusBox.isSelected();
                selections.playerOptions[1][0][2] = p2spdBonusBox.isSelected();
                selections.playerOptions[1][1][2] = p2spdMalusBox.isSelected();
                selections.playerOptions[1][0][3] = p2powBonusBox.isSelected();
                selections.playerOptions[1][1][3] = p2powMalusBox.isSelected();
                selections.playerOptions[1][0][4] = p2atkBonusBox.isSelected();
                selections.playerOptions[1][1][4] = p2atkMalusBox.isSelected();
                selections.swap = swapSides.isSelected();
                // Disposing ends the modal wait and returns control to the code that showed the
                // dialog.
                dispose();
            }
        });
        p1SetCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends the new set index; for example, choosing the third set for player one
                // sends "[n]S12".
                NetMessage.sendMessage("[n]S1" + p1SetCombo.getSelectedIndex(), mySocket);

            }
        });
        p2SetCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]S2" + p2SetCombo.getSelectedIndex(), mySocket);

            }
        });
        // Only the host's size combo does any work. On the joining side the combo is disabled
        // below and its listener is empty.
        if (hosting) {
            sizeCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Update combo choices here
                    mapdir = new File(System.getProperty("user.dir") + "/maps/" + sizeCombo.getSelectedItem().toString() + "/");
                    mapfiles = mapdir.listFiles();
                    mapfileFilter = new FileFilter() {
                        public boolean accept(File file) {
                            return file.getPath().endsWith(".map");
                        }
                    };
                    mapfiles = mapdir.listFiles(mapfileFilter);
                    climateOptions = new String[3 + mapfiles.length];
                    climateOptions[0] = "Random (Wet Terrain)";
                    climateOptions[1] = "Random (Normal Terrain)";
                    climateOptions[2] = "Random (Dry Terrain)";
                    // The old selection is read before removeAllItems, which clears it.
                    int oldselection = climateCombo.getSelectedIndex();
                    // clear existing items (since they're all gonna be different)
                    climateCombo.removeAllItems();
                    for (int i = 0; i < mapfiles.length; i++) {
                        climateOptions[i + 3] = mapfiles[i].getName().substring(0, mapfiles[i].getName().length() - 4);// - 4 is to remove .map from map names
                    }
                    // Adding items to an emptied JComboBox may select the first item and run the
                    // climate listener while the list is being refilled. The setSelectedIndex call
                    // below then restores the intended choice.
                    for (int i = 0; i < climateOptions.length; i++) {
                        climateCombo.addItem(climateOptions[i]);
                    }
                    // Random entries exist for every size and keep their index. A chosen map file
                    // may not exist under the new size, so that choice falls back to index 1,
                    // Random (Normal Terrain).
                    if (oldselection <= 2) {
                        climateCombo.setSelectedIndex(oldselection);
                    } else {
                        climateCombo.setSelectedIndex(1);
                    }
                    // Sends the size index (for example "[n]s3" for Large), then a fresh checksum
                    // message, because mapfiles has just changed.
                    NetMessage.sendMessage("[n]s" + sizeCombo.getSelectedIndex(), mySocket);
                    sendSums();

                }
            });
        } else {
            sizeCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                }
            });
        }
        climateCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // An IOException while reading a preview picture also skips the "[n]c" message
                // below, since the whole body shares this one try.
                try {
                    // In order: Random (wet), random (normal), random (dry)
                    switch (climateCombo.getSelectedIndex()) {
                        // -1 means no item is selected, as happens when the list has just been
                        // cleared; nothing is drawn.
                        case -1:
                            break;
                        case 0:
                            // Each of the three random entries shows a fixed picture from
                            // images/interface/newgame.
                            mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(
                                    System.getProperty("user.dir") + "/images/interface/newgame/wet.jpg"))));
                            break;
                        case 1:
                            mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(
                                    System.getProperty("user.dir") + "/images/interface/newgame/normal.jpg"))));
                            break;
                        case 2:
                            mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(
                                    System.getProperty("user.dir") + "/images/interface/newgame/dry.jpg"))));
                            break;
                        default:
                            // Read map file to render minimap
                            FileInputStream fis = null;
                            ObjectInputStream in = null;
                            try {
                                // Map files hold Java-serialized Game objects, and the preview is
                                // drawn from the deserialized game. The path uses mapdir, which
                                // the size listener resets together with the item list.
                                fis = new FileInputStream(mapdir + "/" + climateCombo.getSelectedItem().toString() + ".map");
                                in = new ObjectInputStream(fis);
                                Game saveMap = (Game) in.readObject();
                                in.close();
                                renderPreview(saveMap);
                                mapPreview.setIcon(new ImageIcon(miniBuffImage));
                            } catch (java.io.FileNotFoundException ex) {
                                mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(
                                        System.getProperty("user.dir") + "/images/interface/newgame/unknown.jpg"))));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (ClassNotFoundException ex) {
                                ex.printStackTrace();
                            } finally {
                                // On success in.close has already closed fis; this also closes the
                                // stream when readObject or the ObjectInputStream constructor
                                // throws.
                                if (fis != null) {
                                    fis.close();
                                }
                            }
                            break;
                    }
                    // Every selection change, including -1, is sent as "[n]c" plus the index; for
                    // example, "[n]c4" means the second map file.
                    NetMessage.sendMessage("[n]c" + climateCombo.getSelectedIndex(), mySocket);
                } catch (IOException e1) {
                }

            }
        });
        // This is the listener on the p1 build bonus box
        p1buildBonusBox.addActionListener(new ActionListener() {
            //Change state of p1 build bonus box

            public void actionPerformed(ActionEvent e) {
                // Trait messages are "[n]o" followed by a player digit, a trait digit and a
                // bonus/malus digit, mirroring playerOptions[player][bonus/malus][trait]. Here
                // that is player 0, trait 0 (build) and bonus 0. The message goes out on every
                // click, ticked or unticked, so it carries no checked state.
                NetMessage.sendMessage("[n]o000", mySocket);
            }
        });

        // This is the listener on the p1 build malus box
        p1buildMalusBox.addActionListener(new ActionListener() {
            //Change state of p1 build malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o001", mySocket);
            }
        });

        // This is the listener on the p1 atk bonus box
        p1atkBonusBox.addActionListener(new ActionListener() {
            //Change state of p1 atk bonus box

            public void actionPerformed(ActionEvent e) {
                // Atk is trait 4, so player one's Berserker box sends "o040", matching
                // playerOptions[0][0][4].
                NetMessage.sendMessage("[n]o040", mySocket);
            }
        });

        // This is the listener on the p1 atk malus box
        p1atkMalusBox.addActionListener(new ActionListener() {
            //Change state of p1 atk malus box

            public void actionPerformed(ActionEvent e) {
                // A malus uses last digit 1, so Timid sends "o041".
                NetMessage.sendMessage("[n]o041", mySocket);
            }
        });

        // This is the listener on the p1 str bonus box
        p1strBonusBox.addActionListener(new ActionListener() {
            //Change state of p1 str bonus box

            public void actionPerformed(ActionEvent e) {
                // Str is trait 1.
                NetMessage.sendMessage("[n]o010", mySocket);
            }
        });

        // This is the listener on the p1 str malus box
        p1strMalusBox.addActionListener(new ActionListener() {
            //Change state of p1 str malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o011", mySocket);
            }
        });

        // This is the listener on the p1 power bonus box
        p1powBonusBox.addActionListener(new ActionListener() {
            //Change state of p1 pow bonus box

            public void actionPerformed(ActionEvent e) {
                // Pow is trait 3.
                NetMessage.sendMessage("[n]o030", mySocket);
            }
        });

        // This is the listener on the p1 power malus box
        p1powMalusBox.addActionListener(new ActionListener() {
            //Change state of p1 pow malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o031", mySocket);
            }
        });

        // This is the listener on the p1 spd bonus box
        p1spdBonusBox.addActionListener(new ActionListener() {
            //Change state of p1 spd bonus box

            public void actionPerformed(ActionEvent e) {
                // Spd is trait 2.
                NetMessage.sendMessage("[n]o020", mySocket);
            }
        });

        // This is the listener on the p1 spd malus box
        p1spdMalusBox.addActionListener(new ActionListener() {
            //Change state of p1 spd malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o021", mySocket);
            }
        });

        //Below are the corresponding actionListeners for Player Two

        // This is the listener on the p2 build bonus box
        p2buildBonusBox.addActionListener(new ActionListener() {
            //Change state of P2 build bonus box

            public void actionPerformed(ActionEvent e) {
                // Player-two messages use player digit 1 with the same trait and bonus/malus
                // digits as player one.
                NetMessage.sendMessage("[n]o100", mySocket);
            }
        });

        // This is the listener on the p2 build malus box
        p2buildMalusBox.addActionListener(new ActionListener() {
            //Change state of p2 build malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o101", mySocket);
            }
        });

        // This is the listener on the p2 atk bonus box
        p2atkBonusBox.addActionListener(new ActionListener() {
            //Change state of p2 atk bonus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o140", mySocket);
            }
        });

        // This is the listener on the p2 atk malus box
        p2atkMalusBox.addActionListener(new ActionListener() {
            //Change state of p2 atk malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o141", mySocket);
            }
        });

        // This is the listener on the p2 str bonus box
        p2strBonusBox.addActionListener(new ActionListener() {
            //Change state of p2 str bonus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o110", mySocket);
            }
        });

        // This is the listener on the p2 str malus box
        p2strMalusBox.addActionListener(new ActionListener() {
            //Change state of p2 str malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o111", mySocket);
            }
        });

        // This is the listener on the p2 power bonus box
        p2powBonusBox.addActionListener(new ActionListener() {
            //Change state of p2 pow bonus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o130", mySocket);
            }
        });

        // This is the listener on the p2 power malus box
        p2powMalusBox.addActionListener(new ActionListener() {
            //Change state of p2 pow malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o131", mySocket);
            }
        });

        // This is the listener on the p2 spd bonus box
        p2spdBonusBox.addActionListener(new ActionListener() {
            //Change state of p2 spd bonus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o120", mySocket);
            }
        });

        // This is the listener on the p2 spd malus box
        p2spdMalusBox.addActionListener(new ActionListener() {
            //Change state of p2 spd malus box

            public void actionPerformed(ActionEvent e) {
                NetMessage.sendMessage("[n]o121", mySocket);
            }
        });

        // This is the listener for the swap checkbox
        swapSides.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // This is a bare toggle message with no state; the Start handler reads the final
                // value straight from the box.
                NetMessage.sendMessage("[n]f", mySocket);
            }
        });
        // Set after all listeners are attached, so the preview picture loads and "[n]c1" is sent.
        // The combo already sits at index 0 from construction, so this change fires the listener.
        climateCombo.setSelectedIndex(1);

        // Installs the custom tab order defined by MapGenFocusPolicy.
        setFocusTraversalPolicy(new MapGenFocusPolicy());
        // The host edits player one and the map settings, then sends "[n]N". Start begins disabled
        // and the Ready button is hidden on this side.
        if (hosting) {
            p2name.setEnabled(false);
            p2SetCombo.setEnabled(false);
            btnOK.setEnabled(false);
            btnCancel.setVisible(false);
            p2buildBonusBox.setEnabled(false);
            p2buildMalusBox.setEnabled(false);
            p2atkBonusBox.setEnabled(false);
            p2atkMalusBox.setEnabled(false);
            p2strBonusBox.setEnabled(false);
            p2strMalusBox.setEnabled(false);
            p2powBonusBox.setEnabled(false);
            p2powMalusBox.setEnabled(false);
            p2spdBonusBox.setEnabled(false);
            p2spdMalusBox.setEnabled(false);
            // Prefills player one with the last name stored by a Start or Ready press.
            p1name.setText(DisplaySettings.lastName);
            NetMessage.sendMessage("[n]N", mySocket);
        } else {
            // The joiner edits only player two. Size, swap, Start and all player-one controls are
            // locked, and it sends "[n]m".
            p1name.setEnabled(false);
            p1SetCombo.setEnabled(false);
            sizeCombo.setEnabled(false);
            btnOK.setVisible(false);
            swapSides.setEnabled(false);
            p1buildBonusBox.setEnabled(false);
            p1buildMalusBox.setEnabled(false);
            p1atkBonusBox.setEnabled(false);
            p1atkMalusBox.setEnabled(false);
            p1strBonusBox.setEnabled(false);
            p1strMalusBox.setEnabled(false);
            p1powBonusBox.setEnabled(false);
            p1powMalusBox.setEnabled(false);
            p1spdBonusBox.setEnabled(false);
            p1spdMalusBox.setEnabled(false);
            p2name.setText(DisplaySettings.lastName);
            NetMessage.sendMessage("[n]m", mySocket);
        }
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                // Sends "[n]C" to the peer before closing, since the default close action was
                // turned off.
                NetMessage.sendMessage("[n]C", mySocket);
                dispose();
            }
        });

    }

    /**
     * Tab order cycles Ready, size, map choice, player-one name, player-two name, Start and back
     * to Ready. Any other component, such as the trait boxes or set combos, gets null.
     */
    class MapGenFocusPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container container, Component component) {
            if (component == btnCancel) {
                return sizeCombo;
            }
            if (component == sizeCombo) {
                return climateCombo;
            }
            if (component == climateCombo) {
                return p1name;
            }
            if (component == p1name) {
                return p2name;
            }
            if (component == p2name) {
                return btnOK;
            }
            if (component == btnOK) {
                return btnCancel;
            }



            return null;
        }

        /**
         * Backward traversal always returns null, so it has no defined target.
         */
        public Component getComponentBefore(Container container, Component component) {
            return null;
        }

        /**
         * The Start button receives initial focus, and is also the first component in the tab
         * order.
         */
        public Component getDefaultComponent(Container container) {
            return btnOK;
        }

        public Component getFirstComponent(Container container) {
            return btnOK;
        }

        public Component getLastComponent(Container container) {
            return btnCancel;
        }
    }

    /**
     * Draws a 165 by 125 minimap into miniBuffImage, with one dot per hex cell on a black
     * background. Colours come from the neutral player's view strings, and positions are the
     * cells' screenX and screenY scaled so the map's width fits about 160 pixels.
     */
    public void renderPreview(Game myGame) {
        // The width is the last cell's screenX plus twice the first cell's offset as a margin. For
        // example, 780 and 10 give scaleDown = 160 / 800 = 0.2, so a cell at screenX 400 is drawn
        // at x 80. Indexing grid[width-1][width-1] uses width for both axes.
        double scaleDown = 160 / (double) (myGame.myMap.grid[myGame.myMap.width - 1][myGame.myMap.width - 1].screenX + myGame.myMap.grid[0][0].screenX * 2);
        // Dot diameter shrinks as gridSize grows; for example, gridSize 3 gives 4-pixel dots.
        int minigrid = 7 - myGame.myMap.gridSize;
        miniBuffImage = mapPreview.getGraphicsConfiguration().createCompatibleImage(165, 125);
        java.awt.Graphics2D miniBuffer = miniBuffImage.createGraphics();

        miniBuffer.setColor(Color.BLACK);
        miniBuffer.fillRect(0, 0, 165, 125);
        // Each view string needs at least five characters, and grid must be at least as large as
        // myView in both dimensions.
        for (int x = 0; x < myGame.neutralPlayer.myView.length; x++) {
            for (int y = 0; y < myGame.neutralPlayer.myView[x].length; y++) {
                // A cell whose character 1 is 'X' is drawn dark grey. Otherwise character 4 picks
                // yellow for '3', red for '2' and cyan for '1', and '0' falls through to the
                // terrain character at index 2.
                if (myGame.neutralPlayer.myView[x][y].charAt(1) != 'X') {
                    if (myGame.neutralPlayer.myView[x][y].charAt(4) != '0') {
                        if (myGame.neutralPlayer.myView[x][y].charAt(4) == '3') {
                            miniBuffer.setColor(Color.YELLOW);
                            miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                        } else if (myGame.neutralPlayer.myView[x][y].charAt(4) == '2') {
                            miniBuffer.setColor(Color.RED);
                            miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                        } else if (myGame.neutralPlayer.myView[x][y].charAt(4) == '1') {
                            miniBuffer.setColor(Color.CYAN);
                            miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                        }
                    } else {
                        // Terrain 'L' is green, darker when the cell has a forest. 'W' is blue and
                        // 'M' light grey. Any other character draws nothing and leaves black.
                        if (myGame.neutralPlayer.myView[x][y].charAt(2) == 'L') {
                            if (myGame.myMap.grid[x][y].hasForest) {
                                miniBuffer.setColor(new Color(0, 155, 0));
                            } else {
                                miniBuffer.setColor(new Color(35, 185, 35));
                            }

                            miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                            if (myGame.myMap.grid[x][y].hasRiver) {
                                miniBuffer.setColor(Color.BLUE);
                                // The river mark is a half-size blue dot in the lower-right
                                // quarter of the cell dot; with 4-pixel dots it is 2 pixels wide
                                // at offset 2.
                                miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown + minigrid / 2), (int) (myGame.myMap.grid[x][y].screenY * scaleDown + minigrid / 2), minigrid / 2, minigrid / 2);
                            }
                        } else if (myGame.neutralPlayer.myView[x][y].charAt(2) == 'W') {
                            miniBuffer.setColor(Color.BLUE);
                            miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                        } else if (myGame.neutralPlayer.myView[x][y].charAt(2) == 'M') {
                            miniBuffer.setColor(Color.LIGHT_GRAY);
                            miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                        }
                    }
                } else {
                    miniBuffer.setColor(Color.DARK_GRAY);
                    miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
                }
            }
        }
    }

    /**
     * One "name:crc..." entry per set directory, from the plain files directly inside it.
     */
    static String[] calcSetSums(File[] files) {
        // Entry i corresponds to files[i]; an empty array gives an empty result.
        String[] setSums = new String[files.length];
        for (int i = 0; i < setSums.length; i++) {
            String chksum = "";
            try {
                if (files[i].isDirectory()) {
                    // File CRCs are appended as decimal numbers with no separator, so two files
                    // with CRCs 123 and 456 give "123456". Order follows listFiles, which makes no
                    // ordering promise, and subdirectories are skipped.
                    File[] contents = files[i].listFiles();
                    for (File unitFile : contents) {
                        if (unitFile.isFile()) {
                            FileInputStream file = new FileInputStream(unitFile);
                            CheckedInputStream check = new CheckedInputStream(file, new CRC32());
                            BufferedInputStream in = new BufferedInputStream(check);
                            // CheckedInputStream updates the CRC as bytes pass through, so the
                            // file must be read to the end before getValue is called.
                            while (in.read() != -1) {
                                // Read file in completely
                            }
                            chksum += check.getChecksum().getValue();
                            check.close();
                            file.close();
                        }

                    }
                }
            } catch (IOException e) {
                // An I/O error prints its message and keeps whatever CRCs had been gathered for
                // this set so far.
                System.out.println(e.getMessage());
            }
            // All entries but the last end in a comma; for example, sets Alpha and Beta give
            // "Alpha:123456," and "Beta:789".
            if (i < (setSums.length - 1)) {
                setSums[i] = files[i].getName() + ":" + chksum + ",";
            } else {
                setSums[i] = files[i].getName() + ":" + chksum;
            }

        }
        return setSums;
    }

    /**
     * Sends "[n]T" and the index of each chosen set whose checksum differs from the host's (or that
     * is missing here), after backing up the local copy.
     */
    static void requestSets(JComboBox p1SetCombo, JComboBox p2SetCombo, String[] unitSetOptions, String[] setSums, String[][] serverSets, Socket mySocket) {
        String set1 = p1SetCombo.getSelectedItem().toString();
        String set2 = p2SetCombo.getSelectedItem().toString();
        // serverSets[1] is indexed by the combo index, so the host's set list has to be in the
        // same order as this side's unitSetOptions.
        String sum1 = serverSets[1][p1SetCombo.getSelectedIndex()];
        String sum2 = serverSets[1][p2SetCombo.getSelectedIndex()];
        // Trailing commas are stripped in place, so after the first call the caller's setSums
        // entries no longer end in commas.
        for (int b = 0; b < setSums.length; b++) {
            if (setSums[b].charAt(setSums[b].length() - 1) == ',') {
                setSums[b] = setSums[b].substring(0, setSums[b].length() - 1);
            }
        }
        // needXfer stays true both when the local sum differs and when no local set has the chosen
        // name. Only a matching sum clears it.
        boolean needXfer = true;
        for (int i = 0; i < unitSetOptions.length; i++) {
            if (unitSetOptions[i].equalsIgnoreCase(set1)) {
                // Compares the text after the first ':' with the host's sum, ignoring case; for
                // example, local "Alpha:123456" matches a host value of "123456".
                if (!serverSets[1][p1SetCombo.getSelectedIndex()].equalsIgnoreCase(setSums[i].substring(setSums[i].indexOf(':') + 1))) {

                    try {
                        // Before the transfer request, the local directory is copied under
                        // backup/Units by GameLogic.copyFile. A failure shows its message in a
                        // dialog, but the request is still sent.
                        File unitDir = new File(System.getProperty("user.dir") + "/data/Units/" + p1SetCombo.getSelectedItem().toString() + "/");
                        String target = System.getProperty("user.dir") + "/backup/Units/ " + p1SetCombo.getSelectedItem().toString() + "/";
                        GameLogic.copyFile(unitDir.getPath(), target);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage());
                    }
                } else {
                    needXfer = false;
                }
            }
        }
        if (needXfer) {
            // Requests the set by player one's combo index; for example, index 1 sends "[n]T1".
            NetMessage.sendMessage("[n]T" + p1SetCombo.getSelectedIndex(), mySocket);
        }
        // When both players chose the same set name, it was already handled above, so no second
        // request is sent.
        if (!set2.equalsIgnoreCase(set1)) {
            needXfer = true;
            for (int j = 0; j < unitSetOptions.length; j++) {
                if (unitSetOptions[j].equalsIgnoreCase(set2)) {
                    if (!serverSets[1][p2SetCombo.getSelectedIndex()].equalsIgnoreCase(setSums[j].substring(setSums[j].indexOf(':') + 1))) {
                        try {
                            File unitDir = new File(System.getProperty("user.dir") + "/data/Units/" + p2SetCombo.getSelectedItem().toString() + "/");
                            String target = System.getProperty("user.dir") + "/backup/Units/ " + p2SetCombo.getSelectedItem().toString() + "/";
                            GameLogic.copyFile(unitDir.getPath(), target);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(null, ex.getMessage());
                        }
                    } else {
                        needXfer = false;
                    }
                }
            }
            if (needXfer) {
                NetMessage.sendMessage("[n]T" + p2SetCombo.getSelectedIndex(), mySocket);
            }

        }
    }

    /**
     * Recomputes the map sums for the current mapfiles and sends "[n]k" followed by all map
     * entries, a '*', then all set entries. The trailing commas left by calcMapSums and
     * calcSetSums separate the entries, for example "[n]kA.map:11,B.map:22*Alpha:33,Beta:44".
     */
    public void sendSums() {
        calcMapSums();

        String serverSum = "";
        for (String mapSum : mapSums) {
            serverSum += mapSum;
        }
        serverSum += "*";
        for (String setSum : setSums) {
            serverSum += setSum;
        }
        NetMessage.sendMessage("[n]k" + serverSum, mySocket);
    }

    /**
     * Fills mapSums from mapfiles with one "file name:crc" entry each, adding a comma to all but
     * the last. It must run again whenever mapfiles changes so the entries keep the same order as
     * the files.
     */
    public void calcMapSums() {
        mapSums = new String[mapfiles.length];

        for (int i = 0; i < mapSums.length; i++) {
            String chksum = "";
            // try-with-resources closes the file stream. An unreadable file keeps an empty sum,
            // giving an entry such as "A.map:".
            try (FileInputStream file = new FileInputStream(mapfiles[i])) {
                CheckedInputStream check = new CheckedInputStream(file, new CRC32());
                BufferedInputStream in = new BufferedInputStream(check);
                while (in.read() != -1) {
                    // Read file in completely
                }
                chksum = "" + check.getChecksum().getValue();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            if (i < (mapSums.length - 1)) {
                mapSums[i] = mapfiles[i].getName() + ":" + chksum + ",";
            } else {
                mapSums[i] = mapfiles[i].getName() + ":" + chksum;
            }
        }
    }
}

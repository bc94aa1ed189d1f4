/*
 * Builds and runs a modal dialog that collects the settings for a new single-screen game and
 * writes them into a shared SingleGameOptions object. The constructor lays out six player panels
 * on the left, and map size, map choice, game options and buttons on the right. It also wires
 * listeners that keep the panels consistent. The size combo refills the map list from
 * maps/<size>/, and the map combo either picks a random climate or reads a serialized Game from a
 * .map file to draw a preview and cap the player count. Player checkboxes can only be switched on
 * or off in order, and checkClaimedColors keeps colors unique among enabled players. Only OK
 * writes to selections, after checking that at least two teams exist; both OK and Cancel dispose
 * the dialog.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class MapGenWindow extends JDialog implements Serializable {

	private static final long	serialVersionUID	= -5773412170885706197L;
	String[]					foeOptions			= { "Player vs. CPU", "Hotseat PVP" };
	String[]					sizeOptions			= { "Tiny", "Small", "Medium", "Large", "Huge" };
	/**
	 * Names of the subdirectories of data/Units, sorted. Every player's unit-set combo shows them,
	 * and the tooltip list is built in the same order.
	 */
	String[]					unitSetOptions;
	/**
	 * The options object passed in by the caller. Only the OK listener writes to it, and Cancel
	 * leaves it untouched.
	 */
	SingleGameOptions			selections;
	JButton						btnCancel;
	JButton						btnOK;
	BufferedImage				miniBuffImage;
	JLabel						mapPreview;
	ButtonGroup					foeGroup;
	JRadioButton				foeAI;
	JRadioButton				foeHotseat;
	/**
	 * Highest player count the current map allows: 6 for the random climates, or the player count
	 * stored in a chosen map file. The player checkbox listeners and the map listener read it to
	 * decide which checkbox may be enabled next.
	 */
	int							numPs;
	JCheckBox[]					playerEnabled;
	JLabel[]					pNameLabel;
	JTextField[]				pName;
	JLabel[]					pColorLabel;
	ButtonGroup[]				pColorGroup;
	/**
	 * Indexed [player][color]; column c of every row shows the swatch colorBlock[c], and
	 * selectedColor returns that column.
	 */
	JRadioButton[][]			pColorButton;
	/**
	 * Six 10x10 swatches painted once in the constructor; index c is the color column shared by
	 * all players.
	 */
	BufferedImage[]				colorBlock;
	JLabel[][]					colorSamples;
	JLabel[]					pSetLabel;
	JPanel[]					playerOptionPanel;
	JPanel[]					bonusPanel;
	JPanel[]					malusPanel;
	JCheckBox[]					buildBonusBox;
	JCheckBox[]					buildMalusBox;
	JCheckBox[]					atkBonusBox;
	JCheckBox[]					atkMalusBox;
	JCheckBox[]					strBonusBox;
	JCheckBox[]					strMalusBox;
	JCheckBox[]					powBonusBox;
	JCheckBox[]					powMalusBox;
	JCheckBox[]					spdBonusBox;
	JCheckBox[]					spdMalusBox;
	JComboBox<String>[]			pSetCombo;
	JPanel[]					playerPanel;
	JComboBox<String>[]			pTeamCombo;
	JPanel						allPlayers;
	JScrollPane					playerPane;
	JCheckBox					randomStart;
	JCheckBox					feralUnits;
	JCheckBox					fastStart;
	JCheckBox					teamVision;
	JComboBox<String>			sizeCombo;
	JComboBox<String>			climateCombo;
	JPanel						topPanel;
	JPanel						buttonPanel;
	JLabel						sizeLabel;
	JLabel						climateLabel;
	JLabel						mapLabel;
	JLabel						editNotes;
	JComboBox<String>			headStartCombo;
	JLabel						headStartLabel;
	JPanel						climatePanel;
	JPanel						mapPanel;
	/**
	 * The first three entries are always the random-climate choices, followed by the map file
	 * names without their ".map" suffix, so any index of 3 or more means a map file.
	 */
	String[]					climateOptions;
	/**
	 * Folder of the currently chosen map size; both the size listener and the map file loader
	 * build paths from it.
	 */
	File						mapdir;
	/**
	 * A FileFilter that keeps only names ending in ".map". It is rebuilt in each place it is used,
	 * and transient keeps it out of the dialog's serialized form.
	 */
	transient FileFilter		mapfileFilter;
	File[]						mapfiles;

	@SuppressWarnings("unchecked")
	MapGenWindow(SingleGameOptions options) {
		// Do not allow interaction with other windows until this one has been dealt with
		this.setModal(true);

		selections = options;
		numPs = 6;

		// Sets the tooltip dismiss delay on the shared ToolTipManager, so the 60-second delay also
		// applies to tooltips elsewhere in the program, leaving time to read the long option
		// tooltips here.
		ToolTipManager.sharedInstance().setDismissDelay(60000);
		this.setAlwaysOnTop(true);

		this.setBounds(new Rectangle(600, 580));
		this.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout());
		topPanel.setPreferredSize(new Dimension(590, 570));
		getContentPane().add(topPanel);
		topPanel.setVisible(true);
		this.setTitle("New Single-Screen Game");
		this.setIconImage(InterfaceAssets.alertAsset);

		// Create components for first column
		allPlayers = new JPanel();
		// The tall preferred height lets FlowLayout stack the six 255-wide, 320-high player panels
		// one per row: 6 x 320 = 1920 plus gaps. The scroll pane then scrolls through them.
		allPlayers.setPreferredSize(new Dimension(255, 1980));
		playerPane = new JScrollPane(allPlayers);
		playerPane.setPreferredSize(new Dimension(280, 500));
		// One scroll-arrow step moves 70 pixels, so a few clicks move from one player panel to the
		// next.
		playerPane.getVerticalScrollBar().setUnitIncrement(70);
		topPanel.add(playerPane);

		// Component arrays!
		playerEnabled = new JCheckBox[6];
		pNameLabel = new JLabel[6];
		pColorLabel = new JLabel[6];
		pColorGroup = new ButtonGroup[6];
		colorBlock = new BufferedImage[6];
		pColorButton = new JRadioButton[6][6];
		colorSamples = new JLabel[6][6];
		pName = new JTextField[6];
		pSetLabel = new JLabel[6];
		playerOptionPanel = new JPanel[6];
		bonusPanel = new JPanel[6];
		malusPanel = new JPanel[6];
		buildBonusBox = new JCheckBox[6];
		buildMalusBox = new JCheckBox[6];
		atkBonusBox = new JCheckBox[6];
		atkMalusBox = new JCheckBox[6];
		strBonusBox = new JCheckBox[6];
		strMalusBox = new JCheckBox[6];
		powBonusBox = new JCheckBox[6];
		powMalusBox = new JCheckBox[6];
		spdBonusBox = new JCheckBox[6];
		spdMalusBox = new JCheckBox[6];
		pSetCombo = new JComboBox[6];
		pTeamCombo = new JComboBox[6];
		playerPanel = new JPanel[6];

		// Every player array is sized 6 and filled by index, so index p is the same player across
		// all of them.
		for (int p = 0; p < 6; p++) {
			playerPanel[p] = new JPanel();
			playerPanel[p].setBorder(BorderFactory.createLineBorder(Color.black));
			playerPanel[p].setPreferredSize(new Dimension(255, 320));
			allPlayers.add(playerPanel[p]);

			colorBlock[p] = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		}
		// Paints the six swatches in a fixed order: column 0 blue, 1 red, 2 yellow, 3 purple, 4
		// orange, 5 green. OK later turns a column index into a color through Colors.choices[c].
		Graphics2D pallette = (Graphics2D) colorBlock[0].getGraphics();
		pallette.setColor(Colors.blue[Colors.base]);
		pallette.fillRect(0, 0, 10, 10);
		pallette = (Graphics2D) colorBlock[1].getGraphics();
		pallette.setColor(Colors.red[Colors.base]);
		pallette.fillRect(0, 0, 10, 10);
		pallette = (Graphics2D) colorBlock[2].getGraphics();
		pallette.setColor(Colors.yellow[Colors.base]);
		pallette.fillRect(0, 0, 10, 10);
		pallette = (Graphics2D) colorBlock[3].getGraphics();
		pallette.setColor(Colors.purple[Colors.base]);
		pallette.fillRect(0, 0, 10, 10);
		pallette = (Graphics2D) colorBlock[4].getGraphics();
		pallette.setColor(Colors.orange[Colors.base]);
		pallette.fillRect(0, 0, 10, 10);
		pallette = (Graphics2D) colorBlock[5].getGraphics();
		pallette.setColor(Colors.green[Colors.base]);
		pallette.fillRect(0, 0, 10, 10);
		pallette.dispose();

		// Create components for right panel
		climatePanel = new JPanel();
		climatePanel.setPreferredSize(new Dimension(200, 510));
		topPanel.add(climatePanel);

		mapPanel = new JPanel();
		mapPanel.setPreferredSize(new Dimension(200, 240));
		buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(200, 100));

		sizeLabel = new JLabel("Map Size");
		climatePanel.add(sizeLabel);
		sizeCombo = new JComboBox<String>(sizeOptions);
		climatePanel.add(sizeCombo);
		// Starts from the first size entry, which is the combo's initial selection, so the first
		// map list matches what the size combo shows.
		mapdir = new File(System.getProperty("user.dir") + "/maps/" + sizeCombo.getSelectedItem().toString() + "/");
		sizeCombo.setPreferredSize(new Dimension(175, 25));
		// On a size change, reloads the .map files from the new size's folder and rebuilds the map
		// combo. Random-climate choices are kept, and anything else falls back to normal terrain.
		sizeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mapdir = new File(System.getProperty("user.dir") + "/maps/" + sizeCombo.getSelectedItem().toString() + "/");
				mapfiles = mapdir.listFiles();
				mapfileFilter = new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.getPath().endsWith(".map");
					}
				};
				mapfiles = mapdir.listFiles(mapfileFilter);
				// Sorts the files so the map names appear in alphabetical path order.
				Arrays.sort(mapfiles);
				climateOptions = new String[3 + mapfiles.length];
				climateOptions[0] = "Random (Wet Terrain)";
				climateOptions[1] = "Random (Normal Terrain)";
				climateOptions[2] = "Random (Dry Terrain)";
				// The index must be read before the combo is emptied. Afterwards the old selection
				// is gone and the map listener sees index -1.
				int oldselection = climateCombo.getSelectedIndex();
				climateCombo.removeAllItems();

				for (int i = 0; i < mapfiles.length; i++) {
					// Drops the last four characters, the ".map" suffix, e.g. "Island.map" becomes
					// "Island". OK and the map loader add the suffix back.
					climateOptions[i + 3] = mapfiles[i].getName().substring(0, mapfiles[i].getName().length() - 4);
				}
				for (int i = 0; i < climateOptions.length; i++) {
					climateCombo.addItem(climateOptions[i]);
				}
				// A random climate (index 0-2) means the same thing for every size, so it is kept.
				// A map file chosen for the old size may not exist in the new folder, so the
				// choice resets to normal terrain.
				if (oldselection <= 2) {
					climateCombo.setSelectedIndex(oldselection);
				} else {
					climateCombo.setSelectedIndex(1);
				}
			}
		});
		climateLabel = new JLabel("Choose Map");
		climatePanel.add(climateLabel);
		mapLabel = new JLabel("Preview");
		mapPanel.add(mapLabel);
		editNotes = new JLabel(
				"<html>When creating a new custom map, include the maximum number of players you want allowable.<br>"
						+ "Remember: if you save your scenario as a Map, player colors, sets, names, and units will all be cleared. "
						+ "You can keep all of this information by saving your scenario as a Savegame.</html>");
		editNotes.setPreferredSize(new Dimension(180, 230));
		mapPanel.setPreferredSize(new Dimension(200, 280));
		editNotes.setVisible(false);

		// Builds the first map list from the initial size folder, in the same layout the size
		// listener uses: three random entries, then the map names.
		mapfiles = mapdir.listFiles();
		mapfileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getPath().endsWith(".map");
			}
		};
		mapfiles = mapdir.listFiles(mapfileFilter);
		climateOptions = new String[3 + mapfiles.length];
		climateOptions[0] = "Random (Wet Terrain)";
		climateOptions[1] = "Random (Normal Terrain)";
		climateOptions[2] = "Random (Dry Terrain)";

		for (int i = 0; i < mapfiles.length; i++) {
			climateOptions[i + 3] = mapfiles[i].getName().substring(0, mapfiles[i].getName().length() - 4);
		}
		climateCombo = new JComboBox<String>(climateOptions);
		climatePanel.add(climateCombo);
		mapPreview = new JLabel();
		mapPreview.setMinimumSize(new Dimension(165, 125));
		mapPanel.add(mapPreview);
		mapPanel.add(editNotes);
		mapPanel.add(buttonPanel);
		climateCombo.setPreferredSize(new Dimension(175, 25));

		btnCancel = new JButton("Cancel");

		// Each subdirectory of data/Units is one unit set; plain files in that folder are ignored.
		File dir = new File(System.getProperty("user.dir") + "/data/Units/");
		File[] files = dir.listFiles();
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		files = dir.listFiles(fileFilter);
		// Sorting keeps unitSetOptions and setTips in the same order, because the renderer looks
		// tooltips up by list index.
		Arrays.sort(files);
		unitSetOptions = new String[files.length];

		ComboboxToolTipRenderer setRenderer = new ComboboxToolTipRenderer();
		ArrayList<String> setTips = new ArrayList<String>();

		for (int i = 0; i < files.length; i++) {
			unitSetOptions[i] = files[i].getName();
			File description = new File(files[i].getPath() + "/desc.txt");
			// Only the first line of desc.txt is used as the set's tooltip.
			try (BufferedReader reader = new BufferedReader(new FileReader(description))) {
				setTips.add(reader.readLine());
			} catch (FileNotFoundException e) {
				// A set without a description still takes its place in the list, with no tooltip.
				setTips.add(null);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// One renderer and one tooltip list are shared by all six unit-set combos.
		setRenderer.setTooltips(setTips);

		for (int playerNum = 0; playerNum < 6; playerNum++) {
			// Effectively-final copy of the loop counter, so the anonymous listeners below each
			// keep their own player index.
			int index = playerNum;

			playerEnabled[playerNum] = new JCheckBox("Add Player");
			// The extra spaces line the words up above the name field and the team combo that sit
			// side by side in the panel.
			pNameLabel[playerNum] = new JLabel("   P" + (playerNum + 1) + " Name         Team");
			pSetLabel[playerNum] = new JLabel("P" + (playerNum + 1) + " Unit Set");
			pColorLabel[playerNum] = new JLabel("P" + (playerNum + 1) + " Color");
			pColorLabel[playerNum].setPreferredSize(new Dimension(230, 25));
			pSetCombo[playerNum] = new JComboBox<String>(unitSetOptions);
			pSetCombo[playerNum].setRenderer(setRenderer);
			pSetCombo[playerNum].setPreferredSize(new Dimension(200, 25));
			// Team labels are "1" to "6", but only the selected index (0-5) is stored in
			// selections.teams.
			String[] teams = { "1", "2", "3", "4", "5", "6" };
			pTeamCombo[playerNum] = new JComboBox<String>(teams);
			pTeamCombo[playerNum].setPreferredSize(new Dimension(50, 25));

			// Player 1's name starts from the name entered last time; OK writes it back to
			// DisplaySettings.lastName.
			if (playerNum == 0) {
				pName[playerNum] = new JTextField(DisplaySettings.lastName);
			} else {
				pName[playerNum] = new JTextField("Player " + (playerNum + 1));
			}
			pName[playerNum].setFont(MainProgram.pixFont);
			pName[playerNum].setPreferredSize(new Dimension(150, 30));
			playerPanel[playerNum].add(playerEnabled[playerNum]);
			playerPanel[playerNum].add(pNameLabel[playerNum]);
			playerPanel[playerNum].add(pName[playerNum]);
			playerPanel[playerNum].add(pTeamCombo[playerNum]);
			playerPanel[playerNum].add(pSetLabel[playerNum]);
			playerPanel[playerNum].add(pSetCombo[playerNum]);
			playerPanel[playerNum].add(pColorLabel[playerNum]);

			// Each player's ButtonGroup allows only one color per player. Keeping a color from
			// being used by two players is left to checkClaimedColors, which every color click
			// calls.
			pColorGroup[playerNum] = new ButtonGroup();
			for (int c = 0; c < 6; c++) {
				pColorButton[playerNum][c] = new JRadioButton("");
				pColorButton[playerNum][c].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						checkClaimedColors();
					}
				});
				colorSamples[playerNum][c] = new JLabel();
				colorSamples[playerNum][c].setIcon(new ImageIcon(colorBlock[c]));

				pColorGroup[playerNum].add(pColorButton[playerNum][c]);
				playerPanel[playerNum].add(pColorButton[playerNum][c]);
				playerPanel[playerNum].add(colorSamples[playerNum][c]);
			}
			playerOptionPanel[playerNum] = new JPanel();
			playerPanel[playerNum].add(playerOptionPanel[playerNum]);

			bonusPanel[playerNum] = new JPanel(new FlowLayout(FlowLayout.LEFT));
			playerOptionPanel[playerNum].add(bonusPanel[playerNum]);
			bonusPanel[playerNum].setPreferredSize(new Dimension(110, 300));
			buildBonusBox[playerNum] = new JCheckBox("Industrious");
			buildBonusBox[playerNum].setToolTipText("Build times are reduced for all units.");
			atkBonusBox[playerNum] = new JCheckBox("Berserker");
			atkBonusBox[playerNum].setToolTipText("Units may attack more times per turn.");
			strBonusBox[playerNum] = new JCheckBox("Durable");
			strBonusBox[playerNum].setToolTipText("Units have increased Strength.");
			powBonusBox[playerNum] = new JCheckBox("Deadly");
			powBonusBox[playerNum].setToolTipText("Units have increased Power.");
			spdBonusBox[playerNum] = new JCheckBox("Swift");
			spdBonusBox[playerNum].setToolTipText("Units have increased Speed.");
			bonusPanel[playerNum].add(buildBonusBox[playerNum]);
			bonusPanel[playerNum].add(strBonusBox[playerNum]);
			bonusPanel[playerNum].add(spdBonusBox[playerNum]);
			bonusPanel[playerNum].add(powBonusBox[playerNum]);
			bonusPanel[playerNum].add(atkBonusBox[playerNum]);

			malusPanel[playerNum] = new JPanel(new FlowLayout(FlowLayout.LEFT));
			playerOptionPanel[playerNum].add(malusPanel[playerNum]);
			malusPanel[playerNum].setPreferredSize(new Dimension(110, 300));
			buildMalusBox[playerNum] = new JCheckBox("Inefficient");
			atkMalusBox[playerNum] = new JCheckBox("Timid");
			strMalusBox[playerNum] = new JCheckBox("Fragile");
			powMalusBox[playerNum] = new JCheckBox("Feeble");
			spdMalusBox[playerNum] = new JCheckBox("Sluggish");
			malusPanel[playerNum].add(buildMalusBox[playerNum]);
			buildMalusBox[playerNum].setToolTipText("Build times are increased for all units.");
			malusPanel[playerNum].add(strMalusBox[playerNum]);
			strMalusBox[playerNum].setToolTipText("Units have reduced Strength.");
			malusPanel[playerNum].add(spdMalusBox[playerNum]);
			spdMalusBox[playerNum].setToolTipText("Units have reduced Speed.");
			malusPanel[playerNum].add(powMalusBox[playerNum]);
			powMalusBox[playerNum].setToolTipText("Units have reduced Power.");
			malusPanel[playerNum].add(atkMalusBox[playerNum]);
			atkMalusBox[playerNum].setToolTipText("Units may attack fewer times per turn.");

			// Each trait has a bonus box and a malus box that cannot both be ticked. Ticking one
			// clears its partner, and unticking changes nothing. setSelected does not fire
			// ActionEvents, so clearing the partner does not trigger its own listener.
			buildBonusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (buildBonusBox[index].isSelected()) {
						buildMalusBox[index].setSelected(false);
					}
				}
			});
			buildMalusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (buildMalusBox[index].isSelected()) {
						buildBonusBox[index].setSelected(false);
					}
				}
			});
			atkBonusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (atkBonusBox[index].isSelected()) {
						atkMalusBox[index].setSelected(false);
					}
				}
			});
			atkMalusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (atkMalusBox[index].isSelected()) {
						atkBonusBox[index].setSelected(false);
					}
				}
			});
			powBonusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (powBonusBox[index].isSelected()) {
						powMalusBox[index].setSelected(false);
					}
				}
			});
			powMalusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (powMalusBox[index].isSelected()) {
						powBonusBox[index].setSelected(false);
					}
				}
			});
			spdBonusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (spdBonusBox[index].isSelected()) {
						spdMalusBox[index].setSelected(false);
					}
				}
			});
			spdMalusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (spdMalusBox[index].isSelected()) {
						spdBonusBox[index].setSelected(false);
					}
				}
			});
			strBonusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (strBonusBox[index].isSelected()) {
						strMalusBox[index].setSelected(false);
					}
				}
			});
			strMalusBox[playerNum].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (strMalusBox[index].isSelected()) {
						strBonusBox[index].setSelected(false);
					}
				}
			});
		}

		// Final touches on all player boxes, painting via ancillary methods, initialize all that needs initializing.
		for (int p = 2; p < 6; p++) {
			int index = p;
			// Greys out players 3-6's controls before any of them is added.
			togglePlayerPanel(p);
			playerEnabled[index].addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (playerEnabled[index].isSelected()) {
						playerEnabled[index - 1].setEnabled(false);
						// numPs - 1 is the last player slot the current map allows, so on a
						// 4-player map ticking index 3 enables nothing further.
						if (index < numPs - 1) {
							playerEnabled[index + 1].setEnabled(true);
						}
					} else {
						if (index > 2) {
							playerEnabled[index - 1].setEnabled(true);
						}
						if (index < 5) {
							playerEnabled[index + 1].setEnabled(false);
						}
					}
					togglePlayerPanel(index);
				}
			});
		}
		// Initial chain state: players 1 and 2 are ticked and locked, player 3 can be added, and
		// players 4-6 wait until the player before them is added.
		playerEnabled[0].setEnabled(false);
		playerEnabled[1].setEnabled(false);
		playerEnabled[0].setSelected(true);
		playerEnabled[1].setSelected(true);
		playerEnabled[3].setEnabled(false);
		playerEnabled[4].setEnabled(false);
		playerEnabled[5].setEnabled(false);
		for (int p = 0; p < 6; p++) {
			// By default every player is on their own team (player p on team p+1), which passes
			// the two-team check.
			pTeamCombo[p].setSelectedIndex(p);
		}

		// Closes the dialog without writing to selections.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// Create game options and buttons for right panel
		btnOK = new JButton("OK");
		foeAI = new JRadioButton("vs. AI");
		foeHotseat = new JRadioButton("Hotseat");
		foeAI.setPreferredSize(new Dimension(80, 25));
		foeHotseat.setPreferredSize(new Dimension(80, 25));
		foeAI.setSelected(true);
		foeGroup = new ButtonGroup();
		foeGroup.add(foeAI);
		foeGroup.add(foeHotseat);

		randomStart = new JCheckBox("Shuffle Bases");
		randomStart.setPreferredSize(new Dimension(160, 25));
		randomStart.setToolTipText("<html>On custom maps, randomly<br>re-assign players' start locations.</html>");
		randomStart.setEnabled(false);
		feralUnits = new JCheckBox("Feral Units");
		feralUnits.setPreferredSize(new Dimension(160, 25));
		feralUnits.setToolTipText("<html>Neutral cities will slowly produce weak<br>" + "versions of the other players' units.<br>" + "These \"Feral\" units cannot conquer cities,<br>"
				+ "but will roam the map attacking other players<br>" + "and generally being a nuisance.</html>");
		fastStart = new JCheckBox("Fast Start");
		fastStart.setToolTipText("<html>For the first 25-45 days (depending on map size,)<br>" + "all players' cities will build units at double speed,<br>"
				+ "and all players' units will receive double moves each turn.</html>");
		fastStart.setPreferredSize(new Dimension(160, 25));
		teamVision = new JCheckBox("Team Vision");
		teamVision.setToolTipText("Teammates share all map information.");
		teamVision.setPreferredSize(new Dimension(160, 25));
		headStartCombo = new JComboBox<String>(new String[] { "None", "6", "12", "24" });
		headStartLabel = new JLabel("Advance Production");
		headStartLabel.setToolTipText("<html>All player cities get a set number of days'<br>" + "worth of production for free at the game's start.</html>");
		headStartCombo.setToolTipText("<html>All player cities get a set number of days'<br>" + "worth of production for free at the game's start.</html>");

		climatePanel.add(randomStart);
		climatePanel.add(feralUnits);
		climatePanel.add(fastStart);
		climatePanel.add(teamVision);
		climatePanel.add(headStartLabel);
		climatePanel.add(headStartCombo);
		climatePanel.add(mapPanel);
		buttonPanel.add(foeAI);
		buttonPanel.add(foeHotseat);
		buttonPanel.add(btnOK);
		buttonPanel.add(btnCancel);
		// Validates the team choices, then copies every setting into selections and closes the
		// dialog. If validation fails, it returns early and the dialog stays open with nothing
		// written.
		this.btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Make sure teams are honorable
				int numPlayers = 0;
				// Counting ticked boxes gives the player count. Because enabled players always
				// form a run from index 0, players 0 to numPlayers-1 are exactly the ones in the
				// game.
				for (int i = 0; i < 6; i++) {
					if (playerEnabled[i].isSelected()) {
						numPlayers++;
					}
				}
				boolean validTeams = false;
				// The check passes as soon as any enabled player's team differs from player 1's.
				// Example: teams 2,2,2 fail; teams 1,2,2 pass.
				for (int i = 1; i < numPlayers; i++) {
					if (pTeamCombo[i].getSelectedIndex() != pTeamCombo[0].getSelectedIndex()) {
						validTeams = true;
						break;
					}
				}
				if (!validTeams) {
					JOptionPane.showMessageDialog(null, "There must be at least two different teams!", "Invalid Team Selections", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Re-initialize for our new parameters
				selections.numPlayers = numPlayers;
				// numPlayers is set first, and updateOptions runs before any per-player array
				// below is written.
				selections.updateOptions(numPlayers);

				// Set initial conditions for the upcoming game
				selections.size = sizeCombo.getSelectedIndex();
				// Entries 0-2 map by position onto the first three HexMap.terrainType constants.
				// Any later entry becomes a path relative to the maps folder, e.g.
				// "Small/Island.map". Only one of climate and mapFile is assigned here.
				if (climateCombo.getSelectedIndex() < 3) {
					selections.climate = HexMap.terrainType.values()[climateCombo.getSelectedIndex()];
				} else {
					selections.mapFile = sizeCombo.getSelectedItem().toString() + "/" + climateCombo.getSelectedItem().toString() + ".map";
				}
				if (foeAI.isSelected()) {
					selections.mode = Game.gameMode.PVC;
				} else if (foeHotseat.isSelected()) {
					selections.mode = Game.gameMode.HOTPVP;
					selections.isHuman[1] = true;
				}
				DisplaySettings.lastName = pName[0].getText();
				selections.fastStart = fastStart.isSelected();
				selections.randStart = randomStart.isSelected();
				selections.feral = feralUnits.isSelected();
				selections.teamVision = teamVision.isSelected();
				// "None" becomes 0 days; the other entries are day counts parsed from their text,
				// e.g. "12" becomes 12.
				int headStartChoice = 0;
				if (headStartCombo.getSelectedIndex() != 0) {
					headStartChoice = Integer.parseInt(headStartCombo.getSelectedItem().toString());
				}
				selections.headStart = headStartChoice;

				// playerOptions[i][0] holds the bonus boxes and [1] the malus boxes. Columns 0-4
				// are build, strength, speed, power and attack, the same order as the boxes in the
				// panels.
				for (int i = 0; i < numPlayers; i++) {
					selections.pNames[i] = pName[i].getText();
					selections.pSets[i] = pSetCombo[i].getSelectedItem().toString();
					selections.teams[i] = pTeamCombo[i].getSelectedIndex();
					int colorIndex = selectedColor(i);
					selections.colors[i] = Colors.choices[colorIndex];
					selections.playerOptions[i] = new boolean[2][5];
					selections.playerOptions[i][0][0] = buildBonusBox[i].isSelected();
					selections.playerOptions[i][1][0] = buildMalusBox[i].isSelected();
					selections.playerOptions[i][0][1] = strBonusBox[i].isSelected();
					selections.playerOptions[i][1][1] = strMalusBox[i].isSelected();
					selections.playerOptions[i][0][2] = spdBonusBox[i].isSelected();
					selections.playerOptions[i][1][2] = spdMalusBox[i].isSelected();
					selections.playerOptions[i][0][3] = powBonusBox[i].isSelected();
					selections.playerOptions[i][1][3] = powMalusBox[i].isSelected();
					selections.playerOptions[i][0][4] = atkBonusBox[i].isSelected();
					selections.playerOptions[i][1][4] = atkMalusBox[i].isSelected();
				}
				dispose();
			}
		});
		// Updates the preview and the player limit for the chosen map. Each random climate shows a
		// fixed picture, turns off Shuffle Bases and allows all six players. A map file is
		// deserialized to draw its preview and to cut the player chain down to its player count.
		this.climateCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					switch (climateCombo.getSelectedIndex()) {
					// The combo reports index -1 while the size listener empties and refills it,
					// and there is nothing to show then.
					case -1:
						return;
					case 0:
						mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/newgame/wet.jpg"))));
						randomStart.setSelected(false);
						randomStart.setEnabled(false);
						numPs = 6;
						// With the limit back at 6, enables the first unticked player box after
						// players 1-2, continuing the chain where it stopped.
						for (int i = 2; i < numPs; i++) {
							if (!playerEnabled[i].isSelected()) {
								playerEnabled[i].setEnabled(true);
								break;
							}
						}
						break;
					case 1:
						mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/newgame/normal.jpg"))));
						randomStart.setSelected(false);
						randomStart.setEnabled(false);
						numPs = 6;
						for (int i = 2; i < numPs; i++) {
							if (!playerEnabled[i].isSelected()) {
								playerEnabled[i].setEnabled(true);
								break;
							}
						}
						break;
					case 2:
						mapPreview.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/newgame/dry.jpg"))));
						randomStart.setSelected(false);
						randomStart.setEnabled(false);
						numPs = 6;
						for (int i = 2; i < numPs; i++) {
							if (!playerEnabled[i].isSelected()) {
								playerEnabled[i].setEnabled(true);
								break;
							}
						}
						break;
					// Shuffle Bases is offered only for maps loaded from files.
					default:
						// Find the map's player count
						randomStart.setEnabled(true);
						FileInputStream fis = null;
						ObjectInputStream in = null;
						Game saveMap = null;
						try {
							fis = new FileInputStream(mapdir + "/" + climateCombo.getSelectedItem().toString() + ".map");
							in = new ObjectInputStream(fis);
							// A .map file holds one serialized Game object; its players array sets
							// the map's player limit.
							saveMap = (Game) in.readObject();
							in.close();

							renderPreview(saveMap);
							mapPreview.setIcon(new ImageIcon(miniBuffImage));
							numPs = saveMap.players.length;
							// Unticks and locks every slot from index 5 down to the map's limit.
							// Example: a 4-player map clears indices 5 and 4. Unticking a box can
							// fire its item listener, which re-enables the box below it; counting
							// downward lets the next pass lock that box again.
							for (int i = 5; i >= numPs; i--) {
								playerEnabled[i].setSelected(false);
								playerEnabled[i].setEnabled(false);
							}
							int currentPlayers = 0;
							// Counts the unbroken run of ticked players from index 0. If the map
							// allows more, enables the next box so one more player can be added.
							while (currentPlayers < playerEnabled.length && playerEnabled[currentPlayers].isSelected()) {
								currentPlayers++;
							}
							if (currentPlayers < numPs) {
								playerEnabled[currentPlayers].setEnabled(true);
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						} finally {
							// Closes the file stream whether or not reading succeeded; an
							// exception from this close goes to the outer catch.
							if (fis != null)
								fis.close();
						}
						break;
					}
				} catch (IOException e1) {
					// Do nothing
				}
			}
		});
		// Selecting normal terrain after the listener is registered lets that listener set the
		// starting preview and player limits.
		climateCombo.setSelectedIndex(1);

		// Default colors follow the diagonal: player p takes color column p, so no two players
		// start with the same color.
		for (int playerNum = 0; playerNum < 6; playerNum++) {
			pColorButton[playerNum][playerNum].setSelected(true);
		}

		// Must run after the default colors are set, so each claimed column is greyed out for the
		// other players from the start.
		checkClaimedColors();
		this.setFocusTraversalPolicy(new MapGenFocusPolicy());
	}

	/**
	 * Tab cycles only through Cancel, map size, map choice and OK, then back to Cancel. From any
	 * other component, and for every backward step, there is no next target.
	 */
	class MapGenFocusPolicy extends FocusTraversalPolicy {
		@Override
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
			if (aComponent == btnCancel) {
				return sizeCombo;
			} else if (aComponent == sizeCombo) {
				return climateCombo;
			} else if (aComponent == climateCombo) {
				return btnOK;
			} else if (aComponent == btnOK) {
				return btnCancel;
			}
			return null;
		}

		@Override
		public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
			return null;
		}

		@Override
		public Component getDefaultComponent(Container focusCycleRoot) {
			return btnOK;
		}

		@Override
		public Component getFirstComponent(Container focusCycleRoot) {
			return btnOK;
		}

		@Override
		public Component getLastComponent(Container focusCycleRoot) {
			return btnCancel;
		}
	}

	/**
	 * Draws a 165x100 minimap of a loaded map into miniBuffImage, working from the neutral
	 * player's per-cell view strings. A first pass draws terrain dots and a second draws cities,
	 * so cities are never covered by terrain. mapPreview must already have a graphics
	 * configuration for the image to be created.
	 */
	public void renderPreview(Game myGame) {
		// Scales the map's on-screen width to about 160 pixels: the last cell's screenX plus twice
		// the first cell's offset. Example: 1000 + 2 x 20 = 1040 gives a factor of 160/1040, about
		// 0.154.
		double scaleDown = 160 / (double) (myGame.myMap.grid[myGame.myMap.width - 1][myGame.myMap.width - 1].screenX + myGame.myMap.grid[0][0].screenX * 2);
		// Dot size shrinks as gridSize grows, but gridSize 4 gets one pixel back. Examples:
		// gridSize 2 gives 5, 3 gives 4, and 4 gives 7 - 4 + 1 = 4.
		int minigrid = 7 - myGame.myMap.gridSize;
		if (myGame.myMap.gridSize == 4) {
			minigrid += 1;
		}
		miniBuffImage = mapPreview.getGraphicsConfiguration().createCompatibleImage(165, 100);
		Graphics2D miniBuffer = miniBuffImage.createGraphics();

		miniBuffer.setColor(Color.BLACK);
		miniBuffer.fillRect(0, 0, 165, 100);

		for (int x = 0; x < myGame.neutralPlayer.myView.length; x++) {
			for (int y = 0; y < myGame.neutralPlayer.myView[x].length; y++) {
				// Draw terrain
				if (myGame.neutralPlayer.myView[x][y].charAt(1) != 'X') {
					if (myGame.neutralPlayer.myView[x][y].charAt(2) == 'L') {
						if (myGame.myMap.grid[x][y].hasForest) {
							miniBuffer.setColor(new Color(0, 155, 0));
						} else {
							miniBuffer.setColor(new Color(35, 185, 35));
						}
						miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
						if (myGame.myMap.grid[x][y].hasRiver) {
							miniBuffer.setColor(Color.BLUE);
							// A river is marked by a half-size blue dot set into the land dot's
							// lower-right quarter.
							miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown + minigrid / 2), (int) (myGame.myMap.grid[x][y].screenY * scaleDown + minigrid / 2), minigrid / 2,
									minigrid / 2);
						}
					} else if (myGame.neutralPlayer.myView[x][y].charAt(2) == 'W') {
						miniBuffer.setColor(Color.BLUE);
						miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
					} else if (myGame.neutralPlayer.myView[x][y].charAt(2) == 'M') {
						miniBuffer.setColor(Color.LIGHT_GRAY);
						miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
					}
				} else {
					miniBuffer.setColor(Color.DARK_GRAY);
					miniBuffer.fillOval((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
				}
			}
		}
		for (int x = 0; x < myGame.neutralPlayer.myView.length; x++) {
			for (int y = 0; y < myGame.neutralPlayer.myView[x].length; y++) {
				if (myGame.neutralPlayer.myView[x][y].charAt(1) != 'X') {
					// Draw cities
					if (myGame.neutralPlayer.myView[x][y].charAt(4) != '-') {
						// A city whose digit is the neutral faction's is drawn as a square in its
						// owner's dark color, with a smaller base-color square inside.
						if (Integer.parseInt("" + myGame.neutralPlayer.myView[x][y].charAt(4)) == myGame.neutralPlayer.factionID) {
							// Neutral cities
							miniBuffer.setColor(myGame.myMap.grid[x][y].city.owner.myColor[Colors.dark]);
							miniBuffer.fillRect((int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown), minigrid, minigrid);
							miniBuffer.setColor(myGame.myMap.grid[x][y].city.owner.myColor[Colors.base]);
							miniBuffer.fillRect((int) (myGame.myMap.grid[x][y].screenX * scaleDown + minigrid / 3), (int) (myGame.myMap.grid[x][y].screenY * scaleDown + minigrid / 3), minigrid / 2, minigrid / 2);
						} else {
							// Any other city shows its digit plus one as a player number, e.g. '2'
							// shows "3". Two dark grey copies one pixel either side of the yellow
							// text give it an outline.
							miniBuffer.setColor(Color.DARK_GRAY);
							miniBuffer.setFont(new Font("Sans-Serif", Font.BOLD, 14));
							miniBuffer.drawString(
									"" + (Integer.parseInt("" + myGame.neutralPlayer.myView[x][y].charAt(4)) + 1),
									(int) (myGame.myMap.grid[x][y].screenX * scaleDown) + 1, (int) (myGame.myMap.grid[x][y].screenY * scaleDown) + 6);
							miniBuffer.drawString(
									"" + (Integer.parseInt("" + myGame.neutralPlayer.myView[x][y].charAt(4)) + 1),
									(int) (myGame.myMap.grid[x][y].screenX * scaleDown) - 1, (int) (myGame.myMap.grid[x][y].screenY * scaleDown) + 4);
							miniBuffer.setColor(Color.YELLOW);
							miniBuffer.drawString(
									"" + (Integer.parseInt("" + myGame.neutralPlayer.myView[x][y].charAt(4)) + 1),
									(int) (myGame.myMap.grid[x][y].screenX * scaleDown), (int) (myGame.myMap.grid[x][y].screenY * scaleDown) + 5);
						}
					}
				}
			}
		}
	}

	/**
	 * Enables or greys out one player's name, team, unit set and trait boxes to match that
	 * player's checkbox. checkClaimedColors then updates the player's color buttons.
	 */
	void togglePlayerPanel(int i) {
		pName[i].setEnabled(playerEnabled[i].isSelected());
		pSetCombo[i].setEnabled(playerEnabled[i].isSelected());
		pTeamCombo[i].setEnabled(playerEnabled[i].isSelected());
		atkBonusBox[i].setEnabled(playerEnabled[i].isSelected());
		buildBonusBox[i].setEnabled(playerEnabled[i].isSelected());
		buildMalusBox[i].setEnabled(playerEnabled[i].isSelected());
		atkMalusBox[i].setEnabled(playerEnabled[i].isSelected());
		strBonusBox[i].setEnabled(playerEnabled[i].isSelected());
		strMalusBox[i].setEnabled(playerEnabled[i].isSelected());
		powBonusBox[i].setEnabled(playerEnabled[i].isSelected());
		powMalusBox[i].setEnabled(playerEnabled[i].isSelected());
		spdBonusBox[i].setEnabled(playerEnabled[i].isSelected());
		spdMalusBox[i].setEnabled(playerEnabled[i].isSelected());
		checkClaimedColors();
	}

	/**
	 * Returns the ticked color column for player i, or -1 if none of that player's buttons is
	 * selected.
	 */
	int selectedColor(int i) {
		for (int x = 0; x < 6; x++) {
			if (pColorButton[i][x].isSelected()) {
				return x;
			}
		}
		return -1;
	}

	/**
	 * Walks players in index order, building up the colors already taken. An enabled player gets
	 * back every color not claimed by a lower-index player, and a disabled player has all colors
	 * greyed out. An enabled player's chosen color is then claimed and greyed out for everyone
	 * else. By the end of the pass, each claimed color is greyed out for every other player, and a
	 * disabled player's color stays free.
	 */
	void checkClaimedColors() {
		boolean[] colorClaimed = new boolean[6];
		for (int p = 0; p < 6; p++) {
			if (playerEnabled[p].isSelected()) {
				for (int c = 0; c < 6; c++) {
					if (!colorClaimed[c]) {
						pColorButton[p][c].setEnabled(true);
					}
				}
			} else {
				for (int c = 0; c < 6; c++) {
					pColorButton[p][c].setEnabled(false);
				}
			}
			for (int c = 0; c < 6; c++) {
				if (playerEnabled[p].isSelected()) {
					if (pColorButton[p][c].isSelected()) {
						colorClaimed[c] = true;
						for (int other = 0; other < 6; other++) {
							if (other != p) {
								pColorButton[other][c].setEnabled(false);
							}
						}
					}
				}
			}

			// If our selected color has been claimed by someone else, select a different one for us
			int selected = selectedColor(p);
			if (selected != -1) {
				if (!pColorButton[p][selected].isEnabled()) {
					// Selects each enabled color in turn. The player's ButtonGroup keeps only the
					// last one, so the player moves to the highest-numbered free color. Example:
					// if player 2 had red and player 1 now holds red, player 2 moves to green when
					// green is free.
					for (int i = 0; i < 6; i++) {
						if (pColorButton[p][i].isEnabled()) {
							pColorButton[p][i].setSelected(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a per-entry tooltip for combo entries, taken by index from a list kept in the same
	 * order as the items.
	 */
	public class ComboboxToolTipRenderer extends DefaultListCellRenderer {
		ArrayList<String> tooltips;

		@SuppressWarnings("rawtypes")
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Index -1 is the closed combo's own display and gets no per-entry tip. A null entry
			// clears the list's tooltip.
			if (-1 < index && null != value && null != tooltips) {
				list.setToolTipText(tooltips.get(index));
			}
			return comp;
		}

		/**
		 * Keeps a reference to the list given here rather than copying it.
		 */
		public void setTooltips(ArrayList<String> tooltips) {
			this.tooltips = tooltips;
		}
	}

}

/*
 * Shows a modal, always-on-top dialog in which the player picks unit types for a city to build and
 * edits its build queue, name, repeat flag and the standing order given to new units. The left
 * list holds labels of the form "name (N Days)" for the owner's faction. Its selection handler
 * maps the chosen label back to a type index and keeps it in the shared field index, which the
 * Queue and Done buttons and the watermark painter read. QueueListModel is a live view of
 * myCity.buildQueue, whose row 0 is the unit in myCity.building. Inserting at row 0, appending to
 * an empty queue or removing row 0 replaces that unit, and in network PvP games viewed by the
 * owner it sends a "[u]" message. newCity points the same window at another city and rebuilds both
 * models, and refreshFromLoad attaches the constructor's listeners and focus order again.
 */
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CityWindow extends JDialog implements Serializable {

	private static final long serialVersionUID = 561074621906582217L;
	/**
	 * The city that every listener reads and writes at the moment it runs, so after newCity swaps
	 * it the existing listeners act on the new city.
	 */
	volatile City myCity;
	/**
	 * Holds the "name (N Days)" labels shown in the left list; newCity replaces it with a fresh
	 * model for the new city.
	 */
	DefaultListModel contentsListModel;
	SelectionList list;
	/**
	 * Shows the build queue through myQueueModel and forwards key presses to the queue buttons.
	 */
	CityQueueList queueList;
	BGTextArea textArea;
	JLabel iconLabel;
	/**
	 * Index into DataAssets.unitTypes[owner faction] of the type chosen in the left list, or -1
	 * when the selected label matches no type. For a non-port city it can differ from the list
	 * row, because types without LAND traversal are left out of the list.
	 */
	int index;
	JTextField nameField;
	JButton btnOk, btnQueue, btnUp, btnDown, btnRemove;
	JPanel upperPanel;
	JScrollPane queuePane;
	JPanel midPanel;
	/**
	 * Live view of myCity.buildQueue; it keeps no entries of its own.
	 */
	QueueListModel myQueueModel;
	JLabel lblProgress;
	JScrollPane textPane;
	JCheckBox repeatBox;
	ButtonGroup autoSetting;
	JLabel autoLabel;
	JRadioButton radioManual, radioAggro, radioGuard, radioBoard;

	/**
	 * Builds every component and fills the type list last. Selecting a row there fires
	 * BuildOptionsListSelectionHandler, which reads btnOk, iconLabel, textArea and textPane, so
	 * those must exist first.
	 */
	CityWindow(City pCity) {
		this.setResizable(false);
		// With no head start left, the close box hides the window. During a head start for an
		// owner whose brain does not auto-build, the close box is ignored, so the window closes
		// only through Done, which queues a unit when the queue is empty. Otherwise JDialog's
		// default close operation, which hides, stays.
		if (pCity.owner.headStart <= 0)
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		else if(!pCity.owner.myBrain.autoBuild){
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
		// Together with setModal below, this keeps the dialog in front; setVisible(true) blocks
		// its caller until Done or the close box hides it.
		this.setAlwaysOnTop(true);
		int temp;
		myCity = pCity;
		//Set up window
		this.setModal(true);

		this.getContentPane().setLayout(new BorderLayout(2, 2));
		upperPanel = new JPanel();
		
		upperPanel.setLayout(new BorderLayout());
		this.getContentPane().add(upperPanel, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane();
		textPane = new JScrollPane();
		nameField = new JTextField();
		nameField.setText(myCity.name);
		// Selecting all the text is deferred with invokeLater so it runs after the focus change,
		// and any click that places the caret, have been handled; done at once, the caret
		// placement could clear the selection.
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						nameField.selectAll();
					}
				});
			}
		});
		// Replaces the gapless layout set above with one that has 2-pixel gaps.
		upperPanel.setLayout(new BorderLayout(2, 2));
		nameField.setFont(MainProgram.pixFont.deriveFont(Font.BOLD, 14));
		upperPanel.add(nameField, BorderLayout.NORTH);
		upperPanel.add(scrollPane, BorderLayout.CENTER);
		contentsListModel = new DefaultListModel();
		list = new SelectionList(contentsListModel);
		scrollPane.setViewportView(list);
		scrollPane.setPreferredSize(new Dimension(200, 150));
		//Window Position:
		// As tall as the portrait at the bottom needs, where the screen below the main window allows.
		this.setBounds(new Rectangle(0, 0, 220, Math.min(860, (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()
				- myCity.owner.screenView.getTopLevelAncestor().getLocation().y)));
		// The 220-pixel window goes just right of the main window when it fits on screen;
		// otherwise its right edge lines up with the main window's right edge, overlapping it.
		// Example: main window at x=0, 1800 wide, on a 1920-wide screen gives 0+1800+220 = 2020 >
		// 1920, so x = 1580. Its height, set by setBounds above, is min(860, screen height minus
		// the main window's top), e.g. min(860, 1080-100) = 860.
		if (myCity.owner.screenView.getTopLevelAncestor().getWidth()
				+ myCity.owner.screenView.getTopLevelAncestor().getLocation().x + 220 > (int) Toolkit
				.getDefaultToolkit().getScreenSize().getWidth()) {
			this.setLocation(myCity.owner.screenView.getTopLevelAncestor().getWidth()
					+ myCity.owner.screenView.getTopLevelAncestor().getLocation().x - 220,
					myCity.owner.screenView.getTopLevelAncestor().getLocation().y);
		} else {
			this.setLocation(myCity.owner.screenView.getTopLevelAncestor().getWidth()
					+ myCity.owner.screenView.getTopLevelAncestor().getLocation().x,
					myCity.owner.screenView.getTopLevelAncestor().getLocation().y);
		}
		list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The handler recomputes index and the info pane on every selection change. The list is
		// still empty here, so the handler first fires when the list is filled and a row is
		// selected at the end of the constructor.
		list.getSelectionModel().addListSelectionListener(new BuildOptionsListSelectionHandler());
		JPanel panel = new JPanel();
		JPanel midPanel = new JPanel();
		this.getContentPane().add(midPanel, BorderLayout.CENTER);
		this.getContentPane().add(panel, BorderLayout.SOUTH);
		// temp is the row to select once the choices are filled in. Nothing is being built gives
		// row 0. A build of the city's own faction gives its type_index, less the types a non-port
		// city leaves out before it. A build of another faction gives -1, so no row is selected.
		if (myCity.building == null) {
			temp = 0;
		} else if (myCity.building.buildFaction == myCity.factionID) {
			temp = myCity.building.type_index;
		} else {
			list.setSelectedIndex(0);
			temp = -1;
		}
		this.setTitle("Build Options");
		this.setIconImage(myCity.icon.getImage());
		btnOk = new JButton("Done");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// With an empty queue, Done first queues the chosen type through the model, which
				// makes it the unit being built. The selection handler disables Done while index
				// is -1 and the queue is empty.
				if (myCity.buildQueue.size() < 1) {
					myQueueModel.addElement(DataAssets.unitTypes[myCity.owner.factionID][index]);
				}
				// The name field is copied into the city only here, so a rename takes effect only
				// when Done is pressed.
				myCity.name = nameField.getText();
				// The rename reaches the peer as "[N]x,y,name" only in network PvP and only when
				// the player viewing this screen owns the city, so viewing another player's city
				// sends nothing.
				if (myCity.owner.myGame.gameType == Game.gameMode.NETPVP
						&& myCity.owner.screenView.viewPlayer == myCity.owner) {
					NetMessage.sendMessage("[N]" + myCity.location.x + "," + myCity.location.y + "," + myCity.name,
							myCity.owner.socket);
				}
				list.grabFocus();
				if (DisplaySettings.playSound)
					AudioAssets.play(AudioAssets.buildMenuSound);
				setVisible(false);
			}
		});
		//Set up autolist
		autoSetting = new ButtonGroup();
		radioManual = new JRadioButton("Manual");
		radioGuard = new JRadioButton("Guard");
		radioAggro = new JRadioButton("Attack");
		radioBoard = new JRadioButton("Board");
		autoSetting.add(radioManual);
		autoSetting.add(radioGuard);
		autoSetting.add(radioAggro);
		autoSetting.add(radioBoard);
		autoLabel = new JLabel("All New Units:");
		autoLabel.setPreferredSize(new Dimension(100, 16));
		midPanel.add(autoLabel);
		midPanel.add(radioManual);
		midPanel.add(radioGuard);
		midPanel.add(radioAggro);
		midPanel.add(radioBoard);
		// The shown choice follows a fixed precedence: Attack, then Guard, then Board, else
		// Manual. autoManual itself is not read, so Manual shows whenever the other three flags
		// are all false.
		if (myCity.autoAggro) {
			radioAggro.setSelected(true);
		} else if (myCity.autoGuard) {
			radioGuard.setSelected(true);
		} else if (myCity.autoBoard) {
			radioBoard.setSelected(true);
		} else {
			radioManual.setSelected(true);
		}
		// Each radio listener sets exactly one of the four flags and clears the other three,
		// keeping the flags exclusive just as the button group keeps the buttons.
		radioAggro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = false;
				myCity.autoGuard = false;
				myCity.autoAggro = true;
				myCity.autoBoard = false;
			}
		});
		radioManual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = true;
				myCity.autoGuard = false;
				myCity.autoAggro = false;
				myCity.autoBoard = false;
			}
		});
		radioGuard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = false;
				myCity.autoGuard = true;
				myCity.autoAggro = false;
				myCity.autoBoard = false;
			}
		});
		radioBoard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = false;
				myCity.autoGuard = false;
				myCity.autoAggro = false;
				myCity.autoBoard = true;
			}
		});
		//Set up queuing buttons and list
		btnQueue = new JButton("Queue");
		btnRemove = new JButton("Remove");
		btnUp = new JButton("Up");
		btnDown = new JButton("Down");
		myQueueModel = new QueueListModel();
		queueList = new CityQueueList(myQueueModel);
		queueList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		queueList.getSelectionModel().addListSelectionListener(new QueueSelectionHandler());
		queuePane = new JScrollPane();
		queuePane.setViewportView(queueList);
		queuePane.setPreferredSize(new Dimension(180, 96));
		midPanel.add(btnQueue);
		midPanel.add(btnRemove);
		btnUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Moves the selected entry one place toward the head of the queue and keeps it
				// selected at its new row. QueueSelectionHandler disables Up while row 0 is
				// selected.
				myCity.swapQueueItems(queueList.getSelectedIndex(), queueList.getSelectedIndex() - 1);
				queueList.setSelectedIndex(queueList.getSelectedIndex() - 1);
				// The swap is made on the city's queue, not through the model, so the list is
				// painted at once to show the new order.
				queueList.paint(queueList.getGraphics());
				if (myCity.building != null) {
					if (myCity.buildTime > 0) {
						lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
					} else {
						lblProgress.setText("Completed " + myCity.building.name + "!");
					}
				} else {
					lblProgress.setText("Ready to Build");
				}
			}
		});
		btnDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Mirrors Up: moves the selected entry one place toward the tail.
				// QueueSelectionHandler disables Down while the last row is selected.
				myCity.swapQueueItems(queueList.getSelectedIndex(), queueList.getSelectedIndex() + 1);
				queueList.setSelectedIndex(queueList.getSelectedIndex() + 1);
				queueList.paint(queueList.getGraphics());
				if (myCity.building != null) {
					if (myCity.buildTime > 0) {
						lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
					} else {
						lblProgress.setText("Completed " + myCity.building.name + "!");
					}
				} else {
					lblProgress.setText("Ready to Build");
				}
			}
		});
		// Created after the Up and Down listeners that write to it; those run only on a click,
		// after the constructor has set this field. Like every progress update here, it reads
		// "Completing N in D days" while buildTime is positive, "Completed N!" once it is 0 or
		// less, and "Ready to Build" when nothing is being built.
		lblProgress = new JLabel("Ready to Build");
		if (myCity.building != null) {
			if (myCity.buildTime > 0) {
				lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
			} else {
				lblProgress.setText("Completed " + myCity.building.name + "!");
			}
		}
		midPanel.add(lblProgress);
		
		repeatBox = new JCheckBox("Repeat Build Queue");
		repeatBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Toggles the city flag instead of reading the box, so the two stay in step only
				// because setSelected below first copies the flag into the box. setSelected fires
				// no action event, so that copy does not toggle the flag.
				myCity.repeating = !myCity.repeating;
			}
			});
		repeatBox.setSelected(myCity.repeating);
		
		midPanel.add(repeatBox);
		
		

		// midPanel keeps JPanel's default FlowLayout, which ignores these BorderLayout names, so
		// the components flow in the order they are added.
		midPanel.add(queuePane, BorderLayout.EAST);
		midPanel.add(btnUp, BorderLayout.SOUTH);
		midPanel.add(btnDown, BorderLayout.PAGE_END);
		btnQueue.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// With a queue entry selected, the new unit goes directly after it. Otherwise it
				// is appended and becomes the selection. With no type chosen nothing is queued.
				if (queueList.getSelectedIndex() != -1 && index != -1 && myCity.owner.factionID != -1) {
					myQueueModel.addElement(
							DataAssets.unitTypes[myCity.owner.factionID][index], queueList.getSelectedIndex() + 1);
				} else if (index != -1) {
					myQueueModel.addElement(DataAssets.unitTypes[myCity.owner.factionID][index]);
					queueList.setSelectedIndex(myQueueModel.getSize() - 1);
				}
			}
		});
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This local index is the queue row, not the chosen unit type held in the field of
				// the same name.
				int index = queueList.getSelectedIndex();
				if (index != -1) {
					myCity.buildQueue.remove(queueList.getSelectedIndex());
					// Removing row 0 removes the unit under construction. The next entry then
					// starts with its type's full build time, looked up in the owner's faction
					// table, and is announced to the peer in network PvP. An emptied queue leaves
					// nothing building and buildTime at 0.
					if (index == 0) {

						if (!myCity.buildQueue.isEmpty()) {
							myCity.buildTime = DataAssets.unitTypes[myCity.owner.factionID][myCity.buildQueue.get(0)]
									.buildTime;
							myCity.building = new CustomUnit(myCity.buildQueue.get(0), myCity.owner, myCity.location,
									false);
							if (myCity.owner.myGame.gameType == Game.gameMode.NETPVP
									&& myCity.owner == myCity.owner.screenView.viewPlayer) {
								NetMessage.sendMessage("[u]" + myCity.location.x + "," + myCity.location.y + ","
										+ myCity.factionID + "," + myCity.building.type_index, myCity.owner.socket);
							}
						} else {
							myCity.buildTime = 0;
							myCity.building = null;
						}

					}
					// The selection stays on the same row, which now holds the next entry, or
					// steps back one when the last row was removed. Example: removing row 2 from a
					// queue of 3 leaves size 2, so row 1 is selected. Removing the only entry
					// leaves no row to select.
					if (index < myQueueModel.getSize()) {
						queueList.setSelectedIndex(index);
					} else if (index > 0) {
						queueList.setSelectedIndex(index - 1);
					}
					if (myCity.building != null) {
						if (myCity.buildTime > 0) {
							lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime
									+ " days");
						} else {
							lblProgress.setText("Completed " + myCity.building.name + "!");
						}
					} else {
						lblProgress.setText("Ready to Build");
					}
					// Notifies the list over the whole queue, which also resets the Remove, Up and
					// Down buttons for the new size; with an empty queue the range is 0 to -1.
					myQueueModel.fireContentsChanged(this, 0, myCity.buildQueue.size() - 1);
					// With no type selected in the left list, Done is turned off, even if entries
					// remain queued.
					if (list.getSelectedIndex() == -1) {
						btnOk.setEnabled(false);
					}
				}
			}
		});
		panel.add(btnOk);
		iconLabel = new JLabel();
		iconLabel.setPreferredSize(new Dimension(200, 180));
		midPanel.add(iconLabel);
		// Read-only pane scrolled by textPane that paints a faint portrait behind the stats text.
		textArea = new BGTextArea();
		textArea.setEditable(false);
		textArea.setFont(MainProgram.pixFont);
		textPane.setViewportView(textArea);
		upperPanel.add(textPane, BorderLayout.PAGE_END);
		textPane.setPreferredSize(new Dimension(200, 210));
		String[] choices;
		// A port lists every unit type. Other cities list only types whose traversable[LAND] is set.
		if (myCity.isPort) {
			// For a port, row i is type i, so temp needs no adjustment.
			choices = new String[DataAssets.numTypes[myCity.owner.factionID]];
			for (int i = 0; i < choices.length; i++) {
				choices[i] = DataAssets.unitTypes[myCity.owner.factionID][i].name + " (" + DataAssets.unitTypes[myCity.owner.factionID][i].buildTime + " Days)";
			}
		} else {
			// The array is sized as all types less numSea. Each type without LAND traversal is
			// skipped, and listIndex counts the skips so later types move up by that many rows.
			choices = new String[DataAssets.unitTypes[myCity.owner.factionID].length
					- DataAssets.numSea[myCity.owner.factionID]];
			int listIndex = 0;
			for (int i = 0; i < DataAssets.numTypes[myCity.owner.factionID]; i++) {
				if (DataAssets.unitTypes[myCity.owner.factionID][i].traversable[CustomUnit.LAND]) {
					choices[i - listIndex] = DataAssets.unitTypes[myCity.owner.factionID][i].name + " (" + DataAssets.unitTypes[myCity.owner.factionID][i].buildTime + " Days)";
				} else {
					listIndex++;
					// Each skipped type before the one being built moves its row up by one.
					// Example: with types A, B, C where B lacks LAND traversal and C (type 2) is
					// being built, B is skipped at i=1 < 2, so temp becomes 1, which is C's row.
					if (i < temp)
						temp--;
				}
			}
		}
		for (int i = 0; i < choices.length; i++) {
			contentsListModel.addElement(choices[i]);
		}
		// Selecting the row fires BuildOptionsListSelectionHandler, which sets index and fills in
		// the portrait and text.
		list.setSelectedIndex(temp);
		// Selecting row 0 lets QueueSelectionHandler set Up and Down for the current queue; with
		// an empty queue, Remove is turned off.
		if (myQueueModel.getSize() > 0) {
			queueList.setSelectedIndex(0);
		} else {
			btnRemove.setEnabled(false);
		}
		// The custom policy gives Tab a fixed order and skips any button that has been made
		// unfocusable.
		this.setFocusTraversalPolicy(new CityWindowFocusPolicy());
	}

	/**
	 * Turns the left list's selection into a unit type index and shows that type's portrait and
	 * stats. When no type matches, it shows the unit being built instead, through updateInfo.
	 */
	class BuildOptionsListSelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// index is reset first so that a label with no matching type leaves it at -1.
			index = -1;
			int sel = list.getSelectedIndex();
			// With no row selected, the row whose label matches the unit being built is used; with
			// nothing being built, row 0 is used.
			if (sel == -1) {
				if (myCity.building != null) {
					for (int i = 0; i < list.getModel().getSize(); i++) {

						// The label is rebuilt in the same "name (N Days)" form as the choices and
						// compared ignoring case; the last matching row wins.
						if ((myCity.building.name + " (" + myCity.building.buildTime + " Days)")
								.equalsIgnoreCase(list.getModel().getElementAt(i).toString())) {
							sel = i;
							index = i;
						}
					}
				} else {
					sel = 0;
				}
			}
			if (sel != -1) {
				// The row's label is mapped back to a type index by comparing it with each label
				// of the owner's faction. For a non-port city, a row below a skipped type
				// therefore still yields its true type index. If two types share name and build
				// time, the later one is used.
				for (int i = 0; i < DataAssets.numTypes[myCity.owner.factionID]; i++) {
					if (list.getModel().getElementAt(sel)
							.toString()
							.equalsIgnoreCase(
									DataAssets.unitTypes[myCity.owner.factionID][i].name + " ("
											+ DataAssets.unitTypes[myCity.owner.factionID][i].buildTime + " Days)")) {
						index = i;
					}
				}
			}
			// With no matching type, Done is off unless the queue already has entries, and the
			// info pane shows the unit being built.
			if (index == -1) {
				if (myCity.buildQueue.isEmpty()) {
					btnOk.setEnabled(false);
				}
				updateInfo();
				return;
			} else {
				btnOk.setEnabled(true);
			}

			// The portrait is the 25x25 tile at the top left of the type's image, scaled six times
			// to 150x150.
			BufferedImage portrait = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
			Graphics2D portraitBuff = portrait.createGraphics();
			portraitBuff.drawImage(
					((BufferedImage) ImageAssets.unitAssets[myCity.owner.factionID][index][myCity.factionID].getImage())
							.getSubimage(0, 0, 25, 25).getScaledInstance(150, 150, Image.SCALE_DEFAULT), 0, 0,
					null);
			iconLabel.setIcon(new ImageIcon(portrait));
			portraitBuff.dispose();
			// Stats come in pairs on one line, split by a tab. L, S and A stand for the LAND, SEA
			// and AIR entries of each flag array. Can Attack is always listed, even if no letter
			// follows, while range and bombard targets appear only for a range above 1.
			String text;
			text = DataAssets.unitTypes[myCity.owner.factionID][index].description + "\n\n";
			text += "Strength: "+DataAssets.unitTypes[myCity.owner.factionID][index].maxStr + "\t";
			text += "Attacks: "+DataAssets.unitTypes[myCity.owner.factionID][index].maxAtks + "\n";
			text += "Power: "+DataAssets.unitTypes[myCity.owner.factionID][index].power + "\t";
			text += "Speed: "+DataAssets.unitTypes[myCity.owner.factionID][index].maxSpd + "\n";
			if (DataAssets.unitTypes[myCity.owner.factionID][index].uses_fuel) {
				text += "Fuel: "+DataAssets.unitTypes[myCity.owner.factionID][index].fuelCap + "\t";
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].detonates) {
				text += "Blast Radius: "+DataAssets.unitTypes[myCity.owner.factionID][index].radius + " \n";
			}
			text += "Build Time: "+DataAssets.unitTypes[myCity.owner.factionID][index].buildTime + " Days";
			if (DataAssets.unitTypes[myCity.owner.factionID][index].can_house[CustomUnit.LAND]
					|| DataAssets.unitTypes[myCity.owner.factionID][index].can_house[CustomUnit.SEA]
					|| DataAssets.unitTypes[myCity.owner.factionID][index].can_house[CustomUnit.AIR]) {
				text += "\n+ Can Carry: ";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_house[CustomUnit.LAND])
					text += "L";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_house[CustomUnit.SEA])
					text += "S";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_house[CustomUnit.AIR])
					text += "A";
				text += "\nHold Capacity: "+DataAssets.unitTypes[myCity.owner.factionID][index].holdCapacity;
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].can_refuel[CustomUnit.LAND]
					|| DataAssets.unitTypes[myCity.owner.factionID][index].can_refuel[CustomUnit.SEA]
					|| DataAssets.unitTypes[myCity.owner.factionID][index].can_refuel[CustomUnit.AIR]) {
				text += "\n+ Can Refuel: ";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_refuel[CustomUnit.LAND])
					text += "L";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_refuel[CustomUnit.SEA])
					text += "S";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_refuel[CustomUnit.AIR])
					text += "A";
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].can_capture) {
				text += "\n+ Captures Cities";
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].stealth) {
				text += "\n+ Stealth";
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].detector) {
				text += "\n+ Detector";
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].ignores_slow) {
				text += "\n+ Ignores Slowing";
			}
			text += "\n+ Can Attack: ";
			if (DataAssets.unitTypes[myCity.owner.factionID][index].can_attack[CustomUnit.LAND])
				text += "L";
			if (DataAssets.unitTypes[myCity.owner.factionID][index].can_attack[CustomUnit.SEA])
				text += "S";
			if (DataAssets.unitTypes[myCity.owner.factionID][index].can_attack[CustomUnit.AIR])
				text += "A";
			if (DataAssets.unitTypes[myCity.owner.factionID][index].range_only) {
				text += "\n+ Ranged Only";
			}
			if (DataAssets.unitTypes[myCity.owner.factionID][index].range > 1) {
				text += "\nRange: "+DataAssets.unitTypes[myCity.owner.factionID][index].range;
				text += "\n+ Can Bombard: ";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_bombard[CustomUnit.LAND])
					text += "L";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_bombard[CustomUnit.SEA])
					text += "S";
				if (DataAssets.unitTypes[myCity.owner.factionID][index].can_bombard[CustomUnit.AIR])
					text += "A";
			}
			textArea.setText(text);
			// The scroll reset is posted twice through invokeLater so it runs after the events
			// queued while the new text is laid out, which could otherwise leave the pane scrolled
			// down.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							textPane.getVerticalScrollBar().setValue(0);
						}
					});
				}
			});
			return;
		}
	}

	/**
	 * Turns Up off while the first row is selected and Down off while the last row is, and makes
	 * them unfocusable so the focus policy skips them. Down is turned back on only when the queue
	 * holds more than one entry.
	 */
	class QueueSelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// The list allows single selection, so the minimum selection index is the selected
			// row, or -1 when nothing is selected.
			if (((DefaultListSelectionModel) e.getSource()).getMinSelectionIndex() == 0) {
				btnUp.setEnabled(false);
				btnUp.setFocusable(false);
			} else {
				btnUp.setEnabled(true);
				btnUp.setFocusable(true);
			}
			if (((DefaultListSelectionModel) e.getSource()).getMinSelectionIndex() == myQueueModel.getSize() - 1) {
				btnDown.setEnabled(false);
				btnDown.setFocusable(false);
			} else if (myQueueModel.getSize() > 1) {
				btnDown.setEnabled(true);
				btnDown.setFocusable(true);
			}
		}
	}

	/**
	 * Presents myCity.buildQueue, a list of type indices, as list rows and keeps the Remove, Up
	 * and Down buttons in line with its size. It must be created after those buttons exist, since
	 * its constructor sets them.
	 */
	class QueueListModel extends AbstractListModel {

		QueueListModel() {
			super();
			if (getSize() == 0) {
				btnRemove.setEnabled(false);
				btnRemove.setFocusable(false);
			} else {
				btnRemove.setEnabled(true);
				btnRemove.setFocusable(true);
			}
			// With exactly one entry, neither branch runs, so Up and Down keep whatever state they
			// had.
			if (getSize() < 1) {
				btnUp.setEnabled(false);
				btnUp.setFocusable(false);
				btnDown.setEnabled(false);
				btnDown.setFocusable(false);
			} else if (getSize() > 1) {
				btnUp.setEnabled(true);
				btnUp.setFocusable(true);
				btnDown.setEnabled(true);
				btnDown.setFocusable(true);
			}

		}

		private static final long serialVersionUID = -3004555879603560204L;

		/**
		 * @param position order of item to insert this at
		 * Adds a unit to the custom unit build queue
		 */
		public void addElement(CustomUnit type, int position) {
			myCity.buildQueue.add(position, type.type_index);
			// Inserting at the head replaces the unit being built with a new one of this type at
			// full build time, and the previous head becomes row 1.
			if (position == 0) {

				myCity.building = new CustomUnit(myCity.buildQueue.get(0), myCity.owner, myCity.location, false);
				myCity.buildTime = myCity.building.buildTime;
				if (myCity.owner.myGame.gameType == Game.gameMode.NETPVP
						&& myCity.owner == myCity.owner.screenView.viewPlayer) {
					// The peer learns of the new build as "[u]x,y,faction,type", only in network
					// PvP and only when the local viewer owns the city.
					NetMessage.sendMessage("[u]" + myCity.location.x + "," + myCity.location.y + "," + myCity.factionID
							+ "," + myCity.building.type_index, myCity.owner.socket);
				}
			}
			// The list is told of the single inserted row before the selection moves to it.
			fireIntervalAdded(this, position, position);
			if (myCity.building != null) {
				if (myCity.buildTime > 0) {
					lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
				} else {
					lblProgress.setText("Completed " + myCity.building.name + "!");
				}
			} else {
				lblProgress.setText("Ready to Build");
			}
			queueList.setSelectedIndex(position);

		}

		/**
		 * @param unit The unit type to append to the custom unit build queue
		 * Starts building it, notifying the network peer, if the queue was empty
		 */
		public void addElement(CustomUnit unit) {
			myCity.buildQueue.add(unit.type_index);
			// A size below 2 after the append means the queue was empty, so this unit becomes the
			// one being built.
			if (myCity.buildQueue.size() < 2) {
				myCity.building = new CustomUnit(myCity.buildQueue.get(0), myCity.owner, myCity.location, false);
				myCity.buildTime = myCity.building.buildTime;
				if (myCity.owner.myGame.gameType == Game.gameMode.NETPVP
						&& myCity.owner == myCity.owner.screenView.viewPlayer) {
					NetMessage.sendMessage("[u]" + myCity.location.x + "," + myCity.location.y + "," + myCity.factionID
							+ "," + myCity.building.type_index, myCity.owner.socket);
				}
			}
			fireIntervalAdded(this, myCity.buildQueue.size() - 1, myCity.buildQueue.size() - 1);
			btnRemove.setEnabled(true);
			btnRemove.setFocusable(true);
			if (myCity.building != null) {
				if (myCity.buildTime > 0) {
					lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
				} else {
					lblProgress.setText("Completed " + myCity.building.name + "!");
				}
			} else {
				lblProgress.setText("Ready to Build");
			}
		}

		@Override
		public Object getElementAt(int position) {
			// Row 0 is the unit being built and is named from its own build faction's table, which
			// may differ from the owner's; this needs building to be set whenever the queue has
			// entries. Other rows use the owner's faction table.
			if (position == 0) {
				return DataAssets.unitTypes[myCity.building.buildFaction][myCity.buildQueue.get(position)].name;
			}
			return DataAssets.unitTypes[myCity.owner.factionID][myCity.buildQueue.get(position)].name;
		}

		@Override
		public int getSize() {
			return myCity.buildQueue.size();
		}

		@Override
		public void fireContentsChanged(Object source, int start, int end) {
			// Besides notifying listeners, resets the Remove, Up and Down buttons for the current
			// size; with an empty queue, any selection on rows 0 to 1 is cleared.
			super.fireContentsChanged(source, start, end);
			if (getSize() == 0) {
				btnRemove.setEnabled(false);
				btnRemove.setFocusable(false);
				queueList.removeSelectionInterval(0, 1);
			} else {
				btnRemove.setEnabled(true);
				btnRemove.setFocusable(true);
			}
			if (getSize() < 1) {
				btnUp.setEnabled(false);
				btnUp.setFocusable(false);
				btnDown.setFocusable(false);
				btnDown.setEnabled(false);
			} else {
				// Down is turned off while the selection is on the last row; Up is left as
				// QueueSelectionHandler set it.
				if (queueList.getSelectedIndex() == getSize() - 1) {
					btnDown.setEnabled(false);
					btnDown.setFocusable(false);
				}
			}
		}

	}

	/**
	 * Queue list that forwards keys to the buttons: Enter to Done, Space to Queue, Backspace to
	 * Remove, = or keypad + to Down, and - or keypad - to Up. doClick on a disabled button fires
	 * nothing, so these keys follow the buttons' enabled state.
	 */
	class CityQueueList extends JList implements KeyListener {

		private static final long serialVersionUID = -6406205643579825493L;

		public CityQueueList(QueueListModel myQueueModel) {
			super(myQueueModel);
			this.addKeyListener(this);
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				btnOk.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				btnQueue.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				btnRemove.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_EQUALS || e.getKeyCode() == KeyEvent.VK_ADD) {
				btnDown.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
				btnUp.doClick();
			}

		}

		@Override
		public void keyReleased(KeyEvent e) {

		}

		@Override
		public void keyTyped(KeyEvent e) {

		}
	}

	/**
	 * Type list with the same key shortcuts as the queue list, where Delete also removes, and a
	 * double-click that queues the chosen type.
	 */
	class SelectionList extends JList implements MouseListener, KeyListener {

		private static final long serialVersionUID = 1629589791119529861L;

		public SelectionList(DefaultListModel contentsListModel) {
			super(contentsListModel);
			this.addMouseListener(this);
			this.addKeyListener(this);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// The click count must be exactly 2, so a triple click does not queue a second time.
			if (e.getClickCount() == 2 && !e.isConsumed()) {
				e.consume();
				btnQueue.doClick();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				btnOk.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				btnQueue.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
				btnRemove.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_EQUALS || e.getKeyCode() == KeyEvent.VK_ADD) {
				btnDown.doClick();
			}

			else if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
				btnUp.doClick();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {

		}

		@Override
		public void keyTyped(KeyEvent e) {

		}
	}

	/**
	 * Read-only text pane that draws a faint unit portrait under its text.
	 */
	class BGTextArea extends JTextPane {

		private static final long serialVersionUID = -1068052098019747458L;

		BGTextArea() {
			super();
		}

		@Override
		public void paint(Graphics g) {
			// Made non-opaque on each paint so the superclass draws only the text, over the white
			// fill and portrait painted here.
			this.setOpaque(false);
			this.setBackground(new Color(0, 0, 0, 0));
			//Reset background
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			//Draw Icon
			BufferedImage iconMask = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D mask = iconMask.createGraphics();
			// Drawing at 20% opacity turns the portrait into a faint watermark.
			mask.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
			// With no chosen type, the building unit's image is used, taking the tile row at
			// factionID*25 (row 50 for faction 2); a chosen type uses its top-left tile.
			if (index == -1 && myCity.building != null) {
				mask.drawImage(
						((BufferedImage) ImageAssets.unitAssets[myCity.building.buildFaction][myCity.building.type_index][myCity.factionID]
								.getImage()).getSubimage(0, myCity.factionID * 25, 25, 25).getScaledInstance(150, 150,
								Image.SCALE_DEFAULT), 10, 0, null);
			} else if (index != -1) {
				mask.drawImage(
						((BufferedImage) ImageAssets.unitAssets[myCity.owner.factionID][index][myCity.factionID]
								.getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(150, 150,
								Image.SCALE_DEFAULT), 10, 0, null);
			}
			// The 150x150 watermark sits 100 pixels down the pane and 10 pixels right within its
			// buffer.
			g.drawImage(iconMask, 0, 100, null);

			// The text is drawn last, over the watermark.
			super.paint(g);
		}

	}

	/**
	 * Fixed Tab cycle: name field, type list, Queue, Remove, queue list, Up, Down, Done, then back
	 * to the name field. Unfocusable targets are skipped by recursing to the next one, and any
	 * component outside the cycle gives null.
	 */
	class CityWindowFocusPolicy extends FocusTraversalPolicy {

		@Override
		public Component getComponentAfter(Container arg0, Component current) {
			Component temp;
			if (current == nameField)
				temp = list;
			else if (current == list)
				temp = btnQueue;
			else if (current == btnQueue)
				temp = btnRemove;
			else if (current == btnRemove)
				temp = queueList;
			else if (current == queueList)
				temp = btnUp;
			else if (current == btnUp)
				temp = btnDown;
			else if (current == btnDown)
				temp = btnOk;
			else if (current == btnOk)
				temp = nameField;
			else
				return null;
			if (temp.isFocusable()) {
				return temp;
			} else {
				return getComponentAfter(arg0, temp);
			}
		}

		@Override
		public Component getComponentBefore(Container arg0, Component current) {
			// Walks the same cycle backwards.
			Component temp;
			if (current == nameField)
				temp = btnOk;
			else if (current == list)
				temp = nameField;
			else if (current == btnQueue)
				temp = list;
			else if (current == btnRemove)
				temp = btnQueue;
			else if (current == queueList)
				temp = btnRemove;
			else if (current == btnUp)
				temp = queueList;
			else if (current == btnDown)
				temp = btnUp;
			else if (current == btnOk)
				temp = btnDown;
			else
				return null;
			if (temp.isFocusable()) {
				return temp;
			} else {
				return getComponentBefore(arg0, temp);
			}
		}

		@Override
		public Component getDefaultComponent(Container arg0) {
			// The type list gets focus first when the window opens.
			return list;
		}

		@Override
		public Component getFirstComponent(Container arg0) {
			return list;
		}

		@Override
		public Component getLastComponent(Container arg0) {
			return nameField;
		}

	};

	/**
	 * Points this window at another city by rebuilding the type list and queue model and resyncing
	 * the name, progress, repeat and radio controls. The existing listeners read myCity when they
	 * run, so they act on the new city without being added again.
	 */
	public void newCity(City pCity) {
		// Same close rule as the constructor; when neither branch applies, the previous city's
		// setting stays.
		if (pCity.owner.headStart <= 0)
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		else if(!pCity.owner.myBrain.autoBuild){
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
		myCity = pCity;
		nameField.setText(myCity.name);
		if (myCity.building != null) {
			if (myCity.buildTime > 0) {
				lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
			} else {
				lblProgress.setText("Completed " + myCity.building.name + "!");
			}
		} else {
			lblProgress.setText("Ready to Build");
		}
		contentsListModel = new DefaultListModel();
		String[] choices;
		// Same choice list as the constructor, but here the row to select is found afterwards by
		// label instead of by adjusting temp.
		if (myCity.isPort) {
			choices = new String[DataAssets.numTypes[myCity.owner.factionID]];
			for (int i = 0; i < choices.length; i++) {
				choices[i] = DataAssets.unitTypes[myCity.owner.factionID][i].name + " (" + DataAssets.unitTypes[myCity.owner.factionID][i].buildTime + " Days)";
			}
		} else {
			choices = new String[DataAssets.unitTypes[myCity.owner.factionID].length
					- DataAssets.numSea[myCity.owner.factionID]];
			int listIndex = 0;
			for (int i = 0; i < DataAssets.numTypes[myCity.owner.factionID]; i++) {
				if (DataAssets.unitTypes[myCity.owner.factionID][i].traversable[CustomUnit.LAND]) {
					choices[i - listIndex] = DataAssets.unitTypes[myCity.owner.factionID][i].name + " (" + DataAssets.unitTypes[myCity.owner.factionID][i].buildTime + " Days)";
				} else {
					listIndex++;
				}
			}
		}

		contentsListModel.removeAllElements();
		for (int i = 0; i < choices.length; i++) {
			contentsListModel.addElement(choices[i]);
		}
		list.setModel(contentsListModel);

		int temp = -1;
		if (myCity.building == null) {
			temp = 0;
		} else if (myCity.building.buildFaction == myCity.factionID) {
			// The first row whose label matches the unit being built, ignoring case, is selected;
			// with no match, temp stays -1.
			for (int i = 0; i < list.getModel().getSize(); i++) {

				if ((myCity.building.name + " (" + myCity.building.buildTime + " Days)")
						.equalsIgnoreCase(list.getModel().getElementAt(i).toString())) {
					temp = i;
					break;
				}
			}
		} else {
			// The unit being built belongs to another faction, so no row is chosen; index is
			// cleared and the pane shows that unit through updateInfo.
			list.setSelectedIndex(-1);
			temp = -1;
			index = -1;
			updateInfo();
		}

		// When the selection changes, this fires BuildOptionsListSelectionHandler, which
		// recomputes index.
		list.setSelectedIndex(temp);
		if (list.getSelectedIndex() == -1 && myCity.buildQueue.isEmpty()) {
			btnOk.setEnabled(false);
		}
		// setSelected fires no action event, so copying the flag does not toggle it.
		repeatBox.setSelected(myCity.repeating);
		
		// The new model reruns its constructor's button setup for this city's queue size before
		// the list is switched to it.
		myQueueModel = new QueueListModel();
		queueList.setModel(myQueueModel);
		if (myQueueModel.getSize() > 0) {
			queueList.setSelectedIndex(0);
		} else {
			btnRemove.setEnabled(false);
		}
		if (myCity.autoAggro) {
			radioAggro.setSelected(true);
		} else if (myCity.autoGuard) {
			radioGuard.setSelected(true);
		} else if (myCity.autoBoard) {
			radioBoard.setSelected(true);
		} else {
			radioManual.setSelected(true);
		}
	}

	/**
	 * Shows the unit being built, from its own build faction's type table, in the portrait and the
	 * text pane. With nothing being built, it returns and leaves the previous contents.
	 */
	public void updateInfo() {
		if (myCity.building == null)
			return;
		BufferedImage portrait = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
		Graphics2D portraitBuff = portrait.createGraphics();
		// Unlike the chosen-type portrait, this one takes the tile row at factionID*25 of the
		// image.
		portraitBuff.drawImage(
				((BufferedImage) ImageAssets.unitAssets[myCity.building.buildFaction][myCity.building.type_index][myCity.factionID]
						.getImage()).getSubimage(0, myCity.factionID * 25, 25, 25).getScaledInstance(150, 150,
						Image.SCALE_DEFAULT), 0, 0, null);
		iconLabel.setIcon(new ImageIcon(portrait));
		portraitBuff.dispose();
		String text;
		text = DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].description + "\n\n";
		text += "Strength: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].maxStr + "\t";
		text += "Attacks: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].maxAtks + "\n";
		text += "Power: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].power + "\t";
		text += "Speed: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].maxSpd + "\n";
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].uses_fuel) {
			text += "Fuel: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].fuelCap + "\t";
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].detonates) {
			text += "Blast Radius: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].radius + " \n";
		}
		text += "Build Time: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].buildTime + " Days";
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_house[CustomUnit.LAND]
				|| DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_house[CustomUnit.SEA]
				|| DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_house[CustomUnit.AIR]) {
			text += "\n+ Can Carry: ";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_house[CustomUnit.LAND])
				text += "L";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_house[CustomUnit.SEA])
				text += "S";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_house[CustomUnit.AIR])
				text += "A";
			text += "\nHold Capacity: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].holdCapacity;
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_refuel[CustomUnit.LAND]
				|| DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_refuel[CustomUnit.SEA]
				|| DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_refuel[CustomUnit.AIR]) {
			text += "\n+ Can Refuel: ";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_refuel[CustomUnit.LAND])
				text += "L";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_refuel[CustomUnit.SEA])
				text += "S";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_refuel[CustomUnit.AIR])
				text += "A";
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_capture) {
			text += "\n+ Captures Cities";
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].stealth) {
			text += "\n+ Stealth";
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].detector) {
			text += "\n+ Detector";
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].ignores_slow) {
			text += "\n+ Ignores Slowing";
		}
		text += "\n+ Can attack: ";
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_attack[CustomUnit.LAND])
			text += "L";
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_attack[CustomUnit.SEA])
			text += "S";
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_attack[CustomUnit.AIR])
			text += "A";
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].range_only) {
			text += "\n+ Ranged Only";
		}
		if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].range > 1) {
			text += "\nRange: "+DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].range;
			text += "\n+ Can bombard: ";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_bombard[CustomUnit.LAND])
				text += "L";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_bombard[CustomUnit.SEA])
				text += "S";
			if (DataAssets.unitTypes[myCity.building.buildFaction][myCity.building.type_index].can_bombard[CustomUnit.AIR])
				text += "A";
		}
		textArea.setText(text);
		// Same twice-deferred scroll reset as in the selection handler.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textPane.getVerticalScrollBar().setValue(0);
					}
				});
			}
		});
	}
	/**
	 * Attaches to the existing components the same selection, focus, radio, button and checkbox
	 * listeners, and the same focus policy, that the constructor sets up. Its Done listener plays
	 * no sound, and its Queue listener has no factionID check.
	 */
	public void refreshFromLoad(){
		list.getSelectionModel().addListSelectionListener(new BuildOptionsListSelectionHandler());
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						nameField.selectAll();
					}
				});
			}
		});
		radioAggro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = false;
				myCity.autoGuard = false;
				myCity.autoAggro = true;
				myCity.autoBoard = false;
			}
		});
		radioManual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = true;
				myCity.autoGuard = false;
				myCity.autoAggro = false;
				myCity.autoBoard = false;
			}
		});
		radioGuard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = false;
				myCity.autoGuard = true;
				myCity.autoAggro = false;
				myCity.autoBoard = false;
			}
		});
		radioBoard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.autoManual = false;
				myCity.autoGuard = false;
				myCity.autoAggro = false;
				myCity.autoBoard = true;
			}
		});
		
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (myCity.buildQueue.size() < 1) {
					myQueueModel.addElement(DataAssets.unitTypes[myCity.owner.factionID][index]);
				}
				myCity.name = nameField.getText();
				if (myCity.owner.myGame.gameType == Game.gameMode.NETPVP
						&& myCity.owner.screenView.viewPlayer == myCity.owner) {
					NetMessage.sendMessage("[N]" + myCity.location.x + "," + myCity.location.y + "," + myCity.name,
							myCity.owner.socket);
				}
				list.grabFocus();
				setVisible(false);
			}
		});
		btnUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myCity.swapQueueItems(queueList.getSelectedIndex(), queueList.getSelectedIndex() - 1);
				queueList.setSelectedIndex(queueList.getSelectedIndex() - 1);
				queueList.paint(queueList.getGraphics());
				if (myCity.building != null) {
					if (myCity.buildTime > 0) {
						lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
					} else {
						lblProgress.setText("Completed " + myCity.building.name + "!");
					}
				} else {
					lblProgress.setText("Ready to Build");
				}
			}
		});
		btnDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myCity.swapQueueItems(queueList.getSelectedIndex(), queueList.getSelectedIndex() + 1);
				queueList.setSelectedIndex(queueList.getSelectedIndex() + 1);
				queueList.paint(queueList.getGraphics());
				if (myCity.building != null) {
					if (myCity.buildTime > 0) {
						lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime + " days");
					} else {
						lblProgress.setText("Completed " + myCity.building.name + "!");
					}
				} else {
					lblProgress.setText("Ready to Build");
				}
			}
		});
		repeatBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myCity.repeating = !myCity.repeating;
			}
		});
		btnQueue.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// As in the constructor's version, the new unit goes after the selected queue entry,
				// or is appended; with no type chosen nothing is queued.
				if (queueList.getSelectedIndex() != -1 && index != -1) {
					// Example: with queue [A, B, C] and row 2 selected, the new unit goes in at 3,
					// the tail, and becomes the selection.
					myQueueModel.addElement(
							DataAssets.unitTypes[myCity.owner.factionID][index], queueList.getSelectedIndex() + 1);
				} else if (index != -1) {
					myQueueModel.addElement(DataAssets.unitTypes[myCity.owner.factionID][index]);
					queueList.setSelectedIndex(myQueueModel.getSize() - 1);
				}
			}
		});
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = queueList.getSelectedIndex();
				if (index != -1) {

					myCity.buildQueue.remove(queueList.getSelectedIndex());
					if (index == 0) {

						if (!myCity.buildQueue.isEmpty()) {
							myCity.buildTime = DataAssets.unitTypes[myCity.owner.factionID][myCity.buildQueue.get(0)]
									.buildTime;
							myCity.building = new CustomUnit(myCity.buildQueue.get(0), myCity.owner, myCity.location,
									false);
							if (myCity.owner.myGame.gameType == Game.gameMode.NETPVP
									&& myCity.owner == myCity.owner.screenView.viewPlayer) {
								NetMessage.sendMessage("[u]" + myCity.location.x + "," + myCity.location.y + ","
										+ myCity.factionID + "," + myCity.building.type_index, myCity.owner.socket);
							}
						} else {
							myCity.buildTime = 0;
							myCity.building = null;
						}

					}
					// As in the constructor, the selection stays on the removed row or steps back
					// one when the last row was removed.
					if (index < myQueueModel.getSize()) {
						queueList.setSelectedIndex(index);
					} else if (index > 0) {
						queueList.setSelectedIndex(index - 1);
					}
					if (myCity.building != null) {
						if (myCity.buildTime > 0) {
							lblProgress.setText("Completing " + myCity.building.name + " in " + myCity.buildTime
									+ " days");
						} else {
							lblProgress.setText("Completed " + myCity.building.name + "!");
						}
					} else {
						lblProgress.setText("Ready to Build");
					}
					myQueueModel.fireContentsChanged(this, 0, myCity.buildQueue.size() - 1);
					if (list.getSelectedIndex() == -1) {
						btnOk.setEnabled(false);
					}
				}
			}
		});
		// This selection happens before QueueSelectionHandler is added below, so Up and Down are
		// not updated by it.
		if (myQueueModel.getSize() > 0) {
			queueList.setSelectedIndex(0);
		} else {
			btnRemove.setEnabled(false);
		}
		queueList.getSelectionModel().addListSelectionListener(new QueueSelectionHandler());
		this.setFocusTraversalPolicy(new CityWindowFocusPolicy());
	}
}

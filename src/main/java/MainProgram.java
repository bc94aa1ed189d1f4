/*
 * Starts the program and builds its Swing window: a scrolling hex map, a side panel with the focus
 * hex's details, the end-turn button, a grid of commands, a message log, a chat field and the
 * menus. Every game action goes through act, which queues it on the single game thread and counts
 * it in busy. The menus, buttons and cursor read that count and myTurn to decide what the user may
 * do, and are refreshed on the event thread after each action. endTurn hands play from player to
 * player and from day to day until a human of this screen must move. A network game runs a reader
 * thread that hands each text line to NetMessage, while the map repaints every 50 ms from the game
 * state and the viewer's knowledge of each hex.
 */
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The program's start and its main window: the menus, the map view, the command bar, the message
 * log and the turn loop that passes play from player to player. Game actions run one at a time on
 * the game thread, because the model's animations block the thread they run on while the map
 * repaints on its own timer.
 */
public class MainProgram {
	/**
	 * Shared by all painted text; loadFont sets it to the bundled TrueType face at 12 points or,
	 * when that fails, a plain 12-point sans serif.
	 */
	static Font pixFont;
	static final String TITLE = "Hex Command";
	
	JFrame frame;
	BattleMap battleView;
	EndTurnButton turnButton;
	/**
	 * Replaced by new, loaded and network games from several threads; volatile so the paint timer,
	 * the event thread and the game thread see the newest game.
	 */
	volatile Game myGame;
	/**
	 * Set while the host's lobby is open, and on the client also after its lobby closes (see
	 * showNet).
	 */
	NetGenWindow netWin;
	/**
	 * The one live connection, null when offline; the reader thread and leaveNetwork compare it
	 * with their own copy, so only the current connection clears it.
	 */
	volatile Socket socket;
	ServerSocket server;
	/**
	 * Becomes true on the first line read from the peer and false when the offline menus come
	 * back; it only drives the window title.
	 */
	boolean connected;
	
	/**
	 * Holds MessageEvent entries and plain strings alike; the log's renderer handles both.
	 */
	DefaultListModel<Object> messages = new DefaultListModel<Object>();
	JList<Object> log;
	/**
	 * True when the last entry is a status line, which the next status line replaces instead of
	 * adding a new entry.
	 */
	boolean statusShown;
	JLabel infoLabel;
	JTextField chatField;
	JMenuItem saveItem, editItem, saveMapItem, leaveItem;
	/**
	 * New, Load, Host and Join: enabled only while no connection exists.
	 */
	ArrayList<JMenuItem> offlineItems = new ArrayList<JMenuItem>();
	JCheckBoxMenuItem musicItem;
	/**
	 * Every command-bar button, switched on and off together by updateButton.
	 */
	ArrayList<CustomButton> commandButtons = new ArrayList<CustomButton>();
	
	/**
	 * Game actions are queued here; busy counts the ones not yet finished.
	 */
	ExecutorService gameThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		// Naming the single worker "game" lets endTurn tell whether it is already running on it.
		public Thread newThread(Runnable job) {
			return new Thread(job, "game");
		}
	});
	/**
	 * Incremented before a job is queued and decremented after it finishes, even when it throws,
	 * so zero means no action is queued or running.
	 */
	AtomicInteger busy = new AtomicInteger();
	/**
	 * Set when endTurn passes into a new day and read once after its loop to decide on an
	 * autosave; cleared at the end of each endTurn.
	 */
	boolean newDay;
	
	public static void main(String[] args) {
		// A missing or bad settings file only prints an error, and start-up goes on with whatever
		// DisplaySettings holds.
		try {
			DisplaySettings.loadSettings();
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
		// Interface images come before the window, whose constructor uses them for the icon, the
		// buttons and the cursors.
		InterfaceAssets.loadAssets();
		try {
			// Nimbus is requested by class name; if it can't be set, the stack trace is printed
			// and the default look stays.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CustomUI.loadCustomPainters();
		loadFont();
		// Sounds are first loaded with no players; loadGameAssets loads them again for each game's
		// players.
		AudioAssets.loadAssets(new Player[0], null);
		DataAssets.loadHints();
		// The window is built on the main thread but only shown from the event thread.
		final MainProgram program = new MainProgram();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				program.frame.setVisible(true);
				// A random hint goes into the log only when some were loaded, since nextInt throws
				// when given zero.
				if (DataAssets.numHints > 0) {
					program.battleView.addMessage(DataAssets.hints[new java.util.Random().nextInt(DataAssets.numHints)]);
				}
			}
		});
		// Music starts only when the saved preference asks for it.
		if (DisplaySettings.playMusic) {
			AudioAssets.playRandom();
		}
	}
	
	static void loadFont() {
		try {
			// The font file is looked up under data in the working directory, not on the class
			// path, so starting the program from elsewhere falls back to the sans serif font.
			pixFont = Font.createFont(Font.TRUETYPE_FONT, new File(System.getProperty("user.dir") + "/data/pf_tempesta_seven_condensed.ttf")).deriveFont(12f);
		} catch (Exception e) {
			pixFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		}
	}
	
	/**
	 * Draws s with the graphics' current font, in colour a over a one-pixel border in colour b.
	 */
	static void drawBorderedString(String s, int x, int y, Color a, Color b, Graphics2D g) {
		// The border is made by stamping the text in colour b at all nine offsets of a 3x3 block,
		// the centre included, then once in colour a on top; the font must already be set on g.
		g.setColor(b);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				g.drawString(s, x + dx, y + dy);
			}
		}
		g.setColor(a);
		g.drawString(s, x, y);
	}
	
	/**
	 * Builds the main window, not yet shown. InterfaceAssets must be loaded first.
	 */
	MainProgram() {
		frame = new JFrame(TITLE);
		// Closing is handled by hand so that a connected peer gets the leave message before the
		// program exits.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				leaveNetwork();
				System.exit(0);
			}
		});
		// The map stays clickable while the modal editor and build windows are open.
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setIconImage(InterfaceAssets.alertAsset);
		// The map scrolls inside a viewport; BattleMap finds that viewport through getParent for
		// dragging and centring.
		battleView = new BattleMap();
		JScrollPane mapPane = new JScrollPane(battleView);
		// Simple scroll mode redraws the whole visible part on every scroll instead of copying the
		// shifted pixels.
		mapPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		frame.getContentPane().add(mapPane, BorderLayout.CENTER);
		
		JPanel side = new JPanel(new BorderLayout(2, 2));
		side.setPreferredSize(new Dimension(240, 600));
		JPanel top = new JPanel(new BorderLayout(2, 2));
		// The info label first paints the focus hex's terrain backdrop stretched to its size, then
		// its HTML text over it.
		infoLabel = new JLabel() {
			private static final long serialVersionUID = 1L;
			protected void paintComponent(Graphics g) {
				BufferedImage back = battleView.backdrop();
				if (back != null) {
					g.drawImage(back, 0, 0, getWidth(), getHeight(), null);
				}
				super.paintComponent(g);
			}
		};
		infoLabel.setVerticalAlignment(JLabel.TOP);
		infoLabel.setForeground(Color.WHITE);
		infoLabel.setPreferredSize(new Dimension(240, 190));
		top.add(infoLabel, BorderLayout.NORTH);
		// Starts disabled; updateButton enables it only on this screen's turn with no action
		// running.
		turnButton = new EndTurnButton(InterfaceAssets.turnAsset, 150, 50, CustomUI.plainOut, CustomUI.plainIn, CustomUI.hilite, null);
		turnButton.setEnabled(false);
		turnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pressEndTurn();
			}
		});
		JPanel turnPanel = new JPanel();
		turnPanel.add(turnButton);
		top.add(turnPanel, BorderLayout.CENTER);
		// Six columns, and addCommands adds twenty buttons, so the grid has four rows.
		JPanel commands = new JPanel(new GridLayout(0, 6, 2, 2));
		addCommands(commands);
		top.add(commands, BorderLayout.SOUTH);
		side.add(top, BorderLayout.NORTH);
		
		log = new JList<Object>(messages);
		// A MessageEvent shows its own text and icon; any other entry, such as a chat line, shows
		// its toString through the default renderer.
		log.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				super.getListCellRendererComponent(list, value, index, selected, focus);
				if (value instanceof MessageEvent) {
					setText(((MessageEvent) value).text);
					setIcon(((MessageEvent) value).icon);
				}
				return this;
			}
		});
		log.addMouseListener(new MouseAdapter() {
			// Clicking a log entry that has a location centres the map on it and makes it the
			// focus hex, which fills the info label.
			public void mouseClicked(MouseEvent e) {
				Object entry = log.getSelectedValue();
				if (entry instanceof MessageEvent && ((MessageEvent) entry).location != null) {
					battleView.centerViewOnHex(((MessageEvent) entry).location);
					battleView.setFocusHex(((MessageEvent) entry).location);
				}
			}
		});
		side.add(new JScrollPane(log), BorderLayout.CENTER);
		chatField = new JTextField();
		chatField.setToolTipText("Chat with the other player");
		chatField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Chat is sent only while connected and when the field isn't empty; the text goes
				// out behind the [c] tag and is echoed into the local log under the saved player
				// name.
				if (socket != null && !chatField.getText().isEmpty()) {
					NetMessage.sendMessage("[c]" + chatField.getText(), socket);
					battleView.addMessage(DisplaySettings.lastName + " said: " + chatField.getText());
					chatField.setText("");
				}
			}
		});
		side.add(chatField, BorderLayout.SOUTH);
		frame.getContentPane().add(side, BorderLayout.WEST);
		frame.setJMenuBar(makeMenus());
		frame.setSize(1100, 760);
		frame.setLocationRelativeTo(null);
	}
	
	JMenuBar makeMenus() {
		JMenuBar bar = new JMenuBar();
		JMenu game = new JMenu("Game");
		// The items that start or join a game are kept in offlineItems so that updateMenus can
		// turn them off during a network game.
		offlineItems.add(menuItem(game, "New Game", new Runnable() {
			public void run() {
				newGame();
			}
		}));
		offlineItems.add(menuItem(game, "Load Game", new Runnable() {
			public void run() {
				loadGame();
			}
		}));
		// Saving and the editor items are kept as fields because updateMenus enables them only
		// offline, with a game in play and nothing running.
		saveItem = menuItem(game, "Save Game", new Runnable() {
			public void run() {
				saveGame();
			}
		});
		game.addSeparator();
		editItem = menuItem(game, "Map Editor", new Runnable() {
			public void run() {
				openEditor();
			}
		});
		saveMapItem = menuItem(game, "Save Map", new Runnable() {
			public void run() {
				saveMap();
			}
		});
		game.addSeparator();
		offlineItems.add(menuItem(game, "Host Network Game", new Runnable() {
			public void run() {
				hostGame();
			}
		}));
		offlineItems.add(menuItem(game, "Join Network Game", new Runnable() {
			public void run() {
				joinGame();
			}
		}));
		leaveItem = menuItem(game, "Leave Network Game", new Runnable() {
			public void run() {
				leaveNetwork();
			}
		});
		game.addSeparator();
		menuItem(game, "Exit", new Runnable() {
			public void run() {
				leaveNetwork();
				System.exit(0);
			}
		});
		bar.add(game);
		
		JMenu settings = new JMenu("Settings");
		// Each setting writes one DisplaySettings flag; settingItem saves the file after every
		// change.
		settingItem(settings, "Show Animation", DisplaySettings.showAnimation, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.showAnimation = b;
			}
		});
		settingItem(settings, "Interesting Only", DisplaySettings.interestingOnly, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.interestingOnly = b;
			}
		});
		settingItem(settings, "Show Order Codes", DisplaySettings.showOrderCodes, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.showOrderCodes = b;
			}
		});
		settingItem(settings, "Show City Destinations", DisplaySettings.showCityPoints, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.showCityPoints = b;
			}
		});
		settingItem(settings, "Show City Names", DisplaySettings.showCityNames, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.showCityNames = b;
			}
		});
		settingItem(settings, "Always Show Offscreen Waiting Units", DisplaySettings.alwaysAlert, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.alwaysAlert = b;
			}
		});
		// Music is the only setting with an immediate effect: on starts a random track, off closes
		// the current player if there is one.
		musicItem = settingItem(settings, "Play Music", DisplaySettings.playMusic, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.playMusic = b;
				if (b) {
					AudioAssets.playRandom();
				}
				else if (AudioAssets.musicPlayer != null) {
					AudioAssets.musicPlayer.close();
				}
			}
		});
		settingItem(settings, "Play Sounds", DisplaySettings.playSound, new Consumer<Boolean>() {
			public void accept(Boolean b) {
				DisplaySettings.playSound = b;
			}
		});
		bar.add(settings);
		
		JMenu help = new JMenu("Help");
		menuItem(help, "How to Play", new Runnable() {
			public void run() {
				new HowPlayWindow();
			}
		});
		menuItem(help, "Controls", new Runnable() {
			public void run() {
				new ControlsWindow();
			}
		});
		bar.add(help);
		// Runs here, after every item it touches exists, so the menus open in the no-game state.
		updateMenus();
		return bar;
	}
	
	JMenuItem menuItem(JMenu menu, String label, Runnable job) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				job.run();
			}
		});
		menu.add(item);
		return item;
	}
	
	/**
	 * A check item for one DisplaySettings preference: a change sets it and saves prefs.txt.
	 */
	JCheckBoxMenuItem settingItem(JMenu menu, String label, boolean value, Consumer<Boolean> setting) {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, value);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The item's new state is applied before saving, so the file holds the state just
				// chosen.
				setting.accept(item.isSelected());
				DisplaySettings.saveSettings();
			}
		});
		menu.add(item);
		return item;
	}
	
	/**
	 * The menu items that need a running game, or the viewer's own turn, follow the game's state.
	 */
	void updateMenus() {
		// A game counts as idle only when one exists, it is not over and no action is queued or
		// running.
		boolean offline = socket == null;
		boolean idle = myGame != null && busy.get() == 0 && !myGame.gameOver;
		// Saving, the editor and map saving need an idle game and no connection.
		saveItem.setEnabled(idle && offline);
		editItem.setEnabled(idle && offline);
		saveMapItem.setEnabled(idle && offline);
		leaveItem.setEnabled(!offline);
		// The start items stay usable with no game or a finished one even while an action runs,
		// but never while a socket is open.
		for (JMenuItem item : offlineItems) {
			item.setEnabled(offline && (myGame == null || myGame.gameOver || busy.get() == 0));
		}
	}
	
	/**
	 * Passing true also forgets the connection and resets the title; either way the menus are
	 * refreshed on the event thread, since the reader thread calls this too.
	 */
	void enableOfflineMenus(boolean enabled) {
		if (enabled) {
			connected = false;
			frame.setTitle(TITLE);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateMenus();
			}
		});
	}
	
	/**
	 * Notes that the peer answered: every incoming line calls this.
	 */
	void confirmConnect() {
		// Only the first line of a connection changes the title; later lines skip the event-thread
		// hop.
		if (!connected) {
			connected = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.setTitle(TITLE + " - connected");
				}
			});
		}
	}
	
	// Game actions ///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Runs a game action on the game thread, one after another, and shows the wait cursor while
	 * one is running.
	 */
	void act(final Runnable job) {
		// busy goes up on the calling thread before queuing, so a click right after this one
		// already sees the action as running.
		busy.incrementAndGet();
		updateMenus();
		// The wait cursor stays because the map's mouseMoved leaves the cursor alone while busy is
		// non-zero.
		battleView.setCursor(battleView.cursor(InterfaceAssets.waitCursor));
		gameThread.execute(new Runnable() {
			public void run() {
				// An exception in a job is printed and swallowed, so the game thread and the busy
				// count both survive it.
				try {
					job.run();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					busy.decrementAndGet();
					// The button, the menus, the info label and the cursor are refreshed on the
					// event thread after each job, with busy already lowered so they see the job
					// as done.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updateButton();
							updateMenus();
							battleView.updateInfo();
							battleView.setCursor(Cursor.getDefaultCursor());
						}
					});
				}
			}
		});
	}
	
	boolean myTurn() {
		// Only this screen's turn: a game in progress, outside the editor, whose active player is
		// both the viewer and human; a CPU active player or the other machine's player gives
		// false.
		return myGame != null && !myGame.gameOver && !myGame.editMode && myGame.activePlayer == battleView.viewPlayer
				&& myGame.activePlayer.isHuman;
	}
	
	void updateButton() {
		// Turn controls need both this screen's turn and no running action; while either is
		// missing, the button reads Waiting...
		boolean mine = myTurn() && busy.get() == 0;
		turnButton.setEnabled(mine);
		turnButton.setText(mine ? "End Turn" : "Waiting...");
		for (CustomButton b : commandButtons) {
			b.setEnabled(mine);
		}
		turnButton.repaint();
	}
	
	void pressEndTurn() {
		// Checked again here because the button is only refreshed after actions and can still look
		// enabled.
		if (!myTurn() || busy.get() > 0) {
			return;
		}
		turnButton.clickSound();
		// The button greys out at once, before the queued action runs.
		turnButton.setEnabled(false);
		act(new Runnable() {
			public void run() {
				// Play passes on only when the player's own endTurn returns true; in a network
				// game the other machine is then told with [t].
				if (myGame.activePlayer.endTurn()) {
					endTurn();
					if (myGame.gameType == Game.gameMode.NETPVP && socket != null) {
						NetMessage.sendMessage("[t]", socket);
					}
				}
			}
		});
	}
	
	/**
	 * Passes play on from the active player, whose turn is over: the players in order, then the
	 * neutral player when feral units are on, then the next day. CPU players take their whole turn
	 * inside startTurn; play stops at a human player of this screen, at the other machine's player
	 * in a network game, or at the game's end.
	 */
	void endTurn() {
		// Everything below must run on the game thread; from any other thread the call queues
		// itself through act and returns at once.
		if (!Thread.currentThread().getName().equals("game")) {
			// The other machine's [t] arrives on the network reader, which must go on reading.
			act(new Runnable() {
				public void run() {
					endTurn();
				}
			});
			return;
		}
		// Each pass picks the next player and starts its turn; the loop goes on past CPU and
		// defeated players and stops at the first started turn that isn't over, or at game over.
		while (myGame != null && !myGame.gameOver) {
			// With 3 players and feral units off, seat 2 gives next 3, which is bumped to 4 and
			// passes the seats, so the day ends and seat 0 goes next; with feral units on, next 3
			// stays and the neutral player goes.
			int next = myGame.activePlayer.factionID + 1;
			if (next == myGame.players.length && (myGame.myOptions == null || !myGame.myOptions.feral)) {
				next++;
			}
			if (next > myGame.players.length) {
				myGame.nextDay();
				newDay = true;
				next = 0;
			}
			Player p = next < myGame.players.length ? myGame.players[next] : myGame.neutralPlayer;
			// The end check runs before the switch, so a finished game keeps its last active
			// player.
			myGame.endGameCheck();
			if (myGame.gameOver) {
				break;
			}
			myGame.activePlayer = p;
			// Defeated players are skipped without a turn; a started turn that isn't already over
			// ends the loop and leaves that player to move.
			if (!p.defeated && !beginTurn(p)) {
				break;
			}
		}
		// An autosave is written only when the loop crossed a day, the game goes on, this screen
		// now has the turn and the day is a multiple of the interval: with interval 5, days 5, 10
		// and 15 each overwrite saves/autosave.sav.
		if (newDay && myGame != null && !myGame.gameOver && DisplaySettings.autoSave > 0 && myTurn()
				&& myGame.days % DisplaySettings.autoSave == 0) {
			write(myGame, new File(System.getProperty("user.dir") + "/saves/autosave.sav"));
		}
		newDay = false;
		// The button is refreshed after the loop, since the active player may now be this
		// screen's.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateButton();
			}
		});
	}
	
	/**
	 * Starts p's turn and returns true when the turn is already over, as a CPU player's is. In a
	 * hot-seat game the map is hidden until the next human confirms.
	 */
	boolean beginTurn(Player p) {
		// Only a hot-seat game hands the screen over, and only to a human who is not already the
		// viewer.
		if (p.isHuman && p != battleView.viewPlayer && myGame.gameType == Game.gameMode.HOTPVP) {
			// The map is hidden, the pending target and hover dropped and the log cleared before
			// the dialog, so the previous player's turn is not left on screen.
			myGame.hideScreen = true;
			battleView.deselect();
			battleView.setFocusHex(null);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					messages.clear();
				}
			});
			// The dialog blocks the game thread until the player confirms; only then does the
			// viewer change and the map return.
			JOptionPane.showMessageDialog(frame, p.name + ", it is your turn.", "Next Player", JOptionPane.INFORMATION_MESSAGE);
			battleView.viewPlayer = p;
			myGame.hideScreen = false;
		}
		// The viewer's turn opens with the map centred on their first city.
		if (p == battleView.viewPlayer && !p.cityList.isEmpty()) {
			battleView.centerViewOnHex(p.cityList.get(0).location);
		}
		// A new turn passes false; resuming a loaded game passes true.
		p.startTurn(false);
		return p.myBrain.autoAll;
	}
	
	// New game ///////////////////////////////////////////////////////////////////////////////////
	
	void newGame() {
		// The map window fills opts; pNames still null after it closes means nothing was chosen,
		// and no game starts.
		SingleGameOptions opts = new SingleGameOptions();
		new MapGenWindow(opts).setVisible(true);
		if (opts.pNames != null) {
			DisplaySettings.saveSettings();
			startGame(opts);
		}
	}
	
	/**
	 * Builds the game the options describe: the players, the neutral player, the assets, and then
	 * the generated map or the map file, which ends in initializeNewGame.
	 */
	void startGame(SingleGameOptions opts) {
		// A map file is a Game read from maps under the working directory; it replaces the running
		// game only once its player count matches.
		if (opts.mapFile != null) {
			Game map = read(new File(System.getProperty("user.dir") + "/maps/" + opts.mapFile));
			if (map == null) {
				return;
			}
			// A map made for another number of players is refused with a message, and the running
			// game stays.
			if (map.players.length != opts.numPlayers) {
				JOptionPane.showMessageDialog(frame, "This map is made for " + map.players.length + " players.", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			messages.clear();
			myGame = map;
			myGame.myOptions = opts;
			myGame.gameType = opts.mode;
			// Flags carried over in the file are reset so that play can start.
			myGame.gameOver = false;
			myGame.editMode = false;
			// order is 0 to n-1, shuffled when random starts are chosen.
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < opts.numPlayers; i++) {
				order.add(i);
			}
			if (opts.randStart) {
				Collections.shuffle(order);
			}
			// Slot i keeps the map's cities of slot i and takes the settings of player order[i],
			// so with Shuffle Bases every player starts from another player's cities.
			SingleGameOptions shuffled = new SingleGameOptions();
			shuffled.updateOptions(opts.numPlayers);
			shuffled.playerOptions = new boolean[opts.numPlayers][][];
			// With order [2, 0, 1], slot 0 keeps its cities but takes player 2's name, unit set,
			// colour, team and human flag; the shuffled arrays record this so that opts matches
			// the slots afterwards.
			for (int i = 0; i < opts.numPlayers; i++) {
				int from = order.get(i);
				Player p = myGame.players[i];
				p.name = shuffled.pNames[i] = opts.pNames[from];
				p.unitSet = shuffled.pSets[i] = opts.pSets[from];
				p.myColor = shuffled.colors[i] = opts.colors[from];
				p.teamID = shuffled.teams[i] = opts.teams[from];
				p.isHuman = shuffled.isHuman[i] = opts.isHuman[from];
				shuffled.playerOptions[i] = opts.playerOptions[from];
				p.headStart = opts.headStart;
				// Every player, human or not, gets a new AI tied to it; beginTurn reads that AI's
				// autoAll flag.
				p.socket = socket;
				p.myBrain = new AI(p);
			}
			// opts now lists the players by slot, which applyPlayerOptions reads by index.
			opts.pNames = shuffled.pNames;
			opts.pSets = shuffled.pSets;
			opts.colors = shuffled.colors;
			opts.teams = shuffled.teams;
			opts.isHuman = shuffled.isHuman;
			opts.playerOptions = shuffled.playerOptions;
			// attachGame loads the assets and lays out the map, and play starts at once because
			// the map already exists.
			attachGame();
			initializeNewGame(true);
			return;
		}
		messages.clear();
		// A generated game fills seats 0 to n-1 from the options and creates the neutral player
		// separately.
		myGame = new Game(opts);
		for (int i = 0; i < opts.numPlayers; i++) {
			myGame.players[i] = new Player(opts.pNames[i], i, opts.teams[i], myGame, battleView, opts.isHuman[i], opts.pSets[i], socket, opts.colors[i], opts.headStart);
		}
		myGame.neutralPlayer = new Player("Neutral", opts.numPlayers, 6, myGame, battleView, false, null, null, Colors.white, 0);
		loadGameAssets();
		battleView.layoutMap();
		// execute returns at once; the map is generated on mapCreator's worker, and play starts in
		// initializeNewGame.
		myGame.myMap.new mapCreator(opts.climate, this).execute();
	}
	
	/**
	 * Loads the static tables a game needs from its players' unit sets: units, the players' bonuses
	 * and maluses, images and sounds.
	 */
	void loadGameAssets() {
		// Unit tables are loaded before the options are applied, since applyPlayerOptions changes
		// those tables in place.
		DataAssets.loadAssets(myGame.players);
		applyPlayerOptions();
		ImageAssets.loadAssets(myGame.players, myGame.neutralPlayer);
		AudioAssets.loadAssets(myGame.players, myGame.neutralPlayer);
	}
	
	/**
	 * Each bonus or malus of a player moves that stat of every unit type of the player's by the
	 * step promotion uses: a fifth of it rounded up, at least 1. A stat of 0 stays 0.
	 */
	void applyPlayerOptions() {
		for (int i = 0; i < myGame.players.length; i++) {
			// A game without options, or a player without per-player choices, keeps the unit types
			// as loaded.
			boolean[][] choice = myGame.myOptions == null ? null : myGame.myOptions.playerOptions[i];
			if (choice == null) {
				continue;
			}
			// sign is +1 for a bonus, -1 for a malus and 0 when both or neither are set, for five
			// stats: build time, strength, speed, power and attacks.
			int[] sign = new int[5];
			for (int k = 0; k < 5; k++) {
				sign[k] = (choice[0][k] ? 1 : 0) - (choice[1][k] ? 1 : 0);
			}
			for (CustomUnit type : DataAssets.unitTypes[i]) {
				// Build time moves the other way, so a bonus shortens it: 10 with a bonus becomes
				// 10 - 2 = 8.
				type.buildTime = step(type.buildTime, -sign[0]);
				// Each maximum and its current value are stepped alike.
				type.maxStr = step(type.maxStr, sign[1]);
				type.str = step(type.str, sign[1]);
				type.maxSpd = step(type.maxSpd, sign[2]);
				type.moves = step(type.moves, sign[2]);
				type.power = step(type.power, sign[3]);
				type.maxAtks = step(type.maxAtks, sign[4]);
				type.attacks = step(type.attacks, sign[4]);
			}
		}
	}
	
	static int step(int stat, int sign) {
		// Zero or negative stats, and a sign of 0, are returned unchanged.
		if (stat <= 0 || sign == 0) {
			return stat;
		}
		// Worked through: 7 with +1 steps by (7+4)/5 = 2 to 9; 3 with -1 steps by 1 to 2; 1 with
		// -1 would reach 0 but stays 1.
		return Math.max(1, stat + sign * Math.max(1, (stat + 4) / 5));
	}
	
	/**
	 * Play starts once the map is ready: mapCreator calls this on its worker thread with false;
	 * a game on a map file calls it with true.
	 */
	void initializeNewGame(boolean mapFile) {
		// The game is captured so the queued first turn uses this game even if myGame is replaced
		// before it runs.
		final Game game = myGame;
		// A failed generation attempt makes fresh hexes, so their centres are set again.
		battleView.layoutMap();
		// Seat 0 always plays first; the viewer is the first human seat, or seat 0 when every
		// player is CPU.
		game.activePlayer = game.players[0];
		battleView.viewPlayer = game.players[0];
		for (Player p : game.players) {
			if (p.isHuman) {
				battleView.viewPlayer = p;
				break;
			}
		}
		turnButton.myGame = game;
		// In a network game with an open connection, the whole game is sent before play starts.
		if (game.gameType == Game.gameMode.NETPVP && socket != null) {
			sendGame();
		}
		if (!battleView.viewPlayer.cityList.isEmpty()) {
			battleView.centerViewOnHex(battleView.viewPlayer.cityList.get(0).location);
		}
		// The first turn runs on the game thread; when seat 0's turn is already over, as a CPU
		// player's is, endTurn passes play on.
		act(new Runnable() {
			public void run() {
				if (beginTurn(game.players[0])) {
					endTurn();
				}
			}
		});
	}
	
	// Save and load //////////////////////////////////////////////////////////////////////////////
	
	static boolean write(Game game, File file) {
		// Writes the whole game as one serialized object; an error shows a dialog with no parent
		// window and returns false.
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(game);
			out.close();
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error saving: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	static Game read(File file) {
		try {
			// Any failure, a file holding another class included, names the file in a dialog and
			// returns null, which loadGame and startGame take as leaving the running game alone.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Game game = (Game) in.readObject();
			in.close();
			return game;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, file.getName() + " is not a saved game: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	File chooseFile(String folder, boolean saving) {
		// The chooser opens in that folder under the working directory; cancelling or closing it
		// gives null.
		JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir") + "/" + folder));
		int answer = saving ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
		return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
	
	void saveGame() {
		final File file = chooseFile("saves", true);
		if (file != null) {
			// Saving runs as an action, so it waits for any running one and never overlaps a turn
			// in progress.
			act(new Runnable() {
				public void run() {
					write(myGame, file);
				}
			});
		}
	}
	
	void loadGame() {
		final File file = chooseFile("saves", false);
		if (file != null) {
			// Loading also goes through the game thread, because startSavedGame resumes a turn
			// there.
			act(new Runnable() {
				public void run() {
					loadGame(file);
				}
			});
		}
	}
	
	/**
	 * Reads a saved game and goes on with it; a file that isn't one leaves the running game.
	 */
	void loadGame(File file) {
		Game game = read(file);
		if (game != null) {
			// myGame is replaced first, because startSavedGame works on the field.
			myGame = game;
			startSavedGame();
		}
	}
	
	/**
	 * Reattaches what a game read from a file or the network doesn't carry: the players' views and
	 * socket, the static asset tables and the button. Then the viewer is picked and the active
	 * player's turn goes on where it stopped.
	 */
	void startSavedGame() {
		attachGame();
		// A viewer left over from the previous game is replaced; one that belongs to the loaded
		// game is kept.
		if (!Arrays.asList(myGame.players).contains(battleView.viewPlayer)) {
			battleView.viewPlayer = myGame.players[0];
			for (Player p : myGame.players) {
				// The viewer becomes the active player when human, else the first human seat, else
				// seat 0: with [CPU, A, B], both humans and B active, A replaces the CPU and then
				// B replaces A.
				if (p.isHuman && (p == myGame.activePlayer || !battleView.viewPlayer.isHuman)) {
					battleView.viewPlayer = p;
				}
			}
		}
		myGame.activePlayer.startTurn(true);
		// The controls follow on the event thread, after the turn has been set up.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateButton();
				updateMenus();
			}
		});
	}
	
	void attachGame() {
		// Players get this screen's map view and the current socket; the neutral player gets only
		// the view.
		for (Player p : myGame.players) {
			p.screenView = battleView;
			p.socket = socket;
		}
		myGame.neutralPlayer.screenView = battleView;
		loadGameAssets();
		ArrayList<Player> all = new ArrayList<Player>(Arrays.asList(myGame.players));
		all.add(myGame.neutralPlayer);
		// Every city, the neutral player's included, takes its owner's mask after the assets are
		// reloaded.
		for (Player p : all) {
			for (City c : p.cityList) {
				c.icon = p.cityMask;
			}
		}
		turnButton.myGame = myGame;
		// layoutMap also sets the hexes' pixel centres, which drawing and clicks both read.
		battleView.layoutMap();
	}
	
	// Map editor /////////////////////////////////////////////////////////////////////////////////
	
	void openEditor() {
		// The editor window is made once per game, kept on it, and refreshed at each opening.
		if (myGame.editScreen == null) {
			myGame.editScreen = new MapEditWindow(myGame);
		}
		myGame.editScreen.refresh();
		updateButton();
		// The editor is modal, so this call returns only after it closes; updateButton runs before
		// and after because myTurn depends on editMode.
		myGame.editScreen.setVisible(true);
		battleView.setCursor(Cursor.getDefaultCursor());
		updateButton();
	}
	
	/**
	 * Writes a copy of the game to maps/<Size>/<name>.map with the players' colours, unit sets,
	 * names and units cleared.
	 */
	void saveMap() {
		// A cancelled or blank name saves nothing; the name is trimmed before use.
		final String name = JOptionPane.showInputDialog(frame, "Map name:", "Save Map", JOptionPane.PLAIN_MESSAGE);
		if (name != null && !name.trim().isEmpty()) {
			act(new Runnable() {
				public void run() {
					saveMap(name.trim());
				}
			});
		}
	}
	
	void saveMap(String name) {
		try {
			// Serializing to memory and reading it back gives a separate copy, so the clearing
			// below never touches the running game.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(myGame);
			out.close();
			Game map = (Game) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			// The copy starts again on day 1.
			map.days = 1;
			for (Player p : map.players) {
				// Every cell of each player's view is set to one fixed code.
				for (String[] column : p.myView) {
					Arrays.fill(column, "nXd0");
				}
				p.name = null;
				p.unitSet = null;
				p.myColor = null;
				// Each player loses its name, unit set, colour, active unit, units, waiting units
				// and structures; startGame gives back the name, set and colour.
				p.active = null;
				p.unitList.clear();
				p.unitsAwaitingOrders.clear();
				p.structList.clear();
			}
			// Hexes lose their units and structures, and cities their production, so only terrain
			// and cities are left on the map.
			for (Hex[] column : map.myMap.grid) {
				for (Hex h : column) {
					h.unitList.clear();
					h.structure = null;
					if (h.city != null) {
						h.city.building = null;
						h.city.buildQueue.clear();
						h.city.buildTime = 0;
					}
				}
			}
			map.neutralPlayer.fullView(map.myMap);
			// The file goes into a subfolder named by the map's size string; FileOutputStream
			// doesn't create folders, so that folder must exist or the write error dialog shows.
			write(map, new File(System.getProperty("user.dir") + "/maps/" + map.myMap.sizeString() + "/" + name + ".map"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Network game ///////////////////////////////////////////////////////////////////////////////
	
	static final int PORT = 4444;
	
	void hostGame() {
		try {
			// The port defaults to PORT; an answer that isn't a number lands in the catch and is
			// logged.
			String port = JOptionPane.showInputDialog(frame, "Port to listen on:", PORT);
			if (port == null) {
				return;
			}
			// The listening socket lives only while ListenDialog is open and is closed once it
			// returns.
			server = new ServerSocket(Integer.parseInt(port.trim()));
			new ListenDialog(this).setVisible(true);
			server.close();
		} catch (Exception e) {
			battleView.addMessage("Host failed: " + e.getMessage());
			return;
		}
		// Without a usable client connection, hosting ends with no further message.
		if (socket == null || socket.isClosed()) {
			socket = null;
			return;
		}
		// The reader starts before the lobby, so the client's lobby messages are handled while
		// NetGenWindow is open.
		startReader(true);
		SingleGameOptions opts = new SingleGameOptions();
		netWin = new NetGenWindow(opts, true, socket);
		netWin.setVisible(true);
		// netWin is cleared once the host's lobby closes.
		netWin = null;
		// A game starts only when the lobby chose the network mode and the connection is still
		// open.
		if (opts.pNames != null && opts.mode == Game.gameMode.NETPVP && socket != null) {
			startGame(opts);
		}
	}
	
	/**
	 * Joins the host at the address and port asked for, "address:port"; the address is kept as
	 * the next default.
	 */
	void joinGame() {
		String answer = JOptionPane.showInputDialog(frame, "Address and port of the host:", DisplaySettings.lastIP + ":" + PORT);
		if (answer == null) {
			return;
		}
		answer = answer.trim();
		// The port follows the last colon, so name:5000 gives the address name and port 5000; with
		// no colon, PORT is used.
		String address = answer.contains(":") ? answer.substring(0, answer.lastIndexOf(':')) : answer;
		try {
			// A failed connect is only logged, and the socket field isn't assigned.
			socket = new Socket(address, answer.contains(":") ? Integer.parseInt(answer.substring(answer.lastIndexOf(':') + 1)) : PORT);
		} catch (Exception e) {
			battleView.addMessage("Join failed: " + e.getMessage());
			return;
		}
		// The address, without its port, is remembered only after a successful connection.
		DisplaySettings.lastIP = address;
		DisplaySettings.saveSettings();
		// The client's reader hands each line to processMessageClient.
		startReader(false);
	}
	
	/**
	 * One thread per connection reads the socket a line at a time, byte by byte, so that the raw
	 * game and file bodies that follow some lines stay on the stream for their handlers.
	 */
	void startReader(final boolean hosting) {
		// mine ties this reader to its own connection, so its end handling never clears a later
		// socket.
		final Socket mine = socket;
		// The start items are turned off for the life of the connection.
		enableOfflineMenus(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = mine.getInputStream();
					ByteArrayOutputStream line = new ByteArrayOutputStream();
					int c;
					// A line ends at a newline byte; carriage returns are dropped and every other
					// byte is kept, so both line endings work.
					while ((c = in.read()) != -1) {
						if (c != '\n') {
							if (c != '\r') {
								line.write(c);
							}
							continue;
						}
						// The bytes become text in the platform's default charset.
						String message = line.toString();
						line.reset();
						// Lines shorter than three characters, blank ones included, are skipped;
						// tags such as [t] and [D] are three characters long.
						if (message.length() < 3) {
							continue;
						}
						// A message that fails is printed, and reading goes on with the next line.
						try {
							if (hosting) {
								NetMessage.processMessageServer(message, MainProgram.this);
							}
							else {
								NetMessage.processMessageClient(message, MainProgram.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					// the connection closed
				}
				// Only a reader whose socket is still current clears it; after leaveNetwork the
				// field is already null, and nothing more is logged.
				if (socket == mine) {
					socket = null;
					battleView.addMessage("Connection closed.");
					enableOfflineMenus(true);
				}
			}
		}).start();
	}
	
	/**
	 * The client opens its lobby; the reader goes on with the lobby's messages meanwhile. netWin
	 * stays set after the lobby closes, because the [n]j that follows the game needs it.
	 */
	void showNet() {
		final NetGenWindow lobby = new NetGenWindow(new SingleGameOptions(), false, socket);
		netWin = lobby;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lobby.setVisible(true);
			}
		});
	}
	
	/**
	 * The host sends the new game to the client: [g], the Game, then [n]j.
	 */
	void sendGame() {
		try {
			// The other side sees the [g] line, then a Game serialized on a new object stream,
			// then [n]j; the 200 ms pauses space the three apart in time.
			NetMessage.sendMessage("[g]", socket);
			Thread.sleep(200);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(myGame);
			out.flush();
			Thread.sleep(200);
			NetMessage.sendMessage("[n]j", socket);
		} catch (Exception e) {
			battleView.addMessage("Sending the game failed: " + e.getMessage());
		}
	}
	
	void leaveNetwork() {
		// The field is cleared before the close, so this connection's reader finds a different
		// socket when it ends and stays silent.
		Socket mine = socket;
		if (mine != null) {
			// [D] goes to the peer before the socket closes.
			NetMessage.sendMessage("[D]", mine);
			socket = null;
			try {
				mine.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			battleView.addMessage("Left the network game.");
			enableOfflineMenus(true);
		}
	}
	
	// Command bar ////////////////////////////////////////////////////////////////////////////////
	
	void addCommands(JPanel panel) {
		// Viewer commands act on the viewer as a whole: stepping through units and showing the
		// waiting ones.
		viewerCommand(panel, InterfaceAssets.prevImage, "Previous unit", new Runnable() {
			public void run() {
				battleView.viewPlayer.prevUnit();
			}
		});
		viewerCommand(panel, InterfaceAssets.nextImage, "Next unit", new Runnable() {
			public void run() {
				battleView.viewPlayer.nextUnit();
			}
		});
		viewerCommand(panel, InterfaceAssets.alertImage, "Show waiting units", new Runnable() {
			public void run() {
				battleView.addAlerts();
			}
		});
		// Of the unit commands, the first three call the unit directly, the next five give a
		// standing order, and Patrol waits for a target hex.
		unitCommand(panel, InterfaceAssets.waitImage, "Wait", new Consumer<CustomUnit>() {
			public void accept(CustomUnit u) {
				u.waitHere(false);
			}
		});
		unitCommand(panel, InterfaceAssets.sleepImage, "Sleep", new Consumer<CustomUnit>() {
			public void accept(CustomUnit u) {
				u.sleep();
			}
		});
		unitCommand(panel, InterfaceAssets.unloadImage, "Unload", new Consumer<CustomUnit>() {
			public void accept(CustomUnit u) {
				u.unloadAll();
			}
		});
		unitCommand(panel, InterfaceAssets.boardImage, "Board", standing(Order.orderType.EMBARK));
		unitCommand(panel, InterfaceAssets.repairImage, "Repair", standing(Order.orderType.REPAIR));
		unitCommand(panel, InterfaceAssets.guardImage, "Guard", standing(Order.orderType.GARRISON));
		unitCommand(panel, InterfaceAssets.aggroImage, "Aggressive", standing(Order.orderType.ATTACK));
		unitCommand(panel, InterfaceAssets.exploreImage, "Explore", standing(Order.orderType.EXPLORE));
		// Patrol only stores a pending target; the next map click passes its hex to the unit as a
		// patrol order.
		unitCommand(panel, InterfaceAssets.patrolImage, "Patrol: then click a hex", new Consumer<CustomUnit>() {
			public void accept(final CustomUnit u) {
				battleView.pick = new Consumer<Hex>() {
					public void accept(Hex h) {
						u.addNewOrder(h, Order.orderType.PATROL);
					}
				};
			}
		});
		cityCommand(panel, InterfaceAssets.buildImage, "Build", new Consumer<City>() {
			public void accept(City c) {
				c.buildMenu();
			}
		});
		cityCommand(panel, InterfaceAssets.repeatImage, "Repeat builds", new Consumer<City>() {
			public void accept(City c) {
				c.repeating = !c.repeating;
			}
		});
		cityCommand(panel, InterfaceAssets.landRallyImage, "Land rally point: then click a hex", new Consumer<City>() {
			public void accept(final City c) {
				// Rally points, like patrol, take the next clicked hex, one each for land, sea and
				// air.
				battleView.pick = new Consumer<Hex>() {
					public void accept(Hex h) {
						c.landDest = h;
					}
				};
			}
		});
		cityCommand(panel, InterfaceAssets.seaRallyImage, "Sea rally point: then click a hex", new Consumer<City>() {
			public void accept(final City c) {
				battleView.pick = new Consumer<Hex>() {
					public void accept(Hex h) {
						c.seaDest = h;
					}
				};
			}
		});
		cityCommand(panel, InterfaceAssets.airRallyImage, "Air rally point: then click a hex", new Consumer<City>() {
			public void accept(final City c) {
				battleView.pick = new Consumer<Hex>() {
					public void accept(Hex h) {
						c.airDest = h;
					}
				};
			}
		});
		cityCommand(panel, InterfaceAssets.manualImage, "Manual or automatic builds", new Consumer<City>() {
			public void accept(City c) {
				// This toggles automatic building on the owner's whole brain, not only on this
				// city.
				c.owner.myBrain.autoBuild = !c.owner.myBrain.autoBuild;
			}
		});
		// The two beacon buttons differ only in which of the brain's two lists they change.
		beaconCommand(panel, InterfaceAssets.bBeaconImage, "Pickup beacon: then click a hex", true);
		beaconCommand(panel, InterfaceAssets.lBeaconImage, "Landing beacon: then click a hex", false);
	}
	
	CustomButton button(JPanel panel, BufferedImage icon, String tip) {
		// Every command button is 36 by 36 and starts disabled until updateButton sees this
		// screen's turn.
		CustomButton b = new CustomButton(icon, 36, 36, CustomUI.plainOut, CustomUI.plainIn, CustomUI.hilite);
		b.setToolTipText(tip);
		b.setEnabled(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				b.clickSound();
			}
		});
		panel.add(b);
		commandButtons.add(b);
		return b;
	}
	
	/**
	 * A unit command acts on the viewer's active unit.
	 */
	void unitCommand(JPanel panel, BufferedImage icon, String tip, final Consumer<CustomUnit> command) {
		button(panel, icon, tip).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The unit is taken on the event thread when clicked, not when the job runs, so
				// the command acts on the unit that was active then.
				final CustomUnit unit = battleView.viewPlayer == null ? null : battleView.viewPlayer.active;
				// The command is dropped unless it is this screen's turn and a unit is active.
				if (myTurn() && unit != null) {
					act(new Runnable() {
						public void run() {
							command.accept(unit);
						}
					});
				}
			}
		});
	}
	
	/**
	 * A standing order, which the unit starts to follow at once.
	 */
	Consumer<CustomUnit> standing(final Order.orderType order) {
		return new Consumer<CustomUnit>() {
			public void accept(CustomUnit unit) {
				// Standing orders are given a null hex, and followOrders has the unit act on the
				// order within the same action.
				unit.addNewOrder(null, order);
				unit.followOrders();
			}
		};
	}
	
	void viewerCommand(JPanel panel, BufferedImage icon, String tip, final Runnable command) {
		button(panel, icon, tip).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Viewer commands also run through act but need no unit.
				if (myTurn()) {
					act(command);
				}
			}
		});
	}
	
	/**
	 * A city command acts on the viewer's city at the focus hex.
	 */
	void cityCommand(JPanel panel, BufferedImage icon, String tip, final Consumer<City> command) {
		button(panel, icon, tip).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The focus hex is read once so the check and the job see the same hex; only the
				// viewer's own city passes.
				final Hex focus = battleView.focusHex;
				if (myTurn() && focus != null && focus.city != null && focus.city.owner == battleView.viewPlayer) {
					act(new Runnable() {
						public void run() {
							command.accept(focus.city);
						}
					});
				}
			}
		});
	}
	
	/**
	 * A beacon is set on the next hex clicked, or taken away when that hex has one.
	 */
	void beaconCommand(JPanel panel, BufferedImage icon, String tip, final boolean pickup) {
		button(panel, icon, tip).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The pending target is set straight on the event thread; the click that uses it
				// runs through act.
				if (myTurn()) {
					battleView.pick = new Consumer<Hex>() {
						public void accept(Hex h) {
							ArrayList<Hex> beacons = pickup ? battleView.viewPlayer.myBrain.pickup_beacons : battleView.viewPlayer.myBrain.land_beacons;
							// A hex already in the list is removed, otherwise it is added, so two
							// clicks on one hex set and then clear its beacon.
							if (!beacons.remove(h)) {
								beacons.add(h);
							}
						}
					};
				}
			}
		});
	}
	
	// Map view ///////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The map panel: flat-topped hexes, the x axis running down to the right and the y axis up to
	 * the right, drawn as the view player knows them.
	 */
	class BattleMap extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * A tile is 46 by 40 pixels and each step along either axis moves 35 pixels right, so
		 * neighbouring tiles overlap by 11 pixels.
		 */
		static final int TILE_W = 46, TILE_H = 40, STEP_X = 35;
		/**
		 * The player whose knowledge is drawn; read by the paint timer and changed from the game
		 * thread, hence volatile.
		 */
		volatile Player viewPlayer;
		/**
		 * Only used to size the detonation image.
		 */
		int hexSize = 40;
		boolean draggingMouse;
		volatile Hex focusHex, hoverHex;
		/**
		 * A pending target set by a command; the next map click hands it the hex and clears it.
		 */
		volatile Consumer<Hex> pick;
		/**
		 * Where on the screen the press happened and where the view stood then, so a drag scrolls
		 * by the mouse's travel.
		 */
		Point pressPoint, pressView;
		/**
		 * Set by the animations on the game thread and drawn by the paint timer; null means no
		 * animation is playing.
		 */
		volatile Hex captureHex, blastHex;
		volatile int captureFrame, blastRadius, captureFaction;
		volatile long alertUntil;
		/**
		 * Cursors keyed by their image, each built once.
		 */
		ConcurrentHashMap<BufferedImage, Cursor> cursors = new ConcurrentHashMap<BufferedImage, Cursor>();
		
		BattleMap() {
			setBackground(Color.BLACK);
			MouseAdapter mouse = new MouseAdapter() {
				// Screen coordinates are used because the panel itself moves under the mouse as it
				// scrolls.
				public void mousePressed(MouseEvent e) {
					pressPoint = e.getLocationOnScreen();
					pressView = viewport() == null ? null : viewport().getViewPosition();
					draggingMouse = false;
				}
				public void mouseDragged(MouseEvent e) {
					if (pressPoint == null || pressView == null) {
						return;
					}
					int dx = e.getLocationOnScreen().x - pressPoint.x, dy = e.getLocationOnScreen().y - pressPoint.y;
					// A drag begins after more than 6 pixels of travel, counted as |dx| + |dy|;
					// smaller wobbles still count as a click.
					if (draggingMouse || Math.abs(dx) + Math.abs(dy) > 6) {
						draggingMouse = true;
						// The view moves opposite to the mouse, so the map follows the pointer.
						scrollTo(pressView.x - dx, pressView.y - dy);
					}
				}
				public void mouseReleased(MouseEvent e) {
					boolean dragged = draggingMouse;
					draggingMouse = false;
					pressPoint = null;
					// A release that never became a drag is a click, with the right button passed
					// on.
					if (!dragged) {
						click(hexAt(e.getX(), e.getY()), SwingUtilities.isRightMouseButton(e));
					}
				}
				public void mouseMoved(MouseEvent e) {
					hoverHex = hexAt(e.getX(), e.getY());
					// The hover cursor is left alone while an action runs, which keeps the wait
					// cursor, and while editing.
					if (busy.get() == 0 && (myGame == null || !myGame.editMode)) {
						setCursor(cursorFor(hoverHex));
					}
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			// Repainting 20 times a second is what shows the animations, which only set fields and
			// sleep.
			new Timer(50, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repaint();
				}
			}).start();
		}
		
		JViewport viewport() {
			return getParent() instanceof JViewport ? (JViewport) getParent() : null;
		}
		
		/**
		 * Gives every hex its pixel centre and the panel the size of the whole map. Hexes of an
		 * earlier map are no longer focused.
		 */
		void layoutMap() {
			HexMap map = myGame.myMap;
			focusHex = hoverHex = null;
			for (int x = 0; x < map.width; x++) {
				for (int y = 0; y < map.height; y++) {
					// For a map 10 hexes tall, hex (0,0) centres at (23, 200), (1,0) at (58, 220),
					// down and right, and (0,1) at (58, 180), up and right.
					map.grid[x][y].setPixelCenter(TILE_W / 2 + (x + y) * STEP_X, TILE_H / 2 + (map.height - 1 + x - y) * TILE_H / 2);
				}
			}
			// The size reaches the far tile edges: the rightmost centre lies at TILE_W/2 +
			// (width+height-2)*STEP_X and the lowest at (width+height-1)*TILE_H/2, each plus half
			// a tile.
			setPreferredSize(new Dimension(TILE_W + (map.width + map.height - 2) * STEP_X, TILE_H * (map.width + map.height) / 2));
			// revalidate lets the scroll pane take up the new size.
			revalidate();
		}
		
		Hex hexAt(int px, int py) {
			Game game = myGame;
			if (game == null) {
				return null;
			}
			// The nearest centre wins, but only within 23 pixels (TILE_W/2, compared squared as
			// 529), so points off the map give null.
			Hex best = null;
			int bestDist = Integer.MAX_VALUE;
			for (Hex[] column : game.myMap.grid) {
				for (Hex h : column) {
					int d = (h.screenX - px) * (h.screenX - px) + (h.screenY - py) * (h.screenY - py);
					if (d < bestDist) {
						best = h;
						bestDist = d;
					}
				}
			}
			return bestDist <= TILE_W * TILE_W / 4 ? best : null;
		}
		
		void scrollTo(int x, int y) {
			JViewport vp = viewport();
			if (vp == null) {
				return;
			}
			// The position is clamped into the panel; when the panel is smaller than the view, the
			// upper bound goes negative and 0 wins.
			x = Math.max(0, Math.min(x, getWidth() - vp.getWidth()));
			y = Math.max(0, Math.min(y, getHeight() - vp.getHeight()));
			vp.setViewPosition(new Point(x, y));
		}
		
		void centerViewOnHex(final Hex hex) {
			if (hex == null) {
				return;
			}
			// The scroll goes through the event thread, since the game thread also calls this when
			// a turn starts.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JViewport vp = viewport();
					if (vp != null) {
						scrollTo(hex.screenX - vp.getWidth() / 2, hex.screenY - vp.getHeight() / 2);
					}
				}
			});
		}
		
		void setFocusHex(Hex hex) {
			// The field is set at once for painting; the info text follows on the event thread.
			focusHex = hex;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateInfo();
				}
			});
		}
		
		void deselect() {
			pick = null;
			hoverHex = null;
		}
		
		/**
		 * Only refreshes the info label, on the event thread.
		 */
		void updateCities() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateInfo();
				}
			});
		}
		
		void addAlerts() {
			// The off-screen waiting-unit markers show for three seconds from now.
			alertUntil = System.currentTimeMillis() + 3000;
		}
		
		void addMessage(final MessageEvent event, final boolean status) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Two status messages in a row leave a single entry, the newer one; anything
					// else is appended.
					if (status && statusShown && !messages.isEmpty()) {
						messages.set(messages.size() - 1, event);
					}
					else {
						messages.addElement(event);
					}
					statusShown = status;
					// The log scrolls to the newest entry.
					log.ensureIndexIsVisible(messages.size() - 1);
				}
			});
		}
		
		void addMessage(final String text) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Plain text is always appended and ends any run of status lines.
					messages.addElement(text);
					statusShown = false;
					log.ensureIndexIsVisible(messages.size() - 1);
				}
			});
		}
		
		/**
		 * Plays the capture strip on the hex, then leaves the city with its new owner's mask.
		 */
		void animateCapture(Hex hex, int faction) {
			// A faction past the seats is the neutral player.
			Player newOwner = faction < myGame.players.length ? myGame.players[faction] : myGame.neutralPlayer;
			// The strip plays only when the faction has capture images; its 13 frames of 60 ms
			// block the calling thread for about 0.8 s while the timer paints them.
			if (ImageAssets.captureAssets[faction][0] != null) {
				captureFaction = faction;
				captureHex = hex;
				for (captureFrame = 0; captureFrame < 13; captureFrame++) {
					pause(60);
				}
				// Clearing the hex ends the drawing.
				captureHex = null;
			}
			if (hex.city != null) {
				// The mask changes after the strip, so the old owner's city shows under it until
				// the end.
				hex.city.icon = newOwner.cityMask;
			}
		}
		
		/**
		 * Shows the blast over the radius around the epicentre, with its sound.
		 */
		void animateDetonation(Hex hex, int radius) {
			if (DisplaySettings.playSound) {
				AudioAssets.play(AudioAssets.detSound);
			}
			// The radius is set before the hex, since paint starts drawing the blast as soon as
			// blastHex is non-null.
			blastRadius = radius;
			blastHex = hex;
			// The blast stays up for one second of the timer's repaints.
			pause(1000);
			blastHex = null;
		}
		
		void pause(int ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers further up can still see it.
				Thread.currentThread().interrupt();
			}
		}
		
		/**
		 * The cursor made from the image, made once: the mouse asks for one at every move.
		 */
		Cursor cursor(BufferedImage image) {
			// A missing image gives the default cursor, as ConcurrentHashMap takes no null keys.
			if (image == null) {
				return Cursor.getDefaultCursor();
			}
			return cursors.computeIfAbsent(image, new Function<BufferedImage, Cursor>() {
				public Cursor apply(BufferedImage i) {
					// The hot spot is the image's centre.
					return Toolkit.getDefaultToolkit().createCustomCursor(i, new Point(i.getWidth() / 2, i.getHeight() / 2), "map");
				}
			});
		}
		
		/**
		 * What a click on the hex would do: select, move, attack, bombard, patrol, or nothing.
		 */
		Cursor cursorFor(Hex hex) {
			if (hex == null || !myTurn()) {
				return Cursor.getDefaultCursor();
			}
			// Any pending target, whether patrol, rally point or beacon, shows the patrol cursor.
			if (pick != null) {
				return cursor(InterfaceAssets.patrolCursor);
			}
			CustomUnit unit = viewPlayer.active;
			boolean own = !hex.unitList.isEmpty() && hex.unitList.get(0).owner == viewPlayer;
			// With no active unit able to move elsewhere, only selection is offered, on the
			// viewer's own stack or city.
			if (unit == null || unit.location == null || unit.location == hex || unit.moves <= 0) {
				return own || (hex.city != null && hex.city.owner == viewPlayer) ? cursor(InterfaceAssets.selectCursor) : Cursor.getDefaultCursor();
			}
			// The top unit of another team, or a standing structure of another team, makes the hex
			// an enemy one.
			boolean enemy = (!hex.unitList.isEmpty() && hex.unitList.get(0).owner.teamID != viewPlayer.teamID)
					|| (hex.structure != null && hex.structure.str > 0 && hex.structure.owner.teamID != viewPlayer.teamID);
			// Enemies count only on hexes seen now: an adjacent one takes the attack cursor, one
			// within a ranged unit's reach the bombard cursor.
			if (enemy && viewPlayer.myView[hex.x][hex.y].charAt(0) == 'v') {
				if (hex.isAdjacent(unit.location)) {
					return cursor(InterfaceAssets.attackCursor);
				}
				if (unit.range > 1 && unit.location.getDirectDistance(hex) <= unit.range) {
					return cursor(InterfaceAssets.bombardCursor);
				}
			}
			// Any other hex shows the move cursor when the unit can go there or the hex is
			// unexplored, else the no-go cursor.
			return cursor(unit.navigable(hex) || viewPlayer.myView[hex.x][hex.y].charAt(1) == 'X' ? InterfaceAssets.moveCursor : InterfaceAssets.noCursor);
		}
		
		/**
		 * A click: in the editor it edits the hex. Otherwise a pending target (patrol, rally point,
		 * beacon) takes it; the active unit is ordered there; or one of the viewer's units is
		 * selected; or the viewer's city opens its build window. The right button selects and opens
		 * without ordering.
		 */
		void click(final Hex hex, boolean right) {
			if (hex == null || myGame == null) {
				return;
			}
			// In the editor every click goes to the edit window, whoever's turn it is.
			if (myGame.editMode && myGame.editScreen != null) {
				myGame.editScreen.handleHexClick(hex, right);
				return;
			}
			// The focus moves on every click, also off this screen's turn, so any hex can be
			// inspected.
			setFocusHex(hex);
			if (!myTurn() || busy.get() > 0) {
				return;
			}
			// The pending target is taken and cleared before queuing, so it is used exactly once.
			final Consumer<Hex> target = pick;
			pick = null;
			final CustomUnit unit = viewPlayer.active;
			// The stack is copied on the event thread at the click, before the game thread can
			// change it.
			final ArrayList<CustomUnit> stack = new ArrayList<CustomUnit>(hex.unitList);
			// Cases in order: a pending target, then an order for a movable active unit (left
			// button only), then unit selection, then the city's build window.
			if (target != null) {
				act(new Runnable() {
					public void run() {
						target.accept(hex);
					}
				});
			}
			else if (!right && unit != null && unit.location != null && unit.location != hex && unit.moves > 0) {
				act(new Runnable() {
					public void run() {
						Order.processOrder(unit, hex);
					}
				});
			}
			else if (!stack.isEmpty() && stack.get(0).owner == viewPlayer && !(right && hex.city != null)) {
				// Clicking the stack of the active unit again selects the next unit in it; the active
				// unit goes to the bottom first, as activate swaps the chosen one to the top.
				final int next = (stack.indexOf(unit) + 1) % stack.size();
				act(new Runnable() {
					public void run() {
						if (hex.unitList.remove(unit)) {
							hex.unitList.add(unit);
						}
						stack.get(next).activate(false, false, false);
					}
				});
			}
			else if (hex.city != null && hex.city.owner == viewPlayer) {
				act(new Runnable() {
					public void run() {
						hex.city.buildMenu();
					}
				});
			}
		}
		
		/**
		 * The focus hex's city and the selected unit when it stands there, else the top unit, as
		 * text beside the map.
		 */
		void updateInfo() {
			Hex hex = focusHex;
			String text = "";
			// Nothing is shown for an unexplored hex or without a viewer.
			if (hex != null && viewPlayer != null && viewPlayer.myView[hex.x][hex.y].charAt(1) != 'X') {
				text = "(" + hex + ")";
				if (hex.city != null) {
					text += "\n" + (hex.city.owner == viewPlayer ? hex.city.verboseString() : hex.city.name);
				}
				// The viewer's active unit wins when it stands here; otherwise only a unit the
				// viewer may see is shown.
				CustomUnit unit = viewPlayer.active != null && viewPlayer.active.location == hex ? viewPlayer.active : visibleUnit(hex);
				if (unit != null) {
					// Full details are added only for the viewer's own units.
					text += "\n" + unit + (unit.owner == viewPlayer ? "\n" + unit.verboseString() : "");
				}
			}
			// & and < are escaped before the newlines become <br>, so names with those characters
			// don't break the HTML.
			infoLabel.setText("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
		}
		
		BufferedImage backdrop() {
			Hex hex = focusHex;
			// No focus or an unexplored hex gives the unexplored backdrop; after that come city
			// (port or land), water, mountain, forest, river and plain land, in that order.
			if (hex == null || viewPlayer == null || viewPlayer.myView[hex.x][hex.y].charAt(1) == 'X') {
				return InterfaceAssets.unexpBack;
			}
			if (hex.city != null) {
				return hex.city.isPort ? InterfaceAssets.portBack : InterfaceAssets.landBack;
			}
			if (hex.elev == Hex.elevation.WATER) {
				return InterfaceAssets.seaBack;
			}
			if (hex.elev == Hex.elevation.MTN) {
				return InterfaceAssets.mtnBack;
			}
			return hex.hasForest ? InterfaceAssets.forestBack : hex.hasRiver ? InterfaceAssets.riverBack : InterfaceAssets.landBack;
		}
		
		/**
		 * The top unit of a hex the viewer sees now, unless it is an enemy hidden by stealth or
		 * forest with none of the viewer's detectors next to it.
		 */
		CustomUnit visibleUnit(Hex hex) {
			ArrayList<CustomUnit> stack = hex.unitList;
			if (stack.isEmpty() || viewPlayer.myView[hex.x][hex.y].charAt(0) != 'v') {
				return null;
			}
			CustomUnit unit;
			// The game thread may empty the stack between the check and the get; this catch turns
			// that into null.
			try {
				unit = stack.get(0);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
			// Units of the viewer's team are always shown, a neutral viewer sees all, and enemies
			// without stealth outside forest are shown; only the rest need a detector.
			if (unit.owner.teamID == viewPlayer.teamID || viewPlayer == myGame.neutralPlayer || !(unit.stealth || (hex.hasForest && unit.baseType == CustomUnit.LAND))) {
				return unit;
			}
			for (Hex near : hex.getNeighbors()) {
				// Neighbour stacks are copied before iterating, since the game thread may change
				// them.
				for (CustomUnit u : new ArrayList<CustomUnit>(near.unitList)) {
					if (u.owner == viewPlayer && u.detector) {
						return unit;
					}
				}
			}
			return null;
		}
		
		void draw(Graphics g, Image image, int x, int y) {
			if (image != null) {
				// Images are drawn centred on the point.
				g.drawImage(image, x - image.getWidth(null) / 2, y - image.getHeight(null) / 2, null);
			}
		}
		
		void draw(Graphics g, ImageIcon icon, Hex hex) {
			if (icon != null) {
				draw(g, icon.getImage(), hex.screenX, hex.screenY);
			}
		}
		
		BufferedImage phase(BufferedImage[] frames, BufferedImage still, Hex hex) {
			// Four frames cycle by the hex's blowing counter; a negative counter, or no frames,
			// gives the still image.
			return hex.blowing >= 0 && frames != null ? frames[hex.blowing % 4] : still;
		}
		
		// Numeric keypad directions of the six neighbours, by axial step (dx, dy).
		final int[][] DIRS = {{-1, 0, 7}, {-1, 1, 8}, {0, 1, 9}, {0, -1, 1}, {1, -1, 2}, {1, 0, 3}};
		
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			Graphics2D g = (Graphics2D) graphics;
			Game game = myGame;
			Player viewer = viewPlayer;
			// Nothing is drawn without a game, a viewer of this game or loaded images, or while a
			// hot-seat handover hides the map; only the no-game case shows the splash, centred in
			// the visible part.
			if (game == null || viewer == null || viewer.myGame != game || game.hideScreen || ImageAssets.seaImage == null) {
				if (InterfaceAssets.splashScreen != null && game == null) {
					Rectangle r = getVisibleRect();
					draw(g, InterfaceAssets.splashScreen, r.x + r.width / 2, r.y + r.height / 2);
				}
				return;
			}
			g.setFont(pixFont);
			// A rectangle two tiles wide and high around each centre is tested against the clip,
			// and hexes outside it are skipped.
			Rectangle clip = g.getClipBounds();
			HexMap map = game.myMap;
			Hex[][] grid = map.grid;
			// shown collects the drawn hexes so units, cities and names are drawn afterwards, over
			// all the terrain.
			ArrayList<Hex> shown = new ArrayList<Hex>();
			for (int x = 0; x < map.width; x++) {
				for (int y = 0; y < map.height; y++) {
					Hex h = grid[x][y];
					if (clip != null && !clip.intersects(h.screenX - TILE_W, h.screenY - TILE_H, 2 * TILE_W, 2 * TILE_H)) {
						continue;
					}
					String seen = viewer.myView[x][y];
					// Unexplored hexes stay black.
					if (seen.charAt(1) == 'X') {
						continue;
					}
					shown.add(h);
					// A hex seen now uses its real elevation, turned into L, W or M by its
					// ordinal; otherwise the remembered letter at index 2 of the view code is
					// drawn.
					char terrain = seen.charAt(0) == 'v' ? "LWM".charAt(h.elev.ordinal()) : seen.charAt(2);
					if (terrain == 'W') {
						draw(g, phase(ImageAssets.seaAnim, ImageAssets.seaImage, h), h.screenX, h.screenY);
					}
					else if (terrain == 'M') {
						draw(g, ImageAssets.mtnImage, h.screenX, h.screenY);
					}
					else {
						draw(g, h.hasForest ? ImageAssets.forestImage : ImageAssets.landImage, h.screenX, h.screenY);
					}
					// Edges are drawn toward each neighbour inside the map: shore on water next to
					// non-water, coast on land next to water, and a river segment toward a river
					// or water neighbour.
					for (int[] d : DIRS) {
						int nx = x + d[0], ny = y + d[1];
						if (nx < 0 || ny < 0 || nx >= map.width || ny >= map.height) {
							continue;
						}
						Hex n = grid[nx][ny];
						if (terrain == 'W' && n.elev != Hex.elevation.WATER) {
							draw(g, ImageAssets.shoreImage[d[2]], h.screenX, h.screenY);
						}
						else if (terrain != 'W' && n.elev == Hex.elevation.WATER) {
							draw(g, ImageAssets.coastImage[d[2]], h.screenX, h.screenY);
						}
						if (h.hasRiver && terrain == 'L' && (n.hasRiver || n.elev == Hex.elevation.WATER)) {
							draw(g, ImageAssets.riverAnim[d[2]][Math.max(0, h.blowing) % 4], h.screenX, h.screenY);
						}
					}
					// A remembered city owner is read from the view code: with 'c' at index 3, the
					// number runs from index 4 up to the first 'u'; -1 means none.
					int cityOwner = seen.length() > 4 && seen.charAt(3) == 'c' ? Integer.parseInt(seen.substring(4, seen.indexOf('u'))) : -1;
					// A hex seen now shows the city's current mask, neutral when it has none; a
					// remembered one shows the mask of its remembered owner.
					if (seen.charAt(0) == 'v' && h.city != null) {
						draw(g, h.city.icon != null ? h.city.icon : game.neutralPlayer.cityMask, h);
					}
					else if (cityOwner >= 0 && h.city != null) {
						draw(g, cityOwner < game.players.length ? game.players[cityOwner].cityMask : game.neutralPlayer.cityMask, h);
					}
					if (h.structure != null && h.structure.str > 0 && seen.charAt(0) == 'v') {
						draw(g, h.structure.icon, h);
					}
					// Hexes not seen now get the fog overlay.
					if (seen.charAt(0) == 'n') {
						draw(g, ImageAssets.fogIcon, h);
					}
				}
			}
			for (Hex h : shown) {
				CustomUnit unit = visibleUnit(h);
				if (unit == null || unit.icon == null) {
					continue;
				}
				// Units are drawn at their own screen position, not at the hex centre.
				draw(g, unit.icon.getImage(), unit.screenX, unit.screenY);
				// Ranks above 3 use the third badge, so rank 5 draws rankAssets[2].
				if (unit.rank > 0 && InterfaceAssets.rankAssets[Math.min(unit.rank, 3) - 1] != null) {
					g.drawImage(InterfaceAssets.rankAssets[Math.min(unit.rank, 3) - 1], unit.screenX - 14, unit.screenY - 16, null);
				}
				if (DisplaySettings.showOrderCodes && unit.owner == viewer && !unit.standingOrders.isEmpty()) {
					drawBorderedString(unit.standingOrders.get(0).getCode(), unit.screenX + 6, unit.screenY + 14, Color.WHITE, Color.BLACK, g);
				}
				// Stacks of two or more show their size in yellow.
				if (h.unitList.size() > 1) {
					drawBorderedString("" + h.unitList.size(), unit.screenX + 8, unit.screenY - 6, Color.YELLOW, Color.BLACK, g);
				}
			}
			for (Hex h : shown) {
				if (h.city == null) {
					continue;
				}
				City city = h.city;
				if (DisplaySettings.showCityPoints && city.owner == viewer) {
					g.setColor(new Color(255, 255, 255, 120));
					// Each rally path is drawn from the city through the path's elements, from
					// last to first.
					for (ArrayList<Hex> path : Arrays.asList(city.landPath, city.seaPath, city.airPath)) {
						Hex last = h;
						for (int i = path == null ? 0 : path.size() - 1; path != null && i >= 0; i--) {
							g.drawLine(last.screenX, last.screenY, path.get(i).screenX, path.get(i).screenY);
							last = path.get(i);
						}
					}
				}
				if (DisplaySettings.showCityNames && city.name != null) {
					// Names are centred under the tile.
					int w = g.getFontMetrics().stringWidth(city.name);
					drawBorderedString(city.name, h.screenX - w / 2, h.screenY + TILE_H / 2 + 2, Color.WHITE, Color.BLACK, g);
				}
			}
			// Beacons are drawn only for a viewer in a seat, from copies of the brain's lists.
			if (viewer.factionID < game.players.length && ImageAssets.beaconAsset != null) {
				for (Hex h : new ArrayList<Hex>(viewer.myBrain.pickup_beacons)) {
					draw(g, ImageAssets.beaconAsset[viewer.factionID][0], h);
				}
				for (Hex h : new ArrayList<Hex>(viewer.myBrain.land_beacons)) {
					draw(g, ImageAssets.beaconAsset[viewer.factionID][1], h);
				}
			}
			if (hoverHex != null) {
				draw(g, ImageAssets.whiteHilite, hoverHex);
			}
			if (focusHex != null) {
				draw(g, ImageAssets.fullHilite, focusHex);
			}
			// The active unit's hex is marked only on the viewer's own turn.
			if (viewer.active != null && viewer.active.location != null && viewer == game.activePlayer) {
				draw(g, ImageAssets.whiteHilite, viewer.active.location);
			}
			Hex capture = captureHex;
			if (capture != null) {
				// The frame is clamped to 12, the last of the 13.
				draw(g, ImageAssets.captureAssets[captureFaction][Math.min(captureFrame, 12)], capture);
			}
			Hex blast = blastHex;
			if (blast != null && ImageAssets.detonationAsset != null) {
				// The blast square is (2r+1) times hexSize wide, so radius 2 gives 200 pixels,
				// drawn at 80 % opacity.
				int size = (2 * blastRadius + 1) * hexSize;
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
				g.drawImage(ImageAssets.detonationAsset.getImage(), blast.screenX - size / 2, blast.screenY - size / 2, size, size, null);
				// The composite is reset so later drawing is opaque again.
				g.setComposite(AlphaComposite.SrcOver);
			}
			Rectangle seen = getVisibleRect();
			// The day and active-player label stays at the top left of the visible part.
			drawBorderedString("Day " + game.days + ": " + game.activePlayer.name, seen.x + 6, seen.y + 16, Color.WHITE, Color.BLACK, g);
			// Markers show for three seconds after the alert command, or always on the viewer's
			// turn when Always Show Offscreen Waiting Units is on.
			if ((System.currentTimeMillis() < alertUntil || DisplaySettings.alwaysAlert && viewer == game.activePlayer) && InterfaceAssets.alertAsset != null) {
				// Waiting units off the screen show at its nearest edge.
				int half = InterfaceAssets.alertAsset.getWidth() / 2;
				for (CustomUnit u : new ArrayList<CustomUnit>(game.activePlayer.unitsAwaitingOrders)) {
					// Each marker is clamped half its width inside the visible edges: a unit far
					// to the right shows at the right edge, at its own height when that height is
					// on screen.
					int ax = Math.max(seen.x + half, Math.min(u.screenX, seen.x + seen.width - half));
					int ay = Math.max(seen.y + half, Math.min(u.screenY - TILE_H / 2, seen.y + seen.height - half));
					draw(g, InterfaceAssets.alertAsset, ax, ay);
				}
			}
		}
	}
}

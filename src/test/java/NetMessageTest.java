/*
 * Tests NetMessage's server and client handlers over one loopback socket pair that is opened once
 * for the whole class. The program under test writes through master.socket, and each test reads
 * what reached the other end, line by line, through peer. Setup loads the assets, builds a host
 * lobby window with its sums computed, and builds a two-player networked game whose players both
 * write to that socket. All tests share this static state, so the readiness tests send their
 * toggle twice, and each test reads only the replies it caused.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The protocol handlers against a real loopback connection; peer reads what they send.
 */
class NetMessageTest {
	static MainProgram master;
	/**
	 * The accepted end of the loopback pair, which stands in for the remote side.
	 */
	static Socket other;
	static BufferedReader peer;

	@BeforeAll
	static void connect() throws Exception {
		InterfaceAssets.loadAssets();
		master = new MainProgram();
		// Port 0 lets the system pick a free port. Closing the server socket after accept leaves
		// both connected sockets open.
		try (ServerSocket server = new ServerSocket(0)) {
			master.socket = new Socket("127.0.0.1", server.getLocalPort());
			other = server.accept();
		}
		// With a five-second read timeout, peer.readLine throws when a handler sends nothing,
		// instead of hanging the run.
		other.setSoTimeout(5000);
		peer = new BufferedReader(new InputStreamReader(other.getInputStream()));
		master.netWin = new NetGenWindow(new SingleGameOptions(), true, master.socket);
		// The "[n]k" tests compare against the mapSums and setSums of this window, so they must be
		// filled before any message is handled.
		master.netWin.calcMapSums();
		master.myGame = new Game(Game.gameMode.NETPVP, 0);
		master.myGame.myOptions = new SingleGameOptions();
		for (int i = 0; i < 2; i++) {
			// Both players share master.socket, so anything either one sends ends up on peer.
			master.myGame.players[i] = new Player("P" + i, i, i, master.myGame, master.battleView, true, "Standard", master.socket, null, 0);
		}
	}

	/**
	 * Loads the first unit of the Standard set from the working directory and appends it to its
	 * owner's unitList. Messages address units by their position in that list, and the lists keep
	 * units from earlier tests, so callers look positions up with indexOf.
	 */
	static CustomUnit unit(int player, int x, int y) throws Exception {
		CustomUnit u = new CustomUnit(new BufferedReader(new FileReader(System.getProperty("user.dir") + "/data/Units/Standard/0.unt")));
		u.owner = master.myGame.players[player];
		u.factionID = player;
		u.location = master.myGame.myMap.grid[x][y];
		u.owner.unitList.add(u);
		return u;
	}

	@Test
	void mismatchedSumsGetTheTransferPrompt() throws Exception {
		// A "[n]k" message whose sums differ from the host's is answered with the transfer prompt
		// "[n]x".
		NetMessage.processMessageServer("[n]kwrong", master);
		assertEquals("[n]x", peer.readLine());
	}

	@Test
	void matchingSumsGetNoReply() throws Exception {
		// The message is "[n]k", then the concatenated map sums, then "*", then the concatenated
		// set sums. No reply is expected, so the "[z]" probe follows: if the sums had drawn
		// "[n]x", that line would be read instead of "[Z]".
		NetMessage.processMessageServer("[n]k" + String.join("", master.netWin.mapSums) + "*" + String.join("", master.netWin.setSums), master);
		NetMessage.processMessageServer("[z]", master);
		assertEquals("[Z]", peer.readLine());
	}

	@Test
	void yesToThePromptRequestsASet() throws Exception {
		// The client handler shows a modal prompt that blocks until it is answered, so it runs on
		// its own thread.
		new Thread(() -> NetMessage.processMessageClient("[n]x", master)).start();
		boolean answered = false;
		while (!answered) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				// Polls every 100 ms for a showing dialog whose first content component is an
				// option pane.
				if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
					// After the pane's own reset of its value when shown
					Thread.sleep(500);
					// The value is set on the event thread. A JOptionPane closes its dialog when
					// its value is set, so the blocked handler then carries on with YES.
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
					answered = true;
				}
			}
		}
		// A yes answer requests a set with "[n]T" followed by the index selected in the second
		// player's set combo.
		assertEquals("[n]T" + master.netWin.pSetCombo[1].getSelectedIndex(), peer.readLine());
	}

	@Test
	void readyTogglesMapControlsOnceAndNotTheHostsName() throws Exception {
		NetGenWindow lobby = master.netWin;
		// The current states are recorded so that the test holds whatever earlier tests left
		// behind.
		boolean size = lobby.sizeCombo.isEnabled(), climate = lobby.climateCombo.isEnabled(), shuffle = lobby.randomStart.isEnabled();
		boolean name = lobby.pName[0].isEnabled();
		NetMessage.processMessageServer("[n]r", master);
		assertEquals(!size, lobby.sizeCombo.isEnabled());
		assertEquals(!climate, lobby.climateCombo.isEnabled());
		assertEquals(!shuffle, lobby.randomStart.isEnabled());
		assertEquals(name, lobby.pName[0].isEnabled());
		// The second ready restores the lobby for the tests that follow.
		NetMessage.processMessageServer("[n]r", master);
	}

	@Test
	void lobbyReadyLocksOnlyTheHostPairsStayInStepAndTheClientListsTheHostsSets() throws Exception {
		// The client window writes to the other end of the pair. The client handler acts on
		// whichever window master.netWin holds, which is why master.netWin is swapped below.
		NetGenWindow host = master.netWin, client = new NetGenWindow(new SingleGameOptions(), false, other);
		NetMessage.processMessageServer("[n]r", master);
		// Joining the three states into one string makes a single assert report all of them.
		assertEquals("false false true", host.pSetCombo[0].isEnabled() + " " + host.pSetCombo[1].isEnabled() + " " + host.btnOK.isEnabled());
		NetMessage.processMessageServer("[n]r", master);
		assertEquals("true false false", host.pSetCombo[0].isEnabled() + " " + host.pSetCombo[1].isEnabled() + " " + host.btnOK.isEnabled());
		// Industrious then Inefficient clicked on the host; the client's Durable then Fragile reach the host
		host.buildBonusBox[0].doClick();
		host.buildMalusBox[0].doClick();
		NetMessage.processMessageServer("[n]o110", master);
		NetMessage.processMessageServer("[n]o111", master);
		master.netWin = client;
		// The two lines the host's clicks wrote are fed to the client handler, which keeps the two
		// windows' boxes in step.
		NetMessage.processMessageClient(peer.readLine(), master);
		NetMessage.processMessageClient(peer.readLine(), master);
		// The host has one set more than the client
		NetMessage.processMessageClient("[n]k*" + String.join("", host.setSums) + ",Extra:1", master);
		master.netWin = host;
		assertEquals("false true false true", host.buildBonusBox[0].isSelected() + " " + host.buildMalusBox[0].isSelected() + " " + host.strBonusBox[1].isSelected() + " " + host.strMalusBox[1].isSelected());
		assertEquals(host.buildBonusBox[0].isSelected() + " " + host.buildMalusBox[0].isSelected(), client.buildBonusBox[0].isSelected() + " " + client.buildMalusBox[0].isSelected());
		int last = client.pSetCombo[1].getItemCount() - 1;
		// The last entry, "Extra", exists only in the host's list. Rendering it must not throw.
		client.pSetCombo[1].getRenderer().getListCellRendererComponent(new JList<String>(), "Extra", last, false, false);
		// Disposes on the event thread and waits, so the window is gone before the next test.
		SwingUtilities.invokeAndWait(client::dispose);
	}

	@Test
	void receivedSetFilesAreWrittenOnlyInsideTheUnitsFolder() throws Exception {
		String dir = System.getProperty("user.dir");
		File set = new File(dir + "/data/Units/Received"), unit = new File(set, "0.unt");
		File outside = new File(dir + "/target/Received.unt"), outsideDir = new File(dir + "/target/Received");
		Socket own = master.socket;
		// A connection of its own, which no lobby has written to
		try (ServerSocket server = new ServerSocket(0); Socket joined = new Socket("127.0.0.1", server.getLocalPort()); Socket host = server.accept()) {
			master.socket = joined;
			host.setSoTimeout(5000);
			BufferedReader acks = new BufferedReader(new InputStreamReader(host.getInputStream()));
			// "[n]p" names a folder under the working directory. "[n]T<path>,<length>" announces a
			// file whose body of that many bytes follows on the raw stream, so the four bytes are
			// written before the header is handled.
			NetMessage.processMessageClient("[n]p/data/Units/Received", master);
			host.getOutputStream().write("unit".getBytes());
			NetMessage.processMessageClient("[n]T/data/Units/Received/0.unt,4", master);
			assertEquals("[n]x", acks.readLine());
			assertEquals("unit", Files.readString(unit.toPath()));
			// The same transfer with parent parts in its paths
			NetMessage.processMessageClient("[n]p/data/Units/../../target/Received", master);
			host.getOutputStream().write("path".getBytes());
			NetMessage.processMessageClient("[n]T/data/Units/../../target/Received.unt,4", master);
			assertFalse(outsideDir.exists());
			assertFalse(outside.exists());
		} finally {
			// Restores the shared socket and removes anything that was written, so reruns start
			// clean. File.delete only returns false for a missing file.
			master.socket = own;
			unit.delete();
			set.delete();
			outside.delete();
			outsideDir.delete();
		}
	}

	@Test
	void clientPromotesByOneRank() throws Exception {
		CustomUnit u = unit(0, 1, 1);
		// The unit is addressed by owner index and by its index in that owner's unitList.
		NetMessage.processMessageClient("[p]0," + master.myGame.players[0].unitList.indexOf(u) + ",2,1", master);
		assertEquals(1, u.rank);
	}

	@Test
	void damageIsAppliedOnBothSides() throws Exception {
		// Equal x + y, so that neither unit turns to face the other
		CustomUnit hit = unit(0, 2, 1), foe = unit(1, 1, 2);
		hit.str = 10;
		// The fields are the player, the index of the hit unit, the index of the foe, and the
		// damage. Both handlers apply the damage of 3, so strength goes 10 − 3 − 3 = 4.
		String msg = "[d]0," + master.myGame.players[0].unitList.indexOf(hit) + "," + master.myGame.players[1].unitList.indexOf(foe) + ",3";
		NetMessage.processMessageServer(msg, master);
		NetMessage.processMessageClient(msg, master);
		assertEquals(4, hit.str);
	}
}

/*
 * Runs a real host MainProgram against the test, which plays the client by reading and writing raw
 * bytes on a loopback socket. line() reads one byte at a time, so the same stream can switch to
 * file bodies and serialized objects without a buffering reader taking bytes ahead. The main test
 * walks through the lobby sums exchange, a full unit-set transfer, game start with a serialized
 * Game, one move, the turn hand-over and a disconnect. Two further tests cover a listen dialog
 * whose client connected early, and a client MainProgram that takes the host's game but refuses an
 * object of another class.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A host MainProgram against the test acting as the client over loopback, speaking the line
 * protocol on a raw stream.
 */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NetworkGameTest {
	InputStream in;
	OutputStream out;

	String line() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The line ends at '\n' and carriage returns are dropped, so CRLF and LF lines read the
		// same. End of stream throws rather than returning a partial line.
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				throw new EOFException();
			if (c != '\r')
				b.write(c);
		}
		// Decodes with the platform's default charset.
		return b.toString();
	}

	/**
	 * The next line that starts with prefix; lines before it are skipped.
	 */
	String expect(String prefix) throws IOException {
		String s;
		while (!(s = line()).startsWith(prefix));
		return s;
	}

	void send(String s) throws IOException {
		out.write((s + "\n").getBytes());
		out.flush();
	}

	/**
	 * Polls up to 200 times at 100 ms, about 20 seconds. The final assert re-checks once, so a
	 * timeout fails the test.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	@Test
	void hostPlaysLobbySetTransferGameMoveTurnAndDisconnect() throws Exception {
		PlayTest.game();
		MainProgram host = new MainProgram();
		host.frame.setVisible(true);
		// A backlog of one on loopback holds the client's connection until accept is called.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			host.socket = server.accept();
			// A missing line fails after 30 seconds instead of blocking until the class timeout.
			client.setSoTimeout(30000);
			in = client.getInputStream();
			out = client.getOutputStream();
			host.startReader(true);
			host.netWin = new NetGenWindow(new SingleGameOptions(), true, host.socket);

			// The reply lists the map sums, then "*", then the set sums, and the Standard set must
			// appear as one of its "Name:" entries.
			send("[n]m");
			String sums = line();
			assertEquals("[n]k" + String.join("", host.netWin.mapSums) + "*" + String.join("", host.netWin.setSums), sums);
			assertTrue(sums.contains("*Standard:"));

			// The set is requested by its index in unitSetOptions.
			send("[n]T" + Arrays.asList(host.netWin.unitSetOptions).indexOf("Standard"));
			File set = new File(System.getProperty("user.dir") + "/data/Units/Standard");
			assertEquals("[n]p/data/Units/Standard", line());
			long files;
			try (var walk = Files.walk(set.toPath())) {
				files = walk.filter(Files::isRegularFile).count();
			}
			// The host sends "[n]p" folder lines and "[n]T<path>,<size>" headers, each header
			// followed by size raw bytes. The loop counts headers until it has seen every regular
			// file under the set folder, and compares each body with the file on disk. Any other
			// line must name a subfolder of the set.
			for (int n = 0; n < files;) {
				String s = line();
				if (s.startsWith("[n]T")) {
					String path = s.substring(4, s.lastIndexOf(','));
					byte[] body = in.readNBytes(Integer.parseInt(s.substring(s.lastIndexOf(',') + 1)));
					assertArrayEquals(Files.readAllBytes(new File(System.getProperty("user.dir") + path).toPath()), body, path);
					n++;
				}
				else
					assertTrue(s.startsWith("[n]p/data/Units/Standard/"), s);
			}
			host.netWin.dispose();
			host.netWin = null;

			SingleGameOptions o = PlayTest.options(Game.gameMode.NETPVP);
			o.isHuman[1] = true;
			host.startGame(o);
			expect("[g]");
			// After "[g]" the stream carries a serialized Game. line() stopped right after the
			// newline, so the object stream can be opened directly on the raw stream.
			Game copy = (Game) new ObjectInputStream(in).readObject();
			assertEquals("Bob", copy.players[1].name);
			assertEquals(Game.gameMode.NETPVP, copy.gameType);
			expect("[n]j");
			PlayTest.done(PlayTest.shown(CityWindow.class).btnOk);
			PlayTest.idle(host);

			Game g = host.myGame;
			Player mine = g.players[1];
			// Takes the last neighbour of player 1's first city that has no city and no units, and
			// forces it to land.
			Hex base = mine.cityList.get(0).location, to = null;
			for (Hex h : base.getNeighbors())
				if (h.city == null && h.unitList.isEmpty())
					to = h;
			to.elev = Hex.elevation.LAND;
			CustomUnit u = new CustomUnit(0, mine, base, false);
			mine.unitList.add(u);
			base.unitList.add(u);
			g.players[0].myBrain.autoBuild = true;
			SwingUtilities.invokeAndWait(host::pressEndTurn);
			// The host sends "[t]" when the turn passes to the remote player, and then keeps its
			// own End Turn disabled.
			expect("[t]");
			PlayTest.idle(host);
			assertSame(mine, g.activePlayer);
			assertFalse(host.turnButton.isEnabled());

			// The move message is player, unit index, then the target x and y.
			send("[m]1," + mine.unitList.indexOf(u) + "," + to.x + "," + to.y);
			final Hex dest = to;
			await(() -> u.location == dest);

			// Ending the remote turn returns play to player 0 and starts day 2.
			send("[t]");
			await(() -> g.activePlayer == g.players[0] && host.turnButton.isEnabled());
			assertEquals(2, g.days);

			// "[D]" disconnects, and the host then clears its socket.
			send("[D]");
			await(() -> host.socket == null);
		}
	}

	@Test
	void listeningDialogClosesForAClientThatConnectedBeforeItShowed() throws Exception {
		MainProgram host = new MainProgram();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			host.server = server;
			// The client is already connected before the dialog is built or shown.
			ListenDialog dialog = new ListenDialog(host);
			Thread.sleep(1000);
			// The dialog is shown on a thread of its own, joined for ten seconds, in case showing
			// it blocks. The thread having ended means the dialog closed by itself.
			Thread shows = new Thread(() -> dialog.setVisible(true));
			shows.start();
			shows.join(10000);
			boolean closed = !shows.isAlive();
			SwingUtilities.invokeAndWait(dialog::dispose);
			assertTrue(closed);
			assertTrue(host.socket.isConnected() && !host.socket.isClosed());
			host.socket.close();
		}
	}

	@Test
	void clientStartsTheHostsGameButRefusesAnotherClass() throws Exception {
		TestGames other = PlayTest.game();
		MainProgram host = new MainProgram(), client = new MainProgram();
		host.frame.setVisible(true);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket joined = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			client.socket = joined;
			client.startReader(false);
			SingleGameOptions o = PlayTest.options(Game.gameMode.NETPVP);
			o.isHuman[1] = true;
			host.startGame(o);
			PlayTest.done(PlayTest.shown(CityWindow.class).btnOk);
			PlayTest.idle(host);
			// Sent once the host's turn has begun, so that the two sides don't load the assets at once
			host.socket = server.accept();
			// The game is sent only after both the accept and the host's first turn.
			host.sendGame();
			await(() -> client.myGame != null && client.turnButton.getText().equals("Waiting..."));
			Game game = client.myGame;
			assertEquals("Bob", game.players[1].name);
			assertEquals(host.myGame.myMap.width, game.myMap.width);

			// A game of a class the host's game never holds
			NetMessage.sendMessage("[g]", host.socket);
			ObjectOutputStream data = new ObjectOutputStream(host.socket.getOutputStream());
			data.writeObject(other);
			data.flush();
			// The client reports the rejection from deserialization and keeps the game it already
			// had.
			await(() -> client.messages.contains("Receiving the game failed: filter status: REJECTED"));
			assertSame(game, client.myGame);
		}
	}
}

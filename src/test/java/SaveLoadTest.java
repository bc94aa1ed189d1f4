/*
 * Checks that a game against the CPU survives being written and read back. One game is started
 * once for the whole class, after the DisplaySettings fields are snapshotted, and each test drives
 * it through MainProgram. A saved game reloads as a new Game with the same players, cities and
 * units, and a turn can still be ended in it. A file that holds no game leaves the current one in
 * place once its error message is answered. With autoSave at 1, ending a turn writes
 * saves/autosave.sav. All tests share m, so units and days carry over from one test to the next.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save Game, Load Game and the autosave, on a New Game against the CPU. */
class SaveLoadTest {
	static Map<Field, Object> settings;
	static MainProgram m;

	@BeforeAll
	static void start() throws Exception {
		settings = SettingsTest.keep();
		// The game is made once and shared, so every test sees the turns and units left by the
		// tests before it.
		m = NewGameTest.play(HexMap.terrainType.DRY, new boolean[2][5]);
	}

	@AfterAll
	static void end() throws Exception {
		m.frame.dispose();
		SettingsTest.restore(settings);
	}

	/**
	 * The click runs on the event thread and this thread waits for it, then waits again through
	 * NewGameTest.settle.
	 */
	static void endTurn() throws Exception {
		SwingUtilities.invokeAndWait(m.turnButton::doClick);
		NewGameTest.settle(m);
	}

	/**
	 * Lists each player's name, then each city and unit with its location, in list order, so two
	 * games match only if their lists hold the same entries in the same order.
	 */
	static String contents(Game g) {
		String s = "";
		for (Player p : g.players) {
			s += p.name + ":";
			for (City c : p.cityList)
				s += c + "@" + c.location + ";";
			for (CustomUnit u : p.unitList)
				s += u + "@" + u.location + ";";
		}
		return s;
	}

	@Test
	void savedGameLoadsAndPlaysOn(@TempDir Path dir) throws Exception {
		Player human = m.myGame.players[0];
		// The unit goes into both the player's list and its hex's list so that it shows in
		// contents and on the map.
		CustomUnit u = new CustomUnit(0, human, human.cityList.get(0).location, false);
		human.unitList.add(u);
		u.location.unitList.add(u);
		u.addNewOrder(null, Order.orderType.SLEEP);	// so it doesn't hold up the turn's end
		File file = dir.resolve("game.sav").toFile();
		// The snapshot is taken before writing, so the comparison after loading checks what was
		// saved.
		String saved = contents(m.myGame);
		Game old = m.myGame;
		assertTrue(MainProgram.write(old, file));
		m.act(() -> m.loadGame(file));
		NewGameTest.settle(m);
		Game g = m.myGame;
		assertNotSame(old, g);
		assertEquals(saved, contents(g));
		for (Player p : g.players)
			assertSame(m.battleView, p.screenView);
		assertSame(m.battleView, g.neutralPlayer.screenView);
		int day = g.days;
		endTurn();
		// Control comes back to players[0] with the day one higher, so the CPU turns ran in the
		// loaded game.
		assertSame(g.players[0], g.activePlayer);
		assertEquals(day + 1, g.days);
	}

	@Test
	void fileThatIsNoSavedGameLeavesTheGame(@TempDir Path dir) throws Exception {
		File file = Files.writeString(dir.resolve("notes.sav"), "no game").toFile();
		Game g = m.myGame;
		m.act(() -> m.loadGame(file));
		NewGameTest.until(NewGameTest::answer);	// the error message
		NewGameTest.settle(m);
		assertSame(g, m.myGame);
	}

	@Test
	void newDayWritesTheAutosave() throws Exception {
		File file = new File(System.getProperty("user.dir") + "/saves/autosave.sav");
		// Deleting first means the file's existence afterwards proves this turn wrote it.
		file.delete();
		DisplaySettings.autoSave = 1;
		try {
			endTurn();
			assertTrue(file.exists());
			assertEquals(m.myGame.days, MainProgram.read(file).days);
		} finally {
			// Runs even when an assertion fails, so later tests don't autosave and no file is left
			// behind.
			DisplaySettings.autoSave = 0;
			file.delete();
		}
	}
}

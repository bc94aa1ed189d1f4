/*
 * Plays one New Game of a human P0 against the CPU once for the whole class, keeping the global
 * settings first and restoring them at the end. The tests then check the resulting state: the
 * capitals, the player numbering, the unit stats after the chosen options, and the pixel centres
 * of the hexes. play() and settle() are also called by other tests. settle() polls, clicking Done
 * in build windows and disposing other dialogs, until no dialog is open, nothing is busy and End
 * Turn is enabled.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A New Game of a human against the CPU on the smallest map. The human takes the build, speed
 * and attack bonuses and the strength and power maluses.
 */
class NewGameTest {
	/**
	 * Row 0 holds P0's bonus choices and row 1 its malus choices. P1 gets all false.
	 */
	static final boolean[][] OPTIONS = {{true, false, true, false, true}, {false, true, false, true, false}};
	/**
	 * Each stat moves by ceil(base/5) in this direction. A build time of 3 becomes 3 − 1 = 2. A
	 * build time of 1 becomes 0, which the test raises to a floor of 1.
	 */
	static final int[] SIGN = {-1, -1, -1, 1, 1, -1, 1, 1};	// by stats(); the build bonus shortens builds
	static Map<Field, Object> settings;
	static MainProgram m;

	@BeforeAll
	static void start() throws Exception {
		settings = SettingsTest.keep();
		m = play(HexMap.terrainType.NORMAL, OPTIONS);
	}

	@AfterAll
	static void end() throws Exception {
		m.frame.dispose();
		SettingsTest.restore(settings);
	}

	/** Shows a new main window and plays a New Game on it up to the human's first turn. */
	static MainProgram play(HexMap.terrainType climate, boolean[][] options) throws Exception {
		// Sound, animation and autosave are turned off so the game thread doesn't stop for them.
		DisplaySettings.playSound = DisplaySettings.showAnimation = false;
		DisplaySettings.autoSave = 0;
		InterfaceAssets.loadAssets();
		MainProgram.loadFont();
		MainProgram m = new MainProgram();
		SwingUtilities.invokeAndWait(() -> m.frame.setVisible(true));
		SingleGameOptions o = new SingleGameOptions();
		o.updateOptions(2);
		o.climate = climate;
		o.mode = Game.gameMode.PVC;
		for (int i = 0; i < 2; i++) {
			o.pNames[i] = "P" + i;
			o.pSets[i] = "Standard";
			o.teams[i] = i;
			o.colors[i] = Colors.choices[i];
			o.playerOptions[i] = i == 0 ? options : new boolean[2][5];
		}
		SwingUtilities.invokeAndWait(() -> m.startGame(o));
		settle(m);
		return m;
	}

	/** Waits until the game thread is idle at the human's turn, answering its windows. */
	static void settle(MainProgram m) throws InterruptedException {
		// Waits until no dialog was found open, nothing is busy and End Turn is enabled.
		until(() -> !answer() && m.busy.get() == 0 && m.turnButton.isEnabled());
	}

	/** Answers the open dialogs as a user would: Done in a build window, else close. */
	static boolean answer() {
		boolean open = false;
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				open = true;
				// Clicks and disposals are queued on the event thread, and the loop sees their
				// effect on a later poll.
				SwingUtilities.invokeLater(w instanceof CityWindow ? ((CityWindow) w).btnOk::doClick : w::dispose);
			}
		return open;
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// At most 600 tries at 100 ms, about a minute, before failing.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 600, "timed out");
			Thread.sleep(100);
		}
	}

	static int[] stats(CustomUnit u) {
		return new int[] {u.buildTime, u.maxStr, u.str, u.maxSpd, u.moves, u.power, u.maxAtks, u.attacks};
	}

	@Test
	void newGameStartsTheHumansFirstTurn() {
		Game g = m.myGame;
		for (int i = 0; i < 2; i++) {
			assertFalse(g.capitals[i].isEmpty());
			assertTrue(g.players[i].cityList.contains(g.capitals[i].get(0)));
		}
		assertSame(g.players[0], g.activePlayer);
		assertSame(g.players[0], m.battleView.viewPlayer);
	}

	@Test
	void bonusesAndMalusesMoveOnlyTheirPlayersUnitsByAStep() throws IOException {
		CustomUnit[][] types = DataAssets.unitTypes;
		for (int k = 0; k < types[1].length; k++) {
			// The base values come fresh from the set's file. P0's loaded types are expected to be
			// shifted by one step, and P1's to equal the base.
			int[] base = stats(new CustomUnit(new BufferedReader(new FileReader("data/Units/Standard/" + k + ".unt")))), mine = stats(types[0][k]);
			for (int s = 0; s < base.length; s++) {
				int v = base[s] + SIGN[s] * (int) Math.ceil(base[s] / 5.0);
				assertEquals(s == 0 ? Math.max(1, v) : v, mine[s], types[0][k].name + " stat " + s);
			}
			assertArrayEquals(base, stats(types[1][k]), types[1][k].name);
		}
	}

	@Test
	void playersAreNumberedAndNeutralStandsApart() {
		Game g = m.myGame;
		for (int i = 0; i < g.players.length; i++)
			assertEquals(i, g.players[i].factionID);
		// The neutral player takes the number just past the last player, belongs to team 6, and is
		// not in the players array.
		assertEquals(g.players.length, g.neutralPlayer.factionID);
		assertEquals(6, g.neutralPlayer.teamID);
		assertFalse(Arrays.asList(g.players).contains(g.neutralPlayer));
	}

	@Test
	void everyHexHasItsOwnPixelCentreOnTheMap() {
		Dimension size = m.battleView.getPreferredSize();
		HexMap map = m.myGame.myMap;
		Set<Point> centres = new HashSet<Point>();
		for (Hex[] column : map.grid)
			for (Hex h : column) {
				// Every centre must lie strictly inside the view. Collecting the centres in a set
				// shows that no two hexes share one.
				assertTrue(h.screenX > 0 && h.screenX < size.width && h.screenY > 0 && h.screenY < size.height, h.toString());
				centres.add(new Point(h.screenX, h.screenY));
			}
		assertEquals(map.width * map.height, centres.size());
	}
}

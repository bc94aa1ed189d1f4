/*
 * Drives MainProgram as a user would: clicks on the map through battleView, End Turn and the turn
 * loop, on hand-built TestGames and on generated games. All helpers work on one static program.
 * game() installs a fresh hand-built game and shows the frame. start() runs a generated game
 * through startGame and answers the first build window. idle() waits until the busy count falls to
 * zero. shown() waits for a window of an exact class. Tests call idle after each action, because
 * the work it triggers finishes while the busy count is above zero.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Play through MainProgram: clicks on the map, End Turn and the turn loop, on hand-made games and
 * on generated Tiny maps. The modal windows the game thread opens are answered as a user would.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PlayTest {
	static MainProgram program;

	/**
	 * A hand-made game whose P0 is the human viewer and P1 the computer.
	 */
	static TestGames game() {
		TestGames g = TestGames.make(0, 1);
		g.players[0].isHuman = true;
		// The human also gets an AI brain, whose autoBuild flag the tests switch on.
		g.players[0].myBrain = new AI(g.players[0]);
		program = TestGames.program;
		program.myGame = g;
		program.frame.setVisible(true);
		return g;
	}

	static SingleGameOptions options(Game.gameMode mode) {
		SingleGameOptions o = new SingleGameOptions();
		o.updateOptions(2);
		o.mode = mode;
		o.climate = HexMap.terrainType.DRY;
		// Only hot seat makes the second player human. Callers that need a remote human set the
		// flag themselves.
		o.isHuman[1] = mode == Game.gameMode.HOTPVP;
		o.pNames = new String[] {"Ann", "Bob"};
		o.pSets = new String[] {"Standard", "Standard"};
		o.teams = new int[] {0, 1};
		o.colors = new Color[][] {Colors.choices[0], Colors.choices[1]};
		// All bonus and malus options are off for both players.
		o.playerOptions = new boolean[2][2][5];
		return o;
	}

	/**
	 * A generated Tiny map, once its first human has queued a build in the capital.
	 */
	static Game start(Game.gameMode mode) throws Exception {
		game();
		program.startGame(options(mode));
		done(shown(CityWindow.class).btnOk);
		idle(program);
		return program.myGame;
	}

	static void idle(MainProgram m) throws InterruptedException {
		// Waits at most about a minute, then asserts that the program has gone idle.
		for (int i = 0; i < 600 && m.busy.get() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, m.busy.get());
	}

	/**
	 * The showing window of exactly this class, waited for.
	 */
	static <T extends Window> T shown(Class<T> type) throws InterruptedException {
		// The class is compared with == rather than isInstance, so shown(JDialog.class) skips
		// subclasses such as the build window.
		for (int i = 0; i < 600; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.getClass() == type && w.isShowing())
					return type.cast(w);
		// fail is generic, so its result can be returned as T.
		return fail(type.getName() + " never showed");
	}

	static void done(javax.swing.AbstractButton b) {
		// The click is queued without waiting. Callers then wait for its effects with idle or
		// shown.
		SwingUtilities.invokeLater(b::doClick);
	}

	@Test
	void clickSelectsOwnUnitThenMovesItToFreeNeighbour() throws Exception {
		TestGames g = game();
		Hex from = g.land(5, 5), to = g.land(6, 5);
		CustomUnit u = g.unit(g.players[0], 0, from);
		program.battleView.click(from, false);
		idle(program);
		assertSame(u, g.players[0].active);
		program.battleView.click(to, false);
		idle(program);
		assertSame(to, u.location);
		assertTrue(to.unitList.contains(u));
	}

	@Test
	void clickAfterSleepSelectsInsteadOfMovingTheSleeper() throws Exception {
		TestGames g = game();
		Hex from = g.land(5, 5), other = g.land(6, 5);
		CustomUnit sleeper = g.unit(g.players[0], 0, from), picked = g.unit(g.players[0], 0, other);
		// Making the sleeper active before it sleeps checks that a click on another hex selects
		// there, instead of moving the sleeper.
		g.players[0].active = sleeper;
		sleeper.sleep();
		program.battleView.click(other, false);
		idle(program);
		assertSame(from, sleeper.location);
		assertSame(picked, g.players[0].active);
	}

	@Test
	void repeatedClicksOnOwnStackSelectEachOfItsUnits() throws Exception {
		TestGames g = game();
		Hex h = g.land(5, 5);
		Set<CustomUnit> stack = Set.of(g.unit(g.players[0], 0, h), g.unit(g.players[0], 0, h), g.unit(g.players[0], 0, h));
		Set<CustomUnit> picked = new HashSet<CustomUnit>();
		// Three clicks on a stack of three. Equal sets mean each unit was picked exactly once.
		for (int i = 0; i < 3; i++) {
			program.battleView.click(h, false);
			idle(program);
			picked.add(g.players[0].active);
		}
		assertEquals(stack, picked);
	}

	@Test
	void clickOnAdjacentEnemyStackFights() throws Exception {
		TestGames g = game();
		CustomUnit u = g.unit(g.players[0], 1, g.land(5, 5));
		Hex h = g.land(6, 5);
		CustomUnit a = g.unit(g.players[1], 0, h), b = g.unit(g.players[1], 0, h);
		// A fight is detected by a drop in the summed strength of all three units.
		int before = u.str + a.str + b.str;
		g.players[0].active = u;
		program.battleView.click(h, false);
		idle(program);
		assertTrue(u.str + a.str + b.str < before);
	}

	@Test
	void endTurnPlaysCpuTurnAndNextDayBuildsQueuedUnit() throws Exception {
		TestGames g = game();
		City c = g.city(5, 5, g.players[0]), cpu = g.city(20, 20, g.players[1]);
		// With a build time of 1 and the unit already set as building, it is finished when the
		// human's next day begins.
		c.buildQueue.add(0);
		c.building = new CustomUnit(0, g.players[0], c.location, false);
		c.buildTime = 1;
		g.players[0].myBrain.autoBuild = true;
		SwingUtilities.invokeAndWait(program::pressEndTurn);
		idle(program);
		assertEquals(2, g.days);
		assertSame(g.players[0], g.activePlayer);
		assertNotNull(cpu.building);
		assertEquals(1, g.players[0].unitList.size());
		assertSame(c.location, g.players[0].unitList.get(0).location);
		assertEquals(0, g.players[0].unitList.get(0).type_index);
	}

	@Test
	void hotSeatEndTurnHandsScreenToNextHuman() throws Exception {
		Game g = start(Game.gameMode.HOTPVP);
		g.players[0].myBrain.autoBuild = g.players[1].myBrain.autoBuild = true;
		program.battleView.addMessage("Ann's news");
		SwingUtilities.invokeAndWait(program::pressEndTurn);
		// The hand-over prompt is a plain dialog. While it shows, the screen still belongs to P0
		// and both menu items are off. Disposing it starts P1's turn.
		JDialog prompt = shown(JDialog.class);
		assertSame(g.players[0], program.battleView.viewPlayer);
		assertFalse(program.editItem.isEnabled());
		assertFalse(program.offlineItems.get(0).isEnabled());
		SwingUtilities.invokeLater(prompt::dispose);
		idle(program);
		assertSame(g.players[1], g.activePlayer);
		assertSame(g.players[1], program.battleView.viewPlayer);
		// These checks read Swing state, so they run on the event thread.
		SwingUtilities.invokeAndWait(() -> assertFalse(program.messages.contains("Ann's news")));
		SwingUtilities.invokeAndWait(() -> assertTrue(program.offlineItems.get(0).isEnabled()));
	}

	@Test
	void teamHoldingEveryCityWinsAtEndTurn() throws Exception {
		Game g = start(Game.gameMode.PVC);
		g.players[0].myBrain.autoBuild = true;
		// A copy is iterated, so the loop is unaffected if changeFaction edits the list.
		for (City c : new ArrayList<City>(g.players[1].cityList))
			c.changeFaction(g.players[0], false);
		SwingUtilities.invokeAndWait(program::pressEndTurn);
		done(shown(GameOverWindow.class).btnOK);
		idle(program);
		assertTrue(g.gameOver);
	}

	@Test
	void queueWithNoBuildTypeChosenQueuesNothing() throws Exception {
		TestGames g = game();
		City idle = g.city(3, 3, g.players[0]), c = g.city(8, 8, g.players[0]);
		c.building = new CustomUnit(0, g.players[1], c.location, false);
		CityWindow[] w = new CityWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			w[0] = new CityWindow(idle);
			w[0].newCity(c);
		});
		// A queue is tried twice, with a refresh in between, and neither attempt may queue
		// anything.
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(w[0].btnQueue::doClick);
			assertTrue(c.buildQueue.isEmpty());
			SwingUtilities.invokeAndWait(w[0]::refreshFromLoad);
		}
	}

	@Test
	void alwaysAlertMarksWaitingUnitsFromTurnStart() throws Exception {
		TestGames g = game();
		g.unit(g.players[0], 0, g.land(30, 30));
		g.unit(g.players[0], 0, g.land(2, 30));
		// The two images differ only if the always-alert setting changed what was painted after
		// the turn started.
		program.battleView.alertUntil = 0;
		DisplaySettings.alwaysAlert = true;
		g.players[0].startTurn(false);
		int w = program.battleView.getWidth(), h = program.battleView.getHeight();
		BufferedImage on = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), off = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> program.battleView.paint(on.getGraphics()));
		DisplaySettings.alwaysAlert = false;
		SwingUtilities.invokeAndWait(() -> program.battleView.paint(off.getGraphics()));
		assertFalse(Arrays.equals(on.getRGB(0, 0, w, h, null, 0, w), off.getRGB(0, 0, w, h, null, 0, w)));
	}
}

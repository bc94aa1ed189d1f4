/*
 * Drives the map editor and saved map files end to end through a running MainProgram that the
 * PlayTest helpers start and wait on. The first test edits a hex in the editor, closes the editor,
 * saves the map and reads the file back. It then checks that the edit stayed and that each player
 * kept only cities. The second test starts new PVC games from a saved map, then reruns them with
 * shuffling until the first seat changes. Each test writes the same map file, which is deleted
 * after it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The map editor, Save Map, and new games on the saved map file, through MainProgram.
 */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EditorTest {
	/**
	 * saveMap("EditorTest") must write to this path, since read(MAP) loads the file it saved.
	 */
	static final File MAP = new File(System.getProperty("user.dir") + "/maps/Tiny/EditorTest.map");

	@AfterEach
	void deleteMap() {
		MAP.delete();
	}

	@Test
	void editorClickEditsHexAndSavedMapKeepsItWithoutPlayers() throws Exception {
		Game g = PlayTest.start(Game.gameMode.PVC);
		MainProgram program = PlayTest.program;
		// Keeps the last city-free hex in grid order; if every hex held a city, hex would stay
		// null and the next line would throw.
		Hex hex = null;
		for (Hex[] column : g.myMap.grid)
			for (Hex h : column)
				if (h.city == null)
					hex = h;
		hex.elev = Hex.elevation.WATER;
		SwingUtilities.invokeLater(program::openEditor);
		MapEditWindow editor = PlayTest.shown(MapEditWindow.class);
		// One editor click on a water hex must turn it to land.
		program.battleView.click(hex, false);
		assertEquals(Hex.elevation.LAND, hex.elev);
		PlayTest.done(editor.btnDone);
		// Polls for up to 100 × 100 ms, so 10 s, until the game leaves edit mode.
		for (int i = 0; i < 100 && g.editMode; i++)
			Thread.sleep(100);
		assertFalse(g.editMode);
		program.saveMap("EditorTest");
		Game map = MainProgram.read(MAP);
		assertEquals(Hex.elevation.LAND, map.myMap.grid[hex.x][hex.y].elev);
		for (Player p : map.players) {
			assertNull(p.name);
			assertNull(p.unitSet);
			assertNull(p.myColor);
			assertTrue(p.unitList.isEmpty());
			assertFalse(p.cityList.isEmpty());
		}
	}

	@Test
	void mapFileGameTakesChosenPlayersAndShuffleMovesThem() throws Exception {
		Game g = PlayTest.start(Game.gameMode.PVC);
		Hex base = g.players[0].cityList.get(0).location;
		PlayTest.program.saveMap("EditorTest");
		Game game = play(false);
		assertEquals("Ann", game.players[0].name);
		assertEquals("Bob", game.players[1].name);
		assertEquals("Standard", game.players[1].unitSet);
		assertTrue(game.players[0].isHuman);
		assertFalse(game.players[1].isHuman);
		assertSame(game.players[0], PlayTest.program.battleView.viewPlayer);
		// Up to 20 shuffled restarts, stopping once seat 0 no longer holds Ann; the following
		// asserts fail if every draw kept her there.
		for (int i = 0; i < 20 && game.players[0].name.equals("Ann"); i++)
			game = play(true);
		assertEquals("Bob", game.players[0].name);
		assertFalse(game.players[0].isHuman);
		assertSame(game.players[1], PlayTest.program.battleView.viewPlayer);
		Hex now = game.players[0].cityList.get(0).location;
		// Coordinates are compared as "x,y" strings, so the city is checked to sit on the same hex
		// even though the grid was rebuilt from the file.
		assertEquals(base.x + "," + base.y, now.x + "," + now.y);
	}

	/**
	 * A game on the saved map, once its human has queued a build.
	 */
	static Game play(boolean shuffle) throws Exception {
		SingleGameOptions o = PlayTest.options(Game.gameMode.PVC);
		o.mapFile = "Tiny/EditorTest.map";
		o.randStart = shuffle;
		PlayTest.program.startGame(o);
		PlayTest.done(PlayTest.shown(CityWindow.class).btnOk);
		PlayTest.idle(PlayTest.program);
		return PlayTest.program.myGame;
	}
}

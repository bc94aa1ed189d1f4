/*
 * Builds small games with TestGames.make and creates the city, game-over and map-editor windows
 * directly, with no running program around them. The tests check the build list's selection and
 * the portrait in a city window, check that the game-over window gets an icon when user.dir points
 * at an empty directory, and check that painting terrain and pressing Done in the map editor reset
 * playerControl.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowsTest {

	/** The build window of an inland city of players[0] that is building a factory. */
	static CityWindow inlandFactoryWindow(TestGames g) {
		// Making (5,5) and all its neighbours land gives the city no sea next to it.
		for (Hex n : g.land(5, 5).getNeighbors())
			n.elev = Hex.elevation.LAND;
		City c = g.city(5, 5, g.players[0]);
		// Type 5 is the factory in the Standard unit set.
		c.building = new CustomUnit(5, g.players[0], c.location, false);
		return new CityWindow(c);
	}

	@Test
	void cityWindowSelectsCurrentBuildInInlandCity() {
		TestGames g = TestGames.make(0, 1);
		CityWindow w = inlandFactoryWindow(g);
		CustomUnit b = w.myCity.building;
		// The entry reads as the name followed by the build time in days, such as "X (4 Days)" for
		// a buildTime of 4.
		assertEquals(b.name + " (" + b.buildTime + " Days)", w.list.getSelectedValue());
	}

	@Test
	void cityWindowShowsUnitPortrait() {
		CityWindow w = inlandFactoryWindow(TestGames.make(0, 1));
		assertTrue(SwingUtilities.isDescendingFrom(w.iconLabel, w));
	}

	@Test
	void gameOverWindowIsBuiltWithoutItsFontFile() throws Exception {
		TestGames g = TestGames.make(0, 1);
		String home = System.getProperty("user.dir");
		// Points user.dir at an empty temporary directory so any file looked up from it is
		// missing, and puts it back in finally before the assertion.
		System.setProperty("user.dir", Files.createTempDirectory("nofont").toString());
		GameOverWindow w;
		try {
			w = new GameOverWindow(g.players[0]);
		} finally {
			System.setProperty("user.dir", home);
		}
		assertNotNull(w.textBox.getIcon());
	}

	@Test
	void mapEditorClearsControlOfEveryTeam() {
		TestGames g = TestGames.make(0, 4);
		MapEditWindow w = new MapEditWindow(g);
		// sea is made land and then painted as sea, mtn is painted as mountain, and other is never
		// painted.
		Hex sea = g.land(5, 5), mtn = g.land(8, 8), other = g.myMap.grid[12][12];
		for (Hex h : new Hex[] {sea, mtn, other})
			h.playerControl[4] = 3;
		w.myEditBrush = MapEditWindow.editBrushType.SEA;
		w.handleHexClick(sea, false);
		w.myEditBrush = MapEditWindow.editBrushType.MTN;
		w.handleHexClick(mtn, false);
		assertEquals(0, sea.playerControl[4] + mtn.playerControl[4]);
		// Done must reset other as well, although no brush ever touched it.
		w.btnDone.doClick();
		assertEquals(0, other.playerControl[4]);
	}
}

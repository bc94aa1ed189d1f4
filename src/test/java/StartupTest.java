/*
 * Runs the whole program through main, then picks its frame as the showing frame that wasn't
 * present before the call. It checks that the content pane holds a viewport onto a BattleMap, that
 * each check item matches its DisplaySettings field, that there are exactly as many check items as
 * PREFS entries, and that the plain items include the listed commands. The frame is disposed and
 * the settings restored even when a check fails.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JViewport;

import org.junit.jupiter.api.Test;

class StartupTest {

	/**
	 * Searches depth-first through nested containers and stops at the first viewport whose view is
	 * a BattleMap.
	 */
	static boolean showsMap(Container c) {
		if (c instanceof JViewport && ((JViewport) c).getView() instanceof MainProgram.BattleMap)
			return true;
		for (Component k : c.getComponents())
			if (k instanceof Container && showsMap((Container) k))
				return true;
		return false;
	}

	@Test
	void startUpShowsTheMapAndTheMenus() throws Exception {
		Map<Field, Object> settings = SettingsTest.keep();
		// Frames left open by earlier tests in the same JVM are listed here so they aren't
		// mistaken for the new one.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		MainProgram.main(new String[0]);
		NewGameTest.until(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && !before.contains(f)));
		JFrame frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && !before.contains(f)).findFirst().get();
		try {
			assertTrue(showsMap(frame.getContentPane()));
			List<String> items = new ArrayList<String>();
			JMenuBar bar = frame.getJMenuBar();
			int checks = 0;
			for (int i = 0; i < bar.getMenuCount(); i++)
				for (Component c : bar.getMenu(i).getMenuComponents())
					if (c instanceof JCheckBoxMenuItem) {
						JCheckBoxMenuItem item = (JCheckBoxMenuItem) c;
						assertEquals(DisplaySettings.class.getDeclaredField(SettingsTest.PREFS.get(item.getText())).get(null), item.isSelected());
						checks++;
					}
					else if (c instanceof JMenuItem)
						items.add(((JMenuItem) c).getText());
			assertEquals(SettingsTest.PREFS.size(), checks);
			// containsAll lets the menus hold extra items beyond these.
			assertTrue(items.containsAll(List.of("New Game", "Load Game", "Save Game", "Map Editor", "Save Map", "Host Network Game",
					"Join Network Game", "How to Play", "Controls", "Exit")), items.toString());
		} finally {
			frame.dispose();
			SettingsTest.restore(settings);
		}
	}
}

/*
 * Exercises the Settings and Help menus of one MainProgram, built after settings, assets, font and
 * audio are loaded. start keeps the text of prefs.txt and a snapshot of DisplaySettings, and end
 * writes both back, so tests may freely change either one. keep and restore are also called by
 * SaveLoadTest and StartupTest to guard their own changes. The tests check that each check item is
 * written and read back, that a cut-down prefs file is saved without an error dialog, that each
 * sound effect gets its own audio device, that music starts and stops, and that both help windows
 * open and close.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.AudioDeviceFactory;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.JavaSoundAudioDeviceFactory;
import javazoom.jl.player.NullAudioDevice;
import javazoom.jl.player.advanced.AdvancedPlayer;

/** The Settings and Help menus; data/prefs.txt and DisplaySettings are put back after. */
class SettingsTest {
	/** The check items' labels, as in prefs.txt, and their fields. */
	static final Map<String, String> PREFS = Map.of("Show Animation", "showAnimation", "Interesting Only", "interestingOnly",
			"Show Order Codes", "showOrderCodes", "Show City Destinations", "showCityPoints", "Show City Names", "showCityNames",
			"Always Show Offscreen Waiting Units", "alwaysAlert", "Play Music", "playMusic", "Play Sounds", "playSound");
	/**
	 * Resolved against the working directory, so the tests read and rewrite the project's own
	 * prefs file.
	 */
	static final Path FILE = Path.of(System.getProperty("user.dir"), "data", "prefs.txt");
	static String prefs;
	static Map<Field, Object> settings;
	static MainProgram m;

	/**
	 * Reads every declared field of DisplaySettings as a static field, with get(null). The map
	 * holds the values themselves and makes no copies of them.
	 */
	static Map<Field, Object> keep() throws IllegalAccessException {
		Map<Field, Object> kept = new HashMap<Field, Object>();
		for (Field f : DisplaySettings.class.getDeclaredFields())
			kept.put(f, f.get(null));
		return kept;
	}

	static void restore(Map<Field, Object> kept) throws IllegalAccessException {
		for (Map.Entry<Field, Object> e : kept.entrySet())
			e.getKey().set(null, e.getValue());
	}

	@BeforeAll
	static void start() throws Exception {
		// Read before any test can rewrite the file, so end can put back the original text.
		prefs = Files.readString(FILE);
		settings = keep();
		DisplaySettings.loadSettings();
		InterfaceAssets.loadAssets();
		MainProgram.loadFont();
		AudioAssets.loadAssets(new Player[0], null);
		m = new MainProgram();
	}

	@AfterAll
	static void end() throws Exception {
		Files.writeString(FILE, prefs);
		restore(settings);
	}

	@Test
	void eachCheckItemIsSavedAndReadBack() throws Exception {
		// Menu 1 is Settings. The cast assumes each of its items is a check item.
		JMenu menu = m.frame.getJMenuBar().getMenu(1);
		for (int i = 0; i < menu.getItemCount(); i++) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) menu.getItem(i);
			Field f = DisplaySettings.class.getDeclaredField(PREFS.get(item.getText()));
			boolean was = f.getBoolean(null);
			SwingUtilities.invokeAndWait(item::doClick);
			// A click flips the field and saves it. The old value is then put back in memory, so
			// only the file can supply the flipped value. For example, if was is false, the click
			// writes true, the field is set back to false, and loadSettings must read true.
			f.setBoolean(null, was);
			DisplaySettings.loadSettings();
			assertEquals(!was, f.getBoolean(null), item.getText());
			// A second click flips the setting back and saves it again, so each item ends as it
			// began.
			SwingUtilities.invokeAndWait(item::doClick);
		}
	}

	@Test
	void preferencesWithoutTheNameLineAreWrittenWhole() throws Exception {
		// Keeps only the first ten lines and drops every line after the tenth.
		List<String> lines = Files.readAllLines(FILE).subList(0, 10);
		Files.write(FILE, lines);
		DisplaySettings.loadSettings();
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) m.frame.getJMenuBar().getMenu(1).getItem(0);
		// Two clicks leave the setting where it started, so the file should end up equal to lines.
		for (int i = 0; i < 2; i++) {
			// The click is queued rather than waited on, because a modal error dialog would block
			// an invokeAndWait on the click. The empty invokeAndWait returns once the click has
			// run, or once a modal dialog is pumping events.
			SwingUtilities.invokeLater(item::doClick);
			SwingUtilities.invokeAndWait(() -> {});
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					// The dialog is disposed before failing so that it doesn't linger for later
					// tests.
					SwingUtilities.invokeLater(w::dispose);
					fail("saving showed an error");
				}
		}
		assertEquals(lines, Files.readAllLines(FILE));
	}

	@Test
	void effectsPlayedTogetherEachPlayTheirOwnFile() throws Exception {
		// Synchronized because devices may be created on the players' own threads while the test
		// thread reads the list.
		List<int[]> writes = Collections.synchronizedList(new ArrayList<int[]>());
		AudioDeviceFactory counting = new AudioDeviceFactory() {
			public AudioDevice createAudioDevice() {
				int[] n = new int[1];
				writes.add(n);
				return new NullAudioDevice() {
					protected void writeImpl(short[] samples, int offs, int len) {
						n[0]++;
					}
				};
			}
		};
		// Without the Java Sound factory, the registry hands out counting devices, which need no
		// sound hardware.
		FactoryRegistry.systemRegistry().removeFactoryType(JavaSoundAudioDeviceFactory.class);
		FactoryRegistry.systemRegistry().addFactory(counting);
		try {
			// Ten rounds of two effects should give 20 devices, one for each play call.
			for (int i = 0; i < 10; i++) {
				AudioAssets.play(AudioAssets.clickSound);
				AudioAssets.play(AudioAssets.selectSound);
			}
			// Polls for up to 50 × 100 ms, about five seconds, until each device has been written
			// to at least once.
			for (int i = 0; i < 50 && writes.stream().anyMatch(n -> n[0] == 0); i++)
				Thread.sleep(100);
		} finally {
			// Restores the registry even on failure, so later audio gets real devices again.
			FactoryRegistry.systemRegistry().removeFactory(counting);
			FactoryRegistry.systemRegistry().addFactory(new JavaSoundAudioDeviceFactory());
		}
		assertEquals(20, writes.size());
		assertEquals(0, writes.stream().filter(n -> n[0] == 0).count(), "effects never played");
	}

	@Test
	void playMusicStartsASongAndStopsIt() throws Exception {
		JCheckBoxMenuItem item = m.musicItem;
		// Turns music off first so the next click is sure to turn it on.
		if (item.isSelected())
			SwingUtilities.invokeAndWait(item::doClick);
		// Cleared so that a non-null player afterwards proves the click created it.
		AudioAssets.musicPlayer = null;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured so the message from playRandom can be checked when no device
		// exists.
		System.setOut(new PrintStream(printed, true));
		try {
			SwingUtilities.invokeAndWait(item::doClick);
		} finally {
			System.setOut(out);
		}
		assertTrue(DisplaySettings.playMusic);
		// Without a sound device no song can be opened, and playRandom says so.
		assertTrue(AudioAssets.musicPlayer != null || printed.toString().contains("Cannot create AudioDevice"), printed.toString());
		// With no device, a player on a NullAudioDevice stands in for the song so that turning
		// music off still has a player to close.
		if (AudioAssets.musicPlayer == null)
			AudioAssets.musicPlayer = new AdvancedPlayer(new FileInputStream(AudioAssets.musicFiles[0]), new NullAudioDevice());
		AdvancedPlayer song = AudioAssets.musicPlayer;
		SwingUtilities.invokeAndWait(item::doClick);
		assertFalse(DisplaySettings.playMusic);
		// play(1) returns false once turning music off has closed the player.
		assertFalse(song.play(1), "a closed player plays no more");
	}

	@Test
	void helpWindowsOpenFromTheMenuAndClose() throws Exception {
		// Menu 2 is Help. Item 0 opens HowPlayWindow and item 1 opens ControlsWindow.
		JMenu help = m.frame.getJMenuBar().getMenu(2);
		for (int i = 0; i < 2; i++) {
			Class<? extends JDialog> k = i == 0 ? HowPlayWindow.class : ControlsWindow.class;
			// Queued rather than waited on, since the dialog may block the event thread;
			// PlayTest.shown then waits for a window of class k.
			SwingUtilities.invokeLater(help.getItem(i)::doClick);
			JDialog w = PlayTest.shown(k);
			JLabel page = w instanceof HowPlayWindow ? ((HowPlayWindow) w).imageLabel : ((ControlsWindow) w).imageLabel;
			JButton close = w instanceof HowPlayWindow ? ((HowPlayWindow) w).btnClose : ((ControlsWindow) w).btnClose;
			assertNotNull(page.getIcon());
			SwingUtilities.invokeLater(close::doClick);
			NewGameTest.until(() -> !w.isShowing());
		}
	}
}

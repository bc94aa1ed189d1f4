/*
 * Loads the interface images (widget skins, cursors, terrain backdrops, numbered panel images,
 * rank badges, command buttons and dialog icons) from PNG files under the working directory into
 * public static fields. The fields hold nothing until loadAssets runs, so it has to be called
 * before any code reads them. Loading is one pass inside a single try block, so the first file
 * that fails stops the pass and shows an error dialog, leaving that field and every field read
 * after it unassigned.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

// images for the interface, cursors, UI, etc.
public class InterfaceAssets {
	/**
	 * Both arrays are created by loadAssets with lengths 7 and 3; interfaceAssets[i] holds
	 * images/interface/i.png and rankAssets[i] holds rank(i+1).png, so rank 1 sits at index 0.
	 */
	public static BufferedImage[] interfaceAssets, rankAssets;
	public static BufferedImage turnAsset, selectCursor, moveCursor, attackCursor,
			bombardCursor, noCursor, patrolCursor, waitCursor, GOasset;
	/**
	 * Terrain backdrops, each read from its own file in images/interface/backdrops.
	 */
	public static BufferedImage wetBack, landBack, mtnBack, forestBack, seaBack, unexpBack, portBack, riverBack;
	/**
	 * The gray widget variants are separate files loaded alongside the normal ones, not derived
	 * from them in code.
	 */
	public static BufferedImage alertAsset, nextImage, alertImage, prevImage,
			boardImage, patrolImage, waitImage, sleepImage, repairImage,
			unloadImage, guardImage, aggroImage, exploreImage, buildImage,
			repeatImage, airRallyImage, seaRallyImage, landRallyImage,
			manualImage, bBeaconImage, lBeaconImage, splashScreen, grayback,
			scrollArrow, overScrollArrow, check, checkbox, chkfocus,
			chkhover, comboarrow, combobox, errorImage, questionImage, infoImage,
			graycheck, graycheckbox, graycomboarrow, graycombobox,
			grayradio, grayradiosel, radio, radiofocus, radiohover, radiosel;

	/**
	 * Reads the images one after another on the calling thread, so the caller waits for all the
	 * file I/O. A second call allocates fresh arrays and rereads each file, replacing what earlier
	 * calls stored.
	 */
	public static void loadAssets() {
		// The arrays are allocated before the try block, so they exist at full length even when a
		// read fails; slots the pass never reached stay null.
		interfaceAssets = new BufferedImage[7];
		rankAssets = new BufferedImage[3];

		// Each path starts from the user.dir system property, the directory the JVM was started
		// in, so launching from elsewhere makes the reads fail. ImageIO.read throws an IOException
		// for a missing file but returns null without throwing when no installed reader can decode
		// a file, so a field can end up null with no dialog shown.
		try {
			scrollArrow = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/scrollarrow-e.png"));
			overScrollArrow = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/scrollarrow.png"));
			check = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/check.png"));
			checkbox = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/chkbox.png"));
			chkfocus = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/chkfocus.png"));
			chkhover = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/chkhover.png"));
			graycheckbox = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/graychkbox.png"));
			graycheck = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/graycheck.png"));
			comboarrow = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/comboarrow.png"));
			combobox = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/combobox.png"));
			graycombobox = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/graycombobox.png"));
			graycomboarrow = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/graycomboarrow.png"));
			errorImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/error.png"));
			questionImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/question.png"));
			infoImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/info.png"));
			radio = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/radio.png"));
			radiofocus = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/radiofocus.png"));
			radiohover = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/radiohover.png"));
			radiosel = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/radiosel.png"));
			grayradio = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/grayradio.png"));
			grayradiosel = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/UI/grayradiosel.png"));

			GOasset = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/gameover/gameover.png"));

			selectCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/select.png"));
			moveCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/move.png"));
			bombardCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/bombard.png"));
			attackCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/attack.png"));
			patrolCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/patrol.png"));
			noCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/no.png"));
			waitCursor = ImageIO.read(new File(System.getProperty("user.dir") + "/images/cursors/wait.png"));

			wetBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/wet.png"));
			landBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/land.png"));
			mtnBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/mtn.png"));
			forestBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/forest.png"));
			seaBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/sea.png"));
			unexpBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/unexp.png"));
			riverBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/river.png"));
			portBack = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/backdrops/port.png"));

			// With length 7 this reads images/interface/0.png through 6.png, so index i maps
			// straight to file i.
			for (int i = 0; i < interfaceAssets.length; i++) {
				interfaceAssets[i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/" + i + ".png"));
			}
			// Rank files are numbered from 1, so index 0 reads rank1.png and index 2 reads
			// rank3.png.
			for (int i = 0; i < rankAssets.length; i++) {
				rankAssets[i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/rank" + (i + 1) + ".png"));
			}
			turnAsset = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/turn.png"));

			// Buttons
			alertImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/alert.png"));
			nextImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/next.png"));
			prevImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/prev.png"));
			boardImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/board.png"));
			patrolImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/patrol.png"));
			waitImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/wait.png"));
			sleepImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/sleep.png"));
			repairImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/repair.png"));
			unloadImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/unload.png"));
			guardImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/guard.png"));
			aggroImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/aggro.png"));
			exploreImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/explore.png"));
			buildImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/build.png"));
			repeatImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/repeat.png"));
			landRallyImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/landrally.png"));
			airRallyImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/airrally.png"));
			seaRallyImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/searally.png"));
			manualImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/btn/manual.png"));
			// The two beacon images sit at the top of the images folder rather than under btn,
			// though they are loaded with the buttons.
			bBeaconImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/beacon.png"));
			lBeaconImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/landbeacon.png"));

			// MessageEvent reads this same alerts/alert.png file again for its ALERT icons; here
			// it is kept unscaled.
			alertAsset = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/alert.png"));

			splashScreen = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/splash1.png"));

			grayback = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/grayback.png"));
		} catch (IOException e) {
			// A failure ends the whole pass at that file. The dialog names the error and the stack
			// trace goes to standard error. The method then returns normally, so callers get no
			// return value or exception telling them loading was incomplete.
			JOptionPane.showMessageDialog(null, "Error Reading Interface Assets: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
}

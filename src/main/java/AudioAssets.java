import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Random;

import javazoom.jl.player.advanced.AdvancedPlayer;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;

//Load the sound files so that calling "play(string)" just plays the
//audio file found at the given path name.


public class AudioAssets 
{
	public static String[][] fireSounds;
	public static String[][] expSounds;
	public static String[] buildSounds;
	public static String hitSound;
	public static String healSound;
	public static String detSound;
	public static String msgSound;
	public static String enemyCapSound;
	public static String playerCapSound;
	public static String buildMenuSound;
	public static String victorySound;
	public static String defeatSound;
	public static String okSound;
	public static String selectSound;
	public static String turnSound;
	public static String otherTurnSound;
	public static String turnError;
	public static String errorSound;
	public static String clickSound;
	/**
	 * Music and sound effects use separate players, so a new effect does not replace the running
	 * song.
	 */
	public static AdvancedPlayer musicPlayer;
	/**
	 * Each play call replaces this reference, so only the latest effect is held.
	 */
	public static AdvancedPlayer soundPlayer;
	public static String[] musicFiles;
	
	
	//Sets up all the variables for sound file locations.
	public static void loadAssets(Player[] players, Player neutralPlayer)
	{
		// All paths are relative to the working directory, so the game must be started from the
		// folder that holds sfx, music and data.
		hitSound = System.getProperty("user.dir") + "/sfx/hit.mp3";
		healSound = System.getProperty("user.dir") + "/sfx/heal.mp3";
		detSound = System.getProperty("user.dir") + "/sfx/det.mp3";
		msgSound = System.getProperty("user.dir") + "/sfx/message.mp3";
		enemyCapSound = System.getProperty("user.dir") + "/sfx/enemycapture.mp3";
		playerCapSound = System.getProperty("user.dir") + "/sfx/playercapture.mp3";
		buildMenuSound = System.getProperty("user.dir") + "/sfx/buildmenu.mp3";
		errorSound = System.getProperty("user.dir") + "/sfx/error.mp3";
		selectSound = System.getProperty("user.dir") + "/sfx/select.mp3";
		victorySound = System.getProperty("user.dir") + "/sfx/victory.mp3";
		defeatSound = System.getProperty("user.dir") + "/sfx/defeat.mp3";
		turnSound = System.getProperty("user.dir") + "/sfx/turn.mp3";
		turnError = System.getProperty("user.dir") + "/sfx/turn_error.mp3";
		otherTurnSound = System.getProperty("user.dir") + "/sfx/otherturn.mp3";
		okSound = System.getProperty("user.dir") + "/sfx/ok.mp3";
		clickSound = System.getProperty("user.dir") + "/sfx/click.mp3";
		
		//Load each file from the music directory into the array of file names.
		int numP = players.length + 1;
		File[] files = new File(System.getProperty("user.dir") + "/music/").listFiles(
		new FilenameFilter()
		{
		    @Override
		    public boolean accept(File dir, String name)
		    {
		        return name.toLowerCase().endsWith(".mp3");
		    }
		});
		// The music directory must exist, because listFiles returns null for a missing directory.
		musicFiles = new String[files.length];
		for (int i = 0; i < musicFiles.length; i++)
		{
			//Only .mp3 files from the "music" directory are listed.
			musicFiles[i] = new File(System.getProperty("user.dir") + "/music/").listFiles(
					new FilenameFilter()
					{
					    @Override
					    public boolean accept(File dir, String name)
					    {
					        return name.toLowerCase().endsWith(".mp3");
					    }
					})[i].getPath();
		}
		
		
		//Each player has its own array of fire/exp sounds for each unit. Caused by different factions.
		fireSounds = new String[numP][];
		expSounds = new String[numP][];
		buildSounds = new String[numP];
		int totalUnits = 0;
		
		//For each player, determine the file location for each fir/exp sound respectively.
		for(int player = 0; player < numP - 1; player++)
		{
			//Get the number of units (files) that each player needs to load.
			fireSounds[player] = new String[DataAssets.numTypes[player]];
			expSounds[player] = new String[DataAssets.numTypes[player]];
			//Build sound is based on the player's unit set.
			buildSounds[player] = System.getProperty("user.dir") + "/data/Units/" + players[player].unitSet + "/sfx/build.mp3";
			for(int unit = 0; unit < fireSounds[player].length; unit++)
			{
				// This counts the units of all players so the neutral arrays can be sized
				// afterwards.
				totalUnits++;
				// Unit sound names come from the unit's index. Unit 2 gives "2fir.mp3" and
				// "2exp.mp3" in the unit set's sfx folder.
				fireSounds[player][unit] = System.getProperty("user.dir") + "/data/Units/" + players[player].unitSet + "/sfx/" + unit +"fir.mp3";
				expSounds[player][unit] = System.getProperty("user.dir") + "/data/Units/" + players[player].unitSet + "/sfx/" + unit +"exp.mp3";
			}
			
		}
		
		
		//Add one extra array for neutral holding the sounds of every player's units.
		fireSounds[numP - 1] = new String[totalUnits];
		expSounds[numP - 1] = new String[totalUnits];
		totalUnits = 0;
		// players.length equals numP - 1, so this loops over the same players as the loop above.
		for(int player = 0; player < players.length; player++)
		{
			for(int unit = 0; unit < DataAssets.numTypes[player]; unit++)
			{
				fireSounds[numP - 1][unit + totalUnits] = System.getProperty("user.dir") + "/data/Units/" + players[player].unitSet + "/sfx/" + unit +"fir.mp3";
				expSounds[numP - 1][unit + totalUnits] = System.getProperty("user.dir") + "/data/Units/" + players[player].unitSet + "/sfx/" + unit +"exp.mp3";
			}
			// The offset moves past this player's units so the next player's sounds follow
			// directly after them.
			totalUnits += DataAssets.numTypes[player];
		}
		
	}
	
	//Plays any .mp3 file at the given file path.
	public static void play(String file)
	{
		final AdvancedPlayer player;
		try
		{
        	FileInputStream fis = new FileInputStream(file);
        	BufferedInputStream bis = new BufferedInputStream(fis);
		
			soundPlayer = player = new AdvancedPlayer(bis);
		}
		catch (Exception e)
		{
			System.out.println("Problem playing file ");
			System.out.println(e);
			return;
		}
		// Playback runs on its own thread because AdvancedPlayer.play blocks until the file ends.
		// The thread plays this call's player, not whatever soundPlayer holds when it starts.
		new Thread()
		{
			public void run()
			{
				try
				{
					player.play();
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
			}
		}.start();
	}
	
	//Plays any .mp3 file at the given file path. Uses a separate sound player making music play in tandem with other sounds.
	public static void playMusic(String file)
	{
		final AdvancedPlayer player;
		try
		{
        	FileInputStream fis = new FileInputStream(file);
        	BufferedInputStream bis = new BufferedInputStream(fis);
        	
			musicPlayer = player = new AdvancedPlayer(bis);
		}
		catch (Exception e)
		{
			System.out.println("Problem playing file ");
			System.out.println(e);
			return;
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					player.play();
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
			}
		}.start();
	}
	
	// Choose a random file from the directory "music" and play that file.
	public static void playRandom()
	{
		Random rand = new Random();
		// At least one .mp3 must sit in the music directory, since nextInt needs a bound above
		// zero.
		int index = rand.nextInt(musicFiles.length);
		final AdvancedPlayer player;
		try
		{
        	FileInputStream fis = new FileInputStream(musicFiles[index]);
        	BufferedInputStream bis = new BufferedInputStream(fis);
		
			musicPlayer = player = new AdvancedPlayer(bis);
			//Create an event that triggers a new song after the previous one is done playing.
			musicPlayer.setPlayBackListener(new PlayListener());
			
		}
		catch (Exception e)
		{
			System.out.println("Problem playing file ");
			System.out.println(e);
			return;
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					player.play();
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
			}
		}.start();
	}
	
	// Listen for the song to finish playing and then trigger playRandom() to play another song.
	public static class PlayListener extends PlaybackListener
	{	
		public void playbackStarted(PlaybackEvent evt)
		{
			
		}
		
		public void playbackFinished(PlaybackEvent evt)
		{
			// Each finished song starts another on a new thread, so music keeps looping until the
			// player is stopped. Every call replaces musicPlayer.
			playRandom();
		}
	}
}

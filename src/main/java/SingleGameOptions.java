/*
 * Holds the settings of one match in serializable form, with the per-player arrays indexed by
 * player number.
 */
import java.awt.Color;
import java.io.Serializable;

public class SingleGameOptions implements Serializable {
	private static final long serialVersionUID = -3321213949669104944L;
	Game.gameMode mode;
	int size;
	HexMap.terrainType climate;
	int numPlayers;
	String[] pNames;
	String[] pSets;
	boolean[] isHuman;
	Color[][] colors;
	String mapFile;
	int[] teams;
	boolean swap;
	boolean feral;
	boolean fastStart;
	boolean teamVision;
	boolean randStart;
	int headStart;
	boolean[][][] playerOptions;//playerID, DisplayOption, setting
	
	SingleGameOptions() {
	}
	
	/**
	 * Reallocates every per-player array for p players and marks player 0 human; p must be at
	 * least one, and names, sets, colours, teams and options are filled in afterwards.
	 */
	public void updateOptions(int p) {
		numPlayers = p;
		pNames = new String[numPlayers];
		pSets = new String[numPlayers];
		isHuman = new boolean[numPlayers];
		colors = new Color[numPlayers][];
		playerOptions  = new boolean[numPlayers][][];
		isHuman[0] = true;
		teams = new int[numPlayers];
	}
}

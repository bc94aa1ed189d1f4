/*
 * Holds the serializable state of one match: the map, the players, a list of capitals for each
 * player, the options and the mode, while the window references are transient. nextDay moves the
 * day counter forward and escalates every player's unit types. endGameCheck picks a winner from
 * the players' defeat flags or from which team holds the cities, then calls gameOver. gameOver
 * closes the open city and edit windows, shows the end window, plays the victory or defeat sound,
 * and switches the neutral player's screen to a full view of the map.
 */
import java.awt.Dialog;
import java.awt.Window;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class Game implements Serializable {

	private static final long serialVersionUID = -3660129703444458612L;
	
	volatile HexMap myMap;
	volatile Player activePlayer;
	volatile Player neutralPlayer;
	volatile boolean animationReady;
	boolean hideScreen;
	boolean gameOver;
	
	volatile Player[] players;
	/**
	 * There is one raw list per player; the options constructor fills each with an empty list,
	 * while the other constructor leaves them null.
	 */
	ArrayList[] capitals;
	
	SingleGameOptions myOptions;
	
	transient CityWindow cityScreen;
	transient MapEditWindow editScreen;

	enum gameMode {HOTPVP, PVC, NETPVP, NETPVC};
	
	boolean editMode = false;
	gameMode gameType;
	/**
	 * Because nextDay increments before escalating, the first escalation runs with days = 2.
	 */
	int days = 1;
	
	ArrayList<ImageIcon> animating;
	
	// Initialize /////////////////////////////////////////////////////////////////////////////////
	Game (gameMode mode, int mapSize){
		// Always builds a two-player game, with null capital lists and no options.
		gameType = mode;
		animationReady = false;
		myMap = new HexMap(this, mapSize);
		hideScreen = false;
		gameOver = false;
		
		animating = new ArrayList<>();
		
		players = new Player[2];
		capitals = new ArrayList[2];
	}
	
	Game(SingleGameOptions pOpt){
		gameType = pOpt.mode;
		animationReady = false;
		players = new Player[pOpt.numPlayers];
		capitals = new ArrayList[pOpt.numPlayers];
		for (int i = 0; i < pOpt.numPlayers; i++){
			capitals[i] = new ArrayList<City>();
		}
		myMap = new HexMap(this, pOpt.size);
		hideScreen = false;
		
		animating = new ArrayList<>();
		myOptions = pOpt;
	}
	
	public void nextDay(){
		days++;
		for (int pNum = 0; pNum < players.length; pNum++){
			// Uses the player number as the row index, so DataAssets.unitTypes needs at least
			// players.length rows.
			for (int i = 0; i < DataAssets.unitTypes[pNum].length; i++){
				DataAssets.unitTypes[pNum][i].escalate(pNum, days);
			}
		}
	}
	
	public void endGameCheck(){
		if (gameOver){
			return;
		}
		else if (players[0].defeated){
			if (!players[1].isHuman){
				int most = -1;
				int best = -1;
				for (int i = 0; i < players.length; i++){
					if (!players[i].defeated && players[i].cityList.size() > most){
						best = i;
						most = players[i].cityList.size();
					}
				}
				gameOver(players[best]);
				return;
			}
			else if (players[1].defeated){
				int most = -1;
				int best = -1;
				for (int i = 0; i < players.length; i++){
					if (!players[i].defeated && players[i].cityList.size() > most){
						best = i;
						most = players[i].cityList.size();
					}
				}
				gameOver(players[best]);
				return;
			}
		}
		// Otherwise, a team wins when its players together hold every occupied city. With counts
		// 3, 2 and 0, where the first two players share a team, 5 equals 5 and the first player
		// wins. With 0 cities in total, the first player matches at once.
		int occupiedCities = 0;
		for (Player player : players){
			occupiedCities += player.cityList.size();
		}
		for (Player player : players){
			int teamCities = 0;
			for (int p = 0; p < players.length; p++){
				if (players[p].teamID == player.teamID){
					teamCities += players[p].cityList.size();
				}
			}
			if (teamCities == occupiedCities){
				gameOver(player);
				return;
			}
		}
	}
	
	public void gameOver(Player victor){
		gameOver = true;
		if (editScreen != null && editScreen.isVisible()){
			editScreen.dispose();
		}
		if (cityScreen != null && cityScreen.isVisible()){
			cityScreen.dispose();
		}
		
		((Window) players[0].screenView.getTopLevelAncestor()).setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
		gameOver = true;
		GameOverWindow endWindow = new GameOverWindow(victor);
		if (AudioAssets.musicPlayer != null){
			AudioAssets.musicPlayer.close();
		}
		// Plays the victory sound when the winner is the player the neutral screen is showing, and
		// the defeat sound otherwise.
		if (victor == neutralPlayer.screenView.viewPlayer){
			if (DisplaySettings.playSound){
				AudioAssets.play(AudioAssets.victorySound);
			}
		}
		else {
			if (DisplaySettings.playSound){
				AudioAssets.play(AudioAssets.defeatSound);
			}
		}
		endWindow.setVisible(true);
		// The view switches to the neutral player only after the end window has been shown.
		neutralPlayer.screenView.viewPlayer = neutralPlayer;
		neutralPlayer.fullView(myMap);
	}
	
	public void updateAnimating(){
		
	}
	
}

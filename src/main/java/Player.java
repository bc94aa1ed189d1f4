/*
 * Holds one side of a match and drives its turn: its units, structures, cities, the units still
 * waiting for orders, and a vision string for every map hex. startTurn refreshes vision, advances
 * city builds, heals structures, refills unit moves and collects units that need orders, then
 * hands the first one to the AI or activates it. endTurn runs standing orders, queues city builds
 * and returns true only when nothing is left for the player. nextUnit and prevUnit walk the
 * waiting list and do nothing while endTurn is running. offerSurrender can end the game or hand
 * this player's holdings to the neutral player.
 */
import java.awt.Color;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class Player implements Serializable {
	private static final long serialVersionUID = -7441477775825541184L;
	volatile ArrayList<CustomUnit> unitList;
	/**
	 * Units that still need orders this turn; startTurn clears and refills it, and after sorting
	 * with MovesComparator index 0 is the unit offered next.
	 */
	volatile ArrayList<CustomUnit> unitsAwaitingOrders;
	volatile ArrayList<CustomUnit> structList;
	volatile ArrayList<City> cityList;
	
	boolean seaExplored;
	boolean endingTurn;
	boolean defeated;
	/**
	 * One vision string per map hex as myView[x][y]; each starts nonvisible and unexplored and is
	 * rewritten by updateView and updateVisible.
	 */
	String[][] myView;
	String name;
	int factionID;
	int teamID;
	transient volatile MainProgram.BattleMap screenView;
	transient Socket socket;
	volatile Game myGame;

	boolean isHuman;
	volatile AI myBrain;
	
	/**
	 * The unit handed to the player; startTurn resets it unless loading, endTurn sets it when
	 * activating a waiting unit and clears it once nothing waits.
	 */
	volatile CustomUnit active;
	
	String unitSet;
	Color[] myColor;
	ImageIcon cityMask;
	/**
	 * Extra city production passes; startTurn uses them up and leaves the value negative after the
	 * first turn.
	 */
	int headStart;
	
	Player(String pName, int pFaction, int team, Game myGame, MainProgram.BattleMap view, boolean human, String set, Socket psocket, Color[] hue, int HS) {
		name = pName;
		factionID = pFaction;
		teamID = team;
		unitSet = set;
		seaExplored = false;
		defeated = false;
		unitList = new ArrayList<CustomUnit>();
		cityList = new ArrayList<City>();
		structList = new ArrayList<CustomUnit>();
		unitsAwaitingOrders = new ArrayList<CustomUnit>();
		screenView = view;
		isHuman = human;
		endingTurn = false;
		// Every player gets an AI, human or not; its auto flags decide whether a waiting unit is
		// run automatically or activated for the player.
		myBrain = new AI(this);
		socket = psocket;
		myColor = hue;
		headStart = HS;
		this.myGame = myGame;
		// Sized from the game's map, so myGame and its map must exist before a player is built.
		myView = new String[myGame.myMap.width][myGame.myMap.height];
		
		for (int x = 0; x < myGame.myMap.width; x++) {
			for (int y = 0; y < myGame.myMap.height; y++) {
				myView[x][y] = "nXd0"; //n (nonvisible) or v (visible), X for unexplored terrain
			}
		}
	}

	public void startTurn(boolean loading) {
		if (!loading) {
			// The neutral player skips the vision refresh.
			if (factionID != myGame.neutralPlayer.factionID) {
				updateVisible();
			}
			// Largest city count among the other players; with 2 and 5 cities elsewhere and 5
			// here, 5 <= 5 holds and aggression rises.
			int maxCities = 0;
			for (int i = 0; i < myGame.players.length; i++) {
				if (myGame.players[i] != this && myGame.players[i].cityList.size() > maxCities) {
					maxCities = myGame.players[i].cityList.size();
				}
			}
			
			// Any player whose city count is at or below the largest of the other players raises
			// its AI aggression; the sole leader does not.
			if (cityList.size() <= maxCities) {
				myBrain.aggroUp();
			}
			
			// Only units collected below are offered this turn.
			active = null;
			unitsAwaitingOrders.clear();
			
			if (DisplaySettings.playSound && screenView.viewPlayer == this) {
				AudioAssets.play(AudioAssets.otherTurnSound);
			}
			
			// a head start advances city production several times in one turn
			while (true) {
				for (int i = 0; i < cityList.size(); i++) {
					cityList.get(i).updateBuild();
				}
				// The loop always runs at least one pass: with headStart 2 it runs at 2, 1 and 0,
				// so three updateBuild passes, and ends at -1, so later turns run one pass.
				headStart--;
				if (headStart < 0) {
					break;
				}
			}
			// Walked backwards; the guard skips structures with no location, base city or owner. A
			// structure whose base city still belongs to its owner and whose hex is empty or
			// topped by another team's unit counts a day; after three such days while damaged it
			// heals once and the count restarts.
			for (int j = structList.size() - 1; j >= 0; j--) {
				if (structList.get(j) != null && structList.get(j).location != null && structList.get(j).base.city != null && structList.get(j).owner != null &&
						(structList.get(j).location.unitList.isEmpty() || structList.get(j).location.unitList.get(0) != null)) {
					if (structList.get(j).base.city.owner == structList.get(j).owner &&
							((structList.get(j).location.unitList.isEmpty()) || (!structList.get(j).location.unitList.isEmpty() && structList.get(j).location.unitList.get(0).owner.teamID != teamID))) {
						structList.get(j).daysSinceAttack++;
					}
					if (structList.get(j).daysSinceAttack >= 3 && structList.get(j).str < structList.get(j).maxStr &&
							structList.get(j).base.city.owner == structList.get(j).owner &&
							((structList.get(j).location.unitList.isEmpty()) || (!structList.get(j).location.unitList.isEmpty() && structList.get(j).location.unitList.get(0).owner.teamID != teamID))) {
						structList.get(j).heal();
						structList.get(j).daysSinceAttack = 0;
					}
				}
			}
			// Walked backwards; the size checks after addMoves skip an index that no longer exists
			// if the list has shrunk.
			for (int j = unitList.size() - 1; j >= 0; j--) {
				if (unitList.get(j).unitHold.isEmpty() && !unitList.get(j).detonates) {
					unitList.get(j).interesting = false;
				}
				// For a player who is not on screen every unit is marked interesting.
				if (screenView.viewPlayer != this) {
					unitList.get(j).interesting = true;
				}
				if (unitList.get(j).addMoves()) {
					if (unitList.size() <= j) {
						continue;
					}
					if (myGame.gameType == Game.gameMode.NETPVP && this == screenView.viewPlayer) {
						// In a network game the on-screen player sends the peer this faction's id
						// and the unit's index.
						NetMessage.sendMessage("[v]" + factionID + "," + j, socket);
					}
				}
				if (unitList.size() > j) {
					// A unit waits when it has no path, moves left and a location, and either
					// detects an enemy or has no standing orders.
					if (unitList.get(j).pathFinding.isEmpty() && unitList.get(j).moves > 0 && unitList.get(j).location != null &&
							(unitList.get(j).detectsEnemy() || (unitList.get(j).standingOrders.isEmpty() && !unitsAwaitingOrders.contains(unitList.get(j))))) {
						unitsAwaitingOrders.add(unitList.get(j));
					}
					// Rooted units wait only while they detect an enemy and can still attack;
					// otherwise they are taken off the list even if just added above.
					if (unitList.get(j).rooted) {
						if (unitList.get(j).detectsEnemy() && unitList.get(j).str > 0 && unitList.get(j).maxAtks > 0) {
							unitsAwaitingOrders.add(unitList.get(j));
						}
						else {
							unitsAwaitingOrders.remove(unitList.get(j));
						}
					}
				}
			}
		}
		else {
			// When loading, the view centres on the last city in the list, so the player needs at
			// least one city.
			screenView.setFocusHex(cityList.get(cityList.size() - 1).location);
			screenView.centerViewOnHex(cityList.get(cityList.size() - 1).location);
		}
		// After sorting, the head of the list goes to the AI if it matches an enabled auto
		// category (bombers, transports, land, sea or air) and is not a unit with no speed that is
		// unrooted; otherwise it is activated for the player.
		Collections.sort(unitsAwaitingOrders, new MovesComparator());
		if (!unitsAwaitingOrders.isEmpty() && !myBrain.autoAll) {
			if (!(unitsAwaitingOrders.get(0).maxSpd == 0 && !unitsAwaitingOrders.get(0).rooted) && ((unitsAwaitingOrders.get(0).detonates && myBrain.autoBombers) || 
					(unitsAwaitingOrders.get(0).can_house[CustomUnit.LAND] && myBrain.autoXports) ||
				(unitsAwaitingOrders.get(0).baseType == CustomUnit.LAND && myBrain.autoLand) || (unitsAwaitingOrders.get(0).baseType == CustomUnit.SEA && myBrain.autoSea) || 
				(unitsAwaitingOrders.get(0).baseType == CustomUnit.AIR && !unitsAwaitingOrders.get(0).detonates && myBrain.autoAir))) {
				unitsAwaitingOrders.get(0).runAI();
			}
			else {
				unitsAwaitingOrders.get(0).activate(true, false, false);
			}
		}
		else if (isHuman && screenView.viewPlayer == this) {
			// With nothing waiting, a human on screen is shown the active unit, which keeps a
			// loaded game's unit in view.
			if (active != null) {
				screenView.setFocusHex(active.location);
				screenView.centerViewOnHex(active.location);
			}
			if (DisplaySettings.alwaysAlert) {
				screenView.addAlerts();
			}
		}
		
		if (myBrain.autoAll && !loading) {
			// The AI state resets every 25 days from day 50 on: days 50 and 75 reset, 25 and 60 do
			// not.
			if (myGame.days > 25 && myGame.days % 25 == 0) {
				myBrain.reset();
			}
			myBrain.runAI(true);
			endTurn();
		}
	}

	/**
	 * Returns true only when no unit and no city build needs the player's input.
	 */
	public boolean endTurn() {
		boolean noWaiting = true;
		endingTurn = true;
		
		// Units are walked from the end of the sorted list; followOrders may move or remove units,
		// so the size is checked before and after it.
		Collections.sort(unitList, new MovesComparator());
		for (int j = unitList.size() - 1; j >= 0; j--) {
			if (unitList.size() > j && !unitsAwaitingOrders.contains(unitList.get(j)) && unitList.get(j).location != null) {
				if (unitList.get(j).followOrders() && unitList.size() > j) {
					// A unit left without a location after following its orders is dropped from
					// the list.
					if (unitList.get(j).location == null) {
						unitList.remove(j);
					}
					else if (!unitList.get(j).rooted && unitList.get(j).pathFinding.isEmpty() && unitList.get(j).moves > 0 && 
							(unitList.get(j).standingOrders.isEmpty() || unitList.get(j).detectsEnemy()) && !unitsAwaitingOrders.contains(unitList.get(j))) {
						unitsAwaitingOrders.add(unitList.get(j));
					}
				}
			}
		} 
		
		// Only the head of the waiting list is handled per call; a head with no location is just
		// removed.
		if (!unitsAwaitingOrders.isEmpty()) {
			Collections.sort(unitsAwaitingOrders, new MovesComparator());
			noWaiting = false;
			if (unitsAwaitingOrders.get(0).location == null) {
				unitsAwaitingOrders.remove(0);
			}
			else if (!myBrain.autoAll) {
				if (!(unitsAwaitingOrders.get(0).maxSpd == 0 && !unitsAwaitingOrders.get(0).rooted) && ((unitsAwaitingOrders.get(0).detonates && myBrain.autoBombers) || 
						(unitsAwaitingOrders.get(0).can_house[CustomUnit.LAND] && myBrain.autoXports) ||
					(unitsAwaitingOrders.get(0).baseType == CustomUnit.LAND && myBrain.autoLand) || (unitsAwaitingOrders.get(0).baseType == CustomUnit.SEA && myBrain.autoSea) || 
					(unitsAwaitingOrders.get(0).baseType == CustomUnit.AIR && !unitsAwaitingOrders.get(0).detonates && myBrain.autoAir))) {
					unitsAwaitingOrders.get(0).runAI();
				}
				else {
					active = unitsAwaitingOrders.get(0);
					screenView.addAlerts();
					unitsAwaitingOrders.get(0).activate(true, false, false);
				}
			}
			else {
				// Under full automation the AI handles the rest, so the turn counts as finished.
				myBrain.runAI(false);
				noWaiting = true;
			}
		}
		
		for (int i = 0; i < cityList.size(); i++) { //autobuild
			if (cityList.get(i).building == null) {
				int nextUnitType = -1;
				if (myBrain.autoBuild) {
					// The chosen type is queued and its build time copied; the network peer is
					// sent the city's coordinates, the faction and the unit type.
					nextUnitType = myBrain.chooseNextBuild(cityList.get(i));
					cityList.get(i).building = new CustomUnit(nextUnitType, this, cityList.get(i).location, false);
					
					if (myGame.gameType == Game.gameMode.NETPVP && this == screenView.viewPlayer) {
						NetMessage.sendMessage("[u]" + cityList.get(i).location.x + "," + cityList.get(i).location.y + "," + factionID + "," + 
								cityList.get(i).building.type_index, socket);
					}
					
					if (nextUnitType != -1) {
						cityList.get(i).buildQueue.add(nextUnitType);
						cityList.get(i).buildTime = cityList.get(i).building.buildTime;
					}
				}
				else if (this == screenView.viewPlayer) {
					// Without auto-build the on-screen player picks the build, and the turn stays
					// open.
					noWaiting = false;
					cityList.get(i).buildMenu();
				}
			}
		}
		
		// Vision is refreshed and the active unit cleared only when the turn can end.
		if (noWaiting) {
			updateVisible();
			active = null;
		}
		endingTurn = false;
		return noWaiting;
	}

	public void nextUnit() {
		// Ignored while endTurn is running, since endTurn changes the waiting list.
		if (endingTurn) {return;}
		if (!unitsAwaitingOrders.isEmpty()) {
			if (unitsAwaitingOrders.get(0).moves > 0) {
				if (!(unitsAwaitingOrders.get(0).maxSpd == 0 && !unitsAwaitingOrders.get(0).rooted) && ((unitsAwaitingOrders.get(0).detonates && myBrain.autoBombers) || 
						(unitsAwaitingOrders.get(0).can_house[CustomUnit.LAND] && myBrain.autoXports) ||
					(unitsAwaitingOrders.get(0).baseType == CustomUnit.LAND && myBrain.autoLand) || (unitsAwaitingOrders.get(0).baseType == CustomUnit.SEA && myBrain.autoSea) || 
					(unitsAwaitingOrders.get(0).baseType == CustomUnit.AIR && !unitsAwaitingOrders.get(0).detonates && myBrain.autoAir))) {
					unitsAwaitingOrders.get(0).runAI();
				}
				else {
					unitsAwaitingOrders.get(0).activate(true, false, false);
				}
			}
			else {
				// A unit with no moves left is dropped and the next one tried; recursion stops
				// when the list empties or a unit with moves is found.
				unitsAwaitingOrders.remove(0);
				nextUnit();
			}
		}
	}

	public void prevUnit() {
		if (endingTurn) {return;}
		if (!unitsAwaitingOrders.isEmpty()) {
			// Mirrors nextUnit but works from the tail of the list and passes true as the second
			// activate flag.
			if (unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).moves > 0) {
				if (!(unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).maxSpd == 0 && !unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).rooted) && 
						((unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).detonates && myBrain.autoBombers) ||
						(unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).can_house[CustomUnit.LAND] && myBrain.autoXports) ||
					(unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).baseType == CustomUnit.LAND && myBrain.autoLand) || 
					(unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).baseType == CustomUnit.SEA && myBrain.autoSea) || 
					(unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).baseType == CustomUnit.AIR && !unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).detonates && myBrain.autoAir))) {
					unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).runAI();
				}
				else {
					unitsAwaitingOrders.get(unitsAwaitingOrders.size() - 1).activate(true, true, false);
				}
			}
			else {
				unitsAwaitingOrders.remove(unitsAwaitingOrders.size() - 1);
				prevUnit();
			}
		}
	}

	/**
	 * Writes this team's vision string for one hex, and with team vision the same hex for every
	 * teammate of another faction.
	 */
	public void updateView (Hex visionHex) {
		myView[visionHex.x][visionHex.y] = visionHex.getVisionString(teamID);
		if (myGame.myOptions.teamVision) {
			for (int i = 0; i < myGame.players.length; i++) {
				if (myGame.players[i].teamID == teamID && myGame.players[i].factionID != factionID) {
					myGame.players[i].myView[visionHex.x][visionHex.y] = visionHex.getVisionString(myGame.players[i].teamID);
				}
			}
		}
		
		if (!isHuman) {
			// computer players learn the terrain of unexplored neighboring hexes
			for (Hex neighbor : visionHex.getNeighbors()) {
				// Only unexplored entries (an 'X' at index 1) are filled: 'n', 't', a letter for
				// land, water or mountain, then the fixed parts 'c-1', 'u0' and 'd0'; any other
				// elevation adds no letter.
				if (myView[neighbor.x][neighbor.y].charAt(1) == 'X') {
					String hexString = "n";
					hexString += "t";
					if (neighbor.elev == Hex.elevation.LAND) {
						hexString += "L";
					}
					else if (neighbor.elev == Hex.elevation.WATER) {
						hexString += "W";
					}
					else if (neighbor.elev == Hex.elevation.MTN) {
						hexString += "M";
					}
					hexString += "c-1";
					hexString += "u0";
					hexString += "d0";
					myView[neighbor.x][neighbor.y] = hexString;
				}
			}
		}
	}
	
	/**
	 * Updates every hex of the given map.
	 */
	public void fullView(HexMap map) {
		for (int x = 0; x < map.width; x++) {
			for (int y = 0; y < map.height; y++) {
				updateView(map.grid[x][y]);
			}
		}
	}
	
	public void updateViewAround(Hex looker) {
		updateView(looker);
		ArrayList<Hex> adjacent = looker.getNeighbors();
		// Neighbours are updated and checked in random order, so when several enemies are
		// adjacent, which one is reported first varies.
		Collections.shuffle(adjacent);
		for (int i = 0; i < adjacent.size(); i++) {
			updateView(adjacent.get(i));
		}
		for (int i = 0; i < adjacent.size(); i++) {
			// Reacts only when the looker hex's top unit is ours and the neighbour's top unit
			// belongs to another team; stealth units and land units in forest are ignored unless
			// our unit is a detector.
			if (!adjacent.get(i).unitList.isEmpty() && !looker.unitList.isEmpty() && looker.unitList.get(0).owner == this &&
					adjacent.get(i).unitList.get(0).owner.teamID != looker.unitList.get(0).owner.teamID) {
				if (adjacent.get(i).unitList.get(0).stealth || (adjacent.get(i).unitList.get(0).baseType == CustomUnit.LAND && adjacent.get(i).hasForest)) {
					if (!looker.unitList.get(0).detector) {
						continue;
					}
				}
				// Spotting clears the unit's path, so its move stops here.
				looker.unitList.get(0).pathFinding.clear();
				// Once added, the contains check keeps the unit from reacting to a second
				// neighbour in the same call.
				if (looker.unitList.get(0).moves > 0 && !unitsAwaitingOrders.contains(looker.unitList.get(0))) {
					if (isHuman && !looker.unitList.get(0).detectsEnemy()) {
						screenView.addMessage(new MessageEvent(adjacent.get(i).unitList.get(0), 
								looker.unitList.get(0).name + " encountered an enemy " + adjacent.get(i).unitList.get(0).name, MessageEvent.msgType.SPOT), false);
					}
					unitsAwaitingOrders.add(looker.unitList.get(0));
					looker.unitList.get(0).interruptFlag = true;
					// Unlike startTurn, this auto test has no speed check and keeps bombers and
					// transports out of the land, sea and air flags.
					if ((looker.unitList.get(0).detonates && myBrain.autoBombers) || (looker.unitList.get(0).can_house[CustomUnit.LAND] && myBrain.autoXports) ||
					(((looker.unitList.get(0).baseType == CustomUnit.LAND && myBrain.autoLand) || (looker.unitList.get(0).baseType == CustomUnit.SEA && myBrain.autoSea) || 
					(looker.unitList.get(0).baseType == CustomUnit.AIR && myBrain.autoAir)) && !looker.unitList.get(0).detonates && !looker.unitList.get(0).can_house[CustomUnit.LAND])) {
						looker.unitList.get(0).runAI();
					}
					else {
						looker.unitList.get(0).activate(true, false, false);
					}
				}
			}
		}
	}
	
	/**
	 * Recomputes visibility from scratch: visible marks become nonvisible, then our cities, units
	 * and structures reveal their hexes and neighbours, then with team vision the teammates'
	 * cities and units, but not their structures.
	 */
	public void updateVisible() {
		for (int x = 0; x < myGame.myMap.width; x++) {
			for (int y = 0; y < myGame.myMap.height; y++) {
				// replace swaps every 'v' in the string for 'n'.
				myView[x][y] = myView[x][y].replace('v', 'n');
			}
		}
		//update from our cities first
		for (int i = 0; i < cityList.size(); i++) {
			updateViewAround(cityList.get(i).location);
		}
		
		for (int i = 0; i < unitList.size(); i++) {// and then our units
			if (unitList.get(i).location != null) {
				updateViewAround(unitList.get(i).location);
			}
		}
		for (int i = 0; i < structList.size(); i++) {// and then our structures
			if (structList.get(i).location != null) {
				updateViewAround(structList.get(i).location);
			}
		}
		
		if (myGame.myOptions.teamVision) {
			for (int p = 0; p < myGame.players.length; p++) {
				if (myGame.players[p].teamID == teamID && myGame.players[p].factionID != factionID) {
					for (int i = 0; i < myGame.players[p].cityList.size(); i++) {
						updateViewAround(myGame.players[p].cityList.get(i).location);
					}
					for (int i = 0; i < myGame.players[p].unitList.size(); i++) {
						if (myGame.players[p].unitList.get(i).location != null) {
							updateViewAround(myGame.players[p].unitList.get(i).location);
						}
					}
				}
			}
		}
	}
	
	public void offerSurrender(Player opponent) {
		boolean accept;
		// A human opponent in a local game is asked in a dialog; in a network game the surrender
		// is accepted and sent to the peer; a computer opponent always accepts. A refused
		// surrender changes nothing.
		if (opponent.isHuman) {
			if (myGame.gameType != Game.gameMode.NETPVP) {
				int input = JOptionPane.showConfirmDialog(null, name + ": \"General, will you accept my surrender?\"", name.toUpperCase() + " SURRENDERS!", JOptionPane.YES_NO_OPTION);
				if (input == JOptionPane.YES_OPTION) {
					accept = true;
				}
				else {
					accept = false;
				}
			}
			else {
				accept = true;
				NetMessage.sendMessage("[s]" + factionID, socket);
			}
		}
		else {
			accept = true;
		}
		
		if (accept) {
			defeated = true;
			screenView.addMessage(new MessageEvent(new CustomUnit("white flag", this, null, true), name + " has been defeated!", MessageEvent.msgType.DEFEAT), false);
			
			//check victory
			int teamsLeft = 0;
			int humansLeft = 0;
			int victorID = -1;
			int lastID = -1;
			int mostCities = -1;
			for (int i = 0; i < myGame.players.length; i++) {
				if (!myGame.players[i].defeated) {
					// Teams are counted as runs of the same teamID among undefeated players in
					// array order, so teammates must be next to each other: teams 1, 1, 2 give 2.
					if (lastID != myGame.players[i].teamID) {
						teamsLeft++;
						lastID = myGame.players[i].teamID;
					}
					if (myGame.players[i].isHuman) {
						humansLeft++;
					}
					// The undefeated player with the most cities is the victor, the first one on a
					// tie; its factionID is then used as an index into players.
					if (myGame.players[i].cityList.size() > mostCities) {
						victorID = myGame.players[i].factionID;
						mostCities = myGame.players[i].cityList.size();
					}
				}
			}
			// With two or more teams and a human still in play, the game goes on and this player's
			// holdings are dissolved; otherwise the game ends.
			if (teamsLeft > 1 && humansLeft > 0) {
				killAll();
				return;
			}
			else {
				myGame.gameOver(myGame.players[victorID]);
				return;
			}
		}
	}
	
	/**
	 * Gives every city to the neutral player and destroys every unit, walking backwards with a
	 * size check in case one call removes more than one entry.
	 */
	public void killAll() {
		for (int i = cityList.size() - 1; i >= 0; i--) {
			if (i < cityList.size()) {
				cityList.get(i).changeFaction(myGame.neutralPlayer, true);
			}
		}
		
		for (int i = unitList.size() - 1; i >= 0; i--) {
			if (i < unitList.size()) {
				unitList.get(i).explode(false);
			}
		}
	}
}

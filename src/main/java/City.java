/*
 * Models a map city that produces units from a queue of unit type indices and hands finished units
 * rally or standing orders. changeFaction handles every change of owner, including evacuation (a
 * null new owner). It moves the city, and any structures on its hex, between players' lists,
 * shifts per-team land control through propagateControl, and may trigger defeat or surrender.
 * updateBuild is the daily step: it refreshes structure bonuses, port status and the pathfinding
 * template units, then recomputes rally paths and counts buildTime down. Whenever the queue head
 * changes here, building is recreated from it, and in networked games the local player broadcasts
 * the new choice.
 */
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class City extends Owned_Type implements Serializable{
	private static final long serialVersionUID = 3973491370288352981L;
	/**
	 * Unit type indices; the head is the type that building is producing.
	 */
	ArrayList<Integer> buildQueue;
	/**
	 * Days left on the current job; the unit is finished once this drops below 1.
	 */
	int buildTime;
	CustomUnit building;
	boolean repeating;
	/**
	 * Rally points per domain; a finished mobile unit of the matching domain is ordered towards
	 * one.
	 */
	Hex seaDest, airDest, landDest;
	/**
	 * Standing orders for new units; autoManual lists finished units as awaiting orders.
	 */
	boolean airRelay, autoManual, autoBoard, autoAggro, autoGuard;
	/**
	 * Counts of live structures of each bonus kind on this hex, recomputed at the start of each
	 * updateBuild.
	 */
	int dockBonus,shopBonus,fieldBonus,acadBonus,repBonus,fuelBonus;
	/**
	 * Paths last computed from this city to the rally points, using the finders below.
	 */
	ArrayList<Hex>seaPath,airPath,landPath;
	/**
	 * Template units used only as pathfinding probes for the rally paths.
	 */
	CustomUnit landFinder, seaFinder, airFinder;
	/**
	 * True when any neighbouring hex is water or has a river.
	 */
	boolean isPort;
	/**
	 * Starts unowned (factionID -1, no owner) with an empty queue and manual orders; port status
	 * is computed from the neighbours at once.
	 */
	public City(Hex location, String name){
		this.name = name;
		autoManual = true;
		autoGuard = false;
		autoAggro = false;
		autoBoard = false;
		buildQueue = new ArrayList<Integer>();
		buildTime = 0;
		factionID = -1;
		owner = null;
		this.location = location;
		airRelay = false;
		repeating = false;
		checkIfPort();
	}
	
	/**
	 * midGame enables sounds, animation, messages, AI mood changes and the production reset;
	 * without it only icons, lists and control counts change. owner still names the previous
	 * player until the reassignment near the end, so every step before that reads the losing side.
	 */
	public void changeFaction(Player newOwner, boolean midGame){
		// Rally points and standing orders belong to the previous owner, so they are cleared
		// before anything else.
		landDest = null;
		seaDest = null;
		airDest = null;
		airRelay = false;
		autoManual = true;
		autoAggro = false;
		autoGuard = false;
		
		if(owner != null){
			owner.cityList.remove(this);
			owner.myBrain.defUp(); //The losing player reevaluates defensive priorities
			if(owner.myGame.cityScreen != null && owner.myGame.cityScreen.myCity == this && owner.myGame.cityScreen.isVisible())	//Hide build screen if using it
				owner.myGame.cityScreen.dispose();
		
			if(midGame){
				// A city taken from the neutral player loses whatever was in production.
				if(owner == newOwner.myGame.neutralPlayer){
					building = null;
					buildTime = 0;
					buildQueue.clear();
				}
				
				if(newOwner.screenView.viewPlayer == newOwner){ //play a sound effect
					if(DisplaySettings.playSound)
						AudioAssets.play(AudioAssets.playerCapSound);
				}else
					if(DisplaySettings.playSound)
						AudioAssets.play(AudioAssets.enemyCapSound);
				
				// The capture is animated only if character 1 of the viewing player's cell is not
				// 'X' and the taker is not neutral; otherwise the icon is swapped directly.
				if(DisplaySettings.showAnimation && newOwner.screenView.viewPlayer.myView[location.x][location.y].charAt(1)!='X'
						 && newOwner != newOwner.myGame.neutralPlayer)
					newOwner.screenView.animateCapture(location, newOwner.factionID);
				else
					icon = newOwner.cityMask;
			}else{
				if(newOwner != null)
					icon = newOwner.cityMask;
				else
					icon = owner.myGame.neutralPlayer.cityMask;
			}
				
			// Walk backwards because matching structures are removed at index i. Walking forwards
			// would skip the entry that shifts into the freed slot. An evacuated city (no new
			// owner) hands its structures to the neutral player.
			Player heir = newOwner != null ? newOwner : owner.myGame.neutralPlayer;
			for(int i = owner.structList.size()-1; i>=0; i--){			//Check for captured structures
				// The size check guards the index before the list is read; only structures based
				// exactly on this city's hex change hands.
				if(i<owner.structList.size() && owner.structList.get(i).base.x == location.x && owner.structList.get(i).base.y == location.y){
					owner.structList.get(i).owner = heir;
					heir.structList.add(owner.structList.get(i));
					heir.unitList.add(owner.structList.get(i));
					// The icon is re-cut as the top-left 25x25 pixels of the structure's asset,
					// with the heir's factionID as the third index and type_index reduced by
					// typeOffset.
					owner.structList.get(i).icon = 
							new ImageIcon(((BufferedImage)ImageAssets.unitAssets
							[owner.structList.get(i).buildFaction][owner.structList.get(i).type_index - owner.structList.get(i).typeOffset]
							[heir.factionID].getImage()).getSubimage(0,0,25,25));
					owner.structList.get(i).factionID = heir.factionID;
					// Removal from the loser's lists comes last because every step above reads the
					// structure through owner.structList.get(i).
					owner.unitList.remove(owner.structList.get(i));
					owner.structList.remove(i);
				}
			}
		}else{
			// An unowned city taken for the first time: there are no structures to transfer, and
			// during play every other team's AI grows more aggressive.
			if(newOwner != null){
				
				if(midGame){
					if(newOwner.screenView.viewPlayer == newOwner){ //play a sound effect
						if(DisplaySettings.playSound)
							AudioAssets.play(AudioAssets.playerCapSound);
					}else
						if(DisplaySettings.playSound)
							AudioAssets.play(AudioAssets.enemyCapSound);
					
					if(DisplaySettings.showAnimation && newOwner.screenView.viewPlayer.myView[location.x][location.y].charAt(1)!='X')
						newOwner.screenView.animateCapture(location, newOwner.factionID);
					else
						icon = newOwner.cityMask;
					
					//Other teams grow more aggressive
					for(Player i: newOwner.myGame.players)
						if(i.factionID != newOwner.factionID && i.teamID != newOwner.teamID)
							i.myBrain.aggroUp();
				}else{
					icon = newOwner.cityMask;
				}
			}
		}
		
		// Runs while owner still holds the previous player, so the old team's control counts can
		// be decremented.
		propagateControl(owner,newOwner);
		
		// On evacuation the city takes the neutral faction's ID, and owner is set to null only
		// after the loss has been reported and endGameCheck has run.
		if(newOwner == null){
			if(owner != null){
				factionID = owner.myGame.neutralPlayer.factionID;
				if(midGame)
					owner.updateView(location);
				owner.screenView.addMessage(new MessageEvent(this,name+" has been evacuated!",MessageEvent.msgType.CAPTURE), false);
				owner.screenView.updateCities();
				owner.myGame.endGameCheck();
				owner = null;
			}
		}else{
			factionID = newOwner.factionID;
			renewFinders(newOwner);
			
			if(midGame && owner != null){
				owner.updateView(location);
				
				if(owner == newOwner.myGame.neutralPlayer){	//Reset production options
					building = null;
					buildTime = 0;
					buildQueue.clear();
				}

				if(newOwner != owner.myGame.neutralPlayer)
					newOwner.screenView.addMessage(new MessageEvent(this,newOwner.name+" captured "+name+"!",
						MessageEvent.msgType.CAPTURE), false);
				else
					newOwner.screenView.addMessage(new MessageEvent(this,name+" has been evacuated!",
						MessageEvent.msgType.CAPTURE), false);
			}
			
			// Elimination and surrender checks apply only when the loser is not neutral and has a
			// factionID inside the players array.
			if(owner != null && owner != newOwner.myGame.neutralPlayer && owner.factionID < owner.myGame.players.length){
				int occupiedCities =0, numTeams = 0, teamCities = 0, threshold = 0;
				ArrayList<Integer> teams = new ArrayList<Integer>();
				for(int i =0; i<owner.myGame.players.length;i++){
					occupiedCities += owner.myGame.players[i].cityList.size();
					if(owner.teamID == owner.myGame.players[i].teamID)
						teamCities += owner.myGame.players[i].cityList.size();
					if(!owner.myGame.players[i].defeated && !teams.contains(owner.myGame.players[i].teamID)){
						teams.add(owner.myGame.players[i].teamID);
						numTeams++;
					}
				}
				
				// threshold is the number of cities per undefeated team, shrunk by the loser's
				// aggro: 20 cities, 2 teams and aggro 20 give 20/(2*2) = 5.
				threshold = (int) (occupiedCities*1.f/((numTeams) * (1+owner.myBrain.aggro/20f)));
				
				// Counts are taken before this city joins the new owner. With integer division, a
				// new owner at 8 cities and a loser at 2 add 2*(10/3) = 6.
				if(occupiedCities > 10)
					threshold += 2*((newOwner.cityList.size()+2)/(owner.cityList.size()+1));
				
				//If owner has been eliminated
				if(owner.cityList.size()==0){
					// Losing the last city defeats a player only if none of its units can capture.
					boolean stillIn = false;
					for(CustomUnit i: owner.unitList)		//check if they still have units able to capture
						if(i.can_capture)
							stillIn = true;
					if(!stillIn){							//Otherwise they are out!
						if(midGame && owner!= owner.myGame.neutralPlayer){
							owner.defeated = true;
							JOptionPane.showMessageDialog(null, owner.name+" has been defeated!");
							owner.offerSurrender(owner.myGame.neutralPlayer);
						}
					}
				}
				
				//Player surrender check. Players will surrender if the losing team's city count is below the threshold
				if(!owner.isHuman && !owner.defeated && owner.teamID != owner.myGame.players[0].teamID &&
						teamCities < threshold && owner.myGame.days > 25 + 5*owner.myGame.myMap.gridSize && midGame)
					for(int i =0; i< owner.myGame.players.length;i++){
						// A separate surrender offer goes to each human player while owner is not
						// marked defeated.
						if(owner.myGame.players[i].isHuman && !owner.defeated){
							owner.offerSurrender(owner.myGame.players[i]);
						}
					}
			}
			
			// From here on, owner is the new player.
			owner = newOwner;
			if(midGame)
				owner.myBrain.aggroDown();
			owner.cityList.add(this);
			if(midGame){
				owner.screenView.updateCities();
				// A unit already in production switches to the new faction's icon and ownership
				// and keeps its remaining buildTime.
				if(building != null){
					building.icon = 
						new ImageIcon(((BufferedImage)ImageAssets.unitAssets
						[building.buildFaction][building.type_index][factionID].getImage()).getSubimage(0,0,25,25));
					building.owner = owner;
					building.factionID = factionID;
				}
			}
			factionID = owner.factionID;
		}
		
		if(midGame){
			// Stops at index 1, so only the head survives: a queue of three entries becomes one.
			for(int i = buildQueue.size()-1; i > 0; i--)
				buildQueue.remove(i);
			
			
			// Humans without auto-build choose production themselves. The viewing player gets the
			// build menu; any other human returns with the head intact.
			if(owner.isHuman && !owner.myBrain.autoBuild && owner == owner.screenView.viewPlayer){
				buildMenu();
				return;
			}else if(owner.isHuman && !owner.myBrain.autoBuild){
				return;
			}
			
			repeating = false;
			
			// A job near completion is kept when at most 2 days, or at most half its full time,
			// remain. With 4 of 10 days left it stays; with 6 of 10 it is replaced.
			if(building != null && (buildTime <=2 || buildTime <= building.buildTime/2))
				return;
			
			buildQueue.clear();
			buildQueue.add(owner.myBrain.chooseNextBuild(this));
			building = new CustomUnit(buildQueue.get(0),owner,location,false);
			// One extra day is added because updateBuild, called next, always subtracts at least
			// one.
			buildTime = building.buildTime+1;
			updateBuild();
			
			// In networked games the local player sends the new production as x,y,faction,type.
			if(owner.myGame.gameType == Game.gameMode.NETPVP && owner == owner.screenView.viewPlayer){
				NetMessage.sendMessage("[u]"+location.x+","+location.y+","+factionID+","+building.type_index,owner.socket);
			}
		}
	}
	
	/**
	 * Advances production by one day. Bonus counts, port flag and finders are refreshed first
	 * because rally paths and speed bonuses read them. Extra decrements can push buildTime below
	 * zero; anything below 1 counts as finished.
	 */
	public void updateBuild(){
		checkStructureBonuses();
		
		checkIfPort();
		
		renewFinders(owner);
				
		// Only this owner's units below max strength are healed, once each per call.
		if(!location.unitList.isEmpty())	//Heal units on city 
			for(int i=0; i < location.unitList.size(); i++)
				if(location.unitList.get(i).str < location.unitList.get(i).maxStr &&
						location.unitList.get(i).owner == owner)
					location.unitList.get(i).heal();

		// Each rally path is recomputed daily with the finder for its domain. An unreachable
		// destination is dropped, and losing the air destination also clears airRelay.
		if(landDest != null){
			landPath = GameLogic.findBestPath(landFinder, landDest);
			if(landPath == null)
				landDest = null;
		}
		if(seaDest != null){
			seaPath = GameLogic.findBestPath(seaFinder, seaDest);
			if(seaPath == null)
				seaDest = null;
		}
		if(airDest != null){
			airPath = GameLogic.findBestPath(airFinder, airDest);
			if(airPath == null){
				airDest = null;
				airRelay = false;
			}
		}
		
		buildTime--;
		
		// Each bonus speeds only mobile units of its own domain: one more day is removed on days
		// divisible by 7 minus the bonus. With two SHOP structures x = 5, so every fifth day
		// counts double for land units.
		if(building != null && building.maxSpd > 0){ //Speed bonus from production structures to mobile units
			if(building.baseType == CustomUnit.LAND && shopBonus > 0){
				int x = 7 - shopBonus;
				if(owner.myGame.days%x ==0)
					buildTime--;
			}
			
			if(building.baseType == CustomUnit.SEA && dockBonus > 0){
				int x = 7 - dockBonus;
				if(owner.myGame.days%x ==0)
					buildTime--;
			}
			
			if(building.baseType == CustomUnit.AIR && fieldBonus > 0){
				int x = 7 - fieldBonus;
				if(owner.myGame.days%x ==0)
					buildTime--;
			}
		}
		
		// Fast start removes an extra day from every job until day 25 + 5*gridSize.
		if(owner.myGame.myOptions.fastStart && owner.myGame.days < 25+owner.myGame.myMap.gridSize*5){
			buildTime--;
		}

		if(buildTime<1){
			// An empty queue means nothing was in production, so no unit is delivered.
			if(!buildQueue.isEmpty()){	//Add completed units
				owner.unitList.add(building);
				// With autoManual a mobile unit is listed as awaiting orders, unless a rally point
				// below removes it again.
				if(autoManual && building.maxSpd>0)
					owner.unitsAwaitingOrders.add(building);
				location.unitList.add(building);
				// Each ACAD structure grants the new unit one kill.
				if(acadBonus > 0)
					for(int i = acadBonus; i>0; i--)
						building.addKill();
					
							
				if(building.baseType == CustomUnit.LAND && building.maxSpd>0 && landDest != null){		//Give new units orders
					owner.unitsAwaitingOrders.remove(building);
					Order.processOrder(building,landDest);
				}
				else if(building.baseType == CustomUnit.SEA && building.maxSpd>0 && seaDest != null){
					owner.unitsAwaitingOrders.remove(building);
					Order.processOrder(building,seaDest);
				}else if(building.baseType == CustomUnit.AIR && building.maxSpd>0 && airDest != null){
					owner.unitsAwaitingOrders.remove(building);
					Order.processOrder(building,airDest);
				}
				
				// Standing orders take precedence in this order: aggressive, then guard, then
				// board. An aggressive unit that can carry land units gets PICKUP instead of
				// ATTACK.
				if(autoAggro){
					if(building.can_house[CustomUnit.LAND])
						building.addNewOrder(null, Order.orderType.PICKUP);
					else
						building.addNewOrder(null, Order.orderType.ATTACK);
				}else if(autoGuard)
					building.addNewOrder(null, Order.orderType.GARRISON);
				else if(autoBoard && building.baseType == CustomUnit.LAND)
					building.addNewOrder(null, Order.orderType.EMBARK);
				
				if(owner.isHuman && owner.screenView.viewPlayer == owner)
					owner.screenView.addMessage(new MessageEvent(building,
						building.name+" completed in "+name+"!",MessageEvent.msgType.CONSTRUCT), false);
				
				// Repeat mode appends the head before removing it, so the queue cycles: [3,5]
				// becomes [5,3].
				if(repeating)
					buildQueue.add(buildQueue.get(0));
				buildQueue.remove(0);
			}
			
			// nextUnitType stays -1 for any human without auto-build, whether or not the menu
			// opens, so the queue stays empty until something fills it.
			if(buildQueue.isEmpty()){							//Give city a new build job
				int nextUnitType = -1;
				
				if(owner.isHuman && !owner.myBrain.autoBuild && owner == owner.screenView.viewPlayer){
					owner.screenView.centerViewOnHex(location);
					owner.screenView.setFocusHex(location);
					buildMenu();
				}
				else if(!owner.isHuman || owner.myBrain.autoBuild){
					nextUnitType = owner.myBrain.chooseNextBuild(this);	//find AI build choice
					building = new CustomUnit(nextUnitType,owner,location,false);
					if(owner.myGame.gameType == Game.gameMode.NETPVP && owner == owner.screenView.viewPlayer){
						NetMessage.sendMessage("[u]"+location.x+","+location.y+","+factionID+","+building.type_index,owner.socket);
					}
				}
				
				if(nextUnitType != -1){
					buildQueue.add(nextUnitType);
					buildTime = building.buildTime;
				}
			}else{
				// Otherwise the next queued type starts at its full buildTime.
				building = new CustomUnit(buildQueue.get(0),owner,location,false);
				buildTime = building.buildTime;	
				
				if(owner.myGame.gameType == Game.gameMode.NETPVP && owner == owner.screenView.viewPlayer){
					NetMessage.sendMessage("[u]"+location.x+","+location.y+","+factionID+","+building.type_index,owner.socket);
				}
			}
		}
	}
	
	@Override
	public boolean isCity(){
		return true;
	}
	
	public void buildMenu(){
		if(owner.myGame.cityScreen == null)
			owner.myGame.cityScreen = new CityWindow(this);
		else
			owner.myGame.cityScreen.newCity(this);
		
		if(DisplaySettings.playSound)
			AudioAssets.play(AudioAssets.buildMenuSound);
		
		if(owner.headStart > 0)
			owner.screenView.addMessage(new MessageEvent(this,
				"Allocate "+owner.headStart+" days' Advance Production in "+name+"!",MessageEvent.msgType.CONSTRUCT), false);
		
		owner.myGame.cityScreen.setVisible(true);
	}
	
	//Checks if this city is a port City
	public void checkIfPort(){
		isPort = false;
		ArrayList<Hex> neighbors = location.getNeighbors();
		for(int i =0; i<neighbors.size(); i++){
			if(neighbors.get(i).elev == Hex.elevation.WATER || neighbors.get(i).hasRiver)
				isPort = true;
		}
	}
	
	//Short summary of the city and its current production
	public String toString(){
		// Gives the name plus either (Ready) or the first four letters of the unit's name and the
		// days left. If building is null, the exception is caught before anything is appended,
		// leaving just the name.
		String temp ="";
		temp += name;
		if(buildQueue.isEmpty()){
			temp += " (Ready)";
		}else{
			try{
			if(building.name.length() > 4)
				temp += " ("+building.name.substring(0, 4);
			else
				temp += " ("+building.name;
			temp += ", "+buildTime+"d)";
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return temp;
	}
	
	public String verboseString(){
		String temp ="";
		temp += name;
		temp += "\nLocated on tile ("+location.x+", "+location.y+")";
		if(buildQueue.isEmpty()){
			temp += "\nAwaiting Orders";
		}else{
			// The head is shown as its raw type index, not a unit name.
			temp += "\nCurrent Production: "+buildQueue.get(0);
			temp += "\nDay(s) Remaining: "+buildTime;
		}
		return temp;
	}
	
	/**
	 * Moves one city's worth of control on every hex reachable from the city over LAND hexes. The
	 * new team, or the neutral team on evacuation, gains one. The old team loses one; if the city
	 * was unowned, the neutral team loses one unless the new owner is neutral. The city's own hex
	 * is always included.
	 */
	void propagateControl(Player oldOwner, Player newOwner){
		//Flood fill until sea hit
		ArrayList<Hex> open = new ArrayList<Hex>(), done = new ArrayList<Hex>();
		open.add(location);
		
		// The inner loop also visits hexes appended during it, so one pass reaches every connected
		// hex and makes the two sizes equal.
		while(open.size() != done.size()){
			for(int i=0; i<open.size(); i++){
				ArrayList<Hex> neighbors = open.get(i).getNeighbors();
				for(int j=0; j<neighbors.size(); j++)
					if(neighbors.get(j).elev == Hex.elevation.LAND && !open.contains(neighbors.get(j)))
						open.add(neighbors.get(j));
				
				done.add(open.get(i));
			}
		}
		
		for(int i=0; i<done.size(); i++){
			if(newOwner != null)
				done.get(i).playerControl[newOwner.teamID]++;
			else
				done.get(i).playerControl[oldOwner.myGame.neutralPlayer.teamID]++;
				
			if(oldOwner!= null)
				done.get(i).playerControl[oldOwner.teamID]--;
			else if(newOwner != newOwner.myGame.neutralPlayer && newOwner != null)
				done.get(i).playerControl[newOwner.myGame.neutralPlayer.teamID]--;
		}
	}
	
	
	/**
	 * Moves rather than swaps: the entry at a is removed and reinserted at b, so [5,7,9] with a=2,
	 * b=0 becomes [9,5,7].
	 */
	public void swapQueueItems(int a, int b){
		int temp1 = buildQueue.get(a);
		
		buildQueue.remove(a);
		buildQueue.add(b, temp1);
		
		// When the head is touched, the new head restarts at full time and progress on the old
		// head is lost.
		if(a == 0 || b ==0){
			building = new CustomUnit(buildQueue.get(0),owner,location,false);
			buildTime = building.buildTime;
			
			if(owner.myGame.gameType == Game.gameMode.NETPVP && owner == owner.screenView.viewPlayer){
				NetMessage.sendMessage("[u]"+location.x+","+location.y+","+factionID+","+building.type_index,owner.socket);
			}
		}
	}
	
	/**
	 * Rebuilds this landmass's control counts from scratch. All counters are zeroed, then each
	 * city on the region adds one for its owner's team, or the neutral team if it has no owner, to
	 * every hex of the region.
	 */
	public void confirmControl(){
		//Flood fill until sea hit
		ArrayList<Hex> open = new ArrayList<Hex>(), done = new ArrayList<Hex>();
		open.add(location);
		
		while(open.size() != done.size()){
			for(int i=0; i<open.size(); i++){
				ArrayList<Hex> neighbors = open.get(i).getNeighbors();
				for(int j=0; j<neighbors.size(); j++)
					if(neighbors.get(j).elev == Hex.elevation.LAND && !open.contains(neighbors.get(j)))
						open.add(neighbors.get(j));
				
				done.add(open.get(i));
			}
		}
		
		for(int i=0; i<done.size(); i++){
			Arrays.fill(done.get(i).playerControl, 0);
		}
		
		// An evacuated city has no owner and counts for the neutral team, as in propagateControl.
		for(int i=0; i<done.size(); i++){
			if(done.get(i).city != null)
				for(int j=0; j<done.size(); j++)
					done.get(j).playerControl[done.get(i).city.owner != null ? done.get(i).city.owner.teamID
							: location.overMap.myGame.neutralPlayer.teamID]++;
		}
	}
	
	/**
	 * Picks the first land type, and the first sea and air types that cannot carry land units. A
	 * finder keeps its previous value when the faction has no matching type.
	 */
	public void renewFinders(Player newOwner){
		//Reset unit finder
		int l = 0,s = 0,a = 0;
		for(; l < DataAssets.numTypes[newOwner.factionID]	//Find land unit
				&& DataAssets.unitTypes[newOwner.factionID][l].baseType != CustomUnit.LAND; l++);
		// Sea and air finders skip types with can_house[LAND] set.
		for(; s < DataAssets.numTypes[newOwner.factionID]	//Find sea unit
				&& (DataAssets.unitTypes[newOwner.factionID][s].baseType != CustomUnit.SEA
				|| DataAssets.unitTypes[newOwner.factionID][s].can_house[CustomUnit.LAND]); s++);
		for(; a < DataAssets.numTypes[newOwner.factionID]	//Find air unit
				&& (DataAssets.unitTypes[newOwner.factionID][a].baseType != CustomUnit.AIR
				|| DataAssets.unitTypes[newOwner.factionID][a].can_house[CustomUnit.LAND]); a++);

		if(l < DataAssets.numTypes[newOwner.factionID])
			landFinder = new CustomUnit(l, newOwner, location, true);
		if(s < DataAssets.numTypes[newOwner.factionID])
			seaFinder = new CustomUnit(s, newOwner, location, true);
		if(a < DataAssets.numTypes[newOwner.factionID])
			airFinder = new CustomUnit(a, newOwner, location, true);
	}
	
	/**
	 * Only this owner's structures based on this hex with strength above zero count, so a
	 * destroyed structure stops giving its bonus.
	 */
	public void checkStructureBonuses(){
		dockBonus = 0;
		shopBonus = 0;
		fieldBonus = 0;
		acadBonus = 0;
		repBonus = 0;
		fuelBonus = 0;
		for(CustomUnit a:owner.structList){
			if(a.base == location && a.str > 0 && a.owner == owner){
				if(a.structBonus == CustomUnit.DOCK)
					dockBonus++;
				if(a.structBonus == CustomUnit.SHOP)
					shopBonus++;
				if(a.structBonus == CustomUnit.FIELD)
					fieldBonus++;
				if(a.structBonus == CustomUnit.ACAD)
					acadBonus++;
				if(a.structBonus == CustomUnit.REP)
					repBonus++;
				if(a.structBonus == CustomUnit.FUEL)
					fuelBonus++;
			}
		}
	}
}

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.swing.JViewport;

/**
 * A mid level class that saves both squares and units from repetitive code Includes methods that handle actual
 * combat, resolving the outcome. Some include AI tasks related to setting the preferred path variable.
 * 
 */
public abstract class GameLogic {

	public static void resolveCombat(CustomUnit attacker, CustomUnit defender){	
		
		if (0 >= attacker.moves || 0 >= attacker.attacks){   //limit to how many attacks per round.
			return;}
		Random rnd = new Random();
		int drawThreshold = 33;  //setup for a three-band, percentile based result scheme.
		int winThreshold = 66;
		int maxScore = 100;

		// Each rank of difference moves both thresholds by 5. Example: attacker rank 3 against
		// defender rank 1 gives 33-10=23 and 66-10=56, so the outright-win band grows from 34% to
		// 44%.
		drawThreshold -= attacker.rank*5-defender.rank*5;   //currently tinkered with to a 5% diff per spread
		winThreshold -= attacker.rank*5-defender.rank*5;
		if (attacker.location.hasForest && attacker.baseType != CustomUnit.AIR) {
			drawThreshold -= 10;winThreshold -= 10;  //forest helps attacker mobile units
		}
		if (attacker.location.hasRiver){
			if (!attacker.traversable[CustomUnit.SEA]){
				drawThreshold += 10;winThreshold += 10; //river can hurt land units attack
			}}
		if (defender.location.hasForest && defender.baseType != CustomUnit.AIR) {
			drawThreshold += 10;winThreshold += 10;  //forest hurts defender mobiles
		}
		if (defender.location.hasRiver){
			if (!defender.traversable[CustomUnit.SEA]){
				drawThreshold -= 10;winThreshold -= 10; //river can help defending land units
			}}
		// Shifting by 200 pushes both thresholds below 0, so any roll lands in the outright-win
		// band.
		if (defender.maxSpd <= 0 && (defender.power == 0 || !defender.rooted)) {    //stationary (inc. embarked)
			drawThreshold -= 200;winThreshold -= 200;  //not really necessary, but just in case
		}
		// Shifting by 200 pushes both thresholds past 99, so every roll lands in the repelled
		// band.
		if (attacker.maxSpd <= 0 && (attacker.power == 0 || !attacker.rooted)) {    //stationary attacker
			drawThreshold += 200;winThreshold += 200;  //can't win without not being able to escape after all...
		}
		
		// roll is 0..99 and is compared against the shifted thresholds: below draw the attacker is
		// repelled, below win both sides trade half power, otherwise the attacker wins outright.
		// Thresholds may go below 0 or above 100, which forces one band.
		int roll = rnd.nextInt(maxScore), atkDamage = 0, defDamage = 0, atkPower = attacker.power, defPower = defender.power;
		String result = "";
		    //unit detonation ordinance - detonates if:
			// -not a fight vs. same baseType
			// -vs. naval units
			// -vs. land units in their own city
			// -vs. units that can carry others
		if (attacker.detonates){ if (defender.baseType != attacker.baseType||  
				defender.baseType == CustomUnit.SEA || (defender.baseType == CustomUnit.LAND && defender.location.city != null &&
				defender.location.city.owner == defender.owner) ||
				defender.can_house[CustomUnit.LAND] || defender.can_house [CustomUnit.AIR] || defender.can_house[CustomUnit.SEA] ){
			attacker.moveToHex(defender.location);  //move into hex, which should trigger moveToHex's detonation
			return;
		}}
		// base_attack and base_defense are indexed [0]=win threshold, [1]=draw threshold, then by
		// the opponent's baseType, so baseType must be a valid index into those rows.
		winThreshold -= attacker.base_attack[0][defender.baseType]; //subtracting attacker's bonus and adding defender's
		drawThreshold -= attacker.base_attack[1][defender.baseType];
		winThreshold += defender.base_defense[0][attacker.baseType];
		drawThreshold += defender.base_defense[1][attacker.baseType];
		if (!defender.can_attack[attacker.baseType]){
			winThreshold -= 100;  drawThreshold -= 100; //defender can't attack back 
		}
		if (attacker.baseType == CustomUnit.SEA && attacker.location.city != null){   //naval attacker in port
			drawThreshold += 30; winThreshold += 30;   //worse odds
		}
		if (defender.baseType == CustomUnit.SEA && defender.location.city != null){    //naval defender in port
			drawThreshold -= 30; winThreshold -= 30;   //crappy defense
		}
		// A badly damaged unit (below half of maxStr) whose power is lower than its remaining str
		// fights with str instead of power.
		if (attacker.str < attacker.maxStr/2.0F && attacker.power < attacker.str){ atkPower = attacker.str;}
		if (defender.str < defender.maxStr/2.0F && defender.power < defender.str){ defPower = defender.str;}
		if (attacker.owner != attacker.owner.myGame.neutralPlayer){
			result = attacker.owner.name+"'s "+attacker.name;
		}else{ result = "A feral "+attacker.name;}

		if (roll < drawThreshold) {

			atkDamage = defPower/2; //sets how bad it is if the attacker loses
			if (attacker.baseType == CustomUnit.SEA && attacker.location.elev == Hex.elevation.LAND){ atkDamage *= 2;}//naval units on land take extra damage
			if (attacker.maxSpd == 0 && !attacker.rooted){atkDamage=attacker.str;}          //unarmed units can't defend worth crap
			if (atkDamage < 1) {atkDamage = 1; }//no point on just scratches
			if (defender.owner != defender.owner.myGame.neutralPlayer){
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only) {
					result += " was repelled by "+defender.owner.name+"'s "+defender.name+"!";
				}else{		result += " fired on "+defender.owner.name+"'s "+defender.name+", but missed!";
					}
			}else {
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only) {
					result += " was repelled by a feral "+defender.name+"!";
				}else{		result += " fired on a feral "+defender.name+", but missed!";
					}
			}
		} else if (roll < winThreshold) {

			atkDamage = defPower/2; 
			defDamage = atkPower/2;
			if (defender.baseType == CustomUnit.SEA && defender.location.elev == Hex.elevation.LAND){ defDamage *= 2;}//naval units on land take extra damage
			if (attacker.baseType == CustomUnit.SEA && attacker.location.elev == Hex.elevation.LAND){ atkDamage *=2;}
			if (atkDamage < 1) {atkDamage = 1; }//no point on just scratches
			if (defDamage < 1) {defDamage = 1; }//no point on just scratches
			if (defender.owner != defender.owner.myGame.neutralPlayer){
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only) {
					if (defender.can_attack[attacker.baseType]){    //usual case
						result += " engaged "+defender.owner.name+"'s "+defender.name+" in a heated battle!";
					}else{		result += " harrassed "+defender.owner.name+"'s "+defender.name+"!";
						}			    		
				}else{		result += " bombarded "+defender.owner.name+"'s "+defender.name+" with moderate success.";
					}
			}else {
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only) {
					if (defender.can_attack[attacker.baseType]){    //usual case
						result += " engaged a feral "+defender.name+" in a heated battle!";
					}else{		result += " harrassed a feral "+defender.name+"!";
						}			    		
				}else{		result += " bombarded a feral "+defender.name+" with moderate success.";
					}}
		} else {
			
			// Full attack power on a win, not half as in the middle band; doubled again for naval
			// defenders on land, or replaced by the defender's whole strength when it cannot move
			// and is not rooted.
			defDamage = atkPower;
			if (defender.baseType == CustomUnit.SEA && defender.location.elev == Hex.elevation.LAND){ defDamage *=2;}
			if (defender.maxSpd == 0 && !defender.rooted){    defDamage = defender.str;}   //unarmed units nada
			if (defender.owner != defender.owner.myGame.neutralPlayer){
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only) {
					result += " successfully attacked "+defender.owner.name+"'s "+defender.name+"!";
				}else{		result += " successfully bombarded "+defender.owner.name+"'s "+defender.name+"!";
					}
			}else {
				if (attacker.location.isAdjacent(defender.location) && !attacker.range_only) {
					result += " successfully attacked a feral "+defender.name+"!";
				}else{		result += " successfully bombarded a feral "+defender.name+"!";
					}
			}		
		}
		// Moves and attacks are decremented before any hits are applied, so they are spent even if
		// the attacker dies in the exchange.
		attacker.moves--;
		attacker.attacks--;

			// The camera only recenters when either hex is visible to the viewing player ('v' at
			// index 0 of its view string). The visible box is the viewport shrunk by 3 hexes on
			// each side.
			if (attacker.owner.screenView.viewPlayer.myView[attacker.location.x][attacker.location.y].charAt(0) == 'v'
					|| attacker.owner.screenView.viewPlayer.myView[defender.location.x][defender.location.y].charAt(0) == 'v'){
				JViewport temp = ((JViewport)attacker.owner.screenView.getParent());	    //save time with the jviewport dimensions
				int ex = temp.getViewPosition().x + 3 * attacker.owner.screenView.hexSize;
				int wid = temp.getWidth() - 6 * attacker.owner.screenView.hexSize; //did this to cut down on object creation
				int wy = temp.getViewPosition().y + 3 * attacker.owner.screenView.hexSize;   
				int hei = temp.getHeight() - 6 * attacker.owner.screenView.hexSize;   
				if (attacker.location != null){   //only skip ahead if there's someone there already. Terminates if attacker's dead.
					if (attacker.location.screenX < ex || attacker.location.screenX >ex+wid 
							||attacker.location.screenY < wy || attacker.location.screenY>wy+hei){
						attacker.owner.screenView.centerViewOnHex(attacker.location);
					}
				}
			}
		// The range multiplier applies only to damage dealt to the defender, and only when the
		// hexes are not adjacent.
		if (!attacker.location.isAdjacent(defender.location)) {defDamage*=attacker.range_mult;}//range multiplier
		if (attacker.owner.screenView.viewPlayer.myView[attacker.location.x][attacker.location.y].charAt(0) == 'v' ){
			attacker.owner.screenView.addMessage(new MessageEvent(attacker, result, 
					MessageEvent.msgType.COMBAT), false);
		}
		// Keep the defender's hex before takeHit, because a destroyed defender can leave location
		// null, and d is needed afterwards for the follow-up move.
		Hex d = defender.location;
		defender.takeHit(defDamage, attacker, false);
		// Return damage only applies if the defender survived, is adjacent, the attacker is not
		// range-only, and the defender can attack this baseType. The draw and middle bands
		// therefore do no harm to ranged attackers.
		if (atkDamage > 0 && defender.location != null && defender.str > 0 && attacker.location.isAdjacent(defender.location)
				&& !attacker.range_only && defender.can_attack[attacker.baseType]) {
			attacker.takeHit(atkDamage, defender, false);
		}
		// If the attacker survives a melee and the defender's hex is now empty and has no enemy
		// structure, it advances into it. moves and fuel are bumped first so that the move costs
		// nothing.
		if (attacker.location != null && !attacker.range_only && attacker.navigable(d)){
			if (d.unitList.isEmpty() && d.isAdjacent(attacker.location) && 
					( d.structure == null || (d.structure != null && d.structure.owner.teamID == attacker.owner.teamID))){
				attacker.moves++;  attacker.fuel++;  //moving for free
				attacker.moveToHex(d);
			}			else{  attacker.owner.updateViewAround(attacker.location);} 
		}
		// Running out of attacks ends the turn. A fuel user also burns one fuel per combat and
		// explodes when fuel reaches exactly 0.
		if (attacker.attacks <= 0){
			attacker.moves = 0; 
			attacker.endUnitTurn();
		}				
		if (attacker.uses_fuel){
			attacker.fuel--; //one fuel per combat turn.
			if (attacker.fuel == 0){	
				attacker.endUnitTurn();   
				attacker.explode(false);}}
		
		if (attacker.attacks <= 0){attacker.moves = 0;}
		if (attacker.moves <= 0){attacker.endUnitTurn();}
	}
	/**
	 * Picks a random unit the attacker can hit among the hex's units (from a distance, one it can
	 * also bombard), plus an enemy structure that still has str. An empty filtered list makes
	 * get(0) throw.
	 */
	public static CustomUnit selectStackTarget(CustomUnit attacker, Hex target){   //given an attacker and location, picks the unit to fire at
		Random rnd = new Random();
		ArrayList<CustomUnit> possibleTargets = new ArrayList<CustomUnit>();
		if (target.structure != null && target.structure.str > 0 && target.structure.owner.teamID != attacker.owner.teamID){ 
			//for all the smug neutral-civ hunting coastal batteries
			possibleTargets.add(target.structure);
		}
		for (int i = 0; i < target.unitList.size(); i++){    //filters out cargo
			if (attacker.can_attack[target.unitList.get(i).baseType]
					&& (target.isAdjacent(attacker.location) || attacker.can_bombard[target.unitList.get(i).baseType])){    //structure test there as well
				possibleTargets.add(target.unitList.get(i));
			}
		}
		if (possibleTargets.size() > 1){return possibleTargets.get(rnd.nextInt(possibleTargets.size()));}
		else return possibleTargets.get(0);	
	}
	/**
	 * A*-style search over the whole map that resets all hex scores and parents first, so it is
	 * not reentrant: any nested findBestPath call overwrites a search in progress. It returns the
	 * hexes from destination back to, but not including, the start, or null.
	 */
	public static ArrayList<Hex> findBestPath(CustomUnit seeker, Hex destination){  //generate a path toward destination if possible
		        //movement cost between hexes is set by in-hex information. Map memory is unaffected by this method.
		if (seeker.location == null || destination == null){return null;}
		// An unnavigable destination is still allowed when the player's view marks it 'n' at index
		// 0.
		if (!seeker.navigable(destination)&& seeker.owner.myView [destination.x] [destination.y].charAt(0) != 'n'){return null;}
		ArrayList<Hex> path = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();  //future nodes
		ArrayList<Hex> closed = new ArrayList<Hex>();  //set of nodes already evaluated

		int distance = 0; //simple number of moves SO far
		open.add(seeker.location);
		for (int x = 0; x < seeker.location.overMap.width; x++){
			for (int y = 0; y < seeker.location.overMap.height; y++){
				seeker.location.overMap.grid[x][y].heurScore = Integer.MAX_VALUE;
				seeker.location.overMap.grid[x][y].distScore = Integer.MAX_VALUE;
				seeker.location.overMap.grid[x][y].traveledScore = Integer.MAX_VALUE;
				seeker.location.overMap.grid[x][y].pfindParent = null;
			}   
		}
		seeker.location.distScore = seeker.location.getDirectDistance(destination);
		seeker.location.traveledScore = distance;
		seeker.location.heurScore = seeker.location.distScore + seeker.location.traveledScore;
		// Returns path in reverse order, with the destination first, as built by findNextNode.
		if (findNextNode(distance, seeker, seeker.location, destination, open, closed, path)) //satisfies recursion's exit condition
			return path;
		else return null; //no fit path found
	}
	/**
	 * Breadth-style search over navigable hexes. It returns the first path to a neighbor of a seen
	 * water hex, and falls back to findUnexplored.
	 */
	public static ArrayList<Hex> findSea(CustomUnit seeker){   //returns a path from a continent to the deep sea
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();  
		ArrayList<Hex> path = null;
		open.add(seeker.location); 
		// Each pass removes every checked hex from open. Indices past the shrunk size are skipped
		// by the i < open.size() guard.
		while (!(open.isEmpty())){   //expanding search for shore's edge
			for (int i = open.size() -1; i >= 0; i--){
				if (i < open.size()){
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					if (seeker.navigable(open.get(i)) && seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X'
							&& seeker.owner.myGame.myMap.grid[open.get(i).x][open.get(i).y].elev == Hex.elevation.WATER){ 
						for (int j = 0; j < neighbors.size(); j++){
							path = findBestPath(seeker, neighbors.get(j));
							if (path != null && !path.isEmpty()){ //land can see unknown areas neighboring it
								return path;
							}}}				
					for (int x = neighbors.size() -1; x >= 0; x--){  //queue up the next leg
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x))){open.add(neighbors.get(x));}
					}
					checked.add(open.get(i));
					open.removeAll(checked);
					
				}
			}
		}
		return findUnexplored(seeker);  //failsafe 
		
		
	}
	public static ArrayList<Hex> findFuel(CustomUnit seeker){    //returns path towards the nearest city or eligible refuel point
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();  
		open.add(seeker.location); 
		int myNeed;
		// myNeed maps LAND and SEA to themselves and anything else to AIR, the index into
		// can_refuel.
		if (seeker.baseType == CustomUnit.LAND){myNeed = CustomUnit.LAND;}
		else if (seeker.baseType == CustomUnit.SEA){myNeed = CustomUnit.SEA;}
		else {myNeed = CustomUnit.AIR;}
		while (!(open.isEmpty())){
			for (int i = open.size() -1; i >= 0; i--){
				// The first friendly city or friendly stack with another refueling unit wins.
				// Neighbors are added with no navigability test and no de-duplication beyond the
				// checked set.
				if (open.get(i).city != null && open.get(i).city.owner == seeker.owner       ){
					return findBestPath(seeker, open.get(i));
				}
				if (!open.get(i).unitList.isEmpty() && open.get(i).unitList.get(0).owner == seeker.owner){
				    //look for potential refueling
					for (int j = 0; j < open.get(i).unitList.size(); j++){
						if (open.get(i).unitList.get(j).can_refuel[myNeed] && open.get(i).unitList.get(j) != seeker){
							return findBestPath(seeker, open.get(i));}}}
				open.addAll(open.get(i).getNeighbors());
				checked.add(open.get(i));
				open.removeAll(checked);
				if (i >= open.size()){ i = open.size() -1;}
			}
		}
		return null; //failed on fuel search.
	}
	public static ArrayList<Hex> findFriendlyCity(CustomUnit seeker) {    //returns path towards the nearest friendly city or base
		
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>(); 
		open.add(seeker.location); 
		while (!(open.isEmpty())){
			for (int i = open.size() -1; i >= 0; i--){
				// findBestPath runs twice here: once as the test, and again for the result.
				if (open.get(i).city != null && open.get(i).city.owner == seeker.owner               && findBestPath(seeker, open.get(i)) != null){   
					return findBestPath(seeker, open.get(i));
				}   
				for (Hex neighbor : open.get(i).getNeighbors()){
					if (!checked.contains(neighbor) && seeker.navigable(neighbor)){
						open.add(neighbor);
					}   
				}
				checked.add(open.get(i));
				open.removeAll(checked);
				if (i >= open.size()){ i = open.size() -1;}
			}
		}
		return null; //failed on finding a city
	}
	/**
	 * Chains refuel hops backward from the destination. Each chosen fuel source becomes the new
	 * destination until one leg is within reach, then returns a path only to the last hop added.
	 */
	public static ArrayList<Hex> findAirPath(CustomUnit seeker, Hex destination){
		int maxLegDist = 0;
		ArrayList<Hex> fuelSources = new ArrayList<Hex>();
		ArrayList<Hex> path = new ArrayList <Hex>();
		int myNeed;
		if (seeker.baseType == CustomUnit.LAND){myNeed = CustomUnit.LAND;}
		else if (seeker.baseType == CustomUnit.SEA){myNeed = CustomUnit.SEA;}
		else {myNeed = CustomUnit.AIR;}
		for (int i = 0; i < seeker.owner.cityList.size(); i++){
			if (seeker.owner.cityList.get(i).location != seeker.location){
				fuelSources.add(seeker.owner.cityList.get(i).location);
			}
		}
		for (int i = 0; i < seeker.owner.unitList.size(); i++){
			if (seeker.owner.unitList.get(i).can_refuel[myNeed]){
				fuelSources.add(seeker.owner.unitList.get(i).location);
			}
		}
		// maxLegDist is 0 on the first test, so the loop always runs at least once unless already
		// at the destination.
		while (destination.getDirectDistance(seeker.location) > maxLegDist){    //main loop
			int bestLegDist = Integer.MAX_VALUE;
			Hex  bestLeg = null;
			maxLegDist = seeker.fuelCap;
			for (int i = 0; i < fuelSources.size(); i++){   //find the refuel point best for the next leg
				if ( fuelSources.get(i).getDirectDistance(destination) < bestLegDist && 
						fuelSources.get(i).getDirectDistance(destination) < maxLegDist && 
						destination.getDirectDistance(fuelSources.get(i)) < seeker.location.getDirectDistance(destination)){  
					bestLegDist = fuelSources.get(i).getDirectDistance(destination);
					bestLeg = fuelSources.get(i);           }	
			}
			if (bestLeg != null){
				// Start-to-destination plus destination-to-hop is compared with current fuel. When
				// it exceeds fuel, the hop is taken and removed, so it cannot be chosen twice.
				if (seeker.location.getDirectDistance(destination) + destination.getDirectDistance(bestLeg) > seeker.fuel){ 
					path.add(bestLeg);     //move there
					fuelSources.remove(bestLeg);
					destination = bestLeg;
				}else { //jury-rig things so it ends the loop right here
					path.add(destination);
					return path;
				}
			}else{
				path.add(destination);
				return path;
			}
		}
		if (path != null && !path.isEmpty()){

			return  findBestPath(seeker, path.get(path.size()-1)); //note this only recommends the first leg
		}
		return null;
	}
	public static ArrayList<Hex> findUnexplored(CustomUnit seeker){   //finds the nearest unexplored area
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();  
		ArrayList<Hex> path = null;
		open.add(seeker.location);   
		while (!(open.isEmpty())){
			// Shuffling makes the choice among equally near unexplored hexes random.
			Collections.shuffle(open);
			for (int i = open.size() -1; i >= 0; i--){
				if (i < open.size()){
					if (seeker.navigable(open.get(i)) && seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) == 'X') 
					{  //land can see unknown areas neighboring it
						path = findBestPath(seeker, open.get(i));
						if (path != null && !path.isEmpty()){
							return path;
						}}
					if (open.get(i) == null){
						System.out.println ("WTF just happened lol");
					}
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					for (int x = neighbors.size() -1; x >= 0; x--){
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x))){open.add(neighbors.get(x));}
					}
					checked.add(open.get(i));
					open.removeAll(checked);
				}}}   //first failure -- all w/in reach visible
		// Naval units that find nothing unexplored mark the sea as explored for their owner.
		if (seeker.baseType == CustomUnit.SEA){ seeker.owner.seaExplored = true;}   //shortcut for the inner loop
		return exploreArea(seeker);
	}
	/**
	 * Scans a 14×14 window around the unit, with the upper bounds exclusive and the map's outer
	 * row and column skipped. It picks the hex seen longest ago, preferring shorter paths among
	 * candidates at least as old.
	 */
	public static ArrayList<Hex> exploreArea(CustomUnit seeker) {       //when there are no unexplored tiles in-range, this searches for
		//areas that haven't been seen recently, in range
		//called by findUnexplored when it has no options for good pathing. Basically a failsafe.
		int oldest = -1;
		Hex target = null;
		int searchRange = 7;
		for (int x = seeker.location.x - searchRange; x < seeker.location.x + searchRange; x++){
			if (x < 1){continue;}
			if (x >= seeker.owner.myView.length - 1){break;}
			for (int y = seeker.location.y - searchRange; y < seeker.location.y + searchRange; y++){
				if (y < 1){continue;}
				if (y >= seeker.owner.myView[x].length - 1){break;}

				// The view string stores the day last seen after a 'd' (char 100). Age = current
				// day minus that day.
				int age = Integer.parseInt(seeker.owner.myView[x][y].substring(seeker.owner.myView[x][y].indexOf((char) 100) + 1));
				age = seeker.owner.myGame.days - age;

				if ( age >= oldest && findBestPath(seeker, seeker.owner.myGame.myMap.grid[x][y]) != null){  //favor older spots overall
					if (target != null){
						if (findBestPath(seeker, seeker.owner.myGame.myMap.grid[x][y]).size() 
								< findBestPath(seeker, target).size()){  //in those that are about as old, nearer the better.
							oldest = age;
							target = seeker.owner.myGame.myMap.grid[x][y];
						}	
					}else{
						oldest = age;
						target = seeker.owner.myGame.myMap.grid[x][y];
					}
				}
			}
		}
		// Low fuel overrides the chosen target. Example: fuelCap 10 triggers at fuel 4 or less.
		if (seeker.uses_fuel && seeker.fuel <= seeker.fuelCap/2 - 1){ //low on fuel: head for a refuel point instead
			return findFuel(seeker);
		}
		if (target == null){return findFriendlyCity(seeker);}
		return findBestPath(seeker, target);
	}
//AUXILIARY METHODS USED WITHIN CLASS__________________________________________________________
	public static boolean findNextNode(int movesSoFar, CustomUnit seeker, Hex from, Hex destination, 
			ArrayList<Hex> open, ArrayList<Hex> closed, ArrayList<Hex> path){		
		boolean reachedTarget = false;
		ArrayList<Hex> adjacent = new ArrayList<Hex>();
		Hex next = null; 
		try{
			int best = 0; 
			// best starts at index 0 even if that node is not navigable; only later candidates are
			// checked for navigability.
			for (int i = open.size() -1; i >= 0; i--){   //start with evaluating the best of the boundary nodes....
				if (open.get(i).heurScore < open.get(best).heurScore && seeker.navigable(open.get(i))){		best = i; 	}
			}   //get next node to base search around
			next = open.get(best);		
			closed.add(next);
			open.remove(next); 	//shift from open to closed	
			adjacent = next.getNeighbors(); //evaluate adjacent nodes:

			for (int i = 0; i < adjacent.size(); i++){
				if (!closed.contains(adjacent.get(i))) {//screened out closed nodes 
					if (!open.contains(adjacent.get(i))){
						if (seeker.navigable(adjacent.get(i))){
							open.add(adjacent.get(i));
							adjacent.get(i).pfindParent = next;
							adjacent.get(i).distScore = adjacent.get(i).getDirectDistance(destination);
							// Terrain costs only apply to hexes already seen; index 1 of a view
							// string is 'X' for unexplored. Forest and river slow fast units, and
							// forest not controlled by the seeker's team is made cheaper for land
							// units.
							if (seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) != 'X') {
								
								if ( seeker.baseType != CustomUnit.AIR && !seeker.ignores_slow && seeker.maxSpd > 1
										&& (adjacent.get(i).hasForest || adjacent.get(i).hasRiver)) {
									
									adjacent.get(i).distScore += seeker.maxSpd*(seeker.owner.screenView.hexSize);
								}
								if ( seeker.baseType == CustomUnit.LAND && adjacent.get(i).hasForest && 
										( adjacent.get(i).activeControl() != 
										adjacent.get(i).playerControl[seeker.owner.teamID])){ 
									adjacent.get(i).distScore -= seeker.maxSpd*(seeker.owner.screenView.hexSize+1);
								}
								if (adjacent.get(i).structure != null && adjacent.get(i).structure.owner.teamID != seeker.owner.teamID){
									adjacent.get(i).distScore += seeker.maxSpd*(seeker.owner.screenView.hexSize);									
								}
							}
							// distScore mixes hex distance with screen distance and is then
							// halved. traveledScore is 2 per expansion step, not per real path
							// length.
							adjacent.get(i).distScore += adjacent.get(i).distOnScreen(destination)-seeker.owner.screenView.hexSize; 
							//compensate for distonscreen not working real well inside 2 hexes or so.
							adjacent.get(i).distScore  /= 2; 
							// Unexplored hexes get an 8-point bonus only for units that cannot
							// cross both terrain kinds 0 and 1.
							if ((!seeker.traversable[CustomUnit.LAND] || !seeker.traversable[CustomUnit.SEA])  && seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) == 'X') { 
								adjacent.get(i).distScore -= 8;
							}
							adjacent.get(i).traveledScore = movesSoFar*2; //adjusted to simulate movement below...
							adjacent.get(i).heurScore = adjacent.get(i).distScore + adjacent.get(i).traveledScore;
						}
					}else if (adjacent.get(i).traveledScore > movesSoFar && seeker.navigable(adjacent.get(i))){//testing for a quicker way there
						adjacent.get(i).pfindParent = next;
						adjacent.get(i).distScore = adjacent.get(i).getDirectDistance(destination); 
						if (seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) != 'X') {
							if ( seeker.baseType != CustomUnit.AIR && !seeker.ignores_slow && seeker.maxSpd > 1 &&(adjacent.get(i).hasForest || adjacent.get(i).hasRiver)) {
								adjacent.get(i).distScore += seeker.maxSpd*(seeker.owner.screenView.hexSize);
							}	
							if ( seeker.baseType == CustomUnit.LAND && adjacent.get(i).hasForest && ( adjacent.get(i).activeControl() != 
									adjacent.get(i).playerControl[seeker.owner.teamID])){ 
								adjacent.get(i).distScore -= seeker.maxSpd*(seeker.owner.screenView.hexSize) +1;
							}
						}
						adjacent.get(i).distScore += adjacent.get(i).distOnScreen(destination); //compensate for distonscreen not working above
						adjacent.get(i).distScore /= 2; 
						if (seeker.owner.myView[adjacent.get(i).x][adjacent.get(i).y].charAt(1) == 'X') {
							adjacent.get(i).distScore -= 8;
						}
						adjacent.get(i).traveledScore = movesSoFar*2;
						adjacent.get(i).heurScore = adjacent.get(i).distScore + adjacent.get(i).traveledScore;
					}}}

			if (next == destination){   //target reached! Compile the current movement path...
				Hex temp = next;
				// The start hex has a null parent, so the trace stops before adding it.
				while (temp.pfindParent != null){    //trace the list of parents back to where seeker.location is
					path.add(temp);
					temp = temp.pfindParent;
				}
				reachedTarget  = true; 
				return reachedTarget;
			}
			if (movesSoFar > 4*(seeker.owner.myGame.myMap.width)){return false;} //unit assumed fucking lost or something
			if (!open.isEmpty()){return findNextNode(movesSoFar+1, seeker, next, destination, open, closed, path); //recursively search
			}else{return reachedTarget;}//search is inconclusive if open is empty without concluding
		}catch (NullPointerException e){
			return reachedTarget;
		}   

	}
	
	/**
	 * Seeks a navigable hex next to, or on, land that is seen and not fully controlled by the
	 * seeker's team. Aggressive, low-defense brains (aggro > 15, defn < 11) also require zero
	 * control by their own team. Non-air units test neighbors; air units test the hex itself.
	 */
	public static ArrayList<Hex> findUncontrolled(CustomUnit seeker){  //AI method that finds Hexes outside their territory
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>(); 
		ArrayList<Hex> path = null;
		open.add(seeker.location);   
		while (!(open.isEmpty())){
			for (int i = open.size() -1; i >= 0; i--){
				if (i < open.size()){
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					if (seeker.navigable(open.get(i))) {  
						if ( seeker.baseType != CustomUnit.AIR){
							for (int j = 0; j < neighbors.size(); j++){
								if (seeker.owner.myBrain.aggro >15 && seeker.owner.myBrain.defn < 11) { //the annexing style
									if ( seeker.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X' && 
											neighbors.get(j).playerControl[seeker.owner.teamID] == 0 && 
											neighbors.get(j).playerControl[seeker.owner.teamID] <                  
											neighbors.get(j).totalControl() && neighbors.get(j).elev == Hex.elevation.LAND){ 
										//land can see unknown areas neighboring it
										path = findBestPath(seeker, open.get(i));
										if (path != null && !path.isEmpty()){
											return path;
										}	
									}
								}else if (seeker.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X' && 
										neighbors.get(j).playerControl[seeker.owner.teamID] < 
										neighbors.get(j).totalControl() && neighbors.get(j).elev == Hex.elevation.LAND){
									path = findBestPath(seeker, open.get(i));
									if (path != null && !path.isEmpty()){
										return path;
									}}}}else if(seeker.owner.myBrain.aggro >15 && seeker.owner.myBrain.defn < 11){  //land annexing 
										if ( seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' && 
												open.get(i).playerControl[seeker.owner.teamID] == 0 && 
												open.get(i).playerControl[seeker.owner.teamID] < 
												open.get(i).totalControl() && open.get(i).elev == Hex.elevation.LAND){ 
											//land can see unknown areas neighboring it
											path = findBestPath(seeker, open.get(i));
											if (path != null && !path.isEmpty()){
												return path;
											}	}}else if (seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' && 
													open.get(i).playerControl[seeker.owner.teamID] < 
													open.get(i).totalControl() && open.get(i).elev == Hex.elevation.LAND){
												path = findBestPath(seeker, open.get(i));
												if (path != null && !path.isEmpty()){
													return path;
												}}}
					if (open.get(i) == null){
						System.out.println ("WTF just happened lol");
					}
					for (int x = neighbors.size() -1; x >= 0; x--){
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x))){open.add(neighbors.get(x));}
					}
					checked.add(open.get(i));
					open.removeAll(checked);
				}
			}
		}
		return findUnexplored(seeker);    //no unknowns w/in radius... 
	}
	/**
	 * Like findUncontrolled but requires zero control by the seeker's team, and returns null
	 * instead of falling back.
	 */
	public static ArrayList<Hex> findNewContinent(CustomUnit seeker){  //AI locates nearest unexplored, non-friendly mainland 
		ArrayList<Hex> checked = new ArrayList<Hex>();
		ArrayList<Hex> open = new ArrayList<Hex>();  
		ArrayList<Hex> path = null;
		open.add(seeker.location);   
		while (!(open.isEmpty())){
			for (int i = open.size() -1; i >= 0; i--){
				if (i < open.size()){
					ArrayList<Hex> neighbors = open.get(i).getNeighbors();
					if (seeker.navigable(open.get(i))){  
						if ( seeker.baseType != CustomUnit.AIR){
							for (int j = 0; j < neighbors.size(); j++){					
								if ( seeker.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X' 
										&& neighbors.get(j).playerControl[seeker.owner.teamID] == 0 
										&& neighbors.get(j).elev == Hex.elevation.LAND){ //land can see unknown areas neighboring it
									path = findBestPath(seeker, open.get(i));
									if (path != null && !path.isEmpty()){
										return path;
									}
								}}}else if (seeker.owner.myView[open.get(i).x][open.get(i).y].charAt(1) != 'X' && 
										open.get(i).playerControl[seeker.owner.teamID] == 0 && open.get(i).elev == Hex.elevation.LAND){
									path = findBestPath(seeker, open.get(i));
									if (path != null && !path.isEmpty()){
										return path;
									}}}
					if (open.get(i) == null){
						System.out.println ("WTF just happened lol");
					}
					for (int x = neighbors.size() -1; x >= 0; x--){
						if (seeker.navigable(neighbors.get(x)) && !open.contains(neighbors.get(x))){open.add(neighbors.get(x));}
					}
					checked.add(open.get(i));
					open.removeAll(checked);
				}
			}
		}
		return null;
	}
//NON-TERRAIN LOGIC________________________
	/* this FLIPS a flat-east facing art to West-looking.
	 */
	static BufferedImage flipIcon(Image source) {
		BufferedImage nub = new BufferedImage(source.getWidth(null),
				source.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = nub.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.dispose();
		// Flip the image horizontally
		AffineTransform tx = AffineTransform.getTranslateInstance(source
				.getWidth(null), 0);
		tx.scale(-1.0, 1.0);
		AffineTransformOp op = new AffineTransformOp(tx,
				AffineTransformOp.TYPE_BILINEAR);
		return op.filter(nub, null);
	}
	static String getOrderString(CustomUnit me) {
		if (me.standingOrders.isEmpty()) {
			if (me.pathFinding.isEmpty()) {
				return "Standing By";
			}
			return "Moving";
		} else {
			// Only the first standing order decides the label.
			if (me.standingOrders.get(0).command == Order.orderType.SLEEP) {
				return "Asleep";
			} else if (me.standingOrders.get(0).command == Order.orderType.EXPLORE) {
				return "Exploring";
			} else if (me.standingOrders.get(0).command == Order.orderType.REFUEL) {
				return "Refueling";
			} else if (me.standingOrders.get(0).command == Order.orderType.PATROL) {
				return "Patrolling";
			} else if (me.standingOrders.get(0).command == Order.orderType.ATTACK) {
				return "Aggressive";
			} else if (me.standingOrders.get(0).command == Order.orderType.GARRISON) {
				return "Guarding";
			} else if (me.standingOrders.get(0).command == Order.orderType.EMBARK) {
				return "Boarding";
			} else if (me.standingOrders.get(0).command == Order.orderType.PICKUP) {
				return "Loading";
			} else if (me.standingOrders.get(0).command == Order.orderType.DROPOFF) {
				return "Transporting";
			} else if (me.standingOrders.get(0).command == Order.orderType.REPAIR) {
				return "Seeking Repair";
			} else if (me.standingOrders.get(0).command == Order.orderType.SKIP) {
				return "Waiting...";
			} else {
				return "Waiting";
			}
		}
	}
	/**
	 * Creates the destination's parent directories, and recursion copies directory contents file
	 * by file. Errors are printed, not thrown, and the streams are closed either way.
	 */
	public static void copyFile(String source, String dest) {
		// Copies a file, or a directory recursively.
		try {
			File s = new File(source);
			File d = new File(dest);
			File dir = d.getAbsoluteFile().getParentFile();
			dir.mkdirs();
			if (s.isDirectory()) {// So if source happens to begin as a
									// directory....
				for (File child : s.listFiles()) { // Recursion...
					copyFile(child.getPath(), d.getPath() + "/"
							+ child.getName());
				}
			} else {// Addresses base case: a leaf node, i.e. a file.

				try (InputStream in = new FileInputStream(s);
						OutputStream out = new FileOutputStream(d)) {
					// Overwrites the target file.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
				System.out.println("File copied.");
			}
		} catch (FileNotFoundException ex) {
			System.out.println(ex.getMessage());// print rather than throw.
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

}

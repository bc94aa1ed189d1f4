/*
 * Holds a unit order as a type plus a target hex, and turns a chosen target hex into an action for
 * a unit. processOrder weighs adjacency, moves left, range, visibility and who holds the target.
 * From these it boards a friendly transport, steps in, attacks or bombards an enemy, or queues one
 * DEFAULT move order. While moves last, that move order is stepped with nextOrder. getCode maps
 * each order type to one letter.
 */
import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
	private static final long serialVersionUID = -4574281903470035949L;
	enum orderType {DEFAULT, MOVE, PATROL, EXPLORE, REFUEL, SLEEP, GARRISON, ATTACK, EMBARK, PICKUP, DROPOFF, REPAIR, SKIP};
	orderType command;
	/**
	 * Not set by either constructor.
	 */
	Hex target;
	
	Order(){
		command = orderType.DEFAULT;
	}
	
	Order(orderType type){
		command = type;
	}

	public static void processOrder(CustomUnit actor, Hex targetHex) {
		// Units with zero or negative strength ignore the order entirely.
		if(actor.str <= 0){ return; }
		boolean boarded = false;
		// Only units with baseType LAND board, and only if the adjacent stack belongs to the same
		// owner and a unit can_house[LAND].
		if(actor.baseType==CustomUnit.LAND && targetHex.isAdjacent(actor.location) && !targetHex.unitList.isEmpty() && actor.moves>0 && targetHex.unitList.get(0).owner == actor.owner){
			// Boards the first unit in stack order that can house land units and whose embark
			// succeeds; a failed embark tries the next.
			for(int i=0; i < targetHex.unitList.size(); i++){
				if(targetHex.unitList.get(i).can_house[CustomUnit.LAND]){
					if(actor.embark(targetHex.unitList.get(i), false)){
						boarded = true;
						break;
					}
				}
			}
		}
		if(!boarded){
			if(actor.moves > 0){
				if(targetHex.isAdjacent(actor.location)){
					// An empty hex with no structure left standing is a plain move, skipped
					// silently if the terrain is not navigable.
					if(targetHex.unitList.isEmpty() && (targetHex.structure == null || targetHex.structure.str <= 0)){
						if(actor.navigable(targetHex)){
							actor.moveToHex(targetHex);
						}
					}
					else if((!targetHex.unitList.isEmpty() && targetHex.unitList.get(0).owner.teamID != actor.owner.teamID) || (targetHex.structure != null && targetHex.structure.str > 0 && targetHex.structure.owner.teamID != actor.owner.teamID)){
						// A hex counts as enemy when its first unit or a structure with strength
						// left belongs to another team.
						boolean canAttack = false;
						for(int i=0; i < targetHex.unitList.size(); i++){
							// One attackable unit is enough, but a range-only land unit also needs
							// distance 1 or elevation it can traverse.
							if(actor.can_attack[targetHex.unitList.get(i).baseType])
								if(!actor.range_only || actor.location.getDirectDistance(targetHex) <= 1 || actor.baseType != CustomUnit.LAND || actor.traversable[actor.location.elev.ordinal()]){
									canAttack = true;
								}
						}
						if(targetHex.structure!= null && targetHex.structure.str > 0 && targetHex.structure.owner.teamID != actor.owner.teamID){
							if(actor.can_attack[targetHex.structure.baseType])
								canAttack = true;
						}
						if(canAttack){
							GameLogic.resolveCombat(actor, GameLogic.selectStackTarget(actor, targetHex));
						}
						else{
							if(actor.owner.isHuman){
								actor.owner.screenView.addMessage(new MessageEvent(actor, "Cannot attack that target.", MessageEvent.msgType.ERROR), false);
								// For a unit with standing orders and a path longer than one step,
								// the path is replaced by a single DEFAULT order to its last
								// target.
								if(!actor.standingOrders.isEmpty() && !actor.pathFinding.isEmpty() && actor.pathFinding.size() > 1){
									Hex dest = actor.pathFinding.get(actor.pathFinding.size()-1).target;
									actor.clearMoveOrders();
									actor.addNewOrder(dest, orderType.DEFAULT);
								}
							}
						}
					}
					else{
						if(actor.navigable(targetHex)){
							actor.moveToHex(targetHex);
						}
					}
				}
				//otherwise, if in range and visible, bombard the target
				else if(actor.range > 1 && actor.location.getDirectDistance(targetHex) <= actor.range && actor.owner.myView[targetHex.x][targetHex.y].charAt(0) == 'v' && (actor.traversable[actor.location.elev.ordinal()] || actor.baseType != CustomUnit.LAND)){
					if(targetHex.unitList.isEmpty() && (targetHex.structure == null || targetHex.structure.str <= 0)){
						//just put single move order
						actor.clearMoveOrders();
						actor.addNewOrder(targetHex, orderType.DEFAULT);
						// Steps until moves run out, the path is used up or the unit has no
						// location.
						while(actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null){
							actor.nextOrder();
						}
					}
					else if((!targetHex.unitList.isEmpty() && targetHex.unitList.get(0).owner.teamID != actor.owner.teamID) || (targetHex.structure != null && targetHex.structure.str > 0 && targetHex.structure.owner.teamID != actor.owner.teamID)){
						boolean canbombard = false;

						for(int i=0; i < targetHex.unitList.size(); i++){
							// A unit target needs both can_bombard and can_attack for its type,
							// while the structure check below needs only can_bombard.
							if(actor.can_bombard[targetHex.unitList.get(i).baseType] && actor.can_attack[targetHex.unitList.get(i).baseType]) {canbombard = true;}
						}
						if(targetHex.structure!= null && targetHex.structure.str > 0 && targetHex.structure.owner.teamID != actor.owner.teamID){
							if(actor.can_bombard[targetHex.structure.baseType]) {canbombard = true;}
						}
						boolean detected = false;
						// A stealthy first unit, or a land first unit in forest, counts as
						// detected only if a detector unit of the actor's owner stands next to the
						// target.
						if((!targetHex.unitList.isEmpty() && targetHex.unitList.get(0).stealth) || (targetHex.hasForest && !targetHex.unitList.isEmpty() && targetHex.unitList.get(0).baseType == CustomUnit.LAND)){
							ArrayList<Hex> adjacent = targetHex.getNeighbors();
							for(int i=0;i<adjacent.size(); i++){
								for(int f=0; f<adjacent.get(i).unitList.size(); f++){
									if(adjacent.get(i).unitList.get(f).owner == actor.owner){
										if(adjacent.get(i).unitList.get(f).detector){
											detected = true;
										}
									}
								}
							}
						}
						else{ detected = true; }
						if(canbombard && detected){
							CustomUnit defender = GameLogic.selectStackTarget(actor, targetHex);
							GameLogic.resolveCombat(actor, defender);
						}
						else if(!detected){
							// An undetected target is handled as a plain move toward the hex.
							actor.clearMoveOrders();
							actor.addNewOrder(targetHex, orderType.DEFAULT);
							while(actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null){
								actor.nextOrder();
							}
						}
						else{
							if(actor.owner.isHuman){
								actor.owner.screenView.addMessage("Cannot attack that target.");
							}
						}
					}
					else{
						actor.clearMoveOrders();
						actor.addNewOrder(targetHex, orderType.DEFAULT);
						while(actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null){
							actor.nextOrder();
						}
					}
				}
				else{
					//just put single move order
					actor.clearMoveOrders();
					actor.addNewOrder(targetHex, orderType.DEFAULT);
					while(actor.moves > 0 && !actor.pathFinding.isEmpty() && actor.location != null){
						actor.nextOrder();
					}
				}
			}
			else{
				// With no moves left the order is only queued, not stepped.
				actor.clearMoveOrders();
				actor.addNewOrder(targetHex, orderType.DEFAULT);
			}
		}
	}

	/**
	 * DEFAULT and MOVE both fall through to "X".
	 */
	public String getCode() {
		if(command == orderType.SLEEP){return "Z";}
		else if(command == orderType.PATROL){return "P";}
		else if(command == orderType.EXPLORE){return "E";}
		else if(command == orderType.REFUEL){return "F";}
		else if(command == orderType.REPAIR){return "R";}
		else if(command == orderType.ATTACK){return "A";}
		else if(command == orderType.GARRISON){return "G";}
		else if(command == orderType.EMBARK){return "B";}
		else if(command == orderType.PICKUP){return "L";}
		else if(command == orderType.DROPOFF){return "T";}
		else if(command == orderType.SKIP){return "W";}
		else{ return "X";}
	}
}

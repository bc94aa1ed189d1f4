/*
 * Drives a computer player: it picks what each city builds and, for each kind of unit, the hex
 * that unit should head to next under its standing order. analyzeUnitSet scores every unit type of
 * the owner's faction, lays the scores end to end as lottery ranges and records the best type for
 * each role. chooseNextBuild reruns that scoring before it draws a weighted random type, so the
 * ranges always match the current city. runAI tunes aggro and defn against rival city counts, then
 * passes each unit awaiting orders to that unit's own runAI. The auto methods read the owner's
 * myView entries and the map grid, share the forPickup, transports and beacon lists, and several
 * of them rewrite a unit's first standing order and then call themselves again.
 */
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * This class scores the different units for determining AI build selection. A
 * higher build_score means the AI is more likely to select that unit for
 * construction. The class also handles the AI standing orders for each unit
 * type.
 */
public class AI implements Serializable {

	/**
	 * Fixed stream version id that Java serialization checks when a saved AI is read back;
	 * changing it makes objects saved earlier unreadable.
	 */
	private static final long serialVersionUID = 2187363970449693784L;

	/**
	 * Each AI brain must be assigned to a player object.
	 */
	volatile Player owner;
	/**
	 * Determines the AI aggressiveness.
	 */
	int aggro;

	/**
	 * The AI defensiveness.
	 */
	int defn;

	/**
	 * Upper bound for aggro, enforced only by aggroUp; from the starting value of 18, two rises
	 * reach it. Search ranges add aggro / 5, so at 20 they widen by 4 hexes.
	 */
	final int MAX_AGG = 20;
	/**
	 * Upper bound for defn, enforced by defUp; defDown stops at MAX_DEF / 4, which is 5. The
	 * constructor starts defn at 20 - 12 = 8.
	 */
	final int MAX_DEF = 20;

	/**
	 * Like the other automation flags below, set true for computer players and false for humans by
	 * the constructor.
	 */
	boolean autoXports;

	boolean autoBuild;
	// automated production

	boolean autoAir;
	boolean autoSea;
	boolean autoLand;
	boolean autoBombers;
	/**
	 * Read by autoTank: while it is false for a human player, that player's EMBARK units search
	 * only radius 1 for targets.
	 */
	boolean autoAll;
	// each automation determines
	// if unit type uses auto

	// type indices of the best unit for each role
	int LAND_SCOUT = -1;
	/**
	 * TANK is picked among land-only capturing types at or above the average land speed, and is
	 * replaced whenever a later candidate has higher power or a higher buildScore.
	 */
	int TANK = -1;
	/**
	 * AIR_SCOUT is a type crossing both land and sea at or above the average speed for that class;
	 * chooseNextBuild orders one whenever none is owned or being built.
	 */
	int AIR_SCOUT = -1;
	/**
	 * SEA_SCOUT uses the same rule for sea-only types; a port city builds it instead of a first
	 * transport about half the time, if it can capture.
	 */
	int SEA_SCOUT = -1;
	/**
	 * TRANSPORT is the sea-only type that can house land units, ranked in integer arithmetic by
	 * holdCapacity + maxSpd / buildTime.
	 */
	int TRANSPORT = -1;
	/**
	 * LIFTER crosses land and sea and can house land units, ranked by (holdCapacity + maxSpd) /
	 * buildTime. Like every role field it is reset to -1 only for the neutral player, so each
	 * analyzeUnitSet call compares candidates against the pick kept from earlier calls.
	 */
	int LIFTER = -1;

	/**
	 * Sum of all buildScore values after analyzeUnitSet and the exclusive upper bound of the build
	 * lottery; Random.nextInt(bound) accepts only a positive bound, so this must be above 0 when
	 * chooseNextBuild draws. runAI treats 0 as never scored.
	 */
	int totalBuildScores;// score total for the entire unit set

	/**
	 * Units waiting to be carried. chooseNextBuild counts those standing on a port city's hex, and
	 * the carrier methods head for the nearest one that still has standing orders, dropping
	 * entries whose location is null as they scan.
	 */
	ArrayList<CustomUnit> forPickup;
	/**
	 * Carriers known to this AI; while it is empty chooseNextBuild favours a transport or lifter,
	 * and EMBARK units walk to the nearest one whose first order is not DROPOFF.
	 */
	ArrayList<CustomUnit> transports;// transport list

	/**
	 * Gathering hexes: EMBARK units go to the nearest reachable one and wait there, and transports
	 * on PICKUP weigh paths to its neighbours against the nearest port.
	 */
	ArrayList<Hex> pickup_beacons;
	/**
	 * Drop-off hexes: lifters fly to the one with the shortest air path, transports to the nearest
	 * navigable neighbour of one, before either falls back to findUncontrolled.
	 */
	ArrayList<Hex> land_beacons;
	

	/**
	 * Creates an AI object for the player.
	 * 
	 * @param master
	 *            - the player controlled by this AI
	 */
	public AI(Player master) {
		// master.isHuman is read a few lines below, so master must not be null.
		owner = master;
		// Starts well above aggroDown's floor of 9 and two steps below MAX_AGG, so a new AI
		// already passes autoTank's aggro > 15 test.
		aggro = 18;
		// Gives defn 8, which passes autoTank's defn < 11 test and a land garrison search radius
		// of 8 - 8 / 5 = 7.
		defn = MAX_DEF - 12;
		// The carrier and beacon lists start empty; the constructor adds nothing to them.
		transports = new ArrayList<CustomUnit>();
		forPickup = new ArrayList<CustomUnit>();
		pickup_beacons = new ArrayList<Hex>();
		land_beacons = new ArrayList<Hex>();

		// Automation defaults: a human starts with every flag off, a computer player with every
		// flag on.
		if (owner.isHuman) {
			autoXports = false;
			autoLand = false;
			autoSea = false;
			autoAir = false;
			autoBombers = false;
			autoBuild = false;
			autoAll = false;
		} else {
			autoXports = true;
			autoLand = true;
			autoSea = true;
			autoAir = true;
			autoBombers = true;
			autoBuild = true;
			autoAll = true;
		}
		// Zero marks the unit set as unscored, so the first runAI call runs analyzeUnitSet(null)
		// before any unit acts.
		totalBuildScores = 0;
	}

	/**
	 * Chooses the next unit type for a city to build.
	 * 
	 * @param builder
	 *            - the city that will build the unit
	 * @return the type index of the unit to build
	 */
	public int chooseNextBuild(City builder) {
		// i is shared by both lottery loops, and each loop rescans every type from 0 on every
		// draw.
		int i;
		int buildSelect;

		// A new Random is made on every call, so draws do not continue a shared sequence.
		Random rand = new Random();

		// Rescores every type with this city's shop, dock and field bonuses and rebuilds the
		// lottery ranges; the draws below depend on this running first.
		analyzeUnitSet(builder);

		// Integer mean build time over the faction's numTypes types: times 3, 4 and 8 give 15 / 3
		// = 5, so only the types taking 3 and 4 pass the quick-build test below. A faction with
		// zero types would divide by zero here.
		int avgBuild = 0;
		for (i = 0; i < DataAssets.numTypes[owner.factionID]; i++) {
			avgBuild += DataAssets.unitTypes[owner.factionID][i].buildTime;
		}
		avgBuild /= DataAssets.numTypes[owner.factionID];

		// Units in production in any of the owner's cities, so an air scout already being built
		// counts as owned.
		ArrayList<CustomUnit> underConst = new ArrayList<CustomUnit>();

		for (City i2 : owner.cityList) {
			if (i2.building != null) {
				underConst.add(i2.building);
			}
		}

		// always must build a land scout ASAP
		if (owner != owner.myGame.neutralPlayer) {
			// On days 0 and 1 a player with no units at all builds its land scout first; the
			// enclosing test already excludes the neutral player.
			if (builder.owner.myGame.days < 2 && LAND_SCOUT != -1
					&& builder.owner.unitList.size() < 1) {
				return LAND_SCOUT;
			}

			// Keeps one air scout in play: while none is owned or under construction, every city
			// that asks gets an air scout before any other choice.
			if (AIR_SCOUT != -1) {
				boolean hasAirScout = false;

				for (CustomUnit i2 : owner.unitList) {
					if (i2.type_index == AIR_SCOUT)
						hasAirScout = true;
				}

				for (CustomUnit i2 : underConst) {
					if (i2.type_index == AIR_SCOUT)
						hasAirScout = true;
				}
				if (!hasAirScout)
					return AIR_SCOUT;
			}
		}

		// add the choice of ships when in port
		if (builder.isPort && GameLogic.findNewContinent(builder.seaFinder) != null) {
			// A port that can reach a new continent but has no carriers gets one first.
			// rand.nextInt() can be negative, so % 2 gives -1, 0 or 1; it is 0 for even values,
			// about half the draws, and then a capturing sea scout is built instead.
			if (transports.size() < 1 && TRANSPORT != -1) {
				// a new continent is reachable by sea but there are no transports
				if (rand.nextInt() % 2 == 0 && SEA_SCOUT != -1
						&& DataAssets.unitTypes[owner.factionID][SEA_SCOUT].can_capture)
					return SEA_SCOUT;

				return TRANSPORT;
			}

			// no sea transport type available, so build a lifter
			if (TRANSPORT == -1 && transports.size() < 1 && LIFTER != -1) {
				// When the faction has no sea transport type, a lifter is built while no carriers
				// exist.
				return LIFTER;
			}

			// if something is waiting here then build a transport
			int waitingHere = 0;
			// Counts units on this city's hex that are also listed in forPickup.
			for (int i2 = 0; i2 < builder.location.unitList.size(); i2++) {
				if (forPickup.contains(builder.location.unitList.get(i2))) {
					waitingHere++;
				}
			}

			// With three or more waiting, nextInt() % 4 ranges over -3..3 and is 0 only for
			// multiples of 4, so about three draws in four return TRANSPORT when that type exists;
			// otherwise a lifter if available, else the lottery below.
			if (waitingHere > 2) {
				if (rand.nextInt() % 4 != 0 && TRANSPORT != -1)
					return TRANSPORT;

				if (LIFTER != -1)
					return LIFTER;
			}

			// Weighted lottery; the loop only ends by returning, so it keeps drawing until a drawn
			// type passes its checks.
			while (true) {
				// Draws from [0, totalBuildScores). Example: scores 5, 3 and 2 give ranges [0,5),
				// [5,8) and [8,10); a draw of 6 lands in the second type's range.
				buildSelect = rand.nextInt(totalBuildScores);

				for (i = 0; i < DataAssets.unitTypes[owner.factionID].length; i++) {
					// search for the score matching the selected
					if (buildSelect >= DataAssets.unitTypes[owner.factionID][i].buildRangeStart
							&& buildSelect < (DataAssets.unitTypes[owner.factionID][i].buildScore + DataAssets.unitTypes[owner.factionID][i].buildRangeStart)) {
						// structures need a free neighbouring hex

						if (DataAssets.unitTypes[owner.factionID][i].maxSpd == 0) {
							// maxSpd 0 marks a structure, which needs at least one free
							// neighbouring hex next to the city.
							int freeSpots = 0;
							for (Hex neighbor : builder.location.getNeighbors()) {
								// A neighbour counts as free if it has no structure and either the
								// type has traversable[SEA], or the type can enter that elevation,
								// lacks traversable[SEA], and the hex has no river.
								if (neighbor.structure == null && 
									((DataAssets.unitTypes[owner.factionID][i].traversable[neighbor.elev
									              			       						.ordinal()] && (!DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] && !neighbor.hasRiver)) || 
									              			       					  DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA])) {
									freeSpots++;
								}
							}
							// Structures are allowed only after day 20, or earlier when the game's
							// headStart option is above 0; otherwise the draw is discarded and the
							// loop draws again.
							if (freeSpots > 0 && (owner.myGame.days > 20 || owner.myGame.myOptions.headStart > 0)) {
								return DataAssets.unitTypes[owner.factionID][i].type_index;
							}
						} else {
							// Mobile types may take any build time in a city other than the first
							// in cityList once day 30 is reached and a non-neutral owner holds at
							// least five cities; otherwise only types quicker than avgBuild pass.
							if ((owner.cityList.indexOf(builder) != 0 || owner.cityList
									.size() <= 1) && owner.myGame.days >= 30
									&& owner.cityList.size() >= 5
									&& (owner != owner.myGame.neutralPlayer)) {
								return DataAssets.unitTypes[owner.factionID][i].type_index;
							} else {
								// Example: with avgBuild 5 a drawn type taking 8 fails here and
								// the while loop draws again.
								if (DataAssets.unitTypes[owner.factionID][i].buildTime < avgBuild)
									return DataAssets.unitTypes[owner.factionID][i].type_index;
							}
						}
					}
				}
			}
		}

		// no sea transport type available, so build a lifter
		if (TRANSPORT == -1 && transports.size() < 1 && LIFTER != -1)
			return LIFTER;

		// The lifter quota grows every ten days: on day 25 days / 10 is 2, so a lifter is returned
		// while fewer than 3 carriers exist and more than 2 units wait for pickup.
		if (transports.size() < (1 + (owner.myGame.days)/10) && forPickup.size() > (owner.myGame.days)/10 && LIFTER != -1)
			return LIFTER;

		while (true) {
			// Same weighted lottery as the port branch, but only types with traversable[LAND] can
			// win, so a non-port city never draws a type that lacks it.
			buildSelect = rand.nextInt(totalBuildScores);

			// A draw that lands on a type without traversable[LAND] matches nothing in this pass,
			// and the while loop draws again.
			for (i = 0; i < DataAssets.unitTypes[owner.factionID].length; i++) {
				if (buildSelect >= DataAssets.unitTypes[owner.factionID][i].buildRangeStart
						&& buildSelect < (DataAssets.unitTypes[owner.factionID][i].buildScore + DataAssets.unitTypes[owner.factionID][i].buildRangeStart)
						&& DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND]) {
					// structures need a free neighbouring hex

					if (DataAssets.unitTypes[owner.factionID][i].maxSpd == 0) {
						// Same free-neighbour count as in the port branch.
						int freeSpots = 0;
						for (Hex neighbor : builder.location.getNeighbors()) {
							if (neighbor.structure == null 
									&& ((DataAssets.unitTypes[owner.factionID][i]
							       						.traversable[neighbor.elev
							       						             .ordinal()] && (!DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] && !neighbor.hasRiver))|| 
							       						DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA])) {
								freeSpots++;
							}
						}
						// Unlike the port branch, headStart does not lift the day-20 limit here,
						// so a non-port city never builds a structure before day 21.
						if (freeSpots > 0 && owner.myGame.days > 20) {
							return DataAssets.unitTypes[owner.factionID][i].type_index;
						}
					} else {
						// Same late-game rule as the port branch: quick builds only, unless the
						// city is not first in cityList, day 30 is reached and five or more cities
						// are held.
						if ((owner.cityList.indexOf(builder) != 0 || owner.cityList
								.size() <= 1) && owner.myGame.days >= 30
								&& owner.cityList.size() >= 5
								&& (owner != owner.myGame.neutralPlayer)) {
							return DataAssets.unitTypes[owner.factionID][i].type_index;
						} else {
							if (DataAssets.unitTypes[owner.factionID][i].buildTime < avgBuild)
								return DataAssets.unitTypes[owner.factionID][i].type_index;
							
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the standing orders of all of this player's units.
	 */
	public void reset() {

		// Only standing orders are cleared; aggro, defn, the role indices and the shared lists
		// keep their values.
		for (CustomUnit unit : owner.unitList) {
			unit.standingOrders.clear();
		}
	}

	/**
	 * Runs the AI for every unit awaiting orders.
	 * 
	 * @param first
	 *            - if true, aggressiveness and defensiveness are adjusted by
	 *            comparing city counts first
	 */
	public void runAI(boolean first) {
		// Largest city count among the other players; stays 0 when no other player holds a city.
		int maxCities = 0;

		if (first) {
			// Scans every player slot except the owner itself.
			for (int i = 0; i < owner.myGame.players.length; i++) {
				if (owner.myGame.players[i] != owner
						&& owner.myGame.players[i].cityList.size() > maxCities)
					maxCities = owner.myGame.players[i].cityList.size();
			}

			// At or below the highest city count of the other players, aggression rises; only the
			// sole leader lowers defence instead.
			if (owner.cityList.size() <= maxCities) {
				// Example: holding 3 cities against a best rival's 4 raises aggro by one; holding
				// 5 against 4 lowers defn by one, each within its own bounds.
				aggroUp();
			} else {
				defDown();
			}
		}

		// The neutral player's defn is forced to 0 on every call, which widens defn-based ranges,
		// e.g. a ship garrison searches 4 - 0 / 10 = 4 hexes.
		if (owner == owner.myGame.neutralPlayer) {
			defn = 0;
		}

		// Scores the unit set without city bonuses when it has never been scored, so the lottery
		// ranges exist before any city asks for a build.
		if (totalBuildScores == 0)
			analyzeUnitSet(null);

		// Sorted with MovesComparator before processing; the loop below then walks the list from
		// its end.
		Collections.sort(owner.unitsAwaitingOrders, new MovesComparator());

		// This loop removes only units with no location or no moves; any other unit stays listed
		// until its own runAI changes that, so the loop ends only once those calls have drained
		// the list.
		while (!owner.unitsAwaitingOrders.isEmpty()) {

			// Walks backwards so removing the current entry does not shift entries still to be
			// visited.
			for (int i = (owner.unitsAwaitingOrders.size()-1); i >= 0; i--) {

				// operator.runAI runs between checks and the list can be shorter than when the
				// pass began, so indices past its end are skipped.
				if (i < owner.unitsAwaitingOrders.size()) {

					CustomUnit operator = owner.unitsAwaitingOrders.get(i);

					if (operator.location == null || operator.moves == 0) {
						owner.unitsAwaitingOrders.remove(operator);
					} else {
						operator.runAI();
					}
				}
			}
		}
	}

	/**
	 * Scores the unit set and determines the best unit for each role.
	 * 
	 * @param builder
	 *            - the building city, or null
	 */
   public void analyzeUnitSet(City builder) {
      // Speed totals and counts per movement class, used after the scan to average speeds when
      // picking scouts.
      int totalAirSpeed = 0;
      int numAir = 0;
      int totalLandSpeed = 0;
      int numLand = 0;
      int totalSeaSpeed = 0;
      int numSea = 0;

      // The lottery is rebuilt from 0 on every call, so buildRangeStart always matches the latest
      // scores.
      totalBuildScores = 0;

      for (int i = 0; i < DataAssets.numTypes[owner.factionID]; i++) {

         // Recomputes the type's base buildScore from this AI before any city bonus is applied.
         DataAssets.unitTypes[owner.factionID][i].calcBuildScore(this);

         // City bonuses apply only to mobile types and only when a city is given; runAI passes
         // null, so its scores carry no bonus.
         if (DataAssets.unitTypes[owner.factionID][i].maxSpd > 0 && builder != null) {
            // The multiplier is 20 × (bonus + 1): a shopBonus of 1 multiplies a land type's score
            // by 40, so land types dominate that city's lottery.
            if (builder.shopBonus > 0 && DataAssets.unitTypes[owner.factionID][i].baseType == CustomUnit.LAND) {
              DataAssets.unitTypes[owner.factionID][i].buildScore *= (20 * (builder.shopBonus + 1));
            }
            if (builder.dockBonus > 0 && DataAssets.unitTypes[owner.factionID][i].baseType == CustomUnit.SEA) {
              DataAssets.unitTypes[owner.factionID][i].buildScore *= (20 * (builder.dockBonus + 1));
            }
            if (builder.fieldBonus > 0 && DataAssets.unitTypes[owner.factionID][i].baseType == CustomUnit.AIR) {
              DataAssets.unitTypes[owner.factionID][i].buildScore *= (20 * (builder.fieldBonus + 1));
            }
         }

         // analyze assets for transport
         if (DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND] &&
        	 DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] &&
             DataAssets.unitTypes[owner.factionID][i].can_house[CustomUnit.LAND]) {

               // Lifter ranking uses float division: hold 4, speed 6, build time 5 scores 10 / 5 =
               // 2.0 and beats hold 2, speed 4, build time 4 at 1.5.
               if (LIFTER == -1) {
                  LIFTER = DataAssets.unitTypes[owner.factionID][i].type_index;
               } else {
                  if ((DataAssets.unitTypes[owner.factionID][i].holdCapacity + DataAssets.unitTypes[owner.factionID][i].maxSpd)
                        * 1.0f / DataAssets.unitTypes[owner.factionID][i].buildTime > (DataAssets.unitTypes[owner.factionID][LIFTER].holdCapacity + DataAssets.unitTypes[owner.factionID][LIFTER].maxSpd)
                        * 1.0f / DataAssets.unitTypes[owner.factionID][LIFTER].buildTime) {

                     LIFTER = DataAssets.unitTypes[owner.factionID][i].type_index;
                  }
               }

         }

         // Sea-only types that can house land units are the transport candidates.
         if (!DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND] && DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] &&
               DataAssets.unitTypes[owner.factionID][i].can_house[CustomUnit.LAND]) {
            // sea transports

            if (TRANSPORT == -1)
               TRANSPORT = DataAssets.unitTypes[owner.factionID][i].type_index;
            else {
               // Integer arithmetic where the division happens before the addition: hold 4, speed
               // 6, build time 5 scores 4 + 6 / 5 = 5, so holdCapacity decides most comparisons.
               if ((DataAssets.unitTypes[owner.factionID][i].holdCapacity + DataAssets.unitTypes[owner.factionID][i].maxSpd / DataAssets.unitTypes[owner.factionID][i].buildTime) > (DataAssets.unitTypes[owner.factionID][TRANSPORT].holdCapacity + DataAssets.unitTypes[owner.factionID][TRANSPORT].maxSpd
                     / DataAssets.unitTypes[owner.factionID][TRANSPORT].buildTime)) {

                  TRANSPORT = DataAssets.unitTypes[owner.factionID][i].type_index;
               }
            }
         }

         // conditions for air unit
         if (DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND] &&
        	 DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA]) {
            // Air here means any type crossing both land and sea, so lifter types are counted too.
            totalAirSpeed += DataAssets.unitTypes[owner.factionID][i].maxSpd;
            numAir++;
         }

         // conditions for sea unit
         if (!DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND]
               && DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA]) {

            // Only sea-only types feed the sea average.
            totalSeaSpeed += DataAssets.unitTypes[owner.factionID][i].maxSpd;

            numSea++;
         }

         // conditions for land unit
         if (DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND]
               && !DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] && DataAssets.unitTypes[owner.factionID][i].can_capture) {
            // Only land-only types that can capture feed the land average, matching the scout and
            // tank test below.
            totalLandSpeed += DataAssets.unitTypes[owner.factionID][i].maxSpd;

            numLand++;

         }

         // Each type owns [buildRangeStart, buildRangeStart + buildScore): scores 5, 3 and 2 give
         // starts 0, 5 and 8 and a total of 10. A type scoring 0 gets an empty range and can never
         // be drawn.
         DataAssets.unitTypes[owner.factionID][i].buildRangeStart = totalBuildScores;

         totalBuildScores += DataAssets.unitTypes[owner.factionID][i].buildScore;
      }

      if (numAir > 0) {
         // Integer average: speeds 6 and 9 give 7, so only the 9-speed type qualifies.
         int avg = totalAirSpeed / numAir;

         for (int i = 0; i < DataAssets.numTypes[owner.factionID]; i++) {

        	 if (DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND] &&
            	 DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] &&
                 DataAssets.unitTypes[owner.factionID][i].maxSpd >= avg) {

					// A qualifying type replaces the current air scout when it is faster or has a
					// higher buildScore, so with several candidates the result depends on type
					// order.
					if (AIR_SCOUT != -1
							&& ((DataAssets.unitTypes[owner.factionID][AIR_SCOUT].maxSpd < DataAssets.unitTypes[owner.factionID][i].maxSpd) || (DataAssets.unitTypes[owner.factionID][AIR_SCOUT].buildScore < DataAssets.unitTypes[owner.factionID][i].buildScore)))
						AIR_SCOUT = DataAssets.unitTypes[owner.factionID][i].type_index;
					else if (AIR_SCOUT == -1) {
						AIR_SCOUT = DataAssets.unitTypes[owner.factionID][i].type_index;
					}

               }
         }
      }

      if (numSea > 0) {
         // Same integer averaging for sea-only types.
         int avg = totalSeaSpeed / numSea;

         for (int i = 0; i < DataAssets.numTypes[owner.factionID]; i++) {
        	if (!DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND] &&
        	    DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA] &&
                DataAssets.unitTypes[owner.factionID][i].maxSpd >= avg) {
				// Same replacement rule as for the air scout.
				if (SEA_SCOUT != -1
						&& ((DataAssets.unitTypes[owner.factionID][SEA_SCOUT].maxSpd < DataAssets.unitTypes[owner.factionID][i].maxSpd) || (DataAssets.unitTypes[owner.factionID][SEA_SCOUT].buildScore < DataAssets.unitTypes[owner.factionID][i].buildScore)))
					SEA_SCOUT = DataAssets.unitTypes[owner.factionID][i].type_index;
				else if (SEA_SCOUT == -1) {
					SEA_SCOUT = DataAssets.unitTypes[owner.factionID][i].type_index;
				}

            }
         }
      }

      if (numLand > 0) {
         // The land average counts only capturing types, the same set tested below.
         int avg = totalLandSpeed / numLand;

         for (int i = 0; i < DataAssets.numTypes[owner.factionID]; i++) {
            if (DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.LAND] && !DataAssets.unitTypes[owner.factionID][i].traversable[CustomUnit.SEA]) {
               // Land scout and tank share one candidate set: capturing land-only types at or
               // above average land speed. The tank is replaced by a candidate with higher power
               // or a higher buildScore.
               if (DataAssets.unitTypes[owner.factionID][i].can_capture && DataAssets.unitTypes[owner.factionID][i].maxSpd >= avg) {

            	  // The land scout is replaced by a faster type, an equally fast one with
            	  // ignores_slow, or one quicker to build.
            	  if (LAND_SCOUT != -1 &&
                		  ((DataAssets.unitTypes[owner.factionID][LAND_SCOUT].maxSpd < DataAssets.unitTypes[owner.factionID][i].maxSpd) || 
                		  ((DataAssets.unitTypes[owner.factionID][LAND_SCOUT].maxSpd == DataAssets.unitTypes[owner.factionID][i].maxSpd) &&
                		  DataAssets.unitTypes[owner.factionID][i].ignores_slow) ||
                		   (DataAssets.unitTypes[owner.factionID][LAND_SCOUT].buildTime > DataAssets.unitTypes[owner.factionID][i].buildTime)))
                 					LAND_SCOUT = DataAssets.unitTypes[owner.factionID][i].type_index;
                 	  else if (LAND_SCOUT == -1)
                 		  LAND_SCOUT = DataAssets.unitTypes[owner.factionID][i].type_index;

                 // select tank

                  if (TANK != -1 && ((DataAssets.unitTypes[owner.factionID][TANK].power < DataAssets.unitTypes[owner.factionID][i].power) ||
                  (DataAssets.unitTypes[owner.factionID][TANK].buildScore < DataAssets.unitTypes[owner.factionID][i].buildScore)))
                	   TANK = DataAssets.unitTypes[owner.factionID][i].type_index;
                	  else if (TANK == -1)
                		  TANK = DataAssets.unitTypes[owner.factionID][i].type_index;
               }
            }
         }
      }

      // The neutral player gets no role types, so chooseNextBuild skips the carrier shortcuts and
      // the lifter quota for it.
      if (owner == owner.myGame.neutralPlayer) {
         LAND_SCOUT = -1;
         TANK = -1;
         AIR_SCOUT = -1;
         SEA_SCOUT = -1;
         LIFTER = -1;
         TRANSPORT = -1;
      }
   }

	/**
	 * Chooses a target for an artillery unit, bombarding it if in range.
	 * Falls back to autoTank when there is no target.
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoArt(CustomUnit actor) {
		ArrayList<CustomUnit> potentialTargets = new ArrayList<CustomUnit>();
		// The window radius is the unit's attack range.
		int searchRange = actor.range;

		// The upper bound is exclusive, so x covers location.x - range to location.x + range - 1,
		// and y does the same; both axes are clipped against myView.length, treating the view as
		// square.
		for (int x = (actor.location.x - searchRange); x < (actor.location.x + searchRange); x++) {
			if (x < 0)
				continue;
			if (x >= actor.owner.myView.length)
				break;
			for (int y = (actor.location.y - searchRange); y < (actor.location.y + searchRange); y++) {
				if (y < 0)
					continue;
				if (y >= actor.owner.myView.length)
					break;
				// Only hexes whose view entry starts with 'v' are considered.
				if (actor.owner.myView[x][y].charAt(0) == 'v') {
					if (!actor.owner.myGame.myMap.grid[x][y].unitList.isEmpty()) {
						// Ownership is tested on the first unit of the stack only; if it belongs
						// to another team, every unit in the stack is examined.
						if (actor.owner.myGame.myMap.grid[x][y].unitList
								.get(0).owner.teamID != actor.owner.teamID) {
							for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
									.size(); s++) {
								boolean detected = false;
								// Stealth units, and LAND units in forest, count only when
								// one of this player's detector units stands on an adjacent hex.
								if (actor.owner.myGame.myMap.grid[x][y].unitList
										.get(s).stealth
										|| (actor.owner.myGame.myMap.grid[x][y].hasForest && actor.owner.myGame.myMap.grid[x][y].unitList
												.get(s).baseType == CustomUnit.LAND)) {
									ArrayList<Hex> adjacent = actor.owner.myGame.myMap.grid[x][y]
											.getNeighbors();
									for (int i = 0; i < adjacent.size(); i++) {
										for (int j = 0; j < adjacent.get(i).unitList
												.size(); j++) {
											if (adjacent.get(i).unitList.get(j).owner == actor.owner
													&& adjacent.get(i).unitList
															.get(j).detector) {
												detected = true;
											}
										}
									}
								} else {
									detected = true;
								}

								// A unit is added only when detected and when actor can bombard
								// its baseType.
								if (detected
										&& actor.can_bombard[actor.owner.myGame.myMap.grid[x][y].unitList
												.get(s).baseType])
									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
							}
						}
					}
					// Enemy structures with power above 0 count too, when actor can enter their
					// hex and attack their baseType.
					if (actor.owner.myGame.myMap.grid[x][y].structure != null
							&& actor.navigable(actor.owner.myGame.myMap.grid[x][y])
							&& actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID
							&& actor.owner.myGame.myMap.grid[x][y].structure.power > 0
							&& actor.can_attack[actor.owner.myGame.myMap.grid[x][y].structure.baseType])
						potentialTargets
								.add(actor.owner.myGame.myMap.grid[x][y].structure);
				}
			}
		}

		// Lowest str wins, but only while the current best is not a city; a city in first place is
		// never replaced.
		if (!potentialTargets.isEmpty()) {

			// pick the weakest target
			CustomUnit bestTarget = potentialTargets.get(0);

			for (int i = 1; i < potentialTargets.size(); i++) {
				if (!bestTarget.isCity()
						&& potentialTargets.get(i).str < bestTarget.str) {

					bestTarget = potentialTargets.get(i);
				}
			}

			// In range, processOrder acts on the target hex and the actor stays; out of range, the
			// target's hex is returned as the destination.
			if (actor.location.getDirectDistance(bestTarget.location) <= actor.range) {
				Order.processOrder(actor, bestTarget.location);

				return actor.location;
			}

			return bestTarget.location;
		}

		// With nothing to shoot, the unit falls back to land-unit behaviour under its current
		// order.
		return autoTank(actor);
	}

	/**
	 * Chooses the next hex for a land unit according to its standing order
	 * (attack, dropoff, garrison or embark).
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoTank(CustomUnit actor) {
		ArrayList<Owned_Type> potentialTargets = new ArrayList<Owned_Type>();
		ArrayList<Hex> recentSightings = new ArrayList<Hex>();

		// ATTACK and DROPOFF share the offensive search; standingOrders must hold at least one
		// order, since get(0) is read without a check.
		if (actor.standingOrders.get(0).command == Order.orderType.ATTACK || 
			actor.standingOrders.get(0).command == Order.orderType.DROPOFF) {
			// Example: gridSize 10 and aggro 18 give 10 + 4 + 3 = 17, a 34 × 34 window from
			// location - 17 to location + 16.
			int searchRange = (owner.myGame.myMap.gridSize + 4) + (aggro / 5);
			// A unit with no hex has nowhere to search from, so null is returned.
			if (actor.location == null)
				return null;
			

			for (int x = (actor.location.x - searchRange); x < (actor.location.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.location.y - searchRange); y < (actor.location.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;
					
					// Only hexes the unit can path to are examined; findBestPath runs once for
					// every hex in the window.
					if (GameLogic.findBestPath(actor,
							owner.myGame.myMap.grid[x][y]) != null) {

						if (actor.owner.myView[x][y].charAt(0) == 'v') {
							// A visible enemy city counts when the unit can capture and can enter
							// its hex.
							if (actor.can_capture && 
							    actor.owner.myGame.myMap.grid[x][y].city != null &&
							    actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
						        actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID &&
						        actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].city);
							}
							// Any enemy structure on an enterable hex counts, whatever its power.
							if (actor.owner.myGame.myMap.grid[x][y].structure != null &&
								actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
								actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID &&
								actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID) {
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].structure);
							}
							// In a stack led by an enemy unit, each unit counts when detected and
							// attackable.
							if (!actor.owner.myGame.myMap.grid[x][y].unitList
										.isEmpty() &&
									actor.owner.myGame.myMap.grid[x][y].unitList
										.get(0).owner.teamID != actor.owner.teamID &&
									actor.owner.myGame.myMap.grid[x][y].unitList
										.get(0).owner.teamID != actor.owner.teamID) {

								for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
										.size(); s++) {
									boolean detected = false;

									if (actor.owner.myGame.myMap.grid[x][y].unitList
											.get(s).stealth
											|| (actor.owner.myGame.myMap.grid[x][y].hasForest && actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s).baseType == CustomUnit.LAND)) {
										ArrayList<Hex> adjacent = actor.owner.myGame.myMap.grid[x][y]
												.getNeighbors();
										for (int i = 0; i < adjacent.size(); i++) {
											for (int j = 0; j < adjacent.get(i).unitList
													.size(); j++) {
												if (adjacent.get(i).unitList
														.get(j).owner == actor.owner
														&& adjacent.get(i).unitList
																.get(j).detector) {
													detected = true;
												}
											}
										}
									} else {
										detected = true;
									}

									if (detected
											&& actor.can_attack[actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s).baseType])
										potentialTargets
												.add(actor.owner.myGame.myMap.grid[x][y].unitList
														.get(s));
								}
							}
						} else {

							// Hexes whose view entry has 'X' as its second character are skipped
							// entirely.
							if (actor.owner.myView[x][y].charAt(1) == 'X') {
								continue;
							}
							

							// The number between 'u' and 'd' in the view entry is read as the
							// hex's threat; an entry whose text there is not a number makes
							// Integer.parseInt throw NumberFormatException.
							int threat = Integer
									.parseInt(actor.owner.myView[x][y]
											.substring(actor.owner.myView[x][y]
													.indexOf('u') + 1,
													actor.owner.myView[x][y]
															.indexOf('d')));

							// Hexes out of sight but with a positive recorded threat become
							// sightings to revisit.
							if (threat > 0) {
								recentSightings
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}
							
							// if already known city then rush it down!
							if (actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								// Known enemy cities out of sight are targeted without any capture
								// or navigability check.
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].city);
							}
						}
					}
				}
			}
			// Cities beat units. Between two cities the nearer wins and, failing that, the one
			// whose recorded threat has the smaller absolute value; between units the lower str
			// wins. Example: cities at distances 6 and 4 give the one at 4.
			if (!potentialTargets.isEmpty()) {

				// prefer the nearest city, otherwise the weakest unit
				Owned_Type bestTarget = potentialTargets.get(0);

				for (int i = 1; i < potentialTargets.size(); i++) {
					if (potentialTargets.get(i).isCity()) {
						if (bestTarget.isCity()) {
							if (bestTarget.location.getDirectDistance(actor.location) > potentialTargets.get(i).location.getDirectDistance(actor.location)) {

								bestTarget = potentialTargets.get(i);
							}

							else if (Math.abs(Integer
									.parseInt(actor.owner.myView[potentialTargets
											.get(i).location.x][potentialTargets
											.get(i).location.y]
											.substring(
													actor.owner.myView[potentialTargets
															.get(i).location.x][potentialTargets
															.get(i).location.y]
															.indexOf('u') + 1,
													actor.owner.myView[potentialTargets
															.get(i).location.x][potentialTargets
															.get(i).location.y]
															.indexOf('d'))))
									< Math.abs(Integer
									.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
											.substring(
													actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
															.indexOf('u') + 1,
													actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
															.indexOf('d'))))) {

								bestTarget = potentialTargets.get(i);
							}

						} else {
							bestTarget = potentialTargets.get(i);
						}
					} else if (!bestTarget.isCity()
							&& ((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

						bestTarget = potentialTargets.get(i);

					}
				}

				// Returns the target's hex itself, not the next step toward it.
				return bestTarget.location;
			}

			if (!recentSightings.isEmpty()) {
				Hex bestSighting = recentSightings.get(0);
				// The number after 'd' in the view entry is the day the hex was last recorded.
				int bestScore = Integer.parseInt(actor.owner.myView[recentSightings
						.get(0).x][recentSightings.get(0).y]
						.substring(actor.owner.myView[recentSightings.get(0).x][recentSightings
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location
						.getDirectDistance(recentSightings.get(0));

				// Each sighting scores days since it was recorded plus straight-line distance, and
				// the lowest wins: seen 2 days ago at distance 5 scores 7 and beats one from today
				// at distance 9.
				for (int i = 1; i < recentSightings.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[recentSightings
							.get(i).x][recentSightings.get(i).y]
							.substring(actor.owner.myView[recentSightings
									.get(i).x][recentSightings.get(i).y]
									.indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(recentSightings
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = recentSightings.get(i);
					}
				}

				return bestSighting;
			} else {

				// An aggressive AI (aggro above 15, defn below 11) with more than one city sends a
				// unit standing on a hex its team actively controls to embark, then reruns
				// autoTank with the added order.
				if (aggro > 15 && defn < 11
						&& actor.owner.cityList.size() > 1) {
					if (actor.location.playerControl[actor.owner.teamID] > 0
							&& actor.location.activeControl() == actor.location.playerControl[actor.owner.teamID]) {
						actor.addNewOrder(null, Order.orderType.EMBARK);
						return autoTank(actor);
					}
				}

				// The far end of the unexplored path is returned only when its first hex has 'X'
				// as its second view character; otherwise the code moves on.
				ArrayList<Hex> explorePath = GameLogic.findUnexplored(actor);
				if (explorePath != null && !explorePath.isEmpty()) {
					if (actor.owner.myView[explorePath.get(0).x][explorePath
							.get(0).y].charAt(1) == 'X') {
						return explorePath.get(explorePath.size() - 1);
					}
				}
				
				// if only guarded hexes around then embark
				if (actor.location.playerControl[owner.teamID] == actor.location.totalControl()) {
					actor.addNewOrder(null, Order.orderType.EMBARK);
				}
			}
			
		} else if (actor.standingOrders.get(0).command == Order.orderType.GARRISON) {

			// A base the unit cannot path to is replaced by its current hex unless it is rooted;
			// if even that has no path the unit switches to ATTACK, and autoTank reruns either
			// way.
			if (GameLogic.findBestPath(actor, actor.base) == null
					&& !actor.rooted) {
				actor.base = actor.location;

				if (GameLogic.findBestPath(actor, actor.base) == null) {
					actor.addNewOrder(null, Order.orderType.ATTACK);
				}

				return autoTank(actor);
			}

			// return to an own base city that is under-garrisoned
			if (actor.base.city != null
					&& actor.base.city.owner == actor.owner
					&& actor.base.unitList.size() < (defn / 5)
					&& actor.owner != actor.owner.myGame.neutralPlayer) {
				// Returns to base when an own city there holds fewer than defn / 5 units; defn 8
				// gives 1, so only an empty city recalls it. The neutral player never takes this
				// branch.
				return actor.base;
			}

			ArrayList<Hex> notVisible = new ArrayList<Hex>();

			// Higher defensiveness keeps garrisons closer: defn 8 gives radius 7, defn 20 gives 4.
			int searchRange = 8 - (defn / 5);

			if (actor.owner == actor.owner.myGame.neutralPlayer) {
				searchRange = 4;
			}

			// The window is centred on the base, not on the unit.
			for (int x = (actor.base.x - searchRange); x < (actor.base.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.base.y - searchRange); y < (actor.base.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;

					if (GameLogic.findBestPath(actor,
							owner.myGame.myMap.grid[x][y]) != null) {

						if (actor.owner.myView[x][y].charAt(0) == 'v') {
	
							// Unlike ATTACK, a garrison also targets owned cities it can detonate
							// on, and unowned cities only when it can capture.
							if (actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								
								// unowned city: target it only if it can be captured
								if (actor.owner.myGame.myMap.grid[x][y].city.owner == null && 
									actor.can_capture) {
									potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								} else
								// owned city: target it if it can be captured or detonated on
									if (actor.owner.myGame.myMap.grid[x][y].city.owner != null &&
										(actor.can_capture || actor.detonates)) {
										potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								}
							}
							// Garrison targets are every unit of an enemy-led stack, with no
							// detection or attack check.
							if (!actor.owner.myGame.myMap.grid[x][y].unitList
									.isEmpty() &&
								actor.owner.myGame.myMap.grid[x][y].unitList
										.get(0).owner.teamID != actor.owner.teamID) {
								for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
										.size(); s++) {

									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
								}
							}
						} else {

							if (actor.owner.myView[x][y].charAt(1) == 'X') {
								continue;
							}

							int threat = Integer
									.parseInt(actor.owner.myView[x][y]
											.substring(actor.owner.myView[x][y]
													.indexOf('u') + 1,
													actor.owner.myView[x][y]
															.indexOf('d')));

							if (threat > 0) {
								recentSightings
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

							// if already known city then rush it down!
							if (actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								
								// unowned city: target it only if it can be captured
								if (actor.owner.myGame.myMap.grid[x][y].city.owner == null && 
									actor.can_capture) {
									potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								} else
								// owned city: target it if it can be captured or detonated on
									if (actor.owner.myGame.myMap.grid[x][y].city.owner != null &&
										(actor.can_capture || actor.detonates)) {
										potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								}
							}

							// Hexes last recorded before today are kept as candidates to scout
							// again.
							if (Integer.parseInt(actor.owner.myView[x][y]
									.substring(actor.owner.myView[x][y]
											.indexOf('d') + 1)) < actor.owner.myGame.days) {
								notVisible
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

						}
					}
				}
			}

			// Same city-first chooser as the ATTACK branch.
			if (!potentialTargets.isEmpty()) {

				// prefer the nearest city, otherwise the weakest unit
				Owned_Type bestTarget = potentialTargets.get(0);

				for (int i = 1; i < potentialTargets.size(); i++) {
					if (potentialTargets.get(i).isCity()) {
						if (bestTarget.isCity()) {
							if (bestTarget.location.getDirectDistance(actor.location) > potentialTargets.get(i).location.getDirectDistance(actor.location)) {

								bestTarget = potentialTargets.get(i);
							}

							else if (Math.abs(Integer
									.parseInt(actor.owner.myView[potentialTargets
											.get(i).location.x][potentialTargets
											.get(i).location.y]
											.substring(
													actor.owner.myView[potentialTargets
															.get(i).location.x][potentialTargets
															.get(i).location.y]
															.indexOf('u') + 1,
													actor.owner.myView[potentialTargets
															.get(i).location.x][potentialTargets
															.get(i).location.y]
															.indexOf('d'))))
									< Math.abs(Integer
									.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
											.substring(
													actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
															.indexOf('u') + 1,
													actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
															.indexOf('d'))))) {

								bestTarget = potentialTargets.get(i);
							}

						} else {
							bestTarget = potentialTargets.get(i);
						}
					} else if (!bestTarget.isCity()
							&& ((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

						bestTarget = potentialTargets.get(i);

					}
				}

				return bestTarget.location;
			}

			if (!recentSightings.isEmpty()) {
				Hex bestSighting = recentSightings.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[recentSightings
						.get(0).x][recentSightings.get(0).y]
						.substring(actor.owner.myView[recentSightings.get(0).x][recentSightings
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location
						.getDirectDistance(recentSightings.get(0));

				for (int i = 1; i < recentSightings.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[recentSightings
							.get(i).x][recentSightings.get(i).y]
							.substring(actor.owner.myView[recentSightings
									.get(i).x][recentSightings.get(i).y]
									.indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(recentSightings
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = recentSightings.get(i);
					}
				}

				return bestSighting;
			}

			// Stale hexes are scored like sightings, days since recorded plus distance, lowest
			// first.
			if (!notVisible.isEmpty()) {
				Hex bestSighting = notVisible.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[notVisible
						.get(0).x][notVisible.get(0).y]
						.substring(actor.owner.myView[notVisible.get(0).x][notVisible
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location.getDirectDistance(notVisible.get(0));

				for (int i = 1; i < notVisible.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[notVisible
							.get(i).x][notVisible.get(i).y]
							.substring(actor.owner.myView[notVisible.get(i).x][notVisible
									.get(i).y].indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(notVisible
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = notVisible.get(i);
					}
				}

				return bestSighting;
			}

			// With nothing to chase or check, the unit heads back to its base.
			return actor.base;
		}

		// EMBARK order of preference: a carrier on this hex, one next to it, nearby targets, a
		// pickup beacon, a transport, an own port, then the sea.
		if (actor.standingOrders.get(0).command == Order.orderType.EMBARK) {
			// wait if a friendly transport with room shares this hex
			for (int i = 0; i < actor.location.unitList.size(); i++) {
				// A friendly unit here that houses land units, has room and is not the actor
				// itself: wait for it.
				if (actor.location.unitList.get(i).can_house[CustomUnit.LAND]
						&& actor.location.unitList.get(i).owner == actor.owner
						&& actor.location.unitList.get(i).unitHold.size() < actor.location.unitList
								.get(i).holdCapacity
						&& actor.location.unitList.get(i) != actor) {

					actor.waitHere(false);
					return actor.location;
				}
			}

			// Otherwise step onto an adjacent hex holding such a carrier, if the actor can enter
			// it.
			ArrayList<Hex> neighbors = actor.location.getNeighbors();
			for (int i = 0; i < neighbors.size(); i++) {
				for (int j = 0; j < neighbors.get(i).unitList.size(); j++) {
					if (neighbors.get(i).unitList.get(j).can_house[CustomUnit.LAND]
							&& neighbors.get(i).unitList.get(j).owner == actor.owner
							&& neighbors.get(i).unitList.get(j).unitHold.size() < neighbors
									.get(i).unitList.get(j).holdCapacity) {
						if (actor.navigable(neighbors.get(i)))
							return neighbors.get(i);
					}
				}
			}

			// look for nearby targets before embarking
			int searchRange = (owner.myGame.myMap.gridSize + 4) + (aggro / 5);

			// A human player without autoAll gets radius 1, a 2 × 2 window from location - 1 to
			// location.
			if (owner.isHuman && !autoAll) {
				searchRange = 1;
			}

			for (int x = (actor.location.x - searchRange); x < (actor.location.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.location.y - searchRange); y < (actor.location.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;
					
					if (GameLogic.findBestPath(actor,
							owner.myGame.myMap.grid[x][y]) != null) {

						if (actor.owner.myView[x][y].charAt(0) == 'v') {
							// Cities are weighed with the same capture and detonate rules as the
							// garrison branch.
							if (actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								
								// unowned city: target it only if it can be captured
								if (actor.owner.myGame.myMap.grid[x][y].city.owner == null && 
									actor.can_capture) {
									potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								} else
								// owned city: target it if it can be captured or detonated on
									if (actor.owner.myGame.myMap.grid[x][y].city.owner != null &&
										(actor.can_capture || actor.detonates)) {
										potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								}
							}
							if (!actor.owner.myGame.myMap.grid[x][y].unitList
									.isEmpty() &&
								actor.owner.myGame.myMap.grid[x][y].unitList
										.get(0).owner.teamID != actor.owner.teamID) {
								for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
										.size(); s++) {

									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
								}
							}
						} else {

							if (actor.owner.myView[x][y].charAt(1) == 'X') {
								continue;
							}
							

							int threat = Integer
									.parseInt(actor.owner.myView[x][y]
											.substring(actor.owner.myView[x][y]
													.indexOf('u') + 1,
													actor.owner.myView[x][y]
															.indexOf('d')));

							if (threat > 0) {
								recentSightings
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

							// if already known city then rush it down!
							if (actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								
								// unowned city: target it only if it can be captured
								if (actor.owner.myGame.myMap.grid[x][y].city.owner == null && 
									actor.can_capture) {
									potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								} else
								// owned city: target it if it can be captured or detonated on
									if (actor.owner.myGame.myMap.grid[x][y].city.owner != null &&
										(actor.can_capture || actor.detonates)) {
										potentialTargets.add(actor.owner.myGame.myMap.grid[x][y].city);
								}
							}
						}
					}
				}
			}

			// Targets come first, then sightings; only when both lists are empty does the unit
			// move on to boarding.
			if (!potentialTargets.isEmpty() || !recentSightings.isEmpty()) {
				if (!potentialTargets.isEmpty()) {

					// prefer the nearest city, otherwise the weakest unit
					Owned_Type bestTarget = potentialTargets.get(0);

					for (int i = 1; i < potentialTargets.size(); i++) {
						if (potentialTargets.get(i).isCity()) {
							if (bestTarget.isCity()) {
								if (bestTarget.location
										.getDirectDistance(actor.location) > potentialTargets
										.get(i).location
										.getDirectDistance(actor.location)) {

									bestTarget = potentialTargets.get(i);
								}

								else if (Math
										.abs(Integer
												.parseInt(actor.owner.myView[potentialTargets
														.get(i).location.x][potentialTargets
														.get(i).location.y]
														.substring(
																actor.owner.myView[potentialTargets
																		.get(i).location.x][potentialTargets
																		.get(i).location.y]
																		.indexOf('u') + 1,
																actor.owner.myView[potentialTargets
																		.get(i).location.x][potentialTargets
																		.get(i).location.y]
																		.indexOf('d'))))
												< Math
											.abs(Integer
													.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
															.substring(
																	actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																			.indexOf('u') + 1,
																	actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																			.indexOf('d'))))) {

									bestTarget = potentialTargets.get(i);
								}

							} else {
								bestTarget = potentialTargets.get(i);
							}
						} else if (!bestTarget.isCity()
								&& ((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

							bestTarget = potentialTargets.get(i);

						}
					}

					return bestTarget.location;
				}

				if (!recentSightings.isEmpty()) {
					Hex bestSighting = recentSightings.get(0);
					int bestScore = Integer
							.parseInt(actor.owner.myView[recentSightings.get(0).x][recentSightings
									.get(0).y].substring(actor.owner.myView[recentSightings
									.get(0).x][recentSightings.get(0).y]
									.indexOf('d') + 1));

					// to prevent long journeys most recent has more weight
					bestScore = actor.owner.myGame.days - bestScore;

					// add the distance to the score
					bestScore += actor.location.getDirectDistance(recentSightings
									.get(0));

					for (int i = 1; i < recentSightings.size(); i++) {
						int myScore = Integer
								.parseInt(actor.owner.myView[recentSightings
										.get(i).x][recentSightings.get(i).y]
										.substring(actor.owner.myView[recentSightings
												.get(i).x][recentSightings
												.get(i).y]
												.indexOf('d') + 1));

						myScore = actor.owner.myGame.days - myScore;

						myScore += actor.location
								.getDirectDistance(recentSightings.get(i));

						if (myScore < bestScore) {
							bestScore = myScore;
							bestSighting = recentSightings.get(i);
						}
					}

					return bestSighting;
				}
			}
			
			// pathSize is shared by the beacon search and the port-city search below.
			Hex nearestPort = null;
			int shortestDist = Integer.MAX_VALUE;
			int distance = shortestDist;
			CustomUnit candidate = null;
			int pathSize = Integer.MAX_VALUE;

			if (pickup_beacons != null) {
				// Nearest pickup beacon by path length; beacons with no path are ignored.
				for(Hex i : pickup_beacons) {
					ArrayList<Hex> portPath = GameLogic.findBestPath(actor,i);
					if (portPath != null && portPath.size() < pathSize) {
						pathSize = portPath.size();
						nearestPort = i;
					}
				}
			}
			
			// first priority go to designated pick up destination
			if (nearestPort != null) {
				// Already on the beacon: wait there for a carrier.
				if (nearestPort == actor.location) {
					actor.waitHere(false);
					return nearestPort;
				}
				else {
					return GameLogic.findBestPath(actor,nearestPort).get(0);
				}
			}
			
			// next priority is to go to transport
			for (int i = 0; i < transports.size(); i++) {
				// Only transports whose first order is not DROPOFF are considered; one with no
				// orders is skipped.
				if (!transports.get(i).standingOrders.isEmpty() &&
					transports.get(i).standingOrders.get(0).command != Order.orderType.DROPOFF ) {

					ArrayList<Hex> destPath = GameLogic.findBestPath(actor, transports.get(i).location);

					if (destPath != null && !destPath.isEmpty()) {
						distance = destPath.size();
					}

					if (distance < shortestDist) {
						candidate = transports.get(i);
						shortestDist = distance;
					}
				}
			}

			if (candidate != null) {
				// Step toward the nearest such transport.
				return GameLogic.findBestPath(actor,candidate.location).get(0);
			}
			
			// next option is to search nearby port cities
			if (nearestPort == null) {
				
				// already in a port city: wait here
				if (actor.location.city != null) {
					// Already inside a port city: wait for a carrier there.
					if (actor.location.city.isPort) {
						actor.waitHere(false);
						return actor.location;
					}
				}
				
				// Nearest own port city by path length, used only when no beacon was reachable.
				for (int i = 0; i < actor.owner.cityList.size(); i++) {
					if (actor.owner.cityList.get(i).isPort) {
						ArrayList<Hex> portPath = GameLogic.findBestPath(actor,actor.owner.cityList.get(i).location);
						if (portPath != null && portPath.size() < pathSize) {
							pathSize = portPath.size();
							nearestPort = actor.owner.cityList.get(i).location;
						}
					}
				}
			}
			if (nearestPort != null) {
				if (nearestPort == actor.location) {
					actor.waitHere(false);
					return actor.location;
				}
				else {
					return GameLogic.findBestPath(actor,nearestPort).get(0);
				}
			}
			
			// otherwise head for the sea
			for (int i = 0; i < neighbors.size(); i++) {
				// If any neighbour is land, take the first step of the path findSea returns.
				if (neighbors.get(i).elev == Hex.elevation.LAND) {
					ArrayList<Hex> destPath = GameLogic.findSea(actor);
					if (destPath != null && !destPath.isEmpty()) {
						return destPath.get(0);
					}
				}
			}
		}
		// No order matched or no route was found: the unit waits in place.
		actor.waitHere(false);
		return actor.location;
	}

	/**
	 * Moves a carrying unit between picking up waiting units and dropping
	 * them off near targets.
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoSiege(CustomUnit actor) {
		// A siege carrier never keeps ATTACK; it is turned into PICKUP.
		if (actor.standingOrders.get(0).command == Order.orderType.ATTACK)
			actor.standingOrders.get(0).command = Order.orderType.PICKUP;

		if (actor.standingOrders.get(0).command == Order.orderType.PICKUP) {
			// Switches to DROPOFF once more than a third is loaded: capacity 6 switches at 3
			// units, capacity 2 at the first unit.
			if (actor.unitHold.size() > (actor.holdCapacity / 3)) {
				actor.standingOrders.get(0).command = Order.orderType.DROPOFF;
				return autoSiege(actor);
			} else {
				int shortestDist = Integer.MAX_VALUE;
				int distance = shortestDist;

				CustomUnit candidate = null;
				// Nearest waiting unit that still has orders, by straight-line distance.
				for (int i = 0; i < forPickup.size(); i++) {
					if (!forPickup.get(i).standingOrders.isEmpty()) {
						if (forPickup.get(i).location == null) {
							forPickup.remove(i);
						} else {
							distance = actor.location
									.getDirectDistance(forPickup.get(i).location);
							if (distance < shortestDist) {
								candidate = forPickup.get(i);
								shortestDist = distance;
							}
						}
					}
				}

				if (candidate != null) {
					if (actor.navigable(candidate.location)
							&& candidate.location != actor.location) {
						// A null path makes get(0) throw; the exception is caught and the port
						// search below runs instead.
						try {
							Hex dest = (GameLogic.findBestPath(actor,
									candidate.location).get(0));
							if (dest != null)
								return dest;
						} catch (NullPointerException e) {
						}
					} else
						// wait if on the candidate's hex, otherwise move next to it
						if (candidate.location == actor.location) {
							// On the candidate's own hex: wait for it to board.
							actor.waitHere(false);
							return actor.location;
						} else {
							// When the candidate's hex cannot be entered, the carrier heads for
							// the first enterable neighbour; if that neighbour has no path it
							// waits.
							ArrayList<Hex> neighbors = candidate.location
									.getNeighbors();
							for (int i = 0; i < neighbors.size(); i++) {
								if (actor.navigable(neighbors.get(i))) {
									ArrayList<Hex> targetPath = GameLogic
											.findBestPath(actor,
													neighbors.get(i));
									if (targetPath == null) {
										actor.waitHere(false);
										return actor.location;
									}
									if (!targetPath.isEmpty())
										return targetPath.get(0);
								}
							}
						}
				}

				// next option is to search nearby port cities
				Hex nearestPort = null;
				int pathSize = Integer.MAX_VALUE;
				int portPathSize = pathSize;
				// For each own port only the first neighbour with any path is compared, and the
				// nearest of those wins.
				for (int i = 0; i < actor.owner.cityList.size(); i++) {
					if (actor.owner.cityList.get(i).isPort) {
						ArrayList<Hex> neighbors = actor.owner.cityList.get(i).location
								.getNeighbors();
						for (int j = 0; j < neighbors.size(); j++) {
							ArrayList<Hex> portPath = GameLogic
									.findBestPath(actor, neighbors.get(j));
							if (portPath != null) {
								portPathSize = portPath.size();

								if (portPathSize < pathSize) {
									pathSize = portPathSize;
									nearestPort = neighbors.get(j);
								}

								break;
							}
						}
					}
				}
				// Step toward that port neighbour; when none exists or the carrier is already on
				// it, it waits.
				if (nearestPort != null && nearestPort != actor.location) {
					return GameLogic.findBestPath(actor, nearestPort).get(0);
				}

				actor.waitHere(false);
				return actor.location;
			}
		} else if (actor.standingOrders.get(0).command == Order.orderType.DROPOFF) {
			// An empty carrier goes back to PICKUP; an empty hold never passes PICKUP's
			// more-than-a-third test for a non-negative capacity, so the switch does not bounce
			// back.
			if (actor.unitHold.isEmpty()) {
				actor.standingOrders.get(0).command = Order.orderType.PICKUP;
				return autoSiege(actor);
			} else {
				ArrayList<Hex> neighbors = actor.location.getNeighbors();
				// unload when weakened, next to an enemy city or facing many
				// hostiles
				int enemyCount = 0;
				// enemyCount grows as neighbours are scanned and the unload test runs after each
				// one: unload when str is at most a third of maxStr, when next to an enemy city,
				// or when counted enemies exceed str / 2, e.g. str 6 unloads once more than 3
				// enemy units are counted.
				for (int j = 0; j < neighbors.size(); j++) {
					if (!neighbors.get(j).unitList.isEmpty() && 
						neighbors.get(j).unitList.get(0).owner.teamID != actor.owner.teamID) {
						enemyCount += neighbors.get(j).unitList.size();
					}

					if (actor.str <= actor.maxStr / 3 || (neighbors.get(j).city != null && 
						neighbors.get(j).city.owner.teamID != actor.owner.teamID) 
						|| enemyCount > actor.str / 2) {

						// Unloads everything and ends the carrier's turn on this hex.
						actor.unloadAll();
						actor.endUnitTurn();
						return actor.location;
					}
				}
				// autoTank, under the carrier's DROPOFF order, picks the destination; the carrier
				// takes the first step of a path there.
				ArrayList<Hex> dropPath = GameLogic.findBestPath(actor, autoTank(actor));

				if (dropPath != null && !dropPath.isEmpty()) {
					return dropPath.get(0);
				} else {
					actor.waitHere(false);
					return actor.location;
				}
			}
		}
		actor.waitHere(false);
		return actor.location;
	}

	/**
	 * Method used for selecting a target for a bomber
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoBomber(CustomUnit actor) {
		ArrayList<Owned_Type> potentialTargets = new ArrayList<Owned_Type>();

		// Range scales with map width: width 40 and aggro 18 give 20 + 3 = 23.
		int searchRange = (owner.myGame.myMap.width / 2) + (aggro / 5);

		if (actor.location == null) {
			return null;
		}

		for (int x = (actor.location.x - searchRange); x < (actor.location.x + searchRange); x++) {
			if (x < 0)
				continue;
			if (x >= actor.owner.myView.length)
				break;
			for (int y = (actor.location.y - searchRange); y < (actor.location.y + searchRange); y++) {
				if (y < 0)
					continue;
				if (y >= actor.owner.myView.length)
					break;
				
				// Only reachable hexes are examined.
				if (GameLogic.findBestPath(actor,
						owner.myGame.myMap.grid[x][y]) != null) {

					if (actor.owner.myView[x][y].charAt(0) == 'v') {
	
						// The neutral player's cities are never bombing targets.
						if (actor.owner.myGame.myMap.grid[x][y].city != null && 
							actor.owner.myGame.myMap.grid[x][y].city.owner != actor.owner.myGame.neutralPlayer &&
							actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
							potentialTargets
									.add(actor.owner.myGame.myMap.grid[x][y].city);
						}
						// Every detected unit of an enemy-led stack is added, with no attack
						// check.
						if (!actor.owner.myGame.myMap.grid[x][y].unitList.isEmpty() && 
							actor.owner.myGame.myMap.grid[x][y].unitList.get(0).owner.teamID != actor.owner.teamID) {
							for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
									.size(); s++) {
								boolean detected = false;
								if (actor.owner.myGame.myMap.grid[x][y].unitList
										.get(s).stealth
										|| (actor.owner.myGame.myMap.grid[x][y].hasForest && 
											actor.owner.myGame.myMap.grid[x][y].unitList
												.get(s).baseType == CustomUnit.LAND)) {
									ArrayList<Hex> adjacent = actor.owner.myGame.myMap.grid[x][y]
											.getNeighbors();
									for (int i = 0; i < adjacent.size(); i++) {
										for (int j = 0; j < adjacent.get(i).unitList
												.size(); j++) {
											if (adjacent.get(i).unitList.get(j).owner == actor.owner
													&& adjacent.get(i).unitList
															.get(j).detector) {
												detected = true;
											}
										}
									}
								} else {
									detected = true;
								}

								if (detected)
									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
							}
						}
					} else {
						// previously seen enemy city
						if (!(actor.owner.myView[x][y].charAt(1) == 'X'))
							if (actor.owner.myGame.myMap.grid[x][y].city != null && 
								actor.owner.myGame.myMap.grid[x][y].city.owner != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								// Known enemy cities out of sight count as well, except on 'X'
								// entries.
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].city);
							}
					}
				}

			}
		}
		// Same city-first chooser as autoTank.
		if (!potentialTargets.isEmpty()) {

			// prefer the nearest city, otherwise the weakest unit
			Owned_Type bestTarget = potentialTargets.get(0);

			for (int i = 1; i < potentialTargets.size(); i++) {

				if (potentialTargets.get(i).isCity()) {
					if (bestTarget.isCity()) {
						if (bestTarget.location
								.getDirectDistance(actor.location) > potentialTargets
								.get(i).location
								.getDirectDistance(actor.location)) {

							bestTarget = potentialTargets.get(i);
						} else if (Math.abs(Integer
								.parseInt(actor.owner.myView[potentialTargets
										.get(i).location.x][potentialTargets
										.get(i).location.y]
										.substring(
												actor.owner.myView[potentialTargets
														.get(i).location.x][potentialTargets
														.get(i).location.y]
														.indexOf('u') + 1,
												actor.owner.myView[potentialTargets
														.get(i).location.x][potentialTargets
														.get(i).location.y]
														.indexOf('d'))))
								< Math.abs(Integer
								.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
										.substring(
												actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
														.indexOf('u') + 1,
												actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
														.indexOf('d'))))) {

							bestTarget = potentialTargets.get(i);
						}

					} else {
						bestTarget = potentialTargets.get(i);
					}
				} else if (!bestTarget.isCity()
						&& ((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

					bestTarget = potentialTargets.get(i);

				}
			}

			return bestTarget.location;
		} else {
			// With no targets the bomber explores as autoTank does; otherwise it adds EXPLORE
			// (non-land units) or EMBARK and returns null, so the caller must handle a null hex.
			ArrayList<Hex> explorePath = GameLogic.findUnexplored(actor);
			if (explorePath != null && !explorePath.isEmpty()) {
				if (actor.owner.myView[explorePath.get(0).x][explorePath.get(0).y].charAt(1) == 'X') {
					return explorePath.get(explorePath.size() - 1);
				}
			}

			if (actor.baseType != CustomUnit.LAND) {
				actor.addNewOrder(null, Order.orderType.EXPLORE);
				return null;
			} else {
				actor.addNewOrder(null, Order.orderType.EMBARK);
				return null;
			}
		}
	}

	/**
	 * Method used to move a lift around the map
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoLifter(CustomUnit actor) {
		// A lifter with no hex gets no destination.
		if (actor.location == null) {

			return null;
		}
		if (actor.standingOrders.get(0).command == Order.orderType.PICKUP) { 

			// early in the game drop off as soon as anything is loaded
			if (actor.owner.myGame.days < 40 && actor.unitHold.size() > 0) {
				// Before day 40 any cargo at all triggers DROPOFF.
				actor.standingOrders.get(0).command = Order.orderType.DROPOFF;
				return autoLifter(actor);
			}

			// Later, more than a third of capacity is needed, as in autoSiege.
			if (actor.unitHold.size() > (actor.holdCapacity / 3)) {
				actor.standingOrders.get(0).command = Order.orderType.DROPOFF;
				return autoLifter(actor);
			}
			
			// no priorities for pick up, do some exploring
			if (owner.myBrain.forPickup.isEmpty()) {
				// With nothing waiting for pickup, the first hex of findUnexplored's path is
				// returned.
				return GameLogic.findUnexplored(actor).get(0);
			}
			
			int shortestDist = Integer.MAX_VALUE;
			int distance = shortestDist;

			CustomUnit candidate = null;
			// Nearest waiting unit that still has orders, by straight-line distance.
			for (int i = 0; i < forPickup.size(); i++) {
				if (!forPickup.get(i).standingOrders.isEmpty()) {
					if (forPickup.get(i).location == null) {
						forPickup.remove(i);
					} else {
						distance = actor.location
								.getDirectDistance(forPickup.get(i).location);
						if (distance < shortestDist) {
							candidate = forPickup.get(i);
							shortestDist = distance;
						}
					}
				}
			}

			if (candidate != null) {
				if (actor.navigable(candidate.location)
						&& candidate.location != actor.location) {
					try {
						// Air path to the waiting unit; any exception is swallowed and the city
						// search below runs.
						Hex dest = (GameLogic.findAirPath(actor,
								candidate.location).get(0));
						if (dest != null)
							return dest;
					} catch (Exception e) {
					}
				}
				// wait if already on the candidate's hex
				else if (candidate.location == actor.location) {
					actor.waitHere(false);
					return actor.location;
				}
			}

			Hex nearestCity = null;
			int pathSize = Integer.MAX_VALUE;
			// Nearest own city, judged by the first reachable neighbour of each city.
			for (int i = 0; i < actor.owner.cityList.size(); i++) {
				ArrayList<Hex> neighbors = actor.owner.cityList.get(i).location.getNeighbors();
				for (int j = 0; j < neighbors.size(); j++) {
					ArrayList<Hex> cityPath = GameLogic.findBestPath(actor,neighbors.get(j));
					if (cityPath == null) continue;
					if (cityPath.size() < pathSize) {
						pathSize = cityPath.size();
						nearestCity = neighbors.get(j);
					}

					break;
				}

			}
			if (nearestCity != null && nearestCity != actor.location) {
				return GameLogic.findBestPath(actor, nearestCity).get(0);
			} 
			
			// otherwise head for fuel
			ArrayList<Hex> fuelPath = GameLogic.findFuel(actor);
			// No city neighbour reachable: a REFUEL order is added for the first hex of the fuel
			// path.
			if (fuelPath != null && !fuelPath.isEmpty()) {
				actor.addNewOrder(fuelPath.get(0), Order.orderType.REFUEL);
				return fuelPath.get(0);
			}
		} else if (actor.standingOrders.get(0).command == Order.orderType.DROPOFF) { 

			// An empty lifter goes back to PICKUP.
			if (actor.unitHold.isEmpty()) {
				actor.standingOrders.get(0).command = Order.orderType.PICKUP;
				return autoLifter(actor);
			}
			
			ArrayList<Hex> dropPath = new ArrayList<Hex>();
			// Shortest air path to any land beacon wins.
			if (land_beacons != null && !land_beacons.isEmpty()) {
				int nearest = Integer.MAX_VALUE;

				for(Hex i : land_beacons) {
					ArrayList<Hex> beaconPath = GameLogic.findAirPath(actor,i);

					if (beaconPath != null) {
						if (beaconPath.size() < nearest) {
							nearest = beaconPath.size();
							dropPath = beaconPath;
						}
					}
				}

				if (dropPath != null && !dropPath.isEmpty()) {
					return dropPath.get(0);
				}
			} 

			// drop at the nearest uncontrolled hex, directly if within fuel
			// range
			ArrayList<Hex> dropoffPath = GameLogic.findUncontrolled(actor);

			// The direct path is used when shorter than fuel / 2 - 1, so fuel 10 allows at most 3
			// hexes; otherwise the lifter replans by air to that path's first hex.
			if (dropoffPath != null && !dropoffPath.isEmpty()
					&& dropoffPath.size() < (actor.fuel / 2) - 1) {
				return dropoffPath.get(0);
			} else if (dropoffPath != null && !dropoffPath.isEmpty()){
				dropoffPath = GameLogic.findAirPath(actor, dropoffPath.get(0));

				if (dropoffPath != null && !dropoffPath.isEmpty())
					return dropoffPath.get(0);
			}
		}

		// wait in an own city, otherwise go refuel
		if (actor.location.city != null &&
			actor.location.city.owner == actor.owner ) {
			// An idle lifter in an own city waits there; anywhere else it looks for fuel.
			actor.waitHere(false);
			return actor.location;
		} else {
			ArrayList<Hex> fuelPath = GameLogic.findFuel(actor);
			if (fuelPath != null && !fuelPath.isEmpty()) {
				actor.addNewOrder(fuelPath.get(0), Order.orderType.REFUEL);
				return fuelPath.get(0);
			}
		}

		// Returned without waitHere when no fuel path exists.
		return actor.location;
	}

	/**
	 * Method used to move a transport around the map
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoTransport(CustomUnit actor) {
		
		if (actor.standingOrders.get(0).command == Order.orderType.PICKUP) {
			// early in the game drop off as soon as anything is loaded
			if (actor.owner.myGame.days < 40 && actor.unitHold.size() > 0) {
				// Before day 40 any cargo at all triggers DROPOFF.
				actor.standingOrders.get(0).command = Order.orderType.DROPOFF;
				return autoTransport(actor);
			}

			// Later, more than a third of capacity is needed.
			if (actor.unitHold.size() > (actor.holdCapacity / 3)) {
				actor.standingOrders.get(0).command = Order.orderType.DROPOFF;
				return autoTransport(actor);
			} else {
				int shortestDist = Integer.MAX_VALUE;
				int distance = shortestDist;

				CustomUnit candidate = null;
				// Nearest waiting unit that still has orders, by straight-line distance.
				for (int i = 0; i < forPickup.size(); i++) {
					if (!forPickup.get(i).standingOrders.isEmpty()) {
						if (forPickup.get(i).location == null) {
							forPickup.remove(i);
						} else {
							distance = actor.location
									.getDirectDistance(forPickup.get(i).location);
							if (distance < shortestDist) {
								candidate = forPickup.get(i);
								shortestDist = distance;
							}
						}
					}
				}

				if (candidate != null) {
					if (actor.navigable(candidate.location)
							&& candidate.location != actor.location) {
						try {
							// A null path makes get(0) throw; the exception is caught and the port
							// search runs instead.
							Hex dest = (GameLogic.findBestPath(actor,
									candidate.location).get(0));
							if (dest != null)
								return dest;
						} catch (NullPointerException e) {
						}
					}
					// wait if on the candidate's hex, otherwise move next to it
					else if (candidate.location == actor.location) {
						actor.waitHere(false);
						return actor.location;
					} else {
						// Candidate's hex not enterable: head for its first enterable neighbour,
						// or wait if that neighbour has no path.
						ArrayList<Hex> neighbors = candidate.location
								.getNeighbors();
						for (int i = 0; i < neighbors.size(); i++) {
							if (actor.navigable(neighbors.get(i))) {
								ArrayList<Hex> targetPath = GameLogic
										.findBestPath(actor, neighbors.get(i));
								if (targetPath == null) {
									actor.waitHere(false);
									return actor.location;
								}
								if (!targetPath.isEmpty())
									return targetPath.get(0);
							}
						}
					}
				}

				// next option is to search nearby port cities
				Hex nearestPort = null;
				int pathSize = Integer.MAX_VALUE;
				int portPathSize = pathSize;
				// For each own port only the first neighbour with a path is compared.
				for (int i = 0; i < actor.owner.cityList.size(); i++) {
					if (actor.owner.cityList.get(i).isPort) {
						ArrayList<Hex> neighbors = actor.owner.cityList.get(i).location
								.getNeighbors();
						for (int j = 0; j < neighbors.size(); j++) {
							ArrayList<Hex> portPath = GameLogic
									.findBestPath(actor, neighbors.get(j));
							if (portPath != null) {
								portPathSize = portPath.size();

								if (portPathSize < pathSize) {
									pathSize = portPathSize;
									nearestPort = neighbors.get(j);
								}

								break;
							}
						}
					}
				}
				
				// Neighbours of pickup beacons compete with the best port neighbour on path
				// length; the shorter path wins.
				if (pickup_beacons != null) {
					for(Hex i : pickup_beacons) {
						for (Hex j : i.getNeighbors()) {
							ArrayList<Hex> portPath = GameLogic.findBestPath(actor, j);
							if (portPath != null && portPath.size() < pathSize) {
								pathSize = portPath.size();
								nearestPort = j;
							}
						}
					}
				}
				
				// Step toward the chosen hex; when it is unreachable, already reached or missing,
				// the transport waits.
				if (nearestPort != null && nearestPort != actor.location) {
					if (GameLogic.findBestPath(actor,nearestPort) != null)
						return GameLogic.findBestPath(actor, nearestPort).get(0);
				}

				actor.waitHere(false);
				return actor.location;
			}
		} else if (actor.standingOrders.get(0).command == Order.orderType.DROPOFF) {
			// With an empty hold the transport waits while any unit on its hex stands on terrain
			// its own traversable excludes, and only then returns to PICKUP.
			if (actor.unitHold.isEmpty()) {

				// wait while a unit here stands on terrain it can't traverse
				for (CustomUnit i : actor.location.unitList) {
					if (i.traversable[i.location.elev.ordinal()]) {
						continue;
					}

					actor.waitHere(false);
					return actor.location;	
				}

				actor.standingOrders.get(0).command = Order.orderType.PICKUP;
				return autoTransport(actor);
			} else {

				ArrayList<Hex> neighbors = actor.location.getNeighbors();
				for (int j = 0; j < neighbors.size(); j++) {
					if (actor.owner.myView[neighbors.get(j).x][neighbors.get(j).y].charAt(1) != 'X'	
						&& neighbors.get(j).playerControl[actor.owner.teamID] == 0) {
						
						if (neighbors.get(j).elev != Hex.elevation.LAND) {
							continue;
						}
					}
				}

				// Shortest path to an enterable neighbour of any land beacon.
				ArrayList<Hex> dropPath = new ArrayList<Hex>();
				if (land_beacons != null && !land_beacons.isEmpty()) {
					int nearest = Integer.MAX_VALUE;

					for (Hex i : land_beacons) {
						for (Hex j : i.getNeighbors()) {
							if (actor.navigable(j)) {

								ArrayList<Hex> beaconPath = GameLogic.findBestPath(actor, j);

								if (beaconPath != null) {
									if (beaconPath.size() < nearest) {
										nearest = beaconPath.size();
										dropPath = beaconPath;
									}
								}
							}
						}
					}

					if (dropPath != null && !dropPath.isEmpty()) {
						return dropPath.get(0);
					}
				}

				// Otherwise first step toward the nearest uncontrolled hex; failing that the
				// transport waits.
				dropPath = GameLogic.findUncontrolled(actor);
				if (dropPath != null && !dropPath.isEmpty()) {
					return dropPath.get(0);
				}
			}
		}

		actor.waitHere(false);
		return actor.location;
	}

	/**
	 * Raises aggro by one, never above MAX_AGG.
	 */
	public void aggroUp() {
		if (aggro < MAX_AGG) {
			aggro++;
		}
	}

	/**
	 * Lowers aggro by one while above 9, so 9 is its floor.
	 */
	public void aggroDown() {
		if (aggro > 9)
			aggro--;
	}

	/**
	 * Raises defn by one, never above MAX_DEF.
	 */
	public void defUp() {
		if (defn < MAX_DEF) {
			defn++;
		}
	}

	/**
	 * Lowers defn by one while above MAX_DEF / 4, so it stops at 5.
	 */
	public void defDown() {
		if (defn > MAX_DEF / 4)
			defn--;
	}

	/**
	 * Chooses the next hex for a ship: ATTACK searches widely for targets, sightings and
	 * unexplored hexes and otherwise adds GARRISON; GARRISON patrols around the base and fires
	 * when in range.
	 */
	public Hex autoShip(CustomUnit actor) {
		ArrayList<Owned_Type> potentialTargets = new ArrayList<Owned_Type>();
		ArrayList<Hex> recentSightings = new ArrayList<Hex>();
		
		if (actor.standingOrders.get(0).command == Order.orderType.ATTACK) {
			// ships search a wider range
			int searchRange = (owner.myGame.myMap.gridSize * 3 + 4)
					+ (aggro / 5);

			// Unlike autoTank, hexes here are not filtered by findBestPath; the radius is gridSize
			// × 3 + 4 + aggro / 5, e.g. 30 + 4 + 3 = 37 for gridSize 10 and aggro 18.
			for (int x = (actor.location.x - searchRange); x < (actor.location.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.location.y - searchRange); y < (actor.location.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;
					if (actor.owner.myView[x][y].charAt(0) == 'v') {
						// Visible enemy cities count only when the ship can capture and can enter
						// the hex.
						if (actor.can_capture && 
							actor.owner.myGame.myMap.grid[x][y].city != null &&
							actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
							actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
							potentialTargets
									.add(actor.owner.myGame.myMap.grid[x][y].city);
						}
						if (!actor.owner.myGame.myMap.grid[x][y].unitList.isEmpty() &&
							actor.owner.myGame.myMap.grid[x][y].unitList
										.get(0).owner.teamID != actor.owner.teamID) {
							for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
									.size(); s++) {
								boolean detected = false;

								if (actor.owner.myGame.myMap.grid[x][y].unitList
										.get(s).stealth
										|| (actor.owner.myGame.myMap.grid[x][y].hasForest && actor.owner.myGame.myMap.grid[x][y].unitList
												.get(s).baseType == CustomUnit.LAND)) {
									ArrayList<Hex> adjacent = actor.owner.myGame.myMap.grid[x][y]
											.getNeighbors();
									for (int i = 0; i < adjacent.size(); i++) {
										for (int j = 0; j < adjacent.get(i).unitList
												.size(); j++) {
											if (adjacent.get(i).unitList.get(j).owner == actor.owner
													&& adjacent.get(i).unitList
															.get(j).detector) {
												detected = true;
											}
										}
									}
								} else {
									detected = true;
								}

								if (detected
										&& actor.can_attack[actor.owner.myGame.myMap.grid[x][y].unitList
												.get(s).baseType])
									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
							}

						}
						// Enemy structures with power above 0 count when the ship can enter their
						// hex and attack their baseType.
						if (actor.owner.myGame.myMap.grid[x][y].structure != null &&
							actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
							actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID &&
							actor.owner.myGame.myMap.grid[x][y].structure.power > 0 &&
							actor.can_attack[actor.owner.myGame.myMap.grid[x][y].structure.baseType])
							potentialTargets
									.add(actor.owner.myGame.myMap.grid[x][y].structure);
					} 

					else {
						// 'X' entries are skipped; other hidden hexes may still yield sightings
						// and known targets.
						if (actor.owner.myView[x][y].charAt(1) == 'X') {
							continue;
						}

						int threat = Integer
								.parseInt(actor.owner.myView[x][y]
										.substring(actor.owner.myView[x][y]
												.indexOf('u') + 1,
												actor.owner.myView[x][y]
														.indexOf('d')));

						if (threat > 0) {
							recentSightings
									.add(actor.owner.myGame.myMap.grid[x][y]);
						}

						// if already known city then rush it down!
						if (actor.can_capture && 
							actor.owner.myGame.myMap.grid[x][y].city != null &&
							actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
							actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
							// Known cities out of sight need the same capture and navigability
							// checks as visible ones.
							potentialTargets
									.add(actor.owner.myGame.myMap.grid[x][y].city);
						}
						
						if (actor.owner.myGame.myMap.grid[x][y].structure != null &&
							actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
							actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID &&
							actor.owner.myGame.myMap.grid[x][y].structure.power > 0 &&
							actor.can_attack[actor.owner.myGame.myMap.grid[x][y].structure.baseType])
							potentialTargets
									.add(actor.owner.myGame.myMap.grid[x][y].structure);
					}
				}
			}
			
			// Same city-first chooser as autoTank.
			if (!potentialTargets.isEmpty()) {

				// prefer the nearest city, otherwise the weakest unit
				Owned_Type bestTarget = potentialTargets.get(0);

				for (int i = 1; i < potentialTargets.size(); i++) {

					if (potentialTargets.get(i).isCity()) {
						if (bestTarget.isCity()) {
							if (bestTarget.location
									.getDirectDistance(actor.location) > potentialTargets
									.get(i).location
									.getDirectDistance(actor.location)) {

								bestTarget = potentialTargets.get(i);
							} else if (Math
									.abs(Integer
											.parseInt(actor.owner.myView[potentialTargets
													.get(i).location.x][potentialTargets
													.get(i).location.y]
													.substring(
															actor.owner.myView[potentialTargets
																	.get(i).location.x][potentialTargets
																	.get(i).location.y]
																	.indexOf('u') + 1,
															actor.owner.myView[potentialTargets
																	.get(i).location.x][potentialTargets
																	.get(i).location.y]
																	.indexOf('d'))))
											< Math
										.abs(Integer
												.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
														.substring(
																actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																		.indexOf('u') + 1,
																actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																		.indexOf('d'))))) {

								bestTarget = potentialTargets.get(i);
							}

						} else {
							bestTarget = potentialTargets.get(i);
						}
					} else if (!bestTarget.isCity()
							&& ((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

						bestTarget = potentialTargets.get(i);

					}
				}

				return bestTarget.location;
			}

			if (!recentSightings.isEmpty()) {
				Hex bestSighting = recentSightings.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[recentSightings
						.get(0).x][recentSightings.get(0).y]
						.substring(actor.owner.myView[recentSightings.get(0).x][recentSightings
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location
						.getDirectDistance(recentSightings.get(0));

				for (int i = 1; i < recentSightings.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[recentSightings
							.get(i).x][recentSightings.get(i).y]
							.substring(actor.owner.myView[recentSightings
									.get(i).x][recentSightings.get(i).y]
									.indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(recentSightings
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = recentSightings.get(i);
					}
				}

				return bestSighting;
			}

			// Explores only when the first hex of the unexplored path is an 'X' entry; otherwise
			// GARRISON is added and the ship waits this turn.
			ArrayList<Hex> explorePath = GameLogic.findUnexplored(actor);
			if (explorePath != null && !explorePath.isEmpty()) {
				if (actor.owner.myView[explorePath.get(0).x][explorePath.get(0).y]
						.charAt(1) == 'X') {
					return explorePath.get(explorePath.size() - 1);
				}
			}

			// nothing found: switch to garrison
			actor.addNewOrder(null, Order.orderType.GARRISON);
		}
		else if (actor.standingOrders.get(0).command == Order.orderType.GARRISON) {
			// A base the ship cannot path to is replaced by its current hex unless it is rooted.
			if (GameLogic.findBestPath(actor, actor.base) == null
					&& !actor.rooted) {
				actor.base = actor.location;

				// A ship that can't path to its own hex either searches around it this turn.
				if (GameLogic.findBestPath(actor, actor.base) != null)
					return autoShip(actor);
			}

			ArrayList<Hex> notVisible = new ArrayList<Hex>();

			// Radius 4 - defn / 10: defn 8 gives 4, defn 20 gives 2.
			int searchRange = 4 - (defn / 10);

			for (int x = (actor.base.x - searchRange); x < (actor.base.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.base.y - searchRange); y < (actor.base.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;

					// Only reachable hexes around the base are examined.
					if (GameLogic.findBestPath(actor,
							owner.myGame.myMap.grid[x][y]) != null) {

						if (actor.owner.myView[x][y].charAt(0) == 'v') {
							if (!actor.owner.myGame.myMap.grid[x][y].unitList
									.isEmpty() &&
								actor.owner.myGame.myMap.grid[x][y].unitList
												.get(0).owner.teamID != actor.owner.teamID) {
								for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
										.size(); s++) {

									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
								}
							}
						} else {

							if (actor.owner.myView[x][y].charAt(1) == 'X') {
								continue;
							}

							// The absolute value makes a negative recorded threat count as a
							// sighting too.
							int threat = Math.abs(Integer
									.parseInt(actor.owner.myView[x][y]
											.substring(actor.owner.myView[x][y]
													.indexOf('u') + 1,
													actor.owner.myView[x][y]
															.indexOf('d'))));
							if (threat > 0) {
								recentSightings
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

							// Hexes last recorded before today are kept as candidates to revisit.
							if (Integer.parseInt(actor.owner.myView[x][y]
									.substring(actor.owner.myView[x][y]
											.indexOf('d') + 1)) < actor.owner.myGame.days) {
								notVisible
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

						}
					}
				}
			}

			if (!potentialTargets.isEmpty()) {

				// pick the weakest reachable target
				Owned_Type bestTarget = potentialTargets.get(0);

				for (int i = 1; i < potentialTargets.size(); i++) {

					// Lower str replaces the current best.
					if (((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

						bestTarget = potentialTargets.get(i);

					}

					// A reachable target replaces an unreachable best even when it is stronger.
					if (GameLogic.findBestPath(actor,
							potentialTargets.get(i).location) != null
							&& GameLogic.findBestPath(actor,
									bestTarget.location) == null) {
						bestTarget = potentialTargets.get(i);
					}

				}

				// Fires when within range and either at least moves hexes away or range_mult is at
				// least 1.0: with range 3 and moves 2, distance 2 fires, while distance 1 fires
				// only if range_mult is at least 1.0.
				if (actor.location.getDirectDistance(bestTarget.location) <= actor.range
						&& (actor.location.getDirectDistance(bestTarget.location) >= actor.moves || actor.range_mult >= 1.0f)) {
					Order.processOrder(actor, bestTarget.location);
					return actor.location;
				}
				// An unreachable best target is dropped, and the ship falls through to sightings.
				if (GameLogic.findBestPath(actor, bestTarget.location) != null)
					return bestTarget.location;
			}

			if (!recentSightings.isEmpty()) {
				Hex bestSighting = recentSightings.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[recentSightings
						.get(0).x][recentSightings.get(0).y]
						.substring(actor.owner.myView[recentSightings.get(0).x][recentSightings
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location
						.getDirectDistance(recentSightings.get(0));

				for (int i = 1; i < recentSightings.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[recentSightings
							.get(i).x][recentSightings.get(i).y]
							.substring(actor.owner.myView[recentSightings
									.get(i).x][recentSightings.get(i).y]
									.indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(recentSightings
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = recentSightings.get(i);
					}
				}

				return bestSighting;
			}

			if (!notVisible.isEmpty()) {
				Hex bestSighting = notVisible.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[notVisible
						.get(0).x][notVisible.get(0).y]
						.substring(actor.owner.myView[notVisible.get(0).x][notVisible
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location.getDirectDistance(notVisible.get(0));

				for (int i = 1; i < notVisible.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[notVisible
							.get(i).x][notVisible.get(i).y]
							.substring(actor.owner.myView[notVisible.get(i).x][notVisible
									.get(i).y].indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(notVisible
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = notVisible.get(i);
					}
				}

				return bestSighting;
			}

			// nothing to do: explore
			ArrayList<Hex> explorePath = GameLogic.findUnexplored(actor);
			// Explores only when the first hex of the unexplored path is an 'X' entry.
			if (explorePath != null && !explorePath.isEmpty()) {
				if (actor.owner.myView[explorePath.get(0).x][explorePath.get(0).y]
						.charAt(1) == 'X') {
					return explorePath.get(explorePath.size() - 1);
				}
			}
		}
		// Every branch that found nothing ends here with the ship waiting in place.
		actor.waitHere(false);
		return actor.location;
	}

	/**
	 * Chooses the next hex for an air unit. When garrisoned it patrols around
	 * its base and returns to refuel when fuel runs low.
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoAir(CustomUnit actor) {
		ArrayList<Owned_Type> potentialTargets = new ArrayList<Owned_Type>();
		ArrayList<Hex> recentSightings = new ArrayList<Hex>();
		
		if (actor.standingOrders.get(0).command == Order.orderType.ATTACK) {
			// The radius grows with speed and aggression: gridSize 10, maxSpd 10 and aggro 18 give
			// 34 + 180 / 5 = 70.
			int searchRange = ((owner.myGame.myMap.gridSize * 3) + 4)
					+ (actor.maxSpd * aggro) / 5;

			for (int x = (actor.location.x - searchRange); x < (actor.location.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.location.y - searchRange); y < (actor.location.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;

					// Only reachable hexes are examined.
					if (GameLogic.findBestPath(actor,
							owner.myGame.myMap.grid[x][y]) != null) {
						if (actor.owner.myView[x][y].charAt(0) == 'v') {

							// Visible cities need capture ability but, unlike cities out of sight,
							// no navigability check.
							if (actor.can_capture &&
								actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].city);
							}
							if (!actor.owner.myGame.myMap.grid[x][y].unitList
									.isEmpty() &&
								actor.owner.myGame.myMap.grid[x][y].unitList
													.get(0).owner.teamID != actor.owner.teamID) {
								for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
										.size(); s++) {

									boolean detected = false;

									if (actor.owner.myGame.myMap.grid[x][y].unitList
											.get(s).stealth
											|| (actor.owner.myGame.myMap.grid[x][y].hasForest && actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s).baseType == CustomUnit.LAND)) {
										ArrayList<Hex> adjacent = actor.owner.myGame.myMap.grid[x][y]
												.getNeighbors();
										for (int i = 0; i < adjacent.size(); i++) {
											for (int j = 0; j < adjacent.get(i).unitList
													.size(); j++) {
												if (adjacent.get(i).unitList
														.get(j).owner == actor.owner
														&& adjacent.get(i).unitList
																.get(j).detector) {
													detected = true;
												}
											}
										}
									} else {
										detected = true;
									}

									if (detected
											&& actor.can_attack[actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s).baseType])
										potentialTargets
												.add(actor.owner.myGame.myMap.grid[x][y].unitList
														.get(s));

								}
							}
							// Enemy structures with power above 0 count when the unit can enter
							// their hex and attack their baseType.
							if (actor.owner.myGame.myMap.grid[x][y].structure != null &&
								actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
								actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID &&
								actor.owner.myGame.myMap.grid[x][y].structure.power > 0 &&
								actor.can_attack[actor.owner.myGame.myMap.grid[x][y].structure.baseType])
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].structure);
						} else {
							if (actor.owner.myView[x][y].charAt(1) == 'X') {
								continue;
							}

							int threat = Integer
									.parseInt(actor.owner.myView[x][y]
											.substring(actor.owner.myView[x][y]
													.indexOf('u') + 1,
													actor.owner.myView[x][y]
															.indexOf('d')));

							if (threat > 0) {
								recentSightings
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

							if (actor.can_capture &&
								actor.owner.myGame.myMap.grid[x][y].city != null &&
								actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
								actor.owner.myGame.myMap.grid[x][y].city.owner.teamID != actor.owner.teamID) {
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].city);
							}
							
							if (actor.owner.myGame.myMap.grid[x][y].structure != null &&
								actor.navigable(actor.owner.myGame.myMap.grid[x][y]) &&
								actor.owner.myGame.myMap.grid[x][y].structure.owner.teamID != actor.owner.teamID &&
								actor.owner.myGame.myMap.grid[x][y].structure.power > 0 &&
								actor.can_attack[actor.owner.myGame.myMap.grid[x][y].structure.baseType])
								potentialTargets
										.add(actor.owner.myGame.myMap.grid[x][y].structure);
						}
					}
				}
			}

			// Type rules first: cities beat units, nearer or less threatened cities win, weaker
			// units win.
			if (!potentialTargets.isEmpty()) {

				// prefer cities and weak units, then the nearest target
				Owned_Type bestTarget = potentialTargets.get(0);

				for (int i = 1; i < potentialTargets.size(); i++) {

					if (potentialTargets.get(i).isCity()) {
						if (bestTarget.isCity()) {
							if (bestTarget.location
									.getDirectDistance(actor.location) > potentialTargets
									.get(i).location
									.getDirectDistance(actor.location)) {

								bestTarget = potentialTargets.get(i);
							} else if (Math
									.abs(Integer
											.parseInt(actor.owner.myView[potentialTargets
													.get(i).location.x][potentialTargets
													.get(i).location.y]
													.substring(
															actor.owner.myView[potentialTargets
																	.get(i).location.x][potentialTargets
																	.get(i).location.y]
																	.indexOf('u') + 1,
															actor.owner.myView[potentialTargets
																	.get(i).location.x][potentialTargets
																	.get(i).location.y]
																	.indexOf('d'))))
											< Math
										.abs(Integer
												.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
														.substring(
																actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																		.indexOf('u') + 1,
																actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																		.indexOf('d'))))) {

								bestTarget = potentialTargets.get(i);
							}

						} else {
							bestTarget = potentialTargets.get(i);
						}
					} else if (!bestTarget.isCity()
							&& ((CustomUnit) potentialTargets.get(i)).str < ((CustomUnit) bestTarget).str) {

						bestTarget = potentialTargets.get(i);

					}
					// After the type rules, any nearer target replaces the best, or else one with
					// a smaller absolute recorded threat, so the final pick leans toward the
					// closest target of either kind.
					if (bestTarget.location != null &&
						bestTarget.location.getDirectDistance(actor.location) > potentialTargets
								.get(i).location
								.getDirectDistance(actor.location)) {

							bestTarget = potentialTargets.get(i);
						} else if (Math
								.abs(Integer
										.parseInt(actor.owner.myView[potentialTargets
												.get(i).location.x][potentialTargets
												.get(i).location.y]
												.substring(
														actor.owner.myView[potentialTargets
																.get(i).location.x][potentialTargets
																.get(i).location.y]
																.indexOf('u') + 1,
														actor.owner.myView[potentialTargets
																.get(i).location.x][potentialTargets
																.get(i).location.y]
																.indexOf('d'))))
										< Math
									.abs(Integer
											.parseInt(actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
													.substring(
															actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																	.indexOf('u') + 1,
															actor.owner.myView[bestTarget.location.x][bestTarget.location.y]
																	.indexOf('d'))))) {

							bestTarget = potentialTargets.get(i);
						}
				}

				// fire if the target is in range
				if (actor.location.getDirectDistance(bestTarget.location) <= actor.range
						&& (actor.location.getDirectDistance(bestTarget.location) >= actor.moves || actor.range_mult >= 1.0f)) {
					Order.processOrder(actor, bestTarget.location);
					return actor.location;
				}

				return bestTarget.location;
			}

			if (!recentSightings.isEmpty()) {
				Hex bestSighting = recentSightings.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[recentSightings
						.get(0).x][recentSightings.get(0).y]
						.substring(actor.owner.myView[recentSightings.get(0).x][recentSightings
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location
						.getDirectDistance(recentSightings.get(0));

				for (int i = 1; i < recentSightings.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[recentSightings
							.get(i).x][recentSightings.get(i).y]
							.substring(actor.owner.myView[recentSightings
									.get(i).x][recentSightings.get(i).y]
									.indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(recentSightings
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = recentSightings.get(i);
					}
				}

				return bestSighting;
			}

			ArrayList<Hex> explorePath = GameLogic.findUnexplored(actor);
			if (explorePath != null && !explorePath.isEmpty()) {
				if (actor.owner.myView[explorePath.get(0).x][explorePath.get(0).y]
						.charAt(1) == 'X') {
					return explorePath.get(explorePath.size() - 1);
				}
			}

			// nothing found: switch to garrison
			actor.addNewOrder(null, Order.orderType.GARRISON);
		} // garrison patrols around the base
		else if (actor.standingOrders.get(0).command == Order.orderType.GARRISON) {
			
			// Fuel users add a REFUEL order for the base once fuel minus distance to base falls
			// below 3, e.g. fuel 8 at distance 6 leaves 2; the search below still runs this call.
			if (actor.uses_fuel && (actor.fuel - actor.location.getDirectDistance(actor.base)) < 3) {
				actor.addNewOrder(actor.base, Order.orderType.REFUEL);
			}
			
			ArrayList<Hex> notVisible = new ArrayList<Hex>();

			// The patrol radius is half the remaining fuel, so fuel 12 searches 6 hexes around the
			// base.
			int searchRange = actor.fuel/2;
			
			for (int x = (actor.base.x - searchRange); x < (actor.base.x + searchRange); x++) {
				if (x < 0)
					continue;
				if (x >= actor.owner.myView.length)
					break;
				for (int y = (actor.base.y - searchRange); y < (actor.base.y + searchRange); y++) {
					if (y < 0)
						continue;
					if (y >= actor.owner.myView.length)
						break;

					if (GameLogic.findBestPath(actor,
							owner.myGame.myMap.grid[x][y]) != null) {
						if (actor.owner.myView[x][y].charAt(0) == 'v') {
							if (!actor.owner.myGame.myMap.grid[x][y].unitList
									.isEmpty() &&
								actor.owner.myGame.myMap.grid[x][y].unitList
													.get(0).owner.teamID != actor.owner.teamID) {
								for (int s = 0; s < actor.owner.myGame.myMap.grid[x][y].unitList
										.size(); s++) {

									potentialTargets
											.add(actor.owner.myGame.myMap.grid[x][y].unitList
													.get(s));
								}
							}
						} else {
							if (actor.owner.myView[x][y].charAt(1) == 'X') {
								continue;
							}

							int threat = Integer
									.parseInt(actor.owner.myView[x][y]
											.substring(actor.owner.myView[x][y]
													.indexOf('u') + 1,
													actor.owner.myView[x][y]
															.indexOf('d')));

							if (threat > 0) {
								recentSightings
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

							if (Integer.parseInt(actor.owner.myView[x][y]
									.substring(actor.owner.myView[x][y]
											.indexOf('d') + 1)) < actor.owner.myGame.days) {
								notVisible
										.add(actor.owner.myGame.myMap.grid[x][y]);
							}

						}
					}
				}
			}

			// Only units are added in this branch, so the casts to CustomUnit hold; the weakest
			// wins.
			if (!potentialTargets.isEmpty()) {

				// pick the weakest target
				CustomUnit bestTarget = (CustomUnit) potentialTargets.get(0);

				for (int i = 1; i < potentialTargets.size(); i++) {
					if( ((CustomUnit) potentialTargets.get(i)).str < bestTarget.str) {
						bestTarget = (CustomUnit) potentialTargets.get(i);
					} 
				}

				// Fires from here when the firing test passes, otherwise flies to the target's
				// hex.
				if (actor.location.getDirectDistance(bestTarget.location) <= actor.range
						&& (actor.location.getDirectDistance(bestTarget.location) >= actor.moves || actor.range_mult >= 1.0f)) {
					Order.processOrder(actor, bestTarget.location);
					return actor.location;
				}
				return bestTarget.location;
			}

			if (!recentSightings.isEmpty()) {
				Hex bestSighting = recentSightings.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[recentSightings
						.get(0).x][recentSightings.get(0).y]
						.substring(actor.owner.myView[recentSightings.get(0).x][recentSightings
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location
						.getDirectDistance(recentSightings.get(0));

				for (int i = 1; i < recentSightings.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[recentSightings
							.get(i).x][recentSightings.get(i).y]
							.substring(actor.owner.myView[recentSightings
									.get(i).x][recentSightings.get(i).y]
									.indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(recentSightings
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = recentSightings.get(i);
					}
				}

				return bestSighting;
			}

			if (!notVisible.isEmpty()) {
				Hex bestSighting = notVisible.get(0);
				int bestScore = Integer.parseInt(actor.owner.myView[notVisible
						.get(0).x][notVisible.get(0).y]
						.substring(actor.owner.myView[notVisible.get(0).x][notVisible
								.get(0).y].indexOf('d') + 1));

				// to prevent long journeys most recent has more weight
				bestScore = actor.owner.myGame.days - bestScore;

				// add the distance to the score
				bestScore += actor.location.getDirectDistance(notVisible.get(0));

				for (int i = 1; i < notVisible.size(); i++) {
					int myScore = Integer.parseInt(actor.owner.myView[notVisible
							.get(i).x][notVisible.get(i).y]
							.substring(actor.owner.myView[notVisible.get(i).x][notVisible
									.get(i).y].indexOf('d') + 1));

					myScore = actor.owner.myGame.days - myScore;

					myScore += actor.location.getDirectDistance(notVisible
							.get(i));

					if (myScore < bestScore) {
						bestScore = myScore;
						bestSighting = notVisible.get(i);
					}
				}

				return bestSighting;
			}

			// Explores only when the first hex of the unexplored path is an 'X' entry.
			ArrayList<Hex> explorePath = GameLogic.findUnexplored(actor);
			if (explorePath != null && !explorePath.isEmpty()) {
				if (actor.owner.myView[explorePath.get(0).x][explorePath.get(0).y]
						.charAt(1) == 'X') {
					return explorePath.get(explorePath.size() - 1);
				}
			}
		}
		// Nothing chosen: the unit waits in place.
		actor.waitHere(false);
		return actor.location;
	}

	/**
	 * An unrooted structure moves to a navigable neighbouring hex, preferring
	 * a free hex with the highest recorded threat. A rooted structure picks
	 * targets like artillery.
	 * 
	 * @param actor
	 * @return
	 */
	public Hex autoStruct(CustomUnit actor) {
		// An unrooted structure moves; a rooted one acts like artillery.
		if (!actor.rooted) {
			ArrayList<Hex> neighbors = actor.location.getNeighbors();
			// Shuffled so ties between equally good neighbours fall at random.
			Collections.shuffle(neighbors);

			// Drops neighbours the structure cannot enter; walking backwards keeps unvisited
			// indices stable.
			for (int i = neighbors.size() - 1; i >= 0; i--) {
				if (i < neighbors.size() && !actor.navigable(neighbors.get(i))) {
					neighbors.remove(i);
				}
			}

			int empties = 0;
			int bestIndex = 0;
			// Counts neighbours without a structure; bestIndex ends on the lowest-indexed free
			// one.
			for (int i = neighbors.size() - 1; i >= 0; i--) {
				if (neighbors.get(i).structure == null) {
					empties++;
					bestIndex = i;
				}
			}

			// A single free neighbour is taken at once.
			if (empties == 1) {
				return neighbors.get(bestIndex);
			}

			// keep only free hexes when there are any
			if (empties > 0) {
				// With several free neighbours, occupied ones are removed so only free hexes
				// compete.
				for (int i = neighbors.size() - 1; i >= 0; i--) {
					if (i < neighbors.size() && neighbors.get(i).structure != null) {
						neighbors.remove(i);
					}
				}
				bestIndex = 0;
			}

			// Starts at -1, so an 'X' entry, which keeps threat -1, can never beat it; if every
			// neighbour is 'X', bestIndex stays 0.
			int bestThreat = -1;
			for (int i = 0; i < neighbors.size(); i++) {
				int threat = -1;
				if (actor.owner.myView[neighbors.get(i).x][neighbors.get(i).y].charAt(1) != 'X') {
					threat = Integer.parseInt(actor.owner.myView[neighbors.get(i).x][neighbors.get(i).y]
							.substring(actor.owner.myView[neighbors.get(i).x][neighbors.get(i).y]
									.indexOf('u') + 1,
									actor.owner.myView[neighbors.get(i).x][neighbors.get(i).y]
											.indexOf('d')));
				}
				// The highest recorded threat wins; equal threats keep the earlier shuffled hex.
				if (threat > bestThreat && actor.navigable(neighbors.get(i))) {
					bestThreat = threat;
					bestIndex = i;
				}
			}

			// No enterable neighbour: the structure waits.
			if (neighbors.isEmpty()) {
				actor.waitHere(false);
				return actor.location;
			}

			// Moves to the chosen hex if it is still enterable, otherwise waits.
			if (actor.navigable(neighbors.get(bestIndex))) {
				return neighbors.get(bestIndex);
			}

			actor.waitHere(false);
			return actor.location;
		}

		// Rooted structures pick and bombard targets the way artillery does.
		return autoArt(actor);
	}
}

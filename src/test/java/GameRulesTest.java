/*
 * Rule tests run on small worlds from TestGames.make, which takes one argument per player; players
 * given equal arguments act as allies in the team tests. Each test places cities and units by type
 * index on chosen hexes, then calls one game method and checks the state it leaves. Several tests
 * only check that an AI or order call returns, or that an order stays queued. Random choices are
 * checked by repeating the draw many times.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// A defeat opens a message box, which would wait for a click.
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GameRulesTest {

	@Test
	void stackTargetIsDrawnFromAttackableUnitsOnly() {
		// With 100 draws from two equally likely targets, each target is missed with chance
		// 2^-100, so hit should equal targets.
		TestGames g = TestGames.make(0, 1);
		CustomUnit ship = g.unit(g.players[0], 2, g.myMap.grid[4][4]);
		ship.can_attack = new boolean[] {false, true, false};
		Hex h = g.myMap.grid[5][5];
		Set<CustomUnit> targets = Set.of(g.unit(g.players[1], 2, h), g.unit(g.players[1], 2, h));
		Set<CustomUnit> hit = new HashSet<CustomUnit>();
		for (int i = 0; i < 100; i++)
			hit.add(GameLogic.selectStackTarget(ship, h));
		assertEquals(targets, hit);
		// Type-0 units join the stack here, and a target must still never be one of them.
		g.unit(g.players[1], 0, h);
		g.unit(g.players[1], 0, h);
		for (int i = 0; i < 100; i++)
			assertTrue(targets.contains(GameLogic.selectStackTarget(ship, h)));
	}

	@Test
	void capturedPortBuildsWithNewOwnersFinders() {
		TestGames g = TestGames.make(0, 1);
		City port = g.city(5, 5, g.players[0]);
		g.unit(g.players[0], 0, g.land(20, 20));	// a capturer keeps players[0] in the game
		g.unit(g.players[1], 4, g.land(25, 25));	// an air scout, so the port choice is reached
		port.seaFinder = null;	// as an owner whose set has no plain ship leaves it
		// Capture hands the port, and the build it picks for the new owner, to players[1].
		port.changeFaction(g.players[1], true);
		assertSame(g.players[1], port.building.owner);
	}

	@Test
	void captureReplacesSlowBuildWithNewOwnersChoice() {
		TestGames g = TestGames.make(0, 1);
		for (Hex n : g.land(5, 5).getNeighbors())
			n.elev = Hex.elevation.LAND;
		City c = g.city(5, 5, g.players[0]);
		g.unit(g.players[0], 0, g.land(20, 20));	// a capturer keeps players[0] in the game
		// A queued type-5 build with 50 turns left; after capture the queue must hold exactly one
		// entry.
		c.buildQueue.add(5);
		c.building = new CustomUnit(5, g.players[0], c.location, false);
		c.buildTime = 50;
		c.changeFaction(g.players[1], true);
		assertEquals(1, c.buildQueue.size());
	}

	@Test
	void feralDeathDoesNotDefeatNeutral() {
		TestGames g = TestGames.make(0, 1);
		// A neutral unit's death must not mark the neutral player defeated.
		g.unit(g.neutralPlayer, 0, g.land(5, 5)).explode(false);
		assertFalse(g.neutralPlayer.defeated);
	}

	@Test
	void endGameCheckPicksOneWinnerOnce() {
		TestGames g = TestGames.make(0, 1, 2);
		g.players[0].defeated = g.players[1].defeated = true;
		g.endGameCheck();	// no one holds a city
		assertEquals(1, g.gameOvers);
		// Clearing gameOver lets the next check run, so the count rising by one each call shows
		// each check ends the game exactly once.
		g.gameOver = false;
		g.players[1].isHuman = true;
		g.endGameCheck();
		assertEquals(2, g.gameOvers);
		g.gameOver = false;
		g.city(5, 5, g.players[2]);
		g.endGameCheck();
		assertEquals(3, g.gameOvers);
	}

	@Test
	void detonationRemovesBomber() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit bomber = g.unit(g.players[0], 4, g.land(5, 5));
		bomber.detonate(g.myMap.grid[6][5]);
		assertFalse(g.players[0].unitList.contains(bomber));
	}

	@Test
	void dropoffReadsTeamControl() {
		// Here players[0] and players[1] swap arguments, so index 0 of playerControl is not
		// players[0]'s own slot; the hold empties only if control is read by team.
		TestGames g = TestGames.make(1, 0);
		Hex shore = g.land(6, 5);
		shore.playerControl[0] = 1;
		CustomUnit transport = g.unit(g.players[0], 3, g.myMap.grid[5][5]);
		CustomUnit cargo = g.unit(g.players[0], 0, g.land(10, 10));
		cargo.embark(transport, false);
		g.players[0].updateVisible();
		transport.addNewOrder(null, Order.orderType.DROPOFF);
		transport.nextOrder();
		assertTrue(transport.unitHold.isEmpty());
	}

	@Test
	void teamVisionLeavesAllysUnitsToAlly() {
		// players[0] and players[1] share a team, so with teamVision the ally's unit must not be
		// queued for players[0]'s orders.
		TestGames g = TestGames.make(0, 0, 1);
		g.myOptions.teamVision = true;
		CustomUnit ally = g.unit(g.players[1], 0, g.land(5, 5));
		g.unit(g.players[2], 0, g.land(6, 5));
		g.players[0].updateVisible();
		assertFalse(g.players[0].unitsAwaitingOrders.contains(ally));
	}

	@Test
	void surrenderLeavesGameOnWhileHumanOfTeamPlays() {
		// players[1] is human and on the team of players[0], so the surrender must not count a
		// game over.
		TestGames g = TestGames.make(0, 0, 1, 1);
		g.players[1].isHuman = true;
		g.players[3].offerSurrender(g.players[2]);
		assertEquals(0, g.gameOvers);
	}

	@Test
	void capitalWithNoCityLeftIsNotPlacedSoTheMapIsMadeAgain() {
		TestGames g = TestGames.make(0, 1);
		g.myMap.grid[0][0].playerControl[0] = 2;	// a candidate hex, but no city anywhere
		boolean[] placed = new boolean[2];
		// placed[0] stays false, which tells the caller that the capital was not planted.
		g.myMap.plantCapitals(g.players, placed);
		assertFalse(placed[0]);
	}

	@Test
	void oneHexContinentIsGivenCitiesWithoutThrowing() {
		TestGames g = TestGames.make(0, 1);
		// A continent of one hex with null as the second argument must still receive a city.
		g.myMap.generateContinentCities(new ArrayList<Hex>(List.of(g.land(5, 5))), null);
		assertNotNull(g.myMap.grid[5][5].city);
	}

	@Test
	void patrolOverAnotherStandingOrderGoesOutAndBack() {
		TestGames g = TestGames.make(0, 1);
		Hex start = g.land(5, 5), end = g.land(5, 7);
		g.land(5, 6);
		// The SLEEP order is queued first, so the PATROL has to replace it or run after it.
		CustomUnit u = g.unit(g.players[0], 0, start);	// two moves a turn
		u.addNewOrder(null, Order.orderType.SLEEP);
		u.addNewOrder(end, Order.orderType.PATROL);
		List<Hex> turnEnds = new ArrayList<Hex>();
		// Each turn refills moves and follows orders once; two moves cover the two hexes between
		// start and end, so turns should end end, start, end, start.
		for (int turn = 0; turn < 4; turn++) {
			u.addMoves();
			u.followOrders();
			turnEnds.add(u.location);
		}
		assertEquals(List.of(end, start, end, start), turnEnds);
	}

	@Test
	void unloadedCargoStandsAndIsDrawnOnTransportsHex() {
		TestGames g = TestGames.make(0, 1);
		g.land(6, 5);
		CustomUnit transport = g.unit(g.players[0], 3, g.myMap.grid[5][5]);
		CustomUnit cargo = g.unit(g.players[0], 0, g.land(10, 10));
		cargo.embark(transport, false);
		// The cargo lands on the transport's hex, not the free land next to it, and takes its
		// screen position.
		transport.unloadAll();
		assertSame(transport.location, cargo.location);
		assertEquals(transport.screenX + "," + transport.screenY, cargo.screenX + "," + cargo.screenY);
	}

	@Test
	void captureByAdvanceAfterMeleeLeavesNoAttacks() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit tank = g.unit(g.players[0], 1, g.land(5, 5));
		City c = g.city(6, 5, g.players[1]);
		g.unit(g.players[1], 0, g.land(20, 20));	// keeps players[1] in the game
		// Up to 100 rounds: a new guard with strength 1 replaces a dead one, and the tank's moves
		// and strength are refilled, until the city changes owner.
		for (int i = 0; i < 100 && c.owner != g.players[0]; i++) {
			CustomUnit guard = c.location.unitList.isEmpty() ? g.unit(g.players[1], 0, c.location) : c.location.unitList.get(0);
			guard.str = 1;
			tank.addMoves();
			tank.str = tank.maxStr;
			GameLogic.resolveCombat(tank, guard);
		}
		assertSame(g.players[0], c.owner);
		// An attack that ends in capture must leave the tank no attacks.
		assertEquals(0, tank.attacks);
	}

	@Test
	void dropoffTransportNextToEnemyItCannotAttackWithNowhereToGoReturns() {
		TestGames g = TestGames.make(0, 1);
		// Every neighbour becomes land, so the transport's hex is sea it cannot leave, with an
		// enemy beside it.
		for (Hex n : g.myMap.grid[5][5].getNeighbors())
			n.elev = Hex.elevation.LAND;	// a one-hex pocket of sea
		CustomUnit transport = g.unit(g.players[0], 3, g.myMap.grid[5][5]);
		g.unit(g.players[0], 0, g.land(10, 10)).embark(transport, false);
		g.unit(g.players[1], 0, g.myMap.grid[6][5]);
		g.players[0].updateVisible();
		transport.addNewOrder(null, Order.orderType.DROPOFF);
		assertDoesNotThrow(transport::runAI);
	}

	@Test
	void callHelpWithAHelperThatActivationDestroysReturns() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit tank = g.unit(g.players[0], 1, g.land(5, 5));
		CustomUnit enemy = g.unit(g.players[1], 0, g.land(6, 5));
		g.unit(g.players[0], 0, g.land(20, 20));	// a capturer keeps players[0] in the game
		g.players[0].updateVisible();
		// Turning the tank's hex to water leaves it on terrain it cannot use; callHelp must
		// return, and the tank ends with no location.
		tank.location.elev = Hex.elevation.WATER;	// a hex it can no longer use
		assertDoesNotThrow(() -> tank.callHelp(enemy));
		assertNull(tank.location);
	}

	@Test
	void dropoffTransportWhoseNextStepHoldsAnEnemyFactoryEndsItsTurn() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit transport = g.unit(g.players[0], 3, g.myMap.grid[8][8]);
		g.unit(g.players[0], 0, g.land(20, 20)).embark(transport, false);
		g.unit(g.players[1], 5, g.myMap.grid[9][8]).build();	// a factory on the sea, as in the captured game
		g.land(10, 8).playerControl[1]++;	// land the other team holds, to drop off on
		g.players[0].updateVisible();
		transport.addNewOrder(null, Order.orderType.DROPOFF);
		// The first path step leads onto the enemy factory's hex.
		assertSame(g.myMap.grid[9][8], transport.pathFinding.get(0).target);
		// The transport ends its turn in place with no moves left instead of entering that hex.
		assertTrue(transport.followOrders());
		assertEquals(0, transport.moves);
		assertSame(g.myMap.grid[8][8], transport.location);
	}

	@Test
	void garrisonedShipOnAHexItCannotPathToReturns() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit ship = g.unit(g.players[0], 2, g.myMap.grid[5][5]);
		g.unit(g.players[0], 2, g.myMap.grid[5][5]);	// a second ship on the same hex
		g.players[0].updateVisible();
		// Two ships share the hex; the garrison order must stay queued as the first standing
		// order.
		ship.addNewOrder(null, Order.orderType.GARRISON);
		assertEquals(Order.orderType.GARRISON, ship.standingOrders.get(0).command);
	}

	@Test
	void pickupTransportHeadsForTheSeaNextToALandBeacon() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit transport = g.unit(g.players[0], 3, g.myMap.grid[5][5]);
		g.players[0].myBrain.pickup_beacons.add(g.land(8, 5));
		g.players[0].updateVisible();
		transport.addNewOrder(null, Order.orderType.PICKUP);
		assertFalse(transport.pathFinding.isEmpty());
		// The last path step must be a neighbour of the land beacon, since a transport stays on
		// sea.
		assertTrue(g.myMap.grid[8][5].getNeighbors().contains(transport.pathFinding.get(transport.pathFinding.size() - 1).target));
	}

	@Test
	void pickupLifterWithNoCityAndNoFuelReturns() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit lifter = g.unit(g.players[0], 4, g.myMap.grid[5][5]);
		lifter.can_house[0] = true;
		// The unit to collect has no orders, and the lifter has no city to return to.
		g.players[0].myBrain.forPickup.add(g.unit(g.players[0], 0, g.land(10, 10)));	// no orders yet
		g.players[0].updateVisible();
		lifter.addNewOrder(null, Order.orderType.PICKUP);
		assertEquals(Order.orderType.PICKUP, lifter.standingOrders.get(0).command);
	}

	@Test
	void structureWithSeveralFreeUnseenNeighboursAfterBuiltOnesPicksOne() {
		TestGames g = TestGames.make(0, 1);
		Hex h = g.myMap.grid[5][5];
		List<Hex> neighbours = h.getNeighbors();
		// Built structures based on h fill all neighbours but the last two.
		for (int i = 0; i < neighbours.size() - 2; i++) {
			CustomUnit built = g.unit(g.players[0], 5, neighbours.get(i));
			built.base = h;
			built.build();
		}
		CustomUnit factory = g.unit(g.players[0], 5, h);
		for (int i = 0; i < 50; i++)
			assertTrue(neighbours.subList(neighbours.size() - 2, neighbours.size()).contains(g.players[0].myBrain.autoStruct(factory)));
	}

	// Detonation, evacuation, ranged orders and CPU drop-offs: blasts over several stacks, cities
	// left without an owner, dead structures and aircraft under bombardment, and a transport with
	// nowhere to go.

	@Test
	void detonationDestroysEveryUnitInItsRadiusBeforeItReturns() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit bomber = g.unit(g.players[0], 4, g.land(5, 5));
		// Radius 1 reaches both enemy units on the neighbouring hexes.
		bomber.radius = 1;
		g.city(20, 20, g.players[1]);	// keeps players[1] in the game
		g.unit(g.players[1], 0, g.land(6, 5));
		g.unit(g.players[1], 1, g.land(5, 6));
		g.players[0].updateVisible();
		DisplaySettings.showAnimation = true;	// deaths in sight take half a second each
		try {
			bomber.detonate(g.myMap.grid[5][5]);
		} finally {
			// Resetting in finally keeps animation off for later tests even if detonate throws.
			DisplaySettings.showAnimation = false;
		}
		assertEquals(List.of(), g.players[1].unitList);
	}

	@Test
	void evacuatedCityHandsItsStructureToNeutralAndCountsAsNeutral() {
		TestGames g = TestGames.make(0, 1);
		City c = g.city(5, 5, g.players[0]);
		CustomUnit factory = g.unit(g.players[0], 5, c.location);
		factory.build();
		// Evacuation with no new owner must pass the built factory to the neutral player.
		c.changeFaction(null, false);
		assertSame(g.neutralPlayer, factory.owner);
		assertTrue(g.neutralPlayer.structList.contains(factory));
		c.confirmControl();
		// playerControl is indexed by team ID: after confirmControl only the neutral team holds
		// the city's hex.
		assertEquals(1, c.location.playerControl[g.neutralPlayer.teamID]);
		assertEquals(0, c.location.playerControl[g.players[0].teamID]);
	}

	@Test
	void rangedOrderOnADeadStructureMovesThere() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit ship = g.unit(g.players[0], 2, g.myMap.grid[5][5]);	// bombards two hexes away
		g.unit(g.players[0], 2, g.myMap.grid[8][5]);	// sees the target hex
		Hex target = g.myMap.grid[7][5];
		CustomUnit factory = g.unit(g.players[1], 5, target);
		factory.build();
		// Strength 0 makes the factory a dead structure on the target hex.
		factory.str = 0;
		g.unit(g.players[1], 0, g.land(20, 20));	// keeps players[1] in the game
		g.players[0].updateVisible();
		// An order on a dead structure moves the ship onto its hex rather than bombarding it.
		Order.processOrder(ship, target);
		assertSame(target, ship.location);
	}

	@Test
	void dropoffTransportUnderThreatInAPocketAtTheMapEdgeStaysPut() {
		TestGames g = TestGames.make(0, 1);
		Hex pocket = g.myMap.grid[0][5];
		// Column 0 puts the pocket at the map edge, and land on every side leaves no sea to move
		// to.
		for (Hex n : pocket.getNeighbors())
			n.elev = Hex.elevation.LAND;	// no hex of sea to go to, and none to explore
		CustomUnit transport = g.unit(g.players[0], 3, pocket);
		g.unit(g.players[0], 0, g.land(10, 10)).embark(transport, false);
		g.unit(g.players[1], 0, g.myMap.grid[1][5]);
		g.players[0].updateVisible();
		transport.addNewOrder(null, Order.orderType.DROPOFF);
		transport.runAI();
		assertSame(pocket, transport.location);
	}

	@Test
	void bombardmentIsDrawnFromUnitsTheAttackerCanBombard() {
		TestGames g = TestGames.make(0, 1);
		CustomUnit ship = g.unit(g.players[0], 2, g.myMap.grid[5][5]);	// bombards land and sea, not air
		Hex h = g.land(7, 5);
		CustomUnit infantry = g.unit(g.players[1], 0, h);
		g.unit(g.players[1], 4, h);
		// The air unit shares the hex, but the ship can only bombard land and sea, so every draw
		// must return the infantry.
		for (int i = 0; i < 100; i++)
			assertSame(infantry, GameLogic.selectStackTarget(ship, h));
	}
}

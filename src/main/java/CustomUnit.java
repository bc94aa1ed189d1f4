/*
 * Models one map unit or structure: its stats, its orders, the side effects of moving and
 * fighting, and its animations. Stats are either parsed from a text definition by the
 * BufferedReader constructor or copied from the per-faction type table DataAssets.unitTypes by the
 * two game constructors. Commands enter through addNewOrder, which keeps long-lived orders in
 * standingOrders and single MOVE steps in pathFinding; followOrders loops over nextOrder, which
 * refreshes the front standing order, rebuilds the path and takes one step through
 * Order.processOrder. Units share state through the owner's unitsAwaitingOrders queue and active
 * unit, each hex's unitList stack, and transports' unitHold lists, and addMoves must run at the
 * start of a turn before any of this can act. Animations block the calling thread with timed
 * loops, and in network games most state changes are also sent with NetMessage.
 */
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

/**
 * Owner, factionID, location, name and icon are inherited from Owned_Type, since they are used
 * here without being declared. Numeric and boolean stats are copied from the type entry when a
 * unit is built, so later changes to the type table reach only units built afterwards; the
 * capability arrays are shared with the type entry instead.
 */
public class CustomUnit extends Owned_Type implements Serializable {
  private static final long  serialVersionUID    = 3294243067527897714L;
  
  // base unit types
  
  static final int           LAND                = 0;
  /**
   * LAND, SEA and AIR double as indexes: every three-element capability array and the second index
   * of base_attack and base_defense use them, and baseType holds one of them. navigable also
   * indexes traversable with a hex elevation's ordinal, so those array positions must line up with
   * that enum's order.
   */
  static final int           SEA                 = 1;
  static final int           AIR                 = 2;
  
  // damage types
  
  static final int           EXPLOSIVE           = 0;
  /**
   * Damage type codes kept in dmgType; an attacker's value picks the row of
   * ImageAssets.damageAsset that animateDamage draws over the unit it hits.
   */
  static final int           RAPID               = 1;
  static final int           PIERCE              = 2;
  static final int           SLASH               = 3;
  static final int           BLUNT               = 4;
  static final int           FLAME               = 5;
  static final int           WATER               = 6;
  static final int           PLASMA              = 7;
  static final int           ELECTRIC            = 8;
  static final int           CLAW                = 9;
  static final int           ARROWS              = 10;
  static final int           ACID                = 11;
  static final int           ARCANE              = 12;
  
  // instance variables
  
  int                        dmgType;
  // weapon type
  int                        baseType;
  // base type handled above
  boolean                    traversable[];
  // movement types
  boolean                    can_attack[];
  // list of what it can attack
  boolean                    can_house[];
  // what it can carry
  boolean                    can_refuel[];
  // what it can refuel
  boolean                    can_bombard[];
  // base types it can bombard
  boolean                    ignores_slow;
  // does it move a normal amount through all terrain?
  int                        buildFaction;
  // needed for icon lookup
  int                        base_attack[][];
  /**
   * Both tables are indexed [row][base type of the other unit]. Row 0 is the one compared in
   * navigable, runAI and callHelp, where the attacker's base_attack minus the defender's
   * base_defense below -16 rules an attack out. Example: attack 4 against defense 22 gives -18, so
   * the hex counts as blocked for that attacker.
   */
  int                        base_defense[][];
  
  // attributes
  boolean                    detector;
  // can it detect stealth units?
  boolean                    stealth;
  // is it hidden unless next to an enemy detector?
  
  boolean                    uses_fuel;
  /**
   * Read by takeHit: when a range_only attacker deals zero damage, its firing animation still
   * plays even if it stands next to its target.
   */
  boolean                    range_only;
  float                      range_mult;
  /**
   * Divides the AI build score in calcBuildScore, so a longer build time lowers a type's rating;
   * escalate never lets the type's value fall below the size of its build change.
   */
  int                        buildTime;
  // amount of turns to build it
  
  int                        range;
  // up to how many hexes can it hit?
  int                        attacks;
  // attacks left in turn
  int                        maxAtks;
  // max attacks allowed
  int                        str;
  // current strength
  int                        maxStr;
  // strength that can be recovered in repairs
  int                        moves;
  // moves left in turn
  int                        maxSpd;
  // max speed, 0 for structures
  int                        power;
  // attack power
  boolean                    detonates;
  /**
   * Number of neighbor rings that detonate adds around the blast center; 0 destroys only the
   * center hex. It also raises the build score of detonating types.
   */
  int                        radius;
  // if this unit can detonate, radius is how big
  
  boolean                    can_capture;
  // can a unit steal cities themselves
  
  boolean                    escalates;
  /**
   * Comma-separated tokens from the type definition, each a letter followed by an integer;
   * escalate reads them, and null means the type never escalates.
   */
  String                     escalationCode[];
  
  // description variables for displays
  
  int                        orient;
  // 0 for default facing, 1 for flipped
  String                     description;
  /**
   * Counts toward the next promotion and is reset to 0 each time addKill promotes the unit.
   */
  int                        kills;
  // kills toward the next promotion
  int                        rank;
  // promotion rank
  int                        fuel;
  /**
   * fuel starts at fuelCap, but refuel can push fuel above it by 6 per point of an owned city's
   * fuelBonus.
   */
  int                        fuelCap;
  /**
   * Pixel position used for drawing; normally equal to the location hex's screen position, but
   * animateMove interpolates it toward the destination while a move is shown.
   */
  int                        screenX;
  int                        screenY;
  /**
   * Each animation method counts this up from 0 and most set it back to -1 when done;
   * animateFiring also checks it every frame and stops once it turns negative.
   */
  int                        animationFrame;
  // current animation frame, -1 when idle
  int                        alertAnim;
  boolean                    animStagger;
  
  // AI and list-tracking variables
  
  boolean                    interruptFlag;
  // Set when an enemy is detected, stops order processing
  ArrayList<Order>           pathFinding;
  /**
   * pathFinding holds pending MOVE steps: index 0 is the next hex to enter and the last element's
   * target is the destination that nextOrder rebuilds the route to on every step. standingOrders
   * holds orders that persist across turns; only index 0 is acted on, and PATROL keeps its whole
   * loop of legs here.
   */
  ArrayList<Order>           standingOrders;
  /**
   * While aboard, carried units have a null location and are in no hex's unitList; they come back
   * only through unloadAll.
   */
  ArrayList<CustomUnit>      unitHold;
  // units carried by this unit
  int                        holdCapacity;
  // # of units that can be carried by this unit (0 if none)
  Hex                        base;
  
  /**
   * Subtracted from type_index in every image and sound lookup.
   */
  int                        typeOffset          = 0;
  /**
   * When DisplaySettings.interestingOnly is set, decides whether a move is animated and the view
   * re-centered; it starts true only for detonating units, and moveToHex sets it from what lies
   * around the destination.
   */
  boolean                    interesting;
  
  /**
   * Set by build once a structure is placed; rooted units stay on their hex, are reached through
   * location.structure instead of the hex's unitList, and get moves only when an attackable enemy
   * is in range.
   */
  boolean                    rooted              = false;
  /**
   * Reset to 0 whenever a rooted unit takes damage in takeHit.
   */
  int                        daysSinceAttack     = 0;
  
  // AI recognition variables
  
  int                        type_index;
  /**
   * AI build rating written by calcBuildScore and scaled by build time.
   */
  int                        buildScore;
  int                        buildRangeStart;
  
  public static final int    DOCK                = 0;
  public static final int    SHOP                = 1;
  public static final int    FIELD               = 2;
  public static final int    ACAD                = 3;
  public static final int    REP                 = 4;
  public static final int    FUEL                = 5;
  
  /**
   * Stays -1 for mobile types; only types with maxSpd 0 load a value, and calcBuildScore gives any
   * other value a flat bonus of 8.
   */
  int                        structBonus         = -1;
  
  /***********************************************************************************************
   * 
   * Function: Constructor
   * 
   * Description: Main game constructor takes in unit type given as an index
   * into the faction's unit types
   * 
   * Parameters: int type: index of unit type; owner: owner of unit; Hex
   * location: Starting location of unit; imaginary: unit is not registered as
   * a transport
   * 
   * Returns: N/A
   * 
   * Throws: N/A
   */
  public CustomUnit(int type, Player owner, Hex location, boolean imaginary) {
    // initialize most member data
    
    this.owner = owner;
    // buildFaction picks the first index of every image and sound table; factionID, the owner's
    // faction, picks the type table row and the last index of the unit image tables.
    factionID = owner.factionID;
    buildFaction = factionID;
    this.location = location;
    type_index = type;
    base = location;
    interruptFlag = false;
    orient = 0;
    // The location must not be null for this constructor, because its screen position is read
    // here; the name-based constructor below allows a null location.
    screenX = location.screenX;
    screenY = location.screenY;
    moves = 0;
    // These fresh arrays are replaced below by the type entry's own arrays, so every unit of a
    // type shares one traversable, can_attack, can_house, can_refuel, can_bombard, base_attack and
    // base_defense array with that entry.
    traversable = new boolean[3];
    can_attack = new boolean[3];
    can_house = new boolean[3];
    can_refuel = new boolean[3];
    can_bombard = new boolean[3];
    base_attack = new int[2][3];
    base_defense = new int[2][3];
    unitHold = new ArrayList<CustomUnit>();
    kills = 0;
    rank = 0;
    pathFinding = new ArrayList<Order>();
    standingOrders = new ArrayList<Order>();
    animationFrame = -1;
    // Random.nextInt may be negative, so % 2 yields -1, 0 or 1; only 0 gives true, which happens
    // about half the time.
    animStagger = new Random().nextInt() % 2 == 0;
    // initialize faction dependent member data
    
    name = DataAssets.unitTypes[factionID][type_index].name;
    // The scalars copied here are this unit's own values, so a later escalate of the type leaves
    // an existing unit's power, range, strength or speed unchanged.
    description = DataAssets.unitTypes[factionID][type_index].description;
    baseType = DataAssets.unitTypes[factionID][type_index].baseType;
    dmgType = DataAssets.unitTypes[factionID][type_index].dmgType;
    ignores_slow = DataAssets.unitTypes[factionID][type_index].ignores_slow;
    can_capture = DataAssets.unitTypes[factionID][type_index].can_capture;
    uses_fuel = DataAssets.unitTypes[factionID][type_index].uses_fuel;
    fuelCap = DataAssets.unitTypes[factionID][type_index].fuelCap;
    fuel = fuelCap;
    traversable = DataAssets.unitTypes[factionID][type_index].traversable;
    can_attack = DataAssets.unitTypes[factionID][type_index].can_attack;
    can_bombard = DataAssets.unitTypes[factionID][type_index].can_bombard;
    range_only = DataAssets.unitTypes[factionID][type_index].range_only;
    range = DataAssets.unitTypes[factionID][type_index].range;
    range_mult = DataAssets.unitTypes[factionID][type_index].range_mult;
    can_house = DataAssets.unitTypes[factionID][type_index].can_house;
    can_refuel = DataAssets.unitTypes[factionID][type_index].can_refuel;
    holdCapacity = DataAssets.unitTypes[factionID][type_index].holdCapacity;
    detector = DataAssets.unitTypes[factionID][type_index].detector;
    stealth = DataAssets.unitTypes[factionID][type_index].stealth;
    // Units start at full strength and with their whole attack allowance; moves stay 0 until
    // addMoves runs at the start of a turn.
    str = DataAssets.unitTypes[factionID][type_index].maxStr;
    maxStr = str;
    attacks = DataAssets.unitTypes[factionID][type_index].maxAtks;
    maxAtks = attacks;
    maxSpd = DataAssets.unitTypes[factionID][type_index].maxSpd;
    if (maxSpd == 0) {
      structBonus =
          DataAssets.unitTypes[factionID][type_index].structBonus;
    }
    power = DataAssets.unitTypes[factionID][type_index].power;
    detonates = DataAssets.unitTypes[factionID][type_index].detonates;
    radius = DataAssets.unitTypes[factionID][type_index].radius;
    buildTime = DataAssets.unitTypes[factionID][type_index].buildTime;
    base_attack =
        DataAssets.unitTypes[factionID][type_index].base_attack;
    base_defense =
        DataAssets.unitTypes[factionID][type_index].base_defense;
    escalates = DataAssets.unitTypes[factionID][type_index].escalates;
    escalationCode =
        DataAssets.unitTypes[factionID][type_index].escalationCode;
    
    // finish up member data creation
    
    if (can_house[LAND] && !imaginary) {
      // Only carriers of land units that are not imaginary are registered in the AI's transports
      // list; explode removes them again.
      owner.myBrain.transports.add(this);
    }
    // rooted is still false from its initializer, so any structure owned by a non-neutral player
    // starts with the builder image recolored to the owner's color until build replaces it; every
    // other unit takes the 25x25 top-left tile of its unit image.
    if (maxSpd == 0 && !rooted && owner != owner.myGame.neutralPlayer) {
      icon = new ImageIcon(
          Colors.convertImage(
              (BufferedImage) ImageAssets.builderAssets[buildFaction]
                  .getImage(), owner.myColor));
    } else {
      icon =
          new ImageIcon(
              ((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
                  - typeOffset][factionID].getImage()).getSubimage(0,
                  0, 25, 25));
    }
    interesting = detonates;
  }
  
  /***********************************************************************************************
   * 
   * Function: addNewOrder(Hex target, Order.orderType command)
   * 
   * Description: Adds an order, pushing move orders for its path
   * 
   * Parameters: target: Target location to carry out action command: command to
   * perform
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void addNewOrder(Hex target, Order.orderType command) {
    // The order object is built first so that each branch below can put this exact command at the
    // front of standingOrders.
    Order myCommand = new Order();
    myCommand.command = command;
    myCommand.target = target;
    // Recomputed on every call, including the recursive MOVE calls, so the flag reflects enemies
    // seen from the current hex when the order is given.
    interruptFlag = detectsEnemy();
    // Carried or destroyed units have no location and take no orders.
    if (location == null) {
      return;
    }
    // Handle default command by pushing move orders
    if (command == Order.orderType.DEFAULT) {
      // DEFAULT drops every standing order and queues a plain path. Each recursive MOVE call ends
      // in the final else, which inserts at index 0, so pathFinding holds the steps in the reverse
      // of the returned list's order; nextOrder treats index 0 as the next step and the last entry
      // as the destination. With no path nothing is queued.
      standingOrders.clear();
      ArrayList<Hex> path =
          GameLogic.findBestPath(this, target);
      if (path != null) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
        return;
      }
    }
    // Handle refuel order by pathing to the target
    else if (command == Order.orderType.REFUEL) {
      // The path is found before the old steps are cleared. The REFUEL order is only put in front
      // of an existing standing order; when there are none, only the steps are queued. An
      // unreachable target posts an error message and queues nothing.
      ArrayList<Hex> path =
          GameLogic.findBestPath(this, target);
      clearMoveOrders();
      if (path != null) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
        if (!standingOrders.isEmpty()) {
          if (standingOrders.get(0).command != Order.orderType.REFUEL) {
            standingOrders.add(0, myCommand);
          }
        }
        return;
      }
      owner.screenView.addMessage(new MessageEvent(this,
          "Cannot refuel",
          MessageEvent.msgType.ERROR), false);
    }
    // Handle explore command by pushing move orders
    else if (command == Order.orderType.EXPLORE) {
      // EXPLORE always leaves itself at the front of the standing orders, even when no unexplored
      // area is reachable; in that case the unit waits out the turn, and nextOrder issues EXPLORE
      // again the next time the unit follows its orders.
      clearMoveOrders();
      standingOrders.clear();
      ArrayList<Hex> path =
          GameLogic.findUnexplored(this);
      if (path != null && !path.isEmpty()) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
      } else {
        standingOrders.clear();
        if (owner.isHuman) {
          owner.screenView.addMessage(
              new MessageEvent(this,
                  name + " could not complete exploration order.",
                  MessageEvent.msgType.ERROR),
              false);
        }
        waitHere(false);
      }
      if (!standingOrders.isEmpty()) {
        if (standingOrders.get(0).command != Order.orderType.EXPLORE) {
          standingOrders.add(0, myCommand);
        }
      } else {
        standingOrders.add(0, myCommand);
      }
    }
    // Handle attack command by pushing move orders and leaving
    // an attack order as a standing order
    else if (command == Order.orderType.ATTACK
        || command == Order.orderType.GARRISON) {
      // If the same command is already at the front, the queue is left as it is; otherwise it is
      // replaced by this single order. A GARRISON given to a unit that is not rooted also makes
      // the current hex its base.
      clearMoveOrders();
      if (!standingOrders.isEmpty()) {
        if (standingOrders.get(0).command != command) {
          standingOrders.clear();
          standingOrders.add(0, myCommand);
          if (command == Order.orderType.GARRISON && !rooted) {
            base = location;
          }
        }
      } else {
        standingOrders.add(0, myCommand);
        if (command == Order.orderType.GARRISON && !rooted) {
          base = location;
        }
      }
      // Find the nearest enemy and path to attack them
      Hex dest = null;
      // The destination is chosen by role, tested in this order: detonating units, immobile units,
      // land units with range above 1, other land units, sea, then air. For example a land unit
      // with range 3 asks autoArt and one with range 1 asks autoTank. With no destination the
      // standing order stays and nothing more is queued; an unreachable one ends the unit's turn
      // through waitHere.
      if (detonates) {
        dest = owner.myBrain.autoBomber(this);
      } else if (maxSpd <= 0) {
        dest = owner.myBrain.autoStruct(this);
      } else if (baseType == LAND && range > 1) {
        dest = owner.myBrain.autoArt(this);
      } else if (baseType == LAND) {
        dest = owner.myBrain.autoTank(this);
      } else if (baseType == SEA) {
        dest = owner.myBrain.autoShip(this);
      } else if (baseType == AIR) {
        dest = owner.myBrain.autoAir(this);
      } else {
        dest = owner.myBrain.autoTank(this);
      }
      if (dest == null) {
        return;
      }
      ArrayList<Hex> path =
          GameLogic.findBestPath(this, dest);
      if (path != null && !path.isEmpty()) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
        return;
      } else {
        waitHere(false);
      }
    }
    // Find the nearest pickup location and path there
    else if (command == Order.orderType.PICKUP
        || command == Order.orderType.DROPOFF) {
      // The clear empties standingOrders first, so the check below always finds it empty and this
      // order becomes the only standing order.
      clearMoveOrders();
      standingOrders.clear();
      if (!standingOrders.isEmpty()) {
        if (standingOrders.get(0).command != command) {
          standingOrders.add(0, myCommand);
        }
      } else {
        standingOrders.add(0, myCommand);
      }
      ArrayList<Hex> path;
      // Carriers of land units look for a spot according to their own base type: sea ones through
      // autoTransport, air ones through autoLifter; everything else takes autoSiege's target. A
      // missing or empty path ends the turn.
      if (baseType == SEA && can_house[LAND]) {
        path =
            GameLogic.findBestPath(this,
                owner.myBrain.autoTransport(this));
      } else if (baseType == AIR && can_house[LAND]) {
        path =
            GameLogic.findBestPath(this,
                owner.myBrain.autoLifter(this));
      } else {
        path =
            GameLogic.findBestPath(this,
                owner.myBrain.autoSiege(this));
      }
      if (path != null && !path.isEmpty()) {
        clearMoveOrders();
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
        return;
      } else {
        waitHere(false);
      }
    }
    // Find the nearest suitable transport and path there
    else if (command == Order.orderType.EMBARK) {
      // nearTarget is true when the unit stands on, or next to, a land hex whose playerControl
      // entry for its team is greater than that hex's totalControl(). Being there with EMBARK
      // already at the front completes the order: it is removed and nothing else is queued.
      boolean nearTarget = false;
      if (location != null) {
        if (location.elev != Hex.elevation.LAND
            || location.totalControl() >= location.playerControl[owner.teamID]) {
          for (Hex i : location.getNeighbors()) {
            if (i.elev == Hex.elevation.LAND
                && i.totalControl() < i.playerControl[owner.teamID]) {
              nearTarget = true;
            }
          }
        } else {
          nearTarget = true;
        }
      }
      if (nearTarget && !standingOrders.isEmpty()
          && standingOrders.get(0).command == Order.orderType.EMBARK) {
        standingOrders.remove(0);
        return;
      }
      if (!standingOrders.isEmpty()) {
        if (standingOrders.get(0).command != Order.orderType.EMBARK) {
          standingOrders.add(0, myCommand);
        }
      } else {
        standingOrders.add(0, myCommand);
      }
      // The unit is listed once with the AI as waiting for a transport; embark and explode take it
      // off that list again.
      if (!owner.myBrain.forPickup.contains(this)) {
        owner.myBrain.forPickup.add(this);
      }
      // The route goes to autoTank's destination, the same chooser a ground attacker uses.
      Hex dest = owner.myBrain.autoTank(this);
      if (dest == null) {
        return;
      }
      ArrayList<Hex> path =
          GameLogic.findBestPath(this, dest);
      if (path != null && !path.isEmpty()) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
        return;
      } else {
        waitHere(false);
      }
    }
    // Handle sleep command by adding it to standing orders
    else if (command == Order.orderType.SLEEP) {
      // SLEEP is pushed without checking what is already queued; followOrders and nextOrder stop
      // at it until wake removes it.
      standingOrders.add(0, myCommand);
    }
    // Handle skip command
    else if (command == Order.orderType.SKIP) {
      // && binds tighter than ||, so a SKIP is pushed unless one is already at the front. The unit
      // also leaves the waiting queue, and addMoves drops a leading SKIP when the next turn
      // begins.
      if (standingOrders.isEmpty()
          || standingOrders.size() > 0
          && standingOrders.get(0).command != Order.orderType.SKIP) {
        standingOrders.add(0, myCommand);
      }
      owner.unitsAwaitingOrders.remove(this);
    }
    // Handle patrol command by pushing it and a reversal to the
    // standing orders
    else if (command == Order.orderType.PATROL) {
      // Hexes are compared by identity; a patrol to the hex the unit already occupies does
      // nothing.
      if (target == location) {
        return;
      }
      clearMoveOrders();
      ArrayList<Hex> path =
          GameLogic.findBestPath(this, target);
      // An unreachable leg posts an error and leaves the standing orders untouched.
      if (path != null) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
      } else {
        owner.screenView.addMessage(new MessageEvent(this,
            "Cannot find a route there.",
            MessageEvent.msgType.ERROR), false);
        return;
      }
      // A new patrol queues this leg plus a return leg to the starting hex; adding to a patrol
      // inserts the leg before the last return, so the route loops. Other standing orders in
      // front of a patrol are dropped first.
      while (!standingOrders.isEmpty()
          && standingOrders.get(0).command != Order.orderType.PATROL) {
        standingOrders.remove(0);
      }
      if (standingOrders.size() < 1) {
        standingOrders.add(myCommand);
        Order returnPatrol = new Order(Order.orderType.PATROL);
        returnPatrol.target = location;
        standingOrders.add(returnPatrol);
        return;
      } else {
        standingOrders.add(standingOrders.size() - 1, myCommand);
        return;
      }
    }
    // Handle repair command by pathing to the closest friendly city
    else if (command == Order.orderType.REPAIR) {
      // A REPAIR that finds the unit already at full strength ends itself. Otherwise REPAIR is put
      // at the front once, and the unit heads along the path returned by findFriendlyCity.
      if (str == maxStr && !standingOrders.isEmpty()
          && standingOrders.get(0).command == Order.orderType.REPAIR) {
        standingOrders.remove(0);
        return;
      }
      if (!standingOrders.isEmpty()
          && standingOrders.get(0).command != Order.orderType.REPAIR
          || standingOrders.isEmpty()) {
        standingOrders.add(0, myCommand);
      }
      ArrayList<Hex> path =
          GameLogic.findFriendlyCity(this);
      clearMoveOrders();
      if (path != null) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
        if (!standingOrders.isEmpty()) {
          if (standingOrders.get(0).command != Order.orderType.REPAIR) {
            standingOrders.add(0, myCommand);
          }
        }
        return;
      } else {
        owner.screenView.addMessage(new MessageEvent(this,
            "Cannot repair.", MessageEvent.msgType.ERROR),
            false);
      }
      // With no friendly city reachable, the REPAIR now at the front is turned into ATTACK, so
      // later steps treat the unit as an attacker.
      standingOrders.get(0).command = Order.orderType.ATTACK;
    } else {
      // MOVE and any command not handled above add a single step, at index 0 of pathFinding; the
      // branches above build whole paths out of these calls.
      pathFinding.add(0, myCommand);
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: addMoves
   * 
   * Description: Resets unit moves each turn reduced by damage
   * 
   * Parameters: N/A
   * 
   * Returns: boolean
   * 
   * Throws: N/A
   */
  public boolean addMoves() {
    // below half strength, moves and attacks are capped by strength
    if (str < maxStr / 2f) {
      // maxStr / 2f is a float, so with maxStr 9 the cut-off is 4.5 and str 4 counts as damaged.
      // Example: maxStr 10, str 4, maxSpd 6 and maxAtks 1 give 4 moves and 1 attack.
      if (str < maxSpd) {
        moves = str;
      } else {
        moves = maxSpd;
      }
      if (str < maxAtks) {
        attacks = str;
      } else {
        attacks = maxAtks;
      }
    } else {
      moves = maxSpd;
      attacks = maxAtks;
    }
    // Unbuilt structures get one move to build
    if (maxSpd == 0 && !rooted) {
      moves = 1;
    }
    // Rooted structures get moves equal to their attack allowance, but only while an attackable
    // enemy is in range; activate makes the same choice when they are selected.
    if (rooted) {
      if (detectsAttackableEnemy()) {
        moves = maxAtks;
      } else {
        moves = 0;
      }
    }
    // The fast start option doubles moves of mobile, non-neutral units while days is below 25 + 5
    // × gridSize; with gridSize 3 that means while days is below 40.
    if (owner.myGame.myOptions.fastStart
        && maxSpd != 0
        && owner != owner.myGame.neutralPlayer
        && owner.myGame.days < 25 + owner.myGame.myMap.gridSize
        * 5) {
      moves *= 2;
    }
    // refuel in an owned city
    if (uses_fuel
        && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)
        && location != null && location.city != null
        && location.city.owner == owner) {
      // In network games the refill here runs only for units of the player viewing this screen.
      fuel = fuelCap;
    }
    // A SKIP lasts one turn: the one left at the front is dropped here so the order behind it
    // takes effect again.
    if (!standingOrders.isEmpty() && standingOrders.size() > 0
        && standingOrders.get(0).command == Order.orderType.SKIP) {
      standingOrders.remove(0);
    }
    
    // The result is always true.
    return true;
  }
  
  /***********************************************************************************************
   * 
   * Function: followOrders
   * 
   * Description: Perform standing orders that may continue over turns Return
   * false if the unit has no moves or was destroyed, true otherwise
   * 
   * Parameters: N/A
   * 
   * Returns: boolean
   * 
   * Throws: N/A
   */
  public boolean followOrders() {
    // A unit that can attack but has used every attack loses its remaining moves as well.
    if (attacks == 0 && maxAtks > 0) {
      moves = 0;
    }
    // No moves left, nothing to do
    if (moves == 0) {
      // Returning false tells the caller the unit did nothing; runAI removes a unit from the
      // waiting queue itself only when this returns true.
      owner.unitsAwaitingOrders.remove(this);
      return false;
    }
    // Set this as the activated unit
    owner.active = this;
    if (owner.isHuman) {
      owner.screenView.setFocusHex(location);
    }
    // Skip orders are not interrupted by nearby enemies
    if ((!standingOrders.isEmpty()
        && (standingOrders.isEmpty() || standingOrders.get(0).command == Order.orderType.SKIP))) {
      // The condition reduces to a SKIP at the front; only then is the enemy check left out.
      interruptFlag = false;
    } else {
      interruptFlag = detectsEnemy();
    }
    // An enemy in sight cancels the current path
    if (interruptFlag) {
      // Only the path is dropped; the standing orders stay.
      pathFinding.clear();
    }
    // Loop while the unit can still act
    while (str > 0 && moves > 0 && location != null
        && !interruptFlag && owner.active == this
        && !owner.myGame.gameOver) {
      // If standing orders are not empty, command orders
      if (!standingOrders.isEmpty()) {
        if (standingOrders.get(0).command != Order.orderType.SLEEP) {
          // Each pass has to spend a move, end the turn, empty the queues or change owner.active
          // for the loop to finish; nextOrder's check for a step that changed nothing calls
          // waitHere for this reason.
          nextOrder();
        } else {
          break;
        }
      }
      // No standing orders, just follow path
      else if (!pathFinding.isEmpty()) {
        nextOrder();
      } else {
        break;
      }
    }
    // location is also null once the unit has boarded a transport, so boarding returns false too.
    if (location == null) {
      // unit was destroyed
      return false;
    }
    return true;
  }
  
  /***********************************************************************************************
   * 
   * Function: nextOrder()
   * 
   * Description: Process next order step, whether new path step or standing
   * orders is active move orders
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void nextOrder() {
    // Units on board or destroyed have nothing to process.
    if (location == null) {
      return;
    }
    // Follow each standing order step by step, pushing each
    // path step onto the path list
    if (!standingOrders.isEmpty()) {
      // A sleeping unit ends its turn and keeps the SLEEP order.
      if (standingOrders.get(0).command == Order.orderType.SLEEP) {
        endUnitTurn();
        return;
      } else if (standingOrders.get(0).command == Order.orderType.SKIP) {
        // A SKIP is consumed here and ends the unit's turn with no moves left.
        endUnitTurn();
        moves = 0;
        standingOrders.remove(0);
        return;
      }
      // Stop and repair
      else if (standingOrders.get(0).command != Order.orderType.REPAIR
          && maxStr >= 3
          && str <= maxStr / 3
          && (location.city == null || (location.city != null && location.city.owner != owner))) {
        // Triggers at a third of full strength or less, by integer division, outside an owned
        // city, and not while already repairing: with maxStr 10 the limit is 3, and units with
        // maxStr below 3 never break off. If no friendly city can be reached, the current order
        // carries on below.
        ArrayList<Hex> pathToPort =
            GameLogic.findFriendlyCity(this);
        if (pathToPort != null && !pathToPort.isEmpty()) {
          addNewOrder(pathToPort.get(0), Order.orderType.REPAIR);
          return;
        }
      }
      // Keep exploring
      if (standingOrders.get(0).command == Order.orderType.EXPLORE) {
        // Fuel users compare the path to fuel with their remaining fuel less a margin of 5.
        // Example: fuel 12 and a 7-hex path gives 7 ≥ 7, so the unit turns back to refuel; with a
        // 6-hex path it keeps exploring. No route to fuel at all switches the unit to ATTACK.
        if (uses_fuel) {
          ArrayList<Hex> pathToFuel =
              GameLogic.findFuel(this);
          if (pathToFuel != null && !pathToFuel.isEmpty()
              && pathToFuel.size() >= fuel - 5) {
            addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
          } else if (pathToFuel == null) {
            addNewOrder(null, Order.orderType.ATTACK);
          } else {
            addNewOrder(null, Order.orderType.EXPLORE);
          }
        } else {
          addNewOrder(null, Order.orderType.EXPLORE);
        }
      }
      // Keep picking up
      else if (standingOrders.get(0).command == Order.orderType.PICKUP
          && uses_fuel) {
        // Loading transports use the same margin of 5, but fall back to EXPLORE when no fuel can
        // be reached.
        ArrayList<Hex> pathToFuel =
            GameLogic.findFuel(this);
        if (pathToFuel != null && !pathToFuel.isEmpty()
            && pathToFuel.size() >= fuel - 5) {
          addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
        } else if (pathToFuel == null) {
          addNewOrder(null, Order.orderType.EXPLORE);
        } else {
          addNewOrder(null, Order.orderType.PICKUP);
        }
      }
      // Keep dropping off
      else if (standingOrders.get(0).command == Order.orderType.DROPOFF
          && uses_fuel) {
        // Unloading transports wait until the fuel path is at least fuel - 1 hexes long, for
        // example 5 with fuel 6. Even then they only turn back if no path is queued, the queued
        // path is that long too, or its last hex has totalControl() no higher than the team's
        // control; otherwise the current route is kept.
        ArrayList<Hex> pathToFuel =
            GameLogic.findFuel(this);
        if (pathToFuel != null && pathToFuel.size() >= fuel - 1) {
          if (pathFinding.isEmpty()
              || pathFinding.size() >= fuel - 1
              || (pathFinding.size() < fuel - 1
                  && pathFinding.get(pathFinding.size() - 1).target.totalControl() <= pathFinding
                  .get(pathFinding.size() - 1).target.playerControl[owner.teamID])) {
            addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
          }
        } else {
          addNewOrder(null, Order.orderType.DROPOFF);
        }
      }
      // Keep refueling
      else if (standingOrders.get(0).command == Order.orderType.REFUEL) {
        // Refueling carries on toward the nearest fuel; an empty or missing path drops the REFUEL
        // order.
        ArrayList<Hex> pathToFuel =
            GameLogic.findFuel(this);
        if (pathToFuel != null && !pathToFuel.isEmpty()) {
          addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
        } else {
          standingOrders.remove(0);
        }
      }
      // Keep patrolling
      else if (standingOrders.get(0).command == Order.orderType.PATROL) {
        // Reaching a leg's target moves that leg behind the other PATROL legs so the loop goes on.
        // Example: with [B, C, A] at B, lastPatrol is 2, so B is removed and reinserted at index
        // 2, giving [C, A, B].
        if (location == standingOrders.get(0).target) {
          int lastPatrol = 0;
          for (int i = 0;
              i < standingOrders.size()
              && standingOrders.get(i).command == Order.orderType.PATROL; i++) {
            lastPatrol = i;
          }
          Order justFinished = standingOrders.get(0);
          standingOrders.remove(0);
          standingOrders.add(lastPatrol, justFinished);
        } else {
          ArrayList<Hex> path =
              GameLogic.findBestPath(this,
                  standingOrders.get(0).target);
          clearMoveOrders();
          if (path != null) {
            for (int i = 0; i < path.size(); i++) {
              addNewOrder(path.get(i), Order.orderType.MOVE);
            }
          } else {
            // A leg that can no longer be reached cancels every standing order, not only the
            // patrol, and hands the unit back through activate.
            standingOrders.clear();
            owner.screenView.addMessage(new MessageEvent(this,
                "Cannot complete patrol",
                MessageEvent.msgType.ERROR), false);
            activate(true, false, false);
          }
        }
      }
      // Head for fuel when low, unless about to capture a city
      else if (uses_fuel) {
        // For other standing orders the fuel margin is 3: fuel 8 with a 5-hex path to fuel turns
        // the unit back, unless it can capture and its path ends in a city, in which case the
        // queued path is kept. When the unit is already at fuel (empty path) or not yet short, the
        // standing order is simply issued again.
        ArrayList<Hex> pathToFuel =
            GameLogic.findFuel(this);
        if (pathToFuel != null
            && pathToFuel.size() >= fuel - 3) {
          if (pathFinding.isEmpty()
              || pathFinding.get(pathFinding.size() - 1).target.city == null
              || !can_capture) {
            if (!pathToFuel.isEmpty()) {
              addNewOrder(pathToFuel.get(0), Order.orderType.REFUEL);
            } else {
              addNewOrder(null, standingOrders.get(0).command);
            }
          }
        } else {
          addNewOrder(null, standingOrders.get(0).command);
        }
      }
      else if (standingOrders.get(0).command == Order.orderType.EMBARK) {
        addNewOrder(null, Order.orderType.EMBARK);
      }
      // Just keep repeating those orders indefinitely
      else {
        // Issuing the front order again each step lets ATTACK and GARRISON pick a target from
        // where the unit now stands.
        addNewOrder(null, standingOrders.get(0).command);
      }
    }
    // If path exists, move to next space along it
    if (!pathFinding.isEmpty()
        && pathFinding.get(0).command == Order.orderType.MOVE) {
      // The route to the path's last target is rebuilt before every step so blocked or changed
      // hexes are taken into account; the old steps are cleared first.
      ArrayList<Hex> path =
          GameLogic.findBestPath(this,
              pathFinding.get(pathFinding.size() - 1).target);
      clearMoveOrders();
      if (path != null) {
        for (int i = 0; i < path.size(); i++) {
          addNewOrder(path.get(i), Order.orderType.MOVE);
        }
      } else {
        // With no route, an exploring unit picks a new area and any other standing order drops the
        // path and reactivates the unit. A plain move with no standing order just loses its path.
        if (!standingOrders.isEmpty()) {
          if (standingOrders.get(0).command == Order.orderType.EXPLORE) {
            addNewOrder(null, Order.orderType.EXPLORE);
            return;
          } else {
            pathFinding.clear();
            activate(true, false, false);
            return;
          }
        }
      }
      if (!pathFinding.isEmpty()) {
        Hex from = location;
        int movesBefore = moves;
        Order.processOrder(this, pathFinding.get(0).target);
        // A step that can't be taken (such as an enemy it can't attack) ends the unit's turn, as
        // addNewOrder does when it finds no path.
        if (location == from && moves == movesBefore && moves > 0) {
          waitHere(false);
          return;
        }
      }
      if (!pathFinding.isEmpty()) {
        // The step just taken or attempted leaves the queue; the route is rebuilt from the new hex
        // on the next pass.
        pathFinding.remove(0);
      }
    }
    if (location == null) {
      return;
    }
    // See if the unit has other reasons to unload
    if (!standingOrders.isEmpty()) {
      // Drop off transported cargo if appropriate
      if (standingOrders.get(0).command == Order.orderType.DROPOFF) {
        // An emptied transport goes back to loading.
        if (unitHold.size() == 0) {
          addNewOrder(null, Order.orderType.PICKUP);
          return;
        }
        // A sea transport unloads beside a land hex; if the AI has beacons, that hex must be one
        // of them. An aggressive AI (aggro above 15, defn below 11) lands only where its team has
        // no control, any other AI wherever the team's control is below the total. After
        // unloading, control passes to the next unit.
        if (baseType == SEA) {
          ArrayList<Hex> neighbors =
              location.getNeighbors();
          for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).elev == Hex.elevation.LAND) {
              // Unload next to a beacon hex that isn't under our control
              if ((owner.myBrain.land_beacons.isEmpty() || (!owner.myBrain.land_beacons
                  .isEmpty() && owner.myBrain.land_beacons
                  .contains(neighbors.get(i))))) {
                if ((owner.myBrain.aggro > 15
                    && owner.myBrain.defn < 11
                    && owner.myBrain.defn < 11)) {
                  if (neighbors.get(i).playerControl[owner.teamID] == 0) {
                    unloadAll();
                    owner.nextUnit();
                    return;
                  }
                } else {
                  if (neighbors.get(i).playerControl[owner.teamID] < neighbors
                      .get(i).totalControl()) {
                    unloadAll();
                    owner.nextUnit();
                    return;
                  }
                }
              }
            }
          }
        } else if (baseType == AIR) {
          // Air transports apply the same rules to the hex they stand on.
          if (location.elev == Hex.elevation.LAND) {
            if ((owner.myBrain.land_beacons.isEmpty() || (!owner.myBrain.land_beacons
                .isEmpty() && owner.myBrain.land_beacons
                .contains(location)))) {
              if ((owner.myBrain.aggro > 15 && owner.myBrain.defn < 11)) {
                if (location.playerControl[owner.teamID] == 0) {
                  unloadAll();
                  owner.nextUnit();
                  return;
                }
              } else {
                if (location.playerControl[owner.teamID] < location
                    .totalControl()) {
                  unloadAll();
                  owner.nextUnit();
                  return;
                }
              }
            }
          }
        }
      }
      // Finally, check if a unit has completed repairs
      else if (standingOrders.get(0).command == Order.orderType.REPAIR
          && (location.city != null && location.city.owner == owner)
          && str < maxStr) {
        // A damaged unit on a REPAIR order inside its own city stays there and ends its turn; heal
        // raises str each time it runs.
        waitHere(false);
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: moveToHex(Hex destination)
   * 
   * Description: Moves unit to an adjacent hex, handling animation, capture,
   * detonation, boarding and fuel
   * 
   * Parameters: Hex destination: target Hex to move to
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void moveToHex(Hex destination) {
    // Local moves in network games are sent as [m] with the faction, the unit's position in
    // owner.unitList and the target coordinates, so that list's order identifies the unit.
    if (owner.myGame.gameType == Game.gameMode.NETPVP
        && owner.screenView.viewPlayer == owner) {
      NetMessage.sendMessage(
          "[m]" + factionID + ","
              + owner.unitList.indexOf(this) + ","
              + destination.x + "," + destination.y,
          owner.socket);
    }
    
    int myNeed;
    // Only a step to an adjacent hex with moves left is carried out; anything else prints a
    // diagnostic and changes nothing.
    if (location.isAdjacent(destination) && moves > 0) {
      // If transport and lots of neighboring units
      if ((can_house[LAND] || can_house[SEA] || can_house[AIR])) {
        // A transport sharing its hex first takes aboard everything that fits; loadAll then
        // destroys any unit left on a hex it cannot navigate, which can include this transport,
        // hence the null check after it.
        if (location.unitList.size() > 1) {
          loadAll();
        }
      }
      if (location == null) {
        return;
      }
      // set interesting when the move could be worth watching
      if (!unitHold.isEmpty()) {
        interesting = true;
      }
      if (maxSpd == 0) {
        interesting = true;
      }
      // The area is the destination and its neighbors, minus the hex being left. Any of them that
      // is unseen, has a number above 0 between 'u' and 'd' in the owner's view string, or holds
      // an enemy city marks the move interesting.
      ArrayList<Hex> area =
          destination.getNeighbors();
      area.add(destination);
      area.remove(location);
      for (Hex i : area) {
        if (owner.myView[i.x][i.y].charAt(1) != 'X') {
          int occupation =
              Integer
                  .parseInt(
                      owner.myView[i.x][i.y].substring(
                          owner.myView[i.x][i.y].indexOf('u') + 1,
                          owner.myView[i.x][i.y].indexOf('d')));
          if (occupation > 0) {
            interesting = true;
          }
        } else {
          interesting = true;
        }
        if (i.city != null && i.city.owner != owner) {
          interesting = true;
        }
      }
      
      // Animation stuff
      if (owner.screenView.viewPlayer.myView[location.x][location.y]
          .charAt(0) == 'v'
          || owner.screenView.viewPlayer.myView[destination.x][destination.y]
              .charAt(0) == 'v') {
        // Animation only runs if the viewing player sees either hex. The viewport is shrunk by
        // three hexes on each side: at view position (0,0), width 800 and hexSize 40 the inner
        // band for x is 120 to 680, and a unit outside it re-centers the view.
        boolean inView = false;
        JViewport temp =
            (JViewport) owner.screenView.getParent();
        int ex = temp.getViewPosition().x + 3
            * owner.screenView.hexSize;
        int wid =
            temp.getWidth() - 6 * owner.screenView.hexSize;
        int wy = temp.getViewPosition().y + 3
            * owner.screenView.hexSize;
        int hei =
            temp.getHeight() - 6 * owner.screenView.hexSize;
        if (location != null) {
          if (location.screenX < ex
              || location.screenX > ex + wid
              || location.screenY < wy
              || location.screenY > wy + hei) {
            // The mover's own player re-centers whenever the move counts; an opponent's view
            // follows it only if the unit is detected. Units that are stealthy or in forest need a
            // detector of the viewing player next to the start or destination hex; all others are
            // always seen.
            if (owner.screenView.viewPlayer == owner) {
              if (!DisplaySettings.interestingOnly || interesting) {
                owner.screenView.centerViewOnHex(location);
                inView = true;
              }
            } else if (owner.screenView.viewPlayer.teamID != owner.teamID) {
              boolean detected = false;
              if (stealth || location.hasForest) {
                ArrayList<Hex> adjacent =
                    location.getNeighbors();
                for (int i = 0; i < adjacent.size(); i++) {
                  for (int f = 0; f < adjacent.get(i).unitList
                      .size(); f++) {
                    if (adjacent.get(i).unitList.get(f).owner == owner.screenView.viewPlayer
                        && adjacent.get(i).unitList.get(f).detector) {
                      detected = true;
                    }
                  }
                }
              }
              if (stealth || destination.hasForest) {
                ArrayList<Hex> adjacent =
                    location.getNeighbors();
                adjacent = destination.getNeighbors();
                for (int i = 0; i < adjacent.size(); i++) {
                  for (int f = 0; f < adjacent.get(i).unitList
                      .size(); f++) {
                    if (adjacent.get(i).unitList.get(f).owner == owner.screenView.viewPlayer
                        && adjacent.get(i).unitList.get(f).detector) {
                      detected = true;
                    }
                  }
                }
              }
              if (!stealth && !location.hasForest
                  && !destination.hasForest) {
                detected = true;
              }
              if (detected == true) {
                owner.screenView.centerViewOnHex(location);
                interesting = true;
                inView = true;
              }
            }
          } else {
            inView = true;
          }
        }
        // For an allied player of another faction the move is not interesting unless the unit ends
        // up in view.
        if (owner.screenView.viewPlayer.teamID == owner.teamID
            && owner.screenView.viewPlayer.factionID != owner.factionID) {
          interesting = false;
        }
        if (inView) {
          interesting = true;
        }
        if (DisplaySettings.showAnimation
            && (!DisplaySettings.interestingOnly || interesting)) {
          animateMove(destination);
        }
      }
      
      // moving code
      
      location.unitList.remove(this);
      // The mover goes on top of the destination stack at index 0; elsewhere index 0 is the unit
      // checked for enemies, and index 1 here is the unit that was on top before.
      destination.unitList.add(0, this);
      // subtract moves
      moves--;
      // slow to additional moves in terrain that slows
      if (baseType != AIR
          && moves > 0
          && !ignores_slow
          && (destination.hasForest || destination.hasRiver
              || location.hasForest || location.hasRiver)) {
        // A non-air unit that still has moves pays one more for forest or river on either hex.
        // Example: 3 moves into a forest leave 1; with 1 move left it enters and stops at 0.
        moves--;
      }
      // Location and screen position change after the stacks are updated, then the owner's view is
      // refreshed around the new hex.
      location = destination;
      screenX = location.screenX;
      screenY = location.screenY;
      owner.updateViewAround(location);
      
      // building code
      
      if (maxSpd == 0) {
        // An unbuilt structure's single move places it: build roots it on the hex it just entered.
        build();
      }
      
      if (owner.screenView.viewPlayer == owner) {
        owner.screenView.setFocusHex(location);
      }
      
      // Tank/infantry boarding logic
      
      // Land units board a friendly transport with room on the destination
      if (baseType == LAND) {
        
        // A land unit boards the first friendly carrier of land units with room on the new hex; in
        // network games only on the local player's side.
        for (int i = 0; i < destination.unitList.size(); i++) {
          if (destination.unitList.get(i).can_house[LAND]
              && destination.unitList.get(i).owner == owner
              && destination.unitList.get(i).unitHold.size() < destination.unitList
                  .get(i).holdCapacity
              && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)) {
            embark(destination.unitList.get(i), false);
            break;
          }
        }
      }
      
      // capture and bombard code
      
      if (location != null && location.city != null) {
        // An enemy team's city is captured by spending one attack, never going below 0; with no
        // attacks left the turn ends. Detonating units explode instead in enemy cities that are
        // not neutral, and the move stops there.
        if (location.city.owner.teamID != owner.teamID
            && can_capture) {
          owner.screenView.draggingMouse = false;
          attacks = Math.max(0, attacks - 1);
          location.city.changeFaction(owner, true);
          if (attacks <= 0) {
            moves = 0;
            endUnitTurn();
          }
        } else if (location.city.owner.teamID != owner.teamID
            && location.city.factionID != owner.myGame.neutralPlayer.factionID
            && detonates) {
          detonate(location);
          return;
        }
      }
      // detonate when sharing a hex with an enemy
      if (detonates && location != null
          && (location.unitList.size() > 1)) {
        // The enemy check looks only at index 1, the unit that was on top before this one arrived.
        if (location.unitList.get(1).owner.teamID != owner.teamID) {
          detonate(location);
        }
      }
      
      // fuel stuff
      
      // Reduce fuel and refuel from friendly cities or carriers,
      // a carrier that runs dry is destroyed
      if (uses_fuel
          && location != null
          && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)) {
        // Each step burns one fuel. A fuel-using refueler on the hex pays the difference from its
        // own fuel; if that leaves it below 1, the shortfall comes off this unit's refilled fuel
        // and the refueler is destroyed. Example: fuelCap 10, fuel 4 after the step and a refueler
        // at 5: the difference 6 leaves it at -1, this unit refills to 10 then drops to 9, and the
        // refueler explodes.
        fuel--;
        if (baseType == LAND) {
          myNeed = LAND;
        } else if (baseType == SEA) {
          myNeed = SEA;
        } else {
          myNeed = AIR;
        }
        if (location.city != null
            && location.city.factionID == factionID && uses_fuel) {
          refuel();
        }
        if (!location.unitList.isEmpty()) {
          for (int i = 0; i < location.unitList.size(); i++) {
            if (location.unitList.get(i).can_refuel[myNeed]) {
              if (location.unitList.get(i) != this) {
                if (location.unitList.get(i).uses_fuel) {
                  int diff = fuelCap - fuel;
                  location.unitList.get(i).fuel -= diff;
                  refuel();
                  if (location.unitList.get(i).fuel < 1) {
                    fuel += location.unitList.get(i).fuel;
                    location.unitList.get(i).explode(false);
                  }
                } else {
                  refuel();
                }
              }
            }
          }
        }
      }
      // Finish up with death/endUnitTurn calls
      if (uses_fuel && fuel <= 0) {
        // Fuel at 0 or below, after any refueling, destroys the unit and ends its turn.
        explode(false);
        endUnitTurn();
        return;
      }
      if (moves == 0) {
        endUnitTurn();
      }
    } else {
      System.out
          .println("FAILED TO COMPLETE MOVE OPERATION\n"
              + owner.name
              + "'s "
              + name
              + " "
              + owner.unitList.indexOf(this)
              + " at "
              + location
              + "\n"
              + "failed to move to " + destination);
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: endUnitTurn()
   * 
   * Description: Swaps this unit to the back of an active stack
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void endUnitTurn() {
    // A mobile unit that finishes is swapped to the last index of its stack so another unit is on
    // top; a rooted, carried or destroyed unit is instead dropped from the waiting queue.
    if (!rooted && location != null) {
      location.swapUnitsInStack(location.unitList.size() - 1,
          location.unitList.indexOf(this), false);
    } else {
      owner.unitsAwaitingOrders.remove(this);
    }
    // The rest runs only for the active unit, so ending another unit's turn does not move the
    // selection.
    if (owner.active == this) {
      // Transports that can't reach a drop point unload onto contested land
      if (location != null && baseType == SEA && can_house[LAND]
          && (pathFinding.isEmpty() || (!pathFinding.isEmpty() && pathFinding
              .get(0).target == location))) {
        // A transport with no queued steps, or standing on its next step, that cannot reach any AI
        // beacon unloads next to (sea) or onto (air) land where its team's control is below the
        // total.
        if (!canReachDrop()) {
          ArrayList<Hex> neighbors =
              location.getNeighbors();
          for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).elev == Hex.elevation.LAND) {
              if (neighbors.get(i).playerControl[owner.teamID] < neighbors
                  .get(i).totalControl()) {
                unloadAll();
                break;
              }
            }
          }
        }
      } else if (location != null && baseType == AIR && can_house[LAND]
          && (pathFinding.isEmpty() || (!pathFinding.isEmpty() && pathFinding
              .get(0).target == location))) {
        if (!canReachDrop()) {
          if (location.playerControl[owner.teamID] < location
              .totalControl()) {
            unloadAll();
          }
        }
      }
      // Sea carriers under sea AI unload their aircraft
      if (baseType == SEA && can_house[AIR]
          && owner.myBrain.autoSea) {
        unloadAll();
      }
      
      // Control passes to the next waiting unit, or nothing is active once the queue is empty.
      if (!owner.unitsAwaitingOrders.isEmpty()) {
        owner.nextUnit();
      } else {
        owner.active = null;
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: activate(boolean auto, boolean reverse, boolean assisting)
   * 
   * Description: Activates a unit by placing it at the front of a stack and
   * selecting it
   * 
   * Parameters: auto: flag to select unit or just move it to the front for the
   * AI; reverse: requeue the previous active unit at the front; assisting:
   * don't run the unit's AI
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void activate(boolean auto, boolean reverse,
      boolean assisting) {
    // queue existing active unit into list
    owner.unitsAwaitingOrders.remove(this);
    // Removing this unit first keeps it from being queued twice. A unit standing on a hex it may
    // not navigate is destroyed on activation.
    if (!navigable(location)) {
      explode(false);
      endUnitTurn();
      return;
    }
    // The unit being replaced goes back in the queue only if it still has moves, is on the map,
    // has no standing orders and is not queued yet; reverse puts it at the front, otherwise at the
    // end.
    if (moves > 0 && owner.active != null
        && owner.active.moves > 0 && !(owner.active.equals(this))
        && owner.active.location != null && owner.active.standingOrders.isEmpty()
        && !owner.unitsAwaitingOrders.contains(owner.active)) {
      if (!reverse) {
        owner.unitsAwaitingOrders.add(owner.active);
      } else {
        owner.unitsAwaitingOrders.add(0, owner.active);
      }
    }
    owner.active = this;
    if (owner.isHuman) {
      owner.screenView.setFocusHex(location);
    }
    // The selection sound plays only for manual selection.
    if (!auto && DisplaySettings.playSound) {
      AudioAssets.play(AudioAssets.selectSound);
    }
    
    // Refuel from friendly cities or carriers
    
    int myNeed;
    // Activation refuels the same way a step does, from an own-faction city or a refueler on the
    // hex, but spends no fuel.
    if (uses_fuel) {
      if (baseType == LAND) {
        myNeed = LAND;
      } else if (baseType == SEA) {
        myNeed = SEA;
      } else {
        myNeed = AIR;
      }
      if (location.city != null
          && location.city.factionID == factionID && uses_fuel) {
        refuel();
      }
      if (!location.unitList.isEmpty()) {
        for (int i = 0; i < location.unitList.size(); i++) {
          if (location.unitList.get(i).can_refuel[myNeed]) {
            if (location.unitList.get(i) != this) {
              if (location.unitList.get(i).uses_fuel) {
                int diff = fuelCap - fuel;
                location.unitList.get(i).fuel -= diff;
                refuel();
                if (location.unitList.get(i).fuel < 1) {
                  fuel += location.unitList.get(i).fuel;
                  location.unitList.get(i).explode(false);
                }
              } else {
                refuel();
              }
            }
          }
        }
      }
    }
    
    // Move to front, or for structures only act with an enemy in range
    
    if (!rooted) {
      // A mobile unit goes to the top of its stack; a rooted one gets moves equal to its remaining
      // attacks only while an attackable enemy is in range.
      location.swapUnitsInStack(0, location.unitList.indexOf(this),
          false);
    } else {
      if (!detectsAttackableEnemy()) {
        moves = 0;
      } else {
        moves = attacks;
      }
    }
    
    // Capture on activation
    
    if (location != null && location.city != null) {
      // Capture and detonation on activation compare the city's factionID with the unit's; capture
      // spends one attack and ends the turn when none are left.
      if (location.city.factionID != factionID && can_capture) {
        owner.screenView.draggingMouse = false;
        location.city.changeFaction(owner, true);
        attacks--;
        if (attacks <= 0) {
          moves = 0;
          endUnitTurn();
        }
      } else if (location.city.factionID != factionID
          && location.city.factionID != owner.myGame.neutralPlayer.factionID
          && detonates) {
        detonate(location);
        return;
      }
    }
    
    // run AI stuff, don't bother when commanding AI
    
    if (auto && owner.isHuman) {
      // For human players' units selected automatically, the view re-centers on an off-screen unit
      // unless a city screen is open.
      if (owner.screenView.viewPlayer == owner) {
        owner.screenView.setFocusHex(location);
        if (owner.myGame.cityScreen == null
            || (owner.myGame.cityScreen != null && !owner.myGame.cityScreen
                .isVisible())) {
          JViewport temp =
              (JViewport) owner.screenView.getParent();
          int ex = temp.getViewPosition().x + 3
              * owner.screenView.hexSize;
          int wid =
              temp.getWidth() - 6 * owner.screenView.hexSize;
          int wy = temp.getViewPosition().y + 3
              * owner.screenView.hexSize;
          int hei =
              temp.getHeight() - 6 * owner.screenView.hexSize;
          if (location != null) {
            if (location.screenX < ex
                || location.screenX > ex + wid
                || location.screenY < wy
                || location.screenY > wy + hei) {
              owner.screenView.centerViewOnHex(location);
            }
          }
        }
      }
      // AI control runs only for mobile units or rooted structures, never when assisting, and only
      // if the AI setting for the unit's role is on: bombers, land carriers, land, sea or air.
      if (location != null
          && !assisting
          && (maxSpd != 0 || rooted)
          && ((detonates && owner.myBrain.autoBombers)
              || (can_house[LAND] && owner.myBrain.autoXports)
              || (baseType == LAND && owner.myBrain.autoLand)
              || (baseType == SEA && owner.myBrain.autoSea)
              || (baseType == AIR && !detonates && owner.myBrain.autoAir))) {
        runAI();
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: String
   * 
   * Description: Auto-generates short text description of unit status
   * 
   * Parameters: N/A
   * 
   * Returns: String: text description of unit
   * 
   * Throws: N/A
   */
  @Override
  public String toString() {
    // Short status line: strength 5, 2 moves, 1 attack and fuel 10 give the name followed by S5 M2
    // A1 F10, plus the front order's code in parentheses.
    String temp = "";
    temp += name;
    temp += " S" + str;
    temp += " M" + moves;
    temp += " A" + attacks;
    if (uses_fuel) {
      temp += " F" + fuel;
    }
    if (!standingOrders.isEmpty()) {
      temp +=
          " (" + standingOrders.get(0).getCode() + ")";
    }
    return temp;
  }
  
  /***********************************************************************************************
   * 
   * Function: verboseString
   * 
   * Description: Long text description of unit status
   * 
   * Parameters: N/A
   * 
   * Returns: String: multi-line description of unit
   * 
   * Throws: N/A
   */
  public String verboseString() {
    String temp = "";
    temp += "Strength: " + str + "/" + maxStr;
    temp += "\nMoves left: " + moves + "/" + maxSpd;
    temp += "\nAttacks left: " + attacks + "/" + maxAtks;
    temp += "\nAttack Power: " + power;
    if (uses_fuel) {
      temp += "\nFuel left: " + fuel + "/" + fuelCap;
    }
    if (holdCapacity > 0) {
      temp += "\nUnits aboard: " + unitHold.size();
    }
    if (detonates) {
      temp += "\nBlast Radius: " + radius;
    }
    temp += "\nOrders: ";
    // Only the front standing order is described; a front such as REPAIR matches no branch and
    // leaves the label empty.
    if (standingOrders.isEmpty()) {
      if (pathFinding.isEmpty()) {
        temp += "Standing By";
      } else {
        temp += "Moving";
      }
    } else if (standingOrders.get(0).command == Order.orderType.SLEEP) {
      temp += "Asleep";
    } else if (standingOrders.get(0).command == Order.orderType.EXPLORE) {
      temp += "Exploring";
    } else if (standingOrders.get(0).command == Order.orderType.REFUEL) {
      temp += "Refueling";
    } else if (standingOrders.get(0).command == Order.orderType.PATROL) {
      temp += "Patrolling";
    } else if (standingOrders.get(0).command == Order.orderType.ATTACK) {
      temp += "Aggressive";
    } else if (standingOrders.get(0).command == Order.orderType.GARRISON) {
      temp += "Guarding";
    } else if (standingOrders.get(0).command == Order.orderType.EMBARK) {
      temp += "Boarding";
    } else if (standingOrders.get(0).command == Order.orderType.PICKUP) {
      temp += "Loading";
    } else if (standingOrders.get(0).command == Order.orderType.DROPOFF) {
      temp += "Transporting";
    } else if (standingOrders.get(0).command == Order.orderType.SKIP) {
      temp += "Waiting...";
    }
    
    return temp;
  }
  
  /***********************************************************************************************
   * 
   * Function: Navigable
   * 
   * Description: Determine if a hex can be navigated legally by a unit
   * 
   * Parameters: target: destination hex
   * 
   * Returns: boolean: navigable = true, non-navigable = false
   * 
   * Throws: N/A
   */
  public boolean navigable(Hex target) {
    if (target == null) {
      return false;
    }
    // A rooted unit may only stay where it is.
    if (rooted && target != location) {
      return false;
    }
    // Don't move static units
    if (maxSpd == 0
        && (target.structure != null && target.structure.base != base
            || (target.hasRiver && !traversable[SEA]))) {
      // Structures may not go where a structure with another base stands, or onto a river unless
      // they can cross sea.
      return false;
    }
    // All units can navigate unseen territory
    if (owner.myView[target.x][target.y].charAt(1) == 'X'
        && !owner.myGame.editMode) {
      // Edit mode applies the full rules even to unseen hexes.
      return true;
    }
    // Check for "cargo-housable" units
    if (can_house[LAND]
        && (target.city == null || target.city.owner != owner)) {
      // Carriers of land units outside their own city: a friendly carrier of another base type
      // with room for this unit always allows entry. Otherwise a team carrier of land units with
      // the same base type blocks the hex, and so does an enemy this unit cannot attack, has no
      // strength for, or whose row-0 defense exceeds this unit's row-0 attack by more than 16.
      for (int i = 0; i < target.unitList.size(); i++) {
        // Find a friendly transport with room
        if (target.unitList.get(i).owner == owner
            && target.unitList.get(i).can_house[baseType]
            && target.unitList.get(i).baseType != baseType
            && target.unitList.get(i).unitHold.size() < target.unitList
                .get(i).holdCapacity) {
          return true;
        }
      }
      for (int i = 0; i < target.unitList.size(); i++) {
        // Do not stack with a friendly transport of the same kind
        if (target.unitList.get(i) != this
            && target.unitList.get(i).owner.teamID == owner.teamID
            && target.unitList.get(i).can_house[LAND]
            && target.unitList.get(i).baseType == baseType) {
          return false;
        }
        // Check for units you cannot attack
        if (target.unitList.get(i).owner.teamID != owner.teamID
            && (can_attack[target.unitList.get(i).baseType] == false
                || str <= 0 || base_attack[0][target.unitList.get(i).baseType]
                - target.unitList.get(i).base_defense[0][baseType] < -16)) {
          return false;
        }
      }
    }
    // Check for "cargo-housable" units
    if (can_house[SEA]
        && (target.city == null || target.city.owner != owner)) {
      // Sea and air carriers follow the same room rule and may not share a hex with a team carrier
      // of their own kind; the attack checks apply only to carriers of land units.
      for (int i = 0; i < target.unitList.size(); i++) {
        // Find a friendly transport with room
        if (target.unitList.get(i).owner == owner
            && target.unitList.get(i).can_house[baseType]
            && target.unitList.get(i).baseType != baseType
            && target.unitList.get(i).unitHold.size() < target.unitList
                .get(i).holdCapacity) {
          return true;
        }
      }
      for (int i = 0; i < target.unitList.size(); i++) {
        // Do not stack with a friendly transport of the same kind
        if (target.unitList.get(i) != this
            && target.unitList.get(i).owner.teamID == owner.teamID
            && target.unitList.get(i).can_house[SEA]
            && target.unitList.get(i).baseType == baseType) {
          return false;
        }
      }
    }
    // Check for "cargo-housable" units
    if (can_house[AIR]
        && (target.city == null || target.city.owner != owner)) {
      for (int i = 0; i < target.unitList.size(); i++) {
        // Find a friendly transport with room
        if (target.unitList.get(i).owner == owner
            && target.unitList.get(i).can_house[baseType]
            && target.unitList.get(i).baseType != baseType
            && target.unitList.get(i).unitHold.size() < target.unitList
                .get(i).holdCapacity) {
          return true;
        }
      }
      for (int i = 0; i < target.unitList.size(); i++) {
        // Do not stack with a friendly transport of the same kind
        if (target.unitList.get(i) != this
            && target.unitList.get(i).owner.teamID == owner.teamID
            && target.unitList.get(i).can_house[AIR]
            && target.unitList.get(i).baseType == baseType) {
          return false;
        }
      }
    }
    if (baseType == SEA) {
      // Sea units: any enemy they cannot attack blocks the hex; a team unit of the same base type
      // blocks a visible hex outside cities, or any such hex in edit mode; an allied player's
      // units always block.
      for (int i = 0; i < target.unitList.size(); i++) {
        if (target.unitList.get(i).owner.teamID != owner.teamID
            && !can_attack[target.unitList.get(i).baseType]) {
          return false;
        }
        // Check for same unit piling
        if (((owner.myView[target.x][target.y].charAt(0) == 'v') || owner.myGame.editMode)
            && target.unitList.get(i).baseType == baseType
            && target.unitList.get(i).owner.teamID == owner.teamID
            && target.unitList.get(i) != this
            && target.city == null) {
          return false;
        }
        // No stacking with allied players' units
        if (owner.teamID == target.unitList.get(i).owner.teamID
            && owner != target.unitList.get(i).owner) {
          return false;
        }
      }
      // After that the hex is open if its elevation is traversable, holds a city (an enemy one
      // only for units that capture or detonate), has a river, or carries a unit with room for sea
      // units.
      if (traversable[target.elev.ordinal()]) {
        return true;
      }
      if (target.city != null) {
        if (target.city.owner != owner && !can_capture && !detonates) {
          return false;
        }
        return true;
      }
      if (target.hasRiver) {
        return true;
      }
      
      for (int i = 0; i < target.unitList.size(); i++) {
        if (target.unitList.get(i).can_house[baseType] && target.unitList.get(i).unitHold
            .size() < target.unitList.get(i).holdCapacity) {
          return true;
        }
      }
      return false;
    } else {
      // Allow detonating units to enter enemy cities
      if (detonates && target.city != null
          && target.city.owner.teamID != owner.teamID) {
        // Detonating units may always enter an enemy team's city.
        return true;
      }
      // Allow units to navigate normal or port spaces
      if (traversable[target.elev.ordinal()]) {
        // Units may not enter visible hexes with enemies they can't
        // attack or with allied players' units
        if (owner.myView[target.x][target.y].charAt(0) == 'v') {
          // Visible traversable hexes are closed by an enemy this unit cannot attack or by an
          // allied player's unit; unseen ones were already allowed above unless in edit mode.
          for (int i = 0; i < target.unitList.size(); i++) {
            if (target.unitList.get(i).owner.teamID != owner.teamID
                && can_attack[target.unitList.get(i).baseType] == false) {
              return false;
            }
            if (target.unitList.get(i).owner.teamID == owner.teamID
                && target.unitList.get(i).owner != owner) {
              return false;
            }
          }
          return true;
        } else {
          return true;
        }
      } else {
        // Impassable tile: only enterable onto a friendly transport with room
        if (!target.unitList.isEmpty()
            && target.unitList.get(0).owner == owner) {
          // Otherwise entry needs this owner's unit on top and a unit on the hex that can house
          // this base type, has false at this unit's base type in its traversable array, and has
          // room.
          for (int i = 0; i < target.unitList.size(); i++) {
            if (target.unitList.get(i).can_house[baseType]
                && target.unitList.get(i).traversable[baseType] == false
                && target.unitList.get(i).unitHold.size() < target.unitList
                    .get(i).holdCapacity) {
              return true;
            }
          }
          return false;
        } else {
          return false;
        }
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: Explode
   * 
   * Description: Destroys the unit, removing it from the map and its owner's
   * lists together with any units it carries
   * 
   * Parameters: net: true if the destruction came over the network
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void explode(boolean net) {
    
    // Only locally caused losses are broadcast, as [x] with faction and list index; explode(true),
    // used for chained losses below, sends nothing.
    if (!net && owner.myGame.gameType == Game.gameMode.NETPVP
        && owner.unitList.indexOf(this) != -1) {
      NetMessage.sendMessage(
          "[x]" + factionID + ","
              + owner.unitList.indexOf(this),
          owner.socket);
    }
    owner.myBrain.defUp();
    // The death animation plays only when the viewing player sees the hex and animations are on.
    if (location != null
        && owner.screenView.viewPlayer.myView[location.x][location.y]
            .charAt(0) == 'v' && DisplaySettings.showAnimation
        && owner.screenView.viewPlayer.myView[location.x][location.y]
            .charAt(0) == 'v') {
      animateDeath();
    }
    // remove selection of destroyed unit
    if (owner.active == this) {
      // Deselecting and ending the turn while the unit is still on the map lets control pass on
      // before it disappears.
      owner.screenView.deselect();
      endUnitTurn();
    }

    // report the loss if visible
    if (location != null
        && owner.screenView.viewPlayer.myView[location.x][location.y]
            .charAt(0) == 'v') {
      if (owner != owner.myGame.neutralPlayer) {
        owner.screenView.addMessage(new MessageEvent(this,
            owner.name + "'s " + name + " was destroyed!",
            MessageEvent.msgType.DEATH), false);
      } else {
        owner.screenView.addMessage(new MessageEvent(this, "Feral "
            + name + " was destroyed!",
            MessageEvent.msgType.DEATH), false);
      }
    }
    
    // The unit is removed from both owner lists because structures are kept in structList.
    owner.unitList.remove(this);
    owner.structList.remove(this);
    if (rooted) {
      location.structure = null;
    }
    // units that can't float sink with a transport at sea
    if (location != null
        && can_house[LAND]
        && (location.elev == Hex.elevation.WATER)) {
      // A land carrier lost at sea takes down every other unit on the hex that cannot cross sea.
      // The loop runs backward and rechecks the index because each explode removes entries from
      // the stack.
      for (int i = location.unitList.size() - 1; i >= 0; i--) {
        if ((i <= location.unitList.size() - 1)
            && (!location.unitList.get(i).traversable[SEA]
            && location.unitList.get(i) != this)) {
          location.unitList.get(i).explode(true);
        }
      }
    }
    if (location != null) {
      location.unitList.remove(this);
    }
    location = null;
    owner.unitsAwaitingOrders.remove(this);
    owner.myBrain.transports.remove(this);
    owner.myBrain.forPickup.remove(this);
    // destroy all units being carried
    if (!unitHold.isEmpty()) {
      // Cargo is destroyed with net set to true, so no separate network message is sent for each
      // carried unit.
      for (int i = unitHold.size() - 1; i >= 0; i--) {
        unitHold.get(i).explode(true);
      }
    }
    // Check if the player was defeated
    if (owner.defeated == false && owner.cityList.size() == 0
        && owner != owner.myGame.neutralPlayer) {
      // A player with no cities is defeated once no remaining unit can capture; the dialog blocks
      // until closed, and the player then surrenders to the neutral player.
      boolean stillIn = false;
      for (CustomUnit i : owner.unitList) {
        if (i.can_capture) {
          stillIn = true;
        }
      }
      if (!stillIn) {
        owner.defeated = true;
        JOptionPane.showMessageDialog(null,
            owner.name + " has been defeated!");
        owner.offerSurrender(owner.myGame.neutralPlayer);
      }
    }
    return;
  }
  
  /***********************************************************************************************
   * 
   * Function: addKill
   * 
   * Description: Add kill to this unit, calling promotion if enough kills have
   * been gotten.
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void addKill() {
    // Structures never gain kills or promotions.
    if (maxSpd == 0) {
      return;
    }
    kills++;
    // Promotion needs 3 + rank kills since the last one: 3 at rank 0, 4 at rank 1, and so on; the
    // counter restarts after each. A unit already off the map is not promoted.
    if (location != null && (kills % (3 + rank)) == 0) {
      promote();
      kills = 0;
    }
    return;
  }
  
  /***********************************************************************************************
   * 
   * Function: Embark
   * 
   * Description: Board the given transport if it can carry this unit
   * 
   * Parameters: destination: transport to board; fromLoadAll: called while
   * the transport loads all units
   * 
   * Returns: boolean: true if the unit boarded
   * 
   * Throws: N/A
   */
  public boolean embark(CustomUnit destination, boolean fromLoadAll) {
    if (maxSpd <= 0 || rooted) {
      return false;
    }
    // A unit with standing orders boards a transport on a land hex only under an EMBARK order.
    if (!standingOrders.isEmpty()) {
      if (destination.location.elev == Hex.elevation.LAND) {
        if (standingOrders.get(0).command != Order.orderType.EMBARK) {
          return false;
        }
      }
    }
    // The transport must house this unit's base type, and a unit that houses its own base type may
    // only board a transport of a different base type, so like carriers never nest.
    if (!(destination.can_house[LAND] && baseType == LAND && (!can_house[LAND] || destination.baseType != baseType))
        && !(destination.can_house[AIR] && baseType == AIR && (!can_house[AIR] || destination.baseType != baseType))
        && !(destination.can_house[SEA] && baseType == SEA && (!can_house[SEA] || destination.baseType != baseType))) {
      return false;
    }
    // Boarding takes the unit off the map with a null location, adds it to the hold once, ends any
    // EMBARK order and path, and fills its fuel.
    if (destination.unitHold.size() < destination.holdCapacity) {
      owner.myBrain.forPickup.remove(this);
      if (location != null) {
        location.unitList.remove(this);
      }
      location = null;
      if (!destination.unitHold.contains(this)) {
        destination.unitHold.add(this);
      }
      if (!standingOrders.isEmpty()
          && standingOrders.get(0).command == Order.orderType.EMBARK) {
        standingOrders.remove(0);
      }
      pathFinding.clear();
      if (uses_fuel) {
        refuel();
      }
      owner.unitsAwaitingOrders.remove(this);
      // Network boarding is sent as [b] with the indexes of the unit and the transport in
      // owner.unitList.
      if (owner.myGame.gameType == Game.gameMode.NETPVP && owner == owner.screenView.viewPlayer) {
        NetMessage.sendMessage(
            "[b]" + factionID + ","
                + owner.unitList.indexOf(this) + ","
                + owner.unitList.indexOf(destination),
            owner.socket);
      }
      // A transport with moves left is selected next unless a bulk load is in progress; otherwise
      // control passes to the next unit.
      if (destination.moves > 0 && !fromLoadAll) {
        destination.activate(true, false, false);
      } else {
        owner.nextUnit();
      }
      // If the unit now active is off the map, the selection is cleared.
      if (owner.active != null) {
        if (owner.active.location == null) {
          owner.screenView.deselect();
        }
      }
      return true;
    }
    return false;
  }
  
  /***********************************************************************************************
   * 
   * Function: Delay
   * 
   * Description: Requeue the active unit if it has moves and no orders
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void delay() {
    // Requeues owner.active, not necessarily this unit, at the end of the queue; nothing happens
    // when this unit has no moves, a standing order, or a queued path.
    if (moves <= 0
        || !standingOrders.isEmpty()
        || (standingOrders.isEmpty() && !pathFinding.isEmpty())) {
      return;
    }
    owner.unitsAwaitingOrders.add(owner.active);
  }
  
  /***********************************************************************************************
   * 
   * Function: unloadAll
   * 
   * Description: unload all carried units that can leave and wake them
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void unloadAll() {
    // Network unloads are sent as [l] with the transport's index.
    if (owner.myGame.gameType == Game.gameMode.NETPVP
        && owner.screenView.viewPlayer == owner) {
      NetMessage.sendMessage(
          "[l]" + factionID + ","
              + owner.unitList.indexOf(this),
          owner.socket);
    }
    // Going from the end keeps earlier indexes valid as units leave; the size check skips an index
    // that no longer exists.
    for (int j = unitHold.size() - 1; j >= 0; j--) {
      if (j >= unitHold.size()) {
        continue;
      }
      CustomUnit exiting = unitHold.get(j);
      boolean canExit = false;
      // Cargo may leave a sea transport if it has moves and any neighbor is navigable for it; from
      // other transports it must be able to navigate the transport's own hex.
      if (baseType == SEA) {
        ArrayList<Hex> neighbors =
            location.getNeighbors();
        for (int i = 0; i < neighbors.size(); i++) {
          if (exiting.navigable(neighbors.get(i))
              && exiting.moves > 0) {
            canExit = true;
          }
        }
      } else {
        if (exiting.navigable(location) && exiting.moves > 0) {
          canExit = true;
        }
      }
      if (canExit) {
        // The leaving unit is placed on top of this hex, woken to the front of the queue, and
        // activated once one or no unit remains aboard. Example: with three aboard, the first to
        // leave is not activated, the second and third are.
        exiting.location = location;
        exiting.screenX = location.screenX;
        exiting.screenY = location.screenY;
        location.unitList.add(0, exiting);
        exiting.wake();
        unitHold.remove(exiting);
        if (unitHold.size() <= 1) {
          exiting.activate(true, false, false);
        }
      }
    }
    // Once empty, a transport that was dropping off switches to loading.
    if (unitHold.isEmpty() && !standingOrders.isEmpty() && standingOrders.get(0).command == Order.orderType.DROPOFF) {
      addNewOrder(null, Order.orderType.PICKUP);
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: loadAll
   * 
   * Description: Load all local units onto this transport
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void loadAll() {
    // In network games only the local player loads units
    if (owner.myGame.gameType == Game.gameMode.NETPVP
        && owner.screenView.viewPlayer != owner) {
      return;
    }
    // Each unit on the hex, from the last index to the first, tries to board; embark rejects
    // unsuitable ones and removes boarders from the stack, so the index is checked against the
    // shrinking size.
    for (int i = location.unitList.size() - 1; i >= 0; i--) {
      if ((can_house[LAND] || can_house[SEA] || can_house[AIR])
          && unitHold.size() < holdCapacity
          && i < location.unitList.size()) {
        location.unitList.get(i).embark(this, true);
      }
    }
    // Stop if this transport has left the map during loading.
    if (location == null) {
      return;
    }
    if (!location.unitList.isEmpty()) {
      for (int i = location.unitList.size() - 1; i >= 0
          && location != null; i--) {
        // Units still on the hex that cannot navigate it are destroyed; the loop stops if this
        // transport itself is lost.
        if (location.unitList.get(i).navigable(location) == false) {
          location.unitList.get(i).explode(false);
        }
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: waitHere()
   * 
   * Description: Wait at the current location this turn
   * 
   * Parameters: net: true if the order came over the network
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void waitHere(boolean net) {
    // Waiting is sent as [w] unless it came from the network.
    if (!net && owner.myGame.gameType == Game.gameMode.NETPVP) {
      NetMessage.sendMessage(
          "[w]" + factionID + ","
              + owner.unitList.indexOf(this),
          owner.socket);
    }
    boolean boarded = false;
    if (location == null) {
      return;
    }
    // Waiting burns one fuel like a step, refilled in an own-faction city.
    if ((uses_fuel)
        && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)) {
      fuel--;
      if (location.city != null
          && location.city.factionID == factionID) {
        refuel();
      }
    }
    
    // Tank/infantry boarding logic
    
    if (baseType == LAND && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)) {
      // Board a transport with room on this hex
      
      for (int i = 0; i < location.unitList.size(); i++) {
        // A land unit boards the first other carrier of land units with room on its hex; air and
        // sea units below do the same with carriers of their own kind.
        if (location.unitList.get(i).can_house[LAND]
            && location.unitList.get(i).unitHold.size() < location.unitList
                .get(i).holdCapacity
            && location.unitList.get(i) != this) {
          boarded = embark(location.unitList.get(i), false);
          break;
        }
      }
      
    }
    
    // copied code for air boarding
    
    if (baseType == AIR && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)) {
      // Board a transport with room on this hex
      
      for (int i = 0; i < location.unitList.size(); i++) {
        if (location.unitList.get(i).can_house[AIR]
            && location.unitList.get(i).unitHold.size() < location.unitList
                .get(i).holdCapacity) {
          boarded = embark(location.unitList.get(i), false);
          break;
        }
      }
      
    }
    
    // copied code for sea boarding
    
    if (baseType == SEA && (owner.myGame.gameType != Game.gameMode.NETPVP || owner.screenView.viewPlayer == owner)) {
      // Board a transport with room on this hex
      
      for (int i = 0; i < location.unitList.size(); i++) {
        if (location.unitList.get(i).can_house[SEA]
            && location.unitList.get(i).unitHold.size() < location.unitList
                .get(i).holdCapacity) {
          boarded = embark(location.unitList.get(i), false);
          break;
        }
      }
      
    }
    
    // An empty tank ends the turn before destroying the unit, so control moves on first.
    if (uses_fuel && fuel <= 0) {
      endUnitTurn();
      explode(false);
      return;
    }
    // A unit that boarded keeps its moves, and so does one whose wait came over the network.
    if (!boarded && !net) {
      moves = 0;
    }
    endUnitTurn();
  }
  
  /***********************************************************************************************
   * 
   * Function: Sleep()
   * 
   * Description: Sleep the unit so it doesn't reactivate until manually woken
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void sleep() {
    // The unit leaves the queue, SLEEP goes to the front of its standing orders, and its turn
    // ends.
    owner.unitsAwaitingOrders.remove(this);
    addNewOrder(null, Order.orderType.SLEEP);
    endUnitTurn();
  }
  
  /***********************************************************************************************
   * 
   * Function: wake()
   * 
   * Description: wake the unit so it will activate at next opportunity
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void wake() {
    // The unit is moved to the front of the waiting queue whether or not it was already in it.
    if (!owner.unitsAwaitingOrders.contains(this)) {
      owner.unitsAwaitingOrders.add(0, this);
    } else {
      owner.unitsAwaitingOrders.remove(this);
      owner.unitsAwaitingOrders.add(0, this);
    }
    // Removing SLEEP issues again whatever standing order was under it, so the unit resumes its
    // plan.
    if (!standingOrders.isEmpty()
        && standingOrders.get(0).command == Order.orderType.SLEEP) {
      standingOrders.remove(0);
      if (!standingOrders.isEmpty()) {
        addNewOrder(null, standingOrders.get(0).command);
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: takeHit
   * 
   * Description: Reduce strength by inputed amount
   * 
   * Parameters: damage: amount to reduce by; opponent: attacking unit; net:
   * true if the hit came over the network
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void takeHit(int damage, CustomUnit opponent,
      boolean net) {
    // Attacker and defender turn to face each other; a rooted unit with no attacks keeps its
    // facing.
    opponent.checkFlip(location);
    if (!rooted || maxAtks != 0) {
      checkFlip(opponent.location);
    }
    str -= damage;
    if (!net && owner.myGame.gameType == Game.gameMode.NETPVP) {
      // Hits are sent as [d] with the defender's index, the attacker's index in its own owner's
      // list and the damage.
      NetMessage.sendMessage("[d]" + factionID + ","
          + owner.unitList.indexOf(this) + ","
          + opponent.owner.unitList.indexOf(opponent) + "," + damage,
          owner.socket);
    }
    // A miss changes nothing else; the attacker's firing animation plays only for attacks from a
    // distance or by range_only units, and only when the viewer sees either hex.
    if (damage == 0) {
      if (!opponent.location.isAdjacent(location)
          || opponent.range_only) {
        if (DisplaySettings.showAnimation) {
          if (owner.screenView.viewPlayer.myView[opponent.location.x][opponent.location.y]
              .charAt(0) == 'v'
              || owner.screenView.viewPlayer.myView[location.x][location.y]
                  .charAt(0) == 'v') {
            opponent.animateFiring();
          }
        }
      }
      return;
    }
    // A damaged mobile unit moves to the top of its stack; a rooted one restarts its
    // daysSinceAttack count.
    if (!rooted) {
      location.swapUnitsInStack(0, location.unitList.indexOf(this),
          false);
    } else {
      daysSinceAttack = 0;
    }
    // Animation calls
    if (DisplaySettings.showAnimation
        && (owner.screenView.viewPlayer.myView[opponent.location.x][opponent.location.y]
            .charAt(0) == 'v' || owner.screenView.viewPlayer.myView[location.x][location.y]
            .charAt(0) == 'v')) {
      opponent.animateFiring();
      animateDamage(opponent.dmgType, opponent.orient);
    }
    // Strength is clamped at 0 and the unit destroyed with net true, since this hit was already
    // sent; the kill is credited only on the side that caused the hit.
    if (str <= 0) {
      str = 0;
      explode(true);
      if (!net) {
        opponent.addKill();
      }
    }
    return;
  }
  
  /***********************************************************************************************
   * 
   * Function: Heal
   * 
   * Description: Heal a certain amount every turn
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void heal() {
    // A unit at zero strength gets its plain unit image back.
    if (str == 0) {
      icon =
          new ImageIcon(
              ((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
                  - typeOffset][factionID].getImage()).getSubimage(
                  0, 0, 25, 25));
    }
    if (str < maxStr) {
      str++;
    }
    // Owned cities with a repair bonus heal extra on some days
    if (location.city != null
        && location.city.owner == owner
        && (location.city.repBonus > 0)) {
      // In an owned city with a repair bonus, an extra point is added on days divisible by 7 -
      // repBonus: repBonus 2 gives a bonus every 5th day, repBonus 1 every 6th.
      int x = 7 - location.city.repBonus;
      if (owner.myGame.days % x == 0 && str < maxStr) {
        str++;
      }
    }
    // The healing animation shows for visible hexes; off-screen it plays only for the viewing
    // player's own units, after re-centering on them.
    if (DisplaySettings.showAnimation) {
      if (owner.screenView.viewPlayer.myView[location.x][location.y]
          .charAt(0) == 'v') {
        JViewport temp =
            (JViewport) owner.screenView.getParent();
        int ex = temp.getViewPosition().x + 3
            * owner.screenView.hexSize;
        int wid =
            temp.getWidth() - 6 * owner.screenView.hexSize;
        int wy = temp.getViewPosition().y + 3
            * owner.screenView.hexSize;
        int hei =
            temp.getHeight() - 6 * owner.screenView.hexSize;
        if (location != null) {
          if (location.screenX < ex
              || location.screenX > ex + wid
              || location.screenY < wy
              || location.screenY > wy + hei) {
            if (owner == owner.screenView.viewPlayer) {
              owner.screenView.centerViewOnHex(location);
              animateHealing();
            }
          } else {
            animateHealing();
          }
        }
      }
    }
    return;
  }
  
  /***********************************************************************************************
   * 
   * Function: Build
   * 
   * Description: Build a given structure
   * 
   * Parameters: N/A
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void build() {
    // Building roots the unit and takes it out of the hex's stack; from now on it is reached
    // through location.structure and the owner's structList.
    rooted = true;
    location.unitList.remove(this);
    // Only 1 structure is allowed per hex, replace the old one
    if (location.structure != null) {
      // The old structure is taken off this owner's lists without explode, so no death message or
      // animation is produced for it.
      owner.unitList.remove(location.structure);
      owner.structList.remove(location.structure);
      owner.unitsAwaitingOrders.remove(location.structure);
      location.structure = null;
    }
    // remove forests on built land
    location.hasForest = false;
    owner.structList.add(this);
    location.structure = this;
    // Animate if in view
    if (DisplaySettings.showAnimation
        && owner.screenView.viewPlayer.myView[location.x][location.y]
            .charAt(0) == 'v') {
      // Without an animation the icon switches straight to the finished unit image, the same image
      // animateBuilding ends with.
      animateBuilding();
    } else {
      icon =
          new ImageIcon(
              ((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
                  - typeOffset][factionID].getImage()).getSubimage(0,
                  0, 25, 25));
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: Detonate(Hex target)
   * 
   * Description: Destroy the input hex and those around it in game and
   * animation
   * 
   * Parameters: Hex: center of explosion
   * 
   * Returns: void
   * 
   * Throws: N/A
   */
  public void detonate(Hex target) {
    owner.screenView.addMessage(new MessageEvent(this,
        owner.name + " detonated a " + name + "!",
        MessageEvent.msgType.NUKE), false);
    // collect all hexes within the blast radius
    ArrayList<Hex> destroyed = new ArrayList<Hex>();
    // Each pass of the outer loop adds one ring: j walks only the hexes known when the pass began,
    // while new neighbors are appended past them. Example: radius 1 gives the center plus its
    // neighbors, radius 2 also their neighbors.
    destroyed.add(target);
    for (int i = radius; i > 0; i--) {
      for (int j = destroyed.size() - 1; j >= 0; j--) {
        ArrayList<Hex> nextLayer =
            destroyed.get(j).getNeighbors();
        for (int k = nextLayer.size() - 1; k >= 0; k--) {
          if (!destroyed.contains(nextLayer.get(k))) {
            destroyed.add(nextLayer.get(k));
          }
        }
      }
    }
    // destroy all structures and units in range
    final Hex epicenter = location;
    // The bomber leaves its hex and owner list before the blast, so the sweep below does not
    // destroy it again.
    location.unitList.remove(this);
    owner.unitList.remove(this);
    owner.updateView(location);
    if (DisplaySettings.showAnimation) {
      owner.screenView.animateDetonation(location, radius);
    }
    location = null;
    // Every structure and unit in range is destroyed with net true, and any city in range is
    // handed to the neutral player.
    for (int j = destroyed.size() - 1; j >= 0; j--) {
      final Hex hex = destroyed.get(j);
      // Each hex's units are destroyed in turn on this thread, so no two threads change the
      // owners' and hexes' lists at once and all are gone before the turn goes on.
      Runnable fire = new Runnable() {
        @Override
        public void run() {
          if (hex.structure != null) {
            hex.structure.explode(true);
          }
          for (int i = hex.unitList.size() - 1; i >= 0; i--) {
            hex.unitList.get(i).explode(true);
          }
        }
      };
      fire.run();
      {
        if (destroyed.get(j).city != null) {
          destroyed
              .get(j)
              .city
              .changeFaction(owner.myGame.neutralPlayer,
                  true);
        }
      }
    }
    // The owner's view is refreshed at the blast center saved before location was cleared, then
    // the turn ends.
    owner.updateView(epicenter);
    endUnitTurn();
  }
  
  @Override
  public boolean isCity() {
    return false;
  }
  
  /**
   * Only the path is cleared; standing orders stay.
   */
  public void clearMoveOrders() {
    pathFinding.clear();
    return;
  }
  
  /**
   * Fuel is filled to fuelCap plus 6 per point of an owned city's fuelBonus: fuelBonus 2 gives
   * fuelCap + 12.
   */
  public void refuel() {
    fuel = fuelCap;
    if (location != null) {
      if (location.city != null
          && location.city.owner == owner
          && location.city.fuelBonus > 0) {
        fuel += 6 * location.city.fuelBonus;
      }
    }
    // A REFUEL at the front is completed, and an EXPLORE behind it resumes at once. With no
    // standing orders, a city set as an air relay sends the unit on toward its airDest.
    if (!standingOrders.isEmpty()) {
      if (standingOrders.get(0).command == Order.orderType.REFUEL) {
        standingOrders.remove(0);
        if (!standingOrders.isEmpty()) {
          if (standingOrders.get(0).command == Order.orderType.EXPLORE) {
            addNewOrder(null, Order.orderType.EXPLORE);
          }
        }
      }
    } else if (location != null && location.city != null) {
      if (location.city.airRelay) {
        Order.processOrder(this, location.city.airDest);
      }
    }
  }
  
  /***********************************************************************************************
   * 
   * Function: runAI
   * 
   * Description: Command a unit with the appropriate AI code
   * 
   * Parameters: N/A
   * 
   * Returns: Void
   * 
   * Throws: N/A
   */
  public void runAI() {
    owner.active = this;
    if (owner.isHuman) {
      owner.screenView.setFocusHex(location);
    }
    if (location == null) {
      return;
    }
    // check for capture opportunity
    if (location.city != null) {
      // Capture and detonation follow the same factionID checks as activate.
      if (location.city.factionID != factionID && can_capture) {
        owner.screenView.draggingMouse = false;
        location.city.changeFaction(owner, true);
        attacks--;
        if (attacks <= 0) {
          moves = 0;
          endUnitTurn();
        }
      } else if (location.city.factionID != factionID
          && location.city.factionID != owner.myGame.neutralPlayer.factionID
          && detonates) {
        detonate(location);
        return;
      }
    }
    Random rand = new Random();
    ArrayList<Hex> neighbors = location.getNeighbors();
    // Each neighbor whose top unit belongs to another team is handled; stealthy units and units in
    // forest count only when one of this owner's detectors is next to them.
    for (int j = 0; j < neighbors.size(); j++) {
      if (!neighbors.get(j).unitList.isEmpty()) {
        // React to detected adjacent enemies
        if (neighbors.get(j).unitList.get(0).owner.teamID != owner.teamID) {
          boolean detected = false;
          if (neighbors.get(j).unitList.get(0).stealth
              || neighbors.get(j).hasForest) {
            ArrayList<Hex> adjacent =
                neighbors.get(j).getNeighbors();
            for (int i = 0; i < adjacent.size(); i++) {
              for (int f = 0; f < adjacent.get(i).unitList.size(); f++) {
                if (adjacent.get(i).unitList.get(f).owner == owner
                    && adjacent.get(i).unitList.get(f).detector) {
                  detected = true;
                }
              }
            }
          } else {
            detected = true;
          }
          if (detected) {
            if (location != null) {
              boolean canAttack = false;
              for (int i = 0; i < neighbors.get(j).unitList.size(); i++) {
                if (can_attack[neighbors.get(j).unitList.get(i).baseType]) {
                  canAttack = true;
                }
              }
              // The unit attacks when it can hit some unit on that hex and the top unit's row-0
              // defense does not exceed its row-0 attack by more than 16.
              if (canAttack
                  && str > 0
                  && base_attack[0][neighbors.get(j).unitList.get(0).baseType]
                      - neighbors.get(j).unitList.get(0).base_defense[0][baseType] >= -16) {
                Order.processOrder(this, neighbors.get(j));
              } else {
                if (location != null) {
                  // Decide to ask for help, dropoff units,
                  // or run from a target
                  callHelp(neighbors.get(j).unitList.get(0));
                  // The helper chosen by callHelp can be this unit itself, so it may be gone
                  // afterwards.
                  if (location == null) {
                    owner.unitsAwaitingOrders.remove(this);
                    return;
                  }
                  // Am I on the way to a transport drop off location?
                  if (can_house[LAND] && !standingOrders.isEmpty() && standingOrders
                      .get(0).command == Order.orderType.DROPOFF) {
                    // A transport dropping off first makes for an uncontrolled hex it can reach
                    // with its remaining moves.
                    ArrayList<Hex> dropPath =
                        GameLogic.findUncontrolled(this);
                    if (dropPath != null && !dropPath.isEmpty() && dropPath.size() <= moves) {
                      Order.processOrder(this, dropPath.get(0));
                    }
                  }
                  // Flee directly away from the enemy
                  int diffX =
                      neighbors.get(j).x - location.x;
                  int diffY =
                      neighbors.get(j).y - location.y;
                  // Fleeing mirrors the enemy's offset: an enemy at (5,4) and the unit at (4,4)
                  // give offset (1,0), so the target is (3,4). Targets on or beyond the map's
                  // border rows and columns fall back to a random navigable neighbor.
                  if (location.x - diffX > 0
                      && location.x - diffX < location.overMap.width - 1
                      && location.y - diffY > 0
                      && location.y - diffY < location.overMap.height - 1) {
                    Hex fleeTarget =
                        location.overMap.grid[location.x
                            - diffX][location.y - diffY];
                    
                    if (navigable(fleeTarget)) {
                      Order.processOrder(this, fleeTarget);
                    }
                  } else {
                    // Flee to a random navigable neighbor
                    Collections.shuffle(neighbors);
                    for (Hex i : neighbors) {
                      if (navigable(i) && location != null) {
                        if (str > 0) {
                          Order.processOrder(this, i);
                          break;
                        }
                      }
                    }
                  }
                }
              }
            } else {
              owner.unitsAwaitingOrders.remove(this);
            }
          }
        }
      }
    }
    if (location == null) {
      owner.unitsAwaitingOrders.remove(this);
      return;
    }
    // Pick standing orders by unit role
    if (owner == owner.myGame.neutralPlayer) {
      // Standing orders are then chosen by role and the first match wins: neutral units explore,
      // then bombers, structures, land units, transports, and scouts and other sea and air units
      // according to the AI's role flags.
      this.addNewOrder(null, Order.orderType.EXPLORE);
    } else if (detonates && owner.myBrain.autoBombers) {
      addNewOrder(null, Order.orderType.ATTACK);
    } else if (maxSpd == 0 && owner.myBrain.autoLand) {
      addNewOrder(null, Order.orderType.GARRISON);
    } else if (baseType == LAND && owner.myBrain.autoLand) {
      // A land unit on a hex where its team's control exceeds activeControl(), or any land unit
      // before day 30, is first given ATTACK; the role order below replaces it unless that is
      // ATTACK as well.
      if (location.playerControl[owner.teamID] > location
          .activeControl() || owner.myGame.days < 30) {
        addNewOrder(null, Order.orderType.ATTACK);
      }
      if (can_house[LAND]) {
        addNewOrder(null, Order.orderType.PICKUP);
      } else if (type_index == owner.myBrain.LAND_SCOUT) {
        addNewOrder(null, Order.orderType.ATTACK);
      } else {
        // The roll is uniform over 0 to aggro + defn + 19, and values above defn mean ATTACK.
        // Example: aggro 10 and defn 5 give 0 to 34, so 29 of 35 rolls attack.
        int roll =
            rand.nextInt(owner.myBrain.aggro
                + owner.myBrain.defn + 20);
        if (roll > owner.myBrain.defn) {
          addNewOrder(null, Order.orderType.ATTACK);
        } else {
          addNewOrder(null, Order.orderType.GARRISON);
        }
      }
    } else if (can_house[LAND] && owner.myBrain.autoXports) {
      addNewOrder(null, Order.orderType.PICKUP);
    } else if (type_index == owner.myBrain.SEA_SCOUT) {
      int roll =
          rand.nextInt(owner.myBrain.aggro
              + owner.myBrain.defn + 20);
      if (roll <= owner.myBrain.defn
          && can_capture == false) {
        addNewOrder(null, Order.orderType.GARRISON);
      } else if (rand.nextInt() % 2 != 0
          && can_capture == false) {
        // nextInt() % 2 is -1, 0 or 1, so != 0 holds about half the time.
        addNewOrder(null, Order.orderType.EXPLORE);
      } else {
        addNewOrder(null, Order.orderType.ATTACK);
      }
    } else if (baseType == SEA && owner.myBrain.autoSea) {
      int roll =
          rand.nextInt(owner.myBrain.aggro
              + owner.myBrain.defn + 20);
      if (roll <= owner.myBrain.defn
          && can_capture == false) {
        addNewOrder(null, Order.orderType.GARRISON);
      } else {
        addNewOrder(null, Order.orderType.ATTACK);
      }
    } else if (type_index == owner.myBrain.AIR_SCOUT) {
      // Air scouts get a new order only on a roll above defn, split evenly between EXPLORE and
      // GARRISON; otherwise they keep their current orders.
      int roll =
          rand.nextInt(owner.myBrain.aggro
              + owner.myBrain.defn + 20);
      if (roll > owner.myBrain.defn) {
        if (rand.nextInt() % 2 == 0) {
          addNewOrder(null, Order.orderType.EXPLORE);
        } else {
          addNewOrder(null, Order.orderType.GARRISON);
        }
      }
    } else if (owner.myBrain.autoAir) {
      int roll =
          rand.nextInt(owner.myBrain.aggro
              + owner.myBrain.defn + 20);
      // Other air units under AI: capturers always attack; the rest attack or garrison on a roll
      // above defn, fuel users garrisoning about half the time, and explore on lower rolls.
      if (can_capture) {
        addNewOrder(null, Order.orderType.ATTACK);
      } else if (roll > owner.myBrain.defn) {
        if (rand.nextInt() % 2 != 0
            && can_capture == false && uses_fuel) {
          addNewOrder(null, Order.orderType.GARRISON);
        } else {
          addNewOrder(null, Order.orderType.ATTACK);
        }
      } else {
        addNewOrder(null, Order.orderType.EXPLORE);
      }
    }
    
    // followOrders returns true when the unit is still on the map after acting; only then is it
    // taken out of the queue here.
    if (followOrders()) {
      owner.unitsAwaitingOrders.remove(this);
    }
    return;
  }
  
  // Animations
  
  void animateMove(Hex destination) {
    checkFlip(destination);
    int spaces = maxSpd;
    if (spaces == 0) {
      spaces = 1;
    }
    // Busy-waits on the calling thread for 900 / maxSpd ms, at least 150, with structures counted
    // as speed 1. Example: maxSpd 3 takes 300 ms, maxSpd 10 would take 90 and is raised to 150.
    long animationTime = 900 / (spaces);
    // at least 150 ms a space
    if (animationTime < 150) {
      animationTime = 150;
    }
    long diff = 0;
    double factor = 1.0;
    long startTime = System.currentTimeMillis();
    while (diff < animationTime) {
      diff = System.currentTimeMillis() - startTime;
      if (diff > 0) {
        factor = ((double) diff / animationTime);
        
        if (factor <= 1) {
          // factor runs from 0 to 1 over the animation; at 0.5 the unit is drawn halfway between
          // the two hexes' screen positions.
          screenX =
              location.screenX
                  - (int) ((location.screenX - destination.screenX) * factor);
          screenY =
              location.screenY
                  - (int) ((location.screenY - destination.screenY) * factor);
        }
      }
    }
  }
  
  void animateFiring() {
    // The firing unit is moved to index 0 of its stack before its frames play.
    if (!rooted) {
      if (this != location.unitList.get(0)) {
        location.swapUnitsInStack(0,
            location.unitList.indexOf(this), false);
      }
    }
    if (DisplaySettings.playSound) {
      AudioAssets
          .play(AudioAssets.fireSounds[buildFaction][type_index
              - typeOffset]);
    }
    animationFrame = 0;
    // Six frames of 50 ms each; neutral units use the buildFaction column of the firing images,
    // others their factionID column, mirrored when orient is 1.
    for (int i = 0; i < 6 && (animationFrame >= 0); i++) {
      animationFrame = i;
      if (orient == 1) {
        if (factionID != owner.myGame.neutralPlayer.factionID) {
          icon.setImage(GameLogic.flipIcon(((BufferedImage) ImageAssets.firingAssets[buildFaction][type_index
              - typeOffset][factionID][i].getImage())));
        } else {
          icon.setImage(GameLogic.flipIcon(((BufferedImage) ImageAssets.firingAssets[buildFaction][type_index
              - typeOffset][buildFaction][i].getImage())));
        }
      } else {
        if (factionID != owner.myGame.neutralPlayer.factionID) {
          icon.setImage(((BufferedImage) ImageAssets.firingAssets[buildFaction][type_index
              - typeOffset][factionID][i].getImage()));
        } else {
          icon.setImage(((BufferedImage) ImageAssets.firingAssets[buildFaction][type_index
              - typeOffset][buildFaction][i].getImage()));
        }
      }
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 50) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException interrupt) {}
      }
    }
    animationFrame = -1;
    // Afterwards the icon returns to the still unit image, mirrored to match orient.
    if (orient == 0) {
      if (factionID != owner.myGame.neutralPlayer.factionID) {
        icon.setImage(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
            - typeOffset][factionID].getImage()).getSubimage(0, 0,
            25, 25));
      } else {
        icon.setImage(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
            - typeOffset][factionID].getImage()).getSubimage(0, 0,
            25, 25));
      }
    } else {
      if (factionID != owner.myGame.neutralPlayer.factionID) {
        icon.setImage(GameLogic.flipIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
            - typeOffset][factionID].getImage()).getSubimage(0, 0,
            25, 25)));
      } else {
        icon.setImage(GameLogic.flipIcon(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
            - typeOffset][factionID].getImage()).getSubimage(0, 0,
            25, 25)));
      }
    }
  }
  
  void animateBuilding() {
    if (!rooted) {
      if (this != location.unitList.get(0)) {
        location.swapUnitsInStack(0,
            location.unitList.indexOf(this), false);
      }
    }
    if (DisplaySettings.playSound) {
      AudioAssets.play(AudioAssets.buildSounds[buildFaction]);
    }
    animationFrame = 0;
    // Frames 0 to 4 show the building images alone in the owner's color; for a neutral owner the
    // icon is left unchanged during these frames.
    while (animationFrame < 5 && animationFrame >= 0) {
      if (orient == 1) {
        if (owner != owner.myGame.neutralPlayer) {
          icon.setImage(Colors.convertImage(
              GameLogic.flipIcon((BufferedImage) ImageAssets.buildingAssets[buildFaction][animationFrame]
                  .getImage()), owner.myColor));
        }
      } else {
        if (owner != owner.myGame.neutralPlayer) {
          icon.setImage(Colors.convertImage(
              ((BufferedImage) ImageAssets.buildingAssets[buildFaction][animationFrame]
                  .getImage()), owner.myColor));
        }
      }
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 50) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException interrupt) {}
      }
      animationFrame++;
    }
    BufferedImage frame =
        new BufferedImage(25, 25, BufferedImage.TYPE_INT_ARGB);
    Graphics2D overlay = frame.createGraphics();
    // Frames 5 to 9 draw the unit image and a building overlay onto one shared frame, each on top
    // of the last without clearing it.
    while (animationFrame < 10 && animationFrame >= 5) {
      overlay.drawImage(
          ImageAssets.unitAssets[buildFaction][type_index
              - typeOffset][factionID].getImage(), 0, 0, null);
      if (orient == 1) {
        if (owner != owner.myGame.neutralPlayer) {
          overlay.drawImage(Colors.convertImage(
              GameLogic.flipIcon((BufferedImage) ImageAssets.buildingAssets[buildFaction][animationFrame]
                  .getImage()), owner.myColor), 0, 0, null);
        }
      } else {
        if (owner != owner.myGame.neutralPlayer) {
          overlay.drawImage(Colors.convertImage(
              (BufferedImage) ImageAssets.buildingAssets[buildFaction][animationFrame]
                  .getImage(), owner.myColor), 0, 0, null);
        }
      }
      icon.setImage(frame);
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 50) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException interrupt) {}
      }
      animationFrame++;
    }
    animationFrame = -1;
    // Both branches restore the same plain unit image.
    if (factionID != owner.myGame.neutralPlayer.factionID) {
      icon.setImage(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
          - typeOffset][factionID].getImage()).getSubimage(0, 0,
          25, 25));
    } else {
      icon.setImage(((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
          - typeOffset][factionID].getImage()).getSubimage(0, 0,
          25, 25));
    }
  }
  
  void animateHealing() {
    if (!rooted) {
      if (this != location.unitList.get(0)) {
        location.swapUnitsInStack(0,
            location.unitList.indexOf(this), false);
      }
    }
    BufferedImage frame =
        new BufferedImage(25, 25, BufferedImage.TYPE_INT_ARGB);
    Graphics2D overlay = frame.createGraphics();
    // The current icon is saved, redrawn under each of 10 healing frames of 50 ms, and restored at
    // the end.
    Image temp = icon.getImage();
    if (DisplaySettings.playSound) {
      AudioAssets.play(AudioAssets.healSound);
    }
    for (int i = 0; i < 10; i++) {
      animationFrame = i;
      // clear the frame, then draw the unit and the overlay
      overlay.setComposite(AlphaComposite.Clear);
      overlay.fillRect(0, 0, icon.getIconWidth(),
          icon.getIconHeight());
      overlay.setComposite(AlphaComposite.SrcOver);
      overlay.drawImage(temp, 0, 0, null);
      overlay.drawImage(
          GameLogic.flipIcon(ImageAssets.healingAsset[i].getImage()),
          0, 0, null);
      icon.setImage(frame);
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 50) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException interrupt) {}
      }
    }
    // Return icon to its old image
    icon.setImage(temp);
    animationFrame = -1;
  }
  
  void animateDamage(int dType, int opponentOrient) {
    if (!rooted) {
      if (this != location.unitList.get(0)) {
        location.swapUnitsInStack(0,
            location.unitList.indexOf(this), false);
      }
    }
    BufferedImage frame =
        new BufferedImage(25, 25, BufferedImage.TYPE_INT_ARGB);
    Graphics2D overlay = frame.createGraphics();
    // Five damage frames of the attacker's dmgType are drawn over the saved icon, mirrored when
    // the attacker faces orient 1, then the icon is restored.
    Image temp = icon.getImage();
    if (DisplaySettings.playSound) {
      AudioAssets.play(AudioAssets.hitSound);
    }
    for (int i = 0; i < 5; i++) {
      animationFrame = i;
      // clear the frame, then draw the unit and the overlay
      overlay.setComposite(AlphaComposite.Clear);
      overlay.fillRect(0, 0, icon.getIconWidth(),
          icon.getIconHeight());
      overlay.setComposite(AlphaComposite.SrcOver);
      overlay.drawImage(temp, 0, 0, null);
      if (opponentOrient == 1) {
        overlay
            .drawImage(GameLogic.flipIcon(ImageAssets.damageAsset[dType][i]
                .getImage()), 0, 0, null);
      } else {
        overlay.drawImage(ImageAssets.damageAsset[dType][i].getImage(), 0,
            0, null);
      }
      icon.setImage(frame);
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 50) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException interrupt) {}
      }
    }
    // Return icon to its old image
    icon.setImage(temp);
    animationFrame = -1;
  }
  
  void animateDeath() {
    if (!rooted && !location.unitList.isEmpty()) {
      if (this != location.unitList.get(0)) {
        location.swapUnitsInStack(0,
            location.unitList.indexOf(this), false);
      }
    }
    if (DisplaySettings.playSound) {
      AudioAssets
          .play(AudioAssets.expSounds[buildFaction][type_index
              - typeOffset]);
    }
    animationFrame = 0;
    // Ten explosion frames of 50 ms each; the icon is left on the last one.
    while (animationFrame < 10) {
      if (orient == 1) {
        if (factionID != owner.myGame.neutralPlayer.factionID) {
          icon.setImage(GameLogic.flipIcon(((BufferedImage) ImageAssets.explosionAssets[buildFaction][type_index
              - typeOffset][factionID][animationFrame].getImage())));
        } else {
          icon.setImage(GameLogic.flipIcon(((BufferedImage) ImageAssets.explosionAssets[buildFaction][type_index
              - typeOffset][buildFaction][animationFrame].getImage())));
        }
      } else {
        if (factionID != owner.myGame.neutralPlayer.factionID) {
          icon.setImage(((BufferedImage) ImageAssets.explosionAssets[buildFaction][type_index
              - typeOffset][factionID][animationFrame].getImage()));
        } else {
          icon.setImage(((BufferedImage) ImageAssets.explosionAssets[buildFaction][type_index
              - typeOffset][buildFaction][animationFrame].getImage()));
        }
      }
      long startTime = System.currentTimeMillis();
      while (System.currentTimeMillis() - startTime < 50) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException interrupt) {}
      }
      animationFrame++;
    }
  }
  
  /**
   * Toggles orient between 0 and 1 and mirrors the current icon to match.
   */
  void reorient() {
    if (orient == 0) {
      orient++;
    } else {
      orient--;
    }
    icon.setImage(GameLogic.flipIcon(icon.getImage()));
  }
  
  /**
   * Facing follows the sign of dx + dy to the target: facing 0, a target at (x+1, y) gives +1 and
   * flips to 1; a target at (x-1, y+1) gives 0 and keeps the facing.
   */
  void checkFlip(Hex target) {
    if (orient == 0) {
      if (((target.x - location.x) + (target.y - location.y)) > 0) {
        reorient();
      }
    } else {
      if (((target.x - location.x) + (target.y - location.y)) < 0) {
        reorient();
      }
    }
  }
  
  /**
   * rank stops at 3, because a unit already at rank 3 returns before any change.
   */
  void promote() {
    // Don't let units go overboard!
    if (rank > 2) {
      return;
    }
    rank++;
    int bonus = 0;
    String statStr = "";
    int stat;
    // Attacks can only be the promoted stat when maxAtks exceeds maxSpd; otherwise the roll is
    // among strength, speed and power.
    if (maxAtks <= maxSpd) {
      stat = new Random().nextInt(3);
    } else {
      stat = new Random().nextInt(4);
    }
    if (stat == 0) {
      statStr = "Strength";
      // Each bonus is a fifth of the stat rounded up, at least 1: maxStr 12 gives (12 + 4) / 5 =
      // 3. A strength bonus also raises current str.
      bonus = (maxStr + 4) / 5;
      if (bonus == 0) {
        bonus = 1;
      }
      maxStr += bonus;
      str += bonus;
    } else if (stat == 1) {
      statStr = "Speed";
      bonus = (maxSpd + 4) / 5;
      if (bonus == 0) {
        bonus = 1;
      }
      maxSpd += bonus;
    } else if (stat == 2) {
      statStr = "Power";
      bonus = (power + 4) / 5;
      if (bonus == 0) {
        bonus = 1;
      }
      power += bonus;
    } else if (stat == 3) {
      statStr = "Attacks";
      bonus = (maxAtks + 4) / 5;
      if (bonus == 0) {
        bonus = 1;
      }
      maxAtks += bonus;
    }
    // Notify human players
    if (owner.isHuman) {
      owner.screenView
          .addMessage(
              new MessageEvent(this, name + " was promoted! "
                  + "+" + bonus + " bonus to " + statStr + "!",
                  MessageEvent.msgType.PROMOTE), false);
    }
    // Promotions made locally are sent as [p] with the rolled stat and the bonus.
    if (owner.myGame.gameType == Game.gameMode.NETPVP
        && owner.screenView.viewPlayer == owner) {
      NetMessage.sendMessage(
          "[p]" + factionID + ","
              + owner.unitList.indexOf(this) + "," + stat + ","
              + bonus,
          owner.socket);
    }
    return;
  }
  
  public CustomUnit(BufferedReader source) {
    // This constructor sets no owner or location; it builds a type entry whose arrays the game
    // constructors later share with every unit of that type.
    traversable = new boolean[3];
    can_attack = new boolean[3];
    can_house = new boolean[3];
    can_refuel = new boolean[3];
    can_bombard = new boolean[3];
    base_attack = new int[2][3];
    base_defense = new int[2][3];
    // Values are read in a fixed order, one per line; the structBonus line exists only when maxSpd
    // is 0 and the escalation line only when escalates is true, so both depend on values read
    // earlier.
    try {
      name = nextValue(source);
      description = nextValue(source);
      // Number parse errors are not caught here and propagate to the caller; Boolean.parseBoolean
      // reads anything other than true, ignoring case, as false.
      baseType = Integer.parseInt(nextValue(source));
      dmgType = Integer.parseInt(nextValue(source));
      ignores_slow = Boolean.parseBoolean(nextValue(source));
      can_capture = Boolean.parseBoolean(nextValue(source));
      uses_fuel = Boolean.parseBoolean(nextValue(source));
      fuelCap = Integer.parseInt(nextValue(source));
      fuel = fuelCap;
      traversable[LAND] = Boolean.parseBoolean(nextValue(source));
      traversable[SEA] = Boolean.parseBoolean(nextValue(source));
      // traversable[AIR] is never read from the file: only air units (baseType AIR) may fly, so no
      // other unit may enter an air-only hex.
      if (baseType == AIR) {
        traversable[AIR] = true;
      } else {
        traversable[AIR] = false;
      }
      can_attack[LAND] = Boolean.parseBoolean(nextValue(source));
      can_attack[SEA] = Boolean.parseBoolean(nextValue(source));
      can_attack[AIR] = Boolean.parseBoolean(nextValue(source));
      can_bombard[LAND] = Boolean.parseBoolean(nextValue(source));
      can_bombard[SEA] = Boolean.parseBoolean(nextValue(source));
      can_bombard[AIR] = Boolean.parseBoolean(nextValue(source));
      range_only = Boolean.parseBoolean(nextValue(source));
      range = Integer.parseInt(nextValue(source));
      range_mult = Float.parseFloat(nextValue(source));
      can_house[LAND] = Boolean.parseBoolean(nextValue(source));
      can_house[SEA] = Boolean.parseBoolean(nextValue(source));
      can_house[AIR] = Boolean.parseBoolean(nextValue(source));
      can_refuel[LAND] = Boolean.parseBoolean(nextValue(source));
      can_refuel[SEA] = Boolean.parseBoolean(nextValue(source));
      can_refuel[AIR] = Boolean.parseBoolean(nextValue(source));
      holdCapacity = Integer.parseInt(nextValue(source));
      detector = Boolean.parseBoolean(nextValue(source));
      stealth = Boolean.parseBoolean(nextValue(source));
      str = Integer.parseInt(nextValue(source));
      maxStr = str;
      attacks = Integer.parseInt(nextValue(source));
      maxAtks = attacks;
      maxSpd = Integer.parseInt(nextValue(source));
      if (maxSpd == 0) {
        structBonus = Integer.parseInt(nextValue(source));
      }
      power = Integer.parseInt(nextValue(source));
      detonates = Boolean.parseBoolean(nextValue(source));
      radius = Integer.parseInt(nextValue(source));
      buildTime = Integer.parseInt(nextValue(source));
      // Attack and defense are read as row 0 then row 1 for each base type in turn.
      base_attack[0][LAND] = Integer.parseInt(nextValue(source));
      base_attack[1][LAND] = Integer.parseInt(nextValue(source));
      base_attack[0][SEA] = Integer.parseInt(nextValue(source));
      base_attack[1][SEA] = Integer.parseInt(nextValue(source));
      base_attack[0][AIR] = Integer.parseInt(nextValue(source));
      base_attack[1][AIR] = Integer.parseInt(nextValue(source));
      base_defense[0][LAND] = Integer.parseInt(nextValue(source));
      base_defense[1][LAND] = Integer.parseInt(nextValue(source));
      base_defense[0][SEA] = Integer.parseInt(nextValue(source));
      base_defense[1][SEA] = Integer.parseInt(nextValue(source));
      base_defense[0][AIR] = Integer.parseInt(nextValue(source));
      base_defense[1][AIR] = Integer.parseInt(nextValue(source));
      escalates = Boolean.parseBoolean(nextValue(source));
      if (escalates) {
        escalationCode = (nextValue(source)).split(",");
      }
    } catch (IOException e) {
      // On a read error a dialog is shown and the remaining fields keep their defaults.
      JOptionPane.showMessageDialog(null,
          "Error loading unit data: " + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }
    interesting = detonates;
  }
  
  public CustomUnit(String string, Player owner, Hex location, boolean imaginary) {
    // initialize most member data
    
    this.owner = owner;
    factionID = owner.factionID;
    buildFaction = factionID;
    this.location = location;
    // The unit type is found by name; if several types share it the last one wins, and an unknown
    // or null name leaves type_index at 0.
    for (int i = 0; i < DataAssets.numTypes[factionID]; i++) {
      if (string != null && string.equals(DataAssets.unitTypes[factionID][i].name)) {
        type_index = i;
      }
    }
    base = location;
    interruptFlag = false;
    orient = 0;
    // The location may be null here, leaving the screen position at 0.
    if (location != null) {
      screenX = location.screenX;
      screenY = location.screenY;
    }
    moves = 0;
    traversable = new boolean[3];
    can_attack = new boolean[3];
    can_house = new boolean[3];
    can_refuel = new boolean[3];
    can_bombard = new boolean[3];
    base_attack = new int[2][3];
    base_defense = new int[2][3];
    unitHold = new ArrayList<CustomUnit>();
    kills = 0;
    rank = 0;
    pathFinding = new ArrayList<Order>();
    standingOrders = new ArrayList<Order>();
    animationFrame = -1;
    animStagger = new Random().nextInt() % 2 == 0;
    // initialize faction dependent member data
    
    name = DataAssets.unitTypes[factionID][type_index].name;
    description = DataAssets.unitTypes[factionID][type_index].description;
    baseType = DataAssets.unitTypes[factionID][type_index].baseType;
    dmgType = DataAssets.unitTypes[factionID][type_index].dmgType;
    ignores_slow = DataAssets.unitTypes[factionID][type_index].ignores_slow;
    can_capture = DataAssets.unitTypes[factionID][type_index].can_capture;
    uses_fuel = DataAssets.unitTypes[factionID][type_index].uses_fuel;
    fuelCap = DataAssets.unitTypes[factionID][type_index].fuelCap;
    fuel = fuelCap;
    traversable = DataAssets.unitTypes[factionID][type_index].traversable;
    can_attack = DataAssets.unitTypes[factionID][type_index].can_attack;
    can_bombard = DataAssets.unitTypes[factionID][type_index].can_bombard;
    range_only = DataAssets.unitTypes[factionID][type_index].range_only;
    range = DataAssets.unitTypes[factionID][type_index].range;
    range_mult = DataAssets.unitTypes[factionID][type_index].range_mult;
    can_house = DataAssets.unitTypes[factionID][type_index].can_house;
    can_refuel = DataAssets.unitTypes[factionID][type_index].can_refuel;
    holdCapacity = DataAssets.unitTypes[factionID][type_index].holdCapacity;
    detector = DataAssets.unitTypes[factionID][type_index].detector;
    stealth = DataAssets.unitTypes[factionID][type_index].stealth;
    str = DataAssets.unitTypes[factionID][type_index].maxStr;
    maxStr = str;
    attacks = DataAssets.unitTypes[factionID][type_index].maxAtks;
    maxAtks = attacks;
    maxSpd = DataAssets.unitTypes[factionID][type_index].maxSpd;
    if (maxSpd == 0) {
      structBonus =
          DataAssets.unitTypes[factionID][type_index].structBonus;
    }
    power = DataAssets.unitTypes[factionID][type_index].power;
    detonates = DataAssets.unitTypes[factionID][type_index].detonates;
    radius = DataAssets.unitTypes[factionID][type_index].radius;
    buildTime = DataAssets.unitTypes[factionID][type_index].buildTime;
    base_attack =
        DataAssets.unitTypes[factionID][type_index].base_attack;
    base_defense =
        DataAssets.unitTypes[factionID][type_index].base_defense;
    escalates = DataAssets.unitTypes[factionID][type_index].escalates;
    escalationCode =
        DataAssets.unitTypes[factionID][type_index].escalationCode;
    
    // finish up member data creation
    
    if (can_house[LAND] && !imaginary) {
      owner.myBrain.transports.add(this);
    }
    if (maxSpd == 0 && !rooted && owner != owner.myGame.neutralPlayer) {
      icon = new ImageIcon(
          Colors.convertImage(
              (BufferedImage) ImageAssets.builderAssets[buildFaction]
                  .getImage(), owner.myColor));
    } else {
      icon =
          new ImageIcon(
              ((BufferedImage) ImageAssets.unitAssets[buildFaction][type_index
                  - typeOffset][factionID].getImage()).getSubimage(0,
                  0, 25, 25));
    }
    interesting = detonates;
  }
  
  public String nextValue(BufferedReader source) throws IOException {
    // Lines starting with '*' are skipped; each value line must be non-empty, since its first
    // character is read.
    String input = "";
    do {
      input = source.readLine();
    } while (input.charAt(0) == '*');
    return input;
  }
  
  public void escalate(int fID, int day) {
    // Types with no escalation code are left unchanged.
    if (escalationCode == null) {
      return;
    }
    int turnMod = 0;
    int buildUp = 0;
    int radUp = 0;
    int rangeUp = 0;
    int strUp = 0;
    int movUp = 0;
    int atkUp = 0;
    int powUp = 0;
    // Each token is a letter and a signed integer: b build time, R radius, r range, s max
    // strength, m speed, a attacks, p power, t period in days. Letters are case-sensitive, unknown
    // ones are ignored, and a repeated letter keeps its last value.
    for (int i = 0; i < escalationCode.length; i++) {
      if (escalationCode[i].charAt(0) == 'b') {
        buildUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 'R') {
        radUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 'r') {
        rangeUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 's') {
        strUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 'm') {
        movUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 'a') {
        atkUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 'p') {
        powUp = Integer.parseInt(escalationCode[i].substring(1));
      } else if (escalationCode[i].charAt(0) == 't') {
        turnMod = Integer.parseInt(escalationCode[i].substring(1));
      }
    }
    // The period divides day, so a code needs a nonzero t entry. Changes go to the type table for
    // faction fID rather than to this unit, so they reach units built later. Example: t5,p1,b-1 on
    // day 10 adds 1 power and takes 1 turn off the build time.
    if (day % turnMod == 0) {
      DataAssets.unitTypes[fID][type_index].buildTime += buildUp;
      DataAssets.unitTypes[fID][type_index].radius += radUp;
      DataAssets.unitTypes[fID][type_index].range += rangeUp;
      DataAssets.unitTypes[fID][type_index].power += powUp;
      DataAssets.unitTypes[fID][type_index].maxSpd += movUp;
      DataAssets.unitTypes[fID][type_index].maxStr += strUp;
      DataAssets.unitTypes[fID][type_index].maxAtks += atkUp;
      // Afterwards build time is kept at least |buildUp|, radius at least 0, and range, power,
      // strength, speed and attacks at least 1.
      if (DataAssets.unitTypes[fID][type_index].buildTime < Math
          .abs(buildUp)) {
        DataAssets.unitTypes[fID][type_index].buildTime =
            Math.abs(buildUp);
      }
      if (DataAssets.unitTypes[fID][type_index].radius < 0) {
        DataAssets.unitTypes[fID][type_index].radius = 0;
      }
      if (DataAssets.unitTypes[fID][type_index].range < 1) {
        DataAssets.unitTypes[fID][type_index].range = 1;
      }
      if (DataAssets.unitTypes[fID][type_index].power < 1) {
        DataAssets.unitTypes[fID][type_index].power = 1;
      }
      if (DataAssets.unitTypes[fID][type_index].maxStr < 1) {
        DataAssets.unitTypes[fID][type_index].maxStr = 1;
      }
      if (DataAssets.unitTypes[fID][type_index].maxSpd < 1) {
        DataAssets.unitTypes[fID][type_index].maxSpd = 1;
      }
      if (DataAssets.unitTypes[fID][type_index].maxAtks < 1) {
        DataAssets.unitTypes[fID][type_index].maxAtks = 1;
      }
    }
  }
  
  /****************************************************************************************************
   * calcBuildScore Rates this unit type for the AI's build choices. Value scales with
   * effectiveness and inversely with build time.
   * 
   * @param thinker
   ****************************************************************************************************/
  
  void calcBuildScore(AI thinker) {
    // buildScore is an int, so each compound step with a float is truncated back to an int.
    // Example: power 5, 1 attack, range 1, maxSpd 3, maxStr 10, land only, able to attack
    // everything: 7, +1, +10, +1 = 19; ×100 = 1900; with buildTime 4 it is divided by 2, giving
    // 950.
    buildScore = power + maxAtks + range;
    // immobile units are worth less
    if (maxSpd <= 0) {
      buildScore -= 3;
    }
    if (detonates) {
      // Detonating units gain 1 + 2 × (radius + 2): radius 1 adds 7.
      buildScore += 1 + (radius + 2) * 2;
    }
    buildScore += maxSpd / 3f;
    buildScore += maxStr;
    if (stealth)
      buildScore++;
    if (detector)
      buildScore++;
    if (ignores_slow)
      buildScore++;
    if (traversable[LAND])
      buildScore++;
    if (traversable[SEA])
      buildScore++;
      
    // penalty for units that can't attack all types
    if (!can_attack[LAND] || !can_attack[SEA] || !can_attack[AIR])
      buildScore--;
    // penalty for ranged units that can't bombard all types
    if (range > 1 && (!can_bombard[LAND] || !can_bombard[SEA] || !can_bombard[AIR]))
      buildScore--;
      
    // Carriers of land units scoring under 12 so far are cut to 1 before the flat bonuses.
    if (can_house[LAND] && buildScore < 12)
      buildScore = 1;
    
    // flat bonuses for structures
    if (structBonus != -1) {
      buildScore += 8;
    } else if (maxSpd == 0 && maxAtks == 0) {
      buildScore += 3;
    }
    
    // Capturing units are multiplied by mobility: ×1.85 on land only, ×3.75 on sea only, ×4 for
    // both; they get another ×1.5 after the build time division.
    if (can_capture) {
      if (traversable[LAND] && !traversable[SEA])
        buildScore *= 1.85f;
      else if (traversable[SEA] && !traversable[LAND])
        buildScore *= 3.75f;
      else if (traversable[LAND] && traversable[SEA])
        buildScore *= 4f;
    }
    
    // On a DRY climate map, types that cannot go on land are set to 1 before scaling.
    if (thinker.owner.myGame.myMap.myClimate == HexMap.terrainType.DRY
        && !traversable[LAND]) {
      buildScore = 1;
    }
    
    buildScore *= 100;
    buildScore /= buildTime / 2f;
    
    if (can_capture)
      buildScore *= 1.5f;
  }
  
  boolean canReachDrop() {
    // With no beacons there is nothing to reach.
    if (owner.myBrain.land_beacons == null) {
      return false;
    } else if (owner.myBrain.land_beacons.isEmpty()) {
      return false;
    }
    // True as soon as one beacon, or for units that cannot go on land one of its neighbors, has a
    // path; the search stops at the first success.
    for (Hex i : owner.myBrain.land_beacons) {
      // units that can't go on land try the beacon's neighbors first
      if (!traversable[LAND]) {
        for (Hex j : i.getNeighbors()) {
          if (GameLogic.findBestPath(this, j) != null) {
            return true;
          }
        }
      }
      if (GameLogic.findBestPath(this, i) != null) {
        return true;
      }
    }
    return false;
  }
  
  public boolean detectsEnemy() {
    boolean detected = false;
    if (location != null) {
      ArrayList<Hex> neighbors =
          location.getNeighbors();
      // Ranged units also scan a square around them, keeping hexes within direct distance range.
      // With range 2, r is 3 and x and y run from 3 below to 2 above the unit's coordinates.
      if (range > 1) {
        int r = range + 1;
        for (int x = location.x - r; x < location.x + r; x++) {
          if (x < 0) {
            continue;
          }
          if (x >= owner.myView.length) {
            break;
          }
          for (int y = location.y - r; y < location.y + r; y++) {
            if (y < 0) {
              continue;
            }
            if (y >= owner.myView.length) {
              break;
            }
            if (!neighbors.contains(owner.myGame.myMap.grid[x][y])) {
              if (location.getDirectDistance(owner.myGame.myMap.grid[x][y]) <= range) {
                neighbors.add(owner.myGame.myMap.grid[x][y]);
              }
            }
          }
        }
      }
      // Only the top unit of each hex is examined. Stealthy units and units in forest count only
      // next to one of this owner's detector units or structures; others count when their hex is
      // visible to the owner. Without a match the result is false.
      for (int j = 0; j < neighbors.size(); j++) {
        if (!neighbors.get(j).unitList.isEmpty()) {
          if (neighbors.get(j).unitList.get(0).owner.teamID != owner.teamID) {
            if (neighbors.get(j).unitList.get(0).stealth
                || neighbors.get(j).hasForest) {
              ArrayList<Hex> adjacent =
                  neighbors.get(j).getNeighbors();
              for (int i = 0; i < adjacent.size(); i++) {
                if (adjacent.get(i).structure != null
                    && adjacent.get(i).structure.owner == owner
                    && adjacent.get(i).structure.detector) {
                  return true;
                }
                for (int f = 0; f < adjacent.get(i).unitList
                    .size(); f++) {
                  if (adjacent.get(i).unitList.get(f).owner == owner
                      && adjacent.get(i).unitList.get(f).detector) {
                    return true;
                  }
                }
              }
            } else {
              if (owner.myView[neighbors.get(j).x][neighbors.get(j).y]
                  .charAt(0) == 'v') {
                return true;
              }
            }
          }
        }
      }
    }
    return detected;
  }
  
  /**
   * Same scan as detectsEnemy, but a sighted enemy counts only if this unit can attack its base
   * type; rooted structures use it to decide whether they get moves.
   */
  public boolean detectsAttackableEnemy() {
    boolean detected = false;
    if (location != null) {
      ArrayList<Hex> neighbors =
          location.getNeighbors();
      if (range > 1) {
        int r = range + 1;
        for (int x = location.x - r; x < location.x + r; x++) {
          if (x < 0) {
            continue;
          }
          if (x >= owner.myView.length) {
            break;
          }
          for (int y = location.y - r; y < location.y + r; y++) {
            if (y < 0) {
              continue;
            }
            if (y >= owner.myView.length) {
              break;
            }
            if (!neighbors.contains(owner.myGame.myMap.grid[x][y])) {
              if (location.getDirectDistance(owner.myGame.myMap.grid[x][y]) <= range) {
                neighbors.add(owner.myGame.myMap.grid[x][y]);
              }
            }
          }
        }
      }
      for (int j = 0; j < neighbors.size(); j++) {
        if (!neighbors.get(j).unitList.isEmpty()) {
          if (neighbors.get(j).unitList.get(0).owner.teamID != owner.teamID) {
            if (neighbors.get(j).unitList.get(0).stealth
                || neighbors.get(j).hasForest) {
              ArrayList<Hex> adjacent =
                  neighbors.get(j).getNeighbors();
              for (int i = 0; i < adjacent.size(); i++) {
                if (adjacent.get(i).structure != null
                    && adjacent.get(i).structure.owner == owner
                    && adjacent.get(i).structure.detector
                    && can_attack[neighbors.get(j).unitList
                        .get(0).baseType]) {
                  return true;
                }
                for (int f = 0; f < adjacent.get(i).unitList
                    .size(); f++) {
                  if (adjacent.get(i).unitList.get(f).owner == owner
                      && adjacent.get(i).unitList.get(f).detector
                      && can_attack[neighbors.get(j).unitList
                          .get(0).baseType]) {
                    return true;
                  }
                }
              }
            } else {
              if (owner.myView[neighbors.get(j).x][neighbors.get(j).y]
                  .charAt(0) == 'v' && can_attack[neighbors.get(j).unitList.get(0).baseType]) {
                return true;
              }
            }
          }
        }
      }
    }
    return detected;
  }
  
  public void callHelp(CustomUnit enemy) {
    // Starts from this unit and keeps the owner's unit with the best row-0 attack-minus-defense
    // margin against the enemy, among those with moves and strength, able to hit its base type,
    // and whose direct distance to it is less than moves plus range. Example: a helper with margin
    // 3 replaces this unit at -2.
    CustomUnit best = this;
    for (CustomUnit h : owner.unitList) {
      // rough estimate, ignores terrain bonuses
      if (h.moves > 0 && h.str > 0 && h.location != null && h.can_attack[enemy.baseType]
          && h.location.getDirectDistance(enemy.location) < h.moves + h.range) {
        if (h.base_attack[0][enemy.baseType] - enemy.base_defense[0][h.baseType] > best.base_attack[0][enemy.baseType] - enemy.base_defense[0][best.baseType]) {
          best = h;
        }
      }
    }
    // Help is sent only if the best margin is at least 0; the helper is activated with assisting
    // set, so its own AI does not run, and then ordered toward the enemy's hex.
    if (best.base_attack[0][enemy.baseType] - enemy.base_defense[0][best.baseType] >= 0 && best.can_attack[enemy.baseType]) {
      best.activate(true, false, true);
      if (best.location != null) {
        Order.processOrder(best, enemy.location);
      }
    }
  }
  
}

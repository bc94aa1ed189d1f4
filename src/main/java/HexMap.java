/*
 * Generates a square hex map for a new game: land and water, mountains, forests, rivers, neutral
 * cities and one starting city per player. A SwingWorker inner class runs generation off the Swing
 * event thread. It retries a continent-growing pass until that pass reports success, rebuilding
 * the grid between tries. It then grows rivers, rechecks every city's control and port status,
 * marks rivers done and calls back into the main program. The dry climate takes a separate route:
 * random land scatter, smoothing and quadrant-based city placement. All passes share the grid, the
 * climate, the used-name list and the game reference, so their order matters: cities need
 * elevations, and capital placement reads the control values left on each hex.
 */
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import javax.swing.SwingWorker;

public class HexMap implements Serializable {
	private static final long serialVersionUID = 6336141852604998022L;
	/**
	 * Always equal, because the constructor sets both from the same gridSizes entry.
	 */
	int width, height;
	Hex[][] grid;
	/**
	 * Set when a mapCreator is built. It is read by the mountain roll in makeIt and by the river
	 * count in growRivers.
	 */
	terrainType myClimate;
	enum terrainType { WET, NORMAL, DRY };

	/**
	 * Not static, so it reads and replaces the enclosing map's grid and other fields directly.
	 */
	class mapCreator extends SwingWorker<Void, Void>
	{
		terrainType type;
		MainProgram master;
		
		mapCreator(terrainType type, MainProgram master)
		{
			this.type = type;
			this.master = master;
			// Records the climate on the map at construction, so growRivers sees it even on the
			// dry path, which never sets it elsewhere.
			myClimate = type;
		}

		@Override
		protected Void doInBackground() throws Exception {
			try
			{
				// Retries without limit. After each failed attempt, every player's city list is
				// emptied and a fresh grid of new Hex objects replaces the old one, so cities from
				// the failed attempt do not carry over.
				while(!makeIt())
				{
					for(Player p : myGame.players) { p.cityList.clear(); }
					grid = new Hex[width][height];
					for(int x = 0; x < width; x++)
					{
						for(int y = 0; y < height; y++)
						{
							grid[x][y] = new Hex(x,y,width,height,HexMap.this);
							grid[x][y].city = null;
						}
					}
				}
			}
			finally {
				// These finally blocks run even if generation throws, so rivers, city checks and
				// the hand-off to initializeNewGame still happen. The inner finally reaches
				// initializeNewGame even if river growth or the city checks fail.
				try
				{
					growRivers();
					// Repeats confirmControl and checkIfPort after rivers are laid, reaching the
					// grid through the game's map reference.
					for(int x = 0; x < myGame.myMap.width; x++)
					{
						for(int y = 0; y < myGame.myMap.height; y++)
						{
							if(myGame.myMap.grid[x][y].city != null)
							{
								myGame.myMap.grid[x][y].city.confirmControl();
								myGame.myMap.grid[x][y].city.checkIfPort();
							}
						}
					}
				}
				finally {
					// Set before initializeNewGame(false) is called, so the new game sees rivers
					// as finished.
					master.myGame.myMap.riversDone = true;
					master.initializeNewGame(false);
				}
			}
			
			return null;
		}
		/**
		 * Left empty: all completion work happens in doInBackground's finally blocks.
		 */
		@Override public void done() {
		}
		
		/**
		 * Returns true on the dry path, or when every player received a capital. Returns false
		 * when seed picking or growth gets stuck, which makes the worker rebuild the grid and call
		 * this again.
		 */
		boolean makeIt()
		{
			// Cleared on every attempt, so names used by a discarded map can be used again.
			usedNames.clear();
			// dry maps use the random level generator instead
			if(type == terrainType.DRY)
			{
				master.battleView.addMessage(new MessageEvent(null,"Generating Map...",MessageEvent.msgType.ALERT),true);
				// The dry path places player cities inside generateRandomLevels, so success is
				// reported without consulting placed.
				generateRandomLevels(type,master.myGame.players);
				return true;
			}
	
			Random rand = new Random();
			ArrayList<Hex> potentials = new ArrayList<Hex>();
			// stuck counts picks since the last reset. It is reset only when a progress message is
			// posted, that is, after a tile is accepted while progress is below 100.
			int totalMass = 0, progress = 0, stuck = 0; // stuck is how many times we've tried to get a different number
			ArrayList<Hex> verbotten = new ArrayList<Hex>();
			// Filled in by plantCapitals: one flag per player, true once that player holds a
			// capital.
			boolean[] placed = new boolean[myGame.players.length];
			
			// starts off at all water
			myGame.neutralPlayer.cityList.clear();
			// Every hex starts as water and as a candidate seed. Hexes in verbotten drop out of
			// potentials after each continent is finished.
			for(int x = 0; x < width; x++) {
				for(int y = 0; y < height; y++) {
					grid[x][y].elev = Hex.elevation.WATER;
					potentials.add(grid[x][y]);
				}
			}
			
			// define target number of land tiles
			int targetMass = width * height;
			// Worked example for NORMAL (ordinal 1) on a 32x32 map: (2.3 + 1) / 10 * 1024 = 337.9,
			// truncated to 337 land tiles. WET gives (1.9 + 0) / 10 * 1024 = 194.
			float proportion = 10.0f;
			if(type == terrainType.WET) proportion = 1.9f;
			else if(type == terrainType.NORMAL) proportion = 2.3f;
			else proportion = 4.25f;
			targetMass = (int)((proportion + type.ordinal()) / 10.0f * targetMass);
			
			
			
			// split into four quadrants, to ensure an even spread
			for(int i = 0; i <= width / 2; i += width /2)
			{
				for(int j = 0; j <= height / 2; j += height / 2)
				{
					int quadMass = 0;
					while(quadMass < targetMass / 4) {
						
						// pick a random water tile to be land
						Hex continentSeed = null;
						do {
							// Both offsets draw from half the width. Width equals height, so this
							// spans the quadrant.
							continentSeed = grid[rand.nextInt(width/2) + i][rand.nextInt(width / 2) + j];
							// More than 500 failed picks abandons the whole attempt. The worker
							// then rebuilds the grid and tries again.
							if(++stuck > 500) {
								master.battleView.addMessage(new MessageEvent(null,"...",MessageEvent.msgType.ALERT),true);
								return false; }
						}
						while (!potentials.contains(continentSeed));
						// The hex is still water from the reset above, so swapping makes it land.
						continentSeed.swapElev();
						potentials.remove(continentSeed);
						quadMass++;
						
						// grow this continent from that tile until it's a set size
						ArrayList<Hex> continent = new ArrayList<Hex> ();
						continent.add(continentSeed);
						// Example for NORMAL on a 32 map: 337 / (10 - 2) = 42, plus gridSizes[0] =
						// 32 gives 74. nextInt(74) + 9 yields a continent of 9 to 82 tiles.
						int continentMass = rand.nextInt(targetMass / (10 - type.ordinal() * 2) + gridSizes[gridSize]) + 9;
						while(continentMass > 0)
						{
							// Past 500 stuck turns, every turn shrinks the targets and counts as
							// progress, so the loops wind down on crowded maps. Past 10000 the
							// attempt fails.
							if(++stuck > 500) { targetMass--; continentMass--; quadMass++; totalMass++; }
							if(stuck > 10000) { return false; }
							
							ArrayList<Hex> neighbors;
							if(continent.size() < 2) {
								neighbors = continent.get(0).getNeighbors();
							}
							else {
								// The index runs from 0 to size - 2, so the most recently added
								// tile is never the growth point.
								neighbors = continent.get(rand.nextInt(continent.size() - 1)).getNeighbors();
							}
							// As above, the last neighbor in the list is never chosen.
							Hex target = neighbors.get(rand.nextInt(neighbors.size() - 1));
							// A rejected pick still counts toward stuck through the check at the
							// top of the loop.
							if(potentials.contains(target) == false || target.elev != Hex.elevation.WATER) continue;
							else {
								// accept the tile and continue
								continent.add(target);
								verbotten.add(target);
								target.swapElev();
								// nextInt() may be negative, but a remainder of zero still occurs
								// about once in (10 - ordinal) draws: 1 in 10 for WET, 1 in 9 for
								// NORMAL.
								if(rand.nextInt() % (10 - myClimate.ordinal()) == 0) {
									target.elev = Hex.elevation.MTN;
									target.setIcon();
								}
								continentMass--;
								quadMass++;
								totalMass++;
								
								// Example: 168 of 337 tiles placed gives 100 * 168 / 337 = 49,
								// which selects the 40-49 message.
								progress = (100 * totalMass / targetMass);
								if(progress < 100)
								{
									if(progress < 10) master.battleView.addMessage(new MessageEvent(null,"Generating Map...",MessageEvent.msgType.ALERT),true);
									else if(progress < 20) master.battleView.addMessage(new MessageEvent(null,"Herding Alpacas...",MessageEvent.msgType.ALERT),true);
									else if(progress < 30) master.battleView.addMessage(new MessageEvent(null,"Cultivating Yeasts...",MessageEvent.msgType.ALERT),true);
									else if(progress < 40) master.battleView.addMessage(new MessageEvent(null,"Salinating Oceans...",MessageEvent.msgType.ALERT),true);
									else if(progress < 50) master.battleView.addMessage(new MessageEvent(null,"Polishing Grass Stalks...",MessageEvent.msgType.ALERT),true);
									else if(progress < 60) master.battleView.addMessage(new MessageEvent(null,"Massaging Kitties...",MessageEvent.msgType.ALERT),true);
									else if(progress < 70) master.battleView.addMessage(new MessageEvent(null,"Splinulating Reticulii...",MessageEvent.msgType.ALERT),true);
									else if(progress < 80) master.battleView.addMessage(new MessageEvent(null,"Proving Theorems...",MessageEvent.msgType.ALERT),true);
									else if(progress < 90) master.battleView.addMessage(new MessageEvent(null,"Recollapsing Universe...",MessageEvent.msgType.ALERT),true);
									else master.battleView.addMessage(new MessageEvent(null,"Painting Frescoes...",MessageEvent.msgType.ALERT),true);
									stuck = 0;
								}
								
								// decide which neighbors to rule out growth onto
								if(type != terrainType.DRY)
								{
									// Each neighbor of a new tile, together with that neighbor's
									// own neighbors, is ruled out unless a 1-in-weight roll hits.
									// Since verbotten is applied only after the continent is
									// finished, this limits later seeds and continents rather than
									// the current continent's growth.
									int weight;
									if(type == terrainType.WET) weight = 36;
									else weight = 12;
									neighbors = target.getNeighbors();
									for(int k = 0; k < neighbors.size(); k++)
									{
										if(rand.nextInt() % weight != 0)
										{
											verbotten.add(neighbors.get(k));
											verbotten.addAll(neighbors.get(k).getNeighbors());
										}
									}
								}
							}
						}
						
						// Cities are created with a null owner, so all of them stay neutral here.
						// Forests are seeded per continent before the next continent starts.
						generateContinentCities(continent,null);
						growForests(continent);
						potentials.removeAll(verbotten);
					}
				}
			}
			// smooth to decent arrangement
			if(type == terrainType.DRY)
			{
				smoothLevels(2);
			}
			else
			{
				// Direction 1 flips land with more than three differing neighbors and water with
				// more than four.
				smoothLevels(1);
			}

			// reset control and check cities for ports
			float prog = 0;
			for(int i = 0; i < width; i++)
			{
				for(int j = 0; j < height; j++)
				{
					// Control values are zeroed before confirmControl rebuilds them. plantCapitals
					// below filters hexes by these values.
					Arrays.fill(grid[i][j].playerControl,0);
					if(grid[i][j].city != null)
					{
						grid[i][j].city.checkIfPort();
						grid[i][j].city.confirmControl();
					}
					// Each hex adds 100 / (width * width). Because width equals height, the total
					// reaches about 100 after the last hex.
					prog += (100f / (width * width));
					if(prog < 100)
					{
						if(prog < 10) master.battleView.addMessage(new MessageEvent(null,"Cracking Knuckles...",MessageEvent.msgType.ALERT),true);
						else if(prog < 20) master.battleView.addMessage(new MessageEvent(null,"Sculpting Teapots...",MessageEvent.msgType.ALERT),true);
						else if(prog < 30) master.battleView.addMessage(new MessageEvent(null,"Chilling Wort...",MessageEvent.msgType.ALERT),true);
						else if(prog < 40) master.battleView.addMessage(new MessageEvent(null,"Vaccuuming Cobwebs...",MessageEvent.msgType.ALERT),true);
						else if(prog < 50) master.battleView.addMessage(new MessageEvent(null,"Dredging Canals...",MessageEvent.msgType.ALERT),true);
						else if(prog < 60) master.battleView.addMessage(new MessageEvent(null,"Whipping Gerbils...",MessageEvent.msgType.ALERT),true);
						else if(prog < 70) master.battleView.addMessage(new MessageEvent(null,"Making Up Nonsense...",MessageEvent.msgType.ALERT),true);
						else if(prog < 80) master.battleView.addMessage(new MessageEvent(null,"Whittling Pipes...",MessageEvent.msgType.ALERT),true);
						else if(prog < 90) master.battleView.addMessage(new MessageEvent(null,"Pressing Trousers...",MessageEvent.msgType.ALERT),true);
						else if (prog <= 90) master.battleView.addMessage(new MessageEvent(null,"Jiggering Whatzits...",MessageEvent.msgType.ALERT),true);
						stuck = 0;
					}
				}
			}
			master.battleView.addMessage(new MessageEvent(null,"Drizzling Honey...",MessageEvent.msgType.ALERT),true);
			
			// Runs after the control reset, since its candidate list depends on each hex's control
			// totals.
			plantCapitals(myGame.players,placed);
			// Gives between gridSize and gridSize + 4 extra forests. Medium (2) gives 2 to 6.
			int targetTrees = rand.nextInt(5) + gridSize;
			while(targetTrees > 0)
			{
				Hex tree = grid[rand.nextInt(width)][rand.nextInt(height)];
				// Keeps drawing random hexes until enough land hexes without a river have been
				// forested.
				if(tree.elev == Hex.elevation.LAND && tree.hasRiver == false) { tree.addForest(); targetTrees--; }
			}
			
			
			// if we've placed capitals for all players, this was a success
			for(int i = 0; i < placed.length; i++)
			{
				if(placed[i] == false)
				{
					return false;
				}
			}
			
			return true;
			
		}
		
		

	}

	
	Random gen = new Random();
	/**
	 * Side length per map size, indexed by gridSize 0 to 4, in the same order as sizeString's
	 * labels.
	 */
	static final int[] gridSizes = {32, 40, 48, 56, 64};
	int gridSize;
	volatile Game myGame;
	ArrayList<String> usedNames;
	/**
	 * riversDone is set by the worker. done is set at the end of generateRandomLevels.
	 */
	boolean riversDone = false, done;
	
	/**
	 * size indexes gridSizes, so it must be 0 to 4. The grid starts as all water.
	 */
	public HexMap(Game theGame, int size)
	{
		myGame = theGame;
		gridSize = size;
		width = gridSizes[gridSize];
		height = gridSizes[gridSize];
		grid = new Hex[width][height];
		for(int x = 0; x < width; x++)
		{
			for(int y = 0; y < height; y++)
			{
				grid[x][y] = new Hex(x,y,width,height,this);
				grid[x][y].elev = Hex.elevation.WATER;
			}
		}
		usedNames = new ArrayList<String>();
		done = false;
	}
	
	public String sizeString()
	{
		switch(gridSize)
		{
		case 0:
			return "Tiny";
		case 1:
			return "Small";
		case 2:
			return "Medium";
		case 3:
			return "Large";
		case 4:
			return "Huge";
		}
		return "Unknown";
	}
	
	/**
	 * Scatters land at about two chances in three, then smooths with directions 2, 1 and 0 in that
	 * order. It then rolls mountains, places cities, adds forests and evens out their edges, and
	 * finally confirms control for every city.
	 */
	public void generateRandomLevels(terrainType type, Player[] players)
	{
		// sets each hex either land or water
		for(int x = 0; x < width; x++)
		{
			for(int y = 0; y < height; y++)
			{
				// A remainder of zero happens for about a third of draws, negative ones included,
				// so roughly one hex in three is water.
				if(gen.nextInt() % 3 == 0)
				{
					grid[x][y].elev = Hex.elevation.WATER;
				}
				else
				{
					grid[x][y].elev = Hex.elevation.LAND;
				}
			}
		}
		
		// smooths edges between water/land
		smoothLevels(2);
		smoothLevels(1);
		smoothLevels(0);
		

		
		// sets some of the hexes to be mountain
		for(int x = 0; x < width; x++) {
			for(int y = 0; y < height; y++) {
				// About one hex in twelve, water included, becomes a mountain. This happens before
				// cities are placed.
				if(gen.nextInt() % 12 == 0) {
					grid[x][y].elev = Hex.elevation.MTN;
				}
			}
		}
		
		// sets the cities for each player
		generateCities(players);
		
		// sets some of the other land hexes to be forest
		for(int x = 0; x < width; x++)
		{
			for(int y = 0; y < height; y++)
			{
				// Roughly one hex in five gets a forest, subject to whatever addForest itself
				// allows.
				if(gen.nextInt() % 5 == 0)
				{
					grid[x][y].addForest();
				}
			}
		}

		// check for forest edges
		for(int x = 1; x < width - 1; x++)
		{
			for(int y = 1; y < height - 1; y++)
			{
				int total_non_matches = 0;
				if(grid[x][y].hasForest != grid[x-1][y].hasForest) total_non_matches++;
				if(grid[x][y].hasForest != grid[x][y-1].hasForest) total_non_matches++;
				if(grid[x][y].hasForest != grid[x-1][y+1].hasForest) total_non_matches++;
				if(grid[x][y].hasForest != grid[x+1][y-1].hasForest) total_non_matches++;
				if(grid[x][y].hasForest != grid[x+1][y].hasForest) total_non_matches++;
				if(grid[x][y].hasForest != grid[x][y+1].hasForest) total_non_matches++;
				// A forest hex whose six neighbors all differ loses its forest. A bare hex with
				// more than three differing neighbors gains one.
				if(grid[x][y].hasForest == true && total_non_matches > 5)
					grid[x][y].hasForest = false;
				else if(grid[x][y].hasForest == false && total_non_matches > 3)
					grid[x][y].addForest();
			}
		}
		
		// add more forests
		for(int x = 0; x < width; x++)
		{
			for(int y = 0; y < height; y++)
			{
				// A second scatter at about one hex in ten, applied after the edge pass so it is
				// not smoothed away.
				if(gen.nextInt() % 10 == 0)
				{
					grid[x][y].addForest();
				}
			}
		}
		
		// init player city control
		for(Player i : players)
		{
			for(City c: i.cityList)
			{
				c.confirmControl();
			}
		}
		for(City c: myGame.neutralPlayer.cityList)
		{
			c.confirmControl();
		}
		
		done = true;
	}
	
	/**
	 * Target is continent size / (17 + gridSize), shifted by -1, 0 or 1 and raised to at least 2 +
	 * gridSize. Example: a 60-tile continent on a Tiny map gives 60 / 17 = 3. If owner is
	 * non-null, the first city in continent order goes to it.
	 */
	public void generateContinentCities(ArrayList<Hex> continent, Player owner)
	{
	    Random rand = new Random();
	    int prop = 17 + gridSize, stuck = 0; // stuck is # times gen failed
	    int targetCities = continent.size() / prop;
		
		// add small variance to the cities for this continent
		int offset = rand.nextInt() % 2;
		if(rand.nextInt() % 2 == 0) { targetCities += offset; } else { targetCities -= offset; }
		// Large maps lose one city, but the floor below still applies afterwards.
		if(gridSize == 3) targetCities--;

		if(targetCities < 2 + gridSize)
		    targetCities = 2 + gridSize;
		while(targetCities > 0 && continent.size() > 0)
		{
		    Hex target = continent.get(rand.nextInt(continent.size()));
		    if(target.city == null)
		    {
			 	// Each of the target's neighbors has its own neighbors appended, so the list
			 	// covers two rings, with duplicates. A hex with fewer than six neighbors, a city
			 	// anywhere in the rings, or a ring list of ten or fewer entries rules the site
			 	// out.
			 	ArrayList<Hex> adjacent = target.getNeighbors();
			 	// if there's room for a city here..
				boolean clearNeighbors = true;
				for(int k = 0; k < target.getNeighbors().size(); k++) {
					if (adjacent.size() < 6) clearNeighbors = false;
					adjacent.addAll(adjacent.get(k).getNeighbors());
				}
				for(int k = 0; k < adjacent.size(); k++) {
					if (adjacent.get(k).city != null || adjacent.size() <= 10) clearNeighbors = false;
				}
				if(clearNeighbors)
				{
					// Redraws up to 50 times for an unused name. After that it falls back to
					// prefixes: name X becomes "New X", then "Nova X" (substring(4) strips "New
					// "), then "True X" (substring(5) strips "Nova ").
					int nameIndex = gen.nextInt(DataAssets.numNames);
					String tempName = DataAssets.cityNames[nameIndex];
					int i = 0;
					while(i < 50 && usedNames.contains(tempName)) { tempName = DataAssets.cityNames[gen.nextInt(DataAssets.numNames)]; i++; }
					if(usedNames.contains(tempName))
					{
						tempName = "New " + tempName;
						if(usedNames.contains(tempName))
						{
							tempName = "Nova " + tempName.substring(4);
							if(usedNames.contains(tempName))
							{
								tempName = "True " + tempName.substring(5);
							}
						}
					}
					usedNames.add(tempName);
					target.city = new City(target,tempName);
					// A city hex is always made plain land, even if it was a mountain, and starts
					// out neutral.
					target.elev = Hex.elevation.LAND;
					target.city.changeFaction(myGame.neutralPlayer, false);
					targetCities--;
					stuck = 0;
				}
				else stuck++;
			 	
		    }
		    else stuck++;

		    // give up on one city after too many failed attempts
		    if(stuck > 200) { targetCities--; stuck = 0; }
		}

		//give ownership to p with entry to land
		if(owner == null) return;
		for(int i = 0; i < continent.size(); i++)
		{
			// Only the first city found is handed over; the rest stay neutral.
			if(continent.get(i).city != null) { continent.get(i).city.changeFaction(owner, false); break; }
		}
	}
	
	/**
	 * Candidates are hexes in the outer band of the map with a control total of at least 2. Each
	 * player in turn gets a random candidate that holds a city. Neighbors of that capital,
	 * candidates with active control, and hexes closer than 1.5 * width / players are then removed
	 * before the next player picks.
	 */
	public void plantCapitals(Player[] players, boolean[] placed)
	{
		Random rand = new Random();
		ArrayList<Hex> allowed = new ArrayList<Hex>();
		
		// get controlled hexes outside the central third of the map
		for(int x = 0; x < width; x++) {
			for(int y = 0; y < height; y++) {
				// On a 32 map, width / 3 is 10 and 2 * width / 3 is 21, so a hex qualifies when
				// any coordinate is at most 10 or at least 21.
				if((x <= width / 3 || x >= 2 * width /3 || y <= height / 3 || y >= 2 * height / 3) &&
						grid[x][y].totalControl() >= 2) {
					allowed.add(grid[x][y]);
				}
			}
		}
		
		for(int p = 0; p < players.length; p++) {
			// place a capital here
			Hex target = null;
			// Only a candidate with a city can take the capital. With none left this player gets
			// none, and makeIt tries another map.
			for(int i = allowed.size() - 1; i >= 0; i--)
				if(allowed.get(i).city == null) allowed.remove(i);
			// Returning early leaves the later players' placed flags false, which makes makeIt
			// report failure.
			if(allowed.isEmpty()) return;
			target = allowed.get(rand.nextInt(allowed.size()));
			target.city.changeFaction(players[p], false);
			myGame.capitals[p].add(target.city);
			placed[p] = true;
			allowed.remove(target);
			
			// rule out any hex too close to this one
			if(p < players.length - 1)
			{
				allowed.removeAll(target.getNeighbors());
				
				for(int i = allowed.size() - 1; i >= 0; i--)
				{
					if(i < allowed.size())
						if(allowed.get(i).activeControl() > 0) allowed.remove(i);
				}
				// Example: a width of 32 with 4 players gives 48 / 4 = 12.
				int minDistance = (int) ((1.5f * (float) width) / players.length);
				for(int x = 0; x < width - 1; x++) {
					for(int y = 0; y < height - 1; y++) {
						if(grid[x][y].getDirectDistance(target) < minDistance) allowed.remove(grid[x][y]);
					}
				}
			}
		}
	}
	
	/**
	 * First places (width + height) / 8 neutral cities in each quadrant: 8 per quadrant on a 32
	 * map. It then gives each player one neutral city, removing candidates that are too close to
	 * any city already given out. A quadrant's loop ends only once it has taken its full count.
	 */
	public void generateCities(Player[] players)
	{
		boolean[] placed = new boolean[players.length];
		
		// split into four quadrants, to ensure an even spread
		for(int i = 0; i <= width / 2; i += width /2)
		{
			for(int j = 0; j <= height / 2; j += height /2)
			{
				for(int totalCities = (width + height) / 8; totalCities > 0; )
				{
					// The offset is 0 to width/2 - 1 within the quadrant starting at i.
					int randX = i + Math.abs(gen.nextInt()) % (width / 2);
					int randY = j + Math.abs(gen.nextInt()) % (height / 2);

					// if this is land, make it a city
					if(grid[randX][randY].elev == Hex.elevation.LAND && grid[randX][randY].city == null)
					{
						//confirm this hex has room for a new city
						ArrayList<Hex> adjacent = grid[randX][randY].getNeighbors();
						boolean clearNeighbors = true;
						for(int k = 0; k < adjacent.size(); k++)
						{
							// Only interior hexes with exactly six neighbors, none of them holding
							// a city, are accepted.
							if (adjacent.get(k).city != null || adjacent.size() != 6) clearNeighbors = false;
						}

						//if there's room for a city here, do that
						if(clearNeighbors)
						{
							int nameIndex = gen.nextInt(DataAssets.numNames);
							String tempName = DataAssets.cityNames[nameIndex];
							int f = 0;
							while(f < 50 && usedNames.contains(tempName)) { tempName = DataAssets.cityNames[gen.nextInt(DataAssets.numNames)]; f++; }
							if(usedNames.contains(tempName))
							{
								tempName = "New " + tempName;
								if(usedNames.contains(tempName))
								{
									tempName = "Nova " + tempName.substring(4);
									if(usedNames.contains(tempName))
									{
										tempName = "True " + tempName.substring(5);
									}
								}
							}
							usedNames.add(tempName);
							grid[randX][randY].city = new City(grid[randX][randY],tempName);
							grid[randX][randY].city.changeFaction(myGame.neutralPlayer, false);
							totalCities--;
						}
					}
				}
			}
		}
		
		ArrayList<Hex> allowed = new ArrayList<Hex>();
		// Candidates are the locations of whatever is in the neutral player's city list after the
		// quadrant pass.
		for(City c : myGame.neutralPlayer.cityList) {allowed.add(c.location); }
		
		// place one city for each player
		City target = null;
		for(int p = 0; p < players.length; p++) {
			target = allowed.get(gen.nextInt(allowed.size())).city;
			target.changeFaction(players[p], false);
			
			// remove any cities that are too close
			for(int i = allowed.size() - 1; i >= 0; i--)
			{
				if(i < allowed.size())
					for(int j = 0; j <= p; j++) {
						// Compares each remaining candidate against the first city of every player
						// placed so far. Candidates closer than 6 + gridSize are removed: distance
						// under 8 on a Medium map.
						if(players[j].cityList.get(0).location.getDirectDistance(allowed.get(i)) < 6 + gridSize) allowed.remove(i);
				}
			}
		}
	}
	
	/**
	 * Runs a random walk over the continent's land. Each land hex it reaches for the first time
	 * gets a forest, until about a fifth of the continent (size / 5, minus 0 or 1) is forested.
	 */
	public void growForests(ArrayList<Hex> continent)
	{
		Random rand = new Random();
		Hex seed = null;
		ArrayList<Hex> used = new ArrayList<Hex> ();
		do seed = continent.get(rand.nextInt(continent.size()));
		while (seed.elev != Hex.elevation.LAND);
		int target = continent.size() / 5;
		target -= rand.nextInt(2);
		while(target > 0)
		{
			if(!used.contains(seed) && seed.elev == Hex.elevation.LAND)
			{
				used.add(seed);
				seed.addForest();
				target--;
			}
			// The walk steps only onto land neighbors, redrawing until it finds one.
			do seed = seed.getNeighbors().get(rand.nextInt(seed.getNeighbors().size()));
			while(seed.elev != Hex.elevation.LAND);
		}
	}

	public boolean growRivers()
	{
		Random rand = new Random();
		ArrayList<Hex> used = new ArrayList<Hex>();
		int targetRivers = 5;
		// NORMAL or WET: 4 + gridSize + a draw from 0 to 3 * gridSize, so a Medium map gets 6 to
		// 12 rivers. DRY: nextInt(1) is always 0, giving 2 + gridSize. Huge maps get one fewer.
		if(myClimate == terrainType.NORMAL || myClimate == terrainType.WET) targetRivers = 4 + rand.nextInt((gridSize * 3) + 1) + gridSize;
		else if(myClimate == terrainType.DRY) targetRivers = 2 + gridSize + rand.nextInt(1);
		if(gridSize > 3) targetRivers--;
		
		while(targetRivers > 0)
		{
			Hex spring = null;
			boolean valid = false;
			do {
				spring = grid[rand.nextInt(width)][rand.nextInt(height)];
			} while ((spring.elev == Hex.elevation.WATER || used.contains(spring)) || spring.city != null);
			ArrayList<Hex> neighbors = spring.getNeighbors();
			// The spring is kept only if no neighbor is water and at least one neighbor is land.
			for(Hex i : neighbors)
			{
				if(i.elev == Hex.elevation.LAND) valid = true;
				if(i.elev == Hex.elevation.WATER) { valid = false; break; }
			}
			if(valid == false) continue;
			// used is shared across rivers, so each new river avoids earlier rivers and the hexes
			// they ruled out.
			ArrayList<Hex> stream = flowRiver(spring,used);
			if(stream == null || stream.isEmpty()) continue;
			spring.addRiver();
			for(Hex i : stream)
			{
				i.addRiver();
				
			}
			targetRivers--;
		}
		return true;
	}
	
	/**
	 * Walks from the spring one random neighbor at a time, adding each hex to both stream and
	 * forbidden. Mountains and cities next to the path are forbidden. The walk returns as soon as
	 * any neighbor is water, or when every neighbor is forbidden.
	 */
	public ArrayList<Hex> flowRiver(Hex spring, ArrayList<Hex> forbidden)
	{
		Random rand = new Random();
		ArrayList<Hex> stream = new ArrayList<Hex>();
		Hex point = spring;
		
		while(true)
		{
			if(point.elev == Hex.elevation.WATER) break;
			stream.add(point);
			forbidden.add(point);
			ArrayList<Hex> neighbors = point.getNeighbors();
			for(Hex j : neighbors)
			{
				if(j.elev == Hex.elevation.MTN || j.city != null) forbidden.add(j);
				if(j.elev == Hex.elevation.WATER) return stream;
			}
			if(forbidden.containsAll(neighbors)) return stream;
			Hex next;
			// At least one neighbor is allowed, because of the containsAll check just before.
			do { next = neighbors.get(rand.nextInt(neighbors.size())); }
			while(forbidden.contains(next));
			
			// disallow super tight turns
			if(point.x == next.x && point.y == next.y - 1)
			{
				// For each step direction, two hexes flanking the current point are forbidden, so
				// the river cannot curl straight back beside itself. Example: a step from (x, y)
				// to (x, y + 1) forbids (x - 1, y + 1) and (x + 1, y).
				if(point.x > 0 && point.y < height - 1)
				forbidden.add(grid[point.x - 1][point.y + 1]);
				if(point.x < width - 1)
				forbidden.add(grid[point.x + 1][point.y]);
			}
			else if(point.x == next.x && point.y == next.y + 1)
			{
				if(point.x > 0)
				forbidden.add(grid[point.x - 1][point.y]);
				if(point.x < width - 1 && point.y > 0)
				forbidden.add(grid[point.x + 1][point.y - 1]);
			}
			if(point.x == next.x - 1 && point.y == next.y + 1)
			{
				if(point.y > 0)
				forbidden.add(grid[point.x][point.y - 1]);
				if(point.x < width - 1)
				forbidden.add(grid[point.x + 1][point.y]);
			}
			else if(point.x == next.x + 1 && point.y == next.y - 1)
			{
				if(point.x > 0)
				forbidden.add(grid[point.x - 1][point.y]);
				if(point.y < height - 1)
				forbidden.add(grid[point.x][point.y + 1]);			
			}
			else if(point.x == next.x + 1 && point.y == next.y)
			{
				if(point.x > 0 && point.y < height - 1)
				forbidden.add(grid[point.x - 1][point.y + 1]);
				if(point.y > 0)
				forbidden.add(grid[point.x][point.y - 1]);			
			}
			else if(point.x == next.x - 1 && point.y == next.y)
			{
				if(point.x < width - 1 && point.y > 0)
				forbidden.add(grid[point.x + 1][point.y - 1]);			
				if(point.y < height - 1)
				forbidden.add(grid[point.x][point.y + 1]);
			}
			point = next;
		}
		forbidden.addAll(point.getNeighbors());
		return stream;
	}

	/**
	 * Hexes are updated in place, so later hexes in the same pass see earlier flips. Direction 0
	 * keeps land more readily: land flips with more than four differing neighbors, water with more
	 * than three. Direction 1 reverses those thresholds. Direction 2 grows uniform patches instead
	 * of eroding them.
	 */
	public void smoothLevels(int direction)
	{
		 if(direction == 0)
		 {
			 for(int x = 1; x < width - 1; x++)
			 {
				 for(int y = 1; y < height - 1; y++)
				 {
					 int total_non_matches = 0;
					 if(grid[x][y].elev != grid[x-1][y].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x][y-1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x-1][y+1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x+1][y-1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x+1][y].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x][y+1].elev) total_non_matches++;
					 if((grid[x][y].elev == Hex.elevation.LAND && total_non_matches > 4)
					 || (grid[x][y].elev == Hex.elevation.WATER && total_non_matches > 3))
						 grid[x][y].swapElev();
				 }
			 }
		 } else if(direction == 1)
		 {
			 for(int x = 1; x < width - 1; x++)
			 {
				 for(int y = 1; y < height - 1; y++)
				 {
					 int total_non_matches = 0;
					 if(grid[x][y].elev != grid[x-1][y].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x][y-1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x-1][y+1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x+1][y-1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x+1][y].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x][y+1].elev) total_non_matches++;
					 if((grid[x][y].elev == Hex.elevation.LAND && total_non_matches > 3)
					 || (grid[x][y].elev == Hex.elevation.WATER && total_non_matches > 4))
						 grid[x][y].swapElev();
				 }
			 }
		 }
		 else if(direction == 2)
		 {
			 for(int x = 1; x < width - 1; x++)
			 {
				 for(int y = 1; y < height - 1; y++)
				 {
					 int total_non_matches = 0;
					 if(grid[x][y].elev != grid[x-1][y].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x][y-1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x-1][y+1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x+1][y-1].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x+1][y].elev) total_non_matches++;
					 if(grid[x][y].elev != grid[x][y+1].elev) total_non_matches++;
					 // A hex that differs from at most one neighbor, on about half the draws,
					 // swaps its differing neighbors to match itself.
					 if(total_non_matches < 2 && gen.nextInt() % 2 == 0)
					 {
						 if(grid[x][y].elev != grid[x-1][y].elev) grid[x-1][y].swapElev();
						 if(grid[x][y].elev != grid[x][y-1].elev) grid[x][y-1].swapElev();
						 if(grid[x][y].elev != grid[x-1][y+1].elev) grid[x-1][y+1].swapElev();
						 if(grid[x][y].elev != grid[x+1][y-1].elev) grid[x+1][y-1].swapElev();
						 if(grid[x][y].elev != grid[x+1][y].elev) grid[x+1][y].swapElev();
						 if(grid[x][y].elev != grid[x][y+1].elev) grid[x][y+1].swapElev();
					 }
				 }
			 }
		 }
	}	
}

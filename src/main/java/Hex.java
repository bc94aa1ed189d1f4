/*
 * Models one cell of a hex map in axial coordinates (x, y). It holds terrain, an optional city and
 * structure, a stack of units and per-player control counts, plus a back-reference to its HexMap.
 * Adjacency, neighbours and distance all follow the same six offsets: (±1, 0), (0, ±1), (+1, −1)
 * and (−1, +1). Forest and river are kept mutually exclusive and are only placed on LAND without a
 * city, while setIcon and propagateWind set the blowing value. The icon fields are transient, so
 * they are null after deserialization.
 */
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.ImageIcon;

public class Hex implements Serializable {

	private static final long serialVersionUID = 5203089161666096605L;
	int x, y;
	int screenX, screenY;
	int size;
	int heurScore;
	int traveledScore;
	int distScore;
	Hex pfindParent;
	transient ImageIcon icon;
	transient BufferedImage iconSource;
	volatile HexMap overMap;
	elevation elev;
	/**
	 * Seven slots; totalControl sums all of them and activeControl all but the last.
	 */
	int[] playerControl;
	ArrayList<CustomUnit> unitList;
	City city;
	boolean hasRiver;
	boolean hasForest;
	/**
	 * Starts at -1 from the constructor; setIcon sets 0..3 and propagateWind sets 1.
	 */
	int blowing;
	int alertAnim;
	CustomUnit structure;
	
	enum elevation{
		LAND, WATER, MTN
	}
	
	/**
	 * The river is cleared even when the forest is refused, so a water, mountain or city hex loses
	 * its river too.
	 */
	void addForest(){
		if(elev == elevation.LAND && city == null){
			hasForest = true;
		}
		hasRiver = false;
	}
	
	void addRiver(){
		if(elev == elevation.LAND && city == null){
			hasRiver = true;
		}
		hasForest = false;
	}
	
	/**
	 * E.g. (2,3) and (3,2): dx -1, dy 1, sum 0, so adjacent; (2,3) and (3,4): sum -2, so not. This
	 * matches the offsets getNeighbors uses.
	 */
	boolean isAdjacent(Hex otherHex){
		if(isSame(otherHex)) return false;
		if(Math.abs(x-otherHex.x) > 1) return false;
		else if(Math.abs(y-otherHex.y) > 1) return false;
		else if(Math.abs((x-otherHex.x)+(y-otherHex.y)) > 1) return false;
		return true;
	}
	boolean isSame(Hex otherHex){
		if(otherHex == null) return false;
		if(x == otherHex.x && y == otherHex.y) return true;
		else return false;
	}
	
	public void setPixelCenter(int xcoord, int ycoord){
		screenX = xcoord; screenY = ycoord;
	}
	
	public Hex(int xcoord, int ycoord, int width, int height, HexMap grid){
		x = xcoord; y = ycoord;
		unitList = new ArrayList<CustomUnit>();
		city = null;
		overMap = grid;
		icon = new ImageIcon();
		blowing = -1;
		playerControl = new int[7];
	}

	
	/**
	 * Only LAND and WATER swap; a MTN hex keeps its elevation but still loses forest and river,
	 * and setIcon runs even when a city blocks the change.
	 */
	public void swapElev(){
		if(city == null){
			if(elev == elevation.WATER) elev = elevation.LAND;
			else if(elev == elevation.LAND) elev = elevation.WATER;
			hasForest = false;
			hasRiver = false;
		}
		setIcon();
	}
	
	/**
	 * Joins "vt", a terrain letter, "c" plus the city's factionID or -1, "u" plus a unit balance,
	 * and "d" plus the game's day. Units whose owner's teamID equals myID count -1 and all others
	 * +1, e.g. land, no city, two friendly and one hostile unit on day 5 gives "vtLc-1u-1d5".
	 */
	public String getVisionString(int myID){
		String hexString = "v";
		hexString += "t";
		if(elev == elevation.LAND) hexString += "L";
		else if(elev == elevation.WATER) hexString += "W";
		else if(elev == elevation.MTN) hexString += "M";
		hexString += "c";
		if(city == null) hexString += "-1"; //just the owner
		else hexString += city.factionID;
		hexString += "u";
		int totalStr = 0;
		if(!unitList.isEmpty()){
			for(int i = 0; i < unitList.size(); i++){
				if(unitList.get(i).owner.teamID == myID)
					totalStr--;
				else totalStr++;
			}
		}
		hexString += totalStr;
		hexString += "d";
		hexString += overMap.myGame.days;
		return hexString;
	}
	
	/**
	 * Hex distance: when dx and dy share a sign it is |dx+dy|, otherwise the larger magnitude.
	 * E.g. dx 2, dy 1 gives 3; dx 2, dy -1 gives 2.
	 */
	int getDirectDistance(Hex other){
		int dist = 0;
		if(isAdjacent(other)) dist = 1;
		int dx = x-other.x;
		int dy = y-other.y;
		if((dx >= 0 && dy >= 0) || (dx <=0 && dy <= 0)) dist = Math.abs(dx+dy);
		else dist = Math.max(Math.abs(dx), Math.abs(dy));
		return dist;
	}
	/**
	 * Euclidean distance between pixel centres, truncated to an int; (0,0) to (3,4) gives 5.
	 */
	int distOnScreen(Hex end){
		int distance = 0;
		distance = (int)Math.sqrt(Math.pow(screenX - end.screenX,  2) + Math.pow(screenY - end.screenY, 2));
		return distance;
	}
	
	/**
	 * Only b is bounds-checked; an out-of-range a throws from unitList.get.
	 */
	public void swapUnitsInStack(int a, int b, boolean net){
		if(a == b) return;
		if(b >= unitList.size() || b < 0) return;
		CustomUnit temp = unitList.get(b);
		unitList.set(b, unitList.get(a));
		unitList.set(a, temp);
	}
	
	/**
	 * Returns up to six hexes, fewer on the map edge, since each offset is checked against width
	 * and height.
	 */
	public ArrayList<Hex> getNeighbors(){
		ArrayList<Hex> neighbors = new ArrayList<Hex>();
		if(x > 0){
			neighbors.add(overMap.grid[x-1][y]);
			if(y < overMap.height - 1) neighbors.add(overMap.grid[x-1][y+1]);
		}
		if(x < overMap.width - 1){
			neighbors.add(overMap.grid[x+1][y]);
			if(y > 0) neighbors.add(overMap.grid[x+1][y-1]);
		}
		if(y > 0) neighbors.add(overMap.grid[x][y-1]);
		if(y < overMap.height - 1) neighbors.add(overMap.grid[x][y+1]);
		return neighbors;
	}
	
	public String toString(){
		return x+", "+y;
	}
	
	/**
	 * Other terrain keeps whatever blowing value it already has.
	 */
	public void setIcon(){
		if(elev == elevation.WATER){
			blowing = overMap.gen.nextInt(4);
		}else if(elev == elevation.LAND){
			if(hasRiver) blowing = overMap.gen.nextInt(4);
		}
	}
	
	int totalControl(){
		int sum = 0;
		for(int i = 0; i < playerControl.length; i++){
			sum += playerControl[i];
		}
		return sum;
	}
	
	int activeControl(){
		int sum = 0;
		for(int i = 0; i < playerControl.length-1; i++){
			sum += playerControl[i];
		}
		return sum;
	}
	
	/**
	 * The +x and +y neighbours each independently have a one-in-two chance of being set to 1, if
	 * they exist and are not water.
	 */
	void propagateWind(){
		Random rand = new Random();
		if(x < overMap.width-1 && rand.nextInt(2) == 1 && overMap.grid[x+1][y].elev != elevation.WATER){ 
			overMap.grid[x+1][y].blowing = 1;
		}
		if(y < overMap.height-1 && rand.nextInt(2) == 1 && overMap.grid[x][y+1].elev != elevation.WATER){
			overMap.grid[x][y+1].blowing = 1;
		}
	}
}

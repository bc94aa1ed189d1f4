import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Loads game text and unit data from files under the working directory into static fields, so
 * every reader sees the most recent load.
 */
public class DataAssets
{
	public static String[] cityNames;
	public static int numNames;
	
	public static String[] hints;
	public static int numHints;
	
	public static CustomUnit[][] unitTypes;
	public static int[] numTypes;
	public static int[] numSea;//how many unit types of each set can only travel on sea
	
	
	public static void loadHints()
	{
		BufferedReader source;
		
		try
		{
			source = new BufferedReader(new FileReader(System.getProperty("user.dir") + "/data/hints.txt"));
			// The first line of the file is the count of hint lines. If the file has fewer lines,
			// readLine returns null and the hint shows the text "null".
			numHints = Integer.parseInt(source.readLine());
			hints = new String[numHints];
			
			for(int i = 0; i < numHints; i++)
				hints[i] = "<html><center>" + source.readLine() + "</html>";
			source.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * The unitTypes and numTypes rows run one per player plus a last, neutral row. For 2 players
	 * there are 3 rows, and row 2 holds every unit from rows 0 and 1.
	 */
	public static void loadAssets(Player[] players)
	{
		
		//load city names and the unit types of every player's set, plus a combined neutral set
		
		int numP = players.length + 1;
		numTypes = new int[numP];
		numSea = new int[numP];
		
		BufferedReader source;
		
		try
		{
			source = new BufferedReader(new FileReader(System.getProperty("user.dir") + "/data/cities.txt"));
			numNames = Integer.parseInt(source.readLine());
			cityNames = new String[numNames];
			for(int i = 0; i < numNames; i++)
				cityNames[i] = source.readLine();
			source.close();
			
			
			
			unitTypes = new CustomUnit[numP][];
			int totalUnits = 0;
			for(int p = 0; p < numP - 1; p++)
			{
				//how many unique units are there in players[p]'s set?
				numTypes[p] = (new File(System.getProperty("user.dir") + "/data/Units/" + players[p].unitSet + "/")).listFiles(new FilenameFilter(){//count *.unt files
				      public boolean accept(File dir, String name) 
				      {	return name.toLowerCase().endsWith(".unt");}}).length;
				
				unitTypes[p] = new CustomUnit[numTypes[p]];
				
				
				for(int i = 0; i < numTypes[p]; i++)
				{
					//load each unit type of players[p]'s set
					source = new BufferedReader(new FileReader(System.getProperty("user.dir") + "/data/Units/" + players[p].unitSet + "/" + i + ".unt"));
					unitTypes[p][i] = new CustomUnit(source);
					unitTypes[p][i].type_index = i;
					totalUnits++;
					
				}
				
				//find out how many units can only travel on sea
				numSea[p] = 0;
				for(int i = 0; i < numTypes[p]; i++)
					if(unitTypes[p][i].traversable[CustomUnit.SEA] && !unitTypes[p][i].traversable[CustomUnit.LAND]) numSea[p]++;
				
				
			}
			
			numTypes[numP - 1] = totalUnits;
			unitTypes[numP - 1] = new CustomUnit[totalUnits];
			totalUnits = 0;
			
			
			for(int i = 0; i < numP - 1; i++)
			{
				for(int j = 0; j < numTypes[i]; j++)
				{
					//fill neutral set with elements from all units sets
					source = new BufferedReader(new FileReader(System.getProperty("user.dir") + "/data/Units/" + players[i].unitSet + "/" + j + ".unt"));
					unitTypes[numP - 1][j + totalUnits] = new CustomUnit(source);
					// type_index in the neutral set is the position in the combined array. With
					// players holding 4 and 3 types, the second player's unit 0 gets index 4.
					unitTypes[numP - 1][j + totalUnits].type_index = j + totalUnits;
				}
				totalUnits += numTypes[i];
			}
			
			//weaken the neutral set and count its sea-only units
			numSea[numP - 1] = 0;
			for(int i = 0; i < numTypes[numP - 1]; i++)
			{
				CustomUnit unit = unitTypes[numP - 1][i];
				unit.buildTime *= 3.5f;
				unitTypes[numP - 1][i].can_capture = false; //you are not allowed to capture a City with the neutral player's units
				for(int j = 0; j < 2; j++)
				{
					for(int k = 0; k < 3; k++)
					{
						// Subtracting a flat 25 can push a stat below zero, because no floor is
						// applied.
						unitTypes[numP - 1][i].base_defense[j][k] -= 25;
						unitTypes[numP - 1][i].base_attack[j][k] -= 25;
					}
				}
				
				if(unitTypes[numP - 1][i].maxSpd > 6) unitTypes[numP - 1][i].maxSpd = 6;
				
				if(unitTypes[numP - 1][i].traversable[CustomUnit.SEA] && !unitTypes[numP - 1][i].traversable[CustomUnit.LAND]) numSea[numP - 1]++;
			}
			
			
			
			
		} catch (IOException e)
		{
			// Any read failure only shows a dialog, so the arrays may be left partly filled.
			JOptionPane.showMessageDialog(null,"Error loading Data assets: " + e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			System.out.println(e.getMessage());
		}	
		
	}
	
	

}

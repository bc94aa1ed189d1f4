/*
 * Decodes and applies the line messages that the two sides of a networked two-player game
 * exchange. processMessageServer runs on the host for lines from the client, and
 * processMessageClient runs on the client for lines from the host; both dispatch on the character
 * after the opening bracket of a "[X]payload" line. Game actions name a unit or city by faction,
 * list index or map coordinates, map the faction to players[0] or players[1] through the swap
 * option, and replay the action on the local game. Lobby traffic rides under 'n' with a
 * sub-command letter, and fullUpdate builds the unit listing both sides compare on 'U' to spot
 * de-sync. Unit sets travel by sendFile on the host, paired with the client's 'p' and 'T'
 * handlers, where a header line is followed by raw file bytes on the same socket stream.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.JOptionPane;

/**
 * Has only static members, so its handlers work entirely through the MainProgram passed in and the
 * static readyFlag.
 */
public abstract class NetMessage 
{
	/**
	 * Cleared by sendFile before each file header and set when the host gets a lobby 'x' command,
	 * which the client sends after storing a file; no method in this class reads it.
	 */
	static boolean readyFlag = false;
	/**
	 * The classes a game sent by the host holds: the game's own and the JDK types of their fields.
	 * A stream naming any other class is refused.
	 */
	static final ObjectInputFilter gameClasses = ObjectInputFilter.Config.createFilter("Game;Game$gameMode;HexMap;HexMap$terrainType;Hex;Hex$elevation;"
			+ "Player;AI;City;CustomUnit;Owned_Type;Order;Order$orderType;SingleGameOptions;java.lang.Object;java.lang.String;java.lang.Enum;"
			+ "java.lang.Integer;java.lang.Number;java.util.ArrayList;java.util.Random;java.awt.Color;javax.swing.ImageIcon;!*");
	/**
	 * Applies one line sent by the client on the host. Where a case carries a faction, 0 maps to
	 * players[0] and 1 to players[1] unless myOptions.swap is set, which exchanges them. Any other
	 * value leaves the owner null, and the later unit lookup then throws out of this method. Cases
	 * that touch myGame expect a game to be running.
	 */
	static void processMessageServer(String input, MainProgram master) throws IOException
	{
		// The case letter sits at index 1 of the bracketed header, so a line shorter than two
		// characters throws here.
		char prefix = input.charAt(1);
		
		// confirmConnect runs for every line before dispatch, including lines no case handles.
		master.confirmConnect();
		
		// Drops the three-character "[X]" header, so "[m]0,4,7,9" leaves "0,4,7,9"; a line of
		// exactly three characters keeps its header as input.
		if (input.length() > 3) input = input.substring(3);
		
		switch (prefix)
		{
			case 'U'://UPDATE GAME STATE
				// Builds the local listing the same way the client built the one it sent and drops
				// its "[U]" header, so the two strings can be compared directly; the comparison
				// ignores case.
				String state = fullUpdate(master).substring(3);
				// A payload of three characters or fewer, including a bare "[U]" that kept its
				// header, counts as an empty listing, which matches only when neither player has
				// units.
				if (input.length() <= 3) input = "";
				if (!state.equalsIgnoreCase(input))
				{	
					System.out.println("DE-SYNC DETECTED!");
					// Prints both listings once, at the first differing position; when the local
					// listing is a strict prefix of the received one, the loop finds no difference
					// and only the warning above is printed.
					for (int i = 0; i < state.length(); i ++)
					{
						if (i >= input.length() || state.charAt(i) != input.charAt(i))
						{
							System.out.println("Server: " + state);
							System.out.println("Client: " + input);								
							break;
						}
					}
				}
				else master.battleView.addMessage("Sync OK.");
				break;
			
			case 'n':
				// Without an open lobby window only the nickname command is handled, since it can
				// also rename a player in a running game.
				if (input.charAt(0) != 'n' && master.netWin == null) break;
				// A nickname from the client always names P2, players[1]; the battle message is
				// written before the name changes, so it still shows the old one.
				if (input.charAt(0) == 'n')
				{
					//Process change of nickname by this player
					if (master.netWin != null) master.netWin.pName[1].setText(input.substring(1));
					if (master.myGame != null) 
					{
						master.battleView.addMessage("P2 (" + master.myGame.players[1].name + ") is now known as " + input.substring(1));
						master.myGame.players[1].name = input.substring(1);
					}	
				}
				else if (input.charAt(0) == 'r')
				{
					//Process player ready state: it locks or unlocks the host's own P1; the client's P2 stays locked here
					master.netWin.btnOK.setEnabled(!master.netWin.btnOK.isEnabled());
					
					// With j running only to 0, each line flips the current enabled state, so a
					// second 'r' restores it; the controls end up right only if they started in
					// the matching state.
					for (int j = 0; j < 1; j ++)
					{
						master.netWin.pSetCombo[j].setEnabled(!master.netWin.pSetCombo[j].isEnabled());
						master.netWin.buildBonusBox[j].setEnabled(!master.netWin.buildBonusBox[j].isEnabled());
						master.netWin.buildMalusBox[j].setEnabled(!master.netWin.buildMalusBox[j].isEnabled());
						master.netWin.atkBonusBox[j].setEnabled(!master.netWin.atkBonusBox[j].isEnabled());
						master.netWin.atkMalusBox[j].setEnabled(!master.netWin.atkMalusBox[j].isEnabled());
						master.netWin.strBonusBox[j].setEnabled(!master.netWin.strBonusBox[j].isEnabled());
						master.netWin.strMalusBox[j].setEnabled(!master.netWin.strMalusBox[j].isEnabled());
						master.netWin.powBonusBox[j].setEnabled(!master.netWin.powBonusBox[j].isEnabled());
						master.netWin.powMalusBox[j].setEnabled(!master.netWin.powMalusBox[j].isEnabled());
						master.netWin.spdBonusBox[j].setEnabled(!master.netWin.spdBonusBox[j].isEnabled());
						master.netWin.spdMalusBox[j].setEnabled(!master.netWin.spdMalusBox[j].isEnabled());
					}
					// The map settings flip together with P1's controls.
					master.netWin.sizeCombo.setEnabled(!master.netWin.sizeCombo.isEnabled());
					master.netWin.climateCombo.setEnabled(!master.netWin.climateCombo.isEnabled());
					master.netWin.randomStart.setEnabled(!master.netWin.randomStart.isEnabled());
				}
				else if (input.charAt(0) == 'S')
				{
					//Process player set change
					if (Integer.parseInt(input.substring(1,2)) == 2)
					{
						// For "S23" the digit at index 1 names the player (2) and the rest the set
						// index (3); only player 2's list is updated, and only when the index
						// differs from the current selection.
						if (Integer.parseInt(input.substring(2)) != master.netWin.pSetCombo[1].getSelectedIndex())
						{
							master.netWin.pSetCombo[1].setSelectedIndex(Integer.parseInt(input.substring(2)));
						}
					}
				}
				else if (input.charAt(0) == 'C')
				{
					//If is 'close netlobby' command, close lobby
					master.netWin.dispose();
				}
				else if (input.charAt(0) == 'o') 
				{
					// For "o110" the digit at index 1 is the player index (1) and the rest is the
					// option code (10), which toggles strBonusBox[1].
					int PID = Integer.parseInt(input.substring(1).substring(0,1));
					int code = Integer.parseInt(input.substring(2));
					
					// The tens digit picks the stat (0 build, 1 strength, 2 speed, 3 power, 4
					// attacks) and the units digit the box, 0 for bonus and 1 for malus; any other
					// code toggles nothing.
					switch (code)
					{
					case 0:
						master.netWin.buildBonusBox[PID].setSelected(!master.netWin.buildBonusBox[PID].isSelected());
						break;
					case 1:
						master.netWin.buildMalusBox[PID].setSelected(!master.netWin.buildMalusBox[PID].isSelected());
						break;
					case 10:
						master.netWin.strBonusBox[PID].setSelected(!master.netWin.strBonusBox[PID].isSelected());
						break;
					case 11:
						master.netWin.strMalusBox[PID].setSelected(!master.netWin.strMalusBox[PID].isSelected());
						break;
					case 20:
						master.netWin.spdBonusBox[PID].setSelected(!master.netWin.spdBonusBox[PID].isSelected());
						break;
					case 21:
						master.netWin.spdMalusBox[PID].setSelected(!master.netWin.spdMalusBox[PID].isSelected());
						break;
					case 30:
						master.netWin.powBonusBox[PID].setSelected(!master.netWin.powBonusBox[PID].isSelected());
						break;
					case 31:
						master.netWin.powMalusBox[PID].setSelected(!master.netWin.powMalusBox[PID].isSelected());
						break;
					case 40:
						master.netWin.atkBonusBox[PID].setSelected(!master.netWin.atkBonusBox[PID].isSelected());
						break;
					case 41:
						master.netWin.atkMalusBox[PID].setSelected(!master.netWin.atkMalusBox[PID].isSelected());
						break;
					}
					// untickOpposite runs for every code after the toggle, so it sees the box's
					// new state.
					master.netWin.untickOpposite(PID, code);
				}
				else if (input.charAt(0) == 'k')
				{
					// The client's sums arrive as one string after 'k'. They are compared,
					// ignoring case, with the local map sums joined, a '*' separator, and the
					// local set sums joined.
					String clientSum = input.substring(1);
					String localSum = "";
					
					for (String mapSum : master.netWin.mapSums) localSum += mapSum;
					localSum += "*";
					for (String setSum : master.netWin.setSums) localSum += setSum;
					
					// On mismatch the host sends "[n]x", which the client's lobby handler turns
					// into a prompt to request a transfer; a match sends nothing.
					if (!clientSum.equalsIgnoreCase(localSum))
					{
						NetMessage.sendMessage("[n]x",master.socket);
						master.battleView.addMessage("Client map/unit files do not match. Waiting for transfer request...");
					}
				}
				else if (input.charAt(0) == 'm') master.netWin.sendSums();
				else if (input.charAt(0) == 'x') readyFlag = true;
				else if (input.charAt(0) == 'T')
				{
					// The index the client sends is looked up in the host's P1 set list, and that
					// entry's name picks the folder under data/Units that sendFile streams, folder
					// by folder.
					File target = new File(System.getProperty("user.dir") + "/data/Units/" + master.netWin.pSetCombo[0].getItemAt(Integer.parseInt(input.substring(1))).toString());
					master.battleView.addMessage("Transferring Unit Set: " + master.netWin.pSetCombo[0].getItemAt(Integer.parseInt(input.substring(1))).toString());
					
					NetMessage.sendFile(target, master.socket);
				}
				break;
				
				
			case 'd':
				//0 faction
				//1 unit index
				//2 opponent's index in the other player's units
				//3 damage
				
				String[] result  = input.split(",");
				
				Player owner = null;
				int faction = Integer.parseInt(result[0]);
				
				int i = Integer.parseInt(result[1]); //unit index
				int x = Integer.parseInt(result[2]); 
				int y = Integer.parseInt(result[3]);
				
				// Example: with swap set, faction 0 resolves to players[1]; a faction other than 0
				// or 1 leaves owner null, and the lookup below throws.
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) owner = master.myGame.players[0]; else owner = master.myGame.players[1];
				}
				else if (faction == 1) 
				{
					if (!master.myGame.myOptions.swap) owner = master.myGame.players[1]; else owner = master.myGame.players[0];			
				}
				// The attacker is taken from whichever player is not the owner, at index x, and y
				// is the damage passed to takeHit.
				owner.unitList.get(i).takeHit(y, master.myGame.players[owner == master.myGame.players[0] ? 1 : 0].unitList.get(x), true);
				break;
				
			case 'C':
				try {
					// Waits 100 ms before applying the capture; an interrupt is printed and the
					// capture still goes ahead.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				result = input.split(",");
				
				int X = Integer.parseInt(result[0]);
				int Y = Integer.parseInt(result[1]);
				int FACTION = Integer.parseInt(result[2]);
				Player NEWOWNER = null;
				
				// Unlike the unit cases, a faction other than 0 or 1 is accepted here and passes a
				// null new owner to changeFaction.
				if (FACTION == 0) 
				{
					if (!master.myGame.myOptions.swap) NEWOWNER = master.myGame.players[0]; else NEWOWNER = master.myGame.players[1];
				}
				else if (FACTION == 1)
				{
					if (!master.myGame.myOptions.swap) NEWOWNER = master.myGame.players[1]; else NEWOWNER = master.myGame.players[0];
				}
				else NEWOWNER = null;
		
				// The hex at X,Y must hold a city; if its city field is null, this call throws.
				master.myGame.myMap.grid[X][Y].city.changeFaction(NEWOWNER, true); 
				break;
				
						
			case 'm': //unit move
				result  = input.split(",");
				
				FACTION = Integer.parseInt(result[0]);
				
				int INDEX = Integer.parseInt(result[1]);
				Player OWNER = null;
				
				if (FACTION == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (FACTION == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				int x2 = Integer.parseInt(result[2]);
				int y2 = Integer.parseInt(result[3]);

				// Units are named only by list index, so this relies on both sides keeping their
				// unit lists in the same order, which the 'U' listing checks.
				OWNER.unitList.get(INDEX).moveToHex(master.myGame.myMap.grid[x2][y2]);
				break;
			
			case 'u'://change city production
				
				result  = input.split(",");
				
				int X3 = Integer.parseInt(result[0]);
				int Y3 = Integer.parseInt(result[1]);
				int ownerFaction = Integer.parseInt(result[2]);
				int unitcode = Integer.parseInt(result[3]);
				Player OWNER3 = null;
				
				if (ownerFaction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER3 = master.myGame.players[0]; else OWNER3 = master.myGame.players[1];
				}
				else if (ownerFaction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER3 = master.myGame.players[1]; else OWNER3 = master.myGame.players[0];
				}
				
				// Creates a fresh CustomUnit of the given code for the city and resets the city's
				// buildTime to that unit's buildTime.
				master.myGame.myMap.grid[X3][Y3].city.building = new CustomUnit(unitcode, OWNER3, master.myGame.myMap.grid[X3][Y3],false);
				master.myGame.myMap.grid[X3][Y3].city.buildTime = master.myGame.myMap.grid[X3][Y3].city.building.buildTime;
				// The new code becomes the head of buildQueue: it is added when the queue is
				// empty, otherwise it replaces entry 0 and keeps any later entries.
				if (master.myGame.myMap.grid[X3][Y3].city.buildQueue.isEmpty())
				{
					master.myGame.myMap.grid[X3][Y3].city.buildQueue.add(unitcode);
				}
				else master.myGame.myMap.grid[X3][Y3].city.buildQueue.set(0, unitcode);
				break;
				
			case 's':
				
				int FACTION4 = Integer.parseInt(input);
				Player OWNER4 = null;
				if (FACTION4 == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER4 = master.myGame.players[0]; else OWNER4 = master.myGame.players[1];
				}
				else if (FACTION4 == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER4 = master.myGame.players[1]; else OWNER4 = master.myGame.players[0];
				}
				
				break;
				
			case 'l': //unload
				result  = input.split(",");
				
				FACTION = Integer.parseInt(result[0]);
				
				int INDEX5 = Integer.parseInt(result[1]);
				Player OWNER5 = null;
				
				if (FACTION == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER5 = master.myGame.players[0]; else OWNER5 = master.myGame.players[1];
				}
				else if (FACTION == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER5 = master.myGame.players[1]; else OWNER5 = master.myGame.players[0];
				}

				OWNER5.unitList.get(INDEX5).unloadAll();
				
				break;
				
			case 'N':
				result  = input.split(",");
				
				X3 = Integer.parseInt(result[0]);
				Y3 = Integer.parseInt(result[1]);

				// The name is the third comma-separated field, so a name containing a comma keeps
				// only the part before it.
				String naming = result[2];
				
				master.myGame.myMap.grid[X3][Y3].city.name = naming;
				break;
				
			case 'Z':
				master.confirmConnect();
				break;
				
			case 'D':
				master.battleView.addMessage("Client terminated connection.");
				try {
					// The socket is closed and cleared before the menus and lobby are reset; a
					// failed close is printed and the reset still happens.
					master.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				master.socket = null;
				master.enableOfflineMenus(true);
				if (master.netWin != null) master.netWin.dispose();
				break;
				
			case 't':
				// A 't' from the other side ends the turn here, then re-enables End Turn for the
				// local player.
				master.endTurn();
				master.turnButton.setEnabled(true);
				master.turnButton.setText("End Turn");
				break;
				
			case 'c':
				// The sender is P2, shown by its in-game name when a game exists, else by the
				// lobby name field, else by a generic label.
				if (DisplaySettings.playSound) AudioAssets.play(AudioAssets.msgSound);
				if (master.myGame != null) master.battleView.addMessage(master.myGame.players[1].name + " said: " + input);
				else if (master.netWin != null) master.battleView.addMessage(master.netWin.pName[1].getText() + " said: " + input);
				else master.battleView.addMessage("Client said: " + input);
				break;
				
			case 'h':
				//Change priority
				
				result  = input.split(",");
				
				x = Integer.parseInt(result[0]);
				y = Integer.parseInt(result[1]);
				int a = Integer.parseInt(result[2]);
				int b = Integer.parseInt(result[3]);

				// Swaps stack positions a and b on the hex at x,y.
				master.myGame.myMap.grid[x][y].swapUnitsInStack(a, b, true);
				break;
				
			case 'v': //addMoves
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				// When INDEX is past the end of the list, the handler pauses 100 ms once before
				// the lookup, which still throws if the list has not grown.
				if (INDEX > OWNER.unitList.size())
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				OWNER.unitList.get(INDEX).addMoves();
				
				break;
				
			case 'w':
				//set standing orders to wait here
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				OWNER.unitList.get(INDEX).waitHere(true);
				
				break;
				
			case 'x':
				//explode unit
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				OWNER.unitList.get(INDEX).explode(true);

				break;
				
			case 'p':
				//promote unit
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				int stat = Integer.parseInt(result[2]);
				int bonus = Integer.parseInt(result[3]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				// Every promotion raises rank, and stat picks what the bonus adds to. Example:
				// stat 0 with bonus 2 on a unit with str 5 and maxStr 8 gives 7 and 10. Speed
				// raises only maxSpd, and a stat outside 0 to 3 changes rank alone.
				OWNER.unitList.get(INDEX).rank ++;
				if (stat == 0)//strength
				{
					OWNER.unitList.get(INDEX).maxStr += bonus;
					OWNER.unitList.get(INDEX).str += bonus;
				}
				else if (stat == 1)//speed
				{
					OWNER.unitList.get(INDEX).maxSpd += bonus;
				}
				else if (stat == 2)//power
				{
					OWNER.unitList.get(INDEX).power += bonus;
				}
				else if (stat == 3)//attacks
				{
					OWNER.unitList.get(INDEX).maxAtks += bonus;
				}
				
				break;
				
			case 'b':
				//board another unit
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				int index2 = Integer.parseInt(result[2]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				// embark returns false when boarding fails; the host then prints both units'
				// names, indices and locations, while the client's handler ignores the result.
				if (!OWNER.unitList.get(INDEX).embark(OWNER.unitList.get(index2),false))
					System.out.println("BOARDING FAILURE: " + OWNER.unitList.get(INDEX).name + " " + INDEX +
							" at " + OWNER.unitList.get(INDEX).location +
							" failed to board " + OWNER.unitList.get(index2).name + " " + index2 + 
									" at " + OWNER.unitList.get(index2).location);
				
				
				
				break;
				
			case 'z':
				// A 'z' is answered with "[Z]", whose only effect on arrival is the confirmConnect
				// call that every line gets.
				NetMessage.sendMessage("[Z]", master.socket);
				break;
				
		}
	}
	
	
	/**
	 * Applies one line sent by the host on the client. Game actions mirror processMessageServer,
	 * with the same faction-to-player mapping. The lobby commands differ: here they fill the lobby
	 * from the host's lists and receive files, and the 'g' case loads the whole game.
	 */
	static void processMessageClient(String input, MainProgram master)
	{
		char prefix = input.charAt(1);
		

		master.confirmConnect();
		
		if (input.length() > 3) input = input.substring(3);
		
		switch (prefix)
		{
			case 'U'://UPDATE GAME STATE
				// Same comparison as on the host, with the labels exchanged so the local listing
				// prints as Client.
				String state = fullUpdate(master).substring(3);
				if (input.length() <= 3) input = "";
				if (!state.equalsIgnoreCase(input))
				{	
					System.out.println("DE-SYNC DETECTED!");
					for (int i = 0; i < state.length(); i ++)
					{
						if (i >= input.length() || state.charAt(i) != input.charAt(i))
						{
							System.out.println("Client: " + state);
							System.out.println("Server: " + input);
								
							break;
						}
					}
				}
				else master.battleView.addMessage("Sync OK.");
				break;
			
			case 'n':
				// Without a lobby window only 'N', which opens one, is handled; on this side
				// nickname changes also need the window.
				if (master.netWin == null && input.charAt(0) != 'N') break;
				if (input.charAt(0) == 'n')
				{
					//Process change of nickname by this player

					if (master.netWin != null) master.netWin.pName[0].setText(input.substring(1));
					// A nickname from the host always names P1, players[0].
					if (master.myGame != null) {
						master.battleView.addMessage("P1 (" + master.myGame.players[0].name + ") is now known as " + input.substring(1));
						master.myGame.players[0].name = input.substring(1);
					}	
				}
				else if (input.charAt(0) == 'N')
				{
					master.showNet();
				}
				else if (input.charAt(0) == 'j')
				{
					//got ready confirmation, start game
					master.myGame.players[1].socket = master.socket;
					// Once the host confirms, both players share the one socket, and every P1 unit
					// has its standing orders cleared and clearMoveOrders applied before the turn
					// button is set.
					master.myGame.players[0].socket = master.socket;
					for (CustomUnit u : master.myGame.players[0].unitList)
					{
						u.standingOrders.clear();
						u.clearMoveOrders();
					}
					
					// End Turn is enabled only when the viewed player is the active one; otherwise
					// it shows Waiting... until a 't' arrives.
					if (master.battleView.viewPlayer == master.myGame.activePlayer)
					{
						master.turnButton.setEnabled(true);
						master.turnButton.setText("End Turn");
					}
					else
					{
						master.turnButton.setEnabled(false);
						master.turnButton.setText("Waiting...");
					}
				}
				else if (input.charAt(0) == 'k')
				{
					// The payload holds map entries, the character with code 42, then set entries,
					// each list comma-separated; each entry is a name, a ':' and further text.
					String serverSum = input.substring(1);
					
					// The climate list is rebuilt from the three fixed climateOptions entries,
					// followed by the host's maps.
					master.netWin.climateCombo.removeAllItems();
					master.netWin.climateCombo.addItem(master.netWin.climateOptions[0]);
					master.netWin.climateCombo.addItem(master.netWin.climateOptions[1]);
					master.netWin.climateCombo.addItem(master.netWin.climateOptions[2]);
					// A separator at index 0 means there are no map entries; an empty first entry
					// likewise adds none.
					if (serverSum.indexOf((char) 42) != 0)
					{
						String[] mapOptions = serverSum.substring(0, serverSum.indexOf((char) 42)).split(",");
	
						if (!mapOptions[0].equalsIgnoreCase(""))
						{
							for (String option : mapOptions)
							{
								// Each map entry loses the ':' and the four characters before it;
								// for "Coast1234:ab" the colon is at 9, so the name kept is
								// "Coast".
								option = option.substring(0, option.indexOf(':')-4);
								master.netWin.climateCombo.addItem(option);
							}
						}
					}
					// Index 1, the second fixed climate option, is selected after every rebuild.
					master.netWin.climateCombo.setSelectedIndex(1);
					//The set lists' tooltips are this side's own sets, not the host's
					((MapGenWindow.ComboboxToolTipRenderer) master.netWin.pSetCombo[0].getRenderer()).setTooltips(null);
					// Both set lists are refilled with the same host entries in the same order, so
					// an index means the same entry in either list.
					master.netWin.pSetCombo[0].removeAllItems();
					master.netWin.pSetCombo[1].removeAllItems();
					String[] setOptions = serverSum.substring(serverSum.indexOf((char) 42)+1).split(",");
					
					for (String option : setOptions)
					{
						option = option.substring(0, option.indexOf(':'));
						master.netWin.pSetCombo[0].addItem(option);
						master.netWin.pSetCombo[1].addItem(option);
					}
					// serverSets[0] keeps each entry's name and serverSets[1] the text after its
					// ':', at matching positions.
					master.netWin.serverSets = new String[2][];
					
					master.netWin.serverSets[0] = serverSum.substring(serverSum.indexOf((char) 42)+1).split(",");
					master.netWin.serverSets[1] = new String[master.netWin.serverSets[0].length];

					for (int r = 0; r < master.netWin.serverSets[0].length; r++)
					{
						// This line reads the full entry before the next one cuts it down to the
						// name, so the two lines must stay in this order.
						master.netWin.serverSets[1][r] = master.netWin.serverSets[0][r].substring(master.netWin.serverSets[0][r].indexOf(':')+1);
						master.netWin.serverSets[0][r] = master.netWin.serverSets[0][r].substring(0,master.netWin.serverSets[0][r].indexOf(':'));
					}
				}
				else if (input.charAt(0) == 'C')
				{
					//If is 'close netlobby' command, close lobby
					master.netWin.dispose();
				
				}
				else if (input.charAt(0) == 'S')
				{
					//Process player set change
					if (Integer.parseInt(input.substring(1,2)) == 1)
					{
						// Only player 1's set list follows the host's choice, and only when the
						// index differs.
						if (Integer.parseInt(input.substring(2)) != master.netWin.pSetCombo[0].getSelectedIndex())
						{
							master.netWin.pSetCombo[0].setSelectedIndex(Integer.parseInt(input.substring(2)));
						}
					}
				}
				else if (input.charAt(0) == 'o') 
				{
					// Parsed and applied exactly as the host does for the same command.
					int PID = Integer.parseInt(input.substring(1).substring(0,1));
					int code = Integer.parseInt(input.substring(2));
					
					switch (code)
					{
					case 0:
						master.netWin.buildBonusBox[PID].setSelected(!master.netWin.buildBonusBox[PID].isSelected());
						break;
					case 1:
						master.netWin.buildMalusBox[PID].setSelected(!master.netWin.buildMalusBox[PID].isSelected());
						break;
					case 10:
						master.netWin.strBonusBox[PID].setSelected(!master.netWin.strBonusBox[PID].isSelected());
						break;
					case 11:
						master.netWin.strMalusBox[PID].setSelected(!master.netWin.strMalusBox[PID].isSelected());
						break;
					case 20:
						master.netWin.spdBonusBox[PID].setSelected(!master.netWin.spdBonusBox[PID].isSelected());
						break;
					case 21:
						master.netWin.spdMalusBox[PID].setSelected(!master.netWin.spdMalusBox[PID].isSelected());
						break;
					case 30:
						master.netWin.powBonusBox[PID].setSelected(!master.netWin.powBonusBox[PID].isSelected());
						break;
					case 31:
						master.netWin.powMalusBox[PID].setSelected(!master.netWin.powMalusBox[PID].isSelected());
						break;
					case 40:
						master.netWin.atkBonusBox[PID].setSelected(!master.netWin.atkBonusBox[PID].isSelected());
						break;
					case 41:
						master.netWin.atkMalusBox[PID].setSelected(!master.netWin.atkMalusBox[PID].isSelected());
						break;
					}
					master.netWin.untickOpposite(PID, code);
				}
				else if (input.charAt(0) == 's')
				{
					//Change map size
					master.netWin.sizeCombo.setSelectedIndex(Integer.parseInt(input.substring(1)));
				}
				else if (input.charAt(0) == 'c')
				{
					//Change map climate
					master.netWin.climateCombo.setSelectedIndex(Integer.parseInt(input.substring(1)));
				}
				else if (input.charAt(0) == 'f') master.netWin.randomStart.setSelected(!master.netWin.randomStart.isSelected());
				else if (input.charAt(0) == 'x')
				{
					// The host sends this after its sum check fails; the question is a blocking
					// dialog on the client's frame.
					int reply = JOptionPane.showConfirmDialog(master.frame, "Unit file mismatch. Backup files and request update from server?");
					if (reply == JOptionPane.YES_OPTION) 
					{	
						master.battleView.addMessage("Backing up local files...");
						master.battleView.addMessage("Requesting file transfer...");
						// Yes asks for the set selected in P2's list by index, which the host
						// resolves in its own P1 list; any other answer sends "[n]O".
						NetMessage.sendMessage("[n]T" + master.netWin.pSetCombo[1].getSelectedIndex(),master.socket);
						
					}
					else NetMessage.sendMessage("[n]O",master.socket);
				}
				else if (input.charAt(0) == 'p')
				{
					// Folder paths arrive relative to the host's working directory and are
					// recreated under the client's, but only inside data/Units.
					File incoming = new File(System.getProperty("user.dir") + input.substring(1));
					if (inUnitSets(incoming)) incoming.mkdirs();
				}
				else if (input.charAt(0) == 'T')
				{
					// For "T/data/Units/A/b.txt,1234" the path is the working directory plus
					// "/data/Units/A/b.txt" and the size is 1234, both split at the first comma.
					String path = System.getProperty("user.dir") + input.substring(1);
					path = path.substring(0,path.indexOf(','));
					

					long size = Long.parseLong(input.substring(input.indexOf(',')+1));
					
					File incoming = new File(path);
					
					master.battleView.addMessage("Recieving file: " + incoming.getPath());
					// The buffer holds the whole announced size, and the loop below fills it to
					// exactly that length.
					byte[] mybytearray  = new byte [(int) size];
					
					try
					{
					//Only the unit sets' folder takes transferred files
					if (!inUnitSets(incoming)) throw new IOException("Refused a file outside data/Units: " + incoming.getPath());
		 
					// The raw bytes follow the header line on the socket's own stream, so they
					// must be read here before another line is handled.
					InputStream is = master.socket.getInputStream();
					FileOutputStream fos = new FileOutputStream(incoming);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					
					try
					{
					int bytesRead = 0;
					int current = 0;
					// Each read asks for the bytes still missing; once the buffer is full the
					// requested length is 0, read returns 0 and the loop ends. For 1234 bytes,
					// current climbs to 1234 over one or more reads, and a size of 0 ends after
					// the first pass. A read of -1 makes write throw into the catch below.
					do 
					{
						bytesRead = is.read(mybytearray ,current,(mybytearray.length-current));
						bos.write(mybytearray,current,bytesRead);
						current += bytesRead;
		                
					} while (bytesRead != 0);
					}
					finally
					{
					// Closing in finally releases the file even when a read or write throws.
					bos.close();
					}
					// Sent only after a complete write; a refused path or a failed read skips it.
					NetMessage.sendMessage("[n]x",master.socket);
					}
		            catch (Exception e) 
		            {
		            	// Any failure, including a path outside data/Units, is printed and shown
		            	// in the battle view, and no reply is sent.
		            	e.printStackTrace();
		            	master.battleView.addMessage("Receiving file failed: " + e.getMessage());
		            }
				}
				else if (input.charAt(0) == 'O')
				{
					master.netWin.dispose();
				}
				break;
			
			case 'Z':
				master.confirmConnect();
				break;
				
			case 'D':
				master.battleView.addMessage("Server terminated connection.");
				try {
					// Same teardown as on the host, triggered when the host ends the connection.
					master.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				master.socket = null;
				master.enableOfflineMenus(true);
				if (master.netWin != null) master.netWin.dispose();
				break;
				
			case 'd':
				// Unlike the host's copy, a bad damage line here prints the exception message and
				// is skipped instead of propagating.
				try {
					//0 faction
					//1 unit index
					//2 opponent's index in the other player's units
					//3 damage
					
					String[] result  = input.split(",");
					
					Player owner = null;
					int faction = Integer.parseInt(result[0]);
					
					int i = Integer.parseInt(result[1]); //unit index
					int x = Integer.parseInt(result[2]); 
					int y = Integer.parseInt(result[3]);
					
					if (faction == 0) 
					{
						if (!master.myGame.myOptions.swap) owner = master.myGame.players[0]; else owner = master.myGame.players[1];
					}
					else if (faction == 1) 
					{
						if (!master.myGame.myOptions.swap) owner = master.myGame.players[1]; else owner = master.myGame.players[0];
					}
					owner.unitList.get(i).takeHit(y, master.myGame.players[owner == master.myGame.players[0] ? 1 : 0].unitList.get(x), true);
					break;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					break;
				}
				
			case 'C':
				try {
					// Same 100 ms pause and capture as on the host.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
				String[] result  = input.split(",");
				
				int X = Integer.parseInt(result[0]);
				int Y = Integer.parseInt(result[1]);
				int FACTION = Integer.parseInt(result[2]);
				Player NEWOWNER = null;
				
				if (FACTION == 0) 
				{
					if (!master.myGame.myOptions.swap) NEWOWNER = master.myGame.players[0]; else NEWOWNER = master.myGame.players[1];
				}
				else if (FACTION == 1)
				{
					if (!master.myGame.myOptions.swap) NEWOWNER = master.myGame.players[1]; else NEWOWNER = master.myGame.players[0];
				}
				else NEWOWNER = null;

				master.myGame.myMap.grid[X][Y].city.changeFaction(NEWOWNER, true); 
				break;

				
			case 'm': //unit move
				result  = input.split(",");
				
				FACTION = Integer.parseInt(result[0]);
				
				int INDEX = Integer.parseInt(result[1]);
				Player OWNER = null;
				
				if (FACTION == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (FACTION == 1) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				int x2 = Integer.parseInt(result[2]);
				int y2 = Integer.parseInt(result[3]);

				OWNER.unitList.get(INDEX).moveToHex(master.myGame.myMap.grid[x2][y2]);
				break;
			
			case 'u'://change city production
				
				result  = input.split(",");
				
				int X3 = Integer.parseInt(result[0]);
				int Y3 = Integer.parseInt(result[1]);
				int ownerFaction = Integer.parseInt(result[2]);
				int unitcode = Integer.parseInt(result[3]);
				
				Player OWNER3 = null;
				
				if (ownerFaction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER3 = master.myGame.players[0]; else OWNER3 = master.myGame.players[1];
				}
				else if (ownerFaction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER3 = master.myGame.players[1]; else OWNER3 = master.myGame.players[0];	
				}
							
				// Same production change as on the host: a fresh unit, its buildTime, and the
				// queue head replaced or added.
				master.myGame.myMap.grid[X3][Y3].city.building = new CustomUnit(unitcode, OWNER3, master.myGame.myMap.grid[X3][Y3],false);
				master.myGame.myMap.grid[X3][Y3].city.buildTime = master.myGame.myMap.grid[X3][Y3].city.building.buildTime;
				if (master.myGame.myMap.grid[X3][Y3].city.buildQueue.isEmpty())
				{
					master.myGame.myMap.grid[X3][Y3].city.buildQueue.add(unitcode);
				}
				else master.myGame.myMap.grid[X3][Y3].city.buildQueue.set(0,unitcode);
				break;
				
			case 's':
		
				int FACTION4 = Integer.parseInt(input);
				Player OWNER4 = null;
				if (FACTION4 == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER4 = master.myGame.players[0]; else OWNER4 = master.myGame.players[1];
				}
				else if (FACTION4 == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER4 = master.myGame.players[1]; else OWNER4 = master.myGame.players[0];
				}
				
				break;
				
			case 'l': //unload
				result  = input.split(",");
				
				int faction = Integer.parseInt(result[0]);
				
				int INDEX5 = Integer.parseInt(result[1]);
				Player OWNER5 = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER5 = master.myGame.players[0]; else OWNER5 = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER5 = master.myGame.players[1]; else OWNER5 = master.myGame.players[0];
				}
				OWNER5.unitList.get(INDEX5).unloadAll();
				
				break;
				
			case 'N':
				result  = input.split(",");
				
				int x = Integer.parseInt(result[0]);
				int y = Integer.parseInt(result[1]);
				String naming = result[2];
				
				master.myGame.myMap.grid[x][y].city.name = naming;
				break;
				
			case 't':
				master.endTurn();
				master.turnButton.setEnabled(true);
				master.turnButton.setText("End Turn");
				break;
			
			case 'c':
				if (DisplaySettings.playSound) AudioAssets.play(AudioAssets.msgSound);
				// The sender is P1 on this side, with the same fallbacks as on the host.
				if (master.myGame != null) master.battleView.addMessage(master.myGame.players[0].name + " said: " + input);
				else if (master.netWin != null) master.battleView.addMessage(master.netWin.pName[0].getText() + " said: " + input);
				else master.battleView.addMessage("Host said: " + input);
				break;
				
			case 'h':
				//Change priority
				
				result  = input.split(",");
				
				x = Integer.parseInt(result[0]);
				y = Integer.parseInt(result[1]);
				int a = Integer.parseInt(result[2]);
				int b = Integer.parseInt(result[3]);
				master.myGame.myMap.grid[x][y].swapUnitsInStack(a, b, true);

				break;
				
			case 'v': //addMoves
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				OWNER.unitList.get(INDEX).addMoves();
				
				break;
				
			case 'w':
				//set standing orders to wait here
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				OWNER.unitList.get(INDEX).waitHere(true);
				
				break;
				
			case 'x':
				//explode unit
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				OWNER.unitList.get(INDEX).explode(true);
				
				break;
				
			case 'p':
				//promote unit
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				int stat = Integer.parseInt(result[2]);
				int bonus = Integer.parseInt(result[3]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				OWNER.unitList.get(INDEX).rank ++;
				if (stat == 0)//strength
				{
					OWNER.unitList.get(INDEX).maxStr += bonus;
					OWNER.unitList.get(INDEX).str += bonus;
				}
				else if (stat == 1)//speed
				{
					OWNER.unitList.get(INDEX).maxSpd += bonus;
				}
				else if (stat == 2)//power
				{
					OWNER.unitList.get(INDEX).power += bonus;
				}
				else if (stat == 3)//attacks
				{
					OWNER.unitList.get(INDEX).maxAtks += bonus;
				}
				
				break;
				
			case 'b':
				//board another unit
				result  = input.split(",");
				
				faction = Integer.parseInt(result[0]);
				
				INDEX = Integer.parseInt(result[1]);
				int index2 = Integer.parseInt(result[2]);
				OWNER = null;
				
				if (faction == 0) 
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[0]; else OWNER = master.myGame.players[1];
				}
				else if (faction == 1)
				{
					if (!master.myGame.myOptions.swap) OWNER = master.myGame.players[1]; else OWNER = master.myGame.players[0];
				}
				
				OWNER.unitList.get(INDEX).embark(OWNER.unitList.get(index2),false);
				
				break;
				
			case 'g':
				// End Turn stays disabled until the game has loaded; the buttons are then set from
				// the active player.
				master.battleView.addMessage("Receiving gamestate from host...");
				master.turnButton.setEnabled(false);
				try {
				// Constructing the stream reads the serialization header from the socket at once.
				// The filter must be set before readObject, because setting it afterwards throws.
				ObjectInputStream in = new ObjectInputStream(master.socket.getInputStream());
				in.setObjectInputFilter(gameClasses);
				// A class outside gameClasses makes readObject throw, which the catch reports;
				// myGame is replaced only when a whole Game has been read and cast.
				master.myGame = (Game) in.readObject();
				// viewPlayer is set to P2 both before and after startSavedGame, so it is
				// players[1] whatever that call leaves.
				master.battleView.viewPlayer = master.myGame.players[1];
				master.startSavedGame();
				master.myGame.players[1].socket = master.socket;
				master.battleView.viewPlayer = master.myGame.players[1];
				master.myGame.players[1].updateVisible();
				// Centres on P2's first city, so a game where P2 has no city throws here and is
				// reported as a failed receive.
				master.battleView.centerViewOnHex(master.myGame.players[1].cityList.get(0).location);
				master.battleView.setFocusHex(master.myGame.players[1].cityList.get(0).location);
				if (master.battleView.viewPlayer == master.myGame.activePlayer)
				{
					master.turnButton.setEnabled(true);
					master.turnButton.setText("End Turn");
				}
				else
				{
					master.turnButton.setEnabled(false);
					master.turnButton.setText("Waiting...");
				}
				} catch (Exception e) { master.battleView.addMessage("Receiving the game failed: " + e.getMessage());}
				break;
				
			case 'z':
				// Answers the other side's 'z' the same way the host does.
				NetMessage.sendMessage("[Z]", master.socket);
				break;
		}
	}
	
	/**
	 * Sends one line over master.socket. A new PrintWriter wraps the stream on each call and is
	 * flushed, not closed, because closing it would close the socket. An IOException is printed
	 * and the line is lost.
	 */
	static void sendMessage(String msg, MainProgram master)
	{
		try {
			PrintWriter out = new PrintWriter(master.socket.getOutputStream());
			out.println(msg);
			out.flush();
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	
	
	/**
	 * Works like the other overload but takes the socket directly, pauses 10 ms after each line,
	 * and prints the failing line with any exception, including an interrupt during the pause.
	 */
	static void sendMessage(String msg, Socket socket)
	{
		try {
			OutputStream os = socket.getOutputStream();
			PrintWriter out = new PrintWriter(os);
			out.println(msg);
			out.flush();
			Thread.sleep(10);
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println(e1.getMessage() + "  "+  msg);
		}
	}
	
	/**
	 * Whether a received file or folder lies inside data/Units, where the host's unit sets go.
	 */
	static boolean inUnitSets(File file)
	{
		// Normalizes both paths before comparing. With a working directory /g,
		// /g/data/Units/A/../../x becomes /g/data/x and is refused, while /g/data/Units/A/b is
		// accepted. Path.startsWith compares whole name elements, so /g/data/UnitsB is refused
		// too.
		return file.toPath().normalize().startsWith(new File(System.getProperty("user.dir") + "/data/Units").toPath().normalize());
	}
	
	/**
	 * Returns "[U]" followed by one " p1:i-type(location);" entry per players[0] unit, then " p2:"
	 * entries for players[1], in list order. Example: a single P1 unit of type 3 gives "[U]
	 * p1:0-3(" plus that unit's location text plus ");".
	 */
	static String fullUpdate(MainProgram master)
	{
		String list = "";
		list = "[U]";
		
		for (int i = 0; i < master.myGame.players[0].unitList.size();i++)
			list = list + " p1:" + i + "-" + master.myGame.players[0].unitList.get(i).type_index + "(" + master.myGame.players[0].unitList.get(i).location + ");";
		for (int i = 0; i < master.myGame.players[1].unitList.size();i++)
			list = list + " p2:" + i + "-" + master.myGame.players[1].unitList.get(i).type_index + "(" + master.myGame.players[1].unitList.get(i).location + ");";
		return(list);
	}
	
	/**
	 * Streams a file or a whole folder tree to the client. Paths are sent relative to the working
	 * directory, so source must lie under it.
	 */
	static void sendFile(File source,Socket socket)
	{
		String path = source.getPath();
		// With a working directory /g, /g/data/Units/A becomes /data/Units/A, which the client
		// appends to its own working directory.
		path = path.substring(System.getProperty("user.dir").length());
		if (source.isDirectory())
		{
			// A folder sends only a "[n]p" line, which the client turns into mkdirs.
			NetMessage.sendMessage("[n]p" + path, socket);
			
			// Each child, file or folder, goes through this method in turn, so a folder's header
			// line always precedes its contents.
			for (File child : source.listFiles())
			{
				NetMessage.sendFile(child, socket);
			}
		}
		else
		{
			// Cleared before every file header; the client's "[n]x" after storing the file sets it
			// again on the host.
			readyFlag = false;
			// The header carries the relative path and the byte count after a comma, which the
			// client splits at the first comma.
			NetMessage.sendMessage("[n]T" + path + "," + source.length(), socket);
			byte[] mybytearray  = new byte [(int) source.length()];
			
			
			try
			{
				// Waits 200 ms between the header line and the bytes; the whole file is then read
				// with one read call and written in one block.
				Thread.sleep(200);
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(source));
				bis.read(mybytearray, 0,mybytearray.length);
				bis.close();
				
				OutputStream os = socket.getOutputStream();
				// The bytes go straight onto the socket stream with no line ending, matching the
				// client's raw read of exactly the announced length.
				os.write(mybytearray,0,mybytearray.length);
				os.flush();
			}
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
		}
	}
		
	
	
}

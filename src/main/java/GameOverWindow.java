/*
 * Builds a modal victory dialog: a 400x400 scene is painted off-screen and shown as the icon of a
 * label above an OK button. The constructor draws the background asset, the victor's city mask on
 * the left and an opponent's on the right, then a series of unit sprites picked by rejection
 * sampling. These are flipped firing or standing sprites of the victor's faction on the left and
 * unflipped explosion sprites of opponents on the right. Each opponent comes from randOtherGuy,
 * which draws player indices until one is on another team. Last it writes either the victor's name
 * or "TEAM n", then "IS VICTORIOUS!"; the caller shows the dialog and OK disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class GameOverWindow extends JDialog implements Serializable{
	/**
	 * True when another player on the victor's team has a different faction; it switches the
	 * headline from the victor's name to the team number.
	 */
	boolean teamWin;
	private static final long serialVersionUID = 7264651337774164485L;
	JButton btnOK;
	JLabel textBox;
	
	/**
	 * Expects victor.myGame.players to hold at least one player whose teamID differs from
	 * victor.teamID, since every opponent pick loops until it finds one. Building the dialog does
	 * not show it; because it is modal, a later setVisible(true) blocks the caller until OK
	 * disposes it.
	 */
	GameOverWindow(final Player victor){
		
		Toolkit tk = Toolkit.getDefaultToolkit();	
		this.setTitle(victor.name + " is victorious!");
		
		this.setIconImage(victor.cityMask.getImage());
		this.setModal(true);
		this.getContentPane().setLayout(new BorderLayout());
		// 408x480 leaves room around the 400x400 label and below it for the OK button. The same
		// two numbers centre the dialog, e.g. on a 1920x1080 screen it lands at (756, 300).
		this.setBounds(new Rectangle(0,0,408,480));
		Font pixFont = MainProgram.pixFont;
		try{
			// If the font fails to load, pixFont keeps the program's font: this same file, or the
			// plain font MainProgram.loadFont falls back to where the file can't be read.
			pixFont = Font.createFont(Font.TRUETYPE_FONT, new File(System.getProperty("user.dir")+"/data/pf_tempesta_seven_condensed.ttf"));
		}catch(FontFormatException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		// center the dialog on the screen
		this.setLocation(new Point((int)(tk.getScreenSize().getWidth() - 408.0)/2, (int)(tk.getScreenSize().getHeight() - 480.0) / 2));
		
		textBox = new JLabel();
		btnOK = new JButton("OK");
		
		textBox.setPreferredSize(new Dimension(400,400));
		
		// Everything is drawn into this ARGB buffer through victoryBuff, so all drawing must
		// happen before the graphics are disposed and the image is handed to the label.
		BufferedImage victoryScreen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
		Graphics2D victoryBuff = victoryScreen.createGraphics();
		victoryBuff.drawImage(InterfaceAssets.GOasset, 0, 0, null);
		
		int loserID = 0;
		teamWin = false;
		// Every player is checked, the victor included, whose own matching factionID keeps it from
		// counting. E.g. team 0 holding factions 1 and 3 with the victor on faction 1 gives
		// teamWin true; a lone victor on its team gives false.
		for(int i = 0; i < victor.myGame.players.length; i++){
			if(victor.myGame.players[i].teamID == victor.teamID){
				if(victor.factionID != victor.myGame.players[i].factionID)
					teamWin = true;
			}
		}
		Random rand = new Random();
		int loserNum = 0;
		int victorNum = 0;
		
		// This pick only sets whose city mask is drawn on the right; each later sprite picks a
		// fresh opponent, so sprites on the right can come from different players.
		loserID = randOtherGuy(victor);
		// victorNum bounds the random unit index for every victor pick, so it must not exceed the
		// length of DataAssets.unitTypes[victor.factionID], and rand.nextInt throws if it is zero.
		victorNum = DataAssets.numTypes[victor.factionID];
		loserNum = DataAssets.numTypes[loserID];
		int randUnit = 0;
		// The victor's city mask sits at the left edge and the opponent's at x 375, both at y 160.
		victoryBuff.drawImage(victor.cityMask.getImage(), 0, 160, null);
		victoryBuff.drawImage(victor.myGame.players[loserID].cityMask.getImage(), 375, 160, null);
		
		// Rejection sampling that loops until it finds a unit with baseType AIR and nonzero maxSpd.
		// It never ends if the faction has no such unit.
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.AIR) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd != 0)));

		// getSubimage(0,0,25,25) cuts the top-left 25x25 region of the sprite, and flipIcon is
		// applied only to the victor's sprites.
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.firingAssets[victor.factionID][randUnit][victor.factionID][3].getImage()).getSubimage(0,0,25,25), 35, 100, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(loserNum);
		}while(!((DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].baseType == CustomUnit.AIR) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].maxSpd !=0)));
		
		// The cast requires the explosion icon's image to be a BufferedImage; any other Image type
		// throws ClassCastException here.
		victoryBuff.drawImage(((BufferedImage) ImageAssets.explosionAssets[victor.myGame.players[loserID].factionID][randUnit][victor.myGame.players[loserID].factionID][3].getImage()).getSubimage(0, 0, 25, 25), 325, 100, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.AIR) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.firingAssets[victor.factionID][randUnit][victor.factionID][1].getImage()).getSubimage(0,0,25,25), 75, 135, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(loserNum);
		}while(!((DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].baseType == CustomUnit.AIR) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(((BufferedImage) ImageAssets.explosionAssets[victor.myGame.players[loserID].factionID][randUnit][victor.myGame.players[loserID].factionID][1].getImage()).getSubimage(0, 0, 25, 25), 340, 135, null);
		
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.AIR) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		// Standing sprites come from unitAssets instead of firingAssets, and getScaledInstance
		// returns an Image that drawImage paints at 50x50.
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.unitAssets[victor.factionID][randUnit][victor.factionID].getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(50, 50, Image.SCALE_SMOOTH), 85, 75, null);
		
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		// This pick also needs traversable[SEA] to be true, not only a baseType and speed match.
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.SEA) && (DataAssets.unitTypes[victor.factionID][randUnit].traversable[CustomUnit.SEA] == true) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.firingAssets[victor.factionID][randUnit][victor.factionID][4].getImage()).getSubimage(0,0,25,25), 100, 155, null);
		
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(loserNum);
		}while(!((DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].baseType == CustomUnit.SEA) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].traversable[CustomUnit.SEA] == true) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(((BufferedImage) ImageAssets.explosionAssets[victor.myGame.players[loserID].factionID][randUnit][victor.myGame.players[loserID].factionID][6].getImage()).getSubimage(0, 0, 25, 25), 250, 155, null);
	
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.SEA) && (DataAssets.unitTypes[victor.factionID][randUnit].traversable[CustomUnit.SEA] == true) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.unitAssets[victor.factionID][randUnit][victor.factionID].getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(50, 50, Image.SCALE_SMOOTH), 105, 165, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		// From here LAND units are drawn scaled to 50, 100 and then 150 pixels, moving down
		// the image and getting larger.
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.LAND) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.firingAssets[victor.factionID][randUnit][victor.factionID][1].getImage()).getSubimage(0,0,25,25).getScaledInstance(50, 50, Image.SCALE_SMOOTH), 15, 165, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(loserNum);
		}while(!((DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].baseType == CustomUnit.LAND) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(((BufferedImage) ImageAssets.explosionAssets[victor.myGame.players[loserID].factionID][randUnit][victor.myGame.players[loserID].factionID][5].getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(50, 50, Image.SCALE_SMOOTH), 340, 165, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.LAND) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.unitAssets[victor.factionID][randUnit][victor.factionID].getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(100, 100, Image.SCALE_SMOOTH), 25, 195, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(loserNum);
		}while(!((DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].baseType == CustomUnit.LAND) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].maxSpd !=0)));
		victoryBuff.drawImage(((BufferedImage) ImageAssets.explosionAssets[victor.myGame.players[loserID].factionID][randUnit][victor.myGame.players[loserID].factionID][8].getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(100, 100, Image.SCALE_SMOOTH), 270, 185, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(victorNum);
		}while(!((DataAssets.unitTypes[victor.factionID][randUnit].baseType == CustomUnit.LAND) && (DataAssets.unitTypes[victor.factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(GameLogic.flipIcon(ImageAssets.firingAssets[victor.factionID][randUnit][victor.factionID][2].getImage()).getSubimage(0,0,25,25).getScaledInstance(150, 150, Image.SCALE_SMOOTH), 5, 245, null);
		
		loserID = randOtherGuy(victor);
		loserNum = DataAssets.numTypes[loserID];
		
		do{
			randUnit = rand.nextInt(loserNum);
		}while(!((DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].baseType == CustomUnit.LAND) && (DataAssets.unitTypes[victor.myGame.players[loserID].factionID][randUnit].maxSpd !=0)));
		
		victoryBuff.drawImage(((BufferedImage) ImageAssets.explosionAssets[victor.myGame.players[loserID].factionID][randUnit][victor.myGame.players[loserID].factionID][2].getImage()).getSubimage(0, 0, 25, 25).getScaledInstance(150, 150, Image.SCALE_SMOOTH), 265, 245, null); 
		// The font is derived at bold 30 points before the metrics are read, so the widths
		// measured below match what is drawn.
		victoryBuff.setFont(pixFont.deriveFont(Font.BOLD, 30));
		
		FontMetrics met = victoryBuff.getFontMetrics(victoryBuff.getFont());
		// Centres the name on x 200, the middle of the 400-pixel image, with 10 extra pixels
		// shifting it a further 5 left. E.g. a 90-pixel name gives namePixels 100 and a start x of
		// 150.
		int namePixels = met.stringWidth(victor.name.toUpperCase()) + 10;
		if(!teamWin) MainProgram.drawBorderedString(victor.name.toUpperCase(), 200-(namePixels/2), 50, victor.myColor[Colors.shade], victor.myColor[Colors.highlight], victoryBuff);
		else{
			// Team numbers are shown one-based and centred without the 10-pixel pad: teamID 0
			// prints "TEAM 1".
			namePixels = met.stringWidth("TEAM " + (victor.teamID+ 1));
			MainProgram.drawBorderedString("TEAM "  +(victor.teamID+1), 200-(namePixels/2), 50, victor.myColor[Colors.shade], victor.myColor[Colors.highlight], victoryBuff);
		}
		// The second line uses a fixed x of 80 instead of a measured width, in the same shade and
		// highlight colours as the name.
		MainProgram.drawBorderedString("IS VICTORIOUS!", 80, 85, victor.myColor[Colors.shade], victor.myColor[Colors.highlight], victoryBuff);
		
		// The finished buffer becomes the label's icon, which is why the label's preferred size is
		// 400x400.
		textBox.setIcon(new ImageIcon(victoryScreen));
		// Releases the Graphics2D; the image it drew into lives on as the label's icon.
		victoryBuff.dispose();
		this.getContentPane().add(textBox, BorderLayout.CENTER);
		this.getContentPane().add(btnOK, BorderLayout.SOUTH);
		
		this.setResizable(false);
		
		// OK is the only exit this class wires; dispose closes the dialog and, when it was shown
		// modally, returns control to the caller of setVisible.
		btnOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
	}
	
	/**
	 * Draws a random player index, with a new Random on each try, until that player's teamID
	 * differs from the victor's, and returns the index into myGame.players. With players on teams
	 * {0, 0, 1} and the victor on team 0, only index 2 can be returned; if every player shares the
	 * victor's team the loop does not end.
	 */
	int randOtherGuy(Player victor){
		int faction = -1;
		do{
			faction = (new Random()).nextInt(victor.myGame.players.length);
		}while(victor.myGame.players[faction].teamID == victor.teamID);
		return faction;
	}
}

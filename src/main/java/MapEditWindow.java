/*
 * Runs a modal, always-on-top map editor dialog, docked at the right edge of the screen, that
 * turns clicks on map hexes into terrain, city, unit and structure edits. Brush buttons set
 * myEditBrush and build a custom cursor on the neutral player's screen view. Faction buttons set
 * factionIndex and rebuild the unit palette through addUnitButtons. handleHexClick then reads both
 * fields to change a Hex and, for some brushes, its neighbours. The constructor builds every
 * button, then calls addListeners, then clicks the land and neutral buttons so a brush and a
 * faction are set from the start; refresh re-enters edit mode and the Done button leaves it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class MapEditWindow extends JDialog implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared game state that every edit reads and writes: map grid, players, neutralPlayer,
	 * capitals, activePlayer and the editMode flag.
	 */
	Game myGame;
	ToggleButton btnLand, btnSea, btnMtn, btnForest, btnRiver, btnCity, btnSelect, btnDelete;
	JButton btnDone;
	JScrollPane pane;
	/**
	 * Cursor icon that each brush listener rebuilds from point.png; it holds whichever cursor was
	 * drawn last.
	 */
	ImageIcon pointer=null;
	JPanel mainPanel, bottomPanel, unitPanel;	//content of the dialog
	/**
	 * btnFactions holds the neutral button at index 0 and player i at index i+1; btnUnits is
	 * replaced on every addUnitButtons call, with one button per unit type of the current faction.
	 */
	ToggleButton btnFactions[], btnUnits[];
	/**
	 * unitIndex is a slot in DataAssets.unitTypes[factionIndex]. factionIndex values from 0 to
	 * players.length-1 pick a player, and larger values are treated as the neutral player. It also
	 * indexes the DataAssets and ImageAssets tables, so those tables need an entry for the neutral
	 * value.
	 */
	int unitIndex, factionIndex;
	
	/**
	 * Current brush; handleHexClick switches on it.
	 */
	editBrushType myEditBrush;
	/**
	 * Each value selects one case of handleHexClick; UNIT and CITY also depend on factionIndex.
	 */
	enum editBrushType{
		SELECT, //rename city
		LAND,
		SEA,
		MTN,
		RIVER,
		FOREST,
		UNIT,
		CITY,
		DELETE
	};
	
	/**
	 * Lays out the dialog as terrain brushes, faction swatches, a scrollable unit and city
	 * palette, then the select and delete brushes, with Done in the bottom panel.
	 */
	MapEditWindow(Game pGame){
        this.setTitle("Map Editor");
        this.setIconImage(InterfaceAssets.alertAsset);
        this.setAlwaysOnTop(true);
        // Created first because addUnitButtons, called further down, adds the unit buttons to this
        // list.
        cGroup = new ArrayList<ToggleButton>();
		this.unitPanel = new JPanel();
		unitPanel.setPreferredSize(new Dimension(150, 400));
		pane = new JScrollPane(unitPanel);
		pane.setPreferredSize(new Dimension(230,400));
		
		// Closing the window does nothing, so the user leaves through Done, whose handler rebuilds
		// hex control and clears editMode.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		myGame = pGame;
		setModal(true);
		getContentPane().setLayout(new BorderLayout(2, 2));
		mainPanel = new JPanel();
		getContentPane().add(mainPanel);
		mainPanel.setPreferredSize(new Dimension(230,768));
		
		bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setPreferredSize(new Dimension(230, 50));
		this.setResizable(false);
		this.setBounds(new Rectangle(0, 0, 230, 768));
		// The x offset is screen width minus the dialog width. For example, a 1920-pixel-wide
		// screen gives x = 1690, so the dialog sits flush against the right edge.
		this.setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-230, 0);
		
		// Starts at players.length, the value the rest of the code treats as neutral, so the first
		// palette build uses the neutral unit tables.
		factionIndex = myGame.players.length;
		
		try {
			// Terrain brush icons come from images/interface/editwin under the working directory.
			// Land and sea are 90x70, and the forest, wetlands and mountain brushes below are
			// 60x50.
			this.btnLand = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/land.png")), 90, 70, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        this.btnLand.setToolTipText("Land");
        this.mainPanel.add(btnLand);
        
        try {
			this.btnSea = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/sea.png")), 90, 70, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        this.btnSea.setToolTipText("Sea");
        this.mainPanel.add(btnSea);
        
        try {
			this.btnForest = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/forest.png")), 60, 50, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        this.btnForest.setToolTipText("Forest");
        this.mainPanel.add(btnForest);
        
        try {
			this.btnRiver = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/river.png")), 60, 50, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        this.btnRiver.setToolTipText("Wetlands");
        this.mainPanel.add(btnRiver);
        
        try {
			this.btnMtn = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/mtn.png")), 60, 50, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        this.btnMtn.setToolTipText("Mountains");
        this.mainPanel.add(btnMtn);
        
        // One extra slot holds the neutral faction at index 0, which shifts every player up by
        // one.
        this.btnFactions = new ToggleButton[this.myGame.players.length+1];
        Graphics2D pallette;
        BufferedImage beef[] = new BufferedImage[this.myGame.players.length+1];
        // Each swatch is a 10x10 square filled with the faction's myColor[Colors.base].
        beef[0] = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);		//neutral player swatch
        pallette = (Graphics2D)beef[0].getGraphics();
        pallette.setColor(this.myGame.neutralPlayer.myColor[Colors.base]);
        pallette.fillRect(0, 0, 10, 10);
        pallette.dispose();
        this.btnFactions[0] = new ToggleButton(beef[0], 50, 35, new Color(5, 70, 165), new Color(210, 210, 245), Color.CYAN);
        this.btnFactions[0].setToolTipText("Neutral/Feral");
        this.mainPanel.add(btnFactions[0]);
        
        // Player i gets button i+1, with a swatch of its base colour and its name as the tooltip.
        for(int i = 0; i<this.myGame.players.length; i++){
        	this.btnFactions[i+1] = new ToggleButton();
        	beef[1+i] = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);		//prepare player swatch(es)
            pallette = (Graphics2D)beef[1+i].getGraphics();
            pallette.setColor(this.myGame.players[i].myColor[Colors.base]);
            pallette.fillRect(0, 0, 10, 10);
            pallette.dispose();
        	this.btnFactions[i+1] = new ToggleButton(beef[i+1], 50, 35, new Color(5, 70, 165), new Color(210, 210, 245), Color.CYAN);
        	this.btnFactions[i+1].setToolTipText(this.myGame.players[i].name);
        	this.mainPanel.add(btnFactions[i+1]);
        }
        
        // Starts with the neutral city mask; addUnitButtons swaps the icon to the chosen faction's
        // mask and places this button at the head of unitPanel, not mainPanel.
        this.btnCity = new ToggleButton((BufferedImage) this.myGame.neutralPlayer.cityMask.getImage(), 45, 35, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
        // The scroll pane wraps unitPanel, so a faction with many unit types scrolls inside the
        // fixed 230x400 area.
        this.mainPanel.add(pane);
        
        // Builds the palette for the starting factionIndex. It must run before addListeners, which
        // loops over btnUnits.
        addUnitButtons();
        
        try {
			this.btnSelect = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/swap.png")), 80, 60, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e) {
			e.printStackTrace();
		}
        this.btnSelect.setToolTipText("Rename City");
        this.mainPanel.add(btnSelect);
        
        try {
			this.btnDelete = new ToggleButton(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/del.png")), 80, 60, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        this.btnDelete.setToolTipText("Delete Unit/City");
        this.mainPanel.add(btnDelete);
        
        this.btnDone = new JButton("Done");
        bottomPanel.add(btnDone);
        
        // Listeners must be attached before the clicks below, or those clicks would set neither
        // brush nor faction.
        this.addListeners();
        
        // doClick fires the listener, which sets the LAND brush and cursor, and setToggled marks
        // the button. Clicking btnFactions[0] sets factionIndex to the neutral faction and
        // rebuilds the palette.
        this.btnLand.doClick();
        this.btnLand.setToggled(true);
        this.btnFactions[0].doClick();
        this.btnFactions[0].setToggled(true);
	}
	/**
	 * Group list for brush buttons: the terrain, select, delete and city buttons plus the current
	 * unit buttons, which addUnitButtons swaps out on each rebuild.
	 */
	ArrayList<ToggleButton> cGroup;
	/**
	 * Wires group lists and action listeners; the constructor calls it once, after every button
	 * exists.
	 */
	public void addListeners(){
        // Faction buttons share this list as their group, kept apart from the brush group cGroup;
        // unit buttons are given cGroup as their group.
        ArrayList<ToggleButton> pGroup = new ArrayList<ToggleButton>();	//player group	
        for (int i = 0; i < this.btnFactions.length; i++) {
        	pGroup.add(this.btnFactions[i]);
        	this.btnFactions[i].group = pGroup;
        }
        for(int u=0; u<this.btnUnits.length; u++){
        	pGroup.add(this.btnUnits[u]);
        	this.btnUnits[u].group = cGroup;
        }
        
        //listeners
        btnLand.group = cGroup;
        cGroup.add(btnLand);
        btnSea.group = cGroup;
        cGroup.add(btnSea);
        btnRiver.group = cGroup;
        cGroup.add(btnRiver);
        btnForest.group = cGroup;
        cGroup.add(btnForest);
        btnMtn.group = cGroup;
        cGroup.add(btnMtn);
        btnSelect.group = cGroup;
        cGroup.add(btnSelect);
        btnDelete.group = cGroup;
        cGroup.add(btnDelete);
        btnCity.group = cGroup;
        cGroup.add(btnCity);
        
        // Each brush listener follows the same steps: set myEditBrush, read point.png fresh, crop
        // its top-left 25x25, draw the brush icon scaled to 20x20 at offset (2,2), and install it
        // as the cursor with its hotspot at (0,0). Reading the file anew each time keeps icons
        // from piling up on one image.
        btnLand.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.LAND;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnLand.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Land Tile"));
			}
        });
        btnMtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.MTN;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnMtn.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Mountain Tile"));
			}
        });
        btnForest.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.FOREST;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnForest.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Forest"));
			}
        });
        btnRiver.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.RIVER;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnRiver.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "River"));
			}
        });
        btnSea.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.SEA;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnSea.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Sea Tile"));
			}
        });
        // Leaves edit mode. All playerControl entries of every hex are zeroed first, and
        // only then does each city reassert control. If the order were reversed, the cities' fresh
        // control would be wiped. Control left over from deleted or moved cities would also
        // survive if the reset were skipped.
        btnDone.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				for(int x = 0; x < myGame.myMap.width; x++){
					for(int y = 0; y < myGame.myMap.height; y++){
						Arrays.fill(myGame.myMap.grid[x][y].playerControl, 0);
					}
				}
				for(int x = 0; x < myGame.myMap.width; x++){
					for(int y = 0; y < myGame.myMap.height; y++){
						if(myGame.myMap.grid[x][y].city!=null)
							myGame.myMap.grid[x][y].city.confirmControl();
					}
				}
				// Once control is rebuilt, the dialog hides and edit mode ends. If the game is
				// still running, the view returns to the active player and its visibility is
				// recomputed; otherwise the neutral full view stays.
				setVisible(false);
				myGame.editMode = false;
				if(!myGame.gameOver){
					myGame.neutralPlayer.screenView.viewPlayer = myGame.activePlayer;
					myGame.activePlayer.updateVisible();
				}
			}
        });
        // Builds the cursor from btnCity.myIcon, which addUnitButtons has set to the current
        // faction's city mask.
        this.btnCity.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.CITY;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnCity.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Neutral City"));
			}
        });
        // Index is copied to a final local so each anonymous listener captures its own button
        // position.
        for (int i = 0; i < this.btnFactions.length; i++) {
        	final int index = i;
        	if(i == 0){
        		this.btnFactions[i].addActionListener(new ActionListener(){
        			@Override
        	        public void actionPerformed(ActionEvent arg0) {
        				// The neutral button takes the neutral player's own factionID rather than
        				// a fixed number.
        				factionIndex = myGame.neutralPlayer.factionID;
        	        	addUnitButtons();
            			// Re-clicks the active brush so it follows the new faction: the city
            			// cursor picks up the new mask, and the unit brush reselects the same slot
            			// wrapped by the new type count. For example, unitIndex 7 with 5 types
            			// gives slot 2.
            			if(myEditBrush == editBrushType.CITY)
	            			btnCity.doClick();
	            		else if(myEditBrush == editBrushType.UNIT){
	            			btnUnits[unitIndex%btnUnits.length].doClick();
	            			btnUnits[unitIndex%btnUnits.length].toggled = true;
	            		}
        	        }
               	});
        	}
        	else{
                this.btnFactions[i].addActionListener(new ActionListener(){
                	@Override
                	public void actionPerformed(ActionEvent arg0) {
	            		// Button i stands for player i-1, because slot 0 is neutral.
	            		factionIndex = index-1;
	            		addUnitButtons();
	            		if(myEditBrush == editBrushType.CITY)
	            			btnCity.doClick();
	            		else if(myEditBrush == editBrushType.UNIT){
	            			btnUnits[unitIndex%btnUnits.length].doClick();
	            			btnUnits[unitIndex%btnUnits.length].toggled = true;
	            		}
                	}
                });
        	}
        }

        // Selecting a unit button sets the UNIT brush and remembers its slot in unitIndex, which
        // handleHexClick uses to choose the type.
        for (int i = 0; i < this.btnUnits.length; i++) {
        	final int index = i;
            this.btnUnits[i].addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0) {
					myEditBrush = editBrushType.UNIT;
					unitIndex = index;
					try {
						pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
					cursor.drawImage(btnUnits[index].myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
			        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Selection"));
				}
        	});
        }
        
        // SELECT renames the city on the clicked hex and leaves every other hex unchanged.
        this.btnSelect.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				myEditBrush = editBrushType.SELECT;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnSelect.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Selection"));
			}
        });
        
        // DELETE removes one object per click; handleHexClick decides which.
        this.btnDelete.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnDelete.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Delete"));
				myEditBrush = editBrushType.DELETE;
			}
        });
	}
	
	/**
	 * Re-enters edit mode. The view switches to the neutral player with the whole map revealed,
	 * and the brush and faction reset to land and neutral through the same clicks the constructor
	 * uses.
	 */
	public void refresh(){
		myEditBrush = editBrushType.LAND;
        myGame.neutralPlayer.screenView.viewPlayer = myGame.neutralPlayer;
        myGame.neutralPlayer.fullView(myGame.myMap);
        this.btnLand.doClick();
        this.btnLand.setToggled(true);
        this.btnFactions[0].doClick();
        this.btnFactions[0].setToggled(true);
        this.myGame.editMode = true;
	}
	
	/**
	 * Applies the current brush to target. rightButton widens the LAND and SEA brushes to the six
	 * neighbours, and every other brush ignores it.
	 */
	public void handleHexClick(Hex target, boolean rightButton){
        switch(this.myEditBrush){
        case SELECT:{
        	// Cancelling the input dialog returns null and keeps the old name; an empty string is
        	// accepted as a name.
        	if(target.city != null){
            	String newName = JOptionPane.showInputDialog(this, "Enter new City name", "Rename City", JOptionPane.PLAIN_MESSAGE);
 				if(newName!=null)
            		target.city.name = newName;
            }
            break;}
        case DELETE:{
        	// Removes only one thing per click: the first unit in the stack, or if there are none
        	// the city, or if neither exists the structure.
        	if(!target.unitList.isEmpty()){
            	target.unitList.get(0).owner.unitList.remove(target.unitList.get(0));
            	target.unitList.get(0).owner.unitsAwaitingOrders.remove(target.unitList.get(0));
                // Clears the active player's selection if it pointed at the removed unit.
                if(myGame.activePlayer.active != null && myGame.activePlayer.active == target.unitList.get(0))
                    myGame.activePlayer.active = null;
                target.unitList.remove(0);
            }
            else if(target.city != null){
            	// A city with no owner is just unlinked. Capitals lists exist only for factionIDs
            	// below players.length, so the neutral owner is skipped.
            	if(target.city.owner != null){
                	target.city.owner.cityList.remove(target.city);
                    if(target.city.owner.factionID < myGame.players.length)
                    	myGame.capitals[target.city.owner.factionID].remove(target.city);
            	}
            	target.city = null;
            }
            else if(target.structure != null) {
                // A structure is removed from the owner's unit, structure and awaiting-orders
                // lists before the hex drops it.
                if(myGame.activePlayer.active != null && myGame.activePlayer.active == target.structure)
                    myGame.activePlayer.active = null;
                target.structure.owner.unitList.remove(target.structure);
                target.structure.owner.structList.remove(target.structure);
                target.structure.owner.unitsAwaitingOrders.remove(target.structure);
                target.structure = null;
            }
            break;}
        case LAND:{
        	// Only water and mountain are turned into land; forest and river are cleared even on a
        	// hex that was already land.
        	if(target.elev == Hex.elevation.WATER || target.elev == Hex.elevation.MTN)
				target.elev = Hex.elevation.LAND;
            target.hasForest=false;
            target.hasRiver=false;
            target.setIcon();
            // Neighbours are redrawn and their cities re-check port status, since the target's
            // change may alter their coast.
            for(Hex j : target.getNeighbors()){
            	j.setIcon();
                if(j.city != null)
                    j.city.checkIfPort();
            }
            for(int i = target.unitList.size()-1; i>=0; i--){	//run backwards through loop because removing an element during a forward loop skips over following elements.
                // Units that cannot travel on the new terrain are dropped from their owner's lists
                // and lose their location. The size check guards the index against the list
                // shrinking.
                if(i<target.unitList.size() && !target.unitList.get(i).navigable(target)){
                	target.unitList.get(i).owner.unitList.remove(target.unitList.get(i));
                	target.unitList.get(i).owner.unitsAwaitingOrders.remove(target.unitList.get(i));
                	target.unitList.get(i).location = null;
                	target.unitList.remove(target.unitList.get(i));
                }
            }
            // The right button applies the brush to each neighbour with rightButton false, so the
            // spread stops at one ring. The neighbours are copied into a new list before
            // iterating.
            if(rightButton){
                ArrayList<Hex> targets = new ArrayList<Hex>();
                targets.addAll(target.getNeighbors());
                for(Hex t: targets)
                	handleHexClick(t, false);
            }
        	this.myGame.neutralPlayer.updateView(target);
        	// Returns rather than breaks, since the view for this hex was already updated above.
        	return;}
        case SEA:{
        	// SEA acts only on land or mountain; a city there is removed along with its owner and
        	// capital entries.
        	if(target.elev == Hex.elevation.LAND || target.elev == Hex.elevation.MTN){
        		if(target.city != null){
                	if(target.city.owner != null){
                    	target.city.owner.cityList.remove(target.city);
                        if(target.city.owner != this.myGame.neutralPlayer)
                        	myGame.capitals[target.city.owner.factionID].remove(target.city);
                	}
                	target.city = null;
                }
	            target.elev = Hex.elevation.WATER;
	            
	            target.hasForest=false;
	            target.hasRiver=false;
	            
				// Control values on the hex are zeroed; Done later recomputes control from the
				// cities.
				Arrays.fill(target.playerControl, 0);

	            target.setIcon();
	            for(Hex j : target.getNeighbors()){
	            	j.setIcon();
	                if(j.city != null)
	                    j.city.checkIfPort();
	            }
	            for(int i = target.unitList.size() - 1; i>=0; i--){	//run backwards through loop because removing an element during a forward loop skips over following elements.
	                if(i<target.unitList.size() && !target.unitList.get(i).navigable(target)){
	                	target.unitList.get(i).owner.unitList.remove(target.unitList.get(i));
	                	target.unitList.get(i).owner.unitsAwaitingOrders.remove(target.unitList.get(i));
	                	target.unitList.get(i).location = null;
	                	target.unitList.remove(target.unitList.get(i));
	                }
	            }
        	}
        	// The spread to neighbours happens even when the target was already water.
        	if(rightButton){
                ArrayList<Hex> targets = new ArrayList<Hex>();
                targets.addAll(target.getNeighbors());
                for(Hex t: targets)
                	handleHexClick(t, false);
            }
        	break;}
        case MTN:{
        	// MTN acts only on water or land, mirrors the SEA clean-up, and never spreads to
        	// neighbours.
        	if(target.elev == Hex.elevation.WATER || target.elev == Hex.elevation.LAND){
        		target.elev = Hex.elevation.MTN;
            	if(target.city != null){
                	if(target.city.owner != null){
                    	target.city.owner.cityList.remove(target.city);
                        if(target.city.owner != this.myGame.neutralPlayer)
                        	myGame.capitals[target.city.owner.factionID].remove(target.city);
                	}
                	target.city = null;
                }
            	
				Arrays.fill(target.playerControl, 0);

        		target.hasForest=false;
            	target.hasRiver=false;
            	target.setIcon();
            	for(Hex j : target.getNeighbors()){
                	j.setIcon();
                    if(j.city != null)
                        j.city.checkIfPort();
                }
            	for(int i = target.unitList.size() - 1; i>=0; i--){	//run backwards through loop because removing an element during a forward loop skips over following elements.
	                if(i<target.unitList.size() && !target.unitList.get(i).navigable(target)){
	                	target.unitList.get(i).owner.unitList.remove(target.unitList.get(i));
	                	target.unitList.get(i).owner.unitsAwaitingOrders.remove(target.unitList.get(i));
	                	target.unitList.get(i).location = null;
	                	target.unitList.remove(target.unitList.get(i));
	                }
            	}
        	}
            break;}
        case RIVER:
        	// Elevation is forced to land before units are checked, so survivors are judged
        	// against the new terrain; any city on the hex is kept.
        	target.elev = Hex.elevation.LAND;
        	for(int i = target.unitList.size() - 1; i>=0; i--){	//run backwards through loop because removing an element during a forward loop skips over following elements.
                if(i<target.unitList.size() && !target.unitList.get(i).navigable(target)){
                	target.unitList.get(i).owner.unitList.remove(target.unitList.get(i));
                	target.unitList.get(i).owner.unitsAwaitingOrders.remove(target.unitList.get(i));
                	target.unitList.get(i).location = null;
                	target.unitList.remove(target.unitList.get(i));
                }
        	}
            // Runs after the eviction loop, so units are judged against the bare land hex, not the
            // new river.
            target.addRiver();
            target.setIcon();
            for(Hex j : target.getNeighbors()){
            	j.setIcon();
                if(j.city != null)
                    j.city.checkIfPort();
            }
            break;
        case FOREST:
        	// Works like RIVER: the hex becomes land, units that cannot travel there are evicted,
        	// then the forest is added.
        	target.elev = Hex.elevation.LAND;
        	for(int i = target.unitList.size() - 1; i>=0; i--){	//run backwards through loop because removing an element during a forward loop skips over following elements.
                if(i<target.unitList.size() && !target.unitList.get(i).navigable(target)){
                	target.unitList.get(i).owner.unitList.remove(target.unitList.get(i));
                	target.unitList.get(i).owner.unitsAwaitingOrders.remove(target.unitList.get(i));
                	target.unitList.get(i).location = null;
                	target.unitList.remove(target.unitList.get(i));
                }
        	}
        	target.addForest();
        	target.setIcon();
        	for(Hex j : target.getNeighbors()){
            	j.setIcon();
                if(j.city != null)
                    j.city.checkIfPort();
            }
            break;
        case UNIT:{
        	// Records the neighbouring own city a structure is attached to; it stays null for
        	// mobile units and for structures placed on an own city.
        	Hex structBase = null;
        	// A type with maxSpd 0 is a structure. It must be able to stand on the target's
        	// elevation, looked up by ordinal in traversable.
        	if(DataAssets.unitTypes[factionIndex][unitIndex].maxSpd == 0){	//immobile structure
        		if(!DataAssets.unitTypes[factionIndex][unitIndex].traversable[target.elev.ordinal()])	//check if terrain would block construction
        			return;
        		
        		boolean validStructLocation = false;
        		// Without an own city on the target, a neighbouring city of this faction is
        		// required, and the last one found becomes structBase. For example, with
        		// factionIndex 1 and one neighbour holding a faction-1 city, that neighbour is the
        		// base.
        		if(target.city == null || (target.city!=null && target.city.owner.factionID!=factionIndex)){
        			for(Hex a: target.getNeighbors()){		//look for an adjacent city of this faction
        	        	if(a.city != null && a.city.owner.factionID == factionIndex){
            				validStructLocation = true;
            				structBase = a;
            			}
        			}
        		} else
        			validStructLocation = true;
        		
        		if(!validStructLocation)	//construction is invalid
        			return;
        	}
        	
        	CustomUnit noob;
        	// The new unit's owner is the player at factionIndex, or the neutral player when
        	// factionIndex is at or past players.length.
        	if(factionIndex < myGame.players.length)
        		noob = new CustomUnit(unitIndex, myGame.players[factionIndex], target, false);
        	else
        		noob = new CustomUnit(unitIndex, myGame.neutralPlayer, target, false);
        	
            // && binds tighter than ||, so this reads ((stack not empty and its first unit is the
            // same faction) or stack empty) and navigable. The unit joins only a friendly or empty
            // hex it can occupy.
            if((!target.unitList.isEmpty() && target.unitList.get(0).factionID == noob.factionID || target.unitList.isEmpty()) && noob.navigable(target)){
                noob.owner.unitList.add(noob);
            	// Only mobile units are queued to await orders.
            	if(noob.maxSpd>0)
                	noob.owner.unitsAwaitingOrders.add(noob);
                target.unitList.add(noob);
                noob.addMoves();
            }
            // build runs only for a structure placed next to an own city, with zero moves and that
            // city as its base.
            if(noob.maxSpd == 0 && structBase != null){	//we placed a building
            	noob.base = structBase;
            	noob.moves=0;
            	noob.build();
            }
            break;}
        case CITY:
	        // Cities can be placed only on plain LAND elevation.
	        if(target.elev == Hex.elevation.LAND){
		        ArrayList<String> usedNames = new ArrayList<String>();
		        Random gen = new Random();
		        // Names are gathered from players 0 and 1 only, so at least two players must
		        // exist.
		        for(int i = 0; i<this.myGame.players[0].cityList.size(); i++) //collect names of existing cities
		            usedNames.add(this.myGame.players[0].cityList.get(i).name);
		        for(int i = 0; i<this.myGame.players[1].cityList.size(); i++)
		            usedNames.add(this.myGame.players[1].cityList.get(i).name);
		        // nextInt(numNames-1) yields 0 to numNames-2. For example, 40 names gives an index
		        // from 0 to 38.
		        int nameIndex = gen.nextInt(DataAssets.numNames-1); //generate a city name
		        String tempName = DataAssets.cityNames[nameIndex];
		        // A name already in use gets a single "New " prefix, and the prefixed name is not
		        // checked again.
		        if(!usedNames.contains(tempName)){
		            usedNames.add(tempName);
		        }
		        else{
		            tempName="New "+tempName;
		            usedNames.add(tempName);
		        }
	            // A city of the same faction ends the click with nothing changed. Otherwise the
	            // old city is unlinked from its owner and, for players, from capitals.
	            if(target.city != null){
		            if(target.city.owner.factionID == this.factionIndex)	//already same faction, therefore no need for refresh
		            	return;
	                target.city.owner.cityList.remove(target.city);
	                if(target.city.owner.factionID < this.myGame.players.length)  //neutral player has no capitals list
	                	this.myGame.capitals[target.city.owner.factionID].remove(target.city);
            	}
		        City noob = new City(target, tempName);
		        // Only players have a capitals list; a neutral city only changes faction.
		        if(factionIndex < myGame.players.length){
		        	noob.changeFaction(myGame.players[factionIndex], false);
		        	myGame.capitals[factionIndex].add(noob);
		        } else
		        	noob.changeFaction(myGame.neutralPlayer, false);

		        target.city = noob;
		        // Forest and river are cleared so the hex shows just the city.
		        target.hasForest = false;
		        target.hasRiver = false;
		        target.setIcon();
		        for(Hex j : target.getNeighbors()){
	            	j.setIcon();
	                if(j.city != null)
	                    j.city.checkIfPort();
	            }
	        }
	        break;
        default:
        	break;
        }
        // Redraws the clicked hex on the neutral view after any brush except LAND, which returned
        // earlier.
        this.myGame.neutralPlayer.updateView(target);
	}
	
	/**
	 * Rebuilds the city button and one unit button per type of the current faction. It is called
	 * from the constructor and from every faction button.
	 */
	void addUnitButtons(){//adds buttons for units
		int totalUnits = DataAssets.numTypes[factionIndex];
		// The old unit buttons leave cGroup before the array is replaced, so the group never holds
		// buttons of another faction.
		if(btnUnits!=null){
			for(int i = 0; i < btnUnits.length; i++)
				cGroup.remove(btnUnits[i]);
		}
		// The panel is emptied and btnCity goes back in first, with the current faction's city
		// mask.
		unitPanel.removeAll();
		if(factionIndex < myGame.players.length)
			btnCity.myIcon = (BufferedImage) myGame.players[factionIndex].cityMask.getImage();
		else
			btnCity.myIcon = (BufferedImage) myGame.neutralPlayer.cityMask.getImage();
		btnCity.setToolTipText("City");
		unitPanel.add(btnCity);
		btnUnits = new ToggleButton[totalUnits];
		totalUnits = 0;
		for(int i = 0; i < DataAssets.numTypes[factionIndex]; i++){
			// Each icon is the top-left 25x25 of the asset at [factionIndex][i][factionIndex].
			btnUnits[totalUnits] = new ToggleButton(((BufferedImage)ImageAssets.unitAssets[factionIndex][i][factionIndex].getImage()).getSubimage(0, 0, 25, 25), 45, 35, new Color(180, 175, 245), new Color(210, 210, 245), Color.CYAN);
			unitPanel.add(btnUnits[totalUnits]);
			btnUnits[totalUnits].setToolTipText(DataAssets.unitTypes[factionIndex][totalUnits].name);
			totalUnits++;
		}
		// Height uses integer division: 10 types gives 10/3*35 = 105 pixels, and 2 types gives 0.
		unitPanel.setPreferredSize(new Dimension(200, totalUnits/3*35));
		for(int u = 0; u < btnUnits.length; u++){
			final int index = u;
	        btnUnits[u].addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent arg0) {
					myEditBrush = editBrushType.UNIT;
					unitIndex = index;
					try {
						pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
					cursor.drawImage(btnUnits[index].myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
			        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Selection"));
				}
	        });
		}
		// Sets the CITY brush and a cursor made from the faction's city mask.
		btnCity.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				myEditBrush = editBrushType.CITY;
				try {
					pointer = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/interface/editwin/point.png")).getSubimage(0, 0, 25, 25));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Graphics2D cursor = (Graphics2D)pointer.getImage().getGraphics();
				cursor.drawImage(btnCity.myIcon.getScaledInstance(20, 20, Image.SCALE_DEFAULT), 2, 2, null);
		        myGame.neutralPlayer.screenView.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(pointer.getImage(), new Point(0, 0), "Neutral City"));
			}
        });
		// New unit buttons join the brush group so selecting one interacts with the terrain
		// brushes.
		for(int u = 0; u < btnUnits.length; u++){
			cGroup.add(btnUnits[u]);
			btnUnits[u].group = cGroup;
		}
		// Revalidating lays the new buttons out inside the scroll pane, and the repaint shows
		// them.
		pane.revalidate();
		pane.repaint();
	}
	
}

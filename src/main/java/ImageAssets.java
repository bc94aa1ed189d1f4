/*
 * Loads every image the game draws from PNG files under the working directory into public static
 * fields, which other code reads once loadAssets has run. Terrain tiles are kept as BufferedImage,
 * while unit, effect and interface sprites are wrapped in ImageIcon; many of these are sliced from
 * horizontal strips of 25-pixel frames. Unit sprites are indexed by build list, unit type, owner
 * color and frame, and the last build list and the last owner slot belong to the neutral player.
 * Raw unit frames are stored in owner slot 0 and copied to the other owner slots, then a final
 * pass replaces every owner slot with a copy colorized by Colors.convertImage using that owner's
 * color. Only IOException is caught: loading stops at the failing read, and fields assigned after
 * that point keep their earlier values or stay null.
 */
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ImageAssets
{
    /**
     * Row numP-1 is the neutral build list, which holds every faction's unit types one after
     * another. Its second level is therefore sized by the last entry of DataAssets.numTypes.
     */
    public static ImageIcon[][][]unitAssets; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral)
    public static ImageIcon[][][][]explosionAssets; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral); fourth level- animation frame
    public static ImageIcon[][][][]firingAssets; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral); fourth level- animation frame
    public static ImageIcon[][][][]movingAssets; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral); fourth level- animation frame
    /**
     * Holds the whole of nuke.png, with no slicing into frames.
     */
    public static ImageIcon detonationAsset;
    /**
     * Holds 13 hit strips, each cut into five 25x25 frames.
     */
    public static ImageIcon[][]damageAsset;
    /**
     * The size of mask.png sets the width and height of fuelMask, bombMask and tempFog.
     */
    public static ImageIcon maskIcon;
    public static ImageIcon fogIcon;
    public static transient BufferedImage fuelMask;
    public static transient BufferedImage bombMask;
    public static transient BufferedImage tempMask;
    public static transient BufferedImage tempFog;
    public static ImageIcon whiteHilite;
    public static ImageIcon fullHilite;
    /**
     * Filled only for real players, so the neutral row stays null.
     */
    public static ImageIcon[][]beaconAsset;
    /**
     * Frames are 46x40 rather than 25x25, and the neutral row is never filled.
     */
    public static ImageIcon[][]captureAssets;
    public static ImageIcon[]healingAsset;
    /**
     * The neutral slot at index numP-1 is never filled.
     */
    public static ImageIcon[]builderAssets;
    public static ImageIcon[][]buildingAssets;
    public static transient BufferedImage landImage;
    public static transient BufferedImage seaImage;
    public static transient BufferedImage[]landAnim;
    /**
     * The first index picks a river piece and the second an animation frame. Rows 4 to 6 stay
     * null.
     */
    public static transient BufferedImage[][]riverAnim;
    public static transient BufferedImage[]seaAnim;
    public static transient BufferedImage[]mtnAnim;
    public static transient BufferedImage[]forestAnim;
    public static transient BufferedImage mtnImage;
    public static transient BufferedImage forestImage;
    /**
     * Index 0 and indices 4 to 6 stay null, for both this array and coastImage.
     */
    public static transient BufferedImage[]shoreImage;
    public static transient BufferedImage[]coastImage;
    /**
     * Requires DataAssets.numTypes to have players.length+1 entries, with the last entry at least
     * the sum of the others, because the neutral list is written at offset typeIndex+totalUnits.
     * It also requires each player's unitSet and myColor to be set. Calling the method again
     * replaces every array with a new one.
     */
    public static void loadAssets(Player[]players, Player neutralPlayer)
    {
        try
        {
            // The extra slot is the neutral player, which always sits at index numP-1. For
            // example, two players give numP 3 with neutral at index 2.
            int numP = players.length+1;
            unitAssets = new ImageIcon[numP][][]; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral)
            explosionAssets = new ImageIcon[numP][][][]; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral); fourth level- animation frame
            damageAsset = new ImageIcon[13][5]; //first level- hit image; second level- animation frame
            healingAsset = new ImageIcon[10]; //level- animation frame
            firingAssets = new ImageIcon[numP][][][]; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral); fourth level- animation frame
            movingAssets = new ImageIcon[numP][][][]; //first level- player assets (including neutral); second level- unit type; third level- faction assets (including neutral); fourth level- animation frame
            beaconAsset = new ImageIcon[numP][2]; //first level- player assets (including neutral); second level- beacon type
            builderAssets = new ImageIcon[numP]; //index- player assets
            buildingAssets = new ImageIcon[numP][10]; //first level- player assets (including neutral); second level- build percentage
            // These hold the raw sprite sheets per build list and type before they are cut into
            // 25-pixel frames.
            BufferedImage[][]tempUnits = new BufferedImage[numP][];
            BufferedImage[][]tempExp = new BufferedImage[numP][];
            BufferedImage[][]tempFire = new BufferedImage[numP][];
            BufferedImage[][]tempMove = new BufferedImage[numP][];
            for(int i=0; i<numP;i++)
            {
                // The third level has numP slots, so each build list has a slot for every player
                // color plus the neutral one. Frame counts 10, 6 and 3 match the number of frames
                // cut from each strip below.
                unitAssets[i] = new ImageIcon[DataAssets.numTypes[i]][];
                for(int j=0; j<DataAssets.numTypes[i]; j++)
                    unitAssets[i][j] = new ImageIcon[numP];
                explosionAssets[i] = new ImageIcon[DataAssets.numTypes[i]][numP][10];
                firingAssets[i] = new ImageIcon[DataAssets.numTypes[i]][numP][6];
                movingAssets[i] = new ImageIcon[DataAssets.numTypes[i]][numP][3];
                tempUnits[i] = new BufferedImage[DataAssets.numTypes[i]];
                tempExp[i] = new BufferedImage[DataAssets.numTypes[i]];
                tempFire[i] = new BufferedImage[DataAssets.numTypes[i]];
                tempMove[i] = new BufferedImage[DataAssets.numTypes[i]];
            }
            
            captureAssets = new ImageIcon[numP][13];
            landImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/land.png"));
            seaImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/sea.png"));
            
            
            tempMask = ImageIO.read(new File(System.getProperty("user.dir") + "/images/mask.png"));
            maskIcon = new ImageIcon(tempMask);
            
            BufferedImage tempWhite = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/white_highlight.png"));
            whiteHilite = new ImageIcon(tempWhite);
            BufferedImage tempFull = ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/full_highlight.png"));
            fullHilite = new ImageIcon(tempFull);
            
            // Only the top-left 25x25 tile of each beacon image is kept.
            BufferedImage tempBeacon = ImageIO.read(new File(System.getProperty("user.dir") + "/images/beacon.png")).getSubimage(0, 0, 25, 25);
            BufferedImage tempLandBeacon = ImageIO.read(new File(System.getProperty("user.dir") + "/images/landbeacon.png")).getSubimage(0, 0, 25, 25);
            
            mtnAnim = new BufferedImage[4];
            for(int i=0; i<4; i++)
                mtnAnim[i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/mtn"+ i +".png"));
            mtnImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/mtn.png"));
            
            landAnim = new BufferedImage[4];
            for(int i=0; i<4; i++)
                landAnim[i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/land"+ i +".png"));
            seaAnim = new BufferedImage[4];
            for(int i=0; i<4; i++)
                seaAnim[i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/sea"+ i +".png"));
            forestAnim = new BufferedImage[4];
            for(int i=0; i<4; i++)
                forestAnim[i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/forest"+ i +".png"));
            forestImage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/forest.png"));
            
            //indices 4 to 6 have no images
            riverAnim = new BufferedImage[10][4];
            // File names join the row digit and the frame digit, so row 7 frame 2 reads
            // river72.png. Skipping rows 4 to 6 means no files exist or are needed for them.
            for(int j=0; j<10; j++)
            {
                if(j > 3 && j < 7)
                    continue;
                for(int i=0; i<4; i++)
                    riverAnim[j][i] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/river"+ j + i +".png"));
            }
            coastImage = new BufferedImage[10];
            // Starting at 1 leaves index 0 null, in addition to the skipped 4 to 6; for example
            // coast7.png lands in index 7.
            for(int j=1; j<10; j++)
            {
                if(j > 3 && j < 7)
                    continue;
                coastImage[j] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/coast"+ j +".png"));
            }
            shoreImage = new BufferedImage[10];
            for(int j=1; j<10; j++)
            {
                if(j > 3 && j < 7)
                    continue;
                shoreImage[j] = ImageIO.read(new File(System.getProperty("user.dir") + "/images/shore"+ j +".png"));
            }
                    
            // Draws limit.png at 45% opacity onto a transparent premultiplied canvas the size of
            // mask.png. Because drawImage here does not scale, any part of the image beyond the
            // canvas is clipped.
            fuelMask = new BufferedImage(maskIcon.getIconWidth(), maskIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D mask = fuelMask.createGraphics();
            mask.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f));
            mask.drawImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/limit.png")), 0, 0, null);
            mask.dispose();
            
            bombMask = new BufferedImage(maskIcon.getIconWidth(), maskIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
            mask = bombMask.createGraphics();
            mask.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
            mask.drawImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/target.png")), 0, 0, null);
            mask.dispose();
            
            // The fog is mask.png itself at half opacity, which is why maskIcon has to be loaded
            // first.
            tempFog = new BufferedImage(maskIcon.getIconWidth(), maskIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
            mask = tempFog.createGraphics();
            mask.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            mask.drawImage(maskIcon.getImage(), 0, 0, null);
            mask.dispose();
            fogIcon = new ImageIcon(tempFog);
            
            for(int i=0; i<players.length; i++)
            {
                // Each player's city mask comes from the full city.png in their own unit set
                // folder. The neutral player instead uses the shared images/city.png cropped to
                // 25x25.
                players[i].cityMask = new ImageIcon(Colors.convertImage(ImageIO.read(new File(System.getProperty("user.dir") + "/data/Units/" + players[i].unitSet + "/images/city.png")), players[i].myColor));
            }
            BufferedImage tempCity = ImageIO.read(new File(System.getProperty("user.dir") + "/images/city.png")).getSubimage(0, 0, 25, 25);
            neutralPlayer.cityMask = new ImageIcon(Colors.convertImage(tempCity, neutralPlayer.myColor));
            
            BufferedImage tempDetonate = ImageIO.read(new File(System.getProperty("user.dir") + "/images/nuke.png"));
            detonationAsset = new ImageIcon(tempDetonate);
            
            // Each hit strip must be at least 125 pixels wide (5 frames × 25). Otherwise
            // getSubimage throws RasterFormatException, which the IOException handler does not
            // catch.
            for(int j=0; j<13; j++)
            {
                BufferedImage tempDamage = ImageIO.read(new File(System.getProperty("user.dir") + "/images/hits/hit"+ j +".png"));
                for(int i=0; i<5; i++)
                    damageAsset[j][i] = new ImageIcon(tempDamage.getSubimage(i*25, 0, 25, 25));
            }
            for(int i=0; i<10; i++)
                healingAsset[i] = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/heal.png")).getSubimage(i*25, 0, 25, 25));
            
            
            // Capture frames are 46 pixels wide, so frame 12 spans x 552 to 598 and the strip
            // needs that width and 40 pixels of height.
            BufferedImage tempCap = ImageIO.read(new File(System.getProperty("user.dir") + "/images/capture.png"));
            // The loop stops before numP-1, so the neutral rows of captureAssets, beaconAsset,
            // builderAssets and buildingAssets stay null.
            for(int j=0; j<numP-1; j++)
            {
                for(int i=0; i<13; i++)
                    captureAssets[j][i] = new ImageIcon(Colors.convertImage(tempCap.getSubimage(i*46, 0, 46, 40), players[j].myColor));
                beaconAsset[j][0] = new ImageIcon(Colors.convertImage(tempBeacon, players[j].myColor));
                beaconAsset[j][1] = new ImageIcon(Colors.convertImage(tempLandBeacon, players[j].myColor));
                builderAssets[j] = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/data/Units/" + players[j].unitSet + "/images/builder.png")));
                for(int i=0; i<10 ; i++)
                    buildingAssets[j][i] = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/data/Units/" + players[j].unitSet + "/images/building.png")).getSubimage(25*i, 0, 25, 25));
            }
            
            // Each real faction's list reads four files per type from its own unitSet folder:
            // typeIndex.png for the still image, and typeIndex followed by fir, exp or mov for the
            // strips.
            for(int buildFaction=0; buildFaction<numP-1; buildFaction++)
            {
                
                for(int typeIndex=0; typeIndex<DataAssets.numTypes[buildFaction]; typeIndex++)
                {
                    String filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + ".png";
                    tempUnits[buildFaction][typeIndex] = ImageIO.read(new File(filename));
                    // Only owner slot 0 gets the raw still image here; the other owner slots are
                    // filled in the colorization pass.
                    unitAssets[buildFaction][typeIndex][0] = new ImageIcon(tempUnits[buildFaction][typeIndex]);
                    filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + "fir.png";
                    tempFire[buildFaction][typeIndex] = ImageIO.read(new File(filename));
                    filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + "exp.png";
                    tempExp[buildFaction][typeIndex] = ImageIO.read(new File(filename));
                    filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + "mov.png";
                    tempMove[buildFaction][typeIndex] = ImageIO.read(new File(filename));
                    // Copies the same raw frames into every real owner slot; all of them are
                    // overwritten in the colorization pass. The neutral owner slot numP-1 is
                    // filled only there.
                    for(int ownerColor=0; ownerColor<numP-1; ownerColor++)
                    {
                        for(int frames=0; frames<10; frames++)
                            explosionAssets[buildFaction][typeIndex][ownerColor][frames] = new ImageIcon(tempExp[buildFaction][typeIndex].getSubimage(frames*25, 0, 25, 25));
                        for(int frames=0; frames<6; frames++)
                            firingAssets[buildFaction][typeIndex][ownerColor][frames] = new ImageIcon(tempFire[buildFaction][typeIndex].getSubimage(frames*25, 0, 25, 25));
                        for(int frames=0; frames<3; frames++)
                            movingAssets[buildFaction][typeIndex][ownerColor][frames] = new ImageIcon(tempMove[buildFaction][typeIndex].getSubimage(frames*25, 0, 25, 25));
                    }
                }
            }
            
            
            
            //the neutral build list holds the units of all factions in sequence
           
            int totalUnits = 0;
            // totalUnits is the start of the current faction within the neutral list. For example,
            // with factions of 3 and 4 types, faction 0 fills neutral slots 0 to 2 and totalUnits
            // becomes 3. Faction 1 then fills slots 3 to 6, ending with totalUnits 7.
            for(int buildFaction=0; buildFaction<numP-1; buildFaction++)
            {
                
                for(int typeIndex=0; typeIndex<DataAssets.numTypes[buildFaction]; typeIndex++)
                {
                    String filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + ".png";
                    tempUnits[numP-1][typeIndex+totalUnits] = ImageIO.read(new File(filename));
                    // The icon and the frames below are built from the faction's own sheets loaded
                    // in the previous loop, not from the images just read into the neutral temp
                    // row.
                    unitAssets[numP-1][typeIndex+totalUnits][0] = new ImageIcon(tempUnits[buildFaction][typeIndex]);
                    filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + "fir.png";
                    tempFire[numP-1][typeIndex+totalUnits] = ImageIO.read(new File(filename));
                    filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + "mov.png";
                    tempMove[numP-1][typeIndex+totalUnits] = ImageIO.read(new File(filename));
                    filename = System.getProperty("user.dir") + "/data/Units/" + players[buildFaction].unitSet + "/images/" + typeIndex + "exp.png";
                    tempExp[numP-1][typeIndex+totalUnits] = ImageIO.read(new File(filename));
                    for(int ownerColor=0; ownerColor<numP-1; ownerColor++)
                    {
                        for(int frames=0; frames<10; frames++)
                            explosionAssets[numP-1][typeIndex+totalUnits][ownerColor][frames] = new ImageIcon(tempExp[buildFaction][typeIndex].getSubimage(frames*25, 0, 25, 25));
                        for(int frames=0; frames<6; frames++)
                            firingAssets[numP-1][typeIndex+totalUnits][ownerColor][frames] = new ImageIcon(tempFire[buildFaction][typeIndex].getSubimage(frames*25, 0, 25, 25));
                        for(int frames=0; frames<3; frames++)
                            movingAssets[numP-1][typeIndex+totalUnits][ownerColor][frames] = new ImageIcon(tempMove[buildFaction][typeIndex].getSubimage(frames*25, 0, 25, 25));
                    }
                }
                totalUnits += DataAssets.numTypes[buildFaction];
            }
            //colorize the base images for the neutral player and each player; index 0 is overwritten last
            for(int playerBuildList=numP-1; playerBuildList>=0; playerBuildList--)
                for(int unitIndex=0; unitIndex<DataAssets.numTypes[playerBuildList]; unitIndex++)
                {
                    // The neutral copy uses neutralPlayer.myColor and goes in owner slot numP-1.
                    unitAssets[playerBuildList][unitIndex][numP-1] = new ImageIcon(Colors.convertImage((BufferedImage)unitAssets[playerBuildList][unitIndex][0].getImage(), neutralPlayer.myColor));
                    for(int frames=0; frames<6; frames++)
                        firingAssets[playerBuildList][unitIndex][numP-1][frames] = new ImageIcon(Colors.convertImage((BufferedImage)firingAssets[playerBuildList][unitIndex][0][frames].getImage(), neutralPlayer.myColor));
                    for(int frames=0; frames<10; frames++)
                        explosionAssets[playerBuildList][unitIndex][numP-1][frames] = new ImageIcon(Colors.convertImage((BufferedImage)explosionAssets[playerBuildList][unitIndex][0][frames].getImage(), neutralPlayer.myColor));
                    for(int frames=0; frames<3; frames++)
                        movingAssets[playerBuildList][unitIndex][numP-1][frames] = new ImageIcon(Colors.convertImage((BufferedImage)movingAssets[playerBuildList][unitIndex][0][frames].getImage(), neutralPlayer.myColor));
                     // Owner slot i takes players[i].myColor, so slot indices line up with the
                     // players array.
                     for(int ownerColor=numP-2; ownerColor>=0; ownerColor--)
                     {
                        unitAssets[playerBuildList][unitIndex][ownerColor] = new ImageIcon(Colors.convertImage((BufferedImage)unitAssets[playerBuildList][unitIndex][0].getImage(), players[ownerColor].myColor));
                        for(int frames=0; frames<6; frames++)
                            firingAssets[playerBuildList][unitIndex][ownerColor][frames] = new ImageIcon(Colors.convertImage((BufferedImage)firingAssets[playerBuildList][unitIndex][0][frames].getImage(), players[ownerColor].myColor));
                        for(int frames=0; frames<10; frames++)
                            explosionAssets[playerBuildList][unitIndex][ownerColor][frames] = new ImageIcon(Colors.convertImage((BufferedImage)explosionAssets[playerBuildList][unitIndex][0][frames].getImage(), players[ownerColor].myColor));
                        for(int frames=0; frames<3; frames++)
                            movingAssets[playerBuildList][unitIndex][ownerColor][frames] = new ImageIcon(Colors.convertImage((BufferedImage)movingAssets[playerBuildList][unitIndex][0][frames].getImage(), players[ownerColor].myColor));
                    }
                }
        }
        catch(IOException e)
        {
            // The error is shown in a dialog and printed, and nothing is rethrown, so the caller
            // carries on with whatever assets were loaded before the failing file.
            JOptionPane.showMessageDialog(null, "Error Reading Image Assets: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.getMessage());
        }
    }
}

/*
 * Builds one message entry. It copies location and owner from the object that caused it, keeps the
 * text that toString returns, and picks a 15x15 icon by message type. Icons come from unit sprite
 * tables, from alert images read off disk on every construction, or from a unit icon with a badge
 * drawn over it. CHAT and DEFEAT icons are recolored with the owner's color through
 * Colors.convertImage.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class MessageEvent extends Owned_Type{
	String text;
	msgType messageType;
	ImageIcon icon;
	
	/**
	 * source may be null only for ALERT, whose branch never reads it; every other type reads
	 * source.icon or casts source to CustomUnit. With a null source, location and owner keep
	 * whatever Owned_Type gives them.
	 */
	MessageEvent(Owned_Type source, String txt, msgType type){
		if(source != null){
			this.location = source.location;
			this.owner = source.owner;
		}
		this.text = txt;
		this.messageType = type;
		switch(type){
		
		case COMBAT:
			// The sprite table is indexed by buildFaction, then type_index minus typeOffset, then
			// factionID, and element 4 is taken; type_index 12 with typeOffset 10 uses row 2.
			// DEATH indexes explosionAssets the same way.
			icon = new ImageIcon(ImageAssets.firingAssets
					[((CustomUnit)source).buildFaction][((CustomUnit)source).type_index - ((CustomUnit)source).typeOffset]
							[((CustomUnit)source).factionID][4].getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			break;
		case SPOT:
			icon = new ImageIcon(source.icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			break;
		case CHAT:
			try {
				icon = new ImageIcon(Colors.convertImage(
						ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/chat.png")),((CustomUnit)source).owner.myColor).getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			} catch (IOException e1) {
				// On a read failure icon stays null, as it also does for ALERT and DEFEAT.
				e1.printStackTrace();
			}
			break;
		case ALERT:
			try {
				icon = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/alert.png"))
						.getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		case CAPTURE:
			icon = new ImageIcon(source.icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			break;
		case DEATH:
			icon = new ImageIcon(ImageAssets.explosionAssets
					[((CustomUnit)source).buildFaction][((CustomUnit)source).type_index - ((CustomUnit)source).typeOffset]
							[((CustomUnit)source).factionID][4].getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			break;
		case PROMOTE:
			// Layered cases draw onto a blank transparent 15x15 canvas, and later drawImage calls
			// paint over earlier ones, so the rank badge lands on top of the unit icon. If the
			// badge cannot be read, the icon is the bare unit image.
			BufferedImage base = new BufferedImage(15, 15, BufferedImage.TYPE_INT_ARGB);
			Graphics2D buff = base.createGraphics();
			buff.drawImage(source.icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			try {
				// A rank of n reads rankn.png, the same files InterfaceAssets keeps in rankAssets
				// at index n-1. A rank with no matching file falls into the catch.
				buff.drawImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/rank" + ((CustomUnit)source).rank + ".png"))
						.getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			icon = new ImageIcon(base);
			buff.dispose();
			break;
		case CONSTRUCT:
			// The order is reversed here: new.png is drawn first and the unit icon over it, so the
			// unit covers the badge wherever it is opaque.
			base = new BufferedImage(15, 15, BufferedImage.TYPE_INT_ARGB);
			buff = base.createGraphics();
			try {
				buff.drawImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/new.png"))
						.getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			buff.drawImage(source.icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			icon = new ImageIcon(base);
			buff.dispose();
			break;
		case ERROR:
			base = new BufferedImage(15, 15, BufferedImage.TYPE_INT_ARGB);
			buff = base.createGraphics();
			buff.drawImage(source.icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			try {
				buff.drawImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/error.png"))
						.getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			icon = new ImageIcon(base);
			buff.dispose();
			break;
		case NUKE:
			base = new BufferedImage(15, 15, BufferedImage.TYPE_INT_ARGB);
			buff = base.createGraphics();
			buff.drawImage(source.icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			try {
				buff.drawImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/det.png"))
						.getScaledInstance(15, 15, Image.SCALE_SMOOTH), 0, 0, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			icon = new ImageIcon(base);
			buff.dispose();
			break;
		case DEFEAT:
			try {
				icon = new ImageIcon(Colors.convertImage(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/defeat.png")),
						((CustomUnit)source).owner.myColor).getScaledInstance(15, 15, Image.SCALE_SMOOTH));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				// Scaled to 25x25, unlike the 15x15 used by every named case.
				icon = new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/interface/alerts/alert.png"))
						.getScaledInstance(25, 25, Image.SCALE_SMOOTH));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	@Override
	public String toString(){
		return text;
	}
	
	enum msgType{
		COMBAT,
		SPOT,
		CHAT,
		ALERT,
		CAPTURE,
		DEATH,
		PROMOTE,
		CONSTRUCT,
		ERROR,
		NUKE,
		DEFEAT
	}
}

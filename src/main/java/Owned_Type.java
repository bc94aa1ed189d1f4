import java.io.Serializable;

import javax.swing.ImageIcon;

/* A type of thing owned by a player.
*/

public abstract class Owned_Type implements Serializable {
	private static final long serialVersionUID = -4770312937025792895L;
	int factionID;
	Hex location;
    Player owner;
    ImageIcon icon;
    String name;
  
	public String toString() {
		return "";
	}
	
    public boolean isCity(){
    	return false;
    }
}

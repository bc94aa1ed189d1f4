import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.SwingUtilities;

/**
 * Lobby window for a networked game; shares map and set checksums and the player's names with the
 * other side over mySocket.
 */
public class NetGenWindow extends MapGenWindow {
	transient Socket mySocket;
	transient String [] mapSums, setSums;
	transient String [][] serverSets;
	
	
	NetGenWindow(SingleGameOptions pOptions, boolean hosting, Socket socket) {
		super(pOptions);
	
		for (int i = 0; i < 6; i++) {
			// Copied to an effectively final local so the listener can use it.
			int index = i;
			// Each name field selects its text when focused and sends its new text to the peer
			// with the "[n]n" prefix when focus leaves.
			pName[i].addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent evt) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pName[index].selectAll();
						}
					});
				}

				public void focusLost(FocusEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							NetMessage.sendMessage("[n]n" + pName[index].getText(), mySocket);
						}
					});
				}
			});
		}
	}

	/**
	 * Message is "[n]k" then the map sums, a "*", then the set sums. setSums must already be
	 * filled before this runs.
	 */
	public void sendSums() {
		calcMapSums();
		String serverSum = "";
		for(String sum : mapSums){
			serverSum += sum;
		}
		serverSum += "*"; //separate map from set checksums
		for(String sum : setSums){
			serverSum += sum;
		}
		NetMessage.sendMessage("[n]k" + serverSum, mySocket);
		
	}

	public void calcMapSums() {
		mapSums = new String[mapfiles.length];
	    for (int i = 0; i < mapSums.length; i++) {
	    	String chksum = "";
	        try {
	        	FileInputStream file = new FileInputStream(mapfiles[i]);
	            CheckedInputStream check = new CheckedInputStream(file, new CRC32());
	            BufferedInputStream in = new BufferedInputStream(check);
	            while (in.read() != -1) {
	                // Read file in completely
	            }
	            // The CRC32 value is only complete once the whole file has been read through the
	            // checked stream.
	            chksum = "" + check.getChecksum().getValue();
	            check.close();
	            file.close();
	        } catch (IOException e) {
	            System.out.println(e.getMessage());
	        } 
	        // Entries are comma-separated with no trailing comma, e.g. "a.map:123,b.map:456".
	        if(i<mapSums.length-1){
	        	mapSums[i] = mapfiles[i].getName() + ":" + chksum + ",";
	        }
	        else{
	        	mapSums[i] = mapfiles[i].getName() + ":" + chksum;
	        }
	    }

	}

}

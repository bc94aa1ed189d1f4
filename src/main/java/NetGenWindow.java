/*
 * Sets up a two-player network game on top of MapGenWindow's map and player settings, mirroring
 * local changes to the peer as short "[n]" text messages sent over the socket with NetMessage. The
 * constructor hides players three to six and disables the controls of the player the other side
 * owns. It then wires name fields, set combos, trait boxes, climate, random start and cancel to
 * send codes. The host also resends size, checksums, climate and its set when the map size
 * changes, and turns OK into Start. The client gets a Ready toggle instead. sendSums and
 * calcMapSums build the "[n]k" CRC32 listing of map and unit-set files.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class NetGenWindow extends MapGenWindow {
	transient Socket mySocket;
	/**
	 * mapSums holds one "name:crc" entry per map file and is refilled by calcMapSums; setSums is
	 * computed once in the constructor.
	 */
	transient String [] mapSums, setSums;
	transient String [][] serverSets;
	JButton btnReady;
	
	
	NetGenWindow(SingleGameOptions pOptions, boolean hosting, Socket socket) {
		super(pOptions);
		mySocket = socket;
		setTitle("Network Game");
		// One File per unit-set option under data/Units in the working directory, so setSums lines
		// up index for index with unitSetOptions.
		File[] files = new File[unitSetOptions.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(System.getProperty("user.dir") + "/data/Units/" + unitSetOptions[i]);
		}
		setSums = NetworkGameWindow.calcSetSums(files);
	
		for (int i = 0; i < 6; i++) {
			// Copy of i that the anonymous listeners can capture, since the loop variable is not
			// effectively final.
			int index = i;
			pName[i].addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent evt) {
					// Selection is deferred so it runs after Swing has finished handling the focus
					// change.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pName[index].selectAll();
						}
					});
				}

				public void focusLost(FocusEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Each name field, hidden ones included, sends "[n]n" plus its text
							// whenever it loses focus.
							NetMessage.sendMessage("[n]n" + pName[index].getText(), mySocket);
						}
					});
				}
			});
		}

		// A network game has two players: the host is P1 and edits only P1, the client only P2.
		for (int p = 2; p < 6; p++) {
			playerPanel[p].setVisible(false);
		}
		foeHotseat.setSelected(true);
		foeAI.setVisible(false);
		foeHotseat.setVisible(false);
		// The host edits index 0 and disables index 1; the client does the reverse.
		for (JComponent c : playerControls(hosting ? 1 : 0)) {
			c.setEnabled(false);
		}
		for (int p = 0; p < 2; p++) {
			// Index b from 2 gives trait (b-2)/2 and side b%2, appended after p: for p=1 and b=11
			// the code is "[n]o" + 1 + 4 + 1 = "[n]o141", P2's attack malus.
			JComponent[] c = playerControls(p);
			// Trait codes: 0 build, 1 str, 2 spd, 3 pow, 4 atk, then 0 bonus or 1 malus
			for (int b = 2; b < c.length; b++) {
				((AbstractButton) c[b]).addActionListener(new Sender("[n]o" + p + (b - 2) / 2 + b % 2, null));
			}
			// Sends "[n]S1" or "[n]S2" plus the combo index, e.g. "[n]S23" when P2 picks the
			// fourth set.
			pSetCombo[p].addActionListener(new Sender("[n]S" + (p + 1), pSetCombo[p]));
		}
		climateCombo.addActionListener(new Sender("[n]c", climateCombo));
		randomStart.addActionListener(new Sender("[n]f", null));
		btnCancel.addActionListener(new Sender("[n]C", null));
		// On opening, the host sends "[n]N" and its name, and the client sends "[n]m"; closing the
		// window goes through Cancel so its "[n]C" listener fires.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				if (hosting) {
					NetMessage.sendMessage("[n]N", mySocket);
					NetMessage.sendMessage("[n]n" + pName[0].getText(), mySocket);
				} else {
					NetMessage.sendMessage("[n]m", mySocket);
				}
			}

			@Override
			public void windowClosing(WindowEvent e) {
				btnCancel.doClick();
			}
		});

		if (hosting) {
			// Start stays disabled until the client's "[n]r" enables it
			btnOK.setText("Start");
			btnOK.setEnabled(false);
			sizeCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Later, so that MapGenWindow's listener has listed the new size's maps first
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Sent in this order: size index, then map and set checksums, then
							// climate, then the host's set index.
							NetMessage.sendMessage("[n]s" + sizeCombo.getSelectedIndex(), mySocket);
							sendSums();
							NetMessage.sendMessage("[n]c" + climateCombo.getSelectedIndex(), mySocket);
							NetMessage.sendMessage("[n]S1" + pSetCombo[0].getSelectedIndex(), mySocket);
						}
					});
				}
			});
			// MapGenWindow's OK fills selections (pNames stays null unless it succeeds); the game is then a network one
			ActionListener fill = btnOK.getActionListeners()[0];
			btnOK.removeActionListener(fill);
			btnOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The original handler runs first so that selections is filled before the mode
					// is set and "[n]O" is sent.
					fill.actionPerformed(e);
					if (selections.pNames != null) {
						selections.mode = Game.gameMode.NETPVP;
						NetMessage.sendMessage("[n]O", mySocket);
					}
				}
			});
		} else {
			pName[1].setText(DisplaySettings.lastName);
			btnOK.setVisible(false);
			sizeCombo.setEnabled(false);
			climateCombo.setEnabled(false);
			randomStart.setEnabled(false);
			btnReady = new JButton("Ready");
			buttonPanel.add(btnReady);
			btnReady.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The label holds the ready state: "Ready" means not yet ready.
					if (btnReady.getText().equals("Ready")) {
						NetworkGameWindow.requestSets(pSetCombo[0], pSetCombo[1], unitSetOptions, setSums, serverSets, mySocket);
						btnReady.setText("Cancel");
					} else {
						btnReady.setText("Ready");
					}
					// The name and the same "[n]r" are sent in both directions of the toggle.
					NetMessage.sendMessage("[n]n" + pName[1].getText(), mySocket);
					NetMessage.sendMessage("[n]r", mySocket);
					DisplaySettings.lastName = pName[1].getText();
					// Flipping each control's enabled state locks P2's settings while ready and
					// unlocks them on cancel, because they start enabled on the client.
					for (JComponent c : playerControls(1)) {
						c.setEnabled(!c.isEnabled());
					}
				}
			});
		}
	}

	/**
	 * Player p's name, set and trait controls, the traits in the order of their "[n]o" codes.
	 */
	JComponent[] playerControls(int p) {
		// Indexes 2 to 11 form bonus/malus pairs, so an even index and index ^ 1 are the two sides
		// of one trait.
		return new JComponent[] { pName[p], pSetCombo[p], buildBonusBox[p], buildMalusBox[p], strBonusBox[p], strMalusBox[p], spdBonusBox[p],
				spdMalusBox[p], powBonusBox[p], powMalusBox[p], atkBonusBox[p], atkMalusBox[p] };
	}

	/**
	 * After player p's trait box of this "[n]o" code changed, a ticked box unticks its opposite,
	 * as MapGenWindow does on the side that clicked it.
	 */
	void untickOpposite(int p, int code) {
		JComponent[] c = playerControls(p);
		// Inverse of the sender encoding: code 41 (attack malus) gives b = 2 + 8 + 1 = 11, and b ^
		// 1 = 10 is attack bonus.
		int b = 2 + code / 10 * 2 + code % 10;
		if (((AbstractButton) c[b]).isSelected()) {
			((AbstractButton) c[b ^ 1]).setSelected(false);
		}
	}

	/**
	 * Sends code, followed by the combo's selected index if a combo is given.
	 */
	class Sender implements ActionListener {
		String code;
		JComboBox<String> combo;

		Sender(String code, JComboBox<String> combo) {
			this.code = code;
			this.combo = combo;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			NetMessage.sendMessage(combo == null ? code : code + combo.getSelectedIndex(), mySocket);
		}
	}

	/**
	 * Two maps give "[n]ka.map:12,b.map:34*" followed by the set sums; with no map files the
	 * message starts "[n]k*".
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
	        try (FileInputStream file = new FileInputStream(mapfiles[i])) {
	            CheckedInputStream check = new CheckedInputStream(file, new CRC32());
	            // Buffering sits outside the CheckedInputStream, so every byte the buffer pulls
	            // passes through CRC32 before EOF.
	            BufferedInputStream in = new BufferedInputStream(check);
	            while (in.read() != -1) {
	                // Read file in completely
	            }
	            chksum = "" + check.getChecksum().getValue();
	        } catch (IOException e) {
	            System.out.println(e.getMessage());
	        } 
	        // Every entry but the last ends in a comma, so the joined list in sendSums is
	        // comma-separated.
	        if(i<mapSums.length-1){
	        	mapSums[i] = mapfiles[i].getName() + ":" + chksum + ",";
	        }
	        else{
	        	mapSums[i] = mapfiles[i].getName() + ":" + chksum;
	        }
	    }

	}

}

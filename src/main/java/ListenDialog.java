/*
 * Shows a small modal, always-on-top dialog while a background thread waits on
 * master.server.accept() and stores the connection in master.socket. The dialog closes when that
 * call returns or fails, or when Cancel closes the server and any socket. The window close button
 * does nothing.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ListenDialog extends JDialog implements Serializable, Runnable{
	private static final long serialVersionUID = -7484273108860290191L;
	JLabel lblMessage;
	JButton btnCancel;
	JPanel panel;
	transient MainProgram master;
	ListenDialog(MainProgram source){
		master = source;
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setResizable(false);
		this.setAlwaysOnTop(true);
		this.setModal(true);
		
		panel = new JPanel();
		this.setTitle("Listening");
		lblMessage = new JLabel("Listening for incoming connection...");
		btnCancel = new JButton("Cancel");
		
		this.getContentPane().add(panel);
		
		panel.add(lblMessage);
		panel.add(btnCancel);
		
		this.setSize(new Dimension(240,120));
		
		Toolkit tk = Toolkit.getDefaultToolkit();
	
		
		// This centers the 240x120 dialog; on a 1920x1080 screen it lands at (840, 480).
		this.setLocation(new Point((int)(tk.getScreenSize().getWidth()-240)/2, (int)(tk.getScreenSize().getHeight() - 120)/2));
		
		btnCancel.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				try{
					master.server.close();
					// Cancel can be pressed before any client has connected, so the socket may
					// still be null.
					if(master.socket != null)
						master.socket.close();
				}catch(IOException e1){
					e1.printStackTrace();
				}
				dispose();
				
			}
			
		});
		
		
		// The thread starts once the dialog has opened, because setVisible on a modal dialog
		// blocks the caller, and a connection that came sooner would close the dialog before it
		// showed.
		this.addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e) {
				Thread listenThread = new Thread(ListenDialog.this);
				listenThread.start();
			}
		});
	}
	public void run() {
		try {
			// On failure master.socket keeps its earlier value and the reason is posted to
			// battleView. Either way dispose ends the modal wait of whoever showed the dialog.
			master.socket = master.server.accept();
		} catch (IOException e1) {
			master.battleView.addMessage("Accept Failed: " + e1.getMessage());
		}
		dispose();
	}

}

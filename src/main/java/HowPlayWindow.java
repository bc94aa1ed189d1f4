/*
 * Shows a modal, always-on-top tutorial viewer that pages through images 1.png to 28.png under
 * images/tutorial in the working directory. frame is the shared page number. Next and Previous
 * change it by one, reload the image and enable or disable buttons so it stays within 1..28, and
 * clicks on the image are forwarded to those buttons. The constructor shows the dialog itself, so
 * it does not return until the dialog is closed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HowPlayWindow extends JDialog implements Serializable {

	private static final long serialVersionUID = -1634689579758334756L;
	JLabel imageLabel;
	JButton btnPrev,btnNext,btnClose;
	/**
	 * Current page, starting at 1; the file read is frame + ".png".
	 */
	int frame;
	
	public HowPlayWindow(){
		setTitle("How to Play");
		setResizable(false);
		setModal(true);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setAlwaysOnTop(true);
		this.setBounds(new Rectangle(1024,820));
		
		frame = 1;
		JPanel panel = new JPanel();
		this.getContentPane().add(panel, BorderLayout.CENTER);
		imageLabel = new JLabel("");
		panel.add(imageLabel);
		imageLabel.setPreferredSize(new Dimension(1017, 774));
		
		JPanel bottomPanel = new JPanel();
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BorderLayout(8, 0));
		
		btnPrev = new JButton("Previous");
		bottomPanel.add(btnPrev, BorderLayout.WEST);
		
		btnNext = new JButton("Next");
		bottomPanel.add(btnNext, BorderLayout.CENTER);
		
		btnClose = new JButton("Close");
		bottomPanel.add(btnClose, BorderLayout.EAST);
		
	
		// Previous starts disabled because page 1 is shown first.
		btnPrev.setEnabled(false);
		try{
		imageLabel.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/tutorial/"+frame+".png"))));
		}catch(IOException e1){
			e1.printStackTrace();
		}
		
		btnNext.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				frame ++;
				try{
				// A failed read prints the stack trace and keeps the previous image, while frame
				// keeps its new value.
				imageLabel.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/tutorial/"+frame+".png"))));
				}catch(IOException e1){
					e1.printStackTrace();
				}
				btnPrev.setEnabled(true);
				// 28 is the last page, so Next is disabled on reaching it.
				if (frame==28)
					btnNext.setEnabled(false);
			}
		});
		
		btnPrev.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				frame --;
				try{
				imageLabel.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir")+"/images/tutorial/"+frame+".png"))));
				}catch(IOException e1){
					e1.printStackTrace();
				}
				btnNext.setEnabled(true);
				if (frame==1)
					btnPrev.setEnabled(false);
			}
		});
		
		btnClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		
		imageLabel.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent m) {
				// A left click pages forward and any other button pages back. doClick on a
				// disabled button fires no action, so clicks past either end leave frame
				// unchanged.
				if(SwingUtilities.isLeftMouseButton(m)) btnNext.doClick();
				else btnPrev.doClick();
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}
			
		});
		// Being modal, this blocks until Close, the window's close box, or another dispose ends
		// the dialog.
		this.setVisible(true);
	}
	
}

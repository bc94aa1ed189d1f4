/*
 * Builds and shows a modal, always-on-top dialog holding the controls picture, read from
 * images/tutorial/controls.png under the working directory. The Close button disposes the dialog,
 * and a click anywhere on the picture triggers that same button. Because the dialog is modal, the
 * constructor's final setVisible call returns only after the dialog is closed.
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

public class ControlsWindow extends JDialog implements Serializable 
{
	
	private static final long serialVersionUID = -3441322167421543993L;

	JLabel imageLabel;
	JButton btnClose;
	
	public ControlsWindow()
	{
		ControlsWindow.this.setTitle("Controls");
		
		ControlsWindow.this.setResizable(false);		
		ControlsWindow.this.setModal(true);
		ControlsWindow.this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		ControlsWindow.this.setAlwaysOnTop(true);
		
		
		// Resizing is off. The 1024x820 bounds are only a start: pack below sizes the dialog to the
		// 1017x774 label, the button row and the window decorations.
		ControlsWindow.this.setBounds(new Rectangle(1024, 820));
		
		
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		
		
		imageLabel = new JLabel("");
		panel.add(imageLabel);
		imageLabel.setPreferredSize(new Dimension(1017, 774));
		
		JPanel bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BorderLayout(8, 0));
		
		btnClose = new JButton("Close");
		bottomPanel.add(btnClose, BorderLayout.EAST);
		
		
		try
		{
			// On an IOException the stack trace is printed and the dialog still opens, with an
			// empty label at its fixed preferred size.
			imageLabel.setIcon(new ImageIcon(ImageIO.read(new File(System.getProperty("user.dir") + "/images/tutorial/controls.png"))));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		
		btnClose.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				ControlsWindow.this.dispose();
				
			}

			
		});
			
		imageLabel.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent arg0)
			{
				// doClick runs the Close button's listener, so both ways of closing share the one
				// dispose call.
				btnClose.doClick();
				
			}

			@Override
			public void mouseEntered(MouseEvent arg0)
			{
				
				
			}

			@Override
			public void mouseExited(MouseEvent arg0)
			{
				
			}

			@Override
			public void mousePressed(MouseEvent arg0)
			{
				
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				
			}
			
		});
		
		// pack has to run before setVisible so the dialog appears at its packed size; any code
		// placed after setVisible runs only once the modal dialog is dismissed.
		this.pack();
		this.setVisible(true);
	}

}

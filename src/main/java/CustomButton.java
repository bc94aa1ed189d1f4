/*
 * Paints a fixed-size button by hand: a rounded outer rectangle, a rounded inner rectangle inset 4
 * pixels, and the icon centered on top. Four copies of the icon, tinted by Colors.allColor and
 * drawn 2 pixels off along each diagonal, form a halo around it. The colors chosen depend on the
 * enabled state, the mouseDown and mouseHover flags set by the button's own mouse listener, and
 * the toggled flag set through setToggled. getImage repeats the same drawing into a transparent
 * image.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class CustomButton extends JButton implements MouseListener
{
	//JComponent for custom drawn buttons
	
	private static final long serialVersionUID = 1L;
	BufferedImage myIcon;
	/**
	 * mouseDown outranks mouseHover when painting, and both are ignored while the button is
	 * disabled.
	 */
	boolean mouseHover, mouseDown;
	/**
	 * Normally outline fills the outer rectangle and background the inner one. Pressing swaps
	 * them, and toggling puts hilite in the frame.
	 */
	Color outline, background, hilite; //outline, inner, highlighted
	boolean toggled; //special button mode, for toggle buttons
	
	
	/**
	 * This constructor sets no icon or colors, and paintComponent dereferences myIcon, so both
	 * must be assigned before the first paint.
	 */
	CustomButton()
	{
		
        enableInputMethods(true);                  
        addMouseListener(this);            //the button needs a mouse listener to do anything
        this.setFocusable(false);
	}
	
	public void setToggled(boolean t)
	{
		toggled = t;
		// Repainting right away makes the toggle visible without waiting for a mouse event.
		repaint();
	}
	
	
	CustomButton(BufferedImage icon, int width, int heigth, Color out, Color back, Color lite)     
    {  
		myIcon = icon;   //give it an image
        // Equal preferred, minimum and maximum sizes stop layout managers from stretching or
        // shrinking the button.
        setPreferredSize(new Dimension(width, heigth));
        setMinimumSize(new Dimension(width, heigth));
        setMaximumSize(new Dimension(width, heigth));
        
        outline = out;      // Base outline Color
        background = back;  // Color for inside the button
        hilite = lite;
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));   // Get rid of the ugly border
		
        enableInputMethods(true);                  
        addMouseListener(this);            //the button needs a mouse listener to do anything
        this.setFocusable(false);
    }
	
	
	public void paintComponent(Graphics g)
	{		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Clearing to the parent's background hides what lies outside the rounded corners; this
		// needs the button to have a parent.
		g.setColor(this.getParent().getBackground());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		// Centers the icon. For example, a 40x30 button with a 24x16 icon gives offsets 8 and 7,
		// with integer division dropping the remainder.
		int offsetX = (this.getWidth() - myIcon.getWidth()) / 2, offsetY = (this.getHeight() - myIcon.getHeight()) / 2;
		
			if (isEnabled())
			{
				// Pressed: background forms the frame and outline the inner area. The hilite halo
				// is left out when the button is toggled.
				if(mouseDown)
				{
					
					g.setColor(background);                          //fill button with backgroud color first
			    	g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
			    	
			    	g.setColor(outline);
					g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
			    	
					if(!toggled)
					{
			    	// Each call tints a fresh copy of the icon, so one paint builds four new
			    	// images. The plain icon drawn last covers the middle and leaves a 2-pixel
			    	// tinted rim.
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY + 2, null);  //draw hilite underneath unbless icon
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY + 2, null);
					}
					g.drawImage(myIcon, offsetX, offsetY, null);
			    	            	 
				}
				else if(mouseHover)
				{
					// Hovered: the frame is hilite when toggled and outline otherwise, and the
					// halo is always in outline.
					if(toggled) g.setColor(hilite);
					else g.setColor(outline);
					g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
					
					g.setColor(background);
					g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
					
										
					g.drawImage(Colors.allColor(myIcon,outline), offsetX + 2, offsetY + 2, null);  //draw outline underneath unbless icon
			    	g.drawImage(Colors.allColor(myIcon,outline), offsetX - 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,outline), offsetX + 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,outline), offsetX - 2, offsetY + 2, null);
			    	g.drawImage(myIcon, offsetX, offsetY, null);
					
				}
				else
				{
					
					// Idle and toggled uses the pressed layout but with a hilite frame and halo,
					// so a toggled button keeps looking active.
					if(toggled)
					{
						g.setColor(hilite);
						g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
				    	
						g.setColor(outline);
						g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
				    	
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY + 2, null);  //draw hilite underneath unbless icon
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY - 2, null);
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY - 2, null);
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY + 2, null);
					}
					
					else
					{
						g.setColor(outline);
						g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
						
						g.setColor(background);
						g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
					}
					
					g.drawImage(myIcon, offsetX, offsetY, null);
				}
				
			}
		
			else
			{
				// Disabled ignores every flag: a gray frame around a light gray fill, with a
				// grayscale icon and no halo.
				g.setColor(Color.GRAY);
				g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
					
				g.setColor(Color.LIGHT_GRAY);
				g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
			
				g.drawImage(Colors.greyScaleImage(myIcon), offsetX, offsetY, null);
			}
	}
	
	/**
	 * Returns a snapshot of the current state without the parent's background. It uses the current
	 * size, so before layout (width or height 0) the BufferedImage constructor throws.
	 */
	BufferedImage getImage()
	{
		//a BufferedImage with the CustomButton's appearance
		BufferedImage appearance = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		
		Graphics g = appearance.getGraphics();
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0,0,0,0));
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		int offsetX = (this.getWidth() - myIcon.getWidth()) / 2, offsetY = (this.getHeight() - myIcon.getHeight()) / 2;
		
			// These branches repeat paintComponent's; a change to one drawing must be made in both
			// to keep the snapshot matching the screen.
			if (isEnabled())
			{
				if(mouseDown)
				{
					
					g.setColor(background);                          //fill button with backgroud color first
			    	g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
			    	
			    	g.setColor(outline);
					g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
			    	
					if(!toggled)
					{
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY + 2, null);  //draw hilite underneath unbless icon
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY + 2, null);
					}
					g.drawImage(myIcon, offsetX, offsetY, null);
			    	            	 
				}
				else if(mouseHover)
				{
					if(toggled) g.setColor(hilite);
					else g.setColor(outline);
					g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
					
					g.setColor(background);
					g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
					
										
					g.drawImage(Colors.allColor(myIcon,outline), offsetX + 2, offsetY + 2, null);  //draw outline underneath unbless icon
			    	g.drawImage(Colors.allColor(myIcon,outline), offsetX - 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,outline), offsetX + 2, offsetY - 2, null);
			    	g.drawImage(Colors.allColor(myIcon,outline), offsetX - 2, offsetY + 2, null);
			    	g.drawImage(myIcon, offsetX, offsetY, null);
					
				}
				else
				{
					
					if(toggled)
					{
						g.setColor(hilite);
						g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
				    	
						g.setColor(outline);
						g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
				    	
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY + 2, null);  //draw hilite underneath unbless icon
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY - 2, null);
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX + 2, offsetY - 2, null);
				    	g.drawImage(Colors.allColor(myIcon,hilite), offsetX - 2, offsetY + 2, null);
					}
					
					else
					{
						g.setColor(outline);
						g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
						
						g.setColor(background);
						g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
					}
					
					g.drawImage(myIcon, offsetX, offsetY, null);
				}
				
			}
		
			else
			{
				g.setColor(Color.GRAY);
				g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 5, 5);
					
				g.setColor(Color.LIGHT_GRAY);
				g.fillRoundRect(4, 4, this.getWidth() - 8, this.getHeight() - 8, 5, 5);
			
				g.drawImage(Colors.greyScaleImage(myIcon), offsetX, offsetY, null);
			}
			
			
			return appearance;
	}
	
	
	
	public void clickSound()
    {
    	// Plays only while the DisplaySettings.playSound flag is set.
    	if(DisplaySettings.playSound) AudioAssets.play(AudioAssets.clickSound);
    }
	
	
	public void mouseClicked(MouseEvent arg0){}

	public void mouseEntered(MouseEvent arg0)
	{
		mouseHover = true;
	}

	@Override
	public void mouseExited(MouseEvent arg0)
	{
		// Leaving clears only hover. mouseDown stays set until release, so a drag out of the
		// button still paints as pressed.
		mouseHover = false;
	}

	
	public void mousePressed(MouseEvent arg0)
	{
		mouseDown = true;
	}


	public void mouseReleased(MouseEvent arg0)
	{
		// Release clears only mouseDown, so a pointer still inside falls back to the hover look.
		mouseDown = false;	
	}
}

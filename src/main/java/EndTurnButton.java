/*
 * Paints a square button in one of three styles and picks a sound when it is clicked. When
 * disabled, it shows a grey frame and a greyscale icon. When the active player is human, is the
 * player the screen shows and still has units waiting, it shows the text "Units Awaiting Orders"
 * with a count, in orange and yellow. Otherwise it draws the icon in the outline, background and
 * highlight colours inherited from the parent class. Each enabled style changes with the
 * mouseDown, mouseHover and toggled state, and clickSound counts waiting units in the same way as
 * paintComponent.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class EndTurnButton extends CustomButton {
	
	/**
	 * Supplies the active player whose units are counted on every repaint and every click.
	 */
	Game myGame;

	EndTurnButton(BufferedImage icon, int width, int height, Color out, Color back, Color lite, Game g) {
		super(icon, width, height, out, back, lite);
		myGame = g;
	}

	public void paintComponent(Graphics g){
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Fills the whole area with the parent's colour first, so the corners outside the rounded
		// frame match the container.
		g.setColor(getParent().getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Centres the icon; for example, a 60-pixel-wide button with a 32-pixel-wide icon gives
		// offsetX = 14.
		int offsetX = (getWidth() - myIcon.getWidth()) / 2;
		int offsetY = (getHeight() - myIcon.getHeight()) / 2;
		if (isEnabled()){
			// The count is the waiting list plus one for the active unit, if it still has moves
			// and has no standing orders or has been interrupted; a list of 2 with such a unit
			// gives 3.
			int waiting = myGame.activePlayer.unitsAwaitingOrders.size();
			if (myGame.activePlayer.active != null
					&& (myGame.activePlayer.active.standingOrders.isEmpty() || myGame.activePlayer.active.interruptFlag)
					&& myGame.activePlayer.active.moves > 0){
				waiting += 1;
			}
			if (myGame != null && myGame.activePlayer != null && myGame.activePlayer.isHuman && myGame.activePlayer == myGame.activePlayer.screenView.viewPlayer && waiting > 0){
				g.setFont(MainProgram.pixFont.deriveFont(Font.BOLD, 12f));
				// When pressed, the frame is yellow around an orange fill, and the text is drawn
				// only when the button is not toggled.
				if (mouseDown){
					g.setColor(Color.YELLOW);
					g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
					g.setColor(Color.ORANGE);
					// The inner rectangle is inset by 4 pixels on every side, which leaves a
					// 4-pixel frame around it.
					g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
					if (!toggled){
						// The text goes at fixed coordinates, so its position does not follow the
						// button's size.
						MainProgram.drawBorderedString("Units Awaiting", 20, 22, Color.YELLOW, Color.ORANGE, (Graphics2D) g);
						MainProgram.drawBorderedString("Orders: " + waiting, 38, 40, Color.YELLOW, Color.ORANGE, (Graphics2D) g);
					}
				}
				else if (mouseHover){
					// On hover, the frame colour shows the toggle state: pale yellow when toggled,
					// orange when not.
					if (toggled){
						g.setColor(new Color (255, 255, 200));
					}
					else {
						g.setColor(Color.ORANGE);
					}
					g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
					g.setColor(Color.YELLOW);
					g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
					MainProgram.drawBorderedString("Units Awaiting", 20, 22, Color.ORANGE, new Color(125, 125, 0), (Graphics2D) g);
					MainProgram.drawBorderedString("Orders: " + waiting, 38, 40, Color.ORANGE, new Color(125, 125, 0), (Graphics2D) g);
				}
				else {
					if (toggled){
						g.setColor(new Color (255, 255, 200));
						g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
						g.setColor(Color.ORANGE);
						g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
						MainProgram.drawBorderedString("Units Awaiting", 20, 22, new Color(255, 255, 200), Color.ORANGE, (Graphics2D) g);
						MainProgram.drawBorderedString("Orders: " + waiting, 38, 40, new Color(255, 255, 200), Color.ORANGE, (Graphics2D) g);
					}
					else {
						g.setColor(Color.ORANGE);
						g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
						g.setColor(Color.YELLOW);
						g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
						MainProgram.drawBorderedString("Units Awaiting", 20, 22, new Color(125, 125, 0), Color.ORANGE, (Graphics2D) g);
						MainProgram.drawBorderedString("Orders: " + waiting, 38, 40, new Color(125, 125, 0), Color.ORANGE, (Graphics2D) g);
					}
				}
			}
			else {
				// In the icon style, pressing swaps the background and outline colours and adds a
				// highlight halo unless the button is toggled.
				if (mouseDown){
					g.setColor(background);
					g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
					g.setColor(outline);
					g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
					if (!toggled){
						// Four copies of the recoloured icon, shifted 2 pixels along each
						// diagonal, form a halo around the plain icon drawn on top of them
						// afterwards.
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX + 2, offsetY + 2, null);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX - 2, offsetY - 2, null);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX + 2, offsetY - 2, null);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX - 2, offsetY + 2, null);
					}
					g.drawImage(myIcon, offsetX, offsetY, null);
				}
				else if (mouseHover){
					if (toggled){
						g.setColor(hilite);
					}
					else {
						g.setColor(outline);
					}
					g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
					g.setColor(background);
					g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
					g.drawImage(Colors.allColor(myIcon, outline), offsetX + 2, offsetY + 2, null);
					g.drawImage(Colors.allColor(myIcon, outline), offsetX - 2, offsetY - 2, null);
					g.drawImage(Colors.allColor(myIcon, outline), offsetX + 2, offsetY - 2, null);
					g.drawImage(Colors.allColor(myIcon, outline), offsetX - 2, offsetY + 2, null);
					g.drawImage(myIcon, offsetX, offsetY, null);
				}
				else {
					// At rest, a toggled button gets a highlight frame and halo, while an
					// untoggled one gets only the outline frame.
					if (toggled){
						g.setColor(hilite);
						g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
						g.setColor(outline);
						g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX + 2, offsetY + 2, null);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX - 2, offsetY - 2, null);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX + 2, offsetY - 2, null);
						g.drawImage(Colors.allColor(myIcon, hilite), offsetX - 2, offsetY + 2, null);
					}
					else {
						g.setColor(outline);
						g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
						g.setColor(background);
						g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
					}
					g.drawImage(myIcon, offsetX, offsetY, null);
				}
			}
		}
		else {
			// The disabled style never reads the game, so no waiting count is computed.
			g.setColor(Color.GRAY);
			g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
			g.setColor(Color.LIGHT_GRAY);
			g.fillRoundRect(4, 4, getWidth() - 8, getHeight() - 8, 5, 5);
			g.drawImage(Colors.greyScaleImage(myIcon), offsetX, offsetY, null);
		}
	}
	
	/**
	 * Does nothing when sounds are off; otherwise plays turnSound when the count is 0 and
	 * turnError when it is not, so an active unit that still has moves and no orders gives a count
	 * of 1 and the error sound.
	 */
	public void clickSound(){
		if (DisplaySettings.playSound){
			int waiting = myGame.activePlayer.unitsAwaitingOrders.size();
			if (myGame.activePlayer.active != null
					&& (myGame.activePlayer.active.standingOrders.isEmpty() || myGame.activePlayer.active.interruptFlag)
					&& myGame.activePlayer.active.moves > 0){
				waiting += 1;
			}
			if (waiting == 0){
				AudioAssets.play(AudioAssets.turnSound);
			}
			else {
				AudioAssets.play(AudioAssets.turnError);
			}
		}
	}

}

/*
 * A fixed-size image button that stays pressed once clicked, and turning it on releases every
 * button in its group, so a group acts like radio buttons.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class ToggleButton extends CustomButton {
	/**
	 * Buttons to release when this one turns on; each button holds its own list, so every member
	 * needs the others added.
	 */
	ArrayList<ToggleButton> group;
	ToggleButton() {
		super();
		group = new ArrayList<ToggleButton>();
		setFocusable(false);
	}
	
	ToggleButton(BufferedImage icon, int width, int height, Color out, Color back, Color lite) {
		myIcon = icon;
		this.setPreferredSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
		this.setMaximumSize(new Dimension(width, height));
		outline = out;
		background = back;
		hilite = lite;
		// Created in both constructors because setToggled reads it.
		group = new ArrayList<ToggleButton>();
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setFocusable(false);
	}
	
	@Override
	public void setToggled(boolean t) {
		// toggling on clears the other buttons of the group
		if (t && !group.isEmpty()) {
			for (ToggleButton i : group) {
				i.toggled = false;
				i.repaint();
			}
		}
		toggled = t;
		repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		// Only a left click toggles; clicking a pressed button keeps it pressed and still plays
		// the sound.
		if (SwingUtilities.isLeftMouseButton(arg0)) {
			setToggled(true);
			clickSound();
		}
    }
}

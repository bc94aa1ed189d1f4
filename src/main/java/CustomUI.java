/*
 * Replaces look-and-feel painters and icons with a custom blue-and-grey skin for scroll bars,
 * buttons, radio buttons, check boxes, option-pane dialogs and combo boxes. The one method,
 * loadCustomPainters, puts one Painter or ImageIcon per component-and-state key into
 * UIManager.getLookAndFeelDefaults(). Those defaults belong to whichever look and feel is
 * installed when it runs, so a later UIManager.setLookAndFeel brings in fresh defaults without
 * these entries. Button and combo-box painters build their shapes from the four shared colour
 * constants. The other entries draw images from the static fields of InterfaceAssets: option-pane
 * icons read those fields once, at call time, while painters read them each time they paint. None
 * of the painters read the component argument c.
 */
import javax.swing.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Holds no instance state; all work happens in the static loader, and the colour fields are shared
 * by the button and combo-box painters.
 */
public class CustomUI {

	/**
	 * Outer rim of idle, focused and hovered buttons, and the frame line of enabled, pressed and
	 * focused combo boxes.
	 */
	static final Color plainOut = new Color(65, 65, 210);
	/**
	 * Inner face of idle buttons; pressed buttons use it as the rim instead.
	 */
	static final Color plainIn = new Color(175, 195, 210);
	/**
	 * Hover colour: the innermost layer of hovered buttons, the middle ring of focused buttons,
	 * and the inner outline or fill of focused and hovered combo boxes.
	 */
	static final Color hover = new Color(125, 135, 245);
	/**
	 * Inner face of pressed buttons, drawn over a plainIn rim.
	 */
	static final Color hilite = new Color(65, 65, 255);

	/**
	 * Each key names a component, an optional quoted child region, a bracketed state set and a
	 * painter kind. Putting a key replaces only the painter for that exact state combination.
	 * Painters are anonymous classes of raw type Painter, so c arrives as a plain Object.
	 */
	static void loadCustomPainters() {
		// Enabled thumb: a light-grey frame around a pale face with a 3 by 3 grip dot in the
		// middle. For a 15 by 40 thumb, the grey fill covers x 1..12 and y 1..37. The face at 2,2,
		// sized 10 by 35, leaves a one-pixel grey rim. The dot starts at 15/2-1 = 6 and 40/2-1 =
		// 19, so it covers x 6..8 around the integer midpoint 7.
		UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(Color.lightGray);
				g.fillRect(1, 1, w - 3, h - 3);
				g.setColor(new Color(225, 235, 235));
				g.fillRect(2, 2, w - 5, h - 5);
				g.setColor(Color.lightGray);
				g.fillRect(w / 2 - 1, h / 2 - 1, 3, 3);
			}
		});
		// Same geometry as the enabled thumb; only the frame and dot turn dark blue. Because the
		// offsets match, the thumb does not move or resize when the hover state toggles.
		UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(new Color(5, 70, 165));
				g.fillRect(1, 1, w - 3, h - 3);
				g.setColor(new Color(225, 235, 235));
				g.fillRect(2, 2, w - 5, h - 5);
				g.setColor(new Color(5, 70, 165));
				g.fillRect(w / 2 - 1, h / 2 - 1, 3, 3);
			}
		});
		// Pressed thumb: the same layout again, with a cyan frame and dot.
		UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(Color.CYAN);
				g.fillRect(1, 1, w - 3, h - 3);
				g.setColor(new Color(225, 235, 235));
				g.fillRect(2, 2, w - 5, h - 5);
				g.setColor(Color.CYAN);
				g.fillRect(w / 2 - 1, h / 2 - 1, 3, 3);
			}
		});
		// Arrow buttons stretch their image to the full w by h, unlike the radio, check box and
		// combo arrow images, which draw at natural size. The null observer means no repaint is
		// requested if the image is still loading, so the image must already be loaded.
		UIManager.getLookAndFeelDefaults()
				.put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.scrollArrow, 0, 0, w, h, null);
					}
				});
		UIManager.getLookAndFeelDefaults()
				.put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.overScrollArrow, 0, 0, w, h, null);
					}
				});
		// Pressed reuses the hover arrow image, so pressing an arrow looks the same as hovering
		// over it.
		UIManager.getLookAndFeelDefaults()
				.put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.overScrollArrow, 0, 0, w, h, null);
					}
				});

		// Buttons are nested rounded rectangles, each inset 4 pixels from the one below. For a 100
		// by 30 button, the rim fills 0,0 at 100 by 30 and the face starts at 4,4 at 92 by 22,
		// leaving a 4-pixel plainOut border on every side. This default-button look matches the
		// plain Enabled one.
		UIManager.getLookAndFeelDefaults().put("Button[Default].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);

			}
		});
		// Mouse-over adds a third layer inset 8 pixels with a smaller arc. For a 100 by 30 button
		// it sits at 8,8 at 84 by 14, so a 4-pixel plainIn ring surrounds the hover-coloured
		// centre.
		UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+MouseOver].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {

				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
				g.setColor(hover);
				g.fillRoundRect(8, 8, w - 16, h - 16, 3, 3);
			}

		});
		// Pressed styles swap roles: plainIn becomes the rim and hilite fills the face. There is
		// no third layer, so the face runs out to the 4-pixel inset.
		UIManager.getLookAndFeelDefaults().put("Button[Default+Focused+Pressed].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainIn);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(hilite);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
			}

		});
		// Focus reverses the mouse-over layering: plainOut rim, then hover at inset 4, then
		// plainIn at inset 8. Focus therefore shows as a hover-coloured ring around an idle face,
		// while mouse-over shows a hover-coloured centre.
		UIManager.getLookAndFeelDefaults().put("Button[Default+Focused].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {

				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(hover);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(8, 8, w - 16, h - 16, 3, 3);
			}

		});
		// Identical to the focused mouse-over painter, so hovering hides the focus ring on default
		// buttons too.
		UIManager.getLookAndFeelDefaults().put("Button[Default+MouseOver].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
				g.setColor(hover);
				g.fillRoundRect(8, 8, w - 16, h - 16, 3, 3);

			}
		});
		// Same drawing as every other pressed button state.
		UIManager.getLookAndFeelDefaults().put("Button[Default+Pressed].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainIn);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(hilite);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);

			}
		});
		// Base look for a plain enabled button, drawn in the same two layers as the default
		// button.
		UIManager.getLookAndFeelDefaults().put("Button[Enabled].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);

			}
		});
		// Mouse-over paints the same with or without focus.
		UIManager.getLookAndFeelDefaults().put("Button[Focused+MouseOver].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
				g.setColor(hover);
				g.fillRoundRect(8, 8, w - 16, h - 16, 3, 3);

			}
		});
		// Pressed wins over focus: no focus ring is drawn while the button is held.
		UIManager.getLookAndFeelDefaults().put("Button[Focused+Pressed].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainIn);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(hilite);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
			}
		});
		// Same three layers as the default focused button.
		UIManager.getLookAndFeelDefaults().put("Button[Focused].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(hover);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(8, 8, w - 16, h - 16, 3, 3);
			}
		});
		// Same drawing as every other mouse-over button state.
		UIManager.getLookAndFeelDefaults().put("Button[MouseOver].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainOut);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(plainIn);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);
				g.setColor(hover);
				g.fillRoundRect(8, 8, w - 16, h - 16, 3, 3);

			}
		});
		// Same drawing as the other pressed button states.
		UIManager.getLookAndFeelDefaults().put("Button[Pressed].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(plainIn);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(hilite);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);

			}
		});
		// Disabled buttons use the built-in greys instead of the shared constants, with the same
		// 4-pixel inset.
		UIManager.getLookAndFeelDefaults().put("Button[Disabled].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setColor(Color.GRAY);
				g.fillRoundRect(0, 0, w, h, 5, 5);
				g.setColor(Color.LIGHT_GRAY);
				g.fillRoundRect(4, 4, w - 8, h - 8, 5, 5);

			}
		});
		// Radio icons draw images at natural size from the origin and ignore w and h, so the
		// icon's size comes from the image rather than the space given to it.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.grayradio, 0, 0, null);

			}
		});
		// The selection mark is drawn over the grey base, so the base must come first.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Disabled+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.grayradio, 0, 0, null);
				g.drawImage(InterfaceAssets.grayradiosel, 0, 0, null);

			}
		});
		// Enabled, unselected radio: the base image only.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Enabled].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);

			}
		});

		// Layer order is base, focus, hover, then selection mark. Each later image covers the
		// earlier ones where it is opaque, so the mark stays on top.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiofocus, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);

			}
		});
		// Focus adds one overlay to the base.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Focused].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiofocus, 0, 0, null);

			}
		});
		// Focus and hover overlays stacked over the base.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+MouseOver].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiofocus, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);

			}
		});
		// Focus overlay first, then the selection mark on top.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiofocus, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);

			}
		});
		// Pressing while focused drops the focus and hover overlays and shows only the base and
		// the mark. The unfocused Pressed+Selected state keeps the hover overlay.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);

			}
		});

		// Focused and pressed but unselected draws the bare base, with no overlay at all.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Focused+Pressed].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
			}
		});
		// Selected without focus or hover: the base and the mark.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);

			}
		});
		// Hover overlay sits between the base and the mark.
		UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);
			}
		});
		// Unselected hover: the base plus the hover overlay.
		UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);

			}
		});
		// Pressed and selected draws exactly like the selected mouse-over state.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);

			}
		});
		// Unfocused pressed looks the same as mouse-over.
		UIManager.getLookAndFeelDefaults().put("RadioButton[Pressed].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);
			}
		});
		// These background painters draw the same stacked radio images as the matching icon
		// painters. The images therefore also appear at the background's origin, beneath the icon,
		// in the mouse-over states.
		UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver+Selected].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);
				g.drawImage(InterfaceAssets.radiosel, 0, 0, null);

			}

		});
		// Background copy of the unselected mouse-over icon layers.
		UIManager.getLookAndFeelDefaults().put("RadioButton[MouseOver].backgroundPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.radio, 0, 0, null);
				g.drawImage(InterfaceAssets.radiohover, 0, 0, null);

			}
		});
		// Option-pane icons are plain ImageIcon values, not painters. They wrap whatever image
		// each field holds when this line runs, so later changes to those fields are not seen.
		UIManager.getLookAndFeelDefaults().put("OptionPane.errorIcon", new ImageIcon(InterfaceAssets.errorImage));
		UIManager.getLookAndFeelDefaults().put("OptionPane.questionIcon", new ImageIcon(InterfaceAssets.questionImage));
		UIManager.getLookAndFeelDefaults().put("OptionPane.informationIcon", new ImageIcon(InterfaceAssets.infoImage));

		// Check boxes use the same layering as radio buttons: box, then focus, then hover, then
		// check mark. This key is put again further down with the same drawing, and UIManager
		// defaults keep only the last value put.
		UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);
			}

		});

		// Put again later with identical drawing; the later entry is the one that stays.
		UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);

			}
		});
		// Disabled check boxes switch to the grey box image.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.graycheckbox, 0, 0, null);

			}
		});
		// Grey check mark drawn over the grey box.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Disabled+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.graycheckbox, 0, 0, null);
				g.drawImage(InterfaceAssets.graycheck, 0, 0, null);

			}
		});
		// Enabled, unchecked: the box image only.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Enabled].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);

			}
		});
		// All four layers: box, focus, hover, check mark.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkfocus, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);

			}
		});
		// Focus overlay only, with no mark.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Focused].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkfocus, 0, 0, null);
			}
		});
		// Focus and hover overlays over the box.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+MouseOver].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkfocus, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);
			}
		});
		// Focus overlay beneath the check mark.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkfocus, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);
			}
		});
		// As with radio buttons, pressing while focused drops the focus and hover overlays and
		// leaves the box and the mark.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);

			}
		});
		// Focused and pressed but unchecked shows the bare box.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Focused+Pressed].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
			}
		});
		// Checked without focus or hover: the box and the mark.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);
			}
		});
		// Replaces the entry put earlier under this same key; the drawing is the same.
		UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);

			}
		});
		// Replaces the earlier mouse-over entry with the same two layers.
		UIManager.getLookAndFeelDefaults().put("CheckBox[MouseOver].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);

			}
		});
		// Pressed and checked without focus keeps the hover overlay, matching mouse-over.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed+Selected].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);
				g.drawImage(InterfaceAssets.check, 0, 0, null);

			}
		});
		// Unfocused pressed looks the same as mouse-over.
		UIManager.getLookAndFeelDefaults().put("CheckBox[Pressed].iconPainter", new Painter() {

			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.drawImage(InterfaceAssets.checkbox, 0, 0, null);
				g.drawImage(InterfaceAssets.chkhover, 0, 0, null);
			}
		});

		// The combo arrow draws at natural size from the origin. Only the disabled state uses a
		// different image, so the arrow itself does not change on hover, press or selection.
		UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter",
				new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.graycomboarrow, 0, 0, null);
					}
				});
		// Enabled arrow: the normal arrow image.
		UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter",
				new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.comboarrow, 0, 0, null);
					}
				});
		// Hover shows the same arrow as the enabled state.
		UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter",

				new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.comboarrow, 0, 0, null);
					}
				});
		// Pressed shows the same arrow as well.
		UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter",
				new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.comboarrow, 0, 0, null);
					}
				});
		// Selected also keeps the normal arrow.
		UIManager.getLookAndFeelDefaults().put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter",
				new Painter() {
					@Override
					public void paint(Graphics2D g, Object c, int w, int h) {
						g.drawImage(InterfaceAssets.comboarrow, 0, 0, null);
					}
				});

		// The frame is drawn with a 2-pixel stroke centred on the path, so a line at x 1 spans
		// roughly 0..2 and sits flush with the component edge. For a 120 by 24 combo, the frame
		// runs from x 1 to 101, and the image fills x 101..120 (w-19 = 101, width 19) at full
		// height, covering the right half of the frame's right side.
		UIManager.getLookAndFeelDefaults().put("ComboBox[Enabled].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(plainOut);
				g.drawRect(1, 1, w - 20, h - 2);
				g.drawImage(InterfaceAssets.combobox, w - 19, 0, 19, h, null);
			}
		});
		// Pressed draws the same as enabled.
		UIManager.getLookAndFeelDefaults().put("ComboBox[Pressed].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(plainOut);
				g.drawRect(1, 1, w - 20, h - 2);
				g.drawImage(InterfaceAssets.combobox, w - 19, 0, 19, h, null);
			}
		});
		// Disabled swaps in grey for both the frame and the arrow-strip image.
		UIManager.getLookAndFeelDefaults().put("ComboBox[Disabled].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(Color.GRAY);
				g.drawRect(1, 1, w - 20, h - 2);
				g.drawImage(InterfaceAssets.graycombobox, w - 19, 0, 19, h, null);
			}
		});
		// Focus adds a rounded outline inset 3 pixels. For 120 by 24 it sits at 3,3, sized 98 by
		// 18, so its right side lands at x 101, where the arrow strip begins.
		UIManager.getLookAndFeelDefaults().put("ComboBox[Focused].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(plainOut);
				g.drawRect(1, 1, w - 20, h - 2);
				g.setColor(hover);
				g.drawRoundRect(3, 3, w - 22, h - 6, 3, 3);

				g.drawImage(InterfaceAssets.combobox, w - 19, 0, 19, h, null);
			}
		});
		// Same drawing as the focused state; pressing adds nothing further.
		UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+Pressed].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(plainOut);
				g.drawRect(1, 1, w - 20, h - 2);
				g.setColor(hover);
				g.drawRoundRect(3, 3, w - 22, h - 6, 3, 3);

				g.drawImage(InterfaceAssets.combobox, w - 19, 0, 19, h, null);
			}
		});
		// Hover fills, rather than outlines, a rounded area at 4,4 sized w-24 by h-8. For 120 by
		// 24 that is 96 by 16, so the fill stops at x 100, short of the strip at 101.
		UIManager.getLookAndFeelDefaults().put("ComboBox[MouseOver].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(plainOut);
				g.drawRect(1, 1, w - 20, h - 2);
				g.setColor(hover);
				g.fillRoundRect(4, 4, w - 24, h - 8, 5, 5);
				g.drawImage(InterfaceAssets.combobox, w - 19, 0, 19, h, null);
			}
		});
		// Focused hover combines the focus outline and the hover fill, both in the hover colour,
		// with the fill drawn after the outline.
		UIManager.getLookAndFeelDefaults().put("ComboBox[Focused+MouseOver].backgroundPainter", new Painter() {
			@Override
			public void paint(Graphics2D g, Object c, int w, int h) {
				g.setStroke(new BasicStroke(2.0f));
				g.setColor(plainOut);
				g.drawRect(1, 1, w - 20, h - 2);
				g.setColor(hover);
				g.drawRoundRect(3, 3, w - 22, h - 6, 3, 3);
				g.fillRoundRect(4, 4, w - 24, h - 8, 5, 5);
				g.drawImage(InterfaceAssets.combobox, w - 19, 0, 19, h, null);
			}
		});
	}
}

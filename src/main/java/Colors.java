/*
 * Keeps six-entry color palettes indexed by role constants, plus static helpers that recolor
 * images. Each helper draws its source into a new ARGB image, then rewrites pixels there by exact
 * color match. convertImage maps every role color of the blue palette to the same role in another
 * palette. swapColors replaces one exact color, allColor paints every pixel that is not 0, and
 * greyScaleImage removes color. Each helper returns the new image and only reads the source.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

public abstract class Colors
{
	//Static Class for managing color schemes
	//static homes for different color types
	static final int highlight = 0;
	/**
	 * Role indices 0 to 5 address every palette array, so each palette must list its six colors in
	 * this same order.
	 */
	static final int base = 1;
	static final int shade = 2;
	static final int dark = 3;
	static final int darker = 4;
	static final int faint = 5;

	//default hue is blue
	static final Color[] blue  = {new Color(150, 227, 246), //highlight
				      new Color( 40, 205, 246), //base
				      new Color( 12, 156, 192), //shade
				      new Color(  4,  97, 184), //dark
				      new Color(  9,  71, 129), //darker
				      new Color(214, 240, 246)};//faint
					   
	static final Color[] red   = {new Color(245, 105, 105),
				      new Color(238,  42,  47),
				      new Color(178,  20,  24),
				      new Color(177,   5,   5),
				      new Color(142,  30,  30),
				      new Color(242, 218, 218)};
					   
	static final Color[] yellow= {new Color(244, 228, 166),
				      new Color(251, 236,  71),
				      new Color(193, 186,   3),
				      new Color(178, 143,  4),
				      new Color(123, 119,  9),
				      new Color(245, 242, 209)};
					   
	static final Color[] white = {new Color(253, 253, 253),
				      new Color(249, 249, 240),
				      new Color(174, 173, 171),
				      new Color(158, 157, 153),
				      new Color(148, 144, 140),
				      new Color(249, 248, 242)};
					   
	static final Color[] green = {new Color(190, 255, 114),
				      new Color(104, 211,  21),
				      new Color( 45, 162,  61),
				      new Color( 24, 110,  39),
				      new Color( 20,  90,  30),
				      new Color(230, 250, 230)};
					   
	static final Color[] orange= {new Color(246, 216, 146),
				      new Color(238, 160,  76),
				      new Color(255, 144,  51),
				      new Color(204, 102,  51),
				      new Color(178,  93,  28),
				      new Color(250, 239, 195)};
					   
	static final Color[] purple= {new Color(180, 164, 250),
				      new Color(201,  51, 255),
				      new Color(131,  62, 176),
				      new Color(110,  44, 175),
				      new Color(102,  51, 153),
				      new Color(228, 228, 255)};
	
	
	/**
	 * Six palettes to pick from; white is not among them.
	 */
	static final Color[][] choices = {blue, red,yellow, purple, orange, green};
	

	/**
	 * Pixels are matched against the blue palette only, so the source must be drawn in those exact
	 * blue colors. Passing blue as newHue returns an unchanged copy.
	 */
	public static BufferedImage convertImage(BufferedImage source, Color[] newHue)//convert source to newHue (Colored Assets ONLY)
	{
		BufferedImage temp = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// Drawing into a TYPE_INT_ARGB buffer gives a copy whose pixels getRGB and setRGB can
		// edit, whatever the source's type.
		temp.createGraphics().drawImage(source, 0,0,null);//temp will be analogous to source, but able to be edited
		
		
		// Roles are applied in order, so a pixel set to newHue[i] that equals a later blue entry
		// is rewritten again on that later pass.
		for(int i = highlight; i <= faint; i++)
			for(int x = 0; x < temp.getWidth(); x++)
				for(int y = 0; y < temp.getHeight(); y++)
					if(temp.getRGB(x, y) == blue[i].getRGB())
						temp.setRGB(x, y, newHue[i].getRGB());
		
		
		return temp;
	}
	
	
	
	public static BufferedImage swapColors(Image source, Color start, Color target)
	{
		BufferedImage temp = new BufferedImage(source.getWidth(null), source.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		temp.createGraphics().drawImage(source, 0,0,null);
		
		
		
		for(int x = 0; x < temp.getWidth(); x++)
		{
			for(int y = 0; y < temp.getHeight(); y++)
			{
				
				// Color.getRGB includes alpha, so an opaque start color matches only fully opaque
				// pixels with the same RGB.
				if(temp.getRGB(x, y) == start.getRGB())
					temp.setRGB(x, y, target.getRGB());
				
			}
		}
		return temp;
	}
	
	
	
	public static BufferedImage allColor(Image source, Color target)
	{
		//takes source, and sets all non-transparent pixels to target color
		BufferedImage temp = new BufferedImage(source.getWidth(null), source.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		temp.createGraphics().drawImage(source, 0,0,null);
		
		for(int x = 0; x < temp.getWidth(); x++)
		{
			for(int y = 0; y < temp.getHeight(); y++)
			{
				// 0 is fully transparent black only. A transparent pixel with other RGB bits, such
				// as 0x00FFFFFF, is also recolored, and partly transparent pixels become the
				// target's alpha.
				if(temp.getRGB(x, y) != 0)
					temp.setRGB(x, y, target.getRGB());
			}
		}

		return temp;
	}
	
	
	//remove all color from a BufferedImage
	public static BufferedImage greyScaleImage(BufferedImage source) 
	{
		// A premultiplied alpha type keeps the source's transparency through the gray conversion.
		BufferedImage bufferedImage = new BufferedImage(source.getWidth(),source.getHeight(),BufferedImage.TYPE_4BYTE_ABGR_PRE);
		bufferedImage.createGraphics().drawImage(source, 0, 0, null);
		
		ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
	    ColorConvertOp op = new ColorConvertOp(grayColorSpace, bufferedImage.getColorModel().getColorSpace(), null);
	    // The filter reads and writes the same buffer, so no second image is allocated.
	    op.filter(bufferedImage, bufferedImage);           

	    bufferedImage.createGraphics().drawImage(bufferedImage, 0, 0, source.getWidth(), source.getHeight(), null);		   	
	    
		return bufferedImage;
	}
}

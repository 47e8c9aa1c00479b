/*
 * Creates five shared system fonts once, when the class loads, so callers reuse the same Font
 * instances. Several fields ask for identical face, style and size, so they may resolve to
 * equivalent fonts.
 */
package bowling;

import javax.microedition.lcdui.Font;

public final class Fonts extends Placeholder
{
    public static final Font labelFont;
	public static final Font smallFont;
	public static final Font captionFont;
	public static final Font defaultFont;
	public static final Font textFont;
	
	static
	{
		// Font.getFont picks the closest font the device offers, so the pixel heights of small and
		// medium vary between handsets.
		labelFont   = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
		smallFont   = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		captionFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		defaultFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
		textFont    = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	}
}

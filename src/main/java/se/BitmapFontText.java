package se;

import javax.microedition.lcdui.Graphics;

/**
 * A class for showing texts using a bitmap font.
 * 
 * Bitmap font consists of a monowidth <i>glyph sheet</i>. 
 * Each <i>glyph</i> represents one character.
 */
public final class BitmapFontText {
	public static final GlyphSheet FONT = new GlyphSheet(
            "/white_7x12.png",
            "/white_TM_C_R_7x12.png",
            12,7);

	/**
	 * Draws a string on the current graphical context.
	 */
	private static void drawChars(Graphics g, GlyphSheet sheet, String s,
	                              int x, int y, int anchor) {
		for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    g.drawImage(sheet.getGlyph(c), x, y, anchor);
                    x += charWidth(sheet, c);
                }
	}
	
	/**
	 * Called when left-justifying a string. 
	 */
	private static void drawLeft(Graphics g, GlyphSheet sheet, String s,
	                             int x, int y, int anchor) {	    	
            drawChars(g, sheet, s, x, y, anchor);
	}

	/**
	 * Called when right-justifying a string. 
	 */
	private static void drawRight(Graphics g, GlyphSheet sheet, String s,
	                              int x, int y, int anchor) {
	    // replace right alignment by left alignment
            anchor = (anchor ^ Graphics.RIGHT) | Graphics.LEFT;
            drawChars(g, sheet, s, x - stringWidth(sheet, s),
                        y, anchor);
                        
	}

	/**
	 * Called when centering a string.
	 */
	private static void drawCentered(Graphics g, GlyphSheet sheet, String s,
	                                 int x, int y, int anchor) {
	    // replace center alignment by left alignment
            anchor = (anchor ^ Graphics.HCENTER) | Graphics.LEFT;
            drawChars(g, sheet, s, x - (stringWidth(sheet, s) >> 1),
                        y, anchor);
	}
	/**
	 * Draws a string on the current graphical context, aligned
	 * according to the horizontal part of the anchor.
	 */
	public static final void drawString(Graphics g, GlyphSheet sheet,
	                                    String s, int x, int y,
	                                    int anchor) {
	    switch (anchor & (Graphics.HCENTER | Graphics.RIGHT)) // get the horizontal alignment
		{
                case Graphics.RIGHT:
                    drawRight(g, sheet, s, x, y, anchor);
                    break;
                case Graphics.HCENTER:
                    drawCentered(g, sheet, s, x, y, anchor);
                    break;
                default:
                    drawLeft(g, sheet, s, x, y, anchor);
                    break;
		}
		
	}
	
	public static final int charWidth(GlyphSheet sheet, char c) {
            return sheet.cellWidth;
	}
	
	public static final int stringWidth(GlyphSheet sheet, String s) {
            return s.length() * sheet.cellWidth;
	}
}

package bowling;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;

import se.BitmapFontText;

/**
 * Test helper: a Graphics that keeps the texts drawn with the bitmap font,
 * one line per run of glyphs, so a test can read what a screen shows.
 */
final class TextGraphics extends J2SEDisplayGraphics {
    /**
     * Built by the first instance and shared by every later one.
     */
    private static Hashtable glyphs;
    private final StringBuffer text = new StringBuffer();
    private int nextX = -1, lastY = -1;

    /** What the screen draws in text, one run of glyphs a line. */
    static String of(BaseScreen screen) {
        TextGraphics g = new TextGraphics();
        screen.render(g);
        return g.text.toString();
    }

    private TextGraphics() {
        super(new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB).createGraphics(), null);
        if (glyphs == null) {
            glyphs = new Hashtable();
            // Printable ASCII plus Cyrillic 0x410 to 0x44F; other characters are never recognised.
            for (char c = 32; c < 0x450; c++) {
                if (c < 128 || c >= 0x410) {
                    // Characters sharing a glyph, such as those drawn as the replacement glyph,
                    // map back to the highest one.
                    glyphs.put(BitmapFontText.FONT.getGlyph(c), new Character(c));
                }
            }
        }
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        Character c = (Character) glyphs.get(image);
        if (c == null) {
            return;
        }
        // A glyph not one cell right of the last starts a line, so the text begins with a newline.
        if (x != nextX || y != lastY) {
            text.append('\n');
        }
        text.append(c.charValue());
        nextX = x + BitmapFontText.FONT.cellWidth;
        lastY = y;
    }
}

/*
 * Cuts a glyph strip image into 224 cell-sized images when constructed, plus three symbol images
 * from a second strip, and maps each character to one of them. Printable ASCII maps by its offset
 * from space. Cyrillic letters and a set of punctuation marks map through a table ordered like the
 * cp1251 code page, and other characters fall back to the cell used for U+FFFD. BitmapFontText
 * draws these images and advances by the public cellWidth. An IOException during loading is only
 * printed, so any images after the failure stay null.
 */
package se;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A glyph sheet is a source of glyph images for a
 * <i>bitmap font</i>. It consists of rows of glyphs in order,
 * each row contains 16 glyphs.
 * 
 * The glyph sheet is laid out like this:
 * 
 * <pre>
 * 		"| #0123456789abcdef",
 * 		"- ----------------",
 * 		"0  !\"#$%&'()*+,-./",
 * 		"1 0123456789:;<=>?",
 * 		"2 @ABCDEFGHIJKLMNO",
 * 		"3 PQRSTUVWXYZ[\\]^_",
 * 		"4 `abcdefghijklmno",
 * 		"5 pqrstuvwxyz{|}~"
 * </pre>
 */
public final class GlyphSheet {
    private String sourcePath;
    private Image[] glyphs;
    private Image trademarkImage;
    private Image copyrightImage;
    private Image registeredImage;
    /**
     * Height comes before width; the bundled font passes 12 and then 7.
     */
    public GlyphSheet(String path, String trademarkPath, int cellHeight,
                      int cellWidth) {
        // 224 cells make 14 rows of 16 and cover indices 0 to 223 from glyphIndex.
        glyphs = new Image[224];

        sourcePath = path;
        try {
            this.cellHeight = cellHeight;
            this.cellWidth = cellWidth;

            Image glyphStrip = Image.createImage(path);
            for (short i = 0; i < 224; ++i) {
                // i - ((i>>4)<<4) is the column, i mod 16, and i>>4 is the row; with 7x12 cells,
                // index 35 is cut at x 21, y 24.
                glyphs[i] = Image.createImage(glyphStrip,
                                              cellWidth * (i-((i>>4)<<4)),
                                              cellHeight * (i>>4),
                                              cellWidth, cellHeight,
                                              Sprite.TRANS_NONE);
            }
            // Once every cell is copied the first strip is no longer referenced, so a collection
            // here can reclaim it before the symbol strip loads.
            System.gc();
            Thread.yield();
            // create TM(W), copyright (C) and Registered symbols.
            glyphStrip = Image.createImage(trademarkPath);
            trademarkImage = Image.createImage(glyphStrip, 0,0,
                              cellWidth, cellHeight, Sprite.TRANS_NONE);
            copyrightImage = Image.createImage(glyphStrip, cellWidth, 0,
                              cellWidth, cellHeight, Sprite.TRANS_NONE);
            registeredImage= Image.createImage(glyphStrip, 2*cellWidth, 0,
                              cellWidth, cellHeight, Sprite.TRANS_NONE);
            System.gc();
            Thread.yield();

            
        }
        catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Gets a glyph image corresponding to the given character.
     */
    public final Image getGlyph(char c) {
        Image i = null;
        switch (c) {
            default: i = glyphs[glyphIndex(c)];
                      break;
            // These code points are matched before glyphIndex, so they use the separate symbol
            // images.
            case 153: case 8482: // ™
            i = trademarkImage;
            break;

            case 169: // ©
            i = copyrightImage;
            break;

            case 174: // ®
            i = registeredImage;
            break;
        }
        return i;
    }


    /**
     * Returns a width of the given string, which may
     * consist of a mix of 8 and 16-bit characters.
     */
    public final int stringWidth(String s) {
        // Every glyph is cellWidth wide, so 5 characters at 7 pixels give 35.
        return s.length()*cellWidth;
    }


    public final String toString() {return sourcePath;}


    private static int glyphIndex(char c) {
        // Space (32) maps to cell 0 and 'A' (65) maps to cell 33.
        if (32 <= c && c <= 127)
            return c - 32;

        // cyrillic unicode --> cp1251
        if (0x0410 <= c && c <= 0x044F) return c - (0x0410 - 160);

        // The cell index is the cp1251 byte minus 32: U+0410 maps to 160 just above, and the
        // characters listed here fill cells 96 to 159.
        switch (c) {
        case 0x0402/*Ђ*/:
            return 96;
        case 0x0403/*Ѓ*/:
            return 97;
        case 0x201a/*‚*/:
            return 98;
        case 0x0453/*ѓ*/:
            return 99;
        case 0x201e/*„*/:
            return 100;
        case 0x2026/*…*/:
            return 101;
        case 0x2020/*†*/:
            return 102;
        case 0x2021/*‡*/:
            return 103;
        case 0x20ac/*€*/:
            return 104;
        case 0x2030/*‰*/:
            return 105;
        case 0x0409/*Љ*/:
            return 106;
        case 0x2039/*‹*/:
            return 107;
        case 0x040a/*Њ*/:
            return 108;
        case 0x040c/*Ќ*/:
            return 109;
        case 0x040b/*Ћ*/:
            return 110;
        case 0x040f/*Џ*/:
            return 111;
        case 0x0452/*ђ*/:
            return 112;
        case 0x2018/*‘*/:
            return 113;
        case 0x2019/*’*/:
            return 114;
        case 0x201c/*“*/:
            return 115;
        case 0x201d/*”*/:
            return 116;
        case 0x2022/*•*/:
            return 117;
        case 0x2013/*–*/:
            return 118;
        case 0x2014/*—*/:
            return 119;
        case 0xfffd/*?*/:
            return 120;
        case 0x2122/*™*/:
            return 121;
        case 0x0459/*љ*/:
            return 122;
        case 0x203a/*›*/:
            return 123;
        case 0x045a/*њ*/:
            return 124;
        case 0x045c/*ќ*/:
            return 125;
        case 0x045b/*ћ*/:
            return 126;
        case 0x045f/*џ*/:
            return 127;
        case 0x00a0:
            return 128;
        case 0x040e/*Ў*/:
            return 129;
        case 0x045e/*ў*/:
            return 130;
        case 0x0408/*Ј*/:
            return 131;
        case 0x00a4:
            return 132;
        case 0x0490/*Ґ*/:
            return 133;
        case 0x00a6:
            return 134;
        case 0x00a7:
            return 135;
        case 0x0401/*Ё*/:
            return 136;
        case 0x00a9:
            return 137;
        case 0x0404/*Є*/:
            return 138;
        case 0x00ab:
            return 139;
        case 0x00ac:
            return 140;
        case 0x00ad:
            return 141;
        case 0x00ae:
            return 142;
        case 0x0407/*Ї*/:
            return 143;
        case 0x00b0:
            return 144;
        case 0x00b1:
            return 145;
        case 0x0406/*І*/:
            return 146;
        case 0x0456/*і*/:
            return 147;
        case 0x0491/*ґ*/:
            return 148;
        case 0x00b5:
            return 149;
        case 0x00b6:
            return 150;
        case 0x00b7:
            return 151;
        case 0x0451/*ё*/:
            return 152;
        case 0x2116/*№*/:
            return 153;
        case 0x0454/*є*/:
            return 154;
        case 0x00bb:
            return 155;
        case 0x0458/*ј*/:
            return 156;
        case 0x0405/*Ѕ*/:
            return 157;
        case 0x0455/*ѕ*/:
            return 158;
        case 0x0457/*ї*/:
            return 159;
        // Any character not listed is logged and drawn with the same cell as U+FFFD.
        default:
            System.out.println("Illegal argument");
            return 120; // drawn as the replacement character, U+FFFD
        }

    }
    /**
     * Public so that BitmapFontText can read the advance width directly.
     */
    public int cellHeight;
    public int cellWidth;
}

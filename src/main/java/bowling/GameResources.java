package bowling;

import javax.microedition.lcdui.Font;

/** Shared fonts and integer tables used throughout the game. */
public interface GameResources {
    /** The application standard fonts. */
    Font titleFont = Fonts.defaultFont;
    Font bodyFont = Fonts.textFont;
    Font labelFont = Fonts.labelFont;

    int paletteA[] = new int[] {
		1005338389,
		508678977,
		906033114,
		508678977
	};
    
    int paletteB[] = new int[] {
		496644758,
		471874977,
		517580247,
		471874977
	};
}

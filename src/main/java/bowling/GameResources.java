package bowling;

import javax.microedition.lcdui.Font;

/** Shared fonts, and the ids of the bowlers' animation controllers in their scenes. */
public interface GameResources {
    /** The application standard fonts. */
    Font titleFont = Fonts.defaultFont;
    Font bodyFont = Fonts.textFont;
    Font labelFont = Fonts.labelFont;

    /**
     * Four ids per table. In both tables the second and fourth entries are equal.
     */
    int skeletonControllerIds[] = new int[] {
		1005338389,
		508678977,
		906033114,
		508678977
	};
    
    int plainControllerIds[] = new int[] {
		496644758,
		471874977,
		517580247,
		471874977
	};
}

package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

/**
 * Confirmation screen (id 10): shows string 167 centered. Key 0x2000 calls
 * {@link SaveManager#resetBest()} and returns to the parent screen; key
 * 0x4000 returns without it.
 */
public final class MessageScreen extends BaseScreen {

    /** The screen to return to on dismiss. */
    private BaseScreen returnScreen;

    /** Message shown in the middle of the screen. */
    protected String message = StringTable.get(167);

    /** @param returnScreen the screen to return to */
    public MessageScreen(BaseScreen returnScreen) {
        super(10, false);
        this.returnScreen = returnScreen;
        // draw and onSelect use view without a null check, so it is created here.
        this.view = new Menu(null, 3, BitmapFontText.FONT, false);
    }

    /** Draws the view, the centered message and the footer. */
    public final void draw(Graphics g) {
        view.paint(g);

        int cx = ScreenSize.width / 2;
        int cy = ScreenSize.height / 2;
        g.setColor(-1);
        g.setFont(GameResources.bodyFont);
        BitmapFontText.drawString(g, BitmapFontText.FONT, message, cx, cy, Graphics.HCENTER | Graphics.BOTTOM);

        tBowlingMidlet.drawFooter(g, 169, 168);
    }

    /** Clears the view's items. */
    public final boolean onSelect(int cmd) {
        view.setItems(null, true);
        return true;
    }

    /**
     * Key 0x2000 resets via {@link SaveManager#resetBest()} and returns to
     * the parent screen; key 0x4000 only returns.
     */
    public final boolean onKey(int code) {
        // Checked before 0x4000, so a code with both bits set resets.
        if ((code & 0x2000) != 0) {
            SaveManager.resetBest();
            // Both exits return through pushScreen(5, ...) and report the key as handled.
            tBowlingMidlet.game.pushScreen(5, returnScreen);
            return true;
        }
        if ((code & 0x4000) != 0) {
            tBowlingMidlet.game.pushScreen(5, returnScreen);
            return true;
        }
        return false;
    }
}

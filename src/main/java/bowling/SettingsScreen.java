package bowling;

import javax.microedition.lcdui.Graphics;

import privetia.stringtable.StringTable;

/**
 * Three-row help menu (screen id 6). Each row (strings 161, 162, 163)
 * opens a {@link HelpScreen} over its own string range.
 */
public final class SettingsScreen extends BaseScreen {

    /** Index of the first row. */
    private int firstIndex = -1;

    /** Index of the second row. */
    private int secondIndex = -1;

    /** Index of the third row. */
    private int thirdIndex = -1;

    /** The screen to return to. */
    private BaseScreen parent;

    /** Row labels. */
    private String[] labels;

    /** @param parent the screen to return to */
    public SettingsScreen(BaseScreen parent) {
        super(6, false);

        firstIndex = 0;
        secondIndex = 1;
        thirdIndex = 2;

        labels = new String[3];
        labels[firstIndex]  = StringTable.get(161);
        labels[secondIndex] = StringTable.get(162);
        labels[thirdIndex]  = StringTable.get(163);

        view = new PinMenu(
                true,
                true,
                false,
                2,
                0,
                labels,
                165,
                136);

        this.parent = parent;
    }

    /**
     * Key handling:
     * <ul>
     *   <li>0x2 / 0x40: move the selection up / down.</li>
     *   <li>0x2100: open a {@link HelpScreen} for the focused row
     *       (strings 159, 105-124 or 95-103).</li>
     *   <li>0xC000: return to the parent screen.</li>
     * </ul>
     */
    public final boolean onKey(int code) {
        int idx = view.selected;

        if ((code & 2) != 0) {
            view.selectPrevious();
        } else if ((code & 0x40) != 0) {
            view.selectNext();
        } else if ((code & 0x2100) != 0) {
            if (idx == firstIndex) {
                tBowlingMidlet.game.pushScreen(
                        7,
                        new HelpScreen(this, 7, 159, 159, true, 161));
            } else if (idx == secondIndex) {
                tBowlingMidlet.game.pushScreen(
                        7,
                        new HelpScreen(this, 7, 105, 124, true, 162));
            } else if (idx == thirdIndex) {
                tBowlingMidlet.game.pushScreen(
                        7,
                        new HelpScreen(this, 7, 95, 103, true, 163));
            }
            return true;
        } else if ((code & 0xc000) != 0) {
            tBowlingMidlet.game.pushScreen(4, parent);
            return true;
        }

        return false;
    }

    /** Draws the menu. */
    public final void draw(Graphics g) {
        view.paint(g);
    }

    public final boolean onSelect(int key) {
        return true;
    }
}

package bowling;

import javax.microedition.lcdui.Graphics;
import privetia.projectcontrol.ScreenSize;
import se.BitmapFontText;
import se.GlyphSheet;

/** Vertical menu of text items. */
public class Menu
{
        /** Screen width, from last known clip width **/
    private int screenWidth = ScreenSize.width;
        /** Screen height, from last known clip height **/
    private int screenHeight = ScreenSize.height;
    /** The currently selected menu item. */
    protected int selected = 0;
    /** Space reserved above the menu. */
    protected int topOffset = 0;
    /** Array of menu item text. */
    protected String items[];
    /** Array of enable/disable menu items can be selected */
    protected boolean enabled[];
     /** Optional array of marks shown next to each item. */
    private boolean[] hasMarks;
    /** Optional array of checkbox for each item. True means the item is checked/enabled. */
    private boolean[] checked;
    /** Array of item left positions in pixels.  */
    protected int[] itemX;
    /** Array of item top positions in pixels. */
    protected int[] itemY;
    
    
    /** The width of the menu item column. */
    protected int columnWidth = -1;

    /** The Menu item font.  */
    protected GlyphSheet font;
    /**
     * The constructor always sets 1, so labels are indented by margin and taps right of the column
     * are rejected.
     */
    private final int layout;
    /** Height of each row in the menu, including padding. */
    private int rowHeight = 0;
    /** The maximum width of any item in the menu. */
    private int maxLabelWidth = 0;
    /** Vertical padding around each row. */
    private int padding;
    /** The standard indent for columns of menu items. */
    public final int margin = ScreenSize.width / 10;

    /** The value of the left-most label on the screen. */
    private int minItemX = 10000;
    /** The color of text items. */
    protected int textColor;
    /** The color of the selected item. */
    protected int highlightColor;
    
    /** The Menu background style.  */
    private int style;
    /** Reset whenever the items are replaced. */
    private boolean changed;
    /** The flag passed to setItems. */
    private boolean active;
    /** When true, the menu is shifted up by 10 pixels. */
    private boolean centered = false;

    /**
     * Creates a menu for use outside the command screen.
     */
    public Menu(String items[], int _style, GlyphSheet _font, boolean _centered) {
        font = _font;
        centered = _centered;
        padding = 2;
        textColor = 0xFFFFFF;
        highlightColor = 0xFFCC00;
        layout = 1;
        style = _style;
        if (style == 2) {
            // Reserves the logo height plus 2 above the menu; this is just 2 if the logo is not
            // loaded yet.
            topOffset = tBowlingMidlet.logoBottom(2) - 0;
        } else if (style == 1) {
            // The circle screen image size is queried but not used.
            tBowlingMidlet.circleScreenImage.getWidth();
            tBowlingMidlet.circleScreenImage.getHeight();
        }
        setItems(items, true);
    }

    /**
     * Assign the list of menu items.
     *
     * @param _items The strings to use.
     * @param recalc Stored in the active flag.
     */
    public final void setItems(String[] _items, boolean recalc) {
        // enabled is rebuilt all true on every call; selected is left unchanged.
        changed = false;
        active = recalc;
        items = _items;
        if(items != null ) {
            enabled = new boolean[items.length];
            for(int i = 0; i < enabled.length; i++) {
                enabled[i] = true;
            }
        }
        layoutItems();
    }

    /**
     * Get the currently selected item's text.
     * @return the currently selected item's String, if any.
     */
    final String currentItem() {
        return items[selected];
    }

    /**
     * Get the number of items in the menu.
     * @return the number of String items in the list.
     */
    final int itemCount() {
        return items.length;
    }

    /** Make the previous enabled item selected, wrapping around at the beginning. */
    public final void selectPrevious(){
        if (itemCount() <= 0) return;
        do {
            if (selected == 0)
                selected = itemCount();
            selected--;
        } while (0 < items.length && !enabled[selected]);
    }

    /** Make the next enabled item selected, wrapping around at the end. */
    public final void selectNext() {
        if (itemCount() == 0)
            return;
        do {
            selected++;
            if (selected >= itemCount()) {
                selected = 0;
            }
        } while (0 < items.length && !enabled[selected]);
    }
    
    /**
     * Paints a Menu.
     * @param g The graphics engine to use.
     * @return always true.
     */
    public boolean paint(Graphics g) {
        // Style 1 draws vertical lines every 2 px, style 3 clears to black, and style 2 draws no
        // background.
        if (style != 2) {
            if (style == 1) {
                g.setColor(0xFF000000);
                for (int i = 0; i < ScreenSize.width; i += 2)
                    g.drawLine(i, 0, i, ScreenSize.height);
            }
            else if(style == 3) {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth,screenHeight);
            }
        }
        
        // Only the background is drawn while there are no items or the main menu is loading.
        if (items == null || MainMenu.loading) return true;

        for (int i = 0; i < items.length; i++) {
            int textWidth = font.stringWidth(items[i]);
            int height = font.cellHeight + 2;

            // Draw a rounded bar behind the text. Do not draw for empty strings.
            if(textWidth > 0) {
                int col = i == selected ? 0xFF666666 : 0xFF333333;
                g.setColor(col);
                g.fillRect(0, itemY[i] - 0, textWidth + itemX[i] + 3 + 3, height);
                // A half-circle of diameter height, starting at 270° and sweeping 180°, rounds the
                // right end of the bar.
                g.fillArc(textWidth + itemX[i] + 3 - (height / 2), itemY[i] - 0, height, height, 270, 180);
                
                g.setColor(i == selected ? highlightColor : enabled[i] ? textColor : 0xFF999999);
                BitmapFontText.drawString(g, font, items[i], itemX[i],  itemY[i] + 0, 0);
            }

            // Draw optional check box beside the text.
            if (hasMarks != null && hasMarks[i]) {
                g.setColor(0xFFFFFF);
                // A 6x6 box 10 px left of the label, centred in the row by (height - 6) / 2.
                g.drawRect(itemX[i] - 10, itemY[i] + (height - 6) / 2, 6, 6);
                // The tick follows the sound setting, not the item's checked state.
                if( checked != null && SoundManager.enabled) {
                    g.setColor(0xFFFFFFFF);
                    int x = itemX[i] - 6;
                    int yLine = itemY[i] + (height - 6) / 2 + 5;
                    // The tick is drawn twice, one pixel apart, to make it two pixels thick.
                    for(int y = yLine - 1; y <= yLine; y++) {
                        g.drawLine(x, y, x + 4, y - 4);
                        g.drawLine(x, y, x - 2, y - 2);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Measure each item and compute its position.
     * @return true if there were items to lay out.
     */
    protected final boolean layoutItems() {
        // Old arrays are dropped before gc so their memory can be reclaimed before the new ones
        // are allocated.
        if(itemX != null) itemX = null;
        if(itemY != null) itemY = null;
        System.gc();
        if (items == null || items.length < 1)
            return false;
        itemX = new int[items.length];
        itemY = new int[items.length];
        rowHeight = font.cellHeight + 2 * padding;
        // Centres the rows below topOffset. For example, height 320, offset 0, 4 rows of 20 and
        // padding 2 give (320 - 80 + 4) / 2 = 122.
        int offset = topOffset + (screenHeight - topOffset - items.length * rowHeight + 2 * padding) / 2;
        if(centered) offset -= 10;
        
        for(int i = 0; i < items.length; i++) {
            layoutItem(i);
            itemY[i] = offset + i * rowHeight;
            // minItemX only decreases across layouts, since it starts at 10000.
            if(itemX[i] < minItemX) minItemX = itemX[i];
        }

        // Computed only while negative, so the first item list fixes the column width for later
        // calls.
        if(columnWidth < 0) {
            for(int i = 0; i < items.length; i++) {
                int w = font.stringWidth(items[i]) + 2*padding;
                if(w > columnWidth) columnWidth = w;
            }
        }
       
        return true;
    }
    
    /** Track the widest label and set the item's left position. */
    protected final boolean layoutItem(int i) {
        int width = font.stringWidth(items[i]);
        if (maxLabelWidth < width + 8)
            maxLabelWidth = width + 8;

        // Indent the label by the standard margin.
        if(layout == 1) {
            itemX[i] = margin;
            return true;
        }
        // Otherwise center the label.
        itemX[i] = (screenWidth - width) / 2 + 0;
        return true;
    }
    /**
     * Tests whether the specific coordinate intersects an item, and selects it.
     */
    final boolean hitTest(int x, int y) {
        // Rows past the last item fail in selectIndex; negative rows are caught by the y check
        // above.
        if ( (x > minItemX + columnWidth) && layout == 1) return false;
        if(itemY == null || y < itemY[0]) return false;
        // For example, itemY[0] = 122, rowHeight 20 and y = 165 give row 2.
        int idx = (y - itemY[0]) / rowHeight;
        return selectIndex(idx);
    }
    
    /**
     * Returns the row index at the specific coordinate.
     */
    final int indexAt(int x, int y) {
       // No null or range check is made; the result can be outside 0..itemCount()-1.
       return (y - itemY[0]) / rowHeight;
    }
    
    /** Add an optional mark beside the specified item. Pass the index of the item's string.    */
    public final void markItem(int index) {
        // The flag arrays are sized to the item count at the first mark and are not resized later.
        if(index < 0 || index >= items.length) {
            return;
        }
        if(hasMarks == null) {
            hasMarks = new boolean[items.length];
            for(int i = 0; i < hasMarks.length; i++) {
                hasMarks[i] = false;
            }
        }
        if(checked == null) {
            checked = new boolean[items.length];
            for(int i = 0; i < checked.length; i++) {
                checked[i] = false;
            }
        }
        hasMarks[index]= true;
    }
    
    /**
     * Check the state of the specified item.
     */
    public final void setChecked(int index, boolean selected) {
        if(index < 0 || checked == null || index >= checked.length) return;
        checked[index] = selected;
    }

    /**
     * Retrieve the checked state of the specified item.
     */
    public final boolean isChecked(int index) {
        if(index < 0 || checked == null || index >= checked.length) return false;
        return checked[index];
    }
    
    /**
     * Select the specified item if it exists.
     *
     * @param selected The index of the item to select.
     * @return true if the selected index has been changed.
     */
    final boolean selectIndex(int selected) {
        // Returns true for any in-range index, even an unchanged or disabled one.
        if(selected >= 0 && selected < itemCount()) {
            this.selected = selected;
            return true;
        }
        else {
            return false;
        }
    }
}

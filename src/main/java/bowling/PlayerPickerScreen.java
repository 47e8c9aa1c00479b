/*
 * Portrait picker for up to four bowler models. Left and right cycle through loaded types,
 * skipping excludedSlot, and apply each one to the bowler at once through selectModel. Confirm or
 * back ends the screen, and back restores the model the bowler had on entry. All layout positions
 * are computed once in the constructor from the screen size, the circle frame image and the first
 * portrait. A move sets arrowDirection so the pressed arrow frame shows until isReady has been
 * called twice more. chooseFreeSlot is a static helper that OptionsScreen2 uses to give the second
 * bowler a different loaded model.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import privetia.animation.TrackListener;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class PlayerPickerScreen extends BaseScreen implements TrackListener {

    private Bowler bowler;
    /**
     * A 1-based bowler type that navigation skips; -1 matches no type, so nothing is skipped.
     */
    private int excludedSlot;
    private int selectedIndex = 0;
    private int defaultIndex = 0;
    private boolean finished;
    public String[] labels;
    private Image leftArrow;
    private Image rightArrow;
    private Image[] portraits;
    private Font titleFont;
    private int arrowWidth;
    private int arrowHalfHeight;
    private int leftArrowX = -1;
    private int leftArrowY = -1;
    private int rightArrowX = -1;
    private int rightArrowY = -1;
    private int labelX = -1;
    private int labelY = -1;
    private int portraitLeft = -1;
    private int portraitX = -1;
    private int portraitY = -1;
    private int arrowDirection = 0; // 0=rest 1=leftArrow 2=rightArrow
    private int arrowFrames = 0;

    public PlayerPickerScreen(Bowler bowler, int excludedSlot) {
        super(15, false);
        this.excludedSlot = excludedSlot;
        this.bowler = bowler;
        finished = false;
        labels = new String[4];

        // Labels exist only for loaded types; unloaded entries stay null, and navigation never
        // stops on them.
        for (int i = 0; i < 4; i++) {
            if (Bowler.isLoaded(i + 1))
                labels[i] = StringTable.get(0x1d + i);
        }

        // Converts the 1-based type to an index; the starting value is kept so back can restore
        // it.
        selectedIndex = bowler.type - 1;
        defaultIndex = selectedIndex;
        titleFont = GameResources.labelFont;
        try {
            leftArrow = Image.createImage("/arwL.png");
            rightArrow = Image.createImage("/arwR.png");
            arrowWidth = leftArrow.getWidth();
            arrowHalfHeight = leftArrow.getHeight() / 2;
            portraits = new Image[4];
            for (int i = 0; i < 4; i++) {
                if (Bowler.isLoaded(i + 1))
                    portraits[i] = Bowler.loadPortrait(i + 1);
            }

            portraitLeft = (ScreenSize.width - tBowlingMidlet.circleScreenImage.getWidth()) / 2;
            tBowlingMidlet.circleScreenImage.getHeight();
            // Every portrait is placed by the size of the first portrait, offset 4 pixels left and
            // 18 down from centre.
            portraitX = (ScreenSize.width - portraits[0].getWidth()) / 2 - 4;
            portraitY = (ScreenSize.height - portraits[0].getHeight()) / 2 + 18;
            leftArrowX = portraitLeft + 6;
            rightArrowX = (portraitLeft + tBowlingMidlet.circleScreenImage.getWidth()) - arrowWidth - 6;
            leftArrowY = (ScreenSize.height - arrowHalfHeight) / 2;
            rightArrowY = leftArrowY;
            labelY = ScreenSize.height - titleFont.getHeight() - 25;
            labelX = (ScreenSize.width - BitmapFontText.FONT.stringWidth(labels[selectedIndex])) / 2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Repeated outside the try so labelX is set even when image loading throws.
        labelX = (ScreenSize.width - BitmapFontText.FONT.stringWidth(labels[selectedIndex])) / 2;
    }

    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        drawScene(g);
        tBowlingMidlet.drawFooter(g, 165, 136);
    }

    public final boolean onKey(int keyMask) {
        // Bit 4 moves left and 0x20 moves right; 0xe100 finishes, and its back bits 0xc000 first
        // restore the entry model.
        if ((keyMask & 4) != 0) {
            selectPrevious();
            bowler.selectModel(selectedIndex + 1);
        } else
            if ((keyMask & 0x20) != 0) {
                selectNext();
                bowler.selectModel(selectedIndex + 1);
            } else
                if ((keyMask & 0xe100) != 0) {
                    if ((keyMask & 0xc000) != 0)
                        bowler.selectModel(defaultIndex + 1);
                    inputLocked = true;
                    finished = true;
                }
        return finished;
    }

    public final boolean onSelect(int index) {
        return true;
    }

    public final void selectPrevious() {
        // Steps down with wrap from 0 to 3 until it reaches a loaded type other than excludedSlot.
        // Example: index 0, types 2 and 4 loaded, excluded 4: 3 (excluded), 2 (type 3 unloaded), 1
        // (type 2) stops.
        do {
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = 3;
        } while (!Bowler.isLoaded(selectedIndex + 1) || (selectedIndex + 1 == excludedSlot));

        labelX = (ScreenSize.width - BitmapFontText.FONT.stringWidth(labels[selectedIndex])) / 2;
        arrowDirection = 1;
    }

    public final void selectNext() {
        do {
            selectedIndex++;
            if (selectedIndex >= 4)
                selectedIndex = 0;
        } while (!Bowler.isLoaded(selectedIndex + 1) || (selectedIndex + 1 == excludedSlot));
        labelX = (ScreenSize.width - BitmapFontText.FONT.stringWidth(labels[selectedIndex])) / 2;
        arrowDirection = 2;
    }

    private void drawScene(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        tBowlingMidlet.drawLogo(g, 2);
        if (Bowler.loadedCount > 1) {
            // The clip is one half-height tall, so drawing at y shows the image's top half and at
            // y minus half-height its bottom half, the pressed frame.
            g.setClip(leftArrowX, leftArrowY, arrowWidth, arrowHalfHeight);
            if (arrowDirection == 1)
                g.drawImage(leftArrow, leftArrowX, leftArrowY - arrowHalfHeight, 0);
            else
                g.drawImage(leftArrow, leftArrowX, leftArrowY, 0);
            g.setClip(rightArrowX, rightArrowY, arrowWidth, arrowHalfHeight);
            if (arrowDirection == 2)
                g.drawImage(rightArrow, rightArrowX, rightArrowY - arrowHalfHeight, 0);
            else
                g.drawImage(rightArrow, rightArrowX, rightArrowY, 0);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(portraits[selectedIndex], portraitX, portraitY, 0);
        g.setFont(titleFont);
        g.setColor(0xff000000);
        g.setColor(0xffffff);
        g.setFont(titleFont);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        BitmapFontText.drawString(g, BitmapFontText.FONT, labels[selectedIndex], labelX, labelY, 0);
    }

    public final boolean isReady() {
        // arrowFrames goes 1 and then 0, so the direction is cleared on the second call after a
        // move.
        if (arrowDirection != 0) {
            arrowFrames++;
            arrowFrames %= 2;
            if (arrowFrames == 0)
                arrowDirection = 0;
        }
        return finished;
    }

    // starts two slots away from the reference bowler and takes the next loaded, different one
    public static final void chooseFreeSlot(final Bowler candidate, final Bowler reference) {
        int candId = reference.type;
        // Example: reference type 1 starts at 3, type 4 starts at 2; unloaded types advance with
        // wrap from 4 to 1 until a loaded, different type is found.
        candId = candId <= 2 ? candId + 2 : candId - 2;
        do {
            if (Bowler.isLoaded(candId) && candId != reference.type) {
                candidate.selectModel(candId);
                break;
            }
            candId++;
            if (candId > 4)
                candId = 1;
        } while (true);
    }

    public final void onTrackEnd(int time) {
    }

    public final void onRepeat(int time) {
    }

    public final int keyAt(int x, int y) {
        // A touch on the left half maps to the left key bit 4, and the right half to 32 (0x20).
        return x < ScreenSize.width / 2 ? 4 : 32;
    }
}

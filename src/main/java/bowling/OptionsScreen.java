package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.World;

import privetia.animation.AnimationSequencer;
import privetia.stringtable.StringTable;

/**
 * Options menu (screen id 5) with two rows: a sound toggle (string 9) and
 * a reset-best-scores row (string 160) that opens a {@link MessageScreen}.
 */
public final class OptionsScreen extends AnimatedScene {

    /** Index of the sound row. */
    public static int soundIndex = -1;

    /** Index of the reset row. */
    public static int resetIndex = -1;

    private BaseScreen parent;

    /**
     * @param parent the screen to return to
     * @param world the world to render
     * @param sequencer the sequencer animating the world
     */
    public OptionsScreen(BaseScreen parent, World world, AnimationSequencer sequencer) {
        super(5);
        // These static indexes are reassigned on every construction; labels and the view are
        // indexed by them.
        soundIndex = 0;
        resetIndex = 1;

        labels = new String[2];
        labels[soundIndex] = StringTable.get(9);
        labels[resetIndex]  = StringTable.get(160);

        selectionMade = false;

        this.world = world;
        this.animations = sequencer;

        view = new PinMenu(
                true,
                true,
                false,
                2,
                0,
                labels,
                0,
                0);

        this.parent = parent;
        view.markItem(soundIndex);
        // The check mark starts from SoundManager.enabled. After that, toggles read the check mark
        // rather than the flag.
        view.setChecked(soundIndex, SoundManager.enabled);
    }

    /**
     * Key handling:
     * <ul>
     *   <li>0x2 / 0x40: move the selection up / down.</li>
     *   <li>0xC000: save, lock input and return to the parent screen.</li>
     *   <li>0x2100: toggle sound on the sound row, or open a
     *       {@link MessageScreen} on the reset row.</li>
     * </ul>
     * Always returns false.
     */
    public final boolean onKey(int code) {
        int idx = view.selected;

        if ((code & 2) != 0) {
            view.selectPrevious();
        } else if ((code & 0x40) != 0) {
            view.selectNext();
        } else if ((code & 0xc000) != 0) {
            // Options are saved before leaving. Locking input stops further keys until a later
            // startPhase unlocks it.
            SaveManager.instance.save();
            inputLocked = true;
            tBowlingMidlet.game.pushScreen(4, parent);
        } else if ((code & 0x2100) != 0) {
            if (idx == soundIndex) {
                boolean next = !view.isChecked(soundIndex);
                view.setChecked(soundIndex, next);
                if (next) {
                    SoundManager.instance.enable();
                } else {
                    SoundManager.instance.disable();
                }
            } else if (idx == resetIndex) {
                // The MessageScreen returns here when dismissed; input stays locked meanwhile.
                tBowlingMidlet.game.pushScreen(10, new MessageScreen(this));
                inputLocked = true;
            }
        }

        // Never reports handled, so isActive falls back to isReady.
        return false;
    }

    /** Draws the scene, then a footer whose right label depends on the focused row. */
    public final void draw(Graphics g) {
        super.draw(g);
        // The right footer label changes with the focused row: string 136 on the reset row, 134
        // elsewhere.
        int rb = view.selected == resetIndex
                ? 136
                : 134;
        tBowlingMidlet.drawFooter(g, 165, rb);
    }
}

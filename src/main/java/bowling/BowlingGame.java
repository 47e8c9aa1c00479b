package bowling;

import javax.microedition.lcdui.Graphics;

// Game screen (screen id 20).
public final class BowlingGame extends BaseScreen {

    public static BowlingGame instance;

    protected Bowler[] players;
    protected BowlingGameScreen screen;
    protected int cursor;
    protected int count;
    protected int[] scores;
    protected int[] frames;
    protected int[] pinCounts;

    public BowlingGame(Bowler first, Bowler second, int slots) {
        super(20, false);
    }

    public final void draw(Graphics g) {
        // This screen draws nothing of its own.
    }

    public final boolean onSelect(int p0) {
        return true;
    }

    /**
     * Always true, so isActive reports true whenever the game is not paused.
     */
    public final boolean isReady() {
        return true;
    }

    // Any non-zero key is reported as handled.
    public final boolean onKey(int keys) {
        // Only key 0 goes unhandled, and pollKey never passes 0.
        switch (keys) {
            case 0: return false;
        }
        return true;
    }
}

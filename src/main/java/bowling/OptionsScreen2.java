/*
 * Pre-game setup screen with five entries, built from the static laneIndex, difficultyIndex and
 * opponentIndex, the active bowler's name and a confirm entry. The static indices outlive each
 * instance, and savedOpponentIndex and lastSelection are written just before SaveManager.save.
 * onSelect rebuilds the labels from those values each time the screen becomes active. onKey pushes
 * OptionsScreen3 with mode 3, 2 or 1 for the first three entries, PlayerPickerScreen for the
 * bowler entry, and on confirm either the return screen or this screen again for a second slot.
 * inputLocked blocks keys from any push until the next onSelect, and done takes the menu's paint
 * result only while locked.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class OptionsScreen2 extends BaseScreen {

    public static int opponentIndex = 0;
    public static int difficultyIndex = 1;
    public static int laneIndex = 0;

    public static int savedOpponentIndex = 0;
    /**
     * A bowler type from 1 to 4, used to preselect the first bowler's model; the constructor
     * resets values outside that range to 1.
     */
    public static int lastSelection = 1;

    public static OptionsScreen2 instance;

    protected Bowler[] players;
    private int activeSlot;
    /**
     * 0 while the first bowler is being set up, 1 after confirm with opponent 2 reopens the screen
     * for the second bowler.
     */
    private int playerMode;
    /**
     * -1 until the second slot is set up, then the first bowler's type, which the picker excludes.
     */
    private int pendingSlot = -1;
    private boolean firstDraw;
    private BaseScreen parentScreen;
    private int returnState;
    private String[] labels;
    private boolean done = false;
    private static Image soundIcon;
    private String[] difficultyNames;
    private String[] opponentNames;
    public boolean confirmed = false;

    public OptionsScreen2(Bowler player1, Bowler player2, int mode, int returnState, BaseScreen parentScreen) {
        super(14, false);
        instance = this;
        difficultyNames = new String[3];
        difficultyNames[0] = StringTable.get(20);
        difficultyNames[1] = StringTable.get(21);
        difficultyNames[2] = StringTable.get(22);

        opponentNames = new String[3];
        opponentNames[0] = StringTable.get(24);
        opponentNames[1] = StringTable.get(25);
        opponentNames[2] = StringTable.get(27);

        players = new Bowler[2];
        players[0] = player1; // player 1
        players[1] = player2;

        if ((lastSelection <= 0) || (lastSelection > 4))
            lastSelection = 1;
        if (players[0] != null) {
            players[0].selectModel(lastSelection);
        }

        opponentIndex = savedOpponentIndex;
        // With several bowlers loaded, mode 1 forces a nonzero opponent and mode -1 forces 0; with
        // only one, the opponent is always 0.
        if (Bowler.loadedCount > 1) { // more than one bowler loaded
            playerMode = mode;

            if (playerMode == 1) {
                if (opponentIndex == 0)
                    opponentIndex = 1;
            } else if (playerMode == -1) {
                opponentIndex = 0;
            }
        } else { // one bowler
            playerMode = 0;
            opponentIndex = 0;
        }
        this.returnState = returnState;
        this.parentScreen = parentScreen;
        // menu labels are filled in by onSelect()
        labels = new String[5];
        // A failed image load is only printed and construction continues.
        try {
            soundIcon = Image.createImage("/soundCursor.png");
            soundIcon.getWidth();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        view = new PinMenu(true, true, false, 1, 0, null, 0, 0);
        firstDraw = true;
    }

    public final boolean isReady() {
        return done;
    }

    public final void draw(Graphics g) {
        // The menu's paint result counts as completion only while input is locked, that is after a
        // screen has been pushed.
        boolean result = ((PinMenu) view).paintWithFlags(g, inputLocked);
        if (inputLocked) {
            done = result;
            if (confirmed) {
                // While confirmed and locked, the message is drawn at the menu margin and the
                // footer is skipped.
                int x = view.margin;
                int y = ScreenSize.height / 2;
                g.setColor(0xffffffff);
                g.setFont(GameResources.bodyFont);
                BitmapFontText.drawString(g, BitmapFontText.FONT, StringTable.get(45), x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
        else
            tBowlingMidlet.drawFooter(g, 165, view.selected == 4 ? 136 : 134);
    }

    public final boolean onSelect(int index) {
        // Format option label for the currently active slot
        if (opponentIndex >= opponentNames.length || opponentIndex < 0) {
            opponentIndex = 0;
        }
        // On the second slot, opponent 2 shows string 26 instead of the opponent name.
        if ((activeSlot == 1 && opponentIndex == 2)) {
            labels[2] = StringTable.get(23) + " " + StringTable.get(26);
        } else {
            labels[2] = StringTable.get(23) + " " + opponentNames[opponentIndex];
        }
        if (difficultyIndex >= difficultyNames.length || difficultyIndex < 0) {
            difficultyIndex = 0;
        }
        labels[1] = StringTable.get(19) + " " + difficultyNames[difficultyIndex];
        labels[0] = StringTable.get(33) + " " + StringTable.get(34 + laneIndex);
        labels[3] = StringTable.get(28) + " " + players[activeSlot].getName();
        labels[4] = StringTable.get(38);

        view.setItems(labels, firstDraw);
        firstDraw = false;
        // In that same case the first three entries are disabled, leaving only the bowler and
        // confirm entries usable.
        if ((activeSlot == 1 && opponentIndex == 2)) {
            view.enabled[0] = false;
            view.enabled[1] = false;
            view.enabled[2] = false;
        }
        // The selection always starts on the confirm entry.
        view.selectIndex(4);
        LaneScene.updateFoulIndicator();
        // Reached again when this screen becomes active, which unlocks input and clears the
        // confirm state.
        inputLocked = false;
        done = false;
        confirmed = false;
        return true;
    }

    public final boolean onKey(int keyMask) {
        // While locked, every key is ignored and true is reported.
        if (inputLocked)
            return true;
        // Previous and next are checked separately, so both can apply in one call; activation is
        // then checked as well.
        if ((keyMask & 2) != 0)
            view.selectPrevious();
        if ((keyMask & 0x40) != 0)
            view.selectNext();
        if ((keyMask & 0x2100) != 0) {
            switch (view.selected) {
                case 0:
                    tBowlingMidlet.game.pushScreen(15, new OptionsScreen3(this, 3));
                    inputLocked = true;
                    break;
                case 1:
                    tBowlingMidlet.game.pushScreen(15, new OptionsScreen3(this, 2));
                    inputLocked = true;
                    break;
                case 2:
                    tBowlingMidlet.game.pushScreen(15, new OptionsScreen3(this, 1));
                    inputLocked = true;
                    break;
                case 3:
                    tBowlingMidlet.game.pushScreen(15, new PlayerPickerScreen(players[activeSlot], pendingSlot));
                    tBowlingMidlet.game.pushScreen(14, this);
                    inputLocked = true;
                    break;
                case 4:
                    confirmed = true;
                    BaseScreen target = parentScreen;
                    int nextState = returnState;

                    // with a second bowler, opponent 2 re-opens this screen for the second slot
                    if (activeSlot == 0 && Bowler.loadedCount > 1 && players[1] != null) {
                        // Example: first slot, opponent 2, first bowler type 3. Then
                        // players[1].mode becomes 2, pendingSlot becomes 3, activeSlot becomes 1,
                        // and this screen is pushed with state 14, so the next onSelect builds the
                        // labels for slot 1.
                        players[1].mode = opponentIndex;
                        if (opponentIndex == 2) {
                            pendingSlot = players[0].type;
                            activeSlot = 1;
                            target = this;
                            nextState = 14;
                        }

                        // Any nonzero opponent gets a second model different from the first
                        // bowler's.
                        if (opponentIndex != 0) {
                            PlayerPickerScreen.chooseFreeSlot(players[1], players[0]);
                        }
                    }
                    // These are persisted by the save call that follows.
                    lastSelection = players[0].type;
                    savedOpponentIndex = opponentIndex;
                    SaveManager.instance.save();
                    tBowlingMidlet.game.pushScreen(nextState, target);
                    inputLocked = true;
                    // The parent is forgotten once it has been pushed; when this screen is
                    // re-pushed for slot 1, the parent is kept for the later confirm.
                    if (parentScreen == target)
                        parentScreen = null;
                    break;
            }
        }
        // Back (0xc000) persists the same values and goes to MenuScreen with state 12; it is
        // checked even if an activation happened in the same call.
        if ((keyMask & 0xc000) != 0) {
            lastSelection = players[0].type;
            savedOpponentIndex = opponentIndex;
            SaveManager.instance.save();
            tBowlingMidlet.game.pushScreen(12, new MenuScreen());
            inputLocked = true;
        }
        return done;
    }
}

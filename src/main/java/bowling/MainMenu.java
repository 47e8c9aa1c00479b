/*
 * Builds and drives an in-game pause menu whose entries come from the string table and depend on
 * menuId: ids 16 to 20 get six entries, ids above 20 get seven, and ids of 15 or less build
 * nothing, so menu stays null. handleCommand reads a key bitmask and either moves the selection or
 * acts on the selected entry, identified by its text. paint draws the menu, a black footer bar
 * and, while the shared loading flag is set, a centred message. The dirty flag marks the menu as
 * altered so that resuming rebuilds it, and pendingAction hides the footer once a confirmation
 * overlay is open.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;

public final class MainMenu {

    /**
     * Set when the entries are swapped for the save-failure notice or when sound is toggled; the
     * resume entry then calls buildMenu to restore the full list before unpausing.
     */
    private boolean dirty = false;
    private final int menuId;
    private BaseScreen owner;
    public Menu menu = null;
    private String[] items;
    /**
     * Static, so every instance shares it; the constructor clears it, and restartGame holds it
     * true during teardown so that paint shows the message.
     */
    public static boolean loading = false;
    private boolean pendingAction = false;

    public MainMenu(int menuId, BaseScreen owner) {
        loading = false;
        this.menuId = menuId;
        this.owner = owner;
        buildMenu();
    }

    private void buildMenu() {
        pendingAction = false;
        // With menuId 15 or less, items and menu are left untouched, so paint skips drawing the
        // menu.
        if (menuId > 15) {
            if (menuId <= 20) {
                items = new String[6];
                items[0] = StringTable.get(7);
                items[1] = StringTable.get(162);
                items[2] = StringTable.get(163);
                items[3] = StringTable.get(9);
                items[4] = StringTable.get(42);
                items[5] = StringTable.get(138);
            } else {
                items = new String[7];
                items[0] = StringTable.get(7);
                // The save entry (string 41) appears when a game screen exists or the id is
                // exactly 21; otherwise string 153 takes its place, which handleCommand maps to
                // resetToTitle.
                if (BowlingGameScreen.instance != null || menuId == 21) {
                    items[1] = StringTable.get(41);
                } else {
                    items[1] = StringTable.get(153);
                }
                items[2] = StringTable.get(162);
                items[3] = StringTable.get(9);
                items[4] = StringTable.get(163);
                items[5] = StringTable.get(42);
                items[6] = StringTable.get(138);
            }
            menu = new Menu(items, 1, BitmapFontText.FONT, false);
            dirty = false;
            // Index 3 holds the sound entry (string 9) in both layouts, so the checkmark tracks
            // SoundManager.enabled.
            menu.markItem(3);
            menu.setChecked(3, SoundManager.enabled);
        }
    }

    public final void paint(Graphics g) {
        if (menu != null)
            menu.paint(g);
        g.setColor(0xff000000);
        int barH = tBowlingMidlet.barHeight;
        g.fillRect(0, ScreenSize.height - barH, ScreenSize.width, barH);
        // After new game or quit is chosen, a QuitScreen overlay is open, so the footer is left
        // off.
        if (!pendingAction)
            tBowlingMidlet.drawFooter(g, 0, 136);
        // An 80-pixel band centred vertically, with the text drawn 4 pixels above the screen
        // centre.
        if (loading) {
            g.setColor(0);
            g.fillRect(0, ScreenSize.height / 2 - 40, ScreenSize.width, 80);
            g.setColor(0xffffff);
            BitmapFontText.drawString(g, BitmapFontText.FONT, StringTable.get(45), ScreenSize.width / 2, ScreenSize.height / 2 - 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void openNewGame() {
        owner.setOverlay(new QuitScreen(owner, 1));
    }

    /**
     * Sets loading and repaints before the 300 ms sleep so the message is on screen during
     * teardown; an interrupt only shortens the wait.
     */
    public final void restartGame() {
        loading = true;
        tBowlingMidlet.game.repaintScreen();
        try {
            Thread.sleep(300);
        }
        catch (InterruptedException ex) {

        }
        if (NullScreen.instance != null) {
            NullScreen.instance = null;
        }
        // Models are released while the reference is still held, then the singleton is dropped so
        // the collector can reclaim it.
        if (BowlingGameScreen.instance != null) {
            BowlingGameScreen.instance.releaseModels();
            BowlingGameScreen.instance = null;
        }
        tBowlingMidlet.game.clearStack();
        tBowlingMidlet.game.sleep();

        // Cleared before the next screen is pushed so that the new screen does not show the
        // message.
        loading = false;
        System.gc();
        tBowlingMidlet.game.pushScreen(4, new MainMenu2(4));
    }

    public final void resetToTitle() {
        tBowlingMidlet.game.clearStack();
        tBowlingMidlet.game.sleep();
        System.gc();
        tBowlingMidlet.game.pushScreen(16, NullScreen.instance);
    }

    public final boolean saveGame() {
        if (SaveManager.instance.autoSave(tBowlingMidlet.game)) {
            return true;
        }
        return false;
    }

    public final void openQuitToTitle() {
        owner.setOverlay(new QuitScreen(owner, 0));
    }

    public final void handleCommand(BaseScreen previousScreen, int command) {
        // Bit 0x8000 unpauses regardless of the other bits. Of 0x40 (next), 2 (previous) and
        // 0x2100 (activate), only the first one set is handled in a call.
        if ((command & 0x8000) != 0) {
            previousScreen.unpause(BowlingCanvas.currentTime(), false);
        }
        if ((command & 0x40) != 0)
            menu.selectNext();
        else
            if ((command & 2) != 0) {
                menu.selectPrevious();
            } else
                if ((command & 0x2100) != 0) {
                    String item = menu.currentItem();
                    // Entries are matched by text, not by index, because the two layouts put them
                    // at different positions.
                    if (item.equals(StringTable.get(7))) {
                        if (dirty)
                            buildMenu();
                        previousScreen.unpause(BowlingCanvas.currentTime(), false);
                    } else
                        if (item.equals(StringTable.get(41))) {
                            if (saveGame()) {
                                previousScreen.unpause(BowlingCanvas.currentTime(), false);

                            } else {
                                // replace the menu with a notice and a single selectable entry
                                dirty = true;
                                // Setting dirty makes the resume entry rebuild the normal menu;
                                // the notice entry is disabled and the selection starts on resume.
                                items = new String[2];
                                items[0] = StringTable.get(137);
                                items[1] = StringTable.get(7);
                                menu = new Menu(items, 1, BitmapFontText.FONT, false);
                                menu.enabled[0] = false;
                                menu.selected = 1;
                            }
                            } else if (item.equals(StringTable.get(153))) {
                                resetToTitle();
                            }
                                else if (item.equals(StringTable.get(9))) {
                                    if (SoundManager.enabled)
                                        SoundManager.instance.disable();
                                    else
                                        SoundManager.instance.enable();
                                    // Index 3 is the sound entry in the normal layouts, so its
                                    // check is refreshed after the toggle.
                                    menu.setChecked(3, SoundManager.enabled);
                                    dirty = true;
                                } else if (item.equals(StringTable.get(42))) {
                                    pendingAction = true;
                                    openNewGame();
                                } else if (item.equals(StringTable.get(138))) {
                                    pendingAction = true;
                                    openQuitToTitle();
                                } else if (item.equals(StringTable.get(162))) {
                                    previousScreen.showPopup(105, 124);
                                } else if (item.equals(StringTable.get(163))) {
                                    previousScreen.showPopup(95, 103);
                                }
                }
    }
}

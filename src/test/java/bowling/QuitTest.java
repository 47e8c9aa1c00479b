/*
 * Pauses the MIDlet through the emulator's host access, then quits it for good. Methods run in
 * name order, so the pause test runs first and the quit test, which ends the MIDlet, runs last.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 15 and 14: the host pausing the MIDlet, then quitting it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuitTest {
    @Test
    public void hostPauseReleasesTheSoundAndBlocksInputUntilFireOrTheLeftSoftKey() throws Exception {
        MainMenu2 menu = Phone.mainMenu();
        assertTrue(SoundManager.enabled);
        MIDletAccess host = MIDletBridge.getMIDletAccess(tBowlingMidlet.instance);
        // Pausing releases SoundManager's players. Starting again rebuilds them and shows Paused
        // over the menu.
        host.pauseApp();
        assertNull(Phone.field(null, SoundManager.class, "players"));
        host.startApp();
        assertNotNull(Phone.field(null, SoundManager.class, "players"));
        assertTrue(TextGraphics.of(menu).indexOf("\nPaused\n") >= 0);
        int row = menu.view.selected;
        // While paused, DOWN is ignored. FIRE clears the block without moving or leaving the menu,
        // and the next DOWN moves with wrap over six rows.
        Phone.key(Phone.DOWN);
        assertEquals(row, menu.view.selected);
        Phone.key(Phone.FIRE);
        assertFalse(BowlingCanvas.inputBlocked);
        assertSame(menu, Phone.top());
        Phone.key(Phone.DOWN);
        assertEquals((row + 1) % 6, menu.view.selected);

        // Hiding and showing the canvas blocks input again until a tap on the left soft key.
        tBowlingMidlet.game.hideNotify();
        tBowlingMidlet.game.showNotify();
        Phone.key(Phone.UP);
        assertEquals((row + 1) % 6, menu.view.selected);
        Phone.tapSoftKey(true);
        assertFalse(BowlingCanvas.inputBlocked);
        Phone.key(Phone.UP);
        assertEquals(row, menu.view.selected);
    }

    @Test
    public void quitAsksSavesTheSettingsShowsTheClosingScreensAndEndsTheMidlet() throws Exception {
        MainMenu2 menu = Phone.mainMenu();
        Phone.choose(menu.view, 5);
        Phone.waitFor(QuitScreen.class);
        Phone.key(Phone.KEY1);
        assertSame(menu, Phone.mainMenu());

        // Set before confirming, so the value read back at the end shows that quitting saved the
        // settings.
        OptionsScreen2.difficultyIndex = 2;
        Phone.choose(menu.view, 5);
        Phone.waitFor(QuitScreen.class);
        Phone.key(Phone.KEY3);
        IntroScreen closing = (IntroScreen) Phone.waitFor(IntroScreen.class);
        // The closing screen starts at state 4 and reaches 99 before the MIDlet instance is
        // cleared.
        assertEquals(4, ((Integer) Phone.field(closing, IntroScreen.class, "state")).intValue());
        while (((Integer) Phone.field(closing, IntroScreen.class, "state")).intValue() != 99) {
            Thread.sleep(10);
        }
        while (tBowlingMidlet.instance != null) {
            Thread.sleep(10);
        }

        OptionsScreen2.difficultyIndex = 0;
        new SaveManager();
        assertEquals(2, OptionsScreen2.difficultyIndex);
    }
}

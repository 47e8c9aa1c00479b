package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import privetia.stringtable.StringTable;
import se.BitmapFontText;

/** Job 1: language, sound question, loading and intro screens, main menu. */
public class StartTest {
    @Test
    public void startsInTheChosenLanguageWithSoundAndEndsInTheMainMenu() throws Exception {
        // with no language at all the table falls back to English
        assertTrue(StringTable.load(StringTable.class, null, 195, "/messages"));
        assertEquals("Play", StringTable.get(4));
        Phone.start();
        assertEquals("English", StringTable.get(191));
        IntroScreen intro = (IntroScreen) Phone.top();

        // One step down and confirm picks the language whose item 4 reads "Играть".
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("Играть", StringTable.get(4));
        // The intro stays in state 1 until KEY3 turns sound on.
        assertEquals(1, ((Integer) Phone.field(intro, IntroScreen.class, "state")).intValue());

        Phone.key(Phone.KEY3);
        assertTrue(SoundManager.enabled);

        // logo with progress bar, splash, notices and the 3D splash, in turn
        boolean[] seen = new boolean[6];
        // Polls every 5 ms until the intro leaves the top, so a shorter state can be missed; a
        // state above 5 overflows seen.
        while (Phone.top() == intro) {
            seen[((Integer) Phone.field(intro, IntroScreen.class, "state")).intValue()] = true;
            Thread.sleep(5);
        }
        for (int state = 2; state <= 5; state++) {
            assertTrue("intro state " + state, seen[state]);
        }

        // Six items, and the current one is already translated.
        MainMenu2 menu = Phone.mainMenu();
        assertEquals(6, menu.view.itemCount());
        assertEquals("Играть", menu.view.currentItem());
        // a character that the font lacks, such as a newline, is drawn as the replacement glyph
        assertSame(BitmapFontText.FONT.getGlyph('\ufffd'), BitmapFontText.FONT.getGlyph('\n'));
    }
}

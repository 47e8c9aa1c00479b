/*
 * Walks the main menu and the screens it opens. It covers key movement, the options with sound and
 * best-score reset, settings read back by a new SaveManager, paged help, the best scores for each
 * difficulty and the about text. It then drives the same screens by taps. Each test starts and
 * ends on the main menu, so the shared MIDlet and its static settings carry over from test to
 * test. Tests that change the sound put it back.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import privetia.projectcontrol.ScreenSize;

/** Jobs 2 and 10 to 13, 16 and 17: the main menu and the screens it opens. */
public class MenusTest {
    @Test
    public void mainMenuMovesWithUpAndDownAndOpensWithFireOrKey3() throws Exception {
        MainMenu2 menu = Phone.mainMenu();
        Phone.choose(menu.view, 0);
        // Back from the play menu, row 0 is still selected. UP from row 0 wraps to the last of six
        // rows.
        Phone.key(Phone.KEY1);
        menu = Phone.mainMenu();
        assertEquals(0, menu.view.selected);
        Phone.key(Phone.UP);
        assertEquals(5, menu.view.selected);
        // Two DOWN presses wrap from row 5 to row 1, the options.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor(OptionsScreen.class);
        Phone.key(Phone.KEY1);
        Phone.mainMenu();
        // The selection survives the trip to the options, so one DOWN reaches row 2, which KEY3
        // opens just as FIRE would.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.KEY3);
        Phone.waitFor(SettingsScreen.class);
        Phone.key(Phone.KEY1);
        Phone.mainMenu();
    }

    @Test
    public void optionsToggleSoundAndResetTheBestScoresOnlyWhenConfirmed() throws Exception {
        // Sets the easy best to 120, so the reset below has something to clear.
        SaveManager.raiseBest(0, 120);
        Phone.choose(Phone.mainMenu().view, 1);
        OptionsScreen options = (OptionsScreen) Phone.waitFor(OptionsScreen.class);
        boolean sound = SoundManager.enabled;
        // FIRE on row 0 toggles the sound and its check mark; the second FIRE puts the sound back
        // as it was.
        Phone.key(Phone.FIRE);
        assertEquals(!sound, SoundManager.enabled);
        assertEquals(!sound, options.view.isChecked(0));
        Phone.key(Phone.FIRE);
        assertEquals(sound, SoundManager.enabled);

        // Declining the reset question with KEY1 returns to the same options screen and keeps the
        // best score.
        Phone.choose(options.view, 1);
        Phone.waitFor(MessageScreen.class);
        Phone.key(Phone.KEY1);
        assertSame(options, Phone.waitFor(OptionsScreen.class));
        assertEquals(120, SaveManager.instance.bestEasy.first);

        // Row 1 is still selected. KEY3 confirms the reset, and the easy best drops to 0.
        Phone.key(Phone.FIRE);
        Phone.waitFor(MessageScreen.class);
        Phone.key(Phone.KEY3);
        Phone.waitFor(OptionsScreen.class);
        assertEquals(0, SaveManager.instance.bestEasy.first);

        Phone.key(Phone.KEY1);
        Phone.mainMenu();
    }

    @Test
    public void settingsAndBestScoresAreReadBackAtTheNextStart() throws Exception {
        // Difficulty 2, lane 1 and a hard best of 180 are set before the options screen is opened
        // and left.
        OptionsScreen2.difficultyIndex = 2;
        OptionsScreen2.laneIndex = 1;
        SaveManager.raiseBest(2, 180);
        Phone.choose(Phone.mainMenu().view, 1);
        Phone.waitFor(OptionsScreen.class);
        Phone.key(Phone.KEY1);
        Phone.mainMenu();

        // After the statics change, a new SaveManager reads the record as a fresh start would and
        // brings back the earlier values.
        OptionsScreen2.difficultyIndex = 1;
        OptionsScreen2.laneIndex = 0;
        new SaveManager();
        assertEquals(2, OptionsScreen2.difficultyIndex);
        assertEquals(1, OptionsScreen2.laneIndex);
        assertEquals(180, SaveManager.instance.bestHard.first);
    }

    @Test
    public void helpTopicsArePagedTexts() throws Exception {
        // Row 2 opens the help topics, whose row 1 is How to Play.
        Phone.choose(Phone.mainMenu().view, 2);
        SettingsScreen topics = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.choose(topics.view, 1);
        HelpScreen help = (HelpScreen) Phone.waitFor(HelpScreen.class);
        assertEquals("How to Play", Phone.field(help, HelpScreen.class, "title"));
        int lastPage = ((Integer) Phone.field(help, HelpScreen.class, "lastPage")).intValue();
        // The text needs more than one page for paging to be tested.
        assertTrue(lastPage > 0);
        Phone.key(Phone.DOWN);
        assertEquals(1, page(help));
        // The footer counts pages from 1, so page index 1 shows 2/ followed by the page count.
        assertTrue(TextGraphics.of(help).contains("2/" + (lastPage + 1)));
        // More DOWN presses than there are pages still leave the last page shown, since paging
        // stops at the end instead of wrapping.
        for (int i = 0; i <= lastPage; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(lastPage, page(help));
        Phone.key(Phone.UP);
        assertEquals(lastPage - 1, page(help));

        // KEY1 returns to the same topics screen, whose row 2 is Rules.
        Phone.key(Phone.KEY1);
        assertSame(topics, Phone.waitFor(SettingsScreen.class));
        Phone.choose(topics.view, 2);
        help = (HelpScreen) Phone.waitFor(HelpScreen.class);
        assertEquals("Rules", Phone.field(help, HelpScreen.class, "title"));
        Phone.key(Phone.KEY1);
        Phone.waitFor(SettingsScreen.class);

        // a titled text one row shorter than the screen: the title takes that row, so it goes on a second page
        help = new HelpScreen(topics, 7, 109, 112, false, 161);
        String[] lines = (String[]) Phone.field(help, HelpScreen.class, "lines");
        String shown = TextGraphics.of(help);
        // The key code goes straight to the screen to reach the second page. The text of both
        // pages is joined, then checked for the last line starting a line.
        help.onKey(0x40);
        shown += TextGraphics.of(help);
        assertTrue(shown, shown.contains("\n" + lines[lines.length - 1]));
        Phone.key(Phone.KEY1);
        Phone.mainMenu();
    }

    @Test
    public void bestScoresGoThroughTheThreeDifficulties() throws Exception {
        // Raises the normal best to 150; row 3 opens the scores screen.
        SaveManager.raiseBest(1, 150);
        Phone.choose(Phone.mainMenu().view, 3);
        SoundOptionsMenu scores = (SoundOptionsMenu) Phone.waitFor(SoundOptionsMenu.class);
        // From the screen's first difficulty, RIGHT shows Normal with its first value. Two more
        // RIGHT presses pass Hard and wrap to Easy, and LEFT wraps back to Hard.
        Phone.key(Phone.RIGHT);
        assertEquals("Normal", shownDifficulty(scores));
        assertEquals("Quick Game: 150\n", shown(scores));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals("Easy", shownDifficulty(scores));
        Phone.key(Phone.LEFT);
        assertEquals("Hard", shownDifficulty(scores));
        Phone.key(Phone.KEY1);
        Phone.mainMenu();
    }

    @Test
    public void aboutShowsTheTextContactAndVersion() throws Exception {
        Phone.choose(Phone.mainMenu().view, 4);
        HelpScreen about = (HelpScreen) Phone.waitFor(HelpScreen.class);
        // Joins the about lines with | so the first line and the last lines can be checked in one
        // string.
        String[] lines = (String[]) Phone.field(about, HelpScreen.class, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('|');
        }
        assertTrue(text.toString(), text.toString().startsWith("tBowling 3D|"));
        assertTrue(text.toString(), text.toString().endsWith("Version 1.0.0|Contact: support@|tbowling.example|"));
        Phone.key(Phone.KEY1);
        Phone.mainMenu();
    }

    @Test
    public void tapsChooseRowsPageTheHelpStepTheScoresAndThePickerAndActAsSoftKeys() throws Exception {
        MainMenu2 menu = Phone.mainMenu();
        // A first tap on a row only selects it; a second tap on the selected row opens it.
        Phone.tapRow(menu.view, 2);
        assertEquals(2, menu.view.selected);
        assertSame(menu, Phone.top());
        Phone.tapRow(menu.view, 2);
        SettingsScreen topics = (SettingsScreen) Phone.waitFor(SettingsScreen.class);
        Phone.tapRow(topics.view, 1);
        Phone.tapRow(topics.view, 1);
        HelpScreen help = (HelpScreen) Phone.waitFor(HelpScreen.class);
        // On a help page, a tap near the bottom pages down and one near the top pages up. The
        // right soft key backs out.
        Phone.tap(ScreenSize.width / 2, ScreenSize.height - 20);
        assertEquals(1, page(help));
        Phone.tap(ScreenSize.width / 2, 20);
        assertEquals(0, page(help));
        Phone.tapSoftKey(false);
        Phone.waitFor(SettingsScreen.class);
        Phone.tapSoftKey(false);

        menu = Phone.mainMenu();
        // the right end of the widest label is on its row too
        Phone.tap(menu.view.itemX[3] + menu.view.font.stringWidth(menu.view.items[3]) - 1, menu.view.itemY[3] + 2);
        assertEquals(3, menu.view.selected);
        Phone.tapRow(menu.view, 3);
        SoundOptionsMenu scores = (SoundOptionsMenu) Phone.waitFor(SoundOptionsMenu.class);
        // On the scores screen, a tap at (55, 12) steps to Normal, and one at (4, 12) steps back
        // to Easy.
        Phone.tap(55, 12);
        assertEquals("Normal", shownDifficulty(scores));
        Phone.tap(4, 12);
        assertEquals("Easy", shownDifficulty(scores));
        Phone.tapSoftKey(false);

        menu = Phone.mainMenu();
        Phone.tapRow(menu.view, 0);
        Phone.tapRow(menu.view, 0);
        MenuScreen play = (MenuScreen) Phone.waitFor(MenuScreen.class);
        Phone.tapRow(play.view, 0);
        OptionsScreen2 setup = (OptionsScreen2) Phone.waitFor(OptionsScreen2.class);
        Phone.tapRow(setup.view, 3);
        Phone.tapRow(setup.view, 3);
        Phone.waitFor(PlayerPickerScreen.class);
        Bowler bowler = setup.players[0];
        int type = bowler.type;
        // In the picker, a tap on the right side advances the type and one on the left undoes it.
        // The left soft key keeps the choice and returns to the same set-up.
        Phone.tap(ScreenSize.width - 10, ScreenSize.height / 2);
        assertEquals(type % 4 + 1, bowler.type);
        Phone.tap(10, ScreenSize.height / 2);
        assertEquals(type, bowler.type);
        Phone.tapSoftKey(true);
        assertSame(setup, Phone.waitFor(OptionsScreen2.class));
        // Backing out of the set-up with the right soft key gives a new play menu object, unlike
        // KEY1 from the saved games in GameTest.
        Phone.tapSoftKey(false);
        assertNotSame(play, Phone.waitFor(MenuScreen.class));
        Phone.tapSoftKey(false);

        // a tap on the quit screen, which has no rows, does nothing
        menu = Phone.mainMenu();
        // Row 5 opens the quit screen; the right soft key declines it, and the same main menu
        // comes back.
        Phone.tapRow(menu.view, 5);
        Phone.tapRow(menu.view, 5);
        QuitScreen quit = (QuitScreen) Phone.waitFor(QuitScreen.class);
        Phone.tap(ScreenSize.width / 2, ScreenSize.height / 2);
        assertSame(quit, Phone.top());
        Phone.tapSoftKey(false);
        assertSame(menu, Phone.mainMenu());
    }

    /**
     * Reads the help screen's private page index, counted from 0.
     */
    private static int page(HelpScreen help) throws Exception {
        return ((Integer) Phone.field(help, HelpScreen.class, "pageIndex")).intValue();
    }

    /**
     * Returns the first entries of the scores screen's private text arrays: the difficulty name
     * and its first value line.
     */
    private static String shownDifficulty(SoundOptionsMenu scores) throws Exception {
        return ((String[]) Phone.field(scores, SoundOptionsMenu.class, "difficultyText"))[0];
    }

    private static String shown(SoundOptionsMenu scores) throws Exception {
        return ((String[]) Phone.field(scores, SoundOptionsMenu.class, "values"))[0];
    }
}

/*
 * Plays the running game through Phone's key and tap helpers: from the main menu through the
 * set-up screens, throws, the pause menu, saving and resuming. All tests share one MIDlet and the
 * static state it keeps, such as OptionsScreen2's indexes, BowlingGameScreen's bowlers and
 * SoundManager.enabled. So each test starts at the main menu, and the @After method leaves any
 * game still open. setUp and pick fill the set-up and start begins the game. throwBall and power
 * stop the rising meter inside a range, and scoreboard waits until the scoreboard's bowler
 * animation has finished.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 3, 4, 5, 7, 8 and 9: a game from the play menu, played through its throws. */
public class GameTest {
    @Test
    public void playMenuOpensTheSetUpAndTheSavedGamesAndGoesBack() throws Exception {
        // Row 0 of the main menu opens the play menu; there, row 0 leads to the set-up and row 1
        // to the saved games.
        Phone.choose(Phone.mainMenu().view, 0);
        MenuScreen play = (MenuScreen) Phone.waitFor(MenuScreen.class);
        Phone.choose(play.view, 0);
        Phone.waitFor(OptionsScreen2.class);
        // KEY1 backs out of the set-up to the play menu.
        Phone.key(Phone.KEY1);
        play = (MenuScreen) Phone.waitFor(MenuScreen.class);
        Phone.choose(play.view, 1);
        Phone.waitFor(SaveSlotScreen.class);
        Phone.key(Phone.KEY1);
        // Backing out of the saved games returns the same play menu object, not a rebuilt one.
        assertSame(play, Phone.waitFor(MenuScreen.class));
        Phone.key(Phone.KEY1);
        Phone.mainMenu();
    }

    @Test
    public void setUpChoosesLaneDifficultyOpponentAndBothBowlersAndSavesThem() throws Exception {
        // Difficulty 2 shows as Hard, opponent 2 as Player 2, and lane choice 1 as Extreme.
        OptionsScreen2 setup = setUp(2, 2);
        pick(setup, 0, 1);
        assertEquals("Lane: Extreme", setup.view.items[0]);
        assertEquals("Difficulty: Hard", setup.view.items[1]);
        assertEquals("Opponent: Player 2", setup.view.items[2]);

        Bowler first = setup.players[0];
        int type = first.type;
        Phone.choose(setup.view, 3);
        Phone.waitFor(PlayerPickerScreen.class);
        // One RIGHT in the picker sets the type to type % 4 + 1, so types run 1 to 4 and wrap: 2
        // becomes 3, and 4 becomes 1.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitFor(OptionsScreen2.class);
        assertEquals(type % 4 + 1, first.type);
        assertEquals("Bowler: " + first.getName(), setup.view.items[3]);

        // with a second player, start opens the screen again for the second bowler
        Phone.choose(setup.view, 4);
        // With a second human bowler, start reuses the same set-up screen for that bowler. It now
        // labels the opponent as Player 1 and disables the lane, difficulty and opponent rows.
        assertSame(setup, Phone.waitFor(OptionsScreen2.class));
        Bowler second = setup.players[1];
        assertEquals("Opponent: Player 1", setup.view.items[2]);
        assertFalse(setup.view.enabled[0] || setup.view.enabled[1] || setup.view.enabled[2]);
        Phone.choose(setup.view, 3);
        Phone.waitFor(PlayerPickerScreen.class);
        // Stepping through all four types, the second bowler never lands on the first bowler's
        // type.
        for (int i = 0; i < 4; i++) {
            assertTrue(second.type != first.type);
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor(OptionsScreen2.class);
        Phone.choose(setup.view, 4);
        // The second start opens the throw screen for the first bowler. Mode 2 marks the second
        // bowler as a human; the CPU opponent in a later test has mode 1.
        BowlerControl control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        assertSame(first, control.bowler);
        assertEquals(2, second.mode);

        // Clearing the statics and reloading the record shows that starting the game saved the
        // difficulty, the lane and the first bowler's type.
        OptionsScreen2.difficultyIndex = 0;
        OptionsScreen2.laneIndex = 0;
        SaveManager.instance.load();
        assertEquals(2, OptionsScreen2.difficultyIndex);
        assertEquals(1, OptionsScreen2.laneIndex);
        assertEquals(first.type, OptionsScreen2.lastSelection);
    }

    @Test
    public void aThrowRollsFromTheChosenPositionWithTheChosenPowerAndSpin() throws Exception {
        setUp(1, 0);
        start();
        BowlerControl control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        Bowler bowler = control.bowler;
        // Two LEFT presses leave posture 6, which sets where the ball starts across the lane.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(6, bowler.posture);
        // FIRE starts the power meter, and power stops it between 300 and 400; the bowler's speed
        // is then the stopped meter value.
        Phone.key(Phone.FIRE);
        power(control, 300, 400);
        assertEquals(((Integer) Phone.field(control, BowlerControl.class, "savedMeter")).intValue(), bowler.speed);
        // FIRE moves on to spin, two RIGHT presses set spin 2, and the last FIRE rolls the ball.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        LaneScene lane = (LaneScene) Phone.waitFor(LaneScene.class);
        assertEquals(2, bowler.spin);
        // Start x is -21 + 2.625 × posture, so posture 6 gives -5.25.
        assertEquals(-21.0F + 2.625F * 6, ((Float) Phone.field(lane, LaneScene.class, "startX")).floatValue(), 0.001F);

        BowlingGameScreen game = scoreboard();
        // pinsDown is true for a standing pin, so this counts the pins knocked over.
        int down = 0;
        for (int i = 0; i < 10; i++) {
            down += game.pinsDown[i] ? 0 : 1;
        }
        // A straight middle-power ball must score. firstScore -2 marks a strike; any other value
        // is the number of pins knocked over.
        int first = bowler.frames[0].firstScore;
        assertTrue(first != 0);
        // a strike sets the pins up again for the next frame
        assertEquals(first == -2 ? 0 : first, down);

        // part-way down either gutter's slope, the ball is part-way down in it
        LongRecord ball = lane.pinMotion[0];
        ball.y = 400000L;
        for (int side = -1; side <= 1; side += 2) {
            ball.x = side * 23000L;
            lane.updateBallPhysics(0L, 0L);
            assertTrue(ball.z < 0L && ball.z > -3500L);
        }
    }

    @Test
    public void tooMuchPowerIsAFoulThatKnocksNothingDown() throws Exception {
        // Easy difficulty, solo game.
        setUp(0, 0);
        start();
        BowlerControl control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        Phone.key(Phone.FIRE);
        // Stopping the meter above 480 makes the lane flag a foul.
        power(control, 481, 500);
        assertTrue(control.bowler.speed > 480);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        LaneScene lane = (LaneScene) Phone.waitFor(LaneScene.class);
        assertTrue(((Boolean) Phone.field(lane, LaneScene.class, "foul")).booleanValue());

        // The foul scores 0 on the first ball, moves on to ball 1 and leaves all ten pins
        // standing.
        BowlingGameScreen game = scoreboard();
        assertEquals(0, control.bowler.frames[0].firstScore);
        assertEquals(1, game.ball);
        for (int i = 0; i < 10; i++) {
            assertTrue(game.pinsDown[i]);
        }
    }

    @Test
    public void theCpuThrowsItsOwnBallsAfterThePlayersFrame() throws Exception {
        // Opponent 1 is the CPU, which has mode 1.
        setUp(1, 1);
        start();
        Bowler cpu = BowlingGameScreen.bowlers[1];
        assertEquals(1, cpu.mode);
        BowlingGameScreen game;
        // The player throws and continues from the scoreboard with FIRE until the turn passes to
        // the CPU, at currentBowler 1.
        do {
            throwBall();
            game = scoreboard();
            Phone.key(Phone.FIRE);
        } while (BowlingGameScreen.currentBowler == 0);

        // no key: ShotPlanner aims, the lane rolls the CPU's ball
        LaneScene lane = (LaneScene) Phone.waitFor(LaneScene.class);
        assertSame(cpu, lane.bowler);
        assertSame(game, scoreboard());
        assertTrue(cpu.frames[0].firstScore != -3);
    }

    @Test
    public void thePauseMenuResumesShowsHelpTogglesSoundAndConfirmsLeaving() throws Exception {
        setUp(1, 0);
        start();
        BowlerControl control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        // KEY3 opens the pause menu's command bar, and row 0 resumes play, closing it.
        Menu menu = control.commandBar.menu;
        Phone.key(Phone.KEY3);
        assertTrue(control.commandBarActive);
        Phone.choose(menu, 0);
        assertFalse(control.commandBarActive);

        Phone.key(Phone.KEY3);
        // Row 2 opens help as a popup over the throw screen; KEY1 closes it.
        Phone.choose(menu, 2);
        assertTrue(control.popupActive);
        assertEquals("How to Play", Phone.field(control.popup, HelpScreen.class, "title"));
        Phone.key(Phone.KEY1);
        assertFalse(control.popupActive);

        // Row 3 flips the sound and its check mark; the test compares against the state before,
        // whatever it was.
        boolean sound = SoundManager.enabled;
        Phone.choose(menu, 3);
        assertEquals(!sound, SoundManager.enabled);
        assertEquals(!sound, menu.isChecked(3));

        // Rows 5 and 6 both ask for confirmation through a QuitScreen overlay. KEY1 declines, and
        // the throw screen stays on top.
        for (int row = 5; row <= 6; row++) {
            Phone.choose(menu, row);
            assertTrue(Phone.field(control, BaseScreen.class, "overlay") instanceof QuitScreen);
            Phone.key(Phone.KEY1);
            assertFalse(((Boolean) Phone.field(control, BaseScreen.class, "dialogActive")).booleanValue());
            assertSame(control, Phone.top());
        }
        // declining queued nothing: the throw is not played a second time
        for (ScreenNode node = (ScreenNode) Phone.field(tBowlingMidlet.game, BowlingCanvas.class, "screenTop");
                node.next != null; node = node.next) {
            // Walks the canvas's screen queue from its top node; no later node may hold this throw
            // screen.
            assertNotSame(control, node.next.screen);
        }
        // Row 5 confirmed with KEY3 leaves for the main menu, which is not the throw screen.
        Phone.choose(menu, 5);
        Phone.key(Phone.KEY3);
        assertNotSame(control, Phone.mainMenu());
    }

    @Test
    public void aSavedGameResumesAtItsFrameBowlerBallScoresAndStandingPins() throws Exception {
        setUp(1, 0);
        start();
        // After one throw, FIRE on the scoreboard brings back the throw screen for the next ball.
        throwBall();
        BowlingGameScreen game = scoreboard();
        Phone.key(Phone.FIRE);
        BowlerControl control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        int frame = game.currentFrame, ball = game.ball;
        // The pins are copied because the game keeps changing its own array.
        boolean[] pins = (boolean[]) game.pinsDown.clone();
        int first = control.bowler.frames[0].firstScore, total = control.bowler.frames[0].thirdScore;
        Phone.key(Phone.KEY3);
        // Row 1 of the pause menu saves the game and closes the bar.
        Phone.choose(control.commandBar.menu, 1);
        assertFalse(control.commandBarActive);
        leaveGame();

        Phone.choose(Phone.mainMenu().view, 0);
        MenuScreen play = (MenuScreen) Phone.waitFor(MenuScreen.class);
        Phone.choose(play.view, 1);
        SaveSlotScreen slots = (SaveSlotScreen) Phone.waitFor(SaveSlotScreen.class);
        // A solo game's slot shows as Solo Game on row 2. FIRE then loads the slot the list has
        // selected.
        assertEquals("Solo Game", slots.view.items[2]);
        Phone.key(Phone.FIRE);
        BowlingGameScreen resumed = (BowlingGameScreen) Phone.waitFor(BowlingGameScreen.class);
        // Loading builds a new scoreboard with the saved frame, ball, turn and first-frame scores.
        assertNotSame(game, resumed);
        assertEquals(frame, resumed.currentFrame);
        assertEquals(ball, resumed.ball);
        assertEquals(0, BowlingGameScreen.currentBowler);
        Bowler bowler = BowlingGameScreen.bowlers[0];
        assertEquals(first, bowler.frames[0].firstScore);
        assertEquals(total, bowler.frames[0].thirdScore);
        // The throw screen after loading shows the saved standing pins: pinStanding matches
        // pinsDown as it was at save time.
        Phone.key(Phone.FIRE);
        control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        assertSame(bowler, control.bowler);
        for (int i = 0; i < 10; i++) {
            assertEquals(pins[i], control.scene.pinStanding[i]);
        }
    }

    @After
    public void leaveTheGame() throws Exception {
        // Returns to the main menu if a test left a game open, so the next test starts there.
        if (!(Phone.top() instanceof MainMenu2)) {
            leaveGame();
        }
    }

    /** From the main menu: play, new game, then the difficulty and the opponent. */
    private static OptionsScreen2 setUp(int difficulty, int opponent) throws Exception {
        // The lane is left as the last set-up stored it; row 1 picks the difficulty and row 2 the
        // opponent.
        Phone.choose(Phone.mainMenu().view, 0);
        MenuScreen play = (MenuScreen) Phone.waitFor(MenuScreen.class);
        Phone.choose(play.view, 0);
        OptionsScreen2 setup = (OptionsScreen2) Phone.waitFor(OptionsScreen2.class);
        pick(setup, 1, difficulty);
        pick(setup, 2, opponent);
        return setup;
    }

    private static void pick(OptionsScreen2 setup, int row, int choice) throws Exception {
        // Each set-up row opens an OptionsScreen3 list, and choosing an entry returns to the
        // set-up.
        Phone.choose(setup.view, row);
        OptionsScreen3 list = (OptionsScreen3) Phone.waitFor(OptionsScreen3.class);
        Phone.choose(list.view, choice);
        Phone.waitFor(OptionsScreen2.class);
    }

    private static void start() throws Exception {
        // Row 4 of the set-up starts the game. The set-up must be on top, or the cast fails.
        Phone.choose(((OptionsScreen2) Phone.top()).view, 4);
    }

    /** Straight down the lane, with a middle power. */
    private static void throwBall() throws Exception {
        BowlerControl control = (BowlerControl) Phone.waitFor(BowlerControl.class);
        // FIRE starts the meter. After power stops it, the two FIREs keep the default spin and
        // roll the ball.
        Phone.key(Phone.FIRE);
        power(control, 300, 400);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
    }

    /** Stops the power meter while it rises through [low, high]. */
    private static void power(BowlerControl control, int low, int high) throws Exception {
        // Samples the meter every millisecond and stops it only when it has risen since the last
        // sample and lies in [low, high], so a falling meter is never stopped. For [300, 400],
        // samples 290 then 310 stop at 310, but 410 then 390 do not. last starts at 0, so the
        // first sample must be positive.
        int meter = 0, last;
        do {
            last = meter;
            Thread.sleep(1);
            meter = ((Integer) Phone.field(control, BowlerControl.class, "savedMeter")).intValue();
        } while (meter <= last || meter < low || meter > high);
        Phone.key(Phone.FIRE);
    }

    /** Waits for the scoreboard after a throw, once the bowler's animation is over. */
    private static BowlingGameScreen scoreboard() throws Exception {
        BowlingGameScreen game = (BowlingGameScreen) Phone.waitFor(BowlingGameScreen.class);
        // animBowler is negative once the animation is over. This loop has no time limit.
        while (game.animBowler >= 0) {
            Thread.sleep(20);
        }
        return game;
    }

    /** The pause menu's new game, confirmed, back to the main menu. */
    private static void leaveGame() throws Exception {
        BaseScreen screen = Phone.top();
        // On the scoreboard, key -12 is sent before choosing from its command bar. On any other
        // screen, the method waits for the throw screen and opens its bar with KEY3.
        if (screen instanceof BowlingGameScreen) {
            Phone.key(-12);
        } else {
            screen = Phone.waitFor(BowlerControl.class);
            Phone.key(Phone.KEY3);
        }
        // Row 5 is new game, and KEY3 confirms it.
        Phone.choose(screen.commandBar.menu, 5);
        Phone.key(Phone.KEY3);
        Phone.mainMenu();
    }
}

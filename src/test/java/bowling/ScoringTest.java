/*
 * Checks scoring and turns on a BowlingGameScreen built directly, with no throws. roll clears
 * standing pins in pinsDown, where true means standing, as the lane would, and then calls
 * onSelect(22) to score the ball. Totals are read from each frame's thirdScore; firstScore -2
 * marks a strike and secondScore -1 a spare. Games share the static bowlers, currentBowler and
 * best scores, so tests that check a best score set the difficulty and reset the bests first.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 6 and 7: the scoring rules and the turns, on the game's own
 * BowlingGameScreen with the pins set as a throw leaves them.
 */
public class ScoringTest {
    @Test
    public void openFramesSparesAndStrikesScoreTheirBonusBalls() throws Exception {
        BowlingGameScreen game = game(null);
        Bowler bowler = BowlingGameScreen.bowlers[0];
        // After a 3, the frame stays open for ball 1. An open frame shows no flash, but a spare
        // does.
        roll(game, 3);
        assertEquals(1, game.ball);
        roll(game, 4);
        assertNull(Phone.field(game, BowlingGameScreen.class, "flashImage"));
        roll(game, 6);
        roll(game, 4);
        assertNotNull(Phone.field(game, BowlingGameScreen.class, "flashImage"));
        assertEquals(-1, bowler.frames[1].secondScore);
        roll(game, 5);
        roll(game, 2);
        // A strike ends frame 4 at once, so the next ball is ball 0 of the next frame.
        roll(game, 10);
        assertEquals(-2, bowler.frames[3].firstScore);
        assertEquals(4, game.currentFrame);
        assertEquals(0, game.ball);
        roll(game, 10);
        roll(game, 3);
        roll(game, 4);
        // Totals: 3+4 gives 7; a spare plus 5 gives 22; 5+2 gives 29; a strike with 10+3 gives 52;
        // a strike with 3+4 gives 69; and 3+4 gives 76.
        int[] totals = { 7, 22, 29, 52, 69, 76 };
        for (int i = 0; i < totals.length; i++) {
            assertEquals("frame " + (i + 1), totals[i], bowler.frames[i].thirdScore);
        }
        String board = TextGraphics.of(game);
        // The board prints open balls as numbers, a spare as / and a strike as X.
        assertTrue(board, board.indexOf("\n3 4\n") >= 0 && board.indexOf("\n6 /\n") >= 0
                && board.indexOf("\n  X\n") >= 0 && board.indexOf("\n76\n") >= 0);
    }

    @Test
    public void theTenthFrameGivesTwoBallsAfterAStrikeAndOneAfterASpare() throws Exception {
        BowlingGameScreen game = game(null);
        // Nine open frames of two zeros bring the game to the tenth frame.
        zeros(game, 9);
        roll(game, 10);
        // currentFrame 10 marks the tenth frame's bonus balls, and 11 marks the game's end;
        // 10+10+7 = 27.
        assertEquals(10, game.currentFrame);
        roll(game, 10);
        assertEquals(1, game.ball);
        assertTrue("pins set again after a bonus strike", game.pinsDown[0] && game.pinsDown[9]);
        roll(game, 7);
        assertEquals(11, game.currentFrame);
        assertEquals(27, BowlingGameScreen.bowlers[0].frames[9].thirdScore);

        game = game(null);
        zeros(game, 9);
        // A tenth-frame spare earns one more ball: 4+6+5 = 15.
        roll(game, 4);
        roll(game, 6);
        assertEquals(10, game.currentFrame);
        roll(game, 5);
        assertEquals(11, game.currentFrame);
        assertEquals(15, BowlingGameScreen.bowlers[0].frames[9].thirdScore);

        game = game(null);
        zeros(game, 9);
        // An open tenth frame ends the game at once: 4+3 = 7.
        roll(game, 4);
        roll(game, 3);
        assertEquals(11, game.currentFrame);
        assertEquals(7, BowlingGameScreen.bowlers[0].frames[9].thirdScore);
    }

    @Test
    public void theEndOfASoloGameShowsItsMessageAndRaisesTheBestScoreForTheDifficulty() throws Exception {
        Phone.mainMenu();
        // Hard difficulty with the bests reset: twelve strikes give 300 and raise only the hard
        // best.
        OptionsScreen2.difficultyIndex = 2;
        SaveManager.resetBest();
        BowlingGameScreen game = game(null);
        for (int i = 0; i < 12; i++) {
            roll(game, 10);
        }
        assertEquals(11, game.currentFrame);
        assertEquals(300, BowlingGameScreen.bowlers[0].frames[9].thirdScore);
        assertEquals(300, SaveManager.instance.bestHard.first);
        assertEquals(0, SaveManager.instance.bestNormal.first);
        // Once onTrackEnd(0) is called, the board shows Game Over and the message for this score.
        game.onTrackEnd(0);
        String board = TextGraphics.of(game);
        assertTrue(board, board.indexOf("\nGame Over\n") >= 0 && board.indexOf("\nExcellent game!\n") >= 0);

        game = game(null);
        // An all-zero game gets a different message and leaves the hard best at 300, since a best
        // only rises.
        zeros(game, 10);
        board = TextGraphics.of(game);
        assertTrue(board, board.indexOf("\nKeep practising!\n") >= 0);
        assertEquals(300, SaveManager.instance.bestHard.first);
    }

    @Test
    public void aSecondBowlerTakesTurnsFrameByFrameOnItsOwnScores() throws Exception {
        Phone.mainMenu();
        OptionsScreen2.difficultyIndex = 0;
        SaveManager.resetBest();
        // Runs with a human second bowler (mode 2) and then with a CPU (mode 1), each in a new
        // game.
        for (int mode = 2; mode >= 1; mode--) {
            Bowler second = new Bowler();
            second.selectModel(3);
            second.mode = mode;
            BowlingGameScreen game = game(second);
            roll(game, 3);
            roll(game, 4);
            // The second bowler takes frame 0 before the first moves on. The throw screen queued
            // for it is ShotPlanner for the CPU and BowlerControl for a human.
            assertEquals(1, BowlingGameScreen.currentBowler);
            assertEquals(0, game.currentFrame);
            Class control = mode == 1 ? ShotPlanner.class : BowlerControl.class;
            assertTrue(control.isInstance(lastQueuedThrow()));
            // The second bowler's strike hands frame 1 to the first bowler.
            roll(game, 10);
            assertEquals(0, BowlingGameScreen.currentBowler);
            assertEquals(1, game.currentFrame);
            assertTrue(lastQueuedThrow() instanceof BowlerControl);
            assertEquals(7, BowlingGameScreen.bowlers[0].frames[0].thirdScore);
            assertEquals(-2, second.frames[0].firstScore);

            // the first bowler strikes out, the second rolls nothing
            for (int frame = 1; frame < 10; frame++) {
                roll(game, 10);
                // In the tenth frame, the first bowler throws two bonus strikes before the turn
                // passes, with the frame still at 9.
                if (frame == 9) {
                    roll(game, 10);
                    roll(game, 10);
                    assertEquals(1, BowlingGameScreen.currentBowler);
                    assertEquals(9, game.currentFrame);
                }
                roll(game, 0);
                roll(game, 0);
            }
            assertEquals(11, game.currentFrame);
            // only a game against the CPU counts for the best score
            assertEquals(mode == 1 ? 277 : 0, SaveManager.instance.bestEasy.first);
        }
    }

    /** A game as the set-up starts it. */
    private static BowlingGameScreen game(Bowler second) throws Exception {
        // Makes sure the MIDlet is running, since the screen queue and settings it holds are used.
        Phone.mainMenu();
        Bowler first = new Bowler();
        first.selectModel(1);
        BowlingGameScreen game = new BowlingGameScreen(first, second, null);
        game.onSelect(21);
        return game;
    }

    /** Knocks down the next n standing pins, as a throw leaves them, and scores the throw. */
    private static void roll(BowlingGameScreen game, int n) {
        // Walks the pins in index order, clearing up to n standing ones; if fewer stand, all of
        // them are cleared.
        for (int i = 0; i < 10 && n > 0; i++) {
            if (game.pinsDown[i]) {
                game.pinsDown[i] = false;
                n--;
            }
        }
        game.onSelect(22);
    }

    private static void zeros(BowlingGameScreen game, int frames) {
        // Two zero balls per frame.
        for (int i = 0; i < 2 * frames; i++) {
            roll(game, 0);
        }
    }

    /** The throw screen (BowlerControl or ShotPlanner) queued last. */
    private static BaseScreen lastQueuedThrow() throws Exception {
        BaseScreen found = null;
        // Walks the queue from the top and keeps the last matching screen.
        for (ScreenNode node = (ScreenNode) Phone.field(tBowlingMidlet.game, BowlingCanvas.class, "screenTop");
                node != null; node = node.next) {
            if (node.screen instanceof BowlerControl || node.screen instanceof ShotPlanner) {
                found = node.screen;
            }
        }
        return found;
    }
}

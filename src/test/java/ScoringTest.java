import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bowling totals through the board's own throw bookkeeping. The pins a throw knocks down are
 * random in play, so each throw hands its count to the board's recordThrow, and the board then
 * takes the fire key on the throw result as in play, which moves to the next throw, player and
 * frame. Player 2 throws gutter balls.
 */
public class ScoringTest {

    private static Method recordThrow;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // recordThrow is private, so it is reached by reflection.
        recordThrow = BowlingBoard.class.getDeclaredMethod("recordThrow", int.class, int[][].class);
        recordThrow.setAccessible(true);
    }

    @Test
    public void strikesEarnTheNextTwoThrowsOnly() throws Exception {
        int[] totals = match(new int[][] {{10}, {10}, {3, 4}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}});
        // Frames 10, 10, 3+4: 10 + 10 + 3 = 23, then 10 + 3 + 4 = 17 for 40, then 7 for 47.
        assertEquals(23, totals[0]);
        assertEquals(40, totals[1]);
        assertEquals(47, totals[2]);

        totals = match(new int[][] {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {10}, {10, 10, 10}});
        // Frame 9's strike takes the next two 10s for 30; the tenth adds its own 30 for 60.
        assertEquals(30, totals[8]);
        assertEquals(60, totals[9]);
    }

    @Test
    public void aSpareEarnsTheNextThrowAndTheLastFrameItsBonusThrow() throws Exception {
        // 7+3 plus 5 = 15; 5+2 gives 22; the 0+10 spare plus the next strike adds 20 for 42; that
        // strike plus 4+6 adds 20 for 62.
        int[] totals = match(new int[][] {{7, 3}, {5, 2}, {0, 10}, {10}, {4, 6}, {0, 0}, {1, 2}, {3, 4}, {9, 1}, {6, 4, 5}});
        assertEquals(15, totals[0]);
        assertEquals(22, totals[1]);
        assertEquals(42, totals[2]);
        assertEquals(62, totals[3]);
        assertEquals(5, BowlingBoard.scores[0][9][2]);
    }

    @Test
    public void anOpenLastFrameHasNoBonusThrow() throws Exception {
        match(new int[][] {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {10}, {3, 4}});
        assertEquals("no third throw", -1, BowlingBoard.scores[0][9][2]);
        // Frame 9's strike takes the 3 and 4 for 17; the open tenth adds 7 for 24.
        assertEquals(17, BowlingBoard.scores[0][8][3]);
        assertEquals(24, BowlingBoard.scores[0][9][3]);
        assertEquals("the match is over", 4, BowlingBoard.state);
    }

    /** Plays a match of player 1's frames and returns the running totals the board wrote. */
    private static int[] match(int[][] frames) throws Exception {
        BowlingBoard.startGame(0);
        for (int f = 0; f < 10; f++) {
            for (int t = 0; t < frames[f].length; t++) {
                bowl(frames[f][t]);
            }
            // Players alternate every frame; two gutter balls finish player 2's frame.
            assertEquals("player 2 is up after frame " + f, 1, BowlingBoard.activePlayer);
            bowl(0);
            bowl(0);
        }
        // After ten frames each, the board is in state 4, the end of the match.
        assertEquals(4, BowlingBoard.state);
        int[][] thrown = new int[10][];
        for (int f = 0; f < 10; f++) {
            thrown[f] = BowlingBoard.scores[0][f];
        }
        assertArrayEquals(Phone.bowlingTotals(thrown), Phone.boardTotals(0));
        return Phone.boardTotals(0);
    }

    private static void bowl(int pins) throws Exception {
        recordThrow.invoke(null, pins, new int[7][4]);
        // State 5 at animFrame 10 is where play takes fire on the throw result, so onKeyFire moves
        // on to the next throw, player or frame.
        BowlingBoard.state = 5;
        BowlingBoard.animFrame = 10;
        GameMidlet.currentScreen.onKeyFire();
    }
}

/*
 * Plays a match against an opponent to the end and compares each player's board totals with the
 * totals computed from that player's recorded throws.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {

    @Test
    public void aMatchAgainstAnOpponentRunsTenFramesEachToTheResultAndBackToTheMenu() {
        Phone.start();
        Phone.startMatch();
        assertEquals(0, BowlingBoard.mode);

        // State 4 ends the match; Phone.play also stops on state 2.
        Phone.play(4, false);
        for (int player = 0; player < 2; player++) {
            int[][] frames = new int[10][];
            for (int f = 0; f < 10; f++) {
                frames[f] = BowlingBoard.scores[player][f];
                assertTrue("player " + player + " threw in frame " + f, frames[f][0] >= 0);
            }
            assertArrayEquals("player " + player, Phone.bowlingTotals(frames), Phone.boardTotals(player));
        }

        // Fire leaves the result; continueEnabled is true, so the menu skips item 0 and lands on
        // item 1.
        Phone.press(Phone.FIRE);
        Phone.onTheMenu();
        assertTrue(BowlingGame.continueEnabled);
        assertEquals(1, BowlingGame.selectedIndex);
    }
}

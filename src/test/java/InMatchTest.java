/*
 * Plays until player 1's first throw is scored, then checks that the scoreboard opens over the
 * lane and ignores fire. It then leaves for the menu, where continue becomes a normal item, and
 * resumes the same match from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InMatchTest {

    @Test
    public void theScoreboardOverlaysTheLaneAndLeavingKeepsTheMatchToContinue() {
        Phone.start();
        Phone.startMatch();
        // Play stops in board state 6, when player 1's first throw of frame one has been written.
        Phone.play(6, false);
        int firstThrow = BowlingBoard.scores[0][0][0];
        assertTrue(firstThrow >= 0);
        // Fire on state 6 hands the turn to player 2, who aims in state 0.
        Phone.press(Phone.FIRE);
        assertEquals("player 2 aims", 0, BowlingBoard.state);
        assertEquals(1, BowlingBoard.activePlayer);

        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the scoreboard", 9, BowlingBoard.state);
        Phone.press(Phone.FIRE);
        assertEquals("the scoreboard ignores fire", 9, BowlingBoard.state);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back to the throw", 0, BowlingBoard.state);

        // This second soft right leaves the lane; continueEnabled is false afterwards, so item 0
        // is part of the cycle and is already selected.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.onTheMenu();
        assertFalse(BowlingGame.continueEnabled);
        assertEquals("the menu stands on continue", 0, BowlingGame.selectedIndex);
        // Left from 0 wraps to 6 and right wraps back to 0; nothing here skips item 0.
        Phone.menu(Phone.LEFT);
        assertEquals(6, BowlingGame.selectedIndex);
        Phone.menu(Phone.RIGHT);
        assertEquals("continue is an item again", 0, BowlingGame.selectedIndex);

        // Fire on item 0 returns to the board with the stored first throw, player 2 still active
        // and state 0.
        Phone.press(Phone.FIRE);
        Phone.onTheBoard();
        assertEquals("the same match", firstThrow, BowlingBoard.scores[0][0][0]);
        assertEquals(1, BowlingBoard.activePlayer);
        assertEquals(0, BowlingBoard.state);
    }
}

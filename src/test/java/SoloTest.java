import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Solo through the last two locations. Winning is random in play, so the test starts from slot
 * progress set in BowlingGame.slotStatus, and player 1 plays with BowlingBoard.autoPlay and a
 * straight aim.
 */
public class SoloTest {

    /**
     * Fire, down, fire opens the solo menu, and two more fires start location 0 on the lane in
     * mode 1.
     */
    @Test
    public void wonLocationsOpenTheNextCarryTheScoreAndTheLastPutsTheTotalInTheRecords() {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertSame(Scene.soloMenuTexts, BowlingGame.menuItems);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.onTheBoard();
        assertEquals(1, BowlingBoard.mode);
        assertEquals(0, BowlingBoard.locationIndex);
        // Soft right leaves the lane at once for the menu.
        Phone.press(Phone.SOFT_RIGHT);

        Phone.onTheMenu();
        Phone.menu(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The progress is set before the fire that leads to the slot choice; after that fire the
        // selected slot is 3, the only slot with status 1.
        BowlingGame.slotStatus = new int[] {2, 2, 2, 1, 0};
        Phone.press(Phone.FIRE);
        assertEquals(3, BowlingGame.selectedSlot);
        Phone.press(Phone.FIRE);
        Phone.onTheBoard();
        assertEquals(3, BowlingBoard.locationIndex);

        // autoPlay together with the straight aim that play sets while the ball is lifted decides
        // player 1's throws; play stops on state 4 or state 2, whichever ending the board reaches.
        BowlingBoard.autoPlay = true;
        Phone.play(4, true);
        int first = BowlingBoard.scores[0][9][3];
        assertTrue("player 1 won", first > BowlingBoard.scores[1][9][3]);
        // The won location's mark is player 1's final running total.
        assertEquals(first, BowlingGame.slotMarks[3]);
        Phone.press(Phone.FIRE);
        Phone.onTheMenu();
        // Slot 3 turns from 1 to 2, slot 4 opens from 0 to 1, and score holds the first total.
        assertArrayEquals("won and opened", new int[] {2, 2, 2, 2, 1}, BowlingGame.slotStatus);
        assertEquals("the next one is chosen", 4, BowlingGame.selectedSlot);
        assertEquals(first, BowlingGame.score);

        Phone.press(Phone.FIRE);
        Phone.onTheBoard();
        assertEquals(4, BowlingBoard.locationIndex);
        // The board starts this location's totalScore from the carried score instead of 0.
        assertEquals("the score carries over", first, BowlingBoard.totalScore);
        // This play must end in state 2, which this test requires for the last location;
        // totalScore then adds this match's final total to the carried one.
        Phone.play(2, true);
        assertEquals("the last location is won", 2, BowlingBoard.state);
        int total = first + BowlingBoard.scores[0][9][3];
        assertEquals(total, BowlingBoard.totalScore);

        Phone.press(Phone.FIRE);
        Phone.onTheMenu();
        // After the last location the records screen shows the board's level, and that level's top
        // row holds the tour total.
        assertEquals(BowlingBoard.level, BowlingGame.recordsLevel);
        assertEquals(total, Phone.fromDigits(BowlingGame.recordScores[BowlingBoard.level][0]));
    }
}

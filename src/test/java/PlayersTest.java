/*
 * Sets up a human player 1 with a name typed on a glyph grid and a chosen avatar, and a computer
 * player 2 at level 2. It then starts the match and checks that the board copied each kind, level,
 * icon and name. Every step is a key press.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class PlayersTest {

    @Test
    public void aHumanWithNameAndAvatarAndAComputerWithLevelReachTheBoard() {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Fire, fire, down, fire leads from New game to the player list.
        assertSame(Scene.playerTexts, BowlingGame.menuItems);

        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Three fires open player 1's name grid with the cursor on cell 0.
        assertEquals("player 1 is human and names come first", 0, BowlingGame.gridCursor);
        // The seventeen keys include seven fires, yet the name must hold only six glyphs, so the
        // seventh is dropped.
        int[] keys = {Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.LEFT, Phone.FIRE,
            Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.FIRE};
        for (int key : keys) {
            Phone.press(key);
        }
        assertEquals("six glyphs at most", 6, BowlingGame.playerNames[0].size());
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        // Three downs and seven rights end on cell 27, the last of the 28.
        assertEquals("the last of the 28 cells", 27, BowlingGame.gridCursor);
        Phone.press(Phone.FIRE);
        // Fire on cell 27 takes the name from six glyphs to these five, removing the last one.
        assertGlyphs(new int[] {0, 1, 8, 0, 9}, BowlingGame.playerNames[0]);

        // Soft right, down, fire opens the avatar choice for player 1.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        // Left from the first avatar wraps to 5; three rights then go 0, 1, 2.
        assertEquals("avatars wrap", 5, BowlingGame.playerAvatars[0]);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, BowlingGame.playerAvatars[0]);
        // Fire confirms avatar 2, and two soft rights return to the player list.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);

        // The next presses lead to player 2's computer level list.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertSame(Scene.computerLevelTexts, BowlingGame.menuItems);
        // Two downs and fire pick computer level 2, which the board must show as playerLevels[1].
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.onTheBoard();

        // Kind 0 is the human and kind 1 the computer.
        assertArrayEquals(new int[] {0, 1}, BowlingBoard.playerKinds);
        assertEquals(2, BowlingBoard.playerLevels[1]);
        assertEquals(2, BowlingBoard.playerIcons[0]);
        // The computer's icon must differ from the human's chosen avatar 2.
        assertNotEquals("the computer gets another avatar", 2, BowlingBoard.playerIcons[1]);
        assertGlyphs(new int[] {0, 1, 8, 0, 9}, BowlingBoard.playerNames[0]);
        // The board's level is copied from the settings level.
        assertEquals(BowlingGame.levelSetting, BowlingBoard.level);
    }

    /**
     * Names are Vectors of Integer glyph cells, so each cell is compared by its int value.
     */
    private static void assertGlyphs(int[] expected, Vector name) {
        assertEquals(expected.length, name.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Integer) name.elementAt(i)).intValue());
        }
    }
}

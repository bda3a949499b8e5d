/*
 * Checks that left and right moves on the main menu wrap around and skip item 0 while continuing
 * is enabled, and that fire on item 3 opens settings until soft right leaves them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void arrowsWrapThroughTheItemsSkippingContinueAndFireOpensTheChosenScreen() {
        Phone.start();
        // Starting from item 1, five right moves climb to 6 and the sixth wraps to 1, passing over
        // item 0.
        int[] toTheRight = {2, 3, 4, 5, 6, 1};
        for (int item : toTheRight) {
            Phone.menu(Phone.RIGHT);
            assertEquals(item, BowlingGame.selectedIndex);
        }
        Phone.menu(Phone.LEFT);
        assertEquals("continuing is enabled, so item 0 is skipped", 6, BowlingGame.selectedIndex);
        Phone.menu(Phone.LEFT);
        Phone.menu(Phone.LEFT);
        Phone.menu(Phone.LEFT);
        // Three left moves from 6 reach item 3, which fire then opens.
        assertEquals(3, BowlingGame.selectedIndex);

        Phone.press(Phone.FIRE);
        // settingsRow reads 1 after down, so settings took the key; after soft right the same down
        // press must leave it at 1.
        Phone.press(Phone.DOWN);
        assertEquals("settings are open and take rows", 1, BowlingGame.settingsRow);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        assertEquals("back on the menu, down moves no settings row", 1, BowlingGame.settingsRow);
        Phone.menu(Phone.RIGHT);
        assertEquals(4, BowlingGame.selectedIndex);
    }
}

/*
 * Walks the help menu reached from main menu item 4, opening help texts 57, 58 and 60 and checking
 * each against a fresh wrap at width 156. Scrolling is checked one step past each end, and soft
 * right leads from a text to the help menu and from there to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpTopicsOpenTheirTextsWhichScrollToTheirEndsAndAboutReturns() {
        Phone.start();
        // Three right moves from item 1 reach item 4; the final check, which expects 5 after one
        // more right move, relies on this.
        Phone.menu(Phone.RIGHT);
        Phone.menu(Phone.RIGHT);
        Phone.menu(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertSame(Scene.helpMenuTexts, BowlingGame.menuItems);
        assertEquals("help opens on its second item", 1, BowlingGame.cursor);

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertSameLines(SpriteText.wrapText(57, 156, 0), BowlingGame.menuList);
        // last is the highest scroll offset, the number of lines that do not fit on screen: for
        // example 20 lines with 12 visible rows give 8.
        int last = BowlingGame.menuList.size() - BowlingGame.visibleRows;
        assertTrue("the text is longer than the screen", last > 0);
        // The loop presses down once more than needed, so the last press checks that the offset
        // stays at last instead of passing it.
        for (int i = 1; i <= last + 1; i++) {
            Phone.press(Phone.DOWN);
            assertEquals(Math.min(i, last), BowlingGame.scrollOffset);
        }
        // Counting down to -1 adds one extra up press at offset 0, which must leave the offset at
        // 0.
        for (int i = last - 1; i >= -1; i--) {
            Phone.press(Phone.UP);
            assertEquals(Math.max(i, 0), BowlingGame.scrollOffset);
        }

        // Soft right returns to the help menu with the cursor still on the item that opened the
        // text.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, BowlingGame.cursor);
        Phone.press(Phone.FIRE);
        assertSameLines(SpriteText.wrapText(58, 156, 0), BowlingGame.menuList);

        Phone.press(Phone.SOFT_RIGHT);
        // Down from item 1 moves to item 2, whose text is number 60.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertSameLines(SpriteText.wrapText(60, 156, 0), BowlingGame.menuList);
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(Scene.helpMenuTexts, BowlingGame.menuItems);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.menu(Phone.RIGHT);
        assertEquals("back on the main menu", 5, BowlingGame.selectedIndex);
    }

    /**
     * Each line is an int array of start and glyph count, and Vector equality would compare arrays
     * by identity, so the arrays are compared element by element.
     */
    private static void assertSameLines(Vector expected, Vector actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals((int[]) expected.elementAt(i), (int[]) actual.elementAt(i));
        }
    }
}

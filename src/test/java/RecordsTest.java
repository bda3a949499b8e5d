/*
 * Feeds twelve results into one records level and checks that only the best nine stay in order,
 * with names and digits stored per row. Then opens the records screen from the main menu and picks
 * the same level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void resultsKeepTheBestNineInOrderAndTheRecordsScreenShowsTheChosenLevel() {
        Phone.start();
        int level = 2;
        // Result i gets the one-glyph name i, and a nameless 75 follows; 300, 200, 200, 100, 95,
        // 90, 80, 75 and 70 keep the nine rows, while 60, 50 and 40 fall out.
        int[] results = {100, 300, 200, 200, 90, 80, 70, 60, 50, 40, 95};
        for (int i = 0; i < results.length; i++) {
            BowlingGame.insertScore(name(i), results[i], level);
        }
        BowlingGame.insertScore(new Vector(), 75, level);

        int[] totals = {300, 200, 200, 100, 95, 90, 80, 75, 70};
        // The two 200s stay in insertion order, glyph 2 above glyph 3, and the empty name's first
        // cell reads -2.
        int[] names = {1, 2, 3, 0, 10, 4, 5, -2, 6};
        for (int row = 0; row < 9; row++) {
            assertEquals("row " + row, totals[row], Phone.fromDigits(BowlingGame.recordScores[level][row]));
            assertEquals("row " + row, names[row], BowlingGame.recordNames[level][row][0]);
        }
        // A name row has six cells, filled with -1 after its last glyph.
        assertArrayEquals(new int[] {3, -1, -1, -1, -1, -1}, BowlingGame.recordNames[level][2]);
        assertEquals("other levels are untouched", 0, Phone.fromDigits(BowlingGame.recordScores[1][0]));

        // One right move from item 1 reaches item 2; its fire shows Scene.settingsTexts[2], and
        // two downs with fire choose level 2.
        Phone.menu(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertSame(Scene.settingsTexts[2], BowlingGame.menuItems);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(level, BowlingGame.recordsLevel);
    }

    /** A one-glyph name: glyph i of the name grid. */
    private static Vector name(int i) {
        Vector name = new Vector();
        name.addElement(new Integer(i));
        return name;
    }
}

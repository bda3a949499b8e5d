/*
 * Checks parts of the game that need no key presses: text wrapping and its line breaks, block
 * reads, clipping to the screen, and a save written and read back. A single started MIDlet
 * supplies the loaded tables and static state for all tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    /**
     * The MIDlet is started once for the class, and the tests share the static state it loads.
     */
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void textWrapsIntoConsecutiveLinesNoWiderThanAsked() {
        // Texts 57, 58 and 60 are the help texts, wrapped at the width of 156 used on the help
        // screen.
        int[] texts = {57, 58, 60};
        for (int t = 0; t < texts.length; t++) {
            Vector lines = SpriteText.wrapText(texts[t], 156, 0);
            int next = 0;
            for (int i = 0; i < lines.size(); i++) {
                int[] line = (int[]) lines.elementAt(i);
                // Each line must start where the previous one ended, so no glyph is skipped or
                // repeated.
                assertEquals("text " + texts[t] + " line " + i + " follows the one before", next, line[0]);
                boolean last = i == lines.size() - 1;
                // every line but the last ends with the space it broke at
                int glyphs = last ? line[1] : line[1] - 1;
                // measureSubText takes the text number, start and glyph count, and the measured
                // width must not exceed 156.
                assertTrue("text " + texts[t] + " line " + i, SpriteText.measureSubText(0, texts[t], line[0], glyphs) <= 156);
                next = line[0] + line[1];
            }
            // At width 100000 each of these texts fits on one line, whose glyph count is the full
            // text length; the wrapped lines must end at that same point.
            Vector whole = SpriteText.wrapText(texts[t], 100000, 0);
            assertEquals("one line when nothing is too wide", 1, whole.size());
            assertEquals("the lines end where the text ends", ((int[]) whole.elementAt(0))[1], next);
        }
    }

    @Test
    public void aBreakCodeAfterTheLastSpaceStillBreaksTheLine() throws Exception {
        // The private glyph tables are swapped through reflection for a single text 0 made of
        // these eight bytes, since offsets 0 and 8 span all of them.
        Field offsets = SpriteText.class.getDeclaredField("charOffsets");
        Field data = SpriteText.class.getDeclaredField("charData");
        offsets.setAccessible(true);
        data.setAccessible(true);
        Object table = offsets.get(null);
        Object text = data.get(null);
        try {
            offsets.set(null, new short[] {0, 8});
            data.set(null, new byte[] {1, 2, -1, 3, 4, 111, 5, 6});
            // Nothing is too wide at 100000, so the split into lines {0, 6} and {6, 2} comes from
            // the data alone.
            Vector lines = SpriteText.wrapText(0, 100000, 0);
            assertEquals(2, lines.size());
            assertArrayEquals(new int[] {0, 6}, (int[]) lines.elementAt(0));
            assertArrayEquals(new int[] {6, 2}, (int[]) lines.elementAt(1));
        } finally {
            offsets.set(null, table);
            data.set(null, text);
        }
    }

    @Test
    public void blocksAreReadWholeFromAStreamThatDeliversThemInPieces() throws Exception {
        Method readBytes = SpriteText.class.getDeclaredMethod("readBytes", DataInputStream.class, int.class);
        readBytes.setAccessible(true);
        // The values 1 to 100 repeat, so a piece stored at the wrong offset changes the array.
        byte[] block = new byte[3000];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) (i % 100 + 1);
        }
        // The stream hands out at most 512 bytes per read, so readBytes must keep reading: 3000
        // bytes take five reads of 512 and one of 440.
        InputStream inPieces = new ByteArrayInputStream(block) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 512));
            }
        };
        assertArrayEquals(block, (byte[]) readBytes.invoke(null, new DataInputStream(inPieces), block.length));
    }

    @Test
    public void clipsAreTrimmedToTheScreen() {
        // The screen bounds checked here are 176 by 204; a true return means something is left and
        // the clip is set.
        Graphics g = Image.createImage(176, 204).getGraphics();
        // x from -10 to 20 is cut to 0..20, and y from -5 to 15 is cut to 0..15.
        assertTrue(SpriteText.clipToScreen(-10, -5, 30, 20, g));
        assertClip(0, 0, 20, 15, g);
        // From 170,200 only 6 by 4 remain before the right and bottom edges.
        assertTrue(SpriteText.clipToScreen(170, 200, 20, 20, g));
        assertClip(170, 200, 6, 4, g);
        // A box starting at x 176 or ending at y 0 is empty, so the result is false, and the clip
        // from the last true call stays unchanged.
        assertFalse("nothing left", SpriteText.clipToScreen(176, 0, 10, 10, g));
        assertFalse("nothing left", SpriteText.clipToScreen(0, -30, 10, 30, g));
        assertClip(170, 200, 6, 4, g);

        // Clips are in translated coordinates, so after translating by 10,20 the screen starts at
        // -10,-20 and the box is cut to -10..5 by -20..5.
        g.translate(10, 20);
        assertTrue(SpriteText.clipToScreen(-15, -25, 20, 30, g));
        assertClip(-10, -20, 15, 25, g);
    }

    @Test
    public void theSaveIsReadBackFieldForField() {
        // Every saved field gets a value other than its default before saveGame writes it.
        BowlingGame.previousScreens[7] = 5;
        BowlingGame.savedCursors[11] = 2;
        BowlingGame.playerNames[0] = glyphs(3, 4);
        BowlingGame.playerNames[1] = glyphs(5);
        BowlingGame.soundSetting = 0;
        BowlingGame.vibrationSetting = 0;
        BowlingGame.levelSetting = 2;
        BowlingGame.playerAvatars = new int[] {4, 3};
        BowlingGame.currentPlayer = 1;
        BowlingGame.selectedSlot = 2;
        BowlingGame.slotStatus = new int[] {2, 2, 1, 0, 0};
        BowlingGame.slotMarks = new int[] {120, 95, 0, 0, 0};
        BowlingGame.score = 215;
        BowlingGame.continueEnabled = false;
        BowlingBoard.mode = 1;
        BowlingBoard.playerKinds = new int[] {0, 1};
        BowlingBoard.playerIcons = new int[] {4, 2};
        BowlingBoard.playerLevels = new int[] {0, 2};
        BowlingBoard.playerNames[0] = glyphs(3, 4);
        BowlingBoard.ballPositions = new int[][] {{600, 1}, {400, -1}, {500, 1}, {550, 1}};
        BowlingBoard.previousPositions = new int[] {1, 2, 3, 4};
        BowlingBoard.aimAxis = 1;
        BowlingBoard.aimAxisCount = 4;
        BowlingBoard.level = 2;
        BowlingBoard.locationIndex = 2;
        BowlingBoard.locationVisited = new int[] {0, 0, 1, 0, 0};
        // The 215 record goes into level 2, whose top row is checked after loading.
        BowlingGame.insertScore(glyphs(3, 4), 215, 2);
        BowlingGame.saveGame();

        // Part of the state is reset to other values, so the asserted values can only come back
        // from the save.
        BowlingGame.previousScreens[7] = 0;
        BowlingGame.savedCursors[11] = 0;
        BowlingGame.playerNames[0] = new Vector();
        BowlingGame.levelSetting = 0;
        BowlingGame.playerAvatars = new int[2];
        BowlingGame.slotStatus = new int[5];
        BowlingGame.score = 0;
        BowlingGame.continueEnabled = true;
        BowlingBoard.mode = 0;
        BowlingBoard.ballPositions = new int[4][2];
        BowlingBoard.level = 0;
        BowlingBoard.locationVisited = new int[5];
        // Constructing BowlingGame reads the save back into the static fields.
        new BowlingGame();

        assertEquals(5, BowlingGame.previousScreens[7]);
        assertEquals(2, BowlingGame.savedCursors[11]);
        assertEquals(glyphs(3, 4), BowlingGame.playerNames[0]);
        assertEquals(glyphs(5), BowlingGame.playerNames[1]);
        assertEquals(0, BowlingGame.soundSetting);
        assertEquals(0, BowlingGame.vibrationSetting);
        assertEquals(2, BowlingGame.levelSetting);
        assertArrayEquals(new int[] {4, 3}, BowlingGame.playerAvatars);
        assertEquals(1, BowlingGame.currentPlayer);
        assertEquals(2, BowlingGame.selectedSlot);
        assertArrayEquals(new int[] {2, 2, 1, 0, 0}, BowlingGame.slotStatus);
        assertArrayEquals(new int[] {120, 95, 0, 0, 0}, BowlingGame.slotMarks);
        assertEquals(215, BowlingGame.score);
        // continueEnabled was set true before the load, so false comes from the loaded state, and
        // the menu then starts on item 0.
        assertFalse("a solo tour left on the lane can be continued", BowlingGame.continueEnabled);
        assertEquals(0, BowlingGame.selectedIndex);
        assertEquals(1, BowlingBoard.mode);
        assertArrayEquals(new int[] {0, 1}, BowlingBoard.playerKinds);
        assertArrayEquals(new int[] {4, 2}, BowlingBoard.playerIcons);
        assertArrayEquals(new int[] {0, 2}, BowlingBoard.playerLevels);
        assertEquals(glyphs(3, 4), BowlingBoard.playerNames[0]);
        assertArrayEquals(new int[][] {{600, 1}, {400, -1}, {500, 1}, {550, 1}}, BowlingBoard.ballPositions);
        assertArrayEquals(new int[] {1, 2, 3, 4}, BowlingBoard.previousPositions);
        assertEquals(1, BowlingBoard.aimAxis);
        assertEquals(4, BowlingBoard.aimAxisCount);
        assertEquals(2, BowlingBoard.level);
        assertEquals(2, BowlingBoard.locationIndex);
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, BowlingBoard.locationVisited);
        assertEquals(215, Phone.fromDigits(BowlingGame.recordScores[2][0]));
        assertArrayEquals(new int[] {3, 4, -1, -1, -1, -1}, BowlingGame.recordNames[2][0]);
    }

    /**
     * Builds a name as a Vector of Integer cells; Vector equality compares these by value, so
     * assertEquals can compare whole names.
     */
    private static Vector glyphs(int... cells) {
        Vector name = new Vector();
        for (int cell : cells) {
            name.addElement(new Integer(cell));
        }
        return name;
    }

    /**
     * The four clip values go in one array, so a failure shows all of them together.
     */
    private static void assertClip(int x, int y, int w, int h, Graphics g) {
        assertArrayEquals(new int[] {x, y, w, h}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }
}

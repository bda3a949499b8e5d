/*
 * Runs the phone startup once and checks that the splash leaves the game unpaused on the main
 * menu, with the logo, both font images and the help text loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashHandsOverToTheMainMenuWithFontsAndTextLoaded() {
        Phone.start();
        assertFalse(GameMidlet.gameState.paused);
        assertNotNull("the splash builds the board", GameMidlet.currentScreen);
        assertNotNull(BowlingGame.logoImage);
        assertNotNull(SpriteText.fontImages[0]);
        assertNotNull(SpriteText.fontImages[1]);
        // The scene's default line height must come from font 0.
        assertEquals(SpriteText.fontHeight(0), Scene.defaultFontHeight);
        assertTrue(Scene.defaultFontHeight > 0);
        // The wrapped text must need more lines than visibleRows shows at once.
        assertTrue("the help text wraps onto several lines", SpriteText.wrapText(57, 156, 0).size() > BowlingGame.visibleRows);
        assertEquals("the main menu opens on New game", 1, BowlingGame.selectedIndex);
    }
}

/*
 * Opens the main menu, moves left once to item 6 and fires it, then waits until the MIDlet context
 * is gone and checks that the game canvas was stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void theLastMenuItemStopsTheCanvasAndDestroysTheMidlet() {
        Phone.start();
        Phone.menu(Phone.LEFT);
        assertEquals(6, BowlingGame.selectedIndex);
        Phone.press(Phone.FIRE);
        // The context is polled instead of checked once because the fire press only starts the
        // exit, and the wait gives up after 20 seconds.
        Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null);
        assertTrue(GameCanvas.stopped);
    }
}

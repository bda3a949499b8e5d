/*
 * Changes sound, vibration and level on the settings screen, checking that values wrap in both
 * directions and that rows stop at the first and last. Leaving the screen stores the values in the
 * Bowling record store, and a new BowlingGame loads them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void rowsMoveValuesWrapAndLeavingSavesThemForTheNextStart() {
        Phone.start();
        // Two right moves from item 1 reach item 3, the settings item.
        Phone.menu(Phone.RIGHT);
        Phone.menu(Phone.RIGHT);
        Phone.press(Phone.FIRE);

        // Sound has two values, so left and right both toggle and wrap.
        Phone.press(Phone.LEFT);
        assertEquals("sound off", 0, BowlingGame.soundSetting);
        Phone.press(Phone.LEFT);
        assertEquals("wraps to on", 1, BowlingGame.soundSetting);
        Phone.press(Phone.RIGHT);
        assertEquals("wraps to off", 0, BowlingGame.soundSetting);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals("vibration off", 0, BowlingGame.vibrationSetting);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals("the last row stops", 2, BowlingGame.settingsRow);
        // Right from level 1 gives 2 and then wraps to 0, and left from 0 wraps back to 2, so the
        // levels run from 0 to 2.
        Phone.press(Phone.RIGHT);
        assertEquals(2, BowlingGame.levelSetting);
        Phone.press(Phone.RIGHT);
        assertEquals("the level wraps to the first", 0, BowlingGame.levelSetting);
        Phone.press(Phone.LEFT);
        assertEquals("and back to the last", 2, BowlingGame.levelSetting);

        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals("the first row stops", 0, BowlingGame.settingsRow);

        // Soft right leaves settings and writes them to the record store named Bowling.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("Bowling"));

        // The fields are set to other values, so only the stored ones can bring back 0, 0 and 2
        // when the constructor loads.
        BowlingGame.soundSetting = 1;
        BowlingGame.vibrationSetting = 1;
        BowlingGame.levelSetting = 1;
        new BowlingGame();
        assertEquals(0, BowlingGame.soundSetting);
        assertEquals(0, BowlingGame.vibrationSetting);
        assertEquals(2, BowlingGame.levelSetting);
    }
}

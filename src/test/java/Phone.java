import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet in MicroEmulator's headless device inside this JVM, so the test
 * sees the game's static state, and presses the game's key codes on the GameCanvas GameMidlet
 * made. Every wait is bounded.
 */
final class Phone {

    /**
     * press hands these to keyPressed unchanged, so they must equal the codes GameCanvas handles.
     */
    static final int UP = -1;
    static final int DOWN = -6;
    static final int LEFT = -2;
    static final int RIGHT = -5;
    static final int FIRE = -20;
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;

    private Phone() {
    }

    /** Starts the MIDlet and waits until the splash has handed over to the main menu. */
    static void start() {
        // --usesystemclassloader loads the game through this JVM's class loader, so the statics
        // the tests read are the ones the game runs on.
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        onTheMenu();
    }

    /** Waits until the menu scene is shown and takes keys. */
    static void onTheMenu() {
        // gameState is null before the splash hands over; without the null check a null
        // currentScene would pass the wait.
        waitFor("the menu", () -> GameMidlet.gameState != null && Scene.currentScene == GameMidlet.gameState && takesKeys());
    }

    /** Waits until the lane is shown and takes keys. */
    static void onTheBoard() {
        waitFor("the board", () -> Scene.currentScene == GameMidlet.currentScreen && takesKeys());
    }

    /** From the main menu on New game: with an opponent, start, and the left soft key. */
    static void startMatch() {
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(SOFT_LEFT);
        onTheBoard();
    }

    /** No scene change, input lock or save fade is running. */
    static boolean takesKeys() {
        return Scene.stage == 0 && GameCanvas.inputLockFrames == 0 && BowlingGame.fadeCounter == 0;
    }

    /** Presses and releases a key once the game takes keys, and waits until a frame has read it. */
    static void press(int key) {
        waitFor("the game to take keys", Phone::takesKeys);
        // The cast means press may only be called while the GameCanvas is the current displayable.
        GameCanvas canvas = (GameCanvas) Display.getDisplay(GameMidlet.midlet).getCurrent();
        // Releasing at once makes every call a single tap.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        // Once a frame has consumed the press, the pause lets effects that begin on later frames
        // set their locks before the last wait checks them.
        waitFor("the key to be read", () -> !GameCanvas.hasPressedEvent());
        pause(80);
        waitFor("the game to take keys", Phone::takesKeys);
    }

    /** A main menu move, which slides the items over six frames before the menu takes keys again. */
    static void menu(int key) {
        press(key);
        // The fixed pause covers the six-frame slide on top of press's own waits.
        pause(350);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Every wait fails after 20 seconds naming what it waited for, so a stuck game ends the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    /**
     * Plays the lane until the board reaches endState or the match ends (state 2 or 4): fire for a
     * human's aim, the throw result and the turn notices. With aimStraight, every axis is set to
     * its middle while the ball is lifted, before the throw reads them.
     */
    static void play(int endState, boolean aimStraight) {
        // A whole match runs through many animations, hence a 400-second bound instead of the 20
        // seconds of waitFor.
        long end = System.currentTimeMillis() + 400000;
        while (BowlingBoard.state != endState && BowlingBoard.state != 2 && BowlingBoard.state != 4) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in board state " + BowlingBoard.state);
            }
            int state = BowlingBoard.state;
            // Fire only where play waits for it: a human's aim (kind 0) in state 0, the throw
            // result once animFrame reaches 10, and states 6, 7 and 10; all other states move on
            // without keys.
            if (state == 0 && BowlingBoard.playerKinds[BowlingBoard.activePlayer] == 0 || state == 5 && BowlingBoard.animFrame >= 10
                    || state == 6 || state == 7 || state == 10) {
                press(FIRE);
                // State 3 is when the ball is lifted; setting each axis to half its limit there,
                // before the throw reads it, aims straight.
                if (aimStraight && BowlingBoard.state == 3) {
                    for (int axis = 0; axis < 4; axis++) {
                        BowlingBoard.ballPositions[axis][0] = BowlingBoard.laneLimits[axis] / 2;
                    }
                }
            } else {
                pause(10);
            }
        }
    }

    /** Running totals of ten frames of {first, second, third} throws (-1 for none), as bowling counts. */
    static int[] bowlingTotals(int[][] frames) {
        // All throws go into one list so a bonus can reach into later frames; firstRoll[f] is
        // where frame f starts. Example: frames {10}, {3, 4} give rolls 10, 3, 4, so frame 0
        // scores 10 + 3 + 4 = 17 and frame 1 brings the total to 24.
        Vector rolls = new Vector();
        int[] firstRoll = new int[10];
        for (int f = 0; f < 10; f++) {
            firstRoll[f] = rolls.size();
            for (int t = 0; t < 3; t++) {
                if (frames[f][t] >= 0) {
                    rolls.addElement(new Integer(frames[f][t]));
                }
            }
        }
        int[] totals = new int[10];
        int total = 0;
        for (int f = 0; f < 10; f++) {
            int r = firstRoll[f];
            int first = roll(rolls, r);
            int second = roll(rolls, r + 1);
            // The tenth frame adds only its own throws, with no bonus from beyond; a missing third
            // throw counts 0.
            if (f == 9) {
                total += first + second + Math.max(frames[9][2], 0);
            } else if (first == 10) {
                total += 10 + second + roll(rolls, r + 2);
            } else if (first + second == 10) {
                total += 10 + roll(rolls, r + 2);
            } else {
                total += first + second;
            }
            totals[f] = total;
        }
        return totals;
    }

    private static int roll(Vector rolls, int i) {
        // A roll past the end counts 0, so an unfinished bonus adds nothing.
        return i < rolls.size() ? ((Integer) rolls.elementAt(i)).intValue() : 0;
    }

    /** The running totals the board wrote for a player. */
    static int[] boardTotals(int player) {
        int[] totals = new int[10];
        for (int f = 0; f < 10; f++) {
            // Entries 0 to 2 of a frame are throws; entry 3 is the running total.
            totals[f] = BowlingBoard.scores[player][f][3];
        }
        return totals;
    }

    /** A records total stored as digits, least significant first, ending at -1. */
    static int fromDigits(int[] digits) {
        // Negative entries are skipped. Example: {5, 1, 2, -1} reads 2, then 21, then 215.
        int value = 0;
        for (int i = digits.length - 1; i >= 0; i--) {
            if (digits[i] >= 0) {
                value = value * 10 + digits[i];
            }
        }
        return value;
    }
}

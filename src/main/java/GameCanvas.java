/*
 * Full-screen canvas that runs the game loop and buffers key input for scenes. start() launches a
 * thread that repaints and services repaints every 20 ms until stop() sets stopped. paint() then
 * advances the current Scene at most once per 35 ms, unless showSplash is set, in which case it
 * draws a fixed colour fill and text instead. Key callbacks normalize codes into heldKeys and two
 * capped event queues, which scenes drain through hasPressedEvent/popPressedKey and their released
 * counterparts. Input is dropped while Scene.stage is nonzero or inputLockFrames is set, and the
 * queues are wiped when the lock ends.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Scene whose paintFrame runs each frame; commandAction also forwards soft-key commands to it,
     * so it must be set before any command arrives.
     */
    private static Scene screen;
    /**
     * Keys currently down, public so scenes can poll held state as well as the event queues.
     */
    public static final Vector heldKeys = new Vector();
    private static final Vector pressedEvents = new Vector();
    private static final Vector releasedEvents = new Vector();

    public static GameMidlet midlet;
    public static boolean stopped = true;
    /**
     * Earliest time the next scene frame may run; paint skips the scene until the clock reaches
     * it.
     */
    private static long nextFrameTime = System.currentTimeMillis();
    public static final Image buffer = Image.createImage(176, 204);
    public static boolean showSplash;
    /**
     * Number of paints during which key input is ignored; paint counts it down and clears all
     * queues when it reaches zero, and a negative value clears them at once.
     */
    public static int inputLockFrames;

    static {
        buffer.getGraphics();
        showSplash = false;
        inputLockFrames = 0;
    }

    public GameCanvas(GameMidlet midlet) {
        Font.getFont(0, 1, 8);
        GameCanvas.midlet = midlet;
        setFullScreenMode(true);
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        SoundManager.stopSound();
    }

    /**
     * Key code -100 becomes 20; other negative key codes are made positive.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -100) {
            keyCode = 20;
        }
        if (keyCode < 0) {
            keyCode = 0 - keyCode;
        }
        if (Scene.stage != 0 || inputLockFrames != 0) {
            return;
        }
        // Running the release path first drops the key from heldKeys and queues a release event
        // for it, so the duplicate check below only rejects a press already waiting in
        // pressedEvents.
        keyReleased(keyCode);
        System.currentTimeMillis();
        if (!heldKeys.contains(new Integer(keyCode)) && !pressedEvents.contains(new Integer(keyCode))) {
            heldKeys.addElement(new Integer(keyCode));
            pressedEvents.addElement(new Integer(keyCode));
            // An eleventh pending press discards every pending press, the new one included.
            if (pressedEvents.size() > 10) {
                pressedEvents.removeAllElements();
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == -100) {
            keyCode = 20;
        }
        if (keyCode < 0) {
            keyCode = 0 - keyCode;
        }
        if (Scene.stage != 0 || inputLockFrames != 0) {
            return;
        }
        heldKeys.removeElement(new Integer(keyCode));
        releasedEvents.addElement(new Integer(keyCode));
        // Same cap as for presses: an eleventh pending release empties the queue.
        if (releasedEvents.size() > 10) {
            releasedEvents.removeAllElements();
        }
    }

    public final void keyRepeated(int keyCode) {
        if (Scene.stage != 0 || inputLockFrames != 0) {
            return;
        }
        System.currentTimeMillis();
    }

    public static void setScreen(Scene screen) {
        GameCanvas.screen = screen;
    }

    public final void paint(Graphics g) {
        // Example: with inputLockFrames = 2 the first paint drops it to 1, the second to 0 and
        // clears the queues, so keys count again after that.
        if (inputLockFrames > 0) {
            --inputLockFrames;
            if (inputLockFrames <= 0) {
                clearEvents();
            }
        }
        if (inputLockFrames < 0) {
            clearEvents();
            inputLockFrames = 0;
        }

        // This branch requests another repaint straight away, so the splash keeps redrawing while
        // the scene is bypassed.
        if (showSplash) {
            g.setColor(170);
            g.fillRect(0, 0, 176, 204);
            Scene.drawText(9, 88, 102, 3, g);
            Scene.drawText(63, 1, 203, 36, g);
            this.repaint();
            return;
        }

        try {
            if (stopped) {
                return;
            }

            // A scene frame runs only once the clock passes nextFrameTime, which is then pushed 35
            // ms ahead; with the loop repainting every 20 ms, some paints skip the scene.
            if (System.currentTimeMillis() - nextFrameTime >= 0L) {
                scheduleNextFrame(35L);
                if (screen != null) {
                    screen.paintFrame(g);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.currentTimeMillis();
    }

    public static void stop() {
        stopped = true;
    }

    /**
     * Repaints synchronously about every 20 ms until stopped is set, then destroys the midlet.
     */
    public final void run() {
        try {
            while (!stopped) {
                this.repaint();
                this.serviceRepaints();
                Thread.yield();
                Thread.currentThread();
                Thread.sleep(20L);
            }
        } catch (Exception e) {
            this.start();
        }
        midlet.destroyApp(true);
    }

    public final void start() {
        stopped = false;
        Thread t;
        (t = new Thread(this)).start();
    }

    public static boolean hasPressedEvent() {
        if (pressedEvents.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean hasReleasedEvent() {
        if (releasedEvents.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the newest pending press; callers must check hasPressedEvent first, since
     * lastElement throws on an empty Vector, and removeElement drops the first equal entry, which
     * is the newest only because presses are never queued twice.
     */
    public static int popPressedKey() {
        int key = (Integer) pressedEvents.lastElement();
        pressedEvents.removeElement(pressedEvents.lastElement());
        pressedEvents.trimToSize();
        return key;
    }

    public static int popReleasedKey() {
        int key = (Integer) releasedEvents.lastElement();
        releasedEvents.removeElement(releasedEvents.lastElement());
        return key;
    }

    private static void scheduleNextFrame(long delta) {
        nextFrameTime = System.currentTimeMillis() + delta;
    }

    private static void clearEvents() {
        heldKeys.removeAllElements();
        pressedEvents.removeAllElements();
        releasedEvents.removeAllElements();
    }

    /**
     * Priority 0 maps to the left soft key, any other priority to the right.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getPriority() == 0) {
            screen.onKeySoftLeft();
            return;
        }
        screen.onKeySoftRight();
    }
}

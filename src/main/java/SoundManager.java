/*
 * Plays MIDI sound effects and vibration on short-lived background threads. playSound stores the
 * request in pendingSound and starts a thread on the shared instance; its run() vibrates for id
 * 100 and otherwise plays the pending sound, so a SoundManager must be constructed before any
 * call. Players are created lazily per index and kept, and playback is gated by the sound setting
 * and a 1200 ms minimum gap.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager implements Runnable {

    /**
     * Positions in this array are the sound ids passed to playSound.
     */
    private static final String[] soundPaths = {"/strike.mid", "/popadanie.mid", "/start.mid", "/miss.mid", "/click.mid", "/win.mid", "/spea.mid"};
    private static Player[] players = new Player[soundPaths.length];
    public static SoundManager instance;
    private static long lastPlayTime = 0L;
    /**
     * Starts at -1, so stopSound called before any sound has played indexes out of range; the
     * catch block logs that exception.
     */
    private static int currentSound = -1;
    public static int pendingSound = -1;

    private static void loadSound(int index) {
        InputStream stream = new Object().getClass().getResourceAsStream(soundPaths[index]);
        try {
            if (soundPaths[index].endsWith("amr")) {
                players[index] = Manager.createPlayer(stream, "audio/amr");
            } else if (soundPaths[index].endsWith("mid")) {
                players[index] = Manager.createPlayer(stream, "audio/midi");
            }
            players[index].realize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();

        System.out.println("sound loaded: " + soundPaths[index] + " " + players[index]);
    }

    public SoundManager() {
        instance = this;
    }

    public static final void playSound(int id) {
        pendingSound = id;
        new Thread(instance).start();
    }

    private static synchronized void playPending() {
        int id;
        if ((id = pendingSound) < 0) {
            return;
        }
        if (BowlingGame.soundSetting == 0) {
            return;
        }
        // Requests arriving within 1200 ms of the last accepted one are dropped: a sound at t=1000
        // blocks all others until t=2200.
        if (System.currentTimeMillis() - lastPlayTime < 1200L) {
            return;
        }
        lastPlayTime = System.currentTimeMillis();

        // A different id stops and deallocates the previous player first; repeating the same id
        // restarts its existing player without reloading it.
        if (currentSound != id) {
            stopSound();
            if (players[id] == null) {
                loadSound(id);
            }
        }
        try {
            players[id].prefetch();
            players[id].start();
            currentSound = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final synchronized void stopSound() {
        try {
            if (players[currentSound] != null) {
                players[currentSound].stop();
                players[currentSound].deallocate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void triggerVibrate() {
        vibrate();
    }

    private static void vibrate() {
        if (BowlingGame.vibrationSetting == 0) {
            return;
        }
        try {
            GameMidlet.display.vibrate(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        if (pendingSound == 100) {
            vibrate();
        } else {
            playPending();
        }
    }
}

/*
 * Entry point whose constructor does all startup: it registers itself, creates the sound manager,
 * loads fonts and text data, creates the shared BowlingGame state, installs the splash scene and
 * starts the canvas loop. startApp does nothing, pauseApp stops sound, and destroyApp stops the
 * loop before clearing the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    public static Display display;
    public static BowlingBoard currentScreen;
    public static MIDlet midlet = null;

    private static GameCanvas gameCanvas;

    public static BowlingGame gameState;

    public GameMidlet() {
        GameMidlet.midlet = this;

        new SoundManager();

        // Font or text load failures are only logged, and startup continues.
        try {
            SpriteText.loadFont(0);
            SpriteText.loadTextData(0);
            SpriteText.loadFont(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        gameCanvas = new GameCanvas(this);
        GameMidlet.display = Display.getDisplay(this);
        GameMidlet.gameState = new BowlingGame();
        BowlingGame.setScreen(0);
        GameCanvas.setScreen(new SplashScreen(this));
        GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
        GameMidlet.gameCanvas.start();
    }

    public final void startApp() {
    }

    public final void pauseApp() {
        System.out.println("pause");
        SoundManager.stopSound();
        this.notifyPaused();
    }

    public final void destroyApp(boolean unconditional) {
        GameCanvas.stop();
        this.notifyDestroyed();
        GameMidlet.display.setCurrent(null);
    }
}

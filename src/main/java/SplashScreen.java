/*
 * Intro scene stepped every 200 ms that shows a logo and hands over to the game. A few frames in
 * it builds the bowling board and enters the game state, after which it removes the frame delay.
 * It then drops the logo, plays the start sound and switches to the game scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene {

    private final GameMidlet midlet;
    private int frame;
    private Image logoImage;

    public SplashScreen(GameMidlet midlet) {
        // Starting at -3 leaves the first three paints blank, because the logo is drawn only once
        // frame reaches 0.
        this.frame = -3;
        frameInterval = 200L;
        this.logoImage = SpriteText.loadImage("/logo1.png");
        this.midlet = midlet;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        Scene.clearScreen(g);

        if (this.logoImage != null && this.frame >= 0) {
            g.drawImage(this.logoImage, 0, 0, 20);
        }

        if (this.frame == 20000) {
            this.frame = 21;
        }
        ++this.frame;

        if (this.frame == 5) {
            this.logoImage = null;
            SoundManager.playSound(2);
        }

        if (this.frame == 2) {
            GameMidlet.currentScreen = new BowlingBoard();
            GameMidlet.gameState.paused = false;
            GameMidlet.gameState.onEnter();
            frameInterval = 0L;
            GameMidlet.currentScreen = new BowlingBoard();
            return;
        }

        if (this.frame == 6) {
            changeScene(GameMidlet.gameState, false);
            this.logoImage = null;
        }
    }
}

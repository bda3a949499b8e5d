/*
 * Base class for the game's screens, with static drawing helpers. paintFrame is the per-frame
 * entry point: it limits frames to frameInterval, takes one pressed key, runs update, routes the
 * key to the onKey hooks, and then calls the subclass's paint. Scene switching uses the static
 * stage counter, which all scenes share. changeScene queues the target, two painted frames draw a
 * panel, and then the switch completes. The static helpers draw anchored sprite frames, SpriteText
 * text ranges, soft-key labels and numbers inside a 176 by 204 area, and also return random ints.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene {

	public static final int defaultFontHeight = SpriteText.fontHeight(0);

	/**
	 * This only advances when a frame actually paints, so skipped calls keep adding to the elapsed
	 * time.
	 */
	private long lastFrameTime = System.currentTimeMillis();
	private long frameTime = 0;

	public long frameInterval = 10;
	public static final GameMidlet midlet = GameCanvas.midlet;

	public boolean paused = false;

	/**
	 * 0 means running, 1 means a switch is queued, and 2 means the next paintFrame finishes the
	 * switch.
	 */
	public static int stage = 0;

	/**
	 * This is set only when a switch is queued, so it holds the target scene, which stays here
	 * after the switch.
	 */
	public static Scene currentScene = null;
	public static boolean hudVisible = true;

	/**
	 * A value of -1 means no label is shown.
	 */
	public static int leftKey = -1;
	public static int rightKey = -1;

	private static final Random random = new Random();

	/**
	 * These bounds are passed to every SpriteText call and match the area that clearScreen uses.
	 */
	public static final int[] screenBounds = new int[]{0, 0, 176, 204};
	public static final int[] mainMenuTexts = new int[]{0, 1, 2, 3, 4, 5, 6};
	public static final int[] softKeyTexts = new int[]{7, 8, 9, 10, 11, 12};
	public static final int[] aboutTexts = new int[]{13, 14, 15, 16, 17, 18};
	public static final int[][] settingsTexts = new int[][]{
		{19, 20, 21},
		{22, 23},
		{24, 25, 26}
	};
	public static final int[] gameModeTexts = new int[]{29, 30};
	public static final int[] matchMenuTexts = new int[]{31, 32};
	public static final int[] soloMenuTexts = new int[]{31, 33};
	public static final int[] playerTexts = new int[]{34, 35};
	public static final int[] playerKindTexts = new int[]{36, 37};
	public static final int[] playerMenuTexts = new int[]{38, 39};
	public static final int[] computerLevelTexts = new int[]{42, 43, 44};
	public static final int[] helpMenuTexts = new int[]{55, 56, 59};
	public static final int[] helpTexts = new int[]{57, 58};
	public static final int[] defaultNameTexts = new int[]{61, 62};
	public static final int[] computerNameTexts = new int[]{65, 66, 67, 68, 69, 70};
	public static final int[] rankTexts = new int[]{71, 72, 73, 74, 75, 76, 77, 78, 79};

	public final void changeScene(Scene scene) {
		changeScene(scene, true);
	}

	// The first call only queues the scene; paintFrame calls again once stage reaches 2 to switch it in.
	public final void changeScene(Scene scene, boolean hudVisible) {
		// Each switch runs this twice, so inputLockFrames goes up by two. The second call comes
		// through the one-argument overload, so hudVisible is true again after the switch.
		GameCanvas.inputLockFrames++;
		Scene.hudVisible = hudVisible;
		System.gc();

		if (stage == 0) {
			stage = 1;
			currentScene = scene;
			return;
		}
	 	else if (stage == 1) {
			return;
		}

		// Only the outgoing scene (this) is paused, which stops its paintFrame. Unpausing the
		// incoming scene lets a scene that an earlier switch paused run again.
		scene.paused = false;
		paused = true;
		scene.onEnter();
		GameCanvas.setScreen(scene);
		stage = 0;
	}

	public void update() {
	}

	/**
	 * MIDP keypad codes 50, 52, 54, 56 and 53 (digits 2, 4, 6, 8, 5) share handlers with codes 1,
	 * 2, 5, 6 and 20. Unlisted codes are ignored.
	 */
	private void dispatchKey(int key) {
		switch (key) {
			case 50:
			case 1:
				onKeyUp();
				return;
			case 52:
			case 2:
				onKeyLeft();
				return;
			case 54:
			case 5:
				onKeyRight();
				return;
			case 56:
			case 6:
				onKeyDown();
				return;
			case 53:
			case 20:
				onKeyFire();
				return;
			case 21:
				onKeySoftLeft();
				return;
			case 22:
				onKeySoftRight();
				return;
		}
	}

	public void onKeyLeft() {
	}
	
	public void onKeyRight() {
	}
	
	public void onKeyUp() {
	}
	
	public void onKeyDown() {
	}

	public void onKeySoftLeft() {
		
	}

	public void onKeySoftRight() {

	}
	
	public void onKeyFire() {
	}

	public final void paintFrame(Graphics g) {
		if (!paused) {
			// Frame 1 at stage 1 draws the panel and moves to stage 2. Frame 2 draws it again and
			// calls changeScene, which now takes the switching path.
			if (stage >= 1) {
				drawPanel(g);
				if (stage == 2) {
					changeScene(currentScene);
				}

				else {
					stage++;
				}
			}
			else {
				frameTime = System.currentTimeMillis();
				// The frame is skipped without updating lastFrameTime, so with an interval of 10 a
				// call 4 ms after the last frame does nothing.
				if (frameTime - lastFrameTime < frameInterval) {
					return;
				}

				// update runs only on frames that have a pressed key, and it runs before that
				// key's handler.
				if (GameCanvas.hasPressedEvent()) {
					int pressed = pollInput();

					update();
					dispatchKey(pressed);
				}

				// Released keys are popped and discarded.
				if (GameCanvas.hasReleasedEvent()) {
					pollRelease();
				}

				for (int i = 0; i < GameCanvas.heldKeys.size(); i++) {
					((Integer) GameCanvas.heldKeys.elementAt(i)).intValue();
				}

				lastFrameTime = frameTime;
				paint(g);
			}
		}
	}

	public abstract void paint(Graphics g);

	private static int pollInput() {
		return GameCanvas.popPressedKey();
	}

	private static int pollRelease() {
		return GameCanvas.popReleasedKey();
	}

	public void onEnter() {
		
	}

	/**
	 * A negative text id hides that soft key label; the stored value always ends up equal to the
	 * argument.
	 */
	public static final void drawKeys(int softLeftText, int softRightText, Graphics g) {
		if (leftKey != softLeftText) {
			leftKey = softLeftText;
		}

		if (rightKey != softRightText) {
			rightKey = softRightText;
		}

		// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, pinning the labels to the lower
		// corners.
		if (leftKey >= 0) {			
			drawTextInFont(leftKey, 1, 204, 36, 0, g);
		}

		if (rightKey >= 0) {			
			drawTextInFont(rightKey, 175, 204, 40, 0, g);
		}
	}

	public static int randomInt(int range) {
		// This avoids a modulo by zero. For example, nextInt -7 with range 3 gives 7 % 3 = 1.
		if (range == 0) {
			return 0;
		}

		return Math.abs(random.nextInt()) % range;
	}

	public static int randomIntExcluding(int excluded, int range) {
		// Rerolls until the result differs from excluded, so excluded 2 with range 4 yields 0, 1
		// or 3.
		int result = Math.abs(random.nextInt()) % range;
		while (result == excluded) {
			result = Math.abs(random.nextInt()) % range;
		}
		return result;
	}

	public static final void drawPanel(Graphics g) {
		if (!hudVisible) {
			return;
		}

		// Shown during scene switches when hudVisible is set.
		clearScreen(g);
		// The 60 by 20 box at (58,92) has its centre at (88,102), where text 52 is drawn with
		// anchor 3 (HCENTER|VCENTER).
		fillAndOutlineRect(58, 92, 60, 20, 0x444444, 0xFFFFFF, g);
		drawText(52, 88, 102, 3, g);
	}

	/**
	 * frame holds source x, y, width and height within img. The anchor shifts the destination by
	 * the frame's size, not the image's.
	 */
	public static final void drawImageAligned(Image img, int dx, int dy, int[] frame, int anchor, Graphics g) {
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			dx -= frame[2];
		}
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			dx -= frame[2] >> 1;
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			dy -= frame[3];
		}
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			dy -= frame[3] >> 1;
		}

		if (!isOnScreen(dx, dy, frame[2], frame[3], g)) {
			return;
		}

		// Offsetting by the frame's source corner places that corner at (dx,dy). For example,
		// frame {32,0,16,16} with HCENTER|BOTTOM at (100,150) gives dx 92, dy 134, and the image
		// is drawn at (60,134).
		g.drawImage(img, dx - frame[0], dy - frame[1], Graphics.TOP | Graphics.LEFT);
	}

	public static final void fillAndOutlineRect(int x, int y, int width, int height, int fillColor, int outlineColor, Graphics g) {
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);

		g.setColor(outlineColor);
		// MIDP drawRect covers width+1 by height+1 pixels, so the outline extends one pixel past
		// the fill on the right and bottom.
		g.drawRect(x, y, width, height);
	}

	// Resets the clip to the whole screen.
	public static final void clearScreen(Graphics g) {
		isOnScreen(0, 0, 176, 204, g);
	}

	public static final boolean isOnScreen(int dx, int dy, int width, int height, Graphics g) {
		return SpriteText.clipToScreen(dx, dy, width, height, g);
	}

	public static final void drawText(int textIdx, int x, int y, int anchor, Graphics g) {
		SpriteText.drawText(g, 0, textIdx, x, y, anchor, screenBounds);
	}

	public static final void drawTextInFont(int textIdx, int x, int y, int anchor, int fontMode, Graphics g) {
		SpriteText.drawText(g, fontMode, textIdx, x, y, anchor, screenBounds);
	}

	/**
	 * Each element of items is an int[]{start, count} range of text textIdx, drawn one per line.
	 */
	public static final void drawTextLines(int textIdx, int startX, int startY, int anchor, int fontMode, Graphics g, Vector items, int firstIndex, int count) {
		int dx = startX;
		int dy = startY;
		int[] data = null;
		// The offset uses every item, not just the drawn slice. With 5 items, a height of 10 and
		// VCENTER at startY 100, the first line lands at 75.
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			dy -= (items.size() * SpriteText.fontHeight(fontMode));
		}
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			dy -= (items.size() * SpriteText.fontHeight(fontMode)) / 2;
		}

		int lastIndex;
		// firstIndex 3 with count 4 over 5 items caps lastIndex at 5, so two lines are drawn.
		if ((lastIndex = firstIndex + count) > items.size()) {
			lastIndex = items.size();
		}

		for (int i = firstIndex; i < lastIndex; i++) {
			data = (int[]) items.elementAt(i);
			drawTextRange(textIdx, data[0], data[1], dx, dy, anchor, fontMode, g);
			dy += SpriteText.fontHeight(fontMode);
		}
	}

	public static final void drawTextRange(int textIdx, int start, int count, int dx, int dy, int anchor, int fontMode, Graphics g) {
		SpriteText.drawTextRange(g, fontMode, textIdx, start, count, dx, dy, anchor, screenBounds);
	}

	public static void drawNumber(int score, int dx, int rowY, int anchor, int fontMode, Graphics g) {
		if (score < 0) {
			score = 0;
		}

		// Splits the score into up to seven decimal digits. Positions below the leading digit that
		// the score doesn't reach stay 0, so 1005 gives 1,0,0,5 with numberLength 4.
		int[] divisors = new int[]{1000000, 100000, 10000, 1000, 100, 10, 1};
		int[] values = new int[divisors.length];
		int width = fontMode == 0 ? 6 : 4;

		int numberLength = 0;

		for (int i = 0; i < divisors.length; i++) {
			if (score >= divisors[i]) {
				values[i] = score / divisors[i];
				score %= divisors[i];

				if (numberLength == 0) {
					numberLength = divisors.length - i;
				}
			}
		}

		if (numberLength == 0) {
			numberLength = 1;
		}

		// With font 0, 1005 right-anchored at dx 170 spans 24 pixels, so drawX is 146 and the
		// digits go at 147, 153, 159 and 165.
		int skipAmount = numberLength * width;
		int anchorMode = 0;
		int mode = 0;
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			anchorMode = Graphics.RIGHT;
		}
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			anchorMode = Graphics.HCENTER;
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			mode = Graphics.BOTTOM;
		}
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			mode = Graphics.VCENTER;
		}
		int drawX = anchorMode == Graphics.RIGHT ? dx - skipAmount : anchorMode == Graphics.HCENTER ? dx - (skipAmount / 2) : dx;
		for (int i = 0; i < numberLength; i++) {
			// Each digit d is drawn as the one-character range starting at d in text 41.
			// Horizontal placement is already resolved, so only the vertical anchor bits are
			// passed on.
			drawTextRange(41, values[i + divisors.length - numberLength], 1, drawX + (i * width) + 1, rowY, Graphics.LEFT | mode, fontMode, g);
		}
	}
}

/*
 * Runs one two-player bowling match screen. Key handlers and a per-paint animation step move a
 * static state machine through turn notice, aiming, launch, roll, pins falling and throw result,
 * and then back to BowlingGame's menu screens when the match ends. All state is static and shared
 * by every method, so only one match exists at a time. Each throw reads up to four aiming axes
 * from ballPositions and turns them into an aim and a power. It then simulates the ball against a
 * triangular ten-pin grid and records the count into per-frame scores with strike and spare
 * bonuses. startGame or restartGame must set the match up, and onEnter must load the images and
 * the buffer's Graphics before paint runs; paint itself advances the animation once per call,
 * since update does nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses Scene's helpers for drawing text, numbers and images, for random numbers and for
 * changeScene.
 */
public final class BowlingBoard
extends Scene {
    /**
     * When set, throws by player 0 are scored higher than the pins that actually fell; see
     * setState(8).
     */
    public static boolean autoPlay;
    // Screen state: 0 aiming, 1 ball running to the pins, 2 game won, 3 ball launch, 4 match result,
    // 5 throw result, 6/7 player turn, 8 pins falling, 9 scoreboard, 10 last frame notice
    public static int state;
    /**
     * State to return to when the scoreboard (state 9) is closed with the right soft key.
     */
    public static int savedState;
    /**
     * 0 picks a random location each match; 1 plays the location of the selected slot, forces
     * player 0 human and player 1 computer, and unlocks the next slot on a win.
     */
    public static int mode;
    /**
     * 0 for a human who aims with keys, 1 for a computer that aims through randomizePositions.
     */
    public static int[] playerKinds = new int[2];
    public static int[] playerIcons = new int[2];
    /**
     * Used only in mode 0, as an index into the computer's attempts table {3, 6, 9, 12, 15}, so it
     * must be 0..4.
     */
    public static int[] playerLevels = new int[2];
    public static Vector[] playerNames = new Vector[]{new Vector(), new Vector()};
    /**
     * Off-screen copy of the static scene (background, pins, score frame), 176 by 204, rebuilt
     * only while needsRedraw is set and copied to the screen on each paint.
     */
    public static Image frameBuffer = Image.createImage(176, 204);
    public static Image boardImage;
    public static Image teleImage;
    public static Image ballsImage;
    public static Image locationImage;
    public static Image pinImage;
    public static Image laneImage;
    public static Image arrow1Image;
    public static Image arrow2Image;
    public static Image arrow3Image;
    public static Image arrow4Image;
    public static Image rackImage;
    /**
     * Source rectangles {x, y, width, height} in ballsImage, shrinking from 30 pixels wide to 8,
     * so a higher index draws the ball further down the lane; drawBallFrame clamps indexes to
     * 0..9.
     */
    public static final int[][] ballFrames = new int[][]{{0, 0, 30, 31}, {30, 0, 28, 28}, {58, 0, 26, 25}, {84, 0, 24, 24}, {85, 26, 23, 22}, {64, 27, 21, 21}, {47, 30, 17, 18}, {33, 33, 14, 14}, {21, 35, 12, 12}, {13, 37, 8, 9}};
    /**
     * Source rectangles in pinImage: index 0 is the standing pin, 0 to 3 are the steps of one fall
     * and 4 to 7 of the other, reached from grid values 10-13 and 20-23.
     */
    public static final int[][] pinFrames = new int[][]{{47, 0, 8, 19}, {38, 0, 9, 19}, {20, 0, 18, 19}, {0, 0, 20, 19}, {47, 0, 8, 19}, {55, 0, 10, 19}, {65, 0, 18, 19}, {83, 0, 20, 19}};
    public static Graphics bufferGraphics;
    /**
     * Set by every state change; draw methods rebuild frameBuffer only while it is set, and paint
     * clears it after one frame.
     */
    public static boolean needsRedraw = true;
    /**
     * One row per aiming axis: [0] is the position within 0..laneLimits[axis] and [1] the
     * direction, +1 or -1, that moveMarker flips at each end. Axis 0 sets where the ball starts,
     * axis 1 the power, axis 2 shifts the aim and axis 3 is the spread used at level 2.
     */
    public static int[][] ballPositions = new int[4][2];
    public static int[] previousPositions = new int[4];
    /**
     * Screen position of the ball while it is drawn; the aiming, launch, roll and fall steps each
     * recompute it.
     */
    public static int markerX;
    public static int markerY;
    /**
     * Start and target of the linear moves in states 1 and 8, interpolated over 16 steps of
     * animFrame; state 3 also holds the ball at markerStartX.
     */
    public static int markerStartX;
    public static int markerStartY;
    public static int targetX;
    public static int targetY;
    /**
     * 0 while the ball stays on the lane, 1 after it left over the left edge and 2 over the right
     * edge during state 1.
     */
    public static int direction;
    /**
     * Lane edges at the ball's start (22 and 154) and at the pins (61 and 115); state 1 narrows
     * leftX and rightX between them to detect a gutter ball.
     */
    public static int startLeft;
    public static int startRight;
    public static int endLeft;
    public static int endRight;
    public static int leftX;
    public static int rightX;
    /**
     * Gutter paths: a ball leaving the lane restarts its move from x 2 or 174 toward 51 or 125,
     * and in state 8 heads for 86 or 90.
     */
    public static int leftMarkerX;
    public static int rightMarkerX;
    public static int leftTargetX;
    public static int rightTargetX;
    public static int upTargetX;
    public static int downTargetX;
    public static int rollPower;
    public static int activePlayer;
    /**
     * Index of the current throw in the frame, 0..2; the third is only reached in frame 9 after a
     * strike or spare.
     */
    public static int throwIndex;
    /**
     * Current frame 0..9, shared by both players; it advances only after player 1's turn.
     */
    public static int frameIndex;
    /**
     * Set by recordThrow when the tenth frame earns an extra throw; cleared again by every later
     * recordThrow.
     */
    public static boolean bonusPending;
    /**
     * Set by a 10 in frames 0..8 so the turn ends after one throw.
     */
    public static boolean skipNextFrame;
    public static boolean[] playerDone;
    /**
     * Axis the player is currently stopping; counts up to aimAxisCount in state 0.
     */
    public static int aimAxis;
    public static int aimAxisCount;
    public static int[] aimAxesByLevel;
    /**
     * Pin count of the last throw as recorded, shown by the throw-result panel; starts at -100
     * before any throw.
     */
    public static int lastKnocked;
    /**
     * Sound chosen by recordThrow and played in state 8: 0 for a 10, 6 for a spare, 3 for no pins,
     * 1 otherwise; 3 also suppresses the vibration.
     */
    public static int soundId;
    // scores[player][frame]: the three throws followed by the running total
    public static int[][][] scores = new int[2][10][4];
    /**
     * In mode 1, sum of player 0's final scores over locations won for the first time; it goes
     * into the records after the last location.
     */
    public static int totalScore;
    public static int level;
    /**
     * Units moveMarker adds per tick by level; at level 0 axis 0 (0..1320) crosses its range in 33
     * ticks.
     */
    public static final int[] speedByLevel = new int[]{40, 50, 57};
    /**
     * Upper end of each axis range; the centres 660, 405, 550 and 550 mean no offset.
     */
    public static int[] laneLimits = new int[]{1320, 810, 1100, 1100};
    /**
     * 405 + 162 = 567; simulateRoll derives its energy and fall threshold from it, and
     * adjustSpread its power floor.
     */
    public static final int laneLength = BowlingBoard.laneLimits[1] / 2 + BowlingBoard.laneLimits[1] / 5;
    /**
     * Tick counter of the current state, reset to 0 by setState.
     */
    public static int animFrame;
    /**
     * Counts ticks in state 8 so falling pins advance every second tick.
     */
    public static int tickCount;
    public static int locationIndex;
    public static int locationCount;
    // 1 marks a standing pin, 10-13 and 20-23 are the frames of the two falling animations
    public static int[][] pinGrid;
    public static int[] locationVisited;
    /**
     * Paints in state 0 that skip drawing the ball; setState(0) sets 3.
     */
    public static int pauseTicks;

    /**
     * Loads the images only once: boardImage doubles as the loaded flag, so releaseImages, which
     * nulls it, makes the next onEnter load again. It also takes frameBuffer's Graphics, which
     * every buffered draw needs.
     */
    private static void loadImages() {
        if (BowlingBoard.boardImage != null) {
            return;
        }
        BowlingBoard.boardImage = SpriteText.loadImage("/board.png");
        BowlingBoard.teleImage = SpriteText.loadImage("/tele.png");
        BowlingBoard.ballsImage = SpriteText.loadImage("/balls.png");
        BowlingBoard.loadLocationImage();
        BowlingBoard.pinImage = SpriteText.loadImage("/kegli.png");
        BowlingBoard.laneImage = SpriteText.loadImage("/polosa.png");
        BowlingBoard.arrow1Image = SpriteText.loadImage("/arrow1.png");
        BowlingBoard.arrow2Image = SpriteText.loadImage("/arrow2.png");
        BowlingBoard.arrow3Image = SpriteText.loadImage("/arrow3.png");
        BowlingBoard.arrow4Image = SpriteText.loadImage("/arrow4.png");
        BowlingBoard.rackImage = SpriteText.loadImage("/rastanovshic.png");
        bufferGraphics = BowlingBoard.frameBuffer.getGraphics();
    }

    /**
     * Builds the path from locationIndex + 1, for example /loc03.png for index 2. The field is
     * nulled first so the previous background is no longer referenced while the next one loads.
     */
    private static void loadLocationImage() {
        BowlingBoard.locationImage = null;
        BowlingBoard.locationImage = SpriteText.loadImage(new StringBuffer().append("/loc0").append(locationIndex + 1).append(".png").toString());
    }

    /**
     * Starts a new turn: throwIndex goes back to 0 and every axis to the middle of its range,
     * while the directions in [1] are kept.
     */
    private static void resetBallPositions() {
        throwIndex = 0;
        BowlingBoard.ballPositions[0][0] = BowlingBoard.laneLimits[0] / 2;
        BowlingBoard.ballPositions[1][0] = BowlingBoard.laneLimits[1] / 2;
        BowlingBoard.ballPositions[2][0] = BowlingBoard.laneLimits[2] / 2;
        BowlingBoard.ballPositions[3][0] = BowlingBoard.laneLimits[3] / 2;
    }

    /**
     * Drops the image references when leaving the screen; rackImage and frameBuffer stay.
     */
    private static void releaseImages() {
        BowlingBoard.boardImage = null;
        BowlingBoard.teleImage = null;
        BowlingBoard.ballsImage = null;
        BowlingBoard.locationImage = null;
        BowlingBoard.pinImage = null;
        BowlingBoard.laneImage = null;
        BowlingBoard.arrow1Image = null;
        BowlingBoard.arrow2Image = null;
        BowlingBoard.arrow3Image = null;
        BowlingBoard.arrow4Image = null;
    }

    /**
     * Loads images if needed and forces the first paint to rebuild frameBuffer.
     */
    public final void onEnter() {
        BowlingBoard.loadImages();
        needsRedraw = true;
    }

    /**
     * Stands all ten pins. pinGrid is indexed [col][row] with 7 columns and 4 rows, and row r
     * holds columns r, r+2, ... up to 6 - r: four pins in row 0, three in row 1, two in row 2 and
     * the single column-3 pin in row 3. Other cells stay 0, and every loop over the grid walks
     * this same pattern.
     */
    private static void markPinGrid() {
        for (int i = 0; i < BowlingBoard.pinGrid[0].length; ++i) {
            int j = i;
            while (j < BowlingBoard.pinGrid.length - i) {
                BowlingBoard.pinGrid[j][i] = 1;
                j += 2;
            }
        }
    }

    /**
     * Keeps standing pins (value 1) and sets fallen ones, which still hold a fall frame, to 0 so
     * they are neither drawn nor hit again.
     */
    private static void clearPinGrid() {
        for (int i = 0; i < BowlingBoard.pinGrid[0].length; ++i) {
            int j = i;
            while (j < BowlingBoard.pinGrid.length - i) {
                if (BowlingBoard.pinGrid[j][i] != 1) {
                    BowlingBoard.pinGrid[j][i] = 0;
                }
                j += 2;
            }
        }
    }

    /**
     * Runs the entry work of a state, then switches to it and resets animFrame and needsRedraw;
     * states without a case only get that reset.
     */
    private static void setState(int newState) {
        switch (newState) {
            case 0: {
                // The ball is hidden for three paints; axes 2 and 3 restart centred for each
                // throw, while axes 0 and 1 keep their values.
                pauseTicks = 3;
                BowlingBoard.ballPositions[2][0] = BowlingBoard.laneLimits[2] / 2;
                BowlingBoard.ballPositions[3][0] = BowlingBoard.laneLimits[3] / 2;
                aimAxis = 0;
                direction = 0;
                BowlingBoard.clearPinGrid();
                break;
            }
            case 1: {
                // Maps axis 0 from 0..1320 to 0..550, adds axis 2's offset from 550 and scales to
                // the screen: both centred gives 88 + (275 - 275) / 10 = 88, and axis 0 at 0 gives
                // 88 - 27 = 61, the left lane edge at the pins.
                BowlingBoard.targetX = 88 + (BowlingBoard.ballPositions[0][0] * 550 / 1320 + BowlingBoard.ballPositions[2][0] - BowlingBoard.laneLimits[2] / 2 - 275) / 10;
                BowlingBoard.targetY = 87;
                BowlingBoard.markerX = BowlingBoard.markerStartX;
                BowlingBoard.markerY = BowlingBoard.markerStartY;
                // Lane edges at the pins' row and the gutter targets beyond them, used by state 1.
                BowlingBoard.endLeft = 61;
                BowlingBoard.endRight = 115;
                BowlingBoard.leftTargetX = 51;
                BowlingBoard.rightTargetX = 125;
                break;
            }
            case 3: {
                // The ball starts up to 66 pixels either side of 88: axis 0 at 0 gives 22 and at
                // 1320 gives 154, which are also the lane edges startLeft and startRight.
                BowlingBoard.markerStartX = 88 + (BowlingBoard.ballPositions[0][0] - BowlingBoard.laneLimits[0] / 2) / 10;
                BowlingBoard.markerStartY = 179;
                BowlingBoard.markerX = BowlingBoard.markerStartX;
                BowlingBoard.markerY = BowlingBoard.markerStartY;
                BowlingBoard.startLeft = 22;
                BowlingBoard.startRight = 154;
                BowlingBoard.leftMarkerX = 2;
                BowlingBoard.rightMarkerX = 174;
                break;
            }
            case 6: {
                BowlingBoard.resetBallPositions();
                break;
            }
            case 8: {
                tickCount = 0;
                // Moves the aim into pin coordinates: the centred target 88 becomes 27, next to
                // the column-3 pin at 26. A right gutter target of 125 becomes 64, more than 12
                // from the last pin centre at 50, so no pin is hit directly.
                int aimX = BowlingBoard.targetX - 88 + 27;
                // Power falls the further the power marker is from its centre. At the centre (405)
                // rollPower equals laneLength = 405 + 162 = 567.
                rollPower = BowlingBoard.laneLength - Math.abs(BowlingBoard.ballPositions[1][0] - BowlingBoard.laneLimits[1] / 2);
                // The throw is decided here, at the start of the fall animation; pinGrid holds
                // only 0 and 1 at this point, so countChanges gives the pins knocked down.
                int[][] result = BowlingBoard.simulateRoll(aimX, rollPower);
                int knocked = BowlingBoard.countChanges(pinGrid, result);
                // With autoPlay, player 0's count is raised by 3 and capped at 10: 5 becomes 8,
                // and 7 or more becomes 10. The installed grid still shows the pins that fell.
                if (autoPlay && activePlayer == 0) {
                    BowlingBoard.recordThrow(knocked < 7 ? knocked + 3 : 10, result);
                } else {
                    BowlingBoard.recordThrow(knocked, result);
                }
                // From the pins the ball moves on toward y 62; after a gutter its x heads for 86
                // or 90 instead.
                BowlingBoard.markerStartX = BowlingBoard.markerX;
                BowlingBoard.markerStartY = 87;
                BowlingBoard.targetY = 62;
                BowlingBoard.upTargetX = 86;
                BowlingBoard.downTargetX = 90;
                if (direction == 1) {
                    BowlingBoard.targetX = BowlingBoard.upTargetX;
                }
                if (direction == 2) {
                    BowlingBoard.targetX = BowlingBoard.downTargetX;
                }
                BowlingBoard.markerX = BowlingBoard.markerStartX;
                BowlingBoard.markerY = BowlingBoard.markerStartY;
            }
        }
        state = newState;
        needsRedraw = true;
        animFrame = 0;
    }

    /**
     * Sets up a whole match from BowlingGame's settings, including level and aimAxisCount, which
     * restartGame leaves unchanged.
     */
    public static void startGame(int gameMode) {
        BowlingGame.gameStarted = false;
        level = BowlingGame.levelSetting;
        // level indexes aimAxesByLevel {2,3,4}, so it must be 0..2. It sets how many aiming axes
        // (key presses) a throw needs.
        aimAxisCount = aimAxesByLevel[level];
        mode = gameMode;
        totalScore = 0;
        BowlingBoard.initPinGrid();
        // Kinds and levels come from saved menu cursors 8 to 11; mode 1 then overrides the kinds.
        playerKinds[0] = BowlingGame.savedCursors[8];
        playerKinds[1] = BowlingGame.savedCursors[9];
        playerLevels[0] = BowlingGame.savedCursors[10];
        playerLevels[1] = BowlingGame.savedCursors[11];
        if (mode == 1) {
            playerKinds[0] = 0;
            playerKinds[1] = 1;
        }
        playerIcons[0] = BowlingGame.playerAvatars[0];
        playerIcons[1] = BowlingGame.playerAvatars[1];
        activePlayer = 0;
        throwIndex = 0;
        BowlingBoard.setState(7);
        // Every axis starts moving toward higher values.
        for (int i = 0; i < ballPositions.length; ++i) {
            BowlingBoard.ballPositions[i][1] = 1;
        }
        for (int player = 0; player < 2; ++player) {
            for (int frame = 0; frame < 10; ++frame) {
                for (int slot = 0; slot < 4; ++slot) {
                    // -1 marks a throw not yet made, which drawFrameScore leaves blank; totals
                    // start at 0.
                    BowlingBoard.scores[player][frame][slot] = slot == 3 ? 0 : -1;
                }
            }
        }
        frameIndex = 0;
        playerDone[0] = false;
        playerDone[1] = false;
        if (mode == 0) {
            locationIndex = Scene.randomInt(locationCount);
        } else if (mode == 1) {
            for (int i = 0; i < locationCount; ++i) {
                BowlingBoard.locationVisited[i] = 0;
            }
            locationIndex = BowlingGame.selectedSlot;
            BowlingBoard.locationVisited[locationIndex] = 1;
            // In mode 1 the opponent's icon is the location index, moved on by one when it equals
            // player 0's.
            playerIcons[1] = locationIndex;
            if (playerIcons[1] == playerIcons[0]) {
                ++playerIcons[1];
            }
            playerKinds[0] = 0;
            playerKinds[1] = 1;
        }
        for (int player = 0; player < 2; ++player) {
            if (playerKinds[player] != 0) continue;
            BowlingBoard.playerNames[player].removeAllElements();
            // The cache is a copy of the player's name data from playerNames at game start. Only
            // human players (kind 0) have one.
            BowlingBoard.playerNames[player].setSize(BowlingGame.playerNames[player].size());
            for (int i = 0; i < BowlingGame.playerNames[player].size(); ++i) {
                BowlingBoard.playerNames[player].setElementAt(BowlingGame.playerNames[player].elementAt(i), i);
            }
        }
        BowlingBoard.loadLocationImage();
    }

    /**
     * Replays with the current mode, level, players and aiming settings, resetting the pins,
     * scores, turn and location as startGame does.
     */
    public static void restartGame() {
        BowlingGame.gameStarted = false;
        BowlingBoard.initPinGrid();
        activePlayer = 0;
        throwIndex = 0;
        BowlingBoard.setState(7);
        for (int i = 0; i < ballPositions.length; ++i) {
            BowlingBoard.ballPositions[i][1] = 1;
        }
        for (int player = 0; player < 2; ++player) {
            for (int frame = 0; frame < 10; ++frame) {
                for (int slot = 0; slot < 4; ++slot) {
                    BowlingBoard.scores[player][frame][slot] = slot == 3 ? 0 : -1;
                }
            }
        }
        frameIndex = 0;
        playerDone[0] = false;
        playerDone[1] = false;
        // A mode 0 restart draws a new random location; mode 1 returns to the selected slot.
        if (mode == 0) {
            locationIndex = Scene.randomInt(locationCount);
        } else if (mode == 1) {
            for (int i = 0; i < locationCount; ++i) {
                BowlingBoard.locationVisited[i] = 0;
            }
            locationIndex = BowlingGame.selectedSlot;
            BowlingBoard.locationVisited[locationIndex] = 1;
            playerIcons[1] = locationIndex;
            if (playerIcons[1] == playerIcons[0]) {
                ++playerIcons[1];
            }
            playerKinds[0] = 0;
            playerKinds[1] = 1;
        }
        for (int player = 0; player < 2; ++player) {
            if (playerKinds[player] != 0) continue;
            BowlingBoard.playerNames[player].removeAllElements();
            BowlingBoard.playerNames[player].setSize(BowlingGame.playerNames[player].size());
            for (int i = 0; i < BowlingGame.playerNames[player].size(); ++i) {
                BowlingBoard.playerNames[player].setElementAt(BowlingGame.playerNames[player].elementAt(i), i);
            }
        }
        BowlingBoard.loadLocationImage();
    }

    private static void initPinGrid() {
        BowlingBoard.markPinGrid();
    }

    /**
     * Fire moves the state machine forward; it has no effect in states 1, 3, 8 and 9.
     */
    public final void onKeyFire() {
        switch (state) {
            case 8: {
                return;
            }
            case 4: {
                GameCanvas.inputLockFrames = 10;
                // Mode 0 returns to menu screen 0 with continue enabled and selected.
                if (mode == 0) {
                    BowlingGame.continueEnabled = true;
                    BowlingGame.selectedIndex = 1;
                    BowlingBoard.releaseImages();
                    BowlingGame.setScreen(0);
                    changeScene(GameMidlet.gameState);
                    return;
                }
                if (mode != 1) break;
                BowlingGame.continueEnabled = false;
                // Only a win by player 0 marks this slot 2 and unlocks the next with 1 unless it
                // is already 2. A win at the last location goes to state 2 instead, so here
                // locationIndex + 1 is at most locationCount - 1.
                if (currentWinner() == 0) {
                    BowlingGame.slotStatus[locationIndex] = 2;
                    if (BowlingGame.slotStatus[locationIndex + 1] != 2) {
                        BowlingGame.slotStatus[locationIndex + 1] = 1;
                    }
                }
                BowlingBoard.releaseImages();
                BowlingGame.setScreen(21);
                // The mode 1 total, with first-time wins added in state 5, is stored and saved
                // with the game.
                BowlingGame.score = totalScore;
                BowlingGame.saveGame();
                changeScene(GameMidlet.gameState);
                return;
            }
            case 5: {
                // Fire waits until the result animation has run 10 ticks, after the pins were
                // reset at tick 5.
                if (animFrame < 10) {
                    return;
                }
                // currentWinner is non-negative only after player 1's last throw of frame 9. A
                // first-time win at a location adds player 0's final total to totalScore once,
                // guarded by slotMarks.
                if (currentWinner() >= 0) {
                    if (mode == 1 && BowlingGame.slotMarks[locationIndex] == 0 && currentWinner() == 0) {
                        BowlingGame.slotMarks[locationIndex] = scores[0][9][3];
                        totalScore += scores[0][9][3];
                    }
                    if (mode == 1 && locationIndex == locationCount - 1 && currentWinner() == 0) {
                        SoundManager.playSound(5);
                        BowlingBoard.setState(2);
                        return;
                    }
                    SoundManager.playSound(5);
                    BowlingBoard.setState(4);
                    return;
                }
                // The turn ends after two throws without a tenth-frame bonus, after a 10 in frames
                // 0..8, or after a third throw. For example a strike in frame 3 sets
                // skipNextFrame, so the turn passes when throwIndex reaches 1.
                ++throwIndex;
                if (throwIndex == 2 && !bonusPending || skipNextFrame || throwIndex == 3) {
                    skipNextFrame = false;
                    // Player 1 closes the frame: both running totals are copied into the next
                    // frame, because recordThrow only adds to them.
                    if (activePlayer == 1) {
                        activePlayer = 0;
                        ++frameIndex;
                        scores[0][frameIndex][3] = scores[0][frameIndex - 1][3];
                        scores[1][frameIndex][3] = scores[1][frameIndex - 1][3];
                    } else {
                        activePlayer = 1;
                    }
                    // The next player starts with all ten pins; state 6 also resets throwIndex and
                    // the axes.
                    BowlingBoard.initPinGrid();
                    BowlingBoard.setState(6);
                    return;
                }
                BowlingBoard.setState(0);
                return;
            }
            case 2: {
                GameCanvas.inputLockFrames = 20;
                BowlingGame.continueEnabled = true;
                BowlingGame.selectedIndex = 1;
                // Goes into the records under player 0's copied name and the level.
                BowlingGame.insertScore(playerNames[0], totalScore, level);
                BowlingBoard.releaseImages();
                BowlingGame.recordsLevel = level;
                BowlingGame.saveGame();
                BowlingGame.setScreen(20);
                changeScene(GameMidlet.gameState);
                return;
            }
            case 10: 
            case 7: 
            case 6: {
                // Before each turn in frame 9, state 10 is shown first; fire there goes on to
                // aiming.
                if (state != 10 && frameIndex == 9) {
                    BowlingBoard.setState(10);
                    return;
                }
                BowlingBoard.setState(0);
                return;
            }
            case 3: {
                return;
            }
            case 0: {
                // Each key press stops the current aiming axis. Only axes 0 and 1 step back once
                // here, undoing the move from the same tick so the marker stays where the player
                // saw it. After aimAxisCount presses the throw starts.
                if (aimAxis < 2) {
                    BowlingBoard.moveMarker(aimAxis, -1);
                }
                ++aimAxis;
                if (aimAxis != aimAxisCount) return;
                // At level 2 the fourth axis is applied as random spread before launch.
                if (level == 2) {
                    BowlingBoard.adjustSpread();
                }
                BowlingBoard.setState(3);
                return;
            }
        }
    }

    /**
     * In the scoreboard it returns to the saved state. Elsewhere it leaves for menu screen 0, with
     * continueEnabled true only when the match already has a result (state 4).
     */
    public final void onKeySoftRight() {
        if (state == 9) {
            state = savedState;
            needsRedraw = true;
            return;
        }
        BowlingGame.continueEnabled = state == 4;
        BowlingGame.selectedIndex = BowlingGame.continueEnabled ? 1 : 0;
        BowlingGame.setScreen(0);
        BowlingBoard.releaseImages();
        changeScene(GameMidlet.gameState);
    }

    /**
     * Opens the scoreboard and pauses play: updateAnimation has no case for state 9, and fire does
     * nothing there.
     */
    public final void onKeySoftLeft() {
        if (state == 9) {
            return;
        }
        BowlingBoard.savedState = BowlingBoard.state;
        state = 9;
        needsRedraw = true;
    }

    /**
     * Empty; animation is driven from paint through updateAnimation.
     */
    public final void update() {
    }

    /**
     * Resets any translation first so drawing starts at the screen origin; the location picture
     * goes on top, the board below it, and the small pin map at y 15.
     */
    private static void drawBackground(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.locationImage, 0, 0, 20);
        graphics.drawImage(BowlingBoard.boardImage, 0, BowlingBoard.locationImage.getHeight(), 20);
        graphics.drawImage(BowlingBoard.teleImage, 88, 0, 17);
        BowlingBoard.drawPinMarks(15, graphics);
    }

    /**
     * With pins 8 wide, left is 88 - 47 / 2 = 65 and columns step 13 / 2 pixels, so columns 0 and
     * 6 sit at 65 and 104; rows move 2 pixels down, putting the row-3 pin lowest. Standing pins
     * use frame 0, values 10-13 use frames 0-3 shifted half a pin one way, and 20-23 use frames
     * 4-7 shifted the other way.
     */
    private static void drawPins(int y, Graphics graphics) {
        Scene.clearScreen(graphics);
        int pinWidth = BowlingBoard.pinFrames[0][2];
        int left = 88 - (15 + pinWidth * 4) / 2;
        for (int row = 0; row < BowlingBoard.pinGrid[0].length; ++row) {
            int col = row;
            while (col < BowlingBoard.pinGrid.length - row) {
                if (BowlingBoard.pinGrid[col][row] != 0) {
                    if (BowlingBoard.pinGrid[col][row] == 1) {
                        Scene.drawImageAligned(BowlingBoard.pinImage, left + (5 + pinWidth) * col / 2, y + 2 * row, pinFrames[0], 36, graphics);
                    } else if (BowlingBoard.pinGrid[col][row] < 20) {
                        Scene.drawImageAligned(BowlingBoard.pinImage, left + (5 + pinWidth) * col / 2 + pinWidth / 2, y + 2 * row, pinFrames[BowlingBoard.pinGrid[col][row] - 10], 40, graphics);
                    } else if (BowlingBoard.pinGrid[col][row] < 30) {
                        Scene.drawImageAligned(BowlingBoard.pinImage, left + (5 + pinWidth) * col / 2 - pinWidth / 2, y + 2 * row, pinFrames[BowlingBoard.pinGrid[col][row] - 20 + 4], 36, graphics);
                    }
                }
                col += 2;
            }
        }
    }

    /**
     * Clamps the frame to 0..9 so interpolated indexes never leave ballFrames.
     */
    private static void drawBallFrame(int x, int y, int frame, Graphics graphics) {
        if (frame < 0) {
            frame = 0;
        } else if (frame >= BowlingBoard.ballFrames.length) {
            frame = BowlingBoard.ballFrames.length - 1;
        }
        Scene.clearScreen(graphics);
        Scene.drawImageAligned(BowlingBoard.ballsImage, x, y, BowlingBoard.ballFrames[frame], 3, graphics);
    }

    /**
     * Static parts go to the buffer only on a redraw; for human players the arrows are drawn over
     * the copy on each paint. The ball is placed from axis 0 every paint, so it follows the marker
     * while it moves.
     */
    private static void drawAiming(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawBackground(bufferGraphics);
            if (playerKinds[activePlayer] == 0) {
                BowlingBoard.drawArrows(false, bufferGraphics);
            }
            BowlingBoard.drawPins(87, bufferGraphics);
            BowlingBoard.drawScoreFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        if (playerKinds[activePlayer] == 0) {
            BowlingBoard.drawArrows(false, graphics);
        }
        markerX = 88 + (ballPositions[0][0] - laneLimits[0] / 2) / 10;
        markerY = 179;
        if (pauseTicks > 0) {
            --pauseTicks;
            return;
        }
        BowlingBoard.drawBallFrame(markerX, markerY, 0, graphics);
    }

    private static void drawRolling(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        BowlingBoard.drawBallFrame(markerX, markerY, 0, graphics);
    }

    /**
     * The ball image shrinks as it rolls: frame (10 - 2) * animFrame / 16 is 0 at the start and 4
     * at animFrame 8.
     */
    private static void drawArc(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        BowlingBoard.drawBallFrame(markerX, markerY, (BowlingBoard.ballFrames.length - 2) * animFrame / 16, graphics);
    }

    /**
     * Frame index 10 - 2 * (8 - animFrame) / 8 - 1 gives 7 at animFrame 0, 8 from 1 to 4 and 9
     * from 5. For the first two ticks the ball is drawn over the pins; later the pins are drawn
     * over it.
     */
    private static void drawPinsFalling(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawBackground(bufferGraphics);
            BowlingBoard.drawScoreFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        if (animFrame < 2) {
            BowlingBoard.drawPins(87, graphics);
            BowlingBoard.drawBallFrame(markerX, markerY, BowlingBoard.ballFrames.length - 2 * (8 - animFrame) / 8 - 1, graphics);
            return;
        }
        BowlingBoard.drawBallFrame(markerX, markerY, BowlingBoard.ballFrames.length - 2 * (8 - animFrame) / 8 - 1, graphics);
        BowlingBoard.drawPins(87, graphics);
    }

    /**
     * State 2 panel: player 0's avatar above text 51.
     */
    private static void drawTourWon(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        Scene.clearScreen(graphics);
        Scene.fillAndOutlineRect(43, 102, 90, 15, 4473924, 16777215, graphics);
        Scene.drawImageAligned(BowlingGame.avatarsImage, 88, 95, BowlingGame.avatarFrames[playerIcons[0]], 33, graphics);
        Scene.drawText(51, 88, 104, 17, graphics);
    }

    /**
     * Draws only on the first paint after needsRedraw is set, then leaves the screen as it is.
     * Each player gets two rows of five frames 20 pixels apart: player 0 at y 33 and 55, player 1
     * at y 135 and 157, with x from 38 to 118; x -= 100 brings x back to 38 after every five.
     * Frames past frameIndex show empty cells.
     */
    private static void drawScoreboard(Graphics graphics) {
        if (!needsRedraw) {
            return;
        }
        Scene.clearScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        int x = 38;
        int y = 0;
        if (playerKinds[0] == 0) {
            BowlingGame.drawName(playerNames[0], 88, 11, 17, graphics, 0);
        } else {
            Scene.drawText(Scene.computerNameTexts[playerIcons[0]], 88, 22, 17, graphics);
        }
        Scene.clearScreen(graphics);
        graphics.setColor(16777215);
        graphics.drawLine(0, 102, 176, 102);
        if (playerKinds[1] == 0) {
            BowlingGame.drawName(playerNames[1], 88, 113, 17, graphics, 1);
        } else {
            Scene.drawText(Scene.computerNameTexts[playerIcons[1]], 88, 113, 17, graphics);
        }
        y = 33;
        for (int player = 0; player < 2; ++player) {
            for (int frame = 0; frame < 10; ++frame) {
                if (frame == 5) {
                    y += 22;
                    x -= 100;
                }
                if (frame <= frameIndex) {
                    BowlingBoard.drawFrameScore(BowlingBoard.scores[player][frame][0], BowlingBoard.scores[player][frame][1], BowlingBoard.scores[player][frame][2], BowlingBoard.scores[player][frame][3], x, y, graphics, 1);
                } else {
                    BowlingBoard.drawFrameScore(-1, -1, -1, -1, x, y, graphics, 1);
                }
                x += 20;
            }
            y = 135;
            x -= 100;
        }
        Scene.drawKeys(-1, Scene.softKeyTexts[1], graphics);
    }

    /**
     * Draws a marker for each active axis after axis 0. Axis 1's lane image goes to the buffer on
     * a redraw, and its arrow, offset (position - 405) / 10 or up to 40 pixels from y 102, is
     * drawn on later paints. Axes 2 and 3 are drawn only while being aimed and not on a redraw
     * pass.
     */
    private static void drawArrows(boolean showArrow, Graphics graphics) {
        for (int i = 0; i < aimAxisCount; ++i) {
            switch (i) {
                case 1: {
                    if (needsRedraw) {
                        graphics.drawImage(BowlingBoard.laneImage, 176, 102, 10);
                        if (!showArrow) break;
                        graphics.drawImage(BowlingBoard.arrow1Image, 176 - BowlingBoard.laneImage.getWidth(), 102 + (ballPositions[1][0] - laneLimits[1] / 2) / 10, 10);
                        break;
                    }
                    graphics.drawImage(BowlingBoard.arrow1Image, 176 - BowlingBoard.laneImage.getWidth(), 102 + (ballPositions[1][0] - laneLimits[1] / 2) / 10, 10);
                    break;
                }
                case 2: {
                    if (needsRedraw || aimAxis != 2) break;
                    // The axis 2 arrow follows a curve: at 1100, scaled is 165, dx is 33 and dy is
                    // 33 * 33 / 80 = 13.
                    int scaled = (ballPositions[2][0] - laneLimits[2] / 2) * 3 / 10;
                    int dx = scaled / 5;
                    int dy = dx * dx / 80;
                    Scene.clearScreen(graphics);
                    graphics.drawImage(BowlingBoard.arrow2Image, markerX + dx, 149 + dy, 3);
                    break;
                }
                case 3: {
                    if (needsRedraw || aimAxis != 3) break;
                    // The axis 3 arrow moves only vertically, up to 33 pixels, beside the ball on
                    // the side toward the lane centre.
                    int scaled = (ballPositions[3][0] - laneLimits[3] / 2) * 3 / 10;
                    int dy = scaled / 5;
                    int dx = 0;
                    Scene.clearScreen(graphics);
                    if (markerX > 88) {
                        graphics.drawImage(BowlingBoard.arrow4Image, markerX + dx - ballFrames[0][2] / 2 - 5, 179 + dy, 10);
                        break;
                    }
                    graphics.drawImage(BowlingBoard.arrow3Image, markerX - dx + ballFrames[0][2] / 2 + 5, 179 + dy, 6);
                }
            }
        }
    }

    /**
     * Shows the active player's current frame in the top-left corner in the larger style 0; mode 1
     * adds totalScore at the top right.
     */
    private static void drawScoreFrame(Graphics graphics) {
        BowlingBoard.drawFrameScore(scores[activePlayer][frameIndex][0], scores[activePlayer][frameIndex][1], scores[activePlayer][frameIndex][2], scores[activePlayer][frameIndex][3], 0, 0, graphics, 0);
        if (mode == 1) {
            Scene.clearScreen(graphics);
            Scene.fillAndOutlineRect(146, 0, 29, 10, 0, 16777215, graphics);
            Scene.drawNumber(totalScore, 161, 3, 17, 1, graphics);
        }
    }

    /**
     * Draws one score box: two throw cells, or three once a third throw exists, above a total row.
     * Style 0 cells are 10 by 12 and style 1 cells are 8 by 8. A first throw of 10 uses text 84, a
     * pair summing to 10 text 85, and a 0 after a non-10 text 83; negative values stay blank.
     */
    private static void drawFrameScore(int first, int second, int third, int total, int x, int y, Graphics graphics, int style) {
        int cellWidth = style == 0 ? 10 : 8;
        int cellHeight = style == 0 ? 12 : 8;
        int cells = third >= 0 ? 3 : 2;
        Scene.clearScreen(graphics);
        graphics.setColor(0);
        graphics.fillRect(x, y, cellWidth * cells, cellHeight * 2);
        if (first >= 0) {
            if (first == 10) {
                Scene.drawText(84, x + cellWidth / 2, y + cellHeight / 2, 3, graphics);
            } else {
                Scene.drawNumber(first, x + cellWidth / 2, y + cellHeight / 2, 3, style, graphics);
            }
        }
        if (second >= 0) {
            if (first != 0 && second == 10 && frameIndex == 9) {
                Scene.drawText(84, x + cellWidth + cellWidth / 2, y + cellHeight / 2, 3, graphics);
            } else if (first + second == 10 && first != 10) {
                Scene.drawText(85, x + cellWidth + cellWidth / 2, y + cellHeight / 2, 3, graphics);
            } else if (second == 0 && first != 10) {
                Scene.drawText(83, x + cellWidth + cellWidth / 2, y + cellHeight / 2, 3, graphics);
            } else {
                Scene.drawNumber(second, x + cellWidth + cellWidth / 2, y + cellHeight / 2, 3, style, graphics);
            }
        }
        if (third >= 0) {
            if (third == 10) {
                Scene.drawText(84, x + cellWidth * 2 + cellWidth / 2, y + cellHeight / 2, 3, graphics);
            } else if (third == 0) {
                Scene.drawText(83, x + cellWidth * 2 + cellWidth / 2, y + cellHeight / 2, 3, graphics);
            } else {
                Scene.drawNumber(third, x + cellWidth * 2 + cellWidth / 2, y + cellHeight / 2, 3, style, graphics);
            }
        }
        // The total is centred under the first two cells.
        Scene.drawNumber(total, x + cellWidth, y + cellHeight + cellHeight / 2, 3, style, graphics);
        Scene.clearScreen(graphics);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, cellWidth * cells, cellHeight * 2);
        graphics.drawRect(x, y, cellWidth * cells, cellHeight);
        graphics.drawRect(x, y, cellWidth * 2, cellHeight);
        graphics.drawRect(x, y, cellWidth, cellHeight);
    }

    /**
     * Pin map: one 4-pixel dot per pin, white (0xFFFFFF) when standing and green (0x00FF00)
     * otherwise, at 5 pixels per column and 3 per row from x 71.
     */
    private static void drawPinMarks(int y, Graphics graphics) {
        Scene.clearScreen(graphics);
        for (int row = 0; row < BowlingBoard.pinGrid[0].length; ++row) {
            int col = row;
            while (col < BowlingBoard.pinGrid.length - row) {
                if (BowlingBoard.pinGrid[col][row] == 1) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(65280);
                }
                graphics.fillArc(71 + 10 * col / 2, y + 3 * row, 4, 4, 0, 360);
                col += 2;
            }
        }
    }

    /**
     * Lowers and raises the rack over the 10 result ticks: its top is at 60 - height at animFrame
     * 0, reaches 60 at 5 when updateAnimation resets the pins, and rises again by 10. The clip
     * hides it above y 60.
     */
    private static void drawRack(Graphics graphics) {
        int height = BowlingBoard.rackImage.getHeight();
        graphics.setClip(0, 60, 176, 204);
        graphics.drawImage(BowlingBoard.rackImage, 88, 60 - Math.abs(5 - animFrame) * height * 2 / 10, 17);
    }

    /**
     * Reads the throw at throwIndex, which fire advances only after this panel. A lastKnocked of 0
     * gives text 80, a strike text 81, a spare on the second throw text 82, and otherwise the
     * count is shown.
     */
    private static void drawThrowResult(Graphics graphics) {
        int knocked = scores[activePlayer][frameIndex][throwIndex];
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        BowlingBoard.drawRack(graphics);
        Scene.clearScreen(graphics);
        Scene.fillAndOutlineRect(58, 92, 60, 20, 4473924, 16777215, graphics);
        if (lastKnocked == 0) {
            Scene.drawText(80, 88, 102, 3, graphics);
            return;
        }
        // A strike is a 10 on the first throw, or in frame 9 a 10 after a strike.
        if (knocked == 10 && (throwIndex == 0 || frameIndex == 9 && scores[activePlayer][frameIndex][throwIndex - 1] == 10)) {
            Scene.drawText(81, 88, 102, 3, graphics);
            return;
        }
        if (throwIndex == 1 && knocked + scores[activePlayer][frameIndex][throwIndex - 1] == 10) {
            Scene.drawText(82, 88, 102, 3, graphics);
            return;
        }
        Scene.drawNumber(lastKnocked, 88, 102, 3, 0, graphics);
    }

    /**
     * Match result panel: the winner's avatar and name above text 50, or text 49 when
     * currentWinner reports a draw (2).
     */
    private static void drawPlayerPanel(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        Scene.fillAndOutlineRect(43, 87, 90, 30, 4473924, 16777215, graphics);
        int winner = BowlingBoard.currentWinner();
        if (winner < 2) {
            Scene.drawImageAligned(BowlingGame.avatarsImage, 88, 72, BowlingGame.avatarFrames[playerIcons[winner]], 33, graphics);
            if (playerKinds[winner] == 1) {
                Scene.drawText(Scene.computerNameTexts[playerIcons[winner]], 88, 102 - Scene.defaultFontHeight, 17, graphics);
            } else {
                BowlingGame.drawName(playerNames[winner], 88, 102 - Scene.defaultFontHeight, 17, graphics, winner);
            }
            Scene.drawText(50, 88, 102, 17, graphics);
        } else {
            Scene.drawText(49, 88, 102, 3, graphics);
        }
    }

    /**
     * Announces the active player's turn with avatar and name, for states 6 and 7.
     */
    private static void drawPlayerTurn(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        int panelY = 94 + BowlingGame.avatarFrames[activePlayer][2] / 2;
        Scene.fillAndOutlineRect(41, panelY, 94, 16, 4473924, 16777215, graphics);
        Scene.clearScreen(graphics);
        Scene.drawImageAligned(BowlingGame.avatarsImage, 88, 86, BowlingGame.avatarFrames[playerIcons[activePlayer]], 3, graphics);
        if (playerKinds[activePlayer] == 0) {
            BowlingGame.drawName(playerNames[activePlayer], 88, panelY + 8, 3, graphics, activePlayer);
        } else {
            Scene.drawText(Scene.computerNameTexts[playerIcons[activePlayer]], 88, panelY + 8, 3, graphics);
        }
    }

    /**
     * State 10 notice, text 87, shown before a turn in the last frame.
     */
    private static void drawEndPanel(Graphics graphics) {
        if (needsRedraw) {
            BowlingBoard.drawFrame(bufferGraphics);
        }
        Scene.clearScreen(graphics);
        graphics.drawImage(BowlingBoard.frameBuffer, 0, 0, 0);
        Scene.clearScreen(graphics);
        Scene.fillAndOutlineRect(33, 102, 110, 15, 4473924, 16777215, graphics);
        Scene.drawText(87, 88, 102, 17, graphics);
    }

    /**
     * The full static scene that refills frameBuffer.
     */
    private static void drawFrame(Graphics graphics) {
        BowlingBoard.drawBackground(graphics);
        BowlingBoard.drawPins(87, graphics);
        BowlingBoard.drawScoreFrame(graphics);
    }

    /**
     * Draws the current state, clears needsRedraw, draws the soft keys except over the scoreboard,
     * and then advances one tick. A state change inside updateAnimation sets needsRedraw again, so
     * the new state's first paint rebuilds frameBuffer.
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case 0: {
                BowlingBoard.drawAiming(graphics);
                break;
            }
            case 7: {
                BowlingBoard.drawPlayerTurn(graphics);
                break;
            }
            case 1: {
                BowlingBoard.drawArc(graphics);
                break;
            }
            case 2: {
                BowlingBoard.drawTourWon(graphics);
                break;
            }
            case 3: {
                BowlingBoard.drawRolling(graphics);
                break;
            }
            case 4: {
                BowlingBoard.drawPlayerPanel(graphics);
                break;
            }
            case 10: {
                BowlingBoard.drawEndPanel(graphics);
                break;
            }
            case 5: {
                BowlingBoard.drawThrowResult(graphics);
                break;
            }
            case 6: {
                BowlingBoard.drawPlayerTurn(graphics);
                break;
            }
            case 8: {
                BowlingBoard.drawPinsFalling(graphics);
                break;
            }
            case 9: {
                BowlingBoard.drawScoreboard(graphics);
            }
        }
        needsRedraw = false;
        if (state != 9) {
            Scene.drawKeys(Scene.softKeyTexts[4], Scene.softKeyTexts[0], graphics);
        }
        BowlingBoard.updateAnimation();
    }

    // Moves one aiming marker and bounces it back at either end of its range
    private static void moveMarker(int axis, int step) {
        // Step is 1 on each aiming tick and -1 once on fire. Example at level 0: axis 1 at 790
        // moving up would reach 830, past 810, so it is set to 810 and turns, while
        // previousPositions keeps 790.
        previousPositions[axis] = ballPositions[axis][0];
        BowlingBoard.ballPositions[axis][0] += ballPositions[axis][1] * speedByLevel[level] * step;
        if (ballPositions[axis][0] > BowlingBoard.laneLimits[axis] || ballPositions[axis][0] < 0) {
            int[] position = ballPositions[axis];
            position[1] = -position[1];
            if (ballPositions[axis][0] > BowlingBoard.laneLimits[axis]) {
                BowlingBoard.ballPositions[axis][0] = BowlingBoard.laneLimits[axis];
                return;
            }
            BowlingBoard.ballPositions[axis][0] = 0;
        }
    }

    /**
     * One tick of the current state; states 2, 4, 6, 7, 9 and 10 wait for a key.
     */
    private static void updateAnimation() {
        switch (state) {
            case 0: {
                // A computer player picks all axes at once and launches on its first aiming tick.
                if (playerKinds[activePlayer] == 1) {
                    BowlingBoard.randomizePositions();
                    BowlingBoard.setState(3);
                    return;
                }
                BowlingBoard.moveMarker(aimAxis, 1);
                return;
            }
            case 1: {
                ++animFrame;
                // The ball moves in 16 steps toward the target while the lane edges narrow from
                // 22..154 to 61..115. If the ball passes an edge, its move restarts from x 2 or
                // 174 toward 51 or 125, and direction records the side; state 8 follows at step
                // 16.
                markerX = markerStartX + (BowlingBoard.targetX - markerStartX) * animFrame / 16;
                markerY = markerStartY + (BowlingBoard.targetY - markerStartY) * animFrame / 16;
                leftX = startLeft + (BowlingBoard.endLeft - startLeft) * animFrame / 16;
                rightX = startRight + (BowlingBoard.endRight - startRight) * animFrame / 16;
                if (BowlingBoard.leftX > BowlingBoard.markerX) {
                    direction = 1;
                    BowlingBoard.markerStartX = leftMarkerX;
                    BowlingBoard.targetX = BowlingBoard.leftTargetX;
                } else if (BowlingBoard.rightX < BowlingBoard.markerX) {
                    direction = 2;
                    BowlingBoard.markerStartX = rightMarkerX;
                    BowlingBoard.targetX = BowlingBoard.rightTargetX;
                }
                if (animFrame != 16) return;
                BowlingBoard.setState(8);
                return;
            }
            case 8: {
                ++animFrame;
                // Vibration on the first tick unless no pin fell, the sound on the fourth, and the
                // result state from the eighth.
                if (animFrame == 1) {
                    if (soundId != 3) {
                        SoundManager.triggerVibrate();
                    }
                } else if (animFrame == 4) {
                    SoundManager.playSound(soundId);
                }
                if (animFrame >= 8) {
                    BowlingBoard.setState(5);
                }
                if (direction == 0) {
                    markerX = markerStartX + (BowlingBoard.targetX - markerStartX) * animFrame / 16;
                } else {
                    markerX = markerStartX + (BowlingBoard.targetX - markerStartX) * animFrame / 16;
                }
                markerY = markerStartY + (BowlingBoard.targetY - markerStartY) * animFrame / 16;
                ++tickCount;
                if (tickCount % 2 != 0) return;
                // advance the falling pin animations every second tick
                for (int row = 0; row < BowlingBoard.pinGrid[0].length; ++row) {
                    int col = row;
                    while (col < BowlingBoard.pinGrid.length - row) {
                        // Fall values stop at 13 and 23, the last frames, while standing pins and
                        // empty cells are left alone. tickCount runs 1..8, so the three advances
                        // happen at ticks 2, 4 and 6.
                        if (BowlingBoard.pinGrid[col][row] >= 10) {
                            if (BowlingBoard.pinGrid[col][row] >= 20) {
                                if (BowlingBoard.pinGrid[col][row] < 23) {
                                    int[] column = BowlingBoard.pinGrid[col];
                                    int index = row;
                                    column[index] = column[index] + 1;
                                }
                            } else if (BowlingBoard.pinGrid[col][row] >= 10 && BowlingBoard.pinGrid[col][row] < 13) {
                                int[] column = BowlingBoard.pinGrid[col];
                                int index = row;
                                column[index] = column[index] + 1;
                            }
                        }
                        col += 2;
                    }
                }
                return;
            }
            case 3: {
                ++animFrame;
                markerX = markerStartX;
                // Launch hop: the offset 60 * (5 - |5 - animFrame|) / 10 grows to 30 at animFrame
                // 5 and is back to 0 at 10, when the roll starts.
                markerY = markerStartY + 60 * (5 - Math.abs(5 - animFrame)) / 10;
                if (animFrame != 10) return;
                BowlingBoard.setState(1);
                // Cleared right after setState(1), so the rolling paints reuse the frameBuffer
                // already built during launch.
                needsRedraw = false;
                return;
            }
            case 5: {
                ++animFrame;
                if (animFrame == 5) {
                    // At tick 5, while the rack is down, all ten pins stand again after a 10, a
                    // spare or a third throw; otherwise only fallen pins are removed.
                    if (scores[activePlayer][frameIndex][throwIndex] == 10 || throwIndex == 1 && scores[activePlayer][frameIndex][0] + scores[activePlayer][frameIndex][1] == 10 || throwIndex == 2) {
                        BowlingBoard.markPinGrid();
                    } else {
                        BowlingBoard.clearPinGrid();
                    }
                    needsRedraw = true;
                    return;
                }
                if (animFrame < 10) return;
                // animFrame holds at 10, the value fire in state 5 waits for.
                animFrame = 10;
                return;
            }
        }
    }

    /**
     * Counts pin cells that differ between the two grids; simulateRoll changes only standing pins,
     * so this is the number knocked down.
     */
    private static int countChanges(int[][] before, int[][] after) {
        int count = 0;
        for (int row = 0; row < BowlingBoard.pinGrid[0].length; ++row) {
            int col = row;
            while (col < BowlingBoard.pinGrid.length - row) {
                if (before[col][row] != after[col][row]) {
                    ++count;
                }
                col += 2;
            }
        }
        return count;
    }

    /**
     * Stores the count, adds it to the frame's running total, chooses the sound and turn flags,
     * adds strike and spare bonuses to earlier frames, and installs the simulated grid as pinGrid.
     * Totals are cumulative, so a bonus goes into the earlier frame and into every frame after it
     * up to this one.
     */
    private static void recordThrow(int knocked, int[][] grid) {
        BowlingBoard.scores[activePlayer][frameIndex][throwIndex] = knocked;
        BowlingBoard.scores[activePlayer][frameIndex][3] = scores[activePlayer][frameIndex][3] + knocked;
        skipNextFrame = false;
        bonusPending = false;
        if (knocked == 10) {
            soundId = 0;
            if (frameIndex == 9 && throwIndex < 2) {
                bonusPending = true;
            }
            if (frameIndex < 9) {
                skipNextFrame = true;
            }
        } else if (throwIndex == 1 && scores[activePlayer][frameIndex][0] + scores[activePlayer][frameIndex][1] == 10) {
            soundId = 6;
            if (frameIndex == 9 && throwIndex < 2) {
                bonusPending = true;
            }
        } else if (knocked == 0) {
            soundId = 3;
        } else {
            soundId = 1;
        }
        // The second throw of frame 9 after a first-throw 10 earns a third throw even when it is
        // not a 10.
        if (frameIndex == 9 && throwIndex == 1 && scores[activePlayer][frameIndex][0] == 10) {
            bonusPending = true;
        }
        // strike and spare bonuses for the previous frames; a strike in the previous frame earns
        // only this frame's first two throws
        if (frameIndex > 0) {
            // Example: a strike in frame 0 (total 10), then 3 and 4. The throw of 3 gives frame 1
            // a total of 13, then the bonus makes frame 0 13 and frame 1 16; the throw of 4 gives
            // 20, then frame 0 17 and frame 1 24.
            if (throwIndex < 2 && scores[activePlayer][frameIndex - 1][0] == 10) {
                BowlingBoard.scores[activePlayer][frameIndex - 1][3] = scores[activePlayer][frameIndex - 1][3] + knocked;
                BowlingBoard.scores[activePlayer][frameIndex][3] = scores[activePlayer][frameIndex][3] + knocked;
                // With two strikes in a row, this frame's first throw counts once more for the
                // frame two back. Each later running total gets it too.
                if (throwIndex == 0 && frameIndex > 1 && scores[activePlayer][frameIndex - 2][0] == 10) {
                    BowlingBoard.scores[activePlayer][frameIndex - 2][3] = scores[activePlayer][frameIndex - 2][3] + knocked;
                    BowlingBoard.scores[activePlayer][frameIndex - 1][3] = scores[activePlayer][frameIndex - 1][3] + knocked;
                    BowlingBoard.scores[activePlayer][frameIndex][3] = scores[activePlayer][frameIndex][3] + knocked;
                }
            }
            // Spare bonus from the next first throw. A strike frame never matches here, because
            // its unused second throw stays -1, so 10 + -1 is 9.
            if (throwIndex == 0 && scores[activePlayer][frameIndex - 1][0] + scores[activePlayer][frameIndex - 1][1] == 10) {
                BowlingBoard.scores[activePlayer][frameIndex - 1][3] = scores[activePlayer][frameIndex - 1][3] + knocked;
                BowlingBoard.scores[activePlayer][frameIndex][3] = scores[activePlayer][frameIndex][3] + knocked;
            }
        }
        lastKnocked = knocked;
        // pinGrid now holds fall frames for the knocked pins, which state 8 animates.
        pinGrid = grid;
    }

    // Returns -1 while the match goes on, otherwise the winning player or 2 for a draw
    private static int currentWinner() {
        // Only player 1's last throw of frame 9 decides: throwIndex 1 without a bonus, or
        // throwIndex 2. Callers read it before throwIndex is advanced.
        if (frameIndex < 9 || activePlayer != 1) {
            return -1;
        }
        if ((throwIndex != 1 || bonusPending) && throwIndex != 2) {
            return -1;
        }
        if (scores[0][9][3] > scores[1][9][3]) {
            return 0;
        }
        if (scores[0][9][3] < scores[1][9][3]) {
            return 1;
        }
        return 2;
    }

    /**
     * More attempts make a stronger computer: mode 0 uses the player's level, mode 1 the location
     * index, so the last location tries 15 aims.
     */
    private static void randomizePositions() {
        int attempts;
        int[] attemptsByLevel = new int[]{3, 6, 9, 12, 15};
        if (mode == 0) {
            attempts = attemptsByLevel[playerLevels[activePlayer]];
        } else {
            attempts = attemptsByLevel[locationIndex];
        }
        int[] best = BowlingBoard.findBestPlacement(attempts);
        for (int i = 0; i < ballPositions.length; ++i) {
            BowlingBoard.ballPositions[i][0] = best[i];
        }
    }

    // Tries random aims and keeps the one that knocks down the most pins
    private static int[] findBestPlacement(int attempts) {
        // Axes above the level's axis count stay centred, and axis 3 is always centred. Ties keep
        // the earliest candidate, and if no candidate knocks a pin the first is used.
        int activeAxes = aimAxesByLevel[level];
        int[][] candidates = new int[attempts][ballPositions.length];
        int bestChanges = 0;
        int bestIndex = 0;
        for (int i = 0; i < attempts; ++i) {
            for (int axis = 0; axis < ballPositions.length; ++axis) {
                if (axis > activeAxes - 1) {
                    candidates[i][axis] = BowlingBoard.laneLimits[axis] / 2;
                    continue;
                }
                candidates[i][axis] = Scene.randomInt(BowlingBoard.laneLimits[axis]);
            }
            candidates[i][3] = BowlingBoard.laneLimits[3] / 2;
            int aimX = BowlingBoard.targetXFor(candidates[i]);
            // Each candidate gets its own random draws, and the chosen aim is simulated again in
            // setState(8), so the real count can differ.
            int[][] result = BowlingBoard.simulateRoll(aimX, BowlingBoard.powerFor(candidates[i]));
            int changes = BowlingBoard.countChanges(pinGrid, result);
            if (bestChanges < changes) {
                bestChanges = changes;
                bestIndex = i;
            }
        }
        return candidates[bestIndex];
    }

    /**
     * The same arithmetic as setState(1) and setState(8) combined, without state 1's gutter check.
     */
    private static int targetXFor(int[] positions) {
        return 88 + (positions[0] * 550 / 1320 + positions[2] - laneLimits[2] / 2 - 275) / 10 - 88 + 27;
    }

    /**
     * The same formula as rollPower in setState(8).
     */
    private static int powerFor(int[] positions) {
        return laneLength - Math.abs(positions[1] - laneLimits[1] / 2);
    }

    // Computes the pin grid after a ball aimed at aimX with the given power
    private static int[][] simulateRoll(int aimX, int power) {
        int pinX;
        // With a centred axis 1 (power 567), energy is 567 + 94 = 661, impact 220, minImpact 66
        // and the fall threshold 70.
        int energy = power + laneLength / 6;
        int pinWidth = pinFrames[0][2];
        // The hit width is the ball's second-smallest frame, 12 pixels.
        int ballWidth = ballFrames[ballFrames.length - 2][2];
        int impact = energy / 3;
        int minImpact = energy / 10;
        int threshold = laneLength / 8;
        int[][] resultGrid = new int[pinGrid.length][pinGrid[0].length];
        int[][] forces = new int[pinGrid.length][pinGrid[0].length];
        // Strongest directly hit pin as {col, row, weight}; it starts at (0, 3), a cell the loops
        // never visit, so with no weighted hit no pin is forced down.
        int[] strongest = new int[]{0, 3, 0};
        for (int row = 0; row < pinGrid[0].length; ++row) {
            int col = row;
            while (col < pinGrid.length - row) {
                resultGrid[col][row] = pinGrid[col][row];
                forces[col][row] = 0;
                col += 2;
            }
        }
        // Rows go from 3 down to 0, the single front pin first, and each hit uses up energy, so
        // rows further back are hit more softly.
        for (int row = pinGrid[0].length - 1; row >= 0; --row) {
            int col = row;
            while (col < pinGrid.length - row) {
                // Pin centres are 8 * col + 2 for 8-pixel pins (pinWidth / 9 is 0), from 2 to 50.
                // A pin is hit when within 12 of aimX: aimX 27 against column 3 at 26 gives a
                // force of (12 - 1) * 220 * 4 / 12 = 806 before the random part.
                if (pinGrid[col][row] != 0 && Math.abs((pinX = pinWidth * col + pinWidth / 2 - pinWidth / 3 + col * (pinWidth / 9)) - aimX) <= ballWidth) {
                    int force;
                    forces[col][row] = force = (ballWidth - Math.abs(pinX - aimX)) * impact * 4 / ballWidth;
                    forces[col][row] = forces[col][row] + Scene.randomInt(force);
                    if (energy >= impact) {
                        energy -= impact;
                    } else {
                        energy = 0;
                    }
                    // The weight row * 2 favours front rows and keeps row 0 from ever being
                    // strongest.
                    if (strongest[2] < forces[col][row] * row * 2) {
                        strongest[2] = forces[col][row] * row * 2;
                        strongest[0] = col;
                        strongest[1] = row;
                    }
                }
                col += 2;
            }
            // Once energy is gone, impact drops to minImpact; otherwise it shrinks by a tenth per
            // row.
            if (energy <= 0) {
                impact = minImpact;
                continue;
            }
            impact = impact * 9 / 10;
        }
        // pins that fall pass part of their force on to the two pins behind them
        for (int row = pinGrid[0].length - 1; row >= 0; --row) {
            int col = row;
            while (col < pinGrid.length - row) {
                if (pinGrid[col][row] != 0) {
                    // A pin falls for sure at threshold or more, and below it with a chance that
                    // grows with its force. Rows go front to back, so a falling pin's push reaches
                    // its neighbours before they are checked.
                    if (forces[col][row] >= threshold || Scene.randomInt(threshold) < forces[col][row]) {
                        int rowAbove = row - 1;
                        if (rowAbove >= 0) {
                            // Columns col - 1 and col + 1 in the row behind are always pin cells
                            // of the triangle, so the index stays within 0..6.
                            for (int neighbour = col - 1; neighbour <= col + 1; neighbour += 2) {
                                int pushed = forces[col][row] / 4 + Scene.randomInt(forces[col][row] / 3);
                                // A weak push adds to the neighbour's force; a push at or above
                                // threshold replaces it with threshold plus a random part of a
                                // third of the excess.
                                if (pushed < threshold) {
                                    int[] neighbourColumn = forces[neighbour];
                                    neighbourColumn[rowAbove] = neighbourColumn[rowAbove] + pushed;
                                    continue;
                                }
                                forces[neighbour][rowAbove] = threshold + Scene.randomInt((pushed - threshold) / 3);
                            }
                        }
                        resultGrid[col][row] = BowlingBoard.randomFallFrame(col);
                    }
                    // The strongest directly hit pin always falls.
                    if (col == strongest[0] && row == strongest[1]) {
                        resultGrid[col][row] = BowlingBoard.randomFallFrame(col);
                    }
                }
                col += 2;
            }
        }
        return resultGrid;
    }

    /**
     * Picks one of the two fall animations, 10 or 20, at random.
     */
    private static int randomFallFrame(int col) {
        int value;
        if (Scene.randomInt(2) == 0) {
            value = 10;
        } else {
            value = 20;
        }
        return value;
    }

    /**
     * Level 2 spread: axis 3's distance from 550 becomes the spread. It pushes axis 1 further from
     * its centre, lowering power, and shifts axis 2 by spread / 2 minus a random part of the
     * spread.
     */
    private static void adjustSpread() {
        BowlingBoard.ballPositions[3][0] = Math.abs(ballPositions[3][0] - laneLimits[3] / 2);
        if (ballPositions[1][0] < laneLimits[1] / 2) {
            int[] position = ballPositions[1];
            position[0] = position[0] - ballPositions[3][0];
        } else {
            int[] position = ballPositions[1];
            position[0] = position[0] + ballPositions[3][0];
        }
        int[] position = ballPositions[2];
        position[0] = position[0] + ballPositions[3][0] / 2 - Scene.randomInt(ballPositions[3][0]);
        // Power floor: 810 / 8 = 101, so a distance above 567 - 101 = 466 is replaced by position
        // 101. Example: axis 1 at 100 with spread 450 goes to -350, distance 755, and is reset.
        if (Math.abs(ballPositions[1][0] - laneLimits[1] / 2) > laneLength - laneLimits[1] / 8) {
            BowlingBoard.ballPositions[1][0] = BowlingBoard.laneLimits[1] / 8;
        }
    }

    static {
        // Defaults: four aiming axes until startGame, five locations, a 7 by 4 pin grid, and
        // lastKnocked -100 and soundId -1 before any throw.
        totalScore = 0;
        aimAxisCount = 4;
        locationCount = 5;
        pinGrid = new int[7][4];
        locationVisited = new int[locationCount];
        pauseTicks = 0;
        bonusPending = false;
        skipNextFrame = false;
        playerDone = new boolean[2];
        aimAxesByLevel = new int[]{2, 3, 4};
        lastKnocked = -100;
        soundId = -1;
    }
}

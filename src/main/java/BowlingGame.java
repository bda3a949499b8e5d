/*
 * Runs the bowling game's menu scene: a sliding main-menu carousel plus settings, game-mode,
 * player-setup, name-entry, avatar, solo-slot, record-table, help and about screens, with all
 * state kept in static fields. Screens are integer ids. setScreen(id) swaps the per-screen cursor,
 * fills menuItems and titleIndex for list screens and remembers the back target, and then each key
 * handler and paint() dispatch on currentScreen. Leaving another screen for the main menu runs a
 * multi-frame sequence, driven by fadeCounter in paint(), that calls saveGame() before the switch
 * completes. saveGame() and loadGame() share one record in the "Bowling" store, including
 * BowlingBoard's game state and the three record tables, and must write and read fields in the
 * same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen ids as dispatched in paint(): 0 main menu, 1 and 15 scrolling help text, 2 about, 3
 * settings, the list screens 4 to 12 except 10 and 11's neighbours 13, plus 14, 18, 19 and 22, 13
 * two-player summary, 16 name entry, 17 avatar choice, 20 record table and 21 solo slot choice.
 */
public final class BowlingGame extends Scene implements Runnable {

    /**
     * Stays -1 until the first setScreen call. That call has no screen to leave, so it stores the
     * cursor as if leaving screen 0 and plays no sound.
     */
    private static int currentScreen = -1;

    public static Image logoImage;
    /**
     * Unlike the images handled by loadImages(), these two load when the class initialises, and
     * unloadImages() leaves them in place.
     */
    public static Image upboardImage = SpriteText.loadImage("/upboard.png");
    public static Image arrowsImage = SpriteText.loadImage("/arrows.png");
    public static Image avatarsImage;
    public static Image iconsImage;
    public static Image cupImage;
    /**
     * Each frame has four values, and this class reads index 2 and 3 as width and height. There
     * are six 40-pixel frames, one for each avatar number 0 to 5 that the avatar screen cycles
     * through.
     */
    public static final int[][] avatarFrames = {
            {0,0,40,40},{0,40,40,40},
            {40,0,40,40},{40,40,40,40},
            {80,0,40,40},{80,40,40,40}
    };
    public static int[][] arrowFrames = {
            {0,0,9,14},
            {9,0,9,14}
    };
    /**
     * Five 35-pixel frames of iconsImage, one per solo slot. The array length also sizes
     * slotStatus and slotMarks.
     */
    public static int[][] ballFrames = {
            {0,0,35,35},{35,0,35,35},{70,0,35,35},
            {105,0,35,35},{140,0,35,35}
    };
    /**
     * Index into mainMenuTexts shown by the carousel. previousIndex keeps the entry being slid out
     * so that paintMainMenu can animate both.
     */
    public static int selectedIndex = 1;
    public static int previousIndex = 1;
    /**
     * Row 0 edits soundSetting, row 1 vibrationSetting and row 2 levelSetting. The first two wrap
     * within settingsTexts[1] and the last within settingsTexts[2].
     */
    public static int settingsRow = 0;
    public static int soundSetting = 1;
    public static int vibrationSetting = 1;
    public static int levelSetting = 1;
    /**
     * Highlighted row of the current screen. setScreen parks it in savedCursors under the screen
     * being left and restores the target's value. Later code reads earlier choices back from
     * savedCursors, for example savedCursors[8] and [9] as each player's kind and savedCursors[14]
     * as the chosen help topic.
     */
    public static int cursor = 0;
    /**
     * Cell 0 to 27 of the name grid, which has seven cells per row over four rows: the column is
     * gridCursor % 7 and the row is gridCursor / 7.
     */
    public static int gridCursor = 0;
    public static int[] playerAvatars = {0,1};
    public static int currentPlayer = 0;
	public static int selectedSlot = 0;
	/**
	 * Status per solo slot. A slot at 1 gets the blinking frame and is the one setScreen(21)
	 * selects; a slot at 2 gets the cup. Starting solo sets slot 0 to 1 and every other slot to 0.
	 */
	public static int[] slotStatus = new int[ballFrames.length];
	public static int animFrame = 0;
	public static int[] slotMarks = new int[ballFrames.length];
	public static int score = 0;

    /**
     * 0 means the carousel is idle. paintMainMenu advances it from 1 each frame and resets it to 0
     * on reaching transitionLength, so five animated frames run, and main-menu keys are ignored
     * meanwhile.
     */
    private static int transitionStep = 0;
    private static int transitionLength = 6;
	/**
	 * While true, the main menu cannot land on index 0. It is loaded from the save and cleared
	 * when the player backs out of the slot screen.
	 */
	public static boolean continueEnabled = true;

    /**
     * menuItems, titleIndex and menuKind are chosen by setScreen and drawn by paintLevelMenu.
     * menuItems.length also bounds the cursor in onKeyDown.
     */
    public static int[] menuItems;
    public static int titleIndex = 0;
    /**
     * Back target per screen id, written by setScreen only while the entry is 0. Because 0 is also
     * the main menu's id, an entry pointing at the main menu is rewritten on the next visit. This
     * array and savedCursors are both saved, so back targets and cursors survive a restart.
     */
    public static int[] previousScreens = new int[30];
    public static int[] savedCursors = new int[30];
    public static int menuKind = 0;
    public static boolean needsRedraw = true;
    /**
     * Each Vector holds Integer glyph indices into text range 40, at most six, typed on the name
     * grid. An empty one shows the default name wherever drawName is given player 0 or 1.
     */
    public static final Vector[] playerNames = {new Vector(), new Vector()};

    public static Vector menuList = null;
    /**
     * Number of whole text rows that fit a 157-pixel list area, for example 13 rows if
     * defaultFontHeight were 12.
     */
    public static int visibleRows = 157 / defaultFontHeight;
    public static int scrollOffset = 0;
    /**
     * Countdown for the return to the main menu. setScreen(0) sets it to 5, and each paint() then
     * takes one step.
     */
    public static int fadeCounter = 0;
    /**
     * Indexed by records level (3), rank (9) and glyph cell (6). Each cell holds a glyph index or
     * -1 for an empty cell; cell 0 may instead hold a negative marker for a row without a name.
     */
    public static int[][][] recordNames = new int[3][9][6];
    /**
     * Indexed by records level and rank, each entry holds four score digits from toDigits, least
     * significant first.
     */
    public static int[][][] recordScores = new int[3][9][4];
    public static int recordsLevel = 0;

	/**
	 * While true, main-menu index 0 leads to the solo slot screen instead of straight to the game
	 * scene. It is cleared when a slot is started.
	 */
	public static boolean gameStarted = false;
	public static boolean soloMode = false;
	
    /**
     * Starting buffer only; loadGame replaces it with the record's own bytes.
     */
    public static byte[] recordBuffer = new byte[512];
    public static RecordStore recordStore;

    /**
     * Fills every record row with blank names and a zero score before loadGame runs, so a missing
     * or rejected save still leaves valid tables. The carousel then starts on index 1 whenever
     * continueEnabled makes index 0 unreachable.
     */
    public BowlingGame() {
        for (int p = 0; p < 3; p++) {
            for (int l = 0; l < 9; l++) {
                for (int i = 0; i < 6; i++) {
                    recordNames[p][l][i] = -1;
                }
                // toDigits(0) gives {0,-1,-1,-1}, which is drawn as a single 0.
                recordScores[p][l] = toDigits(0);
            }
        }
        loadGame();
        gameStarted = true;
        selectedIndex = continueEnabled? 1: 0;
    }

    /**
     * Loads the lazy images as a group keyed on logoImage alone, so calling it again after
     * unloadImages reloads all four.
     */
    private static void loadImages() {
        if (logoImage != null) return;
        logoImage = SpriteText.loadImage("/logo.png");
        iconsImage = SpriteText.loadImage("/iconki.png");
        cupImage = SpriteText.loadImage("/kubok.png");
        avatarsImage = SpriteText.loadImage("/avatars.png");
    }

    /**
     * Releases menu images before the game scene runs. avatarsImage stays loaded, and loadImages
     * still reloads it with the others because it checks only logoImage.
     */
    private static void unloadImages() {
        logoImage = null;
        iconsImage = null;
        cupImage = null;
    }

    public static void setScreen(int id) {
        // When no screen has been shown yet or a fade is in progress, currentScreen is forced to 0
        // and no sound plays. Because fadeCounter is then non-zero, case 0 below does not start
        // the fade again when paint() calls setScreen(0) at step 2.
        if (currentScreen != -1 && fadeCounter == 0) {
            SoundManager.playSound(4);
        } else currentScreen = 0;

        needsRedraw = true;
        // The cursor is swapped before the switch, so case 14 can still override the restored
        // value.
        savedCursors[currentScreen] = cursor;
        cursor = savedCursors[id];
        switch (id) {
            case 0: {
                // returning to the main menu first runs the save sequence in paint()
                if (fadeCounter == 0 && currentScreen != 0) {
                    // Returns before currentScreen changes. The cursor has already been swapped,
                    // but the old screen stays current until paint() reaches fadeCounter 2 and
                    // calls setScreen(0) again.
                    fadeCounter = 5;
                    return;
                }
            }
            break;
            case 1: {
                // Wraps the help topic chosen on screen 14 to 156-pixel lines. onKeyDown and
                // paintListScreen use menuList.size() for scrolling.
                menuList = SpriteText.wrapText(helpTexts[savedCursors[14]], 156, 0);
            }
            break;
            case 15: {
                menuList = SpriteText.wrapText(60, 156, 0);
            }
            break;
            case 4: {
                menuKind = 0;
                menuItems = gameModeTexts;
                titleIndex = mainMenuTexts[1];
            }
            break;
            case 5: {
                menuKind = 0;
                menuItems = matchMenuTexts;
                titleIndex = gameModeTexts[0];
            }
            break;
            case 7: {
                menuKind = 0;
                menuItems = playerTexts;
                titleIndex = matchMenuTexts[1];
            }
            break;
            case 8:
            case 9: {
                menuKind = 1;
                menuItems = playerKindTexts;
                titleIndex = playerTexts[currentPlayer];
            }
            break;
            case 11:
            case 10: {
                menuKind = 1;
                menuItems = computerLevelTexts;
                if (id == 10) {
                    titleIndex = playerTexts[savedCursors[8]];
                } else {
                    titleIndex = playerTexts[savedCursors[9]];
                }
            }
            break;
            case 12: {
                menuKind = 0;
                menuItems = playerMenuTexts;
                titleIndex = playerTexts[currentPlayer];
            }
            break;
            case 13: {
                // A player whose kind on screen 8 or 9 is row 1 is drawn by paintPlayerSetup with
                // a computer name. Here that player gets a new avatar from randomIntExcluding,
                // which is passed the other player's avatar and the count of six avatars.
                if (savedCursors[8] == 1) {
                    playerAvatars[0] = randomIntExcluding(playerAvatars[1], 6);
                }
                if (savedCursors[9] == 1) {
                    playerAvatars[1] = randomIntExcluding(playerAvatars[0], 6);
                }
            }
            break;
            case 14: {
                menuKind = 0;
                menuItems = helpMenuTexts;
                titleIndex = mainMenuTexts[selectedIndex];
                // Unlike other screens, the help menu always opens on row 1 rather than on its
                // saved cursor.
                cursor = 1;
            }
            break;
            case 19: {
                menuKind = 2;
                menuItems = settingsTexts[2];
                titleIndex = mainMenuTexts[2];
            }
            break;
            case 18: {
                menuKind = 0;
                menuItems = soloMenuTexts;
                titleIndex = gameModeTexts[1];
            }
            break;
            case 21: {
				// If no slot has status 1, selectedSlot keeps its previous value.
				for(int i = 0; i < slotStatus.length; i++) {
					if(slotStatus[i] == 1) {
						selectedSlot = i;
						break;
					}
				}
            }
            break;
			case 22: {
                menuKind = 0;
                menuItems = playerMenuTexts;
                titleIndex = soloMenuTexts[1];
			}
			break;
        }
		
        // Only the first caller is recorded, so onKeySoftRight returns along the path that first
        // opened each screen.
        if (previousScreens[id] == 0) previousScreens[id] = currentScreen;
        currentScreen = id;
        scrollOffset = 0;
        GameCanvas.inputLockFrames+= 4;
    }

    public final void onEnter() {
        loadImages();
        needsRedraw = true;
    }

    public final void onKeyLeft() {
        switch (currentScreen) {
            case 0: {
                // Ignored mid-slide so that previousIndex stays the text being animated out.
                if (transitionStep != 0) return;
                previousIndex = selectedIndex;
                // Adding the length before % keeps the result non-negative: from 0, (0 - 1 + n) %
                // n = n - 1. With continueEnabled, moving left from 1 lands on 0, which is then
                // replaced by the last index.
                selectedIndex = (selectedIndex - 1 + mainMenuTexts.length) % mainMenuTexts.length;
                if (selectedIndex == 0 && continueEnabled) {
                    selectedIndex = mainMenuTexts.length - 1;
                }
                transitionStep = 1;
            }
            break;
            case 16: {
                gridCursor--;
                // Steps back one cell in reading order. Only from cell 0 does it jump, to 6, the
                // end of the first row.
                if (gridCursor < 0) gridCursor += 7;
            }
            break;
            case 17: {
                // Avatars 0 to 5 wrap in both directions.
                playerAvatars[currentPlayer]--;
                if (playerAvatars[currentPlayer] < 0) playerAvatars[currentPlayer] = 5;
            }
            break;
            case 3: {
                switch (settingsRow) {
                    case 0: {
                        // At 0, subtracting 1 - length adds length - 1 and wraps to the last
                        // option; with three options, 0 becomes 2. Any other value steps back by
                        // one.
                        soundSetting -= (soundSetting == 0) ? (1 - settingsTexts[1].length) : 1;
                    }
                    break;
                    case 1: {
                        vibrationSetting -= (vibrationSetting == 0) ? (1 - settingsTexts[1].length) : 1;

                    }
                    break;
                    case 2: {
                        levelSetting -= (levelSetting == 0) ? (1 - settingsTexts[2].length) : 1;
                    }
                    break;
                }
            }
            break;
        }
    }

    public final void onKeyRight() {

        switch (currentScreen) {
            case 0: {
                if (transitionStep != 0) return;
                previousIndex = selectedIndex;
                // With continueEnabled, a step onto 0 (wrapping past the last index) moves on to
                // 1.
                selectedIndex = (selectedIndex + 1) % mainMenuTexts.length;
                if (selectedIndex == 0 && continueEnabled) {
                    selectedIndex = 1;
                }
                transitionStep = 1;
            }
            break;
            case 16: {
                gridCursor++;
                // The 28-cell grid has a last cell at 27, which is the delete entry on the
                // name entry screen.
                if (gridCursor >= 28) gridCursor = 27;
            }
            break;
            case 17: {
                playerAvatars[currentPlayer]++;
                if (playerAvatars[currentPlayer] >= 6) playerAvatars[currentPlayer] = 0;
            }
            break;
            case 3: {
                switch (settingsRow) {
                    case 0: {
                        // Mirror of onKeyLeft: at the last index, adding 1 - length returns to 0.
                        soundSetting += (soundSetting == settingsTexts[1].length - 1) ? (1 - settingsTexts[1].length) : 1;
                    }
                    break;
                    case 1: {
                        vibrationSetting += (vibrationSetting == settingsTexts[1].length - 1) ? (1 - settingsTexts[1].length) : 1;
                    }
                    break;
                    case 2: {
                        levelSetting += (levelSetting == settingsTexts[2].length - 1) ? (1 - settingsTexts[2].length) : 1;
                    }
                    break;
                }
            }
            break;
        }
    }

    public final void onKeyUp() {

        switch (currentScreen) {
            case 1:
            case 15: {
                // Scrolling stops at the first line; the lower end is checked in onKeyDown.
                scrollOffset -= (scrollOffset == 0) ? 0 : 1;
            }
            break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 19:
            case 12:
            case 18:
			case 22: 
			{
                cursor -= (cursor == 0) ? 0 : 1;
            }
            break;
            case 16: {
                // Moving up from the top row subtracts 7 and adds it back, leaving the cursor
                // where it was.
                gridCursor -= 7;
                if (gridCursor < 0) gridCursor += 7;
            }
            break;
            case 3: {
                settingsRow -= (settingsRow == 0) ? 0 : 1;
            }
            break;
        }
    }

    public final void onKeyDown() {

        switch (currentScreen) {
            case 1:
            case 15: {
                // Stops once the last wrapped line is visible, that is when scrollOffset +
                // visibleRows reaches the line count. A text shorter than visibleRows never
                // scrolls.
                scrollOffset += (scrollOffset + visibleRows >= menuList.size()) ? 0 : 1;
            }
            break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 18:
            case 19:
			case 22:
			case 12: {
                cursor += (cursor == menuItems.length - 1) ? 0 : 1;
            }
            break;
            case 16: {
                // Moving down from row 3 reaches row 4, and that step is undone, so the cursor
                // stays where it was.
                gridCursor += 7;
                if (gridCursor / 7 >= 4) gridCursor -= 7;
                if (gridCursor >= 28) gridCursor = 27;
            }
            break;
            case 3: {
                settingsRow += (settingsRow == settingsTexts[0].length - 1) ? 0 : 1;
            }
            break;
        }
    }

    public final void onKeyFire() {
        // Like the arrow keys, fire is ignored on the main menu while the carousel is sliding.
        if (currentScreen == 0 && transitionStep != 0) return;

        switch (currentScreen) {
            case 0: {
                switch (selectedIndex) {
                    case 0: {
                        // Index 0 goes to the solo slot screen while gameStarted holds. Otherwise
                        // it releases the menu images and switches to GameMidlet.currentScreen.
                        if(gameStarted) setScreen(21);
						else{
							unloadImages();
							changeScene(GameMidlet.currentScreen);
						}
                    }
                    break;
                    case 1: {
                        setScreen(4);
                    }
                    break;
                    case 2: {
                        setScreen(19);
                    }
                    break;
                    case 3: {
                        setScreen(3);
                    }
                    break;
                    case 4: {
                        setScreen(14);
                    }
                    break;
                    case 5: {
                        setScreen(2);
                    }
                    break;
                    case 6: {
                        GameCanvas.stopped = true;
                    }
                    break;
                }
            }
            break;
            case 3: {
                onKeyRight();
            }
            break;
            case 4: {
                switch (cursor) {
                    case 0: { // with opponent
						soloMode = false;
                        setScreen(5);
                    }
                    break;
                    case 1: { //solo
                        soloMode = true;
						//Clear game
						
						for(int i = 0; i < slotStatus.length; i++) {
							slotStatus[i] = 0;
						}
						slotStatus[0] = 1;
						score = 0;
						for(int i = 0; i < slotMarks.length; i++) {
							slotMarks[i] = 0;
						}
                        setScreen(18);
                    }
                    break;
                }
            }
            break;
            case 14: {
                // Help rows 0 and 1 open text screen 1, which wraps helpTexts[savedCursors[14]];
                // any later row opens screen 15.
                if (cursor < 2) {
                    setScreen(1);
                } else {
                    setScreen(15);
                }
            }
            break;
            case 5: {
                switch (cursor) {
                    case 0: {
                        setScreen(13);
                    }
                    break;
                    case 1: {
                        setScreen(7);
                    }
                    break;
                }
            }
            break;
            case 6: {
                setScreen(5);
            }
            break;
            case 7: {
                // The row picked here becomes currentPlayer, which that player's kind, name and
                // avatar screens then use.
                currentPlayer = cursor;
                switch (cursor) {
                    case 0: { //player 1
                        setScreen(8);
                    }
                    break;
                    case 1: { //player 2
                        setScreen(9);
                    }
                    break;
                }
            }
            break;
            case 18: {
				switch(cursor){
					case 0: {
						setScreen(21);
					}; break;
					case 1: {
						setScreen(22);
					}; break;
				}
			}; break;
			case 8:
            case 9: {
                switch (cursor) {
                    case 0: {
                        setScreen(12);
                    };
                    break;
                    case 1: {
                        // Row 1 of the kind menu leads to that player's computer-level list: 10
                        // for the first player and 11 for the second.
                        setScreen(currentScreen == 8 ? 10 : 11);
                    };
                    break;
                }
            };
            break;
            case 10:
            case 11: {
                setScreen(7);
            };
            break;
            case 22: {
                // The solo player menu edits player 0 and then shares screen 12's handling: row 0
                // goes to name entry and row 1 to avatar choice.
                currentPlayer = 0;
			}
			// falls through
            case 12: {
                switch (cursor) {
                    case 0: {
                        setScreen(16);
                    };
                    break;
                    case 1: {
                        setScreen(17);
                    };
                    break;
                }
            };
            break;
            case 17: {
				if(soloMode) setScreen(22);
				else setScreen(12);
            }
			break;
            case 16: {
                // enterIndex is the player chosen on screen 7, whose cursor is saved on leaving
                // it, or 0 in solo mode. On both paths it comes from the same choice that set
                // currentPlayer.
                int enterIndex = savedCursors[7];
                if (soloMode) enterIndex = 0;
                // Cells 0 to 26 append their own index as a glyph while the name has fewer than
                // six. Cell 27 removes the last glyph. A full name, or pressing delete on an empty
                // name, does nothing.
                if (gridCursor < 27 && playerNames[enterIndex].size() < 6) {
                    playerNames[currentPlayer].addElement((new Integer(gridCursor)));
                }
                else if(gridCursor == 27 && playerNames[currentPlayer].size() > 0){
                    playerNames[currentPlayer].removeElementAt(playerNames[currentPlayer].size() - 1);
                }
            };
            break;
            case 19: {
                recordsLevel = cursor;
                setScreen(20);
            };
            break;
			case 21: {
				gameStarted = false;
				unloadImages();
				// Slot 0 starts a new game through startGame(1), and any other slot calls
				// restartGame(). totalScore is then overwritten with the solo score kept here,
				// replacing whatever value the start call left.
				if(selectedSlot == 0) BowlingBoard.startGame(1);
				else BowlingBoard.restartGame();
				BowlingBoard.totalScore = score;
				changeScene(GameMidlet.currentScreen);
				System.out.println("RT2 "+BowlingBoard.totalScore +" "+score);
			};
			break;
        }
    }

    public final void onKeySoftLeft() {
        switch (currentScreen) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 19:
            case 18:
            case 16:
            case 17:
            case 21:
            case 22: {
                onKeyFire();
            }
            break;
            // On the two-player summary, the left soft key starts the match with startGame(0) and
            // leaves the menu scene.
            case 13: {
                unloadImages();
                BowlingBoard.startGame(0);
                changeScene(GameMidlet.currentScreen);
            }
            break;
        }
    }

    public final void onKeySoftRight() {
        switch (currentScreen) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 18:
			case 22: {
				// Back follows previousScreens, which falls back to the main menu when the entry
				// is 0.
				setScreen(previousScreens[currentScreen]);
				
            }
            break;
            case 15:
            case 1: {
                setScreen(14);
            }
            break;
			case 13: {
                setScreen(5);
            }
            break;
            case 14:
            case 4:
            case 2:
            case 3:
            case 19: {
                setScreen(0);
            }
            break;
            case 16: {
                if (soloMode) {
                    setScreen(22);
                } else {
                    setScreen(12);
                }
            }
            break;
			case 20: {
				setScreen(19);
			}; break;
			case 21: {
				// Declining the slot screen clears continueEnabled so that index 0 becomes
				// reachable, and selects it. It also sets gameStarted, so firing index 0 leads
				// back to the slot screen.
				continueEnabled = false;
				selectedIndex = 0;
				gameStarted = true;
				setScreen(0);
			}; break;
        }
    }

    public final void update() {
        needsRedraw = true;
    }

    public final void paint(Graphics g) {

        // Return-to-menu sequence, one step per paint. At 5 and 4 only drawPanel runs, and at 3
        // the game is saved. At 2, setScreen(0) completes the switch without restarting the fade
        // because fadeCounter is non-zero. A later positive value is reset to 0, and the new
        // screen is drawn in that same paint.
        if (fadeCounter == 5) {
            drawPanel(g);
            fadeCounter--;
            return;
        } else if (fadeCounter == 4) {
            drawPanel(g);
            fadeCounter--;
            return;

        } else if (fadeCounter == 3) {

            saveGame();

            fadeCounter--;
            return;
        } else if (fadeCounter == 2) {

            setScreen(0);
            fadeCounter--;
            return;
        } else if (fadeCounter > 0) fadeCounter = 0;

        switch (currentScreen) {
            case 0: {
                paintMainMenu(g);
            }
            break;
            case 3: {
                paintSettings(g);
            }
            break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
			case 22:
            case 18:
            case 19: {
                paintLevelMenu(g);
            }
            break;
            case 1:
            case 15: {
                paintListScreen(g);
            }
            break;
            case 13: {
                paintPlayerSetup(g);
            }
            break;
            case 16: {
                paintNameEntry(g);
            }
            break;
            case 17: {
                paintAvatarSelect(g);
            }
            break;
            case 20: {
                paintFrameTable(g);
            }
            break;
			case 21: {
				paintSlotSelect(g);
			}; break;
            case 2: {
                paintAbout(g);
            }
            break;
        }
        // Cleared after every full draw and set again by update() and setScreen. paintNameEntry
        // and paintFrameTable skip drawing while it is false.
        needsRedraw = false;
    }

    private static void paintMainMenu(Graphics g) {
        clearScreen(g);
        g.drawImage(logoImage, 0, 0, 0);

        if (transitionStep != 0) {
            int diff;
            // Picks the slide direction: diff 1 moves the old text right and brings the new one in
            // from the left, and -1 does the reverse. The first two tests catch a leftward wrap to
            // the end (from 0, or from 1 when 0 is skipped), and the third catches a rightward
            // wrap from the last index. Otherwise the index difference gives the direction.
            if ((previousIndex == 0 && selectedIndex != 1) || (previousIndex == 1 && selectedIndex != 2 && selectedIndex != 0)) {
                diff = 1;
            } else if (previousIndex == mainMenuTexts.length - 1 && selectedIndex != mainMenuTexts.length - 2) {
                diff = -1;
            } else {
                diff = previousIndex - selectedIndex;
            }

            // Both texts travel 176 pixels over transitionLength frames, anchored HCENTER|BOTTOM.
            // With diff -1 at step 3 of 6, the old text is at 88 - 528 / 6 = 0 and the new one at
            // 0 + 176 = 176.
            drawText(mainMenuTexts[previousIndex], 88 + (diff * (transitionStep * 176) / transitionLength), 202, 33, g);
            drawText(mainMenuTexts[selectedIndex], 88 + (diff * (transitionStep * 176) / transitionLength) - (diff * 176), 202, 33, g);
            // Redraws the logo over 24-pixel strips at both edges of the text band, covering text
            // as it slides past the sides.
            g.setClip(0, 102, 24, 102);
            g.drawImage(logoImage, 0, 0, 0);
            g.setClip(176 - 24, 102, 24, 102);
            g.drawImage(logoImage, 0, 0, 0);

            // The step advances after drawing, so steps 1 to 5 are shown and reaching 6 ends the
            // slide.
            transitionStep++;
            if (transitionStep == transitionLength) transitionStep = 0;

        } else {

            drawText(mainMenuTexts[selectedIndex], 88, 202, 33, g);
        }

        drawImageAligned(arrowsImage,14,202,arrowFrames[0],36,g);
        drawImageAligned(arrowsImage,162,202,arrowFrames[1],40,g);
    }

    private static void paintListScreen(Graphics g) {
        paintBackground(g);
        drawKeys(-1, softKeyTexts[1], g);
        int titleSprite = 0;
        if (currentScreen == 1) {
            titleSprite = helpTexts[savedCursors[14]];
            paintTitle(helpMenuTexts[savedCursors[14]], g);
        }
        if (currentScreen == 15) {
            titleSprite = 60;
            paintTitle(helpMenuTexts[2], g);
        }


        Scene.drawTextLines(titleSprite, 88, 32, 17, 0, g, menuList, scrollOffset, visibleRows);

        // The bar appears only when the text has more lines than visibleRows, because
        // paintScrollBar returns early for a range of zero or less.
        paintScrollBar(88, 196, g, scrollOffset, menuList.size() - visibleRows);
    }

    private static void paintAbout(Graphics g) {
        paintBackground(g);
        paintTitle(mainMenuTexts[selectedIndex], g);
        Scene.drawKeys(-1, softKeyTexts[0], g);
        // Centres the lines vertically in 204 pixels (208 minus 4). For example, 5 lines of height
        // 12 give (204 - 60) / 2 = 72.
        int startY = (208 - 4 - SpriteText.fontHeight(0) * aboutTexts.length) / 2;
        for (int i = 0; i < aboutTexts.length; i++) {
            Scene.drawTextInFont(aboutTexts[i], 88, i * SpriteText.fontHeight(0) + startY, 17, 0, g);
        }
    }

    private static void paintSettings(Graphics g) {
        paintBackground(g);
        paintTitle(mainMenuTexts[selectedIndex], g);
        Scene.drawKeys(softKeyTexts[5], softKeyTexts[0], g);

        int locY = 0;
        // Rows are drawn from y 38 and are 52 pixels apart. Each row has its label, then, one text
        // line plus 2 pixels lower, a box holding the value between glyphs 27 and 28.
        g.translate(0, 38);
        for (int i = 0; i < settingsTexts[0].length; i++) {
            drawText(settingsTexts[0][i], 88, locY, 17, g);
            clearScreen(g);
            // The selected row uses the colour pair 0x444444 and 0xFFFFFF, the same highlight as
            // paintLevelMenu and paintNameEntry.
            if (i != settingsRow) {
                Scene.fillAndOutlineRect(48, locY + defaultFontHeight + 2, 80, defaultFontHeight + 2, 0x888888, 0x444444, g);
            } else {
                Scene.fillAndOutlineRect(48, locY + defaultFontHeight + 2, 80, defaultFontHeight + 2, 0x444444, 0xFFFFFF, g);
            }
            drawText(27, 40, locY + defaultFontHeight + 2, 17, g);
            drawText(28, 176 - 40, locY + defaultFontHeight + 2, 17, g);

            int sprite = 0;
            if (i == 0) sprite = settingsTexts[1][soundSetting];
            else if (i == 1) sprite = settingsTexts[1][vibrationSetting];
            else sprite = settingsTexts[2][levelSetting];

            drawText(sprite, 88, locY + defaultFontHeight + 2, 17, g);

            locY += 52;
        }
        // Subtracting the current translation returns the origin to 0,0, however many translate
        // calls came before.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    private static void paintBackground(Graphics g) {
        clearScreen( g);
        g.setColor(0x000000);
        g.fillRect(0, upboardImage.getHeight(), 176, 204);
        g.drawImage(upboardImage, 0, 0, 0);
    }

    private static void paintTitle(int titleIndex, Graphics g) {
        // Titles are right-aligned at x 172 with anchor 24, which is RIGHT|TOP.
        drawText(titleIndex, 172, 8, 24, g);
    }

    private static void paintLevelMenu(Graphics g) {
        paintBackground(g);
        paintTitle(titleIndex, g);

        // Soft-key labels depend on menuKind; kinds 0 and 1 draw the same pair.
        if (menuKind == 0) Scene.drawKeys(softKeyTexts[2], softKeyTexts[1], g);
        else if (menuKind == 1) Scene.drawKeys(softKeyTexts[2], softKeyTexts[1], g);
        else if (menuKind == 2) Scene.drawKeys(softKeyTexts[2], softKeyTexts[0], g);
        else if (menuKind == 3) Scene.drawKeys(softKeyTexts[3], softKeyTexts[0], g);


        // The highlight box stays at a fixed height and the list moves beneath it. With
        // defaultFontHeight 10, curTileY is 115 and the box spans 103 to 117, centred on 110,
        // which is exactly where row i = 3 (the cursor's item) is vertically centred.
        int curTileY = 122 - defaultFontHeight / 2 - 2;
        clearScreen(g);
        Scene.fillAndOutlineRect(38, curTileY - defaultFontHeight - 2, 100, defaultFontHeight + 4, 0x444444, 0xFFFFFF, g);

        // up to three items above and below the highlighted one
        for (int i = 0; i < 7; i++) {
            int ii = cursor - 3 + i;
            if (ii >= 0 && ii < menuItems.length) {
                clearScreen(g);
                // Rows step by defaultFontHeight + 4, matching the box height. Positions before
                // the start or past the end of menuItems are skipped.
                int tileY = curTileY - (defaultFontHeight + 4) * (3 - i) - defaultFontHeight / 2;
                drawText(menuItems[ii], 88, tileY, 3, g);
            }

        }
    }

    private static void paintNameEntry(Graphics g) {
        // Besides frames flagged by needsRedraw, a redraw is forced whenever randomInt(4) returns
        // 0. Other frames keep the previous picture.
        if (randomInt(4) == 0) needsRedraw = true;
        if (!needsRedraw) return;
        paintBackground(g);
        if (soloMode) {
            paintTitle(soloMenuTexts[1], g);
        } else {
            paintTitle(playerTexts[currentPlayer], g);
        }
        g.translate(0, 15);

        clearScreen(g);
        Scene.fillAndOutlineRect(20, 20, 136, 14, 0x444444, 0xFFFFFF, g);
        // Player 100 disables the default-name fallback, so an empty name shows an empty box.
        drawName(playerNames[currentPlayer], 88, 22, 17, g, 100);

        int tempCursorH = gridCursor % 7;
        int tempCursorV = gridCursor / 7;

        g.setColor(0x000000);
        int ind = 0;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 7; x++) {
                if (y * 7 + x >= 28) continue;

                // Cell x,y is centred at 15 + 24x across and 50 + 33y down, plus the 15-pixel
                // translation. The 12-pixel highlight box is centred on the same point.
                int drawX = 15 + 24 * x;
                int drawY = 50 + 33 * y;

                if (x == tempCursorH && y == tempCursorV) {
                    clearScreen(g);
                    Scene.fillAndOutlineRect(drawX - 6, drawY - 1, 12, 13, 0x444444, 0xFFFFFF, g);
                }
                // Each cell draws glyph y*7+x of text range 40, which is the same index appended
                // to the name when that cell is chosen.
                drawTextRange(40, y * 7 + x, 1, drawX, drawY, 17, 0, g);

            }
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());

        Scene.drawKeys(softKeyTexts[2], softKeyTexts[0], g);
    }

    private static void paintPlayerSetup(Graphics g) {
        paintBackground(g);
        paintTitle(matchMenuTexts[0], g);
        Scene.drawKeys(45, 46, g);

        int vOff = 0;
        int vStep = defaultFontHeight;
        // Text sits 20 pixels beyond the avatar. With the 40-pixel frames, that is x 60 for the
        // first player and 176 - 60 = 116, right-aligned, for the second.
        int hOff = avatarFrames[playerAvatars[1]][3] + 20;

        //for 1st player
        g.translate(0, 30);
        clearScreen(g);
        //draw avatar
        drawImageAligned(avatarsImage, 10, 10, avatarFrames[playerAvatars[0]], 20, g);
        vOff += vStep;
        drawText(playerTexts[0], hOff, vOff, 20, g);
        vOff += vStep;
        drawText(playerKindTexts[savedCursors[8]], hOff, vOff, 20, g);
        vOff += vStep;

        // A player whose kind is row 1 shows the computer name matching the avatar. Otherwise the
        // typed name is shown, falling back to that player's default.
        if (savedCursors[8] == 1) drawText(computerNameTexts[playerAvatars[0]], hOff, vOff, 20, g);
        else drawName(playerNames[0], hOff, vOff, 20, g, 0);


        g.translate(-g.getTranslateX(), -g.getTranslateY());

        drawText(48, 88, 112, 3, g);


        //for 2nd player
        vOff = 0;
        g.translate(0, 132);
        clearScreen(g);
        //draw avatar
        drawImageAligned(avatarsImage, 166, 10, avatarFrames[playerAvatars[1]], 24, g);
        vOff += vStep;
        drawText(playerTexts[1], 176 - hOff, vOff, 24, g);
        vOff += vStep;
        drawText(playerKindTexts[savedCursors[9]], 176 - hOff, vOff, 24, g);
        vOff += vStep;
        if (savedCursors[9] == 1) drawText(computerNameTexts[playerAvatars[1]], 176 - hOff, vOff, 24, g);
        else drawName(playerNames[1], 176 - hOff, vOff, 24, g, 1);

        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

	private static void paintSlotSelect(Graphics g) {
		paintBackground(g);
		paintTitle(gameModeTexts[1], g);
		int slotW = ballFrames[0][2];
		int slotH = ballFrames[0][3];
		// Places five 35-pixel cells as a five-spot. sdx = (88 - 35) / 2 = 26 and sdy = (102 - 35)
		// / 2 = 33 give corner cells at x 26 and 113, y 33 and 134, and a centre cell at 69,83.
		int sdx = (88-slotW)/2;
		int sdy = (102-slotH)/2;
		int[][] spos = {
			{sdx,sdy},{sdx*3+slotW,sdy},
			{sdx*2+slotW/2,sdy*2+slotH/2},
			{sdx,sdy*3+slotH},{sdx*3+slotW,sdy*3+slotH}
		};
		g.translate(0, 10);
		for(int i = 0; i < spos.length; i++) {
			drawImageAligned(iconsImage,spos[i][0],spos[i][1],ballFrames[i],20,g);
			if(slotStatus[i] == 2) {
				clearScreen(g);
				g.drawImage(cupImage,spos[i][0]+ballFrames[i][2]/2,spos[i][1]+ballFrames[i][3]/2,3);
			}
			if(slotStatus[i] == 1) {
				clearScreen(g);
				// The frame colour flips every four paints, because animFrame rises by one per
				// paint.
				if((animFrame/4)%2 == 0) g.setColor(0xFF0000);
				else g.setColor(0x00FF00);
				g.drawRect(spos[i][0],spos[i][1],slotW-1,slotH-1);
			}
		}
		
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		animFrame++;
		
		Scene.drawKeys(softKeyTexts[2],softKeyTexts[1],g);
		
	}
	
	/**
	 * Draws a name's glyphs centred or right-aligned by first measuring the full width.
	 * When the name is empty and player is 0 or 1, that player's default name is drawn
	 * instead.
	 */
	public static void drawName(Vector name, int offset, int y, int align, Graphics g, int player) {
		if (name.size() == 0 && player < 2) {
			drawText(defaultNameTexts[player], offset, y, align, g);
		} else {
			// Measures the name first, adding each glyph's width plus a 1-pixel gap; three 5-pixel
			// glyphs give dw 18.
			int dw = 0;
			for (int i = 0; i < name.size(); i++) {
				dw += SpriteText.measureSubText(0, 40, ((Integer) name.elementAt(i)).intValue(), 1) + 1;
			}

			// Turns a centred or right anchor into a left one at the computed start, because the
			// glyphs are placed one by one from the left. For example, a width of 18 centred at 88
			// starts at 79.
			if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
				offset -= dw / 2;
				align ^= Graphics.HCENTER;
			} else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
				offset -= dw;
				align ^= Graphics.RIGHT;
			}
			int drawOff = offset;
			for (int i = 0; i < name.size(); i++) {
				drawTextRange(40, ((Integer) name.elementAt(i)).intValue(), 1, drawOff, y, align, 0, g);
				drawOff += SpriteText.measureSubText(0, 40, ((Integer) name.elementAt(i)).intValue(), 1) + 1;
			}
		}
	}
	
    private static void paintAvatarSelect(Graphics g) {
        paintBackground(g);
        if (soloMode) {
            paintTitle(soloMenuTexts[1], g);
        } else {
            paintTitle(playerTexts[currentPlayer], g);
        }
        Scene.drawKeys(softKeyTexts[2], -1, g);

        clearScreen(g);

        // Left and right keys change the avatar shown here; fire returns to the solo player menu
        // or to screen 12.
        drawImageAligned(avatarsImage, 88, 102, avatarFrames[playerAvatars[currentPlayer]], 3, g);
        drawImageAligned(arrowsImage, 44, 102, arrowFrames[0], 6, g);
        drawImageAligned(arrowsImage, 132, 102, arrowFrames[1], 10, g);
    }

    private static void paintFrameTable(Graphics g) {
        // Drawn only on frames flagged by needsRedraw.
        if (!needsRedraw) return;
        paintBackground(g);
        paintTitle(mainMenuTexts[2], g);
        Scene.drawKeys(-1, softKeyTexts[1], g);

        g.translate(5, 30);
        int dx = 0;
        int totalScoreDrawX = 0;
        for (int i = 0; i < 9; i++) {
            dx = 0;
            int dy = i * (defaultFontHeight + 4);
            drawTextInFont(rankTexts[i], 0, dy, 20, 0, g);
            for (int j = 0; j < 6; j++) {
                // A negative first cell marks a row with no name: -2 and -3 draw the default names
                // and -1 draws nothing.
                if (recordNames[recordsLevel][i][0] < 0) {
                    if (j == 0) {
                        if (recordNames[recordsLevel][i][0] == -2) {
                            drawTextInFont(defaultNameTexts[0], 12, dy, 20, 0, g);
                        } else if (recordNames[recordsLevel][i][0] == -3) {
                            drawTextInFont(defaultNameTexts[1], 12, dy, 20, 0, g);
                        }
                    }
                } else if (recordNames[recordsLevel][i][j] >= 0) {
                    drawTextRange(40, recordNames[recordsLevel][i][j], 1, 12 + dx, dy, 20, 0, g);
                    dx += SpriteText.measureSubText(0, 40, recordNames[recordsLevel][i][j], 1) + 1;
                }
                if (j < 4) {
                    if (recordScores[recordsLevel][i][j] >= 0) {
                        // Score digit j (j = 0 is the ones digit) is right-aligned at 166 - 7j
                        // after the 5-pixel shift, so numbers read left to right. Leading -1
                        // digits are skipped.
                        drawTextRange(41, recordScores[recordsLevel][i][j], 1, 176 - g.getTranslateX() * 2 - 0 - 7 * j, dy, 24, 0, g);
                    }
                }
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }


    /**
     * Inserts a result into level p's best-9 table, which is sorted by descending total. The new
     * row goes above the first stored total that is strictly lower, so a tie is placed after the
     * existing equal entries. A score lower than all nine is not inserted.
     */
    public static void insertScore(Vector name, int total, int p) {
        int l = -1;
        for (int i = 0; i < 9; i++) {
            // Totals are rebuilt from the stored digits. With stored totals 200, 150, 150, 100, a
            // new 150 first finds a lower total at 100, so l is 3.
            if (fromDigits(recordScores[p][i]) < total) {
                l = i;
                break;
            }
        }
        if (l < 9 && l >= 0) { //push the rest down
            // Rows l to 7 move down one place, copied into the existing arrays. Row 8 is
            // overwritten and its old entry is lost.
            for (int i = 7; i >= l; i--) {
                System.arraycopy(recordScores[p][i], 0, recordScores[p][i + 1], 0, 4);
                System.arraycopy(recordNames[p][i], 0, recordNames[p][i + 1], 0, 6);
            }
            // An empty name stores only the -2 marker in cell 0. The row's other cells keep their
            // previous contents and are not drawn while cell 0 is negative.
            if (name.size() == 0) recordNames[p][l][0] = -2;
            else {
                for (int j = 0; j < 6; j++) {
                    if (name.size() > j) recordNames[p][l][j] = ((Integer) name.elementAt(j)).intValue();
                    else recordNames[p][l][j] = -1;
                }
            }
            // toDigits keeps four digits, so a total above 9999 is stored as its last four digits
            // even though the full total decided the position.
            recordScores[p][l] = toDigits(total);
        }
    }

    /**
     * Nothing is drawn when scrLen is 0 or below, which happens when everything fits on screen.
     */
    private static void paintScrollBar(int x, int y, Graphics g, int curPos, int scrLen) {
        if (scrLen <= 0) return;
        int light, darkness; //Colors
        clearScreen(g);
        int w = 7;

        g.setColor(0xFFFFFF);
        // Sets each arrow's grey level out of 255. light grows with curPos and darkness with the
        // distance left, both scaled by 256 / scrLen with 1 subtracted so that a full share gives
        // 255. With scrLen 10 and curPos 0, light = -1 / 10 = 0 and darkness = 2559 / 10 = 255.
        // The clamps matter for scrLen 1, where -1 / 1 stays -1.
        light = ((curPos << 8) - 1) / scrLen;
        darkness = (((scrLen - curPos) << 8) - 1) / scrLen;
        if (light < 0) light = 0;
        if (darkness < 0) darkness = 0;
        // Draws four rows. The left arrow, from x - 8, narrows from 7 pixels to 1 going down
        // (pointing down) in the darkness shade. The right arrow, around x + 2, widens from 1 to 7
        // (pointing up) in the light shade.
        for (int i = 0; i < 4; i++) {
            g.setColor(darkness, darkness, darkness);
            g.drawLine(x - 8 + i, y + i, x - 8 + i - 1 + w - 2 * i, y + i);
            g.setColor(light, light, light);
            g.drawLine(x + 2 - i, y + i, x + 2 - i + 2 * i, y + i);
        }
    }

    /**
     * Splits a total into four digits, ones first, then turns leading zeros into -1 so they are
     * not drawn, always keeping index 0 even for zero. 157 becomes {7,5,1,-1}. Digits above the
     * thousands are dropped, so 12345 becomes {5,4,3,2}.
     */
    private static int[] toDigits(int score) {
        int digs = 4;
        int[] dig;
        dig = new int[digs];
        for (int i = 0; i < digs; i++) {
            dig[i] = score % 10;
            score = score / 10;
        }
        for (int i = digs - 1; i > 0; i--) {
            if (dig[i] == 0) {
                dig[i] = -1;
            } else {
                break;
            }
        }
        return dig;
    }

    /**
     * Rebuilds the value from the ones digit upward and stops at the first negative digit:
     * {7,5,1,-1} gives 7 + 50 + 100 = 157.
     */
    private static int fromDigits(int[] orDigits) {
        int curP = 1;
        int result = 0;
        for (int i = 0; i < orDigits.length; i++) {
            if (orDigits[i] < 0) break;
            result += orDigits[i] * curP;
            curP = curP * 10;
        }
        return result;
    }

    /**
     * Serialises menu, solo and BowlingBoard state plus all record tables into one byte array,
     * then replaces the whole store so that this data is its only record. Any exception is printed
     * and the save is dropped.
     */
    public static void saveGame() {
        GameCanvas.inputLockFrames+= 12;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        try {
            // Format marker; loadGame ignores a record that starts with any other value.
            dataOutputStream.writeInt(234);
            writeInts(previousScreens, dataOutputStream);
            writeInts(savedCursors, dataOutputStream);
            writeVector(playerNames[0], 6, dataOutputStream);
            writeVector(playerNames[1], 6, dataOutputStream);
            dataOutputStream.writeInt(soundSetting);
            dataOutputStream.writeInt(vibrationSetting);
            dataOutputStream.writeInt(levelSetting);
            writeInts(playerAvatars, dataOutputStream);
            dataOutputStream.writeInt(currentPlayer);
			dataOutputStream.writeInt(selectedSlot);
			writeInts(slotStatus,dataOutputStream);
			writeInts(slotMarks,dataOutputStream);
			dataOutputStream.writeInt(score);
			// The continue flag is saved as false only when it was cleared and BowlingBoard.mode
			// is 1. In every other case the next load sets continueEnabled to true.
			if(!continueEnabled && BowlingBoard.mode == 1) dataOutputStream.writeBoolean(false);
			else dataOutputStream.writeBoolean(true);
			dataOutputStream.writeInt(BowlingBoard.mode);
			writeInts(BowlingBoard.playerKinds,dataOutputStream);
			writeInts(BowlingBoard.playerIcons, dataOutputStream);
			writeInts(BowlingBoard.playerLevels, dataOutputStream);
			writeVector(BowlingBoard.playerNames[0],6,dataOutputStream);
			writeVector(BowlingBoard.playerNames[1],6,dataOutputStream);
			writeIntGrid(BowlingBoard.ballPositions,dataOutputStream);
			writeInts(BowlingBoard.previousPositions, dataOutputStream);
			dataOutputStream.writeInt(BowlingBoard.aimAxis);
			dataOutputStream.writeInt(BowlingBoard.aimAxisCount);
			dataOutputStream.writeInt(BowlingBoard.level);
			dataOutputStream.writeInt(BowlingBoard.locationIndex);
			writeInts(BowlingBoard.locationVisited,dataOutputStream);
			for(int i = 0; i < recordNames.length; i++) {
				writeIntGrid(recordNames[i],dataOutputStream);
				writeIntGrid(recordScores[i],dataOutputStream);
			}
			System.out.println("SaveGame "+outputStream.size());
			// Deleting fails when no store exists yet; that failure is caught so the store is
			// still created below. A new store numbers its first record 1, which is the id
			// loadGame reads.
			try{
				RecordStore.deleteRecordStore("Bowling");
			} catch(Exception e) { e.printStackTrace() ; }
			recordStore = RecordStore.openRecordStore("Bowling",true);
			try {
				recordStore.addRecord(outputStream.toByteArray(),0, outputStream.size());
			} finally {
				recordStore.closeRecordStore();
			}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 back in exactly the order saveGame wrote it. A missing store or record throws
     * into the catch and leaves the current values. Array sizes come from the current arrays, so
     * changing any length changes the layout. A failed read inside readInts or readVector is
     * printed there and the load continues with partial data, while a failed direct readInt ends
     * the load and keeps the fields assigned so far.
     */
    private static void loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("Bowling",false);
			recordBuffer = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(recordBuffer);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			System.out.println("LoadGame "+recordBuffer.length);
            int a = dataInputStream.readInt();
            // Returning here keeps every field at its default or constructor value.
            if (a != 234) return;
            previousScreens = readInts(previousScreens.length, dataInputStream);
            savedCursors = readInts(savedCursors.length, dataInputStream);
            playerNames[0] = readVector(6, dataInputStream);
            playerNames[1] = readVector(6, dataInputStream);
            soundSetting = dataInputStream.readInt();
            vibrationSetting = dataInputStream.readInt();
            levelSetting = dataInputStream.readInt();
            playerAvatars = readInts(2, dataInputStream);
            currentPlayer = dataInputStream.readInt();
			selectedSlot = dataInputStream.readInt();
			slotStatus = readInts(slotStatus.length, dataInputStream);
			slotMarks = readInts(slotMarks.length, dataInputStream);
			score = dataInputStream.readInt();
			continueEnabled = dataInputStream.readBoolean();
			
			BowlingBoard.mode = dataInputStream.readInt();
			BowlingBoard.playerKinds = readInts(BowlingBoard.playerKinds.length, dataInputStream);
			BowlingBoard.playerIcons = readInts(BowlingBoard.playerIcons.length,dataInputStream);
			BowlingBoard.playerLevels = readInts(BowlingBoard.playerLevels.length,dataInputStream);
			BowlingBoard.playerNames[0] = readVector(6,dataInputStream);
			BowlingBoard.playerNames[1] = readVector(6,dataInputStream);
			BowlingBoard.ballPositions = readIntGrid(BowlingBoard.ballPositions.length,BowlingBoard.ballPositions[0].length,dataInputStream);
			BowlingBoard.previousPositions = readInts(BowlingBoard.previousPositions.length,dataInputStream);
			BowlingBoard.aimAxis = dataInputStream.readInt();
			BowlingBoard.aimAxisCount = dataInputStream.readInt();
			BowlingBoard.level = dataInputStream.readInt();
			BowlingBoard.locationIndex = dataInputStream.readInt();
			BowlingBoard.locationVisited = readInts(BowlingBoard.locationVisited.length,dataInputStream);
			
			// Record tables come last, as in saveGame, with each level's names followed by its
			// scores.
			for(int i = 0; i < recordNames.length; i++) {
				recordNames[i] = readIntGrid(recordNames[i].length,recordNames[i][0].length,dataInputStream);
				recordScores[i] = readIntGrid(recordScores[i].length,recordScores[i][0].length,dataInputStream);
			}
			System.out.println("GamaType "+BowlingBoard.mode);
			System.out.println("PlayerType "+BowlingBoard.playerKinds[0]+" "+BowlingBoard.playerKinds[1]);
			System.out.println("Settings "+soundSetting+" "+vibrationSetting+" "+levelSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each value as a 4-byte big-endian int with no length prefix, so the reader must
     * already know the count.
     */
    private static void writeInts(int[] a, DataOutputStream o) {
        try {
            for (int i = 0; i < a.length; i++) {
                o.writeInt(a[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Writes the rows back to back with no sizes; readIntGrid must be given the same row count and
	 * row length.
	 */
	private static void writeIntGrid(int[][] a, DataOutputStream o) {
		
		for(int i = 0; i < a.length; i++) {
			writeInts(a[i],o);
		}
	}

    /**
     * Always writes exactly count ints: the name's glyphs, padded with -1. Glyphs beyond count are
     * not written.
     */
    private static void writeVector(Vector v, int count, DataOutputStream o) {
        try {
            for (int i = 0; i < count; i++) {
                if (v.size() <= i) {
                    o.writeInt(-1);
                } else {
                    o.writeInt(((Integer) (v.elementAt(i))).intValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On an IOException, the array is returned with the values read so far and zeros after them.
     */
    private static int[] readInts(int length, DataInputStream i) {
        int[] a = null;
        try {
            a = new int[length];
            for (int l = 0; l < a.length; l++) {
                a[l] = i.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return a;
    }
	
	/**
	 * Each row is replaced by a fresh array from readInts, so the rows allocated here are
	 * discarded.
	 */
	private static int[][] readIntGrid(int length, int length2, DataInputStream i) {
		int[][] a = new int[length][length2];
		for(int x = 0; x < a.length; x++) {
			a[x] = readInts(length2,i);
		}
		return a;
	}

    /**
     * Skips the -1 padding written by writeVector, and any other negative value, so a name comes
     * back with only its glyphs.
     */
    private static Vector readVector(int count, DataInputStream i) {
        Vector v = new Vector(count);
        v.removeAllElements();
        int a;
        try {
            for (int l = 0; l < count; l++) {
                if ((a = i.readInt()) >= 0) {
                    v.addElement((new Integer(a)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Waits 500 ms, saves, then sets the inherited stage field to 995. Thread.sleep is static, so
     * the pause applies to whichever thread calls run().
     */
    public final void run() {
        try {
            Thread.currentThread().sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveGame();
        stage = 995;
    }

}

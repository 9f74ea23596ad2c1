/*
 * Runs the game as a state machine: run() loops on state, and each branch loads what it needs,
 * runs its own timed loop of key handling, updates and drawing through GameCanvas, then picks the
 * next state with setState. paint() draws according to drawState, which setState can change apart
 * from state, so a timed screen can be shown while run() stays in its branch. During play,
 * handleInput moves the player and fires a shot, and paint's play branch advances the shot and
 * hit-tests it. Sprite behaviour comes from runScript, a bytecode interpreter over scripts that
 * loadScript packs into one shared buffer. Score, level, capture counts and MenuScreen's
 * high-score table are static state shared by the play code and the script opcodes.
 */
import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BubbleScene {
	/**
	 * Byte sequences passed to MenuScreen.showMenu to set up each menu; their bytes are
	 * interpreted there, not here.
	 */
	public static final byte[] mainSequence = new byte[] { 0, 38, 3, 3, 16, 0, 17, 2, 4 };

	public static final byte[] scoreSequence = new byte[] { 2, 30, 4 };

	public static byte[] optionsSequence = new byte[] { 0, 30, 4, 5, 11 };

	public static final byte[] instructionsSequence = new byte[] { 1, 27, 4, 1 };

	public static final byte[] aboutSequence = new byte[] { 1, 27, 4, 15 };

	/**
	 * Not final because pause() rewrites element 4 to 5 + MenuScreen.soundOn before each showing.
	 */
	public static byte[] pauseSequence = new byte[] { 0, 8, 4, 12, 5, 4 };

	/**
	 * One row per level, indexed by the 0-based level; 20 rows, so nextLevel wraps at 20. Column 0
	 * is the number of type 8/9 actors placeActors spawns, column 1 the number of type 10/11 and
	 * column 2 the number of type 12; the level intro prints the same three numbers. Level 0 gives
	 * 8, 16 and 2.
	 */
	public static byte[][] levelTable = new byte[][] { { 8, 16, 2 }, { 9, 16, 3 }, { 10, 14, 3 }, { 11, 13, 3 }, { 12, 18, 3 }, { 13, 18, 3 }, { 14, 17, 2 }, { 14, 17, 2 }, { 15, 16, 2 }, { 15, 16, 2 }, { 16, 18, 2 }, { 16, 16, 2 }, { 17, 15, 2 }, { 17, 14, 1 }, { 18, 13, 1 }, { 19, 12, 1 }, { 20, 11, 1 }, { 21, 10, 1 }, { 22, 9, 1 }, { 22, 7, 1 } };

	/**
	 * Rises 0..7 and falls back to 1, so stepping wobbleIndex through it and wrapping to 0 gives a
	 * back-and-forth frame index for the level intro icon.
	 */
	private static final int[] wobbleTable = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1 };

	private static int wobbleIndex = 0;

	/**
	 * True while a shot is in flight. handleInput sets it; paint's play branch or script opcode
	 * 188 ends it, each also putting shotY back to 60 and shotFrame to 0.
	 */
	private static boolean shotFired = false;

	/**
	 * Lets opcode 188 release a carried sprite once; runAction case 14 sets it again when a
	 * falling sprite reaches its landing height.
	 */
	public static boolean releaseReady = true;

	private static boolean paused = false;

	/**
	 * Latched when firing: aimX is the player's x and stays as the shot's column and splat
	 * position, aimY is playerY - 10 and sets how fast the shot climbs.
	 */
	private static int aimX;

	private static int aimY;

	/**
	 * Vertical position of the shot, recomputed from its own previous value each drawn frame; 60
	 * between shots.
	 */
	private static int shotY;

	/**
	 * Counts drawn frames of the current shot from 0; reaching 8 ends the shot with a splat.
	 */
	private static int shotFrame = 0;

	private static int shotPhase = 0;

	private static int radarOffset = 0;

	private static boolean hasMenuBackground = false;

	private static GameCanvas engine;

	public static boolean running;

	public static boolean looping;

	public static boolean drawing;

	public static boolean transitioning;

	public static boolean gamePaused;

	/**
	 * Global bit set shared by all scripts: opcodes 236 and 237 set and clear bit n, 238 and 239
	 * branch on it. Cleared at each level start.
	 */
	public static int flagBits;

	/**
	 * state picks the branch of run() and drawState the branch of paint(). setState(-1, n, true)
	 * changes only what is drawn.
	 */
	public static int state;

	public static int drawState;

	/**
	 * Load steps completed; drawFade turns loadProgress * 16 / EffectPlayer.fullProgress into the
	 * target bar length.
	 */
	public static int loadProgress;

	private static int barFill = 0;

	/**
	 * World scroll in fixed point with 8 fraction bits (code uses scrollX >> 8 as pixels).
	 * handleInput clamps it to -55552..21760, which is -217..85 pixels; play starts at the left
	 * limit.
	 */
	public static int scrollX;

	public static int panOffset;

	public static int playerX;

	public static int playerY;

	/**
	 * Index into bobOffsets; the chosen offset shifts the loading image, HUD image, sprites and
	 * player vertically.
	 */
	public static int bobIndex;

	/**
	 * Frames left before the fire key works again; set to 6 by a shot or an empty-ammo click.
	 */
	public static int cooldown;

	public static int ammo;

	/**
	 * Seconds shown on the HUD, clamped to 0 for display; the play loop ends as soon as it equals
	 * -1. Opcode 253 adds to it.
	 */
	public static int timeLeft;

	public static int score;

	public static Image menuImage;

	public static Image logoImage;

	public static Image splashImage;

	public static Image titleImage;

	public static Image menuBackground;

	public static Image hudImage;

	public static int hudOffsetY;

	public static int frameCounter;

	public static int bounceCount;

	/**
	 * 0-based row of levelTable; nextLevel wraps it to 0 after 19.
	 */
	private static byte level;

	/**
	 * Captures made this level; play ends when it reaches target, which resetLevel fixes at 3.
	 */
	public static short collected;

	private static short target;

	/**
	 * Sprites below type 12 now linked to a carrier; opcode 187 raises it, opcode 188 and
	 * onCapture lower it, and the HUD blinks that many of the remaining capture icons.
	 */
	private static short peopleCarried;

	private static boolean newHighScore;

	/**
	 * Vertical offsets chosen by bobIndex and added to the y of several drawn images.
	 */
	private static int[] bobOffsets = new int[] { 0, -1, 1, -1, 2, -2, 3, -3, 4, -5, 7, -9, 12, -15, 19, 19 };

	/**
	 * Scratch values for drawNumber and numberWidth.
	 */
	private static int digit;

	private static boolean negative;

	/**
	 * Player speed per frame on each axis, stepped by 1 while a direction is held, kept within
	 * -4..4 and reset to 0 on release.
	 */
	public static int dirX;

	public static int dirY;

	public static boolean movingLeft;

	public static boolean movingRight;

	public static boolean movingUp;

	public static boolean movingDown;

	/**
	 * Row of the high-score table being named; set by the insertion loop at the end of play and
	 * used as an index by the name-entry screen.
	 */
	private static int nameCursor;

	/**
	 * Index of the character being edited, -1 before the first key press and at most 9.
	 */
	private static int nameLength;

	private static int charIndex;

	/**
	 * Last digit key pressed; a second press of the same key while charTimeout is non-zero cycles
	 * the character instead of starting a new one.
	 */
	private static int lastKey;

	/**
	 * Character pending at nameLength; 0 means the pending character was just deleted.
	 */
	private static char currentChar;

	private static StringBuffer nameBuffer;

	private static int blinkTimer;

	/**
	 * One multi-tap group per digit key: handleNameEntry maps keys 1..9 to groups 0..8 and key 0
	 * to group 9.
	 */
	public static final char[][] charTable = new char[][] { { '.', ',', '\'', '?', '!', '"', '1', '-', '(', ')', '@', '/', ':', '_' }, { 'A', 'B', 'C', '2', 'Ä', 'Æ', 'Å', 'À', 'Á', 'Â', 'Ã', 'Ç' }, { 'D', 'E', 'F', '3', 'È', 'É', 'Ê', 'Ë', 'Ð' }, { 'G', 'H', 'I', '4', 'Ì', 'Í', 'Î', 'Ï' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6', 'Ö', 'Ø', 'Ò', 'Ó', 'Ô', 'Õ', 'Ñ' }, { 'P', 'Q', 'R', 'S', '7', 'ß' }, { 'T', 'U', 'V', '8', 'Ù', 'Ú', 'Û', 'Ü' }, { 'W', 'X', 'Y', 'Z', '9', 'Ý', 'Þ' }, { 'X', '0' } };

	/**
	 * Ticks during which a repeat press cycles the character; set to 10 on each press, -1 before
	 * entry starts.
	 */
	private static int charTimeout;

	private static int cursorX;

	private static int cursorY;

	/**
	 * All loaded scripts packed end to end; scriptOffsets holds the start of each script by index.
	 */
	private static byte[] scriptData;

	private static short[] scriptOffsets;

	/**
	 * Next free script slot and next free byte in scriptData; loadScript appends from here.
	 */
	private static byte scriptIndex;

	private static short scriptPos;

	/**
	 * Interpreter keeps fetching opcodes while this is true; opcodes that yield clear it.
	 */
	private static boolean scriptLoop;

	/**
	 * Current script index (already including the sprite's stateOffset), position inside it, and
	 * that script's start in scriptData; every fetch reads scriptData[scriptBase + scriptSeg].
	 */
	private static byte scriptBank;

	private static short scriptSeg;

	private static short scriptBase;

	private static short scriptOp;

	/**
	 * 16-bit register loaded by opcodes 207 and 208 and read by the velocity, position and timer
	 * opcodes.
	 */
	private static short scriptArg;

	/**
	 * Scratch bytes for readShort.
	 */
	private static short scriptHi;

	private static short scriptLo;

	/**
	 * Groups of 8 shorts, hit box then alternate box as left, top, right, bottom, one group per
	 * inactive sprite made by spawnSprites: three sprites from this array, one each from the next
	 * two.
	 */
	private static short[] spriteDataA = new short[] { 94, 0, 131, 192, 80, 0, 147, 44, 454, 0, 491, 192, 440, 0, 507, 44, 874, 0, 911, 192, 860, 0, 927, 44 };

	private static short[] spriteDataB = new short[] { 485, 53, 607, 175, 0, 1, 0, 1 };

	private static short[] spriteDataC = new short[] { 171, 75, 261, 163, 0, 1, 0, 1 };

	/**
	 * Returns only after running is cleared, as handleInput does on key 22; each pass runs one
	 * whole state branch, which ends by choosing the next state.
	 */
	public static void run() {
		engine = HarryBuster.canvas;
		running = true;
		// Starts at the loading state with drawing off.
		setState(0, 0, false);

		while (true) {
			if (!running) {
				drawing = false;
				EffectPlayer.reset();
				return;
			}

			switch (state) {
			case 0:
				// Turns on the backlight through the platform Light class.
				Light.setLightOn();

				try {
					titleImage = Image.createImage("/dollar.png");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The loading screen (drawState 0) is drawn while GameCanvas runs on its own
				// top-priority thread; each ++loadProgress below lengthens the bar.
				drawing = true;
				loadProgress = 0;
				level = 0;
				Thread thread;
				(thread = new Thread(engine)).setPriority(Thread.MAX_PRIORITY);
				thread.start();
				MenuScreen.initialize();
				resetScriptBuffers();
				++loadProgress;
				loadScript("harry.scr");
				++loadProgress;
				EffectPlayer.start();
				// Queues state 2, which only forwards to the splash state 1.
				setState(2, 2, false);
				// Clears the engine's looping flag and then spins until the engine thread has
				// ended, so drawing never overlaps the next state.
				engine.looping = false;

				while (thread.isAlive()) {
				}
				break;
			case 1:
				// Splash: shows the image for about 2 seconds, measured against
				// engine.currentFrameTime, which tick() advances.
				long deadline = System.currentTimeMillis() + 2000L;

				try {
					splashImage = Image.createImage("/mscope.png");
				} catch (Exception e) {
				}

				// -1 keeps state at 1 and only turns drawing on for drawState 1.
				setState(-1, 1, true);

				while (engine.currentFrameTime < deadline) {
					engine.tick(true);
					engine.drawLarge();
				}

				setState(3, 3, false);
				splashImage = null;
				System.gc();
				break;
			case 2:
				setState(1, 1, false);
				break;
			// Main menu: ticks every 50 ms until looping is cleared by MenuScreen.update, then
			// frees the logo and goes to the level intro.
			case 3:
				EffectPlayer.play(0);

				try {
					logoImage = Image.createImage("/logo.png");
				} catch (Exception e) {
				}

				MenuScreen.resetState();
				MenuScreen.showMenu(mainSequence, true, null, 0);
				score = 0;
				looping = true;
				drawing = true;
				EffectPlayer.play(0);

				while (looping) {
					// While GameCanvas.running is false the loop neither sleeps nor updates.
					if (GameCanvas.running) {
						try {
							++GameCanvas.tickCounter;
							Thread.sleep(50L);
						} catch (Exception e) {
						}

						EffectPlayer.update();
						GameCanvas.processKeys();
						MenuScreen.update();
						engine.drawLarge();
					}
				}

				logoImage = null;
				System.gc();
				setState(7, 7, false);
				break;
			// Start of a level: reset every per-level value before the loop, including shot state
			// and an ammo of 30, and put the player at 44, 28.
			case 4:
				GameCanvas.needsRedraw = true;
				Sprite.resetStatics();
				resetLevel();
				newHighScore = false;
				releaseReady = true;
				bounceCount = 0;
				frameCounter = 0;
				flagBits = 0;
				cooldown = 3;
				ammo = 30;
				GameCanvas.panelPending = true;
				GameCanvas.overlayPending = true;
				timeLeft = 90;
				dirX = 0;
				dirY = 0;
				shotFired = false;
				shotPhase = 0;
				aimX = 20;
				aimY = 20;
				shotY = 60;
				// Start scrolled fully to the left limit.
				scrollX = -55552;
				panOffset = 0;
				playerX = 44;
				playerY = 28;
				looping = true;

				// Drawing stays off until the first loop pass sets it.
				setState(4, 4, false);

				// Ends when timeLeft reaches -1 or looping is cleared by onCapture, handleInput or
				// the pause menu.
				while (looping) {
					if (timeLeft == -1) {
						looping = false;
					} else if (GameCanvas.running) {
						GameCanvas.processKeys();

						// While paused, the world is frozen and only the pause menu is updated, at
						// 50 ms per tick.
						if (!gamePaused) {
							engine.tick(gamePaused);
							Sprite.updateAll();
							handleInput();
						} else {
							try {
								++GameCanvas.tickCounter;
								Thread.sleep(50L);
							} catch (Exception e) {
							}

							MenuScreen.update();
						}

						EffectPlayer.update();
						drawing = true;
						engine.drawFrame();
					}
				}

				Sprite.clearList();
				EffectPlayer.stop();
				System.gc();

				// Insert the score into the 8-entry high-score table, kept highest first. The loop
				// walks up from the last slot, shifting each entry the score beats down one place;
				// ++nameCursor is then the free slot. With scores 900, 800, 700, 600, 500, 400,
				// 300, 200 and a score of 650, slots 7..3 shift, the loop stops at slot 2 (700),
				// and 650 goes in slot 3.
				if (collected >= target) {
					if (score > MenuScreen.highScores[7]) {
						newHighScore = true;

						for (nameCursor = 7; nameCursor >= 0 && score >= MenuScreen.highScores[nameCursor]; --nameCursor) {
							if (nameCursor != 0) {
								MenuScreen.highScores[nameCursor] = MenuScreen.highScores[nameCursor - 1];
								MenuScreen.highNames[nameCursor] = MenuScreen.highNames[nameCursor - 1];
							}
						}

						++nameCursor;
						MenuScreen.highScores[nameCursor] = (short) score;
						MenuScreen.highNames[nameCursor] = " ";
						looping = false;
					} else {
						newHighScore = false;
					}
				}

				// Reaching the target leads to state 9; if the loop ended while paused, the level
				// is dropped and the main menu shown; otherwise state 8 shows the level-end screen
				// and then advances the level.
				if (collected >= target) {
					EffectPlayer.play(8);
					level = 0;
					setState(9, 9, false);
				} else if (gamePaused) {
					level = 0;
					Sprite.clearFlags();
					Sprite.clearList();
					gamePaused = false;
					setState(3, 3, false);
				} else {
					setState(8, 8, false);
				}
				break;
			// Name entry for a new high score; nameCursor still holds the row chosen at the end of
			// play.
			case 5:
				try {
					menuImage = Image.createImage("menu.png");
				} catch (Exception e) {
				}

				// -1 values mean no key pressed yet and no character being edited.
				charTimeout = -1;
				charIndex = -1;
				nameLength = -1;
				currentChar = ' ';
				lastKey = -1;
				nameBuffer = new StringBuffer("");
				cursorX = 0;
				cursorY = 0;
				MenuScreen.resetState();
				MenuScreen.showMenu(scoreSequence, true, MenuScreen.texts[16], 4);
				// Scrolls so the edited row is visible: with 5 visible rows and nameCursor 6,
				// scrollTop grows by 2.
				if (nameCursor >= MenuScreen.visibleRows) {
					MenuScreen.scrollTop += nameCursor - MenuScreen.visibleRows + 1;
					MenuScreen.cursor = MenuScreen.scrollTop;
				}

				looping = true;
				drawing = true;
				// Ignores keys for the first 10 ticks so a key still held from play does not start
				// typing.
				blinkTimer = 10;

				while (looping) {
					if (GameCanvas.running) {
						try {
							++GameCanvas.tickCounter;
							Thread.sleep(30L);
						} catch (Exception e) {
						}

						GameCanvas.processKeys();
						if (blinkTimer != 0) {
							--blinkTimer;
						} else {
							handleNameEntry();
						}

						EffectPlayer.update();
						engine.drawLarge();
					}
				}

				menuImage = null;
				System.gc();
				// Saves the table, including the name just typed, then returns to the menu.
				MenuScreen.saveHighScores();
				setState(3, 3, false);
				break;
			case 6:
			default:
				break;
			// Level intro for about 4 seconds; currentFrameTime also gets +1 per pass, so the loop
			// finishes even if tick(true) does not move the time on.
			case 7:
				long stopTime = System.currentTimeMillis() + 4000L;
				setState(-1, 7, true);

				while (engine.currentFrameTime < stopTime) {
					engine.tick(true);
					engine.currentFrameTime += 1L;
					engine.drawLarge();
				}

				// After the intro, plays effect 8 and starts the level in state 4.
				EffectPlayer.play(8);
				setState(4, 4, false);
				System.gc();
				break;
			// Level-end screen for about 4 seconds; nextLevel then adds the bonus and queues the
			// intro.
			case 8:
				stopTime = System.currentTimeMillis() + 4000L;
				setState(-1, 8, true);

				while (engine.currentFrameTime < stopTime) {
					engine.tick(false);
					engine.drawLarge();
				}

				nextLevel();
				break;
			// Final screen for about 4 seconds, then name entry if the score made the table,
			// otherwise the main menu.
			case 9:
				stopTime = System.currentTimeMillis() + 4000L;
				setState(-1, 9, true);

				while (engine.currentFrameTime < stopTime) {
					engine.tick(false);
					engine.drawLarge();
				}

				if (newHighScore) {
					setState(5, 5, false);
				} else {
					setState(3, 3, false);
				}

				System.gc();
			}
		}
	}

	/**
	 * Target is always 3 captures; the board, the level's actors and the inactive boxed sprites
	 * are then added to Sprite's list.
	 */
	private static void resetLevel() {
		collected = 0;
		target = 3;
		peopleCarried = 0;
		buildBoard();
		placeActors();
		spawnSprites();
	}

	/**
	 * Adds 250 points per level, or 2500 when level 19 is passed and level wraps to 0; then state
	 * 7 runs the intro while the menu-style draw state 3 is set until that branch changes it.
	 */
	private static void nextLevel() {
		int bonus = 250;
		++level;
		if (level >= 20) {
			bonus = 2500;
			level = 0;
		}

		score += bonus;
		setState(7, 3, false);
	}

	/**
	 * Records one capture and takes it off the carried count; at the target it empties the sprite
	 * list and ends the play loop, which then sees collected >= target.
	 */
	public static void onCapture() {
		GameCanvas.panelPending = true;
		++collected;
		--peopleCarried;
		EffectPlayer.play(9);
		if (collected >= target) {
			Sprite.clearList();
			looping = false;
		}

	}

	/**
	 * Lays out the fixed board sprites: type 0 every 36 pixels at y 0, types 1..5 repeating every
	 * 18 pixels at y 18, type 6 every 18 pixels at y 50, and two type 7 sprites.
	 */
	private static void buildBoard() {
		Sprite.spawnAt(0, (short) 0, (short) 0, 68904);

		int i;
		for (i = 0; i < 9; ++i) {
			Sprite.spawnAt(0, (short) (i * 36), (short) 0, 68904);
		}

		Sprite.spawnAt(1, (short) 0, (short) 18, 68904);
		Sprite.spawnAt(2, (short) 18, (short) 18, 68904);
		Sprite.spawnAt(3, (short) 36, (short) 18, 68904);
		Sprite.spawnAt(4, (short) 54, (short) 18, 68904);
		Sprite.spawnAt(5, (short) 72, (short) 18, 68904);
		Sprite.spawnAt(1, (short) 90, (short) 18, 68904);
		Sprite.spawnAt(2, (short) 108, (short) 18, 68904);
		Sprite.spawnAt(3, (short) 126, (short) 18, 68904);
		Sprite.spawnAt(4, (short) 144, (short) 18, 68904);
		Sprite.spawnAt(5, (short) 162, (short) 18, 68904);
		Sprite.spawnAt(1, (short) 180, (short) 18, 68904);
		Sprite.spawnAt(2, (short) 198, (short) 18, 68904);
		Sprite.spawnAt(3, (short) 216, (short) 18, 68904);
		Sprite.spawnAt(4, (short) 234, (short) 18, 68904);
		Sprite.spawnAt(5, (short) 252, (short) 18, 68904);
		Sprite.spawnAt(6, (short) 0, (short) 50, 68904);

		for (i = 0; i < 15; ++i) {
			Sprite.spawnAt(6, (short) (i * 18), (short) 50, 68904);
		}

		Sprite.spawnAt(7, (short) 63, (short) 24, 75168);
		Sprite.spawnAt(7, (short) 182, (short) 24, 75168);
	}

	/**
	 * Spawn counts come from the current levelTable row; each group adds randomInt(0, 2) to its
	 * base type to choose between sprite kinds.
	 */
	private static void placeActors() {
		for (int i = 0; i < levelTable[level][1]; ++i) {
			Sprite.spawn(10 + MenuScreen.randomInt(0, 2));
		}

		for (int i = 0; i < levelTable[level][0]; ++i) {
			Sprite.spawn(8 + MenuScreen.randomInt(0, 2));
		}

		for (int i = 0; i < levelTable[level][2]; ++i) {
			// Type 12 sprites get a random x plus 25 per index, so later ones tend to sit further
			// right.
			Sprite.spawnAt(12, (short) (MenuScreen.randomInt(0, 492) + 25 * i), (short) 46, 133631);
		}

		Sprite.setDifficulty(level);
	}

	/**
	 * Does nothing while drawing is false; otherwise draws the screen for drawState on the 101 x
	 * 80 display.
	 */
	public static void paint(Graphics graphics) {
		if (drawing) {
			Graphics hud;
			switch (drawState) {
			case 0:
				GameCanvas.clipScreen(graphics);
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 101, 80);
				drawFade(graphics);
				GameCanvas.clipScreen(graphics);
				break;
			case 1:
				try {
					graphics.setColor(-1);
					graphics.fillRect(0, 0, 101, 80);
					// Centres the image: (101 - width) >> 1, so a 61-pixel-wide image starts at x
					// 20. Any exception while drawing is swallowed.
					graphics.drawImage(splashImage, 101 - splashImage.getWidth() >> 1, 80 - splashImage.getHeight() >> 1, 20);
				} catch (Exception e) {
				}
				break;
			case 2:
				GameCanvas.clipScreen(graphics);
				graphics.setColor(-1);
				graphics.fillRect(0, 0, 101, 80);
				graphics.drawImage(hudImage, 101 - hudImage.getWidth() >> 1, hudOffsetY + bobOffsets[bobIndex], 20);
				graphics.setColor(-16777216);
				drawFade(graphics);
				break;
			case 3:
				drawBackground(graphics);
				if (MenuScreen.menuType == 0) {
					graphics.drawImage(logoImage, (101 - logoImage.getWidth() >> 1) + 1, 2, 20);
				}

				MenuScreen.paintMenu(graphics);
				break;
			// Play screen: background, sprites shifted by the bob offset, the player (hidden while
			// paused), pause menu, shot, radar and HUD.
			case 4:
				drawBackground(graphics);
				Sprite.renderAll(graphics, 0, bobOffsets[bobIndex]);
				GameCanvas.clipScreen(graphics);
				if (!gamePaused) {
					EffectPlayer.drawEffect(graphics, playerX - 6, playerY - 6 + 12 - bobOffsets[bobIndex], 0, 0, 24);
				}

				if (gamePaused) {
					drawBackground(graphics);
					MenuScreen.paintMenu(graphics);
				}

				// Each frame the shot moves by -(10 + outerStart) + 4 * shotFrame, so it rises
				// fast and slows. With aimY 18, outerStart is 62 >> 3 = 7 and shotY goes 60, 43,
				// 30, 21, 16, 15, 18 over frames 0..5.
				if (shotFired) {
					int outerStart = 80 - aimY >> 3;
					// Frames 0..2 give phase 0, frame 3 phase 1, 4..5 phase 2, 6..7 phase 3.
					if (shotFrame < 8) {
						if (shotFrame < 3) {
							shotPhase = 0;
						} else if (shotFrame >= 2 && shotFrame < 4) {
							shotPhase = 1;
						} else if (shotFrame >= 4 && shotFrame < 6) {
							shotPhase = 2;
						} else if (shotFrame >= 6 && shotFrame < 8) {
							shotPhase = 3;
						}

						shotY = shotY - (10 + outerStart) + (shotFrame << 2);
						EffectPlayer.drawEffect(graphics, aimX - 5, shotY + 4, shotPhase, 0, 35);
						// Only frames 3..5 test the secondary hit; a hit ends the shot before the
						// main test.
						if ((shotFrame == 3 || shotFrame == 4 || shotFrame == 5) && shotFired && Sprite.hitTestSecondary(aimX, shotY + 4)) {
							shotFired = false;
							shotFrame = 0;
							shotY = 60;
						}

						if (shotFired) {
							if (Sprite.hitTest(aimX, shotY + 4)) {
								shotFired = false;
								shotY = 60;
								shotFrame = 0;
							} else {
								++shotFrame;
							}
						}
					} else if (shotFrame == 8 && shotFired) {
						shotFired = false;
						shotFrame = 0;
						Sprite.splatAt(aimX, shotY);

						shotY = 60;
					} else {
						shotFired = false;
						shotY = 60;
						shotFrame = 0;
					}
				}

				// HUD is drawn into GameCanvas's separate HUD graphics, 12 pixels high.
				drawRadar(graphics);
				(hud = GameCanvas.hudGraphics).setColor(-16777216);
				hud.fillRect(0, 0, 101, 12);
				if (GameCanvas.overlayPending || GameCanvas.frameCounter == 0) {
					int time = timeLeft;
					if (timeLeft < 0) {
						time = 0;
					}

					// drawNumber right-aligns, so the time ends at x 19 and the score at x 94.
					drawNumber(hud, time, 0, 19, 1, true);
					drawNumber(hud, score, 0, 94, 1, true);
					GameCanvas.overlayPending = true;
				}

				// Capture panel: one icon per capture still needed, 11 pixels apart. Every icon is
				// drawn on even ticks, but only left - peopleCarried are drawn every frame, so
				// icons for carried sprites blink. Target 3, collected 1 and 1 carried gives two
				// icons with the second blinking.
				if (GameCanvas.panelPending) {
					GameCanvas.clipScreen(hud = GameCanvas.hudBufferGraphics);
					hud.setColor(-16777216);
					hud.fillRect(0, 0, 101, 12);
					int left = target - collected;
					int y = 1;

					for (int i = 0; i < left; ++i) {
						if ((GameCanvas.tickCounter & 1) == 0) {
							EffectPlayer.drawEffect(hud, 2 + 11 * i, y, 0, 0, 31);
						}
					}

					for (int i = 0; i < left - peopleCarried; ++i) {
						EffectPlayer.drawEffect(hud, 2 + 11 * i, y, 0, 0, 31);
					}

					EffectPlayer.drawEffect(hud, 86, y + 1, 0, 0, 32);
					drawNumber(hud, ammo, 173, 85, y, true);
					GameCanvas.clipScreen(hud);
				}
				break;
			// Name-entry screen: rank, name and score on one row at y 40, plus a blinking caret
			// once entry is active and no multi-tap timeout is running.
			case 5:
				graphics.drawImage(menuImage, 0, 0, 20);
				if (MenuScreen.menuType == 0) {
					graphics.drawImage(logoImage, (101 - logoImage.getWidth() >> 1) + 1, 8, 20);
				}

				MenuScreen.drawRightAlignedText(graphics, MenuScreen.texts[19], 0, 16049664, 97, 80 - MenuScreen.smallFont.getHeight(), MenuScreen.smallFont);
				if (nameLength >= 0) {
					MenuScreen.drawOutlinedString(graphics, MenuScreen.texts[18], 0, 16049664, 4, 80 - MenuScreen.smallFont.getHeight(), MenuScreen.smallFont);
				}

				MenuScreen.drawRightAlignedText(graphics, new StringBuffer().append(nameCursor + 1).append(".").toString(), 0, 16049664, 23, 40, MenuScreen.smallFont);
				MenuScreen.drawOutlinedString(graphics, MenuScreen.highNames[nameCursor], 0, 16049664, 23, 40, MenuScreen.smallFont);
				MenuScreen.drawRightAlignedText(graphics, new StringBuffer().append(" ").append(MenuScreen.highScores[nameCursor]).toString(), 0, 16049664, 92, 40, MenuScreen.smallFont);
				if (blinkTimer == 0 && cursorY != 0 && charTimeout <= 0 && (GameCanvas.tickCounter & 1) == 0) {
					graphics.setColor(0);
					graphics.fillRect(cursorX, 40, 3, 8);
					graphics.setColor(16049664);
					graphics.drawLine(cursorX + 1, 40, cursorX + 1, 47);
				}
				break;
			case 6:
			default:
				break;
			// Level intro: level number, the three levelTable counts with their icons, three text
			// lines, and an icon animated by wobbleIndex, which advances once per paint and wraps
			// after 13.
			case 7:
				drawBackground(graphics);
				MenuScreen.drawTitleLines(graphics, new StringBuffer().append(MenuScreen.texts[20]).append(" ").append(level + 1).toString(), 0, 16049664, 10, MenuScreen.smallFont);
				EffectPlayer.drawEffect(graphics, 4, 18, wobbleTable[wobbleIndex], 0, 8);
				MenuScreen.drawOutlinedString(graphics, new StringBuffer().append("").append(levelTable[level][0]).toString(), 0, 16049664, 24, 30, MenuScreen.largeFont);
				EffectPlayer.drawEffect(graphics, 44, 24, 0, 0, 27);
				MenuScreen.drawOutlinedString(graphics, new StringBuffer().append("").append(levelTable[level][1]).toString(), 0, 16049664, 56, 30, MenuScreen.largeFont);
				EffectPlayer.drawEffect(graphics, 72, 28, 0, 0, 34);
				MenuScreen.drawOutlinedString(graphics, new StringBuffer().append("").append(levelTable[level][2]).toString(), 0, 16049664, 84, 30, MenuScreen.largeFont);
				graphics.setClip(0, 0, 101, 80);
				String line0 = MenuScreen.texts[21];
				String line1 = MenuScreen.texts[22];
				String line2 = MenuScreen.texts[23];
				MenuScreen.drawTitleLines(graphics, line0, 0, 16049664, 46, MenuScreen.largeFont);
				MenuScreen.drawTitleLines(graphics, line1, 0, 16049664, 56, MenuScreen.largeFont);
				MenuScreen.drawTitleLines(graphics, line2, 0, 16049664, 66, MenuScreen.largeFont);
				if (wobbleIndex < wobbleTable.length - 1) {
					++wobbleIndex;
				} else {
					wobbleIndex = 0;
				}
				break;
			// Level-end text; level is not yet advanced here, so level 19 shows the 2500 bonus
			// that nextLevel will add and other levels 250.
			case 8:
				drawBackground(graphics);
				String title;
				String body;
				String bonusText;
				if (level == 19) {
					title = new StringBuffer().append("").append(MenuScreen.texts[24]).append(" !").toString();
					body = new StringBuffer().append("").append(MenuScreen.texts[25]).toString();
					bonusText = "2500";
				} else {
					title = new StringBuffer().append(MenuScreen.texts[20]).append(" ").append(level + 1).append(" ").append(MenuScreen.texts[24]).append(" !").toString();
					body = new StringBuffer().append(MenuScreen.texts[20]).append(" ").append(MenuScreen.texts[25]).toString();
					bonusText = "250";
				}

				MenuScreen.drawTitleLines(graphics, title, 0, 16049664, 10, MenuScreen.smallFont);
				MenuScreen.drawTitleLines(graphics, body, 0, 16049664, 40, MenuScreen.smallFont);
				MenuScreen.drawTitleLines(graphics, bonusText, 0, 16049664, 50, MenuScreen.smallFont);
				break;
			case 9:
				drawBackground(graphics);
				MenuScreen.drawTitleLines(graphics, MenuScreen.texts[21], 0, 16049664, 40, MenuScreen.smallFont);
			}
		}

	}

	/**
	 * Clips to the whole screen, then either draws menu.png, decoded once and kept in
	 * menuBackground, or fills with a flat colour.
	 */
	private static void drawBackground(Graphics graphics) {
		graphics.setClip(0, 0, 101, 80);
		if (hasMenuBackground) {
			if (menuBackground == null) {
				byte[] data;
				menuBackground = Image.createImage(data = MenuScreen.readResource("menu.png"), 0, data.length);
			}

			graphics.drawImage(menuBackground, 0, 0, 20);
		} else {
			graphics.setColor(7689318);
			graphics.fillRect(0, 0, 101, 80);
		}
	}

	/**
	 * Draws a radar strip along the top: one dot per sprite of types 8..12, coloured by type, and
	 * a 24-pixel box for the visible area.
	 */
	private static void drawRadar(Graphics graphics) {
		Sprite sprite = Sprite.head;
		graphics.setColor(39168);
		graphics.drawRect(0, 1, 101, 4);
		// Maps the scroll to the box position: at the left limit (-217 pixels) this is 45 - 44 =
		// 1, at the right limit (85 pixels) 45 + 17 = 62, using Java's division toward zero.
		radarOffset = 45 + (scrollX >> 8) * 656 / 3225;

		while (sprite != null) {
			int radarX = (sprite.screenX >> 2) + radarOffset;
			int radarY;
			// Moves a dot 2 pixels away from the strip's middle row, then clamps it to 3..9:
			// screenY 30 gives 3 - 2 = 1, clamped to 3; screenY 60 gives 8.
			if ((radarY = sprite.screenY / 10) < 5) {
				radarY -= 2;
			} else {
				radarY += 2;
			}

			if (radarY < 3) {
				radarY = 3;
			}

			if (radarY > 9) {
				radarY = 9;
			}

			// Sprites linked to another through parent blink on even ticks; the rest are drawn
			// every frame.
			if (sprite.type >= 8 && sprite.type <= 9 && sprite.active) {
				graphics.setColor(16777215);
				if (sprite.parent != null) {
					if ((GameCanvas.tickCounter & 1) == 0) {
						graphics.fillRect(radarX, radarY, 1, 1);
					}
				} else {
					graphics.fillRect(radarX, radarY, 1, 1);
				}
			} else if (sprite.type >= 10 && sprite.type <= 11) {
				graphics.setColor(16776960);
				if (sprite.parent != null) {
					if ((GameCanvas.tickCounter & 1) == 0) {
						graphics.fillRect(radarX, radarY, 1, 1);
					}
				} else {
					graphics.fillRect(radarX, radarY, 1, 1);
				}
			} else if (sprite.type == 12) {
				graphics.setColor(16746496);
				if (sprite.parent != null) {
					if ((GameCanvas.tickCounter & 1) == 0) {
						graphics.fillRect(radarX, radarY, 1, 1);
					}
				} else {
					graphics.fillRect(radarX, radarY, 1, 1);
				}
			}

			sprite = sprite.next;
		}

		graphics.setColor(56576);
		graphics.drawRect(radarOffset, 1, 24, 4);
	}

	/**
	 * Loading bar: barFill climbs 2 per frame toward barTarget, and the loop draws barFill + 6
	 * short lines, one row higher each time starting at y 62. Rows for fade >= 0 are black; the
	 * five tail rows for fade -1..-5 get a colour that grows with -fade. With barFill 4, ten lines
	 * run from y 62 up to y 53.
	 */
	private static void drawFade(Graphics graphics) {
		int barTarget = (loadProgress << 4) / EffectPlayer.fullProgress;
		if (barFill < barTarget) {
			barFill += 2;
		}

		int rowY = 16;
		int logoX = 101 - titleImage.getWidth() >> 1;
		int shade = 64;
		if (titleImage != null) {
			graphics.drawImage(titleImage, logoX, (80 - titleImage.getHeight() >> 1) + bobOffsets[bobIndex], 20);

			for (int fade = barFill; fade >= -5; --fade) {
				if (fade >= 0) {
					graphics.setColor(-16777216);
				} else {
					graphics.setColor(-16777216 | -fade * 3355443);
				}

				try {
					graphics.drawLine(47, 46 + rowY, 52, 46 + rowY);
					graphics.drawLine(47, 46 + rowY, 52, 46 + rowY);
				} catch (Exception e) {
				}

				--rowY;
				shade -= 4;
			}

		}
	}

	// Draws the digits right-aligned, ending at x; returns the leftmost x used.
	public static int drawNumber(Graphics graphics, int value, int glyphOffset, int x, int y, boolean draw) {
		// Digits come out least significant first, each 8 pixels left of the last; value 0 still
		// draws one digit. Drawing -305 ending at x 94 puts 5 at 86, 0 at 78, 3 at 70 and the
		// minus glyph (frame 10) at 62, and returns 62. When draw is false, x comes back
		// unchanged.
		if (draw) {
			if (value < 0) {
				negative = true;
				value = -value;
			} else {
				negative = false;
			}

			do {
				digit = value % 10;
				x -= 8;
				EffectPlayer.drawEffect(graphics, x, y, digit, 0, 33);
			} while ((value /= 10) != 0);

			if (negative) {
				x -= 8;
				EffectPlayer.drawEffect(graphics, x, y, 10, 0, 33);
			}
		}

		return x;
	}

	/**
	 * Sums glyph width + 1 for each digit, using glyph index offset + digit, plus the glyph at
	 * offset + 11 for a minus sign; 120 with offset 173 adds glyphs 173, 175 and 174.
	 */
	public static int numberWidth(int number, int offset) {
		int offsets = 0;
		if (number < 0) {
			offsets += EffectPlayer.glyphWidth(offset + 11) + 1;
			number = -number;
		}

		do {
			digit = number % 10 + offset;
			offsets += EffectPlayer.glyphWidth(digit) + 1;
		} while ((number /= 10) != 0);

		return offsets;
	}

	/**
	 * Called once per unpaused play frame: updates speed, movement flags, firing, reload, pause
	 * and quit, then moves the player and scrolls the world.
	 */
	private static void handleInput() {
		movingRight = false;
		movingLeft = false;
		movingUp = false;
		movingDown = false;
		if (cooldown > 0) {
			--cooldown;
		}

		if (GameCanvas.anyKeyHeld(GameCanvas.keysUp)) {
			if (dirY > -4) {
				--dirY;
			}

			movingUp = true;
			movingDown = false;
		} else {
			movingUp = false;
		}

		// Down is handled after up, so holding both leaves movingDown set and movingUp cleared;
		// right likewise wins over left.
		if (GameCanvas.anyKeyHeld(GameCanvas.keysDown)) {
			if (dirY < 4) {
				++dirY;
			}

			movingDown = true;
			movingUp = false;
		} else {
			movingDown = false;
		}

		if (GameCanvas.anyKeyHeld(GameCanvas.keysLeft)) {
			if (dirX > -4) {
				--dirX;
			}

			movingLeft = true;
			movingRight = false;
		} else {
			movingLeft = false;
		}

		if (GameCanvas.anyKeyHeld(GameCanvas.keysRight)) {
			if (dirX < 4) {
				++dirX;
			}

			movingRight = true;
			movingLeft = false;
		} else {
			movingRight = false;
		}

		// A shot needs ammo, a finished cooldown and no shot in flight; it costs one round and 25
		// points. With no ammo, the fire key only plays effect 2 and restarts the cooldown.
		if (GameCanvas.anyKeyPressed(GameCanvas.keysFire)) {
			if (ammo > 0 && cooldown == 0 && !shotFired) {
				EffectPlayer.play(1);
				shotFired = true;
				aimX = playerX;
				aimY = playerY - 10;
				--ammo;
				score -= 25;
				cooldown = 6;
				GameCanvas.panelPending = true;
				GameCanvas.overlayPending = true;
			} else if (ammo == 0 && cooldown == 0) {
				cooldown = 6;
				EffectPlayer.play(2);
			}
		}

		if (GameCanvas.isKeyHeld(12)) {
			pause();
		}

		if (GameCanvas.anyKeyPressed(GameCanvas.keysReload) && ammo != 30) {
			EffectPlayer.play(3);
			ammo = 30;
			GameCanvas.panelPending = true;
		}

		// Key 22 ends both the play loop and run() itself.
		if (GameCanvas.isKeyHeld(22)) {
			looping = false;
			running = false;
		}

		// Releasing both keys on an axis stops movement on that axis at once.
		if (!movingLeft && !movingRight) {
			if (dirX > 0) {
				dirX = 0;
			}

			if (dirX < 0) {
				dirX = 0;
			}
		}

		if (!movingUp && !movingDown) {
			if (dirY > 0) {
				dirY = 0;
			}

			if (dirY < 0) {
				dirY = 0;
			}
		}

		playerX += dirX;
		playerY += dirY;
		// At full speed on either axis the player also gets Sprite's pending offset.
		if ((dirX != 0 || dirY != 0) && (Math.abs(dirX) == 4 || Math.abs(dirY) == 4)) {
			playerX += Sprite.pendingX;
			playerY += Sprite.pendingY;
		}

		// x is clamped to 0..88, but y wraps: past 56 goes to 0 and below 0 goes to 56.
		if (playerX > 88) {
			playerX = 88;
			dirX = 0;
		}

		if (playerX < 0) {
			playerX = 0;
			dirX = 0;
		}

		if (playerY > 56) {
			playerY = 0;
		}

		if (playerY < 0) {
			playerY = 56;
		}

		// Within 12 pixels of an edge and moving toward it, the world scrolls by the distance into
		// that margin, shifted left 7 bits: playerX 8 gives (12 - 8) << 7 = 512, which is 2
		// pixels; playerX 80 moving right gives the same. scrollX is then clamped to its limits.
		if (playerX < 12 && movingLeft) {
			scrollX -= 12 - playerX << 7;
			if (scrollX < -55552) {
				scrollX = -55552;
				return;
			}
		} else if (playerX > 76 && movingRight) {
			scrollX += 12 - (88 - playerX) << 7;
			if (scrollX > 21760) {
				scrollX = 21760;
			}
		}

	}

	/**
	 * Freezes play through gamePaused and opens the pause menu; the menu byte at index 4 varies
	 * with MenuScreen.soundOn.
	 */
	public static void pause() {
		GameCanvas.needsRedraw = true;
		gamePaused = true;
		pauseSequence[4] = (byte) (5 + MenuScreen.soundOn);
		MenuScreen.showMenu(pauseSequence, true, null, 0);
	}

	/**
	 * -1 leaves state or drawState unchanged; drawing is always set and transitioning always
	 * cleared.
	 */
	private static void setState(int newState, int newDrawState, boolean newDrawing) {
		if (newDrawState != -1) {
			drawState = newDrawState;
		}

		if (newState != -1) {
			state = newState;
		}

		drawing = newDrawing;
		transitioning = false;
	}

	/**
	 * One name-entry tick: digit keys type, keys 20 or 12 delete, keys 19, 14 or 13 finish, and
	 * the name is copied into the high-score table every tick.
	 */
	private static void handleNameEntry() {
		if (charTimeout > 0) {
			--charTimeout;
		}

		handleKey(1, 0);
		handleKey(2, 1);
		handleKey(3, 2);
		handleKey(4, 3);
		handleKey(5, 4);
		handleKey(6, 5);
		handleKey(7, 6);
		handleKey(8, 7);
		handleKey(9, 8);
		handleKey(0, 9);
		// The first delete drops the pending character; later ones step nameLength back and delete
		// what is there. For "AB" with 'B' pending, presses give "A", then "A" with nameLength 0,
		// then "" with nameLength -1, after which delete does nothing.
		if ((GameCanvas.isKeyPressed(20) || GameCanvas.isKeyPressed(12)) && nameLength != -1) {
			if (currentChar == 0) {
				if (nameLength < nameBuffer.length()) {
					nameBuffer.deleteCharAt(nameLength);
				}

				--nameLength;
				lastKey = -1;
			} else {
				currentChar = 0;
				lastKey = -1;
				if (nameLength < nameBuffer.length()) {
					nameBuffer.deleteCharAt(nameLength);
				}
			}
		}

		// Only the first 9 characters are measured for the caret once nameLength reaches 9.
		if (nameLength < 9) {
			cursorX = 24 + MenuScreen.smallFont.stringWidth(nameBuffer.toString());
		} else {
			cursorX = 24 + MenuScreen.smallFont.stringWidth(nameBuffer.toString().substring(0, 9));
		}

		cursorY = MenuScreen.menuY + (nameCursor - MenuScreen.scrollTop) * (MenuScreen.smallFont.getHeight() + 1);
		if (GameCanvas.isKeyPressed(19) || GameCanvas.isKeyPressed(14) || GameCanvas.isKeyPressed(13)) {
			looping = false;
		}

		// Writes the pending character at nameLength, replacing it when multi-tap has cycled it
		// and appending when the position is new.
		if (nameLength != -1 && currentChar != 0) {
			if (nameBuffer.length() > nameLength) {
				nameBuffer.deleteCharAt(nameLength);
				nameBuffer.insert(nameLength, currentChar);
			} else {
				nameBuffer.append(currentChar);
			}
		}

		MenuScreen.highNames[nameCursor] = nameBuffer.toString();
	}

	// Multi-tap text entry: repeated presses of the same key cycle through its group.
	private static void handleKey(int keyCode, int group) {
		// Pressing key 2 three times within the timeout gives 'A', 'B', then 'C'; the group wraps
		// to its first character after its last. A different key, or the same key after the
		// timeout ran out, moves to the next position, except at position 9, where the new
		// character replaces the last.
		if (GameCanvas.isKeyPressed(keyCode)) {
			if (lastKey == keyCode && charTimeout != 0) {
				++charIndex;
				if (charIndex == charTable[group].length) {
					charIndex = 0;
				}

				currentChar = charTable[group][charIndex];
				charTimeout = 10;
			} else {
				if (nameLength < 9) {
					++nameLength;
				}

				charTimeout = 10;
				lastKey = keyCode;
				currentChar = charTable[group][0];
				charIndex = 0;
			}

		}
	}

	/**
	 * Must run before loadScript: drops the old buffers, then makes room for 4096 script bytes and
	 * 255 scripts with both write positions at 0.
	 */
	public static void resetScriptBuffers() {
		scriptData = null;
		scriptOffsets = null;
		System.gc();
		scriptData = new byte[4096];
		scriptOffsets = new short[255];
		scriptPos = 0;
		scriptIndex = 0;
	}

	// File layout: script count, then for each script a length byte followed by its bytes.
	public static byte loadScript(String name) {
		// Appends after any scripts already loaded and returns the index of the first script from
		// this file; loading counts 3 and 5 from an empty buffer puts them at byte offsets 0 and
		// 3.
		byte[] data = MenuScreen.readResource(name);
		short cursor = 1;
		byte count = data[0];

		for (int i = 0; i < count; ++i) {
			byte len = data[cursor++];
			scriptOffsets[scriptIndex] = scriptPos;

			for (int n = 0; n < len; ++n) {
				scriptData[scriptPos++] = data[cursor++];
			}

			++scriptIndex;
		}

		System.gc();
		return (byte) (scriptIndex - count);
	}

	// Interprets the sprite's script bytecode until an opcode yields (sets a frame or stops).
	public static void runScript(Sprite sprite) {
		// Resumes the sprite at script spriteState + stateOffset and position statePos. Opcodes
		// 0..127 set that frame and yield, 128..159 and 160..175 set hitCount and flashTimer from
		// their low bits, and the rest dispatch below. On yield the position is saved back
		// relative to stateOffset. An exception ends the call silently, leaving the sprite's last
		// saved position.
		try {
			scriptLoop = true;
			scriptBase = 0;
			sprite.visible = true;
			scriptBank = (byte) (sprite.spriteState + sprite.stateOffset);
			scriptSeg = (short) (sprite.statePos & 255);
			scriptBase = scriptOffsets[scriptBank];

			while (true) {
				scriptOp = scriptData[scriptBase + scriptSeg++];
				// Bytes are signed in Java, so masking with 255 gives opcodes 0..255.
				scriptOp = (short) (scriptOp & 255);
				int vx;
				Sprite child;
				if ((scriptOp & 128) == 0) {
					sprite.setFrame(scriptOp & 127);
					scriptLoop = false;
				} else if (scriptOp >= 128 && scriptOp <= 159) {
					sprite.hitCount = (byte) (scriptOp & 31);
				} else if (scriptOp >= 160 && scriptOp <= 175) {
					sprite.flashTimer = (byte) (scriptOp & 15);
				} else {
					switch (scriptOp) {
					case 177:
						sprite.velocityY = -sprite.velocityY;
						sprite.targetVelocityY = -sprite.targetVelocityY;
						break;
					// Hands the current script number to runAction, which may move execution to
					// another script.
					case 186:
						runAction(sprite, (short) scriptBank);
						break;
					// Links this sprite with an overlapping one found by id: parent points both
					// ways, bit 256 is set on the other sprite, and types below 12 count as
					// carried. The sprite then reverses its vertical velocity and sets its facing.
					case 187:
						if ((vx = Sprite.findOverlapId(sprite)) > -1 && (child = Sprite.findById(vx)) != null) {
							if ((child.flags & 8) != 0) {
								child.flags &= ~8;
							}

							if (child.initialDepth == 133631) {
								if (child.type == 12) {
									child.spriteState = 16;
									child.statePos = 0;
								} else {
									child.spriteState = 16;
									child.statePos = 0;
								}
							}

							child.parent = sprite;
							sprite.parent = child;
							if (child.type < 12) {
								++peopleCarried;
							}

							child.flags |= 256;
						}

						if (sprite.initialDepth == 133631) {
							sprite.velocityX = 384;
							sprite.targetVelocityX = 384;
							sprite.velocityY = 1344;
							sprite.targetVelocityY = 1344;
						}

						if ((sprite.flags & 1) != 0) {
							flipX(sprite);
						}

						flipVelocity(sprite);
						updateFacing(sprite);
						break;
					// With no linked sprite: 100 points and effect 5, then either skip 2 bytes
					// when checkDead() is true or restart at position 4 of the current script.
					// With a linked sprite and releaseReady set: unlink it, give it a downward
					// velocity, send it to the script named by the next byte plus stateOffset, and
					// restart this sprite at position 4.
					case 188:
						if ((child = sprite.parent) == null) {
							score += 100;
							GameCanvas.panelPending = true;
							GameCanvas.overlayPending = true;
							EffectPlayer.play(5);
							if (sprite.checkDead()) {
								scriptSeg = (short) (scriptSeg + 2);
							} else {
								moveActor(sprite, 512, 384);
								scriptSeg = 4;
								scriptBase = scriptOffsets[scriptBank];
							}
						} else {
							if ((sprite.flags & 16) != 0) {
								score += 50;
								GameCanvas.panelPending = true;
								GameCanvas.overlayPending = true;
								shotFired = false;
								shotY = 60;
								shotFrame = 0;
							}

							if (child.type == 29) {
								EffectPlayer.play(7);
							} else {
								EffectPlayer.play(4);
							}

							if (releaseReady) {
								releaseReady = false;
								child.flags &= -257;
								child.parent = null;
								child.velocityX = 0;
								child.targetVelocityX = 0;
								if (child.initialDepth == 133631) {
									child.velocityY = 672;
									child.targetVelocityY = 1248;
								} else {
									child.velocityY = 576;
									child.targetVelocityY = 1152;
								}

								child.spriteState = (byte) (scriptData[scriptBase + scriptSeg] + sprite.stateOffset);
								child.statePos = 0;
								if (child.type < 12) {
									--peopleCarried;
									if (peopleCarried < 0) {
										peopleCarried = 0;
									}
								} else {
									child.frameIndex = 185;
								}

								child.flags &= -257;
								child.parent = null;
								sprite.parent = null;
								moveActor(sprite, 512, 384);
								scriptSeg = 4;
								scriptBase = scriptOffsets[scriptBank];
							} else {
								updateFacing(sprite);
							}
						}
						break;
					case 189:
						EffectPlayer.play(scriptData[scriptBase + scriptSeg++]);
						break;
					case 190:
						sprite.points += scriptData[scriptBase + scriptSeg++];
						break;
					case 191:
						sprite.points = scriptData[scriptBase + scriptSeg++];
						break;
					// Relative jump: the offset byte's own position plus its value; with the
					// offset 5 at position 10, execution continues at 15.
					case 192:
						scriptSeg += scriptData[scriptBase + scriptSeg];
						break;
					case 193:
						sprite.timer = scriptData[scriptBase + scriptSeg++];
						break;
					case 194:
						sprite.timer = (byte) (scriptArg & 255);
						break;
					// Counted loop: while timer is non-zero, decrement it and jump by the offset;
					// at 0, skip the offset byte and fall through.
					case 195:
						if (sprite.timer == 0) {
							++scriptSeg;
							break;
						}

						--sprite.timer;

						scriptSeg += scriptData[scriptBase + scriptSeg];
						break;
					case 196:
						sprite.flags &= -3;
						break;
					case 197:
						sprite.flags |= 2;
						break;
					// Waits on bit 2 of flags: steps back onto this opcode and yields, so it runs
					// again next frame until the bit changes.
					case 198:
						if ((sprite.flags & 2) != 0) {
							--scriptSeg;
							scriptLoop = false;
						}
						break;
					case 199:
						if ((sprite.flags & 2) == 0) {
							--scriptSeg;
							scriptLoop = false;
						}
						break;
					// Jumps by the offset when bit 2 is set (200) or clear (201), otherwise skips
					// the offset byte.
					case 200:
						if ((sprite.flags & 2) == 0) {
							++scriptSeg;
						} else {
							scriptSeg += scriptData[scriptBase + scriptSeg];
						}
						break;
					case 201:
						if ((sprite.flags & 2) != 0) {
							++scriptSeg;
						} else {
							scriptSeg += scriptData[scriptBase + scriptSeg];
						}
						break;
					// 202 goes to the start of another script, 203 to a given position in it, both
					// relative to stateOffset.
					case 202:
						scriptBank = (byte) (scriptData[scriptBase + scriptSeg] + sprite.stateOffset);
						scriptSeg = 0;
						scriptBase = scriptOffsets[scriptBank];
						break;
					case 203:
						scriptBank = (byte) (scriptData[scriptBase + scriptSeg++] + sprite.stateOffset);
						scriptSeg = scriptData[scriptBase + scriptSeg];
						scriptBase = scriptOffsets[scriptBank];
						break;
					// Call: saves the current script, the position after the operand and the
					// timer, so 205 can return there.
					case 204:
						sprite.previousState = (byte) (scriptBank - sprite.stateOffset);
						scriptBank = (byte) (scriptData[scriptBase + scriptSeg++] + sprite.stateOffset);
						sprite.previousPos = (byte) (scriptSeg & 255);
						scriptSeg = 0;
						sprite.previousTimer = sprite.timer;
						scriptBase = scriptOffsets[scriptBank];
						break;
					case 205:
						scriptBank = (byte) (sprite.previousState + sprite.stateOffset);
						scriptSeg = sprite.previousPos;
						sprite.timer = sprite.previousTimer;
						scriptBase = scriptOffsets[scriptBank];
						break;
					case 206:
						scriptLoop = false;
						break;
					case 207:
						scriptArg = readShort();
						break;
					// Loads scriptArg with a random value between two 16-bit operands.
					case 208:
						scriptArg = (short) (MenuScreen.randomInt(readShort(), readShort()) & 0xffff);
						break;
					case 209:
						sprite.setTargetVelocityX(scriptArg);
						break;
					case 210:
						sprite.targetVelocityY = scriptArg;
						break;
					case 211:
						sprite.setVelocityX(scriptArg);
						break;
					case 212:
						sprite.velocityY = scriptArg;
						break;
					case 213:
						sprite.setTargetVelocityX(readShort());
						break;
					case 214:
						sprite.targetVelocityY = readShort();
						break;
					case 215:
						sprite.setVelocityX(readShort());
						break;
					case 216:
						sprite.velocityY = readShort();
						break;
					case 217:
						sprite.setVelocityX(0);
						sprite.setTargetVelocityX(0);
						sprite.velocityY = 0;
						sprite.targetVelocityY = 0;
						break;
					case 218:
						addScore(sprite, scriptData[scriptBase + scriptSeg++]);
						break;
					case 219:
						sprite.hitCount = scriptData[scriptBase + scriptSeg++];
						break;
					case 220:
						sprite.flashTimer = scriptData[scriptBase + scriptSeg++];
						break;
					case 221:
						addScore(sprite, sprite.points);
						break;
					case 222:
						sprite.offsetX = scriptData[scriptBase + scriptSeg++];
						break;
					case 223:
						sprite.offsetY = scriptData[scriptBase + scriptSeg++];
						break;
					case 224:
						sprite.hitLeft = scriptData[scriptBase + scriptSeg++];
						sprite.hitRight = scriptData[scriptBase + scriptSeg++];
						sprite.hitTop = scriptData[scriptBase + scriptSeg++];
						sprite.hitBottom = scriptData[scriptBase + scriptSeg++];
						break;
					case 225:
						sprite.altHitLeft = scriptData[scriptBase + scriptSeg++];
						sprite.altHitRight = scriptData[scriptBase + scriptSeg++];
						sprite.altHitTop = scriptData[scriptBase + scriptSeg++];
						sprite.altHitBottom = scriptData[scriptBase + scriptSeg++];
						break;
					case 226:
						sprite.active = false;
						break;
					case 227:
						sprite.active = true;
						break;
					case 228:
						sprite.hitState = scriptData[scriptBase + scriptSeg++];
						break;
					case 229:
						sprite.altBoxState = scriptData[scriptBase + scriptSeg++];
						break;
					case 230:
						sprite.flashing = true;
						break;
					// Sets the frame from the next byte and yields; 241 does the same with frames
					// from 256 up.
					case 231:
						vx = scriptData[scriptBase + scriptSeg++];
						sprite.setFrame(vx & 255);
						scriptLoop = false;
						break;
					case 232:
						sprite.flags ^= 1;
						break;
					case 233:
						flipX(sprite);
						break;
					// Leaves at once without saving the script position.
					case 234:
						sprite.onHit();
						return;
					case 235:
						sprite.flags &= -17;
						break;
					case 236:
						vx = scriptData[scriptBase + scriptSeg++] & 255;
						flagBits |= 1 << vx;
						break;
					case 237:
						vx = scriptData[scriptBase + scriptSeg++] & 255;
						flagBits &= ~(1 << vx);
						break;
					// Branches on bit n of the global flagBits: 238 jumps when the bit is set, 239
					// when it is clear.
					case 238:
						vx = scriptData[scriptBase + scriptSeg++] & 255;
						if ((flagBits & 1 << vx) == 0) {
							++scriptSeg;
						} else {
							scriptSeg += scriptData[scriptBase + scriptSeg];
						}
						break;
					case 239:
						vx = scriptData[scriptBase + scriptSeg++] & 255;
						if ((flagBits & 1 << vx) != 0) {
							++scriptSeg;
						} else {
							scriptSeg += scriptData[scriptBase + scriptSeg];
						}
						break;
					// Spawns a sprite at the player's place in world coordinates, using the scroll
					// in pixels plus playerX.
					case 240:
						Sprite.addToList(new Sprite(0, 44, (scrollX >> 8) + playerX + 261 - 44, playerY, 133632, 0, -1));
						break;
					case 241:
						sprite.setFrame(256 + (scriptData[scriptBase + scriptSeg++] & 255));
						scriptLoop = false;
						break;
					// Waits, re-running this opcode each frame, while the sprite is on screen.
					case 242:
						if (sprite.onScreen) {
							--scriptSeg;
							scriptLoop = false;
						}
						break;
					// Positions take scriptArg in pixels and shift it into the 8-bit fixed-point
					// world coordinates; 251 and 252 add it instead.
					case 243:
						sprite.worldX = scriptArg << 8;
						break;
					case 244:
						sprite.worldY = scriptArg << 8;
						break;
					// Sets bit 2 when randomInt(0, 255) is at most the operand, so larger operands
					// set it more often.
					case 245:
						if (MenuScreen.randomInt(0, 255) <= (scriptData[scriptBase + scriptSeg++] & 255)) {
							sprite.flags |= 2;
						} else {
							sprite.flags &= -3;
						}
						break;
					// Clears the facing bit, then ORs in the whole operand byte.
					case 246:
						sprite.flags &= -2;
						// Spawns a sprite at this one's position and links the two through parent.
						sprite.flags |= scriptData[scriptBase + scriptSeg++];
						break;
					case 247:
						vx = scriptData[scriptBase + scriptSeg++];
						child = Sprite.addToList(new Sprite(0, vx, 0, 0, sprite.initialDepth, 264, -1));
						child.worldX = sprite.worldX;
						child.worldY = sprite.worldY;
						child.parent = sprite;
						sprite.parent = child;
						break;
					// Unlinks this sprite and its parent; 249 also sends the parent to the script
					// named by the operand, or skips the operand when there is no parent.
					case 248:
						sprite.flags &= -257;
						sprite.parent.parent = null;
						sprite.parent = null;
						break;
					case 249:
						if (sprite.parent != null) {
							sprite.parent.flags &= -257;
							sprite.parent.statePos = 0;
							sprite.parent.spriteState = scriptData[scriptBase + scriptSeg++];
							sprite.parent.parent = null;
							sprite.parent = null;
						} else {
							++scriptSeg;
						}
						break;
					case 250:
						vx = scriptData[scriptBase + scriptSeg++];
						child = Sprite.addToList(new Sprite(0, vx, 0, 0, sprite.initialDepth, 8, -1));
						child.worldX = sprite.worldX;
						child.worldY = sprite.worldY;
						break;
					case 251:
						sprite.worldX += scriptArg << 8;
						break;
					case 252:
						sprite.worldY += scriptArg << 8;
						break;
					// Scripts can add time to the play clock.
					case 253:
						timeLeft += scriptData[scriptBase + scriptSeg++];
						break;
					case 254:
						--sprite.flashTimer;
						break;
					case 255:
						if (sprite.flashTimer == 0) {
							++scriptSeg;
						} else {
							scriptSeg += scriptData[scriptBase + scriptSeg];
						}
						break;
					default:
						System.out.println(new StringBuffer().append("Script: it's all gone wrong! ").append(scriptOp).append(" ").append(scriptSeg).append(" ").append(scriptBank).toString());
					}
				}

				if (!scriptLoop) {
					sprite.spriteState = (byte) (scriptBank - sprite.stateOffset);
					sprite.statePos = (byte) (scriptSeg & 255);
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Run by opcode 186 with the current script number; most branches reset the hit box of types 9
	 * and 10 to 0..26 by 0..20, set velocities, and choose the next script and position with
	 * setScriptPc. The return value is always true.
	 */
	private static boolean runAction(Sprite sprite, short action) {
		int choice;
		switch (action) {
		case 3:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			updateFacing(sprite);
			choice = MenuScreen.randomInt(0, 4);
			// A sprite no longer at its starting depth always takes choice 2.
			if (sprite.initialDepth != sprite.depth) {
				choice = 2;
			}

			if (sprite.parent != null) {
				updateFacing(sprite);
				setScriptPc(3, 4);
			} else if (choice == 0) {
				EffectPlayer.play(6);
				sprite.velocityX = 384;
				sprite.targetVelocityX = 384;
				sprite.velocityY = 1344;
				sprite.targetVelocityY = 1344;
				if ((sprite.flags & 1) != 0) {
					flipX(sprite);
				}

				sprite.hitState = -1;
				setScriptPc(5, 0);
			} else if (choice == 1) {
				sprite.velocityX = 288;
				sprite.targetVelocityX = 288;
				setScriptPc(6, 0);
			} else {
				updateFacing(sprite);
				setScriptPc(3, 4);
			}
			break;
		case 4:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			if (sprite.parent != null) {
				updateFacing(sprite);
				setScriptPc(3, 4);
			} else if (sprite.worldY >> 8 < 44) {
				setScriptPc(4, 10);
			} else if (MenuScreen.randomInt(0, 2) == 0) {
				sprite.velocityY = 0;
				sprite.targetVelocityY = 0;
				setScriptPc(10, 0);
			} else {
				faceLeft(sprite);
				sprite.velocityY = 0;
				sprite.targetVelocityY = 0;
				setScriptPc(10, 0);
			}
			break;
		case 5:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			if ((sprite.flags & 1) != 0) {
				sprite.velocityX = -192;
				sprite.targetVelocityX = -384;
			} else {
				sprite.velocityX = 192;
				sprite.targetVelocityX = 384;
			}

			setScriptPc(3, 4);
			break;
		case 6:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			flipX(sprite);
			setScriptPc(7, 0);
			break;
		case 7:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			MenuScreen.randomInt(0, 2);
			setScriptPc(8, 0);
			break;
		case 8:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			flipX(sprite);
			setScriptPc(9, 0);
			break;
		case 9:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			updateFacing(sprite);
			setScriptPc(3, 4);
			break;
		case 10:
			if (sprite.type == 9 || sprite.type == 10) {
				sprite.hitLeft = 0;
				sprite.hitRight = 26;
				sprite.hitTop = 0;
				sprite.hitBottom = 20;
			}

			sprite.targetVelocityY = 0;
			if ((sprite.flags & 1) != 0) {
				sprite.velocityX = -144;
				sprite.targetVelocityX = -144;
			} else {
				sprite.velocityX = 144;
				sprite.targetVelocityX = 144;
			}

			sprite.velocityY = 0;
			sprite.targetVelocityY = 0;
			setScriptPc(10, 0);
			break;
		case 11:
		case 12:
		default:
			break;
		case 13:
			sprite.velocityY = 0;
			sprite.targetVelocityY = 0;
			if (MenuScreen.randomInt(0, 4) == 0) {
				sprite.velocityX = 0;
				sprite.targetVelocityX = 0;
				setScriptPc(15, 0);
			} else {
				setScriptPc(13, 4);
			}
			break;
		// Falls until worldY in pixels reaches 44 for type 12 or 38 otherwise, then stops
		// vertically, picks a new horizontal move, and sets releaseReady so another carried sprite
		// can be released.
		case 14:
			int limit;
			if (sprite.type == 12) {
				limit = 44;
				sprite.frameIndex = 185;
			} else {
				limit = 38;
			}

			if (sprite.worldY >> 8 < limit) {
				setScriptPc(14, 0);
			} else {
				sprite.velocityY = 0;
				sprite.targetVelocityY = 0;
				choice = MenuScreen.randomInt(0, 2);
				if (sprite.type == 12) {
					setScriptPc(-1, 0);
				} else if (choice == 0) {
					sprite.velocityX = MenuScreen.randomInt(60, 150);
					sprite.targetVelocityX = MenuScreen.randomInt(60, 150);
					setScriptPc(13, 4);
				} else {
					faceLeft(sprite);
					sprite.velocityX = -MenuScreen.randomInt(135, 150);
					sprite.targetVelocityX = -MenuScreen.randomInt(135, 150);
					setScriptPc(13, 4);
				}

				releaseReady = true;
			}
			break;
		case 15:
			choice = MenuScreen.randomInt(0, 2);
			int speed = MenuScreen.randomInt(192, 240);
			sprite.velocityX = speed;
			sprite.targetVelocityX = speed;
			if (choice == 0) {
				faceLeft(sprite);
				flipX(sprite);
				setScriptPc(13, 4);
			} else {
				faceRight(sprite);
				setScriptPc(13, 4);
			}
			break;
		case 16:
			setScriptPc(16, 0);
		}

		return true;
	}

	/**
	 * Jumps to position seg of script op; unlike the script opcodes, stateOffset is not added.
	 */
	private static void setScriptPc(int op, int seg) {
		scriptBank = (byte) op;
		scriptSeg = (short) seg;
		scriptBase = scriptOffsets[scriptBank];
	}

	/**
	 * Bit 0 of flags is facing: 0 right, 1 left.
	 */
	private static void faceRight(Sprite sprite) {
		sprite.flags &= -2;
		sprite.flags |= 0;
	}

	private static void faceLeft(Sprite sprite) {
		sprite.flags &= -2;
		sprite.flags |= 1;
	}

	/**
	 * Faces right when both the current and target horizontal velocities are non-negative, left
	 * otherwise.
	 */
	private static void updateFacing(Sprite sprite) {
		if (sprite.velocityX >= 0 && sprite.targetVelocityX >= 0) {
			if ((sprite.flags & 1) != 0) {
				faceRight(sprite);
			}
		} else if ((sprite.flags & 1) != 1) {
			faceLeft(sprite);
		}
	}

	/**
	 * Clears bit 16 and faces the sprite along its motion; for sprites with depth 133631 it also
	 * sets horizontal speed x in the facing direction and selects script 3, which callers then
	 * restart at position 4.
	 */
	private static void moveActor(Sprite sprite, int x, int y) {
		updateFacing(sprite);
		if (sprite.initialDepth == 133631) {
			scriptBank = 3;
			if ((sprite.flags & 1) != 0) {
				sprite.velocityX = -x;
				sprite.targetVelocityX = -x;
			} else {
				sprite.velocityX = x;
				sprite.targetVelocityX = x;
			}
		}

		sprite.flags &= -17;
		updateFacing(sprite);
	}

	private static void flipX(Sprite sprite) {
		sprite.velocityX = -sprite.velocityX;
		sprite.targetVelocityX = -sprite.targetVelocityX;
	}

	private static void flipVelocity(Sprite sprite) {
		sprite.velocityY = -sprite.velocityY;
		sprite.targetVelocityY = -sprite.targetVelocityY;
	}

	/**
	 * Adds the points and spawns a score popup one depth above the sprite, centred on its current
	 * box (the alternate one in altBoxState) and 20 pixels above the box's middle.
	 */
	private static void addScore(Sprite sprite, byte value) {
		sprite.points = value;
		score += value;
		GameCanvas.panelPending = true;
		GameCanvas.overlayPending = true;
		int baseX;
		int baseY;
		if (sprite.spriteState == sprite.altBoxState) {
			baseX = (sprite.altHitRight + sprite.altHitLeft >> 1) + (numberWidth(sprite.points, 173) >> 1);
			baseY = (sprite.altHitBottom + sprite.altHitTop >> 1) - 20;
		} else {
			baseX = (sprite.hitRight + sprite.hitLeft >> 1) + (numberWidth(sprite.points, 173) >> 1);
			baseY = (sprite.hitBottom + sprite.hitTop >> 1) - 20;
		}

		int popX = baseX + (sprite.worldX >> 8);
		int popY = baseY + (sprite.worldY >> 8);
		Sprite pop = Sprite.addToList(new Sprite(0, 0, popX, popY, sprite.initialDepth + 1, 32, -1));
		pop.points = sprite.points;
	}

	/**
	 * Reads two bytes big-endian: 1 then 128 gives 384.
	 */
	private static short readShort() {
		scriptHi = scriptData[scriptBase + scriptSeg++];
		scriptLo = scriptData[scriptBase + scriptSeg++];
		return (short) ((scriptHi & 255) << 8 | scriptLo & 255);
	}

	/**
	 * Adds inactive sprites whose boxes come from the three tables, 8 shorts per sprite, each
	 * group at its own depth.
	 */
	private static void spawnSprites() {
		int i;
		Sprite sprite;
		for (i = 0; i < spriteDataA.length; i += 8) {
			sprite = Sprite.addToList(new Sprite(-1, -1, 0, 0, 133631, 2176, 0));
			sprite.active = false;
			sprite.hitLeft = spriteDataA[i];
			sprite.hitTop = spriteDataA[i + 1];
			sprite.hitRight = spriteDataA[i + 2];
			sprite.hitBottom = spriteDataA[i + 3];
			sprite.altHitLeft = spriteDataA[i + 4];
			sprite.altHitTop = spriteDataA[i + 5];
			sprite.altHitRight = spriteDataA[i + 6];
			sprite.altHitBottom = spriteDataA[i + 7];
		}

		for (i = 0; i < spriteDataB.length; i += 8) {
			sprite = Sprite.addToList(new Sprite(-1, -1, 0, 0, 100223, 2176, 0));
			sprite.active = false;
			sprite.hitLeft = spriteDataB[i];
			sprite.hitTop = spriteDataB[i + 1];
			sprite.hitRight = spriteDataB[i + 2];
			sprite.hitBottom = spriteDataB[i + 3];
			sprite.altHitLeft = spriteDataB[i + 4];
			sprite.altHitTop = spriteDataB[i + 5];
			sprite.altHitRight = spriteDataB[i + 6];
			sprite.altHitBottom = spriteDataB[i + 7];
		}

		for (i = 0; i < spriteDataC.length; i += 8) {
			sprite = Sprite.addToList(new Sprite(-1, -1, 0, 0, 75167, 2176, 0));
			sprite.active = false;
			sprite.hitLeft = spriteDataC[i];
			sprite.hitTop = spriteDataC[i + 1];
			sprite.hitRight = spriteDataC[i + 2];
			sprite.hitBottom = spriteDataC[i + 3];
			sprite.altHitLeft = spriteDataC[i + 4];
			sprite.altHitTop = spriteDataC[i + 5];
			sprite.altHitRight = spriteDataC[i + 6];
			sprite.altHitBottom = spriteDataC[i + 7];
		}

	}
}

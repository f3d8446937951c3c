/*
 * Runs the game's screens one frame at a time. paint calls renderFrame, which turns the keysState
 * word into this frame's pressed and held keys, then dispatches on sceneMode to the logo, loading,
 * story, play, menu, save-slot, daily-reward or gate screen, and afterwards updates layouts,
 * results, tips and the purchase flow. Nearly all state is static, so the camera, dialog, script
 * and UI helpers read and write the same fields declared here. Screens change by setting
 * sceneMode, through switchMode when a back action must find the screen left behind. Long tasks
 * such as stage loading, the intro and the result display are counters or phases that advance by
 * one small step per call.
 */
package game;

import android.RXZS_MM.Demo;
import android.game.activity.GameActivity;
import android.game.view.Graphics;
import android.game.view.ImageData;
import android.game.storage.SaveData;

import app.effects.ResourceLoader;
import app.effects.BitmapFont;
import app.effects.RandomSource;
import app.effects.ScreenEffects;
import app.effects.SoundPlayer;
import app.effects.TextPager;
import app.effects.TileMap;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

public class GameView
extends BaseScreen {
    static boolean levelCleared;
    /**
     * Stage-loading progress. runLoading's phase 2 raises it by 4 per frame and runInitialLoad by
     * 5, and both pick the step to run from its value; drawLoadingBar shows its timer only while
     * this value, scaled to image 78's width, lies between 1 px and that width.
     */
    public static int loadProgress;
    static boolean introDone;
    static PurchaseFlow purchaseFlow;
    /**
     * Day, month (1-12) and year of the last claimed daily reward, stored by drawSlots from
     * calendar once today's slot is done; a rewardDay of 0 means no streak is running.
     */
    static int rewardDay;
    static int rewardMonth;
    static int rewardYear;
    /**
     * Today's slot in the row of five reward slots; checkDailyReward moves it on by one for a
     * consecutive day and goes straight to the menu once it is 4 or more.
     */
    static int currentDayIndex;
    /**
     * Vertical offset and speed of the falling reward panel: resetSlots puts it at -401 moving 30,
     * and drawSlots adds 2 to the speed each frame until the offset reaches 20.
     */
    static int bounceY;
    static int bounceVelocity;
    public static Calendar calendar;
    public static int currentYear;
    public static int currentMonth;
    public static int currentDay;
    /**
     * Scale of the grade stamp in tenths: showResults starts it at 30 (3.0x) and drawResults takes
     * one off per frame down to 10 (1.0x).
     */
    public static int stampScale;
    public static SoundPlayer musicPlayer;
    static game.SoundPlayer soundEffectPlayer;
    static SpriteCamera sceneRenderer;
    static UiManager uiTable;
    static VectorRegistry vectorRegistry;
    static Vector imageCache;
    static ScriptRunner scriptRunner;
    static DialogScreen uiController;
    public static ImageData checkImage;
    static ImageData[] actorImages;
    static ImageData smallDigitImage;
    static ImageData scrollImage;
    static ImageData splashImage;
    static ImageData decorImage;
    static ImageData shadowImage;
    /**
     * Step of the save-slot screen: 0 is the list, 1 and 5 the option menus, 2 to 4 and 6 to 7 the
     * confirmation dialogs; runSaveSlots switches on it.
     */
    static int saveSlotState;
    /**
     * Distinct actor image ids of the current stage in ascending order, rebuilt by
     * buildActorImageIds and loaded slice by slice by loadActorBatch.
     */
    static int[] actorImageIds;
    static ImageData[] digitImages = new ImageData[5];
    static ImageData[] countDigitImages = new ImageData[1];
    static ImageData[] flashImages = new ImageData[2];
    /**
     * Filter for the masked key helpers: zero or a negative value lets all keys through, a
     * positive value admits only keys that overlap it (see isMasked).
     */
    static int keyMask = 0;
    static boolean pendingReset = false;
    /**
     * Which sequence runStory plays: 1 the gift screen, 2 the intro, 3 the tutorial; resetStory
     * puts it back to 0, for which runStory plays nothing.
     */
    static int storyMode = 0;
    /**
     * step and fadeCounter are the step and frame counters of the story sequences, shared by
     * runIntro, runTutorial and runGiftScreen and cleared by resetStory.
     */
    static int step = 0;
    static int fadeCounter = 0;
    /**
     * Vertical offset of the intro's picture while it slides, in px; runIntro raises it by 2 per
     * frame and resetStory clears it.
     */
    static int scrollOffset = 0;
    /**
     * Highlighted row of the save-slot list, 0 to 2, wrapping at both ends.
     */
    static int selectedIndex = 0;
    /**
     * Per-day flags of the five reward slots; drawSlots reads both arrays, and resetSlots clears
     * them when a new streak starts, leaving only slot 0 unlocked.
     */
    static boolean[] slotUnlocked = new boolean[5];
    static boolean[] slotDone = new boolean[5];
    /**
     * Set by checkDailyReward when a new streak's panel is shown; with rewardDay it decides
     * whether the next day continues the streak.
     */
    static boolean dayRewarded = false;
    static int[] colors = new int[]{0xFF0000, 65535, 0xFF00FF, 0xFFFF00};
    static int colorIndex = 0;
    static int panelHeight = 40;
    static boolean highlightOn = false;
    /**
     * Actors the player holds, as Slot entries carrying actor indices, at most maxItems of them;
     * each listed actor's slotIndex mirrors its position here.
     */
    static Vector items = new Vector<>(1, 1);
    static int maxItems = 4;
    /**
     * Current row of the result animation, 0 to 5; showResults resets it.
     */
    public static int animPhase = 0;
    /**
     * Set once the stamp's shake has started, so drawResults starts it only once per result
     * screen.
     */
    public static boolean effectPlayed = false;
    /**
     * Frames drawDialog counts before a tip's text appears; the one counter serves every tip.
     */
    public static int dialogDelay = 0;
    // Key bits: up 0x404, down 0x900, left 0x1010, right 0x2040, fire 0x4020, key 9 0x200,
    // key 7 0x80, key 0 0x1, left soft key 0x8000, right soft key 0x10000. The activity sets
    // keysState; renderFrame derives keysPressed and keysHeld from it once a frame.
    public static int keysState;
    /**
     * Both set by renderFrame: keysHeld is this frame's key word, keysPressed the bits of it that
     * were not held in the frame before.
     */
    static int keysHeld;
    static int keysPressed;
    /**
     * Counted down by one per frame in updateInputState; resetInput loads it with its blockFrames
     * argument.
     */
    static int pressTimer;
    /**
     * Nonzero while a touch's key bits are pending; updateInputState drops it once keysState is
     * empty.
     */
    static int touchFlag;
    static int tapFlag;
    /**
     * While set, the masked direction and fire helpers report nothing and the exit dialog cannot
     * open; renderFrame still updates layouts during stage loading or once victory or defeat
     * shows.
     */
    static boolean inputLocked;
    /**
     * Set when the player confirms a text page; the story steps wait for it and clear it before
     * the next page.
     */
    static boolean textConfirmed;
    static boolean dialogAdvance;
    /**
     * The screen renderFrame runs each frame. prevSceneMode is what back actions return to;
     * switchMode and openSaveSlots set it, direct writes to sceneMode leave it unchanged.
     */
    static int sceneMode;
    static int prevSceneMode;
    static int subMode;
    static int introTimer;
    static int menuIndex;
    /**
     * Set by onPause while a screen is running; renderFrame then draws only the paused message.
     */
    static boolean suspended;
    static boolean pendingLoad;
    /**
     * While open, renderFrame runs no screen handler, and the tips drawn through drawDialog stay
     * hidden.
     */
    static boolean exitDialogOpen;
    static boolean gamePaused;
    static boolean splashPending;
    static boolean popupOpen;
    static boolean gateEventPending;
    static boolean hintVisible;
    /**
     * The actor whose gate reward is pending, or -1; runMainLoop opens the GateReward layout once
     * for it and then clears it.
     */
    static int rewardActor;
    /**
     * Current stage: resetGame sets 101, openMainUI 701, and a gate's first stage is
     * (gate+1)*100+1; at 701 the hero is refilled during loading and the home layout is added.
     */
    static int stageId;
    static boolean bossActive;
    static boolean controlsEnabled;
    static int targetIndex;
    static boolean hudVisible;
    // Sound on or off, the answer of the sound prompt.
    public static boolean soundEnabled;
    /**
     * Skills 2 and 3 running block the exit dialog in toggleExit.
     */
    static boolean[] skillRunning = new boolean[4];
    /**
     * drawLevelTip shows this index plus one.
     */
    static int levelIndex;
    static boolean gateLocked;
    static boolean levelTipShown;
    static boolean costTipShown;
    static boolean saleItemAvailable;
    static boolean resultShown;
    static boolean victoryShown;
    static boolean defeatShown;
    static int waveIndex;
    static int waveTimer;
    static int roundCounter;
    static int tutorialStep;
    static int tutorialStart;
    static Object pendingDialog;
    // The world: actors, the one the player controls, the spawn records of the stage and the
    // world camera.
    static Actor[] actors;
    static int activeActor;
    static SpriteSet[] animations;
    static short[] spawnList;
    // A scene record is 11 shorts, read by Actor.init.
    static int spawnStride = 11;
    static int cameraX;
    static int cameraY;
    // GameView2's 640x384 buffer; the game draws here.
    static Graphics graphics;
    static boolean actorImagesLoaded;
    static boolean loadStarted;
    /**
     * Start, in milliseconds, of the current second of the loading timer; drawLoadingBar moves it
     * forward each whole second.
     */
    static long loadStartTime;
    static long loadEndTime;
    // The logical screen and its origin, which a screen shake moves; GameView2 copies the view
    // offsets (scale in tenths) and viewFlag into its zoom.
    static int screenWidth;
    static int screenHeight;
    public static int screenOffsetX;
    public static int screenOffsetY;
    static int viewOffsetX;
    static int viewOffsetY;
    static boolean viewFlag;
    // SpriteCamera's pool, spawn slots, scroll limits, camera follow and quake.
    static int spriteCount;
    static int[] dataOffsets;
    static int[][] spriteBounds;
    static Actor[] pool;
    static short[] slotIds;
    static boolean[] slotUsed;
    static int followSlot;
    static int minX;
    static int maxX;
    static int minY;
    static int maxY;
    static int lastCamX;
    static int lastCamY;
    static boolean moved;
    static boolean forceFollow;
    static int shakeXTicks;
    static int shakeYTicks;
    static int shakeAmount;
    static int pendingMode;
    static int modeTimer;
    static int menuState;
    static int lastSlot;
    // DialogScreen's item list, screen shake and images.
    static short[] itemList;
    static int shakeXCount;
    static int shakeYCount;
    static int screenShakeAmount;
    static ImageData arrowImage;
    static ImageData portraitImage;
    static boolean debugHidden;
    static boolean onlineLayout;
    static int cursorX;
    static int cursorY;
    static boolean cursorOnScreen;
    // The story script (rows of at least 8 ints) and what the script, the actors and the hero's
    // tutorial set.
    static int[][] script;
    static int scriptPos;
    // The player's special move, -1 while none runs.
    static int specialEffect = -1;
    // The shots the type-11 shooters fire in one volley.
    static int volleyCount = 3;
    // The depth band in px: the hero's hits land within it, an enemy's within half of it.
    static int laneHeight = 40;
    static int bossId;
    static int fragmentIndex;
    static int entryId;
    static int lastChoice;
    static int dialogNextState;
    static int layout;
    static int mapOffsetX;
    static int mapOffsetY;
    static int currentGroup;
    static boolean[] attackModes = new boolean[4];
    static boolean[] pending = new boolean[2];
    static boolean scriptRunning;
    static boolean scriptSuspended;
    // Enemies act; a grab switches them off.
    static boolean aiEnabled = true;
    static boolean uiBlocking;
    static boolean cutsceneActive;
    static boolean cutscenePlaying;
    static boolean levelEnding;
    static boolean introShown;
    static boolean transitionPending;
    static boolean doorPrompted;
    static boolean screenChanged;
    static boolean showFragment;
    static boolean resetTabs;
    static boolean forceBuy;
    static boolean requestExit;
    static boolean storyMoveLock;
    static boolean storyTeachSeen;
    static boolean shopTeachSeen;
    static boolean autoPlay;
    static boolean specialMode;
    static boolean storyTriggered;
    static boolean heroChanged;
    static boolean statusDirty;
    // The enemy that engages the player (-1: none); the others keep their distance meanwhile.
    static int engagedActor = -1;
    // TouchPad's and ActorState's menu and reward state.
    static boolean inMenu;
    static boolean subMenuOpen;
    static boolean menuPopupOpen;
    static boolean menuLocked;
    static boolean rewardShown;
    static boolean pendingAction;
    static boolean offsetPending;
    static boolean scrolling;
    static boolean timeUp;
    static boolean itemReady;
    static boolean weaponReady;
    static boolean partyFull;
    static int unlockedRoom;
    static int currentMusic;
    static int lastMusic;
    // PurchaseFlow's state.
    static boolean shopMode;
    static boolean purchasing;
    static boolean dialogVisible;
    static int saveSlot;
    boolean gameActive;
    /**
     * Sub-screen layer drawn by drawSubScreen and updated by updateSubScreen; both switches must
     * know the same codes.
     */
    int subType;
    int subIndex;
    int subCounter;
    String message;
    String[] messages;
    int loadSeconds;
    int loadTicks;
    /**
     * Option page runOptions shows: 2 the sound switch, 3 and 4 the two scroll texts; other values
     * draw nothing but still honour the back key.
     */
    public byte optionPage;
    private ImageData logoSplashImage;
    private ImageData logoCompanyImage;
    long fps;
    /**
     * runLoading's phase: 0 releases, 1 waits for the fade, 2 loads step by step, 3 sets the stage
     * up, 4 fades in and starts play.
     */
    static int loadPhase;
    Runtime runtime = Runtime.getRuntime();
    /**
     * Index of the loading tip in loadingAbouts, moved on by nextTip at every stage load.
     */
    int tipIndex = 0;
    /**
     * Makes runLoading read /gate.bin only on the first stage load of this view.
     */
    boolean gateFileRead = false;
    /**
     * Chosen by openSaveSlots: true offers load, delete and new game, false offers save.
     */
    boolean forLoading = false;
    int popupTimer = 0;
    int popupCount = 0;
    int shakeOffset = -5;
    int lastKey = 0;
    byte tickFlag = 0;
    /**
     * Each row counts up by one modulo 9, starting at 1, 8, 7 and 2 respectively.
     */
    byte[][] trackTable;
    /**
     * Frame counter of the save-slot backdrop, cycling 0 to 15; the picture frame is half of it.
     */
    int frameIndex;

    /**
     * Leaves whatever screen was up for the main menu: layouts and actor images are released
     * first, then the menu layout loads and its sound mark is set from soundEnabled. On stage 101,
     * the value resetGame leaves, nothing is saved to slot 0.
     */
    public static void openGameMenu() {
        GameView.releaseResources();
        UiManager.ensureUiLoaded("GameMenu");
        GameView.showSoundMark();
        introTimer = 0;
        menuIndex = 1;
        uiController.playSound(1);
        if (stageId != 101) {
            GameData.save(0);
        }
        popupOpen = false;
        // Mode 5's handler draws nothing; switchMode keeps the screen being left in prevSceneMode.
        GameView.switchMode(5);
        hintVisible = false;
    }

    // The main menu's sound mark follows the setting: UI76 with sound on, UI77 with it off.
    public static void showSoundMark() {
        // Without the menu layout loaded, neither element is looked up.
        if (UiManager.hasUi("GameMenu")) {
            UiManager.findElement("UI76").setVisible(soundEnabled);
            UiManager.findElement("UI77").setVisible(!soundEnabled);
        }
    }

    /**
     * justPressed selects keysPressed (went down this frame) or keysHeld (down now). The result
     * is false while the dialog is busy, input is locked or keyMask masks these keys. The other
     * direction helpers below follow the same rules with their own masks.
     */
    static boolean isFirePressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 16416 is 0x4020, the same bits isFireKey tests. Unlike that helper, this check
        // honours busy, inputLocked and keyMask and can play a click.
        return GameView.handleKeys(keys, 16416);
    }

    static boolean isDownPressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 2304 is 0x900, the mask isDownKey tests.
        return GameView.handleKeys(keys, 2304);
    }

    static boolean isKey9Pressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 512 is 0x200, the mask isKey9 tests.
        return GameView.handleKeys(keys, 512);
    }

    static boolean isUpPressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 1028 is 0x404, the mask isUpKey tests.
        return GameView.handleKeys(keys, 1028);
    }

    static boolean isLeftPressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 4112 is 0x1010, the mask isLeftKey tests.
        return GameView.handleKeys(keys, 4112);
    }

    static boolean isRightPressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 8256 is 0x2040, the mask isRightKey tests.
        return GameView.handleKeys(keys, 8256);
    }

    static boolean isKey7Pressed(boolean justPressed) {
        if (uiController.dialogActive || inputLocked) {
            return false;
        }
        int keys = justPressed ? keysPressed : keysHeld;
        if (GameView.isMasked(keys)) {
            return false;
        }
        // 128 is 0x80, the mask isKey7 tests.
        return GameView.handleKeys(keys, 128);
    }

    static boolean isMasked(int keys) {
        // A positive keyMask limits input to keys whose bits overlap it; zero or a negative
        // value turns masking off. Once handleKeys stores 0x100000, none of the key masks used in
        // this class contain that bit, so every masked query returns false until setKeyMask is
        // called again.
        return keyMask > 0 && (keyMask & keys) == 0;
    }

    /**
     * Reports whether keys overlap mask. Example: with keyMask 0x4020, a fire press matches,
     * keyMask becomes 0x100000, and the next isFirePressed call is refused by isMasked until
     * setKeyMask runs again.
     */
    private static boolean handleKeys(int keys, int mask) {
        boolean matched = false;
        if ((keys & mask) != 0) {
            if (keyMask > 0) {
                GameView.setKeyMask(0x100000);
            }
            // In these menu-like modes an accepted key also plays sound 5.
            if (sceneMode == 5 || sceneMode == 8 || sceneMode == 9 || sceneMode == 11 || sceneMode == 14 || sceneMode == 17 || sceneMode == 18 || sceneMode == 20 || sceneMode == 21) {
                uiController.playSound(5);
            }
            matched = true;
        }
        return matched;
    }

    /**
     * Edges are inclusive: a rect at x 10 with width 20 accepts touchX 10 through 30.
     */
    static boolean isTouchInRect(int x, int y, int width, int height) {
        return GameView2.touchX >= x && GameView2.touchY >= y && GameView2.touchX <= x + width && GameView2.touchY <= y + height;
    }

    /**
     * Drops every UI layout, the stage's actor images, the tile map and the camera's sprites, then
     * asks for a collection; openGameMenu, showSplash and runLoading's phase 0 run it before the
     * next screen loads.
     */
    public static void releaseResources() {
        UiManager.clearAll();
        GameView.releaseActorImages();
        TileMap.release();
        sceneRenderer.clearSprites();
        System.gc();
    }

    /**
     * Prepares the reward panel: it starts above the screen at -401 with a downward speed of 30,
     * today's slot unlocks, and when no streak runs every slot is cleared and only the first is
     * unlocked.
     */
    public static void resetSlots() {
        bounceY = -401;
        bounceVelocity = 30;
        RandomSource.lastTimeMillis = 0;
        int slot = currentDayIndex;
        // The loop covers currentDayIndex alone, so only today's slot unlocks here.
        while (slot < currentDayIndex + 1) {
            slotUnlocked[slot] = true;
            ++slot;
        }
        if (rewardDay == 0 && !dayRewarded) {
            slot = 0;
            while (slot < slotDone.length) {
                slotDone[slot] = false;
                if (slot == 0) {
                    slotUnlocked[0] = true;
                } else {
                    slotUnlocked[slot] = false;
                }
                ++slot;
            }
        }
    }

    // Daily login reward: continues, restarts or finishes the streak depending on the last claimed day.
    public static void checkDailyReward() {
        Date date = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // MONTH is zero based, hence the +1.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Index 4 is the fifth and last slot, so the streak is complete and the menu opens without
        // a reward panel.
        if (currentDayIndex >= 4) {
            GameView.openGameMenu();
        } else {
            // Example: a claim on the 10th with dayRewarded set and today the 11th give a
            // difference of 1, so the day index moves on; as its slot is not done yet, the panel
            // opens below.
            if (GameView.dayInClaimMonth() - rewardDay == 1 && rewardDay != 0 && dayRewarded) {
                ++currentDayIndex;
            } else if (rewardDay != 0 && (GameView.dayInClaimMonth() - rewardDay < 0 || GameView.dayInClaimMonth() - rewardDay > 1)) {
                rewardDay = 0;
                dayRewarded = false;
                currentDayIndex = 0;
                GameView.resetSlots();
                UiManager.ensureUiLoaded("GameReward");
                GameView.switchMode(22);
            }
            // A fresh streak: the panel opens for day 0, and dayRewarded records that it has been
            // shown.
            if (rewardDay == 0 && !dayRewarded) {
                GameView.resetSlots();
                dayRewarded = true;
                UiManager.ensureUiLoaded("GameReward");
                GameView.switchMode(22);
            } else if (GameView.dayInClaimMonth() - rewardDay == 0 || GameView.dayInClaimMonth() - rewardDay == 1) {
                if (slotDone[currentDayIndex]) {
                    GameView.openGameMenu();
                } else {
                    GameView.resetSlots();
                    UiManager.ensureUiLoaded("GameReward");
                    GameView.switchMode(22);
                }
            }
        }
    }

    // Shifts the current day by the length of the reward month when the month has rolled over;
    // any other month or year puts it two days after the claim.
    public static int dayInClaimMonth() {
        // Worked example: a claim on 31 January and today 1 February give a month difference of 1
        // and 1 - 31 < 0, so 31 is added. The result, 32, gives a difference of 1, which counts as
        // a consecutive day. The new value is written into the static currentDay, so later calls
        // in the same check see 32 and add nothing more, because the month and year are now the
        // claim's. The months count across a year's end: 31 December to 1 January is one month.
        int months = (currentYear - rewardYear) * 12 + currentMonth - rewardMonth;
        if (months == 1 && currentDay - rewardDay < 0) {
            currentYear = rewardYear;
            currentMonth = rewardMonth;
            // The number added is the length of the claim's month, so today's date continues that
            // month's numbering past its end: 1 February after a January claim becomes day 32.
            switch (rewardMonth) {
                case 1: 
                case 3: 
                case 5: 
                case 7: 
                case 8: 
                case 10: 
                case 12: {
                    currentDay += 31;
                    break;
                }
                case 4: 
                case 6: 
                case 9: 
                case 11: {
                    currentDay += 30;
                    break;
                }
                default: {
                    if (rewardYear % 4 != 0 && rewardYear % 100 != 0) {
                        currentDay += 28;
                        break;
                    }
                    currentDay += 29;
                }
            }
        } else if (months != 0) {
            // Any other month or year lies two days or more from the claim, so a year-old claim
            // does not count as today's.
            currentDay = rewardDay + 2;
        }
        return currentDay;
    }

    /**
     * Draws the five reward slots on the falling panel each frame, with a mark (image 38) over
     * each done slot and image 61 over today's slot, then moves the panel and, once today's slot
     * is done, records the claim and returns to the menu.
     */
    public static void drawSlots() {
        // Five x,y pairs, one per slot, read as slotPositions[slot*2] and slotPositions[slot*2+1].
        // slotUnlocked and slotDone must keep five entries to match.
        int[] slotPositions = new int[]{88, 87, 178, 87, 268, 87, 359, 87, 449, 87};
        // The panel falls onto a cleared screen, so no earlier frame or fall position shows.
        ScreenEffects.fillScreen(graphics, 0);
        int slot = 0;
        while (slot < slotUnlocked.length) {
            if (!slotDone[slot]) {
                // Slot pictures are images 33 to 37, one per slot.
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[slot + 33], slotPositions[slot * 2], slotPositions[slot * 2 + 1] + bounceY);
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[61], slotPositions[currentDayIndex * 2], slotPositions[currentDayIndex * 2 + 1] + bounceY);
            } else {
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[slot + 33], slotPositions[slot * 2], slotPositions[slot * 2 + 1] + bounceY);
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[61], slotPositions[currentDayIndex * 2], slotPositions[currentDayIndex * 2 + 1] + bounceY);
                // Centering: for a slot image 100 px wide and a mark 60 px wide, the mark sits
                // (100 - 60) >> 1 = 20 px in, and likewise vertically.
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[38], slotPositions[slot * 2] + (UiManager.uiImages[slot + 33].getWidth() - UiManager.uiImages[38].getWidth() >> 1), slotPositions[slot * 2 + 1] + (UiManager.uiImages[slot + 33].getHeight() - UiManager.uiImages[38].getHeight() >> 1) + bounceY);
            }
            ++slot;
        }
        // From -401 with speed 30 the offsets run -369, -335, and so on up to 9 and then 61:
        // eleven frames, after which the speed is zeroed and the panel rests at 61.
        if (bounceY < 20) {
            bounceVelocity += 2;
            bounceY += bounceVelocity;
        } else {
            bounceVelocity = 0;
        }
        // The claim waits until hasTimedOut(1000) reports its interval has passed, and never
        // happens while the game is paused.
        if (slotDone[currentDayIndex] && !gamePaused && RandomSource.hasTimedOut(1000)) {
            // Today's date becomes the claim date that the next checkDailyReward compares against;
            // the month is stored 1-based, like currentMonth.
            rewardDay = calendar.get(Calendar.DAY_OF_MONTH);
            rewardMonth = calendar.get(Calendar.MONTH) + 1;
            rewardYear = calendar.get(Calendar.YEAR);
            GameData.saveReward(0);
            GameView.openGameMenu();
        }
    }

    /**
     * Draws image 56 over each locked gate in a 3-column grid, columns 184 px and rows 118 px
     * apart from (67, 100); gate 4, for example, lands at (251, 218). pressGate maps taps in mode
     * 23 onto the same grid.
     */
    public static void drawLocks() {
        // The door menu's gates and controls come with its layout, GameDoorMenu.
        ScreenEffects.fillScreen(graphics, 0);
        int gate = 0;
        while (gate < GameData.gateUnlocked.length) {
            if (!GameData.gateUnlocked[gate]) {
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[56], gate % 3 * 184 + 67, gate / 3 * 118 + 100);
            }
            ++gate;
        }
    }

    public static void clearItems() {
        items.removeAllElements();
    }

    public static int itemCount() {
        return items.size();
    }

    public static boolean isItemsFull() {
        if (GameView.itemCount() >= maxItems) {
            return true;
        }
        return false;
    }

    /**
     * Adds an actor of type 3, 4, 15 or 18 unless it is in state 30 or the list is full; its
     * slotIndex is set first to itemCount(), the index the new entry is about to take.
     */
    public static void tryAddItem(int actorIndex) {
        if (!GameView.isItemsFull()) {
            Actor actor = actors[actorIndex];
            if (actor.type == 3 && actor.state != 30 || actor.type == 4 && actor.state != 30 || actor.type == 15 && actor.state != 30 || actor.type == 18 && actor.state != 30) {
                actor.slotIndex = GameView.itemCount();
                GameView.addItem(actorIndex);
            }
        }
    }

    /**
     * Appends without any check; Demo.game must be non-null, or requireNonNull throws
     * NullPointerException.
     */
    public static void addItem(int actorIndex) {
        Slot slot = new Slot(Objects.requireNonNull(Demo.game), actorIndex);
        items.addElement(slot);
    }

    /**
     * The removed actor's slotIndex becomes -1 before its entry goes, then the rest are
     * renumbered. Example: items hold actors 7, 3 and 9; removing index 1 sets actor 3 to -1 and
     * moves actor 9 from 2 to 1.
     */
    public static void removeItem(int index) {
        actors[GameView.getItemIndex(index)].slotIndex = -1;
        items.removeElementAt(index);
        int i = 0;
        while (i < GameView.itemCount()) {
            actors[GameView.getItemIndex(i)].slotIndex = i;
            ++i;
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when index is not below itemCount().
     */
    public static int getItemIndex(int index) {
        Slot slot = (Slot)items.elementAt(index);
        return slot.value;
    }

    private void updateInputState() {
        if (pressTimer > 0) {
            --pressTimer;
        }
        // A touch this frame clears the keys this frame has seen, so a tap is seen for one frame
        // only; a control's keys that land during the frame (UiElement.act runs on the touch
        // thread) stay, with the touch flag, for the next one. The pointer is reset every frame.
        if (touchFlag != 0) {
            keysState &= ~keysHeld;
        }
        // touchFlag survives only while key bits remain in keysState.
        touchFlag = keysState != 0 ? touchFlag : 0;
        GameView2.touchX = 0;
        GameView2.touchY = 0;
    }

    private static void releaseActorImages() {
        if (actorImagesLoaded) {
            // spawnList holds spawnStride shorts per entry, and the first short is the animation
            // index. Each entry's animation images leave the ImageCache before the list is
            // dropped.
            int count = spawnList.length / spawnStride;
            int i = 0;
            while (i < count) {
                GameView.releaseAnimation(animations[spawnList[spawnStride * i]]);
                ++i;
            }
            spawnList = null;
            ImageCache.cleanup();
            actorImagesLoaded = false;
        }
    }

    private void drawCredits() {
        uiController.drawCredits(graphics);
    }

    /**
     * Mode 21: info keys are handled first; while messages run they take the frame, otherwise the
     * pending script runs and the entry panel draws.
     */
    private void runEntryList() {
        uiController.handleInfoKeys();
        if (uiController.messageActive) {
            uiController.updateMessages();
        } else {
            scriptRunner.runPendingScript();
            uiController.drawEntryPanel();
        }
    }

    /**
     * Mode 20: map, sprites, two backgrounds from UI set 12 (frames 100 and 9) and a six-row
     * button list, then scrolling by up and down and selection by confirm.
     */
    private void drawCityMenu() {
        TileMap.drawMap(cameraX, cameraY, graphics);
        sceneRenderer.render();
        uiController.drawUiCentered(0, 0, 12, 100);
        uiController.drawUiCentered(200, 32, 12, 9);
        uiController.drawButtonList(graphics, ResourceTables.menuItems, new int[][]{{0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF}, new int[6]}, 232, 122, 166, 164, 7, 122, 8, 122);
        if (GameView.isUpPressed(true)) {
            uiController.requestScrollUp();
        }
        if (GameView.isDownPressed(true)) {
            uiController.requestScrollDown();
        }
        // 49184 is fire (0x4020) plus the left soft key (0x8000); 65536 is the right soft key.
        if (GameView.isKeyDown(49184)) {
            // Menu rows 0..5 open purchase offers 3, 1, 4, 5, 6 and 7; any other selection does
            // nothing.
            switch (uiController.getSelectedIndex()) {
                case 0: {
                    purchaseFlow.selectItem(3);
                    break;
                }
                case 1: {
                    purchaseFlow.selectItem(1);
                    break;
                }
                case 2: {
                    purchaseFlow.selectItem(4);
                    break;
                }
                case 3: {
                    purchaseFlow.selectItem(5);
                    break;
                }
                case 4: {
                    purchaseFlow.selectItem(6);
                    break;
                }
                case 5: {
                    purchaseFlow.selectItem(7);
                }
            }
        } else if (GameView.isKeyDown(65536)) {
            uiController.resetSelection();
            // Back returns to the screen the city menu was opened from.
            GameView.switchMode(prevSceneMode);
        }
    }

    /**
     * Opens pause-menu mode 17 on page 5 with list type 0; while task 0 is in state 2 banner 161
     * replaces any earlier one. sceneMode is set directly, so prevSceneMode is unchanged.
     */
    static void openCity() {
        uiController.listType = 0;
        subMode = 5;
        sceneMode = 17;
        if (TaskManager.getTaskState(0) == 2) {
            uiController.clearBanner();
            uiController.showBanner(ResourceTables.messages[161], -1);
        }
    }

    public static void noop() {
    }

    private void runTutorial() {
        ScreenEffects.fillScreen(graphics, 0);
        // Each message takes a pair of steps. The even step waits for drawPageText to return true
        // and clears textConfirmed. The odd step keeps drawing the same text until textConfirmed
        // is set, then loads the next message. messages must have three entries, as openStory(3)
        // creates.
        switch (step) {
            case 0: {
                if (!uiController.drawPageText(this.messages[0], -1, 272, 460, 333, 0xFFFFFF, true)) break;
                textConfirmed = false;
                step = 1;
                break;
            }
            case 1: {
                uiController.drawPageText(this.messages[0], -1, 272, 460, 333, 0xFFFFFF, true);
                if (!textConfirmed) break;
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                // Each following message is fetched only as its page begins, the first line of
                // dialog groups 98 and 99 in turn.
                this.messages[1] = ResourceTables.getDialogLines(98)[0];
                step = 2;
                break;
            }
            case 2: {
                if (!uiController.drawPageText(this.messages[1], -1, 272, 460, 333, 0xFFFFFF, true)) break;
                textConfirmed = false;
                step = 3;
                break;
            }
            case 3: {
                uiController.drawPageText(this.messages[1], -1, 272, 460, 333, 0xFFFFFF, true);
                if (!textConfirmed) break;
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                this.messages[2] = ResourceTables.getDialogLines(99)[0];
                step = 4;
                break;
            }
            case 4: {
                if (!uiController.drawPageText(this.messages[2], -1, 272, 460, 333, 0xFFFFFF, true)) break;
                textConfirmed = false;
                step = 5;
                break;
            }
            case 5: {
                uiController.drawPageText(this.messages[2], -1, 272, 460, 333, 0xFFFFFF, true);
                if (!textConfirmed) break;
                textConfirmed = false;
                // The tutorial ends in stage loading (mode 2), with the story counters cleared and
                // every layout gone.
                this.resetStory();
                UiManager.clearAll();
                step = 0;
                GameView.switchMode(2);
                System.gc();
                break;
            }
        }
    }

    private void runIntro() {
        ScreenEffects.fillScreen(graphics, 0);
        // Fourteen steps, 0 to 13, run in order, one call per frame. In most steps the four
        // fillRectOffset calls black out everything outside a window from x 32 to 608 and y 123 to
        // 192, so the picture from UI set 55 (its frame is the last argument) shows only through
        // that band.
        switch (step) {
            case 0: {
                uiController.drawUiCentered(0, 0, 55, 0);
                // Fade-in: alpha (255 - fadeCounter*16) << 24 gives 0xFF000000 at counter 0 and
                // 0x0F000000 at 15, so the black over the band clears over 16 frames.
                ScreenEffects.fillRectAlpha(graphics, 0, 123, 640, 69, 255 - fadeCounter * 16 << 24);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, false);
                ++fadeCounter;
                if (fadeCounter < 16) break;
                fadeCounter = 0;
                ++step;
                break;
            }
            case 1: {
                uiController.drawUiCentered(0, 0, 55, 0);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                if (!uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, true)) break;
                // The tap is taken, and the next line's text starts on a new page.
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                this.message = null;
                ++step;
                break;
            }
            case 2: {
                // Frames 0 to 4 of set 55 follow each other, one more each time
                // intervalElapsedA(5) returns true.
                uiController.drawUiCentered(0, 0, 55, fadeCounter);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                if (!RandomSource.intervalElapsedA(5)) break;
                ++fadeCounter;
                if (fadeCounter <= 4) break;
                fadeCounter = 0;
                ++step;
                this.message = ResourceTables.getDialogLines(50)[0];
                break;
            }
            case 3: {
                uiController.drawUiCentered(0, scrollOffset, 55, 4);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                boolean pageDone = uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, true);
                // The picture moves down 2 px per frame up to 80 px, 40 frames, while the text
                // pages.
                if (scrollOffset < 80) {
                    scrollOffset += 2;
                }
                if (!pageDone) break;
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                scrollOffset = 0;
                this.message = null;
                ++step;
                this.message = ResourceTables.getDialogLines(51)[0];
                break;
            }
            case 4: {
                uiController.drawUiCentered(0, 0, 55, 5);
                // Fade-out: alpha fadeCounter*16 << 24 rises from 0 to 240 in the top byte,
                // darkening the band over 16 frames.
                ScreenEffects.fillRectAlpha(graphics, 0, 123, 640, 69, fadeCounter * 16 + 0 << 24);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, false);
                ++fadeCounter;
                if (fadeCounter < 16) break;
                fadeCounter = 0;
                ++step;
                break;
            }
            case 5: {
                if (!uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, true)) break;
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                scrollOffset = 0;
                this.message = null;
                ++step;
                break;
            }
            case 6: {
                uiController.drawUiCentered(0, 0, 55, 6);
                // Steps 6 to 8 fade the band in on frame 6, out again, then in on frame 7, each
                // over 16 frames; step 8 ends by fetching the next line.
                ScreenEffects.fillRectAlpha(graphics, 0, 123, 640, 69, 255 - fadeCounter * 16 << 24);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                ++fadeCounter;
                if (fadeCounter < 16) break;
                fadeCounter = 0;
                ++step;
                break;
            }
            case 7: {
                uiController.drawUiCentered(0, 0, 55, 6);
                ScreenEffects.fillRectAlpha(graphics, 0, 123, 640, 69, fadeCounter * 16 + 0 << 24);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                ++fadeCounter;
                if (fadeCounter < 16) break;
                fadeCounter = 0;
                ++step;
                break;
            }
            case 8: {
                uiController.drawUiCentered(0, 0, 55, 7);
                ScreenEffects.fillRectAlpha(graphics, 0, 123, 640, 69, 255 - fadeCounter * 16 << 24);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                ++fadeCounter;
                if (fadeCounter < 16) break;
                fadeCounter = 0;
                ++step;
                this.message = ResourceTables.getDialogLines(52)[0];
                break;
            }
            case 9: {
                uiController.drawUiCentered(0, 0, 55, 7);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                if (!uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, true)) break;
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                scrollOffset = 0;
                this.message = null;
                ++step;
                this.message = ResourceTables.getDialogLines(53)[0];
                break;
            }
            case 10: {
                // The offset is negated here, so the picture moves up, as far as 96 px.
                uiController.drawUiCentered(0, -scrollOffset, 55, 7);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                boolean pageDone = uiController.drawPageText(this.message, -1, 196, 176, 208, 0xFFFFFF, true);
                if (scrollOffset < 96) {
                    scrollOffset += 2;
                }
                if (!pageDone) break;
                textConfirmed = false;
                TextPager.setSkipTyping(false);
                scrollOffset = 0;
                this.message = null;
                ++step;
                break;
            }
            case 11: {
                // Frames 8 to 14 follow, one more each time intervalElapsedA(2) returns true.
                uiController.drawUiCentered(0, 0, 55, fadeCounter + 8);
                ScreenEffects.setViewport(graphics);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 123, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 192, 640, 192, 0);
                ScreenEffects.fillRectOffset(graphics, 608, 0, 32, 384, 0);
                ScreenEffects.fillRectOffset(graphics, 0, 0, 32, 384, 0);
                if (!RandomSource.intervalElapsedA(2)) break;
                ++fadeCounter;
                if (fadeCounter <= 6) break;
                fadeCounter = 0;
                ++step;
                break;
            }
            case 12: {
                // Five frames alternate white and red while the counter runs 0 to 4; resetStory in
                // the next step clears it.
                if (fadeCounter % 2 == 0) {
                    ScreenEffects.fillScreen(graphics, 0xFFFFFF);
                } else {
                    ScreenEffects.fillScreen(graphics, 0xFF0000);
                }
                ++fadeCounter;
                if (fadeCounter <= 4) break;
                ++step;
                break;
            }
            case 13: {
                // The intro ends in stage loading: its pictures (animation 55, loaded by
                // openStory(2)) are released and a new game is set up. sceneMode is set directly,
                // so prevSceneMode keeps its old value.
                this.resetStory();
                GameView.releaseAnimation(animations[55]);
                this.resetGame();
                sceneMode = 2;
                break;
            }
        }
    }

    private void runGiftScreen() {
        ScreenEffects.fillScreen(graphics, 0);
        switch (step) {
            case 0: {
                // Every frame spawns new falling effects, then advances and draws all of them.
                uiController.spawnFallingEffect(1, 8);
                uiController.updateEffects();
                uiController.drawEffects();
                // When intervalElapsedB(50) returns true, the gift animation's images are released
                // and play mode 7 begins.
                if (!RandomSource.intervalElapsedB(50)) break;
                GameView.releaseAnimation(animations[54]);
                uiController.clearEffects();
                sceneMode = 7;
                System.gc();
                break;
            }
        }
    }

    /**
     * Clears the story counters and message, so the next openStory starts from step 0.
     */
    void resetStory() {
        this.message = null;
        fadeCounter = 0;
        scrollOffset = 0;
        step = 0;
        storyMode = 0;
    }

    /**
     * Replaces the screen with the splash image and queues scene 0 for the script runner;
     * prevSceneMode becomes 5, the menu mode that back actions and the save-slot backdrop test
     * for.
     */
    private void showSplash() {
        GameView.releaseResources();
        splashImage = ResourceLoader.loadImage("/UI/splash.png");
        uiController.playSound(1);
        scriptRunner.queueScene(0);
        prevSceneMode = 5;
    }

    /**
     * 0 turns filtering off; see isMasked for how a positive value acts.
     */
    public static void setKeyMask(int mask) {
        keyMask = mask;
    }

    /**
     * Mode changes that a back action must undo go through here; writes straight to sceneMode
     * leave prevSceneMode as it was.
     */
    static void switchMode(int mode) {
        prevSceneMode = sceneMode;
        sceneMode = mode;
    }

    private void renderFrame(Graphics screenGraphics) {
        // A bit counts as pressed only in the first frame it appears. Example: bit 0x4000 held
        // over three frames gives keysPressed 0x4000 in the first frame and 0 in the next two.
        keysPressed = ~keysHeld & keysState;
        keysHeld = keysState;
        // The frame's Graphics goes into the static field, through which the draw helpers here
        // reach it.
        graphics = screenGraphics;
        ScreenEffects.setViewport(graphics);
        try {
            // The paused screen: a white line across the middle with messages 52 above and 51
            // below. Example: message 51 200 px wide gives a 240 px line from x 200 to 440.
            if (suspended) {
                ScreenEffects.fillScreen(graphics, 0);
                int textWidth = BitmapFont.stringWidth(ResourceTables.messages[51]);
                int lineWidth = textWidth + 40;
                int lineX = 640 - lineWidth >> 1;
                graphics.setColor(0xFFFFFF);
                graphics.drawLine(lineX, 192, lineWidth + lineX, 192);
                TextPager.drawOutlined(graphics, ResourceTables.messages[52], -1, 192 - BitmapFont.lineHeight - 2, 0xFFFFFF, 12189714, 20);
                TextPager.drawOutlined(graphics, ResourceTables.messages[51], -1, 194, 0xFFFFFF, 12189714, 20);
                this.updateInputState();
            } else {
                UiManager.refreshElementsById(-1);
                // With the exit dialog open no screen handler runs, so the screen's state stays as
                // it was; results, overlay and tips still run below.
                if (!exitDialogOpen) {
                    // Modes 3, 10, 12, 13, 15 and 19 have no handler here and draw nothing.
                    switch (sceneMode) {
                        case 1: {
                            this.drawLogo();
                            break;
                        }
                        case 2: {
                            this.runLoading();
                            break;
                        }
                        case 4: {
                            this.runStory();
                            break;
                        }
                        case 5: {
                            this.drawNothing();
                            break;
                        }
                        case 6: {
                            this.runInitialLoad();
                            break;
                        }
                        case 7: {
                            this.runMainLoop();
                            break;
                        }
                        case 8: {
                            this.drawSoundPrompt();
                            break;
                        }
                        case 9: {
                            this.drawGateSelect();
                            break;
                        }
                        case 11: {
                            this.runOptions();
                            break;
                        }
                        case 14: {
                            this.runSubScreen();
                            break;
                        }
                        case 16: {
                            this.drawCredits();
                            break;
                        }
                        case 17: {
                            this.drawPauseMenu();
                            break;
                        }
                        case 18: {
                            this.runSaveSlots();
                            break;
                        }
                        case 20: {
                            this.drawCityMenu();
                            break;
                        }
                        case 21: {
                            this.runEntryList();
                            break;
                        }
                        case 22: {
                            GameView.drawSlots();
                            break;
                        }
                        case 23: {
                            GameView.drawLocks();
                        }
                    }
                }
                // Layouts update while input is unlocked, and while it is locked only during stage
                // loading or once victory or defeat is shown.
                if (inputLocked && (victoryShown || defeatShown || sceneMode == 2) || !inputLocked) {
                    UiManager.refreshElementsById(100);
                    UiManager.updateAll();
                }
                this.drawResults();
                uiController.drawOverlay();
                // updateInputState runs after the screens and layouts have read this frame's keys,
                // and again after the purchase flow refreshes.
                this.updateInputState();
                this.drawTips();
                if (purchaseFlow.active) {
                    purchaseFlow.refresh();
                    this.updateInputState();
                }
            }
        }
        catch (Exception exception) {
            // Any exception of a frame is printed and swallowed, so paint returns normally and the
            // next frame runs.
            exception.printStackTrace();
        }
    }

    /**
     * Draws one frame and, with GameData.debugEnabled, the fps value in red at the top right.
     */
    public void paint(Graphics screenGraphics) {
        this.renderFrame(screenGraphics);
        if (GameData.debugEnabled) {
            ScreenEffects.drawText(screenGraphics, "FPS:" + this.fps, 0xFF0000, 640, 0, 24);
        }
    }

    /**
     * Unlike the direction helpers, masking tests the queried mask, not the pressed keys: with
     * keyMask 0x4020, isKeyDown(49184) passes the filter since both share 0x4020, while
     * isKeyDown(65536) is refused. dialogActive and inputLocked are not checked here.
     */
    public static boolean isKeyDown(int mask) {
        if (GameView.isMasked(mask)) {
            return false;
        }
        return GameView.handleKeys(keysPressed, mask);
    }

    /**
     * Unlike isKeyDown, this ignores keyMask and plays no sound.
     */
    public static boolean isKeyDownUnmasked(int mask) {
        if ((keysPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The key helpers below, isFireKey to isKey0, read raw bits and ignore busy, inputLocked and
     * keyMask.
     */
    static boolean isFireKey(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x4020) != 0) {
            return true;
        }
        return false;
    }

    static boolean isLeftKey(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x1010) != 0) {
            return true;
        }
        return false;
    }

    static boolean isDownKey(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x900) != 0) {
            return true;
        }
        return false;
    }

    static boolean isRightKey(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x2040) != 0) {
            return true;
        }
        return false;
    }

    static boolean isUpKey(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x404) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKey9(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x200) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKey7(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 0x80) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKey0(boolean justPressed) {
        int keys = justPressed ? keysPressed : keysHeld;
        if ((keys & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Puts GameData and the script back to a new game on stage 101: typing skip, splash and dialog
     * flags off, kill data reloaded, player and stage reset, difficulty and waves at 0.
     */
    void resetGame() {
        TextPager.setSkipTyping(false);
        splashPending = false;
        uiController.dialogActive = false;
        uiController.messageActive = false;
        this.gameActive = true;
        scriptRunner.clearScript();
        TaskManager.loadKillData();
        GameData.resetPlayer();
        GameData.update();
        GameData.resetStage();
        GameData.difficulty = 0;
        waveIndex = 0;
        waveTimer = 0;
        stageId = 101;
    }

    void drawResults() {
        if (resultShown) {
            GameData.updateTime(false);
            int[] playTime = new int[]{GameData.hours, GameData.minutes, GameData.seconds};
            // Result rows appear one at a time, 31 px apart from y 132. animPhase advances when
            // hasTimedOut reports its interval has passed; phase 5 only redraws.
            switch (animPhase) {
                case 0: {
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], uiController.comboCount, 265, 132, 19, 23, 0, -1);
                    if (!RandomSource.hasTimedOut(600)) break;
                    animPhase = 1;
                    break;
                }
                case 1: {
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], uiController.comboCount, 265, 132, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.killCount, 265, 163, 19, 23, 0, -1);
                    if (!RandomSource.hasTimedOut(600)) break;
                    animPhase = 2;
                    break;
                }
                case 2: {
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], uiController.comboCount, 265, 132, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.killCount, 265, 163, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.getScore(), 265, 194, 19, 23, 0, -1);
                    // A glyph from the digit strip, at offset 228, follows the score.
                    ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], 322, 194, 19, 23, 228, 0);
                    if (!RandomSource.hasTimedOut(600)) break;
                    animPhase = 3;
                    break;
                }
                case 3: {
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], uiController.comboCount, 265, 132, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.killCount, 265, 163, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.getScore(), 265, 194, 19, 23, 0, -1);
                    ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], 322, 194, 19, 23, 228, 0);
                    this.drawTimeRow(265, 225, playTime);
                    if (!RandomSource.hasTimedOut(300)) break;
                    animPhase = 4;
                    break;
                }
                case 4: {
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], uiController.comboCount, 265, 132, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.killCount, 265, 163, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.getScore(), 265, 194, 19, 23, 0, -1);
                    ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], 322, 194, 19, 23, 228, 0);
                    this.drawTimeRow(265, 225, playTime);
                    // The stamp (image 72) is drawn at stampScale/10 on both axes: 30 gives 3.0x,
                    // shrinking by 0.1 per frame for 20 frames down to 1.0x.
                    graphics.drawScaled(UiManager.uiImages[72], 245, 264, (float)stampScale / 10.0f, (float)stampScale / 10.0f);
                    if (stampScale > 10) {
                        --stampScale;
                    } else {
                        // At full size the stage grade is drawn to the stamp's right, and the
                        // shake startShake(0, 3, 5) starts once.
                        ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.getStageGrade(stageId), UiManager.uiImages[72].getWidth() + 245, 267, 19, 23, 0, -1);
                        stampScale = 10;
                        if (!effectPlayed) {
                            uiController.startShake(0, 3, 5);
                            effectPlayed = true;
                        }
                    }
                    // Phase 5 follows once the shake has started and hasTimedOut(900) reports.
                    if (!(effectPlayed && RandomSource.hasTimedOut(900))) break;
                    animPhase = 5;
                    break;
                }
                case 5: {
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], uiController.comboCount, 265, 132, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.killCount, 265, 163, 19, 23, 0, -1);
                    ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], GameData.getScore(), 265, 194, 19, 23, 0, -1);
                    ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], 322, 194, 19, 23, 228, 0);
                    this.drawTimeRow(265, 225, playTime);
                }
            }
        }
    }

    // The last enemy of a stage is dead: the results (combo, kills, score, time, then the grade
    // stamp) show over the GameWin panel until a tap closes them (TouchPad.onPress).
    static void showResults() {
        resultShown = true;
        victoryShown = true;
        animPhase = 0;
        stampScale = 30;
        effectPlayed = false;
        UiManager.ensureUiLoaded("GameWin");
        uiController.playSound(11);
    }

    /**
     * Centres the level label in a 270 x 180 box at (265, 150). Example: a 2-character label with
     * 16 px characters gives x = ((270 - 32) >> 1) + 265 = 384.
     */
    void drawLevelTip() {
        String text = ResourceTables.levelLabel + (levelIndex + 1);
        int x = (270 - BitmapFont.charWidth * ResourceTables.levelLabel.length() >> 1) + 265;
        int y = (180 - BitmapFont.lineHeight >> 1) + 150;
        this.drawDialog(exitDialogOpen, text, null, x, y, 0, 0, 0xFFFFFF, 3);
    }

    /**
     * Centres the repair cost text in a 375 px row from x 132, its top one line above y 260.
     */
    void drawCostTip() {
        String text = "\u6240\u9700" + GameData.getRepairCost(1) + "\u91d1\u5e01\u3002";
        int x = (375 - BitmapFont.charWidth * text.length() >> 1) + 132;
        int y = 260 - BitmapFont.lineHeight;
        this.drawDialog(exitDialogOpen, text, null, x, y, 0, 0, 0xFFFFFF, 3);
    }

    /**
     * Two lines, the second 30 px below the first, both starting at the x that centres the first.
     */
    void drawSaleTip() {
        String text = "\u83b7\u5f97\u751f\u547d\u836fX10";
        int x = (270 - BitmapFont.charWidth * text.length() >> 1) + 265;
        int y = (180 - BitmapFont.lineHeight >> 1) + 150 - 15;
        this.drawDialog(exitDialogOpen, text, "\u83b7\u5f97\u80fd\u91cf\u836fX10", x, y, x, y + 30, 0xFFFFFF, 3);
    }

    /**
     * Shows at most one tip per frame, the first that applies in this order: level, cost, sale
     * item, locked gate, hint. The sale tip needs play mode 7 at stage 701 without input lock.
     */
    void drawTips() {
        if (levelTipShown) {
            this.drawLevelTip();
        } else if (costTipShown) {
            this.drawCostTip();
        } else if (saleItemAvailable && !inputLocked && sceneMode == 7 && stageId == 701) {
            this.drawSaleTip();
        } else if (gateLocked) {
            this.showCenteredMessage("\u672a\u5f00\u542f\u5173\u5361\u4e0d\u80fd\u8fdb\u5165\uff01");
        } else if (hintVisible) {
            TextPager.drawPage(graphics, ResourceTables.notices[11], 0xFFFFFF, 160, 132, 320, 120, false, 0);
        }
    }

    /**
     * Marks (image 89) each of the four skill columns whose level is above 4, then draws the
     * skill-point image chosen by SkillPoint's value plus 60 and a glyph at 209 from the digit
     * strip.
     */
    void drawSkillPanel() {
        int[] columnX = new int[]{98, 232, 368, 503};
        int skill = 0;
        while (skill < GameData.skillLevels.length) {
            if (GameData.skillLevels[skill] > 4) {
                ScreenEffects.drawSprite(graphics, UiManager.uiImages[89], columnX[skill], 103);
            }
            ++skill;
        }
        ScreenEffects.drawSprite(graphics, UiManager.uiImages[UiManager.getIfValue("SkillPoint") + 60], 103, 221);
        ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], 457, 240, 19, 23, 209, 0);
    }

    public GameView() {
        this.trackTable = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8, 0}, {8, 0, 1, 2, 3, 4, 5, 6, 7}, {7, 8, 0, 1, 2, 3, 4, 5, 6}, {2, 3, 4, 5, 6, 7, 8, 0, 1}};
        this.frameIndex = 0;
        // Sound players, purchase flow, camera, script runner, dialog screen, UI manager and
        // vector registry are created once here and kept in static fields; DialogScreen receives
        // this view.
        musicPlayer = new SoundPlayer(GameActivity.instance);
        soundEffectPlayer = new game.SoundPlayer(GameActivity.instance);
        purchaseFlow = new PurchaseFlow();
        sceneRenderer = new SpriteCamera();
        scriptRunner = new ScriptRunner();
        uiController = new DialogScreen(this);
        uiTable = new UiManager();
        vectorRegistry = new VectorRegistry();
        uiController.loadSounds();
        BitmapFont.useFont("/data/font.bin");
        // loadLogos leaves the view in mode 1, so the first frame shows the logos.
        this.loadLogos();
    }

    /**
     * Clears input so no key stays held across the pause, stops every sound (-1), shows the paused
     * screen if a mode is running, and sets pendingLoad.
     */
    public void onPause() {
        GameView.resetInput(0);
        uiController.stopSound(-1);
        if (sceneMode > 0) {
            suspended = true;
        }
        pendingLoad = true;
    }

    /**
     * Forgets all key state; blockFrames goes to pressTimer, which updateInputState counts down.
     */
    public static void resetInput(int blockFrames) {
        pressTimer = blockFrames;
        keysHeld = 0;
        keysPressed = 0;
        keysState = 0;
        tapFlag = 0;
    }

    // While an enemy engages the player, another inside its stop box keeps its distance.
    static boolean isEngaged() {
        return engagedActor != -1;
    }

    static void engage(int id) {
        engagedActor = id;
    }

    /**
     * Only the holder clears the lock; a call with another id changes nothing.
     */
    static void releaseActorLock(int id) {
        if (engagedActor == id) {
            engagedActor = -1;
        }
    }

    // Edges are inclusive, as in isTouchInRect; the rectangle is in world pixels.
    static boolean isPlayerInRect(int x, int y, int width, int height) {
        // Positions are fixed point with 8 fraction bits: posX 25600 is x 100.
        Actor actor = actors[activeActor];
        return (actor.posX >> 8) >= x && (actor.posY >> 8) >= y && (actor.posX >> 8) <= x + width && (actor.posY >> 8) <= y + height;
    }

    // Entering the special map from elsewhere: the map to come back to is the one being left.
    static void leaveSpecialMap() {
        GameData.returnMapId = stageId;
    }

    // Story command 49: the hero back to full HP and MP.
    static void refresh() {
        GameData.setHp(GameData.currentHero, GameData.getMaxHp(GameData.currentHero));
        GameData.setMp(GameData.currentHero, GameData.getMaxMp(GameData.currentHero));
    }

    // Frees the pixels of an image that is no longer drawn; null is ignored.
    static void releaseImage(ImageData image) {
        if (image != null) {
            image.bitmap.recycle();
        }
    }

    public static void toggleExit() {
        // The exit dialog is blocked while a purchase offer is shown, during the logos (1), the
        // first load (6) and stage loading (2), and also during input lock, results and skills 2
        // and 3. Progress is saved to slot 0 before the dialog opens, but only once the game has
        // started.
        if (!purchaseFlow.active && sceneMode != 1 && sceneMode != 6 && !inputLocked && sceneMode != 2 && !resultShown && !skillRunning[2] && !skillRunning[3]) {
            if (!exitDialogOpen) {
                if (GameData.started) {
                    GameData.save(0);
                }
                UiManager.ensureUiLoaded("Exit");
                exitDialogOpen = true;
            } else {
                exitDialogOpen = false;
                UiManager.removeUi("Exit");
            }
        }
    }

    /**
     * Copies the controlled actor's HP and state, the hero's MP and the stage into GameData's
     * checkpoint fields; actors and activeActor must already be set up.
     */
    static void syncGameInfo() {
        GameData.savedHp = actors[activeActor].hp;
        GameData.savedMp = GameData.getMp(GameData.currentHero);
        GameData.checkpointState = actors[activeActor].state;
        GameData.checkpointLevel = stageId;
    }

    /**
     * Goes to stage 701: the main layout loads with the attack-effect layout for the actor's type
     * (35 has its own), two skill buttons are hidden, progress is saved once the game has started,
     * the hero is refilled, and mode 2 loads the stage.
     */
    public static void openMainUI() {
        UiManager.clearAll();
        UiManager.ensureUiLoaded("GameMainUI");
        if (actors[activeActor].type == 35) {
            UiManager.loadUiFile("TuMoAttackEffect", "GameMainUI", false);
        } else {
            UiManager.loadUiFile("OtherAttackEffect", "GameMainUI", false);
        }
        UiManager.findElement("Skill_BianZi").setVisible(false);
        UiManager.findElement("Skill_DaPao").setVisible(false);
        if (GameData.started) {
            GameData.save(0);
        }
        GameData.setHp(GameData.currentHero, GameData.getMaxHp(GameData.currentHero));
        GameData.setMp(GameData.currentHero, GameData.getMaxMp(GameData.currentHero));
        stageId = 701;
        GameView.switchMode(2);
        uiController.playSound(4);
    }

    // Loads one of 18 equal slices of the needed actor images; slice 18 takes the remainder.
    static void loadActorBatch(int batch) {
        int count = actorImageIds.length;
        // Example: 100 ids give slices of 5; batch 3 loads ids 15-19 and batch 18 ids 90-99. With
        // fewer than 18 ids the slice size is 0, so batches 0-17 load nothing and batch 18 loads
        // them all.
        int sliceSize = count / 18;
        if (batch == 18) {
            int i = batch * sliceSize;
            while (i < count) {
                // An image already in actorImages is kept, but every id is still acquired from the
                // ImageCache in category 3, the category releaseAnimation releases from.
                if (actorImages[actorImageIds[i]] == null) {
                    actorImages[actorImageIds[i]] = ResourceLoader.loadImage("/actor/" + actorImageIds[i] + ".png");
                }
                ImageCache.acquire(3, actorImageIds[i]);
                ++i;
            }
        } else {
            int i = batch * sliceSize;
            while (i < (batch + 1) * sliceSize) {
                if (actorImages[actorImageIds[i]] == null) {
                    actorImages[actorImageIds[i]] = ResourceLoader.loadImage("/actor/" + actorImageIds[i] + ".png");
                }
                ImageCache.acquire(3, actorImageIds[i]);
                ++i;
            }
        }
        // Tells releaseActorImages, which runs from releaseResources, that the spawn list's
        // animation images must be taken out of the ImageCache at the next release.
        actorImagesLoaded = true;
    }

    /**
     * Play mode 7: GameData ticks every frame and a pause only redraws. Otherwise the first active
     * overlay takes the frame, in this order: splash, dialog, messages, options, item prompt,
     * confirm box, screen effect. With none active the script, camera and sprites run, and then a
     * gate reward or stage event popup may open.
     */
    public void runMainLoop() {
        GameData.tick();
        if (gamePaused) {
            sceneRenderer.render();
            GameData.update();
        } else {
            if (saleItemAvailable && !inputLocked && stageId == 701) {
                UiManager.ensureUiLoaded("GetSaleItem");
            }
            if (splashPending) {
                this.showSplash();
            } else if (uiController.dialogActive) {
                uiController.drawDialog();
            } else if (uiController.messageActive) {
                sceneRenderer.render();
                uiController.updateMessages();
            } else if (uiController.optionVisible) {
                sceneRenderer.render();
                uiController.updateOptions();
            } else if (uiController.itemPromptActive) {
                sceneRenderer.render();
                uiController.updateItemPrompt();
            } else if (uiController.confirmVisible) {
                sceneRenderer.render();
                uiController.updateConfirmDialog();
            } else if (uiController.isScreenEffectActive()) {
                sceneRenderer.update();
                sceneRenderer.drawSprites();
            } else {
                scriptRunner.runPendingScript();
                sceneRenderer.update();
                sceneRenderer.render();
                // The gate reward pops once: on the gate's last stage after it is cleared, while
                // the reward actor's flag 3 is clear; rewardActor -1 stops a second popup.
                if (GameData.getLastStage(stageId) == stageId && GameData.gateCleared && rewardActor != -1 && !actors[rewardActor].flags[3]) {
                    // The hero is put into state 0 before the popup opens, here and for the stage
                    // events below.
                    if (actors[activeActor].state != 0) {
                        actors[activeActor].changeState(0, true);
                    }
                    sceneRenderer.render();
                    UiManager.ensureUiLoaded("GateReward");
                    popupOpen = true;
                    rewardActor = -1;
                } else if (gateEventPending && RandomSource.hasTimedOut(600)) {
                    if (actors[activeActor].state != 0) {
                        actors[activeActor].changeState(0, true);
                    }
                    if (stageId == 102) {
                        UiManager.ensureUiLoaded("FuShiShuoMing");
                    } else if (stageId == 309) {
                        GameData.stageLimits[1][2] = GameData.unlockLimits[1][2];
                        UiManager.ensureUiLoaded("OpenLongYuanWuXian");
                    } else if (stageId == 609) {
                        GameData.stageLimits[2][2] = GameData.unlockLimits[2][2];
                        UiManager.ensureUiLoaded("OpenToMoWuXian");
                    }
                    popupOpen = true;
                    gateEventPending = false;
                } else if (sceneMode != 7) {
                    GameData.update();
                } else {
                    scriptRunner.resumeScene();
                    GameData.update();
                }
            }
        }
    }

    public void loadLogos() {
        this.logoSplashImage = ResourceLoader.loadImage("/logo_s.png");
        this.logoCompanyImage = ResourceLoader.loadImage("/logo_c.png");
        sceneMode = 1;
    }

    public void releaseLogos() {
        this.logoSplashImage = null;
        this.logoCompanyImage = null;
        System.gc();
    }

    /**
     * Shows the first logo for frames 1-19 and the second for 20-39, both centred on white; at
     * frame 40 the logos are freed and game data, animations, UI tables and the loading layout are
     * set up before the first load (mode 6).
     */
    public void drawLogo() {
        ++introTimer;
        if (introTimer < 20) {
            ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 384, 0xFFFFFF);
            ScreenEffects.drawSpriteAnchored(graphics, this.logoSplashImage, 320, 192, 3);
        } else if (introTimer < 40) {
            ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 384, 0xFFFFFF);
            ScreenEffects.drawSpriteAnchored(graphics, this.logoCompanyImage, 320, 192, 3);
        } else {
            this.releaseLogos();
            introTimer = 0;
            saveSlotState = 0;
            // GameData.init runs before loadAnimations, which sizes animations and actorImages
            // from GameData's counts.
            GameData.init();
            this.loadAnimations();
            UiManager.loadIfTable();
            UiManager.initImageArrays();
            this.startLoading();
            GameView.switchMode(6);
        }
    }

    public void drawNothing() {
    }

    /**
     * Draws three values as two-digit pairs 57 px apart with separators between them; values under
     * 10 get a leading 0. Example at x 265: 1:05:30 draws 01 at 265, a separator at 303, 05 at
     * 322, a separator at 360 and 30 at 379.
     */
    void drawTimeRow(int x, int y, int[] values) {
        int i = 0;
        while (i < 3) {
            if (values[i] < 10) {
                ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], 0, i * 3 * 19 + x, y, 19, 23, 0, -1);
                ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], values[i], i * 3 * 19 + x + 19, y, 19, 23, 0, -1);
            } else {
                ScreenEffects.drawNumberCompact(graphics, UiManager.uiImages[10], values[i], i * 3 * 19 + x, y, 19, 23, 0, -1);
            }
            if (i == 1) {
                ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], x + 38, y, 19, 23, 209, 0);
            } else if (i == 2) {
                ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], x + 95, y, 19, 23, 209, 0);
            }
            ++i;
        }
    }

    /**
     * Centres the text in a 411 x 260 box at (114, 62).
     */
    void showCenteredMessage(String text) {
        int x = (411 - BitmapFont.charWidth * text.length() >> 1) + 114;
        int y = (260 - BitmapFont.lineHeight >> 1) + 62;
        this.drawDialog(exitDialogOpen, text, null, x, y, 0, 0, 0xFFFFFF, 3);
    }

    // Draws up to two lines once the delay counter has reached delay frames.
    void drawDialog(boolean hidden, String firstLine, String secondLine, int firstX, int firstY, int secondX, int secondY, int color, int delay) {
        // While hidden (the exit dialog is open) neither the drawing nor the count happens.
        if (!hidden) {
            if (dialogDelay < delay) {
                ++dialogDelay;
            } else {
                if (firstLine != null) {
                    TextPager.drawOutlined(graphics, firstLine, firstX, firstY, color, 0, 0);
                }
                if (secondLine != null) {
                    TextPager.drawOutlined(graphics, secondLine, secondX, secondY, color, 0, 0);
                }
            }
        }
    }

    /**
     * Loads every animation, 0 to animationCount - 1, up front; actorImages starts empty and fills
     * as stages load.
     */
    void loadAnimations() {
        int count = GameData.animationCount;
        animations = new SpriteSet[count];
        actorImages = new ImageData[GameData.actorImageCount];
        int id = 0;
        while (id < count) {
            SpriteSet animation = new SpriteSet();
            GameView.loadAnimation(id, animation);
            // A failed load leaves loaded false and stores null here. Users of animations must
            // check for null, as releaseAnimation and buildActorImageIds do.
            animations[id] = animation.loaded ? animation : null;
            ++id;
        }
    }

    public void runLoading() {
        switch (loadPhase) {
            // Phase 0 releases everything and starts a fade. Phase 1 waits until advance returns
            // false.
            case 0: {
                GameView.releaseResources();
                loadStarted = false;
                ScreenEffects.resetPreset();
                loadPhase = 1;
                break;
            }
            case 1: {
                if (ScreenEffects.advance(graphics)) break;
                // Each load shows the next tip and restarts the timer from 0.
                this.nextTip();
                loadProgress = 0;
                this.startLoading();
                loadPhase = 2;
                break;
            }
            case 2: {
                ScreenEffects.fillScreen(graphics, 0);
                this.drawLoadingBar();
                this.drawTip();
                switch (loadProgress) {
                    // First step: the stage's per-run state is reset before anything of the new
                    // stage loads.
                    case 0: {
                        SpriteCamera.resetBounds();
                        roundCounter = 0;
                        GameView.clearItems();
                        introDone = true;
                        levelCleared = false;
                        hudVisible = true;
                        controlsEnabled = true;
                        GameData.gateCleared = false;
                        textConfirmed = false;
                        victoryShown = false;
                        defeatShown = false;
                        GameData.comboTimer = 0;
                        GameData.selectedSkill = -1;
                        GameData.selectedItem = -1;
                        targetIndex = -1;
                        rewardActor = -1;
                        // An enemy of the stage left behind holds no engage lock here.
                        engagedActor = -1;
                        uiController.introDelay = 0;
                        uiController.shaking = false;
                        bossActive = false;
                        loadStartTime = 0L;
                        loadEndTime = 0L;
                        uiController.clearEffects();
                        uiController.showMarker(-1, -1);
                        uiController.clearTarget();
                        uiController.resetSelection();
                        uiController.resetTextScrollPhase();
                        GameData.endBuffs();
                        GameData.resetStage();
                        tutorialStep = 0;
                        GameData.clearAttackModes();
                        uiController.resetEffects();
                        uiController.resetCounters();
                        break;
                    }
                    case 4: {
                        // Step 4 picks the stage script. gate.bin is read only on the first load;
                        // a value of 0 or more replaces the gate id, and its last three digits
                        // become the stage, so 1203 gives stage 203.
                        GameData.gateId = GameData.getGateId();
                        if (!this.gateFileRead) {
                            int gateOverride = ResourceLoader.readInt("/gate.bin");
                            if (gateOverride >= 0) {
                                GameData.gateId = gateOverride;
                                stageId = GameData.gateId % 1000;
                            }
                            this.gateFileRead = true;
                        }
                        GameData.log("\u5173\u5361\u53f7\uff1a " + GameData.gateId);
                        String scriptName = String.valueOf(GameData.gateId);
                        // Ids below 100 are padded to three digits: 7 loads script 007 and 42
                        // loads 042.
                        if (GameData.gateId < 100) {
                            while (scriptName.length() < 3) {
                                scriptName = "0" + scriptName;
                            }
                        }
                        scriptRunner.loadStory(scriptName);
                        break;
                    }
                    // Step 8 only draws the bar.
                    case 8: {
                        break;
                    }
                    case 12: {
                        scriptRunner.loadMap(stageId);
                        break;
                    }
                    // Step 16 must come before the batches from progress 20, which read the
                    // actorImageIds built here.
                    case 16: {
                        scriptRunner.loadSceneData(stageId);
                        GameView.buildActorImageIds();
                        break;
                    }
                    // Step 96 runs after the last batch, which runs at progress 92.
                    case 96: {
                        sceneRenderer.resetFlags();
                        GameData.prepareStage();
                        break;
                    }
                    // Step 100: with input locked the pending script starts at once; otherwise
                    // introDelay becomes 30 before the stage starts.
                    case 100: {
                        uiController.playSound(2);
                        if (inputLocked) {
                            scriptRunner.runPendingScript();
                        } else {
                            uiController.introDelay = 30;
                        }
                        loadPhase = 3;
                        UiManager.removeUi("Loading");
                        break;
                    }
                    // Progress 20 to 92 loads batches 0 to 18: (92 - 20) / 4 = 18, the remainder
                    // batch.
                    default: {
                        GameView.loadActorBatch((loadProgress - 20) / 4);
                    }
                }
                // Progress rises by 4 per frame, so every case label must be a multiple of 4; a
                // label such as 10 would never be reached. The step from 100 to 104 does no harm
                // because case 100 has already moved to phase 3, and phase 4 sets progress back to
                // 0.
                loadProgress += 4;
                break;
            }
            case 3: {
                // Phase 3 waits while a dialog runs, then sets the stage up and starts the
                // fade-in.
                if (uiController.dialogActive) {
                    uiController.drawDialog();
                    break;
                }
                ScreenEffects.startPreset();
                GameData.prepareStage();
                if (stageId == 701) {
                    GameData.setHp(GameData.currentHero, GameData.getMaxHp(GameData.currentHero));
                    GameData.setMp(GameData.currentHero, GameData.getMaxMp(GameData.currentHero));
                    uiController.playSound(14);
                } else {
                    uiController.playSound(2);
                }
                sceneRenderer.resetFlags();
                sceneRenderer.processSprites();
                loadPhase = 4;
                break;
            }
            case 4: {
                TileMap.drawMap(cameraX, cameraY, graphics);
                sceneRenderer.render();
                // Before the game has started, the controlled actor is forced to the base type.
                if (!GameData.started && actors[activeActor].type != GameData.baseType) {
                    actors[activeActor].changeType(GameData.baseType, 0);
                }
                // When the fade ends, play begins in mode 7 with the main layouts; at stage 701
                // before the game has started the story teaching layout is added and tutorialStep
                // starts from tutorialStart.
                if (!ScreenEffects.advance(graphics)) {
                    loadPhase = 0;
                    loadProgress = 0;
                    this.gameActive = true;
                    sceneMode = 7;
                    UiManager.clearAll();
                    UiManager.ensureUiLoaded("GameMainUI");
                    if (actors[activeActor].type == 35) {
                        UiManager.loadUiFile("TuMoAttackEffect", "GameMainUI", false);
                    } else {
                        UiManager.loadUiFile("OtherAttackEffect", "GameMainUI", false);
                    }
                    if (stageId == 701 && !GameData.started) {
                        UiManager.loadUiFile("JuQingTeach", "GameMainUI", false);
                        tutorialStep = tutorialStart;
                    }
                    if (stageId == 701) {
                        // Home's shop, forge and equipment controls.
                        UiManager.loadUiFile("HomeUI", "GameMainUI", false);
                    }
                    UiManager.findElement("Skill_BianZi").setVisible(false);
                    UiManager.findElement("Skill_DaPao").setVisible(false);
                }
            }
        }
    }

    /**
     * Wraps the current tip to 640 px and draws its lines lineHeight + 4 apart from y 157, each at
     * the x that centres the first line.
     */
    void drawTip() {
        String[] lines = TextPager.wrapText(ResourceTables.loadingAbouts[this.tipIndex], 640);
        int line = 0;
        while (line < lines.length) {
            TextPager.drawOutlined(graphics, lines[line], 640 - BitmapFont.stringWidth(lines[0]) >> 1, (BitmapFont.lineHeight + 4) * line + 157, 0xE8D75F, 0, 20);
            ++line;
        }
    }

    /**
     * Cycles through loadingAbouts, back to 0 after the last.
     */
    void nextTip() {
        ++this.tipIndex;
        this.tipIndex %= ResourceTables.loadingAbouts.length;
    }

    public void openSubScreen(int request) {
        // Shop requests 2, 4 and 5 all use subType 1, with shops 0, 2 and 3, and 7 opens the
        // skills as subType 4. Any other request leaves subType unchanged but still switches to
        // mode 14.
        switch (request) {
            case 1: {
                uiController.buildItemList(1);
                uiController.listType = 1;
                this.subType = request;
                break;
            }
            case 2: {
                uiController.buildItemList(0);
                uiController.listType = 0;
                this.subType = 1;
                break;
            }
            case 3: {
                this.subType = request;
                uiController.listType = -1;
                uiController.buildUpgradeList();
                break;
            }
            case 4: {
                uiController.buildItemList(2);
                uiController.listType = 0;
                this.subType = 1;
                break;
            }
            case 5: {
                uiController.buildItemList(3);
                uiController.listType = 0;
                this.subType = 1;
                break;
            }
            case 7: {
                uiController.openSkills();
                this.subType = 4;
            }
        }
        // Every request starts at the first entry with a cleared selection.
        this.subIndex = 0;
        this.subCounter = 0;
        uiController.resetSelection();
        sceneMode = 14;
    }

    /**
     * Back to play mode 7 directly, with the sub-screen state and any pending dialog cleared.
     */
    public void closeSubScreen() {
        pendingDialog = null;
        this.subType = 0;
        uiController.listType = 0;
        pendingReset = false;
        uiController.resetSelection();
        uiController.resetTextScrollPhase();
        sceneMode = 7;
    }

    public void openStory(int kind) {
        // kind also becomes storyMode, which runStory maps to the gift screen (1), the intro (2)
        // or the tutorial (3). Case 1 loads the stage script, events and actors directly, without a
        // loading screen.
        switch (kind) {
            case 1: {
                GameData.gateId = GameData.getGateId();
                String scriptName = String.valueOf(GameData.gateId);
                if (GameData.gateId < 100) {
                    while (scriptName.length() < 3) {
                        scriptName = "0" + scriptName;
                    }
                }
                scriptRunner.loadStory(scriptName);
                scriptRunner.loadMap(stageId);
                // The stage's counters start again, as at a load: its enemies are counted anew.
                GameData.resetStage();
                scriptRunner.loadSceneData(stageId);
                sceneRenderer.resetFlags();
                // The new actors are set up from their records, as at the end of a load.
                sceneRenderer.processSprites();
                // The gift's pictures load here; runGiftScreen releases them at its end.
                UiManager.loadActorImages(animations[54]);
                break;
            }
            case 2: {
                this.message = ResourceTables.getDialogLines(49)[0];
                // The intro plays alone: the menu's layouts close, and its pictures load (runIntro
                // releases them at its end).
                UiManager.clearAll();
                UiManager.loadActorImages(animations[55]);
                break;
            }
            case 3: {
                // Only the first tutorial message is set here; runTutorial fills entries 1 and 2
                // as it goes.
                this.messages = new String[3];
                this.messages[0] = ResourceTables.getDialogLines(97)[0];
            }
        }
        storyMode = kind;
        sceneMode = 4;
    }

    /**
     * Mode 14: the sub-screen draws over the map, then either messages update or the script runs
     * and the layer takes its keys.
     */
    public void runSubScreen() {
        this.drawSubScreen();
        if (uiController.messageActive) {
            uiController.updateMessages();
        } else {
            scriptRunner.runPendingScript();
            this.updateSubScreen();
        }
    }

    /**
     * Opens pause-menu mode 17 at page; page 0 shows banner 160 while task 0 is in state 2.
     * sceneMode is set directly, so prevSceneMode is unchanged.
     */
    public void openMenu(int page) {
        uiController.listType = 0;
        subMode = page;
        sceneMode = 17;
        if (page == 0 && TaskManager.getTaskState(0) == 2) {
            uiController.clearBanner();
            uiController.showBanner(ResourceTables.messages[160], -1);
        }
    }

    /**
     * subType codes: 1 and 2 are the two trade lists (flag true or false), 3 upgrades, 4
     * categories; 10 to 40 are the detail views, 100 to 400 the amount and confirm steps, 1000 and
     * 2000 the trade confirmations and 3000 the entry panel. updateSubScreen handles the same
     * codes.
     */
    void drawSubScreen() {
        TileMap.drawMap(cameraX, cameraY, graphics);
        sceneRenderer.drawSprites();
        switch (this.subType) {
            case 1: {
                uiController.drawTradeFrame(200, 32, true);
                uiController.drawTradeItems(200, 32, true, false);
                break;
            }
            case 2: {
                uiController.drawTradeFrame(200, 32, false);
                uiController.drawTradeItems(200, 32, false, false);
                break;
            }
            case 3: {
                uiController.drawUpgradeScreen(200, 32);
                break;
            }
            case 4: {
                uiController.drawCategoryScreen(200, 32);
                break;
            }
            case 10: {
                uiController.drawTradeFrame(200, 32, true);
                uiController.drawTradeItems(200, 32, true, true);
                break;
            }
            case 20: {
                uiController.drawTradeFrame(200, 32, false);
                uiController.drawTradeItems(200, 32, false, true);
                break;
            }
            case 30: {
                uiController.drawUpgradeDetail(200, 32);
                break;
            }
            case 40: {
                uiController.drawEquipScreen(200, 32);
                break;
            }
            case 100: {
                uiController.drawTradeFrame(200, 32, true);
                uiController.drawTradeItems(200, 32, true, false);
                uiController.updateAmountPicker(false, true, true);
                break;
            }
            case 200: {
                uiController.drawTradeFrame(200, 32, false);
                uiController.drawTradeItems(200, 32, false, false);
                uiController.updateAmountPicker(false, true, false);
                break;
            }
            case 300: {
                uiController.drawUpgradeConfirm(200, 32);
                break;
            }
            case 400: {
                uiController.drawEquipConfirm(200, 32);
                break;
            }
            case 1000: {
                uiController.drawTradeConfirm(200, 32, true);
                break;
            }
            case 2000: {
                uiController.drawTradeConfirm(200, 32, false);
                break;
            }
            case 3000: {
                uiController.drawEntryPanel();
            }
        }
    }

    void updateSubScreen() {
        switch (this.subType) {
            case 1: {
                uiController.handleTradeMenuKeys(true);
                break;
            }
            case 2: {
                uiController.handleTradeMenuKeys(false);
                break;
            }
            case 3: {
                uiController.handleUpgradeListKeys();
                break;
            }
            case 4: {
                uiController.updateCategoryMenu();
                break;
            }
            case 10: {
                uiController.handleShopListKeys(true);
                break;
            }
            case 20: {
                uiController.handleShopListKeys(false);
                break;
            }
            case 30: {
                uiController.handleUpgradeConfirmKeys();
                break;
            }
            case 40: {
                uiController.handleEquipListKeys();
                break;
            }
            case 100: {
                uiController.updateAmountInput(true);
                break;
            }
            case 200: {
                uiController.updateAmountInput(false);
                break;
            }
            case 300: {
                uiController.updateUpgradeConfirm();
                break;
            }
            case 400: {
                uiController.updateEquipConfirm();
                break;
            }
            case 1000: {
                uiController.updateTradeConfirm(true);
                break;
            }
            case 2000: {
                uiController.updateTradeConfirm(false);
                break;
            }
            case 3000: {
                uiController.handleInfoKeys();
            }
        }
    }

    /**
     * Mode 4 plays the sequence openStory chose; storyMode 0 draws nothing.
     */
    public void runStory() {
        switch (storyMode) {
            case 1: {
                this.runGiftScreen();
                break;
            }
            case 2: {
                this.runIntro();
                break;
            }
            case 3: {
                this.runTutorial();
            }
        }
    }

    public void drawPauseMenu() {
        this.drawPauseMenuPage();
    }

    public void drawPauseMenuPage() {
        // The page comes from the layout value Menu: 1 shows MP and the fragment list, 3 the
        // skills panel; other pages add nothing here.
        switch (UiManager.getIfValue("Menu")) {
            case 1: {
                int mp = GameData.getMp(GameData.currentHero);
                int maxMp = GameData.getMaxMp(GameData.currentHero);
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], mp, 216, 110, 19, 23, 0, -1, 15);
                // MP is shown as mp / max with 15 px per digit. For 85 of 120, the separator sits
                // at x 246 and the maximum starts at 261.
                ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], GameData.digitCount(mp) * 15 + 216, 110, 19, 23, 190, 0);
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], maxMp, (GameData.digitCount(mp) + 1) * 15 + 216, 110, 19, 23, 0, -1, 15);
                int row = 0;
                while (row < ResourceTables.itemTexts.length) {
                    // Row 3 is taller (7/5 of a line, the others 6/5) and rows after it drop 10
                    // px. With a 20 px line, rows 0-2 sit at 140, 164 and 188, row 3 at 224 and
                    // row 4 at 246.
                    int rowHeight = row == 3 ? BitmapFont.lineHeight * 7 / 5 : BitmapFont.lineHeight * 6 / 5;
                    int extraY = row > 3 ? 10 : 0;
                    if (row < 6) {
                        TextPager.drawOutlined(graphics, ResourceTables.itemTexts[row], 371, row * rowHeight + 140 + extraY, 0xFFFFFF, 0, 0);
                        // Only six rows are drawn. itemTexts[6] and itemTexts[7] are the two status
                        // words, drawn in green 0x00FF00 when that fragment is collected and in red
                        // otherwise.
                        TextPager.drawOutlined(graphics, GameData.fragmentsCollected[row] ? ResourceTables.itemTexts[7] : ResourceTables.itemTexts[6], 525, row * rowHeight + 140 + extraY, GameData.fragmentsCollected[row] ? 65280 : 0xFF0000, 0, 0);
                    }
                    ++row;
                }
                break;
            }
            case 3: {
                this.drawSkillPanel();
            }
        }
    }

    void openSaveSlots(boolean forLoading) {
        // Every slot's summary is loaded before the list is shown. forLoading decides what is
        // offered: for a used slot, load or delete when true and load or save when false; an empty
        // slot means a new game when true and a save when false.
        int slot = 0;
        while (slot < GameData.slotUsed.length) {
            GameData.loadSlot(slot);
            ++slot;
        }
        this.forLoading = forLoading;
        prevSceneMode = sceneMode;
        saveSlotState = 0;
        sceneMode = 18;
        // The slot screen's controls, up until the screen returns to where it was opened from.
        UiManager.openScreenLayout("SaveSlot", prevSceneMode);
    }

    public void runSaveSlots() {
        int answer;
        // Opened from the menu (mode 5), the backdrop is UI set 53 cycling frames 0-7, one frame
        // per two calls; from anywhere else it is the map and sprites.
        if (prevSceneMode == 5) {
            uiController.drawUiCentered(0, 0, 53, this.frameIndex / 2 + 0);
            this.frameIndex = ++this.frameIndex % 16;
        } else {
            TileMap.drawMap(cameraX, cameraY, graphics);
            sceneRenderer.render();
        }
        uiController.drawUiCentered(0, 0, 12, 100);
        uiController.drawUiCentered(0, 0, 12, 127);
        StringBuffer text = new StringBuffer();
        // Three rows 54 px apart; a used slot shows its save date and play time on two lines, an
        // empty one a single centred line. slotUsed must hold at least three entries.
        for (int row = 0; row < 3; ++row) {
            if (row != selectedIndex) {
                uiController.drawUiCentered(0, row * 54, 12, 128);
            } else {
                uiController.drawUiCentered(0, row * 54, 12, 129);
            }
            if (GameData.slotUsed[row]) {
                text.append(ResourceTables.messages[53]);
                text.append(ResourceTables.symbols[13]);
                text.append(GameData.slotMonth[row]);
                text.append(ResourceTables.messages[54]);
                text.append(GameData.slotDay[row]);
                text.append(ResourceTables.messages[55]);
                text.append(GameData.slotHour[row]);
                text.append(ResourceTables.symbols[13]);
                // Minutes are zero-padded: 5 shows as 05.
                text.append(GameData.slotMinute[row] < 10 ? "0" : "");
                text.append(GameData.slotMinute[row]);
                TextPager.drawOutlined(graphics, text.toString(), 249, (48 - (BitmapFont.lineHeight << 1) >> 1) + 120 + row * 54, 0, 12369084, 20);
                text.delete(0, text.length());
                text.append(ResourceTables.messages[154]);
                text.append(ResourceTables.symbols[13]);
                text.append(GameData.slotPlayHours[row]);
                text.append(ResourceTables.messages[155]);
                text.append(GameData.slotPlayMinutes[row]);
                text.append(ResourceTables.messages[156]);
                text.append(GameData.slotPlaySeconds[row]);
                text.append(ResourceTables.messages[157]);
                TextPager.drawOutlined(graphics, text.toString(), 249, (48 - (BitmapFont.lineHeight << 1) >> 1) + 120 + BitmapFont.lineHeight + row * 54, 0, 12369084, 20);
                text.delete(0, text.length());
                continue;
            }
            text.append(ResourceTables.messages[57]);
            text.append(ResourceTables.messages[56]);
            TextPager.drawOutlined(graphics, text.toString(), -1, row * 54 + ((48 - BitmapFont.lineHeight >> 1) + 120), 0, 12369084, 20);
            text.delete(0, text.length());
        }
        TextPager.drawLabels(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
        // States: the list (0), the option menus for a used slot (1 when saving, 5 when loading),
        // and the confirmations load (2), delete (3), overwrite (4), new game (6) and save to
        // empty (7). The back key returns every state but the list to the list.
        switch (saveSlotState) {
            case 0: {
                if (GameView.isKeyDown(49184)) {
                    if (GameData.slotUsed[selectedIndex]) {
                        TextPager.setSkipTyping(false);
                        if (this.forLoading) {
                            uiController.showOptions(3);
                            saveSlotState = 5;
                        } else {
                            uiController.showOptions(2);
                            saveSlotState = 1;
                        }
                    } else if (this.forLoading) {
                        saveSlotState = 6;
                    } else {
                        saveSlotState = 7;
                    }
                    // resetInput clears keysPressed, so the movement checks just below and the
                    // dialog opened here do not see the same press again this frame.
                    GameView.resetInput(0);
                } else if (GameView.isKeyDown(65536)) {
                    // sceneMode is restored directly, so prevSceneMode is kept.
                    sceneMode = prevSceneMode;
                }
                // 5140 is up plus left and 10560 down plus right; the selection wraps, so up from
                // row 0 goes to row 2.
                if (GameView.isKeyDown(5140)) {
                    --selectedIndex;
                    if (selectedIndex >= 0) break;
                    selectedIndex = 2;
                    break;
                }
                if (!GameView.isKeyDown(10560)) break;
                ++selectedIndex;
                if (selectedIndex <= 2) break;
                selectedIndex = 0;
                break;
            }
            case 1: {
                uiController.updateOptions();
                // lastChoice is zero based: 2 leads to the load confirmation and 1 to the save
                // confirmation.
                int choice = uiController.lastChoice + 1;
                if (choice == 2) {
                    uiController.clearLastChoice();
                    saveSlotState = 2;
                } else if (choice == 1) {
                    uiController.clearLastChoice();
                    saveSlotState = 4;
                }
                if (!GameView.isKeyDown(65536)) break;
                saveSlotState = 0;
                break;
            }
            case 2: {
                // confirmDialog returns 1 for confirm and 2 for cancel. The back key also returns to
                // the list.
                answer = uiController.confirmDialog(ResourceTables.messages[59] + ResourceTables.messages[56] + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", -1);
                if (answer == 1) {
                    // Opened from the pause menu, the menu goes back to page 0.
                    if (prevSceneMode == 17) {
                        subMode = 0;
                        uiController.resetSelection();
                    }
                    // resetGame clears the running game first, then the slot's data loads and mode
                    // 2 loads its stage.
                    this.resetGame();
                    GameData.loadGame(selectedIndex);
                    TextPager.setSkipTyping(false);
                    sceneMode = 2;
                    saveSlotState = 0;
                } else if (answer == 2) {
                    saveSlotState = 0;
                    TextPager.setSkipTyping(false);
                }
                if (!GameView.isKeyDown(65536)) break;
                TextPager.setSkipTyping(false);
                saveSlotState = 0;
                break;
            }
            case 3: {
                answer = uiController.confirmDialog(ResourceTables.messages[61] + ResourceTables.messages[56] + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", -1);
                if (answer == 1) {
                    try {
                        // Both stores of the slot are deleted; an exception is dropped and the
                        // slot is marked empty either way.
                        SaveData.deleteStore(GameData.saveName + "-ID=" + selectedIndex);
                        SaveData.deleteStore(GameData.saveName + "-Bag-ID=" + selectedIndex);
                    }
                    catch (Exception exception) {
                    }
                    GameData.slotUsed[selectedIndex] = false;
                    TextPager.setSkipTyping(false);
                    saveSlotState = 0;
                } else if (answer == 2) {
                    saveSlotState = 0;
                    TextPager.setSkipTyping(false);
                }
                if (!GameView.isKeyDown(65536)) break;
                TextPager.setSkipTyping(false);
                saveSlotState = 0;
                break;
            }
            case 4: {
                answer = uiController.confirmDialog(ResourceTables.messages[60] + ResourceTables.messages[56] + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", -1);
                if (answer == 1) {
                    TextPager.setSkipTyping(false);
                    // After saving, the screen returns to where it was opened from and banner 42
                    // shows.
                    GameData.save(selectedIndex);
                    saveSlotState = 0;
                    sceneMode = prevSceneMode;
                    uiController.showBanner(ResourceTables.messages[42], 1);
                } else if (answer == 2) {
                    saveSlotState = 0;
                    TextPager.setSkipTyping(false);
                }
                if (!GameView.isKeyDown(65536)) break;
                TextPager.setSkipTyping(false);
                saveSlotState = 0;
                break;
            }
            case 5: {
                uiController.updateOptions();
                // Here choice 1 loads the slot and choice 2 deletes it.
                int choice = uiController.lastChoice + 1;
                if (choice == 1) {
                    uiController.clearLastChoice();
                    saveSlotState = 2;
                } else if (choice == 2) {
                    uiController.clearLastChoice();
                    saveSlotState = 3;
                }
                if (!GameView.isKeyDown(65536)) break;
                saveSlotState = 0;
                break;
            }
            case 6: {
                answer = uiController.confirmDialog(ResourceTables.messages[62] + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", -1);
                if (answer == 1) {
                    if (prevSceneMode == 17) {
                        subMode = 0;
                        uiController.resetSelection();
                    }
                    saveSlotState = 0;
                    TextPager.setSkipTyping(false);
                    // A new game starts with the intro story.
                    this.openStory(2);
                } else if (answer == 2) {
                    saveSlotState = 0;
                    TextPager.setSkipTyping(false);
                }
                if (!GameView.isKeyDown(65536)) break;
                TextPager.setSkipTyping(false);
                saveSlotState = 0;
                break;
            }
            case 7: {
                answer = uiController.confirmDialog(ResourceTables.messages[63] + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", -1);
                if (answer == 1) {
                    TextPager.setSkipTyping(false);
                    GameData.save(selectedIndex);
                    saveSlotState = 0;
                    sceneMode = prevSceneMode;
                    uiController.showBanner(ResourceTables.messages[42], 1);
                } else if (answer == 2) {
                    saveSlotState = 0;
                    TextPager.setSkipTyping(false);
                }
                if (!GameView.isKeyDown(65536)) break;
                TextPager.setSkipTyping(false);
                saveSlotState = 0;
            }
        }
    }

    public void drawSoundPrompt() {
        ScreenEffects.fillScreen(graphics, 0);
        TextPager.drawOutlined(graphics, ResourceTables.messages[163], -1, 192 - BitmapFont.lineHeight - 4, 0xFF0000, 0, 20);
        TextPager.drawOutlined(graphics, ResourceTables.messages[64] + ResourceTables.symbols[6], -1, 196, 16770143, 0, 20);
        TextPager.drawLabels(graphics, "\u662f", "\u5426");
        // The answer is kept in soundEnabled. openGameMenu reflects it through UI76 or UI77, and
        // option page 2 toggles it. Sound effect 3 plays only after choosing yes.
        if ((keysPressed & 0x8000) != 0) {
            soundEnabled = true;
            GameView.openGameMenu();
            uiController.playSound(3);
        } else if ((keysPressed & 0x10000) != 0) {
            soundEnabled = false;
            GameView.openGameMenu();
        }
    }

    public void drawGateSelect() {
        // The grid's images 40-43 and its back control come with the layout.
        UiManager.ensureUiLoaded("GateSelect");
        ScreenEffects.fillScreen(graphics, 0);
        this.drawStageGrid();
    }

    /**
     * A tap on a gate of the grid mode 9 (drawStageGrid) or the door menu 23 (drawLocks) draws:
     * the gate's first stage loads, or a locked gate shows gateLocked's message.
     */
    static void pressGate(int x, int y) {
        boolean grid = sceneMode == 9;
        int left = grid ? 320 : 67, top = grid ? 123 : 100, columns = grid ? 5 : 3;
        // A grid cell is image 43's size plus half the size difference with image 42, the same
        // cell drawStageGrid uses.
        int width = grid ? UiManager.uiImages[43].getWidth() + (UiManager.uiImages[42].getWidth() - UiManager.uiImages[43].getWidth() >> 1) : 184;
        int height = grid ? UiManager.uiImages[43].getHeight() + (UiManager.uiImages[42].getHeight() - UiManager.uiImages[43].getHeight() >> 1) : 118;
        // Example in mode 23: a tap at (300, 250) gives row (250 - 100) / 118 = 1 and column (300
        // - 67) / 184 = 1, so gate 1 * 3 + 1 = 4. Taps left of or above the grid, or past the last
        // column, do nothing.
        int gate = (y - top) / height * columns + (x - left) / width;
        if (x >= left && y >= top && (x - left) / width < columns && gate < GameData.GATES) {
            GameView.enterGate(gate);
        }
    }

    static void enterGate(int gate) {
        if (!GameData.gateUnlocked[gate]) {
            gateLocked = true;
        } else if (gate == 0 || !PurchaseFlow.tryShowActivationToast()) {
            // Gates after the first need the full version; without it the toast shows instead.
            scriptRunner.passGate((gate + 1) * 100 + 1, 0);
        }
    }

    /**
     * Five columns from (320, 123). The last digit of each tile picks the picture: 1, 2 and 5 draw
     * images 42, 40 and 41 at the cell's corner; 3, 4, 6 and 7 draw image 43 inset by half the
     * size difference, with transforms 7, none, 4 and 3. Tile 7, for example, sits in column 2 of
     * row 1.
     */
    private void drawStageGrid() {
        int count = GameData.gateTiles.length;
        int tile = 0;
        while (tile < count) {
            int insetX = UiManager.uiImages[42].getWidth() - UiManager.uiImages[43].getWidth() >> 1;
            int insetY = UiManager.uiImages[42].getHeight() - UiManager.uiImages[43].getHeight() >> 1;
            int cellWidth = UiManager.uiImages[43].getWidth() + insetX;
            int cellHeight = UiManager.uiImages[43].getHeight() + insetY;
            int x = cellWidth * (tile % 5) + 320;
            int y = tile / 5 * cellHeight + 123;
            switch (GameData.gateTiles[tile] % 10) {
                case 1: {
                    ScreenEffects.drawSprite(graphics, UiManager.uiImages[42], x, y);
                    break;
                }
                case 2: {
                    ScreenEffects.drawSprite(graphics, UiManager.uiImages[40], x, y);
                    break;
                }
                case 3: {
                    ScreenEffects.drawSpriteTransformed(graphics, UiManager.uiImages[43], insetX + x, insetY + y, 7);
                    break;
                }
                case 4: {
                    ScreenEffects.drawSprite(graphics, UiManager.uiImages[43], insetX + x, insetY + y);
                    break;
                }
                case 5: {
                    ScreenEffects.drawSprite(graphics, UiManager.uiImages[41], x, y);
                    break;
                }
                case 6: {
                    ScreenEffects.drawSpriteTransformed(graphics, UiManager.uiImages[43], insetX + x, insetY + y, 4);
                    break;
                }
                case 7: {
                    ScreenEffects.drawSpriteTransformed(graphics, UiManager.uiImages[43], insetX + x, insetY + y, 3);
                }
            }
            ++tile;
        }
    }

    /**
     * Loading layout on, and the timer counts from 0 s as of now.
     */
    void startLoading() {
        UiManager.ensureUiLoaded("Loading");
        loadStartTime = System.currentTimeMillis();
        this.loadSeconds = 0;
        this.loadTicks = 0;
    }

    void drawLoadingBar() {
        ScreenEffects.fillScreen(graphics, 0);
        // The timer shows only while loadProgress scaled to image 78's width lies between 1 and
        // that width: with a 200 px image, progress 1 to 100 shows it, 0 and 104 do not.
        if (loadProgress * UiManager.uiImages[78].getWidth() / 100 > 0 && loadProgress * UiManager.uiImages[78].getWidth() / 100 <= UiManager.uiImages[78].getWidth()) {
            long now = System.currentTimeMillis();
            if (now - loadStartTime >= 1000L) {
                loadStartTime = now;
                ++this.loadSeconds;
            }
            if (this.loadSeconds >= 60) {
                this.loadSeconds = 60;
            }
            // loadStartTime moves forward on each whole second, so hundredths counts within the
            // current second, 0..99. The seconds count stops at 60.
            int hundredths = (int)((now - loadStartTime) / 10L);
            // Seconds go in two 16 px cells at x 500 and 516, a separator glyph at 532, hundredths
            // in cells at 548 and 564; values under 10 get a leading 0.
            if (this.loadSeconds < 1) {
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], 0, 500, 30, 19, 23, 0, -1, 16);
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], 0, 516, 30, 19, 23, 0, -1, 16);
            } else if (this.loadSeconds < 10) {
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], 0, 500, 30, 19, 23, 0, -1, 16);
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], this.loadSeconds, 516, 30, 19, 23, 0, -1, 16);
            } else {
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], this.loadSeconds, 500, 30, 19, 23, 0, -1, 16);
            }
            ScreenEffects.drawSpriteShifted(graphics, UiManager.uiImages[10], 532, 30, 19, 23, 247, 0);
            if (hundredths < 1) {
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], 0, 548, 30, 19, 23, 0, -1, 16);
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], 0, 564, 30, 19, 23, 0, -1, 16);
            } else if (hundredths < 10) {
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], 0, 548, 30, 19, 23, 0, -1, 16);
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], hundredths, 564, 30, 19, 23, 0, -1, 16);
            } else {
                ScreenEffects.drawNumber(graphics, UiManager.uiImages[10], hundredths, 548, 30, 19, 23, 0, -1, 16);
            }
        }
    }

    static void loadAnimation(int id, SpriteSet animation) {
        // Any exception is logged with the id and not rethrown, so one bad file does not stop the
        // others loading.
        try {
            animation.load(ResourceLoader.openStream("/anim/" + id + ".anim"));
        }
        catch (Exception exception) {
            GameData.log("LoadAnim:err-ID=" + id);
        }
    }

    /**
     * Releases each of the set's image ids from the ImageCache in category 3, the category
     * loadActorBatch acquires them in; null or unloaded sets are skipped.
     */
    static void releaseAnimation(SpriteSet animation) {
        if (animation != null && animation.loaded) {
            int i = 0;
            while (i < animation.imageIds.length) {
                ImageCache.release(3, animation.imageIds[i]);
                ++i;
            }
        }
    }

    // Collects the distinct actor image ids used by the animations in the spawn list.
    static void buildActorImageIds() {
        // seen is indexed by image id, so every id must be below actorImages.length. Example:
        // animations using images {5, 2} and {2, 9} mark 2, 5 and 9, count 3, and give
        // actorImageIds [2, 5, 9]; the second pass always yields ascending order.
        int[] seen = new int[actorImages.length];
        int count = spawnList.length / spawnStride;
        int distinct = 0;
        int i = 0;
        while (i < count) {
            short animationId = spawnList[spawnStride * i];
            SpriteSet animation = animations[animationId];
            if (animation != null && animation.loaded) {
                int j = 0;
                while (j < animation.imageIds.length) {
                    short imageId = animation.imageIds[j];
                    if (seen[imageId] != -1) {
                        seen[imageId] = -1;
                        ++distinct;
                    }
                    ++j;
                }
            }
            ++i;
        }
        actorImageIds = new int[distinct];
        int next = 0;
        i = 0;
        while (i < seen.length) {
            if (seen[i] == -1) {
                actorImageIds[next] = i;
                ++next;
            }
            ++i;
        }
    }

    /**
     * Mode 6, the first load: progress rises by 5 per frame, and steps 5, 10, 25 and 100 do the
     * work (task and kill data, text tables, shared images); the steps between only draw the
     * timer.
     */
    public void runInitialLoad() {
        this.drawLoadingBar();
        switch (loadProgress) {
            case 5: {
                TaskManager.loadKillData();
                TaskManager.loadTaskFiles();
                break;
            }
            case 10: {
                ResourceTables.loadResources();
                break;
            }
            case 25: {
                if (GameData.debugEnabled) {
                    checkImage = ResourceLoader.loadImage("/check.png");
                }
                shadowImage = ResourceLoader.loadImage("/UI/yingzi.png");
                // The shop and forge screens' digit strips (7x7, 6x7, 13x15), arrows and scroll caps.
                smallDigitImage = ResourceLoader.loadImage("/UI/num7.png");
                countDigitImages[0] = ResourceLoader.loadImage("/UI/num6.png");
                digitImages[3] = ResourceLoader.loadImage("/UI/num13.png");
                arrowImage = ResourceLoader.loadImage("/UI/arrow.png");
                scrollImage = ResourceLoader.loadImage("/UI/scroll.png");
                break;
            }
            case 100: {
                // Step 100 ends the load: sound on, a new game state, the reward record, every
                // slot summary and slot 0's save, then checkDailyReward opens the reward panel or
                // the menu. It returns before the increment, leaving progress at 0.
                loadProgress = 0;
                soundEnabled = true;
                this.resetGame();
                GameData.loadReward(0);
                int slot = 0;
                while (slot < GameData.slotUsed.length) {
                    GameData.loadSlot(slot);
                    ++slot;
                }
                GameData.loadGame(0);
                UiManager.clearAll();
                GameView.checkDailyReward();
                return;
            }
        }
        loadProgress += 5;
    }

    public void runOptions() {
        // Back goes to the menu mode 5 until a stage load has set introDone, and to the gate grid,
        // mode 9, after that.
        if (GameView.isKeyDown(65536)) {
            if (!introDone) {
                sceneMode = 5;
            } else {
                introTimer = 0;
                sceneMode = 9;
            }
            uiController.resetTextScroll();
        } else if (this.optionPage == 2) {
            ScreenEffects.fillScreen(graphics, 866139);
            ScreenEffects.fillRectOffset(graphics, 0, 0, 640, 7, 2440273);
            ScreenEffects.fillRectOffset(graphics, 0, 7, 640, 7, 70433);
            ScreenEffects.drawLine(graphics, 0, 14, 640, 14, 0);
            ScreenEffects.drawLine(graphics, 0, 15, 640, 15, 3568808);
            ScreenEffects.drawLine(graphics, 0, 360, 640, 360, 0);
            ScreenEffects.drawLine(graphics, 0, 361, 640, 361, 3568808);
            ScreenEffects.fillRectOffset(graphics, 0, 362, 640, 11, 2440273);
            ScreenEffects.fillRectOffset(graphics, 0, 373, 640, 11, 70433);
            // The label reads soundEnabled; a change goes through GameActivity.setSoundEnabled
            // with the opposite value.
            String label = soundEnabled ? ResourceTables.messages[70] + ResourceTables.symbols[0] + "\u5f00" : ResourceTables.messages[70] + ResourceTables.symbols[0] + "\u5173";
            TextPager.drawOutlined(graphics, label, 640 - BitmapFont.stringWidth(label) >> 1, 192, 0, 0xFFFFFF, 20);
            TextPager.drawLabels(graphics, "\u66f4\u6539", "\u8fd4\u56de");
            if (GameView.isKeyDown(49184)) {
                GameActivity.instance.setSoundEnabled(!soundEnabled);
                uiController.playSound(1);
            }
        } else if (this.optionPage == 3) {
            // The text box is drawn over the page's own background, not over the last screen.
            ScreenEffects.fillScreen(graphics, 866139);
            uiController.drawScrollText(graphics, ResourceTables.getAboutFirst());
            TextPager.drawLabels(graphics, null, "\u8fd4\u56de");
            // Held keys (false) scroll on every frame they are down, with down taking priority
            // over up.
            if (GameView.isDownPressed(false)) {
                uiController.scrollTextDown();
            } else if (GameView.isUpPressed(false)) {
                uiController.scrollTextUp();
            }
        } else if (this.optionPage == 4) {
            ScreenEffects.fillScreen(graphics, 866139);
            uiController.drawScrollText(graphics, ResourceTables.getAboutSecond());
            TextPager.drawLabels(graphics, null, "\u8fd4\u56de");
            if (GameView.isDownPressed(false)) {
                uiController.scrollTextDown();
            } else if (GameView.isUpPressed(false)) {
                uiController.scrollTextUp();
            }
        }
    }
}

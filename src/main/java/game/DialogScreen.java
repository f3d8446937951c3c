/*
 * Runs the on-screen layer of the game view: story dialogue, a ten-slot message queue, shop,
 * equipment and forge sub-screens, scrolling lists and grids, and short screen effects such as the
 * target health bar, combo digits, banners, shakes, flashes and full-screen fills. A dialogue
 * flows from startScript through parseLine, which sorts each line by its speaker name, to
 * drawDialog, which draws the line and calls nextLine on an advance press until endTalk and the
 * script type's end action run. Every list and grid shares selectedRow and firstRow. The request
 * methods only raise one-shot flags, and the next list drawn applies them after drawing, so a move
 * shows one call later. The popup menu, message box and item prompt share panelWidth and
 * panelHeight for their grow-in animation, each zeroing the ones it uses when it closes, and
 * sub-screens step in and out by multiplying or dividing the view's subType by ten.
 */
package game;

import android.RXZS_MM.Demo;
import android.game.view.Graphics;
import android.game.view.ImageData;
import app.effects.BitmapFont;
import app.effects.RandomSource;
import app.effects.ScreenEffects;
import app.effects.TextPager;

import java.util.Vector;

/**
 * Keeps one GameView for its menu depth fields (subType, subCounter, subIndex) and for opening
 * menus and save slots; everything else goes through static GameView, GameData, TextPager and
 * ScreenEffects calls.
 */
class DialogScreen {
    static Vector pendingList = new Vector<>(1, 1);
    // Layout of drawScrollText: 1 is the full-screen server layout, which this build does not use.
    static final int fullServerMode = 0;
    /**
     * Set while an expression line's emotion actors play; drawDialog then draws no box and moves
     * on only once emotionCount is zero or less.
     */
    boolean emotionActive;
    /**
     * Lines of the running script in "name<separator>text" form, picked by startScript from the
     * script type; endTalk sets this back to null.
     */
    String[] scriptLines;
    String speakerName;
    String speechText;
    /**
     * A private Actor used only as a stat copy (type, hp, lastHp, maxHp, isEnemyType) for the
     * target bar, created on first use by showTarget and dropped by clearTarget.
     */
    Actor targetActor;
    /**
     * Calls left for the target bar: showTarget sets 60 for a new target, and each drawTargetBar
     * call counts one down and clears the target at zero.
     */
    int targetTimer;
    int targetBlinkTimer;
    int overlayColor;
    /**
     * 0 means no banner; showBanner only starts a new one from 0, and drawBanner walks states 1 to
     * 4.
     */
    int bannerState;
    /**
     * Reused per banner state: the open height in pixels while opening or closing, and a frame
     * counter while holding or pausing.
     */
    int bannerOffset;
    /**
     * Passes left before the banner stops; a negative count keeps repeating until clearBanner.
     */
    int bannerRepeats;
    String[] bannerLines;
    /**
     * Chooses the portrait drawn in drawDialog: 0 to 3 come from parseLine's hero names, and -1,
     * set when nextLine releases a speaking portrait, draws none.
     */
    private int portraitType;
    String[] creditLines;
    /**
     * Zero or negative pixel shift of the text drawn by drawScrollText; textHeight is the total
     * height that call measured, read by the two scroll methods and then zeroed.
     */
    int scrollOffset;
    int textHeight;
    /**
     * Time of the last combo hit in milliseconds and the hits counted since; addComboHit starts
     * over when hits are two seconds or more apart.
     */
    long lastHitTime;
    int comboCount;
    private int shockDuration;
    private int shockX;
    private int shockY;
    private int shockFrame;
    /**
     * Entries for drawEntryList: list types 0 and 1 hold triples of npc index, realm index and
     * realm group; type 2 holds one item id per row, or -1 for an item not yet held.
     */
    int[] listEntries;
    /**
     * Grow-in size of whichever panel is opening: the popup menu, the message box (width only) or
     * the item prompt.
     */
    int panelWidth;
    int panelHeight;
    /**
     * Picks the text triple in updateConfirmDialog (confirmTexts from confirmType * 3) and the
     * option row in updateOptions (realmLevels[confirmType]).
     */
    int confirmType;
    int pendingItem;
    boolean itemPromptActive;
    /**
     * Counts 0 to 3 in drawMessageBox; halved, it alternates the continue arrow between frames 16
     * and 17, two calls each.
     */
    int arrowFrame;
    /**
     * scriptType % 10 picks the action nextLine runs once the script's last line is passed;
     * lineIndex is the line now shown.
     */
    int scriptId;
    int lineIndex;
    int scriptType;
    /**
     * Incremented once per entry of an expression line; drawDialog waits while it is above zero.
     */
    int emotionCount;
    /**
     * Set by a line whose speaker is the black-screen name; drawDialog then draws the text on
     * black, and nextLine clears it.
     */
    boolean blackScreen;
    final int zero;
    final int colorDim;
    final int colorBorder;
    final int colorBlack;
    final int colorText;
    /**
     * Shared cursor of every list and grid: selectedRow is the highlighted row or cell on screen,
     * firstRow the index of the first entry shown, and getSelectedIndex returns their sum.
     */
    private int selectedRow;
    private int firstRow;
    /**
     * One-shot requests raised by the request methods and cleared by the list or grid that applies
     * them after it has drawn.
     */
    private boolean scrollUpWanted;
    private boolean scrollDownWanted;
    private boolean pageUpWanted;
    private boolean pageDownWanted;
    /**
     * Highlighted row of the popup menu, set back to 0 when the menu confirms or backs out.
     */
    int dialogCursor;
    boolean confirmVisible;
    /**
     * Shared by confirmDialog, where 0 is the first answer and 1 the second, and updateOptions,
     * where it is the highlighted option; both put it back to 0 on close.
     */
    int choiceIndex;
    /**
     * The option confirmed in updateOptions, or -1 after showOptions and clearLastChoice; backing
     * out leaves it at -1.
     */
    int lastChoice;
    boolean optionVisible;
    /**
     * State of drawScrollingText's auto-scroll: phase 0 waits at the top, 1 scrolls down, 2 waits
     * at the bottom, 3 scrolls back up; scrollPos is the pixel shift.
     */
    int scrollPhase;
    int scrollPos;
    boolean messageActive;
    /**
     * Ten message slots where null is free; updateMessages shows the lowest filled slot, so once a
     * low slot frees, a newer message placed there shows before older ones in higher slots.
     */
    String[] messageQueue;
    boolean dialogActive;
    boolean speakActive;
    boolean speakerOnLeft;
    /**
     * -1 when idle; startFlash sets 0 and drawFlash runs it through four frames.
     */
    private int flashFrame;
    /**
     * Frames of the three-color blink left to draw, set to 3 by startBlink.
     */
    private int blinkCycles;
    /**
     * Full-screen fill type, 12 to 14 or -1 for none, and the owner that set it; only that owner,
     * or a negative owner id, can clear it.
     */
    private int fillType;
    private int fillOwner;
    /**
     * effectOwner and lockOwner are -1 when free; the first caller to claim one keeps it until it
     * releases with the same owner id.
     */
    private int effectOwner;
    private int lockOwner;
    int portraitFrame;
    int portraitTimer;
    int markerFrame;
    /**
     * Row of GameView.script whose column 2 names the key the tutorial guide in drawMarkers waits
     * for, or -1 for no guide.
     */
    int guideQuest;
    boolean markerVisible;
    /**
     * Four marker digits, least significant first, each negative while the marker is hidden;
     * drawMarkers draws only those above zero.
     */
    int[] markerDigits;
    int markerActor;
    boolean targetPicked;
    /**
     * Which end action updateAutoTrigger runs when the ScreenEffects fade ends; 0 means none.
     */
    int fadeMode;
    boolean overlayVisible;
    /**
     * Equals the length of messageQueue.
     */
    final int messageCapacity;
    int menuOffsetX;
    int menuOffsetY;
    int menuScroll;
    int focusActor;
    int menuPage;
    int menuPageCount;
    /**
     * List type for drawEntryPanel (0 to 2), and in trade screens the GameData list id whose items
     * are sold.
     */
    int listType;
    /**
     * Amount shown in the amount picker; it starts at 1 and is put back to 1 when the picker
     * confirms or backs out.
     */
    short buyAmount;
    int tradePage;
    int tradePageCount;
    final byte[] frameMapA;
    final byte[] promptItemIndex;
    final byte[] promptItems;
    byte byteMode;
    int eventCursor;
    /**
     * Thirty effect slots of seven ints each; a type of 0 marks a free slot.
     */
    int[][] effectSlots;
    /**
     * Update count since the last falling effect was spawned.
     */
    int spawnTicks;
    final String[] soundFiles;
    /**
     * Height in pixels of the black bars in drawCredits, which grow to 30 before the text scrolls
     * and shrink to 0 before the credits close.
     */
    int fadeFrameCount;
    /**
     * creditScroll is how far the credits text has moved up; creditPhase 0 scrolls and 1 closes.
     */
    int creditScroll;
    int creditPhase;
    int creditSpeed;
    /**
     * Height of the drawScrollText window, 60 once that method has run.
     */
    int visibleHeight;
    /**
     * Calls made to spawnComboDigits in the current combo, counting up from 0; -1 ends the
     * display.
     */
    int comboFrame;
    boolean comboHighlight;
    int gridCursor;
    int gridSelection;
    int gridColumns;
    int gridCellWidth;
    int gridCellHeight;
    int gridGap;
    int gridLeft;
    int gridTop;
    int gridScroll;
    int buttonWidth;
    int buttonHeight;
    int buttonTop;
    int buttonLeft;
    int buttonCount;
    // Written by GameView when a stage loads; not read.
    int introDelay;
    boolean shaking;
    private GameView view;

    /**
     * Sets every default; the owner fields start at -1 so the first acquireLock, startEffect or
     * setScreenFill succeeds.
     */
    DialogScreen(GameView view) {
        zero = 0;
        colorDim = 13428728;
        colorBorder = 5294815;
        colorBlack = 0;
        colorText = 15259487;
        selectedRow = 0;
        firstRow = 0;
        scrollUpWanted = false;
        scrollDownWanted = false;
        pageUpWanted = false;
        pageDownWanted = false;
        dialogCursor = 0;
        confirmVisible = false;
        choiceIndex = 0;
        lastChoice = -1;
        optionVisible = false;
        scrollPhase = 0;
        scrollPos = 0;
        messageActive = false;
        messageQueue = new String[10];
        dialogActive = false;
        speakActive = false;
        speakerOnLeft = false;
        flashFrame = -1;
        blinkCycles = 0;
        fillType = -1;
        fillOwner = -1;
        effectOwner = -1;
        lockOwner = -1;
        portraitFrame = 0;
        portraitTimer = 0;
        markerFrame = 0;
        guideQuest = -1;
        markerVisible = false;
        markerDigits = new int[4];
        markerActor = 0;
        targetPicked = false;
        fadeMode = 0;
        overlayVisible = false;
        messageCapacity = 10;
        menuOffsetX = 0;
        menuOffsetY = 0;
        menuScroll = 0;
        focusActor = 0;
        menuPage = 0;
        menuPageCount = 0;
        listType = 0;
        buyAmount = 1;
        tradePage = 0;
        tradePageCount = 0;
        frameMapA = new byte[]{
                -1, -1, 0, -1, -1, -1, -1, -1, -1, -1,
                -1, 0, 1, -1, -1, 0, -1, -1, 1, 1,
                -1, -1, 4, 3, -1, -1, 2, -1, -1, -1,
                -1, -1, -1, 3, -1, -1, 2, -1, -1, 3,
                -1, -1, -1, -1, -1, 2, -1, -1, -1, -1};
        promptItemIndex = new byte[]{
                -1, -1, 1, -1, -1, -1, -1, -1, -1, -1,
                -1, 2, 4, -1, -1, 3, -1, -1, 5, 6,
                -1, -1, 0, 10, -1, -1, 7, -1, -1, -1,
                -1, -1, -1, 11, -1, -1, 8, -1, -1, 12,
                -1, -1, -1, -1, -1, 9, -1, -1, -1, -1};
        promptItems = new byte[]{2, 11, 12, 15, 18, 19, 22, 23, 26, 33, 36, 39, 45};
        byteMode = 0;
        eventCursor = 0;
        effectSlots = new int[30][7];
        spawnTicks = 0;
        soundFiles = new String[]{"cg.mid", "menu.mid", "gate.mid", "battle.mid", "fail.mid", "ui.wav", "systemOK.wav",
                "attack1.wav", "attack2.wav", "attacknull.wav", "systemworning.wav", "win.wav", "baoqi.wav",
                "button.wav"};
        fadeFrameCount = 0;
        creditScroll = 0;
        creditPhase = 0;
        creditSpeed = 0;
        visibleHeight = 0;
        comboFrame = 0;
        comboHighlight = false;
        gridCursor = 0;
        gridSelection = -1;
        gridColumns = 5;
        gridCellWidth = 80;
        gridCellHeight = 35;
        gridGap = 20;
        // Shift binds looser than subtraction, so this is (640 - 5 * 110) >> 1 = 45, centering
        // five 110-pixel columns on the 640-pixel screen.
        gridLeft = 640 - gridColumns * (gridCellWidth + 30) >> 1;
        gridTop = 0;
        gridScroll = 0;
        buttonWidth = 136;
        buttonHeight = 40;
        buttonTop = 140;
        // Likewise (640 - 272 - 120) >> 1 = 124, centering two 136-pixel buttons with a 120-pixel
        // gap.
        buttonLeft = 640 - buttonWidth * 2 - 120 >> 1;
        buttonCount = 6;
        this.view = view;
    }

    /**
     * Draws up to height / 25 rows of entries from firstRow, then a scroll bar, then applies any
     * pending scroll request, so the moved cursor shows on the next call. Rows are read at
     * firstRow + row without a bound check, so resetSelection must run when the list is replaced,
     * as openEntryList does.
     */
    private void drawEntryList(int type, int x, int y, int width, int height, int[] entries) {
        if (entries != null) {
            // Types 0 and 1 store three ints per entry, so 12 ints are 4 entries; type 2 stores
            // one int per entry.
            int length = type == 0 || type == 1 ? entries.length / 3 : entries.length;
            // Centers the font in a 25-pixel row: a 16-pixel font gives an offset of 4.
            int textOffset = 25 - BitmapFont.lineHeight >> 1;
            // A 125-pixel panel fits 5 rows; a shorter list shows fewer.
            int rows = height / 25;
            if (length < rows) {
                rows = length;
            }
            String name = "";
            String detail = "";
            for (int row = 0; row < rows; row++) {
                int index = firstRow + row;
                switch (type) {
                    case 0:
                    case 1:
                        // The name comes from the npc index; the detail is the realm name at the
                        // triple's second value, in the name table chosen by its third.
                        name = ResourceTables.npcNames[entries[index * 3]];
                        detail = ResourceTables.getRealmNames(entries[index * 3 + 2])[entries[index * 3 + 1]];
                        break;
                    case 2:
                        // Negative ids, items never held, print as ???.
                        name = entries[index] >= 0 ? GameData.getItemName(entries[index]) : "???";
                        detail = "";
                        break;
                    default:
                        break;
                }
                int number = index + 1;
                // The selected row's name and detail use a different color; the detail is
                // right-aligned 10 pixels inside the width.
                if (row == selectedRow) {
                    ScreenEffects.drawText(GameView.graphics, number + "." + name, 9699328, x, row * 25 + (y + textOffset), 20);
                    ScreenEffects.drawText(GameView.graphics, detail, 9699328, x + width - 10 - BitmapFont.stringWidth(detail),
                            row * 25 + (y + textOffset), 20);
                } else {
                    ScreenEffects.drawText(GameView.graphics, number + "." + name, 0, x, row * 25 + (y + textOffset), 20);
                    ScreenEffects.drawText(GameView.graphics, detail, 0, x + width - 10 - BitmapFont.stringWidth(detail),
                            row * 25 + (y + textOffset), 20);
                }
                // Separator line one pixel below each row's text.
                ScreenEffects.drawLine(GameView.graphics, x, row * 25 + (BitmapFont.lineHeight + y + 1 + textOffset), x + width - 10,
                        row * 25 + (BitmapFont.lineHeight + y + 1 + textOffset), 3240634);
            }
            // Scroll bar caps at the top and bottom of the rows, with the track between them 16
            // pixels shorter than the rows.
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 2, 6, 4, 0, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 2 + 8 + rows * 25 - 15, 6, 4, 0, 4);
            ScreenEffects.drawIndexedBars(GameView.graphics, x + width - 6, y + 2 + 8, 4, rows * 25 - 16, new int[]{2312813});
            // Thumb position and height scale the selected index over the list length. With 5 rows
            // and 20 entries the track is 109 pixels, the thumb 5 pixels high, and index 10 puts
            // it 54 pixels down.
            ScreenEffects.drawIndexedBars(GameView.graphics, x + width - 7, y + 2 + 8 + (firstRow + selectedRow) * (rows * 25 - 16) / length, 6,
                    (rows * 25 - 16) / length, new int[]{2312813, 16772700});
            if (scrollUpWanted) {
                // Up moves the highlight first and scrolls the window only from the top row.
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (selectedRow == 0 && firstRow > 0) {
                    firstRow--;
                }
                scrollUpWanted = false;
            }
            if (scrollDownWanted) {
                // Down moves the highlight to the last shown row, then scrolls while entries
                // remain below; at the last entry it stops.
                if (selectedRow < rows - 1) {
                    selectedRow++;
                } else if (selectedRow == rows - 1 && firstRow + selectedRow < length - 1) {
                    firstRow++;
                }
                scrollDownWanted = false;
            }
        }
    }

    /**
     * Splits the current line and sorts it by speaker name: two fixed names turn the line into a
     * queued message or a set of emotion actors, a third turns on black-screen mode, and the rest
     * set speakActive, the side and, for hero names, the portrait. startScript and nextLine are
     * its callers here.
     */
    private void parseLine() {
        // splitSpeaker runs twice on the same line; both calls give the same split.
        speakerName = splitSpeaker(scriptLines[lineIndex])[0];
        speechText = splitSpeaker(scriptLines[lineIndex])[1];
        // A line without a separator has a null name and sets none of the flags below, so
        // drawDialog draws it in the nameless box.
        if (speakerName != null) {
            GameData.log("Dalog-Name:" + speakerName);
            // This name sends the text to the message queue instead of the dialogue box; when the
            // message is confirmed, drawMessageBox calls nextLine because dialogActive is still
            // set.
            if (speakerName.equals("\u63d0\u793a")) {
                queueMessage(speechText);
            } else if (speakerName.equals("\u8868\u60c5")) {
                GameData.log("\u8868\u60c5\uff1a");
                // Entries are separated by "&", and each entry is an npc name and an emotion name
                // joined by the speaker separator.
                String[] entries = TextPager.split(speechText, "&");
                for (int i = 0; i < entries.length; i++) {
                    GameData.log("Data-" + entries[i]);
                    String[] parts = TextPager.split(entries[i], ResourceTables.symbols[0]);
                    GameData.log(" NPC-" + parts[0] + " Type-" + parts[1]);
                    // Spawns the emotion at the actor found by name; an unknown npc or emotion
                    // name is passed on as -1.
                    GameView.scriptRunner.spawnActorAtActor(findNpcSlot(parts[0]), findEmotionType(parts[1]));
                    emotionCount++;
                    emotionActive = true;
                }
            } else if (speakerName.equals("\u9ed1\u5c4f")) {
                // drawDialog then draws the line centered on black.
                blackScreen = true;
            } else if (speakerName.equals(ResourceTables.heroNames[0])) {
                // Hero 0 speaks from the left; heroes 1 and 2 from the right, each with its own
                // portrait type.
                speakActive = true;
                speakerOnLeft = true;
                portraitType = 0;
            } else if (speakerName.equals(ResourceTables.heroNames[1])) {
                speakActive = true;
                speakerOnLeft = false;
                portraitType = 1;
            } else if (speakerName.equals(ResourceTables.heroNames[2])) {
                speakActive = true;
                speakerOnLeft = false;
                portraitType = 2;
            } else if (!speakerName.equals(ResourceTables.heroNames[3]) && !speakerName.equals(ResourceTables.heroNames[4])) {
                // Any other name speaks from the right and keeps the portraitType already set,
                // which is -1 after a previous speaking line.
                speakActive = true;
                speakerOnLeft = false;
            } else {
                // Heroes 3 and 4 share portrait type 3.
                speakActive = true;
                speakerOnLeft = false;
                portraitType = 3;
            }
        }
    }

    // Splits "name<separator>text"; without a separator the whole line is text.
    private String[] splitSpeaker(String line) {
        String[] parts = new String[2];
        // Only the first separator counts, so later ones stay in the text.
        int separator = line.indexOf(ResourceTables.symbols[0]);
        if (separator >= 0) {
            parts[0] = line.substring(0, separator);
            // Skips one character past the separator: with a one-character separator at index 3,
            // the name is characters 0 to 2 and the text starts at 4.
            separator++;
            parts[1] = line.substring(separator);
        } else {
            parts[0] = null;
            parts[1] = line;
        }
        return parts;
    }

    private void prepareSpeaker(String name) {}

    /**
     * Draws the debug readout and the battle HUD; it runs when no script is running, or when debug
     * is on and not hidden.
     */
    void drawHud() {
        if (GameData.debugEnabled && !GameView.debugHidden || !GameView.scriptRunning) {
            if (GameData.debugEnabled) {
                // Debug readout on the right edge: gate id, then the active actor's position;
                // positions are fixed point with 8 fraction bits, so >> 8 gives pixels.
                ScreenEffects.drawText(GameView.graphics, GameData.gateId + "(\u5173)", 16711680, 640, 16, 24);
                ScreenEffects.drawText(GameView.graphics, (GameView.actors[GameView.activeActor].posX >> 8) + "(X)", 16711680,
                        640, 32, 24);
                ScreenEffects.drawText(GameView.graphics, (GameView.actors[GameView.activeActor].posY >> 8) + "(Y)", 16711680,
                        640, 48, 24);
            }
            // The HUD hides behind dialogue and messages, outside scene mode 7, when hudVisible is
            // off, and on the home level.
            if (!dialogActive && !messageActive && GameView.sceneMode == 7 && GameView.hudVisible
                    && GameView.stageId != GameData.homeLevelId) {
                int hero = GameData.currentHero;
                // Bar widths scale the image width by current over maximum: a 100-pixel bar at 30
                // of 120 HP draws 25 pixels. Maximum HP and MP must be above zero.
                int hpWidth = UiManager.uiImages[14].getWidth() * GameData.getHp(hero) / GameData.getMaxHp(hero);
                ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[11], -5, -10);
                ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[14], 105, 13, hpWidth, UiManager.uiImages[14].getHeight(), 0, 0);
                int mpWidth = UiManager.uiImages[15].getWidth() * GameData.getMp(hero) / GameData.getMaxMp(hero);
                ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[15], 97, 34, mpWidth, UiManager.uiImages[15].getHeight(), 0, 0);
                // Centers one or two 12-pixel level digits in 44 pixels: level 7 gives 16 and
                // level 12 gives 10, and the number is drawn 6 pixels further right.
                int levelX = 44 - (GameData.getLevel(hero) >= 10 ? 2 : 1) * 12 >> 1;
                ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[31], GameData.getLevel(hero), levelX + 6, 52, 16, 20, 0, -1, 12);
                drawTargetBar();
            }
        }
    }

    void clearTarget() {
        targetActor = null;
        targetTimer = 0;
        targetBlinkTimer = 0;
        targetPicked = false;
    }

    /**
     * Draws the target's icon, frame and health bar while targetTimer runs, eases lastHp toward hp
     * and counts the timer down; showTarget must have set targetActor before targetTimer goes
     * above zero.
     */
    void drawTargetBar() {
        if (targetTimer > 0) {
            int barWidth = UiManager.uiImages[16].getWidth();
            int barHeight = UiManager.uiImages[16].getHeight();
            // hpWidth and shownWidth are the current and trailing fills of the single bar used for
            // non-enemies.
            int hpWidth = UiManager.uiImages[16].getWidth() * targetActor.hp / targetActor.maxHp;
            int shownWidth = UiManager.uiImages[16].getWidth() * targetActor.lastHp / targetActor.maxHp;
            ScreenEffects.setViewport(GameView.graphics);
            // The kind icon is right-aligned to x 355, beside the frame.
            int iconWidth = UiManager.uiImages[getKindIcon(targetActor.type)].getWidth();
            ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[getKindIcon(targetActor.type)], 355 - iconWidth, 11);
            // A dead target keeps its frame on screen until targetTimer runs out. The frame
            // blinks every other call, and targetBlinkTimer wraps after 20 so the modulo keeps
            // alternating.
            if (targetActor.hp <= 0) {
                // blink the frame while the target is dead
                if (targetBlinkTimer % 2 == 0) {
                    ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[13], 358, 10);
                }
                targetBlinkTimer++;
                if (targetBlinkTimer > 20) {
                    targetBlinkTimer = 0;
                }
            } else {
                ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[13], 358, 10);
                // Enemies split maxHp into equal layers, each drawn in its own image over the
                // next-lower layer drawn full, so the bar empties one color at a time.
                if (targetActor.isEnemyType) {
                    int layers;
                    // Stages 205 and 209 use two layers; all others use three.
                    if (GameView.stageId != 205 && GameView.stageId != 209) {
                        layers = 3;
                    } else {
                        layers = 2;
                    }
                    ImageData[] layerImages = {UiManager.uiImages[44], UiManager.uiImages[16], UiManager.uiImages[51]};
                    // HP inside the current layer. With maxHp 300 and 3 layers a part is 100; at
                    // hp 250 this is 50 and the layer index is 2, so uiImages[51] is drawn half
                    // full over uiImages[16] drawn full.
                    int layerHp = targetActor.hp % (targetActor.maxHp / layers);
                    int layerShown = targetActor.lastHp % (targetActor.maxHp / layers);
                    int layer = targetActor.hp / (targetActor.maxHp / layers);
                    // At full HP, hp / part equals the layer count; with 3 layers that is index 3,
                    // past the three images, so it drops to 2 and a zero-width top is drawn over a
                    // full layer.
                    if (layer >= 3) {
                        layer--;
                    }
                    // The lowest layer has nothing beneath it.
                    if (layer - 1 >= 0) {
                        ScreenEffects.drawSpriteShifted(GameView.graphics, layerImages[layer - 1], 367, 20, barWidth, barHeight, 0, 0);
                    }
                    // Trailing lastHp fill within the layer, drawn under the current fill.
                    ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[45], 367, 20,
                            layerShown * barWidth / (targetActor.maxHp / layers), barHeight, 0, 0);
                    ScreenEffects.drawSpriteShifted(GameView.graphics, layerImages[layer], 367, 20,
                            layerHp * barWidth / (targetActor.maxHp / layers), barHeight, 0, 0);
                    // A counter shows how many layers remain while at least one full layer is
                    // left: hp 250 of 300 with 3 layers shows 3, and below 100 no counter is
                    // shown.
                    if (targetActor.hp * layers / targetActor.maxHp > 0) {
                        // Draws the 19 by 23 cell at x 266 of the digit strip just before the
                        // count.
                        ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[10], barWidth + 319, 45, 19, 23, 266, 0);
                        ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[10], targetActor.hp * layers / targetActor.maxHp + 1,
                                barWidth + 335, 45, 19, 23, 0, -1, 16);
                    }
                } else {
                    // Non-enemies get one bar: the trailing lastHp fill first, then the current hp
                    // fill over it.
                    ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[45], 367, 20, shownWidth, barHeight, 0, 0);
                    ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[44], 367, 20, hpWidth, barHeight, 0, 0);
                }
            }
            // lastHp closes a tenth of the gap each frame, or 5 when the gap is under 10, and is
            // clamped so it never drops below hp. Example: 200 toward 100 becomes 190, and a gap
            // of 3 snaps straight to hp.
            if (targetActor.lastHp > targetActor.hp) {
                targetActor.lastHp -= (targetActor.lastHp - targetActor.hp) / 10 == 0 ? 5
                        : (targetActor.lastHp - targetActor.hp) / 10;
                if (targetActor.lastHp <= targetActor.hp) {
                    targetActor.lastHp = targetActor.hp;
                }
            }
            // Counts down on every call, target alive or dead, and clearTarget runs when it
            // reaches zero.
            targetTimer--;
            if (targetTimer <= 0) {
                clearTarget();
            }
            // targetPicked marks only a showTarget call since the last drawn bar.
            targetPicked = false;
        }
    }

    /**
     * Finishes a fade started by startFade: once ScreenEffects.advance reports the fade is over,
     * mode 1 leaves an overlay of color 0, and any mode then resets to 0.
     */
    void updateAutoTrigger() {
        if (fadeMode != 0 && !ScreenEffects.advance(GameView.graphics)) {
            switch (fadeMode) {
                case 1:
                    showOverlay(0);
                    break;
                default:
                    break;
            }
            fadeMode = 0;
        }
    }

    void hideOverlay() {
        overlayVisible = false;
    }

    /**
     * Covers the full 640 by 384 screen with overlayColor while shown; the return tells the caller
     * whether it did.
     */
    boolean drawOverlay() {
        if (overlayVisible) {
            ScreenEffects.fillRectOffset(GameView.graphics, 0, 0, 640, 384, overlayColor);
        }
        return overlayVisible;
    }

    /**
     * Draws the shock effect only while shockDuration is 1 to 9; the second sprite shifts 8 pixels
     * per step of duration below 5, and shockFrame alternates frames 5 and 6.
     */
    void drawShock() {
        if (shockDuration > 0 && shockDuration < 10) {
            drawUi(shockX, shockY, 12, shockFrame + 5);
            drawUi(shockX + (5 - shockDuration) * 8, shockY, 12, 10);
            shockFrame++;
            shockFrame %= 2;
        }
    }

    /**
     * Battle keys, read in scene mode 7 when no script runs or a tutorial step is active.
     */
    void handleBattleKeys() {
        if ((!GameView.scriptRunning || GameView.tutorialStep != 0) && GameView.sceneMode == 7) {
            if (GameView.isKeyDown(65536)) {
                // The 65536 mask opens menu 2 only while the current hero is alive.
                if (GameData.getHp(GameData.currentHero) > 0) {
                    TextPager.setSkipTyping(false);
                    view.openMenu(2);
                }
            } else if (GameView.isKeyDown(32768)) {
                // The 32768 mask stops the music.
                GameView.noop();
                stopSound(-1);
            } else if (!GameView.isKeyDown(262144)) {
                GameView.isKeyDown(524288);
            }
        }
    }

    /**
     * Input half of the equipment category popup, called with width 176; drawCategoryScreen draws
     * it with width 128, so input waits until panelWidth has grown past 176.
     */
    void updateCategoryMenu() {
        int choice = updatePopupMenu(GameView.graphics, ResourceTables.getEquipCategories(), 176, true);
        switch (choice) {
            // -2 means backed out and -1 no choice yet; an index builds the list, which steps in
            // only if the category has items.
            case -2:
                view.closeSubScreen();
                break;
            case -1:
                break;
            default:
                buildCategoryList(choice);
                break;
        }
    }

    /**
     * Keys for the owned-equipment list. Confirm steps in only when a list exists; up and down
     * restart the description's auto-scroll before moving.
     */
    void handleEquipListKeys() {
        if (GameView.isKeyDown(65536)) {
            view.closeSubScreen();
        } else if (GameView.isKeyDown(49184)) {
            if (GameView.itemList != null) {
                view.subType *= 10;
            }
        } else if (GameView.isKeyDown(1028)) {
            resetTextScrollPhase();
            requestScrollUp();
        } else if (GameView.isKeyDown(2304)) {
            resetTextScrollPhase();
            requestScrollDown();
        }
    }

    /**
     * Back returns to the list, confirm steps one level deeper.
     */
    void handleEquipConfirmKeys() {
        if (GameView.isKeyDown(65536)) {
            view.subType /= 10;
        } else if (GameView.isKeyDown(49184)) {
            view.subType *= 10;
        }
    }

    /**
     * Input half of the equip confirm; drawEquipConfirm draws it. itemList holds slots of list 0
     * here, so each entry is turned into an item with getItemAt(0, slot).
     */
    void updateEquipConfirm() {
        int choice = confirmDialog(ResourceTables.messages[125], "\u662f", "\u5426", 1);
        if (choice == 1) {
            // On success the message is built from fixed message texts and the item name.
            if (GameData.equipItem(GameData.currentHero, GameData.getItemAt(0, GameView.itemList[getSelectedIndex()]), false)) {
                queueMessage(ResourceTables.messages[126] + ResourceTables.messages[77] + ResourceTables.symbols[0]
                        + GameData.getItemName(GameData.getItemAt(0, GameView.itemList[getSelectedIndex()])));
            } else {
                queueMessage(ResourceTables.messages[127]);
            }
            // Yes and no both go back one level to the list.
            view.subType /= 10;
        } else if (choice == 2) {
            view.subType /= 10;
        }
    }

    /**
     * Lists slots of list 0 whose item has any of flag bits 7 to 10 set and is sellable, in two
     * passes: a count, then an array of exactly that size.
     */
    void buildUpgradeList() {
        int count = 0;
        for (int slot = 0; slot < GameData.getListSize(0); slot++) {
            if ((GameData.getFlags(GameData.getItemAt(0, slot)) & 0x780) != 0 && GameData.isSellable(GameData.getItemAt(0, slot))) {
                count++;
            }
        }
        // With no match there is no list: the previous contents (a shop's item ids) are no slots
        // of list 0. buildItemList and buildCategoryList keep theirs.
        GameView.itemList = null;
        if (count != 0) {
            GameView.itemList = new short[count];
            int next = 0;
            // Fills the array in inventory order.
            for (short slot = 0; slot < GameData.getListSize(0); slot++) {
                if ((GameData.getFlags(GameData.getItemAt(0, slot)) & 0x780) != 0 && GameData.isSellable(GameData.getItemAt(0, slot))) {
                    GameView.itemList[next] = slot;
                    next++;
                }
            }
        }
    }

    /**
     * Keys for the forge list; same layout as the equipment list, but confirm checks the item's
     * level first.
     */
    void handleUpgradeListKeys() {
        if (GameView.isKeyDown(65536)) {
            view.closeSubScreen();
        } else if (GameView.isKeyDown(49184)) {
            if (GameView.itemList != null) {
                // Items at maxForgeLevel cannot be opened; a message is queued instead.
                if (GameData.getCount(0, GameView.itemList[getSelectedIndex()]) < GameData.maxForgeLevel) {
                    view.subType *= 10;
                } else {
                    queueMessage(ResourceTables.messages[38]);
                }
            }
        } else if (GameView.isKeyDown(1028)) {
            resetTextScrollPhase();
            requestScrollUp();
        } else if (GameView.isKeyDown(2304)) {
            resetTextScrollPhase();
            requestScrollDown();
        }
    }

    void handleUpgradeConfirmKeys() {
        if (GameView.isKeyDown(65536)) {
            view.subType /= 10;
        } else if (GameView.isKeyDown(49184)) {
            view.subType *= 10;
        }
    }

    /**
     * Input half of the forge confirm; drawUpgradeConfirm draws the text. The cost depends on the
     * current level, read before upgradeItem raises it.
     */
    void updateUpgradeConfirm() {
        switch (confirmDialog(" ", " ", " ", 1)) {
            case 1: {
                int cost = GameData.getUpgradeCost(GameData.getCount(0, GameView.itemList[getSelectedIndex()]));
                // Gold is checked before spending; without enough, only the message changes.
                if (GameData.canAfford(cost)) {
                    GameData.spendGold(cost);
                    GameData.upgradeItem(GameView.itemList[getSelectedIndex()]);
                    // Once the item reaches maxForgeLevel, this pops one extra level and the shared
                    // division below pops another, so 100 ends at 1 rather than 10.
                    // handleUpgradeListKeys would refuse to open this item again anyway.
                    if (GameData.getCount(0, GameView.itemList[getSelectedIndex()]) >= GameData.maxForgeLevel) {
                        view.subType /= 10;
                    }
                    queueMessage(ResourceTables.messages[126]);
                } else {
                    queueMessage(ResourceTables.messages[127]);
                }
                view.subType /= 10;
                break;
            }
            case 2:
                view.subType /= 10;
                TextPager.setSkipTyping(false);
                break;
            default:
                break;
        }
    }

    /**
     * Frees every slot by zeroing its type; spawnEffect rewrites the other fields when it reuses a
     * slot.
     */
    void clearEffects() {
        for (int i = 0; i < effectSlots.length; i++) {
            effectSlots[i][0] = 0;
        }
        spawnTicks = 0;
    }

    // Effect slot layout: 0 type, 1 x, 2 frame, 3 frame timer, 4 dx, 5 dy, 6 y.
    void updateEffects() {
        // Per update: culls slots that left the screen, moves the rest by their velocity and
        // advances their frame using getEffectFrameData.
        for (int i = 0; i < effectSlots.length; i++) {
            if (effectSlots[i][0] > 0) {
                // An effect moving up is culled once it passes the left or top edge by the frame
                // data's margins; any other once x passes 640 or y passes 384.
                if (effectSlots[i][5] < 0) {
                    if (effectSlots[i][1] < -getEffectFrameData(effectSlots[i][0], effectSlots[i][2], 0)
                            || effectSlots[i][6] < -getEffectFrameData(effectSlots[i][0], effectSlots[i][2], 1)) {
                        effectSlots[i][0] = 0;
                        continue;
                    }
                } else if (effectSlots[i][1] > 640 || effectSlots[i][6] > 384) {
                    effectSlots[i][0] = 0;
                    continue;
                }
                effectSlots[i][1] += effectSlots[i][4];
                effectSlots[i][6] += effectSlots[i][5];
                int frameCount = getEffectFrameData(effectSlots[i][0], effectSlots[i][2], 0);
                int frameTime = getEffectFrameData(effectSlots[i][0], effectSlots[i][2], 1);
                int nextType = getEffectFrameData(effectSlots[i][0], effectSlots[i][2], 2);
                // Type 1 advances a frame every 4 updates for frames 0 to 5 and every 5 for frames
                // 6 to 9, 44 updates in all, then turns into next type 0, which frees the slot.
                // Any other type reads all zeros, so it is freed on its first update.
                effectSlots[i][3]++;
                if (effectSlots[i][3] >= frameTime) {
                    effectSlots[i][2]++;
                    effectSlots[i][3] = 0;
                    if (effectSlots[i][2] >= frameCount) {
                        effectSlots[i][2] = 0;
                        effectSlots[i][0] = nextType;
                    }
                }
            }
        }
    }

    /**
     * Types 1 and 2 draw from animation 54 at the slot's frame; other types draw nothing.
     */
    void drawEffects() {
        for (int i = 0; i < effectSlots.length; i++) {
            if (effectSlots[i][0] != 0) {
                int x = effectSlots[i][1];
                int y = effectSlots[i][6];
                int frame = effectSlots[i][2];
                switch (effectSlots[i][0]) {
                    case 1:
                    case 2:
                        drawUi(x, y, 54, frame);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Asks the effect player once for the id of each listed sound path, plus attack2 to attack6.
     */
    void loadSounds() {
        GameView.soundEffectPlayer.getSoundId("sound/worning.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/baoqi.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/button.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/gamewin.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/Eat.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/changeweapon.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/Ice.ogg");
        GameView.soundEffectPlayer.getSoundId("sound/BossLight.ogg");
        for (int i = 2; i <= 6; i++) {
            GameView.soundEffectPlayer.getSoundId("sound/attack" + i + ".ogg");
        }
    }

    /**
     * Always reports ready.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Scrolls one line up, stopping at offset 0, and only when the text is taller than the window.
     * Zeroing textHeight blocks a second scroll until drawScrollText measures again.
     */
    public void scrollTextUp() {
        if (visibleHeight < textHeight) {
            scrollOffset += BitmapFont.lineHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        textHeight = 0;
    }

    /**
     * Scrolls one line down, stopping where the last line meets the window's bottom. With 100
     * pixels of text, a 60-pixel window and 16-pixel lines, the offset goes 0, -16, -32, -40.
     */
    public void scrollTextDown() {
        if (visibleHeight < textHeight) {
            scrollOffset -= BitmapFont.lineHeight;
            if (scrollOffset < -(textHeight - visibleHeight)) {
                scrollOffset = -(textHeight - visibleHeight);
            }
        }
        textHeight = 0;
    }

    public void resetTextScroll() {
        visibleHeight = 0;
        textHeight = 0;
        scrollOffset = 0;
    }

    /**
     * Spawns one actor per combo digit and one label actor, while comboFrame is not -1; each call
     * moves comboFrame on, and after 11 calls it becomes -1 until addComboHit sets it back to 0.
     */
    void spawnComboDigits() {
        int[] digits = new int[4];
        if (comboCount >= 1 && comboCount >= 1 && comboFrame >= 0) {
            // Counts over 9999 are clamped to fit four digits.
            if (comboCount > 9999) {
                comboCount = 9999;
            }
            digits[3] = comboCount / 1000 % 10;
            digits[2] = comboCount / 100 % 10;
            digits[1] = comboCount / 10 % 10;
            digits[0] = comboCount % 10;
            int[] frameOffsets = {0, 1, 2, 3, 4, 5, 5, 5, 5, 6, 7};
            int digitCount;
            // Drops leading zeros but keeps one digit: 305 gives digits 5, 0, 3, 0 and a count of
            // 3.
            for (digitCount = 4; digitCount > 1 && digits[digitCount - 1] <= 0; digitCount--) {}
            for (int d = 0; d < digitCount; d++) {
                // Digit d goes to x 413 - 35 * d with digit + 1 as its frame argument, so 305 puts
                // 5 at 413, 0 at 378 and 3 at 343; the actors are not camera-relative.
                int slot = GameView.scriptRunner.initActor(GameView.scriptRunner.actorSlots[d], 16, digits[d] + 1, false, 413 - d * 35, 140, 202);
                GameView.actors[slot].cameraRelative = false;
            }
            // The label actor sits right of the digits at x 505 with frame argument 0.
            int slot = GameView.scriptRunner.initActor(GameView.scriptRunner.actorSlots[4], 16, 0, false, 505, 140, 200);
            GameView.actors[slot].cameraRelative = false;
            comboFrame++;
            if (comboFrame >= frameOffsets.length) {
                comboFrame = -1;
            }
        }
    }

    /**
     * Ends the banner at once, so showBanner can start a new one.
     */
    void clearBanner() {
        bannerState = 0;
        bannerOffset = 0;
        bannerLines = null;
    }

    /**
     * Two-call popup menu: with handleInput false it grows and draws, with true it reads keys.
     * Returns the chosen row on confirm, -2 on back and -1 otherwise; input is ignored until the
     * panel has reached the width and height passed to that call.
     */
    int updatePopupMenu(Graphics graphics, String[] items, int width, boolean handleInput) {
        int height = items.length * 24 + 8;
        int result;
        if (!handleInput) {
            // the panel grows by a quarter each frame until it reaches full size
            panelWidth += width / 4;
            panelHeight += height / 4;
            int shownWidth;
            // panelWidth keeps growing past the width; only the drawn size is capped. With 4 items
            // the height is 104 and grows 26 per call, so the full panel shows on the fourth call.
            if (panelWidth > width) {
                shownWidth = width;
            } else {
                shownWidth = panelWidth;
            }
            int shownHeight;
            if (panelHeight > height) {
                shownHeight = height;
            } else {
                shownHeight = panelHeight;
            }
            // Centers the panel vertically; >> 1 halves after the subtraction.
            int top = 384 - shownHeight >> 1;
            ScreenEffects.drawBorderedSprite(GameView.graphics, UiManager.uiImages[36], 640 - shownWidth >> 1, top, shownWidth, shownHeight, 16, 16);
            if (panelWidth >= width && panelHeight >= height) {
                for (int i = 0; i < items.length; i++) {
                    // Each item bar is its text width plus 32, capped 8 pixels inside the panel;
                    // the selected bar is 8 pixels wider.
                    int itemWidth = BitmapFont.stringWidth(items[i]) + 8 + 24;
                    if (itemWidth > shownWidth - 8) {
                        itemWidth = shownWidth - 8;
                    }
                    if (dialogCursor == i) {
                        int left = 640 - itemWidth - 8 >> 1;
                        int rowY = top + 4 + dialogCursor * 24;
                        itemWidth += 8;
                        ScreenEffects.drawIndexedBars(graphics, left, rowY, itemWidth, 24, new int[]{5640552, 16308027, 1674639});
                        TextPager.drawOutlined(graphics, items[i], -1, top + 4 + i * 24 + (24 - BitmapFont.lineHeight >> 1),
                                16777215, 0, 20);
                    } else {
                        ScreenEffects.drawIndexedBars(graphics, 640 - itemWidth >> 1, top + 4 + i * 24, itemWidth, 24,
                                new int[]{5640552, 13681920, 1470834});
                        TextPager.drawOutlined(graphics, items[i], -1, top + 4 + i * 24 + (24 - BitmapFont.lineHeight >> 1),
                                16777215, 0, 20);
                    }
                }
                return -1;
            }
            result = -1;
        } else if (panelWidth >= width && panelHeight >= height) {
            result = -1;
            // Confirm and back reset the cursor and the panel, so the next open animates from
            // zero.
            if (GameView.isKeyDown(49184)) {
                result = dialogCursor;
                dialogCursor = 0;
                panelWidth = 0;
                panelHeight = 0;
            } else if (GameView.isKeyDown(65536)) {
                dialogCursor = 0;
                result = -2;
                panelWidth = 0;
                panelHeight = 0;
            } else if (GameView.isKeyDown(1028)) {
                // The cursor stops at the first and last rows; it does not wrap.
                if (dialogCursor > 0) {
                    dialogCursor--;
                }
            } else if (GameView.isKeyDown(2304) && dialogCursor < items.length - 1) {
                dialogCursor++;
            }
        } else {
            result = -1;
        }
        return result;
    }

    // mode 0 draws, 1 handles keys, -1 does both; returns 1 for yes, 2 for no, 0 otherwise.
    int confirmDialog(String text, String yes, String no, int mode) {
        if (mode == 0 || mode == -1) {
            // Frame 126 of animation 12 is the box; frames 20 and 21 mark the first or second
            // answer.
            drawUiCentered(0, 0, 12, 126);
            // The text box is 176 pixels wide less one character, near the horizontal center, at y
            // 166 plus half of 24 less the line height.
            TextPager.drawPage(GameView.graphics, text, 4600143, 640 - (174 - BitmapFont.charWidth) + 4 >> 1,
                    (24 - BitmapFont.lineHeight >> 1) + 166, 176 - BitmapFont.charWidth, BitmapFont.lineHeight, false, 0);
            if (choiceIndex == 0) {
                drawUiCentered(0, 0, 12, 20);
            } else if (choiceIndex == 1) {
                drawUiCentered(0, 0, 12, 21);
            }
            // Once a page is fully shown, each call has a 10 percent chance to turn to the next
            // page, so long texts page on their own.
            if (TextPager.isPageRevealed() && RandomSource.chancePercent(10)) {
                TextPager.nextPage();
            }
        }
        if (mode == 1 || mode == -1) {
            // Confirm answers from the highlighted choice, 1 for the first and 2 for the second,
            // while back answers 2; both reset choiceIndex so the next dialog opens on the first
            // answer.
            if (GameView.isKeyDown(49184)) {
                GameView.resetInput(0);
                TextPager.setSkipTyping(false);
                if (choiceIndex == 0) {
                    choiceIndex = 0;
                    return 1;
                }
                choiceIndex = 0;
                return 2;
            }
            if (GameView.isKeyDown(65536)) {
                GameView.resetInput(0);
                TextPager.setSkipTyping(false);
                choiceIndex = 0;
                return 2;
            }
            // The 4112 mask highlights the first answer and 8256 the second.
            if (GameView.isKeyDown(4112)) {
                GameView.resetInput(0);
                choiceIndex = 0;
            } else if (GameView.isKeyDown(8256)) {
                GameView.resetInput(0);
                choiceIndex = 1;
            }
        }
        return 0;
    }

    /**
     * Amount picker for buying and selling. The draw call (handleInput false) draws the box, the
     * amount and either a prompt or the price; the input call returns -1 on back, the amount on
     * confirm and 0 otherwise.
     */
    int updateAmountPicker(boolean handleInput, boolean showPrice, boolean fromItemList) {
        if (!handleInput) {
            ScreenEffects.drawBorderedSprite(GameView.graphics, UiManager.uiImages[37], 232, 162, 176, 60, 16, 16);
            ScreenEffects.fillRectOffset(GameView.graphics, 236, 170, 64, 20, 9432551);
            ScreenEffects.fillRectOffset(GameView.graphics, 302, 170, 101, 20, 9432551);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.arrowImage, 346, 161, 11, 11, 22, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.arrowImage, 346, 188, 11, 11, 33, 0);
            TextPager.drawOutlined(GameView.graphics, ResourceTables.messages[93],
                    (64 - BitmapFont.stringWidth(ResourceTables.messages[93]) >> 1) + 236,
                    (20 - BitmapFont.lineHeight >> 1) + 170, 0, 10542272, 20);
            TextPager.drawOutlined(GameView.graphics, String.valueOf(buyAmount),
                    (101 - BitmapFont.stringWidth(String.valueOf(buyAmount)) >> 1) + 301,
                    (20 - BitmapFont.lineHeight >> 1) + 170, 4600143, 10542272, 20);
            if (!showPrice) {
                TextPager.drawOutlined(GameView.graphics, ResourceTables.messages[94] + ResourceTables.messages[93], -1, 200,
                        16776967, 0, 20);
            } else {
                // Buying prices the itemList id; selling prices the item at the selected index of
                // list listType. Three at 50 each shows 150.
                int price = fromItemList ? buyAmount * GameData.getBuyValue(GameView.itemList[getSelectedIndex()])
                        : buyAmount * GameData.getSellValue(GameData.getItemAt(listType, getSelectedIndex()));
                TextPager.drawOutlined(GameView.graphics, ResourceTables.messages[95] + price + "\u91d1\u5e01", -1, 200,
                        16776967, 0, 20);
            }
        }
        short amount = 0;
        if (handleInput) {
            if (GameView.isKeyDown(65536)) {
                amount = -1;
                buyAmount = 1;
            } else if (GameView.isKeyDown(49184)) {
                amount = buyAmount;
                buyAmount = 1;
            } else if (GameView.isKeyDown(6416)) {
                // Decreasing stops at 1.
                if (buyAmount > 1) {
                    buyAmount--;
                }
            } else if (GameView.isKeyDown(9284)) {
                // Buying has no upper limit; selling stops at the selected item's getMaxStack
                // value.
                if (fromItemList) {
                    buyAmount++;
                } else if (buyAmount < GameData.getMaxStack(GameData.getItemAt(listType, getSelectedIndex()))) {
                    buyAmount++;
                }
            }
        }
        return amount;
    }

    /**
     * Draws the entry panel's frames, the title frame for the list type (95 + listType), and the
     * list.
     */
    void drawEntryPanel() {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 93);
        drawUiCentered(0, 0, 12, listType + 95);
        drawUiCentered(0, 0, 12, 94);
        drawEntryList(listType, 240, 138, 160, 125, listEntries);
    }

    // The list menu (mode 21) as list type 2: every item the game names, by id once the hero
    // holds one, else -1 (drawn as ???). Back or OK returns to the screen it was opened from.
    void openEntryList() {
        Vector<Integer> ids = new Vector<Integer>();
        // Ids with no name are skipped, so row numbers do not match item ids.
        for (int id = 0; id < GameData.getItemCount(); id++) {
            if (GameData.hasName(id)) {
                ids.addElement(GameData.countOf(id) > 0 ? id : -1);
            }
        }
        listEntries = new int[ids.size()];
        for (int i = 0; i < listEntries.length; i++) {
            listEntries[i] = ids.elementAt(i);
        }
        listType = 2;
        resetSelection();
        GameView.switchMode(21);
    }

    void showConfirm(int type) {
        this.confirmType = type;
        confirmVisible = true;
    }

    // Story command 40: the item prompt offers one item to equip, and declining puts it in the bag;
    // count is not used.
    void showReward(int item, int count) {
        pendingItem = item;
        itemPromptActive = true;
    }

    // A new story brings new rows, so a tutorial guide on the old story's rows ends.
    void onStoryStart() {
        showMarker(-1, -1);
        guideQuest = -1;
    }

    // Story command 25 ends the running dialogue at once, without its end-of-script action.
    void closeTalk() {
        if (dialogActive) {
            endTalk();
        }
    }

    // The dialogue ends. "Head" is loaded once in startScript and removed when the script ends,
    // so its portraits stay loaded for every line; only a loaded layout is removed.
    private void endTalk() {
        lineIndex = 0;
        dialogActive = false;
        scriptLines = null;
        if (UiManager.hasUi("Head")) {
            UiManager.removeUi("Head");
        }
    }

    /**
     * Starts a script unless one is running: clears the previous script's emotion and black-screen
     * state, loads the Head layout, picks the lines by type, and parses the first line at once so
     * the first frame shows it.
     */
    public void startScript(int id, int type) {
        if (!dialogActive) {
            emotionCount = 0;
            emotionActive = false;
            blackScreen = false;
            this.scriptType = type;
            lineIndex = 0;
            scriptId = id;
            dialogActive = true;
            TextPager.setSkipTyping(false);
            UiManager.ensureUiLoaded("Head");
            // Types 0 and 4 to 8 read dialogue lines by id; 1 to 3 read task labels, extras or
            // hints. Any other type leaves scriptLines as it was and parseLine still reads it, so
            // callers pass 0 to 8.
            switch (this.scriptType) {
                case 0:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    scriptLines = ResourceTables.getDialogLines(id);
                    break;
                case 1:
                    scriptLines = TaskManager.getTaskLabels(scriptId);
                    break;
                case 2:
                    scriptLines = TaskManager.getTaskExtras(scriptId);
                    break;
                case 3:
                    scriptLines = TaskManager.getTaskHints(scriptId);
                    break;
                default:
                    break;
            }
            parseLine();
        }
    }

    /**
     * Ignored while a shake runs on either axis. Counts are doubled so updateShake steps out and
     * back equally: startShake(1, 2, 3) gives 2 vertical and 4 horizontal steps of 3 pixels.
     */
    void startShake(int verticalCount, int horizontalCount, int amount) {
        if (GameView.shakeYCount == 0 && GameView.shakeXCount == 0) {
            GameView.shakeYCount = (verticalCount << 1) + GameView.shakeYCount;
            GameView.shakeXCount += horizontalCount << 1;
            GameView.screenShakeAmount = amount;
        }
    }

    void drawUiCentered(int x, int y, int image, int frame) {
        // Animation frames are placed relative to the screen center at 320, 192.
        drawUi(x + 320, y + 192, image, frame);
    }

    /**
     * Draws the trade screen with the confirm text over it; the amount is view.subCounter, set by
     * updateAmountInput.
     */
    void drawTradeConfirm(int x, int y, boolean buying) {
        drawTradeFrame(x, y, buying);
        drawTradeItems(x, y, buying, false);
        if (buying) {
            confirmDialog(ResourceTables.messages[76] + GameData.getItemName(GameView.itemList[getSelectedIndex()]) + "x"
                    + view.subCounter + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", 0);
        } else {
            confirmDialog(ResourceTables.messages[124] + GameData.getItemName(GameData.getItemAt(listType, getSelectedIndex()))
                    + "x" + view.subCounter + ResourceTables.symbols[6], "\u786e\u5b9a", "\u53d6\u6d88", 0);
        }
    }

    /**
     * The description appears only one level below the list, when view.subType is 10 or more.
     */
    void drawTradeItems(int x, int y, boolean buying, boolean showCursor) {
        if (buying) {
            drawItemGrid(GameView.graphics, x + 48, y + 111, 5, 3, true, showCursor);
            if (view.subType >= 10) {
                short item = GameView.itemList[getSelectedIndex()];
                drawScrollingText(GameData.getItemInfo(item, GameData.isEquipment(item) ? 1 : 0, true, true, false),
                        x + 48, y + 194, 144, 50, 0);
            }
        } else {
            drawInventoryGrid(GameView.graphics, listType, x + 48, y + 111, 5, 3, showCursor);
            // a list emptied by selling its last stack has no item to describe
            if (view.subType >= 10 && getSelectedIndex() < GameData.getListSize(listType)) {
                short item = GameData.getItemAt(listType, getSelectedIndex());
                drawScrollingText(GameData.getItemInfo(item, GameData.isEquipment(item) ? 1 : 0, true, true, false),
                        x + 48, y + 194, 144, 50, 0);
            }
        }
    }

    /**
     * Credits: black bars grow to 30 pixels, then lines scroll up 2 pixels a call from y 354 until
     * all have passed or back is pressed, then the bars shrink and the previous scene mode
     * returns.
     */
    void drawCredits(Graphics graphics) {
        ScreenEffects.fillScreen(graphics, 0);
        // As many lines as fit in 324 pixels, plus two so partial lines at both edges are drawn.
        int visibleLines = 324 / (BitmapFont.lineHeight + 2) + 2;
        if (creditPhase == 0) {
            if (fadeFrameCount >= 30) {
                int first;
                // Skips lines already above y 30. With 18-pixel lines and creditScroll 400 the top
                // is at -46, so (30 + 46) / 18 = 4 lines are skipped.
                if (30 - (354 - creditScroll) > 0) {
                    first = (30 - (354 - creditScroll)) / (BitmapFont.lineHeight + 2);
                } else {
                    first = 0;
                }
                int last = first + visibleLines > creditLines.length ? creditLines.length : visibleLines + first;
                for (; first < last; first++) {
                    String line = creditLines[first];
                    int top = 354 - creditScroll;
                    TextPager.drawOutlined(graphics, line, -1, (BitmapFont.lineHeight + 2) * first + top, 16444975,
                            6881869, 20);
                }
                creditScroll += 2;
                // Ends after the last line has passed: with 20 lines of 18 pixels the limit is 21
                // * 18 + 324 = 702, reached after about 351 scrolling calls.
                if (creditScroll > (creditLines.length + 1) * (BitmapFont.lineHeight + 2) + 384 - 60) {
                    creditPhase = 1;
                }
            } else {
                fadeFrameCount++;
            }
            TextPager.drawLabels(graphics, null, "\u8df3\u8fc7");
            if (GameView.isKeyDown(65536)) {
                creditPhase = 1;
            }
        } else if (fadeFrameCount > 0) {
            // Phase 1 shrinks the bars back to zero before returning to prevSceneMode. creditLines
            // is then null, so it must be set again before the next run.
            fadeFrameCount--;
        } else {
            creditPhase = 0;
            creditScroll = 0;
            creditLines = null;
            GameView.sceneMode = GameView.prevSceneMode;
        }
        ScreenEffects.setClip(graphics, 0, 0, 640, 384);
        // Bars of fadeFrameCount pixels at the top and bottom edges.
        ScreenEffects.fillRectOffset(graphics, 0, 0, 640, fadeFrameCount, 0);
        ScreenEffects.fillRectOffset(graphics, 0, 384 - fadeFrameCount, 640, fadeFrameCount, 0);
    }

    /**
     * Forge list: like drawEntryList with 27-pixel rows; itemList holds slots of list 0, each
     * label adds the slot's level, and the highlight frame moves 27 pixels per row.
     */
    void drawUpgradeList(Graphics graphics, int x, int y, int width, int height) {
        if (GameView.itemList != null) {
            int length = GameView.itemList.length;
            int textOffset = 27 - BitmapFont.lineHeight >> 1;
            int rows = height / 27;
            if (length < rows) {
                rows = length;
            }
            drawUiCentered(0, selectedRow * 27, 12, 77);
            for (int row = 0; row < rows; row++) {
                short slot = GameView.itemList[firstRow + row];
                short item = GameData.getItemAt(0, slot);
                drawItemIcon(UiManager.uiImages[65], x - 22, y - 2 + textOffset + row * 27, item);
                String label = GameData.getItemName(item) + ResourceTables.symbols[9] + GameData.getCount(0, slot)
                        + ResourceTables.messages[83] + ResourceTables.symbols[10];
                if (row == selectedRow) {
                    ScreenEffects.drawText(graphics, label, 1447749, x + (125 - BitmapFont.stringWidth(label) >> 1),
                            row * 27 + (y + textOffset), 20);
                } else {
                    ScreenEffects.drawText(graphics, label, 13428728, x + (125 - BitmapFont.stringWidth(label) >> 1),
                            row * 27 + (y + textOffset), 20);
                }
            }
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 2, 6, 4, 0, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 2 + 8 + rows * 27 - 15, 6, 4, 0, 4);
            ScreenEffects.drawIndexedBars(graphics, x + width - 6, y + 2 + 8, 4, rows * 27 - 16, new int[]{2312813});
            // Thumb as in drawEntryList, scaled for 27-pixel rows.
            ScreenEffects.drawIndexedBars(graphics, x + width - 7, (firstRow + selectedRow) * (rows * 27 - 16) / length + (y + 2 + 8), 6,
                    (rows * 27 - 16) / length, new int[]{2312813, 16772700});
            if (scrollUpWanted) {
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (selectedRow == 0 && firstRow > 0) {
                    firstRow--;
                }
                scrollUpWanted = false;
            }
            if (scrollDownWanted) {
                if (selectedRow < rows - 1) {
                    selectedRow++;
                } else if (selectedRow == rows - 1 && firstRow + selectedRow < length - 1) {
                    firstRow++;
                }
                scrollDownWanted = false;
            }
        }
    }

    /**
     * Item grid over inventory list `list`: cells are 30 by 26 pixels, firstRow is the index of
     * the first shown item and moves by whole rows, and selectedRow is the cell. Up and down move
     * a row, page up and down a single cell across row ends; counts are drawn for every list but
     * 0.
     */
    void drawInventoryGrid(Graphics graphics, int list, int x, int y, int columns, int rows, boolean showCursor) {
        int count = GameData.getListSize(list);
        if (count > 0) {
            int visible = columns * rows;
            if (count < visible) {
                visible = count;
            }
            if (showCursor) {
                drawUi(selectedRow % columns * 30 + x, selectedRow / columns * 26 + y, 12, 78);
            }
            for (int cell = 0; cell < visible; cell++) {
                if (firstRow + cell < count) {
                    drawItemIcon(UiManager.uiImages[65], cell % columns * 30 + x, cell / columns * 26 + y,
                            GameData.getItemAt(list, firstRow + cell));
                    if (list != 0) {
                        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.countDigitImages[0], GameData.getCount(list, firstRow + cell),
                                x + 19 + cell % columns * 30, y + 19 - 7 + cell / columns * 26, 6, 7, 1, -1);
                    }
                }
            }
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x - 8 + columns * 30, y - 5, 6, 4, 0, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x - 8 + columns * 30, rows * 25 + y - 10 + 5, 6, 4, 0, 4);
            ScreenEffects.drawIndexedBars(graphics, x - 8 + columns * 30 + 1, y, 4, rows * 26 - 9, new int[]{2312813});
            // Rows needed for all items, rounding up: 12 items in 5 columns need 3.
            int totalRows = count / columns + (count % columns > 0 ? 1 : 0);
            // The thumb steps once per grid row of the selection.
            ScreenEffects.drawIndexedBars(graphics, columns * 30 + (x - 8), y + getSelectedIndex() / columns * ((rows * 26 - 9) / totalRows), 6,
                    (rows * 26 - 9) / totalRows, new int[]{2312813, 16772700});
            if (scrollUpWanted) {
                if (selectedRow >= columns) {
                    selectedRow -= columns;
                } else if (firstRow >= columns) {
                    firstRow -= columns;
                }
                scrollUpWanted = false;
            }
            if (scrollDownWanted) {
                // Down moves a row while not on the last shown row, otherwise scrolls one row;
                // either way it is pulled back to the last item. With 12 items, 5 columns and cell
                // 8 selected, down gives index 13, pulled back by 2 to 11.
                if (selectedRow < columns * rows - columns) {
                    selectedRow += columns;
                    if (getSelectedIndex() > count - 1) {
                        selectedRow -= getSelectedIndex() - (count - 1);
                    }
                } else if (getSelectedIndex() / columns < totalRows - 1) {
                    firstRow += columns;
                    if (getSelectedIndex() > count - 1) {
                        selectedRow -= getSelectedIndex() - (count - 1);
                    }
                }
                scrollDownWanted = false;
            }
            if (pageUpWanted) {
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (firstRow > 0) {
                    // At the first cell, page up scrolls back a row and selects that row's last
                    // cell: cell 0 becomes cell 4 with 5 columns.
                    firstRow -= columns;
                    selectedRow = selectedRow + columns - 1;
                }
                pageUpWanted = false;
            }
            if (pageDownWanted) {
                // Page down moves one cell until the last visible cell or item; from the last
                // visible cell it scrolls a row and lands on the first cell of the last row, 14 to
                // 10 in a 5 by 3 grid.
                if (selectedRow < visible - 1 && getSelectedIndex() < count - 1) {
                    selectedRow++;
                } else if (getSelectedIndex() < count - 1) {
                    firstRow += columns;
                    selectedRow = selectedRow - columns + 1;
                }
                pageDownWanted = false;
            }
        }
    }

    /**
     * Shop grid over itemList, with the same cursor rules as drawInventoryGrid but no counts and
     * the cursor drawn over the icons.
     */
    void drawItemGrid(Graphics graphics, int x, int y, int columns, int rows, boolean buying, boolean showCursor) {
        if (GameView.itemList != null) {
            int visible = columns * rows;
            if (GameView.itemList.length < visible) {
                visible = GameView.itemList.length;
            }
            for (int cell = 0; cell < visible; cell++) {
                if (firstRow + cell < GameView.itemList.length) {
                    drawItemIcon(UiManager.uiImages[65], cell % columns * 30 + x, cell / columns * 26 + y,
                            GameView.itemList[firstRow + cell]);
                }
            }
            if (showCursor) {
                drawUi(selectedRow % columns * 30 + x, selectedRow / columns * 26 + y, 12, 78);
            }
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x - 8 + columns * 30, y - 5, 6, 4, 0, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x - 8 + columns * 30, rows * 25 + y - 10 + 5, 6, 4, 0, 4);
            ScreenEffects.drawIndexedBars(graphics, x - 8 + columns * 30 + 1, y, 4, rows * 26 - 9, new int[]{2312813});
            int totalRows = GameView.itemList.length / columns + (GameView.itemList.length % columns > 0 ? 1 : 0);
            ScreenEffects.drawIndexedBars(graphics, columns * 30 + (x - 8), y + getSelectedIndex() / columns * ((rows * 26 - 9) / totalRows), 6,
                    (rows * 26 - 9) / totalRows, new int[]{2312813, 16772700});
            if (scrollUpWanted) {
                if (selectedRow >= columns) {
                    selectedRow -= columns;
                } else if (firstRow >= columns) {
                    firstRow -= columns;
                }
                scrollUpWanted = false;
            }
            if (scrollDownWanted) {
                if (selectedRow < columns * rows - columns) {
                    selectedRow += columns;
                    if (getSelectedIndex() > GameView.itemList.length - 1) {
                        selectedRow -= getSelectedIndex() - (GameView.itemList.length - 1);
                    }
                } else if (getSelectedIndex() / columns < totalRows - 1) {
                    firstRow += columns;
                    if (getSelectedIndex() > GameView.itemList.length - 1) {
                        selectedRow -= getSelectedIndex() - (GameView.itemList.length - 1);
                    }
                }
                scrollDownWanted = false;
            }
            if (pageUpWanted) {
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (firstRow > 0) {
                    firstRow -= columns;
                    selectedRow = selectedRow + columns - 1;
                }
                pageUpWanted = false;
            }
            if (pageDownWanted) {
                if (selectedRow < visible - 1 && getSelectedIndex() < GameView.itemList.length - 1) {
                    selectedRow++;
                } else if (getSelectedIndex() < GameView.itemList.length - 1) {
                    firstRow += columns;
                    selectedRow = selectedRow - columns + 1;
                }
                pageDownWanted = false;
            }
        }
    }

    /**
     * Draws text wrapped to the scroll window, shifted by scrollOffset, and leaves its total
     * height in textHeight for scrollTextUp and scrollTextDown to read.
     */
    public void drawScrollText(Graphics graphics, String text) {
        int offsetX;
        if (fullServerMode == 1) {
            offsetX = 0;
        } else if (!GameView.onlineLayout) {
            offsetX = 135;
        } else {
            offsetX = 110;
        }
        int offsetY;
        if (fullServerMode == 1) {
            offsetY = 0;
        } else if (!GameView.onlineLayout) {
            offsetY = 30;
        } else {
            offsetY = 15;
        }
        // Width is 206 or 280 less 9, so 197 pixels normally and 271 with the online layout.
        int width = (fullServerMode == 1 ? 300 : !GameView.onlineLayout ? 206 : 280) - 9;
        visibleHeight = 60;
        int left;
        if (fullServerMode == 1) {
            left = 150;
        } else {
            left = 430;
        }
        int top;
        if (fullServerMode == 1) {
            top = 275;
        } else {
            top = 265;
        }
        textHeight = 0;
        ScreenEffects.setClip(graphics, left - offsetX, textHeight + top - offsetY, width,
                fullServerMode == 1 ? visibleHeight + 40 : visibleHeight);
        graphics.setColor(15728548);
        String[] lines = TextPager.wrapText(text, width);
        for (int i = 0; i < lines.length; i++) {
            // A line is drawn only when its shifted top lies in 0 to 383; the clip trims it to the
            // window.
            if (scrollOffset + textHeight >= 0 && scrollOffset + textHeight < 384) {
                ScreenEffects.drawTextAt(graphics, lines[i], 16777215, left - offsetX, scrollOffset + top + textHeight - offsetY, 20);
            }
            // textHeight serves as the running line top here and ends as the total height.
            textHeight += BitmapFont.lineHeight + 1;
        }
    }

    /**
     * Button list with 30-pixel rows; colors[0] holds each entry's color when selected and
     * colors[1] when not. Unlike the other lists, moving past either end wraps around.
     */
    void drawButtonList(Graphics graphics, String[] labels, int[][] colors, int x, int y, int width, int height,
                        int selectedFrame, int buttonWidth, int normalFrame, int disabledFrame) {
        int length = labels.length;
        if (length > 0) {
            int textOffset = 30 - BitmapFont.lineHeight >> 1;
            int innerWidth = width - 8;
            int rows = height / 30;
            if (length < rows) {
                rows = length;
            }
            for (int row = 0; row < rows; row++) {
                String label = labels[firstRow + row];
                int labelWidth = BitmapFont.stringWidth(label);
                if (row == selectedRow) {
                    // The selected row uses selectedFrame for its button sprite and the others
                    // normalFrame.
                    drawUi((width - 8 - buttonWidth >> 1) + x, y + 3 + selectedRow * 30, 12, selectedFrame);
                    ScreenEffects.drawText(graphics, label, colors[0][firstRow + row], x + (innerWidth - labelWidth >> 1),
                            row * 30 + (y + textOffset), 0);
                } else {
                    drawUi((width - 8 - buttonWidth >> 1) + x, y + 3 + row * 30, 12, normalFrame);
                    ScreenEffects.drawText(graphics, label, colors[1][firstRow + row], x + (innerWidth - labelWidth >> 1),
                            row * 30 + (y + textOffset), 0);
                }
            }
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 4, 6, 4, 0, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 3 + 8 + rows * 30 - 15, 6, 4, 0, 4);
            ScreenEffects.drawIndexedBars(graphics, x + width - 6, y + 2 + 8, 4, rows * 30 - 16, new int[]{2312813});
            ScreenEffects.drawIndexedBars(graphics, x + width - 7, (firstRow + selectedRow) * (rows * 30 - 16) / length + (y + 2 + 8), 6,
                    (rows * 30 - 16) / length, new int[]{2312813, 16772208});
            if (scrollUpWanted) {
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (selectedRow == 0) {
                    if (firstRow > 0) {
                        firstRow--;
                    } else {
                        // wrap around to the last entry
                        selectedRow = rows - 1;
                        // With 8 entries and 5 rows this selects row 4 with firstRow 3, showing
                        // entries 3 to 7.
                        firstRow = length - selectedRow - 1;
                    }
                }
                scrollUpWanted = false;
            }
            if (scrollDownWanted) {
                if (selectedRow < rows - 1) {
                    selectedRow++;
                } else if (selectedRow == rows - 1) {
                    if (firstRow + selectedRow < length - 1) {
                        firstRow++;
                    } else {
                        // Down from the last entry wraps back to the first.
                        resetSelection();
                    }
                }
                scrollDownWanted = false;
            }
        }
    }

    /**
     * Icons are 16-pixel cells, 10 per sheet row: icon 23 is at x 48, y 32. A negative icon index
     * draws nothing.
     */
    void drawItemIcon(ImageData image, int x, int y, int item) {
        int icon = GameData.getIconIndex(item);
        if (icon >= 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, image, x, y, 16, 16, icon % 10 * 16, icon / 10 * 16);
        }
    }

    /**
     * mirrored true draws the image as is with anchor 0; false draws it with transform 1.
     */
    void drawPortrait(ImageData image, int x, int y, boolean mirrored) {
        if (mirrored) {
            ScreenEffects.drawSpriteAnchored(GameView.graphics, image, x, y, 0);
        } else {
            ScreenEffects.drawSpriteTransformed(GameView.graphics, image, x, y, 1);
        }
    }

    /**
     * Stores the text in the first free slot and marks messages active; with all ten slots full
     * the text is dropped.
     */
    void queueMessage(String text) {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] == null) {
                messageQueue[i] = text;
                messageActive = true;
                break;
            }
        }
    }

    /**
     * Starts a banner only when none is running, wrapped to the 640-pixel width.
     */
    void showBanner(String text, int repeats) {
        if (bannerState == 0) {
            bannerState = 1;
            this.bannerRepeats = repeats;
            bannerLines = TextPager.wrapText(text, 640);
        }
    }

    /**
     * Draws text wrapped and clipped to a box; text taller than the box scrolls down and back on
     * its own, pausing at each end for a random time.
     */
    void drawScrollingText(String text, int x, int y, int width, int height, int color) {
        if (text != null) {
            ScreenEffects.setClip(GameView.graphics, x, y, width, height);
            String[] lines = TextPager.wrapText(text, width);
            if (lines != null) {
                // Pixels of text below the box: 5 lines of 17 pixels in a 50-pixel box overflow by
                // 35, which phase 1 covers in 18 calls.
                int overflow = lines.length * (BitmapFont.lineHeight + 1) - height;
                if (overflow > 0) {
                    y -= scrollPos;
                    switch (scrollPhase) {
                        case 0:
                        case 2:
                            // Each call during a pause has a 10 percent chance to end it.
                            if (RandomSource.chancePercent(10)) {
                                scrollPhase++;
                            }
                            break;
                        case 1:
                            scrollPos += 2;
                            if (scrollPos >= overflow) {
                                scrollPos = overflow;
                                scrollPhase = 2;
                            }
                            break;
                        case 3:
                            scrollPos -= 2;
                            if (scrollPos <= 0) {
                                scrollPos = 0;
                                scrollPhase = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
                for (int i = 0; i < lines.length; i++) {
                    ScreenEffects.drawTextAt(GameView.graphics, lines[i], color, x, y + (BitmapFont.lineHeight + 1) * i, 20);
                }
            }
        }
    }

    /**
     * Keys for a shop grid. With allowEmpty false, confirm steps in only when the selection is
     * inside list listType, so an empty sell list cannot be opened.
     */
    void handleShopListKeys(boolean allowEmpty) {
        if (GameView.isKeyDown(65536)) {
            view.subType /= 10;
        } else if (GameView.isKeyDown(49184)) {
            if (allowEmpty || getSelectedIndex() < GameData.getListSize(listType)) {
                view.subType *= 10;
            }
        } else if (GameView.isKeyDown(1028)) {
            resetTextScrollPhase();
            requestScrollUp();
        } else if (GameView.isKeyDown(2304)) {
            resetTextScrollPhase();
            requestScrollDown();
        } else if (GameView.isKeyDown(4112)) {
            resetTextScrollPhase();
            requestPageUp();
        } else if (GameView.isKeyDown(8256)) {
            resetTextScrollPhase();
            requestPageDown();
        }
    }

    /**
     * Starts the preset effect only when no owner holds it; a later owner is ignored until
     * stopEffect.
     */
    void startEffect(boolean enable, int owner) {
        if (enable && this.effectOwner < 0) {
            ScreenEffects.resetPreset();
            this.effectOwner = owner;
        }
    }

    boolean drawPageText(String text, int x, int y, int width, int height, int color, boolean unusedFlag) {
        // x == -1 centers the page: a 200-pixel page starts at 220.
        int left = x == -1 ? 640 - width >> 1 : x;
        TextPager.drawPage(GameView.graphics, text, color, left, y, width, height, false, 0);
        boolean handled;
        // While textConfirmed is set this returns true. The first such call also reveals the rest
        // of the current page.
        if (GameView.textConfirmed) {
            if (!TextPager.isPageRevealed()) {
                TextPager.showAllLines();
                handled = true;
            } else {
                handled = true;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Puts the cursor at 10, 10 and marks it off screen.
     */
    void resetCursor() {
        GameView.cursorX = 10;
        GameView.cursorY = 10;
        GameView.cursorOnScreen = false;
    }

    /**
     * Tries each npc type whose name matches, returning the first slot in the card range whose
     * actor has flags[3] set and the same unitId.
     */
    int findNpcSlot(String name) {
        for (int type = 0; type < ResourceTables.npcNames.length; type++) {
            if (name.equals(ResourceTables.npcNames[type])) {
                GameData.log("set speak to npc " + name + " ID=" + type);
                // Searches slots from headerOffset up to, but not including, eventOffset.
                for (int slot = GameView.scriptRunner.headerOffset; slot < GameView.scriptRunner.eventOffset; slot++) {
                    if (GameView.actors[slot] != null && GameView.actors[slot].flags[3]
                            && GameView.actors[slot].unitId == type) {
                        GameData.log("set speak to npc ID=" + type + "---OK");
                        return slot;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Keys for an info screen: the 114720 mask resets the selection and returns to the previous
     * scene mode; up and down scroll only while neither 4112 nor 8256 is down.
     */
    void handleInfoKeys() {
        if (GameView.isKeyDown(114720)) {
            resetSelection();
            returnToPrevious();
        } else if (!GameView.isKeyDown(4112) && !GameView.isKeyDown(8256)) {
            if (GameView.isKeyDown(1028)) {
                requestScrollUp();
            } else if (GameView.isKeyDown(2304)) {
                requestScrollDown();
            }
        }
    }

    /**
     * Opens option row `type` with no choice recorded.
     */
    void showOptions(int type) {
        this.confirmType = type;
        lastChoice = -1;
        optionVisible = true;
    }

    /**
     * Takes the fill only when no owner holds one, and only for types 12 to 14; other types are
     * ignored.
     */
    void setScreenFill(int fill, int owner) {
        if (this.fillOwner < 0) {
            switch (fill) {
                case 12:
                case 13:
                case 14:
                    this.fillType = fill;
                    this.fillOwner = owner;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the first free slot; when all thirty are busy the effect is dropped.
     */
    void spawnEffect(int type, int x, int y) {
        int slot = 0;
        while (slot < effectSlots.length) {
            // Only type 1 gets a velocity here, 4 px per update on both axes; others stand still.
            if (effectSlots[slot][0] != 0) {
                slot++;
                continue;
            }
            effectSlots[slot][0] = type;
            effectSlots[slot][1] = x;
            effectSlots[slot][2] = 0;
            effectSlots[slot][3] = 0;
            switch (type) {
                case 1:
                    effectSlots[slot][4] = 4;
                    effectSlots[slot][5] = 4;
                    break;
                default:
                    effectSlots[slot][4] = 0;
                    effectSlots[slot][5] = 0;
                    break;
            }
            effectSlots[slot][6] = y;
            break;
        }
    }

    /**
     * A missing animation is logged instead of drawn.
     */
    void drawUi(int x, int y, int image, int frame) {
        if (GameView.animations[image] == null) {
            GameData.log("DrawUImuster ERR: imgID=" + image + " Frame=" + frame);
        } else {
            GameView.animations[image].renderFrame(x, y, false, false, frame);
        }
    }

    /**
     * Trade frame with the gold count; frame 72 marks buying and 73 selling.
     */
    void drawTradeFrame(int x, int y, boolean buying) {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 70);
        drawUiCentered(0, 0, 12, 71);
        drawUiCentered(0, 0, 12, 41);
        drawUiCentered(0, 0, 12, 42);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, GameData.gold, x + 100, y + 252, 7, 7, 0, -1);
        if (buying) {
            drawUiCentered(0, 0, 12, 72);
        } else {
            drawUiCentered(0, 0, 12, 73);
        }
    }

    /**
     * Owned equipment list of the chosen category, drawn like drawUpgradeList but without levels.
     */
    void drawEquipList(Graphics graphics, int x, int y, int width, int height) {
        if (GameView.itemList != null) {
            int length = GameView.itemList.length;
            int textOffset = 27 - BitmapFont.lineHeight >> 1;
            int rows = height / 27;
            if (length < rows) {
                rows = length;
            }
            drawUiCentered(0, selectedRow * 27, 12, 77);
            for (int row = 0; row < rows; row++) {
                short slot = GameView.itemList[firstRow + row];
                drawItemIcon(UiManager.uiImages[65], x - 20, y + 5 + row * 27, GameData.getItemAt(0, slot));
                if (row == selectedRow) {
                    ScreenEffects.drawText(graphics, GameData.getItemName(GameData.getItemAt(0, slot)), 1447749,
                            x + (124 - BitmapFont.stringWidth(GameData.getItemName(GameData.getItemAt(0, slot))) >> 1),
                            row * 27 + (y + textOffset), 20);
                } else {
                    ScreenEffects.drawText(graphics, GameData.getItemName(GameData.getItemAt(0, slot)), 13428728,
                            x + (124 - BitmapFont.stringWidth(GameData.getItemName(GameData.getItemAt(0, slot))) >> 1),
                            row * 27 + (y + textOffset), 20);
                }
            }
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 2, 6, 4, 0, 0);
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.scrollImage, x + width - 7, y + 2 + 8 + rows * 27 - 15, 6, 4, 0, 4);
            ScreenEffects.drawIndexedBars(graphics, x + width - 6, y + 1 + 8, 4, rows * 27 - 16, new int[]{2312813});
            // The thumb is never shorter than 3 pixels: 3 rows and 20 entries give a 65-pixel
            // track and a 3-pixel thumb.
            int thumbHeight = (rows * 27 - 16) / length;
            ScreenEffects.drawIndexedBars(graphics, x + width - 7, (firstRow + selectedRow) * (rows * 27 - 16) / length + (y + 8), 6,
                    thumbHeight <= 3 ? 3 : thumbHeight, new int[]{2312813, 16772700});
            if (scrollUpWanted) {
                if (selectedRow > 0) {
                    selectedRow--;
                } else if (selectedRow == 0 && firstRow > 0) {
                    firstRow--;
                }
                scrollUpWanted = false;
            }
            if (scrollDownWanted) {
                if (selectedRow < rows - 1) {
                    selectedRow++;
                } else if (selectedRow == rows - 1 && firstRow + selectedRow < length - 1) {
                    firstRow++;
                }
                scrollDownWanted = false;
            }
        }
    }

    void updateAmountInput(boolean fromItemList) {
        int amount = updateAmountPicker(true, false, fromItemList);
        switch (amount) {
            case -1:
                view.subType /= 10;
                break;
            case 0:
                break;
            default:
                // view.subType tracks menu depth in powers of ten. Each step in multiplies by 10
                // and each step out divides, so a list at 1 goes to 10 for the amount picker and to
                // 100 for the confirm.
                view.subCounter = amount;
                view.subType *= 10;
                break;
        }
    }

    // Returns {frame count, frame time, next type}[field] for an effect frame.
    int getEffectFrameData(int type, int frame, int field) {
        int value = 0;
        switch (type) {
            case 1: {
                int[][] table = {
                        {10, 4, 0}, {10, 4, 0}, {10, 4, 0}, {10, 4, 0}, {10, 4, 0},
                        {10, 4, 0}, {10, 5, 0}, {10, 5, 0}, {10, 5, 0}, {10, 5, 0}};
                // For type 1, frame must be 0 to 9 and field 0 to 2.
                value = table[frame][field];
                break;
            }
            default:
                break;
        }
        return value;
    }

    /**
     * Index of the first matching emotion name, or -1.
     */
    int findEmotionType(String name) {
        for (int type = 0; type < ResourceTables.emoticonNames.length; type++) {
            if (name.equals(ResourceTables.emoticonNames[type])) {
                GameData.log("set speak to Type " + name + "-ID=" + type + "---OK");
                return type;
            }
        }
        return -1;
    }

    void returnToPrevious() {
        GameView.sceneMode = GameView.prevSceneMode;
    }

    /**
     * Draws one queued message in a centered box sized to its wrapped lines; the text and arrow
     * appear once panelWidth reaches 640, on the fifth call after four steps of 160. Confirm
     * clears the slot, moves a running dialogue on and closes the box.
     */
    void drawMessageBox(int index) {
        String text = messageQueue[index];
        // Three wrapped lines with a 16-pixel font give 2 * 17 + 32 = 66 pixels, so the box top is
        // (384 - 66) >> 1 = 159.
        int height = (BitmapFont.lineHeight + 1) * (TextPager.wrapText(text, 626).length - 1) + 32;
        int top = 384 - height >> 1;
        ScreenEffects.drawIndexedBars(GameView.graphics, 7, top, 626, height, new int[]{0, 13428728});
        ScreenEffects.drawIndexedBars(GameView.graphics, 10, top + 3, 620, height - 6, new int[]{13428728, 5294815});
        if (panelWidth >= 640) {
            panelWidth = 640;
            TextPager.setSkipTyping(true);
            TextPager.drawPage(GameView.graphics, text, 0, 7, top + 5 + (20 - BitmapFont.lineHeight >> 1), 626, height,
                    false, 0);
            drawUi(320, top + height, 12, arrowFrame / 2 + 16);
            arrowFrame++;
            arrowFrame %= 4;
            if (GameView.isKeyDownUnmasked(49184)) {
                if (messageActive) {
                    TextPager.setSkipTyping(false);
                    messageQueue[index] = null;
                }
                // A message queued by a dialogue line moves the dialogue on when confirmed; this
                // also runs for any other message confirmed while a dialogue is active.
                if (dialogActive) {
                    nextLine();
                }
                GameView.resetInput(1);
                panelWidth = 0;
                arrowFrame = 0;
            }
        } else {
            panelWidth += 160;
        }
    }

    /**
     * Ignored while a quake runs on either axis; both axes get strength * 2 ticks, so strength 3
     * gives 6 each.
     */
    void startQuake(int strength, int amount) {
        if (GameView.shakeXTicks == 0 && GameView.shakeYTicks == 0) {
            int count = strength << 1;
            GameView.shakeXTicks += count;
            GameView.shakeYTicks = count + GameView.shakeYTicks;
            GameView.shakeAmount = amount;
        }
    }

    /**
     * Input half of the trade confirm. Yes buys or sells view.subCounter items; yes and no both
     * divide subType by 100, leaving the amount picker and the confirm for the list.
     */
    void updateTradeConfirm(boolean buying) {
        if (buying) {
            switch (confirmDialog("?", "?", "?", 1)) {
                case 1: {
                    // Cost is amount times buy value, checked before any gold is spent.
                    int cost = view.subCounter * GameData.getBuyValue(GameView.itemList[getSelectedIndex()]);
                    if (GameData.canAfford(cost)) {
                        GameData.spendGold(cost);
                        GameData.addItem(GameView.itemList[getSelectedIndex()], view.subCounter);
                        queueMessage(ResourceTables.messages[77] + GameData.getItemName(GameView.itemList[getSelectedIndex()])
                                + "x" + view.subCounter);
                    } else {
                        queueMessage(ResourceTables.messages[78]);
                    }
                    view.subType /= 100;
                    break;
                }
                case 2:
                    view.subType /= 100;
                    break;
                default:
                    break;
            }
        } else {
            switch (confirmDialog(ResourceTables.symbols[6], "?", "?", 1)) {
                case 1: {
                    // The item is read before removeItem, because selling out the stack can shift
                    // the list.
                    short item = GameData.getItemAt(listType, getSelectedIndex());
                    int earned = view.subCounter * GameData.getSellValue(item);
                    GameData.addGold(earned);
                    GameData.removeItem(item, view.subCounter);
                    // If the sold stack was the last item, the selection is now past the end, so
                    // it goes back to the first item.
                    if (getSelectedIndex() >= GameData.getListSize(listType)) {
                        resetSelection();
                    }
                    queueMessage(ResourceTables.messages[77] + earned + "\u91d1\u5e01");
                    view.subType /= 100;
                    break;
                }
                case 2:
                    view.subType /= 100;
                    break;
                default:
                    break;
            }
        }
    }

    void requestScrollUp() {
        scrollUpWanted = true;
    }

    /**
     * A negative owner clears the fill whoever set it.
     */
    void clearScreenFill(int owner) {
        if (fillOwner == owner || owner < 0) {
            fillType = -1;
            fillOwner = -1;
        }
    }

    /**
     * A negative value hides the marker. Otherwise, only while hidden, it stores the digits least
     * significant first, the top digit holding everything above 999: 12345 gives 5, 4, 3, 12. A
     * negative actor means the active actor.
     */
    void showMarker(int value, int actor) {
        if (value < 0) {
            markerDigits[0] = value;
            markerDigits[1] = value;
            markerDigits[2] = value;
            markerDigits[3] = value;
            markerVisible = false;
        } else if (!markerVisible) {
            if (actor < 0) {
                markerActor = GameView.activeActor;
            } else {
                markerActor = actor;
            }
            markerDigits[0] = value % 10;
            markerDigits[1] = value / 10 % 10;
            markerDigits[2] = value / 100 % 10;
            markerDigits[3] = value / 1000;
            markerVisible = true;
        }
    }

    /**
     * Keys of the buy and sell choice: back closes, the 51488 mask steps in, and 12368 resets the
     * selection and sets subType to 2 when selling is true, 1 otherwise.
     */
    void handleTradeMenuKeys(boolean selling) {
        if (GameView.isKeyDown(65536)) {
            view.closeSubScreen();
        } else if (GameView.isKeyDown(51488)) {
            view.subType *= 10;
        } else if (GameView.isKeyDown(12368)) {
            view.subIndex = 0;
            view.subType = selling ? 2 : 1;
            resetSelection();
        }
    }

    void requestScrollDown() {
        scrollDownWanted = true;
    }

    /**
     * Only the current owner can stop the effect.
     */
    void stopEffect(int owner) {
        if (effectOwner == owner) {
            ScreenEffects.stop();
            effectOwner = -1;
        }
    }

    /**
     * Mode 1 resets the preset and, when the fade ends, leaves an overlay through
     * updateAutoTrigger; mode 2 hides the overlay and starts the preset.
     */
    void startFade(int color, int mode) {
        fadeMode = mode;
        ScreenEffects.setFadeColor(color);
        switch (mode) {
            case 1:
                ScreenEffects.resetPreset();
                break;
            case 2:
                hideOverlay();
                ScreenEffects.startPreset();
                break;
            default:
                break;
        }
    }

    void addComboHit(boolean highlight) {
        // hits more than two seconds apart start a new combo
        if ((int) (System.currentTimeMillis() - lastHitTime) >= 2000) {
            comboCount = 0;
        }
        // The clock restarts on every hit, so the two-second gap is measured from the latest hit.
        lastHitTime = System.currentTimeMillis();
        comboCount++;
        comboFrame = 0;
        this.comboHighlight = highlight;
        // Shows the new count at once; comboFrame 0 lets spawnComboDigits run.
        spawnComboDigits();
    }

    // The skill screen opens on the category popup, which starts closed.
    void openSkills() {
        panelWidth = 0;
        panelHeight = 0;
        dialogCursor = 0;
    }

    // A new stage starts with no combo; the results screen shows comboCount.
    void resetCounters() {
        comboCount = 0;
    }

    void requestPageUp() {
        pageUpWanted = true;
    }

    /**
     * Only the first owner gets the lock; releaseLock with the same id frees it.
     */
    void acquireLock(int owner) {
        if (this.lockOwner == -1) {
            this.lockOwner = owner;
        }
    }

    /**
     * Draw half of the category popup, at width 128; updateCategoryMenu reads its keys.
     */
    void drawCategoryScreen(int x, int y) {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 74);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, GameData.gold, x + 100, y + 252, 7, 7, 0, -1);
        updatePopupMenu(GameView.graphics, ResourceTables.getEquipCategories(), 128, false);
    }

    void requestPageDown() {
        pageDownWanted = true;
    }

    void releaseLock(int owner) {
        if (lockOwner == owner) {
            lockOwner = -1;
        }
    }

    /**
     * Equipment list screen; the description follows the selected slot.
     */
    void drawEquipScreen(int x, int y) {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 74);
        drawUiCentered(0, 0, 12, 42);
        drawUiCentered(0, 0, 12, 75);
        drawUiCentered(0, 0, 12, 76);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, GameData.gold, x + 100, y + 252, 7, 7, 0, -1);
        if (GameView.itemList != null) {
            drawEquipList(GameView.graphics, x + 64, y + 96, 136, 86);
            drawScrollingText(GameData.getItemInfo(GameData.getItemAt(0, GameView.itemList[getSelectedIndex()]), 0, true, true,
                    false), x + 48, y + 194, 144, 50, 0);
        }
    }

    void resetSelection() {
        selectedRow = 0;
        firstRow = 0;
    }

    /**
     * Description of the selected itemList id in a 154 by 122 box.
     */
    void drawItemDescription(int x, int y) {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 74);
        drawUiCentered(0, 0, 12, 62);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, GameData.gold, x + 100, y + 252, 7, 7, 0, -1);
        drawScrollingText(GameData.getItemDescription(GameView.itemList[getSelectedIndex()]), x + 42, y + 112, 154, 122, 0);
    }

    /**
     * A free lock blocks nobody, and an owner is never blocked by its own lock.
     */
    boolean isLockedByOther(int owner) {
        return lockOwner >= 0 && lockOwner != owner;
    }

    int getSelectedIndex() {
        return firstRow + selectedRow;
    }

    /**
     * Frees the lock, effect and fill that `owner` holds; what other owners hold is untouched.
     */
    void releaseAll(int owner) {
        releaseLock(owner);
        stopEffect(owner);
        clearScreenFill(owner);
    }

    void drawEquipConfirm(int x, int y) {
        drawItemDescription(x, y);
        confirmDialog(ResourceTables.messages[125], "\u662f", "\u5426", 0);
    }

    /**
     * Confirm dialog for confirmType, drawn and read in one call. Yes on type 0 passes the gate to
     * the home level, on type 1 opens the save slots, and on any other type leaves the dialog
     * open; no closes it.
     */
    void updateConfirmDialog() {
        int choice = confirmDialog(ResourceTables.confirmTexts[confirmType * 3], ResourceTables.confirmTexts[confirmType * 3 + 1],
                ResourceTables.confirmTexts[confirmType * 3 + 2], -1);
        if (choice != 0) {
            if (choice == 1) {
                switch (confirmType) {
                    case 0:
                        GameView.scriptRunner.passGate(GameData.homeLevelId, GameData.homeSpawnId);
                        confirmVisible = false;
                        break;
                    case 1:
                        view.openSaveSlots(false);
                        confirmVisible = false;
                        break;
                    default:
                        break;
                }
            } else if (choice == 2) {
                confirmVisible = false;
            }
        }
    }

    /**
     * Actors with behaviors 12 to 15 or 20 (breakables, traps, moving blocks) are never shown.
     * Stats are copied into a separate Actor, so the bar shows the values from the time of
     * selection.
     */
    void showTarget(int slot) {
        if (GameView.actors[slot].behavior != 12 && GameView.actors[slot].behavior != 13
                && GameView.actors[slot].behavior != 14 && GameView.actors[slot].behavior != 15
                && GameView.actors[slot].behavior != 20) {
            targetPicked = true;
            if (targetActor == null) {
                targetActor = new Actor();
            }
            if (targetActor.myId != GameView.actors[slot].myId) {
                targetActor.type = GameView.actors[slot].type;
                targetActor.hp = GameView.actors[slot].hp;
                targetActor.lastHp = GameView.actors[slot].lastHp;
                targetActor.maxHp = GameView.actors[slot].maxHp;
                targetActor.isEnemyType = GameView.actors[slot].isEnemyType;
                targetTimer = 60;
                targetBlinkTimer = 0;
            }
        }
    }

    /**
     * Forge list screen; the description uses the slot's level.
     */
    void drawUpgradeScreen(int x, int y) {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 2);
        drawUiCentered(0, 0, 12, 42);
        drawUiCentered(0, 0, 12, 75);
        drawUiCentered(0, 0, 12, 76);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, GameData.gold, x + 100, y + 252, 7, 7, 0, -1);
        drawUpgradeList(GameView.graphics, x + 66, y + 95, 134, 86);
        if (GameView.itemList != null) {
            drawScrollingText(GameData.getItemInfo(GameData.getItemAt(0, GameView.itemList[getSelectedIndex()]),
                    GameData.getCount(0, GameView.itemList[getSelectedIndex()]), true, true, false), x + 49, y + 194, 142, 50, 0);
        }
    }

    /**
     * Icon image for an actor type; unlisted types use image 0.
     */
    int getKindIcon(int kind) {
        int icon;
        switch (kind) {
            case 3:
                icon = 66;
                break;
            case 4:
                icon = 70;
                break;
            case 8:
                icon = 65;
                break;
            case 10:
                icon = 64;
                break;
            case 11:
                icon = 69;
                break;
            case 15:
                icon = 67;
                break;
            case 18:
                icon = 68;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    void clearLastChoice() {
        lastChoice = -1;
    }

    /**
     * Forge detail: the item at its current and next level, and below them the gain in each of six
     * stats from one more level.
     */
    void drawUpgradeDetail(int x, int y) {
        drawUiCentered(0, 0, 12, 100);
        drawUiCentered(0, 0, 12, 2);
        drawUiCentered(0, 0, 12, 3);
        drawUiCentered(0, 0, 12, 4);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, GameData.gold, x + 100, y + 252, 7, 7, 0, -1);
        short slot = GameView.itemList[getSelectedIndex()];
        short item = GameData.getItemAt(0, slot);
        TextPager.drawOutlined(GameView.graphics, GameData.getItemName(item), -1, y + 94, 15597476, 6362880, 20);
        drawItemIcon(UiManager.uiImages[65], x + 69, y + 113, item);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.digitImages[3], GameData.getCount(0, slot), x + 84, y + 135, 13, 15, 0, -1);
        drawItemIcon(UiManager.uiImages[65], x + 154, y + 113, item);
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.digitImages[3], GameData.getCount(0, slot) + 1, x + 170, y + 135, 13, 15, 0,
                -1);
        // Stats at the next level; each gain subtracts the stat at the current level.
        int attack = GameData.statAtLevel(GameData.getBaseStat(item, GameData.ATTACK), GameData.getCount(0, slot) + 1);
        int defense = GameData.statAtLevel(GameData.getBaseStat(item, GameData.DEFENSE), GameData.getCount(0, slot) + 1);
        int hp = GameData.statAtLevel(GameData.getBaseStat(item, GameData.HP), GameData.getCount(0, slot) + 1);
        int mp = GameData.statAtLevel(GameData.getBaseStat(item, GameData.MP), GameData.getCount(0, slot) + 1);
        int crit = GameData.statAtLevel(GameData.getBaseStat(item, GameData.CRIT), GameData.getCount(0, slot) + 1);
        int speed = GameData.statAtLevel(GameData.getBaseStat(item, GameData.SPEED), GameData.getCount(0, slot) + 1);
        int attackGain = attack - GameData.statAtLevel(GameData.getBaseStat(item, GameData.ATTACK), GameData.getCount(0, slot));
        int defenseGain = defense - GameData.statAtLevel(GameData.getBaseStat(item, GameData.DEFENSE), GameData.getCount(0, slot));
        int hpGain = hp - GameData.statAtLevel(GameData.getBaseStat(item, GameData.HP), GameData.getCount(0, slot));
        int mpGain = mp - GameData.statAtLevel(GameData.getBaseStat(item, GameData.MP), GameData.getCount(0, slot));
        int critGain = crit - GameData.statAtLevel(GameData.getBaseStat(item, GameData.CRIT), GameData.getCount(0, slot));
        int speedGain = speed - GameData.statAtLevel(GameData.getBaseStat(item, GameData.SPEED), GameData.getCount(0, slot));
        // A positive gain gets the cell at x 84 of the small digit strip before its number; zero
        // and negative gains draw the number alone.
        if (attackGain > 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.smallDigitImage, x + 78, y + 178, 7, 7, 84, 0);
        }
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, attackGain, x + 78 + 8, y + 178, 7, 7, 0, -1);
        if (defenseGain > 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.smallDigitImage, x + 78, y + 202, 7, 7, 84, 0);
        }
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, defenseGain, x + 78 + 8, y + 202, 7, 7, 0, -1);
        if (hpGain > 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.smallDigitImage, x + 78, y + 226, 7, 7, 84, 0);
        }
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, hpGain, x + 78 + 8, y + 226, 7, 7, 0, -1);
        if (mpGain > 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.smallDigitImage, x + 153, y + 178, 7, 7, 84, 0);
        }
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, mpGain, x + 153 + 8, y + 178, 7, 7, 0, -1);
        if (critGain > 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.smallDigitImage, x + 153, y + 202, 7, 7, 84, 0);
        }
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, critGain, x + 153 + 8, y + 202, 7, 7, 0, -1);
        if (speedGain > 0) {
            ScreenEffects.drawSpriteShifted(GameView.graphics, GameView.smallDigitImage, x + 153, y + 226, 7, 7, 84, 0);
        }
        ScreenEffects.drawNumberCompact(GameView.graphics, GameView.smallDigitImage, speedGain, x + 153 + 8, y + 226, 7, 7, 0, -1);
    }

    /**
     * Option row drawn and read in one call. Options share 176 pixels: three options get 58 each,
     * with the 46-pixel highlight starting at 238. Confirm records lastChoice and applies it: type
     * 0 sets difficulty 0 to 2, type 1 sets the selected slot.
     */
    void updateOptions() {
        if (confirmType >= 0) {
            String[] options = ResourceTables.realmLevels[confirmType];
            int length = options.length;
            int cellWidth = 176 / length;
            int left = (cellWidth - 46 >> 1) + 232;
            int textY = (25 - BitmapFont.lineHeight >> 1) + 179;
            ScreenEffects.drawBorderedSprite(GameView.graphics, UiManager.uiImages[36], 232, 171, 176, 42, 16, 16);
            ScreenEffects.drawIndexedBars(GameView.graphics, choiceIndex * cellWidth + left, 179, 46, 25,
                    new int[]{4328777, 16242232, 16242232, 2259330, 1609359});
            for (int i = 0; i < length; i++) {
                int textX = left + (46 - BitmapFont.stringWidth(options[i]) >> 1);
                TextPager.drawTextWithShadow(GameView.graphics, options[i], textX + i * cellWidth, textY, 15259487, 0, 20);
            }
            if (GameView.isKeyDown(49184)) {
                lastChoice = choiceIndex;
                switch (confirmType) {
                    case 0:
                        switch (choiceIndex) {
                            case 0:
                                GameData.difficulty = 0;
                                choiceIndex = 0;
                                optionVisible = false;
                                return;
                            case 1:
                                GameData.difficulty = 1;
                                choiceIndex = 0;
                                optionVisible = false;
                                return;
                            case 2:
                                GameData.difficulty = 2;
                                choiceIndex = 0;
                                optionVisible = false;
                                return;
                            // A fourth option on row 0 only closes.
                            default:
                                choiceIndex = 0;
                                optionVisible = false;
                                return;
                        }
                    case 1:
                        GameData.selectedSlot = choiceIndex;
                        break;
                    default:
                        break;
                }
                choiceIndex = 0;
                optionVisible = false;
                return;
            }
            // Back closes without recording a choice.
            if (GameView.isKeyDown(65536)) {
                choiceIndex = 0;
                optionVisible = false;
                return;
            }
            // The 4112 mask moves to the previous option and 8256 to the next, stopping at the
            // ends.
            if (GameView.isKeyDown(4112)) {
                if (choiceIndex > 0) {
                    choiceIndex--;
                }
                return;
            }
            if (GameView.isKeyDown(8256) && choiceIndex < length - 1) {
                choiceIndex++;
            }
        }
    }

    void showOverlay(int color) {
        overlayColor = color;
        overlayVisible = true;
    }

    /**
     * Draws the forge detail with the cost for the current level in the confirm text.
     */
    void drawUpgradeConfirm(int x, int y) {
        drawUpgradeDetail(x, y);
        int cost = GameData.getUpgradeCost(GameData.getCount(0, GameView.itemList[getSelectedIndex()]));
        confirmDialog(ResourceTables.messages[47] + cost + "\u662f" + "\u5426" + ResourceTables.messages[84] + ResourceTables.symbols[6],
                "\u662f", "\u5426", 0);
    }

    /**
     * Offers pendingItem over a darkened screen: the panel grows 44 pixels wide and a quarter of
     * its height per call, reaching 176 after four calls. Confirm equips the item, back adds one
     * to the bag; either resets the panel and ends the prompt.
     */
    void updateItemPrompt() {
        String info = GameData.getItemInfo(pendingItem, 1, true, false, true);
        // Height fits the item text wrapped to the screen width, plus two more lines and 32
        // pixels.
        int height = (BitmapFont.lineHeight + 1) * (TextPager.wrapText(info, 640 - BitmapFont.charWidth).length + 1) + 32;
        ScreenEffects.fillRectAlpha(GameView.graphics, 0, 0, 640, 384, 2130706432);
        ScreenEffects.drawBorderedSprite(GameView.graphics, UiManager.uiImages[36], 640 - panelWidth >> 1, 192, panelWidth, panelHeight, 16, 16);
        if (panelWidth >= 176) {
            panelWidth = 176;
            panelHeight = height;
            int textWidth = 168 - BitmapFont.charWidth;
            int left = 640 - textWidth >> 1;
            // The text changes color when the current hero cannot use the item.
            int color = GameData.canUse(GameData.currentHero, pendingItem) ? 0 : 10027008;
            TextPager.drawLines(GameView.graphics, info, color, left, (20 - BitmapFont.lineHeight >> 1) + 197, textWidth, true);
            TextPager.drawOutlined(GameView.graphics, ResourceTables.messages[158], -1,
                    192 + height - (BitmapFont.lineHeight * 2 + 4), 15597476, 6362880, 20);
            TextPager.drawOutlined(GameView.graphics, ResourceTables.messages[90], left, 192 + height - (BitmapFont.lineHeight + 4),
                    15597476, 6362880, 20);
            TextPager.drawOutlined(GameView.graphics, ResourceTables.messages[87], left + textWidth,
                    192 + height - (BitmapFont.lineHeight + 4), 15597476, 6362880, 24);
            if (GameView.isKeyDownUnmasked(49184)) {
                GameData.equipItem(GameData.currentHero, pendingItem, true);
                panelWidth = 0;
                panelHeight = 0;
                TextPager.clearLines();
                itemPromptActive = false;
                GameView.resetInput(0);
            } else if (GameView.isKeyDown(65536)) {
                GameData.addItem(pendingItem, 1);
                panelWidth = 0;
                panelHeight = 0;
                TextPager.clearLines();
                itemPromptActive = false;
                GameView.resetInput(0);
            }
        } else {
            panelWidth += 44;
            panelHeight += height / 4;
        }
    }

    /**
     * Builds itemList from item ids, not inventory slots, whose flags contain every bit of a mask:
     * category 0 takes masks 1 to 5, 1 mask 0, 2 mask 1, 3 masks 2 to 5. Flags 132 match mask 132,
     * so such an item lists in categories 0 and 2. It counts, then fills, and leaves itemList
     * unchanged when nothing matches.
     */
    void buildItemList(int category) {
        int[] masks = {20, 132, 260, 2052, 516, 1028};
        int count = 0;
        for (int type = 0; type < GameData.getItemCount(); type++) {
            int flags = GameData.getFlags(type);
            switch (category) {
                case 0:
                    for (int m = 1; m < masks.length; m++) {
                        // The break stops at the first matching mask, so an item is listed once
                        // even when it matches several.
                        if ((masks[m] & flags) == masks[m]) {
                            count++;
                            break;
                        }
                    }
                    break;
                case 1:
                    if ((masks[0] & flags) == masks[0]) {
                        count++;
                    }
                    break;
                case 2:
                    if ((masks[1] & flags) == masks[1]) {
                        count++;
                    }
                    break;
                case 3:
                    for (int m = 2; m < masks.length; m++) {
                        if ((masks[m] & flags) == masks[m]) {
                            count++;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (count != 0) {
            GameView.itemList = new short[count];
            int next = 0;
            for (short type = 0; type < GameData.getItemCount(); type++) {
                int flags = GameData.getFlags(type);
                switch (category) {
                    case 0:
                        for (int m = 1; m < masks.length; m++) {
                            if ((masks[m] & flags) == masks[m]) {
                                GameView.itemList[next] = type;
                                next++;
                                break;
                            }
                        }
                        break;
                    case 1:
                        if ((masks[0] & flags) == masks[0]) {
                            GameView.itemList[next] = type;
                            next++;
                        }
                        break;
                    case 2:
                        if ((masks[1] & flags) == masks[1]) {
                            GameView.itemList[next] = type;
                            next++;
                        }
                        break;
                    case 3:
                        for (int m = 2; m < masks.length; m++) {
                            if ((masks[m] & flags) == masks[m]) {
                                GameView.itemList[next] = type;
                                next++;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Spawns one effect every `interval` calls at a random x of -320, -192, -64, 64 or 192 and y
     * 0; an interval below 1 never matches.
     */
    void spawnFallingEffect(int type, int interval) {
        spawnTicks++;
        // spawnTicks is also reset by clearEffects, so clearing effects restarts this spawn
        // interval.
        if (spawnTicks == interval) {
            spawnEffect(type, RandomSource.randomBelow(5) * 128 - 320, 0);
            spawnTicks = 0;
        }
    }

    void resetTextScrollPhase() {
        scrollPhase = 0;
        scrollPos = 0;
    }

    /**
     * Builds itemList from slots of list 0 whose flags contain the category's slot mask, and steps
     * into the list only when it found one.
     */
    void buildCategoryList(int category) {
        int[] masks = ResourceTables.getSlotFlags();
        int count = 0;
        for (int owned = 0; owned < GameData.getListSize(0); owned++) {
            if ((GameData.getFlags(GameData.getItemAt(0, owned)) & masks[category]) == masks[category]) {
                count++;
            }
        }
        if (count != 0) {
            GameView.itemList = new short[count];
            int next = 0;
            for (short owned = 0; owned < GameData.getListSize(0); owned++) {
                if ((GameData.getFlags(GameData.getItemAt(0, owned)) & masks[category]) == masks[category]) {
                    GameView.itemList[next] = owned;
                    next++;
                }
            }
            view.subType *= 10;
        }
    }

    /**
     * Draws the lowest filled message slot; with none left, messages end.
     */
    void updateMessages() {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] != null) {
                drawMessageBox(i);
                return;
            }
        }
        messageActive = false;
    }

    /**
     * Plays a sound by id when sound is on: ids 1, 2 and 14 loop music, the rest play one-shot
     * effects, and unlisted ids do nothing. With sound off it stops the music instead.
     */
    public void playSound(int sound) {
        if (GameView.soundEnabled) {
            switch (sound) {
                case 1:
                    GameView.musicPlayer.play(android.RXZS_MM.R.raw.menu, true);
                    break;
                case 2:
                    GameView.musicPlayer.play(android.RXZS_MM.R.raw.gate, true);
                    break;
                case 3:
                    GameView.soundEffectPlayer.play("sound/attack1.ogg", false);
                    break;
                case 6:
                    GameView.soundEffectPlayer.play("sound/ok.ogg", false);
                    break;
                case 8:
                    GameView.soundEffectPlayer.play("sound/attack2.ogg", false);
                    break;
                case 10:
                    GameView.soundEffectPlayer.play("sound/worning.ogg", false);
                    break;
                case 11:
                    GameView.soundEffectPlayer.play("sound/gamewin.ogg", false);
                    break;
                case 12:
                    GameView.soundEffectPlayer.play("sound/baoqi.ogg", false);
                    break;
                case 13:
                    GameView.soundEffectPlayer.play("sound/button.ogg", false);
                    break;
                case 14:
                    GameView.musicPlayer.play(android.RXZS_MM.R.raw.home, true);
                    break;
                case 15:
                    GameView.soundEffectPlayer.play("sound/attack3.ogg", false);
                    break;
                case 16:
                    GameView.soundEffectPlayer.play("sound/attack4.ogg", false);
                    break;
                case 17:
                    GameView.soundEffectPlayer.play("sound/attack5.ogg", false);
                    break;
                case 18:
                    GameView.soundEffectPlayer.play("sound/enemydie1.ogg", false);
                    break;
                case 19:
                    GameView.soundEffectPlayer.play("sound/enemydie2.ogg", false);
                    break;
                case 20:
                    GameView.soundEffectPlayer.play("sound/Eat.ogg", false);
                    break;
                case 21:
                    GameView.soundEffectPlayer.play("sound/attack6.ogg", false);
                    break;
                case 22:
                    GameView.soundEffectPlayer.play("sound/changeweapon.ogg", false);
                    break;
                case 23:
                    GameView.soundEffectPlayer.play("sound/Ice.ogg", false);
                    break;
                case 24:
                    GameView.soundEffectPlayer.play("sound/EatAll.ogg", false);
                    break;
                case 25:
                    GameView.soundEffectPlayer.play("sound/BossLight.ogg", false);
                    break;
                default:
                    break;
            }
        } else {
            stopSound(-1);
        }
    }

    /**
     * Dialogue frame: runs pending script work, clears and renders the scene, then either waits on
     * emotion actors, shows a queued message, or draws the current line, in that order of
     * priority.
     */
    public void drawDialog() {
        GameView.scriptRunner.runPendingScript();
        ScreenEffects.fillScreen(GameView.graphics, 0);
        GameView.sceneRenderer.render();
        if (emotionActive) {
            // Emotion lines show no box; the dialogue goes on once emotionCount is 0 or less.
            if (emotionCount <= 0) {
                nextLine();
            }
        } else if (messageActive) {
            updateMessages();
        } else {
            // The text area is 210 pixels narrower than the box image for a left speaker and 270
            // for a right one.
            int textWidth;
            if (speakerOnLeft) {
                textWidth = UiManager.uiImages[80].getWidth() - 210;
            } else {
                textWidth = UiManager.uiImages[80].getWidth() - 270;
            }
            // Box height is whole lines filling 120 pixels, less two: with 16-pixel lines, 120 /
            // 18 = 6, so 4 lines or 72 pixels.
            int boxHeight = (120 / (BitmapFont.lineHeight + 2) - 2) * (BitmapFont.lineHeight + 2);
            if (!blackScreen) {
                if (speakerName != null) {
                    if (!speakActive) {
                        prepareSpeaker(speakerName);
                    }
                    if (speakActive) {
                        // The box image sits at x 26 for a left speaker and against the right edge
                        // otherwise.
                        drawPortrait(UiManager.uiImages[80], speakerOnLeft ? 26 : 640 - UiManager.uiImages[80].getWidth(), 205, true);
                    }
                    // Portraits by type; -1 and other values draw none.
                    switch (portraitType) {
                        case 0:
                            drawPortrait(UiManager.uiImages[49], -48, 133, speakerOnLeft);
                            ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[81], 200, 207);
                            break;
                        case 1:
                            ScreenEffects.drawSpriteAnchored(GameView.graphics, UiManager.uiImages[50],
                                    640 - UiManager.uiImages[50].getWidth() - 30, 162, 0);
                            ScreenEffects.drawSpriteTransformed(GameView.graphics, UiManager.uiImages[83], 353, 205, 0);
                            break;
                        case 2:
                            ScreenEffects.drawSpriteAnchored(GameView.graphics, UiManager.uiImages[79],
                                    640 - UiManager.uiImages[79].getWidth(), 126, 0);
                            break;
                        case 3:
                        case 4:
                            ScreenEffects.drawSpriteAnchored(GameView.graphics, UiManager.uiImages[58],
                                    640 - UiManager.uiImages[58].getWidth() + 13, 126, 0);
                            break;
                        default:
                            break;
                    }
                    TextPager.drawPage(GameView.graphics, speechText, 15597476, speakerOnLeft ? 200 : 235, 255, textWidth, boxHeight,
                            true, 10223614);
                } else {
                    // A line without a speaker uses the right-side box with 46-pixel margins.
                    drawPortrait(UiManager.uiImages[80], 640 - UiManager.uiImages[80].getWidth(), 215, true);
                    TextPager.drawPage(GameView.graphics, speechText, 15597476, 640 - UiManager.uiImages[80].getWidth() + 46,
                            265, UiManager.uiImages[80].getWidth() - 92, boxHeight, true, 10223614);
                }
            } else {
                // Black-screen lines: text centered in the middle band and a footer text at the
                // bottom.
                ScreenEffects.fillScreen(GameView.graphics, 0);
                TextPager.drawPage(GameView.graphics, speechText, 16777215, 640 - textWidth >> 1,
                        (128 - boxHeight >> 1) + 128, textWidth, boxHeight, false, 8838624);
                ScreenEffects.drawText(GameView.graphics, ResourceTables.messages[166], 15597476,
                        640 - BitmapFont.stringWidth(ResourceTables.messages[166]) >> 1, 384 - BitmapFont.lineHeight, 20);
            }
            // On an advance press, TextPager.advance decides whether the line is done; input is
            // cleared either way.
            if (GameView.dialogAdvance) {
                if (TextPager.advance()) {
                    nextLine();
                }
                GameView.resetInput(0);
            }
        }
    }

    /**
     * The argument is only logged; every call stops the music player.
     */
    public void stopSound(int sound) {
        GameData.log("StopSound:" + sound);
        GameView.musicPlayer.stop();
    }

    /**
     * Advancing releases the portrait only for lines that set speakActive. portraitType then
     * returns to -1, and a later line naming no known hero keeps that -1.
     */
    public void nextLine() {
        // Moves to the next line and clears the per-line flags; a speaking line's portrait image
        // is released and a garbage collection requested.
        lineIndex++;
        blackScreen = false;
        emotionActive = false;
        if (speakActive) {
            GameView.releaseImage(GameView.portraitImage);
            GameView.portraitImage = null;
            speakActive = false;
            portraitType = -1;
            portraitFrame = 0;
        }
        System.gc();
        // Past the last line the dialogue ends and the end action runs: 1 advances the task, 2
        // completes its target, and 4 to 8 switch to modes 2, 4, 5, 1 and 6.
        if (lineIndex >= scriptLines.length) {
            endTalk();
            GameView.dialogAdvance = false;
            switch (scriptType % 10) {
                case 0:
                    break;
                case 1:
                    TaskManager.advanceTask(scriptId);
                    break;
                case 2:
                    TaskManager.completeTaskTarget(scriptId);
                    break;
                case 4:
                    GameView.switchMode(2);
                    break;
                case 5:
                    GameView.switchMode(4);
                    break;
                case 6:
                    GameView.switchMode(5);
                    break;
                case 7:
                    GameView.switchMode(1);
                    break;
                case 8:
                    GameView.switchMode(6);
                    break;
                default:
                    break;
            }
            TextPager.setSkipTyping(false);
        } else {
            parseLine();
        }
    }

    // Banner states: 1 opening, 2 holding, 3 closing, 4 pause before repeating.
    void drawBanner(int y) {
        // Drawn only outside dialogue. Bars of the four colors form the border, and the text is
        // centered by the first line's width.
        if (!dialogActive && bannerState != 0) {
            int[] colors = {4463874, 13800477, 4463874, 6423814};
            int border = colors.length;
            // Full height is the 4-pixel border twice plus all lines: two 16-pixel lines give 40.
            int fullHeight = border * 2 + BitmapFont.lineHeight * bannerLines.length;
            int textWidth = BitmapFont.stringWidth(bannerLines[0]);
            if (bannerState < 4) {
                ScreenEffects.drawIndexedBars(GameView.graphics, 0 - border, y, border * 2 + 640, bannerState == 2 ? fullHeight : bannerOffset,
                        colors);
                ScreenEffects.setClip(GameView.graphics, 0, y, 640, bannerState == 2 ? fullHeight : bannerOffset - border);
                for (int i = 0; i < bannerLines.length; i++) {
                    ScreenEffects.drawTextAt(GameView.graphics, bannerLines[i], 16777215, 640 - textWidth >> 1,
                            BitmapFont.lineHeight * i + y + border, 20);
                }
            }
            switch (bannerState) {
                case 1:
                    // Opens 4 pixels a call, so 40 pixels take 10 calls.
                    bannerOffset += 4;
                    if (bannerOffset >= fullHeight) {
                        bannerOffset = 0;
                        bannerState = 2;
                    }
                    break;
                case 2:
                    // Holds for 30 calls, then closes from full height.
                    bannerOffset++;
                    if (bannerOffset >= 30) {
                        bannerOffset = fullHeight;
                        bannerState = 3;
                    }
                    break;
                case 3:
                    bannerOffset -= 4;
                    if (bannerOffset < 0) {
                        bannerOffset = 0;
                        bannerState = 4;
                    }
                    break;
                case 4:
                    // After 10 calls of pause it repeats; a count of 2 shows two passes. A
                    // starting count of 0 becomes -1 after the first pass and then repeats like a
                    // negative count.
                    bannerOffset++;
                    if (bannerOffset >= 10) {
                        bannerOffset = 0;
                        if (bannerRepeats < 0) {
                            bannerState = 1;
                            break;
                        }
                        bannerRepeats--;
                        bannerState = bannerRepeats != 0 ? 1 : 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void startFlash() {
        flashFrame = 0;
    }

    /**
     * Four frames: flash image 0 for two, then image 1 for two.
     */
    void drawFlash() {
        if (flashFrame >= 0) {
            if (flashFrame < 4) {
                ScreenEffects.drawSprite(GameView.graphics, GameView.flashImages[flashFrame / 2], 0, 0);
                flashFrame++;
            } else {
                flashFrame = -1;
            }
        }
    }

    /**
     * Draws the owned fill and any blink, returning true while either runs.
     */
    boolean drawScreenFill() {
        boolean active = true;
        if (fillType >= 0) {
            switch (fillType) {
                case 12:
                    ScreenEffects.fillScreen(GameView.graphics, 0);
                    break;
                case 13:
                    ScreenEffects.fillScreen(GameView.graphics, 16711680);
                    break;
                case 14:
                    ScreenEffects.fillScreen(GameView.graphics, 16777215);
                    break;
                default:
                    // An unknown fill type clears itself.
                    fillType = -1;
                    break;
            }
        }
        if (blinkCycles > 0) {
            // The blink counts 3, 2, 1: the first call fills with color 0, then 16711680, then
            // 16777215.
            switch (blinkCycles % 4) {
                case 0:
                case 3:
                    ScreenEffects.fillScreen(GameView.graphics, 0);
                    break;
                case 1:
                    ScreenEffects.fillScreen(GameView.graphics, 16777215);
                    break;
                case 2:
                    ScreenEffects.fillScreen(GameView.graphics, 16711680);
                    break;
                default:
                    break;
            }
            blinkCycles--;
        } else if (fillType < 0) {
            active = false;
        }
        return active;
    }

    /**
     * Ignored while a blink runs.
     */
    void startBlink() {
        if (blinkCycles == 0) {
            blinkCycles = 3;
        }
    }

    boolean isScreenEffectActive() {
        return blinkCycles != 0 || isScreenFilled();
    }

    boolean isScreenFilled() {
        return fillType >= 0;
    }

    /**
     * An odd count moves by +amount and an even count by -amount. startShake doubles its counts,
     * so 2 gives -a, +a, -a, +a and the screen origin ends where it started.
     */
    void updateShake() {
        if (GameView.shakeXCount > 0) {
            int originX = GameView.screenOffsetX;
            GameView.screenOffsetX = (GameView.shakeXCount % 2 != 1 ? -GameView.screenShakeAmount : GameView.screenShakeAmount) + originX;
            GameView.shakeXCount--;
        }
        if (GameView.shakeYCount > 0) {
            int originY = GameView.screenOffsetY;
            GameView.screenOffsetY = (GameView.shakeYCount % 2 != 1 ? -GameView.screenShakeAmount : GameView.screenShakeAmount) + originY;
            GameView.shakeYCount--;
        }
    }

    /**
     * Drops every owner and effect at once. startQuake(0, 0) adds no ticks; when no quake runs it
     * sets shakeAmount to 0.
     */
    void resetEffects() {
        lockOwner = -1;
        startQuake(0, 0);
        ScreenEffects.stop();
        effectOwner = -1;
        fillType = -1;
        fillOwner = -1;
        blinkCycles = 0;
        flashFrame = -1;
    }

    /**
     * Draws the marker digits over an actor and, while a tutorial guide is set, waits for its key:
     * the right key ends the guide, and any other key queues a hint.
     */
    void drawMarkers() {
        if (markerVisible) {
            // Screen position from the fixed-point world position minus the camera.
            int screenX = (GameView.actors[markerActor].posX >> 8) - GameView.cameraX;
            int screenY = (GameView.actors[markerActor].posY >> 8) - GameView.cameraY;
            for (int k = 0; k < markerDigits.length; k++) {
                int digit = markerDigits[k];
                if (digit > 0) {
                    int drawY;
                    int drawX;
                    // On the active actor, digits 3 and 4 sit at the hitbox's side offsets at half
                    // height and others at the top offset; these offsets come from focusActor.
                    if (markerActor == GameView.activeActor) {
                        switch (markerDigits[k]) {
                            case 1:
                                drawY = GameView.actors[focusActor].hitBoxOffsets[1] + screenY;
                                drawX = screenX;
                                break;
                            case 3:
                                drawX = screenX + GameView.actors[focusActor].hitBoxOffsets[0];
                                drawY = GameView.actors[focusActor].hitBoxOffsets[1] / 2 + screenY;
                                break;
                            case 4:
                                drawX = screenX + GameView.actors[focusActor].hitBoxOffsets[2];
                                drawY = GameView.actors[focusActor].hitBoxOffsets[1] / 2 + screenY;
                                break;
                            default:
                                drawY = GameView.actors[focusActor].hitBoxOffsets[1] + screenY;
                                drawX = screenX;
                                break;
                        }
                    } else {
                        drawY = GameView.actors[markerActor].hitBoxOffsets[1] + screenY;
                        drawX = screenX;
                    }
                    // Each digit alternates between frames digit * 2 - 2 and digit * 2 - 1, three
                    // calls each.
                    if (markerFrame % 6 < 3) {
                        digit--;
                        drawUi(drawX, drawY, 17, digit * 2);
                    } else {
                        digit--;
                        drawUi(drawX, drawY, 17, digit * 2 + 1);
                    }
                }
            }
            markerFrame++;
            if (GameView.scriptRunning && guideQuest != -1 && !messageActive) {
                String hint = "";
                // Column 2 of the guide's row picks the key, 1 to 8; pressing it sets column 7 to
                // 99 and hides the marker, and the hint below names that key.
                switch (GameView.script[guideQuest][2]) {
                    case 1:
                        if (GameView.isUpKey(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[3];
                        break;
                    case 2:
                        if (GameView.isDownKey(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[4];
                        break;
                    case 3:
                        if (GameView.isLeftKey(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[5];
                        break;
                    case 4:
                        if (GameView.isRightKey(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[6];
                        break;
                    case 5:
                        if (GameView.isFireKey(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[7];
                        break;
                    case 6:
                        if (GameView.isKey7(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[15];
                        break;
                    case 7:
                        if (GameView.isKey9(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[17];
                        break;
                    case 8:
                        if (GameView.isKey0(true)) {
                            GameView.script[guideQuest][7] = 99;
                            showMarker(-1, -1);
                            guideQuest = -1;
                            return;
                        }
                        hint = ResourceTables.getSoftKeyNames()[8];
                        break;
                    default:
                        break;
                }
                // The hint is queued again on every frame where keysPressed is nonzero. The
                // ten-slot queue limits how many can wait.
                if (GameView.keysPressed != 0) {
                    queueMessage(ResourceTables.messages[82] + hint);
                    GameView.resetInput(0);
                }
            }
        }
    }

    // Engine calls that Actor makes on every tick with the current frame's id of actor `actor`.

    /**
     * Plays the frame's sound once, on the first tick of the frame; an id of 0 or less is none.
     */
    void playActorSound(int sound, int actor) {
        if (sound > 0 && GameView.actors[actor].frameTimer == 0) {
            playSound(sound);
        }
    }

    /**
     * Spawns the frame's effect at the actor on the first tick of the frame. A frame without one
     * releases what the actor holds, such as the lock taken by acquireLock.
     */
    void playActorEffect(int effect, int actor) {
        if (effect <= 0) {
            releaseAll(actor);
        } else if (GameView.actors[actor].frameTimer == 0) {
            spawnEffect(effect, (GameView.actors[actor].posX >> 8) - GameView.cameraX,
                    (GameView.actors[actor].posY >> 8) - GameView.cameraY);
        }
    }

    /**
     * True while the player is in one of its four skills (GameView.attackModes); a hit does not
     * knock it back then.
     */
    boolean isPlayerGuarding() {
        return GameView.attackModes[0] || GameView.attackModes[1] || GameView.attackModes[2] || GameView.attackModes[3];
    }
}

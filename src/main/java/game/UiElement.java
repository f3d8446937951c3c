package game;

import android.RXZS_MM.Demo;
import android.game.activity.GameActivity;
import android.game.view.ImageData;

import app.effects.BitmapFont;
import app.effects.ScreenEffects;
import app.effects.TextPager;

/**
 * One element of a /ui_data layout, built by UiManager from one command line. update() draws and
 * animates it once a frame. A control of the top layout takes a press (containsPoint) and, when
 * the finger is lifted on it again, does its action once (releaseAt, act).
 */
public class UiElement {
    /** The kind, one per layout command. UiManager.releaseElementResources frees images by kind. */
    static final int IMAGE = 0, BUTTON = 1, RECT_BUTTON = 2, MORE_ICON = 3, MOVE_IMAGE_BLACK = 4,
            FILL_RECT = 5, TEXT_WORD = 6, DRAW_TEXT = 7, CHANGE_IMAGE = 8, ACTOR = 9, ACTOR_BUTTON = 10,
            BUTTON_RECT = 11, IMAGE_SUDOTU = 12, IMAGE_MODULE = 13, ZOOM_TWO = 14, SHOW_NUMBER = 15,
            BUTTON_POINT = 16, LOAD_ICON = 17, ABOUT = 18, BUTTON_CLIP = 19, ZOOM_ONE = 20, HELP = 21;

    /** Set by story command 58 next to GameView.storyMoveLock; nothing reads it. */
    static int mode;

    /** UI image id (UiManager.uiImages). */
    int imageId = -1;
    /** Button, button clip or zoom button image id. */
    int buttonId = -1;
    /** Item image id, drawn on a button. */
    int itemId = -1;
    /** Button rect image id. */
    int rectId = -1;
    /** The layout's file name; it differs from the label for a layout attached under another label. */
    String file = "";
    /** For a layout a control opened: the screen (scene mode) whose return closes it; -1 otherwise. */
    int returnMode = -1;
    int group;
    private int kind = -1;
    private String name = "";
    private String label = "";
    private boolean visible;
    private boolean enabled;
    private boolean pressed;
    private int x, y, width, height, color;
    /** The action of a control: see act(). */
    private int action;
    /** ButtonPoint and Button_Rect: an If table index and the value they set and show selected. */
    private int ifIndex = -1, ifValue;
    /** The other numbers of the line, by kind. */
    private int[] values = new int[0];
    private String[] lines;
    private ActorState actor;

    private void place(int kind, String name, int x, int y, int width, int height, int action) {
        this.kind = kind;
        this.name = name == null ? "" : name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.action = action;
    }

    /** Image: name,x,y,imageId,-,option. */
    void setImage(String name, int imageId, int x, int y, int option) {
        place(IMAGE, name, x, y, 0, 0, option);
        this.imageId = imageId;
    }

    /** Button: name,x,y,buttonId,itemId,action. */
    void setButton(String name, int buttonId, int itemId, int x, int y, int action) {
        place(BUTTON, name, x, y, 0, 0, action);
        this.buttonId = buttonId;
        this.itemId = itemId;
    }

    /** RectButton: name,x,y,width,height,action; drawn by nothing. */
    void setRectButton(String name, int x, int y, int x2, int y2, int width, int height, int action) {
        place(RECT_BUTTON, name, x, y, width, height, action);
    }

    /** MoreIconImage: name,x,y,imageId,-,count,spacing: the icon count times in a row. */
    void setMoreIconImage(String name, int imageId, int x, int y, int count, int spacing) {
        place(MORE_ICON, name, x, y, 0, 0, 0);
        this.imageId = imageId;
        values = new int[]{count, spacing};
    }

    /** MoveImageBlack: name,x,y,imageId,-,o1,o2,o3 (o1..o3 unknown, kept). */
    void setMoveImageBlack(String name, int imageId, int x, int y, int option, int option2, int option3) {
        place(MOVE_IMAGE_BLACK, name, x, y, 0, 0, 0);
        this.imageId = imageId;
        values = new int[]{option, option2, option3};
    }

    /** FillRect: x,y,w,h,RRGGBB,AA,option. */
    void setFillRect(int x, int y, int width, int height, int argb, int option) {
        place(FILL_RECT, "", x, y, width, height, 0);
        color = argb;
    }

    /** TextWord: x,y,w,h,RRGGBB,textIndex,centred: ResourceTables.messages[textIndex]. */
    void setTextWord(int x, int y, int width, int height, int rgb, int textIndex, int centred) {
        place(TEXT_WORD, "", x, y, width, height, 0);
        color = rgb;
        values = new int[]{textIndex, centred};
    }

    /** DrawText: x,y,w,h,RRGGBB,dialogueIndex,line: a line of ResourceTables.getDialogLines. */
    void setDrawText(int x, int y, int width, int height, int rgb, int textIndex, int line) {
        place(DRAW_TEXT, "", x, y, width, height, 0);
        color = rgb;
        values = new int[]{textIndex, line};
    }

    /** ChangeImage: name,x,y,imageId,-,o1,o2 (o1, o2 unknown, kept). */
    void setChangeImage(String name, int imageId, int x, int y, int option, int option2) {
        place(CHANGE_IMAGE, name, x, y, 0, 0, 0);
        this.imageId = imageId;
        values = new int[]{option, option2};
    }

    /** Actor: name,action, then the 11 numbers of an ActorState row. */
    void setActor(String name, short[] row, int index, int action) {
        place(ACTOR, name, 0, 0, 0, 0, action);
        actor = new ActorState(this);
        actor.load(row, index);
    }

    /** ActorButton: an Actor that is a control; its frame's hit box is the touch area. */
    void setActorButton(String name, short[] row, int index, int action) {
        setActor(name, row, index, action);
        kind = ACTOR_BUTTON;
    }

    /** Button_Rect: name,x,y,buttonId,itemId,rectId,action,IfName,value: a button on a rect. */
    void setButtonRect(String name, int buttonId, int itemId, int rectId, int x, int y, int action, int ifIndex, int value) {
        setButtonPoint(name, buttonId, itemId, x, y, action, ifIndex, value, 0);
        kind = BUTTON_RECT;
        this.rectId = rectId;
    }

    /** ImageSudotu: name,x,y,toX,toY,speed,o6,imageId,o7: slides from x,y to toX,toY. */
    void setImageSudotu(String name, int imageId, int fromX, int fromY, int toX, int toY, int speed, int option6, int option7) {
        place(IMAGE_SUDOTU, name, fromX, fromY, 0, 0, 0);
        this.imageId = imageId;
        values = new int[]{toX, toY, speed, option6, option7};
    }

    /** ImageModule: name,x,y,imageId,srcX,srcY,w,h,transform,o6: a region of the image. */
    void setImageModule(String name, int imageId, int x, int y, int srcX, int srcY, int w, int h, int transform, int option6) {
        place(IMAGE_MODULE, name, x, y, w, h, 0);
        this.imageId = imageId;
        values = new int[]{srcX, srcY, transform, option6};
    }

    /** ZoomButton_TwoImage: name,x,y,buttonId,itemId,action: drawn larger while pressed. */
    void setZoomButtonTwoImage(String name, int buttonId, int itemId, int x, int y, int action) {
        setButton(name, buttonId, itemId, x, y, action);
        kind = ZOOM_TWO;
    }

    /** ShowNumber: name,imageId,x,y,digitW,digitH,IfIndex,gap: an If value in the digit strip. */
    void setShowNumber(String name, int imageId, int x, int y, int digitWidth, int digitHeight, int ifIndex, int gap) {
        place(SHOW_NUMBER, name, x, y, digitWidth, digitHeight, 0);
        this.imageId = imageId;
        this.ifIndex = ifIndex;
        values = new int[]{gap};
    }

    /** ButtonPoint: name,x,y,buttonId,itemId,action,IfName,value,o3: one of a radio group. */
    void setButtonPoint(String name, int buttonId, int itemId, int x, int y, int action, int ifIndex, int value, int option3) {
        setButton(name, buttonId, itemId, x, y, action);
        kind = BUTTON_POINT;
        this.ifIndex = ifIndex;
        ifValue = value;
    }

    /** LoadIconImage: name,imageId,option: only keeps the image loaded; never drawn. */
    void setLoadIconImage(String name, int imageId, int option) {
        place(LOAD_ICON, name, 0, 0, 0, 0, 0);
        this.imageId = imageId;
    }

    /** About: x,y,w,h,RRGGBB,option: the about text. */
    void setAbout(int x, int y, int width, int height, int rgb, int option) {
        place(ABOUT, "", x, y, width, height, 0);
        color = rgb;
    }

    /** ButtonClip: name,x,y,clipId,action,w,h,srcX,srcY,pressedX,pressedY,o8: a button cut from a sheet. */
    void setButtonClip(String name, int clipId, int action, int x, int y, int w, int h, int srcX, int srcY, int pressedX, int pressedY, int option8) {
        place(BUTTON_CLIP, name, x, y, w, h, action);
        buttonId = clipId;
        values = new int[]{srcX, srcY, pressedX, pressedY, option8};
    }

    /** ZoomButton_OneImage: name,x,y,zoomId,itemId,action. */
    void setZoomButtonOneImage(String name, int zoomId, int itemId, int x, int y, int action) {
        setButton(name, zoomId, itemId, x, y, action);
        kind = ZOOM_ONE;
    }

    /** Help: x,y,w,h,RRGGBB,option: the help text. */
    void setHelp(int x, int y, int width, int height, int rgb, int option) {
        place(HELP, "", x, y, width, height, 0);
        color = rgb;
    }

    void setLabel(String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }

    /** The first field of the line; "" for the kinds whose line has no name. */
    String getName() {
        return name;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Only an enabled, visible element of the top layout (UiManager.groupId) takes input. */
    boolean isEnabled() {
        return enabled && visible && group == UiManager.groupId;
    }

    void setGroup(int group) {
        this.group = group;
    }

    /** The line's kind; ActorState tells its two rule sets apart by it: 9 Actor, 10 ActorButton. */
    int getMode() {
        return kind;
    }

    ActorState getActor() {
        return actor;
    }

    void reset() {
        if (actor != null) {
            actor.reset();
        }
        visible = enabled = pressed = false;
        kind = -1;
    }

    /** Draws and animates the element; called once a frame by UiManager.updateAll. */
    void update() {
        if (!visible) {
            return;
        }
        ImageData image = imageId >= 0 ? UiManager.uiImages[imageId] : null;
        switch (kind) {
            case IMAGE:
            case MOVE_IMAGE_BLACK:
            case CHANGE_IMAGE:
                ScreenEffects.drawSprite(GameView.graphics, image, x, y);
                break;
            case MORE_ICON:
                for (int i = 0; i < values[0]; i++) {
                    ScreenEffects.drawSprite(GameView.graphics, image, x + i * values[1], y);
                }
                break;
            case IMAGE_SUDOTU:
                x += Integer.signum(values[0] - x) * Math.min(values[2], Math.abs(values[0] - x));
                y += Integer.signum(values[1] - y) * Math.min(values[2], Math.abs(values[1] - y));
                ScreenEffects.drawSprite(GameView.graphics, image, x, y);
                break;
            case IMAGE_MODULE:
                if (image != null) {
                    ScreenEffects.drawSpriteClipped(GameView.graphics, image, x, y, values[2], values[0], values[1], width, height);
                }
                break;
            case FILL_RECT:
                ScreenEffects.fillRectAlpha(GameView.graphics, x, y, width, height, color);
                break;
            case SHOW_NUMBER:
                if (image != null && ifIndex >= 0) {
                    ScreenEffects.drawNumber(GameView.graphics, image, UiManager.getIfValue(ifIndex), x, y, width, height, 0, -1, values[0]);
                }
                break;
            case TEXT_WORD:
                drawText(ResourceTables.messages[values[0]], values[1] != 0);
                break;
            case DRAW_TEXT:
                drawText(ResourceTables.getDialogLines(values[0])[values[1]], false);
                break;
            case ABOUT:
                drawText(ResourceTables.getAboutSecond(), false);
                break;
            case HELP:
                drawText(ResourceTables.getAboutFirst(), false);
                break;
            case ACTOR:
            case ACTOR_BUTTON:
                actor.updateInput();
                actor.advanceFrame();
                break;
            case BUTTON_CLIP:
                if (buttonId >= 0 && UiManager.buttonClipImages[buttonId] != null) {
                    ScreenEffects.drawSpriteClipped(GameView.graphics, UiManager.buttonClipImages[buttonId], x, y, 0, values[pressed ? 2 : 0], values[pressed ? 3 : 1], width, height);
                }
                break;
            case BUTTON_RECT:
                if (rectId >= 0 && selected()) {
                    ScreenEffects.drawSprite(GameView.graphics, UiManager.buttonRectImages[rectId], x, y);
                }
                // fall through: the button on the rect
            case BUTTON:
            case BUTTON_POINT:
            case ZOOM_TWO:
            case ZOOM_ONE:
                int frame = pressed || selected() ? 1 : 0;
                ImageData face = face(frame);
                if (kind == ZOOM_TWO && pressed && face != null) {
                    // 10% larger, about the same centre
                    GameView.graphics.drawScaled(face, x - face.getWidth() / 20, y - face.getHeight() / 20, 1.1f, 1.1f);
                } else {
                    ScreenEffects.drawSprite(GameView.graphics, face, x, y);
                }
                ImageData item = itemId >= 0 ? UiManager.itemImages[itemId][frame] : null;
                if (item != null) {
                    // the item sits in the middle of the button
                    int itemX = face == null ? x : x + (face.getWidth() - item.getWidth()) / 2;
                    int itemY = face == null ? y : y + (face.getHeight() - item.getHeight()) / 2;
                    ScreenEffects.drawSprite(GameView.graphics, item, itemX, itemY);
                }
                break;
        }
    }

    /** The button's own image, frame 0 normal and 1 pressed (a zoom button has one image). */
    private ImageData face(int frame) {
        if (kind == ZOOM_ONE) {
            return buttonId >= 0 ? UiManager.zoomButtonImages[buttonId] : null;
        }
        return buttonId >= 0 ? UiManager.buttonImages[buttonId][frame] : null;
    }

    private boolean selected() {
        return ifIndex >= 0 && UiManager.getIfValue(ifIndex) == ifValue;
    }

    private void drawText(String text, boolean centred) {
        if (lines == null) {
            lines = TextPager.wrapText(text, width);
        }
        for (int i = 0; i < lines.length && (i + 1) * BitmapFont.lineHeight <= height; i++) {
            int lineX = centred ? x + (width - BitmapFont.stringWidth(lines[i])) / 2 : x;
            TextPager.drawOutlined(GameView.graphics, lines[i], lineX, y + i * BitmapFont.lineHeight, color, -1, 20);
        }
    }

    /** Whether x, y is on this control: its image, its rectangle or its actor's frame box. */
    private boolean isOn(int px, int py) {
        int left = x, top = y, right, bottom;
        if (kind == ACTOR_BUTTON) {
            if (actor.data == null) {
                return false;
            }
            int[] box = actor.getHitBox(true);
            left = actor.posX + box[0];
            top = actor.posY + box[1];
            right = actor.posX + box[2];
            bottom = actor.posY + box[3];
        } else if (kind == RECT_BUTTON || kind == BUTTON_CLIP) {
            right = x + width;
            bottom = y + height;
        } else {
            ImageData face = face(0);
            if (face == null && itemId >= 0) {
                face = UiManager.itemImages[itemId][0];
            }
            if (face == null) {
                return false;
            }
            right = x + face.getWidth();
            bottom = y + face.getHeight();
        }
        return px >= left && py >= top && px < right && py < bottom;
    }

    private boolean isControl() {
        return kind == BUTTON || kind == RECT_BUTTON || kind == ACTOR_BUTTON || kind == BUTTON_RECT || kind == ZOOM_TWO
                || kind == BUTTON_POINT || kind == BUTTON_CLIP || kind == ZOOM_ONE;
    }

    /** A press: a control of the top layout under the finger claims it and shows pressed. */
    boolean containsPoint(int px, int py) {
        pressed = isControl() && isEnabled() && isOn(px, py);
        return pressed;
    }

    /** A release: a control pressed before acts once when the finger leaves it on itself. */
    boolean releaseAt(int px, int py) {
        boolean acts = pressed && isEnabled() && isOn(px, py);
        pressed = false;
        if (acts) {
            act();
        }
        return acts;
    }

    /**
     * A control's action is its line's action number (for ButtonClip the first number after
     * the clip id). action &gt; 0: key bits pressed for one frame (GameView.keysState: 0x404 up,
     * 0x900 down, 0x1010 left, 0x2040 right, 0x4020 fire, 0x8000 left soft key, 0x10000 back).
     * action &lt; 0: -(100 * entry + argument) calls a GameView entry: 1 switchMode(argument),
     * 2 options page argument (mode 11), 3 openSubScreen(argument), 4 openMenu(argument),
     * 5 openSaveSlots(argument != 0), 6 openCity, 7 openMainUI, 8 closeSubScreen, 9 toggleExit,
     * 10 openGameMenu, 11 claim the day's login reward, 12 close this layout, 13 quit the app,
     * 14 PurchaseFlow.selectItem(argument), 15 its OK (advance), 16 its cancel (cancelPurchase),
     * 17 the list menu (mode 21, DialogScreen.openEntryList).
     * Entries 1 to 6 and 17 open a screen and show on top the layout named as the control, which closes
     * when the game returns to the screen the control was on. ButtonPoint and Button_Rect first
     * set their If value. For example -501 opens the save slots to load or start a game.
     */
    private void act() {
        if (ifIndex >= 0) {
            UiManager.ifValues[ifIndex] = ifValue;
        }
        if (action > 0) {
            GameView.keysState |= action;
            // renderFrame clears keysState after the frame that sees a touch
            GameView.touchFlag = 1;
            return;
        }
        int argument = -action % 100;
        int from = GameView.sceneMode;
        switch (-action / 100) {
            case 1: GameView.switchMode(argument); break;
            case 2: Demo.game.optionPage = (byte) argument; GameView.switchMode(11); break;
            case 3: Demo.game.openSubScreen(argument); break;
            case 4: Demo.game.openMenu(argument); break;
            case 5: Demo.game.openSaveSlots(argument != 0); break;
            case 6: GameView.openCity(); break;
            case 7: GameView.openMainUI(); return;
            case 8: Demo.game.closeSubScreen(); return;
            case 9: GameView.toggleExit(); return;
            case 10: GameView.openGameMenu(); return;
            case 11: GameView.slotDone[GameView.currentDayIndex] = true; return;
            case 12:
                // a popup's close also lifts the locks set when it opened: TouchPad's, a stage
                // popup's (runMainLoop) and the fragment popup's (Actor.updateFragment)
                GameView.menuLocked = GameView.popupOpen = GameView.uiBlocking = false;
                UiManager.removeUi(label);
                return;
            case 13: GameActivity.instance.exitApp(); return;
            case 14: GameView.purchaseFlow.selectItem(argument); return;
            case 15: GameView.purchaseFlow.advance(); return;
            case 16: GameView.purchaseFlow.cancelPurchase(); return;
            case 17: GameView.uiController.openEntryList(); break;
            default: return;
        }
        UiManager.openScreenLayout(name, from);
    }
}

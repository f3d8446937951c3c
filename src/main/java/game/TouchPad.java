/*
 * Turns touches on a 640x384 virtual screen into game input: a drawn circular pad with a movable
 * knob, eight direction and attack areas, and an action button at the lower right. onTouch maps
 * raw MotionEvent coordinates into that space and moves the knob. onPress, onRelease and
 * onDirectionPress first return while GameView.pressTimer is positive, then test GameView flags in
 * a fixed order (splash, pause, message, dialogue, locks, rewards, popups), so an earlier matching
 * condition takes the touch and the later ones never see it. In scene mode 7, onActionPress
 * records the touched area in directionStates or starts state 24, while onDirectionPress changes
 * the active actor's state directly, using a different area origin. All fields are static and
 * shared with GameView, GameData, UiManager and PurchaseFlow, and reset runs at the start of every
 * release so the next press starts from cleared area flags.
 */
package game;

import android.game.view.Graphics;
import app.effects.ScreenEffects;

import android.view.MotionEvent;

public class TouchPad
{
    /**
     * Pad center in virtual-screen pixels: (69, 320), since centerY is 360 - 40.
     */
    public static int centerX = 69;
    public static int centerY = 360-40;
    /**
     * Pad radius. The knob is clamped to this distance, touches 3 * radius (210) or farther from
     * the center are ignored by onTouch, and center minus radius (-1, 250) is the pad image's
     * top-left and the origin of the areas onActionPress tests.
     */
    public static int radius = 70;
    /**
     * Knob center, initialised at class load from centerX and centerY and put back there on
     * ACTION_UP.
     */
    public static float knobX = centerX, knobY = centerY;
    /**
     * The knob image is drawn at the knob center minus this value on both axes, so the image is
     * centered on the knob.
     */
    public static float knobRadius = 24.0F;
    /**
     * Zeroed together with tapTimer by reset on every release.
     */
    public static int tapCount = 0;
    public static int tapTimer = 0;
    public static int[] buttonIds = {-1,-2,-3,-4,-5,11,12,13,14,15,16,17,18};
    /**
     * Sets the size of every touch area through halfWidth = 70.
     */
    public static int buttonWidth = 140;
    /**
     * Copied from buttonWidth once at class initialisation, so later changes to buttonWidth do not
     * reach padSize.
     */
    public static int padSize = buttonWidth;
    /**
     * Gives halfHeight = 24 in the area formulas.
     */
    public static int buttonHeight = 48;
    public static int altSize = 100;
    public static int offsetSize = 60;
    /**
     * The action button hit area is actionSize by actionSize (100x100) at (562, 309), the same
     * spot where its image is drawn.
     */
    public static int actionSize = 100;
    /**
     * Set by an action-button press and cleared on release. draw uses it to choose between the
     * pressed and the normal button image.
     */
    public static boolean actionPressed = false;

    /**
     * Mark which attack area the finger is already in, so that a drag held inside that area only
     * refreshes facing and does not restart the attack. Entering one area clears the other three.
     */
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean downHeld = false;
    public static boolean upHeld = false;

    /**
     * onDirectionPress places its areas from this margin. marginY is copied from marginX at class
     * load, so both are 20.
     */
    public static int marginX = 20;
    public static int marginY = marginX;
    /**
     * Indexes set by onActionPress: 0 up, 1 down, 2 left, 3 right, 4 attack left, 5 attack right,
     * 6 attack up, 7 attack down. Only reset clears them.
     */
    static boolean[] directionStates = new boolean[8];
    /**
     * Set once a release has raised state 21 for a hero without HP, so it is raised only once.
     */
    static boolean deathStarted = false;

    /**
     * Returns the angle from (x, y) to (x2, y2) in radians, from -pi to pi, with screen y pointing
     * down. For example, center (69, 320) and point (69, 200) give acos(0 / 120) = pi/2, negated
     * to -pi/2 because the point is above.
     */
    public static double angleBetween(float x,float y,float x2,float y2)
    {
        // acos of dx over the distance only covers 0 to pi. The caller in onTouch passes only
        // points at least radius away, so the distance is never zero there.
        float angle = (float) Math.acos(((x2-x))/(float) Math.sqrt((Math.pow((x2-x),2)+Math.pow((y-y2),2))));

        // A point above the start (smaller y) gets the negative angle, which matches cos/sin
        // placement in setKnobPosition, where y grows downward.
        if(y2<y)
            angle *= -1;

        return(angle);
    }

    public static void reset()
    {
        // Clears every entry of directionStates, so an area flag set by onActionPress lasts until
        // the next release.
        for(int i = 0; i<directionStates.length; i++)
            directionStates[i] = false;

        // a finger lifted holds no attack area, so the next drag onto one attacks again
        leftHeld = rightHeld = upHeld = downHeld = false;
        // Both tap counters are zeroed on every release.
        tapCount = 0;
        tapTimer = 0;
    }

    /**
     * Places the knob r pixels from (x, y) along angle. For example, center (69, 320), r = 70 and
     * angle -pi/2 put the knob at (69, 250), the top of the pad rim.
     */
    public static void setKnobPosition(float x,float y, float r,double angle)
    {
        knobX = (float)(r*Math.cos(angle))+x;
        knobY = (float)(r*Math.sin(angle))+y;
    }

    public static void onPress(int x, int y)
    {
        // While pressTimer is positive, presses are dropped before any flag is checked.
        if(GameView.pressTimer>0)
            return;

        if(GameView.splashPending)
        {
            // A tap anywhere on the 640x384 screen clears the splash. contains uses strict bounds,
            // so x must be 1..639 and y 1..383.
            if(contains(x,y,0,0,640,384))
            {
                // The sound chosen on leaving the splash depends on scene mode 5 and then stage
                // 701, with sound 2 for every other case.
                if(GameView.sceneMode==5)
                    GameView.uiController.playSound(1);
                else
                    if(GameView.stageId==701)
                        GameView.uiController.playSound(14);
                    else
                        GameView.uiController.playSound(2);

                GameView.splashPending = false;
            }
        }
        else
            if(GameView.suspended)
            {
                // After an app pause, a tap on the pause text continues the game where it was.
                if(contains(x,y,0,0,640,384))
                    GameView.suspended = false;
            }
        else
            if(GameView.uiController.messageActive)
            {
                // A tap closes the message box (and goes on with its dialogue line) as its key does.
                if(contains(x,y,0,0,640,384))
                {
                    // OR-ing keeps any other key bits already set in keysState.
                    GameView.keysState |= 0x20;
                    GameView.touchFlag = 1;
                }
            }
        else
            if(GameView.uiController.dialogActive)
            {
                // dialogAdvance stays true only while the finger is down, because onRelease clears
                // it first.
                if(contains(x,y,0,0,640,384))
                    GameView.dialogAdvance = true;
            }
        else
            if(GameView.sceneMode==4)
            {
                // The story screens' pages (intro, tutorial) go on with a tap.
                if(contains(x,y,0,0,640,384))
                    GameView.textConfirmed = true;
            }
            else
                if(!GameView.inputLocked&&GameView.inMenu)
                    // do nothing
                    ;
                else
                    if(GameView.gateEventPending)
                        ;
                    else
                        if(GameView.stageId==GameData.getLastStage(GameView.stageId)&&GameView.rewardActor != -1&&GameData.gateCleared&&GameView.actors[GameView.rewardActor].flags[3])
                            ;
                        else
                            if(GameView.gateLocked)
                                // a tap takes the locked-gate message away
                                GameView.gateLocked = false;
                            else
                            if(GameView.resultShown)
                            {
                                // The results close with a tap once all their rows are shown.
                                if(GameView.animPhase==5)
                                {
                                    // Taps before animPhase reaches 5 leave the results open. Once
                                    // closed, both result flags drop and the "GameWin" UI is
                                    // removed.
                                    GameView.resultShown = GameView.victoryShown = false;
                                    UiManager.removeUi("GameWin");
                                }
                            }
                        else
                            if(UiManager.hitTest(x,y))
                                ;
                            else
                                if(GameView.popupOpen)
                                {
                                    // Reached only when UiManager.hitTest did not take the press.
                                    // The reward popup closes only once animPhase is at least 5
                                    // and no pendingAction is waiting.
                                    if(contains(x,y,0,0,640,384))
                                        if(!GameView.pendingAction&&GameView.animPhase>=5)
                                        {
                                            GameView.popupOpen = false;
                                            UiManager.removeUi("GateReward");
                                            GameView.rewardShown = GameView.pendingAction = false;
                                            // animPhase goes back to 0 so the next results or
                                            // popup waits for phase 5 again.
                                            GameView.animPhase = 0;

                                            // Disallow
                                            if(GameView.stageId==102||GameView.stageId==309||GameView.stageId==609)
                                                GameView.gateEventPending = true;

                                            // Unlocking happens after the popup flags are cleared.
                                            // For stages 102, 309 and 609 it happens after
                                            // gateEventPending is set, which makes later presses
                                            // and releases ignored while that flag stays set.
                                            GameData.unlockGate(GameData.getGateOf(GameView.stageId));
                                        }
                                }
                                else
                                    if(GameView.menuLocked||GameView.rewardShown)
                                        ;
                                    else
                                        switch(GameView.sceneMode)
                                        {
                                            // The scene switch runs only when no earlier condition
                                            // matched and neither menuLocked nor rewardShown is
                                            // set. Mode 5 goes to the empty onIdlePress, mode 7 to
                                            // the pad areas, and modes 9 and 23 to
                                            // GameView.pressGate.
                                            default:
                                                break;
                                            case 5:
                                                onIdlePress(x,y);
                                                break;
                                            case 7:
                                                onActionPress(x,y);
                                                break;
                                            case 9:
                                            case 23:
                                                GameView.pressGate(x,y);
                                                break;
                                        }
    }

    public static void draw(Graphics graphics)
    {
        // The pad is shown only in scene mode 7 while no menu, menu lock, splash or pause is
        // active.
        if(GameView.sceneMode==7&&!GameView.inMenu&&!GameView.menuLocked&&(!GameView.inMenu||!GameView.subMenuOpen)&&(!GameView.inMenu||!GameView.menuPopupOpen)&&!GameView.splashPending&&!GameView.gamePaused)
        {
            // The pad base image's top-left is center minus radius, (-1, 250).
            ScreenEffects.drawSprite(graphics,UiManager.uiImages[18],centerX-radius,centerY-radius);
            ScreenEffects.drawSprite(graphics,UiManager.uiImages[17],(int)(knobX-knobRadius),(int)(knobY-knobRadius));
            // The pressed image (48) stays shown from the action press until the release clears
            // actionPressed.
            ScreenEffects.drawSprite(graphics,actionPressed?UiManager.uiImages[48]:UiManager.uiImages[47],562,309);
            // false makes drawButtonAreas return at once, so the area outlines are not drawn here.
            drawButtonAreas(graphics,false);
        }
    }

    // outlines the touch areas of the pad
    public static void drawButtonAreas(Graphics graphics, boolean visible)
    {
        // Nothing is drawn unless visible is true.
        if(!visible)
            return;

        // With the defaults halfWidth = 70, halfHeight = 24, left = -1 and top = 250. The left area
        // then starts at (-1,303) with size 58x35.
        int halfWidth = buttonWidth/2;
        int halfHeight = buttonHeight/2;
        int left = centerX-radius;
        int top = centerY-radius;

        // The left move area and the attack-down area each get their own color, and the other six
        // areas share one.
        graphics.setColor(16711680);
        // Up area: x = -1 + 70*3/4 = 51 (integer 210/4 = 52), y = 250 - 70 = 180, size 35x128.
        // These rectangles use the same formulas and order as onActionPress, so they outline
        // exactly its hit areas.
        graphics.drawRect(left+(halfWidth*3/4),top-halfWidth,(buttonWidth/4),((halfWidth*2)-halfHeight/2));
        graphics.setColor(16711680);
        // Down area: (51, 355) with size 35x94, running past the bottom of the 384-pixel screen.
        graphics.drawRect(left+(halfWidth*3/4),top+halfWidth+(halfWidth/2),(buttonWidth/4),(halfWidth+halfHeight));
        graphics.setColor(65280);
        graphics.drawRect(left,top+(halfWidth-(halfWidth/4)),halfWidth-(halfHeight/2),(halfWidth/2));
        graphics.setColor(16711680);
        // Right area: x = -1 + 70 + 12 = 81, y = 303, size 152x35. It overlaps the up area at x
        // 81..86, y 303..308, where up wins because it is tested first.
        graphics.drawRect(left+halfWidth+halfHeight/2,top+(halfWidth-(halfWidth/4)),buttonWidth+halfHeight/2,(halfWidth/2));
        graphics.setColor(16711680);
        // Attack-left area: (-1, 250), 52x52.
        graphics.drawRect(left,top,halfWidth*3/4,halfWidth*3/4);
        graphics.setColor(16711680);
        // Attack-right area: x = -1 + 210/2 = 104, y = 180, size 122x105.
        graphics.drawRect(left+((halfWidth*3)/2),top-halfWidth,(halfWidth*3/4)+halfWidth,(halfWidth/2)+halfWidth);
        graphics.setColor(16711680);
        // Attack-up area: (93, 355), 52x52.
        graphics.drawRect(left+(halfWidth+halfHeight),top+halfWidth+(halfWidth/2),halfWidth*3/4,halfWidth*3/4);
        graphics.setColor(16776960);
        // Attack-down area: (-1, 337), 52x52. Its top rows meet the left move area, which is
        // tested first.
        graphics.drawRect(left,top+halfWidth+(halfWidth/4),halfWidth*3/4,halfWidth*3/4);
    }

    public static boolean contains(int x, int y, int left, int top, int width, int height)
    {
        // Strict bounds: a point on the left or top edge, or exactly at left + width or top +
        // height, is outside. For example, contains(0, 5, 0, 0, 640, 384) is false.
        return x > left && y > top && x < left + width && y < top + height;
    }

    /**
     * Handles ACTION_DOWN, ACTION_UP and ACTION_MOVE. Any other action returns true with no change.
     */
    public static boolean onTouch(MotionEvent event)
    {
        // Actions other than DOWN, MOVE and UP change nothing and return true.
        if(event.getAction()!=MotionEvent.ACTION_DOWN&&event.getAction()!=MotionEvent.ACTION_MOVE)
        {
            if(event.getAction()==MotionEvent.ACTION_UP)
            {
                // Lifting the finger recenters the knob but sets no direction flags. Those are
                // cleared by onRelease.
                knobX = centerX;
                knobY = centerY;
            }
        }
        else
        {
            // The cast applies to getX before the multiply, so the fraction is dropped first. For
            // example, getX 400.7 on a 1280-wide screen gives 400 * 640 / 1280 = 200.
            int x = (int)event.getX()*640/android.game.view.GameView.screenWidth;
            int y = (int)event.getY()*384/android.game.view.GameView.screenHeight;

            // A touch 210 pixels or more from the pad center leaves the knob where it was and
            // returns false.
            if(Math.sqrt(Math.pow(centerX-x,2)+Math.pow(centerY-y,2))>=radius*3)
                return false;

            // clamp the knob to the edge of the pad
            if(Math.sqrt(Math.pow(centerX-x,2)+Math.pow(centerY-y,2))>=radius)
            {
                // From radius up to 3 * radius, the knob is set on the rim in the touch's
                // direction, and false is returned.
                double angle = angleBetween(centerX,centerY,x,y);
                setKnobPosition(centerX,centerY,radius,angle);
                return false;
            }

            // Inside the pad the knob follows the finger exactly and true is returned.
            knobX = x;
            knobY = y;
        }
        return true;
    }

    public static void onRelease(int x, int y)
    {
        // While pressTimer is positive, a release changes nothing, not even the held flags or
        // dialogAdvance.
        if(GameView.pressTimer>0)
            return;

        // Runs before any lock check, so even a locked or in-menu release ends dialogue advancing
        // and clears the area flags.
        GameView.dialogAdvance = false;
        reset();

        // Inside a menu without inputLocked, a release only does the clearing above.
        if(!GameView.inputLocked&&GameView.inMenu)
            ;
        else
            if(!GameView.inputLocked)
            {
                if(GameView.gateEventPending)
                    ;
                else
                    if(GameView.stageId==GameData.getLastStage(GameView.stageId)&&GameView.rewardActor != -1&&GameData.gateCleared&&GameView.actors[GameView.rewardActor].flags[3])
                    {
                        // A walk still stops: the reward actor (behavior 25) waits for state 0.
                        if(GameView.actors[GameView.activeActor].state<6)
                            GameView.actors[GameView.activeActor].changeState(0,true);
                    }
                    else
                    {
                        // Release handling beyond this point runs only when inputLocked is false.
                        UiManager.releaseHitTest(x,y);

                        // With the purchase flow active and selectedId 0, the mode 7 handling is
                        // skipped and actionPressed is also left set until a later release.
                        if(!GameView.purchaseFlow.active||PurchaseFlow.selectedId!=0)
                        {
                            switch(GameView.sceneMode)
                            {
                                default:
                                    break;
                                case 7:
                                    // Only the active actor's current state decides what a mode 7
                                    // release does. States 32 and 35 are left alone.
                                    switch(GameView.actors[GameView.activeActor].state)
                                    {
                                        default:
                                            // In mode 7 a release resets the selected actor unless
                                            // its state is 0, 32 or 35, or the action button is pressed.
                                            if(GameView.actors[GameView.activeActor].state!=0)
                                                if(!actionPressed)
                                                {
                                                    // With HP at 0 or below, the release starts state 21
                                                    // instead of stopping a walk. Otherwise only states
                                                    // below 6 are sent back to state 0.
                                                    if(GameData.getHp(GameData.currentHero)<=0)
                                                    {
                                                        // deathStarted keeps this from repeating, so a
                                                        // hero without HP switches to state 21 only once.
                                                        if(GameView.actors[GameView.activeActor].state != 21&&!deathStarted)
                                                        {
                                                            // The state is not changed when it is already 21.
                                                            GameView.actors[GameView.activeActor].changeState(21,true);
                                                            deathStarted = true;
                                                        }
                                                    }
                                                    else
                                                        if(GameView.actors[GameView.activeActor].state < 6)
                                                            GameView.actors[GameView.activeActor].changeState(0,true);
                                                }
                                            break;
                                        case 35:
                                        case 32:
                                            break;
                                    }
                                    break;
                            }

                            // An action press lasts for one release only.
                            if(actionPressed)
                                actionPressed = false;
                        }
                    }
            }
    }

    public static void onDirectionPress(int x, int y)
    {
        // Same press-timer gate as onPress. The checks that follow drop the press in a menu, under
        // inputLocked, menuLocked or rewardShown, or while the cleared last-stage reward actor is
        // active.
        if(GameView.pressTimer>0)
            return;

        if(!GameView.inputLocked&&GameView.inMenu)
            ;
        else
            if(GameView.inputLocked)
                ;
            else
                if(GameView.menuLocked)
                    ;
                else
                    if(GameView.rewardShown) ;
                    else
                        if(GameView.stageId==GameData.getLastStage(GameView.stageId)&&GameView.rewardActor != -1&&GameData.gateCleared&&GameView.actors[GameView.rewardActor].flags[3])
                            ;
                        else
                        {
                            // Same area formulas as onActionPress and drawButtonAreas, from a
                            // different origin.
                            int halfWidth = buttonWidth/2;
                            int halfHeight = buttonHeight/2;
                            // This origin sits at the margins (left = 20, top = 224), not at the pad
                            // center that onActionPress uses. The same formulas therefore cover
                            // different screen areas.
                            int left = marginX;
                            // top = 384 - 20 - 140 = 224, so the left move area here is (20, 277)
                            // 58x35 and attack left is (20, 224) 52x52.
                            int top = (384-marginY)-buttonWidth;

                            switch(GameView.sceneMode)
                            {
                                default:
                                    break;
                                // Areas act only in scene mode 7. In mode 7 nothing happens during
                                // dialogue, with no HP, or in state 24, which is the action state
                                // started by onActionPress.
                                case 7:
                                    // do nothing while a dialogue runs
                                    if(GameView.uiController.dialogActive)
                                        return;

                                    if(GameData.getHp(GameData.currentHero)<=0)
                                        return;

                                    if(GameView.actors[GameView.activeActor].state==24)
                                        return;

                                    // Areas are tested in a fixed order and only the first match
                                    // acts, so overlapping pixels belong to the earlier area.
                                    if(contains(x,y,left,top+(halfWidth-(halfWidth/4)),halfWidth-(halfHeight/2),(halfWidth/2)))
                                    {
                                        //left
                                        if(GameView.actors[GameView.activeActor].state != 1)
                                        {
                                            GameView.actors[GameView.activeActor].setFacing(true);
                                            GameView.actors[GameView.activeActor].changeState(1,true);
                                        }
                                        else
                                        {
                                            // While already in state 1, the left area restarts the
                                            // walk only when flags[0] is false. The right area
                                            // does the same only when flags[0] is true.
                                            if(!GameView.actors[GameView.activeActor].flags[0])
                                            {
                                                GameView.actors[GameView.activeActor].setFacing(true);
                                                GameView.actors[GameView.activeActor].changeState(1,true);
                                            }
                                        }
                                    }
                                    else
                                        if(contains(x,y,left+halfWidth+halfHeight/2,top+(halfWidth-(halfWidth/4)),buttonWidth+halfHeight/2,(halfWidth/2)))
                                        {
                                            //right
                                            if(GameView.actors[GameView.activeActor].state != 1)
                                            {
                                                GameView.actors[GameView.activeActor].setFacing(false);
                                                GameView.actors[GameView.activeActor].changeState(1,true);
                                            }
                                            else
                                            {
                                                if(GameView.actors[GameView.activeActor].flags[0])
                                                {
                                                    GameView.actors[GameView.activeActor].setFacing(false);
                                                    GameView.actors[GameView.activeActor].changeState(1,true);
                                                }
                                            }
                                        }
                                        else
                                            if(contains(x,y,left+(halfWidth*3/4),top-halfWidth,(buttonWidth/4),((halfWidth*2)-halfHeight/2)))
                                            {
                                                // up
                                                if(GameView.actors[GameView.activeActor].state != 2)
                                                    GameView.actors[GameView.activeActor].changeState(2,true);
                                            }
                                            else
                                                if(contains(x,y,left+(halfWidth*3/4),top+halfWidth+(halfWidth/2),(buttonWidth/4),(halfWidth+halfHeight)))
                                                {
                                                    // down
                                                    if(GameView.actors[GameView.activeActor].state != 3)
                                                        GameView.actors[GameView.activeActor].changeState(3,true);
                                                }
                                                else
                                                    if(contains(x,y,left+((halfWidth*3)/2),top-halfWidth,(halfWidth*3/4)+halfWidth,(halfWidth/2)+halfWidth))
                                                    {
                                                        // attack right
                                                        if(rightHeld)
                                                        {
                                                            // With the finger still in this area, only facing is
                                                            // set again and the attack is not restarted.
                                                            GameView.actors[GameView.activeActor].setFacing(false);
                                                            return;
                                                        }

                                                        // If the actor is already in state 4, this area
                                                        // neither changes facing nor restarts the state.
                                                        if(GameView.actors[GameView.activeActor].state != 4)
                                                        {
                                                            GameView.actors[GameView.activeActor].setFacing(false);
                                                            GameView.actors[GameView.activeActor].changeState(4,true);
                                                        }

                                                        // The held flags persist until reset runs on
                                                        // release, or until another attack area clears them.
                                                        rightHeld = true;
                                                        upHeld = downHeld = leftHeld = false;
                                                    }
                                                    else
                                                        if(contains(x,y,left+(halfWidth+halfHeight),top+halfWidth+(halfWidth/2),halfWidth*3/4,halfWidth*3/4))
                                                        {
                                                            // attack up
                                                            if(upHeld)
                                                            {
                                                                GameView.actors[GameView.activeActor].setFacing(false);
                                                                return;
                                                            }

                                                            if(GameView.actors[GameView.activeActor].state != 5)
                                                            {
                                                                GameView.actors[GameView.activeActor].setFacing(false);
                                                                GameView.actors[GameView.activeActor].changeState(5,true);
                                                            }

                                                            rightHeld = downHeld = leftHeld = false;
                                                            upHeld = true;
                                                        }
                                                        else
                                                            if(contains(x,y,left,top,halfWidth*3/4,halfWidth*3/4))
                                                            {
                                                                // attack left
                                                                if(leftHeld)
                                                                {
                                                                    GameView.actors[GameView.activeActor].setFacing(true);
                                                                    return;
                                                                }

                                                                // Unlike attack right, attack left also restarts
                                                                // state 4 when it is already running, as long as
                                                                // flags[0] is false.
                                                                if(GameView.actors[GameView.activeActor].state != 4)
                                                                {
                                                                    GameView.actors[GameView.activeActor].setFacing(true);
                                                                    GameView.actors[GameView.activeActor].changeState(4,true);
                                                                }
                                                                else
                                                                    if(!GameView.actors[GameView.activeActor].flags[0])
                                                                    {
                                                                        GameView.actors[GameView.activeActor].setFacing(true);
                                                                        GameView.actors[GameView.activeActor].changeState(4,true);
                                                                    }
                                                                leftHeld = true;
                                                                upHeld = downHeld = rightHeld = false;
                                                            }
                                                            else
                                                                if(contains(x,y,left,top+halfWidth+(halfWidth/4),halfWidth*3/4,halfWidth*3/4))
                                                                {
                                                                    // attack down
                                                                    if(downHeld)
                                                                    {
                                                                        // As with the other attack areas, a finger held in
                                                                        // the down area only keeps facing.
                                                                        GameView.actors[GameView.activeActor].setFacing(true);
                                                                        return;
                                                                    }

                                                                    if(GameView.actors[GameView.activeActor].state != 5)
                                                                    {
                                                                        GameView.actors[GameView.activeActor].setFacing(true);
                                                                        GameView.actors[GameView.activeActor].changeState(5,true);
                                                                    }
                                                                    else
                                                                        if(!GameView.actors[GameView.activeActor].flags[0])
                                                                        {
                                                                            GameView.actors[GameView.activeActor].setFacing(true);
                                                                            GameView.actors[GameView.activeActor].changeState(5,true);
                                                                        }
                                                                    // Entering attack down clears the other three held
                                                                    // flags, so moving back to one of them attacks
                                                                    // again.
                                                                    downHeld = true;
                                                                    upHeld = leftHeld = rightHeld = false;
                                                                }
                                    break;
                            }
                        }
    }

    /**
     * A press in scene mode 5 that gets through onPress's checks ends here and changes nothing.
     */
    public static void onIdlePress(int x, int y)
    {
    }

    /**
     * Called from onPress in scene mode 7. It records which pad area was touched, or handles the
     * action button, for the center-based layout that draw outlines.
     */
    public static void onActionPress(int x, int y)
    {
        // do nothing while a dialogue runs

        if(GameView.uiController.dialogActive)
            return;

        // The same three checks as onDirectionPress: dialogue, no HP, or state 24 already running.
        if(GameData.getHp(GameData.currentHero)<=0)
            return;

        if(GameView.actors[GameView.activeActor].state==24)
            return;


        // Origin is center minus radius, (-1, 250), so these areas match the rectangles from
        // drawButtonAreas exactly.
        int halfWidth = buttonWidth/2;
        int halfHeight = buttonHeight/2;
        int left = centerX-radius;
        int top = centerY-radius;

        // First match wins. Each hit only sets its directionStates entry, which stays set until
        // reset on release.
        if(contains(x,y,left,top+(halfWidth-(halfWidth/4)),halfWidth-(halfHeight/2),(halfWidth/2)))
            // left
            directionStates[2] = true;
        else
            if(contains(x,y,left+halfWidth+halfHeight/2,top+(halfWidth-(halfWidth/4)),buttonWidth+halfHeight/2,(halfWidth/2)))
                // right
                directionStates[3] = true;
            else
                if(contains(x,y,left+(halfWidth*3/4),top-halfWidth,(buttonWidth/4),((halfWidth*2)-halfHeight/2)))
                    // up
                    directionStates[0] = true;
                else
                    if(contains(x,y,left+(halfWidth*3/4),top+halfWidth+(halfWidth/2),(buttonWidth/4),(halfWidth+halfHeight)))
                        // down
                        directionStates[1] = true;
                    else
                        if(contains(x,y,left+((halfWidth*3)/2),top-halfWidth,(halfWidth*3/4)+halfWidth,(halfWidth/2)+halfWidth))
                            // attack right
                            directionStates[5] = true;
                        else
                            if(contains(x,y,left+(halfWidth+halfHeight),top+halfWidth+(halfWidth/2),halfWidth*3/4,halfWidth*3/4))
                                // attack up
                                directionStates[6] = true;
                            else
                                if(contains(x,y,left,top,halfWidth*3/4,halfWidth*3/4))
                                    // attack left
                                    directionStates[4] = true;
                                else
                                    if(contains(x,y,left,top+halfWidth+(halfWidth/4),halfWidth*3/4,halfWidth*3/4))
                                        // attack down
                                        directionStates[7] = true;
                                    else
                                        if(contains(x,y,562,384-75,actionSize,actionSize))
                                        {
                                            // A worn-out weapon locks the menu and opens a layout
                                            // instead of toggling. Only an owned durability purchase
                                            // (item 4) opens the weapon layout and sets weaponReady.
                                            if(GameData.isWeaponWorn())
                                            {
                                                // menuLocked makes later onPress calls in this scene
                                                // stop before the mode switch, and makes
                                                // onDirectionPress ignore presses.
                                                GameView.menuLocked = true;
                                                // Item 4 owned opens "WeaponNaiJiu" and sets
                                                // weaponReady. Otherwise "BuyNaiJiu" is opened.
                                                if(PurchaseFlow.isPurchased(4))
                                                {
                                                    UiManager.ensureUiLoaded("WeaponNaiJiu");
                                                    GameView.weaponReady = true;
                                                }
                                                else
                                                    UiManager.ensureUiLoaded("BuyNaiJiu");
                                                // Returning here leaves actionPressed false and the
                                                // actor's state unchanged.
                                                return;
                                            }

                                            // switchReady is raised only when a switch is marked.
                                            if(GameData.switchMarker != -1)
                                                GameData.switchReady = true;

                                            // Shows the pressed button image and makes the next
                                            // mode 7 release skip resetting the actor's state.
                                            actionPressed = true;

                                            // Only states below 7 switch to state 24. Once in 24,
                                            // further action and direction presses return early.
                                            if(GameView.actors[GameView.activeActor].state<7)
                                            {
                                                GameView.actors[GameView.activeActor].changeState(24,true);
                                            }
                                        }
    }
}

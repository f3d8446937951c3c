package game;

import app.effects.TileMap;

/**
 * Scripted actor whose behaviour is chosen by its type in update(). Each sequence is a chain of
 * numbered states. Most steps advance on one confirm press, and a sequence ends through
 * updateTrigger2.
 */
public class TaskFlow extends Actor {

    boolean actionFlagM;

    boolean actionFlagN;

    boolean actionFlagO;

    boolean actionFlagP;

    /**
     * This flag is static, so every instance shares it, and init sets it to true each time an
     * instance is created.
     */
    static boolean confirmPending;

    boolean menuActive;

    boolean menuFlag;

    boolean hasSlotA;

    boolean hasSlotB;

    boolean hasSlotC;

    boolean hasSlotD;

    boolean controlsEnabled;

    boolean pendingInput = false;

    long startTime = 0L;

    long lastTime = 0L;

    /**
     * Used by type 41. States 0 to 3 are idle, and states 4 to 7 mean key A to D is held.
     */
    private void advanceFrame() {
        // While input is locked, a held state (4 to 7) drops to its idle twin, so 6 becomes 2.
        // blockedFlag makes this happen only once per lock instead of on every tick.
        if (GameState.inputLocked) {
            if (!this.blockedFlag) {
                setState(this.state % 4, true);
                this.blockedFlag = true;
                return;
            }
            return;
        }
        this.blockedFlag = false;
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
                resetIdle();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                isBlocked();
                return;
            default:
                return;
        }
    }

    /**
     * Keys are tested in the order A, B, C, D, so only the first held key counts.
     */
    private void resetIdle() {
        if (GameState.isKeyA(false)) {
            setState(4, true);
        } else if (GameState.isKeyB(false)) {
            setState(5, true);
        } else if (GameState.isKeyC(false)) {
            setState(6, true);
        } else if (GameState.isKeyD(false)) {
            setState(7, true);
        }
    }

    // Drops back to the idle state once the held key is released
    private void isBlocked() {
        if ((this.state == 4 && !GameState.isKeyA(false)) || ((this.state == 5 && !GameState.isKeyB(false)) || ((this.state == 6 && !GameState.isKeyC(false)) || (this.state == 7 && !GameState.isKeyD(false))))) {
            setState(this.state - 4, true);
        }
    }

    /**
     * Shared handler for states the type-specific switches do not cover. It returns false when
     * input is locked or the state has no case here (6, 18, 19, and anything above 22).
     */
    private boolean updateStateA() {
        boolean updated = true;
        if (GameState.inputLocked) {
            updated = false;
        } else {
            // waitTicks counts down to zero and stays there.
            if (ArrayUtil.waitTicks > 0) {
                ArrayUtil.waitTicks--;
            }
            switch (this.state) {
                case 0:
                    updateStateB2();
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                case 5:
                    if ((checkVertical(this.velY < 0) || isOnGround()) && this.state != 1) {
                        setFacing(this.flags[0]);
                        playEvent(this.type, 1);
                        break;
                    }
                    break;
                case 7:
                    updateStateI();
                    break;
                case 8:
                    updateStateH();
                    break;
                case 9:
                    updateStateF();
                    break;
                case 10:
                    updateStateG();
                    break;
                case 11:
                    updateStateE();
                    break;
                case 12:
                    updateStateD();
                    break;
                case 13:
                    updateStateC();
                    break;
                case 14:
                    updateSelect();
                    break;
                case 15:
                    updateTrigger();
                    break;
                case 16:
                    updateStateD2();
                    break;
                case 17:
                    updateStateB3();
                    break;
                case 20:
                    updateWander();
                    break;
                case 21:
                    updateAttackAi();
                    break;
                case 22:
                    updateAttackAi2();
                    break;
                default:
                    updated = false;
                    break;
            }
        }
        return updated;
    }

    private void updateStateB3() {
        if (isHit() || checkSide(this.velX < 0)) {
            setState(10, true);
            GameState.view.setScreen(6, 8);
        }
    }

    private void updateStateC() {
        if (cancelPressed()) {
            setState(14, true);
        }
    }

    private void updateStateD2() {
        if (confirmPressed()) {
            setState(14, true);
        }
    }

    private void updateStateE() {
        if (confirmPressed()) {
            setState(10, true);
        }
    }

    private void updateStateF() {
        if (confirmPressed()) {
            setState(8, true);
        }
    }

    private void updateStateH() {
        if (confirmPressed()) {
            setState(10, true);
        }
    }

    private void updateStateD() {
        if (cancelPressed()) {
            setState(13, true);
            GameState.view.setScreen(6, 8);
        }
    }

    private void updateAttackAi() {
        if (confirmPressed()) {
            setState(22, true);
        }
    }

    /**
     * State 22. If confirmPending is already set, a confirm leaves the stage. Otherwise the
     * confirm arms confirmPending and moves to state 15 with menu 2, or goes to the main screen
     * when the unit count is zero.
     */
    private void updateAttackAi2() {
        if (confirmPressed()) {
            if (confirmPending) {
                GameState.stage.select(0);
                GameState.requestExit = true;
                confirmPending = false;
                return;
            }
            confirmPending = true;
            if (ArrayUtil.count(this.unitId) > 0) {
                setState(15, true);
                GameState.view.openMenu(2);
                return;
            }
            GameState.goMain();
        }
    }

    /**
     * State 14. With units left, a confirm goes to state 15. With none, it forces a purchase in
     * state 21 and opens menu 4, and it arms confirmPending so that the later confirm in state 22
     * exits.
     */
    private void updateSelect() {
        if (confirmPressed()) {
            if (ArrayUtil.count(this.unitId) > 0) {
                setState(15, true);
                return;
            }
            confirmPending = true;
            GameState.forceBuy = true;
            setState(21, true);
            GameState.view.openMenu(4);
        }
    }

    private void updateStateG() {
        if (cancelPressed()) {
            setState(14, true);
        }
    }

    /**
     * State 7. A confirm ends the sequence when units remain, or forces a purchase in state 21
     * when none do.
     */
    private void updateStateI() {
        int amount = ArrayUtil.count(this.unitId);
        if (confirmPressed()) {
            if (amount > 0) {
                updateTrigger2();
            } else if (this.state != 21) {
                GameState.forceBuy = true;
                setState(21, true);
            }
        }
    }

    private void updateTrigger() {
        if (confirmPressed()) {
            updateTrigger2();
        }
    }

    /**
     * Common end of every sequence: back to state 0, shared ArrayUtil data cleared, action stopped
     * and animation reset.
     */
    private void updateTrigger2() {
        setState(0, true);
        ArrayUtil.clearAll();
        this.actionActive = false;
        setAnimIndex(0);
    }

    /**
     * State 0. Each touch direction picks a state and turns the active actor, not this one. Only
     * the first pressed direction in the order below counts.
     */
    private void updateStateB2() {
        updateStateB(1, true);
        if (TouchPad.directionStates[0]) {
            setState(2, true);
        } else if (TouchPad.directionStates[1]) {
            setState(3, true);
        } else if (TouchPad.directionStates[2]) {
            GameState.actors[GameState.activeIndex].setFacing(true);
            setState(1, true);
        } else if (TouchPad.directionStates[3]) {
            GameState.actors[GameState.activeIndex].setFacing(false);
            setState(1, true);
        } else if (TouchPad.directionStates[4]) {
            GameState.actors[GameState.activeIndex].setFacing(true);
            setState(4, true);
        } else if (TouchPad.directionStates[5]) {
            GameState.actors[GameState.activeIndex].setFacing(false);
            setState(4, true);
        } else if (TouchPad.directionStates[6]) {
            GameState.actors[GameState.activeIndex].setFacing(false);
            setState(5, true);
        } else if (TouchPad.directionStates[7]) {
            GameState.actors[GameState.activeIndex].setFacing(true);
            setState(5, true);
        }
        // Checked after the directions, so this input overrides any state chosen above.
        if (GameState.checkInput(false)) {
            setState(24, true);
            this.pendingInput = false;
        }
    }

    /**
     * Returns true only when one of the two actions started, so updateGroup does its own handling
     * only when this returns false.
     */
    private boolean updateFollow() {
        boolean handled = true;
        if (this.hasSlotB && GameState.isFireAction(true)) {
            setState(35, true);
        } else if (this.hasSlotC && GameState.isCancelAction(true)) {
            // The position is saved before switching to state 32.
            ArrayUtil.savedX = this.posX;
            ArrayUtil.savedY = this.posY;
            ArrayUtil.savedZ = this.velZ;
            setState(32, true);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * State 20 acts like state 0 until a confirm ends the sequence.
     */
    private void updateWander() {
        setAnimIndex(0);
        if (confirmPressed()) {
            updateTrigger2();
        } else {
            updateStateB2();
        }
    }

    // Raises the fade values, holds them for a while, then lowers them back to the reset value
    private void animateFade(int xStep, int upTarget, int downStep, int resetValue, int holdTicks) {
        // counter1 is the phase (0 rising, 1 holding, 2 falling) and counter2 counts hold ticks.
        // With (2, 14, 1, 10, 7) starting at 10, the values rise through 12 to 14 in two ticks,
        // hold for seven ticks, then fall by 1 per tick back to 10. Nothing changes while
        // transitionActive is false.
        if (GameState.transitionActive) {
            switch (this.counter1) {
                case 0:
                    GameState.fadeX += xStep;
                    GameState.fadeY += xStep;
                    // Only fadeX is tested; fadeY takes the same steps alongside it.
                    if (GameState.fadeX >= upTarget) {
                        this.counter1 = 1;
                        return;
                    }
                    return;
                case 1:
                    this.counter2++;
                    if (this.counter2 >= holdTicks) {
                        this.counter1 = 2;
                        return;
                    }
                    return;
                case 2:
                    GameState.fadeX -= downStep;
                    GameState.fadeY -= downStep;
                    // Both values snap to resetValue in case a step went past it, and the phase
                    // resets for the next fade.
                    if (GameState.fadeX <= resetValue) {
                        this.counter2 = 0;
                        GameState.fadeX = resetValue;
                        GameState.fadeY = resetValue;
                        GameState.transitionActive = false;
                        this.counter1 = 0;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A cancel press arms pendingInput. On confirm, the step advances to nextState only if
     * pendingInput and triggered are both set. Otherwise the sequence ends when fallbackState is
     * -1, or jumps to fallbackState. Returns whether confirm was pressed.
     */
    private boolean waitForEvent(int nextState, boolean consumeInput, int fallbackState) {
        boolean handled = true;
        if (TouchPad.pressedCancel) {
            this.pendingInput = true;
        }
        if (confirmPressed()) {
            if (!this.pendingInput || !this.triggered) {
                if (fallbackState == -1) {
                    updateTrigger2();
                } else {
                    setState(fallbackState, true);
                }
            } else {
                GameState.view.setFlag(ArrayUtil.getCount(this.unitId) > ArrayUtil.getMax(this.unitId));
                ArrayUtil.applyMode(ArrayUtil.sceneMode);
                setState(nextState, true);
            }
            // Both flags are cleared after any confirm, so each step must be armed again.
            this.pendingInput = false;
            this.triggered = false;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Shared by types 0, 35 and 36, which differ only in the sceneMode set in update(). The slot
     * flags are refreshed from startLoading on every tick.
     */
    private void updateDoor() {
        this.menuActive = true;
        this.menuFlag = false;
        this.hasSlotA = !GameState.view.startLoading();
        this.hasSlotB = !GameState.view.startLoading();
        this.hasSlotC = !GameState.view.startLoading();
        this.hasSlotD = !GameState.view.startLoading();
        this.controlsEnabled = true;
        if (ArrayUtil.useTutorial && ArrayUtil.itemCount(ArrayUtil.inventory, 10) == 1) {
            ArrayUtil.setCount(this.unitId, 1);
        }
        int[] state = {15, 16, 17, 21};
        // One-shot: the tab reset runs once and then the flag is cleared.
        if (GameState.resetTabs) {
            UiElement.reset();
            GameState.resetTabs = false;
            UiElement.index = 0;
        }
        switch (this.state) {
            case 24:
                if (checkStep(2)) {
                    GameState.view.openMenu(17);
                }
                waitForEvent(25, false, -1);
                return;
            case 25:
                if (checkStep(2)) {
                    GameState.view.openMenu(16);
                }
                waitForEvent(26, false, -1);
                return;
            case 26:
                if (checkStep(3)) {
                    GameState.view.openMenu(15);
                }
                waitForEvent(27, false, -1);
                return;
            case 27:
                // This runs before the menu checks, so a menu below can still open on the tick the
                // state has moved on.
                waitForEvent(28, false, -1);
                if (checkStep(9)) {
                    GameState.view.openMenu(21);
                    return;
                }
                if (checkStep(7)) {
                    GameState.view.openMenu(21);
                    return;
                }
                if (checkStep(5)) {
                    GameState.view.openMenu(21);
                    return;
                } else if (checkStep(3)) {
                    GameState.view.openMenu(21);
                    return;
                } else {
                    return;
                }
            case 28:
                updateGroup();
                return;
            case 29:
                if (confirmPressed()) {
                    // The effect is placed 280 to one side, with the sign chosen by flags[0].
                    drawEffect(1, 0, this.flags[0], !this.flags[0] ? 280 : -280, 0, this.layer);
                    setState(30, true);
                    return;
                }
                return;
            case 30:
                if (confirmPressed()) {
                    setState(31, true);
                    return;
                }
                return;
            case 31:
                if (confirmPressed()) {
                    ArrayUtil.resetFlags();
                    GameState.cleared[0] = false;
                    updateTrigger2();
                    return;
                }
                return;
            case 32:
                GameView2.updateCamera();
                animateFade(2, 14, 1, 10, 7);
                if (!checkAction(9)) {
                    if (checkStep(3)) {
                        GameState.view.openMenu(8);
                        return;
                    } else if (confirmPressed()) {
                        TileMap.disposed = false;
                        GameState.transitionActive = false;
                        drawEffect(2, 0, this.flags[0], !this.flags[0] ? 260 : -260, 0, this.layer + 1);
                        setState(33, true);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 33:
                if (confirmPressed()) {
                    setState(34, true);
                    return;
                }
                return;
            case 34:
                if (confirmPressed()) {
                    GameState.cleared[2] = false;
                    updateTrigger2();
                    return;
                }
                return;
            case 35:
                if (confirmPressed()) {
                    // Starts an acceleration; state 36 stops it once velZ gets far enough.
                    this.accelY = -20;
                    this.accelZ = -10;
                    setState(36, true);
                    return;
                }
                return;
            case 36:
                // -51200 is -200 << 8.
                if (this.velZ <= -51200) {
                    this.accelY = 0;
                    this.accelZ = 0;
                    setState(37, true);
                    return;
                }
                return;
            case 37:
                if (confirmPressed()) {
                    this.velZ = 0;
                    drawEffect(26, 0, this.flags[0], 0, 0, this.layer);
                    setState(38, true);
                    return;
                }
                return;
            case 38:
                if (checkAction(6)) {
                    GameState.view.openMenu(8);
                    return;
                } else if (confirmPressed()) {
                    setState(39, true);
                    return;
                } else {
                    return;
                }
            case 39:
                if (confirmPressed()) {
                    ArrayUtil.resetFlags();
                    GameState.cleared[1] = false;
                    // Only one pending action runs per confirm, with the second checked before the
                    // first. The sequence ends only when neither is pending.
                    if (GameState.pending[1]) {
                        ArrayUtil.runPendingSecond();
                        GameState.pending[1] = false;
                        return;
                    } else if (GameState.pending[0]) {
                        ArrayUtil.runPendingFirst();
                        GameState.pending[0] = false;
                        return;
                    } else {
                        updateTrigger2();
                        return;
                    }
                } else {
                    return;
                }
            case 40:
                animateFade(2, 14, 1, 10, 7);
                GameView2.updateCamera();
                if (confirmPressed()) {
                    TileMap.disposed = false;
                    GameState.transitionActive = false;
                    GameState.lastChoice = drawEffect(28, 0, this.flags[0], 0, 0, this.layer);
                    setState(41, true);
                    return;
                }
                return;
            case 41:
                if (confirmPressed()) {
                    setState(42, true);
                    return;
                }
                return;
            case 42:
                if (confirmPressed()) {
                    GameState.cleared[3] = false;
                    updateTrigger2();
                    return;
                }
                return;
            // States without a case here go to the shared handler.
            default:
                updateStateA();
                return;
        }
    }

    private void updateChest() {
        if (GameState.isKeyC(false)) {
            setFacing(true);
        }
        if (GameState.isKeyD(false)) {
            setFacing(false);
        }
    }

    /**
     * State 56. Ends the sequence first, then focuses the view on the inventory item found through
     * the calendar view's current selection.
     */
    private void updateItemPickup() {
        if (confirmPressed()) {
            updateTrigger2();
            int m = ArrayUtil.indexOf(ArrayUtil.inventory, GameState.view.currentDayIndex[GameState.view.bounceY[GameState.view.calendar]]);
            GameState.view.setFocus(ArrayUtil.itemAt(ArrayUtil.inventory, m));
        }
    }

    /**
     * Type 2. Does nothing while isInactive() is true; otherwise it sets the slot and action flags
     * again on every tick.
     */
    private void updateMessage() {
        boolean z = false;
        if (!isInactive()) {
            this.menuActive = true;
            this.menuFlag = true;
            this.hasSlotA = !GameState.view.startLoading();
            this.hasSlotB = !GameState.view.startLoading();
            this.hasSlotC = !GameState.view.startLoading();
            if (!GameState.view.startLoading()) {
                z = true;
            }
            this.hasSlotD = z;
            this.controlsEnabled = true;
            this.actionFlagM = true;
            this.actionFlagN = true;
            this.actionFlagO = true;
            this.actionFlagP = true;
            if (ArrayUtil.useTutorial && ArrayUtil.itemCount(ArrayUtil.inventory, 10) == 1) {
                ArrayUtil.setCount(this.unitId, 1);
            }
            switch (this.state) {
                case 24:
                    waitForEvent(25, true, -1);
                    return;
                case 25:
                    waitForEvent(26, true, -1);
                    return;
                case 26:
                    waitForEvent(27, true, -1);
                    return;
                case 27:
                    waitForEvent(28, true, -1);
                    return;
                case 29:
                    if (confirmPressed()) {
                        setState(30, true);
                        return;
                    }
                    return;
                case 30:
                    if (confirmPressed()) {
                        setState(31, true);
                        return;
                    }
                    return;
                case 31:
                    if (confirmPressed()) {
                        updateTrigger2();
                        return;
                    }
                    return;
                // In states 32 to 34, keys C and D keep turning the actor while the message waits
                // for confirm.
                case 32:
                    updateChest();
                    if (confirmPressed()) {
                        setState(33, true);
                        return;
                    }
                    return;
                case 33:
                    updateChest();
                    if (confirmPressed()) {
                        setState(34, true);
                        return;
                    }
                    return;
                case 34:
                    updateChest();
                    if (confirmPressed()) {
                        updateTrigger2();
                        return;
                    }
                    return;
                // States 37 to 39 run in sequence: confirm, then cancel, then confirm to end.
                case 37:
                    updateLinkedC();
                    return;
                case 38:
                    updateLinkedB();
                    return;
                case 39:
                    updateLinkedA();
                    return;
                case 56:
                    updateItemPickup();
                    return;
                default:
                    updateStateA();
                    return;
            }
        }
    }

    private void updateLinkedA() {
        if (confirmPressed()) {
            updateTrigger2();
        }
    }

    private void updateLinkedB() {
        if (cancelPressed()) {
            setState(39, true);
        }
    }

    private void updateLinkedC() {
        if (confirmPressed()) {
            setState(38, true);
        }
    }

    private void updateGroup() {
        if (!updateFollow()) {
            if (checkStep(6)) {
                GameState.view.openMenu(8);
            }
            if (confirmPressed()) {
                updateTrigger2();
            }
        }
    }

    /**
     * Reads ten shorts starting at index: type, state, flag bits, unitId, subId, two attack
     * ranges, x, y, behavior and layer.
     */
    @Override
    void init(short[] data, int index, int no) {
        this.renderer = new EffectManager();
        this.renderer.clearSlots();
        this.myId = no;
        int index2 = index + 1;
        this.type = data[index];
        this.data = GameState.actorData[this.type];
        int index3 = index2 + 1;
        this.state = data[index2];
        int index4 = index3 + 1;
        short val = data[index3];
        // Bits 1, 2, 4 and 8 fill flags[0..3], bit 32 sets attackable and bit 64 sets active; bit
        // 16 is not read. For example, 65 sets flags[0] and active.
        this.flags[0] = (val & 1) != 0;
        this.flags[1] = (val & 2) != 0;
        this.flags[2] = (val & 4) != 0;
        this.flags[3] = (val & 8) != 0;
        this.attackable = (val & 32) != 0;
        this.active = (val & 64) != 0;
        // flags[0] reverses the move direction.
        this.facingSpeed = this.flags[0] ? -this.moveSpeed : this.moveSpeed;
        int index5 = index4 + 1;
        this.unitId = data[index4];
        int index6 = index5 + 1;
        this.subId = data[index5];
        int[] iArr = this.attackRange;
        int index7 = index6 + 1;
        iArr[0] = data[index6];
        int[] iArr2 = this.attackRange;
        int index8 = index7 + 1;
        iArr2[1] = data[index7];
        int index9 = index8 + 1;
        // Positions are stored shifted left by 8, so an x of 100 becomes 25600.
        this.posX = data[index8] << 8;
        int index10 = index9 + 1;
        this.posY = data[index9] << 8;
        this.velZ = 0;
        int index11 = index10 + 1;
        this.behavior = data[index10];
        int index12 = index11 + 1;
        this.layer = data[index11];
        // setState runs only after every field above is filled.
        setState(this.state, true);
        this.shadowY = this.hitBoxOffsets[1];
        this.triggerIndex = -1;
        this.clampToMap = true;
        confirmPending = true;
    }

    @Override
    void update() {
        // Types 0, 35 and 36 share updateDoor and differ only in sceneMode (0, 2 and 1), which is
        // written only when it changes. Types other than these, 2 and 41 do nothing.
        switch (this.type) {
            case 0:
                if (ArrayUtil.sceneMode != 0) {
                    ArrayUtil.sceneMode = 0;
                }
                updateDoor();
                return;
            case 2:
                updateMessage();
                return;
            case 35:
                if (ArrayUtil.sceneMode != 2) {
                    ArrayUtil.sceneMode = 2;
                }
                updateDoor();
                return;
            case 36:
                if (ArrayUtil.sceneMode != 1) {
                    ArrayUtil.sceneMode = 1;
                }
                updateDoor();
                return;
            case 41:
                advanceFrame();
                return;
            default:
                return;
        }
    }
}

package game;

import app.effects.TileMap;

/**
 * Scripted actor whose behaviour is chosen by its type in update(). Each sequence is a chain of
 * numbered states. Most steps advance when the state's animation ends, and a sequence ends through
 * endSequence.
 */
public class TaskFlow extends Actor {

    boolean actionFlagM;

    boolean actionFlagN;

    boolean actionFlagO;

    boolean actionFlagP;

    /**
     * Set while the player is dead (death state 21 started, revive not yet bought); static, so
     * every instance shares it, and init clears it.
     */
    static boolean confirmPending;

    boolean menuActive;

    boolean menuFlag;

    boolean canUseSkill0;

    boolean canUseSkill1;

    boolean canUseSkill2;

    boolean canUseSkill3;

    boolean controlsEnabled;

    boolean pendingInput = false;

    boolean lockHandled;

    boolean actionActive;

    long startTime = 0L;

    long lastTime = 0L;

    /**
     * Used by type 41. States 0 to 3 are idle, and states 4 to 7 mean key A to D is held.
     */
    private void updateKeys() {
        // While input is locked, a held state (4 to 7) drops to its idle twin, so 6 becomes 2.
        // lockHandled makes this happen only once per lock instead of on every tick.
        if (GameView.inputLocked) {
            if (!this.lockHandled) {
                changeState(this.state % 4, true);
                this.lockHandled = true;
                return;
            }
            return;
        }
        this.lockHandled = false;
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
                holdPressedKey();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                releaseHeldKey();
                return;
            default:
                return;
        }
    }

    /**
     * Keys are tested in the order A, B, C, D, so only the first held key counts.
     */
    private void holdPressedKey() {
        if (GameView.isUpKey(false)) {
            changeState(4, true);
        } else if (GameView.isDownKey(false)) {
            changeState(5, true);
        } else if (GameView.isLeftKey(false)) {
            changeState(6, true);
        } else if (GameView.isRightKey(false)) {
            changeState(7, true);
        }
    }

    // Drops back to the idle state once the held key is released
    private void releaseHeldKey() {
        if ((this.state == 4 && !GameView.isUpKey(false)) || ((this.state == 5 && !GameView.isDownKey(false)) || ((this.state == 6 && !GameView.isLeftKey(false)) || (this.state == 7 && !GameView.isRightKey(false))))) {
            changeState(this.state - 4, true);
        }
    }

    /**
     * Shared handler for states the type-specific switches do not cover. It returns false when
     * input is locked or the state has no case here (6, 18, 19, and anything above 22).
     */
    private boolean updateSharedState() {
        boolean updated = true;
        if (GameView.inputLocked) {
            updated = false;
        } else {
            // waitTicks counts down to zero and stays there.
            if (GameData.waitTicks > 0) {
                GameData.waitTicks--;
            }
            switch (this.state) {
                case 0:
                    updateIdle();
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                case 5:
                    if ((isBlockedVertically(this.velY < 0) || atVerticalEdge()) && this.state != 1) {
                        setFacing(this.flags[0]);
                        changeType(this.type, 1);
                        break;
                    }
                    break;
                case 7:
                    updateState7();
                    break;
                case 8:
                    updateState8();
                    break;
                case 9:
                    updateState9();
                    break;
                case 10:
                    updateState10();
                    break;
                case 11:
                    updateState11();
                    break;
                case 12:
                    updateState12();
                    break;
                case 13:
                    updateState13();
                    break;
                case 14:
                    updateState14();
                    break;
                case 15:
                    updateState15();
                    break;
                case 16:
                    updateState16();
                    break;
                case 17:
                    updateState17();
                    break;
                case 20:
                    updateWander();
                    break;
                case 21:
                    updateState21();
                    break;
                case 22:
                    updateState22();
                    break;
                default:
                    updated = false;
                    break;
            }
        }
        return updated;
    }

    private void updateState17() {
        if (atScreenEdgeX() || isBlockedEither(this.velX < 0)) {
            changeState(10, true);
            GameView.uiController.startQuake(6, 8);
        }
    }

    private void updateState13() {
        if (getPosZ() >= 0) {
            changeState(14, true);
        }
    }

    private void updateState16() {
        if (isAnimEnded()) {
            changeState(14, true);
        }
    }

    private void updateState11() {
        if (isAnimEnded()) {
            changeState(10, true);
        }
    }

    private void updateState9() {
        if (isAnimEnded()) {
            changeState(8, true);
        }
    }

    private void updateState8() {
        if (isAnimEnded()) {
            changeState(10, true);
        }
    }

    private void updateState12() {
        if (getPosZ() >= 0) {
            changeState(13, true);
            GameView.uiController.startQuake(6, 8);
        }
    }

    private void updateState21() {
        if (isAnimEnded()) {
            changeState(22, true);
        }
    }

    /**
     * State 22. If confirmPending is already set, the animation end offers the paid revive, and
     * the game waits while the offer is open. Otherwise it arms confirmPending and moves to state
     * 15 with menu 2, or, with no HP, shows the defeat screen, whose control leads to the menu.
     */
    private void updateState22() {
        if (isAnimEnded() && !GameView.defeatShown) {
            if (confirmPending) {
                GameView.purchaseFlow.selectItem(0);
                GameView.requestExit = true;
                confirmPending = false;
                return;
            }
            confirmPending = true;
            if (GameData.getHp(this.unitId) > 0) {
                changeState(15, true);
                GameView.uiController.playSound(2);
                return;
            }
            GameView.defeatShown = true;
            UiManager.ensureUiLoaded("GameLose");
        }
    }

    /**
     * State 14. With HP left, the animation end goes to state 15. With none, it forces a purchase
     * in state 21 and opens menu 4, and it arms confirmPending so that the end of state 22 exits.
     */
    private void updateState14() {
        if (isAnimEnded()) {
            if (GameData.getHp(this.unitId) > 0) {
                changeState(15, true);
                return;
            }
            confirmPending = true;
            GameView.forceBuy = true;
            changeState(21, true);
            GameView.uiController.playSound(4);
        }
    }

    private void updateState10() {
        if (getPosZ() >= 0) {
            changeState(14, true);
        }
    }

    /**
     * State 7. The animation end ends the sequence while HP remains, or forces a purchase in state
     * 21 when none does.
     */
    private void updateState7() {
        int heroHp = GameData.getHp(this.unitId);
        if (isAnimEnded()) {
            if (heroHp > 0) {
                endSequence();
            } else if (this.state != 21) {
                GameView.forceBuy = true;
                changeState(21, true);
            }
        }
    }

    private void updateState15() {
        if (isAnimEnded()) {
            endSequence();
        }
    }

    /**
     * Common end of every sequence: back to state 0, skill attack modes cleared, action stopped
     * and animation reset.
     */
    private void endSequence() {
        changeState(0, true);
        GameData.clearAttackModes();
        this.actionActive = false;
        this.animIndex = 0;
    }

    /**
     * State 0. Each touch direction picks a state and turns the active actor, not this one. Only
     * the first pressed direction in the order below counts.
     */
    private void updateIdle() {
        tryMoveVertical(1, true);
        if (TouchPad.directionStates[0]) {
            changeState(2, true);
        } else if (TouchPad.directionStates[1]) {
            changeState(3, true);
        } else if (TouchPad.directionStates[2]) {
            GameView.actors[GameView.activeActor].setFacing(true);
            changeState(1, true);
        } else if (TouchPad.directionStates[3]) {
            GameView.actors[GameView.activeActor].setFacing(false);
            changeState(1, true);
        } else if (TouchPad.directionStates[4]) {
            GameView.actors[GameView.activeActor].setFacing(true);
            changeState(4, true);
        } else if (TouchPad.directionStates[5]) {
            GameView.actors[GameView.activeActor].setFacing(false);
            changeState(4, true);
        } else if (TouchPad.directionStates[6]) {
            GameView.actors[GameView.activeActor].setFacing(false);
            changeState(5, true);
        } else if (TouchPad.directionStates[7]) {
            GameView.actors[GameView.activeActor].setFacing(true);
            changeState(5, true);
        }
        // Checked after the directions, so a skill or this input overrides any state chosen above.
        if (!startSkill() && GameView.isKey9Pressed(false)) {
            changeState(24, true);
            this.pendingInput = false;
        }
    }

    /**
     * Returns true only when one of the two actions started, so updateState28 does its own
     * handling only when this returns false.
     */
    private boolean startSkill() {
        boolean handled = true;
        // A skill button casts when the MP bar pays for it; its attack mode scales the damage.
        if (this.canUseSkill1 && GameView.isFirePressed(true) && GameData.spendSkillMp()) {
            GameView.attackModes[1] = GameView.skillRunning[1] = true;
            changeState(35, true);
        } else if (this.canUseSkill2 && GameView.isKey7Pressed(true) && GameData.spendSkillMp()) {
            GameView.attackModes[2] = GameView.skillRunning[2] = true;
            // The position is saved before switching to state 32.
            GameData.checkpointX = this.posX;
            GameData.checkpointY = this.posY;
            GameData.checkpointZ = this.posZ;
            changeState(32, true);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * State 20 acts like state 0 until its animation end ends the sequence.
     */
    private void updateWander() {
        this.animIndex = 0;
        if (isAnimEnded()) {
            endSequence();
        } else {
            updateIdle();
        }
    }

    // Raises the zoom (the view scale in tenths), holds it for a while, then lowers it to the reset value
    private void animateZoom(int upStep, int upTarget, int downStep, int resetValue, int holdTicks) {
        // counter1 is the phase (0 rising, 1 holding, 2 falling) and counter2 counts hold ticks.
        // With (2, 14, 1, 10, 7) starting at 10, the values rise through 12 to 14 in two ticks,
        // hold for seven ticks, then fall by 1 per tick back to 10. Nothing changes while
        // viewFlag is false.
        if (GameView.viewFlag) {
            switch (this.counter1) {
                case 0:
                    GameView.viewOffsetX += upStep;
                    GameView.viewOffsetY += upStep;
                    // Only viewOffsetX is tested; viewOffsetY takes the same steps alongside it.
                    if (GameView.viewOffsetX >= upTarget) {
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
                    GameView.viewOffsetX -= downStep;
                    GameView.viewOffsetY -= downStep;
                    // Both values snap to resetValue in case a step went past it, and the phase
                    // resets for the next zoom.
                    if (GameView.viewOffsetX <= resetValue) {
                        this.counter2 = 0;
                        GameView.viewOffsetX = resetValue;
                        GameView.viewOffsetY = resetValue;
                        GameView.viewFlag = false;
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
     * An attack press arms pendingInput. At the animation end, the step advances to nextState
     * only if pendingInput is set and a hit landed (hitConnected). Otherwise the sequence ends when
     * fallbackState is -1, or jumps to fallbackState. Returns whether the animation ended.
     */
    private boolean chainAttack(int nextState, boolean consumeInput, int fallbackState) {
        boolean handled = true;
        if (TouchPad.actionPressed) {
            this.pendingInput = true;
        }
        if (isAnimEnded()) {
            if (!this.pendingInput || !this.hitConnected) {
                if (fallbackState == -1) {
                    endSequence();
                } else {
                    changeState(fallbackState, true);
                }
            } else {
                GameView.uiController.addComboHit(GameData.getMp(this.unitId) >= GameData.getMaxMp(this.unitId));
                GameData.applyMode(GameData.currentWeapon);
                changeState(nextState, true);
            }
            // Both flags are cleared at every animation end, so each step must be armed again.
            this.pendingInput = false;
            this.hitConnected = false;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Shared by types 0, 35 and 36, which differ only in the currentWeapon set in update(). The
     * slot flags are refreshed from isScreenFilled on every tick.
     */
    private void updateHero() {
        this.menuActive = true;
        this.menuFlag = false;
        this.canUseSkill0 = !GameView.uiController.isScreenFilled();
        this.canUseSkill1 = !GameView.uiController.isScreenFilled();
        this.canUseSkill2 = !GameView.uiController.isScreenFilled();
        this.canUseSkill3 = !GameView.uiController.isScreenFilled();
        this.controlsEnabled = true;
        if (GameData.useTutorial && GameData.countOf(10) == 1) {
            GameData.setHp(this.unitId, 1);
        }
        // One-shot: the tab reset runs once and then the flag is cleared.
        if (GameView.resetTabs) {
            TouchPad.reset();
            GameView.resetTabs = false;
            TouchPad.tapCount = 0;
        }
        switch (this.state) {
            case 24:
                if (atFrameStart(2)) {
                    GameView.uiController.playSound(17);
                }
                chainAttack(25, false, -1);
                return;
            case 25:
                if (atFrameStart(2)) {
                    GameView.uiController.playSound(16);
                }
                chainAttack(26, false, -1);
                return;
            case 26:
                if (atFrameStart(3)) {
                    GameView.uiController.playSound(15);
                }
                chainAttack(27, false, -1);
                return;
            case 27:
                // This runs before the menu checks, so a menu below can still open on the tick the
                // state has moved on.
                chainAttack(28, false, -1);
                if (atFrameStart(9)) {
                    GameView.uiController.playSound(21);
                    return;
                }
                if (atFrameStart(7)) {
                    GameView.uiController.playSound(21);
                    return;
                }
                if (atFrameStart(5)) {
                    GameView.uiController.playSound(21);
                    return;
                } else if (atFrameStart(3)) {
                    GameView.uiController.playSound(21);
                    return;
                } else {
                    return;
                }
            case 28:
                updateState28();
                return;
            case 29:
                if (isAnimEnded()) {
                    // The effect is placed 280 to one side, with the sign chosen by flags[0].
                    spawnActor(1, 0, this.flags[0], !this.flags[0] ? 280 : -280, 0, this.layer);
                    changeState(30, true);
                    return;
                }
                return;
            case 30:
                if (isAnimEnded()) {
                    changeState(31, true);
                    return;
                }
                return;
            case 31:
                if (isAnimEnded()) {
                    GameData.clearAttackModes();
                    GameView.skillRunning[0] = false;
                    endSequence();
                    return;
                }
                return;
            case 32:
                GameView2.updateCamera();
                animateZoom(2, 14, 1, 10, 7);
                if (!atFrameEnd(9)) {
                    if (atFrameStart(3)) {
                        GameView.uiController.playSound(8);
                        return;
                    } else if (isAnimEnded()) {
                        TileMap.hidden = false;
                        GameView.viewFlag = false;
                        spawnActor(2, 0, this.flags[0], !this.flags[0] ? 260 : -260, 0, this.layer + 1);
                        changeState(33, true);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 33:
                if (isAnimEnded()) {
                    changeState(34, true);
                    return;
                }
                return;
            case 34:
                if (isAnimEnded()) {
                    GameView.skillRunning[2] = false;
                    endSequence();
                    return;
                }
                return;
            case 35:
                if (isAnimEnded()) {
                    // Starts a rise; state 36 stops it once posZ gets high enough.
                    this.velZ = -20;
                    this.accelZ = -10;
                    changeState(36, true);
                    return;
                }
                return;
            case 36:
                // -51200 is -200 << 8.
                if (this.posZ <= -51200) {
                    this.velZ = 0;
                    this.accelZ = 0;
                    changeState(37, true);
                    return;
                }
                return;
            case 37:
                if (isAnimEnded()) {
                    this.posZ = 0;
                    spawnActor(26, 0, this.flags[0], 0, 0, this.layer);
                    changeState(38, true);
                    return;
                }
                return;
            case 38:
                if (atFrameEnd(6)) {
                    GameView.uiController.playSound(8);
                    return;
                } else if (isAnimEnded()) {
                    changeState(39, true);
                    return;
                } else {
                    return;
                }
            case 39:
                if (isAnimEnded()) {
                    GameData.clearAttackModes();
                    GameView.skillRunning[1] = false;
                    // One pending flag clears per animation end, the second checked before the
                    // first. The sequence ends only when neither is pending.
                    if (GameView.pending[1]) {
                        GameView.pending[1] = false;
                        return;
                    } else if (GameView.pending[0]) {
                        GameView.pending[0] = false;
                        return;
                    } else {
                        endSequence();
                        return;
                    }
                } else {
                    return;
                }
            case 40:
                animateZoom(2, 14, 1, 10, 7);
                GameView2.updateCamera();
                if (isAnimEnded()) {
                    TileMap.hidden = false;
                    GameView.viewFlag = false;
                    GameView.lastChoice = spawnActor(28, 0, this.flags[0], 0, 0, this.layer);
                    changeState(41, true);
                    return;
                }
                return;
            case 41:
                if (isAnimEnded()) {
                    changeState(42, true);
                    return;
                }
                return;
            case 42:
                if (isAnimEnded()) {
                    GameView.skillRunning[3] = false;
                    endSequence();
                    return;
                }
                return;
            // States without a case here go to the shared handler.
            default:
                updateSharedState();
                return;
        }
    }

    private void turnWithKeys() {
        if (GameView.isLeftKey(false)) {
            setFacing(true);
        }
        if (GameView.isRightKey(false)) {
            setFacing(false);
        }
    }

    /**
     * State 56. Ends the sequence first, then offers the item prompt's item again, found in the bag
     * through the prompt's item table.
     */
    private void updateItemPickup() {
        if (isAnimEnded()) {
            endSequence();
            int index = GameData.indexOf(GameData.inventory, GameView.uiController.promptItems[GameView.uiController.promptItemIndex[GameView.uiController.pendingItem]]);
            GameView.uiController.showReward(GameData.getItemAt(GameData.inventory, index), 1);
        }
    }

    /**
     * Type 2. Does nothing while isPaused() is true; otherwise it sets the slot and action flags
     * again on every tick.
     */
    private void updateType2() {
        if (!isPaused()) {
            this.menuActive = true;
            this.menuFlag = true;
            this.canUseSkill0 = !GameView.uiController.isScreenFilled();
            this.canUseSkill1 = !GameView.uiController.isScreenFilled();
            this.canUseSkill2 = !GameView.uiController.isScreenFilled();
            this.canUseSkill3 = !GameView.uiController.isScreenFilled();
            this.controlsEnabled = true;
            this.actionFlagM = true;
            this.actionFlagN = true;
            this.actionFlagO = true;
            this.actionFlagP = true;
            if (GameData.useTutorial && GameData.countOf(10) == 1) {
                GameData.setHp(this.unitId, 1);
            }
            switch (this.state) {
                case 24:
                    chainAttack(25, true, -1);
                    return;
                case 25:
                    chainAttack(26, true, -1);
                    return;
                case 26:
                    chainAttack(27, true, -1);
                    return;
                case 27:
                    chainAttack(28, true, -1);
                    return;
                case 29:
                    if (isAnimEnded()) {
                        changeState(30, true);
                        return;
                    }
                    return;
                case 30:
                    if (isAnimEnded()) {
                        changeState(31, true);
                        return;
                    }
                    return;
                case 31:
                    if (isAnimEnded()) {
                        endSequence();
                        return;
                    }
                    return;
                // In states 32 to 34, keys C and D keep turning the actor until the animation
                // ends.
                case 32:
                    turnWithKeys();
                    if (isAnimEnded()) {
                        changeState(33, true);
                        return;
                    }
                    return;
                case 33:
                    turnWithKeys();
                    if (isAnimEnded()) {
                        changeState(34, true);
                        return;
                    }
                    return;
                case 34:
                    turnWithKeys();
                    if (isAnimEnded()) {
                        endSequence();
                        return;
                    }
                    return;
                // States 37 to 39 run in sequence: animation end, then landing, then animation end.
                case 37:
                    updateState37();
                    return;
                case 38:
                    updateState38();
                    return;
                case 39:
                    updateState39();
                    return;
                case 56:
                    updateItemPickup();
                    return;
                default:
                    updateSharedState();
                    return;
            }
        }
    }

    private void updateState39() {
        if (isAnimEnded()) {
            endSequence();
        }
    }

    private void updateState38() {
        if (getPosZ() >= 0) {
            changeState(39, true);
        }
    }

    private void updateState37() {
        if (isAnimEnded()) {
            changeState(38, true);
        }
    }

    private void updateState28() {
        if (!startSkill()) {
            if (atFrameStart(6)) {
                GameView.uiController.playSound(8);
            }
            if (isAnimEnded()) {
                endSequence();
            }
        }
    }

    /**
     * Reads eleven shorts starting at index: type, state, flag bits, unitId, subId, two attack
     * ranges, x, y, behavior and layer.
     */
    @Override
    void init(short[] data, int index, int id) {
        this.effects = new EffectManager();
        this.effects.clearSlots();
        this.myId = id;
        this.type = data[index];
        this.data = GameView.animations[this.type];
        this.state = data[index + 1];
        short flagBits = data[index + 2];
        // Bits 1, 2, 4 and 8 fill flags[0..3], bit 32 sets isObstacle and bit 64 sets active; bit
        // 16 is not read. For example, 65 sets flags[0] and active.
        this.flags[0] = (flagBits & 1) != 0;
        this.flags[1] = (flagBits & 2) != 0;
        this.flags[2] = (flagBits & 4) != 0;
        this.flags[3] = (flagBits & 8) != 0;
        this.isObstacle = (flagBits & 32) != 0;
        this.active = (flagBits & 64) != 0;
        // flags[0] reverses the move direction.
        this.facingSpeed = this.flags[0] ? -this.moveSpeed : this.moveSpeed;
        this.unitId = data[index + 3];
        this.subId = data[index + 4];
        this.spawnParams[0] = data[index + 5];
        this.spawnParams[1] = data[index + 6];
        // Positions are stored shifted left by 8, so an x of 100 becomes 25600.
        this.posX = data[index + 7] << 8;
        this.posY = data[index + 8] << 8;
        this.posZ = 0;
        this.behavior = data[index + 9];
        this.layer = data[index + 10];
        // changeState runs only after every field above is filled.
        changeState(this.state, true);
        this.stateBoxTop = this.hitBoxOffsets[1];
        this.triggerIndex = -1;
        this.clampToMap = true;
        confirmPending = false;
    }

    @Override
    void update() {
        // Types 0, 35 and 36 share updateHero and differ only in currentWeapon (0, 2 and 1),
        // which is written only when it changes. Types other than these, 2 and 41 do nothing.
        switch (this.type) {
            case 0:
                if (GameData.currentWeapon != 0) {
                    GameData.currentWeapon = 0;
                }
                updateHero();
                return;
            case 2:
                updateType2();
                return;
            case 35:
                if (GameData.currentWeapon != 2) {
                    GameData.currentWeapon = 2;
                }
                updateHero();
                return;
            case 36:
                if (GameData.currentWeapon != 1) {
                    GameData.currentWeapon = 1;
                }
                updateHero();
                return;
            case 41:
                updateKeys();
                return;
            default:
                return;
        }
    }
}

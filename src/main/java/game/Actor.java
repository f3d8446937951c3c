/*
 * Runs every entity in the shared GameView.actors pool, from enemies and shots to effects,
 * pickups, chests, switches, triggers and exits, choosing a routine by type first and then by
 * behavior. update applies the current frame's events, settles any attached script step and
 * dispatches runBehavior. updateMovement steps velocity against TileMap tiles, slopes, map bounds
 * and obstacle actors. draw renders the actor and calls advanceFrame, whose frameHeld, animEnded
 * and hit-stop fields the other two read. Actors claim free slots for what they spawn and retire
 * by clearing flags[3], while tryAttackHit and tryReceiveHit carry combat between this actor and
 * the active player, whose hp lives in GameData.
 */
package game;

import android.RXZS_MM.Demo;
import app.effects.RandomSource;
import app.effects.ScreenEffects;
import app.effects.TileMap;

// Positions and speeds are fixed-point values with 8 fractional bits.
public class Actor {
    /**
     * Each Actor is one slot in the shared GameView.actors pool. flags[3] marks the slot live,
     * and behaviors remove themselves by clearing it, which lets createActor and spawnChild reuse
     * the slot.
     */
    int layer;
    /**
     * Key into GameData's stats (hp, attack, defense, evasion, kill log) for fighters; for the
     * player, GameData.getHp(unitId) is its hp. Other behaviors reuse it: as the x trigger radius
     * for behaviors 5, 16, 19 and 21, the y range for the arena lock, the first drop item for
     * chests and the watched actor index for behavior 33. On a switch plate, 0 disables it.
     */
    int unitId;
    /**
     * Current hit points of this actor. init sets it from GameData.getEnemyMaxHp for the behaviors
     * listed there, and computeDamage lowers it. Every death check uses hp <= 0, so values below 0
     * count as dead.
     */
    int hp;
    /**
     * hp as it was just before the latest computeDamage.
     */
    int lastHp;
    int maxHp;
    /**
     * Second spawn-record value. It is the y trigger radius for behaviors 5, 16, 19 and 21, the
     * arena member count, the state watched by behavior 33, the chest drop count and the exit
     * destination passed to passGate. When above 0, it is also the item removeSelf drops.
     * updateOrbitEffect overwrites it with the orbit index.
     */
    int subId;
    boolean knockedDown;
    /**
     * When set, clampX and clampY keep the hit box inside the GameView map bounds during
     * updateMovement. updateArenaLock sets it on arena members, and reset clears it.
     */
    boolean clampToMap;
    /**
     * The blocked* fields hold the tile attribute the last probe stopped on. They hold -1 when no
     * probe hit this tick and 11 when an obstacle actor blocked. tryMoveHorizontal writes
     * blockedLeft for dir -1 and blockedRight for dir 1. tryMoveVertical writes blockedUp going up
     * and blockedDown going down, and the slope probes also write blockedDown.
     */
    byte blockedUp;
    byte blockedDown;
    byte blockedLeft;
    byte blockedRight;
    /**
     * Sprite index shown, from data.getFrame(state, animIndex). A value of -1 stops update,
     * updateMovement and advanceFrame for this actor and leaves all its boxes empty.
     */
    int frame;
    /**
     * Ticks spent on the current frame. The value 0 marks the frame's first tick, which the
     * one-hit-per-frame tests in tryAttackHit, tryReceiveHit and isHitByAlly rely on. A negative
     * value (from stopAnim(true)) stops advanceFrame until changeState resets it.
     */
    byte frameTimer;
    /**
     * Animation state index into data, which also serves as the AI and reaction state. reset sets
     * -1, and init or changeType put a real state in.
     */
    int state;
    /**
     * Position in the state's frame sequence, 0 to data.counts[state] - 1. atFrameStart and
     * atFrameEnd count backward from the end of this sequence.
     */
    int animIndex;
    /**
     * When set, running past the last frame keeps the last frame instead of wrapping to 0.
     * stopAnim(false) sets it and changeState clears it.
     */
    boolean loopAnim;
    /**
     * Latched by advanceFrame when the sequence runs past its end, and cleared only by
     * changeState. So isAnimEnded stays true on every later tick, including while a wrapped
     * animation plays again.
     */
    boolean animEnded;
    /**
     * Spawn flag bit 32. A live obstacle actor among the level records blocks other actors'
     * movement probes with the value 11.
     */
    boolean isObstacle;
    /**
     * Row of GameView.script the actor is carrying out, or -1 for none. While it is set, update
     * skips the behavior unless the actor is active.
     */
    int triggerIndex;
    /**
     * moveSpeed with the sign of the facing, negative when flags[0] is set; setFacing negates it.
     */
    int facingSpeed;
    /**
     * Animation and per-frame table for the current type, GameView.animations[type]. init and
     * changeType replace it, but reset leaves it, so a reused slot keeps its old data until
     * changeType runs.
     */
    SpriteSet data;
    /**
     * Seeds facingSpeed in init; reset puts it back to 80.
     */
    int moveSpeed;
    /**
     * Top of the hit box captured when a state starts, taken from hitBoxOffsets[1] after
     * changeState refreshes the box.
     */
    int stateBoxTop;
    /**
     * Invulnerability ticks after a hit. update counts it down and keeps flashTimer at 4 while it
     * lasts, and tryReceiveHit applies nothing until it reaches 0. tryAttackHit skips a player
     * whose cooldown is above 0, and the save point holds the player's at 2.
     */
    int cooldown;
    /**
     * Hit-stop ticks left. It is loaded from data.getHitPause when a hit lands and counted down by
     * advanceFrame, and updateMovement stands still while it is above 0 and hitLanded is set.
     */
    byte frameDelay;
    /**
     * Set on the attacker when its hit connects, and cleared when the next frame starts. While it
     * is set, advanceFrame does not shorten the frame by its hit pause, and that is how hit stop
     * lengthens the frame.
     */
    boolean hitLanded;
    /**
     * Set together with hitLanded when a hit connects, but only reset clears it.
     */
    boolean hitConnected;
    boolean isEnemyType;
    /**
     * Enables the counter roll in tryReceiveHit, which uses counterPercent as its chance; reset
     * clears both.
     */
    boolean counterEnabled;
    /**
     * While above 0, tryMoveVertical and snapToSlope do nothing. Each landed hit resets the
     * receiver's value to 0, and update counts it down before the behavior runs.
     */
    byte hitTimer;
    /**
     * Call count used by tickDelay; 0 means no wait is in progress.
     */
    long tickCounter;
    /**
     * Per-behavior scratch value. It holds the prompt-shown flag at save points and locked chests,
     * the plate number on switches and markers, the drop index in treasure loops, a coin's worth,
     * the shot tick count of type 18 in state 28, and the spin pass of type 8.
     */
    int counter1;
    /**
     * Second scratch value. It holds the arrow-shown flag of level exits, the coin index within a
     * gold digit for treasures, and a flag set when an enemy's recovery returns to idle.
     */
    int counter2;
    /**
     * Set to 5 when tryGrab starts a grab; reset clears it.
     */
    int lockTimer;
    int counterPercent;
    /**
     * When set, updateMovement does nothing. isPaused clears it on every call made while the game
     * is not paused.
     */
    boolean frozen;
    // Draws left in the hit flash, during which the sprite blinks (left out of every other draw).
    int flashTimer;
    /**
     * Patrol origin in fixed point. init stores posX when a behavior with hp starts in state 2.
     * updatePatrol turns its horizontal legs around once the actor is more than 178 px (45568)
     * from this point.
     */
    int startX;
    /**
     * Overlay manager for floating numbers, gold and item pop-ups and debug boxes. init creates it
     * and reset leaves it, so pooled slots keep theirs. draw checks for null because a slot that
     * never went through init has none.
     */
    EffectManager effects;
    /**
     * Pool slot index given to init. isLockedByOther, the frame event calls and
     * GameData.markOpened use it.
     */
    int id;
    /**
     * Copy of id, used for self tests in the obstacle probes, for engagement, for arena member
     * ranges and for UI markers.
     */
    int myId;
    // Position in GameView.items, kept by tryAddItem/removeItem (-1 once removed).
    int slotIndex;
    /**
     * Animation set index. runBehavior dispatches on it first for effect, item, coin, aura and
     * marker types. The value -1 marks a finished effect, which update and updateMovement skip.
     */
    int type;
    /**
     * Type read from the spawn record; a negative value leaves the actor unset.
     */
    int spawnType;
    /**
     * Sub-step of multi-step behaviors: save point presence, the arena lock, and the
     * items-then-coins stages of chests and reward drops.
     */
    int phase;
    /**
     * Behavior id from spawn record entry 9. runBehavior uses it for every type without its own
     * routine, and handleHit picks the damage rule by it. init derives isProjectile, isRanged and
     * the entry flags from it.
     */
    int behavior;
    /**
     * Spawn flag bit 64. An active actor keeps running its behavior while a script step is
     * attached. Only active actors count in isHitByAlly, and only an active attacker leaves a hit
     * spark. createActor copies it to children.
     */
    boolean active;
    /**
     * True for behavior 1. update and updateMovement skip such actors entirely, and draw hides
     * them while TileMap.hidden is set.
     */
    boolean isProjectile;
    /**
     * True for behavior 4. It selects the ranged stat tables in GameData calls, allows tryGrab,
     * keeps checkEngagement running in states 31 and 33, and makes the counter chance come from
     * levelCounterChance.
     */
    boolean isRanged;
    /**
     * True for behaviors 6 and 7, the level exits. isEntryOnly marks behavior 7, whose exit never
     * warps.
     */
    boolean isEntryPoint;
    boolean isEntryOnly;
    int posX;
    int posY;
    /**
     * Height above the ground in fixed point: 0 on the ground and negative in the air.
     * updateMovement clamps it at 0, so posZ >= 0 counts as grounded.
     */
    int posZ;
    /**
     * Per-tick velocity in fixed point. changeState loads it from data.stateMotion, mirrored by
     * facing, and setFacing negates it.
     */
    int velX;
    int velY;
    /**
     * Vertical velocity in whole pixels per tick, unlike velX and velY. updateMovement and
     * updateCoin shift it by 8 when adding it to posZ, and a positive value moves the actor down.
     */
    int velZ;
    int accelX;
    int accelY;
    int accelZ;
    /**
     * When set, update and updateMovement skip the actor, while draw still renders and animates
     * it.
     */
    boolean skipUpdate = false;
    /**
     * False turns off the tile and obstacle probes, slope snapping and checkEngagement for this
     * actor. Shots, the exit arrow and placed orbit actors have it off.
     */
    boolean collidable = true;
    /**
     * Changes which tile attributes the downward probes accept. With it set, tryMoveVertical also
     * stops on attribute 1 going down, and the slope snaps also look for attributes 7, 4 and 5.
     */
    boolean canFallOff = true;
    /**
     * When false, posX and posY are screen pixels and draw ignores the camera.
     */
    boolean cameraRelative = true;
    /**
     * targetX and targetY are fixed point like posX and posY (ScriptRunner stores them shifted).
     */
    int targetX = 0;
    int targetY = 0;
    /**
     * State that completes script step kind 50 in updateTrigger.
     */
    int targetState = 0;
    /**
     * Armed by takeHit when the attacker is in state 38, and turned into a launch by
     * applyPendingLaunch; updateLaunchPeak clears it.
     */
    boolean launchPending = false;
    boolean reserved = false;
    final int screenWidth;
    public boolean frameHeld;
    int idleTimer;
    int idleDuration;
    boolean idleReady;
    int attackWindup;
    int triggerRange;
    int stopDistanceX;
    int stopDistanceY;
    /**
     * Value passed to GameView.releaseActorLock; -1 means nothing is held.
     */
    int targetActor;
    /**
     * flags[0] mirrors horizontally and means facing left, and flags[1] mirrors vertically.
     * flags[2] must be set on the player for pushPlayer to move it, and flags[3] is the live flag.
     * init reads bits 1, 2, 4 and 8 of the spawn flags into them.
     */
    boolean[] flags;
    /**
     * Hit box taken from frameInfo entries 0..3 and mirrored with flags[0]; refreshed only by
     * getHitBox(true).
     */
    int[] hitBoxOffsets;
    /**
     * Hurt box taken from frameInfo entries 4..7; rebuilt on every getHurtBox call.
     */
    int[] hurtBoxOffsets;
    /**
     * Collision box used by the movement probes and the shadow. getCollisionBox(true) fills it
     * with a fixed rectangle per type, in px and not mirrored.
     */
    int[] hitBoxLocal;
    /**
     * Two level-data parameters reused per behavior: a script id, level id, level flag, item id,
     * gold total or actor indices.
     */
    int[] spawnParams;

    public Actor() {
        screenWidth = 2560;
        frameHeld = false;
        idleTimer = 0;
        idleDuration = 0;
        idleReady = false;
        attackWindup = 0;
        triggerRange = 0;
        // 128000 and 51200 are 500 px and 200 px, the box checkEngagement uses to engage and
        // release the player.
        stopDistanceX = 128000;
        stopDistanceY = 51200;
        targetActor = -1;
        flags = new boolean[4];
        hitBoxOffsets = new int[4];
        hurtBoxOffsets = new int[4];
        hitBoxLocal = new int[4];
        spawnParams = new int[2];
        // reset runs last because it writes into the flag and box arrays created above.
        reset();
    }

    /**
     * Advances the animation one tick and returns the sprite shown, or -1 when it did not run. It
     * is skipped while another actor holds the lock and actors[id] is airborne (except for types
     * 17, 28, 32 and 33), when frame is -1, or while frameTimer is negative. frameHeld is true
     * only while the current frame is held; updateMovement integrates Z only when it is false.
     */
    private int advanceFrame() {
        int resultFrame = -1;
        this.frameHeld = false;
        if ((!GameView.uiController.isLockedByOther(this.id) || GameView.actors[this.id].posZ >= 0 || this.type == 17 || this.type == 28
                || this.type == 32 || this.type == 33) && this.frame != -1 && this.frameTimer >= 0) {
            // frameTimer is incremented before the comparison. A frame whose duration is 4 is held
            // while the timer reads 1, 2 and 3, and is replaced on the tick that would make it 4,
            // so it shows for timer values 0 to 3.
            this.frameTimer++;
            // frameDelay only counts down here; the longer frame comes from hitLanded below.
            if (this.frameDelay > 0) {
                this.frameDelay--;
            }
            int maxTicks = this.data.getFrameDuration(this.state, this.animIndex);
            // Without a landed hit, the hit pause is taken off the duration, so the frame is
            // shorter; with one, the full duration plays. Example: duration 6 and pause 2 give 4
            // ticks normally and 6 right after a hit.
            if (!this.hitLanded) {
                maxTicks -= this.data.getHitPause(this.state, this.animIndex);
            }
            if (this.frameTimer < maxTicks) {
                this.frameHeld = true;
                resultFrame = this.frame;
            } else {
                this.animIndex++;
                // Past the last frame, a looping sequence steps back onto its last frame and any
                // other sequence wraps to frame 0. Either way animEnded latches for the behavior.
                if (this.animIndex >= this.data.counts[this.state]) {
                    if (this.loopAnim) {
                        this.animIndex--;
                    } else {
                        this.animIndex = 0;
                    }
                    this.animEnded = true;
                }
                this.frame = this.data.getFrame(this.state, this.animIndex);
                this.frameTimer = 0;
                // hitLanded covers only the frame the hit landed on, so the longer frame does not
                // carry into the next one.
                this.hitLanded = false;
                this.frameDelay = 0;
                resultFrame = this.frame;
            }
        }
        return resultFrame;
    }

    /**
     * Sets idleDuration to RandomSource.randomRange(1, 3) times 5 and arms idleReady.
     * chooseRandomAction calls it after every pick.
     */
    private void resetIdle() {
        this.idleTimer = 0;
        this.idleDuration = RandomSource.randomRange(1, 3) * 5;
        this.idleReady = true;
    }

    /**
     * True when the last horizontal probe on the side the actor moves toward stopped on a 0 tile
     * or an obstacle, or when clampX snaps the actor at a map edge. Only the sign of velX matters,
     * and clampX may move posX.
     */
    private boolean isBlocked() {
        return isBlockedEither(this.velX < 0) || clampX(this.velX);
    }

    /**
     * Type 16: whatever the state, the effect clears its live flag once its animation has ended.
     * type is left as it is.
     */
    private void updateExpiringEffect() {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (isAnimEnded()) {
                    this.flags[3] = false;
                }
                break;
            default:
                if (isAnimEnded()) {
                    this.flags[3] = false;
                }
                break;
        }
    }

    /**
     * Type 12. States 0 and 1 end with their animation. State 2 lays out the four orbit actors
     * three frames before the end; at the end it sets TileMap.hidden and clears the player's
     * live flag.
     */
    private void updateOrbitEffect() {
        switch (this.state) {
            case 0:
                if (isAnimEnded()) {
                    this.type = -1;
                    this.flags[3] = false;
                }
                break;
            case 1:
                if (isAnimEnded()) {
                    this.type = -1;
                    this.flags[3] = false;
                }
                break;
            case 2:
                // On the first tick of the frame three from the end, all four orbit actors are
                // placed.
                if (atFrameStart(3)) {
                    for (int i = 0; i < 4; i++) {
                        GameData.orbitRadius[i] = 130;
                        // The angles are 45, 135, 225 and 315, a quarter turn apart.
                        GameData.orbitAngle[i] = i * 90 + 45;
                        // x is 320 px right of cameraX plus a cosine scaled to 260 px (orbitRadius
                        // * 2). y is 320 px (81920) plus a sine scaled to 65 px (orbitRadius / 2),
                        // so the four actors sit on a flat ellipse. orbitAngle[0] + i * 90 equals
                        // orbitAngle[i].
                        GameView.actors[GameData.orbitActors[i]].posX = (GameView.cameraX + 320 << 8)
                                + (RandomSource.scaledCos(GameData.orbitAngle[0] + i * 90, GameData.orbitRadius[i] * 2) << 8);
                        GameView.actors[GameData.orbitActors[i]].posY = 81920
                                + (RandomSource.scaledSin(GameData.orbitAngle[0] + 180 + i * 90, GameData.orbitRadius[i] / 2) << 8);
                        GameView.actors[GameData.orbitActors[i]].subId = i;
                        // Not collidable, so the placed orbit actors ignore tiles, obstacles and
                        // engagement.
                        GameView.actors[GameData.orbitActors[i]].collidable = false;
                    }
                }
                if (isAnimEnded()) {
                    // At the end the map is hidden and the player's live flag is cleared. From
                    // then on draw hides projectile actors, and type 32 effects stay only while
                    // TileMap.hidden is set.
                    TileMap.hidden = true;
                    GameView.actors[GameView.activeActor].flags[3] = false;
                    this.type = -1;
                    this.flags[3] = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 7: in state 0 it moves onto the player's position every tick and ends with its
     * animation.
     */
    private void updateType7Effect() {
        switch (this.state) {
            case 0:
                this.posX = GameView.actors[GameView.activeActor].posX;
                this.posY = GameView.actors[GameView.activeActor].posY;
                if (isAnimEnded()) {
                    this.type = -1;
                    this.flags[3] = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Types 39 and 45: in state 0, sound 8 plays on the last tick of the frames 28, 23, 14 and 5
     * from the end. When the animation ends, the effect goes, specialEffect is cleared and the
     * player is made live again in state 34.
     */
    private void updatePlayerReturnEffect() {
        switch (this.state) {
            case 0:
                if (atFrameEnd(28)) {
                    GameView.uiController.playSound(8);
                } else if (atFrameEnd(23)) {
                    GameView.uiController.playSound(8);
                } else if (atFrameEnd(14)) {
                    GameView.uiController.playSound(8);
                } else if (atFrameEnd(5)) {
                    GameView.uiController.playSound(8);
                }
                if (isAnimEnded()) {
                    this.flags[3] = false;
                    GameView.specialEffect = -1;
                    GameView.actors[GameView.activeActor].flags[3] = true;
                    GameView.actors[GameView.activeActor].changeState(34, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 32 is removed as soon as the player is in state 34 or 0, or when TileMap.hidden is
     * false.
     */
    private void updateMapHiddenEffect() {
        if (GameView.actors[GameView.activeActor].state == 34 || GameView.actors[GameView.activeActor].state == 0
                || !TileMap.hidden) {
            this.type = -1;
            this.flags[3] = false;
        }
    }

    /**
     * Types 42 and 43 follow the player only while it is grounded. The aura's own buff timer (42:
     * buff 0, 43: buff 1) drops by one when RandomSource.hasTimedOut(1000) passes. When it is 0
     * the aura ends and GameData.endBuffs() runs.
     */
    private void updateBuffAura() {
        Actor player = GameView.actors[GameView.activeActor];
        if (player.posZ >= 0) {
            this.posX = player.posX;
            this.posY = player.posY;
        }
        int i = this.type - 42;
        if (GameData.buffTimers[i] > 0) {
            if (RandomSource.hasTimedOut(1000)) {
                GameData.buffTimers[i]--;
            }
        } else {
            this.flags[3] = false;
            GameData.endBuffs();
        }
    }

    /**
     * Type 19, the direction arrow spawned by updateLevelExit, has no per-tick logic.
     */
    private void noopState() {
    }

    /**
     * Behavior 4, type 11. updateCommonStates and checkEngagement run first, and either one takes
     * the tick when it returns true. In idle and walk states the actor retreats (6) within 90 px,
     * starts the 24-25-26 melee chain at 180 px, teleports (32) at 220 px and starts a three-shot
     * volley (27) at 400 px. Each of those attacks waits for RandomSource.hasTimedOut(1000).
     * Otherwise it approaches or wanders. States 28 to 30 run the volley, and state 30 runs inside
     * the shots.
     */
    private void updateType11Ai() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            switch (this.state) {
                case 0:
                    // isNearFacing and isNearFacingAway together mean "within 640 px in x and 600
                    // px in y", whichever way the actor faces.
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        // The bands are tested nearest first, so the closest matching band
                        // decides. Example: 150 px away in x and 10 px in y, facing the player,
                        // passes checkNearTarget(180, 21) before the 220 and 400 px tests run.
                        if (isNearX(90, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(180, 21)) {
                            // If the timer has not run out, the tick is spent waiting; the actor
                            // does not drop to a farther band.
                            if (RandomSource.hasTimedOut(1000)) {
                                changeState(24, true);
                            }
                            break;
                        }
                        if (checkNearTarget(220, 21)) {
                            if (RandomSource.hasTimedOut(1000)) {
                                changeState(32, true);
                            }
                            break;
                        }
                        if (checkNearTarget(400, 21)) {
                            if (RandomSource.hasTimedOut(1000)) {
                                changeState(27, true);
                            }
                            break;
                        }
                        // Of the remaining cases, 40% approach with moveToward and a 180 px stop,
                        // and the rest pick a random action.
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 180, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // A horizontal probe that hit an obstacle actor (blockedLeft/blockedRight ==
                    // 11) sends the actor to state 3. A vertical one (blockedUp/blockedDown == 11)
                    // sends it to state 1.
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(90, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(180, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    changeState(24, true);
                                }
                                break;
                            }
                            if (checkNearTarget(220, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    changeState(32, true);
                                }
                                break;
                            }
                            if (checkNearTarget(400, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    changeState(27, true);
                                }
                                break;
                            }
                            // Ends a walk that runs into something. States 1 and 6 use the
                            // horizontal result of the last move. Otherwise the one-pixel probes
                            // up and down run, which can snap posY, and they count for states 2 to
                            // 5. Either match picks a new random action.
                            if (isBlocked() && (this.state == 1 || this.state == 6)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5)) {
                                chooseRandomAction();
                                break;
                            }
                            // moveToward calls changeState only when the move state changes, so
                            // animEnded stays latched. The approach is therefore re-aimed every
                            // tick once the first walk animation has ended.
                            if (isAnimEnded()) {
                                moveToward(target, 180, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                // Recovery: when the animation ends, a coin flip either returns to idle with
                // counter2 set to 1 or retreats (6).
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                // Melee chain 24, 25, 26. tryAttackHit runs every tick but lands only on the first
                // tick of a frame, so each frame can hit at most once.
                case 24:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        chooseRandomAction();
                    }
                    break;
                case 27:
                    if (isAnimEnded()) {
                        changeState(28, true);
                    }
                    break;
                case 28:
                    // On the first tick of the second-to-last frame, the first shot spawns 20 px
                    // left of and 50 px above the player. spawnShot takes px offsets from this
                    // actor, so this actor's position is subtracted.
                    if (atFrameStart(1)) {
                        spawnShot(false, (target.posX - this.posX >> 8) - 20, (target.posY - this.posY >> 8) - 50, this.layer);
                    }
                    // GameView.volleyCount is shared. Shots in state 30 count it down, state 28
                    // waits for it to reach 0, and state 29 refills it to 3.
                    if (GameView.volleyCount == 0) {
                        changeState(29, true);
                    }
                    break;
                // The volleyCount refill waits for this animation to end, so the next volley
                // starts from 3.
                case 29:
                    if (isAnimEnded()) {
                        GameView.volleyCount = 3;
                        chooseRandomAction();
                    }
                    break;
                // State 30 runs in the shot actors spawned by spawnShot, which share this type,
                // not in the caster.
                case 30:
                    tryAttackHit();
                    // Each shot decrements the count on the last tick of its second-to-last frame
                    // and, while the count then reads 2 or 1, spawns the next shot at the fixed
                    // offset for that value around the player.
                    if (GameView.volleyCount > 0 && atFrameEnd(2)) {
                        GameView.volleyCount--;
                        if (GameView.volleyCount == 2) {
                            spawnShot(false, (target.posX - this.posX >> 8) - 100, (target.posY - this.posY >> 8) + 50, this.layer);
                        } else if (GameView.volleyCount == 1) {
                            spawnShot(false, (target.posX - this.posX >> 8) + 80, (target.posY - this.posY >> 8) + 20, this.layer);
                        }
                    }
                    // Sound 25 plays on the first tick of the second-to-last frame, and that tick
                    // ends before the end check.
                    if (atFrameStart(2)) {
                        GameView.uiController.playSound(25);
                        break;
                    }
                    // The shot removes itself when its animation ends.
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                case 31:
                    // Arrival after a teleport: the shared teleport point is cleared and the actor
                    // idles.
                    if (isAnimEnded()) {
                        GameData.teleportX = 0;
                        GameData.teleportY = 0;
                        changeState(0, true);
                    }
                    break;
                case 32:
                    // When the vanish ends, the actor reappears 175 px (44800) from the player on
                    // the side the player faces, turned toward the player, and plays the arrival
                    // (31). Example: a player at 1000 px facing left puts it at 825 px facing
                    // right.
                    if (isAnimEnded()) {
                        GameData.teleportX = target.posX;
                        GameData.teleportY = target.posY;
                        setFacing(!target.flags[0]);
                        this.posX = GameData.teleportX + (target.flags[0] ? -44800 : 44800);
                        changeState(31, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 4, type 18. After the shared reaction and engagement steps, it retreats within 75
     * px. At 150 px it starts the 24-25-26 chain, and at 400 px a 27-28 shot burst, both waiting
     * for RandomSource.hasTimedOut(1000). Otherwise it approaches 40% of the time or wanders. Only
     * state 25 of its chain checks for hits.
     */
    private void updateType18Ai() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        if (isNearX(75, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(150, 21)) {
                            if (RandomSource.hasTimedOut(1000)) {
                                changeState(24, true);
                            }
                            break;
                        }
                        if (checkNearTarget(400, 21)) {
                            if (RandomSource.hasTimedOut(1000)) {
                                changeState(27, true);
                            }
                            break;
                        }
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(75, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(150, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    changeState(24, true);
                                }
                                break;
                            }
                            if (checkNearTarget(400, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    changeState(27, true);
                                }
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 24:
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 27:
                    // When the windup ends, a type 21 effect spawns 40 px above the actor and the
                    // burst starts.
                    if (isAnimEnded()) {
                        boolean facing = this.flags[0];
                        if (this.flags[0]) {
                        }
                        spawnChild(21, 0, facing, 0, -40, this.layer + 1);
                        changeState(28, true);
                    }
                    break;
                case 28:
                    // counter1 counts ticks in state 28, with a shot every 6 ticks. Each shot is
                    // aimed at the player's y and 30 px from the player's x (plus when mirrored,
                    // minus otherwise). After the shot at tick 18, the third, counter1 resets and
                    // the actor goes to 29.
                    this.counter1++;
                    if (this.counter1 % 6 == 0) {
                        spawnShot(this.flags[0], (target.posX - this.posX >> 8) + (this.flags[0] ? 30 : -30),
                                target.posY - this.posY >> 8, this.layer + 1);
                    }
                    if (this.counter1 >= 18) {
                        stopAnim(true);
                        this.counter1 = 0;
                        changeState(29, true);
                        break;
                    }
                    // Until then, stopAnim(false) sets loopAnim so the animation holds its last
                    // frame instead of wrapping.
                    stopAnim(false);
                    break;
                case 29:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 30:
                    // State 30 runs in the shots, which hit on contact and vanish when their
                    // animation ends.
                    tryAttackHit();
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                        this.type = -1;
                    }
                    break;
                case 31:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 4, type 8. After the shared reaction and engagement steps, it retreats within 75 px
     * and starts the 24-25-26 chain at 150 px. At 400 px it spawns a type 21 effect 22 px ahead
     * and 40 px up and begins the spin 27-28. Both attacks wait for
     * RandomSource.hasTimedOut(1000). Otherwise it approaches 40% of the time or wanders.
     */
    private void updateType8Ai() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        if (isNearX(75, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(150, 21)) {
                            if (RandomSource.hasTimedOut(1000)) {
                                changeState(24, true);
                            }
                            break;
                        }
                        if (checkNearTarget(400, 21)) {
                            if (RandomSource.hasTimedOut(1000)) {
                                spawnChild(21, 0, this.flags[0], this.flags[0] ? -22 : 22, -40, this.layer + 1);
                                changeState(27, true);
                            }
                            break;
                        }
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(75, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(150, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    changeState(24, true);
                                }
                                break;
                            }
                            if (checkNearTarget(400, 21)) {
                                if (RandomSource.hasTimedOut(1000)) {
                                    spawnChild(21, 0, this.flags[0], this.flags[0] ? -22 : 22, -40, this.layer + 1);
                                    changeState(27, true);
                                }
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 6)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 2 || this.state == 3 || this.state == 4 || this.state == 5)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 24:
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 27:
                    if (isAnimEnded()) {
                        // counter1 counts spin passes and starts at 0 for the first.
                        this.counter1 = 0;
                        changeState(28, true);
                    }
                    break;
                case 28:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        // The spin plays twice. After the first pass the actor turns around and
                        // restarts state 28, which clears animEnded. After the second pass it
                        // resets counter1 and goes to 29. tryAttackHit runs through both passes.
                        if (this.counter1 == 0) {
                            setFacing(!this.flags[0]);
                            this.counter1 = 1;
                            changeState(28, true);
                            break;
                        }
                        if (this.counter1 == 1) {
                            this.counter1 = 0;
                            changeState(29, true);
                        }
                    }
                    break;
                case 29:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Types 5, 17 and 21: one-shot effect that clears GameView.specialEffect when done.
     */
    private void updateSpecialEffect() {
        if (isAnimEnded()) {
            this.type = -1;
            this.flags[3] = false;
            GameView.specialEffect = -1;
        }
    }

    /**
     * Type 28: sound 21 plays on the first tick of the frames 3, 7, 11, 14, 20, 25 and 29 from the
     * end. When the animation ends, the effect goes and specialEffect is cleared, unless a sound
     * played on that tick.
     */
    private void updateType28Effect() {
        if (atFrameStart(3) || atFrameStart(7) || atFrameStart(11) || atFrameStart(14) || atFrameStart(20) || atFrameStart(25)
                || atFrameStart(29)) {
            GameView.uiController.playSound(21);
        } else if (isAnimEnded()) {
            this.type = -1;
            this.flags[3] = false;
            GameView.specialEffect = -1;
        }
    }

    /**
     * Type 2: sound 8 at 13 frames from the end, then it ends like updateSpecialEffect.
     */
    private void updateType2Effect() {
        if (atFrameStart(13)) {
            GameView.uiController.playSound(8);
        } else if (isAnimEnded()) {
            this.type = -1;
            this.flags[3] = false;
            GameView.specialEffect = -1;
        }
    }

    /**
     * Type 33: like type 7, it follows the player during state 0 and ends with its animation.
     */
    private void updateType33Effect() {
        switch (this.state) {
            case 0:
                this.posX = GameView.actors[GameView.activeActor].posX;
                this.posY = GameView.actors[GameView.activeActor].posY;
                if (isAnimEnded()) {
                    this.type = -1;
                    this.flags[3] = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the scripted step in GameView.script[triggerIndex]. Columns used: [0] kind, [2]
     * awaited state, [5] parameter, and [7] set to 99 when done. Returns true whenever a trigger
     * was attached at entry, even if it finished this tick, so update() skips the behavior that
     * tick unless active.
     */
    private boolean updateTrigger() {
        boolean scripted = false;
        if (this.triggerIndex >= 0) {
            switch (GameView.script[this.triggerIndex][0]) {
                // Kind 6 finishes on the last tick of the frame parameter + 1 from the end, in the
                // awaited state. Parameter 0 means the last frame and 1 the one before it.
                case 6:
                    if (this.state == GameView.script[this.triggerIndex][2]
                            && atFrameEnd(GameView.script[this.triggerIndex][5] + 1)) {
                        GameView.script[this.triggerIndex][7] = 99;
                        this.triggerIndex = -1;
                    }
                    break;
                case 7:
                    // Kinds 7 and 8 finish once the actor reaches or passes the target in the
                    // direction it moves; it then snaps onto the target and stops. A velocity of 0
                    // never finishes. Example: targetX 300 px, posX 302 px and velX positive make
                    // posX 300 px and velX 0.
                    if (this.posX >= this.targetX && this.velX > 0 || this.posX <= this.targetX && this.velX < 0) {
                        this.posX = this.targetX;
                        this.velX = 0;
                        GameView.script[this.triggerIndex][7] = 99;
                        this.triggerIndex = -1;
                    }
                    break;
                case 8:
                    if (this.posY >= this.targetY && this.velY > 0 || this.posY <= this.targetY && this.velY < 0) {
                        this.posY = this.targetY;
                        this.velY = 0;
                        GameView.script[this.triggerIndex][7] = 99;
                        this.triggerIndex = -1;
                    }
                    break;
                case 17:
                    // Kind 17 removes the actor once the awaited state's animation ends.
                    if (this.state == GameView.script[this.triggerIndex][2] && this.animEnded) {
                        this.flags[3] = false;
                        GameView.script[this.triggerIndex][7] = 99;
                        this.triggerIndex = -1;
                    }
                    break;
                case 38:
                    if (this.state == GameView.script[this.triggerIndex][2]) {
                        // Parameter 1 marks the step done as soon as the state is reached. The
                        // trigger stays attached, so the actor is still removed when the animation
                        // ends.
                        if (GameView.script[this.triggerIndex][5] == 1) {
                            GameView.script[this.triggerIndex][7] = 99;
                        }
                        if (this.animEnded) {
                            GameView.script[this.triggerIndex][7] = 99;
                            this.flags[3] = false;
                            this.triggerIndex = -1;
                        }
                    }
                    break;
                // Kind 50 finishes when the actor reaches targetState. Until then, any value in
                // blockedDown sends the actor back to state 0.
                case 50:
                    if (this.state == this.targetState) {
                        GameView.script[this.triggerIndex][7] = 99;
                        this.triggerIndex = -1;
                        break;
                    }
                    if (isDownBlocked()) {
                        changeState(0, true);
                    }
                    break;
                default:
                    break;
            }
            // Set whether or not the step finished this tick.
            scripted = true;
        }
        return scripted;
    }

    /**
     * Hit type of the current frame, from data. takeHit reads the attacker's value: 3 knocks the
     * target down (14, or 17 in the air). 2 relaunches an airborne target and turns juggle states
     * into 12 or 16. 1 splits 50/50 between launch and flinch.
     */
    private int getHitType() {
        return this.data.getType(this.state, this.animIndex);
    }

    /**
     * Behavior 22. In phase 0, while the player overlaps, it keeps target.cooldown at 2, which
     * tryAttackHit treats as not hittable. It shows prompt 5 once and opens the save slots on
     * confirm. Phase 1 waits for the player to return.
     */
    private void updateSavePoint() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            Actor target = GameView.actors[GameView.activeActor];
            switch (this.phase) {
                case 0:
                    // Leaving the save point sets draw mode 11, hides the marker, clears counter1
                    // and enters phase 1 until the player comes back.
                    if (!overlapsAt(target, 0)) {
                        this.effects.setDrawMode(11);
                        this.phase = 1;
                        GameView.uiController.showMarker(-1, this.myId);
                        this.counter1 = 0;
                        break;
                    }
                    target.cooldown = 2;
                    if (target.getPosZ() >= 0) {
                        // counter1 goes from 0 to 1 when prompt 5 is shown, so the prompt appears
                        // once per visit and only when no other marker is up. The player must be
                        // on the ground.
                        if (this.counter1 == 0 && !GameView.uiController.markerVisible) {
                            this.effects.setDrawMode(-1);
                            GameView.uiController.showMarker(5, this.myId);
                            this.counter1 = 1;
                        }
                        // While the prompt is up, a fire press opens the save slots and
                        // resetInput(0) is called.
                        if (this.counter1 == 1 && GameView.isFirePressed(true)) {
                            Demo.game.openSaveSlots(false);
                            GameView.resetInput(0);
                        }
                    }
                    break;
                case 1:
                    if (overlapsAt(target, 0)) {
                        this.phase = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behaviors 6 and 7, the level exits. Nothing runs while paused, with the hero down, with a
     * scene pending, or while GameData.battleDisabled is set. State 0 waits until the exit opens.
     * On fragment levels that happens when this stage's fragment has been collected and no reward,
     * cutscene, boss or ending is pending; on other levels, when GameData.gateCleared is set.
     * State 1 shows the arrow and warps on contact.
     */
    private void updateLevelExit() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0 && !GameView.scriptRunner.scenePending && !GameData.battleDisabled) {
            Actor target = GameView.actors[GameView.activeActor];
            switch (this.state) {
                case 0:
                    if (GameData.isFragmentLevel(GameView.stageId) && GameView.rewardActor == -1 && !GameView.cutscenePlaying
                            && !GameView.bossActive && !GameView.levelEnding) {
                        // getFragmentIndex counts from 1, so 1 is subtracted for the array.
                        if (GameData.fragmentsCollected[GameData.getFragmentIndex(GameView.stageId) - 1]) {
                            changeState(1, true);
                        }
                        break;
                    }
                    if (GameData.gateCleared && !GameData.isFragmentLevel(GameView.stageId)) {
                        changeState(1, true);
                    }
                    break;
                case 1:
                    // The direction arrow spawns once per entry to state 1, guarded by counter2.
                    // 163840 is 640 px and 1280 is 5 px: the right and left screen edges, because
                    // cameraRelative false draws in screen coordinates. 23040 is 90 px down. With
                    // equal x positions no arrow spawns.
                    if (this.counter2 == 0) {
                        if (this.posX > target.posX) {
                            int arrowId = spawnActor(19, 0, false, 0, 0, this.layer + 1);
                            if (arrowId >= 0) {
                                GameView.actors[arrowId].posX = 163840;
                                GameView.actors[arrowId].posY = 23040;
                                GameView.actors[arrowId].collidable = false;
                                GameView.actors[arrowId].cameraRelative = false;
                            }
                        }
                        if (this.posX < target.posX) {
                            int arrowId = spawnActor(19, 0, true, 0, 0, this.layer + 1);
                            if (arrowId >= 0) {
                                GameView.actors[arrowId].posX = 1280;
                                GameView.actors[arrowId].posY = 23040;
                                GameView.actors[arrowId].collidable = false;
                                GameView.actors[arrowId].cameraRelative = false;
                            }
                        }
                        this.counter2 = 1;
                    }
                    if (overlapsCollision(target, 0)) {
                        if (GameData.trackProgress) {
                            // With trackProgress set, this stage's gate is recorded as cleared;
                            // getGateOf counts from 1.
                            GameData.levelsCleared[GameData.getGateOf(GameView.stageId) - 1] = true;
                        }
                        // On levels 102 and 105 before the intro is shown, the first touch queues
                        // story 1 and sets counter1; only a later touch warps. Behavior 7
                        // (isEntryOnly) never warps.
                        if (GameView.stageId != 102 && GameView.stageId != 105 || GameView.introShown || this.counter1 != 0) {
                            if (!this.isEntryOnly) {
                                warpTo(target);
                            }
                            break;
                        }
                        GameView.scriptRunner.queueScene(1);
                        GameView.transitionPending = true;
                        GameView.uiBlocking = true;
                        this.counter1 = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the first slot from slot up to actorCount - 1 whose live flag is clear, recursing
     * once per occupied slot, or -1 when all are live. The new actor inherits active, unitId,
     * subId, spawnParams, behavior and the behavior booleans from this one; spawnChild zeroes
     * those instead.
     */
    private int createActor(int slot, int newType, int newState, boolean facing, int offsetX, int offsetY, int newLayer) {
        // The recursion moves one slot per live actor. At actorCount the search fails, logs and
        // returns -1, which callers check before indexing actors.
        if (slot >= GameView.scriptRunner.actorCount) {
            GameData.log("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            slot = -1;
        } else if (GameView.actors[slot].flags[3]) {
            slot = createActor(slot + 1, newType, newState, facing, offsetX, offsetY, newLayer);
        } else {
            // reset clears the slot first. id, myId, effects and data survive it, and changeType
            // below replaces data for the new type.
            GameView.actors[slot].reset();
            GameView.actors[slot].active = this.active;
            // Facing is set before changeType so that changeState mirrors the state's velocity for
            // that facing.
            GameView.actors[slot].flags[0] = facing;
            GameView.actors[slot].flags[1] = false;
            GameView.actors[slot].flags[2] = true;
            GameView.actors[slot].flags[3] = true;
            // Offsets are in px and shifted here, and the child starts at the spawner's height.
            GameView.actors[slot].posX = this.posX + (offsetX << 8);
            GameView.actors[slot].posY = this.posY + (offsetY << 8);
            GameView.actors[slot].posZ = this.posZ;
            GameView.actors[slot].unitId = this.unitId;
            GameView.actors[slot].subId = this.subId;
            GameView.actors[slot].spawnParams[0] = this.spawnParams[0];
            GameView.actors[slot].spawnParams[1] = this.spawnParams[1];
            GameView.actors[slot].behavior = this.behavior;
            GameView.actors[slot].isProjectile = this.isProjectile;
            GameView.actors[slot].isRanged = this.isRanged;
            GameView.actors[slot].isEntryPoint = this.isEntryPoint;
            GameView.actors[slot].isEntryOnly = this.isEntryOnly;
            GameView.actors[slot].layer = newLayer;
            GameView.actors[slot].changeType(newType, newState);
            GameData.log("creat Actor ID=(" + slot + ") type=" + newType + " state=" + newState + "-----Began="
                    + GameView.scriptRunner.firstSpawnSlot);
        }
        return slot;
    }

    /**
     * Draws the shared shadow image, scaled to boxWidth x boxHeight px (the collision box size)
     * and centred on x, y, for the listed types and states. draw passes posY rather than the
     * screen y, so the shadow stays on the ground while the actor is airborne. Drawing is culled
     * against the 640 x 384 view.
     */
    private void drawShadow(int x, int y, int boxWidth, int boxHeight, int cameraX, int cameraY) {
        if (this.type == 0 || this.type == 35 || this.type == 36 || this.type == 37 || this.type == 38
                || this.type == 3 && this.state != 31 || this.type == 4 && this.state != 33
                || this.type == 4 && this.state == 30 || this.type == 8 || this.type == 10 && this.state != 28
                || this.type == 11 && this.state != 33 || this.type == 15 && this.state != 33
                || this.type == 15 && this.state == 30 || this.type == 18 || this.type == 18 && this.state == 14
                || this.type == 24) {
            int screenX = x - cameraX - GameView.shadowImage.getWidth() / 2;
            int screenY = y - cameraY - GameView.shadowImage.getHeight() / 2;
            if (screenX - boxWidth / 2 < 640 && boxWidth / 2 + screenX > 0 && screenY - boxHeight / 2 < 384
                    && boxHeight / 2 + screenY > 0) {
                if ((this.posZ >> 8) / 32 + boxHeight < 2) {
                }
                int imageWidth = GameView.shadowImage.getWidth();
                int imageHeight = GameView.shadowImage.getHeight();
                ScreenEffects.setViewport(GameView.graphics);
                GameView.graphics.drawScaled(GameView.shadowImage, screenX, screenY, (float) (boxWidth * 1.0 / imageWidth),
                        (float) (boxHeight * 1.0 / imageHeight));
            }
        }
    }

    /**
     * True when facing the player, within range px in x and within three times yRange px in y.
     */
    private boolean isNearFacing(Actor other, int range, int yRange) {
        return isFacingTarget(other) && isNearX(range, GameView.activeActor) && isNearY(yRange * 3, GameView.activeActor);
    }

    /**
     * State 6, the retreat. On reaching the view edge or a block on the side it moves toward,
     * chooseApproach runs. When that returns true, setFacing flips the actor, which also negates
     * velX. The retreat ends with its animation.
     */
    private void updateRetreat() {
        Actor target = GameView.actors[GameView.activeActor];
        if (atScreenEdgeX() || isBlockedEither(this.velX < 0)) {
            if (chooseApproach(target)) {
                setFacing(!this.flags[0]);
            } else {
                setFacing(this.flags[0]);
            }
        }
        if (isAnimEnded()) {
            changeState(0, true);
        }
    }

    /**
     * State 7, the flinch, returns to idle when its animation ends.
     */
    private void updateHurt() {
        if (isAnimEnded()) {
            changeState(0, true);
        }
    }

    /**
     * State 18 returns to idle when its animation ends, or at once on reaching the view edge or a
     * block on its side of travel.
     */
    private void updateStagger() {
        if (!atScreenEdgeX() && !isBlockedEither(this.velX < 0)) {
            if (isAnimEnded()) {
                changeState(0, true);
            }
        } else {
            changeState(0, true);
        }
    }

    private void updateLaunchRise() {
        // State 8 rises until 90 px up (posZ -23040), is held there and switches to the peak state
        // 9.
        if (this.posZ <= -23040) {
            this.posZ = -23040;
            changeState(9, true);
        }
    }

    /**
     * State 9 clears launchPending so applyPendingLaunch stops forcing a relaunch. At the end, velZ
     * -10 with accelZ 1 gives a short rise before the fall, in state 12.
     */
    private void updateLaunchPeak() {
        this.launchPending = false;
        if (isAnimEnded()) {
            // velZ is in whole px, and posZ gets more negative as the actor rises. On ticks where
            // Z integrates, the actor rises 10, 9, ... 1 px, 55 px in all, then falls.
            this.velZ = -10;
            this.accelZ = 1;
            changeState(12, true);
        }
    }

    /**
     * State 10 lands (13) once posZ is back at 0.
     */
    private void updateFalling() {
        if (getPosZ() >= 0) {
            changeState(13, true);
        }
    }

    /**
     * State 11, the air hit, falls again (10) when its animation ends.
     */
    private void updateAirHit() {
        if (isAnimEnded()) {
            changeState(10, true);
        }
    }

    /**
     * State 12 hangs while the player is in state 26, 27 or 28. Once the player leaves them, the
     * actor is driven down with velZ 20 and accelZ 3 into the fall (10).
     */
    private void updateSlam() {
        Actor target = GameView.actors[GameView.activeActor];
        if (target.state != 26 && target.state != 27 && target.state != 28) {
            this.velZ = 20;
            this.accelZ = 3;
            changeState(10, true);
        }
    }

    /**
     * State 13. If nothing blocks it on the sides it moves toward (x by velX, y by velY), it gets
     * up (15) when the animation ends. If blocked, it is put on the ground and idles at once.
     */
    private void updateLanding() {
        if (!isBlockedEither(this.velX < 0) && !isBlockedVertically(this.velY < 0) || this.state == 0) {
            if (isAnimEnded()) {
                changeState(15, true);
            }
        } else {
            this.posZ = 0;
            changeState(0, true);
        }
    }

    /**
     * State 16, the hit while down, goes back to lying (14).
     */
    private void updateGroundHit() {
        if (isAnimEnded()) {
            changeState(14, true);
        }
    }

    /**
     * State 17. On reaching the view edge or a side block, it bounces down with velZ 30 and a
     * quake. With hp left it falls (10); at 0 hp removeSelf runs.
     */
    private void updateWallBounce() {
        if (atScreenEdgeX() || isBlockedEither(this.velX < 0)) {
            this.velZ = 30;
            if (this.hp > 0) {
                changeState(10, true);
            } else {
                removeSelf();
            }
            GameView.uiController.startQuake(6, 8);
        }
    }

    /**
     * State 15, getting up, returns to idle.
     */
    private void updateGetUp() {
        if (isAnimEnded()) {
            changeState(0, true);
        }
    }

    /**
     * Picks by RandomSource.randomBelow(7). 0 and 1 walk in state 1 facing left and right. 2 and 3
     * enter states 2 and 3, 4 retreats (6), and 5 and 6 enter states 4 and 5. resetIdle runs after
     * any pick.
     */
    private void chooseRandomAction() {
        switch (RandomSource.randomBelow(7)) {
            case 0:
                setFacing(true);
                changeState(1, true);
                break;
            case 1:
                setFacing(false);
                changeState(1, true);
                break;
            case 2:
                changeState(2, true);
                break;
            case 3:
                changeState(3, true);
                break;
            case 4:
                changeState(6, true);
                break;
            case 5:
                changeState(4, true);
                break;
            case 6:
                changeState(5, true);
                break;
            default:
                break;
        }
        resetIdle();
    }

    /**
     * Behavior 3. applyPendingLaunch runs before the switch so a pending launch wins over the AI.
     * Ladder: retreat within 50 px, attack at 150 px, else approach.
     */
    private void updateMeleeAi() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            applyPendingLaunch();
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        // Retreats within 50 px, closer than behaviors 24 and 32.
                        if (isNearX(50, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(150, 21)) {
                            // Unlike behavior 4 there is no timer: 65% of the time it attacks, and
                            // otherwise it picks a random action.
                            if (RandomSource.chancePercent(65)) {
                                changeState(24, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(50, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(150, 21)) {
                                if (RandomSource.chancePercent(65)) {
                                    changeState(24, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 24:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 31:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 24. After the shared reaction and engagement steps, it retreats within 60 px. It
     * attacks with the 24-25-26 chain at 180 px (65%) and fires a shot (27-28) at 360 px (35%); a
     * failed roll at either band picks a random action. Farther away it approaches 40% of the
     * time. States 30 and 32 run in its shots.
     */
    private void updateMixedAi() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            applyPendingLaunch();
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        if (isNearX(60, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(180, 21)) {
                            if (RandomSource.chancePercent(65)) {
                                changeState(24, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (checkNearTarget(360, 21)) {
                            if (RandomSource.chancePercent(35)) {
                                changeState(27, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 180, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(60, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(180, 21)) {
                                if (RandomSource.chancePercent(65)) {
                                    changeState(24, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (checkNearTarget(360, 21)) {
                                if (RandomSource.chancePercent(35)) {
                                    changeState(27, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 180, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 24:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 27:
                    if (isAnimEnded()) {
                        changeState(28, true);
                    }
                    break;
                case 28:
                    if (isAnimEnded()) {
                        // The shot spawns when the draw animation ends, at this actor's position,
                        // one layer up and facing the same way.
                        spawnShot(this.flags[0], 0, 0, this.layer + 1);
                        changeState(29, true);
                    }
                    break;
                case 29:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 30:
                    // In the shot: it vanishes after landing a hit, or once its hit box has left
                    // the view in its direction of travel.
                    if (tryAttackHit()) {
                        this.flags[3] = false;
                        break;
                    }
                    if (reachedEdgeX()) {
                        this.flags[3] = false;
                    }
                    break;
                case 31:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 32:
                    // State 32 removes the actor when its animation ends.
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 11. After the shared reaction and engagement steps, it retreats within 50 px and
     * shoots (27-28) at 300 px 65% of the time. Otherwise it approaches 90% of the time. It has no
     * melee chain, and takeHit never lets it counter.
     */
    private void updateShooterAi() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            applyPendingLaunch();
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        if (isNearX(50, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(300, 21)) {
                            if (RandomSource.chancePercent(65)) {
                                changeState(27, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (RandomSource.chancePercent(90)) {
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(50, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(300, 21)) {
                                if (RandomSource.chancePercent(65)) {
                                    changeState(27, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 27:
                    if (isAnimEnded()) {
                        changeState(28, true);
                    }
                    break;
                case 28:
                    if (isAnimEnded()) {
                        spawnShot(this.flags[0], 0, 0, this.layer + 1);
                        changeState(29, true);
                    }
                    break;
                case 29:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 30:
                    // Shots of this behavior keep flying after a hit and vanish only once they
                    // have left the view.
                    tryAttackHit();
                    if (reachedEdgeX()) {
                        this.flags[3] = false;
                    }
                    break;
                case 31:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 32:
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 30: the melee attack is gated by RandomSource.hasTimedOut(2000), and a failed roll
     * picks a random action.
     */
    private void updateSlowMeleeAi() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            applyPendingLaunch();
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        if (isNearX(50, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(150, 21)) {
                            if (RandomSource.hasTimedOut(2000)) {
                                changeState(24, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(50, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(150, 21)) {
                                if (RandomSource.hasTimedOut(2000)) {
                                    changeState(24, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 24:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 31: state 20 waits for RandomSource.hasTimedOut(1000) after the animation instead of
     * a coin flip.
     */
    private void updateSniperAi() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            applyPendingLaunch();
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        // Retreats within 75 px, where behavior 11 uses 50.
                        if (isNearX(75, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(300, 21)) {
                            if (RandomSource.chancePercent(65)) {
                                changeState(27, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (RandomSource.chancePercent(90)) {
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(75, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(300, 21)) {
                                if (RandomSource.chancePercent(65)) {
                                    changeState(27, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 150, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded() && RandomSource.hasTimedOut(1000)) {
                        chooseRandomAction();
                    }
                    break;
                case 27:
                    if (isAnimEnded()) {
                        changeState(28, true);
                    }
                    break;
                case 28:
                    if (isAnimEnded()) {
                        spawnShot(this.flags[0], 0, 0, this.layer + 1);
                        changeState(29, true);
                    }
                    break;
                case 29:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 30:
                    tryAttackHit();
                    if (reachedEdgeX()) {
                        this.flags[3] = false;
                    }
                    break;
                case 31:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 32:
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 32: the same ranges, rolls and states as behavior 24 in updateMixedAi, including
     * shots that vanish after one hit.
     */
    private void updateHeavyMixedAi() {
        Actor target = GameView.actors[GameView.activeActor];
        if (!updateCommonStates() && !checkEngagement()) {
            applyPendingLaunch();
            switch (this.state) {
                case 0:
                    if (GameView.aiEnabled && isAnimEnded() && (isNearFacing(target, 640, 200) || isNearFacingAway(target, 640, 200))) {
                        if (!isFacingTarget(target)) {
                            setFacing(!this.flags[0]);
                        }
                        if (isNearX(60, GameView.activeActor)) {
                            changeState(6, true);
                            break;
                        }
                        if (checkNearTarget(180, 21)) {
                            if (RandomSource.chancePercent(65)) {
                                changeState(24, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (checkNearTarget(360, 21)) {
                            if (RandomSource.chancePercent(35)) {
                                changeState(27, true);
                                break;
                            }
                            chooseRandomAction();
                            break;
                        }
                        if (RandomSource.chancePercent(40)) {
                            if (isAnimEnded()) {
                                moveToward(target, 180, 21);
                            }
                            break;
                        }
                        chooseRandomAction();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (this.blockedLeft != 11 && this.blockedRight != 11) {
                        if (this.blockedUp != 11 && this.blockedDown != 11) {
                            if (isNearX(60, GameView.activeActor)) {
                                changeState(6, true);
                                break;
                            }
                            if (checkNearTarget(180, 21)) {
                                if (RandomSource.chancePercent(65)) {
                                    changeState(24, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (checkNearTarget(360, 21)) {
                                if (RandomSource.chancePercent(35)) {
                                    changeState(27, true);
                                    break;
                                }
                                chooseRandomAction();
                                break;
                            }
                            if (isBlocked() && (this.state == 1 || this.state == 2 || this.state == 5)
                                    || (tryMoveVertical(-1, true) || tryMoveVertical(1, true))
                                    && (this.state == 3 || this.state == 4 || this.state == 6)) {
                                chooseRandomAction();
                                break;
                            }
                            if (isAnimEnded()) {
                                moveToward(target, 180, 21);
                            }
                            break;
                        }
                        if (this.blockedRight == 11) {
                            changeState(3, true);
                            break;
                        }
                        changeState(1, true);
                        break;
                    }
                    changeState(3, true);
                    break;
                case 20:
                    if (isAnimEnded()) {
                        if (RandomSource.randomBelow(2) == 0) {
                            changeState(0, true);
                            this.counter2 = 1;
                            break;
                        }
                        changeState(6, true);
                    }
                    break;
                case 24:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(25, true);
                    }
                    break;
                case 25:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(26, true);
                    }
                    break;
                case 26:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 27:
                    if (isAnimEnded()) {
                        changeState(28, true);
                    }
                    break;
                case 28:
                    if (isAnimEnded()) {
                        spawnShot(this.flags[0], 0, 0, this.layer + 1);
                        changeState(29, true);
                    }
                    break;
                case 29:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 30:
                    if (tryAttackHit()) {
                        this.flags[3] = false;
                        break;
                    }
                    if (reachedEdgeX()) {
                        this.flags[3] = false;
                    }
                    break;
                case 31:
                    if (isAnimEnded()) {
                        changeState(20, true);
                    }
                    break;
                case 32:
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True when any live, active actor in firstSpawnSlot..actorCount (inclusive) overlaps this one on
     * the first tick of its current frame.
     */
    private boolean isHitByAlly() {
        for (int i = GameView.scriptRunner.firstSpawnSlot; i <= GameView.scriptRunner.actorCount; i++) {
            // frameTimer == 0 limits each ally frame to one hit.
            if (GameView.actors[i].flags[3] && GameView.actors[i].active && overlapsActor(GameView.actors[i])
                    && GameView.actors[i].frameTimer == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Behavior 26. The first touch before the intro queues story 1; touches after that story
     * (which ends uiBlocking) open the door menu screen 23.
     */
    private void updateDoor() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0 && overlapsCollision(GameView.actors[GameView.activeActor], 0)) {
            if (!GameView.introShown && !GameView.doorPrompted) {
                GameView.scriptRunner.queueScene(1);
                GameView.transitionPending = true;
                GameView.uiBlocking = true;
                GameView.doorPrompted = true;
            } else if (!GameView.uiBlocking) {
                UiManager.clearAll();
                UiManager.ensureUiLoaded("GameDoorMenu");
                GameView.switchMode(23);
                GameView.screenChanged = true;
            }
        }
    }

    /**
     * Behavior 27: type 40 sets buffValues[0] to 50 and type 41 sets buffValues[1] to 100, each
     * with a 30 s timer. The pickup is removed whenever the player touches it.
     */
    private void updatePickupBuff() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            Actor player = GameView.actors[GameView.activeActor];
            if (overlapsAt(player, 0)) {
                GameView.uiController.playSound(20);
                switch (this.type) {
                    case 40: {
                        // The aura is spawned through the player, so createActor copies the
                        // player's unitId and active flag. It goes one layer below the player and
                        // is then placed on it.
                        int effectId = player.spawnActor(42, 0, false, 0, 0, player.layer - 1);
                        GameView.actors[effectId].posX = player.posX;
                        GameView.actors[effectId].posY = player.posY;
                        GameData.buffValues[0] = 50;
                        // The buff lasts 30 one-second steps of updateBuffAura.
                        GameData.buffTimers[0] = 30;
                        player.effects.addTextEffect(player, 10);
                        break;
                    }
                    case 41: {
                        int effectId = player.spawnActor(43, 0, false, 0, 0, player.layer - 1);
                        GameView.actors[effectId].posX = player.posX;
                        GameView.actors[effectId].posY = player.posY;
                        GameData.buffValues[1] = 100;
                        GameData.buffTimers[1] = 30;
                        player.effects.addTextEffect(player, 9);
                        break;
                    }
                    default:
                        break;
                }
                this.flags[3] = false;
            }
        }
    }

    /**
     * Behavior 28. State 0 collects fragment 0 on touch with no UI. States 5 to 8 collect
     * fragments 1 to 4 and show the fragment screen; for example, state 6 sets fragmentIndex 2 and
     * fragmentsCollected[2].
     */
    private void updateFragment() {
        Actor player = GameView.actors[GameView.activeActor];
        switch (this.state) {
            case 0:
                if (overlapsAt(player, 0)) {
                    GameData.fragmentsCollected[0] = true;
                    this.flags[3] = false;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                if (overlapsAt(player, 0)) {
                    UiManager.ensureUiLoaded("HuoDeSuiPian");
                    GameView.fragmentIndex = this.state - 4;
                    GameView.showFragment = true;
                    GameView.uiBlocking = true;
                    GameData.fragmentsCollected[this.state - 4] = true;
                    this.flags[3] = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Behavior 33: once actor unitId is in state subId and this animation has ended, runs script
     * spawnParams[0] and removes itself.
     */
    private void updateScriptOnState() {
        if (GameView.actors[this.unitId].state == this.subId && isAnimEnded()) {
            GameView.scriptRunner.loadStory(String.valueOf(this.spawnParams[0]));
            this.flags[3] = false;
        }
    }

    /**
     * Behavior 5: unitId and subId are the x and y trigger radius in px. spawnParams[0] is the
     * level to load, and spawnParams[1] is the level flag to set, negative for none. The live flag
     * is cleared before passGate.
     */
    private void updateAreaTrigger() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            int rangeX = this.unitId;
            int rangeY = this.subId;
            if (isNearX(rangeX, GameView.activeActor) && isNearY(rangeY, GameView.activeActor)) {
                this.flags[3] = false;
                if (this.spawnParams[1] >= 0) {
                    GameData.setLevelFlag(GameView.stageId, this.spawnParams[1]);
                }
                GameView.scriptRunner.passGate(this.spawnParams[0], 0);
            }
        }
    }

    /**
     * Behavior 16: plays story spawnParams[0] once the player is inside the unitId x subId px box.
     */
    private void updateDialogTrigger() {
        if (GameData.getHp(GameData.currentHero) > 0) {
            int rangeX = this.unitId;
            int rangeY = this.subId;
            if (isNearX(rangeX, GameView.activeActor) && isNearY(rangeY, GameView.activeActor)) {
                GameView.scriptRunner.queueScene(this.spawnParams[0]);
                GameData.markTriggered(this.id);
                this.flags[3] = false;
            }
        }
    }

    /**
     * Behavior 19: sets level flag spawnParams[1] on level spawnParams[0] once the player is
     * inside the box.
     */
    private void updateFlagTrigger() {
        if (GameData.getHp(GameData.currentHero) > 0) {
            int rangeX = this.unitId;
            int rangeY = this.subId;
            if (isNearX(rangeX, GameView.activeActor) && isNearY(rangeY, GameView.activeActor)) {
                this.flags[3] = false;
                GameData.setLevelFlag(this.spawnParams[0], this.spawnParams[1]);
            }
        }
    }

    /**
     * Behavior 18: the subId actors after this one in the pool form the arena. Phase 0 fires when
     * the player is within 16 px in x: it locks scrolling to spawnParams and makes them live,
     * clamped to the map. Phase 1 returns early while any of them is live with hp > 0, then
     * unlocks and ends.
     */
    private void updateArenaLock() {
        switch (this.phase) {
            case 0: {
                int rangeY = this.unitId;
                if (isNearX(16, GameView.activeActor) && isNearY(rangeY, GameView.activeActor)) {
                    SpriteCamera.setScrollLimits(this.spawnParams[0], this.spawnParams[1]);
                    // The members are the slots myId + 1 to myId + subId; for example, myId 40 and
                    // subId 3 cover 41, 42 and 43.
                    for (int i = this.myId + 1; i <= this.myId + this.subId; i++) {
                        if (GameView.actors[i] != null) {
                            GameView.actors[i].flags[3] = true;
                            GameView.actors[i].clampToMap = true;
                        }
                    }
                    this.phase = 1;
                }
                break;
            }
            case 1:
                for (int i = this.myId + 1; i <= this.myId + this.subId; i++) {
                    // Any member that is still live with hp > 0 keeps the arena locked for another
                    // tick.
                    if (GameView.actors[i] != null && GameView.actors[i].flags[3] && GameView.actors[i].hp > 0) {
                        return;
                    }
                }
                SpriteCamera.resetBounds();
                this.phase = 0;
                this.flags[3] = false;
                break;
            default:
                break;
        }
    }

    /**
     * Behavior 21: spawnParams holds two actor indices, which are made live and moved to this
     * actor.
     */
    private void updateRevealTrigger() {
        if (GameData.getHp(GameData.currentHero) > 0) {
            int rangeX = this.unitId;
            int rangeY = this.subId;
            if (isNearX(rangeX, GameView.activeActor) && isNearY(rangeY, GameView.activeActor)) {
                this.flags[3] = false;
                for (int i = 0; i < this.spawnParams.length; i++) {
                    if (GameView.actors[this.spawnParams[i]] != null) {
                        GameView.actors[this.spawnParams[i]].flags[3] = true;
                        GameView.actors[this.spawnParams[i]].posX = this.posX;
                        GameView.actors[this.spawnParams[i]].posY = this.posY;
                    }
                }
            }
        }
    }

    /**
     * Behavior 2. The three plates differ only in marker offset and number (1, 2, 3), and unitId 0
     * disables a plate. The first step spawns a type 44 marker kept in GameData.switchMarker.
     * On level 701 that step activates at once; elsewhere activation waits for
     * GameData.switchReady and repeats every tick it holds. Stepping off calls releaseSwitch
     * with this plate's number.
     */
    private void updateSwitch() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0 && this.unitId != 0) {
            Actor player = GameView.actors[GameView.activeActor];
            switch (this.type) {
                case 47:
                    if (overlapsCollision(player, 0)) {
                        GameView.hintVisible = false;
                        if (GameView.stageId != 701) {
                            if (this.counter1 == 0) {
                                spawnSwitchMarker(0, -183, 1);
                                this.counter1 = 1;
                            }
                            // Off level 701, activation repeats on each tick the plate is held
                            // while GameData.switchReady is set.
                            if (GameData.switchReady) {
                                GameData.activateSwitch(this);
                            }
                            break;
                        }
                        if (this.counter1 == 0) {
                            spawnSwitchMarker(0, -183, 1);
                            this.counter1 = 1;
                            GameData.activateSwitch(this);
                        }
                        break;
                    }
                    // Off the plate, releaseSwitch acts only when the marker's counter1 holds this
                    // plate's number. Leaving one plate therefore does not release a marker placed
                    // by another.
                    if (GameData.switchMarker >= 0) {
                        releaseSwitch(GameView.actors[GameData.switchMarker], 1);
                    }
                    break;
                case 49:
                    if (overlapsCollision(player, 0)) {
                        if (GameView.stageId != 701) {
                            if (this.counter1 == 0) {
                                spawnSwitchMarker(20, -183, 2);
                                this.counter1 = 2;
                            }
                            if (GameData.switchReady) {
                                GameData.activateSwitch(this);
                            }
                            break;
                        }
                        if (this.counter1 == 0) {
                            spawnSwitchMarker(20, -183, 2);
                            this.counter1 = 2;
                            GameData.activateSwitch(this);
                        }
                        break;
                    }
                    if (GameData.switchMarker >= 0) {
                        releaseSwitch(GameView.actors[GameData.switchMarker], 2);
                    }
                    break;
                case 50:
                    if (overlapsCollision(player, 0)) {
                        if (GameView.stageId != 701) {
                            if (this.counter1 == 0) {
                                spawnSwitchMarker(0, -153, 3);
                                this.counter1 = 3;
                            }
                            if (GameData.switchReady) {
                                GameData.activateSwitch(this);
                            }
                            break;
                        }
                        if (this.counter1 == 0) {
                            spawnSwitchMarker(0, -153, 3);
                            this.counter1 = 3;
                            GameData.activateSwitch(this);
                        }
                        break;
                    }
                    if (GameData.switchMarker >= 0) {
                        releaseSwitch(GameView.actors[GameData.switchMarker], 3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Type 37. Pickup needs the coin on the ground and in states 0–3; gold is counter1 *
     * RandomSource.power(10, state). Otherwise states 0–3 fly.
     */
    private void updateCoin() {
        Actor player = GameView.actors[GameView.activeActor];
        if (this.posZ >= 0 && this.state < 4 && overlapsAnyBox(player, 0)) {
            GameView.uiController.playSound(24);
            // The coin's state chooses the power of ten applied to counter1.
            int value = RandomSource.power(10, this.state);
            if (value > 0) {
                player.effects.addGoldEffect(player, this.counter1 * value);
                GameData.addGold(this.counter1 * value);
            }
            this.counter1 = 0;
            changeState(4, true);
        } else {
            switch (this.state) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // In flight (states 0 to 3), x and y move by fixed-point velocity, while velZ
                    // is in whole px.
                    this.posX += this.velX;
                    this.posY += this.velY;
                    this.posZ += this.velZ << 8;
                    this.velZ += this.accelZ;
                    // Once 50 px up (posZ -12800), the vertical acceleration becomes 2. Example: a
                    // reward-drop coin with velZ -5 and accelZ -1 climbs 5, 6, 7, 8, 9, 10 and 11
                    // px, passing 50 px on the seventh tick, and is then slowed and brought down.
                    if (this.posZ <= -12800) {
                        this.accelZ = 2;
                    }
                    // On landing all motion stops, and the coin lies there until picked up.
                    if (getPosZ() >= 0) {
                        this.velY = 0;
                        this.velX = 0;
                        this.velZ = 0;
                        this.accelZ = 0;
                    }
                    break;
                case 4:
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Type 24. On touch while grounded, state 0 gives item 104 and state 1 gives item 115. Any
     * other state is collected with the sound but gives nothing. Until picked up, states 0 and 1
     * rise and fall in Z only, with the same switch to acceleration 2 past 50 px as coins.
     */
    private void updateItem() {
        Actor player = GameView.actors[GameView.activeActor];
        if (this.posZ >= 0 && overlapsAnyBox(player, 0)) {
            GameView.uiController.playSound(24);
            if (this.state == 0) {
                player.effects.addItemEffect(player, 104);
                GameData.addItem(104, 1);
            } else if (this.state == 1) {
                player.effects.addItemEffect(player, 115);
                GameData.addItem(115, 1);
            }
            this.flags[3] = false;
        } else {
            switch (this.state) {
                case 0:
                case 1:
                    this.posZ += this.velZ << 8;
                    this.velZ += this.accelZ;
                    if (this.posZ <= -12800) {
                        this.accelZ = 2;
                    }
                    if (getPosZ() >= 0) {
                        this.velX = 0;
                        this.velZ = 0;
                        this.accelZ = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 8. changeState(2) comes first and state 2 has no case, so the drops happen exactly
     * once. It drops subId copies of item unitId, then spawnParams[1] copies of item
     * spawnParams[0]; failed spawns are skipped.
     */
    private void updateChest() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            switch (this.state) {
                case 0:
                    if (overlapsActorMargin(GameView.actors[GameView.activeActor], 0)) {
                        changeState(1, true);
                    }
                    break;
                case 1:
                    if (isAnimEnded()) {
                        changeState(2, true);
                        for (int i = 0; i < this.subId; i++) {
                            int dropId = spawnActor(24, GameData.getDropState(this.unitId), this.flags[0], 0, 0, this.layer + 1);
                            if (dropId >= 0) {
                                GameView.actors[dropId].spawnParams[1] = this.unitId;
                            }
                        }
                        for (int i = 0; i < this.spawnParams[1]; i++) {
                            int dropId = spawnActor(24, GameData.getDropState(this.spawnParams[0]), this.flags[0], 0, 0, this.layer + 1);
                            if (dropId >= 0) {
                                GameView.actors[dropId].spawnParams[1] = this.spawnParams[0];
                            }
                        }
                        GameData.markOpened(this.id);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 17. Touching it starts state 1, and then one drop is made each time tickDelay(300)
     * passes. The items unitId, subId and spawnParams[0] come first, skipping negative ids, then
     * the coins for the gold total spawnParams[1]. After the last coin it clears its live flag and
     * is marked opened.
     */
    private void updateTreasure() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            spawnLoop:
            switch (this.state) {
                case 0:
                    if (overlapsActorMargin(GameView.actors[GameView.activeActor], 0)) {
                        changeState(1, true);
                    }
                    break;
                case 1:
                    // The delay gates every drop, so items and coins come out one per elapsed
                    // delay.
                    if (tickDelay(300)) {
                        switch (this.phase) {
                            case 0: {
                                int[] itemIds = {this.unitId, this.subId, this.spawnParams[0]};
                                // one drop per tick
                                while (this.counter1 < itemIds.length) {
                                    if (itemIds[this.counter1] >= 0) {
                                        int dropId = spawnActor(24, GameData.getDropState(itemIds[this.counter1]), false, 0, 0, this.layer + 1);
                                        if (dropId >= 0) {
                                            GameView.actors[dropId].spawnParams[1] = itemIds[this.counter1];
                                            this.counter1++;
                                            break;
                                        }
                                    }
                                    // counter1 moves to the next id after a spawn and also when
                                    // the spawn fails, so a drop with no free slot is skipped, not
                                    // retried.
                                    this.counter1++;
                                }
                                if (this.counter1 >= itemIds.length) {
                                    this.phase = 1;
                                    this.counter1 = 0;
                                }
                                break;
                            }
                            case 1: {
                                int total = this.spawnParams[1];
                                // Gold is split into coin counts by digit, with the ones digit
                                // halved. Example: 2345 gives 2 coins in state 3, 3 in state 2, 4
                                // in state 1 and 2 in state 0; coinStates[3] stays 0.
                                int[] coinCounts = {total / 1000, total % 1000 / 100, total % 100 / 10, total % 10 / 2};
                                int[] coinStates = new int[4];
                                coinStates[0] = 3;
                                coinStates[1] = 2;
                                coinStates[2] = 1;
                                while (this.counter1 < coinCounts.length) {
                                    if (coinCounts[this.counter1] > 0) {
                                        while (this.counter2 < coinCounts[this.counter1]) {
                                            // Each coin is worth one unit.
                                            int coinId = spawnCoin(coinStates[this.counter1], false, this.layer + 1, 1);
                                            if (coinId >= 0) {
                                                GameView.actors[coinId].velX = RandomSource.randomSigned(5) << 8;
                                                this.counter2++;
                                                // Leaving the whole switch keeps counter1 and
                                                // counter2 where they are, so the next elapsed delay
                                                // continues with the next coin.
                                                break spawnLoop;
                                            }
                                            this.counter2++;
                                        }
                                        if (this.counter2 >= coinCounts[this.counter1]) {
                                            this.counter2 = 0;
                                        }
                                    }
                                    this.counter1++;
                                }
                                // Once all four digits are done, the counters reset and the
                                // treasure is gone for good.
                                if (this.counter1 >= coinCounts.length) {
                                    this.phase = 0;
                                    this.counter1 = 0;
                                    this.counter2 = 0;
                                    this.flags[3] = false;
                                    GameData.markOpened(this.id);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 29. State 0 waits for a player hit, which handleHit turns into state 1. When that
     * animation ends, it drops subId items of state unitId in one tick, then one coin per gold
     * digit, and clears its live flag once they exist.
     */
    private void updateRewardDrop() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            switch (this.state) {
                case 0:
                    tryReceiveHit();
                    break;
                case 1:
                    if (isAnimEnded()) {
                        switch (this.phase) {
                            case 0:
                                for (int i = 0; i < this.subId; i++) {
                                    int dropId = spawnActor(24, this.unitId, this.flags[0], 0, 0, this.layer - 1);
                                    if (dropId >= 0) {
                                        GameView.actors[dropId].spawnParams[1] = this.unitId;
                                        Actor drop = GameView.actors[dropId];
                                        // i * 60 / 2 spreads the drops 30 px apart to the right:
                                        // 0, 30, 60 px.
                                        drop.posX = (i * 60 / 2 << 8) + drop.posX;
                                        GameView.actors[dropId].velZ = -10;
                                        // accelZ -1 keeps the drop speeding upward until
                                        // updateItem switches it to 2 past 50 px.
                                        GameView.actors[dropId].accelZ = -1;
                                        this.counter1++;
                                    }
                                }
                                // counter1 counts successful drops, and phase 1 starts once it has
                                // reached subId.
                                if (this.counter1 >= this.subId) {
                                    this.counter1 = 0;
                                    this.phase = 1;
                                }
                                break;
                            case 1: {
                                int total = this.spawnParams[1];
                                // Here the ones digit is kept whole, and each nonzero digit
                                // becomes a single coin worth that digit. Example: 2345 gives
                                // coins worth 2, 3, 4 and 5 in states 3, 2, 1 and 0.
                                int[] coinCounts = {total / 1000, total % 1000 / 100, total % 100 / 10, total % 10};
                                int[] coinStates = new int[4];
                                coinStates[0] = 3;
                                coinStates[1] = 2;
                                coinStates[2] = 1;
                                for (int i = 0; i < coinCounts.length; i++) {
                                    if (coinCounts[i] > 0) {
                                        int coinId = spawnActor(37, coinStates[i], false, 0, 0, this.layer - 1);
                                        if (coinId >= 0) {
                                            GameView.actors[coinId].velX = RandomSource.randomSigned(3) << 8;
                                            GameView.actors[coinId].velZ = -5;
                                            GameView.actors[coinId].accelZ = -1;
                                            GameView.actors[coinId].counter1 = coinCounts[i];
                                            coinCounts[i] = 0;
                                        }
                                    }
                                }
                                // coinCounts is rebuilt from the total each tick, so the actor
                                // finishes on a tick where every nonzero digit got its coin.
                                if (coinCounts[0] == 0 && coinCounts[1] == 0 && coinCounts[2] == 0 && coinCounts[3] == 0) {
                                    this.phase = 0;
                                    this.counter2 = 0;
                                    this.flags[3] = false;
                                    GameData.markOpened(this.id);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 23. It works like behavior 17, but opening needs prompt 5 and a fire press. The
     * chest refuses with message 168 unless the store is unlocked or skill 0 is above level 1.
     * Once emptied it goes to state 2 instead of vanishing. counter1 first tracks the prompt and
     * then the drop index.
     */
    private void updateLockedChest() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            spawnLoop:
            switch (this.state) {
                case 0:
                    if (!overlapsAt(GameView.actors[GameView.activeActor], 0)) {
                        // Stepping away hides the prompt this chest showed.
                        if (this.counter1 == 1) {
                            GameView.uiController.showMarker(-1, -1);
                            this.counter1 = 0;
                        }
                        break;
                    }
                    if (this.counter1 == 0 && !GameView.uiController.markerVisible) {
                        GameView.uiController.showMarker(5, -1);
                        this.counter1 = 1;
                    }
                    if (this.counter1 == 1 && GameView.isFirePressed(true)) {
                        if (!GameData.storeUnlocked && GameData.getSkillLevel(GameData.currentHero, 0) <= 1) {
                            GameView.uiController.queueMessage(ResourceTables.messages[168]);
                        } else {
                            changeState(1, true);
                            GameView.uiController.showMarker(-1, -1);
                            this.counter1 = 0;
                        }
                        // resetInput(0) follows a press whether or not it opened the chest.
                        GameView.resetInput(0);
                    }
                    break;
                case 1:
                    if (tickDelay(300)) {
                        switch (this.phase) {
                            case 0: {
                                int[] itemIds = {this.unitId, this.subId, this.spawnParams[0]};
                                while (this.counter1 < itemIds.length) {
                                    if (itemIds[this.counter1] >= 0) {
                                        int dropId = spawnActor(24, GameData.getDropState(itemIds[this.counter1]), false, 0, 0, this.layer + 1);
                                        if (dropId >= 0) {
                                            GameView.actors[dropId].spawnParams[1] = itemIds[this.counter1];
                                            this.counter1++;
                                            break;
                                        }
                                    }
                                    this.counter1++;
                                }
                                if (this.counter1 >= itemIds.length) {
                                    this.phase = 1;
                                    this.counter1 = 0;
                                }
                                break;
                            }
                            case 1: {
                                int total = this.spawnParams[1];
                                int[] coinCounts = {total / 1000, total % 1000 / 100, total % 100 / 10, total % 10 / 2};
                                int[] coinStates = new int[4];
                                coinStates[0] = 3;
                                coinStates[1] = 2;
                                coinStates[2] = 1;
                                while (this.counter1 < coinCounts.length) {
                                    if (coinCounts[this.counter1] > 0) {
                                        while (this.counter2 < coinCounts[this.counter1]) {
                                            // Each coin is worth one unit.
                                            int coinId = spawnCoin(coinStates[this.counter1], false, this.layer + 1, 1);
                                            if (coinId >= 0) {
                                                GameView.actors[coinId].velX = RandomSource.randomSigned(5) << 8;
                                                this.counter2++;
                                                break spawnLoop;
                                            }
                                            this.counter2++;
                                        }
                                        if (this.counter2 >= coinCounts[this.counter1]) {
                                            this.counter2 = 0;
                                        }
                                    }
                                    this.counter1++;
                                }
                                if (this.counter1 >= coinCounts.length) {
                                    this.phase = 0;
                                    this.counter1 = 0;
                                    this.counter2 = 0;
                                    changeState(2, true);
                                    GameData.markOpened(this.id);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 10: fires once, on the first tick the player is not overlapping, putting actor
     * spawnParams[0] into state spawnParams[1].
     */
    private void updateStateSwitch() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            switch (this.state) {
                case 0:
                    if (!overlapsAt(GameView.actors[GameView.activeActor], 0)) {
                        changeState(1, true);
                        GameView.actors[this.spawnParams[0]].changeState(this.spawnParams[1], true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 15. Within a screen of the player, it pushes the player out of solid states and
     * takes hits, which run takeObjectHit; a received hit ends the tick. State 1 moves on to 2,
     * state 3 returns to 0, and state 4 removes the actor when its animation ends.
     */
    private void updateBreakable() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            if (isNearPlayer()) {
                if (this.data.isSolidState(this.state)) {
                    pushPlayer();
                }
                if (tryReceiveHit()) {
                    return;
                }
            }
            switch (this.state) {
                case 1:
                    if (isAnimEnded()) {
                        changeState(2, true);
                    }
                    break;
                case 3:
                    if (isAnimEnded()) {
                        changeState(0, true);
                    }
                    break;
                case 4:
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 12: the same push and hit handling, and in state 0 it hurts the player on contact.
     */
    private void updateObstacle() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            if (isNearPlayer()) {
                if (this.data.isSolidState(this.state)) {
                    pushPlayer();
                }
                if (tryReceiveHit()) {
                    return;
                }
            }
            switch (this.state) {
                case 0:
                    tryAttackHit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 13 patrols. States 0 and 1 go up and down, and states 2 and 3 go left and right,
     * each flipping to its partner when blocked. It hurts the player on contact in every leg and
     * pushes the player out of solid states.
     */
    private void updatePatrol() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            if (isNearPlayer() && this.data.isSolidState(this.state)) {
                pushPlayer();
            }
            switch (this.state) {
                case 0:
                    tryAttackHit();
                    // The up leg turns on a block left by the last move on its y side, or when a
                    // probe at the top of its collision box hits.
                    if (!isBlockedVertically(this.velY < 0) && !tryMoveVertical(-1, false)) {
                        break;
                    }
                    changeState(1, true);
                    break;
                case 1:
                    tryAttackHit();
                    if (!isBlockedVertically(this.velY < 0) && !tryMoveVertical(1, false)) {
                        break;
                    }
                    changeState(0, true);
                    break;
                case 2:
                    tryAttackHit();
                    // The left and right legs also turn once they are more than 178 px (45568)
                    // from startX.
                    if (this.startX - this.posX <= 45568 && !tryMoveHorizontal(-1, false)) {
                        break;
                    }
                    changeState(3, true);
                    break;
                case 3:
                    tryAttackHit();
                    if (this.posX - this.startX <= 45568 && !tryMoveHorizontal(1, false)) {
                        break;
                    }
                    changeState(2, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 14. In state 0, the player's hit box touching this one springs the trap (1), which
     * then goes to 5. States 2 and 3 are the strike, which hurts on contact, and its end.
     */
    private void updateTrap() {
        if (!GameView.gamePaused && GameData.getHp(GameData.currentHero) > 0) {
            if (isNearPlayer()) {
                if (this.data.isSolidState(this.state)) {
                    pushPlayer();
                }
                if (tryReceiveHit()) {
                    return;
                }
            }
            switch (this.state) {
                case 0:
                    if (GameView.actors[GameView.activeActor].overlapsAt(this, 0)) {
                        changeState(1, true);
                    }
                    break;
                case 1:
                    if (isAnimEnded()) {
                        changeState(5, true);
                    }
                    break;
                case 2:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        changeState(3, true);
                    }
                    break;
                case 3:
                    if (isAnimEnded()) {
                        this.flags[3] = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Behavior 20, which runs only within a screen of the player. It waits in state 0 until
     * hitDestructible moves it to 1. State 1 hurts the player on contact, and at its end plays
     * sound 8 and runs removeSelf. State 2 also ends in removeSelf, and state 3 returns to 0.
     */
    private void updateDestructible() {
        if (!GameView.gamePaused && isNearPlayer()) {
            switch (this.state) {
                case 0:
                    if (!tryReceiveHit()) {
                        isAnimEnded();
                    }
                    break;
                case 1:
                    tryAttackHit();
                    if (isAnimEnded()) {
                        GameView.uiController.playSound(8);
                        removeSelf();
                    }
                    break;
                case 2:
                    if (isAnimEnded()) {
                        removeSelf();
                    }
                    break;
                case 3:
                    if (isAnimEnded()) {
                        changeState(0, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared layer for the fighting behaviors. It returns true, using up the tick, when the game
     * is paused, when a hit was taken this tick, or when the state is a reaction (6 to 18) or a
     * death state (21 to 23). Each of those states runs its own method. Solid states push the
     * player first. Any other state returns false, and the caller's own switch runs.
     */
    private boolean updateCommonStates() {
        if (isPaused()) {
            return true;
        }
        if (this.data.isSolidState(this.state)) {
            pushPlayer();
        }
        if (tryReceiveHit()) {
            return true;
        }
        switch (this.state) {
            case 6:
                updateRetreat();
                break;
            case 7:
                updateHurt();
                break;
            case 8:
                updateLaunchRise();
                break;
            case 9:
                updateLaunchPeak();
                break;
            case 10:
                updateFalling();
                break;
            case 11:
                updateAirHit();
                break;
            case 12:
                updateSlam();
                break;
            case 13:
                updateLanding();
                break;
            case 14:
                updateLyingDown();
                break;
            case 15:
                updateGetUp();
                break;
            case 16:
                updateGroundHit();
                break;
            case 17:
                updateWallBounce();
                break;
            case 18:
                updateStagger();
                break;
            case 21:
            case 22:
            case 23:
                updateDying();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Death states 21 to 23: sound 16 plays every tick, and removeSelf runs when the animation
     * ends.
     */
    private void updateDying() {
        GameView.uiController.playSound(16);
        if (isAnimEnded()) {
            removeSelf();
        }
    }

    /**
     * Does nothing while the level is ending, so the actor stays live. Otherwise it releases the
     * lock and updates the boss count, setting gateCleared and showing the results once the count
     * reaches 0. It then clears the live flag and spawns effect type 5.
     */
    private void removeSelf() {
        if (GameView.levelEnding) {
            return;
        }
        if (this.targetActor != -1) {
            GameView.releaseActorLock(this.targetActor);
        }
        if (SpriteCamera.isBossType(this.type)) {
            GameData.bossCount--;
            GameView.bossId = -1;
            if (GameData.bossCount <= 0) {
                GameData.bossCount = 0;
                GameData.gateCleared = true;
                GameView.showResults();
            }
        }
        this.flags[3] = false;
        TaskManager.logKillEnemy(this.unitId);
        GameView.scriptRunner.spawnGameActor(5, 0, false, this.posX, ((getHitBox(false)[0] + getHitBox(false)[2]) / 2 << 8) + this.posY, this.layer + 1);
        GameData.killCount++;
        // The kill drops the record's item (subId) and its gold (spawnParams[1]) as one coin worth
        // all of it (state 0: counter1 x 1 gold).
        if (this.subId > 0) {
            spawnActor(24, GameData.getDropState(this.subId), this.flags[0], -30, 0, this.layer);
        }
        if (this.spawnParams[1] > 0) {
            spawnCoin(0, this.flags[0], this.layer, this.spawnParams[1]);
        }
    }

    // A shot of this actor's type in state 30. It is not collidable: the tile and obstacle probes
    // ignore it, and checkEngagement does not take it to approach the player, so a volley's shots
    // count the volley down.
    private void spawnShot(boolean facing, int offsetX, int offsetY, int newLayer) {
        int shotId = spawnActor(this.type, 30, facing, offsetX, offsetY, newLayer);
        if (shotId >= 0) {
            GameView.actors[shotId].collidable = false;
        }
    }

    // The marker (type 44) over switch plate number plate, kept in GameData.switchMarker, which
    // is -1 when no slot is free.
    private void spawnSwitchMarker(int offsetX, int offsetY, int plate) {
        GameData.switchMarker = spawnActor(44, 0, false, offsetX, offsetY, this.layer);
        if (GameData.switchMarker >= 0) {
            GameView.actors[GameData.switchMarker].counter1 = plate;
        }
    }

    // A coin (type 37) worth counter1 units that hops up: velZ and accelZ in whole px, as
    // updateCoin shifts them. Returns its slot, or -1 when none is free.
    private int spawnCoin(int coinState, boolean facing, int newLayer, int worth) {
        int coinId = spawnActor(37, coinState, facing, 0, 0, newLayer);
        if (coinId >= 0) {
            GameView.actors[coinId].velZ = -8;
            GameView.actors[coinId].accelZ = 2;
            GameView.actors[coinId].counter1 = worth;
        }
        return coinId;
    }

    /**
     * State 14, lying down. With hp left the actor gets up (15); otherwise one of the death states
     * 21, 22 or 23 is picked.
     */
    private void updateLyingDown() {
        if (isAnimEnded()) {
            if (this.hp > 0) {
                changeState(15, true);
            } else {
                int pick = RandomSource.randomBelow(3);
                changeState(new int[]{21, 22, 23}[pick], true);
            }
        }
    }

    /**
     * Uses the same slot search as createActor. The child inherits only position, Z and facing,
     * with unitId, subId, spawnParams and behavior zeroed.
     */
    private int spawnChild(int slot, int newType, int newState, boolean facing, int offsetX, int offsetY, int newLayer) {
        if (slot >= GameView.scriptRunner.actorCount) {
            GameData.log("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            slot = -1;
        } else if (GameView.actors[slot].flags[3]) {
            slot = spawnChild(slot + 1, newType, newState, facing, offsetX, offsetY, newLayer);
        } else {
            GameView.actors[slot].reset();
            GameView.actors[slot].flags[0] = facing;
            GameView.actors[slot].flags[1] = false;
            GameView.actors[slot].flags[2] = true;
            GameView.actors[slot].flags[3] = true;
            GameView.actors[slot].posX = this.posX + (offsetX << 8);
            GameView.actors[slot].posY = this.posY + (offsetY << 8);
            GameView.actors[slot].posZ = this.posZ;
            GameView.actors[slot].unitId = 0;
            GameView.actors[slot].subId = 0;
            GameView.actors[slot].spawnParams[0] = 0;
            GameView.actors[slot].spawnParams[1] = 0;
            GameView.actors[slot].behavior = 0;
            GameView.actors[slot].isProjectile = false;
            GameView.actors[slot].isRanged = false;
            GameView.actors[slot].isEntryPoint = false;
            GameView.actors[slot].isEntryOnly = false;
            GameView.actors[slot].layer = newLayer;
            GameView.actors[slot].changeType(newType, newState);
            GameData.log("creat Actor ID=(" + slot + ") type=" + newType + " state=" + newState + "-----Began="
                    + GameView.scriptRunner.firstSpawnSlot);
        }
        return slot;
    }

    /**
     * Spawns a type 17 spark at the hit box centre in x and at two thirds of its top offset in y;
     * for example, a top of -90 px puts it 60 px up. A double hit uses state 4, and any other hit
     * a state from RandomSource.randomBelow(6).
     */
    private void spawnHitSpark(Actor attacker, boolean critical) {
        if (attacker.active) {
            if (critical) {
                spawnChild(17, 4, attacker.flags[0], (getHitBox(false)[0] + getHitBox(false)[2]) / 2, getHitBox(false)[1] * 2 / 3, this.layer + 1);
            } else {
                spawnChild(17, RandomSource.randomBelow(6), attacker.flags[0], (getHitBox(false)[0] + getHitBox(false)[2]) / 2,
                        getHitBox(false)[1] * 2 / 3, this.layer + 1);
            }
        }
    }

    /**
     * Like isNearFacing, but for an actor not facing the player.
     */
    private boolean isNearFacingAway(Actor target, int range, int yRange) {
        return !isFacingTarget(target) && isNearX(range, GameView.activeActor) && isNearY(yRange * 3, GameView.activeActor);
    }

    /**
     * Acts on one axis per call, x first. It walks (state 1) toward the player while more than
     * horizontalDelta px away in x. Otherwise it goes down (3) or up (2) while more than half of
     * GameView.laneHeight away in y, and else idles (0). Example: actor at 100 px, player at 400
     * px, delta 150: 250 <= 400, so it faces right and walks.
     */
    private void moveToward(Actor target, int horizontalDelta, int verticalDelta) {
        if (this.posX + (horizontalDelta << 8) <= target.posX) {
            setFacing(false);
            if (this.state != 1) {
                changeState(1, true);
            }
        } else if (this.posX - (horizontalDelta << 8) > target.posX) {
            setFacing(true);
            if (this.state != 1) {
                changeState(1, true);
            }
        } else if (this.posY + (GameView.laneHeight / 2 << 8) <= target.posY) {
            if (this.state != 3) {
                changeState(3, true);
            }
        } else if (this.posY + (-GameView.laneHeight / 2 << 8) > target.posY) {
            if (this.state != 2) {
                changeState(2, true);
            }
        } else if (this.state != 0) {
            changeState(0, true);
        }
    }

    /**
     * Attack range test against the active player. It needs the player within range px in x and
     * verticalRange px in y (both inclusive), this actor facing the player, the player's state not
     * invincible and its GameData hp above 0.
     */
    private boolean checkNearTarget(int range, int verticalRange) {
        Actor target = GameView.actors[GameView.activeActor];
        return isNearX(range, GameView.activeActor) && isNearY(verticalRange, GameView.activeActor) && isFacingTarget(target)
                && !target.data.isInvincibleState(target.state) && GameData.getHp(target.unitId) > 0;
    }

    /**
     * flags[0] set means facing left. When the other actor is to the right, this actor faces it if
     * flags[0] is clear; otherwise it faces it if flags[0] is set. Equal x counts as to the left.
     */
    private boolean isFacingTarget(Actor other) {
        return this.posX - other.posX < 0 ? !this.flags[0] : this.flags[0];
    }

    /**
     * Saves the player's state, type and collidable for the next level. With spawnParams[0] and
     * subId both 0, the destination becomes the checkpoint level. The counters are zeroed so the
     * exit re-arms.
     */
    private void warpTo(Actor target) {
        if (GameView.stageId == GameData.homeLevelId) {
            GameData.homeSpawnId = this.unitId;
        }
        GameData.savedState = target.state;
        GameData.savedType = target.type;
        GameData.savedCollidable = target.collidable;
        if (this.spawnParams[0] == 0 && this.subId == 0) {
            GameData.returnX = GameData.checkpointX;
            GameData.returnY = GameData.checkpointY;
            GameData.savedState = GameData.checkpointState;
            this.spawnParams[0] = GameData.checkpointLevel;
        }
        this.counter1 = 0;
        this.counter2 = 0;
        GameView.scriptRunner.passGate(this.spawnParams[0], this.subId);
    }

    /**
     * Acts only when the marker belongs to this plate: both counter1 values go to 0, the marker
     * index is dropped and switchReady is cleared. With counter1 at 0, the marker ends through
     * updateMarker once its animation has ended.
     */
    private void releaseSwitch(Actor marker, int switchNumber) {
        if (marker.counter1 == switchNumber) {
            marker.counter1 = 0;
            this.counter1 = 0;
            GameData.switchMarker = -1;
            GameData.switchReady = false;
        }
    }

    /**
     * Works only with clampToMap, and only the sign of dir matters. Keeps the hit box within
     * GameView.minX..maxX + 640, snapping and returning true when an edge is crossed.
     */
    private boolean clampX(int dir) {
        if (!this.clampToMap) {
            return false;
        }
        int edge = (this.posX >> 8) + (dir < 0 ? getHitBox(false)[0] : getHitBox(false)[2]);
        if (edge >= GameView.maxX + 640 && dir > 0) {
            // The subtraction happens before the shift, so the right edge of the hit box lands on
            // maxX + 640 px.
            this.posX = GameView.maxX + 640 - getHitBox(false)[2] << 8;
            return true;
        } else if (edge <= GameView.minX && dir < 0) {
            this.posX = GameView.minX - getHitBox(false)[0] << 8;
            return true;
        }
        return false;
    }

    /**
     * Type 1, bound to player state 30. Sound 23 plays on the first tick of the frames 3, 6, 8 and
     * 10 from the end. The effect ends when the player leaves ownerState or when its animation
     * ends.
     */
    private void updateAttachedEffect(int ownerState) {
        if (atFrameStart(3)) {
            GameView.uiController.playSound(23);
        } else if (atFrameStart(6)) {
            GameView.uiController.playSound(23);
        } else if (atFrameStart(8)) {
            GameView.uiController.playSound(23);
        } else if (atFrameStart(10)) {
            GameView.uiController.playSound(23);
        }
        if (GameView.actors[GameView.activeActor].state != ownerState || isAnimEnded()) {
            this.type = -1;
            this.flags[3] = false;
        }
    }

    /**
     * Only behavior 4 actors grab, when both are in grabbable states, facing each other and
     * touching. Both enter state 34 with the player moved onto this actor, and GameView.aiEnabled
     * is switched off.
     */
    private boolean tryGrab(Actor other) {
        // The two actors must face opposite ways, with this actor facing the other.
        if (this.isRanged && this.data.isGrabbableState(this.state) && other.data.isGrabbableState(other.state) && isFacingTarget(other)
                && other.flags[0] != this.flags[0] && isTouching(other)) {
            other.posX = this.posX;
            other.posY = this.posY;
            other.changeState(34, true);
            changeState(34, true);
            this.lockTimer = 5;
            GameView.aiEnabled = false;
            return true;
        }
        return false;
    }

    /**
     * Type 26, bound to player state 38. In state 0 it lives while the player stays in ownerState
     * and its animation is still running.
     */
    private void updateStateBound(int ownerState) {
        switch (this.state) {
            case 0:
                if (GameView.actors[GameView.activeActor].state == ownerState && !isAnimEnded()) {
                    break;
                }
                this.type = -1;
                this.flags[3] = false;
                break;
            default:
                break;
        }
    }

    private void onHitBy(Actor attacker) {
        switch (attacker.type) {
            case 3: {
                int attackerState = attacker.state;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Routes a received hit by behavior. The fighting behaviors get damage and reactions from
     * takeHit, and behavior 4 gets them only for types 8, 11 and 18. Behavior 15 gets
     * takeObjectHit, and behaviors 20 and 29 change state without damage.
     */
    private void handleHit(Actor attacker) {
        switch (this.behavior) {
            case 3:
            case 11:
            case 24:
            case 30:
            case 31:
            case 32:
                takeHit(attacker);
                break;
            case 4:
                switch (this.type) {
                    case 8:
                        takeHit(attacker);
                        return;
                    case 11:
                        takeHit(attacker);
                        return;
                    case 18:
                        takeHit(attacker);
                        return;
                    default:
                        return;
                }
            case 15:
                takeObjectHit(attacker);
                break;
            case 20:
                hitDestructible(attacker);
                break;
            case 29:
                hitRewardDrop(attacker);
                break;
            default:
                break;
        }
    }

    /**
     * Applies damage with critical false, so no floating number is added, while the spark, quake
     * and MP gain still happen. At 0 hp outside super armor the object breaks (state 4).
     */
    private void takeObjectHit(Actor attacker) {
        computeDamage(attacker, false);
        if (!this.data.isSuperArmorState(this.state) && this.hp <= 0) {
            changeState(4, true);
        }
    }

    /**
     * Reaction ladder for fighters. Damage comes first, then death, turning, super armor and the
     * flash. After that, the attacker's frame hit type and state pick the reaction.
     */
    private void takeHit(Actor attacker) {
        computeDamage(attacker, true);
        // At 0 hp, one of the death states 21 to 23 is chosen before any other reaction.
        if (this.hp <= 0) {
            int pick = RandomSource.randomBelow(3);
            changeState(new int[]{21, 22, 23}[pick], true);
            return;
        }
        // Facing the same way as the attacker means this actor has its back to it, so it turns
        // round.
        if (attacker.flags[0] == this.flags[0]) {
            setFacing(!this.flags[0]);
        }
        // In super armor the actor takes the damage with no reaction and no flash.
        if (this.data.isSuperArmorState(this.state)) {
            return;
        }
        // Four draws of blinking; see draw.
        this.flashTimer = 4;
        int hitType = attacker.getHitType();
        if (hitType == 3) {
            if (this.posZ < 0) {
                changeState(17, true);
            } else {
                changeState(14, true);
            }
            return;
        }
        // An airborne actor hit by type 2 is launched again (8).
        if (this.posZ < 0 && (hitType == 2 || this.hp <= 0)) {
            changeState(8, true);
            return;
        }
        // Light-hit states treat every hit as type 1.
        if (this.data.isLightHitState(this.state)) {
            hitType = 1;
        }
        // Attacker state 27 staggers (18). Attacker state 38 arms launchPending, which
        // applyPendingLaunch turns into a launch on the next tick.
        if (attacker.state == 27) {
            changeState(18, true);
            return;
        }
        if (attacker.state == 38) {
            this.launchPending = true;
        }
        // Juggle states. Launch 8 goes to slam 12 on type 2 and to peak 9 otherwise, and peak 9
        // restarts. Falling 10 and air hit 11 go to 12 on type 2 and to 11 otherwise. Slam 12
        // ignores the hit. Lying 14 goes to 16 on type 2 and to 11 otherwise.
        switch (this.state) {
            case 8:
                if (hitType == 2) {
                    changeState(12, true);
                    break;
                }
                changeState(9, true);
                break;
            case 9:
                changeState(9, true);
                break;
            case 10:
                if (hitType == 2) {
                    changeState(12, true);
                    break;
                }
                changeState(11, true);
                break;
            case 11:
                if (hitType == 2) {
                    changeState(12, true);
                    break;
                }
                changeState(11, true);
                break;
            case 12:
                break;
            case 14:
                if (hitType == 2) {
                    changeState(16, true);
                    break;
                }
                changeState(11, true);
                break;
            default:
                // Counter chance is levelCounterChance for ranged actors (10–20 on certain levels,
                // else 0) and 5 for the rest. It never applies under GameData.battleDisabled, for
                // behaviors 11 and 31, or when already in state 24. Light hits (hitType 1) launch
                // or flinch 50/50.
                if (hitType != 1 && this.hp > 0) {
                    changeState(7, true);
                    int counterChance = this.isRanged ? levelCounterChance(this.type) : 5;
                    if (!GameData.battleDisabled && this.behavior != 11 && this.behavior != 31 && RandomSource.chancePercent(counterChance)
                            && this.state != 24) {
                        changeState(24, true);
                    }
                    break;
                }
                if (RandomSource.chancePercent(50)) {
                    changeState(8, true);
                    break;
                }
                changeState(7, true);
                break;
        }
    }

    private void hitDestructible(Actor attacker) {
        changeState(1, true);
    }

    private void hitRewardDrop(Actor attacker) {
        changeState(1, true);
    }

    /**
     * Clears frozen on every call made while the game is not paused.
     */
    boolean isPaused() {
        if (GameView.gamePaused) {
            return true;
        }
        this.frozen = false;
        return false;
    }

    /**
     * Engagement inside the 500 x 200 px stop box: one enemy at a time engages (takes the lock and
     * goes on with its attacks), and it releases the lock once the player leaves the box. Without
     * the lock, an actor inside the box calls chooseApproach while another holds it. Returns true
     * only when chooseApproach did.
     */
    public boolean checkEngagement() {
        boolean engaged = false;
        Actor target = GameView.actors[GameView.activeActor];
        // Runs for collidable actors outside states 31 and 33; ranged actors run it in those
        // states too.
        if (this.collidable && (this.state != 31 && this.state != 33 || this.isRanged)) {
            if (this.targetActor != -1) {
                // Release uses >= and engage uses <, so exactly 500 px apart in x counts as
                // outside.
                if (Math.abs(this.posX - target.posX) >= this.stopDistanceX || Math.abs(this.posY - target.posY) >= this.stopDistanceY) {
                    GameView.releaseActorLock(this.targetActor);
                    this.targetActor = -1;
                }
            } else if (Math.abs(this.posX - target.posX) < this.stopDistanceX && Math.abs(this.posY - target.posY) < this.stopDistanceY) {
                if (GameView.isEngaged()) {
                    if (chooseApproach(target)) {
                        engaged = true;
                    }
                } else {
                    GameView.engage(this.myId);
                    this.targetActor = this.myId;
                }
            }
        }
        return engaged;
    }

    /**
     * This actor hitting the active player. A player at 0 hp who is not yet in state 21 is put
     * there and TaskFlow.confirmPending is set, once. Behavior 29 switches to state 1 instead.
     * Otherwise a hit needs the player within half a lane in y, no player cooldown and a
     * non-invincible player state. It also needs this actor's frameInfo 4..7 box over the player's
     * 0..3 box, on the first tick of this frame. Returns true when damage was applied.
     */
    boolean tryAttackHit() {
        boolean hit = false;
        Actor target = GameView.actors[GameView.activeActor];
        if (GameData.getHp(target.unitId) <= 0 && target.state != 21 && !TaskFlow.confirmPending) {
            target.changeState(21, true);
            TaskFlow.confirmPending = true;
        } else if (this.behavior == 29) {
            changeState(1, true);
        } else if (isNearY(GameView.laneHeight / 2, GameView.activeActor) && target.cooldown <= 0
                && !target.data.isInvincibleState(target.state) && target.overlapsActor(this) && this.frameTimer == 0) {
            // The frameTimer == 0 test limits each attack frame to one hit. Hit stop goes on the
            // attacker: frameDelay holds the hit pause, and hitLanded makes advanceFrame keep the
            // full duration.
            this.hitLanded = true;
            this.hitConnected = true;
            this.frameDelay = (byte) this.data.getHitPause(this.state, this.animIndex);
            applyHitShake();
            if (this.data.isFlashFrame(this.state, this.animIndex)) {
                GameView.uiController.startBlink();
            }
            target.cooldown = 0;
            target.hitTimer = 0;
            applyDamage(target);
            // With hp left and super armor, guarding, or skill 4 above level 1, the player takes
            // the damage but keeps its state. Otherwise it turns to face this actor (except
            // against type 18) and flinches (7).
            if (GameData.getHp(target.unitId) > 0 && (target.data.isSuperArmorState(target.state) || GameView.uiController.isPlayerGuarding()
                    || GameData.getSkillLevel(GameData.currentHero, 4) > 1)) {
                hit = true;
            } else {
                if (this.type != 18 && !target.isFacingTarget(this)) {
                    target.setFacing(!target.flags[0]);
                }
                target.changeState(7, true);
                hit = true;
            }
        }
        return hit;
    }

    /**
     * The active player hitting this actor. tryGrab is tried first, and a grab takes the place of
     * the hit. A hit needs a non-invincible state, this actor in view, and either an ally hit or
     * the player's frameInfo 4..7 box over this actor's 0..3 box. That box test counts only on the
     * first tick of the player's frame and within a lane in y. The hit must then survive an
     * evasion roll. Returns true when handleHit ran.
     */
    boolean tryReceiveHit() {
        boolean hit = false;
        Actor target = GameView.actors[GameView.activeActor];
        // The miss chance is the enemy's evasion minus the player's accuracy, in percent; for
        // example, 15 and 10 give a 5% miss.
        if (!tryGrab(target) && !this.data.isInvincibleState(this.state) && isInViewport()
                && (isNearY(GameView.laneHeight, GameView.activeActor) && overlapsActor(target) && target.frameTimer == 0 || isHitByAlly())
                && !RandomSource.chancePercent(GameData.getEnemyEvasion(this.unitId, this.isRanged) - GameData.getAccuracy(target.unitId))) {
            // Hit stop and shake land on the player even when cooldown absorbs the damage below.
            GameData.lastHitEnemy = this.myId;
            target.hitLanded = true;
            target.hitConnected = true;
            target.frameDelay = (byte) target.data.getHitPause(target.state, target.animIndex);
            target.applyHitShake();
            target.applyHitFlash();
            if (this.cooldown <= 0) {
                // With counterEnabled and on the ground, counterPercent is the chance to answer
                // with state 24 instead of taking the hit.
                if (this.counterEnabled && getPosZ() >= 0 && RandomSource.chancePercent(this.counterPercent)) {
                    changeState(24, true);
                } else {
                    // While a special effect runs, the actor gets 3 ticks of cooldown after each
                    // hit; otherwise it gets none.
                    if (GameView.specialEffect != -1) {
                        this.cooldown = 3;
                    } else {
                        this.cooldown = 0;
                    }
                    this.hitTimer = 0;
                    handleHit(target);
                    onHitBy(target);
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Launch from a pending hit. velZ -40 with accelZ 1 rises 40, 39, 38 px on ticks where Z
     * integrates, so updateLaunchRise caps it at 90 px on the third tick (posZ -117 px). This runs
     * each tick until updateLaunchPeak clears launchPending.
     */
    public void applyPendingLaunch() {
        if (this.launchPending && this.hp > 0 && this.state != 8) {
            this.velZ = -40;
            this.accelZ = 1;
            changeState(8, true);
        }
    }

    /**
     * Searches free slots from firstSpawnSlot; see createActor.
     */
    int spawnActor(int newType, int newState, boolean facing, int offsetX, int offsetY, int newLayer) {
        return createActor(GameView.scriptRunner.firstSpawnSlot, newType, newState, facing, offsetX, offsetY, newLayer);
    }

    /**
     * Leaves id, myId, effects, data, startX, targetActor and the stop distances untouched, and
     * puts moveSpeed back to 80.
     */
    void reset() {
        this.type = 0;
        this.state = -1;
        for (int i = 0; i < 4; i++) {
            this.flags[i] = false;
            this.hitBoxOffsets[i] = 0;
            this.hurtBoxOffsets[i] = 0;
            this.hitBoxLocal[i] = 0;
        }
        this.isObstacle = false;
        this.active = false;
        this.unitId = 0;
        this.subId = 0;
        this.spawnParams[0] = 0;
        this.spawnParams[1] = 0;
        this.posX = 0;
        this.posY = 0;
        this.posZ = 0;
        this.behavior = 0;
        this.layer = 0;
        this.hp = 0;
        this.maxHp = 0;
        this.phase = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.targetState = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.accelZ = 0;
        this.counter1 = 0;
        this.counter2 = 0;
        this.hitTimer = 0;
        this.cooldown = 0;
        this.counterPercent = 0;
        this.lockTimer = 0;
        this.tickCounter = 0L;
        this.triggerIndex = -1;
        this.frozen = false;
        this.frame = 0;
        this.frameTimer = 0;
        this.frameDelay = 0;
        this.animIndex = 0;
        this.loopAnim = false;
        this.animEnded = false;
        this.knockedDown = false;
        this.hitLanded = false;
        this.hitConnected = false;
        this.counterEnabled = false;
        this.isEnemyType = false;
        this.collidable = true;
        this.canFallOff = true;
        this.cameraRelative = true;
        this.isProjectile = false;
        this.isRanged = false;
        this.isEntryPoint = false;
        this.isEntryOnly = false;
        this.clampToMap = false;
        this.launchPending = false;
        this.moveSpeed = 80;
    }

    /**
     * Renders unless this is a projectile while the map is hidden. advanceFrame runs only in scene
     * mode 7 with no message, dialog, UI block or cutscene, and it runs even when the actor is off
     * screen.
     */
    void draw(int cameraX, int cameraY) {
        if (!this.isProjectile || !TileMap.hidden) {
            if (GameView.sceneRenderer.isOnScreen(this)) {
                drawShadow(this.posX >> 8, this.posY >> 8, getCollisionBox(true)[2] - getCollisionBox(true)[0],
                        getCollisionBox(true)[3] - getCollisionBox(true)[1], cameraX, cameraY);
                int screenX;
                int screenY;
                int baseY;
                // With cameraRelative false the positions are screen coordinates.
                if (this.cameraRelative) {
                    screenX = (this.posX >> 8) - cameraX;
                    // baseY is the ground line, used for the collision box overlay; screenY adds
                    // the height posZ for the sprite.
                    baseY = (getPosY() >> 8) - cameraY;
                    screenY = (getScreenY() >> 8) - cameraY;
                } else {
                    screenX = this.posX >> 8;
                    baseY = getPosY() >> 8;
                    screenY = getScreenY() >> 8;
                }
                // With flashTimer 4, the next draws go 3 skip, 2 draw, 1 skip, 0 draw, so the
                // sprite blinks.
                if (this.flashTimer <= 0 || --this.flashTimer % 2 == 0) {
                    this.data.renderFrame(screenX, screenY, this.flags[0], this.flags[1], this.frame);
                }
                if (this.effects != null) {
                    this.effects.render(this);
                }
                drawDebugInfo(screenX, screenY, baseY);
            }
            if (GameView.sceneMode == 7 && !GameView.uiController.messageActive && !GameView.uiController.dialogActive && !GameView.uiBlocking
                    && !GameView.cutsceneActive) {
                advanceFrame();
            }
        }
    }

    /**
     * Debug overlay, drawn only with GameData.debugEnabled. It shows myId and the hit and hurt
     * boxes at the sprite position, and the collision box at the ground line.
     */
    void drawDebugInfo(int screenX, int screenY, int baseY) {
        if (GameData.debugEnabled) {
            ScreenEffects.setClip(GameView.graphics, screenX, screenY + 6, 100, 100);
            GameView.graphics.setColor(16711680);
            GameView.graphics.drawString("myID:" + this.myId, screenX, screenY + 6, 0);
            this.effects.drawHitBox(screenX, screenY + 6, this);
            this.effects.drawHurtBox(screenX, screenY + 6, this);
            this.effects.drawCollisionBox(screenX, baseY + 6, this);
        }
    }

    /**
     * Damage from the player (attacker) to this actor. The player's attack is scaled with its
     * skill level by the first attack mode set, checked in the order 0, 2, 1, 3. It is then
     * reduced by this actor's defense with a floor of 1, and multiplied by critRate / 100 in
     * integer division. Example: attack 100 at skill level 1 gives 60 in mode 0, 130 in mode 2 and
     * 120 in modes 1 and 3.
     */
    void computeDamage(Actor attacker, boolean critical) {
        int baseDamage = GameData.getPlayerAttack(attacker.unitId);
        GameData.log("主角攻击力：" + baseDamage);
        int multiplier = GameData.getCritRate(GameData.currentHero) / 100;
        boolean doubleHit;
        // A double hit means a critRate of at least 200, since the multiplier is then above 1.
        if (multiplier > 1) {
            doubleHit = true;
        } else {
            doubleHit = false;
        }
        GameData.log("主角双倍攻击力：" + doubleHit);
        if (GameView.attackModes[0]) {
            baseDamage = GameData.getPlayerAttack(attacker.unitId) * (GameData.skillLevels[1] - 1 + 3) / 5;
        } else if (GameView.attackModes[2]) {
            baseDamage = GameData.getPlayerAttack(attacker.unitId) * ((GameData.skillLevels[3] - 1) * 2 + 13) / 10;
        } else if (GameView.attackModes[1]) {
            int attack = GameData.getPlayerAttack(attacker.unitId);
            baseDamage = (GameData.skillLevels[0] - 1 + 6) * attack / 5;
        } else if (GameView.attackModes[3]) {
            baseDamage = GameData.getPlayerAttack(attacker.unitId) * (GameData.skillLevels[2] - 1 + 6) / 5;
        }
        GameData.log("主角动画帧属性修正后攻击力：" + baseDamage);
        GameData.log("敌人防御力：" + GameData.getEnemyDefense(this.unitId, this.isRanged));
        int dmg = baseDamage - GameData.getEnemyDefense(this.unitId, this.isRanged);
        if (dmg <= 0) {
            dmg = 1;
        }
        this.lastHp = this.hp;
        GameData.log("主角敌人防御修正后攻击力：" + dmg);
        int total = dmg * multiplier;
        this.hp -= total;
        GameData.log("敌人生命剩余：" + this.hp);
        if (SpriteCamera.isBossType(this.type)) {
            GameView.bossId = this.myId;
        }
        if (critical) {
            this.effects.addScatterEffect(this, total + RandomSource.randomBelow(10), doubleHit);
        }
        GameView.uiController.startQuake(1, 2);
        // showTarget runs unless a target is already picked.
        if (!GameView.uiController.targetPicked) {
            GameView.uiController.showTarget(this.myId);
        }
        // The attacker gains 1 MP per hit, or 2 with skill 5 above level 1.
        int energy = GameData.getSkillLevel(GameData.currentHero, 5) > 1 ? 2 : 1;
        GameData.setMp(attacker.unitId, GameData.getMp(attacker.unitId) + energy);
        spawnHitSpark(attacker, doubleHit);
        if (doubleHit) {
            GameView.uiController.startQuake(1, 5);
            TileMap.pauseDrawing();
        } else {
            TileMap.resumeDrawing();
        }
    }

    /**
     * Reads 11 shorts at offset: type, state, flag bits, unitId, subId, spawnParams[0],
     * spawnParams[1], x px, y px, behavior, layer. A negative type reads nothing further.
     */
    void init(short[] spawnList, int offset, int id) {
        // Every call gets a fresh EffectManager, so a pooled actor's overlays start empty.
        this.effects = new EffectManager();
        this.effects.clearSlots();
        this.id = id;
        this.myId = this.id;
        this.spawnType = spawnList[offset];
        if (this.spawnType >= 0) {
            this.type = this.spawnType;
            this.data = GameView.animations[this.type];
            this.state = spawnList[offset + 1];
            int flagsByte = spawnList[offset + 2];
            this.flags[0] = (flagsByte & 1) != 0;
            this.flags[1] = (flagsByte & 2) != 0;
            this.flags[2] = (flagsByte & 4) != 0;
            // A chest opened on an earlier visit (GameData.markOpened) stays gone.
            this.flags[3] = (flagsByte & 8) != 0 && !GameData.isOpened(id);
            this.isObstacle = (flagsByte & 32) != 0;
            this.active = (flagsByte & 64) != 0;
            this.facingSpeed = this.flags[0] ? -this.moveSpeed : this.moveSpeed;
            this.unitId = spawnList[offset + 3];
            this.subId = spawnList[offset + 4];
            this.spawnParams[0] = spawnList[offset + 5];
            this.spawnParams[1] = spawnList[offset + 6];
            this.posX = spawnList[offset + 7] << 8;
            this.posY = spawnList[offset + 8] << 8;
            this.posZ = 0;
            this.behavior = spawnList[offset + 9];
            this.layer = spawnList[offset + 10];
            GameData.initStats(this);
            GameData.registerEnemy(this);
            this.isProjectile = this.behavior == 1;
            // Behaviors that receive max hp from GameData.
            boolean hasHp = this.behavior == 3 || this.behavior == 11 || this.behavior == 12 || this.behavior == 13 || this.behavior == 30
                    || this.behavior == 31 || this.behavior == 32 || this.behavior == 14 || this.behavior == 15 || this.behavior == 20
                    || this.behavior == 24 || this.behavior == 4;
            this.isRanged = this.behavior == 4;
            this.isEnemyType = this.isRanged;
            this.isEntryPoint = this.behavior == 6 || this.behavior == 7;
            this.isEntryOnly = this.behavior == 7;
            this.triggerIndex = -1;
            this.counter1 = 0;
            this.counter2 = 0;
            this.phase = 0;
            changeState(this.state, true);
            if (hasHp) {
                this.hp = GameData.getEnemyMaxHp(this.unitId, this.isRanged);
                this.maxHp = this.hp;
                // A behavior with hp spawned in state 2 starts on a patrol leg, so its origin is
                // saved for updatePatrol.
                if (this.state == 2) {
                    this.startX = this.posX;
                }
            }
            if (this.behavior == 25) {
                GameView.rewardActor = this.myId;
            }
        }
    }

    /**
     * True on the first tick of the frame framesFromEnd from the end of the sequence: 1 is the
     * last frame and 3 the third from last.
     */
    boolean atFrameStart(int framesFromEnd) {
        return this.animIndex == this.data.counts[this.state] - framesFromEnd && this.frameTimer == 0;
    }

    /**
     * Overlap of another actor's box (px offsets around otherX, otherY) with this actor's hit box,
     * grown by tolerance on each side. An all-zero box never overlaps. Example: own box -25..25 px
     * in x and the other's -5..5 px centred 28 px to the right give -5 + 28 = 23 <= 25, so x
     * overlaps.
     */
    boolean overlapsBox(int otherX, int otherY, int[] box, int tolerance) {
        if (box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
            return false;
        }
        int[] own = getHitBox(false);
        int xOff = otherX - this.posX >> 8;
        int yOff = otherY - this.posY >> 8;
        return box[0] + xOff <= own[2] + tolerance && box[1] + yOff <= own[3] + tolerance && box[2] + xOff >= own[0] - tolerance
                && box[3] + yOff >= own[1] - tolerance;
    }

    /**
     * Collision-box test that the movement probes use to find obstacles. The inner test shifts
     * this box by the margins rather than growing it. side then checks one edge: 0 and 1 the x
     * edges, 2 and 3 the y edges, and any other value never matches.
     */
    boolean overlapsBoxMargin(int otherX, int otherY, int[] box, int xMargin, int yMargin, int side) {
        if (box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
            return false;
        }
        int[] own = getCollisionBox(false);
        int xOff = otherX - this.posX >> 8;
        int yOff = otherY - this.posY >> 8;
        boolean in = box[0] + xOff <= own[2] + xMargin && box[1] + yOff <= own[3] + yMargin && box[2] + xOff >= own[0] + xMargin
                && box[3] + yOff >= own[1] + yMargin;
        boolean match = false;
        if (!in) {
            return false;
        }
        switch (side) {
            case 0:
                match = xOff + box[0] <= own[2] - xMargin;
                break;
            case 1:
                match = xOff + box[2] >= own[0] - xMargin;
                break;
            case 2:
                match = yOff + box[1] <= own[3] - yMargin;
                break;
            case 3:
                match = yOff + box[3] >= own[1] - yMargin;
                break;
            default:
                match = false;
                break;
        }
        return match;
    }

    /**
     * Probes the tile column at the leading edge of the collision box, one pixel further when
     * probeAhead, scanning rows bottom to top. Attribute 0 blocks and snaps the actor flush with
     * that column. Live obstacle actors then block with value 11. Returns true when blocked by a 0
     * tile or an obstacle; non-collidable actors get false.
     */
    boolean tryMoveHorizontal(int dir, boolean probeAhead) {
        if (!this.collidable) {
            return false;
        }
        int probeX = this.posX >> 8;
        if (dir < 0) {
            probeX += this.hitBoxLocal[0];
            if (probeAhead) {
                probeX--;
            }
        } else if (dir > 0) {
            probeX += this.hitBoxLocal[2];
            if (probeAhead) {
                probeX++;
            }
        }
        // Negative x gives column -1 instead of truncating toward 0.
        int col = probeX < 0 ? -1 : probeX / TileMap.getTileWidth();
        // The rows run from one pixel below the collision box top down to its bottom and are
        // scanned bottom first; the first attribute-0 tile stops the scan.
        int rowStart = ((this.posY >> 8) + this.hitBoxLocal[1] + 1) / TileMap.getTileHeight();
        int probeY = ((this.posY >> 8) + this.hitBoxLocal[3]) / TileMap.getTileHeight();
        byte attribute = 0;
        boolean hit;
        while (true) {
            if (probeY < rowStart) {
                hit = probeAhead;
                break;
            }
            attribute = TileMap.getAttribute(col, probeY);
            if (attribute != 0) {
                probeY--;
                continue;
            }
            // Moving left (or dir 0 while mirrored) snaps the box's left edge to the right side of
            // the blocking column. Moving right puts the box's right edge one pixel before the
            // column. Example: with 32 px tiles, column 5 and hitBoxLocal[2] 25, posX becomes 160
            // - 1 - 25 = 134 px.
            if (dir != -1 && (dir != 0 || !this.flags[0])) {
                if (dir == 1) {
                    this.posX = col * TileMap.getTileWidth() - 1 - this.hitBoxLocal[2] << 8;
                }
            } else {
                col++;
                this.posX = col * TileMap.getTileWidth() - this.hitBoxLocal[0] << 8;
            }
            hit = true;
            break;
        }
        // Obstacle actors are level-placed: records headerOffset..eventOffset - 1.
        for (int i = GameView.scriptRunner.headerOffset; i < GameView.scriptRunner.eventOffset; i++) {
            Actor other = GameView.actors[i];
            if (other == null || !other.flags[3] || other.myId == this.myId || !other.isObstacle
                    || !overlapsBoxMargin(other.posX, other.posY, other.getCollisionBox(false), probeAhead ? 1 : 0, 0, dir == -1 ? 0 : 1)) {
                continue;
            }
            // An obstacle snaps the actor flush against its collision box edge, plus one pixel,
            // when the actor is on that side of it.
            if (dir == -1) {
                if (this.posX > other.posX) {
                    this.posX = other.posX + (other.getCollisionBox(false)[2] - this.hitBoxLocal[0] + 1 << 8);
                }
            } else if (dir == 1 && this.posX < other.posX) {
                this.posX = other.posX + (other.getCollisionBox(false)[0] - this.hitBoxLocal[2] - 1 << 8);
            }
            attribute = 11;
            hit = true;
            break;
        }
        if (hit) {
            if (dir == -1) {
                this.blockedLeft = attribute;
            } else if (dir == 1) {
                this.blockedRight = attribute;
            }
        }
        return attribute == 0 || attribute == 11;
    }

    boolean overlapsActor(Actor other) {
        return overlapsActorMargin(other, 0);
    }

    boolean overlapsActorMargin(Actor other, int margin) {
        int[] box = other.getHurtBox();
        return overlapsBox(other.posX, other.posY, box, margin);
    }

    /**
     * left true asks about the left side (blockedLeft), false about the right (blockedRight): a 0
     * tile or an obstacle there.
     */
    boolean isBlockedEither(boolean left) {
        return blockedByTile(left) || blockedByObstacle(left);
    }

    public int getPosY() {
        return this.posY;
    }

    int spawnChild(int newType, int newState, boolean facing, int offsetX, int offsetY, int newLayer) {
        return spawnChild(GameView.scriptRunner.firstSpawnSlot, newType, newState, facing, offsetX, offsetY, newLayer);
    }

    void changeType(int newType, int newState) {
        if (this.type == newType) {
            changeState(newState, true);
            return;
        }
        this.type = newType;
        this.data = GameView.animations[this.type];
        changeState(newState, true);
        if (this.type == 35) {
            UiManager.removeUiGroup("OtherAttackEffect", false);
            UiManager.loadUiFile("TuMoAttackEffect", "GameMainUI", false);
        } else if (this.type == 0) {
            UiManager.removeUiGroup("TuMoAttackEffect", false);
            UiManager.loadUiFile("OtherAttackEffect", "GameMainUI", false);
        }
    }

    boolean atFrameEnd(int framesFromEnd) {
        return this.animIndex == this.data.counts[this.state] - framesFromEnd
                && this.frameTimer == this.data.getFrameDuration(this.state, this.animIndex) - 1;
    }

    boolean overlapsBoxPlain(int otherX, int otherY, int[] box, int tolerance) {
        if (box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
            return false;
        }
        int[] own = getCollisionBox(false);
        int xOff = otherX - this.posX >> 8;
        int yOff = otherY - this.posY >> 8;
        return box[0] + xOff <= own[2] + tolerance && box[1] + yOff <= own[3] + tolerance && box[2] + xOff >= own[0] - tolerance
                && box[3] + yOff >= own[1] - tolerance;
    }

    /**
     * Probes every tile column under the collision box at the top or bottom row, one pixel further
     * when probeAhead. hitTimer > 0 disables it. Moving down, a stop on attribute 1 also returns
     * true.
     */
    boolean tryMoveVertical(int dir, boolean probeAhead) {
        if (!this.collidable) {
            return false;
        }
        if (this.hitTimer > 0) {
            return false;
        }
        int minX = ((this.posX >> 8) + this.hitBoxLocal[0]) / TileMap.getTileWidth();
        int maxX = ((this.posX >> 8) + this.hitBoxLocal[2]) / TileMap.getTileWidth();
        int probeY = this.posY >> 8;
        if (dir < 0) {
            probeY += this.hitBoxLocal[1];
            if (probeAhead) {
                probeY--;
            }
        } else if (dir > 0) {
            probeY += this.hitBoxLocal[3];
            if (probeAhead) {
                probeY++;
            }
        }
        int row = probeY / TileMap.getTileHeight();
        // A y from -15 to -1 would divide to row 0, so it is moved to row -1.
        if (probeY < 0 && probeY > -16) {
            row = -1;
        }
        byte attribute = 0;
        boolean hit;
        while (true) {
            if (minX > maxX) {
                hit = probeAhead;
                break;
            }
            attribute = TileMap.getAttribute(minX, row);
            // tile 1 can be walked onto from above only when the actor may fall off ledges
            if (dir < 0 && attribute != 0 || dir > 0 && (!this.canFallOff ? attribute != 0 : attribute != 0 && attribute != 1)) {
                minX++;
                continue;
            }
            // Going up, the box top snaps below the blocking row; going down, the box bottom rests
            // one pixel above it.
            if (dir == -1) {
                row++;
                this.posY = row * TileMap.getTileHeight() - this.hitBoxLocal[1] << 8;
            } else if (dir == 1) {
                this.posY = row * TileMap.getTileHeight() - 1 - this.hitBoxLocal[3] << 8;
            }
            hit = true;
            break;
        }
        for (int i = GameView.scriptRunner.headerOffset; i < GameView.scriptRunner.eventOffset; i++) {
            Actor other = GameView.actors[i];
            if (other == null || !other.flags[3] || other.myId == this.myId || !other.isObstacle
                    || !overlapsBoxMargin(other.posX, other.posY, other.getCollisionBox(false), 0, probeAhead ? 1 : 0, dir == -1 ? 2 : 3)) {
                continue;
            }
            // Obstacles snap the actor vertically against their collision box edge with one pixel
            // to spare.
            if (dir == -1) {
                this.posY = other.posY + (other.getCollisionBox(false)[3] - this.hitBoxLocal[1] + 1 << 8);
            } else {
                this.posY = other.posY + (other.getCollisionBox(false)[1] - this.hitBoxLocal[3] - 1 << 8);
            }
            attribute = 11;
            hit = true;
            break;
        }
        if (hit) {
            if (dir < 0) {
                this.blockedUp = attribute;
            } else if (dir > 0) {
                this.blockedDown = attribute;
            }
        }
        return dir < 0 ? attribute == 0 || attribute == 11 : attribute == 0 || attribute == 11 || attribute == 1;
    }

    /**
     * True when both actors' frameInfo 4..7 boxes overlap; tryGrab uses it. An empty box on either
     * side means no contact.
     */
    boolean isTouching(Actor other) {
        return overlapsHurtOf(other, 0);
    }

    /**
     * The other actor's hit box against this actor's hit box.
     */
    boolean overlapsAt(Actor other, int margin) {
        int[] box = other.getHitBox(false);
        return overlapsBox(other.posX, other.posY, box, margin);
    }

    /**
     * True when the last horizontal probe on that side stopped on a 0 tile.
     */
    boolean blockedByTile(boolean left) {
        return this.blockedLeft == 0 && left || this.blockedRight == 0 && !left;
    }

    public int getPosZ() {
        return this.posZ;
    }

    /**
     * Reads four data.stateMotion entries per state (vx, vy, ax, ay in px), mirrored by flags[0]
     * for x and flags[1] for y. With applyVelocity false the current motion is kept. Exceptions
     * are logged and swallowed, and the new state and anything assigned before the failure remain.
     */
    void changeState(int newState, boolean applyVelocity) {
        try {
            this.animEnded = false;
            this.state = newState;
            this.animIndex = 0;
            this.frameTimer = 0;
            // frame is set before the boxes are refreshed, because both refreshes read it.
            this.frame = this.data.getFrame(this.state, this.animIndex);
            this.loopAnim = false;
            getHitBox(true);
            getCollisionBox(true);
            this.stateBoxTop = this.hitBoxOffsets[1];
            if (applyVelocity) {
                // stateMotion holds four px values per state (vx, vy, ax, ay), so state 3 reads
                // entries 12 to 15. Each is shifted to fixed point and mirrored by facing.
                this.velX = this.data.stateMotion[this.state * 4 + 0] << 8;
                if (this.flags[0]) {
                    this.velX = -this.velX;
                }
                this.velY = this.data.stateMotion[this.state * 4 + 1] << 8;
                if (this.flags[1]) {
                    this.velY = -this.velY;
                }
                this.accelX = this.data.stateMotion[this.state * 4 + 2] << 8;
                if (this.flags[0]) {
                    this.accelX = -this.accelX;
                }
                this.accelY = this.data.stateMotion[this.state * 4 + 3] << 8;
                if (this.flags[1]) {
                    this.accelY = -this.accelY;
                }
            }
        } catch (Exception e) {
            GameData.log("-----------------------------------");
            GameData.log("转状态出错");
            GameData.log("MyID:" + this.myId);
            GameData.log("MyType:" + this.type);
            GameData.log("MyState:" + this.state);
            GameData.log("ToState:" + newState);
        }
    }

    /**
     * Like clampX, but vertical: keeps the hit box within minY to maxY + 384 px, and only with
     * clampToMap.
     */
    boolean clampY(int dir) {
        if (!this.clampToMap) {
            return false;
        }
        int edge = (this.posY >> 8) + (dir < 0 ? getHitBox(false)[1] : getHitBox(false)[3]);
        if (edge >= GameView.maxY + 384 && dir > 0) {
            this.posY = GameView.maxY + 384 - getHitBox(false)[3] << 8;
            return true;
        } else if (edge <= GameView.minY && dir < 0) {
            this.posY = GameView.minY - getHitBox(false)[1] << 8;
            return true;
        }
        return false;
    }

    /**
     * True for a distance within range px, inclusive: exactly range px counts.
     */
    boolean isNearX(int range, int actorIndex) {
        return Math.abs(this.posX - GameView.actors[actorIndex].posX) <= range << 8;
    }

    boolean overlapsHurtBox(int otherX, int otherY, int[] box, int tolerance) {
        if (box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
            return false;
        }
        int[] own = getHurtBox();
        if (own[0] == 0 && own[1] == 0 && own[2] == 0 && own[3] == 0) {
            return false;
        }
        int xOff = otherX - this.posX >> 8;
        int yOff = otherY - this.posY >> 8;
        return box[0] + xOff <= own[2] + tolerance && box[1] + yOff <= own[3] + tolerance && box[2] + xOff >= own[0] - tolerance
                && box[3] + yOff >= own[1] - tolerance;
    }

    /**
     * In states 2 to 6 it waits for the animation to end and returns true without change.
     * Otherwise it turns to face the player and starts state 2, 3 or 6 by
     * RandomSource.randomBelow(3), returning true. It returns false only when that value is none
     * of 0, 1 and 2.
     */
    public boolean chooseApproach(Actor target) {
        boolean busy = true;
        approach:
        switch (this.state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (!isAnimEnded()) {
                    break;
                }
            // The move states fall through to here once their animation has ended.
            default:
                if (!isFacingTarget(target)) {
                    setFacing(!this.flags[0]);
                    switch (RandomSource.randomBelow(3)) {
                        case 0:
                            changeState(2, true);
                            break approach;
                        case 1:
                            changeState(3, true);
                            break approach;
                        case 2:
                            changeState(6, true);
                            break approach;
                        default:
                            break;
                    }
                } else {
                    // Already facing the player, so setFacing with the current value changes
                    // nothing.
                    setFacing(this.flags[0]);
                    switch (RandomSource.randomBelow(3)) {
                        case 0:
                            changeState(2, true);
                            break approach;
                        case 1:
                            changeState(3, true);
                            break approach;
                        case 2:
                            changeState(6, true);
                            break approach;
                        default:
                            break;
                    }
                }
                busy = false;
                break;
        }
        return busy;
    }

    /**
     * The other actor's collision box against this actor's collision box, grown by margin on each
     * side.
     */
    boolean overlapsCollision(Actor other, int margin) {
        int[] box = other.getCollisionBox(false);
        return overlapsBoxPlain(other.posX, other.posY, box, margin);
    }

    boolean blockedByObstacle(boolean left) {
        return this.blockedLeft == 11 && left || this.blockedRight == 11 && !left;
    }

    /**
     * Drawn y: ground y plus posZ, which is negative when the actor is raised.
     */
    public int getScreenY() {
        return this.posY + this.posZ;
    }

    /**
     * Damage from this actor to the player (target). The base is this enemy's attack, replaced by
     * 5% of the player's max hp on the player's fixed-damage frames. It is then halved or
     * multiplied by 1.5 on this actor's matching frames, less the player's defense. Types 46 and
     * 38, and type 22 in state 1, instead deal 10% of the hero's max hp. Damage is at least 1.
     * Example: attack 40 on a half frame with defense 15 gives 20 - 15 = 5.
     */
    void applyDamage(Actor target) {
        int baseDamage = GameData.getEnemyAttack(this);
        GameData.log("敌人攻击力：" + baseDamage);
        if (target.data.isFixedDamageFrame(target.state, target.animIndex)) {
            baseDamage = GameData.getMaxHp(target.unitId) * 5 / 100;
        }
        if (this.data.isHalfDamageFrame(this.state, this.animIndex)) {
            baseDamage /= 2;
        }
        if (this.data.isBoostedDamageFrame(this.state, this.animIndex)) {
            baseDamage = baseDamage * 3 / 2;
        }
        GameData.log("主角防御力：" + GameData.getPlayerDefense(target.unitId));
        int dmg;
        if (this.type != 46 && this.type != 38 && (this.type != 22 || this.state != 1)) {
            dmg = baseDamage - GameData.getPlayerDefense(target.unitId);
        } else {
            dmg = GameData.getMaxHp(GameData.currentHero) / 10;
        }
        GameData.hitsTaken++;
        if (dmg <= 0) {
            dmg = 1;
        }
        GameData.setHp(target.unitId, GameData.getHp(target.unitId) - dmg);
        target.effects.addScatterEffect(target, dmg, false);
    }

    /**
     * Counts calls and returns true on the call that takes the count above ms / 70, then starts
     * over. Example: ms 300 gives 4, so calls 1 to 4 return false and call 5 returns true. ms <= 0
     * only resets the count.
     */
    boolean tickDelay(int ms) {
        boolean elapsed = false;
        if (ms <= 0) {
            this.tickCounter = 0L;
        } else if (this.tickCounter == 0L) {
            this.tickCounter = 1L;
        } else {
            this.tickCounter += 1L;
            if (this.tickCounter > ms / 70L) {
                this.tickCounter = 0L;
                elapsed = true;
            }
        }
        return elapsed;
    }

    /**
     * True for a distance within vRange px, inclusive.
     */
    boolean isNearY(int vRange, int actorIndex) {
        return Math.abs(this.posY - GameView.actors[actorIndex].posY) <= vRange << 8;
    }

    boolean overlapsHurtOf(Actor other, int margin) {
        int[] box = other.getHurtBox();
        return overlapsHurtBox(other.posX, other.posY, box, margin);
    }

    /**
     * up true asks about the top side (blockedUp), false about the bottom (blockedDown).
     */
    boolean isBlockedVertically(boolean up) {
        return blockedByTileVertically(up) || blockedByObstacleVertically(up);
    }

    /**
     * Counter percent for ranged types on particular stages. Type 8 gives 10 on stage 209 and 15
     * on 409, and type 11 gives 20 on 609. Type 18 gives 10, 15 and 20 on stages 205, 309 and 509.
     * Everything else returns 0.
     */
    int levelCounterChance(int enemyType) {
        switch (enemyType) {
            case 8:
                if (GameView.stageId == 209) {
                    return 10;
                }
                return GameView.stageId == 409 ? 15 : 0;
            case 11:
                return GameView.stageId == 609 ? 20 : 0;
            case 18:
                if (GameView.stageId == 205) {
                    return 10;
                }
                if (GameView.stageId == 309) {
                    return 15;
                }
                return GameView.stageId == 509 ? 20 : 0;
            default:
                return 0;
        }
    }

    boolean isAnimEnded() {
        return this.animEnded;
    }

    /**
     * The other actor's collision box against this actor's hit box, grown by margin; the coin and
     * item pickups use it.
     */
    boolean overlapsAnyBox(Actor other, int margin) {
        int[] box = other.getCollisionBox(false);
        return overlapsBox(other.posX, other.posY, box, margin);
    }

    /**
     * True when the last vertical probe on that side stopped on a 0 tile.
     */
    boolean blockedByTileVertically(boolean up) {
        return this.blockedUp == 0 && up || this.blockedDown == 0 && !up;
    }

    /**
     * True when some part of the hit box is inside the 640 x 384 view at cameraX, cameraY, edges
     * included.
     */
    boolean isInViewport() {
        return (this.posX >> 8) + this.hitBoxOffsets[2] >= GameView.cameraX && (this.posX >> 8) + this.hitBoxOffsets[0] <= GameView.cameraX + 640
                && (this.posY >> 8) + this.hitBoxOffsets[3] >= GameView.cameraY && (this.posY >> 8) + this.hitBoxOffsets[1] <= GameView.cameraY + 384;
    }

    boolean blockedByObstacleVertically(boolean up) {
        return this.blockedUp == 11 && up || this.blockedDown == 11 && !up;
    }

    /**
     * True when the actor is moving toward a side of the view with its hit box within 1 px of that
     * side; standing still never counts.
     */
    boolean atScreenEdgeX() {
        return (this.posX >> 8) + this.hitBoxOffsets[2] >= GameView.cameraX + 640 - 1 && this.velX > 0
                || (this.posX >> 8) + this.hitBoxOffsets[0] <= GameView.cameraX + 1 && this.velX < 0;
    }

    /**
     * Runs only for collidable actors that move or are forced, with hitTimer spent and not rising.
     * Both probes run before the results are combined, so snapToGentleSlope runs even when
     * snapToSteepSlope already snapped.
     */
    boolean snapToSlope(boolean force) {
        boolean moved = false;
        if (this.collidable && (force || this.velX != 0 || this.velY != 0 || this.data.getFrameMove(this.state, this.animIndex) != 0)
                && this.hitTimer <= 0 && this.velY >= 0) {
            boolean aligned = snapToSteepSlope();
            boolean dropped = snapToGentleSlope();
            if (aligned || dropped) {
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Changing facing negates velX, accelX and facingSpeed so the motion mirrors with the sprite,
     * and refreshes both boxes. Passing the current facing does nothing.
     */
    void setFacing(boolean mirror) {
        if (this.flags[0] != mirror) {
            this.flags[0] = mirror;
            this.velX = -this.velX;
            this.accelX = -this.accelX;
            this.facingSpeed = -this.facingSpeed;
            getHitBox(true);
            getCollisionBox(true);
        }
    }

    /**
     * Like atScreenEdgeX, for the top and bottom of the 384 px view.
     */
    boolean atVerticalEdge() {
        return (this.posY >> 8) + this.hitBoxOffsets[3] >= GameView.cameraY + 384 - 1 && this.velY > 0
                || (this.posY >> 8) + this.hitBoxOffsets[1] <= GameView.cameraY + 1 && this.velY < 0;
    }

    /**
     * True when the whole hit box is past the side of the view it moves toward; moving right, that
     * means its left edge is beyond cameraX + 640.
     */
    boolean reachedEdgeX() {
        return (this.posX >> 8) + this.hitBoxOffsets[0] >= GameView.cameraX + 640 && this.velX > 0
                || (this.posX >> 8) + this.hitBoxOffsets[2] <= GameView.cameraX && this.velX < 0;
    }

    /**
     * frameInfo holds 8 shorts per frame, and entries 0 to 3 are left, top, right and bottom in
     * px. Mirroring swaps and negates left and right, so [-20, -80, 30, 0] becomes [-30, -80, 20,
     * 0]. Both paths return the actor's own array, so a later refresh changes what callers hold.
     */
    int[] getHitBox(boolean refresh) {
        if (refresh) {
            for (int i = 0; i < 4; i++) {
                this.hitBoxOffsets[i] = 0;
            }
            short[] boxes = this.data.frameInfo;
            if (this.frame != -1 && boxes != null) {
                this.hitBoxOffsets[1] = boxes[this.frame * 8 + 1];
                this.hitBoxOffsets[3] = boxes[this.frame * 8 + 3];
                if (this.flags[0]) {
                    this.hitBoxOffsets[0] = -boxes[this.frame * 8 + 2];
                    this.hitBoxOffsets[2] = -boxes[this.frame * 8 + 0];
                } else {
                    this.hitBoxOffsets[0] = boxes[this.frame * 8 + 0];
                    this.hitBoxOffsets[2] = boxes[this.frame * 8 + 2];
                }
            }
            return this.hitBoxOffsets;
        }
        return this.hitBoxOffsets;
    }

    /**
     * Ticks only live actors with a type and a frame inside the active view; behavior 25 runs
     * regardless of the view. Frame-driven sound, effect, shake, lock and highlight apply every
     * tick before the behavior. Projectiles, skipUpdate actors and inactive scripted actors skip
     * the behavior.
     */
    void update() {
        if (!GameView.cutsceneActive && this.type != -1 && this.flags[3] && this.frame != -1
                && (GameView.sceneRenderer.isNearView(this) || this.behavior == 25)) {
            // While cooldown lasts, the blink is rearmed every tick.
            if (this.cooldown > 0) {
                this.flashTimer = 4;
                this.cooldown--;
            }
            applyFrameSound();
            applyFrameEffect();
            applyFrameShake();
            applyFrameLock();
            applyFrameHighlight();
            // updateTrigger runs every tick, even on ticks when the behavior runs anyway because
            // the actor is active.
            if ((!updateTrigger() || this.active) && !this.skipUpdate && !this.isProjectile) {
                if (this.hitTimer > 0) {
                    this.hitTimer--;
                }
                runBehavior();
            }
        }
    }

    /**
     * A fixed rectangle in px per type. The frame only decides whether a box is set at all, and
     * facing is ignored. Unlisted types get -25..25 by -10..10.
     */
    int[] getCollisionBox(boolean refresh) {
        if (refresh) {
            for (int i = 0; i < 4; i++) {
                this.hitBoxLocal[i] = 0;
            }
            short[] boxes = this.data.frameInfo;
            if (this.frame != -1 && boxes != null) {
                switch (this.type) {
                    case 0:
                    case 35:
                    case 36:
                        this.hitBoxLocal[0] = -40;
                        this.hitBoxLocal[1] = -15;
                        this.hitBoxLocal[2] = 40;
                        this.hitBoxLocal[3] = 15;
                        break;
                    case 6:
                        this.hitBoxLocal[0] = -40;
                        this.hitBoxLocal[1] = -20;
                        this.hitBoxLocal[2] = 40;
                        this.hitBoxLocal[3] = 20;
                        break;
                    case 10:
                        this.hitBoxLocal[0] = -45;
                        this.hitBoxLocal[1] = -15;
                        this.hitBoxLocal[2] = 45;
                        this.hitBoxLocal[3] = 15;
                        break;
                    case 13:
                        this.hitBoxLocal[0] = -30;
                        this.hitBoxLocal[1] = -70;
                        this.hitBoxLocal[2] = 30;
                        this.hitBoxLocal[3] = 0;
                        break;
                    case 18:
                        this.hitBoxLocal[0] = -15;
                        this.hitBoxLocal[1] = -10;
                        this.hitBoxLocal[2] = 15;
                        this.hitBoxLocal[3] = 10;
                        break;
                    case 22:
                        this.hitBoxLocal[0] = -40;
                        this.hitBoxLocal[1] = -20;
                        this.hitBoxLocal[2] = 30;
                        this.hitBoxLocal[3] = 0;
                        break;
                    case 37:
                        this.hitBoxLocal[0] = -35;
                        this.hitBoxLocal[1] = -10;
                        this.hitBoxLocal[2] = 35;
                        this.hitBoxLocal[3] = 10;
                        break;
                    case 47:
                    case 49:
                    case 50:
                        this.hitBoxLocal[0] = -60;
                        this.hitBoxLocal[1] = -30;
                        this.hitBoxLocal[2] = 60;
                        this.hitBoxLocal[3] = 30;
                        break;
                    default:
                        this.hitBoxLocal[0] = -25;
                        this.hitBoxLocal[1] = -10;
                        this.hitBoxLocal[2] = 25;
                        this.hitBoxLocal[3] = 10;
                        break;
                }
            }
            return this.hitBoxLocal;
        }
        return this.hitBoxLocal;
    }

    /**
     * Effect, item, coin, aura and marker types have their own routines; every other type falls to
     * the behavior switch.
     */
    void runBehavior() {
        switch (this.type) {
            case 1:
                updateAttachedEffect(30);
                break;
            case 2:
                updateType2Effect();
                break;
            case 5:
            case 17:
                updateSpecialEffect();
                break;
            case 7:
                updateType7Effect();
                break;
            case 12:
                updateOrbitEffect();
                break;
            case 16:
                updateExpiringEffect();
                break;
            case 19:
                noopState();
                break;
            case 21:
                updateSpecialEffect();
                break;
            case 24:
                updateItem();
                break;
            case 26:
                updateStateBound(38);
                break;
            case 28:
                updateType28Effect();
                break;
            case 32:
                updateMapHiddenEffect();
                break;
            case 33:
                updateType33Effect();
                break;
            case 37:
                updateCoin();
                break;
            case 39:
            case 45:
                updatePlayerReturnEffect();
                break;
            case 42:
            case 43:
                updateBuffAura();
                break;
            case 44:
                updateMarker();
                break;
            default:
                switch (this.behavior) {
                    case 2:
                        updateSwitch();
                        break;
                    case 3:
                        updateMeleeAi();
                        break;
                    case 4:
                        switch (this.type) {
                            case 8:
                                updateType8Ai();
                                break;
                            case 11:
                                updateType11Ai();
                                break;
                            case 18:
                                updateType18Ai();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        updateAreaTrigger();
                        break;
                    case 6:
                    case 7:
                        updateLevelExit();
                        break;
                    case 8:
                        updateChest();
                        break;
                    case 10:
                        updateStateSwitch();
                        break;
                    case 11:
                        updateShooterAi();
                        break;
                    case 12:
                        updateObstacle();
                        break;
                    case 13:
                        updatePatrol();
                        break;
                    case 14:
                        updateTrap();
                        break;
                    case 15:
                        updateBreakable();
                        break;
                    case 16:
                        updateDialogTrigger();
                        break;
                    case 17:
                        updateTreasure();
                        break;
                    case 18:
                        updateArenaLock();
                        break;
                    case 19:
                        updateFlagTrigger();
                        break;
                    case 20:
                        updateDestructible();
                        break;
                    case 21:
                        updateRevealTrigger();
                        break;
                    case 22:
                        updateSavePoint();
                        break;
                    case 23:
                        updateLockedChest();
                        break;
                    case 24:
                        updateMixedAi();
                        break;
                    // Behavior 25 runs script spawnParams[0] once all enemies are dead and the
                    // player is in state 0.
                    case 25: {
                        Actor player = GameView.actors[GameView.activeActor];
                        if (GameData.gateCleared && player.state == 0) {
                            GameView.scriptRunner.loadStory(String.valueOf(this.spawnParams[0]));
                            this.flags[3] = false;
                        }
                        break;
                    }
                    case 26:
                        updateDoor();
                        break;
                    case 27:
                        updatePickupBuff();
                        break;
                    case 28:
                        updateFragment();
                        break;
                    case 29:
                        updateRewardDrop();
                        break;
                    case 30:
                        updateSlowMeleeAi();
                        break;
                    case 31:
                        updateSniperAi();
                        break;
                    case 32:
                        updateHeavyMixedAi();
                        break;
                    case 33:
                        updateScriptOnState();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * freeze sets frameTimer to -1, which makes advanceFrame skip the actor until changeState
     * resets it. Otherwise loopAnim makes the sequence hold its last frame.
     */
    void stopAnim(boolean freeze) {
        if (freeze) {
            this.frameTimer = -1;
        } else {
            this.loopAnim = true;
        }
    }

    /**
     * Type 44: ends after its animation once releaseSwitch has set its counter1, the plate number,
     * back to 0.
     */
    void updateMarker() {
        if (isAnimEnded() && this.counter1 == 0) {
            this.type = -1;
            this.flags[3] = false;
            GameView.specialEffect = -1;
        }
    }

    /**
     * Snaps onto slope attributes 6 (and 7 with canFallOff) at the bottom corners of the hit box,
     * right corner first. When velY is 0 or velX is not, it also tries the rows above and below
     * and the neighbouring columns. A match sets posY from the corner's offset into its tile and
     * writes the attribute to blockedDown.
     */
    boolean snapToSteepSlope() {
        int rightCol = ((this.posX >> 8) + this.hitBoxOffsets[2]) / TileMap.getTileWidth();
        int rightOffset = ((this.posX >> 8) + this.hitBoxOffsets[2]) % TileMap.getTileWidth() + 1;
        int leftCol = ((this.posX >> 8) + this.hitBoxOffsets[0]) / TileMap.getTileWidth();
        int leftOffset = ((this.posX >> 8) + this.hitBoxOffsets[0]) % TileMap.getTileWidth();
        int bottomRow = ((this.posY >> 8) + this.hitBoxOffsets[3]) / TileMap.getTileHeight();
        byte attribute = 0;
        byte[] checkValues = this.canFallOff ? new byte[]{6, 7} : new byte[]{6};
        // The row loop covers bottomRow only.
        for (int row = bottomRow; row >= bottomRow; row--) {
            for (int j = 0; j < checkValues.length; j++) {
                attribute = checkValues[j];
                if (!TileMap.hasAttribute(rightCol, row) && TileMap.getAttribute(rightCol, row) == checkValues[j]) {
                    // Example: with 32 px tiles, row 3 and the right corner 9 px into its tile
                    // (rightOffset 10), posY = 4 * 32 - 1 - 10 = 117 px.
                    this.posY = (row + 1) * TileMap.getTileHeight() - 1 - rightOffset << 8;
                    this.blockedDown = attribute;
                    return true;
                }
                if (TileMap.hasAttribute(leftCol, row) && TileMap.getAttribute(leftCol, row) == checkValues[j]) {
                    this.posY = TileMap.getTileHeight() * row - 1 + leftOffset << 8;
                    this.blockedDown = attribute;
                    return true;
                }
                if (this.velY == 0 || this.velX != 0) {
                    if (!TileMap.hasAttribute(rightCol, row - 1) && TileMap.getAttribute(rightCol, row - 1) == checkValues[j]) {
                        this.posY = TileMap.getTileHeight() * row - 1 - rightOffset << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (!TileMap.hasAttribute(rightCol, row + 1) && TileMap.getAttribute(rightCol, row + 1) == checkValues[j]) {
                        this.posY = (row + 2) * TileMap.getTileHeight() - 1 - rightOffset << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (!TileMap.hasAttribute(rightCol + 1, row) && TileMap.getAttribute(rightCol + 1, row) == checkValues[j]
                            && (TileMap.getAttribute(rightCol, row + 1) == 0 || TileMap.getAttribute(rightCol, row + 1) == 1)) {
                        this.posY = (row + 1) * TileMap.getTileHeight() - 1 << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (TileMap.hasAttribute(leftCol, row - 1) && TileMap.getAttribute(leftCol, row - 1) == checkValues[j]) {
                        this.posY = (row - 1) * TileMap.getTileHeight() - 1 + leftOffset << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (TileMap.hasAttribute(leftCol, row + 1) && TileMap.getAttribute(leftCol, row + 1) == checkValues[j]) {
                        this.posY = (row + 1) * TileMap.getTileHeight() - 1 + leftOffset << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (TileMap.hasAttribute(leftCol - 1, row) && TileMap.getAttribute(leftCol - 1, row) == checkValues[j]
                            && (TileMap.getAttribute(leftCol, row + 1) == 0 || TileMap.getAttribute(leftCol, row + 1) == 1)) {
                        this.posY = (row + 1) * TileMap.getTileHeight() - 1 << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Snaps onto the half-gradient slopes 2 and 3 (and 4 and 5 with canFallOff) the same way
     * snapToSteepSlope does, but looks at neighbouring rows and columns only when velY is 0.
     */
    boolean snapToGentleSlope() {
        int rightCol = ((this.posX >> 8) + this.hitBoxOffsets[2]) / TileMap.getTileWidth();
        // The rise is half the corner's offset into the tile, and the High variants add half a
        // tile. Example: with 32 px tiles and the right corner 20 px in, rightRise is 11 and
        // rightRiseHigh 27.
        int rightRise = ((this.posX >> 8) + this.hitBoxOffsets[2]) % TileMap.getTileWidth() / 2 + 1;
        int rightRiseHigh = rightRise + TileMap.getTileHeight() / 2;
        int leftCol = ((this.posX >> 8) + this.hitBoxOffsets[0]) / TileMap.getTileWidth();
        int leftRise = ((this.posX >> 8) + this.hitBoxOffsets[0]) % TileMap.getTileWidth() / 2;
        int leftRiseHigh = leftRise + TileMap.getTileHeight() / 2;
        int bottomRow = ((this.posY >> 8) + this.hitBoxOffsets[3]) / TileMap.getTileHeight();
        byte[] checkValues = this.canFallOff ? new byte[]{2, 3, 4, 5} : new byte[]{2, 3};
        // Indexed by the attribute's position in checkValues: 2 and 4 use the high left rise and
        // low right rise, while 3 and 5 use the low left rise and high right rise.
        int[] leftRises = {leftRiseHigh, leftRise, leftRiseHigh, leftRise};
        int[] rightRises = {rightRise, rightRiseHigh, rightRise, rightRiseHigh};
        for (int row = bottomRow; row >= bottomRow; row--) {
            for (int j = 0; j < checkValues.length; j++) {
                byte attribute = checkValues[j];
                if (!TileMap.hasAttribute(rightCol, row) && TileMap.getAttribute(rightCol, row) == attribute) {
                    this.posY = (row + 1) * TileMap.getTileHeight() - 1 - rightRises[j] << 8;
                    this.blockedDown = attribute;
                    return true;
                }
                if (TileMap.hasAttribute(leftCol, row) && TileMap.getAttribute(leftCol, row) == attribute) {
                    this.posY = TileMap.getTileHeight() * row - 1 + leftRises[j] << 8;
                    this.blockedDown = attribute;
                    return true;
                }
                if (this.velY == 0) {
                    if (!TileMap.hasAttribute(rightCol, row - 1) && TileMap.getAttribute(rightCol, row - 1) == attribute) {
                        this.posY = TileMap.getTileHeight() * row - 1 - rightRises[j] << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (!TileMap.hasAttribute(rightCol, row + 1) && TileMap.getAttribute(rightCol, row + 1) == attribute) {
                        this.posY = (row + 2) * TileMap.getTileHeight() - 1 - rightRises[j] << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (!TileMap.hasAttribute(rightCol + 1, row) && TileMap.getAttribute(rightCol + 1, row) == attribute
                            && (TileMap.getAttribute(rightCol, row + 1) == 0 || TileMap.getAttribute(rightCol, row + 1) == 1)) {
                        this.posY = (row + 1) * TileMap.getTileHeight() - 1 << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (TileMap.hasAttribute(leftCol, row - 1) && TileMap.getAttribute(leftCol, row - 1) == attribute) {
                        this.posY = (row - 1) * TileMap.getTileHeight() - 1 + leftRises[j] << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (TileMap.hasAttribute(leftCol, row + 1) && TileMap.getAttribute(leftCol, row + 1) == attribute) {
                        this.posY = (row + 1) * TileMap.getTileHeight() - 1 + leftRises[j] << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                    if (TileMap.hasAttribute(leftCol - 1, row) && TileMap.getAttribute(leftCol - 1, row) == attribute
                            && (TileMap.getAttribute(leftCol, row + 1) == 0 || TileMap.getAttribute(leftCol, row + 1) == 1)) {
                        this.posY = (row + 1) * TileMap.getTileHeight() - 1 << 8;
                        this.blockedDown = attribute;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Skipped during cutscenes, while frozen or a message shows, for projectiles, and for an
     * airborne actor while another actor holds the lock.
     */
    void updateMovement() {
        if (!GameView.cutsceneActive && this.type != -1 && this.flags[3] && this.frame != -1 && !this.skipUpdate
                && !this.frozen && !GameView.uiController.messageActive && GameView.sceneRenderer.isNearView(this) && !this.isProjectile
                && (!GameView.uiController.isLockedByOther(this.id) || GameView.actors[this.id].posZ >= 0)) {
            // Z integrates only when advanceFrame did not hold the frame (frameHeld false).
            if (!this.frameHeld) {
                this.posZ += this.velZ << 8;
                this.velZ += this.accelZ;
                if (this.posZ > 0) {
                    this.posZ = 0;
                }
            }
            // Movement stored in the frame data, mirrored by facing and reversed on marked frames,
            // is added to velX for this tick only.
            int frameMove = (this.flags[0] ? -this.data.getFrameMove(this.state, this.animIndex)
                    : this.data.getFrameMove(this.state, this.animIndex)) << 8;
            if (this.data.isReversedMoveFrame(this.state, this.animIndex)) {
                frameMove = -frameMove;
            }
            if (this.velX != 0 || this.velY != 0 || this.accelX != 0 || this.accelY != 0 || frameMove != 0) {
                // split the movement into steps of at most one tile
                int steps = Math.max(Math.abs((this.velX + frameMove) / TileMap.getTileWidth()) >> 8,
                        Math.abs(this.velY / TileMap.getTileHeight()) >> 8) + 1;
                // Example: velX 40 px (10240) with 32 px tiles gives 10240 / 32 = 320, and 320 >>
                // 8 = 1, so the move takes 2 steps of 20 px (5120).
                int deltaX = (frameMove + this.velX) / steps;
                int deltaY = this.velY / steps;
                // During hit stop (hitLanded with frameDelay left) the actor neither moves nor
                // accelerates.
                if (!this.hitLanded || this.frameDelay <= 0) {
                    // The probe results are reset so the look-ahead probes after the loop can tell
                    // which sides were not touched this tick.
                    this.blockedLeft = -1;
                    this.blockedRight = -1;
                    this.blockedUp = -1;
                    this.blockedDown = -1;
                    for (int step = 0; step < steps; step++) {
                        this.posX += deltaX;
                        this.posY += deltaY;
                        if (snapToSlope(false)) {
                            deltaY = 0;
                        }
                        if (deltaX != 0 && (deltaX > 0 ? tryMoveHorizontal(1, false) : tryMoveHorizontal(-1, false))) {
                            deltaX = 0;
                        }
                        // clampX uses only the sign of deltaX, and a snap ends horizontal motion
                        // for the remaining steps.
                        deltaX = clampX(deltaX) ? 0 : deltaX;
                        if (deltaY != 0 && (deltaY > 0 ? tryMoveVertical(1, false) : tryMoveVertical(-1, false))) {
                            deltaY = 0;
                        }
                        if (clampY(deltaY)) {
                            deltaY = 0;
                        }
                    }
                    // One forced slope probe after stepping.
                    snapToSlope(true);
                    // Sides left untouched while stepping get a one-pixel look-ahead probe, so
                    // blocked* also shows contact the actor is not moving into.
                    if (this.blockedLeft == -1) {
                        tryMoveHorizontal(-1, true);
                    }
                    if (this.blockedRight == -1) {
                        tryMoveHorizontal(1, true);
                    }
                    if (this.blockedUp == -1) {
                        tryMoveVertical(-1, true);
                    }
                    if (this.blockedDown == -1) {
                        tryMoveVertical(1, true);
                    }
                    // Acceleration is applied after the move, so it takes effect on the next tick.
                    this.velX += this.accelX;
                    this.velY += this.accelY;
                }
            }
        }
    }

    int[] getHurtBox() {
        short[] boxes = this.data.frameInfo;
        for (int i = 0; i < 4; i++) {
            this.hurtBoxOffsets[i] = 0;
        }
        if (this.frame != -1 && boxes != null) {
            if (this.flags[0]) {
                this.hurtBoxOffsets[0] = -boxes[this.frame * 8 + 4 + 2];
                this.hurtBoxOffsets[2] = -boxes[this.frame * 8 + 4 + 0];
            } else {
                this.hurtBoxOffsets[0] = boxes[this.frame * 8 + 4 + 0];
                this.hurtBoxOffsets[2] = boxes[this.frame * 8 + 4 + 2];
            }
            this.hurtBoxOffsets[1] = boxes[this.frame * 8 + 4 + 1];
            this.hurtBoxOffsets[3] = boxes[this.frame * 8 + 4 + 3];
        }
        return this.hurtBoxOffsets;
    }

    /**
     * True within one screen of the player: under 640 px in x and under 384 px in y.
     */
    boolean isNearPlayer() {
        return Math.abs(this.posX - GameView.actors[GameView.activeActor].posX) >> 8 < 640
                && Math.abs(this.posY - GameView.actors[GameView.activeActor].posY) >> 8 < 384;
    }

    /**
     * True when a downward probe or slope snap in the last updateMovement found something. Slopes
     * leave their attribute there, and the probes leave 0, 1 or 11.
     */
    boolean isDownBlocked() {
        return this.blockedDown != -1;
    }

    /**
     * Pushes the active player sideways out of this actor's hit box. It needs the player live,
     * with flags[2] set and in a solid state of its own, and the y ranges must overlap. The
     * player's top is taken at its screen y, so a raised player can pass above. The player is
     * moved so the boxes meet, then probed against tiles and slopes. Example: this actor at 500 px
     * with left offset -25 and a player right offset of 20 give 455 px, so a player at 470 px
     * moves to 455 px.
     */
    boolean pushPlayer() {
        Actor target = GameView.actors[GameView.activeActor];
        if (target == null || !target.flags[2] || !target.flags[3] || !target.data.isSolidState(target.state)) {
            return false;
        }
        if (this.posY + (this.hitBoxOffsets[1] << 8) <= target.posY + (target.hitBoxOffsets[3] << 8)
                && this.posY + (this.hitBoxOffsets[3] << 8) >= target.getScreenY() + (target.hitBoxOffsets[1] << 8)) {
            if (this.posX > target.posX) {
                int newX = this.posX + (this.hitBoxOffsets[0] - target.hitBoxOffsets[2] << 8);
                if (target.posX <= newX) {
                    return false;
                }
                target.posX = newX;
                target.tryMoveHorizontal(-1, false);
                target.tryMoveVertical(1, false);
                target.snapToSlope(true);
            } else {
                int newX = this.posX + (this.hitBoxOffsets[2] - target.hitBoxOffsets[0] << 8);
                if (target.posX >= newX) {
                    return false;
                }
                target.posX = newX;
                target.tryMoveHorizontal(1, false);
                target.tryMoveVertical(1, false);
                target.snapToSlope(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Starts quake 3, 8 when this actor's hit lands on one of its shake frames.
     */
    void applyHitShake() {
        if (this.data.isShakeFrame(this.state, this.animIndex)) {
            GameView.uiController.startQuake(3, 8);
        }
    }

    void applyHitFlash() {
        if (this.data.isFlashFrame(this.state, this.animIndex)) {
            GameView.uiController.startBlink();
        }
    }

    /**
     * Quakes driven by the current frame every tick: 2, 3 on launch frames and 3, 7 on knockdown
     * frames.
     */
    void applyFrameShake() {
        if (this.data.isLaunchFrame(this.state, this.animIndex)) {
            GameView.uiController.startQuake(2, 3);
        }
        if (this.data.isKnockDownFrame(this.state, this.animIndex)) {
            GameView.uiController.startQuake(3, 7);
        }
    }

    /**
     * Sends the current frame's event id to the UI controller every update tick, with this actor's
     * id; applyFrameEffect sends the same id for effects.
     */
    void applyFrameSound() {
        GameView.uiController.playActorSound(this.data.getEventId(this.state, this.animIndex), this.id);
    }

    void applyFrameEffect() {
        GameView.uiController.playActorEffect(this.data.getEventId(this.state, this.animIndex), this.id);
    }

    /**
     * Lock frames take GameView's lock for this actor. While another actor holds the lock,
     * advanceFrame and updateMovement pause this one whenever it is airborne.
     */
    void applyFrameLock() {
        if (this.data.isLockFrame(this.state, this.animIndex)) {
            GameView.uiController.acquireLock(this.id);
        }
    }

    /**
     * Marked frames make the sprite blink for four draws.
     */
    void applyFrameHighlight() {
        if (this.data.isHighlightFrame(this.state, this.animIndex)) {
            this.flashTimer = 4;
        }
    }

    // Story opcode 20 (help icon): the icon's offset from its anchor actor in fixed point, and the
    // icon id.
    int iconOffsetX;
    int iconOffsetY;
    int iconId;
}

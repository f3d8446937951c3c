/*
 * Manages sprite slots and the camera for a 640 by 384 view, working almost entirely through
 * shared static state in GameView. initFromData must run first: it sizes the per-sprite arrays
 * from the spawn records, builds the actor pool and creates the reserved sprites. processSprites
 * then places the player at a saved return point or an entry point, snaps the camera onto it and
 * spawns the sprites near the view. update spawns and removes sprites by distance from the view,
 * updates them, and then moves the camera towards either a fixed target or the followed sprite.
 * render draws the map, then the sprites in the order sortByDepth builds, then the overlays.
 */
package game;

import app.effects.TileMap;

public class SpriteCamera {
    /**
     * Scratch arrays sized by initFromData and filled by sortByDepth. After sorting, entry k of
     * depths and yPositions belongs to the sprite index held in drawOrder[k], and drawOrder holds
     * -1 for slots that are not drawn.
     */
    static int[] depths;
    static int[] yPositions;
    static int[] drawOrder;
    /**
     * The point moveCamera centres on and the per-axis step limit it applies, all set by
     * setTarget.
     */
    private static int focusX;
    private static int focusY;
    private static int maxStep;
    /**
     * Set by setScrollLimits and resetBounds whenever the scroll range changes. Nothing in this
     * class reads it or clears it.
     */
    static boolean needsUpdate = false;

    /**
     * Claims the first pool slot not in use, tags it with id, resets its actor and returns that
     * pooled object. It returns null when all spriteCount slots are taken. Example: with slots 0
     * and 1 in use, slot 2 is claimed. createSprite passes the sprite index as id, so slotIds map
     * pool slots back to sprite indices.
     */
    static Actor allocate(int id) {
        int index = 0;
        while (index < GameView.spriteCount) {
            if (GameView.slotUsed[index]) {
                ++index;
                continue;
            }
            GameView.slotIds[index] = (short)id;
            GameView.slotUsed[index] = true;
            GameView.pool[index].reset();
            return GameView.pool[index];
        }
        return null;
    }

    static void releaseInactive() {
        for (int index = 0; index < GameView.spriteCount; ++index) {
            // Reserved entries are kept. Every other entry is dropped and its slot freed.
            if (GameView.actors[index] == null || GameView.actors[index].equals(GameView.actors) || GameView.actors[index].reserved) continue;
            GameView.actors[index] = null;
            SpriteCamera.removeSpriteById(index);
        }
        // flags[3] gates drawing in both sortByDepth and drawSprites, so clearing it hides the
        // player until something sets it again.
        if (GameView.actors[GameView.activeActor] != null) {
            GameView.actors[GameView.activeActor].flags[3] = false;
        }
    }

    /**
     * Passing -1 for both values pins the horizontal range to the current cameraX, which freezes
     * horizontal scrolling. Otherwise min is the lowest left edge, and max is a right edge in map
     * pixels, so 640 is taken off it. Example: max 2000 on a 3000-pixel map gives maxX 1360, and
     * min -50 becomes 0. Vertical limits are left unchanged.
     */
    static void setScrollLimits(int min, int max) {
        if (min == -1 && max == -1) {
            GameView.minX = GameView.cameraX;
            GameView.maxX = GameView.cameraX;
        } else {
            GameView.minX = min;
            if (GameView.minX < 0) {
                GameView.minX = 0;
            }
            GameView.maxX = max - 640;
            if (GameView.maxX > TileMap.getPixelWidth() - 640) {
                GameView.maxX = TileMap.getPixelWidth() - 640;
            }
        }
        needsUpdate = true;
    }

    /**
     * Switches the camera from following a sprite to a fixed point, because forceFollow makes
     * scrollToTarget call moveCamera. Setting moved to true keeps isArrivedAt from reporting
     * arrival early. With ease false the camera jumps at once. Otherwise it moves at most step
     * pixels per axis on each scrollToTarget.
     */
    static void setTarget(int x, int y, int step, boolean ease) {
        GameView.forceFollow = true;
        GameView.moved = true;
        focusX = x;
        focusY = y;
        maxStep = step;
        if (!ease) {
            SpriteCamera.moveCamera(true);
        }
    }

    static void moveCamera(boolean jump) {
        // Centres the target, since 320 and 192 are half of the 640 by 384 view. Example: focusX
        // 1000 gives a left edge of 680.
        int targetX = focusX - 320;
        int targetY = focusY - 192;
        int dx = targetX - GameView.cameraX;
        int dy = targetY - GameView.cameraY;
        // Recording the position before the move means the check at the end reports whether this
        // call itself changed the camera, even if something else moved it earlier.
        SpriteCamera.markMoved();
        if (jump) {
            TileMap.firstFrame = true;
            GameView.cameraX += dx;
            GameView.cameraY += dy;
        } else {
            dx = SpriteCamera.clampStep(dx, maxStep);
            dy = SpriteCamera.clampStep(dy, maxStep);
            GameView.cameraX += dx;
            GameView.cameraY += dy;
            if (GameView.shakeYTicks > 0) {
                // The shake sign follows tick parity: odd counts add shakeAmount and even counts
                // subtract it. Example: a count of 4 gives minus, plus, minus, plus as it counts
                // down.
                GameView.cameraY += GameView.shakeYTicks % 2 == 1 ? GameView.shakeAmount : -GameView.shakeAmount;
                --GameView.shakeYTicks;
            }
            if (GameView.shakeXTicks > 0) {
                GameView.cameraX += GameView.shakeXTicks % 2 == 1 ? GameView.shakeAmount : -GameView.shakeAmount;
                --GameView.shakeXTicks;
            }
        }
        // Clamping comes after the shake, so the bounds can cut a shake off. minX, maxX, minY and
        // maxY limit the view's top-left corner.
        if (GameView.cameraX < GameView.minX) {
            GameView.cameraX = GameView.minX;
        }
        if (GameView.cameraX > GameView.maxX) {
            GameView.cameraX = GameView.maxX;
        }
        if (GameView.cameraY < GameView.minY) {
            GameView.cameraY = GameView.minY;
        }
        if (GameView.cameraY > GameView.maxY) {
            GameView.cameraY = GameView.maxY;
        }
        if (GameView.lastCamX == GameView.cameraX && GameView.lastCamY == GameView.cameraY) {
            GameView.moved = false;
        } else {
            GameView.lastCamX = GameView.cameraX;
            GameView.lastCamY = GameView.cameraY;
            GameView.moved = true;
        }
    }

    static void followSprite(boolean jump, Actor actor) {
        int dy;
        int dx;
        // posX and posY carry 8 fractional bits, so shifting right by 8 gives pixels. Example:
        // posX 256000 is pixel 1000, which gives a left edge of 680.
        int targetX = (actor.posX >> 8) - 320;
        int targetY = (actor.posY >> 8) - 192;
        if (actor.active) {
            // An active sprite adds facingSpeed as a lead. Outside stage 701 the vertical target is
            // a fixed camera y of 64.
            dx = actor.facingSpeed - GameView.cameraX + targetX;
            if (GameView.stageId == 701) {
                dy = actor.stateBoxTop - GameView.cameraY + targetY;
            } else {
                dy = 32 - GameView.cameraY + 32;
            }
        } else {
            dx = targetX - GameView.cameraX;
            dy = targetY - GameView.cameraY;
        }
        SpriteCamera.markMoved();
        if (jump) {
            TileMap.firstFrame = true;
            GameView.cameraX += dx;
            GameView.cameraY += dy;
        } else {
            // Velocities are shifted to pixels in the same way. limitStep lets the camera keep
            // pace with a moving sprite and ease over the remaining gap.
            dx = SpriteCamera.limitStep(dx, actor.velX >> 8);
            dy = SpriteCamera.limitStep(dy, actor.velY >> 8);
            GameView.cameraX += dx;
            GameView.cameraY += dy;
            if (GameView.shakeYTicks > 0) {
                GameView.cameraY += GameView.shakeYTicks % 2 == 1 ? GameView.shakeAmount : -GameView.shakeAmount;
                --GameView.shakeYTicks;
            }
            if (GameView.shakeXTicks > 0) {
                GameView.cameraX += GameView.shakeXTicks % 2 == 1 ? GameView.shakeAmount : -GameView.shakeAmount;
                --GameView.shakeXTicks;
            }
        }
        if (GameView.cameraX < GameView.minX) {
            GameView.cameraX = GameView.minX;
        }
        if (GameView.cameraX > GameView.maxX) {
            GameView.cameraX = GameView.maxX;
        }
        if (GameView.cameraY < GameView.minY) {
            GameView.cameraY = GameView.minY;
        }
        if (GameView.cameraY > GameView.maxY) {
            GameView.cameraY = GameView.maxY;
        }
        if (GameView.lastCamX == GameView.cameraX && GameView.lastCamY == GameView.cameraY) {
            GameView.moved = false;
        } else {
            GameView.lastCamX = GameView.cameraX;
            GameView.lastCamY = GameView.cameraY;
            GameView.moved = true;
        }
        // A pending mode of 2 becomes stage 101 only after the camera has been placed for this
        // frame.
        if (GameView.pendingMode == 2) {
            GameView.stageId = 101;
            GameView.modeTimer = 0;
            GameView.pendingMode = 0;
            GameView.menuState = 2;
        }
    }

    // Eases the camera towards the target in power-of-two steps on top of the sprite's own speed.
    private static int limitStep(int value, int speed) {
        // When the gap is no larger than the sprite's speed, the whole gap is returned and the
        // camera lands on its target this frame.
        if (Math.abs(value) > Math.abs(speed)) {
            // The quotient is positive only when both have the same sign, and it is nonzero
            // because |value| > |speed|. The sprite's own speed is then taken out before easing the
            // rest. Example: value 100 and speed 10 leave 90, which eases to 8, and adding 10 back
            // gives a step of 18.
            if (speed != 0 && value / speed > 0) {
                value -= speed;
            }
            if (value > 0) {
                // With speed 0 the camera creeps 1 pixel per frame once it is within 16 pixels.
                value = value < 16 ? 1 : (value < 32 ? 2 : (value < 64 ? 4 : (value < 128 ? 8 : (value < 256 ? 16 : 32))));
                if (speed > 0) {
                    value += speed;
                }
            } else {
                // Negative gaps mirror the positive bands. Example: value -40 with speed 0 gives a
                // step of -4.
                value = value > -16 ? -1 : (value > -32 ? -2 : (value > -64 ? -4 : (value > -128 ? -8 : (value > -256 ? -16 : -32))));
                if (speed < 0) {
                    value += speed;
                }
            }
        }
        return value;
    }

    /**
     * Frees only the first slot holding id. The actors entry is cleared by removeAt.
     */
    static void removeSpriteById(int id) {
        for (int index = 0; index < GameView.spriteCount; ++index) {
            // Matching is by stored id. Sprite indices work as ids because createSprite allocates
            // with the index.
            if (GameView.slotIds[index] != id) continue;
            GameView.slotUsed[index] = false;
            GameView.pool[index].reset();
            break;
        }
    }

    /**
     * Caps value at the magnitude of limit and keeps value's own sign, ignoring the sign of limit.
     * Example: value -50 with limit 8 gives -8, while value 5 stays 5.
     */
    private static int clampStep(int value, int limit) {
        if (Math.abs(value) > Math.abs(limit)) {
            value = value > 0 ? Math.abs(limit) : -Math.abs(limit);
        }
        return value;
    }

    /**
     * Returns a pooled actor rather than a new one, tagged with index so removeSpriteById can free
     * its slot later. Its spawn record is then loaded from dataOffsets[index].
     */
    static Actor createSprite(int index) {
        Actor actor = SpriteCamera.allocate(index);
        GameView.actors[index] = actor;
        actor.init(GameView.spawnList, GameView.dataOffsets[index], index);
        return actor;
    }

    /**
     * Splits spawnList into records of spawnStride ints, so spriteCount is length / spawnStride
     * and a trailing partial record is ignored. Example: length 100 with stride 10 gives 10
     * sprites, and record i starts at 10 * i. The return value is 0 in every case.
     */
    static int initFromData(int length) {
        GameView.spriteCount = length / GameView.spawnStride;
        GameView.dataOffsets = new int[GameView.spriteCount];
        yPositions = new int[GameView.spriteCount];
        depths = new int[GameView.spriteCount];
        drawOrder = new int[GameView.spriteCount];
        GameView.spriteBounds = new int[GameView.spriteCount][];
        GameView.actors = new Actor[GameView.spriteCount];
        SpriteCamera.initPool(GameView.spriteCount);
        int base = 0;
        for (int i = 0; i < GameView.spriteCount; ++i) {
            GameView.dataOffsets[i] = base;
            // Flag 0x10 creates a sprite up front and marks it reserved, which keeps it through
            // releaseInactive, clearSprites and off-view removal. With 0x40 it also becomes the
            // player and the followed sprite, and the last such record wins.
            if ((GameView.spawnList[base + 2] & 0x10) != 0) {
                if ((GameView.spawnList[base + 2] & 0x40) != 0) {
                    GameView.actors[i] = new TaskFlow();
                    GameView.activeActor = i;
                    GameView.followSlot = i;
                } else {
                    GameView.actors[i] = new Actor();
                }
                GameView.actors[i].reserved = true;
            }
            // A record counts towards bossCount when its type at offset 0 passes isBossType and
            // offset 9 holds one of the listed values.
            boolean boss = SpriteCamera.isBossType(GameView.spawnList[base + 0]);
            boolean enemy = GameView.spawnList[base + 9] == 3 || GameView.spawnList[base + 9] == 11 || GameView.spawnList[base + 9] == 30 || GameView.spawnList[base + 9] == 31 || GameView.spawnList[base + 9] == 32 || GameView.spawnList[base + 9] == 24 || GameView.spawnList[base + 9] == 4;
            if (boss && enemy) {
                // This method only adds to bossCount and never resets it.
                ++GameData.bossCount;
            }
            GameView.spriteBounds[i] = new int[2];
            // Here i * spawnStride equals base. Offsets 7 and 8 give the point that isInView tests.
            GameView.spriteBounds[i][0] = GameView.spawnList[i * GameView.spawnStride + 7];
            GameView.spriteBounds[i][1] = GameView.spawnList[i * GameView.spawnStride + 8];
            base += GameView.spawnStride;
        }
        return 0;
    }

    /**
     * Tests membership in seven type codes. Every other value, negatives included, gives false.
     */
    static boolean isBossType(int type) {
        return type == 3 || type == 4 || type == 8 || type == 10 || type == 11 || type == 15 || type == 18;
    }

    /**
     * Returns true only when slot was already followed and the last camera update did not move.
     * Switching targets returns false. Clearing forceFollow returns the camera to following a
     * sprite.
     */
    static boolean isArrivedAt(int slot) {
        boolean arrived = false;
        GameView.forceFollow = false;
        if (GameView.followSlot != slot) {
            GameView.followSlot = slot;
        } else if (!GameView.moved) {
            arrived = true;
        }
        return arrived;
    }

    /**
     * Builds size fresh actors up front. A slotIds value of -1 marks a free slot, and no sprite
     * index matches it because indices start at 0.
     */
    private static void initPool(int size) {
        GameView.pool = new Actor[size];
        GameView.slotIds = new short[size];
        GameView.slotUsed = new boolean[size];
        for (int i = 0; i < size; ++i) {
            GameView.pool[i] = new Actor();
            GameView.slotIds[i] = -1;
            GameView.slotUsed[i] = false;
        }
    }

    /**
     * Lets the camera reach the whole map. The max values are top-left positions, so the view size
     * is taken off. Example: a 3000 by 1000 map gives maxX 2360 and maxY 616.
     */
    static void resetBounds() {
        GameView.minX = 0;
        GameView.maxX = TileMap.getPixelWidth() - 640;
        GameView.minY = 0;
        GameView.maxY = TileMap.getPixelHeight() - 384;
        needsUpdate = true;
    }

    /**
     * Unlike isArrivedAt, this leaves forceFollow unchanged, so a fixed target set by setTarget
     * keeps driving the camera.
     */
    static boolean isArrived() {
        // Same rule as isArrivedAt, applied to the player slot.
        if (GameView.followSlot != GameView.activeActor) {
            GameView.followSlot = GameView.activeActor;
        } else if (!GameView.moved) {
            return true;
        }
        return false;
    }

    /**
     * Sets moved by comparing the camera with the last recorded position, and records the new
     * position when it differs. A second call with no move in between sets moved to false.
     */
    static void markMoved() {
        if (GameView.lastCamX == GameView.cameraX && GameView.lastCamY == GameView.cameraY) {
            GameView.moved = false;
        } else {
            GameView.lastCamX = GameView.cameraX;
            GameView.lastCamY = GameView.cameraY;
            GameView.moved = true;
        }
    }

    /**
     * Tests sprite i's spawn point, stored by initFromData, not its current position. The point
     * passes when it lies within one view width beyond either side of the view at x and within one
     * view height above or below it. Example: x 1000 accepts spawn x values from 360 to 2280.
     */
    boolean isInView(int x, int y, int i) {
        return x <= GameView.spriteBounds[i][0] + 640 && y <= GameView.spriteBounds[i][1] + 384 && x + 640 >= GameView.spriteBounds[i][0] - 640 && y + 384 >= GameView.spriteBounds[i][1] - 384;
    }

    /**
     * hitBoxOffsets are used here as left, top, right and bottom offsets from the pixel position.
     * Example: with cameraX 1000, a box that reaches any part of 680 to 1960 horizontally passes.
     */
    boolean isOnScreen(Actor actor) {
        // Reserved sprites and those without cameraRelative always count. Otherwise the hit box must
        // come within half a view of the screen.
        return actor.reserved || !actor.cameraRelative ? true : (actor.posX >> 8) + actor.hitBoxOffsets[0] <= GameView.cameraX + 640 + 320 && (actor.posX >> 8) + actor.hitBoxOffsets[2] >= GameView.cameraX - 320 && (actor.posY >> 8) + actor.hitBoxOffsets[1] <= GameView.cameraY + 384 + 192 && (actor.posY >> 8) + actor.hitBoxOffsets[3] >= GameView.cameraY - 192;
    }

    /**
     * Unlike releaseInactive, this frees the slot tables directly without calling reset on pool
     * actors, and it leaves the player's flags alone.
     */
    void clearSprites() {
        if (GameView.actors != null) {
            for (int i = 0; i < GameView.spriteCount; ++i) {
                if (GameView.actors[i] == null || GameView.actors[i].reserved) continue;
                GameView.actors[i] = null;
            }
        }
        // Reserved sprites stay in actors, but every pool slot is freed.
        for (int i = 0; i < GameView.spriteCount; ++i) {
            GameView.slotIds[i] = -1;
            GameView.slotUsed[i] = false;
        }
    }

    /**
     * Follows the same pattern as isOnScreen, with a margin of two view widths and two view
     * heights. Example: with cameraX 1000, a box reaching any part of -280 to 2920 passes.
     * sortByDepth uses this test to choose which sprites are drawn.
     */
    boolean isNearView(Actor actor) {
        if (actor.reserved || !actor.cameraRelative) {
            return true;
        }
        return (actor.posX >> 8) + actor.hitBoxOffsets[0] <= GameView.cameraX + 640 + 1280 && (actor.posX >> 8) + actor.hitBoxOffsets[2] >= GameView.cameraX - 1280 && (actor.posY >> 8) + actor.hitBoxOffsets[1] <= GameView.cameraY + 384 + 768 && (actor.posY >> 8) + actor.hitBoxOffsets[3] >= GameView.cameraY - 768;
    }

    /**
     * Reloads every existing sprite from its spawn record and then places the player. A saved
     * return point from GameData takes priority; otherwise the player goes to an entry-point
     * sprite whose unitId matches entryId. The camera then snaps onto the player, and every
     * missing sprite whose spawn point is in view is created.
     */
    void processSprites() {
        int entryX = 0;
        int entryY = 0;
        int entrySide = 0;
        GameView.actors[GameView.activeActor].reset();
        for (int i = 0; i < GameView.spriteCount; ++i) {
            Actor actor = GameView.actors[i];
            if (actor == null) continue;
            actor.init(GameView.spawnList, GameView.dataOffsets[i], i);
            // The entry search is skipped while entryId is 0 or below, or while the game is
            // paused.
            if (GameView.entryId <= 0 || GameView.gamePaused || !actor.isEntryPoint || GameView.entryId != actor.unitId) continue;
            int offsetY = 0;
            int offsetX = 0;
            // The target point lies one pixel beyond the hurt-box edge chosen by spawnParams[1],
            // shifted into fixed point. If several sprites match, the last one wins.
            switch (actor.spawnParams[1]) {
                case 0: {
                    offsetX = 0;
                    offsetY = actor.getHitBox(false)[1] - 1;
                    break;
                }
                case 1: {
                    offsetX = 0;
                    offsetY = actor.getHitBox(false)[3] + 1;
                    break;
                }
                case 2: {
                    offsetX = actor.getHitBox(false)[0] - 1;
                    offsetY = 0;
                    break;
                }
                case 3: {
                    offsetX = actor.getHitBox(false)[2] + 1;
                    offsetY = 0;
                }
            }
            entryX = actor.posX + (offsetX << 8);
            entryY = actor.posY + (offsetY << 8);
            entrySide = actor.spawnParams[1];
        }
        // A nonzero return point wins over the entry point and is used up by zeroing it. The entry
        // branch needs both entryX and entryY to be nonzero, so an entry at coordinate 0 on either
        // axis is not taken.
        if (GameData.returnX != 0 || GameData.returnY != 0) {
            GameView.actors[GameView.activeActor].posX = GameData.returnX;
            GameView.actors[GameView.activeActor].posY = GameData.returnY;
            GameView.actors[GameView.activeActor].collidable = GameData.savedCollidable;
            GameView.actors[GameView.activeActor].changeType(GameData.savedType, GameData.savedState);
            GameData.returnX = 0;
            GameData.returnY = 0;
        } else if (entryX != 0 && entryY != 0) {
            Actor player = GameView.actors[GameView.activeActor];
            // The player's opposite hit-box edge is subtracted so that edge lands on the target
            // point. Example: side 0 with the player's box bottom at 20 moves the player up 20
            // pixels, which puts its bottom edge one pixel above the entry sprite's box.
            switch (entrySide) {
                case 0: {
                    entryY -= player.getHitBox(false)[3] << 8;
                    break;
                }
                case 1: {
                    entryY -= player.getHitBox(false)[1] << 8;
                    break;
                }
                case 2: {
                    entryX -= player.getHitBox(false)[2] << 8;
                    break;
                }
                case 3: {
                    entryX -= player.getHitBox(false)[0] << 8;
                }
            }
            GameView.actors[GameView.activeActor].posX = entryX;
            GameView.actors[GameView.activeActor].posY = entryY;
            GameView.actors[GameView.activeActor].collidable = GameData.savedCollidable;
            // A player of type 41 takes the entry side as its new state. Other types get a type
            // change and, for sides 2 and 3, a facing.
            if (GameView.actors[GameView.activeActor].type == 41) {
                player.changeState(entrySide, true);
            } else {
                // With input locked, a stage below 102 or lockCamera set, the saved type returns
                // with state 0. Otherwise a nonzero type is reset to type 0 and lastSlot is
                // cleared.
                if (GameView.inputLocked || GameView.stageId < 102 || GameData.lockCamera) {
                    player.changeType(GameData.savedType, 0);
                } else if (GameView.actors[GameView.activeActor].type != 0) {
                    GameView.actors[GameView.activeActor].changeType(0, 0);
                    GameView.lastSlot = -1;
                }
                // Sides 0 and 1 keep the current facing.
                switch (entrySide) {
                    case 2: {
                        player.setFacing(true);
                        break;
                    }
                    case 3: {
                        player.setFacing(false);
                    }
                }
            }
        }
        // Snapping with jump true before the spawn loop makes isInView test the player's new view
        // rather than the old one.
        SpriteCamera.followSprite(true, GameView.actors[GameView.activeActor]);
        for (int i = 0; i < GameView.spriteCount; ++i) {
            if (!this.isInView(GameView.cameraX, GameView.cameraY, i) || GameView.actors[i] != null) continue;
            GameView.actors[i] = SpriteCamera.createSprite(i);
        }
    }

    /**
     * Returns before drawing the map or sprites when drawScreenFill returns true. updateEffects
     * and updateAutoTrigger also run here, so they are skipped on those frames. Otherwise the
     * calls run in drawing order, with the map at the back and the HUD on top.
     */
    void render() {
        if (GameView.uiController.drawScreenFill()) {
            return;
        }
        TileMap.drawMap(GameView.cameraX, GameView.cameraY, GameView.graphics);
        this.drawSprites();
        GameView.uiController.drawMarkers();
        TaskManager.drawMessages();
        GameView.uiController.updateEffects();
        GameView.uiController.drawEffects();
        GameView.uiController.updateAutoTrigger();
        GameView.uiController.drawBanner(20);
        GameView.uiController.drawHud();
    }

    /**
     * Clears the actors entry and frees the pool slot tagged with index. The actor object stays in
     * the pool for reuse.
     */
    void removeAt(int index) {
        GameView.actors[index] = null;
        SpriteCamera.removeSpriteById(index);
    }

    /**
     * Walks drawOrder from the top index down and skips -1 entries. While TileMap.hidden is set,
     * projectiles are not drawn.
     */
    void drawSprites() {
        this.sortByDepth();
        for (int i = GameView.spriteCount - 1; i >= 0; --i) {
            if (drawOrder[i] < 0) continue;
            Actor actor = GameView.actors[drawOrder[i]];
            if (TileMap.hidden && actor.isProjectile) continue;
            if (actor == null || !actor.flags[3]) continue;
            actor.draw(GameView.cameraX, GameView.cameraY);
        }
    }

    // Sorts visible sprites by layer, then sprites on layer 100 by their y position.
    void sortByDepth() {
        for (int i = GameView.spriteCount - 1; i >= 0; --i) {
            if (GameView.actors[i] != null && GameView.actors[i].flags[3] && this.isNearView(GameView.actors[i])) {
                depths[i] = GameView.actors[i].layer;
                yPositions[i] = GameView.actors[i].posY;
                drawOrder[i] = i;
                continue;
            }
            drawOrder[i] = -1;
        }
        // Example: layer 5 at index 0 and layer 9 at index 1 are exchanged, so layer 9 is drawn
        // second.
        for (int i = GameView.spriteCount - 1; i >= 1; --i) {
            if (drawOrder[i] < 0) continue;
            for (int j = i - 1; j >= 0; --j) {
                int swap;
                // The exchange moves the larger layer to the lower index, and only live entries
                // swap, so slots marked -1 keep their place. drawSprites walks from the top index
                // down, so the highest layer is drawn last and ends up on top.
                if (drawOrder[j] < 0 || depths[i] <= depths[j]) continue;
                swap = depths[i];
                depths[i] = depths[j];
                depths[j] = swap;
                swap = yPositions[i];
                yPositions[i] = yPositions[j];
                yPositions[j] = swap;
                swap = drawOrder[i];
                drawOrder[i] = drawOrder[j];
                drawOrder[j] = swap;
            }
        }
        // The second pass orders only layer-100 sprites by posY. The exchange moves the larger y
        // to the lower index, so sprites lower on screen are drawn later and appear in front.
        // depths needs no swap here because both entries hold 100.
        for (int i = GameView.spriteCount - 1; i >= 1; --i) {
            int swap;
            if (drawOrder[i] < 0 || depths[i] != 100) continue;
            for (int j = i - 1; j >= 0; --j) {
                if (drawOrder[j] < 0 || depths[j] != 100 || yPositions[i] <= yPositions[j]) continue;
                swap = yPositions[i];
                yPositions[i] = yPositions[j];
                yPositions[j] = swap;
                swap = drawOrder[i];
                drawOrder[i] = drawOrder[j];
                drawOrder[j] = swap;
            }
        }
    }

    /**
     * Order matters. Sprites are spawned, culled and moved before they are updated, and the camera
     * step then chases the positions this update produced. updateShake runs last.
     */
    void update() {
        this.updateVisible();
        this.updateActors();
        this.scrollToTarget();
        GameView.uiController.updateShake();
    }

    /**
     * Only sprites with flags[2] set are updated, from the highest index down.
     */
    void updateActors() {
        for (int i = GameView.spriteCount - 1; i >= 0; --i) {
            Actor actor = GameView.actors[i];
            if (actor == null || !actor.flags[2]) continue;
            actor.update();
        }
    }

    /**
     * Spawns a sprite whose spawn point is in view. It removes one that is out of view unless it
     * is reserved, has flags[2] set or is the player, and a removed sprite is skipped. Remaining
     * sprites with flags[2] set get updateMovement.
     */
    void updateVisible() {
        for (int i = GameView.spriteCount - 1; i >= 0; --i) {
            Actor actor = GameView.actors[i];
            if (this.isInView(GameView.cameraX, GameView.cameraY, i)) {
                if (actor == null) {
                    actor = SpriteCamera.createSprite(i);
                }
            } else if (actor != null && !actor.reserved && !actor.flags[2] && !actor.equals(GameView.actors[GameView.activeActor])) {
                this.removeAt(i);
                continue;
            }
            if (actor == null || !actor.flags[2]) continue;
            actor.updateMovement();
        }
    }

    /**
     * forceFollow is set by setTarget and cleared by isArrivedAt or resetFlags. It chooses between
     * the fixed target and the sprite at followSlot.
     */
    void scrollToTarget() {
        if (GameView.forceFollow) {
            SpriteCamera.moveCamera(false);
        } else {
            SpriteCamera.followSprite(false, GameView.actors[GameView.followSlot]);
        }
    }

    /**
     * Clearing forceFollow returns the camera to following the sprite at followSlot.
     */
    void resetFlags() {
        GameView.forceFollow = false;
        // Setting moved to true stops isArrivedAt and isArrived from reporting arrival before the
        // camera has updated once.
        GameView.moved = true;
    }
}

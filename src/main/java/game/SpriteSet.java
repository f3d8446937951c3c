/*
 * Holds one sprite set read from a binary stream and draws its frames. load fills the part, frame
 * and per-state step tables, and renderFrame draws each part of a frame from an actor image,
 * mirrored or rotated as needed and clipped to the 384-pixel screen height. The step accessors
 * work on a state and step index and return -1 when either is out of range or nothing has been
 * loaded. The flag queries and renderFrame index the arrays without checks, so load must finish
 * first.
 */
package game;

import app.effects.ScreenEffects;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sprite data read by load(). A frame entry is 4 shorts (part index, mode, x offset, y offset), a
 * part is 5 shorts (srcX, srcY, width, height, image id) and an animation step is 3 shorts (frame,
 * event id, packed nibble word).
 * Actor reads a step's nibbles as duration, hit pause, move px and frame code. Frame codes: 1 light
 * hit, 2 launch and small shake, 3 knock-down and large shake, 4 shake, 5 flash, 6 lock, 7
 * highlight, 8 fixed, 9 half and 10 boosted damage, 11 reversed move. The event id is the step's
 * sound and effect. State flags: 1 solid, 2 invincible, 4 super armor, 8 light hit, 32 grabbable.
 */
class SpriteSet {
    short[] imageIds;
    short[] parts;
    /**
     * Eight shorts per frame, frame k starting at k * 8.
     */
    short[] frameInfo;
    short[] flags;
    short[][] frames;
    short[][] steps;
    /**
     * Step count of each state, used as the bound for every step lookup.
     */
    byte[] counts;
    short[] indexes;
    /**
     * Four shorts per state, state k starting at k * 4.
     */
    short[] stateMotion;
    /**
     * Set only after the whole stream is read, so a read that throws partway leaves it false.
     */
    boolean loaded = false;

    // Reads the 4-bit field at position "shift" of a step's packed word.
    private int getNibble(int state, int step, int shift) {
        if (counts == null || state < 0 || state >= counts.length) {
            return -1;
        }
        if (step < 0 || step >= counts[state]) {
            return -1;
        }
        // The shift picks one of four 4-bit fields; for example a word 0x3A52 with shift 1 gives
        // (0x3A52 >> 4) & 0xF = 5, and the mask drops any sign bits of a negative short.
        return (steps[state][(step * 3) + 2] >> (shift * 4)) & 0xF;
    }

    int getFrameDuration(int state, int step) {
        return getNibble(state, step, 0);
    }

    /**
     * Each 4-short entry names a part, which gives the source rectangle and image; the rectangle
     * is clamped to the image, then the destination and transform are worked out from the flip
     * flags and the entry's mode before drawing.
     */
    void renderFrame(int x, int y, boolean flipX, boolean flipY, int frame) {
        short[] entries = frames[frame];
        for (int idx = 0; idx < entries.length; idx += 4) {
            int base = entries[idx] * 5;
            // bit 0: mirrored horizontally, bit 1: mirrored vertically, bit 2: rotated
            int mode = entries[idx + 1];

            short srcX = parts[base];
            int srcY = parts[base + 1];
            int srcW = parts[base + 2];
            int srcH = parts[base + 3];
            short imgId = parts[base + 4];

            // A part whose image is not loaded is logged and skipped, and the rest of the frame is
            // still drawn.
            if (GameView.actorImages[imgId] == null) {
                GameData.log("RenderSprite ERR: imgID=" + imgId + " Frame=" + frame);
                continue;
            }

            int imgW = GameView.actorImages[imgId].getWidth();
            int imgH = GameView.actorImages[imgId].getHeight();

            // Clamps the source to the image; for example srcX 100 and srcW 50 on an image 120
            // wide leave srcW 20.
            if (srcX + srcW > imgW) {
                srcW = imgW - srcX;
            }
            if (srcY + srcH > imgH) {
                srcH = imgH - srcY;
            }

            // A part left with no width or height is skipped.
            if (srcW <= 0 || srcH <= 0) {
                continue;
            }

            int dx;
            // Mirrors the offset about x and anchors the part by its far edge, which is srcH wide
            // when rotated; for example x 200, offset 10 and srcW 30 give dx 160, and the mode's
            // horizontal mirror bit is toggled.
            if (flipX) {
                int ox = x - entries[idx + 2];
                dx = (mode & 4) == 0 ? (ox - srcW) : (ox - srcH);
                mode ^= 1;
            } else {
                dx = x + entries[idx + 2];
            }

            int dy;
            if (flipY) {
                int oy = y - entries[idx + 3];
                dy = (mode & 4) == 0 ? (oy - srcH) : (oy - srcW);
                mode ^= 2;
            } else {
                dy = y + entries[idx + 3];
            }

            // As the clip calls use them, spanX is the height on screen and spanY the width; a
            // rotated part is srcH wide and srcW tall.
            int spanX;
            int spanY;
            if ((mode & 4) != 0) {
                spanX = srcW;
                spanY = srcH;
            } else {
                spanX = srcH;
                spanY = srcW;
            }

            int tx;
            // Mirrored axes measure the source position from the far edge of the image, and
            // rotated modes swap the x and y sources; for example mode 1 with image width 120,
            // srcX 100 and srcW 20 gives tx 0.
            switch (mode) {
                case 1:
                    tx = imgW - srcX - srcW;
                    break;
                case 2:
                    srcY = imgH - srcY - srcH;
                    tx = srcX;
                    break;
                case 3:
                    srcY = imgH - srcY - srcH;
                    tx = imgW - srcX - srcW;
                    break;
                case 4:
                    tx = imgH - srcY - srcH;
                    srcY = srcX;
                    break;
                case 5:
                    tx = srcY;
                    srcY = srcX;
                    break;
                case 6:
                    tx = imgH - srcY - srcH;
                    srcY = imgW - srcX - srcW;
                    break;
                case 7:
                    tx = srcY;
                    srcY = imgW - srcX - srcW;
                    break;
                // Mode 0 and any value above 7 draw the part unchanged, and the mode is reset to
                // 0.
                default:
                    tx = srcX;
                    mode = 0;
                    break;
            }

            // Only vertical clipping is done: parts wholly above or below the screen are skipped,
            // and for dy -10 with height 30 the clip covers the 20 visible rows from y 0.
            if (dy + spanX >= 0 && dy < 384) {
                if (dy < 0) {
                    ScreenEffects.setClip(GameView.graphics, dx, 0, spanY, spanX + dy);
                } else if (dy + spanX > 384) {
                    ScreenEffects.setClip(GameView.graphics, dx, dy, spanY, 384 - dy);
                } else {
                    ScreenEffects.setClip(GameView.graphics, dx, dy, spanY, spanX);
                }

                // The draw call gets the part's stored rectangle, before the clamp above, along
                // with the transformed coordinates.
                short partX = parts[base];
                short partY = parts[base + 1];
                short partW = parts[base + 2];
                short partH = parts[base + 3];
                ScreenEffects.drawSpriteAt(GameView.graphics, GameView.actorImages[imgId], dx, dy, mode, tx, srcY, partX, partY, partW, partH);
            }
        }
    }

    void load(InputStream stream) throws IOException {
        // A null stream leaves the set unloaded.
        if (stream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(stream);
        // Shorts are read big-endian: the image id list comes first, then parts at five shorts
        // each, then the frames.
        imageIds = new short[in.readShort()];
        for (int k = 0; k < imageIds.length; k++) {
            imageIds[k] = in.readShort();
        }
        parts = new short[in.readShort() * 5];
        for (int k = 0; k < parts.length; k++) {
            parts[k] = in.readShort();
        }
        short frameCount = in.readShort();
        // Each frame stores its part entries and then eight info shorts, read together in that
        // order.
        frameInfo = new short[frameCount * 8];
        frames = new short[frameCount][];
        for (int k = 0; k < frameCount; k++) {
            short partCount = in.readShort();
            frames[k] = new short[partCount * 4];
            for (int n = 0; n < frames[k].length; n++) {
                frames[k][n] = in.readShort();
            }
            for (int n = 0; n < 8; n++) {
                frameInfo[(k * 8) + n] = in.readShort();
            }
        }
        short stateCount = in.readShort();
        counts = new byte[stateCount];
        flags = new short[stateCount];
        steps = new short[stateCount][];
        this.indexes = new short[stateCount];
        stateMotion = new short[stateCount * 4];
        // Per state the file holds: step count, 3 shorts per step, 4 motion shorts, then the flags
        // word.
        for (int k = 0; k < stateCount; k++) {
            short stepCount = in.readShort();
            // Step lookups check step against this byte copy of the count.
            counts[k] = (byte) stepCount;
            steps[k] = new short[stepCount * 3];
            for (int n = 0; n < steps[k].length; n++) {
                steps[k][n] = in.readShort();
            }
            for (int n = 0; n < 4; n++) {
                stateMotion[(k * 4) + n] = in.readShort();
            }
            flags[k] = in.readShort();
        }
        loaded = true;
    }

    /**
     * Flag queries index flags directly, so a state outside the loaded range throws instead of
     * returning false.
     */
    boolean isSolidState(int state) {
        return (flags[state] & 1) != 0;
    }

    int getHitPause(int state, int step) {
        return getNibble(state, step, 1);
    }

    boolean isInvincibleState(int state) {
        return (flags[state] & 2) != 0;
    }

    int getFrameMove(int state, int step) {
        return getNibble(state, step, 2);
    }

    boolean isSuperArmorState(int state) {
        return (flags[state] & 4) != 0;
    }

    int getFrameCode(int state, int step) {
        return getNibble(state, step, 3);
    }

    boolean isLightHitState(int state) {
        return (flags[state] & 8) != 0;
    }

    boolean isGrabbableState(int state) {
        return (flags[state] & 32) != 0;
    }

    /**
     * The frame-code tests return false for an out-of-range state or step, since the code is then
     * -1.
     */
    boolean isLaunchFrame(int state, int step) {
        return getFrameCode(state, step) == 2;
    }

    boolean isKnockDownFrame(int state, int step) {
        return getFrameCode(state, step) == 3;
    }

    boolean isShakeFrame(int state, int step) {
        return getFrameCode(state, step) == 4;
    }

    boolean isFlashFrame(int state, int step) {
        return getFrameCode(state, step) == 5;
    }

    boolean isLockFrame(int state, int step) {
        return getFrameCode(state, step) == 6;
    }

    boolean isHighlightFrame(int state, int step) {
        return getFrameCode(state, step) == 7;
    }

    boolean isFixedDamageFrame(int state, int step) {
        return getFrameCode(state, step) == 8;
    }

    boolean isHalfDamageFrame(int state, int step) {
        return getFrameCode(state, step) == 9;
    }

    boolean isBoostedDamageFrame(int state, int step) {
        return getFrameCode(state, step) == 10;
    }

    boolean isReversedMoveFrame(int state, int step) {
        return getFrameCode(state, step) == 11;
    }

    /**
     * Code 15 is the largest value a nibble can hold.
     */
    boolean isType15(int state, int step) {
        return getFrameCode(state, step) == 15;
    }

    int getType(int state, int step) {
        return getFrameCode(state, step);
    }

    /**
     * A negative stored value is reported as -1, the same as an out-of-range step; for example a
     * stored -5 returns -1.
     */
    int getEventId(int state, int step) {
        short eventId = -1;
        if (counts == null || state < 0 || state >= counts.length) {
            return eventId;
        }
        if (step < 0 || step >= counts[state]) {
            return eventId;
        }
        short value = steps[state][(step * 3) + 1];
        if (value >= 0) {
            eventId = value;
        }
        return eventId;
    }

    /**
     * Returns the frame index stored in the first short of the step, or -1 when the state or step
     * is out of range.
     */
    int getFrame(int state, int step) {
        if (counts == null || state < 0 || state >= counts.length) {
            return -1;
        }
        if (step < 0 || step >= counts[state]) {
            return -1;
        }
        return steps[state][step * 3];
    }
}

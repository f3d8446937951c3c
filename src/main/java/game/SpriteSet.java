package game;

import android.game.view.Graphics;
import android.game.view.ImageData;

import app.effects.ScreenEffects;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sprite data read by load(). A frame entry is 4 shorts (part index, mode, x offset, y offset), a
 * part is 5 shorts (srcX, srcY, width, height, image id) and a box is 3 shorts (base, image id,
 * packed nibble word).
 * Actor reads a box's nibbles as duration, hit pause, move px and frame code. Frame codes: 1 light
 * hit, 2 launch and small shake, 3 knock-down and large shake, 4 shake, 5 flash, 6 mark, 7
 * highlight, 8 fixed, 9 half and 10 boosted damage, 11 reversed move. The box id is the frame's
 * sound and effect. State flags: 1 solid, 2 invincible, 4 super armor, 8 light hit, 32 grabbable.
 */
class SpriteSet {
    short[] extra;
    short[] parts;
    short[] frameInfo;
    short[] flags;
    short[][] frames;
    short[][] boxes;
    byte[] counts;
    short[] indexes;
    short[] rects;
    boolean loaded = false;

    // Reads the 4-bit field at position "shift" of a box's packed word.
    private int getNibble(int x, int y, int shift) {
        if (counts == null || x < 0 || x >= counts.length) {
            return -1;
        }
        if (y < 0 || y >= counts[x]) {
            return -1;
        }
        return (boxes[x][(y * 3) + 2] >> (shift * 4)) & 0xF;
    }

    int getFrameDuration(int x, int y) {
        return getNibble(x, y, 0);
    }

    /**
     * Draws every part of one frame with (x, y) as the anchor. Parts whose image is not loaded, or
     * whose clamped source is empty, are skipped rather than aborting the frame.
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

            if (GameView.actorImages[imgId] == null) {
                GameData.log((Object) ("RenderSprite ERR: imgID=" + imgId + " Frame=" + frame));
                continue;
            }

            int imgW = GameView.actorImages[imgId].getWidth();
            int imgH = GameView.actorImages[imgId].getHeight();

            // Trims the source rectangle to the image; e.g. imgW 100, srcX 90, srcW 20 gives srcW
            // 10.
            if (srcX + srcW > imgW) {
                srcW = imgW - srcX;
            }
            if (srcY + srcH > imgH) {
                srcH = imgH - srcY;
            }

            if (srcW <= 0 || srcH <= 0) {
                continue;
            }

            int dx;
            // Mirroring places the part on the far side of the anchor and toggles the matching
            // mirror bit. When bit 2 is set the drawn width is srcH, so that is what gets
            // subtracted.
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

            // spanY is the drawn width and spanX the drawn height. Bit 2 swaps them.
            int spanX;
            int spanY;
            if ((mode & 4) != 0) {
                spanX = srcW;
                spanY = srcH;
            } else {
                spanX = srcH;
                spanY = srcW;
            }

            // Mirrored modes measure the source origin from the far edge of the image; e.g. imgW
            // 100, srcX 10, srcW 20 gives tx 70. Modes outside 1..7 fall back to 0.
            int tx;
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
                default:
                    tx = srcX;
                    mode = 0;
                    break;
            }

            // Only parts overlapping rows 0..383 are drawn. The fill rectangle is cut to those
            // rows; e.g. dy -10 with height 30 covers rows 0..19.
            if (dy + spanX >= 0 && dy < 384) {
                if (dy < 0) {
                    ScreenEffects.setClip(GameView.graphics, dx, 0, spanY, spanX + dy);
                } else if (dy + spanX > 384) {
                    ScreenEffects.setClip(GameView.graphics, dx, dy, spanY, 384 - dy);
                } else {
                    ScreenEffects.setClip(GameView.graphics, dx, dy, spanY, spanX);
                }

                Graphics visibleClip = GameView.graphics;
                ImageData sprite = GameView.actorImages[imgId];
                // The draw call gets the part rectangle as stored, not the clamped one.
                short clipX = parts[base];
                short clipY = parts[base + 1];
                short clipW = parts[base + 2];
                short clipH = parts[base + 3];
                ScreenEffects.drawSpriteAt(visibleClip, sprite, dx, dy, mode, tx, srcY, clipX, clipY, clipW, clipH);
            }
        }
    }

    /**
     * Reads must follow the file order exactly. A null stream returns at once and leaves loaded
     * false.
     */
    void load(InputStream stream) throws IOException {
        if (stream == null) {
            return;
        }
        DataInputStream in = new DataInputStream(stream);
        extra = new short[in.readShort()];
        for (int k = 0; k < extra.length; k++) {
            extra[k] = in.readShort();
        }
        parts = new short[in.readShort() * 5];
        for (int k = 0; k < parts.length; k++) {
            parts[k] = in.readShort();
        }
        short frameCount = in.readShort();
        // Each frame's 8 info shorts come after its part entries.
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
        short spriteCount = in.readShort();
        counts = new byte[spriteCount];
        flags = new short[spriteCount];
        boxes = new short[spriteCount][];
        this.indexes = new short[spriteCount];
        rects = new short[spriteCount * 4];
        // Per sprite the file holds: box count, 3 shorts per box, 4 rect shorts, then the flags
        // word.
        for (int k = 0; k < spriteCount; k++) {
            short boxCount = in.readShort();
            // Box lookups check y against this byte copy of the count.
            counts[k] = (byte) boxCount;
            boxes[k] = new short[boxCount * 3];
            for (int n = 0; n < boxes[k].length; n++) {
                boxes[k][n] = in.readShort();
            }
            for (int n = 0; n < 4; n++) {
                rects[(k * 4) + n] = in.readShort();
            }
            flags[k] = in.readShort();
        }
        loaded = true;
    }

    boolean isSolidState(int i) {
        return (flags[i] & 1) != 0;
    }

    int getHitPause(int x, int y) {
        return getNibble(x, y, 1);
    }

    boolean isInvincibleState(int i) {
        return (flags[i] & 2) != 0;
    }

    int getFrameMove(int x, int y) {
        return getNibble(x, y, 2);
    }

    boolean isSuperArmorState(int i) {
        return (flags[i] & 4) != 0;
    }

    int getFrameCode(int x, int y) {
        return getNibble(x, y, 3);
    }

    boolean isLightHitState(int i) {
        return (flags[i] & 8) != 0;
    }

    boolean isGrabbableState(int i) {
        return (flags[i] & 32) != 0;
    }

    boolean isLaunchFrame(int x, int y) {
        return getFrameCode(x, y) == 2;
    }

    boolean isKnockDownFrame(int x, int y) {
        return getFrameCode(x, y) == 3;
    }

    boolean isShakeFrame(int x, int y) {
        return getFrameCode(x, y) == 4;
    }

    boolean isFlashFrame(int x, int y) {
        return getFrameCode(x, y) == 5;
    }

    boolean isLockFrame(int x, int y) {
        return getFrameCode(x, y) == 6;
    }

    boolean isHighlightFrame(int x, int y) {
        return getFrameCode(x, y) == 7;
    }

    boolean isFixedDamageFrame(int x, int y) {
        return getFrameCode(x, y) == 8;
    }

    boolean isHalfDamageFrame(int x, int y) {
        return getFrameCode(x, y) == 9;
    }

    boolean isBoostedDamageFrame(int x, int y) {
        return getFrameCode(x, y) == 10;
    }

    boolean isReversedMoveFrame(int x, int y) {
        return getFrameCode(x, y) == 11;
    }

    boolean isType15(int x, int y) {
        return getFrameCode(x, y) == 15;
    }

    int getType(int x, int y) {
        return getFrameCode(x, y);
    }

    /**
     * Returns -1 when out of range or when the stored id is negative.
     */
    int getEventId(int x, int y) {
        short imageId = -1;
        if (counts == null || x < 0 || x >= counts.length) {
            return imageId;
        }
        if (y < 0 || y >= counts[x]) {
            return imageId;
        }
        short value = boxes[x][(y * 3) + 1];
        if (value >= 0) {
            imageId = value;
        }
        return imageId;
    }

    int getFrame(int x, int y) {
        if (counts == null || x < 0 || x >= counts.length) {
            return -1;
        }
        if (y < 0 || y >= counts[x]) {
            return -1;
        }
        return boxes[x][y * 3];
    }
}

/*
 * Draws full-screen transition effects one frame per call, and provides drawing helpers for
 * sprites, numbers, text and shapes. configure, configureWithAlpha, startPreset or resetPreset
 * load a style, colour, speed and size into the shared params array and set the running and
 * reversed flags. advance then hands these to stepTransition, which passes the frame to one step
 * method chosen by style. Every step method shares the static step counter: it draws the shapes
 * for the current step, then either increments step or resets it to 0 and returns false once the
 * effect is complete. For the preset styles, resetPreset covers the screen (reverse false) and
 * startPreset uncovers it with the same preset (reverse true).
 */
package app.effects;

import android.game.view.Graphics;
import android.game.view.ImageData;

import game.GameView;

/**
 * 屏幕过渡特效与绘图辅助方法。
 */

final public class ScreenEffects {

    /**
     * Frame counter shared by every step method and by initRing's rotation, so only one transition
     * can run at a time. Step methods reset it to 0 when their effect ends, and startPreset,
     * resetPreset and stop also zero it.
     */
    static int step;
    static int spare = 0;
    static int spareWidth = 0;
    static int spareHeight = 0;

    /**
     * Per-ring state for the ring spread style, one entry per ring: the arc start angle in
     * degrees, plus the centre position and per-step movement, both in 8-bit fixed point.
     * stepRingSpread allocates these arrays on the first frame of a run and sets them to null when
     * the run ends on its own.
     */
    static int angles[];
    static int offsets[][];
    static int deltas[][];
    public static int circleDegrees = 360;
    public static short[] easeTable  = null;


    /**
     * advance reads the slots as style, x, y, width, height, color, speed, size and extra, in that
     * order. Until a configure call the area is 240 by 320 and extra is 120. configure overwrites
     * slots 0 to 7 but leaves extra as it was, so style 9 set through configure uses the last
     * extra stored.
     */
    private static int[] params = { 0, 0, 0, 240, 320, 0, 1, 20, 120, 180 };
    /**
     * Each row is style, color (fadeColor is drawn instead), speed, size. A row of five values
     * would go through configureWithAlpha, with the fifth value as extra.
     */
    private static int[][] presets = { { 0, 0, 2, 20 },
                    { 1, 0, 2, 20 },
                    { 2, 0, 2, 20 },
                    { 3, 0, 2, 20 },
                    { 4, 0, 2, 40 },
                    { 5, 0, 2, 40 },
                    { 6, 0, 2, 40 },
                    { 7, 0, 20, 0 },
                    { 8, 0, 10, 4 },
                    { 8, 0, 8, 6 },
            };
    /**
     * Index into presets, or -1 when none is chosen. startPreset reads it and puts it back to -1,
     * so it must follow selectPreset or resetPreset; otherwise it indexes presets with -1 and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int currentPreset = -1;
    /**
     * Passed to the step methods on each advance. It starts false, so advance draws nothing until
     * a configure call sets it.
     */
    private static boolean running = false;
    /**
     * Overwritten by configure and configureWithAlpha on every call.
     */
    private static boolean reversed = true;
    /** Colour of the preset transitions; setFadeColor changes it (the presets all hold 0). */
    private static int fadeColor = 0;




    /**
     * Style 0: horizontal stripes, each stripe pixels tall, all growing together from their top
     * edge; with reverse they shrink instead. Example, preset 0 on 384 rows: 384 / 20 gives 19
     * stripes. At speed 2 their heights run 0, 2 ... 20 over steps 0 to 10. The frame at step 10
     * still draws, then ends the effect, since 20 is not below 20.
     */
    private static boolean stepStripeWipe(Graphics g, int x, int y, int w, int h, int stripe, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            int stripes = h / stripe;
            int stepw = reverse ? stripe - step * speed : step * speed;

            setClip(g, x, y, w, h);

            for (int i = 0; i < stripes; i++) {
                fillRectOffset(g, x, y + i * stripe, w, stepw, color);
            }

            if (step * speed < stripe) {
                step++;
            } else {
                step = 0;
                running = false;
            }
        }

        return running;
    }

    /**
     * Style 9: rings wedges, each cut from a circle whose radius is the larger side, centred on a
     * point moved from the middle of the area along that ring's heading by steps times speed
     * pixels. ringFrames is the number of steps needed to cross half the larger side, plus one.
     * Example: 640 by 384 at speed 8 gives 640 / 2 / 8 + 1 = 41.
     */
    private static boolean stepRingSpread(Graphics g, int x, int y, int w, int h, int rings, int speed, int arc, int color, boolean reverse, boolean running) {
        if (running) {
            int maxDim = (w > h ? w : h);
            int ringFrames = maxDim / 2 / speed + 1;

            // The arrays take their size from rings on a run's first frame, so rings must stay the
            // same until the run ends and the arrays are dropped.
            if (deltas == null) {
                deltas = new int[rings][2];
            }

            if (offsets == null) {
                offsets = new int[rings][2];
            }

            if (angles == null) {
                angles = new int[rings];
            }

            // With reverse the travel distance grows with step; otherwise it shrinks from
            // ringFrames to 0.
            drawRings(g, w, h, color, arc, rings, reverse ? step : ringFrames - step, speed, maxDim);

            // Ends after the frame drawn at step ringFrames. Dropping the arrays lets the next run
            // allocate them for its own ring count.
            if (step < ringFrames) {
                step++;
            } else {
                step = 0;
                deltas = null;
                offsets = null;
                angles = null;
                running = false;
            }
        }

        return running;
    }

    /**
     * Style 7: fills the area with color at an alpha that changes by 255 / totalFrames per step,
     * rising without reverse and falling with it. totalFrames comes from speed and must not be 0,
     * which would divide by zero. Example, totalFrames 20: the increment is 12, so alpha runs 15,
     * 27 ... 255 forward and 240, 228 ... 0 in reverse. Both directions end at step 20.
     */
    private static boolean stepFadeIn(Graphics g, int x, int y, int w, int h, int totalFrames, int color, boolean reverse, boolean running) {
        if (running) {
            int alpha = 255 - (totalFrames - step) * (255 / totalFrames);

            if (reverse) {
                alpha = (totalFrames - step) * (255 / totalFrames);
            }

            if (alpha < 0) {
                alpha = 0;
            }

            if (alpha > 255) {
                alpha = 255;
            }

            setClip(g, x, y, w, h);
            // Alpha is shifted into the top byte and ORed with color, so any bits color already
            // holds there are combined with it.
            fillRectAlpha(g, x, y, w, h, color | alpha << 24);

            if (alpha >= 255 || alpha <= 0) {
                step = 0;
                running = false;
            } else {
                step++;
            }
        }

        return running;
    }

    /**
     * Style 4: a grid of vertical and horizontal bars, centred on grid lines barSize apart, whose
     * width grows by speed per step (or shrinks with reverse). xOff and yOff centre the grid when
     * the area is not a multiple of barSize. For example, 384 / 40 gives 9 rows covering 360, so
     * yOff is 12.
     */
    private static boolean stepCrossWipe(Graphics g, int x, int y, int w, int h, int barSize, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            int colCount = w / barSize;
            int rowCount = h / barSize;
            int xOff = -(colCount * barSize - w) / 2;
            int yOff = -(rowCount * barSize - h) / 2;
            int barWidth;

            // Widths are kept even so that barWidth / 2 puts equal halves on both sides of a grid
            // line. Forward rounds down and reverse rounds odd widths up.
            if (reverse) {
                barWidth = barSize - step * speed;

                if (barWidth % 2 == 1) {
                    barWidth++;
                }
            } else {
                barWidth = step * speed / 2 * 2;
            }

            setClip(g, x, y, w, h);

            // One extra bar in each direction covers the far edge of the grid.
            for (int i = 0; i < colCount + 1; i++) {
                fillRectOffset(g, x + xOff + i * barSize - barWidth / 2, y, barWidth, h, color);
            }

            for (int i = 0; i < rowCount + 1; i++) {
                fillRectOffset(g, x, y + yOff + i * barSize - barWidth / 2, w, barWidth, color);
            }

            // Ends barSize / speed steps after step reaches colCount. Example, preset 4: 640 / 40
            // = 16 columns at speed 2 end at step 36. By then forward bars are 72 wide and
            // overlap, while reverse bars fell below zero from step 21 on and were skipped by
            // fillRectOffset.
            if ((step - colCount) * speed < barSize) {
                step++;
            } else {
                step = 0;
                running = false;
            }
        }

        return running;
    }

    /**
     * Style 3: vertical strips rowWidth wide, each growing from its own centre and started one
     * step after the previous one, so the wipe travels across the area. Strip i's width (step - i)
     * * speed is zero or negative, and so skipped, until step passes i. Forward starts with the
     * rightmost strip and reverse with the leftmost. In reverse, strips not yet started are wider
     * than their slot and still show as covered.
     */
    private static boolean stepRowWipe(Graphics g, int x, int y, int w, int h, int rowWidth, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            int rows = w / rowWidth;

            setClip(g, x, y, w, h);

            if (reverse) {
                int halfRow = rowWidth / 2;

                for (int i = 0; i < rows; i++) {
                    int rowMask = rowWidth - (step - i) * speed;
                    fillRectOffset(g, x + halfRow + i * rowWidth - rowMask / 2, y, rowMask, h, color);
                }
            } else {
                int halfRow = w - rowWidth / 2;

                for (int i = 0; i < rows; i++) {
                    int rowMask = (step - i) * speed;
                    fillRectOffset(g, x + halfRow - i * rowWidth - rowMask / 2, y, rowMask, h, color);
                }
            }

            // Example, preset 3: 640 / 20 = 32 strips at speed 2 end at step 42, when the last
            // strip has had its 10 steps.
            if ((step - rows) * speed < rowWidth) {
                step++;
            } else {
                step = 0;
                running = false;
            }
        }

        return running;
    }

    /**
     * Style 8: sectors pie slices around the area's centre, each sweeping speed degrees per step
     * from its start angle 90 + i * (360 / sectors). The radius w / 2 + h / 2 reaches past every
     * corner: on 640 by 384 it is 512, against a corner distance of about 373.
     */
    private static boolean stepRadialWipe(Graphics g, int x, int y, int w, int h, int sectors, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            setClip(g, x, y, w, h);

            int r = w / 2 + h / 2;
            int arc = step * speed;

            for (int i = 0; i < sectors; i++) {
                // Forward fills arc degrees ending at the slice's start angle, so each slice grows
                // toward smaller angles. Reverse fills from the start angle for the slice width
                // minus arc, so each slice shrinks toward its start.
                if (reverse) {
                    fillArc(g, x + (w / 2 - r), y + (h / 2 - r), r * 2, r * 2, 360 / sectors * i + 90, 360 / sectors - arc, color);
                } else {
                    fillArc(g, x + (w / 2 - r), y + (h / 2 - r), r * 2, r * 2, 360 / sectors * i + 90 - arc, arc, color);
                }
            }

            // The limit adds 360 % sectors so the sweep also covers the degrees lost to integer
            // division: 7 sectors give slices of 51 and a limit of 54. Example, preset 8: 4
            // sectors at 10 degrees per step give a limit of 90, and the effect ends on the frame
            // at step 9.
            if (step * speed < 360 / sectors + 360 % sectors) {
                step++;
            } else {
                step = 0;
                running = false;
            }
        }

        return running;
    }

    /**
     * Styles 5 and 6: a grid of squares, each growing from its cell centre, started one step apart
     * along one axis. Direction 0 staggers by column. Direction 1 swaps the counts, so i runs down
     * the rows and j across the columns. The + 1 on each count adds a cell for the part of the
     * area left over by the division.
     */
    private static boolean stepSquareWipe(Graphics g, int x, int y, int w, int h, int direction, int barSize, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            int colCount = w / barSize + 1;
            int rowCount = h / barSize + 1;

            if (direction == 0) {
                colCount = w / barSize + 1;
                rowCount = h / barSize + 1;
            } else if (direction == 1) {
                rowCount = w / barSize + 1;
                colCount = h / barSize + 1;
            }

            setClip(g, x, y, w, h);

            // Reverse starts with the top-left squares shrinking. Forward starts at the
            // bottom-right, since halfW and halfH are the centres of the last cells, measured from
            // the right and bottom edges.
            if (reverse) {
                int halfBar = barSize / 2;

                for (int i = 0; i < colCount; i++) {
                    for (int j = 0; j < rowCount; j++) {
                        int squareSize = barSize - (step - i) * speed;
                        if (direction == 0) {
                            fillRectOffset(g, x + halfBar + i * barSize - squareSize / 2, y + halfBar + j * barSize - squareSize / 2, squareSize, squareSize, color);
                        } else if (direction == 1) {
                            fillRectOffset(g, x + halfBar + j * barSize - squareSize / 2, y + halfBar + i * barSize - squareSize / 2, squareSize, squareSize, color);
                        }
                    }
                }
            } else {
                int halfW = w - barSize / 2;
                int halfH = h - barSize / 2;

                for (int i = 0; i < colCount; i++) {
                    int squareSize = (step - i) * speed;
                    for (int j = 0; j < rowCount; j++) {
                        if (direction == 0) {
                            fillRectOffset(g, x + halfW - i * barSize - squareSize / 2, y + halfH - j * barSize - squareSize / 2, squareSize, squareSize, color);
                        } else if (direction == 1) {
                            fillRectOffset(g, x + halfW - j * barSize - squareSize / 2, y + halfH - i * barSize - squareSize / 2, squareSize, squareSize, color);
                        }
                    }
                }
            }

            // The larger of the two counts decides the end. Example, preset 5: 640 by 384 with
            // size 40 gives 17 columns and 10 rows, and at speed 2 the effect ends at step 37,
            // since (37 - 17) * 2 reaches 40.
            if ((step - colCount) * speed >= barSize && (step - rowCount) * speed >= barSize) {
                step = 0;
                running = false;
            } else {
                step++;
            }
        }

        return running;
    }

    /**
     * 进行动画过程
     * @param g 图形
     * @return 动画是否仍在进行
     */
    public static boolean advance(Graphics g) {
        // The reversed field is passed as each step method's reverse flag. The result is only
        // returned, not stored back into the running field.
        return stepTransition(g, running, reversed, params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
    }
    /**
     * 选择一个预制样式
     * @param preset 样式数（负数时随机选择）
     */
    public static final void selectPreset(int preset) {
        // A negative argument passes presets.length to RandomSource.randomBelow and stores the
        // result. A non-negative one is stored unchecked, so it must be below presets.length
        // before startPreset or resetPreset use it.
        currentPreset = preset < 0 ? RandomSource.randomBelow(presets.length) : preset;
    }

    /**
     * 设置特效参数，作用于整个屏幕
     * @param reverse 是否反向
     * @param style 具体的动画样式
     * @param color  背景色
     * @param speed  每帧步长
     * @param size   块大小
     */
    public static final void configure(boolean reverse, int style, int color, int speed, int size) {
        // Always covers the full 640 by 384 area from 0, 0. The reverse argument becomes the
        // reversed field.
        running = true;
        reversed = reverse;
        // step is left alone here. startPreset and resetPreset zero it after this call, while a
        // direct caller keeps whatever step was left, which is 0 after an effect ends or after
        // stop.
        params[0] = style;
        params[1] = 0;
        params[2] = 0;
        params[3] = 640;
        params[4] = 384;
        params[5] = color;
        params[6] = speed;
        params[7] = size;
    }

    /**
     * Same as configure, but also stores extra in params[8]. Only style 9 reads that slot, as the
     * arc of each ring in degrees.
     */
    public static final void configureWithAlpha(boolean reverse, int style, int color, int speed, int size, int extra) {
        running = true;
        reversed = reverse;
        params[0] = style;
        params[1] = 0;
        params[2] = 0;
        params[3] = 640;
        params[4] = 384;
        params[5] = color;
        params[6] = speed;
        params[7] = size;
        params[8] = extra;
    }

    /**
     * Uncovers with the chosen preset, using reverse true and fadeColor instead of the row's
     * colour. The length test sends a five-value row to configureWithAlpha. Clearing currentPreset
     * afterwards makes the next resetPreset choose again at random.
     */
    public static final void startPreset() {
        if(presets[currentPreset].length == 4) {
            configure(true, presets[currentPreset][0], fadeColor, presets[currentPreset][2], presets[currentPreset][3]);
        } else {
            configureWithAlpha(true, presets[currentPreset][0], fadeColor, presets[currentPreset][2], presets[currentPreset][3], presets[currentPreset][4]);
        }
        step = 0;
        currentPreset = -1;
    }

    /**
     * Covers with the chosen preset, picking one at random first if none is set. It keeps the
     * choice, so a following startPreset uncovers with the same style.
     */
    public static final void resetPreset() {
        if (currentPreset < 0) {
            selectPreset(-1);
        }
        if(presets[currentPreset].length == 4) {
            configure(false, presets[currentPreset][0], fadeColor, presets[currentPreset][2], presets[currentPreset][3]);
        } else {
            configureWithAlpha(false, presets[currentPreset][0], fadeColor, presets[currentPreset][2], presets[currentPreset][3], presets[currentPreset][4]);
        }
        step = 0;
    }

    public static final void setFadeColor(int color) {
        fadeColor = color;
    }

    /**
     * Cancels a running transition. The chosen preset is kept, so a startPreset after it still
     * uncovers with the preset that covered.
     */
    public static final void stop() {
        running = false;
        step = 0;
    }

    /**
     * Resets the clip to the game view at the screen offset: the tile buffer's size when
     * TileMap.directDraw is set, otherwise 640 by 384. Helpers call it so a clip left by an
     * earlier draw does not carry over.
     */
    public static final void setViewport(Graphics g) {
        int offsetX = GameView.screenOffsetX;
        int offsetY = GameView.screenOffsetY;
        if (TileMap.directDraw) {
            g.setClip(offsetX, offsetY, TileMap.bufferWidth, TileMap.bufferHeight);
        } else {
            g.setClip(offsetX, offsetY, 640, 384);
        }
    }

    // 按角度计算长度为 dim 的 8 位定点位移
    static int[] rotationOffset(int angle, int dim) {
        // Returns {x, y} in 8-bit fixed point, with y negated for angles between 0 and 180, so 90
        // degrees gives {0, -(dim << 8)}. A negative angle stays negative after % 360, matches no
        // branch and returns {0, 0}; initRing adds 360 first to stay non-negative.
        int degrees = angle % 360;
        int xy[] = new int[2];

        if (degrees == 0) {
            xy[0] = dim << 8;
            xy[1] = 0;
        } else if (degrees == 90) {
            xy[0] = 0;
            xy[1] = -(dim << 8);
        } else if (degrees == 180) {
            xy[0] = -(dim << 8);
            xy[1] = 0;
        } else if (degrees == 270) {
            xy[0] = 0;
            xy[1] = dim << 8;
        } else if (degrees > 0 && degrees < 90) {
            // The off-axis quadrants fold the angle into 1 to 89 degrees and take sines from
            // fixedSinCos, using sin(90 - a) as the cosine.
            xy[0] = fixedSinCos(90 - degrees, true) * dim;
            // Example, 30 degrees with dim 8: x = table[60] * 8 = 1768 and y = -(table[30] * 8) =
            // -1016, about 6.9 and -4.0 pixels after >> 8.
            xy[1] = -(fixedSinCos(degrees, true) * dim);
        } else if (degrees > 90 && degrees < 180) {
            // The second quadrant mirrors the first: 120 degrees uses sine 30 for x and sine 60
            // for y, with x negated.
            xy[0] = -(fixedSinCos(90 - (180 - degrees), true) * dim);
            xy[1] = -(fixedSinCos(180 - degrees, true) * dim);
        } else if (degrees > 180 && degrees < 270) {
            xy[0] = -(fixedSinCos(90 - (degrees - 180), true) * dim);
            xy[1] = fixedSinCos(degrees - 180, true) * dim;
        } else if (degrees > 270 && degrees < 360) {
            xy[0] = fixedSinCos(90 - (360 - degrees), true) * dim;
            xy[1] = fixedSinCos(360 - degrees, true) * dim;
        }

        return xy;
    }

    /**
     * Rebuilt every frame. Each ring starts at the centre in 8-bit fixed point and gets a heading
     * spaced evenly around the circle, turned back 10 degrees per frame. Example 4 rings at step
     * 3: spacing 90, turn 30, so ring 0 heads at 60 degrees. The arc starts arc / 2 before the
     * heading so the sweep is centred on it.
     */
    static final void initRing(int width, int height, int arc, int rings, int speed) {
        int heading = 0;
        for (int i = 0; i < rings; i++) {
            offsets[i][0] = width / 2 << 8;
            offsets[i][1] = height / 2 << 8;
        }

        // rings must be positive, since it divides the circle here; it comes from the size
        // parameter.
        int degrees = 360 / rings;
        int tAngle = step * 10;
        tAngle %= 360;
        for (int i = 0; i < rings; i++) {
            heading = ((i + 1) * degrees - tAngle + 360) % 360;
            deltas[i] = rotationOffset(heading, speed);
            angles[i] = ((i + 1) * degrees - tAngle + 360 - arc / 2) % 360;
        }
    }

    /**
     * initRing puts every centre back in the middle on each call, so a ring's position depends
     * only on steps, not on earlier frames. The clip and centres use the area's size measured from
     * 0, 0, not its x and y. Centres return to whole pixels with >> 8 only when drawn.
     */
    static final void drawRings(Graphics g, int width, int height, int color, int arc, int rings, int steps, int speed, int radius) {
        initRing(width, height, arc, rings, speed);
        setClip(g, 0, 0, width, height);

        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < steps; j++) {
                offsets[i][0] += deltas[i][0];
                offsets[i][1] += deltas[i][1];
            }
        }

        for (int i = 0; i < rings; i++) {
            fillArc(g, (offsets[i][0] >> 8) - radius, (offsets[i][1] >> 8) - radius, radius * 2, radius * 2, angles[i], arc, color);
        }
    }

    /**
     * 以渐变明暗的进行渲染
     */
    public static final void drawIndexedBars(Graphics g, int x, int y, int barWidth, int barHeight, int[] colors) {
        // Draws one rectangle per colour, each inset one more pixel on every side. Each colour
        // therefore shows as a one-pixel frame, and the last one also fills the middle. Example, 3
        // colours on 100 by 20: rectangles of 100 by 20, 98 by 18 and 96 by 16. An x of -1 centres
        // the block in 640 pixels, and null colours draw nothing.
        if (colors != null) {
            if (x == -1) {
                x = (640 - barWidth) >> 1;
            }

            setClip(g, x, y, barWidth, barHeight);

            for (int i = 0; i < colors.length; i++) {
                fillRectOffset(g, x + i, y + i, barWidth - i * 2, barHeight - i * 2, colors[i]);
            }
        }
    }

    /**
     * Adds the screen offset but sets no clip, so it draws within whatever clip is current.
     */
    public static final void drawSpriteTopLeft(Graphics g, ImageData s, int x, int y) {
        g.drawImage(s, x + GameView.screenOffsetX, y + GameView.screenOffsetY, 20);
    }

    public static final void drawSprite(Graphics g, ImageData s, int x, int y) {
        if (s != null) {
            setViewport(g);
            drawSpriteTopLeft(g, s, x, y);
        }
    }

    /**
     * 用颜色填满整个屏幕
     * @param g 图形
     * @param color 颜色
     */
    public static final void fillScreen(Graphics g, int color) {
        setViewport(g);
        fillRectOffset(g, 0, 0, 640, 384, color);
    }

    public static final void setClip(Graphics g, int x, int y, int w, int h) {
        // Every helper here adds the screen offset, so callers pass coordinates relative to the
        // view.
        x += GameView.screenOffsetX;
        y += GameView.screenOffsetY;
        setViewport(g);
        g.clipRect(x, y, w, h);
    }

    public static final void fillRectOffset(Graphics g, int x, int y, int w, int h, int color) {
        // A zero or negative width or height draws nothing. The staggered wipes rely on this for
        // cells whose computed size is still below 1.
        if ((w > 0) && (h > 0)) {
            x += GameView.screenOffsetX;
            y += GameView.screenOffsetY;
            g.setColor(color);
            g.fillRect(x, y, w, h);
        }
    }

    /**
     * Splits the packed colour into its four bytes with masks and shifts, then passes them to
     * fillRectArgb, which adds the screen offset.
     */
    public static final void fillRectAlpha(Graphics g, int x, int y, int w, int h, int fillColor) {
        if ((w > 0) && (h > 0)) {
            setViewport(g);
            int alpha = (fillColor & 0xff000000) >> 24;
            int red = (fillColor & 0x00ff0000) >> 16;
            int green = (fillColor & 0x0000ff00) >> 8;
            int blue = (fillColor & 0x000000ff);

            fillRectArgb(g, x, y, w, h, alpha, red, green, blue);
        }
    }

    public static final void fillRectArgb(Graphics g, int x, int y, int w, int h, int alpha, int red, int green, int blue) {
        if ((w > 0) && (h > 0)) {
            g.fillRectAlpha(x + GameView.screenOffsetX, y + GameView.screenOffsetY, w, h, alpha, red, green, blue);
        }
    }

    /**
     * Unlike the rectangle helpers, it makes no size check; the angles reach the graphics layer as
     * given.
     */
    public static final void fillArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle, int color) {
        x += GameView.screenOffsetX;
        y += GameView.screenOffsetY;
        g.setColor(color);
        g.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public static final void drawLine(Graphics g, int fromX, int fromY, int toX, int toY, int color) {
        int x1 = fromX + GameView.screenOffsetX;
        int y1 = fromY + GameView.screenOffsetY;
        int x2 = toX + GameView.screenOffsetX;
        int y2 = toY + GameView.screenOffsetY;
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Transform 0 draws the whole image with its anchor point at x, y. Any other transform draws
     * only the srcX, srcY, w by h region at x, y, with no anchor subtraction.
     */
    public static final void drawSpriteAt(Graphics g, ImageData s, int x, int y, int transform, int anchorX, int anchorY, int srcX, int srcY, int w, int h) {
        if (transform == 0) {
            drawSpriteTopLeft(g, s, x - anchorX, y - anchorY);
        } else {
            drawRotatedSprite(g, s, x, y, transform, srcX, srcY, w, h);
        }
    }

    /**
     * Draws up to eight digits from a strip of glyphs w wide, taking digit d from source x d * w,
     * so the strip needs glyphs 0 to 9 and 14 side by side. A negative maxValue turns the upper
     * bound off. Numbers of 100000000 or more keep only their last eight digits.
     */
    public static final void drawNumber(Graphics g, ImageData s, int number, int xOrig, int yOrig, int w, int h, int align, int maxValue, int digitGap) {
        int digits[] = new int[8];
        // 超出范围或为负数时显示占位字形 14
        if (maxValue >= 0 && number > maxValue || number < 0) {
            digits[7] = digits[6] = digits[5] = 0;
            digits[4] = digits[3] = digits[2] = digits[1] = digits[0] = 14;
        } else {
            digits[7] = number / 10000000 % 10;
            digits[6] = number / 1000000 % 10;
            digits[5] = number / 100000 % 10;
            digits[4] = number / 10000 % 10;
            digits[3] = number / 1000 % 10;
            digits[2] = number / 100 % 10;
            digits[1] = number / 10 % 10;
            digits[0] = number % 10;
        }

        // Leading zeros are trimmed but at least one digit stays, so 0 shows as a single zero and
        // the placeholder as five glyphs.
        int maxDigit = 8;
        while (maxDigit > 1 && digits[maxDigit - 1] <= 0) {
            maxDigit--;
        }

        // Align 1 ends the number at xOrig, and 2 and 3 centre it; align 3 also raises it by
        // h. Any other value starts the number at xOrig. Example 1234 with gap 10 and align 1
        // starts 40 pixels to the left.
        if (align == 1) {
            xOrig -= maxDigit * digitGap;
        } else if (align == 2) {
            xOrig -= maxDigit * digitGap / align;
        } else if (align == 3) {
            xOrig -= maxDigit * digitGap / 2;
            yOrig -= h;
        }

        // Digits go most significant first, each through drawSpriteFramed, so only one glyph cell
        // shows per digit.
        for (int i = 0; i < maxDigit; i++) {
            drawSpriteFramed(g, s, xOrig + i * digitGap, yOrig, w, h, digits[(maxDigit - 1) - i] * w, 0, 0);
        }

        // Ends with the clip set to the full 640 by 384 view area.
        setClip(g, 0, 0, 640, 384);
    }

    /**
     * Uses the glyph width as the gap, so digits sit edge to edge.
     */
    public static final void drawNumberCompact(Graphics g, ImageData s, int number, int xOrig, int yOrig, int w, int h, int align, int maxValue) {
        drawNumber(g, s, number, xOrig, yOrig, w, h, align, maxValue, w);
    }

    /**
     * 将变换编号换算成图形层使用的编号后绘制图像区域
     */
    public static final void drawRotatedSprite(Graphics g, ImageData s, int destX, int destY, int transform, int srcX, int srcY, int w, int h) {
        int flip;

        // Transforms 1 and 2 swap, as do 4 and 5, and 6 and 7. 3 stays 3, and 0 or any value
        // outside 1 to 7 becomes 0.
        switch (transform) {
        case 1:
            flip = 2;
            break;
        case 2:
            flip = 1;
            break;
        case 3:
            flip = 3;
            break;
        case 4:
            flip = 5;
            break;
        case 5:
            flip = 4;
            break;
        case 6:
            flip = 7;
            break;
        case 7:
            flip = 6;
            break;
        default:
            flip = 0;
            break;
        }
        drawSpriteClipped(g, s, destX, destY, flip, srcX, srcY, w, h);
    }

    public static final void drawPixels(Graphics g, int destX, int destY, int w, int h, int[] pixels) {
        g.drawRGB(pixels, 0, w, destX + GameView.screenOffsetX, destY + GameView.screenOffsetY, w, h, true);
    }

    /**
     * Draws the whole image through drawRotatedSprite's transform mapping after resetting the clip
     * to the viewport.
     */
    public static final void drawSpriteTransformed(Graphics g, ImageData s, int destX, int destY, int transform) {
        if (s != null) {
            setViewport(g);
            drawRotatedSprite(g, s, destX, destY, transform, 0, 0, s.getWidth(), s.getHeight());
        }
    }

    /**
     * Clips to the destination cell so only w by h shows, then restores the viewport clip for
     * later draws.
     */
    public static final void drawSpriteFramed(Graphics g, ImageData s, int destX, int destY, int w, int h, int srcX, int srcY, int transform) {
        setClip(g, destX, destY, w, h);
        drawRotatedSprite(g, s, destX, destY, transform, srcX, srcY, w, h);
        setViewport(g);
    }

    /**
     * 用九宫格切片绘制边框
     * @param g 底图
     * @param s 圖像
     * @param destX
     * @param destY
     * @param w 总宽
     * @param h 总高
     * @param frameW 切片宽
     * @param frameH 切片高
     */
    public static final void drawBorderedSprite(Graphics g, ImageData s, int destX, int destY, int w, int h, int frameW, int frameH) {
        if (w >= frameW && h >= frameH) {
            // Index k of xSrc and ySrc holds the source corner of cell k in a 3 by 3 sheet of
            // frameW by frameH cells, numbered 1 to 9 row by row. Cells 1, 3, 7 and 9 are corners,
            // 2, 4, 6 and 8 are edges, and 5 is the centre.
            int[] xSrc = { 0, 0, frameW, frameW * 2, 0, frameW, frameW * 2, 0, frameW, frameW * 2 };
            int[] ySrc = { 0, 0, 0, 0, frameH, frameH, frameH, frameH * 2, frameH * 2, frameH * 2 };
            int innerW = w - frameW * 2;
            // Counts round up so tiles always reach the far side. Example: w 100 with frameW 16
            // gives innerW 68 and 5 tiles spanning 16 to 96. When w is under twice frameW, innerW
            // is negative and the count is 0.
            int xCount = innerW / frameW + (innerW % frameW > 0 ? 1 : 0);
            int innerH = h - frameH * 2;
            int yCount = innerH / frameH + (innerH % frameH > 0 ? 1 : 0);

            // Order matters: centre first, then edges, then corners, so edge and corner tiles
            // paint over tiles that run past the inner area, as the right edge at 84 does over the
            // centre tile reaching 96.
            for (int i = 1; i <= xCount; i++) {
                for (int j = 1; j <= yCount; j++) {
                    drawSpriteShifted(g, s, destX + i * frameW, destY + j * frameH, frameW, frameH, xSrc[5], ySrc[5]);
                }
            }

            for (int i = 1; i <= xCount; i++) {
                drawSpriteShifted(g, s, destX + frameW * i, destY + 0, frameW, frameH, xSrc[2], ySrc[2]);
                drawSpriteShifted(g, s, destX + frameW * i, destY + h - frameH, frameW, frameH, xSrc[8], ySrc[8]);
            }

            for (int j = 1; j <= yCount; j++) {
                drawSpriteShifted(g, s, destX + 0, destY + j * frameH, frameW, frameH, xSrc[4], ySrc[4]);
                drawSpriteShifted(g, s, destX + w - frameW, destY + j * frameH, frameW, frameH, xSrc[6], ySrc[6]);
            }

            int[] corners = { 1, 3, 7, 9 };
            int[] cornerX = { 0, w - frameW, 0, w - frameW };
            int[] cornerY = { 0, 0, h - frameH, h - frameH };

            for (int i = 0; i < 4; i++) {
                drawSpriteShifted(g, s, destX + cornerX[i], destY + cornerY[i], frameW, frameH, xSrc[corners[i]], ySrc[corners[i]]);
            }
        } else {
            // A box smaller than one cell prints a message and draws nothing.
            System.out.println("DrawImageGroup ERR:width or height for smail 16px");
        }
    }

    /**
     * Resets the clip to the viewport before drawing, whereas drawTextAt alone keeps the current
     * clip.
     */
    public static final void drawText(Graphics g, String str, int color, int x, int y, int align) {
        setViewport(g);
        drawTextAt(g, str, color, x, y, align);
    }

    public static final void drawSubstring(Graphics g, String str, int color, int x, int y, int offset, int length) {
        setViewport(g);
        g.setColor(color);
        BitmapFont.drawSubstring(g, str, offset, length, x, y);
    }

    /**
     * 使用清晰的文字渲染
     * @param s 文字
     * @param color 颜色
     * @param dstX 原点
     * @param dstY
     * @param align 对齐方式
     */
    public static final void drawTextAt(Graphics g, String s, int color, int dstX, int dstY, int align) {
        g.setColor(color);
        BitmapFont.drawString(g, s, dstX, dstY, align);
    }

    /**
     * Shows the w by h region at srcX, srcY at destX, destY. It draws the whole image moved back
     * by the source corner, inside a clip of the destination cell, then restores the viewport
     * clip.
     */
    public static final void drawSpriteShifted(Graphics g, ImageData s, int destX, int destY, int w, int h, int srcX, int srcY) {
        setClip(g, destX, destY, w, h);
        drawSpriteTopLeft(g, s, destX - srcX, destY - srcY);
        setViewport(g);
    }

    public static final void drawSpriteAnchored(Graphics g, ImageData s, int destX, int destY, int anchor) {
        if (s != null) {
            switch (anchor) {
            // Anchor 3 subtracts half of the width and height; 33 subtracts half of the width and
            // all of the height. Any other value draws at the given point.
            case 3:
                destX -= s.getWidth() / 2;
                destY -= s.getHeight() / 2;
                break;
            case 33:
                destX -= s.getWidth() / 2;
                destY -= s.getHeight();
                break;
            default:
                break;
            }
            drawSprite(g, s, destX, destY);
        }
    }

    /*
     * 绘制图像的一个区域
     */
    public static final void drawSpriteClipped(Graphics g, ImageData s, int destX, int destY, int transform, int srcX, int srcY, int w, int h) {
        g.drawRegion(s, srcX, srcY, w, h, transform, destX + GameView.screenOffsetX, destY + GameView.screenOffsetY, 20);
    }

    /**
     * 定点正弦查表（×256）：sine 为 true 时返回 sin(index)，否则返回 cos(index)
     */
    public static short fixedSinCos(int index, boolean sine) {
        // The 90-entry table is filled again on every call. Every call in this class passes sine
        // true and an index from 1 to 89.
        short table[] = new short[90];
        table[1] = 4;
        table[2] = 8;
        table[3] = 13;
        table[4] = 17;
        table[5] = 22;
        table[6] = 26;
        table[7] = 31;
        table[8] = 35;
        table[9] = 40;
        table[10] = 44;
        table[11] = 48;
        table[12] = 53;
        table[13] = 57;
        table[14] = 61;
        table[15] = 66;
        table[16] = 70;
        table[17] = 74;
        table[18] = 79;
        table[19] = 83;
        table[20] = 87;
        table[21] = 91;
        table[22] = 95;
        table[23] = 100;
        table[24] = 104;
        table[25] = 108;
        table[26] = 112;
        table[27] = 116;
        table[28] = 120;
        table[29] = 124;
        table[30] = 127;
        table[31] = 131;
        table[32] = 135;
        table[33] = 139;
        table[34] = 143;
        table[35] = 146;
        table[36] = 150;
        table[37] = 154;
        table[38] = 157;
        table[39] = 161;
        table[40] = 164;
        table[41] = 167;
        table[42] = 171;
        table[43] = 174;
        table[44] = 177;
        table[45] = 181;
        table[46] = 184;
        table[47] = 187;
        table[48] = 190;
        table[49] = 193;
        table[50] = 196;
        table[51] = 198;
        table[52] = 201;
        table[53] = 204;
        table[54] = 207;
        table[55] = 209;
        table[56] = 212;
        table[57] = 214;
        table[58] = 217;
        table[59] = 219;
        table[60] = 221;
        table[61] = 223;
        table[62] = 226;
        table[63] = 228;
        table[64] = 230;
        table[65] = 232;
        table[66] = 233;
        table[67] = 235;
        table[68] = 237;
        table[69] = 238;
        table[70] = 240;
        table[71] = 242;
        table[72] = 243;
        table[73] = 244;
        table[74] = 246;
        table[75] = 247;
        table[76] = 248;
        table[77] = 249;
        table[78] = 250;
        table[79] = 251;
        table[80] = 252;
        table[81] = 252;
        table[82] = 253;
        table[83] = 254;
        table[84] = 254;
        table[85] = 255;
        table[86] = 255;
        table[87] = 255;
        table[88] = 255;
        table[89] = 255;

        // Indices pass through a byte cast. Only 0 to 89 fall inside the 90-entry table, and entry
        // 0 stays 0.
        return table[sine ? ((byte)index) : ((byte)(90 - index))];
    }

    /**
     * Routes one frame to the effect for style: 0 stripes, 1 bars, 2 bands, 3 strips, 4 cross
     * bars, 5 and 6 squares with direction 0 and 1, 7 fade with speed as its frame count, 8 radial
     * slices with size as the sector count, and 9 rings with size as the count and extra as the
     * arc. Any other style draws nothing, leaves step alone and returns running unchanged.
     */
    private static boolean stepTransition(Graphics g, boolean running, boolean reverse, int style, int x, int y, int w, int h, int color, int speed, int size, int extra) {
        switch (style) {
        case 0:
            running = stepStripeWipe(g, x, y, w, h, size, speed, color, reverse, running);
            break;
        case 1:
            running = stepBarWipe(g, x, y, w, h, size, speed, color, reverse, running);
            break;
        case 2:
            running = stepColumnWipe(g, x, y, w, h, size, speed, color, reverse, running);
            break;
        case 3:
            running = stepRowWipe(g, x, y, w, h, size, speed, color, reverse, running);
            break;
        case 4:
            running = stepCrossWipe(g, x, y, w, h, size, speed, color, reverse, running);
            break;
        case 5:
            running = stepSquareWipe(g, x, y, w, h, 0, size, speed, color, reverse, running);
            break;
        case 6:
            running = stepSquareWipe(g, x, y, w, h, 1, size, speed, color, reverse, running);
            break;
        case 7:
            running = stepFadeIn(g, x, y, w, h, speed, color, reverse, running);
            break;
        case 8:
            running = stepRadialWipe(g, x, y, w, h, size, speed, color, reverse, running);
            break;
        case 9:
            running = stepRingSpread(g, x, y, w, h, size, speed, extra, color, reverse, running);
            break;
        default:
            break;
        }

        return running;
    }

    /**
     * Style 1: the stripe wipe turned on its side, with w / barSize vertical bars growing from
     * their left edges. Example, preset 1: 640 / 20 gives 32 bars, full after 10 steps at speed 2.
     */
    private static boolean stepBarWipe(Graphics g, int x, int y, int w, int h, int barSize, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            int barCount = w / barSize;
            int barWidth = reverse ? barSize - step * speed : step * speed;

            setClip(g, x, y, w, h);

            for (int i = 0; i < barCount; i++) {
                fillRectOffset(g, x + i * barSize, y, barWidth, h, color);
            }

            if (step * speed < barSize) {
                step++;
            } else {
                step = 0;
                running = false;
            }
        }

        return running;
    }

    /**
     * Style 2: the strip wipe turned on its side, with horizontal bands columnWidth rows tall
     * started one step apart. Forward begins with the bottom band and reverse with the top. The
     * bands span the full width from x 0 rather than from x. Example, preset 2: 384 / 20 gives 19
     * bands, ending at step 29 at speed 2.
     */
    private static boolean stepColumnWipe(Graphics g, int x, int y, int w, int h, int columnWidth, int speed, int color, boolean reverse, boolean running) {
        if (running) {
            int colCount = h / columnWidth;

            setClip(g, x, y, w, h);

            if (reverse) {
                int halfCol = columnWidth / 2;

                for (int i = 0; i < colCount; i++) {
                    int colMask = columnWidth - (step - i) * speed;
                    fillRectOffset(g, 0, i * columnWidth + halfCol - colMask / 2, w, colMask, color);
                }
            } else {
                int halfCol = h - columnWidth / 2;

                for (int i = 0; i < colCount; i++) {
                    int colMask = (step - i) * speed;
                    fillRectOffset(g, 0, halfCol - i * columnWidth - colMask / 2, w, colMask, color);
                }
            }

            if ((step - colCount) * speed < columnWidth) {
                step++;
            } else {
                step = 0;
                running = false;
            }
        }

        return running;
    }

}

/*
 * Keeps a fixed 640 by 384 offscreen image that the game paints into each frame, then hands its
 * bitmap to the base view for display. Touch events are scaled from screen pixels into that 640 by
 * 384 space and passed to TouchPad through small press, move and release steps. The context, the
 * buffer and the last press position are static, so every instance shares them. setSize must have
 * run before updateScene, because painting goes through the Graphics it stores.
 */
package game;

import android.RXZS_MM.Demo;
import android.content.Context;
import android.game.view.Graphics;
import android.game.view.ImageData;
import android.view.MotionEvent;

public class GameView2 extends android.game.view.GameView {
    public static Context context;
    public static ImageData screenBuffer;
    public static int touchX = 0;
    public static int touchY = 0;

    public GameView2(Context context) {
        super(context);
        this.context = context;
        setSize(640, 384);
        setFocusable(true);

        // With the width and height set to 640 and 384, both centering offsets come out as (640 -
        // 640) >> 1 = 0.
        GameView.screenWidth = 640;
        GameView.screenHeight = 384;
        GameView.screenOffsetX = (GameView.screenWidth - 640) >> 1;
        GameView.screenOffsetY = (GameView.screenHeight - 384) >> 1;
    }

    /**
     * Copies the view offsets and flag into this class's fields and measures actor 0 against the
     * camera; for example posX 2560 gives 2560 >> 8 = 10 pixels, and with cameraX 4 offsetX
     * becomes 6.
     */
    public static void updateCamera() {
        scaleXTenths = GameView.viewOffsetX;
        scaleYTenths = GameView.viewOffsetY;
        scaled = GameView.viewFlag;
        // actor positions are fixed-point with 8 fractional bits
        offsetX = (GameView.actors[0].posX >> 8) - GameView.cameraX;
        offsetY = (GameView.actors[0].posY >> 8) - GameView.cameraY;
    }

    public void stopGame() {
        Demo.game.onPause();
    }

    protected void pressAt(float x, float y) {
        onPress((int) x, (int) y);
    }

    /**
     * Makes GameView.graphics draw into the new buffer, so everything painted afterwards lands in
     * screenBuffer and not on the screen directly.
     */
    void setSize(int width, int height) {
        screenBuffer = ImageData.createImage(width, height);
        GameView.graphics = screenBuffer.getGraphics();
    }

    @Override
    protected void updateScene(Graphics canvas) {
        Demo.game.paint(GameView.graphics);
        TouchPad.draw(GameView.graphics);
        setFrameBitmap(screenBuffer.bitmap);
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // The modulo folds pointer-down (5) into 0 and pointer-up (6) into 1, so extra fingers go
        // through the same press and release paths. Cancel (3) only reaches TouchPad.onTouch.
        switch ((event.getAction() & MotionEvent.ACTION_MASK) % 5) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                // When more than one finger is down, the pointer index packed into the action
                // picks the finger that went down rather than pointer 0.
                if (pointerCount > 1) {
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    downX = event.getX(pointerIndex);
                    downY = event.getY(pointerIndex);
                }
                // Scales into the 640 by 384 game space; for example, with screenWidth 1280, a
                // touch at x 640 becomes 320.
                pressAt(downX * 640.0f / screenWidth, downY * 384.0f / screenHeight);
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                if (pointerCount > 1) {
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    upX = event.getX(pointerIndex);
                    upY = event.getY(pointerIndex);
                }
                releaseAt(upX * 640.0f / screenWidth, upY * 384.0f / screenHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // With exactly two fingers the second finger drives movement; with one finger, or
                // three or more, pointer 0 is used.
                if (pointerCount == 2) {
                    moveX = event.getX(1);
                    moveY = event.getY(1);
                }
                moveAt(moveX * 640.0f / screenWidth, moveY * 384.0f / screenHeight);
                break;
        }
        // Every event, including ones that matched no case above, also goes to TouchPad unscaled;
        // returning true consumes it.
        TouchPad.onTouch(event);
        return true;
    }

    protected void releaseAt(float x, float y) {
        onRelease((int) x, (int) y);
    }

    /**
     * The press position stays recorded until a release resets it to 0, 0.
     */
    protected void onPress(int x, int y) {
        touchX = x;
        touchY = y;
        TouchPad.onPress(x, y);
    }

    protected void moveAt(float x, float y) {
        onMove((int) x, (int) y);
    }

    protected void onRelease(int x, int y) {
        touchX = 0;
        touchY = 0;
        TouchPad.onRelease(x, y);
    }

    protected void onMove(int x, int y) {
        TouchPad.onDirectionPress(x, y);
    }
}

package android.game.view;

import android.content.Context;
import android.game.activity.GameActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Base view for a game: subclasses draw in updateScene and take touches in handleTouch, while one
 * render thread pushes frames to the surface.
 */
public abstract class GameView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback, Runnable
{
	private SurfaceHolder surfaceHolder;
	private Paint paint;

	public static int screenWidth;
	public static int screenHeight;
	Graphics scene;
	private Canvas canvas;
	private volatile Thread renderThread = new Thread(this);

	public static boolean scaled;
	public static int offsetX, offsetY;
	/**
	 * Scale factors are in tenths, so 10 is 1:1 and 15 draws the frame at 1.5 times its size.
	 */
	public static int scaleXTenths = 10, scaleYTenths = 10;
	private static Bitmap frameBitmap;

	public GameView(Context c)
	{
		super(c);
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		this.setKeepScreenOn(true);
		this.setFocusable(true);
	}

	protected abstract void updateScene(Graphics g) ;

	/**
	 * A failure anywhere, including a canvas that could not be locked, is swallowed and that frame
	 * is skipped; a locked canvas is always posted. scene is built only once, from the first canvas
	 * locked.
	 */
	private void renderFrame() {
		try {
			canvas = this.surfaceHolder.lockCanvas();
			if (scene == null)
				scene = new Graphics(canvas);

			updateScene(scene);
			// This runs after updateScene, so frameBitmap has to be set through setFrameBitmap
			// before the first frame.
			drawScaledFrame(canvas, paint);
		} catch (Exception e) {
		} finally {
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}

	}

	protected abstract boolean handleTouch(MotionEvent e);
	
	public static void setFrameBitmap(Bitmap bitmap){
		frameBitmap=bitmap;
	}
	
	protected boolean drawScaledFrame(Canvas g, Paint p) {
		int scaledWidth = scaled ? screenWidth * scaleXTenths / 10 : screenWidth;
		int scaledHeight = scaled ? screenHeight * scaleYTenths / 10 : screenHeight;
		// This keeps the point offsetX fixed while zooming. With offsetX 100 and scale 15, x is
		// 100 - 150 = -50, and 100 * 1.5 - 50 maps back to 100.
		int x = scaled ? offsetX - offsetX * scaleXTenths / 10 : 0;
		int y = scaled ? offsetY - offsetY * scaleYTenths / 10 : 0;
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(frameBitmap, scaledWidth, scaledHeight, false);
		g.drawBitmap(scaledBitmap, x, y, p);
		return true;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		// Reclaims focus and the activity's content each time the size changes, so key and touch
		// input reach this view. GameActivity.instance must be set first.
		GameActivity.instance.setContentView(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		GameActivity.instance.setContentView(this);
	}

	/**
	 * Each frame takes at least 60 ms, about 16 frames per second. A clock that steps backwards
	 * gives a negative delta and ends the wait. The loop ends when the surface is destroyed, which
	 * puts a new thread in its place.
	 */
	public void run() {
		while (renderThread == Thread.currentThread()) {
			try {
				long startTime = System.currentTimeMillis();
				renderFrame();
				while (true) {
					Thread.yield();
					long elapsed = System.currentTimeMillis() - startTime;
					if (elapsed >= 60 || elapsed < 0)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		screenHeight = this.getHeight();
		screenWidth = this.getWidth();
		// A Thread can only be started once, so a surface created again starts the new thread
		// that surfaceDestroyed put in place.
		if (renderThread.getState() == Thread.State.NEW)
			renderThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread = new Thread(this);
	}

}

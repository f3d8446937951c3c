package android.RXZS_MM;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import game.GameView2;

/**
 * The host's part of a start under Robolectric: the Demo activity created and resumed, its surface
 * created (Robolectric does not do that itself), then taps, keys and waits in real time while the
 * game runs on its own render thread.
 */
public class GameHost {
	public final ActivityController<Demo> controller;
	public final Demo activity;
	public final View view;

	public GameHost() {
		ShadowLog.stream = System.out;
		controller = Robolectric.buildActivity(Demo.class).setup();
		activity = controller.get();
		view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View game = ((android.view.ViewGroup) view).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(game)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	/**
	 * Lets the game run for ms milliseconds, running what is posted to the main thread meanwhile.
	 * Robolectric's clock, which the android.* classes read, moves with real time, so the render
	 * loop keeps its pace.
	 */
	public void waitMs(long ms) {
		long last = System.nanoTime(), end = last + ms * 1000000;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofNanos(now - last));
			last = now;
		} while (last < end);
	}

	/** Waits until the condition holds, at most ms milliseconds; tells whether it held. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			waitMs(20);
		}
		return true;
	}

	/** A touch at x, y in the game's 640x384 frame; action is a MotionEvent action. */
	public void touch(int action, int x, int y) {
		View game = ((android.view.ViewGroup) view).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * game.getWidth() / 640f, y * game.getHeight() / 384f, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press and a release on x, y, long enough apart for a few frames to see the press. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(150);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(150);
	}

	/** A key pressed and released, by its KeyEvent name without KEYCODE_ (BACK, DPAD_UP, ENTER...). */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitMs(150);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitMs(150);
	}

	/** A copy of the game's 640x384 frame, taken between two frames (two copies alike). */
	public Bitmap frame() {
		Bitmap copy = GameView2.screenBuffer.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			Bitmap again = GameView2.screenBuffer.bitmap.copy(Bitmap.Config.ARGB_8888, false);
			if (again.sameAs(copy))
				return again;
			copy = again;
		}
		return copy;
	}

	public void saveFrame(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

package game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.RXZS_MM.Demo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.effects.RandomSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a start under Robolectric: the Demo activity created and resumed, its surface
 * created (Robolectric does not do that itself), then taps, keys and waits in real time while the
 * game runs on its own render thread. Without a surface (newGame) no render thread runs, and the
 * test thread plays each frame itself (playUntil, playTap).
 */
public class GameHost {
	public final ActivityController<Demo> controller;
	public final Demo activity;
	public final View view;
	public final ShadowSurfaceView.FakeSurfaceHolder holder;

	public GameHost() {
		ShadowLog.stream = System.out;
		controller = Robolectric.buildActivity(Demo.class).setup();
		activity = controller.get();
		view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View game = ((android.view.ViewGroup) view).getChildAt(0);
		holder = ((ShadowSurfaceView) Shadow.extract(game)).getFakeSurfaceHolder();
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
		// a control's keys stay until a frame has seen them, so the next tap is not merged into this one
		waitFor(() -> GameView.keysState == 0, 20000);
	}

	/** The start past the login reward (a tap on its claim control) to the main menu. */
	public void toMainMenu() {
		assertTrue(waitFor(() -> GameView.sceneMode == 22 || GameView.sceneMode == 5, 60000));
		if (GameView.sceneMode == 22)
			tap(320, 308);
		assertTrue(waitFor(() -> GameView.sceneMode == 5, 20000));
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

	/**
	 * A new game, as resetGame starts one, on the program started without a surface: no render
	 * thread runs, and each frame is one paint on the test thread. The start is played up to its
	 * first menu once a JVM (the game's state is static). No hit or enemy decision is left to
	 * chance: every draw gives 99.
	 */
	public static void newGame() {
		if (Demo.game == null) {
			Robolectric.buildActivity(Demo.class).setup();
			assertTrue(playUntil(() -> GameView.sceneMode == 5 || GameView.sceneMode == 22, 300));
		}
		Demo.game.resetStory();
		Demo.game.resetGame();
		RandomSource.random = new Random() {
			@Override
			public int nextInt() {
				return 99;
			}
		};
	}

	/**
	 * Plays frames until the condition holds, at most frames; every third frame, while a text, the
	 * text screen or a result waits for a tap, a tap at 320, 200. Tells whether the condition held.
	 */
	public static boolean playUntil(BooleanSupplier condition, int frames) {
		for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
			if ((GameView.uiController.dialogActive || GameView.uiController.messageActive
					|| GameView.sceneMode == 16 || GameView.resultShown) && i % 3 == 0)
				playTap(320, 200);
			else
				Demo.game.paint(GameView.graphics);
		}
		return condition.getAsBoolean();
	}

	/** A finger on x, y for one frame, as GameView2 hands touches to the game, and one frame after. */
	public static void playTap(int x, int y) {
		TouchPad.onPress(x, y);
		Demo.game.paint(GameView.graphics);
		TouchPad.onRelease(x, y);
		Demo.game.paint(GameView.graphics);
	}
}

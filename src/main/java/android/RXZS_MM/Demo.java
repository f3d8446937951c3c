package android.RXZS_MM;

import android.game.activity.GameActivity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import game.GameView;
import game.GameView2;

/**
 * The launcher activity: builds the game canvas and the view that shows it, and turns keys into
 * the game's key bits.
 */
public class Demo extends GameActivity {
	/** The game canvas, painted by GameView2 every frame. */
	public static GameView game;
	/** Runs posted work on the main thread. */
	public static Handler handler;

	@Override
	public void initGame() {
		// onResume calls this again after onCreate; the second call finds the game built.
		if (instance == this)
			return;
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		game = new GameView();
		GameView2 view = new GameView2(this);
		setContentView(view);
		view.requestFocus();
	}

	@Override
	public void setSoundEnabled(boolean enabled) {
		GameView.soundEnabled = enabled;
		if (!enabled)
			GameView.musicPlayer.stop();
		GameView.showSoundMark();
	}

	/** The key bits the game reads for a key code; 0 for a key the game does not use. */
	private static int keyBits(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 0x404;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 0x900;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 0x1010;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 0x2040;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 0x4020;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return 0x8000;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return 0x10000;
		}
		return 0;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0)
				GameView.toggleExit();
			return true;
		}
		int bits = keyBits(keyCode);
		GameView.keysState |= bits;
		return bits != 0;
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		int bits = keyBits(keyCode);
		GameView.keysState &= ~bits;
		return bits != 0;
	}

	@Override
	public void pauseGame() {
		game.onPause();
	}
}

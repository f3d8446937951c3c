/*
 * Base activity that turns Android lifecycle and key callbacks into abstract game hooks. onCreate
 * sets heap hints and a full-screen, untitled, screen-on window, then runs initGame and
 * SmsBilling.initSdk. onResume runs initGame again and calls SmsBilling.onCreate. onPause calls
 * pauseGame before the activity pauses, and onDestroy shuts billing down first. Key presses go
 * straight to handleKeyDown and handleKeyUp, and their result decides whether the event is
 * consumed.
 */
package android.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.effects.SmsBilling;

import dalvik.system.VMRuntime;

public abstract class GameActivity extends Activity {
	public static GameActivity instance;

	public abstract void initGame();

	public abstract void setSoundEnabled(boolean enabled);

	public abstract boolean handleKeyDown(int keyCode, KeyEvent event);

	public boolean openUrl(String url) {
		Uri uri = Uri.parse(url);
		String action = Intent.ACTION_VIEW;
		// Only "tel:" links get ACTION_DIAL, which opens the dialer with the number filled in; any
		// other URL is viewed, and the method returns false in every case.
		if (url.startsWith("tel:"))
			action = Intent.ACTION_DIAL;
		Intent intent = new Intent(action, uri);
		startActivity(intent);
		return false;
	}

	public abstract void pauseGame();

	public abstract boolean handleKeyUp(int keyCode, KeyEvent event);

	public void exitApp() {
		Log.i("keke ", "exitApp");
		// Ends the process at once, so no later lifecycle callback such as onDestroy runs.
		System.exit(0);
	}

	// 当横竖屏切换时调用相应动作
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 切换到横屏
				Log.v("Lumo", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				// 切换到竖屏
				Log.v("Lumo", "onConfigurationChanged_ORIENTATION_PORTRAIT");
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Heap hints go in before super.onCreate: a 16 MB minimum heap and a 0.75 target
		// utilization.
		VMRuntime.getRuntime().setMinimumHeapSize(16 * 1024 * 1024);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android accepts requestWindowFeature only before content is set, so it comes ahead of
		// initGame.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(null);
		initGame();
		SmsBilling.initSdk();
	}

	@Override
	protected void onDestroy() {
		SmsBilling.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return handleKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		pauseGame();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("keke ", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initGame runs here and in onCreate, so a launch calls it twice (onCreate, then onResume)
		// and each return to the foreground calls it again.
		initGame();
		SmsBilling.onCreate();
		Log.i("keke ", "onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("keke ", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("keke ", "onStop");
	}
}

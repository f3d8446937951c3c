package android.RXZS_MM;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.effects.RandomSource;
import game.GameHost;

/**
 * Starts the program and plays a list of steps, given as -Dsteps="...", separated by ';':
 * "wait MS", "tap X Y", "press X Y", "move X Y", "release X Y" (640x384 game coordinates),
 * "key NAME" (a KeyEvent name without KEYCODE_, e.g. BACK) and "pause" (the activity paused and
 * resumed, as when the user leaves the app and comes back), "seed N" (the game's random draws
 * start from seed N, so a fight plays the same on each run). After each step the game's frame is
 * written to target/frames/NN.png (under the build directory); the game's log and the text of each
 * toast go to the console.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class StartRun {
	@Test
	public void run() throws Exception {
		GameHost host = new GameHost();
		String[] steps = System.getProperty("steps", "wait 2000").split(";");
		int toasts = 0;
		for (int i = 0; i < steps.length; i++) {
			String[] w = steps[i].trim().split("\\s+");
			switch (w[0]) {
				case "wait": host.waitMs(Long.parseLong(w[1])); break;
				case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "press": host.touch(0, Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.waitMs(100); break;
				case "release": host.touch(1, Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.waitMs(100); break;
				case "move": host.touch(2, Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.waitMs(100); break;
				case "key": host.key(w[1]); break;
				case "pause": host.controller.pause(); host.waitMs(100); host.controller.resume(); host.waitMs(100); break;
				case "seed": RandomSource.random.setSeed(Long.parseLong(w[1])); break;
				default: throw new IllegalArgumentException("unknown step: " + steps[i]);
			}
			File png = new File(System.getProperty("frames"), String.format("%02d.png", i + 1));
			host.saveFrame(png);
			System.out.println("step " + (i + 1) + " (" + steps[i].trim() + "): " + png);
			// a toast is drawn by the system, not in the game's frame: its text goes to the log
			if (ShadowToast.shownToastCount() > toasts)
				System.out.println("toast " + (toasts = ShadowToast.shownToastCount()) + ": " + ShadowToast.getTextOfLatestToast());
		}
	}
}

package android.RXZS_MM;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G14's scratch run (removed before the report): stage 102 entered directly, then the steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class G14Dev {
	@Test
	public void run() throws Exception {
		GameHost host = new GameHost();
		host.waitMs(10000);
		host.tap(320, 308);
		host.waitMs(3000);
		game.G14DevHook.enter(102, 1);
		String[] steps = System.getProperty("steps", "wait 2000").split(";");
		for (int i = 0; i < steps.length; i++) {
			String[] w = steps[i].trim().split("\\s+");
			switch (w[0]) {
				case "wait": host.waitMs(Long.parseLong(w[1])); break;
				case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "press": host.touch(0, Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.waitMs(100); break;
				case "release": host.touch(1, Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.waitMs(100); break;
				case "move": host.touch(2, Integer.parseInt(w[1]), Integer.parseInt(w[2])); host.waitMs(100); break;
				default: throw new IllegalArgumentException("unknown step: " + steps[i]);
			}
			File png = new File(System.getProperty("frames"), String.format("%02d.png", i + 1));
			host.saveFrame(png);
			System.out.println("step " + (i + 1) + " (" + steps[i].trim() + "): " + png + " " + game.G14DevHook.state());
		}
	}
}

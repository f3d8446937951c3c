package android.RXZS_MM;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class DemoStartTest {
	@Test
	public void theStartDrawsTheLogoScreen() {
		GameHost host = new GameHost();
		// the first logo (blue, logo_s.png) centred on white
		assertTrue(host.waitFor(() -> (host.frame().getPixel(320, 192) & 0xFFFFFF) == 0x2060C0
				&& (host.frame().getPixel(10, 10) & 0xFFFFFF) == 0xFFFFFF, 3000));
	}
}

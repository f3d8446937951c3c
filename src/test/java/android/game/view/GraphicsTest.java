/*
 * Draws through a Graphics taken from an ImageData into its bitmap, then reads pixels back to
 * check three behaviours: a clip limits fills, drawRegion mirrors a sheet region and places it by
 * its anchor, and drawRGB with alpha leaves transparent source pixels out.
 */
package android.game.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
	private static int pixel(ImageData img, int x, int y) {
		// Masks off alpha so checks compare RGB only; an opaque blue 0xFF0000FF reads as 0x0000FF.
		return img.bitmap.getPixel(x, y) & 0xFFFFFF;
	}

	@Test
	public void fillsInsideTheClipOnly() {
		ImageData img = ImageData.createImage(4, 4);
		Graphics g = img.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 4, 4);
		// After the clip only the 2x2 top-left square is refilled, so 3,3 keeps its red.
		g.setClip(0, 0, 2, 2);
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 4, 4);
		assertEquals(0x0000FF, pixel(img, 1, 1));
		assertEquals(0xFF0000, pixel(img, 3, 3));
	}

	@Test
	public void drawsAMirroredRegionAtItsAnchor() {
		ImageData sheet = ImageData.createImage(3, 1);
		Graphics s = sheet.getGraphics();
		s.setColor(0xFF0000);
		s.fillRect(1, 0, 1, 1);
		s.setColor(0x0000FF);
		s.fillRect(2, 0, 1, 1);
		ImageData img = ImageData.createImage(4, 2);
		// the region is pixels 1-2 (red, blue), mirrored, its right edge at x 4 (RIGHT|TOP)
		img.getGraphics().drawRegion(sheet, 1, 0, 2, 1, 2, 4, 0, 8 | 16);
		assertEquals(0x0000FF, pixel(img, 2, 0));
		assertEquals(0xFF0000, pixel(img, 3, 0));
		// Unmasked on purpose: the untouched pixel must still be zero in alpha as well as colour.
		assertEquals(0, img.bitmap.getPixel(1, 0));
	}

	@Test
	public void drawRgbLeavesTransparentPixels() {
		ImageData img = ImageData.createImage(2, 1);
		Graphics g = img.getGraphics();
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 2, 1);
		// Offset 0, scan length 2; the second source pixel has alpha 0, so the green beneath
		// survives.
		g.drawRGB(new int[]{0xFF123456, 0x00FFFFFF}, 0, 2, 0, 0, 2, 1, true);
		assertEquals(0x123456, pixel(img, 0, 0));
		assertEquals(0x00FF00, pixel(img, 1, 0));
	}
}

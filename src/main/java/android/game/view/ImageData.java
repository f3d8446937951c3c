package android.game.view;

import android.game.activity.GameActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A J2ME-style image over an Android Bitmap.
 */
public class ImageData {
	public final Bitmap bitmap;

	private ImageData(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A mutable image, transparent black, to draw on with getGraphics. */
	public static ImageData createImage(int width, int height) {
		return new ImageData(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** An image from the assets: "/x/y.png" opens asset "x/y.png". */
	public static ImageData load(String path) throws IOException {
		try (InputStream in = GameActivity.instance.getAssets().open(path.startsWith("/") ? path.substring(1) : path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				throw new IOException("not an image: " + path);
			return new ImageData(bitmap);
		}
	}

	public Graphics getGraphics() {
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}

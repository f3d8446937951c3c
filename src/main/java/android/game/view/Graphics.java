package android.game.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME-style drawing on an Android Canvas: a current colour, font and clip, anchors
 * (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32) and the eight MIDP transforms.
 */
public class Graphics {
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private int color;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		setColor(0);
	}

	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setClip(int x, int y, int w, int h) {
		// back to the canvas's own state, without a clip, then a new one
		canvas.restoreToCount(1);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	/** Narrows the clip to its intersection with the rectangle. */
	public void clipRect(int x, int y, int w, int h) {
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}

	/** Angles in degrees, counter-clockwise from three o'clock, as in J2ME. */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, paint);
	}

	/** A filled rectangle in the given colour with alpha 0-255 (taken modulo 256). */
	public void fillRectAlpha(int x, int y, int w, int h, int alpha, int red, int green, int blue) {
		Paint p = new Paint();
		p.setColor(((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
		canvas.drawRect(x, y, x + w, y + h, p);
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
		int[] pixels = new int[w * h];
		for (int row = 0; row < h; row++)
			for (int col = 0; col < w; col++) {
				int c = rgb[offset + row * scanlength + col];
				pixels[row * w + col] = processAlpha ? c : c | 0xFF000000;
			}
		canvas.drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), x, y, paint);
	}

	public void drawImage(ImageData img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/** The image scaled by sx and sy, its top left corner at x, y. */
	public void drawScaled(ImageData img, int x, int y, float sx, float sy) {
		canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + img.getWidth() * sx, y + img.getHeight() * sy), paint);
	}

	/**
	 * MIDP transforms: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90,
	 * 6 rot270, 7 mirror+rot90. The anchor places the transformed region.
	 */
	public void drawRegion(ImageData src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		boolean swap = (transform & 4) != 0;
		int dw = swap ? h : w, dh = swap ? w : h;
		x = anchorX(x, dw, anchor);
		y = anchorY(y, dh, anchor);
		float[] m;
		switch (transform) {
			case 1: m = new float[]{1, 0, 0, 0, -1, h}; break;
			case 2: m = new float[]{-1, 0, w, 0, 1, 0}; break;
			case 3: m = new float[]{-1, 0, w, 0, -1, h}; break;
			case 4: m = new float[]{0, 1, 0, 1, 0, 0}; break;
			case 5: m = new float[]{0, -1, h, 1, 0, 0}; break;
			case 6: m = new float[]{0, 1, 0, -1, 0, w}; break;
			case 7: m = new float[]{0, -1, h, -1, 0, w}; break;
			default: m = new float[]{1, 0, 0, 0, 1, 0};
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[]{m[0], m[1], m[2] + x, m[3], m[4], m[5] + y, 0, 0, 1});
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(src.bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(0, 0, w, h), paint);
		canvas.restore();
	}

	public void drawString(String text, int x, int y, int anchor) {
		paint.setTextSize(font.pixelSize());
		int w = (int) paint.measureText(text);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int h = fm.descent - fm.ascent;
		int top = (anchor & 64) != 0 ? y + fm.ascent : anchorY(y, h, anchor);
		canvas.drawText(text, anchorX(x, w, anchor), top - fm.ascent, paint);
	}

	private static int anchorX(int x, int w, int anchor) {
		return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
	}
}

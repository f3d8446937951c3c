package android.game.view;

/**
 * A J2ME-style font: a face, a style and a size, turned into a text size for drawString.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	final int size;

	private Font(int size) {
		this.size = size;
	}

	/** Only the size shapes the text here; face and style are taken and not used. */
	public static Font getFont(int face, int style, int size) {
		return new Font(size);
	}

	/** The text size in pixels. */
	int pixelSize() {
		return size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 20 : 16;
	}
}

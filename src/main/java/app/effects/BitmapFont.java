/*
 * Renders text with a bitmap font read from a resource. loadFont gets the raw bytes through
 * readFontBytes, then parses a glyph size, a character set and one bit-packed bitmap per character
 * into static fields, and sets charWidth and lineHeight to the glyph size. drawString and
 * drawSubstring walk the text, draw each character with drawGlyph and step right by advanceOf. All
 * state is static, so only one font is active at a time, and a font must be loaded before any
 * drawing or measuring.
 */
package app.effects;

import android.game.view.Graphics;
import android.game.view.Font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class BitmapFont {

	public static int lineHeight;
	public static int charWidth;
	private static int glyphSize;
	private static String charset;
	private static byte[][] glyphBitmaps;
	public static final Font defaultFont = Font.getFont(
			64, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Tests one pixel bit, counting from the most significant bit: bit 0 masks 128 and bit 7 masks
	 * 1. The result is non-zero exactly when that bit is set in b; for bit 0 it is negative rather
	 * than positive.
	 */
	private static int pixelBit(byte b, int bit) {
		return (byte) ((byte) ( 128 >> bit) & b);
	}

	// Printable ASCII characters take half the width of other glyphs.
	public static int advanceOf(char c) {
		// For example, with charWidth 16, 'A' advances 8 while a space (32) or any non-ASCII
		// character advances 16.
		return c < 33 || c > 126 ? charWidth : charWidth / 2;
	}

	private static void drawGlyph(Graphics target, char c, int x, int y) {
		// Characters missing from the charset draw nothing, but callers still advance past them.
		int glyph = charset.indexOf(c);
		if (glyph != -1) {
			int[] pixels = new int[glyphSize
					* glyphSize];
			// Adds an opaque alpha byte (0xFF000000) to the current colour; unset pixels get a
			// value whose top byte is zero.
			int ink = -16777216
			+target.getColor();
			int byteIndex = 0;
			int pixelIndex = 0;
			for (int row = 0; row < glyphSize; row++) {
				for (int col = 0; col < glyphSize; col++) {
					// Pixels are packed eight per byte, most significant bit first, and rows run
					// on without byte padding, so the bit position comes from the running pixel
					// count rather than the column.
					int bit = pixelIndex % 8;
					if (pixelBit(glyphBitmaps[glyph][byteIndex], bit) != 0) {
						pixels[pixelIndex] = ink;
					} else {
						pixels[pixelIndex] = 16777215;
					}
					pixelIndex++;
					// Moves to the next byte after every eighth pixel.
					byteIndex = pixelIndex % 8 == 0 ? byteIndex + 1 : byteIndex;
				}
			}
			ScreenEffects.drawPixels(target, x, y, glyphSize, glyphSize,
					pixels);
		}
	}

	public static void drawString(Graphics target, String text, int x,
			int y, int align) {
		int index = 0;
		// Flag 1 centres on x, flag 8 right-aligns, and flags 2 and 32 raise the text by half or a
		// full line. For example, a text 40 wide drawn at x 100 with flag 1 starts at 80.
		if ((align & 1) != 0) {
			x -= stringWidth(text) / 2;
		}
		if ((align & 2) != 0) {
			y -= lineHeight / 2;
		}
		int startX = (align & 8) != 0 ? x - stringWidth(text) : x;
		if ((align & 32) != 0) {
			y -= lineHeight;
		}
		int offset = 0;
		for (; index < text.length(); index++) {
			char c = text.charAt(index);
			drawGlyph(target, c, startX + offset, y);
			offset += advanceOf(c);
		}
	}

	public static void drawSubstring(Graphics target, String text,
			int start, int length, int x, int y) {
		int offset = 0;
		// Draws length characters starting at start; start + length must not pass the end of the
		// text, or charAt throws.
		for (int i = start; i < start + length; i++) {
			char c = text.charAt(i);
			drawGlyph(target, c, x + offset, y);
			offset += advanceOf(c);
		}
	}

	public static void useFont(String fontName) {
		loadFont(fontName);
	}

	/**
	 * Expected layout: an int glyph size, a UTF character set, then glyphSize * glyphSize / 8
	 * bytes per character in charset order. If the resource cannot be read, the current font stays
	 * unchanged.
	 */
	public static void loadFont(String fontName) {
		byte[] data = readFontBytes(fontName);
		if (data != null) {
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(stream);
			try {
				glyphSize = input.readInt();
				charset = input.readUTF();
				glyphBitmaps = new byte[charset.length()][];
				for (int i = 0; i < charset.length(); i++) {
					glyphBitmaps[i] = new byte[glyphSize
							* glyphSize / 8];
					input.read(glyphBitmaps[i]);
				}
			} catch (Exception ex) {
			}
			// Runs even after a parse error, so the sizes always match whatever glyph size was
			// read.
			charWidth = lineHeight = glyphSize;
		}
	}

	/**
	 * Sums the advances of all characters; a null text measures 0.
	 */
	public static int stringWidth(String text) {
		int index = 0;
		if (text != null) {
			int width = 0;
			for (; index < text.length(); index++) {
				width += advanceOf(text.charAt(index));
			}
			return width;
		}
		return index;
	}

	/**
	 * Returns null after printing a message if the resource cannot be opened or read.
	 */
	private static byte[] readFontBytes(String filename) {
		byte[] data = null;
		try {
			InputStream stream = ResourceLoader.openStream(filename);
			int available = stream.available();
			// when the size is not reported, count the bytes and reopen
			if (stream != null && available == 0) {
				while (stream.read() != -1) {
					available++;
				}
				stream.close();
				stream = ResourceLoader.openStream(filename);
			}
			data = new byte[available];
			new DataInputStream(stream).readFully(data);
			stream.close();
		} catch (Exception ex) {
			System.out.println("\u8bfb\u53d6\u5b57\u4f53\u8d44\u6e90\u51fa\u9519:  " + filename);
		}

		return data;
	}
}

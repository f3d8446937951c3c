/*
 * Loads a layered tile map from a binary resource and draws the part seen through a 640 by 384
 * view. loadMap reads the header, per-layer tile words and per-cell attribute bytes; loadTilesets
 * then loads one tileset image per header id, and layer i draws from tileset i. drawMap either
 * draws tiles straight to the target each frame or, when directDraw is set before loading, keeps a
 * wrap-around offscreen buffer. In that buffer only newly exposed columns and rows are drawn, and
 * it is copied out in up to four pieces. All state is static, so one map is live at a time.
 */
package app.effects;

import android.game.view.Graphics;
import android.game.view.ImageData;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap {

	private static boolean renderLocked;
	private static boolean drawPaused;
	public static int bufferWidth;
	public static int bufferHeight;
	/**
	 * Scratch source offsets shared between the draw loops and rotateTile, which rewrites them in
	 * place.
	 */
	static int tileOffsetX;
	static int tileOffsetY;
	private static Graphics buffer;
	private static byte tilesetCount;
	private static byte[] tilesetIds;
	private static byte layerCount;
	private static byte tileWidth;
	private static byte tileHeight;
	private static short mapColumns;
	private static short mapRows;
	/**
	 * Each short holds the tile index in its low 13 bits and flip flags above them; -1 marks an
	 * empty cell.
	 */
	private static short[][] layerData;
	private static byte[] attributeData;
	private static ImageData[] tilesets;
	private static ImageData[] bgTilesets;
	/**
	 * Number of tiles across one row of each tileset image.
	 */
	private static int[] tilesetStride;
	private static ImageData offscreenImage;
	/**
	 * Tile range currently held in the offscreen buffer, used to find which columns and rows a
	 * scroll exposes.
	 */
	private static int visibleColStart;
	private static int visibleColEnd;
	private static int visibleRowStart;
	private static int visibleRowEnd;
	private static boolean loaded;
	public static boolean directDraw = false;
	public static boolean hidden = false;
	public static boolean firstFrame = true;

	/**
	 * Row-major index, or -1 outside the map. For example, with 20 columns, cell (3, 2) is 43.
	 */
	public static int cellIndex(int x, int y) {
		return x >= 0 && x < mapColumns && y >= 0 && y < mapRows ? mapColumns
				* y + x : -1;
	}

	// Mirrors the source offset inside the tileset for the flip flags and
	// returns the matching transform.
	private static int rotateTile(int flags, int imageWidth, int imageHeight) {
		// Flag 2 mirrors the X offset, flag 1 the Y offset, and both together give transform 3.
		// For example, with flag 2, image width 256, tile 16 and offset 32, the offset becomes 256
		// - 32 - 16 = 208.
		int result = 0;
		if (flags != 0) {
			if ((flags & 2) != 0) {
				if ((flags & 1) != 0) {
					result = 3;
					tileOffsetX = imageWidth - tileOffsetX - tileWidth;
					tileOffsetY = imageHeight - tileOffsetY - tileHeight;
				} else {
					result = 1;
					tileOffsetX = imageWidth - tileOffsetX - tileWidth;
				}
			} else if ((flags & 1) != 0) {
				result = 2;
				tileOffsetY = imageHeight - tileOffsetY - tileHeight;
			}
		}
		return result;
	}

	public static void initBuffers() {
		// The view size plus two tiles, masked down to a multiple of the tile size; + binds before
		// &, and the mask rounds correctly only for power-of-two tiles. With 16-pixel tiles, 32 +
		// 640 = 672 stays 672.
		bufferWidth = tileWidth * 2 +640& ~(tileWidth - 1);
		bufferHeight = tileHeight * 2 + 384 & ~ (tileHeight - 1);
		// The image is created once and reused by later maps.
		if (offscreenImage == null) {
			offscreenImage = ImageData.createImage(bufferWidth, bufferHeight);
			buffer = offscreenImage.getGraphics();
		}
	}

	// Draws the given tile range into the wrap-around offscreen buffer.
	private static void drawRegion(int startCol, int row, int endCol, int endRow) {
		// Buffer positions are tile positions modulo the buffer size, so any map cell always lands
		// in the same buffer slot.
		int py = tileHeight * row % bufferHeight;
		for (; row <= endRow; row++) {
			int px = tileWidth * startCol % bufferWidth;
			for (int col = startCol; col <= endCol; col++) {
				int cell = cellIndex(col, row);
				ScreenEffects.setClip(buffer, px, py,
						tileWidth, tileHeight);
				if (cell != -1) {
					for (byte layer = 0; layer < layerCount - 1; layer++) {
						if (layerData[layer][cell] == -1) {
							// An empty bottom layer is filled black so the slot's previous
							// contents do not show through.
							if (layer == 0) {
								ScreenEffects.fillRectOffset(buffer,
										px, py, tileWidth,
										tileHeight, -16777216);
							}
						} else {
							int stride = tilesetStride[layer];
							// upper bits hold the flip flags, the lower 13 bits the tile index
							int flipFlags = layerData[layer][cell] >> 13;
							int tileIndex = layerData[layer][cell] & 8191;
							int srcY = tileIndex / stride * tileHeight;
							tileOffsetX = tileIndex % stride
									* tileWidth;
							int srcX = tileOffsetX;
							tileOffsetY = srcY;
							int transform = rotateTile(flipFlags,
									tilesets[layer].getWidth(), tilesets[layer]
											.getHeight());
							ScreenEffects.drawSpriteAt(buffer,
									tilesets[layer], px, py,
									transform, tileOffsetX,
									tileOffsetY, srcX, srcY, tileWidth,
									tileHeight);
						}
					}
				}
				px = tileWidth + px;
				if (px >= bufferWidth) {
					px -= bufferWidth;
				}
			}
			py = tileHeight + py;
			if (py >= bufferHeight) {
				py -= bufferHeight;
			}
		}
	}

	public static void drawMap(int camX, int camY, Graphics target) {
		// The screen is cleared first, so cells outside the map stay blank.
		ScreenEffects.fillScreen(target, 0);
		if (loaded) {
			if (!directDraw) {
				drawTilesAt(target, camX, camY);
			} else if (!hidden) {
				int startCol = camX / tileWidth;
				// One extra column and row covers tiles cut off at the view edge. For example,
				// with 16-pixel tiles and camX 40, columns 2 to 42 are visible.
				int endCol = 640 / tileWidth + startCol + 1;
				int startRow = camY / tileHeight;
				int endRow = 384 / tileHeight + startRow + 1;
				if (firstFrame) {
					firstFrame = false;
					drawRegion(startCol, startRow, endCol, endRow);
					visibleColStart = startCol;
					visibleColEnd = endCol;
					visibleRowStart = startRow;
					visibleRowEnd = endRow;
				}
				// only the newly exposed columns and rows are redrawn
				if (visibleColStart != startCol) {
					int from;
					int to;
					if (visibleColStart < startCol) {
						from = visibleColEnd + 1;
						to = endCol;
					} else {
						to = visibleColStart - 1;
						from = startCol;
					}
					drawRegion(from, startRow, to, endRow);
					visibleColStart = startCol;
					visibleColEnd = endCol;
				}
				if (visibleRowStart != startRow) {
					int from;
					int to;
					if (visibleRowStart < startRow) {
						from = visibleRowEnd + 1;
						to = endRow;
					} else {
						to = visibleRowStart - 1;
						from = startRow;
					}
					drawRegion(startCol, from, endCol, to);
					visibleRowStart = startRow;
					visibleRowEnd = endRow;
				}
				// left and top are where the view starts in the buffer; right and bottom are where
				// its far edges fall after wrapping. When right is not greater than left, the view
				// crosses the buffer's right edge. For example, with width 672 and camX 500, right
				// is 468, so a 172-wide piece from 500 and a 468-wide piece from 0 are drawn side
				// by side.
				int left = camX % bufferWidth;
				int top = camY % bufferHeight;
				int right = (camX + 640) % bufferWidth;
				int bottom = (camY + 384) % bufferHeight;
				if (right > left) {
					if (bottom > top) {
						blitBuffer(target, left, top, 640,
								384, 0, 0);
					} else {
						blitBuffer(target, left, top, 640,
								384 - bottom, 0, 0);
						blitBuffer(target, left, 0, 640,
								bottom, 0, 384 - bottom);
					}
				} else if (bottom > top) {
					blitBuffer(target, left, top, 640
							- right, 384, 0, 0);
					blitBuffer(target, 0, top, right, 384,
							640 - right, 0);
				} else {
					blitBuffer(target, left, top, 640
							- right, 384 - bottom, 0, 0);
					blitBuffer(target, left, 0, 640
							- right, bottom, 0, 384 - bottom);
					blitBuffer(target, 0, top, right, 384
							- bottom, 640 - right, 0);
					blitBuffer(target, 0, 0, right, bottom,
							640 - right, 384 - bottom);
				}
			}
		}
	}

	/**
	 * Draws each visible tile straight onto the target, clipped to its cell. Empty cells are
	 * skipped, because drawMap has already cleared the screen.
	 */
	public static void drawTilesAt(Graphics target, int camX,
			int camY) {
		if (!hidden) {
			int startCol = camX / tileWidth;
			int endCol = 640 / tileWidth + startCol + 1;
			int startRow = camY / tileHeight;
			int endRow = 384 / tileHeight + startRow + 1;
			for (; startRow <= endRow; startRow++) {
				for (int col = startCol; col <= endCol; col++) {
					int cell = cellIndex(col, startRow);
					if (cell != -1) {
						int px = tileWidth * col - camX;
						int py = tileHeight * startRow - camY;
						for (byte layer = 0; layer < layerCount - 1; layer++) {
							if (layerData[layer][cell] != -1) {
								int stride = tilesetStride[layer];
								int flipFlags = layerData[layer][cell] >> 13;
								int tileIndex = layerData[layer][cell] & 8191;
								int srcY = tileIndex / stride * tileHeight;
								tileOffsetX = tileIndex % stride
										* tileWidth;
								int srcX = tileOffsetX;
								tileOffsetY = srcY;
								int transform = rotateTile(flipFlags,
										tilesets[layer].getWidth(), tilesets[layer]
												.getHeight());
								ScreenEffects.setClip(target,
										px, py, tileWidth, tileHeight);
								ScreenEffects.drawSpriteAt(target,
										tilesets[layer], px,
										py, transform, tileOffsetX,
										tileOffsetY, srcX, srcY,
										tileWidth, tileHeight);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clips the target to the destination rectangle and draws the whole buffer shifted so that
	 * buffer point (srcX, srcY) lands on (destX, destY).
	 */
	public static void blitBuffer(Graphics target, int srcX, int srcY,
			int width, int height, int destX, int destY) {
		ScreenEffects.setClip(target, destX, destY, width, height);
		ScreenEffects.drawSprite(target, offscreenImage, destX - srcX, destY - srcY);
	}

	/**
	 * Layout: a byte tileset count and that many id bytes, then layer count, tile width and tile
	 * height as bytes, and columns and rows as shorts. These are followed by columns * rows shorts
	 * for each of layer count minus one layers, then columns * rows attribute bytes.
	 */
	public static void loadMap(String path, String[] backgroundPaths) {
		try {
			InputStream stream = ResourceLoader.openStream(path);
			// A missing resource leaves the map unloaded and skips loading tilesets.
			if (stream == null) {
				loaded = false;
				return;
			}
			DataInputStream data = new DataInputStream(stream);
			TileMap.tilesetCount = data.readByte();
			tilesetIds = new byte[TileMap.tilesetCount];
			for (int i = 0; i < tilesetIds.length; i++) {
				tilesetIds[i] = data.readByte();
			}
			layerCount = data.readByte();
			tileWidth = data.readByte();
			tileHeight = data.readByte();
			mapColumns = data.readShort();
			mapRows = data.readShort();
			layerData = new short[layerCount - 1][mapColumns * mapRows];
			for (int layer = 0; layer < layerData.length; layer++) {
				for (int i = 0; i < layerData[layer].length; i++) {
					layerData[layer][i] = data.readShort();
				}
			}
			attributeData = new byte[mapColumns * mapRows];
			for (int i = 0; i < attributeData.length; i++) {
				attributeData[i] = data.readByte();
			}
			data.close();
			stream.close();
		} catch (Exception ex) {
			// Tilesets are still loaded after a read error.
			System.out.println("Map_err");
		}
		loadTilesets(backgroundPaths);
	}

	private static void loadTilesets(String[] backgroundPaths) {
		// Only the first two background paths are read, so the array needs at least two entries.
		if (backgroundPaths != null) {
			bgTilesets = new ImageData[2];
			for (int i = 0; i < bgTilesets.length; i++) {
				bgTilesets[i] = ResourceLoader.loadImage(backgroundPaths[i]);
			}
			renderLocked = true;
		}
		// directDraw must already be set here for the offscreen buffer to exist, and firstFrame
		// makes the next drawMap fill the whole view.
		if (directDraw) {
			initBuffers();
			firstFrame = true;
		}
		tilesets = new ImageData[TileMap.tilesetCount];
		tilesetStride = new int[TileMap.tilesetCount];
		for (int i = 0; i < TileMap.tilesetCount; i++) {
			if (tilesets[i] == null) {
				// Tileset images come from "/map/<id>.png", using each id from the header.
				tilesets[i] = ResourceLoader.loadImage("/map/"
						+tilesetIds[i] + ".png");
			}
			tilesetStride[i] = tilesets[i].getWidth() / tileWidth;
		}
		hidden = false;
		loaded = true;
	}

	public static void release() {
		// hidden makes drawMap and drawTilesAt skip tiles, so the dropped images are not used; the
		// next load clears it.
		hidden = true;
		if (tilesets != null) {
			for (int i = 0; i < tilesets.length; i++) {
				tilesets[i] = null;
			}
			tilesets = null;
		}
		bgTilesets = null;
	}

	/**
	 * Tests bit 6 (value 64) of the cell's attribute byte; cells outside the map return false. For
	 * example, 69 >> 5 is 2, so 69 tests true.
	 */
	public static boolean hasAttribute(int x, int y) {
		return cellIndex(x, y) >= 0
				&& (attributeData[cellIndex(x, y)] >> 5 & 2) != 0;
	}

	public static byte getAttribute(int x, int y) {
		// Outside the map gives 0, a negative byte gives -1, and otherwise the low 5 bits are
		// returned. For example, 69 gives 5.
		return x >= 0 && x < mapColumns && y >= 0 && y < mapRows ? attributeData[cellIndex(
				x, y)] < 0 ? (byte) -1
				: (byte) (attributeData[cellIndex(x, y)] & 31)
				: (byte) 0;
	}

	public static int getTileWidth() {
		return tileWidth;
	}

	public static int getTileHeight() {
		return tileHeight;
	}

	public static int getPixelWidth() {
		return mapColumns * tileWidth;
	}

	public static int getPixelHeight() {
		return mapRows * tileHeight;
	}

	public static void lockRender() {
		renderLocked = true;
	}

	public static void unlockRender() {
		renderLocked = false;
	}

	public static void pauseDrawing() {
		drawPaused = true;
	}

	public static void resumeDrawing() {
		drawPaused = false;
	}
}

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Makes src/main/assets/data/font.bin, the bitmap font the game draws all text with, from a font
 * the machine has (Debian's fonts-wqy-zenhei), for every character that the code and the assets
 * show. Run again when texts change:
 *   java tools/MakeFont.java /usr/share/fonts/truetype/wqy/wqy-zenhei.ttc
 * Format (BitmapFont.loadFont): int glyph size, UTF charset, then size*size/8 bytes a glyph,
 * row-major, most significant bit first.
 */
public class MakeFont {
	static final int SIZE = 16;

	public static void main(String[] args) throws Exception {
		TreeSet<Character> chars = new TreeSet<>();
		for (char c = 33; c < 127; c++)
			chars.add(c);
		Pattern escape = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
		for (String root : new String[]{"src/main/java", "src/main/assets"})
			try (Stream<Path> files = Files.walk(Path.of(root))) {
				for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					if (f.toString().endsWith(".png") || f.toString().endsWith("font.bin"))
						continue;
					String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
					Matcher m = escape.matcher(text);
					while (m.find())
						text += (char) Integer.parseInt(m.group(1), 16);
					for (char c : text.toCharArray())
						if (c >= 0x2E80 && c < 0xFFF0 && c != 0xFFFD)
							chars.add(c);
				}
			}
		Font font = Font.createFonts(new File(args[0]))[0].deriveFont(Font.PLAIN, SIZE - 1f);
		StringBuilder charset = new StringBuilder();
		chars.forEach(charset::append);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/assets/data/font.bin"))) {
			out.writeInt(SIZE);
			out.writeUTF(charset.toString());
			for (char c : chars) {
				BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D g = img.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				g.setFont(font);
				g.drawString(String.valueOf(c), 0, SIZE - 3);
				byte[] bits = new byte[SIZE * SIZE / 8];
				for (int i = 0; i < SIZE * SIZE; i++)
					if ((img.getRaster().getSample(i % SIZE, i / SIZE, 0)) > 127)
						bits[i / 8] |= 128 >> (i % 8);
				out.write(bits);
			}
		}
		System.out.println(chars.size() + " glyphs");
	}
}

/*
 * Lays out and draws text in a bitmap font: it wraps strings to a pixel width, groups the wrapped
 * lines into pages, and reveals a page one character per call, like a typewriter. Inline codes of
 * "0x" plus six hex digits change the drawing colour, and '^' restores the default colour.
 * wrapText keeps the active code in the shared static currentColor and re-inserts it at the start
 * of each wrapped line. drawPage calls loadText when pages is null and then moves the
 * charIndex/lineIndex cursor on; advance, nextPage and showAllLines step through the pages, and
 * setSkipTyping clears them so the next drawPage reloads. All state is static, so only one paged
 * text and one cached block of lines (drawLines/clearLines) exist at a time.
 */
package app.effects;

import android.game.view.Graphics;

import java.util.Vector;

public final class TextPager {
   public static byte textState;
   /**
    * Typing cursor: lines of the current page before lineIndex are drawn whole, and the line at
    * lineIndex is drawn up to charIndex characters.
    */
   private static byte lineIndex;
   private static int charIndex;
   private static boolean skipTyping;
   private static String[] lines;
   private static String[][] pages;
   private static byte pageIndex;
   // colour code ("0x" + six hex digits) carried over to the next wrapped line
   static String currentColor = null;
   static boolean textActive = false;

   /**
    * Returns null when start is absent, end is absent after it, or nothing lies between them; for
    * example "a[bc]d" with "[" and "]" gives "bc", but "a[]d" gives null.
    */
   public static String extractBetween(String text, String start, String end) {
      int begin;
      String result = null;
      if((begin = text.indexOf(start)) != -1) {
         int finish = text.indexOf(end, begin += start.length());
         if(finish > begin) {
            result = text.substring(begin, finish);
         }
      }

      return result;
   }

   public static void clearLines() {
      lines = null;
   }

   /**
    * Limit counts raw characters, colour codes included, while the x offset grows only for glyphs
    * actually drawn. A colour set here stays on g after the call.
    */
   public static void drawColoredText(Graphics g, String text, int x, int y, int defaultColor, int limit) {
      int offset = 0;
      int length = text.length();
      if(limit < 0 || limit >= length) {
         limit = length;
      }

      for(int index = 0; index < limit; ++index) {
         if(index < limit - 2 && text.substring(index, index + 2).equals("0x")) {
            // "0x" followed by six hex digits switches the drawing colour
            String hex = text.substring(index + 2, index + 2 + 6);
            int color = Integer.parseInt(hex, 16);
            g.setColor(color);
            // The loop's own increment adds the last step, so the index lands just past the
            // eight-character code.
            index += 2 + 6 - 1;
         } else if(text.charAt(index) == '^') {
            g.setColor(defaultColor);
         } else {
            char ch = text.charAt(index);
            ScreenEffects.drawSubstring(g, text, g.getColor(), x + offset, y, index, 1);
            offset += BitmapFont.advanceOf(ch);
         }
      }

   }

   public static void drawOutlined(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
      // An x of -1 centres the text in a span 640 pixels wide.
      if(x == -1) {
         int width = BitmapFont.stringWidth(text);
         x = (640 - width) / 2;
      }

      ScreenEffects.setViewport(g);
      // A negative outline colour skips the four one-pixel offset copies drawn behind the text.
      if(outlineColor >= 0) {
         ScreenEffects.drawText(g, text, outlineColor, x + 1, y, anchor);
         ScreenEffects.drawText(g, text, outlineColor, x - 1, y, anchor);
         ScreenEffects.drawText(g, text, outlineColor, x, y + 1, anchor);
         ScreenEffects.drawText(g, text, outlineColor, x, y - 1, anchor);
      }

      ScreenEffects.drawText(g, text, color, x, y, anchor);
   }

   public static void drawLines(Graphics g, String text, int color, int x, int y, int width, boolean centered) {
      // The wrapped lines are cached, so clearLines must be called before drawing different text
      // or width.
      if(lines == null) {
         loadLines(text, width);
      }

      byte count = (byte)lines.length;

      for(int index = 0; index < lines.length; ++index) {
         if(index < count) {
            int lineX = x;
            // Centring splits the leftover width in half; for example, width 200 and a 120-pixel
            // line give lineX = x + 40.
            if(centered) {
               int space = width;
               String line = lines[index];
               space -= BitmapFont.stringWidth(line);
               lineX += space >> 1;
            }

            ScreenEffects.drawText(g, lines[index], color, lineX, y + BitmapFont.lineHeight * index, 20);
         }
      }

   }

   /**
    * Either label may be null to skip it; both sit one line height above y 384, the left one at x
    * 3 and the right one ending 2 pixels short of 640.
    */
   public static void drawLabels(Graphics g, String left, String right) {
      int labelY;
      if(left != null) {
         labelY = 384 - BitmapFont.lineHeight;
         drawOutlined(g, left, 3, labelY, 15597476, 6362880, 20);
      }

      if(right != null) {
         int width = BitmapFont.stringWidth(right);
         int labelX = 640 - width;
         labelY = 384 - BitmapFont.lineHeight;
         drawOutlined(g, right, labelX - 2, labelY, 15597476, 6362880, 20);
      }

   }

   public static void loadText(String text, int width, int height) {
      currentColor = null;
      int linesPerPage;
      // A height of -1 means no height limit: pages break only at page-break markers.
      if(height == -1) {
         // count all wrapped lines so that the whole text fits on one page
         String[] wrapped = wrapText(text, width);
         // Counting every line across these pages gives the total number of non-marker lines,
         // which then becomes the page size.
         String[][] measured = paginate(wrapped, 80 / BitmapFont.lineHeight);
         linesPerPage = 0;

         for(int page = 0; page < measured.length; ++page) {
            int line = 0;

            while(line < measured[page].length) {
               ++line;
               ++linesPerPage;
            }
         }

         // wrapText changes currentColor as it runs, so it is reset to make the second pass start
         // uncoloured like the first.
         currentColor = null;
         String[] rewrapped = wrapText(text, width);
         pages = paginate(rewrapped, linesPerPage);
      } else {
         linesPerPage = height / BitmapFont.lineHeight;
         String[] wrapped = wrapText(text, width);
         pages = paginate(wrapped, linesPerPage);
      }

      pageIndex = 0;
      lineIndex = 0;
      charIndex = 0;
      // A skip request made before loading shows the whole first page at once; the flag is then
      // cleared, so it applies to one load only.
      if(skipTyping) {
         showAllLines();
      }

      skipTyping = false;
      textState = 0;
   }

   public static void setSkipTyping(boolean skip) {
      // Clearing pages forces the next drawPage to rewrap and repaginate its text.
      pages = null;
      skipTyping = skip;
   }

   public static int[] drawPage(Graphics g, String text, int color, int x, int y, int width, int height, boolean flag, int value) {
      if(pages == null) {
         loadText(text, width, height);
      }

      // The cursor is read before it moves, so a character first shows on the call after the one
      // that passes it.
      int revealed = charIndex / 1;
      // Returns the drawn area: the given width, and the current page's line count times the line
      // height.
      int[] size = new int[]{width, BitmapFont.lineHeight * pages[pageIndex].length};
      ScreenEffects.setViewport(g);
      g.setFont(BitmapFont.defaultFont);
      g.setColor(color);

      for(int line = 0; line < pages[pageIndex].length; ++line) {
         if(line < lineIndex) {
            drawColoredText(g, pages[pageIndex][line], x, y + BitmapFont.lineHeight * line, color, -1);
         }
      }

      if(lineIndex < pages[pageIndex].length) {
         String current = pages[pageIndex][lineIndex];
         if(revealed > 0) {
            drawColoredText(g, current, x, y + BitmapFont.lineHeight * lineIndex, color, revealed);
         }

         // move the typing cursor on, stepping over colour codes at once
         if(revealed < current.length()) {
            char next = current.charAt(revealed);
            // A colour code jumps 9 positions, the eight-character code plus the next character,
            // and '^' jumps 2; a lone '0' counts as one character.
            if(next == '0') {
               if(revealed + 1 <= current.length() - 1) {
                  if(current.charAt(revealed + 1) == 'x') {
                     charIndex += 9;
                  } else {
                     ++charIndex;
                  }
               } else {
                  ++charIndex;
               }
            } else if(next == '^') {
               charIndex += 2;
            } else if(next == '\n') {
               charIndex = 0;
               ++lineIndex;
            } else {
               ++charIndex;
            }
         } else {
            charIndex = 0;
            ++lineIndex;
         }
      }

      return size;
   }

   public static final String[] wrapText(String text, int maxWidth) {
      String[] result = null;
      if(text != null) {
         // Raising the width to that glyph's advance lets a line hold at least one glyph of that
         // width.
         if(maxWidth < BitmapFont.advanceOf('\u54c8')) {
            maxWidth = BitmapFont.advanceOf('\u54c8');
         }

         Vector wrapped = new Vector();
         int lineWidth = 0;
         int index = 0;

         while(text.length() > index) {
            int step = 0;
            char ch = text.charAt(index);
            switch(ch) {
            // Backspace and carriage return are deleted, and a tab becomes a fixed two-character
            // string; each case rescans the same index without moving on.
            case 8:
               StringBuffer backspace = new StringBuffer(text);
               backspace.deleteCharAt(index);
               text = backspace.toString();
               continue;
            case 9:
               StringBuffer tab = new StringBuffer(text);
               tab.deleteCharAt(index);
               tab.insert(index, "\u3000\u3000");
               text = tab.toString();
               continue;
            // A form feed becomes a separate page-break marker entry, which paginate treats as an
            // end of page and not as a line.
            case 12:
               StringBuffer formFeed = new StringBuffer(text);
               formFeed.deleteCharAt(index);
               text = formFeed.toString();
               wrapped.addElement("\u4e0b\u4e00\u9875");
               continue;
            case 13:
               StringBuffer carriageReturn = new StringBuffer(text);
               carriageReturn.deleteCharAt(index);
               text = carriageReturn.toString();
               continue;
            // Newline and '|' both end a line with the character dropped; the active colour code
            // is put back at the start of the remaining text so the next line keeps its colour.
            case 10:
            case 124:
               wrapped.addElement(text.substring(0, index));
               text = text.substring(index + 1);
               index = 0;
               lineWidth = 0;
               if(currentColor != null) {
                  StringBuffer buffer = new StringBuffer(text);
                  buffer.insert(0, currentColor);
                  text = buffer.toString();
               }
               continue;
            }

            // Overflow breaks before the current character, which then starts the next line after
            // any re-inserted colour code.
            if(lineWidth + BitmapFont.advanceOf(ch) > maxWidth) {
               wrapped.addElement(text.substring(0, index));
               text = text.substring(index);
               index = 0;
               lineWidth = 0;
               if(currentColor != null) {
                  StringBuffer buffer = new StringBuffer(text);
                  buffer.insert(0, currentColor);
                  text = buffer.toString();
               }
            } else if(ch == '^') {
               currentColor = null;
               step = 1;
            } else if(ch == 48) {
               if(index + 1 <= text.length() - 1) {
                  if(text.charAt(index + 1) == 120) {
                     currentColor = "0x" + text.charAt(index + 2) + text.charAt(index + 3) + text.charAt(index + 4) + text.charAt(index + 5) + text.charAt(index + 6) + text.charAt(index + 7);
                     step = 2 + 6;
                  } else {
                     lineWidth += BitmapFont.advanceOf(ch);
                     step = 1;
                  }
               } else {
                  lineWidth += BitmapFont.advanceOf(ch);
                  step = 1;
               }
            } else {
               lineWidth += BitmapFont.advanceOf(ch);
               step = 1;
            }

            index += step;
         }

         // The rest of the text always becomes the last entry, so a non-null input gives at least
         // one line.
         wrapped.addElement(text);
         result = new String[wrapped.size()];
         wrapped.copyInto(result);
      }

      return result;
   }

   /**
    * Adjacent separators give empty parts, and a trailing separator gives an empty last part; for
    * example "a,,b" with "," gives "a", "", "b", and "a," gives "a", "".
    */
   public static final String[] split(String text, String separator) {
      int index = 0;
      Vector parts = new Vector();
      int length = text.length();
      int start = 0;

      while(index <= length) {
         if(separator.length() + index > length) {
            parts.addElement(text.substring(start));
            break;
         }

         if(text.substring(index, separator.length() + index).equals(separator)) {
            parts.addElement(text.substring(start, index));
            index += separator.length();
            start = index;
         } else {
            ++index;
         }
      }

      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /**
    * The first pass counts pages so the array can be sized, and the second pass fills it using the
    * same rules. Five lines with linesPerPage 2 give pages of 2, 2 and 1 lines.
    */
   public static final String[][] paginate(String[] source, int linesPerPage) {
      int pageCount = 0;
      int count = 0;

      for(int index = 0; index < source.length; ++index) {
         if(source[index].equals("\u4e0b\u4e00\u9875")) {
            // A marker closes a partly filled page, while a marker right after a full page or
            // another marker adds nothing.
            if(count != 0) {
               ++pageCount;
               count = 0;
            }
         } else {
            ++count;
            if(count % linesPerPage == 0 || index == source.length - 1) {
               ++pageCount;
               count = 0;
            }
         }
      }

      int size;
      // With no pages counted, the array still has one entry, which no line fills.
      if(pageCount == 0) {
         size = 1;
      } else {
         size = pageCount;
      }

      Vector page = new Vector();
      int current = 0;
      String[][] result = new String[size][];
      count = 0;

      for(int index = 0; index < source.length; ++index) {
         if(source[index].equals("\u4e0b\u4e00\u9875")) {
            if(count != 0) {
               result[current] = new String[page.size()];
               page.copyInto(result[current]);
               page.removeAllElements();
               ++current;
               count = 0;
            }
         } else {
            ++count;
            page.addElement(source[index]);
            if(count % linesPerPage == 0 || index == source.length - 1) {
               result[current] = new String[page.size()];
               page.copyInto(result[current]);
               page.removeAllElements();
               ++current;
               count = 0;
            }
         }
      }

      return result;
   }

   public static void showAllLines() {
      // Setting the cursor past the last line makes drawPage show every line in full and makes
      // isPageRevealed true.
      lineIndex = (byte)pages[pageIndex].length;
   }

   public static void drawTextWithShadow(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
      ScreenEffects.setViewport(g);
      if(outlineColor >= 0) {
         ScreenEffects.drawText(g, text, outlineColor, x + 1, y, anchor);
         ScreenEffects.drawText(g, text, outlineColor, x - 1, y, anchor);
         ScreenEffects.drawText(g, text, outlineColor, x, y + 1, anchor);
         ScreenEffects.drawText(g, text, outlineColor, x, y - 1, anchor);
      }

      ScreenEffects.drawText(g, text, color, x, y, anchor);
   }

   public static void drawWrappedText(Graphics g, String text, int color, int x, int y, int width, int height) {
      // Lines are spaced one pixel more than the line height, and a line is drawn only while (line
      // + 1) times that spacing is below height.
      ScreenEffects.setClip(g, x, y, width, height);
      g.setColor(color);
      String[] wrapped = wrapText(text, width);

      for(int line = 0; line < wrapped.length; ++line) {
         if((BitmapFont.lineHeight + 1) * (line + 1) < height) {
            ScreenEffects.drawTextAt(g, wrapped[line], 15597476, x, y + (BitmapFont.lineHeight + 1) * line, 20);
         }
      }

   }

   public static void loadLines(String text, int width) {
      lines = wrapText(text, width);
   }

   public static boolean isPageRevealed() {
      return lineIndex >= pages[pageIndex].length;
   }

   /**
    * Returns false and changes nothing when already on the last page.
    */
   public static boolean nextPage() {
      boolean moved = false;
      if(pageIndex < pages.length - 1) {
         ++pageIndex;
         charIndex = 0;
         lineIndex = 0;
         moved = true;
      }

      return moved;
   }

   /**
    * The first call on a page that is still typing reveals the rest of it. The next call moves to
    * the following page, or on the last page clears pages and returns true.
    */
   public static boolean advance() {
      boolean finished = false;
      if(isPageRevealed()) {
         if(!nextPage()) {
            setSkipTyping(false);
            finished = true;
         }
      } else {
         showAllLines();
      }

      return finished;
   }
}

package bowling;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import privetia.projectcontrol.ScreenSize;
import privetia.stringtable.StringTable;
import se.BitmapFontText;
import se.GlyphSheet;

/**
 * Text screen that word-wraps a range of string-table entries into pages
 * and lets the user page through them with a scrollbar.
 */
public final class HelpScreen extends BaseScreen {

    /** When set, closing the screen returns to {@link #returnScreen}. */
    private boolean returnOnClose;

    /** Screen to return to on close. */
    private BaseScreen returnScreen;

    /** Optional heading. */
    private String title;

    /** Currently displayed page (0-based). */
    private int pageIndex;

    /** Last valid page index. */
    private int lastPage;

    /** Font glyph height. */
    private int lineHeight;

    /** Vertical advance per line ({@link #lineHeight} + 2 px gap). */
    private int rowHeight;

    /** Rows that fit on the screen. */
    private int linesPerPage;

    /** Wrapped text lines. */
    private String[] lines;

    /** Font of the text. */
    protected static final GlyphSheet font = BitmapFontText.FONT;

    /** Left inset of the text. */
    private static final int margin = ScreenSize.width / 34;

    /**
     * @param parent screen to return to
     * @param screenId screen id
     * @param strTabStart first string id to wrap
     * @param strTabEnd last string id to wrap
     * @param returnOnClose initial {@link #returnOnClose} value
     * @param titleTextIdx heading string ({@code -1} = no title)
     */
    public HelpScreen(BaseScreen parent, int screenId, int strTabStart, int strTabEnd,
                      boolean returnOnClose, int titleTextIdx) {
        super(screenId, false);
        this.pageIndex = 0;
        this.lines = null;

        this.lastPage = 0;
        this.lineHeight = font.cellHeight;
        this.rowHeight = lineHeight + 2;
        // For example, cellHeight 10 gives rowHeight 12, and a 320 px screen then holds 26 rows.
        this.linesPerPage = ScreenSize.height / rowHeight;
        this.returnOnClose = returnOnClose;
        this.returnScreen = parent;

        if (titleTextIdx > -1) {
            this.title = StringTable.get(titleTextIdx);
        }

        loadText(strTabStart, strTabEnd);
    }

    /**
     * Keys 0x2 / 0x40 page back / forward. Key 0xC000 closes the screen,
     * returning to {@link #returnScreen} when {@link #returnOnClose} is set.
     */
    public final boolean onKey(int code) {
        // Bits are tested in this order, so a code with both 2 and 0x40 only pages back.
        if ((code & 2) != 0) {
            prevPage();
        } else if ((code & 0x40) != 0) {
            nextPage();
        } else if ((code & 0xc000) != 0) {
            if (returnOnClose) {
                tBowlingMidlet.game.pushScreen(5, returnScreen);
            }
            // true tells BaseScreen.handleKey to close this popup.
            return true;
        }
        return false;
    }

    /** Clears the screen, draws the title if any, then the current page. */
    public final void draw(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        if (title != null) {
            g.setColor(0xFFCC00);
            BitmapFontText.drawString(g, font, title, ScreenSize.width / 2, 1, Graphics.HCENTER | Graphics.TOP);
        }
        drawPage(g, pageIndex);
    }

    /**
     * Renders one page: a page counter and a scrollbar when there is more
     * than one page, otherwise the lines centered vertically; then the footer.
     */
    private void drawPage(Graphics g, int page) {
        int lineY;
        int slot;

        if (title != null) {
            lineY = 1;
        } else {
            lineY = 0;
        }

        // Text rows per page: one row is reserved, one more for a title, and one more for the page
        // counter below. This must equal usable in wrapText, since both use linesPerPage-3 with a
        // title and linesPerPage-2 without. Example: 26 rows with a title gives 23.
        slot = linesPerPage - 1;
        if (title != null) {
            slot--;
        }

        // A page past lastPage draws nothing, not even the footer.
        if (page > lastPage) {
            return;
        }

        if (lastPage != 0) {
            g.setColor(0xFFCC00);
            int indicatorY = 1;
            if (title != null) {
                indicatorY = 1 + rowHeight;
            }
            BitmapFontText.drawString(g, font,
                (pageIndex + 1) + "/" + (lastPage + 1),
                2, indicatorY, 0);
            if (title != null) {
                lineY = 2;
            } else {
                lineY = 1;
            }
            slot--;
        }

        g.setColor(0xFFFFFF);

        int end;
        int begin = page * slot;
        // The last page may hold fewer lines; end is clamped to the final line.
        if ((end = begin + slot - 1) >= lines.length) {
            end = lines.length - 1;
        }
        int n = end - begin;

        int center = 0;
        if (lastPage == 0) {
            // A single page is centered vertically. Example: 5 lines, rowHeight 12 and height 320
            // give used 65 and center 127.
            int used = (end - begin + 1) * (rowHeight + 1);
            int free = ScreenSize.height - used;
            center = free / 2;
        } else {
            g.setColor(0xCCCCCC);
            int barX = ScreenSize.width - 10;
            int barH = ScreenSize.height - 25;
            g.drawRect(barX, 3, 8, barH);
            barX += 2;
            int innerTopY = 5;
            int innerH = barH - 4;

            // Top arrow.
            g.fillTriangle(barX + 2, innerTopY, barX - 1, innerTopY + 3, barX + 4, innerTopY + 3);
            // Bottom arrow.
            int arwBot = innerTopY + innerH;
            g.fillTriangle(barX + 2, arwBot, barX, arwBot - 2, barX + 4, arwBot - 2);

            int y = innerTopY + 3;
            int h = innerH - 8;
            h++;
            int totalProgress = lines.length;
            int pageOffset = begin;
            int pageBar = end - begin + 1;
            int btop = y + 1;
            // The thumb is proportional to position in the text. Example: height 320 gives h 284;
            // with 46 lines, page 1 begins at 23, so fillY is 9+142=151 and fillH is 142.
            int fillY = btop + h * pageOffset / totalProgress;
            int fillH = h * pageBar / totalProgress;
            g.fillRect(barX, fillY, 5, fillH);

            g.setColor(0xFFFFFF);
        }

        // Inclusive bound, so n+1 lines are drawn.
        for (int i = 0; i <= n; i++) {
            BitmapFontText.drawString(g, font, lines[begin + i],
                margin, center + (lineY + i) * rowHeight + 1, 0);
        }

        tBowlingMidlet.drawFooter(g, 165, 0);
    }

    /**
     * Wraps the text into {@link #lines} and computes {@link #lastPage}.
     *
     * @param text the text to wrap
     * @param footer appends string 185 (split after '@' when too wide) and
     *               the MIDlet version
     * @param narrow wraps 10 px narrower; used for a second pass when the
     *               text does not fit on one screen
     */
    private void wrapText(String text, boolean footer, boolean narrow) {
        int maxWidth = ScreenSize.width - margin;
        if (narrow) {
            maxWidth -= 10;
        }

        int wordIdx = 0;
        Vector acculines = new Vector();

        int remaining;
        wrapLoop:
        while ((remaining = text.length() - wordIdx) > 0) {
            int wpos = 0;
            int spaceEnd = 0;
            String line = null;

            for (int i = 0; i < remaining && line == null; i++) {
                char ch = text.charAt(wordIdx + i);
                if (ch == ' ' || ch == '\n' || i == remaining - 1) {
                    wpos++;
                    // Width is estimated as cellWidth times the character count, not measured with
                    // stringWidth.
                    int widthOfPrefix = font.cellWidth * i;

                    // While the prefix still fits and the line is not forced to end, only the last
                    // break position is remembered.
                    if (ch != '\n' && widthOfPrefix < maxWidth && i < remaining - 1) {
                        spaceEnd = i;
                    } else {
                        String chunk;
                        // wpos<=1 means the first break candidate is already too wide. That word
                        // is taken whole, so the scan always advances.
                        if (widthOfPrefix < maxWidth || wpos <= 1) {
                            chunk = text.substring(wordIdx, wordIdx + i + 1);
                            wordIdx += i + 1;
                        } else {
                            chunk = text.substring(wordIdx, wordIdx + spaceEnd);
                            // The +1 skips the break character at spaceEnd.
                            wordIdx += spaceEnd + 1;
                        }

                        line = chunk.trim();
                        // A blank chunk, such as repeated spaces or newlines, adds no line;
                        // scanning restarts past it.
                        if (line.length() <= 0) continue wrapLoop;

                        // Drop trailing '-' while the line is too wide.
                        while (line.length() > 0
                                && font.stringWidth(line) > maxWidth
                                && line.endsWith("-")) {
                            line = line.substring(0, line.length() - 1);
                        }
                        acculines.addElement(line);
                    }
                }
            }
        }

        int footerRows = 2;
        if (footer) {
            String addr = StringTable.get(185);
            if (font.stringWidth(addr) > maxWidth) {
                // The split keeps '@' on the first line. With no '@', the address stays one
                // too-wide line.
                int atPos = addr.indexOf('@');
                if (atPos >= 0) {
                    String head = addr.substring(0, atPos + 1);
                    acculines.addElement(head);
                    addr = addr.substring(atPos + 1);
                    footerRows++;
                }
            }
            acculines.addElement(addr);
        }

        // Re-wrap narrower if the text does not fit on one screen.
        int n = acculines.size();
        // rows of a single page: the title takes one
        int onePage = linesPerPage - (title != null ? 2 : 1);
        if (!narrow && n > onePage) {
            // This recursion happens at most once, because the narrow pass skips this branch.
            wrapText(text, footer, true);
            return;
        }

        lines = new String[n];
        for (int i = 0; i < n; i++) {
            lines[i] = (String) acculines.elementAt(i);
        }

        if (footer) {
            String version = tBowlingMidlet.instance.getAppProperty("MIDlet-Version");
            // n - footerRows always indexes the last text line before the one or two address rows,
            // so the version joins that text line.
            lines[n - footerRows] = lines[n - footerRows].trim()
                    + " "
                    + version;
        }

        // Multi-page text reserves a row for the page counter and one for the title.
        if (n <= onePage) {
            lastPage = 0;
        } else {
            int usable;
            if (title != null) {
                usable = linesPerPage - 3;
            } else {
                usable = linesPerPage - 2;
            }
            // Example: 26 rows with a title gives onePage 24 and usable 23, so 30 lines give
            // lastPage 1.
            lastPage = (n - 1) / usable;
        }
    }

    /**
     * Joins strings {@code [first, last]} with spaces (trimming those
     * without a newline), resets {@link #pageIndex} and wraps the result.
     * A range starting at 158 gets the footer.
     */
    private void loadText(int first, int last) {
        pageIndex = 0;

        StringBuffer sb = new StringBuffer();
        for (int i = first; i <= last; i++) {
            String s = StringTable.get(i);
            // Entries containing a newline are kept untrimmed so their breaks survive. Every entry
            // is followed by a space.
            sb.append(s.indexOf('\n') == -1 ? s.trim() : s);
            sb.append(' ');
        }

        wrapText(sb.toString(), first == 158, false);
    }

    /** Advance one page; stops at {@link #lastPage}. */
    private void nextPage() {
        pageIndex++;
        if (pageIndex > lastPage) {
            pageIndex = lastPage;
        }
    }

    /** Back one page; clamps at 0. */
    private void prevPage() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }

    /** Returns strings {@code [first, last]} of the string table. */
    public static final String[] stringRange(int first, int last) {
        // Needs last >= first - 1; last == first - 1 gives an empty array, and anything lower
        // throws NegativeArraySizeException.
        String[] out = new String[last - first + 1];
        for (int i = first; i <= last; i++) {
            out[i - first] = StringTable.get(i);
        }
        return out;
    }

    /**
     * Draws the lines one below the other, starting a new row at each
     * newline, and stops once {@code y} reaches {@code maxY}.
     *
     * <p>With {@code g == null} nothing is drawn; only the height is
     * computed.</p>
     *
     * @param g null for height-only pass
     * @param lines strings to draw (may contain \n)
     * @param font glyph set to draw in
     * @param x x position
     * @param y initial y
     * @param spacing extra pixels between rows
     * @param maxY exclusive limit (negative = no limit)
     * @param align anchor flags
     * @return y after the last row
     */
    public static final int drawLines(Graphics g, String[] lines, GlyphSheet font,
                                      int x, int y, int spacing, int maxY, int align) {
        // A negative maxY means effectively no limit.
        int limitY = (maxY >= 0) ? maxY : 999999;
        int rowH = font.cellHeight;
        // y advances after every row, so the value returned includes spacing after the last row.
        for (int row = 0; row < lines.length && y < limitY; row++, y += rowH + spacing) {
            int segStart = 0;
            for (int c = 0; c < lines[row].length(); c++) {
                if (lines[row].charAt(c) == '\n') {
                    // An empty segment between two newlines draws nothing but still takes a row.
                    if (g != null && c > segStart && y < limitY) {
                        BitmapFontText.drawString(g, font,
                                lines[row].substring(segStart, c),
                                x, y, align);
                    }
                    y += rowH + spacing;
                    segStart = c + 1;
                }
            }
            // Only the final segment is also clipped to the screen height.
            if (g != null && y < ScreenSize.height && y < limitY) {
                BitmapFontText.drawString(g, font, lines[row].substring(segStart),
                        x, y, align);
            }
        }
        return y;
    }

    public final boolean onSelect(int key) {
        return true;
    }

    /** Maps a tap to a key code: 2 for the upper half, 64 for the lower half. */
    public final int keyAt(int x, int y) {
        // The returned codes match onKey: 2 pages back and 64 (0x40) pages forward.
        if (y < ScreenSize.height / 2) {
            return 2;
        }
        return 64;
    }
}

/*
 * Holds the game's shared text table, packed-resource reader, saved settings and high scores, and
 * menu logic as static state and static methods. initialize loads the locale text, then the
 * resource index from res-head.bin, then default scores, which the record store may overwrite
 * before they are written back. Packed resources are read by openResource, then repeated readByte
 * calls, then closeResource, which all share one bin stream, position and file number, so only one
 * resource can be open at a time. Menus work through showMenu choosing a byte sequence, update
 * handling keys each tick, and paintMenu drawing from the same cursor and scroll fields.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MenuScreen
{
    /**
     * Has 27 slots, of which loadTextFile fills indices 0 to 25; each load attempt replaces it
     * with a fresh array.
     */
    public static String[] texts;
    public static boolean inputReady = true;
    /**
     * Parallel arrays indexed by resource number, filled by loadResourceIndex: name, byte length,
     * bin file number and start offset inside that file.
     */
    private static String[] resNames;
    private static int[] resSizes;
    private static int[] resIndexes;
    private static int[] resOffsets;
    private static int resCount;
    private static InputStream binStream;
    /**
     * Counts bytes consumed in the current 8192-byte bin file so readByte knows when to switch
     * files.
     */
    private static int binPos;
    private static int resIndex;
    private static int binFileNo;
    /**
     * Either 0 or 1, flipped as 1 - soundOn; also offsets a text index stored in the options and
     * pause sequences.
     */
    public static int soundOn;
    public static int musicOn;
    public static int difficulty;
    public static short[] highScores;
    public static String[] highNames;
    public static Font smallFont;
    public static Font largeFont;
    /**
     * Byte 0 is the menu type, byte 1 the top y, byte 2 the visible row count, and from byte 3 on
     * come text indices (type 0) or a single text index (type 1).
     */
    public static byte[] menuData;
    /**
     * For type 0 the selected item; for types 1 and 2 the first line shown, moved together with
     * scrollTop.
     */
    public static int cursor;
    public static int savedCursor;
    public static int savedTop;
    public static int visibleRows;
    public static int scrollTop;
    public static int menuY;
    public static int wrapWidth;
    public static byte itemCount;
    public static byte menuType;
    public static boolean canScrollUp;
    public static boolean canScrollDown;
    public static String menuTextJoined;
    public static String title;
    public static int titleY;
    public static Random random;
    
    static {
        // Both fonts are the same.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        random = new Random();
    }
    
    /**
     * Each of the four stages bumps BubbleScene.loadProgress once. Saving right after loading
     * writes the record when the store was empty.
     */
    public static void initialize() {
        loadLocalizedText();
        BubbleScene.loadProgress++;
        loadResourceIndex("res-head.bin");
        BubbleScene.loadProgress++;
        initHighScores();
        BubbleScene.loadProgress++;
        loadHighScores();
        saveHighScores();
        BubbleScene.loadProgress++;
    }
    
    /**
     * Tries the lowercased locale file first, for example "en-us.txt" from "en-US", then en.txt,
     * then the resource named tx.
     */
    public static void loadLocalizedText() {
        String s = System.getProperty("microedition.locale");
        if (s == null) {
            s = "en";
        }
        else {
            s = s.toLowerCase();
        }
        if (!loadTextFile(s + ".txt") && !loadTextFile("en.txt")) {
            loadTextFile("tx");
        }
        final StringBuffer sb = new StringBuffer();
        // The appended pieces are joined by '|', which drawTitleLines treats as line breaks; the
        // version comes from the MIDlet-Version application property.
        texts[15] = sb.append(texts[15]).append("|examplegames|.example||v").append(GameCanvas.midlet.getAppProperty("MIDlet-Version")).toString();
        // Pre-wraps these entries at 85 pixels so they can be drawn line by line later.
        texts[5] = wrapText(texts[5], smallFont, 85);
        texts[6] = wrapText(texts[6], smallFont, 85);
        texts[9] = wrapText(texts[9], smallFont, 85);
        texts[10] = wrapText(texts[10], smallFont, 85);
        texts[12] = wrapText(texts[12], smallFont, 85);
    }
    
    /**
     * Skips the first two bytes of the file, then reads 26 lines. Any exception closes the stream
     * and returns false, so the caller moves on to the next file name.
     */
    private static boolean loadTextFile(final String str) {
        texts = new String[27];
        InputStream stream = null;
        try {
            (stream = str.getClass().getResourceAsStream("/" + str)).skip(2L);
            if (stream == null) {
                return false;
            }
            for (int i = 0; i < 26; ++i) {
                texts[i] = readTextLine(stream);
            }
            stream.close();
            System.gc();
            return true;
        }
        catch (Exception ex) {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ex2) {}
            }
            return false;
        }
    }
    
    // Reads one little-endian UTF-16 line, then skips the following character.
    private static String readTextLine(final InputStream inputStream) throws Exception {
        // Each character is two bytes, low byte first. It stops at 0, tab, LF or CR, and the two
        // skipped bytes consume the LF of a CRLF pair, so "Hi" followed by CRLF returns "Hi" with
        // the stream at the next line.
        String string = "";
        int n;
        while ((n = (inputStream.read() | inputStream.read() << 8)) != 0 && n != 9 && n != 10 && n != 13) {
            string += (char)n;
        }
        inputStream.skip(2L);
        return string;
    }
    
    /**
     * Reads single-byte characters up to CR, then skips one byte, the LF of a CRLF pair.
     */
    private static String readLineUntilCR(final InputStream inputStream) throws Exception {
        String string = "";
        int read;
        do {
            if ((read = inputStream.read()) != 13) {
                string += (char)read;
            }
        } while (read != 13);
        inputStream.skip(1L);
        return string;
    }
    
    // Replaces spaces with '|' so that every line fits into the given width.
    public static String wrapText(final String s, final Font font, final int n) {
        // Works on a copy ending in '|'. i is the start of the current line, breakPos the last
        // space or '|' where a break may go, and n2 the scan position. With a width that fits "one
        // two" but not "one two three", the text "one two three" becomes "one two|three||". The
        // doubled '|' at the end makes the '|' count equal the line count plus one.
        final StringBuffer sb = new StringBuffer(s);
        sb.append('|');
        int breakPos = 0;
        int n2 = 0;
        for (int i = 0; i < sb.length(); i = breakPos) {
            while (true) {
                if (n2 < sb.length() && sb.charAt(n2) != ' ') {
                    // A '|' already in the text ends the line only if the text before it fits;
                    // otherwise scanning goes on past it.
                    if (sb.charAt(n2) == '|' && font.substringWidth(sb.toString(), i, n2 - i) < n) {
                        breakPos = n2;
                        break;
                    }
                }
                else {
                    // At a space or past the end, if the line is now too wide, the last remembered
                    // break becomes '|'; otherwise the space is remembered as the next candidate.
                    if (font.substringWidth(sb.toString(), i, n2 - i) >= n || n2 >= sb.length()) {
                        sb.setCharAt(breakPos, '|');
                        break;
                    }
                    breakPos = n2;
                }
                ++n2;
            }
            // The next line starts just after the chosen break, and scanning resumes there.
            ++breakPos;
            n2 = breakPos;
        }
        sb.append('|');
        return sb.toString();
    }
    
    /**
     * The header holds a count, then for each entry a name line and three CR-terminated decimal
     * numbers: size, bin file number and offset. If the resource is missing, the arrays keep their
     * previous contents, and exceptions are swallowed.
     */
    public static void loadResourceIndex(final String s) {
        try {
            final InputStream resourceAsStream;
            if ((resourceAsStream = GameCanvas.midlet.getClass().getResourceAsStream(s)) != null) {
                resCount = readInt(resourceAsStream);
                resNames = new String[resCount];
                resSizes = new int[resCount];
                resIndexes = new int[resCount];
                resOffsets = new int[resCount];
                for (int i = 0; i < resCount; ++i) {
                    resNames[i] = readLineUntilCR(resourceAsStream);
                    resSizes[i] = readInt(resourceAsStream);
                    resIndexes[i] = readInt(resourceAsStream);
                    resOffsets[i] = readInt(resourceAsStream);
                }
                resourceAsStream.close();
            }
            System.gc();
        }
        catch (Exception ex) {}
    }
    
    // Reads a decimal number terminated by CR and one more byte.
    private static int readInt(final InputStream inputStream) throws Exception {
        // Accumulates digits as value minus '0', so the bytes "42" then CR give 4, then 42. The
        // extra read consumes the LF after CR.
        int n = 0;
        int read;
        do {
            if ((read = inputStream.read()) != 13) {
                n = n * 10 + read - 48;
            }
        } while (read != 13);
        inputStream.read();
        return n;
    }
    
    /**
     * Returns the first matching index by linear search, or -1 if no name matches.
     */
    private static int findResource(final String s) {
        for (int i = 0; i < resCount; ++i) {
            if (resNames[i] != null && s.equals(resNames[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * An unknown name makes findResource return -1, the array access throws, and this returns
     * null. The length comes from resSizes, and readByte crosses into later bin files when needed.
     */
    public static byte[] readResource(final String s) {
        try {
            openResource(s);
            final byte[] array = new byte[resSizes[resIndex]];
            for (int n2 = 0; n2 < array.length; ++n2) {
                array[n2] = readByte();
            }
            closeResource();
            return array;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static void openResource(final String s) throws Exception {
        resIndex = findResource(s);
        // Bin files are named "/bin" plus the file number from the index, and binFileNo starts
        // there so readByte can step to the next one.
        binStream = GameCanvas.midlet.getClass().getResourceAsStream("/bin" + resIndexes[resIndex]);
        binFileNo = resIndexes[resIndex];
        if (binStream != null) {
            // Skips to the offset byte by byte, and binPos starts at the offset. With offset 8000
            // and a 500-byte resource, 192 bytes come from this file and 308 from the next.
            for (int i = 0; i < resOffsets[resIndex]; ++i) {
                binStream.read();
            }
            binPos = resOffsets[resIndex];
        }
    }
    
    // Resources span several 8192-byte bin files; continues with the next file when one is used up.
    public static byte readByte() throws Exception {
        // Once 8192 bytes are consumed, it opens the next numbered file at position 0 and the
        // recursive call returns that file's first byte.
        if (binPos != 8192) {
            ++binPos;
            return (byte)binStream.read();
        }
        closeResource();
        try {
            ++binFileNo;
            binStream = GameCanvas.midlet.getClass().getResourceAsStream("/bin" + binFileNo);
            binPos = 0;
        }
        catch (Exception ex) {}
        return readByte();
    }
    
    /**
     * Nulls the stream after closing, so a second call only runs System.gc.
     */
    public static void closeResource() throws Exception {
        if (binStream != null) {
            binStream.close();
            binStream = null;
        }
        System.gc();
    }
    
    /**
     * Also resets sound, music and difficulty, so these defaults stand when no saved record
     * exists.
     */
    public static void initHighScores() {
        soundOn = 0;
        musicOn = 0;
        difficulty = 1;
        highScores = new short[8];
        highNames = new String[8];
        highNames[0] = "ACE";
        highNames[1] = "BEA";
        highNames[2] = "COL";
        highNames[3] = "DOT";
        highNames[4] = "FIN";
        highNames[5] = "GIL";
        highNames[6] = "HOP";
        highNames[7] = "JAY";
        highScores[0] = 10000;
        highScores[1] = 8000;
        highScores[2] = 6000;
        highScores[3] = 4000;
        highScores[4] = 2000;
        highScores[5] = 1000;
        highScores[6] = 500;
        highScores[7] = 250;
    }
    
    /**
     * Record 1 holds 115 bytes: three settings bytes, then eight entries of 12 name bytes plus a
     * 2-byte big-endian score (3 + 8 * 14). The store is created if absent. With no records, the
     * defaults stay and the result is true.
     */
    public static boolean loadHighScores() {
        final byte[] array = new byte[115];
        RecordStore open = null;
        int i;
        try {
            i = (open = RecordStore.openRecordStore("HB", true)).getNumRecords();
        }
        catch (Exception ex) {
            return false;
        }
        if (i != 0) {
            try {
                open.getRecord(1, array, 0);
            }
            catch (Exception ex2) {
                return false;
            }
            int n = 0;
            soundOn = array[n++];
            musicOn = array[n++];
            difficulty = array[n++];
            for (int j = 0; j < 8; ++j) {
                final StringBuffer sb = new StringBuffer("");
                for (int k = 0; k < 12; ++k) {
                    // All 12 bytes are read, including the space padding saveHighScores adds, so
                    // "ACE" comes back as "ACE" followed by nine spaces.
                    sb.append((char)array[n++]);
                }
                highNames[j] = sb.toString();
                // The high byte shifted left by 8, OR the low byte masked to 0..255. 10000 is
                // stored as 39 and 16, and 39 * 256 + 16 gives 10000.
                highScores[j] = (short)(array[n++] << 8 | (array[n++] & 0xFF));
            }
        }
        try {
            if (open != null) {
                open.closeRecordStore();
            }
            return true;
        }
        catch (Exception ex3) {
            return false;
        }
    }
    
    /**
     * Builds the same 115-byte layout that loadHighScores reads. It overwrites record 1 when
     * exactly one record exists and adds a record otherwise. The store is closed in finally
     * whether or not writing fails.
     */
    public static boolean saveHighScores() {
        final byte[] array = new byte[115];
        int n = 0;
        array[n++] = (byte)soundOn;
        array[n++] = (byte)musicOn;
        array[n++] = (byte)difficulty;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 12; ++j) {
                try {
                    // Only the low byte of each char is kept. Positions past a short name throw,
                    // and the catch stores a space (32) instead.
                    array[n] = (byte)highNames[i].charAt(j);
                    ++n;
                }
                catch (Exception ex3) {
                    array[n++] = 32;
                }
            }
            array[n++] = (byte)(highScores[i] >> 8);
            array[n++] = (byte)(highScores[i] & 0xFF);
        }
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("HB", true);
            if (open.getNumRecords() == 1) {
                open.setRecord(1, array, 0, array.length);
            }
            else {
                open.addRecord(array, 0, array.length);
            }
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            if (open != null) {
                try {
                    open.closeRecordStore();
                }
                catch (Exception ex5) {}
            }
        }
        return true;
    }
    
    public static void drawRightAlignedText(final Graphics graphics, final String s, final int color, final int color2, final int right, final int y, final Font font) {
        // x = right - width + 4, so the text's right edge lands at right + 4 whatever its width. A
        // width of 20 with right = 23 gives x = 7.
        drawOutlinedString(graphics, s, color, color2, right - (font.stringWidth(s) + 2) + 6, y, font);
    }
    
    /**
     * Returns the number of lines drawn. Text without '|' is one centered line. Otherwise only the
     * text before each '|' is drawn, and each line moves y down by the small font's height
     * whatever font is passed.
     */
    public static int drawTitleLines(final Graphics graphics, final String s, final int n, final int n2, int n3, final Font font) {
        int n5 = 0;
        int i = 0;
        if (s.lastIndexOf(124) == -1) {
            // The subtraction binds before the shift, so this computes (screenWidth - width) / 2,
            // centering against GameCanvas.screenWidth.
            drawOutlinedString(graphics, s, n, n2, GameCanvas.screenWidth - font.stringWidth(s) >> 1, n3, font);
            return 1;
        }
        while (s.indexOf("|", i) != -1) {
            final int index = s.indexOf("|", i);
            final String substring = s.substring(i, index);
            // Equal positions mean an empty segment, such as the "||" tail from wrapText; it is
            // skipped without drawing or counting a line.
            if (i - index != 0) {
                i = index + 1;
                drawOutlinedString(graphics, substring, n, n2, GameCanvas.screenWidth - font.stringWidth(substring) >> 1, n3, font);
                n3 += smallFont.getHeight();
                ++n5;
            }
            else {
                ++i;
            }
        }
        return n5;
    }
    
    /**
     * Draws the text in color one pixel left and one pixel right, then in color2 on top, giving an
     * outline. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    public static void drawOutlinedString(final Graphics graphics, final String s, final int color, final int color2, final int x, final int y, final Font font) {
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(s, x - 1, y, 20);
        graphics.drawString(s, x + 1, y, 20);
        graphics.setColor(color2);
        graphics.drawString(s, x, y, 20);
    }
    
    public static void resetState() {
        cursor = 0;
        savedCursor = 0;
        savedTop = 0;
        scrollTop = 0;
        visibleRows = 4;
        wrapWidth = 85;
    }
    
    /**
     * When b is true, the current cursor and scrollTop are saved and the new menu starts at the
     * top. When b is false, the saved pair is restored; only one level is kept. The scroll flags
     * stay false until the next update recomputes them.
     */
    public static void showMenu(final byte[] menuData, final boolean b, final String title, final int titleY) {
        MenuScreen.title = title;
        MenuScreen.menuData = menuData;
        if (b) {
            savedCursor = cursor;
            savedTop = scrollTop;
            cursor = 0;
            scrollTop = 0;
        }
        else {
            cursor = savedCursor;
            scrollTop = savedTop;
        }
        menuType = menuData[0];
        MenuScreen.titleY = titleY;
        visibleRows = menuData[2];
        menuY = menuData[1];
        if (menuType == 1) {
            // For text menus, itemCount is the number of wrapped lines: the '|' count minus one,
            // because the text ends in "||".
            menuTextJoined = wrapText(texts[MenuScreen.menuData[3]], smallFont, wrapWidth);
            itemCount = -1;
            for (int i = 0; i < menuTextJoined.length(); ++i) {
                if (menuTextJoined.charAt(i) == '|') {
                    ++itemCount;
                }
            }
        }
        else if (menuType == 0) {
            itemCount = (byte)(menuData.length - 3);
        }
        else if (menuType == 2) {
            // Type 2 lists all eight high-score rows.
            itemCount = 8;
        }
        canScrollDown = false;
        canScrollUp = false;
    }
    
    /**
     * The title always uses the fixed highlight color. Rows start at menuY, and the layout depends
     * on menuType.
     */
    public static void paintMenu(final Graphics graphics) {
        if (title != null) {
            drawTitleLines(graphics, title, 0, 16049664, titleY, smallFont);
        }
        int n2 = menuY;
        if (menuType == 0) {
            int rows = visibleRows;
            for (int j = scrollTop; j < itemCount && j < scrollTop + rows; ++j) {
                int n3;
                // Only the item at cursor gets the highlight color; the others use the dimmer
                // value.
                if (j != cursor) {
                    n3 = 10392832;
                }
                else {
                    n3 = 16049664;
                }
                final int lines;
                if ((lines = drawTitleLines(graphics, texts[menuData[j + 3]], 0, n3, n2, smallFont)) > 1) {
                    // An item drawn on several lines uses up rows. With visibleRows 4 and a first
                    // item of two lines, the loop stops after three items.
                    rows -= lines - 1;
                }
                n2 += lines * smallFont.getHeight();
            }
        }
        else if (menuType == 1) {
            int line = 0;
            int pos = 0;
            do {
                if (menuTextJoined.indexOf("|", pos) == -1) {
                    break;
                }
                final int index = menuTextJoined.indexOf("|", pos);
                final String s = menuTextJoined.substring(pos, index);
                pos = index + 1;
                // Lines before cursor are walked but not drawn, so cursor acts as the scroll
                // position; lines are spaced by the font height plus one.
                if (line >= cursor) {
                    drawTitleLines(graphics, s, 0, 16049664, n2, largeFont);
                    n2 += smallFont.getHeight() + 1;
                }
                ++line;
            } while (line < cursor + visibleRows);
        }
        else if (menuType == 2) {
            for (int j = cursor; j < itemCount && j < scrollTop + visibleRows; ++j) {
                // The rank is right-aligned before x 24 and the name starts at x 24; the score is
                // right-aligned near x 92.
                drawRightAlignedText(graphics, j + 1 + ".", 0, 16049664, 23, n2, largeFont);
                drawOutlinedString(graphics, highNames[j], 0, 16049664, 24, n2, smallFont);
                drawRightAlignedText(graphics, " " + highScores[j], 0, 16049664, 92, n2, smallFont);
                n2 += smallFont.getHeight();
            }
        }
        // Arrows are drawn only on even tickCounter values, so they blink. Each arrow is a wider
        // shape in color 0, then a narrower one in the highlight color on top of it.
        if ((GameCanvas.tickCounter & 0x1) == 0x0) {
            if (canScrollDown) {
                final int n6 = visibleRows * smallFont.getHeight() + menuY + 2;
                drawArrow(graphics, n6, 9, 0, 1);
                drawArrow(graphics, n6 + 1, 7, 16049664, 1);
            }
            if (canScrollUp) {
                final int n7 = menuY - 2;
                drawArrow(graphics, n7, 9, 0, -1);
                drawArrow(graphics, n7 - 1, 7, 16049664, -1);
            }
        }
    }
    
    /**
     * Draws a triangle as pairs of horizontal lines that narrow by 2 and shift right by 1 per
     * step. n3 is the direction, 1 downward and -1 upward. For n = 9, x starts at (101 - 9) >> 1 =
     * 46, and the widths are 9, 7, 5, 3, 1 over ten rows.
     */
    public static void drawArrow(final Graphics graphics, int i, int n, final int n2, final int n3) {
        graphics.setColor(n2);
        int x = 101 - n >> 1;
        while (n > 0) {
            graphics.drawLine(x, i, x + n, i);
            final int next = i + n3;
            graphics.drawLine(x, next, x + n, next);
            i = next + n3;
            n -= 2;
            ++x;
        }
    }
    
    /**
     * Moves the cursor only while inputReady is true. Selection on fire depends on which sequence
     * array is current, compared by reference.
     */
    public static void update() {
        if (inputReady) {
            if (GameCanvas.anyKeyHeld(GameCanvas.keysUp)) {
                if (menuType == 0) {
                    if (cursor > 0) {
                        --cursor;
                    }
                    if (cursor < scrollTop) {
                        scrollTop = cursor;
                    }
                }
                else if (menuType == 1 || menuType == 2) {
                    if (cursor > 0) {
                        --cursor;
                        --scrollTop;
                    }
                }
                inputReady = false;
            }
            if (GameCanvas.anyKeyHeld(GameCanvas.keysDown)) {
                if (menuType == 0) {
                    // Type 0 keeps the cursor inside the last item and slides scrollTop so the
                    // cursor stays in the visible window.
                    if (cursor < itemCount - 1) {
                        ++cursor;
                    }
                    if (cursor >= scrollTop + visibleRows) {
                        scrollTop = cursor - visibleRows + 1;
                    }
                }
                // Text and score menus scroll by one line and stop once the last page is shown.
                // With 10 lines and 4 visible, cursor stops at 6.
                if ((menuType == 1 || menuType == 2) && cursor < itemCount - visibleRows) {
                    ++cursor;
                    ++scrollTop;
                }
                inputReady = false;
            }
        }
        if (GameCanvas.anyKeyPressed(GameCanvas.keysFire) || GameCanvas.isKeyPressed(12)) {
            if (menuData == BubbleScene.mainSequence) {
                switch (cursor) {
                    case 0: {
                        BubbleScene.looping = false;
                        break;
                    }
                    case 1: {
                        showMenu(BubbleScene.scoreSequence, true, texts[16], 4);
                        break;
                    }
                    case 2: {
                        showMenu(BubbleScene.instructionsSequence, true, texts[0], 4);
                        break;
                    }
                    case 3: {
                        // Sets the sound option's text index to 5 or 6 to match the current
                        // soundOn before opening options.
                        BubbleScene.optionsSequence[3] = (byte)(5 + soundOn);
                        showMenu(BubbleScene.optionsSequence, true, null, 0);
                        break;
                    }
                    case 4: {
                        showMenu(BubbleScene.aboutSequence, true, texts[2], 4);
                        break;
                    }
                    case 5: {
                        System.out.println("Exit");
                        BubbleScene.running = false;
                        BubbleScene.looping = false;
                        break;
                    }
                }
            }
            else if (menuData != BubbleScene.instructionsSequence && menuData != BubbleScene.aboutSequence && menuData != BubbleScene.scoreSequence) {
                // In options, item 0 toggles sound and refreshes its label index; item 1 returns
                // to the main menu and saves settings.
                if (menuData == BubbleScene.optionsSequence) {
                    if (cursor == 0) {
                        soundOn = 1 - soundOn;
                        BubbleScene.optionsSequence[3] = (byte)(5 + soundOn);
                        if (soundOn == 1) {
                            EffectPlayer.play();
                        }
                    }
                    else if (cursor == 1) {
                        showMenu(BubbleScene.mainSequence, true, null, 0);
                        saveHighScores();
                    }
                }
                else if (menuData == BubbleScene.pauseSequence) {
                    if (cursor == 0) {
                        BubbleScene.gamePaused = false;
                    }
                    else if (cursor == 1) {
                        soundOn = 1 - soundOn;
                        BubbleScene.pauseSequence[4] = (byte)(5 + soundOn);
                        if (soundOn == 1) {
                            EffectPlayer.play();
                        }
                    }
                    else if (cursor == 2) {
                        BubbleScene.looping = false;
                    }
                }
            }
            else {
                // The three information menus return to mainSequence on fire.
                showMenu(BubbleScene.mainSequence, true, null, 0);
            }
        }
        // Scroll flags are recomputed from scrollTop each update, and paintMenu reads them to
        // decide whether to draw the arrows.
        if (scrollTop == 0) {
            canScrollUp = false;
        }
        else {
            canScrollUp = true;
        }
        if (scrollTop + visibleRows >= itemCount) {
            canScrollDown = false;
        }
        else {
            canScrollDown = true;
        }
        // inputReady is true only while neither key is held. This allows one cursor move per
        // press.
        if (!GameCanvas.anyKeyHeld(GameCanvas.keysUp) && !GameCanvas.anyKeyHeld(GameCanvas.keysDown)) {
            inputReady = true;
        }
        else {
            inputReady = false;
        }
    }
    
    public static int randomInt(final int min, final int max) {
        // Equal bounds return min and avoid a modulus by zero.
        if (max - min == 0) {
            return min;
        }
        // Gives min up to max - 1 when max > min. randomInt(3, 7) returns 3 to 6.
        return Math.abs(random.nextInt() % (max - min)) + min;
    }
}

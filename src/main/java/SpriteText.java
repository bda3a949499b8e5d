/*
 * Bitmap font renderer and string table. loadFont reads a per-font definition of glyph positions
 * in an atlas image, glyph widths, height, space width and spacing, then loads that atlas;
 * loadTextData reads an offset table plus one byte array holding every string. Drawing measures a
 * byte range, aligns it by anchor bits, then blits each glyph by clipping to its cell and shifting
 * the atlas so the glyph lands there. wrapText splits a string into line ranges for drawTextRange
 * and measureSubText. Three font slots exist, and every text method needs loadTextData to have
 * run.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteText {

    /**
     * Per font, the x position of each glyph inside the atlas image, indexed by character code;
     * offsetY holds the matching y positions.
     */
    private static final byte[][] offsetX;
    private static final byte[][] offsetY;
    private static final byte[][] glyphWidths;
    private static final byte[] glyphHeights;
    private static final byte[] spaceWidth;
    /**
     * Subtracted from each glyph's advance after adding 1 pixel, so a value of 1 makes glyphs
     * abut.
     */
    private static final byte[] letterSpacing;
    public static final Image[] fontImages;
    /**
     * String i spans charData from charOffsets[i] up to charOffsets[i + 1], so the last entry only
     * closes the final string.
     */
    private static short[] charOffsets;
    private static byte[] charData;

    private static DataInputStream openResource(String name) {
        return new DataInputStream(GameMidlet.midlet.getClass().getResourceAsStream("/" + name));
    }

    private static byte[] readBytes(DataInputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private static short[] readShorts(DataInputStream in, int length) throws Exception {
        short[] values = new short[length];
        for (int i = 0; i < length; ++i) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Returns early once the slot's atlas is loaded, so repeated calls reuse it; f<idx>.def holds
     * a glyph count, that many x offsets, y offsets and widths, then the height, space width and
     * spacing bytes.
     */
    public static final void loadFont(int idx) throws Exception {
        if (fontImages[idx] != null) {
            return;
        }
        DataInputStream in;
        int length = (in = openResource("f" + idx + ".def")).readUnsignedByte();
        offsetX[idx] = readBytes(in, length);
        offsetY[idx] = readBytes(in, length);
        glyphWidths[idx] = readBytes(in, length);
        glyphHeights[idx] = in.readByte();
        spaceWidth[idx] = in.readByte();
        letterSpacing[idx] = in.readByte();
        in.close();
        fontImages[idx] = loadImage("/f" + idx + ".png");
    }

    /**
     * Codes are read as drawGlyph reads them: 240 and up, 131 and 111 are spaces, measured as the
     * space width plus 2.
     */
    private static int glyphWidth(int idx, int ch) {
        // Example: byte -1 has unsigned value 255, keeps its negative value and measures as a
        // space; byte -125 becomes 131, also a space.
        if ((ch & 255) < 240) {
            ch &= 255;
        }
        if (ch < 0 || ch == 131 || ch == 111) {
            return spaceWidth[idx] + 2;
        }
        return glyphWidths[idx][ch];
    }

    private static int drawGlyph(Graphics g, int idx, int ch, int x, int y, int anchor, int[] viewport) {
        int c;
        if ((c = ch & 255) < 240) {
            ch = c;
        }
        // Codes 131 and 111 are drawn as spaces.
        if (ch == 131) {
            ch = -1;
        }
        if (ch == 111) {
            ch = -1;
        }
        // Spaces draw nothing, and the returned advance comes from glyphWidth, which gives them
        // the space width plus 2.
        int w = ch < 0 ? spaceWidth[idx] : glyphWidths[idx][ch];
        if (ch >= 0) {
            int h = fontHeight(idx);
            int px = x + alignOffsetX(w, anchor);
            int py = y + alignOffsetY(h, anchor);
            // The clip is reset to the viewport and then narrowed to the glyph cell, so only this
            // glyph of the atlas shows; any clip the caller set is replaced.
            applyClip(g, viewport);
            g.clipRect(px, py, w, h);
            // Shifting the atlas left and up by the glyph's atlas position puts that glyph's
            // pixels at (px, py).
            g.drawImage(fontImages[idx], px - offsetX[idx][ch], py - offsetY[idx][ch], 0);
        }
        return glyphWidth(idx, ch);
    }

    /**
     * Bit 1 (Graphics.HCENTER) centres with half the width rounded down and bit 8 (Graphics.RIGHT)
     * right-aligns; a width of 21 with bit 1 gives -10.
     */
    private static int alignOffsetX(int w, int anchor) {
        if ((anchor & 1) == 1) {
            return -(w >>> 1);
        }
        if ((anchor & 8) == 8) {
            return -w;
        }
        return 0;
    }

    /**
     * Bit 2 (Graphics.VCENTER) centres vertically and bit 32 (Graphics.BOTTOM) puts the bottom
     * edge at y.
     */
    private static int alignOffsetY(int h, int anchor) {
        if ((anchor & 2) == 2) {
            return -(h >>> 1);
        }
        if ((anchor & 32) == 32) {
            return -h;
        }
        return 0;
    }

    /**
     * t<idx> holds a count and that many big-endian shorts for charOffsets, then a byte count and
     * the string bytes; any earlier table is replaced.
     */
    public static final void loadTextData(int idx) throws Exception {
        DataInputStream in;
        charOffsets = readShorts(in = openResource("t" + idx), in.readUnsignedShort());
        charData = readBytes(in, in.readUnsignedShort());
        in.close();
    }

    private static int textLength(int idx) {
        return charOffsets[idx + 1] - charOffsets[idx];
    }

    /**
     * Each glyph advances by its width plus 1 minus letterSpacing: widths 5 and 6 with spacing 0
     * give 6 + 7 = 13.
     */
    private static int measureGlyphs(int idx, byte[] str, int from, int to) {
        int len = 0;
        for (int i = from; i < to; ++i) {
            len += glyphWidth(idx, str[i]) + 1 - letterSpacing[idx];
        }
        return len;
    }

    public static final int fontHeight(int idx) {
        return glyphHeights[idx];
    }

    public static final void drawText(Graphics g, int idx, int textIdx, int x, int y, int anchor, int[] viewport) {
        drawGlyphs(g, idx, charData, charOffsets[textIdx], charOffsets[textIdx + 1], x, y, anchor, viewport);
    }

    public static final void drawTextRange(Graphics g, int idx, int textIdx, int start, int count, int x, int y, int anchor, int[] viewport) {
        drawGlyphs(g, idx, charData, charOffsets[textIdx] + start, charOffsets[textIdx] + start + count, x, y, anchor, viewport);
    }

    /**
     * The whole range is measured first so the anchor aligns the full line, then glyphs are drawn
     * left-aligned from that origin.
     */
    private static void drawGlyphs(Graphics g, int idx, byte[] str, int from, int to, int x, int y, int anchor, int[] viewport) {
        int px = x + alignOffsetX(measureGlyphs(idx, str, from, to), anchor);
        int py = y + alignOffsetY(fontHeight(idx), anchor);
        for (int i = from; i < to; ++i) {
            px += drawGlyph(g, idx, str[i], px, py, 0, viewport);
        }
    }

    /**
     * viewport holds left, top, right and bottom, turned into the width and height setClip
     * expects.
     */
    private static void applyClip(Graphics g, int[] viewport) {
        g.setClip(viewport[0], viewport[1], viewport[2] - viewport[0], viewport[3] - viewport[1]);
    }

    /**
     * Intersects the rectangle with the 176x204 screen in translated coordinates; returns false
     * without touching the clip when nothing is left. With no translation, x=-10, w=30 becomes
     * x=0, w=20.
     */
    public static final boolean clipToScreen(int x, int y, int w, int h, Graphics g) {
        if (x < (-g.getTranslateX())) {
            w += x + g.getTranslateX();
            x = -g.getTranslateX();
        }
        if (y < (-g.getTranslateY())) {
            h += y + g.getTranslateY();
            y = -g.getTranslateY();
        }
        if (x + w > 176 - g.getTranslateX()) {
            w = 176 - g.getTranslateX() - x;
        }
        if (y + h > 204 - g.getTranslateY()) {
            h = 204 - g.getTranslateY() - y;
        }
        if (w <= 0) {
            return false;
        }
        if (h <= 0) {
            return false;
        }
        g.setClip(x, y, w, h);
        return true;
    }

    /**
     * Returns null when the image can't be read, so callers must handle null.
     */
    public static Image loadImage(String path) {
        Image ret = null;
        System.out.println("getImage " + path);
        try {
            ret = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("Error " + path);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each line is {start, length} relative to the string. Breaks occur at space bytes (-1) and at
     * code 111. Once a 111 comes before the next space, or no space follows, the following pass
     * forces a break.
     */
    public static final Vector wrapText(int textIdx, int maxWidth, int fontIdx) {
        Vector lines = new Vector();
        boolean wrapped = false;
        int lineStart = 0;
        // Searching from 1 means a break byte at position 0 is never taken as the first break.
        int searchPos = 1;
        while (true) {
            int spacePos = findChar(textIdx, -1, searchPos);
            int currentSlashPos = findChar(textIdx, 111, searchPos);
            // Nearest of the next space and the next 111; findChar gives -1 when none is found, so
            // a 111 alone is used when no space follows.
            int breakPos = (currentSlashPos > 0) ? (spacePos < 0 ? currentSlashPos : Math.min(spacePos, currentSlashPos)) : spacePos;
            if (breakPos == -1) {
                breakPos = textLength(textIdx);
            }
            // The text up to this break still fits, so the candidate line grows to the break;
            // reaching the end this way closes the last line.
            if (!wrapped && measureRange(fontIdx, textIdx, lineStart, breakPos) <= maxWidth) {
                if (breakPos == textLength(textIdx)) {
                    int[] line = new int[2];
                    line[0] = lineStart;
                    line[1] = breakPos - lineStart;
                    lines.addElement(line);
                    break;
                }
                searchPos = breakPos + 1;
            } else {
                // The line runs from lineStart to searchPos, one past the last accepted break, so
                // it ends with that break byte. Example: "ab cd" with room for "ab" but not all
                // five bytes yields {0,3}, then {3,2}.
                int[] line2 = new int[2];
                line2[0] = lineStart;
                line2[1] = searchPos - lineStart;
                lines.addElement(line2);
                lineStart = searchPos;
                searchPos++;
                // After a forced line the search resumes just past the 111 instead of one byte
                // further.
                if (wrapped) {
                    searchPos = breakPos + 1;
                }
                wrapped = false;
            }
            if (currentSlashPos > 0 && currentSlashPos == breakPos) {
                wrapped = true;
            }
        }
        return lines;
    }

    /**
     * Returns the position relative to the string start, or -1; ch is compared with signed bytes,
     * so -1 matches byte 255.
     */
    private static int findChar(int textIdx, int ch, int fromPos) {
        for (int i = charOffsets[textIdx] + fromPos; i < charOffsets[textIdx + 1]; ++i) {
            if (charData[i] == ch) {
                return i - charOffsets[textIdx];
            }
        }
        return -1;
    }

    private static int measureRange(int fontIdx, int textIdx, int start, int end) {
        return measureGlyphs(fontIdx, charData, charOffsets[textIdx] + start, charOffsets[textIdx] + end);
    }

    public static int measureSubText(int idx, int textIdx, int start, int count) {
        return measureGlyphs(idx, charData, charOffsets[textIdx] + start, charOffsets[textIdx] + start + count);
    }

    static {
        // Three slots per table, so font indices run from 0 to 2.
        offsetX = new byte[3][];
        offsetY = new byte[3][];
        glyphWidths = new byte[3][];
        glyphHeights = new byte[3];
        spaceWidth = new byte[3];
        letterSpacing = new byte[3];
        fontImages = new Image[3];
    }
}

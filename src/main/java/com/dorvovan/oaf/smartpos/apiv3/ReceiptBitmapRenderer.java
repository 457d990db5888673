/*
 * Turns a list of print items into one 384-pixel-wide receipt image and then into a 1-bit BMP byte
 * array. Text items (type 0) are wrapped into lines that fit the width, and image items (type 1)
 * are kept whole, while the total canvas height is summed. The lines and images are then drawn top
 * to bottom with left, right or centred alignment. renderBitmap draws with the native Ddi_BT font
 * renderer and falls back to Android Paint when that native code cannot be linked.
 * encodeMonochromeBmp thresholds the bitmap into a bottom-up monochrome BMP, and renderToBytes
 * chains both steps and recycles the bitmap.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface2.Ddi_BT;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReceiptBitmapRenderer {
    /**
     * Approximates width without a Paint. A character whose value survives a cast to byte and back
     * (below 0x80, or 0xFF80 and above) counts as half the text size, and any other as the full
     * size; e.g. size 24 and "A中" gives 12+24 = 36. Empty or null text gives 0.
     */
    private static int estimateTextWidth(int textSize, String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        char[] chars = text.toCharArray();

        int result = 0;

        for (char c : chars) {
            result += ((char) (byte) c == c) ? textSize / 2 : textSize;
        }

        return result;
    }

    private static int getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();

        // Rounds up the distance from ascent (negative) to descent, giving the pixel height one
        // text line takes at the paint's current size.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Sums each character's width rounded up, so the result can exceed the paint's own measurement
     * of the whole string; null or empty text gives 0.
     */
    private static int measureTextWidth(Paint paint, String text) {
        int result = 0;

        if ((text != null) && (text.length() > 0)) {
            int len = text.length();

            float[] widths = new float[len];

            paint.getTextWidths(text, widths);

            for (int j = 0; j < len; j++) {
                result += (int) Math.ceil(widths[j]);
            }
        }

        return result;
    }

    /**
     * Writes the low 16 bits least significant byte first, as the BMP header needs, whatever the
     * buffer's own byte order.
     */
    private static void putUint16(ByteBuffer buffer, int value) {
        buffer.put(
                (byte) (value & 0xff)
        );
        buffer.put(
                (byte) ((value >> 8) & 0xff)
        );
    }

    /**
     * Writes the low 32 bits least significant byte first.
     */
    private static void putUint32(ByteBuffer buffer, long value) {
        buffer.put(
                (byte) (value & 0xff)
        );
        buffer.put(
                (byte) ((value >> 8) & 0xff)
        );
        buffer.put(
                (byte) ((value >> 16) & 0xff)
        );
        buffer.put(
                (byte) ((value >> 24) & 0xff)
        );
    }

    /**
     * Same little-endian layout as putUint32, used for the header fields that are signed.
     */
    private static void putInt32(ByteBuffer buffer, long value) {
        buffer.put(
                (byte) (value & 0xff)
        );
        buffer.put(
                (byte) ((value >> 8) & 0xff)
        );
        buffer.put(
                (byte) ((value >> 16) & 0xff)
        );
        buffer.put(
                (byte) ((value >> 24) & 0xff)
        );
    }

    /**
     * Works in two passes: the first wraps text and sums the canvas height, and the second draws
     * each line or image at a running y. An item's offset value serves both as the text size given
     * to the native renderer and as the height each text line advances. So a size-24 item wrapped
     * into two lines with spacing 4 adds 2 × 28 = 56 rows.
     */
    private Bitmap renderWithNativeFont(List<PrintItem> printItems) {
        List<PrintItem> printItemsNew = new ArrayList<PrintItem>();
        int counts = 0;

        Ddi_BT ddi = new Ddi_BT();
        ddi.setfont("/system/fonts/NotoSansHans-Light_new.ttf", 40);
        for (PrintItem printItem : printItems) {
            if (printItem.getType() == 0) {
                // The first line of every text item is counted before wrapping, and each break
                // below adds one more.
                counts += printItem.getOffset() + printItem.getLetterSpacing();

                char[] chars = printItem.getText().toCharArray();

                int textWidth = 0;

                int offset = 0;

                for (int i = 0; i < chars.length; i++) {
                    // Same half/full width rule as estimateTextWidth, with the item's offset as
                    // the size.
                    int charWidth =
                            ((char) (byte) chars[i] == chars[i]) ? printItem.getOffset() / 2
                                    : printItem
                                            .getOffset();

                    textWidth += charWidth;

                    // When a character would push the line past 384 pixels, the text before it
                    // becomes its own item and the character starts the next line. E.g. 20
                    // full-width characters at size 24 break at index 16 (16 × 24 = 384, and the
                    // 17th reaches 408).
                    if (textWidth > 384) {
                        counts += printItem.getOffset() + printItem.getLetterSpacing();

                        String subLine = printItem.getText().substring(offset, i);

                        PrintItem newItem = (PrintItem) printItem.clone();

                        newItem.setText(subLine);

                        // Only the final piece of a wrapped item keeps its font name, so that
                        // right-aligned text is drawn once, on the last line.
                        newItem.setFontName(null);

                        printItemsNew.add(newItem);

                        textWidth = charWidth;

                        offset = i;
                    }
                }

                String subLine = printItem.getText().substring(offset, chars.length);

                PrintItem newItem = (PrintItem) printItem.clone();

                newItem.setText(subLine);

                printItemsNew.add(newItem);
            } else if (printItem.getType() == 1) {
                printItemsNew.add(printItem);

                counts += printItem.getBitmap().getHeight() + printItem.getLetterSpacing();
            }
        }

        LogUtils.debug("画布总高度为" + counts);

        Bitmap result = null;

        try {
            // With no items the height is 0, createBitmap throws, and the catch leaves the result
            // null.
            result = Bitmap.createBitmap(384, counts, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            canvas.drawColor(Color.WHITE);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            int offset = 0;

            int fontOffset = 0;

            for (PrintItem printItem : printItemsNew) {
                if (printItem.getType() == 0) {
                    String line = printItem.getText();

                    // 0 means left, 1 right-aligned by the estimated width, and 2 centred; any
                    // other value keeps the x left by the previous item.
                    switch (printItem.getAlign()) {
                        case 0:
                            fontOffset = 0;

                            break;

                        case 1:
                            fontOffset = 384 - estimateTextWidth(printItem.getOffset(), line);

                            break;

                        case 2:
                            fontOffset = (384 - estimateTextWidth(printItem.getOffset(), line)) / 2;

                            break;
                    }

                    // The text goes to the native renderer as UTF-8 bytes, with the size, x, the
                    // running y plus the size, and a bold flag of 1 or 0.
                    ddi.drawIntoBitmap(result, line.getBytes("utf-8"), printItem.getOffset(),
                            fontOffset,
                            offset + printItem.getOffset(), printItem.isBold() ? 1 : 0);

                    String fontName = printItem.getFontName();

                    if (!TextUtils.isEmpty(fontName)) {
                        // A non-empty font name string is drawn as text on the same line,
                        // right-aligned by its estimated width.
                        ddi.drawIntoBitmap(result, fontName.getBytes("utf-8"),
                                printItem.getOffset(),
                                384 - estimateTextWidth(printItem.getOffset(), fontName), offset
                                        + printItem.getOffset(),
                                printItem.isBold() ? 1 : 0);
                    }

                    // Advances exactly as the first pass counted, so the drawn content fills the
                    // canvas height.
                    offset += printItem.getOffset() + printItem.getLetterSpacing();
                } else if (printItem.getType() == 1) {
                    switch (printItem.getAlign()) {
                        case 0:
                            fontOffset = 0;

                            break;

                        case 1:
                            fontOffset = 384 - printItem.getBitmap().getWidth();

                            break;

                        case 2:
                            fontOffset = (384 - printItem.getBitmap().getWidth()) / 2;

                            break;
                    }

                    // Images are drawn with their top at the running y.
                    canvas.drawBitmap(printItem.getBitmap(), fontOffset, offset, null);

                    offset += printItem.getBitmap().getHeight() + printItem.getLetterSpacing();
                }
            }

            printItemsNew.clear();

            canvas.save(Canvas.ALL_SAVE_FLAG);

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same two-pass layout as renderWithNativeFont, but measured and drawn with an Android Paint.
     * Widths come from real glyph metrics, and each line advances by the font's line height at the
     * item's size rather than by the size itself.
     */
    private Bitmap renderWithJavaPaint(List<PrintItem> printItems) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setLinearText(true);
        paint.setAntiAlias(true); // 去除锯齿
        paint.setFilterBitmap(true);
        paint.setDither(true);

        List<PrintItem> printItemsNew = new ArrayList<PrintItem>();
        int counts = 0;

        for (PrintItem printItem : printItems) {
            if (printItem.getType() == 0) {
                // Size and bold must be set before measuring, because getLineHeight and
                // measureText read the paint's current state.
                paint.setTextSize(printItem.getOffset());

                paint.setFakeBoldText(printItem.isBold());

                counts += getLineHeight(paint) + printItem.getLetterSpacing();

                char[] chars = printItem.getText().toCharArray();

                int textWidth = 0;

                int offset = 0;

                for (int i = 0; i < chars.length; i++) {

                    // Truncates each glyph width to whole pixels before it is summed against the
                    // 384-pixel limit.
                    int charWidth = (int) paint.measureText(chars, i, 1);

                    textWidth += charWidth;

                    if (textWidth > 384) {
                        counts += getLineHeight(paint) + printItem.getLetterSpacing();

                        String subLine = printItem.getText().substring(offset, i);

                        PrintItem newItem = (PrintItem) printItem.clone();

                        newItem.setText(subLine);

                        newItem.setFontName(null);

                        printItemsNew.add(newItem);

                        textWidth = charWidth;

                        offset = i;
                    }
                }

                String subLine = printItem.getText().substring(offset, chars.length);

                PrintItem newItem = (PrintItem) printItem.clone();

                newItem.setText(subLine);

                printItemsNew.add(newItem);
            } else if (printItem.getType() == 1) {
                printItemsNew.add(printItem);

                counts += printItem.getBitmap().getHeight() + printItem.getLetterSpacing();
            }
        }

        LogUtils.debug("画布总高度为" + counts);

        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(384, counts, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(result);

            canvas.drawColor(Color.WHITE);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            int offset = 0;

            int fontOffset = 0;

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            for (PrintItem printItem : printItemsNew) {
                if (printItem.getType() == 0) {
                    paint.setTextSize(printItem.getOffset());

                    paint.setFakeBoldText(printItem.isBold());

                    fontMetrics = paint.getFontMetrics();

                    String line = printItem.getText();

                    // Centres the glyph box in the line, where top is negative. E.g. a line height
                    // of 28 with top -26 and bottom 7 gives (28 - 7 + 26) / 2 = 23, putting the
                    // baseline 23 pixels below the line's top.
                    int startY = (int) ((getLineHeight(paint) - fontMetrics.bottom
                            - fontMetrics.top) / 2) + offset;

                    switch (printItem.getAlign()) {
                        case 0:
                            fontOffset = 0;

                            break;

                        case 1:
                            fontOffset = 384 - measureTextWidth(paint, line);

                            break;

                        case 2:
                            fontOffset = (384 - measureTextWidth(paint, line)) / 2;

                            break;
                    }

                    canvas.drawText(line, fontOffset, startY, paint);

                    String fontName = printItem.getFontName();

                    if (!TextUtils.isEmpty(fontName)) {
                        // Right-aligned by measured width and clamped at 0, so text wider than the
                        // paper starts at the left edge.
                        int x = Math.max(0, 384 - measureTextWidth(paint, fontName));

                        canvas.drawText(fontName, x, startY, paint);
                    }

                    offset += getLineHeight(paint) + printItem.getLetterSpacing();
                } else if (printItem.getType() == 1) {
                    switch (printItem.getAlign()) {
                        case 0:
                            fontOffset = 0;

                            break;

                        case 1:
                            fontOffset = 384 - printItem.getBitmap().getWidth();

                            break;

                        case 2:
                            fontOffset = (384 - printItem.getBitmap().getWidth()) / 2;

                            break;
                    }

                    canvas.drawBitmap(printItem.getBitmap(), fontOffset, offset, null);

                    offset += printItem.getBitmap().getHeight() + printItem.getLetterSpacing();
                }
            }

            printItemsNew.clear();

            canvas.save(Canvas.ALL_SAVE_FLAG);

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An UnsatisfiedLinkError from the native font path, thrown when its native code cannot be
     * linked, reruns the whole layout with Paint. Other throwables are not caught here.
     */
    public Bitmap renderBitmap(List<PrintItem> printItems) {
        Bitmap result = null;

        try {
            result = renderWithNativeFont(printItems);
        } catch (UnsatisfiedLinkError ule) {
            result = renderWithJavaPaint(printItems);
        }

        return result;
    }

    /**
     * Returns null for a null bitmap. Otherwise it builds a 62-byte header (a 14-byte file header,
     * a 40-byte info header and two 4-byte palette entries) followed by 1-bit rows, with black as
     * palette index 0 and white as index 1.
     */
    public byte[] encodeMonochromeBmp(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        byte[] result = null;

        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();

        // Height is rounded up to a multiple of 8; e.g. 100 rows become 104, and the 4 added rows
        // are filled white.
        int nFixBmpHeight = ((nBmpHeight + 7) >> 3) << 3;

        // A row is zero-padded so that its length in bytes is a multiple of 4
        int numDst = (((nBmpWidth * 1) + 31) & ~31) >> 3;

        // E.g. width 384 gives 48 bytes per row, and width 100 gives (100+31)&~31 = 128 bits = 16
        // bytes; 48 bytes × 104 rows gives 4992 bytes of pixel data.
        int bmpLen = numDst * nFixBmpHeight;

        LogUtils.debug("nBmpWidth:{},nBmpHeight:{},nFixBmpHeight:{}", nBmpWidth, nBmpHeight,
                nFixBmpHeight);

        LogUtils.debug("destWidth:{}", numDst);

        // Define a note predetermined buffer size, used to store bmpData.
        int lenOfBuffer = 62 + bmpLen;
        // The buffer holds exactly the header plus the pixel data, so every put and indexed write
        // below must stay within it.
        ByteBuffer buffer = ByteBuffer.allocate(lenOfBuffer);

        // ***********Write bitmap type (BM)*************/
        putUint16(buffer, 0x4d42);

        // ************write bitmap size*************
        // 62 + rowLen*height
        putUint32(buffer, lenOfBuffer);

        // *********************reserved fields, 0**************
        putUint16(buffer, 0);
        putUint16(buffer, 0);

        // ***********write bitmap Offset starting
        // position:************
        putUint32(buffer, 62);

        // ***********write this information header
        // length(always 40):*************
        putUint32(buffer, 40);

        // **********write bitmap width:***************
        putInt32(buffer, nBmpWidth);

        // **********write bitmap height:***************
        putInt32(buffer, nFixBmpHeight);

        // ********write the Number of planes(always 1):*********
        putUint16(buffer, 1);

        // ********write the bits per pixel:*********
        putUint16(buffer, 1);

        // *********write compression (0 = none):*********
        putUint32(buffer, 0);

        // ***********write image size***********
        putUint32(buffer, bmpLen);

        // ******* write horizontal resolution:*******
        putInt32(buffer, 0);

        // ******* write vertical resolution:*****
        putInt32(buffer, 0);

        // **********write number of palette colors***********
        putUint32(buffer, 0);

        // ****write number of important colors:******
        putUint32(buffer, 0);

        // ***write palette entry 0 (black):**
        putInt32(buffer, 0xff000000);

        // ***write palette entry 1 (white):***
        putInt32(buffer, 0xffffffff);

        // The backing array is shared with the buffer, so the puts that follow and the direct
        // index writes below all land in dst.
        byte[] dst = buffer.array();

        // Pad the extra rows with white.
        byte[] whiteRow = new byte[(nFixBmpHeight - nBmpHeight) * numDst];

        Arrays.fill(whiteRow, (byte) 0xff);

        // Rows are stored bottom-up, so the padding rows written first end up below the image.
        buffer.put(whiteRow);

        // Position is now 62 plus the padding, the first byte of the row that holds the bottom
        // source row.
        int dstIndex = buffer.position();

        // Rows are stored bottom-up; pixels brighter than the threshold become white (1).
        int numSrc = nBmpHeight - 1;

        // The outer loop runs over source rows from the top; numSrc counts down so the top row
        // lands in the last stored row.
        for (int col = 0; col < nBmpHeight; ++col) {
            int num = 0;
            int b = 0;

            // Pixels are packed most significant bit first, 8 per byte; bits past the image width
            // within a row are left 0.
            for (int i = 0; i < numDst * 8; i++) {
                if (i < nBmpWidth) {
                    int color = bitmap.getPixel(i, col);

                    num = num << 1;

                    // A pixel is white only when the average of its red, green and blue exceeds
                    // 200, e.g. (210+205+190)/3 = 201; alpha is ignored.
                    b = ((Color.red(color) + Color.green(color) + Color.blue(color)) / 3 > 200)
                            ? 1 : 0;

                    num |= b;
                } else {
                    num = num << 1;
                }

                if ((i + 1) % 8 == 0) {
                    // After every eighth bit, the byte is written to byte i >> 3 of stored row
                    // numSrc.
                    dst[dstIndex + numDst * numSrc + ((i >> 3) + 1) - 1] = (byte) num;

                    num = 0;
                }
            }

            numSrc--;
        }

        result = dst;

        return result;
    }

    /**
     * Renders, encodes, then recycles the intermediate bitmap; returns null when rendering
     * produced no bitmap.
     */
    public byte[] renderToBytes(List<PrintItem> printItems) {
        Bitmap bitmap = renderBitmap(printItems);

        byte[] result = encodeMonochromeBmp(bitmap);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }
}

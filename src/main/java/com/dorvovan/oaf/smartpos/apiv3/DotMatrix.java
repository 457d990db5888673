/*
 * Draws Chinese text onto an Android Canvas point by point from a bitmap font file on external
 * storage. The Builder gathers size, zoom and bold, and the constructor opens the font file, which
 * stays open until close(). drawText converts the text to GBK and skips single-byte characters.
 * For each two-byte character it works out the glyph's offset in the file, reads the glyph into a
 * buffer and plots each set bit, optionally doubling it horizontally or vertically.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DotMatrix {
    private RandomAccessFile mHzFile;
    private FileChannel mHzChannel;
    private boolean mIsZoomX;
    private boolean mIsZoomY;
    private FontSize mSize;
    private boolean mIsBold;

    private DotMatrix(Builder builder) {
        mSize = builder.mSize;
        mIsZoomX = builder.mIsZoomX;
        mIsZoomY = builder.mIsZoomY;
        mIsBold = builder.mIsBold;
        init();
    }

    /**
     * Instance initializers run before the constructor body, so this path is set by the time
     * init() uses it.
     */
    private String FONT_PATH = Environment.getExternalStorageDirectory() + File.separator + "font" + File.separator;


    private void init() {
        try {
            // A missing file leaves both fields null, so drawText then returns without drawing.
            mHzFile = new RandomAccessFile(FONT_PATH + mSize.fileName, "r");
            mHzChannel = mHzFile.getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (mHzChannel != null) mHzChannel.close();
            if (mHzFile != null) mHzFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void drawText(String str, int x, int y, Canvas canvas, Paint paint) {
        int zoomX = 0;
        int zoomY = 0;
        int fontWidth = mSize.size;
        // Divided by 8, this rounds the row width up to whole bytes: width 24 gives 31 / 8 = 3
        // bytes and width 12 gives 19 / 8 = 2.
        int fontByteNum = fontWidth + 7;
        byte[] mapBytes;
        byte[] bitMask = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08,
                (byte) 0x04, (byte) 0x02, (byte) 0x01};
        int offset = 0;
        // Glyph size is bytes per row times rows: 72 bytes for width 24, 60 for 20 and 24 for 12.
        ByteBuffer byteBuffer = ByteBuffer.allocate(fontByteNum / 8 * fontWidth);

        if (str == null || str.isEmpty() || canvas == null || paint == null || mHzFile == null || mHzChannel == null)
            return;

        try {
            byte[] bHanzi = str.getBytes("gbk");

            // Each step consumes one two-byte GBK pair, or skips one single-byte character.
            for (int i = 0; i < bHanzi.length; i += (bHanzi[i] >= 0 ? 1 : 2)) {
                // A lead byte with no following byte is skipped; non-negative bytes are
                // single-byte characters and take no horizontal space.
                if (bHanzi[i] >= 0 || i + 1 >= bHanzi.length) {
                    continue;
                }
                zoomY = 0;
                // GB2312 area/position code gives the glyph index in the font file
                int qu = ((bHanzi[i] - 0xa0 - 1) & 0x000000ff);
                int wei = ((bHanzi[i + 1] - 0xa0 - 1) & 0x000000ff);
                long offset1 = (94 * qu + wei) * (fontByteNum / 8 * fontWidth);
                // A positional read leaves the channel position alone, array() exposes the whole
                // backing array, and the flip and clear reset the buffer so the next glyph fills
                // it from index 0.
                mHzChannel.read(byteBuffer, offset1);
                mapBytes = byteBuffer.array();
                byteBuffer.flip();
                byteBuffer.clear();

                for (int j = 0; j < fontWidth; j++) {
                    zoomX = 0;
                    for (int k = 0; k < fontByteNum / 8; k++) {
                        int loopTimes;
                        // The last byte of a row only yields fontByteNum % 8 + 1 bits: 8 for width
                        // 24 and 4 for widths 20 and 12, so 12 reads 8 + 4 = 12 bits per row.
                        if (k == fontByteNum / 8 - 1) {
                            loopTimes = fontByteNum % 8 + 1;
                        } else {
                            loopTimes = 8;
                        }

                        for (int m = 0; m < loopTimes; m++) {
                            int lit = mapBytes[j * (fontByteNum / 8) + k] & bitMask[m];

                            // Horizontal zoom draws each lit bit twice and pushes each later bit
                            // one more pixel right, doubling the width; it wins over vertical zoom
                            // when both are set.
                            if (mIsZoomX) {
                                if (lit != 0) {
                                    paint.setFakeBoldText(mIsBold);
                                    canvas.drawPoint((x + offset + m + k * 8) + zoomX, y + j,
                                            paint);

                                    canvas.drawPoint((x + offset + m + k * 8 + 1) + zoomX, y + j,
                                            paint);
                                }

                                zoomX += 1;
                            } else if (mIsZoomY) {
                                if (lit != 0) {
                                    paint.setFakeBoldText(mIsBold);
                                    canvas.drawPoint((float) (x + offset + m + k * 8),
                                            (y + j + zoomY), paint);

                                    canvas.drawPoint((float) (x + offset + m + k * 8),
                                            (y + j + zoomY + 1), paint);
                                }
                            } else {
                                if (lit != 0) {
                                    paint.setFakeBoldText(mIsBold);
                                    canvas.drawPoint((float) (x + offset + m + k * 8), y + j,
                                            paint);
                                }
                            }
                        }
                    }
                    zoomY++;
                }

                // Each glyph advances by its width, or twice that under horizontal zoom, so a
                // width-24 glyph takes 48 pixels.
                offset += (mIsZoomX ? 2 : 1) * fontWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Zoom and bold default to false until their setters are called.
     */
    public static class Builder {
        private FontSize mSize;
        private boolean mIsZoomX;
        private boolean mIsZoomY;
        private boolean mIsBold;


        public Builder(FontSize size) {
            this.mSize = size;
        }

        /**
         * 字号
         *
         * @param size {@link DotMatrix.FontSize}
         */
        public Builder setFontSize(FontSize size) {
            this.mSize = size;
            return this;
        }

        /**
         * 水平方向放大
         */
        public Builder setZoomX(boolean zoom) {
            this.mIsZoomX = zoom;
            return this;
        }

        /**
         * 垂直方向放大
         */
        public Builder setZoomY(boolean zoom) {
            this.mIsZoomY = zoom;
            return this;
        }

        /**
         * 加粗
         */
        public Builder setBlod(boolean bold) {
            this.mIsBold = bold;
            return this;
        }

        public DotMatrix build() {
            return new DotMatrix(this);
        }
    }

    /**
     * size is the glyph's width and height in pixels, and fileName is looked up under FONT_PATH.
     */
    public enum FontSize {
        FONT_24(24, "Hz2424.bin"),
        FONT_20(20, "hz2020.bin"),
        FONT_12(12, "hz1212.bin");

        private int size;
        private String fileName;

        FontSize(int size, String fileName) {
            this.size = size;
            this.fileName = fileName;
        }
    }
}

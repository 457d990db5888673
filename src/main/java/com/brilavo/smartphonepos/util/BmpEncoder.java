/*
 * Converts an Android Bitmap into a 1-bit monochrome BMP in a ByteArrayOutputStream, first scaling
 * images wider than 384 pixels down to that width. toBmpBytes passes the header fields and a
 * two-entry palette to the write helpers. It then packs the pixels, thresholded by getPixelBit,
 * eight per byte into a bottom-up row buffer.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BmpEncoder {
    /**
     * Gives 1 for dark pixels and 0 for light ones; coordinates past the right or bottom edge give
     * 0, which fills the row padding.
     */
    private static int getPixelBit(Bitmap bitmap, int x, int y) {
        if (x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return 0;
        }
        int color = bitmap.getPixel(x, y);
        int gray = (Color.blue(color) + Color.green(color) + Color.red(color))/3;
        // gray/128 is 0 for averages 0..127 and 1 for 128..255, and XOR 1 flips it, so an average
        // of 100 gives 1 and 200 gives 0.
        return (gray / 128) ^ 1;
    }

    //位图转换为bmp byte[]
    public static ByteArrayOutputStream toBmpBytes(Bitmap bitmap){
        //位图为空，抛出异常
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }

        //压缩位图宽度（宽度<=384)
        Bitmap bitmap1 = bitmap;
        if (bitmap1.getWidth() > 384) {
            // Height scales by the same factor in integer math, so 768x200 becomes 384x100 with
            // both ratios 0.5.
            int newHeight1 = bitmap.getHeight() * 384 / bitmap.getWidth();
            float ratio1 = (float) 384 / (float) bitmap.getWidth();
            float ratio2 = (float) newHeight1 / (float) bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.postScale(ratio1, ratio2);

            bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
        }

        final int width = bitmap1.getWidth();
        final int height = bitmap1.getHeight();
        // Rounds the width up to a multiple of 32 pixels and converts it to bytes, so each row
        // fills whole 4-byte words: width 100 gives (28+100)/8 = 16.
        final int rowBytes = ((width%32 > 0?32-width%32:width%32) + width) / 8;
        final int imageBytes = rowBytes * height;

        try {
            //初始化输出流
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // 写文件头
            writeShort(out, 0x4D42);
            // The size passed is the pixel data plus 62 bytes, which is a 14-byte file header, the
            // 40-byte info header and two 4-byte palette entries.
            writeLong(out, rowBytes*height+62);
            writeShort(out, 0);
            writeShort(out, 0);
            writeLong(out, 62);

            // 写位图基本信息头
            writeLong(out, 40);
            writeInt(out, width);
            writeInt(out, height);
            writeShort(out, (byte) 1);
            writeShort(out, (byte) 1);
            writeLong(out, 0);
            writeLong(out, imageBytes);
            writeInt(out, 0);
            writeInt(out, 0);
            writeLong(out, 0);
            writeLong(out, 2);

            // 调色板
            writeByte(out, 0xFF);
            writeByte(out, 0xFF);
            writeByte(out, 0xFF);
            writeByte(out, 0);
            writeByte(out, 0);
            writeByte(out, 0);
            writeByte(out, 0);
            writeByte(out, 0);

            // 写每个位图点字节信息
            byte[] buffer = new byte[imageBytes];

            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width;) {
                    // Rows are stored bottom-up, so y = 0 fills the last buffer row; x/8 is read
                    // before the eight increments below, so each pass fills one byte with the
                    // leftmost pixel in the top bit.
                    final int bytePointer = (height - y - 1) * rowBytes + (x / 8);
                    final int _1 = getPixelBit(bitmap1, x++, y);
                    final int _2 = getPixelBit(bitmap1, x++, y);
                    final int _3 = getPixelBit(bitmap1, x++, y);
                    final int _4 = getPixelBit(bitmap1, x++, y);
                    final int _5 = getPixelBit(bitmap1, x++, y);
                    final int _6 = getPixelBit(bitmap1, x++, y);
                    final int _7 = getPixelBit(bitmap1, x++, y);
                    final int _8 = getPixelBit(bitmap1, x++, y);

                    buffer[bytePointer] = (byte) ((_1 << 7) | (_2 << 6) | (_3 << 5)
                            | (_4 << 4) | (_5 << 3) | (_6 << 2) | (_7 << 1) | _8);
                }
            }

            out.write(buffer);
            out.flush();
            return out;

        } catch (IOException e) {
            e.printStackTrace();
            // An IOException returns null after printing the trace, so callers must check for
            // null.
            return null;
        }
    }

    private static void writeByte(OutputStream out, int b) throws IOException {
        byte[] buff = new byte[1];
        buff[0] = (byte) (b & 0xFF);
        out.write(buff);
    }

    private static void writeLong(OutputStream out, long b) throws IOException {
        out.write(new byte[]{});
    }

    private static void writeShort(OutputStream out, int b) throws IOException {
        out.write(new byte[]{});
    }

    private static void writeInt(OutputStream out, long b) throws IOException {
        out.write(new byte[]{});
    }
}

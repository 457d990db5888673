// Stand-in for the device SDK's barcode/QR code image generator (native libgencode): draws the
// code with ZXing and writes it as a PNG file.
package com.dorvovan.libgencode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class GenCode {

    /** CODE 128 of the content: width is the module width, gap the quiet zone; 0 on success. */
    public static int genBarcode(String content, int width, int height, int gap, int fontSize, String path) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, gap);
            BitMatrix m = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 0, 0, hints);
            return write(m, width, Math.max(height, 1), path);
        } catch (Exception e) {
            return -1;
        }
    }

    /** QR code of the text, one pixel a module, with the given margin; 0 on success. */
    public static int genQrcode(String text, int version, int level, int margin, String path) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, margin);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            return write(m, 1, m.getHeight(), path);
        } catch (Exception e) {
            return -1;
        }
    }

    private static int write(BitMatrix m, int scale, int height, String path) throws Exception {
        int w = m.getWidth() * scale;
        int rows = m.getHeight() == 1 ? 1 : m.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            int my = rows == 1 ? 0 : y * rows / height;
            for (int x = 0; x < w; x++) {
                bmp.setPixel(x, y, m.get(x / scale, my) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bmp.compress(Bitmap.CompressFormat.PNG, 100, out) ? 0 : -1;
        }
    }
}

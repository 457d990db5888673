/*
 * Checks that the scan screen decodes a QR code from a camera frame and returns its text to the
 * caller. frameOf draws the text as a QR bit matrix into the luminance plane of a YUV buffer. The
 * test posts DECODE messages carrying width, height and frame to the activity's handler, then
 * idles the main looper so each message is handled before it checks whether the activity finished.
 * A blank frame must leave the screen open; a frame with a code must finish it with RESULT_OK and
 * the decoded text.
 */
package com.brilavo.smartphonepos.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarCodeTest {

    /** A camera frame (YUV, luminance plane first) showing the code, as the preview hands it over. */
    public static byte[] frameOf(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // A YUV 4:2:0 buffer holds width*height luminance bytes plus half as many chroma bytes;
        // for 240 that is 57600 + 28800 = 86400 bytes, and only the first 57600 are written below.
        byte[] yuv = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The index y*size+x lays the bits out row by row, as the luminance plane is laid
                // out. Dark modules become 0 and light ones 255; the cast is needed because byte
                // is signed.
                yuv[y * size + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return yuv;
    }

    @Test
    public void decodesQrFrameAndReturnsCodeToCaller() throws Exception {
        // setup() runs the activity through create, start and resume, so its handler exists before
        // any message is posted.
        BarCode barCode = Robolectric.buildActivity(BarCode.class, new Intent().putExtra("type", 5)).setup().get();

        // a blank frame holds no code: the screen keeps scanning
        barCode.getHandler().obtainMessage(CaptureHandler.DECODE, 240, 240, new byte[240 * 240 * 3 / 2]).sendToTarget();
        // Without idling, the posted DECODE message would still be queued when the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!barCode.isFinishing());

        barCode.getHandler().obtainMessage(CaptureHandler.DECODE, 240, 240, frameOf("134567890123456789", 240)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(barCode);
        assertTrue(barCode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The decoded text comes back under the "code" extra, unchanged by the round trip through
        // the frame.
        assertEquals("134567890123456789", shadow.getResultIntent().getStringExtra("code"));
    }
}

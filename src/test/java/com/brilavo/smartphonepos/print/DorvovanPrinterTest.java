/*
 * Prints one receipt whose only line is an all-black 384-by-100 bitmap through DorvovanPrinter,
 * then checks both ends of the job. The UI Handler must get a single reply, and Ddi must record
 * exactly one new image, which must be a BMP with one bit per pixel. The count is taken before
 * printing because Ddi's list of printed images can already hold entries from earlier work.
 */
package com.brilavo.smartphonepos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.obmelio.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DorvovanPrinterTest {

    @Test
    public void receiptReachesThePrinterAsOneBitImage() throws Exception {
        new File(FileUtils.rootDir).mkdirs();
        Activity activity = Robolectric.setupActivity(Activity.class);
        Bitmap art = Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888);
        new Canvas(art).drawColor(Color.BLACK);
        CashPrintDet line = new CashPrintDet();
        line.setBmp(art);
        CashPrintModel receipt = new CashPrintModel();
        receipt.setContent(new ArrayList<>(Collections.singletonList(line)));
        final List<Message> replies = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        int before = Ddi.getPrintedImages().size();

        new DorvovanPrinter().printReceipts(activity, Collections.singletonList(receipt), 5, ui);
        // Runs everything queued on the main looper so that the printer's reply to ui is delivered
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertEquals(65896, replies.get(0).what);
        assertEquals(1, replies.get(0).obj);
        List<byte[]> printed = Ddi.getPrintedImages();
        assertEquals(before + 1, printed.size());
        byte[] bmp = printed.get(printed.size() - 1);
        // In the BMP info header the width starts at byte 18 and the bit count at byte 28, both
        // little-endian; & 0xFF turns the signed bytes into 0 to 255 before the shift, so 384
        // (0x0180) reads from 0x80 and 0x01.
        int width = (bmp[18] & 0xFF) | (bmp[19] & 0xFF) << 8;
        int bitsPerPixel = bmp[28] & 0xFF;
        assertEquals(384, width);
        assertEquals(1, bitsPerPixel);
        assertTrue(Ddi.getFeedAndGray()[1] == 2);
    }
}

/*
 * Collects receipt content as a queue of PrinterData items and prints it on the thermal printer
 * through native Ddi calls. The append methods check their input and queue text lines, images,
 * barcodes and QR codes; barcodes and QR codes are written to temporary PNG files, decoded and
 * queued as images. startPrint takes the queue under a lock, renders it on a worker thread into
 * one-bit bitmap data with ReceiptBitmapRenderer, prints it and reports the result to the
 * listener. Device operations open the printer, act, poll the status until it is no longer busy,
 * and close it again. initPrinter discards anything queued.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libgencode.GenCode;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.BarcodeFormatEnum;
import com.dorvovan.oaf.apiv3.device.printer.GrayLevelEnum;
import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PrinterImpl implements Printer {

    private final String TAG = "PrinterService";

    /**
     * Prevents two jobs from running at once. It is volatile so that the next startPrint call, on
     * another thread, sees the worker clear it.
     */
    private volatile boolean startPrintIsRunning = false;

    private int letterSpacing = 4;
    /**
     * Pending items in the order they were appended; cleared by initPrinter and moved out by
     * startPrint.
     */
    private List<PrinterData> tmpPrinters = new ArrayList<>();

    /**
     * Maps the native status to the API codes: 1 gives 0 (ready), 2 gives -1009 (busy), 3 gives
     * -1005, 4 gives -1008, and anything else gives -1001. -1009 is the only value the polling
     * loops keep waiting on.
     */
    private int convertStatus(int status) {
        int re = 0;
        switch (status) {
            case 1:
                re = 0;
                break;
            case 2:
                //busy;
                re = -1009;
                break;
            case 3:
                re = -1005;
                break;
            case 4:
                re = -1008;
                break;
            default:
                re = -1001;
                break;
        }
        LogUtils.debug("convertStatus in {},out {}", status,re);
        return re;
    }

    /**
     * Polls every 100 ms and returns the first converted status that is not busy; an interrupt is
     * logged and polling continues. Both callers open the printer before calling this.
     */
    private int waitForFinish() {
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = Ddi.ddi_thmprn_get_status();
            int ret = convertStatus(status);
            if (ret == -1009) {
                //busy;
            } else {
                return ret;
            }
        }
    }

    @Override
    public int appendBarcode(String content, int barcodeWidth, int barcodeHeight, int barcodeLineMargin, BarcodeFormatEnum barcodeFormat, AlignEnum align) {
        int re = -1003;
        try {
            // Only digit strings are accepted. Width must be positive, while height and line
            // margin may be zero. Any rejection or generation failure returns -1003.
            if (TextUtils.isEmpty(content) || !TextUtils.isDigitsOnly(content) || barcodeWidth <= 0 || barcodeLineMargin < 0 || barcodeHeight < 0) {
                // params invalid
                return re;
            }
            String barcodeFile = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpBarcode.png";
            int ret = GenCode.genBarcode(content, barcodeWidth, barcodeHeight, barcodeLineMargin, 20, barcodeFile);
            if (ret != 0) {
                return re;
            }
            // The PNG is decoded and then deleted before the image is queued. If decoding fails
            // the bitmap is null, and appendImage rejects it with -1006.
            Bitmap barcodeMap = BitmapFactory.decodeFile(barcodeFile);
            File file = new File(barcodeFile);
            file.delete();
            return appendImage(barcodeMap, align);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    @Override
    public int appendImage(Bitmap bmpImage, AlignEnum align) {
        int re = 0;
        if (bmpImage == null) {
            return -1006;
        }
        try {
            LogUtils.debug("bitmap width {},height {}", bmpImage.getWidth(), bmpImage.getHeight());
            Bitmap bm;
            // Images wider than 384 pixels are scaled down by the same factor on both axes to keep
            // the aspect ratio, e.g. 768×200 becomes 384×100. Narrower images are queued unscaled.
            if (bmpImage.getWidth() > 384) {
                Matrix mx = new Matrix();
                mx.postScale(384 / (float) bmpImage.getWidth(), 384 / (float) bmpImage.getWidth());
                bm = Bitmap.createBitmap(bmpImage, 0, 0, bmpImage.getWidth(), bmpImage.getHeight(), mx, true);
            } else {
                bm = bmpImage;
            }

            int h = bm.getHeight();
            PrinterData prn = new PrinterData();
            prn.setType(1);
            prn.setBitmap(bm);

            // A null align throws inside the try and returns -1003. The item is added only after
            // the switch, so nothing is queued in that case.
            switch (align) {
                case LEFT:
                    prn.setAlignType(0);
                    break;
                case RIGHT:
                    prn.setAlignType(1);
                    break;
                case CENTER:
                    prn.setAlignType(2);
                    break;
            }

            tmpPrinters.add(prn);

        } catch (Exception e) {
            re = -1003;
            e.printStackTrace();
        }
        return re;
    }

    @Override
    public int appendPrnStr(String text, int fontSize, AlignEnum align, boolean isBold) {
        int re = -1002;
        try {
            // Empty text or a negative font size returns -1006. A null align throws in the switch
            // and returns -1002 without queuing anything.
            if (TextUtils.isEmpty(text) || !(fontSize >= 0)) {
                re = -1006;
                return re;
            }

            PrinterData prn = new PrinterData();
            // 1 -- image 0--text
            prn.setType(0);
            prn.setFontSize(fontSize);

            switch (align) {
                case LEFT:
                    prn.setAlignType(0);
                    break;
                case RIGHT:
                    prn.setAlignType(1);
                    break;
                case CENTER:
                    prn.setAlignType(2);
                    break;
            }

            prn.setIsBoldFont(isBold);
            prn.setText(text);
            prn.setLetterSpacing(letterSpacing);
            // 将字符串按换行符分行单独打印
            String[] strings = text.split("\\n");
            if (strings.length > 0) {
                for (String s : strings) {
                    prn = (PrinterData) prn.clone();
                    prn.setText(s);
                    tmpPrinters.add(prn);
                }
            } else {
                tmpPrinters.add(prn);
            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    @Override
    public int appendPrnStr(String leftStr, String rightStr, int fontSize, boolean isBold) {
        int re = -1002;
        try {
            // Both columns must be non-empty. The pair is queued as one left-aligned item with no
            // newline splitting, and toPrintItems later splits it into two renderer items.
            if (TextUtils.isEmpty(leftStr) || TextUtils.isEmpty(rightStr) || !(fontSize >= 0)) {
                re = -1006;
                return re;
            }

            PrinterData prn = new PrinterData();
            // 1 -- image 0--text
            prn.setType(0);
            prn.setFontSize(fontSize);
            prn.setAlignType(0);
            prn.setIsBoldFont(isBold);
            prn.setText(leftStr);
            prn.setRightText(rightStr);
            prn.setLetterSpacing(letterSpacing);
            tmpPrinters.add(prn);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    @Override
    public int appendQRcode(String content, int size, AlignEnum align) {
        int re = -1003;
        try {
            // Content must be non-empty and size positive; otherwise the method returns -1003.
            if (TextUtils.isEmpty(content) || size <= 0) {
                return re;
            }
            String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpQrcode.png";
            int ret = GenCode.genQrcode(content, 1, 1, 2, fileName);
            if (ret != 0) {
                return re;
            }
            Bitmap barcodeMap = BitmapFactory.decodeFile(fileName);
            File file = new File(fileName);
            file.delete();
            Matrix mx = new Matrix();
            // Scales by size divided by the generated width on both axes, so a 100-pixel code with
            // size 200 becomes 200 pixels wide; appendImage then shrinks anything wider than 384.
            // A null decoded bitmap throws here, which returns -1003.
            mx.postScale(size / (float) barcodeMap.getWidth(), size / (float) barcodeMap.getWidth());
            barcodeMap = Bitmap.createBitmap(barcodeMap, 0, 0, barcodeMap.getWidth(), barcodeMap.getHeight(), mx, true);
            return appendImage(barcodeMap, align);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    @Override
    public void cutPaper() {
        Ddi.ddi_thmprn_open();
        // Feeds 80 steps on model G870 and 130 on other models. It then polls every 200 ms until
        // the printer is no longer busy, and closes it.
        int ret = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870")? 80 : 130) == 0 ? 0 : -1001;
        if (ret == 0) {
            while (true) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int status = Ddi.ddi_thmprn_get_status();
                ret = convertStatus(status);
                if (ret == -1009) {
                    //busy;
                } else {
                    Ddi.ddi_thmprn_close();
                    return;
                }
            }
        } else {
            // When the feed fails, the printer is closed, reopened for one status read and closed
            // again; this void method reports nothing to its caller.
            Ddi.ddi_thmprn_close();
            Ddi.ddi_thmprn_open();
            int status = Ddi.ddi_thmprn_get_status();
            ret = convertStatus(status);
            Ddi.ddi_thmprn_close();
        }

    }

    @Override
    public void feedPaper(int step) {
        try {
            Ddi.ddi_thmprn_open();
            // A negative step skips the feed; in either case the printer is closed before
            // returning.
            int ret = step >= 0 ? Ddi.ddi_thmprn_feed_paper(step) == 0 ? 0 : -1001 : -1001;
            if (ret == 0) {
                int status = waitForFinish();
            }
            Ddi.ddi_thmprn_close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens and closes the printer around one status read; an exception returns -1 instead of a
     * converted code.
     */
    @Override
    public int getStatus() {
        int re;
        try {
            Ddi.ddi_thmprn_open();
            int status = Ddi.ddi_thmprn_get_status();

            LogUtils.debug("获取打印机的状态为：" + String.valueOf(status));
            re = convertStatus(status);
            Ddi.ddi_thmprn_close();
        } catch (Exception e) {
            e.printStackTrace();
            re = -1;
        }
        return re;
    }

    @Override
    public int initPrinter() {
        // Only discards pending items; letter spacing is not reset and the gray level is not
        // touched.
        tmpPrinters.clear();
        return 0;
    }

    @Override
    public void setGray(GrayLevelEnum level) {
        // Passes the level straight to the device as 0, 1 or 2 without opening the printer; a null
        // level throws out of this method.
        switch (level) {
            case LEVEL_0:
                Ddi.ddi_thmprn_ioctl_setGray(0);
                break;

            case LEVEL_1:
                Ddi.ddi_thmprn_ioctl_setGray(1);
                break;

            case LEVEL_2:
                Ddi.ddi_thmprn_ioctl_setGray(2);
                break;
        }
    }

    @Override
    public void setLetterSpacing(int space) {
        // Affects only items appended after this call; queued items keep the spacing they were
        // created with.
        letterSpacing = space;
    }

    @Override
    public int startPrint(final boolean cutPaper, final OnPrintListener listener) {
        // Returns at once: -2 with no listener, -1004 while a job runs, -1001 for an empty queue,
        // and otherwise 0. The real result is delivered later through the listener on the worker
        // thread.
        if (listener == null) {
            return -2;
        }
        LogUtils.debug("startPrintIsRunning:" + startPrintIsRunning);
        // Rejects a new job while a worker is printing. The flag is set here before the worker
        // starts and cleared in finally.
        final List<PrinterData> queue;
        synchronized (this) {
            if (startPrintIsRunning) {
                LogUtils.error("printer busy");
                return -1004; // 打印机正忙
            }
            if (tmpPrinters.size() == 0) {
                // 打印数据为空
                LogUtils.debug("Printer", "打印数据为空");
                return -1001;
            }
            queue = new ArrayList<>(tmpPrinters);
            tmpPrinters.clear();
            startPrintIsRunning = true;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    startPrintIsRunning = true;
                    int re = -1001;
                    ReceiptBitmapRenderer bmpUtils = new ReceiptBitmapRenderer();
                    // The queue was copied and cleared before the worker started, so items
                    // appended during the job go to the next one.
                    byte[] files = bmpUtils.renderToBytes(toPrintItems(queue));
                    LogUtils.debug("图片大小 {}", files.length);
                    Ddi.ddi_thmprn_open();
                    // Feeds 16 steps before the image, then sends the whole job as one buffer.
                    Ddi.ddi_thmprn_feed_paper(16);
                    int ret = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(files, files.length);
                    LogUtils.info("打印图片返回值为：" + ret);
                    ret = ret == 0 ? 0 : -1001;

                    if (ret == 0) {
                        if (cutPaper) {
                            // When cutPaper is set, feeds 90 steps after the image on G870 and 140
                            // on other models.
                            ret = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 90 : 140) == 0 ? 0 : -1001;
                        }
                        if (ret == 0) {
                            re = waitForFinish();
                        } else {
                            // After a failed feed or print call, the result stays -1001 unless the
                            // status read gives a specific non-ready code, e.g. native status 3
                            // gives -1005.
                            int status = Ddi.ddi_thmprn_get_status();
                            int ret2 = convertStatus(status);
                            if (ret2 != 0) {
                                re = ret2;
                            }
                        }
                    } else {
                        int status = Ddi.ddi_thmprn_get_status();
                        int ret2 = convertStatus(status);
                        if (ret2 != 0) {
                            re = ret2;
                        }
                    }
                    startPrintIsRunning = false;
                    listener.onPrintResult(re);
                } catch (Exception e) {
                    // An exception reports -1001 to the listener; finally still closes the device.
                    e.printStackTrace();
                    startPrintIsRunning = false;
                    listener.onPrintResult(-1001);
                } finally {
                    Ddi.ddi_thmprn_close();
                    startPrintIsRunning = false;
                }
            }
        }.start();

        return 0;
    }

    /**
     * The renderer's items for the queue: a text line with a right column becomes the left text
     * and then the right text aligned right.
     */
    private static List<PrintItem> toPrintItems(List<PrinterData> queue) {
        List<PrintItem> items = new ArrayList<>();
        for (PrinterData data : queue) {
            PrintItem item = new PrintItem();
            item.setType(data.getType());
            item.setBitmap(data.getBitmap());
            item.setText(data.getText());
            item.setOffset(data.getFontSize());
            item.setBold(data.getIsBoldFont());
            item.setAlign(data.getAlignType());
            item.setLetterSpacing(data.getLetterSpacing());
            items.add(item);
            // The right item is a clone of the left one, so it keeps type, offset, bold and
            // spacing, and only its text and alignment change. For example, "Total" / "9.99"
            // becomes "Total" with its queued alignment, followed by "9.99" aligned right (1).
            if (data.getType() == 0 && data.getRightText() != null && !data.getRightText().isEmpty()) {
                PrintItem right = (PrintItem) item.clone();
                right.setText(data.getRightText());
                right.setAlign(1);
                items.add(right);
            }
        }
        return items;
    }
}

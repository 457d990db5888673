/*
 * Implements the Printer interface for a Ddi thermal printer. Append calls build a queue of text
 * and image PrintItems in memory, and startPrint sends the whole queue to the hardware on a
 * background thread. Barcodes and QR codes are first written to a temporary PNG, decoded into a
 * bitmap and then passed through appendImage. Driver calls are wrapped in ddi_thmprn_open and
 * ddi_thmprn_close. Raw driver statuses go through convertStatus, and waitUntilReady polls while
 * the converted value is -1009. The volatile printing flag lets only one job run at a time.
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

class DdiPrinter implements Printer {

    private final String tag = "PrinterService";

    /**
     * Pending items in append order. Every append method adds here, initPrinter empties it, and
     * startPrint copies it into a job list and clears it.
     */
    private List<PrintItem> items;
    /**
     * Volatile so that the worker thread's reset is seen by a later startPrint call on another
     * thread. While it is true, startPrint returns -1004.
     */
    private volatile boolean printing = false;
    /**
     * Copied into each text item when that item is appended, so setLetterSpacing only affects text
     * appended afterwards. The default is 4.
     */
    private int letterSpacing = 4;

    DdiPrinter() {
        items = new ArrayList<>();
    }

    /**
     * Sleeps 100 ms before every read, so there is always at least one delay. It keeps polling
     * with no limit while the converted status is -1009, and an interrupt is printed while the
     * loop carries on. Returns the last converted status, for example 0 when the driver reports 1.
     */
    private int waitUntilReady() {
        int status;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            status = Ddi.ddi_thmprn_get_status();
            status = convertStatus(status);
        } while (status == -1009);
        return status;
    }

    /**
     * Raw 1 gives 0, 2 gives -1009, 3 gives -1005 and 4 gives -1008. Any other value, including
     * negatives, gives -1001.
     */
    private int convertStatus(int status) {
        int ret = -1001;
        switch (status) {
            case 4:
                ret = -1008;
                break;
            case 3:
                ret = -1005;
                break;
            case 2:
                ret = -1009;
                break;
            case 1:
                ret = 0;
                break;
        }
        LogUtils.debug("convertStatus in {},out {}", status, ret);
        return ret;
    }


    @Override
    public int appendBarcode(String barcode, int width, int height, int gap, BarcodeFormatEnum format, AlignEnum align) {
        try {
            // Text containing letters or spaces is rejected before generation. Height and gap may
            // be zero, but width must be positive.
            if (TextUtils.isEmpty(barcode) || !TextUtils.isDigitsOnly(barcode)
                    || width <= 0 || gap < 0 || height < 0) {
                return -1003;
            }
            // 调用GenCode,将条码生成图片文件再转化为bitmap
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpBarcode.png";
            // Every call writes the same path, so each call overwrites the previous PNG. The
            // literal 20 is passed to the generator unchanged.
            if (GenCode.genBarcode(barcode, width, height, gap, 20, path) != 0) {
                return -1003;
            }
            // decodeFile returns null when the file cannot be decoded, and appendImage then
            // returns -1006, which is passed back as is. The temp file is deleted before the image
            // is queued.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            File file = new File(path);
            file.delete();
            return appendImage(bitmap, align);
        } catch (Exception e) {
            e.printStackTrace();
            return -1003;
        }
    }

    @Override
    public int appendImage(Bitmap bitmap, AlignEnum align) {
        Matrix matrix;
        if (bitmap == null) {
            return -1006;
        }
        try {
            LogUtils.debug("bitmap width {},height {}", bitmap.getWidth(), bitmap.getHeight());
            // Images wider than 384 pixels are shrunk by the same factor on both axes, so 768x200
            // becomes 384x100. Narrower images are never enlarged.
            if (bitmap.getWidth() > 384) {
                matrix = new Matrix();
                matrix.postScale(384.0f / bitmap.getWidth(), 384.0f / bitmap.getWidth());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            int height = bitmap.getHeight();
            PrintItem item = new PrintItem();
            item.setType(1);
            item.setBitmap(bitmap);
            // 0 left,1 right,2 center
            switch (align) {
                case LEFT:
                    item.setAlign(0);
                    break;
                case RIGHT:
                    item.setAlign(1);
                    break;
                case CENTER:
                    item.setAlign(2);
                    break;
            }
            items.add(item);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1003;
        }

    }

    @Override
    public int appendPrnStr(String text, int size, AlignEnum align, boolean bold) {
        try {
            if (TextUtils.isEmpty(text) || size < 0)
                return -1006;
            PrintItem item = new PrintItem();
            item.setType(0);
            item.setOffset(size);
            switch (align) {
                case LEFT:
                    item.setAlign(0);
                    break;
                case RIGHT:
                    item.setAlign(1);
                    break;
                case CENTER:
                    item.setAlign(2);
                    break;
            }
            item.setBold(bold);
            item.setText(text);
            item.setLetterSpacing(letterSpacing);
            // Each line becomes its own clone with the same alignment, offset, bold flag and
            // spacing. split drops trailing empty strings, so "a\n\nb" gives three items, the
            // middle one empty. "\n" alone gives an empty array, and the else branch then queues
            // the original item with its text unchanged.
            String[] strList = text.split("\\n");
            if (strList.length > 0) {
                for (String s : strList) {
                    PrintItem itemClone = (PrintItem) item.clone();
                    itemClone.setText(s);
                    items.add(itemClone);
                }
            } else {
                items.add(item);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1002;
        }
    }

    @Override
    public int appendPrnStr(String text, String fontPath, int size, boolean bold) {
        try {
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(fontPath) || size < 0)
                return -1006;
            // Unlike the aligned overload, this one always aligns left and queues the whole text
            // as one item without splitting on newlines.
            PrintItem item = new PrintItem();
            item.setType(0);
            item.setOffset(size);
            item.setAlign(0);
            item.setBold(bold);
            item.setText(text);

            if (!TextUtils.isEmpty(fontPath)) {
                item.setFontName(fontPath);
            }
            item.setLetterSpacing(letterSpacing);
            items.add(item);

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1002;
        }
    }

    @Override
    public int appendQRcode(String text, int width, AlignEnum align) {
        Matrix matrix;
        try {
            if (TextUtils.isEmpty(text) || width <= 0) {
                return -1003;
            }
            // 调用GenCode,将二维码生成图片文件
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpQrcode.png";
            if (GenCode.genQrcode(text, 1, 1, 2, path) != 0) {
                return -1003;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            File file = new File(path);
            file.delete();
            matrix = new Matrix();
            // Scales both axes by width divided by the generated width, so a 50-pixel-wide code
            // with width 200 grows by a factor of 4. Results wider than 384 pixels are shrunk
            // again by appendImage.
            matrix.postScale(width / (float) bitmap.getWidth(), width / (float) bitmap.getWidth());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return appendImage(bitmap, align);
        } catch (Exception e) {
            e.printStackTrace();
            return -1003;
        }
    }

    @Override
    public void cutPaper() {
        Ddi.ddi_thmprn_open();
        // The feed length depends on Build.MODEL: 80 steps on G870 and 130 on any other model.
        int state = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 80 : 130);
        int status = -1;
        if (state == 0) {
            status = 0;
        } else {
            status = -1001;
        }
        if (status == 0) {
            // Polls every 200 ms, twice the interval used in waitUntilReady, until the status
            // stops being -1009, then closes the printer. The method returns void, so the outcome
            // never reaches the caller.
            do {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                status = Ddi.ddi_thmprn_get_status();
                status = convertStatus(status);
            } while (status == -1009);
            Ddi.ddi_thmprn_close();
        } else {
            Ddi.ddi_thmprn_close();

            Ddi.ddi_thmprn_open();
            int status1 = Ddi.ddi_thmprn_get_status();
            Ddi.ddi_thmprn_close();
            status1 = convertStatus(status1);
        }
    }

    @Override
    public void feedPaper(int steps) {
        int status = -1;
        try {
            Ddi.ddi_thmprn_open();
            // Negative steps skip the driver call, and the wait only runs when the feed returned
            // 0. Exceptions are printed and swallowed.
            if (steps >= 0) {
                status = Ddi.ddi_thmprn_feed_paper(steps);
                if (status == 0) {
                    status = 0;
                } else {
                    status = -1001;
                }
            } else {
                status = -1001;
            }
            if (status == 0)
                status = waitUntilReady();
            Ddi.ddi_thmprn_close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getStatus() {
        // Returns -1 when a driver call throws, a value convertStatus never produces, so it stays
        // distinct from the mapped codes.
        int ret = -1;
        try {
            Ddi.ddi_thmprn_open();
            ret = Ddi.ddi_thmprn_get_status();
            String msg = "获取打印机的状态为：" + ret;
            LogUtils.debug(msg);
            ret = convertStatus(ret);
            Ddi.ddi_thmprn_close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int initPrinter() {
        items.clear();
        return 0;
    }

    @Override
    public void setGray(GrayLevelEnum level) {
        // Levels 0 to 2 are passed straight to the driver, and any other level does nothing. A
        // null level throws NullPointerException to the caller.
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
            default:
                break;
        }
    }

    @Override
    public void setLetterSpacing(int space) {
        letterSpacing = space;
    }

    @Override
    public int startPrint(final boolean appendFeedLine, final OnPrintListener listener) {
        // Checks run in this order: a null listener gives -2, a running job gives -1004 and an
        // empty queue gives -1001. None of them changes the queue.
        if (listener == null) {
            return -2;
        }
        LogUtils.debug("startPrintIsRunning:" + printing);
        if (printing) {
            LogUtils.error("printer busy");
            return -1004;
        }
        if (items.size() == 0) {
            LogUtils.debug("Printer", "打印数据为空");
            return -1001;
        }
        printing = true;
        // The copy is taken on the caller's thread before the worker starts, so the worker never
        // reads the shared list.
        final List<PrintItem> jobItems = new ArrayList<>(items);
        items.clear();
        new Thread() {
            @Override
            public void run() {
                boolean notified = false;
                try {
                    printing = true;
                    ReceiptBitmapRenderer renderer = new ReceiptBitmapRenderer();
                    // All queued items are rendered into one byte buffer, which is sent in a
                    // single driver call after a 16-step feed.
                    byte[] imgBy = renderer.renderToBytes(jobItems);
                    // The queue is taken when the job starts, so items appended during
                    // printing go to the next job.
                    jobItems.clear();
                    LogUtils.debug("图片大小 {}", imgBy.length);
                    Ddi.ddi_thmprn_open();

                    Ddi.ddi_thmprn_feed_paper(16);
                    int ret = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(imgBy, imgBy.length);
                    LogUtils.info("打印图片返回值为：" + ret);
                    // result starts at -1001 and changes only through waitUntilReady or a non-zero
                    // converted status. For example, if printing fails but the status then
                    // converts to 0, the listener still gets -1001.
                    int result = -1001;
                    int status;
                    if (ret == 0) {
                        status = 0;
                    } else {
                        status = -1001;
                    }
                    jobItems.clear();
                    if (status == 0) {
                        if (appendFeedLine) {
                            // Only when appendFeedLine is true: 90 steps on G870 and 140 on other
                            // models.
                            status = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 90 : 140);
                            if (status == 0) {
                                status = 0;
                            } else {
                                status = -1001;
                            }
                        }
                        if (status == 0) {
                            result = waitUntilReady();
                        } else {
                            status = Ddi.ddi_thmprn_get_status();
                            status = convertStatus(status);
                            if (status != 0) {
                                result = status;
                            }
                        }
                    } else {
                        status = Ddi.ddi_thmprn_get_status();
                        status = convertStatus(status);
                        if (status != 0) {
                            result = status;
                        }
                    }
                    // Cleared before the callback so that onPrintResult can start another job. If
                    // an exception is thrown before this point, the listener gets -1001.
                    printing = false;
                    // Set before the callback so that if onPrintResult throws, the catch does not
                    // call the listener a second time.
                    notified = true;
                    listener.onPrintResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!notified) {
                        printing = false;
                        listener.onPrintResult(-1001);
                    }
                } finally {
                    // Runs on every path, so close is called and the flag is cleared even when
                    // rendering or the listener throws.
                    Ddi.ddi_thmprn_close();
                    printing = false;
                }
            }
        }.start();
        // 0 only means the job was handed to the thread. The print outcome arrives through the
        // listener.
        return 0;
    }
}

/*
 * Prints one receipt bitmap on a Landi printer in slices and reports the outcome to its
 * LandiPrinter through printState. The printer library calls doPrint to do the work and then
 * onFinish with a result code, or onCrash if the job fails. onFinish maps 0 to 1 and any other
 * code to 2, and onCrash sets 2.
 */
package com.brilavo.smartphonepos.print;

import android.graphics.Bitmap;

import com.landicorp.android.eptapi.device.Printer;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

class PageSlicePrintTask extends Printer.Progress {
    final Bitmap bitmap;
    final LandiPrinter owner;
    final File file;

    PageSlicePrintTask(LandiPrinter owner, File file, Bitmap bitmap) {
        this.owner = owner;
        this.file = file;
        this.bitmap = bitmap;
    }

    public void doPrint(Printer printer) {
        try {
            if (!AppData.isRelease) {
                ImageFileUtil.writeLog("", "doPrint:" + this.file.toString());
                Logger.logInfo("", "doPrint:");
            }
            Printer.getInstance().setGray(8);
            Printer.getInstance().setFormat(Printer.Format.space(0, 0));
            // the bitmap is printed in slices of at most 600 pixels height
            int height = 600;
            // The slice count is the height divided by 600, rounded up: a 1500-pixel bitmap gives
            // 2 plus 1 for the 300-pixel remainder, so 3 slices.
            int sliceCount = this.bitmap.getHeight() / 600;
            if (this.bitmap.getHeight() % 600 != 0) {
                sliceCount++;
            }
            int tmpHeight = 0;
            for (int i = 0; i < sliceCount; i++) {
                // Only the last slice can be shorter: with 1500 pixels, tmpHeight reaches 1200 on
                // the third pass, so height drops to 300.
                if (tmpHeight + height > this.bitmap.getHeight()) {
                    height = this.bitmap.getHeight() - tmpHeight;
                }
                File tmpfile = new File(new StringBuilder(String.valueOf(FileUtils.rootDir)).append("demo").append(i).append(".png").toString());
                Bitmap slice = Bitmap.createBitmap(this.bitmap, 0, tmpHeight, this.bitmap.getWidth(), height);
                tmpHeight += height;
                if (tmpfile.exists()) {
                    tmpfile.delete();
                }
                tmpfile.createNewFile();
                FileOutputStream os = new FileOutputStream(tmpfile);
                // saveJpeg closes os and recycles slice, and the printer reads the image back from
                // tmpfile's path rather than from memory.
                this.owner.saveJpeg(slice, os);
                printer.printImage(0, tmpfile.toString());
                os.close();
            }
        } catch (Throwable t) {
            // doPrint declares no checked exceptions, so any failure, including an IOException
            // from writing the file, is rethrown to the library unchanged.
            throw sneakyThrow(t);
        }
    }

    public void onFinish(int i) {
        int state = 1;
        if (!AppData.isRelease) {
            ImageFileUtil.writeLog("", "onFinish:" + i);
            Logger.logInfo("", "onFinish:" + i);
        }
        if (i != 0) {
            state = 2;
        }
        this.owner.printState = state;
    }

    public void onCrash() {
        if (!AppData.isRelease) {
            ImageFileUtil.writeLog("", "onCrash:");
            Logger.logInfo("", "onCrash:");
        }
        this.owner.printState = 2;
    }

    // rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

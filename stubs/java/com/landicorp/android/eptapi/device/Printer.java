// Stand-in for the terminal vendor's printer (com.landicorp.android.eptapi.device.Printer). A job
// is a Printer.Progress: start() runs its doPrint on a worker thread, then onFinish(0), or onCrash
// when doPrint throws. printImage keeps the bytes of each image file it prints.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.DeviceService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Printer {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_LOGGED_IN = 0xE0;

    private static final Printer INSTANCE = new Printer();
    private static final List<byte[]> PRINTED = new ArrayList<>();

    private int gray;
    private Format format = Format.space(0, 0);

    public static Printer getInstance() {
        return INSTANCE;
    }

    /** 0 ready; ERROR_NOT_LOGGED_IN before DeviceService.login. */
    public int getStatus() {
        return DeviceService.isLoggedIn() ? ERROR_NONE : ERROR_NOT_LOGGED_IN;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void printImage(int alignment, String path) throws Exception {
        if (!DeviceService.isLoggedIn()) {
            throw new IllegalStateException("device service not logged in");
        }
        byte[] image = Files.readAllBytes(new File(path).toPath());
        synchronized (PRINTED) {
            PRINTED.add(image);
        }
    }

    public static List<byte[]> getPrintedImages() {
        synchronized (PRINTED) {
            return new ArrayList<>(PRINTED);
        }
    }

    /** Line and character spacing of the text printed. */
    public static class Format {
        final int lineSpace;
        final int charSpace;

        private Format(int lineSpace, int charSpace) {
            this.lineSpace = lineSpace;
            this.charSpace = charSpace;
        }

        public static Format space(int lineSpace, int charSpace) {
            return new Format(lineSpace, charSpace);
        }
    }

    /** One print job. */
    public abstract static class Progress {

        public abstract void doPrint(Printer printer) throws Exception;

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void start() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int code;
                    try {
                        doPrint(INSTANCE);
                        code = INSTANCE.getStatus();
                    } catch (Throwable t) {
                        onCrash();
                        return;
                    }
                    onFinish(code);
                }
            }, "landi-printer").start();
        }
    }
}

// Stand-in for the payment terminal SDK class com.pos.sdk.printer.PosPrinter (the built-in thermal
// printer). It keeps the text lines and image paths that are queued and printed, with the
// parameters in force, and reports them through printedLines(); print() tells the listener
// that the job is done (info 0). Paper is present unless setPaper(false) was called.
package com.pos.sdk.printer;

import java.util.ArrayList;
import java.util.List;

public class PosPrinter {

    public interface EventListener {
        void onInfo(PosPrinter printer, int info, int extra);

        void onError(PosPrinter printer, int error, int extra);

        void onCursorChanged(PosPrinter printer, int x, int y, int height, int width);
    }

    public class Parameters {
        int fontSize = 24;
        int align;
        int fontEffect;
        int lineSpace;
        int gray;
        String fontName;

        public void setFontSize(int size) {
            fontSize = size;
        }

        public void setPrintAlign(int align) {
            this.align = align;
        }

        public void setFontEffet(int effect) {
            fontEffect = effect;
        }

        public void setLineSpace(int space) {
            lineSpace = space;
        }

        public void setPrintGray(int gray) {
            this.gray = gray;
        }

        public void setFontName(String name) {
            fontName = name;
        }

        public void setPrintHeatPoint(int points) {
        }

        public void setPrintStepByKeyStroke(int steps) {
        }
    }

    public static final int INFO_PRINT_DONE = 0;
    public static final int ERROR_NO_PAPER = 1;

    private static final List<String> printed = new ArrayList<>();
    private static boolean paper = true;
    private static final PosPrinter INSTANCE = new PosPrinter();

    private final List<String> cache = new ArrayList<>();
    private Parameters parameters = new Parameters();
    private EventListener listener;

    public static int getNumberOfPrinters() {
        return 1;
    }

    public static void getPrinterInfo(int index, PosPrinterInfo info) {
        info.mType = 0;
        info.mName = "printer" + index;
        info.mAddress = "internal";
        info.mPixelX = 384;
        info.mHavePaper = paper ? 1 : 0;
    }

    public static PosPrinter open() {
        return INSTANCE;
    }

    public static PosPrinter open(int index) {
        return INSTANCE;
    }

    /** Everything printed so far: "TEXT <align>: line" and "IMAGE: path" entries. */
    public static synchronized List<String> printedLines() {
        return new ArrayList<>(printed);
    }

    public static synchronized void clearPrinted() {
        printed.clear();
    }

    public static synchronized void setPaper(boolean present) {
        paper = present;
    }

    public void release() {
    }

    public void setOnEventListener(EventListener l) {
        listener = l;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters p) {
        parameters = p;
    }

    public synchronized int addTextToCurCache(String text) {
        cache.add("TEXT " + parameters.align + ": " + text);
        return 0;
    }

    public synchronized int addBmpToCurCache(String path) {
        cache.add("IMAGE: " + path);
        return 0;
    }

    public synchronized void cleanCache() {
        cache.clear();
    }

    public int printText(String text) {
        addTextToCurCache(text);
        return print();
    }

    /** Prints the queued lines; without paper reports error 1 and keeps the queue. */
    public int print() {
        EventListener l = listener;
        synchronized (PosPrinter.class) {
            if (!paper) {
                if (l != null) l.onError(this, ERROR_NO_PAPER, 0);
                return -1;
            }
            synchronized (this) {
                printed.addAll(cache);
                cache.clear();
            }
        }
        if (l != null) l.onInfo(this, INFO_PRINT_DONE, 0);
        return 0;
    }

    /** Feeds len dot lines; returns 1 when there is paper, 0 when not. */
    public int setPrintCtrlFeed(int len) {
        synchronized (PosPrinter.class) {
            return paper ? 1 : 0;
        }
    }

    public int setPrintCtrlFeed(int len, int blackTag) {
        return setPrintCtrlFeed(len);
    }

    public int setPrintCtrlFeed(int len, int blackTag, int param) {
        return setPrintCtrlFeed(len);
    }

    public int getPrintStateInfo(PosPrintStateInfo info) {
        synchronized (PosPrinter.class) {
            info.mState = paper ? 0 : ERROR_NO_PAPER;
        }
        return 0;
    }
}

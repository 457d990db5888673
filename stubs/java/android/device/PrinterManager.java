// Stand-in for the terminal firmware's built-in printer API (android.device.PrinterManager). A
// page is drawn, then printPage keeps it: the printed pages can be read back.
package android.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PrinterManager {

    private static final List<Bitmap> PRINTED = new ArrayList<>();

    private Bitmap page;
    private Canvas canvas;
    private int width;
    private int grayLevel;

    /** height -1: the page grows with what is drawn. */
    public int setupPage(int width, int height) {
        if (width <= 0) {
            return -1;
        }
        this.width = width;
        page = height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
        if (page != null) {
            canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
        }
        return 0;
    }

    public void setGrayLevel(int level) {
        this.grayLevel = level;
    }

    public int drawBitmap(Bitmap bitmap, int x, int y) {
        if (bitmap == null || width <= 0) {
            return -1;
        }
        int needed = y + bitmap.getHeight();
        if (page == null || page.getHeight() < needed) {
            Bitmap grown = Bitmap.createBitmap(width, needed, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(grown);
            c.drawColor(Color.WHITE);
            if (page != null) {
                c.drawBitmap(page, 0, 0, null);
            }
            page = grown;
            canvas = c;
        }
        canvas.drawBitmap(bitmap, x, y, null);
        return 0;
    }

    /** Prints the page; 0 on success, -1 when nothing was drawn. */
    public int printPage(int rotate) {
        if (page == null) {
            return -1;
        }
        synchronized (PRINTED) {
            PRINTED.add(page);
        }
        page = null;
        canvas = null;
        return 0;
    }

    public static List<Bitmap> getPrintedPages() {
        synchronized (PRINTED) {
            return new ArrayList<>(PRINTED);
        }
    }
}

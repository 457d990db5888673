package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

/** Receipt printer: items are queued by the append methods and printed as one job by startPrint. */
public interface Printer {
    int initPrinter();
    int getStatus();
    void setGray(GrayLevelEnum level);
    void setLetterSpacing(int space);
    int appendPrnStr(String text, int fontSize, AlignEnum align, boolean isBold);
    int appendPrnStr(String text, String fontPath, int fontSize, boolean isBold);
    int appendImage(Bitmap bitmap, AlignEnum align);
    int appendBarcode(String content, int width, int height, int gap, BarcodeFormatEnum format, AlignEnum align);
    int appendQRcode(String content, int size, AlignEnum align);
    int startPrint(boolean appendFeedLine, OnPrintListener listener);
    void feedPaper(int steps);
    void cutPaper();
}

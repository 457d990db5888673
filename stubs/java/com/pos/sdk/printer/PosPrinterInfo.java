// Stand-in for the payment terminal SDK class com.pos.sdk.printer.PosPrinterInfo: what a printer
// says about itself.
package com.pos.sdk.printer;

public class PosPrinterInfo {
    public int mType;
    public String mName;
    public String mAddress;
    public int mPixelX = 0xfffff;
    public int mHavePaper;

    public PosPrinterInfo() {
    }
}

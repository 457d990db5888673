/*
 * Turns a CashPrintModel into one receipt Bitmap on a 384-pixel-wide canvas. renderModel walks the
 * model's items in order. Image items are shrunk by one pixel and stacked. Text items are split
 * into lines by wrapText, each line is drawn by renderText, and every piece is appended below the
 * result through ScreenUtil.mergeBitmap. renderText places characters in fixed cells, treating
 * one-byte UTF-8 characters as half-width and all others as full-width, the same rule
 * getDisplayWidth applies when wrapping. wrapTextWithPadding and copyBytes are standalone helpers
 * that renderModel does not call.
 */
package com.brilavo.smartphonepos.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.UnsupportedEncodingException;

public class ReceiptRenderer {

    /**
     * 計算字串位元（單一位元字元算 1，其餘算 2）
     *
     * @return 位元數
     */
    public static int getDisplayWidth(String s) {
        // Each UTF-16 unit is encoded on its own, so "A中" gives 1 + 2 = 3. A null string throws
        // inside the try on s.length(), which is caught, so the result is 0.
        float byteNum = 0;
        try{
            for(int i = 0; i < s.length(); i++){
                byteNum += s.substring(i, i + 1).getBytes("UTF-8").length == 1 ? 1 : 2;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return (int) byteNum;
    }

    /**
     * description：將列印內容逐項繪製並由上而下合併成一張 Bitmap
     */
    public static Bitmap renderModel(CashPrintModel cashPrintModel, int rowSpace) throws UnsupportedEncodingException {
        // rowSpace is used for image items: each image after the first is merged at a point raised
        // by rowSpace and gets rowSpace as mergeBitmap's last argument, while text lines are
        // merged at the exact bottom with 0.
        int linePadding = rowSpace;
        // The accumulated receipt stays null until the first item is drawn, so a model with no
        // items returns null.
        Bitmap resultTmp = null;
        for ( int i = 0; i < cashPrintModel.getContent().size(); i++ ) {
            // Image items are scaled without filtering to one pixel less in each dimension, e.g.
            // 384x100 becomes 383x99.
            if ( cashPrintModel.getContent().get(i).getBmp() != null ) {
                if ( resultTmp == null ) {
                    resultTmp = Bitmap.createScaledBitmap(cashPrintModel.getContent().get(i).getBmp(), cashPrintModel.getContent().get(i).getBmp().getWidth() - 1, cashPrintModel.getContent().get(i).getBmp().getHeight() - 1, false);
                    Logger.logInfo("isBmp", (cashPrintModel.getContent().get(i).getBmp() == resultTmp) + "");
                } else {
                    // The merge point's y is the current height minus rowSpace, e.g. height 200
                    // and rowSpace 4 give (0, 196).
                    resultTmp = ScreenUtil.mergeBitmap(resultTmp, Bitmap.createScaledBitmap(cashPrintModel.getContent().get(i).getBmp(), cashPrintModel.getContent().get(i).getBmp().getWidth() - 1, cashPrintModel.getContent().get(i).getBmp().getHeight() - 1, false), new PointF(0, resultTmp.getHeight() - linePadding), linePadding);
                }
            } else {
                // textSize "1" sets 16 for size 0 or 8 and 30 otherwise, and any other textSize
                // sets 24 or 40; this paint is then passed to drawBitmap when size-8 lines are
                // stretched.
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                if ( "1".equals(cashPrintModel.getContent().get(i).getTextSize())) {
                    if ( cashPrintModel.getContent().get(i).getSize() == 0 || cashPrintModel.getContent().get(i).getSize() == 8 ) {
                        paint.setTextSize(16);
                    } else {
                        paint.setTextSize(30);
                    }
                } else {
                    if ( cashPrintModel.getContent().get(i).getSize() == 0 || cashPrintModel.getContent().get(i).getSize() == 8 ) {
                        paint.setTextSize(24);
                    } else {
                        paint.setTextSize(40);
                    }
                }
                // flag marks an item equal to the USB separator line. That line is drawn at size 0
                // and appended at once, and flag keeps the last branch from drawing it again when
                // its size is neither 8 nor 12.
                boolean flag = false;
                if ( PrintConstant.getLineForUsb().equals(cashPrintModel.getContent().get(i).getContent()) ) {
                    Bitmap result = renderText(cashPrintModel.getContent().get(i).getContent(), 0, cashPrintModel.getContent().get(i).getTextSize());
                    flag = true;
                    if ( resultTmp == null ) {
                        resultTmp = result;
                    } else {
                        resultTmp = ScreenUtil.mergeBitmap(resultTmp, result, new PointF(0, resultTmp.getHeight()), 0);
                    }
                }
                String[] str;
                int length;
                // The first drawn item is text: it wraps at 16 (32 display units) whatever its
                // size or textSize, and each line starts or extends the result.
                if ( resultTmp == null ) {
                    for (String s : wrapText(cashPrintModel.getContent().get(i).getContent(), 16)) {
                        Bitmap bitmap;
                        // Size 8 lines are drawn normally, then stretched into a bitmap twice as
                        // tall by mapping the source rect onto a destination rect of double
                        // height. The unstretched bitmap is then recycled.
                        if ( cashPrintModel.getContent().get(i).getSize() == 8 ) {
                            final Bitmap textBitmap = renderText(s, cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                            bitmap = Bitmap.createBitmap(textBitmap.getWidth(), textBitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(bitmap);
                            paint.setAntiAlias(true);
                            canvas.drawBitmap(textBitmap, new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight()), new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight() * 2), paint);
                            textBitmap.recycle();
                        } else {
                            bitmap = renderText(s, cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                        }
                        if ( resultTmp != null ) {
                            resultTmp = ScreenUtil.mergeBitmap(resultTmp, bitmap, new PointF(0, resultTmp.getHeight()), 0);
                        } else {
                            resultTmp = bitmap;
                        }
                    }
                }  else if ( cashPrintModel.getContent().get(i).getSize() == 8 || cashPrintModel.getContent().get(i).getSize() == 12 ) {
                    for (String s : wrapText(cashPrintModel.getContent().get(i).getContent(), cashPrintModel.getContent().get(i).getSize() == 12 ? 8 : 16)) {
                        Bitmap bitmap;
                        if ( cashPrintModel.getContent().get(i).getSize() == 8 ) {
                            final Bitmap textBitmap = renderText(s, cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                            bitmap = Bitmap.createBitmap(textBitmap.getWidth(), textBitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(bitmap);
                            paint.setAntiAlias(true);
                            canvas.drawBitmap(textBitmap, new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight()), new Rect(0, 0, textBitmap.getWidth(), textBitmap.getHeight() * 2), paint);
                            textBitmap.recycle();
                        } else {
                            bitmap = renderText(s, cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                        }
                        if ( resultTmp != null ) {
                            resultTmp = ScreenUtil.mergeBitmap(resultTmp, bitmap, new PointF(0, resultTmp.getHeight()), 0);
                        } else {
                            resultTmp = bitmap;
                        }
                    }
                } else if ( cashPrintModel.getContent().get(i).getSize() == 12 ) {
                    str = wrapText(cashPrintModel.getContent().get(i).getContent(), 8);
                    length = str.length;
                    for (int j = 0; j < length; ++j) {
                        final Bitmap lineBitmap = renderText(str[j], cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                        if ( resultTmp != null ) {
                            resultTmp = ScreenUtil.mergeBitmap(resultTmp, lineBitmap, new PointF(0, resultTmp.getHeight() - linePadding * 4), 3 * linePadding);
                        }
                    }
                } else if ( !flag ) {
                    // The "@printInfoType{}" marker is replaced by a size-0 separator line,
                    // followed by a blank strip that renderText draws from empty content at the
                    // item's size and textSize.
                    if ( "@printInfoType{}".equals(cashPrintModel.getContent().get(i).getContent()) ) {
                        resultTmp = ScreenUtil.mergeBitmap(resultTmp, renderText(PrintConstant.getLineForUsb(), 0, cashPrintModel.getContent().get(i).getTextSize()), new PointF(0, resultTmp.getHeight()), 0);
                        final Bitmap blankBitmap = renderText("", cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                        if ( resultTmp != null ) {
                            resultTmp = ScreenUtil.mergeBitmap(resultTmp, blankBitmap, new PointF(0, resultTmp.getHeight()), 0);
                        }
                    } else {
                        // Full-width cells at size 0 are 16 pixels for textSize "1" and 24
                        // otherwise, so wrapping at 24 or 16 fills 384 pixels either way, e.g. 24
                        // × 16 = 384.
                        String[] textLines = wrapText(cashPrintModel.getContent().get(i).getContent(), "1".equals(cashPrintModel.getContent().get(i).getTextSize()) ? 24 : 16);
                        str = textLines;
                        length = str.length;
                        for (int j = 0; j < length; ++j) {
                            final Bitmap lineBitmap = renderText(str[j], cashPrintModel.getContent().get(i).getSize(), cashPrintModel.getContent().get(i).getTextSize());
                            if ( resultTmp != null ) {
                                resultTmp = ScreenUtil.mergeBitmap(resultTmp, lineBitmap, new PointF(0, resultTmp.getHeight()), 0);
                            }
                        }
                    }
                }
            }
        }
        return resultTmp;
    }

    /**
     * description：取得文字Bitmap
     */
    public static Bitmap renderText(String content, int size, String textSize) throws UnsupportedEncodingException {

        // The default strip is 28 pixels tall with the baseline at 20. Size 12 gives 56/48,
        // textSize "1" gives 20/15 (40/32 for size 12), and textSize "3" gives 64/54 for every
        // size.
        int mImageHeight = 28;
        int mTextHeight = 20;
        int textX;

        if ( size == 12 ) {
            mImageHeight = 56;
            mTextHeight = 48;
        }
        if ( "1".equals(textSize) ) {
            mImageHeight = 20;
            mTextHeight = 15;
            if ( size == 12 ) {
                mImageHeight = 40;
                mTextHeight = 32;
            }
        } else if ( "3".equals(textSize) ) {
            mImageHeight = 64;
            mTextHeight = 54;
        }
        // The width is fixed at 384, so characters whose cells fall past the right edge are cut
        // off by the bitmap; long text depends on callers wrapping it first.
        Bitmap tmpBitmap = Bitmap.createBitmap(384, mImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.SERIF);
        // textSize "3" replaces the serif face with a CJK font that is loaded from the app's
        // assets on every call.
        if ( "3".equals(textSize) ) {
            Typeface face = Typeface.createFromAsset(AppData.getInstance().getAssets(), "fonts/NotoSansCJKtc-Medium.otf");
            mPaint.setTypeface(face);
        }
        // textWidth is the x of the current character's centre, widthwithoutchinese holds the
        // previous character's half cell, and j is 1 only for the first character.
        int textWidth = 0;
        String str = "";
        float widthwithoutchinese = 0;
        int j = 1;

        for (int i = 0; i < content.length();) {
            str = content.substring(i, i + 1);
            // The size is reset for each character. It starts at 40 for size 12 and 24 otherwise.
            // textSize "1" then gives 16 for size 0 or 8 and 30 otherwise, "3" gives 60, and other
            // values give 24 for size 0 or 8 and 40 for any other size.
            if ( size == 12 ) {
                mPaint.setTextSize(40);
            } else {
                mPaint.setTextSize(24);
            }

            if ( "1".equals(textSize) ) {
                if ( size == 0 || size == 8 ) {
                    mPaint.setTextSize(16);
                } else {
                    mPaint.setTextSize(30);
                }
            } else if ( "3".equals(textSize) ) {
                mPaint.setTextSize(60);
            } else if ( size == 0 ) {
                mPaint.setTextSize(24);
            } else if ( size != 8 ) {
                mPaint.setTextSize(40);
            } else {
                mPaint.setTextSize(24);
            }

            // One-byte characters are then resized: with textSize "1", digits get 16 and other
            // characters 14; with "3", 60; otherwise digits get 24 and others 20. Size 12 uses 40
            // for all of these except under "3".
            if ( str.getBytes("UTF-8").length == 1 ) {
                if ( "1".equals(textSize) ) {
                    final char ch = str.charAt(0);
                    if ( ch >= '0' && ch <= '9' ) {
                        mPaint.setTextSize((float) (size != 12 ? 16 : 40));
                    } else {
                        mPaint.setTextSize((float) (size != 12 ? 14 : 40));
                    }
                } else if ( "3".equals(textSize) ) {
                    final char ch = str.charAt(0);
                    mPaint.setTextSize((float) 60);
                } else {
                    final char ch = str.charAt(0);
                    if ( ch >= '0' && ch <= '9' ) {
                        mPaint.setTextSize((float) (size != 12 ? 24 : 40));
                    } else {
                        mPaint.setTextSize((float) (size != 12 ? 20 : 40));
                    }
                }
            }
            // 文字置中繪製，X 座標為前一字寬度加上本字寬度的一半
            if ( j == 1 ) {
                // The first character is centred at half its cell, e.g. 6 for one-byte and 12 for
                // full-width at the default textSize and size 0.
                if ( "1".equals(textSize) ) {
                    if ( str.getBytes("UTF-8").length == 1 ) {
                        textWidth += (size == 12 ? 8 : 4);
                    } else {
                        textWidth += (size == 12 ? 16 : 8);
                    }
                } else if ( "3".equals(textSize) ) {
                    if ( str.getBytes("UTF-8").length == 1 ) {
                        textWidth += (size == 12 ? 12 : 6);
                    } else {
                        textWidth += (size == 12 ? 24 : 12);
                    }
                } else {
                    if ( str.getBytes("UTF-8").length == 1 ) {
                        textWidth += (size == 12 ? 12 : 6);
                    } else {
                        textWidth += (size == 12 ? 24 : 12);
                    }
                }
                textX = textWidth;
                j = 0;
            } else {
                // Each later character moves right by the previous half cell plus its own half
                // cell. Example at the default textSize and size 0, "A中": A is centred at 6 and 中
                // at 6 + 6 + 12 = 24, so they span 0–12 and 12–36.
                if ( "1".equals(textSize) ) {
                    if ( str.getBytes("UTF-8").length == 1 ) {
                        textWidth += (size == 12 ? 8 : 4);
                    } else {
                        textWidth += (size == 12 ? 16 : 8);
                    }
                    textWidth = textWidth + (int) widthwithoutchinese;

                } else if ( "3".equals(textSize) ) {
                    // textSize "3" adds a fixed 20 or 30 plus the previous half cell from the
                    // default rule, e.g. two full-width characters at size 0 are centred at 12 and
                    // 12 + 30 + 12 = 54.
                    if ( str.getBytes("UTF-8").length == 1 ) {
                        textWidth += 20;
                    } else {
                        textWidth += 30;
                    }
                    textWidth = textWidth + (int) widthwithoutchinese;
                } else {
                    if ( str.getBytes("UTF-8").length == 1 ) {
                        textWidth += (size == 12 ? 12 : 6);
                    } else {
                        textWidth += (size == 12 ? 24 : 12);
                    }

                    textWidth = textWidth + (int) widthwithoutchinese;
                }
                textX = textWidth;
            }

            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(str, textX, mTextHeight, mPaint);
            // Stores this character's half cell for the next step; textSize "3" uses the default
            // values here.
            if ( "1".equals(textSize) ) {
                if ( str.getBytes("UTF-8").length == 1 ) {
                    widthwithoutchinese = (size == 12 ? 8 : 4);
                } else {
                    widthwithoutchinese = (size == 12 ? 16 : 8);
                }
            } else {
                if ( str.getBytes("UTF-8").length == 1 ) {
                    widthwithoutchinese = (size == 12 ? 12 : 6);
                } else {
                    widthwithoutchinese = (size == 12 ? 24 : 12);
                }
            }
            ++i;
        }
        return tmpBitmap;
    }

    /**
     * description：從 offset 起複製 length 個位元，範圍不足時回傳 null
     */
    public static byte[] copyBytes(byte[] bytes, int offset, int length) {
        // Returns a new array holding bytes[offset] through bytes[offset + length - 1]. A 5-byte
        // array with offset 2 and length 3 gives its last three bytes, length 4 gives null, and
        // length 0 gives an empty array.
        if ( bytes.length >= offset + length ) {
            byte[] subBytes = new byte[length];
            for ( int i = offset; i < offset + length; i++ ) {
                subBytes[i - offset] = bytes[i];
            }
            return subBytes;
        } else {
            return null;
        }
    }

    /**
     * description：依寬度（width * 2 個位元）將文字分行
     */
    public static String[] wrapText(String strText, int width) {
        // Lines are joined in sb with "<br/>" and split at the end, so a "<br/>" already in the
        // text also breaks the line there.
        StringBuffer sb = new StringBuffer("");

        // Each pass cuts one line from strText while it is wider than width * 2 units. A newline
        // ends the line early and is dropped, a prefix that exactly reaches the limit is taken
        // whole, and a prefix that overshoots is taken without its last character.
        while (getDisplayWidth(strText) > width * 2) {
            for ( int i = 0; i < strText.length(); i++ ) {
                if ( strText.charAt(i) == '\n' ) {
                    sb.append(strText.substring(0, i));
                    strText = strText.substring(i + 1, strText.length());
                    break;
                } else {
                    String tempString = strText.substring(0, i + 1);
                    if ( getDisplayWidth(tempString) < width * 2 ) {

                    } else if ( getDisplayWidth(tempString) == width * 2 ) {
                        sb.append(tempString);
                        strText = strText.substring(i + 1, strText.length());
                        break;
                    } else {
                        // Example with width 2 (limit 4): "abc中" is 5 wide, so the prefix
                        // overshoots at 中, "abc" becomes the line, and "中" starts the next one.
                        sb.append(strText.substring(0, i));
                        strText = strText.substring(i, strText.length());
                        break;
                    }
                }
            }
            sb.append("<br/>");
        }
        // The remainder fits, apart from its own newlines, which become breaks here. Splitting
        // with -1 keeps trailing empty strings, so text ending in a newline ends with an empty
        // line and empty text gives one empty line.
        for ( int i = 0; i < strText.length(); i++ ) {
            if ( strText.charAt(i) == '\n' ) {
                sb.append("<br/>");
            } else {
                sb.append(strText.charAt(i));
            }
        }
        String result = sb.toString();
        return result.split("<br/>", -1);
    }

    /**
     * description：依寬度（width 個位元）將文字分行，不足寬度的行尾補空白
     */
    public static String[] wrapTextWithPadding(String strText, int width) {
        // Works like wrapText, but the limit is width itself rather than width * 2, and a line cut
        // short by an overshooting character is padded with spaces to exactly width.
        StringBuffer sb = new StringBuffer("");
        Logger.logInfo("", "getS:" + getDisplayWidth(strText));
        while (getDisplayWidth(strText) > width) {
            for ( int i = 0; i < strText.length(); i++ ) {
                if ( strText.charAt(i) == '\n' ) {
                    sb.append(strText.substring(0, i));
                    strText = strText.substring(i + 1, strText.length());
                    break;
                } else {
                    String tempString = strText.substring(0, i + 1);
                    if ( getDisplayWidth(tempString) < width ) {

                    } else if ( getDisplayWidth(tempString) == width ) {
                        sb.append(tempString);
                        strText = strText.substring(i + 1, strText.length());
                        break;
                    } else {
                        sb.append(strText.substring(0, i));
                        // Example with width 5: "abcd中e" overshoots at "abcd中" (6 units), so the
                        // line is "abcd" plus 5 - 4 = 1 space and "中e" carries on. Lines ended by
                        // a newline and the last line get no padding.
                        int paddingLength = width - getDisplayWidth(strText.substring(0, i));
                        for ( int j = 0; j < paddingLength; j++ ) {
                            sb.append(" ");
                        }
                        strText = strText.substring(i, strText.length());
                        break;
                    }
                }
            }
            sb.append("<br/>");
        }
        for ( int i = 0; i < strText.length(); i++ ) {
            if ( strText.charAt(i) == '\n' ) {
                sb.append("<br/>");
            } else {
                sb.append(strText.charAt(i));
            }
        }
        String result = sb.toString();
        return result.split("<br/>", -1);
    }
}

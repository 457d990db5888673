/*
 * Builds receipt layouts for a handheld POS printer and turns them into printable text, byte
 * chunks or bitmaps. Each builder fills a CashPrintModel with an ordered list of CashPrintDet
 * rows, whose size code (0, 8 or 12), line height and text size steer later rendering, and whose
 * image rows are text markers of the form img={key}=img#;type={n}. Server-supplied PrintFormatData
 * lists become rows through transferPrintFormat, column rows are laid out by getArrayText, and
 * transferImg later replaces markers with bitmaps such as QR codes, barcodes, downloaded logos and
 * bundled drawables. tranToPosPrint and getData flatten a finished model into command chunks or
 * plain text. Layout math assumes a 32-unit, 384-pixel line, and several builders read shared
 * state from AppData (user info, staff number, pay types, device type, update tag).
 */
package com.brilavo.smartphonepos.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorvotro.sdk.models.CardResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.storage.ImageLoader;
import com.brilavo.smartphonepos.print.ReceiptRenderer;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.PayWebModel;
import com.brilavo.smartphonepos.model.PrintFormatData;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.sxnx.R;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Only static members, so no state is kept between calls; results depend on the arguments plus the
 * static AppData and preference values that some builders read.
 */
public class PrintConstant {

    //打印数据
    public final static String STYLE_WIDEN = "widen";//字体加宽
    /**
     * Style values matched against PrintFormatData.getStyle(): in transferPrintFormat widen,
     * lengthen and double give line heights 4, 8 and 12, lengthen also forces size code 8, and any
     * other style gives line height 0.
     */
    public final static String STYLE_LENGTHEN = "lengthen";//字体加长
    public final static String STYLE_DOUBLE = "double";//字体加倍（只放大一倍）
    /**
     * Item types matched against PrintFormatData.getType(). Types outside this set add no content
     * row in either transferPrintFormat; the paging variant also watches for "cut_paper" to start
     * a new model.
     */
    public final static String TYPE_TEXT = "text";
    public final static String TYPE_HR = "hr";
    public final static String TYPE_CUT = "cut";
    public final static String TYPE_PIC = "pic";
    public final static String TYPE_QRCODE = "qrcode";
    public final static String TYPE_BARCODE = "barcode";
    public final static String TYPE_COLUMN = "column";
    /**
     * Alignment values. In text rows a null align becomes left and any value other than center or
     * right is treated as left; getArrayText instead treats anything other than center or left as
     * right.
     */
    public final static String ALIGN_LEFT = "left";
    public final static String ALIGN_CENTER = "center";
    public final static String ALIGN_RIGHT = "right";
    /**
     * Pixel width of a printed line. It matches bmpToByte's 48 bytes per row (48 × 8 = 384 dots)
     * and is the width that transferImg scales logos, barcodes and QR canvases to.
     */
    public final static int BIT_WIDTH = 384;
    /**
     * Label prefixes ending in a full-width colon, for composing "label: value" lines.
     */
    public final static String CZID = "操作员：";
    public final static String ZDID = "终端号：";
    public final static String SHID = "商户号：";
    public final static String SHM = "商户名：";
    public final static String TMIE = "时间：";

    /**
     * Text-size codes stored on CashPrintDet.setTextSize. The addItem overloads without a textSize
     * argument store "2"; fine-print rows such as slip labels pass "1".
     */
    public static final String SMALL_TEXT_SIZE = "1";
    public static final String BIG_TEXT_SIZE = "2";
    public static final String HUGE_TEXT_SIZE = "3";
    /**
     * Size values as they arrive from the server in PrintFormatData.getSize(): "24" maps to size
     * code 0, "16" to the small text size, and the literal "48" to size code 12.
     */
    public static final String SIZE_16 = "16";
    public static final String SIZE_24 = "24";

    /**
     * Builds a sale slip from a card-payment SDK result. Rows follow a fixed order: title,
     * merchant and terminal identity, card and transaction ids, date, amount, an optional discount
     * block, host notes from F57/F63, the signature area and a footer chosen by onlineType.
     * AppData.landModel must be set because the staff number is read without a null check. Date,
     * amount and note parsing failures are caught and only drop those rows, so the slip still
     * prints.
     */
    public static CashPrintModel getPosPrinter(Context context, ConsumeResult consumeResult,int onlineType){
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> detList=new ArrayList<CashPrintDet>();

        // getCommMiddle pads by GBK byte count against 32: this seven-character Chinese title is
        // 14 bytes, so (32 - 14) / 2 = 9 spaces come before it. Size code 8 selects the "010090"
        // text prefix in tranToPosPrint.
        detList.add(addItem(getCommMiddle("银联商务签购单")+"银联商务签购单",8));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(MERCHANT_NAME,0,SMALL_TEXT_SIZE));
        detList.add(addItem(consumeResult.getMerchantName(),0));
        detList.add(addItem(MERCHANT_NO,0,SMALL_TEXT_SIZE));
        detList.add(addItem(consumeResult.getMerchantNo(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(TERMINAL_NO+ consumeResult.getTerminalNo(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(OPERATOR+ AppData.landModel.getStaffno(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(ISS_NO+ consumeResult.getCardIssuerCode(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(ACQ_NO+ consumeResult.getCardAcquirerCode(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(CARD_NUMBER,0,SMALL_TEXT_SIZE));
        detList.add(addItem(consumeResult.getCardNo(),0));
        detList.add(addItem(TXN_TYPE,0,SMALL_TEXT_SIZE));
        detList.add(addItem("消费(SALE)",0));
        detList.add(addItem(BATCH_NO+consumeResult.getBatchNo(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(VOUCHER_NO+ consumeResult.getSerialNo(),0));

        // A null auth code prints the bare label; concatenating null directly would print the text
        // "null" after it.
        if (consumeResult.getAuthIdenRespCode()!=null) {
            detList.add(addItem(AUTH_NO + consumeResult.getAuthIdenRespCode(),0,SMALL_TEXT_SIZE));
        }else{
            detList.add(addItem(AUTH_NO,0,SMALL_TEXT_SIZE));
        }

        detList.add(addItem(REF_NO+ consumeResult.getRetriReferNo(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(DATE_TIME,0,SMALL_TEXT_SIZE));

        // Expects a digit string laid out as year(4) month(2) day(2) hour(2) minute(2) and then
        // seconds, rebuilt as yyyy/MM/dd HH:mm:ss. A null or value shorter than 12 characters
        // throws inside the try, and the date line is left out while its label above remains.
        try {
            detList.add(addItem(consumeResult.getDate().substring(0,4) + "/" + consumeResult.getDate().substring(4,6)+ "/"+ consumeResult.getDate().substring(6,8)+ " "
                    + consumeResult.getDate().substring(8,10)+ ":" + consumeResult.getDate().substring(10,12)+ ":"
                    + consumeResult.getDate().substring(12,consumeResult.getDate().length()),0,SMALL_TEXT_SIZE));
        }catch (Exception e){
            e.printStackTrace();
        }
        detList.add(addItem(AMOUT,0,SMALL_TEXT_SIZE));

        // The amount is a cent count in a string: "12345" prints as RMB:123.45. A null skips the
        // row through the guard, a non-numeric value through the catch.
        if(consumeResult.getAmount()!=null) {
            try {
                detList.add(addItem(String.format("RMB:%.2f", Double.parseDouble(consumeResult.getAmount()) / 100),0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The discount block appears only when the base amount and the charged amount differ
        // numerically. If either is null or not numeric the comparison throws, the catch swallows
        // it and no block is printed; a failure further down leaves the rows already added in
        // place.
        try {
            if (Double.parseDouble(consumeResult.getBaseAmount())!=Double.parseDouble(consumeResult.getAmount())) {
                // The three- and four-argument addItem forms set line height 1 for every row of
                // this block and the rows after it.
                detList.add(addItem(getLineForUsb(),0,1));
                detList.add(addItem("营销联盟消费信息",0,1,SMALL_TEXT_SIZE));
                //原交易金额
                detList.add(addItem(String.format("原交易金额:%.2f",Double.parseDouble(consumeResult.getBaseAmount())/100),0,1,SMALL_TEXT_SIZE));

                //优惠金额
                if(consumeResult.getDiscountAmount()!=null) {
                    // All spaces are removed before parsing and cents are divided by 100, so "1
                    // 500" prints as 15.00; a null discount prints a literal 0.00 row instead.
                    detList.add(addItem(String.format("优惠金额:%.2f", Double.parseDouble(consumeResult.getDiscountAmount().replace(" ", "")) / 100),0,1,SMALL_TEXT_SIZE));
                }else{
                    detList.add(addItem("优惠金额:0.00",0,1,SMALL_TEXT_SIZE));
                }

                if(consumeResult.getExchangeAmount()!=null) {
                    detList.add(addItem(String.format("积分抵扣金额:%.2f", Double.parseDouble(consumeResult.getExchangeAmount().replace(" ", "")) / 100),0,1,SMALL_TEXT_SIZE));
                }else{
                    detList.add(addItem("积分抵扣金额:0.00",0,1,SMALL_TEXT_SIZE));
                }

                // Unlike the neighbouring amounts, a null actual amount adds no fallback row at
                // all.
                if(consumeResult.getActualAmount()!=null) {
                    detList.add(addItem(String.format("刷卡实际金额:%.2f", Double.parseDouble(consumeResult.getActualAmount().replace(" ", "")) / 100),0,1,SMALL_TEXT_SIZE));
                }

                if(consumeResult.getMerchantCutAmount()!=null) {
                    detList.add(addItem(String.format("商户让利金额:%.2f", Double.parseDouble(consumeResult.getMerchantCutAmount().replace(" ", "")) / 100),0,1,SMALL_TEXT_SIZE));
                }else{
                    detList.add(addItem("商户让利金额:0.00",0,1,SMALL_TEXT_SIZE));
                }

                detList.add(addItem(getLineForUsb(),0,1,SMALL_TEXT_SIZE));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        detList.add(addItem(REFERENCE,0,1,SMALL_TEXT_SIZE));

        //tag=57
        if(consumeResult.getF57()!=null&&consumeResult.getF57().length()>0){
            try{
                // substring(3, length - 1) drops the first three characters and the last one; a
                // value shorter than four characters throws and the catch skips the section.
                // Example: "abcNote{<xyz>}!" becomes "Note{<xyz>}", which prints the row "Note"
                // and then a QR marker (type 5) for "xyz".
                String resultB= consumeResult.getF57().substring(3,consumeResult.getF57().length()-1);
                if(resultB.indexOf("{<")!=-1){
                    String descTxt=resultB.substring(0,resultB.indexOf("{<"));
                    if(descTxt.length()>0){
                        detList.add(addItem(descTxt,0,1,SMALL_TEXT_SIZE));
                    }
                    // The QR payload lies between "{<" and ">}". When ">}" is absent indexOf
                    // returns -1, substring throws and only the QR row is lost; the description
                    // row was already added.
                    String bcUrl=resultB.substring(resultB.indexOf("{<")+2,resultB.indexOf(">}"));
                    detList.add(addItem("img={"+bcUrl+"}=img#;type={5}",0,1));
                }else{
                    if(resultB.length()>0){
                        detList.add(addItem(resultB,0,1,SMALL_TEXT_SIZE));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //tag=63
        if(consumeResult.getF63()!=null&&consumeResult.getF63().length()>0){
            try{
                // Here only the first three characters are dropped and the last is kept. The
                // dashed rule and the host header are added only when text or a QR payload
                // follows.
                String resultB= consumeResult.getF63().substring(3,consumeResult.getF63().length());
                if(resultB.indexOf("{<")!=-1){
                    String descTxt=resultB.substring(0,resultB.indexOf("{<"));
                    detList.add(addItem(getLineForUsb(),0,1));
                    detList.add(addItem("附加信息(Host):",0,1,SMALL_TEXT_SIZE));
                    if(descTxt.length()>0){
                        detList.add(addItem(descTxt,0,1,SMALL_TEXT_SIZE));
                    }
                    String bcUrl=resultB.substring(resultB.indexOf("{<")+2,resultB.indexOf(">}"));
                    detList.add(addItem("img={"+bcUrl+"}=img#;type={5}",0,1));
                }else{
                    if(resultB.length()>0){
                        detList.add(addItem(getLineForUsb(),0,1));
                        detList.add(addItem("附加信息(Host):",0,1,SMALL_TEXT_SIZE));
                        detList.add(addItem(resultB,0,1,SMALL_TEXT_SIZE));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        detList.add(addItem(getLineForUsb(),0,1));
        // The three trailing newlines leave blank space under the label for a handwritten
        // signature.
        detList.add(addItem(CARD_HOLDER_SIGNATURE+"\n\n\n",0,SMALL_TEXT_SIZE));
        detList.add(addItem(getLineForUsb(),0,1));
        detList.add(addItem(C_AGREE_TRADE,0,1,SMALL_TEXT_SIZE));

        // onlineType 1 prints one shop tip; any other value prints two consume tips separated by a
        // dashed rule. Each tip is centred by its GBK byte length.
        if(onlineType==1){
            String str=context.getString(R.string.print_shop_tip);
            detList.add(addItem(getCommMiddle(str)+str,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
        }else{
            String str=context.getString(R.string.print_consume_tip1);
            detList.add(addItem(getCommMiddle(str)+str,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
            String str2=context.getString(R.string.print_consume_tip2);
            detList.add(addItem(getCommMiddle(str2)+str2,0,1));
        }

        cashPrintModel.setContent(detList);
        return cashPrintModel;
    }

    /**
     * Builds a void slip from a cancel result, following the sale layout with three differences:
     * the acquirer line is the fixed ACQ_COM text, a null reference number prints the bare label,
     * and the amount carries a leading minus (cents "500" → "RMB:-5.00"). There is no discount
     * block and no host-note section. AppData.landModel must be set because the staff number is
     * read without a check.
     */
    public static CashPrintModel getCancelPosPrinter(Context context, CancelResult consumeResult,int onlineType){
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> detList=new ArrayList<CashPrintDet>();

        detList.add(addItem(getCommMiddle("银联商务签购单")+"银联商务签购单",8));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(MERCHANT_NAME,0,SMALL_TEXT_SIZE));
        detList.add(addItem(consumeResult.getMerchantName(),0));
        detList.add(addItem(MERCHANT_NO,0,SMALL_TEXT_SIZE));
        detList.add(addItem(consumeResult.getMerchantNo(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(TERMINAL_NO+ consumeResult.getTerminalNo(),0,SMALL_TEXT_SIZE));
        AppData.getInstance();
        detList.add(addItem(OPERATOR+ AppData.landModel.getStaffno(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(ISS_NO+ consumeResult.getCardIssuerCode(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(ACQ_COM,0,SMALL_TEXT_SIZE));
        detList.add(addItem(CARD_NUMBER,0,SMALL_TEXT_SIZE));
        detList.add(addItem(consumeResult.getCardNo(),0));
        detList.add(addItem(TXN_TYPE,0,SMALL_TEXT_SIZE));
        detList.add(addItem("消费撤销(VOID)",0));
        detList.add(addItem(BATCH_NO+consumeResult.getBatchNo(),0,SMALL_TEXT_SIZE));
        detList.add(addItem(VOUCHER_NO+ consumeResult.getSerialNo(),0));

        if (consumeResult.getAuthIdenRespCode()!=null) {
            detList.add(addItem(AUTH_NO + consumeResult.getAuthIdenRespCode(),0,SMALL_TEXT_SIZE));
        }else{
            detList.add(addItem(AUTH_NO,0,SMALL_TEXT_SIZE));
        }

        if (consumeResult.getRetriReferNo()!=null) {
            detList.add(addItem(REF_NO + consumeResult.getRetriReferNo(),0,SMALL_TEXT_SIZE));
        }else{
            detList.add(addItem(REF_NO,0,SMALL_TEXT_SIZE));
        }

        detList.add(addItem(DATE_TIME,0,SMALL_TEXT_SIZE));

        // The same positional date split as the sale slip; a short or null date drops the line and
        // keeps its label.
        try {
            detList.add(addItem(consumeResult.getDate().substring(0,4) + "/" + consumeResult.getDate().substring(4,6)+ "/"+ consumeResult.getDate().substring(6,8)+ " "
                    + consumeResult.getDate().substring(8,10)+ ":" + consumeResult.getDate().substring(10,12)+ ":"
                    + consumeResult.getDate().substring(12,consumeResult.getDate().length()),0,SMALL_TEXT_SIZE));
        }catch (Exception e){
            e.printStackTrace();
        }
        detList.add(addItem(AMOUT,0,SMALL_TEXT_SIZE));

        if(consumeResult.getAmount()!=null) {
            try {
                detList.add(addItem(String.format("RMB:-%.2f", Double.parseDouble(consumeResult.getAmount()) / 100),0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Unlike the sale slip, the remark label here uses the default line height 0.
        detList.add(addItem(REFERENCE,0,SMALL_TEXT_SIZE));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(CARD_HOLDER_SIGNATURE+"\n\n\n",0,SMALL_TEXT_SIZE));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(C_AGREE_TRADE,0,1,SMALL_TEXT_SIZE));

        if(onlineType==1){
            String str=context.getString(R.string.print_shop_tip);
            detList.add(addItem(getCommMiddle(str)+str,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
        }else{
            String str=context.getString(R.string.print_consume_tip1);
            detList.add(addItem(getCommMiddle(str)+str,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
            String str2=context.getString(R.string.print_consume_tip2);
            detList.add(addItem(getCommMiddle(str2)+str2,0,1));
        }
        cashPrintModel.setContent(detList);
        return cashPrintModel;
    }

    /**
     * Builds a refund or cancel receipt for a wallet-style order. The title resource is chosen
     * from pmtTag: an exact "Cash" match first, then substring tests in order where the first
     * match wins, then a generic refund title, which a null tag also gets. The title is centred
     * with getTitleMiddle and stored as size code 12, which tranToPosPrint prints without a
     * trailing newline, followed by its two fixed command chunks.
     */
    public static CashPrintModel getCancelPrintFormat(Context context, PayCancelModel payOrderModel, String pmtTag, int onlineType){
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> detList=new ArrayList<CashPrintDet>();

        CashPrintDet cashPrintDet=new CashPrintDet();
        int titleId=R.string.refund;
        if("Cash".equals(pmtTag)){
            titleId=R.string.xjcx1;
        }else{
            if(pmtTag!=null&&(pmtTag.indexOf("Alipay")!=-1||pmtTag.equals("Alipay1"))){
                titleId=R.string.print_cancel_ali_title;
            }else if(pmtTag!=null&&(pmtTag.indexOf("Weixin")!=-1||pmtTag.equals("Weixin1")||pmtTag.equals("WeixinTWXG"))) {
                titleId = R.string.cancel_wxpay1;
            }else if(pmtTag!=null&&pmtTag.indexOf("Baifubao")!=-1){
                titleId=R.string.cancel_bdpay;
            }else if(pmtTag!=null&&pmtTag.indexOf("Diy")!=-1){
                titleId=R.string.self_tk;
            }else{
                titleId=R.string.refund;
            }
        }
        String str=context.getString(titleId);
        cashPrintDet.setContent(getTitleMiddle(str)+str);
        cashPrintDet.setSize(12);
        detList.add(cashPrintDet);

        CashPrintDet cashPrintDet1=new CashPrintDet();
        cashPrintDet1.setContent(getLineForUsb());
        cashPrintDet1.setSize(0);
        detList.add(cashPrintDet1);

        // When the order has an external number, only the cancel-order line with that number
        // follows the rule. Otherwise merchant name, terminal, shop and operator lines are printed
        // first and the internal order number is used, which needs AppData's userInfo to be set.
        CashPrintDet cashPrintDet2=null;
        if(payOrderModel.getOut_no()!=null){
            cashPrintDet2=addItem(String.format(context.getString(R.string.cancleorder), payOrderModel.getOut_no()),0);
        }else{

            CashPrintDet cashPrintDet1_1=new CashPrintDet();
            cashPrintDet1_1.setContent(context.getString(R.string.shmc1) +AppData.getInstance().userInfo.getShop_full_name());
            cashPrintDet1_1.setSize(0);
            detList.add(cashPrintDet1_1);

            CashPrintDet cashPrintDet1_2=new CashPrintDet();
            // The terminal number comes from the stored "tml_no" preference; an empty value, the
            // default when the key is absent, falls back to the user's mct_no.
            String tmlNo= PrefsStore.getString(context.getApplicationContext(), "tml_no", "");
            if(tmlNo.length()==0){
                tmlNo=AppData.getInstance().userInfo.getMct_no();
            }
            cashPrintDet1_2.setContent(context.getString(R.string.zdbh1) +tmlNo);
            cashPrintDet1_2.setSize(0);
            detList.add(cashPrintDet1_2);

            CashPrintDet cashPrintDet1_3=new CashPrintDet();
            cashPrintDet1_3.setContent(context.getString(R.string.shbh1) +AppData.getInstance().userInfo.getShop_no());
            cashPrintDet1_3.setSize(0);
            detList.add(cashPrintDet1_3);

            CashPrintDet cashPrintDet1_4=new CashPrintDet();
            cashPrintDet1_4.setContent(String.format(context.getString(R.string.czyh), AppData.getInstance().userInfo.getScr_id()));
            cashPrintDet1_4.setSize(0);
            detList.add(cashPrintDet1_4);

            cashPrintDet2=new CashPrintDet();
            cashPrintDet2.setContent(String.format(context.getString(R.string.cancleorder), payOrderModel.getOrd_no()));
            cashPrintDet2.setSize(0);
        }
        detList.add(cashPrintDet2);

        // Cancelled amount = trade_amount − discount, both in cents: 1000 and 200 print 8.00. An
        // empty or non-numeric discount counts as 0, while trade_amount is parsed without a guard,
        // so a null or bad value throws out of the method.
        double discountAmount=0;
        if(payOrderModel.getTrade_discout_amount()!=null&&payOrderModel.getTrade_discout_amount().length()>0){
            try{
                discountAmount=Double.parseDouble(payOrderModel.getTrade_discout_amount());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        CashPrintDet cashPrintDet3=new CashPrintDet();
        cashPrintDet3.setContent(String.format(context.getString(R.string.canclemoney2), payOrderModel.getCurrency_sign(), (Double.parseDouble(payOrderModel.getTrade_amount())-discountAmount)/ 100));
        cashPrintDet3.setSize(8);
        detList.add(cashPrintDet3);

        // The refund time line is printed only when the time is present and non-empty.
        if(payOrderModel.getRefund_time()!=null&&payOrderModel.getRefund_time().length()>0) {
            CashPrintDet cashPrintDet4=new CashPrintDet();
            cashPrintDet4.setContent(String.format(context.getString(R.string.cancletime), payOrderModel.getRefund_time()));
            cashPrintDet4.setSize(0);
            detList.add(cashPrintDet4);
        }
        // Adds a type 3 marker that transferImg renders as a barcode image, using the external
        // number when present and the internal order number otherwise.
        if(payOrderModel.getOut_no()!=null){
            cashPrintDet=addItem("img={"+payOrderModel.getOut_no()+"}=img#;type={3}",0);
        }else{
            if("WeixinTWXG".equals(pmtTag)||"Weixin".equals(pmtTag)||"Weixin1".equals(pmtTag)){
                cashPrintDet=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
            }else{
                cashPrintDet=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
            }
        }
        detList.add(cashPrintDet);

        // Same footer rule as the slips: onlineType 1 gives the shop tip, anything else gives the
        // two consume tips.
        if(onlineType==1){
            String str_shop=context.getString(R.string.print_shop_tip);
            detList.add(addItem(getCommMiddle(str_shop)+str_shop,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
        }else{
            String str_bank=context.getString(R.string.print_consume_tip1);
            detList.add(addItem(getCommMiddle(str_bank)+str_bank,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
            str_bank=context.getString(R.string.print_consume_tip2);
            detList.add(addItem(getCommMiddle(str_bank)+str_bank,0,1));
        }

        cashPrintModel.setContent(detList);
        return cashPrintModel;
    }

    /**
     * Flattens a model into plain text for a 32-column printer. The first row is taken as the
     * title: all its spaces, including any centring padding it already had, are removed and it is
     * re-centred by GBK byte length, so a model with no rows throws. The remaining rows follow one
     * per line in order; size, line height and bitmaps are not consulted, so image markers come
     * out as their raw text.
     */
    public static String getData(CashPrintModel cashPrintModel,boolean isEscape){
        StringBuffer sb=new StringBuffer();
        String title=cashPrintModel.getContent().get(0).getContent().replace(" ","");
        sb.append(getTitleMiddle2(title)+title).append("\n");
        StringBuffer stringBuffer=new StringBuffer("");
        // A 32-dash rule, the same string getLineForUsb returns.
        for (int i = 0; i < 32; i++) {
            stringBuffer.append("-");
        }
        sb.append(stringBuffer.toString()+"\n");
        for (int i=1;i<cashPrintModel.getContent().size();i++){
            CashPrintDet cashPrintDet=cashPrintModel.getContent().get(i);
            sb.append(cashPrintDet.getContent()+"\n");
        }
        // isEscape appends six newlines after the last row.
        if(isEscape) {
            sb.append("\n").append("\n").append("\n").append("\n").append("\n").append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns the left padding that centres str on a 32-byte GBK line. "POS签购单" is 3 ASCII bytes
     * plus 3 × 2 bytes = 9, giving (32 - 9) / 2 = 11 spaces. Text over 32 bytes gives a negative
     * count and no padding; if encoding fails len stays 0 and 16 spaces come back.
     */
    public static String getTitleMiddle2(String str){
        StringBuffer stringBuffer=new StringBuffer("");
        int len=0;
        try {
            len=str.getBytes("GBK").length;
        }catch (Exception e){
            e.printStackTrace();
        }
        int spaceLen=(32-len)/2;
        for (int i=0;i<spaceLen;i++){
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Builds a void slip from the other card SDK's result type. Unlike the cancel-result version,
     * the title uses the 16-unit centring of getTitleMiddle with size code 12, and every row keeps
     * the default text size "2" and line height 0 except the footer tips. The date field is split
     * like the cancel-result version, and the amount prints with a leading minus.
     */
    public static CashPrintModel getCancelPosPrinter(Context context, CardResult consumeResult,int onlineType){
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> detList=new ArrayList<CashPrintDet>();

        detList.add(addItem(getTitleMiddle("银联商务签购单")+"银联商务签购单",12));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(MERCHANT_NAME,0));
        detList.add(addItem(consumeResult.getMerchant_name(),0));
        detList.add(addItem(MERCHANT_NO,0));
        detList.add(addItem(consumeResult.getMerchant_no(),0));
        detList.add(addItem(TERMINAL_NO+ consumeResult.getTerminal_no(),0));
        AppData.getInstance();
        detList.add(addItem(OPERATOR+ AppData.landModel.getStaffno(),0));
        detList.add(addItem(ISS_NO+ consumeResult.getCardtype(),0));
        detList.add(addItem(ACQ_COM,0));
        detList.add(addItem(CARD_NUMBER,0));
        detList.add(addItem(consumeResult.getCard_number(),0));
        detList.add(addItem(TXN_TYPE,0));
        detList.add(addItem("消费撤销(VOID)",0));
        detList.add(addItem(BATCH_NO+consumeResult.getBatch_no(),0));
        detList.add(addItem(VOUCHER_NO+ consumeResult.getTrace(),0));

        if (consumeResult.getAuth_no()!=null) {
            detList.add(addItem(AUTH_NO + consumeResult.getAuth_no(),0));
        }else{
            detList.add(addItem(AUTH_NO,0));
        }

        detList.add(addItem(REF_NO+ consumeResult.getOldreferenceNo(),0));
        detList.add(addItem(DATE_TIME,0));

        // Same positional split into yyyy/MM/dd HH:mm:ss; a short or null value drops the date
        // line through the catch.
        try {
            detList.add(addItem(consumeResult.getDate_time().substring(0,4) + "/" + consumeResult.getDate_time().substring(4,6)+ "/"+ consumeResult.getDate_time().substring(6,8)+ " "
                    + consumeResult.getDate_time().substring(8,10)+ ":" + consumeResult.getDate_time().substring(10,12)+ ":"
                    + consumeResult.getDate_time().substring(12,consumeResult.getDate_time().length()),0));
        }catch (Exception e){
            e.printStackTrace();
        }
        detList.add(addItem(AMOUT,0));

        if(consumeResult.getAmount()!=null) {
            try {
                detList.add(addItem(String.format("RMB:-%.2f", Double.parseDouble(consumeResult.getAmount()) / 100),0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        detList.add(addItem(REFERENCE,0));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(CARD_HOLDER_SIGNATURE+"\n\n\n",0));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(C_AGREE_TRADE,0));

        if(onlineType==1){
            String str=context.getString(R.string.print_shop_tip);
            detList.add(addItem(getCommMiddle(str)+str,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
        }else{
            String str=context.getString(R.string.print_consume_tip1);
            detList.add(addItem(getCommMiddle(str)+str,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
            String str2=context.getString(R.string.print_consume_tip2);
            detList.add(addItem(getCommMiddle(str2)+str2,0,1));
        }
        cashPrintModel.setContent(detList);
        return cashPrintModel;
    }

    /**
     * Returns the left padding that centres str in 16 units of ReceiptRenderer.getDisplayWidth,
     * the scale used for size-12 titles and icon backup text. A width of 6 gives 5 spaces; 16 or
     * more gives none; if the width call throws, len stays 0 and 8 spaces come back.
     */
    public static String getTitleMiddle(String str){
        StringBuffer stringBuffer=new StringBuffer("");
        int len=0;
        try {
            len=ReceiptRenderer.getDisplayWidth(str);
        }catch (Exception e){
            e.printStackTrace();
        }
        int spaceLen=(16-len)/2;
        for (int i=0;i<spaceLen;i++){
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Same centring as getTitleMiddle but against 13 units: a width of 5 gives (13 - 5) / 2 = 4
     * spaces.
     */
    public static String getTitleMiddle3(String str){
        StringBuffer stringBuffer=new StringBuffer("");
        int len=0;
        try {
            len=ReceiptRenderer.getDisplayWidth(str);
        }catch (Exception e){
            e.printStackTrace();
        }
        int spaceLen=(13-len)/2;
        for (int i=0;i<spaceLen;i++){
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    public static CashPrintModel getPosPrinter(CardResult consumeResult){
        Logger.logInfo("cardPrintResult", AppData.gson.toJson(consumeResult));
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> detList=new ArrayList<CashPrintDet>();

        detList.add(addItem(getTitleMiddle("POS签购单")+"POS签购单",12));
        detList.add(addItem(getLineForUsb(),0));
        detList.add(addItem(MERCHANT_NAME,0));
        detList.add(addItem(consumeResult.getMerchant_name(),0));
        detList.add(addItem(MERCHANT_NO,0));
        detList.add(addItem(consumeResult.getMerchant_no(),0));
        detList.add(addItem(TERMINAL_NO+ consumeResult.getTerminal_no(),0));
        detList.add(addItem(OPERATOR+ AppData.landModel.getStaffno(),0));
        detList.add(addItem(ISS_NO+ consumeResult.getIssuerId2(),0));
        detList.add(addItem(ACQ_COM,0));
        detList.add(addItem(CARD_NUMBER,0));

        // Keeps the first six and last four characters: "1234567890123456" prints as
        // "123456****3456". This is outside any try, so a number shorter than six characters
        // throws out of the method.
        if(consumeResult.getCard_number()!=null) {
            String cardNumber=consumeResult.getCard_number();
            detList.add(addItem(cardNumber.substring(0, 6)+"****"+
                    cardNumber.substring(cardNumber.length() - 4, cardNumber.length()),8));
        }

        detList.add(addItem("有效期(EXP DATE):2023/3",0));
        detList.add(addItem(TXN_TYPE,0));
        detList.add(addItem("消费(SALE)",0));
        detList.add(addItem(BATCH_NO+consumeResult.getBatch_no(),0));
        detList.add(addItem(VOUCHER_NO+ consumeResult.getTrace(),0));

        if (consumeResult.getAuth_no()!=null) {
            detList.add(addItem(AUTH_NO + consumeResult.getAuth_no(),0));
        }else{
            detList.add(addItem(AUTH_NO,0));
        }

        detList.add(addItem(REF_NO+ consumeResult.getReferenceNo(),0));
        detList.add(addItem(DATE_TIME,0));

        // Reads a MMddHHmmss layout: characters 0–2 month, 2–4 day, then hour, minute and the rest
        // as seconds, joined as "<current year>.MM.dd HH:mm:ss". A value shorter than eight
        // characters throws and the catch drops the line.
        try {
            String dateTimeStr=consumeResult.getDate_time();
            if(dateTimeStr!=null) {
                detList.add(addItem(Calendar.getInstance().get(Calendar.YEAR) + "." + dateTimeStr.substring(0, 2) + "."
                        + dateTimeStr.substring(2, 4) + " " + dateTimeStr.substring(4, 6) + ":" + dateTimeStr.substring(6, 8) + ":"
                        + dateTimeStr.substring(8, dateTimeStr.length()),0));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        detList.add(addItem(AMOUT,0));

        if(consumeResult.getAmount()!=null) {
            try {
                detList.add(addItem(String.format("RMB:%.2f", Double.parseDouble(consumeResult.getAmount()) / 100),8));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        detList.add(addItem(REFERENCE,0,1));
        detList.add(addItem(getLineForUsb(),0,1));
        detList.add(addItem(CARD_HOLDER_SIGNATURE,0));
        // Two newlines after the English signature label reserve blank signing space.
        detList.add(addItem(CARD_HOLDER_SIGNATURE2+"\n\n",0));
        detList.add(addItem(getLineForUsb(),0,1));
        detList.add(addItem(C_AGREE_TRADE,0,1,SMALL_TEXT_SIZE));
        detList.add(addItem("@printInfoType{}",0,1));
        cashPrintModel.setContent(detList);
        return cashPrintModel;

    }

    //判断灰度
    public static boolean isPrint(int color)
    {
        // Decides whether one ARGB pixel becomes a printed dot. Alpha below 100 never prints, nor
        // does the all-zero int or any pixel whose RGB is pure white. Of the rest, only neutral
        // grey lighter than 172 is skipped: 0xFF808080 (all channels 128) prints, 0xFFC0C0C0 (all
        // 192) does not, and 0xFFFF0000 prints because its channels differ.
        if (Color.alpha(color) < 100)
        {
            return false;
        }
        // The channels are taken from the packed int by mask and shift, ignoring the alpha byte
        // already tested above.
        int red = (0x00ff0000 & color) >> 16;
        int green = (0x0000ff00 & color) >> 8;
        int blue = 0x000000ff & color;

        if (color != 0 && (color & 0x00ffffff) != 0x00ffffff)
        {
            if (red <= 171 || red != green || green != blue || red != blue)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed six-character command code sent as its own byte chunk: tranToPosPrint adds it once
     * after every size-12 row and twice at the end of a job.
     */
    public static String getHH(){
        return "300000";
    }

    /**
     * Fixed command code that tranToPosPrint adds right after each size-12 row, before the getHH
     * code.
     */
    public static String getLine(){
        return "101000";
    }

    /**
     * Another fixed six-character code in the same family as getHH and getLine.
     */
    public static String getImgPrint(){
        return "200000";
    }

    /**
     * Builds a text-format prefix by plain concatenation: "0", type, bold, size, then "90".
     * Single-digit arguments keep it six characters: (3,1,1) → "031190", (1,0,0) → "010090",
     * (0,0,0) → "000090". A multi-digit argument lengthens it.
     */
    public static String getTextFormat(int type,int bold,int size){
        return "0"+type+bold+size+"90";
    }

    /**
     * Same prefix with lineSpace in place of the fixed 9: (1,0,0,5) → "010050".
     */
    public static String getTextFormat(int type,int bold,int size,int lineSpace){
        return "0"+type+bold+size+lineSpace+"0";
    }

    /**
     * Packs deviationWidth pixel rows, starting at row size, into 1-bit dot data. Each row is 16
     * groups of 24 pixels, each group three bytes with the leftmost pixel in the highest bit, so
     * 48 bytes cover 384 pixels. Pixels past the bitmap width stay 0. A row past the bitmap height
     * is skipped without advancing postion, so the buffer's tail keeps zero bytes for it.
     */
    public static byte[] bmpToByte(Bitmap bitmap,int size,int deviationWidth){
        byte[] b={0,0,0};
        // Maps the pixel offset within a byte to its bit, high bit first: pixel i = 10 falls in
        // b[1] (10 / 8) at bit bitRow[2] = 5, value 0x20.
        int[] bitRow ={7,6,5,4,3,2,1,0};
        byte[] data=new byte[48*deviationWidth];
        int postion=0;
        for (int k=size;k<size+deviationWidth;k++){
            if(k<bitmap.getHeight()) {
                for (int j = 0; j < 16; j++) {
                    for (int i = 0; i < 24; i++) {
                        if (j * 24 + i < bitmap.getWidth()) {
                            int grey = bitmap.getPixel(j * 24 + i, k);
                            if (isPrint(grey)) {
                                // Adding acts like OR because each bit is set at most once per
                                // group; for bit 7 the cast gives -128, which still yields the
                                // right bit pattern under byte arithmetic.
                                b[i / 8] += (byte) (1 << bitRow[i % 8]);
                            }
                        }
                    }
                    data[postion++] = b[0];
                    data[postion++] = b[1];
                    data[postion++] = b[2];
                    // The three accumulators are cleared after every group so bits never carry
                    // into the next 24 pixels.
                    b[0] = 0;
                    b[1] = 0;
                    b[2] = 0;
                }
            }
        }
        return data;
    }

    /**
     * Same packing as bmpToByte: 48 bytes per pixel row from row size on, with zero tail bytes for
     * rows past the bitmap height.
     */
    public static byte[] bmpToByte3(Bitmap bitmap,int size,int deviationWidth){
        byte[] b={0,0,0};
        int[] bitRow ={7,6,5,4,3,2,1,0};
        byte[] data=new byte[48*deviationWidth];
        int postion=0;
        for (int k=size;k<size+deviationWidth;k++){
            if(k<bitmap.getHeight()) {
                for (int j = 0; j < 16; j++) {
                    for (int i = 0; i < 24; i++) {
                        if (j * 24 + i < bitmap.getWidth()) {
                            int grey = bitmap.getPixel(j * 24 + i, k);
                            if (isPrint(grey)) {
                                b[i / 8] += (byte) (1 << bitRow[i % 8]);
                            }
                        }
                    }
                    data[postion++] = b[0];
                    data[postion++] = b[1];
                    data[postion++] = b[2];
                    b[0] = 0;
                    b[1] = 0;
                    b[2] = 0;
                }
            }
        }
        return data;
    }

    /**
     * Returns the remark and consent footer as plain newline-separated text, ending with four
     * blank lines for paper feed.
     */
    public static String buildCupsBillInfo4Merchant2(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("备注：" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("本人确认以上交易，同意将其计入本卡帐户" + "\n");
        buffer.append("全国统一客服电话:95000" + "\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Plain-text merchant copy of a sale with one "label: value" line per field. An auth code that
     * is null or the literal string "null" prints an empty value. The date is printed as received,
     * without reformatting. The amount is parsed without a guard, so a null or non-numeric amount
     * throws; "2500" prints as "RMB 25.00".
     */
    public static String buildCupsBillInfo4Merchant1(ConsumeResult consumeResult){
        StringBuffer buffer = new StringBuffer();
        buffer.append("商户存根联" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("商户名称：" + consumeResult.getMerchantName() + "\n");
        buffer.append("商户编号：" + consumeResult.getMerchantNo() + "\n");
        buffer.append("终端编号：" + consumeResult.getTerminalNo() + "\n");
        buffer.append("发卡行：" + consumeResult.getCardIssuerCode() + "\n");
        buffer.append("收单行：" + consumeResult.getCardAcquirerCode() + "\n");
        buffer.append("卡号：" + consumeResult.getCardNo() + "\n");
        buffer.append("交易类型：" + "消费（S）" + "\n");
        buffer.append("批次号：" + consumeResult.getBatchNo() + "\n");
        buffer.append("凭证号：" + consumeResult.getSerialNo() + "\n");
        if (consumeResult.getAuthIdenRespCode() != null
                && "null".equals(consumeResult.getAuthIdenRespCode()) == false) {
            buffer.append("授权码：" + consumeResult.getAuthIdenRespCode() + "\n");
        } else {
            buffer.append("授权码：" + "\n");
        }
        buffer.append("参考号：" + consumeResult.getRetriReferNo() + "\n");
        buffer.append("日期时间：" + consumeResult.getDate() + "\n");
        buffer.append("交易金额：" + "RMB " + String.format("%.2f", Double.parseDouble(consumeResult.getAmount()) / 100) + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("持卡人签名：" + "\n");
        return buffer.toString();
    }

    /**
     * Plain-text customer copy of a sale: the same fields as the merchant copy, with a plainer
     * transaction-type label, followed by the remark, consent line and four blank lines in place
     * of the signature line. The amount parse is unguarded as well.
     */
    public static String buildCupsBillInfo4Customer(ConsumeResult consumeResult){
        StringBuffer buffer = new StringBuffer();
        buffer.append("客户存根联" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("商户名称：" + consumeResult.getMerchantName() + "\n");
        buffer.append("商户编号：" + consumeResult.getMerchantNo() + "\n");
        buffer.append("终端编号：" + consumeResult.getTerminalNo() + "\n");
        buffer.append("发卡行：" + consumeResult.getCardIssuerCode() + "\n");
        buffer.append("收单行：" + consumeResult.getCardAcquirerCode() + "\n");
        buffer.append("卡号：" + consumeResult.getCardNo() + "\n");
        buffer.append("交易类型：" + "消费" + "\n");
        buffer.append("批次号：" + consumeResult.getBatchNo() + "\n");
        buffer.append("凭证号：" + consumeResult.getSerialNo() + "\n");
        if (consumeResult.getAuthIdenRespCode() != null
                && "null".equals(consumeResult.getAuthIdenRespCode()) == false) {
            buffer.append("授权码：" + consumeResult.getAuthIdenRespCode() + "\n");
        } else {
            buffer.append("授权码：" + "\n");
        }
        buffer.append("参考号：" + consumeResult.getRetriReferNo() + "\n");
        buffer.append("日期时间：" + consumeResult.getDate() + "\n");
        buffer.append("交易金额：" + "RMB " + String.format("%.2f", Double.parseDouble(consumeResult.getAmount()) / 100) + "\n");

        buffer.append("-------------------------------" + "\n");
        buffer.append("备注：" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("本人确认以上交易，同意将其计入本卡帐户" + "\n");
        buffer.append("全国统一客服电话:95000" + "\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        return buffer.toString();
    }

    //撤销
    public static String buildCupsBillInfo4Merchant1(CancelResult consumeResult){
        // Plain-text merchant copy of a void from a cancel result: same fields and null-or-"null"
        // auth handling as the sale version, with a void transaction type and an unguarded amount
        // parse.
        StringBuffer buffer = new StringBuffer();
        buffer.append("商户存根联" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("商户名称：" + consumeResult.getMerchantName() + "\n");
        buffer.append("商户编号：" + consumeResult.getMerchantNo() + "\n");
        buffer.append("终端编号：" + consumeResult.getTerminalNo() + "\n");
        buffer.append("发卡行：" + consumeResult.getCardIssuerCode() + "\n");
        buffer.append("收单行：" + consumeResult.getCardAcquirerCode() + "\n");
        buffer.append("卡号：" + consumeResult.getCardNo() + "\n");
        buffer.append("交易类型：" + "撤销（S）" + "\n");
        buffer.append("批次号：" + consumeResult.getBatchNo() + "\n");
        buffer.append("凭证号：" + consumeResult.getSerialNo() + "\n");
        if (consumeResult.getAuthIdenRespCode() != null
                && "null".equals(consumeResult.getAuthIdenRespCode()) == false) {
            buffer.append("授权码：" + consumeResult.getAuthIdenRespCode() + "\n");
        } else {
            buffer.append("授权码：" + "\n");
        }
        buffer.append("参考号：" + consumeResult.getRetriReferNo() + "\n");
        buffer.append("日期时间：" + consumeResult.getDate() + "\n");
        buffer.append("交易金额：" + "RMB " + String.format("%.2f", Double.parseDouble(consumeResult.getAmount()) / 100) + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("持卡人签名：" + "\n");
        return buffer.toString();
    }

    /**
     * Plain-text customer copy of a void, combining the void fields with the remark and consent
     * footer.
     */
    public static String buildCupsBillInfo4Customer(CancelResult consumeResult){
        StringBuffer buffer = new StringBuffer();
        buffer.append("客户存根联" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("商户名称：" + consumeResult.getMerchantName() + "\n");
        buffer.append("商户编号：" + consumeResult.getMerchantNo() + "\n");
        buffer.append("终端编号：" + consumeResult.getTerminalNo() + "\n");
        buffer.append("发卡行：" + consumeResult.getCardIssuerCode() + "\n");
        buffer.append("收单行：" + consumeResult.getCardAcquirerCode() + "\n");
        buffer.append("卡号：" + consumeResult.getCardNo() + "\n");
        buffer.append("交易类型：" + "撤销（S）" + "\n");
        buffer.append("批次号：" + consumeResult.getBatchNo() + "\n");
        buffer.append("凭证号：" + consumeResult.getSerialNo() + "\n");
        if (consumeResult.getAuthIdenRespCode() != null
                && "null".equals(consumeResult.getAuthIdenRespCode()) == false) {
            buffer.append("授权码：" + consumeResult.getAuthIdenRespCode() + "\n");
        } else {
            buffer.append("授权码：" + "\n");
        }
        buffer.append("参考号：" + consumeResult.getRetriReferNo() + "\n");
        buffer.append("日期时间：" + consumeResult.getDate() + "\n");
        buffer.append("交易金额：" + "RMB " + String.format("%.2f", Double.parseDouble(consumeResult.getAmount()) / 100) + "\n");

        buffer.append("-------------------------------" + "\n");
        buffer.append("备注：" + "\n");
        buffer.append("-------------------------------" + "\n");
        buffer.append("本人确认以上交易，同意将其计入本卡帐户" + "\n");
        buffer.append("全国统一客服电话:95000" + "\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Splits str into lines no wider than size * 2 display units. While the rest is too wide, it
     * cuts at the first prefix length whose width reaches size * 2 - 1, appends a "<br/>" marker
     * and continues with the remainder; the markers are then split away. With one unit per
     * character and size 3, "abcdefgh" becomes ["abcde", "fgh"]. Text that already contains
     * "<br/>" is split there as well.
     */
    public static String[] clipStringForSize(String str, int size){
        StringBuffer sb=new StringBuffer("");
        while (true){
            int strLen=ReceiptRenderer.getDisplayWidth(str);
            if(strLen<=size*2){
                sb.append(str);
                break;
            }
            for (int i=0;i<str.length();i++){
                int strLens=ReceiptRenderer.getDisplayWidth(str.substring(0,i));
                if(strLens>=(size*2-1)){
                    sb.append(str.substring(0,i));
                    str=str.substring(i,str.length());
                    break;
                }
            }
            sb.append("<br/>");
        }
        String[] strA=sb.toString().split("<br/>");
        return strA;
    }

    //生成二维码
    public static Bitmap createQRImage(String url, final int width, final int height) {
        // Renders text as a width × height QR bitmap, or returns null for a null or empty input
        // and for an encoding failure. Dark modules become opaque black and the rest fully
        // transparent (alpha 0), which isPrint treats as blank; transferImg draws the result onto
        // a white canvas before use.
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes non-ASCII text encode as UTF-8 bytes in the code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are filled row-major, so module (x, y) lands at index y * width + x as
            // setPixels expects with stride width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0x00000000;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param showType 对其方式
     * @param widths   宽度比例
     */
    public static List<String> getArrayText(String[] values,String[] showType,String[] widths,int totalWidth){
        // Lays out one table row across columns totalling totalWidth display units and returns the
        // printed lines. Percent widths become unit counts, each value is wrapped by
        // ReceiptRenderer.wrapTextWithPadding to its column width, only the last wrapped line is
        // aligned here, and the columns are then zipped line by line. values and widths are
        // indexed by the showType loop, so both need at least showType.length entries.
        List<String> txtList=new ArrayList<>();
        int[] txtWidths=new int[widths.length];
        for (int i=0;i<widths.length;i++){
            // The caller's widths array is changed in place: "%" is stripped from each entry
            // before it is converted.
            widths[i]=widths[i].replaceAll("%","");
            Float perWi=Float.valueOf(widths[i])/100;
            if(!AppData.isRelease) {
                Logger.logInfo("perTextWidthNum " + i + ":", "" + Double.parseDouble("" + perWi * totalWidth));
            }
            // Each width is percent / 100 × totalWidth, rounded half-up. With 33%, 33%, 34% of 32
            // the raw 10.56, 10.56, 10.88 become 11, 11, 11.
            txtWidths[i]=getRound(Double.parseDouble(""+perWi*totalWidth));
        }
        // If rounding overshoots, the earliest widest column loses one unit, once: 11, 11, 11 (sum
        // 33) becomes 10, 11, 11 (sum 32).
        int normalWidth=0;
        int needClearNum=0;
        for (int i=0;i<widths.length;i++){
            if(i!=needClearNum){
                if(txtWidths[i]>txtWidths[needClearNum]){
                    needClearNum=i;
                }
            }
            normalWidth+=txtWidths[i];
        }
        if(normalWidth>totalWidth){
            txtWidths[needClearNum]=txtWidths[needClearNum]-1;
        }

        List<String[]> tollTextList=new ArrayList<>();
        int maxSize=0;

        for (int i=0;i<showType.length;i++){
            if(!AppData.isRelease) {
                ImageFileUtil.writeLog("", "str:" + values[i] + "  size:" + txtWidths[i]);
            }
            // A null wrap result leaves that column out of tollTextList and out of maxSize.
            String[] txtList2=ReceiptRenderer.wrapTextWithPadding(values[i],txtWidths[i]);
            int strWidth=0;
            if(txtList2!=null) {
                strWidth = ReceiptRenderer.getDisplayWidth(txtList2[txtList2.length - 1]);
            }
            // Shortfall of the last wrapped line against its column width; a negative value means
            // the loops below add no spaces.
            int shortWidth=txtWidths[i]-strWidth;
            StringBuffer stringBuffer=new StringBuffer("");
            if("center".equals(showType[i])){
                // Odd shortfalls put the extra space on the right: a width of 8 with text of width
                // 3 gives 2 spaces before and 3 after.
                if(shortWidth%2!=0){
                    int leftWidth=shortWidth/2;
                    for (int j=0;j<leftWidth;j++){
                        stringBuffer.append(" ");
                    }
                    if(txtList2!=null) {
                        stringBuffer.append(txtList2[txtList2.length - 1]);
                    }
                    for (int j=0;j<(leftWidth+1);j++){
                        stringBuffer.append(" ");
                    }
                }else{
                    int leftWidth=shortWidth/2;
                    for (int j=0;j<leftWidth;j++){
                        stringBuffer.append(" ");
                    }
                    if(txtList2!=null) {
                        stringBuffer.append(txtList2[txtList2.length - 1]);
                    }
                    for (int j=0;j<leftWidth;j++){
                        stringBuffer.append(" ");
                    }
                }
            }else if("left".equals(showType[i])){
                if(txtList2!=null) {
                    stringBuffer.append(txtList2[txtList2.length - 1]);
                }
                for (int j=0;j<shortWidth;j++){
                    stringBuffer.append(" ");
                }
            }else{
                for (int j=0;j<shortWidth;j++){
                    stringBuffer.append(" ");
                }
                if(txtList2!=null) {
                    stringBuffer.append(txtList2[txtList2.length - 1]);
                }
            }

            if(txtList2!=null) {
                // The aligned line replaces the last wrapped line, and maxSize tracks the tallest
                // column, which sets the number of output lines.
                txtList2[txtList2.length - 1] = stringBuffer.toString();
                if (maxSize <= txtList2.length) {
                    //找到最大长度的
                    maxSize = txtList2.length;
                }
                tollTextList.add(txtList2);
            }
        }
        ImageFileUtil.writeLog("","maxSize:"+maxSize);
        for (int i=0;i<maxSize;i++){
            StringBuffer stringBuffer=new StringBuffer("");
            //行循环
            for (int j=0;j<tollTextList.size();j++){
                String[] strings=tollTextList.get(j);
                ImageFileUtil.writeLog("","txtList.length:"+strings.length);
                if(strings.length>i){
                    stringBuffer.append(strings[i]);
                }else{
                    for (int k = 0; k < txtWidths[j]; k++) {
                        stringBuffer.append(" ");
                    }
                }
            }
            txtList.add(stringBuffer.toString());
        }
        return txtList;
    }

    /**
     * Rounds half-up to an int: 10.5 → 11, 10.49 → 10. new BigDecimal(double) keeps the exact
     * binary value, so a product that lands just below .5 rounds down.
     */
    public static int getRound(double num){
        return new BigDecimal(num).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Pads a single value to one percent column of totalWidth. Centring puts shortWidth / 2 spaces
     * on each side, so an odd shortfall of 11 gives 5 + 5 and the result is one unit narrower than
     * the column. Left pads after, any other alignment pads before, and text wider than the column
     * gets no padding.
     */
    public static String getArrayText(String str,String showType,String width,int totalWidth){
        StringBuffer sb=new StringBuffer("");
        Float widthf=Float.valueOf(width.replaceAll("%",""))/100;
        int widthStr=getRound(Double.parseDouble(""+widthf*totalWidth));
        Logger.logInfo("currTotalNum",""+widthStr);
        int shortWidth=widthStr-ReceiptRenderer.getDisplayWidth(str);
        if("center".equals(showType)){
            int leftWidth=shortWidth/2;
            for (int i=0;i<leftWidth;i++){
                sb.append(" ");
            }
            sb.append(str);
            for (int i=0;i<leftWidth;i++){
                sb.append(" ");
            }
        }else if("left".equals(showType)){
            sb.append(str);
            for (int i=0;i<shortWidth;i++){
                sb.append(" ");
            }
        }else{
            for (int i=0;i<shortWidth;i++){
                sb.append(" ");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Copies order fields into a web model; the amount is taken from getRealamount(), while id,
     * type, status, list and print are carried over by their own getters.
     */
    public static PayWebModel payModelTran2PayWebModel(PayModel payModel){
        PayWebModel payWebModel=new PayWebModel();
        payWebModel.setAmount(payModel.getRealamount());
        payWebModel.setOrderid(payModel.getOrderid());
        payWebModel.setType(payModel.getType());
        payWebModel.setStatus(payModel.getStatus());
        payWebModel.setList(payModel.getList());
        payWebModel.setPrint(payModel.getPrint());
        return payWebModel;
    }

    /**
     * Shorthand for a row with line height 0 and text size "2".
     */
    public static CashPrintDet addItem(String content,int size){
        return addItem(content,size,0,BIG_TEXT_SIZE);
    }

    /**
     * Shorthand with a chosen text size and line height 0.
     */
    public static CashPrintDet addItem(String content,int size,String textSize){
        return addItem(content,size,0,textSize);
    }

    /**
     * Shorthand with a chosen line height and text size "2".
     */
    public static CashPrintDet addItem(String content,int size,int lineHeight){
        return addItem(content,size,lineHeight,BIG_TEXT_SIZE);
    }

    /**
     * Every addItem overload lands here; it creates a fresh row each call, so rows in a model
     * never share an instance through this path.
     */
    public static CashPrintDet addItem(String content,int size,int lineHeight,String textSize){
        CashPrintDet cashPrintDet1=new CashPrintDet();
        cashPrintDet1.setContent(content);
        cashPrintDet1.setSize(size);
        cashPrintDet1.setLineHeight(lineHeight);
        cashPrintDet1.setTextSize(textSize);
        return cashPrintDet1;
    }

    /**
     * Original-print entry point; same as the six-argument form with isPrintAgain false.
     */
    public static CashPrintModel getPrintFormat(Context context, PayOrderModel payOrderModel, Map<String, String> map, int onlineType, String pmtTag){
        return getPrintFormat(context, payOrderModel, map, onlineType, pmtTag, false);
    }

    /**
     * Builds the payment receipt for an order: title (icon, bundled image or text), optional shop
     * header, order id and time, app-supplied or server-supplied print sections, amounts, payer
     * and barcode details that depend on pmtTag, remarks and a footer chosen by onlineType. The
     * map carries optional extras: "printdata", "printType", "openId", "payaccount", "xjsy" and
     * "zl". Exceptions in the print-section step are swallowed, but the amount parses further down
     * are unguarded and throw out of the method on bad input.
     */
    public static CashPrintModel getPrintFormat(Context context, PayOrderModel payOrderModel, Map<String, String> map, int onlineType, String pmtTag, boolean isPrintAgain){
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> detList=new ArrayList<CashPrintDet>();

        String icon="";
        // The icon lookup is skipped for one updateTag value. Server pay types are preferred and
        // the local list is used only when the server list is null or empty; the first entry whose
        // pmt_tag equals the order's wins, and no match leaves icon empty.
        if(!"smartnailpay".equals(AppData.updateTag)){
            if((AppData.getInstance().payTypes!=null&&AppData.getInstance().payTypes.size()>0)){
                for (PayTypeData payTypeData:AppData.getInstance().payTypes){
                    if(payOrderModel.getPmt_tag()!=null&&payOrderModel.getPmt_tag().equals(payTypeData.getPmt_tag())){
                        icon=payTypeData.getPmt_ticket_icon();
                        break;
                    }
                }
            }else if(AppData.getInstance().localPayTypeList!=null&&AppData.getInstance().localPayTypeList.size()>0){
                for (PayTypeData payTypeData:AppData.getInstance().localPayTypeList){
                    if(payOrderModel.getPmt_tag()!=null&&payOrderModel.getPmt_tag().equals(payTypeData.getPmt_tag())){
                        icon=payTypeData.getPmt_ticket_icon();
                        break;
                    }
                }
            }
        }

        CashPrintDet cashPrintDet1;
        // Two updateTag values replace the title with a bundled-image marker (keys 7 and 8, type
        // 2, size 12) and print the pay name below as a normal-size line centred by GBK bytes.
        if("smartpmobsrver".equals(AppData.updateTag)){
            detList.add(addItem("img={7}=img#;type={2}", 12));
            String title=payOrderModel.getPmt_name();
            cashPrintDet1 = addItem(getCommMiddle(title)+title,0);
        }else if("gzbankver".equals(AppData.updateTag)){
            detList.add(addItem("img={8}=img#;type={2}", 12));
            String title=payOrderModel.getPmt_name();
            cashPrintDet1 = addItem(getCommMiddle(title)+title,0);
        }else {
            // With an icon URL the title becomes a type 1 marker at size 12. The backup text is a
            // centred title chosen from pmtTag, and transferImg substitutes it when the icon
            // cannot be loaded.
            if (icon.length()>0) {
                Logger.logInfo("titleIcon", icon);
                final String str;
                cashPrintDet1 = addItem("img={" + icon + "}=img#;type={1}", 12);
                if ("Cash".equals(pmtTag)) {
                    str = context.getString(R.string.print_cash_title);
                } else if ("Alipay".equals(pmtTag)) {
                    str = context.getString(R.string.zfbsk);
                } else if ("Weixin".equals(pmtTag)) {
                    str = context.getString(R.string.wxpay);
                } else if ("Baifubao".equals(pmtTag)) {
                    str = context.getString(R.string.bdpay);
                } else if ("Diy".equals(pmtTag)) {
                    str = payOrderModel.getPmt_name();
                } else if ("Chinaums".equals(pmtTag)) {
                    str = context.getString(R.string.print_pos_title);
                } else {
                    str = payOrderModel.getPmt_name();
                }
                // text title printed when the icon can't be loaded
                cashPrintDet1.setBackupText(getTitleMiddle(str)+str);
            } else {
                // Without an icon, tag families map to bundled drawables (keys 1, 2, 3 and 5, type
                // 2), two tags get a text title centred by getTitleMiddle, and unknown tags fall
                // back to key 1.
                String titleContent;
                if ("Cash".equals(pmtTag)) {
                    titleContent = "img={1}=img#;type={2}";
                } else if ("Alipay".equals(pmtTag) || "Alipay1".equals(pmtTag)) {
                    titleContent = "img={2}=img#;type={2}";
                } else if ("Weixin".equals(pmtTag) || "Weixin1".equals(pmtTag) || "WeixinTWXG".equals(pmtTag)
                        || "WeixinSRYH".equals(pmtTag) || "WeixinJJYH".equals(pmtTag)) {
                    titleContent = "img={3}=img#;type={2}";
                } else if ("Baifubao".equals(pmtTag)) {
                    titleContent = "img={5}=img#;type={2}";
                } else if ("Diy".equals(pmtTag)) {
                    String str = payOrderModel.getPmt_name();
                    titleContent = getTitleMiddle(str)+str;
                } else if ("Chinaums".equals(pmtTag)) {
                    String str = context.getString(R.string.print_pos_title);
                    titleContent = getTitleMiddle(str)+str;
                } else {
                    titleContent = "img={1}=img#;type={2}";
                }
                cashPrintDet1 = addItem(titleContent, 12);
            }
        }

        detList.add(cashPrintDet1);
        detList.add(addItem(getLineForUsb(),0));

        // The shop header lines are printed only when the map is null or has no "printdata" entry;
        // they need AppData's userInfo to be set.
        if(map==null||!map.containsKey("printdata")) {
            detList.add(addItem(context.getString(R.string.print_shop_name)+AppData.getInstance().userInfo.getShop_full_name(),0));
            detList.add(addItem(context.getString(R.string.print_shop_no) + AppData.getInstance().userInfo.getShop_no(),0));
            detList.add(addItem(context.getString(R.string.print_shop_ter) + PrefsStore.getString(context, "tml_no",""),0));
            detList.add(addItem(context.getString(R.string.print_syy_no) + AppData.getInstance().userInfo.getScr_id(),0));
        }

        detList.add(addItem(context.getString(R.string.print_order_id),0));
        // With "printdata" present the external order number is shown, otherwise the internal one;
        // the barcode branches below use the same rule.
        detList.add(addItem(map!=null&&map.containsKey("printdata")?payOrderModel.getOut_no():payOrderModel.getOrd_no(),0));
        detList.add(addItem(context.getString(R.string.print_trade_date) + payOrderModel.getTrade_pay_time(),0));
        detList.add(addItem(context.getString(R.string.print_trade_type),0));

        try {
            // App sections are used when the first app entry has a print list. On an original
            // print each app's list is converted by transferPrintFormat and appended; on a reprint
            // only one "app name + remark" line per app is added. Any exception inside this try
            // leaves the rows added so far and continues with the amounts.
            if(payOrderModel.getApp_para()!=null&&payOrderModel.getApp_para().size()>0&&payOrderModel.getApp_para().get(0).getPrint()!=null){
                if (!isPrintAgain) {
                    List<PrintFormatData> ps;
                    CashPrintModel cashPrintModel1;
                    CashPrintModel cashPrintModel2;
                    for (PayAppInfoModel appModel : payOrderModel.getApp_para()) {
                        ps = appModel.getPrint();
                        cashPrintModel1 = PrintConstant.transferPrintFormat(ps);
                        if (cashPrintModel1 != null) {
                            for (CashPrintDet cashPrint : cashPrintModel1.getContent()) {
                                detList.add(cashPrint);
                            }
                        }
                        //是否有附加信息，有的话一起打印
                        if (payOrderModel.getApp_para().get(0).getMore() != null && payOrderModel.getApp_para().get(0).getMore().size() > 0) {
                            for (PayAppInfoModel appInfoModel : payOrderModel.getApp_para().get(0).getMore()) {
                                if (appInfoModel.getPrint() != null) {
                                    ps = appInfoModel.getPrint();
                                    cashPrintModel2 = PrintConstant.transferPrintFormat(ps);
                                    if (cashPrintModel2 != null) {
                                        for (CashPrintDet cashPrint : cashPrintModel2.getContent()) {
                                            detList.add(cashPrint);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    for (PayAppInfoModel appInfoModel : payOrderModel.getApp_para()) {
                        CashPrintDet cashPrintDet = addItem(appInfoModel.getApp_name() + appInfoModel.getRemark(),0);
                        detList.add(cashPrintDet);
                    }
                }
            }else if(map!=null&&map.containsKey("printdata")){
                // A missing or empty printType counts as "tlinx", which parses printdata as a JSON
                // list of PrintFormatData; "text" prints printdata as one raw row, and any other
                // type adds nothing.
                String printType=map.get("printType");
                if(printType==null||printType.length()==0){
                    printType="tlinx";
                }
                if("tlinx".equals(printType)) {
                    Type type=new TypeToken<List<PrintFormatData>>() {
                    }.getType();
                    List<PrintFormatData> objList = null;
                    try {
                        // A JSON syntax error leaves objList null, so nothing is added apart from
                        // the log line.
                        objList = AppData.gson.fromJson(map.get("printdata"), type);
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    Logger.logInfo("printContent", AppData.gson.toJson(objList));
                    if (objList != null && objList.size() > 0) {
                        CashPrintModel cashPrintModel1 = PrintConstant.transferPrintFormat(objList);
                        if (cashPrintModel1 != null) {
                            for (CashPrintDet cashPrint : cashPrintModel1.getContent()) {
                                detList.add(cashPrint);
                            }
                        }
                    }
                }else if("text".equals(printType)){
                    CashPrintDet cashPrintDet = addItem(map.get("printdata"),0);
                    detList.add(cashPrintDet);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Original amount in cents is formatted and parsed again: "12345" → "123.45" → 123.45.
        // This first parse is outside the try, so a null or non-numeric amount throws out of the
        // method.
        String orgMoneyA=String.format("%.2f", Double.parseDouble(payOrderModel.getOriginal_amount()) / 100);
        try {
            detList.add(addItem(String.format(context.getString(R.string.order_yfje)+":"+payOrderModel.getCurrency_sign()+" %.2f", Double.parseDouble(orgMoneyA)),0));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // The discount line sums discount and ignore amounts in cents: 300 + 5 prints 3.05. Both
        // parses are unguarded.
        double yhje=Double.parseDouble(payOrderModel.getDiscount_amount())+Double.parseDouble(payOrderModel.getIgnore_amount());
        detList.add(addItem(String.format(context.getString(R.string.print_yhje)+payOrderModel.getCurrency_sign()+" %.2f", yhje/ 100),0));

        // The paid amount uses size code 8, the "010090" prefix in tranToPosPrint.
        detList.add(addItem(String.format(context.getString(R.string.print_ssje)+payOrderModel.getCurrency_sign()+" %.2f", Double.parseDouble(payOrderModel.getTrade_amount())/ 100),8));

        CashPrintDet cashPrintDet7=null;
        // Non-cash tags split into: two tags handled in the final else with the account unmasked;
        // one exact tag that prefers the map's openId and takes its barcode from trade_no; a
        // four-tag group; a POS tag that prints only a map-supplied account; tags containing one
        // substring, which read extra data from trade_result; and all others.
        if(!"Cash".equals(pmtTag)) {
            CashPrintDet cashPrintDet8 = null;
            if (!"Alipay".equals(pmtTag)&&!"Alipay1".equals(pmtTag)) {
                if("WeixinTWXG".equals(pmtTag)){
                    final String account;
                    if(map!=null&&map.containsKey("openId")){
                        account=map.get("openId");
                    }else{
                        account=payOrderModel.getTrade_account();
                    }
                    // Accounts longer than six characters keep the first six and last four:
                    // "ABCDEFGHIJKL" prints as "ABCDEF****IJKL". For seven to nine characters the
                    // two parts overlap ("ABCDEFG" → "ABCDEF****DEFG"); six or fewer print whole.
                    if (account != null && account.length() > 6) {
                        detList.add(addItem(context.getString(R.string.print_pay_account)+account.substring(0, 6)+"****"+
                                account.substring(account.length() - 4, account.length()),0));
                    } else if (account != null) {
                        detList.add(addItem(context.getString(R.string.print_pay_account) + account,0));
                    }

                    detList.add(addItem(context.getString(R.string.print_pay_way),0));

                    // This branch's barcode always uses trade_no, whereas the other branches
                    // choose between the external and internal order numbers.
                    cashPrintDet8=addItem("img={"+payOrderModel.getTrade_no()+"}=img#;type={3}",0);
                    detList.add(cashPrintDet8);

                }else{
                    String onlineTypeStr = pmtTag;
                    if (onlineTypeStr != null
                            && (onlineTypeStr.equals("Weixin") || onlineTypeStr.equals("Weixin1") || onlineTypeStr.equals("WeixinSRYH")
                                || onlineTypeStr.equals("WeixinJJYH"))) {
                        String account;
                        if(map!=null&&map.containsKey("openId")){
                            account=map.get("openId");
                        }else{
                            account=payOrderModel.getTrade_account();
                        }
                        if (account != null && account.length() > 6) {
                            detList.add(addItem(context.getString(R.string.print_pay_account)+account.substring(0, 6)+"****"+
                                    account.substring(account.length() - 4, account.length()),0));
                        } else if (account != null) {
                            detList.add(addItem(context.getString(R.string.print_pay_account) + account,0));
                        }
                        detList.add(addItem(context.getString(R.string.print_pay_way),0));
                        if (map != null && map.containsKey("printdata")) {
                            cashPrintDet8=addItem("img={"+payOrderModel.getOut_no()+"}=img#;type={3}",0);
                        } else {
                            cashPrintDet8=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
                        }
                        detList.add(cashPrintDet8);
                    } else if ("Chinaums".equals(pmtTag)) {
                        // The POS tag adds only a pay-account line taken from the map's
                        // "payaccount" entry, with no pay-way line and no barcode.
                        if(map!=null&&map.containsKey("payaccount")){
                            cashPrintDet8=addItem(context.getString(R.string.print_pay_account)+map.get("payaccount"),0);
                            detList.add(cashPrintDet8);
                        }
                    } else if (pmtTag != null && pmtTag.contains("Zipper")) {
                        payOrderModel.getTrade_result();
                        // trade_result is parsed as a JSON object and its "data" member is cast to
                        // a map; a parse failure or a non-object member leaves the map null and
                        // skips the token line. The coin_amount and trade_account values are
                        // joined with no separator and printed at size code 8.
                        Map<String, Object> objectMap = null;
                        try {
                            Type type = new TypeToken<Map<String, Object>>() {
                            }.getType();
                            objectMap = AppData.gson.fromJson(payOrderModel.getTrade_result(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (objectMap != null && objectMap.containsKey("data")) {
                            Map<String, Object> dataMap = null;
                            try {
                                dataMap = (Map<String, Object>) objectMap.get("data");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dataMap != null) {
                                StringBuffer info = new StringBuffer();
                                if (dataMap.containsKey("coin_amount")) {
                                    info.append(dataMap.get("coin_amount"));
                                }
                                if (dataMap.containsKey("trade_account")) {
                                    String str = dataMap.get("trade_account").toString();
                                    // The pattern ^\d*$ matches an empty or all-digit account,
                                    // which is then replaced by "CSPAY": "123456" prints as CSPAY,
                                    // while "abc1" is kept as is.
                                    if (str.length() > 0&&!str.matches("^\\d*$")) {
                                        str = dataMap.get("trade_account").toString();
                                    } else {
                                        str = "CSPAY";
                                    }
                                    info.append(str);
                                }
                                if(info.length()>0){
                                    detList.add(addItem(context.getString(R.string.print_pay_token) + info.toString(),8));
                                }
                            }
                        }
                        detList.add(addItem(context.getString(R.string.print_pay_way),0));

                        if (map != null && map.containsKey("printdata")) {
                            cashPrintDet8=addItem("img={"+payOrderModel.getOut_no()+"}=img#;type={3}",0);
                        } else {
                            cashPrintDet8=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
                        }
                        detList.add(cashPrintDet8);
                    } else {
                        // The default branch starts from trade_account, lets the map's openId
                        // override it, and masks it as above.
                        String account=payOrderModel.getTrade_account();
                        if(map!=null&&map.containsKey("openId")){
                            account=map.get("openId");
                        }
                        if (account != null && account.length() > 6) {
                            detList.add(addItem(context.getString(R.string.print_pay_account)+account.substring(0, 6)+"****"+
                                    account.substring(account.length() - 4, account.length()),0));
                        } else if (account != null) {
                            detList.add(addItem(context.getString(R.string.print_pay_account) + account,0));
                        }

                        detList.add(addItem(context.getString(R.string.print_pay_way),0));

                        if (map != null && map.containsKey("printdata")) {
                            cashPrintDet8=addItem("img={"+payOrderModel.getOut_no()+"}=img#;type={3}",0);
                        } else {
                            cashPrintDet8=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
                        }
                        detList.add(cashPrintDet8);
                    }
                }
            } else {
                // These two tags print trade_account unmasked when it is non-null, then the
                // pay-way line and a barcode of the external or internal order number.
                if (payOrderModel.getTrade_account() != null) {
                    detList.add(addItem(context.getString(R.string.print_pay_account) + payOrderModel.getTrade_account(),0));
                }

                detList.add(addItem(context.getString(R.string.print_pay_way),0));

                if (map != null && map.containsKey("printdata")) {
                    cashPrintDet8=addItem("img={"+payOrderModel.getOut_no()+"}=img#;type={3}",0);
                } else {
                    cashPrintDet8=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
                }
                detList.add(cashPrintDet8);
            }
        }else{
            // Cash receipts print the tendered amount ("xjsy") and the change ("zl") as given in
            // the map, without reformatting; the change row gets line height 80.
            if(map!=null) {
                if (map.containsKey("xjsy")) {
                    detList.add(addItem(context.getString(R.string.print_xjsy)+payOrderModel.getCurrency_sign() + " " + map.get("xjsy"),0));
                }

                if (map.containsKey("zl")) {
                    detList.add(addItem(context.getString(R.string.print_zlje)+payOrderModel.getCurrency_sign() + " " + map.get("zl"),0,80));
                }
            }

            if(map!=null&&map.containsKey("printdata")){
                cashPrintDet7=addItem("img={"+payOrderModel.getOut_no()+"}=img#;type={3}",0);
            }else{
                cashPrintDet7=addItem("img={"+payOrderModel.getOrd_no()+"}=img#;type={3}",0);
            }
            detList.add(cashPrintDet7);
        }

        // Reprints carry a reprint remark line.
        if(isPrintAgain) {
            detList.add(addItem(context.getString(R.string.print_remark_reprint),0));
        }

        if(payOrderModel.getRemark()!=null&&payOrderModel.getRemark().length()>0) {
            detList.add(addItem(context.getString(R.string.remark1) + payOrderModel.getRemark(),0,SMALL_TEXT_SIZE));
        }

        // The bottom remark is read from the encrypted preferences under "printBotRemark", and the
        // prefs object is released once both reads are done.
        SecurePrefs sp = new SecurePrefs(context, "sharedpreferencesName");
        if (sp.getString("printBotRemark", "").length() > 0) {
            detList.add(addItem(context.getString(R.string.remark1)+sp.getString("printBotRemark", ""),0,SMALL_TEXT_SIZE));
        }
        sp.release();

        // Footer as in the other builders: onlineType 1 gives the shop tip, anything else gives
        // the two consume tips with a rule between them.
        if(onlineType==1){
            String str_shop=context.getString(R.string.print_shop_tip);
            detList.add(addItem(getCommMiddle(str_shop)+str_shop,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
        }else{
            String str_bank=context.getString(R.string.print_consume_tip1);
            detList.add(addItem(getCommMiddle(str_bank)+str_bank,0,1));
            detList.add(addItem(getLineForUsb(),0,1));
            str_bank=context.getString(R.string.print_consume_tip2);
            detList.add(addItem(getCommMiddle(str_bank)+str_bank,0,1));
        }

        cashPrintModel.setContent(detList);
        return cashPrintModel;
    }

    public static CashPrintModel getRecepitFormat(Context context, PayOrderModel payOrderModel, String pmtTag, String type){
        return new CashPrintModel();
    }

    /**
     * Builds the totals section of a summary: one income line per income entry, a dashed rule, one
     * refund line per refund entry and another rule. A device type of 8 gets a leading newline
     * row. Amounts are cents: "150000" prints as ＋1500.00 followed by the count in parentheses.
     * Each amount is parsed without a guard, so a null or non-numeric value throws.
     */
    public static CashPrintModel getTotalPrintData(Context context, List<TradeTotalData> mList){
        CashPrintModel cashPrintModel=new CashPrintModel();
        List<CashPrintDet> print_set_det=new ArrayList<>();
        if(AppData.deviceType==8){
            print_set_det.add(addItem("\n",0,0));
        }

        for (TradeTotalData d : mList) {
            for(DataReportModel.IncomeBean bean:d.getIncomeList()){
                CashPrintDet cashPrintDet10_1=new CashPrintDet();
                cashPrintDet10_1.setSize(0);
                StringBuffer stringBuffer=new StringBuffer("");
                stringBuffer.append(d.getPmt_name());
                double trade_amount=Double.parseDouble(bean.getTrade_amount());
                stringBuffer.append(":").append(bean.getCurrency_sign()).append(" ").
                        append(String.format("＋%.2f", trade_amount/ 100)).append("("+bean.getTrans_count()+context.getString(R.string.print_per)+")");
                cashPrintDet10_1.setContent(stringBuffer.toString());
                print_set_det.add(cashPrintDet10_1);
            }
        }

        CashPrintDet cashPrintDet11=new CashPrintDet();
        cashPrintDet11.setSize(0);
        cashPrintDet11.setContent(getLineForUsb());
        print_set_det.add(cashPrintDet11);

        for(int h=0;h<mList.size();h++){
            TradeTotalData d=mList.get(h);
            for(DataReportModel.RefundBean bean:d.getRefundList()){
                CashPrintDet cashPrintDet10_1=new CashPrintDet();
                cashPrintDet10_1.setSize(0);
                StringBuffer stringBuffer=new StringBuffer("");
                // Refund entries of the first TradeTotalData are labelled with the total-refund
                // text; entries of later ones use their payment name.
                if(h==0){
                    stringBuffer.append(context.getString(R.string.total_refund));
                }else{
                    stringBuffer.append(d.getPmt_name());
                }
                double trade_amount=Double.parseDouble(bean.getTrade_amount());
                stringBuffer.append(":").append(bean.getCurrency_sign()).append(" ").
                        append(String.format("－%.2f", trade_amount/ 100)).append("("+bean.getTrans_count()+context.getString(R.string.print_per)+")");
                cashPrintDet10_1.setContent(stringBuffer.toString());
                print_set_det.add(cashPrintDet10_1);
            }
        }

        CashPrintDet cashPrintDet11_1=new CashPrintDet();
        cashPrintDet11_1.setSize(0);
        cashPrintDet11_1.setContent(getLineForUsb());
        print_set_det.add(cashPrintDet11_1);

        cashPrintModel.setContent(print_set_det);
        return cashPrintModel;
    }

    /**
     * Encodes a string as GBK bytes, the encoding the centring helpers measure with; on failure it
     * returns null, which then sits in the chunk list.
     */
    public static byte[] getTranByte(String str){
        byte[] b=null;
        try {
            b=str.getBytes("GBK");
        }catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Turns each row into one GBK byte chunk with a text-format prefix: size 12 → "031190" +
     * content with no newline, followed by the getLine and getHH chunks; size 8 → "010090" +
     * content + "\n"; anything else → "000090" + content + "\n". Line height, text size and
     * bitmaps are not read. Two getHH chunks close the job; those codes are ASCII digits, so
     * default-charset getBytes gives the same bytes as GBK.
     */
    public static List<byte[]> tranToPosPrint(CashPrintModel cashPrintModel){
        List<byte[]> list=new ArrayList<>();
        for (CashPrintDet cashPrintDet:cashPrintModel.getContent()){
            if(cashPrintDet.getSize()==12){
                list.add(getTranByte(PrintConstant.getTextFormat(3, 1, 1)+cashPrintDet.getContent()));
                list.add(PrintConstant.getLine().getBytes());
                list.add(PrintConstant.getHH().getBytes());
            }else if(cashPrintDet.getSize()==8){
                list.add(getTranByte(PrintConstant.getTextFormat(1, 0, 0)+cashPrintDet.getContent()+"\n"));
            }else{
                list.add(getTranByte(PrintConstant.getTextFormat(0, 0, 0)+cashPrintDet.getContent()+"\n"));
            }
        }

        list.add(PrintConstant.getHH().getBytes());
        list.add(PrintConstant.getHH().getBytes());
        return list;
    }


    /**
     * Converts server print items into rows for a 32-unit line, returning null for a null or empty
     * list. Each item can add a top label row, one or more content rows and a bottom label row;
     * cut and hr items never get labels. An unknown type, or a column without values or widths,
     * keeps its top label but adds nothing else because of the continue.
     */
    public static CashPrintModel transferPrintFormat(List<PrintFormatData> ps) {
        if (ps == null || ps.size() == 0) {
            return null;
        }
        CashPrintModel cashPrintModel = new CashPrintModel();
        List<CashPrintDet> cashPrintDetList = new ArrayList<>();
        for (PrintFormatData p : ps) {
            CashPrintDet cashPrintDet = new CashPrintDet();
            // The label is repeated until its display width exceeds 32 and the first line of
            // ReceiptRenderer.wrapText(..., 16) is kept, so a two-unit label "=-" is appended 17
            // times (34 units) before clipping. A label already wider than 32 is wrapped directly.
            if(!"cut".equals(p.getType())&&!"hr".equals(p.getType())&&null!=p.getTop_line()){
                CashPrintDet cashPrintDet_T = new CashPrintDet();
                cashPrintDet_T.setSize(0);
                StringBuffer stringBuffer=new StringBuffer("");
                String lineT= p.getTop_line();
                String lineStr;
                if(ReceiptRenderer.getDisplayWidth(lineT)<=32){
                    // repeat the label until it fills one printed line
                    do{
                        stringBuffer.append(p.getTop_line());
                    }while(ReceiptRenderer.getDisplayWidth(stringBuffer.toString())<=32);
                    //剪切
                    String[] wraped=ReceiptRenderer.wrapText(stringBuffer.toString(),16);
                    // The buffer is emptied so the row holds only the clipped line and not the
                    // repeated source.
                    stringBuffer.delete(0,stringBuffer.length());
                    lineStr=wraped[0];
                }else{
                    lineStr=ReceiptRenderer.wrapText(p.getTop_line(),16)[0];
                }
                cashPrintDet_T.setContent(stringBuffer.append(lineStr).toString());
                cashPrintDetList.add(cashPrintDet_T);
            }
            if (TYPE_TEXT.equals(p.getType())) {
                String style = p.getStyle();
                String align = p.getAlign() == null ? ALIGN_LEFT : p.getAlign().toString();
                // A null str or the literal string "null" becomes a single space, so the row still
                // advances the paper.
                String txt = p.getStr() == null||"null".equals(p.getStr().toString()) ? " " : p.getStr().toString();
                // "24" and unknown sizes give size code 0 and "48" gives 12; "16" sets only the
                // small text size and leaves the size code at the row's default.
                String textSize=p.getSize()!=null?p.getSize().toString():SIZE_24;
                if(SIZE_24.equals(textSize)){
                    cashPrintDet.setSize(0);
                }else if("48".equals(textSize)){
                    cashPrintDet.setSize(12);
                }else if(SIZE_16.equals(textSize)){
                    cashPrintDet.setTextSize(PrintConstant.SMALL_TEXT_SIZE);
                }else{
                    cashPrintDet.setSize(0);
                }

                // With font_line set, only its first character is used as fill, and
                // getStringForPadding pads the text across the 32-unit line; content is set only
                // when the size code is 0 or 12, the two cases handled.
                if(p.getFont_line()!=null&&p.getFont_line().length()>0){
                    String font_line=p.getFont_line();
                    if(font_line.length()>0){
                        font_line=font_line.substring(0,1);
                    }
                    if(ALIGN_CENTER.equals(align)){
                        switch (cashPrintDet.getSize()){
                            case 0:
                                txt=getStringForPadding(1,1,2,txt,font_line);
                                cashPrintDet.setContent(txt);
                                break;
                            case 12:
                                txt=getStringForPadding(1,2,2,txt,font_line);
                                cashPrintDet.setContent(txt);
                                break;
                        }
                    }else if(ALIGN_RIGHT.equals(align)){
                        switch (cashPrintDet.getSize()){
                            case 0:
                                txt=getStringForPadding(1,1,3,txt,font_line);
                                cashPrintDet.setContent(txt);
                                break;
                            case 12:
                                txt=getStringForPadding(1,2,3,txt,font_line);
                                cashPrintDet.setContent(txt);
                                break;
                        }
                    }else{
                        switch (cashPrintDet.getSize()){
                            case 0:
                                txt=getStringForPadding(1,1,1,txt,font_line);
                                cashPrintDet.setContent(txt);
                                break;
                            case 12:
                                txt=getStringForPadding(1,2,1,txt,font_line);
                                cashPrintDet.setContent(txt);
                                break;
                        }
                    }
                }else{
                    // Without fill, the style sets the line height and getForNum supplies leading
                    // spaces for centre or right; left alignment keeps the text as is.
                    if (STYLE_WIDEN.equals(style)) {
                        cashPrintDet.setLineHeight(4);
                        if (ALIGN_CENTER.equals(align)) {
                            // Widened centre text uses the doubled-width math: a width of 10 gives
                            // (32 - 20) / 2 / 2 = 3 leading spaces.
                            txt = getForNum(1, 2, 2, txt) + txt;
                            cashPrintDet.setContent(txt);
                        }else if(ALIGN_RIGHT.equals(align)){
                            txt = getForNum(1, 2, 3, txt) + txt;
                            cashPrintDet.setContent(txt);
                        } else {
                            cashPrintDet.setContent(txt);
                        }
                    } else if (STYLE_LENGTHEN.equals(style)) {
                        cashPrintDet.setLineHeight(8);
                        cashPrintDet.setSize(8);
                        if (ALIGN_CENTER.equals(align)) {
                            // Lengthened centre text uses normal-width math (width 10 → 11
                            // spaces), while lengthened right text uses doubled-width math (width
                            // 10 → (32 - 20) / 2 = 6).
                            txt = getForNum(1, 1, 2, txt) + txt;
                            cashPrintDet.setContent(txt);
                        }else if(ALIGN_RIGHT.equals(align)){
                            txt = getForNum(1, 2, 3, txt) + txt;
                            cashPrintDet.setContent(txt);
                        } else {
                            cashPrintDet.setContent(txt);
                        }
                    } else if (STYLE_DOUBLE.equals(style)) {
                        cashPrintDet.setLineHeight(12);
                        if (ALIGN_CENTER.equals(align)) {
                            txt = getForNum(1, 2, 2, txt) + txt;
                            cashPrintDet.setContent(txt);
                        }else if(ALIGN_RIGHT.equals(align)){
                            txt = getForNum(1, 2, 3, txt) + txt;
                            cashPrintDet.setContent(txt);
                        } else {
                            cashPrintDet.setContent(txt);
                        }
                    } else{
                        cashPrintDet.setLineHeight(0);
                        if (ALIGN_CENTER.equals(align)) {
                            txt = getForNum(1, 1, 2, txt) + txt;
                            cashPrintDet.setContent(txt);
                        }else if(ALIGN_RIGHT.equals(align)){
                            txt = getForNum(1, 1, 3, txt) + txt;
                            cashPrintDet.setContent(txt);
                        } else {
                            cashPrintDet.setContent(txt);
                        }
                    }
                }
            } else if (TYPE_CUT.equals(p.getType())) {
                // A cut item becomes a 32-dash rule; an hr item becomes a single-space row.
                cashPrintDet.setLineHeight(0);
                String str = getLineForUsb();
                cashPrintDet.setContent(str);
            } else if (TYPE_HR.equals(p.getType())) {
                cashPrintDet.setLineHeight(0);
                cashPrintDet.setContent(" ");
            } else if (TYPE_PIC.equals(p.getType())) {
                // Picture and QR items become type 1 and type 5 markers; with a null str the row
                // is still added, with no content set.
                String logoUrl = "";
                if (p.getStr() != null) {
                    logoUrl = p.getStr().toString();
                    String url = "img={" + logoUrl + "}=img#;type={1}";
                    cashPrintDet.setContent(url);
                }
            } else if (TYPE_QRCODE.equals(p.getType())) {
                String str = "";
                if (p.getStr() != null) {
                    str = p.getStr().toString();
                    String url = "img={" + str + "}=img#;type={5}";
                    cashPrintDet.setContent(url);
                }
            } else if (TYPE_BARCODE.equals(p.getType())) {
                String barCode = "";
                if (p.getStr() != null) {
                    // Barcode values pass through BigDecimal so a number that arrived in exponent
                    // form prints as plain digits: "1.2345E+4" → "12345". A non-numeric value
                    // throws NumberFormatException out of the method.
                    BigDecimal bigDecimal = new BigDecimal(p.getStr().toString());
                    barCode = bigDecimal.toPlainString();
                    String url = "img={" + barCode + "}=img#;type={3}";
                    cashPrintDet.setContent(url);
                }
            } else if (TYPE_COLUMN.equals(p.getType())) {
                // Column items need a value list and a width list. An alignment list that fails to
                // cast becomes all "left", and a missing or failing size list becomes all "24".
                ArrayList<String> strs = p.getStr() == null ? null : (ArrayList<String>) p.getStr();
                if (strs == null) {
                    continue;
                }
                ArrayList<String> showTypes=new ArrayList<String>();
                if(p.getAlign()!=null) {
                    try {
                        showTypes = (ArrayList<String>) p.getAlign();
                    }catch (Exception e){
                        showTypes=new ArrayList<String>();
                        for(int i=0;i<strs.size();i++){
                            showTypes.add("left");
                        }
                        e.printStackTrace();
                    }
                }else{
                    for(int i=0;i<strs.size();i++){
                        showTypes.add("left");
                    }
                }
                ArrayList<String> widths = p.getWidth() == null ? null : (ArrayList<String>) p.getWidth();
                if (widths == null) {
                    continue;
                }
                ArrayList<String> textSizes=null;
                if(p.getSize()!=null) {
                    try {
                        textSizes = (ArrayList<String>) p.getSize();
                    }catch (Exception e){
                        textSizes=new ArrayList<String>();
                        for(int i=0;i<strs.size();i++){
                            textSizes.add(SIZE_24);
                        }
                        e.printStackTrace();
                    }
                }else{
                    textSizes=new ArrayList<String>();
                    for(int i=0;i<strs.size();i++){
                        textSizes.add(SIZE_24);
                    }
                }

                String style = p.getStyle();

                // Every output line takes its size code from the first size entry only; a
                // lengthened style then overrides it with size code 8.
                List<String> strList=getArrayText(strs.toArray(new String[strs.size()]), showTypes.toArray(new String[showTypes.size()]),widths.toArray(new String[widths.size()]), 32);
                for(int i=0;i<strList.size();i++){
                    String tmpStr=strList.get(i);
                    cashPrintDet.setContent(tmpStr);

                    if(textSizes!=null&&SIZE_24.equals(textSizes.get(0))){
                        cashPrintDet.setSize(0);
                    }else if(textSizes!=null&&"48".equals(textSizes.get(0))){
                        cashPrintDet.setSize(12);
                    }else{
                        cashPrintDet.setSize(0);
                    }

                    if(style!=null&&STYLE_LENGTHEN.equals(style)){
                        cashPrintDet.setSize(8);
                    }
                    // All lines but the last are added here and followed by a fresh row; the last
                    // line's row is added by the common add after the type chain.
                    if(i!=strList.size()-1){
                        cashPrintDetList.add(cashPrintDet);
                        //开新的
                        cashPrintDet = new CashPrintDet();
                    }
                }
            } else {
                continue;
            }
            cashPrintDetList.add(cashPrintDet);

            //底部标签
            if(!"cut".equals(p.getType())&&!"hr".equals(p.getType())&&null!=p.getBottom_line()){
                // The bottom label is built exactly like the top label: repeated past 32 units,
                // then clipped to the first wrapped line.
                CashPrintDet cashPrintDet_T = new CashPrintDet();
                cashPrintDet_T.setSize(0);
                StringBuffer stringBuffer=new StringBuffer("");
                String lineT= p.getBottom_line();
                String lineStr;
                if(ReceiptRenderer.getDisplayWidth(lineT)<=32){
                    // repeat the label until it fills one printed line
                    do{
                        stringBuffer.append(p.getBottom_line());
                    }while(ReceiptRenderer.getDisplayWidth(stringBuffer.toString())<=32);
                    //剪切
                    String[] wraped=ReceiptRenderer.wrapText(stringBuffer.toString(),16);
                    stringBuffer.delete(0,stringBuffer.length());
                    lineStr=wraped[0];
                }else{
                    lineStr=ReceiptRenderer.wrapText(p.getBottom_line(),16)[0];
                }
                cashPrintDet_T.setContent(stringBuffer.append(lineStr).toString());
                cashPrintDetList.add(cashPrintDet_T);
            }
        }
        cashPrintModel.setContent(cashPrintDetList);
        return cashPrintModel;
    }

    /**
     * Replaces image markers with bitmaps on the model's own rows and returns the same model. A
     * row is handled only when its content holds "img={" and no bitmap is set yet, so a second
     * call skips rows already converted. The marker's type chooses the source: QR code, downloaded
     * logo, bundled drawable, barcode text bitmap, shop logo, twin QR codes or a rendered text
     * bitmap.
     */
    public static CashPrintModel transferImg(Context context, CashPrintModel model){
        for (int u=0;u<model.getContent().size();u++){
            CashPrintDet cashPrintDet = model.getContent().get(u);
            if (cashPrintDet != null && cashPrintDet.getContent() != null && cashPrintDet.getBmp()==null&&cashPrintDet.getContent().indexOf("img={") != -1) {
                String pic = cashPrintDet.getContent();
                Bitmap logoBmp = null;
                String imgType = "";
                String urlKey = "";
                // Marker parsing example: "img={ABC}=img#;type={3}" splits on "#;" into
                // "img={ABC}=img" and "type={3}", giving key "ABC" and type "3".
                String[] picTmp = pic.split("#;");
                for (String picStr1 : picTmp) {
                    if (picStr1.startsWith("type")) {
                        imgType = picStr1.substring(picStr1.indexOf("type={") + 6, picStr1.lastIndexOf("}"));
                    }

                    if (picStr1.startsWith("img")) {
                        urlKey = picStr1.substring(picStr1.indexOf("img={") + 5, picStr1.lastIndexOf("}=img"));
                    }
                }

                // A marker with no type part leaves imgType empty and parseInt throws out of the
                // method.
                switch (Integer.parseInt(imgType)) {
                    case 5:
                        //打印二维码
                        logoBmp = createQRImage(urlKey, 260, 260);
                        if (logoBmp != null) {
                            Bitmap bitmapTmp=Bitmap.createBitmap(384,260,
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapTmp);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(logoBmp, (384-logoBmp.getWidth()) / 2, 0, null);
                            cashPrintDet.setBmp(bitmapTmp);
                            cashPrintDet.setLineHeight(0);
                        }
                        break;
                    case 1://logo
                        // Logos are loaded through ImageLoader within 384 × 384, stretched to 384
                        // wide if needed and made monochrome, with line height 20. When loading
                        // fails the row's backup text replaces the marker.
                        logoBmp = ImageLoader.loadScaledBitmap(urlKey, context,
                                BIT_WIDTH, BIT_WIDTH);
                        if (logoBmp != null) {
                            if(logoBmp.getWidth()!=384){
                                logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                            }
                            logoBmp = ScreenUtil.toMonochrome(logoBmp);
                            cashPrintDet.setBmp(logoBmp);
                            cashPrintDet.setLineHeight(20);
                        } else {
                            cashPrintDet.setContent(cashPrintDet.getBackupText());
                        }
                        break;
                    //本地复制过来的图片
                    case 2:
                            // Type 2 keys "1", "2", "3", "5", "6" and "8" select bundled
                            // drawables; each is scaled to 384 wide when needed and made
                            // monochrome, with line height 30.
                            if ("1".equals(urlKey)) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.outWidth=384;
                                logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_dorvotro_logo, opt);
                                if (logoBmp.getWidth() != 384) {
                                    logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }else{
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }
                            } else if ("2".equals(urlKey)) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.outWidth=384;
                                logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nail_a_alipay, opt);
                                if (logoBmp.getWidth() != 384) {
                                    logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }else{
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }
                            } else if ("3".equals(urlKey)) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.outWidth=384;
                                logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nail_a_wxpay, opt);
                                if (logoBmp.getWidth() != 384) {
                                    logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }else{
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }
                            } else if ("5".equals(urlKey)) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.outWidth=384;
                                logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nail_a_bdpay, opt);
                                if (logoBmp.getWidth() != 384) {
                                    logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }else{
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }
                            }else if ("6".equals(urlKey)) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.outWidth=384;
                                logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ul_title2, opt);
                                ImageFileUtil.writeLog("","imgSize:"+logoBmp.getWidth());
                                if (logoBmp.getWidth() != 384) {
                                    logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }else{
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }
                            }else if ("8".equals(urlKey)) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.outWidth=384;
                                logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.title_gzbank, opt);
                                ImageFileUtil.writeLog("","imgSize:"+logoBmp.getWidth());
                                if (logoBmp.getWidth() != 384) {
                                    logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }else{
                                    logoBmp = ScreenUtil.toMonochrome(logoBmp);
                                }
                            }else{
                                // This continue applies to the outer row loop, so an unknown key
                                // leaves the marker text in place and sets neither bitmap nor line
                                // height.
                                continue;
                            }
                        cashPrintDet.setBmp(logoBmp);
                        cashPrintDet.setLineHeight(30);
                        break;
                    case 3:
                        //打印条形码
                        logoBmp = ScreenUtil.renderTextBitmap(context, urlKey, BIT_WIDTH,90,true);
                        if(logoBmp.getWidth()!=384){
                            logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                        }
                        cashPrintDet.setBmp(logoBmp);
                        cashPrintDet.setLineHeight(30);
                        break;
                    case 4: {
                        // Type 4 always uses the bundled shop logo and ignores the key.
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inSampleSize = 1;
                        opt.outWidth=384;
                        logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_shop, opt);
                        ImageFileUtil.writeLog("","imgSize:"+logoBmp.getWidth());
                        if (logoBmp.getWidth() != 384) {
                            logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                            logoBmp = ScreenUtil.toMonochrome(logoBmp);
                        }else{
                            logoBmp = ScreenUtil.toMonochrome(logoBmp);
                        }
                        cashPrintDet.setBmp(logoBmp);
                        cashPrintDet.setLineHeight(30);
                        break;
                    }
                    case 6:
                        // The key holds two comma-separated values that become two 260-pixel QR
                        // codes merged by ToastUtil.mergeBitmaps; a key without a comma throws
                        // ArrayIndexOutOfBoundsException.
                        String[] strs=urlKey.split(",");
                        Bitmap b1=createQRImage(strs[0], 260, 260);
                        Bitmap b2=createQRImage(strs[1], 260, 260);
                        logoBmp=ToastUtil.mergeBitmaps(b1,b2,false);
                        if (logoBmp != null) {
                            if(logoBmp.getWidth()!=384){
                                logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                            }
                            cashPrintDet.setBmp(logoBmp);
                            cashPrintDet.setLineHeight(0);
                        }
                        break;
                    case 7:
                        // Same text-bitmap rendering as type 3 but with the arguments 60, false
                        // and true.
                        logoBmp = ScreenUtil.renderTextBitmap(context, urlKey, BIT_WIDTH,60,false,true);
                        if(logoBmp.getWidth()!=384){
                            logoBmp=ScreenUtil.scaleToWidth(logoBmp,384);
                        }
                        cashPrintDet.setBmp(logoBmp);
                        cashPrintDet.setLineHeight(30);
                        break;
                    // Unrecognised types leave the row unchanged.
                    default:
                        break;
                }
            }
        }
        return model;
    }


    /**
     * Converts server print items into one or more models, splitting at "cut_paper" items when
     * cutPaper is true. It handles the same item types as the single-model version but ignores top
     * and bottom labels and fill characters, keeps the literal "null" as text, and sizes column
     * rows to 32 units on 384-pixel paper and 40 otherwise. It logs the request and returns null
     * for a null or empty list.
     */
    public static List<CashPrintModel> transferPrintFormat(List<PrintFormatData> ps, boolean cutPaper, int pageWidth){
        ImageFileUtil.writeLog("","sever request:"+ AppData.gson.toJson(ps));
        if (ps == null || ps.size() == 0) {
            return null;
        }

        List<CashPrintModel> cashPrintModelList=new ArrayList<>();
        CashPrintModel cashPrintModelTmp=new CashPrintModel();
        cashPrintModelList.add(cashPrintModelTmp);
        List<CashPrintDet> cashPrintDetList = new ArrayList<>();
        for (PrintFormatData p : ps) {
            CashPrintDet cashPrintDet = new CashPrintDet();
            if (TYPE_TEXT.equals(p.getType())) {
                String style = p.getStyle();
                String align = p.getAlign() == null ? ALIGN_LEFT : p.getAlign().toString();
                String txt = p.getStr() == null ? " " : p.getStr().toString();

                String textSize=p.getSize()!=null?p.getSize().toString():SIZE_24;
                // Only the literal "48" gives size code 12; every other value, including null,
                // gives 0.
                if(SIZE_24.equals(textSize)||!"48".equals(textSize)){
                    cashPrintDet.setSize(0);
                }else{
                    cashPrintDet.setSize(12);
                }

                if (STYLE_WIDEN.equals(style)) {
                    cashPrintDet.setLineHeight(4);
                    if (ALIGN_CENTER.equals(align)) {
                        txt = getForNum(1, 2, 2, txt) + txt;
                        cashPrintDet.setContent(txt);
                    }else if(ALIGN_RIGHT.equals(align)){
                        txt = getForNum(1, 2, 3, txt) + txt;
                        cashPrintDet.setContent(txt);
                    } else {
                        cashPrintDet.setContent(txt);
                    }
                } else if (STYLE_LENGTHEN.equals(style)) {
                    cashPrintDet.setLineHeight(8);
                    cashPrintDet.setSize(8);
                    if (ALIGN_CENTER.equals(align)) {
                        txt = getForNum(1, 1, 2, txt) + txt;
                        cashPrintDet.setContent(txt);
                    }else if(ALIGN_RIGHT.equals(align)){
                        txt = getForNum(1, 2, 3, txt) + txt;
                        cashPrintDet.setContent(txt);
                    } else {
                        cashPrintDet.setContent(txt);
                    }
                } else if (STYLE_DOUBLE.equals(style)) {
                    cashPrintDet.setLineHeight(12);
                    if (ALIGN_CENTER.equals(align)) {
                        txt = getForNum(1, 2, 2, txt) + txt;
                        cashPrintDet.setContent(txt);
                    }else if(ALIGN_RIGHT.equals(align)){
                        txt = getForNum(1, 2, 3, txt) + txt;
                        cashPrintDet.setContent(txt);
                    } else {
                        cashPrintDet.setContent(txt);
                    }
                } else{
                    cashPrintDet.setLineHeight(0);
                    if (ALIGN_CENTER.equals(align)) {
                        txt = getForNum(1, 1, 2, txt) + txt;
                        cashPrintDet.setContent(txt);
                    }else if(ALIGN_RIGHT.equals(align)){
                        txt = getForNum(1, 1, 3, txt) + txt;
                        cashPrintDet.setContent(txt);
                    } else {
                        cashPrintDet.setContent(txt);
                    }
                }
            } else if (TYPE_CUT.equals(p.getType())) {
                cashPrintDet.setLineHeight(0);
                String str = getLineForUsb();
                cashPrintDet.setContent(str);
            } else if (TYPE_HR.equals(p.getType())) {
                cashPrintDet.setLineHeight(0);
                cashPrintDet.setContent(" ");
            } else if (TYPE_PIC.equals(p.getType())) {
                String logoUrl = "";
                if (p.getStr() != null) {
                    logoUrl = p.getStr().toString();
                    String url = "img={" + logoUrl + "}=img#;type={1}";
                    cashPrintDet.setContent(url);
                }
            } else if (TYPE_QRCODE.equals(p.getType())) {
                String str = "";
                if (p.getStr() != null) {
                    str = p.getStr().toString();
                    String url = "img={" + str + "}=img#;type={5}";
                    cashPrintDet.setContent(url);
                }
            } else if (TYPE_BARCODE.equals(p.getType())) {
                String barCode = "";
                if (p.getStr() != null) {
                    BigDecimal bigDecimal = new BigDecimal(p.getStr().toString());
                    barCode = bigDecimal.toPlainString();
                    String url = "img={" + barCode + "}=img#;type={3}";
                    cashPrintDet.setContent(url);
                }
            } else if (TYPE_COLUMN.equals(p.getType())) {
                ArrayList<String> strs = p.getStr() == null ? null : (ArrayList<String>) p.getStr();
                if (strs == null) {
                    continue;
                }
                // A missing alignment list defaults every column to left; unlike the single-model
                // version, a failing cast is not caught here.
                ArrayList<String> showTypes = p.getAlign() == null ? null : (ArrayList<String>) p.getAlign();
                if (showTypes == null) {
                    showTypes=new ArrayList<String>();
                    for(int i=0;i<strs.size();i++){
                        showTypes.add("left");
                    }
                }
                ArrayList<String> widths = p.getWidth() == null ? null : (ArrayList<String>) p.getWidth();
                if (widths == null) {
                    continue;
                }
                ArrayList<String> textSizes = p.getSize() == null ? null : (ArrayList<String>) p.getSize();

                String style = p.getStyle();

                for(int i=0;i<strs.size();i++){
                    ScreenUtil.logDebug("str"+i, strs.get(i));
                }
                // 32 characters per line on 384 px paper, 40 otherwise
                int totalWidth=32;
                if(pageWidth!=384){
                    totalWidth=40;
                }
                List<String> strList=getArrayText(strs.toArray(new String[strs.size()]), showTypes.toArray(new String[showTypes.size()]),widths.toArray(new String[widths.size()]), totalWidth);
                for(int i=0;i<strList.size();i++){
                    String tmpStr=strList.get(i);
                    cashPrintDet.setContent(tmpStr);

                    if(textSizes!=null&&SIZE_24.equals(textSizes.get(0))){
                        cashPrintDet.setSize(0);
                    }else if(textSizes!=null&&"48".equals(textSizes.get(0))){
                        cashPrintDet.setSize(12);
                    }else{
                        cashPrintDet.setSize(0);
                    }

                    if(style!=null&&STYLE_LENGTHEN.equals(style)){
                        cashPrintDet.setSize(8);
                    }
                    if(i!=strList.size()-1){
                        cashPrintDetList.add(cashPrintDet);
                        //开新的
                        cashPrintDet = new CashPrintDet();
                    }
                }
            } else {
                // a paper cut starts a new print model
                if("cut_paper".equals(p.getType())&&cutPaper&&cashPrintDetList.size()>0){
                    // Rows gathered so far are sealed into the current model, and a new model and
                    // list begin. The size check means consecutive cuts, or a cut before any
                    // content, create no empty models, and with cutPaper false cuts are ignored
                    // like other unknown types.
                    cashPrintModelTmp.setContent(cashPrintDetList);
                    cashPrintModelTmp =new CashPrintModel();
                    cashPrintModelList.add(cashPrintModelTmp);
                    cashPrintDetList=new ArrayList<>();
                }
                continue;
            }

            cashPrintDetList.add(cashPrintDet);
        }
        Logger.logInfo("printSize",""+cashPrintModelList.size());
        // Rows after the last cut go into the current model. If none follow, that model's content
        // is never set here and it is dropped when getContent() returns null, so the result can
        // even be an empty list.
        if(cashPrintDetList.size()>0){
            cashPrintModelTmp.setContent(cashPrintDetList);
        }
        if(cashPrintModelTmp.getContent()==null){
            cashPrintModelList.remove(cashPrintModelTmp);
        }
        for(CashPrintModel cashPrintModel1:cashPrintModelList){
            ImageFileUtil.writeLog("","prtModel:"+AppData.gson.toJson(cashPrintModel1));
        }
        return cashPrintModelList;
    }

    /**
     * Bilingual field labels for the card slips; ACQ_COM is a complete line printed as is in place
     * of a per-transaction acquirer code.
     */
    public static final String ACQ_COM="收单机构(ACQ):示例机构";
    public static final String ACQ_NO="收单行号(ACQ NO):";
    public static final String MERCHANT_NAME="商户名称(MERCHANT NAME):";
    public static final String MERCHANT_NO="商户编号(MERCHANT NO):";
    public static final String MERCHANT_NO_ZH="商户编号:";
    public static final String TERMINAL_NO="终端编号(TERMINAL NO):";
    public static final String TERMINAL_NO_ZH="终端编号:";
    public static final String OPERATOR="操作员号(OPERATOR):";
    public static final String OPERATOR_ZH="操作员号:";
    public static final String ISS_NO="发卡行号(ISS NO):";
    public static final String CARD_NUMBER="卡号(CARD NO):";
    public static final String EXP_DATE="有效期(EXP DATE):";
    public static final String TXN_TYPE="交易类型(TRANS TYPE):";
    public static final String BATCH_NO="批次号(BATCH NO):";
    public static final String BATCH_NO_ZH="批次号:";
    public static final String VOUCHER_NO="凭证号(VOUCHER NO):";
    public static final String AUTH_NO="授权码(AUTH NO):";
    public static final String REF_NO="参考号(REF NO):";
    public static final String DATE_TIME="日期/时间(DATE/TIME):";
    public static final String TIME_ZH="时间:";
    public static final String AMOUT="金额(AMOUNT):";
    public static final String TOTAL="总计(TOTAL):";
    public static final String TIPS="小费(TIPS):";
    public static final String REFERENCE="备注(REFERENCE):";
    public static final String CARD_HOLDER_SIGNATURE="持卡人签名(CARDHOLDER SIGNATURE)";
    public static final String CARD_HOLDER_SIGNATURE2="(CARDHOLDER SIGNATURE)";
    public static final String C_CARD_HOLDER_SIGNATURE="持卡人签名:";
    public static final String E_CARD_HOLDER_SIGNATURE="CARDHOLDER SIGNATURE";
    public static final String C_AGREE_TRADE="本人确认以上交易，同意将其记入本卡账户";
    public static final String E_AGREE_TRADE="I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOOD";
    public static final String MERCHANT_COPY="商户存根 MERCHANT COPY";
    public static final String CARDHOLDER_COPY="持卡人存根 CARDHOLDER COPY";
    public static final String PHONE_NUMBER="服务热线: 95000";
    public static final String PURCHASE_BILL_TITLE="银联商务签购单";
    public static final String SETTLE_BILL_TITLE="结算总计单";
    public static final String SETTLE_BILL_FILED_HEAD="类型\u3000\u3000\u3000笔数\u3000\u3000\u3000\u3000\u3000\u3000金额";
    public static final String SETTLE_BILL_INCARD_SUMAMT="内卡合计金额: ";
    public static final String SETTLE_BILL_INCARD_SUMCNT="内卡合计笔数: ";
    public static final String SETTLE_BILL_OUTCARD_SUMAMT="外卡合计金额: ";
    public static final String SETTLE_BILL_OUTCARD_SUMCNT="外卡合计笔数: ";

    /**
     * Builds a detail report split into pages: the first model is a header (title, shop name,
     * merchant and shop numbers, print time, optional cashier, report title), then each following
     * model holds at most maxLine orders. With five orders and maxLine 2 the pages hold orders
     * 1–2, 3–4 and 5. The end marker and five blank rows go on the last page. A device type of 8
     * starts each page with a newline row.
     */
    public static List<CashPrintModel> getTotalPrintFormat(Context context, List<TradeDataDo> list, String cashier, int maxLine){
        List<CashPrintModel> cashPrintModelList = new ArrayList<>();
        CashPrintModel cashPrintModel = new CashPrintModel();
        List<CashPrintDet> print_set_det = new ArrayList<>();
        cashPrintModel.setContent(print_set_det);

        if(AppData.deviceType==8){
            print_set_det.add(addItem("\n",0,0));
        }

        String title=context.getString(R.string.xgyh_name);
        print_set_det.add(addItem(getCommMiddle(title)+title,0,0));
        print_set_det.add(addItem(context.getString(R.string.print_shop_name)+AppData.getInstance().userInfo.getShop_full_name(),0));
        print_set_det.add(addItem(context.getString(R.string.print_shop_no)+AppData.getInstance().userInfo.getMct_no(),0,0));
        print_set_det.add(addItem(context.getString(R.string.print_mendian_no)+AppData.getInstance().userInfo.getShop_no(),0,0));
        print_set_det.add(addItem(getLineForUsb(),0,0));
        Calendar calendar=Calendar.getInstance();
        // The print time is the device clock formatted as yyyy-MM-dd HH:mm:ss.
        String printTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        print_set_det.add(addItem(context.getString(R.string.print_for_prttime)+":"+printTime,0,0));
        if(cashier!=null){
            print_set_det.add(addItem(context.getString(R.string.print_syy)+cashier,0));
        }
        String reportTitle=context.getString(R.string.detail_report);
        print_set_det.add(addItem(getCommMiddle(reportTitle)+reportTitle,0,0));
        print_set_det.add(addItem(getLineForUsb(),0,0));
        cashPrintModelList.add(cashPrintModel);

        CashPrintModel pageModel=new CashPrintModel();
        List<CashPrintDet> pageDetList=new ArrayList<>();
        pageModel.setContent(pageDetList);
        if(AppData.deviceType==8){
            pageDetList.add(addItem("\n",0,0));
        }

        int curNum=0;
        for(int j=0;j<list.size();j++) {
            TradeDataDo d=list.get(j);

            pageDetList.add(addItem(context.getString(R.string.print_order_id),0));
            pageDetList.add(addItem(d.getOrd_no(),0));
            pageDetList.add(addItem(context.getString(R.string.print_trade_date) + d.getTrade_pay_time(),0));

            // Order type "1" prints as a sale with "＋"; any other type prints as a refund with a
            // dash before the amount. A bad amount only drops that amount line.
            if("1".equals(d.getOrd_type())) {
                pageDetList.add(addItem(context.getString(R.string.print_sale),0));
                try {
                    pageDetList.add(addItem(String.format(context.getString(R.string.print_ssje)+d.getCurrency_sign()+" ＋%.2f", Double.parseDouble(d.getTrade_amount()) / 100),0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }else{
                pageDetList.add(addItem(context.getString(R.string.print_refund),0));
                try {
                    pageDetList.add(addItem(String.format(context.getString(R.string.stje1) +d.getCurrency_sign() +" —%.2f", Double.parseDouble(d.getTrade_amount())/ 100),0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pageDetList.add(addItem(getLineForUsb(),0,0));

            // The last order always closes its page before curNum is counted; otherwise a page
            // closes once curNum reaches maxLine, and a maxLine of 0 or less gives one order per
            // page.
            if(j==(list.size()-1)){
                cashPrintModelList.add(pageModel);
            }else if(++curNum>=maxLine){
                //超过行数，新建一个cashModel
                cashPrintModelList.add(pageModel);
                pageModel=new CashPrintModel();
                pageDetList=new ArrayList<>();
                pageModel.setContent(pageDetList);
                if(AppData.deviceType==8){
                    pageDetList.add(addItem("\n",0,0));
                }
                curNum=0;
            }
        }

        // An empty list still returns the header plus one page holding just the end marker.
        if(list.size()==0){
            cashPrintModelList.add(pageModel);
        }
        // pageDetList still refers to the last page added, so the end marker and feed rows land
        // after the final order.
        String endStr="****" + context.getString(R.string.report_end) + "****";
        pageDetList.add(addItem(getCommMiddle(endStr)+endStr,0,0));
        pageDetList.add(addItem("\n",0,0));
        pageDetList.add(addItem("\n",0,0));
        pageDetList.add(addItem("\n",0,0));
        pageDetList.add(addItem("\n",0,0));
        pageDetList.add(addItem("\n",0,0));

        return cashPrintModelList;
    }

    /**
     * Returns the left padding that centres str on a 32-byte GBK line, the same math as
     * getTitleMiddle2: a 14-byte title gets 9 spaces, text over 32 bytes gets none, and an
     * encoding failure gives 16.
     */
    public static String getCommMiddle(String str){
        StringBuffer stringBuffer=new StringBuffer("");
        int len=0;
        try {
            len=str.getBytes("GBK").length;
        }catch (Exception e){
            e.printStackTrace();
        }
        int spaceLen=(32-len)/2;
        for (int i=0;i<spaceLen;i++){
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns time * 2 minus the text's display width in spaces: time 5 and width 6 give 4; a
     * negative count gives an empty string.
     */
    public static String getForNum(int time,String text){
        int len=time*2-ReceiptRenderer.getDisplayWidth(text);
        StringBuffer stringBuffer=new StringBuffer("");
        for (int i=0;i<len;i++){
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns leading spaces that centre (type 2) or right-align (type 3) text on a 32-unit line,
     * with size 2 counting each unit twice; type 1, or a width of 32 or more, returns "". Centre,
     * size 1, width 10: (32 - 10) / 2 = 11. Centre, size 2, width 10: (32 - 20) / 2 / 2 = 3.
     * Right, size 1, width 10: 22. A negative result adds nothing.
     */
    public static String getForNum(int time,int size,int type,String text){
        int len=ReceiptRenderer.getDisplayWidth(text);
        int timeTmp=1;
        if(size==2){
            timeTmp=2;
        }
        StringBuffer stringBuffer=new StringBuffer("");

        if(!(len<32)||type==1){
            return "";
        }

        int leftLen=32-len*timeTmp;
        if(type==2){
            leftLen=leftLen/2;
        }

        leftLen=leftLen/timeTmp;

        for (int i=0;i<leftLen;i++){
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Fills the rest of a 32-unit line with the string left: type 1 puts text first, type 3 puts
     * it last, and type 2 splits the fill around it. Size 2 counts the text twice and divides the
     * fill count by 2. Any other type returns "".
     */
    public static String getStringForPadding(int time,int size, int type, String text,String left){
        int len=ReceiptRenderer.getDisplayWidth(text);
        int timeTmp=1;
        if(size==2){
            timeTmp=2;
        }
        StringBuffer stringBuffer=new StringBuffer("");

        int leftLen=32-len*timeTmp;

        if(type==1){
            stringBuffer.append(text);
            for (int i=0;i<leftLen/timeTmp;i++){
                stringBuffer.append(left);
            }
        }else if(type==2){
            // For centring, an odd half drops one fill from the right: width 10 gives leftLen 22
            // and half 11, so 11 fills, the text, then 10 fills (31 units). Width 12 gives half
            // 10, even, so 10 on each side (32 units).
            int halfLen=leftLen/2;
            int padCount=halfLen/timeTmp;
            for (int i=0;i<padCount;i++){
                stringBuffer.append(left);
            }
            stringBuffer.append(text);
            if(halfLen%2==0){
                for (int i=0;i<padCount;i++){
                    stringBuffer.append(left);
                }
            }else{
                for (int i=0;i<padCount-1;i++){
                    stringBuffer.append(left);
                }
            }
        }else if(type==3){
            for (int i=0;i<leftLen/timeTmp;i++){
                stringBuffer.append(left);
            }
            stringBuffer.append(text);
        }
        return stringBuffer.toString();
    }

    /**
     * A 32-dash ASCII rule, one full line on the 32-unit layout used throughout.
     */
    public static String getLineForUsb(){
        StringBuffer stringBuffer=new StringBuffer("");
        for (int i=0;i<32;i++){
            stringBuffer.append("-");
        }
        return stringBuffer.toString();
    }

    /**
     * A rule of 16 "—" characters.
     */
    public static String getLineForUsb2(){
        StringBuffer stringBuffer=new StringBuffer("");
        for (int i=0;i<16;i++){
            stringBuffer.append("—");
        }
        return stringBuffer.toString();
    }

}

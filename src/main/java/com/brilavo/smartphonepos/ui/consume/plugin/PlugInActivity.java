/*
 * Receives payment, refund, print, query and POS-initialisation requests that another app starts
 * with an intent whose scheme contains "tlinx_phone_pay", checks and decrypts their payload, and
 * passes each one to another activity or to the printer. onCreate calls handleRequest, which
 * branches first on the reqMode extra (0, 1 or 2) and then on reqType; each mode takes its AES key
 * from a different place and expects a different payload shape. A mode 1 payment first loads the
 * pay type list over HTTP through payLoader, and handleLoadResult then stores that list and starts
 * ConsumeActivity. Child results come back in onActivityResult, and most outcomes end in
 * returnTradeData, which sets RESULT_OK with ret/msg/data extras and finishes. Fields filled in
 * handleRequest (reqType, reqMode, reqTypeText, tradeNo, orderNo, openKey) are read later by these
 * callbacks, so they must be set before any child activity or request is started.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.ServiceStatusNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.ThirdAppReqModel;
import com.brilavo.smartphonepos.model.ThirdReturnModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.print2.PrintBridge;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.cancel.CancleTradeActivity;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SignatureHasher;
import com.brilavo.smartphonepos.util.Crypto;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安卓插入式交易，由第三方商户调用
 */
public class PlugInActivity extends Activity {
    /**
     * Tag handed to ServiceStatusNotifier when payLoader is created.
     */
    private final String logTag = "PlugInActivity";
    /**
     * Request code used for every ConsumeActivity, CancleTradeActivity and QueryPluginActivity
     * launch; onActivityResult tells these apart by reqType, not by this code.
     */
    private final int reqPay = 22;
    /**
     * Request code matched in onActivityResult, where a success builds a pay-result intent and
     * starts it with startActivity instead of setting a result.
     */
    private final int reqCancel = 24;
    /**
     * Request code for InitPosTradeActivity; that child's ret, msg and data extras are forwarded
     * to the caller unchanged.
     */
    private final int reqInitPos = 25;
    /**
     * Compared with reqMode in onActivityResult; it has the same value as modeEncryptedDetail, so
     * both names match a reqMode of 1.
     */
    private final int modeEncrypted = 1;
    private final int modeThird = 3;
    /**
     * reqMode value whose branch decrypts the data extra with the signed hash of the calling
     * package and reads openId/openKey from it.
     */
    private final int modeEncryptedDetail = 1;
    /**
     * reqMode value whose branch needs a logged-in shop before it decrypts the data extra with the
     * package hash.
     */
    private final int modeLoginEncrypted = 2;

    /**
     * Set to this at the start of handleRequest; the callbacks and helpers below use it as their
     * Context.
     */
    PlugInActivity context;
    /**
     * reqType defaults to 4387, which is 0x1123, so a missing extra is treated as a general
     * payment; reqMode defaults to 0, which selects the appid/appdata branch.
     */
    private  int reqType,reqMode;
    /**
     * returnTradeData runs Integer.parseInt on it, so it must hold digits: mode 0 sets "1", "2" or
     * "3", mode 1 sets the decimal reqType (for example "4387"), and mode 2 leaves it null so no
     * reqType extra is returned.
     */
    private String reqTypeText; //返回第三方时使用

    /**
     * handleLoadResult calls isShowing on it without a null check, so showLoadingDialog must run
     * before requestPayList.
     */
    private MessageDialog progressDialog;

    /**
     * In mode 1 this is rewritten as a whole number with %.0f, so "12.6" becomes "13" before it is
     * checked and sent on.
     */
    private String amount; //金额
    /**
     * Echoed back to the caller in ThirdReturnModel results and used as out_no on the order sent
     * to ConsumeActivity.
     */
    private String tradeNo;	//交易号
    /**
     * Read from the payload on refunds in every mode.
     */
    private String refundOrdNo;	//退款订单号
    private String refundOrdName;	//退款订单名称
    /**
     * Parsed from the decrypted appdata in mode 0 and read only inside that payment branch.
     */
    private ThirdAppReqModel thirdAppReq;
    /**
     * Generated by PayUtils.createOrderId for mode 0 and mode 2 payments; the cancel/failure path
     * returns it as ord_no, so it is null there for any other request.
     */
    private String orderNo;
    private String openId; //商户识别码
    /**
     * Also used by handleLoadResult to verify and decrypt the pay list reply, and copied into
     * AppData.openKey.
     */
    private String openKey; //商户密钥（解密用）
    /**
     * Reformatted as a whole-number string in mode 1; when null, the order's original amount falls
     * back to amount.
     */
    private String originalAmount;	//原价
    /**
     * Reformatted as a whole-number string in mode 1; when null, the order sent to ConsumeActivity
     * gets a discount of "0".
     */
    private String discountAmount;	//折扣金额
    /**
     * Passed through to ConsumeActivity as a string extra; mode 2 puts it even when null.
     */
    private String showDetail;	//是否显示详细界面
    private String isNeedPrint;	//第三方是否需要打印凭条
    private String appId;
    private String notifyUrl;
    /**
     * Set to 1 just before the pay list request and back to 0 by each case of handleLoadResult.
     */
    private int payState;	//查询paylist的状态 1：正在获取 0：未在获取
    /**
     * In mode 1, "tlinx" selects the structured format and "text" a single text line; anything
     * else is rejected with 1006 on print requests.
     */
    private String printType;	//第三方打印类型
    private String printData;	//第三方打印信息
    /**
     * One list reused across prints: it is created on first use and cleared before each new
     * receipt is added.
     */
    private List<CashPrintModel> printModels;	//打印实体
    /**
     * Filled only when the payload has the key, then forwarded to ConsumeActivity as the pmt_tag
     * extra.
     */
    private String pmtTag;
    private String pmtType;

    /**
     * Created lazily on the first mode 1 payment and reused; it is the callback given to
     * TaskManager for the pay list request.
     */
    private ServiceStatusNotifier payLoader;//请求paylist的loader
    //第三方交易参数
    String scheme;
    /**
     * Sent as the umobile extra of the pay-result intent built for reqCancel.
     */
    private String umobile;
    /**
     * Passed through unchanged into the result intents built by buildResultIntent and
     * buildPayResultIntent.
     */
    String extra1,extra2;

    /**
     * Target handed to payLoader and to ErrorHelper.showNetworkError for load results and network
     * errors.
     */
    private Handler msgHandler = new PlugInActivityHandler(this);

    /**
     * Handles a pay list load message: every case resets payState and dismisses the dialog, then
     * either returns an error to the caller or builds the order and starts ConsumeActivity.
     */
    void handleLoadResult(Message msg) {
        switch (msg.what) {
            // This message code is reported to the caller as error 1005 with the cancellation
            // text.
            case 6155:
                payState = 0;
                if(progressDialog.isShowing()) progressDialog.dismiss();
                returnError("1005","交易取消");
                break;
            case 6156:
                payState = 0;
                if(progressDialog.isShowing()) progressDialog.dismiss();
                // Error 1003 carries a message picked from a live network check: conn_err when the
                // network is available, net_err when it is not.
                returnError("1003",getString(NetworkUtil2.isNetworkAvailable(context, true)
                        ? R.string.conn_err : R.string.net_err));
                break;
            case 6157: {
                payState = 0;
                if(progressDialog.isShowing()) progressDialog.dismiss();
                // A null obj skips the whole block, so no result is returned and ConsumeActivity
                // is not started.
                if (msg.obj != null) {
                    String json =  msg.obj.toString();

                    Model model = null;
                    try {
                        if (!AppData.isRelease) ScreenUtil.logDebug("result", json);
                        // A parse failure leaves model null, which the else branch below reports
                        // as error 1001.
                        model = AppData.gson.fromJson(json, Model.class);
                    }catch (Exception exc){
                        // 解析失败时按返回错误处理
                    }
                    String json_s = null;
                    String msg_err = null; //错误消息
                    if (model != null) {
                        if (model.getRet() == 0) {
                            try {
                                // The reply is checked and decrypted with the merchant openKey;
                                // any exception leaves json_s null, which becomes error 1001.
                                json_s = PayUtils.verifyAndDecrypt(context, model, openKey);
                                Logger.logInfo("json",json_s);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                            if (json_s != null) {
                                // The TypeToken subclass gives Gson the generic list type, and the
                                // parsed list is stored in AppData.payTypes for later use.
                                Type tdsi = new PlugInPayTypeListToken(this).getType();
                                List pts = AppData.gson.fromJson(json_s, tdsi);
                                AppData.getInstance().payTypes = pts;
                                if (!AppData.isRelease) Logger.logInfo("jsonParse:", AppData.gson.toJson(pts));
                            } else {
                                msg_err = getString(R.string.returnerror);
                                returnError("1001", msg_err);
                                // This break leaves the switch right after the error result, so
                                // the order below is never built.
                                break;
                            }
                        } else {
                            if (model != null && model.getMsg() != null)
                                msg_err = model.getMsg();
                            else
                                msg_err = getString(R.string.returnerror);
                            // A non-zero ret returns the server's own msg when it has one,
                            // otherwise the generic returnerror text.
                            returnError("1001", msg_err);
                            break;
                        }
                    } else {
                        msg_err = getString(R.string.returnerror);
                        returnError("1001", msg_err);
                        break;
                    }
                    // From here on, the pay list was decoded, so the order is built from the
                    // fields that handleRequest validated in mode 1.
                    PayOrderModel poModel = new PayOrderModel();
                    poModel.setOut_no(tradeNo);
                    // Falls back to amount when no original amount was sent; both are already
                    // whole-number strings.
                    poModel.setOriginal_amount(originalAmount != null ? originalAmount : "" + amount);
                    String noDiscountAmount = "0";
                    // The no-discount amount here is always "0": parsing "0" and formatting it
                    // with %.0f gives "0" again.
                    double amounts = Double.parseDouble(noDiscountAmount);
                    poModel.setNo_discount_amount(String.format("%.0f",amounts));
                    poModel.setTrade_amount(""+amount);
                    if(discountAmount != null  )
                        poModel.setDiscount_amount(discountAmount);
                    else
                        poModel.setDiscount_amount("0");
                    // Ignore amount is always "0" for these orders.
                    poModel.setIgnore_amount("0");
                    //只有在printdata内有数据时再赋值extra
                    if(printData != null && printData.length()>0){
                        Map<String, String> mapExtras = new HashMap<String, String>();
                        // The raw printdata string and the optional printType go to
                        // ConsumeActivity inside the order's extra map.
                        mapExtras.put("printdata",printData);
                        if(printType != null)
                            mapExtras.put("printType", printType);
                        poModel.setExtra(mapExtras);
                    }
                    Intent gt = new Intent(context, ConsumeActivity.class);
                    gt.putExtra("model", AppData.gson.toJson(poModel));
                    // The activity extra is 5 here, 3 for mode 0 payments and 6 for mode 2
                    // payments.
                    gt.putExtra("activity", 5);
                    if(showDetail != null)
                        gt.putExtra("showDetail",showDetail);
                    if(isNeedPrint != null)
                        gt.putExtra("isNeedPrint",isNeedPrint);
                    if(notifyUrl != null ) {
                        gt.putExtra("notify_url", notifyUrl);
                    }
                    if(pmtTag != null)
                        gt.putExtra("pmt_tag",pmtTag);
                    if(pmtType != null)
                        gt.putExtra("pmt_type",pmtType);
                    // The result comes back to onActivityResult under reqPay, where reqType 0x1123
                    // picks the payment branch.
                    startActivityForResult(gt, reqPay);
                }
                break;
            }
        }

    }

    /**
     * Dismisses and clears the dialog only while it is showing; a dialog that exists but is hidden
     * is left in place.
     */
    final void dismissDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Replaces any dialog that is showing with a new one that cannot be cancelled and has no
     * cancel button; its events go to dialogHandler.
     */
    private void showLoadingDialog(String msg){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new MessageDialog(this, R.style.dialogstyle2, dialogHandler);
        progressDialog.setCancelable(false);
        progressDialog.setShowCancelButton(false);
        progressDialog.setContentSpan(msg, null, true);
        progressDialog.show();
    }

    /**
     * No content view is set, so the activity only routes the request; requestWindowFeature must
     * come before any content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleRequest();
    }

    private void handleRequest(){
        // Set first because every branch below passes context to helpers and error paths.
        context = this;
        Intent intent = getIntent();
        // Nothing is returned to the caller unless the intent has a scheme that contains
        // tlinx_phone_pay.
        if(intent.getScheme() != null) {
            String scheme = intent.getScheme();
            if (scheme.contains("tlinx_phone_pay")){ //第三者组件调用
                // Rejected with 1000 while PosService reports a trade in progress, before any
                // extra is read.
                if(PosService.tradeRunning){ //是否正在交易中
                    sendError(1000, "正在进行交易中 ，不可请求");
                    return;
                }

                // 0 selects the appid/appdata branch, modeEncryptedDetail (1) the package-hash
                // branch, modeLoginEncrypted (2) the login branch; any other value gets 1006.
                reqMode = intent.getIntExtra("reqMode", 0);
                if(reqMode == 0) { //加密模式
                    reqType = intent.getIntExtra("reqType", 4387);
                    reqTypeText = "1";
                    String appId = intent.getStringExtra("appid"); //第三方的识别标志码
                    String appData =intent.getStringExtra("appdata"); //加密的交易数据
                    // Calls less than 1000 ms after the last accepted call are rejected; the time
                    // is stored only after this check, so a rejected call does not move the
                    // window. Example: last accepted call at 0 ms, a call at 800 ms is rejected, a
                    // call at 1000 ms is accepted.
                    if(System.currentTimeMillis() - AppData.lastThirdCallTime < 1000)
                    {
                        sendError(1000, "请求太过频道，请稍后在试");
                        return;
                    }
                    AppData.lastThirdCallTime = System.currentTimeMillis();
                    ImageFileUtil.writeLog("" ,"appid : "+appId );
                    // The appid must have a registered key in AppData.appKeys; this check runs
                    // before the null and empty checks below.
                    if( AppData.appKeys == null || !AppData.appKeys.containsKey(appId)) {
                        sendError(1000, "请从收银台打开应用");
                        return;
                    }
                    if(appId == null || appId.length() == 0 )
                    {
                        sendError(1001, "appid不能为空");
                        return;
                    }
                    if(appData == null || appData.length() == 0)
                    {
                        sendError(1001, "appdata不能为空");
                        return;
                    }

                    Map mapParam;
                    // 0x1123 is payment, 0x1125 refund and 0x1126 print; reqTypeText is set in
                    // each case to what the caller gets back as reqType.
                    switch (reqType){
                        case 0x1123: //一般交易
                            reqTypeText = "1";
                            try {
                                Logger.logInfo("data" ,appData );
                                // The appdata is decrypted with the key registered for this appid,
                                // then parsed into ThirdAppReqModel.
                                String appdt = Crypto.aesDecrypt(appData, AppData.appKeys.get(appId));
                                if (!AppData.isRelease)  Logger.logInfo("recieve data" ,appdt );
                                LogUtil2.log(context, "thirdCallPayRequest->"+ appdt);
                                thirdAppReq = AppData.gson.fromJson(appdt, ThirdAppReqModel.class);
                                if (thirdAppReq.getTrade_amount() == null || thirdAppReq.getTrade_amount().length() == 0) {
                                    sendError(1001, "交易金额不能为空");
                                    return;
                                }
                                if (thirdAppReq.getTrade_no() == null || thirdAppReq.getTrade_no().length() == 0) {
                                    sendError(1001, "交易号不能为空");
                                    return;
                                } else {
                                    // A non-numeric amount throws NumberFormatException, which
                                    // falls to the last catch below and is reported as 1004.
                                    double total_amount = Double.parseDouble(thirdAppReq.getTrade_amount());
                                    // Zero and negative amounts are rejected with 1001.
                                    if (total_amount <= 0) {
                                        sendError(1001, "请传入正确的金额");
                                        return;
                                    } else {
                                        //orderNo
                                        PayOrderModel poModel = new PayOrderModel();
                                        orderNo = PayUtils.createOrderId();
                                        poModel.setOrd_no(orderNo);
                                        // The original amount is rounded to a whole number, for
                                        // example "99.7" becomes "100".
                                        poModel.setOriginal_amount(String.format("%.0f", total_amount));
                                        if (thirdAppReq.getNo_discount_amount() != null && thirdAppReq.getNo_discount_amount().length() > 0) {
                                            // The no-discount amount is copied only when given,
                                            // rounded the same way.
                                            poModel.setNo_discount_amount(String.format("%.0f", Double.parseDouble(thirdAppReq.getNo_discount_amount())));
                                        }
                                        poModel.setOrd_name(thirdAppReq.getOrd_name());
                                        List<PayAppInfoModel> app_paras = new ArrayList<PayAppInfoModel>();
                                        PayAppInfoModel model = new PayAppInfoModel();
                                        model.setAmount(poModel.getOriginal_amount());
                                        model.setApp_id(appId);
                                        model.setPay_shop(thirdAppReq.getPay_shop());
                                        if (thirdAppReq.getPrint() != null)
                                            model.setPrint(thirdAppReq.getPrint());
                                        else
                                            model.setPrint(null);

                                        model.setRemark(thirdAppReq.getRemark());
                                        model.setCard_bag(thirdAppReq.getCard_bag());
                                        model.setTrade_no(thirdAppReq.getTrade_no());
                                        poModel.setOut_no(thirdAppReq.getTrade_no());
                                        // The trade number is also kept in AppData.thirdTradeNo,
                                        // shared outside this activity.
                                        AppData.thirdTradeNo = thirdAppReq.getTrade_no();
                                        tradeNo = thirdAppReq.getTrade_no();
                                        if (thirdAppReq.getDiscount() != null) {
                                            model.setDiscount(thirdAppReq.getDiscount());
                                        } else {
                                            // A missing discount is sent as "0".
                                            model.setDiscount("0");
                                        }
                                        model.setType("1");
                                        app_paras.add(model);
                                        poModel.setApp_para(app_paras);
                                        Intent gt = new Intent(context, ConsumeActivity.class);
                                        gt.putExtra("model", AppData.gson.toJson(poModel));
                                        gt.putExtra("activity", 3);
                                        // notify_url is kept in the field and forwarded only when
                                        // present.
                                        notifyUrl = thirdAppReq.getNotify_url();
                                        if (notifyUrl != null) {
                                            gt.putExtra("notify_url", notifyUrl);
                                        }
                                        startActivityForResult(gt, reqPay);
                                        return;
                                    }
                                }
                            } catch (JsonSyntaxException exc) {
                                exc.printStackTrace();
                                sendError(1002, "Json数据格式错误");
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                sendError(1003, "空数据错误");
                            } catch (Exception exc2) {
                                exc2.printStackTrace();
                                sendError(1004, "Aes密钥错误");
                            }
                            break;
                        case 0x1125: //交易撤销
                            reqTypeText = "2";
                            try {
                                // The TypeToken subclass gives Gson the Map type for the decrypted
                                // refund payload.
                                Type tdsi = new PlugInParamMapToken(this).getType();
                                mapParam = AppData.gson.fromJson(Crypto.aesDecrypt(appData, AppData.appKeys.get(appId)), tdsi);

                                Intent gt;
                                // refund_ord_no must be present and non-empty; a value that is not
                                // a String throws ClassCastException, which the last catch reports
                                // as code 1.
                                if(mapParam.containsKey("refund_ord_no") && ((String)mapParam.get("refund_ord_no")).length() != 0) {
                                    tradeNo = (String) mapParam.get("trade_no");
                                    refundOrdNo = (String) mapParam.get("refund_ord_no");
                                    refundOrdName = (String) mapParam.get("refund_ord_name");
                                    // The appid is added to the map before it is serialized for
                                    // CancleTradeActivity.
                                    mapParam.put("appid",appId);
                                    gt = new Intent(this, CancleTradeActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("model", AppData.gson.toJson(mapParam));
                                    bundle.putInt("activity", 3);
                                    gt.putExtras(bundle);
                                    startActivityForResult(gt, reqPay);
                                    return;
                                }else{
                                    // Refund errors in this mode all use code 1, unlike the
                                    // 1001–1004 codes of the payment case.
                                    sendError(1, "退款订单号不能为空");
                                    return;
                                }
                            } catch (JsonSyntaxException exc) {
                                exc.printStackTrace();
                                sendError(1, "数据格式错误");
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                sendError(1, "空数据异常");
                            } catch (Exception exc2) {
                                exc2.printStackTrace();
                                sendError(1, "Aes密钥校验错误");
                            }
                            break;
                        case 0x1126: //打印
                            reqTypeText = "3";
                            try {
                                // Printing is handed to PrintBridge with the appid and the
                                // still-encrypted appdata; handleRequest returns afterwards
                                // without calling returnTradeData itself.
                                PrintBridge bridge = new PrintBridge(context, dialogHandler);
                                bridge.goToPrintBySetting(appId, appData);
                            } catch (JsonSyntaxException exc) {
                                exc.printStackTrace();
                                sendError(1002, "Json数据格式错误");
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                sendError(1003, "空数据错误");
                            } catch (Exception exc2) {
                                exc2.printStackTrace();
                                sendError(1004, "Aes密钥错误");
                            }
                            return;
                        default:
                            // reqTypeText is still "1" here, so an unknown type is returned with
                            // reqType 1 and code 1006.
                            returnTradeData("1006", "请求类型错误", null);
                            break;
                    }
                }else if (reqMode == modeEncryptedDetail){
                    // 用包名对应的密钥解密数据
                    String packName = intent.getStringExtra("package_name");
                    String packMsg = intent.getStringExtra("data");
                    // A null or empty hash is rejected with 1002 before any decryption.
                    String packInfo = SignatureHasher.getSignedHash(context, packName);
                    if(packInfo == null || packInfo.length() == 0 ){
                        returnError("1002","packname不存在");
                        return;
                    }
                    Map packContext = null;
                    String packMsgDec = null;
                    try {
                        packMsgDec = Crypto.aesDecrypt(packMsg, packInfo);
                        Type tdsi = new PlugInHeaderMapToken(this).getType();
                        packContext = AppData.gson.fromJson(packMsgDec, tdsi);
                    }catch (JsonSyntaxException exc){
                        exc.printStackTrace();
                    }catch (Exception exc){
                        exc.printStackTrace();
                        returnError("1002","加密出错");
                        return;
                    }
                    if(packContext == null){
                        returnError("1001","传入数据data格式错误");
                        return;
                    }

                    openId = (String)packContext.get("openId");
                    openKey = (String)packContext.get("openKey");
                    amount = (String)packContext.get("amount");
                    tradeNo = (String)packContext.get("trade_no");
                    // reqType comes from the intent extra, not from the decrypted payload.
                    reqType = intent.getIntExtra("reqType", 4387);
                    showDetail = (String) packContext.get("showDetail");
                    isNeedPrint = (String) packContext.get("isNeedPrint");
                    notifyUrl = (String) packContext.get("notify_url");
                    printType = (String) packContext.get("printType");
                    printData = (String) packContext.get("printdata");
                    if(packContext.containsKey("pmt_tag"))
                        pmtTag = (String)packContext.get("pmt_tag");
                    if(packContext.containsKey("pmt_type"))
                        pmtType = (String)packContext.get("pmt_type");
                    discountAmount = (String) packContext.get("discount_amount");
                    try{
                        // Discount and original amounts are rounded to whole numbers here; a
                        // non-numeric value returns 1002 before openId is checked.
                        if(discountAmount != null){
                            discountAmount = String.format("%.0f",Double.parseDouble(discountAmount));
                        }
                        originalAmount = (String) packContext.get("original_amount");
                        if(originalAmount != null){
                            originalAmount = String.format("%.0f",Double.parseDouble(originalAmount));
                        }
                    }catch(NumberFormatException exc){
                        returnError("1002","金额格式错误");
                        exc.printStackTrace();
                        return;
                    }

                    if(!AppData.isRelease)	Logger.logInfo("isShowDetail",showDetail);

                    // openId and openKey are required; once both are present they are copied into
                    // AppData for use beyond this activity.
                    if(openId == null || openId.length() == 0){
                        returnError("1002","openId不能为空");
                        return;
                    }else if(openKey == null || openKey.length() == 0 ){
                        returnError("1002","openKey不能为空");
                        return;
                    }else{
                        AppData.openId = openId;
                        AppData.openKey = openKey;
                        Log.e("haha","openId = "+openId);
                    }
                    Intent gt;
                    Bundle bundle;
                    // The decimal reqType is returned to the caller, for example 4387 for 0x1123.
                    reqTypeText = ""+reqType;
                    switch (reqType){
                        case 0x1123: //一般交易
                            if (amount == null || amount.length() == 0) {
                                returnError("1002", "金额不能为空");
                                return;
                            }else{
                                try{
                                    // The amount is rounded to a whole number, for example "250.4"
                                    // becomes "250".
                                    amount =  String.format("%.0f",Double.parseDouble(amount));
                                }catch(NumberFormatException exc){
                                    returnError("1002","金额格式错误");
                                    exc.printStackTrace();
                                    return;
                                }
                            }
                            // If either the discount or the original amount is given, both are
                            // required and amount must equal original minus discount. Example:
                            // original 1000, discount 200, amount 800 passes; amount 801 returns
                            // 1002.
                            if (discountAmount != null || originalAmount != null) {
                                if (discountAmount == null) {
                                    returnError("1002", "dict_amt不能为空");
                                    return;
                                } else if (originalAmount == null) {
                                    returnError("1002", "orig_amt不能为空");
                                    return;
                                } else if (Double.parseDouble(amount) != Double.parseDouble(originalAmount) - Double.parseDouble(discountAmount)) {
                                    returnError("1002", "优惠金额计算有误");
                                    return;
                                }

                            }
                            try{
                                // After rounding this still rejects text that is not a plain
                                // integer in long range, such as "NaN" or an amount above
                                // Long.MAX_VALUE.
                                Long.parseLong(amount);
                            }catch(NumberFormatException exc){
                                returnError("1002","金额格式错误");
                                exc.printStackTrace();
                                return;
                            }
                            if (payLoader == null)
                                payLoader = new ServiceStatusNotifier(context, logTag, msgHandler);
                            // The dialog is shown before the request because handleLoadResult
                            // dismisses it without a null check.
                            showLoadingDialog(getString(R.string.waitting));
                            // The order is not started here; handleLoadResult builds it once the
                            // pay list reply arrives.
                            requestPayList();  //load pay type list
                            break;
                        case 0x1125: //交易撤销
                            tradeNo = (String) packContext.get("trade_no");
                            refundOrdNo = (String) packContext.get("refund_ord_no");
                            refundOrdName = (String) packContext.get("refund_ord_name");
                            // Refunds need both trade_no and refund_ord_no; the whole decrypted
                            // map is then serialized for CancleTradeActivity.
                            if(tradeNo == null || tradeNo.length() == 0 ){
                                returnError("1002","退款流水不能为空");
                                return;
                            }else if (refundOrdNo == null || refundOrdNo.length() == 0){
                                returnError("1002","原交易订单不能为空");
                                return;
                            }
                            gt = new Intent(this, CancleTradeActivity.class);
                            bundle = new Bundle();
                            bundle.putString("model", AppData.gson.toJson(packContext));
                            bundle.putInt("activity", 5);
                            gt.putExtras(bundle);
                            startActivityForResult(gt, reqPay);
                            break;
                        case 0x1126: //打印
                            // A print request is sent only to the printer; no child activity is
                            // started, and handleRequest sets no result for a successful hand-off.
                            printType = (String) packContext.get("printType");
                            printData = (String) packContext.get("printdata");
                            if(printData == null || printData.length() == 0){
                                returnError("1002","打印内容不能为空");
                                return;
                            }
                            List printList = null;
                            CashPrintModel cashPrintModel = null;
                            ArrayList<CashPrintDet> content = null;
                            CashPrintDet cashPrintDet = null;
                            // "tlinx" data is parsed as a list and converted by
                            // PrintConstant.transferPrintFormat; a failed parse or an empty list
                            // returns 1001.
                            if("tlinx".equals(printType)){ //原生打印格式
                                Type tdsi = new PlugInPrintFormatListToken(this).getType();
                                try {
                                    printList = AppData.gson.fromJson((String) packContext.get("printdata"), tdsi);
                                }catch (JsonSyntaxException exc){
                                    exc.printStackTrace();
                                }
                                if(printList ==null || printList.size() == 0){
                                    returnError("1001", "传入数据print格式错误");
                                    return;
                                }

                                if(printModels == null)
                                    printModels = new ArrayList<CashPrintModel>();
                                else
                                    printModels.clear();
                                try{
                                    cashPrintModel = PrintConstant.transferPrintFormat(printList);
                                    printModels.add(cashPrintModel);
                                    // One copy is requested; PrintResultListener receives the
                                    // printed models.
                                    printReceipts(printModels, 1);
                                }catch (Exception exc){
                                    returnError("1001", "传入数据print格式错误");
                                    exc.printStackTrace();
                                    return;
                                }
                            }else if("text".equals(printType)){ //普通文本
                                if(printModels == null)
                                    printModels = new ArrayList<CashPrintModel>();
                                else
                                    printModels.clear();
                                cashPrintModel = new CashPrintModel();
                                content = new ArrayList<CashPrintDet>();
                                // Plain text becomes a single print item, with 0 passed to
                                // PrintConstant.addItem, in one receipt model.
                                cashPrintDet = PrintConstant.addItem(printData, 0);
                                content.add(cashPrintDet);
                                cashPrintModel.setContent(content);
                                printModels.add(cashPrintModel);
                                printReceipts(printModels, 1);
                            }else{
                                returnError("1006", "打印请求类型错误");
                                return;
                            }
                            break;
                        case 0x1128: //查询
                            tradeNo = (String) packContext.get("trade_no");
                            // The query is delegated with only trade_no; a missing trade_no is not
                            // checked here and is passed on as null.
                            gt = new Intent(this, QueryPluginActivity.class);
                            bundle = new Bundle();
                            bundle.putString("trade_no", tradeNo);
                            bundle.putInt("activity", 5);
                            gt.putExtras(bundle);
                            startActivityForResult(gt, reqPay);
                            break;
                        // The four POS initialisation types share one launch that forwards the
                        // merchant and terminal fields from the payload; the result returns under
                        // reqInitPos.
                        case 0x1129:
                        case 0x1130:
                        case 0x1131:
                        case 0x1132:
                            reqTypeText = "" +reqType ;
                            gt = new Intent(context, InitPosTradeActivity.class);
                            gt.putExtra("reqType", reqType);
                            gt.putExtra("merchantName", (String)packContext.get("merchantName"));
                            gt.putExtra("merchantNo", (String)packContext.get("merchantNo"));
                            gt.putExtra("terminalNo", (String)packContext.get("terminalNo"));
                            gt.putExtra("tpdu", (String)packContext.get("tpdu"));
                            gt.putExtra("randomNum", (String)packContext.get("randomNum"));
                            startActivityForResult(gt, reqInitPos);
                            break;
                        default:
                            returnError("1006", "不支持的操作类型");
                            break;
                    }
                }else if(reqMode == modeLoginEncrypted){ //商户登录加密
                    String packName = intent.getStringExtra("package_name");
                    String packMsg = intent.getStringExtra("data");
                    String packInfo = SignatureHasher.getSignedHash(context, packName);

                    // Without a logged-in shop, the caller gets 1001 and LoginActivity is started
                    // with isThirdEntry; returnTradeData has already called finish, but the login
                    // screen still opens.
                    if(AppData.getInstance().userInfo == null || AppData.getInstance().userInfo.getShop_no() == null ||
                            AppData.getInstance().userInfo.getShop_no().length() == 0){
                        returnError("1001", "请先登录收银台");
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        intentLogin.putExtra("isThirdEntry",true);
                        startActivity(intentLogin);
                        return;
                    }
                    // Unlike mode 1, the package hash is checked only after the login check.
                    if(packInfo == null || packInfo.length() == 0 ){
                        returnError("1002","packname不存在");
                        return;
                    }

                    Map packContext = null;
                    String packMsgDec = null;
                    try {
                        packMsgDec = Crypto.aesDecrypt(packMsg, packInfo);
                        Type tdsi = new PlugInExtraMapToken(this).getType();
                        packContext = AppData.gson.fromJson(packMsgDec, tdsi);
                    }catch (JsonSyntaxException exc){
                        exc.printStackTrace();
                    }catch (Exception exc){
                        exc.printStackTrace();
                        returnError("1002","加密出错");
                        return;
                    }
                    if(packContext == null){
                        returnError("1001","传入数据data格式错误");
                        return;
                    }

                    // In this mode appId comes from the decrypted payload, not from an intent
                    // extra.
                    appId = (String)packContext.get("appId");
                    amount = (String)packContext.get("amount");
                    tradeNo = (String)packContext.get("trade_no");
                    // reqTypeText is not set in this branch, so results from this mode carry no
                    // reqType extra.
                    reqType = intent.getIntExtra("reqType", 4387);
                    showDetail = (String)packContext.get("showDetail");

                    Intent gt;
                    Bundle bundle;

                    switch(reqType){
                        case 0x1123: //普通消费
                            if(appId == null || appId.length() == 0){
                                returnError("1002","appid不能为空");
                                return;
                            }else if(amount == null || amount.length() == 0 ){
                                returnError("1002","金额不能为空");
                                return;
                            }else{
                                try{
                                    // The amount must already be an integer string; there is no
                                    // rounding here, so "12.5" is rejected with 1002.
                                    Long.parseLong(amount);
                                }catch(NumberFormatException exc){
                                    returnError("1002","金额格式错误");
                                    exc.printStackTrace();
                                    return;
                                }
                            }
                            // The order uses amount as both trade and original amount, with no
                            // discount and fixed order name, remark and card_bag "0".
                            PayOrderModel poModel = new PayOrderModel();
                            orderNo = PayUtils.createOrderId();
                            poModel.setOrd_no(orderNo);
                            poModel.setTrade_amount(amount);
                            poModel.setOriginal_amount(amount);
                            poModel.setNo_discount_amount("0");
                            poModel.setOrd_name("PC蓝牙订单");
                            List<PayAppInfoModel> app_paras = new ArrayList<PayAppInfoModel>();
                            PayAppInfoModel model = new PayAppInfoModel();
                            model.setAmount(""+amount);
                            model.setApp_id(appId);
                            model.setRemark("第三方APK订单");
                            model.setCard_bag("0");
                            model.setTrade_no(tradeNo);
                            model.setDiscount("0");
                            model.setType("1");
                            app_paras.add(model);
                            poModel.setApp_para(app_paras);
                            gt = new Intent(this, ConsumeActivity.class);
                            gt.putExtra("model", AppData.gson.toJson(poModel));
                            // activity 6 marks mode 2 orders; showDetail is forwarded even when
                            // null.
                            gt.putExtra("activity", 6);
                            gt.putExtra("showDetail", showDetail);
                            startActivityForResult(gt, reqPay);
                            break;
                        case 0x1126:
                            // These locals shadow the printType and printData fields, so a mode 2
                            // print leaves the fields unchanged.
                            String printType = (String)packContext.get("printType");
                            String printData = (String)packContext.get("printdata");
                            if(printData == null || printData.length() == 0){
                                returnError("1002","打印内容不能为空");
                                return;
                            }
                            List printList = null;
                            CashPrintModel cashPrintModel = null;
                            ArrayList<CashPrintDet> content = null;
                            CashPrintDet cashPrintDet = null;
                            if("tlinx".equals(printType)) { //原生打印格式
                                Type tdsi = new PlugInPrintFormatListTypeToken(this).getType();
                                try {
                                    printList = AppData.gson.fromJson((String) packContext.get("printdata"), tdsi);
                                } catch (JsonSyntaxException exc) {
                                    exc.printStackTrace();
                                }
                                // The list is logged before the null check; Gson writes a null
                                // list as "null".
                                Logger.logInfo("printContent",AppData.gson.toJson(printList));
                                if (printList == null || printList.size() == 0) {
                                    returnError("1001", "传入数据print格式错误");
                                    return;
                                }

                                if (printModels == null)
                                    printModels = new ArrayList<CashPrintModel>();
                                else
                                    printModels.clear();
                                try {
                                    cashPrintModel = PrintConstant.transferPrintFormat(printList);
                                    printModels.add(cashPrintModel);
                                    printReceipts(printModels, 1);
                                } catch (Exception exc) {
                                    returnError("1001", "传入数据print格式错误");
                                    exc.printStackTrace();
                                    return;
                                }
                            }else if("text".equals(printType)){
                                if(printModels == null)
                                    printModels = new ArrayList<CashPrintModel>();
                                else
                                    printModels.clear();
                                cashPrintModel = new CashPrintModel();
                                content = new ArrayList<CashPrintDet>();
                                cashPrintDet = PrintConstant.addItem(printData, 0);
                                content.add(cashPrintDet);
                                cashPrintModel.setContent(content);
                                printModels.add(cashPrintModel);
                                printReceipts(printModels, 1);
                            }else{
                                returnError("1006", "打印请求类型错误");
                                return;
                            }
                            break;
                        case 0x1128:
                            tradeNo = (String) packContext.get("trade_no");
                            gt = new Intent(this, QueryPluginActivity.class);
                            bundle = new Bundle();
                            bundle.putString("trade_no", tradeNo);
                            bundle.putInt("activity", 6);
                            gt.putExtras(bundle);
                            startActivityForResult(gt, reqPay);
                            break;
                        // Refunds in this mode check only appId; the refund fields are read but
                        // not validated before the whole map goes to CancleTradeActivity.
                        case 0x1125: //退款交易
                            if(appId == null || appId.length() == 0){
                                returnError("1002","appid不能为空");
                                return;
                            }
                            tradeNo = (String) packContext.get("trade_no");
                            refundOrdNo = (String) packContext.get("refund_ord_no");
                            refundOrdName = (String) packContext.get("refund_ord_name");
                            gt = new Intent(this, CancleTradeActivity.class);
                            bundle = new Bundle();
                            bundle.putString("model", AppData.gson.toJson(packContext));
                            // activity is put directly on the intent, and putExtras then merges in
                            // the bundle that holds model.
                            gt.putExtra("activity", 6);
                            gt.putExtras(bundle);
                            startActivityForResult(gt, reqPay);
                            break;
                        default:
                            returnError("1006", "不支持的操作类型");
                            break;
                    }
                }else{
                    // A reqMode other than 0, 1 or 2 is rejected with 1006.
                    returnError("1006", "不支持的操作类型");
                    return;
                }
            }
        }
    }

    /**
     * Posts a signed pay list request: an empty parameter map is signed with openId and openKey,
     * and the sign, open_id and timestamp go in the form body, with open_id also in the query
     * string. payLoader receives the response; an exception thrown before submission is passed to
     * ErrorHelper with msgHandler.
     */
    private void requestPayList(){
        // Marked as loading before the request is built; each case of handleLoadResult sets it
        // back to 0.
        payState = 1;
        try {
            List<NameValuePair> sgList = ParamListFactory.create();
            Map mParamMap = new HashMap();
            ApiRequest param = new ApiRequest(context, openId,openKey, mParamMap, null);
            String sign = param.buildSign();
            sgList.add(new BasicNameValuePair("sign", sign));
            sgList.add(new BasicNameValuePair("open_id",openId));
            sgList.add(new BasicNameValuePair("timestamp", "" + AppData.getInstance().getCurrentTime()));
            if(!AppData.isRelease){
                for( NameValuePair n:sgList){
                    Logger.logInfo( n.getName(),n.getValue());
                }
            }
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(sgList);
            TaskManager.getInstance().submit(context,AppData.serverUrl+ "/paylist?open_id="+openId, 0,payLoader,factory);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHelper.showNetworkError(context, e, msgHandler);
        }
    }


    /**
     * Returns an error with a string code, for example "1002", and no data.
     */
    private void returnError(String ret,String msg){
        returnTradeData(ret,msg,null);
    }

    /**
     * Converts an int code to its decimal string, so 1000 becomes "1000", then returns it with no
     * data.
     */
    private void sendError(int errorCode, String errorMsg) {
        returnTradeData("" + errorCode, errorMsg , null);
    }

    /**
     * Builds an intent whose data URI is the scheme followed by "://t-linx_pay_result", carrying
     * msg, ret, extra1 and extra2; the serial number and trade id parameters are not put on it.
     */
    final Intent buildResultIntent(String scheme, String payCode,
     String payMsg, String payTSerialNumber, String payTTradeId, String extra1, String extra2) {
        Intent result = new Intent();
        result.setData(Uri.parse(scheme+"://t-linx_pay_result"));
        result.putExtra("msg", payMsg);
        result.putExtra("ret", payCode);
        result.putExtra("extra1", extra1);
        result.putExtra("extra2", extra2);
        return result;
    }

    /**
     * Builds the same result URI and puts paycode and msg, then umobile from payTSerialNumber,
     * tradeno from payTTradeId and torderid from payTSerialNumber_o.
     */
    private Intent buildPayResultIntent(String scheme, String payCode,
    String payMsg, String payTSerialNumber, String payTTradeId, String payTSerialNumber_o, String extra1, String extra2) {
        Intent result = new Intent();
        result.setData(Uri.parse(scheme+"://t-linx_pay_result"));
        result.putExtra("paycode", payCode);
        result.putExtra("msg", payMsg);

        result.putExtra("umobile", payTSerialNumber);
        result.putExtra("tradeno", payTTradeId);
        result.putExtra("torderid", payTSerialNumber_o);

        result.putExtra("extra1", extra1);
        result.putExtra("extra2", extra2);
        return result;
    }

    /**
     * Every result is sent with RESULT_OK, including errors, so the caller must read the ret extra
     * to tell success ("00") from failure; data is omitted when null.
     */
    final void returnTradeData(String ret, String msg ,String data){
        LogUtil2.log(context,"returnTradeData:"+ret+"  msg:"+msg);
        ImageFileUtil.writeLog("","returnTradeData:"+ret+"  msg:"+msg);
        Intent intent = new Intent();
        intent.putExtra("ret",ret);
        if(msg !=null)
            intent.putExtra("msg",msg);
        if(data !=null)
            intent.putExtra("data",data);
        if(reqTypeText !=null)
            intent.putExtra("reqType", Integer.parseInt(reqTypeText));

        setResult(RESULT_OK,intent);
        // finish only schedules the close, so the log line below still runs.
        finish();
        Logger.logInfo("returnTradeData",""+ret+"  "+msg+"   "+data);
        return;
    }

    /**
     * Shared by the loading dialog, PrintBridge and the printer manager to report back to this
     * activity.
     */
    Handler dialogHandler = new PlugInHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("plugInActivity",""+requestCode+"  "+resultCode+"  "+data);
        // A result counts as success only with RESULT_OK and non-empty extras; anything else,
        // including a back-out from the child, goes to the cancel branch below.
        if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null  ){
            switch(requestCode){
                case reqPay:
                    // Payment results: mode 1 returns the child's model JSON unchanged, mode 2
                    // returns a map of selected order fields, and other modes return the order
                    // with status "1".
                    if (reqType == 0x1123) {
                        try {
                            PayOrderModel poModel = AppData.gson.fromJson(data.getStringExtra("model"), PayOrderModel.class);
                            String retData;
                            // modeEncrypted equals 1, so this matches the mode 1 branch of
                            // handleRequest.
                            if (reqMode == modeEncrypted)
                                retData = data.getStringExtra("model");
                            else if(reqMode == modeLoginEncrypted){
                                Map extras = new HashMap<String, String>();
                                extras.put("pmt_name", poModel.getPmt_name());
                                extras.put("pmt_tag", poModel.getPmt_tag());
                                extras.put("ord_no",poModel.getOrd_no());
                                extras.put("original_amount",poModel.getOriginal_amount());
                                extras.put("discount_amount", poModel.getDiscount_amount());
                                extras.put("ignore_amount", poModel.getIgnore_amount());
                                extras.put("trade_account", poModel.getTrade_account());
                                extras.put("trade_amount",poModel.getTrade_amount());
                                extras.put("trade_pay_time",poModel.getTrade_pay_time());
                                extras.put("trade_result", poModel.getTrade_result());
                                retData = AppData.gson.toJson(extras);
                            }else{
                                ThirdReturnModel rtModel = new ThirdReturnModel();
                                rtModel.setStatus("1");
                                rtModel.setOrd_no(poModel.getOrd_no());
                                rtModel.setTrade_no(tradeNo);
                                poModel.setStatus("1");
                                retData = AppData.gson.toJson(poModel);

                            }
                            returnTradeData("00", "交易成功", retData);
                        } catch (Exception exc) {
                            Toast.makeText(context, "传入回调地址有误", Toast.LENGTH_SHORT).show();
                            finish();
                            exc.printStackTrace();
                        }
                    } else if (reqType == 0x1125) {
                        try {
                            String resultCode_s = data.getStringExtra("resultCode");
                            String resultMsg = data.getStringExtra("resultMsg");
                            String resultData = data.getStringExtra("resultData");
                            Map extras = null;
                            if(resultData != null && resultData.length() > 0){
                                Type tdsi = new PlugInFieldMapToken(this).getType();
                                try {
                                    extras = AppData.gson.fromJson(resultData, tdsi);
                                } catch (JsonSyntaxException exc) {
                                    exc.printStackTrace();
                                }
                            }
                            if(reqMode == modeEncrypted || reqMode == modeLoginEncrypted) {
                                returnTradeData(resultCode_s, resultMsg, resultData);
                            }
                            else {
                                ThirdReturnModel rtModel = new ThirdReturnModel();
                                if("00".equals(resultCode_s)){
                                    rtModel.setStatus("1");
                                }else{
                                    rtModel.setStatus("2");
                                }
                                if(extras != null)
                                rtModel.setOrd_no((String)extras.get("ord_no"));
                                rtModel.setTrade_no(tradeNo);
                                returnTradeData(resultCode_s, resultMsg, AppData.gson.toJson(rtModel));
                            }
                        }catch (Exception exc){
                            Toast.makeText(context, "传入回调地址有误", Toast.LENGTH_SHORT).show();
                            finish();
                            exc.printStackTrace();
                        }
                    }else if(reqType == 0x1128){
                        try {
                            String resultCode_s = data.getStringExtra("resultCode");
                            String resultMsg = data.getStringExtra("resultMsg");
                            String resultData = data.getStringExtra("resultData");
                            Map extras = null;
                            if(resultData != null && resultData.length() > 0){
                                Type tdsi = new PlugInResultMapToken(this).getType();
                                try {
                                    extras = AppData.gson.fromJson(resultData, tdsi);
                                } catch (JsonSyntaxException exc) {
                                    exc.printStackTrace();
                                }
                            }
                            if(reqMode == modeEncrypted) {
                                returnTradeData(resultCode_s, resultMsg, resultData);
                            }
                            else {
                                ThirdReturnModel rtModel = new ThirdReturnModel();
                                if("00".equals(resultCode_s)){
                                    rtModel.setStatus("1");
                                }else{
                                    rtModel.setStatus("2");
                                }
                                if(extras != null)
                                    rtModel.setOrd_no((String)extras.get("ord_no"));
                                rtModel.setTrade_no(tradeNo);
                                returnTradeData(resultCode_s, resultMsg, AppData.gson.toJson(rtModel));
                            }
                        }catch (Exception exc){
                            Toast.makeText(context, getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                            finish();
                            exc.printStackTrace();
                        }
                    }
                    break;
                // Success here starts the pay-result intent with startActivity and finishes,
                // instead of calling setResult.
                case reqCancel:
                    try {
                        String b_phone = data.getStringExtra("orderid");
                        startActivity(buildPayResultIntent(scheme, "00", "撤销成功", umobile, tradeNo, b_phone, extra1, extra2));
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(context, "传入回调地址有误", Toast.LENGTH_SHORT).show();
                        finish();
                        e.printStackTrace();
                    }
                    break;
                case reqInitPos:
                    // The POS initialisation child's ret, msg and data are returned to the caller
                    // unchanged.
                    returnTradeData(data.getStringExtra("ret"), data.getStringExtra("msg"), data.getStringExtra("data"));
                    break;
            }
        }else{ //交易取消或失败
            // Cancelled or failed children return code "01" with status "4"; the message defaults
            // to the cancel text unless the child sent its own msg.
            String message = "交易取消";
            if(data != null && data.getStringExtra("msg") != null){
                message = data.getStringExtra("msg");
            }
            ThirdReturnModel rtModel = new ThirdReturnModel();
            rtModel.setStatus("4");
            rtModel.setTrade_no(tradeNo);
            // orderNo is null unless a mode 0 or mode 2 payment generated it.
            rtModel.setOrd_no(orderNo);
            returnTradeData("01", message, AppData.gson.toJson(rtModel));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the receipts to the shared PrinterDeviceManager with dialogHandler for progress and a
     * PrintResultListener that receives the same list.
     */
    void printReceipts(List<CashPrintModel> printDatas, int printNum){
        PrinterDeviceManager.getInstance().callPrintForData(this, printDatas, printNum, dialogHandler,
                new PrintResultListener(this, printDatas));
    }



    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction while it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The printer manager's cache is cleared on every destroy, whether or not this activity
        // printed.
        PrinterDeviceManager.getInstance().clearCache();
        super.onDestroy();
    }

    /**
     * Returning true consumes every key, including back, so the user cannot leave this screen with
     * keys; it closes only through finish calls in the result paths.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}

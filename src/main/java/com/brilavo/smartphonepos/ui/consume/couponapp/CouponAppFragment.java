/*
 * Runs the coupon step of a payment order. The left panel lists in-app coupon apps; the right
 * panel is a form built from the selected app's server-supplied field settings. Tapping an app
 * builds its query form, and a query with usable coupons rebuilds the form in check mode.
 * Submitting in check mode applies a coupon and adds its discount to the order amounts. Tapping an
 * app that already has a coupon on the order asks for confirmation, then sends a refund that gives
 * the discount back and closes the activity. When an app lacks its key, token or settings,
 * requestAppEntry and then requestAppToken fetch them and resume the pending submit. All replies
 * are handled in processMessage, which shares currentMode, savedMode, retryCount and payOrder
 * across its branches.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.CouponMenuAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.CouponTypeDialog;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.model.CouponAppResultData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.SettingModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.ui.scan.ScanCallbacks;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment holding the two-panel coupon flow. It is its own click listener for the submit button
 * and the finish button, and onClick tells them apart by view id.
 */
public class CouponAppFragment extends BaseFragment implements View.OnClickListener {
    // 视图模式常量
    private final int MODE_QUERY = 0x01;   // 查询模式
    /**
     * Check mode is set only after a query returns at least one usable coupon, or at once in quick
     * pay. Its submit posts the trade fields plus a rows_id naming the chosen coupon or coupons.
     */
    private final int MODE_CHECK = 0x02;   // 核销模式
    /**
     * This mode is held only while a refund is in progress. Entering it copies the previous mode
     * into savedMode, and every error, abort and reply path that can follow copies savedMode back,
     * so the form goes on in the mode it had before.
     */
    private final int MODE_PAY = 0x03;     // 撤销模式

    private final int TEXT_SIZE_SMALL = 22;
    private final int TEXT_SIZE_MEDIUM = 24;
    private final int TEXT_SIZE_LARGE = 40;

    // 界面视图常量
    private final int VIEW_LIST = 1;
    /**
     * viewState holds VIEW_LIST or VIEW_FORM, set through switchView. The back key and several
     * failure paths in processMessage test it to slide the form away.
     */
    private final int VIEW_FORM = 2;
    private final int VIEW_PAY = 3;

    // 请求码和消息常量
    private final int REQUEST_SCAN = 0x3E9;        // 扫码请求
    /**
     * Result code for a select field. In processMessage, arg1 is the picked index into
     * selectOptions2 and obj is the text shown in the field.
     */
    private final int MSG_FIELD_SCANNED = 0x3EA;   // 选项选择完成
    /**
     * Result code passed to CouponTypeDialog. In processMessage, arg1 is the chosen coupon's index
     * in couponResults, or 9999 when several were chosen and obj holds their indexes separated by
     * commas.
     */
    private final int MSG_COUPON_SELECTED = 0x3EB; // 优惠券选择完成

    private final int ACTION_NORMAL = 1;
    /**
     * sendRequest stores ACTION_CONFIRM in requestFlag while a coupon request is out. Every reply,
     * error and abort branch for the coupon and credential requests sets it back to 0.
     */
    private final int ACTION_CONFIRM = 1;
    private final int ACTION_SUBMIT = 2;

    // 列表相关
    List<AppGeneralData.AppItemData> appItems;      // 应用列表
    /**
     * Built in initData over appItems and appliedApps. notifyDataSetChanged is called after each
     * change to appliedApps, so the list shows which apps already have a coupon on the order.
     */
    private CouponMenuAdapter appAdapter;           // 应用列表适配器

    // 表单相关
    private int currentMode;                        // 当前模式
    /**
     * Set from the app detail in requestAppToken and used by the token-reply branch to decrypt the
     * token. The list tap handler also loads it from the tapped item.
     */
    private String aesKey;                          // AES密钥
    /**
     * Written by requestAppEntry before the request goes out. The detail and token reply branches
     * compare it with list items to choose which item gets the new key, settings and token.
     */
    private String currentAppId;                    // 当前应用ID
    /**
     * Position in appItems of the app whose form is shown. submitCoupon, the coupon reply branch
     * and the submit button read that item's id, key, token and name.
     */
    int currentAppIndex;                            // 当前应用索引
    /**
     * Every input control in the current form. Each is tagged with its field name (or rows_id for
     * the coupon picker), and submit, scan results and picker results find a control by comparing
     * tags.
     */
    List<View> inputViews;                          // 表单输入视图

    // 视图组件
    int viewState;                                  // 当前显示的面板
    /**
     * leftPanel holds the app list and rightPanel the form. switchView slides one out and the
     * other in.
     */
    View leftPanel;                                 // 左侧面板
    View rightPanel;                                // 右侧面板
    private LinearLayout contentContainer;          // 内容容器
    private ListView appListView;                   // 应用列表视图
    /**
     * Progress dialog created in onViewCreated and shared by all requests. showWaitDialog and
     * dismissWaitDialog do nothing while it is still null.
     */
    private LoadingDialog2 waitDialog;              // 等待对话框
    /**
     * Submit button for the form. A field of type button gives it a new label instead of adding a
     * row.
     */
    private Button submitButton;                    // 提交按钮
    private Button finishButton;                    // 完成按钮

    // 扫码相关
    private ScanCallbacks scanHelper;               // 扫码帮助类
    /**
     * Tag of the field waiting for a scan result or a picker result. Both result paths fill only
     * the control whose tag equals this value.
     */
    String pendingFieldName; // 待填写字段名

    // 数据存储相关
    private AppDataStore appDataStore;              // 应用数据存储
    /**
     * Settings of the app whose form is showing. They are kept so that a query reply can rebuild
     * the same app's form in check mode, and so submitCoupon can read its field lists and URLs.
     */
    private SettingModel settingModel;              // 设置模型
    /**
     * Maps a select field's name to the value picked for it. MSG_FIELD_SCANNED fills it and
     * showSettingFields clears it, so after any rebuild a required select must be picked again
     * before submitCoupon accepts the form.
     */
    private Map<String, String> selectedValues;     // 选择的值映射
    private AppDetailInfo appDetail;                // 应用详情
    /**
     * Back URL taken from a quick-pay query result. returnResult passes it to the caller as
     * notify_url when it is not empty.
     */
    private String notifyUrl;                       // 通知URL

    // 优惠券应用相关
    private List<PayAppInfoModel> appliedApps;      // 已申请的优惠应用列表
    /**
     * Order parsed from the paymodel argument. Its amount strings are whole numbers in minor
     * units, which showAmounts divides by 100 for display. Successful checks and refunds rewrite
     * them in place.
     */
    private PayOrderModel payOrder;                 // 支付订单
    private double money;                           // 金额
    /**
     * Set when a query returns exactly one coupon with a usable isQuickPay value. In that state
     * password rows are skipped, rows_id is taken from isQuickPay, and the screen closes after a
     * successful check. A manual submit clears it.
     */
    private boolean quickPayMode;                   // 快速支付模式
    /**
     * Set by a successful check of types 2 to 5 and by a completed refund, and cleared by an
     * unsupported check type. returnResult reports the order back only while it is true.
     */
    private boolean couponApplied;                  // 是否已使用或撤销优惠

    // 撤销操作相关
    private int savedMode;                          // 保存的模式
    /**
     * Position in appItems of the app whose coupon is being refunded, or -1 when no list item has
     * the applied record's app id. submitRefund refuses to run at -1.
     */
    private int selectedAppIndex;                   // 选择的应用索引

    // 界面布局相关
    private View passwordRow;                       // 密码行视图
    private TextView consumeAmountLabel;            // 消费金额标签
    private TextView discountAmountLabel;           // 优惠金额标签
    private TextView realAmountLabel;               // 实收金额标签
    private TextView consumeAmountValue;            // 消费金额值
    private TextView discountAmountValue;           // 优惠金额值
    private TextView realAmountValue;               // 实收金额值

    // 优惠券选择相关
    List<CouponAppResultData> couponResults;         // 优惠券结果列表
    /**
     * Index into couponResults of the chosen coupon. The value 9999 marks a multi-pick, whose
     * indexes are kept in selectedRowIds instead.
     */
    private int selectedCouponIndex;                 // 选择的优惠券索引
    /**
     * Indexes into couponResults, kept as strings, for a multi-pick. submitCoupon turns each into
     * that coupon's rows_id.
     */
    private String[] selectedRowIds;                 // 选择的优惠券下标数组
    /**
     * Index into appliedApps of the record chosen for refund. submitRefund reads its trade
     * numbers, and a successful refund removes that entry.
     */
    private int selectedPayInfoIndex;                // 选择的支付信息索引

    /**
     * 面板切换动画监听器
     */
    private  Animation.AnimationListener animationListener = new HideAnimationListener(this);

    // 下拉选项列表
    List<ClsTypeModel>selectOptions2;


    // 网络请求回调
    private NetStatusReporter tradeRequest;
    /**
     * Retry base for coupon requests. The error branch resubmits while retryCount is below twice
     * this value. retryCount is set back to 0 only when a quick-pay check starts, so the two
     * retries are shared by all requests until then.
     */
    private final int ACTION_RETRY = 1;
    private int retryCount;
    /**
     * queryCallback carries every coupon query, check and refund request, entryCallback the entry
     * request, and tokenCallback the token request. All three are built in onViewCreated.
     */
    private NetDownloadNotifier queryCallback;
    private NetAuthNotifier entryCallback;
    private NetSocketNotifier tokenCallback;
    /**
     * Tag given to every callback. onDestroy removes requests by this key, and one log line in the
     * query reply also uses it.
     */
    private  String  logTag = "CancleTradeFragment";

    private int requestFlag = 0;

    private String orderNo;

    TaskKey taskHelper = null;

    /**
     * Slides between the list and the form over 300 ms with accelerate-decelerate easing, then
     * records the new viewState. For VIEW_LIST the form moves one parent width to the right while
     * the list comes in from the left, the title is reset and the amounts are redrawn. For
     * VIEW_FORM the list moves left, the form comes in from the right, and the soft keyboard is
     * hidden. Any other value only updates viewState.
     */
    void switchView(int viewState) {
        switch (viewState) {
            case VIEW_LIST:
                // The list is made visible before its animation starts, so it can be seen sliding
                // in from off screen.
                leftPanel.setVisibility(View.VISIBLE);
                TranslateAnimation a1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                a1.setDuration(300);
                a1.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
                rightPanel.startAnimation(a1);
                TranslateAnimation a2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                a2.setDuration(300);
                a2.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
                a2.setAnimationListener(animationListener);
                leftPanel.startAnimation(a2);
                titleInterface.setTitle(getString(R.string.syt));
                // payOrder is null when the fragment had no usable paymodel argument, so the
                // amounts are redrawn only when an order exists.
                if (payOrder!=null)
                    showAmounts();
                break;
            case VIEW_FORM:
                rightPanel.setVisibility(View.VISIBLE);
                TranslateAnimation a3 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                a3.setDuration(300);
                a3.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
                leftPanel.startAnimation(a3);
                TranslateAnimation a4 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                a4.setDuration(300);
                a4.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
                a4.setAnimationListener(animationListener);
                rightPanel.startAnimation(a4);
                // The keyboard is hidden on entering the form, so it does not cover the new rows
                // while they slide in.
                ScreenUtil.hideSoftInput(getActivity());
                break;
        }
        // Stored after the animations start, and also for values that match no case.
        this.viewState = viewState;
    }

    /**
     * Shows a coupon remark in a field. A remark that starts with '[' and contains ']' is treated
     * as a list, and only its first element is kept. Example: ["A","B"] loses its brackets to
     * become "A","B", splits on commas to "A", and loses its quotes to A. Because the split is on
     * commas, a first element that contains a comma is cut at that comma. Any other remark is
     * shown as is.
     */
    private void setFieldText(EditText view, String str) {
        if (str.indexOf("[") == 0 && str.indexOf("]") != -1) {
            str = str.replace("[", "");
            str = str.replace("]", "");
            String[] strSet = str.split(",");
            str = strSet[0];
            str = str.replace("\"", "");
        }
        view.setText(str);
    }

    /**
     * Second step of fetching an app's credentials. It encrypts the merchant number, shop number,
     * a millisecond timestamp and the language with the app's own AES key, and sends them as the
     * data parameter of the app's token URL. The token reply is decrypted with the aesKey stored
     * here, so aesKey must stay the same until that reply has been handled.
     */
    private void requestAppToken(AppDetailInfo detailInfo) {
        String url = detailInfo.getToken_url();
        // Makes sure the query string can be appended directly. A URL that already ends in ? is
        // left as it is.
        if (!url.endsWith("?")) url += "?";
        List<NameValuePair>paramList = ParamListFactory.create();
        // Kept in the field because processMessage needs the same key to decrypt the token reply.
        aesKey = detailInfo.getAes_key();
        try {
            Map<String, String> params = new HashMap<String,String>();
            params.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
            params.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("language", ToastUtil.getLanguage(getActivity()));
            String data2 = ParamEncoder.encode(params);
            String data = Crypto.aesEncrypt(data2, aesKey);
            HttpRequestTaskFactory task = new HttpRequestTaskFactory(paramList);
            // Everything travels in the URL: trade_type, the app's detail token, and the encrypted
            // data. This method adds nothing to the task's parameter list.
            TaskManager.getInstance().submit(getActivity(), url + "trade_type=app_token&token="
                    + detailInfo.getToken() + "&data=" + data, 0, tokenCallback,
                    task);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before the request is submitted ends the flow here. The dialog closes, a
            // refund in progress falls back to savedMode, and a generic error dialog is shown.
            dismissWaitDialog();
            if (currentMode == MODE_PAY) currentMode = savedMode;
            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), messageHandler);
        }
    }

    /**
     * First step of fetching an app's credentials. The app id is encrypted with the merchant AES
     * key and sent as data. The signature is the MD5 of the encoded token pair followed by the
     * encoded data pair, RSA-encrypted with the merchant public key and hex-encoded. Both are
     * posted to the shop entry endpoint, with the session token also in the query string. The
     * reply is expected to be the app detail that processMessage parses before calling
     * requestAppToken.
     */
    void requestAppEntry(AppGeneralData.AppItemData appItem) {
        List<NameValuePair>list = ParamListFactory.create();
        // Recorded before the request goes out, so the reply branches know which list item to
        // update.
        currentAppId = appItem.getApp_id();
        try {
            String data2 = null;
            Map<String, String> params = new HashMap<String,String>();
            {
                // data2 is the encoded token parameter. It is never sent itself; it only forms the
                // first half of the signed text.
                params = new HashMap<String,String>();
                params.put("token", PrefsStore.getString(getActivity(), "token", ""));
                data2 = ParamEncoder.encode(params);
            }
            {
                params = new HashMap<String,String>();
                params.put("app_id", appItem.getApp_id());
                String data3 = ParamEncoder.encode(params);
                // The merchant AES key from preferences encrypts the app id. The app's own key is
                // not known yet at this step.
                String data = Crypto.aesEncrypt(data3, PrefsStore.getString(getActivity(), "aes_key", ""));
                list.add(new BasicNameValuePair("data", data));
                {
                    // data3 is encoded again as the data=ciphertext pair, so the signature covers
                    // the parameter exactly as posted rather than the bare app id.
                    params = new HashMap<String,String>();
                    params.put("data", data);
                    data3 = ParamEncoder.encode(params);
                }
                // 签名：md5 后用商户公钥加密再编码
                String sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(data2 + data3).getBytes(),
                        PrefsStore.getString(getActivity(), "merchant_public_key", "")));
                list.add(new BasicNameValuePair("sign", sign));
                HttpRequestTaskFactory task = new HttpRequestTaskFactory(list);
                // The request goes through entryCallback, which was built with logTag and
                // messageHandler.
                TaskManager.getInstance().submit(getActivity(),
                        AppData.serverUrl + "/shopapp/entry?token="
                                + PrefsStore.getString(getActivity(), "token", ""),
                        0, entryCallback, task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors raised before submitting, such as encryption failures, are shown through
            // ErrorHelper with messageHandler.
            ErrorHelper.showNetworkError(getActivity(), e, messageHandler);
        }
    }

    /**
     * Rebuilds the form from an app's settings for the current mode, so currentMode must be set
     * before the call. In MODE_CHECK it first adds a coupon picker row and then uses the trade
     * fields. In MODE_QUERY it uses the query fields. In any other mode it only clears the panel.
     * Each field becomes one row according to its type, and every control is tagged with its field
     * name and added to inputViews for submitCoupon to read.
     */
    private void showSettingFields(SettingModel setting) {
        this.settingModel = setting;
        // Clearing the views, inputViews and selectedValues together keeps the lookups by tag from
        // finding controls of an earlier form.
        contentContainer.removeAllViews();
        inputViews.clear();
        selectedValues.clear();
        List<SettingModel.QueryBean.FieldsBean> settingList =null;
        switch (currentMode) {
            case MODE_CHECK:
                settingList =settingModel.getTrade().getFields();
                View contentView2 = View.inflate(getActivity(), R.layout.item_coupon_app_content,
                        null);
                LinearLayout selectModeGroup2 = (LinearLayout) contentView2.findViewById(R.id.selectMode);
                selectModeGroup2.setVisibility(View.VISIBLE);
                EditText selectEditView2 = (EditText) selectModeGroup2.findViewById(R.id.selectEditView);
                TextView selectTitleView2 = (TextView) selectModeGroup2.findViewById(R.id.selectTitleView);
                selectTitleView2.setText(getString(R.string.is_choose_coupon));
                selectEditView2.setTag("rows_id");
                // Preselects the first coupon whose status is 1, falling back to index 0. Example:
                // statuses 0, 1, 1 select index 1; statuses 0, 0 select index 0.
                if (couponResults!=null&&couponResults.size()>0) {
                    selectedCouponIndex=0;
                    for (int i=0;i<couponResults.size();i++) {
                        if ("1".equals(couponResults.get(i).getStatus())) {
                            selectedCouponIndex=i;
                            break;
                        }
                    }
                    setFieldText(selectEditView2, couponResults.get(selectedCouponIndex).getRemark());
                }
                // The picker row is tagged rows_id so that coupon-selection messages can find it.
                // The value actually submitted comes from selectedCouponIndex or selectedRowIds,
                // not from this text.
                inputViews.add(selectEditView2);

                // Builds the picker options from couponResults, using the remark as the name and
                // the status parsed as an integer. A status that is not a number is logged and the
                // option's value is left unset. Null entries are skipped.
                List<ClsTypeModel> queryPickList2 = new ArrayList<>();
                for (int i=0;i<couponResults.size();i++) {
                    if (couponResults.get(i)!=null) {
                        ClsTypeModel item = new ClsTypeModel();
                        item.setName(couponResults.get(i).getRemark());
                        try {
                            item.setValue(Integer.parseInt(couponResults.get(i).getStatus()));
                        } catch (NumberFormatException e) {
                            Logger.logException("error", e);
                        }
                        queryPickList2.add(item);
                    }
                }


                // With more than one option the choice dialog opens at once, titled with the
                // current app's name. A single coupon is used without asking.
                if (queryPickList2.size()>1) {
                    CouponTypeDialog couponTypeDialog =new CouponTypeDialog(getActivity(),R.style.dialogstyle2,couponResults,
                            queryPickList2,MSG_COUPON_SELECTED,messageHandler);
                    couponTypeDialog.show();
                    couponTypeDialog.setTitleText(appItems.get(currentAppIndex).getApp_name());
                }

                // Tapping the picker row later opens the choice list again over the same options.
                selectEditView2.setOnClickListener(new ShowDialogClickListener(this, queryPickList2));
                contentContainer.addView(contentView2,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                break;

            case MODE_QUERY:
                settingList =settingModel.getQuery().getFields();
                break;
            default:
                break;
        }
        // Modes other than check and query end here, as does a settings block whose field list is
        // null.
        if (settingList == null) return;


        // Debug builds log the field list as JSON.
        if (!AppData.isRelease) Logger.logInfo("settingList", AppData.gson.toJson(settingList));

        for (SettingModel.QueryBean.FieldsBean item : settingList) {
            View contentView = View.inflate(getActivity(), R.layout.item_coupon_app_content, null);
            TextView titleView = (TextView) contentView.findViewById(R.id.appNameTextView);
            titleView.setText(item.getText());
            // A text field gets a free-text input, hinted and tagged with the field name, plus an
            // optional scan button.
            if ("text".equals(item.getType())) {
                LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.inutMode);
                layout.setVisibility(View.VISIBLE);
                EditText contentEditView = (EditText) layout.findViewById(R.id.contentEditView);
                Button scanButton = (Button) layout.findViewById(R.id.scanCodeButton);
                contentEditView.setHint(item.getText());
                contentEditView.setTag(item.getName());
                inputViews.add(contentEditView);
                if (AppData.typeface != null) contentEditView.setTypeface(AppData.typeface);

                // The scan button is shown only when the field's scan attribute is exactly the
                // string true.
                if ("true".equals(item.getScan())) {
                    scanButton.setVisibility(View.VISIBLE);
                } else {
                    scanButton.setVisibility(View.GONE);
                }
                //扫码按钮点击事件
                scanButton.setOnClickListener(new ScanClickListener(this, contentEditView));
                contentContainer.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if ("password".equals(item.getType())) {
                // In quick pay, password fields get no row. No password control reaches
                // inputViews, and passwordRow is not set in this pass.
                if(quickPayMode){
                    continue;
                }
                LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.inutMode);
                // Kept so that requestAppEntryResult can hide or show the password row for each
                // coupon. With several password fields, the last one built is the one kept.
                passwordRow=contentView;
                layout.setVisibility(View.VISIBLE);
                EditText contentEditView = (EditText) layout.findViewById(R.id.contentEditView);
                Button scanButton = (Button) layout.findViewById(R.id.scanCodeButton);
                contentEditView.setHint(item.getText());
                contentEditView.setTag(item.getName());
                inputViews.add(contentEditView);
                // The input masks its text. Hashing happens only at submit.
                contentEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                if (AppData.typeface != null) contentEditView.setTypeface(AppData.typeface);

                if ("true".equals(item.getScan())) {
                    scanButton.setVisibility(View.VISIBLE);
                } else {
                    scanButton.setVisibility(View.GONE);
                }

                contentContainer.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if ("button".equals(item.getType())) {
                // A button field adds no row; it only takes over the submit button's label.
                this.submitButton.setText(item.getText());
            } else if ("checkbox".equals(item.getType())) {
                // Checkbox options go into a LinearLayout tagged with the field name. Each
                // CheckBox carries its option value as its tag, and submit joins the tags of the
                // checked boxes.
                LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.checkBoxMode);
                layout.setVisibility(View.VISIBLE);
                LinearLayout radioGroup = (LinearLayout) layout.findViewById(R.id.checkBoxGroup);
                TextView radioTextView = (TextView) layout.findViewById(R.id.checkBoxTitleView);
                radioGroup.setTag(item.getName());
                radioTextView.setText(item.getText());
                inputViews.add(radioGroup);
                for (SettingModel.QueryBean.FieldsListType type : item.getList()) {
                    CheckBox radioButton = new CheckBox(getActivity());
                    radioButton.setTextColor(Color.rgb(51,51,51));
                    radioButton.setTextSize(18);
                    radioButton.setText(type.getText());
                    radioButton.setTag(type.getValue());
                    radioGroup.addView(radioButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                contentContainer.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if ("radio".equals(item.getType())) {
                // Radio options go into a RadioGroup tagged with the field name, so only one can
                // be checked. Submit sends the tag of the checked button.
                LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.radioMode);
                layout.setVisibility(View.VISIBLE);
                RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
                TextView radioTextView = (TextView) layout.findViewById(R.id.radioTitleView);
                radioTextView.setText(item.getText());
                radioGroup.setTag(item.getName());
                inputViews.add(radioGroup);
                for (SettingModel.QueryBean.FieldsListType type : item.getList()) {
                    RadioButton radioButton = new RadioButton(getActivity());
                    radioButton.setTextColor(Color.rgb(51,51,51));
                    radioButton.setTextSize(18);
                    radioButton.setText(type.getText());
                    radioButton.setTag(type.getValue());
                    radioGroup.addView(radioButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                contentContainer.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else if ("select".equals(item.getType())) {
                // A select row shows its first option's text at the start, but selectedValues gets
                // nothing until a pick arrives. A required select therefore fails validation until
                // the user picks, even when the first option is the one wanted.
                LinearLayout selectModeGroup = (LinearLayout) contentView.findViewById(R.id.selectMode);
                selectModeGroup.setVisibility(View.VISIBLE);
                EditText selectEditView = (EditText) selectModeGroup.findViewById(R.id.selectEditView);
                TextView selectTitleView = (TextView) selectModeGroup.findViewById(R.id.selectTitleView);
                selectTitleView.setText(item.getText());
                selectEditView.setText(item.getList().get(0).getText());
                selectEditView.setTag(item.getName());
                inputViews.add(selectEditView);
                // Each option keeps its text as the name and its value as the extra.
                // MSG_FIELD_SCANNED stores the extra of the option at the picked index in
                // selectOptions2.
                List<ClsTypeModel> pickList = new ArrayList<>();
                for (int i = 0; i < item.getList().size(); i++) {
                    ClsTypeModel element = new ClsTypeModel();
                    element.setName(item.getList().get(i).getText());
                    element.setExtra(item.getList().get(i).getValue());
                    pickList.add(element);
                }

                selectEditView.setOnClickListener(new ItemPickClickListener(this, selectEditView, pickList));
                contentContainer.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        // Applies the first coupon's remove_fields to the password row right after the rows are
        // built. The coupon picker later re-applies it for whichever coupon is chosen.
        if(couponResults!=null&&couponResults.size()>0){
            requestAppEntryResult(couponResults.get(0));
        }
    }

    //显示等待框
    void showWaitDialog(String prompt) {
        // A null prompt keeps the dialog's earlier text, which may come from a previous request.
        if (waitDialog != null) {
            waitDialog.show();
            if (prompt != null) waitDialog.setMessage(prompt);
        }
    }

    /**
     * Shared sender for coupon queries, checks and refunds. The parameter map is serialized to
     * JSON, AES-encrypted with the app's key and posted as the data field. The app token goes in
     * the query string built from a bundle. Replies come back through queryCallback. A local
     * failure resets requestFlag, closes the dialog, undoes MODE_PAY and shows an error.
     */
    private void sendRequest(String url,Map<String, String> map,String aesKey,String appToken) {
        requestFlag = ACTION_CONFIRM;
        try {
            List<NameValuePair>paramList = ParamListFactory.create();
            Bundle bundle=new Bundle();
            bundle.putString("app_token",appToken);
            if (!AppData.isRelease) Logger.logInfo("requestParamss", AppData.gson.toJson(map));
            // The payload is JSON here, unlike the form-style encoding used for the entry and
            // token requests.
            String data2 = Crypto.aesEncrypt(AppData.gson.toJson(map), aesKey);
            paramList.add(new BasicNameValuePair("data", data2));
            LogUtil2.log(getActivity(),"CouponApp requestParams->"+url);
            HttpRequestTaskFactory task=new HttpRequestTaskFactory(paramList);
            // The request is tagged through queryCallback, so onDestroy's removal by logTag covers
            // it.
            TaskManager.getInstance().submit(getActivity(), url+"?"+ScreenUtil.buildQuery(bundle),
                    0, queryCallback, task);

        } catch (Exception e) {
            e.printStackTrace();
            requestFlag = 0;
            dismissWaitDialog();
            if (currentMode == MODE_PAY) currentMode = savedMode;
            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), messageHandler);
        }
    }

    //关闭等待框
    private void dismissWaitDialog() {
        // Dismisses only while the dialog is showing, so the many failure paths can call it
        // without checking first.
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
    }

    /**
     * Reads the order and amount from the fragment arguments, shows the amounts, and copies the
     * order's coupon records whose type is not 1 into appliedApps. It then loads every stored app
     * with app_inside set to 1 into appItems and binds the list. A missing or unparsable argument
     * is only printed, leaving payOrder null and appliedApps not created. Must run after
     * onViewCreated has found the list and the amount labels.
     */
    private void initData() {
        try {
            if (getArguments() != null) {
                payOrder =AppData.gson.fromJson(getArguments().getString("paymodel"), PayOrderModel.class);
                money=getArguments().getDouble("money");
                if (payOrder!=null) {
                    orderNo=payOrder.getOrd_no();
                    showAmounts();
                    appliedApps =new ArrayList<>();
                    if (payOrder.getApp_para()!=null) {
                        for (PayAppInfoModel info: payOrder.getApp_para()) {
                            // Type 1 records are left out here. submitCoupon likewise counts only
                            // records of other types as coupons already applied.
                            if(!"1".equals(info.getType())) {
                                appliedApps.add(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        appItems =new ArrayList<>();
        selectedValues = new HashMap<String,String>();
        inputViews = new ArrayList<>();
        if (appDataStore == null) appDataStore = new AppDataStore(getActivity());
        for (AppGeneralData.AppItemData info : appDataStore.getAllApps()) {
            // Only apps marked 1 in app_inside are listed, so every index in appItems refers to
            // this filtered list, not to the full stored list.
            if ("1".equals(info.getApp_inside())) appItems.add(info);
        }
        appAdapter =new CouponMenuAdapter(getActivity(), appItems,appliedApps);
        appListView.setAdapter(appAdapter);
        // The list is the starting panel, with no animation.
        viewState = VIEW_LIST;
    }

    /**
     * Builds the refund request for the record at selectedPayInfoIndex, using the refund fields of
     * the app at selectedAppIndex. Every value comes from payOrder, the stored preferences or the
     * applied record; none comes from form input. With no matching app or no settings it shows a
     * toast instead. It expects the app's key and token to be set already.
     */
    private void submitRefund() {
        if (selectedAppIndex!=-1 && appItems.get(selectedAppIndex).getSetting()!=null){
            Map<String,String> params = new HashMap<>();
            String dataValue;
            params.put("ord_no",payOrder.getOrd_no());
            params.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
            params.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
            if (AppData.getInstance().userInfo!=null&&AppData.getInstance().userInfo.getShop_full_name()!=null&&
                    AppData.getInstance().userInfo.getShop_full_name().length()>0){
                String shopName=AppData.getInstance().userInfo.getShop_full_name();
                // The shop name is sent as Unicode escapes. The replace turns any doubled
                // backslash before u into a single one.
                shopName= PayUtils.toUnicodeEscape(shopName).replace("\\\\u","\\u");
                params.put("shop_name", shopName);
            }
            // Only the refund field names handled below are filled in. Other configured names are
            // left out of the request.
            List<SettingModel.QueryBean.FieldsBean> settingList = appItems.get(selectedAppIndex).getSetting().getRefund().getFields();

            for (SettingModel.QueryBean.FieldsBean fieldsBean : settingList) {
                if ("trade_amount".equals(fieldsBean.getName())){
                    dataValue = payOrder.getTrade_amount();
                    params.put(fieldsBean.getName(),dataValue);
                }
                else if ("discount_amount".equals(fieldsBean.getName())){
                    dataValue = payOrder.getDiscount_amount();
                    params.put(fieldsBean.getName(),dataValue);
                }
                else if ("no_discount_amount".equals(fieldsBean.getName())) {
                    dataValue="0";
                    // no_discount_amount is the order's own value only when its first coupon
                    // record has type 1 and the order has that amount; in every other case it is
                    // 0.
                    if (payOrder.getApp_para()!=null&&"1".equals(payOrder.getApp_para().get(0).getType())
                            &&payOrder.getNo_discount_amount()!=null) {
                        dataValue = payOrder.getNo_discount_amount();
                    }
                    params.put(fieldsBean.getName(),dataValue);
                }else if ("trade_no".equals(fieldsBean.getName())){
                    // A record can carry further records in more. Their trade numbers are joined
                    // after its own, separated by commas, with the trailing comma removed.
                    // Example: T1 with more T2 and T3 gives T1,T2,T3.
                    if(appliedApps.get(selectedPayInfoIndex).getMore()!=null&&appliedApps.get(selectedPayInfoIndex).getMore().size()>0){
                        StringBuffer tradeNo=new StringBuffer();
                        tradeNo.append(appliedApps.get(selectedPayInfoIndex).getTrade_no());
                        tradeNo.append(",");
                        for (PayAppInfoModel model:appliedApps.get(selectedPayInfoIndex).getMore()){
                            tradeNo.append(model.getTrade_no());
                            tradeNo.append(",");
                        }
                        tradeNo.delete(tradeNo.length()-1,tradeNo.length());
                        dataValue=tradeNo.toString();
                        params.put(fieldsBean.getName(),dataValue);
                    }else{
                        params.put(fieldsBean.getName(),appliedApps.get(selectedPayInfoIndex).getTrade_no());
                    }
                }
            }
            // The dialog is shown before sending, and each reply or error path closes it.
            showWaitDialog(getString(R.string.waitting));
            sendRequest(appItems.get(selectedAppIndex).getSetting().getRefund().getUrl(),
                    params,appItems.get(selectedAppIndex).getAes_key(),appItems.get(selectedAppIndex).getApp_token());
        }else {
            Toast.makeText(getActivity(),getString(R.string.app_type_err),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Validates the form and sends it for the current mode. Query mode reads each query field from
     * its control and posts to the query URL. Check mode first refuses if the order already has a
     * coupon, then adds rows_id for the chosen coupon or coupons, reads the trade fields and posts
     * to the trade URL. A missing required value shows a toast, closes the dialog and returns
     * without sending. Both modes need settingModel.getQuery() to be non-null.
     */
    private void submitCoupon() {
        Map<String,String> params =null;
        switch (currentMode){
            case MODE_QUERY:
                // Without query settings the method returns and nothing is sent.
                if(settingModel!=null&&settingModel.getQuery()!=null) {
                    params = new HashMap<>();
                    params.put("ord_no", payOrder.getOrd_no());
                    params.put("app_id", appItems.get(currentAppIndex).getApp_id());
                    params.put("shop_no", PrefsStore.getString(getActivity(),"shop_no",""));
                    List<SettingModel.QueryBean.FieldsBean> fieldList=settingModel.getQuery().getFields();
                    String value;
                    for (SettingModel.QueryBean.FieldsBean fieldsBean:fieldList){
                        // A field counts as required only when its required attribute is exactly
                        // the string true.
                        boolean required ="true".equals(fieldsBean.getRequired());
                        if ("text".equals(fieldsBean.getType())) {
                            // The control is found by comparing its tag with the field name. A
                            // field with no matching control is left out of the request.
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        EditText editText = (EditText) view;
                                         value = editText.getText().toString();
                                        if (value.length() == 0&&required) {
                                            ToastUtil.show(getActivity(), fieldsBean.getText() +
                                                    getString(R.string.no_value));
                                            dismissWaitDialog();
                                            return;
                                        }
                                        params.put(fieldsBean.getName(), value);
                                        break;
                                    }
                                }
                            }
                        }else if ("password".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        EditText editText = (EditText) view;
                                        value = editText.getText().toString();
                                        if (value.length() == 0&&required) {
                                            ToastUtil.show(getActivity(), fieldsBean.getText() +
                                                    getString(R.string.no_value));
                                            dismissWaitDialog();
                                            return;
                                        }
                                        // Passwords are hashed before sending: SHA-1 when the
                                        // field's encry attribute is sha1, MD5 otherwise, with the
                                        // result uppercased in both cases.
                                        if ("sha1".equals(fieldsBean.getEncry())) {
                                            value = Crypto.sha1(value).toUpperCase();
                                            params.put(fieldsBean.getName(), value);
                                        } else {
                                            value = ScreenUtil.md5(value).toUpperCase();
                                            params.put(fieldsBean.getName(), value);
                                        }
                                        break;
                                    }
                                }
                            }
                        }else if ("checkbox".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        RadioGroup radioGroup = (RadioGroup) view;
                                        // The values of checked options are joined with commas and
                                        // the trailing comma dropped. Example: options a and c
                                        // checked give a,c; none checked on an optional field
                                        // gives an empty string.
                                        StringBuffer stringBuffer = new StringBuffer("");
                                        for (int jj = 0; jj < radioGroup.getChildCount(); jj++) {
                                            CheckBox checkBox = (CheckBox) radioGroup.getChildAt(jj);
                                            if (checkBox.isChecked()) {
                                                stringBuffer.append(checkBox.getTag().toString());
                                                stringBuffer.append(",");
                                            }
                                        }
                                        if (stringBuffer.length() <= 0&&required) {
                                            ToastUtil.show(getActivity(), getString( R.string.please_choose)
                                                    + fieldsBean.getText());
                                            dismissWaitDialog();
                                            return;
                                        }
                                        if (stringBuffer.length() > 0) {
                                            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                                        }
                                        value = stringBuffer.toString();
                                        params.put(fieldsBean.getName(), value);
                                        break;
                                    }
                                }
                            }
                        }else if ("select".equals(fieldsBean.getType())) {

                            // A select passes when it has a non-empty pick or is optional. An
                            // optional select with no pick puts null into the map under its name.
                            if(selectedValues.get(fieldsBean.getName())!=null&&selectedValues.get(fieldsBean.getName()).length()>0||!required){
                                params.put(fieldsBean.getName(),selectedValues.get(fieldsBean.getName()));
                            }
                            else {
                                ToastUtil.show(getActivity(), getString( R.string.please_choose)
                                        + fieldsBean.getText());
                                dismissWaitDialog();
                                return;
                            }
                        }else if ("radio".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        RadioGroup radioGroup = (RadioGroup) view;
                                        boolean isOK = false;
                                        // The first checked button's tag is sent. With none
                                        // checked, an optional radio is simply left out.
                                        for (int j = 0; j < radioGroup.getChildCount(); j++) {
                                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                                            if (radioButton.isChecked()) {
                                                isOK = true;
                                                params.put(fieldsBean.getName(), radioButton.getTag().toString());
                                                break;
                                            }
                                        }
                                        if (!isOK&&required) {
                                            ToastUtil.show(getActivity(), getString( R.string.please_choose)
                                                    + fieldsBean.getText());
                                            dismissWaitDialog();
                                            return;
                                        }
                                        break;
                                    }
                                }
                            }
                        }else if ("hidden".equals(fieldsBean.getType())) {
                            // In query mode the original amount goes through Long.parseLong, which
                            // removes leading zeros. Example: 0100 is sent as 100.
                            if ("trade_amount".equals(fieldsBean.getName())) {
                                if (payOrder.getOriginal_amount() != null) {
                                    value = "" + Long.parseLong(payOrder.getOriginal_amount());
                                } else {
                                    value = payOrder.getOriginal_amount();
                                }
                                params.put(fieldsBean.getName(), value);

                            } else if ("discount_amount".equals(fieldsBean.getName())) {
                                value = payOrder.getDiscount_amount();
                                params.put(fieldsBean.getName(), value);

                            } else if ("no_discount_amount".equals(fieldsBean.getName())) {
                                // A missing or empty no_discount_amount is sent as 0.
                                if (payOrder.getNo_discount_amount() != null && payOrder.getNo_discount_amount().length() > 0) {
                                    value = payOrder.getNo_discount_amount();
                                    params.put(fieldsBean.getName(), value);
                                }
                                else{
                                    value="0";
                                    params.put(fieldsBean.getName(), value);
                                }
                            }
                        }
                    }
                    // Shown only after every field has passed validation, so a failed check never
                    // leaves the dialog open.
                    showWaitDialog(getString(R.string.waitting));
                    sendRequest(settingModel.getQuery().getUrl(), params,
                            appItems.get(currentAppIndex).getAes_key(), appItems.get(currentAppIndex).getApp_token());
                }
                else{
                    return;
                }
                break;
            case MODE_CHECK:
                // Only one coupon per order: any record on the order whose type is not 1 blocks a
                // new check, and a toast is shown instead.
                int applyNum=0;
                if (payOrder.getApp_para()!=null) {
                    for (PayAppInfoModel info : payOrder.getApp_para()) {
                        if (!"1".equals(info.getType())) {
                            applyNum++;
                        }
                    }
                }
                if (applyNum>0) {
                    Toast.makeText(getActivity(), getString(R.string.ready_used_coupon), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(settingModel!=null&&settingModel.getQuery()!=null) {
                    params = new HashMap<>();
                    params.put("ord_no", payOrder.getOrd_no());
                    params.put("app_id", appItems.get(currentAppIndex).getApp_id());
                    params.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
                    // 9999 is the multi-pick marker set by MSG_COUPON_SELECTED. Each stored index
                    // is mapped to that coupon's rows_id, and the ids are joined with commas.
                    // Example: indexes 0 and 2 send the rows_id of coupons 0 and 2.
                    if(selectedCouponIndex==9999){
                        StringBuffer id=new StringBuffer();
                        for(String index:selectedRowIds){
                            id.append(couponResults.get(Integer.parseInt(index)).getRows_id());
                            id.append(",");
                        }
                        id.delete(id.length()-1,id.length());
                        params.put("rows_id", id.toString());
                    }else{
                        // In quick pay the first result's isQuickPay value is sent as rows_id,
                        // instead of a coupon's rows_id.
                        params.put("rows_id", quickPayMode ?couponResults.get(0).getIsQuickPay():couponResults.get(selectedCouponIndex).getRows_id());
                    }

                    List<SettingModel.QueryBean.FieldsBean> fieldList=settingModel.getTrade().getFields();
                    String value;
                    for (SettingModel.QueryBean.FieldsBean fieldsBean:fieldList){
                        boolean required ="true".equals(fieldsBean.getRequired());
                        if ("text".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        EditText editText = (EditText) view;
                                        value = editText.getText().toString();
                                        if (value.length() == 0&&required) {
                                            ToastUtil.show(getActivity(), fieldsBean.getText() +
                                                    getString(R.string.no_value));
                                            dismissWaitDialog();
                                            return;
                                        }
                                        params.put(fieldsBean.getName(), value);
                                        break;
                                    }
                                }
                            }
                        }else if ("password".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        EditText editText = (EditText) view;
                                        value = editText.getText().toString();
                                        // 核销时密码为空则不提交该字段
                                        if (value.length() == 0) {
                                            break;
                                        }
                                        if ("sha1".equals(fieldsBean.getEncry())) {
                                            value = Crypto.sha1(value).toUpperCase();
                                            params.put(fieldsBean.getName(), value);
                                        } else {
                                            value = ScreenUtil.md5(value).toUpperCase();
                                            params.put(fieldsBean.getName(), value);
                                        }
                                        break;
                                    }
                                }
                            }
                        }else if ("checkbox".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        RadioGroup radioGroup = (RadioGroup) view;
                                        StringBuffer stringBuffer = new StringBuffer("");
                                        for (int jj = 0; jj < radioGroup.getChildCount(); jj++) {
                                            CheckBox checkBox = (CheckBox) radioGroup.getChildAt(jj);
                                            if (checkBox.isChecked()) {
                                                stringBuffer.append(checkBox.getTag().toString());
                                                stringBuffer.append(",");
                                            }
                                        }
                                        if (stringBuffer.length() <= 0&&required) {
                                            ToastUtil.show(getActivity(), getString( R.string.please_choose)
                                                    + fieldsBean.getText());
                                            dismissWaitDialog();
                                            return;
                                        }
                                        if (stringBuffer.length() > 0) {
                                            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                                        }
                                        value = stringBuffer.toString();
                                        params.put(fieldsBean.getName(), value);
                                        break;
                                    }
                                }
                            }
                        }else if ("select".equals(fieldsBean.getType())) {

                            if(selectedValues.get(fieldsBean.getName())!=null&&selectedValues.get(fieldsBean.getName()).length()>0||!required){
                                params.put(fieldsBean.getName(),selectedValues.get(fieldsBean.getName()));
                            }
                            else {
                                ToastUtil.show(getActivity(), getString( R.string.please_choose)
                                        + fieldsBean.getText());
                                dismissWaitDialog();
                                return;
                            }
                        }else if ("radio".equals(fieldsBean.getType())) {
                            for (int i = 0; i < inputViews.size(); i++) {
                                View view = inputViews.get(i);
                                if (view.getTag() != null) {
                                    if (view.getTag().toString().equals(fieldsBean.getName())) {
                                        RadioGroup radioGroup = (RadioGroup) view;
                                        boolean isOK = false;
                                        for (int j = 0; j < radioGroup.getChildCount(); j++) {
                                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                                            if (radioButton.isChecked()) {
                                                isOK = true;
                                                params.put(fieldsBean.getName(), radioButton.getTag().toString());
                                                break;
                                            }
                                        }
                                        if (!isOK&&required) {
                                            ToastUtil.show(getActivity(), getString( R.string.please_choose)
                                                    + fieldsBean.getText());
                                            dismissWaitDialog();
                                            return;
                                        }
                                        break;
                                    }
                                }
                            }
                        }else if ("hidden".equals(fieldsBean.getType())) {
                            if ("trade_amount".equals(fieldsBean.getName())) {
                                // In check mode the original amount is sent exactly as stored,
                                // without the parse that query mode applies.
                                value=payOrder.getOriginal_amount();
                                params.put(fieldsBean.getName(), value);

                            } else if ("discount_amount".equals(fieldsBean.getName())) {
                                value = payOrder.getDiscount_amount();
                                params.put(fieldsBean.getName(), value);

                            } else if ("no_discount_amount".equals(fieldsBean.getName())) {

                                if (payOrder.getNo_discount_amount() != null && payOrder.getNo_discount_amount().length() > 0) {
                                    value = payOrder.getNo_discount_amount();
                                    params.put(fieldsBean.getName(), value);
                                }
                                else{
                                    value="0";
                                    params.put(fieldsBean.getName(), value);
                                }
                            }
                        }
                    }
                    // Check requests go to the trade URL with the same app key and token as
                    // queries.
                    showWaitDialog(getString(R.string.waitting));
                    sendRequest(settingModel.getTrade().getUrl(), params,
                            appItems.get(currentAppIndex).getAes_key(), appItems.get(currentAppIndex).getApp_token());
                }
                else{
                    return;
                }
                break;
        }

    }

    /**
     * Handler given to the network callbacks and to the dialogs, so that their results reach this
     * fragment as messages.
     */
    Handler messageHandler = new CouponAppMessageHandler(this);

    /**
     * Shows the original, discount and trade amounts with the order's currency sign, dividing the
     * minor-unit strings by 100. Example: 1250 is shown as 12.50 after the sign.
     */
    private void showAmounts() {
        consumeAmountValue.setText(String.format("%s %.2f", payOrder.getCurrency_sign(),
                (Double.parseDouble(payOrder.getOriginal_amount()) / 100d)));
        discountAmountValue.setText(String.format("%s %.2f", payOrder.getCurrency_sign(),
                (Double.parseDouble(payOrder.getDiscount_amount()) / 100d)));
        realAmountValue.setText(String.format("%s %.2f", payOrder.getCurrency_sign(),
                (Double.parseDouble(payOrder.getTrade_amount()) / 100d)));
    }

    @Override
    public void refreshData() {     // 刷新标题
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.syt));
        }
    }

    @Override
    protected void processMessage(Message message) {
        // Dispatches network replies, dialog results and picker results by message code. The
        // credential and coupon requests each have a success, an error and an abort code. Every
        // error and abort branch closes the dialog, clears requestFlag and restores savedMode if a
        // refund was in progress.
        switch (message.what) {
            // Token reply. With ret 0, data is decrypted with aesKey, and app_token is saved in
            // the database and on every list item with currentAppId; then the action waiting on
            // currentMode resumes. Any other ret goes to ErrorHelper first, and the message is
            // shown only if ErrorHelper did not handle it.
            case 6288: {        // 获取应用Token成功
                Object obj = message.obj;
                String appToken;
                Model model = null;
                if (obj != null) {
                    String json = obj.toString();
                    try {
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil2.log(getActivity(), currentMode + "_getAppTokenSuc:" +
                            (model == null ? "" : (model.getRet() + "_" + model.getMsg())));
                    if (model != null) {
                        if (model.getRet() == 0) {
                            try {
                                String data = Crypto.aesDecrypt(model.getData(), aesKey);
                                if (!AppData.isRelease) ScreenUtil.logDebug("dataJson", data);
                                JSONObject jsonObject = new JSONObject(data);
                                // JSONObject.getString throws when app_token is absent, and that
                                // lands in the catch below with a generic error.
                                appToken = jsonObject.getString("app_token");
                                if (appDataStore == null) appDataStore = new AppDataStore(getActivity());
                                appDataStore.updateAppToken(appToken, currentAppId);        // 更新AppToken
                                for (AppGeneralData.AppItemData info : appItems) {
                                    if (currentAppId.equals(info.getApp_id())) info.setApp_token(appToken);
                                }
                                // Resumes whatever started the credential fetch: a form submit in
                                // query or check mode, or a refund.
                                switch (currentMode) {
                                    case MODE_QUERY:
                                    case MODE_CHECK:
                                        submitCoupon();
                                        break;
                                    case MODE_PAY:
                                        submitRefund();
                                        break;
                                    default:
                                        dismissWaitDialog();
                                        break;
                                }
                            } catch (Exception e) {
                                dismissWaitDialog();
                                e.printStackTrace();
                                ToastUtil.show(getActivity(), getString(R.string.returnerror));
                            }
                        } else if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                            // The two sides differ only in whether savedMode is restored for a
                            // refund.
                            if (currentMode != MODE_PAY) {
                                dismissWaitDialog();
                                appToken = model.getMsg();
                                DialogHelper.showMessageDialog(appToken, 2, getActivity(), this.messageHandler);
                            } else {
                                currentMode = savedMode;
                                dismissWaitDialog();
                                appToken = model.getMsg();
                                DialogHelper.showMessageDialog(appToken, 2, getActivity(), this.messageHandler);
                            }
                        }
                    } else if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                        if (currentMode != MODE_PAY) {
                            dismissWaitDialog();
                            appToken = getString(R.string.returnerror);
                            DialogHelper.showMessageDialog(appToken, 2, getActivity(), this.messageHandler);
                        } else {
                            currentMode = savedMode;
                            dismissWaitDialog();
                            appToken = getString(R.string.returnerror);
                            DialogHelper.showMessageDialog(appToken, 2, getActivity(), this.messageHandler);
                        }
                    }
                }
            }
            break;
            case 6286: {       // 获取应用Token中止
                // An aborted token request clears requestFlag and closes the dialog without
                // showing a message.
                requestFlag = 0;
                dismissWaitDialog();
                if (currentMode == MODE_PAY) {
                    currentMode = savedMode;
                }
            }
            break;
            case 6287: {         // 获取应用Token错误
                dismissWaitDialog();
                requestFlag = 0;
                String netErrorMsg ;
                // Checks the network at this moment to choose between a connection error and a
                // no-network message.
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    netErrorMsg = getString(R.string.conn_err);
                } else {
                    netErrorMsg = getString(R.string.net_err);
                }
                if (currentMode == MODE_PAY) currentMode = savedMode;
                DialogHelper.showMessageDialog(netErrorMsg, 2, getActivity(), messageHandler);
                LogUtil2.log(getActivity(), "getAppTokenError:" + netErrorMsg + "_" + currentMode);
            }
            break;
            // App detail reply. With ret 0, PayUtils.buildResponse turns the model into detail
            // JSON. The aes_key and settings from it are copied onto the list item with
            // currentAppId, and then the token is requested. An empty detail ends the flow with an
            // error dialog.
            case 6198: {        // 获取应用AES成功
                requestFlag = 0;
                Object obj = message.obj;
                if(obj != null) {
                    String json = obj.toString();
                    Model model = null;
                    try {
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    LogUtil2.log(getActivity(), currentMode + "_getAppAeskeySuc:" + (model == null ? "" : (model.getRet() + "_" + model.getMsg())));
                    if (model != null && model.getRet() == 0) {
                        String detailInfo = null;

                        try {
                            detailInfo = PayUtils.buildResponse(getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(detailInfo)) {
                            appDetail = AppData.gson.fromJson(detailInfo, AppDetailInfo.class);
                            for (AppGeneralData.AppItemData info : appItems) {
                                if (info.getApp_id().equals(currentAppId)) {
                                    info.setAes_key(appDetail.getAes_key());
                                    // A detail without settings keeps the settings the item
                                    // already had.
                                    if (appDetail.getSetting() != null) {
                                        info.setSetting(appDetail.getSetting());
                                    }
                                    break;
                                }
                            }
                            // The chain goes on only from here, so the detail's aes_key is in
                            // place before the token request needs it.
                            requestAppToken(appDetail);
                        } else {
                            dismissWaitDialog();
                            if (currentMode == MODE_PAY) currentMode = savedMode;
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), this.messageHandler);
                        }

                    }
                    else if (model != null) {
                        if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                            if (currentMode != MODE_PAY) {
                                dismissWaitDialog();
                                DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), this.messageHandler);
                            } else {
                                currentMode = savedMode;
                                dismissWaitDialog();
                                DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), this.messageHandler);
                            }
                        }
                    } else if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                        if (currentMode != MODE_PAY) {
                            dismissWaitDialog();
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), this.messageHandler);
                        } else {
                            currentMode = savedMode;
                            dismissWaitDialog();
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), this.messageHandler);
                        }
                    }
                }
            }
            break;
            case 6197: {        // 获取应用AES错误
                dismissWaitDialog();
                requestFlag = 0;
                if (currentMode == MODE_PAY) currentMode = savedMode;
                String netErrorMsg ;
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    netErrorMsg = getString(R.string.conn_err);
                } else {
                    netErrorMsg = getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(netErrorMsg, 2, getActivity(), messageHandler);
                LogUtil2.log(getActivity(), "getAppAeskeyError:" + netErrorMsg + "_" + currentMode);
            }
            break;
            case 6196: {         // 获取应用AES中止
                dismissWaitDialog();
                requestFlag = 0;
                if (currentMode == MODE_PAY) currentMode = savedMode;
            }
            break;

            // Reply to a coupon request, shared by refund, query and check. With ret 0, a refund
            // updates the amounts and closes the screen, while a query or check decrypts data with
            // the current app's key and branches on currentMode. Any other ret that ErrorHelper
            // does not handle clears the app's key and token, so the next submit fetches fresh
            // credentials.
            case 6168: {        // 优惠应用请求成功
                requestFlag = 0;
                dismissWaitDialog();
                Object obj = message.obj;
                Model model = null;
                if (obj != null) {
                    String json = obj.toString();
                    try {
                        if (!AppData.isRelease) Logger.logInfo("currMode:" + viewState, json);
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil2.log(getActivity(), "CouponAppFragment currModel:" + currentMode
                            + "_couponAppReqSuc:" + (model == null ? "" : (model.getRet() + "_" + model.getMsg())));
                    if (model != null) {
                        if (model.getRet() == 0) {
                            // Refund success: the record leaves appliedApps, its match by trade
                            // number leaves the order, and its discount goes back into the trade
                            // amount before the cached trade is deleted.
                            if (currentMode == MODE_PAY) {
                                couponApplied =true;
                                PayAppInfoModel needRemoveModel = appliedApps.remove(selectedPayInfoIndex);
                                for (int i = 0; i < payOrder.getApp_para().size(); i++) {
                                    if (needRemoveModel.getTrade_no().equals(payOrder.getApp_para().get(i).getTrade_no())) {
                                        try {
                                            // Worked example: a discount of 300 with one further
                                            // record of 200 totals 500. An order with discount 800
                                            // and trade 9200 on an original of 10000 becomes
                                            // discount 300 and trade 9700. The discount never
                                            // drops below 0 and the trade never rises above the
                                            // original.
                                            double discount = Double.parseDouble(needRemoveModel.getDiscount());
                                            if (needRemoveModel.getMore()!=null&&needRemoveModel.getMore().size()>0){
                                                for (PayAppInfoModel model2:needRemoveModel.getMore()){
                                                    discount += Double.parseDouble(model2.getDiscount());
                                                }
                                            }
                                            double discountAmount = Double.parseDouble(payOrder.getDiscount_amount()) - discount;
                                            payOrder.setDiscount_amount(discountAmount >= 0 ? String.format("%.0f", discountAmount) : "0");
                                            double tradeAmount = Double.parseDouble(payOrder.getTrade_amount()) + discount;
                                            payOrder.setTrade_amount(tradeAmount <= Double.parseDouble(payOrder.getOriginal_amount()) ?
                                                    String.format("%.0f", tradeAmount) : payOrder.getOriginal_amount());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        // The order entry is removed even if parsing a discount
                                        // failed, so the amounts may then keep the old values.
                                        payOrder.getApp_para().remove(i);
                                        break;
                                    }
                                }
                                appAdapter.notifyDataSetChanged();
                                if (payOrder != null) showAmounts();
                                TradeCacheDao tradeCacheDao = new TradeCacheDao(getActivity());
                                tradeCacheDao.deleteTrade(payOrder.getOrd_no());
                                tradeCacheDao.close();
                                Intent intent=new Intent();
                                intent.putExtra("isNeedChangeOrd",true);
                                // A refund closes the activity with RESULT_CANCELED and
                                // isNeedChangeOrd set, while returnResult reports applied coupons
                                // with RESULT_OK.
                                getActivity().setResult(Activity.RESULT_CANCELED,intent);
                                getActivity().finish();
                            }else{
                                if (model.getData()!=null){
                                    String result=null;
                                    try {

                                        // Query and check replies are decrypted with the current
                                        // app's key. A failure leaves result null, which falls
                                        // through without any message.
                                        result=Crypto.aesDecrypt(model.getData(), appItems.get(currentAppIndex).getAes_key());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if(result!=null){
                                        switch (currentMode){
                                            case MODE_QUERY:
                                                try {
                                                    // A query result is a JSON list of
                                                    // CouponAppResultData, read through a TypeToken
                                                    // subclass.
                                                    Type listType = new ResultListTypeToken(this).getType();
                                                    couponResults = AppData.gson.fromJson(result, listType);
                                                } catch (JsonSyntaxException e) {
                                                    e.printStackTrace();
                                                    couponResults = null;
                                                }
                                                if (couponResults != null) {
                                                    // Quick pay applies when exactly one coupon comes
                                                    // back and its isQuickPay is not empty and not the
                                                    // text null, 0 or -1. The form is then rebuilt in
                                                    // check mode and submitted at once, with no input
                                                    // from the user.
                                                    if(couponResults.size()==1&&
                                                            !TextUtils.isEmpty(couponResults.get(0).getIsQuickPay())&&
                                                            !couponResults.get(0).getIsQuickPay().equals("null")&&
                                                            !"0".equals(couponResults.get(0).getIsQuickPay())&&
                                                            !"-1".equals(couponResults.get(0).getIsQuickPay())){
                                                        quickPayMode =true;
                                                        notifyUrl=couponResults.get(0).getBack_url();
                                                        showWaitDialog("正在核销中");
                                                        currentMode=MODE_CHECK;
                                                        showSettingFields(settingModel);
                                                        // The retry count starts again for the automatic
                                                        // check that follows.
                                                        retryCount=0;
                                                        submitCoupon();
                                                        if (!AppData.isRelease)  ImageFileUtil.writeLog("", "submitAppRequestOk currMode:MODE_CHECK");
                                                        break;
                                                    }
                                                    // Counts coupons whose status is not 1. If every
                                                    // coupon is such, there is nothing to use and the
                                                    // user is asked to query again; otherwise the form
                                                    // switches to check mode with the coupon picker.
                                                    int noUsedNum=0;
                                                    for (int i=0;i<couponResults.size();i++){
                                                        if(!"1".equals(couponResults.get(i).getStatus())){
                                                            noUsedNum++;
                                                        }
                                                    }
                                                    LogUtil2.log(logTag,"noUsedNum:"+noUsedNum+"_queryResultList.size:"+couponResults.size(),1);
                                                    if(noUsedNum==couponResults.size()){
                                                        DialogHelper.showMessageDialog("当前无可用优惠，请重新查询", 2, getActivity(), this.messageHandler);
                                                    }
                                                    else{
                                                        currentMode=MODE_CHECK;
                                                        showSettingFields(settingModel);
                                                    }

                                                }else{
                                                    DialogHelper.showMessageDialog(getString( R.string.json_error), 2, getActivity(), this.messageHandler);
                                                }
                                                break;
                                            case MODE_CHECK:
                                                PayAppInfoModel tempModel2=null;
                                                try {
                                                    tempModel2 = AppData.gson.fromJson(result, PayAppInfoModel.class);
                                                    LogUtil2.log(getActivity(), "couponCardSumbitSuc-->" +result);
                                                } catch (JsonSyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                                if (tempModel2!=null){
                                                    int status=0;
                                                    try {
                                                        // A type that is not a number becomes 0, which falls
                                                        // into the unsupported branch.
                                                        status=Integer.parseInt(tempModel2.getType());
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                    switch (status){
                                                        // Types 3 and 4 count as applied without changing
                                                        // the amounts. Types 2 and 5 also add the returned
                                                        // discount to the order.
                                                        case 3:
                                                        case 4:
                                                            couponApplied=true;
                                                            break;
                                                        case 2:
                                                        case 5:
                                                            couponApplied=true;
                                                            if (tempModel2.getDiscount()!=null&&tempModel2.getDiscount().length()>0) {
                                                                //实际减免（>=0）=min（原始金额,优惠金额)
                                                                try {
                                                                    long discount = 0;
                                                                    Logger.logInfo("status",tempModel2.getRemark());
                                                                    // Worked example: a discount of 300 with one further
                                                                    // record of 200 totals 500. With original 10000 and
                                                                    // existing discount 0 the order becomes discount 500
                                                                    // and trade 9500. Fractions are cut off by the long
                                                                    // cast. A total above the original is capped at the
                                                                    // original, and only then is the capped total
                                                                    // written onto the main record.
                                                                    discount = (long)Double.parseDouble(tempModel2.getDiscount());
                                                                    if (tempModel2.getMore()!=null) {
                                                                        for (PayAppInfoModel model1 : tempModel2.getMore()) {
                                                                            discount += (long)Double.parseDouble(model1.getDiscount());
                                                                        }
                                                                    }
                                                                    if(discount>Long.parseLong(payOrder.getOriginal_amount())){
                                                                        discount=Long.parseLong(payOrder.getOriginal_amount());
                                                                        tempModel2.setDiscount("" + discount);
                                                                    }
                                                                    payOrder.setDiscount_amount(""+(Long.parseLong(payOrder.getDiscount_amount())+discount));
                                                                    discount=Long.parseLong(payOrder.getOriginal_amount())-Long.parseLong(payOrder.getDiscount_amount());
                                                                    if(discount<0){
                                                                        discount=0;
                                                                    }
                                                                    payOrder.setTrade_amount(String.format("%d",discount));
                                                                }catch(NumberFormatException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                            break;
                                                        default:
                                                            couponApplied=false;
                                                            DialogHelper.showMessageDialog(getString( R.string.no_suppost_coupon), 2, getActivity(), this.messageHandler);
                                                            // An unsupported type returns before the order,
                                                            // appliedApps or the cache are touched.
                                                            return;
                                                    }
                                                    if(payOrder.getApp_para()!=null) {
                                                        payOrder.getApp_para().add(tempModel2);
                                                    }
                                                    else{
                                                        List<PayAppInfoModel> temp=new ArrayList<>();
                                                        temp.add(tempModel2);
                                                        payOrder.setApp_para(temp);
                                                    }
                                                    appliedApps.add(tempModel2);
                                                    appAdapter.notifyDataSetChanged();
                                                    // In quick pay the form stays in place, because the
                                                    // screen closes shortly after.
                                                    if(!quickPayMode){
                                                        switchView(VIEW_LIST);
                                                    }
                                                    // The cached trade row is replaced by one that holds
                                                    // the applied coupons as JSON under the order
                                                    // number, merchant number and original amount.
                                                    TradeCacheDao tradeCacheDao = new TradeCacheDao(getActivity());
                                                    tradeCacheDao.deleteTrade(payOrder.getOrd_no());
                                                    tradeCacheDao.insertCouponInfo(AppData.gson.toJson(appliedApps), payOrder.getOrd_no(),
                                                            PrefsStore.getString(getActivity(), "mct_no", ""), payOrder.getOriginal_amount());
                                                    tradeCacheDao.close();
                                                }else{
                                                    DialogHelper.showMessageDialog(getString( R.string.json_error), 2, getActivity(), this.messageHandler);
                                                }
                                                // In quick pay a successful check shows the waiting
                                                // text and posts ExitRunnable after 100 ms.
                                                if(couponApplied){
                                                    if(quickPayMode){
                                                        showWaitDialog(getString(R.string.wait_for_pay));
                                                        if (!AppData.isRelease)  ImageFileUtil.writeLog("", "readyExit111");
                                                        messageHandler.postDelayed(new ExitRunnable(this),100);
                                                    }
                                                }
                                                else{
                                                    // A failed check in quick pay slides back to the
                                                    // list, since the form was never filled in by hand.
                                                    if(viewState==VIEW_FORM&&quickPayMode){
                                                        switchView(VIEW_LIST);
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }else{
                                    String description = getString( R.string.returnerror);
                                    DialogHelper.showMessageDialog(description, 2, getActivity(), this.messageHandler);
                                }
                            }
                        } else {
                           if (ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                            } else {
                                // Clearing the key and token in memory and the token in the
                                // database makes the next submit go through the credential fetch
                                // again.
                                appItems.get(currentAppIndex).setAes_key("");
                                appItems.get(currentAppIndex).setApp_token("");
                                if (appDataStore == null) appDataStore = new AppDataStore(getActivity());
                                appDataStore.updateAppToken("", appItems.get(currentAppIndex).getApp_id());        // 更新AppToken
                                DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), this.messageHandler);
                                if(viewState==VIEW_FORM&&quickPayMode){
                                    switchView(VIEW_LIST);
                                }
                            }
                        }
                    } else {
                        DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), this.messageHandler);
                        if(viewState==VIEW_FORM&&quickPayMode){
                            switchView(VIEW_LIST);
                        }
                    }
                }

                // After a reply that arrived during a refund, the mode returns to what it was
                // before.
                if (currentMode == MODE_PAY) {
                    currentMode = savedMode;
                }
            }
               break;
            case 6167:        // 优惠应用请求错误
            {
                requestFlag = 0;
                dismissWaitDialog();
                LogUtil2.log(getActivity(), "couponCardSumbitError-->" + "currModel:" + currentMode + " reqTime:" + retryCount);
                // Resubmits the same mode's request while retryCount is 0 or 1. Only the third
                // failure reaches the user.
                if(retryCount<ACTION_RETRY*2){
                    retryCount++;
                    if (currentMode == MODE_PAY) {
                        submitRefund();
                    } else {
                        submitCoupon();
                    }
                    return;
                }
                if(currentMode == MODE_PAY) {
                    currentMode = savedMode;
                }
                // The network error dialog is shown only when the message carries an object.
                if(message.obj!=null){
                    String netErrorMsg ;
                    if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                        netErrorMsg = getString(R.string.conn_err);
                    } else {
                        netErrorMsg = getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(netErrorMsg, 2, getActivity(), messageHandler);
                }
                if(viewState==VIEW_FORM&&quickPayMode){
                    switchView(VIEW_LIST);
                }
            }
            break;

            case 6166: {        // 优惠应用请求中止
                requestFlag = 0;
                dismissWaitDialog();
                if(currentMode == MODE_PAY) currentMode = savedMode;
                LogUtil2.log(getActivity(), "queryModel:" + currentMode + "_reqStop");
            }
            break;
            // Handled only when arg1 is 3, the index the list tap handler gives the dialog with
            // setSelectedIndex. It switches to MODE_PAY and finds the app by the applied record's
            // app id. It refunds at once when the app has a key and a non-empty token, and fetches
            // credentials first otherwise.
            case 4027:          // 撤销优惠确认
                if (message.arg1 == 3) {
                    savedMode = currentMode;
                    currentMode = MODE_PAY;
                    String appId = appliedApps.get(selectedPayInfoIndex).getApp_id();
                    selectedAppIndex = -1;
                    for (int i = 0; i < appItems.size(); i++) {
                        if (appId.equals(appItems.get(i).getApp_id())) {
                            selectedAppIndex = i;
                            break;
                        }
                    }
                    if (selectedAppIndex != -1) {
                        // A null key or an empty token leads to the fetch. A key that is empty but
                        // not null, together with a token, goes straight to submitRefund.
                        if (appItems.get(selectedAppIndex).getAes_key() == null) {
                            showWaitDialog(getString(R.string.waitting));
                            requestAppEntry(appItems.get(selectedAppIndex));
                        } else if (appItems.get(selectedAppIndex).getApp_token() != null
                                && appItems.get(selectedAppIndex).getApp_token().length() != 0) {
                            submitRefund();
                        } else {
                            showWaitDialog(getString(R.string.waitting));
                            requestAppEntry(appItems.get(selectedAppIndex));
                        }
                    }
                }
                break;
            // Writes the picked text into the control whose tag is pendingFieldName, and stores
            // that option's extra from selectOptions2 in selectedValues, which submitCoupon reads
            // for select fields.
            case MSG_FIELD_SCANNED: {       // 选项选择完成
                EditText editText;
                View view;
                Iterator edit = inputViews.iterator();
                while (edit.hasNext()) {
                    view = (View) edit.next();
                    if (view.getTag() != null) {
                        if (view.getTag().toString().equals(pendingFieldName)) {
                            editText = (EditText) view;
                            editText.setText(message.obj.toString());
                            selectedValues.put(pendingFieldName, selectOptions2.get(message.arg1).getExtra());
                            break;
                        }
                    }
                }
            }
            break;
            case MSG_COUPON_SELECTED:
                // Multi-pick: the picker row shows how many coupons were chosen.
                // selectedCouponIndex becomes the 9999 marker, and the first chosen coupon's
                // remove_fields decides whether the password row is shown.
                if(message.arg1==9999){
                    // 多选优惠券，obj 为逗号分隔的下标
                    String row_ids= message.obj.toString();
                    selectedRowIds=row_ids.split(",");
                    for (int i = 0; i < inputViews.size(); i++) {
                        View view = inputViews.get(i);
                        if (view.getTag() != null) {
                            if (view.getTag().toString().equals("rows_id")) {
                                EditText editText = (EditText) inputViews.get(i);
                                editText.setText(String.format("已选%d张优惠券",selectedRowIds.length));
                            }
                        }
                    }
                    selectedCouponIndex=9999;
                    requestAppEntryResult(couponResults.get(Integer.parseInt(selectedRowIds[0])));
                }else{
                    for (int i = 0; i < inputViews.size(); i++) {
                        View view = inputViews.get(i);
                        if (view.getTag() != null) {
                            if (view.getTag().toString().equals("rows_id")) {
                                EditText editText = (EditText) inputViews.get(i);
                                setFieldText(editText, couponResults.get(message.arg1).getRemark());
                            }
                        }
                    }
                    // Single pick: the picker shows that coupon's remark, and its remove_fields
                    // decides the password row.
                    selectedCouponIndex=message.arg1;
                    requestAppEntryResult(couponResults.get(selectedCouponIndex));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View view) {
        // Measures the three amount labels without limits so the divider lines can start just
        // after the widest label plus 15 dp. Example: widths 120, 150 and 90 px at density 2 give
        // a left margin of 180 px.
        consumeAmountLabel.measure(0, 0);
        discountAmountLabel.measure(0, 0);
        realAmountLabel.measure(0, 0);
        if (AppData.typeface != null) {
            consumeAmountValue.setTypeface(AppData.typeface);
            discountAmountValue.setTypeface(AppData.typeface);
            realAmountValue.setTypeface(AppData.typeface);
        }
        int max = consumeAmountLabel.getMeasuredWidth() > discountAmountLabel.getMeasuredWidth() ?
                consumeAmountLabel.getMeasuredWidth() : discountAmountLabel.getMeasuredWidth();
        max = max > realAmountLabel.getMeasuredWidth() ? max : realAmountLabel.getMeasuredWidth();
        max += (int)(15 * AppData.screenDensity);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.lineView).
                getLayoutParams();
        layoutParams.leftMargin = max;
        layoutParams = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.lineView2).
                getLayoutParams();
        layoutParams.leftMargin = max;
        layoutParams = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.lineView3).
                getLayoutParams();
        layoutParams.leftMargin = max;
    }

    public void requestAppEntryResult(CouponAppResultData response) {
        // Hides the password row when the coupon's remove_fields contains pwd and shows it
        // otherwise. With no password row built, nothing happens.
        if(response.getRemove_fields()!=null&&response.getRemove_fields().indexOf("pwd")!=-1){
            if(passwordRow==null) return;
            passwordRow.setVisibility(View.GONE);
        }
        else{
            if(passwordRow==null) return;
              passwordRow.setVisibility(View.VISIBLE);
        }

    }

    public void returnResult(){
        // Sets RESULT_OK with the updated order as listmodel only after a coupon was applied,
        // adding isQuickPay 1 and any notify_url in quick pay. Otherwise the activity's result is
        // left as it was. The activity is not closed here.
        if(couponApplied) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (!AppData.isRelease) Logger.logInfo("isQuickPay",""+quickPayMode);
            if (quickPayMode) {
                bundle.putString("isQuickPay", "1");
                if (notifyUrl != null && notifyUrl.length() > 0) {
                    bundle.putString("notify_url", notifyUrl);
                }
            }
            bundle.putString("listmodel", AppData.gson.toJson(payOrder));
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan is handled. The code fills the pending field with the cursor at
        // the end, and then the current app's credentials are fetched again; the token reply ends
        // in a submit for currentMode.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            String value=data.getStringExtra("code");
            EditText editText;
            View view;
            Iterator e = inputViews.iterator();
            while(e.hasNext()) {
                view = (View)e.next();
                if(view.getTag() != null) {
                    if(view.getTag().toString().equals(pendingFieldName)) {
                        editText = (EditText)view;
                        editText.setText(value);
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
            if(appItems!=null&&appItems.size()>0){
                showWaitDialog(getString(R.string.waitting));
                requestAppEntry(appItems.get(currentAppIndex));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // The finish button reports the order if a coupon was applied, then closes the
            // activity.
            case R.id.sureButton:
                returnResult();
                getActivity().finish();
                break;
            case R.id.sureButton2:
                // A manual submit always leaves quick pay.
                quickPayMode =false;
                // A missing key, token or settings sends the request through the credential fetch,
                // whose token reply resumes this same submit. Otherwise the submit runs at once,
                // and its dialog appears only once validation has passed.
                if (appItems.get(currentAppIndex).getAes_key()==null||
                        appItems.get(currentAppIndex).getApp_token()==null||
                        appItems.get(currentAppIndex).getAes_key().length() == 0 ||
                        appItems.get(currentAppIndex).getApp_token().length() == 0||
                        appItems.get(currentAppIndex).getSetting() == null) {
                    showWaitDialog(getString(R.string.waitting));
                    requestAppEntry(appItems.get(currentAppIndex));
                } else {
                    switch (currentMode) {
                        case MODE_CHECK:
                        case MODE_QUERY:
                            submitCoupon();
                            break;
                        case MODE_PAY:
                            submitRefund();
                            break;
                        default:
                            dismissWaitDialog();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_app_layout, container, false);
        return view;
    }


    @Override
    public void onDestroy() {
        TaskManager.getInstance().removeByKey(logTag); // 取消本页面的请求
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the form returns to the list. Back from the list reports the result and pops a
        // child fragment if there is one; otherwise it returns false so the activity handles the
        // key.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(viewState != VIEW_LIST) {
                switchView(VIEW_LIST);
                return true;
            } else {
                returnResult();
                if(getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The labels and value views must be found before initData and initView, which write to
        // and measure them.
        consumeAmountLabel = (TextView)view.findViewById(R.id.xfjeItemText);
        discountAmountLabel = (TextView)view.findViewById(R.id.yfjeItemText);
        realAmountLabel = (TextView)view.findViewById(R.id.realAmtItemText);

        consumeAmountValue = (TextView)view.findViewById(R.id.xfjeValueText);
        discountAmountValue = (TextView)view.findViewById(R.id.yfjeValueText);
        realAmountValue = (TextView)view.findViewById(R.id.realAmtValueText);

        appListView =(ListView)view.findViewById(R.id.mListView);
        contentContainer =(LinearLayout)view.findViewById(R.id.contentLayout);
        leftPanel = view.findViewById(R.id.layout1);
        rightPanel = view.findViewById(R.id.layout2);

        submitButton = (Button)view.findViewById(R.id.sureButton2);
        finishButton = (Button)view.findViewById(R.id.sureButton);

        // initData binds appListView and may call showAmounts, so it must follow the lookups
        // above.
        initData();

        submitButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        appListView.setOnItemClickListener(new AppItemClickListener());
        // Every callback shares logTag and messageHandler, so their replies all reach
        // processMessage.
        tradeRequest=new NetStatusReporter(getActivity(),logTag,messageHandler);
        queryCallback= new NetDownloadNotifier(getActivity(),logTag,messageHandler);
        entryCallback=new NetAuthNotifier(getActivity(),logTag,messageHandler);
        tokenCallback=new NetSocketNotifier(getActivity(),logTag,messageHandler);
        waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // CancelListener is built with this fragment, while the dialog itself is set not to be
        // cancelable.
        waitDialog.setOnCancelListener(new CancelListener(this));
        waitDialog.setCancelable(false);

        titleInterface.setRightClickListener(new StepClickListener(this));

        scanHelper = new ScanCallbacks(handler);
        scanHelper.setOnScanListener(new ScanResultCallback(this));

        // Runs last, after the labels have their text, so the measured widths are final.
        initView(view);
    }

    /**
     * List tap. If the tapped app already has an applied record, a confirmation dialog for
     * refunding it opens, and the record's position in appliedApps is stored. Otherwise the app's
     * query form opens, provided the app has settings.
     */
    class AppItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean selectFlag = false;
            Iterator<PayAppInfoModel> it = appliedApps.iterator();
            while (it.hasNext()) {
                PayAppInfoModel item = it.next();
                // Apps are matched by app id, so any applied record for the tapped app counts.
                if (item.getApp_id().equals(appItems.get(position).getApp_id())) {
                    selectFlag = true;
                }
            }
            if (selectFlag) {
                for (int i = 0; i < appliedApps.size(); i++) {
                    if (appliedApps.get(i).getApp_id().equals(appItems.get(position).getApp_id())) {
                        if (appItems == null) {
                            appItems = new ArrayList<>();
                            for (AppGeneralData.AppItemData info : new
                                    AppDataStore(getActivity()).getAllApps()) {
                                if ("1".equals(info.getApp_inside())) appItems.add(info);
                            }
                        }
                        // Each matching record sets selectedPayInfoIndex and opens a dialog, so
                        // the last match is the one the confirmation acts on.
                        selectedPayInfoIndex = i;
                        MessageDialog messageDialog = new MessageDialog(getActivity(), R.style.dialogstyle2, messageHandler);
                        messageDialog.setContentSpan(getString(R.string.sfyqxyh), null, true);
                        // The index 3 is what processMessage checks in arg1 before starting the
                        // refund.
                        messageDialog.setSelectedIndex(3);
                        messageDialog.show();
                    }
                }
            } else {
                if (appItems.get(position).getSetting() != null) {
                    // A new form always starts in query mode, and the app's name becomes the
                    // title.
                    currentMode = MODE_QUERY;
                    titleInterface.setTitle(appItems.get(position).getApp_name());
                    currentAppIndex = position;
                    // The list item's key is loaded here. It may be null until the credential
                    // fetch fills it in.
                    aesKey = appItems.get(position).getAes_key();
                    if (!AppData.isRelease)
                        Logger.logInfo("setting", AppData.gson.toJson(appItems.get(position).getSetting()));
                    showSettingFields(appItems.get(position).getSetting());
                    switchView(VIEW_FORM);
                }
                else {
                    ToastUtil.show(getActivity(), getString( R.string.yypzxxcw));
                }
            }
        }
    }
}

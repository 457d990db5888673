/*
 * Runs the cashier home screen: a top pager of today's income per currency, a paged grid of
 * function entries, and a button that opens payment or a configured shop app. Signed requests go
 * through TaskManager with notifier objects that share requestTag and post results to
 * consumeMessageHandler; handleMessage then dispatches on msg.what. The app path chains onClick →
 * requestAppEntry → handleAppDetail → requestToken → handleTokenData → launchWithToken, and each
 * step relies on appDetail, appType and aesKey set by the one before. requestType records the
 * request in flight so cancelTasks can remove it on destroy. onViewCreated must find the views
 * before initMenu and initView use them.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.MainMenuPageAdapter;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.callback.NetUploadNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.model.CollectRecordModel;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.ui.consume.CheckAmtActivity;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.cancel.CancleTradeActivity;
import com.brilavo.smartphonepos.ui.consume.currency.ManagerCurrencyActivity;
import com.brilavo.smartphonepos.ui.consume.order.ManagerTradeActivity;
import com.brilavo.smartphonepos.ui.consume.record.TradeRecordActivity;
import com.brilavo.smartphonepos.ui.handover.HandOverActivity;
import com.brilavo.smartphonepos.ui.print.PrintTradeActivity;
import com.brilavo.smartphonepos.ui.setting.DevicesManageActivity;
import com.brilavo.smartphonepos.ui.setting.SettingParamsActivity;
import com.brilavo.smartphonepos.ui.settlement.SettlementActivity;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.widget.CircleView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The helper listener, handler and task classes are each built with this instance, which is why
 * several members are package-private rather than private.
 */
public class ConsumeOpFragment extends BaseFragment implements View.OnClickListener {

    private Button cashButton;
    private FrameLayout myGridFrame;

    private ViewGroup moneyLayout;
    private LinearLayout buttonLayout;

    /**
     * Starts at 0, so a first reported total of 0 counts as unchanged and is not written to
     * UserPrefs.
     */
    private double lastTotal;

    /**
     * Set to 8 in initMenu before initGridPages runs; each MainMenuPageAdapter gets it along with
     * its page index to pick its slice of appItems.
     */
    int pageSize;

    private List<View> gridPages;
    private MyPagerAdapter menuPagerAdapter;
    private List<MainMenuPageAdapter> gridAdapters;
    private ViewPager menuViewPager;
    private List<GridView> gridViews;

    CircleView menuIndicator;
    CircleView topIndicator;

    private ViewPager topViewPager;
    private MyPagerAdapter topPagerAdapter;

    List<AppItem> appItems;

    /**
     * Every notifier is built with this same tag.
     */
    private String requestTag = "ConsumeOpFragment";
    /**
     * 0 means no tracked request; otherwise it holds REQUEST_APPENTRY or REQUEST_REPORT. Every
     * handled message code resets it to 0.
     */
    private int requestType = 0;

    /**
     * position indexes the full appItems list, and an index past its end is ignored. Ids are
     * tested first and two raw names last, so the first matching branch wins; any item that
     * matches no branch returns without starting anything.
     */
    void openItem(int position) {

        if (position < appItems.size()) {
            Intent intent;
            if (6 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), DevicesManageActivity.class);
            } else if (-1 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), SettingParamsActivity.class);
            } else if (1 == appItems.get(position).getAppid()) {

                // A nonzero status blocks the entry: location is restarted and the message for
                // that status code is shown instead. Only 0 lets the cancel screen open.
                int c = AppData.getInstance().checkFenceStatus();
                if (c != 0) {
                    AppData.getInstance().startLocation();
                    ToastUtil.show(getActivity(), FileUtils.getLocationErrorMessage(c));
                    return;
                }

                intent = new Intent(getActivity(), CancleTradeActivity.class);
            } else if (3 == appItems.get(position).getAppid()) {
                // Printing needs a print type set; at 0 (no printing) the entry only shows a toast.
                if (0 == AppData.printType) {
                    ToastUtil.show(getActivity(), getString(R.string.cannot_print));
                    return;
                }
                intent = new Intent(getActivity(), PrintTradeActivity.class);
            } else if (2 == appItems.get(position).getAppid()) {
                Intent intent1 = new Intent(getActivity(), HandOverActivity.class);
                // This is started on the host activity with request code 1111, so the result goes
                // to the activity rather than to this fragment, and the method returns before the
                // shared startActivity below.
                getActivity().startActivityForResult(intent1, 1111);
                return;
            } else if (4 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), SettlementActivity.class);
            } else if (5 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), TradeRecordActivity.class);
            } else if ("我的应用".equals(appItems.get(position).getAppname())) {
                intent = new Intent(getActivity(), WebViewActivity.class);
                // Logs only whether a cookie exists for serverUrl, never the cookie itself.
                Logger.logInfo("msg", "cookie present: "
                        + (CookieManager.getInstance().getCookie(AppData.serverUrl) != null));
                // The path is appended straight onto serverUrl with no separator added.
                intent.putExtra("url", AppData.serverUrl + "appmts!index.do");
            } else if ("应用市场".equals(appItems.get(position).getAppname())) {
                intent = new Intent(getActivity(), WebViewActivity.class);
                Logger.logInfo("msg", "cookie present: "
                        + (CookieManager.getInstance().getCookie(AppData.serverUrl) != null));
                intent.putExtra("url", AppData.serverUrl + "appm!index.do");
            } else if (5 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), ManagerTradeActivity.class);
            } else if (8 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), ManagerCurrencyActivity.class);
            } else if (9 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), ManagerTradeActivity.class);
            } else if (10 == appItems.get(position).getAppid()) {
                intent = new Intent(getActivity(), CheckAmtActivity.class);
            } else return;
            getActivity().startActivity(intent);
        }
    }

    /**
     * Builds the signed report request. The token is encoded on its own, and the report fields are
     * encoded and AES-encrypted with the stored aes_key to form the data parameter. The sign
     * parameter is the MD5 of the encoded token plus the encoded data, RSA-encrypted with the
     * merchant public key and hex-encoded, so the signature covers the ciphertext, not the
     * plaintext. The response arrives through reportRequest.
     */
    final void requestReport() {
        // Set before building so that cancelTasks can find reportRequest as soon as the task is
        // submitted.
        requestType = REQUEST_REPORT;

        List<NameValuePair> params = ParamListFactory.create();
        try {

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String md5Keys = ParamEncoder.encode(map);

            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("shop_no", AppData.getInstance().userInfo.getShop_no());
            // getCurrentTime is multiplied by 1000, so it is taken as seconds and turned into
            // milliseconds for formatting, e.g. 60 becomes 60000.
            dataMap.put("edate", ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000l));
            // In standalone mode the range is a single day (sdate equals edate) and the terminal
            // fields are left out; otherwise the range starts at the staff start time.
            if (AppData.isStandalone) {
                dataMap.put("sdate", dataMap.get("edate"));
            } else {
                dataMap.put("scr_id", AppData.getInstance().userInfo.getScr_id());
                dataMap.put("tml_no", PrefsStore.getString(getActivity(), "tml_no", ""));
                dataMap.put("sdate", UserPrefs.getStaffStartTime(getActivity()));
                dataMap.put("shop_id", UserPrefs.getOrdShopId(getActivity()));
            }
            dataMap.put("status", "1");

            String sign2 = ParamEncoder.encode(dataMap);
            // The plaintext parameters are logged only in non-release builds.
            if (!AppData.isRelease) {
                Logger.logInfo("getDataRequestParams", sign2);
            }
            String data = Crypto.aesEncrypt(sign2, PrefsStore.getString(getActivity(), "aes_key", ""));
            params.add(new BasicNameValuePair("data", data));

            Map<String, String> encryptedDataMap = new HashMap<String, String>();
            encryptedDataMap.put("data", data);
            String sign = ParamEncoder.encode(encryptedDataMap);

            byte[] signBytes = Crypto.md5(md5Keys + sign).getBytes();
            String mPublicKey = PrefsStore.getString(getActivity(), "merchant_public_key", "");
            byte[] signResult = Crypto.rsaEncrypt(signBytes, mPublicKey);
            String signValues = Crypto.toHex(signResult);
            params.add(new BasicNameValuePair("sign", signValues));

            HttpRequestTaskFactory task = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/order/report?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, reportRequest, task);
        } catch (Exception e) {
            // Any failure while building or submitting is retried by recursion while the counter
            // stays below 3. Traced from 0: failures raise it to 1 and 2 (both retry), then to 3,
            // where retrying stops.
            reportRetryCount++;
            if (reportRetryCount < 3) {
                requestReport();
            }
            e.printStackTrace();
        }
    }

    /**
     * Picks one string array by flavor flags in a fixed priority order and turns each raw name
     * into an AppItem with a localized label and numeric id. It then creates the menu pager state
     * and two notifiers. This must run after menuViewPager and menuIndicator are found, and before
     * onResume touches errorFlags.
     */
    private void initMenu() {
        appItems = new ArrayList<AppItem>();
        String[] itemNames;
        // Any one of these flags selects the short list, including the region flavor when its menu
        // is disabled, so the branches below apply only when all of them are false.
        if (AppData.isLiteTerminal || AppData.lessMenuFlavor1 || AppData.lessMenuFlavor2 || AppData.lessMenuFlavor3
                || AppData.lessMenuFlavor4 || AppData.lessMenuFlavor5 || AppData.lessMenuFlavor6
                || AppData.lessMenuFlavor7 || AppData.showTitleBankIcon || AppData.lessMenuFlavor8
                || AppData.lessMenuFlavor9 || AppData.isStandalone
                || (AppData.regionFlavor && !AppData.regionMenuEnabled) || AppData.lessMenuFlavor10) {
            itemNames = getResources().getStringArray(R.array.main_page_name_less);
        } else if ((AppData.regionFlavor || AppData.regionBranchFlavor) && AppData.regionMenuEnabled) {
            itemNames = getResources().getStringArray(R.array.main_page_name_sxnx);
        } else if (AppData.welcomeFlavor) {
            itemNames = getResources().getStringArray(R.array.main_page_name_xcf);
        } else if (AppData.secondaryMenuFlavor) {
            itemNames = getResources().getStringArray(R.array.main_page_name_kayou);
        } else if (AppData.tertiaryMenuFlavor) {
            itemNames = getResources().getStringArray(R.array.main_page_name_xjnx);
        } else {
            itemNames = getResources().getStringArray(R.array.main_page_name);
        }
        for (String name : itemNames) {
            AppItem item = new AppItem();
            item.setAppname(name);
            // Matching uses the raw resource names, and the label is then replaced by a localized
            // string, so later code must identify items by appid. Any name not listed becomes a
            // settings entry with id -1; no name here yields id 7.
            switch (name) {
                case "消费撤销":
                    item.setAppname(getString(R.string.xfcx));
                    item.setAppid(1);
                    break;
                case "交接班":
                    item.setAppname(getString(R.string.jiaojie));
                    item.setAppid(2);
                    break;
                case "打印":
                    item.setAppname(getString(R.string.dy));
                    item.setAppid(3);
                    break;
                case "批结算":
                    item.setAppname(getString(R.string.pjs));
                    item.setAppid(4);
                    break;
                case "数据报表":
                    item.setAppname(getString(R.string.main_name_datareport));
                    item.setAppid(5);
                    break;
                case "设备管理":
                    item.setAppname(getString(R.string.device_manager));
                    item.setAppid(6);
                    break;
                case "异常订单":
                    item.setAppname(getString(R.string.err_order));
                    item.setAppid(9);
                    break;
                case "余额查询":
                    item.setAppname(getString(R.string.yuechaxun));
                    item.setAppid(10);
                    break;
                case "货币管理":
                    item.setAppname(getString(R.string.main_name_currency_manager));
                    item.setAppid(8);
                    break;
                default:
                    item.setAppname(getString(R.string.setting));
                    item.setAppid(-1);
                    break;
            }

            item.setApptype(2);

            appItems.add(item);
        }
        // The same map instance goes to every page adapter, so onResume can change a flag and just
        // ask the adapters to redraw.
        errorFlags = new HashMap<String, Boolean>();
        gridViews = new ArrayList<GridView>();
        gridPages = new ArrayList<>();
        menuPagerAdapter = new MyPagerAdapter(getActivity(), gridPages);
        gridAdapters = new ArrayList<>();

        // Must be set before initGridPages, which divides by it.
        pageSize = 8;
        initGridPages();
        menuViewPager.setAdapter(menuPagerAdapter);
        menuViewPager.setOnPageChangeListener(new MenuPageChangeListener(this));
        menuPagerAdapter.notifyDataSetChanged();
        // Both notifiers post their results to consumeMessageHandler under the same requestTag. getTaskDelay
        // uses them as keys when cancelling.
        lastTradeTask = new NetUploadNotifier(getActivity(), requestTag, consumeMessageHandler);
        reportRequest = new NetPingNotifier(getActivity(), requestTag, consumeMessageHandler);

        Typeface typeFace = AppData.typeface;
    }

    /**
     * Inflates one grid page per pageSize items and wires each page's adapter and click listener.
     * The page count is a ceiling division: 9 items → (8/8)+1 = 2 pages, 8 items → (7/8)+1 = 1. An
     * empty list still gives 1 page, because -1/8 truncates to 0.
     */
    private void initGridPages() {
        int pages = (appItems.size() - 1) / pageSize + 1;
        menuIndicator.setNum(pages);

        for (int pageIndex = 0; pageIndex < (appItems.size() - 1) / pageSize + 1; pageIndex++) {
            View gv = View.inflate(getActivity(), R.layout.consume_gridview_item, null);
            gridPages.add(gv);
            GridView pageGridView = (GridView) gv.findViewById(R.id.mGridView);
            MainMenuPageAdapter adapter = new MainMenuPageAdapter(getActivity(), appItems, pageIndex, pageSize, errorFlags);
            pageGridView.setAdapter(adapter);
            gridAdapters.add(adapter);
            gridViews.add(pageGridView);
            // Each page gets its own listener that carries that page's index.
            pageGridView.setOnItemClickListener(new ConsumeItemClickListener(this, pageIndex));
        }
    }

    /**
     * These hold whichever income view was built last; showIncome overwrites them for each
     * currency page.
     */
    private View incomeItemView;
    private TextView amountView;
    private TextView currencyView;

    private Format amountFormat;


    /**
     * Replaces incomeViews with a single zero-amount placeholder page. The currency label comes
     * from the "usedCurrency" preference: the text after the first comma, cut at the first space,
     * so "a,B C" gives "B". If there is no comma, indexing [1] throws, the exception is caught,
     * and the whole stored string (or the default) is used.
     */
    private void showEmptyIncome() {
        incomeItemView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
        incomeViews.clear();
        incomeViews.add(incomeItemView);
        TextView currency = (TextView) incomeItemView.findViewById(R.id.currency);
        TextView amount = (TextView) incomeItemView.findViewById(R.id.amount);
        ImageView eyeIcon = (ImageView) incomeItemView.findViewById(R.id.btn_eye);
        // The amount TextView is stored as the eye icon's tag, so both the listener and the code
        // below reach it through getTag.
        eyeIcon.setTag(amount);
        eyeIcon.setActivated(hideAmount);
        eyeIcon.setOnClickListener(new ConsumeHideAmountListener(this));

        String usedCurrency = PrefsStore.getString(getActivity(), "usedCurrency", getString(R.string.rmb));
        try {
            String[] currencyArray = usedCurrency.split(",");
            String[] currencys = currencyArray[1].split(" ");
            usedCurrency = currencys[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout parentLayout = (LinearLayout) incomeItemView.findViewById(R.id.parentLayout);
        parentLayout.setGravity(Gravity.CENTER);
        currency.setText(getString(R.string.today_my_currency, usedCurrency));
        currency.setTextColor(getResources().getColor(R.color.main_color));
        amount.setText("0.00");
        TextView tag = (TextView) eyeIcon.getTag();
        // With amounts hidden, the mask replaces the "0.00" just set. Otherwise the TextView's own
        // tag, if any, is shown, falling back to " 0.00".
        if (eyeIcon.isActivated()) {
            tag.setText("*****");
        } else {
            String temp = tag.getTag() != null ? (String) tag.getTag() : " 0.00";
            tag.setText(temp);
        }
        // Callers that show this placeholder set the indicator count themselves afterwards.
        topIndicator.setNum(0);
    }

    private int incomeCount = 0;

    /**
     * Decodes the report payload and rebuilds the top pager. If both income and refund lists are
     * null or empty, it shows the placeholder. Otherwise it adds one page per income currency with
     * the net amount, then one page per refund-only currency with a negative amount. Amounts
     * arrive in minor units and are divided by 100. An exception part way (for example a
     * trade_amount that cannot be parsed) is caught, and the pager is not rebuilt.
     */
    private void showIncome(Model model) {

        try {
            String dataJson = PayUtils.buildResponse(getActivity(), model);
            if (TextUtils.isEmpty(dataJson)) {
                return;
            }
            DataReportModel result = AppData.gson.fromJson(dataJson, DataReportModel.class);

            // The placeholder is used only when both lists are empty. Income with no refunds, or
            // refunds with no income, go on to the pages below.
            if (result.getIncome() == null || result.getIncome().size() == 0) {
                if (result.getRefund() == null || result.getRefund().size() == 0) {
                    showEmptyIncome();
                    topIndicator.setNum(incomeViews.size());
                    topIndicator.setCurrentPosition(0);
                    topPagerAdapter = new MyPagerAdapter(getActivity(), incomeViews);
                    topViewPager.setAdapter(topPagerAdapter);
                    return;
                }
            }

            incomeList = result.getIncome();
            incomeViews.clear();
            if (incomeList != null && incomeList.size() > 0) {
                // Records how many income currencies were shown.
                incomeCount = incomeList.size();
                for (final DataReportModel.IncomeBean income : incomeList) {
                    incomeItemView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
                    LinearLayout parentLayout = (LinearLayout) incomeItemView.findViewById(R.id.parentLayout);
                    parentLayout.setGravity(Gravity.CENTER);
                    incomeViews.add(incomeItemView);
                    currencyView = (TextView) incomeItemView.findViewById(R.id.currency);
                    amountView = (TextView) incomeItemView.findViewById(R.id.amount);
                    amountFormat = new DecimalFormat("0.00");
                    currencyView.setTextColor(getResources().getColor(R.color.main_color));
                    currencyView.setText(getString(R.string.today_my_currency, income.getCurrency()));
                    ImageView eyeIcon = (ImageView) incomeItemView.findViewById(R.id.btn_eye);
                    eyeIcon.setTag(amountView);
                    eyeIcon.setActivated(hideAmount);
                    eyeIcon.setOnClickListener(new IncomeHideAmountListener(this, income));
                    // Only the first refund with the same currency is subtracted, because of the
                    // break below.
                    double refound = 0.0;
                    if (result.getRefund() != null && result.getRefund().size() > 0) {
                        // 取第一条同币种的退款
                        for (DataReportModel.RefundBean refundBean : result.getRefund()) {
                            if (income.getCurrency().equals(refundBean.getCurrency())) {
                                double discount;
                                // A missing, empty or unparseable discount counts as 0. A bad
                                // trade_amount is not caught here and ends the whole method
                                // through the outer catch.
                                if (refundBean.getTrade_discout_amount() != null && refundBean.getTrade_discout_amount().length() > 0) {
                                    try {
                                        discount = Double.parseDouble(refundBean.getTrade_discout_amount());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        discount = 0.0;
                                    }
                                } else {
                                    discount = 0.0;
                                }
                                refound = (Double.parseDouble(refundBean.getTrade_amount()) - discount) / 100;
                                break;
                            }
                        }
                    }
                    double discount;
                    if (income.getTrade_discout_amount() != null && income.getTrade_discout_amount().length() > 0) {
                        try {
                            discount = Double.parseDouble(income.getTrade_discout_amount());
                        } catch (Exception e) {
                            e.printStackTrace();
                            discount = 0.0;
                        }
                    } else {
                        discount = 0.0;
                    }
                    double amount = (Double.parseDouble(income.getTrade_amount()) - discount) / 100;
                    String sign = income.getCurrency_sign() + " " + amountFormat.format(amount - refound);
                    amountView.setText(sign);
                    // The unmasked text is kept as the tag, so the eye toggle can restore it after
                    // showing the mask.
                    amountView.setTag(sign);
                    // The tag was set just above, so when amounts are not hidden, the visible text
                    // is the computed value.
                    TextView tag = (TextView) eyeIcon.getTag();
                    if (eyeIcon.isActivated()) {
                        tag.setText("*****");
                    } else {
                        String temp = income.getCurrency_sign() + " 0.00";
                        temp = tag.getTag() != null ? (String) tag.getTag() : temp;
                        tag.setText(temp);
                    }
                    ((ViewGroup.MarginLayoutParams) currencyView.getLayoutParams()).topMargin = 0;
                }
            }
            // A refund whose currency has no income page gets its own page. The inner scan checks
            // every income entry, so a match anywhere suppresses the page.
            if (result.getRefund() != null && result.getRefund().size() > 0) {
                for (final DataReportModel.RefundBean refund : result.getRefund()) {
                    boolean isExist = false;
                    if (result.getIncome() != null && result.getIncome().size() > 0) {
                        for (DataReportModel.IncomeBean income : result.getIncome()) {
                            if (refund.getCurrency().equals(income.getCurrency())) {
                                isExist = true;
                            }
                        }
                    }
                    if (!isExist) {
                        incomeItemView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
                        ImageView eyeIcon = (ImageView) incomeItemView.findViewById(R.id.btn_eye);
                        eyeIcon.setTag(incomeItemView.findViewById(R.id.amount));
                        eyeIcon.setActivated(hideAmount);
                        eyeIcon.setOnClickListener(new ConsumeAmountToggleListener(this, refund));
                        LinearLayout parentLayout = (LinearLayout) incomeItemView.findViewById(R.id.parentLayout);
                        parentLayout.setGravity(Gravity.CENTER);
                        incomeViews.add(incomeItemView);
                        currencyView = (TextView) incomeItemView.findViewById(R.id.currency);
                        amountView = (TextView) incomeItemView.findViewById(R.id.amount);
                        amountFormat = new DecimalFormat("0.00");
                        currencyView.setTextColor(getResources().getColor(R.color.main_color));
                        currencyView.setText(getString(R.string.today_my_currency, refund.getCurrency()));
                        double discount;
                        if (refund.getTrade_discout_amount() != null && refund.getTrade_discout_amount().length() > 0) {
                            try {
                                discount = Double.parseDouble(refund.getTrade_discout_amount());
                            } catch (Exception e) {
                                e.printStackTrace();
                                discount = 0.0;
                            }
                        } else {
                            discount = 0.0;
                        }
                        double amount = (Double.parseDouble(refund.getTrade_amount()) - discount) / 100;
                        // Shows a negative amount: refund "2000" with no discount gives the sign
                        // followed by " -20.00".
                        String sign = refund.getCurrency_sign() + " " + "-" + amountFormat.format(amount);
                        amountView.setText(sign);
                        amountView.setTag(sign);
                        TextView tag = (TextView) eyeIcon.getTag();
                        if (eyeIcon.isActivated()) {
                            tag.setText("*****");
                        } else {
                            String temp = refund.getCurrency_sign() + " 0.00";
                            temp = tag.getTag() != null ? (String) tag.getTag() : temp;
                            tag.setText(temp);
                        }
                        ((ViewGroup.MarginLayoutParams) currencyView.getLayoutParams()).topMargin = 0;
                    }

                }
            }
            // A new adapter is built over the refilled incomeViews, and the indicator is reset to
            // the first page.
            topIndicator.setNum(incomeViews.size());
            topIndicator.setCurrentPosition(0);
            topPagerAdapter = new MyPagerAdapter(getActivity(), incomeViews);
            topViewPager.setAdapter(topPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This handler is given to every notifier, dialog helper and download launcher in this class,
     * so all of their results come back on the thread that created it.
     */
    private Handler consumeMessageHandler = new ConsumeMessageHandler(this);

    private List<DataReportModel.IncomeBean> incomeList;
    /**
     * Per-menu flags shared with the page adapters; onResume fills the key "9".
     */
    private Map<String, Boolean> errorFlags;

    /**
     * Safe to call repeatedly or before the dialog exists, which is why the error paths call it
     * freely.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 使用Token启动应用
    private void launchWithToken(String token) {
        dismissLoading();
        requestType = 0;
        if (appType.contains("2")) {
            // 加载本地应用
            if (ScreenUtil.getPackageInfo(getActivity(), appDetail.getOpt1()) != null) {
                try {
                    ScreenUtil.launchApp(getActivity(), appDetail.getOpt1(), appDetail.getOpt2(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PosServiceLauncher.startFileDownload(getActivity(), appDetail.getApp_id(), appDetail.getDown_url(), consumeMessageHandler);
            }
        } else if (appType.contains("1")) {
            // 加载网络应用
            String requestParams = "";
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
                map.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
                map.put("timestamp", System.currentTimeMillis() + "");
                map.put("language", ToastUtil.getLanguage(getActivity()));

                String sign = ParamEncoder.encode(map);
                // If encryption fails, requestParams stays empty and the web page still opens with
                // an empty data parameter.
                requestParams = Crypto.aesEncrypt(sign, aesKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A "?" is added only when missing, so the query string attaches directly after it.
            if (tmlUrl != null && !tmlUrl.endsWith("?")) {
                tmlUrl += "?";
            }
            tmlUrl += "app_token=" + token + "&data=" + requestParams;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", tmlUrl);
            getActivity().startActivity(intent);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.error));
        }
    }

    /**
     * entryRequest and tokenRequest are created in onViewCreated, reportRequest and lastTradeTask
     * in initMenu. getTaskDelay treats the notifiers as TaskKeys and uses their timestamps to
     * cancel them.
     */
    private NetTimeoutNotifier entryRequest;
    private NetSocketNotifier tokenRequest;
    private NetPingNotifier reportRequest;
    private NetUploadNotifier lastTradeTask;

    /**
     * When non-null, cancelTasks removes its queued task by timestamp.
     */
    TaskKey pollTask = null;

    /**
     * Counts failed attempts to build the report request and caps the recursive retries.
     */
    private int reportRetryCount;

    private String tmlUrl;
    private String appToken;
    private String appKey;
    private String opt1;
    private String opt2;
    private String opt3;
    private AppDetailInfo appDetail;
    private String appType;
    private String aesKey;
    private LoadingDialog2 loadingDialog;

    /**
     * Values stored in requestType. They are kept nonzero because 0 means no request is in flight.
     */
    private final int REQUEST_APPENTRY = 1;
    private final int REQUEST_REPORT = 10;

    /**
     * Ignores messages once the fragment is detached, because every branch needs the activity.
     * Every message is first passed to PermissionHelper, then dispatched by code. Each handled
     * code clears requestType.
     */
    void handleMessage(Message msg) {
        Model model = null;

        if (getActivity() == null) return;
        PermissionHelper.requestPermissions2(this, msg);
        switch (msg.what) {
            case 6119:
                requestType = 0;
                if (msg.obj != null) {
                    // The payload is decrypted before parsing. A parse failure leaves result null,
                    // so the message is dropped silently.
                    String dataJson = CryptoUtil.decrypt(msg.obj.toString());
                    CollectRecordModel result = null;
                    try {
                        Logger.logInfo("record:", dataJson);
                        result = AppData.gson.fromJson(dataJson, CollectRecordModel.class);
                    } catch (Exception e) {
                        // 解析失败时不处理
                    }
                    // A total that cannot be parsed stays 0. The value is saved only when it
                    // differs from lastTotal and the fragment is attached, e.g. 12.5 is stored as
                    // "12.50". lastTotal is updated even when the fragment is not attached.
                    if (result != null && result.getRet() == 0) {
                        double total = 0;
                        try {
                            total = Double.parseDouble(result.getTotalamount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (total != lastTotal) {
                            if (isAdded()) {
                                UserPrefs prefs = new UserPrefs(getActivity());
                                prefs.saveAccountAmount(String.format("%.2f", total));
                                prefs.clear();
                            }
                            lastTotal = total;
                        }
                    }
                }
                break;

            case 6118:
                requestType = 0;
                if (isAdded() && msg.obj != null) {
                    String dataJson = msg.obj.toString();
                    if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                        String errorMessage = getString(R.string.conn_err);
                    } else {
                        String errorMessage = getString(R.string.net_err);
                    }
                }

                break;

            case 6117:
            case 6186:
            case 6187:
                requestType = 0;
                break;

            // 报表数据
            case 6188:
                requestType = 0;
                if (msg.obj != null) {
                    String dataJson = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(dataJson, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (model != null && model.getRet() == 0) {
                        showIncome(model);
                    } else if (model != null && model.getRet() == 6) {
                        DialogHelper.showLoadingDialog(model.getMsg(), getActivity(), consumeMessageHandler);
                    }
                }
                break;

            // 应用入口结果
            case 6298:
                requestType = 0;
                if (msg.obj != null) {
                    String dataJson = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(dataJson, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (model != null && model.getRet() == 0) {
                        handleAppDetail(model);
                    } else if (model != null && model.getRet() == 6) {
                        dismissLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), getActivity(), consumeMessageHandler);
                    } else {
                        if (model != null) {
                            dismissLoading();
                            DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), consumeMessageHandler);
                        } else {
                            dismissLoading();
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(),
                                    consumeMessageHandler);
                        }
                    }
                }
                break;

            // The error text depends on the device's connectivity: conn_err when NetworkUtil2
            // reports a network, net_err when it does not.
            case 6286:
            case 6297:
                requestType = 0;
                dismissLoading();
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    String errorMessage = getString(R.string.conn_err);
                    DialogHelper.showMessageDialog(errorMessage, 2, getActivity(), consumeMessageHandler);
                } else {
                    String errorMessage = getString(R.string.net_err);
                    DialogHelper.showMessageDialog(errorMessage, 2, getActivity(), consumeMessageHandler);
                }
                break;
            case 6287:
            case 6296:
                requestType = 0;
                dismissLoading();
                break;

            // Token结果
            case 6288:
                requestType = 0;
                dismissLoading();
                if (msg.obj != null) {
                    String dataJson = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(dataJson, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (model != null && model.getRet() == 0) {
                        if (model.getData() != null) {
                            handleTokenData(model.getData());
                        } else {
                            dismissLoading();
                            DialogHelper.showSimpleDialog(getString(R.string.return_data_nonull),
                                    getActivity(), consumeMessageHandler);
                        }
                    } else if (model != null && model.getRet() == 6) {
                        dismissLoading();
                        DialogHelper.showLoadingDialog(model.getMsg(), getActivity(), consumeMessageHandler);
                    } else {
                        if (model != null) {
                            dismissLoading();
                            DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), consumeMessageHandler);
                        } else {
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(),
                                    consumeMessageHandler);
                            dismissLoading();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Loaded from "isHideAmount" in onViewCreated and applied to each eye icon through
     * setActivated.
     */
    boolean hideAmount = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consume_layout, null);
        return view;
    }

    /**
     * Order matters: views are found first, the placeholder income page is built before
     * topPagerAdapter wraps incomeViews, and initMenu and initView then use the views found here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        hideAmount = PrefsStore.getBoolean(getActivity(), "isHideAmount", false);
        titleInterface.setBackVisible(true);
        titleInterface.setTitleRes(getResources().getColor(R.color.main_title_bg_color));
        cashButton = (Button) view.findViewById(R.id.goToCashButton);
        moneyLayout = (ViewGroup) view.findViewById(R.id.moneyLayout);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        topIndicator = (CircleView) view.findViewById(R.id.circles);
        menuViewPager = (ViewPager) view.findViewById(R.id.menuViewPager);
        menuIndicator = (CircleView) view.findViewById(R.id.menuCircleView);
        myGridFrame = (FrameLayout) view.findViewById(R.id.myGridFrameView);

        // 欢迎页与金额模块的显示
        if (AppData.welcomeFlavor) {
            view.findViewById(R.id.welcome).setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.welcome).setVisibility(View.GONE);
            moneyLayout.setVisibility(View.VISIBLE);
        }

        // These two notifiers, and the loading dialog, must exist before any request or
        // showLoading call.
        entryRequest = new NetTimeoutNotifier(getActivity(), requestTag, consumeMessageHandler);
        tokenRequest = new NetSocketNotifier(getActivity(), requestTag, consumeMessageHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new ConsumeCancelListener(this));

        menuIndicator.setBitmaps(R.drawable.main_item_point_click, R.drawable.main_item_point_normal);
        topIndicator.setBitmaps(R.drawable.main_item_point_click, R.drawable.main_item_point_normal);
        topViewPager = (ViewPager) view.findViewById(R.id.topviewpager);
        cashButton.setOnClickListener(this);
        showEmptyIncome();
        topPagerAdapter = new MyPagerAdapter(getActivity(), incomeViews);
        topViewPager.setAdapter(topPagerAdapter);
        topViewPager.setOnPageChangeListener(new TopPageChangeListener(this));

        initMenu();
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    // 请求应用入口
    private void requestAppEntry() {
        requestType = REQUEST_APPENTRY;
        List<NameValuePair> params = ParamListFactory.create();

        try {

            Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String md5Keys = ParamEncoder.encode(map);

            Map<String, String> dataMap = new HashMap<String, String>();

            dataMap.put("app_id", PrefsStore.getString(getActivity(), "auto_app_id", ""));
            String auto_app_type = PrefsStore.getString(getActivity(), "auto_app_type", "");
            dataMap.put("app_type", auto_app_type.contains("2") ? "2" : "1");
            String auto_app_size = PrefsStore.getString(getActivity(), "auto_app_size", "");
            dataMap.put("app_size", auto_app_size.contains("3") ? "3" : "1");
            String data = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), PrefsStore.getString(getActivity(), "aes_key", ""));
            params.add(new BasicNameValuePair("data", data));

            Map<String, String> encryptedDataMap = new HashMap<String, String>();
            encryptedDataMap.put("data", data);
            String sign = ParamEncoder.encode(encryptedDataMap);

            byte[] signBytes = Crypto.md5(md5Keys + sign).getBytes();
            String mPublicKey = PrefsStore.getString(getActivity(), "merchant_public_key", "");
            byte[] signResult = Crypto.rsaEncrypt(signBytes, mPublicKey);
            String signValues = Crypto.toHex(signResult);
            params.add(new BasicNameValuePair("sign", signValues));

            HttpRequestTaskFactory task = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/shopapp/entry?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, entryRequest, task);
        } catch (Exception e) {
            dismissLoading();
            ToastUtil.show(getActivity(), getString(R.string.error));
            e.printStackTrace();
        }
    }

    // 请求Token
    private void requestToken(AppDetailInfo model) {
        String url = model.getToken_url();
        appType = model.getApp_type();

        if (url != null && !url.endsWith("?")) {
            url += "?";
        }
        // Every underscore already in the URL, path included, becomes %5F. The "trade_type" added
        // at submit time comes after this step and keeps its underscore.
        if (url.contains("_")) {
            url = url.replace("_", "%5F");
        }

        List<NameValuePair> params = ParamListFactory.create();
        aesKey = model.getAes_key();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
            map.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
            map.put("timestamp", System.currentTimeMillis() + "");
            map.put("language", ToastUtil.getLanguage(getActivity()));

            String sign = ParamEncoder.encode(map);
            String requestParams = Crypto.aesEncrypt(sign, aesKey);
            params.add(new BasicNameValuePair("data", requestParams));
            HttpRequestTaskFactory task = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(), url + "trade_type=app_token" +
                    "&token=" + model.getToken() + "&data=" + requestParams, 0, tokenRequest, task);
        } catch (Exception e) {
            dismissLoading();
            ErrorHelper.showNetworkError(getActivity(), e, consumeMessageHandler);
            e.printStackTrace();
        }
    }

    // 处理应用详情信息
    private void handleAppDetail(Model model) {
        try {
            String dataJson = PayUtils.buildResponse(getActivity(), model);
            if (TextUtils.isEmpty(dataJson)) {
                return;
            }
            appDetail = AppData.gson.fromJson(dataJson, AppDetailInfo.class);
            AppData.appKeys.put(appDetail.getApp_id(), appDetail.getAes_key());
            if (appDetail.getApp_type() != null && appDetail.getApp_type().indexOf("2") != -1) {
                dismissLoading();
                PackageInfo localApp = ScreenUtil.getPackageInfo(getActivity(), appDetail.getOpt1());
                int downVersionCode = 1;
                try {
                    // An unparseable ver_num leaves the required version at 1, so any installed
                    // copy passes. Example: installed versionCode 3 with ver_num "4" triggers a
                    // download; with "3" it does not.
                    downVersionCode = Integer.parseInt(appDetail.getVer_num());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (localApp == null || localApp.versionCode < downVersionCode) {
                    // 开启下载服务
                    if (appDetail.getDown_url() != null && appDetail.getDown_url().indexOf("zip") != -1) {
                        PosServiceLauncher.startFileDownload(getActivity(), appDetail.getApp_id(), appDetail.getDown_url(), consumeMessageHandler);
                        return;
                    } else {
                        PosServiceLauncher.startFileService(getActivity(), "jinxiaocun", appDetail.getDown_url(), consumeMessageHandler);
                        return;
                    }
                }
                if (appDetail.getToken_url() == null) {
                    ToastUtil.show(getActivity(), getString(R.string.tokenurl_nonull));
                } else if ("https://www.payment-platform.example".equals(appDetail.getToken_url())) {
                    try {
                        ScreenUtil.launchApp(getActivity(), appDetail.getOpt1(), appDetail.getOpt2(), appToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showLoading(getString(R.string.waitting), true);
                    requestToken(appDetail);
                }

            } else {
                tmlUrl = appDetail.getTml_url();
                opt1 = appDetail.getOpt1();
                opt2 = appDetail.getOpt2();
                opt3 = appDetail.getOpt3();
                AppData.getDbHelper().updateAppDetail(appDetail);
                requestToken(appDetail);
            }
        } catch (Exception e) {
            dismissLoading();
            ToastUtil.show(getActivity(), getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * The reply is decrypted with the aesKey set in requestToken. The app_token field is read,
     * saved through the database helper with appKey, and used to launch the app. Any failure, such
     * as a missing app_token field, shows an error toast.
     */
    private void handleTokenData(String dataJson) {
        dismissLoading();
        try {
            dataJson = Crypto.aesDecrypt(dataJson, aesKey);
            ScreenUtil.logDebug("dataJson", dataJson);
            JSONObject json = new JSONObject(dataJson);
            appToken = json.getString("app_token");
            AppData.getDbHelper().updateAppToken(appToken, appKey);
            launchWithToken(appToken);
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            ToastUtil.show(getActivity(), getString(R.string.error));
        }
    }

    /**
     * Does nothing if the dialog was never created. A null message falls back to the generic
     * loading text.
     */
    private void showLoading(String msg, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
            if (msg != null) {
                loadingDialog.setMessage(msg);
            } else {
                loadingDialog.setMessage(getString(R.string.loading));
            }
        }
    }

    /**
     * The result is forwarded to PermissionHelper with this handler and a refresh callback before
     * the framework's own handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, consumeMessageHandler,
                new ConsumeRefreshCallback(this), true, 1);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goToCashButton:
                // Standalone and lite terminals need the permission check with code 9603 to pass;
                // a false result stops the click here.
                if (AppData.isStandalone || AppData.isLiteTerminal) {
                    if (!PermissionHelper.checkPermission(getActivity(), consumeMessageHandler, 9603, true, 1)) {
                        return;
                    }
                }

                String appId = PrefsStore.getString(getActivity(), "auto_app_id", "");
                // With the welcome flavor and a configured auto app (non-empty and not "-1"), the
                // button opens that app. Otherwise it goes to payment, gated by the same location
                // fence status check as the cancel entry.
                if (AppData.welcomeFlavor && !TextUtils.isEmpty(appId) && !appId.equals("-1")) {
                    showLoading(getString(R.string.enter_app), true);
                    requestAppEntry();
                } else {
                    int c = AppData.getInstance().checkFenceStatus();
                    if (c == 0) {
                        Intent intent = new Intent(getActivity(), ConsumeActivity.class);
                        getActivity().startActivity(intent);
                        // activity跳转动画
                        getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
                    } else {
                        AppData.getInstance().startLocation();
                        ToastUtil.show(getActivity(), FileUtils.getLocationErrorMessage(c));
                    }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Removing before posting means repeated show events leave only one refresh pending, 500
        // ms later; hiding cancels it.
        if (!hidden) {
            consumeMessageHandler.removeCallbacks(refreshRunnable);
            consumeMessageHandler.postDelayed(refreshRunnable, 500);
        } else {
            consumeMessageHandler.removeCallbacks(refreshRunnable);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        consumeMessageHandler.removeCallbacks(refreshRunnable);
        consumeMessageHandler.postDelayed(refreshRunnable, 500);
        // Reloads the flag from "exist_err_trade" and redraws every grid page. errorFlags exists
        // by now because initMenu ran in onViewCreated.
        errorFlags.put("9", PrefsStore.getBoolean(getActivity(), "exist_err_trade", false));
        for (BaseAdapter adapter : gridAdapters) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Synchronized so that overlapping calls do not cancel tasks concurrently. It removes the
     * polling task and then the tracked request, both by the timestamp of their TaskKey.
     */
    synchronized final void cancelTasks() {
        if (pollTask != null) {
            long timestamp = pollTask.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
        if (requestType != 0) {
            long delay = getTaskDelay(requestType);
            TaskManager.getInstance().removeByTimestamp(delay);
        }
    }

    /**
     * Despite its name, this returns the timestamp of the notifier for the given request type, or
     * 0 for any type it does not map.
     */
    private long getTaskDelay(int requestType) {
        TaskKey task;
        switch (requestType) {
            case REQUEST_APPENTRY:
                task = entryRequest;
                break;
            case REQUEST_REPORT:
                task = reportRequest;
                break;
            default:
                return 0;
        }

        return task.getTimestamp();
    }

    @Override
    public void onDestroy() {
        // Pending tasks are removed before the fragment is torn down, so their notifiers do not
        // post to a dead fragment.
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Posted with a 500 ms delay from onResume and onHiddenChanged, and removed before each post.
     */
    private Runnable refreshRunnable = new ConsumeRefreshTask(this);

    /**
     * showEmptyIncome and showIncome clear and refill this list in place, and each adapter built
     * for the top pager wraps this same list.
     */
    private List<View> incomeViews = new ArrayList<View>();

    @Override
    public void refreshData() {
        // titleInterface may be null here, so the title is set only when it exists; this call
        // shows the cashier title and hides the back button.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.syt));
            if (AppData.showTitleBankIcon) {
                titleInterface.setRightIconRes(R.drawable.title_gzbank);
            }
            titleInterface.setBackVisible(false);
            titleInterface.setLeftButton("", null);
        }
    }

    /**
     * Sizes the layout from screen metrics before the first layout pass. The money area is 23.3%
     * of display height, e.g. 1920 gives 447. Each menu cell is a quarter of the screen width
     * minus 2, and the grid frame is two cells tall plus 3, e.g. width 1080 gives 268 and 539.
     */
    @Override
    protected void initView(View view) {
        // 金额和按钮模块范围
        WindowManager wmanager = getActivity().getWindowManager();
        Display display = wmanager.getDefaultDisplay();

        moneyLayout.getLayoutParams().height = (int) (display.getHeight() * 0.233f);

        cashButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.029f));

        // 菜单模块范围
        int buttonWidth = AppData.screenWidth / 4 - 2;

        myGridFrame.getLayoutParams().height = buttonWidth * 2 + 3;

        int padding = ScreenUtil.scaleTextSize(getActivity(), 0.005f);
        buttonLayout.setPadding(padding, padding, padding, padding);

        View parentView = view.findViewById(R.id.parentLayout);
        int titleHight = ScreenUtil.scaleTextSize(getActivity(), 0.087f);
        int parentHeight = (int) (ToastUtil.getScreenHeight(getActivity()) - titleHight);
        // Adding the size to EXACTLY builds a MeasureSpec in exact mode for sizes below 2^30. The
        // explicit measure is needed because buttonLayout has not been laid out yet and would
        // otherwise report a measured height of 0.
        parentView.measure(AppData.screenWidth + View.MeasureSpec.EXACTLY, parentHeight + View.MeasureSpec.EXACTLY);
        // The cash button is made square, 80% of the measured button area height on each side.
        cashButton.getLayoutParams().height = (int) (buttonLayout.getMeasuredHeight() * 0.8f);
        cashButton.getLayoutParams().width = (int) (buttonLayout.getMeasuredHeight() * 0.8f);
    }
}

/*
 * Drives the POS home screen: a top pager showing report income per currency, a paged grid of app
 * shortcuts, and a button that opens ConsumeActivity. Each server call builds AES-encrypted,
 * RSA-signed form parameters and submits them through TaskManager with a notifier object; every
 * notifier posts its result to messageHandler, and handleTaskMessage dispatches on msg.what to the
 * parsing method for that reply. The user-info reply chains into the daily report. Opening a
 * remote app chains an entry request, then a token request, then a launch or web page. The grid
 * pages, their adapters and the page indicator are parallel lists kept in step with appItems,
 * which is cached encrypted in preferences.
 */
package com.brilavo.smartphonepos.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.MainPageGridAdapter;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetRetryNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.callback.StatusNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.record.TradeRecordActivity;
import com.brilavo.smartphonepos.ui.main.more.MoreAppActivity;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.widget.CircleView;
import com.brilavo.smartphonepos.widget.GridFrameLayout;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主页界面
 */
public class MainPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Two-decimal formatter for report amounts; reassigned with the same pattern in onViewCreated
     * and again for every page built in handleDataReport.
     */
    private Format decimalFormat;

    /**
     * Id of the request the fragment is waiting on, one of the task constants below, or 0 for
     * none; cancelPendingTasks turns it into a TaskManager timestamp through getTaskTimestamp.
     */
    private int currentTask = 0;
    // ------------商户交易数据统计控件-----------
    private TextView amount;

    /**
     * Task ids matched in getTaskTimestamp's switch; they only have to be distinct and non-zero,
     * because 0 in currentTask means no task.
     */
    private final int taskAppList = 1;
    private final int taskUserInfo = 2;

    private final int taskAppEntry = 5;
    private final int taskAppToken = 4;

    private final int taskReport = 6;


    /**
     * Message codes handed to the lazily built customerServiceTask in requestScreenAuth and
     * matched as the first three cases of handleTaskMessage.
     */
    private final int msgOnlineOk = 5377;
    private final int msgOnlineError = 5378;
    private final int msgOnlineStop = 5379;

    /**
     * Key passed to every notifier; onDestroy gives it to TaskManager.removeByKey to drop all
     * requests of this fragment at once.
     */
    private String tag = "MainPageFragment";
    private Button goToCashButton;
    private LinearLayout buttonLayout;
    /**
     * One notifier per request kind, created in onViewCreated; each is handed to
     * TaskManager.submit and posts its outcome to messageHandler, so all of them must exist before
     * any request method runs.
     */
    private NetTimeoutNotifier appEntryTask;
    private NetSocketNotifier appTokenTask;
    private StatusNotifier customerServiceTask;
    /**
     * Per-app key, taken from the cached app in launchAppItem or from the entry detail in
     * requestData; handleData decrypts the token reply with it and openAppWithToken encrypts the
     * H5 data with it.
     */
    private String aesKey;
    /**
     * Last app token, either from the database cache or decrypted in handleData; the direct-launch
     * branch of handleAppDetail passes this field as it stands.
     */
    private String appToken;
    /**
     * App id of the pending entry request; handleData stores the decrypted token in the database
     * under this id.
     */
    private String appId;
    /**
     * Numeric form of the type sent by requestScreenAuth; the success reply maps 1 to intent type
     * 2 and 2 to intent type 3.
     */
    private int payType;
    /**
     * Type string of the app being opened; openAppWithToken treats a value containing "2" as
     * native and one containing "1" as H5, testing "2" first, so "1,2" counts as native.
     */
    private String appType;
    private NetDownloadNotifier appListTask;// 应用列表
    private NetAuthNotifier userInfoTask;// 获取用户信息task
    private NetPingNotifier reportTask;// 日统计数据
    private NetStatusReporter submitStatusTask;
    private NetRetryNotifier accountRegisterTask;
    /**
     * Items per grid page, set to 8 in initPagers before buildGridPages uses it; every page
     * calculation in this class divides by it.
     */
    int pageSize;//每一页最大显示数量

    /**
     * Page number sent with the app-list request; onResume resets it to 1 and the list reply
     * advances it until the server's total page count is reached.
     */
    private int pageIndex = 1;
    private final int screenTypeOne = 1;
    private final int screenTypeTwo = 2;

    //日统计数据
    private List<DataReportModel.IncomeBean> incomeList;
    /**
     * Created in onViewCreated after the first requests have been submitted, which is why both
     * dialog helpers check it for null.
     */
    private LoadingDialog2 progressDialog;
    ViewPager mainPager;
    private ViewPager topPager;
    /**
     * Grid position of the app last tapped in openAppItem.
     */
    private int pendingIndex;
    /**
     * Holder of appItems; initMainItems and saveMainItems serialize it to JSON, encrypt it and
     * store it in preferences.
     */
    private AppGeneralData mainData;
    /**
     * The single item list shared by every page adapter and by gridFrame; when built by default
     * outside simple mode its last element is the "more" entry, which addAppItem keeps last.
     */
    List<AppGeneralData.AppItemData> appItems;
    // 应用市场列表
    private List<AppGeneralData.AppItemData> moreApps;
    private GridFrameLayout gridFrame;
    /**
     * Pager adapter over gridViews; it has to be notified whenever a page view is added to or
     * removed from that list.
     */
    private MyPagerAdapter gridPagerAdapter;
    /**
     * Replaced by a new adapter each time handleDataReport rebuilds incomeViews.
     */
    private MyPagerAdapter topPagerAdapter;
    private TextView currency;
    /**
     * Indicator under the grid pager; its count follows the number of grid pages.
     */
    CircleView pointView;
    /**
     * Indicator under the top income pager; its count follows incomeViews.
     */
    CircleView topCircles;
    /**
     * gridAdapters, gridViews and gridViewList hold one entry per grid page at the same index;
     * buildGridPages and addAppItem append to all three, and refreshPagesAfterRemove drops the
     * last entry of each together.
     */
    List<MainPageGridAdapter> gridAdapters;
    private List<View> gridViews;// GirdView的集合
    private List<GridView> gridViewList; // GirdView中的GirdView-----
    /**
     * 当前应用详情
     */
    private AppDetailInfo appDetail;

    private String tmlUrl;
    private String opt1;
    private String opt2;
    private String opt3;

    /**
     * When set, cancelPendingTasks removes the request carrying its timestamp.
     */
    TaskKey taskHandle = null;
    /**
     * Handler given to every notifier, to the download services and to the dialogs; it is
     * constructed with a reference to this fragment.
     */
    private Handler messageHandler = new MainMessageHandler(this);
    /**
     * Pages of the top income pager; the list object is shared with topPagerAdapter, so it is
     * cleared and refilled in place.
     */
    private List<View> incomeViews = new ArrayList<>();
    /**
     * Number of income currencies in the last report that had income.
     */
    private int incomeCount = 0;
    private View topIncomeView;
    /**
     * Mask flag read from the "isHideAmount" preference in onViewCreated and onResume; each eye
     * icon starts activated when it is true.
     */
    boolean hideAmount = false;
    /**
     * Eye icons of the current income pages; each icon's tag is the amount TextView it masks, and
     * onResume walks this list to reapply the mask.
     */
    private List<ImageView> eyeViews = new ArrayList<>();
    /**
     * True until the first resume that finds stored user ids; that resume defers the report by two
     * seconds instead of requesting it at once.
     */
    private boolean firstLoad = true;
    /**
     * Failures counted by requestReport; the field keeps its value across calls.
     */
    private int retryCount;

    /**
     * Lets PermissionHelper act on the message before the base class handles it.
     */
    @Override
    protected void processMessage(Message msg) {
        PermissionHelper.requestPermissions2(this, msg);
        super.processMessage(msg);
    }

    /**
     * Sizes the home controls as screen fractions through ScreenUtil.scaleTextSize, then forces a
     * measure pass so buttonLayout has a height before layout. It must run after onViewCreated has
     * found goToCashButton, buttonLayout and gridFrame, which is why onViewCreated calls it last.
     */
    @Override
    protected void initView(View v) {
        // Phone mode shows the mobile tip image; other modes hide the tip view.
        if (AppData.isPhoneMode) {
            ((ImageView) v.findViewById(R.id.botTipImageView)).setBackgroundResource(R.drawable.img_main_tip_mobile);
        } else {
            v.findViewById(R.id.botTipImageView).setVisibility(View.GONE);
        }
        v.findViewById(R.id.data).getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(), 0.203f);

        // Large-button builds size the button here, but the square size computed from the measured
        // row below overwrites it in every mode.
        if (AppData.largeButton) {
            int buttonSize = (int) ScreenUtil.scaleTextSize(getActivity(), 0.281f);
            goToCashButton.getLayoutParams().height = buttonSize;
            goToCashButton.getLayoutParams().width = buttonSize;
        }
        int padding = ScreenUtil.scaleTextSize(getActivity(), 0.005f);
        buttonLayout.setPadding(padding, padding, padding, padding);
        goToCashButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(), 0.029f));
        gridFrame.getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(), 0.34375f);
        ScreenUtil.scaleTextSize(getActivity(), 0.0625f);
        ScreenUtil.scaleTextSize(getActivity(), 0.0203f);

        View parentLayout = v.findViewById(R.id.parentLayout);
        int topMargin = ScreenUtil.scaleTextSize(getActivity(), 0.087f);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both specs are EXACTLY, so parentLayout is measured at the screen width and the screen
        // height minus the top margin whatever its own parameters say.
        parentLayout.measure(View.MeasureSpec.makeMeasureSpec(AppData.screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ToastUtil.getScreenHeight(getActivity()) - topMargin, View.MeasureSpec.EXACTLY));
        // The button becomes a square of 80% of the measured button row, e.g. a 500 px row gives a
        // 400 x 400 button.
        int buttonSize = (int) (buttonLayout.getMeasuredHeight() * 0.8f);
        goToCashButton.getLayoutParams().height = buttonSize;
        goToCashButton.getLayoutParams().width = buttonSize;
    }

    /**
     * Configures the shared title bar through titleInterface in one of three layouts: phone mode,
     * the default title, or a custom title with a right icon; nothing happens when no title
     * interface is attached.
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
            titleInterface.setRightVisible(true);
            titleInterface.setBackVisible(true);
            if (AppData.isPhoneMode) {
                titleInterface.setLeftButton("sr_10th", null);
                titleInterface.setTitle(" ");
            } else if (!AppData.customTitle) {
                titleInterface.setLeftVisible(false);
                titleInterface.setLeftButton("", null);
                titleInterface.setTitle(getString(R.string.syt));
            } else {
                titleInterface.setRightIconRes(R.drawable.title_gzbank_mianpage);
                titleInterface.setLeftVisible(false);
                titleInterface.setLeftButton("", null);
                titleInterface.setTitle(" ");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; the fragment framework attaches the returned view to the
        // container.
        View v = inflater.inflate(R.layout.main_page_layout, null);
        return v;
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Only the checkout button is handled; other views using this listener do nothing.
        if (v.getId() == R.id.goToCashButton) {
            // Phone mode and isPartnerCBuild builds check a permission first; when
            // PermissionHelper reports it missing, the click ends here.
            if (AppData.isPhoneMode || AppData.isPartnerCBuild) {
                if (!PermissionHelper.checkPermission(getActivity(), handler, 9603, true, 1)) {
                    return;
                }
            }
            String auto_app_id = PrefsStore.getString(getActivity(), "auto_app_id", "");
            // A configured auto-launch app replaces the checkout screen; an empty id or "-1" means
            // none is configured.
            if (AppData.autoLaunchMode && !TextUtils.isEmpty(auto_app_id) && !auto_app_id.equals("-1")) {
                showLoadingDialog(getString(R.string.enter_app), true);
                requestAutoApp();
            } else {
                Logger.logInfo("buttonLayoutHeight:", buttonLayout.getMeasuredHeight() + "    ");
                //获取定位状态
                int checkLocationResult = AppData.getInstance().checkFenceStatus();
                // Status 0 from checkFenceStatus opens ConsumeActivity; any other code restarts
                // location and toasts the message FileUtils gives for that code.
                if (checkLocationResult == 0) {
                    Intent intent = new Intent(getActivity(), ConsumeActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
                } else {//重置定位状态，下次进入判断是否需要定位
                    AppData.getInstance().startLocation();
                    ToastUtil.show(getActivity(), FileUtils.getLocationErrorMessage(checkLocationResult));
                }
            }
        }
    }

    /**
     * Wires the screen in a required order: views first, then initPagers, which needs mainPager
     * and pointView, then the notifiers, which the first requests submit with, then the dialog,
     * the placeholder income page and its pager adapter, and last initView, which needs the button
     * views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean isHideAmount = PrefsStore.getBoolean(getActivity(), "isHideAmount", false);
        hideAmount = isHideAmount;
        goToCashButton = (Button) view.findViewById(R.id.goToCashButton);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        buttonLayout.setOnClickListener(new MainPageClearSelectionListener(this));
        decimalFormat = new DecimalFormat("0.00");
        gridFrame = (GridFrameLayout) view.findViewById(R.id.myGridFrameView);

        mainPager = (ViewPager) view.findViewById(R.id.mPager);
        pointView = (CircleView) view.findViewById(R.id.pointView);
        pointView.setBitmaps(R.drawable.main_item_point_click, R.drawable.main_item_point_normal);
        // Auto-launch mode swaps the data panel for the welcome panel.
        if (AppData.autoLaunchMode) {
            view.findViewById(R.id.welcome).setVisibility(View.VISIBLE);
            view.findViewById(R.id.data).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.welcome).setVisibility(View.GONE);
            view.findViewById(R.id.data).setVisibility(View.VISIBLE);
        }
        topPager = (ViewPager) view.findViewById(R.id.topviewpager);
        topCircles = (CircleView) view.findViewById(R.id.circles);
        topCircles.setBitmaps(R.drawable.main_item_point_click, R.drawable.main_item_point_normal);

        goToCashButton.setOnClickListener(this);

        // Created before any resume, since onResume clears it.
        moreApps = new ArrayList<>();
        initPagers();
        appListTask = new NetDownloadNotifier(getActivity(), tag, messageHandler);
        reportTask = new NetPingNotifier(getActivity(), tag, messageHandler);
        userInfoTask = new NetAuthNotifier(getActivity(), tag, messageHandler);
        appEntryTask = new NetTimeoutNotifier(getActivity(), tag, messageHandler);
        appTokenTask = new NetSocketNotifier(getActivity(), tag, messageHandler);
        accountRegisterTask = new NetRetryNotifier(getActivity(), tag, messageHandler);
        submitStatusTask = new NetStatusReporter(getActivity(), tag, messageHandler);

        // The register request and, in simple mode, the submit-status request go out before
        // progressDialog exists; neither of them shows the dialog.
        requestAccountRegister();
        if (AppData.simpleMode) {
            requestSubmitStatus();
        }
        progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        progressDialog.setOnCancelListener(new CancelDialogListener(this));

        PosServiceLauncher.startService(getActivity());
        PosServiceLauncher.startSilentService(getActivity());
        showEmptyIncome();

        // ---------给topviewpager添加数据------------
        topPagerAdapter = new MyPagerAdapter(getActivity(), incomeViews);
        // The adapter wraps incomeViews, which showEmptyIncome has just filled with one
        // placeholder page.
        topPager.setAdapter(topPagerAdapter);

        topPager.setOnPageChangeListener(new PageChangeListener(this));

        // Without a startup token the service is started again with this fragment's handler.
        if (AppData.getInstance().startupToken == null) {
            PosServiceLauncher.startServiceWithHandler(getActivity(), handler);
        }

        initView(view);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 显示无收入数据时
     */
    private void showEmptyIncome() {
        // Builds a single placeholder income page showing 0.00 in the stored currency, replacing
        // any earlier pages and eye icons.
        eyeViews.clear();
        topIncomeView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
        incomeViews.clear();
        incomeViews.add(topIncomeView);
        TextView currencyView = (TextView) topIncomeView.findViewById(R.id.currency);
        TextView amountView = (TextView) topIncomeView.findViewById(R.id.amount);
        ImageView eyeImg = (ImageView) topIncomeView.findViewById(R.id.btn_eye);
        eyeViews.add(eyeImg);
        // The eye icon carries its amount view as its tag, so toggle and resume code can find the
        // text to mask.
        eyeImg.setTag(amountView);
        eyeImg.setActivated(hideAmount);
        eyeImg.setOnClickListener(new MainPageHideAmountListener(this));

        // Default currency string chosen from the build flags; it is used only when no
        // "usedCurrency" preference exists.
        String defSelCurrency = "";
        if (AppData.gbCurrency) {
            defSelCurrency = getString(R.string.gb);
        } else if (AppData.ryCurrency) {
            defSelCurrency = getString(R.string.ry);
        } else {
            defSelCurrency = getString(R.string.rmb);
        }

        String usedCurrency = PrefsStore.getString(getActivity(), "usedCurrency", defSelCurrency);
        try {
            // The stored value is split at the comma and the first word after it kept, e.g. "x,USD
            // dollar" yields "USD"; a value without a comma throws here, the exception is caught,
            // and the whole value is kept.
            usedCurrency = usedCurrency.split(",")[1].split(" ")[0];

            // A blank word, e.g. from "x, USD" where a space follows the comma, falls back to
            // R.string.gb parsed the same way.
            if (usedCurrency.replace(" ", "").length() == 0) {
                usedCurrency = getString(R.string.gb);
                usedCurrency = usedCurrency.split(",")[1].split(" ")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currencyView.setText(getString(R.string.today_my_currency, usedCurrency));

        if (AppData.whiteText) {
            currencyView.setTextColor(getResources().getColor(R.color.zzy_white));
            amountView.setTextColor(getResources().getColor(R.color.zzy_white));
        } else {
            currencyView.setTextColor(getResources().getColor(R.color.main_color));
            amountView.setTextColor(getResources().getColor(R.color.main_color));
        }
        // The tag keeps the real amount text; the visible text is that tag, or "*****" when the
        // eye is activated.
        amountView.setText("0.00");
        amountView.setTag("0.00");
        TextView amountShow = (TextView) eyeImg.getTag();
        amountShow.setText(eyeImg.isActivated() ? "*****" : amountShow.getTag() != null ? (String) amountShow.getTag() : " 0.00");

        // Indicator count is 0 here; handleDataReport later sets it to the number of pages it
        // builds.
        topCircles.setNum(0);
    }


    /**
     * 清除所有请求
     */
    final synchronized void cancelPendingTasks() {
        // Requests are removed by the timestamp their notifier carries; synchronized so two
        // cancellations cannot run at the same time.
        if (taskHandle != null) {
            long postTime = taskHandle.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(postTime);
        }

        // getTaskTimestamp returns 0 for ids it does not map; currentTask itself is left
        // unchanged.
        if (currentTask != 0) {
            long postTime = getTaskTimestamp(currentTask);
            TaskManager.getInstance().removeByTimestamp(postTime);
        }
    }


    /**
     * 加载应用列表
     */
    private void loadMoreApps() {
        // Marks the list request current so cancelPendingTasks can find it, and shows a cancelable
        // loading dialog.
        currentTask = taskAppList;
        showLoadingDialog(getString(R.string.loading), true);

        List<NameValuePair> nvps = ParamListFactory.create();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            // The token alone is encoded as the first half of the signed text.
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);
            // Business fields: sizes "1,3", types "1,2", the current pageIndex and 50 items per
            // page.
            Map<String, String> m = new HashMap<>();
            m.put("size", "1,3");
            m.put("type", "1,2");
            m.put("page", pageIndex + "");
            m.put("pagesize", "50");
            String data = ParamEncoder.encode(m);
            // The encoded fields are AES-encrypted with the stored session key and sent as the
            // form field "data".
            String aesEncParam = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
            nvps.add(new BasicNameValuePair("data", aesEncParam));
            Map<String, String> m2 = new HashMap<>();
            m2.put("data", aesEncParam);

            // The signature is the MD5 of the token query followed by the encoded data query,
            // RSA-encrypted with the merchant public key and hex-encoded; the other server
            // requests in this class build their signature the same way.
            byte[] sign = Crypto.md5(fetionParam + ParamEncoder.encode(m2)).getBytes();
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            // The reply reaches messageHandler through appListTask; the token also goes in the URL
            // query.
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/shopapp?token=" + PrefsStore.getString(getActivity(), "token", ""), 0,
                    appListTask, factory);
        } catch (Exception e) {
            // A failure while building the request closes the dialog and toasts the exception
            // message.
            dismissLoadingDialog();
            ToastUtil.show(getActivity(), e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 初始化Item
     */
    private void initMainItems() {
        // Closes any dialog, then loads appItems from the encrypted cache or builds and caches the
        // default set.
        dismissLoadingDialog();
        try {
            String json = PrefsStore.getString(getActivity(), "mainItemData20200506", "");
            // A cached list is decrypted and deserialized; mainData and appItems then refer to the
            // stored list.
            if (!TextUtils.isEmpty(json)) {
                json = CryptoUtil.decrypt(json);
                mainData = AppData.gson.fromJson(json, AppGeneralData.class);
                appItems = mainData.getList();
            } else {
                appItems = new ArrayList<>();
                mainData = new AppGeneralData();
                String[] names;
                // Simple and trial modes get two built-in items; other builds read the names from
                // a string array, with a separate array for isPartnerCBuild builds.
                if (AppData.simpleMode || AppData.trialMode) {
                    names = new String[]{"收银台", "数据报表"};
                } else {
                    if (AppData.isPartnerCBuild) {
                        names = getResources().getStringArray(R.array.main_item_name_sxnx);
                    } else {
                        names = getResources().getStringArray(R.array.main_item_name);
                    }
                }

                // Each known name gets a fixed app id and logo; a name not listed keeps no id and
                // gets only the type set below.
                for (String name : names) {
                    AppGeneralData.AppItemData item = new AppGeneralData.AppItemData();

                    if ("收银台".equals(name)) {
                        item.setApp_id("1");
                        item.setApp_name(getString(R.string.main_name_cashier));
                        item.setApp_logo("main_item_syt");
                    } else if ("应用市场".equals(name)) {
                        item.setApp_id("2");
                        item.setApp_logo("main_item_app_market");
                        item.setApp_name(AppData.isPartnerEBuild ? getString(R.string.main_name_appmarket_bou)
                                : getString(R.string.main_name_appmarket));
                    } else if ("我的应用".equals(name)) {
                        item.setApp_id("3");
                        item.setApp_logo("main_item_my_app");
                        item.setApp_name(getString(R.string.main_name_myapp));
                    } else if ("T账户".equals(name)) {
                        item.setApp_id("4");
                        item.setApp_logo("main_item_t_account");
                        item.setApp_name(getString(R.string.main_name_taccount));
                    } else if ("系统设置".equals(name)) {
                        item.setApp_id("6");
                        item.setApp_logo("main_item_sys_manage");
                        item.setApp_name(getString(R.string.main_name_settings));
                    } else if ("数据报表".equals(name)) {
                        item.setApp_id("5");
                        item.setApp_logo("main_item_datareport");
                        item.setApp_name(getString(R.string.main_name_datareport));
                    } else if ("机具商城".equals(name)) {
                        item.setApp_id("11");
                        item.setApp_logo("main_item_mall");
                        item.setApp_name(getString(R.string.main_name_mall));
                    } else if ("在线客服".equals(name)) {
                        item.setApp_id("12");
                        item.setApp_logo("main_item_sys_manage");
                        item.setApp_name("在线客服");
                    } else if ("流水贷".equals(name)) {
                        item.setApp_id("13");
                        item.setApp_logo("main_item_sys_manage");
                        item.setApp_name("晋享流水贷");
                    }

                    // Type "8" marks built-ins, which openAppItem routes by app id.
                    item.setApp_type("8");
                    appItems.add(item);
                }
                // Outside simple mode a "more" entry of type "5" goes last; addAppItem inserts
                // before it and openAppItem loads the app market for it.
                if (!AppData.simpleMode) {
                    AppGeneralData.AppItemData item = new AppGeneralData.AppItemData();
                    item.setApp_name(getString(R.string.main_name_more));
                    item.setApp_logo("more.png");
                    item.setApp_type("5");
                    appItems.add(item);
                }
                mainData.setList(appItems);
                // The built list is cached, so later starts take the first branch.
                PrefsStore.putString(getActivity(), "mainItemData20200506", CryptoUtil.encrypt(AppData.gson.toJson(mainData)));
            }
        } catch (Exception e) {
            // An unreadable cached list is dropped once so the defaults are rebuilt.
            if (!TextUtils.isEmpty(PrefsStore.getString(getActivity(), "mainItemData20200506", ""))) {
                PrefsStore.putString(getActivity(), "mainItemData20200506", "");
                initMainItems();
            }
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面
     */
    private void initPagers() {
        // Creates the three per-page lists and fixes pageSize at 8, then builds the pages;
        // initMainItems has to run before buildGridPages, which reads appItems.
        gridViewList = new ArrayList<>();// 里面放的是最小的GirdView
        gridViews = new ArrayList<>();

        gridPagerAdapter = new MyPagerAdapter(getActivity(), gridViews);

        gridAdapters = new ArrayList<>();

        pageSize = 8;

        initMainItems();
        buildGridPages();
        mainPager.setAdapter(gridPagerAdapter);
        gridPagerAdapter.notifyDataSetChanged();
        // gridFrame receives the same item list, pager, page size and GridViews that the adapters
        // use.
        gridFrame.setDataList(appItems);
        gridFrame.setViewPager(mainPager);
        gridFrame.setNum(pageSize);
        gridFrame.setListContent(gridViewList);
        gridFrame.setListener(new PositionListener(this));
        mainPager.setOnPageChangeListener(new GridPageChangeListener(this));
    }

    /**
     * 构造GridView每页的Adapter
     */
    private void buildGridPages() {
        // Page count is (n - 1) / pageSize + 1: 9 items give 2 pages, 8 give 1, and an empty list
        // still gives 1 because integer division turns -1/8 into 0.
        pointView.setNum((appItems.size() - 1) / pageSize + 1);
        for (int i = 0; i < (appItems.size() - 1) / pageSize + 1; i++) {
            View view = View.inflate(getActivity(), R.layout.main_gridview_item, null);
            gridViews.add(view);
            GridView gridView = (GridView) view.findViewById(R.id.mGridView);// 实例化
            // Each adapter receives the whole item list, its page index, the page size and
            // gridItemClick for its cells.
            MainPageGridAdapter adapter = new MainPageGridAdapter(getActivity(), appItems, i, pageSize, gridItemClick);
            gridView.setAdapter(adapter);
            // 每个GirdView的item事件
            gridAdapters.add(adapter);
            gridViewList.add(gridView);
            // The item click listener is given the page index i.
            gridView.setOnItemClickListener(new MainPageGridItemClickListener(this, i));
        }
    }

    /**
     * Persists mainData under the same preference key initMainItems reads, encrypted the same way,
     * so additions survive a restart.
     */
    final void saveMainItems() {
        // Writes only while the session model (AppData.landModel) is set.
        if (AppData.landModel != null) {
            PrefsStore.putString(getActivity(), "mainItemData20200506",
                    CryptoUtil.encrypt(AppData.gson.toJson(mainData)));
        }
    }

    /**
     * 为GridView设置触摸事件
     */
    private View.OnClickListener gridItemClick = new MainPageRemoveItemListener(this);

    /**
     * 获取日统计数据
     */
    final void requestReport() {
        // Marks the report current, then requests it for the shop_no held in userInfo;
        // saveUserInfo sets userInfo before calling this method.
        currentTask = taskReport;
        List<NameValuePair> nvps = ParamListFactory.create();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);

            Map<String, String> m = new HashMap<>();
            m.put("shop_no", AppData.getInstance().userInfo.getShop_no()); // 门店号
            // The end date comes from AppData's current time, taken as seconds and multiplied by
            // 1000 before formatting.
            m.put("edate", ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L));
            // Non-phone builds also send screen id, terminal number, staff start time and shop id;
            // phone mode copies the end date string into the start date.
            if (!AppData.isPhoneMode) {
                m.put("scr_id", AppData.getInstance().userInfo.getScr_id());
                m.put("tml_no", PrefsStore.getString(getActivity(), "tml_no", ""));
                m.put("sdate", UserPrefs.getStaffStartTime(getActivity()));
                m.put("shop_id", UserPrefs.getOrdShopId(getActivity()));
            } else {
                m.put("sdate", m.get("edate"));// 开始时间,结束时间
            }
            m.put("status", "1");

            String data = ParamEncoder.encode(m);
            // Request parameters are logged only in non-release builds.
            if (!AppData.isRelease) {
                Logger.logInfo("getDataRequestParams", data);
            }
            String aesEncParam = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
            nvps.add(new BasicNameValuePair("data", aesEncParam));
            Map<String, String> m2 = new HashMap<>();
            m2.put("data", aesEncParam);

            byte[] sign = Crypto.md5(fetionParam + ParamEncoder.encode(m2)).getBytes();
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/order/report?token=" + PrefsStore.getString(getActivity(), "token", ""), 0,
                    reportTask, factory);
        } catch (Exception e) {
            // With retryCount starting at 0, a failure repeats the call at counts 1 and 2 and
            // stops at 3.
            retryCount++;
            if (retryCount < 3) {
                requestReport();
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends no data field; the signature covers the token query alone.
     */
    private void requestSubmitStatus() {
        List<NameValuePair> nvps = ParamListFactory.create();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);

            byte[] sign = Crypto.md5(fetionParam).getBytes();
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/register/submit_status?token=" + PrefsStore.getString(getActivity(), "token", ""), 0,
                    submitStatusTask, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Requests the user profile; a successful reply is handled by saveUserInfo.
        List<NameValuePair> nvps = ParamListFactory.create();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);
            String fetionParam2 = "";
            String merId = "";

            // The encrypted "data" field is added and signed only when merId is non-empty;
            // otherwise the signature covers the token query followed by an empty string.
            if (!TextUtils.isEmpty(merId)) {
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("src_id", merId);
                String data = ParamEncoder.encode(dataMap);
                String aesEncParam = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
                Map<String, String> encryptedDataMap = new HashMap<>();
                encryptedDataMap.put("data", aesEncParam);
                fetionParam2 = ParamEncoder.encode(encryptedDataMap);
                nvps.add(new BasicNameValuePair("data", aesEncParam));
            }

            byte[] sign = Crypto.md5(fetionParam + fetionParam2).getBytes();
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/user?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, userInfoTask,
                    factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户信息并获取日统计数据
     */
    private void saveUserInfo(Model response) {
        // Decodes the user reply, stores it, and then starts the report request, so the report
        // always follows a successful profile save.
        try {
            String dataStr = PayUtils.buildResponse(getActivity(), response);
            if (!TextUtils.isEmpty(dataStr)) {
                JSONObject userJson = new JSONObject(dataStr);

                // The whole profile goes to AppDataStore, and selected fields are copied to
                // preferences; onResume checks scr_id and shop_no there to decide whether to fetch
                // user info again.
                AppDataStore store = new AppDataStore(getActivity());
                store.saveUserData(userJson);

                // getString throws for a missing key, which skips the remaining steps, including
                // the report request.
                String shopNo = userJson.getString("shop_no");
                PrefsStore.putString(getActivity(), "shop_no", shopNo);
                PrefsStore.putString(getActivity(), "mct_name", userJson.getString("mct_name"));
                PrefsStore.putString(getActivity(), "staff_name", userJson.getString("true_name"));
                PrefsStore.putString(getActivity(), "scr_id", userJson.getString("scr_id"));
                // With either role check enabled, hasRole308 becomes true when the roles_id text
                // contains "308".
                if (AppData.roleCheckA || AppData.roleCheckB) {
                    AppData.hasRole308 = userJson.getString("roles_id").contains("308");
                }

                // userInfo has to be set before requestReport, which reads shop_no and scr_id from
                // it.
                AppData.getInstance().userInfo = AppData.gson.fromJson(dataStr, UserInfoModel.class);
                requestReport();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置启动应用市场的权限
     */
    private void requestAccountRegister() {
        // Sends accept=1 with the encrypted data and signature; the reply goes to
        // accountRegisterTask.
        List<NameValuePair> nvps = ParamListFactory.create();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);

            Map<String, String> m = new HashMap<>();
            m.put("accept", "1");
            String data = ParamEncoder.encode(m);
            String aesEncParam = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
            nvps.add(new BasicNameValuePair("data", aesEncParam));
            Map<String, String> m2 = new HashMap<>();
            m2.put("data", aesEncParam);

            byte[] sign = Crypto.md5(fetionParam + ParamEncoder.encode(m2)).getBytes();
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/accountshop/register?token=" + PrefsStore.getString(getActivity(), "token", ""), 0,
                    accountRegisterTask, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入应用
     */
    private void requestAppEntry(AppGeneralData.AppItemData item) {
        // Requests entry details for an app; appId is kept so handleData can store the returned
        // token under it.
        currentTask = taskAppEntry;
        List<NameValuePair> nvps = ParamListFactory.create();
        appId = item.getApp_id();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);

            Map<String, String> m = new HashMap<>();
            m.put("app_id", item.getApp_id());
            // Types and sizes are reduced to one value: a type containing "2" sends "2", e.g.
            // "1,2" becomes "2", and a size containing "3" sends "3"; anything else sends "1".
            m.put("app_type", item.getApp_type().contains("2") ? "2" : "1");
            m.put("app_size", item.getApp_size().contains("3") ? "3" : "1");

            String data = ParamEncoder.encode(m);
            String aesEncParam = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
            nvps.add(new BasicNameValuePair("data", aesEncParam));
            Map<String, String> m2 = new HashMap<>();
            m2.put("data", aesEncParam);

            byte[] sign = Crypto.md5(fetionParam + ParamEncoder.encode(m2)).getBytes(); // 本地json摘要
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", "")); // RSA
            // 加密
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/shopapp/entry?token=" + PrefsStore.getString(getActivity(), "token", ""), 0,
                    appEntryTask, factory);
        } catch (Exception e) {
            dismissLoadingDialog();
            // Build failures close the dialog and go to ErrorHelper's network error display.
            ErrorHelper.showNetworkError(getActivity(), e, handler);
            e.printStackTrace();
        }
    }


    /**
     * 请求应用token
     */
    private void requestData(AppDetailInfo item) {
        // Requests an app token from the app's own token URL, encrypting with the app's AES key
        // instead of the session key and sending no signature.
        currentTask = taskAppToken;
        List<NameValuePair> nvps;
        String url = item.getToken_url();
        appType = item.getApp_type();
        // A "?" is appended when absent, then underscores are percent-encoded, e.g.
        // ".../get_token" becomes ".../get%5Ftoken?" before the query is added.
        if (url != null && !url.endsWith("?")) {
            url += "?";
        }
        if (url.contains("_")) {
            url = url.replace("_", "%5F");
        }
        nvps = ParamListFactory.create();
        // aesKey is kept in the field because handleData decrypts the reply with the same key.
        aesKey = item.getAes_key();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
            map.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
            map.put("timestamp", System.currentTimeMillis() + "");
            map.put("language", ToastUtil.getLanguage(getActivity()));

            String data = ParamEncoder.encode(map);
            data = Crypto.aesEncrypt(data, aesKey);
            nvps.add(new BasicNameValuePair("data", data));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            // The encrypted data goes both in the form body and in the query after
            // trade_type=app_token.
            TaskManager.getInstance()
                    .submit(getActivity(),
                            url + "trade_type=app_token&token=" + item.getToken() + "&data=" + data, 0,
                            appTokenTask, factory);
        } catch (Exception e) {
            dismissLoadingDialog();
            ErrorHelper.showNetworkError(getActivity(), e, handler);
            e.printStackTrace();
        }
    }


    /**
     * 请求在线客服等页面的地址
     */
    private void requestScreenAuth(String scr_id, String type) {
        // Asks the server for a page address for the given screen id and type; payType keeps the
        // type for the reply handler.
        List<NameValuePair> nvps = ParamListFactory.create();
        String url;
        payType = Integer.parseInt(type);
        // The notifier is built on first use with the three online message codes, so its results
        // arrive as those cases in handleTaskMessage.
        if (customerServiceTask == null) {
            customerServiceTask = new StatusNotifier(getActivity(), tag,
                    msgOnlineOk, msgOnlineStop, msgOnlineError, messageHandler);
        }
        try {
            // 生成签名
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String token_params = ParamEncoder.encode(map);
            Map<String, String> m1 = new HashMap<>();
            m1.put("scr_id", scr_id);
            m1.put("type", type);
            String data = ParamEncoder.encode(m1);

            String aesEncParam = Crypto.aesEncrypt(data,
                    PrefsStore.getString(getActivity(), "aes_key", ""));
            Map<String, String> m2 = new HashMap<>();
            m2.put("data", aesEncParam);
            String encodeParam = ParamEncoder.encode(m2);
            nvps.add(new BasicNameValuePair("data", aesEncParam));
            // 对token和data的查询字符串md5摘要之后再进行rsa加密
            byte[] sign = Crypto.md5(token_params + encodeParam)
                    .getBytes();
            byte[] sign2 = Crypto.rsaEncrypt(sign,
                    PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String sign3 = Crypto.toHex(sign2);
            // 添加sign
            nvps.add(new BasicNameValuePair("sign", sign3));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            url = AppData.serverUrl + "/customerservice/index?token="
                    + PrefsStore.getString(getActivity(), "token", "");
            TaskManager.getInstance().submit(getActivity(), url, 0,
                    customerServiceTask, factory);
        } catch (Exception e) {
            dismissLoadingDialog();
            ToastUtil.show(getActivity(), getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * Static entry points that call the private method of the same name on the given fragment, so
     * helper classes in this package can reach them.
     */
    static void openAppItem(MainPageFragment fragment, int position) {
        fragment.openAppItem(position);
    }

    static void handleTaskMessage(MainPageFragment fragment, Message msg) {
        fragment.handleTaskMessage(msg);
    }

    /**
     * Called with the position of an item that has just been removed from appItems.
     */
    static void refreshPagesAfterRemove(MainPageFragment fragment, int position) {
        fragment.refreshPagesAfterRemove(position);
    }

    /**
     * 解密应用token后打开应用
     */
    private void handleData(String authToken) {
        // Closes the dialog, decrypts the token reply with aesKey, stores app_token in the
        // database under appId and opens the app; any failure shows the generic error toast.
        dismissLoadingDialog();
        try {
            // 解密
            String dataJson = Crypto.aesDecrypt(authToken, aesKey);
            ScreenUtil.logDebug("dataJson", dataJson);
            JSONObject jsonObject = new JSONObject(dataJson);
            appToken = jsonObject.getString("app_token");
            AppData.getDbHelper().updateAppToken(appToken, appId);
            openAppWithToken(appToken);
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
            ToastUtil.show(getActivity(), getString(R.string.error));
        }
    }

    /**
     * Opens the current app with a token: a type containing "2" launches the installed package
     * named by appDetail's opt1, or downloads it when it is not installed; a type containing "1"
     * opens tmlUrl in WebViewActivity with the token and freshly encrypted data appended; any
     * other type shows an error. The native branch reads appDetail, so it relies on
     * handleAppDetail having run.
     */
    private void openAppWithToken(String appToken) {
        String dataNvp = "";

        dismissLoadingDialog();
        // Clearing currentTask leaves nothing of this flow for cancelPendingTasks to remove.
        currentTask = 0;
        if (appType.contains("2")) {//原生应用
            if (ScreenUtil.getPackageInfo(getActivity(), appDetail.getOpt1()) != null) {
                try {
                    ScreenUtil.launchApp(getActivity(), appDetail.getOpt1(), appDetail.getOpt2(), appToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PosServiceLauncher.startFileDownload(getActivity(), appDetail.getApp_id(), appDetail.getDown_url(), messageHandler);
            }
        } else if (appType.contains("1")) {//H5
            try {
                Map<String, String> map = new HashMap<>();
                map.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
                map.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
                map.put("timestamp", System.currentTimeMillis() + "");
                map.put("language", ToastUtil.getLanguage(getActivity()));

                String data = ParamEncoder.encode(map);
                data = Crypto.aesEncrypt(data, aesKey);
                dataNvp = data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A "?" is added when missing, then the token and data are appended, e.g. "page"
            // becomes "page?app_token=T&data=D"; data stays empty when the encryption above
            // failed.
            if (tmlUrl != null && !tmlUrl.endsWith("?")) {
                tmlUrl = tmlUrl + "?";
            }
            tmlUrl = tmlUrl + "app_token=" + appToken + "&data=" + dataNvp;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", tmlUrl);
            getActivity().startActivity(intent);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.error));
        }
    }


    /**
     * 进入自动启动的应用
     */

    private void requestAutoApp() {
        // Same entry request as requestAppEntry, but the id, type and size come from the
        // auto_app_* preferences; the reply goes through appEntryTask and so follows the same
        // entry path.
        List<NameValuePair> nvps = ParamListFactory.create();
        try {
            // 准备参数
            Map<String, String> map = new HashMap<>();
            map.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String fetionParam = ParamEncoder.encode(map);

            Map<String, String> m = new HashMap<>();
            appId = PrefsStore.getString(getActivity(), "auto_app_id", "");
            m.put("app_id", PrefsStore.getString(getActivity(), "auto_app_id", ""));
            m.put("app_type", PrefsStore.getString(getActivity(), "auto_app_type", "").contains("2") ? "2" : "1");
            m.put("app_size", PrefsStore.getString(getActivity(), "auto_app_size", "").contains("3") ? "3" : "1");

            String data = ParamEncoder.encode(m);
            String aesEncParam = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
            nvps.add(new BasicNameValuePair("data", aesEncParam));
            Map<String, String> m2 = new HashMap<>();
            m2.put("data", aesEncParam);

            byte[] sign = Crypto.md5(fetionParam + ParamEncoder.encode(m2)).getBytes(); // 本地json摘要
            byte[] sign2 = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", "")); // RSA
            // 加密
            String sign3 = Crypto.toHex(sign2);

            nvps.add(new BasicNameValuePair("sign", sign3));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nvps);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/shopapp/entry?token=" + PrefsStore.getString(getActivity(), "token", ""), 0,
                    appEntryTask, factory);
        } catch (Exception e) {
            dismissLoadingDialog();
            ToastUtil.show(getActivity(), getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * 每个任务的msgid不一样，通过该方法获取timestamp
     */
    private long getTaskTimestamp(int task) {
        // Maps a task id to its notifier, which is a TaskKey, and returns its timestamp; 0 or an
        // unmapped id returns 0.
        TaskKey taskKey;
        switch (task) {
            case taskAppList:
                taskKey = appListTask;
                break;
            case taskUserInfo:
                taskKey = userInfoTask;
                break;
            case taskAppToken:
                taskKey = appTokenTask;
                break;
            case taskAppEntry:
                taskKey = appEntryTask;
                break;
            case taskReport:
                taskKey = reportTask;
                break;
            default:
                return 0L;
        }
        return taskKey.getTimestamp();
    }

    /**
     * Parses the entry detail and either downloads or launches a native app, or prepares a web app
     * and requests its token.
     */
    private void handleAppDetail(Model response) {
        try {
            String dataStr = PayUtils.buildResponse(getActivity(), response);
            if (!TextUtils.isEmpty(dataStr)) {
                appDetail = AppData.gson.fromJson(dataStr, AppDetailInfo.class);
                // The app's AES key is recorded under its id in AppData.appKeys.
                AppData.appKeys.put(appDetail.getApp_id(), appDetail.getAes_key());//记录key
                // A type containing "2" is a native app; the dialog is closed here because the
                // download or launch that follows does not use it.
                if (appDetail.getApp_type() != null && appDetail.getApp_type().indexOf("2") != -1) {
                    //本地应用
                    dismissLoadingDialog();
                    PackageInfo missionPackageInfo = ScreenUtil.getPackageInfo(getActivity(), appDetail.getOpt1());
                    int code = 1;
                    try {
                        // ver_num defaults to 1 when it is not a number.
                        code = Integer.parseInt(appDetail.getVer_num());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Downloads when the package is missing or its versionCode is lower, e.g.
                    // ver_num "5" with version 4 installed.
                    if (missionPackageInfo == null || missionPackageInfo.versionCode < code) {//未安装或版本过低时下载
                        // A download URL containing "zip" goes to file download with the app id;
                        // any other URL goes to the file service.
                        if (appDetail.getDown_url() != null && appDetail.getDown_url().indexOf("zip") != -1) {
                            PosServiceLauncher.startFileDownload(getActivity(), appDetail.getApp_id(), appDetail.getDown_url(), messageHandler);
                        } else {
                            PosServiceLauncher.startFileService(getActivity(), "jinxiaocun", appDetail.getDown_url(), messageHandler);
                        }
                    } else {
                        if (appDetail.getToken_url() == null) {
                            ToastUtil.show(getActivity(), getString(R.string.tokenurl_nonull));
                            return;
                        }
                        // For one fixed token URL the package is launched directly with the
                        // current appToken field, without a token request.
                        if ("https://www.paymaker.example".equals(appDetail.getToken_url())) {
                            try {
                                ScreenUtil.launchApp(getActivity(), appDetail.getOpt1(), appDetail.getOpt2(), appToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        showLoadingDialog(getString(R.string.waitting), true);
                        requestData(appDetail);
                    }
                } else {
                    //非本地应用
                    tmlUrl = appDetail.getTml_url();
                    opt1 = appDetail.getOpt1();
                    opt2 = appDetail.getOpt2();
                    opt3 = appDetail.getOpt3();
                    // Web apps keep the URL and options and store the detail in the database
                    // before the token request; the loading dialog stays up until handleData
                    // closes it.
                    AppData.getDbHelper().updateAppDetail(appDetail);
                    requestData(appDetail);
                }
            }
        } catch (Exception e) {
            dismissLoadingDialog();
            ToastUtil.show(getActivity(), getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared dialog if it exists; a null message falls back to the loading string, and
     * cancel decides whether the user can dismiss it, which fires the cancel listener set in
     * onViewCreated.
     */
    private void showLoadingDialog(String msg, boolean cancel) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancel);
            progressDialog.show();
            if (msg != null) {
                progressDialog.setMessage(msg);
            } else {
                progressDialog.setMessage(getString(R.string.loading));
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing.
     */
    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Rereads the mask preference and reapplies it to every eye icon, so a change made on
        // another screen shows here.
        boolean isHideAmount = PrefsStore.getBoolean(getActivity(), "isHideAmount", false);
        this.hideAmount = isHideAmount;
        for (ImageView eyeView : eyeViews) {
            if (eyeView == null) {
                continue;
            }
            eyeView.setActivated(hideAmount);
            TextView amountShow = (TextView) eyeView.getTag();
            amountShow.setText(eyeView.isActivated() ? "*****" : amountShow.getTag() != null ? (String) amountShow.getTag() : " 0.00");
        }

        if (AppData.isPhoneMode) {
            // loginTime defaults to now, so a missing value never triggers the timeout dialog;
            // otherwise the elapsed time is compared with ScreenUtil.multiply(3600L, 12000L).
            long loginTime = PrefsStore.getLong(getActivity(), "loginTime", System.currentTimeMillis());
            if (System.currentTimeMillis() - loginTime >= ScreenUtil.multiply(3600L, 12000L)) {
                DialogHelper.showLoadingDialog("登陆超时，请重新登陆", getActivity(), messageHandler);
            }
        }

        // moreApps and pageIndex are reset so the next app-market load starts at page 1 with an
        // empty list.
        moreApps.clear();
        pageIndex = 1;
        // A missing scr_id or shop_no means user info is fetched first, and its reply chains into
        // the report.
        if (TextUtils.isEmpty(PrefsStore.getString(getActivity(), "scr_id", ""))
                || TextUtils.isEmpty(PrefsStore.getString(getActivity(), "shop_no", ""))) {
            requestUserInfo();
        } else {
            // The first resume posts a delayed runnable after 2000 ms; later resumes request the
            // report at once.
            if (firstLoad) {
                firstLoad = !firstLoad;
                getView().postDelayed(new MainPageDelayedRefreshRunnable(this), 2000L);
                Logger.logInfo("getRecordData firstLoad", "");
            } else {
                Logger.logInfo("getRecordData ", "");
                requestReport();
            }
        }
        // Returning to the screen ends edit mode: every page adapter clears its edit position and
        // redraws.
        if (editing) {
            editing = false;
            for (int i = 0; i < gridAdapters.size(); i++) {

                gridAdapters.get(i).setEditPosition(-1);
                gridAdapters.get(i).notifyDataSetChanged();

            }
        }
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, any key leaves edit mode and is consumed; otherwise the base class
        // decides.
        if (editing) {
            editing = false;
            for (int i = 0; i < gridAdapters.size(); i++) {
                gridAdapters.get(i).setEditPosition(-1);
                gridAdapters.get(i).notifyDataSetChanged();
            }


            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Edit-mode flag readable within the package; this class only ever clears it, on resume, on a
     * key press and when an activity result arrives.
     */
    boolean editing;

    @Override
    public void onDestroy() {
        // Cancels the current request, then every request under tag; errors are swallowed so
        // super.onDestroy always runs.
        try {
            cancelPendingTasks();
            TaskManager.getInstance().removeByKey(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        editing = false;
        // Request code 1 matches the app-market screen opened by the app-list reply; its "data"
        // extra is an AppGeneralData whose items are added to the grid.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1) {
            Bundle bnd = data.getExtras();
            if (bnd != null && bnd.size() > 0) {
                String response = bnd.getString("data");
                AppGeneralData result = AppData.gson.fromJson(response, AppGeneralData.class);
                if (result != null) {
                    // Page counts before and after use ceil(n / pageSize); e.g. 8 items give 1
                    // page and 9 give 2, so the loop refreshes the old last page, which may gain
                    // items, through every new page.
                    int oldPageSize = (int) Math.ceil((double) appItems.size() / (double) pageSize);
                    for (AppGeneralData.AppItemData item : result.getList()) {
                        addAppItem(item);//追加项
                    }
                    int newPageSize = (int) Math.ceil((double) appItems.size() / (double) pageSize);
                    for (int i = oldPageSize - 1; i < newPageSize; i++) {
                        gridAdapters.get(i).setEditPosition(-1);
                        gridAdapters.get(i).updateItemCount();
                        gridAdapters.get(i).notifyDataSetChanged();
                    }
                    gridPagerAdapter.notifyDataSetChanged();
                    pointView.setNum(newPageSize);
                    pointView.setCurrentPosition(mainPager.getCurrentItem());
                    // The updated list is written back so it survives a restart.
                    mainData.setList(appItems);
                    saveMainItems();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除应用后刷新其所在页及之后的页，最后一页为空时移除
     */
    private void refreshPagesAfterRemove(int position) {
        // Page count uses ceil(n / pageSize) on the size after removal, and page is the page that
        // held the removed item.
        int pageCount = (int) Math.ceil((double) appItems.size() / (double) pageSize);
        int page = position / pageSize;
        // When the new size is a multiple of pageSize the last page is empty and is dropped from
        // all three lists, e.g. going from 9 items to 8 leaves 1 page.
        if (appItems.size() % pageSize == 0) {
            gridAdapters.remove(gridAdapters.size() - 1);
            gridViewList.remove(gridViewList.size() - 1);
            gridViews.remove(gridViews.size() - 1);
            pointView.setNum(pageCount);
            gridPagerAdapter.notifyDataSetChanged();
        }
        // Pages from the removed item's page onward recount their items, since every later item
        // has moved back by one.
        for (; page < pageCount; page++) {
            gridAdapters.get(page).updateItemCount();
            gridAdapters.get(page).notifyDataSetChanged();
        }
    }

    /**
     * 添加应用
     */
    private void addAppItem(AppGeneralData.AppItemData item) {
        // Inserts before the last element so the "more" entry stays last, e.g. with 8 items the
        // new one goes to index 7.
        appItems.add(appItems.size() - 1, item);
        // This local pageSize is the page count, ceil(n / this.pageSize); the field still holds
        // items per page.
        int pageSize = (int) Math.ceil((double) appItems.size() / (double) this.pageSize);
        // A new page is built when this item started one, e.g. the 9th item with 8 per page, and
        // its index is the page count minus 1.
        if (appItems.size() % this.pageSize == 1) {
            View view = View.inflate(getActivity(), R.layout.main_gridview_item, null);
            gridViews.add(view);
            GridView gridView = (GridView) view.findViewById(R.id.mGridView);
            MainPageGridAdapter adapter = new MainPageGridAdapter(getActivity(), appItems, pageSize - 1, this.pageSize, gridItemClick); // -1为了下标
            gridView.setAdapter(adapter);
            gridAdapters.add(adapter);
            gridViewList.add(gridView);
            gridView.setOnItemClickListener(new MainPageItemClickListener(this, pageSize - 1));//-1为了下标
        }
    }


    /**
     * Routes a tap by item type: types containing "1" or "2" are remote apps opened through
     * launchAppItem, "8" are built-ins chosen by app id, and "5" is the "more" entry that loads
     * the app market.
     */
    private void openAppItem(int position) {
        if (appItems.get(position).getApp_type().contains("1")
                || appItems.get(position).getApp_type().contains("2")) {// 原生或者h5应用
            // A non-cancelable dialog covers the entry and token requests that follow.
            showLoadingDialog(getString(R.string.loading), false);
            pendingIndex = position;
            launchAppItem(appItems.get(position));
        } else if ("8".equals(appItems.get(position).getApp_type())) {
            Intent intent;
            // Built-in ids 1, 2, 3, 4 and 6 open MainGroupActivity with PARENT 2, 3, 5, 6 and 7
            // respectively and SON 0.
            if (1 == Integer.parseInt(appItems.get(position).getApp_id())) {
                intent = new Intent(getActivity(), MainGroupActivity.class);
                intent.putExtra("PARENT", 2);
                intent.putExtra("SON", 0);
            } else if (2 == Integer.parseInt(appItems.get(position).getApp_id())) {
                intent = new Intent(getActivity(), MainGroupActivity.class);
                intent.putExtra("PARENT", 3);
                intent.putExtra("SON", 0);
            } else if (3 == Integer.parseInt(appItems.get(position).getApp_id())) {
                intent = new Intent(getActivity(), MainGroupActivity.class);
                intent.putExtra("PARENT", 5);
                intent.putExtra("SON", 0);
            } else if (5 == Integer.parseInt(appItems.get(position).getApp_id())) {
                // Id 5 enters the auto-launch app when one is configured, otherwise it opens
                // TradeRecordActivity.
                String auto_app_id = PrefsStore.getString(getActivity(), "auto_app_id", "");
                if (AppData.autoLaunchMode && !TextUtils.isEmpty(auto_app_id) && !auto_app_id.equals("-1")) {
                    showLoadingDialog(getString(R.string.enter_app), true);
                    requestAutoApp();
                    return;
                } else {
                    intent = new Intent(getActivity(), TradeRecordActivity.class);
                }
            } else if (4 == Integer.parseInt(appItems.get(position).getApp_id())) {
                intent = new Intent(getActivity(), MainGroupActivity.class);
                intent.putExtra("PARENT", 6);
                intent.putExtra("SON", 0);
            } else if (6 == Integer.parseInt(appItems.get(position).getApp_id())) {
                intent = new Intent(getActivity(), MainGroupActivity.class);
                intent.putExtra("PARENT", 7);
                intent.putExtra("SON", 0);
            } else if (11 == Integer.parseInt(appItems.get(position).getApp_id())) {
                // Id 11 opens a fixed shop page in WebViewActivity.
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://mall.example/shop");
            } else if (12 == Integer.parseInt(appItems.get(position).getApp_id())) {
                // Ids 12 and 13 request a page address with type "1" and "2"; the success reply
                // opens AuthWebViewActivity.
                showLoadingDialog(getString(R.string.waitting), false);
                requestScreenAuth(AppData.getInstance().userInfo.getScr_id(), "1");
                return;
            } else if (13 == Integer.parseInt(appItems.get(position).getApp_id())) {
                showLoadingDialog(getString(R.string.waitting), false);
                requestScreenAuth(AppData.getInstance().userInfo.getScr_id(), "2");
                return;
            } else {
                // Any other built-in id does nothing.
                return;
            }
            getActivity().startActivity(intent);
        } else if ("5".equals(appItems.get(position).getApp_type())) {
            //加载更多应用
            loadMoreApps();
            // loadMoreApps already showed the dialog as cancelable; while it is still showing it
            // is made non-cancelable while the pages load.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setCancelable(false);
            }
        }
    }

    private void launchAppItem(AppGeneralData.AppItemData appItem) {
        // Looks up the app in the local database by its id.
        AppGeneralData.AppItemData cachedApp = AppData.getDbHelper().getAppItem(appItem.getApp_id());
        if (cachedApp != null) {
            // A cached non-native app with a non-empty key, web URL and token opens at once
            // without any request.
            if (cachedApp.getApp_type() == null || cachedApp.getApp_type().indexOf("2") == -1) {
                //非本地应用，已有token时直接打开
                aesKey = cachedApp.getAes_key();
                tmlUrl = cachedApp.getTml_url();
                appToken = cachedApp.getApp_token();
                appType = cachedApp.getApp_type();
                if (aesKey != null && tmlUrl != null && appToken != null
                        && aesKey.length() > 0 && tmlUrl.length() > 0 && appToken.length() > 0) {
                    openAppWithToken(appToken);
                    return;
                }
            }
            // Native apps, and web apps missing any of those values, go through the entry request.
            requestAppEntry(cachedApp);
        } else {//应用缓存不存在
            // An app missing from the database closes the dialog and shows a message dialog.
            dismissLoadingDialog();
            DialogHelper.showMessageDialog("应用不存在，请删除后重新添加！", 2, getActivity(), messageHandler);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper handles the result and is given a ReloadListener bound to this
        // fragment.
        PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, handler,
                new ReloadListener(this), true, 1);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 处理各请求任务返回的消息
     */
    private void handleTaskMessage(Message msg) {
        // Messages arriving after the fragment has left its activity are dropped, since every
        // branch below needs the activity.
        if (getActivity() == null) {
            return;
        }
        String msgText;
        switch (msg.what) {
            // Success of the page-address request: the data map's "url" opens AuthWebViewActivity,
            // with intent type 2 for payType 1 and 3 for payType 2; other payTypes add no type.
            case msgOnlineOk: {
                currentTask = 0;
                dismissLoadingDialog();
                if (msg.obj != null) {
                    String dataStr = msg.obj.toString();
                    Model response = null;
                    try {
                        response = AppData.gson.fromJson(dataStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Replies in this method share one pattern: ret 0 is success, ret 6 shows its
                    // message through DialogHelper.showLoadingDialog, and anything else shows the
                    // reply message, or a generic one when parsing failed.
                    if (response != null && response.getRet() == 0) {
                        dataStr = null;
                        try {
                            dataStr = PayUtils.buildResponse(getActivity(), response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dataStr != null) {
                            LogUtil2.log("mainPage", "onLineServerJson->" + dataStr, 2);
                            Type type = new StringMapType(this).getType();
                            Map<String, String> map = AppData.gson.fromJson(dataStr, type);
                            Intent intent = new Intent(getActivity(), AuthWebViewActivity.class);
                            switch (payType) {
                                case 2: {
                                    intent.putExtra("type", 3);
                                    break;
                                }
                                case 1: {
                                    intent.putExtra("type", 2);
                                    break;
                                }
                            }
                            intent.putExtra("url", map.get("url"));
                            startActivity(intent);
                        }
                    } else if (response != null && response.getRet() == 6) {
                        dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(response.getMsg(), getActivity(), messageHandler);
                    } else {
                        if (response == null) {
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), messageHandler);
                            dismissLoadingDialog();
                            return;
                        }
                        dismissLoadingDialog();
                        DialogHelper.showMessageDialog(response.getMsg(), 2, getActivity(), messageHandler);
                    }
                }
                break;
            }
            case msgOnlineError:
                currentTask = 0;
                dismissLoadingDialog();
                // The failure message depends on whether NetworkUtil2 reports a network.
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    msgText = getString(R.string.conn_err);
                } else {
                    msgText = getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(msgText, 2, getActivity(), messageHandler);
                LogUtil2.log("mainPage", "TASK_ONLINE_SERVER_ERROR->" + msgText, 2);
                break;
            case msgOnlineStop:
                currentTask = 0;
                dismissLoadingDialog();
                LogUtil2.log("mainPage", "TASK_ONLINE_SERVER_STOP->", 2);
                break;
            // Sets the mctAtvStats preference true when merchant.status is "1" or "5", and false
            // for any other status or unreadable data.
            case 6112: {
                if (msg.obj != null) {
                    String dataStr = msg.obj.toString();
                    Model response = null;
                    try {
                        response = AppData.gson.fromJson(dataStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null && response.getRet() == 0) {
                        try {
                            String statusStr = PayUtils.buildResponse(getActivity(), response);
                            String status = new JSONObject(statusStr).getJSONObject("merchant").getString("status");
                            if ("1".equals(status) || "5".equals(status)) {
                                PrefsStore.putBoolean(getActivity(), "mctAtvStats", true);
                            } else {
                                PrefsStore.putBoolean(getActivity(), "mctAtvStats", false);
                            }
                        } catch (Exception e) {
                            PrefsStore.putBoolean(getActivity(), "mctAtvStats", false);
                            e.printStackTrace();
                        }
                    } else if (response != null && response.getRet() == 3031
                            || !ErrorHelper.handleRetCode(getActivity(), response, handler)) {
                        // && binds tighter than ||, so this runs for ret 3031 or whenever
                        // ErrorHelper.handleRetCode returns false, including for a null response.
                        PrefsStore.putBoolean(getActivity(), "mctAtvStats", true);
                    }
                }
                break;
            }
            // These codes only close the dialog and clear the current task.
            case 6166:
            case 6186:
            case 6187:
                dismissLoadingDialog();
                currentTask = 0;
                break;
            case 6167:
                dismissLoadingDialog();
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    msgText = getString(R.string.conn_err);
                } else {
                    msgText = getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(msgText, 2, getActivity(), messageHandler);
                break;
            // Paged app-list reply: the whole page is saved to the database, and items whose size
            // contains "1" or "3" are added to moreApps.
            case 6168: {
                currentTask = 0;
                if (msg.obj != null) {
                    String dataStr = msg.obj.toString();
                    Model response = null;
                    try {
                        response = AppData.gson.fromJson(dataStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null && response.getRet() == 0) {
                        try {
                            String listStr = PayUtils.buildResponse(getActivity(), response);
                            if (!TextUtils.isEmpty(listStr)) {
                                AppGeneralData appData = AppData.gson.fromJson(listStr, AppGeneralData.class);
                                AppData.getDbHelper().saveAppList(appData);
                                for (AppGeneralData.AppItemData item : appData.getList()) {
                                    if (item.getApp_size().contains("1") || item.getApp_size().contains("3")) {
                                        moreApps.add(item);
                                    }
                                }
                                // 还有下一页时继续加载
                                if (pageIndex < appData.getPages().getTotalpage()) {
                                    // More pages remain, so the next one is requested and the
                                    // method returns with the dialog still up; with 3 total pages
                                    // this happens after pages 1 and 2.
                                    pageIndex++;
                                    loadMoreApps();
                                    return;
                                }
                                dismissLoadingDialog();
                                PrefsStore.putBoolean(getActivity(), "app_data", true);
                                // After the last page, MoreAppActivity opens for result with code
                                // 1, which onActivityResult expects, receiving moreApps as JSON
                                // and the current items.
                                Intent intent = new Intent(getActivity(), MoreAppActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("data", AppData.gson.toJson(moreApps));
                                bundle.putParcelableArrayList("dataList", (ArrayList) appItems);
                                intent.putExtras(bundle);
                                getActivity().startActivityForResult(intent, 1);
                            }
                        } catch (Exception e) {
                            dismissLoadingDialog();
                            ToastUtil.show(getActivity(), getString(R.string.no_app));
                            e.printStackTrace();
                        }
                    } else if (response != null && response.getRet() == 6) {
                        dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(response.getMsg(), getActivity(), messageHandler);
                    } else if (response != null) {
                        dismissLoadingDialog();
                        DialogHelper.showMessageDialog(response.getMsg(), 2, getActivity(), messageHandler);
                    } else {
                        dismissLoadingDialog();
                        DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), messageHandler);
                    }
                }
                break;
            }
            // Report reply: ret 0 rebuilds the income pages through handleDataReport, and the
            // dialog is closed on every path.
            case 6188: {
                currentTask = 0;
                if (msg.obj == null) {
                    return;
                }
                String dataStr = msg.obj.toString();
                Model response = null;
                try {
                    response = AppData.gson.fromJson(dataStr, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.getRet() == 0) {
                    handleDataReport(response);
                    dismissLoadingDialog();
                } else {
                    if (response != null && response.getRet() == 6) {
                        dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(response.getMsg(), getActivity(), messageHandler);
                    }
                    dismissLoadingDialog();
                }
                break;
            }
            // ret 0 goes to saveUserInfo; other replies are ignored here.
            case 6198: {
                if (msg.obj != null) {
                    String dataStr = msg.obj.toString();
                    Model response = null;
                    try {
                        response = AppData.gson.fromJson(dataStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null && response.getRet() == 0) {
                        saveUserInfo(response);
                    }
                }
                break;
            }
            // Connection failures show a network message and clear the current task.
            case 6286:
            case 6297:
                currentTask = 0;
                dismissLoadingDialog();
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    msgText = getString(R.string.conn_err);
                } else {
                    msgText = getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(msgText, 2, getActivity(), messageHandler);
                break;
            case 6287:
            case 6296:
                currentTask = 0;
                dismissLoadingDialog();
                break;
            // ret 0 with a data field passes that field to handleData as the encrypted token
            // reply.
            case 6288: {
                currentTask = 0;
                dismissLoadingDialog();
                if (msg.obj != null) {
                    String statusStr = msg.obj.toString();
                    Model model = null;
                    try {
                        model = AppData.gson.fromJson(statusStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (model != null && model.getRet() == 0) {
                        if (model.getData() != null) {
                            handleData(model.getData());
                        } else {
                            dismissLoadingDialog();
                            DialogHelper.showSimpleDialog(getString(R.string.return_data_nonull), getActivity(), messageHandler);
                        }
                    } else if (model != null && model.getRet() == 6) {
                        dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(model.getMsg(), getActivity(), messageHandler);
                    } else {
                        if (model == null) {
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), messageHandler);
                            dismissLoadingDialog();
                            return;
                        }
                        dismissLoadingDialog();
                        DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), messageHandler);
                    }
                }
                break;
            }
            // ret 0 goes to handleAppDetail; other replies follow the shared error pattern.
            case 6298: {
                currentTask = 0;
                if (msg.obj != null) {
                    String dataStr = msg.obj.toString();
                    Model response = null;
                    try {
                        response = AppData.gson.fromJson(dataStr, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null && response.getRet() == 0) {
                        handleAppDetail(response);
                    } else if (response != null && response.getRet() == 6) {
                        dismissLoadingDialog();
                        DialogHelper.showLoadingDialog(response.getMsg(), getActivity(), messageHandler);
                    } else {
                        if (response == null) {
                            dismissLoadingDialog();
                            DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), messageHandler);
                            return;
                        }
                        dismissLoadingDialog();
                        DialogHelper.showMessageDialog(response.getMsg(), 2, getActivity(), messageHandler);
                    }
                }
                break;
            }
            // Only arg1 12 is considered, and an arg2 of 0 to 3 closes the dialog.
            case 14696: {
                if (msg.arg1 != 12) {
                    return;
                }
                int state = msg.arg2;
                if (state == 0 || state == 1 || state == 2 || state == 3) {
                    dismissLoadingDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 日统计数据
     */
    private void handleDataReport(Model response) {
        // Decodes the report and rebuilds the top pager; amounts arrive in minor units and are
        // divided by 100.
        try {
            String dataStr = PayUtils.buildResponse(getActivity(), response);
            if (!AppData.isRelease) {
                ImageFileUtil.writeLog("", dataStr);
            }
            if (!TextUtils.isEmpty(dataStr)) {
                DataReportModel dataInfo = AppData.gson.fromJson(dataStr, DataReportModel.class);// 日统计容器(收款金额退款金额)
                // Pages are rebuilt when either income or refund has entries; otherwise the
                // placeholder page is shown.
                if (dataInfo.getIncome() != null && dataInfo.getIncome().size() != 0 || dataInfo.getRefund() != null && dataInfo.getRefund().size() != 0) {
                    incomeList = dataInfo.getIncome();
                    incomeViews.clear();
                    eyeViews.clear();
                    // One page is built for each income currency.
                    if (incomeList != null && incomeList.size() > 0) {
                        incomeCount = incomeList.size();
                        eyeViews.clear();
                        for (DataReportModel.IncomeBean income : incomeList) {
                            topIncomeView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
                            incomeViews.add(topIncomeView);
                            currency = (TextView) topIncomeView.findViewById(R.id.currency);
                            amount = (TextView) topIncomeView.findViewById(R.id.amount);
                            ImageView eyeImg = (ImageView) topIncomeView.findViewById(R.id.btn_eye);
                            eyeViews.add(eyeImg);
                            eyeImg.setTag(amount);
                            eyeImg.setActivated(hideAmount);
                            // The toggle listener is given the income entry of this page.
                            eyeImg.setOnClickListener(new AmountToggleListener(this, income));
                            decimalFormat = new DecimalFormat("0.00");
                            if (AppData.whiteText) {
                                currency.setTextColor(getResources().getColor(R.color.zzy_white));
                                amount.setTextColor(getResources().getColor(R.color.zzy_white));
                            } else {
                                currency.setTextColor(getResources().getColor(R.color.main_color));
                                amount.setTextColor(getResources().getColor(R.color.main_color));
                            }
                            String currencyStr = getString(R.string.today_my_currency, income.getCurrency());
                            currency.setText(currencyStr);
                            double totalRefund = 0;
                            // The refund for the same currency is found by a linear search; only
                            // the first match counts, converted as (trade_amount - discount) /
                            // 100.
                            if (dataInfo.getRefund() != null && dataInfo.getRefund().size() > 0) {
                                for (DataReportModel.RefundBean refund : dataInfo.getRefund()) {
                                    if (income.getCurrency().equals(refund.getCurrency())) {
                                        double disAmount = 0;
                                        // A discount that does not parse counts as 0.
                                        if (refund.getTrade_discout_amount() != null) {
                                            double parseDouble = 0;
                                            try {
                                                parseDouble = Double.parseDouble(refund.getTrade_discout_amount());
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            disAmount = parseDouble;
                                        }
                                        totalRefund = ((Double.parseDouble(refund.getTrade_amount()) - disAmount) / 100);
                                        break;
                                    }
                                }
                            }
                            double disAmount = 0;
                            if (income.getTrade_discout_amount() != null) {
                                double parseDouble = 0;
                                try {
                                    parseDouble = Double.parseDouble(income.getTrade_discout_amount());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                disAmount = parseDouble;
                            }
                            // The shown amount is (trade_amount - discount) / 100 minus that
                            // refund, e.g. 10000 with discount 500 and a refund of 2000 gives
                            // 95.00 - 20.00 = 75.00, prefixed by the currency sign.
                            amount.setText(income.getCurrency_sign() + " " + decimalFormat.format((Double.parseDouble(income.getTrade_amount()) - disAmount) / 100 - totalRefund));
                            amount.setTag(income.getCurrency_sign() + " " + decimalFormat.format((Double.parseDouble(income.getTrade_amount()) - disAmount) / 100 - totalRefund));
                            TextView amountShow = (TextView) eyeImg.getTag();
                            String amountStr;
                            if (eyeImg.isActivated()) {//如果开启隐藏
                                amountStr = "*****";
                            } else {//---没隐藏就显示金额----
                                amountStr = income.getCurrency_sign() + " 0.00";
                                if (amountShow.getTag() != null) {
                                    amountStr = (String) amountShow.getTag();
                                }
                            }
                            amountShow.setText(amountStr);
                            ViewGroup.MarginLayoutParams drawable = (ViewGroup.MarginLayoutParams) currency.getLayoutParams();
                            drawable.topMargin = 0;
                        }
                    }
                    // Currencies with refunds but no income get their own page showing the
                    // negative refund, e.g. a trade amount of 3000 with no discount shows
                    // "-30.00".
                    if (dataInfo.getRefund() != null && dataInfo.getRefund().size() > 0) {
                        for (DataReportModel.RefundBean refund : dataInfo.getRefund()) {
                            boolean hasIncome = false;
                            if (dataInfo.getIncome() != null && dataInfo.getIncome().size() > 0) {
                                for (DataReportModel.IncomeBean income : dataInfo.getIncome()) {
                                    if (refund.getCurrency().equals(income.getCurrency())) {
                                        hasIncome = true;
                                    }
                                }
                            }
                            if (!hasIncome) {
                                topIncomeView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
                                incomeViews.add(topIncomeView);
                                currency = (TextView) topIncomeView.findViewById(R.id.currency);
                                amount = (TextView) topIncomeView.findViewById(R.id.amount);
                                // The eye icon of each refund-only page is added to the eye list.
                                ImageView eyeImg = (ImageView) topIncomeView.findViewById(R.id.btn_eye);
                                eyeViews.add(eyeImg);
                                eyeImg.setTag(amount);
                                eyeImg.setActivated(hideAmount);
                                eyeImg.setOnClickListener(new MainPageAmountToggleListener(this, refund));
                                decimalFormat = new DecimalFormat("0.00");
                                if (AppData.whiteText) {
                                    currency.setTextColor(getResources().getColor(R.color.zzy_white));
                                    amount.setTextColor(getResources().getColor(R.color.zzy_white));
                                } else {
                                    currency.setTextColor(getResources().getColor(R.color.main_color));
                                    amount.setTextColor(getResources().getColor(R.color.main_color));
                                }
                                String currencyStr = getString(R.string.today_my_currency, refund.getCurrency());
                                currency.setText(currencyStr);

                                double disAmount = 0;
                                if (refund.getTrade_discout_amount() != null) {
                                    double parseDouble = 0;
                                    try {
                                        parseDouble = Double.parseDouble(refund.getTrade_discout_amount());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    disAmount = parseDouble;
                                }

                                amount.setText(refund.getCurrency_sign() + " -" + decimalFormat.format((Double.parseDouble(refund.getTrade_amount()) - disAmount) / 100));
                                amount.setTag(refund.getCurrency_sign() + " -" + decimalFormat.format((Double.parseDouble(refund.getTrade_amount()) - disAmount) / 100));
                                TextView amountShow = (TextView) eyeImg.getTag();
                                String amountStr;
                                if (eyeImg.isActivated()) {//如果开启隐藏
                                    amountStr = "*****";
                                } else {//---没隐藏就显示金额----
                                    amountStr = refund.getCurrency_sign() + " 0.00";
                                    if (amountShow.getTag() != null) {
                                        amountStr = (String) amountShow.getTag();
                                    }
                                }
                                amountShow.setText(amountStr);
                                ViewGroup.MarginLayoutParams drawable = (ViewGroup.MarginLayoutParams) currency.getLayoutParams();
                                drawable.topMargin = 0;
                            }
                        }
                    }
                } else {
                    showEmptyIncome();
                }
                // The indicator count and a new adapter follow the rebuilt list; a new adapter is
                // set because incomeViews was refilled.
                topCircles.setNum(incomeViews.size());
                topCircles.setCurrentPosition(0);

                topPagerAdapter = new MyPagerAdapter(getActivity(), incomeViews);
                topPager.setAdapter(topPagerAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failure above, so every income page gets the clear-selection listener.
        for (View incomeView : incomeViews) {
            incomeView.setOnClickListener(new MainPageClearSelectionListener(this));
        }
    }


}

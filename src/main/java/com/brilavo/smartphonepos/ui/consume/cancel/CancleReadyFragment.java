/*
 * Runs the screen that voids a card payment. It finds a stored trade by voucher number, shows its
 * details, sends the void to a POS terminal, and builds cancellation slips for printing.
 * onViewCreated binds the views and leaves the input on voucher-number entry. When a "vocherno"
 * argument is given, it starts the void at once: by card swipe with a 60-second timer in
 * launchMode 1, otherwise through the default paired device. onClick moves through the stages held
 * in step and fills consumeRecord and payItems before switchPage slides from the input panel to
 * the detail panel, whose confirm button sends the void. The device, network and dialog helpers
 * share one handler, printing reports through printHandler, and onDestroy removes tagged tasks,
 * closes the device store, dismisses dialogs and stops the timer.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.dorvotro.sdk.models.CardResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PayListAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.callback.NetRetryNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.CancleBackModel;
import com.brilavo.smartphonepos.model.ConsumeRecordModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.RealTradeModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Keeps three stacked panels (input, detail, result) in one layout and animates between them
 * rather than swapping fragments; pageIndex records which panel is current.
 */
public class CancleReadyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to both network helpers, and onDestroy hands it to TaskManager.removeByKey so every
     * task registered under this key is dropped with the fragment.
     */
    private String tag = "CancleReadyFragment";

    Activity activity;
    private AppData appData;

    private NetStatusReporter deviceHelper;

    /**
     * While true, onKeyDown consumes every key, back included, so nothing reaches the host.
     */
    private boolean backLocked;

    private TextView titleView;
    private View lineView;
    private EditText passwordInput;
    private Button sureButton;
    private TextView tipTitleView;
    private TextView tipImageView;
    LinearLayout firstPanel;

    LinearLayout detailPanel;
    private LinearLayout resultPanel;

    private ListView listView;
    private TextView voucherInfoView;
    private Button cancelButton;

    /**
     * Process-wide device store; outside launchMode 1 its default device receives the void, and
     * onDestroy closes it.
     */
    private DeviceStore posManager;

    /**
     * Stage of the sure button: 1 checks the admin password, 2 looks up a trade by voucher number;
     * any other value makes that button do nothing.
     */
    private int step;
    private final int stateOne = 1;
    private final int stateTwo = 2;

    private LinearLayout clearLayout;

    private final int iconOne = 1;
    private final int levelOne = 1;
    private final int levelTwo = 2;
    private final int iconTwo = 1;
    private final int maxCount = 10;

    private MessageDialog messageDialog;

    /**
     * Seconds allowed for the card swipe; set to 60 each time a swipe-based void starts.
     */
    int countdown;
    /**
     * A new Timer is made on every swipe start, and onDestroy cancels whichever one is stored
     * last.
     */
    Timer countdownTimer;

    private final int flagThree = 1;

    /**
     * Replaced with a fresh empty model before each void is sent to a device.
     */
    CancleBackModel cancelBackModel;

    private final int requestCodeTwo = 4097;
    private final int stepOneCode = 1;
    private final int stepTwoCode = 2;
    private final int stepThreeCode = 3;

    int retryCount;

    private Animation.AnimationListener animationListener = new FragmentAnimationEndListener(
            this);

    int timerId = 0;

    /**
     * When non-null, releaseTimers removes its TaskManager entry by the task's timestamp.
     */
    TaskKey cancelTask = null;

    private final int handlerWhat = 2;

    /**
     * Shared by DeviceManager, both network helpers, the dialogs and the list adapter, so all of
     * them post back to this fragment through one handler.
     */
    Handler handler = new CancelReadyHandler(this);

    private final int whatOne = 1;
    private final int printRequestCode = 1001;
    private final int typeOne = 1;
    private final int typeThree = 3;
    private final int printRetryCode = 1003;

    /**
     * Given only to PrinterDeviceManager, keeping printer messages apart from the device and
     * dialog traffic on handler.
     */
    Handler printHandler = new PrinterStatusHandler(this);

    /**
     * Returns 0 for every type, so when timerId is non-zero releaseTimers asks TaskManager to
     * remove the entry whose timestamp is 0.
     */
    private long getTimerId(int type) {
        return 0L;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();
        // The cast requires the application class to be AppData; any other Application type throws
        // ClassCastException here.
        appData = (AppData) (getActivity().getApplication());

        titleView = (TextView) view.findViewById(R.id.itemTitView);
        lineView = (View) view.findViewById(R.id.lineView);

        passwordInput = (EditText) view.findViewById(R.id.editTextView);
        firstPanel = (LinearLayout) view.findViewById(R.id.layout1);
        detailPanel = (LinearLayout) view
                .findViewById(R.id.detailLayout);
        resultPanel = (LinearLayout) view.findViewById(R.id.resLayout);
        tipTitleView = (TextView) view.findViewById(R.id.tipTitleView2);
        tipImageView = (TextView) view.findViewById(R.id.tipImageView3);

        listView = (ListView) view.findViewById(R.id.mListView);
        voucherInfoView = (TextView) view.findViewById(R.id.orderInfoTxtView);

        cancelButton = (Button) view.findViewById(R.id.sureCancelButton);

        detailPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.GONE);

        passwordInput.setOnFocusChangeListener(new ReadyFocusListener(this));

        passwordInput.setHint(getString(R.string.qsrzgmm));
        // Begins on the admin-password stage with a masked numeric keyboard, but the later lines
        // in this method switch to stage 2, so the screen opens on voucher-number entry.
        step = 1;
        passwordInput
                .setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        sureButton = (Button) view.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(this);
        clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
        clearLayout.setOnClickListener(this);

        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        // Built once and reused by both showWaitDialog overloads; back can cancel it, touching
        // outside cannot, and ReadyCancelListener receives that cancel.
        waitDialog = new LoadingDialog2(getActivity(),
                R.style.dialogstyle2);
        waitDialog
                .setOnCancelListener(new ReadyCancelListener(this));
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);

        localDataHelper = new NetRetryNotifier(getActivity(), tag,
                handler);
        deviceHelper = new NetStatusReporter(activity, tag, handler);

        posManager = DeviceStore.getInstance();

        step = 2;

        // Plain numeric input shows the voucher digits instead of masking them as a password.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        passwordInput.setText("");
        passwordInput.setHint(getString(R.string.qsrzqdpzh));

        AlphaAnimation animation2 = new AlphaAnimation(0.3f, 1f);
        animation2.setInterpolator(AnimationUtils.loadInterpolator(
                getActivity(), android.R.anim.accelerate_decelerate_interpolator));
        animation2.setDuration(600);
        if (AppData.typeface != null) {
            passwordInput.setTypeface(AppData.typeface);
        }

        titleView.setText(getString(R.string.ddbh1));

        // Must run after the views are bound, because it resizes and sets margins on them.
        adjustLayout(view);

        // A voucher number passed in the arguments skips manual entry and lookup: the void starts
        // straight away and consumeRecord stays unset.
        if (getArguments() != null) {
            voucherNo = getArguments().getString("vocherno");
            if (voucherNo != null) {
                cancelBackModel = new CancleBackModel();

                // In launchMode 1 the card is swiped for a 60-second countdown that ticks every
                // 1000 ms from the first instant. Any other mode sends the voucher to the
                // configured default POS device instead.
                if (AppData.launchMode == 1) {
                    countdown = 60;
                    DeviceManager.getInstance().cancel(activity,
                            voucherNo, handler);

                    showWaitDialog("请刷卡");

                    countdownTimer = new Timer();
                    countdownTimer.schedule(new CountdownTask(this),
                            0, 1000);
                } else {
                    // With no default device configured, nothing is sent and only the error dialog
                    // appears.
                    if (posManager.getDefaultDevice() != null) {
                        try {
                            DeviceManager.getInstance().connectAndRun(
                                    getActivity(), posManager.getDefaultDevice(),
                                    voucherNo, handler);
                            showWaitDialog("请稍候");
                        } catch (Exception e) {
                            dismissWaitDialog();
                            showErrorDialog("撤销异常", 1, 2);
                            e.printStackTrace();
                        }
                    } else {
                        showErrorDialog("请先配置POS机", 1, 2);
                    }

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cancel_cash_fragment, container,
                false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 刷新标题
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.skcx));
        }
    }

    /**
     * Unlike the one-argument overload, colours the message white and overwrites the cancelable
     * flag of the shared dialog, which stays changed for later shows.
     */
    public void showWaitDialog(String msg, boolean cancelable) {
        if (waitDialog != null) {
            waitDialog.show();
            waitDialog.setMessageColor(msg, R.color.white_bg);
            waitDialog.setCancelable(cancelable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureButton:
                // An empty entry and a wrong password each get their own toast and leave step at
                // 1; only a trimmed exact match with AppData.adminPassword advances to step 2.
                if (step == 1) {
                    String get = passwordInput.getText().toString().trim();

                    if (get.length() != 0) {
                        if (get.equals(AppData.adminPassword)) {
                            step = 2;

                            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                            passwordInput.setText("");
                            passwordInput.setHint(getString(R.string.qsrpzh));
                            // Voucher numbers typed after the password stage are capped at 6
                            // characters; the path through onViewCreated sets no such filter.
                            passwordInput
                                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                            6)});

                            if (AppData.typeface != null) {
                                passwordInput.setTypeface(AppData.typeface);
                            }

                            titleView.setText(getString(R.string.pzh1));

                            // The title rises from one own-height below into place while the input
                            // slides in from one own-width to the right, both over 600 ms.
                            TranslateAnimation animation = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, 1f,
                                    Animation.RELATIVE_TO_SELF, 0f);
                            animation.setDuration(600);
                            animation.setInterpolator(AnimationUtils.loadInterpolator(
                                    getActivity(),
                                    android.R.anim.accelerate_decelerate_interpolator));
                            titleView.startAnimation(animation);

                            TranslateAnimation animation2 = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 1f,
                                    Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, 0f);
                            animation2.setDuration(600);
                            animation2.setInterpolator(AnimationUtils
                                    .loadInterpolator(getActivity(),
                                            android.R.anim.accelerate_decelerate_interpolator));
                            passwordInput.startAnimation(animation2);

                            AlphaAnimation animation3 = new AlphaAnimation(0,
                                    1f);
                            animation3.setDuration(600);
                            animation3.setInterpolator(AnimationUtils
                                    .loadInterpolator(getActivity(),
                                            android.R.anim.accelerate_decelerate_interpolator));
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.zgmmcw),
                                    3000).show();
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.zgmmbnwk),
                                3000).show();
                    }
                } else if (step == 2) {
                    // An empty voucher number gets a toast and returns before any database access.
                    String get = passwordInput.getText().toString().trim();

                    if (get.length() == 0) {
                        Toast.makeText(getActivity(),
                                getString(R.string.pzhbnwk),
                                3000).show();
                        return;
                    }

                    // Looks the trade up in the local database by the typed voucher number; no
                    // match shows a message dialog and keeps the input panel.
                    TradeDao dbHelper = new TradeDao(getActivity());
                    RealTradeModel model = dbHelper.queryTrade(get);

                    if (model != null) {
                        // The stored record is encrypted JSON: it is decrypted first, then parsed
                        // by Gson; a null parse result leaves the screen as it is with no message.
                        consumeRecord = AppData.gson.fromJson(
                                CryptoUtil.decrypt(model
                                        .getModel()),
                                ConsumeRecordModel.class);

                        if (consumeRecord != null) {
                            // Rows appear in the order card number, voucher number, amount,
                            // consume time; the colour strings are passed through unchanged to
                            // PayListAdapter.
                            payItems = new ArrayList<PayListModel>();

                            PayListModel item1 = new PayListModel();
                            item1.setListcontent(consumeRecord.getCardno());
                            item1.setListname("银行卡号");
                            item1.setListcolor("0");
                            payItems.add(item1);

                            PayListModel item3 = new PayListModel();
                            item3.setListname("凭证号");
                            item3.setListcolor("0");
                            item3.setListcontent(consumeRecord.getVocherno());
                            payItems.add(item3);

                            PayListModel item2 = new PayListModel();
                            item2.setListname("金额");
                            item2.setListcolor("1");
                            // A realamount of "12.5" parses to 12.5 and shows as "12.50"; a
                            // non-numeric amount makes parseDouble throw NumberFormatException,
                            // which this handler does not catch.
                            item2.setListcontent(String.format("%.2f", Double
                                    .parseDouble(consumeRecord.getRealamount())));
                            payItems.add(item2);

                            PayListModel item4 = new PayListModel();
                            item4.setListname("消费时间");
                            item4.setListcolor("3");
                            // Slashes become dots, so a date written a/b/c is shown as a.b.c.
                            item4.setListcontent(consumeRecord.getConsumedate()
                                    .replace("/", "."));
                            payItems.add(item4);

                            // Hides the soft keyboard and then slides to the detail panel, whose
                            // setup builds the list adapter from the payItems just filled.
                            ScreenUtil.hideSoftInput(activity);
                            switchPage(stateTwo);
                        }
                    } else {
                        DialogHelper.showMessageDialog("请输入正确的凭证号", 2,
                                getActivity(), handler);
                    }
                }

                break;
            case R.id.clearLayout:
                // Clears only the text; step and the title stay as they are.
                passwordInput.setText("");
                break;
            // This button's listener is attached only in switchPage(2), which runs only after
            // consumeRecord is filled, so the voucher number sent here is always the looked-up
            // trade's.
            case R.id.sureCancelButton:// 确定
                cancelBackModel = new CancleBackModel();

                if (posManager.getDefaultDevice() != null) {
                    try {
                        DeviceManager.getInstance().connectAndRun(
                                getActivity(), posManager.getDefaultDevice(),
                                consumeRecord.getVocherno(), handler);

                        showWaitDialog("请稍候");
                    } catch (Exception e) {
                        dismissWaitDialog();
                        DialogHelper.showMessageDialog("撤销异常", 2, activity,
                                handler);
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.showMessageDialog("请先配置POS机", 2, activity,
                            handler);
                }

                break;
        }
    }

    LoadingDialog2 waitDialog;
    private MessageDialog progressDialog;

    private NetRetryNotifier localDataHelper;

    List<CashPrintModel> printModels;

    /**
     * Keeps the cancelable flag the shared dialog already has, unlike the two-argument overload.
     */
    void showWaitDialog(String msg) {
        if (waitDialog != null) {
            waitDialog.show();
            waitDialog.setMessage(msg);
        }
    }

    /**
     * Dismisses only when showing, so error paths can call it whether or not the dialog was ever
     * opened.
     */
    final void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Holds the fragment's lock while removing both scheduled entries; with cancelTask null and
     * timerId 0 it does nothing.
     */
    final void releaseTimers() {
        synchronized (this) {
            if (cancelTask != null) {
                long value = cancelTask.getTimestamp();
                TaskManager.getInstance().removeByTimestamp(value);
            }

            if (timerId != 0) {
                long value = getTimerId(timerId);
                TaskManager.getInstance().removeByTimestamp(value);
            }
        }
    }

    /**
     * Same swipe-based void as the launchMode 1 branch in onViewCreated, for the stored voucherNo,
     * but any exception from the device call or the timer setup ends in the error dialog.
     */
    final void startCancelFlow() {
        try {
            countdown = 60;
            DeviceManager.getInstance().cancel(activity,
                    voucherNo, handler);

            showWaitDialog("请刷卡");

            countdownTimer = new Timer();
            countdownTimer
                    .schedule(new CancelFlowCountdownTask(this), 0, 1000);
        } catch (Exception e) {
            dismissWaitDialog();
            showErrorDialog("撤销异常", 1, 2);
            e.printStackTrace();
        }
    }

    /**
     * Only one error dialog is kept: a showing one is dismissed and replaced; level becomes the
     * selected index and icon the icon type, and back cannot close it.
     */
    final void showErrorDialog(String txt, int level, int icon) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

            progressDialog = null;
        }

        progressDialog = new MessageDialog(activity,
                R.style.dialogstyle2, handler);
        progressDialog.setSelectedIndex(level);
        progressDialog.setIconType(icon);
        progressDialog.setCancelable(false);

        progressDialog.setContentSpan(txt, null, true);
        progressDialog.show();
    }

    private List<PayListModel> payItems;

    /**
     * Slides panels in from the right and out to the left, each over 300 ms, and records the new
     * page in pageIndex at the end.
     */
    void switchPage(int pageNum) {
        switch (pageNum) {
            // Brings the input panel back in from one parent width to the right while the detail
            // panel leaves to the left.
            case 1:
                TranslateAnimation animation2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                animation2.setDuration(300);
                animation2.setInterpolator(AnimationUtils.loadInterpolator(
                        activity,
                        android.R.anim.accelerate_decelerate_interpolator));
                firstPanel.startAnimation(animation2);

                TranslateAnimation animation3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                animation3.setDuration(300);
                animation3.setInterpolator(AnimationUtils.loadInterpolator(
                        activity,
                        android.R.anim.accelerate_decelerate_interpolator));
                detailPanel.startAnimation(animation3);
                break;
            case 2:
                // The detail panel is made visible first so its slide-in can be seen.
                detailPanel.setVisibility(View.VISIBLE);

                TranslateAnimation animation4 = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);

                animation4.setDuration(300);
                animation4.setInterpolator(AnimationUtils.loadInterpolator(
                        activity,
                        android.R.anim.accelerate_decelerate_interpolator));
                firstPanel.startAnimation(animation4);

                TranslateAnimation animation5 = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                animation5.setDuration(300);
                animation5.setInterpolator(AnimationUtils.loadInterpolator(
                        activity,
                        android.R.anim.accelerate_decelerate_interpolator));
                animation5.setAnimationListener(animationListener);
                detailPanel.startAnimation(animation5);

                // The confirm button gets its listener only here, after the trade has been looked
                // up.
                cancelButton.setOnClickListener(this);

                // A new adapter is built on each visit, so the list always shows the payItems of
                // the latest lookup.
                adapter = new PayListAdapter(activity, payItems, 0, handler);
                listView.setAdapter(adapter);
                break;
            case 3:
                resultPanel.setVisibility(View.VISIBLE);

                TranslateAnimation animation6 = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                animation6.setDuration(300);
                animation6.setInterpolator(AnimationUtils.loadInterpolator(
                        activity,
                        android.R.anim.accelerate_decelerate_interpolator));

                // pageIndex still holds the previous page here, so whichever panel was showing is
                // the one that slides out.
                if (pageIndex == 1) {
                    firstPanel.startAnimation(animation6);
                } else if (pageIndex == 2) {
                    detailPanel.startAnimation(animation6);
                }

                TranslateAnimation animation7 = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                animation7.setDuration(300);
                animation7.setInterpolator(AnimationUtils.loadInterpolator(
                        activity,
                        android.R.anim.accelerate_decelerate_interpolator));
                animation7.setAnimationListener(animationListener);
                resultPanel.startAnimation(animation7);

                // Reads consumeRecord, which only the manual lookup in onClick sets.
                voucherInfoView.setText("凭证号：" + consumeRecord.getVocherno());
                break;
        }

        // Updated after the animations so case 3 can read the page being left.
        pageIndex = pageNum;
    }

    int pageIndex;

    /**
     * Sizes text and views as fractions of the screen through ScreenUtil.scaleTextSize, so the
     * layout scales with the device.
     */
    private void adjustLayout(View view) {
        float titTS = getResources().getDimension(R.dimen.login_txt_size);
        titTS = AppData.fontScale * titTS;
        float infoTS = getResources().getDimension(R.dimen.login_txt_size2);
        infoTS = AppData.fontScale * infoTS;
        float itemTS = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
        float hintTS = ScreenUtil.scaleTextSize(getActivity(), 0.043f);
        TextAutoSizer.apply(passwordInput, itemTS, hintTS);
        // One height serves both the sure button and the tip title so they line up.
        int h = ScreenUtil.scaleTextSize(getActivity(), 0.078f);
        sureButton.getLayoutParams().height = h;
        tipTitleView.getLayoutParams().height = h;

        itemTS = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
        tipTitleView.setTextSize(itemTS);
        sureButton.setTextSize(itemTS);

        float titleTS = ScreenSizes.getSmallSize(getActivity());
        titleView.setTextSize(titleTS);
        tipImageView.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.031f));

        ImageView iView = (ImageView) view.findViewById(R.id.rightImageView);
        // The image is square at 27.7% of the screen width; on a 1080-pixel screen that is 1080 ×
        // 0.277 = 299.16, truncated to 299.
        int imageWidth = (int) (AppData.screenWidth * 0.277f);
        iView.getLayoutParams().width = imageWidth;
        iView.getLayoutParams().height = imageWidth;

        int topM = ScreenUtil.scaleTextSize(getActivity(), 0.092f);
        int leftM = ScreenUtil.scaleTextSize(getActivity(), 0.031f);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view
                .findViewById(R.id.inputLayout).getLayoutParams();
        param.topMargin = topM;
        view.findViewById(R.id.inputLayout).setPadding(leftM, 0, leftM, 0);

        param = (ViewGroup.MarginLayoutParams) sureButton.getLayoutParams();
        param.topMargin = topM;
        param.leftMargin = leftM;
        param.rightMargin = leftM;

        // Measuring with spec 0 (unspecified) gives the title's natural width, which becomes the
        // line's left margin so the line starts where the title ends.
        titleView.measure(0, 0);
        int width = titleView.getMeasuredWidth();

        param = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
        param.leftMargin = width;
    }

    /**
     * No cancel button; the dialog gets selected index maxCount (10), and DialogCancelListener
     * receives a cancel.
     */
    void showMessageDialog(String tip) {
        messageDialog = new MessageDialog(getActivity(),
                R.style.dialogstyle2, handler);
        messageDialog.setShowCancelButton(false);
        messageDialog.setSelectedIndex(maxCount);

        messageDialog.setContentSpan(tip, null, true);
        messageDialog.setOnCancelListener(new DialogCancelListener(
                this));
        messageDialog.show();
    }

    private PayListAdapter adapter;
    private ConsumeRecordModel consumeRecord;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stops all background work before the fragment goes: tagged TaskManager tasks, the device
     * connection, both dialogs and the countdown timer.
     */
    @Override
    public void onDestroy() {

        TaskManager.getInstance().removeByKey(tag);
        posManager.close();

        dismissWaitDialog();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Cancelling the Timer ends its countdown task, so no tick runs after the fragment is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returning true marks the key as handled here; false lets the host activity process it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (backLocked) {
            return true;
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                // Back pops a child fragment only when one is on the stack, otherwise it falls
                // through to the host.
                if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    this.getChildFragmentManager().popBackStack();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Set only from the "vocherno" argument; startCancelFlow reuses it.
     */
    private String voucherNo;
    CardResult cardResult;
    CancelResult cancelResult;

    /**
     * Builds AppData.printCount slips with copy index j, e.g. a count of 2 yields indexes 0 and 1;
     * a count of 0 leaves the list empty, which is still handed to the printer.
     */
    void buildCancelPrints(CardResult card) {
        printModels = new ArrayList<CashPrintModel>();

        for (int j = 0; j < AppData.printCount; j++) {
            CashPrintModel model = PrintConstant.getCancelPosPrinter(
                    getActivity(), card, j);
            printModels.add(model);
        }

        printReceipts(printModels, printRequestCode);
    }

    /** The same slips for the Bluetooth terminal's void. */
    void buildCancelPrints(CancelResult card) {
        printModels = new ArrayList<CashPrintModel>();

        for (int j = 0; j < AppData.printCount; j++) {
            printModels.add(PrintConstant.getCancelPosPrinter(getActivity(), card, j));
        }

        printReceipts(printModels, printRequestCode);
    }

    /**
     * Prints the printModels field, not the models argument; both callers pass that same list, and
     * who travels with the job as its request code.
     */
    void printReceipts(List<CashPrintModel> models, int who) {
        PrinterDeviceManager.getInstance().callPrintForData(getActivity(),
                printModels, who, printHandler,
                new PrintResultListener(this));
    }
}

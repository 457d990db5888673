/*
 * Shows a sales report screen for three periods: today, this week and this month. Each period
 * button sets `period` and a date range, then `requestReport` sends an encrypted, signed request.
 * Replies come back as Messages that `processMessage` handles. On a successful report reply,
 * `showReport` decodes the payload into a `DataReportModel`. `buildTotals` then refills the four
 * per-currency summary rows of the list, and the top ViewPager gets one amount page per currency.
 * `onViewCreated` must run before any message is handled, because the dialogs, adapter and views
 * it creates are used without checks by `processMessage`, `buildTotals` and `showReport`.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.DataReportAdapter;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetUploadNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.CircleView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the back button and the three period buttons; `onClick`
 * routes by view id.
 */
public class TradeReportMainFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleText;
    private Button backButton;
    private ListView tradeList;
    private TextView tipText;
    private ViewPager topPager;
    /**
     * Page indicator under the top pager; `showReport` sets its count to `pageViews.size()`, while
     * `showEmptyIncome` sets it to 0.
     */
    CircleView circleView;
    private DataReportAdapter totalAdapter;
    /**
     * Backing list handed to `totalAdapter` in `initAdapter`; each `buildTotals` call clears it
     * and refills it with exactly four rows.
     */
    private List<TradeTotalData> totalList;
    /**
     * Pages of the top pager, passed to each new `MyPagerAdapter`; `showReport` and
     * `showEmptyIncome` clear and refill it before a new adapter is set.
     */
    private List<View> pageViews = new ArrayList<>();
    private MyPagerAdapter pagerAdapter;
    /**
     * These point only at the most recently inflated page, because each loop pass in `showReport`
     * overwrites them.
     */
    private View incomeView;
    private TextView currencyText, amountText;
    private DecimalFormat amountFormat;
    private View todayView, weekView, monthView;
    /**
     * Initial masked state of every amount page's eye button, loaded from the `isHideAmount`
     * preference in `onViewCreated`; when true the amount shows as five asterisks.
     */
    boolean hideAmount = false;
    private final int modeValue = 1;
    private List<DataReportModel.IncomeBean> incomeList;
    /**
     * Sent as `sdate` and `edate` by `requestReport`; both start as today's formatted date and are
     * reset by each period button.
     */
    private String startDate, endDate;//查询日期
    private final int typeToday = 1;
    private final int typeWeek = 2;
    /**
     * Values stored in `period`; `buildTotals` compares against the first two and treats any other
     * value as the month.
     */
    private final String codeToday = "1",codeWeek = "2",codeMonth = "3";
    /**
     * Key passed to all four notifiers and to `TaskManager.removeByKey` in `onDestroy`.
     */
    private String requestTag = "CancleTradeFragment";
    /**
     * The four notifiers are built in `onViewCreated` with `requestTag` and `messageHandler`;
     * `requestReport` submits with `refundRequest`.
     */
    private NetStatusReporter incomeRequest;
    private NetUploadNotifier salesRequest;
    private NetDownloadNotifier discountRequest;
    private NetPingNotifier refundRequest;

    /**
     * Set to 1 when `requestReport` starts and back to 0 by every handled branch of
     * `processMessage`.
     */
    private int loadingState = 0;
    TaskKey appConfig = null;
    /**
     * Created with a cancel listener in `onViewCreated`; `onResume` dismisses it if it is still
     * showing.
     */
    private LoadingDialog2 queryDialog;
    /**
     * Progress dialog opened by the period buttons before each request; most `processMessage`
     * branches dereference it directly, so it must exist before any message is handled.
     */
    private LoadingDialog2 waitDialog;
    private String period;
    /**
     * Bound to the main looper, so messages posted to it run on the UI thread; every notifier and
     * every message dialog in this class gets this handler.
     */
    private Handler messageHandler = new TradeReportHandler(this, Looper.getMainLooper());

    private void onIncomeReport(DataReportModel report){
    }

    private void onRefundReport(DataReportModel refund){
    }

    /**
     * Turns a successful report reply into screen state. `buildTotals` runs before the emptiness
     * check, so the list is refilled even when the reply has neither income nor refund entries.
     * Any exception, for example from parsing an amount or a null currency, is caught and printed,
     * and it skips the remaining steps, including setting the new pager adapter.
     */
    private void showReport(final Model model){

        try{
            String json = PayUtils.buildResponse(getActivity(), model);
            if (!AppData.isRelease) {
                ImageFileUtil.writeLog("", json);
            }
            // An empty payload leaves both the list and the pager untouched.
            if(!TextUtils.isEmpty(json)) {

                DataReportModel report = AppData.gson.fromJson(json, DataReportModel.class);
                buildTotals(report);

                // `&&` binds tighter than `||`, so this reads: income has entries, or refund has
                // entries.
                if(report.getIncome() != null && report.getIncome().size() != 0 ||
                        report.getRefund() != null && report.getRefund().size() != 0){
                    incomeList = report.getIncome();
                    // Cleared only here; the else branch relies on `showEmptyIncome` clearing it.
                    pageViews.clear();

                    if (incomeList != null && incomeList.size() > 0) {
                        // Builds one page per income currency; the refund-only currencies get
                        // pages in the second loop, so income pages always come first.
                        for (final DataReportModel.IncomeBean incomeBean : incomeList) {
                            incomeView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
                            pageViews.add(incomeView);

                            currencyText = (TextView) incomeView.findViewById(R.id.currency);
                            amountText = (TextView) incomeView.findViewById(R.id.amount);

                            amountFormat = new DecimalFormat("0.00");

                            currencyText.setTextColor(getResources().getColor(R.color.main_color));
                            currencyText.setText(getString(R.string.today_my_currency, incomeBean.getCurrency()));

                            ImageView mEye = (ImageView) incomeView.findViewById(R.id.btn_eye);
                            // The eye carries its amount TextView as tag, and the amount view
                            // carries its full text as tag. This way the amount view and its
                            // unmasked text can be reached from the eye alone, as the check below
                            // does.
                            mEye.setTag(amountText);
                            mEye.setActivated(hideAmount);
                            mEye.setOnClickListener(new IncomeHideAmountListener(this, incomeBean));

                            double discount_amount = 0;

                            // Subtracts only the first refund whose currency matches; if none
                            // matches, the discount stays 0 and the page shows the full income
                            // amount.
                            if (report.getRefund() != null && report.getRefund().size() > 0) {
                                for (DataReportModel.RefundBean refund : report.getRefund()) {
                                    if (incomeBean.getCurrency().equals(refund.getCurrency())) {
                                        discount_amount = Double.parseDouble(refund.getTrade_amount()) / 100;

                                        break;
                                    }
                                }
                            }

                            // Amounts arrive as strings in hundredths. For example, income `12345`
                            // with a matching refund of `2000` gives 123.45 - 20.00 = 103.45,
                            // shown as the currency sign, a space and 103.45.
                            String showDisCountAmount = incomeBean.getCurrency_sign() + " " + amountFormat.format(Double.parseDouble(incomeBean.getTrade_amount()) / 100 - discount_amount);
                            amountText.setText(showDisCountAmount);
                            amountText.setTag(showDisCountAmount);
                            TextView mText = (TextView) mEye.getTag();

                            // A masked page shows asterisks; otherwise the text comes from the tag
                            // just set, and the zero string is only used when the tag is null.
                            if (mEye.isActivated()) {
                                mText.setText("*****");
                            } else {
                                String cash = incomeBean.getCurrency_sign() + " 0.00";
                                if (mText.getTag() != null) {
                                    cash = (String) mText.getTag();
                                }
                                mText.setText(cash);
                            }
                            // Clears the currency label's top margin by editing its existing
                            // layout params.
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) currencyText.getLayoutParams();
                            layoutParams.topMargin = 0;
                        }
                    }

                    // Each refund currency with no income entry still gets a page, with the refund
                    // shown as negative: a refund of `500` shows the sign, a space and -5.00.
                    if (report.getRefund() != null && report.getRefund().size() > 0) {
                        for (final DataReportModel.RefundBean refundBean : report.getRefund()) {
                            boolean found = false;

                            if (report.getIncome() != null && report.getIncome().size() > 0) {
                                for (DataReportModel.IncomeBean incomeBean : report.getIncome()) {
                                    // The scan continues after a match; `found` only needs to
                                    // become true once.
                                    if (refundBean.getCurrency().equals(incomeBean.getCurrency())) {
                                        found = true;
                                    }
                                }
                            }

                            if (!found) {
                                incomeView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
                                pageViews.add(incomeView);

                                currencyText = (TextView) incomeView.findViewById(R.id.currency);
                                amountText = (TextView) incomeView.findViewById(R.id.amount);

                                amountFormat = new DecimalFormat("0.00");

                                currencyText.setTextColor(getResources().getColor(R.color.main_color));
                                currencyText.setText(getString(R.string.today_my_currency, refundBean.getCurrency()));

                                ImageView mEye = (ImageView) incomeView.findViewById(R.id.btn_eye);
                                mEye.setTag(amountText);
                                mEye.setActivated(hideAmount);
                                mEye.setOnClickListener(new RefundHideAmountListener(this, refundBean));

                                String tradeAmount = refundBean.getCurrency_sign() + " -" + amountFormat.format(Double.parseDouble(refundBean.getTrade_amount()) / 100);
                                amountText.setText(tradeAmount);
                                amountText.setTag(tradeAmount);
                                TextView mText = (TextView) mEye.getTag();

                                if (mEye.isActivated()) {
                                    mText.setText("*****");
                                } else {
                                    String cash = refundBean.getCurrency_sign() + " 0.00";
                                    if (mText.getTag() != null) {
                                        cash = (String) mText.getTag();
                                    }
                                    mText.setText(cash);
                                }
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) currencyText.getLayoutParams();
                                layoutParams.topMargin = 0;
                            }
                        }
                    }
                }else{
                    // With neither list filled, this falls back to a single zero page; the count
                    // set just below is then 1, overriding the 0 set inside `showEmptyIncome`.
                    showEmptyIncome();
                }

                // Resets the indicator to the rebuilt page count and first position, then sets a
                // fresh adapter over `pageViews`.
                circleView.setNum(pageViews.size());
                circleView.setCurrentPosition(0);
                pagerAdapter = new MyPagerAdapter(getActivity(), pageViews);
                topPager.setAdapter(pagerAdapter);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies cancelability and shows the dialog before setting the message; a null message keeps
     * the dialog's previous text. Does nothing until `onViewCreated` has created the dialog.
     */
    private void showWaiting(String message, boolean cancel){
        if(waitDialog != null) {
            waitDialog.setCancelable(cancel);
            waitDialog.show();
            if (message != null) {
                waitDialog.setMessage(message);
            }
        }
    }

    /**
     * Null-safe dismiss used by the 6188 and 6186 branches; the other branches call `waitDialog`
     * directly.
     */
    private void hideWaiting(){
        if(waitDialog != null && waitDialog.isShowing()){
            waitDialog.dismiss();
        }
    }

    /**
     * Rebuilds `totalList` as exactly four rows in this order: original amount, discount amount,
     * trade amount, refund amount. Each row is titled for the current period and holds new beans
     * copied per currency. A null report or an empty list gives that row one zero entry in the
     * preference currency. `initAdapter` must have run first, since `totalList` and `totalAdapter`
     * are used unchecked.
     */
    private void buildTotals(DataReportModel report){
        totalList.clear();
        String requestDate = period;
        // The preference is read as comma-separated parts whose second part holds a code, a space
        // and a symbol. For example, a second part of "USD $" gives `sign` "USD" and `currency`
        // "$". The literal string "null" marks an unset value and keeps the defaults, as does a
        // value with no comma. A second part with no space makes `with[1]` throw, which reaches
        // `showReport`'s catch.
        String currencyText = PrefsStore.getString(getActivity(), "usedCurrency", "null");
        String sign = "CNY";
        String currency = "\uffe5";

        if(!currencyText.equals("null")) {
            String[] lines = currencyText.split(",");

            if(lines.length > 1){
                String[] with = lines[1].split(" ");

                sign = with[0];
                currency = with[1];
            }
        }

        TradeTotalData tt = new TradeTotalData();
        int titleId;

        // Code 1 picks today titles, code 2 week titles, and any other value picks month titles;
        // the same three-way choice repeats for each row.
        if(codeToday.equals(requestDate)){
            titleId = R.string.todayyingshou;
        }else if(codeWeek.equals(requestDate)){
            titleId = R.string.toweekyingshou;
        }else{
            titleId = R.string.tomonthyingshou;
        }

        tt.setPmt_name(getString(titleId));
        List<DataReportModel.IncomeBean> incomeList = new ArrayList<>();
        tt.setIncomeList(incomeList);
        if (report != null && report.getIncome() != null && report.getIncome().size() > 0) {
            for(DataReportModel.IncomeBean in : report.getIncome()){
                DataReportModel.IncomeBean incomeBean = new DataReportModel.IncomeBean();
                incomeBean.setCurrency(in.getCurrency());
                incomeBean.setCurrency_sign(in.getCurrency_sign());
                // Each row stores its chosen amount in the `trade_amount` field of a new bean:
                // this row copies `original_amount`, the next `discount_amount`, the third
                // `trade_amount`.
                incomeBean.setTrade_amount(in.getOriginal_amount());

                incomeList.add(incomeBean);
            }
        } else {
            // The zero fallback uses the code and symbol parsed from the preference above.
            DataReportModel.IncomeBean incomeBean = new DataReportModel.IncomeBean();
            incomeBean.setCurrency(sign);
            incomeBean.setCurrency_sign(currency);
            incomeBean.setTrade_amount("0");

            incomeList.add(incomeBean);
        }

        totalList.add(tt);

        TradeTotalData discountTT = new TradeTotalData();

        if(codeToday.equals(requestDate)){
            titleId = R.string.todayyouhui;
        }else if(codeWeek.equals(requestDate)){
            titleId = R.string.toweekyouhui;
        }else{
            titleId = R.string.tomonthyouhui;
        }

        discountTT.setPmt_name(getString(titleId));
        List<DataReportModel.IncomeBean> discountList = new ArrayList<>();
        discountTT.setIncomeList(discountList);
        if (report != null && report.getIncome() != null && report.getIncome().size() > 0) {
            for(DataReportModel.IncomeBean in : report.getIncome()){
                DataReportModel.IncomeBean incomeBean = new DataReportModel.IncomeBean();
                incomeBean.setCurrency(in.getCurrency());
                incomeBean.setCurrency_sign(in.getCurrency_sign());
                incomeBean.setTrade_amount(in.getDiscount_amount());

                discountList.add(incomeBean);
            }
        } else {
            DataReportModel.IncomeBean incomeBean = new DataReportModel.IncomeBean();
            incomeBean.setCurrency(sign);
            incomeBean.setCurrency_sign(currency);
            incomeBean.setTrade_amount("0");

            discountList.add(incomeBean);
        }

        totalList.add(discountTT);

        TradeTotalData realcashTT = new TradeTotalData();

        if(codeToday.equals(requestDate)){
            titleId = R.string.todayss;
        }else if(codeWeek.equals(requestDate)){
            titleId = R.string.toweekss;
        }else{
            titleId = R.string.tomonthss;
        }

        realcashTT.setPmt_name(getString(titleId));
        List<DataReportModel.IncomeBean> cashList = new ArrayList<>();
        realcashTT.setIncomeList(cashList);
        if (report != null && report.getIncome() != null && report.getIncome().size() > 0) {
            for(DataReportModel.IncomeBean in : report.getIncome()){
                DataReportModel.IncomeBean incomeBean = new DataReportModel.IncomeBean();
                incomeBean.setCurrency(in.getCurrency());
                incomeBean.setCurrency_sign(in.getCurrency_sign());
                incomeBean.setTrade_amount(in.getTrade_amount());

                cashList.add(incomeBean);
            }
        } else {
            DataReportModel.IncomeBean incomeBean = new DataReportModel.IncomeBean();
            incomeBean.setCurrency(sign);
            incomeBean.setCurrency_sign(currency);
            incomeBean.setTrade_amount("0");

            cashList.add(incomeBean);
        }

        totalList.add(realcashTT);


        TradeTotalData re = new TradeTotalData();

        if(codeToday.equals(requestDate)){
            titleId = R.string.todayrefund;
        }else if(codeWeek.equals(requestDate)){
            titleId = R.string.toweekrefund;
        }else{
            titleId = R.string.tomonthrefund;
        }

        re.setPmt_name(getString(titleId));
        List<DataReportModel.RefundBean> refundList = new ArrayList<>();
        // The refund row is filled through `setRefundList` with `RefundBean` copies rather than
        // `IncomeBean` entries.
        re.setRefundList(refundList);
        if (report != null && report.getRefund() != null && report.getRefund().size() > 0) {
            for (DataReportModel.RefundBean refund : report.getRefund()) {
                DataReportModel.RefundBean refundBean = new DataReportModel.RefundBean();
                refundBean.setCurrency(refund.getCurrency());
                refundBean.setCurrency_sign(refund.getCurrency_sign());
                refundBean.setTrade_amount(refund.getTrade_amount());

                refundList.add(refundBean);
            }
        } else {
            DataReportModel.RefundBean refundBean = new DataReportModel.RefundBean();
            refundBean.setCurrency(sign);
            refundBean.setCurrency_sign(currency);
            refundBean.setTrade_amount("0");

            refundList.add(refundBean);
        }

        totalList.add(re);

        // Notifies the adapter only once all four rows are in place, then shows the list and hides
        // the tip text.
        totalAdapter.notifyDataSetChanged();
        tradeList.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
    }

    /**
     * Binds a new adapter over `totalList` to `tradeList`; `buildTotals` later mutates `totalList`
     * and calls `notifyDataSetChanged` on this adapter.
     */
    private void initAdapter(){
        totalList = new ArrayList<TradeTotalData>();
        totalAdapter = new DataReportAdapter(getActivity(), totalList);
        tradeList.setAdapter(totalAdapter);
    }

    /**
     * Replaces `pageViews` with one zero-amount page for the preferred currency and sets the
     * indicator count to 0. It sets no pager adapter, so callers must set one afterwards.
     */
    private void showEmptyIncome(){
        incomeView = LayoutInflater.from(getActivity()).inflate(R.layout.top_income, null, false);
        pageViews.clear();
        pageViews.add(incomeView);

        TextView currency = (TextView) incomeView.findViewById(R.id.currency);
        TextView amount = (TextView) incomeView.findViewById(R.id.amount);

        ImageView mEye = (ImageView) incomeView.findViewById(R.id.btn_eye);
        mEye.setTag(amount);
        mEye.setActivated(hideAmount);
        mEye.setOnClickListener(new ReportHideAmountListener(this));

        // The default for an unset preference depends on `AppData.useGbCurrency`; the value is
        // then cut down to the first space-separated token of its second comma part, the same
        // layout `buildTotals` parses.
        String currencyName = AppData.useGbCurrency ? PrefsStore.getString(getActivity(), "usedCurrency", getString(R.string.gb))
                : PrefsStore.getString(getActivity(), "usedCurrency", getString(R.string.rmb));

        // If the value has no comma, `split(",")[1]` throws, the catch prints it, and the label
        // shows the whole unsplit value.
        try {
            currencyName = currencyName.split(",")[1].split(" ")[0];

            // A blank token with `useGbCurrency` set is replaced by the same parse applied to the
            // gb string resource.
            if (currencyName.replace(" ", "").length() == 0 && AppData.useGbCurrency) {
                currencyName = getString(R.string.gb);
                currencyName = currencyName.split(",")[1].split(" ")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        currency.setText(getString(R.string.today_my_currency, currencyName));
        currency.setTextColor(getResources().getColor(R.color.main_color));

        TextView mText = (TextView) mEye.getTag();
        // Masked pages show asterisks; unmasked pages are overwritten on the next line with 0.00,
        // with no currency sign.
        mText.setText(mEye.isActivated() ? "*****" : mText.getTag() != null ? (String) mText.getTag() : " 0.00");
        if (!mEye.isActivated()) {
            amount.setText("0.00");
        }

        // Zero here; when called from `showReport`, the following `setNum(pageViews.size())` makes
        // it 1.
        circleView.setNum(0);
    }

    @Override
    public void refreshData() {
        if (titleInterface != null)
            titleInterface.setTitle(getString(R.string.trade_record));
    }

    @Override
    protected void processMessage(Message msg) {
        switch (msg.what) {
            case 6166:
                loadingState = 0;
                // `waitDialog` is dereferenced without a null check, so messages must arrive after
                // `onViewCreated`.
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }

                break;
            case 6168:{
                loadingState = 0;
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }

                Object obj = msg.obj;
                // A null payload ends handling with no dialog, after the wait dialog is closed.
                if(obj == null) return;

                String json = obj.toString();
                Model model = null;

                try {
                    model = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();

                    String error = getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                    return;
                }

                // Each failure maps to its own message. An unparsable reply gives `returnerror`; a
                // throwing `buildResponse` or a null payload gives `sign_err`; bad payload JSON or
                // a null decode gives `json_error`. A non-zero ret goes to `ErrorHelper` first
                // and, only if it returns false, shows the server's msg.
                if (model != null) {
                    if (model.getRet() == 0) {
                        DataReportModel deopositData = null;
                        String deopositJson = null;

                        try {
                            deopositJson = PayUtils.buildResponse(getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();

                            String error = getString(R.string.sign_err);
                            DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                            return;
                        }

                        if (deopositJson != null) {
                            Logger.logInfo("json", deopositJson);

                            try {
                                deopositData = AppData.gson.fromJson(deopositJson, DataReportModel.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();

                                String error = getString(R.string.json_error);
                                DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                                return;
                            }

                            if(deopositData != null){
                                onRefundReport(deopositData);
                                return;
                            }else{
                                String json_error = getString(R.string.json_error);
                                DialogHelper.showMessageDialog(json_error, 2, getActivity(), messageHandler);
                                return;
                            }
                        } else {
                            String sign_error = getString(R.string.sign_err);
                            DialogHelper.showMessageDialog(sign_error, 2, getActivity(), messageHandler);
                            return;
                        }
                    } else {
                        // When `ErrorHelper` returns true, no second dialog is shown.
                        if (ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                            return;
                        }

                        String error = model.getMsg();
                        DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                        return;
                    }
                } else {
                    String error = getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                }
                break;
            }
            case 6117:
                loadingState = 0;
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }

                break;
            case 6119:{
                loadingState = 0;
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }

                Object obj = msg.obj;
                if(obj == null) return;

                String json = obj.toString();
                Model model = null;

                try {
                    model = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();

                    String error = getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                    return;
                }

                if (model != null) {
                    if (model.getRet() == 0) {
                        DataReportModel deopositData = null;
                        String deopositJson = null;

                        try {
                            deopositJson = PayUtils.buildResponse(getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();

                            String error = getString(R.string.sign_err);
                            DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                            return;
                        }

                        if (deopositJson != null) {
                            Logger.logInfo("json", deopositJson);

                            try {
                                deopositData = AppData.gson.fromJson(deopositJson, DataReportModel.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();

                                String error = getString(R.string.json_error);
                                DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                                return;
                            }

                            if(deopositData != null){
                                // Unlike the 6168 branch, success here falls through to `break`
                                // instead of returning; the end state is the same.
                                onIncomeReport(deopositData);
                            }else{
                                String json_error = getString(R.string.json_error);
                                DialogHelper.showMessageDialog(json_error, 2, getActivity(), messageHandler);
                                return;
                            }
                        } else {
                            String sign_error = getString(R.string.sign_err);
                            DialogHelper.showMessageDialog(sign_error, 2, getActivity(), messageHandler);
                            return;
                        }
                    } else {
                        if (ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                            return;
                        }

                        String error = model.getMsg();
                        DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                        return;
                    }
                } else {
                    String error = getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                }
                break;
            }
            // Report reply branch. A parse failure is only printed and leaves `model` null, which
            // routes to the error path. `hideWaiting` runs on every path: the null-obj return
            // calls it itself, and every other path reaches it at the end.
            case 6188:{
                loadingState = 0;

                Object obj = msg.obj;
                if(obj == null) {
                    hideWaiting();
                    return;
                }

                String json = obj.toString();
                Model model = null;

                try {
                    model = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // `ret` 0 shows the report. Otherwise `ErrorHelper` gets the model first, even
                // when it is null; if that returns false, a dialog shows the server msg, or
                // `returnerror` when there is no model.
                if (model != null && model.getRet() == 0) {
                    showReport(model);
                } else if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                    String error = model != null ? model.getMsg() : getString(R.string.returnerror);
                    DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                }

                // Dismisses only after `showReport` has finished, so the dialog stays up while the
                // list and pager are rebuilt.
                hideWaiting();
                break;
            }
            case 6186:
                hideWaiting();
                loadingState = 0;
                break;
            //网络错误
            case 6167:
                // Network error branch: the dialog shows `conn_err` when `NetworkUtil2` reports a
                // network and `net_err` when it does not; a null obj skips the dialog.
                loadingState = 0;
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }

                if(msg.obj == null) return;

                String error = getString(NetworkUtil2.isNetworkAvailable(getActivity(), true) ? R.string.conn_err : R.string.net_err);
                DialogHelper.showMessageDialog(error, 2, getActivity(), messageHandler);
                break;

            case 6118:
            case 6187:
                loadingState = 0;
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }

                if(msg.obj == null) return;

                // Named `error2` because case labels without braces share one scope, so the
                // `error` declared under 6167 is still in scope here.
                String error2 = getString(NetworkUtil2.isNetworkAvailable(getActivity(), true) ? R.string.conn_err : R.string.net_err);
                DialogHelper.showMessageDialog(error2, 2, getActivity(), messageHandler);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.leftButton:
                getActivity().finish();
                break;

            case R.id.todayButton:
                period = codeToday;
                endDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                startDate = endDate;

                showWaiting(getString(R.string.waitting), true);
                requestReport();
                break;

            case R.id.toweekButton:
                period = codeWeek;
                // `DAY_OF_WEEK` runs from Sunday 1 to Saturday 7. Subtracting 1 and mapping 0 to 7
                // renumbers the days Monday 1 to Sunday 7. `flag` is always 1, so the shift is 1 -
                // `todayFlag` days. For example, Wednesday gives 4, then 3, then -2 days; Sunday
                // gives 1, then 7, then -6 days, back to the Monday before.
                Calendar calendar = Calendar.getInstance();
                int todayFlag = calendar.get(Calendar.DAY_OF_WEEK);
                todayFlag = todayFlag - 1;
                todayFlag = todayFlag == 0 ? 7 : todayFlag;
                int flag = (todayFlag - todayFlag) + 1;
                calendar.add(Calendar.DATE, (- (todayFlag) + flag));
                Date monday = calendar.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The start date is formatted as yyyy-MM-dd from the device calendar, while the
                // end date comes from `ScreenUtil.formatDate` over `AppData`'s clock.
                startDate = simpleDateFormat.format(monday);
                endDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                Logger.logInfo("startTime:", startDate + " - " + endDate);
                showWaiting(getString(R.string.waitting), true);
                requestReport();
                break;

            case R.id.tomonthButton:
                period = codeMonth;
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                Date d = Calendar.getInstance().getTime();
                GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
                gc.setTime(d);
                // Setting `DAY_OF_MONTH` to 1 keeps the year and month, giving the first day of
                // the current month.
                gc.set(Calendar.DAY_OF_MONTH, 1);
                startDate = simpleDateFormat2.format(gc.getTime());
                endDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                Logger.logInfo("startTime:", startDate + " - " + endDate);
                showWaiting(getString(R.string.waitting), true);
                requestReport();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_main_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // Asks `TaskManager` to remove entries under `requestTag`, the key all four notifiers were
        // created with, before the fragment is destroyed.
        TaskManager.getInstance().removeByKey(requestTag);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first, non-repeated back press, and only while the child fragment
        // manager has back-stack entries, popping one; otherwise it returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            int count = getChildFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // `queryDialog` is created in `onViewCreated`, which precedes `onResume` in the normal
        // lifecycle, so it is not null here.
        if (queryDialog.isShowing()) {
            queryDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideAmount = PrefsStore.getBoolean(getActivity(), "isHideAmount", false);
        titleText = (TextView) view.findViewById(R.id.titleView);
        backButton = (Button) view.findViewById(R.id.leftButton);
        todayView = (View) view.findViewById(R.id.todayButton);
        weekView = (View) view.findViewById(R.id.toweekButton);
        monthView = (View) view.findViewById(R.id.tomonthButton);

        amountFormat = new DecimalFormat("0.00");

        tradeList = (ListView) view.findViewById(R.id.mListView);
        tipText = (TextView) view.findViewById(R.id.mTipTextView);

        topPager = (ViewPager) view.findViewById(R.id.topviewpager);
        circleView = (CircleView) view.findViewById(R.id.circles);
        circleView.setBitmaps(R.drawable.main_item_point_click, R.drawable.main_item_point_normal);
        // Builds the placeholder page that the first pager adapter below displays.
        showEmptyIncome();

        pagerAdapter = new MyPagerAdapter(getActivity(), pageViews);
        topPager.setAdapter(pagerAdapter);

        topPager.setOnPageChangeListener(new PageChangeListener(this));

        initAdapter();

        queryDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        queryDialog.setOnCancelListener(new TradeReportDismissListener(this));

        incomeRequest = new NetStatusReporter(getActivity(), requestTag, messageHandler);
        salesRequest = new NetUploadNotifier(getActivity(), requestTag, messageHandler);
        discountRequest = new NetDownloadNotifier(getActivity(), requestTag, messageHandler);
        refundRequest = new NetPingNotifier(getActivity(), requestTag, messageHandler);

        waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        waitDialog.setOnCancelListener(new TradeReportCancelListener(this));
        // Starts non-cancelable; `showWaiting` resets cancelability on each show, and the period
        // buttons pass true.
        waitDialog.setCancelable(false);

        titleText.setText(getString(R.string.main_name_datareport));

        backButton.setOnClickListener(this);
        todayView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        monthView.setOnClickListener(this);

        endDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
        // Start equals end, so the first range covers today only, matching `period`'s today code.
        startDate =  endDate;
        period = codeToday;

        handler.postDelayed(new TradeReportRefreshRunnable(this), 300);
    }

    /**
     * Builds and submits the report request. The data map is encoded and AES-encrypted with the
     * stored `aes_key`. The sign is an MD5 over the encoded token parameters followed by the
     * encoded map holding that ciphertext; the MD5 is RSA-encrypted with `merchant_public_key` and
     * hex-encoded. Any exception is printed and nothing is submitted, so `loadingState` stays 1
     * and the wait dialog opened by `onClick` stays up.
     */
    final void requestReport() {
        loadingState = 1;

        // The data and sign pairs are added to the list returned by `ParamListFactory.create()`.
        List<NameValuePair> pairs = ParamListFactory.create();

        try {
            //设置sign参数
            Map<String, String> paramsmap = new HashMap<String, String>();
            paramsmap.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String signParams = ParamEncoder.encode(paramsmap);
            //设置data参数
            Map<String, String> datamap = new HashMap<String, String>();

            // The plain fields are the shop number and the date range, plus `scr_id` only when
            // `AppData.useScrId` is set.
            datamap.put("shop_no", AppData.getInstance().userInfo.getShop_no());
            datamap.put("sdate", startDate);
            datamap.put("edate", endDate);
            if (AppData.useScrId) {
                datamap.put("scr_id", AppData.getInstance().userInfo.getScr_id());
            }

            // 加密
            String data = Crypto.aesEncrypt(ParamEncoder.encode(datamap), PrefsStore.getString(getActivity(), "aes_key", ""));

            //添加data参数
            pairs.add(new BasicNameValuePair("data", data));
            // The signature covers the encrypted data string, not the plain map.
            Map<String, String> datasignmap = new HashMap<String, String>();

            datasignmap.put("data", data);

            String signature = Crypto.md5(signParams + ParamEncoder.encode(datasignmap));//生成签名

            //	公钥加密
            byte[] signBytes = Crypto.rsaEncrypt(signature.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));

            //	加密后的签名做16进制编码
            String signature2 = Crypto.toHex(signBytes);

            //添加sign参数
            pairs.add(new BasicNameValuePair("sign", signature2));

            HttpRequestTaskFactory taskFac = new HttpRequestTaskFactory(pairs);
            // The token goes into the URL query as well as into the signed parameters.
            String url = AppData.serverUrl + "/order/report?token=" + PrefsStore.getString(getActivity(), "token", "");

            // Submitted with `refundRequest` as the notifier; the other three notifiers are not
            // passed in this request.
            TaskManager.getInstance().submit(getActivity(), url, 0, refundRequest, taskFac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

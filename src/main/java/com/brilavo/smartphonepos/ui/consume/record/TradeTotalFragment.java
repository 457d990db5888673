/*
 * Shows a trade summary on two tabs, one grouping a day's or a range's trades by payment method
 * and one grouping a range by trade date, each with a slide-down date filter panel. Clicks set the
 * date range and query mode and post a delayed runnable. requestPaymentReport and
 * requestDaysReport submit signed form requests to the report_payment and report_days endpoints
 * through TaskManager. processMessage handles picker results and report replies, parsing each
 * reply into a DataReportModel and rebuilding the shared row lists with groupTotals or mergeReport
 * before the adapters are notified. A range that starts more than 31 days back but ends within
 * them is fetched in two passes, first with historydb=1 and then without, and the two results are
 * combined in the same lists.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.TradeTotalAdapter;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetUploadNotifier;
import com.brilavo.smartphonepos.dialog.DateTimePickerDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment behind both report tabs and its own click listener for every button and panel. All
 * query state lives in fields shared between onClick, the two request methods and processMessage,
 * so a change to one of them usually affects the others.
 */
public class TradeTotalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Item listener set on the payment-method list; its handler body is empty, so tapping a row
     * has no effect.
     */
    class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view,
                                int position, long id) {
        }

    }

    /**
     * Rows of the by-date tab, rebuilt on every by-date reply by showHistoryReport. It stays null,
     * with no adapter, until the by-date tab is first selected in onClick.
     */
    private List<TradeTotalData> tradeList;
    /**
     * Rows from the history-database pass of a by-date query, kept until the current-data pass
     * arrives and then appended after its rows. Created on the first by-date search and cleared by
     * each search or reset.
     */
    private List<TradeTotalData> historyTradeList;
    private ListView tradeListView;
    private TradeTotalAdapter tradeListAdapter;
    /**
     * Set once the first by-date reply parses; while it is false, selecting the by-date tab starts
     * a load.
     */
    private boolean reportLoaded;

    private ImageButton rightButton;
    /**
     * Open flags of the payment-method panel and the by-date panel; each toggle method reads one
     * to choose between sliding up and sliding down.
     */
    boolean isPanelOpen, isPanel2Open;
    LinearLayout searchLayout2;
    private LinearLayout contentLayout2;
    private LinearLayout resetLayout2;
    private LinearLayout sureLayout2;
    private Button printButton, leftButton;
    /**
     * Range for the by-date query; while null, requestDaysReport fills both ends with the current
     * date, or date-time when AppData.useDateTime is set.
     */
    private String startDate2, endDate2;
    private TextView startTimeEditText2, endTimeEditText2;
    private NetStatusReporter summaryCallback;
    private NetUploadNotifier paymentCallback;
    private NetDownloadNotifier daysCallback;
    private ListView dayListView;
    /**
     * Rows of the payment-method tab. resetDates creates it once and dayListAdapter is bound to
     * it, so later code only clears and refills it; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<TradeTotalData> dayTradeList;
    private TradeTotalAdapter dayListAdapter;
    /**
     * Print models last built from the payment-method rows; printAll passes this field to the
     * printer manager.
     */
    List<CashPrintModel> printModels;
    private View layout1, layout2;
    /**
     * Loading dialog shown around requests; the request methods and reply handling dismiss it.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Second loading dialog, dismissed in onResume if it is still showing.
     */
    private LoadingDialog2 resumeDialog;
    /**
     * Pattern used to turn filter strings into seconds; onViewCreated picks it from
     * AppData.useDateTime, so it has to match whether the date strings carry a time part.
     */
    private String dateFormat;
    private Button goToOneDayButton;
    private TextView tipText, tipText2, startTimeEditText, endTimeEditText, currDateText;
    private Button payWayButton, payTimeButton;
    private ImageView preButton, nextButton;
    LinearLayout searchTypeLayout;
    private LinearLayout contentTypeLayout;
    private LinearLayout resetLayout;
    private LinearLayout sureLayout;
    /**
     * Most recent date picker; onClick opens a new one only while none is showing, so at most one
     * is on screen.
     */
    private DateTimePickerDialog datePickerDialog;

    /**
     * Values stored in queryMode. MODE_DAILY is the default single pass; with MODE_PERIOD, a reply
     * that arrives while useHistoryDb is set triggers a second request; MODE_HISTORY marks a range
     * lying wholly in the history database.
     */
    private final int MODE_DAILY = 1;
    private final int MODE_PERIOD = 2;
    private final int MODE_HISTORY = 3;
    /**
     * Same value as MODE_PERIOD, so processMessage treats a range given this mode exactly like
     * MODE_PERIOD: a range starting 40 days ago and ending today gets the two-pass fetch.
     */
    private final int MODE_PERIOD_ALT = 2;
    /**
     * Picker result codes sent through messageHandler. They must stay distinct from the network codes
     * handled in processMessage.
     */
    private final int REQUEST_START_DATE2 = 256;
    private final int REQUEST_END_DATE2 = 257;
    private final int REQUEST_START_DATE = 258;
    private final int REQUEST_END_DATE = 259;
    private final int MODE_DEFAULT = MODE_DAILY;
    /**
     * Key given to the three network callbacks and passed to TaskManager.removeByKey in onDestroy.
     */
    private String TAG = "TradeTotalFragment";
    /**
     * Set to 2 when a request is submitted and back to 0 once its reply or failure has been
     * handled.
     */
    private int requestState = 0;
    com.brilavo.smartphonepos.scheduler.TaskKey reportCache = null;
    /**
     * While true, the next request carries historydb=1. The reply handlers clear it after the
     * history pass so the follow-up request asks for current data.
     */
    private boolean useHistoryDb;
    /**
     * One of the MODE_ values, set by updateHistoryMode or reset to MODE_DEFAULT by the reset
     * buttons; both reply branches of processMessage branch on it.
     */
    private int queryMode;


    /**
     * Range for the payment-method query. Day stepping keeps both ends equal; a custom search sets
     * them from the filter fields.
     */
    private String startDate;
    private String endDate;

    /**
     * Handler passed to the date pickers, the message dialogs and the three network callbacks;
     * picker results and report replies come back as messages with the codes handled in
     * processMessage.
     */
    private android.os.Handler messageHandler = new TradeTotalMessageHandler(this);

    /**
     * 打印汇总交易信息
     */
    private List<CashPrintModel> buildPrintModels(Context context, String ds, List<TradeTotalData> mainData) {
        // The list is built in order: a title block, then one block per row of mainData, with the
        // trailing feed lines added to the last row's block.
        List<CashPrintModel> printModels = new ArrayList<>();

        // Title block: report name padded by getCommMiddle, shop name and numbers of the logged-in
        // user, a separator, the print time and the cashier name.
        CashPrintModel titlePrint = new CashPrintModel();
        List<CashPrintDet> titleContent = new ArrayList<>();
        titlePrint.setContent(titleContent);
        if (AppData.deviceType == 8) {
            titleContent.add(PrintConstant.addItem("\n", 0, 0));
        }
        String title = context.getString(R.string.trade_total);
        titleContent.add(PrintConstant.addItem(PrintConstant.getCommMiddle(title) + title, 0, 0));
        titleContent.add(PrintConstant.addItem(context.getString(R.string.print_shop_name) + AppData.getInstance().userInfo.getShop_full_name(), 0));
        titleContent.add(PrintConstant.addItem(context.getString(R.string.print_shop_no) + AppData.getInstance().userInfo.getMct_no(), 0, 0));
        titleContent.add(PrintConstant.addItem(context.getString(R.string.print_mendian_no) + AppData.getInstance().userInfo.getShop_no(), 0, 0));
        titleContent.add(PrintConstant.addItem(PrintConstant.getLineForUsb(), 0, 0));
        // The print time comes from the device clock in a fixed pattern, not from AppData's
        // current time.
        Calendar ca = Calendar.getInstance();
        String prttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(ca.getTime());
        titleContent.add(PrintConstant.addItem(context.getString(R.string.print_for_prttime) + ":"
                + prttime, 0, 0));
        if (AppData.getInstance().userInfo != null) {
            titleContent.add(PrintConstant.addItem(context.getString(R.string.print_syy) + AppData.getInstance().userInfo.getTrue_name(), 0));
        }
        printModels.add(titlePrint);

        CashPrintModel nullPrint = new CashPrintModel();
        List<CashPrintDet> nullDet = new ArrayList<>();
        nullPrint.setContent(nullDet);
        nullDet.add(PrintConstant.addItem("\n", 0, 0));

        CashPrintModel cashPrintModel = new CashPrintModel();
        List<CashPrintDet> content = new ArrayList<>();
        cashPrintModel.setContent(content);
        if (AppData.deviceType == 8) {
            content.add(PrintConstant.addItem("\n", 0, 0));
        }
        // Each row prints its payment name, then two lines for every income currency and one line
        // for every refund currency, then a separator.
        for (int i = 0; i < mainData.size(); i++) {
            TradeTotalData info = mainData.get(i);
            content.add(PrintConstant.addItem(info.getPmt_name(), 0));
            for (int j = 0; j < info.getIncomeList().size(); j++) {
                // The net amount for a currency is its income minus the first refund with the same
                // currency code, or the income alone if there is none. Amounts are in hundredths:
                // income "12345" with refund "2345" prints a net of 100.00 and a gross of 123.45.
                double refund = 0.00;
                for (int k = 0; k < info.getRefundList().size(); k++) {
                    if (info.getRefundList().get(k).getCurrency().equals(info.getIncomeList().get(j).getCurrency())) {
                        refund = (Double.parseDouble(info.getRefundList().get(k).getTrade_amount())) / 100;
                        break;
                    }
                }
                // First line shows the net amount; the second shows the gross income with its
                // transaction count.
                content.add(PrintConstant.addItem(String.format(context.getString(R.string.sy) + "：%s %.2f", info.getIncomeList().get(j).getCurrency_sign(), (Double.parseDouble(info.getIncomeList().get(j).getTrade_amount())) / 100 - (refund)), 0, 0));
                content.add(PrintConstant.addItem(String.format(context.getString(R.string.ss) + "：%s %.2f (%s" + context.getString(R.string.print_per) + ")", info.getIncomeList().get(j).getCurrency_sign(), (Double.parseDouble(info.getIncomeList().get(j).getTrade_amount())) / 100, info.getIncomeList().get(j).getTrans_count()), 0, 0));
            }
            // Each refund is printed with its own sign, amount and count, whether or not an income
            // line matched it.
            if (info.getRefundList() != null) {
                for (int k = 0; k < info.getRefundList().size(); k++) {
                    content.add(PrintConstant.addItem(String.format(context.getString(R.string.tk) + "：%s %.2f (%s" + context.getString(R.string.print_per) + ")", info.getRefundList().get(k).getCurrency_sign(), (Double.parseDouble(info.getRefundList().get(k).getTrade_amount())) / 100, info.getRefundList().get(k).getTrans_count()), 0, 0));
                }
            }
            content.add(PrintConstant.addItem(PrintConstant.getLineForUsb(), 0, 0));
            // The finished block goes into printModels; for every row except the last a new block
            // is started, so the feed lines below end up only in the last row's block.
            if (i == mainData.size() - 1) {
                printModels.add(cashPrintModel);
            } else {
                printModels.add(cashPrintModel);
                cashPrintModel = new CashPrintModel();
                content = new ArrayList<>();
                cashPrintModel.setContent(content);
                if (AppData.deviceType == 8) {
                    content.add(PrintConstant.addItem("\n", 0, 0));
                }
            }
        }
        // Feed lines at the end: five blank lines in all, or two when deviceType is 6.
        if (AppData.deviceType != 6) {
            content.add(PrintConstant.addItem("\n", 0, 0));
            content.add(PrintConstant.addItem("\n", 0, 0));
            content.add(PrintConstant.addItem("\n", 0, 0));
        }
        content.add(PrintConstant.addItem("\n", 0, 0));
        content.add(PrintConstant.addItem("\n", 0, 0));
        return printModels;
    }

    private void showDayReport(DataReportModel data) {
        // groupTotals appends to dayTradeList without clearing it, so the caller decides whether
        // the list starts empty.
        groupTotals(data);
        dayListAdapter.notifyDataSetChanged();
        // With no rows the tip text replaces the list; otherwise clearAnimation cancels any
        // running fade and the list fades from 0.1 to full opacity over 800 ms.
        if (dayTradeList.size() == 0) {
            tipText.setVisibility(View.VISIBLE);
            dayListView.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.GONE);
            dayListView.setVisibility(View.VISIBLE);
            dayListView.clearAnimation();
            AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
            aa.setDuration(800);
            aa.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
            dayListView.startAnimation(aa);
        }
    }

    /**
     * 按交易日期合并收入和退款，结果倒序排列，首项为合计
     */
    private void mergeReport(DataReportModel data, List<TradeTotalData> retList) {
        // A null report leaves retList untouched; showHistoryReport relies on this to show only
        // the saved history rows.
        if (data == null) return;
        if (data.getIncome() != null) {
            // Income entries are grouped by trans_date. retList may already hold rows, so an entry
            // whose date is already present joins that row instead of starting a new one.
            for (DataReportModel.IncomeBean m : data.getIncome()) {
                boolean isAdded = false;
                for (int i = 0; i < retList.size(); i++) {
                    if (m.getTrans_date().equals(retList.get(i).getTrade_date())) {
                        retList.get(i).getIncomeList().add(m);
                        isAdded = true;
                        break;
                    }
                }

                // The first income seen for a date creates a row holding that date and an empty
                // refund list, appended in order of first appearance.
                if (!isAdded) {
                    TradeTotalData refund = new TradeTotalData();
                    List<DataReportModel.IncomeBean> incomeBeans = new ArrayList<>();
                    List<DataReportModel.RefundBean> refundBeans = new ArrayList<>();
                    incomeBeans.add(m);
                    refund.setIncomeList(incomeBeans);
                    refund.setRefundList(refundBeans);
                    refund.setTrade_date(m.getTrans_date());
                    retList.add(refund);
                }
            }
        }
        if (data.getRefund() != null) {
            // Each refund joins the row for its date; a date with no row yet gets one with a
            // placeholder income.
            for (DataReportModel.RefundBean m : data.getRefund()) {
                boolean isAdded = false;
                for (int i = 0; i < retList.size(); i++) {
                    if (m.getTrans_date().equals(retList.get(i).getTrade_date())) {
                        retList.get(i).getRefundList().add(m);
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    TradeTotalData refund = new TradeTotalData();
                    List<DataReportModel.IncomeBean> incomeBeans = new ArrayList<>();
                    // 当天只有退款时补一条金额为0的收入
                    DataReportModel.IncomeBean demoBean = new DataReportModel.IncomeBean();
                    // The placeholder copies the refund's currency, sign, payment name and tag, so
                    // the row displays in the refund's currency with zero income.
                    demoBean.setCurrency(m.getCurrency());
                    demoBean.setCurrency_sign(m.getCurrency_sign());
                    demoBean.setDiscount_amount("0");
                    demoBean.setIgnore_amount("0");
                    demoBean.setOriginal_amount("0");
                    demoBean.setPmt_name(m.getPmt_name());
                    demoBean.setPmt_tag(m.getPmt_tag());
                    demoBean.setTrade_amount("0");
                    demoBean.setTrade_discout_amount("0");
                    demoBean.setTrans_count("0");
                    demoBean.setTrans_date(m.getTrans_date());
                    incomeBeans.add(demoBean);
                    List<DataReportModel.RefundBean> refundBeans = new ArrayList<>();
                    refundBeans.add(m);
                    refund.setIncomeList(incomeBeans);
                    refund.setRefundList(refundBeans);
                    refund.setTrade_date(m.getTrans_date());
                    retList.add(refund);
                }
            }
        }

        // The date rows are reversed: dates first seen as A and B from income and C from a refund
        // alone end up as C, B, A.
        List<TradeTotalData> temp = new ArrayList<>();
        for (int i = retList.size() - 1; i >= 0; i--) {
            temp.add(retList.get(i));
        }

        // retList is rebuilt as a total row followed by the reversed date rows.
        retList.clear();
        // The total row uses the same label for its payment name and its trade date.
        TradeTotalData totals = new TradeTotalData();
        totals.setPmt_name(getString(R.string.total_staff_amount));
        totals.setTrade_date(getString(R.string.total_staff_amount));
        List<DataReportModel.IncomeBean> totalIncomeList = new ArrayList<>();
        List<DataReportModel.RefundBean> refundBeans = new ArrayList<>();
        totals.setIncomeList(totalIncomeList);
        totals.setRefundList(refundBeans);
        String reCurrency_sign = null;
        String incurrency = null;
        // Income is totalled per currency code by integer addition of amounts and counts, so
        // trade_amount must hold whole numbers of hundredths; a value such as "12.50" throws
        // NumberFormatException out of this method. The first currency code and sign seen are kept
        // for the refund placeholder below.
        if (data.getIncome() != null && data.getIncome().size() > 0) {
            for (DataReportModel.IncomeBean m : data.getIncome()) {
                boolean isAdded = false;
                for (int i = 0; i < totals.getIncomeList().size(); i++) {
                    if (m.getCurrency().equals(totals.getIncomeList().get(i).getCurrency())) {
                        totals.getIncomeList().get(i).setTrade_amount((Long.parseLong(totals.getIncomeList().get(i).getTrade_amount()) + Long.parseLong(m.getTrade_amount()) + ""));
                        totals.getIncomeList().get(i).setTrans_count((Integer.parseInt(totals.getIncomeList().get(i).getTrans_count()) + Integer.parseInt(m.getTrans_count())) + "");
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    DataReportModel.IncomeBean demoBean = new DataReportModel.IncomeBean();
                    demoBean.setCurrency_sign(m.getCurrency_sign());
                    if (reCurrency_sign == null) reCurrency_sign = m.getCurrency_sign();
                    demoBean.setCurrency(m.getCurrency());
                    if (incurrency == null) incurrency = m.getCurrency();
                    demoBean.setPmt_name(m.getPmt_name());
                    demoBean.setPmt_tag(m.getPmt_tag());
                    demoBean.setTrade_amount(m.getTrade_amount());
                    demoBean.setTrans_count(m.getTrans_count());
                    totals.getIncomeList().add(demoBean);
                }
            }
        } else {
            // With no income, the total holds a zero placeholder in the configured currency. The
            // usedCurrency preference is split at commas and its second part at a space: a value
            // shaped "name,CODE SIGN" gives currency CODE and sign SIGN. When the preference is
            // unset, the rmb string resource is parsed the same way; with fewer than two comma
            // parts, currency and sign stay null.
            DataReportModel.IncomeBean demoBean = new DataReportModel.IncomeBean();
            demoBean.setTrans_count("0");
            demoBean.setTrade_amount("0");
            String usedCurrency = PrefsStore.getString(getActivity().getApplicationContext(), "usedCurrency", "null");
            if (usedCurrency.equals("null")) {
                usedCurrency = getString(R.string.rmb);
            }
            String[] t = usedCurrency.split(",");
            if (t != null && t.length > 1) {
                String tt = t[1];
                String[] arr = tt.split(" ");
                demoBean.setCurrency(arr[0]);
                if (incurrency == null) incurrency = arr[0];
                if (arr != null && arr.length > 1) {
                    demoBean.setCurrency_sign(arr[1]);
                    if (reCurrency_sign == null) reCurrency_sign = arr[1];
                }
            }
            totals.getIncomeList().add(demoBean);
        }


        // Refunds are totalled per currency code with the same integer addition as income.
        if (data.getRefund() != null && data.getRefund().size() > 0) {
            for (DataReportModel.RefundBean m : data.getRefund()) {
                boolean isAdded = false;
                for (int i = 0; i < totals.getRefundList().size(); i++) {
                    if (m.getCurrency().equals(totals.getRefundList().get(i).getCurrency())) {
                        totals.getRefundList().get(i).setTrade_amount((Long.parseLong(totals.getRefundList().get(i).getTrade_amount()) + Long.parseLong(m.getTrade_amount()) + ""));
                        totals.getRefundList().get(i).setTrans_count((Integer.parseInt(totals.getRefundList().get(i).getTrans_count()) + Integer.parseInt(m.getTrans_count())) + "");
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    DataReportModel.RefundBean demoBean = new DataReportModel.RefundBean();
                    demoBean.setCurrency_sign(m.getCurrency_sign());
                    demoBean.setCurrency(m.getCurrency());
                    demoBean.setPmt_name(m.getPmt_name());
                    demoBean.setPmt_tag(m.getPmt_tag());
                    demoBean.setTrade_amount(m.getTrade_amount());
                    demoBean.setTrans_count(m.getTrans_count());
                    totals.getRefundList().add(demoBean);
                }
            }
        } else {
            //无退款数据特殊处理
            DataReportModel.RefundBean demoBean = new DataReportModel.RefundBean();
            demoBean.setTrans_count("0");
            demoBean.setTrade_amount("0");
            // The zero refund placeholder takes the currency recorded from income when there is
            // one, so income in one currency and no refunds gives a zero refund in that same
            // currency; only without a recorded sign does it parse the preference.
            String usedCurrency = PrefsStore.getString(getActivity().getApplicationContext(), "usedCurrency", "null");
            if (reCurrency_sign == null) {
                if (usedCurrency.equals("null")) {
                    usedCurrency = getString(R.string.rmb);
                }
                String[] t = usedCurrency.split(",");
                if (t != null && t.length > 1) {
                    String tt = t[1];
                    String[] arr = tt.split(" ");
                    demoBean.setCurrency(arr[0]);
                    if (arr != null && arr.length > 1) {
                        demoBean.setCurrency_sign(arr[1]);
                    }
                }
            } else {
                demoBean.setCurrency_sign(reCurrency_sign);
                demoBean.setCurrency(incurrency);
            }
            totals.getRefundList().add(demoBean);
        }
        // Final order: the total row, then the date rows in reverse order of first appearance.
        retList.add(totals);
        retList.addAll(temp);
    }

    private void showHistoryReport(DataReportModel data) {
        // tradeList is rebuilt from scratch: the rows merged from data, none when data is null,
        // then the saved history rows. In a two-pass query this gives the current rows with their
        // total row first, followed by the history rows, which begin with their own total row.
        tradeList.clear();
        mergeReport(data, tradeList);
        if (historyTradeList != null && historyTradeList.size() > 0)
            tradeList.addAll(historyTradeList);
        tradeListAdapter.notifyDataSetChanged();
        // Same empty-tip and fade-in handling as showDayReport, applied to the by-date tab.
        if (tradeList.size() == 0) {
            tipText2.setVisibility(View.VISIBLE);
            tradeListView.setVisibility(View.GONE);
        } else {
            tipText2.setVisibility(View.GONE);
            tradeListView.setVisibility(View.VISIBLE);
            tradeListView.clearAnimation();
            AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
            aa.setDuration(800);
            aa.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
            tradeListView.startAnimation(aa);
        }
    }

    /**
     * 根据查询起止日期判断是否需要查询历史库（早于31天）
     */
    private void updateHistoryMode(String start, String end) {
        // 2678400 seconds is 31 days, compared against getCurrentTime in seconds. An end more than
        // 31 days back makes the whole range historical (MODE_HISTORY, one pass against the
        // history database); only a start that far back makes it span both (MODE_PERIOD_ALT, two
        // passes); anything newer queries current data alone.
        if (AppData.historyDbEnabled) {
            if (ScreenUtil.toSeconds(end, dateFormat) < AppData.getInstance().getCurrentTime() - 2678400) {
                useHistoryDb = true;
                queryMode = MODE_HISTORY;
            } else if (ScreenUtil.toSeconds(start, dateFormat) < AppData.getInstance().getCurrentTime() - 2678400) {
                useHistoryDb = true;
                queryMode = MODE_PERIOD_ALT;
            } else {
                useHistoryDb = false;
                queryMode = MODE_DEFAULT;
            }
        } else {
            useHistoryDb = false;
            queryMode = MODE_DEFAULT;
        }
    }

    /**
     * Does nothing before onViewCreated has created the dialog. The cancelable flag is set on
     * every call, so each wait chooses whether Back can dismiss it; a null text keeps the previous
     * message.
     */
    private void showLoading(String txt, boolean b) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(b);
            loadingDialog.show();
            if (txt != null) {
                loadingDialog.setMessage(txt);
            }
        }
    }

    /**
     * Passes the printModels field to the printer manager with index 0 and a
     * TradeTotalPrintListener bound to this fragment; onClick assigns that field just before
     * calling this.
     */
    void printAll(final List<CashPrintModel> printModels) {
        PrinterDeviceManager.getInstance().printAllData(getActivity(), 0, this.printModels, new TradeTotalPrintListener(this));
    }

    /**
     * Does nothing when the dialog is null or already hidden.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Submits the payment-method report request for startDate to endDate. The processMessage
     * branch for code 6119 calls it again for the current-data pass of a two-pass query.
     */
    final void requestPaymentReport() {
        // Marks a request in flight; the reply handling sets it back to 0.
        requestState = 2;
        try {
            List<NameValuePair> nameValuePairs = ParamListFactory.create();
            Map<String, String> header = new HashMap<String, String>();
            // The saved token goes into the header map handed to ServerRequest; an empty string is
            // used when none is saved.
            String vendorToken = PrefsStore.getString(getActivity(), "token", "");
            header.put("token", vendorToken);
            Map<String, String> e = new HashMap<String, String>();
            // 默认查询当天，起止日期相同
            if (startDate == null) {
                // getCurrentTime is in seconds, hence the conversion to milliseconds for the
                // formatter. Both ends get the same value, so the default query covers one point
                // in time.
                startDate = AppData.useDateTime ? ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L) : ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                endDate = startDate;
            }

            e.put("sdate", startDate);
            e.put("edate", endDate);
            e.put("ord_type", "1,2,4,5");
            if (useHistoryDb) {
                e.put("historydb", "1");
            }
            // scr_id is added only when AppData.scrIdEnabled is set, and it reads userInfo, which
            // therefore has to be loaded by then.
            if (AppData.scrIdEnabled) e.put("scr_id", AppData.getInstance().userInfo.getScr_id());
            // The parameters are logged only outside release builds.
            if (!AppData.isRelease) Logger.logInfo("requestParams", AppData.gson.toJson(e));
            ServerRequest sreq = new ServerRequest(getActivity(), header, e);
            // The form carries two fields, sign from buildSign and data from encryptBody, while
            // the string from buildQueryString is appended to the URL.
            nameValuePairs.add(new BasicNameValuePair("sign", sreq.buildSign()));
            nameValuePairs.add(new BasicNameValuePair("data", sreq.encryptBody()));
            HttpRequestTaskFactory reqFact = new HttpRequestTaskFactory(nameValuePairs);
            TaskManager.getInstance().submit(
                    getActivity(),
                    AppData.serverUrl + "/order/report_payment?" + sreq.buildQueryString(),
                    0,
                    paymentCallback,
                    reqFact);
        } catch (Exception e) {
            // A failure while building or submitting dismisses the loading dialog with a short
            // toast, but only if the dialog was showing; the exception is only printed and
            // requestState stays 2.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as requestPaymentReport, but for startDate2 to endDate2 against
     * report_days, with the reply going to daysCallback; the processMessage branch for code 6168
     * calls it again for the current-data pass.
     */
    final void requestDaysReport() {
        requestState = 2;
        try {

            Map<String, String> header;
            Map<String, String> e;
            List<NameValuePair> nameValuePairs = ParamListFactory.create();
            header = new HashMap<String, String>();
            String vendorToken = PrefsStore.getString(getActivity(), "token", "");
            header.put("token", vendorToken);
            e = new HashMap<String, String>();
            // 默认查询当天，起止日期相同
            if (startDate2 == null) {
                startDate2 = AppData.useDateTime ? ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L) : ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                endDate2 = startDate2;
            }

            e.put("sdate", startDate2);
            e.put("edate", endDate2);
            e.put("ord_type", "1,2,4,5");
            if (useHistoryDb) {
                e.put("historydb", "1");
            }
            if (AppData.scrIdEnabled) e.put("scr_id", AppData.getInstance().userInfo.getScr_id());
            if (!AppData.isRelease) Logger.logInfo("requestParams", AppData.gson.toJson(e));
            ServerRequest sreq = new ServerRequest(getActivity(), header, e);
            nameValuePairs.add(new BasicNameValuePair("sign", sreq.buildSign()));
            nameValuePairs.add(new BasicNameValuePair("data", sreq.encryptBody()));
            HttpRequestTaskFactory reqFact2 = new HttpRequestTaskFactory(nameValuePairs);
            TaskManager.getInstance().submit(
                    getActivity(),
                    AppData.serverUrl + "/order/report_days?" + sreq.buildQueryString(),
                    0,
                    daysCallback,
                    reqFact2);
        } catch (Exception e) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * Called once from onViewCreated, before dayListAdapter exists; it creates the list that the
     * adapter binds to.
     */
    private void resetDates() {
        dayTradeList = new ArrayList<>();
        // The new list is empty, so this shows the tip text and hides the list until a report
        // arrives.
        if (dayTradeList.size() == 0) {
            tipText.setVisibility(View.VISIBLE);
            dayListView.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.GONE);
            dayListView.setVisibility(View.VISIBLE);
        }
        // Sets both ends to today. The label shows the plain date, and in date-time mode the
        // stored range widens to the whole day, from 00:00:00 to 23:59:59.
        startDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
        currDateText.setText(startDate);
        endDate = startDate;
        if (AppData.useDateTime) {
            startDate = startDate + " 00:00:00";
            endDate = endDate + " 23:59:59";
        }
    }

    /**
     * 按支付方式汇总收入和退款，首项为合计
     */
    private void groupTotals(DataReportModel data) {
        // The total row is tagged "totalAmount"; per-method rows are matched by pmt_tag below, so
        // an entry merges into the total row only if its own tag is that same string.
        TradeTotalData totals = new TradeTotalData();
        totals.setPmt_name(getString(R.string.total_staff_amount));
        totals.setPmt_tag("totalAmount");
        List<DataReportModel.IncomeBean> totalIncomeList = new ArrayList<>();
        List<DataReportModel.RefundBean> totalLiuShuiList = new ArrayList<>();
        totals.setIncomeList(totalIncomeList);
        totals.setRefundList(totalLiuShuiList);
        String reCurrency_sign = null;
        String incurrency = null;
        // Per-currency totals are built as in mergeReport, with integer addition: two income
        // entries in currency X with amounts "100" and "250" and counts "1" and "2" give a total
        // of "350" with count "3".
        if (data.getIncome() != null && data.getIncome().size() > 0) {
            for (DataReportModel.IncomeBean m : data.getIncome()) {
                boolean isAdded = false;
                for (int i = 0; i < totals.getIncomeList().size(); i++) {
                    if (m.getCurrency().equals(totals.getIncomeList().get(i).getCurrency())) {
                        totals.getIncomeList().get(i).setTrade_amount((Long.parseLong(totals.getIncomeList().get(i).getTrade_amount()) + Long.parseLong(m.getTrade_amount()) + ""));
                        totals.getIncomeList().get(i).setTrans_count((Integer.parseInt(totals.getIncomeList().get(i).getTrans_count()) + Integer.parseInt(m.getTrans_count())) + "");
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    DataReportModel.IncomeBean demoBean = new DataReportModel.IncomeBean();
                    demoBean.setCurrency_sign(m.getCurrency_sign());
                    if (reCurrency_sign == null) reCurrency_sign = m.getCurrency_sign();
                    demoBean.setCurrency(m.getCurrency());
                    if (incurrency == null) incurrency = m.getCurrency();
                    demoBean.setPmt_name(m.getPmt_name());
                    demoBean.setPmt_tag(m.getPmt_tag());
                    demoBean.setTrade_amount(m.getTrade_amount());
                    demoBean.setTrans_count(m.getTrans_count());
                    totals.getIncomeList().add(demoBean);
                }
            }
        } else {
            // With no income, the total holds a zero placeholder whose currency comes from the
            // usedCurrency preference, parsed as in mergeReport.
            DataReportModel.IncomeBean demoBean = new DataReportModel.IncomeBean();
            demoBean.setTrans_count("0");
            demoBean.setTrade_amount("0");
            String usedCurrency = PrefsStore.getString(getActivity().getApplicationContext(), "usedCurrency", "null");
            if (usedCurrency.equals("null")) {
                usedCurrency = getString(R.string.rmb);
            }
            String[] t = usedCurrency.split(",");
            if (t != null && t.length > 1) {
                String tt = t[1];
                String[] arr = tt.split(" ");
                demoBean.setCurrency(arr[0]);
                if (incurrency == null) incurrency = arr[0];
                if (arr != null && arr.length > 1) {
                    demoBean.setCurrency_sign(arr[1]);
                    if (reCurrency_sign == null) reCurrency_sign = arr[1];
                }
            }
            totals.getIncomeList().add(demoBean);
        }


        if (data.getRefund() != null && data.getRefund().size() > 0) {
            for (DataReportModel.RefundBean m : data.getRefund()) {
                boolean isAdded = false;
                for (int i = 0; i < totals.getRefundList().size(); i++) {
                    if (m.getCurrency().equals(totals.getRefundList().get(i).getCurrency())) {
                        totals.getRefundList().get(i).setTrade_amount((Long.parseLong(totals.getRefundList().get(i).getTrade_amount()) + Long.parseLong(m.getTrade_amount()) + ""));
                        totals.getRefundList().get(i).setTrans_count((Integer.parseInt(totals.getRefundList().get(i).getTrans_count()) + Integer.parseInt(m.getTrans_count())) + "");
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    DataReportModel.RefundBean demoBean = new DataReportModel.RefundBean();
                    demoBean.setCurrency_sign(m.getCurrency_sign());
                    demoBean.setCurrency(m.getCurrency());
                    demoBean.setPmt_name(m.getPmt_name());
                    demoBean.setPmt_tag(m.getPmt_tag());
                    demoBean.setTrade_amount(m.getTrade_amount());
                    demoBean.setTrans_count(m.getTrans_count());
                    totals.getRefundList().add(demoBean);
                }
            }
        } else {
            //无退款数据特殊处理
            DataReportModel.RefundBean demoBean = new DataReportModel.RefundBean();
            demoBean.setTrans_count("0");
            demoBean.setTrade_amount("0");
            String usedCurrency = PrefsStore.getString(getActivity().getApplicationContext(), "usedCurrency", "null");
            // The zero refund placeholder reuses the first income currency when one was recorded
            // and parses the preference only otherwise.
            if (reCurrency_sign == null) {
                if (usedCurrency.equals("null")) {
                    usedCurrency = getString(R.string.rmb);
                }
                String[] t = usedCurrency.split(",");
                if (t != null && t.length > 1) {
                    String tt = t[1];
                    String[] arr = tt.split(" ");
                    demoBean.setCurrency(arr[0]);
                    if (arr != null && arr.length > 1) {
                        demoBean.setCurrency_sign(arr[1]);
                    }
                }
            } else {
                demoBean.setCurrency_sign(reCurrency_sign);
                demoBean.setCurrency(incurrency);
            }
            totals.getRefundList().add(demoBean);
        }

        // The total row goes in first, then one row per payment tag in order of first appearance.
        // dayTradeList is not cleared here, so an entry whose tag already has a row, from an
        // earlier call or from earlier in this one, merges into that row.
        dayTradeList.add(totals);
        if (data.getIncome() != null) {
            for (DataReportModel.IncomeBean m : data.getIncome()) {
                boolean isMatch = false;
                for (int i = 0; i < dayTradeList.size(); i++) {
                    // Within a matched row, an entry with the same currency is summed field by
                    // field as doubles and rewritten with two decimals, so trade_amount "100" plus
                    // "250" becomes "350.00"; an entry in a new currency is appended as is. The
                    // first entry for a tag is stored by reference, so later sums change the
                    // report's own bean objects.
                    if (m.getPmt_tag().equals(dayTradeList.get(i).getPmt_tag())) {
                        boolean isAdd = false;
                        for (DataReportModel.IncomeBean t : dayTradeList.get(i).getIncomeList()) {
                            // Entries without a currency code are skipped when looking for a
                            // match.
                            if (t.getCurrency() == null) continue;
                            if (t.getCurrency().equals(m.getCurrency())) {
                                double discount_amount = Double.parseDouble(t.getDiscount_amount()) + Double.parseDouble(m.getDiscount_amount());
                                double trade_amount = Double.parseDouble(t.getTrade_amount()) + Double.parseDouble(m.getTrade_amount());
                                double ignore_amount = Double.parseDouble(t.getIgnore_amount()) + Double.parseDouble(m.getIgnore_amount());
                                double trade_discout_amount = Double.parseDouble(t.getTrade_discout_amount()) + Double.parseDouble(m.getTrade_discout_amount());
                                int trans_count = Integer.parseInt(t.getTrans_count()) + Integer.parseInt(m.getTrans_count());
                                double original_amount = Double.parseDouble(t.getOriginal_amount()) + Double.parseDouble(m.getOriginal_amount());
                                t.setDiscount_amount(String.format("%.2f", discount_amount));
                                t.setIgnore_amount(String.format("%.2f", ignore_amount));
                                t.setOriginal_amount(String.format("%.2f", original_amount));
                                t.setTrade_amount(String.format("%.2f", trade_amount));
                                t.setTrans_count("" + trans_count);
                                t.setTrade_discout_amount(String.format("%.2f", trade_discout_amount));
                                isAdd = true;
                                break;
                            }
                        }
                        if (!isAdd) {
                            dayTradeList.get(i).getIncomeList().add(m);
                        }
                        isMatch = true;
                        break;
                    }
                }
                // An unseen tag starts a row holding this income and an empty refund list, named
                // after the entry's payment name.
                if (!isMatch) {
                    TradeTotalData newData = new TradeTotalData();
                    newData.setPmt_tag(m.getPmt_tag());
                    List<DataReportModel.IncomeBean> incomeList = new ArrayList<>();
                    List<DataReportModel.RefundBean> refundList = new ArrayList<>();
                    incomeList.add(m);
                    newData.setIncomeList(incomeList);
                    newData.setRefundList(refundList);
                    newData.setPmt_name(m.getPmt_name());
                    dayTradeList.add(newData);
                }
            }
        }

        // Refunds are merged the same way; a tag with only refunds gets a row with an empty income
        // list.
        if (data.getRefund() != null) {
            for (DataReportModel.RefundBean m : data.getRefund()) {
                boolean isMatch = false;
                for (int i = 0; i < dayTradeList.size(); i++) {
                    if (m.getPmt_tag().equals(dayTradeList.get(i).getPmt_tag())) {
                        boolean isAdd = false;
                        for (DataReportModel.RefundBean t : dayTradeList.get(i).getRefundList()) {
                            if (t.getCurrency() == null) continue;
                            if (t.getCurrency().equals(m.getCurrency())) {
                                double discount_amount = Double.parseDouble(t.getDiscount_amount()) + Double.parseDouble(m.getDiscount_amount());
                                double trade_amount = Double.parseDouble(t.getTrade_amount()) + Double.parseDouble(m.getTrade_amount());
                                double ignore_amount = Double.parseDouble(t.getIgnore_amount()) + Double.parseDouble(m.getIgnore_amount());
                                double trade_discout_amount = Double.parseDouble(t.getTrade_discout_amount()) + Double.parseDouble(m.getTrade_discout_amount());
                                int trans_count = Integer.parseInt(t.getTrans_count()) + Integer.parseInt(m.getTrans_count());
                                double original_amount = Double.parseDouble(t.getOriginal_amount()) + Double.parseDouble(m.getOriginal_amount());
                                t.setDiscount_amount(String.format("%.2f", discount_amount));
                                t.setIgnore_amount(String.format("%.2f", ignore_amount));
                                t.setOriginal_amount(String.format("%.2f", original_amount));
                                t.setTrade_amount(String.format("%.2f", trade_amount));
                                t.setTrans_count("" + trans_count);
                                t.setTrade_discout_amount(String.format("%.2f", trade_discout_amount));
                                isAdd = true;
                                break;
                            }
                        }
                        if (!isAdd) {
                            dayTradeList.get(i).getRefundList().add(m);
                        }
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    TradeTotalData newData = new TradeTotalData();
                    newData.setPmt_tag(m.getPmt_tag());
                    List<DataReportModel.IncomeBean> incomeList = new ArrayList<>();
                    List<DataReportModel.RefundBean> refundList = new ArrayList<>();
                    refundList.add(m);
                    newData.setIncomeList(incomeList);
                    newData.setRefundList(refundList);
                    newData.setPmt_name(m.getPmt_name());
                    dayTradeList.add(newData);
                }
            }
        }
    }

    /**
     * rightButton calls this for the payment-method tab; the open flag, not the view's visibility,
     * decides the direction.
     */
    private void togglePanel() {
        if (isPanelOpen) {
            slideUpPanel();
        } else {
            slideDownPanel();
        }
    }

    private void togglePanel2() {
        if (isPanel2Open) {
            slideUpPanel2();
        } else {
            slideDownPanel2();
        }
    }

    /**
     * The outer layout is made visible first, then the content slides in from one full height
     * above over 500 ms. The open flag is set at once, before the animation ends, so a second tap
     * during the slide reverses it.
     */
    private void slideDownPanel() {
        searchTypeLayout.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);

        slide.setDuration(500);
        slide.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
        contentTypeLayout.setAnimation(slide);
        slide.start();
        isPanelOpen = true;
    }

    /**
     * By-date counterpart of slideDownPanel, driving searchLayout2 and contentLayout2 with the
     * same 500 ms slide.
     */
    private void slideDownPanel2() {
        searchLayout2.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);

        slide.setDuration(500);
        slide.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
        contentLayout2.setAnimation(slide);
        slide.start();
        isPanel2Open = true;
    }

    /**
     * clearAnimation stops a slide-down still in progress, then the content moves up one full
     * height over 300 ms. The outer layout is not hidden here; TradeTotalAnimationEndListener
     * receives the animation's events.
     */
    private void slideUpPanel() {
        contentTypeLayout.clearAnimation();
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);

        slide.setDuration(300);
        slide.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
        slide.setAnimationListener(new TradeTotalAnimationEndListener(this));
        contentTypeLayout.setAnimation(slide);
        slide.start();
        isPanelOpen = false;
    }

    /**
     * By-date counterpart of slideUpPanel, with a TradeTotalAnimationListener attached instead.
     */
    private void slideUpPanel2() {
        contentLayout2.clearAnimation();
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);

        slide.setDuration(300);
        slide.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
        slide.setAnimationListener(new TradeTotalAnimationListener(this));
        contentLayout2.setAnimation(slide);
        slide.start();
        isPanel2Open = false;
    }

    /**
     * Only sets the host title when a title interface is attached; it does not reload any data.
     */
    @Override
    public void refreshData() {

        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.trade_record));
        }
    }

    /**
     * Dispatches on msg.what. The four picker codes write the picked text into a filter field;
     * 6119 and 6168 carry report replies that rebuild the payment-method and by-date lists; 6117
     * and 6166 only end the wait; 6118 and 6167 end it with a connection or network message.
     */
    @Override
    protected void processMessage(Message msg) {
        TextView editText = null;
        String errMsg = null;

        switch (msg.what) {

            // Slashes in the picker text are replaced by dashes, so "yyyy/MM/dd" becomes
            // "yyyy-MM-dd" and parses with dateFormat.
            case REQUEST_START_DATE2:
                editText = startTimeEditText2;
                editText.setText(msg.obj.toString().replace("/", "-"));
                break;

            case REQUEST_END_DATE2:
                editText = endTimeEditText2;
                editText.setText(msg.obj.toString().replace("/", "-"));
                break;

            case REQUEST_START_DATE:
                editText = startTimeEditText;
                editText.setText(msg.obj.toString().replace("/", "-"));
                break;

            case REQUEST_END_DATE:
                editText = endTimeEditText;
                editText.setText(msg.obj.toString().replace("/", "-"));
                break;

            // Payment-method reply: msg.obj is the JSON of a Model; when ret is 0,
            // PayUtils.buildResponse turns it into the report JSON, which is parsed into a
            // DataReportModel.
            case 6119:
                Model model = null;
                if (msg.obj != null) {
                    String modelJson = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(modelJson, Model.class);
                    } catch (Exception e) {
                        Logger.logException("error", e);
                    }

                    if (model != null) {
                        if (model.getRet() == 0) {
                            String data = null;
                            try {
                                data = PayUtils.buildResponse(getActivity(), model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!AppData.isRelease) ImageFileUtil.writeLog("", "json : " + data);

                            if (data != null) {
                                if (!AppData.isRelease) Logger.logInfo("getTotalDataJson", data);
                                DataReportModel resp = null;
                                try {
                                    resp = AppData.gson.fromJson(data, DataReportModel.class);
                                } catch (JsonSyntaxException e1) {
                                    Logger.logException("error", e1);
                                    LogUtil2.log(getActivity(), "tradeTotal CollectRecordAnylizeEn getJsonError->");
                                }
                                if (!AppData.isRelease) ImageFileUtil.writeLog("", "reportModel : " + resp);
                                if (resp != null) {
                                    // Outside MODE_PERIOD the list is cleared and rebuilt from
                                    // this reply alone. In MODE_PERIOD the first reply, with
                                    // useHistoryDb still set, holds history data: it is grouped
                                    // into the cleared list, the flag drops and
                                    // requestPaymentReport runs again, and the early return keeps
                                    // the wait open. The second reply is not cleared, so
                                    // groupTotals appends its own total row and merges matching
                                    // tags into the history rows.
                                    if (queryMode != MODE_PERIOD) {
                                        dayTradeList.clear();
                                    } else {
                                        if (useHistoryDb) {
                                            // 先汇总历史库数据，再请求当前库
                                            dayTradeList.clear();
                                            groupTotals(resp);
                                            useHistoryDb = false;
                                            showLoading(getString(R.string.loading), false);
                                            requestPaymentReport();
                                            return;
                                        }
                                    }
                                    // The list is filled before the wait ends.
                                    showDayReport(resp);
                                    dismissLoading();
                                } else {
                                    // A body that does not parse into a report gets the json_error
                                    // dialog; a null from buildResponse gets the sign_err dialog.
                                    errMsg = getString(R.string.json_error);
                                    DialogHelper.showMessageDialog(errMsg, 2, getActivity(), messageHandler);
                                    dismissLoading();
                                }
                            } else {
                                errMsg = getString(R.string.sign_err);
                                DialogHelper.showMessageDialog(errMsg, 2, getActivity(), messageHandler);
                                dismissLoading();
                            }
                        } else {
                            // For a non-zero ret, ErrorHelper.handleRetCode is tried first; the
                            // server's message is shown only when it returns false.
                            if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                                DialogHelper.showMessageDialog(model.getMsg(),
                                        2, getActivity(), messageHandler);
                            }
                            dismissLoading();
                        }
                    } else {
                        // The reply was not a parsable Model.
                        errMsg = getString(R.string.returnerror);
                        DialogHelper.showMessageDialog(errMsg, 2, getActivity(), messageHandler);
                        dismissLoading();
                    }

                }
                // Reached on every path except the early return; when msg.obj is null the loading
                // dialog is left as it is.
                requestState = 0;
                break;
            // Failure codes: the state resets and loadingDialog is dismissed directly, so it has
            // to exist by now. With a payload the message depends on the network check: conn_err
            // while a network is available, net_err when none is.
            case 6118:
            case 6167: {
                requestState = 0;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    msg.obj.toString();
                    if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                        errMsg = (getString(R.string.conn_err));
                        DialogHelper.showMessageDialog(
                                errMsg,
                                2, getActivity(), messageHandler);

                    } else {
                        errMsg = (getString(R.string.net_err));
                        DialogHelper.showMessageDialog(
                                errMsg,
                                2, getActivity(), messageHandler);
                    }
                }
            }
            break;

            // These codes only reset the state and close the wait, with no message.
            case 6117:
            case 6166:
                requestState = 0;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            // By-date reply, parsed like 6119; here dismissLoading runs once after every outcome
            // that has a payload, except the early return.
            case 6168:
                model = null;
                if (msg.obj != null) {
                    String modelJson = msg.obj.toString();
                    try {
                        model = AppData.gson.fromJson(modelJson, Model.class);
                    } catch (Exception e) {
                    }

                    if (model != null) {
                        if (model.getRet() == 0) {
                            String data = null;
                            try {
                                data = PayUtils.buildResponse(getActivity(), model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (data != null) {
                                DataReportModel resp = null;
                                try {
                                    resp = AppData.gson.fromJson(data, DataReportModel.class);
                                } catch (JsonSyntaxException e1) {
                                    e1.printStackTrace();
                                }

                                if (resp != null) {
                                    // Once set, selecting the by-date tab no longer triggers a
                                    // load.
                                    if (!reportLoaded) {
                                        reportLoaded = true;
                                    }
                                    // MODE_PERIOD with useHistoryDb set: the history rows go into
                                    // historyTradeList and requestDaysReport runs again for
                                    // current data; the next reply shows its rows followed by
                                    // these.
                                    if (queryMode == MODE_PERIOD) {
                                        if (useHistoryDb) {
                                            // 先合并历史库数据，再请求当前库
                                            mergeReport(resp, historyTradeList);
                                            useHistoryDb = false;
                                            showLoading(getString(R.string.loading), false);
                                            requestDaysReport();
                                            return;
                                        }
                                    }
                                    // MODE_HISTORY needs a single pass: the rows are merged into
                                    // historyTradeList and shown alone through
                                    // showHistoryReport(null). Every other case shows this reply's
                                    // rows plus any saved history rows.
                                    if (queryMode == MODE_HISTORY) {
                                        mergeReport(resp, historyTradeList);
                                        useHistoryDb = false;
                                        showHistoryReport(null);
                                    } else {
                                        showHistoryReport(resp);
                                    }
                                } else {
                                    errMsg = getString(R.string.json_error);
                                    DialogHelper.showMessageDialog(errMsg, 2, getActivity(), messageHandler);
                                }
                            } else {
                                errMsg = getString(R.string.sign_err);
                                DialogHelper.showMessageDialog(errMsg, 2, getActivity(), messageHandler);
                            }
                        } else {
                            if (!ErrorHelper.handleRetCode(getActivity(), model, messageHandler)) {
                                DialogHelper.showMessageDialog(model.getMsg(),
                                        2, getActivity(), messageHandler);
                            }
                        }
                    } else {
                        errMsg = getString(R.string.returnerror);
                        DialogHelper.showMessageDialog(errMsg, 2, getActivity(), messageHandler);
                    }
                    dismissLoading();
                }
                requestState = 0;
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Handles every clickable view. Each search or reset sets the range and mode, opens the
     * loading dialog, posts a runnable on handler 300 ms later and closes the filter panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Switching tabs only changes the selection and the visible layout; the payment-method
            // rows are kept.
            case R.id.payWayButton:
                if (!payWayButton.isSelected()) {
                    payWayButton.setSelected(true);
                    payTimeButton.setSelected(false);
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                }
                break;

            case R.id.payTimeButton:
                if (!payTimeButton.isSelected()) {
                    payTimeButton.setSelected(true);
                    payWayButton.setSelected(false);
                    layout2.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.GONE);
                    // The by-date list and its adapter are created on first use; until a by-date
                    // reply has parsed, a cancelable wait is shown and TradeTotalLoadRunnable is
                    // posted after 300 ms.
                    if (tradeListAdapter == null) {
                        tradeList = new ArrayList<>();
                        tradeListAdapter = new TradeTotalAdapter(getActivity(),
                                tradeList);
                        tradeListView.setAdapter(tradeListAdapter);
                    }
                    if (!reportLoaded) {
                        showLoading(getString(R.string.waitting), true);
                        handler.postDelayed(new TradeTotalLoadRunnable(this), 300);
                    }
                }
                break;

            // The filter button opens or closes the panel of whichever tab is selected.
            case R.id.rightButton:
                if (payTimeButton.isSelected()) {
                    togglePanel2();
                } else if (payWayButton.isSelected()) {
                    togglePanel();
                }
                break;

            // A picker opens only when none is showing. It is seeded with the field's text or, if
            // that is empty, the stored by-date start, and its result comes back through
            // messageHandler as REQUEST_START_DATE2.
            case R.id.startTimeEditText2:
                if ((datePickerDialog == null || !datePickerDialog.isShowing())) {
                    String startDate2 = startTimeEditText2.getText().toString();
                    startDate2 = startDate2.length() == 0 ? this.startDate2 : startDate2;
                    datePickerDialog = new DateTimePickerDialog(
                            getActivity(), R.style.dialog_upanim, startDate2, 1,
                            2, REQUEST_START_DATE2, messageHandler, AppData.useDateTime);
                    datePickerDialog.show();
                }
                break;

            // Same as the start field, for the by-date end with REQUEST_END_DATE2.
            case R.id.endTimeEditText2:
                if ((datePickerDialog == null || !datePickerDialog.isShowing())) {
                    if (null != datePickerDialog)
                        datePickerDialog.dismiss();
                    String endDate2 = endTimeEditText2.getText().toString();
                    endDate2 = endDate2.length() == 0 ? this.endDate2 : endDate2;
                    datePickerDialog = new DateTimePickerDialog(
                            getActivity(), R.style.dialog_upanim, endDate2, 1,
                            2, REQUEST_END_DATE2, messageHandler, AppData.useDateTime);
                    datePickerDialog.show();
                }
                break;

            // Closes the hosting activity.
            case R.id.leftButton:
                getActivity().finish();
                break;

            // Applies only while the by-date tab is selected. In date-time mode ":00" is appended
            // to each field so the text parses with the seconds pattern in dateFormat. A start
            // later than the end is rejected with a toast; equal ends are allowed.
            case R.id.sureButton2:
                if (payTimeButton.isSelected()) {
                    if ((startTimeEditText2.length() > 0) && (endTimeEditText2.length() > 0)) {
                        if (AppData.useDateTime) {
                            startDate2 = startTimeEditText2.getText().toString() + ":00";
                            endDate2 = endTimeEditText2.getText().toString() + ":00";
                        } else {
                            startDate2 = startTimeEditText2.getText().toString();
                            endDate2 = endTimeEditText2.getText().toString();
                        }

                        if (ScreenUtil.toSeconds(startDate2, dateFormat) > ScreenUtil.toSeconds(endDate2, dateFormat)) {
                            ToastUtil.show(getActivity(), getString(R.string.please_choose_right_date));
                            return;
                        }
                        // The mode is chosen from the new range, and history rows from the
                        // previous search are dropped before TradeTotalReloadRunnable runs 300 ms
                        // later.
                        showLoading(getString(R.string.waitting), true);
                        updateHistoryMode(startDate2, endDate2);
                        if (historyTradeList == null) historyTradeList = new ArrayList<>();
                        historyTradeList.clear();
                        handler.postDelayed(new TradeTotalReloadRunnable(this), 300);
                        slideUpPanel2();
                    } else {
                        ToastUtil.show(getActivity(),
                                getString(R.string.please_choose_right_date));
                        return;
                    }
                }
                break;

            // Resets the by-date range to the current date or date-time, empties the fields,
            // forces the single-pass default mode and drops the saved history rows before posting
            // TradeTotalUpdateRunnable.
            case R.id.resetButton2:
                if (AppData.useDateTime) {
                    startDate2 = endDate2 = ScreenUtil.formatDateTime
                            (AppData.getInstance().getCurrentTime() * 1000L);
                } else {
                    startDate2 = endDate2 = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                }
                startTimeEditText2.setText("");
                endTimeEditText2.setText("");
                showLoading(getString(R.string.waitting), true);
                useHistoryDb = false;
                queryMode = MODE_DEFAULT;
                if (historyTradeList != null) historyTradeList.clear();
                handler.postDelayed(new TradeTotalUpdateRunnable(this), 300);
                slideUpPanel2();
                break;

            // Tapping the panel's outer area closes it.
            case R.id.searchTypeLayout2:
                slideUpPanel2();
                break;

            case R.id.searchTypeLayout:
                slideUpPanel();
                break;

            // Returns the payment-method tab to the current moment, shows the day arrows, hides
            // the back-to-today button and forces the default mode before posting
            // TradeTotalPostRunnable. Unlike resetDates, in date-time mode both ends hold the same
            // current date-time rather than a whole-day span.
            case R.id.resetButton:
                if (AppData.useDateTime) {
                    startDate = endDate = ScreenUtil.formatDateTime
                            (AppData.getInstance().getCurrentTime() * 1000L);
                } else {
                    startDate = endDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                }
                endTimeEditText.setText("");
                startTimeEditText.setText("");
                currDateText.setText(startDate);
                preButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                goToOneDayButton.setVisibility(View.GONE);
                showLoading(getString(R.string.waitting), true);
                queryMode = MODE_DEFAULT;
                useHistoryDb = false;
                handler.postDelayed(new TradeTotalPostRunnable(this), 300);
                slideUpPanel();
                break;

            // Pickers for the payment-method filter, seeded from the field or from the stored
            // startDate and endDate, answering with REQUEST_START_DATE and REQUEST_END_DATE.
            case R.id.startTimeEditText:
                if ((datePickerDialog == null || !datePickerDialog.isShowing())) {
                    String startDate = startTimeEditText.getText().toString();
                    startDate = startDate.length() == 0 ? this.startDate : startDate;
                    datePickerDialog = new DateTimePickerDialog(
                            getActivity(), R.style.dialog_upanim, startDate, 1,
                            2, REQUEST_START_DATE, messageHandler, AppData.useDateTime);
                    datePickerDialog.show();
                }
                break;

            case R.id.endTimeEditText:
                if ((datePickerDialog == null || !datePickerDialog.isShowing())) {
                    if (null != datePickerDialog)
                        datePickerDialog.dismiss();
                    String endDate = endTimeEditText.getText().toString();
                    endDate = endDate.length() == 0 ? this.endDate : endDate;
                    datePickerDialog = new DateTimePickerDialog(
                            getActivity(), R.style.dialog_upanim, endDate, 1,
                            2, REQUEST_END_DATE, messageHandler, AppData.useDateTime);
                    datePickerDialog.show();
                }
                break;

            // Custom range for the payment-method tab, validated like sureButton2. The label shows
            // the raw field texts joined by the "to" string, day stepping is hidden and the
            // back-to-today button shown; the mode from updateHistoryMode can turn this into a
            // two-pass query.
            case R.id.sureButton:
                if (payWayButton.isSelected()) {
                    if ((startTimeEditText.length() != 0) && (endTimeEditText.length() != 0)) {
                        if (AppData.useDateTime) {
                            startDate = startTimeEditText.getText().toString() + ":00";
                            endDate = endTimeEditText.getText().toString() + ":00";
                        } else {
                            startDate = startTimeEditText.getText().toString();
                            endDate = endTimeEditText.getText().toString();
                        }
                        if (ScreenUtil.toSeconds(startDate, dateFormat) >
                                ScreenUtil.toSeconds
                                        (endDate, dateFormat)) {
                            ToastUtil.show(getActivity(),
                                    getString(R.string.please_choose_right_date));
                            return;
                        }
                        currDateText.setText(startTimeEditText.getText().toString() + getString(R.string.to) + endTimeEditText.getText().toString());
                        preButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        goToOneDayButton.setVisibility(View.VISIBLE);
                        showLoading(getString(R.string.waitting), true);
                        updateHistoryMode(startDate, endDate);
                        handler.postDelayed(new TradeTotalRefreshRunnable(this), 300);
                        slideUpPanel();
                    } else {
                        ToastUtil.show(getActivity(),
                                getString(R.string.please_choose_right_date));
                        return;
                    }
                }
                break;

            // Steps back one day with start equal to end, with no lower limit. The mode is
            // recomputed, so going past 31 days back switches to MODE_HISTORY; since both ends are
            // equal, the two-pass mode never arises here. The wait is not cancelable.
            case R.id.preButton:
                startDate = ScreenUtil.addDays(startDate, -1);
                endDate = startDate;
                updateHistoryMode(startDate, endDate);
                currDateText.setText(startDate);
                showLoading(getString(R.string.waitting), false);
                handler.postDelayed(new TradeTotalPreviousDayRunnable(this), 300);
                break;

            // Refuses to step past today by comparing the next day with the date part of the
            // current date-time, both parsed as yyyy-MM-dd.
            case R.id.nextButton:
                if (ScreenUtil.toSeconds(ScreenUtil.addDays(startDate, 1), "yyyy-MM-dd") > ScreenUtil.toSeconds(ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L).split(" ")[0],
                        "yyyy-MM-dd")) {
                    ToastUtil.show(getActivity(), getString(R.string.yjsdqrq));
                    return;
                }
                startDate = ScreenUtil.addDays(startDate, 1);
                endDate = startDate;
                updateHistoryMode(startDate, endDate);
                currDateText.setText(startDate);
                showLoading(getString(R.string.waitting), false);
                handler.postDelayed(new TradeTotalRefreshTask(this), 300);
                break;


            // Jumps to today using the date part of the current date-time, fills both filter
            // fields with it, restores day stepping and forces the default mode before posting
            // TradeTotalSyncRunnable.
            case R.id.goToOneDayButton:
                startDate = ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L).split(" ")[0];
                endDate = startDate;
                startTimeEditText.setText(endDate);
                endTimeEditText.setText(this.endDate);
                preButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                goToOneDayButton.setVisibility(View.GONE);
                currDateText.setText(startDate);
                showLoading(getString(R.string.waitting), false);
                queryMode = MODE_DEFAULT;
                useHistoryDb = false;
                handler.postDelayed(new TradeTotalSyncRunnable(this), 300);
                break;

            // Prints only when the payment-method list has rows; after any parsed reply it holds
            // at least the total row.
            case R.id.printButton:
                if (dayTradeList.size() > 0) {
                    printModels = buildPrintModels(getActivity(), ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L), dayTradeList);
                    printAll(printModels);
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.no_trade_record));
                }
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_total_layout, container, false);
        return view;
    }

    /**
     * Calls TaskManager.removeByKey with the TAG shared by the callbacks, before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        TaskManager.getInstance().removeByKey(TAG);
        super.onDestroy();
    }

    /**
     * Back, on its first event only (repeat count 0), pops the child fragment back stack when it
     * has entries and reports the key as consumed; every other case returns false so the host can
     * handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                        getChildFragmentManager().popBackStack();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * resumeDialog is created in onViewCreated, which runs before onResume, and is dismissed here
     * if it is still showing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (resumeDialog.isShowing()) {
            resumeDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Wires the views, builds the dialogs and callbacks, and starts the first payment-method load.
     * The order matters: resetDates has to run before the adapter is created because it creates
     * dayTradeList, and the callbacks and loadingDialog have to exist before the delayed load runs
     * 300 ms later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity nothing is wired, and every later handler assumes these fields are
        // set.
        if (getActivity() == null) return;
        // dateFormat has to match the strings produced by the date handling: "yyyy-MM-dd HH:mm:ss"
        // with date-time on, otherwise "yyyy-MM-dd".
        dateFormat = AppData.useDateTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        dayListView = (ListView) view.findViewById(R.id.mListView);
        tipText = (TextView) view.findViewById(R.id.mTipTextView);
        tipText2 = (TextView) view.findViewById(R.id.mTipTextView2);
        currDateText = (TextView) view.findViewById(R.id.currDateTextView);
        payWayButton = (Button) view.findViewById(R.id.payWayButton);
        payTimeButton = (Button) view.findViewById(R.id.payTimeButton);
        layout1 = view.findViewById(R.id.layout1);
        layout2 = view.findViewById(R.id.layout2);
        tradeListView = (ListView) view.findViewById(R.id.mListView2);
        rightButton = (ImageButton) view.findViewById(R.id.rightButton);
        contentLayout2 = (LinearLayout) view.findViewById(R.id.contentTypeLayout2);
        searchLayout2 = (LinearLayout) view.findViewById(R.id.searchTypeLayout2);
        startTimeEditText2 = (TextView) view.findViewById(R.id.startTimeEditText2);
        endTimeEditText2 = (TextView) view.findViewById(R.id.endTimeEditText2);
        // The buttons and filter fields of each tab are looked up inside that tab's own layout.
        resetLayout2 = (LinearLayout) layout2.findViewById(R.id.resetButton2);
        sureLayout2 = (LinearLayout) layout2.findViewById(R.id.sureButton2);
        leftButton = (Button) view.findViewById(R.id.leftButton);
        preButton = (ImageView) view.findViewById(R.id.preButton);
        nextButton = (ImageView) view.findViewById(R.id.nextButton);
        searchTypeLayout = (LinearLayout) layout1.findViewById(R.id.searchTypeLayout);
        sureLayout = (LinearLayout) layout1.findViewById(R.id.sureButton);
        resetLayout = (LinearLayout) layout1.findViewById(R.id.resetButton);
        contentTypeLayout = (LinearLayout) layout1.findViewById(R.id.contentTypeLayout);
        startTimeEditText = (TextView) layout1.findViewById(R.id.startTimeEditText);
        endTimeEditText = (TextView) layout1.findViewById(R.id.endTimeEditText);
        goToOneDayButton = (Button) view.findViewById(R.id.goToOneDayButton);
        printButton = (Button) view.findViewById(R.id.printButton);
        // The print button starts hidden.
        printButton.setVisibility(View.GONE);

        resetDates();
        dayListAdapter = new TradeTotalAdapter(getActivity(), dayTradeList);
        dayListView.setAdapter(dayListAdapter);
        dayListView.setOnItemClickListener(new ItemClickListener());
        payWayButton.setOnClickListener(this);
        payTimeButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        startTimeEditText2.setOnClickListener(this);
        endTimeEditText2.setOnClickListener(this);
        resetLayout2.setOnClickListener(this);
        sureLayout2.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startTimeEditText.setOnClickListener(this);
        endTimeEditText.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        sureLayout.setOnClickListener(this);
        goToOneDayButton.setOnClickListener(this);
        searchLayout2.setOnClickListener(this);
        searchTypeLayout.setOnClickListener(this);
        goToOneDayButton.setVisibility(View.GONE);
        printButton.setOnClickListener(this);

        // Built here so that onResume can dismiss it; TradeTotalDialogCancelListener receives its
        // cancel event.
        resumeDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        resumeDialog.setOnCancelListener(new TradeTotalDialogCancelListener(this));

        // All three callbacks share TAG and messageHandler.
        summaryCallback = new NetStatusReporter(getActivity(), TAG,
                messageHandler);

        paymentCallback = new NetUploadNotifier(getActivity(), TAG,
                messageHandler);

        daysCallback = new NetDownloadNotifier(getActivity(), TAG,
                messageHandler);

        // The main dialog starts non-cancelable, but the showLoading call below makes it
        // cancelable for the first wait.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new TradeTotalCancelListener(this));
        loadingDialog.setCancelable(false);
        // The payment-method tab is selected at start, and TradeTotalDelayedRefreshRunnable is
        // posted 300 ms later.
        payWayButton.setSelected(true);
        showLoading(getString(R.string.waitting), true);
        handler.postDelayed(new TradeTotalDelayedRefreshRunnable(this), 300);

    }

}

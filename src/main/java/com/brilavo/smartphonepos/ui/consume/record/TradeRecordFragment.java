/*
 * Shows a merchant's trade records, first from the local trade cache and then from the server, and
 * lets the user narrow them by trade type, date range with source, and pay way through a
 * slide-down filter panel. Each of the three tab buttons expands the panel with a grid bound to
 * its option adapter, and the sure button turns the chosen grid index into filter fields, resets
 * paging and posts a runnable after 300 ms. Server requests put a token head and a parameter body
 * into ServerRequest, which supplies a sign header, an encrypted data field and the query string;
 * TaskManager then runs them with a notifier that reports to uiHandler. requestType is set to 1
 * for order lists, 2 for order detail and 3 for the admin call. onViewCreated must run before any
 * click handler, because it builds the views, option lists, adapters, notifiers and dialogs they
 * use.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.adapter.ClsTypeAdapter;
import com.brilavo.smartphonepos.adapter.ClsTypeSelectAdapter;
import com.brilavo.smartphonepos.adapter.TradeRecordAdapter;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.DateTimePickerDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.QrcModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.widget.MyScrollListView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order search page
 */
public class TradeRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values stored in payTypeOptions. The sure button maps them to server ord_type codes:
     * TYPE_CONSUME (1) becomes "1", TYPE_REFUND (2) becomes "2", TYPE_PREAUTH (3) becomes "4", and
     * the literal value 4 becomes "5".
     */
    private final int TYPE_CONSUME = 1;
    private final int TYPE_REFUND = 2;
    private final int TYPE_PREAUTH = 3;
    private final int TYPE_VOID_PREAUTH = 5;

    /**
     * Request codes handed to DateTimePickerDialog together with uiHandler, so the handler can
     * tell whether a picked value belongs to the start field or the end field.
     */
    private final int REQ_START_TIME = 256;
    private final int REQ_END_TIME = 257;

    /**
     * Passed to MessageDialog.setSelectedIndex when the print confirmation dialog is shown.
     */
    private final int MAX_SPAN = 8;

    private final int FIRST_PAGE = 1;

    MyScrollListView scrollListView;
    private TextView emptyTipText;
    private LinearLayout payTypeButton, payTimeButton, payWayButton;
    ListView tradeListView;
    TradeRecordAdapter tradeAdapter;
    /**
     * Rows shown by tradeAdapter. initOptions assigns this list before the adapter is created, and
     * later code refills it in place with clear and addAll, so the adapter always holds the same
     * list object.
     */
    List<TradeCacheModel> tradeCacheList;
    List<TradeDataDo> tradeDataList;
    private ImageView payWayArrow, payTypeArrow, payTimeArrow;
    /**
     * Arrow of the tab whose panel is open, or null when the panel is closed. expandPanel sets it
     * and collapsePanel clears it, so each arrow is rotated back exactly once.
     */
    private ImageView openedArrow;  // 选中的下拉框
    TextView endTimeText, startTimeText;
    private TextView payWayText;
    private LinearLayout dateChooseLayout;  // 查询时间选择布局
    private TextView rangeOneText, rangeTwoText;  // 查询时间区间选择控件

    private GridView searchGrid;  // 下拉列表的Grid
    LinearLayout searchLayout, contentLayout;  // 条件选择区域，按钮区域

    // 查询条件区域
    ClsTypeSelectAdapter payTypeAdapter, payTimeAdapter, payWayAdapter, sourceAdapter;

    List<ClsTypeModel> payTypeOptions;
    private List<ClsTypeModel> payTimeOptions;
    private List<ClsTypeModel> payWayOptions;

    ClsTypeAdapter extraAdapter;

    private LoadingDialog2 loadingDialog;  // loading dialog

    /**
     * Set to true each time the list is queried again from page 0: on first load, on reset and on
     * every sure commit.
     */
    boolean needReload;
    boolean loadingMore;
    private DateTimePickerDialog dateDialog;

    /**
     * True from expandPanel until the next collapsePanel.
     */
    boolean panelOpen;
    /**
     * Committed indices into sourceOptions and payTypeOptions. A grid's own selection is copied
     * into these fields only when the sure button is pressed, so cancelling the panel keeps the
     * old filter.
     */
    int sourceIndex;
    int payTypeIndex;
    /**
     * Zero-based count of list pages already loaded. queryOrderPage asks for pageNumber + 1, so
     * the value 0 requests page "1".
     */
    int pageNumber, totalPage, requestType = 0;
    private int payTimeIndex;
    private int payWayIndex;
    /**
     * payCodeIndex indexes payCodeOptions. datePage plays the same role for queryOrderByDate that
     * pageNumber plays for queryOrderPage.
     */
    int payCodeIndex, datePage;
    /**
     * Sent as sdate. It is formatted "yyyy-MM-dd", or with a time part when AppData.useDateTime is
     * set, which matches datePattern.
     */
    private String startDate;  // query start date
    private String endDate;
    /**
     * Order id mapped to its paid flag. An item click opens the detail screen directly only when
     * this map holds true for that order; any other case queries the server first.
     */
    Map<String, Boolean> orderPaidMap;  // 用以存放orderId和paid的散列数据
    /**
     * One notifier per request kind. Each is built in onViewCreated with logTag and uiHandler, so
     * replies reach uiHandler on the main thread.
     */
    private NetAuthNotifier orderDateLoader;
    private NetTimeoutNotifier adminLoader;
    private NetStatusReporter sysLoader;
    private NetDownloadNotifier orderPageLoader;
    private NetPingNotifier orderViewLoader;
    /**
     * Optional query filters. A null or empty value means the filter is left out of the request
     * body.
     */
    private String orderNoFilter;
    private Button printButton;
    List<CashPrintModel> printList;
    LoadingDialog2 requestDialog;
    private String orderTypeFilter;
    private String payTagFilter;
    /**
     * The value "1" selects the pay-code source. queryOrderPage then sends trade_type=4 instead of
     * scr_id, and the sure button fills qrcIdFilter from payCodeOptions.
     */
    String scrIdFilter;
    private String qrcIdFilter;
    private GridView sourceGrid;
    GridView payCodeGrid;
    List<ClsTypeModel> payCodeOptions;
    List<ClsTypeModel> sourceOptions;
    LinearLayout payCodeLayout;
    TaskKey printHelper = null;
    /**
     * When true, the page and detail queries add historydb=1. An item click sets it from the
     * trade's age, and the two range texts set it directly.
     */
    boolean historyQuery;

    Activity activity;  // 父activity
    Handler uiHandler, delayHandler;
    String logTag = "TradeRecordFragment";
    private String datePattern;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * The handlers are bound to the main looper and the scroll listener is created here, before
     * any view exists. Each of them receives this fragment.
     */
    public TradeRecordFragment() {
        uiHandler = new TradeRecordHandler(this, Looper.getMainLooper());
        delayHandler = new TradeRecordDelayHandler(this, Looper.getMainLooper());
        scrollListener = new TradeRecordScrollListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // 显示正在加载的刷新
    void showRequestDialog(String msg, boolean cancelable) {
        if (requestDialog != null) {
            requestDialog.setCancelable(cancelable);
            requestDialog.show();
            if (msg != null) {
                requestDialog.setMessage(msg);
            }
        }
    }

    /**
     * Dismisses the dialog only while it is showing, so a second call does nothing.
     */
    final void dismissRequestDialog() {
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
    }

    /**
     * 请求 admin 接口
     */
    final void queryAdmin() {
        requestType = 3;
        try {
            // 请求头包装head，请求实体包装body
            List<NameValuePair> headers = ParamListFactory.create();
            Map<String, String> head = new HashMap<String, String>();
            head.put("token", PrefsStore.getString(getActivity(), "token", ""));

            Map<String, String> body = new HashMap<String, String>();
            body.put("pagesize", "100");  // query page size
            body.put("shop_no", AppData.getInstance().userInfo.getShop_no());

            // 包装header和body作为httpRequest的参数
            ServerRequest request = new ServerRequest(getActivity(), head, body);

            // 请求头中包含一个sign
            NameValuePair signHeader = new BasicNameValuePair("sign", request.buildSign());
            headers.add(signHeader);
            // data为请求参数经过encrypt得到的密文
            NameValuePair dataParam = new BasicNameValuePair("data", request.encryptBody());
            headers.add(dataParam);

            // Logs the plain body before it is encrypted into the data parameter.
            Logger.logInfo("request", AppData.gson.toJson(body));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(headers);

            // 构建要请求的URL地址
            String url = AppData.serverUrl + "/admin?" + request.buildQueryString();
            TaskManager.getInstance().submit(getActivity(), url, 0, adminLoader, factory);
        } catch (Exception ex) {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            ex.printStackTrace();
        }
    }

    // 页面分页查询
    final void queryOrderPage() {
        requestType = 1;
        try {
            List<NameValuePair> headers = ParamListFactory.create();
            Map<String, String> head = new HashMap<String, String>();
            head.put("token",PrefsStore.getString(getActivity(), "token", ""));

            Map<String, String> body = new HashMap<String, String>();
            body.put("pagesize","30");  // query page size
            body.put("page", "" + (pageNumber + 1));  // query page number
            body.put("status","1");
            body.put("shop_no", AppData.getInstance().userInfo.getShop_no());

            // Only null is checked here, so an empty startDate or endDate is still sent as sdate
            // or edate.
            if (startDate != null) {
                body.put("sdate", startDate);
            }
            if (endDate != null) {
                body.put("edate", endDate);
            }
            // Default type list. A non-empty orderTypeFilter replaces it with a single code.
            body.put("ord_type", "1,2,4,5");

            if (orderTypeFilter != null && orderTypeFilter.length() > 0) {
                body.put("ord_type", orderTypeFilter);
            }
            if (payTagFilter != null && payTagFilter.length() > 0) {
                body.put("pmt_tag", payTagFilter);
            }
            if (orderNoFilter != null && orderNoFilter.length() > 0) {
                body.put("ord_no", orderNoFilter);
            }
            // In cashier mode, scr_id is always the logged-in user's id and scrIdFilter is
            // ignored. Otherwise the "1" source switches to trade_type=4, and any other non-empty
            // value is sent as scr_id.
            if (AppData.cashierMode) {
                body.put("scr_id", AppData.getInstance().userInfo.getScr_id());
            } else if (scrIdFilter != null && scrIdFilter.length() > 0) {
                if (scrIdFilter.equals("1")) {
                    body.put("trade_type", "4");
                } else {
                    body.put("scr_id", scrIdFilter);
                }
            }
            if (qrcIdFilter != null && qrcIdFilter.length() > 0) {
                body.put("qrc_id", qrcIdFilter);
            }
            if (historyQuery) {
                body.put("historydb", "1");
            }

            // Outside release builds, the plain request body is written to the log file and also
            // to the logger.
            if (!AppData.isRelease) {
                ImageFileUtil.writeLog("", "reuqestParams = " + AppData.gson.toJson(body));
                Logger.logInfo("reuqestParams", AppData.gson.toJson(body));
            }

            // head and body wait for http request
            ServerRequest request = new ServerRequest(getActivity(), head, body);
            // 请求头中包含一个sign
            NameValuePair signHeader = new BasicNameValuePair("sign", request.buildSign());
            headers.add(signHeader);
            // data为请求参数经过encrypt得到的密文
            NameValuePair dataParam = new BasicNameValuePair("data", request.encryptBody());
            headers.add(dataParam);

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(headers);

            // url of request, order records
            String url = AppData.serverUrl + "/order" + "?" + request.buildQueryString();
            TaskManager.getInstance().submit(getActivity(), url, 0, orderPageLoader, factory);
        } catch (Exception ex) {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            ex.printStackTrace();
        }
    }

    /**
     * 按日期查询订单数据，未设置日期时查询当天
     */
    final void queryOrderByDate() {
        requestType = 1;
        try {
            List<NameValuePair> headers = ParamListFactory.create();
            Map<String, String> head = new HashMap<String, String>();
            head.put("token",PrefsStore.getString(getActivity(), "token", ""));

            Map<String, String> body = new HashMap<String, String>();
            body.put("pagesize","100");  // query page size  100
            body.put("page", "" + (datePage + 1));  // query page number
            body.put("status","1");

            // 增加开始，结束日期参数
            if (startDate != null && startDate.length() > 0) {
                body.put("sdate", startDate);
            } else {
                // An empty or null start date falls back to today's date. AppData's current time
                // is multiplied by 1000L, so the product is computed as a long before it is
                // formatted.
                body.put("sdate", ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L));
            }

            if (endDate != null && endDate.length() > 0) {
                body.put("edate", endDate);
            } else {
                body.put("edate", ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L));
            }

            // The default narrows to type codes 1 and 2. A non-empty orderTypeFilter still
            // overrides it.
            body.put("ord_type", "1,2");

            if (orderTypeFilter != null && orderTypeFilter.length() > 0) {
                body.put("ord_type", orderTypeFilter);
            }
            if (payTagFilter != null && payTagFilter.length() > 0) {
                body.put("pmt_tag", payTagFilter);
            }
            if (orderNoFilter != null && orderNoFilter.length() > 0) {
                body.put("ord_no", orderNoFilter);
            }
            if (scrIdFilter != null && scrIdFilter.length() > 0) {
                body.put("scr_id", scrIdFilter);
            }

            // head and body wait for http request
            ServerRequest request = new ServerRequest(getActivity(), head, body);
            // 请求头中包含一个sign
            NameValuePair signHeader = new BasicNameValuePair("sign", request.buildSign());
            headers.add(signHeader);
            // data为请求参数经过encrypt得到的密文
            NameValuePair dataParam = new BasicNameValuePair("data", request.encryptBody());
            headers.add(dataParam);

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(headers);

            // url of request , order records
            String url = AppData.serverUrl + "/order" + "?" + request.buildQueryString();
            TaskManager.getInstance().submit(getActivity(), url, 0, orderDateLoader, factory);
        } catch (Exception ex) {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            ex.printStackTrace();
        }
    }

    /**
     * 查询某个支付订单的详情
     */
    private void queryOrderDetail(String orderId) {
        requestType = 2;
        try {
            // 请求头包装head，请求实体包装body
            List<NameValuePair> headers = ParamListFactory.create();
            Map<String, String> head = new HashMap<String, String>();
            head.put("token", PrefsStore.getString(getActivity(), "token", ""));

            Map<String, String> body = new HashMap<String, String>();
            body.put("ord_no", orderId);
            if (historyQuery) {
                body.put("historydb", "1");
            }

            // 包装header和body作为httpRequest的参数
            ServerRequest request = new ServerRequest(getActivity(), head, body);

            // 请求头中包含一个sign
            NameValuePair signHeader = new BasicNameValuePair("sign", request.buildSign());
            headers.add(signHeader);
            // data为请求参数经过encrypt得到的密文
            NameValuePair dataParam = new BasicNameValuePair("data", request.encryptBody());
            headers.add(dataParam);

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(headers);

            // 构建要请求的URL地址
            String url = AppData.serverUrl + "/order/view" + "?" + request.buildQueryString();
            TaskManager.getInstance().submit(getActivity(), url, 0, orderViewLoader, factory);
        } catch (Exception ex) {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            ex.printStackTrace();
        }
    }

    /**
     * 交易记录列表项的点击事件
     */
    class TradeItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // containsKey is checked first because get() on a missing key returns null, and
            // unboxing null to boolean would throw a NullPointerException.
            if (orderPaidMap.containsKey(tradeCacheList.get(position).getOrder_id())
                    && orderPaidMap.get(tradeCacheList.get(position).getOrder_id())) {
                Intent intent;
                // Type "1" opens TradeDetailActivity and passes the history flag along. Every
                // other type opens TradeRefundDetailActivity with the int extra type = 1.
                if ("1".equals(tradeCacheList.get(position).getType())) {
                    intent = new Intent(getActivity(), TradeDetailActivity.class);
                    Bundle payInfo = new Bundle();
                    payInfo.putString("payInfo",
                            CryptoUtil.decrypt(tradeCacheList.get(position).getTrade_model()));
                    payInfo.putBoolean("isHistoryDb", historyQuery);
                    intent.putExtras(payInfo);
                } else {
                    intent = new Intent(getActivity(), TradeRefundDetailActivity.class);
                    Bundle payInfo = new Bundle();
                    payInfo.putString("payInfo",
                            CryptoUtil.decrypt(tradeCacheList.get(position).getTrade_model()));
                    intent.putExtras(payInfo);
                    intent.putExtra("type", 1);
                }

                getActivity().startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(tradeCacheList.get(position).getTradeDate())) {
                    // Compares the trade's day with the current time. 744 × 3,600,000 ms =
                    // 2,678,400,000 ms (31 days), a value too large for int, so
                    // ScreenUtil.multiply is given a long. If timeBetween reports a larger gap,
                    // the detail comes from the history database. A row with an empty trade date
                    // keeps the previous historyQuery value.
                    long compareTime = ScreenUtil.toSeconds(tradeCacheList.get(position).getTradeDate(),
                            "yyyy-MM-dd");
                    long current = System.currentTimeMillis();
                    if (ScreenUtil.timeBetween(current, compareTime * 1000) > ScreenUtil.multiply(744l, (1000*60*60))) {
                        historyQuery = true;
                    } else {
                        historyQuery = false;
                    }
                }
                showRequestDialog(getString(R.string.waitting), true);
                queryOrderDetail(tradeCacheList.get(position).getOrder_id());
            }
        }
    }

    /**
     * 设置标题
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.trade_record));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击顶部导航栏的分类
            case R.id.payTypeButton:  // 交易类型查询条件栏按钮
                // The grid has three columns, so the row count is ceil(n / 3): five type options
                // give (5 - 1) / 3 + 1 = 2 rows. Measuring with spec 0 (UNSPECIFIED) yields the
                // item's natural height, and each row gets one extra pixel.
                int rows = (payTypeOptions.size() - 1) / 3 + 1;
                View itemView = payTypeAdapter.getView(0, null, null);
                itemView.measure(0, 0);
                searchGrid.getLayoutParams().height = (itemView.getMeasuredHeight() + 1) * rows;

                // Resets the grid to the committed index, so a pick left from an earlier opening
                // without sure is dropped.
                payTypeAdapter.setSelectedIndex(payTypeIndex);
                onPayTypeTabSelected();
                break;
            case R.id.payTimeButton:  // 日期查询
                // The source grid and its adapter are created the first time the date tab opens.
                // Later openings only restore sourceIndex.
                if (sourceAdapter == null) {
                    sourceIndex = 0;
                    sourceAdapter = new ClsTypeSelectAdapter(activity, sourceOptions);
                    sourceAdapter.setSelectedIndex(sourceIndex);
                    sourceGrid.setAdapter(sourceAdapter);
                    sourceGrid.setOnItemClickListener(new TradeRecordPayCodeItemListener(this));
                } else {
                    sourceAdapter.setSelectedIndex(sourceIndex);
                    sourceAdapter.notifyDataSetChanged();
                }

                // 日期查询高度调整
                rows = (payTimeOptions.size() - 1) / 3 + 1;
                itemView = payTimeAdapter.getView(0, null, null);
                itemView.measure(0, 0);
                int sourceLines = (sourceOptions.size() - 1) / 3 + 1;
                searchGrid.getLayoutParams().height = (itemView.getMeasuredHeight() + 1) * rows;
                sourceGrid.getLayoutParams().height = (itemView.getMeasuredHeight() + 1) * sourceLines;
                payCodeGrid.getLayoutParams().height = (itemView.getMeasuredHeight() + 1) * ((payCodeOptions.size() - 1) / 3 + 1);

                // Brings the two range texts in line with the current historyQuery value.
                if (historyQuery) {
                    rangeTwoText.setSelected(true);
                    rangeOneText.setSelected(false);
                } else {
                    rangeOneText.setSelected(true);
                    rangeTwoText.setSelected(false);
                }
                payTimeAdapter.setSelectedIndex(payTimeIndex);
                onPayTimeTabSelected();
                break;
            case R.id.payWayButton:
                // The pay way options are built once, on the first opening, from AppData.payTypes.
                // "All" has an empty extra, and every pay type except ScanInOne is added; "Diy"
                // shows pmt_name, the others show their internal name. The extra always holds
                // pmt_tag. Later openings reuse this list.
                if (payWayOptions == null) {
                    payWayOptions = new ArrayList<>();
                    ClsTypeModel modelOne = new ClsTypeModel();
                    modelOne.setName(getString(R.string.type_all));
                    modelOne.setExtra("");
                    payWayOptions.add(modelOne);
                    if (AppData.getInstance().payTypes != null) {
                        for (PayTypeData data : AppData.getInstance().payTypes) {
                            if (!"ScanInOne".equals(data.getPmt_tag())) {
                                ClsTypeModel modelX = new ClsTypeModel();
                                if ("Diy".equals(data.getPmt_tag())) {
                                    modelX.setName(data.getPmt_name());
                                } else {
                                    modelX.setName(data.getPmt_internal_name());
                                }
                                modelX.setExtra(data.getPmt_tag());
                                payWayOptions.add(modelX);
                            }
                        }
                    }

                    payWayAdapter = new ClsTypeSelectAdapter(getActivity(), payWayOptions);
                }
                // Same three-column sizing as the type grid.
                int wayRows = (payWayOptions.size() - 1) / 3 + 1;
                View wayItemView = payWayAdapter.getView(0, null, null);
                wayItemView.measure(0, 0);
                searchGrid.getLayoutParams().height = (wayItemView.getMeasuredHeight() + 1) * wayRows;

                payWayAdapter.setSelectedIndex(payWayIndex);
                onPayWayTabSelected();
                break;
            // A tap on the search layout outside the grid clears the tab highlight and slides the
            // panel closed.
            case R.id.searchTypeLayout:  // 下拉列表中点击空白处，收回下拉列表
                setTabSelection(-1);
                collapsePanel();
                break;
            // Returns every filter to its default and reloads from page 0. The pay way label and
            // the pay-code layout are restored, and both dates become the current date, or the
            // current date-time when AppData.useDateTime is set.
            case R.id.resetButton:  // 重置按钮
                needReload = true;
                pageNumber = 0;

                payWayText.setText(getString(R.string.pay_way));
                payCodeLayout.setVisibility(View.GONE);

                orderTypeFilter = "";
                payTypeIndex = 0;
                if (payTypeAdapter != null) {
                    payTypeAdapter.setSelectedIndex(payTypeIndex);
                    payTypeAdapter.notifyDataSetChanged();
                }

                if (AppData.useDateTime) {
                    startDate = ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L);
                } else {
                    startDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
                }
                endDate = startDate;
                startTimeText.setText("");
                endTimeText.setText("");
                payTimeIndex = 0;
                if (payTimeAdapter != null) {
                    payTimeAdapter.setSelectedIndex(payTimeIndex);
                    payTimeAdapter.notifyDataSetChanged();
                }

                payTagFilter = "";
                payWayIndex = 0;
                if (payWayAdapter != null) {
                    payWayAdapter.setSelectedIndex(payWayIndex);
                    payWayAdapter.notifyDataSetChanged();
                }

                sourceIndex = 0;
                scrIdFilter = "";
                payCodeIndex = 0;
                if (sourceAdapter != null) {
                    sourceAdapter.setSelectedIndex(sourceIndex);
                    sourceAdapter.notifyDataSetChanged();
                }

                setTabSelection(-1);
                collapsePanel();
                showRequestDialog(getString(R.string.waitting), true);
                // The 300 ms delay equals the length of the collapse animation started just above.
                handler.postDelayed(new TradeRecordLoadRunnable(this), 300);

                hidePrintButton();
                break;
            // The selected tab button shows which panel is open, and only that panel's choice is
            // committed.
            case R.id.sureButton:  // 确定按钮
                if (payTypeButton.isSelected()) {
                    payTypeIndex = payTypeAdapter.getSelectedIndex();
                    // Maps the option value to an ord_type code. Value 0 clears the filter, so the
                    // queries send their default type list.
                    switch (payTypeOptions.get(payTypeIndex).getValue()) {
                        case 0:  // All
                            orderTypeFilter = "";
                            break;
                        case TYPE_CONSUME:  // 消费
                            orderTypeFilter = "1";
                            break;
                        case TYPE_REFUND:  // 退款
                            orderTypeFilter = "2";
                            break;
                        case TYPE_PREAUTH:  // 预授权
                            orderTypeFilter = "4";
                            break;
                        case 4:  // 预授权撤销
                            orderTypeFilter = "5";
                            break;
                    }

                    needReload = true;
                    pageNumber = 0;
                    showRequestDialog(getString(R.string.waitting), true);
                    handler.postDelayed(new TradeRecordReloadRunnable(this), 300);
                } else if (payTimeButton.isSelected()) {
                    // 先判断开始时间和结束时间
                    String startTime;
                    String endTime;
                    if (AppData.useDateTime) {
                        startTime = startTimeText.getText().toString() + ":00";
                        endTime = endTimeText.getText().toString() + ":00";
                    } else {
                        startTime = startTimeText.getText().toString();
                        endTime = endTimeText.getText().toString();
                    }

                    // A start after the end shows a toast and returns early, leaving the panel
                    // open and every filter unchanged.
                    if (ScreenUtil.toSeconds(startTime, datePattern) > ScreenUtil.toSeconds(endTime, datePattern)) {
                        ToastUtil.show(getActivity(), getString(R.string.please_choose_right_date));
                        return;
                    }

                    payTimeIndex = payTimeAdapter.getSelectedIndex();
                    Date currentDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Presets compute dates from the current time in full "yyyy-MM-dd HH:mm:ss"
                    // form. "Today" uses the same instant for both ends. "Week" steps back 6 days,
                    // covering 7 days including today. "Month" steps back 29 days, covering 30
                    // days.
                    switch (payTimeIndex) {
                        case 0:  // today
                            startDate = sdf.format(new Date());
                            endDate = startDate;
                            break;
                        case 1:  // week
                            endDate = sdf.format(new Date());
                            startDate = ScreenUtil.addDays(endDate, -6L);
                            break;
                        case 2:  // month
                            endDate = sdf.format(new Date());
                            startDate = ScreenUtil.addDays(endDate, -29L);
                            break;
                        case 3:  // 90 days
                            endDate = sdf.format(new Date());
                            startDate = ScreenUtil.addDays(endDate, -89L);
                            break;
                    }

                    // When both picker fields hold text, they override the preset range.
                    if (startTimeText.getText().length() > 0 && endTimeText.getText().length() > 0) {
                        startDate = startTime;
                        endDate = endTime;
                    }

                    // Stores the committed source's extra. Only the pay-code source "1" also sets
                    // a QR code id, taken from payCodeIndex; any other source clears qrcIdFilter.
                    scrIdFilter = sourceOptions.get(sourceIndex).getExtra();
                    if ("1".equals(scrIdFilter)) {
                        qrcIdFilter = payCodeOptions.get(payCodeIndex).getExtra();
                    } else {
                        qrcIdFilter = null;
                    }
                    hidePrintButton();

                    // request
                    needReload = true;
                    pageNumber = 0;
                    Logger.logInfo("currStart", startDate + "     " + endDate);
                    showRequestDialog(getString(R.string.waitting), true);
                    handler.postDelayed(new TradeRecordUpdateRunnable(this), 300);
                    Logger.logInfo("qi tian",
                            ScreenUtil.addDays(sdf.format(currentDate), -7L));
                    Logger.logInfo("a month",
                            ScreenUtil.addDays(sdf.format(currentDate), -30L));
                } else if (payWayButton.isSelected()) {
                    // Shows the chosen pay way's name and filters by its pmt_tag. "All" has an
                    // empty tag, so it removes the filter.
                    payWayIndex = payWayAdapter.getSelectedIndex();
                    payWayOptions.get(payWayIndex).getExtra();
                    payWayText.setText(payWayOptions.get(payWayIndex).getName());

                    payTagFilter = payWayOptions.get(payWayIndex).getExtra();
                    // 重新搜索
                    needReload = true;
                    pageNumber = 0;
                    showRequestDialog(getString(R.string.waitting), true);
                    handler.postDelayed(new TradeRecordPayWayFilterRunnable(this), 300);
                }
                // Every path that does not return early closes the panel after committing.
                setTabSelection(-1);
                collapsePanel();
                break;
            // Opens a picker only when no picker is showing. The default comes from the field's
            // text, or from startDate when the field is empty, and the result returns to uiHandler
            // under REQ_START_TIME.
            case R.id.startTimeEditText:  // 选择开始时间
                if (dateDialog == null || !dateDialog.isShowing()) {
                    String defaultDate = startTimeText.getText().toString();
                    if (defaultDate.length() == 0) {
                        defaultDate = startDate;
                    }

                    dateDialog = new DateTimePickerDialog(getActivity(), R.style.dialog_upanim, defaultDate,
                            1, 2, REQ_START_TIME, uiHandler, AppData.useDateTime);
                    dateDialog.show();
                }
                break;
            case R.id.endTimeEditText:  // 选择结束时间
                if (dateDialog == null || !dateDialog.isShowing()) {
                    // An old picker instance that is not showing is dismissed before it is
                    // replaced.
                    if (dateDialog != null) {
                        dateDialog.dismiss();
                    }

                    String defaultDate = endTimeText.getText().toString();
                    if (defaultDate.length() == 0) {
                        defaultDate = endDate;
                    }
                    dateDialog = new DateTimePickerDialog(getActivity(), R.style.dialog_upanim, defaultDate,
                            1, 2, REQ_END_TIME, uiHandler, AppData.useDateTime);
                    dateDialog.show();
                }
                break;
            case R.id.printButton:
                // Printing needs endDate to start with the day part of startDate, so both ends
                // fall on the same day, with or without a time.
                if (endDate != null && startDate != null
                        && endDate.startsWith(startDate.substring(0, Math.min(10, startDate.length())))) {
                    MessageDialog span = new MessageDialog(getActivity(), R.style.dialogstyle2, uiHandler);
                    span.setContentSpan(getString(R.string.sfxydydtsj), null, true);
                    span.setSelectedIndex(MAX_SPAN);
                    span.show();
                } else {
                    // 提示只能打印一天的
                    ToastUtil.show(activity, "请选择一天数据打印");
                }
                break;
            // A tap on the range that is already selected changes nothing. Otherwise historyQuery
            // follows the tapped range, and the two texts swap their selected state.
            case R.id.queryRangeTxtView:
                if (!view.isSelected()) {
                    historyQuery = false;
                    rangeTwoText.setSelected(false);
                    rangeOneText.setSelected(!historyQuery);
                }
                break;
            case R.id.queryRangeTxtView2:
                if (!view.isSelected()) {
                    historyQuery = true;
                    rangeTwoText.setSelected(true);
                    rangeOneText.setSelected(!historyQuery);
                }
                break;
        }
    }

    /**
     * hide print button
     */
    private void hidePrintButton() {
        printButton.setVisibility(View.GONE);
    }

    /**
     * Toggles the type panel. If its tab is already selected, the panel closes. Otherwise the date
     * inputs are hidden, tab 0 is highlighted, the panel opens with the type adapter, and the grid
     * gets the matching item listener.
     */
    private void onPayTypeTabSelected() {
        if (payTypeButton.isSelected()) {
            setTabSelection(-1);
            collapsePanel();
        } else {
            dateChooseLayout.setVisibility(View.GONE);
            setTabSelection(0);
            expandPanel(payTypeArrow, payTypeAdapter);
            searchGrid.setOnItemClickListener(new TradeRecordListClickListener(this));
        }
    }

    /**
     * Same toggle for the pay way panel: tab 2 and the pay way adapter.
     */
    private void onPayWayTabSelected() {
        if (payWayButton.isSelected()) {
            setTabSelection(-1);
            collapsePanel();
        } else {
            dateChooseLayout.setVisibility(View.GONE);
            setTabSelection(2);
            expandPanel(payWayArrow, payWayAdapter);
            searchGrid.setOnItemClickListener(new TradeRecordListItemClickListener(this));
        }
    }

    /**
     * Same toggle for the date panel, tab 1. The custom date inputs appear only when
     * AppData.showDateChoose is set.
     */
    private void onPayTimeTabSelected() {
        if (payTimeButton.isSelected()) {
            setTabSelection(-1);
            collapsePanel();
        } else {
            if (AppData.showDateChoose) {
                dateChooseLayout.setVisibility(View.VISIBLE);
            } else {
                dateChooseLayout.setVisibility(View.GONE);
            }
            setTabSelection(1);
            expandPanel(payTimeArrow, payTimeAdapter);
            searchGrid.setOnItemClickListener(new TradeRecordFilterClickListener(this));
        }
    }

    /**
     * 打印所有记录
     */
    final void printAllRecords() {
        PrinterDeviceManager.getInstance().printAllData(activity, 0, printList, new PrintResultListener(this));
    }

    /**
     * 按交易类型从本地缓存读取记录
     */
    final void loadCacheRecords(int type) {
        TradeCacheDao cacheDao = new TradeCacheDao(getActivity());
        switch (type) {
            case 0:
            case 1:
            case 2:
                tradeCacheList.clear();
                tradeCacheList.addAll(cacheDao.queryTradesByType(PrefsStore.getString(getActivity(), "mct_no", ""), type));
                break;
        }
        if (tradeCacheList.size() == 0) {
            emptyTipText.setVisibility(View.VISIBLE);
            tradeListView.setVisibility(View.GONE);
        } else {
            emptyTipText.setVisibility(View.GONE);
            tradeListView.setVisibility(View.VISIBLE);
        }
        cacheDao.close();
        tradeAdapter.notifyDataSetChanged();
    }

    /**
     * 点击弹出的下拉panel选择按钮
     */
    private void setTabSelection(int tab) {
        switch (tab) {
            case 0:  // 交易类型
                payTypeButton.setSelected(true);
                payTimeButton.setSelected(false);
                payWayButton.setSelected(false);
                break;
            case 1:  // 查询日期
                payTypeButton.setSelected(false);
                payTimeButton.setSelected(true);
                payWayButton.setSelected(false);
                break;
            case 2:  // 支付方式
                payTypeButton.setSelected(false);
                payTimeButton.setSelected(false);
                payWayButton.setSelected(true);
                break;
            default:  // 选项全部不选中
                payTypeButton.setSelected(false);
                payTimeButton.setSelected(false);
                payWayButton.setSelected(false);
                break;
        }
    }

    /**
     * 下拉面板收起来
     */
    private void collapsePanel() {
        if (openedArrow != null) {
            RotateAnimation animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            openedArrow.startAnimation(animation);
            animation.start();

            openedArrow = null;  // 归位
        }

        contentLayout.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator));
        animation.setAnimationListener(new TradeRecordAnimationListener(this));
        contentLayout.setAnimation(animation);
        animation.start();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        searchLayout.startAnimation(alphaAnimation);

        panelOpen = false;
    }

    /**
     * 刷新一下显示的空白
     */
    final void refreshEmptyView() {
        if (tradeCacheList.size() == 0) {
            emptyTipText.setVisibility(View.VISIBLE);
            tradeListView.setVisibility(View.GONE);
        } else {
            emptyTipText.setVisibility(View.GONE);
            tradeListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化各个行为选择的穷举项
     */
    private void initOptions() {
        TradeCacheDao cacheDao = new TradeCacheDao(getActivity());
        tradeCacheList = cacheDao.queryTradesPage(PrefsStore.getString(getActivity(), "mct_no", ""),
                "1000", "0");
        cacheDao.close();
        if (tradeCacheList.size() == 0) {
            emptyTipText.setVisibility(View.VISIBLE);
            tradeListView.setVisibility(View.GONE);
        } else {
            emptyTipText.setVisibility(View.GONE);
            tradeListView.setVisibility(View.VISIBLE);
        }
        payTypeOptions = new ArrayList<>();
        ClsTypeModel payModelAll = new ClsTypeModel();
        payModelAll.setName(getString(R.string.pay_type_all));
        payModelAll.setValue(0);
        payTypeOptions.add(payModelAll);

        ClsTypeModel payModelConsume = new ClsTypeModel();
        payModelConsume.setName(getString(R.string.pay_type_consume));
        payModelConsume.setValue(TYPE_CONSUME);
        payTypeOptions.add(payModelConsume);

        ClsTypeModel payModelRefund = new ClsTypeModel();
        payModelRefund.setName(getString(R.string.pay_type_refund));
        payModelRefund.setValue(TYPE_REFUND);
        payTypeOptions.add(payModelRefund);

        ClsTypeModel payModelAuth = new ClsTypeModel();
        payModelAuth.setName(getString(R.string.pay_type_preauth));
        payModelAuth.setValue(TYPE_PREAUTH);
        payTypeOptions.add(payModelAuth);

        ClsTypeModel payModelPayAuth = new ClsTypeModel();
        payModelPayAuth.setName(getString(R.string.pay_type_void_preauth));
        // The void pre-auth option carries value 4, which the sure button maps to ord_type "5".
        payModelPayAuth.setValue(4);
        payTypeOptions.add(payModelPayAuth);


        payTypeAdapter = new ClsTypeSelectAdapter(getActivity(), payTypeOptions);

        payTimeOptions = new ArrayList<>();
        ClsTypeModel timeModelAll = new ClsTypeModel();
        timeModelAll.setName(getString(R.string.pay_time_today));
        timeModelAll.setValue(0);
        payTimeOptions.add(timeModelAll);

        ClsTypeModel timeModelWeek = new ClsTypeModel();
        timeModelWeek.setName(getString(R.string.pay_time_week));
        timeModelWeek.setValue(1);
        payTimeOptions.add(timeModelWeek);

        ClsTypeModel timeModelMonth = new ClsTypeModel();
        timeModelMonth.setName(getString(R.string.pay_time_month));
        timeModelMonth.setValue(2);
        payTimeOptions.add(timeModelMonth);

        payTimeAdapter = new ClsTypeSelectAdapter(getActivity(), payTimeOptions);

        // 初始化grid的选项参数
        sourceOptions = new ArrayList<>();
        // The source options are "All" (empty extra), the logged-in user (extra is the user's
        // scr_id) and, unless AppData.hidePayCode is set, the pay-code entry with extra "1". The
        // queries test for that "1".
        ClsTypeModel all = new ClsTypeModel();
        all.setName(getString(R.string.all));
        all.setExtra("");

        ClsTypeModel select = new ClsTypeModel();
        select.setName(AppData.getInstance().userInfo.getTrue_name());
        select.setExtra(AppData.getInstance().userInfo.getScr_id());

        sourceOptions.add(all);
        sourceOptions.add(select);
        if (!AppData.hidePayCode) {
            ClsTypeModel payCode = new ClsTypeModel();
            payCode.setName(getString(R.string.pay_in_code));
            payCode.setExtra("1");
            sourceOptions.add(payCode);
        }

        // The pay-code options always start with "All" and "0". Each QR code from the JSON stored
        // under "payCode" follows, with its remark as name and qrc_id as extra. If parsing fails,
        // the failure is logged and only the first two entries remain.
        payCodeOptions = new ArrayList<>();
        String qrcString = PrefsStore.getString(activity, "payCode", "");
        ClsTypeModel model1 = new ClsTypeModel();
        model1.setName(getString(R.string.all));
        model1.setExtra("");
        payCodeOptions.add(model1);

        // 先写一个0
        ClsTypeModel model0 = new ClsTypeModel();
        model0.setName("0");
        model0.setExtra("0");
        payCodeOptions.add(model0);

        if (!TextUtils.isEmpty(qrcString)) {
            try {
                List<QrcModel> qrcList = AppData.gson.
                        fromJson(qrcString, new QrcModelListToken(this).getType());
                if (qrcList != null && qrcList.size() > 0) {
                    for (QrcModel iterator : qrcList) {
                        ClsTypeModel model = new ClsTypeModel();
                        model.setName(iterator.getQrc_remark());
                        model.setExtra(iterator.getQrc_id());

                        payCodeOptions.add(model);
                    }
                }
            } catch (Exception e) {
                ImageFileUtil.writeLog("haha", "数据报表json解析错误 : " + e.getMessage());
            }
        }
        // By default the range is today's date. With useDateTime, the two ends widen to 00:00:00
        // and 23:59:59 of that day.
        startDate = ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L);
        endDate = startDate;
        if (AppData.useDateTime) {
            startDate += " 00:00:00";
            endDate += " 23:59:59";
        }
    }

    /**
     * Clears leftover animations on the type and time arrows and rotates any previously opened
     * arrow back. It turns the new arrow from 180 to 360 and records it as open. It then shows the
     * search layout, binds the grid to the given adapter, and slides the content down from one
     * height above over 500 ms.
     */
    private void expandPanel(ImageView arrowView, BaseAdapter adapter) {
        payTypeArrow.clearAnimation();
        payTimeArrow.clearAnimation();

        if (openedArrow != null) {  // 之前有点开了一项的，要收起来。
            RotateAnimation animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            openedArrow.startAnimation(animation);
            animation.start();
        }
        RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        arrowView.setAnimation(animation);
        animation.start();

        openedArrow = arrowView;

        searchLayout.setVisibility(View.VISIBLE);
        searchGrid.setAdapter(adapter);

        TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation2.setDuration(500);
        animation2.setInterpolator(AnimationUtils.loadInterpolator(activity,
                android.R.anim.accelerate_decelerate_interpolator));
        contentLayout.setAnimation(animation2);
        animation2.start();

        panelOpen = true;
    }

    @Override
    public void onDestroy() {
        // Removes TaskManager work registered under logTag, the tag every notifier here was built
        // with, before the fragment is destroyed.
        TaskManager.getInstance().removeByKey(logTag);
        super.onDestroy();
    }

    /**
     * Back pops the child fragment back stack when it has entries and returns true to consume the
     * key. Repeated key events and all other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewCreated, which runs before onResume, having created loadingDialog.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_record, container, false);
    }

    /**
     * Wires the page together. It finds the views, fills the options and cache rows, attaches the
     * adapter and listeners, builds the dialogs and notifiers, and starts the first load. It
     * returns at once when no activity is attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) {
            return;
        }
        // datePattern must match the strings the sure button builds from the picker fields.
        datePattern = AppData.useDateTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        activity = getActivity();
        orderPaidMap = new HashMap<>();
        scrollListView = (MyScrollListView) view.findViewById(R.id.mScrollListView);
        emptyTipText = (TextView) view.findViewById(R.id.mTipTextView);
        payTypeButton = (LinearLayout) view.findViewById(R.id.payTypeButton);
        payTimeButton = (LinearLayout) view.findViewById(R.id.payTimeButton);
        payWayButton = (LinearLayout) view.findViewById(R.id.payWayButton);
        payTypeArrow = (ImageView) payTypeButton.findViewById(R.id.arrowImageView1);
        payTimeArrow = (ImageView) payTimeButton.findViewById(R.id.arrowImageView2);
        payWayArrow = (ImageView) payWayButton.findViewById(R.id.arrowImageView3);
        searchGrid = (GridView) view.findViewById(R.id.searchGridView);
        searchLayout = (LinearLayout) view.findViewById(R.id.searchTypeLayout);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentTypeLayout);

        LinearLayout resetButton = (LinearLayout) contentLayout.findViewById(R.id.resetButton);
        LinearLayout sureButton = (LinearLayout) contentLayout.findViewById(R.id.sureButton);

        payWayText = (TextView) payWayButton.findViewById(R.id.payWayTextView);
        startTimeText = (TextView) view.findViewById(R.id.startTimeEditText);
        endTimeText = (TextView) view.findViewById(R.id.endTimeEditText);
        dateChooseLayout = (LinearLayout) view.findViewById(R.id.dateChooseLayout);

        TextView topTitle = (TextView) view.findViewById(R.id.titleView);
        Button leftButton = (Button) view.findViewById(R.id.leftButton);
        ImageButton rightButton = (ImageButton) view.findViewById(R.id.rightButton);
        printButton = (Button) view.findViewById(R.id.printButton);
        sourceGrid = (GridView) view.findViewById(R.id.syyGridView);
        payCodeLayout = (LinearLayout) view.findViewById(R.id.payCodeLayout);
        payCodeGrid = (GridView) view.findViewById(R.id.payCodeGridView);
        rangeOneText = (TextView) contentLayout.findViewById(R.id.queryRangeTxtView);
        rangeTwoText = (TextView) contentLayout.findViewById(R.id.queryRangeTxtView2);
        // The range layout with the two range texts is hidden from the start.
        contentLayout.findViewById(R.id.range_layout).setVisibility(View.GONE);

        topTitle.setText(getString(R.string.trade_record));
        scrollListView.setViewCanScroll(true);
        // The list is inflated from its own layout and placed inside the custom scroll view. The
        // catch logs a failure from setContentView and lets setup continue.
        View scrollView = View.inflate(activity, R.layout.listview_style_layout, null);
        tradeListView = (ListView) scrollView.findViewById(R.id.mListView);

        try {
            scrollListView.setContentView(scrollView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Must run before the adapter is created, because it assigns tradeCacheList and uses
        // emptyTipText and tradeListView, which were found above.
        initOptions();

        tradeAdapter = new TradeRecordAdapter(getActivity(), tradeCacheList);
        tradeListView.setAdapter(tradeAdapter);
        tradeListView.setOnScrollListener(scrollListener);
        tradeListView.setOnItemClickListener(new TradeItemClickListener());

        payWayButton.setOnClickListener(this);
        payTypeButton.setOnClickListener(this);
        payTimeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        printButton.setOnClickListener(this);
        rangeTwoText.setOnClickListener(this);
        rangeOneText.setOnClickListener(this);

        rightButton.setImageResource(R.drawable.icon_data_search_big);
        printButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new OpenTradeSearchListener(this));
        leftButton.setOnClickListener(new CloseActivityClickListener(this));

        scrollListView.setHeadListener(new ScrollHeadListener(this));

        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new CancelDismissListener(this));

        sysLoader = new NetStatusReporter(getActivity(), logTag, uiHandler);
        orderPageLoader = new NetDownloadNotifier(activity, logTag, uiHandler);
        orderViewLoader = new NetPingNotifier(activity, logTag, uiHandler);
        orderDateLoader = new NetAuthNotifier(activity, logTag, uiHandler);
        adminLoader = new NetTimeoutNotifier(activity, logTag, uiHandler);

        if (AppData.typeface != null) {
            startTimeText.setTypeface(AppData.typeface);
            endTimeText.setTypeface(AppData.typeface);
        }

        //进度框初始化
        requestDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        requestDialog.setOnCancelListener(new TradeRecordCancelListener(this));
        requestDialog.setCancelable(false);

        // First load: the reload flag is set, the waiting dialog shows, and the refresh runnable
        // is posted on the view 300 ms later.
        needReload = true;
        showRequestDialog(getString(R.string.waitting), true);  // 进入查询订单页面出现等待的转圈开场
        getView().postDelayed(new TradeRecordRefreshRunnable(this), 300);
    }
}

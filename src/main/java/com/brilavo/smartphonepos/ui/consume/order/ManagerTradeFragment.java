/*
 * Lists the cached trades that queryTradesByOtherTypes returns for the stored mct_no, and lets the
 * user open them, swipe-delete one, or batch-delete checked rows. loadTrades fills tradeList and
 * selectionMap, which the adapter shares by reference, so each change is followed by
 * notifyDataSetChanged. Network replies, confirm-dialog results and error dialogs all arrive as
 * Messages through handler, and MessageHandler passes them to processMessage. A delete first
 * records its target and shows a MessageDialog tagged MSG_DELETE_ONE or MSG_DELETE_BATCH; the
 * database and list removal happen only when a 4027 message carries that tag back in arg1. A reply
 * with status "1" updates the matching cached row and its database record, then opens its detail
 * screen.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.TradeErrRecordAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.TradeConverter;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.record.TradeDetailActivity;
import com.brilavo.smartphonepos.ui.consume.record.TradeRefundDetailActivity;
import com.brilavo.smartphonepos.widget.MyScrollListView;
import com.brilavo.smartphonepos.widget.SwipeListView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for allChooseButton and deleteButton, both bound in
 * onViewCreated; see onClick below.
 */
public class ManagerTradeFragment extends BaseFragment implements View.OnClickListener {


    private final int itemPadding = 24;
    private final int itemHeight = 40;

    private MyScrollListView scrollListView;
    private TextView tipTextView;
    private LinearLayout allChooseButton;
    SwipeListView listView;

    /**
     * Built in loadTrades over tradeList and selectionMap. It is package-private so
     * AnimationEndListener can refresh it after a row fade ends.
     */
    TradeErrRecordAdapter tradeAdapter;
    /**
     * Rows shown in the list, in DAO order. Its indices are the list positions used by the click
     * handlers and by pendingPosition.
     */
    private List<TradeCacheModel> tradeList;

    /**
     * Maps each row's order id to its checked state in edit mode. loadTrades seeds every loaded id
     * with false, and the selection counters read it row by row.
     */
    private Map<String, Boolean> selectionMap;

    private TextView netTipTextView;

    private TextView chooseTipView;

    private final int ACTION_CHOOSE = 1;
    private final int ACTION_EDIT = 2;
    private final int ACTION_DELETE = 3;

    private final int MSG_DELETE_ONE = 0x0108;
    private final int MSG_DELETE_BATCH = 0x0109;

    private final int STATE_IDLE = 1;
    private final int STATE_BUSY = 2;

    /**
     * Index in tradeList of the row to delete. It is set from the row button's tag, or by the
     * batch loop before each removal.
     */
    int pendingPosition;

    /**
     * Row that a status reply refers to. Only the 6168 branch assigns it, and the 6188 branch
     * re-queries that row's order when the status is 1.
     */
    private int selectedPosition;

    /**
     * True while rows are checkable. It disables swiping, shows botMenuLayout, and makes item taps
     * toggle selection instead of opening details.
     */
    boolean editMode;

    private LoadingDialog2 progressDialog;
    private Button deleteButton;

    Activity activity;
    LinearLayout botMenuLayout;


    /**
     * Only one confirm dialog is kept: a new delete request dismisses a showing one before
     * replacing it.
     */
    MessageDialog confirmDialog;

    /**
     * Notifiers built with tag and handler in onViewCreated; queryOrder passes queryTask to
     * TaskManager.
     */
    private NetDownloadNotifier queryTask;
    private NetPingNotifier payTask;
    /**
     * Key given to both notifiers and to TaskManager.removeByKey in onDestroy.
     */
    private String tag = "CancleTradeFragment";

    /**
     * Created non-cancelable in onViewCreated. showLoading may make it cancelable, and
     * dismissLoading dismisses it only while it is showing.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Set to 1 when queryOrder submits a request, and reset to 0 by each network-result branch of
     * processMessage.
     */
    private int requestState = 0;


    /**
     * Posts an order lookup for ordNo: the token goes in the head map and ord_no in the data map,
     * and the request is sent with its sign and encrypted data as form parameters plus a query
     * string.
     */
    private void queryOrder(String ordNo) {
        requestState = 1;

        try {
            List<NameValuePair> params = ParamListFactory.create();

            Map<String, String> head = new HashMap<String, String>();
            head.put("token", PrefsStore.getString(getActivity(), "token", ""));
            Map<String, String> data = new HashMap<String, String>();
            data.put("ord_no", ordNo);
            ServerRequest request = new ServerRequest(getActivity(), head, data);

            // The sign and the encrypted body both come from the same ServerRequest, so they
            // describe the same head and data maps.
            params.add(new BasicNameValuePair("sign", request.buildSign()));
            params.add(new BasicNameValuePair("data", request.encryptBody()));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            // The URL is AppData.serverUrl plus /order/view? and the request's query string.
            // queryTask is only created in onViewCreated, so this must run after it.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/order/view?" + request.buildQueryString(), 0, queryTask, factory);
        } catch (Exception e) {
            // The err toast appears only if the loading dialog was showing, while ErrorHelper
            // receives the exception in every case.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
            ErrorHelper.showNetworkError(activity, e, handler);
        }
    }

    /**
     * Shows loadingDialog, then applies the cancel flag and, when it is non-null, the message. It
     * does nothing before onViewCreated creates the dialog.
     */
    private void showLoading(String message, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.show();
            loadingDialog.setCancelable(cancelable);
            if (message != null)
                loadingDialog.setMessage(message);

        }
    }

    /**
     * Shows the list when tradeList has rows and the empty tip otherwise. AnimationEndListener
     * calls it after a row fade ends.
     */
    final void refreshEmptyState() {
        if (tradeList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            tipTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by order id. It returns the first matching index, or -1 when ordNo is null or
     * no row matches.
     */
    private int findTradePosition(String ordNo) {
        for (int i = 0; i < tradeList.size(); i++) {
            if (ordNo != null && ordNo.equals(tradeList.get(i).getOrder_id())) {
                return i;
            }
        }
        return -1;
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Replaces tradeList and selectionMap with new objects and builds a new adapter over them, so
     * listView, tipTextView and netTipTextView must already be found.
     */
    private void loadTrades() {
        tradeList = new ArrayList<TradeCacheModel>();
        selectionMap = new HashMap<String, Boolean>();

        // Width of the swipe-revealed button area, 100 times the screen density; for example,
        // density 2.0 gives 200 pixels. The same width goes to the adapter and to listView.
        int messageViewWidth = (int) (AppData.screenDensity * 100);

        // 初始化数据
        tradeAdapter = new TradeErrRecordAdapter(this.getActivity(),
                tradeList,
                messageViewWidth,
                rightButtonListener,
                selectionMap);

        // 设置删除按钮的宽度
        listView.setRightViewWidth(messageViewWidth);

        // 装载适配器
        listView.setAdapter(tradeAdapter);

        // The DAO is closed right after the query, and only the returned list is kept.
        TradeCacheDao dao = new TradeCacheDao(activity);
        List<TradeCacheModel> tradeCacheList = dao.queryTradesByOtherTypes(PrefsStore.getString(getActivity(), "mct_no", ""));
        dao.close();
        // Every loaded order id starts unchecked, so the selection counters find an entry for each
        // row.
        for (TradeCacheModel entity : tradeCacheList) {
            selectionMap.put(entity.getOrder_id(), false);
        }

        // Rows are appended to the same list object the adapter holds, then the adapter is told to
        // redraw.
        tradeList.addAll(tradeCacheList);

        tradeAdapter.notifyDataSetChanged();

        refreshEmptyState();

        // The network tip is shown only when NetworkUtil2 reports no connection at load time.
        if (NetworkUtil2.isNetworkAvailable(activity, true)) {
            netTipTextView.setVisibility(View.GONE);
        } else {
            netTipTextView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_err_trade, container, false);
    }

    /**
     * listView中点击按
     */
    private View.OnClickListener rightButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each row button carries its list position and action type as view tags. The position
            // is kept in pendingPosition for the 4027 delete branch.
            String action = v.getTag(R.id.message_button_position).toString();

            pendingPosition = Integer.valueOf(action);

            switch (Integer.valueOf(v.getTag(R.id.message_action_type)
                    .toString())) {
                // Only delete is acted on: it asks for confirmation and gives the dialog
                // MSG_DELETE_ONE, the value the 4027 branch of processMessage compares with arg1
                // before removing the row.
                case ACTION_DELETE:
                    if (confirmDialog != null) {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                    confirmDialog = new MessageDialog(activity, R.style.dialogstyle2, handler);
                    confirmDialog.setContentSpan(getString(R.string.delete_err_trade_tip), null, true);
                    confirmDialog.setSelectedIndex(MSG_DELETE_ONE);
                    confirmDialog.show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Sets the title to the err_order text, but only when a title interface is present.
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.err_order));
        }
    }

    /**
     * 编辑模式下的事件
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 编辑状态下
            editMode = !editMode;
            // Swiping is allowed only outside edit mode, so a checkable row cannot also be swiped
            // open.
            tradeAdapter.setEditMode(editMode);
            listView.setSwipeState(!editMode);
            tradeAdapter.notifyDataSetChanged();

            // The right title button stays bound to the edit toggle, so a second tap leaves edit
            // mode.
            titleInterface.setRightButton(getString(R.string.edit), editClickListener);

            // The bottom menu is visible only while editMode is true.
            if (editMode) {
                botMenuLayout.setVisibility(View.VISIBLE);
            } else {
                botMenuLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 编辑关闭模式下的事件
     */
    View.OnClickListener chooseAllClickListener = new View.OnClickListener() {
        // Has an empty body; allChooseButton is bound to the fragment's own onClick in
        // onViewCreated.
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Finds the views, places the swipe list inside the scroll view and loads trades, then creates
     * the dialogs and notifiers and binds the click handlers.
     */
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        this.activity = getActivity();

        scrollListView = (MyScrollListView) contentView
                .findViewById(R.id.mScrollListView);
        tipTextView = (TextView) contentView.findViewById(R.id.mTipTextView);

        allChooseButton = (LinearLayout) contentView.findViewById(R.id.allChooseButton);

        // The swipe list comes from its own layout and is set as scrollListView's content view,
        // not found in the fragment layout.
        View listViewLayout = View.inflate(this.activity,
                R.layout.listview_swip_style_layout, null);

        listView = (SwipeListView) listViewLayout
                .findViewById(R.id.mListView);
        botMenuLayout = (LinearLayout) contentView.findViewById(R.id.botMenuLayout);
        deleteButton = (Button) contentView.findViewById(R.id.deleteButton);
        netTipTextView = (TextView) contentView
                .findViewById(R.id.tipNetTextView);
        chooseTipView = (TextView) contentView.findViewById(R.id.chooseTipView);
        try {
            scrollListView.setContentView(listViewLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置ScrollView不能滑动
        scrollListView.setViewCanScroll(false);
        // Swiping starts enabled because the screen opens outside edit mode.
        listView.setSwipeState(true);


        loadTrades();

        @SuppressWarnings("deprecation")
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        @SuppressWarnings("deprecation")
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();

        // Progress dialog with PayDialogCancelListener attached. onDestroy dismisses it if it is
        // still showing.
        progressDialog = new LoadingDialog2(getActivity(),
                R.style.dialogstyle2);
        progressDialog.setOnCancelListener(new PayDialogCancelListener(this));

        // Item taps go to ItemClickListener, which toggles selection in edit mode and otherwise
        // opens a detail screen.
        listView.setOnItemClickListener(new ItemClickListener());

        allChooseButton.setOnClickListener(this);

        titleInterface.setLeftVisible(true);
        // The title's right button toggles edit mode through editClickListener.
        titleInterface.setRightButton(getString(R.string.edit),
                editClickListener);

        botMenuLayout.setVisibility(View.GONE);

        deleteButton.setOnClickListener(this);

        // 设置网络任务监听器
        queryTask = new NetDownloadNotifier(getActivity(), tag, handler);
        // Both notifiers share tag, which is the key onDestroy passes to TaskManager.removeByKey.
        payTask = new NetPingNotifier(getActivity(), tag, handler);

        // loadingDialog starts non-cancelable; showLoading can change that on each call.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new LoadDialogCancelListener(this));
        loadingDialog.setCancelable(false);

        // Opening this screen clears the stored exist_err_trade flag if it was set.
        if (PrefsStore.getBoolean(getActivity(), "exist_err_trade", false)) {
            PrefsStore.putBoolean(getActivity(), "exist_err_trade", false);
        }

    }

    TaskKey errorCallback = null;

    /**
     * Created together with the fragment, so it exists before onViewCreated hands it to the
     * notifiers and dialogs.
     */
    private Handler handler = new MessageHandler(this);

    /**
     * Dispatches on msg.what. Each network-result branch resets requestState and closes the
     * loading dialog before reading msg.obj, and a 4027 message carries a confirm-dialog choice in
     * arg1.
     */
    @Override
    protected void processMessage(Message msg) {
        // 6166 (and 6186 below) only end the request, without showing any dialog.
        if (msg.what == 6166) {
            requestState = 0;
            dismissLoading();
        } else if (msg.what == 6167) {
            requestState = 0;
            dismissLoading();

            // When obj is present, the dialog text depends on current connectivity: conn_err when
            // no network is available, net_err otherwise. A null obj shows nothing.
            Object data = msg.obj;

            if (data != null) {

                String jsonText = (String) data;

                if (!NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    DialogHelper.showMessageDialog(getString(R.string.conn_err), 2, getActivity(), handler);
                } else {
                    DialogHelper.showMessageDialog(getString(R.string.net_err), 2, getActivity(), handler);
                }
            }
        } else if (msg.what == 6188) {
            requestState = 0;
            dismissLoading();

            // The reply is parsed into Model. A parse failure leaves model null, which leads to
            // the returnerror dialog below.
            Object data = msg.obj;

            if (data != null) {
                String jsonText = data.toString();

                Model model = null;

                try {
                    Logger.logInfo("checkRes", jsonText);
                    Gson gs = AppData.gson;
                    model = gs.fromJson(jsonText, Model.class);
                    Logger.logInfo("checkRes", model.getRet() + "   " + model.getMsg());
                } catch (Exception e) {

                }

                if (model != null) {
                    // With errcode 0 the model goes through PayUtils.buildResponse. If that
                    // throws, jsonText becomes null and this branch shows no dialog.
                    if (model.getErrcode() == 0) {
                        try {
                            jsonText = PayUtils.buildResponse(getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonText = null;
                        }

                        if (jsonText != null) {
                            ScreenUtil.logDebug("checkRes checkResult", jsonText);
                            PayOrderResultModel payOrderResultModel = null;
                            try {
                                // A parse failure shows returnerror here and leaves
                                // payOrderResultModel null, which skips the status dialog.
                                payOrderResultModel = AppData.gson.fromJson(jsonText, PayOrderResultModel.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), handler);
                            }

                            if (payOrderResultModel != null) {
                                int resid;
                                // Status 1 shows a cancelable waiting dialog and queries the order
                                // again, returning before any message dialog. Statuses 4, 9, 2 and
                                // any other value each map to one string resource.
                                switch (payOrderResultModel.getStatus()) {
                                    case 1:
                                        showLoading(getString(R.string.waitting), true);
                                        // Only the 6168 branch assigns selectedPosition, so this
                                        // re-queries the row that branch last located, or row 0 if
                                        // none has been located.
                                        queryOrder(tradeList.get(selectedPosition).getOrder_id());
                                        return;

                                    case 4:
                                        resid = R.string.trade_closed;
                                        break;
                                    case 9:
                                        resid = R.string.user_enter_password;
                                        break;
                                    case 2:
                                        resid = R.string.wait_for_pay;
                                        break;
                                    default:
                                        resid = R.string.trade_err;
                                        break;
                                }

                                DialogHelper.showMessageDialog(getString(resid), 2, getActivity(), handler);
                            }
                        }
                    } else {
                        // If ErrorHelper.handleRetCode reports the code as handled, nothing more
                        // is shown. Otherwise the server's msg is preferred over the returnerror
                        // text.
                        if (ErrorHelper.handleRetCode(getActivity(), model, handler)) {
                            return;
                        }

                        String resmsg = getString(R.string.returnerror);
                        if (model.getMsg() != null) {
                            resmsg = model.getMsg();
                        }

                        DialogHelper.showMessageDialog(resmsg, 2, getActivity(), handler);
                    }
                } else {

                    String resmsg = getString(R.string.returnerror);

                    DialogHelper.showMessageDialog(resmsg, 2, getActivity(), handler);
                }
            } else {
                DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), handler);
            }
        } else if (msg.what == 6168) {
            requestState = 0;
            dismissLoading();

            Object data = msg.obj;

            if (data != null) {

                String jsonText = data.toString();

                Model model = null;

                try {
                    ScreenUtil.logDebug("cancelResult", jsonText);
                    Gson gs = AppData.gson;
                    model = gs.fromJson(jsonText, Model.class);
                } catch (Exception e) {

                }

                // Decoded the same way as the 6188 branch, except the body becomes a TradeDataDo
                // and a failed buildResponse shows sign_err.
                if (model != null) {
                    if (model.getErrcode() == 0) {
                        try {
                            jsonText = PayUtils.buildResponse(getActivity(), model);
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonText = null;
                        }

                        if (jsonText != null) {
                            ScreenUtil.logDebug("json", jsonText);
                            Gson gson = AppData.gson;
                            TradeDataDo tradeDataDo = null;
                            try {
                                tradeDataDo = gson.fromJson(jsonText, TradeDataDo.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            if (tradeDataDo != null) {
                                // Status "1" updates the matching cached row; any other status
                                // shows the jyswzf message.
                                if ("1".equals(tradeDataDo.getStatus())) {
                                    // The row is found by the reply's ord_no, not by a stored
                                    // position. If no row matches, selectedPosition falls back to
                                    // 0 and returnerror is shown.
                                    selectedPosition = findTradePosition(tradeDataDo.getOrd_no());
                                    if (selectedPosition < 0) {
                                        selectedPosition = 0;
                                        DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), handler);
                                        return;
                                    }
                                    TradeCacheDao dao = new TradeCacheDao(getActivity());
                                    PayOrderModel orderModel = TradeConverter.toPayOrderModel(tradeDataDo);
                                    // The in-memory row is changed first: type becomes "1" and
                                    // trade_model holds the encrypted JSON of the converted
                                    // PayOrderModel, which the database update then stores.
                                    tradeList.get(selectedPosition).setType("1");
                                    tradeList.get(selectedPosition).setTrade_model(CryptoUtil.encrypt(AppData.gson.toJson(orderModel)));
                                    // updateTrade receives that encrypted model, the reply's order
                                    // number, trade number, amount and pay time, the stored
                                    // mct_no, and type "1".
                                    dao.updateTrade(tradeList.get(selectedPosition).getTrade_model(),
                                            tradeDataDo.getOrd_no(),
                                            tradeDataDo.getTrade_no(),
                                            PrefsStore.getString(getActivity(), "mct_no", ""),
                                            tradeDataDo.getTrade_amount(),
                                            tradeDataDo.getTrade_pay_time(), "1");
                                    dao.close();

                                    tradeAdapter.notifyDataSetChanged();

                                    ToastUtil.show(activity, getString(R.string.ytbjy));

                                    // The detail screen gets the decrypted model as payInfo, in
                                    // the same form ItemClickListener passes.
                                    if ("1".equals(tradeList.get(selectedPosition).getType())) {
                                        Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("payInfo", CryptoUtil.decrypt(tradeList.get(selectedPosition).getTrade_model()));
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    }

                                    return;
                                }

                                DialogHelper.showMessageDialog(getString(R.string.jyswzf), 2, getActivity(), handler);
                            } else {

                                DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), handler);
                            }
                        } else {
                            DialogHelper.showMessageDialog(getString(R.string.sign_err), 2, getActivity(), handler);
                        }
                    } else {
                        if (ErrorHelper.handleRetCode(getActivity(), model, handler)) {
                            return;
                        }

                        String resmsg = getString(R.string.returnerror);
                        if (model.getMsg() != null) {
                            resmsg = model.getMsg();
                        }

                        DialogHelper.showMessageDialog(resmsg, 2, getActivity(), handler);
                    }
                } else {

                    String resmsg = getString(R.string.returnerror);

                    DialogHelper.showMessageDialog(resmsg, 2, getActivity(), handler);
                }
            } else {
                DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), handler);
            }
        } else if (msg.what == 6186) {
            // Mirrors 6166 and 6167, but calls loadingDialog directly, so it needs the dialog
            // created in onViewCreated.
            requestState = 0;
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else if (msg.what == 6187) {
            requestState = 0;
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Object data = msg.obj;

            if (data != null) {

                String jsonText = (String) data;

                if (!NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    DialogHelper.showMessageDialog(getString(R.string.conn_err), 2, getActivity(), handler);
                } else {
                    DialogHelper.showMessageDialog(getString(R.string.net_err), 2, getActivity(), handler);
                }
            }
        } else if (msg.what == 4027) {
            // 确认对话框的结果
            if (msg.arg1 == MSG_DELETE_ONE) {

                // 所有侧滑框都隐藏
                listView.closeAllSwipes();
                // The database row is deleted first. The list entry at pendingPosition is removed
                // only if the DAO reports success; otherwise a del_err toast is shown.
                TradeCacheDao dao = new TradeCacheDao(activity);
                boolean status = dao.deleteTrade(tradeList.get(pendingPosition).getOrder_id());
                dao.close();
                if (status) {
                    // tradeList already lacks the row during the fade. The adapter is told only
                    // afterwards, so the old view stays in place while it fades.
                    tradeList.remove(pendingPosition);


                    // Converts the list position into a child index among the visible rows; for
                    // example, pendingPosition 5 with first visible position 3 gives child 2.
                    int position = pendingPosition - listView.getFirstVisiblePosition();
                    if (position != -1) {
                        View itemView = listView.getChildAt(position);
                        // Fades the row from opaque to transparent over 500 ms and keeps it
                        // transparent until AnimationEndListener refreshes the adapter and clears
                        // the animation.
                        AlphaAnimation sortAnimation = new AlphaAnimation(1, 0);
                        sortAnimation.setDuration(500);
                        sortAnimation.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator));
                        sortAnimation.setFillAfter(true);
                        sortAnimation.setAnimationListener(new AnimationEndListener(this, itemView));
                        itemView.startAnimation(sortAnimation);
                    } else {
                        // Without an animation, the adapter is refreshed at once.
                        tradeAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.del_err));
                }
            } else if (msg.arg1 == MSG_DELETE_BATCH) {

                // The loop deletes every checked row from the database and from tradeList, one row
                // at a time.
                boolean status;

                // 多个删除
                for (int j = 0; j < tradeList.size(); j++) {

                    if (selectionMap.get(tradeList.get(j).getOrder_id())) {
                        pendingPosition = j;
                        // 删除
                        TradeCacheDao dao = new TradeCacheDao(activity);
                        status = dao.deleteTrade(tradeList.get(pendingPosition).getOrder_id());
                        dao.close();
                        if (status) {
                            tradeList.remove(pendingPosition);
                            // Stepping back re-reads slot j, which now holds the next row. For
                            // example, with A and B checked in [A, B, C], A is removed at j 0 and
                            // B is then read at j 0.
                            j--;
                            tradeAdapter.notifyDataSetChanged();
                        } else {
                            // A failed delete leaves the row in place, shows del_err, and the loop
                            // moves on.
                            ToastUtil.show(getActivity(), getString(R.string.del_err));
                        }
                    }
                }

                // Flips editMode as editClickListener does, then rebinds the title button and
                // hides the bottom menu after the batch.
                editMode = !editMode;
                tradeAdapter.setEditMode(editMode);
                listView.setSwipeState(!editMode);
                tradeAdapter.notifyDataSetChanged();

                // Rebinds the edit toggle to the right title button.
                titleInterface.setRightButton(getString(R.string.edit), editClickListener);

                botMenuLayout.setVisibility(View.GONE);

            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with no repeat pops the child fragment back stack when it has entries and
        // reports the key as consumed. Otherwise, returning false leaves handling to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                this.getChildFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        // Tasks under tag are removed from TaskManager before the lists are cleared.
        TaskManager.getInstance().removeByKey(tag);
        // progressDialog is created in onViewCreated, so this needs that to have run.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing empties the same list and map objects the adapter holds.
        tradeList.clear();
        selectionMap.clear();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

        // Only the delete case uses this count.
        int chooseCount = 0;

        switch (v.getId()) {
            case R.id.allChooseButton:
                // The button's selected state records whether every row is checked. When
                // unselected, a tap checks all rows and relabels the button cancel; when selected,
                // it unchecks all and relabels it choose_all.
                if (!allChooseButton.isSelected()) {
                    for (int i = 0; i < tradeList.size(); i++) {
                        selectionMap.put(tradeList.get(i).getOrder_id(), true);
                    }

                    tradeAdapter.notifyDataSetChanged();

                    allChooseButton.setSelected(true);

                    chooseTipView.setText(getString(R.string.cancel));
                } else {
                    for (int i = 0; i < tradeList.size(); i++) {
                        selectionMap.put(tradeList.get(i).getOrder_id(), false);
                    }

                    tradeAdapter.notifyDataSetChanged();

                    allChooseButton.setSelected(false);

                    chooseTipView.setText(getString(R.string.choose_all));
                }
                break;

            case R.id.deleteButton:
                // 判断是否选择了
                for (int i = 0; i < tradeList.size(); i++) {
                    if (selectionMap.get(tradeList.get(i).getOrder_id())) {
                        chooseCount++;
                    }
                }

                // With at least one checked row, a confirm dialog tagged MSG_DELETE_BATCH appears
                // and the removal happens in processMessage. With none, only a please_choose_one
                // toast appears.
                if (chooseCount > 0) {

                    if (confirmDialog != null) {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                    confirmDialog = new MessageDialog(activity, R.style.dialogstyle2, handler);
                    confirmDialog.setContentSpan(getString(R.string.nsfzxgcz), null, true);
                    confirmDialog.setSelectedIndex(MSG_DELETE_BATCH);
                    confirmDialog.show();
                } else
                    // 请选择一条订单
                    ToastUtil.show(activity, getString(R.string.please_choose_one));

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 列表项的点击事件
     */
    class ItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (editMode) {
                // In edit mode, a tap inverts the checked state of that row's order id. All rows
                // are then recounted to sync the all-choose button; for example, 3 of 3 checked
                // selects it and shows cancel.
                selectionMap.put(tradeList.get(position).getOrder_id(), !selectionMap
                        .get(tradeList.get(position).getOrder_id()));

                tradeAdapter.notifyDataSetChanged();

                int selectedCount = 0;

                for (int i = 0; i < tradeList.size(); i++) {
                    if (selectionMap.get(tradeList.get(i).getOrder_id())) {
                        selectedCount++;
                    }
                }

                if (selectedCount == tradeList.size()) {
                    allChooseButton.setSelected(true);
                    chooseTipView.setText(getString(R.string.cancel));
                } else {
                    allChooseButton.setSelected(false);
                    chooseTipView.setText(getString(R.string.choose_all));
                }
            } else {
                Intent intent = null;
                Bundle bundle = null;

                // Type "99" rows open the refund detail screen with extra type 1 and the row's
                // type as status. All other rows open the trade detail screen, with status set
                // only for types "3" and "4".
                if ("99".equals(tradeList.get(position).getType())) {
                    intent = new Intent(getActivity(), TradeRefundDetailActivity.class);
                    intent.putExtra("type", 1);
                    bundle = new Bundle();
                    // payInfo is the decrypted trade_model string in both branches.
                    bundle.putString("payInfo", CryptoUtil.decrypt(tradeList.get(position).getTrade_model()));
                    bundle.putString("status", tradeList.get(position).getType());
                } else {
                    intent = new Intent(getActivity(), TradeDetailActivity.class);
                    bundle = new Bundle();
                    bundle.putString("payInfo", CryptoUtil.decrypt(tradeList.get(position).getTrade_model()));
                    if ("3".equals(tradeList.get(position).getType())) {
                        bundle.putString("status", "3");
                    } else if ("4".equals(tradeList.get(position).getType())) {
                        bundle.putString("status", "4");
                    }
                }

                intent.putExtras(bundle);
                ManagerTradeFragment.this.getActivity().startActivity(intent);
            }
        }
    }
}

/*
 * Handles the trade-record screen's messages, most of them results of network requests, and writes
 * the results back into the TradeRecordFragment it was built with. Each message code either clears
 * the loading state, shows an error dialog, merges a page of trade rows into the list, opens a
 * detail screen for one order, loads staff names for a filter, or gathers every page of a date
 * range and turns it into per-payment-method and overall totals for printing. The fragment's
 * package-visible fields (lists, page counters, flags, adapters, dialogs) are the shared state
 * that the fragment and this handler read and write. Codes 4027 and 6198 form a loop: 4027 resets
 * the print state and starts the first query, and each 6198 reply appends a page and either asks
 * for more or prints.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.model.DataReportModel.IncomeBean;
import com.brilavo.smartphonepos.model.DataReportModel.RefundBean;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.ReturnAdminModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.model.TradeDataModel;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.util.TradeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs handleMessage on whatever Looper the fragment passes in. The cases touch views and adapters
 * directly, and Android only allows that on the thread that created them, so that Looper must be
 * the main one.
 */
class TradeRecordHandler extends Handler {
    /**
     * Holds no state of its own. Every list, counter, flag and view it changes lives on this
     * fragment and is read from it on each message.
     */
    final TradeRecordFragment tradeRecordFragment;

    /**
     * Binding to an explicit Looper, rather than the current thread's, lets the fragment choose
     * which thread handles these messages, whichever thread builds the handler.
     */
    TradeRecordHandler(TradeRecordFragment tradeRecordFragment,Looper looper) {
        super(looper);
        this.tradeRecordFragment = tradeRecordFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // If the fragment is no longer attached to an activity, getActivity() returns null, so the
        // message is dropped. Otherwise getString, dialogs and startActivity below would fail.
        if(tradeRecordFragment.getActivity() == null){
            return;
        }
        // This catch wraps the whole switch, so any exception (a null from the parsed model, a
        // parse failure in the totals, an index error) only prints a stack trace. It ends that
        // message's handling wherever it is, which can leave later steps, such as closing the
        // dialog, undone.
        try {
            switch (msg.what) {
                case 4027://打印小票
                    // Only arg1 == 8 starts the paged gathering for printing; any other arg1 does
                    // nothing under this code.
                    int type = msg.arg1;
                    if (type == 8){
                        // Both lists are emptied, or created if still null, before the first page
                        // is asked for. The 6198 replies append to tradeDataList and overwrite
                        // printList, so leftovers from an earlier print would otherwise be counted
                        // again.
                        if(tradeRecordFragment.printList == null){
                            tradeRecordFragment.printList = new ArrayList<>();
                        }else {
                            tradeRecordFragment.printList.clear();
                        }
                        if(tradeRecordFragment.tradeDataList == null){
                            tradeRecordFragment.tradeDataList = new ArrayList<>();
                        }else {
                            tradeRecordFragment.tradeDataList.clear();
                        }
                        // Starts the page counter at zero. Each 6198 reply then replaces datePage
                        // with the page number the server returned, and that value is compared
                        // with the total page count to decide whether to ask again.
                        tradeRecordFragment.datePage = 0;

                        // The dialog is shown before the request so it covers the whole multi-page
                        // gathering. It is dismissed by the 6186 or 6196-style failure cases or
                        // left to the next 6198 step.
                        tradeRecordFragment.showRequestDialog(tradeRecordFragment.getString(R.string.zzhqdtsj),true);
                        tradeRecordFragment.queryOrderByDate();
                    }
                    break;
                case 256:
                    // A date picked by hand clears the preset time range chosen in the adapter
                    // (index -1 means none selected). The list is redrawn only when something was
                    // actually selected.
                    if(tradeRecordFragment.payTimeAdapter.getSelectedIndex() != -1){//取消选中状态
                        tradeRecordFragment.payTimeAdapter.setSelectedIndex(-1);
                        tradeRecordFragment.payTimeAdapter.notifyDataSetChanged();
                    }
                    // The picked date arrives as msg.obj and is shown with every slash turned into
                    // a hyphen. So a value written as a/b/c displays as a-b-c.
                    tradeRecordFragment.startTimeText.setText(msg.obj.toString().replace("/", "-"));
                    break;
                case 257:
                    if(tradeRecordFragment.payTimeAdapter.getSelectedIndex() != -1){//取消选中状态
                        tradeRecordFragment.payTimeAdapter.setSelectedIndex(-1);
                        tradeRecordFragment.payTimeAdapter.notifyDataSetChanged();
                    }
                    // Same as the start date, but for the end of the range, and it also clears any
                    // preset range selection first.
                    tradeRecordFragment.endTimeText.setText(msg.obj.toString().replace("/", "-"));
                    break;


                case 6110:
                    // Each result case sets requestType back to 0 first. This marks that no
                    // request is in progress any more, whichever way it ended.
                    tradeRecordFragment.requestType = 0;
                    if (tradeRecordFragment.requestDialog.isShowing()) {
                        tradeRecordFragment.requestDialog.dismiss();
                    }
                    // Closes the pull-to-refresh header with state 2, the same value the 6166 and
                    // 6167 cases use. Only the 6168 and 6111 paths pass 1.
                    tradeRecordFragment.scrollListView.finishRefresh(2);
                    break;

                case 6111:
                    tradeRecordFragment.requestType = 0;
                    //接口请求异常
                    if (tradeRecordFragment.requestDialog.isShowing()) {
                        tradeRecordFragment.requestDialog.dismiss();
                    }
                    String payload = (String) msg.obj;
                    // msg.obj is cast to String before refresh ends. A non-String object would
                    // throw here and be swallowed by the outer catch, skipping finishRefresh.
                    tradeRecordFragment.scrollListView.finishRefresh(1);
                    break;
                case 6112:
                    // Parses the reply only to log it. Unlike the other success cases, this one
                    // tests getErrcode() rather than getRet(), and shows no dialog on failure.
                    tradeRecordFragment.requestType = 0;
                    if(msg.obj!=null){
                        String modelStr = msg.obj.toString();
                        Model resModel = null;
                        try {
                            Logger.logInfo("checkRes", modelStr);
                            // Parse errors are swallowed, leaving resModel null. The null check
                            // below then skips the rest, so malformed JSON here is silently
                            // ignored.
                            resModel = AppData.gson.fromJson(modelStr, Model.class);
                            Logger.logInfo("checkRes", resModel.getRet() + "   " + resModel.getMsg());
                        }catch (Exception e){
                        }
                        // buildResponse turns the parsed envelope into the inner data JSON. Here
                        // that result is only logged, and nothing in the fragment changes.
                        if(resModel != null && resModel.getErrcode() == 0){
                            String dataJson = PayUtils.buildResponse(tradeRecordFragment.getActivity(), resModel);
                            if(dataJson != null){
                                Logger.logInfo("dataJson", dataJson);
                            }
                        }
                    }
                    break;
                case 6166:
                    tradeRecordFragment.requestType = 0;
                    //停止
                    tradeRecordFragment.loadingMore = false;
                    tradeRecordFragment.dismissRequestDialog();
                    tradeRecordFragment.scrollListView.finishRefresh(2);
                    // Writes a line prefixed with the fragment's logTag to the app log through
                    // LogUtil2, so a stopped list load can be traced.
                    LogUtil2.log(tradeRecordFragment.activity,tradeRecordFragment.logTag + "getDetailReportStop->");
                    break;
                case 6167:
                    // The error path mirrors the 6166 stop path exactly: same flag resets and the
                    // same refresh state. Only the log text differs.
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.loadingMore = false;
                    tradeRecordFragment.dismissRequestDialog();
                    tradeRecordFragment.scrollListView.finishRefresh(2);
                    LogUtil2.log(tradeRecordFragment.activity,tradeRecordFragment.logTag +  "getDetailReportError->");
                    break;


                case 6168:
                    // Handles a page of the trade list. On success it replaces or extends
                    // tradeCacheList, updates pageNumber and totalPage, and always ends by closing
                    // the dialog and the refresh header at the bottom of the case.
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.loadingMore = false;
                    if(msg.obj!=null){
                        String modelStr = msg.obj.toString();
                        Model resModel = null;
                        try {
                            Logger.logInfo("modelStr", modelStr);
                            resModel = AppData.gson.fromJson(modelStr, Model.class);
                        }catch (Exception e){
                        }

                        // A reply that could not be parsed at all is reported with the generic
                        // returnerror text. The dialog is tied to uiHandler, unlike the
                        // network-failure dialogs, which use delayHandler.
                        if(resModel == null){
                            DialogHelper.showMessageDialog(
                                    tradeRecordFragment.getString(R.string.returnerror),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.uiHandler);
                        }else{
                            // Only ret == 0 counts as success. Any other value goes to the
                            // ErrorHelper branch further down.
                            if(resModel.getRet() == 0){//请求成功时
                                //数据
                                String dataJson = PayUtils.buildResponse(tradeRecordFragment.getActivity(), resModel);
                                // A null dataJson from buildResponse skips all list updates
                                // without any message. The dialog and refresh header are still
                                // closed after the if-chain.
                                if(dataJson != null){
                                    // The raw data is written to the logger and a log file only
                                    // when AppData.isRelease is false.
                                    if(!AppData.isRelease){
                                        Logger.logInfo("data", dataJson);
                                        ImageFileUtil.writeLog("", "data = " + dataJson);
                                    }
                                    TradeDataModel tradeDataModel = null;
                                    try {
                                        // Only a JsonSyntaxException is caught here. Other
                                        // failures propagate to the outer catch, which also skips
                                        // the closing steps at the end of this case.
                                        tradeDataModel = AppData.gson.fromJson(dataJson,TradeDataModel.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if(tradeDataModel != null){
                                        // pageNumber and totalPage are taken from the reply even
                                        // when the list is empty. getPages() must be non-null, or
                                        // the outer catch ends the case.
                                        tradeRecordFragment.pageNumber = tradeDataModel.getPages().getPage();
                                        tradeRecordFragment.totalPage = tradeDataModel.getPages().getTotalpage();
                                        // A non-empty page is converted to cache rows and
                                        // appended. An empty page clears the old rows only when a
                                        // reload was requested and then shows the no-results
                                        // toast.
                                        if(tradeDataModel.getList() != null && tradeDataModel.getList().size() > 0){

                                            // TradeConverter turns the server rows into the cached
                                            // row type held by tradeCacheList. The adapter renders
                                            // tradeCacheList.
                                            List<TradeCacheModel> cacheModelList = TradeConverter.toCacheList(tradeDataModel.getList());
                                            if (tradeRecordFragment.getActivity() != null) {
                                                //如果有下拉刷新的数据出现，则将原来数据全部清掉
                                                boolean needMove = false;
                                                // needReload marks the first page of a pull-down
                                                // refresh. For that page the old rows, the
                                                // paid-order map and the adapter cache are cleared
                                                // before appending, so the list shows only fresh
                                                // data, while later pages just add to the end.
                                                if (tradeRecordFragment.needReload) {
                                                    // Flipping a true flag sets it to false. The reset
                                                    // is consumed by exactly one page, and the following
                                                    // pages append.
                                                    tradeRecordFragment.needReload = !tradeRecordFragment.needReload;
                                                    needMove = true;
                                                    tradeRecordFragment.tradeCacheList.clear();
                                                    tradeRecordFragment.orderPaidMap.clear();
                                                    tradeRecordFragment.tradeAdapter.clearCache();

                                                    // Moves the list back to the first row below the
                                                    // header before the new data is added. The row at
                                                    // index 0 is selected again after the notify below.
                                                    tradeRecordFragment.tradeListView.setSelectionAfterHeaderView();
                                                }

                                                // The adapter is notified after every append.
                                                // Without notifyDataSetChanged the list would keep
                                                // showing stale rows while the backing list has
                                                // grown.
                                                tradeRecordFragment.tradeCacheList.addAll(cacheModelList);
                                                tradeRecordFragment.tradeAdapter.notifyDataSetChanged();
                                                // needMove is true only on the reload page.
                                                // Scrolling to the top happens after the notify, so
                                                // the new first row is the one shown.
                                                if (needMove) {
                                                    tradeRecordFragment.tradeListView.setSelection(0);
                                                }
                                            }


                                        }else{ //如果数据为空，清掉之前的数据
                                            // With an empty reply, old rows are cleared only when
                                            // this was a reload. An empty later page leaves the
                                            // rows already loaded in place.
                                            if(tradeRecordFragment.needReload) {
                                                tradeRecordFragment.needReload = !tradeRecordFragment.needReload;
                                                tradeRecordFragment.tradeListView.setSelection(0);
                                                tradeRecordFragment.tradeCacheList.clear();
                                                tradeRecordFragment.orderPaidMap.clear();
                                                tradeRecordFragment.tradeAdapter.notifyDataSetChanged();
                                            }
                                            // The no-results toast is shown for every empty page,
                                            // reload or not.
                                            ToastUtil.show(tradeRecordFragment.getActivity(),tradeRecordFragment.getString(R.string.wssjg));
                                        }
                                        // Runs for both the empty and non-empty branches whenever
                                        // the data parsed, so the empty-state view matches
                                        // tradeCacheList.
                                        tradeRecordFragment.refreshEmptyView();
                                    }
                                }

                            }else{
                                //错误码
                                if(!ErrorHelper.handleRetCode(tradeRecordFragment.getActivity(), resModel, tradeRecordFragment.handler)){
                                    // Reached only when ErrorHelper.handleRetCode returns false,
                                    // meaning it did not handle this ret code itself. The server's
                                    // msg is shown if present, and the generic returnerror text
                                    // otherwise.
                                    String msgStr;
                                    Activity act;
                                    if(resModel.getMsg() != null){
                                        msgStr = resModel.getMsg();
                                        act = tradeRecordFragment.activity;
                                    }else{
                                        msgStr = tradeRecordFragment.getString(R.string.returnerror);
                                        act = tradeRecordFragment.activity;
                                    }
                                    // Both branches pick the same activity. Only the message text
                                    // depends on whether the server sent one.
                                    DialogHelper.showMessageDialog(msgStr, 2,
                                            act, tradeRecordFragment.uiHandler);
                                }
                            }
                        }
                    }

                    // Runs after every outcome of this case except an exception, so the dialog and
                    // the refresh header close whether the page succeeded, failed or was empty.
                    tradeRecordFragment.dismissRequestDialog();
                    tradeRecordFragment.scrollListView.finishRefresh(1);
                    break;
                case 6186:
                    // This failure code only closes the dialog. It shows no message and leaves the
                    // refresh header as it is.
                    tradeRecordFragment.requestType = 0;
                    //接口请求异常
                    tradeRecordFragment.dismissRequestDialog();

                    break;
                case 6187:
                    // The dialog is closed before any error is shown. With a null msg.obj the
                    // failure passes without a message.
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.dismissRequestDialog();
                    if(msg.obj != null){
                        String result = (String)msg.obj;
                        // Chooses the text by checking connectivity now: conn_err when no network
                        // is available, net_err when there is one, meaning the request failed for
                        // another reason.
                        if(!NetworkUtil2.isNetworkAvailable(tradeRecordFragment.getActivity(), true)){
                            DialogHelper.showMessageDialog(tradeRecordFragment.getString(R.string.conn_err),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.delayHandler);
                        }else{
                            DialogHelper.showMessageDialog(tradeRecordFragment.getString(R.string.net_err),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.delayHandler);
                        }
                    }
                    break;
                case 6188:
                    tradeRecordFragment.requestType = 0;
                    // Handles the detail of a single order. On success it rebuilds the encrypted
                    // trade model of the matching cached row and opens the receipt or refund
                    // detail screen for it.
                    if(msg.obj!=null){
                        String modelStr = msg.obj.toString();
                        Model resModel = null;
                        try {
                            Logger.logInfo("modelStr", modelStr);
                            resModel = AppData.gson.fromJson(modelStr, Model.class);
                        }catch (Exception e){
                        }

                        // Same unparseable-reply handling as the list case: a generic error dialog
                        // tied to uiHandler.
                        if(resModel == null){
                            DialogHelper.showMessageDialog(
                                    tradeRecordFragment.getString(R.string.returnerror),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.uiHandler);
                        }else{
                            // A non-zero ret goes to ErrorHelper and then, if unhandled, to a
                            // message dialog, as in the list case.
                            if(resModel.getRet() == 0){//请求成功时
                                //数据
                                String dataJson = PayUtils.buildResponse(tradeRecordFragment.getActivity(), resModel);
                                if(dataJson != null){
                                    if(!AppData.isRelease){
                                        Logger.logInfo("returnJson", dataJson);
                                    }
                                    TradeDataDo tradeDataDo = null;
                                    try {
                                        // As in the list case, only JSON syntax errors are caught
                                        // here. A null result simply skips the lookup.
                                        tradeDataDo = AppData.gson.fromJson(dataJson,TradeDataDo.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if(tradeDataDo != null){


                                        // Searches the loaded rows for the one whose order_id
                                        // equals the reply's ord_no. A null ord_no matches
                                        // nothing, so no screen opens.
                                        for(TradeCacheModel m:tradeRecordFragment.tradeCacheList){
                                            // Only the first matching row is used, because the
                                            // break at the end of this block leaves the loop after
                                            // the screen starts.
                                            if(tradeDataDo.getOrd_no() != null && tradeDataDo.getOrd_no().equals(m.getOrder_id())){
                                                //收款交易
                                                if("1".equals(tradeDataDo.getOrd_type()) || "4".equals(tradeDataDo.getOrd_type())){
                                                    // For ord_type "1" or "4" the reply becomes a
                                                    // PayOrderModel, and for "2" or "5" a
                                                    // PayCancelModel. Either is serialized with Gson and
                                                    // encrypted into the row's trade_model.
                                                    PayOrderModel orderModel = TradeConverter.toPayOrderModel(tradeDataDo);
                                                    String tradeEncryStr = CryptoUtil.encrypt(AppData.gson.toJson(orderModel));
                                                    m.setTrade_model(tradeEncryStr);
                                                } else if("2".equals(tradeDataDo.getOrd_type()) || "5".equals(tradeDataDo.getOrd_type())){ //退款
                                                    // Any other ord_type leaves trade_model as it was,
                                                    // so the detail screen later receives whatever the
                                                    // row already held.
                                                    PayCancelModel cancelModel = TradeConverter.toCancelModel(tradeDataDo);
                                                    String tradeEncryStr = CryptoUtil.encrypt(AppData.gson.toJson(cancelModel));
                                                    m.setTrade_model(tradeEncryStr);

                                                }
                                                //公用的字段
                                                m.setType(tradeDataDo.getOrd_type());
                                                // These fields are copied for every ord_type, so the
                                                // cached row shows the server's latest amount,
                                                // voucher number, order id, type and pay time.
                                                m.setAmt(tradeDataDo.getTrade_amount());
                                                m.setVocher_no(tradeDataDo.getTrade_no());
                                                m.setOrder_id(tradeDataDo.getOrd_no());
                                                m.setTradeDate(tradeDataDo.getTrade_pay_time());

                                                // Types "1" and "4" open TradeDetailActivity. Every
                                                // other type opens TradeRefundDetailActivity and
                                                // gets the extra "type" = 1.
                                                Intent intent ;
                                                Bundle bundle ;
                                                //收款交易
                                                if("1".equals(tradeDataDo.getOrd_type()) || "4".equals(tradeDataDo.getOrd_type())){
                                                    // isHistoryDb passes the fragment's historyQuery
                                                    // flag on, and only to the payment detail screen.
                                                    intent = new Intent(tradeRecordFragment.getActivity(), TradeDetailActivity.class);
                                                    bundle = new Bundle();

                                                    bundle.putBoolean("isHistoryDb", tradeRecordFragment.historyQuery);
                                                } else { //退款
                                                    // The refund screen gets no isHistoryDb flag. It
                                                    // gets only payInfo and the type extra added below.
                                                    intent = new Intent(tradeRecordFragment.getActivity(), TradeRefundDetailActivity.class);
                                                    bundle = new Bundle();

                                                }
                                                // The screen receives the decrypted JSON of
                                                // trade_model, which was just rebuilt above for
                                                // types "1", "2", "4" and "5". The encrypted form
                                                // stays on the cached row.
                                                bundle.putString("payInfo",CryptoUtil.decrypt(m.getTrade_model()));

                                                intent.putExtras(bundle);
                                                //退款
                                                if(!"1".equals(tradeDataDo.getOrd_type()) && !"4".equals(tradeDataDo.getOrd_type())){
                                                    intent.putExtra("type", 1);
                                                }
                                                // getActivity() was checked non-null only at the
                                                // start of handleMessage. A fragment detached in
                                                // between would throw, and the outer catch would
                                                // swallow it.
                                                tradeRecordFragment.getActivity().startActivity(intent);
                                                // This break leaves the for loop, not the switch, so
                                                // the dialog is still dismissed after the search.
                                                break;
                                            }
                                        }

                                    }

                                }

                            }else{
                                //错误码
                                if(!ErrorHelper.handleRetCode(tradeRecordFragment.getActivity(), resModel, tradeRecordFragment.handler)){
                                    String msgStr;
                                    Activity act;
                                    if(resModel.getMsg() != null){
                                        msgStr = resModel.getMsg();
                                        act = tradeRecordFragment.activity;
                                    }else{
                                        msgStr = tradeRecordFragment.getString(R.string.returnerror);
                                        act = tradeRecordFragment.activity;
                                    }
                                    DialogHelper.showMessageDialog(msgStr, 2,
                                            act, tradeRecordFragment.uiHandler);
                                }
                            }
                        }
                    }

                    // Closes the dialog after every parsed or unparsed outcome of the detail
                    // request.
                    tradeRecordFragment.dismissRequestDialog();

                    break;
                case 6196:
                    // Failure of the paged print gathering: closes the dialog and stops the loop,
                    // since no further queryOrderByDate is issued.
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.dismissRequestDialog();
                    break;
                case 6197:
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.dismissRequestDialog();
                    // Like 6187, the dialog text depends on the current network state, and nothing
                    // is shown when msg.obj is null.
                    if(msg.obj != null){
                        if(!NetworkUtil2.isNetworkAvailable(tradeRecordFragment.getActivity(), true)){
                            DialogHelper.showMessageDialog(tradeRecordFragment.getString(R.string.conn_err),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.delayHandler);
                        }else{
                            DialogHelper.showMessageDialog(tradeRecordFragment.getString(R.string.net_err),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.delayHandler);
                        }
                    }
                    break;
                case 6198:
                    tradeRecordFragment.requestType = 0;
                    // The dialog is closed at the start. If more pages are needed, it is shown
                    // again before the next query.
                    tradeRecordFragment.dismissRequestDialog();
                    if(msg.obj!=null){
                        String modelStr = msg.obj.toString();
                        Model resModel = null;
                        try {
                            Logger.logInfo("modelStr", modelStr);
                            resModel = AppData.gson.fromJson(modelStr, Model.class);
                        }catch (Exception e){
                        }
                        if(resModel == null){
                            DialogHelper.showMessageDialog(
                                    tradeRecordFragment.getString(R.string.returnerror),
                                    2, tradeRecordFragment.getActivity(), tradeRecordFragment.uiHandler);
                        }else{
                            // Success means one more page of the date range. The page is appended
                            // to tradeDataList, then the loop either continues or totals
                            // everything.
                            if(resModel.getRet() == 0){//请求成功时
                                //数据
                                String dataJson = PayUtils.buildResponse(tradeRecordFragment.getActivity(), resModel);
                                if(dataJson != null){
                                    Logger.logInfo("data", dataJson);
                                    TradeDataModel tradeDataModel = null;
                                    try {
                                        tradeDataModel = AppData.gson.fromJson(dataJson,TradeDataModel.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if(tradeDataModel != null){
                                        // datePage takes the server's page number. On the next
                                        // step queryOrderByDate is called with that value, and the
                                        // loop stops once it reaches the total page count.
                                        tradeRecordFragment.datePage = tradeDataModel.getPages().getPage();

                                        // Example: with a total of 3, replies for page 1 and page
                                        // 2 each trigger another query, and the reply for page 3
                                        // (3 < 3 is false) moves on to totals and printing.
                                        int lastPage = tradeDataModel.getPages().getTotalpage();

                                        if(tradeDataModel.getList() != null && tradeDataModel.getList().size() > 0){
                                            // Rows from every page pile up in tradeDataList, which
                                            // 4027 empties before the first page. The totals below
                                            // therefore cover the whole range.
                                            tradeRecordFragment.tradeDataList.addAll(tradeDataModel.getList());


                                            // A page with rows but datePage still below lastPage
                                            // asks for the next page and does no totals yet. A
                                            // page with no rows only shows the no-results toast
                                            // and ends the loop.
                                            if(tradeRecordFragment.datePage < lastPage){//重新请求数据
                                                tradeRecordFragment.showRequestDialog(tradeRecordFragment.getString(R.string.waitting),true);
                                                tradeRecordFragment.queryOrderByDate();
                                            }else{
                                                //计算退款和交易
                                                //先计算各支付方式下的总计
                                                List<TradeTotalData> totals = new ArrayList<>();
                                                // Builds one TradeTotalData per pmt_tag, each
                                                // holding income and refund beans kept per
                                                // currency_sign. Rows are grouped first by payment
                                                // method, then by currency.
                                                for(TradeDataDo tradeData:tradeRecordFragment.tradeDataList){
                                                    boolean hasPmt = false;
                                                    // Groups are found by scanning totals, which are
                                                    // compared by pmt_tag with equals. A row whose
                                                    // pmt_tag is null would throw in that comparison and
                                                    // end the print through the outer catch.
                                                    if(totals.size() > 0){
                                                        for(TradeTotalData pmt_data:totals){
                                                            // This inner loop does not break on a match. If two
                                                            // groups ever shared a pmt_tag, the row would be
                                                            // added to both, but the code below only creates a
                                                            // new group when none matches.
                                                            if(pmt_data.getPmt_tag().equals(tradeData.getPmt_tag())){
                                                                hasPmt = true;
                                                                // Ord_type "1" and "4" count as income here. Every
                                                                // other type is added to the refund
                                                                // side.
                                                                if("1".equals(tradeData.getOrd_type()) || "4".equals(tradeData.getOrd_type())){
                                                                    // Income beans are matched by currency_sign within
                                                                    // this payment method. A currency seen for the first
                                                                    // time gets its own bean with count "1".
                                                                    boolean hasIncome = false;
                                                                    for(IncomeBean bean:pmt_data.getIncomeList()){
                                                                        if(bean.getCurrency_sign().equals(tradeData.getCurrency_sign())){
                                                                            // Amounts are stored as strings: parsed as doubles,
                                                                            // added, and written back with %.0f, so a sum such
                                                                            // as 12.5 + 10 becomes "23" (rounding half up). A
                                                                            // bean holding one row keeps its original string,
                                                                            // such as "12.5", until a second row is added.
                                                                            bean.setTrade_amount(String.format("%.0f",
                                                                                    Double.parseDouble(bean.getTrade_amount()) + Double.parseDouble(tradeData.getTrade_amount())));
                                                                            // The count is a string too: parsed, increased by
                                                                            // one and turned back into text, so "2" becomes "3".
                                                                            bean.setTrans_count(Integer.parseInt(bean.getTrans_count())+1 + "");
                                                                            hasIncome = true;
                                                                        }
                                                                    }
                                                                    // Reached when the payment method exists but this
                                                                    // currency has no income bean yet.
                                                                    if(!hasIncome){
                                                                        IncomeBean bean = new IncomeBean();
                                                                        bean.setCurrency_sign(tradeData.getCurrency_sign());
                                                                        bean.setTrade_amount(tradeData.getTrade_amount());
                                                                        bean.setTrans_count("1");
                                                                        pmt_data.getIncomeList().add(bean);
                                                                    }
                                                                }else{
                                                                    // Refund side of the same grouping, for every
                                                                    // ord_type other than "1" and "4", using the same
                                                                    // string arithmetic and per-currency matching.
                                                                    boolean hasRefund = false;
                                                                    for(RefundBean bean:pmt_data.getRefundList()){
                                                                        if(bean.getCurrency_sign().equals(tradeData.getCurrency_sign())){
                                                                            bean.setTrade_amount(String.format("%.0f",
                                                                                    Double.parseDouble(bean.getTrade_amount()) + Double.parseDouble(tradeData.getTrade_amount())));
                                                                            bean.setTrans_count(Integer.parseInt(bean.getTrans_count())+1 + "");
                                                                            hasRefund = true;
                                                                        }
                                                                    }
                                                                    if(!hasRefund){
                                                                        RefundBean bean = new RefundBean();
                                                                        bean.setCurrency_sign(tradeData.getCurrency_sign());
                                                                        bean.setTrade_amount(tradeData.getTrade_amount());
                                                                        bean.setTrans_count("1");
                                                                        pmt_data.getRefundList().add(bean);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The first row of a new payment method creates its
                                                    // group. Only one of the two lists gets a bean; the
                                                    // other starts empty so later rows can add to it.
                                                    if(!hasPmt){
                                                        TradeTotalData pmt_data = new TradeTotalData();
                                                        List<IncomeBean> incomeBeanList = new ArrayList<>();
                                                        List<RefundBean> refundBeanList = new ArrayList<>();
                                                        if("1".equals(tradeData.getOrd_type()) || "4".equals(tradeData.getOrd_type())){
                                                            IncomeBean bean = new IncomeBean();
                                                            bean.setCurrency_sign(tradeData.getCurrency_sign());
                                                            bean.setTrade_amount(tradeData.getTrade_amount());
                                                            bean.setTrans_count("1");
                                                            incomeBeanList.add(bean);
                                                        }else{
                                                            RefundBean bean = new RefundBean();
                                                            bean.setCurrency_sign(tradeData.getCurrency_sign());
                                                            bean.setTrade_amount(tradeData.getTrade_amount());
                                                            bean.setTrans_count("1");
                                                            refundBeanList.add(bean);
                                                        }
                                                        // The group's label comes from the first row seen
                                                        // with this pmt_tag. Later rows with a different
                                                        // pmt_name under the same tag do not change it.
                                                        pmt_data.setPmt_tag(tradeData.getPmt_tag());
                                                        pmt_data.setPmt_name(tradeData.getPmt_name());
                                                        pmt_data.setIncomeList(incomeBeanList);
                                                        pmt_data.setRefundList(refundBeanList);
                                                        totals.add(pmt_data);
                                                    }
                                                }

                                                //总计
                                                TradeTotalData data_total = new TradeTotalData();
                                                // The overall total is a separate group named with
                                                // the total_staff_amount string and has no pmt_tag.
                                                // It sums every group by currency, across all
                                                // payment methods.
                                                data_total.setPmt_name(tradeRecordFragment.getString(R.string.total_staff_amount));
                                                List<IncomeBean> incomeBeanList = new ArrayList<>();
                                                List<RefundBean> refundBeanList = new ArrayList<>();
                                                data_total.setIncomeList(incomeBeanList);
                                                data_total.setRefundList(refundBeanList);

                                                // Adds each group's income beans into the overall
                                                // income list by currency_sign. Unlike the per-row
                                                // step, it adds the beans' counts rather than adding
                                                // one.
                                                for(TradeTotalData data : totals){
                                                    List<IncomeBean> incomes = data.getIncomeList();
                                                    for(IncomeBean inc_bean:incomes){
                                                        boolean has = false;
                                                        if(data_total.getIncomeList().size() > 0){
                                                            for(IncomeBean total_bean:data_total.getIncomeList()){
                                                                if(total_bean.getCurrency_sign().equals(inc_bean.getCurrency_sign())){
                                                                    // Example: method A has currency X income "100" with
                                                                    // count "2" and method B has X income "50" with
                                                                    // count "1". The overall X bean becomes "150" with
                                                                    // count "3".
                                                                    total_bean.setTrade_amount(String.format("%.0f",
                                                                            Double.parseDouble(total_bean.getTrade_amount()) + Double.parseDouble(inc_bean.getTrade_amount())));
                                                                    // The count is summed as integers and written back
                                                                    // with %d. A count string that does not parse as an
                                                                    // integer would throw and stop the print through the
                                                                    // outer catch.
                                                                    total_bean.setTrans_count(String.format("%d",
                                                                            Integer.parseInt(total_bean.getTrans_count()) + Integer.parseInt(inc_bean.getTrans_count())));
                                                                    has = true;
                                                                }
                                                            }
                                                        }
                                                        // A currency not yet in the overall list starts as a
                                                        // copy of this bean, not the same object. Later
                                                        // additions therefore do not change the per-method
                                                        // group.
                                                        if(!has){
                                                            IncomeBean bean = new IncomeBean();
                                                            bean.setCurrency_sign(inc_bean.getCurrency_sign());
                                                            bean.setTrade_amount(inc_bean.getTrade_amount());
                                                            bean.setTrans_count(inc_bean.getTrans_count());
                                                            data_total.getIncomeList().add(bean);
                                                        }
                                                    }
                                                }
                                                // Does the same summing for refunds, kept apart from
                                                // income, so the overall group reports income and
                                                // refunds per currency separately.
                                                for(TradeTotalData data : totals){
                                                    List<RefundBean> refunds = data.getRefundList();
                                                    for(RefundBean ref_bean:refunds){
                                                        boolean has = false;
                                                        if(data_total.getRefundList().size() > 0){
                                                            for(RefundBean total_bean:data_total.getRefundList()){
                                                                if(total_bean.getCurrency_sign().equals(ref_bean.getCurrency_sign())){
                                                                    total_bean.setTrade_amount(String.format("%.0f",
                                                                            Double.parseDouble(total_bean.getTrade_amount()) + Double.parseDouble(ref_bean.getTrade_amount())));
                                                                    total_bean.setTrans_count(String.format("%d",
                                                                            Integer.parseInt(total_bean.getTrans_count()) + Integer.parseInt(ref_bean.getTrans_count())));
                                                                    has = true;
                                                                }
                                                            }
                                                        }
                                                        if(!has){
                                                            RefundBean bean = new RefundBean();
                                                            bean.setCurrency_sign(ref_bean.getCurrency_sign());
                                                            bean.setTrade_amount(ref_bean.getTrade_amount());
                                                            bean.setTrans_count(ref_bean.getTrans_count());
                                                            data_total.getRefundList().add(bean);
                                                        }
                                                    }
                                                }
                                                // The overall total is put first, so the print model
                                                // receives it ahead of the per-method groups.
                                                totals.add(0,data_total);

                                                // PrintConstant turns the overall and per-method
                                                // totals into one print model for the summary part
                                                // of the printout.
                                                CashPrintModel totalPrintData =  PrintConstant.getTotalPrintData(tradeRecordFragment.activity,totals);


                                                Logger.logInfo("startPrint", tradeRecordFragment.datePage + "  " + lastPage);
                                                String name = null;

                                                // scrIdFilter holds the chosen staff id. Its display
                                                // name is looked up in sourceOptions so the printout
                                                // can name that staff member. With no filter, name
                                                // stays null.
                                                if(tradeRecordFragment.scrIdFilter != null){//查找下拉选中的员工id
                                                    for(ClsTypeModel model:tradeRecordFragment.sourceOptions){
                                                        // getExtra() holds a scr_id (see the 6298 case). A
                                                        // source entry whose extra is null would throw here.
                                                        if(model.getExtra().equals(tradeRecordFragment.scrIdFilter)){
                                                            name = model.getName();//获取到选中的员工
                                                            break;
                                                        }
                                                    }
                                                }
                                                // printList is replaced with the formatted detail
                                                // lines for every gathered row, plus the staff name
                                                // if any. The value 5 is passed to PrintConstant as
                                                // given.
                                                tradeRecordFragment.printList = PrintConstant.getTotalPrintFormat(tradeRecordFragment.activity,tradeRecordFragment.tradeDataList,name,5);//打印交易记录
                                                // The totals block is put at index 1, right after
                                                // the first printed entry, so printList must already
                                                // hold at least one item or this add throws.
                                                tradeRecordFragment.printList.add(1,totalPrintData);
                                                // Printing starts only after all pages have been
                                                // gathered and totalled. The fragment's
                                                // printAllRecords handles the actual printing.
                                                tradeRecordFragment.printAllRecords();

                                            }

                                        }else{
                                            // An empty page ends the gathering with the no-results
                                            // toast. Rows from earlier pages are kept in
                                            // tradeDataList but not printed.
                                            ToastUtil.show(tradeRecordFragment.getActivity(),tradeRecordFragment.getString(R.string.wssjg));
                                        }
                                    }
                                }

                            }else{
                                //错误码
                                if(!ErrorHelper.handleRetCode(tradeRecordFragment.getActivity(), resModel, tradeRecordFragment.handler)){
                                    String msgStr;
                                    Activity act;
                                    if(resModel.getMsg() != null){
                                        msgStr = resModel.getMsg();
                                        act = tradeRecordFragment.activity;
                                    }else{
                                        msgStr = tradeRecordFragment.getString(R.string.returnerror);
                                        act = tradeRecordFragment.activity;
                                    }
                                    DialogHelper.showMessageDialog(msgStr, 2,
                                            act, tradeRecordFragment.uiHandler);
                                }
                            }
                        }
                    }

                    break;
                case 6296:
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.dismissRequestDialog();
                    break;
                case 6297:
                    // Both failure codes of the staff list request only clear the request state
                    // and the dialog, with no message shown.
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.dismissRequestDialog();
                    break;

                case 6298 :                              //员工Source
                    // Loads the staff who can be chosen in the filter. Their names and scr_ids are
                    // added to sourceOptions, which the print step above searches.
                    tradeRecordFragment.requestType = 0;
                    tradeRecordFragment.dismissRequestDialog();
                    if(msg.obj!=null){
                        String modelStr = msg.obj.toString();
                        Model resModel = null;
                        try {
                            Logger.logInfo("modelStr", modelStr);
                            resModel = AppData.gson.fromJson(modelStr, Model.class);
                        }catch (Exception e){
                        }

                        // An unparseable reply ends handleMessage at once. Since nothing follows
                        // the switch, this acts like break.
                        if(resModel == null){
                            return;
                        }else{
                            // On a non-zero ret only ErrorHelper is called. There is no fallback
                            // dialog, unlike the other cases.
                            if(resModel.getRet() == 0){            //请求成功时
                                //数据
                                String dataJson = PayUtils.buildResponse(tradeRecordFragment.getActivity(), resModel);
                                if(dataJson != null){
                                    Logger.logInfo("admin data", dataJson);
                                    ReturnAdminModel adminModel = null;
                                    try {
                                        adminModel = AppData.gson.fromJson(dataJson, ReturnAdminModel.class);
                                    } catch (JsonSyntaxException jse){
                                        jse.printStackTrace();
                                    }
                                    if(adminModel != null){

                                        // Entries are appended to what sourceOptions already
                                        // holds. Each ClsTypeModel stores the display name as its
                                        // name and the scr_id as its extra.
                                        for(UserInfoModel info:adminModel.getList()){
                                            // The logged-in user's own scr_id is left out of the
                                            // list. If the current user has no scr_id, no one is
                                            // added at all.
                                            if(AppData.getInstance().userInfo.getScr_id() != null
                                                    && !AppData.getInstance().userInfo.getScr_id().equals(info.getScr_id())){
                                                ClsTypeModel sourceModel = new ClsTypeModel();
                                                sourceModel.setName(info.getTrue_name());
                                                sourceModel.setExtra(info.getScr_id());
                                                tradeRecordFragment.sourceOptions.add(sourceModel);
                                            }

                                        }

                                    }
                                }
                            }else{
                                // Its boolean result is not used here. Any ret code it does not
                                // handle passes without a message.
                                ErrorHelper.handleRetCode(tradeRecordFragment.getActivity(), resModel, tradeRecordFragment.handler);
                            }
                        }
                    }
                    break;
            }

        }catch (Exception e){
            // Only the stack trace is printed, so the app keeps running and the user sees no
            // error. Any steps after the point of failure in that case are skipped.
            e.printStackTrace();
        }
    }

}

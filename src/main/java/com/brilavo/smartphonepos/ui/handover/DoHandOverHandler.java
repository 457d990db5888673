/*
 * Main-thread Handler that turns DoHandOverFragment's request replies into UI steps, choosing the
 * step by message.what. Codes 1, 1111 and 6110–6112 cover a login-out style reply. Codes 6196–6198
 * collect the trade list page by page, and 8193–8195 are replies to the offline-terminal request.
 * The handler shares its state with the fragment. requestType goes back to 0 when a 1, 1111, 61xx
 * or 619x reply arrives, pageIndex and tradeDataList build up across page replies, and
 * operationType counts offline retries. Two chains loop through the fragment: requestOrderList
 * until the last page arrives, then printAllReports; and requestOfflineTerminal until success or
 * the retry limit, then printAfterHandOver.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.model.LoginOutModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.TradeDataModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.ArrayList;

class DoHandOverHandler extends Handler {
    /**
     * Fragment whose fields this handler reads and writes directly: requestType, loadingDialog,
     * pageIndex, tradeDataList, allPrintList and operationType.
     */
    final DoHandOverFragment fragment;

    DoHandOverHandler(DoHandOverFragment doHandOverFragment) {
        this.fragment = doHandOverFragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Any exception thrown while handling a message is caught at the bottom and only printed,
        // so one malformed reply cannot stop the looper.
        try {
            // Messages that arrive after the fragment has lost its activity are dropped. The
            // dialog and getString calls below need an attached fragment.
            if (this.fragment.getActivity() != null) {
                String string;
                switch (message.what) {
                    case 1:
                    case 1111:
                        // requestType 0 marks that no request is pending. Every 1, 1111, 61xx and
                        // 619x branch clears it before doing anything else.
                        this.fragment.requestType = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                            return;
                        }
                        return;
                    // 6110 is handled the same as 1 and 1111: it resets the state and closes the
                    // loading dialog without any message.
                    case 6110:
                        this.fragment.requestType = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                            return;
                        }
                        return;
                    // 6111 carries text in message.obj. If obj is null, only the loading dialog is
                    // closed and nothing is shown.
                    case 6111:
                        this.fragment.requestType = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                        }
                        if (message.obj != null) {
                            string = message.obj.toString();
                            // When a network is present, the server-supplied text is shown.
                            // Without one, it is replaced by net_err. All these dialogs report
                            // back to handOverHandler.
                            if (NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                                DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                            } else {
                                string = this.fragment.getString(R.string.net_err);
                                DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                            }
                            return;
                        }
                        return;
                    // 6112 carries an encrypted reply. It is decrypted with CryptoUtil and parsed
                    // as LoginOutModel before ret is checked.
                    case 6112:
                        this.fragment.requestType = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                        }
                        if (message.obj != null) {
                            String decrypted = CryptoUtil.decrypt(message.obj.toString());
                            LoginOutModel loginOutModel = null;
                            try {
                                Logger.logInfo("model", decrypted);
                                loginOutModel = AppData.gson.fromJson(decrypted, LoginOutModel.class);
                            } catch (Exception e) {
                            }
                            if (loginOutModel != null) {
                                // ret 0 is the success path. Any other ret shows the server's msg
                                // through handOverHandler.
                                if (loginOutModel.getRet() == 0) {
                                    // The database is opened only to run loadGpwd for the
                                    // logged-in staffno and is closed straight away. After that,
                                    // TradeDao's deleteAllTradeInfo runs. No dialog is shown on
                                    // this path.
                                    PosDatabase posDatabase = new PosDatabase(this.fragment.getActivity());
                                    AppData appData = (AppData) this.fragment.getActivity().getApplication();
                                    posDatabase.loadGpwd(AppData.landModel.getStaffno());
                                    posDatabase.close();
                                    new TradeDao(this.fragment.getActivity()).deleteAllTradeInfo();
                                    return;
                                }
                                string = loginOutModel.getMsg();
                                DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                                return;
                            }
                            // Reached when the decrypted text did not parse into a LoginOutModel.
                            string = this.fragment.getString(R.string.qtsb);
                            DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                            return;
                        }
                        // A 6112 with no payload at all gets the same qtsb text as one that could
                        // not be parsed.
                        string = this.fragment.getString(R.string.qtsb);
                        DialogHelper.showMessageDialog(string, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                        return;
                    // Codes not matched above go through nested switches: first the trade-list
                    // codes 6196–6198, then the offline-terminal codes.
                    default:
                        String str;
                        switch (message.what) {
                            // 6196 ends the request without data. dismissDialog only closes the
                            // wait dialog; nothing is collected or printed.
                            case 6196:
                                this.fragment.requestType = 0;
                                this.fragment.dismissDialog();
                                return;
                            case 6197:
                                this.fragment.requestType = 0;
                                this.fragment.dismissDialog();
                                // The payload text is not shown. The dialog text depends only on
                                // isNetworkAvailable: conn_err when it returns false, net_err when
                                // it returns true.
                                if (message.obj != null) {
                                    str = (String) message.obj;
                                    if (!NetworkUtil2.isNetworkAvailable(this.fragment.getActivity(), true)) {
                                        str = this.fragment.getString(R.string.conn_err);
                                        DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                                        return;
                                    }
                                    str = this.fragment.getString(R.string.net_err);
                                    DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                                    return;
                                }
                                return;
                            // 6198 carries one page of the trade list as a Model JSON string. Each
                            // success either asks for the next page or, on the last page, prints.
                            case 6198:
                                this.fragment.requestType = 0;
                                this.fragment.dismissDialog();
                                if (message.obj != null) {
                                    str = message.obj.toString();
                                    Model model = null;
                                    try {
                                        Logger.logInfo("modelStr", str);
                                        model = AppData.gson.fromJson(str, Model.class);
                                    } catch (Exception e2) {
                                    }
                                    // A reply that could not be parsed shows returnerror and ends
                                    // the collection.
                                    if (model == null) {
                                        str = this.fragment.getString(R.string.returnerror);
                                        DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                                        return;
                                    } else if (model.getRet() == 0) {
                                        String data;
                                        // PayUtils.buildResponse turns the Model into the data
                                        // JSON. If it returns null, handling ends quietly, and the
                                        // wait dialog has already been closed above.
                                        data = PayUtils.buildResponse(this.fragment.getActivity(), model);
                                        if (data != null) {
                                            Logger.logInfo("data", data);
                                            TradeDataModel tradeDataModel = null;
                                            try {
                                                // A malformed data string is printed and leaves
                                                // tradeDataModel null, which also ends handling
                                                // without a message.
                                                tradeDataModel = AppData.gson.fromJson(data, TradeDataModel.class);
                                            } catch (JsonSyntaxException e3) {
                                                e3.printStackTrace();
                                            }
                                            if (tradeDataModel != null) {
                                                // pageIndex takes the page number the server reports
                                                // rather than a local counter. It is compared with
                                                // totalpage below to decide whether to fetch more.
                                                this.fragment.pageIndex = tradeDataModel.getPages().getPage();
                                                int totalpage = tradeDataModel.getPages().getTotalpage();
                                                // An empty page stops the collection with the wssjg
                                                // toast and prints nothing, even if earlier pages
                                                // already added trades.
                                                if (tradeDataModel.getList() == null || tradeDataModel.getList().size() <= 0) {
                                                    ToastUtil.show(this.fragment.getActivity(), this.fragment.getString(R.string.wssjg));
                                                    return;
                                                }
                                                // The list is created on the first non-empty page.
                                                // This handler only appends to it and never clears
                                                // it.
                                                if (this.fragment.tradeDataList == null) {
                                                    this.fragment.tradeDataList = new ArrayList();
                                                }
                                                this.fragment.tradeDataList.addAll(tradeDataModel.getList());
                                                // Keep requesting until every page is collected, then print
                                                if (this.fragment.pageIndex < totalpage) {
                                                    // For example, with totalpage 3, the replies for
                                                    // pages 1 and 2 each reopen the wait dialog and call
                                                    // requestOrderList. The page 3 reply fails 3 < 3 and
                                                    // goes on to print.
                                                    this.fragment.showWaitDialog(this.fragment.getString(R.string.waitting), true);
                                                    this.fragment.requestOrderList();
                                                    return;
                                                }
                                                Logger.logInfo("startPrint", this.fragment.pageIndex + "  " + totalpage);
                                                // The current time is multiplied by the long 1000L
                                                // before formatting, so the product is computed in
                                                // long arithmetic. The formatted string replaces
                                                // data and serves as the print timestamp.
                                                data = ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L);
                                                // All collected trades and the timestamp go to
                                                // buildPrintPages with 5 as the last argument.
                                                // printAllReports then works from the stored
                                                // allPrintList, so the assignment must come first.
                                                this.fragment.allPrintList = this.fragment.buildPrintPages(this.fragment.getActivity(), data, this.fragment.tradeDataList, 5);
                                                this.fragment.printAllReports();
                                                return;
                                            }
                                            return;
                                        }
                                        return;
                                    } else if (!ErrorHelper.handleRetCode(this.fragment.getActivity(), model, this.fragment.handler)) {
                                        if (model.getMsg() != null) {
                                            str = model.getMsg();
                                        } else {
                                            str = this.fragment.getString(R.string.returnerror);
                                        }
                                        DialogHelper.showMessageDialog(str, 2, this.fragment.getActivity(), this.fragment.handOverHandler);
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                                return;
                            default:
                                // Retry the offline request up to three times, then print anyway
                                switch (message.what) {
                                    // 8193 is an offline-terminal reply carrying a Model string. A
                                    // parse failure or a non-zero ret counts as a failed attempt,
                                    // and only ret 0 goes straight to printing.
                                    case 8193:
                                        String modelStr = message.obj.toString();
                                        Model model2 = null;
                                        try {
                                            model2 = AppData.gson.fromJson(modelStr, Model.class);
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                        }
                                        if (model2 == null || model2.getRet() != 0) {
                                            // Example: if operationType is 0 at the first failure,
                                            // failures move it to 1, 2 and then 3, each with a new
                                            // request. The next failure finds 3 and calls
                                            // printAfterHandOver anyway.
                                            if (this.fragment.operationType < 3) {
                                                DoHandOverFragment doHandOverFragment = this.fragment;
                                                doHandOverFragment.operationType++;
                                                this.fragment.requestOfflineTerminal();
                                                return;
                                            }
                                            this.fragment.printAfterHandOver();
                                            return;
                                        }
                                        this.fragment.printAfterHandOver();
                                        return;
                                    // 8194 and 8195 carry no payload. Both are treated as failed
                                    // attempts under the same rule of retrying below 3.
                                    case 8194:
                                        if (this.fragment.operationType < 3) {
                                            DoHandOverFragment doHandOverFragment2 = this.fragment;
                                            doHandOverFragment2.operationType++;
                                            this.fragment.requestOfflineTerminal();
                                            return;
                                        }
                                        this.fragment.printAfterHandOver();
                                        return;
                                    case 8195:
                                        if (this.fragment.operationType < 3) {
                                            DoHandOverFragment doHandOverFragment3 = this.fragment;
                                            doHandOverFragment3.operationType++;
                                            this.fragment.requestOfflineTerminal();
                                            return;
                                        }
                                        this.fragment.printAfterHandOver();
                                        return;
                                    default:
                                        return;
                                }
                        }
                }
            }
        } catch (Exception e5) {
            // Errors are only printed. Any dialog already shown stays on screen, and requestType
            // keeps whatever value it had reached.
            e5.printStackTrace();
        }
    }
}

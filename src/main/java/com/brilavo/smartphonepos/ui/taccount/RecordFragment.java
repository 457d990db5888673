/*
 * Lists account records page by page. requestRecords builds a parameter list with a data field and
 * a sign field and submits it through TaskManager with cacheTimer as the notifier. handleResponse
 * decodes a reply model, appends its items to records and advances pageIndex. showRecords and
 * dismissLoading close the loading dialog and footer spinner, then switch between the list and the
 * empty layout. A result for request code 0 carries new dates, status and type; it clears the list
 * and restarts from the first page. loadState, cacheTimer and the "RecordFragment" key let
 * onDestroy drop pending work.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.RecordsAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.RecordsModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordFragment extends BaseFragment{

    /**
     * Stays 0 until requestRecords sets it to 1; saveCacheTime does nothing while it is 0.
     */
    private int loadState = 0;

    private final int firstPage = 1;

    private final int pageSize = 20;

    private LoadingDialog2 loadingDialog;

    /**
     * Page number for the next request. It starts at firstPage, and only handleResponse advances
     * it, once per parsed reply, even when that reply's list is empty.
     */
    int pageIndex = firstPage;

    /**
     * Page count from the latest parsed reply; it stays 0 until one arrives.
     */
    int totalPages = 0;

    String startDate = "";

    String endDate = "";

    /**
     * Ids of the chosen filter options; the defaults r1 and r4 match no branch in requestRecords,
     * so neither a status nor a type parameter is sent.
     */
    int statusFilterId = R.id.r1;

    int typeFilterId = R.id.r4;

    ListView listView;

    LinearLayout footerView;

    /**
     * Holds every loaded page in order; it is cleared only when new filters arrive in
     * onActivityResult.
     */
    List<RecordsModel.RecordData> records;

    Handler refreshHandler = new RecordHandler(this);

    private RecordsAdapter recordAdapter;

    private RelativeLayout emptyLayout;

    /**
     * Created in onViewCreated with the key "RecordFragment" and refreshHandler, and passed to
     * every submit; its timestamp is what saveCacheTime removes by.
     */
    private NetDownloadNotifier cacheTimer;

    /**
     * Returns cacheTimer's timestamp for state 1 and 0 for any other state.
     */
    private long getCacheSize(int state) {
        return state == 1 ? cacheTimer.getTimestamp() : 0L;
    }

    /**
     * Empty text from buildResponse only closes the loading UI; otherwise the JSON becomes a
     * RecordsModel whose page count and items are applied. Example: a first reply with 20 items
     * grows records to 20 and moves pageIndex from 1 to 2. Any exception, such as malformed JSON
     * or a missing pages object, also just closes the loading UI and leaves pageIndex unchanged.
     */
    void handleResponse(Model t) {
        try {
            String content = PayUtils.buildResponse(
                    getActivity(), t);
            if (!TextUtils.isEmpty(content)) {
                RecordsModel recordsModel = AppData.gson.fromJson(
                        content, RecordsModel.class);
                totalPages = recordsModel.getPages().getTotalpage();
                pageIndex++;
                if (recordsModel.getList() != null) {
                    if(recordsModel.getList().size()>0){
                        records.addAll(recordsModel.getList());
                    }
                }
                // Runs even when the page added nothing, so dismissLoading still happens and an
                // empty first page shows the empty layout.
                showRecords(records);
            } else {
                dismissLoading();
            }
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before onViewCreated has created the dialog; cancel decides whether the user
     * may cancel it, which reaches RecordCancelListener.
     */
    private void showLoading(String text, boolean cancel) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancel);
            loadingDialog.show();
            if (text != null) {
                loadingDialog.setMessage(text);
            } else {
                loadingDialog.setMessage(getString(R.string.loading));
            }
        }
    }

    void showRecords(List<RecordsModel.RecordData> datas) {
        dismissLoading();
        if (datas != null && datas.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is built once, from the first non-empty list; later calls only call
            // notifyDataSetChanged on it.
            if (recordAdapter == null) {
                recordAdapter = new RecordsAdapter(getActivity(),
                        datas);
                listView.setAdapter(recordAdapter);
            } else {
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            // No rows: the list is hidden and the empty layout shown, for example after filters
            // that match nothing.
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The footer marks a running page request, so it goes when that request ends.
        listView.removeFooterView(footerView);
    }

    final synchronized void saveCacheTime() {
        // Only acts after a request has been made, removing TaskManager work by cacheTimer's
        // timestamp.
        if (loadState != 0) {
            long cacheTimestamp = getCacheSize(loadState);
            TaskManager.getInstance().removeByTimestamp(cacheTimestamp);
        }
    }



    @Override
    public void refreshData() {
        titleInterface.setTitle(getString(R.string.trade_record));
        titleInterface.setTitleRes(getResources().getColor(
                R.color.main_color));
        titleInterface.setLeftVisible(true);
        titleInterface.setLeftButton("web_img_sx",new RecordFilterListener(this));
        titleInterface.setRightClickListener(new RecordBackListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    // Only request code 0 with RESULT_OK is handled; any other result keeps the
                    // current filters and rows.
                    case Activity.RESULT_OK:
                        startDate = data.getStringExtra("starttime");
                        endDate = data.getStringExtra("endtime");
                        // A missing extra reads as 0, which matches no resource id, so that filter
                        // is dropped from the next request.
                        statusFilterId = data.getIntExtra("status", 0);
                        typeFilterId = data.getIntExtra("type", 0);
                        // The order matters: the page resets, the dialog appears and old rows are
                        // cleared before the request, so the reply lands in an empty list.
                        pageIndex = firstPage;
                        showLoading(getString(R.string.loading), false);
                        records.clear();
                        requestRecords();
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, null, false);
    }

    final void requestRecords() {
       // Marks that a request exists, so saveCacheTime will clean it up later.
       loadState = 1;
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<String, String>();
            p.put("token",
                    PrefsStore.getString(getActivity(), "token", "")
            );
            // Only the token is encoded here; this string feeds the signature below and is not
            // sent inside data.
            String paramContent = ParamEncoder.encode(p);
            p = new HashMap<String, String>();
            p.put("page", pageIndex + "");
            p.put("pagesize", pageSize + "");
            if (!TextUtils.isEmpty(startDate))
                p.put("sdate", startDate);
            if (!TextUtils.isEmpty(endDate))
                p.put("edate", endDate);


            // Status filter r2 sends "1" and r3 sends "4"; any other id, r1 included, sends no
            // status.
            if (R.id.r2 == statusFilterId) {
                p.put("status", "1");
            } else if (R.id.r3 == statusFilterId) {
                p.put("status", "4");
            }
            // Each listed type id sends its code; any id not listed, the default r4 included,
            // sends no type.
            switch (typeFilterId) {
                case R.id.r5:
                    p.put("type", "1");
                    break;
                case R.id.r7:
                    p.put("type", "2");
                    break;
                case R.id.r6:
                    p.put("type", "3");
                    break;
                case R.id.r9:
                    p.put("type", "6");
                    break;
                case R.id.r11:
                    p.put("type", "5");
                    break;
                case R.id.r10:
                    p.put("type", "8");
                    break;
                case R.id.r12:
                    p.put("type", "7");
                    break;
                case R.id.r8:
                    p.put("type", "9");
                    break;
            }

            // The paging and filter map is encoded and passed through Crypto.aesEncrypt with the
            // stored aes_key; besides sign, this is the only field in params.
            String data = Crypto.aesEncrypt(ParamEncoder.encode(p),
                    PrefsStore.getString(getActivity(), "aes_key",
                            ""));
            params.add(new BasicNameValuePair(
                    "data", data));

            Map<String, String> p2 = new HashMap<>();
            p2.put("data", data);

            // The signature input is the token string followed by the encoded {data} map. The md5
            // text's bytes go through Crypto.rsaEncrypt with the stored merchant_public_key and
            // are then hex encoded.
            String sign = ParamEncoder.encode(p2);
            byte[] reqSign = Crypto.md5(paramContent + sign)
                    .getBytes();
            sign = Crypto
                    .toHex(Crypto.rsaEncrypt(reqSign,
                            PrefsStore.getString(getActivity(),
                                    "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", sign));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            // The token is also appended to the URL query; cacheTimer, keyed "RecordFragment", is
            // handed the task for its reply.
            TaskManager.getInstance().submit(
                    getActivity(),
                    AppData.serverUrl
                            + "/accountshop/tlog?token="
                            + PrefsStore.getString(getActivity(), "token",
                            ""), 0, cacheTimer, factory);
        } catch (Exception e) {
            // A failure while building parameters closes the dialog and footer without sending,
            // leaving pageIndex and records unchanged.
            dismissLoading();
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Cleans up by timestamp first, then by the same key string given to cacheTimer, before
        // the fragment is torn down.
        saveCacheTime();
        TaskManager.getInstance().removeByKey(
                "RecordFragment");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listview);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.fl);
        // Created before the first request, so handleResponse always has a list to append to.
        records = new ArrayList<>();
        // Constructed with refreshHandler, which was itself built with this fragment.
        cacheTimer = new NetDownloadNotifier(
                getActivity(), "RecordFragment",
                refreshHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new RecordCancelListener(this));

        // Footer spinner row: it is as wide as the display, 20dp tall, with a centred progress
        // bar. It is not added to the list here, and dismissLoading removes it.
        footerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getActivity()
                .getWindowManager().getDefaultDisplay().getWidth(), ToastUtil
                .dpToPx(getActivity(), 20.0F));
        footerView.setLayoutParams(lp);
        ProgressBar pb = new ProgressBar(getActivity());
        footerView.setGravity(Gravity.CENTER);
        footerView.addView(pb);
        // The first page is requested at once behind a non-cancelable dialog; the scroll and click
        // listeners are attached after the submit.
        showLoading(getString(R.string.loading), false);
        requestRecords();
        listView.setOnScrollListener(new RecordScrollListener(this));
        listView.setOnItemClickListener(new RecordItemClickListener(this));
    }

}

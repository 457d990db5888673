/*
 * Version-management screen. When its view is created it asks the server for the latest version
 * and shows the customer-service phone from cached platform info, fetching that info from the
 * server only when the cache is empty. Both requests report through notifiers that post to
 * updateHandler, which runs on the main looper and handles the follow-up. The update button goes
 * to UpdateClickListener, and downloadUpdate hands the chosen file to the file service with the
 * same handler.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.model.UpdateModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFragment extends BaseFragment {

    /**
     * Tag given to both notifiers so their reports name this screen.
     */
    private String tag = "UpdateFragment";

    private NetDownloadNotifier versionRequest;
    private NetStatusReporter organRequest;
    /**
     * Taken just before the version request is sent.
     */
    private long startTime;
    FrameLayout loadingLayout;
    TextView loadingNotice;
    TextView noticeText;
    Button updateButton;
    /**
     * Stays "" until it is read from the cached platform info.
     */
    String servicesTel = "";

    /**
     * Must be set before downloadUpdate runs, since that method reads its download URL.
     */
    UpdateModel updateModel;

    private void requestVersion() {
        List<NameValuePair> params = ParamListFactory.create();

        try {
            HttpRequestTaskFactory httpRequest = new HttpRequestTaskFactory(params);
            // The endpoint is the server URL with its last path segment dropped: for "a/b/c" it
            // becomes "a/b/oemver?type=" plus updateTag. A server URL with no "/" makes substring
            // throw, and the catch below only logs that.
            TaskManager
                    .getInstance()
                    .submit(getActivity(),
                            AppData.serverUrl.substring(0,
                                    AppData.serverUrl.lastIndexOf("/"))
                                    + "/oemver?type=" + AppData.updateTag,
                            0, versionRequest, httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestOrganInfo() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> keydata = new HashMap<String, String>();
            // A missing token is signed as "". The sign goes in the request parameters, while the
            // rest of the query string is built by the same ServerRequest.
            keydata.put("token", PrefsStore.getString(getActivity(), "token", ""));
            ServerRequest serverrequest = new ServerRequest(getActivity(), keydata, null);
            params.add(new BasicNameValuePair("sign", serverrequest.buildSign()));
            HttpRequestTaskFactory httpRequest = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/organ?" + serverrequest.buildQueryString(), 0, organRequest, httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so the messages it receives are handled on the UI thread whatever
     * thread posts them.
     */
    Handler updateHandler = new UpdateHandler(this,
            Looper.getMainLooper());

    final void downloadUpdate() {
        String url = updateModel.getDown_url();
        // The file name keeps the leading slash, so a URL ending ".../app.apk" gives "/app.apk".
        PosServiceLauncher.startFileService(getActivity(),
                url.substring(url.lastIndexOf("/")), url, updateHandler);
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.ver_manager));
            titleInterface.setTitleRes(getResources().getColor(
                    R.color.main_color));
            titleInterface.setLeftVisible(false);
            titleInterface.setLeftButton("", null);
            titleInterface.setRightVisible(true);
            titleInterface.setRightClickListener(new UpdateBackClickListener(
                    this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_update, null, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = (FrameLayout) view
                .findViewById(R.id.loading);
        loadingNotice = (TextView) view.findViewById(R.id.loading_notice);
        noticeText = (TextView) view.findViewById(R.id.notice);
        updateButton = (Button) view.findViewById(R.id.update);
        updateButton.setOnClickListener(new UpdateClickListener(this));
        // The notifiers are built before the requests because submit receives them; both report to
        // updateHandler under the same tag.
        versionRequest = new NetDownloadNotifier(getActivity(), tag,
                updateHandler);
        organRequest = new NetStatusReporter(getActivity(), tag,
                updateHandler);
        startTime = System.currentTimeMillis();
        requestVersion();
        String dec = PrefsStore.getString(getActivity(),
                "curr_platform_info", "");
        // With cached info the phone is shown at once and no organ request is sent. Malformed JSON
        // or a missing "services_tel" is only logged and leaves the notice unchanged.
        if (TextUtils.isEmpty(dec)) {
            requestOrganInfo();
        } else {
            JSONObject object;
            try {
                Logger.logInfo("PLATFORM_info", dec);
                object = new JSONObject(dec);
                servicesTel = object.getString("services_tel");
                loadingNotice.setText(getString(R.string.customer_service_, servicesTel));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}

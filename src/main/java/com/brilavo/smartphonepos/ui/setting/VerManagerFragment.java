/*
 * Checks the server for a newer app build and starts its download when one exists. onViewCreated
 * creates the two network notifiers, the wait dialog and the status text, then posts a delayed
 * runnable. checkVersion sends an encrypted device request through TaskManager with the primary
 * notifier, and handleResult acts on result messages by msg.what. requestState records which
 * notifier owns the request in flight, so saveLoaderProgress can remove its task on destroy. On
 * success the reply is decrypted, platform branding is saved to preferences, and the installed
 * version code is compared with the server's.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.OrderItem;
import com.brilavo.smartphonepos.model.VersionRequestModel;
import com.brilavo.smartphonepos.model.VersionResultModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.List;

public class VerManagerFragment extends BaseFragment implements View.OnClickListener {

    private final String logTag = "VerManagerFragment";
    
    /**
     * Passed to TaskManager as the version check's notifier; its timestamp is the key
     * saveLoaderProgress uses to remove that task.
     */
    private NetDownloadNotifier primaryLoader;
    /**
     * Built with the same handler as the primary notifier; requestState 2 selects it when tasks
     * are removed.
     */
    private NetPingNotifier secondaryLoader;

    /**
     * Loader types that requestState may hold; checkVersion sets 1.
     */
    private final int typePrimary = 1;
    private final int typeSecondary = 2;
    private final int typeTertiary = 3;

    /**
     * Download-progress dialog, created only when a newer version is found; onDestroy dismisses it
     * if it is still showing.
     */
    private MessageDialog updateDialog;

    /** 0 when idle, otherwise the loader type of the running request */
    private int requestState;

    private TextView statusText;
    /**
     * One handler is given to both notifiers, to every dialog shown here and, during an update, to
     * PosService, so all their messages arrive here.
     */
    private Handler verManagerHandler = new VerManagerHandler(this);
    private LoadingDialog2 waitDialog;

    public VerManagerFragment() {
    }

    /**
     * Extra task key; when non-null, saveLoaderProgress removes its task as well.
     */
    TaskKey progressSource = null;

    /**
     * Returns the timestamp that identifies a loader's task, not a percentage. Types 1 and 2 need
     * onViewCreated to have created the notifiers; type 3 and any other value, including 0, give
     * 0L.
     */
    private long getLoaderProgress(int type) {
        TaskKey loader = null;

        switch (type) {
            case typePrimary:
                loader = primaryLoader;
                break;

            case typeSecondary:
                loader = secondaryLoader;
                break;

            case typeTertiary:
                return 0L;
            default:
                return 0L;
        }

        return loader.getTimestamp();
    }

    /**
     * Does nothing before onViewCreated creates the dialog; a null tip keeps the dialog's current
     * message.
     */
    void showWaitDialog(String tip) {
        if (waitDialog != null) {
            waitDialog.show();

            if (null != tip) {
                waitDialog.setMessage(tip);
            }
        }
    }

    /**
     * Checks isShowing first, so each result path and onDestroy can call it whether or not the
     * dialog was ever opened.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    private void initViews(View rootView) {
    }

    /**
     * Codes not listed fall to default and are ignored. Each end-of-request case resets
     * requestState to 0 first, so a later saveLoaderProgress removes no task for it, then closes
     * the wait dialog.
     */
    void handleResult(Message msg) {
        switch (msg.what) {
            // request ended without a result
            case 6166: {
                requestState = 0;

                dismissWaitDialog();
                break;
            }

            // progress update
            case 4027: {
                int percent = msg.arg1;
                break;
            }

            // request failed
            case 6167: {
                int errorid = 0;
                requestState = 0;

                dismissWaitDialog();

                // Stops after the reset when there is no payload or the fragment is detached,
                // because getString and getActivity need an attached fragment.
                if (msg.obj == null ||  !isAdded()) {
                    break;
                }

                String result = (String)msg.obj;
                // With a network up the failure is reported as a connection error; with none it is
                // reported as a network error.
                errorid = NetworkUtil2.isNetworkAvailable(getActivity(), true) ? R.string.conn_err : R.string.net_err;

                DialogHelper.showMessageDialog(getString(errorid), 2, getActivity(), verManagerHandler);
                break;
            }

            // request succeeded
            case 6168: {
                VersionResultModel versionModel;
                int versionCode;
                SharedPreferences preferences;
                SharedPreferences.Editor editor;
                requestState = 0;
                dismissWaitDialog();

                if (msg.obj == null || !isAdded()) {
                    break;
                }

                // The payload is encrypted text; it is decrypted once for the log and again for
                // parsing.
                String value = msg.obj.toString();
                Logger.logInfo("model", CryptoUtil.decrypt(value));

                versionModel = null;

                // A malformed reply leaves versionModel null, which skips the block below and
                // reaches the returnerror dialog.
                try {
                    versionModel = AppData.gson.fromJson(CryptoUtil.decrypt(value), VersionResultModel.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }

                if (versionModel != null) {
                    // Preferences are written on every parsed reply, so branding from an earlier
                    // reply is replaced or blanked, never left stale.
                    preferences = getActivity().getSharedPreferences("com.brilavo.smartPos", Context.MODE_PRIVATE);

                    // store the platform logo and id, or clear them
                    if (versionModel.getPf() != null && versionModel.getPf().size() > 0) {
                        editor = preferences.edit();

                        if (versionModel.getPf().get(0).getPflogo1() != null) {
                            editor.putString("logoImg", versionModel.getPf().get(0).getPflogo1());
                            editor.putString("pfid", versionModel.getPf().get(0).getPfid());
                        }
                        else {
                            editor.putString("logoImg", "");
                            editor.putString("pfid", "");
                        }
                    }
                    else {
                        editor = preferences.edit();
                        editor.putString("logoImg", "");
                        editor.putString("pfid", "");
                    }
                    // commit writes synchronously, so the keys are stored before the version
                    // comparison runs.
                    editor.commit();

                    try {
                        versionCode = ScreenUtil.getVersionCode(getActivity());

                        // An update is offered only when the first version entry has a non-empty
                        // URL and a code above the installed one. Example: installed 12 with
                        // server "13" starts the download; "12" or "11" reports up to date; "v13"
                        // throws NumberFormatException and shows returnerror.
                        if (versionModel.getVersion() != null && versionModel.getVersion().size() > 0 &&
                                versionModel.getVersion().get(0).getVerurl() != null && versionModel.getVersion().get(0).getVerurl().length() > 0) {
                            if (versionModel.getVersion().get(0).getVercode() != null
                                    && versionCode < Integer.parseInt(versionModel.getVersion().get(0).getVercode())) {
                                // a newer version exists: show the progress dialog and start the download
                                if (isAdded()) {
                                    statusText.setText(getString(R.string.update_need));
                                }
                                // Not cancelable and without buttons, so the user cannot close it;
                                // the download URL is attached as its extra data.
                                updateDialog = new MessageDialog(getActivity(), R.style.dialogstyle2, verManagerHandler);
                                updateDialog.setSelectedIndex(3);
                                updateDialog.setContentSpan("自动检测新版本中...", null, true);
                                updateDialog.setCancelable(false);
                                updateDialog.setShowCancelButton(false);
                                updateDialog.setShowButtonLayout(false);
                                updateDialog.setExtraData(versionModel.getVersion().get(0).getVerurl());
                                updateDialog.show();

                                // The service receives an OrderItem of use type 1 and the URL; the
                                // static PosService.handler is then pointed at this fragment's
                                // handler.
                                Intent myintent = new Intent(getActivity(), PosService.class);
                                OrderItem par_Item = new OrderItem();
                                par_Item.setUseType(1);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", par_Item);
                                bundle.putString("url", versionModel.getVersion().get(0).getVerurl());
                                myintent.putExtras(bundle);
                                getActivity().startService(myintent);

                                PosService.handler = verManagerHandler;
                            }
                            else {
                                if (isAdded()) {
                                    statusText.setText(R.string.update_isnew);
                                    DialogHelper.showMessageDialog(getString(R.string.update_isnew), 1, getActivity(), verManagerHandler);
                                }
                            }
                        }
                        else {
                            if (isAdded()) {
                                statusText.setText(R.string.update_no_version);
                                DialogHelper.showMessageDialog(getString(R.string.update_no_version), 2, getActivity(), verManagerHandler);
                            }
                        }
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                        DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), verManagerHandler);
                    }

                    // Leaves the case here, so the returnerror dialog below appears only when
                    // parsing produced no model.
                    break;
                }

                DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), verManagerHandler);

                break;
            }

            default:
                break;
        }
    }


    /*******************************************************************************
     * Open APIs
     ******************************************************************************/

    @Override
    public void refreshData() {
        // The title is set only when the host supplied a titleInterface.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.ver_manager));
        }
    }

    /**
     * Removes tasks from TaskManager: first the one keyed by progressSource, then the one owned by
     * the loader that requestState names. When requestState is 0, only the first removal can
     * happen.
     */
    final synchronized void saveLoaderProgress() {
        if (progressSource != null) {
            long timestamp = progressSource.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }

        if (requestState != 0) {
            long timestamp = getLoaderProgress(requestState);
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
    }

    /**
     * Records the primary loader as owner before submitting, so onDestroy can remove the task even
     * while the request is still pending.
     */
    final void checkVersion() {
        requestState = 1;

        try {
            HttpRequestTaskFactory http;
            List<NameValuePair> params = ParamListFactory.create();

            String tmpstr = "";
            VersionRequestModel vmodel = new VersionRequestModel();
            vmodel.setMachinecode(ScreenUtil.getDeviceCode(getActivity()));
            // The request carries the device code and AppData.updateTag as a string, serialized to
            // JSON and encrypted into one "data" parameter.
            vmodel.setVertype(AppData.updateTag + "");

            // If serialization or encryption throws, the request is still submitted, but without
            // the data parameter.
            try {
                tmpstr = AppData.gson.toJson(vmodel);
                tmpstr = CryptoUtil.encrypt(tmpstr);
                params.add(new BasicNameValuePair("data", tmpstr));
            }
            catch (Exception ex) {
            }

            http = new HttpRequestTaskFactory(params);
            // primaryLoader was built with verManagerHandler in onViewCreated, so that is the
            // handler tied to this request.
            TaskManager.getInstance().submit(getActivity(), "http://api.payplatform.example/self/versionCode", 0, primaryLoader, http);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************************************************
     * Base
     ******************************************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ver_manager, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The pending task is removed and both dialogs are closed before super.onDestroy runs.
        saveLoaderProgress();
        dismissWaitDialog();
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Everything that checkVersion and handleResult use is created here, before the delayed
        // check is posted.
        statusText = (TextView)view.findViewById(R.id.tipTxtView1);

        primaryLoader = new NetDownloadNotifier(getActivity(), "VerManagerFragment", verManagerHandler);
        secondaryLoader = new NetPingNotifier(getActivity(), "VerManagerFragment", verManagerHandler);

        waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Cancelling the wait dialog goes to a VerManagerCancelListener that holds this fragment.
        waitDialog.setOnCancelListener(new VerManagerCancelListener(this));

        statusText.setText(getString(R.string.update_checking));

        initViews(view);

        // start the version check shortly after the view is shown
        verManagerHandler.postDelayed(new VerCheckRunnable(this), 300);

        super.onViewCreated(view, savedInstanceState);
    }
}

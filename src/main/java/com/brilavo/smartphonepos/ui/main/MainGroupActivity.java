/*
 * Runs the main screen of a point-of-sale client: a title fragment, a sliding side menu and one
 * content fragment at a time inside the main container. onCreate starts a chain of signed,
 * encrypted HTTP requests through TaskManager: the app list, which is paged, the user record, the
 * platform info and the shift's first order. Each request is handed a notifier, and its reply
 * comes back as a Message to processMessage (through mHandler) or to serviceHandler. Opening a
 * store app goes from detail request to token request to launch, and the steps share the
 * appDetail, appType, aesKey and webUrl fields, so each step depends on the one before it. Menu
 * positions, back presses, new intents and resume flags are all turned into replaceFragment calls,
 * which keep one cached instance per page.
 */
package com.brilavo.smartphonepos.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.ResultCallback;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.callback2.ResultListener;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.model.TradeDataModel;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.service.HeartbeatService;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.appmarket.MainSyyyPageFragment;
import com.brilavo.smartphonepos.ui.handover.HandOverActivity;
import com.brilavo.smartphonepos.ui.myapp.MainWdyyPageFragment;
import com.brilavo.smartphonepos.ui.setting.VoicePermissionActivity;
import com.brilavo.smartphonepos.ui.sysmanage.ManageActivity;
import com.brilavo.smartphonepos.ui.taccount.TAccountFragment;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the title callbacks by forwarding each one to titleFragment when that fragment
 * exists. onFragmentResult receives menu positions and maps them to content pages.
 */
public class MainGroupActivity extends BaseFragmentActivity implements TitleInterface, ResultCallback,
        ResultListener {
    /**
     * Per-app key that requestAppToken copies from the app detail. launchApp uses it to encrypt
     * the web launch data, and handleAutoLaunchToken uses it to decrypt the token reply.
     */
    String aesKey;
    private MessageDialog passwordDialog;
    private LoadingDialog2 loadingDialog;
    /**
     * Last detail parsed by handleAppDetailResponse. launchApp reads its package name, version and
     * download URL, so launchApp only works once a detail has been parsed.
     */
    private AppDetailInfo appDetail;
    /**
     * Starts as the detail's tml_url and is extended in place by launchApp with the token and the
     * encrypted data. handleAppDetailResponse resets it before each web launch.
     */
    private String webUrl;
    /**
     * Copied from the detail in requestAppToken. launchApp checks whether it contains "2" (native
     * launch) or "1" (web launch).
     */
    String appType;
    private TitleFragment titleFragment;
    private MainPageFragment mainPageFragment;
    private ConsumeOpFragment consumeOpFragment;
    private MainWdyyPageFragment myAppFragment;
    private MainSyyyPageFragment appMarketFragment;
    private TAccountFragment tAccountFragment;
    private SystemManageFragment systemManageFragment;
    /**
     * The content fragment shown last. hideOrRemoveFragment, onKeyDown and onActivityResult act on
     * it, and each page case in replaceFragment reassigns it.
     */
    private BaseFragment currentFragment;
    private MenuFragment menuFragment;
    private Activity activityContext;
    /**
     * Request notifiers built in onCreate, one for each request kind. The first four deliver
     * replies to mHandler and the last three to serviceHandler, so app-entry, token and detail
     * replies do not go through processMessage here.
     */
    private NetDownloadNotifier userRequest;
    private NetAuthNotifier orderRequest;
    private NetTimeoutNotifier appListRequest;
    private NetStatusReporter organRequest;
    private NetPingNotifier appEntryRequest;
    private NetSocketNotifier tokenRequest;
    private NetLoginNotifier appDetailRequest;
    /**
     * Counts failed attempts to load the shift's first order. The reply branches retry while it is
     * below 3, and set to 1 by the manual retry in processMessage.
     */
    private int initErrorCount;
    /**
     * Page number of the last app-list page received. requestAppList asks for currentPage + 1, so
     * it must be updated before the next page is requested.
     */
    private int currentPage;
    @SuppressWarnings("unused")
    private final int modeThree, modeFive, modeFour, modeOne, modeTwoAlt, modeTwo;
    /**
     * Day part of the staff start time, set while the first-order lookup is outstanding. A parsed
     * reply clears it, which also stops any further retries.
     */
    private String pendingStartDate;
    /**
     * Package-visible and not assigned anywhere in this class. toggleMenu and onKeyDown only read
     * it.
     */
    boolean menuOpen;
    SlidingMenu slidingMenu;
    /**
     * Handler created with the activity. It is passed to the app-entry, token and detail notifiers
     * and to the download and file-service launches.
     */
    Handler serviceHandler = new MainGroupHandler(this);
    /**
     * Request phase marker. It is set to 2 when a detail or entry request is sent, to 4 when the
     * token request is sent, and back to 0 by launchApp and by several reply branches.
     */
    int requestState = 0;

    /**
     * aesKey and appType start as empty strings rather than null, so string calls on them before
     * the first detail arrives do not throw.
     */
    public MainGroupActivity() {
        modeFour = 4;
        modeTwoAlt = 2;
        modeOne = 1;
        modeTwo = 2;
        modeThree = 3;
        modeFive = 5;
        aesKey = "";
        appType = "";
    }

    /**
     * Hides the current fragment only when removeCurrent is false and its tag is consumeFragment,
     * payConsumeFragment or sysManageFragment. In every other case it removes the fragment, and it
     * does nothing when there is no current fragment. switchToFragment passes true, so routes
     * through it always remove.
     */
    private void hideOrRemoveFragment(final FragmentTransaction fragmentTransaction, final boolean removeCurrent) {
        if (this.currentFragment != null) {
            if (!removeCurrent) {
                if (this.currentFragment.getTag() != null && ("consumeFragment".equals(this.currentFragment.getTag().toString()) || "payConsumeFragment".equals(this.currentFragment.getTag().toString())) || "sysManageFragment".equals(this.currentFragment.getTag())) {
                    fragmentTransaction.hide(this.currentFragment);
                    return;
                }
                fragmentTransaction.remove(this.currentFragment);
            } else {
                fragmentTransaction.remove(this.currentFragment);
            }
        }
    }

    /**
     * Called by every page case of replaceFragment before the new page is added or shown. It
     * delegates to hideOrRemoveFragment.
     */
    private void detachCurrentFragment(final FragmentTransaction fragmentTransaction, final boolean removeCurrent, final int animMode) {
        this.hideOrRemoveFragment(fragmentTransaction, removeCurrent);
    }

    /**
     * Second step of a web app launch. It asks the app's own token endpoint for an app token and
     * sends merchant and shop numbers, a timestamp and the language, encrypted with the app's key.
     * The reply goes to tokenRequest, which hands it to serviceHandler.
     */
    private void requestAppToken(final AppDetailInfo appDetailInfo) {
        this.requestState = 4;
        this.appType = appDetailInfo.getApp_type();
        String tokenUrl;
        // Makes sure the endpoint ends with "?" so the query can be appended directly.
        if (!(tokenUrl = appDetailInfo.getToken_url()).endsWith("?")) {
            tokenUrl += "?";
        }
        // Escapes underscores in the base URL only, for example "a_b" becomes "a_b?" and then
        // "a%5Fb?". The query added later keeps its underscores because it is appended after this
        // replacement.
        if (tokenUrl.contains("_")) {
            tokenUrl = tokenUrl.replace("_", "%5F");
        }
        final List<NameValuePair> listNameValuePair = ParamListFactory.create();
        // Stored in the field so the later launch and token-decrypt steps use the same per-app
        // key.
        this.aesKey = appDetailInfo.getAes_key();
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("mct_no", PrefsStore.getString(this, "mct_no", ""));
            map.put("shop_no", PrefsStore.getString(this, "shop_no", ""));
            // Milliseconds since the epoch, written as a decimal string.
            map.put("timestamp", System.currentTimeMillis() + "");
            map.put("language", ToastUtil.getLanguage(this));
            final String dataKey = "data";
            // Uses the app's key, not the merchant aes_key from prefs that the store-server
            // requests use.
            final String encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(map), this.aesKey);
            listNameValuePair.add(new BasicNameValuePair(dataKey, encryptedData));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            TaskManager.getInstance().submit(this, tokenUrl + "trade_type=app_token&token=" + appDetailInfo.getToken(), 0, this.tokenRequest, factory);
        } catch (Exception ex) {
            // Any failure while building or submitting the request closes the loading dialog, so
            // the user is not left behind a spinner, and shows the network error.
            this.dismissLoadingDialog();
            ErrorHelper.showNetworkError(this, ex, this.mHandler);
            ex.printStackTrace();
        }
    }

    /**
     * Parses a store-app reply into a StoreAppItem, writes it to the local database and opens
     * RechargeActivity with it. An empty response does nothing, and exceptions are only printed.
     */
    void handleStoreItemModel(final Model model) {
        try {
            final String responseData = PayUtils.buildResponse(this, model);
            if (!TextUtils.isEmpty(responseData)) {
                final StoreItem.StoreAppItem storeAppItem = AppData.gson.fromJson(responseData, StoreItem.StoreAppItem.class);
                AppData.getDbHelper().updateStoreApp(storeAppItem);
                this.startRechargeActivity(storeAppItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the item as the Parcelable extra "data". StoreAppItem must therefore be Parcelable.
     */
    private void startRechargeActivity(final StoreItem.StoreAppItem storeItem) {
        final Intent intent = new Intent(this, RechargeActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("data", storeItem);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Creates the dialog once and reuses it afterwards. A null text falls back to the generic
     * loading string, and cancelable controls whether the back key can dismiss it.
     */
    private void showLoadingDialog(final String text, final boolean cancelable) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog2(this, R.style.dialogstyle2);
        }
        if (text != null) {
            this.loadingDialog.setMessage(text);
        } else {
            this.loadingDialog.setMessage(this.getString(R.string.loading));
        }
        this.loadingDialog.setCancelable(cancelable);
        this.loadingDialog.show();
    }

    /**
     * First step of opening a store app from its detail reply. An expired app shows a renewal
     * dialog and stops. Otherwise the app key is cached, and the detail decides between a direct
     * native launch or download and the token-based launch path. Every error path closes the
     * loading dialog.
     */
    void handleAppDetailResponse(final Model model) {
        try {
            final String responseData = PayUtils.buildResponse(this, model);
            ScreenUtil.logDebug("\u89e3\u6790\u5e94\u7528\u8be6\u60c5 data:", responseData);
            if (!TextUtils.isEmpty(responseData)) {
                this.appDetail = AppData.gson.fromJson(responseData, AppDetailInfo.class);
                int requiredVersion = 1;
                try {
                    // expired_date is read as an integer count. A value of 0 or less stops here,
                    // after the dialog is shown and the spinner is closed.
                    if (Integer.valueOf(this.appDetail.getExpired_date()) <= 0) {
                        final MessageDialog messageDialog = new MessageDialog(this, R.style.dialogstyle2, this.mHandler);
                        messageDialog.setSureText(this.getString(R.string.i_need_renewal));
                        messageDialog.setContentSpan(this.appDetail.getApp_name() + this.getString(R.string.pass_due_tis), null, true);
                        messageDialog.setSelectedIndex(2);
                        messageDialog.show();
                        this.dismissLoadingDialog();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Caches the key by app id in the shared AppData map, so other code can look up
                // this app's key.
                AppData.appKeys.put(this.appDetail.getApp_id(), this.appDetail.getAes_key());
                // A detail whose token URL equals this fixed value is launched natively without
                // asking for a token. Other details go through requestAppToken.
                if ("https://www.tlinx.com".equals(this.appDetail.getToken_url())) {
                    final PackageInfo packageInfo = ScreenUtil.getPackageInfo(this, this.appDetail.getOpt1());
                    try {
                        // A missing or non-numeric ver_num keeps the required version at 1.
                        requiredVersion = Integer.parseInt(this.appDetail.getVer_num());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    // Example: with ver_num "5", an installed versionCode of 4 fails this check
                    // and goes to download, while 5 or more launches the app with an empty token.
                    if (packageInfo != null && packageInfo.versionCode >= requiredVersion) {
                        try {
                            ScreenUtil.launchApp(this, this.appDetail.getOpt1(), this.appDetail.getOpt2(), "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (this.appDetail.getDown_url() != null && this.appDetail.getDown_url().indexOf("zip") != -1) {
                        PosServiceLauncher.startFileDownload(this, this.appDetail.getApp_id(), this.appDetail.getDown_url(), this.serviceHandler);
                    } else {
                        PosServiceLauncher.startFileService(this, "jinxiaocun", this.appDetail.getDown_url(), this.serviceHandler);
                    }
                } else {
                    // Web path: the terminal URL is kept for launchApp, the detail is saved, and
                    // the token request follows.
                    this.webUrl = this.appDetail.getTml_url();
                    AppData.getDbHelper().updateAppDetail(this.appDetail);
                    this.requestAppToken(this.appDetail);
                }
            } else {
                ToastUtil.show(this, this.getString(R.string.app_type_err));
                this.dismissLoadingDialog();
            }
        } catch (Exception ex) {
            this.dismissLoadingDialog();
            ToastUtil.show(this, this.getString(R.string.error));
            ex.printStackTrace();
        }
    }

    /**
     * Final launch step once a token is known. launchApp clears requestState and then opens either
     * the installed app or a web view, depending on appType. If appType contains neither "1" nor
     * "2", it only shows an error toast.
     */
    private void launchApp(final String appToken) {
        String encryptedData = "";
        this.requestState = 0;
        // The native branch is taken only when opt1 (the package name) is set. A type containing
        // both "1" and "2" but with no package falls through to the web branch.
        if (this.appType.contains("2") && this.appDetail.getOpt1() != null) {
            final PackageInfo packageInfo = ScreenUtil.getPackageInfo(this, this.appDetail.getOpt1());
            int requiredVersion = 1;
            try {
                requiredVersion = Integer.parseInt(this.appDetail.getVer_num());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            // The same version rule as in handleAppDetailResponse, but this time the token is
            // passed to the launched app.
            if (packageInfo != null && packageInfo.versionCode >= requiredVersion) {
                try {
                    ScreenUtil.launchApp(this, this.appDetail.getOpt1(), this.appDetail.getOpt2(), appToken);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Installed version too old or app missing: a download is started instead.
                PosServiceLauncher.startFileDownload(this, this.appDetail.getApp_id(), this.appDetail.getDown_url(), this.serviceHandler);
            }
        } else if (this.appType.contains("1")) {
            try {
                final Map<String, String> map = new HashMap<String, String>();
                map.put("mct_no", PrefsStore.getString(this, "mct_no", ""));
                map.put("shop_no", PrefsStore.getString(this, "shop_no", ""));
                map.put("timestamp", System.currentTimeMillis() + "");
                map.put("language", ToastUtil.getLanguage(this));
                encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(map), this.aesKey);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Example: webUrl "X" becomes "X?app_token=T&data=E". A URL already ending in "?" gets
            // no second one.
            if (this.webUrl != null && !this.webUrl.endsWith("?")) {
                this.webUrl += "?";
            }
            this.webUrl = this.webUrl + "app_token=" + appToken + "&data=" + encryptedData;
            // the token and data are left out of the log
            Logger.logInfo("url start", this.webUrl.substring(0, this.webUrl.indexOf("app_token=")));
            // The full URL, with token and data, is passed to WebViewActivity as the "url" extra.
            final Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", this.webUrl);
            this.startActivity(intent);
        } else {
            ToastUtil.show(this, this.getString(R.string.error));
        }
    }

    /**
     * Stores the user record from the reply in the local database, in prefs and in AppData. It
     * then continues startup with handleStartDate, which needs AppData's userInfo to be set.
     */
    private void handleUserInfoResponse(final Model model) {
        try {
            final String responseData = PayUtils.buildResponse(this, model);
            if (!TextUtils.isEmpty(responseData)) {
                final JSONObject jsonObject = new JSONObject(responseData);
                new AppDataStore(this).saveUserData(jsonObject);
                // JSONObject.getString throws when a key is missing. The catch then skips the
                // rest, including handleStartDate.
                PrefsStore.putString(this, "shop_no", jsonObject.getString("shop_no"));
                PrefsStore.putString(this, "mct_name", jsonObject.getString("mct_name"));
                PrefsStore.putString(this, "staff_name", jsonObject.getString("true_name"));
                PrefsStore.putString(this, "scr_id", jsonObject.getString("scr_id"));
                // Role flag set only when one of the two manager checks is on. For example,
                // roles_id "301,308" contains "308" and sets it to true.
                if (AppData.managerRoleCheck || AppData.managerRoleCheckAlt) {
                    AppData.hasRole308 = jsonObject.getString("roles_id").contains("308");
                }
                // Assigned before handleStartDate, which reads userInfo.getScr_id().
                AppData.getInstance().userInfo = AppData.gson.fromJson(responseData, UserInfoModel.class);
                Logger.logInfo("appData userInfo", AppData.gson.toJson(AppData.getInstance().userInfo));
                // Continues the startup chain from here when initStartupData had to fetch the user
                // first.
                this.handleStartDate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the store server for one app's detail. The reply goes through appDetailRequest to
     * serviceHandler, and handleAppDetailResponse can parse it.
     */
    private void requestAppDetail(final String appId) {
        final List<NameValuePair> listNameValuePair = ParamListFactory.create();
        this.requestState = 2;
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(this, "token", ""));
            final String tokenParams = ParamEncoder.encode(map);
            final Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("app_id", appId);
            // The app id is encrypted with the merchant aes_key from prefs, not with a per-app
            // key.
            final String encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), PrefsStore.getString(this, "aes_key", ""));
            listNameValuePair.add(new BasicNameValuePair("data", encryptedData));
            final String signKey = "sign";
            final Map<String, String> encryptedDataMap = new HashMap<String, String>();
            encryptedDataMap.put("data", encryptedData);
            final String dataParams = ParamEncoder.encode(encryptedDataMap);
            // Signature: Crypto.md5 over the encoded token params followed by the encoded
            // encrypted-data map. That hash is passed to Crypto.rsaEncrypt with the stored
            // merchant public key and then hex-encoded. The server request methods here all follow
            // this pattern.
            final byte[] bytes = Crypto.rsaEncrypt(Crypto.md5(tokenParams + dataParams).getBytes(), PrefsStore.getString(this, "merchant_public_key", ""));
            final String sign = Crypto.toHex(bytes);
            listNameValuePair.add(new BasicNameValuePair(signKey, sign));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            // The token is sent both in the query and inside the signed params.
            TaskManager.getInstance().submit(this, AppData.serverUrl + "/shopappstore/detail?token=" +
                    PrefsStore.getString(this, "token", ""), 0, this.appDetailRequest, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorHelper.showNetworkError(this, ex, this.mHandler);
        }
    }

    /**
     * Fetches the first order of the shift. The reply branch reads only the first list entry, so
     * one record on page one is enough. The reply is delivered to mHandler through orderRequest.
     */
    private void requestOrderList(final String startDate) {
        try {
            final List<NameValuePair> listNameValuePair = ParamListFactory.create();
            final Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(this, "token", ""));
            final Map<String, String> dataMap = new HashMap<String, String>();
            // Asks for a single record from page 1 with status 1, covering order types 1 and 2.
            dataMap.put("pagesize", "1");
            dataMap.put("page", "1");
            dataMap.put("status", "1");
            dataMap.put("ord_type", "1,2");
            // ServerRequest builds the sign, the encrypted body and the query string from the
            // token map and the data map.
            final ServerRequest serverRequest = new ServerRequest(this, map, dataMap);
            listNameValuePair.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
            listNameValuePair.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            TaskManager.getInstance().submit(this, AppData.serverUrl + "/order?" +
                    serverRequest.buildQueryString(), 0, this.orderRequest, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decrypts a token reply with the per-app aesKey set by requestAppToken and reads app_token.
     * It saves the token for the auto-launch app id and then launches. Any decrypt or JSON failure
     * closes the loading dialog and shows an error toast.
     */
    void handleAutoLaunchToken(final String encryptedToken) {
        try {
            final String dataJson = Crypto.aesDecrypt(encryptedToken, this.aesKey);
            final String string = new JSONObject(dataJson).getString("app_token");
            AppData.getDbHelper().updateAppToken(string, PrefsStore.getString(this, "auto_app_id", ""));
            this.launchApp(string);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.dismissLoadingDialog();
            ToastUtil.show(this, this.getString(R.string.error));
        }
    }

    /**
     * Entry point for auto-launching the saved app. It shows a cancelable auto-launch spinner and
     * then sends the entry request.
     */
    final void startAutoLaunch() {
        this.showLoadingDialog(this.getString(R.string.auto_luancher), true);
        this.requestAutoAppEntry();
    }

    /**
     * Only in builds that are neither vendor nor partner, and only when the permission check
     * returns true, location tracking is started.
     */
    private void checkStartupState() {
        if (!AppData.isVendorBuild && !AppData.isPartnerBuild && PermissionHelper.checkPermission(this, this.mHandler, 9603, true, 1)) {
            AppData.getInstance().startLocation();
        }
    }

    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    final void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Sends the entry request for the saved auto-launch app. The type and size are normalized to
     * fixed values. The reply goes through appEntryRequest to serviceHandler. If the request
     * cannot be built, the spinner opened by startAutoLaunch is closed.
     */
    private void requestAutoAppEntry() {
        this.requestState = 2;
        final List<NameValuePair> listNameValuePair = ParamListFactory.create();
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(this, "token", ""));
            final String tokenParams = ParamEncoder.encode(map);
            final Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("app_id", PrefsStore.getString(this, "auto_app_id", ""));
            // Example: a stored type of "12" becomes "2", while "1" or an empty value becomes "1".
            String autoAppType = "2";
            if (!PrefsStore.getString(this, "auto_app_type", "").contains("2")) {
                autoAppType = "1";
            }
            dataMap.put("app_type", autoAppType);
            // The same rule for size: any stored value containing "3" sends "3", otherwise "1".
            String autoAppSize = "3";
            if (!PrefsStore.getString(this, "auto_app_size", "").contains("3")) {
                autoAppSize = "1";
            }
            dataMap.put("app_size", autoAppSize);
            final String encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), PrefsStore.getString(this, "aes_key", ""));
            listNameValuePair.add(new BasicNameValuePair("data", encryptedData));
            final String signKey = "sign";
            final Map<String, String> encryptedDataMap = new HashMap<String, String>();
            encryptedDataMap.put("data", encryptedData);
            final String dataParams = ParamEncoder.encode(encryptedDataMap);
            // Signed as in requestAppDetail, over the token params and the encrypted data map.
            final byte[] bytes = Crypto.rsaEncrypt(Crypto.md5(tokenParams + dataParams).getBytes(), PrefsStore.getString(this, "merchant_public_key", ""));
            final String sign = Crypto.toHex(bytes);
            listNameValuePair.add(new BasicNameValuePair(signKey, sign));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            TaskManager.getInstance().submit(this, AppData.serverUrl + "/shopapp/entry?token=" +
                    PrefsStore.getString(this, "token", ""), 0, this.appEntryRequest, factory);
        } catch (Exception ex) {
            this.dismissLoadingDialog();
            ToastUtil.show(this, this.getString(R.string.error));
            ex.printStackTrace();
        }
    }

    /**
     * Requests one page of 30 apps of sizes and types 1 and 2. The reply branch saves the page and
     * calls this again until the last page has arrived.
     */
    private void requestAppList() {
        final List<NameValuePair> listNameValuePair = ParamListFactory.create();
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(this, "token", ""));
            final String tokenParams = ParamEncoder.encode(map);
            final Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("size", "1,2");
            dataMap.put("type", "1,2");
            dataMap.put("pagesize", "30");
            // Example: currentPage 0 asks for page 1. A reply reporting page 1 of 3 sets
            // currentPage to 1 and asks for page 2, and so on until page 3 of 3 ends the loop.
            dataMap.put("page", (this.currentPage + 1) + "");
            final String encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), PrefsStore.getString(this, "aes_key", ""));
            listNameValuePair.add(new BasicNameValuePair("data", encryptedData));
            final String signKey = "sign";
            final Map<String, String> encryptedDataMap = new HashMap<String, String>();
            encryptedDataMap.put("data", encryptedData);
            final String dataParams = ParamEncoder.encode(encryptedDataMap);
            final byte[] bytes = Crypto.rsaEncrypt(Crypto.md5(tokenParams + dataParams).getBytes(), PrefsStore.getString(this, "merchant_public_key", ""));
            final String sign = Crypto.toHex(bytes);
            listNameValuePair.add(new BasicNameValuePair(signKey, sign));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            TaskManager.getInstance().submit(this, AppData.serverUrl + "/shopapp?token=" +
                    PrefsStore.getString(this, "token", ""), 0, this.appListRequest, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Signs a request that has only the token, with no data body. Its reply stores the platform
     * info in prefs, which stops initStartupData from asking again.
     */
    private void requestOrganList() {
        final List<NameValuePair> listNameValuePair = ParamListFactory.create();
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(this.activityContext, "token", ""));
            final ServerRequest serverRequest = new ServerRequest(this.activityContext, map, null);
            listNameValuePair.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            TaskManager.getInstance().submit(this.activityContext, AppData.serverUrl + "/organ?" +
                    serverRequest.buildQueryString(), 0, this.organRequest, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the logged-in user's record, signed over the token params. The reply goes through
     * userRequest to mHandler and then to handleUserInfoResponse.
     */
    private void requestUserInfo() {
        final List<NameValuePair> listNameValuePair = ParamListFactory.create();
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("token", PrefsStore.getString(this, "token", ""));
            final String tokenParams = ParamEncoder.encode(map);
            final String srcId = "";
            String dataParams;
            if (!TextUtils.isEmpty(srcId)) {
                final String dataKey = "data";
                final Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("src_id", srcId);
                final String encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(dataMap), PrefsStore.getString(this, "aes_key", ""));
                listNameValuePair.add(new BasicNameValuePair(dataKey, encryptedData));
                final Map<String, String> encryptedDataMap = new HashMap<String, String>();
                encryptedDataMap.put("data", encryptedData);
                dataParams = ParamEncoder.encode(encryptedDataMap);
            } else {
                dataParams = "";
            }
            final byte[] bytes = Crypto.rsaEncrypt(Crypto.md5(tokenParams + dataParams).getBytes(), PrefsStore.getString(this, "merchant_public_key", ""));
            final String sign = Crypto.toHex(bytes);
            listNameValuePair.add(new BasicNameValuePair("sign", sign));
            final HttpRequestTaskFactory factory = new HttpRequestTaskFactory(listNameValuePair);
            TaskManager.getInstance().submit(this, AppData.serverUrl + "/user?token=" +
                    PrefsStore.getString(this, "token", ""), 0, this.userRequest, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Startup sequence run once from onCreate. It clears local apps, reloads the app list, gets
     * the user (or moves straight to the shift check), gets the platform info when none is stored,
     * and starts the heartbeat service.
     */
    private void initStartupData() {
        try {
            // The stored app list is cleared first so that the pages requested next replace it
            // fully. A failure here is only printed.
            new AppDataStore(this.activityContext).clearApps();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.requestAppList();
        // Without a cached user or screen id, the user record is fetched, and handleStartDate then
        // runs from its reply. Otherwise the retry counter is reset and the shift check runs now.
        if (AppData.getInstance().userInfo == null || AppData.getInstance().userInfo.getScr_id() == null) {
            this.requestUserInfo();
        } else {
            this.initErrorCount = 0;
            this.handleStartDate();
        }
        // The platform info is fetched only when prefs hold none.
        if (PrefsStore.getString(this, "curr_platform_info", "").length() == 0) {
            this.requestOrganList();
        }
        // Started on every onCreate of this activity.
        this.startService(new Intent(this, HeartbeatService.class));
    }

    /**
     * Attaches the sliding menu, loads MenuFragment into it, puts the menu icon and click listener
     * on the title, and registers the four open/close listeners. It must run after titleFragment
     * is found, because the title setters do nothing while it is null.
     */
    private void setupSlidingMenu() {
        this.slidingMenu = new SlidingMenu(this);
        this.slidingMenu.setTouchModeAbove(0);
        this.slidingMenu.attachToActivity(this, 1, true);
        final int menuWidth = ScreenUtil.scaleTextSize(this, 0.491f);
        final Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        // Example: a 1080-pixel-wide display with a menuWidth of 530 gives a behind offset of 550.
        this.slidingMenu.setBehindOffset(defaultDisplay.getWidth() - menuWidth);
        this.slidingMenu.setMenu(R.layout.fragment_main_menu);
        // The menu fragment is committed allowing state loss, as are the other transactions in
        // this class.
        final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
        this.menuFragment = new MenuFragment();
        beginTransaction.add(R.id.menu_content, this.menuFragment);
        beginTransaction.commitAllowingStateLoss();
        // Both title calls go to the title's left button: setTitleRightIconRes sets its icon and
        // setRightClickListener sets its click listener.
        this.setTitleRightIconRes(R.drawable.main_menu_icon);
        this.setRightClickListener(new MainGroupMenuClickListener(this));
        this.slidingMenu.setOnCloseListener(new MainGroupMenuCloseListener(this));
        this.slidingMenu.setOnClosedListener(new MainGroupMenuIdleListener(this));
        this.slidingMenu.setOnOpenListener(new MainGroupMenuOpenListener(this));
        this.slidingMenu.setOnOpenedListener(new MainGroupMenuScrollListener(this));
    }

    /**
     * Checks the staff shift before allowing auto-launch. It saves a start time if none exists,
     * looks up the first order when no order shop id is saved, and asks the user when the shift
     * began on another day. Auto-launch runs only when no dialog was shown and an auto app id is
     * stored.
     */
    private void handleStartDate() {
        boolean skipAutoLaunch = false;
        String startDate = UserPrefs.getStaffStartTime(this.activityContext);
        Logger.logInfo("lStartDate", startDate);
        // First run of a shift: the current server time, which is in seconds and so multiplied by
        // 1000, becomes the saved start time.
        if (startDate == null || startDate.length() == 0) {
            startDate = ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L);
            UserPrefs.saveStaffStartTime(this.activityContext, startDate);
        }
        Logger.logInfo("lStartDate", startDate);
        final String orderShopId = UserPrefs.getOrdShopId(this.activityContext);
        // Reads userInfo, so this method must only run after the user record has been set.
        LogUtil2.log(this, "currScrId:" + AppData.getInstance().userInfo.getScr_id() + "-->ord_shop_id:" + orderShopId);
        Logger.logInfo("startTime", UserPrefs.getStaffStartTime(this.activityContext) + "    orderid:" + UserPrefs.getOrdShopId(this.activityContext));
        // A missing order shop id means the first order has not been resolved yet, so it is
        // requested. Auto-launch can still follow below in the same call.
        if (startDate.length() > 0 && orderShopId == null) {
            Logger.logInfo("startDate date:", startDate);
            // Keeps only the part before the first space. For "D T" the pending date is "D".
            this.pendingStartDate = startDate.split(" ")[0];
            this.requestOrderList(this.pendingStartDate);
        } else if (!ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L).equals(startDate.split(" ")[0])) {
            // the shift started on another day: ask before continuing
            final MessageDialog messageDialog = new MessageDialog(this, R.style.dialogstyle2, this.mHandler);
            messageDialog.setContentSpan(this.getString(R.string.yscywqtjl), null, true);
            messageDialog.setSelectedIndex(1);
            messageDialog.setOnCancelListener(new MainGroupCancelListener(this));
            messageDialog.show();
            skipAutoLaunch = true;
        }
        // When the day-change dialog is shown, auto-launch is skipped here and is left to
        // processMessage when that dialog answers.
        if (!skipAutoLaunch && this.hasAutoAppId()) {
            this.startAutoLaunch();
        }
    }

    /**
     * True only when an id is stored, is not empty and is not "-1".
     */
    final boolean hasAutoAppId() {
        final String string = PrefsStore.getString(this, "auto_app_id", "");
        return string != null && !string.equals("") && !string.equals("-1");
    }

    /**
     * Forwards to the title background color. It is ignored before the title fragment is found.
     */
    @Override
    public void setTitleRes(final int titleBackgroundColor) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleBackgroundColor(titleBackgroundColor);
        }
    }

    /**
     * Maps a menu position to a page: 0 to main (1), 1 to consume (2), 2 to market (3) or system
     * manage (7) when the market is hidden, 3 to my apps (5), 4 to account (6), 5 to system manage
     * (7). If the target is already current, or nothing is current, it only calls
     * toggleMenu(true). Unknown positions do nothing.
     */
    @Override
    public void onFragmentResult(final int position, final Bundle bundle) {
        switch (position) {
            case 5: {
                if (this.currentFragment == null
                        || "sysManageFragment".equals(this.currentFragment.getTag())) {
                    break;
                }
                this.toggleMenu(false);
                this.switchToFragment(7, null, 2);
                return;
            }
            case 4: {
                if (this.currentFragment == null
                        || "tAccountFragment".equals(this.currentFragment.getTag())) {
                    break;
                }
                this.toggleMenu(false);
                this.switchToFragment(6, null, 2);
                return;
            }
            case 3: {
                if (this.currentFragment == null
                        || "myAppFragment".equals(this.currentFragment.getTag())) {
                    break;
                }
                this.toggleMenu(false);
                this.switchToFragment(5, null, 2);
                return;
            }
            case 2: {
                if (AppData.hideAppMarket) {
                    if (this.currentFragment == null
                            || "sysManageFragment".equals(this.currentFragment.getTag())) {
                        break;
                    }
                    this.toggleMenu(false);
                    this.switchToFragment(7, null, 2);
                    return;
                } else {
                    if (this.currentFragment == null
                            || "appMarketFragment".equals(this.currentFragment.getTag())) {
                        break;
                    }
                    this.toggleMenu(false);
                    this.switchToFragment(3, null, 2);
                    return;
                }
            }
            case 1: {
                if (this.currentFragment == null
                        || "consumeOpFragment".equals(this.currentFragment.getTag())) {
                    break;
                }
                this.toggleMenu(false);
                this.switchToFragment(2, null, 2);
                return;
            }
            case 0: {
                if (this.currentFragment == null
                        || "mainPageFragment".equals(this.currentFragment.getTag())) {
                    break;
                }
                this.toggleMenu(false);
                this.switchToFragment(1, null, 2);
                return;
            }
            default: {
                return;
            }
        }
        // Reached through break, when there is no page change to make.
        this.toggleMenu(true);
    }

    /**
     * Always removes the outgoing fragment, rather than hiding it, before adding or showing the
     * target.
     */
    public void switchToFragment(final int page, final Bundle bundle, final int animMode) {
        this.replaceFragment(page, bundle, animMode, true);
    }

    /**
     * Shows one page in the main container inside a single transaction. Each page keeps one cached
     * instance: a new one is created on first use, re-added if the fragment has left the manager,
     * or shown and refreshed if it is still added. An unknown page returns before the current
     * fragment is touched or anything is committed.
     */
    public void replaceFragment(final int page, final Bundle arguments, final int animMode, final boolean removeCurrent) {
        final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
        // animMode 1 uses no enter animation and frag_out2 for exit. Every other value, including
        // 0, uses frag_in and frag_out.
        if (animMode == 0) {
            beginTransaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
        } else if (animMode == 1) {
            beginTransaction.setCustomAnimations(0, R.anim.frag_out2);
        } else {
            beginTransaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
        }
        // Every case ends the same way: detach the current fragment, attach or show the target,
        // commit, and make the target current.
        switch (page) {
            default: {
                return;
            }
            case 7: {
                this.detachCurrentFragment(beginTransaction, removeCurrent, animMode);
                // On first use the arguments are set even when null.
                if (this.systemManageFragment == null) {
                    beginTransaction.add(R.id.main, this.systemManageFragment = new SystemManageFragment(), "sysManageFragment");
                    this.systemManageFragment.setArguments(arguments);
                } else if (this.systemManageFragment == null || !this.systemManageFragment.isAdded()) {
                    beginTransaction.add(R.id.main, this.systemManageFragment, "sysManageFragment");
                    if (arguments != null) {
                        this.systemManageFragment.setArguments(arguments);
                    }
                } else {
                    beginTransaction.show(this.systemManageFragment);
                    this.systemManageFragment.refreshData();
                }
                beginTransaction.commitAllowingStateLoss();
                // Updated right after commit, even though the transaction itself runs later.
                this.currentFragment = this.systemManageFragment;
                break;
            }
            case 6: {
                this.detachCurrentFragment(beginTransaction, removeCurrent, animMode);
                if (this.tAccountFragment == null) {
                    beginTransaction.add(R.id.main, this.tAccountFragment = new TAccountFragment(), "tAccountFragment");
                    this.tAccountFragment.setArguments(arguments);
                } else if (this.tAccountFragment == null || !this.tAccountFragment.isAdded()) {
                    beginTransaction.add(R.id.main, this.tAccountFragment, "tAccountFragment");
                    if (arguments != null) {
                        this.tAccountFragment.setArguments(arguments);
                    }
                } else {
                    beginTransaction.show(this.tAccountFragment);
                    this.tAccountFragment.refreshData();
                }
                beginTransaction.commitAllowingStateLoss();
                this.currentFragment = this.tAccountFragment;
                break;
            }
            case 5: {
                this.detachCurrentFragment(beginTransaction, removeCurrent, animMode);
                if (this.myAppFragment == null) {
                    beginTransaction.add(R.id.main, this.myAppFragment = new MainWdyyPageFragment(), "myAppFragment");
                    this.myAppFragment.setArguments(arguments);
                } else if (this.myAppFragment == null || !this.myAppFragment.isAdded()) {
                    beginTransaction.add(R.id.main, this.myAppFragment, "myAppFragment");
                    // Unlike the other pages, my-apps passes its arguments on re-add even when
                    // they are null.
                    this.myAppFragment.setArguments(arguments);
                } else {
                    beginTransaction.show(this.myAppFragment);
                    this.myAppFragment.refreshData();
                }
                beginTransaction.commitAllowingStateLoss();
                this.currentFragment = this.myAppFragment;
                break;
            }
            case 3: {
                this.detachCurrentFragment(beginTransaction, removeCurrent, animMode);
                if (this.appMarketFragment == null) {
                    beginTransaction.add(R.id.main, this.appMarketFragment = new MainSyyyPageFragment(), "appMarketFragment");
                    this.appMarketFragment.setArguments(arguments);
                } else if (this.appMarketFragment == null || !this.appMarketFragment.isAdded()) {
                    beginTransaction.add(R.id.main, this.appMarketFragment, "appMarketFragment");
                    if (arguments != null) {
                        this.appMarketFragment.setArguments(arguments);
                    }
                } else {
                    beginTransaction.show(this.appMarketFragment);
                    this.appMarketFragment.refreshData();
                }
                beginTransaction.commitAllowingStateLoss();
                this.currentFragment = this.appMarketFragment;
                break;
            }
            case 2: {
                this.detachCurrentFragment(beginTransaction, removeCurrent, animMode);
                if (this.consumeOpFragment == null) {
                    beginTransaction.add(R.id.main, this.consumeOpFragment = new ConsumeOpFragment(), "consumeOpFragment");
                    this.consumeOpFragment.setArguments(arguments);
                } else if (this.consumeOpFragment == null || !this.consumeOpFragment.isAdded()) {
                    beginTransaction.add(R.id.main, this.consumeOpFragment, "consumeOpFragment");
                    if (arguments != null) {
                        this.consumeOpFragment.setArguments(arguments);
                    }
                } else {
                    beginTransaction.show(this.consumeOpFragment);
                    this.consumeOpFragment.refreshData();
                }
                beginTransaction.commitAllowingStateLoss();
                this.currentFragment = this.consumeOpFragment;
                break;
            }
            case 1: {
                this.detachCurrentFragment(beginTransaction, removeCurrent, animMode);
                if (this.mainPageFragment == null) {
                    beginTransaction.add(R.id.main, this.mainPageFragment = new MainPageFragment(), "mainPageFragment");
                    this.mainPageFragment.setArguments(arguments);
                } else if (this.mainPageFragment == null || !this.mainPageFragment.isAdded()) {
                    beginTransaction.add(R.id.main, this.mainPageFragment, "mainPageFragment");
                    if (arguments != null) {
                        this.mainPageFragment.setArguments(arguments);
                    }
                } else {
                    beginTransaction.show(this.mainPageFragment);
                    this.mainPageFragment.refreshData();
                }
                beginTransaction.commitAllowingStateLoss();
                this.currentFragment = this.mainPageFragment;
                break;
            }
        }
    }

    @Override
    protected void processMessage(final Message message) {
        // Every message is offered to the permission helper first, even when the activity is
        // finishing.
        PermissionHelper.requestPermissions2(this, message);
        // Nothing else runs once the activity is finishing, so late replies cannot open dialogs or
        // activities.
        if (this.isFinishing()) {
            return;
        }
        Model model = null;
        switch (message.what) {
            // Dialog result: arg1 1 opens the handover screen, 2 reopens the auto app's detail
            // with a spinner, 5 opens ManageActivity on page 1, and any other value is ignored.
            case 4027: {
                Intent intent;
                switch (message.arg1) {
                    case 1: {
                        intent = new Intent(this, HandOverActivity.class);
                        break;
                    }
                    case 2: {
                        this.showLoadingDialog(null, true);
                        this.requestAppDetail(PrefsStore.getString(this, "auto_app_id", ""));
                        return;
                    }
                    case 5: {
                        intent = new Intent(this.activityContext, ManageActivity.class);
                        intent.putExtra("page", 1);
                        break;
                    }
                    default: {
                        return;
                    }
                }
                this.startActivity(intent);
                return;
            }
            // Dialog result: arg1 1 continues with auto-launch when an app id is stored, and 3
            // retries the first-order lookup.
            case 4028: {
                switch (message.arg1) {
                    case 1: {
                        if (this.hasAutoAppId()) {
                            this.startAutoLaunch();
                        }
                        return;
                    }
                    case 3: {
                        // A manual retry starts the count at 1, so at most one automatic retry
                        // follows before the error dialog appears again.
                        this.initErrorCount = 1;
                        this.showLoadingDialog(this.getString(R.string.init_scr_data), false);
                        this.requestOrderList(this.pendingStartDate);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            // These replies only clear the request phase and carry no data that is handled here.
            case 6196:
            case 6110:
            case 6111:
            case 6296: {
                this.requestState = 0;
                return;
            }
            // Platform info reply: a JSON parse failure or a non-zero ret drops it silently.
            case 6112: {
                this.requestState = 0;
                if (message.obj != null) {
                    final String dataString = message.obj.toString();
                    try {
                        ScreenUtil.logDebug("result", dataString);
                        model = AppData.gson.fromJson(dataString, Model.class);
                    } catch (Exception ex) {
                    }
                    // A reply is accepted only when it parsed and its ret is 0.
                    if (model == null || model.getRet() != 0) {
                        return;
                    }
                    String string = null;
                    try {
                        string = PayUtils.buildResponse(this.activityContext, model);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (string != null) {
                        Logger.logInfo("platformJson", string);
                        // Once this is stored, the next initStartupData does not request platform
                        // info again.
                        PrefsStore.putString(this.activityContext, "curr_platform_info", string);
                    }
                }
                return;
            }
            // User record reply: it is passed on only when it parses and ret is 0, and it does not
            // touch requestState.
            case 6168: {
                if (message.obj != null) {
                    final String dataString2 = message.obj.toString();
                    Model model2;
                    try {
                        model2 = AppData.gson.fromJson(dataString2, Model.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        model2 = null;
                    }
                    if (model2 != null && model2.getRet() == 0) {
                        this.handleUserInfoResponse(model2);
                    }
                }
                return;
            }
            // First-order reply. Any outcome other than a parsed trade list closes the spinner. A
            // parsed list resolves the shift's order shop id, and a null parse counts as a failure
            // and may retry.
            case 6198: {
                this.requestState = 0;
                if (message.obj != null) {
                    final String dataString3 = message.obj.toString();
                    Model model3 = null;
                    try {
                        Logger.logInfo("modelStr", dataString3);
                        model3 = AppData.gson.fromJson(dataString3, Model.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (model3 != null && model3.getRet() == 0) {
                        String string2 = null;
                        try {
                            string2 = PayUtils.buildResponse(this, model3);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (string2 != null) {
                            Logger.logInfo("startDate data", string2);
                            TradeDataModel tradeDataModel = null;
                            try {
                                tradeDataModel = AppData.gson.fromJson(string2, TradeDataModel.class);
                            } catch (JsonSyntaxException ex) {
                                ex.printStackTrace();
                            }
                            boolean parsed;
                            if (tradeDataModel != null) {
                                parsed = true;
                                // The first entry's ord_shop_id is saved. An empty list saves "0"
                                // instead. Either way the next handleStartDate finds an id and
                                // does not ask again.
                                if (tradeDataModel.getList() != null && tradeDataModel.getList().size() > 0) {
                                    final TradeDataDo tradeDataDo = (TradeDataDo) tradeDataModel.getList().get(0);
                                    UserPrefs.saveOrdShopId(this.activityContext, tradeDataDo.getOrd_shop_id());
                                    this.pendingStartDate = null;
                                } else {
                                    this.pendingStartDate = null;
                                    UserPrefs.saveOrdShopId(this.activityContext, "0");
                                }
                            } else {
                                parsed = false;
                            }
                            // Example: from 0, the first failure makes the count 1 and retries,
                            // the second makes it 2 and retries, and the third makes it 3 and
                            // shows the error dialog.
                            if (!parsed) {
                                ++this.initErrorCount;
                                if (!AppData.isRelease) {
                                    Logger.logInfo("getDataRecord", "initRecordErrorTime:" + this.initErrorCount);
                                }
                                // Retries only while a start date is pending. A null pending date
                                // goes straight to the error dialog.
                                if (this.initErrorCount < 3 && this.pendingStartDate != null) {
                                    this.requestOrderList(this.pendingStartDate);
                                } else {
                                    final MessageDialog errorDialog = new MessageDialog(this, R.style.dialogstyle2, this.mHandler);
                                    errorDialog.setContentSpan(this.getString(R.string.init_scr_data_error), null, true);
                                    errorDialog.setSelectedIndex(3);
                                    errorDialog.show();
                                    // Set after show, so the dialog can only be closed through its
                                    // own button.
                                    errorDialog.setCancelable(false);
                                    this.dismissLoadingDialog();
                                }
                            } else {
                                this.dismissLoadingDialog();
                            }
                        } else {
                            this.dismissLoadingDialog();
                        }
                    } else {
                        this.dismissLoadingDialog();
                    }
                }
                return;
            }
            case 6197: {
                this.requestState = 0;
                // Retries while pendingStartDate is set and fewer than 3 failures have been
                // counted; otherwise shows the same non-cancelable error as a failed parse.
                ++this.initErrorCount;
                if (this.initErrorCount < 3 && this.pendingStartDate != null) {
                    this.requestOrderList(this.pendingStartDate);
                    return;
                }
                final MessageDialog messageDialog = new MessageDialog(this, R.style.dialogstyle2, this.mHandler);
                messageDialog.setContentSpan(this.getString(R.string.init_scr_data_error), null, true);
                messageDialog.setSelectedIndex(3);
                messageDialog.show();
                messageDialog.setCancelable(false);
                this.dismissLoadingDialog();
                return;
            }
            // App-list page reply. A good page is saved and the next page is chained. A ret of 6
            // is passed to DialogHelper.showLoadingDialog with the server message, any other ret
            // shows that message, and an unparsable reply shows the no-server text.
            case 6298: {
                this.requestState = 0;
                if (message.obj != null) {
                    final String dataString4 = message.obj.toString();
                    Model model4 = null;
                    try {
                        model4 = AppData.gson.fromJson(dataString4, Model.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (model4 != null && model4.getRet() == 0) {
                        try {
                            final String responseData = PayUtils.buildResponse(this, model4);
                            if (!TextUtils.isEmpty(responseData)) {
                                final AppGeneralData appData = AppData.gson.fromJson(responseData, AppGeneralData.class);
                                Logger.logInfo("appData", AppData.gson.toJson(appData));
                                AppData.getDbHelper().saveAppList(appData);
                                // Marks in prefs that app data has been saved at least once.
                                PrefsStore.putBoolean(this, "app_data", true);
                                Logger.logInfo("pageInfo", "curr:" + appData.getPages().getPage() + "   " + appData.getPages().getTotalpage());
                                // Must be updated before the next request, because requestAppList
                                // reads it to pick the page number.
                                this.currentPage = appData.getPages().getPage();
                                // Chains page requests until the reported page reaches the total.
                                // For example, 2 of 3 requests page 3, and 3 of 3 stops.
                                if (appData.getPages().getPage() < appData.getPages().getTotalpage()) {
                                    this.requestAppList();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (model4 != null && model4.getRet() == 6) {
                        DialogHelper.showLoadingDialog(model4.getMsg(), this, this.mHandler);
                    } else if (model4 != null) {
                        DialogHelper.showMessageDialog(model4.getMsg(), 2, this, this.mHandler);
                    } else {
                        DialogHelper.showMessageDialog(this.getString(R.string.zzy_noserver), 2, this, this.mHandler);
                    }
                }
                return;
            }
            // App-list failure: the message shows conn_err when the network is up and net_err when
            // it is down.
            case 6297: {
                this.requestState = 0;
                DialogHelper.showMessageDialog(NetworkUtil2.isNetworkAvailable(this, true) ? this.getString(R.string.conn_err) : this.getString(R.string.net_err), 2, this, this.mHandler);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Despite the interface's name, it sets the title's left-button click listener.
     */
    @Override
    public void setRightClickListener(final View.OnClickListener leftButtonClickListener) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonClickListener(leftButtonClickListener);
        }
    }

    /**
     * Ignored until onCreate has found the title fragment.
     */
    @Override
    public void setTitle(final String titleText) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleText(titleText);
        }
    }

    /**
     * Controls the title's left button visibility.
     */
    @Override
    public void setRightVisible(final boolean leftButtonVisible) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonVisible(leftButtonVisible);
        }
    }

    /**
     * Sets the title image resource.
     */
    @Override
    public void setRightIconRes(final int titleImage) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleImage(titleImage);
        }
    }

    /**
     * The only forwarder here that targets the title's right button.
     */
    public void setTitleRightListener(final View.OnClickListener rightButtonClickListener) {
        if (this.titleFragment != null) {
            this.titleFragment.setRightButtonClickListener(rightButtonClickListener);
        }
    }

    /**
     * Adds an icon button with the given text, which becomes the button's icon text.
     */
    @Override
    public void setLeftButton(final String text, final View.OnClickListener onClickListener) {
        if (this.titleFragment != null) {
            this.titleFragment.addIconButton(text, onClickListener);
        }
    }

    /**
     * Shows or hides the title's extra views.
     */
    @Override
    public void setLeftVisible(final boolean extraViewsVisible) {
        if (this.titleFragment != null) {
            this.titleFragment.setExtraViewsVisible(extraViewsVisible);
        }
    }

    /**
     * Sets the left-button icon. setupSlidingMenu uses it for the menu icon.
     */
    public void setTitleRightIconRes(final int leftButtonIcon) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonIcon(leftButtonIcon);
        }
    }

    /**
     * Text containing ".png" becomes an icon button, and other text becomes a white text button. A
     * null text is ignored.
     */
    @Override
    public void setRightButton(final String text, final View.OnClickListener onClickListener) {
        if (this.titleFragment != null && text != null) {
            if (text.indexOf(".png") != -1) {
                this.titleFragment.addIconButton(text, onClickListener);
            } else {
                this.titleFragment.addWhiteTextButton(text, onClickListener);
            }
        }
    }

    /**
     * Toggles the whole title's visibility.
     */
    @Override
    public void setBackVisible(final boolean titleVisible) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleVisible(titleVisible);
        }
    }

    /**
     * Unlike the title forwarders, it has no null check, so it needs setupSlidingMenu to have run.
     */
    public void setMenuSelection(final int onMenuItemSelected) {
        this.menuFragment.onMenuItemSelected(onMenuItemSelected);
    }

    /**
     * Acts only when menuOpen is set, passing the animate flag to the menu's d method.
     */
    public void toggleMenu(final boolean animate) {
        if (this.menuOpen) {
            this.slidingMenu.d(animate);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * No null check on titleFragment, unlike the setters above.
     */
    public void setTitleIconTint(final int value) {
        this.titleFragment.setRightButtonBackground(value);
    }

    public void setTitleIconAlpha(final int value) {
        this.titleFragment.setRightButtonImage(value);
    }

    /**
     * Request code 1111 is the handover screen started by onKeyDown. With RESULT_OK (-1), end 1
     * opens the login screen with type 1 and finishes, end 2 only finishes, and any other end
     * value leaves the activity open. Other request codes are forwarded to the current fragment
     * only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 1111) {
            if (resultCode == -1) {
                final int endType = intent.getIntExtra("end", 0);
                if (endType == 1) {
                    final Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("type", 1);
                    this.startActivity(loginIntent);
                } else if (endType != 2) {
                    return;
                }
                this.finish();
            }
            return;
        }
        if (resultCode == -1 && this.currentFragment != null) {
            this.currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds the screen in order: permissions, removal of stale fragments, layout, title, request
     * notifiers, the startup request chain, the home page and the sliding menu, and then the
     * first-entry screens.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location starts before any layout is set.
        this.checkStartupState();
        // After a recreation, every restored added fragment is removed so that the cached fields
        // and the new fragments created below stay in step.
        if (savedInstanceState != null) {
            final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
            final Iterator<Fragment> iterator = this.getSupportFragmentManager().getFragments().iterator();
            while (iterator.hasNext()) {
                final Fragment fragment = iterator.next();
                if (fragment != null && fragment.isAdded()) {
                    beginTransaction.remove(fragment);
                }
            }
            beginTransaction.commitAllowingStateLoss();
        }
        // This window flag is added only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(67108864);
        }
        this.setContentView(R.layout.activity_layout_menu);
        // Found after setContentView, because the title fragment comes from the layout by id.
        this.titleFragment = (TitleFragment) this.getSupportFragmentManager().findFragmentById(R.id.title);
        // Set before initStartupData, because requestOrganList and handleStartDate use it.
        this.activityContext = this;
        // Every notifier must exist before initStartupData, which passes them to TaskManager.
        this.userRequest = new NetDownloadNotifier(this, "MainGroupActivity", this.mHandler);
        this.orderRequest = new NetAuthNotifier(this, "MainGroupActivity", this.mHandler);
        this.appListRequest = new NetTimeoutNotifier(this, "MainGroupActivity", this.mHandler);
        this.organRequest = new NetStatusReporter(this.activityContext, "MainGroupActivity", this.mHandler);
        this.appEntryRequest = new NetPingNotifier(this, "MainGroupActivity", this.serviceHandler);
        this.tokenRequest = new NetSocketNotifier(this, "MainGroupActivity", this.serviceHandler);
        this.appDetailRequest = new NetLoginNotifier(this, "MainGroupActivity", this.serviceHandler);
        // Starts the network chain before the home fragment is added.
        this.initStartupData();
        final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
        // The home page is added directly, not through replaceFragment, and becomes
        // currentFragment, so onFragmentResult and onKeyDown see a current page from the start.
        beginTransaction.add(R.id.main, this.mainPageFragment = new MainPageFragment(), "mainPageFragment");
        beginTransaction.commitAllowingStateLoss();
        this.currentFragment = this.mainPageFragment;
        // Runs after titleFragment is found, so the menu icon and listener reach the title.
        this.setupSlidingMenu();
        ImageFileUtil.writeLog("", "MainActivityonCreate");
        // The first-entry flag only opens the voice permission screen here. It is not cleared in
        // this class.
        if (PrefsStore.getBoolean(this, "IsFirstEntry", true)) {
            this.startActivity(new Intent(this, VoicePermissionActivity.class));
        }
        // In vendor or partner builds without storage read permission, a confirm dialog with code
        // 9602 is shown. The flag is saved first, so the dialog appears only once.
        if ((AppData.isVendorBuild || AppData.isPartnerBuild)
                && !ScreenUtil.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                && !PrefsStore.getBoolean(this, "permission_write_external_forbid_guide", false)) {
            PrefsStore.putBoolean(this, "permission_write_external_forbid_guide", true);
            DialogHelper.showConfirmDialog(true, this.getString(R.string.confirm),
                    "\u68c0\u6d4b\u5230\u60a8\u8bbe\u5907\u7f3a\u5c11\u5199\u5165\u6743\u9650\uff0c\u5c06\u6709\u90e8\u5206\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u662f\u5426\u83b7\u53d6\u6743\u9650\uff1f",
                    9602, this, this.mHandler);
        }
    }

    /**
     * Writes a destroy entry to the log file before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        ImageFileUtil.writeLog("", "mainActivityOnDestory");
        super.onDestroy();
    }

    /**
     * The back key (code 4) is always consumed. It first goes to the menu, then to the current
     * fragment, then returns to the home page, and from the home page opens the handover screen
     * for result 1111. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == 4) {
            if (this.menuOpen) {
                this.toggleMenu(true);
            } else if (this.currentFragment == null || !this.currentFragment.onKeyDown(keyCode, keyEvent)) {
                if (this.currentFragment != this.mainPageFragment) {
                    // Resets the menu highlight to home before switching, so the menu matches the
                    // page.
                    this.menuFragment.refreshSelection(0);
                    this.switchToFragment(1, null, 2);
                } else {
                    this.startActivityForResult(new Intent(this, HandOverActivity.class), 1111);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * end 1 goes to login with type 1 and finishes. Otherwise PARENT picks a menu position,
     * through one table when compactMenu is on and another when it is off. Unknown PARENT values,
     * including the default -1, do nothing.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        try {
            final int endType = intent.getIntExtra("end", 0);
            if (endType == 1) {
                final Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("type", 1);
                this.startActivity(loginIntent);
                this.finish();
            } else if (AppData.compactMenu) {
                switch (intent.getIntExtra("PARENT", -1)) {
                    case 1: {
                        this.onFragmentResult(0, null);
                        this.menuFragment.onMenuItemSelected(0);
                        break;
                    }
                    case 2: {
                        this.onFragmentResult(1, null);
                        break;
                    }
                    case 3: {
                        this.onFragmentResult(1, null);
                        this.menuFragment.onMenuItemSelected(1);
                        break;
                    }
                    case 5: {
                        this.onFragmentResult(2, null);
                        this.menuFragment.onMenuItemSelected(2);
                        break;
                    }
                    case 7: {
                        this.onFragmentResult(4, null);
                        this.menuFragment.onMenuItemSelected(4);
                        break;
                    }
                }
            } else {
                // Full-menu table: PARENT 1, 2, 3, 5, 6 and 7 map to positions 0 through 5, and
                // the menu selection is updated to match.
                switch (intent.getIntExtra("PARENT", -1)) {
                    case 1: {
                        this.onFragmentResult(0, null);
                        this.menuFragment.onMenuItemSelected(0);
                        break;
                    }
                    case 2: {
                        this.onFragmentResult(1, null);
                        this.menuFragment.onMenuItemSelected(1);
                        break;
                    }
                    case 3: {
                        this.onFragmentResult(2, null);
                        this.menuFragment.onMenuItemSelected(2);
                        break;
                    }
                    case 5: {
                        this.onFragmentResult(3, null);
                        this.menuFragment.onMenuItemSelected(3);
                        break;
                    }
                    case 6: {
                        this.onFragmentResult(4, null);
                        this.menuFragment.onMenuItemSelected(4);
                        break;
                    }
                    case 7: {
                        this.onFragmentResult(5, null);
                        this.menuFragment.onMenuItemSelected(5);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Exceptions from the handling above are swallowed, so the superclass call always runs.
        super.onNewIntent(intent);
    }

    /**
     * The result goes to PermissionHelper together with a refresh listener bound to this activity,
     * and then to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, this.mHandler, new MainGroupRefreshListener(this), true, 1);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Closes any spinner still showing when the user returns from another activity, for example
     * from a launched app or the web view.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.dismissLoadingDialog();
    }

    /**
     * Logs whether a current fragment already exists at restore time.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        ImageFileUtil.writeLog("", "MainActivityonRestoreInstanceState:" + (this.currentFragment != null));
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Each time the screen comes back, it may show the password-change dialog and then applies
     * one-shot navigation flags set elsewhere in AppData.
     */
    @Override
    public void onResume() {
        super.onResume();
        // && binds tighter than ||. The dialog shows for vendor or isPartnerNBuild builds with
        // isWeakPwd set, or whenever passwordCheckFailed is set, whatever the build.
        if ((AppData.isVendorBuild || AppData.isPartnerNBuild) && AppData.isWeakPwd
                || AppData.passwordCheckFailed) {
            // The dialog is created once and reused, and show is skipped while it is already on
            // screen, so repeated resumes do not stack copies.
            if (this.passwordDialog == null) {
                this.passwordDialog = new MessageDialog(this, R.style.dialogstyle2, this.mHandler);
            }
            String tip;
            if ((tip = AppData.passwordTip) == null) {
                tip = "\u5bc6\u7801\u8fc7\u4e8e\u7b80\u5355\uff0c\u4e3a\u4fdd\u8bc1\u60a8\u7684\u5b89\u5168\uff0c\u8bf7\u4fee\u6539\u5bc6\u7801";
            }
            this.passwordDialog.setContentSpan(tip, null, true);
            this.passwordDialog.setSureText("\u4fee\u6539\u5bc6\u7801");
            this.passwordDialog.setCancelable(false);
            this.passwordDialog.setShowSureButton(true);
            this.passwordDialog.setShowCancelButton(false);
            this.passwordDialog.setSelectedIndex(5);
            this.passwordDialog.setOnCancelListener(new MainGroupNoopCancelListener(this));
            if (!this.passwordDialog.isShowing()) {
                this.passwordDialog.show();
            }
        }
        // Each flag is cleared before it is acted on, so it fires once, and home takes priority
        // over consume. Position 2 is the market page, or system manage when the market is hidden,
        // and the menu highlight is set to match.
        if (AppData.backToHome) {
            AppData.backToHome = false;
            this.onFragmentResult(0, null);
            this.setMenuSelection(0);
        } else if (AppData.backToConsume) {
            AppData.backToConsume = false;
            this.onFragmentResult(2, null);
            this.setMenuSelection(2);
        }
    }
}

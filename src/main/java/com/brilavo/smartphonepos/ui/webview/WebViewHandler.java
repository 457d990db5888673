/*
 * Turns messages posted to this Handler into actions on the owning WebViewFragment, reading and
 * writing its package-private fields such as webView, titleCallback, authModel, loadState and
 * visible. Depending on msg.what, a message calls a JavaScript callback in the WebView with a
 * quoted result, parses a JSON reply with AppData.gson, shows or dismisses dialogs, or decides
 * whether to download or launch a fixed companion package. Text passed into JavaScript goes
 * through jsString so that quotes and control characters in results cannot break the generated
 * script. The click listeners built here keep this handler and reach the fragment through its
 * fragment field, so that field must stay set for their lifetime.
 */
package com.brilavo.smartphonepos.ui.webview;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppAuthModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.ThirdAppInfoModel;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;

/**
 * Handles events for a WebView.
 */
class WebViewHandler extends Handler
{
    /** The WebView fragment. */
    final WebViewFragment fragment;

    /**
     * Instantiates a new web view handler.
     *
     * @param fragment the fragment
     */
    WebViewHandler(WebViewFragment fragment)
    {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, and
        // handleMessage touches the WebView, so that looper has to be the UI thread's.
        super();
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg)
    {
        // Only the hand password and calendar cases use this variable; the other cases build their
        // script inline.
        String js = "";
        // Any exception thrown in any case is caught below, so a failing branch stops partway,
        // sends nothing further and shows an error message.
        try
        {
            // A detached fragment has no activity, and getString or dialogs on it would throw, so
            // messages that arrive after detachment are dropped here.
            if (fragment.getActivity() == null)
            {
                return;
            }
            // Codes that have no case are ignored without any effect.
            switch (msg.what)
            {
                case 4322: // hand password result.
                    final String password = (String) msg.obj;
                    // A null or empty password sends the fixed literal '000000'; any other value
                    // is quoted, so "12ab" becomes handpwd.back("12ab").
                    if (password == null || password.equals(""))
                    {
                        js = "javascript:handpwd.back('000000')";
                    }
                    else
                    {
                        js = "javascript:handpwd.back(" + jsString(password) + ")";
                    }
                    fragment.webView.loadUrl(js);
                    break;
                case 6166:
                    // This code only ends the load state and removes the dialog, with no message
                    // shown.
                    fragment.loadState = 0;
                    fragment.dismissDialog();
                    break;
                case 6167:
                    fragment.loadState = 0;
                    fragment.dismissDialog();
                    final String failure = (String) msg.obj;
                    final String errMsg;
                    // The message shown depends on current connectivity: the connection error text
                    // when the network is reported available, the network error text otherwise.
                    if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true))
                    {
                        errMsg = fragment.getString(R.string.conn_err);
                    }
                    else
                    {
                        errMsg = fragment.getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(errMsg, 2, fragment.getActivity(), fragment.handler);
                    break;
                case 6168:
                    // A null payload returns right after loadState is cleared, so any dialog that
                    // is showing stays open.
                    fragment.loadState = 0;
                    final String authinfo;
                    if (msg.obj != null)
                    {
                        authinfo = msg.obj.toString();
                    }
                    else
                    {
                        return;
                    }
                    try
                    {
                        Logger.logInfo("authinfo", authinfo);
                        // If parsing throws, authModel keeps whatever value it held before; Gson
                        // returns null for empty input, which leads to the generic error branch
                        // below.
                        fragment.authModel = AppData.gson.fromJson(authinfo, AppAuthModel.class);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (fragment.authModel != null)
                    {
                        // A ret of 0 uploads the installed companion's versionName and versionCode
                        // as strings, or "0" and "0" when it is absent, and then shows a loading
                        // dialog.
                        if (fragment.authModel.getRet() == 0)
                        {
                            // auth success.
                            final PackageInfo pkg = fragment.findInstalledPackage(fragment.getActivity(), "com.brilavo.kaidianbao");
                            if (pkg != null)
                            {
                                // kaidianbao is installed.
                                fragment.uploadAppInfo(AppData.landModel.getPfid(), AppData.landModel.getTshopid(), pkg.versionName, pkg.versionCode + "", "1", "2");
                            }
                            else
                            {
                                fragment.uploadAppInfo(AppData.landModel.getPfid(), AppData.landModel.getTshopid(), "0", "0", "1", "2");
                            }
                            fragment.showDialog(fragment.getString(R.string.loading));
                        }
                        else
                        {
                            // auth fail.
                            fragment.dismissDialog();
                            // On a failed authentication the dialog shows the server-supplied
                            // message text as it is.
                            DialogHelper.showMessageDialog(fragment.authModel.getMsg(), 2, fragment.getActivity(), fragment.handler);
                        }
                    }
                    else
                    {
                        fragment.dismissDialog();
                        // No model could be produced from the reply, so the generic return error
                        // text is shown instead.
                        DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2, fragment.getActivity(), fragment.handler);
                    }
                    break;
                case 6186:
                    fragment.loadState = 0;
                    fragment.dismissDialog();
                    // If the companion package is missing, this code does nothing after dismissing
                    // the dialog.
                    if (fragment.findInstalledPackage(fragment.getActivity(), "com.brilavo.kaidianbao") != null)
                    {
                        fragment.launchApp("com.brilavo.kaidianbao", "com.brilavo.kaidianbao.activities.HomeActivity", "");
                    }
                    break;
                case 6187:
                    fragment.loadState = 0;
                    fragment.dismissDialog();
                    final String hasapp = (String) msg.obj;
                    // Same launch rule as the previous code, but a missing package here leads to
                    // the connectivity-dependent error message.
                    if (fragment.findInstalledPackage(fragment.getActivity(), "com.brilavo.kaidianbao") != null)
                    {
                        fragment.launchApp("com.brilavo.kaidianbao", "com.brilavo.kaidianbao.activities.HomeActivity", "");
                    }
                    else
                    {
                        final String msgg;
                        if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true))
                        {
                            msgg = fragment.getString(R.string.conn_err);
                        }
                        else
                        {
                            msgg = fragment.getString(R.string.net_err);
                        }
                        DialogHelper.showMessageDialog(msgg, 2, fragment.getActivity(), fragment.handler);
                    }
                    break;
                case 6188:
                    fragment.loadState = 0;
                    fragment.dismissDialog();
                    ThirdAppInfoModel dataModel;
                    // A null payload returns after the dialog was already dismissed; a parse
                    // failure sets dataModel to null, which falls through to a plain launch below.
                    if (msg.obj != null)
                    {
                        try
                        {
                            Logger.logInfo("dataModel", msg.obj.toString());
                            dataModel = AppData.gson.fromJson(msg.obj.toString(), ThirdAppInfoModel.class);
                        }
                        catch (Exception e)
                        {
                            dataModel = null;
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        return;
                    }
                    // Download happens only for ret 0 with the package absent or older; a parse
                    // failure or any non-zero ret launches whatever is installed. A null getData()
                    // throws and reaches the outer catch.
                    if (dataModel != null)
                    {
                        if (dataModel.getRet() == 0)
                        {
                            final PackageInfo pkg = fragment.findInstalledPackage(fragment.getActivity(), "com.brilavo.kaidianbao");
                            if (pkg != null)
                            {
                                // verval must be a decimal integer string. A bad value throws, and
                                // the outer catch then stops both download and launch and
                                // shows an error message. For
                                // example, verval "12" against an installed versionCode 10
                                // downloads, while "10" launches.
                                final int verval = Integer.parseInt(dataModel.getData().getVerval());
                                // Only a strictly newer server version downloads; an equal or
                                // lower one launches the installed copy.
                                if (verval > pkg.versionCode)
                                {
                                    PosServiceLauncher.startFileService(fragment.getActivity(), "jinxiaocun", dataModel.getData().getDownurl(), fragment.handler);
                                }
                                else
                                {
                                    fragment.launchApp("com.brilavo.kaidianbao", "com.brilavo.kaidianbao.activities.HomeActivity", "");
                                }
                            }
                            else
                            {
                                PosServiceLauncher.startFileService(fragment.getActivity(), "jinxiaocun", dataModel.getData().getDownurl(), fragment.handler);
                            }
                        }
                        else
                        {
                            fragment.launchApp("com.brilavo.kaidianbao", "com.brilavo.kaidianbao.activities.HomeActivity", "");
                        }
                    }
                    else
                    {
                        fragment.launchApp("com.brilavo.kaidianbao", "com.brilavo.kaidianbao.activities.HomeActivity", "");
                    }
                    break;
                case 8344:
                    // msg.obj must be non-null here; any package name other than the companion's
                    // is ignored.
                    final String pckname = msg.obj.toString();
                    Logger.logInfo("pckname:", pckname);
                    if (!"com.brilavo.kaidianbao".equals(pckname))
                        break;
                    fragment.launchApp("com.brilavo.kaidianbao", "com.brilavo.kaidianbao.activities.HomeActivity", "");

                    break;
                case 4350:
                    // The date string is quoted; a null payload becomes the string "null" through
                    // String.valueOf, not a JavaScript null.
                    js = "javascript:posCalendar.getDate(" + jsString((String) msg.obj) + ")";
                    fragment.webView.loadUrl(js);
                    break;
                case 4368:
                    // arg1 18 forwards the payload text to tableMgmt.back; any other arg1 wraps
                    // arg1 as ret and the payload as msg in a Model.
                    if (msg.arg1 != 18)
                    {
                        final Model prtdata = new Model();
                        prtdata.setRet(msg.arg1);
                        prtdata.setMsg((String) msg.obj);
                        final Gson gson2 = new GsonBuilder().create();
                        // The model is serialized to JSON and then quoted again, so prt.back
                        // receives a string that holds JSON text, not an object literal.
                        String prtjson = gson2.toJson(prtdata, new ModelTypeToken(this).getType());
                        fragment.webView.loadUrl("javascript:prt.back(" + jsString(prtjson) + ")");
                    }
                    else
                    {
                        fragment.webView.loadUrl("javascript:tableMgmt.back(" + jsString(msg.obj.toString()) + ")");
                    }
                    break;
                case 4450:
                    // Only arg1 1 is forwarded; other values are dropped.
                    if (msg.arg1 == 1)
                    {

                        fragment.webView.loadUrl("javascript:addMember.back1(" + jsString(msg.obj.toString()) + ")");
                    }
                    break;
                case 4323:
                    final String resp = (String) msg.obj;
                    // A null or empty response is dropped before any routing on arg1.
                    if (resp == null || "".equals(resp))
                    {
                        return;
                    }
                    // arg1 1 goes to recharge, 2 and 3 both go to account, 4 goes to pay, and any
                    // other value sends nothing.
                    if (msg.arg1 == 1)//充值结果
                    {
                        // Only the recharge result goes through CryptoUtil.encrypt before it is
                        // quoted.
                        fragment.webView.loadUrl("javascript:recharge.back(" + jsString(CryptoUtil.encrypt(resp)) + ")");
                    }
                    else if (msg.arg1 == 2)
                    {
                        fragment.webView.loadUrl("javascript:account.back(" + jsString(resp) + ")");
                    }
                    else if (msg.arg1 == 3)
                    {
                        fragment.webView.loadUrl("javascript:account.back(" + jsString(resp) + ")");
                    }
                    else if (msg.arg1 == 4)
                    {
                        fragment.webView.loadUrl("javascript:pay.back(" + jsString(resp) + ")");
                    }
                    break;
                case 4622://.js注册右上角按钮点击事件
                    Logger.logInfo("jsbACK", msg.obj.toString());
                    // The payload is "label,functionName"; "Save,onSave" shows a button labelled
                    // Save that runs javascript:onSave(). Fewer than two parts registers nothing,
                    // and parts after the second are not used.
                    final String[] callbacks2 = msg.obj.toString().split(",");
                    if (callbacks2.length > 1)
                    {
                        fragment.titleCallback.setRightButton(callbacks2[0], new JsCallClickListener(this, callbacks2));
                    }
                    break;
                case 1111:
                    // This needs a parent fragment. Without one, the outer catch handles the
                    // failure.
                    fragment.getParentFragment().getChildFragmentManager().popBackStack();
                    break;
                case 2222:
                    // Visibility is reported to the callback whether or not the fragment is
                    // visible; the title bar work below runs only when it is visible.
                    if (fragment.callback != null)
                    {
                        fragment.callback.onFocusChanged(fragment.visible);
                    }

                    if (fragment.visible)
                    {
                        if (fragment.titleCallback != null && fragment.webView != null)
                        {
                            // The right button is only reassigned when finishOnBack is set;
                            // otherwise the current listener and button are left as they were.
                            if (fragment.finishOnBack)
                            {
                                if (fragment.navMode == 0)
                                {
                                    // With pageDepth 1 the activity finishes even if the WebView
                                    // still has history, and with no history it finishes whatever
                                    // pageDepth is; only depth 2 or more with history goes back a
                                    // page.
                                    if (!fragment.webView.canGoBack() || fragment.pageDepth <= 1)
                                    {
                                        fragment.titleCallback.setRightClickListener(new FinishClickListener(this));
                                    }
                                    else
                                    {
                                        fragment.titleCallback.setRightClickListener(fragment.new HistoryBackClickListener());
                                    }
                                }
                                else
                                {
                                    // Any navMode other than 0 hands the right button to the
                                    // fragment's navigation listener regardless of history.
                                    fragment.titleCallback.setRightClickListener(fragment.new NavClickListener());
                                }
                            }
                            if (fragment.title != null)
                            {
                                fragment.titleCallback.setTitle(fragment.title);
                            }
                        }
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            // errors are logged and reported with a message dialog.
            e.printStackTrace();
            // The failure may come from detachment, so the activity is checked again before a
            // dialog is shown.
            if (fragment.getActivity() != null)
            {
                DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2, fragment.getActivity(), fragment.handler);
            }
        }
    }

    /**
     * Quotes a value as a javascript string literal.
     *
     * @param value the value
     * @return the quoted literal
     */
    private static String jsString(String value)
    {
        return new Gson().toJson(String.valueOf(value));
    }
}

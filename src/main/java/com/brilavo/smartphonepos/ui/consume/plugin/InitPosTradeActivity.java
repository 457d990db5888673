/*
 * Activity started for a result by another app: the integer extra reqType picks one job (set
 * terminal parameters, read them back as JSON, load the main key through TransService, or upload
 * trade log files), and each job ends by putting string codes into the result Intent and
 * finishing. Log upload is a loop driven by handler messages: uploadPendingLogs splits the first
 * qualifying file into chunks in pendingLogs and sends the head chunk, and handleMessage removes
 * each acknowledged head, sends the next, deletes the file after the last chunk and rescans for
 * another file. uploadMode, pendingLogs, logFileName, logTitle and uploadSeq carry that state
 * between messages, so a reply must only arrive for the chunk at the head of the list.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Window;

import com.google.gson.JsonSyntaxException;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitPosTradeActivity extends Activity {
    InitPosTradeActivity activity;

    /**
     * Job selector read from the launching Intent; onCreate uses 4400 when the extra is absent.
     */
    private int reqType;
    //application返回给第三方的通讯码
    private String resultCode;
    //application返回给第三方的通讯信息
    private String resultMsg;
    //返回给第三方的数据
    private String resultData;
    private int activityType;

    /**
     * Only ever reset to zero here, after each upload reply.
     */
    private int retryCount = 0;
    /**
     * Value of msg.arg1 that makes a 4027 message end the activity through finishWithBundle.
     */
    private final int sendLogCode = 16;
    private final int sendLogType = 1;
    private final String tag = InitPosTradeActivity.class.getSimpleName();

    private MessageDialog progressDialog;
    private NetDownloadNotifier selfParamsTask;
    /**
     * The same handler is handed to every progress dialog and to the upload notifier.
     */
    private Handler handler = new InitPosTradeHandler(this);

    private int uploadMode;//1 交易日志目录  2 logback目录
    /**
     * Chunks of the file being uploaded; index 0 is the chunk whose reply is awaited.
     */
    private List<String> pendingLogs;
    /**
     * Name of the file being uploaded, kept so it can be deleted once its last chunk is accepted.
     */
    private String logFileName;

    private boolean allLogsUploaded;
    /**
     * Suffix number appended to logTitle per chunk, starting at 0 for each new file.
     */
    private int uploadSeq = 0;
    private int attemptCount = 0;
    /**
     * Byte limit per uploaded chunk before URL or Base64 encoding.
     */
    private final long maxChunkBytes = 65000;
    private String logTitle = "";

    /**
     * Dismisses and drops the dialog only when it is showing; a dialog that is not showing keeps
     * its reference.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Routes the codes this activity reacts to; every code in the 6166 to 6168 range first resets
     * retryCount and dismisses the progress dialog.
     */
    final void handleMessage(Message msg) {
        switch (msg.what) {
            case 4027: {
                if (msg.arg1 == sendLogCode) {
                    finishWithBundle(resultCode, resultMsg, resultData);
                }
                break;
            }
            case 6166:
                retryCount = 0;
                dismissProgress();
                finishWithMessage("1003", "err");
                break;
            case 6167:
                retryCount = 0;
                dismissProgress();
                finishWithMessage("1003", getString(R.string.net_err));
                break;
            case 6168: {
                retryCount = 0;
                dismissProgress();
                Object obj = msg.obj;
                // A 6168 with a null obj only dismisses the dialog and leaves the activity open.
                if (obj != null) {
                    String result = obj.toString();
                    if (!AppData.isRelease)
                        Logger.logInfo("sendBugResult", result);
                    // Any reply text other than exactly "success" counts as a failure and goes to
                    // the JSON branch below.
                    if ("success".equals(result)) {
                        try {
                            if (uploadMode == 1) {
                                if (pendingLogs != null) {
                                    if (pendingLogs.size() > 0) {
                                        // The head chunk is the one just acknowledged, so removing
                                        // it makes the next chunk the new head.
                                        pendingLogs.remove(0);
                                    }
                                    if (pendingLogs.size() > 0) {
                                        showProgress("提交中", true);
                                        uploadSeq++;
                                        // Example: after chunks (0) and (1) of
                                        // "Shop_a_tradelog.log" succeed, this sends
                                        // "Shop_a_tradelog.log(2)".
                                        uploadLog(logTitle + "(" + uploadSeq + ")", pendingLogs.get(0));
                                    } else {
                                        // Deleting the fully sent file keeps the rescan below from
                                        // picking it again.
                                        File mFile = new File(LogUtil2.logDir + logFileName);
                                        mFile.delete();
                                    }
                                }
                            } else if (uploadMode == 2) {
                                if (pendingLogs != null) {
                                    if (pendingLogs.size() > 0) {
                                        pendingLogs.remove(0);
                                    }
                                    if (pendingLogs.size() > 0) {
                                        showProgress("提交中", true);
                                        uploadSeq++;
                                        uploadLog(logTitle + "(" + uploadSeq + ")", pendingLogs.get(0));
                                    } else {
                                        File mFile = new File(Environment.getExternalStorageDirectory() + "/logback/" + logFileName);
                                        mFile.delete();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Chunks still pending means a reply for the chunk just sent is awaited,
                        // so nothing more happens now.
                        if (uploadMode == 1) {
                            if (pendingLogs.size() != 0) {
                                return;
                            }
                            showProgress("提交中", true);
                            // The rescan starts the next file's upload and returns true, so this
                            // message ends here; only when no file is left does the activity
                            // finish with success.
                            if (uploadPendingLogs()) {
                                return;
                            } else {
                                allLogsUploaded = true;
                            }
                            finishWithMessage("00", "日志上传成功");
                        } else {
                            // Mode 2 never reaches a success finish; after its own chunk handling
                            // it always reports 1001.
                            finishWithResult("1001", "无效操作", null);
                        }
                    } else {
                        Model base;
                        try {
                            // An error reply may be JSON with a msg field; its text is passed on,
                            // otherwise the fixed upload-failed message is used.
                            base = AppData.gson.fromJson(result, Model.class);
                        } catch (JsonSyntaxException e) {
                            base = null;
                            e.printStackTrace();
                        }
                        finishWithResult("2008", base != null && base.getMsg() != null ? base.getMsg() : "收银台日志上传失败，请稍后在试", null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    private void finishWithMessage(String ret, String msg) {
        finishWithResult(ret, msg, null);
    }

    /**
     * Always returns RESULT_OK, even for errors, so the caller has to read the "ret" extra to tell
     * success from failure; "data" is added only when non-null.
     */
    final void finishWithResult(String ret, String msg, String data) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.putExtra("ret", ret);
        if (data != null) {
            intent.putExtra("data", data);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showProgress(String msg, boolean cancelable) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // A new dialog is built every time; one still showing is dismissed first so two never
        // stack, and it is never cancelable whatever the argument says.
        progressDialog = new MessageDialog(this, R.style.dialogstyle2, handler);
        progressDialog.setCancelable(false);

        progressDialog.setShowButtonLayout(false);
        progressDialog.setContentSpan(msg, null, true);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;

        // reqType is read before the Bundle is touched, so it still gets its value when there are
        // no extras and the getInt call throws.
        try {
            Bundle bundle = this.getIntent().getExtras();
            reqType = this.getIntent().getIntExtra("reqType", 4400);
            activityType = bundle.getInt("activity");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The waiting dialog goes up for every job; paths that finish at once rely on onDestroy to
        // remove it.
        showProgress(getString(R.string.waitting), true);


        switch (reqType) {
            // Only parameters that are present overwrite the stored ones, so a caller can change
            // just terminalNo and keep the rest.
            case 4393://设置参数
                try {
                    Bundle bundle = this.getIntent().getExtras();
                    String merchantName = bundle.getString("merchantName", null);
                    String merchantNo = bundle.getString("merchantNo", null);
                    String terminalNo = bundle.getString("terminalNo", null);
                    String tpdu = bundle.getString("tpdu", null);
                    if (merchantName != null)
                        GlobalTransData.getInstance().setMerchantName(merchantName);
                    if (merchantNo != null)
                        GlobalTransData.getInstance().setMerchantId(merchantNo);
                    if (terminalNo != null)
                        GlobalTransData.getInstance().setTerminalId(terminalNo);
                    if (tpdu != null)
                        GlobalTransData.getInstance().setTpdu(tpdu);
                    GlobalTransData.getInstance().increaseTrace();
                    finishWithMessage("00", "设置成功");
                } catch (Exception e) {
                    dismissProgress();
                    finishWithMessage("3001", "设置参数失败");
                    e.printStackTrace();
                }
                break;
            // Output keys match the input keys read by 4393, so the JSON can be sent back
            // unchanged; absent values are left out, e.g. only a stored merchant id yields
            // {"merchantNo":"..."}.
            case 4400://获取参数
                try {
                    String merchanName = GlobalTransData.getInstance().getMerchanName();
                    String merchantId = GlobalTransData.getInstance().getMerchantId();
                    String terminalId = GlobalTransData.getInstance().getTerminalId();
                    String tpdu = GlobalTransData.getInstance().getTpdu();
                    Map<String, String> map = new HashMap<String, String>();
                    if (merchanName != null)
                        map.put("merchantName", merchanName);
                    if (merchantId != null)
                        map.put("merchantNo", merchantId);
                    if (terminalId != null)
                        map.put("terminalNo", terminalId);
                    if (tpdu != null)
                        map.put("tpdu", tpdu);
                    String data = AppData.gson.toJson(map);
                    finishWithResult("00", "获取参数成功", data);
                } catch (Exception e) {
                    dismissProgress();
                    finishWithMessage("3002", "获取参数失败");
                    e.printStackTrace();
                }
                break;
            case 4401://下载密钥
                Bundle bundle = this.getIntent().getExtras();
                String randomNum = bundle.getString("randomNum", null);
                // Empty or missing randomNum is rejected with 1002 before any global state is
                // changed.
                if (null == randomNum || randomNum.length() == 0) {
                    finishWithMessage("1002", "随机数不能为空");
                    return;
                }

                // Nothing finishes the activity here on success; completion is left to the
                // MainKeyListener that receives this activity.
                try {
                    GlobalTransData.getInstance().setRandom(randomNum);
                    TransService.doLoadMainKey(activity, new MainKeyListener(this));
                } catch (Exception e) {
                    dismissProgress();
                    finishWithMessage("3003", "密钥下载出错");
                    e.printStackTrace();
                }
                break;
            // With no trade log file that has content, the caller gets "00" with a no-logs message
            // instead of an error.
            case 4402:
                //读取文件
                uploadMode = 1;
                if (!uploadPendingLogs())
                    finishWithResult("00", "暂无可上传日志", null);
                break;
            default:
                finishWithMessage("1001", "无效操作");
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the dialog before the window goes away, including on paths that called finish
        // while it was showing.
        dismissProgress();
        super.onDestroy();
    }


    /**
     * Sends one chunk; the reply is delivered to handler through the notifier, which is created
     * once and reused for every chunk and file.
     */
    private void uploadLog(String logTitle, String log) {
        if (selfParamsTask == null) {
            selfParamsTask = new NetDownloadNotifier(activity, "setSelfParams", handler);
        }
        try {
            List<NameValuePair> paramList = ParamListFactory.create();
            String tempStr = log;
            if (AppData.useBase64) {
                // Base64 uses the platform default charset for the bytes; the one-argument
                // URLEncoder.encode below also uses the platform default encoding.
                tempStr = Base64.encodeToString(log.getBytes(), android.util.Base64.DEFAULT);
            }
            paramList.add(new BasicNameValuePair("title", URLEncoder.encode(logTitle)));
            paramList.add(new BasicNameValuePair("version", "android" + ScreenUtil.getVersionName(activity)));//版本号
            paramList.add(new BasicNameValuePair("remark", URLEncoder.encode("交易日志")));//描述
            paramList.add(new BasicNameValuePair("content", URLEncoder.encode(tempStr)));//内容

            // The last path segment of the server URL is replaced, e.g. "a/b/pay" becomes
            // "a/b/Bugreport".
            String url = AppData.serverUrl.substring(0, AppData.serverUrl.lastIndexOf("/")) + "/Bugreport";
            if (!AppData.isRelease)
                Logger.logInfo("url", url);
            HttpRequestTaskFactory msgTask = new HttpRequestTaskFactory(paramList);

            TaskManager.getInstance().submit(activity, url + "?", 0, selfParamsTask, msgTask);
        } catch (Exception e) {
            // Any failure while building or submitting the request ends the whole activity with
            // 1001 instead of retrying.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            finishWithMessage("1001", "err");
            e.printStackTrace();
        }
    }

    /**
     * Uses Bundle keys resultCode, resultMsg and resultData, unlike the ret/msg/data extras
     * written by finishWithResult.
     */
    private void finishWithBundle(String returnFlag, String returnMsg, String returnData) {
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", returnFlag);
        bundle.putString("resultMsg", returnMsg);
        if (returnData != null)
            bundle.putString("resultData", returnData);
        in.putExtras(bundle);
        this.setResult(RESULT_OK, in);
        this.finish();
    }

    /**
     * Returns true once the first chunk of the first qualifying non-empty file is sent, false when
     * the directory is missing or no file qualifies; listFiles order is not defined, so which file
     * goes first is not fixed.
     */
    private boolean uploadPendingLogs() {
        File f = new File(LogUtil2.logDir);
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String fileName = file.getName();
                // Only names containing "_tradelog.log" are uploaded.
                if (fileName.indexOf("_tradelog.log") == -1) {
                    continue;
                }
                // 5242880 is 5 x 1024 x 1024 bytes.
                if (file.exists() && file.length() <= 5242880) {//只取小于5M的文件
                    showProgress(getString(R.string.waitting), true);
                    logFileName = file.getName();
                    StringBuffer newLog = new StringBuffer("");
                    // A fresh list per file; an empty file leaves it empty and the loop moves to
                    // the next file.
                    pendingLogs = new ArrayList<String>();
                    FileInputStream fi = null;
                    try {
                        fi = new FileInputStream(file);
                        InputStreamReader reader = new InputStreamReader(fi);
                        char[] buffer = new char[8192];
                        int byteCount = 0;
                        int temp = 0;
                        while ((temp = reader.read(buffer)) != -1) {
                            String part = new String(buffer, 0, temp);
                            int partBytes = part.getBytes().length;
                            // Chunks are split on read boundaries by byte count; with 8192 ASCII
                            // characters per read, seven reads make 57344 bytes, the eighth would
                            // reach 65536, which exceeds 65000, so the 57344-byte chunk is stored
                            // and the eighth read starts the next one.
                            if (newLog.length() > 0 && byteCount + partBytes > maxChunkBytes) {
                                pendingLogs.add(newLog.toString());
                                newLog.delete(0, newLog.length());
                                byteCount = 0;
                            }
                            newLog.append(part);
                            byteCount += partBytes;
                        }
                        // If a read throws, this line is skipped, so the chunks already stored are
                        // still uploaded while the unfinished tail is lost.
                        if (newLog.length() > 0)
                            pendingLogs.add(newLog.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fi != null) {
                            try {
                                fi.close();
                                fi = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    StringBuffer title = new StringBuffer();
                    String merName = PrefsStore.getString(activity, "mct_name", null);
                    String merno = PrefsStore.getString(activity, "mct_no", null);
                    if (merName != null) {
                        // Merchant name is cut to 30 characters; without a name the merchant
                        // number is used, and without either the app default name.
                        if (merName.length() > 30) {
                            merName = merName.substring(0, 30);
                        }
                        title.append(merName);
                    } else if (merno != null) {
                        title.append(merno);
                    } else {
                        title.append(AppData.defaultMerchantName);
                    }
                    title.append("_" + file.getName());
                    logTitle = title.toString();
                    // Each file restarts numbering, so its first chunk is titled e.g.
                    // "Shop_x_tradelog.log(0)".
                    uploadSeq = 0;
                    if (pendingLogs.size() > 0) {
                        uploadLog(title.toString() + "(" + uploadSeq + ")", pendingLogs.get(0));
                        return true;
                    }
                }
            }
        }
        return false;

    }


}

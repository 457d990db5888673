/*
 * Runs the settings screen of a POS app: on/off switches, a music-volume bar for voice playback, a
 * server network test and log uploads. Each switch is a view whose selected state mirrors a
 * boolean in the SecurePrefs store "sharedpreferencesName"; a click flips both. onViewCreated
 * binds the views and then calls initSwitchStates, which registers a settings observer;
 * onDestroyView unregisters it. Log uploads read log files, build a title and a body, and submit
 * them with TaskManager to a "Bugreport" URL. Upload responses and dialog results arrive on
 * uploadResultHandler, which runs on the main looper.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.ui.sysmanage.SystemSettingActivity;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SpeechManager;
import com.brilavo.smartphonepos.util.SpeechService;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick method handles every clickable row and button, dispatching on the view id, so a new
 * control needs both a setOnClickListener call in onViewCreated and a case here.
 */
public class SysSettingParamsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * netTestStart is reset to 0 each time the network test button starts a test.
     */
    long startTime, netTestStart;
    private Button netTestButton, uploadLogButton, uploadPosLogButton,
            clearCurrencyButton;
    private RelativeLayout bluetoothSwitchLayout, pushSwitchLayout,
            voiceSwitchLayout, vibrateSwitchLayout, autoLoginLayout,
            voiceSpeechLayout, voicePermissionLayout;
    private LoadingDialog2 waitDialog;
    /**
     * netTesting is set when a network test starts; tradeLogSent is set once a trade log body has
     * been built; fileTooLarge is cleared before each POS log upload and set when a file over 2
     * MiB is skipped.
     */
    boolean netTesting, tradeLogSent, logFlag, fileTooLarge;
    private View voiceLayout, fontLayout;
    private SettingsObserver settingsObserver;
    private SeekBar voiceSeekBar;
    private View voiceBarLineView;
    private View voicePermissionLine;
    /**
     * uploadMode is set to 2 when the POS log upload button is pressed.
     */
    int uploadMode, retryCount;
    private NetDownloadNotifier uploadTask;
    private SelectDialog confirmDialog;
    private final int dialogType = 18;
    /**
     * Name of the log file most recently picked by uploadPosLogs or uploadTradeLogs.
     */
    String fileName;
    /**
     * GBK-decoded pieces of the current POS log file, in file order; rebuilt for each file
     * uploadPosLogs picks.
     */
    List<String> logChunks;
    /**
     * Bound to the main looper, so messages posted by dialogs, the service launcher and the upload
     * notifier are handled on the UI thread, and delayed tasks posted to it also run there.
     */
    Handler uploadResultHandler = new UploadResultHandler(this, Looper.getMainLooper());
    /**
     * Created at construction with a reference to this fragment.
     */
    NetworkUtil2.ResultCallback callback = new SysParamsCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_sys_setting, container, false);
        return v;
    }

    /**
     * Does nothing while waitDialog is null, which is the case until the end of onViewCreated. A
     * null msg keeps whatever message the dialog last showed.
     */
    void showWaitDialog(String msg, boolean isCancel) {
        if (waitDialog != null) {
            waitDialog.show();
            waitDialog.setCancelable(isCancel);
            if (msg != null) {
                waitDialog.setMessage(msg);
            }
        }
    }

    /**
     * The server test runs on a new background thread so the UI thread is not blocked; a new
     * thread starts on every call, even if a test is already running.
     */
    final void runNetTest() {
        (new Thread(new ServerPingTask(this))).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clearCurrencyInfoButton:
                // Stores an empty string rather than removing the key, so readers of
                // "sevCurrencyInfo" see "" instead of a missing value.
                PrefsStore.putString(getActivity(), "sevCurrencyInfo", "");
                ToastUtil.show(getActivity(), getString(R.string.clear_currency_success));
                break;
            case R.id.pushSwitchButton:
                // The stored value defaults to true, matching the default initSwitchStates uses,
                // so the flipped preference and the flipped selected state stay in step.
                SecurePrefs freg_switch = new SecurePrefs(getActivity(),
                        "sharedpreferencesName");
                freg_switch.putBoolean("pushSwitch",
                        !freg_switch.getBoolean("pushSwitch", true));
                v.setSelected(!v.isSelected());
                // 设置选择
                break;

            // Both ids open the same confirmation dialog, whose result is delivered to
            // uploadResultHandler.
            case 280:
            case R.id.queding:
                confirmDialog = new SelectDialog(getActivity(),
                        R.style.dialogstyle2, uploadResultHandler);
                confirmDialog.setSpannedContent(getString(R.string.confirm), null, true);
                confirmDialog.show();
                break;
            case R.id.voiceSpeechButton:
                SecurePrefs voiceSpeech_switch = new SecurePrefs(
                        getActivity(), "sharedpreferencesName");
                // Unlike the other switches, the new selected state is taken from the stored value
                // rather than from the view, and this switch defaults to false.
                boolean tempSwitchState = voiceSpeech_switch.getBoolean(
                        "voiceSpeechSwith", false);
                voiceSpeech_switch.putBoolean("voiceSpeechSwith",
                        !tempSwitchState);

                v.setSelected(!tempSwitchState);
                // Turning speech on starts one of two engines depending on
                // AppData.useSpeechService. Turning it off releases the engine only when
                // AppData.keepSpeechEngine is false.
                if (v.isSelected()) {
                    if (AppData.useSpeechService) {
                        SpeechService.init(getActivity().getApplicationContext());
                    } else {
                        SpeechManager.initialize(getActivity().getApplicationContext());
                        if (!AppData.hideBaiduTip)
                            ToastUtil.show(getActivity(), getString(R.string.by_baidu));
                    }
                } else if (!AppData.keepSpeechEngine) {
                    SpeechManager.release();
                }

                // Shows or hides the volume and permission rows to match the new switch state.
                refreshVoiceLayout();

                // 设置选择
                break;
            case R.id.voiceSwitchButton:
                SecurePrefs voice_switch = new SecurePrefs(getActivity(),
                        "sharedpreferencesName");
                voice_switch.putBoolean("voiceSwitch",
                        !voice_switch.getBoolean("voiceSwitch", true));
                v.setSelected(!v.isSelected());
                // 设置选择
                break;
            case R.id.vibrateSwitchButton:
                SecurePrefs vibrate_switch = new SecurePrefs(getActivity(),
                        "sharedpreferencesName");
                vibrate_switch.putBoolean("vibrateSwitch",
                        !vibrate_switch.getBoolean("vibrateSwitch", true));
                v.setSelected(!v.isSelected());
                // 设置选择
                break;
            case R.id.netTestButton:
                // 网络测试
                netTesting = true;
                netTestStart = 0;
                showWaitDialog(getString(R.string.waitting), true);
                runNetTest();
                break;
            //交易日志上传
            case R.id.uploadLogButton:
                // Opens the trade log upload screen, passing the log directories as the "path"
                // extra.
                Intent uploadLogIntent = new Intent(getActivity(),
                        UploadLogActivity.class);
                Bundle b = new Bundle();

                // The paths are joined with "<br>" and passed as a single "path" extra. Extra
                // directories are added only for the two matching AppData.updateTag values.
                StringBuffer path = new StringBuffer();
                path.append(Environment.getExternalStorageDirectory() + "/logback/");
                path.append("<br>");

                if ("smartpMobNP9210GZCmb".equals(AppData.updateTag)) {
                    path.append(Environment.getExternalStorageDirectory() + "/BankCardLog/");
                    path.append("<br>");
                }
                if ("smartpMobA60Sxnx".equals(AppData.updateTag)) {
                    path.append(Environment.getExternalStorageDirectory() + "/TTG-Logcat/");
                    path.append("<br>");
                }
                path.append(LogUtil2.logDir);
                b.putString("path", path.toString());
                // Clearing the buffer after toString has no effect on the string already stored in
                // the bundle.
                path.delete(0, path.length());
                uploadLogIntent.putExtras(b);
                getActivity().startActivity(uploadLogIntent);
                break;
            case R.id.uploadPosLogButton:
                // 设备日志上传
                uploadMode = 2;
                fileTooLarge = false;
                if (!uploadPosLogs()) {
                    String showStr = "暂无可上传POS日志";
                    DialogHelper.showMessageDialog(showStr, 1, getActivity(),
                            uploadResultHandler);
                }
                break;
            // Opens SystemSettingActivity at page 0.
            case R.id.layoutAotoLogin:
                Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
                intent.putExtra("page", 0);
                getActivity().startActivity(intent);
                break;
            case R.id.fontLayout:
                // Opens the detail settings screen with type 1.
                Intent intent1 = new Intent(getActivity(), SettingDetailActivity.class);
                intent1.putExtra("type", 1);
                getActivity().startActivity(intent1);
                break;
            case R.id.voicePermissionButton:
                Intent intent2 = new Intent(getActivity(), VoicePermissionActivity.class);
                getActivity().startActivity(intent2);
                break;
            case R.id.bluetoothSwitchButton:
                // Defaults to true, the same default initSwitchStates uses for this switch.
                SecurePrefs bt_Switch = new SecurePrefs(getActivity(), "sharedpreferencesName");
                bt_Switch.putBoolean("bluetoothSerSwitch", !bt_Switch.getBoolean("bluetoothSerSwitch", true));
                v.setSelected(!v.isSelected());
                // Both branches call the service launcher and show a non-cancelable wait dialog.
                // Switching on posts ReloadTask after 3000 ms; switching off posts RefreshTask
                // after 2000 ms, both on uploadResultHandler.
                if (v.isSelected()) {
                    PosServiceLauncher.startServiceWithSwitch(true, getActivity(), uploadResultHandler);
                    showWaitDialog(getString(R.string.waitting), false);
                    uploadResultHandler.postDelayed(new ReloadTask(this), 3000);
                } else {
                    PosServiceLauncher.startServiceWithSwitch(true, getActivity(), uploadResultHandler);

                    showWaitDialog(getString(R.string.waitting), false);
                    uploadResultHandler.postDelayed(new RefreshTask(this), 2000);
                }
                break;
            case R.id.canButton:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Soft upper bound, in bytes, on the raw size of one log chunk sent per request.
     */
    private final long maxChunkSize = 65000;
    /**
     * Index of the chunk being sent; reset to 0 for each file and appended to the title as "(n)".
     */
    int submitIndex = 0;
    /**
     * Set to ceil(file length / maxChunkSize) for each file uploadPosLogs picks; the read loop
     * below uses its own flush rule, so this value and logChunks.size() are computed separately.
     */
    private int currSumbitNum = 0;
    /**
     * Title without the "(n)" suffix, kept so later chunks of the same file can be titled the same
     * way.
     */
    String logTitle = "";

    /**
     * Picks the first file in the logback directory that exists and is at most 2 MiB, splits it
     * into GBK chunks, and sends chunk 0. It returns true as soon as one file is picked, even if
     * reading failed and no chunk was sent. It returns false when the directory is missing or
     * empty, when every file was too large (fileTooLarge stays true), or for other update tags.
     */
    final boolean uploadPosLogs() {

        // Only this AppData.updateTag value scans the logback directory. Every other value returns false
        // without touching the file system.
        if ("smartpMobN5srver".equals(AppData.updateTag)) {
            File logbackFiles = new File(Environment
                    .getExternalStorageDirectory() + "/logback/");
            // A missing logback directory gives false before any dialog is shown.
            if (!logbackFiles.exists())
                return false;
            File[] logFiles = logbackFiles.listFiles();
            if (logFiles != null && logFiles.length > 0) {
                for (File file : logFiles) {

                    // The wait dialog is shown for every file visited, including files later
                    // skipped for size.
                    showWaitDialog(getString(R.string.upload_pos_log), true);
                    fileName = file.getName();
                    if (file.exists()) {
                        long fileSize = file.length();
                        // 2097152 is 2 × 1024 × 1024, so files over 2 MiB are skipped; the loop
                        // moves on to the next file.
                        if (fileSize > 2097152L) {
                            this.fileTooLarge = true;
                            continue;
                        }
                        if (!AppData.isRelease)
                            Logger.logInfo("fileSize", file.length()
                                    + "    currSumbitNUm" + currSumbitNum);

                        this.currSumbitNum = (int) Math.ceil((double) file
                                .length() / maxChunkSize);

                        StringBuffer sb = new StringBuffer("");

                        logChunks = new ArrayList<String>();

                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file);
                            // b holds at most one undecoded byte, carry, from the previous read at
                            // its start, and each read fills the rest of the buffer.
                            byte[] b = new byte[8192];
                            int readNum = 0, len = 0, carry = 0;
                            // 累计读取接近 maxChunkSize 时另起一段
                            while ((len = in.read(b, carry, b.length - carry)) != -1) {
                                readNum += len;
                                int total = carry + len;
                                // Decodes only whole GBK characters. The trailing lead byte of a
                                // split two-byte character is moved to the front of b and joined
                                // with the next read.
                                int end = completeGbkLength(b, total);
                                sb.append(new String(b, 0, end, "GBK"));
                                carry = total - end;
                                System.arraycopy(b, end, b, 0, carry);
                                // Flushes a chunk once readNum exceeds 65000 − 8192 = 56808, so
                                // the next full read could not push a chunk past maxChunkSize.
                                // With full 8192-byte reads, seven reads give 57344 > 56808, so
                                // chunks hold about 57344 bytes each.
                                if (b.length + readNum > maxChunkSize) {
                                    logChunks.add(sb.toString());
                                    sb.delete(0, sb.length());
                                    readNum = 0;
                                }
                            }
                            // A lead byte left at end of file has no partner, so it is decoded on
                            // its own before the last chunk is stored.
                            if (carry > 0)
                                sb.append(new String(b, 0, carry, "GBK"));
                            // A file whose length is an exact multiple of the flush size leaves sb
                            // empty here, so no empty chunk is added.
                            if (sb.length() > 0)
                                logChunks.add(sb.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Shop name and merchant number are read from PrefsStore; either may be
                        // null.
                        StringBuffer title = new StringBuffer();
                        String shopName = PrefsStore.getString(
                                getActivity(), "mct_name", null);
                        String mid = PrefsStore.getString(getActivity(),
                                "mct_no", null);
                        // Title rule: the first 30 characters of the shop name, else the merchant
                        // number, else AppData.updateTag. Then "_" and the file name are appended. A
                        // 45-character shop name keeps its first 30 characters.
                        if (shopName != null) {
                            if (shopName.length() > 30) {
                                title.append(shopName.substring(0, 30));
                            } else {
                                title.append(shopName);
                            }
                        } else {
                            if (mid != null) {
                                title.append(mid);
                            } else {
                                title.append(AppData.updateTag);
                            }
                        }

                        // For example, shop "Cafe" and file "a.log" give the title "Cafe_a.log",
                        // and the first request is sent as "Cafe_a.log(0)".
                        title.append("_" + file.getName());
                        logTitle = title.toString();
                        submitIndex = 0;
                        // Only the first chunk is sent here; submitIndex, logChunks and logTitle
                        // are left in fields.
                        if (logChunks.size() > 0) {
                            uploadBugReport(
                                    title.toString() + "(" + submitIndex + ")",
                                    logChunks.get(submitIndex));
                        }

                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the length of the longest prefix of b[0, len) that contains only whole GBK
     * characters. A byte from 0x81 to 0xFE starts a two-byte character, and any other byte is one
     * character. Scanning from index 0 keeps the pairs aligned, because b always starts on a
     * character boundary. For example, bytes 41 B0 A1 42 C4 with len 5 give 1, 3, 4, then stop at
     * the lone C4 and return 4.
     */
    private static int completeGbkLength(byte[] b, int len) {
        int i = 0;
        while (i < len) {
            int v = b[i] & 0xFF;
            if (v >= 0x81 && v <= 0xFE) {
                if (i + 1 >= len)
                    break;
                i += 2;
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Uploads the first file in LogUtil2.logDir whose name contains "_tradelog.log". The body is a
     * header with the shop name and merchant number, when present, followed by the whole file. It
     * returns false only when the directory listing is null or empty; a non-empty directory with
     * no matching file still returns true.
     */
    final boolean uploadTradeLogs() {
        File[] tempLogFiles = new File(LogUtil2.logDir).listFiles();
        if (tempLogFiles != null && tempLogFiles.length > 0) {
            for (File tempLogFile : tempLogFiles) {
                String fileName = tempLogFile.getName();
                if (fileName.indexOf("_tradelog.log") != -1) {
                    showWaitDialog(getString(R.string.waitting), true);
                    this.fileName = tempLogFile.getName();
                    if (tempLogFile.exists()) {
                        StringBuffer sb = new StringBuffer("");
                        // The header is "shopname:<name>\t" then "mct_no:<no>\n", and each part is
                        // left out when its preference is null.
                        String shopNamer = PrefsStore.getString(
                                getActivity(), "mct_name", null);
                        String midr = PrefsStore.getString(getActivity(),
                                "mct_no", null);

                        if (shopNamer != null) {
                            sb.append("shopname:" + shopNamer + "\t");
                        }
                        if (midr != null) {
                            sb.append("mct_no:" + midr + "\n");
                        }
                        byte[] b = new byte[8192];
                        // The whole file is buffered in memory with no size limit and no chunking,
                        // unlike uploadPosLogs.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len = 0;
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(tempLogFile);
                            while ((len = in.read(b)) != -1) {
                                bos.write(b, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // ByteArrayOutputStream.toString() decodes with the platform default
                        // charset, not GBK as in uploadPosLogs.
                        sb.append(bos.toString());

                        tradeLogSent = true;
                        // The title rule is the same as in uploadPosLogs, without the "(n)" suffix
                        // because the log goes in one request.
                        StringBuffer title = new StringBuffer();
                        if (shopNamer != null) {
                            if (shopNamer.length() > 30) {
                                title.append(shopNamer.substring(0, 30));
                            } else {
                                title.append(shopNamer);
                            }
                        } else {
                            if (midr != null) {
                                title.append(midr);
                            } else {
                                title.append(AppData.updateTag);
                            }
                        }
                        title.append("_" + tempLogFile.getName());
                        uploadBugReport(title.toString(), sb.toString());
                    }
                    return true;
                }
            }
            return true;
        } else {
            return false;
        }

    }


    /**
     * Builds the form parameters (title, client version, a fixed remark and content) and submits
     * them through TaskManager. The body is first Base64-encoded when AppData.ia is set. Any
     * exception while building or submitting is reported through ErrorHelper instead of being
     * thrown.
     */
    void uploadBugReport(String title, String logcat) {
        // Created once and reused for every later upload from this fragment, so all responses go
        // through uploadResultHandler under the "setSelfParams" tag.
        if (uploadTask == null)
            uploadTask = new NetDownloadNotifier(getActivity(), "setSelfParams",
                    uploadResultHandler);
        try {
            List<NameValuePair> paramsList = ParamListFactory.create();
            if (AppData.ia) {
                // Base64 flag 0 is Base64.DEFAULT, which breaks the output into lines; getBytes
                // uses the platform default charset.
                logcat = Base64.encodeToString(logcat.getBytes(), 0);
            }
            // The single-argument URLEncoder.encode uses the platform default encoding; each value
            // is encoded before being added to the list.
            paramsList.add(new BasicNameValuePair("title", URLEncoder
                    .encode(title)));
            // The version field is "android" followed by the app's version name.
            paramsList.add(new BasicNameValuePair("version", "android"
                    + ScreenUtil.getVersionName(getActivity())));
            paramsList.add(new BasicNameValuePair("remark", URLEncoder
                    .encode("交易日志")));
            paramsList.add(new BasicNameValuePair("content", URLEncoder
                    .encode(logcat)));
            if (!AppData.isRelease)
                Logger.logInfo(
                        "url",
                        AppData.serverUrl.substring(0,
                                AppData.serverUrl.lastIndexOf("/")) + "/Bugreport");
            HttpRequestTaskFactory task = new HttpRequestTaskFactory(
                    paramsList);
            // The endpoint is AppData.serverUrl with everything after its last '/' replaced by
            // "/Bugreport?", e.g. "x/y/z" becomes "x/y/Bugreport?". If AppData.serverUrl has no '/',
            // substring(0, -1) throws and the catch block reports it.
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl.substring(0, AppData.serverUrl.lastIndexOf("/"))
                            + "/Bugreport?", 0, uploadTask, task);
        } catch (Exception e) {
            // The confirmation dialog is dismissed and the "err" toast is shown only when that
            // dialog is still on screen; the error report below runs in every case.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            ErrorHelper.showNetworkError(this.getActivity(), e, handler);
            e.printStackTrace();
        }
    }

    /**
     * Must run after onViewCreated has bound the views it uses. With speech on, the bar is set to
     * the music stream's maximum and current volume, and a toast warns when the volume is low. For
     * example, with a maximum of 15, lowNum is 3 and highNum is 7: volume 0–3 gets the "too low"
     * toast, 4–7 the "rather low" toast, and 8 or more none.
     */
    private void refreshVoiceLayout() {
        // 判断音量
        if (voiceSpeechLayout.isSelected()) {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceBarLineView.setVisibility(View.VISIBLE);
            voicePermissionLayout.setVisibility(View.VISIBLE);
            voicePermissionLine.setVisibility(View.VISIBLE);

            AudioManager audioManager = (AudioManager) this.getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            voiceSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            voiceSeekBar
                    .setProgress(audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));

            // Casting to int truncates, so a maximum of 7 gives lowNum 1 and highNum 3.
            int lowNum = (int) (audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2F);
            int highNum = (int) (audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5F);

            if (audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC) <= lowNum) {
                ToastUtil.show(this.getActivity(),
                        "您当前音量过小，为保证语音播报，请调大音量");
            } else if (audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC) <= highNum) {
                ToastUtil.show(this.getActivity(),
                        "您当前音量偏小，为保证语音播报，请调大音量");
            }
        } else {
            // Hiding uses GONE so the rows take no space in the layout.
            voiceLayout.setVisibility(View.GONE);
            voiceBarLineView.setVisibility(View.GONE);
            voicePermissionLayout.setVisibility(View.GONE);
            voicePermissionLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        // titleInterface may be null here, so it is checked; onViewCreated uses it without a
        // check.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.main_name_settings));
        }
    }

    /**
     * Dismisses only a dialog that is showing.
     */
    final void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initSwitchStates, which runs in onViewCreated, so each
        // view lifetime registers and unregisters one observer.
        getActivity().getContentResolver().unregisterContentObserver(
                settingsObserver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Refreshed on every resume so the auto-login label shows the stored app name;
        // R.string.syt is used when no name is stored.
        super.onResume();
        ((TextView) getView().findViewById(R.id.tv_autologin_deafult)).setText(PrefsStore.getString(getActivity(), "auto_app_name", getString(R.string.syt)));
    }

    /**
     * Binds views, wires listeners, hides rows that this screen does not show, then calls
     * initSwitchStates. The wait dialog is created last, so showWaitDialog calls made before that
     * point are ignored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoLoginLayout = (RelativeLayout) view
                .findViewById(R.id.layoutAotoLogin);

        pushSwitchLayout = (RelativeLayout) view
                .findViewById(R.id.pushSwitchButton);
        voiceSwitchLayout = (RelativeLayout) view
                .findViewById(R.id.voiceSwitchButton);
        vibrateSwitchLayout = (RelativeLayout) view
                .findViewById(R.id.vibrateSwitchButton);
        netTestButton = (Button) view.findViewById(R.id.netTestButton);
        uploadLogButton = (Button) view.findViewById(R.id.uploadLogButton);
        clearCurrencyButton = (Button) view.findViewById(R.id.clearCurrencyInfoButton);
        bluetoothSwitchLayout = (RelativeLayout) view
                .findViewById(R.id.bluetoothSwitchButton);// 设备蓝牙开关
        voiceSpeechLayout = (RelativeLayout) view
                .findViewById(R.id.voiceSpeechButton);// 语音播报
        uploadPosLogButton = (Button) view
                .findViewById(R.id.uploadPosLogButton);
        voiceSeekBar = (SeekBar) view.findViewById(R.id.voiceBarView);
        voiceBarLineView = view.findViewById(R.id.voiceBarLineView);

        voiceLayout = view.findViewById(R.id.voiceLayout);

        // The returned preferences object is not kept.
        getActivity().getSharedPreferences(
                "mySharepreferenceName", Context.MODE_PRIVATE);

        voicePermissionLayout = (RelativeLayout) view
                .findViewById(R.id.voicePermissionButton);
        voicePermissionLine = view.findViewById(R.id.voicePermissionLine);

        fontLayout = view.findViewById(R.id.fontLayout);
        ((TextView) fontLayout.findViewById(R.id.textView1)).setText(R.string.font_text_size);
        ((TextView) fontLayout.findViewById(R.id.textView2)).setText(R.string.font_text_size);
        fontLayout.setOnClickListener(this);

        // When AppData.ia is set, the font, network test and log upload sections are hidden with
        // their divider lines.
        if (AppData.ia) {
            fontLayout.setVisibility(View.GONE);
            view.findViewById(R.id.tvNetWorkTest).setVisibility(View.GONE);
            view.findViewById(R.id.tvNetWorkTestLine).setVisibility(View.GONE);
            view.findViewById(R.id.tvNetWorkTestLayout).setVisibility(View.GONE);
            view.findViewById(R.id.tvLogUpload).setVisibility(View.GONE);
            view.findViewById(R.id.tvLogUploadLine).setVisibility(View.GONE);
            view.findViewById(R.id.tvLogUploadLayout).setVisibility(View.GONE);

        }

        titleInterface.setLeftVisible(false);
        pushSwitchLayout.setOnClickListener(this);
        voiceSwitchLayout.setOnClickListener(this);
        vibrateSwitchLayout.setOnClickListener(this);
        netTestButton.setOnClickListener(this);
        uploadLogButton.setOnClickListener(this);
        bluetoothSwitchLayout.setOnClickListener(this);
        uploadPosLogButton.setOnClickListener(this);
        autoLoginLayout.setOnClickListener(this);
        voiceSpeechLayout.setOnClickListener(this);
        clearCurrencyButton.setOnClickListener(this);
        voicePermissionLayout.setOnClickListener(this);

        voiceSeekBar.setOnSeekBarChangeListener(volumeListener);

        // These rows are hidden regardless of flags, so their click handlers are not reachable
        // from this layout while the rows stay hidden.
        bluetoothSwitchLayout.setVisibility(View.GONE);
        uploadPosLogButton.setVisibility(View.GONE);
        view.findViewById(R.id.bluetoothTitleText).setVisibility(View.GONE);
        view.findViewById(R.id.btLineView).setVisibility(View.GONE);
        view.findViewById(R.id.cashSettingLayout).setVisibility(View.GONE);
        autoLoginLayout.setVisibility(View.GONE);
        view.findViewById(R.id.autologinLineView).setVisibility(View.GONE);
        view.findViewById(R.id.autoTitle).setVisibility(View.GONE);
        view.findViewById(R.id.autologinLineView2).setVisibility(View.GONE);
        view.findViewById(R.id.printAfterLineView).setVisibility(View.GONE);

        // The clear-currency button is shown only when AppData.ea is set.
        if (!AppData.ea) {
            clearCurrencyButton.setVisibility(View.GONE);
        }

        initSwitchStates();
        // Adds a title-bar button labelled "Save" whose click is handled by
        // SysSettingParamsClickListener.
        titleInterface.setRightButton("保存", new SysSettingParamsClickListener(this));
        waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Canceling the wait dialog is routed to SysSettingParamsCancelListener.
        waitDialog.setOnCancelListener(new SysSettingParamsCancelListener(this));
        titleInterface.setLeftVisible(false);
    }

    /**
     * Copies each stored switch value onto its view's selected state. Speech defaults to false and
     * all others to true; these defaults must match the ones used in onClick.
     */
    private void initSwitchStates() {
        SecurePrefs pref = new SecurePrefs(getActivity(),
                "sharedpreferencesName");
        pushSwitchLayout.setSelected(pref.getBoolean("pushSwitch", true));
        voiceSwitchLayout.setSelected(pref.getBoolean("voiceSwitch", true));
        vibrateSwitchLayout.setSelected(pref.getBoolean("vibrateSwitch", true));
        voiceSpeechLayout.setSelected(pref.getBoolean("voiceSpeechSwith",
                false));// 语音播报
        bluetoothSwitchLayout.setSelected(pref.getBoolean("bluetoothSerSwitch",
                true));

        // 音量改变监听
        settingsObserver = new SettingsObserver(this.getActivity(), new Handler());
        // notifyForDescendants is true, so any change under system settings, not only volume,
        // triggers onChange.
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
        // Runs after the switch states are set, because refreshVoiceLayout reads
        // voiceSpeechLayout's selected state.
        refreshVoiceLayout();// 初始化语音播报音量

        // AppData.Ha is set before the dialog is shown, so the battery and notification warning
        // appears at most once while the flag stays true.
        if (!AppData.Ha) {
            AppData.Ha = true;
            MessageDialog pmessageDialog = new MessageDialog(getActivity(),
                    R.style.dialogstyle2, uploadResultHandler);
            // The message asks the user not to enable battery optimization or turn off app
            // notifications, so that payment notifications keep working. The sure button reads
            // "Settings" and the cancel button reads "OK".
            pmessageDialog.setContentSpan("为保证收款通知服务正常运行，请不要开启电量优化和关闭应用通知权限",
                    null, true);
            pmessageDialog.setSelectedIndex(18);
            pmessageDialog.show();
            pmessageDialog.setSureButtonText("设置");
            pmessageDialog.setCancelButtonText("确定");
        }
    }

    /**
     * Initialized with the fragment's other fields, before onViewCreated attaches it to the volume
     * bar.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener = new VolumeSeekListener(this);

    /**
     * Inner class, so onChange reaches the fragment's voiceSeekBar. It moves the bar to the
     * current music volume on each settings change, which also covers volume changes made with the
     * hardware keys.
     */
    private class SettingsObserver extends ContentObserver {
        /**
         * Context passed at construction and used to look up AudioManager on each change.
         */
        Context context;

        public SettingsObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            voiceSeekBar
                    .setProgress(audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));
        }

    }
}

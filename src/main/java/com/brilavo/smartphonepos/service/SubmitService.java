/*
 * Uploads an image in a started service. onStartCommand copies the upload type, image bytes, MD5
 * and supplement flag from the intent into fields, then UploadThread calls uploadPic off the main
 * thread. uploadPic builds an AES-encrypted payload and an RSA-encrypted signature, then submits
 * an HTTP task through TaskManager. The task uses the NetDownloadNotifier built in onCreate with
 * the UploadResultHandler, which reads the same fields and broadcasts the outcome on resultIntent.
 * Each start overwrites those fields.
 */
package com.brilavo.smartphonepos.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitService extends Service {
    private final String tag = "SubmitService";

    int uploadType;
    byte[] imageData;
    private String fileMd5;

    /**
     * The same intent is reused for every result broadcast, so extras set for one upload stay on
     * it unless a later upload overwrites them.
     */
    Intent resultIntent = new Intent("com.brilavo.smartphonepos.hzgdbank.picreceiver");

    boolean supplement;
    private NetDownloadNotifier uploader;

    public SubmitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no binder, so work arrives only through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploader = new NetDownloadNotifier(getApplicationContext(), tag, handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no upload.
        if (intent != null) {
            // Missing extras fall back to type 1 and supplement false, while the image bytes and
            // MD5 can be null.
            uploadType = intent.getIntExtra("type", 1);
            imageData = intent.getByteArrayExtra("imgdata");
            fileMd5 = intent.getStringExtra("picMd5");
            supplement = intent.getBooleanExtra("supplyment", false);
            new UploadThread(this).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The storage choice below reads the field uploadType, not the parameter. UploadThread passes
     * that same field, so both hold one value.
     */
    final void uploadPic(int uploadType, byte[] imgData, String fileExt) {
        List<NameValuePair> list = ParamListFactory.create();
        try {
            String str = null;
            Map<String, String> tmap = new HashMap<String, String>();
            tmap.put("token", PrefsStore.getString(getApplicationContext(), "token", ""));
            // str is the encoded token map, and it becomes the prefix of the string that gets
            // signed.
            str = ParamEncoder.encode(tmap);

            Map<String, String> map = new HashMap<String, String>();
            // The raw image bytes are turned into text with CryptoUtil.encodeBytes before going
            // into the payload map.
            map.put("file_content", CryptoUtil.encodeBytes(imgData));
            map.put("file_ext", fileExt);
            map.put("file_md5", fileMd5);
            // Types 10004, 10005, 10006 and 10009 add storage=1 to the payload, and any other type
            // leaves it out.
            switch (this.uploadType) {
            case 10004:
            case 10005:
            case 10006:
            case 10009:
                map.put("storage", "1");
                break;
            default:
                break;
            }
            // The encoded payload is encrypted with the stored aes_key and sent as the data form
            // field.
            String enc_data = Crypto.aesEncrypt(ParamEncoder.encode(map), PrefsStore.getString(getApplicationContext(), "aes_key", ""));
            list.add(new BasicNameValuePair("data", enc_data));
            Map<String, String> headmap = new HashMap<String, String>();
            headmap.put("data", enc_data);
            // The signed text is the encoded token map followed by the encoded map holding data.
            // It passes through Crypto.md5, then Crypto.rsaEncrypt with merchant_public_key, then
            // Crypto.toHex, and the result becomes the sign field.
            String s6 =  str + ParamEncoder.encode(headmap);
            s6 = Crypto.md5(s6);
            String result = Crypto.toHex(Crypto.rsaEncrypt(s6.getBytes(), PrefsStore.getString(getApplicationContext(), "merchant_public_key", "")));
            list.add(new BasicNameValuePair("sign", result));
            HttpRequestTaskFactory httpRequestTaskFactory = new HttpRequestTaskFactory(list);
            // The token goes both into the URL query and into the signed string. A missing server
            // falls back to AppData.uploadUrl, and a missing token to "".
            TaskManager.getInstance().submit(AppData.getInstance(), 
                    PrefsStore.getString(getApplicationContext(), "upload_server", AppData.uploadUrl) + "?token=" + 
                    PrefsStore.getString(getApplicationContext(), "token", ""), 
                    0, uploader, httpRequestTaskFactory);
        } catch (Exception e) {
            // Any exception while building or submitting is reported through
            // ErrorHelper.showNetworkError, with the same result handler.
            e.printStackTrace();
            ErrorHelper.showNetworkError(getApplicationContext(), e, handler);
        }
    }

    /**
     * Field initializers run when the service is constructed, before onCreate, so the notifier
     * built in onCreate gets this handler non-null.
     */
    private Handler handler = new UploadResultHandler(this);

}

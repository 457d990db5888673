/*
 * Screen for supplying one authentication image: the user picks a gallery file through
 * FileImageActivity or takes a camera photo, and the result is shown in an ImageView wrapped by a
 * PhotoViewAttacher. onActivityResult sets picPath, fileMd5, picBitmap and picChanged, which
 * uploadPic and handleUploadResult later read; the three network notifiers all report to
 * msgHandler. uploadPic encrypts the file content with the stored AES key, signs it with the
 * merchant public key and submits it through TaskManager under this fragment's tag.
 * handleUploadResult turns the reply into a result Intent for the calling activity. The "type"
 * argument selects both the screen title and whether the upload asks for storage "1".
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ImageLoader;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SecurityUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.widget.photeview.PhotoViewAttacher;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubmitPicFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout choosePhotoLayout;
    private RelativeLayout takePhotoLayout;
    ImageView showImage;
    private TextView tipText, titleText, noticeText;
    /**
     * Request codes for the camera and the gallery picker; onActivityResult also accepts 1008,
     * which reloads the camera file.
     */
    private final int REQUEST_TAKE_PHOTO = 1002;
    private final int REQUEST_CHOOSE_PHOTO = 1003;

    /**
     * All three notifiers share TAG and msgHandler; onDestroy cancels every task registered under
     * that TAG.
     */
    private NetPingNotifier jsonLoader;
    private NetDownloadNotifier uploadLoader, cacheLoader;
    private String takePhotoPath;
    String picPath;
    /**
     * Read from the "type" argument with a default of 1 and sent back as the "type" extra of both
     * result intents.
     */
    int picType;
    /**
     * Sent back as the "pic" extra in both result intents.
     */
    byte[] picBytes;
    private Bitmap picBitmap;
    /**
     * Set to true after each accepted camera, gallery or 1008 result; a cancelled or failed pick
     * leaves it unchanged.
     */
    boolean picChanged;
    PhotoViewAttacher photoAttacher;
    private LoadingDialog2 loadingDialog;

    /**
     * When not null, releaseCache cancels the task whose timestamp this key carries.
     */
    TaskKey cacheSource;
    /**
     * 0 means idle; uploadPic sets STATE_LOADING and the 6166, 6167 and 6168 results reset it to
     * 0.
     */
    private int loadState;
    /**
     * TYPE_DEFAULT and STATE_LOADING share the value 1; loadState only uses the STATE_ constants.
     */
    private final int TYPE_DEFAULT = 1, STATE_LOADING = 1, STATE_UPLOADING = 2;
    private final String TAG = "SubmitPicFragment";
    String fileMd5;
    private boolean supplyment;
    Handler msgHandler = new SubmitPicHandler(this);

    public SubmitPicFragment() {
        super();
        cacheSource = null;
    }

    /**
     * Maps a load state to the timestamp of the matching notifier, which TaskManager uses to find
     * the task: STATE_LOADING reads cacheLoader, STATE_UPLOADING reads jsonLoader, and any other
     * value gives 0.
     */
    private long getCacheSize(int type) {
        long clientId = 0;

        switch (type) {
            case STATE_LOADING:
                clientId = cacheLoader.getTimestamp();
                break;
            case STATE_UPLOADING:
                clientId = jsonLoader.getTimestamp();
                break;
            default:
                break;
        }

        return clientId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before picChanged is set, so the previous picture stays
        // current.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // The rotation computed for the file is passed to the loader along with its path,
                // and its MD5 is kept for the upload's file_md5 field.
                int photoType = ScreenUtil.getRotationDegree(takePhotoPath);
                picPath = takePhotoPath;
                fileMd5 = ImageFileUtil.getFileMd5(takePhotoPath);
                // A non-null return is shown at once; otherwise the listener is given the bitmap
                // later.
                Bitmap bitmap1 = ImageLoader.getInstance(5, ImageLoader.TaskOrder.FIFO)
                        .loadImage(takePhotoPath, showImage, photoType, 0, true,
                                new PicBitmapReadListener(this));

                if (bitmap1 != null) {
                    picBitmap = bitmap1;
                    showImage.setImageBitmap(bitmap1);
                    // update makes the zoom attacher recompute its matrix for the new drawable;
                    // without it the old scale would apply.
                    photoAttacher.update();
                }

                break;
            case REQUEST_CHOOSE_PHOTO:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                try {
                    // The picker returns a comma-separated "path" extra and only the first entry
                    // is used, e.g. "a.jpg,b.jpg" gives a.jpg; a missing extra throws, which is
                    // caught and shown as the wrong toast.
                    String[] paths = data.getStringExtra("path").split(",");

                    // Tag 0 marks a locally picked image; images loaded from arguments set tag 1.
                    showImage.setTag(0);
                    int photoType2 = ScreenUtil.getRotationDegree(paths[0]);
                    picPath = paths[0];
                    fileMd5 = ImageFileUtil.getFileMd5(paths[0]);
                    Bitmap bitmap2 = ImageLoader.getInstance(5, ImageLoader.TaskOrder.FIFO)
                            .loadImage(paths[0], showImage, photoType2, 0, true,
                                    new PicBitmapSetListener(this));

                    if (bitmap2 != null) {
                        picBitmap = bitmap2;
                        showImage.setImageBitmap(bitmap2);
                        photoAttacher.update();
                    }
                    picChanged = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), getString(R.string.wrong));
                }
                // This case returns instead of breaking, so picChanged is set only inside the try
                // and stays unchanged when loading fails.
                return;
            case 1008:
                if (data != null) {
                    data.getExtras();
                    showImage.setImageBitmap(null);

                    // The cached bitmap for takePhotoPath is evicted first, so a file rewritten at
                    // the same path is decoded again instead of showing the stale image.
                    ImageLoader.getDefaultInstance().removeFromCache(takePhotoPath);
                    showImage.setTag(0);
                    int photoType3 = ScreenUtil.getRotationDegree(takePhotoPath);
                    fileMd5 = ImageFileUtil.getFileMd5(takePhotoPath);
                    picPath = takePhotoPath;
                    Bitmap bitmap3 = ImageLoader.getInstance(5, ImageLoader.TaskOrder.FIFO)
                            .loadImage(takePhotoPath, showImage, photoType3, 0, true,
                                    new PicBitmapShowListener(this));

                    if (bitmap3 != null) {
                        picBitmap = bitmap3;
                        showImage.setImageBitmap(bitmap3);
                        photoAttacher.update();
                    }
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        picChanged = true;
    }

    /**
     * Called at the end of onViewCreated, normally before the first layout pass, so the measured
     * width and height are usually 0 here; every exception is only logged.
     */
    private void loadImageUrl() {
        try {
            int width = showImage.getMeasuredWidth();
            int height = showImage.getMeasuredHeight();

            picType = getArguments().getInt("type", 1);
            String url = getArguments().getString("imgUrl", "");
            // An empty or absent "imgUrl" argument skips the remote load and leaves whatever
            // showPic set.
            if (url.length() > 0) {
                showImage.setTag(1);
                Bitmap bitmap = AppData.deviceHelper.display(url, showImage, 1, true, width, height,
                        new ImageLoadListener(this));
                // A recycled bitmap cannot be drawn, so only a live one is set directly; otherwise
                // ImageLoadListener is given the result.
                if (bitmap != null && !bitmap.isRecycled()) {
                    showImage.setImageBitmap(bitmap);
                    photoAttacher.update();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        // The title bar may not be attached yet; when it is, its right button becomes the submit
        // action.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.auth));
            titleInterface.setRightButton(getString(R.string.submit_pic), new SubmitClickListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.choosePhotoButton:
                intent = new Intent(getActivity(), FileImageActivity.class);
                // Asks the picker for a single image; the result arrives under
                // REQUEST_CHOOSE_PHOTO.
                intent.putExtra("num", 1);
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
                getActivity().overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
                break;
            case R.id.takePhotoButton:
                // The camera writes to a new timestamped file whose path is kept for
                // onActivityResult to load.
                takePhotoPath = ScreenUtil.getFilePath(getActivity(), createPhotoFileName());

                intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                Uri imgUri;
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    imgUri = FileProvider.getUriForFile(getActivity(), SecurityUtil.getFileProviderAuthority(), new File(
                            takePhotoPath));
                } else {
                    imgUri = Uri.fromFile(new File(takePhotoPath));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout parameters are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_submit_pic, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels any task still registered under this fragment's TAG, so no result reaches
        // msgHandler after destruction.
        TaskManager.getInstance().removeByKey(TAG);

        if (picBitmap != null) {
            if (!picBitmap.isRecycled() && !AppData.keepBitmaps) {
                Logger.logInfo("onDestory bitmap recycle", "");
            }
        }

        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        choosePhotoLayout = (RelativeLayout) view.findViewById(R.id.choosePhotoButton);
        takePhotoLayout = (RelativeLayout) view.findViewById(R.id.takePhotoButton);
        showImage = (ImageView) view.findViewById(R.id.showImageView);
        tipText = (TextView) view.findViewById(R.id.tipTextView1);
        titleText = (TextView) view.findViewById(R.id.title);
        noticeText = (TextView) view.findViewById(R.id.notice);
        if (AppData.isCustomEdition) {
            noticeText.setVisibility(View.GONE);
        }

        // A "pic" argument shows an existing local image before any new choice.
        picPath = getArguments().getString("pic");
        if (!TextUtils.isEmpty(picPath)) {
            showPic(showImage, picPath);
        }
        Bundle bundle = getArguments();
        supplyment = bundle.getBoolean("supplyment", false);
        // Type codes 10001 to 10011 pick a resource title, 10012 to 10015 share one fixed title,
        // and any other code builds the title from the "name" argument.
        int type = getArguments().getInt("type");
        switch (type) {
            case 10001:
                titleText.setText(getString(R.string.submit_, getString(R.string.business_license)));
                break;
            case 10002:
                titleText.setText(getString(R.string.submit_, getString(R.string.id_front)));
                break;
            case 10003:
                titleText.setText(getString(R.string.submit_, getString(R.string.id_back)));
                break;
            case 10004:
                titleText.setText(getString(R.string.submit_, getString(R.string.inner_environment)));
                break;
            case 10005:
                titleText.setText(getString(R.string.submit_, getString(R.string.outer_environment)));
                break;
            case 10006:
                titleText.setText(getString(R.string.submit_, getString(R.string.cashier_box)));
                break;
            case 10007:
                titleText.setText(getString(R.string.submit_, getString(R.string.tax_certificate)));
                break;
            case 10008:
                titleText.setText(getString(R.string.submit_, getString(R.string.organization_certificate)));
                break;
            case 10009:
                titleText.setText(getString(R.string.submit_, getString(R.string.logo)));
                break;
            case 10010:
                titleText.setText(getString(R.string.submit_, getString(R.string.industry_license)));
                break;
            case 10011:
                titleText.setText(getString(R.string.submit_, getString(R.string.licence_pic)));
                break;
            case 10012:
            case 10013:
            case 10014:
            case 10015:
                titleText.setText("上传其他资料图片");
                break;
            default:
                titleText.setText(getString(R.string.submit_, getArguments().getString("name", "")));
                break;
        }

        // The attacher wraps showImage to give it zoom, and is refreshed with update after each
        // new bitmap.
        photoAttacher = new PhotoViewAttacher(showImage);

        getResources().getDimension(R.dimen.login_txt_size);
        float textSize1 = AppData.fontScale;
        getResources().getDimension(R.dimen.login_txt_size2);
        float textSize2 = AppData.fontScale;

        if (AppData.scaleText) {
            ScreenUtil.scaleTextSize(getActivity(), 0.028f);
            ScreenUtil.scaleTextSize(getActivity(), 0.043f);
        }
        Typeface tf = AppData.typeface;

        choosePhotoLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);

        // Created before loadImageUrl and any click can start a request; each one has this
        // fragment's TAG so onDestroy can cancel its tasks.
        uploadLoader = new NetDownloadNotifier(getActivity(), TAG, msgHandler);
        cacheLoader = new NetDownloadNotifier(getActivity(), TAG, msgHandler);
        jsonLoader = new NetPingNotifier(getActivity(), TAG, msgHandler);

        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // The cancel listener is attached once here, since the loading dialog is reused by every
        // showLoading call.
        loadingDialog.setOnCancelListener(new SubmitPicCancelListener(this));

        initView(view);

        loadImageUrl();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Synchronized so that two cancels cannot interleave; it removes the task keyed by cacheSource
     * and, when a load is in progress, the one matched through getCacheSize.
     */
    final void releaseCache() {
        synchronized (this) {
            if (cacheSource != null) {
                long size = cacheSource.getTimestamp();
                TaskManager.getInstance().removeByTimestamp(size);
            }

            if (loadState != 0) {
                long size = getCacheSize(loadState);
                TaskManager.getInstance().removeByTimestamp(size);
            }
        }
    }

    /**
     * Tags the view as argument-loaded and shows the placeholder more_pic when no live bitmap is
     * returned at once.
     */
    private void showPic(ImageView iv, String url) {
        iv.setTag(1);
        Bitmap bitmap = ImageLoader.getInstance(2, ImageLoader.TaskOrder.FIFO).loadImage(url, iv,
                ScreenUtil.getRotationDegree(url), 1, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageResource(R.drawable.more_pic);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String createPhotoFileName() {
        String fileName = null;

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        fileName = dateFormat.format(date);
        fileName += ".jpg";

        return fileName;
    }

    /**
     * Shows the shared dialog and replaces its text only when msg is not null, so a null keeps the
     * previous message.
     */
    final void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (msg != null) {
                loadingDialog.setMessage(msg);
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the upload request. token goes into the signed prefix; file_content, file_ext,
     * file_md5 and, for types 10004, 10005, 10006 and 10009, storage "1" are encoded and
     * AES-encrypted with the stored aes_key as the data field. The type parameter is not read; the
     * "type" argument decides storage.
     */
    final void uploadPic(int type, byte[] bytes, String fileExt) {
        loadState = STATE_LOADING;

        List<NameValuePair> params = ParamListFactory.create();
        try {
            String rawUrl;
            Map<String, String> rawSign = new HashMap<String, String>();
            rawSign.put("token", PrefsStore.getString(getActivity(), "token", ""));
            // rawUrl is the encoded token parameter, prefixed to the encoded data parameter before
            // hashing, so server and client must hash the same concatenation.
            rawUrl = ParamEncoder.encode(rawSign);

            Map<String, String> orgMap = new HashMap<String, String>();
            orgMap.put("file_content", CryptoUtil.encodeBytes(bytes));
            orgMap.put("file_ext", fileExt);
            orgMap.put("file_md5", fileMd5);
            int type1 = getArguments().getInt("type");
            switch (type1) {
                case 10004:
                case 10005:
                case 10006:
                case 10009:
                    orgMap.put("storage", "1");
                    break;
            }
            String data = Crypto.aesEncrypt(ParamEncoder.encode(orgMap),
                                            PrefsStore.getString(getActivity(), "aes_key", ""));
            params.add(new BasicNameValuePair("data", data));

            // sign: md5 of the token and data params, encrypted with the merchant public key
            Map<String, String> signParams = new HashMap<String, String>();
            signParams.put("data", data);
            String sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(rawUrl + ParamEncoder.encode(signParams)).getBytes(),
                                                         PrefsStore.getString(getActivity(), "merchant_public_key",
                                                                              "")));
            params.add(new BasicNameValuePair("sign", sign));

            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);

            // The target is the stored upload_server, or AppData.uploadUrl when none is stored,
            // with the token also appended as a query parameter; results go to uploadLoader.
            TaskManager.getInstance().submit(
                    AppData.getInstance(),
                    PrefsStore.getString(getActivity(), "upload_server", AppData.uploadUrl) + "?token="
                            + PrefsStore.getString(getActivity(), "token", ""), 0, uploadLoader,
                    factory);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or encrypting the request is reported through the base
            // fragment's handler, not msgHandler.
            ErrorHelper.showNetworkError(getActivity(), e, handler);
        }
    }

    /**
     * Handles the upload messages: 6166 only ends loading, 6167 shows a connection or network
     * error, 6168 parses the reply, and 1 returns the local picture without an upload.
     */
    final void handleUploadResult(Message msg) {
        switch (msg.what) {
            case 6166:
                loadState = 0;
                dismissLoading();
                break;
            case 6167:
                loadState = 0;
                dismissLoading();
                String errMsg = (String) msg.obj;
                int msgStr;
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    msgStr = R.string.conn_err;
                } else {
                    msgStr = R.string.net_err;
                }
                DialogHelper.showMessageDialog(getString(msgStr), 2, getActivity(), msgHandler);
                break;
            case 6168:
                loadState = 0;
                dismissLoading();

                if (msg.obj == null) {
                    break;
                }

                String content = msg.obj.toString();
                Model model = null;

                try {
                    model = AppData.gson.fromJson(content, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (model != null) {
                    // On success the result carries type, the server's pic_url as "data", the
                    // bytes and the local path; a missing pic_url throws JSONException, which
                    // shows the wrong toast and leaves the activity open.
                    if (model.getRet() == 0) {
                        try {
                            String json = PayUtils.buildResponse(getActivity(), model);
                            JSONObject jsonObj = new JSONObject(json);
                            Intent intent = new Intent();
                            intent.putExtra("type", picType);
                            intent.putExtra("data", jsonObj.getString("pic_url"));
                            intent.putExtra("pic", picBytes);
                            intent.putExtra("picPath", picPath);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();

                            ToastUtil.show(getActivity(), getString(R.string.submit_success));
                        } catch (Exception e) {
                            ToastUtil.show(getActivity(), getString(R.string.wrong));
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), msgHandler);
                    }
                } else {
                    DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, getActivity(), msgHandler);
                }
                break;
            // This result has no "data" URL; it adds the supplyment flag read from the arguments,
            // defaulting to false.
            case 1:
                dismissLoading();
                Intent intent = new Intent();
                intent.putExtra("type", picType);
                intent.putExtra("pic", picBytes);
                intent.putExtra("picPath", picPath);
                intent.putExtra("supplyment", supplyment);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}

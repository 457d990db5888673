/*
 * Shows how much remains to be charged and lets the user pick one of up to three payment channels
 * fetched from the server. onViewCreated works out the amount, binds the views, and creates the
 * loading dialog and the NetDownloadNotifier. It then shows the dialog and submits the signed
 * channel-list request. showPaymentTypes turns a response model into one visible row per channel,
 * and tapping a row hands that channel's tag and the amount to ChargePayFragment in the activity's
 * main container. loadState and paymentRequest are shared with cancelRequest, so onDestroy can
 * drop the pending request.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseSonFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PaymentTypeModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.ui.taccount.ChargePayFragment;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayChargeFragment extends BaseSonFragment implements View.OnClickListener {

    private String logTag = "PayChargeFragment";
    private ImageLoader2 imageLoader;
    private LoadingDialog2 loadingDialog;

    // 0: no request pending, 1: payment channel list request pending
    int loadState = 0;
    private final int requestType = 1;
    /**
     * Passed to TaskManager.submit; it carries the handler and the logTag key, and its timestamp
     * identifies the submitted task for cancellation.
     */
    private NetDownloadNotifier paymentRequest;

    private TextView amountText;
    private List<PaymentTypeModel> paymentTypes;
    private LinearLayout typeLayout1;
    private LinearLayout typeLayout2;
    private LinearLayout typeLayout3;
    private ImageView typeImage1;
    private ImageView typeImage2;
    private ImageView typeImage3;
    private TextView typeText1;
    private TextView typeText2;
    private TextView typeText3;

    private double amount;

    Handler handler = new ChargeHandler(this);

    /**
     * Maps a load state to the timestamp of the matching request: state 1 returns paymentRequest's
     * timestamp and any other state returns 0. cancelRequest passes the result to
     * TaskManager.removeByTimestamp.
     */
    private long getBalance(int requestType) {
        if (requestType == 1) {
            return paymentRequest.getTimestamp();
        }
        return 0;
    }

    /**
     * Sets the placeholder first, then tries the in-memory cache keyed by a path in the app's
     * files directory, then falls back to loading the URL into the view at 150 by 150.
     */
    private void loadImage(ImageView imageView, String url) {
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.default_img_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The key comes from the URL's last segment: a URL ending in "/icons/card.png" maps to the
        // file card.png in the app's files directory.
        String path = getActivity().getFilesDir().getAbsolutePath() + "/" + url.substring(url.lastIndexOf("/"));
        Bitmap bitmap = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A bitmap returned at once is shown and written to that path. When the call returns
            // null the placeholder stays, and the PhotoLoadCallback passed here sets the image or
            // the placeholder when it is invoked.
            bitmap = ImageLoader2.getInstance(getActivity()).loadInto(BitmapMemoryCache.bitmaps, url, imageView, new PhotoLoadCallback(this), 150, 150);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                ImageFileUtil.saveBitmap(bitmap, path);
            } else {
                imageView.setImageResource(R.drawable.default_img_icon);
            }
        }
    }

    /**
     * Parses the response model into the channel list and shows one row per channel, up to three.
     * With five channels only the first three appear, with two the third row is hidden, and an
     * empty or null list hides all rows. An empty payload leaves the rows and paymentTypes as they
     * were, and any exception is printed and swallowed.
     */
    void showPaymentTypes(Model model) {
        try {
            String payload = PayUtils.buildResponse(getActivity(), model);
            if (!TextUtils.isEmpty(payload)) {
                // The TypeToken subclass supplies the generic List<PaymentTypeModel> type that
                // Gson needs to build typed elements.
                paymentTypes = AppData.gson.fromJson(payload, new PaymentTypeListToken(this).getType());
                if (paymentTypes != null && paymentTypes.size() >= 3) {
                    typeLayout1.setVisibility(View.VISIBLE);
                    typeLayout2.setVisibility(View.VISIBLE);
                    typeLayout3.setVisibility(View.VISIBLE);

                    typeText1.setText(paymentTypes.get(0).getPmt_name());
                    typeText2.setText(paymentTypes.get(1).getPmt_name());
                    typeText3.setText(paymentTypes.get(2).getPmt_name());

                    loadImage(typeImage1, paymentTypes.get(0).getPmt_icon());
                    loadImage(typeImage2, paymentTypes.get(1).getPmt_icon());
                    loadImage(typeImage3, paymentTypes.get(2).getPmt_icon());
                } else if (paymentTypes != null && paymentTypes.size() == 2) {
                    typeLayout1.setVisibility(View.VISIBLE);
                    typeLayout2.setVisibility(View.VISIBLE);
                    typeLayout3.setVisibility(View.GONE);

                    typeText1.setText(paymentTypes.get(0).getPmt_name());
                    typeText2.setText(paymentTypes.get(1).getPmt_name());

                    loadImage(typeImage1, paymentTypes.get(0).getPmt_icon());
                    loadImage(typeImage2, paymentTypes.get(1).getPmt_icon());
                } else if (paymentTypes != null && paymentTypes.size() == 1) {
                    typeLayout1.setVisibility(View.VISIBLE);
                    typeLayout2.setVisibility(View.GONE);
                    typeLayout3.setVisibility(View.GONE);

                    typeText1.setText(paymentTypes.get(0).getPmt_name());

                    loadImage(typeImage1, paymentTypes.get(0).getPmt_icon());
                } else {
                    typeLayout1.setVisibility(View.GONE);
                    typeLayout2.setVisibility(View.GONE);
                    typeLayout3.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until onViewCreated has created the dialog; a null message keeps the dialog's
     * current text.
     */
    private void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (message != null) {
                loadingDialog.setMessage(message);
            }
        }
    }

    /**
     * Replaces this fragment in the activity's R.id.main container and adds the transaction to the
     * back stack.
     */
    private void startChargePay(String pmt_tag, double amount) {
        Fragment fragment = new ChargePayFragment();
        Bundle args = new Bundle();
        args.putString("tag", pmt_tag);
        // The amount is passed as Double's text form, so 69.5 becomes "69.5", not "69.50".
        args.putString("amount", amount + "");
        args.putString("fragment", "pay");
        args.putBoolean("buy", true);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls have no further
     * effect.
     */
    final void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Synchronized on the fragment. With a request pending, it looks up the request's timestamp
     * through getBalance and removes that task from TaskManager; with loadState 0 nothing is
     * removed.
     */
    final synchronized void cancelRequest() {
        if (loadState != 0) {
            long callbackId = getBalance(loadState);
            TaskManager.getInstance().removeByTimestamp(callbackId);
        }
    }

    /**
     * Marks the list request as pending, signs the token and submits the request through
     * TaskManager with paymentRequest as notifier. paymentRequest must already exist, and
     * onViewCreated creates it before calling this.
     */
    private void requestPaymentList() {
        loadState = 1;
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String sign;
            // The sign is built from a map holding only the token. The map is encoded, its MD5
            // string is RSA-encrypted with the merchant public key from PrefsStore, and the result
            // is hex-encoded. A missing key or token reads as an empty string.
            sign = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(ParamEncoder.encode(maps)).getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", sign));
            HttpRequestTaskFactory requestFactory = new HttpRequestTaskFactory(params);
            // The token goes into the query string and, through the sign, into the parameter list.
            // Any exception while signing or submitting is printed, and loadState stays 1.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/recharge/paylist?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, paymentRequest, requestFactory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        // titleInterface comes from the base class; when it is null the title is left unchanged.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.cz));
        }
    }

    @Override
    public void onClick(View v) {
        // Each row's index matches the list position it was filled from in showPaymentTypes; rows
        // for missing channels are GONE and so cannot be tapped.
        switch (v.getId()) {
            case R.id.ll_type1:
                startChargePay(paymentTypes.get(0).getPmt_tag(), amount);
                break;
            case R.id.ll_type2:
                startChargePay(paymentTypes.get(1).getPmt_tag(), amount);
                break;
            case R.id.ll_type3:
                startChargePay(paymentTypes.get(2).getPmt_tag(), amount);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets explicit MATCH_PARENT layout params instead
        // of ones from a container.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_pay_charge, null, false);
        View contentLayout = view.findViewById(R.id.root);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request by timestamp, then removes any tasks still registered under
        // logTag, the key the notifier was built with, before the base teardown.
        cancelRequest();
        TaskManager.getInstance().removeByKey(logTag);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole activity with RESULT_CANCELED instead of popping the fragment back
        // stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        // The amount to charge is amount minus leftAmount: 100.00 and 30.50 give 69.5, shown as
        // "69.50" by the 0.00 pattern.
        amount = getArguments().getDouble("amount", 0) - getArguments().getDouble("leftAmount", 0);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // A result of exactly zero is treated as a system error: a toast is shown and the activity
        // finishes with RESULT_CANCELED.
        if (0 != amount) {
            amountText.setText(getString(R.string.choice_type, decimalFormat.format(amount)));
        } else {
            ToastUtil.show(getActivity(), getString(R.string.system_err));
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
        typeLayout1 = (LinearLayout) view.findViewById(R.id.ll_type1);
        typeLayout2 = (LinearLayout) view.findViewById(R.id.ll_type2);
        typeLayout3 = (LinearLayout) view.findViewById(R.id.ll_type3);
        typeImage1 = (ImageView) view.findViewById(R.id.image1);
        typeImage2 = (ImageView) view.findViewById(R.id.image2);
        typeImage3 = (ImageView) view.findViewById(R.id.image3);
        typeText1 = (TextView) view.findViewById(R.id.text1);
        typeText2 = (TextView) view.findViewById(R.id.text2);
        typeText3 = (TextView) view.findViewById(R.id.text3);
        typeLayout1.setOnClickListener(this);
        typeLayout2.setOnClickListener(this);
        typeLayout3.setOnClickListener(this);
        imageLoader = ImageLoader2.getInstance(getActivity());
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Cancelling the loading dialog is handled by ChargeCancelListener, built with this
        // fragment.
        loadingDialog.setOnCancelListener(new ChargeCancelListener(this));
        // The notifier is built before the request is sent, because requestPaymentList submits it
        // and getBalance reads its timestamp.
        paymentRequest = new NetDownloadNotifier(getActivity(), logTag, handler);
        showLoading(getString(R.string.loading));
        requestPaymentList();
    }
}

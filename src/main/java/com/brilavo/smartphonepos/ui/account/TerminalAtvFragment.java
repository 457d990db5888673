/*
 * Screen that sends a typed code to the server's terminal/cdkey endpoint. A code of at least 20
 * characters is encrypted with the stored AES key, signed through Crypto.rsaEncrypt with the
 * merchant public key and posted, and the request notifier reports to the shared handler. The
 * "register" and "tryEnd" arguments decide which controls show and what the back key does. The
 * later button opens currency choice unless the stored "try" value is above 7. onViewCreated must
 * run before any click or key, so that the dialog, the notifier and the input exist.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalAtvFragment extends BaseFragment implements View.OnClickListener {
    EditText codeInput;
    private NetDownloadNotifier requestHelper;
    private LoadingDialog2 loadingDialog;
    /**
     * Shown or hidden by CodeTextWatcher as the input changes; clicking it empties the input.
     */
    ImageView clearButton;
    /**
     * Passed to the request notifier, the confirm dialog and the location service launcher.
     */
    Handler handler = new TerminalAtvHandler(this);

    /**
     * Builds the data and sign fields from the keys LoginDataLoader stores. With token T, data is
     * aesEncrypt of the encoded {tml_token, cdkey} map under aes_key. sign is the hex of
     * rsaEncrypt, under merchant_public_key, of the bytes of md5(encode({token: T}) +
     * encode({data})). Any exception is printed and the method returns.
     */
    private void submitCdkey(String cdkey) {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map m = new HashMap();
            m.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String sign = ParamEncoder.encode(m);
            // The map is reused, and clearing it keeps the token out of the encrypted payload.
            m.clear();
            m.put("tml_token", PrefsStore.getString(getActivity(), "tml_token", ""));
            m.put("cdkey", cdkey);
            String data = Crypto.aesEncrypt(ParamEncoder.encode(m),
                    PrefsStore.getString(getActivity(), "aes_key", ""));
            params.add(new BasicNameValuePair("data", data));
            m.clear();
            m.put("data", data);
            params.add(new BasicNameValuePair("sign", Crypto.toHex(Crypto
                    .rsaEncrypt(Crypto.md5(sign + ParamEncoder.encode(m)).getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")))));
            HttpRequestTaskFactory task = new HttpRequestTaskFactory(params);
            // The token also goes in the query string, and the outcome is reported through
            // requestHelper.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/terminal/cdkey?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, this.requestHelper, task);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Does nothing unless the dialog exists and is showing.
     */
    final void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing before onViewCreated has created the dialog; a null text keeps the dialog's
     * current message.
     */
    final void showLoading(String text) {
        if (this.loadingDialog != null) {
            this.loadingDialog.show();
            if (text != null) {
                this.loadingDialog.setMessage(text);
            }
        }
    }

    @Override
    public void refreshData() {
        // Skipped while titleInterface is null.
        if (this.titleInterface != null) {
            this.titleInterface.setTitle(getString(R.string.terminal_atv));
            this.titleInterface.setRightClickListener(new TerminalAtvClickListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.later:
                // The stored "try" value is parsed as a number, so a non-numeric value throws
                // NumberFormatException here; "8" shows the confirm dialog, while "7" or an empty
                // value goes on.
                String num = PrefsStore.getString(getActivity(), "try", "");
                if (!TextUtils.isEmpty(num) && Double.parseDouble(num) > 7.0d) {
                    DialogHelper.showConfirmDialog(false, getString(R.string.atv_now), getString(R.string.try_notice, Integer.valueOf(0)), getActivity(), this.handler);
                    return;
                }
                // Passes on the same arguments and adds this screen to the back stack, so back
                // returns here.
                Fragment fragment = new CurrencyChoiceFragment();
                fragment.setArguments(getArguments());
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("TerminalAtvFragment");
                transaction.replace(R.id.main, fragment);
                transaction.commit();
                return;
            case R.id.clear:
                this.codeInput.setText("");
                return;
            case R.id.confirm:
                // Trimmed before checking, so surrounding spaces neither count toward the minimum
                // nor get sent; 19 characters gets the wrong-length toast, 20 or more shows
                // loading and submits.
                String cdkey = this.codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(cdkey)) {
                    ToastUtil.show(getActivity(), getString(R.string.code_please));
                    return;
                } else if (cdkey.length() >= 20) {
                    showLoading(getString(R.string.check_code));
                    submitCdkey(cdkey);
                    return;
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.wrong_length));
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_atv_terminal, container, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // getArguments must be non-null here and in onViewCreated. In the register flow back
            // stays on this screen: it sets default, current and used currency to the RMB string,
            // shows the waiting dialog and starts the location service with the handler.
            if (getArguments().getBoolean("register", false)) {
                PrefsStore.putString(getActivity(), "defaultCurrency", getString(R.string.rmb));
                PrefsStore.putString(getActivity(), "currency", getString(R.string.rmb));
                PrefsStore.putString(getActivity(), "usedCurrency", getString(R.string.rmb));
                showLoading(getString(R.string.waitting));
                PosServiceLauncher.startServiceForLocation(getActivity(), this.handler);
                return true;
            } else if (getArguments().getBoolean("tryEnd", false)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                getActivity().finish();
                return true;
            } else {
                // Otherwise back only pops the fragment back stack; every branch consumes the key
                // by returning true.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before any listener is attached, so showLoading and submitCdkey find them
        // set.
        this.requestHelper = new NetDownloadNotifier(getActivity(), "TermminalAtvFragment", this.handler);
        this.loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        this.codeInput = (EditText) view.findViewById(R.id.code);
        View line = view.findViewById(R.id.line_password);
        this.clearButton = (ImageView) view.findViewById(R.id.clear);
        // Starts hidden because the input starts empty; CodeTextWatcher shows it once text is
        // typed.
        this.clearButton.setVisibility(View.INVISIBLE);
        this.clearButton.setOnClickListener(this);
        // register hides the header but keeps later clickable, and tryEnd hides the header and
        // removes later. Any other case draws step markers image1 to image9 and labels tv1 to tv3
        // in the main colour.
        if (getArguments().getBoolean("register", false)) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.later).setOnClickListener(this);
        } else if (getArguments().getBoolean("tryEnd", false)) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.later).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.image1).setBackgroundResource(R.drawable.line_blue);
            view.findViewById(R.id.image2).setBackgroundResource(R.drawable.point_blue);
            view.findViewById(R.id.image3).setBackgroundResource(R.drawable.line_blue);

            ((TextView) view.findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.main_color));
            view.findViewById(R.id.image4).setBackgroundResource(R.drawable.line_blue);
            view.findViewById(R.id.image5).setBackgroundResource(R.drawable.point_blue);
            view.findViewById(R.id.image6).setBackgroundResource(R.drawable.line_blue);

            ((TextView) view.findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.main_color));
            view.findViewById(R.id.image7).setBackgroundResource(R.drawable.line_blue);
            view.findViewById(R.id.image8).setBackgroundResource(R.drawable.point_blue);
            view.findViewById(R.id.image9).setBackgroundResource(R.drawable.line_blue);

            ((TextView) view.findViewById(R.id.tv3)).setTextColor(getResources().getColor(R.color.main_color));
            view.findViewById(R.id.later).setOnClickListener(this);
        }
        view.findViewById(R.id.confirm).setOnClickListener(this);
        this.codeInput.addTextChangedListener(new CodeTextWatcher(this));
        this.codeInput.setOnFocusChangeListener(new FocusBackgroundListener(this, line));
        // The focus listener is attached first, so focus gained here recolours the underline at
        // once.
        this.codeInput.requestFocus();
    }
}

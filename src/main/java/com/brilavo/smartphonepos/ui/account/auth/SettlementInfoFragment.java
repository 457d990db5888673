/*
 * Collects a merchant's settlement bank details and sends them to the server's bank-info
 * registration endpoint. onViewCreated fills the inputs from stored preferences and attaches
 * listener classes that hold this fragment. refreshData sets the title bar for either the numbered
 * authentication step or the standalone complement mode. submitBankInfo reads the stored values,
 * encrypts and signs them, and queues the request through TaskManager with a notifier that reports
 * to settlementHandler. requestState records which request is pending, so cancelRequest can remove
 * that queued task by the notifier's timestamp.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.ChooseMemberDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettlementInfoFragment extends BaseFragment implements
  View.OnClickListener {

	LinearLayout contentLayout;
	EditText bankNoEdit, accountNameEdit, bankNameEdit, bankAccountEdit,
	idNoEdit;
	RadioGroup accountTypeGroup, accountIdentityGroup;
	RadioGroup cardSituationGroup;
    LinearLayout additionalLayout;
    TextView typeText;
    private ImageView typeArrow;
	private LoadingDialog2 loadingDialog;
	private NetDownloadNotifier requestHelper;
	/**
	 * Request-kind id for the bank-info submission; it must stay a compile-time constant because
	 * getLimit uses it as a switch case.
	 */
	private final int defaultType = 1;
	/**
	 * Zero means no request has been started; submitBankInfo sets it to defaultType.
	 */
	int requestState = 0;
    /**
     * Identifies the ID-type chooser in the dialog that onClick opens, which reports its choice to
     * settlementHandler.
     */
    private final int idTypeRequestCode = 1011;
	/**
	 * Read from the "complement" argument in onViewCreated; switches the title and right button
	 * between the standalone settlement form and step 3 of 5.
	 */
	boolean isComplement = false ;

	/**
	 * Maps a request kind to the timestamp TaskManager uses to find its task: defaultType gives
	 * the notifier's timestamp, and any other kind gives 0.
	 */
	private long getLimit(int request) {
		switch (request) {
			case defaultType:
				return requestHelper.getTimestamp();
			default:
				return 0;
		}
	}

	/**
	 * onViewCreated adds this watcher before it sets the stored account number, so the loaded text
	 * already passes through the watcher.
	 */
	private void addInputWatcher(EditText editText) {
		editText.addTextChangedListener(new CardNumberWatcher(this, editText));
	}

	/**
	 * Does nothing before onViewCreated creates the dialog; a null description keeps the dialog's
	 * current message.
	 */
	private void showLoading(String description) {
		if (loadingDialog != null) {
			loadingDialog.show();
			if (description != null){
				loadingDialog.setMessage(description);
			}
		}
	}

	final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * With state 0 nothing has been submitted, so no task is removed; otherwise the task whose
	 * timestamp getLimit returns is dropped from TaskManager.
	 */
	final synchronized void cancelRequest() {
		if (requestState != 0) {
			long taskLimit = getLimit(requestState);
			TaskManager.getInstance().removeByTimestamp(taskLimit);
		}
	}

	/**
	 * Sends the values stored in preferences, not the current text of the edit fields, so those
	 * values must be saved before this runs. The plain parameters are encoded and AES-encrypted
	 * with the stored key into "data", and the sign is built from the token parameter string plus
	 * the encoded data pair. Any exception during encoding, encryption or submission is shown as a
	 * network error through the handler.
	 */
	final void submitBankInfo() {
		showLoading(getString(R.string.submiting));
		// Set before the task is queued so that cancelRequest looks up this request's timestamp.
		requestState = defaultType;
		List<NameValuePair> paramList = ParamListFactory.create();
		try {
			Map<String, String> tokenProperty = new HashMap<String, String>();
			tokenProperty.put("token", PrefsStore.getString(getActivity(), "token",
					""));
			String tokenParam = ParamEncoder.encode(tokenProperty);
			Map<String, String> dataParam = new HashMap<String, String>();
			dataParam.put("account_name",
					PrefsStore.getString(getActivity(), "account_name", "DKH"));
			dataParam.put("account_no",
					PrefsStore.getString(getActivity(), "account_no",
							"1688888888"));
			dataParam.put("bank_name",
					PrefsStore.getString(getActivity(), "bank_name", "DKH"));
			dataParam.put("bank_no",
					PrefsStore.getString(getActivity(), "bank_no", "1688888888"));
			dataParam.put("account_type", PrefsStore.getInt(getActivity(),
					"account_type", 2) + "");
			int accountBoss = PrefsStore.getInt(getActivity(), "account_boss", 1);
			dataParam.put("account_boss", accountBoss + "");
			// Only the value 2, which onViewCreated shows as the relatives option, adds the
			// holder's ID type and number.
			if (accountBoss == 2) {
				// Stored ID types carry a one-character code prefix; the request sends only that
				// prefix (the default yields "1"), while onViewCreated displays the rest.
				dataParam.put("account_id_type",
						PrefsStore.getString(getActivity(), "account_id_type",
								"1居民身份证").substring(0, 1));
				dataParam.put(
						"account_id_no",
						PrefsStore.getString(getActivity(), "account_id_no", ""));
			}
			String dataParamStr = ParamEncoder.encode(dataParam);
			String paramEnData = Crypto
					.aesEncrypt(dataParamStr, PrefsStore.getString(getActivity(),
							"aes_key", ""));
			paramList.add(new BasicNameValuePair("data", paramEnData));
			Map<String, String> paramCopy = new HashMap<String, String>();
			paramCopy.put("data", paramEnData);
			// sign = hex(RSA(md5(token params + data params)))
			String signData = tokenParam
					+ ParamEncoder.encode(paramCopy);
			String signStr = Crypto.md5(signData);
			byte[] signEncrypt = Crypto
					.rsaEncrypt(
							signStr.getBytes(),
							PrefsStore.getString(getActivity(), "merchant_public_key",
									""));
			String sign = Crypto.toHex(signEncrypt);
			paramList.add(new BasicNameValuePair("sign", sign));
			HttpRequestTaskFactory requestTask = new HttpRequestTaskFactory(paramList);
			// The token travels both inside the signed parameters and in the query string.
			String url = AppData.serverUrl + "/register/bank_info?token="
					+ PrefsStore.getString(getActivity(), "token", "");
			// The notifier was created in onViewCreated with settlementHandler, so the response is
			// handled there.
			TaskManager.getInstance().submit(getActivity(), url, 0,
					requestHelper, requestTask);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}
	}


	@Override
	public void refreshData() {
		// Outside complement mode the title shows step 3 of 5 and the right button advances with
		// SettlementInfoClickListener; in complement mode the button submits with
		// SettlementSubmitClickListener.
		if (titleInterface != null) {
			titleInterface.setTitle(isComplement ? getString(R.string.settlement_info) : getString(R.string.auth) + " 3/5");
			titleInterface.setRightClickListener(new SettlementBackClickListener(this));
			titleInterface.setRightButton(isComplement ? getString(R.string.submit) : getString(R.string.xyb), isComplement ? new SettlementSubmitClickListener(this) : new SettlementInfoClickListener(this));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 belongs to the SearchActivity launched from the search button; a
		// successful result fills the bank number and bank name.
		if (requestCode == 0) {
			if (resultCode == getActivity().RESULT_OK) {
				bankNoEdit.setText(data.getStringExtra("bankNo"));
				bankNameEdit.setText(data.getStringExtra("bankName"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.search:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivityForResult(intent, 0);
				break;
			// The dialog lists the id_type array and reports the choice to settlementHandler,
			// tagged with idTypeRequestCode.
			case R.id.rl_type:
				new ChooseMemberDialog(getActivity(), R.style.dialogstyle2,
						getResources().getStringArray(R.array.id_type),
						getString(R.string.id_type), idTypeRequestCode,
						settlementHandler).show();
				break;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settlement_info, null, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The fragment must be created with arguments; a missing "complement" key reads as false.
		isComplement = getArguments().getBoolean("complement");
		requestHelper = new NetDownloadNotifier(getActivity(), "SettlementInfoFragment", settlementHandler);
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new SettlementCancelListener(this));
		contentLayout = (LinearLayout) view.findViewById(R.id.ll);
		bankNoEdit = (EditText) view.findViewById(R.id.bank_no);
		accountNameEdit = (EditText) view.findViewById(R.id.account_name);
		bankNameEdit = (EditText) view.findViewById(R.id.bank_name);
		bankAccountEdit = (EditText) view.findViewById(R.id.bank_account);
		cardSituationGroup = (RadioGroup) view.findViewById(R.id.card_situation);
		accountTypeGroup = (RadioGroup) view.findViewById(R.id.account_type);
		accountIdentityGroup = (RadioGroup) view.findViewById(R.id.account_identity);
		view.findViewById(R.id.search).setOnClickListener(this);
		idNoEdit = (EditText) view.findViewById(R.id.id);
        view.findViewById(R.id.rl_type).setOnClickListener(this);
        typeText = (TextView) view.findViewById(R.id.tv_type);
        typeArrow = (ImageView) view.findViewById(R.id.iv_type);
        additionalLayout = (LinearLayout) view.findViewById(R.id.additional);
        // Shows the stored ID type without its first character, which is the code that
        // submitBankInfo sends.
        String type = PrefsStore.getString(getActivity(), "account_id_type", "");
        if (!TextUtils.isEmpty(type)){
            typeText.setText(type.subSequence(1, type.length()));
        }
        // Listeners are attached before the check calls below, so the initial selections also
        // reach them.
        cardSituationGroup.setOnCheckedChangeListener(new HaveCardCheckListener(this));
		accountTypeGroup.setOnCheckedChangeListener(new AccountTypeCheckListener(this));
		accountIdentityGroup.setOnCheckedChangeListener(new BossCheckListener(this));
        cardSituationGroup.check(R.id.have);
        // Stored account_type 2 selects personal and any other value selects company; account_boss
        // 1 selects self and any other value selects relatives.
        accountTypeGroup.check(PrefsStore.getInt(getActivity(), "account_type", 2) == 2 ? R.id.personal : R.id.company);
		accountIdentityGroup.check(PrefsStore.getInt(getActivity(), "account_boss", 1) == 1 ? R.id.self : R.id.relatives);
		// Numeric input plus this key listener limits the ID number to digits and x or X.
		idNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		idNoEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
		idNoEdit.setText(PrefsStore.getString(getActivity(), "account_id_no", ""));
		addInputWatcher(bankAccountEdit);
		bankNoEdit.setText(PrefsStore.getString(getActivity(), "bank_no", ""));
		accountNameEdit.setText(PrefsStore.getString(getActivity(), "account_name", ""));
		bankAccountEdit.setText(PrefsStore.getString(getActivity(), "account_no", ""));
		bankNameEdit.setText(PrefsStore.getString(getActivity(), "bank_name", ""));
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The initializer runs at construction, before onViewCreated passes settlementHandler to
	 * NetDownloadNotifier.
	 */
	Handler settlementHandler = new SettlementHandler(this);
}

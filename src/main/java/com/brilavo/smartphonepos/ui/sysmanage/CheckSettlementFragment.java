/*
 * Shows the settlement details as a read-only form. onViewCreated fills the bank, account and
 * identity fields from PrefsStore, lets a stored bank_info JSON override three of them, then
 * disables every input and group and hides the search view. A NetDownloadNotifier tied to
 * CheckSettlementHandler supplies the timestamp that requestSettlement uses to remove a pending
 * task from TaskManager. The loading dialog's cancel goes to CheckSettlementCancelListener.
 * onActivityResult refills the bank fields from a returned result, and onClick opens an ID-type
 * picker popup.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.CheckableTextAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.json.JSONObject;

/**
 * 查询结算信息
 */
public class CheckSettlementFragment extends BaseFragment implements View.OnClickListener {
    private EditText bankNoInput;
    private EditText accountNameInput;
    private EditText bankNameInput;
    private EditText bankAccountInput;
    private EditText idNumberInput;
    private RadioGroup cardSituationGroup;
    private RadioGroup accountTypeGroup;
    private RadioGroup accountIdentityGroup;
    private NetDownloadNotifier requestHelper;
    private LoadingDialog2 loadingDialog;
    /**
     * The only settlementType value that queryAmount maps to a task timestamp.
     */
    private final int settlementMode = 1;
    private LinearLayout contentLayout;
    /**
     * While this stays 0, requestSettlement does nothing.
     */
    int settlementType = 0;
    private boolean initialized = false;
    TextView typeText;
    ImageView typeIcon;
    LinearLayout additionalLayout;

    /**
     * Returns requestHelper's timestamp for type 1 and 0 for any other type; it needs
     * onViewCreated to have created requestHelper.
     */
    private long queryAmount(int type) {
        switch (type) {
            case settlementMode:
                return requestHelper.getTimestamp();
            default:
                return 0L;
        }
    }

    /**
     * Attached before the stored account number is set, so that initial text also passes through
     * CardNumberTextWatcher.
     */
    private void watchFormat(EditText editText) {
        editText.addTextChangedListener(new CardNumberTextWatcher(this, editText));
    }

    /**
     * Handed to NetDownloadNotifier in onViewCreated, so request results are delivered to
     * CheckSettlementHandler.
     */
    Handler requestHandler = new CheckSettlementHandler(this);

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Removes the TaskManager task keyed by the timestamp from queryAmount, and synchronized makes
     * calls on this instance run one at a time. With settlementType 1 the key is requestHelper's
     * timestamp; any other non-zero type passes 0.
     */
    final synchronized void requestSettlement() {
        long taskID;
        if (settlementType != 0) {
            taskID = queryAmount(settlementType);
            TaskManager.getInstance().removeByTimestamp(taskID);
        }

    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.settlement_info));
            titleInterface.setRightClickListener(new CheckSettlementBackListener(this));
            titleInterface.setLeftVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        requestHelper = new NetDownloadNotifier(getActivity(), "SettlementInfoFragment", requestHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new CheckSettlementCancelListener(this));
        contentLayout = (LinearLayout) view.findViewById(R.id.ll);
        bankNoInput = (EditText) view
                .findViewById(R.id.bank_no);
        accountNameInput = (EditText) view.findViewById(R.id.account_name);
        bankNameInput = (EditText) view.findViewById(R.id.bank_name);
        bankAccountInput = (EditText) view.findViewById(R.id.bank_account);
        cardSituationGroup = (RadioGroup) view.findViewById(R.id.card_situation);
        accountTypeGroup = (RadioGroup) view.findViewById(R.id.account_type);
        accountIdentityGroup = (RadioGroup) view.findViewById(R.id.account_identity);
        idNumberInput = (EditText) view.findViewById(R.id.id);
        typeText = (TextView) view.findViewById(R.id.tv_type);
        typeIcon = (ImageView) view.findViewById(R.id.iv_type);
        additionalLayout = (LinearLayout) view.findViewById(R.id.additional);

        String accountIdTypeStr = PrefsStore.getString(getActivity(), "account_id_type", "");
        // Drops the first character of the stored ID type, so a one-character value yields empty
        // text; when nothing is stored, the label keeps its layout text.
        if (!TextUtils.isEmpty(accountIdTypeStr)) {
            typeText.setText(accountIdTypeStr.subSequence(1, accountIdTypeStr.length()));
        }
        accountIdentityGroup.setOnCheckedChangeListener(new CheckSettlementRadioListener(this));
        cardSituationGroup.check(R.id.have);
        // A stored account_type of 2, or none (the default is 2), checks personal, and any other
        // value checks company. Likewise, account_boss of 1 or missing checks self, and anything
        // else checks relatives.
        accountTypeGroup.check(PrefsStore.getInt(getActivity(), "account_type", 2) == 2 ? R.id.personal : R.id.company);
        accountIdentityGroup.check(PrefsStore.getInt(getActivity(), "account_boss", 1) == 1 ? R.id.self : R.id.relatives);
        watchFormat(bankAccountInput);
        String bankAccount = PrefsStore.getString(getActivity(), "account_no", "");
        String accountName = PrefsStore.getString(getActivity(), "account_name", "");
        String bankName = PrefsStore.getString(getActivity(), "bank_name", "");

        // When bank_info holds JSON with a "merchant" object, its account_no, account_name and
        // bank_name replace the separate prefs. An error is swallowed, and values read before it
        // stay replaced: if only account_name is missing, bankAccount takes the JSON value while
        // accountName and bankName keep the prefs values.
        String bankInfo = PrefsStore.getString(getActivity(), "bank_info", "");
        if (!TextUtils.isEmpty(bankInfo)) {
            try {
                JSONObject json = new JSONObject(bankInfo).getJSONObject("merchant");
                bankAccount = json.getString("account_no");
                accountName = json.getString("account_name");
                bankName = json.getString("bank_name");
            } catch (Exception e) {

            }
        }
        // bank_no always comes from its own pref, never from bank_info.
        bankNoInput.setText(PrefsStore.getString(getActivity(), "bank_no", ""));
        accountNameInput.setText(accountName);
        bankAccountInput.setText(bankAccount);
        bankNameInput.setText(bankName);
        // From here the screen is view-only: the type arrow is hidden, search is removed, and
        // every radio button, group and text field is disabled.
        typeIcon.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.search).setVisibility(View.GONE);
        view.findViewById(R.id.have).setEnabled(false);
        view.findViewById(R.id.no).setEnabled(false);
        view.findViewById(R.id.personal).setEnabled(false);
        view.findViewById(R.id.company).setEnabled(false);
        view.findViewById(R.id.self).setEnabled(false);
        view.findViewById(R.id.relatives).setEnabled(false);
        idNumberInput.setEnabled(false);
        bankNameInput.setEnabled(false);
        accountNameInput.setEnabled(false);
        bankAccountInput.setEnabled(false);
        bankNoInput.setEnabled(false);
        cardSituationGroup.setEnabled(false);
        accountIdentityGroup.setEnabled(false);
        accountTypeGroup.setEnabled(false);
        // The base class runs last, after all fields are bound and filled.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        View v = inflater.inflate(R.layout.fragment_settlement_info, null, false);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    bankNoInput.setText(data.getStringExtra("bankNo"));
                    bankNameInput.setText(data.getStringExtra("bankName"));
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_type) {
            View inflate = getActivity().getLayoutInflater().inflate(R.layout.popup_spinner, null);
            PopupWindow popupWindow = new PopupWindow(inflate, -1, -2, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(-1));
            ListView listview = (ListView) inflate.findViewById(R.id.listview);
            typeIcon.setBackgroundResource(R.drawable.arr_up);
            String[] items = getResources().getStringArray(R.array.id_type);
            listview.setAdapter(new CheckableTextAdapter(getActivity(), items, null));
            listview.setOnItemClickListener(new AccountTypeItemClickListener(this, items, popupWindow));
            popupWindow.showAsDropDown(typeText);
        }

    }
}

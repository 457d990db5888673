/*
 * Shows one account record passed in through the fragment arguments under the key "data".
 * onViewCreated fills the remark, time, id, signed amount, type and status views from it once.
 * refreshData builds the title from the same type code and makes the right-side click finish the
 * host activity. refreshData reads recordData, so it depends on onViewCreated having run first,
 * while recordData is still null before that.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.model.RecordsModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.text.DecimalFormat;
import java.text.Format;

public class RecordDetailFragment extends BaseFragment {

    private TextView typeView;

    private TextView amountView;

    private TextView statusView;

    private TextView timeView;

    private TextView idView;

    private TextView remarkView;

    /**
     * Fixed two-decimal pattern, built in onViewCreated and used by both sign branches of the
     * amount.
     */
    private Format amountFormat;

    /**
     * Every view and the title come from this record's string fields; type, status and amount must
     * hold decimal numbers for the parsing below.
     */
    private RecordsModel.RecordData recordData;

    @Override
    public void refreshData() {
        // acl_type must parse as an int, or parseInt throws NumberFormatException; codes 1 to 9
        // choose the word put into the record_detai_title format, and any other code leaves the
        // title as it was.
        switch (Integer.parseInt(recordData.getAcl_type())) {
            case 1:
                titleInterface
                        .setTitle(getString(R.string.record_detai_title, getString(R.string.cz)));
                break;
            case 2:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.income)));
                break;
            case 3:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.app_income)));
                break;
            case 4:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.outcome)));
                break;
            case 5:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.withdraw)));
                break;
            case 6:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.buy_app)));
                break;
            case 7:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.other_cost)));
                break;
            case 8:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.marketing_cost)));
                break;
            case 9:
                titleInterface.setTitle(getString(R.string.record_detai_title,
                        getString(R.string.other_income)));
                break;
        }
        // These title settings run for every type code, including unmatched ones.
        titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
        titleInterface.setLeftVisible(true);
        // Empty label and no listener on the left button; leaving the screen is wired to the right
        // click below instead.
        titleInterface.setLeftButton("", null);
        titleInterface.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against container;
        // the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_record_detail, null, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeView = (TextView) view.findViewById(R.id.type);
        amountView = (TextView) view.findViewById(R.id.amount);
        statusView = (TextView) view.findViewById(R.id.status);
        timeView = (TextView) view.findViewById(R.id.time);
        idView = (TextView) view.findViewById(R.id.id);
        remarkView = (TextView) view.findViewById(R.id.remark);

        amountFormat = new DecimalFormat("0.00");

        // The arguments must hold a parcelable under "data", because every read below dereferences
        // recordData.
        recordData = getArguments().getParcelable("data");

        //备注如果为空，显示默认备注
        if(!TextUtils.isEmpty(recordData.getAcl_remark())){
            // TextUtils.isEmpty treats null and "" alike, so both fall back to no_remark.
            remarkView.setText(recordData.getAcl_remark());
        }else {
            remarkView.setText(getString(R.string.no_remark));
        }

        //时间
        timeView.setText(recordData.getAcl_time());

        //id
        idView.setText(recordData.getAcl_id());

        //带加减符号的金额
        if (!recordData.getAcl_amount().contains("-")) {
            // Amounts are in hundredths: "12345" becomes 123.45 and shows "+123.45" in main_color,
            // while "-500" already carries its sign and shows "-5.00" in sec_deep_txt_color. The
            // test is on the raw text, so "0" also gets a plus sign.
            amountView.setText("+" + amountFormat.format(Double.parseDouble(recordData.getAcl_amount()) / 100));
            amountView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            amountView.setText(amountFormat.format(Double.parseDouble(recordData.getAcl_amount()) / 100));
            amountView.setTextColor(getResources().getColor(R.color.sec_deep_txt_color));
        }

        //类型
        switch (Integer.parseInt(recordData.getAcl_type())) {
            // Same code table as the title in refreshData; an unmatched code leaves typeView with
            // whatever text the layout gave it.
            case 1:
                typeView.setText(getString(R.string.cz));
                break;
            case 2:
                typeView.setText(getString(R.string.income));
                break;
            case 3:
                typeView.setText(getString(R.string.app_income));
                break;
            case 4:
                typeView.setText(getString(R.string.outcome));
                break;
            case 5:
                typeView.setText(getString(R.string.withdraw));
                break;
            case 6:
                typeView.setText(getString(R.string.buy_app));
                break;
            case 7:
                typeView.setText(getString(R.string.other_cost));
                break;
            case 8:
                typeView.setText(getString(R.string.marketing_cost));
                break;
            case 9:
                typeView.setText(getString(R.string.other_income));
                break;
        }

        //状态
        switch (Integer.parseInt(recordData.getAcl_status())) {
            // Status 1 is success and 2 is processing; every other number, including 0 or
            // negatives, shows as failed, and non-numeric text throws before any case is reached.
            case 1:
                statusView.setText(getString(R.string.success));
                break;
            case 2:
                statusView.setText(getString(R.string.processing));
                break;
            default:
                statusView.setText(getString(R.string.failed));
                break;
        }
    }
}

/*
 * Renders trade totals as titled cards with one line per currency. Every bind empties
 * contentLayout and rebuilds it. Position 3 takes getRefundList() and extra bottom padding, while
 * every other position takes getIncomeList(). Amounts arrive as strings in hundredths and are
 * divided by 100 and printed with two decimals after the currency sign.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class DataReportAdapter extends BaseAdapter {
    private Context context;
    private List<TradeTotalData> reports;
    public DataReportAdapter(Context context, List<TradeTotalData> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        // Count follows reports; the refund layout at position 3 appears only when the list has at
        // least four entries.
        return reports.size();
    }

    @Override
    public Object getItem(int i) {
        return reports.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, com.brilavo.smartphonepos.sxnx.R.layout.item_data_report_main, null);
        }
        //Title
        TextView titleView = view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.titleView);
        //内容
        LinearLayout contentLayout = view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.contentLayout);
        LinearLayout parentLayout = view.findViewById(com.brilavo.smartphonepos.sxnx.R.id.parentLayout);

        titleView.setText(reports.get(i).getPmt_name());
        // convertView may be recycled from another position, so lines added there are removed
        // before new ones are added.
        contentLayout.removeAllViews();
        // The refund branch is chosen by index alone, not by any field of the data.
        if (i != 3) {
            // Padding is set in both branches so a recycled refund row does not keep its 10 dp
            // bottom padding.
            parentLayout.setPadding(0, 0, 0, 0);
            for (DataReportModel.IncomeBean income: reports.get(i).getIncomeList()) {
                View contView = View.inflate(context, R.layout.item_data_rm_content, null);
                TextView currencyNameView = contView.findViewById(R.id.currencyNameView);
                // The amount string is parsed as a double and divided by 100, so a trade_amount of
                // "12345" with sign $ prints as $ 123.45; a non-numeric string makes parseDouble
                // throw.
                TextView amountView = contView.findViewById(R.id.amountTextView);
                //实收币种
                currencyNameView.setText(income.getCurrency());
                //实收金额
                amountView.setText(String.format("%s %.2f", income.getCurrency_sign(), Double.parseDouble(income.getTrade_amount())/100));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(contView, layoutParams);
            }
        } else {
            // 10 dp is converted to pixels with AppData.screenDensity, so density 3 gives 30 px.
            parentLayout.setPadding(0, 0, 0, (int)(10 * AppData.screenDensity));
            // Refund lines use the same line layout and amount formula as income lines.
            for (DataReportModel.RefundBean refund: reports.get(i).getRefundList()) {
                View contView = View.inflate(context, R.layout.item_data_rm_content, null);
                TextView currencyNameView = contView.findViewById(R.id.currencyNameView);
                TextView amountView = contView.findViewById(R.id.amountTextView);
                //退款币种
                currencyNameView.setText(refund.getCurrency());
                //退款金额
                amountView.setText(String.format("%s %.2f", refund.getCurrency_sign(), Double.parseDouble(refund.getTrade_amount())/100));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(contView, layoutParams);
            }
        }
        return view;
    }
}

/*
 * Builds shift handover summary rows, one per TradeTotalData, each titled with the payment name
 * and holding an income section and a refund section. For each section, getView inflates one line
 * per currency entry showing a label (visible on the first line only), the net amount and the
 * transaction count. A divider shows only when both sections have lines. The constructor measures
 * the two section labels once so label cells share one width across all rows.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.ImageLoader2;

import java.util.List;

/**
 * Trade Total, 交班Detail
 */
public class HandOverTradeTotalAdapter extends BaseAdapter {
    private Context context;
    private List<TradeTotalData> reports;
    /**
     * Pixel width of the wider of the two label strings, measured in the constructor and applied
     * to every label cell.
     */
    private int labelWidth = 0;
    private ImageLoader2 helper;

    public HandOverTradeTotalAdapter(Context context, List<TradeTotalData> reports) {
        this.context = context;
        this.reports = reports;
        helper = new ImageLoader2(true, context);

        // This line view is inflated only to measure text and is never added to any list.
        View root = View.inflate(context, R.layout.item_trade_total_itemview, null);
        TextView currencyTextView = root.findViewById(R.id.currencyTextView);
        currencyTextView.setText(context.getString(R.string.ss));
        // measure(0, 0) gives the unconstrained width of the current text: first the income label,
        // then the refund label.
        currencyTextView.measure(0, 0);
        labelWidth = currencyTextView.getMeasuredWidth();
        currencyTextView.setText(context.getString(R.string.refund));
        currencyTextView.measure(0, 0);
        // Keeps the larger width, so measurements of 84 px and 96 px give 96.
        labelWidth = (labelWidth > currencyTextView.getMeasuredWidth()) ? labelWidth : currencyTextView.getMeasuredWidth();
    }

    @Override
    public int getCount() {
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
        View convertView = view;

        // Only a newly inflated row gets its title width fixed. Measuring a five-character sample
        // makes the title column that wide whatever the payment name is.
        if (convertView == null) {
            //背景View
            convertView = View.inflate(context, R.layout.item_handover_list_content, null);
            TextView lab = convertView.findViewById(R.id.dateTextView);
            lab.setText("我我我我我");
            lab.measure(0, 0);
            ViewGroup.LayoutParams layoutParams = lab.getLayoutParams();
            // The width is written into the title's own layout params object, which the view keeps
            // using at layout.
            layoutParams.width = lab.getMeasuredWidth();
        }

        TextView typeTextView = convertView.findViewById(R.id.dateTextView);
        LinearLayout rightLayout = convertView.findViewById(R.id.rightContentLayout);

        TradeTotalData tradeTotalData = reports.get(i);

        LinearLayout refundLayout = convertView.findViewById(R.id.refundLayout);
        LinearLayout realAmtLayout = convertView.findViewById(R.id.realAmtLayout);
        TextView actNameTextView = convertView.findViewById(R.id.dateTextView);
        View refundLineView = convertView.findViewById(R.id.refundLineView);

        boolean isDiyPay = "Diy".equals(tradeTotalData.getPmt_tag());

        actNameTextView.setText(tradeTotalData.getPmt_name());

        // Counts how many of the two sections received lines (0 to 2); this decides the divider
        // below.
        int lineNum = 0;

        //构建布局
        realAmtLayout.removeAllViews();
        // The section was just emptied because a recycled row still holds lines from its earlier
        // position. An empty or null income list hides the section.
        if(tradeTotalData.getIncomeList() != null && tradeTotalData.getIncomeList().size() > 0) {
            realAmtLayout.setVisibility(View.VISIBLE);
            for (int i1 = 0; i1 < tradeTotalData.getIncomeList().size(); i1++) {
                View itemView_ = View.inflate(context, R.layout.item_trade_total_itemview, null);
                TextView cTextView = itemView_.findViewById(R.id.currencyTextView);
                TextView contentView = itemView_.findViewById(R.id.content);
                //笔数
                TextView countNumView = itemView_.findViewById(R.id.countNum);
                // Every label cell gets the shared labelWidth, so amounts in both sections start
                // at the same x.
                ViewGroup.LayoutParams cLp = cTextView.getLayoutParams();
                cLp.width = labelWidth;
                // Each line carries the label text, but only the first shows it. INVISIBLE keeps
                // the cell's width so later lines stay aligned.
                if (0 == i1) {
                    cTextView.setText(context.getString(R.string.ss));
                    cTextView.setVisibility(View.VISIBLE);
                } else {
                    cTextView.setText(context.getString(R.string.ss));
                    cTextView.setVisibility(View.INVISIBLE);
                }
                // A missing or non-numeric discount counts as 0. The parse error is printed and
                // the line is still shown.
                double discount = 0.00;
                if (null != tradeTotalData.getIncomeList().get(i1).getTrade_discout_amount()) {
                    try {
                        discount = Double.parseDouble(tradeTotalData.getIncomeList().get(i1).getTrade_discout_amount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Net amount is (trade_amount - discount) / 100 with two decimals: trade_amount
                // "10000" and discount "500" print as the sign followed by 95.00.
                contentView.setText(String.format("%s %.2f", tradeTotalData.getIncomeList().get(i1).getCurrency_sign(), (Double.parseDouble(tradeTotalData.getIncomeList().get(i1).getTrade_amount()) - discount) / 100));
                // The format is %s followed by the print_per string, so the count comes before
                // that suffix.
                countNumView.setText(String.format("%s" + context.getString(R.string.print_per), tradeTotalData.getIncomeList().get(i1).getTrans_count()));
                countNumView.measure(0, 0);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                // The amount's right margin reserves the measured count width plus 10 raw pixels
                // (not scaled by density), so the amount and the count do not overlap.
                marginLayoutParams.rightMargin = countNumView.getMeasuredWidth() + 10;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                realAmtLayout.addView(itemView_, layoutParams);
            }
            // Added once per section, not once per line.
            lineNum += 1;
        } else {
            realAmtLayout.setVisibility(View.GONE);
        }

        // Unlike the income section, the refund layout is never hidden; an empty refund list just
        // leaves it with no children.
        refundLayout.removeAllViews();
        if(tradeTotalData.getRefundList() != null && tradeTotalData.getRefundList().size() > 0) {
            for (int i2 = 0; i2 < tradeTotalData.getRefundList().size(); i2++) {
                View itemView2_ = View.inflate(context, R.layout.item_trade_total_itemview, null);
                TextView cTextView = itemView2_.findViewById(R.id.currencyTextView);
                TextView contentView = itemView2_.findViewById(R.id.content);
                //笔数
                TextView countNumView = itemView2_.findViewById(R.id.countNum);
                ViewGroup.LayoutParams cLp = cTextView.getLayoutParams();
                cLp.width = labelWidth;
                // Same labelling rule as income: only the first refund line shows its label.
                if (0 == i2) {
                    cTextView.setText(context.getString(R.string.tk));
                    cTextView.setVisibility(View.VISIBLE);
                } else {
                    cTextView.setText(context.getString(R.string.tk));
                    cTextView.setVisibility(View.INVISIBLE);
                }
                double discount2 = 0.00;
                if (null != tradeTotalData.getRefundList().get(i2).getTrade_discout_amount()) {
                    try {
                        discount2 = Double.parseDouble(tradeTotalData.getRefundList().get(i2).getTrade_discout_amount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Refund amounts use the same net formula as income, (trade_amount - discount) /
                // 100.
                contentView.setText(String.format("%s %.2f", tradeTotalData.getRefundList().get(i2).getCurrency_sign(), (Double.parseDouble(tradeTotalData.getRefundList().get(i2).getTrade_amount()) - discount2) / 100));
                countNumView.setText(String.format("%s" + context.getString(R.string.print_per), tradeTotalData.getRefundList().get(i2).getTrans_count()));
                countNumView.measure(0, 0);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                marginLayoutParams.rightMargin = countNumView.getMeasuredWidth() + 10;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                refundLayout.addView(itemView2_, layoutParams);
            }
            lineNum += 1;
        }

        // The divider shows only when both income and refund lines exist (lineNum 2); with one
        // section or none it is GONE.
        if (2 == lineNum) {
            refundLineView.setVisibility(View.VISIBLE);
        } else {
            refundLineView.setVisibility(View.GONE);
        }
        return convertView;
    }
}

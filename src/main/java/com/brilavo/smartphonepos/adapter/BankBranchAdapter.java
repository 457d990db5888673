/*
 * Lists bank branches by branch name, one row per entry, reusing recycled row views. The text size
 * is applied only when a row is first inflated, while the text, the color and the hidden arrow are
 * reset on every bind.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.BankModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 银行支行适配器
 */
public class BankBranchAdapter extends BaseAdapter {

    public BankBranchAdapter(Context context, ArrayList<BankModel.Banks> branches) {
        this.context = context;
        this.branches = branches;
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int position) {
        return branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false);
            textView = (TextView) convertView.findViewById(R.id.tv_item);
            // The size scales with the screen, and recycled rows keep the size set here.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(context, 0.0319f));
        }

        // Looked up again on every bind because the shared field may still hold another row's
        // view.
        textView = (TextView) convertView.findViewById(R.id.tv_item);
        rightIcon = (ImageView) convertView.findViewById(R.id.right);
        textView.setText(branches.get(position).getBranch_name());
        textView.setTextColor(context.getResources().getColor(R.color.sec_deep_txt_color));
        // 图标箭头去掉
        rightIcon.setVisibility(View.INVISIBLE);
        return convertView;

    }

    private Context context;
    private ArrayList<BankModel.Banks> branches;
    /**
     * These hold the views of the row bound most recently, not of any one row.
     */
    private TextView textView;
    private ImageView rightIcon;


}

/*
 * Shows an array of strings as plain text rows with a chosen gravity and left and top padding.
 * Each getView builds a new LinearLayout holding one TextView and ignores the recycled view, so
 * rows keep no state between binds.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * 没有功能设置，只是单纯的显示字符串用的Adapter.
 * 可以通过构造函数动态设置Text的其他属性
 */
public class StringListAdapter extends BaseAdapter {

    /**
     * 构造方法.
     */
    public StringListAdapter(Context context, String[] items) {
        //默认显示在正中间
        this(context, items, Gravity.CENTER, 0, 0);
    }

    /**
     * 构造方法.
     */
    public StringListAdapter(Context context, String[] items, int gravity, int paddingLeft, int paddingTop) {
        this.context = context;
        this.items = items;
        this.gravity = gravity;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int arg0) {
        return items[arg0];
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int arg0, View arg1, ViewGroup arg2) {

        LinearLayout ll = new LinearLayout(context);

        TextView textView = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These margins are raw pixels, 10 above and 10 below the text.
        params.topMargin = 10;
        params.bottomMargin = 10;
        ll.addView(textView, params);

        textView.setGravity(gravity);

        // Only left and top padding are set; right and bottom stay 0.
        textView.setPadding(paddingLeft, paddingTop, 0, 0);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 18dp.
        textView.setTextSize(1, 18);
        textView.setTextColor(context.getResources().getColor(R.color.qian_line_color));

        textView.setText(items[arg0]);

        return ll;
    }

    /**
     * 上下文.
     */
    private Context context;

    /**
     * 需要显示的内容列表.
     */
    private String[] items;

    /**
     * 文字的方向.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Both constructors overwrite the initial values with the values passed in.
     */
    private int paddingLeft = 0;

    private int paddingTop = 0;
}

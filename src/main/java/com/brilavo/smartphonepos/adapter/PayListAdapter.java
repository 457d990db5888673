/*
 * Lists payment detail rows as "name：content" pairs, with the name column as wide as the widest
 * name so the contents line up. The constructor loads a font from assets and measures every name
 * once; getView uses that width for the name label and the divider line. Row height is the
 * parent's height split by rowCount, or a fixed screen-scaled height on tablets when rowCount is
 * 0. Content color comes from a code on each item, and content size depends on whether the name
 * contains a given string resource.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

/**
 * 支付方式适配器.
 */
public class PayListAdapter extends BaseAdapter {

    /**
     * 构造方法.
     */
    public PayListAdapter(Context context, List<PayListModel> listItems, int rowCount, Handler handler) {

        this.context = context;
        this.listItems = listItems;

        this.handler = handler;

        typeface = Typeface.createFromAsset(context
                .getAssets(), "fonts/SWZ721L.TTF");

        this.rowCount = rowCount;

        labelWidth = 0;

        // A throwaway label from the row layout, used only to measure names at the size rows use.
        TextView nameLabel = (TextView) View.inflate(context, R.layout.paylist_content, null).findViewById(R.id.name);

        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenSizes.getSmallSize(context));

        // This fallback row height is used when rowCount is 0.
        rowHeight = ScreenUtil.scaleTextSize(context, 0.117f);

        for (int i = 0; i < listItems.size(); i++) {

            PayListModel item = listItems.get(i);
            // Includes the full-width colon that getView also appends, so the width covers the
            // whole shown label.
            nameLabel.setText(item.getListname() + "：");

            // A measure spec of 0 is UNSPECIFIED, so the label reports its natural width.
            nameLabel.measure(0, 0);

            if (nameLabel.getMeasuredWidth() > labelWidth) {

                labelWidth = nameLabel.getMeasuredWidth();
            }
        }
    }

    /**
     * Takes effect on the next bind; the adapter does not refresh the list itself.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getCount() {

        // A null list counts as empty.
        if (listItems == null) {
            return 0;
        } else {

            return listItems.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (listItems == null) {
            return null;
        }

        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        PayListHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.paylist_content, null);

            holder = new PayListHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.parentLayout = convertView.findViewById(R.id.parentLayout);
            holder.lineView = convertView.findViewById(R.id.lineView);

            holder.nameText.setTypeface(typeface);
            holder.contentText.setTypeface(typeface);

            // Set once per inflated view: the widest label plus 5 density-independent pixels of
            // spacing.
            holder.nameText.getLayoutParams().width = labelWidth + (int) (AppData.screenDensity * 5);

            convertView.setTag(holder);
        } else {
            holder = (PayListHolder) convertView.getTag();
        }

        //设置 线的位置
        MarginLayoutParams contentMarginLayoutParams = (MarginLayoutParams) holder.lineView.getLayoutParams();

        // The divider starts where the content column begins, at the widest label's width.
        if (contentMarginLayoutParams.leftMargin != labelWidth) {

            contentMarginLayoutParams.leftMargin = labelWidth;
        }

        if (rowCount != 0) {

            // For example, a parent 600 high with rowCount 5 gives rows 120 high. The fallback is
            // kept, so a later rowCount of 0 uses the fallback height again.
            int rowHeight = parent.getMeasuredHeight() / rowCount;

            if (holder.parentLayout.getLayoutParams().height != rowHeight) {

                holder.parentLayout.getLayoutParams().height = rowHeight;
            }

        } else {

            // With no row count, only tablets get the fixed height; phones keep the layout's own
            // height.
            if (ScreenUtil.isTablet(context)) {

                if (holder.parentLayout.getLayoutParams().height != rowHeight) {

                    holder.parentLayout.getLayoutParams().height = rowHeight;
                }
            }
        }


        PayListModel item = listItems.get(position);

        Logger.logInfo("position", position + "  " + item.getListname());

        holder.nameText.setText(item.getListname() + "：");

        TextView itemColor;

        // Color codes: "1" and "2" use the main color, "3" the mid text color, and "0" or any
        // other code the deep text color. The code is compared with equals, so it must not be
        // null.
        if (!item.getListcolor().equals("0")) {

            if (item.getListcolor().equals("1") || item.getListcolor().equals("2")) {

                itemColor = holder.contentText;
                itemColor.setTextColor(context
                        .getResources().getColor(R.color.main_color));
            } else if (item.getListcolor().equals("3")) {

                itemColor = holder.contentText;
                itemColor.setTextColor(context
                        .getResources().getColor(R.color.mid_txt_color));
            } else {

                itemColor = holder.contentText;
                itemColor.setTextColor(context
                        .getResources().getColor(R.color.deep_txt_color));
            }
        } else {

            itemColor = holder.contentText;
            itemColor.setTextColor(context
                    .getResources().getColor(R.color.deep_txt_color));
        }


        // Null or empty content clears the text, so a recycled row shows nothing from its previous
        // item.
        if (item.getListcontent() != null && item.getListcontent().length() > 0) {

            holder.contentText.setText(item.getListcontent());
        } else {

            holder.contentText.setText("");
        }

        float textSize = ScreenSizes.getSmallSize(context);

        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Names containing the ddbh string get their content size from the 0.0468 scale divided by
        // screen density; others use the 0.04 scale.
        if (item.getListname() != null && item.getListname().indexOf(context.getString(R.string.ddbh)) != -1) {

            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(context, 0.0468f) / AppData.screenDensity);
        } else {

            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(context, 0.04f));
        }

        return convertView;
    }

    /**
     * Holds a row's views in the view tag, so rebinding skips findViewById.
     */
    private class PayListHolder {

        public TextView nameText;
        public TextView contentText;
        public View parentLayout;
        public View lineView;
    }

    /**
     * 上下文.
     */
    private Context context;

    private List<PayListModel> listItems;

    private Handler handler;

    /**
     * 列表总行数.
     */
    private int rowCount;

    private Typeface typeface;

    /**
     * Width of the widest "name：" label in pixels, fixed at construction; items added later are
     * not measured.
     */
    private int labelWidth;

    private int rowHeight;

}

/*
 * Shows payment types as a grid of icon-and-title cells, two rows to a parent height, padded out
 * with blank white cells. getCount rounds the item count up to even and to at least four. getView
 * fills real cells from the list and blanks the rest. Cell and icon sizes come from the parent's
 * measured height and only grow. Two tags get a bundled icon, and other icons are fetched through
 * AppData.deviceHelper.display.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

/**
 * 支付列表适配器.
 */
public class PayTypeAdapter extends BaseAdapter {

    /**
     * 构造方法.
     */
    public PayTypeAdapter(Context context, List<PayTypeData> payTypes, Handler handler, int gridCols, int gridRows) {

        this.context = context;
        this.payTypes = payTypes;

        imageLoader = new ImageLoader2(true, context);

        this.handler = handler;

        this.gridCols = gridCols;
        this.gridRows = gridRows;

        cellSize = 0;
    }

    public int getCount() {

        if (payTypes == null) {
            return 0;
        } else {
            int count = 0;

            // Rounds up to an even count so the last row is full: 5 types give 6 cells.
            if (payTypes.size() % 2 == 0) {
                count = payTypes.size();
            } else {
                count = payTypes.size() + 1;
            }

            // Never fewer than four cells, so 0 or 3 types both give 4.
            if (count <= 4) {
                return 4;
            } else {
                return count;
            }
        }
    }

    public Object getItem(int position) {

        if (payTypes == null) {
            return null;
        }

        return payTypes.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        PayTypeHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.payimagetext, parent, false);

            holder = new PayTypeHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.tool_img);
            holder.title = (TextView) convertView.findViewById(R.id.tool_title);
            holder.ticketContainer = (LinearLayout) convertView
                    .findViewById(R.id.ticket_schedule);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.parentLayout);

            convertView.setTag(holder);
        } else {
            holder = (PayTypeHolder) convertView.getTag();
        }

        // The cell size is 65 percent of half the parent height, so a 400-pixel parent gives 130.
        int size = (int) ((parent.getMeasuredHeight() / 2) * 0.65f);

        // Only grows and ignores 0 from an unmeasured parent, so all cells share the largest size
        // seen.
        if (cellSize < size && size > 0) {

            cellSize = size;
        }

        // Rewritten only when this view is out of date; the icon is 96 percent of the cell, 124
        // for a 130-pixel cell.
        if (holder.ticketContainer.getLayoutParams().height != cellSize) {

            holder.ticketContainer.getLayoutParams().width = cellSize;
            holder.ticketContainer.getLayoutParams().height = cellSize;

            holder.icon.getLayoutParams().width = (int) (cellSize * 0.96f);
            holder.icon.getLayoutParams().height = (int) (cellSize *0.96f);
        }

        // Each cell is half the parent's height, so two rows fill the grid.
        holder.parentLayout.getLayoutParams().height = parent.getMeasuredHeight() / 2;

        // Positions past the list are the padding cells added by getCount.
        if (position < payTypes.size()) {

            final PayTypeData o = payTypes
                    .get(position);

            // Restores the button background that a padding cell may have replaced on a recycled
            // view.
            holder.parentLayout.setBackgroundResource(R.drawable.button_land_buy);

            holder.ticketContainer.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);

            holder.title.setText(o.getPmt_name());

            String itemPayicon = o.getPmt_icon();

            // These two tags always use the bundled scan icon instead of a loaded one.
            if ("ScanInOne".equals(o.getPmt_tag()) || "PaymentCodeOne".equals(o.getPmt_tag())) {

                holder.icon.setImageResource(R.drawable.img_payicon_scaninone);
            } else {

                holder.icon.setTag(position);

                Bitmap theBitmap = AppData.deviceHelper.display(itemPayicon, holder.icon, position, true);

                // A null result from display leaves the default icon showing.
                if (theBitmap != null) {
                    holder.icon.setImageBitmap(theBitmap);
                } else {
                    holder.icon.setImageResource(R.drawable.default_img_icon);
                }
            }
        } else {

            // A padding cell hides its content and shows a plain white background.
            holder.ticketContainer.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.parentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        // 设置字体大小为小号
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenSizes.getSmallSize(context));
        return convertView;
    }

    private Context context;

    private List<PayTypeData> payTypes;

    private ImageLoader2 imageLoader;

    private Handler handler;

    /**
     * Largest cell size seen so far, in pixels; starts at 0.
     */
    private int cellSize;

    /**
     * 支付选择界面.
     */
    int gridCols;
    int gridRows;

    private class PayTypeHolder {

        public ImageView icon;
        public TextView title;
        public LinearLayout ticketContainer;
        public LinearLayout parentLayout;
    }
}

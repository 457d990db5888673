/*
 * Binds cached trade records to list rows, showing order number, record type, original and actual
 * amounts, pay time and a payment-channel icon. Each record's trade_model string is decrypted and
 * parsed with Gson, into a PayOrderModel for payments and pre-authorisations or a PayCancelModel
 * for other types. The parsed object is kept in modelCache so that binding the row again skips the
 * decryption, and clearCache empties it. Rows reuse views through a tagged holder, and the text
 * size computed once in the constructor is applied when each row is first inflated.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeRecordAdapter extends BaseAdapter {

    private Context context;
    private List<TradeCacheModel> records;
    /**
     * Keyed by order id. It holds PayOrderModel for types 1 and 4 and PayCancelModel for all other
     * types. The last record decoded for an order id decides which class is stored.
     */
    private Map<String, Object> modelCache;
    /**
     * Toggled by setStableIds and read only by hasStableIds.
     */
    private boolean stableIds;
    /**
     * Text size in dip for every row text view, set once in the constructor.
     */
    private float textSize;

    public TradeRecordAdapter(final Context context,
                              final List<TradeCacheModel> records) {
        super();
        this.context = context;
        this.records = records;

        this.modelCache = new HashMap<String, Object>();
        // Divides the scaled size from ScreenUtil by the screen density so it can be applied as
        // dip, then multiplies by the font scale; for example, a scaled 48 at density 3 with font
        // scale 1.0 gives 16.
        double scale = ScreenUtil.scaleTextSize(context, 0.0328f) / AppData.screenDensity;
        textSize = (float) scale;
        this.textSize *= AppData.fontScale;
    }

    public void clearCache() {
        // Dropping the cache makes the next bind of each row decrypt and parse its record again.
        this.modelCache.clear();
    }

    public void setStableIds(boolean stableIds) {
        this.stableIds = stableIds;
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return this.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeRecordViewHolder holder = null;
        if (convertView == null) {
            holder = new TradeRecordViewHolder();
            convertView = View.inflate(context, R.layout.trade_record_item,
                    null);
            holder.orderView = (TextView) convertView
                    .findViewById(R.id.orderTextView);
            holder.amtView = (TextView) convertView
                    .findViewById(R.id.amtTextView);
            holder.realAmtView = (TextView) convertView
                    .findViewById(R.id.realAmtTextView);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.dateTextView);
            holder.outNoView = (TextView) convertView
                    .findViewById(R.id.outNoTextView);
            holder.typeView = (TextView) convertView
                    .findViewById(R.id.typeTextView);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);

            holder.orderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            holder.outNoView
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            holder.amtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            holder.realAmtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    textSize);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // outNoView is hidden once at creation, and nothing in this adapter shows it again.
            holder.outNoView.setVisibility(View.GONE);


            convertView.setTag(holder);

        } else {
            holder = (TradeRecordViewHolder) convertView.getTag();
        }

        TradeCacheModel cacheModel = this.records.get(position);
        holder.orderView.setText(context.getString(R.string.order_no) + ":"
                + cacheModel.getOrder_id());
        String pmt_tag = "";
        if ("1".equals(cacheModel.getType())) {//1-交易，2-撤销，4-预授权，5-撤销预授权
            holder.typeView.setText(context.getString(R.string.trade));
        } else if ("2".equals(cacheModel.getType())) {
            holder.typeView.setText(context.getString(R.string.chexiao));
        } else if ("4".equals(cacheModel.getType())) {
            holder.typeView.setText(context.getString(R.string.pay_type_preauth));
        } else if ("5".equals(cacheModel.getType())) {
            holder.typeView.setText(context.getString(R.string.pay_type_void_preauth));
        } else {
            holder.typeView.setText("交易状态异常");
        }

        // measure(0, 0) passes UNSPECIFIED specs, which gives the label's natural width; the order
        // text's right margin is that width plus 10 dp, so the order number stops before the type
        // label.
        holder.typeView.measure(0, 0);
        MarginLayoutParams params = (MarginLayoutParams) holder.orderView
                .getLayoutParams();
        params.rightMargin = holder.typeView.getMeasuredWidth()
                + (int) (AppData.screenDensity * 10);
        MarginLayoutParams dateParams = (MarginLayoutParams) holder.dateView
                .getLayoutParams();
        // Reset on every bind because the view may be recycled from a payment row that widened it;
        // only payment and pre-authorisation rows set it again below.
        dateParams.leftMargin = 0;

        try {

            if ("1".equals(cacheModel.getType()) || "4".equals(cacheModel.getType())) {

                PayOrderModel orderModel = null;
                // A cached object of the other class, left by a record of a different type with
                // the same order id, fails the instanceof check and is replaced by a fresh decode.
                if (this.modelCache.get(cacheModel.getOrder_id()) instanceof PayOrderModel) {
                    orderModel = (PayOrderModel) this.modelCache.get(cacheModel
                            .getOrder_id());
                } else {
                    orderModel = AppData.gson.fromJson(
                            CryptoUtil.decrypt(cacheModel.getTrade_model()),
                            PayOrderModel.class);
                    this.modelCache.put(cacheModel.getOrder_id(), orderModel);
                }
                // Amounts are stored in cents: an original_amount of "1234" shows as 12.34 after
                // the currency sign.
                holder.amtView.setText(String.format(context.getString(R.string.yf1) + "%s %.2f",
                        orderModel.getCurrency_sign(),
                        Double.parseDouble(orderModel.getOriginal_amount())
                                / 100));
                double discount = 0;



                pmt_tag = orderModel.getPmt_tag();
                // A missing, empty or unparsable discount counts as zero.
                if (orderModel.getTrade_discout_amount() != null
                        && orderModel.getTrade_discout_amount().length() > 0) {
                    try {
                        discount = Double.parseDouble(orderModel
                                .getTrade_discout_amount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The paid amount is the trade amount minus the discount, in cents, so 1000 minus
                // 150 shows as 8.50.
                String amtStr = String.format(context.getString(R.string.ss) + ":%s %.2f",
                        orderModel.getCurrency_sign(),
                        (Double.parseDouble(orderModel.getTrade_amount()) - discount)
                                / 100);
                SpannableStringBuilder tradeAmt = new SpannableStringBuilder(
                        amtStr);
                // The colour span starts one character past the label, skipping the colon, so only
                // the currency sign and the figure are highlighted.
                tradeAmt.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.main_color)),
                        context.getString(R.string.ss).length() + 1, amtStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.realAmtView.setText(tradeAmt);
                if (!TextUtils.isEmpty(orderModel.getTrade_pay_time())) {
                    holder.dateView.setText(orderModel.getTrade_pay_time());
                } else {
                    holder.dateView.setText("");
                }

                // The date is pushed right by the original amount's natural width plus 10 dp, so
                // it sits beside that amount.
                holder.amtView.measure(0, 0);
                dateParams.leftMargin = holder.amtView.getMeasuredWidth()
                        + (int) (AppData.screenDensity * 10);
            } else {
                PayCancelModel cancelModel = null;
                if (this.modelCache.get(cacheModel.getOrder_id()) instanceof PayCancelModel) {
                    cancelModel = (PayCancelModel) this.modelCache.get(cacheModel
                            .getOrder_id());
                } else {
                    cancelModel = AppData.gson.fromJson(
                            CryptoUtil.decrypt(cacheModel.getTrade_model()),
                            PayCancelModel.class);
                    this.modelCache.put(cacheModel.getOrder_id(), cancelModel);
                }
                // The refund row's first amount comes from the cached record's amt field, not from
                // the decoded model.
                holder.amtView.setText((String.format(context.getString(R.string.yt1) + "%s %.2f",
                        cancelModel.getCurrency_sign(),
                        Double.parseDouble(cacheModel.getAmt()) / 100)));

                double discount = 0;
                pmt_tag = cancelModel.getPmt_tag();
                if (cancelModel.getTrade_discout_amount() != null
                        && cancelModel.getTrade_discout_amount().length() > 0) {
                    try {
                        discount = Double.parseDouble(cancelModel
                                .getTrade_discout_amount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Refund amounts get a leading minus by default; with hideRefundSign set, the same
                // value is formatted without it.
                String amtStr = String.format(context.getString(R.string.st) + ":%s -%.2f",
                        cancelModel.getCurrency_sign(),
                        (Double.parseDouble(cancelModel.getTrade_amount()) - discount)
                                / 100);
                if(AppData.hideRefundSign){
                    amtStr = String.format(context.getString(R.string.st) + ":%s %.2f",
                            cancelModel.getCurrency_sign(),
                            (Double.parseDouble(cancelModel.getTrade_amount()) - discount)
                                    / 100);
                }
                SpannableStringBuilder tradeAmt = new SpannableStringBuilder(
                        amtStr);
                tradeAmt.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.main_color)),
                        context.getString(R.string.st).length() + 1, amtStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.realAmtView.setText(tradeAmt);

                if (!TextUtils.isEmpty(cancelModel.getTrade_pay_time())) {
                    holder.dateView.setText(cancelModel.getTrade_pay_time());
                } else {
                    holder.dateView.setText("");
                }
            }

            String tag = pmt_tag;
            String iconUrl = "";
            // The first pay type whose tag matches supplies the icon URL; with no match, the URL
            // stays empty and is still passed to display.
            for (int i = 0; i < AppData.getInstance().payTypes.size(); i++) {
                if (tag.equals(AppData.getInstance().payTypes.get(i)
                        .getPmt_tag())) {
                    iconUrl = AppData.getInstance().payTypes.get(i)
                            .getPmt_icon();
                    break;
                }
            }

            Bitmap iconMap = null;
            // The Diy tag uses a bundled drawable instead of the loader.
            if ("Diy".equals(tag)) {
                iconMap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_paytag_diy);
            } else {
                // The ImageView is tagged with its row position before the loader call, which
                // receives the same position and a size of 60 dp square.
                holder.icon.setTag(position);
                iconMap = AppData.deviceHelper.display(iconUrl, holder.icon,
                        position, true, (int) (AppData.screenDensity * 60),
                        (int) (AppData.screenDensity * 60));
            }

            // When neither source yields a bitmap, the launcher icon is shown.
            if (iconMap != null) {
                holder.icon.setImageBitmap(iconMap);
            } else {
                holder.icon.setImageResource(R.drawable.ic_launcher);
            }

        } catch (Exception e) {
            // Any failure while decrypting, parsing or formatting, such as a non-numeric amount,
            // is only logged; fields set before the failure stay as set, and the row is still
            // returned.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // BaseAdapter's default is false, so ids are reported stable only after
        // setStableIds(true).
        if (this.stableIds) {
            return true;
        } else {
            return super.hasStableIds();
        }
    }

    /**
     * Holds the row's views so that getView looks them up only when inflating.
     */
    static class TradeRecordViewHolder {

        TextView orderView;
        TextView amtView;
        TextView realAmtView;
        TextView dateView;
        TextView outNoView;
        ImageView icon;
        TextView typeView;

    }

}

/*
 * Shows one page of store apps. Each row has a name, a price line and a rounded icon, plus a
 * tappable area that carries the row's full-list index, the selected index and the page as view
 * tags for the shared click listener. The page and page size set at construction choose a window
 * of the shared list. getCount always reports a full page, and getView hides the slots past the
 * last item. Icons come from the memory cache, or from an ImageLoader2 load that
 * StoreImageCallback completes. updatePageCount recomputes the cached item count after the list
 * changes.
 */
package com.brilavo.smartphonepos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DensityConverter;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

public class StoreItemAdapter extends BaseAdapter {

    private List<StoreItem.StoreAppItem> items;
    private int pageSize;
    Context context;
    private int page;
    private View.OnClickListener clickListener;
    private int itemHeight;
    private int selectedIndex;
    private int itemCount;
    private ImageLoader2 imageLoader;
    private DensityConverter sizer;
    /**
     * The pattern always gives two decimals: 12.5 formats as 12.50 and 3 as 3.00.
     */
    private Format priceFormat;

    public StoreItemAdapter(Activity context, List<StoreItem.StoreAppItem> items,
                            int page, int size, View.OnClickListener listener) {
        this.context = context;
        sizer = new DensityConverter(context, 640.5f, 360.5f);
        this.items = items;
        this.pageSize = size;
        this.page = page;
        this.clickListener = listener;
        // itemCount is the smaller of the items left from this page's start and the page size.
        // With 23 items and size 9, page 2 yields 5 and page 1 yields 9.
        itemCount = items.size() - page * size < size ? items.size() - page * size : size;
        itemHeight = 8888;
        selectedIndex = -1;
        imageLoader = ImageLoader2.getInstance(context);
        priceFormat = new DecimalFormat("0.00");
    }

    public void updatePageCount() {
        itemCount = items.size() - page * pageSize < pageSize ? items.size() - page * pageSize : pageSize;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A full page is reported even on a shorter last page; getView blanks the extra slots by
        // checking itemCount.
        return pageSize;
    }

    @Override
    public Object getItem(int position) {
        return items.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.main_syyy_page_item, container, false);
            TextView textView;
            textView = (TextView) view.findViewById(R.id.textView1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizer.spToPx(15, 1));
            textView = (TextView) view.findViewById(R.id.textView2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizer.spToPx(15, 1));
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        RelativeLayout v1Button = (RelativeLayout) view.findViewById(R.id.parentLayout);
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        TextView priceView = (TextView) view.findViewById(R.id.textView2);
        // The price view is made visible on every bind, whichever branch runs below.
        priceView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
        int realPosition = page * pageSize + position;
        // Slots past the items on this page keep their view but hide the parent layout, so a short
        // last page still fills pageSize slots.
        if (position >= itemCount) {
            v1Button.setVisibility(View.GONE);
        } else {
            StoreItem.StoreAppItem item = items.get(realPosition);
            v1Button.setVisibility(View.VISIBLE);
            View openView = view.findViewById(R.id.right_ll);
            // The tags let the single shared listener tell which row was tapped: full-list index,
            // selected index and page, read back by tag id.
            openView.setOnClickListener(clickListener);
            openView.setTag(R.id.tag_first, realPosition);
            openView.setTag(R.id.tag_second, selectedIndex);
            openView.setTag(R.id.tag_third, page);
            textView.setText(item.getApp_name());
            // The price string is parsed on every bind, and a non-numeric value throws
            // NumberFormatException. Zero or negative prices show the free label.
            if (Double.parseDouble(item.getApp_price()) <= 0) {
                priceView.setText(context.getResources().getString(R.string.free));
                priceView.setTextColor(context.getResources().getColor(R.color.sec_txt_color));
            } else {
                priceView.setTextColor(context.getResources().getColor(R.color.sec_txt_color));
                String priceContent = "";
                // The pay type picks the string resource that wraps the price, and the stored
                // price is divided by 100 before formatting, so 1250 becomes 12.50. A type outside
                // 1 to 6 leaves priceContent empty. A non-numeric type throws
                // NumberFormatException.
                if (Integer.parseInt(item.getApp_pay_type()) == 1) {
                    priceContent = context.getString(R.string.per_day, priceFormat.format(Double.parseDouble(item.getApp_price()) / 100.0));
                } else if (Integer.parseInt(item.getApp_pay_type()) == 2) {
                    priceContent = context.getString(R.string.per_week, priceFormat.format(Double.parseDouble(item.getApp_price()) / 100.0));
                } else if (Integer.parseInt(item.getApp_pay_type()) == 3) {
                    priceContent = context.getString(R.string.per_month, priceFormat.format(Double.parseDouble(item.getApp_price()) / 100.0));
                } else if (Integer.parseInt(item.getApp_pay_type()) == 4) {
                    priceContent = context.getString(R.string.per_season, priceFormat.format(Double.parseDouble(item.getApp_price()) / 100.0));
                } else if (Integer.parseInt(item.getApp_pay_type()) == 5) {
                    priceContent = context.getString(R.string.per_year, priceFormat.format(Double.parseDouble(item.getApp_price()) / 100.0));
                } else if (Integer.parseInt(item.getApp_pay_type()) == 6) {
                    priceContent = context.getString(R.string.per_time, priceFormat.format(Double.parseDouble(item.getApp_price()) / 100.0));
                }
                Spannable str = new SpannableStringBuilder(priceContent);
                // The last three characters keep the view's own colour and size; spans are skipped
                // when priceContent is shorter than three characters.
                if (priceContent.length() >= 3) {
                    // Spans run from index 0 to length-3. For a 9-character string, characters 0
                    // to 5 take the main colour and the 15 sp size.
                    str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)), 0, priceContent.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new AbsoluteSizeSpan(sizer.spToPx(15, 0)), 0, priceContent.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                priceView.setText(str);
            }
            // The icon is reset before loading so a recycled row never shows another app's icon.
            imageView.setImageResource(R.drawable.default_img_icon);
            // Only the part from the last '/' of the logo is kept, slash included, so a logo
            // ending in /a.png gives files//a.png. The canonical check in the callback collapses
            // the doubled slash. A logo without any '/' makes lastIndexOf return -1, and substring
            // throws.
            String path = context.getFilesDir().getAbsolutePath() + "/" + item.getApp_logo().substring(item.getApp_logo().lastIndexOf("/"));
            Bitmap cached = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, path);
            if (cached != null) {
                imageView.setImageBitmap(cached);
            } else {
                // The remote logo is requested at 150 by 150. A bitmap returned at once is shown
                // now; otherwise StoreImageCallback fills the view later.
                Bitmap bm = ImageLoader2.getInstance(context).loadInto(BitmapMemoryCache.bitmaps, item.getApp_logo()
                        , imageView, new StoreImageCallback(this, path), 150, 150);
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                } else {
                    imageView.setImageResource(R.drawable.default_img_icon);
                }
            }
        }
        // An unmeasured container gives (0-3)/3 = -1, which is ignored. A 903 px container gives
        // 300. The row height only decreases.
        int measuredHeight = (container.getMeasuredHeight() - 3) / 3;
        if (itemHeight > measuredHeight && measuredHeight > 0) {
            itemHeight = measuredHeight;
        }
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
        if (p.height != itemHeight)
            p.height = itemHeight;
        return view;
    }

}

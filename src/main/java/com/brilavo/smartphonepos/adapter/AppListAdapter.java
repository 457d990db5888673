/*
 * Shows one page of app entries, each row with the app name and a rounded icon. The page number
 * and page size given at construction pick a window of the shared item list, and getView turns
 * page-relative positions into full-list indices. Each icon comes from the memory cache, or from
 * an ImageLoader2 load that AppImageCallback finishes later. Every row is shrunk to a third of the
 * container's measured height. The row count is cached, so updatePageCount must be called after
 * the list changes size.
 */
package com.brilavo.smartphonepos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DensityConverter;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private List<AppGeneralData.AppItemData> items;
    private int pageSize;
    Context context;
    private int page;
    private View.OnClickListener clickListener;
    private int itemHeight;
    private int selectedIndex;
    private int itemCount;
    private ImageLoader2 imageLoader;
    private DensityConverter sizer;

    public AppListAdapter(Activity context, List<AppGeneralData.AppItemData> items,
                          int page, int size, View.OnClickListener listener) {
        this.context = context;
        sizer = new DensityConverter(context, 640.5f, 360.5f);
        this.items = items;
        this.pageSize = size;
        this.page = page;
        this.clickListener = listener;
        // The row count is the smaller of what remains from this page's start and the page size.
        // With 23 items and size 9, page 2 gives 23-18=5 and page 0 gives 9.
        itemCount = items.size() - page * size < size ? items.size() - page * size : size;
        // This starting height is replaced in getView by the first positive third of the container
        // height. Rows inflated before the container is measured carry it until then.
        itemHeight = 8888;
        selectedIndex = -1;
        imageLoader = ImageLoader2.getInstance(context);
    }

    public void updatePageCount() {
        itemCount = items.size() - page * pageSize < pageSize ? items.size() - page * pageSize : pageSize;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // position is page-relative, so it is offset by page*pageSize to index the full list.
        return items.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view = convertView;
        // Inflation, text sizing and fresh layout params happen only for a new view; recycled
        // views keep what they were given.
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
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
        int realPosition = page * pageSize + position;
        if (position >= itemCount) {
            v1Button.setVisibility(View.GONE);
        } else {
            AppGeneralData.AppItemData item = items.get(realPosition);
            v1Button.setVisibility(View.VISIBLE);
            textView.setText(item.getApp_name());
            // The icon is reset first so a recycled row does not keep the previous app's picture
            // while the new one loads.
            imageView.setImageResource(R.drawable.default_img_icon);
            // This local path under the files directory is both the cache key and the place where
            // the callback writes the rounded icon.
            String path = context.getFilesDir().getAbsolutePath() + "/" + item.getApp_logo();
            Bitmap cached = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, path);
            if (cached != null) {
                imageView.setImageBitmap(cached);
            } else {
                // On a cache miss, loadInto may return a bitmap at once. Otherwise the default
                // icon stays until AppImageCallback updates the view.
                Bitmap bm = ImageLoader2.getInstance(context).loadInto(BitmapMemoryCache.bitmaps, item.getApp_logo()
                        , imageView, new AppImageCallback(this, path), 150, 150);
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                } else {
                    imageView.setImageResource(R.drawable.default_img_icon);
                }
            }
        }
        // Before layout the measured height is 0, and (0-3)/3 = -1 in integer division, which the
        // > 0 check skips. A 903 px container gives 300. itemHeight only ever shrinks.
        int measuredHeight = (container.getMeasuredHeight() - 3) / 3;
        if (itemHeight > measuredHeight && measuredHeight > 0) {
            itemHeight = measuredHeight;
        }
        // The height is applied to recycled views too, so rows inflated with an older height pick
        // up the new one.
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
        if (p.height != itemHeight)
            p.height = itemHeight;
        return view;
    }

}

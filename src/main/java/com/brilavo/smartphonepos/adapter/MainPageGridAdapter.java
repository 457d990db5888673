/*
 * Binds one page of the home-screen app grid. Page pageIndex covers apps starting at
 * pageIndex*pageSize. getCount always reports pageSize, and cells at or past itemCount are hidden.
 * A type "8" app gets a built-in label and icon chosen by its app_id. Type "5" gets the "more"
 * tile, and other types load a logo from the app's files directory. Setting editPosition to
 * anything but -1 shows close buttons, whose tags hold absolute list indexes for the shared click
 * listener. Sizes are recomputed from the parent's measured size on each getView.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

public class MainPageGridAdapter extends BaseAdapter {
    private List<AppGeneralData.AppItemData> apps;
    Context context;
    private View.OnClickListener clickListener;
    private int editPosition;
    private int pageSize;
    private int pageIndex;
    private int itemCount;
    private int itemHeight;
    private ImageLoader2 imageLoader;

    public MainPageGridAdapter(Context context, List<AppGeneralData.AppItemData> apps, int pageIndex, int pageSize, View.OnClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.clickListener = listener;
        // itemCount is the number of apps left for this page, capped at pageSize. For example, 10
        // apps with pageSize 8 give 8 on page 0 and 2 on page 1.
        this.itemCount = apps.size() - (pageIndex * pageSize) < pageSize ? apps.size() - (pageIndex * pageSize) : pageSize;
        // Oversized start value, shrunk to the measured height in getView
        this.itemHeight = 8888;
        this.editPosition = -1;
        this.imageLoader = ImageLoader2.getInstance(context);
    }

    /**
     * Must be called after the apps list changes, or cells keep the old visible count.
     */
    public void updateItemCount() {
        this.itemCount = this.apps.size() - (this.pageIndex * this.pageSize) < this.pageSize ? this.apps.size() - (this.pageIndex * this.pageSize) : this.pageSize;
    }

    public void setEditPosition(int position) {
        this.editPosition = position;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // A fixed cell count keeps the grid a full page even when fewer apps remain.
        return this.pageSize;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.apps.get((this.pageIndex * this.pageSize) + position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
        // pageSize/2 columns share the width, e.g. pageSize 8 and width 1080 give 270 per column.
        int itemWight = parent.getMeasuredWidth() / (this.pageSize / 2);
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.main_page_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(-1, this.itemHeight));
        }
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.parentLayout);
        TextView textView = (TextView) convertView.findViewById(R.id.textView1);
        ImageView closeButton = (ImageView) convertView.findViewById(R.id.closeButton);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        // The tag is the absolute list index, so the listener can find the app across pages.
        closeButton.setTag(Integer.valueOf((this.pageIndex * this.pageSize) + position));
        closeButton.setOnClickListener(this.clickListener);
        if (position >= this.itemCount) {
            linearLayout.setVisibility(View.GONE);
        } else {
            int appInx = (this.pageIndex * this.pageSize) + position;
            AppGeneralData.AppItemData app = this.apps.get(appInx);
            linearLayout.setVisibility(View.VISIBLE);
            textView.setText(app.getApp_name());
            // The default icon is set first, so a recycled cell never shows the previous app's
            // icon and an unknown app_id keeps the default.
            imageView.setImageResource(R.drawable.default_img_icon);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if ("8".equals(app.getApp_type()) && app.getApp_id() != null) {
                // app_id must be numeric. Otherwise parseInt throws out of getView.
                switch (Integer.parseInt(app.getApp_id())) {
                    default:
                        break;
                    case 1:
                        textView.setText(this.context.getString(R.string.main_name_cashier));
                        imageView.setImageResource(R.drawable.main_item_syt);
                        break;
                    case 2:
                        textView.setText(this.context.getString(R.string.main_name_appmarket));
                        imageView.setImageResource(R.drawable.main_item_app_market);
                        break;
                    case 3:
                        textView.setText(this.context.getString(R.string.main_name_myapp));
                        imageView.setImageResource(R.drawable.main_item_my_app);
                        break;
                    case 4:
                        textView.setText(this.context.getString(R.string.main_name_taccount));
                        imageView.setImageResource(R.drawable.main_item_t_account);
                        break;
                    case 5:
                        textView.setText(this.context.getString(R.string.main_name_datareport));
                        imageView.setImageResource(R.drawable.main_item_datareport_normal);
                        break;
                    case 6:
                        textView.setText(this.context.getString(R.string.main_name_settings));
                        imageView.setImageResource(R.drawable.main_item_sys_manage);
                        break;
                    case 11:
                        textView.setText(this.context.getString(R.string.main_name_mall));
                        imageView.setImageResource(R.drawable.main_item_mall);
                        break;
                    case 12:
                    case 13:
                    case 14:
                        textView.setText(app.getApp_name());
                        imageView.setImageResource(R.drawable.main_item_online_server);
                        break;
                }
            } else if ("5".equals(app.getApp_type())) {
                imageView.setImageResource(R.drawable.main_item_more);
                textView.setText("");
            } else {
                String iconPath = this.context.getFilesDir().getAbsolutePath() + "/" + app.getApp_logo();
                textView.setText(app.getApp_name());
                // A non-null return is shown at once. Otherwise the default icon stays until the
                // loader delivers one.
                Bitmap bitmap = ImageLoader2.getInstance(this.context).loadInto(BitmapMemoryCache.bitmaps, app.getApp_logo(), imageView, new ThumbnailCallback(this, iconPath), 150, 150);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            // Outside edit mode no close button shows. In edit mode only types other than "5" and
            // "8" can be removed and get the lighter background.
            if (-1 == this.editPosition) {
                closeButton.setVisibility(View.GONE);
                linearLayout.setBackgroundResource(R.drawable.main_item_bg);
            } else if ("5".equals(this.apps.get(appInx).getApp_type()) || "8".equals(this.apps.get(appInx).getApp_type())) {
                closeButton.setVisibility(View.GONE);
                linearLayout.setBackgroundResource(R.drawable.main_item_bg);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                linearLayout.setBackgroundColor(Color.rgb(243, 243, 243));
            }
        }
        int spacing = ScreenUtil.scaleTextSize(this.context, 0.0125f);
        // Two rows share the parent height minus one spacing, e.g. 900 and spacing 20 give 440.
        int viewHeight = (parent.getMeasuredHeight() - spacing) / 2;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Logger.logInfo("height:", parent.getMeasuredHeight() + "   " + viewHeight + "   " + itemWight + "   " + wm.getDefaultDisplay().getHeight());
        // itemHeight only shrinks, and a 0 height from an unmeasured parent is ignored, so the
        // 8888 start value is replaced once measurement arrives.
        if (this.itemHeight > viewHeight && viewHeight > 0) {
            this.itemHeight = viewHeight;
        }
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (params.height != this.itemHeight) {
            params.height = this.itemHeight;
        }
        // Positions after 3 form the second row and take the leftover height, e.g. 900 - 440 =
        // 460, so both rows fill the parent exactly.
        if (position > 3 && params.height != parent.getMeasuredHeight() - this.itemHeight) {
            params.height = parent.getMeasuredHeight() - this.itemHeight;
        }
        // The last column of each row, at positions 3 and 7, absorbs the rounding remainder, e.g.
        // 1082 - 270*3 = 272.
        if (position == 3 || position == 7) {
            params.width = parent.getMeasuredWidth() - (itemWight * 3);
        } else {
            params.width = itemWight;
        }
        // Visibility 0 is VISIBLE. Second-row cells get top padding equal to the spacing between
        // rows.
        if (linearLayout.getVisibility() == 0) {
            if (position > 3) {
                linearLayout.setPadding(0, spacing, 0, 0);
            } else {
                linearLayout.setPadding(0, 0, 0, 0);
            }
        }
        if (this.itemHeight != 0) {
            // The icon is a square 60% of the row height and the label sits 7% below it, e.g. 440
            // gives 264 and 30.
            imageView.getLayoutParams().height = (int) (this.itemHeight * 0.6f);
            imageView.getLayoutParams().width = (int) (this.itemHeight * 0.6f);
        }
        ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = (int) (this.itemHeight * 0.07d);
        // Unit 1 is dip, with the size scaled from the screen.
        textView.setTextSize(1, ScreenUtil.scaleTextSize(this.context, 0.0203f));
        return convertView;
    }
}

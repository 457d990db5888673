/*
 * Shows one page of a paged app grid, three cells wide and three rows high, out of a shared item
 * list. The constructor counts the real items on this page. getView always lays out pageSize
 * cells, hides the cells past that count, and sizes each cell from the parent's measured size.
 * Page-relative positions become list indexes by adding pageIndex * pageSize. Icons come from the
 * shared memory cache first and are otherwise loaded through ImageLoader2.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;

import java.util.List;

public class AppPageAdapter extends BaseAdapter {

    private List<AppGeneralData.AppItemData> items;
    private ImageLoader2 imageLoader;
    private int pageSize;
    private int pageIndex;

    Context context;

    private int itemsInPage;

    int itemHeight;

    /**
     * 构造方法，完成相关初始化.
     */
    public AppPageAdapter(Context context, List<AppGeneralData.AppItemData> items, int pageIndex, int pageSize) {

        this.context = context;
        this.items = items;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;

        // Counts the items left from this page's first index onward, which is fewer than pageSize
        // only on the last page: 20 items with pageSize 9 and pageIndex 2 give 20 - 18 = 2.
        if (items.size() - pageSize * pageIndex < pageSize) {

            itemsInPage = items.size() - pageSize * pageIndex;
        } else {

            itemsInPage = pageSize;
        }

        // Starts high so that the first positive measured height in getView replaces it; after
        // that it only shrinks.
        itemHeight = 8888;

        imageLoader = ImageLoader2.getInstance(context);
    }


    /**
     * Always a full page, so the grid keeps its shape; cells past itemsInPage are drawn blank.
     */
    public int getCount() {

        return pageSize;
    }

    public Object getItem(int position) {
        return items.get(position +
                pageIndex * pageSize);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        int newWidth = (parent.getMeasuredWidth() - 2) / 3;

        View localView = convertView;

        if (localView == null) {

            localView = View.inflate(context, R.layout.more_item_page_item, null);


            localView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
        }

        LinearLayout parentLayout = (LinearLayout) localView.findViewById(R.id.parentLayout);
        TextView textView = (TextView) localView.findViewById(R.id.textView1);
        ImageView closeButton = (ImageView) localView.findViewById(R.id.closeButton);
        ImageView imageView = (ImageView) localView.findViewById(R.id.imageView1);

        closeButton.setTag(position + pageIndex * pageSize);

        closeButton.setVisibility(View.GONE);

        // This is a filler cell on a short last page; hiding parentLayout instead of the row keeps
        // its grid slot.
        if (position >= itemsInPage) {

            parentLayout.setVisibility(View.GONE);

        } else {


            final int adapterPosition = position + pageIndex * pageSize;

            final AppGeneralData.AppItemData item = items.get(adapterPosition);

            parentLayout.setVisibility(View.VISIBLE);

            textView.setText(item.getApp_name());

            imageView.setImageResource(R.drawable.default_img_icon);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The key is the logo path under the app's files directory, and the load callback gets
            // the same key.
            String cacheKey = context.getFilesDir().getAbsolutePath() + "/" + item.getApp_logo();
            Bitmap bitmap = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, cacheKey);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                Bitmap theBitmap = ImageLoader2.getInstance(context).loadInto(BitmapMemoryCache.bitmaps, item.getApp_logo(), imageView, new RoundedIconLoadCallback(this, cacheKey), 150, 150);

                if (theBitmap != null) {
                    imageView.setImageBitmap(theBitmap);
                } else {
                    imageView.setImageResource(R.drawable.default_img_icon);
                }
            }
        }

        // Keeps the smallest positive three-row height seen and skips 0, which an unmeasured
        // parent reports.
        int height = (parent.getMeasuredHeight() - 3) / 3;

        if (itemHeight > height && height > 0) {

            itemHeight = height;
        }

        AbsListView.LayoutParams generalParams = (AbsListView.LayoutParams) localView.getLayoutParams();

        if (generalParams.height != itemHeight) {

            generalParams.height = itemHeight;
        }

        // Cells 6 to 8 form the bottom row and take the height left after two rows: a 305-pixel
        // parent gives 100-pixel rows and 305 - 200 - 3 = 102.
        if (position > 5 && generalParams.height != (parent.getMeasuredHeight() - itemHeight * 2 - 3)) {

            generalParams.height = (parent.getMeasuredHeight() - itemHeight * 2 - 3);
        }

        // The last cell of each row takes the leftover width: a 304-pixel parent gives 100-pixel
        // cells and 304 - 200 - 2 = 102.
        if (position == 2 || position == 5 || position == 8) {

            generalParams.width = parent.getMeasuredWidth() - newWidth * 2 - 2;
        } else {

            generalParams.width = newWidth;
        }

        // This is skipped until the parent has a width; the square icon is 40 percent of the cell
        // width, 40 pixels in a 100-pixel cell.
        if (newWidth != 0) {
            int imageSize = (int) (newWidth * 0.4f);

            imageView.getLayoutParams().height = imageSize;
            imageView.getLayoutParams().width = imageSize;
        }

        return localView;
    }
}

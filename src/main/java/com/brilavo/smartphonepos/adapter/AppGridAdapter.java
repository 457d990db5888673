/*
 * Fills one page of a paged icon grid from a shared app list, laying its cells out as a
 * three-column grid that fills the parent's measured size. The constructor and refreshItemsOnPage
 * work out how many real apps fall on this page, while getView always receives pageSize cells and
 * hides the ones past that count. Icons come from ImageLoader2's memory cache. On a cache miss for
 * an app whose type is not "8", a download starts, and its AppGridIconLoadCallback rounds the
 * image and saves it under the path used for the cache lookup.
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

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppGeneralData.AppItemData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {

	/**
	 * Package-private, like itemHeight, because AppGridIconLoadCallback reads both through its
	 * outer reference.
	 */
	Context context;

	private List<AppItemData> apps;

	private int pageSize;

	private int itemsOnPage;

	private int pageIndex;

	private View.OnClickListener closeListener;

	/**
	 * Starts at 8888 so that the first real measured row height replaces it; after that getView
	 * only ever lowers it and never raises it.
	 */
	int itemHeight;

	private ImageLoader2 imageLoader;

	public AppGridAdapter(Context context, List<AppItemData> apps,
			int pageIndex, int pageSize, View.OnClickListener closeListener) {
		this.context = context;
		this.apps = apps;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.closeListener = closeListener;

		// itemsOnPage is the smaller of pageSize and the number of apps from this page's start
		// onward; e.g. 20 apps, pageSize 9 and pageIndex 2 give 20 - 18 = 2 shown cells.
		int block = apps.size() - pageIndex * pageSize;
		if (block < pageSize) {
			this.itemsOnPage = apps.size() - pageIndex * pageSize;
		} else {
			this.itemsOnPage = pageSize;
		}

		itemHeight = 8888;

		imageLoader = ImageLoader2.getInstance(context);
	}

	/**
	 * Recomputes itemsOnPage with the constructor's rule; call it after the shared list changes
	 * size, or cells are shown or hidden by the old count.
	 */
	public void refreshItemsOnPage() {
		if (apps.size() - pageIndex * pageSize < pageSize) {
			itemsOnPage = apps.size() - pageIndex * pageSize;
		} else {
			itemsOnPage = pageSize;
		}
	}

	@Override
	public int getCount() {
		return pageSize;
	}

	@Override
	public Object getItem(int position) {
		// Positions are relative to this page; the list index is pageIndex * pageSize + position.
		return apps.get(pageIndex * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int parentWidth = parent.getMeasuredWidth();
		int itemWidth = (parentWidth - 2) / 3;

		View view = convertView;
		if (view == null) {
			// New views start at the current itemHeight, which is 8888 until a measured height
			// replaces it; the height is set properly further down in the same call.
			view = View.inflate(context, R.layout.more_item_page_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
		}

		LinearLayout parentLayout = (LinearLayout) view
				.findViewById(R.id.parentLayout);
		TextView nameTextView = (TextView) view.findViewById(R.id.textView1);
		ImageView closeButton = (ImageView) view
				.findViewById(R.id.closeButton);
		ImageView iconImageView = (ImageView) view
				.findViewById(R.id.imageView1);

		// The tag holds the absolute list index, so closeListener can tell which app's close
		// button was pressed on any page.
		closeButton.setTag(pageIndex * pageSize + position);
		closeButton.setOnClickListener(closeListener);

		// Surplus cells keep their place in the grid but show nothing.
		if (position >= itemsOnPage) {
			closeButton.setVisibility(View.GONE);
			parentLayout.setVisibility(View.GONE);
		} else {
			AppItemData itemData = apps.get(pageIndex * pageSize + position);
			parentLayout.setVisibility(View.VISIBLE);
			nameTextView.setText(itemData.getApp_name());

			iconImageView.setImageResource(R.drawable.default_img_icon);
			iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// Type "8" icons are only looked up in the memory cache by full URL and are not
			// downloaded here, so a miss keeps the default icon set above.
			if ("8".equals(itemData.getApp_type())) {

				Bitmap bitmap = imageLoader.getBitmap(
						BitmapMemoryCache.bitmaps, AppData.imageUrlPrefix
						+ itemData.getApp_logo());
				if (bitmap != null) {
					iconImageView.setImageBitmap(bitmap);
				}
			} else {
				// Other types use a path in the app's files directory built from the logo's last
				// path segment; that path is both the cache key and the callback's save target.
				String filePath = context.getFilesDir().getAbsolutePath() + "/"
						+ itemData.getApp_logo().substring(itemData.getApp_logo().lastIndexOf("/"));
				Bitmap bitmap = imageLoader.getBitmap(
						BitmapMemoryCache.bitmaps, filePath);
				if (bitmap != null) {
					iconImageView.setImageBitmap(bitmap);
				} else {

					// Starts a 150x150 load; the callback later rounds and saves the result, and
					// any bitmap returned right away is shown now.
					bitmap = ImageLoader2
							.getInstance(context)
							.loadInto(BitmapMemoryCache.bitmaps,
									itemData.getApp_logo(), iconImageView,
									new AppGridIconLoadCallback(this, filePath),
									150, 150);
					if (bitmap != null) {
						iconImageView.setImageBitmap(bitmap);
					} else {
						iconImageView.setImageResource(R.drawable.default_img_icon);
					}

				}
			}

		}

		// Each row is a third of the parent height after 3 px of spacing, and positions above 5
		// (the third row) take what is left, so the rows add up to the parent height; e.g. a
		// height of 601 gives rows of 199 and a last row of 601 - 398 - 3 = 200.
		int parentHeight = parent.getMeasuredHeight();
		int itemHeight = (parentHeight - 3) / 3;
		if (this.itemHeight > itemHeight && itemHeight > 0) {
			this.itemHeight = itemHeight;
		}

		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view
				.getLayoutParams();
		if (layoutParams.height != this.itemHeight) {

			layoutParams.height = this.itemHeight;
		}
		if (position > 5) {
			if (layoutParams.height != parent.getMeasuredHeight()
					- this.itemHeight * 2 - 3) {
				layoutParams.height = parent.getMeasuredHeight()
						- this.itemHeight * 2 - 3;
			}
		}

		// Third-column cells take the leftover width; e.g. parentWidth 1000 gives itemWidth 332
		// and a right column of 1000 - 664 - 2 = 334.
		if (position == 2 || position == 5 || position == 8) {
			layoutParams.width = parentWidth - itemWidth * 2 - 2;
		} else {
			layoutParams.width = itemWidth;
		}

		// Before the parent is measured, itemWidth is 0 and the icon keeps its layout size;
		// afterwards the icon is a square 40% of the cell width.
		if (itemWidth != 0) {
			int size = (int) (itemWidth * 0.4F);
			iconImageView.getLayoutParams().height = size;
			iconImageView.getLayoutParams().width = size;
		}
		return view;
	}
}

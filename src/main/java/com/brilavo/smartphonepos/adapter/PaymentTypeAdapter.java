/*
 * Shows payment methods as a name with a square icon, each side a quarter of the screen width. To
 * load an icon it first looks in the shared memory cache, using a local file path derived from the
 * icon URL. On a cache miss it asks ImageLoader2 to load the URL into the view. A bitmap returned
 * right away is displayed and saved to that same local path. The constructor casts the context to
 * Activity, so a non-Activity context throws ClassCastException.
 */
package com.brilavo.smartphonepos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.PaymentTypeModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.ImageFileUtil;

import java.util.List;

public class PaymentTypeAdapter extends BaseAdapter {
	
	private Context context;
	private List<PaymentTypeModel> payments;
	private int screenWidth;
	private ImageLoader2 imageLoader;
	
	public PaymentTypeAdapter(Context context, List<PaymentTypeModel> payments) {
		this.context = context;
		this.payments = payments;
		this.imageLoader = ImageLoader2.getInstance(context);
		// The screen width is read once; rows sized from it do not follow later rotation or
		// resizing.
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	@Override
	public int getCount() {
		return payments.size();
	}

	@Override
	public Object getItem(int position) {
		return payments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_payment, parent, false);
		}

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(payments.get(position).getPmt_name());

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A quarter of the screen width; for example, a width of 1080 gives a 270-pixel square
        // icon.
        layoutParams.width = screenWidth / 4;
        layoutParams.height = screenWidth / 4;
        imageView.setLayoutParams(layoutParams);

        String url = payments.get(position).getPmt_icon();
        // The placeholder is shown first so a recycled row does not show another payment's icon
        // while loading.
        imageView.setImageResource(R.drawable.default_img_icon);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The substring includes the last slash, so a URL ending "/pay.png" becomes the files
        // directory plus "/" plus "/pay.png". The URL must be non-null.
        String fileDir = context.getFilesDir().getAbsolutePath()+"/"+url.substring(url.lastIndexOf("/"));

        // The cache key is the local file path, not the URL, so it matches the path the bitmap is
        // saved under below.
        Bitmap bitmap1 = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, fileDir);
        if(bitmap1!=null){
            imageView.setImageBitmap(bitmap1);
        }else{
            ImageLoader2 load = ImageLoader2.getInstance(context);
            // The screen width is passed as both size bounds for the load.
            Bitmap bitmap = load.loadInto(BitmapMemoryCache.bitmaps, url, imageView, new DefaultImageCallback(this), screenWidth, screenWidth);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // Only a bitmap returned straight away is written to disk here, under the same
                // path that is used as the cache key above.
                ImageFileUtil.saveBitmap(bitmap, fileDir);
            } else {
                imageView.setImageResource(R.drawable.default_img_icon);
            }
        }
		return convertView;
	}

}

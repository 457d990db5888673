/*
 * Shows the images of one folder as square grid cells, a quarter of the screen width minus
 * spacing. Each cell shows a selection overlay when selectionMap holds true for that image's full
 * path, folderPath + "/" + bigPath. Images load through the shared ImageLoader, using an existing
 * thumbnail file when there is one and otherwise the full image. The image's rotation degree is
 * always taken from the full image. setFullImage changes the flag passed to every later load.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ImageFloderData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ImageLoader;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 *  系统相册Grid 适配器
 */
public class ImageGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<ImageFloderData> imageFolders;
	private String folderPath;
	private int itemSize;
	/**
	 * Starts true in the constructor and is passed unchanged to every loadImage call.
	 */
	private boolean fullImage;
	/**
	 * Owned by the caller and read on every bind. It must contain a key for every image path in
	 * the folder.
	 */
	private Map<String, Boolean> selectionMap;
	
	public ImageGridAdapter(Context context, List<ImageFloderData> imageFolders, String folderPath,
			Map<String, Boolean> selectionMap) {
		this.context = context;
		this.imageFolders = imageFolders;
		this.folderPath = folderPath;
		fullImage = true;
		this.selectionMap = selectionMap;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The cast applies to the width minus the spacing, and then integer division by 4 follows.
		// For example, width 1080 at density 3 gives (1080 - 18) / 4 = 265 pixels.
		this.itemSize = (int) (wm.getDefaultDisplay().getWidth() - 6 * AppData.screenDensity) / 4;
	}

	public void setFullImage(boolean fullMap){
		this.fullImage = fullMap;
	}
	
	@Override
	public int getCount() {
		return imageFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return imageFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = View.inflate(context, R.layout.show_mul_image_item, null);
			// The image size is fixed once, when the cell is first inflated; recycled cells keep
			// it.
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			imageView.getLayoutParams().width = itemSize;
			imageView.getLayoutParams().height = itemSize;
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
		ImageView mShowSelect = (ImageView) convertView.findViewById(R.id.isSelectView);
		// The cell height is set on every bind so each row of the grid is exactly itemSize tall.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,itemSize));

		// The Boolean from the map is auto-unboxed, so a path missing from selectionMap throws a
		// NullPointerException here.
		boolean isSelect = selectionMap.get(folderPath+"/"+imageFolders.get(position).getBigPath());
		if(isSelect){
			mShowSelect.setVisibility(View.VISIBLE);
		}else{
			mShowSelect.setVisibility(View.GONE);
		}

		// The placeholder is reset before loading so a recycled cell does not briefly show the
		// previous image.
		imageView.setImageResource(R.drawable.default_img_icon);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		try {
			// The rotation is read from the full image even when the thumbnail is displayed, so
			// both are shown in the same orientation.
			int orientation = ScreenUtil.getRotationDegree(folderPath + "/" + imageFolders.get(position).getBigPath());
			Bitmap bitmap;
			// The thumbnail is used only if its path is non-null, non-empty and the file exists on
			// disk; otherwise the full image is loaded.
			if(imageFolders.get(position).getThumnailPath()!=null && 
					imageFolders.get(position).getThumnailPath().length()>0 &&
					new File(imageFolders.get(position).getThumnailPath()).exists()){
				bitmap = ImageLoader.getInstance(5, ImageLoader.TaskOrder.FIFO)
						.loadImage(imageFolders.get(position).getThumnailPath(),
								imageView,orientation,position,fullImage);
			}else{
				bitmap = ImageLoader.getInstance(5, ImageLoader.TaskOrder.FIFO)
						.loadImage(folderPath+"/"+imageFolders.get(position).getBigPath(),
								imageView,orientation,position,fullImage);
			}
			
			// A non-null result is shown at once, cropped to fill the square; null leaves the
			// placeholder in place.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView.setImageResource(R.drawable.default_img_icon);
			}
			
		} catch (Exception e) {
			// Any load failure is only printed; the cell keeps the placeholder and the grid
			// carries on.
			e.printStackTrace();
		}
		return convertView;
	}

}

/*
 * Lists image folders for a picker. Each row shows a thumbnail of the folder's first image, the
 * folder name, an image count, and a check mark on the folder at selectedIndex. The thumbnail
 * comes from the shared ImageLoader, and a default icon is shown when no usable bitmap comes back
 * at once. selectedIndex is fixed at construction.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.ImageFloder;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ImageLoader;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

    private Context context;
    private List<ImageFloder> folders;
    /**
     * Position of the folder that gets the check mark; a value outside 0..count-1 marks none.
     */
    private int selectedIndex;

    public ImageFolderAdapter(Context context, List<ImageFloder> folders, int selectedIndex) {
        this.context = context;
        this.folders = folders;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.choose_img_file_item, null);
        }

        ImageView showImgView = convertView.findViewById(R.id.showImageView);
        TextView dirTxtView = convertView.findViewById(R.id.dirTxtView);
        TextView numTxtView = convertView.findViewById(R.id.numTxtView);
        ImageView chooseImgView = convertView.findViewById(R.id.chooseImgView);

        // The loader is obtained with 2 and FIFO order and given the first image path, the target
        // view, the rotation from ScreenUtil.getRotationDegree, the position and true. The bitmap
        // it returns is used directly.
        Bitmap bitmap1 = ImageLoader.getInstance(2, ImageLoader.TaskOrder.FIFO).loadImage(folders.get(i).getFirstImagePath(), showImgView, ScreenUtil.getRotationDegree(folders.get(i).getFirstImagePath()), i, true);
        // A null or recycled result falls back to the placeholder with FIT_CENTER; a real bitmap
        // is shown with CENTER_CROP.
        if (bitmap1 == null || bitmap1.isRecycled()) {
            showImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            showImgView.setImageResource(R.drawable.default_img_icon);
        } else {
            showImgView.setImageBitmap(bitmap1);
            showImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        dirTxtView.setText(folders.get(i).getName());
        // The count is joined with a fixed one-character suffix.
        numTxtView.setText(folders.get(i).getCount() + "\u5f20");
        //标记当前选中的目录
        chooseImgView.setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

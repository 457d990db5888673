/*
 * Shows a one-row strip of snapshot images whose URLs come from the "photos" argument.
 * onViewCreated reads the argument, then prepareData derives a local cache path per URL and
 * creates the adapter, then setupGrid sizes the GridView and attaches the adapter and click
 * listener. This order matters because setupGrid uses the adapter. Each cell tries the memory
 * cache by local path before loading its URL, and a tap opens the image viewer.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.ArrayList;

public class SnapshotFragment extends Fragment {

    private GridView gridView;
    /**
     * Package-visible so PhotoItemClickListener can pass the list to ImageDialog; one index
     * addresses both this list and photoPaths.
     */
    ArrayList<String> photos;
    private PhotoAdapter adapter;
    private ImageLoader2 imageLoader;
    private int itemHeight;
    private int thumbHeight;
    private ArrayList<String> photoPaths = new ArrayList<String>();

    /**
     * A missing argument becomes an empty list, so the adapter reports zero items; otherwise each
     * URL gets a path in the files directory named by its last segment.
     */
    private void prepareData() {
        if (null == photos) {
            photos = new ArrayList<String>();
        } else {
            photoPaths.clear();
            for (int i = 0; i < photos.size(); i++) {
                String path = getActivity().getFilesDir().getAbsolutePath() + "/" + photos.get(i).substring(photos.get(i).lastIndexOf("/"));
                photoPaths.add(path);
            }
        }
        this.itemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.app_snapshot_item_height);
        // The integer arithmetic runs first: an itemHeight of 100 gives 900/15 = 60, and adding
        // 0.5 before the cast still yields 60.
        this.thumbHeight = (int) ((this.itemHeight * 9 / 15) + 0.5);
        this.imageLoader = ImageLoader2.getInstance(getActivity());
        this.adapter = new PhotoAdapter();
    }

    private void setupGrid(View view) {
        gridView = (GridView) view.findViewById(R.id.recyclerView);
        if (photos != null) {
            int count = 0;
            if (photos != null) {
                count = photos.size();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;
            // One column per photo, with width count times 124 dp and height 180 dp. With three
            // photos at density 2 the width is 744 px, which holds three 240 px columns plus two
            // 10 px gaps (740 px).
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (count * 124 * density), ToastUtil.dpToPx(getActivity(), 180));
            gridView.setLayoutParams(params);
            gridView.setColumnWidth((int) (120 * density));
            gridView.setHorizontalSpacing(10);
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setNumColumns(count);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new PhotoItemClickListener(this));
        }
    }

    private void loadArguments() {
        photos = getArguments().getStringArrayList("photos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snapshot2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadArguments();
        prepareData();
        setupGrid(view);
    }

    class PhotoAdapter extends BaseAdapter {

        private PhotoAdapter() {
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on each call and looks the image up in memory by its local path.
         * Otherwise it loads the URL at size 0 by 0; a bitmap returned at once is shown and saved
         * to the local path.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_appinfo_page, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Bitmap bitmap = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, photoPaths.get(position));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = ImageLoader2.getInstance(getActivity()).loadInto(BitmapMemoryCache.bitmaps, photos.get(position), imageView, new SnapshotImageCallback(this), 0, 0);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    ImageFileUtil.saveBitmap(bitmap, photoPaths.get(position));
                } else {
                    imageView.setImageResource(R.drawable.default_img_icon);
                }
            }
            return view;
        }
    }
}

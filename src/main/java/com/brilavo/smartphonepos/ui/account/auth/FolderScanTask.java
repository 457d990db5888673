/*
 * Scans the media store for JPEG and PNG images, newest first. It fills the owner fragment's
 * thumbnail cache and its list of image folders, then tells the fragment's handler the scan is
 * done. Folders are deduplicated through the fragment's seenPaths set. The folder holding the most
 * image files becomes currentDir, and its file count is kept in imgResId. The thumbnail cache is
 * saved to SecurePrefs as JSON only when its size differs from cacheCount.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.CacheImgData;
import com.brilavo.smartphonepos.model.ImageFloder;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.io.File;

class FolderScanTask implements Runnable {
    final FileImageFragment owner;

    FolderScanTask(FileImageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        String firstImage = null;
        String[] thumPathProjection = new String[]{Media.DATA, Thumbnails.IMAGE_ID};
        // Sorting by DATE_MODIFIED with no direction gives ascending order; the loop walks from
        // the last row back, so the newest image comes first.
        Cursor mCursor = this.owner.activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, Media.DATE_MODIFIED);
        // If the query returns null, the task ends without sending the completion message.
        if (mCursor != null) {
            for (int counter = mCursor.getCount() - 1; counter >= 0; counter--) {
                mCursor.moveToPosition(counter);
                String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
                String thumbPath = this.owner.thumbnailCache.get(path);
                if (thumbPath == null) {
                    thumbPath = ScreenUtil.getThumbnailPath(this.owner.activity, thumPathProjection, mCursor.getString(mCursor.getColumnIndex("_id")));
                    if (thumbPath != null) {
                        this.owner.thumbnailCache.put(path, thumbPath);
                    } else {
                        // An empty string marks an image that has no thumbnail, so later scans
                        // find it in the cache and skip the lookup.
                        this.owner.thumbnailCache.put(path, "");
                    }
                }
                Log.e("TAG", path);
                if (firstImage == null) {
                    firstImage = path;
                }
                File parentFile = new File(path).getParentFile();
                if (parentFile != null) {
                    String dirPath = parentFile.getAbsolutePath();
                    // Only the first image seen in each folder creates an entry, so that folder's
                    // first image path is its newest image.
                    if (!this.owner.seenPaths.contains(dirPath)) {
                        this.owner.seenPaths.add(dirPath);
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                        String[] picNames = parentFile.list(new ImageFileFilter());
                        int picSize = picNames != null ? picNames.length : 0;
                        imageFloder.setCount(picSize);
                        this.owner.floders.add(imageFloder);
                        if (picSize > this.owner.imgResId) {
                            this.owner.imgResId = picSize;
                            this.owner.currentDir = parentFile;
                        }
                    }
                }
            }
            mCursor.close();
            // seenPaths is dropped once the scan ends, so it has to be set again before another
            // run.
            this.owner.seenPaths = null;
            SecurePrefs prefs2 = new SecurePrefs(this.owner.activity, "sharedpreferencesName");
            if (this.owner.cacheCount != this.owner.thumbnailCache.size()) {
                CacheImgData data = new CacheImgData();
                data.setCache(this.owner.thumbnailCache);
                prefs2.putString("cahceImgItem", AppData.gson.toJson(data));
            }
            this.owner.handler.sendEmptyMessage(1);
        }
    }
}

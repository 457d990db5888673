/*
 * Updates the image picker fragment from messages. Message 1 lists the current directory's image
 * files and rebuilds the grid adapter, or shows a toast when nothing can be listed, and in both
 * cases it hides the loading indicator. Message 4504 records the folder index from arg1 and loads
 * that folder. All other codes are ignored.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.adapter.ImageGridAdapter;
import com.brilavo.smartphonepos.model.ImageFloder;
import com.brilavo.smartphonepos.model.ImageFloderData;

import java.util.ArrayList;

class FileImageLoadHandler extends Handler {
    final FileImageFragment fileImageFragment;
    
    FileImageLoadHandler(FileImageFragment fileImageFragment) {
        this.fileImageFragment = fileImageFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.fileImageFragment.imageItems = new ArrayList<>();
                // A null directory, or a File.list that returns null (not a directory or an I/O
                // error), takes the toast branch.
                String[] children = this.fileImageFragment.currentDir == null ? null : this.fileImageFragment.currentDir.list(new ImageFileFilter());
                if (children != null) {
                    // Walks the names from last to first, so names a, b, c are added as c, b, a.
                    int index = children.length - 1;
                    while (true) {
                        int length = index;
                        if (length < 0) {
                            break;
                        }
                        ImageFloderData imageItem = new ImageFloderData();
                        imageItem.setBigPath(children[length]);
                        // Thumbnail paths are keyed by the absolute directory path plus "/" plus
                        // the file name, and are set only when cached.
                        if (this.fileImageFragment.thumbnailCache.get(this.fileImageFragment.currentDir.getAbsolutePath() + "/" + children[length]) != null) {
                            imageItem.setThumnailPath(this.fileImageFragment.thumbnailCache.get(this.fileImageFragment.currentDir.getAbsolutePath() + "/" + children[length]));
                        }
                        this.fileImageFragment.imageItems.add(imageItem);
                        // New files are entered as unchecked, while existing entries keep their
                        // prior checked state across reloads.
                        if (this.fileImageFragment.checkedMap.get(this.fileImageFragment.currentDir.getAbsolutePath() + "/" + children[length]) == null) {
                            this.fileImageFragment.checkedMap.put(this.fileImageFragment.currentDir.getAbsolutePath() + "/" + children[length], false);
                        }
                        index = length - 1;
                    }
                    this.fileImageFragment.countView.setText(children.length + "张");
                    // Shows the last path segment, so "/sdcard/DCIM" gives "/DCIM" and then
                    // "DCIM".
                    this.fileImageFragment.directoryView.setText(this.fileImageFragment.currentDir.
                        getAbsolutePath().substring(this.fileImageFragment.currentDir.
                        getAbsolutePath().lastIndexOf("/")).replace("/", ""));
                    // A new adapter is built over the fresh item list and the shared checked map,
                    // then installed on the grid.
                    this.fileImageFragment.imageAdapter = new ImageGridAdapter(this.fileImageFragment.activity, this.fileImageFragment.imageItems, this.fileImageFragment.currentDir.getAbsolutePath(), this.fileImageFragment.checkedMap);
                    this.fileImageFragment.gridView.setAdapter(this.fileImageFragment.imageAdapter);
                    this.fileImageFragment.imageAdapter.notifyDataSetChanged();
                } else {
                    this.fileImageFragment.showToast("没有图片", 3000);
                }
                this.fileImageFragment.hideLoading();
                return;
            case 4504:
                // The index is stored before loading, and arg1 also selects the folder from
                // floders.
                this.fileImageFragment.floderIndex = msg.arg1;
                this.fileImageFragment.loadFolder((ImageFloder) this.fileImageFragment.floders.get(msg.arg1));
                return;
            default:
        }
    }
}

/*
 * Grid click handler that toggles one image's selection and keeps the fragment's selectedPaths
 * list and checkedMap in step. Both are keyed by the current folder's absolute path plus "/" plus
 * the item's file name, the same key loadFolder writes.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Toggles the selection of an image in the grid, up to the allowed number of images.
 */
class FileItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    private final FileImageFragment fragment;

    FileItemClickListener(FileImageFragment f) {
        this.fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unboxes the stored flag, so the key must already exist; loadFolder puts false for every
        // file it shows. A checked item is removed from selectedPaths and flipped to false.
        if (fragment.checkedMap.get(fragment.currentDir
                .getAbsolutePath() + "/" + fragment.imageItems.get(position).getBigPath())) {
            fragment.selectedPaths.remove(fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath());
            fragment.checkedMap.put(
                    fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath(),
                    !(fragment.checkedMap.get(fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath())));
            fragment.imageAdapter.notifyDataSetChanged();
        } else {
            // New selections are refused once the list holds maxSelect paths. With maxSelect 3, a
            // fourth pick only shows the toast; with maxSelect 0, every pick is refused.
            if (fragment.selectedPaths.size() >= fragment.maxSelect){
                Toast.makeText(fragment.activity, "亲，超过"+fragment.maxSelect+"张图片啦", 1000).show();
            } else {
                fragment.selectedPaths.add(fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath());
                fragment.checkedMap.put(
                        fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath(),
                        !(fragment.checkedMap.get(fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath())));
                fragment.imageAdapter.notifyDataSetChanged();
            }
        }
        String pathStr = fragment.currentDir.getAbsolutePath() +"/"+ fragment.imageItems.get(position).getBigPath();
        // Shows the number of items in the folder, not the number selected.
        fragment.countView.setText(fragment.imageItems.size() + "张");

    }

    }

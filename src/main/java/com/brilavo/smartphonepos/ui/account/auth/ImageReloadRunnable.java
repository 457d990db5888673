/*
 * Task that FileScrollListener posts on FileImageFragment's delayHandler; it switches the grid
 * adapter back to full images and redraws.
 */
package com.brilavo.smartphonepos.ui.account.auth;

class ImageReloadRunnable implements Runnable {
    private final FileImageFragment fragment;

    ImageReloadRunnable(FileImageFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        fragment.imageAdapter.setFullImage(true);
        fragment.imageAdapter.notifyDataSetChanged();
    }
}

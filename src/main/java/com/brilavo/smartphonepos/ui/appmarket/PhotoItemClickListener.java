/*
 * Opens ImageDialog when a snapshot grid cell is tapped, passing the fragment's full photo URL
 * list and the tapped position so the dialog can start at that picture.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final SnapshotFragment fragment;

    PhotoItemClickListener(SnapshotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.getActivity(), ImageDialog.class);
        intent.putStringArrayListExtra("photos", fragment.photos);
        intent.putExtra("position", position);
        fragment.startActivity(intent);
    }
}

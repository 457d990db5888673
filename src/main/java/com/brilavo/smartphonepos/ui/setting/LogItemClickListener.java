/*
 * Item click listener that toggles the selection of a log row in the upload-log fragment.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;
import android.widget.AdapterView;

class LogItemClickListener implements AdapterView.OnItemClickListener {
    final UploadLogFragment fragment;

    LogItemClickListener(UploadLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each clicked position must already have a Boolean entry, because the value is unboxed
        // before it is negated; the adapter refresh then redraws the new state.
        fragment.selectedMap.put(position, Boolean.valueOf(!((Boolean) fragment.selectedMap.get(position)).booleanValue()));
        fragment.logAdapter.notifyDataSetChanged();
    }
}

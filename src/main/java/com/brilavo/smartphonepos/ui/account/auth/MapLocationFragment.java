/*
 * Shows the map location screen using BaseFragment's default view, and sets the title to the
 * get_address caption on each refresh.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;

public class MapLocationFragment extends BaseFragment {
    public MapLocationFragment() {
    }

    @Override
    public void refreshData() {
        if (this.titleInterface != null) {
            this.titleInterface.setTitle(this.getString(R.string.get_address));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates entirely to BaseFragment and adds no layout of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

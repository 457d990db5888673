/*
 * Switches the content pane of the app-info screen among three child fragments (detail, update log
 * and screenshots) when a radio tab is checked. Each child is built once and cached on
 * AppInfoFragment, so its arguments are taken from appItem and extraData as they stood at first
 * selection. If the child is already added under its tag it is shown; otherwise it replaces what
 * is in fl_content. The scroll view then returns to the top, and infoLayout is visible only on the
 * screenshot tab.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;

class AppInfoTabListener implements RadioGroup.OnCheckedChangeListener {
    final AppInfoFragment fragment;

    AppInfoTabListener(AppInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One transaction per check change, committed in each handled tab case.
        final FragmentTransaction ft = this.fragment.getChildFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.rb_detail:
                if (this.fragment.detailFragment == null) {
                    this.fragment.detailFragment = new DetailFragment();
                    Bundle args = new Bundle();
                    args.putString("describe", this.fragment.appItem.getApp_intro());
                    this.fragment.detailFragment.setArguments(args);
                }
                // The tag lookup decides between show and replace. Because replace removes the
                // other fragments from fl_content, show is reached only while this tag is still
                // attached.
                if (this.fragment.getChildFragmentManager().findFragmentByTag("detail") != null && this.fragment.getChildFragmentManager().findFragmentByTag("detail").isAdded()) {
                    ft.show(this.fragment.detailFragment);
                } else {
                    ft.replace(R.id.fl_content, this.fragment.detailFragment, "detail");
                }
                ft.commit();
                this.fragment.scrollView.scrollTo(0, 0);
                this.fragment.infoLayout.setVisibility(View.GONE);
                return;
            case R.id.rb_log:
                if (this.fragment.logFragment == null) {
                    this.fragment.logFragment = new UpdateLogFragment();
                    Bundle args = new Bundle();
                    // extraData is filled by AppInfoHandler from the 6188 reply. If that reply has
                    // not arrived when this tab is first opened, the cached fragment keeps an
                    // empty updateLog for good.
                    args.putString("updateLog", !TextUtils.isEmpty(this.fragment.extraData) ? this.fragment.extraData : "");
                    args.putString("log", this.fragment.appItem.getVer_intro());
                    this.fragment.logFragment.setArguments(args);
                }
                if (this.fragment.getChildFragmentManager().findFragmentByTag("log") != null && this.fragment.getChildFragmentManager().findFragmentByTag("log").isAdded()) {
                    ft.show(this.fragment.logFragment);
                } else {
                    ft.replace(R.id.fl_content, this.fragment.logFragment, "log");
                }
                ft.commit();
                this.fragment.scrollView.scrollTo(0, 0);
                this.fragment.infoLayout.setVisibility(View.GONE);
                return;
            case R.id.rb_snapshot:
                if (this.fragment.snapshotFragment == null) {
                    this.fragment.snapshotFragment = new SnapshotFragment();
                    Bundle args = new Bundle();
                    // The cast needs getVer_photos() to return an ArrayList at runtime; any other
                    // List type throws ClassCastException.
                    args.putStringArrayList("photos", (ArrayList) this.fragment.appItem.getVer_photos());
                    this.fragment.snapshotFragment.setArguments(args);
                }
                if (this.fragment.getChildFragmentManager().findFragmentByTag("snap") != null && this.fragment.getChildFragmentManager().findFragmentByTag("snap").isAdded()) {
                    ft.show(this.fragment.snapshotFragment);
                } else {
                    ft.replace(R.id.fl_content, this.fragment.snapshotFragment, "snap");
                }
                ft.commit();
                this.fragment.scrollView.scrollTo(0, 0);
                // Only this tab shows infoLayout; the detail and log tabs hide it.
                this.fragment.infoLayout.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }
}

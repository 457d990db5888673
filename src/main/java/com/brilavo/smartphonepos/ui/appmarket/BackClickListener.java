/*
 * Click listener that pops the top entry off the back stack of the fragment's activity.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.support.v4.app.FragmentActivity;
import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TryAppFragment fragment;

    BackClickListener(TryAppFragment tryAppFragment) {
        fragment = tryAppFragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached, so a click then does nothing.
        if (activity != null)
            activity.getSupportFragmentManager().popBackStack();
    }
}

/*
 * Expands or collapses the role list: each click flips the arrow's activated state and switches
 * the container between visible and gone.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class PermissionToggleListener implements View.OnClickListener {
    final TryAppFragment fragment;

    PermissionToggleListener(TryAppFragment tryAppFragment) {
        fragment = tryAppFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.arrowView.setActivated(!fragment.arrowView.isActivated());
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
        fragment.containerLayout.setVisibility(fragment.containerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

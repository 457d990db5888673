/*
 * Title-bar click listener that pops the top fragment off the host activity's back stack,
 * returning from the try-out page.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

 class NavigateBackListener implements View.OnClickListener {

     private final TryAppFragment fragment;

     NavigateBackListener(TryAppFragment fragment) {
         this.fragment = fragment;
     }

     @Override
    public void onClick(View v) {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}

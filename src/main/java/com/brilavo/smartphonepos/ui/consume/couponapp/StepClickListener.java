/*
 * Back-step click handler. From any view state other than 1 it switches to state 1; in state 1 it
 * returns the result and finishes the activity.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.view.View;

class StepClickListener implements View.OnClickListener {
    final CouponAppFragment fragment;

    StepClickListener(CouponAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if(fragment.viewState != 1)
        {
            fragment.switchView(1);
        }else{
            fragment.returnResult();
            fragment.getActivity().finish();
        }
    }
}

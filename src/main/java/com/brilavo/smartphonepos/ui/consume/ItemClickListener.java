/*
 * List click listener that stores the tapped member's ucid in fragment.memberNo, requests that
 * member's card info, and shows a wait message while the request is pending.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.MemberInfoData;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final CardCouponFragment fragment;


    ItemClickListener(CardCouponFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes memberList directly, so memberList must match the rows the list shows.
        fragment.memberNo = fragment.memberList.get(position).getUcid();
        fragment.requestCardInfo(fragment.memberList.get(position).getUcid());
        fragment.showDialogMessage("请稍后");
    }
}

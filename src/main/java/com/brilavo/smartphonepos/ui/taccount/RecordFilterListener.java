/*
 * Opens FilterActivity seeded with the fragment's current start date, end date, status filter and
 * type filter. It starts it for a result with request code 0, so the chosen filters come back to
 * the fragment's onActivityResult.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.Intent;
import android.view.View;

// 筛选
class RecordFilterListener implements View.OnClickListener {
    /**
     * 成员
     */
    final RecordFragment fragment;

    RecordFilterListener(RecordFragment recordfragment) {
        fragment = recordfragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), FilterActivity.class);
        intent.putExtra("starttime", fragment.startDate);
        intent.putExtra("endtime", fragment.endDate);
        intent.putExtra("status", fragment.statusFilterId);
        intent.putExtra("type", fragment.typeFilterId);
        fragment.startActivityForResult(intent, 0);
    }
}

/*
 * Opens RecordDetailActivity for a tapped row, passing the record's acl type as "type" and the
 * record itself as the parcelable "data".
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.RecordsModel;

class RecordItemClickListener implements AdapterView.OnItemClickListener {
    final RecordFragment fragment;

    RecordItemClickListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.getActivity(), RecordDetailActivity.class);
        Bundle bundle = new Bundle();
        // The position indexes records directly, so each entry must be a RecordData that is also
        // Parcelable, and the rows must line up with the list.
        bundle.putString("type", ((RecordsModel.RecordData) fragment.records.get(position)).getAcl_type());
        bundle.putParcelable("data", (Parcelable) fragment.records.get(position));
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }
}

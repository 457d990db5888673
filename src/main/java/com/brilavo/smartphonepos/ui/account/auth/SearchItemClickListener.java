/*
 * Returns the tapped bank to the caller. Its branch name and bank number go into the result intent
 * as bankName and bankNo with RESULT_OK, and then the search screen finishes.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
     final SearchActivity activity;

     SearchItemClickListener(SearchActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onItemClick(AdapterView<?> parent,
                             View view, int position, long id) {
          Intent intent = new Intent();

          // position indexes banks directly, so the list must have no header rows shifting the
          // positions.
          intent.putExtra("bankName", activity.banks.get(position)
               .getBranch_name());
          intent.putExtra("bankNo", activity.banks.get(position)
               .getBank_no());

          activity.setResult(Activity.RESULT_OK, intent);
          activity.finish();
     }
}

/*
 * Closes the bank search screen on click without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {
     final SearchActivity activity;

     SearchCloseListener(SearchActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          activity.finish();
     }
}

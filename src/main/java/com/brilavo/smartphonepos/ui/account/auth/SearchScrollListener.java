/*
 * Loads more search results when the list reaches its end. onScroll records whether the last item
 * is visible, and once scrolling goes idle a new search runs with the keyword currently typed.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener {
     final SearchActivity activity;

     SearchScrollListener(SearchActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onScroll(AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount) {
          // For example, a first visible item of 10 with 5 visible and 15 in total is at the end.
          // A short list that fits on screen also counts as at the end.
          if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
               activity.isLoading = true;
          } else {
               activity.isLoading = false;
          }
     }

     @Override
     public void onScrollStateChanged(AbsListView view,
                                      int scrollState) {
          if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState &&
               activity.isLoading) {
               activity.searchBanks(activity.keywordInput.getText().toString());
          }
     }
}

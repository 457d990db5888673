/*
 * On click, starts a bank search with the text in the keyword box, or shows a toast asking for
 * search text when the box is empty.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.util.ToastUtil;

class SearchClickListener implements View.OnClickListener {
    final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(activity.keywordInput.getText().toString())) {
            ToastUtil.show(activity, "请输入搜索内容");
        } else {
            // A new search starts again at the first page with an empty list.
            activity.pageNo = 1;
            activity.banks.clear();
            // The adapter is told about the cleared list before the search runs, so old results
            // disappear at once.
            activity.bankAdapter.notifyDataSetChanged();
            activity.searchBanks(activity.keywordInput.getText().toString());
        }
    }
}

/*
 * Selects the tapped language, stores it as the language preference, applies it through LocaleUtil
 * and recreates every activity in the app's activity stack.
 */
package com.brilavo.smartphonepos.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.LocaleUtil;
import com.brilavo.smartphonepos.util.PrefsStore;

class LanguageChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final LanguageChoiceFragment fragment;
    final String[] items;

    LanguageChoiceItemClickListener(LanguageChoiceFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Each flag is cleared and only the tapped index is set, so with three items a tap on 1
        // gives false, true, false.
        for(int i = 0; i < fragment.selected.size(); i++) {

            fragment.selected.set(i, false);
            // Only the matching index saves, applies and recreates. A position at or past the end
            // of selected clears every flag and saves nothing.
            if(position == i) {

                fragment.selected.set(position, true);
                PrefsStore.putString(fragment.getActivity(), "language", items[position]);
                LocaleUtil.applyLanguage(AppData.getInstance(), items[position]);
                // Recreating each tracked activity rebuilds its views under the newly applied
                // language.
                for(Activity item : AppData.getActivityStack()){
                    item.recreate();
                }
            }
        }

    }
}

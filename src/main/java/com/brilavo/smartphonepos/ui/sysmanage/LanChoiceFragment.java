/*
 * Lists the location and language choices, or only language when AppData.languageOnly is set, and
 * each row shows its current value from preferences. Titles and values go as two parallel arrays
 * into LanguageChoiceAdapter. Row taps go to LanChoiceItemListener and the title button goes to
 * LanChoiceCloseListener.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.LanguageChoiceAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;
import java.util.List;

public class LanChoiceFragment extends BaseFragment {

    private ListView listView;
    private LanguageChoiceAdapter choiceAdapter;

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            // The title switches between two strings on the same languageOnly flag that decides
            // which rows appear.
            titleInterface.setTitle(getString(AppData.languageOnly ? R.string.language : R.string.lan));
            titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
            titleInterface.setLeftVisible(false);
            titleInterface.setLeftButton("", null);
            titleInterface.setRightVisible(true);
            titleInterface.setRightClickListener(new LanChoiceCloseListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.system_manage_fragment, null, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listview);
        // The state view of the shared system_manage_fragment layout is hidden on this screen.
        view.findViewById(R.id.state).setVisibility(View.GONE);
        String[] titles = null;
        List<String> values = null;
        // values must follow titles index for index. With both rows, location is added before
        // language, so index 0 pairs with choice_location and index 1 with choice_language; with
        // one row the language value lands at index 0.
        if (AppData.languageOnly) {
            titles = new String[]{
                    getString(R.string.choice_language)
            };
            values = new ArrayList<String>();
        } else {
            titles = new String[]{
                    getString(R.string.choice_location),
                    getString(R.string.choice_language)
            };
            values = new ArrayList<String>();
            values.add(PrefsStore.getString(getActivity(), "location", ""));
        }
        // An unset key yields "", so the row shows an empty value.
        values.add(PrefsStore.getString(getActivity(), "language", ""));
        choiceAdapter = new LanguageChoiceAdapter(getActivity(), titles, values);
        listView.setAdapter(choiceAdapter);
        listView.setOnItemClickListener(new LanChoiceItemListener(this));
    }

}

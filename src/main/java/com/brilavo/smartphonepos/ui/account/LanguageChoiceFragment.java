/*
 * Shows a single-choice list of the app's languages. It pre-checks the one saved under the
 * "language" preference or, failing that, one derived from the device language. The selection
 * state lives in a Boolean list parallel to R.array.language and is handed to
 * CheckableTextAdapter. Item clicks, the confirm button and the title bar button are each handled
 * by a separate listener class that receives this fragment.
 */
package com.brilavo.smartphonepos.ui.account;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brilavo.smartphonepos.adapter.CheckableTextAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.ArrayList;

public class LanguageChoiceFragment extends BaseFragment {

    private ListView listView;
    private String savedLanguage;
    private CheckableTextAdapter adapter;
    ArrayList<Boolean> selected;
    boolean fromInitialization;

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.choice_language));
            titleInterface.setRightVisible(true);
            // The title bar button, set through setRightClickListener, runs
            // LanguageChoiceBackClickListener.
            titleInterface.setRightClickListener(new LanguageChoiceBackClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_choice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must be set; InitializationActivity supplies initialization=true, and callers
        // that omit the key get false.
        fromInitialization = bundle.getBoolean("initialization", false);
        // 入口是登录还是初始化
        Button confirm = (Button) view.findViewById(R.id.confirm);
        View header = view.findViewById(R.id.header);
        View notice = view.findViewById(R.id.notice);
        // All optional views start hidden and are shown again below only for the initialization
        // entry.
        header.setVisibility(View.GONE);
        notice.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.listview);
        savedLanguage = PrefsStore.getString(getActivity(), "language", "");
        final String[] language = getResources().getStringArray(R.array.language);
        // One flag per language, true only where the saved value equals the array item exactly; an
        // empty saved value marks none.
        selected = new ArrayList<>();
        // 初始化选中状态
        for (int i = 0; i < language.length; i++) {
            if (!TextUtils.isEmpty(savedLanguage) && savedLanguage.equals(language[i])) {
                selected.add(true);
            } else {
                selected.add(false);
            }
        }
        // Fallback when nothing matched. Exact codes are tested first for the three Chinese
        // variants, then substrings. For example, "en-us" fails the zh tests and contains "en", so
        // index 3 is checked. The indices assume R.array.language lists at least six languages in
        // this order, and an unmatched code leaves nothing checked.
        if (!selected.contains(true)) {
            String lan = ToastUtil.getLanguage(getActivity());
            if ("zh-ch".equals(lan)) {
                selected.set(0, true);
            } else if ("zh-hk".equals(lan)) {
                selected.set(1, true);
            } else if ("zh-tw".equals(lan)) {
                selected.set(2, true);
            } else if (lan.contains("en")) {
                selected.set(3, true);
            } else if (lan.contains("ko")) {
                selected.set(4, true);
            } else if (lan.contains("ja")){
                selected.set(5, true);
            }
        }
        adapter = new CheckableTextAdapter(getActivity(), language, selected);
        listView.setAdapter(adapter);
        Drawable divider = new ColorDrawable(getResources().getColor(R.color.qian_line_color));
        listView.setDivider(divider);
        // The listener gets the raw language array so it can map a clicked position to its name.
        listView.setOnItemClickListener(new LanguageChoiceItemClickListener(this, language));

        if (fromInitialization) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            view.findViewById(R.id.notice).setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
            view.findViewById(R.id.notice).setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
        }
        confirm.setOnClickListener(new LanguageChoiceNextClickListener(this));
    }

}

/*
 * Lets the user pick a location from R.array.location, reusing the language-choice layout and
 * CheckableTextAdapter. The preselected item is the saved "location" preference or, if that
 * matches nothing, an index guessed from the device language string. Clicks, confirm and back go
 * to separate listeners that hold this fragment.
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
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.CheckableTextAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.ArrayList;

public class LocationChoiceFragment extends BaseFragment {

	private ListView listView;

	private String savedLocation;

    CheckableTextAdapter adapter;

    ArrayList<Boolean> selected;
	boolean fromInitialization;
	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.choice_location));
			titleInterface.setRightVisible(true);
			// The title bar button runs BackClickListener for this fragment.
			titleInterface.setRightClickListener(new BackClickListener(this));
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

		fromInitialization = bundle.getBoolean("initialization", false);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		View header = view.findViewById(R.id.header);
		View notice = view.findViewById(R.id.notice);
		header.setVisibility(View.GONE);
		notice.setVisibility(View.GONE);
		confirm.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.listview);
		// Restyles the step indicator in the shared layout for this screen: line and point images
		// in blue and the first label in the main colour.
		view.findViewById(R.id.image1).setBackgroundResource(R.drawable.line_blue);
		view.findViewById(R.id.image2).setBackgroundResource(R.drawable.point_blue);
		view.findViewById(R.id.image3).setBackgroundResource(R.drawable.line_blue);
		((TextView)view.findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.main_color));
		savedLocation = PrefsStore.getString(getActivity(), "location", "");
		final String[] location = getResources().getStringArray(R.array.location);
		selected = new ArrayList<>();
		// Selection flags are kept parallel to the array, true only for an exact match of the
		// saved value.
		for(int i = 0; i < location.length; i++) {
			if (!TextUtils.isEmpty(savedLocation) && savedLocation.equals(location[i])) {
				selected.add(true);
			} else {
				selected.add(false);
			}
		}
		// The fallback reads the language string, not a location. Exact Chinese codes map to 0 to
		// 2, then the substrings "us", "kr" and "jp" map to 3 to 5. For example, "en-us" picks
		// index 3, while "en-gb" selects nothing. This needs at least six locations in this order.
		if (!selected.contains(true)) {
			String lan = ToastUtil.getLanguage(getActivity());
			if("zh-ch".equals(lan)) {
				selected.set(0, true);
			} else if("zh-hk".equals(lan)) {
				selected.set(1, true);
			} else if("zh-tw".equals(lan)){
				selected.set(2, true);
			} else if (lan.contains("us")) {
                selected.set(3, true);
            } else if(lan.contains("kr")){
                selected.set(4, true);
            } else if (lan.contains("jp")){
                selected.set(5, true);
            }
		}
		adapter = new CheckableTextAdapter(getActivity(), location, selected);
		listView.setAdapter(adapter);
		Drawable divider = new ColorDrawable(getResources().getColor(R.color.qian_line_color));
		listView.setDivider(divider);
		listView.setOnItemClickListener(new LocationChoiceItemClickListener(this, location));

		// Unlike language choice, the notice stays hidden here even during initialization; only
		// the header and confirm button appear.
		if (fromInitialization) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
		}
		// The confirm button goes to NextStepClickListener whether or not it is visible.
		confirm.setOnClickListener(new NextStepClickListener(this));
	}
}

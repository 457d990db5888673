package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * The detail tab of an app: shows its "describe" argument, laid out as the update log tab.
 */
public class DetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_describe, null);
	}

	@Override
	public void onViewCreated(View mView, Bundle savedInstanceState) {
		TextView tv_describe = (TextView) mView.findViewById(R.id.tv_describe);
		String describe = getArguments() != null ? getArguments().getString("describe") : null;
		tv_describe.setText(describe != null ? "\n" + describe : "");
	}
}

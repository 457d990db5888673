/*
 * Screen with a toggle for the gesture password, where the toggle and the visibility of the
 * change-gesture row both mirror the stored "gesture_status" flag. That flag is read when the view
 * is built and again on every resume. Toggling goes to GesturePwdCheckedListener and tapping the
 * row goes to GesturePwdSetClickListener, while refreshData wires the title button to
 * GesturePwdBackListener.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;

public class GesturePwdFragment extends BaseFragment {

	private ToggleButton switcher;
	private RelativeLayout changeGestureLayout;
	/**
	 * Copy of the stored flag, refreshed in onResume and false until then.
	 */
	boolean gestureEnabled = false;

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.gesture));
			titleInterface.setTitleRes(getResources().getColor(
					R.color.main_color));
			titleInterface.setLeftVisible(false);
			titleInterface.setLeftButton("", null);
			titleInterface.setRightVisible(true);
			titleInterface
					.setRightClickListener(new GesturePwdBackListener(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gesture_switcher, null,
				false);
		return v;
	}

	@Override
	public void onResume() {
		// Re-read on every resume so that a change made on another screen shows on return. The
		// listener is attached by now, so a setChecked that flips the state here also notifies it.
		gestureEnabled = PrefsStore.getBoolean(getActivity(), "gesture_status",
				false);
		if (gestureEnabled) {
			changeGestureLayout.setVisibility(View.VISIBLE);
			switcher.setChecked(true);
		} else {
			changeGestureLayout.setVisibility(View.GONE);
			switcher.setChecked(false);
		}
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		switcher = (ToggleButton) view.findViewById(R.id.switcher);
		changeGestureLayout = (RelativeLayout) view
				.findViewById(R.id.change_gesture);
		// This first sync runs before the listener is attached below, so it does not notify
		// GesturePwdCheckedListener.
		if (PrefsStore.getBoolean(getActivity(), "gesture_status",
				false)) {
			changeGestureLayout.setVisibility(View.VISIBLE);
			switcher.setChecked(true);
		} else {
			changeGestureLayout.setVisibility(View.GONE);
			switcher.setChecked(false);
		}
		switcher.setOnCheckedChangeListener(new GesturePwdCheckedListener(this));
		changeGestureLayout.setOnClickListener(new GesturePwdSetClickListener(
				this));
	}

}

/*
 * Runs two-step gesture setup: the user draws a pattern, then draws it again to confirm. The
 * fragment keeps the current step, the first pattern and the tip and warning views. SetPwdListener
 * advances these on each drawn pattern, and ResetPwdListener rolls them back to step one.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.PointLineView;

public class SetGesturePwdFragment extends BaseFragment {

	private final int firstStep = 1;
	private final int confirmStep = 2;
	TextView tipView, warmView;
	private PointLineView pwdView;

	/**
	 * 1 while waiting for the first pattern and 2 while confirming; SetPwdListener switches on
	 * these literal values.
	 */
	int step;

	String firstPwd;

	void showWarning(String tip) {
		warmView.setText(tip);
		if (warmView.getVisibility() != View.VISIBLE) {
			warmView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 设置密码
	 */
	private void setupPwdView() {
		titleInterface = (TitleInterface) getActivity();
		// The extra title views stay hidden until a first pattern is accepted.
		titleInterface.setLeftVisible(false);
		titleInterface.setRightButton(getString(R.string.ret_set_str),
				new ResetPwdListener(this));

		step = firstStep;

		DisplayMetrics dm = new DisplayMetrics();
		// 获取分辨率
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// GONE hides the warning and frees its space until showWarning shows it.
		warmView.setVisibility(View.GONE);

		pwdView.setPasswordImages(R.drawable.pwd_item_normal,
				R.drawable.pwd_item_check);
		pwdView.setLineColor(getActivity().getResources().getColor(
				R.color.main_color));
		// For example, a density of 3.0 gives a 30-pixel line.
		pwdView.setLineWidth((int) (dm.density * 10));
		pwdView.setOnPwdListener(new SetPwdListener(this));
	}

	@Override
	public void refreshData() {
		titleInterface.setTitle(getString(R.string.input_gesture_pwd));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_gesture_pwd, null,
				false);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key routed here closes the activity, leaving the result cancelled, and is consumed.
		getActivity().finish();
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pwdView = (PointLineView) view.findViewById(R.id.mPointLineView);
		tipView = (TextView) view.findViewById(R.id.tipTxtView1);
		warmView = (TextView) view.findViewById(R.id.warmTxtView1);

		setupPwdView();
	}

}

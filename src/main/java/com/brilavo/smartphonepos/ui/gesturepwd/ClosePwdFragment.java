/*
 * Verifies a drawn pattern against the one saved under the "gesture" preference before the user
 * may change it, turn it off or get past the lock. The mode comes from the fragment arguments. The
 * saved pattern, retry counter and mode flags live here, and ClosePwdListener reads and changes
 * them on each completed pattern. The logout button, like running out of retries, clears the
 * gesture settings and returns to login through logout().
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.widget.PointLineView;

public class ClosePwdFragment extends BaseFragment implements View.OnClickListener {

	private PointLineView pwdView;
	private TextView tipView, warmView;
	private Button logoutButton;
	private TitleInterface titleHost;
	/**
	 * Defaults to "0" when nothing is stored, which is the value the close and logout paths write
	 * back.
	 */
	String savePwd;
	/**
	 * Set to 5: four wrong patterns show a warning and the fifth logs the user out.
	 */
	int remindCount;
	/**
	 * Read from the "change" and "close" arguments; together they decide what a correct pattern
	 * does.
	 */
	boolean isChange = false;
	boolean isClose=false;

	void showWarning(String tip) {
		warmView.setText(tip);
		if (warmView.getVisibility() != View.VISIBLE) {
			warmView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注销
	 */
	final void logout() {
		// The other activities on the stack are finished, but not the current one, which is still
		// needed to start LoginActivity and finishes last.
		final UserPrefs pref = new UserPrefs(getActivity());

		pref.setAutoLogin(false);
		pref.saveUserPassword("");
		AppData.landModel.setHandpw("");
		pref.login(AppData.landModel);
		pref.clear();
		for (int i = 0; i < AppData.getInstance().getActivityStack().size(); i++) {
			final Activity activity = AppData.getInstance().getActivityStack().get(i);
			if (activity != getActivity() && !activity.isFinishing()) {
				activity.finish();
			}
		}
		AppData.getInstance().getActivityStack().clear();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 1);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	private void setupPwdView() {
		titleHost = (TitleInterface) getActivity();
		titleHost.setTitle(getString(R.string.close_gesture_pwd));
		titleHost.setLeftVisible(false);
		remindCount = 5;
		Bundle args = getArguments();
		savePwd = PrefsStore.getString(getActivity(), "gesture", "0");
		if (args != null) {
			isChange = args.getBoolean("change", false);
			this.isClose=args.getBoolean("close",false);
		}
		// In SetGesturePwdActivity, setRightVisible toggles the left title button, which finishes
		// the activity when clicked.
		if (isChange) {
			titleHost.setRightVisible(true);
			titleHost.setRightClickListener(new CloseFinishListener(this));
		} else {
			titleHost.setRightVisible(false);
		}

		DisplayMetrics dm = new DisplayMetrics();
		// 获取分辨率
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// INVISIBLE keeps the warning's layout space while it is hidden.
		warmView.setVisibility(View.INVISIBLE);
		logoutButton.setOnClickListener(this);
		pwdView.setPasswordImages(R.drawable.pwd_item_normal,
				R.drawable.pwd_item_check);
		pwdView.setLineColor(getResources().getColor(R.color.main_color));
		// For example, a density of 2.0 gives a 20-pixel line.
		pwdView.setLineWidth((int) (dm.density * 10));
		pwdView.setOnPwdListener(new ClosePwdListener(this));
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onClick(View v) {
		// Resets the stored pattern to "0", turns the gesture flag off and empties the saved
		// password before logging out.
		if (v.getId() == R.id.inputPwdButton) {
			PrefsStore.putString(getActivity(), "gesture", "0");
			PrefsStore.putBoolean(getActivity(), "gesture_status", false);
			PrefsStore.putString(getActivity(), "password", "");
			logout();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_close_gesture_pwd,
				null, false);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is always consumed; the activity closes only in change mode.
		if (this.isChange) {
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pwdView = (PointLineView) view.findViewById(R.id.mPointLineView);
		tipView = (TextView) view.findViewById(R.id.tipTxtView1);
		warmView = (TextView) view.findViewById(R.id.warmTxtView1);
		logoutButton = (Button) view.findViewById(R.id.inputPwdButton);
		setupPwdView();
	}

}

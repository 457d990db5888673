/*
 * Hosts either the set-pattern fragment or the verify/close fragment below a shared TitleFragment,
 * chosen by the intent's "type" extra, and passes the intent extras on as fragment arguments. It
 * implements TitleInterface so the fragments can drive the title bar. It also routes key presses
 * to whichever of the two fragments it finds. The result stays cancelled unless SetPwdListener
 * saves a new pattern.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class SetGesturePwdActivity extends BaseFragmentActivity implements
		TitleInterface {

	private SetGesturePwdFragment setFragment;

	private ClosePwdFragment closeFragment;

	private TitleFragment titleFragment;

	private void initFragment() {
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_layout);
		// The lookup comes after setContentView because the title fragment comes from that layout.
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);

		BaseFragment fragment;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// Type 0, which is also the default when the extra is absent, opens the set screen; any
		// other value opens the close screen.
		if (getIntent().getIntExtra("type", 0) == 0) {
			setFragment = new SetGesturePwdFragment();
			// Extras such as "change" and "close" reach the fragment only through these arguments.
			if (getIntent().getExtras() != null) {
				setFragment.setArguments(getIntent().getExtras());
			}

			fragment = setFragment;
		} else {
			closeFragment = new ClosePwdFragment();
			if (getIntent().getExtras() != null) {
				closeFragment.setArguments(getIntent().getExtras());
			}

			fragment = closeFragment;
		}

		transaction.add(R.id.main, fragment);
		transaction.commit();
		titleFragment.setLeftButtonClickListener(new ActivityFinishListener(
				this));

		// 默认结果为取消
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void setTitleRes(int res) {

	}

	@Override
	public void setRightClickListener(View.OnClickListener listener) {

	}

	/**
	 * The title setters forward to TitleFragment when it exists; setRightVisible drives its left
	 * button and setLeftVisible its extra views.
	 */
	@Override
	public void setTitle(String title) {
		if (titleFragment != null)
			titleFragment.setTitleText(title);
	}

	@Override
	public void setRightVisible(boolean visible) {
		if (titleFragment != null)
			titleFragment.setLeftButtonVisible(visible);
	}

	@Override
	public void setRightIconRes(int res) {

	}

	@Override
	public void setLeftButton(String text, View.OnClickListener listener) {
		if (titleFragment != null)
			titleFragment.addIconButton(text, listener);

	}

	@Override
	public void setLeftVisible(boolean visible) {
		if (titleFragment != null)
			titleFragment.setExtraViewsVisible(visible);
	}

	@Override
	public void setRightButton(String text, View.OnClickListener listener) {
		if (titleFragment != null)
			titleFragment.addWhiteTextButton(text, listener);
	}

	@Override
	public void setBackVisible(boolean visible) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getFragments also returns the title fragment, so the loop skips it and passes the key to
		// the first set or close fragment it finds; if neither is present, the default handling
		// runs.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SetGesturePwdFragment) {
				return ((SetGesturePwdFragment) fragment).onKeyDown(keyCode,
						event);
			} else if (fragment instanceof ClosePwdFragment) {
				return ((ClosePwdFragment) fragment).onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Hosts FindPwdFragment under a title bar fragment and implements TitleInterface so the fragment
 * can set the title and buttons. onCreate inflates the layout, finds the title fragment and adds a
 * FindPwdFragment carrying the intent's extras. It then wires the title's left button to finish
 * the activity only when the fragment's onColse returns true.
 */
package com.brilavo.smartphonepos.ui.account;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class FindPwdActivity extends BaseFragmentActivity implements
		TitleInterface {

	private FindPwdFragment findPwdFragment;
	private TitleFragment titleFragment;


	@Override
	public void setTitle(String title) {
		if (titleFragment != null) {
			titleFragment.setTitleText(title);
		}
	}

	@Override
	public void setTitleRes(int label) {

	}

	@Override
	public void setRightClickListener(OnClickListener rightClickListener) {

	}

	/**
	 * A right-visibility request toggles the title's left button, and setLeftButton adds an icon
	 * button; the other setters have empty bodies.
	 */
	@Override
	public void setRightVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonVisible(visible);
		}
	}

	@Override
	public void setRightButton(String label,
			OnClickListener listener) {

	}

	@Override
	public void setRightIconRes(int iconId) {

	}

	@Override
	public void setLeftButton(String label,
			OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.addIconButton(label, listener);
		}
	}

	@Override
	public void setLeftVisible(boolean visible) {

	}

	@Override
	public void setBackVisible(boolean visible) {

	}

	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Down, up and tab keys are consumed here and never reach the views, so focus cannot be
		// moved with them.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar is set only on API 19 and later, where the flag exists.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout);
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		findPwdFragment = new FindPwdFragment();
		findPwdFragment.setArguments(getIntent().getExtras());
		fragmentTransaction.add(R.id.main, findPwdFragment);
		fragmentTransaction.commit();
		titleFragment.setLeftButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(findPwdFragment.onColse())
				{
					finish();
				}
			}
		});

	}
}

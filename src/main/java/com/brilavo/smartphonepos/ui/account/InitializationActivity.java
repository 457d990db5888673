/*
 * Hosts one step of the device initialization flow below a shared title bar. The integer "step"
 * extra picks which fragment fills R.id.main, and the activity passes TitleInterface calls from
 * those fragments on to the TitleFragment. Pressing back at any point leaves the flow: it reopens
 * LoginActivity with type 1 and finishes this activity.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

import java.util.List;

public class InitializationActivity extends BaseFragmentActivity implements TitleInterface {
	/**
	 * Found in the inflated layout; every title setter checks it for null before forwarding.
	 */
	private TitleFragment titleFragment;

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout);
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

		Bundle bundle = new Bundle();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Step defaults to 1, so an intent without the extra starts at language choice, or at
		// activation when tryEnd is set.
		int step = getIntent().getIntExtra("step", 1);
		switch (step) {
			case 1:
				boolean tryEnd = getIntent().getBooleanExtra("tryEnd", false);
				if (!tryEnd) {
					fragment = new LanguageChoiceFragment();
					// Tells LanguageChoiceFragment it was opened from initialization, which makes
					// it show its header, notice and confirm button.
					bundle.putBoolean("initialization", true);
					// Only this path adds the transaction to the back stack; the other steps
					// replace without one.
					transaction.addToBackStack(null);
					transaction.replace(R.id.main, fragment, "LanChoiceFragment");
				} else {
					fragment = new TerminalAtvFragment();
					// Passes the tryEnd flag on to the activation fragment through its arguments.
					bundle.putBoolean("tryEnd", true);
					transaction.replace(R.id.main, fragment, "TerminalAtvFragment");
				}

				break;
			case 5:
				//币种选择
				fragment = new CurrencyChoiceFragment();
				transaction.replace(R.id.main, fragment, "CurrencyChoiceFragment");
				break;
			case 4:
				/**
				 * 设备激活
				 */
				fragment = new TerminalAtvFragment();
				transaction.replace(R.id.main, fragment, "TerminalAtvFragment");
				break;
			case 6:
				/**
				 * 手机验证
				 */
				fragment = new ValitdateSmsFragment();
				transaction.replace(R.id.main, fragment, "ValitdateSmsFragment");
				break;
			default:
				break;
		}

		// The same bundle is attached whichever step ran; for steps 4, 5 and 6 it stays empty.
		fragment.setArguments(bundle);
		transaction.commit();
		// Gives the title bar's left button the initialization login handler.
		titleFragment.setLeftButtonClickListener(new InitializationLoginClickListener(this));
	}

	@Override
	public void setTitleRes(int resId) {
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(resId);
		}
	}

	@Override
	public void setRightClickListener(View.OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonClickListener(listener);
		}
	}

	@Override
	public void setTitle(String title) {
		if (titleFragment != null) {
			titleFragment.setTitleText(title);
		}
	}

	@Override
	public void setRightVisible(boolean isVisible) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonVisible(isVisible);
		}
	}

	@Override
	public void setRightIconRes(int id) {

	}

	@Override
	public void setLeftButton(String text, View.OnClickListener listener) {
		if (titleFragment != null) {

			titleFragment.addIconButton(text, listener);
		}
	}

	@Override
	public void setLeftVisible(boolean isVisible) {

		if (titleFragment != null) {

			titleFragment.setExtraViewsVisible(isVisible);
		}
	}

	@Override
	public void setRightButton(String text, View.OnClickListener listener) {
		if (titleFragment != null && text != null) {

			// Text naming a .png becomes an icon button and anything else white text; null text
			// adds nothing.
			if (text.indexOf(".png") != -1) {
				titleFragment.addIconButton(text, listener);
			} else {

				titleFragment.addWhiteTextButton(text, listener);
			}
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setTitleVisible(visible);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// The back key always exits to login, and the event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}

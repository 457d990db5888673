/*
 * Hosts the trade-cancel screen. On creation it finds the title fragment and puts a manager
 * password fragment into the main container, with a CancelPasswordCallback holding this activity
 * as its callback. The title-bar methods forward to the title fragment only when it was found, and
 * several interface methods do nothing. Activity results and back-key presses go to whatever
 * contentFragment refers to, so code that swaps the content fragment must update that field. It
 * also flags PosService as started and with a trade running.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.ui.manager.ManagerPwdFragment;

public class CancleTradeActivity extends BaseFragmentActivity implements TitleInterface {
	private TitleFragment titleFragment;
	/**
	 * Receives forwarded activity results and back presses; it starts out as the password
	 * fragment.
	 */
	BaseFragment contentFragment;
	private ManagerPwdFragment managerPwdFragment;
	CancleTradeFragment cancleTradeFragment;
	/**
	 * Read from the launching intent's "type" extra, defaulting to 1 when absent.
	 */
	int type;

	private void setPosServiceFlags() {
		PosService.serviceStarted = true;
		PosService.tradeRunning = true;
	}

	@Override
	public void setTitleRes(int res) {
		if (titleFragment != null)
			titleFragment.setTitleBackgroundColor(res);
	}

	@Override
	public void setRightClickListener(View.OnClickListener onClickListener) {
		if (titleFragment != null)
			titleFragment.setLeftButtonClickListener(onClickListener);
	}

	@Override
	public void setTitle(String title) {
		if (titleFragment != null)
			titleFragment.setTitleText(title);
	}

	@Override
	public void setRightIconRes(int res) {
	}

	@Override
	public void setBackVisible(boolean visible) {
	}

	@Override
	public void setRightVisible(boolean visible) {
		// Also drives the left button's visibility.
		if (titleFragment != null)
			titleFragment.setLeftButtonVisible(visible);
	}

	@Override
	public void setRightButton(String title, View.OnClickListener onClickListener) {

	}

	@Override
	public void setLeftButton(String title, View.OnClickListener onClickListener) {
		// Adds an icon button with this title to the title fragment.
		if (titleFragment != null)
			titleFragment.addIconButton(title, onClickListener);
	}

	@Override
	public void setLeftVisible(boolean visible) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (contentFragment != null) {
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag is applied only on KitKat or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout);
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		type = getIntent().getIntExtra("type", 1);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		managerPwdFragment = new ManagerPwdFragment();
		// The password fragment receives all of this activity's intent extras as its arguments.
		managerPwdFragment.setArguments(getIntent().getExtras());
		contentFragment = managerPwdFragment;
		managerPwdFragment.setCallback(new CancelPasswordCallback(this));
		transaction.add(R.id.main, contentFragment, "cancleTradeFragment");
		// Allowing state loss lets the commit go through even after state was saved, but the
		// change may be lost on restore.
		transaction.commitAllowingStateLoss();
		setRightClickListener(new CancelButtonClickListener(this));
		setPosServiceFlags();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A fragment returning true consumes the back key; otherwise default handling applies.
			if (contentFragment.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Hosts a single code-entry fragment under a shared title bar fragment, so the user can type a
 * payment code and the activity returns it to its caller. onCreate finds the title fragment from
 * the layout, adds the entry fragment to the main container and wires the title's left button to
 * finish the activity. Back presses go to the entry fragment first. The title-bar setters delegate
 * to the title fragment only when it was found; the right-click and right-visibility setters drive
 * its left button.
 */
package com.brilavo.smartphonepos.ui.consume.alipay;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

/**
 * 支付宝扫码Activity
 */
public class AliScanActivity extends BaseFragmentActivity implements TitleInterface {

	private TitleFragment titleFragment;

	private Fragment currentFragment;

	private AliScanFragment scanFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag is applied only on API level 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout);
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(
				R.id.title);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		scanFragment = new AliScanFragment();
		// commitAllowingStateLoss lets the transaction go through even if state has already been
		// saved, at the cost of losing it on restore.
		transaction.add(R.id.main, scanFragment, "cancleTradeFragment");
		transaction.commitAllowingStateLoss();
		// Does nothing if the layout had no title fragment, since setRightClickListener checks for
		// null.
		setRightClickListener(new FinishClickListener(this));
		selectScanFragment();
	}


	/**
	 * The fragment returns true only when it pops one of its own child back stack entries;
	 * otherwise the default back handling finishes the activity with the canceled result the
	 * fragment preset.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 输入页面标题栏返回由输入页面自己处理 */
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& scanFragment.onKeyDown(keyCode, event)) {
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void selectScanFragment() {
		currentFragment = scanFragment;
	}


	@Override
	public void setTitleRes(int color) {
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(color);
		}
	}

	@Override
	public void setRightIconRes(int res) {
	}

	/**
	 * Installs the listener on the title fragment's left button, so the left button closes the
	 * screen.
	 */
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
	public void setRightVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonVisible(visible);
		}
	}

	@Override
	public void setLeftVisible(boolean visible) {
	}

	@Override
	public void setLeftButton(String text, View.OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.addIconButton(text, listener);
		}
	}

	@Override
	public void setRightButton(String text, View.OnClickListener listener) {

	}

	@Override
	public void setBackVisible(boolean visible) {

	}
}

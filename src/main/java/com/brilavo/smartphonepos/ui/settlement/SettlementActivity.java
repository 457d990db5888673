/*
 * Hosts the settlement screen. onCreate makes the status bar translucent on KitKat and later,
 * inflates activity_layout, takes the TitleFragment declared at R.id.title, adds a new
 * SettlementFragment into R.id.main and wires a CloseClickListener to the title. The
 * TitleInterface methods forward to the title fragment when it exists, and onActivityResult is
 * passed on to the settlement fragment held in a field.
 */
package com.brilavo.smartphonepos.ui.settlement;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class SettlementActivity extends BaseFragmentActivity implements TitleInterface {

	private TitleFragment titleFragment;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// settlementFragment is only set in onCreate, so a result arriving before that is dropped.
		if (settlementFragment != null) {
			settlementFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private SettlementFragment settlementFragment;

	private void initFragment() {
		settlementFragment = settlementFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window=getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_layout);
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;

		// This can be null if the layout lacks the fragment; every forwarding method below checks
		// for that before using it.
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		settlementFragment = new SettlementFragment();

		// commitAllowingStateLoss commits even if the state has already been saved, accepting that
		// this add may not be restored.
		fragmentTransaction.add(R.id.main, settlementFragment, "cancleTradeFragment");
		fragmentTransaction.commitAllowingStateLoss();


		// This must come after titleFragment is looked up; otherwise the null check in
		// setRightClickListener would drop the listener.
		setRightClickListener(new CloseClickListener(this));

		initFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The parameter is passed on as the title's background color id.
	 */
	@Override
	public void setTitleRes(int titleColorId) {
		if (null != titleFragment) {
			titleFragment.setTitleBackgroundColor(titleColorId);
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
	}

	@Override
	public void setLeftVisible(boolean visible) {
	}

	@Override
	public void setRightVisible(boolean visible) {
		if (null != titleFragment) {
			titleFragment.setLeftButtonVisible(visible);
		}
	}

	@Override
	public void setRightClickListener(View.OnClickListener listener) {
		if (null != titleFragment) {
			titleFragment.setLeftButtonClickListener(listener);
		}
	}

	@Override
	public void setTitle(String title) {
		if (null != titleFragment) {
			titleFragment.setTitleText(title);
		}
	}

	@Override
	public void setRightIconRes(int menuBtnIconId) {
	}

	@Override
	public void setRightButton(String buttonName, View.OnClickListener listener) {
	}

	@Override
	public void setLeftButton(String buttonName, View.OnClickListener listener) {
		if (null != titleFragment) {
			titleFragment.addIconButton(buttonName, listener);
		}
	}

}

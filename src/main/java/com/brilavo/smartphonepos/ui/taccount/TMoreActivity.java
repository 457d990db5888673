/*
 * Hosts one of three account screens under a shared title bar, chosen by the "fragment" intent
 * extra, and implements TitleInterface by forwarding title changes to the TitleFragment in its
 * layout. onCreate builds an arguments bundle for the chosen screen and adds it to the main
 * container. Every title method does nothing when titleFragment was not found.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class TMoreActivity extends BaseFragmentActivity implements TitleInterface{
	private TitleFragment titleFragment;
	private Fragment contentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so the status bar is only made translucent
		// there.
		if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout_menu);
		
		// May be null, which is why each title setter checks it first.
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		int type = getIntent().getIntExtra("fragment", 0);
		switch (type) {
		// The charge screen gets mode and money, both defaulting to 0; TAccountFragment's charge
		// click sets neither, so they arrive as 0.
		case 0:
			contentFragment = new ChargeFragment();
			if (getIntent() != null){
				bundle.putInt("mode", getIntent().getIntExtra("mode", 0));
				bundle.putDouble("money", getIntent().getDoubleExtra("money", 0));
			}
			break;
			
		case 1:
			// The withdraw screen receives every extra, including amount, account_no, account_name
			// and bank_name.
			bundle.putAll(getIntent().getExtras());
			contentFragment = new WithdrawFragment();
			break;
		case 2:
			// The record screen gets an empty bundle.
			contentFragment = new RecordFragment();
			break;
		default:
			break;
		}
		
		contentFragment.setArguments(bundle);
		ft.add(R.id.main, contentFragment);
		// Lets the transaction commit even after the activity's state has been saved, accepting
		// that it may be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void setTitleRes(int resId) {
		if (titleFragment != null)
			titleFragment.setTitleBackgroundColor(resId);
	}

	@Override
	public void setTitle(String title) {
		if (titleFragment != null)
			titleFragment.setTitleText(title);
	}

	@Override
	public void setRightClickListener(OnClickListener listener) {
		if (titleFragment != null)
			titleFragment.setLeftButtonClickListener(listener);
	}

	@Override
	public void setRightIconRes(int resId) {
		
	}

	@Override
	public void setRightVisible(boolean visible) {
		if (titleFragment != null)
			titleFragment.setLeftButtonVisible(visible);
	}

	@Override
	public void setLeftButton(String left, OnClickListener listener) {
		if (titleFragment != null)
			titleFragment.addIconButton(left, listener);
	}

	@Override
	public void setLeftVisible(boolean visible) {
		if (titleFragment != null)
			titleFragment.setExtraViewsVisible(visible);
	}

	@Override
	public void setRightButton(String right, OnClickListener listener) {
		if (titleFragment != null) {
			if (right != null && titleFragment != null) {
				// A value containing ".png" becomes an icon button, anything else a white text
				// button; a null value adds nothing.
				if (right.indexOf(".png") != -1)
					titleFragment.addIconButton(right, listener);
				else
					titleFragment.addWhiteTextButton(right, listener);
			}
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		if (titleFragment != null)
			titleFragment.setTitleVisible(visible);
	}

}

/*
 * Hosts TradeSearchFragment under a title fragment from the shared layout, passing the intent
 * extras through as the fragment's arguments. Title requests from TitleInterface are forwarded to
 * TitleFragment, with the right-side click and visibility setters driving the title's left button
 * and several setters left empty. The back key is offered to the content fragment first.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class TradeSearchActivity extends BaseFragmentActivity implements TitleInterface {

	private  BaseFragment contentFragment;
	private TitleFragment titleFragment;

	private void initViews(){

	}

	@Override
	public void setTitleRes(int res) {
		if (titleFragment!=null){
			titleFragment.setTitleBackgroundColor(res);
		}
	}

	@Override
	public void setLeftButton(String resName, OnClickListener clickListener) {
		if (titleFragment!=null){
			titleFragment.addIconButton(resName,clickListener);
		}
	}

	@Override
	public void setRightButton(String resName, OnClickListener clickListener) {

	}

	@Override
	public void setRightIconRes(int iconResId) {

	}

	@Override
	public void setRightClickListener(OnClickListener clickListener) {
		if (titleFragment!=null){
			titleFragment.setLeftButtonClickListener(clickListener);
		}
	}

	@Override
	public void setTitle(String title) {
		if (titleFragment!=null){
			titleFragment.setTitleText(title);
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		titleFragment.setTitleVisible(visible);
	}

	@Override
	public void setLeftVisible(boolean visible) {

	}

	@Override
	public void setRightVisible(boolean visible) {
		if (titleFragment!=null){
			titleFragment.setLeftButtonVisible(visible);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar is requested only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout);
		// The title fragment comes from the layout and is dereferenced directly below, so the
		// layout must define it.
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		TradeSearchFragment fragment = new TradeSearchFragment();
		fragment.setArguments(getIntent().getExtras());
		transaction.add(R.id.main, fragment, "mTradeSearchFragment");
		// Committing with state loss allowed avoids an exception if state was already saved.
		transaction.commitAllowingStateLoss();
		contentFragment=fragment;
		// FinishClickListener, built with this activity, goes onto the title's left button through
		// setRightClickListener.
		setRightClickListener(new FinishClickListener(this));
		titleFragment.setTitleVisible(false);
		titleFragment.setTitleBackgroundColor(getResources().getColor(R.color.smallselectt));
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击回退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The content fragment gets the back key first; true consumes it, otherwise default
			// activity handling runs.
			boolean result = contentFragment.onKeyDown(keyCode, event);
			if (result) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

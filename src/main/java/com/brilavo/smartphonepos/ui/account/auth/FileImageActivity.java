/*
 * Hosts FileImageFragment beneath a shared TitleFragment and implements TitleInterface by
 * forwarding each call to that title fragment, so the fragment can configure the bar without
 * touching it. onCreate must find the title fragment before any forwarding works; until then every
 * setter quietly does nothing.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class FileImageActivity extends BaseFragmentActivity implements TitleInterface {

	/**
	 * Looked up from the layout in onCreate; every setter checks it for null first.
	 */
	private TitleFragment titleFragment;
	private FileImageFragment imageFragment;
	@Override
	public void setTitleRes(int resId) {
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(resId);
		}
	}

	/**
	 * Forwards to the title's left button listener, the same slot onCreate fills with
	 * FileImageCloseListener, so a later call replaces the close action.
	 */
	@Override
	public void setRightClickListener(View.OnClickListener onClickListener) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonClickListener(onClickListener);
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
		if(titleFragment != null){
			titleFragment.setLeftButtonVisible(visible);
		}

	}

	@Override
	public void setLeftVisible(boolean visible) {
		if(titleFragment != null){
			titleFragment.setExtraViewsVisible(visible);
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		if(titleFragment != null){
			titleFragment.setTitleVisible(visible);
		}
	}

	@Override
	public void setRightIconRes(int resId) {

	}

	/**
	 * Text containing ".png" becomes an icon button and anything else a white text button; null
	 * text adds nothing.
	 */
	@Override
	public void setRightButton(String text, View.OnClickListener onClickListener){
		if(titleFragment != null && text != null){
			if(text.indexOf(".png") != -1){
				titleFragment.addIconButton(text, onClickListener);
			}else{
				titleFragment.addWhiteTextButton(text, onClickListener);
			}
		}
	}

	@Override
	public void setLeftButton(String text, View.OnClickListener onClickListener) {
		if(titleFragment != null){
			titleFragment.addIconButton(text, onClickListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout);
		// Looked up before the fragment is added; the commit below executes later, so the title
		// fragment is already set when the fragment calls back through TitleInterface.
		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
		imageFragment = new FileImageFragment();
		// Extras are copied only when present, so the fragment may have no arguments.
		if(getIntent().getExtras()!=null){
			imageFragment.setArguments(getIntent().getExtras());
		}
		fg.add(R.id.main, imageFragment);
		fg.commit();
		titleFragment.setLeftButtonClickListener(new FileImageCloseListener(FileImageActivity.this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees key presses first; only keys it does not consume reach the default
		// handling.
		if(!imageFragment.onKeyDown(keyCode,event)){
			return super.onKeyDown(keyCode, event);
		}else{
			return true;
		}
	}
}

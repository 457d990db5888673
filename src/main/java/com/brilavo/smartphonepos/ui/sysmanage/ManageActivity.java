/*
 * Hosts one system-management page under a shared title bar and picks that page from the "page"
 * Intent extra. Each TitleInterface call made by the page is forwarded to the TitleFragment found
 * in the layout. The forwarding uses method names that differ from the interface's: the right-side
 * calls drive the title's left button, and setBackVisible toggles the title itself.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class ManageActivity extends BaseFragmentActivity implements
		TitleInterface {
	/**
	 * Looked up in onCreate after setContentView; until then every title call is dropped by its
	 * null check.
	 */
	private TitleFragment titleFragment;
	private Fragment contentFragment;

	@Override
	public void setTitleRes(int resid) {
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(resid);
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
	public void setRightVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonVisible(visible);
		}
	}

	/**
	 * Left empty, so icon resources passed here have no effect.
	 */
	@Override
	public void setRightIconRes(int iconRes) {
	}

	@Override
	public void setLeftButton(String s, View.OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.addIconButton(s, listener);
		}
	}

	@Override
	public void setLeftVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setExtraViewsVisible(visible);
		}
	}

	@Override
	public void setRightButton(String s, View.OnClickListener listener) {
		// A null label is ignored. A label containing ".png", such as "back.png", becomes an icon
		// button, while a label like "Save" becomes a white text button.
		if (titleFragment != null && s != null) {
			if (s.indexOf(".png") != -1) {
				titleFragment.addIconButton(s, listener);
			} else {
				titleFragment.addWhiteTextButton(s, listener);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar only from API 19 on, where the flag is defined.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_layout_menu);
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Intent intent = getIntent();
		// A missing extra counts as 0, the basic info page. Pages 0 to 5 map to basic info,
		// password change, gesture password, update, web login and language choice.
		int pos = intent.getIntExtra("page", 0);
		switch (pos) {
			case 0: {
				contentFragment = new BasicInfoFragment();
				break;
			}
			case 1: {
				contentFragment = new ChangPwdFragment();
				break;
			}
			case 2: {
				contentFragment = new GesturePwdFragment();
				break;
			}
			case 3: {
				contentFragment = new UpdateFragment();
				break;
			}
			case 4: {
				contentFragment = new WebLoginFragment();
				break;
			}
			case 5: {
				contentFragment = new LanChoiceFragment();
				break;
			}
			default:
				break;
		}
		ft.add(R.id.main, contentFragment);
		// Allowing state loss avoids an exception when state is already saved, but the added
		// fragment can then be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

}

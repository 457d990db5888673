/*
 * Hosts a record detail fragment in R.id.main below the title bar fragment. The fragment is chosen
 * from the "type" extra and receives a copy of all intent extras as arguments. TitleInterface
 * calls go to the TitleFragment and do nothing if it is missing. Right click and right visibility
 * drive the left button, setLeftButton adds an icon button, and setRightIconRes does nothing.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class RecordDetailActivity extends BaseFragmentActivity implements TitleInterface {
	
	private TitleFragment titleFragment;
	
	private Fragment detailFragment;
	
	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout_menu);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
    	FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		String status = getIntent().getStringExtra("type");
		// "type" must be a numeric string. A missing or non-numeric extra throws
		// NumberFormatException and ends onCreate.
		int type = Integer.parseInt(status);
		// Type 6 gets AppBuyRecordFragment. Every other value, 3 and 4 included, gets
		// RecordDetailFragment.
		switch (type) {
			case 3:
			case 4: {
				detailFragment = new RecordDetailFragment();
				break;
			}
			case 6: {
				detailFragment = new AppBuyRecordFragment();
				break;
			}
			default: {
				detailFragment = new RecordDetailFragment();
				break;
			}
		}
		// The extras exist at this point, since "type" was just read from them.
		bundle.putAll(getIntent().getExtras());
		detailFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.main, detailFragment);
		fragmentTransaction.commitAllowingStateLoss();
    }

	@Override
	public void setTitleRes(int colorRes) {
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(colorRes);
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

	@Override
	public void setRightIconRes(int resId) {
		
	}

	@Override
	public void setLeftButton(String text, View.OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.addIconButton(text, listener);
		}
	}

	@Override
	public void setLeftVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setExtraViewsVisible(visible);
		}
	}

	@Override
	public void setRightButton(String text, View.OnClickListener listener) {
		if (titleFragment != null && text != null) {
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
	
}

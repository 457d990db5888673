package com.brilavo.smartphonepos.ui.consume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.PayOrderView;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the checkout pages. Started without a "model" extra it opens the amount entry
 * (ConsumeFragment); with one (outside apps, PC orders, print hand-over) it opens the order on
 * PayConsumeFragment at once. Pages are stacked by tag; the title's back button pops them.
 */
public class ConsumeActivity extends BaseFragmentActivity implements PayOrderView {

	static final int PAGE_CONSUME = 0;
	static final int PAGE_PAY = 1;
	static final int PAGE_COUPON = 2;
	static final int PAGE_CARD = 3;
	static final int PAGE_WING = 4;
	static final int PAGE_NET = 6;

	BaseFragment currentFragment;
	PayConsumeFragment payConsumeFragment;
	final List<String> fragmentTags = new ArrayList<String>();
	boolean transitionLocked;
	private TextView titleText;
	private Button rightButton;
	private Button changeAmountButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_activity_layout);
		titleText = (TextView) findViewById(R.id.titleText);
		rightButton = (Button) findViewById(R.id.titleRightButton);
		changeAmountButton = (Button) findViewById(R.id.changeClearAmt);
		findViewById(R.id.titleBackButton).setOnClickListener(new TitleBackListener(this));
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("model") != null) {
			Bundle bundle = intent.getExtras();
			bundle.putInt("activity", intent.getIntExtra("activity", 1));
			showPage(PAGE_PAY, bundle, false);
		} else {
			showPage(PAGE_CONSUME, null, false);
		}
	}

	/**
	 * Blocks a second page change while one is under way; true means "busy, ignore".
	 */
	boolean registerNetworkReceiver() {
		if (transitionLocked) {
			return true;
		}
		transitionLocked = true;
		mHandler.postDelayed(new TransitionUnlockTask(this), 500L);
		return false;
	}

	private BaseFragment createPage(int page) {
		switch (page) {
		case PAGE_PAY:
			payConsumeFragment = new PayConsumeFragment();
			return payConsumeFragment;
		case PAGE_COUPON:
			return new CardCouponFragment();
		case PAGE_CARD:
			return new PayCardFragment();
		case PAGE_WING:
			return new WingPayFragment();
		case PAGE_NET:
			return new ChooseNetPayFragment();
		default:
			return new ConsumeFragment();
		}
	}

	/**
	 * Puts page on top of the stack; with back set the current page stays underneath.
	 */
	private void showPage(int page, Bundle bundle, boolean back) {
		BaseFragment fragment = createPage(page);
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			if (back) {
				ft.hide(currentFragment);
				fragmentTags.add(currentFragment.getTag());
			} else {
				ft.remove(currentFragment);
			}
		}
		ft.add(R.id.consumeContainer, fragment, "page" + page + "_" + fragmentTags.size());
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		currentFragment = fragment;
	}

	/**
	 * Drops the current page and shows the one below it.
	 */
	void popFragment() {
		if (fragmentTags.isEmpty()) {
			finish();
			return;
		}
		String tag = fragmentTags.remove(fragmentTags.size() - 1);
		BaseFragment below = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentFragment == payConsumeFragment) {
			payConsumeFragment = null;
		}
		ft.remove(currentFragment);
		if (below != null) {
			ft.show(below);
		}
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		currentFragment = below;
		if (below instanceof PayConsumeFragment) {
			payConsumeFragment = (PayConsumeFragment) below;
		}
		if (below != null) {
			below.refreshData();
		}
		rightButton.setVisibility(View.GONE);
		changeAmountButton.setVisibility(View.GONE);
	}

	void onCloseClicked() {
		new TitleBackListener(this).onClick(null);
	}

	/**
	 * Page 1 with isNew 1 goes back to the open order and hands it the bundle; otherwise a new page
	 * is stacked on the current one.
	 */
	@Override
	public void navigateTo(int fragmentId, Bundle b, int isNew) {
		navigateToAnimated(fragmentId, b, isNew, true);
	}

	@Override
	public void navigateToAnimated(int fragmentId, Bundle b, int isNew, boolean shouldAddStack) {
		if (fragmentId == PAGE_PAY && isNew == 1 && payConsumeFragment != null) {
			while (currentFragment != payConsumeFragment && !fragmentTags.isEmpty()) {
				popFragment();
			}
			if (b != null) {
				payConsumeFragment.initArguments(b);
			}
			return;
		}
		showPage(fragmentId, b, shouldAddStack);
	}

	@Override
	public void navigateBack() {
		popFragment();
	}

	@Override
	public void showPayOrder(int requestId, PayOrderModel order) {
		if (order != null && order.getTrade_amount() != null) {
			titleText.setText(getString(R.string.syt) + " " + (order.getCurrency_sign() == null ? "" : order.getCurrency_sign())
					+ String.format("%.2f", Double.parseDouble(order.getTrade_amount()) / 100.0));
		}
	}

	/**
	 * Shows the change-amount button (id changeClearAmt, which the pay page's onClick tells apart)
	 * with msg as its label and l as its action.
	 */
	@Override
	public void showConfirmDialog(String msg, OnClickListener l) {
		changeAmountButton.setText(msg);
		changeAmountButton.setOnClickListener(l);
		changeAmountButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(String title) {
		titleText.setText(title);
	}

	@Override
	public void setRightVisible(boolean b) {
		rightButton.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setRightButton(String label, OnClickListener listener) {
		rightButton.setText(label);
		rightButton.setOnClickListener(listener);
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void setRightClickListener(OnClickListener rightClickListener) {
		rightButton.setOnClickListener(rightClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment == null || !currentFragment.onKeyDown(keyCode, event)) {
				onCloseClicked();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

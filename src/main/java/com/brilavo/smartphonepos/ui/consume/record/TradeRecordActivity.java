/*
 * Hosts three trade screens (total, record and report main) in one container under a title bar
 * fragment, with a bottom row of three tab buttons. The launching intent's "type" extra picks the
 * first screen. onClick then swaps screens by hiding the current fragment and either showing the
 * chosen one or lazily adding it, so each fragment object is created at most once per activity
 * instance. currentFragment always tracks the visible screen and is the one that receives back-key
 * and activity-result events. selectTab keeps exactly one tab selected, and modifySize rescales
 * tab text and heights by the AppData factors once the layout is inflated.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

/**
 * 交易主界面
 *
 */
public class TradeRecordActivity extends BaseFragmentActivity implements TitleInterface, OnClickListener {
    private BaseFragment currentFragment;
    private TitleFragment titleFragment;
    private TradeTotalFragment tradeTotalFragment;
    private TradeRecordFragment tradeRecordFragment;
    private TradeReportMainFragment tradeReportFragment;
    private TextView totalText, recordText, mainPageText;
    private ImageView totalImage, recordImage, mainPageImage;
    private LinearLayout totalButton, recordButton, mainPageButton;

    /**
     * Lint is suppressed for the translucent status flag, which is only applied on API 19 and
     * above so the title can draw under the status bar.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_data_report);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        totalButton = (LinearLayout) findViewById(R.id.totalButton);
        recordButton = (LinearLayout) findViewById(R.id.recordButton);
        totalText = (TextView) totalButton.findViewById(R.id.tradeTotalTxtView);
        recordText = (TextView) recordButton.findViewById(R.id.tradeRecordTxtView);
        totalImage = (ImageView)totalButton.findViewById(R.id.totalImageView);
        recordImage = (ImageView)recordButton.findViewById(R.id.recordImageView);
        mainPageButton = (LinearLayout) findViewById(R.id.mianPageButton);
        mainPageImage = (ImageView)mainPageButton.findViewById(R.id.mainPageImageView);
        mainPageText = (TextView)mainPageButton.findViewById(R.id.mainPageTxtView);

        // A missing extra defaults to 3, the report screen; any value other than 1, 2 or 3 adds no
        // fragment, selects no tab and leaves currentFragment null.
        int tab = getIntent().getIntExtra("type", 3);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tab == 1) {
            tradeTotalFragment = new TradeTotalFragment();
            // The fragment is later reached through its field, not this tag, so the tag differing
            // from the one used in onClick does not affect this class.
            ft.add(R.id.main, tradeTotalFragment, "cancleTradeFragment");
            // commitAllowingStateLoss commits even after state has been saved, at the cost that
            // this transaction may not survive a restore.
            ft.commitAllowingStateLoss();
            currentFragment = tradeTotalFragment;
            selectTab(totalButton);
        } else if (tab == 2) {
            tradeRecordFragment = new TradeRecordFragment();
            ft.add(R.id.main, tradeRecordFragment, "mTradeRecordFragment");
            ft.commitAllowingStateLoss();
            currentFragment = tradeRecordFragment;
            selectTab(recordButton);
        } else if (tab == 3) {
            tradeReportFragment = new TradeReportMainFragment();
            ft.add(R.id.main, tradeReportFragment, "mTradeReportMainFragment");
            ft.commitAllowingStateLoss();
            currentFragment = tradeReportFragment;
            selectTab(mainPageButton);
        }

        // setRightClickListener routes to the title fragment's left button, so this listener sits
        // on the left while the search icon below goes on the title's right button.
        setRightClickListener(new TradeRecordBackClickListener(this));
        setRightButton(R.drawable.icon_data_search_big, new TradeRecordSearchClickListener(this));
        titleFragment.setTitleBackgroundColor(getResources().getColor(R.color.smallselectt));
        titleFragment.setTitleVisible(false);
        totalButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        mainPageButton.setOnClickListener(this);

        // Must run after all views above are looked up, and before the first layout pass so that
        // the changed layout params take effect without a new layout request.
        modifySize();
    }

    /**
     * Resets all three tabs, then marks the chosen one selected and unclickable, so a repeat tap
     * on the active tab is not delivered; onClick also checks isSelected as a second guard.
     */
    private void selectTab(View view) {
        totalButton.setClickable(true);
        recordButton.setClickable(true);
        mainPageButton.setClickable(true);
        totalButton.setSelected(false);
        recordButton.setSelected(false);
        mainPageButton.setSelected(false);
        view.setSelected(true);
        view.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.totalButton:
                if (totalButton.isSelected())
                    return;
                selectTab(v);
                // The current screen is hidden in the same animated transaction, so only one
                // fragment is visible in R.id.main after the commit.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
                // The bundle is empty; setArguments is only used before the fragment is added, and
                // an already added fragment gets it through initArguments instead.
                Bundle args = new Bundle();
                if (currentFragment != null) {
                    ft.hide(currentFragment);
                }
                // Three cases: never created (create and add), created and attached (just show),
                // or created but no longer added (add the same instance again).
                if (tradeTotalFragment == null) {
                    tradeTotalFragment = new TradeTotalFragment();
                    tradeTotalFragment.setArguments(args);
                    ft.add(R.id.main, tradeTotalFragment, "appMarketFragment");
                } else if (tradeTotalFragment != null && tradeTotalFragment.isAdded()) {
                    ft.show(tradeTotalFragment);
                    tradeTotalFragment.initArguments(args);
                } else {
                    ft.add(R.id.main, tradeTotalFragment, "appMarketFragment");
                    tradeTotalFragment.setArguments(args);
                }
                // currentFragment is updated immediately, even though the commit itself runs
                // asynchronously.
                currentFragment = tradeTotalFragment;
                ft.commitAllowingStateLoss();
                break;
            // Same hide, show-or-add sequence as the total tab, applied to the record fragment.
            case R.id.recordButton:
                if (recordButton.isSelected())
                    return;
                selectTab(v);
                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
                args = new Bundle();

                if (currentFragment != null) {
                    ft.hide(currentFragment);
                }
                if (tradeRecordFragment == null) {
                    tradeRecordFragment = new TradeRecordFragment();
                    tradeRecordFragment.setArguments(args);
                    ft.add(R.id.main, tradeRecordFragment, "myAppFragment");
                } else if (tradeRecordFragment != null && tradeRecordFragment.isAdded()) {
                    ft.show(tradeRecordFragment);
                    tradeRecordFragment.initArguments(args);
                } else {
                    ft.add(R.id.main, tradeRecordFragment, "myAppFragment");
                    tradeRecordFragment.setArguments(args);
                }
                currentFragment = tradeRecordFragment;
                ft.commitAllowingStateLoss();
                break;
            // Same sequence again for the report main fragment.
            case R.id.mianPageButton:
                if (mainPageButton.isSelected())
                    return;
                selectTab(v);
                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
                args = new Bundle();

                if (currentFragment != null) {
                    ft.hide(currentFragment);
                }
                if (tradeReportFragment == null) {
                    tradeReportFragment = new TradeReportMainFragment();
                    tradeReportFragment.setArguments(args);
                    ft.add(R.id.main, tradeReportFragment, "mReportMainFragment");
                } else if (tradeReportFragment != null && tradeReportFragment.isAdded()) {
                    ft.show(tradeReportFragment);
                    tradeReportFragment.initArguments(args);
                } else {
                    ft.add(R.id.main, tradeReportFragment, "mReportMainFragment");
                    tradeReportFragment.setArguments(args);
                }
                currentFragment = tradeReportFragment;
                ft.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * The value is passed to setTitleBackgroundColor, so callers must supply a color, not a layout
     * or drawable id.
     */
    @Override
    public void setTitleRes(int res) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(res);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setBackVisible(boolean b) {

    }

    /**
     * Toggles the title fragment's left button, which onCreate wired as the back action.
     */
    @Override
    public void setRightVisible(boolean b) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(b);
        }
    }

    @Override
    public void setRightIconRes(int res) {

    }

    /**
     * Unlike the other setters there is no null check, so it must only be called after onCreate
     * has found titleFragment.
     */
    public void setRightButton(int res, OnClickListener listener) {
        titleFragment.setRightButtonIcon(res, listener);
    }

    @Override
    public void setRightButton(String name, OnClickListener listener) {

    }

    @Override
    public void setRightClickListener(OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setLeftButton(String name, OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(name, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    /**
     * The back key is offered to the visible fragment first; if it returns true the key is
     * consumed, otherwise the default handling runs. Other keys go straight to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Results are forwarded only to the visible fragment, and the base class implementation is not
     * called here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Text size comes back in pixels; dividing by screen density turns it into dp before scaling.
     * For example, 24 px at density 2.0 with scaleRate 1.5 gives 24 / 2 × 1.5 = 18 dip, which is
     * then applied to all three labels.
     */
    private void modifySize(){
        float textSic = totalText.getTextSize();
        textSic = textSic / AppData.screenDensity * AppData.scaleRate;
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSic);
        recordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSic);
        mainPageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSic);

        int width = 0;
        totalButton.measure(0, 0);
        // The bar height comes from a dimension in pixels scaled by scaleRate, for example 100 px
        // × 1.5 = 150 px, and is written to all three buttons' layout params.
        width = (int)getResources().getDimension(R.dimen.datareport_bot_height);
        ViewGroup.LayoutParams params =  totalButton.getLayoutParams();
        params.height = (int)(width * AppData.scaleRate);
        recordButton.getLayoutParams().height = (int)(width * AppData.scaleRate);
        mainPageButton.getLayoutParams().height = (int)(width * AppData.scaleRate);
        // measure(0, 0) measures unconstrained, so the measured height is the icon's natural
        // height; the total icon's height is scaled and reused for all three icons.
        totalImage.measure(0, 0);
        width = totalImage.getMeasuredHeight();
        params =  totalImage.getLayoutParams();
        params.height = (int)(width * AppData.scaleRate);
        recordImage.getLayoutParams().height = (int)(width * AppData.scaleRate);
        mainPageImage.getLayoutParams().height = (int)(width * AppData.scaleRate);
    }
}

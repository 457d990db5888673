/*
 * Hosts a single WebViewFragment under a TitleFragment that is declared in the layout. onCreate
 * passes the launching intent's "url" extra to the fragment as its "go" argument, hides the left
 * button and wires two ActivityFinishClickListener instances into the title bar. The
 * TitleInterface methods relay title and button changes to the title fragment, and each one that
 * does so skips the call while titleFragment is null. Activity results and back-key presses go to
 * the web fragment first.
 */
package com.brilavo.smartphonepos.ui.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenSizes;

public class WebViewActivity extends BaseFragmentActivity implements TitleInterface {

    /**
     * Only ever set, to webViewFragment, in showWebViewFragment.
     */
    private Fragment currentFragment;
    private WebViewFragment webViewFragment;

    private TitleFragment titleFragment;

    private void showWebViewFragment() {
        currentFragment = webViewFragment;
    }

    @Override
    public void setTitleRes(int resId) {
        if (titleFragment != null) {
            titleFragment.setTitleImage(resId);
        }
    }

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
    public void setBackVisible(boolean isVisible) {

    }

    @Override
    public void setRightVisible(boolean isRIghtVisible) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(isRIghtVisible);
        }
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    @Override
    public void setLeftButton(String Btn, View.OnClickListener onClickListener) {

        if (titleFragment != null) {
            titleFragment.addIconButton(Btn, onClickListener);
        }
    }

    @Override
    public void setLeftVisible(boolean isLeftVisible) {

        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(isLeftVisible);
        }
    }

    @Override
    public void setRightButton(String Btn, View.OnClickListener onClickListener) {
        // A null label does nothing. An empty label removes the extra view. A label containing
        // ".png" becomes an icon button, and any other text becomes a white text button.
        if (titleFragment != null && Btn != null) {
            if (Btn.length() > 0) {
                if (Btn.indexOf(".png") != -1) {
                    titleFragment.addIconButton(Btn, onClickListener);
                } else {
                    titleFragment.addWhiteTextButton(Btn, onClickListener);
                }
            } else {
                titleFragment.removeExtraView();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.logDebug("onActivityResult", requestCode + "  " + resultCode + "   " + intent);
        // Every activity result is passed on to the web fragment once it exists.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar is only available from KitKat on, so older versions skip the
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // The title fragment must be declared in activity_layout, because addExtraLeftView and
        // adjustTitleMargins below use it without a null check.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("go", getIntent().getStringExtra("url"));
        webViewFragment.setArguments(bundle);
        transaction.add(R.id.main, webViewFragment, "WebViewFragment");
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of losing the change on restore.
        transaction.commitAllowingStateLoss();

        setRightClickListener(new ActivityFinishClickListener(this));

        // A white text view sized by ScreenSizes takes the place of the hidden left button and
        // gets its own ActivityFinishClickListener.
        TextView tv = new TextView(this);
        tv.setText("关闭");
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(ScreenSizes.getSmallSize(this));
        setLeftVisible(false);
        titleFragment.addExtraLeftView(tv, new ActivityFinishClickListener(this));
        titleFragment.adjustTitleMargins();

        showWebViewFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the web fragment consumes the back key, the event stops here; otherwise the
            // default handling runs.
            if (webViewFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Hosts a single PrintRyWxFragment under a shared title bar and picks the fragment's "type"
 * argument from the printId intent extra. It implements the title interface by passing calls to
 * the TitleFragment found in the layout. Activity results are forwarded to the hosted fragment,
 * and once the fragment is added the title's left button is wired to a PrintRyFinishListener.
 */
package com.brilavo.smartphonepos.ui.print;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class PrintRyActivity extends BaseFragmentActivity implements TitleInterface {
    private PrintRyWxFragment wxFragment;
    private TitleFragment titleFragment;

    private BaseFragment currentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the hosted fragment; super is not called, and nothing happens when no
        // fragment was created.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is requested only on API 19 and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);

        // The title fragment comes from the layout and may be null, so each title method below
        // checks it before use.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        if (intent != null) {
            // printId 65841 gives the fragment type 0 and 65842 gives type 1; a missing extra
            // reads as -1, and then no fragment is created.
            int type = intent.getIntExtra("printId", -1);
            switch(type) {
                case 65841:
                    wxFragment = new PrintRyWxFragment();
                    currentFragment = wxFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    wxFragment.setArguments(bundle);
                    break;
                case 65842:
                    wxFragment = new PrintRyWxFragment();
                    currentFragment = wxFragment;
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("type", 1);
                    wxFragment.setArguments(bundle1);
                    break;
                default:
                    break;
            }
        }
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, though the change is then not kept on restore.
        fragmentTransaction.add(R.id.main, currentFragment, "cancleTradeFragment");
        fragmentTransaction.commitAllowingStateLoss();

        // setRightClickListener attaches the listener to the title's left button.
        setRightClickListener(new PrintRyFinishListener(this));
        initFragments();
    }



    private void initFragments() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    /**
     * This setter and the other empty ones below are no-ops, so back, left, right-icon and
     * right-button settings have no effect here.
     */
    @Override
    public void setBackVisible(boolean mIsBack) {
    }

    @Override
    public void setRightVisible(boolean mIsRight) {
        // This controls the title's left button, the same one that setRightClickListener targets.
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(mIsRight);
        }
    }

    @Override
    public void setLeftVisible(boolean mIsRight) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener onClickListener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(onClickListener);
        }
    }

    @Override
    public void setTitleRes(int titleRes) {
        if (titleFragment != null) {
            // The resource is applied as the title's background colour.
            titleFragment.setTitleBackgroundColor(titleRes);
        }
    }

    @Override
    public void setRightIconRes(int rightIconRes) {
    }

    @Override
    public void setLeftButton(String content, View.OnClickListener onClickListener) {
        // Adds an icon button with the given content and listener to the title.
        if (titleFragment != null) {
            titleFragment.addIconButton(content, onClickListener);
        }
    }

    @Override
    public void setRightButton(String content, View.OnClickListener onClickListener) {
    }
}

/*
 * Hosts MapLocationFragment below a TitleFragment and acts as the TitleInterface its fragments
 * call to change the title bar. Each interface method forwards to the TitleFragment found in
 * onCreate and does nothing while that is null. Several forward to differently named title bar
 * methods: the "right" click and visibility setters act on the left button. onCreate must look up
 * the title fragment after setContentView, because the layout supplies it, and it then wires its
 * left button to finish the activity.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class MapLocationActivity extends BaseFragmentActivity implements TitleInterface {
    private MapLocationFragment mapFragment;
    private TitleFragment titleFragment;

    @Override
    public void setTitleRes(int value) {
        if (this.titleFragment != null) {
            // The value is passed on as a background color for the title bar.
            this.titleFragment.setTitleBackgroundColor(value);
        }

    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonClickListener(listener);
        }

    }

    @Override
    public void setTitle(String title) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleText(title);
        }

    }

    @Override
    public void setRightIconRes(int resId) {
    }

    @Override
    public void setRightVisible(boolean visible) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonVisible(visible);
        }

    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        if (this.titleFragment != null && text != null) {
            // Text containing ".png" is treated as an icon name, so "back.png" adds an icon button
            // while "Next" adds a white text button.
            if (text.indexOf(".png") != -1) {
                this.titleFragment.addIconButton(text, listener);
            } else {
                this.titleFragment.addWhiteTextButton(text, listener);
            }
        }

    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (this.titleFragment != null) {
            this.titleFragment.addIconButton(text, listener);
        }

    }

    @Override
    public void setLeftVisible(boolean visible) {
        if (this.titleFragment != null) {
            // Left visibility toggles the title fragment's extra views, not a single button.
            this.titleFragment.setExtraViewsVisible(visible);
        }

    }

    @Override
    public void setBackVisible(boolean visible) {
        if (this.titleFragment != null) {
            // Back visibility toggles the whole title, not only a back button.
            this.titleFragment.setTitleVisible(visible);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is added only from API level 19 up; older devices keep their default
        // window flags.
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(67108864);
        }

        this.setContentView(R.layout.activity_layout);
        this.titleFragment = (TitleFragment)this.getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.mapFragment = new MapLocationFragment();
        Bundle extras = this.getIntent().getExtras();
        // The intent's extras, which may be null, become the map fragment's arguments as they are.
        this.mapFragment.setArguments(extras);
        transaction.add(R.id.main, this.mapFragment);
        transaction.commit();
        // This is called without a null check, so the layout must contain a TitleFragment under
        // R.id.title.
        this.titleFragment.setLeftButtonClickListener(new FinishClickListener(this));
    }
}

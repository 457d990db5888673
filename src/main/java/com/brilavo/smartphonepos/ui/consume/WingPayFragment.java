/*
 * Shows a three-item grid of pay options and a sliding phone-entry panel, and passes the entered
 * number to the host activity. onAttach binds the host as a PayOrderView, and onViewCreated looks
 * up the views, wires the listeners and hides the phone panel. switchPanel animates between the
 * grid and that panel and records the visible one in panelState. Grid taps go to
 * WingPayItemListener and adapter events to WingPayHandler, both built with this fragment. The
 * confirm button checks the number's length and asks the host to navigate with a bundle holding
 * the phone.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.AppItemAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.PayOrderView;
import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class WingPayFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach; if the activity is not a PayOrderView it stays unset and the activity is
     * finished.
     */
    PayOrderView host;
    private AppData appData;
    GridView gridView;
    List<AppItem> appItems;
    private AppItemAdapter appAdapter;
    private LinearLayout panel2;
    private EditText phoneInput;
    private LinearLayout closeButton;
    private LinearLayout clearLayout;
    private Button sureButton;
    View divider;
    private TextView itemTitle;
    /**
     * Last value passed to switchPanel (1 for the grid, 2 for the phone panel); 0 until
     * switchPanel first runs.
     */
    int panelState;
    private final int firstCode = 1;
    private final int secondCode = 2;
    private final int thirdCode = 3;
    private final int firstType = 1;
    private final int secondType = 2;
    /**
     * Attached only to panel2's slide-in in switchPanel(2).
     */
    private Animation.AnimationListener animationListener = new WingPayAnimationListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new WingPayItemListener(this);
    /**
     * Handed to AppItemAdapter in loadAppItems.
     */
    Handler appItemHandler = new WingPayHandler(this);

    // 1 slides the grid back in, 2 slides the phone input panel in
    void switchPanel(int panel) {
        TranslateAnimation translateAnimation;
        // Type 2 is Animation.RELATIVE_TO_PARENT, so 1.0f means one parent width: the grid moves
        // from one width right back to 0 while panel2 moves from 0 to one width left, both over
        // 300 ms.
        if (panel == 1) {
            translateAnimation = new TranslateAnimation(2, 1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
            this.gridView.startAnimation(translateAnimation);
            translateAnimation = new TranslateAnimation(2, 0.0f, 2, -1.0f, 2, 0.0f, 2, 0.0f);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
            this.panel2.startAnimation(translateAnimation);
        } else if (panel == 2) {
            this.panel2.setVisibility(View.VISIBLE);
            translateAnimation = new TranslateAnimation(2, 0.0f, 2, -1.0f, 2, 0.0f, 2, 0.0f);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
            this.gridView.startAnimation(translateAnimation);
            translateAnimation = new TranslateAnimation(2, 1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
            translateAnimation.setAnimationListener(this.animationListener);
            this.panel2.startAnimation(translateAnimation);
        }
        // Stored for any value, even one that started no animation.
        this.panelState = panel;
    }

    /**
     * Builds the three grid entries in display order with ids 1 to 3; the names go item1, item3,
     * item2, so id 2 carries best_pay_item3. gridView must already be looked up.
     */
    private void loadAppItems() {
        this.appItems = new ArrayList<>();
        AppItem appItem = new AppItem();
        appItem.setAppname(getString(R.string.best_pay_item1));
        appItem.setAppicon("2131230998");
        appItem.setAppid(1);
        this.appItems.add(appItem);
        appItem = new AppItem();
        appItem.setAppname(getString(R.string.best_pay_item3));
        appItem.setAppicon("2131230999");
        appItem.setAppid(2);
        this.appItems.add(appItem);
        appItem = new AppItem();
        appItem.setAppname(getString(R.string.best_pay_item2));
        appItem.setAppicon("2131231000");
        appItem.setAppid(3);
        this.appItems.add(appItem);
        this.appAdapter = new AppItemAdapter(getActivity(), this.appItems, this.appItemHandler);
        this.gridView.setAdapter(this.appAdapter);
    }

    private void alignDivider(View view) {
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, giving the title's natural
        // width, which becomes the divider's left margin.
        itemTitle.measure(0, 0);
        ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).leftMargin = itemTitle.getMeasuredWidth();
    }

    @Override
    public void refreshData() {
        // titleInterface may not be set yet, so the title is updated only when it exists.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.syt));
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        // An activity that does not implement PayOrderView fails the cast and is finished.
        try {
            this.host = (PayOrderView) activity;
        } catch (Exception e) {
            getActivity().finish();
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                this.host.navigateBack();
                return;
            case R.id.clearLayout2:
                phoneInput.setText("");
                return;
            case R.id.sureButton:
                // The trimmed number must have at least 11 characters: " 1234567890 " trims to 10
                // and only shows a toast, and any longer text passes with no further check here.
                String phone = phoneInput.getText().toString().trim();
                if (phone.length() < 11) {
                    showToast("请输入正确手机号码", 3000);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", 33);
                bundle.putInt("besttype", 2);
                bundle.putString("phone", phone);
                host.navigateTo(1, bundle, 1);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.wing_pay_layout, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        // ScreenUtil.hideSoftInput runs before super.onDestroy while getActivity() is still available.
        ScreenUtil.hideSoftInput(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        appData = (AppData) getActivity().getApplication();

        gridView = (GridView) view.findViewById(R.id.mGridView);
        closeButton = (LinearLayout) view.findViewById(R.id.closeButton);
        panel2 = (LinearLayout) view.findViewById(R.id.layout2);
        itemTitle = (TextView) view.findViewById(R.id.itemTitView);
        divider = view.findViewById(R.id.lineView);
        clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout2);
        phoneInput = (EditText) view.findViewById(R.id.inputEditView);
        sureButton = (Button) view.findViewById(R.id.sureButton);
        // loadAppItems and alignDivider rely on the views looked up just above.
        loadAppItems();
        alignDivider(view);
        // The root gets a click listener, so taps on empty space are consumed there and fall to
        // onClick's default branch.
        view.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this.itemClickListener);
        phoneInput.setOnFocusChangeListener(new WingPayFocusListener(this));
        // The phone panel starts hidden, and switchPanel(2) shows it.
        panel2.setVisibility(View.GONE);
        // The shared typeface is optional; without it the EditText keeps its layout font.
        if (AppData.typeface != null) {
            phoneInput.setTypeface(AppData.typeface);
        }
    }
}

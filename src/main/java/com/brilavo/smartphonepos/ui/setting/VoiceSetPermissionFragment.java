/*
 * Shows the steps for granting voice broadcast permissions on a given phone model, one list row
 * per step. The model code arrives in the "currPhoneModel" argument. loadTips picks a tip string
 * for that code, splits it into steps and rebuilds the list adapter; it runs from both
 * onViewCreated and initArguments. The left button opens the app's system settings page, and the
 * right button navigates to page 3 with the same model code.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.VoiceTipAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.FragmentNavigator;
import com.brilavo.smartphonepos.model.VoiceTipData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceSetPermissionFragment extends BaseFragment implements View.OnClickListener {
    private View leftButton;
    private View rightButton;
    private TextView tipTextView;
    private ListView listView;
    private VoiceTipAdapter adapter;
    private List<VoiceTipData> tipList;
    /**
     * The hosting activity is cast to FragmentNavigator in onViewCreated, so an activity that does
     * not implement it fails there with ClassCastException.
     */
    private FragmentNavigator pageNavigator;
    /**
     * Model code from the last loaded arguments; it is forwarded when moving on so the next page
     * shows the same model.
     */
    private int phoneModel;
    private Handler handler = new VoiceSetPermissionHandler(this);

    //每步显示的点击事件
    private View.OnClickListener itemClickListener = new PermissionClickListener(this);

    /**
     * Rebuilds tipList from the arguments; null arguments leave the list and adapter unchanged.
     * listView must already be bound, so this works only after onViewCreated has found the views.
     */
    private void loadTips(Bundle args) {
        if (args != null) {
            if (tipList == null)
                tipList = new ArrayList<>();
            // Cleared because the method can run twice, from onViewCreated and from initArguments,
            // and would otherwise append duplicate steps.
            tipList.clear();
            phoneModel = args.getInt("currPhoneModel", 0);
            int resId;
            // Codes 1 to 6 pick a model-specific tip string; 0, a missing key or any other code
            // uses the generic one.
            switch (phoneModel) {
                case 1:
                    resId = R.string.voice_tip_content_xiaomi;
                    break;
                case 2:
                    resId = R.string.voice_tip_content_huawei;
                    break;
                case 3:
                    resId = R.string.voice_tip_content_flyme;
                    break;
                case 4:
                    resId = R.string.voice_tip_content_oppo;
                    break;
                case 5:
                    resId = R.string.voice_tip_content_vivo;
                    break;
                case 6:
                    resId = R.string.voice_tip_content_samsung;
                    break;
                default:
                    resId = R.string.voice_tip_content_other;
                    break;
            }
            // Steps are separated by <br> in the resource. For example, "Open settings<br>Allow"
            // gives two rows with steps 0 and 1, each tagged with the model code as its id.
            String[] tips = getString(resId).split("<br>");
            for (int i = 0; i < tips.length; i++) {
                VoiceTipData d = new VoiceTipData();
                d.setId(phoneModel);
                d.setStep(i);
                d.setTipTxt(tips[i]);
                tipList.add(d);
            }
            // A new adapter is built on each load rather than refreshing the old one, and it
            // carries the shared row click listener.
            adapter = new VoiceTipAdapter(getActivity(), tipList, itemClickListener);
            listView.setAdapter(adapter);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_voicepremiss, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageNavigator = (FragmentNavigator) getActivity();
        tipTextView = (TextView) view.findViewById(R.id.tipTxtView);
        leftButton = view.findViewById(R.id.leftButton);
        rightButton = view.findViewById(R.id.rightButton);
        listView = (ListView) view.findViewById(R.id.mListView);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Views are bound first because loadTips sets the adapter on listView.
        loadTips(getArguments());
        initView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                ScreenUtil.openAppSettings(getActivity());
                break;

            case R.id.rightButton:
                // The model code goes forward so the next page knows which phone the steps are
                // for.
                Bundle bundle = new Bundle();
                bundle.putInt("currPhoneModel", phoneModel);
                pageNavigator.navigateToAnimated(3, bundle, 0, false);
                break;
        }
    }

    @Override
    public void refreshData() {
        // titleInterface may be null, and in that case the title is left unchanged.
        if (titleInterface != null) titleInterface.setTitle(getString(R.string.voice_permission_tip1));
    }

    @Override
    public void initArguments(Bundle args) {
        loadTips(args);

    }

    @Override
    protected void initView(View v) {

    }
}

/*
 * Final page of the voice setup flow. It shows a square status image, a note only for model code
 * 2, and a switch that turns spoken announcements on or off. The switch state lives in SecurePrefs
 * under "voiceSpeechSwith". Turning it on starts SpeechService or SpeechManager, depending on
 * AppData.useSpeechService; turning it off releases SpeechManager unless AppData.keepSpeechEngine
 * is set. The other button finishes the hosting activity.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.SpeechManager;
import com.brilavo.smartphonepos.util.SpeechService;
import com.brilavo.smartphonepos.util.ToastUtil;

public class VoiceSetSuccessFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the main looper explicitly, so its messages run on the UI thread whichever thread
     * creates the fragment.
     */
    private Handler handler = new VoiceSetHandler(this, Looper.getMainLooper());
    private ImageView stateImageView;
    private TextView tipTextView;
    private Button button;
    private RelativeLayout speechButton;

    /**
     * The switch state is restored from preferences even when args is null; only the tip text
     * depends on the arguments, and a null Bundle leaves the text as inflated.
     */
    private void updateTipText(Bundle args) {
        SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
        speechButton.setSelected(prefs.getBoolean("voiceSpeechSwith", false));
        if (args != null) {
            int phoneModel = args.getInt("currPhoneModel", 0);
            // Code 2 shows a note that on Huawei phones the first step must be set again after the
            // app exits; every other code clears the text.
            if (phoneModel != 2)
                tipTextView.setText("");
            else
                tipTextView.setText("**由于华为机型的特殊性，应用退出后需要重新设置第一步。");
        }
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) titleInterface.setTitle(getString(R.string.voice_permission_tip1));
    }

    @Override
    public void initArguments(Bundle args) {
        updateTipText(args);
    }

    @Override
    protected void initView(View v) {
        // The side is 32.4% of the screen width, truncated by the int cast; for example, 1080
        // pixels gives 349.92, so 349.
        int gapWidth = (int) (AppData.screenWidth * 0.324F);
        stateImageView.getLayoutParams().height = gapWidth;
        stateImageView.getLayoutParams().width = gapWidth;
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
        return inflater.inflate(R.layout.fragment_set_voices_success, container, false);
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
        stateImageView = (ImageView) view.findViewById(R.id.stateImageView);
        tipTextView = (TextView) view.findViewById(R.id.tipTxtView2);
        button = (Button) view.findViewById(R.id.button);
        speechButton = (RelativeLayout) view.findViewById(R.id.voiceSpeechButton);
        speechButton.setOnClickListener(this);
        button.setOnClickListener(this);
        // Views are bound before updateTipText and initView because both write to them.
        updateTipText(getArguments());
        initView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.voiceSpeechButton:
                SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
                // The stored value, not the view state, decides the toggle: it is negated, saved,
                // and then mirrored onto the view.
                boolean oldValue = prefs.getBoolean("voiceSpeechSwith", false);
                prefs.putBoolean("voiceSpeechSwith", !oldValue);
                v.setSelected(!oldValue);
                if (v.isSelected()) {
                    if (AppData.useSpeechService) {
                        // Both engines get the application context, which outlives this activity.
                        SpeechService.init(getActivity().getApplicationContext());
                    } else {
                        SpeechManager.initialize(getActivity().getApplicationContext());
                        // The notice toast appears only on the SpeechManager path, and
                        // AppData.hideBaiduTip suppresses it.
                        if (!AppData.hideBaiduTip)
                            ToastUtil.show(getActivity(), getString(R.string.by_baidu));
                    }
                } else {
                    // With keepSpeechEngine set, the engine stays loaded after the switch is
                    // turned off.
                    if (!AppData.keepSpeechEngine) {
                        SpeechManager.release();
                    }
                }
                break;

            case R.id.button:
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }
}

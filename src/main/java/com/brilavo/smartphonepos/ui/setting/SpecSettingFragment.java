/*
 * Toggles one boolean, "mulLoginSwitch", in the SecurePrefs file "sharedpreferencesName"; when the
 * key is unset, its value defaults to FileUtils.simulateMode. The selected state of the
 * RelativeLayout button mirrors the stored value: loadLoginSwitch sets it when the view is
 * created, and each click flips both the preference and the selected state.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.SecurePrefs;

public class SpecSettingFragment extends BaseFragment implements
        android.view.View.OnClickListener {

    private RelativeLayout mulLoginButton;

    private Handler handler = new SpecSettingHandler(this);

    private void loadLoginSwitch() {
        SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
        // Uses the same default as onClick, so the display and the first toggle agree before
        // anything is stored.
        mulLoginButton.setSelected(prefs.getBoolean("mulLoginSwitch",
                FileUtils.simulateMode));
    }

    @Override
    public void refreshData() {
        if (titleInterface != null)
            titleInterface.setTitle(getString(R.string.main_name_settings));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mulLoginButton: {
                SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");

                // Writes the negation of the stored value, or of the default when unset. The view
                // is flipped separately, so the two stay in step only because loadLoginSwitch
                // aligned them first.
                prefs.putBoolean("mulLoginSwitch",
                        !prefs.getBoolean("mulLoginSwitch", FileUtils.simulateMode));
                v.setSelected(!v.isSelected());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spec_setting, container,
                false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be bound before loadLoginSwitch, which sets its selected state.
        mulLoginButton = (RelativeLayout) view.findViewById(R.id.mulLoginButton);
        titleInterface.setLeftVisible(false);
        mulLoginButton.setOnClickListener(this);
        loadLoginSwitch();
        titleInterface.setLeftVisible(false);
    }
}

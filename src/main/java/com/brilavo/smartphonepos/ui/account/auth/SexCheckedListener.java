/*
 * Radio group listener that writes the legal person's sex to PrefsStore under "boss_sex" as soon
 * as a button is checked, so the value persists without a separate save step.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

/**
 * Stores the chosen sex of the legal person: 1 for male, 2 for female.
 */
class SexCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    private final LegalPersonFragment f;

    SexCheckedListener(LegalPersonFragment f) {
        this.f = f;
    }

    @Override
    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.female:
                PrefsStore.putInt(f.getActivity(), "boss_sex", 2);
                return;
            case R.id.male:
                PrefsStore.putInt(f.getActivity(), "boss_sex", 1);
                return;
            // Any other checked id, including -1 when the group is cleared, writes nothing and
            // leaves the stored value unchanged.
            default:
        }
    }

}

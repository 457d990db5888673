/*
 * Fragment whose refreshData override does nothing, so a refresh leaves it unchanged.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import com.brilavo.smartphonepos.base.BaseFragment;

public class DorvoTroFragment extends BaseFragment {
    @Override
    public void refreshData() {
    }
}

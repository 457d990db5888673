/*
 * Gson type token for a List of CashPrintModel, holding a reference to its owning
 * SetSelfParamsFragment.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.printer.CashPrintModel;

import java.util.List;

class CashPrintListType extends TypeToken<List<CashPrintModel>> {
    final SetSelfParamsFragment fragment;

    CashPrintListType(SetSelfParamsFragment fragment)
    {
        this.fragment = fragment;
    }
}

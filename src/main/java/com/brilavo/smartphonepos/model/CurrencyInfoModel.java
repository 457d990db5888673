package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * Reply of the currency list request: the currencies the gateway offers.
 */
public class CurrencyInfoModel {
    private List<CurrencyItemModel> data;

    public List<CurrencyItemModel> getData() {
        return data;
    }

    public void setData(List<CurrencyItemModel> data) {
        this.data = data;
    }
}

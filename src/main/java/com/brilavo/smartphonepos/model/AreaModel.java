/*
 * Wraps one AreaDataModel created up front, so getData().getList() works on a fresh instance
 * without null checks.
 */
package com.brilavo.smartphonepos.model;

public class AreaModel {
    private AreaDataModel data=new AreaDataModel();

    public AreaDataModel getData() {
        return data;
    }

    public void setData(AreaDataModel data) {
        this.data = data;
    }
}

package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * The merchant's staff list that the trade record filter offers.
 */
public class ReturnAdminModel {
    private List<UserInfoModel> list;

    public List<UserInfoModel> getList() {
        return list;
    }

    public void setList(List<UserInfoModel> list) {
        this.list = list;
    }
}

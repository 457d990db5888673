/*
 * Wraps a list of area entries; the list starts empty, so getList is non-null until setList(null).
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class AreaDataModel {
    private List<AreaContentModel> list=new ArrayList<>();

    public List<AreaContentModel> getList() {
        return list;
    }

    public void setList(List<AreaContentModel> list) {
        this.list = list;
    }
}

/*
 * Top of the province, city and area nesting: one province entry plus its AreaCityModel children.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class AreaProvinceModel {
    private AreaContentModel province;

    /**
     * Starts empty, so looping over cities on a fresh instance runs zero times; province stays
     * null until set.
     */
    private List<AreaCityModel> city=new ArrayList<>();

    public List<AreaCityModel> getCity() {
        return city;
    }

    public AreaContentModel getProvince() {
        return province;
    }

    public void setCity(List<AreaCityModel> city) {
        this.city = city;
    }

    public void setProvince(AreaContentModel province) {
        this.province = province;
    }
}

/*
 * Pairs one city entry with the area entries under it, the middle level of the province, city and
 * area nesting.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class AreaCityModel {
    private AreaContentModel city;

    /**
     * Starts as an empty list, so getArea is non-null unless setArea(null) is called.
     */
    private List<AreaContentModel> area=new ArrayList<>();

    public List<AreaContentModel> getArea() {
        return area;
    }

    public AreaContentModel getCity() {
        return city;
    }

    public void setArea(List<AreaContentModel> area) {
        this.area = area;
    }

    public void setCity(AreaContentModel city) {
        this.city = city;
    }
}

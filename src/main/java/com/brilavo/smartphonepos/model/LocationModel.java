package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * The location tree the auth screen builds: its name and the provinces with their cities and
 * districts.
 */
public class LocationModel {
    private String name;
    private List<ProvienceModel> citys;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProvienceModel> getCitys() {
        return citys;
    }

    public void setCitys(List<ProvienceModel> citys) {
        this.citys = citys;
    }
}

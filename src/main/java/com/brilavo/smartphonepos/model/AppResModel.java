/*
 * Extends Model with a list of AppResData entries; getApps returns null until setApps is called.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class AppResModel extends Model{

    private List<AppResData> apps;

    public final List<AppResData> getApps() {
        return apps;
    }

    public final void setApps(List<AppResData> apps) {
        this.apps = apps;
    }
}

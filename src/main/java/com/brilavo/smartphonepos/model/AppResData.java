/*
 * Holds one app entry as four strings (icon, id, name and a URL), stored and returned unchanged.
 * Every accessor is final, so subclasses cannot change how these values are read or written.
 */
package com.brilavo.smartphonepos.model;

public class AppResData {

    private String appicon;
    private String appid;
    private String appname;

    public final String getAppicon() {
        return appicon;
    }

    public final String getAppid() {
        return appid;
    }

    public final String getAppname() {
        return appname;
    }

    public final String getPosurl() {
        return posurl;
    }

    private String posurl;

    public final void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public final void setAppid(String appid) {
        this.appid = appid;
    }

    public final void setAppname(String appname) {
        this.appname = appname;
    }

    public final void setPosurl(String posurl) {
        this.posurl = posurl;
    }

}

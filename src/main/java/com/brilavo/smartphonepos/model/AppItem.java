/*
 * Plain bean for one app tile: two int fields, appid and apptype, plus string fields for web id,
 * icon, name, title, url and newCount. Every accessor is final except the two for apptitle, so a
 * subclass may override only how apptitle is read or written.
 */
package com.brilavo.smartphonepos.model;

public class AppItem {
    private String appWebId;
    private String appicon;
    private int appid;
    private String appname;
    private String apptitle;
    /**
     * An int that defaults to 0, so an unset type reads as 0.
     */
    private int apptype;
    private String appurl;
    /**
     * newCount is text, so a badge count must be parsed before any comparison, and an unset value
     * is null, not 0.
     */
    private String newCount;

    public final String getAppWebId() {
        return this.appWebId;
    }

    public final String getAppicon() {
        return this.appicon;
    }

    public final int getAppid() {
        return this.appid;
    }

    public final String getAppname() {
        return this.appname;
    }

    public String getApptitle() {
        return this.apptitle;
    }

    public final int getApptype() {
        return this.apptype;
    }

    public final String getAppurl() {
        return this.appurl;
    }

    public final String getNewCount() {
        return this.newCount;
    }

    public final void setAppWebId(String appWebId) {
        this.appWebId = appWebId;
    }

    public final void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public final void setAppid(int appid) {
        this.appid = appid;
    }

    public final void setAppname(String appname) {
        this.appname = appname;
    }

    public void setApptitle(String apptitle) {
        this.apptitle = apptitle;
    }

    public final void setApptype(int apptype) {
        this.apptype = apptype;
    }

    public final void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public final void setNewCount(String newCount) {
        this.newCount = newCount;
    }
}

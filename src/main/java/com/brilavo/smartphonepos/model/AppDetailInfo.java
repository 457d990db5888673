/*
 * Describes one app entry as a plain bean. It holds identity and names, purchase and expiry,
 * version and download details, tokens, an AES key, three optional fields and a nested
 * SettingModel. Every field except setting is a String, and each has a plain getter and setter
 * that stores the value as given. The accessors are ordered alphabetically rather than in field
 * order. Unlike the nested AppGeneralData.AppItemData, this class is not Parcelable and has no
 * ver_opt fields, but it adds token, token_url, ver_size, ver_num, ver_type and mct_url.
 */
package com.brilavo.smartphonepos.model;

public class AppDetailInfo {
    private String app_id;
    private String app_name;
    private String apt_id;
    private String apt_name;
    private String buy_time;
    /**
     * Dates and times are strings here, so any ordering or expiry check must parse them first.
     */
    private String expired_date;
    private String status;
    /**
     * Stored as plain text like every other field here; nothing in this class encodes or checks
     * it.
     */
    private String aes_key;
    private String    app_type ;
    /**
     * Sizes are text, not numbers, so a caller must parse them before comparing or summing.
     */
    private String    app_size;
    private String    app_logo;
    private String    app_ver;
    private String    ver_size;
    private String    down_url;
    private String    token;
    private String    token_url;
    private String    tml_url;
    private String    opt1;
    private String    opt2;
    private String    opt3;
    private String    sap_auth;
    private String    app_inside;
    private String    app_token;

    /**
     * These version fields are kept apart from app_ver and ver_size; each is an independent
     * string, and none is derived from another.
     */
    private String    ver_num;
    private String    ver_ver;
    private String    ver_type;

    /**
     * This is the only non-String field, and its getter returns the stored reference itself, so
     * changes made through the returned object show up in this one.
     */
    private SettingModel setting;


    public String getAes_key() {
        return aes_key;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_inside() {
        return app_inside;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_size() {
        return app_size;
    }

    public String getApp_token() {
        return app_token;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public String getApt_id() {
        return apt_id;
    }

    public String getApt_name() {
        return apt_name;
    }

    public String getBuy_time() {
        return buy_time;
    }

    public String getDown_url() {
        return down_url;
    }

    public String getExpired_date() {
        return expired_date;
    }

    /**
     * Reads mct_url, which is declared at the bottom of the class; Java lets a method use a field
     * declared later.
     */
    public String getMct_url() {
        return mct_url;
    }

    public String getOpt1() {
        return opt1;
    }

    public String getOpt2() {
        return opt2;
    }

    public String getOpt3() {
        return opt3;
    }

    public String getSap_auth() {
        return sap_auth;
    }

    public SettingModel getSetting() {
        return setting;
    }

    public String getStatus() {
        return status;
    }

    public String getTml_url() {
        return tml_url;
    }

    public String getToken() {
        return token;
    }

    public String getToken_url() {
        return token_url;
    }

    public String getVer_num() {
        return ver_num;
    }

    public String getVer_size() {
        return ver_size;
    }

    public String getVer_type() {
        return ver_type;
    }

    public String getVer_ver() {
        return ver_ver;
    }

    public void setAes_key(String aes_key) {
        this.aes_key = aes_key;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_inside(String app_inside) {
        this.app_inside = app_inside;
    }

    public void setApp_logo(String app_logo) {
        this.app_logo = app_logo;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public void setApp_token(String app_token) {
        this.app_token = app_token;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setApt_id(String apt_id) {
        this.apt_id = apt_id;
    }

    public void setApt_name(String apt_name) {
        this.apt_name = apt_name;
    }

    public void setBuy_time(String buy_time) {
        this.buy_time = buy_time;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    /**
     * Sits alphabetically among the other setters, even though its field is declared last.
     */
    public void setMct_url(String mct_url) {
        this.mct_url = mct_url;
    }

    public void setOpt1(String opt1) {
        this.opt1 = opt1;
    }

    public void setOpt2(String opt2) {
        this.opt2 = opt2;
    }

    public void setOpt3(String opt3) {
        this.opt3 = opt3;
    }

    public void setSap_auth(String sap_auth) {
        this.sap_auth = sap_auth;
    }

    public void setSetting(SettingModel setting) {
        this.setting = setting;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTml_url(String tml_url) {
        this.tml_url = tml_url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_url(String token_url) {
        this.token_url = token_url;
    }

    public void setVer_num(String ver_num) {
        this.ver_num = ver_num;
    }

    public void setVer_size(String ver_size) {
        this.ver_size = ver_size;
    }

    public void setVer_type(String ver_type) {
        this.ver_type = ver_type;
    }

    public void setVer_ver(String ver_ver) {
        this.ver_ver = ver_ver;
    }

    /**
     * Declared after all the methods, apart from the other fields; it has no initialiser, so its
     * position changes nothing.
     */
    private String    mct_url;

}

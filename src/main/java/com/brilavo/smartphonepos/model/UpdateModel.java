/*
 * Holds eight String values describing one version, each set and read through a plain accessor
 * with no checks or conversion.
 */
package com.brilavo.smartphonepos.model;

public class UpdateModel {

    private String ver_type;
    private String ver_desc;
    /**
     * ver_min_num and ver_num are both text; nothing here compares them, and a caller that does
     * must parse them first, because comparing them as Strings orders them by characters rather
     * than by value.
     */
    private String ver_min_num;
    /**
     * down_url here is a String, unlike the Object-typed field of the same name in
     * UpdateLogModel.VerListBean.
     */
    private String down_url;
    private String ver_num;
    private String ver_name;
    private String release_time;
    private String ver_no;

    public String getDown_url() {
        return down_url;
    }

    public String getRelease_time() {
        return release_time;
    }

    public String getVer_desc() {
        return ver_desc;
    }

    public String getVer_min_num() {
        return ver_min_num;
    }

    public String getVer_name() {
        return ver_name;
    }

    public String getVer_no() {
        return ver_no;
    }

    public String getVer_num() {
        return ver_num;
    }

    public String getVer_type() {
        return ver_type;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public void setVer_desc(String ver_desc) {
        this.ver_desc = ver_desc;
    }

    public void setVer_min_num(String ver_min_num) {
        this.ver_min_num = ver_min_num;
    }

    public void setVer_name(String ver_name) {
        this.ver_name = ver_name;
    }

    public void setVer_no(String ver_no) {
        this.ver_no = ver_no;
    }

    public void setVer_num(String ver_num) {
        this.ver_num = ver_num;
    }

    public void setVer_type(String ver_type) {
        this.ver_type = ver_type;
    }
}

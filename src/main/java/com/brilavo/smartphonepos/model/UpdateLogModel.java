/*
 * Holds a list of VerListBean entries, each a flat record of version details with plain accessors.
 * Most fields of an entry are Strings, but down_url, opt1, opt2, opt3 and setting are typed
 * Object, so they accept a value of any type and a reader must check and cast what comes back. The
 * outer list is stored and returned by reference.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class UpdateLogModel {
    private List<VerListBean> ver_list;

    public List<VerListBean> getVer_list() {
        return ver_list;
    }

    public void setVer_list(List<VerListBean> ver_list) {
        this.ver_list = ver_list;
    }

    /**
     * A static nested class, so entries can be created without an UpdateLogModel instance and hold
     * no link to one.
     */
    public static class VerListBean {
        /**
         * Declared as Object rather than String, so this may hold a String, a number, a map or
         * null, depending on what was set; getDown_url gives no type guarantee.
         */
        private Object down_url;
        private String intro;
        private Object opt1;
        private Object opt2;
        private Object opt3;
        private String photos;
        private Object setting;
        private String tml_url;
        /**
         * upd_time, ver_num, ver_size and the other version fields are text, so ordering entries
         * by version or time needs parsing by the caller; comparing these Strings directly sorts
         * by characters, so that for example "10" comes before "9".
         */
        private String upd_time;
        private String ver_id;
        private String ver_num;
        private String ver_size;
        private String ver_type;
        private String ver_ver;

        public Object getDown_url() {
            return down_url;
        }

        public String getIntro() {
            return intro;
        }

        public Object getOpt1() {
            return opt1;
        }

        public Object getOpt2() {
            return opt2;
        }

        public Object getOpt3() {
            return opt3;
        }

        public String getPhotos() {
            return photos;
        }

        public Object getSetting() {
            return setting;
        }

        public String getTml_url() {
            return tml_url;
        }

        public String getUpd_time() {
            return upd_time;
        }

        public String getVer_id() {
            return ver_id;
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

        public void setDown_url(Object down_url) {
            this.down_url = down_url;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setOpt1(Object opt1) {
            this.opt1 = opt1;
        }

        public void setOpt2(Object opt2) {
            this.opt2 = opt2;
        }

        public void setOpt3(Object opt3) {
            this.opt3 = opt3;
        }

        public void setPhotos(String photos) {
            this.photos = photos;
        }

        public void setSetting(Object setting) {
            this.setting = setting;
        }

        public void setTml_url(String tml_url) {
            this.tml_url = tml_url;
        }

        public void setUpd_time(String upd_time) {
            this.upd_time = upd_time;
        }

        public void setVer_id(String ver_id) {
            this.ver_id = ver_id;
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
    }
}

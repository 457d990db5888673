/*
 * Models one page of an app list: a PagesBean with paging numbers and a list of AppItemData
 * entries. Each entry is a plain bean of string fields plus a SettingModel. AppItemData implements
 * Android's Parcelable so that an entry can be passed between components. writeToParcel writes the
 * string fields in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR lets the platform call that constructor. The outer class and PagesBean are not
 * Parcelable, so only single entries travel this way.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppGeneralData {

    /**
     * Null until setPages is called; the class does not create one itself.
     */
    private PagesBean pages;

    /**
     * The getter returns this list object itself, so adding to the returned list changes this
     * page.
     */
    private List<AppItemData> list;

    public List<AppItemData> getList() {
        return list;
    }

    public PagesBean getPages() {
        return pages;
    }

    public void setList(List<AppItemData> list) {
        this.list = list;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    /**
     * Paging numbers for the page: page, pagesize and totalpage are ints that default to 0, while
     * totalnum is kept as text.
     */
    public static class PagesBean {
        private int page;
        private int pagesize;
        /**
         * A String, unlike its neighbours, so it cannot be used in arithmetic without parsing, and
         * an unset value is null rather than 0.
         */
        private String totalnum;
        private int totalpage;

        public int getPage() {
            return page;
        }

        public int getPagesize() {
            return pagesize;
        }

        public String getTotalnum() {
            return totalnum;
        }

        public int getTotalpage() {
            return totalpage;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public void setTotalnum(String totalnum) {
            this.totalnum = totalnum;
        }

        public void setTotalpage(int totalpage) {
            this.totalpage = totalpage;
        }
    }

    /**
     * A single app entry. It is static, so it needs no enclosing AppGeneralData instance and
     * CREATOR can build it on its own.
     */
    public static class AppItemData implements Parcelable {
        private String app_id;
        private String app_name;
        private String app_size;
        private String app_type;
        private String apt_id;
        private String apt_name;
        private String app_logo;
        private String app_ver;
        private String ver_ver;
        private String buy_time;
        private String expired_date;
        private String status;
        /**
         * These three version option fields exist here but not in AppDetailInfo, so copying data
         * between the two classes drops them.
         */
        private String ver_opt_1;
        private String ver_opt_2;
        private String ver_opt_3;
        private String app_inside;
        private String app_token;
        private String aes_key;
        private String down_url;
        private String tml_url;
        private String opt1;
        private String opt2;
        private String opt3;
        /**
         * Neither writeToParcel nor the Parcel constructor handles this field, so an entry rebuilt
         * from a parcel always has setting null, whatever the sender held.
         */
        private SettingModel setting;

          public SettingModel getSetting() {
              return setting;
          }

          public void setSetting(SettingModel setting) {
              this.setting = setting;
          }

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

        public String getOpt1() {
            return opt1;
        }

        public String getOpt2() {
            return opt2;
        }

        public String getOpt3() {
            return opt3;
        }

        public String getStatus() {
            return status;
        }

        public String getTml_url() {
            return tml_url;
        }

        public String getVer_opt_1() {
            return ver_opt_1;
        }

        public String getVer_opt_2() {
            return ver_opt_2;
        }

        public String getVer_opt_3() {
            return ver_opt_3;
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

        public void setOpt1(String opt1) {
            this.opt1 = opt1;
        }

        public void setOpt2(String opt2) {
            this.opt2 = opt2;
        }

        public void setOpt3(String opt3) {
            this.opt3 = opt3;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTml_url(String tml_url) {
            this.tml_url = tml_url;
        }

        public void setVer_opt_1(String ver_opt_1) {
            this.ver_opt_1 = ver_opt_1;
        }

        public void setVer_opt_2(String ver_opt_2) {
            this.ver_opt_2 = ver_opt_2;
        }

        public void setVer_opt_3(String ver_opt_3) {
            this.ver_opt_3 = ver_opt_3;
        }

        public void setVer_ver(String ver_ver) {
            this.ver_ver = ver_ver;
        }

        /**
         * Returning 0 declares that the parcelled data holds no file descriptors, which holds here
         * because only strings are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the string fields one after another, with no names and no count. The reader in
         * the Parcel constructor relies purely on position, so both lists must stay in the same
         * order. Parcel.writeString accepts null and readString gives null back for it, so unset
         * fields survive the round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order example: if a new field were written first here but read last in the
            // constructor, app_id would get the new field's value, app_name would get app_id's
            // value, and so on down the line.
            dest.writeString(this.app_id);
            dest.writeString(this.app_name);
            dest.writeString(this.app_size);
            dest.writeString(this.app_type);
            dest.writeString(this.apt_id);
            dest.writeString(this.apt_name);
            dest.writeString(this.app_logo);
            dest.writeString(this.app_ver);
            dest.writeString(this.ver_ver);
            dest.writeString(this.buy_time);
            dest.writeString(this.expired_date);
            dest.writeString(this.status);
            dest.writeString(this.ver_opt_1);
            dest.writeString(this.ver_opt_2);
            dest.writeString(this.ver_opt_3);
            dest.writeString(this.app_inside);
            dest.writeString(this.app_token);
            dest.writeString(this.aes_key);
            dest.writeString(this.down_url);
            dest.writeString(this.tml_url);
            dest.writeString(this.opt1);
            dest.writeString(this.opt2);
            dest.writeString(this.opt3);
        }

        /**
         * Public no-argument constructor for ordinary creation; declaring the Parcel constructor
         * removes Java's implicit default one, so this one must stay.
         */
        public AppItemData() {
        }

        /**
         * Reads the strings back in exactly the order writeToParcel wrote them; setting is left
         * null because it was never written.
         */
        protected AppItemData(Parcel in) {
            this.app_id = in.readString();
            this.app_name = in.readString();
            this.app_size = in.readString();
            this.app_type = in.readString();
            this.apt_id = in.readString();
            this.apt_name = in.readString();
            this.app_logo = in.readString();
            this.app_ver = in.readString();
            this.ver_ver = in.readString();
            this.buy_time = in.readString();
            this.expired_date = in.readString();
            this.status = in.readString();
            this.ver_opt_1 = in.readString();
            this.ver_opt_2 = in.readString();
            this.ver_opt_3 = in.readString();
            this.app_inside = in.readString();
            this.app_token = in.readString();
            this.aes_key = in.readString();
            this.down_url = in.readString();
            this.tml_url = in.readString();
            this.opt1 = in.readString();
            this.opt2 = in.readString();
            this.opt3 = in.readString();
        }

        /**
         * Android looks up this public static CREATOR field by name when unparcelling, so it must
         * keep that name and stay non-null.
         */
        public static final Creator<AppItemData> CREATOR = new Creator<AppItemData>() {
            @Override
            public AppItemData createFromParcel(Parcel source) {
                // Delegates to the Parcel constructor, which consumes the strings from the
                // parcel's current position.
                return new AppItemData(source);
            }

            @Override
            public AppItemData[] newArray(int size) {
                // Returns an array of nulls of the requested length; the platform uses it when
                // unparcelling an array of entries.
                return new AppItemData[size];
            }
        };
    }
}

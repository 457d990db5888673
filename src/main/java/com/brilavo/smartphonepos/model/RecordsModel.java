/*
 * Holds one page of records: paging details in PagesBean and the rows as a list of RecordData.
 * Only RecordData is Parcelable, so single rows can go through an Android Parcel while the outer
 * object and its paging data cannot. Both outer fields start null until set.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 描述：收银台账单记录实体类
 */

public class RecordsModel {

    private PagesBean pages;
    /**
     * Null until set, so a caller that iterates must check it first.
     */
    private List<RecordData> list;

    public PagesBean getPages() {
        return pages;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    public List<RecordData> getList() {
        return list;
    }

    public void setList(List<RecordData> list) {
        this.list = list;
    }

    /**
     * Paging details: page, totalpage and pagesize are ints, but totalnum is text and needs
     * parsing before any arithmetic. Nothing checks that page lies between 1 and totalpage.
     */
    public static class PagesBean {

        private int page;
        private String totalnum;
        private int totalpage;
        private int pagesize;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getTotalnum() {
            return totalnum;
        }

        public void setTotalnum(String totalnum) {
            this.totalnum = totalnum;
        }

        public int getTotalpage() {
            return totalpage;
        }

        public void setTotalpage(int totalpage) {
            this.totalpage = totalpage;
        }

        public int getPagesize() {
            return pagesize;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }
    }

    /**
     * A single record with ten String fields. The Parcel constructor reads them and writeToParcel
     * writes them in one fixed order, acl_id through aod_id.
     */
    public static class RecordData implements Parcelable {

        private String acl_id;
        private String acl_type;
        private String acl_time;
        private String acl_amount;
        private String acl_status;
        private String acl_balance;
        private String acl_remark;
        private String scr_id;
        private String scr_true_name;
        private String aod_id;

        /**
         * Public no-arg constructor for building a record and filling it through setters; the
         * Parcel constructor is protected.
         */
        public RecordData() {
        }

        /**
         * Reads the ten strings in exactly the order writeToParcel writes them. Parcel values have
         * no names, so any mismatch shifts them: if a new field were written after acl_id but not
         * read here, its value would land in acl_type and every later field would be off by one.
         */
        protected RecordData(Parcel in) {
            acl_id = in.readString();
            acl_type = in.readString();
            acl_time = in.readString();
            acl_amount = in.readString();
            acl_status = in.readString();
            acl_balance = in.readString();
            acl_remark = in.readString();
            scr_id = in.readString();
            scr_true_name = in.readString();
            aod_id = in.readString();
        }

        public String getAcl_id() {
            return acl_id;
        }

        public void setAcl_id(String acl_id) {
            this.acl_id = acl_id;
        }

        public String getAcl_type() {
            return acl_type;
        }

        public void setAcl_type(String acl_type) {
            this.acl_type = acl_type;
        }

        public String getAcl_time() {
            return acl_time;
        }

        public void setAcl_time(String acl_time) {
            this.acl_time = acl_time;
        }

        public String getAcl_amount() {
            return acl_amount;
        }

        public void setAcl_amount(String acl_amount) {
            this.acl_amount = acl_amount;
        }

        public String getAcl_status() {
            return acl_status;
        }

        public void setAcl_status(String acl_status) {
            this.acl_status = acl_status;
        }

        public String getAcl_balance() {
            return acl_balance;
        }

        public void setAcl_balance(String acl_balance) {
            this.acl_balance = acl_balance;
        }

        public String getAcl_remark() {
            return acl_remark;
        }

        public void setAcl_remark(String acl_remark) {
            this.acl_remark = acl_remark;
        }

        public String getScr_id() {
            return scr_id;
        }

        public void setScr_id(String scr_id) {
            this.scr_id = scr_id;
        }

        public String getScr_true_name() {
            return scr_true_name;
        }

        public void setScr_true_name(String scr_true_name) {
            this.scr_true_name = scr_true_name;
        }

        public String getAod_id() {
            return aod_id;
        }

        public void setAod_id(String aod_id) {
            this.aod_id = aod_id;
        }

        /**
         * Android uses this CREATOR to rebuild RecordData objects, one at a time or as an array,
         * from a Parcel.
         */
        public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
            @Override
            public RecordData createFromParcel(Parcel in) {
                return new RecordData(in);
            }

            @Override
            public RecordData[] newArray(int size) {
                return new RecordData[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because the record holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here must match the Parcel constructor field for field; add or remove fields
            // in both places at the same position.
            dest.writeString(acl_id);
            dest.writeString(acl_type);
            dest.writeString(acl_time);
            dest.writeString(acl_amount);
            dest.writeString(acl_status);
            dest.writeString(acl_balance);
            dest.writeString(acl_remark);
            dest.writeString(scr_id);
            dest.writeString(scr_true_name);
            dest.writeString(aod_id);
        }
    }
}

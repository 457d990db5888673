/*
 * Holds one page of bank branch entries plus paging counters. Banks rows keep every field,
 * including the id, as strings, and the nested PagesBean has its own int counters. Values are only
 * stored and returned; nothing is validated or derived.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class BankModel {

    /**
     * Null until setList; the getter hands out this reference, not a copy.
     */
    private List<Banks> list;
    private PagesBean pages;

    public List<Banks> getList() {
        return list;
    }

    public PagesBean getPages() {
        return pages;
    }

    public void setList(List<Banks> list) {
        this.list = list;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    /**
     * One branch; all eight fields are strings that default to null, so any of them can be absent
     * on a row.
     */
    public static class Banks {

        private String address;
        private String bank_name;
        private String bank_no;
        private String branch_name;
        private String city;
        /**
         * The identifier is text, so compare it with equals rather than ==.
         */
        private String id;
        private String province;
        private String tel;

        public String getAddress() {
            return address;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getBank_no() {
            return bank_no;
        }

        public String getBranch_name() {
            return branch_name;
        }

        public String getCity() {
            return city;
        }

        public String getId() {
            return id;
        }

        public String getProvince() {
            return province;
        }

        public String getTel() {
            return tel;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public void setBank_no(String bank_no) {
            this.bank_no = bank_no;
        }

        public void setBranch_name(String branch_name) {
            this.branch_name = branch_name;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }

    /**
     * Separate from AppRecordModel.PagesBean although the fields match; neither type can be
     * assigned to the other, so code handling both needs a conversion.
     */
    public static class PagesBean {

        private int page;
        private int pagesize;
        private int totalnum;
        /**
         * Stored as given and never computed from totalnum and pagesize; an unfilled bean reports
         * 0.
         */
        private int totalpage;

        public int getPage() {
            return page;
        }

        public int getPagesize() {
            return pagesize;
        }

        public int getTotalnum() {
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

        public void setTotalnum(int totalnum) {
            this.totalnum = totalnum;
        }

        public void setTotalpage(int totalpage) {
            this.totalpage = totalpage;
        }
    }
}

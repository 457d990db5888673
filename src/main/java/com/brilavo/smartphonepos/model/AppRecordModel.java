/*
 * Carries one page of purchase records with summary figures: two summary strings, a list of
 * ListBean rows and a PagesBean of paging counters. Every value passes through plain getters and
 * setters with nothing parsed, validated or computed, so amounts and counts stay strings and any
 * arithmetic on them is left to the caller. The nested classes are static, so rows and page info
 * can be built without an AppRecordModel instance.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class AppRecordModel {

    /**
     * Kept as text and never recomputed from the rows, so it can differ from the sum of the
     * ListBean amounts.
     */
    private String app_amount;
    /**
     * Independent of list.size(); nothing ties this count to the number of rows held.
     */
    private String app_count;
    /**
     * Null until setList is called; there is no default empty list, so check for null before
     * iterating.
     */
    private List<ListBean> list;
    private PagesBean pages;

    public String getApp_amount() {
        return app_amount;
    }

    public String getApp_count() {
        return app_count;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this model.
     */
    public List<ListBean> getList() {
        return list;
    }

    public PagesBean getPages() {
        return pages;
    }

    public void setApp_amount(String app_amount) {
        this.app_amount = app_amount;
    }

    public void setApp_count(String app_count) {
        this.app_count = app_count;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    /**
     * One purchase row; all eighteen fields are strings that start as null, and prices, counts,
     * day spans and dates are never parsed.
     */
    public static class ListBean {

        /**
         * Stored apart from price and buy_num; no method multiplies them, so amount is whatever
         * was set.
         */
        private String amount;
        private String aod_currency;
        private String aod_id;
        private String app_id;
        private String app_name;
        /**
         * A flag held as text, so callers must compare its exact string form rather than a
         * boolean.
         */
        private String auto_rebuy;
        private String buy_days;
        private String buy_num;
        private String buy_time;
        private String currency_sign;
        private String expired_date;
        private String price;
        private String remark;
        private String scr_id;
        private String scr_true_name;
        private String shop_full_name;
        private String shop_name;
        private String shop_no;

        public String getAmount() {
            return amount;
        }

        public String getAod_currency() {
            return aod_currency;
        }

        public String getAod_id() {
            return aod_id;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getAuto_rebuy() {
            return auto_rebuy;
        }

        public String getBuy_days() {
            return buy_days;
        }

        public String getBuy_num() {
            return buy_num;
        }

        public String getBuy_time() {
            return buy_time;
        }

        public String getCurrency_sign() {
            return currency_sign;
        }

        public String getExpired_date() {
            return expired_date;
        }

        public String getPrice() {
            return price;
        }

        public String getRemark() {
            return remark;
        }

        public String getScr_id() {
            return scr_id;
        }

        public String getScr_true_name() {
            return scr_true_name;
        }

        public String getShop_full_name() {
            return shop_full_name;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getShop_no() {
            return shop_no;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setAod_currency(String aod_currency) {
            this.aod_currency = aod_currency;
        }

        public void setAod_id(String aod_id) {
            this.aod_id = aod_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setAuto_rebuy(String auto_rebuy) {
            this.auto_rebuy = auto_rebuy;
        }

        public void setBuy_days(String buy_days) {
            this.buy_days = buy_days;
        }

        public void setBuy_num(String buy_num) {
            this.buy_num = buy_num;
        }

        public void setBuy_time(String buy_time) {
            this.buy_time = buy_time;
        }

        public void setCurrency_sign(String currency_sign) {
            this.currency_sign = currency_sign;
        }

        public void setExpired_date(String expired_date) {
            this.expired_date = expired_date;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setScr_id(String scr_id) {
            this.scr_id = scr_id;
        }

        public void setScr_true_name(String scr_true_name) {
            this.scr_true_name = scr_true_name;
        }

        public void setShop_full_name(String shop_full_name) {
            this.shop_full_name = shop_full_name;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public void setShop_no(String shop_no) {
            this.shop_no = shop_no;
        }
    }

    /**
     * Paging counters that default to 0, so an unfilled bean reports page 0 of 0. totalpage is
     * stored, not derived: totalnum 25 with pagesize 10 gives 3 only if setTotalpage was passed 3.
     */
    public static class PagesBean {

        private int page;
        private int pagesize;
        private int totalnum;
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

        /**
         * No range check; zero or negative values are kept as given.
         */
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

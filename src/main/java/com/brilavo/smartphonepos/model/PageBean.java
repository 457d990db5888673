/*
 * Holds paging numbers: current page, page size, total count and total pages.
 */
package com.brilavo.smartphonepos.model;

public class PageBean {
    /**
     * page : 1
     * pagesize : 10
     * totalnum : 2
     * totalpage : 1
     */

    private int page;
    private int pagesize;
    /**
     * A String, unlike the three int fields, so it must be parsed before arithmetic.
     */
    private String totalnum;
    /**
     * Stored as given; with the sample's 2 records at 10 per page, totalpage is 1.
     */
    private int totalpage;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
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
}

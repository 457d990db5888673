/*
 * Paging bean with the same fields as AppGeneralData.PagesBean, but as a separate top-level class;
 * values are stored as given, with no check that page stays within totalpage.
 */
package com.brilavo.smartphonepos.model;

public class AppPage {
    private int page;
    private int pagesize;
    /**
     * Text, not an int like its neighbours.
     */
    private String totalnum;
    private int totalpage;

    public int getPage() {
        return this.page;
    }

    public int getPagesize() {
        return this.pagesize;
    }

    public String getTotalnum() {
        return this.totalnum;
    }

    public int getTotalpage() {
        return this.totalpage;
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

/*
 * Pairs a list of TradeDataDo records with a PageBean, on top of what it inherits from Model; its
 * accessors store and return references without copying.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class TradeDataModel extends Model {
    private List<TradeDataDo> list;
    private PageBean pages;

    public List<TradeDataDo> getList() {
        return list;
    }

    public PageBean getPages() {
        return pages;
    }

    public void setList(List<TradeDataDo> list) {
        this.list = list;
    }

    public void setPages(PageBean pages) {
        this.pages = pages;
    }
}

/*
 * Pairs a list of AppItem with AppPage paging data, both stored as given. Its name matches the
 * unrelated nested AppGeneralData.AppItemData, so check which one an import refers to.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class AppItemData {
    private List<AppItem> list;
    private AppPage pages;

    public final List<AppItem> getList() {
        return this.list;
    }

    public AppPage getPages() {
        return this.pages;
    }

    public final void setList(List<AppItem> list) {
        this.list = list;
    }

    public void setPages(AppPage pages) {
        this.pages = pages;
    }
}

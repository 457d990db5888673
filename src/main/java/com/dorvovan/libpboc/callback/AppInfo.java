/*
 * Carries candidate application records, a name list and a flag from whoever fills it through the
 * setters to whoever reads it, with no checks.
 */
package com.dorvovan.libpboc.callback;

import java.util.List;

public class AppInfo {
    /**
     * 候选应用列表
     */
    private  List<CandidateAppInfo> appInfoList;

    /**
     * 应用名列表
     */
    private List<String> appNameList;

    /**
     * 是否要求在app列表中强制选择
     */
    private boolean isFirstSelect;

    public  List<CandidateAppInfo> getAppInfoList() {
        return appInfoList;
    }

    public List<String> getAppNameList() {
        return appNameList;
    }

    public boolean isFirstSelect() {
        return isFirstSelect;
    }


    public void setAppInfoList( List<CandidateAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public void setAppNameList(List<String> appNameList) {
        this.appNameList = appNameList;
    }

    /**
     * The setter is named setIsFirstSelect while the getter is isFirstSelect, and the flag stays
     * false until this is called.
     */
    public void setIsFirstSelect(boolean firstSelect) {
        isFirstSelect = firstSelect;
    }
}

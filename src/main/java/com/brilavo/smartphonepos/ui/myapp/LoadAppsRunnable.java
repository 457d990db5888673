/*
 * Loads all apps from the local database into the fragment and keeps only those whose app_size
 * contains "1" or "3"; items with an empty app_size are dropped. The next step is then posted on
 * the fragment's handler after 300 ms. An empty or null load instead posts a retry on the
 * fragment's view after the same delay.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppGeneralData.AppItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取应用信息线程
 * 读取后筛选应用，延迟推送到页面更新
 */
class LoadAppsRunnable implements Runnable {
	
	final MainWdyyPageFragment outer;
	
	LoadAppsRunnable(MainWdyyPageFragment outer) {
		this.outer = outer;
	}
	
	@Override
	public void run() {
		outer.appItems = AppData.getDbHelper().getAllApps();
		if(outer.appItems == null || outer.appItems.size() <= 0){
			outer.getView().postDelayed(new AppListRetryRunnable(this),300);
			return;
		} else {
			List<AppItemData> appItems = new ArrayList<>();
			for (AppItemData appItem : outer.appItems) {
				// 只保留 app_size 中含 "1" 或 "3" 的应用
				if (!TextUtils.isEmpty(appItem.getApp_size())) {
					if (appItem.getApp_size().contains("1") || appItem.getApp_size().contains("3"))
						appItems.add(appItem);
				}
			}
			outer.appItems = appItems;
			outer.handler.postDelayed(new AppListLoadRunnable(this),300);
		}
	}
}

/*
 * Handles a tap on an app tile in the paged app grid. In selection mode the tap only clears the
 * selection on every page. Otherwise it reloads the tapped app's record from the local database,
 * then either enters the app with its stored token or asks the fragment to fetch the app's details
 * first. It reads and writes the fragment's state (selectMode, the page adapters, the app list and
 * the entry fields) and uses the fragment for dialogs and requests.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.AppListAdapter;
import com.brilavo.smartphonepos.model.AppGeneralData.AppItemData;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.sxnx.R;

class AppItemClickListener implements AdapterView.OnItemClickListener {
	
	private final MainWdyyPageFragment outer;
	/**
	 * currentPage is used only for the bounds check, while indexOffset picks this page's adapter
	 * out of pageAdapters.
	 */
	private final int currentPage;
	private final int indexOffset;
	
	AppItemClickListener(MainWdyyPageFragment outer, int currPage, int indexOffset) {
		this.outer = outer;
		this.currentPage = currPage;
		this.indexOffset = indexOffset;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap while selecting just leaves selection mode: index -1 clears the highlight on each
		// page, and no app opens.
		if (outer.selectMode) {
			for (int i = 0; i < outer.pageAdapters.size(); i++) {
				outer.pageAdapters.get(i).setSelectedIndex(-1);
				outer.pageAdapters.get(i).notifyDataSetChanged();
			}
			outer.selectMode = false;
		} else {
			// 打开应用
			if (currentPage * outer.pageSize + position >= outer.appItems.size())
				return;
			
			// The check above rejects taps past the last app using the flat index currentPage ×
			// pageSize + position; with pageSize 8, page 2 and position 3 that is 19, which is
			// ignored when there are 19 apps.
			AppListAdapter adapter = outer.pageAdapters.get(indexOffset);
			AppItemData itemData = (AppItemData) adapter.getItem(position);
			AppItemData itemDetail = AppData.getDbHelper().getAppItem(itemData.getApp_id());
			if (itemDetail != null) {
				// Direct entry is tried only when app_type is null or has no "2" and the key, URL
				// and token are all non-empty; every other case falls through to a detail request,
				// and the fields set here stay on the fragment either way.
				if (itemDetail.getApp_type() == null || itemDetail.getApp_type().indexOf("2") == -1) {
					outer.aesKey = itemDetail.getAes_key();
					outer.tmlUrl = itemDetail.getTml_url();
					String entryToken = itemDetail.getApp_token();
					outer.appType = itemDetail.getApp_type();
					if (outer.aesKey != null
							&& outer.tmlUrl != null
							&& entryToken != null
							&& outer.aesKey.length() > 0
							&& outer.tmlUrl.length() > 0
							&& entryToken.length() > 0) {
						outer.enterApp(entryToken);
						return;
					}
				}
				outer.showLoadingDialog(outer.getString(R.string.loading_app), true);
				outer.requestAppDetail(itemDetail);
			} else {
				// With no local record, the loading dialog is closed and the user is told to
				// remove and re-add the app.
				outer.dismissLoadingDialog();
				DialogHelper.showMessageDialog("应用不存在，请删除后重新添加！", 2, outer.getActivity(), outer.fragmentHandler);
			}
		}
	}
}

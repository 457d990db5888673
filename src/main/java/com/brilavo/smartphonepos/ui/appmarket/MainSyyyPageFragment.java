/*
 * Shows the app store as a pager of 9-item grid pages with a dot indicator kept in step with it.
 * onViewCreated sets up views and callbacks, then requestAppList fetches signed, encrypted result
 * pages one at a time. The reply codes are handled in processMessage: handleListResponse filters
 * and stores the items, and showList builds the pages. Clicking an item requests its details and
 * opens AppDetailInfoActivity. Deleting an item repacks the pages, items returned through
 * onActivityResult are appended, and both end in saveAppList. requestType records the outstanding
 * request so cancelRequest can drop its task.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.adapter.StoreItemAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.CircleLayout;
import com.brilavo.smartphonepos.widget.NoMoveGridFrameLayout;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainSyyyPageFragment extends BaseFragment {

	/**
	 * Tag handed to all three notifiers.
	 */
	private  String pageTag = "mainPageFragment";

	/**
	 * Request kinds stored in requestType; 0 means there is no request to cancel.
	 */
	private final int typeFirst = 1;
	private final int typeSecond = 2;
	private final int typeThird = 3;

	private int requestType;
	/**
	 * 1-based page number sent as "page"; handleListResponse advances it until totalpage is
	 * reached, and onViewCreated resets it to 1.
	 */
	private int currentPage = 1;

	/**
	 * One list shared by every StoreItemAdapter, each given its page index; after a full load it
	 * is the same object as filteredItems.
	 */
	List<StoreItem.StoreAppItem> appList;
	/**
	 * gridAdapters, gridViews and pageViews are parallel: index i in each belongs to page i.
	 */
	List<StoreItemAdapter> gridAdapters;
	private List<GridView> gridViews;
	ViewPager viewPager;
	private List<View> pageViews;
	/**
	 * Items per page, set to 9 in onViewCreated; all page arithmetic divides by it.
	 */
	int pageSize;
	private MyPagerAdapter pagerAdapter;
	private NoMoveGridFrameLayout gridFrame;

	private StoreItem storeItem;

	/**
	 * While true, the next grid or item click clears every adapter's selected index and resets
	 * this flag.
	 */
	boolean selectionActive;
	/**
	 * Item last chosen for details; openAppDetailFromJson opens the detail screen with this, not
	 * with the data it parsed.
	 */
	StoreItem.StoreAppItem selectedItem;
	// setup circle layout
	CircleLayout circleLayout;
	
	private RelativeLayout emptyView;

	private LoadingDialog2 loadingDialog;

	/**
	 * Each notifier is also the TaskKey whose timestamp cancelRequest uses to remove the submitted
	 * task.
	 */
	private NetAuthNotifier appListCallback;
	private NetSocketNotifier detailCallback;
	private NetTimeoutNotifier chargeCallback;

	/**
	 * Collects items whose app_size contains "1" or "3" across every fetched page.
	 */
	private  ArrayList<StoreItem.StoreAppItem> filteredItems = new ArrayList<StoreItem.StoreAppItem>();

	public MainSyyyPageFragment() {

	}

	/**
	 * 返回指定请求类型对应任务的标识值，用于取消请求
	 */
	private long getRequestDelay(int flag) {
		long delayTime = 0;

		TaskKey key = null;
		switch (flag) {

		case typeFirst:
			// 应用列表查询
			key = appListCallback;
			break;

		case typeSecond:
			// 应用详情查询
			key = detailCallback;
			break;
			
		case typeThird:
			key = chargeCallback;
			break;

		// Any flag outside 1..3 yields 0.
		default:
			return delayTime;
		}
		// The callbacks are created in onViewCreated, so this needs that to have run first.
		delayTime = key.getTimestamp();
		return delayTime;
	}

	/**
	 * Handles a 6298 detail reply. PayUtils.buildResponse turns the Model into JSON, which is
	 * stored as an AppItemData, and then the detail screen opens for selectedItem. Empty JSON or
	 * any exception opens nothing.
	 */
	private void openAppDetailFromJson(Model parseJson) {

		hideLoading();

		String dataJson;
		try {
			dataJson = PayUtils.buildResponse(getActivity(), parseJson);

			if (!TextUtils.isEmpty(dataJson)) {
				AppGeneralData.AppItemData itemData = AppData.gson.fromJson(dataJson, AppGeneralData.AppItemData.class);
				ScreenUtil.logDebug("dataJson", "parseOk");
				AppData.getDbHelper().saveAppItem(itemData);
				Intent intent = new Intent(getActivity(), AppDetailInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", selectedItem);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Whether or not sap_ver_id is empty, AppDetailInfoActivity is started with the item as
	 * parcelable extra "data".
	 */
	private void openAppDetail(StoreItem.StoreAppItem itemData) {

		// 跳转到app详情界面
		hideLoading();

		Intent intent;
		Bundle bundle;
		// app软件详情页
		if (TextUtils.isEmpty(itemData.getSap_ver_id()))
		{

			intent = new Intent(getActivity(), AppDetailInfoActivity.class);
			bundle= new Bundle();

		} else
		{

			intent = new Intent(getActivity(), AppDetailInfoActivity.class);
			bundle = new Bundle();

		}
		bundle.putParcelable("data", itemData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Does nothing until onViewCreated has created loadingDialog; a null message falls back to the
	 * waitting string. A cancelable dialog triggers cancelRequest when cancelled.
	 */
	private void showLoading(String message, boolean isCancel) {
		// 显示等待加载框
		if (loadingDialog != null) {
			loadingDialog.setCancelable(isCancel);
			loadingDialog.show();
			// dialog状态显示的时候，显示的内容
			if (message != null) {
				loadingDialog.setMessage(message);

			} else {
				loadingDialog.setMessage(getString(R.string.waitting));
			}
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Runs after appList.remove(posItem): the items after posItem shift left one place, so every
	 * page from posItem's page to the last is redrawn. Example with pageSize 9: removing position
	 * 4 from 19 items leaves 18, lastIndex 2 and startIndex 0. Since 18 % 9 == 0, the emptied
	 * third page is dropped and pages 0 and 1 are refreshed.
	 */
	private void refreshPages(int posItem) {

		int lastIndex = (int) Math.ceil((double) appList.size() / pageSize);
		int startIndex = posItem / pageSize;

		ScreenUtil.logDebug("page", startIndex + "    " + lastIndex);

		// An exact multiple means the removal emptied the last page, so its entry leaves all three
		// parallel lists and the indicator count shrinks.
		if (appList.size() % pageSize == 0) {
			gridAdapters.remove(gridAdapters.size() - 1);
			gridViews.remove(gridViews.size() - 1);
			pageViews.remove(pageViews.size() - 1);
			circleLayout.setNum(lastIndex);
			pagerAdapter.notifyDataSetChanged();
		}

		for (int i = startIndex; i < lastIndex; i++) {
			gridAdapters.get(i).setSelectedIndex(-1);
			gridAdapters.get(i).updatePageCount();
			gridAdapters.get(i).notifyDataSetChanged();
		}
	}

	/**
	 * Handles a 6288 detail reply: decodes a StoreAppItem, updates it in the database and opens
	 * its detail screen, which also hides the loading dialog.
	 */
	private void handleItemResponse(Model baseResult) {

		String dataJson = null;
		try {
			dataJson = PayUtils.buildResponse(getActivity(), baseResult);
			if (!TextUtils.isEmpty(dataJson)) {
				StoreItem.StoreAppItem itemData = AppData.gson.fromJson(dataJson, StoreItem.StoreAppItem.class);
				AppData.getDbHelper().updateStoreApp(itemData);
				openAppDetail(itemData);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Signs and submits like requestAppList, with app_id as the only business field, to
	 * /shopappstore/detail; the reply comes back through detailCallback.
	 */
	private void requestAppDetail(StoreItem.StoreAppItem item) {

		// 用于发送加密的参数集合（包括head）
		List<NameValuePair> requestParams = ParamListFactory.create();
		// Set before submitting so cancelRequest targets detailCallback's task.
		requestType = typeSecond;
		try {

			Map<String, String> baseParam = new HashMap<String, String>();
			baseParam.put("token", PrefsStore.getString(getActivity(), "token", ""));

			String baseParams = ParamEncoder.encode(baseParam);

			Map<String, String> bizParam = new HashMap<String, String>();
			bizParam.put("app_id", item.getApp_id());

			String bizParams = ParamEncoder.encode(bizParam);

			String data = Crypto.aesEncrypt(bizParams, PrefsStore.getString(getActivity(), "aes_key", ""));
			requestParams.add(new BasicNameValuePair("data", data));

			Map<String, String> signBiz = new HashMap<String, String>();
			signBiz.put("data", data);

			String signBizParams = ParamEncoder.encode(signBiz);

			String sign = Crypto.md5(baseParams + signBizParams);

			byte[] signData = Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			String signStr = Crypto.toHex(signData);
			requestParams.add(new BasicNameValuePair("sign", signStr));

			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(requestParams);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/shopappstore/detail?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, detailCallback,
					factory);

		} catch (Exception e) {
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}
	}

	/**
	 * 取消请求
	 */
	synchronized final void cancelRequest() {

		// The failure and reset codes in processMessage set requestType back to 0.
		if (requestType != 0) {
			// 获取请求对应的任务标识
			long delayTime = getRequestDelay(requestType);
			// 取消请求
			TaskManager.getInstance().removeByTimestamp(delayTime);
		}
	}

	/**
	 * 处理应用列表返回数据
	 */
	private void handleListResponse(Model parseJson) {
		String dataJson;
		try {
			dataJson = PayUtils.buildResponse(getActivity(), parseJson);
			if (!TextUtils.isEmpty(dataJson)) {

				StoreItem itemData = AppData.gson.fromJson(dataJson, StoreItem.class);
				
				// A totalnum of "0" or of the text "null" shows the empty view and stops paging.
				if(itemData.getPages().getTotalnum().equals("0")||itemData.getPages().getTotalnum().equals("null") ){
					emptyView.setVisibility(View.VISIBLE);
					hideLoading();
					return;
				}else{
					
					emptyView.setVisibility(View.GONE);
				}

				// filteredItems is never cleared here, so it grows with each page's matches.
				for (StoreItem.StoreAppItem  facedata:itemData.getList() ){
					if(facedata.getApp_size().contains("1")||facedata.getApp_size().contains("3")){
						filteredItems.add(facedata);
					}
				}
						
				//app软件包内容数据
				AppData.getDbHelper().saveStoreItems(itemData);
				// Pages are fetched one after another: with totalpage 3, the replies for pages 1
				// and 2 each trigger the next request, and only page 3's reply builds the list.
				if (currentPage < itemData.getPages().getTotalpage()) {
					currentPage++;
					requestAppList();
				} else {
					// From here on appList and filteredItems are the same object, so later changes
					// to appList change both.
					appList = filteredItems;
					PrefsStore.putBoolean(getActivity(), "store_data", true);
					
					if(appList.size()>0){
						showList();
					}else{
						//数据为空
						hideLoading();
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				hideLoading();
				Log.e(getClass().getSimpleName(), "resolveApps data is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the pages are still built from whatever appList holds.
			showList();
		}
	}

	/**
	 * Inserts before appList's current last entry, so appList must not be empty, and that last
	 * entry stays last. When the new size is one past a full page, e.g. 19 with pageSize 9, a new
	 * page with index ceil(19/9) - 1 = 2 is built. The caller updates the adapters, pager and
	 * indicator.
	 */
	private void addItemToPage(StoreItem.StoreAppItem itemData) {
		appList.add(appList.size() - 1, itemData);

		int lastIndex = (int) Math.ceil((double) appList.size() / pageSize);
		if (appList.size() % pageSize == 1) {
			View inflate = View.inflate(getActivity(), R.layout.main_gridview_item, null);
			pageViews.add(inflate);
			GridView mGv = (GridView) inflate.findViewById(R.id.mGridView);

			StoreItemAdapter myGridAdapter = new StoreItemAdapter(getActivity(), appList, lastIndex - 1, pageSize,
					itemClickListener);
			mGv.setAdapter(myGridAdapter);
			gridAdapters.add(myGridAdapter);
			gridViews.add(mGv);
			mGv.setOnItemClickListener(new AppItemClickListener(this));
		}
	}

	/**
	 * Requests page currentPage of up to 50 apps. The business fields are encoded, AES-encrypted
	 * with the stored aes_key and sent as "data". "sign" is the MD5 of the encoded token field
	 * followed by the encoded data field, RSA-encrypted with the stored merchant_public_key and
	 * hex-encoded. The token also goes in the URL, and the reply comes back through
	 * appListCallback.
	 */
	private void requestAppList() {

		showLoading(getString(R.string.loading_app), true);

		requestType = typeFirst;
		// 用于发送加密的参数集合（包括head）
		List<NameValuePair> requestParams = ParamListFactory.create();
		try {

			Map<String, String> baseParam = new HashMap<String, String>();
			baseParam.put("token", PrefsStore.getString(getActivity(), "token", ""));

			String baseParams = ParamEncoder.encode(baseParam);

			Map<String, String> bizParam = new HashMap<String, String>();
			bizParam.put("app_size", "1"+","+"3");
			bizParam.put("app_type", "1"+","+"2");
			bizParam.put("page", currentPage + "");
			bizParam.put("pagesize", "50");

			String bizParams = ParamEncoder.encode(bizParam);

			String data = Crypto.aesEncrypt(bizParams, PrefsStore.getString(getActivity(), "aes_key", ""));
			requestParams.add(new BasicNameValuePair("data", data));

			Map<String, String> signBiz = new HashMap<String, String>();
			signBiz.put("data", data);

			String signBizParams = ParamEncoder.encode(signBiz);

			String sign = Crypto.md5(baseParams + signBizParams);

			byte[] signData = Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			String signStr = Crypto.toHex(signData);
			requestParams.add(new BasicNameValuePair("sign", signStr));

			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(requestParams);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/shopappstore?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, appListCallback,
					factory);

		} catch (Exception e) {
			e.printStackTrace();
			// Errors while building or submitting are shown through ErrorHelper and never reach
			// processMessage.
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}
	}

	/**
	 * Builds the pages from appList and links pager and indicator both ways: swiping selects the
	 * dot, and choosing a dot moves the pager. pagerAdapter was built over pageViews, which
	 * buildPages fills before setAdapter.
	 */
	private void showList() {

		hideLoading();

		setupPlaceholder();
		buildPages();
		gridFrame.setDataList(appList);
		gridFrame.setViewPager(viewPager);
		gridFrame.setNum(pageSize);
		gridFrame.setListContent(gridViews);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				circleLayout.setCurrSelect(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		circleLayout.setOnChooseListener(new CircleLayout.OnChooseListenr() {

			@Override
			public void onItemChosen(int index) {
				viewPager.setCurrentItem(index);
			}
		});
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
	}

	private void setupPlaceholder() {
	}

	/**
	 * Page count is (size - 1) / pageSize + 1 in integer division. With pageSize 9, 20 items give
	 * 19 / 9 + 1 = 3 pages, and an empty list gives 0 + 1 = 1 page.
	 */
	private void buildPages() {
		// 解析完当前数据，加载页面数量
		// Build pages
		circleLayout.setNum((appList.size() - 1) / pageSize + 1);
		for (int i = 0; i < (appList.size() - 1) / pageSize + 1; i++) {
			// Stops once the fragment is detached, since inflation needs the activity.
			if (getActivity() == null)
				return;

			final int pageIndex = i;
			View inflate = View.inflate(getActivity(), R.layout.aplication_page_item, null);
			// Appended without clearing the lists, which keeps index i the same page in all three.
			pageViews.add(inflate);
			GridView mGv = (GridView) inflate.findViewById(R.id.mGridView);

			StoreItemAdapter myGridAdapter = new StoreItemAdapter(getActivity(), appList, i, pageSize, itemClickListener);
			mGv.setAdapter(myGridAdapter);
			gridAdapters.add(myGridAdapter);
			gridViews.add(mGv);
			mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// 如果处于选中状态，则释放
					if (selectionActive) {

						// 释放状态
						int currIndex = pageIndex;
						// Unlike AppItemClickListener, this redraws the page the grid belongs to,
						// from pageIndex, rather than the pager's current item.
						for (int j = 0; j < gridAdapters.size(); j++) {
							gridAdapters.get(j).setSelectedIndex(-1);
						}

						gridAdapters.get(currIndex).notifyDataSetChanged();

						selectionActive = false;
					}
				}
			});
		}
	}

	/**
	 * Called after every delete and every addition so the saved list follows appList; needs an
	 * attached activity. storeItem is replaced on each call.
	 */
	final void saveAppList() {
		// 保存收藏的列表数据
		SharedPreferences preferences = getActivity().getSharedPreferences("sharedpreferencesName", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		String itemDataJson;
		AppData.getDbHelper().getUserData();
		// Stored as the user's mobile number, a comma, then the encrypted JSON of storeItem, which
		// holds appList. commit() writes synchronously.
		storeItem = new StoreItem();
		storeItem.setList(appList);
		itemDataJson = AppData.landModel.getUmobile() + "," + CryptoUtil.encrypt(AppData.gson.toJson(storeItem));
		edit.putString("mainItemData20200506", itemDataJson);
		edit.commit();
	}


	/**
	 * Clicks on the item or right area open details for appList[tag_first]. While a selection is
	 * active, they first require tag_second to be other than -1, then clear all selections and
	 * redraw page tag_third. The delete icon removes appList[tag_second], repacks the pages and
	 * saves.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 进入详情界面
			if (v.getId() == R.id.right_ll || v.getId() == R.id.mIvItem) {
				// 如果处于选中状态，则释放
				if (selectionActive) {

					// 释放状态
					int selectCurrentIndex = (Integer) v.getTag(R.id.tag_second);
					int currIndex = (Integer) v.getTag(R.id.tag_third);

					if (selectCurrentIndex != -1)
					// 进行跳转
					{
						int pos2 = (Integer) v.getTag(R.id.tag_first);
						StoreItem.StoreAppItem item2 = appList.get(pos2);
						// Kept so openAppDetailFromJson knows which item to open.
						selectedItem = item2;

						requestAppDetail(item2);
					}

					for (int m = 0; m < gridAdapters.size(); m++) {
						gridAdapters.get(m).setSelectedIndex(-1);
					}
					gridAdapters.get(currIndex).notifyDataSetChanged();

					selectionActive = false;
				} else
				// 否则进行跳转
				{
					int pos2 = (Integer) v.getTag(R.id.tag_first);
					StoreItem.StoreAppItem item2 = appList.get(pos2);
					selectedItem = item2;

					requestAppDetail(item2);
				}
			} else if (v.getId() == R.id.mDelIv) {

				// 重新释放删除删除状态并重新布局
				int currIndex = (Integer) v.getTag(R.id.tag_first);
				int pos2 = (Integer) v.getTag(R.id.tag_second);
				// In this branch tag_second supplies the appList position.
				appList.remove(pos2);

				// 重新构造当前有数据的页面
				refreshPages(pos2);
				saveAppList();
			}
		}
	};

	@Override
	public void refreshData() {
		if (titleInterface != null) {

			titleInterface.setLeftVisible(false);
			titleInterface.setTitleRes(getResources().getColor(R.color.theme_primary));
			titleInterface.setTitle(getString(R.string.appmarket));
			
			// With useAltTitle set, this second setTitle replaces the appmarket title.
			if(AppData.useAltTitle){
				titleInterface.setTitle(getString(R.string.main_name_appmarket_bou));
			}
			
		}
	}

	/**
	 * Given to all three notifiers and to the dialogs shown from processMessage.
	 */
	private Handler mainSyyyPageHandler = new MainSyyyPageHandler(this);

	@Override
	protected void processMessage(Message msg) {

		String messErr;
		Model model;

		// 6196, 6197 and the error branches of 6198 still call showList, so pages are built from
		// whatever appList holds. The detail codes come in pairs, 6286–6288 and 6296–6298, that
		// differ only in how a success is decoded.
		switch (msg.what) {

		// 应用列表请求失败
		case 6196:
			// Keeps the items filtered from pages fetched before the failure.
			appList = filteredItems;
			showList();
			hideLoading();
			requestType = 0;

			if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
				messErr = getString(R.string.conn_err);
			} else {
				messErr = getString(R.string.net_err);
			}

			DialogHelper.showMessageDialog(messErr, 2, getActivity(), mainSyyyPageHandler);
			break;

		case 6197:
			showList();
			hideLoading();
			requestType = 0;
			break;

		// 应用列表返回数据
		case 6198:
			// A null body returns without building pages, hiding the loading dialog or resetting
			// requestType.
			if (msg.obj == null) {
				return;
			}
			try {
				model = AppData.gson.fromJson(msg.obj.toString(), Model.class);
			} catch (Exception e) {
				e.printStackTrace();
				model = null;
			}

			if (model != null && model.getRet() == 0) {
				handleListResponse(model);
			} else if (model != null && model.getRet() == 6) {
				showList();
				hideLoading();
				DialogHelper.showLoadingDialog(model.getMsg(), getActivity(), mainSyyyPageHandler);
			} else if (model == null || !ErrorHelper.handleRetCode(getActivity(), model, handler)) {
				showList();
				hideLoading();
				messErr = model != null ? model.getMsg() : getString(R.string.returnerror);
				DialogHelper.showMessageDialog(messErr, 2, getActivity(), mainSyyyPageHandler);
			}
			break;

		// 应用详情请求失败
		case 6286:
		case 6296:
			hideLoading();
			requestType = 0;

			if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
				messErr = getString(R.string.conn_err);
			} else {
				messErr = getString(R.string.net_err);
			}

			DialogHelper.showMessageDialog(messErr, 2, getActivity(), mainSyyyPageHandler);
			break;

		case 6287:
		case 6297:
			hideLoading();
			requestType = 0;
			break;

		// 应用详情返回数据
		case 6288:
		case 6298:
			if (msg.obj != null) {
				try {
					model = AppData.gson.fromJson(msg.obj.toString(), Model.class);
				} catch (Exception e) {
					e.printStackTrace();
					model = null;
				}

				if (model != null && model.getRet() == 0) {
					// 6288 decodes a StoreAppItem through handleItemResponse; 6298 decodes an
					// AppItemData through openAppDetailFromJson.
					if (msg.what == 6288) {
						handleItemResponse(model);
					} else {
						openAppDetailFromJson(model);
					}
				} else if (model != null && model.getRet() == 6) {
					hideLoading();
					DialogHelper.showLoadingDialog(model.getMsg(), getActivity(), mainSyyyPageHandler);
				} else if (model == null || !ErrorHelper.handleRetCode(getActivity(), model, handler)) {
					messErr = model != null ? model.getMsg() : getString(R.string.returnerror);
					DialogHelper.showMessageDialog(messErr, 2, getActivity(), mainSyyyPageHandler);
				}
			}
			// Runs for every detail reply, including a null body.
			hideLoading();
			break;

		default:
			break;

		}

	}

	// 详情界面返回的événement
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ScreenUtil.logDebug("result", requestCode + "   " + resultCode + "   " + data);
		// return from detail page
		if (resultCode == -1 && data != null) {
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				ScreenUtil.logDebug("bundle", bundle + "   " + (bundle != null ? bundle.size() : 0));

				if (bundle != null && bundle.size() > 0) {

					StoreItem nettlist = AppData.gson.fromJson(bundle.getString("data"), StoreItem.class);

					//原有app列表界面所在页
					int lastIndex = (int) Math.ceil((double) appList.size() / pageSize);

					for (StoreItem.StoreAppItem item : nettlist.getList()) {
						addItemToPage(item);
					}

					int newIndex = (int) Math.ceil((double) appList.size() / pageSize);
					ScreenUtil.logDebug("return", lastIndex + "   " + newIndex);

					// Starts at the old last page because each insert shifts the final entry along
					// and may fill that page.
					for (int i = lastIndex - 1; i < newIndex; i++) {
						gridAdapters.get(i).setSelectedIndex(-1);
						gridAdapters.get(i).updatePageCount();
						gridAdapters.get(i).notifyDataSetChanged();
					}
					pagerAdapter.notifyDataSetChanged();

					circleLayout.setNum(newIndex);
					circleLayout.setCurrSelect(viewPager.getCurrentItem());

					saveAppList();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No parent is given, so the layout root's layout params are not applied.
		return inflater.inflate(R.layout.app_market_fragment, null, false);
	}

	/**
	 * Views, lists, pagerAdapter and callbacks must all exist before requestAppList, since its
	 * replies reach showList and cancelRequest through them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		emptyView = (RelativeLayout) view.findViewById(R.id.frame);
		gridFrame = (NoMoveGridFrameLayout) view.findViewById(R.id.myGridFrameView);
		viewPager = (ViewPager) view.findViewById(R.id.mPager);
		circleLayout = (CircleLayout) view.findViewById(R.id.mCircleLayout);

		gridViews = new ArrayList<GridView>();
		pageViews = new ArrayList<View>();

		pagerAdapter = new MyPagerAdapter(getActivity(), pageViews);
		gridAdapters = new ArrayList<StoreItemAdapter>();

		appListCallback = new NetAuthNotifier(getActivity(), pageTag, mainSyyyPageHandler);
		detailCallback = new NetSocketNotifier(getActivity(), pageTag, mainSyyyPageHandler);
		chargeCallback = new NetTimeoutNotifier(getActivity(), pageTag, mainSyyyPageHandler);

		appList = AppData.getDbHelper().getStoreApps();

		pageSize = 9;

		ScreenUtil.logDebug("myAppInfo", AppData.gson.toJson(appList));

		// The database list is only logged; clearing it and filteredItems means the list is filled
		// from the server each time.
		appList.clear();
		filteredItems.clear();
		currentPage = 1;

		if (appList != null && appList.size() > 0) {

			ArrayList<StoreItem.StoreAppItem> tempList = new ArrayList<StoreItem.StoreAppItem>();

			for (StoreItem.StoreAppItem platform : appList) {
				if (platform.getApp_size().contains("1") || platform.getApp_size().contains("3") ) {
					tempList.add(platform);
				}
			}
			appList = tempList;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		}
		// Cancelling the dialog drops the task of whichever request requestType records.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 点击加载框以外的区域
				// 取消当前请求
				cancelRequest();
			}
		});
		requestAppList();
		super.onViewCreated(view, savedInstanceState);
	}


}

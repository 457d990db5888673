/*
 * Shows the merchant's apps as pages of grid cells, nine per page, and opens the app the user
 * picks. Loading fetches the list from the server one page at a time. Each request carries
 * AES-encrypted parameters and an RSA-encrypted MD5 signature, and only items whose size code
 * holds 1 or 3 are kept. The grid pages are built only after the last server page has arrived.
 * Opening an app chains three stages: app detail, entry token, then launch, download or web page.
 * Their notifiers all report to fragmentHandler. requestState records the stage in flight so a
 * cancelled dialog can drop its tasks, and aesKey, appId, appType, appDetail and tmlUrl carry data
 * between stages.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.AppListAdapter;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.AppGeneralData.AppItemData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.widget.CircleLayout;
import com.brilavo.smartphonepos.widget.NoMoveGridFrameLayout;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainWdyyPageFragment  extends BaseFragment{

	/**
	 * Filled from the app detail's opt1 to opt3 before the entry-token stage starts.
	 */
	private String option1,option2,option3;
	
	private RelativeLayout emptyLayout;
	
	private LinearLayout wdyyMainLayout;

	private String tag="MainWdyyPageFragment";

	/**
	 * Last parsed app list response; saveAppItemsCache writes this object out as encrypted JSON.
	 */
	private AppGeneralData appGeneralData;
	
	/**
	 * One notifier per request stage. Their timestamps identify which TaskManager tasks to remove
	 * when a request is cancelled.
	 */
	private NetTimeoutNotifier appListTask;
	private NetSocketNotifier entryTokenTask;
	private NetAuthNotifier appDetailTask;
	
	private final int STATE_ONE=1;
	private final int STATE_TWO=2;
	private final int STATE_THREE=3;
	private final int STATE_FOUR=4;
	private final int STATE_FIVE=5;
	/**
	 * Stage in flight: 0 when idle, STATE_THREE while the list loads, STATE_FOUR for the entry
	 * token, STATE_FIVE for app detail. enterApp sets it back to 0.
	 */
	int requestState;

	private NoMoveGridFrameLayout gridFrame;

	/**
	 * Server page number, starting at 1. resolveAppList advances it until it reaches the
	 * response's total page count.
	 */
	private int pageIndex=1;
	
	private String appId;
	private AppDetailInfo appDetail;
	
	/**
	 * Collects the kept items from every server page. appItems is later assigned this same list,
	 * so an addition through either name shows in both.
	 */
	private ArrayList<AppItemData> loadedItems=new ArrayList<AppGeneralData.AppItemData>();

	ViewPager viewPager; 
	private List<View> pageViews;
	private List<GridView> pageGridViews;
	List<AppListAdapter> pageAdapters;
	int pageSize;
	
	private MyPagerAdapter pagerAdapter;
	CircleLayout circleLayout; 
	
	/**
	 * While true, the next grid click only clears every page's selection and leaves select mode.
	 */
	boolean selectMode;
	
	/**
	 * Items shown in the pager, in order. index / pageSize gives the page an item sits on; for
	 * example, index 12 is on page 1.
	 */
	List<AppItemData> appItems;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_market_fragment, null, false);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		emptyLayout=(RelativeLayout) view.findViewById(R.id.frame);
		// Stretches the empty-state layout to the full display height so it fills the fragment
		// when there are no apps.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		LayoutParams params=emptyLayout.getLayoutParams();
		params.height=height;
		
		wdyyMainLayout=(LinearLayout) view.findViewById(R.id.wdyy_main);
		gridFrame=(NoMoveGridFrameLayout) view.findViewById(R.id.myGridFrameView);
		
		viewPager=(ViewPager) view.findViewById(R.id.mPager);
		circleLayout=(CircleLayout) view.findViewById(R.id.mCircleLayout);
		pageGridViews=new ArrayList<GridView>();
	
		pageViews=new ArrayList<View>();
		pagerAdapter=new MyPagerAdapter(getActivity(), pageViews);
	
		pageAdapters=new ArrayList<AppListAdapter>();
	
		// All three notifiers post to fragmentHandler, which is how the list, detail and token
		// responses come back to this fragment.
		appListTask=new NetTimeoutNotifier(getActivity(), tag, fragmentHandler);
		entryTokenTask=new NetSocketNotifier(getActivity(), tag, fragmentHandler);
		appDetailTask=new NetAuthNotifier(getActivity(), tag, fragmentHandler);
		// Nine items per page; every page count and every new-page test below depends on this
		// value.
		pageSize=9;
		pageIndex=1;
		
		// Cleared because items from each server page are appended here, and items left from an
		// earlier view would show up again.
		loadedItems.clear();
		// The dialog has to exist before loading starts, because requestAppList shows it.
		// Cancelling it cancels the current stage.
		loadingDialog=new LoadingDialog2(getActivity(),R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new DialogCancelListener(this));
		
		setupTitleBar();
		super.onViewCreated(view, savedInstanceState);
		new Thread(new LoadAppsRunnable(this)).start();
		
	}

	@Override
	public void onDestroyView() {
		// Closes a dialog that is still showing before the view goes, so it does not outlive the
		// window it belongs to.
		dismissLoadingDialog();
		super.onDestroyView();
	}

	private void setupTitleBar() {
		// Only a MainGroupActivity host has this title bar to set up; any other host is left as it
		// is.
		if (!(getActivity() instanceof MainGroupActivity))
			return;
		final MainGroupActivity mainGroupActivity=(MainGroupActivity) getActivity();
		mainGroupActivity.setTitleRes(getResources().getColor(R.color.main_title_bg_color));
		mainGroupActivity.setTitleRightIconRes(R.drawable.icon_home);
		mainGroupActivity.setRightVisible(true);
		mainGroupActivity.setRightClickListener(new GroupNavClickListener(this, mainGroupActivity));
		mainGroupActivity.setTitleIconTint(R.drawable.button_left_style);
	}
	
	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.myapp));
			titleInterface.setLeftVisible(false);
			titleInterface.setTitleRes(getResources().getColor(R.color.theme_primary));
		}
	}

	private void createPageViews() { 
		// Page count is (size-1)/pageSize+1. With pageSize 9, 10 items give 9/9+1 = 2 pages and 9
		// items give 1. An empty list still gives 1, because -1/9 truncates to 0.
		circleLayout.setNum((appItems.size()-1)/pageSize+1);
		
		// The loop variable hides the pageIndex field, so the field keeps the server page number.
		for(int pageIndex=0;pageIndex<(appItems.size()-1)/pageSize+1;pageIndex++){
			View pageView = View.inflate(getActivity(),R.layout.aplication_page_item, null);      
			pageViews.add(pageView);
			GridView gridView=(GridView) pageView.findViewById(R.id.mGridView);
			
			// Every adapter shares the whole appItems list and is given its own page number. An
			// insert into appItems therefore reaches every page once it is notified.
			AppListAdapter pageAdapter=new AppListAdapter(getActivity(), appItems, pageIndex, pageSize,itemClickListener);
			gridView.setAdapter(pageAdapter);
			pageAdapters.add(pageAdapter);
			pageGridViews.add(gridView);
			gridView.setOnItemClickListener(new AppItemClickListener(this, pageIndex, pageIndex));
		}
	}
	
	private View.OnClickListener itemClickListener=new GridItemClickListener(this);
	
	private long cancelTasksForState(final int state) {
		// Returns the detail task's timestamp for STATE_THREE to STATE_FIVE and 0 for any other
		// state; the caller passes it to removeByTimestamp. For STATE_THREE, the fall-through
		// removes the list and entry-token tasks here and hands back the detail timestamp.
		long timestamp = 0;
		// each state also cancels the tasks of the later request stages
		switch (state) {
		case STATE_THREE:
			TaskManager.getInstance().removeByTimestamp(appListTask.getTimestamp());
		case STATE_FOUR:
			TaskManager.getInstance().removeByTimestamp(entryTokenTask.getTimestamp());
		case STATE_FIVE:
			timestamp = appDetailTask.getTimestamp();
			break;
		}
		return timestamp;
	}
	
	final synchronized void cancelCurrentRequest() {
		// requestState 0 means no stage is pending, so nothing is removed.
		if (requestState != 0) {
			final int currState = requestState;
			long timestamp = cancelTasksForState(currState);
			TaskManager.getInstance().removeByTimestamp(timestamp);
		}
	}

	/**
	 * AES key of the app being opened. requestEntryToken sets it from the app detail, and
	 * resolveToken and enterApp read it afterwards.
	 */
	String aesKey;
	
	/**
	 * Type code of the app being opened. enterApp launches natively for a code holding 2 and opens
	 * a web page for one holding 1.
	 */
	String appType;
	void requestEntryToken(AppDetailInfo appDetailInfo1){
		requestState=STATE_FOUR;
		String url=appDetailInfo1.getToken_url();
		appType=appDetailInfo1.getApp_type();

		// Makes sure parameters can be appended: a URL already ending in ? is kept as it is, and
		// any other gets one.
		if(!url.endsWith("?"))
			url+="?";
		// Every underscore already in the token URL becomes %5F, so a_b becomes a%5Fb. This runs
		// before trade_type=app_token is appended, so that parameter keeps its underscore.
		if(url.contains("_"))
			url=url.replace("_", "%5F");
		List<NameValuePair> requestParams=ParamListFactory.create();
		
		aesKey=appDetailInfo1.getAes_key();
		
		try {
			// Merchant number, shop number, current time in milliseconds and UI language are
			// form-encoded. They are then encrypted with the app's own AES key, not the stored
			// session aes_key.
			Map<String, String> paramMap4Encrypt=new HashMap<String, String>();
			paramMap4Encrypt.put("mct_no", PrefsStore.getString(getActivity(), "mct_no",""));
			paramMap4Encrypt.put("shop_no", PrefsStore.getString(getActivity(), "shop_no",""));
			paramMap4Encrypt.put("timestamp", System.currentTimeMillis()+"");
			paramMap4Encrypt.put("language",ToastUtil.getLanguage(getActivity()));
			String paramStr4Encrypt=ParamEncoder.encode(paramMap4Encrypt);
			String strKey=Crypto.aesEncrypt(paramStr4Encrypt, aesKey);

			requestParams.add(new BasicNameValuePair("data", strKey));
			
			HttpRequestTaskFactory inputModel=new HttpRequestTaskFactory(requestParams);
			url+="trade_type=app_token&token="+appDetailInfo1.getToken();
			TaskManager.getInstance().submit(getActivity(), url, 0, entryTokenTask, inputModel);
		} catch (Exception e) {
			dismissLoadingDialog();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
			e.printStackTrace();
		}
	}
	
	void requestAppDetail(AppItemData appItemData){
		requestState=STATE_FIVE;
		List<NameValuePair> requestParams=ParamListFactory.create();
		appId=appItemData.getApp_id();
		try {
			String paramStr="";
			
			Map<String, String> paramMap4Encrypt=new HashMap<String, String>();

			// The token goes only into the signed string; the request body carries just data and
			// sign.
			paramMap4Encrypt.put("token",PrefsStore.getString(getActivity(), "token", ""));

			paramStr=ParamEncoder.encode(paramMap4Encrypt);

			Map<String, String> paramMap=new HashMap<String, String>();
			paramMap.put("app_id", appItemData.getApp_id());
			// Normalises the codes sent. An app_type containing 2 becomes 2 and anything else 1;
			// an app_size containing 3 becomes 3 and anything else 1. For example, app_type 1,2 is
			// sent as 2.
			paramMap.put("app_type", appItemData.getApp_type().contains("2")?"2":"1");
			paramMap.put("app_size", appItemData.getApp_size().contains("3")?"3":"1");
			
			String paramStrObject=ParamEncoder.encode(paramMap);
			
			// This is the stored session key, not the per-app key that requestEntryToken uses.
			String aesKey=PrefsStore.getString(getActivity(), "aes_key", "");
			
			String strKey=Crypto.aesEncrypt(paramStrObject, aesKey);
			
			requestParams.add(new BasicNameValuePair("data", strKey));
			

			// The signature input is the encoded token string followed by the encoded data
			// parameter. Its MD5 is RSA-encrypted with the stored merchant_public_key and sent as
			// hex.
			paramMap=new HashMap<String, String>();
			paramMap.put("data", strKey);
			String signatureStr=ParamEncoder.encode(paramMap);
			String dataParamString=paramStr+signatureStr;
			String signString=Crypto.md5(dataParamString);
			
			String signkey=PrefsStore.getString(getActivity(), "merchant_public_key", "");

			byte[] signB=Crypto.rsaEncrypt(signString.getBytes(), signkey);
			
			String sign=Crypto.toHex(signB);
			
			requestParams.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory inputModel=new HttpRequestTaskFactory(requestParams);
			String url=AppData.serverUrl+"/shopapp/entry?token="+PrefsStore.getString(getActivity(), "token", "");
			TaskManager.getInstance().submit(getActivity(), url, 0, appDetailTask, inputModel);
		} catch (Exception e) {
			dismissLoadingDialog();
			ToastUtil.show(getActivity(), getString(R.string.error));
			ImageFileUtil.writeLog("", "getAppDetail : "+e.getMessage());
			e.printStackTrace();
		} 
	}
	
	String tmlUrl;
	void resolveAppDetailInfo(Model model){	
		try {
			String data=PayUtils.buildResponse(getActivity(), model);
			if(!TextUtils.isEmpty(data)){
				appDetail=AppData.gson.fromJson(data,AppDetailInfo.class);
				ImageFileUtil.writeLog("", "currOpenApp : "+appDetail.getApp_id());
				// Remembers each opened app's AES key in a shared map keyed by app id.
				AppData.appKeys.put(appDetail.getApp_id(),appDetail.getAes_key());
				// Apps whose token URL equals this fixed value skip the entry-token stage and are
				// launched or downloaded straight away.
				if("https://www.platform.example".equals(appDetail.getToken_url())){
					PackageInfo packageInfo=ScreenUtil.getPackageInfo(getActivity(), appDetail.getOpt1());
					// The required version defaults to 1 when ver_num is not a number. An
					// installed package whose versionCode is at least that is launched with an
					// empty token.
					int version=1;
					try {
						version=Integer.parseInt(appDetail.getVer_num());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if(packageInfo!=null && packageInfo.versionCode>=version){
						try {
							ScreenUtil.launchApp(getActivity(), appDetail.getOpt1(), appDetail.getOpt2(), "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// A download URL containing zip goes to the file download, keyed by app
						// id. Any other URL, including null, goes to the file service.
						if(appDetail.getDown_url()!=null && appDetail.getDown_url().indexOf("zip")!= -1){
							PosServiceLauncher.startFileDownload(getActivity(), appDetail.getApp_id(),appDetail.getDown_url(), fragmentHandler);
						}else{
							PosServiceLauncher.startFileService(getActivity(), "jinxiaocun", appDetail.getDown_url(), fragmentHandler);
						}
						
					}
				}else{
					// Other apps keep their web URL and options, are saved to the local database,
					// and move on to the entry-token stage.
					tmlUrl=appDetail.getTml_url();
					option1=appDetail.getOpt1();
					option2=appDetail.getOpt2();
					option3=appDetail.getOpt3();
					AppData.getDbHelper().updateAppDetail(appDetail);
					requestEntryToken(appDetail);
				}
			}else{
				// An empty decoded response ends the chain with a type error message and closes
				// the dialog.
				ToastUtil.show(getActivity(), getString(R.string.app_type_err));
				dismissLoadingDialog();
			}
		} catch (Exception e) {
			dismissLoadingDialog();
			ToastUtil.show(getActivity(), getString(R.string.error));
			ImageFileUtil.writeLog("", "resolveAppDetailInfo : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	final void dismissLoadingDialog(){
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	void enterApp(String token){
		dismissLoadingDialog();
		// The open-app chain ends here, so there is no task left to cancel.
		requestState=0;
		// 2 is tested before 1. A type holding both opens natively when opt1 is set, and reaches
		// the web branch only when opt1 is null.
		if(appType.contains("2") && appDetail.getOpt1()!=null){
			PackageInfo packageInfo=ScreenUtil.getPackageInfo(getActivity(), appDetail.getOpt1());
			int version=1;
			try {
				version=Integer.parseInt(appDetail.getVer_num());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if(packageInfo!=null && packageInfo.versionCode>=version){
				try {
					ScreenUtil.launchApp(getActivity(), appDetail.getOpt1(), appDetail.getOpt2(), token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Unlike resolveAppDetailInfo, this branch always uses the file download, whatever
				// the URL looks like.
				PosServiceLauncher.startFileDownload(getActivity(), appDetail.getApp_id(),appDetail.getDown_url(), fragmentHandler);
			}
		}
		else if(appType.contains("1")){
			// If encryption fails, the data parameter is sent empty rather than stopping the
			// launch.
			String strKey="";
			try {
				Map<String, String> paramMap4Encrypt=new HashMap<String, String>();

				paramMap4Encrypt.put("mct_no", PrefsStore.getString(getActivity(), "mct_no",""));
				paramMap4Encrypt.put("shop_no", PrefsStore.getString(getActivity(), "shop_no",""));
				paramMap4Encrypt.put("timestamp", System.currentTimeMillis()+"");
				paramMap4Encrypt.put("language",ToastUtil.getLanguage(getActivity()));

				String paramStr=ParamEncoder.encode(paramMap4Encrypt);

				strKey=Crypto.aesEncrypt(paramStr, aesKey);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(null == tmlUrl){
				ToastUtil.show(getActivity(), getString(R.string.error));
				return;
			}
			if(null != tmlUrl && !tmlUrl.endsWith("?"))
				tmlUrl+="?";
			// The app token and a freshly encrypted data value are appended to tmlUrl itself, and
			// WebViewActivity receives the result as its url extra.
			tmlUrl+="app_token="+token+"&data="+strKey;
			Intent i=new Intent(getActivity(), WebViewActivity.class);
			i.putExtra("url", tmlUrl);
			getActivity().startActivity(i);
		}else{
			ToastUtil.show(getActivity(), getString(R.string.error));
			ImageFileUtil.writeLog("", "enterApp : "+appType);
		}
	}
	
	void resolveToken(String data){
		try {
			// Decrypts with the per-app aesKey that requestEntryToken set. The JSON must hold
			// app_token, which is stored against appId before the app is entered.
			String dataJson=Crypto.aesDecrypt(data, aesKey);
			JSONObject jsonObject=new JSONObject(dataJson);
			final String token=jsonObject.getString("app_token");
			AppData.getDbHelper().updateAppToken(token,appId);
			
			enterApp(token);
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoadingDialog();
			ToastUtil.show(getActivity(), getString(R.string.error));
			if(!AppData.isRelease)ImageFileUtil.writeLog("", "resolveToken : "+e.getLocalizedMessage());
		}
	}
	
	private void addAppItem(AppItemData appItemData){
		// Inserts before the current last element, so that element stays last. appItems must hold
		// at least one item, or the index -1 throws.
		appItems.add(appItems.size()-1, appItemData);
		
		double pages=(double)appItems.size()/pageSize;
		int pageNum=(int) Math.ceil(pages);
		// A remainder of 1 means the new item spilled onto a fresh page. With pageSize 9, going
		// from 9 to 10 items gives 10%9 = 1 and pageNum ceil(10/9) = 2, so a page with index 1 is
		// built.
		if((appItems.size()%pageSize)==1){
			View pageView = View.inflate(getActivity(),R.layout.main_gridview_item, null);
			pageViews.add(pageView);

			GridView pageGridView=(GridView) pageView.findViewById(R.id.mGridView);
			
			AppListAdapter pageAdapter=new AppListAdapter(getActivity(), appItems, pageNum-1, pageSize,itemClickListener);
			pageGridView.setAdapter(pageAdapter);
			pageAdapters.add(pageAdapter);
			pageGridViews.add(pageGridView);
			pageGridView.setOnItemClickListener(new GridItemClickListener(this));
		}
	}
	
	final void saveAppItemsCache(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedpreferencesName", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		AppData.getDbHelper().getUserData();
		// The stored value is the user's mobile number, a comma, then the encrypted JSON of
		// appGeneralData. getUserData runs first, before AppData.landModel is read.
		editor.putString("mainItemData20200506", AppData.landModel.getUmobile()+","+CryptoUtil.encrypt(AppData.gson.toJson(appGeneralData)));
		editor.commit();
	}
	
	final void refreshPageIndicator(int index){
		double pages=(double)appItems.size()/pageSize;
		int pageNum=(int) Math.ceil(pages);

		// The page of the given item position; for example, 12/9 is page 1.
		final int page=index/pageSize;
		ScreenUtil.logDebug("page", page+"    "+pageNum);
		// A count that is an exact multiple of pageSize leaves the trailing page empty. For
		// example, 18 items give pageNum 2, so the last adapter, grid and view are dropped and the
		// indicator is set to 2.
		if((appItems.size()%pageSize)==0){
			pageAdapters.remove(pageAdapters.size()-1);
			pageGridViews.remove(pageGridViews.size()-1);
			pageViews.remove(pageViews.size()-1);
			circleLayout.setNum(pageNum);
			pagerAdapter.notifyDataSetChanged();
		}
		
		// Only pages from the item's page onward are reset and redrawn; earlier pages are left
		// untouched.
		for(int i=page;i<pageNum;i++){
			pageAdapters.get(i).setSelectedIndex(-1);
			pageAdapters.get(i).updatePageCount();
			pageAdapters.get(i).notifyDataSetChanged();
		}
	}


	private LoadingDialog2 loadingDialog;


	final void requestAppList(){
		// Every call, including the chained ones for later server pages, marks the list stage and
		// shows the cancelable dialog again.
		requestState=STATE_THREE;
		showLoadingDialog(getString(R.string.loading_app),true);

		List<NameValuePair> requestParams=ParamListFactory.create();
		
		try {
			String paramStr="";
			Map<String, String> paramMap4Encrypt=new HashMap<String, String>();
			paramMap4Encrypt.put("token",PrefsStore.getString(getActivity(), "token", ""));

			paramStr=ParamEncoder.encode(paramMap4Encrypt);

			Map<String, String> paramMap=new HashMap<String, String>();
			// Asks for size codes 1 and 3 and type codes 1 and 2, fifty items per server page, at
			// the current pageIndex.
			paramMap.put("size", "1,3");
			paramMap.put("type", "1,2");
			paramMap.put("page", pageIndex+"");
			paramMap.put("pagesize", "50");
			
			String paramStrObject=ParamEncoder.encode(paramMap);
			Log.d("", "getApps--->"+paramStrObject);
			
			String aesKey=PrefsStore.getString(getActivity(), "aes_key", "");
			
			String strKey=Crypto.aesEncrypt(paramStrObject, aesKey);

			requestParams.add(new BasicNameValuePair("data", strKey));

			paramMap=new HashMap<String, String>();
			paramMap.put("data", strKey);
			String signatureStr=ParamEncoder.encode(paramMap);
			String dataParamString=paramStr+signatureStr;
			String signString=Crypto.md5(dataParamString);
			
			String signkey=PrefsStore.getString(getActivity(), "merchant_public_key", "");

			byte[] signB=Crypto.rsaEncrypt(signString.getBytes(), signkey);
			
			String sign=Crypto.toHex(signB);
			
			requestParams.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory inputModel=new HttpRequestTaskFactory(requestParams);
			String url=AppData.serverUrl+"/shopapp?token="+PrefsStore.getString(getActivity(), "token", "");
			TaskManager.getInstance().submit(getActivity(), url, 0, appListTask, inputModel);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}
	}
	
	Handler fragmentHandler=new FragmentHandler(this);
	
	void resolveAppList(Model model){
		try {
			String data=PayUtils.buildResponse(getActivity(), model);
			if(!TextUtils.isEmpty(data)){
				// Cleared first, so a parse failure leaves null and leads to the error dialog
				// instead of reusing the previous page's data.
				appGeneralData=null;
				try {
					appGeneralData= AppData.gson.fromJson(data,AppGeneralData.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(appGeneralData == null){
					DialogHelper.showMessageDialog(getString(R.string.returnerror),2, getActivity(), fragmentHandler);
					return;
				}
				
				
				// A total count of 0, or the text null, shows the empty layout and returns without
				// building pages.
				if(appGeneralData.getPages().getTotalnum().equals("0") || appGeneralData.getPages().getTotalnum().equals("null")){
					emptyLayout.setVisibility(View.VISIBLE);
					dismissLoadingDialog();
					return;
				}
				emptyLayout.setVisibility(View.GONE);
					
				AppData.getDbHelper().saveAppList(appGeneralData);
				for(AppItemData appItemData:appGeneralData.getList()){
					// Keeps items whose app_size contains 1 or 3, such as 1,3 or 3; items with
					// only other codes are dropped.
					if(appItemData.getApp_size().contains("1") || appItemData.getApp_size().contains("3")){
						loadedItems.add(appItemData);
					}
				}
				
				
				// The next page is requested here, so loading finishes only when pageIndex reaches
				// totalpage. With totalpage 3, pages 1, 2 and 3 are fetched before the grid is
				// built.
				if(pageIndex<appGeneralData.getPages().getTotalpage()){
					pageIndex++;
					requestAppList();
				}else{
					PrefsStore.putBoolean(getActivity(), "app_data", true);
					appItems=loadedItems;
					showAppPages();
				}
			}else{
				dismissLoadingDialog();
			}
		} catch (Exception e) {
			Log.e("haha", e.getMessage());
			e.printStackTrace();
			appItems=loadedItems;
			showAppPages();
		}
	}

	final void showAppPages(){
		// Appends to the page lists without clearing them, and needs appItems to be set first.
		createPageViews();
		gridFrame.setDataList(appItems);
		gridFrame.setViewPager(viewPager);
		gridFrame.setNum(pageSize);
		gridFrame.setListContent(pageGridViews);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		circleLayout.setOnChooseListener(new CircleChooseListener(this));
		// The pager adapter is attached only after the page views exist.
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		
		dismissLoadingDialog();
	}
	
	void showLoadingDialog(String msg,boolean cancelable) {
		// The dialog is shown before its message is set, and a null message falls back to the
		// generic loading text.
		if(loadingDialog!=null){
			loadingDialog.setCancelable(cancelable);
			loadingDialog.show();
			if (msg != null) {
				loadingDialog.setMessage(msg);
			}
			else {
				loadingDialog.setMessage(getString(R.string.loading));
			}
		}
	}

	
	@Override
	public void onActivityResult(int itemId, int resultCode, Intent data) {
		ScreenUtil.logDebug("result", itemId+"   "+resultCode+"   "+data);
		
		if(resultCode==Activity.RESULT_OK){
			// Request code 1 returns added apps as JSON in the data extra; any other code is
			// ignored.
			switch (itemId) {
			case 1:
				if(null != data){
					Bundle bundle=data.getExtras();
					ScreenUtil.logDebug("bundle", bundle+"   "+(bundle != null ? bundle.size() : 0));
					if(bundle!=null && bundle.size()>0){
						AppGeneralData appGeneralData1=AppData.gson.fromJson(bundle.getString("data"),AppGeneralData.class);
						
						// Page count before the additions, so the refresh below starts from the
						// old last page.
						double pages=(double)appItems.size()/pageSize;
						int pageNum=(int) Math.ceil(pages);
						for(AppItemData appItemData:appGeneralData1.getList()){
							addAppItem(appItemData);
						}
						
						pages=(double)appItems.size()/pageSize;
						int currPageNum=(int) Math.ceil(pages);
						ScreenUtil.logDebug("return", pageNum+"   "+currPageNum);

						// With 9 items pageNum is 1. Adding 3 gives 12 items and currPageNum 2, so
						// pages 0 and 1 are reset and redrawn.
						for(int i=pageNum-1;i<currPageNum;i++){
							pageAdapters.get(i).setSelectedIndex(-1);
							pageAdapters.get(i).updatePageCount();
							pageAdapters.get(i).notifyDataSetChanged();
						}
						
						pagerAdapter.notifyDataSetChanged();
						circleLayout.setNum(currPageNum);
						circleLayout.setCurrSelect(viewPager.getCurrentItem());
						saveAppItemsCache();
					}
				}
				break;
			default:
				break;
			}
		}
		
		super.onActivityResult(itemId, resultCode, data);
	}

}

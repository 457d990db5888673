/*
 * Shows the details of a finished card or phone payment passed in as JSON and lets the operator
 * request its reversal. onViewCreated parses the "model" argument into tradeInfo and fills the
 * list with masked card number, voucher number, amount and time. It then creates the network
 * reporter and TradeManager, both reporting to dialogHandler. Pressing the confirm button opens a
 * blocking progress dialog and asks TradeManager for a request id keyed by the voucher number. The
 * handler and task classes in this package react through the static call helpers: they slide
 * between the three step layouts, post the encrypted reversal, or check a bill on a worker thread.
 * releaseTimers and onDestroy drop pending network tasks.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PayListAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.CancelPayDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.CancleBackModel;
import com.brilavo.smartphonepos.model.PayErrModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.TradeInfoModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class CanclePayFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Created in onViewCreated and reused by showDialogMessage, showMessage and showPosCancelTip;
	 * cancelling it goes to PayCancelListener.
	 */
	LoadingDialog2 loadingDialog;
	/**
	 * Key passed to NetStatusReporter, and again to TaskManager.removeByKey in onDestroy, so every
	 * task submitted under it is dropped together.
	 */
	private String tag = "ConsumeFragment";

	LinearLayout firstLayout;	//第一步骤布局
	LinearLayout detailLayout;	//第二步骤布局
	private LinearLayout resultLayout; //第三步骤布局
	/**
	 * Receives messages from the network reporter, the TradeManager and the progress dialog.
	 */
	Handler dialogHandler = new CancelPayHandler(this);
	private Button sureButton;	//确认撤销按钮
	private final int requestCode = 1001;	//请求码
	private final int cancelRequestCode = 1003;
	private ListView listView;
	/**
	 * Shared by the confirm dialogs and the list adapter as their message target.
	 */
	Handler queryHandler = new CancelQueryHandler(this);
	MessageDialog noticeDialog;
	private PayListAdapter payAdapter;
	private String requestId;	//交易请求码
	private List<PayListModel> payItems;
	TradeInfoModel tradeInfo;
	private final int stepOne = 1;
	private final int stepTwo = 2;
	private final int stepThree = 3;
	private final int modeOne = 1;
	private final int modeSix = 6;
	private final int modeNine = 9;
	private final int modeEighteen = 18;
	private final int gravityNineteen = 19;
	
	/**
	 * Zero means no reversal request is outstanding; sendCancelRequest sets typeOne so
	 * releaseTimers can find the request through timeForType.
	 */
	int pendingType = 0 ;	//等待响应类型
	private final int typeOne = 1 ;	//撤销请求

	String queryResult;		//查询结果
	private TextView orderInfoView;	//订单信息视图
	private final int stepFinal = 1;
	/**
	 * While true, onKeyDown swallows every key, including back.
	 */
	boolean keyLocked;

	/**
	 * Last step given to switchLayout; it starts at stepTwo and decides which layout slides out
	 * when stepThree is shown.
	 */
	int layoutState;
	int queryCount;
	CancleBackModel cancelModel;
	private final int progressStyle = 5;

	PayErrModel errModel;

	boolean isActive;	//fragment是否处于活动状态
	
	/**
	 * When non-null, releaseTimers cancels the task carrying its timestamp.
	 */
	TaskKey timeSource = null;

	private final int typeTwo = 2;
	private final int typeThree = 3;
	TradeManager checkService;
	CancelPayDialog progressDialog;

	AppData appData;
	private NetStatusReporter requestCounter;
	
	/**
	 * Maps a pending request type to the timestamp of the reporter it was submitted with; any type
	 * other than typeOne yields 0.
	 */
	private long timeForType(int type){
		long delay = 0;
		
		switch(type){
			case typeOne:{
				delay = requestCounter.getTimestamp();
				break;
			}
		}
		
		return delay;
	}
	
	//撤销请求
	void sendCancelRequest(CancleBackModel cancelModel2){
		// Recorded before submitting so releaseTimers can cancel this request while it is in
		// flight.
		pendingType = typeOne;
		List<NameValuePair> paramList = com.brilavo.smartphonepos.base.ParamListFactory.create();
		AppData application = (AppData) getActivity().getApplication();
		
		try {
			// The model is serialized to JSON and encrypted into a single "data" field; if that
			// throws, the exception is swallowed and the request is submitted without the field.
			paramList.add(new BasicNameValuePair("data",CryptoUtil.encrypt(AppData.gson.toJson(cancelModel2, CancleBackModel.class))));
		} catch (Exception e) {

		}
		
		HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(paramList);
		// requestCounter reports the request's progress back to dialogHandler under tag.
		TaskManager.getInstance().submit(getActivity(), "http://api.payment.example/self/orderBackSuc", 0, requestCounter, taskFactory);
	}

	//供同包的回调类调用
	static void callSwitchLayout(CanclePayFragment fragment, int layoutable){
		// Static entry points for the handler and task classes in this package.
		fragment.switchLayout(layoutable);
	}

	static void callSendCancelRequest(CanclePayFragment fragment, CancleBackModel model){
		fragment.sendCancelRequest(model);
	}

	static void callCheckBill(CanclePayFragment fragment, String billId){
		fragment.checkBillInBackground(billId);
	}
	
	/**
	 * Attached to the incoming animation of stepTwo and stepThree.
	 */
	private Animation.AnimationListener animationListener = new HideViewAnimationListener(this);

	void checkBillInBackground(final String billId){
		// Runs the bill check on a new thread, off the main thread.
		new Thread(new OpenWifiMessageTask(this, billId)).start();
	}


	//准备撤销
	final void prepareCancel(String billId,String newBillId,String tradeMoney){
		// Builds a fresh reversal model from the logged-in terminal data and the bill ids,
		// replacing any earlier one.
		cancelModel = new CancleBackModel();
		cancelModel.setUserid(AppData.landModel.getUserid());
		cancelModel.setTshopid(AppData.landModel.getTshopid());
		cancelModel.setTerminalno(AppData.landModel.getTerminalno());
		cancelModel.setTradetype(getString(R.string.xfcx));
		cancelModel.setBillid(billId);
		cancelModel.setNewbillid(newBillId);
		// A positive amount is negated with two decimals ("12.5" becomes "-12.50"); zero or
		// negative values are kept as they are ("0" becomes "0.00"). A null or non-numeric
		// tradeMoney throws.
		if(Double.parseDouble(tradeMoney)>0){
			cancelModel.setAmount(String.format("-%.2f", Double.parseDouble(tradeMoney)));
		} else {
			cancelModel.setAmount(String.format("%.2f", Double.parseDouble(tradeMoney)));
		}
		
		//数据缓存
		TradeCacheDao localDao = new TradeCacheDao(getActivity());
		// Caches the encrypted JSON locally, keyed by the new bill id.
		localDao.insertCancelTrade(CryptoUtil.encrypt(AppData.gson.toJson(cancelModel)), cancelModel.getNewbillid());
	}
	
	//显示pos取消提示
	final void showPosCancelTip(){
		//释放加载指示框
		if(loadingDialog!=null && loadingDialog.isShowing()){
			// Both dialogs are dismissed first; showDialogMessage then re-shows loadingDialog with
			// the tip text.
			loadingDialog.dismiss();
		}
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		showDialogMessage("请在POS取消交易");
		// Releases the TradeManager after the tip is shown.
		checkService.release();
	}
	

	//切换布局
	void switchLayout(int layoutable){
		// stepOne slides firstLayout in from the right and detailLayout out to the left. stepTwo
		// shows detailLayout, slides firstLayout out and detailLayout in, then hides the keyboard.
		// stepThree shows resultLayout, slides out whichever layout layoutState names, and slides
		// the result in.
		TranslateAnimation translateAnimation;
		switch(layoutable){
			case stepOne:{
				//消息布局动画
				translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT,0.0f,  
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
				// Every transition uses 300 ms with an accelerate-decelerate curve, so the
				// outgoing and incoming layouts move in step.
				translateAnimation.setDuration(300);
				translateAnimation.setInterpolator( 
				AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
				firstLayout.startAnimation(translateAnimation);
				//list布局动画
				translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,-1f,  
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
				translateAnimation.setDuration(300);
				translateAnimation.setInterpolator( 
				AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
				detailLayout.startAnimation(translateAnimation);
				break;
			}
			case stepTwo:{
				//消息布局可见
				detailLayout.setVisibility(View.VISIBLE);
				//list布局动画
				translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,-1f,  
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
				translateAnimation.setDuration(300);
				translateAnimation.setInterpolator( 
				AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
				firstLayout.startAnimation(translateAnimation);
				
				//消息布局动画
				translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT,0.0f,  
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
				translateAnimation.setDuration(300);
				translateAnimation.setInterpolator( 
				AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
				translateAnimation.setAnimationListener(animationListener);
				detailLayout.startAnimation(translateAnimation);
				ScreenUtil.hideSoftInput(getActivity());
				break;
			}
			case stepThree:{
				//结果布局可见
				resultLayout.setVisibility(View.VISIBLE);
				//选择离开效果
				switch(layoutState){
					case stepOne:{
						//消息布局动画
						translateAnimation =  new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,-1f,  
						Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
						translateAnimation.setDuration(300);
						translateAnimation.setInterpolator( 
						AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
						firstLayout.startAnimation(translateAnimation);
						break;
					}
					case stepTwo:{
						//list布局动画
						translateAnimation =  new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,-1f,  
						Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
						translateAnimation.setDuration(300);
						translateAnimation.setInterpolator( 
						AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
						detailLayout.startAnimation(translateAnimation);
						break;
					}
				}
				//结果布局动画
				translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT,0.0f,  
				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT,0.0f);  
				translateAnimation.setDuration(300);
				translateAnimation.setInterpolator( 
				AnimationUtils.loadInterpolator( getActivity(), android.R.anim.accelerate_decelerate_interpolator)); 
				translateAnimation.setAnimationListener(animationListener);
				resultLayout.startAnimation(translateAnimation);
				// Needs tradeInfo, which is only set when arguments were supplied.
				orderInfoView.setText(getString(R.string.pzh1)+tradeInfo.getTerminalSn());
					
				break;
			}
		}
		
		// Stored after animating, so the next stepThree knows which layout is leaving.
		layoutState = layoutable;
	}
	
	@Override
	public void refreshData() {
		// The title host may be absent, so the title is set only when it exists.
		if(titleInterface!=null){
			titleInterface.setTitle(getString(R.string.skcx));
		}
	}
	
	private void showDialogMessage(String msg){
		// Does nothing when the dialog was never created; a null message falls back to a default
		// wait text.
		if(loadingDialog!=null){
			loadingDialog.show();
			if(msg!=null){
				loadingDialog.setMessage(msg);
			} else {
				loadingDialog.setMessage("请稍后");
			}
		}
	}

	/**
	 * isFinish decides whether the user can cancel the shown dialog.
	 */
	public void showMessage(String message, boolean isFinish){
		if(loadingDialog!=null){
			loadingDialog.show();
			loadingDialog.setMessageColor(message,R.color.white_bg);
			loadingDialog.setCancelable(isFinish);
		}
	}
	
	//显示提示对话框
	final void showConfirmDialog(String message,int icon){
		// Uses queryHandler as its target and shows no cancel button, so the user can only
		// acknowledge it.
		MessageDialog queryDialog = new MessageDialog(getActivity(),R.style.dialogstyle2,queryHandler);
		queryDialog.setSelectedIndex(10088);
		queryDialog.setIconType(icon);
		queryDialog.setShowCancelButton(false);
		queryDialog.setContentSpan(message, null, true);
		queryDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyLocked) {
			return true;
		}
		// The first back press pops one child fragment if any are stacked; otherwise false lets
		// the host handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) && (getChildFragmentManager().getBackStackEntryCount() > 0)) {
			getChildFragmentManager().popBackStack();
            return true;
        }
		return false;
	}
	
	final void startQueryThread(){
		// Runs PrepareDeviceTask on its own thread.
		new Thread(new PrepareDeviceTask(this)).start();
	}
	
	final void startRetryThread(){
		// Runs OpenWifiTask on its own thread.
		new Thread(new OpenWifiTask(this)).start();
	}
	
	//处理异常交易
	final void showAbnormalDialog(){
		//展示等待对话框
		noticeDialog = new MessageDialog(
				getActivity(), R.style.dialogstyle2, queryHandler);
		// The notice cannot be cancelled and has no cancel button, so it stays up while the check
		// runs.
		noticeDialog.setTitleWithMode(getString(R.string.notice), 0);
		noticeDialog.setSelectedIndex(gravityNineteen);
		noticeDialog.setShowCancelButton(false);
		noticeDialog.setCancelable(false);
		noticeDialog.setContentSpan("存在异常交易，正在检查中",null,true);
		noticeDialog.show();

		// Needs errModel to be set; its sn is sent to the TradeManager for checking.
		checkService.sendResult(0,errModel.getSn());
	}
	
	/**
	 * Synchronized so that concurrent callers do not interleave the two removals.
	 */
	final synchronized void releaseTimers(){
		if(timeSource!=null){			
			long identifier = timeSource.getTimestamp();
			TaskManager.getInstance().removeByTimestamp(identifier);
		}
		
		// Zero means nothing was submitted, so there is no timestamp to remove.
		if(pendingType!=0){
			long identifier = timeForType(pendingType);
			TaskManager.getInstance().removeByTimestamp(identifier);
		}
	}
	
	final void startQueryDialog(){
		// The progress dialog has no buttons or close control and cannot be cancelled, so it stays
		// until code dismisses it.
		progressDialog = new CancelPayDialog(
				getActivity(), R.style.dialogstyle2,dialogHandler,1);
		progressDialog.setTitle(getString(R.string.notice), 0);
		progressDialog.setSelectedIndex(progressStyle);
		progressDialog.setShowButtons(false);
		progressDialog.setShowClose(false);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new CancelDialogListener(this));
		progressDialog.setSpannedContent(getString(R.string.qsk), null, true);
		progressDialog.show();
		// The request id comes from the voucher number and is kept in queryResult.
		queryResult = checkService.newRequestId(0,tradeInfo.getTerminalSn());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		appData = (AppData) getActivity().getApplication();
		listView = (ListView)view.findViewById(R.id.mListView);
		
		firstLayout = (LinearLayout)view.findViewById(R.id.layout1);
		detailLayout = (LinearLayout)view.findViewById(R.id.detailLayout);
		resultLayout = (LinearLayout)view.findViewById(R.id.resLayout);

		orderInfoView = (TextView)view.findViewById(R.id.orderInfoTxtView);
		
		sureButton = (Button)view.findViewById(R.id.sureCancelButton);
		sureButton.setOnClickListener(this);
		
        getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
      //********************************加载对话框
     	loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
     	// Cancelling the loading dialog is handled by PayCancelListener.
     	loadingDialog.setOnCancelListener(new PayCancelListener(this));
			
		// Without arguments, tradeInfo stays null and the list stays empty.
		if(getArguments()!=null&&getArguments().size()>0){
			String cashJson = getArguments().getString("model");
			tradeInfo = AppData.gson.fromJson(cashJson, TradeInfoModel.class);
			
			payItems = new ArrayList<PayListModel>();
			PayListModel model0 ;
			String infoString = "卡号";	//卡号标签
			//处理卡号显示
			model0 = new PayListModel();
			// More than 11 characters: the first 6 and last 4 are kept around "****", labelled as
			// a bank card. Exactly 11 characters: the first 3 and last 4 are kept, labelled as a
			// phone number. Otherwise the raw value is shown under the default label.
			if(tradeInfo.getCarno()!=null&&tradeInfo.getCarno().length()>11) {
				model0.setListcontent(tradeInfo.getCarno().substring(0,6)+"****"+tradeInfo.getCarno().substring(tradeInfo.getCarno().length()-4,tradeInfo.getCarno().length()));
				infoString = "银行卡号";
			}else if(tradeInfo.getCarno()!=null&&tradeInfo.getCarno().length()==11){
				model0.setListcontent(tradeInfo.getCarno().substring(0,3)+"****"+tradeInfo.getCarno().substring(tradeInfo.getCarno().length()-4,tradeInfo.getCarno().length()));
				infoString = "手机号";
			} else {
				model0.setListcontent(tradeInfo.getCarno());
			}
			model0.setListname(infoString);
			model0.setListcolor("0");
			payItems.add(model0);
			
			model0 = new PayListModel();
			model0.setListname("凭证号");
			model0.setListcolor("0");
			model0.setListcontent(tradeInfo.getTerminalSn());
			payItems.add(model0);
			
			// The amount row is added only for a non-empty amount and is formatted to two
			// decimals, e.g. "8.5" becomes "8.50".
			if(tradeInfo.getAmount()!=null&&tradeInfo.getAmount().length()>0){
				model0 = new PayListModel();
				model0.setListname("金额");
				model0.setListcolor("1");
				//处理金额显示
				model0.setListcontent(String.format("%.2f", Double.parseDouble(tradeInfo.getAmount())));
				payItems.add(model0);
			}

			requestId = tradeInfo.getRequestId();
				
			model0 = new PayListModel();
			model0.setListname("消费时间");
			model0.setListcolor("3");
			//处理时间显示格式
			model0.setListcontent(tradeInfo.getTradeDate().replace("/", "."));
			payItems.add(model0);
			payAdapter = new PayListAdapter(getActivity(),payItems, 0,queryHandler);
			listView.setAdapter(payAdapter);
			// A placeholder until prepareCancel builds the real model.
			cancelModel = new CancleBackModel();
		}

		// Created after parsing the arguments; sendCancelRequest and timeForType depend on it.
		requestCounter = new NetStatusReporter(getActivity(), tag, dialogHandler);
		checkService = new TradeManager(getActivity(),dialogHandler);
		// The logged-in staff number serves as the TradeManager's trade token.
		checkService.setTradeToken(AppData.landModel.getStaffno());
		isActive = true;
		// Starts at step two, so only the detail layout is visible.
		layoutState = stepTwo;
		firstLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		//Inflate the layout for this fragment
		return inflater.inflate(R.layout.cancel_cash_fragment, container, false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.canButton:{
				// Closes the host activity without any reversal.
				getActivity().finish();
				break;
			}
			case R.id.sureCancelButton:{
				// Starts the reversal flow by opening the progress dialog and requesting an id.
				startQueryDialog();
				break;
			}
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);	
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		// Set to true at the end of onViewCreated and cleared here, before the view is torn down.
		isActive = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops every task registered under tag before destroying the TradeManager.
		TaskManager.getInstance().removeByKey(tag);
		checkService.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
}

/*
 * Pays an order with a member card or a coupon; the order's amount and id arrive in the fragment
 * arguments. The confirm button posts a message to couponHandler whose what is the current
 * payType: 2 asks the server for the card's details, and 3 submits the order with the typed coupon
 * code. A scanned coupon code goes straight to submitOrder. handleCardInfo turns the returned card
 * details into amounts, then either submits the order or first asks for the card password. Each
 * request method records its kind in requestState and replies through a notifier bound to
 * couponHandler, while switchLayout and layoutIndex swap three content layouts with slide
 * animations.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hellojni.TtgNdk;
import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.MemberListAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.PayOrderView;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.ServiceStatusNotifier;
import com.brilavo.smartphonepos.dialog.InputCodeDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.PasswordInputDialog;
import com.brilavo.smartphonepos.model.CheckPasswordModel;
import com.brilavo.smartphonepos.model.MemberDetailModel;
import com.brilavo.smartphonepos.model.MemberInfoData;
import com.brilavo.smartphonepos.model.OtherCashModel;
import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.model.RequestChkMemModel;
import com.brilavo.smartphonepos.model.RequestPayModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardCouponFragment extends BaseFragment implements View.OnClickListener {
	
	private String tag = "ConsumeFragment";
	
	
    /**
     * Set in onViewCreated; requestCardInfo, requestCardList, validatePassword and openPayBack
     * read login data from it, so they must not run before the view exists. submitOrder fetches
     * its own AppData from the activity instead.
     */
    private AppData appData;
    private Button cardButton, couponButton, sureButton, cancelButton;
    private Button addCouponButton, scanCodeButton;
    
    //会员卡、优惠券
    private int payType;
    /**
     * Order amount from the "money" argument, and the start value of payAmount and paidAmount. It
     * is sent as a string built by concatenation, so 25.0 goes out as "25.0".
     */
    double money;
    
    private String orderId; //交易订单号
    
    
    /**
     * Holds either a card number or a coupon code, depending on the selected mode. couponHandler
     * reads it when it handles the message, not at the moment confirm is tapped.
     */
    EditText numberEdit;  // 会员卡号、优惠券输入
    
    private EditText passwordEdit; // 交易密码
    
    private LinearLayout clearLayout, clearLayout2;
    
    private Button surePwdButton; // 确定
    
    
    
    private LinearLayout menuLayout; // 菜单布局
    
    
    
    
    
    private final int maxRows = 5;
    private final int pageSize = 1;
    
    /**
     * The host activity, cast in onAttach; used to navigate back and to open the follow-up pages.
     */
    private PayOrderView callback;
    List<OtherCashModel> otherCashList;
    // 输入框
    FrameLayout editLayout;

    /**
     * Called from onViewCreated after every view is bound, because it writes to listView,
     * numberEdit, layout3, itemTitleView and lineView.
     */
    private void initData() {
    	try{
    		if(getArguments() != null){
    			money = getArguments().getDouble("money");
    			orderId = getArguments().getString("orderid");
    			payAmount = money;
    		}
    		// A zero or negative amount or a missing order id closes the host. finish() does not
    		// return from this method, so the setup below still runs. If reading the arguments
    		// throws, the check is skipped and money stays 0.
    		if(money <= 0 || orderId == null){  //未传参数!!
    			Toast.makeText(getActivity(), getString(R.string.cryxz), 3000).show();
    			getActivity().finish();
    		}
    	}catch(Exception err){
    		err.printStackTrace();
    	}
    	
    	// itemClickListener indexes memberList by list position, so the adapter must keep showing
    	// this same list object.
    	memberList = new ArrayList<MemberInfoData>();
    	adapter = new MemberListAdapter(getActivity(), memberList);
    	listView.setAdapter(adapter);
    	otherCashList = new ArrayList<OtherCashModel>();
    	
        numberEdit.setText("");

        // Card mode is the default. payType is also the what of the message sureButton posts, so 2
        // makes couponHandler fetch card info and 3 submits a coupon.
        payType = 2;

        // All four request notifiers post to couponHandler under the same tag.
        orderSubTask = new ServiceStatusNotifier(getActivity(), tag, couponHandler);
        cardInfoTask = new NetDownloadNotifier(getActivity(), tag, couponHandler);
        cardListTask = new NetPingNotifier(getActivity(), tag, couponHandler);
        pwdCheckTask = new NetAuthNotifier(getActivity(), tag, couponHandler);
        
        if(AppData.typeface != null)
			numberEdit.setTypeface(AppData.typeface);

        // Layout one starts as the current layout. layout3 is hidden here; after this,
        // switchLayout and animationListener manage visibility.
        layoutIndex = defaultIndex;
        layout3.setVisibility(View.GONE);
        
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth is the title's natural
        // width. lineView's left margin is set to it, so the line starts where the title ends.
        itemTitleView.measure(0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
        params.leftMargin = itemTitleView.getMeasuredWidth();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	// The host must implement PayOrderView; if the cast fails, the activity is finished and
    	// callback stays null.
    	try {
			callback = (PayOrderView) activity;
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
    
    super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    
    Logger.logInfo("cardOnCreateView", "onCreateView");
    	// Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
    	return inflater.inflate(R.layout.card_coupon_fragment, null);
    }

    /**
     * Text sizes come from dimension resources divided by AppData.screenDensity, or from screen ratios
     * when AppData.fixedRatio is set. Bars and buttons get 8.1% of the display height and the
     * input row 9.7%: on a 1920-pixel display that is 155 and 186 pixels.
     */
    private void adjustTextSizes() {
    	float titleSize, subSize;
    	
    	titleSize = getResources().getDimension(R.dimen.login_txt_size)/AppData.screenDensity;
    	subSize = getResources().getDimension(R.dimen.login_txt_size2)/AppData.screenDensity;
    	
    	if(AppData.fixedRatio){
    		titleSize = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
    		subSize = ScreenUtil.scaleTextSize(getActivity(), 0.043f);
    	}
    	
		TextAutoSizer.apply(numberEdit, titleSize, subSize);
		
		int height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.081f);
		menuLayout.getLayoutParams().height = height;
		sureButton.getLayoutParams().height = height;
		cancelButton.getLayoutParams().height = height;
		
		editLayout.getLayoutParams().height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.097f);
		
		// Button text is always sized from the display ratio, whatever fixedRatio is; only
		// numberEdit gets the density-based sizes chosen above.
		titleSize = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
		cardButton.setTextSize(titleSize);
		couponButton.setTextSize(titleSize);
		sureButton.setTextSize(titleSize);
		cancelButton.setTextSize(titleSize);
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// position indexes memberList directly. The chosen entry's pay type replaces payType,
    		// and its ucid is sent with the full amount and no cid.
    		MemberInfoData model = memberList.get(position);
    		payType = model.getPay_type();
    		submitOrder(""+money, model.getUcid(), null);
    		showDialogMessage("请稍后");
    	}
    };
    
    // /////////// 布局 /////////////////////////////
    private View lineView;

    MemberListAdapter adapter;
    List<MemberInfoData> memberList;
    private ListView listView;

    private TextView itemTitleView;
    
    LinearLayout layout1, layout2, layout3;
    private final int layoutIndexOne = 1;
    private final int layoutIndexTwo = 2;
    private final int layoutIndexThree = 3;
    int layoutIndex;
    
    private FrameLayout contentInputLayout;

    private final int fullCircle = 360;

    private final int defaultIndex = layoutIndexOne;
    /**
     * Slides the current layout out to the left and indexNew in from the right, each over 300 ms.
     * Only the incoming animation carries animationListener. layoutIndex is updated at the end of
     * this method, before the animation ends, so the listener sees the new index. Asking for the
     * layout already shown runs no slide-out and just replays its slide-in.
     */
    void switchLayout(int indexNew){
    	TranslateAnimation rAnimation, pAnimation, sAnimation;
    	switch(indexNew){
    	case layoutIndexTwo:
    		layout2.setVisibility(View.VISIBLE);
    		pAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -1.0f,
    				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
    		pAnimation.setDuration(300);  
    		pAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));  
    		
    		// Coming from layout three, no slide-out runs; layout3 simply disappears when
    		// animationListener hides it at the end of the incoming animation.
    		if(layoutIndex == layoutIndexOne)
    			layout1.startAnimation(pAnimation);
			
			sAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
			sAnimation.setDuration(300);
			sAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
			sAnimation.setAnimationListener(animationListener);
			layout2.startAnimation(sAnimation);
    		
    		break;
    	case layoutIndexThree:
    		layout3.setVisibility(View.VISIBLE);
    		rAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -1.0f,
    				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
    		rAnimation.setDuration(300);  
    		rAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));  
    		
    		// A current index equal to indexNew matches no case here, so nothing slides out.
    		switch(layoutIndex){
    		case layoutIndexTwo:
    			layout2.startAnimation(rAnimation);
    			break;
    		case layoutIndexOne:
    			layout1.startAnimation(rAnimation);
    			break;
    		}
    		
			pAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
			pAnimation.setDuration(300);
			pAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));  
			pAnimation.setAnimationListener(animationListener);
			layout3.startAnimation(pAnimation);
    		
    		break;
    	case layoutIndexOne:
    		{
    		layout1.setVisibility(View.VISIBLE);
    		rAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -1.0f,
    				Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
    		rAnimation.setDuration(300);  
    		rAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));  
    		
    		switch(layoutIndex){
    		case layoutIndexTwo:
    			layout2.startAnimation(rAnimation);
    			break;
    		case layoutIndexThree:
    			layout3.startAnimation(rAnimation);
    			break;
    		}
    		
			pAnimation= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
			pAnimation.setDuration(300);
			pAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));  
			pAnimation.setAnimationListener(animationListener);
			layout1.startAnimation(pAnimation);
    		}
    		break;
    	}
    	
    	ScreenUtil.hideSoftInput(getActivity());
    	layoutIndex = indexNew;
    }
    
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Reads layoutIndex at the moment the animation ends, so if a second switch starts first,
		// this listener already hides by the newer index.
		@Override
		public void onAnimationEnd(Animation animation) {
			// 只保留当前布局可见
			layout1.setVisibility(layoutIndex == layoutIndexOne ? View.VISIBLE : View.GONE);
			layout2.setVisibility(layoutIndex == layoutIndexTwo ? View.VISIBLE : View.GONE);
			layout3.setVisibility(layoutIndex == layoutIndexThree ? View.VISIBLE : View.GONE);
		}
    };
    
    /**
     * Runs on the main thread. The message codes 2 and 3 come from sureButton through payType;
     * every other code goes to processMessage. Returning false lets Handler's own handleMessage
     * run afterwards.
     */
    Handler couponHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 2: 
				// 会员卡：获取会员卡信息
				requestCardInfo(numberEdit.getText().toString());
				showDialogMessage("请稍后");
				break;
			case 3: 
				// 优惠券：提交订单
				submitOrder((String) msg.obj, null, numberEdit.getText().toString());
				showDialogMessage("请稍后");
				break;
			default:
				processMessage(msg);
				break;
			}
			return false;
		}
	});
    
    /**
     * Only order submission (state 1) maps to a scheduled task's timestamp. States 2, 3 and 5
     * return 0, so resetTimers then asks TaskManager to remove timestamp 0.
     */
    private long getTimeout(int requestState){
    	switch(requestState){
    	case 1: return orderSubTask.getTimestamp();
    	default: return 0;
    	}
    }
    
    TaskKey countdownTimer = null;
    
    /**
     * Runs when the loading dialog is cancelled. It removes the countdown task if one is set, and
     * the task of the pending request.
     */
    final synchronized void resetTimers(){
    	if(countdownTimer != null){
    		long timestamp = countdownTimer.getTimestamp();
    		TaskManager.getInstance().removeByTimestamp(timestamp);
    	}
    	
    	if(requestState != 0){
    		long timestamp = getTimeout(requestState);
    		TaskManager.getInstance().removeByTimestamp(timestamp);
    	}
    }
    
    private String amountText = "";
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.logDebug("onActivityResult", requestCode + "  " + resultCode + "  " + data);
    	if(resultCode == Activity.RESULT_OK){
    		if(data != null && requestCode == 1){
    			Bundle b = data.getExtras();
    			
    			if(b != null){
    				String code = b.getString("code");
    				
    				submitOrder(""+money, null, code);
    				showDialogMessage("请稍后");
    			}
    		}
    	}
    }
    
    @Override
    public void onClick(final View view) {
    	switch(view.getId()){
    	case R.id.canButton:
    		callback.navigateBack();
    		break;
	    // Coupon mode shows the scan button, indents the input row by a display-scaled width,
	    // clears both fields, sets payType 3, returns to layout one and resets payAmount. Tapping
	    // a mode that is already selected does nothing.
	    case R.id.couponButton:
		    if(!view.isSelected()){
		    	view.setSelected(true);
		    	cardButton.setSelected(false);
		    	scanCodeButton.setVisibility(View.VISIBLE);
		    	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)contentInputLayout.getLayoutParams();
		    	params.leftMargin = ScreenUtil.scaleTextSize(getActivity(), 0.0972f);
	    		numberEdit.setHint(getString(R.string.coupon_num_tip));
	    		numberEdit.setText("");
	    		passwordEdit.setText("");
				
				payType = 3;
				switchLayout(layoutIndexOne);
				payAmount = money;
		    }
	    	break;
	    case R.id.cardButton:
		    if(!view.isSelected()){
		    	view.setSelected(true);
		    	couponButton.setSelected(false);
		    	scanCodeButton.setVisibility(View.GONE);
		    	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)contentInputLayout.getLayoutParams();
		    	params.leftMargin = 0;
	    		numberEdit.setHint(getString(R.string.vip_card_tip));
	    		numberEdit.setText("");
	    		passwordEdit.setText("");
				
				payType = 2;
				switchLayout(layoutIndexOne);
				payAmount = money;
		    }
	    	break;
	    case R.id.sureButton:
	    	// Amounts under one cent, such as 0.004, are refused. Otherwise, payType 2 with money
	    	// 25.0 posts what 2 with obj "25.0".
	    	if(money < 0.01){
	    		Toast.makeText(getActivity(), getString(R.string.moneyerror), 3000).show();
	    		break;
	    	}
	    	couponHandler.sendMessage(couponHandler.obtainMessage(payType, "" + money)); break;
	    case R.id.clearLayout:
	    	EditText edit = numberEdit;
	    	edit.setText("");
	    	break;
	    case R.id.clearLayout2:
	    	edit = passwordEdit;
	    	edit.setText("");
	    	break;
	    case R.id.surePwdButton:
	    	//验证密码
	    	final String password = passwordEdit.getText().toString();
	    	// Passwords shorter than six characters are refused locally. memberNo is the card
	    	// number found by handleCardInfo, so card info must have been fetched first.
	    	if(password.length() < 6){
	    		showToast("请输入正确的密码", 3000); break;
	    	}
	    	validatePassword(memberNo, password);
			if(loadingDialog != null) loadingDialog.show();
	    	break;
	    case R.id.scanCodeButton:
	    	Intent intent = null;
	    	// Without camera permission, PermissionHelper requests it under code 9602. When it
	    	// returns false, the scan is left to onRequestPermissionsResult, whose callback starts
	    	// the same scanner.
	    	if (!ScreenUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
	    		if (!PermissionHelper.checkPermission(getActivity(), couponHandler, 9602, true, 2)) {
	    			break;
				}
	    	}
	    	intent = new Intent(getActivity(), BarCode.class);
	    	intent.putExtra("type", 3);
	    	getActivity().startActivityForResult(intent, 1);
	    	break;
	    case R.id.editLayout:
	    	numberEdit.requestFocus();
	    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
	    			Context.INPUT_METHOD_SERVICE);
	    	// Flag 2 is InputMethodManager.SHOW_FORCED.
	    	imm.showSoftInput(numberEdit, 2);
	    	break;
	    case R.id.editView: {
	    		// numberEdit is not focusable in touch mode, so taps land here. They open
	    		// InputCodeDialog prefilled with the current text, and the dialog replies through
	    		// couponHandler.
	    		String cardText = getString(R.string.phone_vipnum);
	    		// The dialog label is the member-number prompt, or the coupon prompt in coupon
	    		// mode.
	    		if(couponButton.isSelected()) cardText = getString(R.string.coupon_num_tip);
	    		final InputCodeDialog dlg = new InputCodeDialog(getActivity(), R.style.dialogstyle2, 1, cardText, 
	    				numberEdit.getText().toString(), couponHandler);
	    		dlg.show();
	    } break;
	    default:
	    	break;
    	}
    }
    
    /**
     * 0 before any request, then 1 for order submit, 2 for card info, 3 for card list and 5 for
     * the password check. resetTimers reads it.
     */
    int requestState = 0;

    
    /**
     * Clears the input and asks the host to open page type 25, with the model passed as JSON.
     */
    void openPayPage(PayModel model){
    	numberEdit.setText("");
    	
    	Bundle bundle = new Bundle();
		bundle.putInt("type", 25);
		bundle.putString("model", AppData.gson.toJson(model));

		callback.navigateTo(1, bundle, 1);
    }
    
    /**
     * Branches on cardtype: "1", "2", "3" and "4" each compute amounts from the returned entries,
     * and any other value submits at once. payAmount, paidAmount and pointAmount are reset first,
     * so values from an earlier card do not carry over. memberNo is not reset.
     */
    void handleCardInfo(MemberDetailModel model){
		String cardtype = model.getCardtype(); //当前支付方式
		paidAmount = payAmount = money; //初始化实际支付金额
		pointAmount = 0;
    	
		if ("1".equals(cardtype))
		{//是会员卡
				balance = 0;
				for (int i = 0; i < model.getData().size(); i++) {
					// Entries are matched by a substring of listname: one containing "余额" sets
					// balance from listval, and one containing "卡号" sets memberNo from
					// listcontent. A later match overwrites an earlier one.
					if (((PayListModel) model.getData().get(i)).getListname().indexOf("余额") != -1) {// 用户余额
						if (((PayListModel) model.getData().get(i)).getListval() != null) {
							balance = Double.parseDouble(((PayListModel) model.getData().get(i)).getListval());
						}
					} else if (((PayListModel) model.getData().get(i)).getListname().indexOf("卡号") != -1) {
						memberNo = ((PayListModel) model.getData().get(i)).getListcontent();
					}
				}
				// The native call returns comma-separated text, and only field 1 is used, as the
				// amount still owed. A reply whose second field is 0 opens the password dialog;
				// any other value shows no_amount_tip with code 2 on couponHandler and stops.
				String[] pay = TtgNdk.ttgGetCalculateDeductePayMoney(money, balance).split(",");
				payAmount = Double.parseDouble(pay[1]);
				if(payAmount != 0)
				{
					DialogHelper.showMessageDialog(getString(R.string.no_amount_tip), 2, getActivity(), couponHandler);
					return;
				}
				
				//显示密码对话框
				PasswordInputDialog dlg = new PasswordInputDialog(getActivity(), R.style.dialogstyle2, couponHandler, 1);
				// fullCircle is used only as this dialog's request id; the dialog reports through
				// couponHandler.
				dlg.setRequestId(fullCircle);
				dlg.show();
		}
    	else if ("3".equals(cardtype))
		{//是折扣卡
				double discount = 0;
				for (int i = 0; i < model.getData().size(); i++) {
					if (((PayListModel) model.getData().get(i)).getListname().indexOf("折扣") != -1) {
						// listval is read as tenths: "8" gives 8 × 0.1f. The float 0.1f is widened
						// to double, so discount is about 0.800000012, not exactly 0.8. The
						// payAmount set on the next line is replaced after the loop.
						discount = Double.parseDouble(((PayListModel) model.getData().get(i)).getListval()) * 0.1f;
						payAmount = (money-0)*Double.parseDouble(((PayListModel) model.getData().get(i)).getListval()) + 0;
					}else
					if (((PayListModel) model.getData().get(i)).getListname().indexOf("卡号") != -1) {
						memberNo = ((PayListModel) model.getData().get(i)).getListcontent();
					}
				}
				// paidAmount takes field 1 of the native result, payAmount goes back to the full
				// money, and the order is submitted with memberNo as ucid and no password step.
				// Without a discount entry, discount stays 0.
				String[] pay = TtgNdk.ttgGetCalculateDiscountPayMoney(discount, money-0).split(",");
				payAmount = money - 0;
				paidAmount = Double.parseDouble(pay[1]) + 0;
				submitOrder(""+money, memberNo, null);
				showDialogMessage("请稍后");
		}
    	else if ("2".equals(cardtype))
		{//是积分卡
				double point = 0;
				for (int i = 0; i < model.getData().size(); i++) {
					if (((PayListModel) model.getData().get(i)).getListname().indexOf("卡号") != -1) {
						memberNo = ((PayListModel) model.getData().get(i)).getListcontent();
					}else
					if (((PayListModel) model.getData().get(i)).getListname().indexOf("积分") != -1) {
						if(((PayListModel) model.getData().get(i)).getListval() != null){
							// Only the text after the first colon is parsed, so "a:120" gives 120.
							// A value without a colon throws ArrayIndexOutOfBoundsException, and a
							// null listval leaves point at 0.
							point = Double.parseDouble(((PayListModel) model.getData().get(i)).getListval().split(":")[1]);
						}
					}
				}
				String[] pay = TtgNdk.ttgGetCalculatePointPayMoney(point, money).split(",");
				// payAmount still equals money here, so 120 points on 25.0 gives pointAmount
				// 3000.0.
				pointAmount = point*payAmount;
				submitOrder(""+money, memberNo, null);
				showDialogMessage("请稍后");
		}
		else if ("4".equals(cardtype))
		{//折扣、积分与余额
				balance = 0;
				double discount = 0,point = 0;
				for (int i = 0; i < model.getData().size(); i++) {
					// This branch walks the entries three times: discount and card number, then
					// points, then balance. Entries with a null name are skipped. With money 50
					// and listval "8", payAmount becomes about 40.
					if (((PayListModel) model.getData().get(i)).getListname() != null &&  ((PayListModel) model.getData().get(i)).getListname().indexOf("折扣") != -1) {
						if(((PayListModel) model.getData().get(i)).getListval()!=null){
						discount = Double.parseDouble(((PayListModel) model.getData().get(i)).getListval()) * 0.1f;
						payAmount = (money-0)*discount + 0;
					   }
					}else
					if (((PayListModel) model.getData().get(i)).getListname()!=null && ((PayListModel) model.getData().get(i)).getListname().indexOf("卡号") != -1) {
						memberNo = ((PayListModel) model.getData().get(i)).getListcontent();
					}
				}
				if(discount != 0){
					String[] pay = TtgNdk.ttgGetCalculateDiscountPayMoney(discount, money-0).split(",");
					paidAmount = Double.parseDouble(pay[1]) + 0;
				}
				for (int i = 0; i < model.getData().size(); i++) {
					if (((PayListModel) model.getData().get(i)).getListname()!=null && ((PayListModel) model.getData().get(i)).getListname().indexOf("积分") != -1) {
						if(((PayListModel) model.getData().get(i)).getListval() != null){
							point = Double.parseDouble(((PayListModel) model.getData().get(i)).getListval().split(":")[1]);
						}
					}
				}
				if(point != 0){
					// payAmount is 0 only when a discount entry held 0; the points are then
					// computed on the full money.
					if(payAmount == 0){
						payAmount = money;
					}
					String[] pay = TtgNdk.ttgGetCalculatePointPayMoney(point, payAmount).split(",");
					pointAmount = point*payAmount;
				}
				
				// 未找到余额时保持为-1
				balance = -1;
				for (int i = 0; i < model.getData().size(); i++) {
					if (((PayListModel) model.getData().get(i)).getListname()!=null && ((PayListModel) model.getData().get(i)).getListname().indexOf("余额") != -1) {
						if(((PayListModel) model.getData().get(i)).getListval() != null){
							balance = Double.parseDouble(((PayListModel) model.getData().get(i)).getListval());
						}
					}
				}
				// A balance entry of 0 or more deducts from the possibly discounted amount.
				// Without one, the order is submitted at once with no password step.
				if(balance >= 0)
				{
					if(payAmount == 0){
						payAmount = money;
					}
					
					String[] pay = TtgNdk.ttgGetCalculateDeductePayMoney(payAmount, balance).split(",");
					payAmount = Double.parseDouble(pay[1]);
				}
				else
				{
					submitOrder(""+money, memberNo, null);
					showDialogMessage("请稍后");
					return ;
				}
				
				
				// As for card type "1", a non-zero remainder shows no_amount_tip and stops before
				// the password dialog.
				if(payAmount != 0)
				{
					DialogHelper.showMessageDialog(getString(R.string.no_amount_tip), 2, getActivity(), couponHandler);
					return;
				}
				
				//显示密码对话框
				PasswordInputDialog dlg = new PasswordInputDialog(getActivity(), R.style.dialogstyle2, couponHandler, 1);
				dlg.setRequestId(fullCircle);
				dlg.show();
		}
		else
		{
				// This branch does not set memberNo, so it sends whatever an earlier lookup left
				// there, or null.
				Logger.logDebug("currucid", memberNo);
				submitOrder(""+money, memberNo, null);
				showDialogMessage("请稍后");
		}
    }
    
    /**
     * Also the remainder that handleCardInfo requires to be exactly zero before it asks for the
     * password.
     */
    double payAmount; //实际支付（在扣除会员卡余额之后的实际支付额度）
    /**
     * paidAmount and pointAmount feed the receipt extras in openPayBack. leftPoint is set only by
     * updateListContents.
     */
    private double paidAmount, pointAmount, leftPoint; // 实际支付金额、消耗积分、剩余积分
    
    String memberNo; // 会员卡号
    
    /**
     * amount is sent as given. ucid is set for card and list payments and cid for coupons; a null
     * one is left unset on the model. If encryption throws, the "data" pair is left out and the
     * request is still sent. The reply comes through orderSubTask on couponHandler.
     */
    final void submitOrder(String amount, String ucid, String cid){
    	requestState = 1;
    	try{
    		List<NameValuePair> params = ParamListFactory.create();
			AppData appData = ((AppData) getActivity().getApplication());
    		RequestPayModel rpm = new RequestPayModel();
    		rpm.setUserid(appData.landModel.getUserid());
			rpm.setTshopid(appData.landModel.getTshopid());
			rpm.setTerminalno(appData.landModel.getTerminalno());
    		
    		rpm.setType(""+payType);
    		rpm.setAmount(amount);
    		amountText = amount;
    		
    		if(ucid != null) rpm.setUcid(ucid);
    		if(cid != null) rpm.setCid(cid);
    		rpm.setOrderid(orderId);
			Logger.logInfo("cardOnCreateView", "requestId:"+orderId);
			try{
                params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(AppData.gson.toJson(rpm))));
    		}catch(Exception err){
    		}
    		HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
    		TaskManager.getInstance().submit(getActivity(), "https://api.pay.example/self/orderSub", 0, orderSubTask, taskFactory);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    private ServiceStatusNotifier orderSubTask;
    
    /**
     * Sends the typed number as ucid for the current payType; the reply comes through cardInfoTask
     * on couponHandler.
     */
    void requestCardInfo(String num) {
    	// State 2 marks a card-info lookup in progress.
    	requestState = 2; //获取会员卡信息
    	try{
    		List<NameValuePair> params = ParamListFactory.create();
    		RequestPayModel model2 = new RequestPayModel();
			model2.setUserid(appData.landModel.getUserid());
			model2.setTshopid(appData.landModel.getTshopid());
			model2.setTerminalno(appData.landModel.getTerminalno());

			model2.setUcid(num);
			model2.setType("" + payType);
			try{
                params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(AppData.gson.toJson(model2))));
    		}catch(Exception err){
    		}
    		HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
    		TaskManager.getInstance().submit(getActivity(), "https://api.pay.example/self/getCardInfo", 0, cardInfoTask, taskFactory);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
    private NetDownloadNotifier cardInfoTask;
    
    private NetPingNotifier cardListTask;
    
    /**
     * Looks up cards by mobile number under state 3; the reply comes through cardListTask.
     */
    void requestCardList(String number) {
    	requestState = 3; // 获取会员卡列表
    	try{
    		List<NameValuePair> params = ParamListFactory.create();
			RequestChkMemModel rmm = new RequestChkMemModel();
			rmm.setUserid(appData.landModel.getUserid());
			rmm.setTshopid(appData.landModel.getTshopid());
			rmm.setTerminalno(appData.landModel.getTerminalno());

    		rmm.setUmobile(number);
    		try{
    			params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(AppData.gson.toJson(rmm))));
    		}catch(Exception err){
    		}
    		HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
    		TaskManager.getInstance().submit(getActivity(), "https://api.pay.example/self/getUserCardList", 0, cardListTask, taskFactory);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
    
    //密码
    private NetAuthNotifier pwdCheckTask;
    /**
     * State 5. The request carries only the card number, shop id and password, without the user id
     * or terminal number that the other requests send.
     */
    void validatePassword(String num, String pwd){
    	requestState = 5;
    	
    	try{
    		List<NameValuePair> params = ParamListFactory.create();
    		CheckPasswordModel cpm = new CheckPasswordModel();
    		cpm.setUcid(num);
			cpm.setTshopid(appData.landModel.getTshopid());
			cpm.setPaypswd(pwd);
    		try{
    			params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(AppData.gson.toJson(cpm))));
    		}catch(Exception err){
    		}
    		HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
    		TaskManager.getInstance().submit(getActivity(), "https://api.pay.example/self/validationPwd", 0, pwdCheckTask, taskFactory);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Builds the payment record and receipt extras for page type 32. trstatus "1" and verifycancel
     * "0" are fixed, and the amount is the model's realamount. updateListContents must run before
     * the extras are built, because it sets the leftPoint used below.
     */
    void openPayBack(PayModel model) {
		PayBackModel model2 = new PayBackModel();
    	
		String payCode = "O001";
		String payName = "会员卡支付";
		
		model2.setAmount(model.getRealamount() + "");
		model2.setOrderid(model.getOrderid());
		model2.setPaycode(payCode);
		model2.setPayname(payName);

		model2.setTerminalno(appData.landModel.getTerminalno());
		model2.setUserid(appData.landModel.getUserid());
		model2.setTrstatus("1");
		model2.setTshopid(appData.landModel.getTshopid());
		model2.setBillid("");
		model2.setType(model.getType());
		model2.setTradetype(getString(R.string.xf));
		model2.setVerifycancel("0");
		updateListContents(model);
		
		Bundle bundle = new Bundle();
		bundle.putInt("type", 32);
		bundle.putString("backModel", AppData.gson.toJson(model2));
		bundle.putString("model", AppData.gson.toJson(model));
		
		HashMap<String, String> params;
				
		params = new HashMap<String, String>();
			params.put("payamount", String.format("%.2f", paidAmount));
			params.put("memberno", memberNo);
			// Balance minus paidAmount, formatted to two places, so 100 and 30 give "70.00".
			params.put("leftamount", String.format("%.2f", balance-paidAmount));
			// The point lines are added only when points were involved in this payment.
			if(pointAmount != 0){
				params.put("consumePoint", String.format("%.1f", pointAmount)); //消耗积分
				params.put("leftPoint", String.format("%.1f", leftPoint)); //剩余积分
			}
		// The TypeToken subclass captures HashMap<String, String> as a runtime Type for Gson.
		Type type = new OrderTypeToken(CardCouponFragment.this).getType();
		bundle.putString("extra", AppData.gson.toJson(params, type));
		
		callback.navigateTo(1, bundle, 1);
	}
    
    /**
     * Rewrites the display text of balance and points entries and leaves the rest alone. "余额100元"
     * with paidAmount 30 becomes "70.00元". A points listval of "200,5%" with pointAmount 12 sets
     * leftPoint to 212.0 and shows "212.0分(返利比例5%)". The catch sits outside the loop, so one bad
     * entry stops the entries after it.
     */
    private void updateListContents(PayModel model){
    	try {
			for(int i = 0; i < model.getList().size(); i++){
				String value = null;
				if(model.getList().get(i).getListname() != null && model.getList().get(i).getListname().indexOf("余额") != -1){
					value = model.getList().get(i).getListcontent().replace("余额", "").replace("元", "");
					value = String.format("%.2f元", Double.parseDouble(value)-paidAmount);
				}else
				if(model.getList().get(i).getListname() != null && model.getList().get(i).getListname().indexOf("积分") != -1){
					leftPoint = Double.parseDouble(model.getList().get(i).getListval().split(",")[0]) + pointAmount;
					value = String.format("%.1f分(返利比例%s)", leftPoint, model.getList().get(i).getListval().split(",")[1]);
				}else
					continue;
				
				model.getList().get(i).setListcontent(value);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
    }
    
    class OrderTypeToken extends TypeToken<HashMap<String, String>>{
    	OrderTypeToken(CardCouponFragment parentObj){
		}
	}
    
    private double balance; // 会员卡余额
    /**
     * Does nothing until onViewCreated has created the dialog; null text falls back to the default
     * message.
     */
    void showDialogMessage(String text) {
    	if(loadingDialog != null) {
    		loadingDialog.show();
        	if(text != null)
        		loadingDialog.setMessage(text);
    		else
        		loadingDialog.setMessage("请稍后");
    	}
	}
    LoadingDialog2 loadingDialog;
    
    @Override
    public void refreshData() {
    	// The title is set only when titleInterface exists.
    	if(titleInterface != null)
    		titleInterface.setTitle(getString(R.string.syt));
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// All views are looked up before initData and adjustTextSizes run, because both use them.
    	titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
    	appData = ((AppData)getActivity().getApplication());

    	cardButton = (Button) view.findViewById(R.id.cardButton);
    	couponButton = (Button) view.findViewById(R.id.couponButton);
    	sureButton = (Button) view.findViewById(R.id.sureButton);
    	cancelButton = (Button) view.findViewById(R.id.canButton);
    	numberEdit = (EditText) view.findViewById(R.id.editView);
    	clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
    	editLayout = (FrameLayout) view.findViewById(R.id.editLayout);
    	
    	layout1 = (LinearLayout) view.findViewById(R.id.layout1);
    	layout2 = (LinearLayout) view.findViewById(R.id.layout2);
    	layout3 = (LinearLayout) view.findViewById(R.id.layout3);
    	
    	listView = (ListView) view.findViewById(R.id.mListView);
    	itemTitleView = (TextView) view.findViewById(R.id.itemTitView);
    	lineView = view.findViewById(R.id.lineView);
    	
    	passwordEdit = (EditText) view.findViewById(R.id.passwordEditView);
    	clearLayout2 = (LinearLayout) view.findViewById(R.id.clearLayout2);
    	
    	surePwdButton = (Button) view.findViewById(R.id.surePwdButton);
    	
    	menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);
    	
    	addCouponButton = (Button) view.findViewById(R.id.addCouponButton);
    	
    	scanCodeButton = (Button) view.findViewById(R.id.scanCodeButton);
    	contentInputLayout = (FrameLayout) view.findViewById(R.id.contentInputLayout);
    	
    	
    	initData();
    	adjustTextSizes();
    	
    	// Taps on the root view reach the default branch of onClick, which does nothing.
    	view.setOnClickListener(this);

    	cardButton.setOnClickListener(this);
    	couponButton.setOnClickListener(this);
    	sureButton.setOnClickListener(this);
    	cancelButton.setOnClickListener(this);
    	clearLayout.setOnClickListener(this);
    	clearLayout2.setOnClickListener(this);
    	
    	surePwdButton.setOnClickListener(this);
    	editLayout.setOnClickListener(this);

    	listView.setOnItemClickListener(itemClickListener);
    	
    	//配置默认支付方式=会员卡
    	cardButton.setSelected(true);
    	
    	numberEdit.setOnClickListener(this);
    	numberEdit.setFocusableInTouchMode(false);
    	
    	scanCodeButton.setOnClickListener(this);
    	
    	// The scan button shows only while numberEdit has focus in coupon mode. Selecting coupon
    	// mode also shows it directly, and a later focus loss hides it.
    	numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					scanCodeButton.setVisibility(View.INVISIBLE);
					return;
				}
				
				if(!couponButton.isSelected()){
					scanCodeButton.setVisibility(View.INVISIBLE);
					return;
				}
				
				scanCodeButton.setVisibility(View.VISIBLE);
			}
		});
    	
    	loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		// Cancelling the loading dialog removes the pending scheduled tasks through resetTimers.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				resetTimers();
			}
			
		});
    	
    	Logger.logInfo("cardOnCreateView", (savedInstanceState != null) + "   " + orderId + "    " + money);
    super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
    	// Hides the keyboard before the view is torn down.
    	ScreenUtil.hideSoftInput(getActivity());
    super.onDestroyView();
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant callback starts the scanner with the same extra and request code 1 as
		// scanCodeButton, so its result also lands in onActivityResult.
		PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, couponHandler, new PermissionHelper.PermissionCallback() {

			@Override
			public void onComplete() {
				Intent intent = new Intent(getActivity(), BarCode.class);
		    	intent.putExtra("type", 3);
				getActivity().startActivityForResult(intent, 1);
			}

		}, true, 2);
	}
	
	@Override
    protected void processMessage(Message message) {
    	super.processMessage(message);
    }
}

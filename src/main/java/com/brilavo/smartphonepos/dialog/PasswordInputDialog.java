/*
 * Full-screen entry of a six-digit numeric password. Digits come from on-screen keys whose clicks
 * reach onClick, and from hardware numpad keys via onKeyDown. They collect in password, capped at
 * six, and after each key refreshMask shows one asterisk per digit. Submitting exactly six digits
 * posts what requestId, with the digits as the object, to callback and closes the dialog. Fewer
 * digits show a toast and keep it open. The back key posts what 4028 with extraData, then closes.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.PasswordKeyBoard;

public class PasswordInputDialog	extends BaseDialog implements View.OnClickListener{

	private LinearLayout clearContainer;
	private LinearLayout clearButtonArea;
	private TextView titleView;
	private Button cancelButton;
	private Button sureButton;
	Handler callback;
	private Handler keyHandler = new DialogHandler(this);
	private Context context;
	private TextView editView;
	private PasswordKeyBoard keyboard;
	private int messageWhat;

	private String title;
	int counter = 0;
	/**
	 * requestId is the what code of the success message and both args of the back message. It
	 * stays -1 until setRequestId is called, so set it before the user can submit.
	 */
	int requestId;
	private int defaultSelection;
	boolean ready;
	String extraData;
	private boolean showBottomBar;
	private boolean showSureButton;
	private boolean showCancelButton;
	private boolean allowDismiss = true;
	private boolean allowCancel = true;
	/**
	 * Holds the raw digits, from "" up to six characters. editView only ever receives asterisks
	 * built from it.
	 */
	private String password;
	
	public PasswordInputDialog(Context context , int theme , Handler cb , int msg)
	{
		super(context, theme);
		this.callback = cb;
		this.context = context;
		this.messageWhat = msg;
		requestId = -1;
		defaultSelection = -1;
		ready = true;
		showBottomBar = true;
		showSureButton = true;
		showCancelButton = true;
		
		password = "";
		
	}

	/**
	 * Removes the last digit, so "123" becomes "12". An empty password is left unchanged.
	 */
	private void deleteLast() {
		if (password.length()>0) {
			password = password.substring(0, password.length()-1);
		}
		
	}


	/**
	 * Digits past the sixth are ignored, so a seventh press leaves "123456" as it is.
	 */
	private void appendDigit(String digit) {
		if (password.length()<6) {
			password = password +digit;
		}
	}

	/**
	 * Sizes the content minimum height, title text, title bar and a square keyboard area from
	 * screen fractions. It looks views up by id, so it must run after setContentView.
	 */
	private void adjustLayout() 
	{
    	int heightDIP = 0;
    	int screenHeight = ScreenUtil.scaleTextSize(context, 0.315F);
    	LinearLayout contentDialog = (LinearLayout) findViewById(R.id.contentLayout);
    	
    	contentDialog.setMinimumHeight(screenHeight);
    	ScreenUtil.scaleTextSize(context, 0.315F);
    	ScreenUtil.scaleTextSize(context, 0.0347F);
    	heightDIP = (int) ScreenUtil.scaleTextSize(getContext(), 0.025F);
    	((TextView) findViewById(R.id.title)).setTextSize(heightDIP);
		
    	ViewGroup.LayoutParams lp;
    	lp = findViewById(R.id.titleLayout).getLayoutParams();
    	heightDIP = ScreenUtil.scaleTextSize(context, 0.05937F);
    	lp.height = heightDIP;

    	//调整键盘的尺寸
    	lp = findViewById(R.id.keyboardLayout).getLayoutParams();
    	heightDIP = ScreenUtil.scaleTextSize(getContext(), 0.8125F);
    	lp.height = heightDIP;
    	lp.width = heightDIP;
    	
    	//调整editText字体大小
    	float origiSize = context.getResources().getDimension(R.dimen.login_txt_size)/AppData.screenDensity;
    	float hintOriSize = context.getResources().getDimension(R.dimen.login_txt_size2)/AppData.screenDensity;
    	float sizePercent = 0.028F;
    	float hintSizePercent = 0.043F;
    	if (AppData.scaleToScreen) {
    		origiSize =ScreenUtil.scaleTextSize(context, sizePercent);
        	hintOriSize = ScreenUtil.scaleTextSize(context,hintSizePercent);
		}
    	
    	TextAutoSizer.apply(editView, origiSize, hintOriSize);
    	
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * Writes one asterisk per stored digit, so "1234" shows "****" and an empty password clears
	 * the field.
	 */
	private void refreshMask() {
		StringBuffer sb = new StringBuffer("");
		for(int j=0;j<password.length();j++){
			sb.append("*");
		}

		editView.setText(sb.toString());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is consumed here, so it submits once and never reaches the enter case in
		// onKeyDown. KEYCODE_NUMPAD_ENTER is not caught here and still goes through normal
		// dispatch.
		if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			submitPassword();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Only a password of exactly six digits is sent; the message carries what requestId and the
	 * digit string as its object.
	 */
	private void submitPassword(){
		if(password.length()==6){
			callback.sendMessage(callback.obtainMessage(requestId, password));
			dismiss();
		}else{
			Toast.makeText(getContext(), "请输入6位密码", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		String number;
		// Each digit key id appends one digit, and shanchu removes one. clearLayout and allClean
		// empty the password, and shouqian submits. refreshMask runs after every click, including
		// ids matched by no case.
		switch (v.getId()) {
		case R.id.one:
			number = "1";
			appendDigit(number);
			break;
		
		case R.id.two:
			number = "2";
			appendDigit(number);
			break;
		
		case R.id.three:
			number = "3";
			appendDigit(number);
			break;
		
		case R.id.four:
			number = "4";
			appendDigit(number);
			break;
		
		case R.id.five:
			number = "5";
			appendDigit(number);
			break;
		
		case R.id.six:
			number = "6";
			appendDigit(number);
			break;
		
		case R.id.seven:
			number = "7";
			appendDigit(number);
			break;
		
		case R.id.eight:
			number = "8";
			appendDigit(number);
			break;
		
		case R.id.night:
			number = "9";
			appendDigit(number);
			break;
		
		case R.id.zero:
			number = "0";
			appendDigit(number);
			break;
		
		case R.id.shanchu:
			deleteLast();
			break;
			
		case R.id.clearLayout:
		case R.id.allClean:
			password = "";
			break;

		case R.id.shouqian:
			submitPassword();
			break;
		}
		
		refreshMask();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_password);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
         lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    lp.height = WindowManager.LayoutParams.FILL_PARENT;
	    getWindow().setAttributes(lp);
        
	    // clearContainer and clearButtonArea both refer to the clearLayout view. The click
	    // listener set on it here is later replaced by ResultSureListener, because a view holds
	    // only one click listener.
	    clearContainer = (LinearLayout) findViewById(R.id.clearLayout);
	    sureButton = (Button)findViewById(R.id.surebutton);
	    cancelButton = (Button)findViewById(R.id.canclebutton);
	    editView = (TextView) findViewById(R.id.editView);
	    
	    clearButtonArea = (LinearLayout) findViewById(R.id.clearLayout);
	    clearButtonArea.setOnClickListener(this);
	    
	    //初始化键盘
	    keyboard = new PasswordKeyBoard(getContext(),keyHandler);
	    keyboard.bindKeys(findViewById(R.id.passwordLayout), this);
	    keyboard.setTarget(editView,30);
	    // All three flags start true. With the bar hidden, the button row and clear area both go.
	    // With only the sure button hidden, the clear area is shown instead. With only cancel
	    // hidden, the clear area is hidden as well. showSureButton is tested first, so if both are
	    // false only that branch runs.
	    if(!showBottomBar)
		{
			((LinearLayout)this.findViewById(R.id.buttonLayout)).setVisibility(View.GONE);
			clearContainer.setVisibility(View.GONE);
		}
		else 
		{
			if(!showSureButton)
				{
				sureButton.setVisibility(View.GONE);
				findViewById(R.id.buttonLine).setVisibility(View.GONE);
				clearContainer.setVisibility(View.VISIBLE);
				}
			else if(!showCancelButton)
				{
				cancelButton.setVisibility(View.GONE);
				findViewById(R.id.buttonLine).setVisibility(View.GONE);
				clearContainer.setVisibility(View.GONE);
				}
		}
	    	
		titleView = (TextView) this.findViewById(R.id.title);
		if(title != null)
			titleView.setText(title);
		titleView.setText(getContext().getString(R.string.password));
		clearContainer.setOnClickListener(new ResultSureListener(this));
		sureButton.setOnClickListener(new ResultListener(this));
		cancelButton.setOnClickListener(new ChoiceSureListener(this));
	    // Runs last, once the layout is set and every view has been found.
	    adjustLayout();
    }

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event){
        // Back posts what 4028 with requestId as both args and extraData as the object, then
        // dismisses. Execution then continues: back matches no case below, so only the mask is
        // refreshed.
        if(keycode == KeyEvent.KEYCODE_BACK)
        {
        	callback.sendMessage(Message.obtain(callback, 4028, requestId, requestId, extraData));
			dismiss();
        }
        
        // Events other than ACTION_DOWN return here without touching the password. Every key that
        // reaches this method is consumed.
        if(event.getAction() != KeyEvent.ACTION_DOWN)
        	return true;
        
        String number = "";
        // Only numpad digit codes add digits. KEYCODE_DEL removes one, and either enter code
        // submits.
        switch (keycode) {
		case KeyEvent.KEYCODE_NUMPAD_0:
			number = "0";
			appendDigit(number);
		break;
        case KeyEvent.KEYCODE_NUMPAD_1:
			number = "1";
			appendDigit(number);
        break;
         
        case KeyEvent.KEYCODE_NUMPAD_2:
			number = "2";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_NUMPAD_3:
			number = "3";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_NUMPAD_4:
			number = "4";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_NUMPAD_5:
			number = "5";
			appendDigit(number);
		break;
        case KeyEvent.KEYCODE_NUMPAD_6:
			number = "6";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_NUMPAD_7:
			number = "7";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_NUMPAD_8:
			number = "8";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_NUMPAD_9:
			number = "9";
			appendDigit(number);
        break;
        case KeyEvent.KEYCODE_DEL:
        	deleteLast();
        	break;
		case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
			submitPassword();
        break;
        }
        refreshMask();
        return true;
	}
	
}

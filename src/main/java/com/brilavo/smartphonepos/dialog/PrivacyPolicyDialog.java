/*
 * Full-screen privacy-policy prompt built on BaseDialog. onCreate inflates the layout, applies the
 * button and visibility flags, and fills the first text view with a fixed notice whose policy
 * title is a tappable span that opens AuthWebViewActivity. Confirm and cancel are handled by
 * SureClickListener and PrivacyPolicyCancelListener, which receive this dialog; requestCode lets
 * callers tell invocations apart. Text and view sizes are scaled from screen measurements when the
 * dialog is created.
 */
package com.brilavo.smartphonepos.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

/**
 * 隐私政策提示对话框
 */
public class PrivacyPolicyDialog extends BaseDialog
{

	Handler handler;//处理确认、取消按钮返回信息
	int requestCode;//请求方，不同的调用点根据此码处理相应业务逻辑
	private String content;//对话框正文
	private String title;//对话框标题
	private String buttonText;//确认按钮中的文字
	private Button sureButton;//确认按钮
	private Button cancelButton;//取消按钮
	private boolean showButtonLayout;//是否显示按钮
	private boolean showSureButton; //是否显示确认按钮
	private boolean showCancelButton;//是否显示取消按钮
	private int buttonStyle; //0文字（无图标） 1成功图标+文字 2警告图标+文字
	private TextView titleView;
	private ImageView stateImage;
	private TextView content1View;
	private TextView contentView;

	private boolean showContent1 = true;//是否显示正文1
	private boolean showContent = true;//是否显示正文
	private Context context;

	/**
	 * Defaults: all buttons shown, requestCode -1, buttonStyle 0; the visibility flags are read
	 * once in onCreate.
	 */
	public PrivacyPolicyDialog(Context context, int theme, final Handler handler) {
		super(context, theme);
		this.handler = handler;
		this.context = context;
		this.requestCode = -1;
		this.showExtra = true;
		this.showButtonLayout = true;
		this.showSureButton = true;
		this.showCancelButton = true;
		this.buttonStyle = 0;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status-bar flag is only applied on API 19 and above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.dialog_prot_content);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
		sureButton = (Button) findViewById(R.id.surebutton);
		cancelButton = (Button) findViewById(R.id.canclebutton);
		stateImage = (ImageView)findViewById(R.id.stateImageView);
		
		if(buttonText != null && buttonText.length() > 0)
			sureButton.setText(buttonText);
		
		// Hiding the whole button row wins; otherwise a missing sure button also hides the
		// divider, and with only the sure button left it takes the single-button background.
		if(!showButtonLayout){
			findViewById(R.id.buttonLayout).setVisibility(View.GONE);
			findViewById(R.id.bottomLineView).setVisibility(View.GONE);
		}else{
			if(!showSureButton){
				sureButton.setVisibility(View.GONE);
				findViewById(R.id.buttonLine).setVisibility(View.GONE);
			}else{
				if(!showCancelButton){
					cancelButton.setVisibility(View.GONE);
					findViewById(R.id.buttonLine).setVisibility(View.GONE);
					sureButton.setBackgroundResource(R.drawable.dialog_btn_mid_bg);
				}
			}
		}
		
		// The state icon is hidden here regardless of buttonStyle.
		stateImage.setVisibility(View.GONE);
		
		titleView = (TextView)findViewById(R.id.title);
		if(title != null)
			titleView.setText(title);
		content1View = (TextView)findViewById(R.id.content1);
		contentView = (TextView) findViewById(R.id.content);
		String targerStr = "《示例银行用户隐私政策条款》";
		String startStr = "        感谢您使用我行收钱宝！我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的服务前，您可以通过阅读"+
				targerStr +
				"了解我们的承诺，我们会按照上述协议及政策收集、使用和保护您的个人信息。如您同意，请点击“同意”开始接受我们的服务。";
		SpannableString ss = new SpannableString(startStr);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#00A1EE"));
			// The span covers the whole title including both marks: the end index is the position
			// of the closing pair plus its two characters.
			ss.setSpan(new PolicyLinkSpan(context),startStr.indexOf("《示"),startStr.indexOf("款》") + 2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content1View.setText(ss);
		// LinkMovementMethod is required for the ClickableSpan to receive taps.
		content1View.setMovementMethod(LinkMovementMethod.getInstance());
		if(!showContent1)
			content1View.setVisibility(View.GONE);
		if(content != null)
			contentView.setText(content);
		if(!showContent)
			contentView.setVisibility(View.GONE);
		sureButton.setOnClickListener(new SureClickListener(this));
		cancelButton.setOnClickListener(new PrivacyPolicyCancelListener(this));
		// Sizes come from the current screen; the state image side is 32.4% of screen width, e.g.
		// 1080 px gives (int) 349.92 = 349 px.
		float smallTextSize = ScreenSizes.getSmallSize(getContext());
		contentView.setTextSize(smallTextSize);
		titleView.setTextSize(smallTextSize);
		sureButton.setTextSize(smallTextSize);
		cancelButton.setTextSize(smallTextSize);
		int sta_size = (int) (AppData.screenWidth  * .324F);
		stateImage.getLayoutParams().height = sta_size;
		stateImage.getLayoutParams().width = sta_size;
		// Title row and minimum content height are screen fractions from ScreenUtil.scaleTextSize;
		// the content then wraps so long text can grow past that minimum.
		findViewById(R.id.titleLayout).getLayoutParams().height = ScreenUtil.scaleTextSize(getContext(), 0.075F);
		findViewById(R.id.buttonLayout).getLayoutParams().height = (int) ScreenSizes.getHugeSize(getContext());
		View view = findViewById(R.id.dialogContentLayout);
		view.setMinimumHeight(ScreenUtil.scaleTextSize(getContext(), 0.23F));
		view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	String extraText;

	boolean showExtra;

	Runnable dismissTask = new DelayedPostRunnable(this);

	List<String> messages;
	int mode = 0;


	//隐私协议内容的链接内容样式
	class PolicyLinkSpan extends ClickableSpan{
		/**
		 * onClick casts this to Activity, so the context passed in must be one.
		 */
		private Context context;

		public PolicyLinkSpan(Context context){
			this.context = context;
		}
		@Override
		public void onClick(View view) {
			//点击隐私政策条款打开WebView页面
			Intent intent = new Intent(context, AuthWebViewActivity.class);
			intent.putExtra("type",1); //1 为隐私协议
			((Activity) context).startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// super applies the default link style (colour and underline), and this then replaces
			// only the colour.
			ds.setColor(context.getResources().getColor(R.color.main_color));
		}
	}

	}

/*
 * Shows the privacy consent screen: a notice whose policy title is a tappable link, plus agree and
 * cancel buttons. Agreeing stores is_agree_protocol as true and closes the screen; cancelling
 * exits the whole app through ExitActivity. Tapping the title opens AuthWebViewActivity with type
 * 1.
 */
package com.brilavo.smartphonepos.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

public class ProtocolActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surebutton:
			PrefsStore.putBoolean(ProtocolActivity.this, "is_agree_protocol",
					true);
			ProtocolActivity.this.finish();
			break;
		case R.id.canclebutton:
			ExitActivity.exitApp(ProtocolActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prot_content);

		TextView content1 = (TextView) findViewById(R.id.content1);

		String content = "为向您提供更好的服务，我社可能会收集您的个人信息，并承诺将根据您的意愿和相关法律，严格保管并审慎使用您的个人信息。请您在使用前点击阅读《示例银行钱包用户隐私政策》，如果同意，请点击下方“同意”按钮开启服务。";
		// The span runs from the opening 《 of the title through the closing 》, which is why 2 is
		// added to the index of the last pair; both markers must stay in the text, since indexOf
		// returns -1 for a missing one.
		SpannableString spanString = new SpannableString(content);
		new ForegroundColorSpan(Color.parseColor("#00A1EE"));
		// make the policy title clickable
		spanString.setSpan(new AgreementSpan(this),
				content.indexOf("《示"),
				content.indexOf("策》") + 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content1.setText(spanString);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		content1.setMovementMethod(LinkMovementMethod.getInstance());
		findViewById(R.id.surebutton).setOnClickListener(this);
		findViewById(R.id.canclebutton).setOnClickListener(this);
	}

	/**
	 * Clickable span for the policy title; super keeps the standard link drawing and the colour is
	 * then replaced with main_color.
	 */
	class AgreementSpan extends ClickableSpan {

		private Context context;

		public AgreementSpan(Context cotext) {
			context = cotext;
		}

		@Override
		public void onClick(View widget) {
			// The stored context is cast to Activity to start the screen, so it must be an
			// Activity, as the enclosing one passed in is.
			Intent intent = new Intent(context, AuthWebViewActivity.class);
			intent.putExtra("type", 1);
			((Activity) context).startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.main_color));
		}
	}
}

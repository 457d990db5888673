/*
 * Builds the body of a dialog from a layout and lets callers fill it. It is not a View itself:
 * callers take getView() and place it in a dialog. Text goes into the content1 view, while the
 * content view and state image are hidden at construction and nothing here shows them again.
 * Attaching a listener to either button also shows that button and the button row.
 * setClearLayoutShown switches the clear area and the button row together.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

public class CommDialogView {

	private View rootView;
	private LinearLayout buttonLayout;
	private LinearLayout clearLayout;
	private Button cancelButton;
	private Button sureButton;
	private TextView titleView;
	private TextView contentView;
	private TextView content1View;
	private View buttonLine;
	private ImageView stateImageView;
	
	public CommDialogView(Context context) {
		rootView = View.inflate(context, R.layout.window_comm_dialog_view, null);
		titleView = (TextView) rootView.findViewById(R.id.title);
		clearLayout=(LinearLayout) rootView.findViewById(R.id.clearLayout);
		stateImageView=(ImageView) rootView.findViewById(R.id.stateImageView);
		content1View = (TextView) rootView.findViewById(R.id.content1);
		contentView = (TextView) rootView.findViewById(R.id.content);
		sureButton = (Button) rootView.findViewById(R.id.surebutton);
		cancelButton = (Button) rootView.findViewById(R.id.canclebutton);
		buttonLine = (View) rootView.findViewById(R.id.buttonLine);
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.buttonLayout);
		contentView.setVisibility(View.GONE);
		stateImageView.setVisibility(View.GONE);
	}

	public final View getView() {
		return rootView;
	}
	
	public void setCancelClickListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
		cancelButton.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
	}
	
	public void setContent(String content){
		// Null leaves the previous text in place.
		if(content!=null){
			content1View.setText(content);
		}
	}
	
	public void setClearLayoutShown(boolean show){
		// Hiding the clear area also hides the button row even if listeners were set. A later
		// set*ClickListener call shows the row again, so call order decides the result.
		if(show){
			clearLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
		}
		else{
			buttonLayout.setVisibility(View.GONE);
			clearLayout.setVisibility(View.GONE);
		}
	}
	
	
	public void setSureClickListener(View.OnClickListener l) {
		sureButton.setOnClickListener(l);
		sureButton.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * A bottom bar that shows either one button or a pair of buttons. The show methods hide the other
 * mode and assign text and listeners. The buttons are public fields, so callers may also change
 * them directly. The setBtn methods change only button text, background or colour and never
 * visibility.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilavo.smartphonepos.sxnx.R;

public class CommonBottomView extends LinearLayout{

	public LinearLayout dualButtonLayout;
	public Button singleButton;
	public Button leftButton;
	public Button rightButton;
	
	public CommonBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonBottomView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Attaching to this view makes the layout's children direct descendants here, so
		// findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.view_common_bottom, this,true);
		dualButtonLayout = (LinearLayout) findViewById(R.id.layout1);
		leftButton = (Button) findViewById(R.id.btn_layout1_1);
		rightButton = (Button) findViewById(R.id.btn_layout1_2);
		singleButton = (Button) findViewById(R.id.btn_one);
	}
	
	/**
	 * 显示单个button
	 * @param text 文本
	 * @param listener 单按钮监听器
	 */
	public void showSingleButton(String text,OnClickListener listener){
		// Only one mode is visible at a time. Switching hides the other mode but keeps its old
		// text and listeners.
		dualButtonLayout.setVisibility(GONE);
		singleButton.setVisibility(VISIBLE);
		singleButton.setText(text);
		singleButton.setOnClickListener(listener);
	}
	
	/**
	 * 显示双button页面
	 * @param leftText 左按钮文本
	 * @param rightText 右按钮文本
	 * @param rightListener 右按钮监听器 
	 * @param leftListener 左按钮监听器
	 */
	public void showDualButtons(String leftText,String rightText,OnClickListener rightListener,OnClickListener leftListener){
		singleButton.setVisibility(GONE);
		dualButtonLayout.setVisibility(VISIBLE);
		leftButton.setText(leftText);
		rightButton.setText(rightText);
		leftButton.setOnClickListener(leftListener);
		rightButton.setOnClickListener(rightListener);
	}
	
	/**
	 * 设置所有按钮是否可用
	 * @param isEnable
	 */
	public void setAllBtnEnable(boolean isEnable){
		// This covers all three buttons, including those in the hidden mode.
		singleButton.setEnabled(isEnable);
		leftButton.setEnabled(isEnable);
		rightButton.setEnabled(isEnable);
	}
	
	/**
	 * "1_2" refers to the right button of the pair (btn_layout1_2).
	 */
	public void setBtnLayout1_2Bg(int resId){
		rightButton.setBackgroundResource(resId);
	}
	
	public void setBtnLayout1_2Text(String text){
		rightButton.setText(text);
	}
	
	public void setBtnLayout1_2TextColor(int resId){
		// resId is read as a ColorStateList, so either a colour or a colour selector resource can
		// be passed.
		ColorStateList csl = this.getContext().getResources().getColorStateList(resId);
		rightButton.setTextColor(csl);
	}
	
	/**
	 * Only the text changes; the button's visibility is left as it is.
	 */
	public void setBtnLayoutOneText(String text){
		singleButton.setText(text);
	}
}

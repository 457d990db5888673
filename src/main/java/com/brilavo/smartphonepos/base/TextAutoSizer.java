/*
 * Fixes a TextView's height to its measured height at the large size, then picks the size for its
 * current text and keeps it updated through AutoSizeTextWatcher.
 */
package com.brilavo.smartphonepos.base;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView字体自适应
 */
public class TextAutoSizer {

	public static void apply(TextView textView, float smallSize,float largeSize){
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,largeSize);
		// Measuring at largeSize first means the smaller empty-text size never lowers the fixed
		// height.
		textView.measure(0, 0);
		textView.getLayoutParams().height=textView.getMeasuredHeight();
		if(textView.getText().length()==0){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,smallSize);
		}else{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,largeSize);
		}
		textView.addTextChangedListener(new AutoSizeTextWatcher(textView, smallSize, largeSize));
	}
	
}

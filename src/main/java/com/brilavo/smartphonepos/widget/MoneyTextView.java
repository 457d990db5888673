/*
 * Draws its text as right-aligned lines that break only at "+" signs, with a blinking vertical
 * cursor at the right end of the last line. onMeasure sets maxLineWidth from the measured width
 * and then calls wrapText to count lines for the height; onDraw calls wrapText again to place each
 * line. onTextChanged requests a layout so the height follows the line count. A registered
 * OnMeasureListener is told after every measure and every changed layout.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * 右对齐分行显示以“+”连接的金额，并带闪烁光标的TextView
 * 
 */
public class MoneyTextView extends TextView {
	private int indent, viewWidth, maxLineWidth;
	private OnMeasureListener listener;
	private float topOffset;
	private float density;
	private boolean blinkOn;
	private boolean blinkEnabled;
	private Paint paint;
	/**
	 * Flips the cursor phase and redraws; onDraw posts this again, so the blink keeps running
	 * while blinking is enabled and the view keeps drawing.
	 */
	private Runnable blinkTask = new Runnable() {
		
		@Override
		public void run() {
			MoneyTextView.this.blinkOn = !MoneyTextView.this.blinkOn;
			MoneyTextView.this.postInvalidate();
		}
	};
	
	public MoneyTextView(Context context) {
		super(context);
		init(context);
	}

	public MoneyTextView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	private void init(Context context) {
		DisplayMetrics dm = new DisplayMetrics();  
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);  
		// Fixed dp sizes become pixels through the display density; topOffset is 2 dp truncated to
		// whole pixels and raises the first baseline.
		density = dm.density;
		indent = (int)(15.0f * density);
		topOffset = (int)(2.0f * density);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		
		blinkEnabled = true;
	}
	
	// 按“+”拆分，超过行宽时换行，各行以“,”分隔后返回
	private String[] wrapText(String value, Paint paint, int maxWidth) {
		// The wrap width is the field maxLineWidth set in onMeasure. Each segment's width plus its
		// "+" is added up; when the sum passes the limit and the line already holds a segment, the
		// earlier segments are flushed and i-- retries the current one on a new line. E.g. "12+34"
		// where only "12+" fits gives "12,+34", drawn as "12" and "+34"; a segment wider than the
		// limit still gets a line of its own.
		StringBuffer text2 = new StringBuffer("");
		String[] str = value.split("\\+");
		float width = 0;
		int start = 0;
		for(int i = 0; i < str.length; i++) {
			String s = str[i] + "+";
			width += paint.measureText(s);

			if(width > maxLineWidth && i != start) {
				width = 0;
				for (int j = start; j <= i - 1; j++) {
					if(j != 0) {
						text2.append("+");
					}
					text2.append(str[j]);
				}
				text2.append(",");
				start = i;
				i--;
			} 
			if (i == str.length - 1) {
				for(int j2 = start; j2 <= i; j2++) {
					if(j2 != 0) {
						text2.append("+");
					}
					text2.append(str[j2]);
				}
			}
		}
		
		// split drops trailing empty strings, so a trailing "+" is lost above and put back here;
		// an empty value yields one empty line. A comma inside the value also starts a new line.
		if(value.endsWith("+")) {
			text2.append("+");
		}

		return text2.toString().split(",");
	}
	
	public void setBlinkEnabled(boolean enabled) {
		blinkEnabled = enabled;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
		// ascent is negative, so this is the full line height from ascent to descent.
		float fontBase = fontMetrics.descent - fontMetrics.ascent;
        float xPos = getPaddingLeft();
        float yPos = fontBase + getPaddingTop() - topOffset;
        
        String value = getText().toString();
		if (value != null) {
			int maxWidth = viewWidth - getPaddingLeft() - getPaddingRight();
			
			String[] valueArray = wrapText(value, getPaint(), maxWidth);
			for (int i = 0; i < valueArray.length; i++) {
				String text = valueArray[i];	
				if (text != null) {
					float textWidth = getPaint().measureText(text);
					// Each line is right-aligned: its left edge is the measured width minus right
					// padding minus the text width.
					canvas.drawText(text, getMeasuredWidth() - getPaddingRight() - textWidth, yPos, getPaint());
					yPos += fontBase + fontMetrics.leading;
				}
			}
			
			if(blinkEnabled) {
				if(blinkOn) {
					// The cursor spans one line height at the right padding edge; its top is 30 px
					// down when the text size equals R.dimen.title_height, else 25 px, plus one
					// fontBase for each earlier line.
					float lastLinePos = (valueArray.length -1) * fontBase;
					float lastLineWidth = (float)getPaint().measureText(valueArray[valueArray.length-1]);
					float cursorYOfset = 0.0f;
					
					if(getContext().getResources().getDimension(R.dimen.title_height) == getPaint().getTextSize())
						cursorYOfset = 30.0f;
					else
						cursorYOfset = 25.0f;
					
					float negativeOffset = getMeasuredWidth() - getPaddingRight() - lastLineWidth; 
					canvas.drawLine(negativeOffset + lastLineWidth, cursorYOfset + lastLinePos, negativeOffset + lastLineWidth, fontBase + cursorYOfset + lastLinePos, paint);
				}
				
				// Removing before posting keeps a single pending blink however often onDraw runs.
				this.removeCallbacks(blinkTask);
				this.postDelayed(blinkTask, 500);
			}
			
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			if (listener != null) {
				listener.onContentChanged();
			}
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	    viewWidth = getMeasuredWidth();
		// Set before wrapText runs below, because wrapText reads this field rather than its width
		// argument; it is the view width less 60 dp.
		maxLineWidth = viewWidth - (int)(60 * density);

		Paint.FontMetrics fontMetrics = getPaint().getFontMetrics(); 
		float fontBase = fontMetrics.descent - fontMetrics.ascent;
		String text = getText().toString();
		
	    int length = wrapText(text, getPaint(), 300).length;
	    
	    // E.g. a 20 px line height, zero leading, three lines and 4 px top padding give 64 px; the
	    // width from super is kept.
	    int height = (int) Math.ceil((fontBase + fontMetrics.leading) * length + getPaddingTop());
	    setMeasuredDimension(getMeasuredWidth(), height);
		
	    if (listener != null) {
			listener.onContentChanged();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// New text can change the line count, and so the height.
		requestLayout();

		super.onTextChanged(text, start, before, after);
	}

	/**
	 * Sets a listener that is notified after measuring and after a changed
	 * layout.
	 * 
	 * @param listener OnMeasureListener to notify
	 */
	public void setListener(OnMeasureListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setTextColor (int color) {
		// Only the text paint changes, so the cursor keeps its own black paint.
		getPaint().setColor(color);
	}

	/**
	 * Interface that is notified after measuring and after a changed layout.
	 */
	public interface OnMeasureListener {

		/**
		 * Called at the end of onMeasure and when onLayout reports a change.
		 */
		public void onContentChanged();

	}
	
}

/*
 * Draws a horizontally centred row of page-indicator dots with two bitmaps: one for the current
 * position and one for all others. setBitmaps must be called before the first draw with a non-zero
 * count. setNum and setCurrentPosition store their value and request a redraw. The size saved in
 * onMeasure is what onDraw centres against.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brilavo.smartphonepos.AppData;

public class CircleView extends View{

	private int itemCount;
	/**
	 * Used as each dot's width when laying out the row; the bitmaps themselves are drawn at their
	 * decoded size.
	 */
	private int itemDiameter;
	private int itemSpacing;
	private Bitmap selectedBitmap;
	private Bitmap normalBitmap;
	private Paint selectedPaint;
	private Paint normalPaint;
	
	private int currentPosition;	//当前选中索引值
	private int viewWidth;
	private int viewHeight;
	
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		// Spacing 10 and diameter 5, both scaled by AppData.screenDensity.
		itemSpacing = (int) (AppData.screenDensity * 10);
		itemDiameter = (int) (AppData.screenDensity * 5);
		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(Color.RED);
		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
	}

	public void setBitmaps(int selectedId,int normalId){
		selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedId);
		normalBitmap = BitmapFactory.decodeResource(getResources(), normalId);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap btmp;
		int left=0,top=0;
		// The start point centres the whole row: width 300 with 4 dots of diameter 10 and spacing
		// 20 spans 40 + 60 = 100, so left = 100.
		left = (viewWidth
                - (itemCount * itemDiameter + (itemCount - 1) * itemSpacing)) / 2;
		top = (viewHeight - itemDiameter) / 2; 
		for (int i = 0; i < itemCount; i++) {
			if (i == currentPosition) {
				btmp = selectedBitmap;
			} else {
				btmp = normalBitmap;
			}
			canvas.drawBitmap(btmp, left, top, null);
			left += itemDiameter + itemSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is kept for onDraw to centre the dots.
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
	}

	public void setCurrentPosition(int pos){
		// Out-of-range positions are ignored. setNum does not reset currentPosition, so after the
		// count shrinks no dot may be highlighted.
		if (pos < 0 || pos >= itemCount)
            return;
        currentPosition = pos;
        invalidate();
	}

	public void setNum(int num){
		itemCount = num;
		invalidate();
	}
}

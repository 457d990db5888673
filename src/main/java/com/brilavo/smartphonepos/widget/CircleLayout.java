/*
 * Shows a scrollable row of numbered square items, one per page, between left and right arrows,
 * and reports the chosen zero-based index to a listener. setNum builds the items, caps the visible
 * width at five items and selects the first. It must run before any selection, because
 * setCurrSelect reads children by index. Item taps and arrow taps both go through setCurrSelect,
 * which marks one child selected and scrolls the row. currentIndex and pageCount are shared
 * between the arrows and item selection.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;

public class CircleLayout extends LinearLayout implements View.OnClickListener{
		
		private ImageView leftButton;
		private ImageView rightButton;
		private MyHorizontalScrollView scrollView;
		private LinearLayout parentView;
		/**
		 * Side length in pixels of each square item, from ScreenUtil with factor 0.05f.
		 */
		private int itemSize;
		private Context context;
		private OnChooseListenr chooseListener;
		private int currentIndex;//当前选择的选项
		private int pageCount;//总页数
	
		private View.OnClickListener itemClickListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only items built by setNum carry a tag (their index), which is parsed back from
				// its string form.
				if(v.getTag()!=null){
					int index=Integer.parseInt(v.getTag().toString());
					setCurrSelect(index);
					if(chooseListener!=null){
						chooseListener.onItemChosen(index);
					}
				}
			}		
		};


	    /**
	     * Set in setNum as itemSize plus both margins; it stays 0 until then.
	     */
	    private int itemStep;	//每项占用的宽度
	    
	public interface OnChooseListenr {
		public void onItemChosen(int index);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		View view=View.inflate(context, R.layout.circle_widget_layout, null);
		parentView=(LinearLayout) view.findViewById(R.id.mParentView);
		scrollView=(MyHorizontalScrollView) view.findViewById(R.id.mHorizontalView);
		leftButton=(ImageView) view.findViewById(R.id.mainLeftButton);
		rightButton=(ImageView) view.findViewById(R.id.mainRightButton);
		int padding=ScreenUtil.scaleTextSize(context, 0.0833f);
		leftButton.setPadding(padding, 0, padding, 0);
		rightButton.setPadding(padding, 0, padding, 0);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// The layout was inflated with no parent, so it is added here as this view's child at full
		// width.
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);	
		
		itemSize = ScreenUtil.scaleTextSize(getContext(), 0.05f);
		currentIndex=0;
	}	
	
	/**
	 * scroll to index
	 * @param position
	 */
	  public void scrollToItem(int position) {
		    // Aims the scroll so the chosen item sits two steps from the left edge, the middle of
		    // five slots; e.g. itemStep 60 and position 7 give x = 300.
		    scrollView.smoothScrollTo(itemStep * (position - 2), 0);
	  }

	
	@Override
	public void onClick(View v) {
        switch(v.getId()){
        case R.id.mainLeftButton:
        	// The left arrow moves back five pages, or to 0 if fewer remain: index 7 goes to 2,
        	// index 3 goes to 0. At 0 it only shows a toast and the listener is not called.
        	if(currentIndex-5>=0){
        		currentIndex-=5;
            	setCurrSelect(currentIndex);
        		if(chooseListener!=null){
        			chooseListener.onItemChosen(currentIndex);
    			}
        	}
        	else if(currentIndex!=0){
        		currentIndex=0;
        		setCurrSelect(currentIndex);
        		if(chooseListener!=null){
        			chooseListener.onItemChosen(currentIndex);
    			}
        	}
        	else{
        		Toast.makeText(context,"无上一页",1000).show();
        	}
        	break;
        case R.id.mainRightButton:
        	// The right arrow moves forward five pages or to the last one. With pageCount 12,
        	// index 5 goes to 10, index 10 goes to 11, and at 11 it only shows a toast.
        	if(currentIndex+5<pageCount){
        		currentIndex+=5;
        		setCurrSelect(currentIndex);
        		if(chooseListener!=null){
        			chooseListener.onItemChosen(currentIndex);
    			}
        	}
        	else{
        		if(currentIndex!=pageCount-1){
        			currentIndex=pageCount-1;
        			setCurrSelect(currentIndex);
            		if(chooseListener!=null){
            			chooseListener.onItemChosen(currentIndex);
        			}
        		}
        		else{
        			Toast.makeText(context,"无下一页",1000).show();
        		}
        	}
        	break;

		}	
	}
	
    /**
     * 设置当前选中项
     * param index
     */
    public void setCurrSelect(int index){
    	// Negative indexes are ignored. index must be below the number of items setNum built,
    	// because getChildAt is used unchecked.
    	if(index<0) return;
    	currentIndex=index;
    	// Every item is cleared first, so exactly one item ends up selected.
    	for(int i=0;i<parentView.getChildCount();i++){
    		parentView.getChildAt(i).setSelected(false);
    	}
    	parentView.getChildAt(currentIndex).setSelected(true);
    	scrollToItem(currentIndex);
    }
    
	/**
	 * 设置显示的数量
	 * @param num
	 */
	public void setNum(int num){		
    	// A count below 1 is ignored and the old items stay.
    	if(num<1) return;
    	pageCount=num;
    	parentView.removeAllViews();
    	int itemMargin = (int) context.getResources().getDimension(R.dimen.circle_item_margin);
    	// The font is loaded from assets once per call and shared by all items.
    	Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/SWZ721L.TTF");
    	float textSize = ScreenUtil.scaleTextSize(context, 0.0153f);
	    for(int i=0;i<num;i++){
	    	TextView textView=new TextView(context);
	    	textView.setText((i+1)+"");
	    	textView.setGravity(Gravity.CENTER);
	    	textView.setTypeface(typeFace);
	    	// The tag is the zero-based index, while the text shows the one-based page number.
	    	textView.setTag(i);
	    	textView.setOnClickListener(itemClickListener);
	    	textView.setTextSize(textSize);
	    	textView.setTextColor(getResources().getColorStateList(R.drawable.main_circle_text_color));
	    	textView.setBackgroundResource(R.drawable.main_circle_bg);
	    	LayoutParams params=new LayoutParams(itemSize, itemSize);
	    	params.leftMargin=itemMargin;
	    	params.rightMargin=itemMargin;
	    	parentView.addView(textView, params);		
	    }
		
    	//设置最多显示五个点
		scrollView.measure(0, 0);	//必须加，否则获取不到宽度
		// For example, itemSize 40 and margin 10 give a step of 60, so five visible items need 300
		// pixels.
		itemStep=itemSize+itemMargin*2;	
        // A row wider than five steps gets a scroll view exactly five steps wide. Otherwise the
        // scroll view wraps the row.
        if(parentView.getMeasuredWidth()>itemStep*5){
            scrollView.getLayoutParams().width=itemStep*5;
        }
        else{
		scrollView.getLayoutParams().width=LayoutParams.WRAP_CONTENT;	
        }
        
        // Rebuilding always resets the selection to the first item.
        currentIndex = 0;
        setCurrSelect(currentIndex);
	}
	
    /**
     * 设置选定项监听器
     * @param listener
     */
    public void setOnChooseListener(OnChooseListenr listener){
    	chooseListener=listener;
    }

}

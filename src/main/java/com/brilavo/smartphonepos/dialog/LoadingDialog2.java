/*
 * Progress dialog with a single message line. The constructor sets the content view at once, so
 * the setMessage methods work even before show. When AppData.scaleToScreen is set, the spinner,
 * text and outer layout are sized from screen fractions via ScreenUtil.scaleTextSize. Touches
 * outside do not cancel it. The lifecycle overrides only call through to the superclass.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

public class LoadingDialog2 extends BaseDialog {
    TextView messageView;
    Context context;
    private ProgressBar pb;
	public LoadingDialog2(Context context, int theme) {
		super(context, theme);
		this.context=context;
		setContentView(R.layout.dialog);
		messageView = (TextView) findViewById(R.id.progresstitle);
		pb = (ProgressBar) findViewById(R.id.progress);
		
		// With scaling on, the spinner becomes a square from the 0.0781 fraction and the text uses
		// the 0.02 fraction. The parent layout gets a square minimum size from the 0.182 fraction.
		// Without scaling, the layout's own sizes apply.
		if (AppData.scaleToScreen) {
			int progresshight = ScreenUtil.scaleTextSize(getContext(), 0.0781F);
			pb.getLayoutParams().height = progresshight;
			pb.getLayoutParams().width = progresshight;
			
			float textsize = ScreenUtil.scaleTextSize(context, 0.02F);
			messageView.setTextSize(textsize);
			
			LinearLayout pr = (LinearLayout) findViewById(R.id.parentLayout);
			int w = (int) ScreenUtil.scaleTextSize(getContext(), 0.182F);
			pr.setMinimumHeight(w);
			pr.setMinimumWidth(w);
		}
		
		setCanceledOnTouchOutside(false);
		setCanceledOnTouchOutside(false);
		
	}

	
    /**
     * setMessage and setMessageSingleLine both reset the color to the white_bg resource.
     * setMessageColor expects a color resource id, not a color value.
     */
    public void setMessage(String message)
    {
    	messageView.setText(message);
    	messageView.setTextColor(context.getResources().getColor(R.color.white_bg));
    }

    public void setMessageColor(String message,int color)
    {
    	messageView.setText(message);
    	messageView.setTextColor(context.getResources().getColor(color));
    }

    public void setMessageSingleLine(String message,boolean flag)
    {
    	messageView.setText(message);
    	messageView.setSingleLine(flag);
    	messageView.setTextColor(context.getResources().getColor(R.color.white_bg));
    	messageView.requestLayout();
    	messageView.postInvalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        super.show();
    }
}
